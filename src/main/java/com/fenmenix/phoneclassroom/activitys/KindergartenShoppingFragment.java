/*
 * Hosts a web shop page in a fragment and links it to native screens. initView builds the WebView,
 * adds the app version to its user agent and loads the shopping URL with the current user's server
 * id. The nested WebViewClient sends payment-app URL schemes to external apps and shows a reload
 * panel when a load fails. The chrome client hides the spinner at full progress. Page script
 * reaches the @JavascriptInterface methods through the name "AndroidJavaScriptObject"; they open
 * login, gift-card or browser screens, refresh task categories after a payment, or finish the host
 * activity.
 */
package com.fenmenix.phoneclassroom.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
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
import android.widget.Toast;

import cn.sharesdk.js.ShareSDKUtils;

import com.android.volley.VolleyError;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.task.MainTaskFragment;
import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.bll.TaskServerDataHandler;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.constant.GiftCardManager;
import com.fenmenix.phoneclassroom.constant.VersionConstants;
import com.fenmenix.phoneclassroom.gift.GiftCardDetailActivity;
import com.fenmenix.phoneclassroom.newui.school.login.SchoolLoginActivity;
import com.fenmenix.phoneclassroom.utils.APPInfoHelper;
import com.fenmenix.phoneclassroom.utils.L;
import com.fenmenix.phoneclassroom.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class KindergartenShoppingFragment extends MainTaskFragment {

    /**
     * Intent extra key under which WebAppLogin passes the page-supplied URL to the login screen.
     */
    public static final String PARAMS_LOAD_URL = "params_load_url";

    /**
     * The WebView is created in code rather than inflated, so onDestroyView can detach it from
     * mFrameLayout and destroy it. It is null after that, and the public methods check for this.
     */
    private WebView mWebView;
    private FrameLayout mFrameLayout;
    private ProgressBar mProgressBar;
    private String mShoppingUrl;
    private Map extraHeaders = new HashMap();
    private boolean isGiftUrl;
    private LinearLayout mLayoutNotNet;
    private TextView mTvReload;
    /**
     * Wrapper shown while the page is in use; it is hidden and replaced by mLayoutNotNet when a
     * load error is reported.
     */
    private FrameLayout mFrameLayoutContent;

    /**
     * Created in onCreateView and reused by refresh to request the task categories again.
     */
    private TaskServerDataHandler dataHandler;

    @SuppressLint("JavascriptInterface")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_school_shapping_mall, container, false);
        dataHandler = new TaskServerDataHandler(getActivity());
        initView(rootView);
        return rootView;
    }



    /**
     * onPause and onResume pass the fragment lifecycle on to the WebView so page activity pauses
     * and resumes with it. onDestroyView comes after onPause, so mWebView is still set here.
     */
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check makes a second call harmless. The order is stop loading, detach from the
        // parent, then destroy. Clearing the field afterwards turns canBack, onBackClick and
        // loadGift into no-ops.
        if (mWebView != null) {
            mWebView.stopLoading();
            mFrameLayout.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView(View rootView) {
        mFrameLayoutContent = (FrameLayout) rootView.findViewById(R.id.layout_content);
        mLayoutNotNet = (LinearLayout) rootView.findViewById(R.id.layout_not_net);
        mTvReload = (TextView) rootView.findViewById(R.id.tv_reload);
        mFrameLayout = (FrameLayout) rootView.findViewById(R.id.layout_shopping_content);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        mWebView = new WebView(getContext());
        mFrameLayout.addView(mWebView);
        WebSettings webSettings = mWebView.getSettings();
        String userAgent = webSettings.getUserAgentString();
        // Each request's User-Agent ends with the default agent followed by "/ywylteac/" and the
        // app version name.
        webSettings.setUserAgentString(userAgent + "/ywylteac/" + APPInfoHelper.getAppVersionName());
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport with overview mode fits the page width to the screen. DOM storage lets the
        // page use localStorage.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);

        CustomWebViewClient webViewClient = new CustomWebViewClient();
        mWebView.setWebViewClient(webViewClient);
        CustomChromeWebViewClient webChromeViewClient = new CustomChromeWebViewClient();
        mWebView.setWebChromeClient(webChromeViewClient);
        // Exposes this fragment to page script; on API 17 and later only the methods annotated
        // @JavascriptInterface can be called.
        mWebView.addJavascriptInterface(this, "AndroidJavaScriptObject");

        // Passes the WebView and the same client instance set above to the sharing library's
        // script bridge.
        ShareSDKUtils.prepare(mWebView, webViewClient);
        mProgressBar.setVisibility(View.VISIBLE);
        String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
        // A server id of "-1" is sent as an empty uid. For example "-1" gives "...&uid=" and "42"
        // gives "...&uid=42". Because uid is joined with '&', the base shopping URL is expected to
        // already contain a query string.
        String uid = "-1".equals(userId) ? "" : userId;
            String url = VersionConstants.getInstance().getShoppingUrl() + "&uid=" + uid;
        mWebView.loadUrl(url);
        // Reload shows the spinner and content frame again, hides the error panel and reloads the
        // current page.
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

    private class CustomChromeWebViewClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The spinner is hidden only when progress reaches 100; lower values leave it as it
            // is.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself. Payment schemes are
            // handed to an external app, http and https go to the default handling, and any other
            // scheme is dropped.
            final Activity context = KindergartenShoppingFragment.this.getActivity();
            if ((url.startsWith("alipays:") || url.startsWith("alipay"))) {
                try {
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri
                            .parse(url)));
                } catch (Exception e) {
                    // If no app handles the scheme, startActivity throws. A dialog then offers to
                    // open the app's download page in a browser instead.
                    new AlertDialog.Builder(context)
                            .setMessage("未检测到支付宝客户端，请安装后重试。")
                            .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                    context.startActivity(new Intent("android.intent.action.VIEW",
                                            alipayUrl));
                                }
                            }).setNegativeButton("取消", null).show();
                }
                return true;
            } else if (url.startsWith("weixin://wap/pay?")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(context,
                            "未检测到微信客户端，请安装后重试。",
                            Toast.LENGTH_SHORT).show();
                }
                return true;
            } else if (url.startsWith("http") || url.startsWith("https")) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            // Other schemes are neither loaded in the WebView nor opened anywhere else.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mFrameLayoutContent.setVisibility(View.GONE);
            mLayoutNotNet.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only failures of the main document show the error panel; a failed image or script
            // leaves the page visible.
            if (request.isForMainFrame()) {
                mFrameLayoutContent.setVisibility(View.GONE);
                mLayoutNotNet.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书无效时拒绝加载
            super.onReceivedSslError(view, handler, error);
        }
    }

    @JavascriptInterface
    public void paySuccess() {
        L.d("支付成功");
        refresh();
    }

    @JavascriptInterface
    public void WebAppLogin(String url) {
        Intent intent = new Intent(VkApplication.getContext(), SchoolLoginActivity.class);
        intent.putExtra(PARAMS_LOAD_URL, url);
        startActivity(intent);
    }


    @JavascriptInterface
    public void giftCardDetail(String giftId,String giftCardRecordId){
        Intent intent=new Intent(getContext(),GiftCardDetailActivity.class);
        intent.putExtra("giftId",giftId);
        intent.putExtra("giftCardRecordId",giftCardRecordId);
        startActivity(intent);
    }

    @JavascriptInterface
    public void showurl(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent.setSelector(null);
        }
        startActivity(intent);
    }

    /**
     * Shows a loading dialog and requests task categories; the dialog is dismissed on both success
     * and error. Parse failures are only logged.
     */
    private void refresh() {
        final LoadingDialog dialog = new LoadingDialog(getContext());
        dialog.setHintText("正在刷新数据");
        if (!dialog.isShowing()) {
            dialog.show();
        }
        dataHandler.requestTaskCategoryAPI(new IStringRequestCallBack() {
            @Override
            public void onResponse(String vkAction, String responseString) {
                dialog.dismiss();
                try {
                    dataHandler.parseTaskCategoryListResponse(responseString);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    L.e("解析任务分类失败" + ex.getMessage());
                }
            }

            @Override
            public void onErrorResponse(String vkAction, VolleyError volleyError) {
                L.e("获取任务分类失败：" + volleyError.getMessage());
                dialog.dismiss();
            }
        }, null);
    }


    /**
     * Returns false once the view is destroyed; otherwise reports whether the WebView has page
     * history to go back to.
     */
    public boolean canBack() {
        if (mWebView != null) {
            return mWebView.canGoBack();
        }
        return false;
    }

    /**
     * Steps back one page in the WebView history; does nothing after onDestroyView.
     */
    public void onBackClick() {
        if (mWebView != null) {
            mWebView.goBack();
        }
    }

    /**
     * Replaces the current page with the gift-card link from GiftCardManager; ignored once the
     * view is gone.
     */
    public void loadGift() {
        if(mWebView != null){
            mWebView.loadUrl(GiftCardManager.getInstance().getGiftCardLink());
        }
    }

    public void setIsGiftCardUrl(boolean isGiftCardUrl){
        this.isGiftUrl = isGiftCardUrl;
    }

    @JavascriptInterface
    public void close() {
        FragmentActivity activity = getActivity();
        if(activity != null){
            activity.finish();
        }
    }
}
