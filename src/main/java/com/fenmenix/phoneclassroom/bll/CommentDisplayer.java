/*
 * Shows the comments of one news item inside a given container: they are fetched from the server
 * and then read page by page from the local store. loadComments keeps the views, wires the
 * load-more button and starts the request with this object as the callback. onResponse parses the
 * reply and reloadComment rebuilds the first page, while onErrorResponse and parse failures show
 * the error label. loadNextPageComment appends later pages. The shared counters pageindex and
 * totalCommentCount set each comment's number and decide whether load-more is shown.
 * changeCommentType and redisplayCommentCountForDelete rely on fields set by loadComments.
 */
package com.fenmenix.phoneclassroom.bll;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.NewsComment;
import com.fenmenix.phoneclassroom.ui.CommentView;
import com.fenmenix.phoneclassroom.ui.expand.ObservableScrollView;

import java.util.Collections;
import java.util.List;

/**
 * @TODO:评论显示
 */
public class CommentDisplayer implements IStringRequestCallBack {

    public static final String TAG = CommentDisplayer.class.getName();
    /**
     * Page size: eight comments per page, used both for reading pages and for numbering comments.
     */
    private static final int rowsinpage = 8;
    /**
     * Total stored comments for the news item; reloadComment refreshes it and a deletion of the
     * user's own comment decrements it.
     */
    private int totalCommentCount = 0;
    /**
     * Zero-based index of the last page shown; reloadComment resets it and each load-more click
     * advances it.
     */
    private int pageindex = 0;
    private ViewGroup commentContainer;
    private Button btnLoadMore;
    private TextView lblCommentCount;
    private DALNews dalNews;
    private News news;
    private Activity mainactivity;
    private ServerDataHandler serverDataHandler;
    private ObservableScrollView scrollview;
    private TextView lblLoadError;
    /**
     * Toggle state for changeCommentType; false means all comments are visible.
     */
    private boolean displayMyComment = false;
    public static final int DisplayALLComment = 0;
    public static final int DisplayMyComment = 1;

    public CommentDisplayer() {
        this.dalNews = DALNews.getDefaultOrEmpty();
    }

    /**
     * 加载评论
     *
     * @param commentContainer 显示评论的ViewGroup
     * @param lblCommentCount  显示评论数量的TextView
     * @param lblLoadError     加载错误时显示错误提示的TextView
     * @param btnLoadMore      加载更多button
     */
    public void loadComments(Activity mainactivity, News news,
                             ViewGroup commentContainer, TextView lblCommentCount, TextView lblLoadError,
                             Button btnLoadMore) {
        this.serverDataHandler = ServerDataHandler.newInstance(mainactivity);
        this.mainactivity = mainactivity;
        this.news = news;

        this.commentContainer = commentContainer;
        this.lblCommentCount = lblCommentCount;
        this.btnLoadMore = btnLoadMore;
        this.lblLoadError = lblLoadError;

        btnLoadMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadNextPageComment();
            }
        });

        // The reply returns to this object's onResponse or onErrorResponse.
        this.serverDataHandler.requestCommentListAPI(this, null, true, news);
    }

    /**
     * @TODO:评论列表请求结果处理.
     */
    private void processGetCommentListResponse(String response) {

        Log.d("processGetCommentListResponse:", response);

        try {
            // On success the views are rebuilt from the local store. A failed result is wrapped in
            // an exception carrying its error message, so both failure paths reach
            // loadCommentsError.
            ExecResult execResult = this.serverDataHandler
                    .parseCommentListResponseForNews(news, response);

            if (execResult.isSuccess()) {
                //解析成功后就重新加载本地数据库中缓存的评论
                reloadComment();
            } else {
                loadCommentsError(new Exception(execResult.getErrorMessage()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadCommentsError(e);
        }
    }

    /**
     * 重新加载评论列表到container view group
     */
    private void reloadComment() {
        // Resets to the first page before reading, so a reload discards any pages added by
        // load-more.
        pageindex = 0;
        totalCommentCount = 0;
        totalCommentCount = dalNews.getNewsCommentCountByNewsId(news.getId());
        List<NewsComment> comments = dalNews.getNewsCommentListPage(
                news.getId(), pageindex, rowsinpage);
        // A null page shows a count of zero and leaves the existing views in place.
        if (comments != null) {
            //按评论比较器重新排序
            Collections.sort(comments, Tools.getTools().newComparatorNewsComment());

            displayCommentCount(totalCommentCount);

            commentContainer.removeAllViews();

            for (int i = 0; i < comments.size(); i++) {
                NewsComment comment = comments.get(i);
                CommentView viewComment = new CommentView(mainactivity);
                // Comments are numbered downward from the total: with 20 comments, the first page
                // gets 20 down to 13.
                int level = totalCommentCount - (pageindex * rowsinpage + i);
                viewComment.showComment(commentContainer, comment, level);
                commentContainer.addView(viewComment);
            }
        } else {
            displayCommentCount(0);
        }

        displayLoadMoreButton(comments != null ? comments.size() : 0);
    }

    /**
     * @TODO:显示评论数量.
     */
    public void displayCommentCount(int commentcount) {
        // Shows the count in parentheses, so 5 becomes "(5)".
        lblCommentCount.setText(String.format("(%s)", commentcount));
    }

    /**
     * 删除评论后，更新评论数量标签
     */
    public void redisplayCommentCountForDelete(boolean isCurrentUserComment) {
        // For the user's own comment the cached total is decremented; otherwise the label shows
        // the count the store returns for the news item. In both cases the news record is saved
        // with the cached total.
        int commentCount = 0;
        if (isCurrentUserComment) {
            commentCount = --totalCommentCount;
        } else {
            commentCount = dalNews.getNewsCommentCountByNewsIdAndUserId(news
                    .getId());
        }
        displayCommentCount(commentCount);

        news.setCommentCount(totalCommentCount);
        dalNews.saveNews(news);
    }

    /**
     * 根据当前加载的评论数量与总评论数量决定是否显示“加载更多”button
     */
    private void displayLoadMoreButton(int loadedItems) {
        // The button hides only when the loaded items exactly reach the total. With 20 comments,
        // page 0 holding 8 gives 8 and the button stays visible; page 2 holding 4 gives 2*8+4=20
        // and hides it.
        if (pageindex * rowsinpage + loadedItems == totalCommentCount) {
            btnLoadMore.setVisibility(View.GONE);
        } else {
            btnLoadMore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 改变评论显示
     *
     * @return 只显示我的评论时返回DisplayALLComment，否则返回DisplayMyComment
     */
    public int changeCommentType() {
        // Flips between showing only the current user's comments and showing all of them; only
        // CommentView children are affected.
        displayMyComment = !displayMyComment;
        // The count starts from all child views and loses one for each comment hidden while
        // filtering, so 8 views with 3 of the user's show (3). When showing all again nothing is
        // subtracted, so the label shows the loaded views, not the stored total.
        int commentCount = commentContainer.getChildCount();

        if (displayMyComment) {
            for (int i = 0; i < commentContainer.getChildCount(); i++) {
                View child = commentContainer.getChildAt(i);
                if (child instanceof CommentView) {
                    if (!((CommentView) child).isCurrentUserComment()) {
                        child.setVisibility(View.GONE);
                        commentCount--;
                    }
                }
            }

            displayCommentCount(commentCount);
            return CommentDisplayer.DisplayALLComment;

        } else {
            for (int i = 0; i < commentContainer.getChildCount(); i++) {
                View child = commentContainer.getChildAt(i);
                if (child instanceof CommentView) {
                    if (!((CommentView) child).isCurrentUserComment()) {
                        child.setVisibility(View.VISIBLE);
                    }
                }
            }

            displayCommentCount(commentCount);
            return CommentDisplayer.DisplayMyComment;
        }
    }

    /**
     * @TODO:加载下一页评论.
     */
    private void loadNextPageComment() {
        // Advances the page first, then reads rowsinpage comments starting at pageindex *
        // rowsinpage, so the second click asks for 8 items from position 16.
        pageindex++;
        List<NewsComment> comments = dalNews.getNewsCommentListPage(
                news.getId(), pageindex * rowsinpage, rowsinpage);
        if (comments != null) {
            for (int i = 0; i < comments.size(); i++) {
                NewsComment comment = comments.get(i);
                CommentView viewComment = new CommentView(mainactivity);
                // Numbering continues from the earlier pages: with 20 comments, page 1 gets 12
                // down to 5.
                int level = totalCommentCount - (pageindex * rowsinpage + i);
                viewComment.showComment(commentContainer, comment, level);
                commentContainer.addView(viewComment);
            }
        }

        displayLoadMoreButton(comments != null ? comments.size() : 0);

    }

    @Override
    public void onResponse(String id, String response) {
        Log.d("processGetCommentListResponse:", response);

        processGetCommentListResponse(response);
    }

    @Override
    public void onErrorResponse(String id, VolleyError sError) {
        Log.d("processGetCommentListResponse:", "error");

        loadCommentsError(sError);
    }

    /**
     * @TODO:评论加载错误提示.
     */
    private void loadCommentsError(Exception ex) {
        // Logs the news id and the message, and shows the error label when one was supplied;
        // comments already shown and the load-more button are left as they are.
        Log.getHelper().log(
                "加载评论列表出错,newsid:["
                        + news.getId()
                        + "];error:"
                        + ex.getMessage());

        if (lblLoadError != null) {
            lblLoadError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载评论滚动行为
     */
    public void loadCommentScroll(final Intent intent,
                                  final ObservableScrollView scrollview) {
        this.scrollview = scrollview;

        // A missing or non-numeric extra leaves forComments at 0, so the scroll setup is skipped.
        int forComments = 0;
        try {
            forComments = Integer.parseInt(intent.getStringExtra("forComments"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (forComments == 1) {
            // After each layout pass this listener scrolls to the bottom, which keeps the end in
            // view while content grows, until the user scrolls upward.
            final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    scrollToComments();
                }
            };

            this.scrollview.getViewTreeObserver().addOnGlobalLayoutListener(
                    onGlobalLayoutListener);

            this.scrollview.setOnScrollViewListener(new ObservableScrollView.OnScrollViewListener() {

                @Override
                public void onScrollChanged(ObservableScrollView scrollView,
                                            int x, int y, int oldx, int oldy) {
                    //向上滚动时移除布局监听以及滚动监听
                    if (y < oldy) {
                        CommentDisplayer.this.scrollview.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(
                                        onGlobalLayoutListener);
                        CommentDisplayer.this.scrollview.removeScrollViewListener();
                    }
                }
            });

        }
    }

    /**
     * 滚动到评论内容
     */
    public void scrollToComments() {
        // Jumps to the bottom of the scroll view.
        scrollview.fullScroll(View.FOCUS_DOWN);
    }

}
