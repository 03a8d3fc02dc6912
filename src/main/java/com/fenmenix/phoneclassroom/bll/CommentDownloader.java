/*
 * Fetches the full comment list from the server and passes the parsed result to a
 * DownloaderCallBack. start sends the request with a fixed action id, and both response methods
 * act only on that id, so a reply for any other id produces no callback. A parse exception or a
 * network error is logged and reported as a failed ExecResult.
 */
package com.fenmenix.phoneclassroom.bll;

import android.content.Context;

import com.android.volley.VolleyError;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;

/**
 * @TODO:评论下载类
 */
public class CommentDownloader implements IStringRequestCallBack {

    public static final String TAG = CommentDownloader.class.getName();
    /**
     * Action id sent with the request and compared, ignoring case, with the id of each reply.
     */
    private static final String Default_Action_GetAllCommentList = "GetAllCommentList";
    private Context context;

    private DownloaderCallBack downloaderCallBack;

    public CommentDownloader(Context context, DownloaderCallBack downloaderCallBack) {
        this.context = context;
        this.downloaderCallBack = downloaderCallBack;
    }

    public Context getContent() {
        return this.context;
    }

    public void start() {
        ServerDataHandler serverDataHandler = ServerDataHandler.newInstance(this.context);
        // No news item is passed, unlike the per-news request made by CommentDisplayer.
        serverDataHandler.requestCommentListAPI(this,
                Default_Action_GetAllCommentList, false, null);
    }

    @Override
    public void onResponse(String id, String response) {
        //全部评论列表数据请求
        if (id.equalsIgnoreCase(Default_Action_GetAllCommentList)) {
            ServerDataHandler serverDataHandler = ServerDataHandler.newInstance(this.getContent());
            try {
                ExecResult execResult = serverDataHandler.
                        parseCommentListResponse(response, null);
                this.downloaderCallBack.onDownloadComplete(execResult);
            } catch (Exception e) {
                e.printStackTrace();
                Log.getHelper().log(
                        String.format("加载我的评论列表失败.error:%s", e.getMessage()));
                // An exception while parsing still ends in exactly one callback, carrying a failed
                // result.
                this.downloaderCallBack.onDownloadComplete(new ExecResult(false));
            }
        }
    }

    @Override
    public void onErrorResponse(String id, VolleyError volleyError) {
        //全部评论列表数据请求
        if (id.equalsIgnoreCase(Default_Action_GetAllCommentList)) {
            Log.getHelper().log(
                    String.format("加载我的评论列表失败.error:%s", volleyError.getMessage())
            );
            this.downloaderCallBack.onDownloadComplete(new ExecResult(false));
        }
    }
}
