/*
 * One callback taking a private/public flag and the selected UserInfo.
 */
package com.gensee.view;

import com.gensee.entity.UserInfo;

/**
 * 切换私聊、公聊事件通知
 */
public interface OnSwitchPrivatePublicChatListener {
  void show(boolean bPrivate, UserInfo selectUserInfo);
}
