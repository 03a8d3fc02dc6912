/*
 * Parses a message list response string on a background thread and reports the result on the UI
 * thread. doInBackground takes the first string parameter, passes it to
 * ServerDataHandler.parseNewsListResponse and turns any exception into a failed ExecResult
 * carrying its message. onPostExecute forwards the result to the listener when one was given.
 */
package com.fenmenix.phoneclassroom.api.response;

import android.content.Context;
import android.os.AsyncTask;

import com.fenmenix.phoneclassroom.bll.ServerDataHandler;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.network.OnAPIResultCompletedListener;

/**
 * API响应数据的处理任务-获取消息列表
 */
public class MessageListAPIResponseHandler extends AsyncTask<String, Integer, ExecResult>
{
    private Context context;
    private OnAPIResultCompletedListener completedListener;

    public MessageListAPIResponseHandler(Context ctx, OnAPIResultCompletedListener listener)
    {
        this.context = ctx;
        this.completedListener = listener;
    }

    @Override
    protected ExecResult doInBackground(String... params)
    {
        String responseData = null;
        // With no parameters, a null string is handed to the parser.
        if (params != null && params.length > 0)
        {
            responseData = params[0];
        }
        try
        {
            return ServerDataHandler.newInstance(this.context).parseNewsListResponse(responseData);
        } catch (Exception e)
        {
            // A parse failure is returned as a failed result instead of ending the task with an
            // exception.
            return new ExecResult(false, e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(ExecResult result)
    {
        // Without a listener, the result is discarded.
        if (this.completedListener != null)
        {
            this.completedListener.onCompleted(result);
        }
    }
}
