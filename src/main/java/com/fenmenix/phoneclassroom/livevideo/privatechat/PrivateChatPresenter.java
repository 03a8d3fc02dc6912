/*
 * Handles one private chat session: sends messages through the chat player, keeps a local history
 * and pushes that history to the fragment. A sent message is added to the history only when the
 * send callback reports success. An incoming message is added when the broadcast receiver calls
 * updateReceiveMsg. Each new message goes both into this presenter's list and into the shared
 * MsgQueue, and the whole list is then passed to the fragment. The receiver is created by the
 * fragment and also handles mute changes.
 */
package com.fenmenix.phoneclassroom.livevideo.privatechat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.gensee.chat.MsgQueue;
import com.gensee.chat.msg.PrivateMessage;
import com.gensee.entity.UserInfo;
import com.gensee.player.IPlayerChat;
import com.gensee.player.Player;
import com.gensee.taskret.OnTaskRet;
import com.fenmenix.phoneclassroom.utils.L;
import com.fenmenix.phoneclassroom.utils.T;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PrivateChatPresenter implements PrivateChatContract.Presenter {

    private IPlayerChat mPlayerChat;
    private PrivateChatFragment mFragment;
    private UserInfo mReceiveUserInfo;
    /**
     * Messages in the order they succeeded or arrived; the fragment's adapter displays this list.
     */
    private List<PrivateMessage> mPrivateMessageList;

    public PrivateChatPresenter(PrivateChatFragment fragment, IPlayerChat playerChat) {
        this.mPlayerChat = playerChat;
        this.mFragment = fragment;
        // The presenter registers itself with the fragment at once, so it is in place before the
        // fragment's onActivityCreated runs.
        mFragment.setPresenter(this);
        if (mPrivateMessageList == null) {
            mPrivateMessageList = new ArrayList<>();
        }
    }

    public IPlayerChat getPlayerChat() {
        return mPlayerChat;
    }

    @Override
    public void setPrivateChatTitle() {
        // Reads mReceiveUserInfo, so setReceiveUserInfo must have been called first.
        String title = String.format(Locale.getDefault(), "正在与%s聊天", mReceiveUserInfo.getName());
        mFragment.showPrivateChatTitle(title);
    }

    @Override
    public UserInfo getSelfUserInfo() {
        return getPlayer().getSelfInfo();
    }

    @Override
    public Player getPlayer() {
        // The IPlayerChat passed to the constructor has to be a Player, or this cast fails.
        return (Player) mPlayerChat;
    }

    @Override
    public void sendPrivateMsg(final String content, final String rich) {
        if (!checkMsg(content, rich)) {
            return;
        }
        // The message is added locally only when the callback reports success; a failed send
        // leaves the history unchanged.
        mPlayerChat.chatToPersion(mReceiveUserInfo.getChatId(), content, rich, new OnTaskRet() {
            @Override
            public void onTaskRet(boolean b, int i, String s) {
                if (b) {
                    updateLocalPrivateMsg(content, rich);
                }
            }
        });
        //隐藏输入面板
        mFragment.hideKeyBoard();
        // The editor is cleared, and the keyboard and emoticon panel closed, right away, before
        // the send result arrives.
        mFragment.clearEditor();
        mFragment.showEmoticonEditor(false);
    }

    /**
     * 检查聊天内容是否为空
     */
    private boolean checkMsg(String msg, String media) {
        // A message counts as empty if either the plain text or the rich text is empty.
        if (TextUtils.isEmpty(msg) || TextUtils.isEmpty(media)) {
            T.showShort(mFragment.getActivity().getApplicationContext(), "聊天信息不能为空");
            return false;
        } else {
            return true;
        }
    }

    //    发送成功后更新本地私有消息
    private void updateLocalPrivateMsg(String msg, String rich) {
        UserInfo info = mPlayerChat.getSelfInfo();
        PrivateMessage localMessage = new PrivateMessage();
        localMessage.setReceiveUserId(mReceiveUserInfo.getUserId());
        localMessage.setReceiveName(mReceiveUserInfo.getName());
        localMessage.setText(msg);
        localMessage.setRich(rich);
        localMessage.setSendUserId(info.getUserId());
        localMessage.setSendUserName(info.getName());
        // The timestamp is this device's current time, taken when the success callback runs.
        localMessage.setTime(Calendar.getInstance().getTimeInMillis());
        mPrivateMessageList.add(localMessage);
        // The message is also added to the shared MsgQueue, besides this presenter's own list.
        MsgQueue.getIns().addMsg(localMessage);
        mFragment.updatePrivateMsgListView(mPrivateMessageList);
        L.d("私有消息发送成功");
    }

    @Override
    public void updateReceiveMsg(long senderId, String senderName, String msg, String media) {
        //构建一条消息
        UserInfo info = mPlayerChat.getSelfInfo();
        PrivateMessage localMessage = new PrivateMessage();
        // An incoming message is built the same way with the roles reversed: the current user is
        // the receiver and the sender comes from the broadcast.
        localMessage.setReceiveUserId(info.getUserId());
        localMessage.setReceiveName(info.getName());
        localMessage.setText(msg);
        localMessage.setRich(media);
        localMessage.setSendUserId(senderId);
        localMessage.setSendUserName(senderName);
        localMessage.setTime(Calendar.getInstance().getTimeInMillis());
        mPrivateMessageList.add(localMessage);
        MsgQueue.getIns().addMsg(localMessage);
        //更新listView
        mFragment.updatePrivateMsgListView(mPrivateMessageList);
    }

    @Override
    public void setEmoticonIsVisible() {
        // Toggles the emoticon panel by asking the fragment for its current visibility and
        // inverting it.
        mFragment.showEmoticonEditor(!mFragment.isEmoticonShow());
    }

    @Override
    public void setReceiveUserInfo(UserInfo userInfo) {
        this.mReceiveUserInfo = userInfo;
    }

    /**
     * 广播接收者
     */
    public class PrivateChatBroadcastReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "com.fenmenix.phoneclassroom.livevideo.chat.private")) {
                //接收私聊消息
                long senderId = intent.getLongExtra("senderId", 0);
                String senderName = intent.getStringExtra("senderName");
                String text = intent.getStringExtra("text");
                String rich = intent.getStringExtra("rich");
                intent.getIntExtra("senderChatId", 0);
                updateReceiveMsg(senderId, senderName, text, rich);
                L.d("publicFragment收到公聊消息", senderId + senderName + text + rich);
            } else if (TextUtils.equals(action, "com.fenmenix.phoneclassroom.livevideo.chat.mute")) {
                //更新禁止提问或聊天状态
                boolean isMute = intent.getBooleanExtra("chatMute", false);
                L.d("禁止聊天或提问" + isMute);
                mFragment.setMuteChat(isMute);
            }
        }
    }

}
