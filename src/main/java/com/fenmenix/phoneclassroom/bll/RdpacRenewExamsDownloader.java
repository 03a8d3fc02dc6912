/*
 * Downloads the RDPAC renewal exam list with a single server request and reports progress and the
 * outcome to a DownloaderCallBack. start posts a progress message and has RdpacServerDataHandler
 * send the request, with this object as the callback. A response is parsed by
 * RDPACRenewExamListAPIResponseHandler, whose listener ends the run. Failures show a toast and
 * also report a failed result, so the caller gets onDownloadComplete on every path shown here.
 */
package com.fenmenix.phoneclassroom.bll;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.api.response.RDPACRenewExamListAPIResponseHandler;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.common.network.OnAPIResultCompletedListener;

public class RdpacRenewExamsDownloader implements IStringRequestCallBack{

	public static final String TAG = RdpacRenewExamsDownloader.class.getName();

    private static final String Default_Action_GetRdpacRenewExamList = "GetRdpacRenewExamList";

    private Context context;

    private DownloaderCallBack downloaderCallBack;

    private RdpacServerDataHandler dataHandler;
    
    public RdpacRenewExamsDownloader(Context context, DownloaderCallBack callBack){
        this.context = context;
        this.downloaderCallBack = callBack;
        this.dataHandler = new RdpacServerDataHandler(context);
    }

    public Context getContent(){
        return this.context;
    }

    public void start(){
    	String message = getContent().getString(R.string.rdpac_download_examlist);
        downloaderCallBack.onUpdateProgress(message);
        // The action name is handed to the data handler, which passes it back with the reply.
        dataHandler.requestExamListAPI(this, Default_Action_GetRdpacRenewExamList);
    }
    
    private void requestSuccess(String response) {
        Log.d(TAG, "获取RDPAC Renew ExamList API返回值:" + response);
        
        String message = getContent().getString(R.string.rdpac_process_serverdata);
        downloaderCallBack.onUpdateProgress(message);
        try {
            OnAPIResultCompletedListener listener = new OnAPIResultCompletedListener() {
                @Override
                public void onCompleted(ExecResult result) {
                	// A failed parse shows the result's own error message as a toast, while a
                	// successful one posts a progress message instead; completion is reported in
                	// both cases.
                	if( !result.isSuccess() ){
                		// 弹出Toast消息提示框
                		Toast.makeText(getContent(), result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                	} else {
                		String message2 = getContent().getString(R.string.rdpac_downloaded_examlist);
                    	downloaderCallBack.onUpdateProgress(message2);
                	}
                	downloaderCallBack.onDownloadComplete(result);
                }
            };
            RDPACRenewExamListAPIResponseHandler handler = new RDPACRenewExamListAPIResponseHandler(getContent(), listener);
            handler.execute(response);
        } catch (Exception e) {
            Log.e(TAG, "解析CategoryList API返回信息时出现错误: " + e.getMessage());
            e.printStackTrace();
            // A parse exception is reported as a plain failed result without an error message.
            downloaderCallBack.onDownloadComplete(new ExecResult(false));
        }

    }

    private void requestFailed(VolleyError error){
    	Log.e(TAG, "调用RDPACRenewExamList API时出现错误: " + error.getMessage());
    	Toast.makeText(getContent(), R.string.rdpac_download_examlist_failed, Toast.LENGTH_SHORT).show();
    	// The failed result carries the server-connection error text, so the caller can display
    	// the reason.
    	ExecResult result = ExecResult.newInstance();
		result.setSuccess(false);
		result.setErrorMessage(context.getString(R.string.Error_DoNotConnectionServer));
    	downloaderCallBack.onDownloadComplete(result);
    }

	@Override
	public void onResponse(String action, String response) {
        // The action is ignored because this downloader issues only the one request.
        requestSuccess(response);
	}

	@Override
	public void onErrorResponse(String action, VolleyError error) {
        // Every error is treated as a failure of the exam list request, whatever its action.
        requestFailed(error);
	}
}
