/*
 * Parses an exam list response string on a background thread and reports the result on the UI
 * thread. doInBackground takes the first string parameter and hands it to a new
 * RdpacServerDataHandler built from the stored context, calling parseExamListResponse. Any
 * exception becomes a failed ExecResult with its message, and onPostExecute forwards the result to
 * the listener when one was set.
 */
package com.fenmenix.phoneclassroom.api.response;

import android.content.Context;
import android.os.AsyncTask;

import com.fenmenix.phoneclassroom.bll.RdpacServerDataHandler;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.network.OnAPIResultCompletedListener;

public class RDPACRenewExamListAPIResponseHandler extends AsyncTask<String, Integer, ExecResult>
{
    private Context context;
    private OnAPIResultCompletedListener completedListener;

    public RDPACRenewExamListAPIResponseHandler(Context ctx, OnAPIResultCompletedListener listener)
    {
        this.context = ctx;
        this.completedListener = listener;
    }

    @Override
    protected ExecResult doInBackground(String... params)
    {
        String responseData = null;
        // If no parameters are given, null is parsed.
        if (params != null && params.length > 0)
        {
            responseData = params[0];
        }
        try
        {
            // A new handler is built on each run from the context supplied to the constructor.
            RdpacServerDataHandler handler = new RdpacServerDataHandler(this.context);
            return handler.parseExamListResponse(responseData);
        } catch (Exception e)
        {
            return new ExecResult(false, e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(ExecResult result)
    {
        // The listener is optional; without one, the result is dropped.
        if (this.completedListener != null)
        {
            this.completedListener.onCompleted(result);
        }
    }
}
