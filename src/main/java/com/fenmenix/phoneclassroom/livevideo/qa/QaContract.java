/*
 * Defines the two sides of the Q&A screen. The View renders messages and editor state; the
 * Presenter sends questions, turns incoming Q&A callbacks into stored messages, and chooses
 * whether to show every message or only the user's own. Before each refresh the presenter reads
 * the filter checkbox through getFilterSelfState.
 */
package com.fenmenix.phoneclassroom.livevideo.qa;

import com.gensee.entity.QAMsg;
import com.gensee.entity.UserInfo;
import com.gensee.player.Player;
import com.fenmenix.phoneclassroom.BasePresenter;
import com.fenmenix.phoneclassroom.BaseView;

import java.util.List;

/**
 * <p>提问契约
 */
public interface QaContract {

    /**
     * Implemented by the screen. The presenter calls these methods after a send attempt and
     * whenever the list must be redrawn.
     */
    interface View extends BaseView<Presenter> {
        /**
         * 显示提问列表
         * @param qaLatestMsgs 提问信息
         */
        void refreshQaListView(List<QAMsg> qaLatestMsgs);

        /**
         * 隐藏软键盘
         */
        void hideKeyBoard();

        /**
         * 清空输入框
         */
        void clearEditor();

        /**
         * 提示不能发送空问题
         */
        void hintNotSendEmpty();

        /**
         * 获取过滤器状态，是否过滤
         * @return 是否选中
         */
        boolean getFilterSelfState();
    }

    /**
     * getPlayerQa exposes a Player so the view can register itself as its Q&A listener.
     * getUserInfo supplies the id that both the filter and the adapter use.
     */
    interface Presenter extends BasePresenter {
        /**
         * 获取Player Q&A对象
         *
         * @return Player对象
         */
        Player getPlayerQa();

        /**
         * 获取用户信息
         *
         * @return UserInfo对象
         */
        UserInfo getUserInfo();

        /**
         * 发送问题
         *
         * @param question 问题内容
         */
        void senderQuestion(String question);

        /**
         * 更新提问列表显示
         */
        void updateQaMsg(String questId, String question, String questOwnerName, String answerId, String answer, String answerOwner, int questTimgstamp, int answerTimestamp, long mQuestOwnerId, boolean isExistAnswer);

        /**
         * 根据FilterSelf状态展示所有/自己提问
         */
        void displayOwnerOrAll();
    }
}
