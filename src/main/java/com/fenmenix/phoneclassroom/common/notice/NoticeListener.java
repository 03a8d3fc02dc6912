/*
 * Receives an action code and payload broadcast by NoticeManager.noticAll.
 */
package com.fenmenix.phoneclassroom.common.notice;

public interface NoticeListener {

    void onAction(int action, Object object);
}
