/*
 * Requests a certificate from the server and shows it as an image, or shows an error text instead.
 * onCreate sets up the toolbar and views, then calls the certificate API with a progress dialog
 * showing. onResponse parses the reply and, on success, passes the returned URL to RequestHelper
 * for the image; onCompleted shows the bitmap it receives or a failure text. showCertificate and
 * showErrorMessage each make one of the image and the error text visible and hide the other. The
 * dialog closes once a reply or error arrives, and again on destroy if it is still open.
 */
package com.fenmenix.phoneclassroom.activitys.rdpac;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.RdpacServerDataHandler;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.common.network.OnAPIResultCompletedListener;
import com.fenmenix.phoneclassroom.common.network.RequestHelper;

public class RdpacCertificateActivity extends BaseActivity implements IStringRequestCallBack, OnAPIResultCompletedListener {
    public static final String TAG = RdpacCertificateActivity.class.getSimpleName();
    private ImageButton btn_back;
    private TextView errorMsg;
    private ImageView imageView;
    private RdpacServerDataHandler serverDataHandler;
    protected ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rdpaccertificate);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Enables the toolbar's up arrow, which onOptionsItemSelected maps to finish.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        serverDataHandler = new RdpacServerDataHandler(this);
        findViewsAndInit();
        showRDPACCertificate();
    }

    private void findViewsAndInit() {
        btn_back = (ImageButton) findViewById(R.id.imgBtn_back);
        imageView = (ImageView) findViewById(R.id.imageView);
        errorMsg = (TextView) findViewById(R.id.errorMsg);

        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
    }

    private void showRDPACCertificate() {
        // The dialog stays up until onResponse or onErrorResponse dismisses it, or until onDestroy
        // does.
        progressDialog = ProgressDialog.show(this, getString(R.string.PleaseWait), getString(R.string.cert_loadcontent));
        serverDataHandler.requestMyCertificateAPI(this, null);
    }

    private void showCertificate(Bitmap bitmap) {
        errorMsg.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bitmap);

    }

    private void showErrorMessage(int res) {
        imageView.setVisibility(View.GONE);
        errorMsg.setVisibility(View.VISIBLE);
        errorMsg.setText(res);
    }

    @Override
    public void onCompleted(ExecResult response) {
        if (response.isSuccess()) {
            // A successful result with no "Bitmap" parameter is handled the same as a failure.
            Bitmap bitmap = (Bitmap) response.getParameters("Bitmap");
            if (bitmap != null)
                showCertificate(bitmap);
            else {
                showErrorMessage(R.string.cert_load_failed);
            }
        } else {
            showErrorMessage(R.string.cert_load_failed);
        }
    }

    @Override
    public void onResponse(String requestTag, String response) {
        Log.d("rdpac", response);
        try {
            ExecResult result;
            // Any exception while parsing or reading the URL is caught below and reported as not
            // found, the same as an unsuccessful parse.
            result = serverDataHandler.parseMyCertificateResponse(response);
            if (result.isSuccess()) {
                String url = (String) result.getParameters("RDPACCertificate");
                RequestHelper.getNetworkBitmap(this, url);
            } else {
                showErrorMessage(R.string.cert_load_not_found);
            }
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            showErrorMessage(R.string.cert_load_not_found);
        }
        // Placed after the try/catch, so the dialog closes on success, failure and exception
        // alike; the image fetch that follows runs without it.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onErrorResponse(String requestTag, VolleyError error) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // A network error is reported as no server connection, unlike the not-found message for a
        // reply that parses without success.
        showErrorMessage(R.string.Error_DoNotConnectionServer);
    }

    @Override
    protected void onDestroy() {
        imageRecycle(imageView);
        // Dismissing before super.onDestroy keeps the dialog from outliving its activity's window.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                finish();
            }
            break;
        }

        // Returns true for every item, so all menu selections count as handled, though only home
        // acts.
        return true;
    }
}
