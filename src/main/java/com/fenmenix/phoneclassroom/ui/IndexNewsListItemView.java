/*
 * Renders one row of the news index list: a news info window plus a toolbar for supports, comments
 * and collection. showNews binds a news item, stores its id and counts in fields and attaches
 * click listeners. The support listener sends a request through SupportDataHandler. Its callback
 * onSupportDataResponse overwrites the count and flag, then redraws them through showSupportInfo.
 * Collection clicks go through the NewsCollectionHandler made in the constructor, which has this
 * view as its listener. The constructor must inflate the layout before findViews looks up the
 * child views.
 */
package com.fenmenix.phoneclassroom.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.bll.NewsCollectionHandler;
import com.fenmenix.phoneclassroom.bll.SupportDataHandler;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.UserNewsArchives;

public class IndexNewsListItemView extends TableLayout implements NewsCollectionHandler.ICollectionActionListener,
        SupportDataHandler.SupportDataHandlerCallBack {
    public final static String TAG = IndexNewsListItemView.class.getSimpleName();
    private LayoutInflater inflater;
    private LinearLayout editdiv;
    private ImageButton btn_collection;
    private View vw_collection;
    // 点赞
    private TextView vw_supportCount;
    // 评论
    private TextView vw_commitCount;
    // 点赞父视图
    private View view_toolbar;
    private NewsInfoWindowView vw_newsinfowindow;
    // 评论数
    private View div_newscommitcount;
    // 点赞数
    private View div_newssupportcount;
    private ImageButton btn_newssupportcount;
    private ImageButton btn_newscommitcount;
    // 分隔线
    private View line_toolbar;
    // 当前新闻ID
    private String newsid;
    /**
     * Both counts are copied from the news in showNews. supportCount is later replaced by the
     * server value after a support request succeeds.
     */
    private long commentCount = 0L;
    private long supportCount = 0L;
    // 是否已点赞标识
    private boolean isSupport = false;
    private DALNews dalNews;
    private NewsCollectionHandler newsCollectionHandler;

    public IndexNewsListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.customui_index_list_item, this);
        // Local data access, used in showNews to decide whether the news is already in the user's
        // collection.
        dalNews = DALNews.getDefaultOrEmpty();
        // This view is passed as the listener, so collection results arrive in onAddCollection and
        // onCancelCollection.
        newsCollectionHandler = new NewsCollectionHandler(context, this);
        // Must run after inflate, because the looked-up ids are children of the inflated layout.
        findViews();
    }

    private void findViews() {
        btn_collection = (ImageButton) findViewById(R.id.btn_newsuncollection);
        editdiv = (LinearLayout) findViewById(R.id.div_editContent);
        vw_collection = findViewById(R.id.div_newsuncollection);
        vw_supportCount = (TextView) findViewById(R.id.txt_newssupportcount);
        vw_commitCount = (TextView) findViewById(R.id.txt_newscommitcount);
        vw_newsinfowindow = (NewsInfoWindowView) findViewById(R.id.newsInfoWindowView);
        div_newscommitcount = findViewById(R.id.div_newscommitcount);
        div_newssupportcount = findViewById(R.id.div_newsviewcount);
        btn_newssupportcount = (ImageButton) findViewById(R.id.btn_newssupportcount);
        btn_newscommitcount = (ImageButton) findViewById(R.id.btn_newscommitcount);
        view_toolbar = findViewById(R.id.view_toolbar);
        line_toolbar = findViewById(R.id.line_toolbar);

    }

    /**
     * Binds one news item and can be called again on a reused row. newsid and both counts are
     * taken from the news, or cleared for a null news.
     */
    public View showNews(final UserNewsArchives userNewsArchives, final News news) {
        if (news != null) {
            newsid = news.getId();
            commentCount = news.getCommentCount();
            supportCount = news.getSupportCount();
        } else {
            newsid = null;
            commentCount = 0L;
            supportCount = 0L;
        }
        vw_newsinfowindow.showNews(userNewsArchives, news);
        // The toolbar is shown for a null news or for a special type of 0 or 1. Any other type
        // hides the toolbar and its divider and skips every count and listener update below, so
        // those keep whatever an earlier binding set.
        if (null == news || news.getSpecialType() == 0 || news.getSpecialType() == 1) {
            view_toolbar.setVisibility(View.VISIBLE);
            line_toolbar.setVisibility(View.VISIBLE);
            // isSupport comes from the user's archive, not from the news. Without an archive it is
            // false, so such a row always starts as not supported.
            if (userNewsArchives != null)
                isSupport = userNewsArchives.isSupport();
            else
                isSupport = false;
            showSupportInfo();
            // A new listener is made on each bind. It reads newsid and isSupport at click time, so
            // after a reply flips isSupport from false to true, the next click sends a request
            // with false.
            OnClickListener supportItemOnClickLister = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SupportDataHandler supportDataHandler = new SupportDataHandler(getContext());
                    // Passes this view as the callback, so the reply lands in
                    // onSupportDataResponse or onSupportDataErrorResponse.
                    supportDataHandler.requestSupportAPI(IndexNewsListItemView.this, newsid, !isSupport);
                }
            };
            btn_newssupportcount.setOnClickListener(supportItemOnClickLister);
            div_newssupportcount.setOnClickListener(supportItemOnClickLister);
            // 评论按钮图片与字颜色的更新
            if (news != null && news.isCommented()) {
                btn_newscommitcount.setImageResource(R.drawable.index_ico_newsviewcount_readed);
                vw_commitCount.setTextColor(Color.parseColor("#ff5d04"));
            } else {
                btn_newscommitcount.setImageResource(R.drawable.vk_news_commit_ic_normal);
                vw_commitCount.setTextColor(Color.parseColor("#999999"));
            }
            vw_commitCount.setText(String.valueOf(commentCount));
            // Captures the final news parameter of this bind. The view's context must be an
            // Activity for the cast inside to succeed.
            OnClickListener commentItemOnClickLister = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationController.getController().toNewsContentDetailsActivity(
                            (Activity) IndexNewsListItemView.this.getContext(), news, true);
                }
            };
            div_newscommitcount.setOnClickListener(commentItemOnClickLister);
            btn_newscommitcount.setOnClickListener(commentItemOnClickLister);
            // With a null news, the collection icon and its listeners are left as they are.
            if (news != null) {
                // Any stored collection row for this id, that is a count above 0, shows the
                // checked icon.
                if (dalNews.getCollectionCountByNewsId(news.getId()) > 0) {
                    btn_collection.setImageResource(R.drawable.vk_news_collection_ic_checked);
                } else {
                    btn_collection.setImageResource(R.drawable.vk_news_collection_ic_normal);
                }

                OnClickListener itemCollectionClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        newsCollectionHandler.collectionNews(news);
                    }
                };
                vw_collection.setOnClickListener(itemCollectionClickListener);
                btn_collection.setOnClickListener(itemCollectionClickListener);
            }
        } else {
            view_toolbar.setVisibility(View.GONE);
            line_toolbar.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Redraws only the support icon, its text color and the number, from isSupport and
     * supportCount. It runs after each bind and after each successful support reply.
     */
    private void showSupportInfo() {
        if (isSupport) {
            btn_newssupportcount.setImageResource(R.drawable.vk_news_support_ic_checked);
            vw_supportCount.setTextColor(Color.parseColor("#ff5d04"));
        } else {
            btn_newssupportcount.setImageResource(R.drawable.vk_news_support_ic_normal);
            vw_supportCount.setTextColor(Color.parseColor("#999999"));
        }
        vw_supportCount.setText(String.valueOf(supportCount));
    }

    /**
     * True shows the edit area; false sets it to GONE so it takes no layout space. It does not
     * depend on showNews.
     */
    public void setEditModel(boolean editModel) {
        if (editModel) {
            editdiv.setVisibility(View.VISIBLE);
        } else {
            editdiv.setVisibility(View.GONE);
        }

    }

    /**
     * One NewsClickListener lives in the frame view's tag. On a reused row only its archive is
     * swapped, so the activity passed on the first call stays in use for later calls.
     */
    public void setNewsClickEvent(Activity activity, UserNewsArchives userNewsArchives) {

        // The listener is kept in the item view's tag and reused
        View itemView = vw_newsinfowindow.findViewById(R.id.item_newsframe);
        NewsClickListener listener = (NewsClickListener) itemView.getTag();
        if (listener == null) {
            listener = new NewsClickListener(activity, userNewsArchives);
            itemView.setTag(listener);
        } else {
            listener.setUserNewsArchives(userNewsArchives);
        }
        // Registers the tagged listener again, whether it was just created or reused.
        itemView.setOnClickListener(listener);

    }

    public void setOnDeleteCollectionListener(NewsCollectionHandler.IOnDeleteCollectionListener listener) {
        newsCollectionHandler.setOnDeleteCollectionListener(listener);
    }

    /**
     * Marks the news as collected by showing the checked icon.
     */
    @Override
    public void onAddCollection(ExecResult result) {
        btn_collection.setImageResource(R.drawable.vk_news_collection_ic_checked);
    }

    /**
     * The normal icon is restored only for a successful cancel. On failure the checked icon stays.
     */
    @Override
    public void onCancelCollection(ExecResult result) {
        if (result.isSuccess())
            btn_collection.setImageResource(R.drawable.vk_news_collection_ic_normal);
    }

    /**
     * On success both the count and the flag come from the reply. For example, SupportCount 12
     * with IsSupport 1 shows 12 with the checked icon. A failed result leaves the display
     * unchanged.
     */
    @Override
    public void onSupportDataResponse(ExecResult result) {
        if (result.isSuccess()) {
            supportCount = result.getIntgerParameters("SupportCount");
            isSupport = (result.getIntgerParameters("IsSupport") == 1);
            showSupportInfo();
        }
    }

    /**
     * Network errors leave the support icon and count as they were.
     */
    @Override
    public void onSupportDataErrorResponse(VolleyError error) {

    }

}
