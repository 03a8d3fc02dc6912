/*
 * Runs a live class session on a phone: joins a shared Player and shows its video, its document
 * pages and its chat and Q&A panels in stacked containers. Player callbacks arrive through the
 * OnPlayListener methods, which post codes to VideoLiveHandler. That handler updates the video and
 * document fragments from three shared flags, isPlay, isVideoVisible and isDocVisible. The radio
 * tabs swap the document, public chat and Q&A fragments in the lower container. The fullscreen
 * buttons request landscape, and the configuration change then picks the video or the document
 * layout. onCreate must build the views, then the fragments, then read the Intent and join,
 * because each step uses fields set by the one before.
 */
package com.fenmenix.phoneclassroom.activitys;

import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gensee.chat.MsgQueue;
import com.gensee.chat.QaMsgQueue;
import com.gensee.entity.InitParam;
import com.gensee.entity.UserInfo;
import com.gensee.player.OnPlayListener;
import com.gensee.player.Player;
import com.gensee.view.OnSwitchPrivatePublicChatListener;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.fragment.DocFragment;
import com.fenmenix.phoneclassroom.fragment.OnFullscreenListener;
import com.fenmenix.phoneclassroom.fragment.VideoFragment;
import com.fenmenix.phoneclassroom.livevideo.ChatService;
import com.fenmenix.phoneclassroom.livevideo.privatechat.PrivateChatFragment;
import com.fenmenix.phoneclassroom.livevideo.privatechat.PrivateChatPresenter;
import com.fenmenix.phoneclassroom.livevideo.publicchat.PublicChatFragment;
import com.fenmenix.phoneclassroom.livevideo.publicchat.PublicChatPresenter;
import com.fenmenix.phoneclassroom.livevideo.qa.QaFragment;
import com.fenmenix.phoneclassroom.livevideo.qa.QaPresenter;
import com.fenmenix.phoneclassroom.newui.task.TaskElementListActivity;
import com.fenmenix.phoneclassroom.ui.CustomDialog;
import com.fenmenix.phoneclassroom.utils.L;
import com.fenmenix.phoneclassroom.view.CustomDoubleDialog;

/**
 * 视频直播的主界面的类
 */
public class VideoLiveActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener, OnPlayListener,
        View.OnClickListener, OnSwitchPrivatePublicChatListener,OnFullscreenListener{
    /**
     * Created in onCreate with the no-argument Handler constructor, so its messages are handled on
     * the main thread's looper; every player callback that changes the UI goes through it.
     */
    private VideoLiveHandler mHandler;
    /**
     * The fragment now shown in the doc/chat/QA container; initData sets it to the document
     * fragment and switchFragment replaces it on each tab change.
     */
    private Fragment mCurrentFragment;
    /**
     * Taken from TaskElementListActivity's static field, passed to every fragment and presenter
     * built here, and left and released in onDestroy.
     */
    private Player mPlayer;
    private RadioGroup mRdoGroupTabs;
    private RelativeLayout mLayoutTopContainer;
    private RelativeLayout mLayoutBottomContainer;
    private ImageButton mImgBtnVideoFullscreen;
    private ImageButton mImgBtnDocFullscreen;
    private ImageButton mImgBtnVideo2Doc;
    private ImageButton mImgBtnDoc2Video;
    /**
     * Set by DOC_BEGIN/DOC_END; the document is shown only when this and isPlay are both true.
     */
    private boolean isDocVisible;
    /**
     * Set by VIDEO_BEGIN/VIDEO_END; for example, a video that begins before the live publish
     * starts has this true and isPlay false, so it stays hidden until VIDEO_LIVE_STARTING.
     */
    private boolean isVideoVisible;
    /**
     * True between the publish start and stop callbacks; it gates both video and document
     * visibility.
     */
    private boolean isPlay;
    /**
     * Held so that onDestroy can unbind the same connection object that createFragment bound.
     */
    private MyServiceConnect mMyServiceConnect;
    private PrivateChatPresenter mPrivateChatPresenter;
    /**
     * Filled from the launching Intent's extras in initData; only mTitle is then shown, as the
     * title text.
     */
    private String domain;
    private String number;
    private String joinPwd;
    private String classRoomLoginId;
    private String classRoomLoginPwd;
    private String nickName;
    private String mTitle;
    private TextView mTxtTitle;//视频界面的title

    private RelativeLayout mLayoutTopBar;
    private ImageButton mImgBtnBack;

   /**
    * Fragment
    */
    private PrivateChatFragment mPrivateFragment;
    private PublicChatFragment mChatFragment;
    private DocFragment mDocFragment;
    private VideoFragment mVideoFragment;
    private QaFragment mQaFragment;
    private FragmentManager fragmentManager;
    /**
     * The fullscreen target chosen by the last fullscreen button press; fullScreen reads it after
     * the rotation, and while it is still null a landscape change alters no layout.
     */
    private Fragment switchCurrentFragment;

    /**
     * 服务连接的绑定
     */
    public class MyServiceConnect implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

    }

    /**
     * 提示用户该视频已经停止
     */
    private void showStopVideoDialog() {
        // Shown when the player reports leave state 4; the positive button finishes the activity,
        // which leads to onDestroy releasing the player.
        new CustomDoubleDialog.Builder(this)
                .setMessage("视频已经停止,是否退出")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VideoLiveActivity.this.finish();
                        dialog.dismiss();
                    }
                })
                .create()
                .show();

    }

    /**
     * 组件定义的回调，文档显示或状态发生变化
     */
    @Override
    public void onPageSize(int state, int page, int total) {
        // Only logs the document state, page and total.
        L.d("文档显示或状态发生变化" + state + "---" + page + "----" + total);

    }


    /**
     * 组件状态变化回调
     */
    @Override
    public void onRosterTotal(int arg0) {
    }

    /**
     * 组件状态变化回调
     */
    @Override
    public void onAudioLevel(int arg0) {

    }


    /**
     * 组件状态变化回调
     */
    @Override
    public void onMicNotify(int arg0) {
    }

    @Override
    public void onSubject(String arg0) {

    }


    /**
     * 组件状态变化回调
     */
    @Override
    public void onRollcall(int arg0) {
    }


    /**
     * 组件状态变化回调
     */
    @Override
    public void onLottery(int arg0, String arg1) {

    }


    /**
     * @param state    为0时隐藏文档，其它值时显示文档
     * @param fileName 文档页名称
     */
    @Override
    public void onDocSwitch(int state, String fileName) {
        // State 0 hides the document, and any other value, negative ones too, shows it; the change
        // goes through the handler instead of touching the fragment here.
        if (state == 0) {
            mHandler.sendEmptyMessage(HANDlER.DOC_END);
        } else {
            mHandler.sendEmptyMessage(HANDlER.DOC_BEGIN);
        }
        Log.e("TAG--doc", state + fileName);
    }


    /**
     * 组件状态变化回调
     */
    @Override
    public void onFileShare(int state, String fileName, String relPath) {
        L.d("文件状态"+state+"文件名字"+fileName+"文件路径"+relPath);
    }

    /**
     * 组件状态变化回调
     */
    @Override
    public void onFileShareDl(int state, String fileName, String relPath) {
        L.d("共享文件下载结果"+state+"文件下载路径"+fileName+"文件保存路径"+relPath);
    }

    /**
     * @param state 为 true 时表示直播开始，
     *              false 表示停止
     */
    @Override
    public void onPublish(boolean state) {
        // Drives isPlay through the handler; both visibility flags are recomputed when it changes.
        if (state) {
            mHandler.sendEmptyMessage(HANDlER.VIDEO_LIVE_STARTING);
        } else {
            mHandler.sendEmptyMessage(HANDlER.VIDEO_LIVE_STOPING);
        }
    }

    /**
     * 组件状态变化回调
     */
    @Override
    public void onUserJoin(UserInfo state) {

    }

    /**
     * 组件状态变化回调
     */
    @Override
    public void onUserUpdate(UserInfo state) {

    }

    /**
     * 组件状态变化回调
     */
    @Override
    public void onUserLeave(UserInfo state) {

    }

    /**
     * 组件状态变化回调
     */
    @Override
    public void onReconnecting() {
        // The reconnecting tip stays until a later SUCCESSJOIN or CACHING_END message clears it.
        mHandler.sendEmptyMessage(HANDlER.RECONNECTING);
    }

    /**
     * 组件状态变化回调
     */
    @Override
    public void onInvite(int state, boolean value) {
        L.d("========="+state+"+++++++"+value);
    }

    /**
     * 组件状态变化回调
     */
    @Override
    public void onPublicMsg(long state, String sender) {
        L.d("直播间广播消息"+sender);
    }

    /**
     * 组件状态变化回调
     */
    @Override
    public void onLiveText(String state, String sender) {

    }

    /**
     * 组件状态变化回调，视频开始
     */
    @Override
    public void onVideoBegin() {
        // Only the flag changes right away; the video shows only if the live publish has started.
        mHandler.sendEmptyMessage(HANDlER.VIDEO_BEGIN);

    }

    /**
     * 组件状态变化回调，视频结束
     */
    @Override
    public void onVideoEnd() {
        mHandler.sendEmptyMessage(HANDlER.VIDEO_END);
    }

    /**
     * 组件状态变化回调
     *
     * @param err 错误码
     */
    @Override
    public void onErr(int err) {
        // Maps known codes to readable text; any other code falls to default, so -105, for
        // example, shows the raw code in the message.
        String errStr = null;
        switch (err) {
            case -100:
                errStr = "域名domain不正确";
                break;
            case -101:
                errStr = "请求超时，稍后重试";
                break;
            case -103:
                errStr = "站点不可用，请联系客服或相关人员";
                break;
            case -104:
                errStr = "网络不可用，请检查网络连接正常后再试";
                break;
            case 0:
                errStr = "编号不存在";
                break;
            case 4:
                errStr = "口令错误";
                break;
            case 5:
                errStr = "站点登录帐号或登录密码错误";
                break;
            case -106:
                errStr = "service  错误，请确认是webcast还是training";
                break;
            case -107:
                errStr = "initparam参数不全";
                break;
            case -108:
                errStr = "第三方认证失败";
                break;

            default:
                errStr = "错误：errCode = " + err;
                break;

        }
        // toastMsg switches to the UI thread, so this works from whatever thread delivers the
        // error.
        if (errStr != null) {
            toastMsg(errStr);
        }
    }

    /**
     * 加入直播间的状态的回调
     */
    @Override
    public void onJoin(int state) {
        // Only 6, 7 and 11 also post to the handler: 6 clears the tip, 7 shows the joining tip and
        // 11 opens the not-started dialog. 12 is silent, and 8 to 10 and any unlisted value only
        // raise a toast.
        String msg;
        switch (state) {
            case 6:
                msg = "加入成功";
                mHandler.sendEmptyMessage(HANDlER.SUCCESSJOIN);
                break;
            case 7:
                msg = "正在加入";
                mHandler.sendEmptyMessage(HANDlER.CONNECTING_JOIN);
                break;
            case 8:
                msg = "连接失败";
                break;
            case 9:
                msg = "连接服务器超时";
                break;
            case 10:
                msg = "连接服务器失败";
                break;
            case 11:
                msg = "直播还未开始";
                mHandler.sendEmptyMessage(HANDlER.NO_START);
                break;
            case 12:
                msg = null;
                break;
            default:
                msg = "加入返回错误" + state;
                break;
        }
        if (msg != null) {
            toastMsg(msg);
        }
    }

    /**
     * 用户离开直播间的状态回调
     */
    @Override
    public void onLeave(int state) {
        // Only state 4 acts, by opening the stop dialog; the texts for 1, 2, 3 and 5 are only
        // logged, and 0 or any unlisted value does nothing.
        String msg;
        switch (state) {
            case 0:
                msg = null;
                break;
            case 1:
                msg = "您已经退出直播间";
                break;
            case 2:
                msg = "您已被踢出直播间";
                break;
            case 3:
                msg = "连接超时，您已经退出直播间";
                break;
            case 4:
                msg = null;
                mHandler.sendEmptyMessage(HANDlER.VIDEO_LIVE_CLOSE);
                break;
            case 5:
                msg = "您已退出直播间，请检查网络、直播间等状态";
                break;
            default:
                msg = null;
                break;
        }

        if (msg != null) {
            Log.e("视频直播错误", msg);
        }
    }

    /**
     * 组件状态变化回调
     *
     * @param state 是否正在缓冲
     */
    @Override
    public void onCaching(boolean state) {
        // true shows the buffering tip and false clears it.
        mHandler.sendEmptyMessage(state ? HANDlER.CACHING : HANDlER.CACHING_END);

    }

    /**
     * Activity的生命周期
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mHandler = new VideoLiveHandler();
        setContentView(R.layout.activity_voide_live_normal);
        // initViews must come first because createFragment and initData use the views, and
        // initInitParam needs mPlayer from createFragment.
        initViews();
        createFragment();
        initData();
        initInitParam();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    /**
     * Applies player events to the fragments; each visibility case writes its flag and then passes
     * the combined value isPlay && flag, so a fragment is shown only when both its own flag and
     * the live flag are true.
     */
    private class VideoLiveHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDlER.SUCCESSJOIN:
                    mVideoFragment.showTip(false, "");
                    break;
                case HANDlER.USERDECREASE:
                    break;
                case HANDlER.USERUPDATE:
                    break;
                case HANDlER.CACHING:
                    mVideoFragment.showTip(true, "正在缓冲...");
                    break;
                case HANDlER.CACHING_END:
                    mVideoFragment.showTip(false, "");
                    break;
                case HANDlER.RECONNECTING:
                    mVideoFragment.showTip(true, "正在重连...");
                    break;
                case HANDlER.CONNECTING_JOIN:
                    mVideoFragment.showTip(true, "尽力加入中...");
                    break;
                case HANDlER.NO_START:
                    showNoStartDialog();
                    break;
                case HANDlER.ERROR_TOKEN:
                    break;
                // The document follows its own flag only while the live publish is running.
                case HANDlER.DOC_BEGIN:
                    isDocVisible = true;
                    mDocFragment.setDocVisible(isPlay && isDocVisible);
                    break;
                case HANDlER.DOC_END:
                    isDocVisible = false;
                    mDocFragment.setDocVisible(isPlay && isDocVisible);
                    break;
                case HANDlER.VIDEO_BEGIN:
                    isVideoVisible = true;
                    mVideoFragment.setVideoVisible(isPlay && isVideoVisible);
                    break;
                case HANDlER.VIDEO_END:
                    isVideoVisible = false;
                    mVideoFragment.setVideoVisible(isPlay && isVideoVisible);
                    break;
                // Starting or stopping the publish refreshes both fragments at once, since isPlay
                // gates both.
                case HANDlER.VIDEO_LIVE_STARTING:
                    isPlay = true;
                    mVideoFragment.setVideoVisible(isPlay && isVideoVisible);
                    mDocFragment.setDocVisible(isPlay && isDocVisible);
                    break;
                case HANDlER.VIDEO_LIVE_STOPING:
                    isPlay = false;
                    mVideoFragment.setVideoVisible(isPlay && isVideoVisible);
                    mDocFragment.setDocVisible(isPlay && isDocVisible);
                    break;
                case HANDlER.VIDEO_LIVE_CLOSE:
                    showStopVideoDialog();
                    break;
                // Posted 3000 ms after ctrlFullscreenBtn shows the top bar; it hides the bar and
                // both fullscreen buttons, whatever the orientation.
                case HANDlER.Hide_SHOW_FULLSCREEN_BTN:
                    mImgBtnVideoFullscreen.setVisibility(View.GONE);
                    mImgBtnDocFullscreen.setVisibility(View.GONE);
                    mLayoutTopBar.setVisibility(View.GONE);
                    break;

            }
        }
    }

    /**
     * 控件的初始化
     */
    private void initViews() {

        // Every button and container found here sends its clicks to onClick, and the tabs report
        // to onCheckedChanged.
        mTxtTitle = (TextView) findViewById(R.id.tv_title);
        mRdoGroupTabs = (RadioGroup) findViewById(R.id.rg_doc_chat_qa_tabs);
        mRdoGroupTabs.setOnCheckedChangeListener(this);

        mLayoutTopContainer = (RelativeLayout) findViewById(R.id.layout_top_container);
        mLayoutTopContainer.setOnClickListener(this);

        mLayoutBottomContainer = (RelativeLayout) findViewById(R.id.layout_bottom_container);
        mLayoutBottomContainer.setOnClickListener(this);

        mImgBtnVideoFullscreen = (ImageButton) findViewById(R.id.ib_fullscreen_top);
        mImgBtnVideoFullscreen.setOnClickListener(this);
        mImgBtnDocFullscreen = (ImageButton) findViewById(R.id.ib_fullscreen_bottom);
        mImgBtnDocFullscreen.setOnClickListener(this);

        mImgBtnVideo2Doc = (ImageButton) findViewById(R.id.imgBtn_videoToDoc);
        mImgBtnVideo2Doc.setOnClickListener(this);
        mImgBtnDoc2Video = (ImageButton) findViewById(R.id.imgBtn_docTOvideo);
        mImgBtnDoc2Video.setOnClickListener(this);

        mLayoutTopBar = (RelativeLayout) findViewById(R.id.layout_topBar);
        mLayoutTopBar.setOnClickListener(this);

        mImgBtnBack = (ImageButton) findViewById(R.id.ib_back);
        mImgBtnBack.setOnClickListener(this);




    }

    /**
     * Fragment的创建
     */
    private void createFragment() {
        // The player is shared from TaskElementListActivity and registered on the application
        // object before any fragment receives it.
        fragmentManager = getSupportFragmentManager();
        mPlayer = TaskElementListActivity.mPlayer;
        ((VkApplication) getApplication()).setPlayer(mPlayer);
        mMyServiceConnect = new MyServiceConnect();

        // BIND_AUTO_CREATE starts ChatService if it is not already running.
        bindService(new Intent(this, ChatService.class), mMyServiceConnect, Service.BIND_AUTO_CREATE);
        // Looks each fragment up by its class's simple name, the same tag used when it is added,
        // so fragments restored after recreation are reused and not built again.
        mVideoFragment = (VideoFragment) fragmentManager.findFragmentByTag(VideoFragment.class.getSimpleName());
        if (mVideoFragment == null) {
            mVideoFragment = new VideoFragment(mPlayer);
        }
        mDocFragment = (DocFragment) fragmentManager.findFragmentByTag(DocFragment.class.getSimpleName());
        if (mDocFragment == null) {
            mDocFragment = new DocFragment(mPlayer);
        }
        mChatFragment = (PublicChatFragment) fragmentManager.findFragmentByTag(PublicChatFragment.class.getSimpleName());

        if (mChatFragment == null) {
            mChatFragment = new PublicChatFragment();
            // A presenter is attached only when the fragment is newly built here; a restored
            // fragment gets none from this method.
            new PublicChatPresenter(mChatFragment, mPlayer);
        }

        mPrivateFragment = (PrivateChatFragment) fragmentManager.findFragmentByTag(PrivateChatFragment.class.getSimpleName());
        if (mPrivateFragment == null) {
            mPrivateFragment = new PrivateChatFragment();
        }

        mQaFragment = (QaFragment) fragmentManager.findFragmentByTag(QaFragment.class.getSimpleName());
        if (mQaFragment == null) {
            mQaFragment = new QaFragment();
            new QaPresenter(mPlayer, mQaFragment);
        }


    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The video and document fragments are added only when neither is attached yet, for
        // example not after a restore; tags match the lookups in createFragment.
        if (!mVideoFragment.isAdded() && !mDocFragment.isAdded()) {
        fragmentManager.beginTransaction()
                .add(R.id.layout_video_container, mVideoFragment, VideoFragment.class.getSimpleName())
                .add(R.id.layout_doc_chat_qa_container, mDocFragment, DocFragment.class.getSimpleName())
                .commit();
        }
        // The document tab is the starting content of the lower container, so the first tab switch
        // hides it.
        mCurrentFragment = mDocFragment;
        //获取Intent中的数据
        Intent intent = getIntent();
        // These extras are stored only; the join itself uses the InitParam from initInitParam.
        domain = intent.getStringExtra("domain");
        number = intent.getStringExtra("classRoomid");
        joinPwd = intent.getStringExtra("pwd");
        classRoomLoginId = intent.getStringExtra("classRoomLoginId");
        classRoomLoginPwd = intent.getStringExtra("classRoomLoginPwd");
        nickName = intent.getStringExtra("classRoomUserName");
        mTitle = intent.getStringExtra("title");
        mTxtTitle.setText(mTitle);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape chooses the layout recorded in switchCurrentFragment; portrait restores the
        // split layout; other orientations are ignored.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullScreen();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            normalScreen();
        }
    }

    private void fullScreen() {
        // Compared by identity with the fragment fields, which onClick sets just before requesting
        // landscape.
        if (switchCurrentFragment == mDocFragment) {
            displayDocFullscreen();
        } else if (switchCurrentFragment == mVideoFragment) {
            displayVideoFullscreen();
        }


    }

    private void normalScreen() {
        displayNormalFullscreen();
    }

    /**
     * 初始化InitParam
     */
    public void initInitParam() {

        // The join uses the InitParam held in TaskElementListActivity's static field, not the
        // extras read in initData.
        InitParam initParam = TaskElementListActivity.initParam;
        initPlayer(initParam);
    }


    public void initPlayer(InitParam initParam) {
        // Passes this activity as the listener, so every callback above comes from this join.
        mPlayer.join(getApplicationContext(), initParam, this);
    }

    /**
     * Posts to the UI thread so that it can be called from player callbacks; a null message shows
     * nothing.
     */
    private void toastMsg(final String msg) {
        if (msg != null) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }
    }

    /**
     * A null target does nothing. A target not yet attached is first added to the lower container
     * under its class name, then a second transaction hides the current fragment and shows the
     * target. When both are the same fragment, hide then show leaves it shown.
     */
    private void switchFragment(Fragment currentFragment, Fragment willFragment) {
        if (willFragment != null) {
            if (!willFragment.isAdded()) {
                fragmentManager.beginTransaction().add(R.id.layout_doc_chat_qa_container, willFragment, willFragment.getClass().getSimpleName()).commit();
            }
            fragmentManager.beginTransaction().hide(currentFragment).show(willFragment).commit();
            mCurrentFragment = willFragment;
        }
    }

    /**
     * Each tab id maps to one fragment; the current one is always hidden first.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_doc) {
            switchFragment(mCurrentFragment, mDocFragment);
        } else if (checkedId == R.id.rb_chat) {
            switchFragment(mCurrentFragment, mChatFragment);
        } else if (checkedId == R.id.rb_qa) {
            switchFragment(mCurrentFragment, mQaFragment);
        }
    }

    /**
     * The fullscreen buttons only request landscape and record the target, and the layout change
     * happens in onConfigurationChanged. The swap buttons relayout at once. Back first returns to
     * portrait if landscape was requested and otherwise finishes. Container and top bar clicks
     * match no branch.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_fullscreen_top) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            switchCurrentFragment = mVideoFragment;
        } else if (v.getId() == R.id.ib_fullscreen_bottom) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            switchCurrentFragment = mDocFragment;
        } else if (v.getId() == R.id.imgBtn_videoToDoc) {
            displayDocFullscreen();
        } else if (v.getId() == R.id.imgBtn_docTOvideo) {
            displayVideoFullscreen();
        }
        else if (v.getId() == R.id.ib_back)
        {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else
            {
                finish();
            }
        }
    }

    /**
     * 退出直播时解绑服务、清空消息队列并释放播放器
     */
    @Override
    protected void onDestroy() {
        // The chat and Q&A queues are cleared because they are process-wide instances, so messages
        // do not carry into the next session. The player leaves the session before it is released.
        super.onDestroy();
        unbindService(mMyServiceConnect);
        QaMsgQueue.getIns().clear();
        MsgQueue.getIns().clear();
        mPlayer.leave();
        mPlayer.release(getApplicationContext());
    }

    /**
     * Called by the chat view to switch between private and public chat.
     */
    @Override
    public void show(boolean state, UserInfo user) {
        showPrivateChat(state, user);
    }

    /**
     * 私聊对话框的显示
     */
    private void showPrivateChat(boolean isPrivate, UserInfo user) {
        // The private chat fragment is added to the bottom container untagged, and its presenter
        // is built only once, on that first add, so later calls reuse the same presenter.
        if (!mPrivateFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.layout_bottom_container,
                    mPrivateFragment).commit();
            mPrivateChatPresenter = new PrivateChatPresenter(mPrivateFragment, mPlayer);
        }
        // Private mode hides the tabs, swaps the public chat for the private one and sets who
        // receives the messages; public mode reverses the swap and shows the tabs again.
        if (isPrivate) {
            mRdoGroupTabs.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().show(mPrivateFragment).hide(mChatFragment).commit();
            mPrivateChatPresenter.setReceiveUserInfo(user);
        } else {
            mRdoGroupTabs.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().show(mChatFragment).hide(mPrivateFragment).commit();
        }
    }


    /**
     * 横屏时,显示视频直播
     */
    private void displayVideoFullscreen() {
        // Leaves only the top container visible and shows the switch-to-document button; the video
        // still follows isPlay && isVideoVisible, so it stays hidden before the live stream
        // starts.
        mDocFragment.setDocVisible(false);
        mRdoGroupTabs.setVisibility(View.GONE);
        mLayoutTopContainer.setVisibility(View.VISIBLE);
        mLayoutBottomContainer.setVisibility(View.GONE);
        mImgBtnVideoFullscreen.setVisibility(View.GONE);
        mImgBtnVideo2Doc.setVisibility(View.VISIBLE);
        mVideoFragment.setVideoVisible(isPlay && isVideoVisible);
    }

    /**
     * 横屏时,显示文档
     */
    private void displayDocFullscreen() {
        // Checking the document tab first triggers onCheckedChanged, so the document fragment is
        // in the lower container before that container fills the screen.
        mRdoGroupTabs.check(R.id.rb_doc);
        mVideoFragment.setVideoVisible(false);
        mRdoGroupTabs.setVisibility(View.GONE);
        mLayoutTopContainer.setVisibility(View.GONE);
        mLayoutBottomContainer.setVisibility(View.VISIBLE);
        mImgBtnDocFullscreen.setVisibility(View.GONE);
        mImgBtnDoc2Video.setVisibility(View.VISIBLE);
        mDocFragment.setDocVisible(isPlay && isDocVisible);
    }

    /**
     * 竖屏时,直播视频横屏后，恢复竖屏
     */
    private void displayNormalFullscreen() {
        // Restores both containers and the tabs, then reapplies both fragments' visibility from
        // the flags, because the fullscreen layouts forced one of them off.
        mRdoGroupTabs.setVisibility(View.VISIBLE);
        mLayoutTopContainer.setVisibility(View.VISIBLE);
        mLayoutBottomContainer.setVisibility(View.VISIBLE);
        mImgBtnVideo2Doc.setVisibility(View.GONE);
        mImgBtnDoc2Video.setVisibility(View.GONE);
        mLayoutTopBar.setVisibility(View.GONE);//竖屏时不显示顶部栏的切换和返回按钮
        mVideoFragment.setVideoVisible(isPlay && isVideoVisible);
        mDocFragment.setDocVisible(isPlay && isDocVisible);
    }

    /**
     * 显示提示信息
     */
    private void showNoStartDialog() {
        // The button only closes the dialog; the activity stays open.
        new CustomDialog.Builder(VideoLiveActivity.this)
                .SetMessage("视频直播还没有开始")
                .setPositiveClickListener("确定", null)
                .create().showDialog();
    }

    /**
     * Each call cancels any pending auto-hide first. For example, a tap shows the top bar and
     * schedules a hide 3000 ms later; a second tap within that time cancels it and hides the bar,
     * and no new hide is queued.
     */
    private void ctrlFullscreenBtn() {
        mHandler.removeMessages(HANDlER.Hide_SHOW_FULLSCREEN_BTN);
        // The fullscreen buttons are toggled only while portrait is requested; the top bar toggles
        // in either orientation.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            mImgBtnDocFullscreen.setVisibility(mImgBtnDocFullscreen.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            mImgBtnVideoFullscreen.setVisibility(mImgBtnVideoFullscreen.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
        mLayoutTopBar.setVisibility(mLayoutTopBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        if (mLayoutTopBar.getVisibility() == View.VISIBLE) {
            mHandler.sendEmptyMessageDelayed(HANDlER.Hide_SHOW_FULLSCREEN_BTN, 3000);
        }
    }

    /**
     * Message codes for VideoLiveHandler; the fullscreen-hide code differs from all of 1 to 18, so
     * removeMessages in ctrlFullscreenBtn cancels only that message.
     */
    interface HANDlER {
        int USERINCREASE = 1;
        int USERDECREASE = 2;
        int USERUPDATE = 3;
        int SUCCESSJOIN = 4;
        int SUCCESSLEAVE = 5;
        int CACHING = 6;
        int CACHING_END = 7;
        int RECONNECTING = 8;
        int CONNECTING_JOIN = 9;
        int NO_START = 10;
        int ERROR_TOKEN = 11;
        int VIDEO_BEGIN = 12;
        int VIDEO_END = 13;
        int VIDEO_LIVE_STARTING = 14;
        int VIDEO_LIVE_STOPING = 15;
        int DOC_BEGIN = 16;
        int DOC_END = 17;
        int VIDEO_LIVE_CLOSE = 18;
        int Hide_SHOW_FULLSCREEN_BTN = 0x7D;
    }

    /**
     * Positions 1 and 2 both toggle the overlay controls; any other position is ignored.
     */
    @Override
    public void onFullscreen(int position) {
        switch (position) {
            case 1:
                ctrlFullscreenBtn();
                break;
            case 2:
                ctrlFullscreenBtn();
                break;
        }
    }
}
