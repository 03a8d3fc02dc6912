// Stand-in for the Gensee live SDK's PublicChatImplView (not served): a plain view; no one else is in the session, so no chat arrives.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.gensee.player.IPlayerModule;
import com.gensee.player.OnChatListener;

public class PublicChatImplView extends View implements OnChatListener {
    public PublicChatImplView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setModuleHandle(IPlayerModule handle) {
    }

    public void setOnClickOpenPrivateListener(OnClickOpenPrivateListener listener) {
    }

    @Override
    public void onChatWithPerson(long userId, String sendName, String text, String rich, int chatId) {
    }

    @Override
    public void onChatWithPublic(long userId, String sendName, String text, String rich, int chatId) {
    }

    @Override
    public void onMute(boolean mute) {
    }

    @Override
    public void onRoomMute(boolean mute) {
    }

    @Override
    public void onPublish(boolean publish) {
    }

    @Override
    public void onReconnection() {
    }
}
