/*
 * Fetches the categories and resources of one task from the server, stores them as categories,
 * resources and the two relation tables linking task to category and category to resource, then
 * reads them back as per-resource beans. getResourceTaskResource runs parse then format in one
 * stream, delivering on the Android main thread. isEmptyForTaskResource checks the stored data
 * without any network call. Unlike the task list handler, nothing is cleared before saving.
 */
package com.fenmenix.phoneclassroom.newui.resource.handler;

import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.dao.DALResourceCenter;
import com.fenmenix.phoneclassroom.dao.DALResourceDownload;
import com.fenmenix.phoneclassroom.dao.DALResourceTaskCategory;
import com.fenmenix.phoneclassroom.model.resource.ResourceCenter;
import com.fenmenix.phoneclassroom.model.resource.TaskResourceCategory;
import com.fenmenix.phoneclassroom.model.resource.TaskResourceCategoryRelation;
import com.fenmenix.phoneclassroom.model.resource.TaskResourceCenterRelation;
import com.fenmenix.phoneclassroom.net.retrofit.NetHelper;
import com.fenmenix.phoneclassroom.newui.resource.bean.TaskResourceBean;

import io.reactivex.Flowable;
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
 * @Desc 任务资源详情Handler
 */
public class ResourceTaskResourceHandler {
    private DALResourceTaskCategory mDALResourceTaskCategory;
    private DALResourceCenter mDALResourceCenter;
    private DALResourceDownload mDALResourceDownload;

    /**
     * The three DAOs are created once from VkApplication.getContext() and shared by every method
     * of this handler.
     */
    public ResourceTaskResourceHandler() {
        mDALResourceTaskCategory = new DALResourceTaskCategory(VkApplication.getContext());
        mDALResourceCenter = new DALResourceCenter(VkApplication.getContext());
        mDALResourceDownload = new DALResourceDownload(VkApplication.getContext());
    }

    /**
     * 获取任务资源
     */
    public Flowable<List<TaskResourceBean.TaskResourceCenterBean>> getResourceTaskResource(final long taskActivityId, final int queryCondition) {
        // Captured when the Flowable is built, so a later user switch does not change the request
        // already prepared.
        String serverid = ContentManagement.getContentManagement().getCurrentUser().getServerid();
        return NetHelper.getInstance(VkApplication.getContext())
                .getApiWrapper()
                .getResourceTaskResource(serverid, taskActivityId)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<String, Publisher<List<TaskResourceBean.TaskResourceCenterBean>>>() {
                    @Override
                    public Publisher<List<TaskResourceBean.TaskResourceCenterBean>> apply(String s)
                            throws Exception {
                        // Saving must finish before formatResource runs, because the beans are
                        // read back from the store. A parse error ends the stream with onError and
                        // emits no list.
                        parseResourceTaskResource(s);
                        return Flowable.just(formatResource(taskActivityId, queryCondition));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 判断任务资源是否为空
     */
    public boolean isEmptyForTaskResource(long taskActionId) {
        // Checks with query condition 0 and sums resources across all categories. Example: two
        // categories with 0 and 2 resources gives 2, so false. No categories, or 0 and 0, gives
        // true.
        List<TaskResourceCategory> taskResourceCategories =
                mDALResourceTaskCategory.getCategoryByCondition(taskActionId, 0);
        if (taskResourceCategories != null && taskResourceCategories.size() > 0) {
            int size = 0;
            for (TaskResourceCategory category : taskResourceCategories) {
                List<ResourceCenter> resourceCenters =
                        mDALResourceCenter.getTaskResourceCenterByCondition(category.getId(), 0);
                if (resourceCenters != null) {
                    size += resourceCenters.size();
                }
            }
            return size == 0;
        }
        return true;
    }

    /**
     * All four lists are filled before anything is saved, so a malformed entry aborts the whole
     * response and none of it is stored.
     */
    private void parseResourceTaskResource(String json) {
        String serverid = ContentManagement.getContentManagement().getCurrentUser().getServerid();
        List<TaskResourceCategoryRelation> taskResourceCategoryRelations = new ArrayList<>();
        List<TaskResourceCategory> taskResourceCategories = new ArrayList<>();
        List<ResourceCenter> resourceCenters = new ArrayList<>();
        List<TaskResourceCenterRelation> taskResourceCenterRelations = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Relations are keyed by the TaskActId in the body, while formatResource later queries
            // with the id passed to getResourceTaskResource. The two must match for the saved rows
            // to be found.
            long taskActivityId = jsonObject.getLong("TaskActId");
            JSONArray jsonArray = jsonObject.getJSONArray("ResourceList");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                long CategoryId = jsonObject1.getLong("CategoryId");
                String CategoryName = jsonObject1.getString("CategoryName");
                int Sort = jsonObject1.getInt("Sort");
                TaskResourceCategoryRelation taskResourceCategoryRelation =
                        new TaskResourceCategoryRelation(taskActivityId, CategoryId, serverid);
                taskResourceCategoryRelations.add(taskResourceCategoryRelation);
                TaskResourceCategory taskResourceCategory =
                        new TaskResourceCategory(CategoryId, 0L, CategoryName, Sort, 0, serverid);
                taskResourceCategories.add(taskResourceCategory);
                JSONArray jsonArray1 = jsonObject1.getJSONArray("Resources");
                for (int j = 0; j < jsonArray1.length(); j++) {
                    JSONObject jsonObject2 = jsonArray1.getJSONObject(j);
                    long Id = jsonObject2.getLong("Id");
                    String Name = jsonObject2.getString("Name");
                    String FileExtension = jsonObject2.getString("FileExtension");
                    // Size arrives as a string and is converted with Long.parseLong below. A
                    // non-numeric value throws NumberFormatException, which the JSONException
                    // catch does not cover, so it leaves the method unwrapped.
                    String Size = jsonObject2.getString("Size");
                    String Url = jsonObject2.getString("Url");
                    int Sort1 = jsonObject2.getInt("Sort");
                    ResourceCenter resourceCenter =
                            new ResourceCenter(
                                    Id,
                                    Name,
                                    Long.parseLong(Size),
                                    0,
                                    Sort1,
                                    Url,
                                    FileExtension,
                                    serverid);
                    resourceCenters.add(resourceCenter);
                    TaskResourceCenterRelation taskResourceCenterRelation =
                            new TaskResourceCenterRelation(CategoryId, Id, serverid);
                    taskResourceCenterRelations.add(taskResourceCenterRelation);
                }
            }
            // Saved in this order: task-category links, categories, resources, then
            // category-resource links. Rows left over from earlier fetches are not removed here.
            mDALResourceTaskCategory.saveTaskResourceCategoryRelations(
                    taskResourceCategoryRelations);
            mDALResourceTaskCategory.saveTaskResourceCategories(taskResourceCategories);
            mDALResourceCenter.saveResourceCenters(resourceCenters);
            mDALResourceTaskCategory.saveTaskResourceCenterRelations(taskResourceCenterRelations);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Flattens all resources of the task's matching categories into one list, each bean carrying
     * its category and download record. The result is never null, and categories with no resources
     * contribute nothing.
     */
    private List<TaskResourceBean.TaskResourceCenterBean> formatResource(
            long taskActivityId, final int queryCondition) {
        List<TaskResourceBean.TaskResourceCenterBean> resourceCenterBeans = new ArrayList<>();
        List<TaskResourceCategory> taskResourceCategories =
                mDALResourceTaskCategory.getCategoryByCondition(taskActivityId, queryCondition);
        if (taskResourceCategories != null && taskResourceCategories.size() > 0) {
            for (TaskResourceCategory category : taskResourceCategories) {
                List<ResourceCenter> resourceCenters =
                        mDALResourceCenter.getTaskResourceCenterByCondition(
                                category.getId(), queryCondition);
                // Set before the size check, so a category with no resources still gets count 0.
                // All beans from one category share this instance.
                category.setCount(resourceCenters == null ? 0 : resourceCenters.size());
                if (resourceCenters != null && resourceCenters.size() > 0) {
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
            }
        }
        return resourceCenterBeans;
    }
}
