/*
 * Pairs one ResourceDownload with the ResourceCenter it belongs to, plus a remaining-time text, in
 * a mutable holder. The download fragments' click handlers read both objects back out, either to
 * open the resource or to pause or start its download.
 */
package com.fenmenix.phoneclassroom.newui.resource.bean;

import com.fenmenix.phoneclassroom.model.resource.ResourceCenter;
import com.fenmenix.phoneclassroom.model.resource.ResourceDownload;

/**
 * 下载的资源封装类
 */
public class ResourceDownloadBean {

  private ResourceDownload mResourceDownload;
  private ResourceCenter mResourceCenter;

  /**
   * Starts as a fixed non-null text, so toString and any reader get a string before
   * setRemainingTime runs. The setter assigns whatever it is given, including null.
   */
  private String remainingTime = "未知";

  public ResourceDownloadBean() {
  }

  public ResourceDownloadBean(ResourceDownload resourceDownload,
      ResourceCenter ResourceCenter) {
    mResourceDownload = resourceDownload;
    this.mResourceCenter = ResourceCenter;
  }

  public ResourceDownload getResourceDownload() {
    return mResourceDownload;
  }

  public void setResourceDownload(
      ResourceDownload ResourceDownload) {
    mResourceDownload = ResourceDownload;
  }

  public ResourceCenter getResourceCenter() {
    return mResourceCenter;
  }

  public void setResourceCenter(ResourceCenter resourceCenter) {
    mResourceCenter = resourceCenter;
  }

  public String getRemainingTime() {
    return remainingTime;
  }

  public void setRemainingTime(String remainingTime) {
    this.remainingTime = remainingTime;
  }

  @Override
  public String toString() {
    return "ResourceDownloadBean{" +
            "mResourceDownload=" + mResourceDownload +
            ", mResourceCenter=" + mResourceCenter +
            ", remainingTime='" + remainingTime + '\'' +
            '}';
  }
}
