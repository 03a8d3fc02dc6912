/*
 * Shows a vote item's ranking screen. The news record named by the launching intent's "newsid"
 * extra is looked up, and its end date is rendered as a countdown in the title views. One row is
 * built for each entry of VoteHelper's top-order list, and the comment area below is filled
 * through a single shared CommentDisplayer. init runs from onResume, so the record, rows and
 * comments are rebuilt each time the screen returns to the foreground. Between onCreate and
 * onDestroy the activity listens to NoticeManager, and a comment-delete notice updates the count
 * shown.
 */
package com.fenmenix.phoneclassroom.activitys.contentdetails;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.CommentDisplayer;
import com.fenmenix.phoneclassroom.bll.DateTimeFormater;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.bll.NewsCollectionHandler;
import com.fenmenix.phoneclassroom.bll.SupportDataHandler;
import com.fenmenix.phoneclassroom.bll.VoteHelper;
import com.fenmenix.phoneclassroom.bll.custom.astrazeneca.VoteTopOrderDataHandler;
import com.fenmenix.phoneclassroom.common.notice.NoticeListener;
import com.fenmenix.phoneclassroom.common.notice.NoticeManager;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.UserNewsArchives;
import com.fenmenix.phoneclassroom.model.expand.VoteOrderResource;
import com.fenmenix.phoneclassroom.ui.expand.ObservableScrollView;
import com.fenmenix.phoneclassroom.ui.popumenu.PopMenu;
import com.fenmenix.phoneclassroom.ui.popumenu.PopupItem;
import com.fenmenix.phoneclassroom.ui.vote.TopOrderResourceItemView;

import java.util.List;

public class VoteNewsTopOrderActivity extends BaseActivity implements PopMenu.OnPopMenuItemClickListener,
        NoticeListener {
    /**
     * Data access for news and per-user news archives, used for the lookup in init and for reading
     * the current support state in onItemClick.
     */
    private DALNews dalNews = DALNews.getDefaultOrEmpty();

    private ObservableScrollView scrollview;

    private LinearLayout contentContainer;
    private LinearLayout voteTitleRightCDT;
    private TextView voteTitleAgo;
    private TextView voteTitleRight;
    private TextView voteTitleH;
    private TextView voteTitleM;
    private TextView voteTitleS;

    /**
     * Set in init from the intent's "newsid" extra. Comments, the popup menu, the ranking refresh
     * and publishing all act on this one object.
     */
    private News news;

    /**
     * 评论相关控件
     */
    private TextView lbl_commentcount;

    private TextView loaderror;
    private LinearLayout commentContainer;
    private Button btn_loadmore;
    private Button btn_mycomment;
    private Button btn_refresh;

    /**
     * One instance holds the comment state for the whole screen. loadComments fills it,
     * changeCommentType toggles it, and onAction updates it, so all of these calls act on the same
     * comment list.
     */
    private CommentDisplayer commentDisplayer = new CommentDisplayer();

    /**
     * 返回按钮
     */
    private ImageButton btnTitleBack;

    private NewsCollectionHandler newsCollectionHandler;

    private SupportDataHandler supportDataHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_details_vote_toporder);

        // Registered here and removed in onDestroy, so notices reach onAction only while this
        // activity exists.
        NoticeManager.getNoticeManager().addListener(this);

        // Views are looked up once here, while data binding waits for onResume so that it repeats
        // on every return to this screen.
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        init();
    }

    private void findViews() {
        scrollview = findViewById(R.id.scrollview);

        // 界面顶部的按钮区域。（包括刷新按钮和返回按钮）
        btn_refresh = findViewById(R.id.btn_refresh);
        btnTitleBack = findViewById(R.id.newscontent_btn_back);
        contentContainer = findViewById(R.id.content_container);
        // 评论相关控件
        commentContainer = findViewById(R.id.comment_container);
        lbl_commentcount = findViewById(R.id.lbl_commentcount);
        loaderror = findViewById(R.id.comment_loaderror);
        btn_mycomment = findViewById(R.id.btn_mycomment);
        btn_loadmore = findViewById(R.id.btn_loadmore);
        // Hidden at start, then handed to CommentDisplayer in loadComments along with the other
        // comment views.
        btn_loadmore.setVisibility(View.GONE);
        voteTitleAgo = findViewById(R.id.lbl_enddate_ago);
        voteTitleRightCDT = findViewById(R.id.div_endtime_cdt);
        voteTitleRight = findViewById(R.id.lbl_enddate_left);
        voteTitleH = findViewById(R.id.lbl_title_h);
        voteTitleM = findViewById(R.id.lbl_title_m);
        voteTitleS = findViewById(R.id.lbl_title_s);

        btn_refresh.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 加下划线标志

        btn_refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                refreshTopOrder();

            }
        });
    }

    /**
     * Creates the collection and support handlers, wires the back button, resolves the news record
     * and renders it. Because this runs from onResume, these handlers and the listener are
     * replaced on each resume.
     */
    public void init() {
        newsCollectionHandler = new NewsCollectionHandler(this, null);
        supportDataHandler = new SupportDataHandler(this);

        btnTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If VoteHelper flags that the user came from the vote content screen, the stored
                // VoteHelper intent goes to the onBackPressed overload. Otherwise the normal back
                // handling applies.
                if (VoteHelper.isFromVoteNewsContent) {
                    onBackPressed(VoteHelper.intent);
                } else {
                    onBackPressed();
                }
            }
        });


        Intent intent = getIntent();

        // A failed lookup is only printed, so news keeps its previous value and showNewsContent
        // still runs. Any exception that follows is caught there.
        try {
            String nId = intent.getStringExtra("newsid");
            news = dalNews.getNewsById(nId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showNewsContent();

        // Runs after showNewsContent, so the scroll view already holds the ranking rows and the
        // comment area when CommentDisplayer receives it.
        commentDisplayer.loadCommentScroll(intent, scrollview);
    }

    private void showNewsContent() {
        // All steps share one try block, so an exception while formatting the end date or building
        // rows also skips loadComments.
        try {
            DateTimeFormater.displayTimeFormatStringForApplyTitle(this, news.getEndDate(), voteTitleAgo,
                    voteTitleRightCDT,
                    voteTitleRight,
                    voteTitleH, voteTitleM, voteTitleS);

            List<VoteOrderResource> orders = VoteHelper.getTopOrder();
            // A null list leaves the existing rows untouched. A non-null list replaces them, one
            // TopOrderResourceItemView per entry in list order: three entries give three rows, and
            // an empty list simply clears the container.
            if (orders != null) {
                contentContainer.removeAllViews();
                for (int i = 0; i < orders.size(); i++) {
                    VoteOrderResource order = orders.get(i);
                    TopOrderResourceItemView voteItem = new TopOrderResourceItemView(this);
                    voteItem.showResource(news, order);
                    contentContainer.addView(voteItem);
                }
            }

            // 初始化评论区域
            loadComments();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化评论区域
     */
    private void loadComments() {
        commentDisplayer.loadComments(this, news,
                commentContainer, lbl_commentcount,
                loaderror,
                btn_loadmore);

    }

    /**
     * 在看到评论的情况下，【看所有评论】按钮用于切换显示所有评论还是我的评论
     */
    private void changeCommentType() {
        // The displayer switches its comment mode and returns it. A result of 0 puts the
        // all-comments label on the button, any other value puts the my-comments label, and the
        // view then scrolls to the comments.
        if ((commentDisplayer.changeCommentType()) == 0) {
            btn_mycomment.setText(R.string.newscontent_allcomment);
        } else {
            btn_mycomment.setText(R.string.newscontent_mycomment);
        }
        commentDisplayer.scrollToComments();
    }

    // 界面按钮区域相关事件
    public void onClick(View v) {
        // Dispatches by view id, and ids other than the three checked here are ignored.
        int viewId = v.getId();
        if (viewId == R.id.btn_comment) {//发布评论
            NavigationController.getController().toPublishCommentActivity(this, news.getId(),
                    1, 99);
        } else if (viewId == R.id.btn_mycomment) {//查看所有评论或我的评论
            changeCommentType();
        } else if (viewId == R.id.img_tab_more) {
            showPopuptMenu(v);
        }
    }

    /**
     * 刷新排行榜
     */
    private void refreshTopOrder() {
        // A new handler is made on each tap, bound to the current record, and the request uses
        // that record's id.
        VoteTopOrderDataHandler voteDataHandler = new VoteTopOrderDataHandler(this, news);
        voteDataHandler.requestVoteTopOrderAPI(news.getId(),
                false, true);
    }

    @Override
    public void onItemClick(int position, PopupItem item) {
        if (item.getType() == PopupItem.PopupItemType.Collection) {
            newsCollectionHandler.collectionNews(news);
        } else if (item.getType() == PopupItem.PopupItemType.Support) {
            // Toggles support: the request sends the opposite of the archive's current isSupport,
            // so a supported record becomes unsupported and the reverse.
            UserNewsArchives userNewsArchives = dalNews.getUserNewsArchivesByNewsId(news.getId());
            supportDataHandler.requestSupportAPI(null, news.getId(),
                    !userNewsArchives.isSupport());
        }
    }

    /**
     * 显示小弹出菜单
     */
    private void showPopuptMenu(View view) {
        // The menu is twice as wide as its anchor, so a 48-pixel button gives a 96-pixel menu, and
        // its height wraps the content. It then drops down below the anchor.
        PopMenu popMenu = PopMenu.createCommonPopMenu(this, this,
                view.getWidth() * 2, ViewGroup.LayoutParams.WRAP_CONTENT, news);
        popMenu.showAsDropDown(view);
    }

    @Override
    public void onAction(int action, Object o) {
        // 评论被删除后刷新评论数
        if (action == NoticeManager.Action_Delete_Comment) {
            // Only comment deletions are handled here, and the count is updated through the same
            // displayer that loaded it.
            commentDisplayer.redisplayCommentCountForDelete(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NoticeManager.getNoticeManager().removeListener(this);
    }

}
