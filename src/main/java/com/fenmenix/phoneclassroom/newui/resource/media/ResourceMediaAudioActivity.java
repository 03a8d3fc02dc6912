/*
 * Plays a local audio file named in the launching intent, with a play/pause button, a seek bar
 * measured in milliseconds, and elapsed and total time labels. The player is prepared
 * synchronously in onCreate and starts at once. mPrepared gates every later playback call, so if
 * the file fails to load the controls do nothing. While playing, a self-repeating handler message
 * moves the seek bar once a second, the seek listener turns bar positions into time text and seeks
 * on release, and mDragging keeps the two from fighting. Leaving the screen pauses playback;
 * destroying it stops the loop and releases the player.
 */
package com.fenmenix.phoneclassroom.newui.resource.media;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.model.resource.ResourceCenter;

import java.io.IOException;
import java.util.Locale;

/**
 * 播放资料音频的界面，打开后自动播放，离开界面时暂停
 */
public class ResourceMediaAudioActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The only message type in the progress loop; removing messages with this code stops the loop.
     */
    private static final int WHAT_PROGRESS = 0;

    private MediaPlayer mMediaPlayer;
    /**
     * Set only after prepare succeeds; while false there is no usable data source.
     */
    private boolean mPrepared;
    /**
     * True while the user holds the seek thumb, so the timed updates do not pull it back.
     */
    private boolean mDragging;

    private ImageButton mImgBtnPlayPause;
    private SeekBar mSeekBar;
    private TextView mTvCurrentTime;
    private TextView mTvTotalTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_audio);
        ResourceCenter resourceCenter = (ResourceCenter) getIntent().getSerializableExtra(NavigationController.ParameterKey_Resource_Center);
        String localPath = getIntent().getStringExtra(NavigationController.ParameterKey_Resource_LOCAL_PATH);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(resourceCenter.getName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mImgBtnPlayPause = (ImageButton) findViewById(R.id.btn_play_pause);
        mSeekBar = (SeekBar) findViewById(R.id.seekBar);
        mTvCurrentTime = (TextView) findViewById(R.id.tv_currentTime);
        mTvTotalTime = (TextView) findViewById(R.id.tv_totalTime);
        mImgBtnPlayPause.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(mSeekListener);

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Stopping the loop and pinning the bar at its maximum keeps the display at the
                // end; a later tap on play calls start, which MediaPlayer restarts from the
                // beginning after completion.
                mHandler.removeMessages(WHAT_PROGRESS);
                mImgBtnPlayPause.setImageResource(R.drawable.ic_media_play);
                mSeekBar.setProgress(mSeekBar.getMax());
            }
        });
        try {
            mMediaPlayer.setDataSource(localPath);
            // prepare blocks until the file is ready; on IOException mPrepared stays false and
            // only a toast is shown.
            mMediaPlayer.prepare();
            mPrepared = true;
            // The bar's range equals the duration in milliseconds, so any progress value is a
            // position the player can seek to directly.
            mSeekBar.setMax(mMediaPlayer.getDuration());
            mTvTotalTime.setText(stringForTime(mMediaPlayer.getDuration()));
            startAudio();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "无法播放该文件", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback does not resume on return; the user has to tap play.
        pauseAudio();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loop is stopped before release so no queued message reaches a released player.
        mHandler.removeCallbacksAndMessages(null);
        mMediaPlayer.release();
        // Clearing the field also makes any message handled after this point skip its body.
        mMediaPlayer = null;
    }

    private void startAudio() {
        if (!mPrepared) {
            return;
        }
        mMediaPlayer.start();
        mImgBtnPlayPause.setImageResource(R.drawable.ic_media_pause);
        // Starts the once-a-second progress loop right away instead of after a delay.
        mHandler.sendEmptyMessage(WHAT_PROGRESS);
    }

    private void pauseAudio() {
        if (mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        // The icon and the loop are reset even when nothing was playing, so pausing an unprepared
        // player is harmless.
        mImgBtnPlayPause.setImageResource(R.drawable.ic_media_play);
        mHandler.removeMessages(WHAT_PROGRESS);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_play_pause) {
            if (mPrepared && mMediaPlayer.isPlaying()) {
                pauseAudio();
            } else {
                startAudio();
            }
        }
    }

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs for both user drags and timed updates, so the time label follows the thumb
            // during a drag before any seek happens.
            mTvCurrentTime.setText(stringForTime(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mDragging = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mDragging = false;
            if (mPrepared) {
                // The seek happens once, on release, not on every drag step.
                mMediaPlayer.seekTo(seekBar.getProgress());
            }
        }
    };

    /**
     * 播放时每秒刷新一次进度
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_PROGRESS && mMediaPlayer != null) {
                if (!mDragging) {
                    mSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
                }
                // Each message schedules the next one, so the loop runs until its messages are
                // removed.
                sendEmptyMessageDelayed(WHAT_PROGRESS, 1000);
            }
        }
    };

    /**
     * Splits milliseconds into hours, minutes and seconds and shows hours only when nonzero. For
     * example, 3725000 ms is 3725 s, giving 5 s and 62 total minutes, which is 2 minutes and 1
     * hour, so "1:02:05"; 65000 ms gives "01:05".
     */
    private String stringForTime(long timeMs) {
        int seconds = (int) (timeMs / 1000) % 60;
        int totalMinutes = (int) (timeMs / 1000) / 60;
        int minutes = totalMinutes % 60;
        int hours = totalMinutes / 60;
        return hours > 0 ? String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }
}
