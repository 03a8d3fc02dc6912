/*
 * Hosts the public chat panel of a live session. Once the layout exists, the chat view is bound to
 * the shared Player as both its chat listener and its module handle. The hosting activity is taken
 * as an OnSwitchPrivatePublicChatListener in onAttach. When the chat view asks to open a private
 * chat, the selected user is passed on to that activity.
 */
package com.fenmenix.phoneclassroom.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gensee.entity.UserInfo;
import com.gensee.player.Player;
import com.gensee.view.OnClickOpenPrivateListener;
import com.gensee.view.OnSwitchPrivatePublicChatListener;
import com.gensee.view.PublicChatImplView;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.common.Log;

public class ChatFragment extends Fragment implements OnClickOpenPrivateListener {
    private String TAG = ChatFragment.class.getSimpleName();

    private PublicChatImplView mGSImplChatView;

    private Player mPlayer;
    private View mView;

    /**
     * The Player is kept for onActivityCreated, which binds the chat view to it.
     */
    public ChatFragment(Player mPlayer) {
        this.mPlayer = mPlayer;
    }

    private OnSwitchPrivatePublicChatListener listener;

    /**
     * If the activity does not implement the interface, the cast throws and the error is logged.
     * listener then stays null, so onClickOpenPrivate does nothing.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnSwitchPrivatePublicChatListener) activity;
        } catch (Exception e) {
            Log.e(TAG, "activity需要实现OnSwitchPrivatePublicChatListener接口");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return mView = inflater.inflate(R.layout.fragment_chat, container, false);
    }

    /**
     * Runs after onCreateView, so mView already holds the inflated layout that the chat view is
     * looked up in.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mGSImplChatView = (PublicChatImplView) mView.findViewById(R.id.impchatview);
        mGSImplChatView.setOnClickOpenPrivateListener(this);
        mPlayer.setOnChatListener(mGSImplChatView);
        mGSImplChatView.setModuleHandle(mPlayer);
    }

    @Override
    public void onClickOpenPrivate(UserInfo info) {
        if (listener != null) {
            listener.show(true, info);
        }
    }

}
