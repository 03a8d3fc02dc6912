/*
 * Shows one exam or survey record page in an embedded WebView. The record's URL, title and type
 * come from the launching Intent; the WebView is built in code, placed in a container and pointed
 * at that URL. Its two client classes work as a pair: the view client keeps link clicks inside the
 * WebView and hides it behind a progress bar at each page start, and the chrome client shows it
 * again once progress reaches 100. Lifecycle callbacks pass pause and resume on to the WebView and
 * tear it down on destroy.
 */
package com.fenmenix.phoneclassroom.newui.task.survey;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;

public class TaskSurveyRecordActivity extends BaseActivity {

    private String mUrl;

    private WebView mWebView;

    private ProgressBar mProgressBar;

    private RelativeLayout mContain;

    private String mElementTitle;

    private View mAppBar;

    /**
     * Defaults to 2 when the "elementType" extra is absent, so the app bar is hidden unless the
     * caller passes another type.
     */
    private int mElementType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_record);
        // readParams must run first because initViews reads the title, the type and the URL.
        readParams();
        initViews();
    }

    private void readParams() {
        mUrl = getIntent().getStringExtra("elementRecordUrl");
        mElementTitle = getIntent().getStringExtra("elementTitle");
        mElementType = getIntent().getIntExtra("elementType", 2);
    }

    private void initViews() {
        mAppBar = findViewById(R.id.appbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView elementTitle = (TextView) findViewById(R.id.elementTitle);
        elementTitle.setText(mElementTitle);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        // Hiding the app bar also hides the up arrow that onOptionsItemSelected handles.
        if (mElementType == 2) {
            mAppBar.setVisibility(View.GONE);
        }
        mProgressBar = (ProgressBar) findViewById(R.id.pb_loader);
        mContain = (RelativeLayout) findViewById(R.id.wv_contain);
        // The WebView is created here and added to mContain rather than inflated, so onDestroy can
        // detach it from the container before destroying it.
        mWebView = new WebView(this);
        setWebView();
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        // Scripts on the loaded page can reach this object under the name
        // "AndroidJavaScriptObject"; this depends on JavaScript being enabled in setWebView just
        // above.
        mWebView.addJavascriptInterface(new JavaScriptObject(), "AndroidJavaScriptObject");
        mContain.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mWebView.loadUrl(mUrl);
    }

    private void setWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Wide viewport together with overview mode zooms the page out to fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
    }

    private class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL here keeps every link click inside this WebView
            // instead of passing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // This hides the page at each load start; only onProgressChanged reaching 100 in
            // WebChromeClient shows it again, so the two clients must be installed together.
            mProgressBar.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        }
    }

    private class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress >= 100) {
                mProgressBar.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached, stopped and emptied before destroy, and the field is cleared
        // afterwards.
        mContain.removeView(mWebView);
        mWebView.stopLoading();
        mWebView.removeAllViews();
        mWebView.destroy();
        mWebView = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }
}
