/*
 * Defines the methods the private chat screen and its presenter call on each other. The presenter
 * sends, receives and stores messages and then drives the view through the View methods; the view
 * hands user actions back through the Presenter methods.
 */
package com.fenmenix.phoneclassroom.livevideo.privatechat;

import com.gensee.chat.msg.PrivateMessage;
import com.gensee.entity.UserInfo;
import com.gensee.player.Player;
import com.fenmenix.phoneclassroom.BasePresenter;
import com.fenmenix.phoneclassroom.BaseView;

import java.util.List;

/**
 * @description: 私聊契约
 */
public interface PrivateChatContract {

    /**
     * The presenter calls these methods to change what the screen shows.
     */
    interface View extends BaseView<Presenter> {

        void showPrivateChatTitle(String title);

        void hideKeyBoard();

        void clearEditor();

        void updatePrivateMsgListView(List<PrivateMessage> list);

        void showEmoticonEditor(boolean isVisible);

        /**
         * @param isMute true禁聊或禁止提问，false反之
         */
        void setMuteChat(boolean isMute);

        boolean isEmoticonShow();
    }

    /**
     * The view calls these methods for user actions; setReceiveUserInfo must be called before the
     * title is set.
     */
    interface Presenter extends BasePresenter {

        void setPrivateChatTitle();

        UserInfo getSelfUserInfo();

        Player getPlayer();

        void sendPrivateMsg(String content, String rich);

        void updateReceiveMsg(long senderId, String senderName, String text, String rich);

        void setEmoticonIsVisible();

        void setReceiveUserInfo(UserInfo userInfo);

    }

}
