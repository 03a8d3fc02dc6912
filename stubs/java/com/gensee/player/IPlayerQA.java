// Stand-in for the Gensee live SDK's IPlayerQA (not served): the player's question-and-answer part.
package com.gensee.player;

import com.gensee.entity.UserInfo;

public interface IPlayerQA extends IPlayerModule {
    UserInfo getSelfInfo();

    void question(String questId, String question);
}
