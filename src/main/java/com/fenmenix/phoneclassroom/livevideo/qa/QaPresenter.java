/*
 * Links the Q&A player to the view, and the constructor attaches itself to the view. Questions are
 * sent with a random id. Each Q&A callback becomes a QAMsg stored in the shared QaMsgQueue
 * singleton, and the list is then redrawn from that queue, filtered by the current user's id when
 * the checkbox is checked.
 */
package com.fenmenix.phoneclassroom.livevideo.qa;

import android.text.TextUtils;

import com.gensee.chat.QaMsgQueue;
import com.gensee.entity.QAMsg;
import com.gensee.entity.UserInfo;
import com.gensee.player.IPlayerQA;
import com.gensee.player.Player;
import com.fenmenix.phoneclassroom.utils.L;

import java.util.Calendar;
import java.util.UUID;

/**
 * <p>提问部分Presenter
 */
public class QaPresenter implements QaContract.Presenter {

    private IPlayerQA mPlayerQa;
    private QaContract.View mView;

    public QaPresenter(IPlayerQA mPlayerQa, QaContract.View mView) {
        this.mPlayerQa = mPlayerQa;
        this.mView = mView;
        // The view receives the presenter here, before its onActivityCreated calls getPlayerQa.
        mView.setPresenter(this);
    }

    @Override
    public Player getPlayerQa() {
        // The IPlayerQA passed to the constructor has to be a Player, since the view registers its
        // listener through Player.
        return (Player) mPlayerQa;
    }

    @Override
    public UserInfo getUserInfo() {
        return mPlayerQa.getSelfInfo();
    }

    @Override
    public void senderQuestion(String question) {
        // Only null or empty text is rejected, so whitespace-only text is still sent.
        if(TextUtils.isEmpty(question)){
            mView.hintNotSendEmpty();
            return;
        }
        // Each question gets a fresh random UUID as its id.
        String mQuestId = UUID.randomUUID().toString();
        mPlayerQa.question(mQuestId, question);
        mView.clearEditor();
        mView.hideKeyBoard();
    }

    @Override
    public void updateQaMsg(String questId, String question, String questOwnerName, String answerId,
                            String answer, String answerOwner, int questTimgstamp, int answerTimestamp,
                            long mQuestOwnerId, boolean isExistAnswer) {
        L.d("有新的Q&A消息");
        QAMsg qaMsg = new QAMsg("qa");
        qaMsg.setQuestId(questId);
        qaMsg.setQuestion(question);
        qaMsg.setQuestOwnerName(questOwnerName);
        qaMsg.setQuestOwnerId(mQuestOwnerId);
        qaMsg.setQuestTimgstamp(questTimgstamp);
        qaMsg.setAnswerId(answerId);
        qaMsg.setAnswer(answer);
        qaMsg.setAnswerOwner(answerOwner);
        qaMsg.setAnswerTimestamp(answerTimestamp);
        // Local receipt time in milliseconds, separate from the question and answer timestamps,
        // which are in seconds.
        qaMsg.setTimestamp(Calendar.getInstance().getTimeInMillis());
        QaMsgQueue.getIns().addQaMsg(qaMsg);
        // The whole list is re-queried from the queue after every message, either all of it or
        // only the current user's questions.
        if (mView.getFilterSelfState()) {
            mView.refreshQaListView(QaMsgQueue.getIns().queryQaMsgsByOwnerId(mPlayerQa.getSelfInfo().getUserId()));
        } else {
            mView.refreshQaListView(QaMsgQueue.getIns().getQaLatestMsgs());
        }
    }

    @Override
    public void displayOwnerOrAll() {
        // Uses the same choice as updateQaMsg but adds no message, so only the filter changes what
        // is shown.
        if (mView.getFilterSelfState()) {
            mView.refreshQaListView(QaMsgQueue.getIns().queryQaMsgsByOwnerId(mPlayerQa.getSelfInfo().getUserId()));
        } else {
            mView.refreshQaListView(QaMsgQueue.getIns().getQaLatestMsgs());
        }
    }
}
