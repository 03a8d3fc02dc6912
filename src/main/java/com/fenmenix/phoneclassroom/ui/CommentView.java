/*
 * Displays one news comment as a list row inflated from customui_commentview. showComment fills in
 * the floor number, author, relative time and text. Only for the current user's own comment does
 * it show an underlined delete button, wired to DeleteCommentClickListener with this view as the
 * callback. When deletion completes, deleteCommentDone removes the row from the container
 * remembered by showComment and broadcasts Action_Delete_Comment with the news id through
 * NoticeManager.
 */
package com.fenmenix.phoneclassroom.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.bll.DeleteCommentClickListener;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.common.notice.NoticeManager;
import com.fenmenix.phoneclassroom.model.NewsComment;

public class CommentView extends LinearLayout implements DeleteCommentClickListener.IDeleteCommentCallBack {

    private TextView lbl_num;
    private TextView lbl_username;
    private TextView lbl_time;
    private TextView lbl_commentcontent;
    private Button btn_delete;
    private boolean isCurrUserComment = false;
    /**
     * Set by showComment and used by deleteCommentDone, so showComment must run before any delete
     * can finish.
     */
    private ViewGroup commentContainer;

    public CommentView(Activity context) {
        this(context, null);
    }

    public CommentView(Activity context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the parent puts the layout's children inside this view,
        // where findView looks them up.
        inflater.inflate(R.layout.customui_commentview, this);

        findView();
    }

    private void findView() {
        lbl_num = (TextView) findViewById(R.id.lbl_num);
        lbl_username = (TextView) findViewById(R.id.lbl_username);
        lbl_time = (TextView) findViewById(R.id.lbl_time);
        lbl_commentcontent = (TextView) findViewById(R.id.lbl_commentcontent);
        btn_delete = (Button) findViewById(R.id.btn_delete);
    }

    public View showComment(ViewGroup commentContainer, NewsComment comment, int num) {

        this.commentContainer = commentContainer;

        // The floor label is the number followed by L; for example, num 3 shows 3L.
        lbl_num.setText(String.format("%dL", num));
        lbl_username.setText(comment.getUserName());
        lbl_time.setText(Tools.getTools().getTimeAgo(comment.getDate()));
        lbl_commentcontent.setText(comment.getTitle());

        // Ownership is decided by a case-insensitive match of the comment's user id against the
        // current user's server id.
        if (comment.getUserId().equalsIgnoreCase(ContentManagement.getContentManagement().getCurrentUser().getServerid())) {
            isCurrUserComment = true;
            btn_delete.setText(Html.fromHtml(String.format("<u>%s</u>", getContext().getString(R.string.Delete))));
            btn_delete.setOnClickListener(new DeleteCommentClickListener(getContext(), comment, this));
        } else {
            // Other users' comments get no delete button and keep isCurrUserComment false.
            btn_delete.setVisibility(View.GONE);
        }

        return this;
    }

    public boolean isCurrentUserComment() {
        return this.isCurrUserComment;
    }

    @Override
    public void deleteCommentDone(NewsComment comment) {
        this.commentContainer.removeView(this);
        // Cleared after removal so the row no longer holds on to its container.
        this.commentContainer = null;
        //发出消息
        NoticeManager.getNoticeManager().noticAll(NoticeManager.Action_Delete_Comment, comment.getNewsId());
    }
}
