/*
 * Deletes one news comment when its view is clicked. onClick asks for confirmation, then
 * deleteComment shows a progress dialog and sends the delete request through ServerDataHandler,
 * with this object as the callback. onResponse or onErrorResponse then dismisses that dialog and
 * reports the outcome. On a successful server result the comment is also removed from local
 * storage through DALNews, and then the optional callback lets the caller drop the item. The
 * progress dialog field is shared between the request and its callbacks, so the callbacks expect
 * deleteComment to have run first.
 */
package com.fenmenix.phoneclassroom.bll;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.android.volley.VolleyError;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.NewsComment;

/**
 * 删除新闻评论事件处理
 *
 */
public class DeleteCommentClickListener implements View.OnClickListener,
        IStringRequestCallBack {
    /**
     * Called only after both the server and the local database have dropped the comment, so the
     * implementer can remove the matching list item.
     */
    public interface IDeleteCommentCallBack {
        void deleteCommentDone(NewsComment comment);
    }

    /**
     * Action tag passed with the delete request; this is the value sent to
     * requestDeleteCommentAPI, whatever the constant's name says.
     */
    private static final String Default_Action_GetCommentList = "DeleteComment";

    private Context context;

    private NewsComment comment;

    private IDeleteCommentCallBack callback;

    /**
     * Created in deleteComment and dismissed in every response branch; it stays null until the
     * first confirmed delete.
     */
    private ProgressDialog progressDialog;

    private ServerDataHandler serverDataHandler;
    private DALNews dalNews = null;

    /**
     * callback may be null, since onResponse checks it before use. The data handler and DAO are
     * obtained once here and reused for every click.
     */
    public DeleteCommentClickListener(Context context, NewsComment comment,
                                      IDeleteCommentCallBack callback) {
        this.context = context;
        this.comment = comment;
        this.callback = callback;

        this.serverDataHandler = ServerDataHandler.newInstance(context);
        this.dalNews = DALNews.getDefaultOrEmpty();
    }

    @Override
    public void onClick(View v) {
        // The delete starts only from the positive button; Cancel has a null listener, so it just
        // closes the dialog and sends no request.
        new AlertDialog.Builder(context)
                .setTitle(R.string.Prompt)
                .setMessage(R.string.comment_delete)
                .setNeutralButton(R.string.Cancel, null)
                .setPositiveButton(R.string.BtnTitile_OK,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                deleteComment();
                            }
                        }).create().show();
    }

    private void deleteComment() {
        // Shown before the request is sent so it covers the screen while waiting; each response
        // callback dismisses it.
        progressDialog = ProgressDialog.show(context,
                context.getString(R.string.PleaseWait),
                context.getString(R.string.PleaseWaitConnectionServer));

        serverDataHandler.requestDeleteCommentAPI(this,
                Default_Action_GetCommentList, comment);
    }

    @Override
    public void onResponse(String requestTag, String response) {
        try {
            Log.d("删除评论返回值", response);

            // The parsed ExecResult picks the branch: success clears local data and notifies the
            // caller, while failure shows the server's error message.
            ExecResult ret = serverDataHandler.parseDeleteCommentResponse(response);
            if (ret.isSuccess()) {
                // 删除本地数据
                dalNews.deleteNewsCommentById(comment.getId());

                // 删除新闻评论Item
                if (callback != null) {
                    // Runs while the progress dialog is still up; the dialog is dismissed only
                    // after the caller has updated its list.
                    callback.deleteCommentDone(comment);
                }

                progressDialog.dismiss();

                new AlertDialog.Builder(context)
                        .setTitle(R.string.Done)
                        .setMessage(R.string.comment_delete_done)
                        .setNeutralButton(R.string.BtnTitile_OK, null)
                        .create().show();
            } else {
                progressDialog.dismiss();

                // The server's message is inserted into a prompt that tells the user to go back to
                // the home page, pull to refresh the list and then retry.
                new AlertDialog.Builder(context)
                        .setTitle(R.string.Prompt)
                        .setMessage(String.format("服务器消息:%s。请返回首页下拉刷新列表后再进行操作。", ret.getErrorMessage()))
                        .setNeutralButton(R.string.BtnTitile_OK, null)
                        .create().show();
            }
        } catch (Exception e) {
            // Catches any exception thrown while parsing the response or applying the success
            // steps, such as a malformed response. Steps already finished before the exception,
            // like the local delete, stay in effect.
            Log.d("删除评论出错", e.getMessage());
            progressDialog.dismiss();

            new AlertDialog.Builder(context)
                    .setTitle(R.string.Prompt)
                    .setMessage(R.string.comment_delete_failed)
                    .setNeutralButton(R.string.BtnTitile_OK, null).create()
                    .show();
        }
    }

    @Override
    public void onErrorResponse(String requestTag, VolleyError error) {
        // Network-level failure: nothing was deleted locally, and the user is told the server
        // could not be reached.
        Log.d("删除评论出错", error.getMessage());

        progressDialog.dismiss();

        new AlertDialog.Builder(context)
                .setTitle(R.string.Error)
                .setMessage(R.string.comment_delete_notconnectionserver)
                .setNeutralButton(R.string.BtnTitile_OK, null).create()
                .show();
    }
}
