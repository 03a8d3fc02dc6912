/*
 * Extends GSChatView and answers every one of its hooks with an empty value. The four factory
 * hooks (root view, chat-to pop-up, avatar grid adapter and chat adapter) each return null. Every
 * resource-id getter returns 0: those for the expression panel, send button, chat list and header,
 * edit box, tip views and message strings. No state is kept, and the only work done is the
 * inherited constructor.
 */
package com.gensee;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.gensee.adapter.AbsChatAdapter;
import com.gensee.adapter.AbsGridViewAvatarAdapter;
import com.gensee.adapter.SelectAvatarInterface;
import com.gensee.entity.UserInfo;
import com.gensee.view.AbsChatToPopView;
import com.gensee.view.GSChatView;

import java.util.List;

public class MyGSChatView extends GSChatView {
  /**
   * Only the three-argument constructor is declared, so a caller must pass a style argument.
   * Android's layout inflation calls the two-argument (Context, AttributeSet) form.
   */
  public MyGSChatView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected View getView(Context context) {
    return null;
  }

  @Override
  protected AbsChatToPopView createChatToPopView(View root, AbsChatToPopView.InterfaceSelarctorName selarctorName, List<UserInfo> userList) {
    return null;
  }

  @Override
  protected AbsGridViewAvatarAdapter getGvAvatarAdapter(Context ctx, SelectAvatarInterface selectAvatarInterface, int numCols, int padding) {
    return null;
  }

  @Override
  protected AbsChatAdapter getChatAdapter(Context ctx) {
    return null;
  }

  /**
   * From here to the end, each id getter returns 0, which is not a valid Android resource id.
   */
  @Override
  protected int getExpressionBtnId() {
    return 0;
  }

  @Override
  protected int getExpressionIndexLyId() {
    return 0;
  }

  @Override
  protected int getExpressionLyId() {
    return 0;
  }

  @Override
  protected int getExpressionVpId() {
    return 0;
  }

  @Override
  protected int getExpressionGvId() {
    return 0;
  }

  @Override
  protected int getExpressionIndexSelectIvId() {
    return 0;
  }

  @Override
  protected int getExpressionIndexUnSelectIvId() {
    return 0;
  }

  @Override
  protected int getExpressionPagerId() {
    return 0;
  }

  @Override
  protected int getSendBtnId() {
    return 0;
  }

  @Override
  protected int getChatLvId() {
    return 0;
  }

  @Override
  protected int getChatLvHeadViewId() {
    return 0;
  }

  @Override
  protected int getChatEditId() {
    return 0;
  }

  @Override
  protected int getQuerySelfTvId() {
    return 0;
  }

  @Override
  protected int getChatPublicTvId() {
    return 0;
  }

  @Override
  protected int getTvTipId() {
    return 0;
  }

  @Override
  protected int getRelTipId() {
    return 0;
  }

  @Override
  protected int getTvChatToId() {
    return 0;
  }

  @Override
  protected int getChatEnableStrId() {
    return 0;
  }

  @Override
  protected int getChatDisableStrId() {
    return 0;
  }

  @Override
  protected int getChatToSelfStrId() {
    return 0;
  }

  @Override
  protected int getRelTipStrId() {
    return 0;
  }

  @Override
  protected int getSendMsgNotNullId() {
    return 0;
  }

  @Override
  protected int getSelfInfoNullId() {
    return 0;
  }

  @Override
  protected int getPublishPlayingStrId() {
    return 0;
  }

  @Override
  protected int getPublishPauseStrId() {
    return 0;
  }
}
