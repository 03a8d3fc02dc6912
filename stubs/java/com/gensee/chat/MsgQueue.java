// Stand-in for the Gensee live SDK's MsgQueue (not served): the session's chat messages, kept in memory.
package com.gensee.chat;

import com.gensee.chat.msg.AbsChatMessage;

import java.util.ArrayList;
import java.util.List;

public class MsgQueue {
    private static final MsgQueue ins = new MsgQueue();
    private final List<AbsChatMessage> msgs = new ArrayList<AbsChatMessage>();

    public static MsgQueue getIns() {
        return ins;
    }

    public synchronized void addMsg(AbsChatMessage msg) {
        msgs.add(msg);
    }

    public synchronized void addMsgList(List<AbsChatMessage> list) {
        msgs.addAll(list);
    }

    public synchronized List<AbsChatMessage> getLatestMsgsList() {
        return new ArrayList<AbsChatMessage>(msgs);
    }

    public synchronized List<AbsChatMessage> getMsgsByOwnerId(long ownerId) {
        List<AbsChatMessage> list = new ArrayList<AbsChatMessage>();
        for (AbsChatMessage msg : msgs) {
            if (msg.getSendUserId() == ownerId) {
                list.add(msg);
            }
        }
        return list;
    }

    /**
     * Fills the list with the messages; the whole session is kept in one page, so it is always
     * the latest one (true).
     */
    public synchronized boolean getMsgList(List<AbsChatMessage> list) {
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
