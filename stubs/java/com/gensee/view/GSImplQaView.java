// Stand-in for the Gensee live SDK's GSImplQaView (not served): a plain view that receives the session's Q&A events and shows none.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.gensee.player.IPlayerModule;
import com.gensee.player.OnQaListener;

public class GSImplQaView extends View implements OnQaListener {
    public GSImplQaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setModuleHandle(IPlayerModule handle) {
    }

    @Override
    public void onQa(String questId, String question, String questOwnerName, String answerId, String answer,
                     String answerOwner, int questTimestamp, int answerTimestamp, long questOwnerId, boolean isCancel) {
    }

    @Override
    public void onQaMute(boolean mute) {
    }

    @Override
    public void onRoomMute(boolean mute) {
    }
}
