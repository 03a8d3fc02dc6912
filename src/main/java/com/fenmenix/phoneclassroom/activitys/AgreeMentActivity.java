/*
 * Loads the agreement address from VersionConstants into a WebView under a toolbar with an empty
 * title. A progress bar stays visible until the page reports full progress and is then hidden.
 */
package com.fenmenix.phoneclassroom.activitys;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.constant.VersionConstants;

/**
 * 用户协议：显示服务器系统设置中给出的协议地址（ULAgreementURL）
 */
public class AgreeMentActivity extends BaseActivity {

    private WebView mWebView;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);

        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mWebView = (WebView) findViewById(R.id.webView);
        // A plain WebViewClient keeps link clicks inside this WebView instead of passing them to
        // an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is only ever hidden and never shown again, so later navigation inside
                // the page shows no progress.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
        mWebView.loadUrl(VersionConstants.getInstance().getAgreementUrl());
    }

    @Override
    protected void onDestroy() {
        // Stops any load still in progress before the activity is torn down.
        mWebView.stopLoading();
        super.onDestroy();
    }
}
