package com.fenmenix.phoneclassroom.livevideo.publicchat;

import com.gensee.chat.msg.AbsChatMessage;
import com.gensee.entity.UserInfo;
import com.gensee.player.Player;
import com.fenmenix.phoneclassroom.BasePresenter;
import com.fenmenix.phoneclassroom.BaseView;

import java.util.List;

public interface PublicChatContract {

    interface View extends BaseView<Presenter> {

        /**
         * 隐藏键盘
         */
        void hideKeyBoard();

        /**
         * 清除输入框
         */
        void clearEditor();

        /**
         * 提示不能发送空消息
         */
        void hintNotSendEmpty();

        /**
         * 刷新列表
         *
         * @param chatMsg 数据
         */
        void refreshPublicMsgListView(List<AbsChatMessage> chatMsg);

        /**
         * 是否显示表情
         */
        boolean isVisibleEmoticon();

        /**
         * 显示表情
         *
         * @param isVisible 是否可见
         */
        void setVisibleEmoticon(boolean isVisible);

        /**
         * 获取过滤状态
         */
        boolean getFilterSelfState();

        /**
         * 设置禁止提问或聊天
         *
         * @param chatMute true禁聊
         */
        void setMuteChat(boolean chatMute);
    }

    interface Presenter extends BasePresenter {
        /**
         * 发送公聊消息
         *
         * @param text    文本
         * @param richMsg 富文本
         */
        void sendPublicChatMsg(String text, String richMsg);

        /**
         * 获取用户信息
         */
        UserInfo getUserInfo();

        /**
         * 显示表情键盘
         */
        void setEmoticonVisible();

        /**
         * 是否显示表情
         */
        void setEmoticonIsVisible();

        /**
         * 获取直播播放器
         */
        Player getPlayer();

        /**
         * 接收并显示公聊消息
         *
         * @param senderId     发送者id
         * @param senderName   发送者昵称
         * @param chatText     发送的文本内容
         * @param chatRichText 发送的富文本内容
         * @param senderChatId 发送者chatId
         */
        void chatWithPublic(long senderId, String senderName, String chatText, String chatRichText, int senderChatId);

        /**
         * 接收并显示私聊消息
         *
         * @param senderId     发送者id
         * @param senderName   发送者昵称
         * @param chatText     发送的文本内容
         * @param chatRichText 发送的富文本内容
         * @param senderChatId 发送者chatId
         */
        void chatWithPrivate(long senderId, String senderName, String chatText, String chatRichText, int senderChatId);

        /**
         * 接收并显示系统消息
         *
         * @param rich 发送的文本内容
         */
        void chatWithSystem(String rich);

        /**
         * 是否只显示自己的公聊消息
         */
        void displayOwnerOrAll();

        /**
         * 获取接收到的消息
         */
        List<AbsChatMessage> getMessageList();

        /**
         * 获取用户信息列表
         */
        List<UserInfo> getUserInfoList();

        /**
         * 更新
         */
        void updateReceiveMsg();
    }
}
