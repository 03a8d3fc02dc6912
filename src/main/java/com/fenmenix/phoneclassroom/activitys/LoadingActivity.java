/*
 * Runs a chain of startup syncs while an animated indicator plays, then opens the home screen.
 * News is downloaded first, then comments, then any queued read messages are uploaded, then task
 * categories and adverts are fetched. Each step starts the next one from its completion callback.
 * The activity is itself the callback for the three network steps, and the action string sent with
 * each request lets onResponse and onErrorResponse tell which step replied. A failure or parse
 * error at any network step still moves on to the next step.
 */
package com.fenmenix.phoneclassroom.activitys;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.TransparentStateBaseActivity;
import com.fenmenix.phoneclassroom.bll.AdvertisingServerDataHandler;
import com.fenmenix.phoneclassroom.bll.CommentDownloader;
import com.fenmenix.phoneclassroom.bll.DownloaderCallBack;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.bll.NewsDownloader;
import com.fenmenix.phoneclassroom.bll.ServerDataHandler;
import com.fenmenix.phoneclassroom.bll.TaskServerDataHandler;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.dao.DALCommon;
import com.fenmenix.phoneclassroom.model.WaitSendReadMessage;

import java.util.Date;
import java.util.List;

public class LoadingActivity extends TransparentStateBaseActivity implements IStringRequestCallBack {
    private static final String TAG = "LoadingActivity";
    /**
     * Action tags sent with each request and matched case-insensitively in the callbacks to find
     * the step that replied.
     */
    private static final String Default_Action_UploadNewsReadedMessage = "UploadNewsReadedMessage";
    private static final String Default_Action_UploadTaskCategoryList = "UploadTaskCategoryList";
    private static final String Default_Action_UploadAdvertisingList = "UploadAdvertisingList";
    private ServerDataHandler bllloading = ServerDataHandler.newInstance(this);
    private AdvertisingServerDataHandler advertisingHandler = AdvertisingServerDataHandler.newInstance(this);
    private TaskServerDataHandler dataHandler = new TaskServerDataHandler(this);

    private TextView lbl_state;
    private ImageView mImgViewLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        // Data-access setup runs before the chain below reads DALCommon.
        initAllDALs(this);
        findViews();
        init();
    }
    private void findViews(){
        lbl_state = (TextView) findViewById(R.id.lbl_state);
        mImgViewLoading = (ImageView) findViewById(R.id.imgView_loading);

        // The image background must be an AnimationDrawable or this cast throws. It keeps
        // animating for the whole chain.
        AnimationDrawable animationDrawable = (AnimationDrawable) mImgViewLoading.getBackground();
        animationDrawable.start();
    }

    /**
     * 初始化
     */
    private void init() {
        // The news download is the first step; its progress text goes to lbl_state. When it
        // finishes, the comment download starts, and when that finishes the read-message upload
        // begins.
        NewsDownloader newsDownloader = new NewsDownloader(getApplicationContext(), new DownloaderCallBack() {
            @Override
            public void onDownloadComplete(ExecResult result) {
                lbl_state.setText(R.string.loading_updatemycomments);
                CommentDownloader downloader = new CommentDownloader(LoadingActivity.this, new DownloaderCallBack() {
                    @Override
                    public void onDownloadComplete(ExecResult result) {
                        lbl_state.setText(R.string.rdpac_download_examlist);
                        procressWaitSendReadMessageList();
                    }
                });
                downloader.start();
            }

            @Override
            public void onUpdateProgress(String progress) {
                lbl_state.setText(progress);
            }


        });
        newsDownloader.start();
    }

    //region 上传阅读计数
    private void procressWaitSendReadMessageList() {
        lbl_state.setText("同步数据...");
        List<WaitSendReadMessage> readMessageList = DALCommon.getDefaultOrEmpty().getWaitSendReadMessageList();

        // A null or empty list skips the upload and goes straight to the task categories.
        if (readMessageList != null && readMessageList.size() > 0) {
            ServerDataHandler.newInstance(this).requestUploadReadMessageAPI(this, Default_Action_UploadNewsReadedMessage, readMessageList);
        } else
            loadTaskCategoryList();
    }

    private void uploadNewsReadedMessageSuccess(String response) {
        Log.d(TAG, "提交NewsReadedMessage API返回值:" + response);
        try {
            // Queued read messages are deleted only when the server reports success; otherwise
            // they stay stored.
            ExecResult result = bllloading.parseUploadReadMessageResponse(response);
            if (result.isSuccess())
                DALCommon.getDefaultOrEmpty().deleteWaitSendReadMessages();

        } catch (Exception e) {
            Log.e(TAG, "解析UploadNewsReadedMessage API返回信息时出现错误: " + e.getMessage());
            e.printStackTrace();
        }

        // Runs whether or not parsing succeeded.
        loadTaskCategoryList();
    }

    private void uploadNewsReadedMessageFailed(VolleyError volleyError) {
        Log.e(TAG, "调用UploadNewsReadedMessage API时出现错误: " + volleyError.getMessage());
        loadTaskCategoryList();
    }

    //endregion
    private void goToIndex() {
        // When the config selects the category index page, NavigationController handles navigation
        // and this activity is not finished here.
        if (ContentManagement.getContentManagement().getSysConfig().isCategoryIndexPage()) {
            NavigationController.getController().toMainWindowActivity(this);
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        // Forwards this activity's own extras to MainActivity; a missing index defaults to 0.
        intent.putExtra("params_load_url", getIntent().getStringExtra("params_load_url"));
        intent.putExtra("params_default_Index", getIntent().getIntExtra("params_default_Index",0));
        startActivity(intent);
        finish();
        // The slide animations apply to the switch that finish and startActivity just started.
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
    }


    //region 获取任务列表分类和任务列表
    private void loadTaskCategoryList() {
        dataHandler.requestTaskCategoryAPI(this, Default_Action_UploadTaskCategoryList);
    }
    //endregion

    //region 获取广告
    private void loadAdvertisingList(){
        advertisingHandler.requestAdvertisingAPI(this, Default_Action_UploadAdvertisingList);
    }
    //endregion

    @Override
    public void onResponse(String vkAction, String responseString) {
        // Sends each reply to the handler for its step; any unmatched action is ignored.
        if (vkAction.equalsIgnoreCase(Default_Action_UploadNewsReadedMessage))//上传阅读计数后回调
            uploadNewsReadedMessageSuccess(responseString);
        else if (vkAction.equalsIgnoreCase(Default_Action_UploadTaskCategoryList)) {
            //获取任务分类后调用获取广告
            Log.d(TAG, "获取TaskCategory API返回值:" + responseString);
            try
            {
                // The update time is taken from the current moment before parsing, so it is stored
                // on dataHandler even if parsing then fails.
                String lastUpdateTime = Tools.getTools().DateToLastUpdateString(new Date());
                dataHandler.setLastUpdateTime(lastUpdateTime);
                dataHandler.parseTaskCategoryListResponse(responseString);
            } catch (Exception e) {
                Log.e(TAG, "解析TasksCategoryList API返回信息时出现错误: " + e.getMessage());
                e.printStackTrace();
            }
            loadAdvertisingList();
        }
        else if ((vkAction.equalsIgnoreCase(Default_Action_UploadAdvertisingList))) {//获取广告成功回调

            Log.d(TAG, "获取Advertising API返回值:" + responseString);
            try {
                advertisingHandler.parseAdvertisingListResponse(responseString);
            } catch (Exception e) {
                Log.e(TAG, "解析Advertising API返回信息时出现错误: " + e.getMessage());
                e.printStackTrace();
            }
            // 进入首页: a reply that can't be parsed or reports no success moves on as a failed request does
            goToIndex();
        }
    }

    @Override
    public void onErrorResponse(String vkAction, VolleyError volleyError) {
        // On error, each step skips its own parsing and starts the next one. A failed upload still
        // fetches categories, a failed category fetch still loads adverts, and a failed advert
        // fetch opens the home screen.
        if (vkAction.equalsIgnoreCase(Default_Action_UploadNewsReadedMessage))
            uploadNewsReadedMessageFailed(volleyError);
        else if (vkAction.equalsIgnoreCase(Default_Action_UploadTaskCategoryList))
            loadAdvertisingList();
        else if ((vkAction.equalsIgnoreCase(Default_Action_UploadAdvertisingList))) {
            goToIndex();
        }
    }
}
