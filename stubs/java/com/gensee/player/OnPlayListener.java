// Stand-in for the Gensee live SDK's OnPlayListener (not served): session and stream events of the player.
package com.gensee.player;

import com.gensee.entity.UserInfo;

public interface OnPlayListener {
    void onJoin(int result);

    void onLeave(int reason);

    void onErr(int errCode);

    void onCaching(boolean caching);

    void onReconnecting();

    void onPublish(boolean publish);

    void onVideoBegin();

    void onVideoEnd();

    void onDocSwitch(int docType, String docName);

    void onPageSize(int state, int page, int total);

    void onAudioLevel(int level);

    void onMicNotify(int notify);

    void onSubject(String subject);

    void onRollcall(int timeout);

    void onLottery(int cmd, String info);

    void onInvite(int type, boolean open);

    void onFileShare(int cmd, String fileName, String fileUrl);

    void onFileShareDl(int ret, String fileUrl, String filePath);

    void onPublicMsg(long userId, String msg);

    void onLiveText(String language, String text);

    void onRosterTotal(int total);

    void onUserJoin(UserInfo user);

    void onUserLeave(UserInfo user);

    void onUserUpdate(UserInfo user);
}
