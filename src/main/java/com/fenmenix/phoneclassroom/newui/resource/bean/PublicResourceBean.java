/*
 * Groups public resources under one PublicResourceCategory: the outer object holds the category
 * and a list of nested entries, each pairing a ResourceCenter with its ResourceDownload record.
 * Every member is a plain field with a getter and setter. No constructor or setter copies or
 * checks its argument, so callers share the list they pass in.
 */
package com.fenmenix.phoneclassroom.newui.resource.bean;

import com.fenmenix.phoneclassroom.model.resource.PublicResourceCategory;
import com.fenmenix.phoneclassroom.model.resource.ResourceCenter;
import com.fenmenix.phoneclassroom.model.resource.ResourceDownload;

import java.util.List;

/**
 * 公共资源封装类
 */
public class PublicResourceBean {

  private PublicResourceCategory mCategory;

  /**
   * The list reference is stored as given. It stays null when the no-argument constructor is used
   * and no setter has run.
   */
  private List<PublicResourceCenterBean> mPublicResourceCenterBeen;

  public PublicResourceBean() {
  }

  public PublicResourceBean(PublicResourceCategory category,
      List<PublicResourceCenterBean> publicResourceCenterBeen) {
    mCategory = category;
    mPublicResourceCenterBeen = publicResourceCenterBeen;
  }

  public PublicResourceCategory getCategory() {
    return mCategory;
  }

  public void setCategory(PublicResourceCategory category) {
    mCategory = category;
  }

  public List<PublicResourceCenterBean> getPublicResourceCenterBeen() {
    return mPublicResourceCenterBeen;
  }

  public void setPublicResourceCenterBeen(
      List<PublicResourceCenterBean> publicResourceCenterBeen) {
    mPublicResourceCenterBeen = publicResourceCenterBeen;
  }

  public static class PublicResourceCenterBean {
    private ResourceCenter mResourceCenter;
    /**
     * Either field may be left null. toString then prints "null" for it, because string
     * concatenation turns a null reference into that text.
     */
    private ResourceDownload mResourceDownload;

    public ResourceCenter getResourceCenter() {
      return mResourceCenter;
    }

    public void setResourceCenter(ResourceCenter resourceCenter) {
      mResourceCenter = resourceCenter;
    }

    public ResourceDownload getResourceDownload() {
      return mResourceDownload;
    }

    public void setResourceDownload(ResourceDownload resourceDownload) {
      mResourceDownload = resourceDownload;
    }

    @Override
    public String toString() {
      return "PublicResourceCenterBean{" +
              "mResourceCenter=" + mResourceCenter +
              ", mResourceDownload=" + mResourceDownload +
              '}';
    }
  }

}
