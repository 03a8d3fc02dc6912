// Stand-in for the Gensee live SDK's GSChatView (not served): base of a chat view whose layout, adapters and ids the subclass gives.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.gensee.adapter.AbsChatAdapter;
import com.gensee.adapter.AbsGridViewAvatarAdapter;
import com.gensee.adapter.SelectAvatarInterface;
import com.gensee.entity.UserInfo;

import java.util.List;

public abstract class GSChatView extends FrameLayout {
    public GSChatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected abstract View getView(Context context);

    protected abstract AbsChatToPopView createChatToPopView(View root, AbsChatToPopView.InterfaceSelarctorName selarctorName, List<UserInfo> userList);

    protected abstract AbsGridViewAvatarAdapter getGvAvatarAdapter(Context ctx, SelectAvatarInterface selectAvatarInterface, int numCols, int padding);

    protected abstract AbsChatAdapter getChatAdapter(Context ctx);

    protected abstract int getExpressionBtnId();

    protected abstract int getExpressionIndexLyId();

    protected abstract int getExpressionLyId();

    protected abstract int getExpressionVpId();

    protected abstract int getExpressionGvId();

    protected abstract int getExpressionIndexSelectIvId();

    protected abstract int getExpressionIndexUnSelectIvId();

    protected abstract int getExpressionPagerId();

    protected abstract int getSendBtnId();

    protected abstract int getChatLvId();

    protected abstract int getChatLvHeadViewId();

    protected abstract int getChatEditId();

    protected abstract int getQuerySelfTvId();

    protected abstract int getChatPublicTvId();

    protected abstract int getTvTipId();

    protected abstract int getRelTipId();

    protected abstract int getTvChatToId();

    protected abstract int getChatEnableStrId();

    protected abstract int getChatDisableStrId();

    protected abstract int getChatToSelfStrId();

    protected abstract int getRelTipStrId();

    protected abstract int getSendMsgNotNullId();

    protected abstract int getSelfInfoNullId();

    protected abstract int getPublishPlayingStrId();

    protected abstract int getPublishPauseStrId();
}
