// Stand-in for the Gensee live SDK's Player (not served): a live session with no stream and no other users; join succeeds, chat sends succeed, questions come back to the Q&A listener.
package com.gensee.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.InitParam;
import com.gensee.entity.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;

public class Player implements IPlayerChat, IPlayerQA {
    /** onJoin result of a successful join. */
    private static final int JOIN_OK = 6;
    /** The joining user is the only one in the session. */
    private static final int SELF_ID = 1;

    private OnPlayListener playListener;
    private OnQaListener qaListener;
    private UserInfo selfInfo;

    /** Joins the session; the result reaches the listener on the main thread, as a session reports it. */
    public void join(Context context, InitParam initParam, OnPlayListener listener) {
        playListener = listener;
        selfInfo = new UserInfo(SELF_ID, initParam.getNickName(), 0, SELF_ID);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (playListener != null) {
                    playListener.onJoin(JOIN_OK);
                }
            }
        });
    }

    /** After leaving nothing more is reported. */
    public void leave() {
        playListener = null;
        qaListener = null;
    }

    /** Nothing is held beyond the session. */
    public void release(Context context) {
    }

    @Override
    public UserInfo getSelfInfo() {
        return selfInfo;
    }

    /** No stream is received, so there is nothing to render into the view. */
    public void setGSVideoView(GSVideoView view) {
    }

    /** No document is shared, so there is nothing to show in the view. */
    public void setGSDocViewGx(GSDocViewGx view) {
    }

    /** No one else is in the session, so no chat events arrive. */
    public void setOnChatListener(OnChatListener listener) {
    }

    public void setOnQaListener(OnQaListener listener) {
        qaListener = listener;
    }

    @Override
    public void chatToPublic(String text, String rich, OnTaskRet ret) {
        ret.onTaskRet(true, 0, "");
    }

    @Override
    public void chatToPersion(long chatId, String text, String rich, OnTaskRet ret) {
        ret.onTaskRet(true, 0, "");
    }

    /** The question is published to the room, so it comes back to the Q&A listener, not yet answered. */
    @Override
    public void question(String questId, String question) {
        if (qaListener != null) {
            int now = (int) (System.currentTimeMillis() / 1000);
            qaListener.onQa(questId, question, selfInfo.getName(), null, null, null, now, 0, selfInfo.getUserId(), false);
        }
    }
}
