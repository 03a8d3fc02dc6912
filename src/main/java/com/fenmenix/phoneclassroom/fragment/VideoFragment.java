/*
 * Shows the session's video, or an icon with a no-video notice in its place, plus an optional tip
 * bar. A tap asks the activity to go fullscreen. The views are found and the video view is handed
 * to the Player in onActivityCreated, so onJoin, setVideoVisible and showTip need that step to
 * have run. A tap anywhere on the root view reports VIDEO_TYPE to an activity implementing
 * OnFullscreenListener.
 */
package com.fenmenix.phoneclassroom.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.player.Player;
import com.gensee.view.GSVideoView;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.common.Log;

public class VideoFragment extends Fragment implements View.OnClickListener {
    private Player mPlayer;
    private View mView;
    private GSVideoView mGSVideoView;
    private ImageView mImageViewVideoIcon;
    private TextView mTextViewNoVideo;
    private LinearLayout mLayoutTip;
    private TextView mTextViewTip;

    private OnFullscreenListener listener;

    public VideoFragment(Player mPlayer) {
        this.mPlayer = mPlayer;
    }

    /**
     * A failed cast is logged and leaves listener null, so taps are then ignored.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnFullscreenListener) activity;
        } catch (Exception e) {
            Log.e("VideoFragment", "视频显示所在的activity没有实现OnFullscreenListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_video, container, false);
        mView.setOnClickListener(this);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mImageViewVideoIcon = (ImageView) mView.findViewById(R.id.iv_icon_video_def);
        mTextViewNoVideo = (TextView) mView.findViewById(R.id.tv_no_video);
        mLayoutTip = (LinearLayout) mView.findViewById(R.id.layout_tip);
        mTextViewTip = (TextView) mView.findViewById(R.id.tv_tip);

        mGSVideoView = (GSVideoView) mView.findViewById(R.id.imvideoview);
        mPlayer.setGSVideoView(mGSVideoView);
    }

    /**
     * When not joined, renderDefault is called before the video view is hidden. The video view is
     * always shown opposite to the icon and the no-video text. setVideoVisible follows the same
     * steps for its flag.
     */
    public void onJoin(boolean isJoin) {
        if (!isJoin) {
            mGSVideoView.renderDefault();
        }
        mGSVideoView.setVisibility(isJoin ? View.VISIBLE : View.GONE);
        mImageViewVideoIcon.setVisibility(isJoin ? View.GONE : View.VISIBLE);
        mTextViewNoVideo.setVisibility(isJoin ? View.GONE : View.VISIBLE);
    }

    public void setVideoVisible(boolean isVisible) {
        if (!isVisible) {
            mGSVideoView.renderDefault();
        }
        mGSVideoView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mImageViewVideoIcon.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        mTextViewNoVideo.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * The text is set even when hiding, so the last value stays in the tip view.
     */
    public void showTip(boolean isShow, String text) {
        mLayoutTip.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mTextViewTip.setText(text);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onFullscreen(OnFullscreenListener.VIDEO_TYPE);
        }
    }
}
