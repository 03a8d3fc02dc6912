/*
 * Loads the payment address from the intent extra into a WebView with JavaScript and DOM storage
 * turned on. This activity is exposed to page scripts under Default_JavaScriptObject_Name so a
 * page can call close(). Alipay and WeChat pay links are sent to an external app through an
 * ACTION_VIEW intent instead of being loaded. Back steps through the web history before leaving
 * the activity.
 */
package com.fenmenix.phoneclassroom.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;

/**
 * 过期课程的购买页：打开课程的支付地址（extra "shopping_url"），
 * 支付宝、微信支付交给对应的客户端
 */
public class ShoppingActivity extends BaseActivity {

    public static final String PARAMS_SHOPPING_URL = "shopping_url";

    private WebView mWebView;
    private ProgressBar mProgressBar;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);

        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mWebView = (WebView) findViewById(R.id.webView);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Only methods marked @JavascriptInterface are callable from the page, which here means
        // only close.
        mWebView.addJavascriptInterface(this, Default_JavaScriptObject_Name);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any address starting with "alipay" or with the WeChat pay prefix is handed to an
                // app. Returning true stops the WebView from loading it, whether or not an app was
                // found.
                if (url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("weixin://wap/pay?")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        Toast.makeText(ShoppingActivity.this, "未检测到支付客户端，请安装后重试。", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                // All other addresses fall through to the default handling, so they load inside
                // this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra(PARAMS_SHOPPING_URL));
    }

    @Override
    public void onBackPressed() {
        // Page history is consumed first, so the activity closes only once the WebView is back at
        // its first page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        mWebView.stopLoading();
        super.onDestroy();
    }

    @JavascriptInterface
    public void close() {
        finish();
    }
}
