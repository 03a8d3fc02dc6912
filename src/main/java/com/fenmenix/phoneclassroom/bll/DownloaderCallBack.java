package com.fenmenix.phoneclassroom.bll;

import com.fenmenix.phoneclassroom.common.ExecResult;

/**
 * 文件下载后的回调
 */
public abstract class DownloaderCallBack {

    /**
     * 文件下载后的回调
     *
     * @param result 返回的结果
     */
    public abstract void onDownloadComplete(ExecResult result);

    /**
     * 返回进度，默认实现为空
     *
     * @param resultInfo 进度信息
     */
    public void onUpdateProgress(String resultInfo) {

    }
}
