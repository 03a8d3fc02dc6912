/*
 * Dialog shown when the external document app is missing, offering to cancel or to download its
 * installer. setCancelable(false) and the empty onBackPressed leave the two buttons as the only
 * way to close it. Download passes a request to the system DownloadManager, which saves the file
 * into the public Downloads folder with a visible notification, then closes the dialog at once
 * without waiting for the transfer.
 */
package com.fenmenix.phoneclassroom.newui.resource.officce;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.app.VkApplication;

public class WPSDialog extends Dialog implements View.OnClickListener {

    public WPSDialog(Context context) {
        super(context);
    }

    public WPSDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected WPSDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_wps);
        setCancelable(false);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_download).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_cancel){
            dismiss();
        }else if(v.getId() == R.id.tv_download){
            // The toast announces a background download; enqueue returns immediately and the
            // system service does the transfer.
            Toast.makeText(getContext(),"正在后台下载WPS",Toast.LENGTH_LONG).show();
            download("https://kad.www.wps.cn/wps/download/android/kingsoftoffice_2052/moffice_2052_wpscn.apk");
            dismiss();
        }
    }


    @Override
    public void onBackPressed() {

    }

    private void download(String url){
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,"office_wps.apk");
        // The service is taken from the application context rather than the dialog's context.
        DownloadManager downloadManager = (DownloadManager)VkApplication.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }
}
