/*
 * Shows the site URL from VersionConstants in a WebView that the fragment creates itself and adds
 * to a container in its layout. A progress bar and a no-network panel are switched by the WebView
 * callbacks. The page's JavaScript can call GoToLearning and GoShopping through the interface
 * registered in initView, and the host drives back navigation through canBack and onBackClick. The
 * WebView is built in onCreateView, paused and resumed with the fragment, and torn down in
 * onDestroyView; after that the back methods return false or do nothing.
 */
package com.fenmenix.phoneclassroom.activitys;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseFragment;
import com.fenmenix.phoneclassroom.constant.VersionConstants;
import com.fenmenix.phoneclassroom.utils.APPInfoHelper;

public class CommunityFragment extends BaseFragment {

    private WebView mWebView;
    private FrameLayout mFrameLayout;
    private ProgressBar mProgressBar;
    private TextView mTvReload;
    private LinearLayout mLayoutNotNet;
    private FrameLayout mFrameLayoutContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_school_community, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    /**
     * Stops loading and detaches the WebView from its container, and only then destroys it.
     * Nulling the field turns canBack and onBackClick into no-ops once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mWebView != null) {
            mWebView.stopLoading();
            mFrameLayout.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    private void initView(View view) {
        mFrameLayoutContent = view.findViewById(R.id.layout_content);
        mLayoutNotNet = view.findViewById(R.id.layout_not_net);
        mTvReload = view.findViewById(R.id.tv_reload);

        mFrameLayout = view.findViewById(R.id.layout_community_content);
        mProgressBar = view.findViewById(R.id.progress);
        mWebView = new WebView(getContext());
        mFrameLayout.addView(mWebView);

        WebSettings settings = mWebView.getSettings();
        // Appends a marker and the app version name to the default user agent, so the server can
        // tell this app's requests apart from those of a plain browser.
        settings.setUserAgentString(settings.getUserAgentString()+"/ywylteac/"+APPInfoHelper.getAppVersionName());
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);

        // Exposes this fragment to page scripts under that name; the page can call only methods
        // marked JavascriptInterface.
        mWebView.addJavascriptInterface(this, "AndroidJavaScriptObject");
        mWebView.setWebViewClient(new CustomWebViewClient());
        mWebView.setWebChromeClient(new CustomChromeWebViewClient());
        mProgressBar.setVisibility(View.VISIBLE);
        String webSiteUrl = VersionConstants.getInstance().getWebSiteUrl();
        mWebView.loadUrl(webSiteUrl);
        // Retry restores the content area and the spinner, hides the no-network panel and reloads
        // the current page. If it fails again, onReceivedError switches them back.
        mTvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressBar.setVisibility(View.VISIBLE);
                mFrameLayoutContent.setVisibility(View.VISIBLE);
                mLayoutNotNet.setVisibility(View.GONE);
                mWebView.reload();
            }
        });


    }


    private class CustomWebViewClient extends WebViewClient {

        /**
         * Loads every link in this same WebView and returns true, so the URL is not handed to an
         * outside browser.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }


        /**
         * The older error callback carries no frame information, so any error it reports replaces
         * the page with the no-network panel.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mFrameLayoutContent.setVisibility(View.GONE);
            mLayoutNotNet.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }

        /**
         * Only main-frame failures switch to the no-network panel, so a failed image or script
         * leaves an otherwise loaded page visible.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (request.isForMainFrame()) {
                mFrameLayoutContent.setVisibility(View.GONE);
                mLayoutNotNet.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书有误时不继续加载
            super.onReceivedSslError(view, handler, error);
        }

    }

    private class CustomChromeWebViewClient extends WebChromeClient {
        /**
         * The spinner is hidden only when progress reaches 100. initView and the retry button show
         * it again.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Lets the host decide whether back should step through the web history, by calling
     * onBackClick, or be handled by the host itself. Returns false once the view has been
     * destroyed.
     */
    public boolean canBack() {
        if (mWebView != null) {
            return mWebView.canGoBack();
        }
        return false;
    }

    public void onBackClick() {
        if (mWebView != null) {
            mWebView.goBack();
        }
    }

    /**
     * Script calls arrive off the main thread, so the switch to the study page is posted to the UI
     * thread. The cast assumes the host activity is MainActivity.
     */
    @JavascriptInterface
    public void GoToLearning() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("tag","xuexi");
                ((MainActivity) getActivity()).goStudyFragment();
            }
        });

    }

    /**
     * Starts MailActivity from a page script call, using the fragment's context.
     */
    @JavascriptInterface
    public void GoShopping() {
        Log.e("tag","GoShopping");
        Intent intent = new Intent(getContext(), MailActivity.class);
        startActivity(intent);
    }
}
