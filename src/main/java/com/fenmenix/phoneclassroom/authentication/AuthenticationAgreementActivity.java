/*
 * Shows the verification agreement in a WebView. The address comes from VersionConstants, the
 * toolbar arrow behaves like the back key, and a progress bar follows loading until it reaches
 * 100.
 */
package com.fenmenix.phoneclassroom.authentication;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.constant.VersionConstants;
import com.fenmenix.phoneclassroom.view.CenterTitleToolbar;

/**
 * 实名认证协议：显示服务器下发的协议地址（ULUserAuthAgreementURL）
 */
public class AuthenticationAgreementActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_agreement);

        CenterTitleToolbar toolbar = (CenterTitleToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links inside the agreement load in this WebView instead of
        // opening an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides at 100 and shows again below that, for example when a link inside
                // the page starts a new load.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });

        String url = VersionConstants.getInstance().getAuthAgreementUrl();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            // With no address nothing loads, so the bar is hidden rather than left stuck on
            // screen.
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView's own resources when the screen closes.
        webView.destroy();
        super.onDestroy();
    }
}
