// Stand-in for the Gensee live SDK's Player (not served): one live session with no stream and no other users; join succeeds with its number, site login and join password and fails by onErr otherwise; chat sends succeed, questions come back to the Q&A listener.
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
    /** The session this stand-in hosts: its number, site login and password, and the password to join it. */
    private static final String NUMBER = "20240001", LOGIN = "student01", LOGIN_PWD = "888888", JOIN_PWD = "live2024";
    /** onErr codes: no such number, wrong join password, wrong site login. */
    private static final int ERR_NUMBER = 0, ERR_JOIN_PWD = 4, ERR_LOGIN = 5;

    private OnPlayListener playListener;
    private OnQaListener qaListener;
    private UserInfo selfInfo;

    /** Joins the session; the result reaches the listener on the main thread, as a session reports it. */
    public void join(Context context, InitParam initParam, OnPlayListener listener) {
        playListener = listener;
        selfInfo = new UserInfo(SELF_ID, initParam.getNickName(), 0, SELF_ID);
        final int err = !NUMBER.equals(initParam.getNumber()) ? ERR_NUMBER
                : !LOGIN.equals(initParam.getLoginAccount()) || !LOGIN_PWD.equals(initParam.getLoginPwd()) ? ERR_LOGIN
                : !JOIN_PWD.equals(initParam.getJoinPwd()) ? ERR_JOIN_PWD : -1;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (playListener == null) {
                    return;
                }
                if (err < 0) {
                    playListener.onJoin(JOIN_OK);
                } else {
                    playListener.onErr(err);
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
