/*
 * Shows the session's shared document, or a placeholder icon in its place, and asks the hosting
 * activity to go fullscreen when tapped. The document view is found and handed to the Player
 * inside onCreateView, so mPlayer must come from the Player constructor before the view is
 * created. onJoin and setDocVisible switch the same two views and need the layout to exist. Taps
 * on the document and on the root view both report DOC_TYPE to an activity implementing
 * OnFullscreenListener.
 */
package com.fenmenix.phoneclassroom.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gensee.pdu.GSDocView;
import com.gensee.player.Player;
import com.gensee.view.GSDocViewGx;
import com.fenmenix.phoneclassroom.R;

public class DocFragment extends Fragment implements GSDocView.OnDocViewEventListener, View.OnClickListener {
    private Player mPlayer;
    private View mView;
    private GSDocViewGx mGSDocViewDx;
    private ImageView mImgViewIc;

    private OnFullscreenListener listener;

    public DocFragment(Player mPlayer) {
        this.mPlayer = mPlayer;
    }

    public DocFragment() {

    }

    /**
     * If the activity does not implement OnFullscreenListener, the cast throws and the error is
     * logged. listener then stays null, so taps are ignored.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnFullscreenListener) activity;
        } catch (Exception e) {
            Log.e("DocFragment", "ppt显示的Activity没有实现onFullscreenListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_doc, container, false);
        mView.setOnClickListener(this);
        initView();
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {
        mGSDocViewDx = (GSDocViewGx) mView.findViewById(R.id.imGlDocView);
        mImgViewIc = (ImageView) mView.findViewById(R.id.imgView_doc_ic_def);

        // Opaque white fills the area behind the document.
        mGSDocViewDx.setBackgroundColor(Color.argb(255, 255, 255, 255));
        mGSDocViewDx.showFillView();
        mGSDocViewDx.setOnDocViewClickedListener(this);
        mPlayer.setGSDocViewGx(mGSDocViewDx);
    }

    /**
     * Joined shows the document view and hides the placeholder icon; not joined does the opposite.
     * setDocVisible applies the same rule to its flag.
     */
    public void onJoin(boolean isJoin){
        mGSDocViewDx.setVisibility(isJoin == true ? View.VISIBLE : View.GONE);
        mImgViewIc.setVisibility(isJoin == true ? View.GONE : View.VISIBLE);
    }

    public void setDocVisible(boolean isVisible){
        mGSDocViewDx.setVisibility(isVisible == true ? View.VISIBLE : View.GONE);
        mImgViewIc.setVisibility(isVisible == true ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onDoubleClicked(GSDocView docView) {
        return false;
    }

    /**
     * Returns true after requesting fullscreen, while the double-click and direction callbacks
     * return false.
     */
    @Override
    public boolean onSingleClicked(GSDocView docView) {
        if (listener != null) {
            listener.onFullscreen(OnFullscreenListener.DOC_TYPE);
        }
        return true;
    }

    @Override
    public boolean onEndHDirection(GSDocView docView, int index, int step) {
        return false;
    }


    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onFullscreen(OnFullscreenListener.DOC_TYPE);
        }
    }
}
