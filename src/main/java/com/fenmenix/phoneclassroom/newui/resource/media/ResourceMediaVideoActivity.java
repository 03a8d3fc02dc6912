/*
 * Plays a local video file full screen through LibVLC, with a title bar and a control bar that
 * hide after a period without taps. onCreate reads the intent extras, binds the views and builds
 * the player with the media path. Playback and surface attachment wait for startVideo, which
 * onResume, the play/pause button and a double tap all call. Player events drive the seek bar and
 * the play/pause icon, and the seek bar writes the chosen position back to the player. One Handler
 * runs the hide countdown; onPause clears it and records whether the video was playing so onResume
 * can restart it, and onDestroy releases the player and then the library.
 */
package com.fenmenix.phoneclassroom.newui.resource.media;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.model.resource.ResourceCenter;

import java.util.Locale;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * @describe 查看资料视频的界面
 */
public class ResourceMediaVideoActivity extends BaseActivity implements IVLCVout.Callback,View.OnClickListener{
    /**
     * Milliseconds before the bars hide; it is also the ceiling of the WHAT_SHOW countdown, so
     * five one-second ticks reach it.
     */
    private static final int DEFAULT_TIME_INTERVAL = 5000;//默认多少秒后隐藏
    private static final int WHAT_SHOW = 0;
    private static final int WHAT_HIDE = 1;

    //VLC相关
    private LibVLC mLibVLC;
    private MediaPlayer mMediaPlayer;
    private String mResourceLocalPath;
    private ResourceCenter mResourceCenter;

    //控件
    private SurfaceView mSurfaceView;
    private LinearLayout mLayoutTop;
    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private LinearLayout mLayoutBottom;
    private ImageButton mImgBtnPlayPause;
    private SeekBar mSeekBar;
    private TextView mTvTotalTime;

    /**
     * Starts true so the first onResume after onCreate plays automatically; afterwards onPause
     * sets it true only when it paused a playing video.
     */
    private boolean closeScreenOfMediaStatusIsPlay = true;//关闭屏幕时记录媒体状态是否为播放，用于在打开屏幕后判断是否要播放。true表示当前为播放状态，false表示非播放状态
    /**
     * Milliseconds counted so far by the WHAT_SHOW countdown; WHAT_HIDE sets it back to 0.
     */
    private int mTime;//用于隐藏顶部和底部UI

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_resource_media);
        // readParams must run first: initViews reads the title from mResourceCenter, and initVideo
        // needs the local path.
        readParams();
        initViews();
        initVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared after use, so a later resume restarts playback only if onPause found
        // the video playing.
        if(mMediaPlayer!=null && closeScreenOfMediaStatusIsPlay){
            //自动播放
            startVideo();

            //5秒后隐藏顶部和底部
            mHandler.sendEmptyMessageDelayed(WHAT_HIDE,DEFAULT_TIME_INTERVAL);
            closeScreenOfMediaStatusIsPlay=false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing every message stops both the countdown and any pending hide, so no view changes
        // arrive while the activity is paused.
        if(mHandler!=null){
            //移除所有
            mHandler.removeCallbacksAndMessages(null);
        }
        // A video the user had already paused leaves the flag false, so onResume keeps it paused.
        if(mMediaPlayer!=null && mMediaPlayer.isPlaying()){
            pauseVideo();
            closeScreenOfMediaStatusIsPlay=true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // releaseVideo sets both fields to null after releasing them, and the other methods check
        // mMediaPlayer for null before using it.
        releaseVideo();
    }

    /**
     * 获得传递过来的参数
     */
    private void readParams(){
        // The starting intent must supply both extras; mResourceCenter is used without a null
        // check in initViews.
        mResourceCenter = (ResourceCenter) getIntent().getSerializableExtra("resourceCenter");
        mResourceLocalPath = getIntent().getStringExtra("resourceLocalPath");
    }

    private void initViews(){
        mSurfaceView = findViewById(R.id.surfaceView);
        mLayoutTop = findViewById(R.id.layout_top);
        mImgBtnBack = findViewById(R.id.btn_back);
        mTvTitle = findViewById(R.id.tv_title);
        mLayoutBottom = findViewById(R.id.layout_bottom);
        mImgBtnPlayPause = findViewById(R.id.btn_play_pause);
        mSeekBar = findViewById(R.id.seekBar);
        mTvTotalTime = findViewById(R.id.tv_totalTime);


        mTvTitle.setText(mResourceCenter.getName());

        mImgBtnPlayPause.setOnClickListener(this);
        mImgBtnBack.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(mSeekListener);

        // Returning true consumes every touch, so the detector receives the full down/up sequence
        // it needs to tell a single tap from a double tap.
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    private void initVideo(){
        mLibVLC = new LibVLC();
        mMediaPlayer = new MediaPlayer(mLibVLC);
        mMediaPlayer.setEventListener(mEventListener);
        // The media is only set here; nothing plays until startVideo attaches the surface.
        Media media = new Media(mLibVLC,mResourceLocalPath);
        mMediaPlayer.setMedia(media);
        media.release();
    }

    /**
     * 播放视频
     */
    private void startVideo(){
        // On the first call no views are attached, so the else branch registers this activity as
        // vout callback, attaches the SurfaceView and plays; later calls only call play.
        if (mMediaPlayer != null && mMediaPlayer.getVLCVout().areViewsAttached()) {
            mMediaPlayer.play();
        } else {
            // 添加视频输出回调
            mMediaPlayer.getVLCVout().addCallback(this);
            // 设置播放视图：将视图添加到播放器
            mMediaPlayer.getVLCVout().setVideoView(mSurfaceView);
            mMediaPlayer.getVLCVout().attachViews();
            // 设置事件监听，通过监听类中的方法可获取到当前播放状态
            mMediaPlayer.setEventListener(mEventListener);
            mMediaPlayer.play();
        }
    }

    /**
     * 暂停播放
     */
    private void pauseVideo(){
        if(mMediaPlayer!=null){
            if(mMediaPlayer.isPlaying()){
                mMediaPlayer.pause();
            }
        }
    }

    /**
     * 停止播放
     */
    private void stopVideo(){
        if(mMediaPlayer!=null){
            mMediaPlayer.stop();
        }
    }

    /**
     * 释放资源
     */
    private void releaseVideo(){
        // Tear-down order: stop, unregister the callback, detach the surface, release the player,
        // and only then release the LibVLC it was created from.
        if(mMediaPlayer!=null){
            mMediaPlayer.stop();
            mMediaPlayer.getVLCVout().removeCallback(this);
            mMediaPlayer.getVLCVout().detachViews();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if(mLibVLC!=null){
            mLibVLC.release();
            mLibVLC = null;
        }
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_back){
            finish();
        }else if(v.getId() == R.id.btn_play_pause){
            if(mMediaPlayer!=null && mMediaPlayer.isPlaying()){
                //播放->暂停
                pauseVideo();
            }else{
                //暂停->播放
                startVideo();
            }
        }
    }

    /**
     * On every player event the seek bar's max and progress are refreshed from length and time in
     * ms, then the icon is chosen from the state codes the inline comments label.
     */
    private class MyEventListener implements MediaPlayer.EventListener {
        @Override
        public void onEvent(MediaPlayer.Event event) {
            // Length and time are longs in ms cast to int, which holds values up to about 596
            // hours.
            mSeekBar.setMax((int) mMediaPlayer.getLength());
            mSeekBar.setProgress((int) mMediaPlayer.getTime());
            switch (mMediaPlayer.getPlayerState()) {
                case 3:
                    //播放中
                    mImgBtnPlayPause.setImageResource(R.drawable.ic_media_pause);
                    break;
                case 4:
                    //暂停
                    mImgBtnPlayPause.setImageResource(R.drawable.ic_media_play);
                    break;
                case 5:
                    //停止
                    mImgBtnPlayPause.setImageResource(R.drawable.ic_media_play);
                    break;
                case 6:
                    //结束
                    mImgBtnPlayPause.setImageResource(R.drawable.ic_media_play);
                    // At the end the thumb is pushed to the full length before stopVideo resets
                    // the player.
                    mSeekBar.setProgress((int) mMediaPlayer.getLength());
                    if (mMediaPlayer != null) {
                        stopVideo();
                    }
                    break;
            }
        }
    }

    private MediaPlayer.EventListener mEventListener = new MyEventListener();

    //拖动控制播放进度
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener(){

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            //显示总时长
            mTvTotalTime.setText(stringForTime(seekBar.getMax()));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Pausing here stops the position from advancing while the thumb is being dragged.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks to the thumb position in ms; nothing resumes playback here, so it stays paused
            // until the button or a double tap calls startVideo.
            if(mMediaPlayer != null && mMediaPlayer.isSeekable()) {
                mMediaPlayer.setTime(seekBar.getProgress());
            }
        }
    };

    /**
     * Built at field initialisation from the application context.
     */
    private GestureDetector mGestureDetector = new GestureDetector(VkApplication.getContext(), new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            //点击屏幕显示顶部和状态栏相关信息，如果之前为隐藏就显示,如果已经显示就隐藏掉
            mHandler.removeCallbacksAndMessages(null);
            // The bottom bar's visibility decides the toggle; hiding goes through WHAT_HIDE so
            // mTime is reset as well.
            if(mLayoutBottom.getVisibility() == View.VISIBLE){
                mHandler.sendEmptyMessage(WHAT_HIDE);
            }else{
                mLayoutTop.setVisibility(View.VISIBLE);
                mLayoutBottom.setVisibility(View.VISIBLE);
                // Starts the countdown that WHAT_HIDE ends about five seconds later.
                mHandler.sendEmptyMessage(WHAT_SHOW);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            //双击屏幕控制播放和暂停
            if (mMediaPlayer != null) {
                if(mMediaPlayer.isPlaying()){
                    //播放-》暂停
                    pauseVideo();
                }else{
                    //暂停-》播放
                    startVideo();
                }
            }
            return true;
        }
    });


    /**
     * Created on the main thread during construction, so its messages run on the UI thread that
     * owns the views.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == WHAT_SHOW){
                // From mTime 0 the ticks raise it to 1000, 2000, 3000, 4000 and 5000 one second
                // apart; the next message finds 5000 and sends WHAT_HIDE.
                if(mTime < DEFAULT_TIME_INTERVAL){
                    mTime += 1000;
                    mHandler.sendEmptyMessageDelayed(WHAT_SHOW,1000);
                }else{
                    mHandler.sendEmptyMessage(WHAT_HIDE);
                }
            }else if(msg.what == WHAT_HIDE){
                mTime=0;
                mLayoutTop.setVisibility(View.GONE);
                mLayoutBottom.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 将播放的时间戳转换为具体的时间输出到TextView上
     *
     * @param timeMs 播放时间戳
     * @return 具体的时间
     */
    private String stringForTime(long timeMs) {
        // Worked case: 3725000 ms is 3725 s, giving seconds 5, totalSeconds 62, minutes 2 and
        // hours 1, so "1:02:05"; 65000 ms gives "01:05".
        int seconds = (int)(timeMs / 1000) % 60;
        int totalSeconds = (int)(timeMs / 1000) / 60;
        int minutes = totalSeconds % 60;
        int hours = totalSeconds / 60;

        return hours > 0 ? String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds) : String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }


    /**
     * Layout, surface and acceleration-error events from the vout are received but trigger no
     * action.
     */
    @Override
    public void onNewLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {

    }

    @Override
    public void onSurfacesCreated(IVLCVout vout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {

    }

    @Override
    public void onHardwareAccelerationError(IVLCVout vout) {

    }
}
