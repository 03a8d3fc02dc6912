package com.fenmenix.phoneclassroom.api.response;

import com.fenmenix.phoneclassroom.common.ExecResult;

/**
 * API结果完成事件委托
 */
public interface OnAPIResultCompletedListener
{
    /**
     * 完成事件处理
     */
    public void onCompleted(ExecResult result);
}
