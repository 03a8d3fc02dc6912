/*
 * Hosts a WebView that loads the gift card link from GiftCardManager and reflects its load state
 * on the web container and progress bar. init builds the WebView in code, places it in mContainer
 * and wires the two inner client classes. The chrome client calls success when progress reaches
 * 100 unless the view client's error callback has already set isReceiveError. Links on the gift
 * card link's host over http or https stay in the WebView, and any other URL goes to an external
 * ACTION_VIEW activity. Page scripts reach the two @JavascriptInterface methods through the name
 * AndroidJavaScriptObject.
 */
package com.fenmenix.phoneclassroom.gift;

import android.content.ActivityNotFoundException;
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
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.constant.GiftCardManager;
import com.fenmenix.phoneclassroom.utils.APPInfoHelper;

public class GiftCardActivity extends BaseActivity {
    private FrameLayout mContainer;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * Set by error() and cleared by success() and reload(); it stops a load that reported an error
     * from being shown as a success when progress later reaches 100.
     */
    private boolean isReceiveError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_card);

        init();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // mWebView is set to null in onDestroy, so each lifecycle forward checks it first.
        if(mWebView != null){
            mWebView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(mWebView != null){
            mWebView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mWebView != null){
            // Teardown order is stop loading, detach from the container, then destroy, and finally
            // null the field so the other lifecycle methods skip it.
            mWebView.stopLoading();
            mWebView.removeAllViews();
            if(mContainer != null){
                mContainer.removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
    }

    private void init(){
        Toolbar actionBar = findViewById(R.id.toolbar);
        actionBar.setTitle("");
        setSupportActionBar(actionBar);
        mContainer = findViewById(R.id.webContainer);
        mProgressBar = findViewById(R.id.progressBar);
        // Created in code and held by mContainer, so onDestroy can detach and destroy it.
        mWebView = new WebView(this);
        mContainer.addView(mWebView);
        WebSettings webSettings = mWebView.getSettings();
        String userAgent = webSettings.getUserAgentString();
        // Appends "/", the fixed token and "/", then the app version name to the default agent, so
        // a default agent "UA" becomes "UA/ywylteac/" followed by the version name.
        webSettings.setUserAgentString(userAgent + "/" + "ywylteac" + "/"+ APPInfoHelper.getAppVersionName());
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        // Only methods marked @JavascriptInterface on this activity, giftCardDetail and showurl,
        // are callable from page scripts under this name.
        mWebView.addJavascriptInterface(this, "AndroidJavaScriptObject");
        mWebView.setWebViewClient(new CustomWebViewClient());
        mWebView.setWebChromeClient(new CustomChromeWebViewClient());
        mWebView.loadUrl(GiftCardManager.getInstance().getGiftCardLink());
    }

    private class CustomChromeWebViewClient extends WebChromeClient{

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress can also reach 100 after a failed load, so the flag decides whether the
            // page is shown.
            if(newProgress >= 100){
                if(!isReceiveError){
                    success();
                }
            }

        }
    }

    private class CustomWebViewClient extends  WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isGiftCardPage(url)) {
                view.loadUrl(url);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Hides the container and progress bar and sets the flag before the chrome client sees
            // progress 100.
            error();
        }
    }

    private boolean isGiftCardPage(String url){
        String link = GiftCardManager.getInstance().getGiftCardLink();
        if (link == null || url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        String scheme = target.getScheme();
        String host = Uri.parse(link).getHost();
        return host != null && host.equalsIgnoreCase(target.getHost())
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    /**
     * Clears the flag and shows both views again before reloading, so a successful retry reaches
     * success().
     */
    private void reload(){
        mContainer.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        isReceiveError = false;
        mWebView.reload();
    }

    private void error(){
        mContainer.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        isReceiveError = true;
    }

    private void success(){
        mContainer.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        isReceiveError = false;
    }

    @JavascriptInterface
    public void giftCardDetail(String giftId, String giftCardRecordId) {
        Intent intent = new Intent(this, GiftCardDetailActivity.class);
        intent.putExtra(GiftCardDetailActivity.PARAMS_GIFT_ID, giftId);
        intent.putExtra(GiftCardDetailActivity.PARAMS_GIFT_RECORD_ID, giftCardRecordId);
        startActivity(intent);
    }

    @JavascriptInterface
    public void showurl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
}
