/*
 * Loads public resource categories for the current user and builds PublicResourceBean lists that
 * pair each category with its resources and each resource's download record. getPublicCategory
 * fetches the category list from the server, stores it through parseJson, then rebuilds the result
 * from the database with formatPublicResource; the two filter methods only read the database. When
 * a category has matching local resources, its count is replaced by how many there are. All three
 * Flowables subscribe on the io scheduler and deliver on the Android main thread, and the three
 * DAOs are the only state shared by every call.
 */
package com.fenmenix.phoneclassroom.newui.resource.handler;

import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.dao.DALResourceCenter;
import com.fenmenix.phoneclassroom.dao.DALResourceDownload;
import com.fenmenix.phoneclassroom.dao.DALResourcePublicCategory;
import com.fenmenix.phoneclassroom.model.resource.PublicResourceCategory;
import com.fenmenix.phoneclassroom.model.resource.ResourceCenter;
import com.fenmenix.phoneclassroom.net.retrofit.NetHelper;
import com.fenmenix.phoneclassroom.newui.resource.bean.PublicResourceBean;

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

public class ResourcePublicCategoryHandler {

    /**
     * Category table access, used for the category lists and also for the stored modification
     * times.
     */
    private DALResourcePublicCategory mDALResourcePublicCategory;
    private DALResourceCenter mDALResourceCenter;
    private DALResourceDownload mDALResourceDownload;

    public ResourcePublicCategoryHandler() {
        mDALResourcePublicCategory = new DALResourcePublicCategory(VkApplication.getContext());
        mDALResourceCenter = new DALResourceCenter(VkApplication.getContext());
        mDALResourceDownload = new DALResourceDownload(VkApplication.getContext());
    }

    /**
     * serverId is read when this method is called, not when the stream is subscribed. The returned
     * list is read back from the database after saving, not taken straight from the response. If
     * the response does not parse, the stream ends with an error and no list is emitted.
     */
    public Flowable<List<PublicResourceBean>> getPublicCategory(final int queryCondition) {
        String serverId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
        return NetHelper.getInstance(VkApplication.getContext())
                .getApiWrapper().getPublicResourceCategoryList(serverId)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<String, Publisher<List<PublicResourceBean>>>() {
                    @Override
                    public Publisher<List<PublicResourceBean>> apply(String data) throws Exception {
                        // Order matters: parseJson stores the categories first, so the read that
                        // follows includes what this response just saved.
                        parseJson(data);
                        // The same queryCondition selects both the categories and the resources
                        // inside each one.
                        List<PublicResourceBean> resultList = formatPublicResource(queryCondition);
                        return Flowable.just(resultList == null ? new ArrayList<PublicResourceBean>() : resultList);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reads only the local database, with no network call, so it returns whatever categories an
     * earlier getPublicCategory saved; one list, then completion.
     */
    public Flowable<List<PublicResourceBean>> getPublicResourceByFilter(final int queryCondition) {
        return Flowable.create(new FlowableOnSubscribe<List<PublicResourceBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<PublicResourceBean>> emitter) throws Exception {
                emitter.onNext(formatPublicResource(queryCondition));
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Like getPublicResourceByFilter, but the DAOs also narrow both categories and resources by
     * searchCondition.
     */
    public Flowable<List<PublicResourceBean>> getPublicResourceBySearchConditionFilter(final int queryCondition, final String searchCondition) {
        return Flowable.create(new FlowableOnSubscribe<List<PublicResourceBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<PublicResourceBean>> emitter) throws Exception {
                emitter.onNext(formatPublicResourceBySearchCondition(queryCondition, searchCondition));
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A null result from the DAO counts as empty as well as an empty list; this runs synchronously
     * on the calling thread.
     */
    public boolean isEmptyForPublicCategory() {
        List<PublicResourceCategory> categories = mDALResourcePublicCategory.queryCategories();
        return categories == null || categories.isEmpty();
    }

    /**
     * Synchronous read through the category DAO on the calling thread.
     */
    public long getPublicResourceModification(long categoryId) {
        return mDALResourcePublicCategory.getPublicResourceModificationTime(categoryId);
    }

    /**
     * Synchronous write through the category DAO on the calling thread.
     */
    public void updatePublicResourceModification(long currentUserId, long modificationTime) {
        mDALResourcePublicCategory.updatePublicResourceModificationTime(currentUserId, modificationTime);
    }

    /**
     * Builds one bean per category even when it has no resources, pairing each resource with the
     * record from queryResourceDownload for its id. For example a category the server reported
     * with 5 resources but with 2 matching local rows ends with count 2; with 0 matching rows it
     * keeps 5. Returns a new list, never null.
     */
    private List<PublicResourceBean> formatPublicResource(int queryCondition) {
        List<PublicResourceBean> resultList = new ArrayList<>();
        List<PublicResourceCategory> publicResourceCategories = mDALResourcePublicCategory.getPublicResourceByCondition(queryCondition);
        if (publicResourceCategories != null && publicResourceCategories.size() > 0) {
            for (PublicResourceCategory category : publicResourceCategories) {
                List<ResourceCenter> publicResourceCenters = mDALResourceCenter.getPublicResourceCenterByCondition(category.getId(), queryCondition);
                List<PublicResourceBean.PublicResourceCenterBean> publicResourceCenterBeans = new ArrayList<>();
                if (publicResourceCenters != null && publicResourceCenters.size() > 0) {
                    for (ResourceCenter resourceCenter : publicResourceCenters) {
                        PublicResourceBean.PublicResourceCenterBean resourceCenterBean = new PublicResourceBean.PublicResourceCenterBean();
                        resourceCenterBean.setResourceCenter(resourceCenter);
                        resourceCenterBean.setResourceDownload(mDALResourceDownload.queryResourceDownload(resourceCenter.getId()));
                        publicResourceCenterBeans.add(resourceCenterBean);
                    }
                }
                // Without local resources the category keeps the count reported by the server
                if (publicResourceCenterBeans.size() <= 0) {
                    category.setCount(category.getCount());
                } else {
                    // setCount changes the category object returned by the DAO, and that object
                    // goes straight into the bean.
                    category.setCount(publicResourceCenterBeans.size());
                }
                resultList.add(new PublicResourceBean(category, publicResourceCenterBeans));
            }
        }
        return resultList;
    }

    /**
     * Mirrors formatPublicResource with searchCondition added to both the category and the
     * resource query; the count rule and the one-bean-per-category rule are the same.
     */
    private List<PublicResourceBean> formatPublicResourceBySearchCondition(int queryCondition, String searchCondition) {
        List<PublicResourceBean> resultList = new ArrayList<>();
        List<PublicResourceCategory> publicResourceCategories =
                mDALResourcePublicCategory.getPublicResourceBySearchCondition(queryCondition, searchCondition);
        if (publicResourceCategories != null && publicResourceCategories.size() > 0) {
            for (PublicResourceCategory category : publicResourceCategories) {
                List<ResourceCenter> publicResourceCenters =
                        mDALResourceCenter.getPublicResourceCenterBySearchCondition(category.getId(), queryCondition, searchCondition);
                List<PublicResourceBean.PublicResourceCenterBean> publicResourceCenterBeans = new ArrayList<>();
                if (publicResourceCenters != null && publicResourceCenters.size() > 0) {
                    for (ResourceCenter resourceCenter : publicResourceCenters) {
                        PublicResourceBean.PublicResourceCenterBean resourceCenterBean = new PublicResourceBean.PublicResourceCenterBean();
                        resourceCenterBean.setResourceCenter(resourceCenter);
                        resourceCenterBean.setResourceDownload(mDALResourceDownload.queryResourceDownload(resourceCenter.getId()));
                        publicResourceCenterBeans.add(resourceCenterBean);
                    }
                }
                if (publicResourceCenterBeans.size() <= 0) {
                    category.setCount(category.getCount());
                } else {
                    category.setCount(publicResourceCenterBeans.size());
                }
                resultList.add(new PublicResourceBean(category, publicResourceCenterBeans));
            }
        }
        return resultList;
    }

    /**
     * Every element needs CategoryId, CategoryName, Sort and ResourceCount. A missing key or a
     * wrong type throws JSONException, which is rethrown unchecked and ends the stream with
     * onError. Because saving happens after the loop, one bad element means no category from this
     * response is stored. Other exceptions, such as a failing user lookup, also propagate and end
     * the stream with onError.
     */
    private void parseJson(String data) {
        try {
            List<PublicResourceCategory> categories = new ArrayList<>();
            // serverId is read again at parse time, so saved categories carry the user who is
            // current when the response arrives, which is not necessarily the one read when the
            // request was built.
            String serverId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
            JSONArray resultArray = new JSONArray(data);
            // An empty array builds an empty list, and saveCategories is still called with it.
            for (int index = 0; index < resultArray.length(); index++) {
                JSONObject jsonObject = resultArray.getJSONObject(index);
                long categoryId = jsonObject.getLong("CategoryId");
                String categoryName = jsonObject.getString("CategoryName");
                int sort = jsonObject.getInt("Sort");
                int resourceCount = jsonObject.getInt("ResourceCount");
                categories.add(new PublicResourceCategory(categoryId, 0L, categoryName, sort, resourceCount, serverId));
            }
            mDALResourcePublicCategory.saveCategories(categories);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
