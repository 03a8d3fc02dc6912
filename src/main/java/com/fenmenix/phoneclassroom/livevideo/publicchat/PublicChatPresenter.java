/*
 * Keeps the chat state behind the public chat view. It sends the viewer's messages through the
 * player's chat interface and turns incoming broadcasts into PublicMessage, PrivateMessage and
 * SysMessage objects. Each new message goes into the shared MsgQueue singleton. displayMsg then
 * pushes either the viewer's own messages or the latest list from that queue to the view,
 * depending on its self-only checkbox. Senders of incoming messages are collected in a user list
 * that the view uses to open chats, and the inner receiver class is created from a presenter
 * instance.
 */
package com.fenmenix.phoneclassroom.livevideo.publicchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.gensee.chat.MsgQueue;
import com.gensee.chat.msg.AbsChatMessage;
import com.gensee.chat.msg.PrivateMessage;
import com.gensee.chat.msg.PublicMessage;
import com.gensee.chat.msg.SysMessage;
import com.gensee.entity.UserInfo;
import com.gensee.player.IPlayerChat;
import com.gensee.player.Player;
import com.gensee.taskret.OnTaskRet;
import com.fenmenix.phoneclassroom.utils.L;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PublicChatPresenter implements PublicChatContract.Presenter {

    /**
     * Also cast to Player in getPlayer, so the object passed in must be a Player for that call to
     * work.
     */
    private IPlayerChat mPlayerChat;
    private PublicChatContract.View mView;
    private List<AbsChatMessage> mAbsChatMsgList;
    private List<UserInfo> mUserInfoList;

    public PublicChatPresenter(PublicChatContract.View view, IPlayerChat playerChat) {
        // Hands itself to the view first, so the view can call back into this presenter.
        view.setPresenter(this);
        this.mView = view;
        this.mPlayerChat = playerChat;

        // Fields start null in a new object, so both lists are always created here.
        if (mAbsChatMsgList == null) {
            mAbsChatMsgList = new ArrayList<>();
        }

        if (mUserInfoList == null) {
            mUserInfoList = new ArrayList<>();
        }
    }

    @Override
    public void sendPublicChatMsg(final String text, final String richMsg) {
        // Rejected only when both the plain and the rich text are empty; either one alone is
        // enough to send.
        if (TextUtils.isEmpty(text) && TextUtils.isEmpty(richMsg)) {
            mView.hintNotSendEmpty();
            return;
        }

        // The local echo is added only on a successful send, inside the asynchronous callback.
        mPlayerChat.chatToPublic(text, richMsg, new OnTaskRet() {
            @Override
            public void onTaskRet(boolean success, int id, String desc) {
                if (success) {
                    updateLocalMsg(text, richMsg);
                }
            }
        });
        // The keyboard, editor and emoticon pager are reset at once, without waiting for the send
        // result.
        mView.hideKeyBoard();
        mView.clearEditor();
        mView.setVisibleEmoticon(false);
    }

    private void updateLocalMsg(String text, String richMsg) {
        // Builds the message with the viewer as sender, so the adapter labels it "我"; the time is
        // in milliseconds.
        UserInfo userInfo = mPlayerChat.getSelfInfo();
        PublicMessage message = new PublicMessage();
        message.setText(text);
        message.setRich(richMsg);
        message.setSendUserName(userInfo.getName());
        message.setSendUserId(userInfo.getUserId());
        message.setTime(Calendar.getInstance().getTimeInMillis());
        mAbsChatMsgList.add(message);
        // The list view reads from MsgQueue, not from mAbsChatMsgList, so both are updated.
        MsgQueue.getIns().addMsg(message);
        displayMsg();
    }

    @Override
    public UserInfo getUserInfo() {
        return mPlayerChat.getSelfInfo();
    }

    @Override
    public void setEmoticonIsVisible() {

    }

    @Override
    public void updateReceiveMsg() {

    }

    @Override
    public void setEmoticonVisible() {
        mView.setVisibleEmoticon(!mView.isVisibleEmoticon());
    }

    @Override
    public Player getPlayer() {
        return (Player) mPlayerChat;
    }

    @Override
    public void chatWithPublic(long senderId, String senderName, String chatText, String chatRichText, int senderChatId) {
        // The third argument is -1; contains relies on UserInfo.equals, so whether a repeat sender
        // is skipped depends on that method.
        UserInfo userInfo = new UserInfo(senderId, senderName, -1, senderChatId);
        if (!mUserInfoList.contains(userInfo)) {
            mUserInfoList.add(userInfo);
        }
        PublicMessage message = new PublicMessage();
        message.setSendUserId(senderId);
        message.setSendUserName(senderName);
        message.setRich(chatRichText);
        message.setText(chatText);
        message.setTime(Calendar.getInstance().getTimeInMillis());
        mAbsChatMsgList.add(message);
        MsgQueue.getIns().addMsg(message);
        displayMsg();
    }

    @Override
    public void chatWithPrivate(long senderId, String senderName, String chatText, String chatRichText, int senderChatId) {
        UserInfo userInfo = new UserInfo(senderId, senderName, -1, senderChatId);
        if (!mUserInfoList.contains(userInfo)) {
            mUserInfoList.add(userInfo);
        }
        UserInfo selfInfo = mPlayerChat.getSelfInfo();
        PrivateMessage message = new PrivateMessage();
        // Incoming private messages always name the viewer as the receiver.
        message.setReceiveUserId(selfInfo.getUserId());
        message.setReceiveName(selfInfo.getName());
        message.setSendUserId(senderId);
        message.setSendUserName(senderName);
        message.setRich(chatRichText);
        message.setText(chatText);
        message.setTime(Calendar.getInstance().getTimeInMillis());
        mAbsChatMsgList.add(message);
        MsgQueue.getIns().addMsg(message);
        displayMsg();
    }

    @Override
    public void chatWithSystem(String rich) {
        // System messages go only to MsgQueue, not to mAbsChatMsgList, and carry the current time
        // in milliseconds.
        SysMessage sysMessage = new SysMessage();
        sysMessage.setRich(rich);
        sysMessage.setTime(Calendar.getInstance().getTimeInMillis());
        MsgQueue.getIns().addMsg(sysMessage);
        displayMsg();
    }

    @Override
    public void displayOwnerOrAll() {
        displayMsg();
    }

    private void displayMsg() {
        // Self-only mode asks MsgQueue for the messages with the viewer's user id; otherwise the
        // latest list is shown.
        if (mView.getFilterSelfState()) {
            mView.refreshPublicMsgListView(MsgQueue.getIns().getMsgsByOwnerId(mPlayerChat.getSelfInfo().getUserId()));
        } else {
            mView.refreshPublicMsgListView(MsgQueue.getIns().getLatestMsgsList());
        }
    }

    @Override
    public List<UserInfo> getUserInfoList() {
        // Returns the live list, not a copy; the view iterates it on row clicks.
        return mUserInfoList;
    }

    @Override
    public List<AbsChatMessage> getMessageList() {
        // Returns the live list of public and private messages; system messages are never added to
        // it.
        return mAbsChatMsgList;
    }

    /**
     * Non-static, so each broadcast calls the methods of the presenter that created it.
     */
    public class PublicChatBroadcastReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch handles one of the four actions the fragment registers; any other action
            // is ignored.
            String action = intent.getAction();
            if (TextUtils.equals(action, "com.fenmenix.phoneclassroom.livevideo.chat.public")) { //公聊信息
                // Missing extras fall back to 0 for ids and to null for strings.
                long senderId = intent.getLongExtra("senderId", 0);
                String senderName = intent.getStringExtra("senderName");
                String text = intent.getStringExtra("text");
                String rich = intent.getStringExtra("rich");
                int senderChatId = intent.getIntExtra("senderChatId", 0);
                L.d("publicFragment收到公聊消息", senderId + senderName + text + rich);
                chatWithPublic(senderId, senderName, text, rich, senderChatId);
            } else if (TextUtils.equals(action, "com.fenmenix.phoneclassroom.livevideo.chat.private")) { //私聊信息
                long senderId = intent.getLongExtra("senderId", 0);
                String senderName = intent.getStringExtra("senderName");
                String text = intent.getStringExtra("text");
                String rich = intent.getStringExtra("rich");
                int senderChatId = intent.getIntExtra("senderChatId", 0);
                L.d("publicFragment收到私聊消息", senderId + senderName + text + rich);
                chatWithPrivate(senderId, senderName, text, rich, senderChatId);
            } else if (TextUtils.equals(action, "com.fenmenix.phoneclassroom.livevideo.chat.mute")) { //禁止发送消息
                boolean chatMute = intent.getBooleanExtra("chatMute", false);
                L.d("禁止聊天或提问" + chatMute);
                mView.setMuteChat(chatMute);
            } else if (TextUtils.equals(action, "com.fenmenix.phoneclassroom.livevideo.chat.publish")) { //直播状态广播
                // A missing extra counts as true, which posts the paused-live system message.
                boolean isCheck = intent.getBooleanExtra("chat_publish", true);
                if (isCheck) {
                    chatWithSystem("直播暂停中");
                } else {
                    chatWithSystem("直播即将开始");
                }
            }
        }
    }
}
