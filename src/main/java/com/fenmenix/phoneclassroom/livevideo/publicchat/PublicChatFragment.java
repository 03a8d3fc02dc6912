/*
 * Shows the public chat list and input bar of the live class and forwards user actions to its
 * presenter, which calls back through the view methods here. setPresenter must run before
 * onActivityCreated, because that step casts the presenter to PublicChatPresenter to build its
 * inner broadcast receiver. That receiver is registered through ChatService and unregistered in
 * onDestroyView. Chat, mute and live-status broadcasts reach the presenter, which pushes message
 * lists back into refreshPublicMsgListView; list and editor updates are posted to the UI thread.
 * Tapping a row asks the hosting activity to open a chat with that message's other party.
 */
package com.fenmenix.phoneclassroom.livevideo.publicchat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gensee.chat.MsgQueue;
import com.gensee.chat.msg.AbsChatMessage;
import com.gensee.chat.msg.PrivateMessage;
import com.gensee.chat.msg.PublicMessage;
import com.gensee.entity.UserInfo;
import com.gensee.holder.chat.ExpressionResource;
import com.gensee.view.ChatEditText;
import com.gensee.view.OnSwitchPrivatePublicChatListener;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.livevideo.ChatService;
import com.fenmenix.phoneclassroom.livevideo.EmoticonViewPager;
import com.fenmenix.phoneclassroom.utils.L;
import com.fenmenix.phoneclassroom.utils.T;

import java.util.List;

public class PublicChatFragment extends Fragment implements PublicChatContract.View, View.OnClickListener, AdapterView.OnItemClickListener, View.OnFocusChangeListener, EmoticonViewPager.OnSelectedEmoticonListener, CompoundButton.OnCheckedChangeListener {

    private ListView mLvChatContent;
    private ChatEditText mEditorMsg;
    private ImageView mImgEmoticon;
    private TextView mTvSendButton;
    private EmoticonViewPager mEmoticonViewPager;
    private PublicChatContract.Presenter mPresenter;
    private View mView;
    private PublicChatAdapter mAdapter;
    private LinearLayout mLayoutEditor;
    private CheckBox mCBChatSelf;

    /**
     * The hosting activity if it implements the interface; otherwise this stays null and row
     * clicks do nothing.
     */
    private OnSwitchPrivatePublicChatListener listener;
    /**
     * Kept so onDestroyView can unregister it and then clear the field, which keeps a second pass
     * from unregistering again.
     */
    private BroadcastReceiver mChatReceiver;

    @Override
    public void setPresenter(PublicChatContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is caught and only logged, so an activity without the interface still
            // attaches.
            listener = (OnSwitchPrivatePublicChatListener) activity;
        } catch (Exception e) {
            L.e("activity需要实现OnSwitchPrivatePublicChatListener接口");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //初始化表情
        ExpressionResource.initExpressionResource(getContext());
        mView = inflater.inflate(R.layout.fragment_public_chat, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //监听公聊，私聊，禁止提问/聊天，直播状态
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenmenix.phoneclassroom.livevideo.chat.public");
        intentFilter.addAction("com.fenmenix.phoneclassroom.livevideo.chat.private");
        intentFilter.addAction("com.fenmenix.phoneclassroom.livevideo.chat.mute");
        intentFilter.addAction("com.fenmenix.phoneclassroom.livevideo.chat.publish");
        // Casts to the concrete presenter; a null presenter or any other Contract.Presenter
        // implementation fails here.
        PublicChatPresenter presenter = ((PublicChatPresenter) mPresenter);
        // An inner-class receiver bound to this presenter, so each broadcast runs that presenter's
        // chatWithPublic, chatWithPrivate, setMuteChat or chatWithSystem path; the four actions
        // above are the ones it handles.
        mChatReceiver = presenter.new PublicChatBroadcastReceive();
        ChatService.registerChatReceiver(getContext(), mChatReceiver, intentFilter);

        initViews();
        L.e("onactivity");
    }

    @Override
    public void onDestroyView() {
        if (mChatReceiver != null) {
            getContext().unregisterReceiver(mChatReceiver);
            mChatReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Looks up the widgets in the inflated layout and routes their events to this fragment's
     * listener methods.
     */
    private void initViews() {
        mLvChatContent = (ListView) mView.findViewById(R.id.lv_public_chat);
        mCBChatSelf = (CheckBox) mView.findViewById(R.id.cb_chat_self);
        mLayoutEditor = (LinearLayout) mView.findViewById(R.id.layout_editor);
        mEditorMsg = (ChatEditText) mView.findViewById(R.id.edt_editor_public_msg);
        mImgEmoticon = (ImageView) mView.findViewById(R.id.img_live_video_public_chat_emoticon);
        mTvSendButton = (TextView) mView.findViewById(R.id.tv_live_video_public_chat_send);
        mEmoticonViewPager = (EmoticonViewPager) mView.findViewById(R.id.vp_emoticon);

        mTvSendButton.setOnClickListener(this);
        mImgEmoticon.setOnClickListener(this);
        mEditorMsg.setOnFocusChangeListener(this);
        mEmoticonViewPager.setOnSelectedEmoticonListener(this);
        mLvChatContent.setOnItemClickListener(this);
        mCBChatSelf.setOnCheckedChangeListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before the view exists, so it waits for both a presenter and a list
        // view; it shows MsgQueue's latest list without applying the self-only filter.
        if (isVisibleToUser && mPresenter != null && mLvChatContent != null) {
            refreshPublicMsgListView(MsgQueue.getIns().getLatestMsgsList());
        }
    }

    @Override
    public void hideKeyBoard() {
        // getContext is null once the fragment is detached, and then nothing is hidden.
        if (getContext() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditorMsg.getWindowToken(), 0);
        }
    }

    @Override
    public void clearEditor() {
        // Posted to the UI thread; clearing focus also switches the editor bar background back
        // through onFocusChange.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEditorMsg.setText("");
                mEditorMsg.clearFocus();
            }
        });
    }

    @Override
    public void hintNotSendEmpty() {
        T.showShort(getContext(), "发送的消息不能为空");
    }

    @Override
    public void refreshPublicMsgListView(final List<AbsChatMessage> chatMsg) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The activity is checked again inside the runnable because the fragment can
                    // detach between posting and running.
                    if (getActivity() == null) return;
                    // The adapter is created lazily on the first refresh, with the presenter's
                    // current self info, which it uses to mark own messages; later calls only hand
                    // the new list to afterClearToAdd.
                    if (mAdapter == null) {
                        mAdapter = new PublicChatAdapter(getActivity().getApplicationContext(), mPresenter.getUserInfo());
                        mLvChatContent.setAdapter(mAdapter);
                    }
                    mAdapter.afterClearToAdd(chatMsg);
                }
            });
        }
    }

    @Override
    public boolean isVisibleEmoticon() {
        // The presenter's toggle reads this, so the pager's visibility is the only record of the
        // emoticon state.
        return mEmoticonViewPager.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setVisibleEmoticon(final boolean isVisible) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEmoticonViewPager.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                    // The icon's selected state mirrors the pager's visibility.
                    mImgEmoticon.setSelected(isVisible);
                }
            });
        }
    }

    @Override
    public boolean getFilterSelfState() {
        // Read by the presenter on every refresh to choose between the viewer's own messages and
        // all messages.
        return mCBChatSelf.isChecked();
    }

    @Override
    public void setMuteChat(boolean chatMute) {
        // Resets the editor bar to its unfocused background; true disables the bar, editor,
        // emoticon icon and send button, and false enables them.
        mLayoutEditor.setBackgroundResource(R.drawable.sl_qa_editor_bg);
        mLayoutEditor.setEnabled(!chatMute);
        mEditorMsg.setEnabled(!chatMute);
        mImgEmoticon.setEnabled(!chatMute);
        mTvSendButton.setEnabled(!chatMute);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_live_video_public_chat_send: //发送消息
                // Sends both the plain and the rich text of the editor; the presenter shows a hint
                // only when both are empty.
                mPresenter.sendPublicChatMsg(mEditorMsg.getChatText(), mEditorMsg.getRichText());
                break;
            case R.id.img_live_video_public_chat_emoticon:
                mPresenter.setEmoticonVisible();
                break;
        }
    }

    @Override
    public void selectedEmoticon(String faceText) {
        mEditorMsg.insertAvatar(faceText, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // Finds the tapped message's other party in the presenter's user list and passes the
            // first match to the activity. The list only holds users added by incoming public or
            // private messages, so when there is no match nothing happens.
            AbsChatMessage msg = (AbsChatMessage) parent.getAdapter().getItem(position);
            if (msg instanceof PublicMessage) { //公聊消息
                for (UserInfo info : mPresenter.getUserInfoList()) {
                    if (msg.getSendUserId() == info.getUserId()) {
                        listener.show(true, info);
                        break;
                    }
                }
            } else if (msg instanceof PrivateMessage) { //私聊信息
                PrivateMessage pMsg = (PrivateMessage) msg;
                // For a private message sent by the viewer the other party is the receiver;
                // otherwise it is the sender.
                if (pMsg.getSendUserId() == mPresenter.getUserInfo().getUserId()) { //自己发送的信息
                    for (UserInfo info : mPresenter.getUserInfoList()) {
                        if (info.getUserId() == pMsg.getReceiveUserId()) {
                            listener.show(true, info);
                            break;
                        }
                    }
                } else { //别人发送的信息
                    for (UserInfo info : mPresenter.getUserInfoList()) {
                        if (info.getUserId() == pMsg.getSendUserId()) {
                            listener.show(true, info);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_chat_self: //只显示自己
                // The presenter re-reads the checkbox through getFilterSelfState and redraws the
                // list.
                mPresenter.displayOwnerOrAll();
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Highlights the editor bar while the editor has focus and restores the normal background
        // when it loses it.
        if (hasFocus) {
            mLayoutEditor.setBackgroundResource(R.drawable.chat_edt_select);
        } else {
            mLayoutEditor.setBackgroundResource(R.drawable.sl_qa_editor_bg);
        }
    }
}
