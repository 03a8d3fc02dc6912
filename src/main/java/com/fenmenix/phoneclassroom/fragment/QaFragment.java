/*
 * Hosts the question-and-answer panel. Once the activity exists, the Q&A view gets the shared
 * Player as its module handle and is registered as the Player's Q&A listener.
 */
package com.fenmenix.phoneclassroom.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gensee.player.Player;
import com.gensee.view.GSImplQaView;
import com.fenmenix.phoneclassroom.R;

public class QaFragment extends Fragment {
    private GSImplQaView mGSQaView;

    private Player mPlayer;
    private View mView;

    /**
     * Leaves mPlayer unset, while onActivityCreated uses it. A bound panel therefore needs the
     * Player constructor.
     */
    public QaFragment() {

    }

    public QaFragment(Player mPlayer) {
        this.mPlayer = mPlayer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_qa, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mGSQaView = (GSImplQaView) mView.findViewById(R.id.impqaview);

        mGSQaView.setModuleHandle(mPlayer);
        mPlayer.setOnQaListener(mGSQaView);
    }
}
