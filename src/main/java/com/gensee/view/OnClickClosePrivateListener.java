/*
 * Declares one callback with no arguments and no return value.
 */
package com.gensee.view;

public interface OnClickClosePrivateListener {
  void onClickClosePrivate();
}
