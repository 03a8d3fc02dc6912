// Stand-in for the Gensee live SDK's OnChatListener (not served): chat events of the session.
package com.gensee.player;

public interface OnChatListener {
    void onChatWithPerson(long userId, String sendName, String text, String rich, int chatId);

    void onChatWithPublic(long userId, String sendName, String text, String rich, int chatId);

    void onMute(boolean mute);

    void onRoomMute(boolean mute);

    void onPublish(boolean publish);

    void onReconnection();
}
