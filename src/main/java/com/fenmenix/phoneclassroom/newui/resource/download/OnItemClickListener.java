package com.fenmenix.phoneclassroom.newui.resource.download;

import com.fenmenix.phoneclassroom.newui.resource.bean.ResourceDownloadBean;

/**
 * 点击事件监听器
 */
public interface OnItemClickListener {
  /**
   * item点击回调
   * @param bean 资源封装类
   */
  void onItemClick(ResourceDownloadBean bean);
}
