/*
 * Hosts a private chat with one user and is built like the public chat panel. Once the activity is
 * created, the chat view is bound to the shared Player as chat listener and module handle. The
 * recipient must be given through setReceiveUserInfo before onActivityCreated, the only place it
 * is copied into the chat view. A close request from the view is reported to the activity as
 * show(false, null), the counterpart of the show(true, info) call that opens it.
 */
package com.fenmenix.phoneclassroom.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gensee.entity.UserInfo;
import com.gensee.player.Player;
import com.gensee.view.OnClickClosePrivateListener;
import com.gensee.view.OnSwitchPrivatePublicChatListener;
import com.gensee.view.PrivateChatImplChatView;
import com.fenmenix.phoneclassroom.R;

public class PrivateChatFragment extends Fragment implements OnClickClosePrivateListener {
    private String TAG = PrivateChatFragment.class.getSimpleName();
    private PrivateChatImplChatView mGSImplChatView;

    private Player mPlayer;
    private View mView;

    private UserInfo receiveUserInfo;

    public PrivateChatFragment(Player mPlayer) {
        this.mPlayer = mPlayer;
    }

    private OnSwitchPrivatePublicChatListener listener;

    /**
     * A failed cast is only logged. listener stays null and close requests are dropped.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnSwitchPrivatePublicChatListener) activity;
        } catch (Exception e) {
            Log.e(TAG, "你需要在activity中实现OnSwitchPrivatePublicChatListener接口");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_private_chat, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mGSImplChatView = (PrivateChatImplChatView) mView.findViewById(R.id.impchatview);
        mGSImplChatView.setOnClickClosePrivateListener(this);
        mGSImplChatView.setReceiveUserInfo(receiveUserInfo);
        mPlayer.setOnChatListener(mGSImplChatView);
        mGSImplChatView.setModuleHandle(mPlayer);
    }

    @Override
    public void onClickClosePrivate() {
        if (listener != null) {
            listener.show(false, null);
        }
    }

    /**
     * Only stored here; calls made after onActivityCreated do not reach the chat view.
     */
    public void setReceiveUserInfo(UserInfo userInfo) {
        receiveUserInfo = userInfo;
    }

}
