/*
 * Callback for the task resource list's item buttons: download receives the item's bean, and
 * delete receives its download record.
 */
package com.fenmenix.phoneclassroom.newui.resource;

import com.fenmenix.phoneclassroom.model.resource.ResourceDownload;
import com.fenmenix.phoneclassroom.newui.resource.bean.TaskResourceBean;

/**
 * 任务资源列表中下载、删除按钮的点击回调
 */
public interface OnTaskResourceClickListener {

    void onDownloadResourceItemClick(TaskResourceBean.TaskResourceCenterBean data);

    void onDeleteResourceItemClick(ResourceDownload resourceDownload);
}
