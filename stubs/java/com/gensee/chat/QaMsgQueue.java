// Stand-in for the Gensee live SDK's QaMsgQueue (not served): the session's questions and answers, kept in memory.
package com.gensee.chat;

import com.gensee.entity.QAMsg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QaMsgQueue {
    private static final QaMsgQueue ins = new QaMsgQueue();
    private final List<QAMsg> msgs = new ArrayList<QAMsg>();

    public static QaMsgQueue getIns() {
        return ins;
    }

    public synchronized void addQaMsg(QAMsg msg) {
        msgs.add(msg);
    }

    public synchronized void addQaMsgList(List<QAMsg> list) {
        msgs.addAll(list);
    }

    /** Removes the question's entries; false when none had that id. */
    public synchronized boolean cancelQaMsg(String questId) {
        boolean removed = false;
        for (Iterator<QAMsg> it = msgs.iterator(); it.hasNext(); ) {
            if (questId.equals(it.next().getQuestId())) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    public synchronized List<QAMsg> getQaLatestMsgs() {
        return new ArrayList<QAMsg>(msgs);
    }

    public synchronized List<QAMsg> queryQaMsgsByOwnerId(long ownerId) {
        List<QAMsg> list = new ArrayList<QAMsg>();
        for (QAMsg msg : msgs) {
            if (msg.getQuestOwnerId() == ownerId) {
                list.add(msg);
            }
        }
        return list;
    }

    /**
     * Fills the list with the messages; the whole session is kept in one page, so it is always
     * the latest one (true).
     */
    public synchronized boolean getMsgList(List<QAMsg> list) {
        list.addAll(msgs);
        return true;
    }

    /** Every message is already in the one page: nothing older to fetch. */
    public void onMessageFresh() {
    }

    /** Every message is already in the one page: nothing newer to fetch. */
    public void onMessageLoadMore() {
    }

    public synchronized void clear() {
        msgs.clear();
    }
}
