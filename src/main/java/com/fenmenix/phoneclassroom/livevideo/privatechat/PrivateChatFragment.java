/*
 * Shows a private chat with one other user: a title, the message list, a text editor, an emoticon
 * pager and a send button. Sends and panel toggles are passed to the presenter, which calls back
 * into the view methods here. Received messages and mute changes arrive as broadcasts, and a
 * receiver owned by the presenter handles them. List refreshes are posted through a Handler, and
 * other updates use runOnUiThread, so the presenter can call in from any thread. setPresenter must
 * run before onActivityCreated.
 */
package com.fenmenix.phoneclassroom.livevideo.privatechat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gensee.chat.msg.PrivateMessage;
import com.gensee.holder.chat.ExpressionResource;
import com.gensee.view.ChatEditText;
import com.gensee.view.OnSwitchPrivatePublicChatListener;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.livevideo.ChatService;
import com.fenmenix.phoneclassroom.livevideo.EmoticonViewPager;
import com.fenmenix.phoneclassroom.utils.L;

import java.util.List;

/**
 * @description: 私聊Fragment
 */
public class PrivateChatFragment extends Fragment implements PrivateChatContract.View, View.OnClickListener, View.OnFocusChangeListener, EmoticonViewPager.OnSelectedEmoticonListener {

    /**
     * Message code that the handler treats as "replace the list contents".
     */
    private static final int REFRESH_MSG = 0x01;
    private View mView;
    private TextView mTvTitle;
    private ImageButton mImgBtnClose;
    private ListView mLvPrivateContent;
    private LinearLayout mLayoutEditor;
    private ImageView mImgMeoticon;
    private ChatEditText mEditorMsg;
    private TextView mTvSendButton;
    private PrivateChatAdapter mAdapter;
    private EmoticonViewPager mVpEmoticon;
    /**
     * Created when the fragment is constructed, so it uses the looper of the thread that builds
     * the fragment; adapter updates run on that thread.
     */
    private PrivateHandler mHandler = new PrivateHandler();
    private BroadcastReceiver mPrivateChatReceiver;

    private PrivateChatContract.Presenter mPresenter;
    private OnSwitchPrivatePublicChatListener switchPrivatePublicChatListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement the listener, the error is only logged and the field
        // stays null, so the close button then does nothing.
        try {
            switchPrivatePublicChatListener = (OnSwitchPrivatePublicChatListener) activity;
        } catch (Exception e) {
            L.e("你需要在activity中实现OnSwitchPrivatePublicChatListener接口");
        }
    }

    @Override
    public void selectedEmoticon(String img) {
        // Puts the chosen emoticon into the editor, which later returns it through both
        // getChatText and getRichText.
        mEditorMsg.insertAvatar(img, 0);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loads the expression resources before the layout is inflated, so the chat views can
        // display emoticons.
        ExpressionResource.initExpressionResource(getContext());
        mView = inflater.inflate(R.layout.fragment_livevideo_private_chat, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenmenix.phoneclassroom.livevideo.chat.private");
        intentFilter.addAction("com.fenmenix.phoneclassroom.livevideo.chat.mute");
        // The receiver is an inner class of PrivateChatPresenter, so mPresenter must already be
        // set and must be that exact class; any other Presenter fails the cast.
        mPrivateChatReceiver = ((PrivateChatPresenter) mPresenter).new PrivateChatBroadcastReceive();
        // The receiver listens for incoming private messages and for mute changes, and passes both
        // to the presenter.
        ChatService.registerChatReceiver(getContext(), mPrivateChatReceiver, intentFilter);

        initViews();
    }

    @Override
    public void onDestroyView() {
        // Setting the field to null after unregistering stops a second unregister if the view is
        // destroyed again.
        if (mPrivateChatReceiver != null) {
            getContext().unregisterReceiver(mPrivateChatReceiver);
            mPrivateChatReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Needs mView from onCreateView and a presenter whose receiver has already been set, because
     * setPrivateChatTitle reads the receiver's name.
     */
    private void initViews() {
        mTvTitle = (TextView) mView.findViewById(R.id.tv_live_video_private_chat_title);
        mImgBtnClose = (ImageButton) mView.findViewById(R.id.imgBtn_close_private_chat);
        mLvPrivateContent = (ListView) mView.findViewById(R.id.lv_private_chat);
        mLayoutEditor = (LinearLayout) mView.findViewById(R.id.layout_editor);
        mEditorMsg = (ChatEditText) mView.findViewById(R.id.edt_editor_private_msg);
        mImgMeoticon = (ImageView) mView.findViewById(R.id.img_live_video_private_chat_emoticon);
        mTvSendButton = (TextView) mView.findViewById(R.id.tv_live_video_private_chat_send);
        mVpEmoticon = (EmoticonViewPager) mView.findViewById(R.id.vp_emoticon);//表情vp

        mImgBtnClose.setOnClickListener(this);
        mTvSendButton.setOnClickListener(this);
        mEditorMsg.setOnFocusChangeListener(this);
        mVpEmoticon.setOnSelectedEmoticonListener(this);
        mImgMeoticon.setOnClickListener(this);

        // The adapter gets the current user's info here, because it compares every message sender
        // against that user.
        mAdapter = new PrivateChatAdapter(getContext().getApplicationContext(), mPresenter.getSelfUserInfo());
        mLvPrivateContent.setAdapter(mAdapter);

        mPresenter.setPrivateChatTitle();
    }

    @Override
    public void setPresenter(PrivateChatContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBtn_close_private_chat:
                // The activity is told to leave private chat; with no listener, the click is
                // ignored.
                if (switchPrivatePublicChatListener != null) {
                    switchPrivatePublicChatListener.show(false, null);
                }
                break;
            case R.id.tv_live_video_private_chat_send:
                // Both the plain and the rich form of the text are sent; the presenter rejects the
                // message if either one is empty.
                String chatMsg = mEditorMsg.getChatText();
                String rich = mEditorMsg.getRichText();
                mPresenter.sendPrivateMsg(chatMsg, rich);
                break;
            case R.id.img_live_video_private_chat_emoticon:
                mPresenter.setEmoticonIsVisible();
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The editor background shows a highlighted style while the editor has focus and the
        // normal style otherwise.
        if (hasFocus) {
            mLayoutEditor.setBackgroundResource(R.drawable.chat_edt_select);
        } else {
            mLayoutEditor.setBackgroundResource(R.drawable.sl_qa_editor_bg);
        }
    }

    @Override
    public void showPrivateChatTitle(String title) {
        mTvTitle.setText(title);
    }

    @Override
    public void hideKeyBoard() {
        Context context = getContext();
        // The context is null once the fragment is detached, so the keyboard call is skipped.
        if (context == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mEditorMsg.getWindowToken(), 0);
    }

    @Override
    public void clearEditor() {
        // Returns without doing anything when detached; otherwise the change runs on the UI
        // thread, so callers on other threads are fine.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEditorMsg.setText("");
                mEditorMsg.clearFocus();
            }
        });
    }

    @Override
    public boolean isEmoticonShow() {
        // The pager's own visibility is the only record of whether the panel is open; the
        // presenter inverts it to toggle the panel.
        return mVpEmoticon.getVisibility() == View.VISIBLE;
    }

    @Override
    public void updatePrivateMsgListView(List<PrivateMessage> list) {
        // The list passed in is the presenter's own list, passed by reference; the handler hands
        // it to the adapter on the handler's thread.
        Message msg = mHandler.obtainMessage();
        msg.what = REFRESH_MSG;
        msg.obj = list;
        mHandler.sendMessage(msg);
    }

    @Override
    public void showEmoticonEditor(final boolean isVisible) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVpEmoticon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                // The emoticon icon's selected state follows the panel, so the icon shows whether
                // the panel is open.
                mImgMeoticon.setSelected(isVisible);
            }
        });
    }

    @Override
    public void setMuteChat(final boolean isMute) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The background is reset to the unfocused style, because a disabled editor may
                // still carry the focused style.
                mLayoutEditor.setBackgroundResource(R.drawable.sl_qa_editor_bg);
                mLayoutEditor.setEnabled(!isMute);
                mEditorMsg.setEnabled(!isMute);
                mTvSendButton.setEnabled(!isMute);
                mImgMeoticon.setEnabled(!isMute);
            }
        });
    }

    private class PrivateHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REFRESH_MSG) {
                List<PrivateMessage> msgList = (List<PrivateMessage>) msg.obj;
                // Hands the whole list to the adapter, so every refresh redraws the full history
                // and not just the new message.
                mAdapter.afterClearToAdd(msgList);
            }
        }
    }

}
