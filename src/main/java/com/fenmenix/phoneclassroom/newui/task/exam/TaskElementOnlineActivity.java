/*
 * Shows the web page of one task element in a WebView, with a separate container for fullscreen
 * custom views such as video. onCreate reads the element id from the intent and creates the
 * WebView in its container. It then runs loadDatas, which looks up the record, sets the top bar,
 * back button and orientation by record type, configures the WebView's settings, client,
 * JavaScript bridge and display-size headers, and stores the link. The page itself is only
 * requested in onResume, so every resume loads it again. VKWebChromeClient is shared with onClick,
 * which checks its mode to decide whether back leaves fullscreen or leaves the screen.
 */
package com.fenmenix.phoneclassroom.newui.task.exam;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.TaskContext;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.Custom;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.dao.DALTask;
import com.fenmenix.phoneclassroom.model.TaskCategory;
import com.fenmenix.phoneclassroom.model.TaskElementRecord;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class TaskElementOnlineActivity extends BaseActivity {
    public static final String TAG = TaskElementOnlineActivity.class.getName();
    private DALTask dalTask = null;
    private Custom mCustom = ContentManagement.getContentManagement().getSysConfig().getCustomConfig();
    private ProgressBar mProgressBar;

    /**
     * If the extra is missing or not numeric, parseLong throws, the catch logs it, and this field
     * stays 0.
     */
    private long taskElementRecordId;

    private View topbar;
    private WebView webView;
    // 网页链接
    private String webUrl;
    // 其他参数
    private Map<String, String> extraHeaders;

    private FrameLayout webViewContainer;

    private FrameLayout videoView;
    private TextView lbl_title;
    private ImageButton btn_back;

    /**
     * Created before findViews so it can be attached to the WebView as soon as that view is built.
     */
    private VKWebChromeClient webChromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taskelementonline);

        dalTask = DALTask.getDefaultOrEmpty();
        webChromeClient = new VKWebChromeClient();

        // Order matters: readParameters supplies the id that loadDatas looks up, and findViews
        // creates the WebView and views that loadDatas configures.
        readParameters();
        findViews();
        loadDatas();
    }

    public void onResume() {
        super.onResume();

        // Clears the cache and the view, then requests webUrl with extraHeaders. Both of those are
        // set only when loadDatas found the record.
        webView.clearCache(true);
        webView.clearView();
        webView.reload();
        webView.loadUrl(webUrl, extraHeaders);
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // WebView activity is paused along with the activity and resumed in onResume.
        webView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        webView.stopLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The field is nulled after destroy, so callHiddenWebViewMethod's null check skips the
        // destroyed view.
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }

    /**
     * Uses reflection to find a public no-argument method by name, including inherited ones, and
     * invokes it on the WebView. A missing method, an access failure or an exception thrown by the
     * method is logged, not rethrown.
     */
    private void callHiddenWebViewMethod(String name) {
        if (webView != null) {
            Method method;

            try {
                method = webView.getClass().getMethod(name);
                method.invoke(webView, (Object[]) null);
            } catch (NoSuchMethodException e) {
                Log.i("No such method: " + name, e.toString());
            } catch (IllegalAccessException e) {
                Log.i("Illegal Access: " + name, e.toString());
            } catch (InvocationTargetException e) {
                Log.d("Invocation Target Exception: " + name, e.toString());
            }
        }
    }

    private void readParameters() {
        Intent intent = getIntent();
        try {
            taskElementRecordId = Long.parseLong(intent.getStringExtra("taskElementRecordId"));
        } catch (Exception e) {
            Log.getHelper().log("TaskElementOnlineActivity: 读取taskElementRecordId失败.");
            e.printStackTrace();
        }
    }

    private void findViews() {
        mProgressBar = (ProgressBar) findViewById(R.id.proBar_loader);
        webViewContainer = (FrameLayout) findViewById(R.id.webView_container);
        lbl_title = (TextView) findViewById(R.id.lbl_title);
        videoView = (FrameLayout) findViewById(R.id.videoView);
        btn_back = (ImageButton) findViewById(R.id.imgBtn_back);

        topbar = findViewById(R.id.topbar);

        // 初始化WebView
        webView = new WebView(this);
        webView.setWebChromeClient(webChromeClient);
        webViewContainer.addView(webView);
    }

    public void loadDatas() {
        TaskElementRecord record = dalTask.getTaskElementRecordByRecordId(taskElementRecordId);
        // When no record is found, none of the settings, client, headers or URL below are applied.
        if (record == null) {
            return;
        }
        // Mobile-capable exam: the top bar is hidden and the back button made invisible. The
        // button comes back only if the current TaskContext category has the answer-exam special
        // type and the exam state is submitted.
        if (record.getType() == TaskElementRecord.Type_Exam && record.getSupportMobile() == TaskElementRecord.SupportMobile_Yes) {
            topbar.setVisibility(View.GONE);
            btn_back.setVisibility(View.INVISIBLE);
            TaskCategory taskCategory = dalTask.getCategoryById(TaskContext.currentCategoryId);
            if(taskCategory != null && taskCategory.getSpecialType() == TaskCategory.SPECIAL_TYPE_ANSWER_EXAM) {
                if(record.getExamRecordState() == TaskElementRecord.ExamRecordState_Submited) {
                    btn_back.setVisibility(View.VISIBLE);
                }
            }
        } else if(record.getType() == TaskElementRecord.Type_MobileCourse) {

            topbar.setVisibility(View.GONE);
            // Orientation 0 follows the sensor, 2 locks landscape and 1 locks portrait. Any other
            // value leaves the orientation unchanged. In this branch the back button keeps its
            // layout visibility.
            if (record.getScreenOrientation() == 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else if (record.getScreenOrientation() == 2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (record.getScreenOrientation() == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            // Every other type keeps the top bar visible and shows the back button.
            btn_back.setVisibility(View.VISIBLE);
        }

        lbl_title.setText(record.getTitle());

        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(true);// 保存表单数据
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 1024 * 1024 * 100 = 104,857,600 bytes, which is 100 MiB of app cache.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 100);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);

        // From JELLY_BEAN_MR1 upward, content debugging is switched off and media may play without
        // a user gesture.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WebView.setWebContentsDebuggingEnabled(false);
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // The progress bar is hidden by VKWebChromeClient once progress reaches 100, not
                // by onPageFinished.
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel();
            }
        });

        // Measured once, when loadDatas runs. The values are sent as decimal strings, so a width
        // of 1080 pixels becomes the header value "1080".
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        this.extraHeaders = new HashMap<>();
        this.extraHeaders.put("WidthPixels", String.format("%d", dm.widthPixels));
        this.extraHeaders.put("HeightPixels", String.format("%d", dm.heightPixels));
        this.extraHeaders.put("DensityDpi", String.format("%d", dm.densityDpi));

        // Page scripts reach this object under the name AndroidJavaScriptObject.
        webView.addJavascriptInterface(new JavaScriptObject(), "AndroidJavaScriptObject");

        // The link is only stored here; onResume does the loading.
        webUrl = record.getLink();
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imgBtn_back) {
           // While fullscreen, the first back press only leaves fullscreen, and a second press
           // leaves the screen.
           if (webChromeClient.mode == VKWebChromeClient.Mode_FullScreen) {
                webChromeClient.onHideCustomView();
            } else {
                onBackPressed();
            }
        }
    }

    /**
     * Moves a page's custom view into videoView and hides the WebView meanwhile. It tracks mode
     * for onClick and hides the progress bar when loading completes.
     */
    public class VKWebChromeClient extends WebChromeClient {
        public static final int Mode_WindowScreen = 0;
        public static final int Mode_FullScreen = 1;

        public int mode = Mode_WindowScreen;

        private View myView = null;
        private CustomViewCallback myCallback = null;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view is shown at a time. A second request is refused by telling its
            // callback straight away that the view is hidden.
            if (myView != null) {
                callback.onCustomViewHidden();
                return;
            }
            webView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.addView(view);

            myView = view;
            myCallback = callback;
            mode = Mode_FullScreen;
        }

        @Override
        public void onHideCustomView() {
            // Does nothing unless a custom view is showing, so both onClick and the WebView can
            // call it safely. Resetting myView lets the next onShowCustomView be accepted.
            if (myView != null) {
                videoView.removeAllViews();
                videoView.setVisibility(View.GONE);
                myCallback.onCustomViewHidden();
                webView.setVisibility(View.VISIBLE);
                myView = null;
                mode = Mode_WindowScreen;
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // The bar stays hidden until onPageStarted shows it again for the next page.
            if (newProgress >= 100) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }
}
