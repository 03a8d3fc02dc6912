/*
 * Declares one callback that receives a UserInfo and returns nothing.
 */
package com.gensee.view;

import com.gensee.entity.UserInfo;

public interface OnClickOpenPrivateListener {
  void onClickOpenPrivate(UserInfo userInfo);
}
