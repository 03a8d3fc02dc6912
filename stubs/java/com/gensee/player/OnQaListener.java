// Stand-in for the Gensee live SDK's OnQaListener (not served): question-and-answer events of the session.
package com.gensee.player;

public interface OnQaListener {
    void onQa(String questId, String question, String questOwnerName, String answerId, String answer,
              String answerOwner, int questTimestamp, int answerTimestamp, long questOwnerId, boolean isCancel);

    void onQaMute(boolean mute);

    void onRoomMute(boolean mute);
}
