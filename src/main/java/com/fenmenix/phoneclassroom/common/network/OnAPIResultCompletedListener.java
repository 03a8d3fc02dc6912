/*
 * Receives the ExecResult once an asynchronous call such as getNetworkBitmap finishes.
 */
package com.fenmenix.phoneclassroom.common.network;

import com.fenmenix.phoneclassroom.common.ExecResult;

/**
 * 接口调用完成后的事件
 */
public interface OnAPIResultCompletedListener {

    void onCompleted(ExecResult result);
}
