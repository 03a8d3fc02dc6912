// Stand-in for ShareSDK's JS bridge ShareSDKUtils (not served; sharing is an outside service): prepare only sets the page's client.
package cn.sharesdk.js;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ShareSDKUtils {

    public static void prepare(WebView webView, WebViewClient webViewClient) {
        webView.setWebViewClient(webViewClient);
    }
}
