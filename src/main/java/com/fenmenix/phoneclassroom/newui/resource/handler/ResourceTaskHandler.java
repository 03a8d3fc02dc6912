/*
 * Fetches the current user's task list from the server, stores it locally, then builds display
 * beans by joining each stored task with its categories, the resources in each category and each
 * resource's download record. getResourceTaskList is the only method that hits the network: it
 * replaces the stored tasks and then runs the same local join that getResourceTasksByFilter runs
 * on its own. getResourceTasksBySearchConditionFilter does that join with a search term as well.
 * Each stream delivers its list on the Android main thread. The remaining public methods read or
 * update the stored tasks directly.
 */
package com.fenmenix.phoneclassroom.newui.resource.handler;

import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.dao.DALResourceCenter;
import com.fenmenix.phoneclassroom.dao.DALResourceDownload;
import com.fenmenix.phoneclassroom.dao.DALResourceTask;
import com.fenmenix.phoneclassroom.dao.DALResourceTaskCategory;
import com.fenmenix.phoneclassroom.model.resource.ResourceCenter;
import com.fenmenix.phoneclassroom.model.resource.ResourceTask;
import com.fenmenix.phoneclassroom.model.resource.TaskResourceCategory;
import com.fenmenix.phoneclassroom.net.retrofit.NetHelper;
import com.fenmenix.phoneclassroom.newui.resource.bean.TaskResourceBean;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

/**
 * @Desc 资源中心-任务资源Handler
 */
public class ResourceTaskHandler {
    private DALResourceTask mDALResourceTask;
    private DALResourceTaskCategory mDALResourceTaskCategory;
    private DALResourceCenter mDALResourceCenter;
    private DALResourceDownload mDALResourceDownload;

    /**
     * Each DAO is built once from VkApplication.getContext(), so the handler does not depend on
     * the caller's context and all its methods share these four instances.
     */
    public ResourceTaskHandler() {
        mDALResourceTask = new DALResourceTask(VkApplication.getContext());
        mDALResourceTaskCategory = new DALResourceTaskCategory(VkApplication.getContext());
        mDALResourceCenter = new DALResourceCenter(VkApplication.getContext());
        mDALResourceDownload = new DALResourceDownload(VkApplication.getContext());
    }

    /**
     * 获取所有任务资源
     *
     * @param queryCondition 查询条件
     */
    public Flowable<List<TaskResourceBean>> getResourceTaskList(final int queryCondition) {
        // The user id is read when the Flowable is built, not when it is subscribed. A user switch
        // between the two would still request and store the earlier user's tasks.
        String serverid =
                ContentManagement.getContentManagement().getCurrentUser().getServerid();
        // flatMap sits before observeOn, so parsing and database writes run on the upstream thread
        // (subscription is moved to the io scheduler), and only the finished list is handed to the
        // main thread.
        return NetHelper.getInstance(VkApplication.getContext())
                .getApiWrapper()
                .getResourceTaskList(serverid)
                .subscribeOn(Schedulers.io())
                .flatMap(
                        new Function<String, Publisher<List<TaskResourceBean>>>() {
                            @Override
                            public Publisher<List<TaskResourceBean>> apply(String s)
                                    throws Exception {
                                // The response is first written to the local store and the list is
                                // then read back from it with queryCondition. If the response
                                // fails to parse, the stream ends with an error and no list is
                                // emitted.
                                parseResourceTaskJson(s);
                                List<TaskResourceBean> list =
                                        formatTaskResource(queryCondition);
                                // On success the stream emits exactly one list, which is empty when
                                // no task matches.
                                return Flowable.just(list == null ? new ArrayList<TaskResourceBean>() : list);
                            }
                        })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 根据筛选条件获取所有任务资源
     *
     * @param queryCondition 查询条件
     */
    public Flowable<List<TaskResourceBean>> getResourceTasksByFilter(final int queryCondition) {
        // Reads only the local store, with no network call. It therefore shows whatever the last
        // successful getResourceTaskList saved, or an empty list if nothing was saved.
        return Flowable.create(
                new FlowableOnSubscribe<List<TaskResourceBean>>() {
                    @Override
                    public void subscribe(FlowableEmitter<List<TaskResourceBean>> e)
                            throws Exception {
                        // The stream emits one list and then completes. A DAO exception thrown
                        // here reaches the subscriber as onError instead.
                        List<TaskResourceBean> list = formatTaskResource(queryCondition);
                        e.onNext(list == null ? new ArrayList<TaskResourceBean>() : list);
                        e.onComplete();
                    }
                },
                BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 根据筛选条件和输入词获取所有任务资源
     *
     * @param queryCondition 查询条件
     * @param searchCondition 输入条件
     */
    public Flowable<List<TaskResourceBean>> getResourceTasksBySearchConditionFilter(final int queryCondition,
                                                                                    final String searchCondition) {
        // Same local-only flow as getResourceTasksByFilter, but both the tasks and their nested
        // categories and resources are narrowed by searchCondition.
        return Flowable.create(
                new FlowableOnSubscribe<List<TaskResourceBean>>() {
                    @Override
                    public void subscribe(FlowableEmitter<List<TaskResourceBean>> e)
                            throws Exception {
                        List<TaskResourceBean> list = formatTaskResourceBySearchCondition(queryCondition, searchCondition);
                        e.onNext(list == null ? new ArrayList<TaskResourceBean>() : list);
                        e.onComplete();
                    }
                },
                BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 判断数据库是否为空
     */
    public boolean isEmptyForTask() {
        // A null result from the DAO counts as empty, the same as an empty list.
        List<ResourceTask> resourceTasks = mDALResourceTask.queryTasks();
        return resourceTasks == null || resourceTasks.isEmpty();
    }

    /**
     * 查询任务的最后修改时间
     */
    public long getTaskResourceModificationTime(long taskActivityId) {
        // Delegates straight to the task DAO; the value is kept per task action id.
        return mDALResourceTask.getTaskResourceModificationTime(taskActivityId);
    }

    /**
     * 更新任务的最后修改时间
     */
    public void updateTaskResourceModificationTime(long taskActivityId, long modificationTime) {
        mDALResourceTask.updateTaskResourceModificationTime(taskActivityId, modificationTime);
    }

    /**
     * Builds one bean per stored task matching queryCondition. Every nested category and resource
     * query uses the same condition. The result is never null: no matching tasks gives an empty
     * list.
     */
    private List<TaskResourceBean> formatTaskResource(final int queryCondition) {
        List<TaskResourceBean> taskResourceBeans = new ArrayList<>();
        List<ResourceTask> resourceTasks = mDALResourceTask.getTaskByCondition(queryCondition);
        if (resourceTasks != null && resourceTasks.size() > 0) {
            for (ResourceTask resourceTask : resourceTasks) {
                TaskResourceBean taskResourceBean = new TaskResourceBean();
                taskResourceBean.setResourceTask(resourceTask);
                // Categories are looked up by the task's action id, so a task with no stored
                // categories gets no resource list at all, and its bean's list stays null.
                List<TaskResourceCategory> taskResourceCategories =
                        mDALResourceTaskCategory.getCategoryByCondition(
                                resourceTask.getTaskActionId(), queryCondition);
                if (taskResourceCategories != null && taskResourceCategories.size() > 0) {
                    List<TaskResourceBean.TaskResourceCenterBean> resourceCenterBeans = new ArrayList<>();
                    for (TaskResourceCategory category : taskResourceCategories) {
                        List<ResourceCenter> resourceCenters =
                                mDALResourceCenter.getTaskResourceCenterByCondition(
                                        category.getId(), queryCondition);
                        // The count is written onto the DAO's category object before the null
                        // check, so a category whose query returns null still shows 0. Example: a
                        // category with 3 matching resources gets count 3 and contributes 3 beans.
                        category.setCount(resourceCenters == null ? 0 : resourceCenters.size());
                        if (resourceCenters == null) {
                            continue;
                        }
                        for (ResourceCenter resourceCenter : resourceCenters) {
                            TaskResourceBean.TaskResourceCenterBean resourceCenterBean =
                                    new TaskResourceBean.TaskResourceCenterBean();
                            // Several beans share the same category instance, so a later change to
                            // one category is seen through all of them.
                            resourceCenterBean.setCategory(category);
                            resourceCenterBean.setResourceCenter(resourceCenter);
                            // One download lookup per resource, so the cost grows with the total
                            // number of resources across all categories.
                            resourceCenterBean.setResourceDownload(
                                    mDALResourceDownload.queryResourceDownload(resourceCenter.getId()));
                            resourceCenterBeans.add(resourceCenterBean);
                        }
                    }
                    taskResourceBean.setResourceCenterBean(resourceCenterBeans);
                }
                // The task's resource count comes from the server unless the join found resources.
                // Example: server count 5, two categories with 3 and 1 matches gives 4. If both
                // categories match nothing, the list is empty and the count stays 5. If there are
                // no categories, the list is null and it also stays 5.
                if (taskResourceBean.getResourceCenterBean() == null) {
                    resourceTask.setResourceCount(resourceTask.getResourceCount());
                } else {
                    if (taskResourceBean.getResourceCenterBean().size() > 0) {
                        resourceTask.setResourceCount(taskResourceBean.getResourceCenterBean().size());
                    }
                }
                taskResourceBeans.add(taskResourceBean);
            }
        }
        return taskResourceBeans;
    }

    /**
     * Same join and counting rules as formatTaskResource. The only difference is that each DAO
     * call also takes searchCondition.
     */
    private List<TaskResourceBean> formatTaskResourceBySearchCondition(final int queryCondition, final String searchCondition) {
        List<TaskResourceBean> taskResourceBeans = new ArrayList<>();
        List<ResourceTask> resourceTasks = mDALResourceTask.getTaskBySearchCondition(queryCondition, searchCondition);
        if (resourceTasks != null && resourceTasks.size() > 0) {
            for (ResourceTask resourceTask : resourceTasks) {
                TaskResourceBean taskResourceBean = new TaskResourceBean();
                taskResourceBean.setResourceTask(resourceTask);
                List<TaskResourceCategory> taskResourceCategories =
                        mDALResourceTaskCategory.getCategoryBySearchCondition(
                                resourceTask.getTaskActionId(), queryCondition, searchCondition);
                if (taskResourceCategories != null && taskResourceCategories.size() > 0) {
                    List<TaskResourceBean.TaskResourceCenterBean> resourceCenterBeans = new ArrayList<>();
                    for (TaskResourceCategory category : taskResourceCategories) {
                        List<ResourceCenter> resourceCenters =
                                mDALResourceCenter.getTaskResourceCenterBySearchCondition(
                                        category.getId(), queryCondition, searchCondition);
                        category.setCount(resourceCenters == null ? 0 : resourceCenters.size());
                        if (resourceCenters == null) {
                            continue;
                        }
                        for (ResourceCenter resourceCenter : resourceCenters) {
                            TaskResourceBean.TaskResourceCenterBean resourceCenterBean =
                                    new TaskResourceBean.TaskResourceCenterBean();
                            resourceCenterBean.setCategory(category);
                            resourceCenterBean.setResourceCenter(resourceCenter);
                            resourceCenterBean.setResourceDownload(
                                    mDALResourceDownload.queryResourceDownload(resourceCenter.getId()));
                            resourceCenterBeans.add(resourceCenterBean);
                        }
                    }
                    taskResourceBean.setResourceCenterBean(resourceCenterBeans);
                }
                if (taskResourceBean.getResourceCenterBean() == null) {
                    resourceTask.setResourceCount(resourceTask.getResourceCount());
                } else {
                    if (taskResourceBean.getResourceCenterBean().size() > 0) {
                        resourceTask.setResourceCount(taskResourceBean.getResourceCenterBean().size());
                    }
                }
                taskResourceBeans.add(taskResourceBean);
            }
        }
        return taskResourceBeans;
    }

    /**
     * Every array element is parsed before the table is touched. A malformed element therefore
     * throws before clearResourceTask, and the previously stored tasks stay as they were.
     */
    private void parseResourceTaskJson(String json) {
        try {
            String serverid =
                    ContentManagement.getContentManagement().getCurrentUser().getServerid();
            List<ResourceTask> ResourceTasks = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                ResourceTask resourceTask = new ResourceTask();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // getLong, getString and getInt throw JSONException when a key is missing or has
                // the wrong type, so all four fields are required on every element.
                long TaskActId = jsonObject.getLong("TaskActId");
                String TaskActName = jsonObject.getString("TaskActName");
                int ResourceCount = jsonObject.getInt("ResourceCount");
                int Sort = jsonObject.getInt("Sort");
                resourceTask.setTaskActionId(TaskActId);
                resourceTask.setTaskActionName(TaskActName);
                resourceTask.setResourceCount(ResourceCount);
                resourceTask.setSort(Sort);
                // Tagging each row with the server id ties the stored tasks to the user who
                // fetched them.
                resourceTask.setUserId(serverid);
                ResourceTasks.add(resourceTask);
            }
            // Clearing first makes the saved set exactly the server's response. Tasks the server
            // no longer returns are dropped, and an empty array leaves the table empty.
            mDALResourceTask.clearResourceTask();
            mDALResourceTask.save(ResourceTasks);
        } catch (JSONException e) {
            // Wrapped as unchecked so this method needs no throws clause. Inside flatMap it ends
            // the stream with onError.
            throw new RuntimeException(e);
        }
    }
}
