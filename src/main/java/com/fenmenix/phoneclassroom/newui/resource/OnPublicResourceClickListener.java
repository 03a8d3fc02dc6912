/*
 * Callback for the public resource list's item buttons: one downloads an item's resource, the
 * other deletes its download record.
 */
package com.fenmenix.phoneclassroom.newui.resource;

import com.fenmenix.phoneclassroom.model.resource.ResourceDownload;
import com.fenmenix.phoneclassroom.newui.resource.bean.PublicResourceBean;

/**
 * 公共资源列表中下载、删除按钮的点击回调
 */
public interface OnPublicResourceClickListener {

    void onDownloadResourceItemClick(PublicResourceBean.PublicResourceCenterBean data);

    void onDeleteResourceItemClick(ResourceDownload resourceDownload);
}
