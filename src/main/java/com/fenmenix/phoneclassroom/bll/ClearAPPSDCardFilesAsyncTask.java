/*
 * Clears the application's files on a background thread while a progress dialog is shown, then
 * reports the outcome in an alert. The Double passed to execute is carried through unchanged to
 * onPostExecute, where a positive value is formatted into the completion message. When a listener
 * was given, pressing the alert's button reports a successful ExecResult to it.
 */
package com.fenmenix.phoneclassroom.bll;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.file.FileManager;
import com.fenmenix.phoneclassroom.common.network.OnAPIResultCompletedListener;

public class ClearAPPSDCardFilesAsyncTask extends AsyncTask<Double, Integer, Double> {

	private Context context;
	private ProgressDialog progressDialog;
	/**
	 * Optional; it is null when the one-argument constructor is used.
	 */
	private OnAPIResultCompletedListener onAPIResultCompletedListener;
	
	public ClearAPPSDCardFilesAsyncTask(Context context) {
		this.context = context;
	}
	
	public ClearAPPSDCardFilesAsyncTask(Context context,OnAPIResultCompletedListener onAPIResultCompletedListener) {
		this.context = context;
		this.onAPIResultCompletedListener = onAPIResultCompletedListener;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so the dialog is visible for the whole
		// clearing.
		progressDialog = ProgressDialog.show(context, context.getString(R.string.PleaseWait), context.getString(R.string.more_setting_clearing));
	}

	@Override
	protected Double doInBackground(Double... params) {
		FileManager.getFileManager().clearApplicationDirectoryTotalSize();
        // The returned value is the caller's first parameter, not something the clear call
        // produced: execute(12.5) yields 12.5, and no parameters yield null.
        if(params != null && params.length > 0){
            return params[0];
        }else{
            return null;
        }
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		
	}

	@Override
	protected void onPostExecute(Double result) {
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		
		String completedMessage;
		
		// A null or non-positive value, such as 0.0, uses the message without a figure; otherwise
		// the value fills the placeholder of the cleared message.
		if(result != null && result > 0){
			completedMessage = String.format(context.getString(R.string.more_setting_cleared), result);
		}else{
			completedMessage = context.getString(R.string.more_setting_clearedall);
		}
		
		// With no listener the neutral button is given null and only closes the alert.
		DialogInterface.OnClickListener onNeutralBtnClickListener = null;
		
		if(onAPIResultCompletedListener != null){
			onNeutralBtnClickListener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ExecResult execResult = ExecResult.newInstance();
					execResult.setSuccess(true);
					onAPIResultCompletedListener.onCompleted(execResult);
				}
			};
		}
		
		new AlertDialog.Builder(this.context)
		.setTitle(R.string.Prompt)
		.setMessage(completedMessage)
		.setNeutralButton(R.string.BtnTitile_OK, onNeutralBtnClickListener)
		.create()
		.show();
	}
	
}
