// Stand-in for the Gensee live SDK's IPlayerChat (not served): the player's chat part.
package com.gensee.player;

import com.gensee.entity.UserInfo;
import com.gensee.taskret.OnTaskRet;

public interface IPlayerChat extends IPlayerModule {
    UserInfo getSelfInfo();

    void chatToPublic(String text, String rich, OnTaskRet ret);

    void chatToPersion(long chatId, String text, String rich, OnTaskRet ret);
}
