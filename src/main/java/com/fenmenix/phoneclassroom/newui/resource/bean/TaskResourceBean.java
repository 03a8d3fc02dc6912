/*
 * Groups the resources that belong to one ResourceTask: the outer object holds the task and a list
 * of nested entries, each combining a TaskResourceCategory, a ResourceCenter and its
 * ResourceDownload. Unlike the public-resource grouping, the category is stored per entry rather
 * than once for the whole list, so entries of one task can carry different categories. There is no
 * constructor taking values, so a fresh instance has all fields null until the setters run.
 */
package com.fenmenix.phoneclassroom.newui.resource.bean;

import com.fenmenix.phoneclassroom.model.resource.ResourceCenter;
import com.fenmenix.phoneclassroom.model.resource.ResourceDownload;
import com.fenmenix.phoneclassroom.model.resource.ResourceTask;
import com.fenmenix.phoneclassroom.model.resource.TaskResourceCategory;

import java.util.List;

/**
 * 任务资源封装类
 */
public class TaskResourceBean {

  private ResourceTask mResourceTask;

  // 任务下属资源
  private List<TaskResourceCenterBean> mResourceCenterBean;

  public ResourceTask getResourceTask() {
    return mResourceTask;
  }

  public void setResourceTask(ResourceTask resourceTask) {
    mResourceTask = resourceTask;
  }

  public List<TaskResourceCenterBean> getResourceCenterBean() {
    return mResourceCenterBean;
  }

  public void setResourceCenterBean(
      List<TaskResourceCenterBean> resourceCenterBean) {
    mResourceCenterBean = resourceCenterBean;
  }

  public static class TaskResourceCenterBean {

    private TaskResourceCategory mCategory;
    private ResourceCenter mResourceCenter;
    private ResourceDownload mResourceDownload;

    public TaskResourceCategory getCategory() {
      return mCategory;
    }

    public void setCategory(TaskResourceCategory category) {
      mCategory = category;
    }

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
      return "TaskResourceCenterBean{" +
              "mCategory=" + mCategory +
              ", mResourceCenter=" + mResourceCenter +
              ", mResourceDownload=" + mResourceDownload +
              '}';
    }
  }

  /**
   * Printing the outer object prints the list through the list's own toString, which calls each
   * entry's toString. The task, the categories, the centers and the download records therefore all
   * appear in one string.
   */
  @Override
  public String toString() {
    return "TaskResourceBean{" +
            "mResourceTask=" + mResourceTask +
            ", mResourceCenterBean=" + mResourceCenterBean +
            '}';
  }
}
