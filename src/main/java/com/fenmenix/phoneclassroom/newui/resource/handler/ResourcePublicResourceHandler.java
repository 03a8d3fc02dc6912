/*
 * Fetches the resources of one public category from the server, saves them with their category
 * links, and returns them paired with local download records. getPublicResource chains the network
 * call, parseJson's two saves and formatPublicResource's read-back, so the emitted list comes from
 * the database and not from the response. isEmptyForResource checks the same resource table
 * synchronously with condition 0. The three DAOs are the only shared state.
 */
package com.fenmenix.phoneclassroom.newui.resource.handler;

import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.dao.DALResourceCenter;
import com.fenmenix.phoneclassroom.dao.DALResourceDownload;
import com.fenmenix.phoneclassroom.dao.DALResourcePublicCategory;
import com.fenmenix.phoneclassroom.model.resource.PublicResourceCenterRelation;
import com.fenmenix.phoneclassroom.model.resource.ResourceCenter;
import com.fenmenix.phoneclassroom.net.retrofit.NetHelper;
import com.fenmenix.phoneclassroom.newui.resource.bean.PublicResourceBean;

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

public class ResourcePublicResourceHandler {

    private DALResourcePublicCategory mDALResourcePublicCategory;
    private DALResourceCenter mDALResourceCenter;
    private DALResourceDownload mDALResourceDownload;

    public ResourcePublicResourceHandler() {
        mDALResourcePublicCategory = new DALResourcePublicCategory(VkApplication.getContext());
        mDALResourceCenter = new DALResourceCenter(VkApplication.getContext());
        mDALResourceDownload = new DALResourceDownload(VkApplication.getContext());
    }

    public Flowable<List<PublicResourceBean.PublicResourceCenterBean>>
    getPublicResource(final long categoryId, final int queryCondition) {
        // Read at call time, before subscription, and sent with the request so the server returns
        // that user's data.
        String serverId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
        return NetHelper.getInstance(VkApplication.getContext())
                .getApiWrapper().getPublicResource(serverId, categoryId)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<String, Publisher<List<PublicResourceBean.PublicResourceCenterBean>>>() {
                    @Override
                    public Publisher<List<PublicResourceBean.PublicResourceCenterBean>> apply(String data) throws Exception {
                        // Saving must come first: formatPublicResource reads by the requested
                        // categoryId, so it returns the rows stored under that id after this
                        // response is saved.
                        parseJson(data);
                        List<PublicResourceBean.PublicResourceCenterBean> resultList = formatPublicResource(categoryId, queryCondition);
                        return Flowable.just(resultList == null ? new ArrayList<PublicResourceBean.PublicResourceCenterBean>() : resultList);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    public boolean isEmptyForResource(long categoryId) {
        // Passes 0, the same value as ResourceCondition.QUERY_ALL, as the condition; a null result
        // from the DAO also counts as empty.
        List<ResourceCenter> publicResourceCenters = mDALResourceCenter.getPublicResourceCenterByCondition(categoryId, 0);
        return publicResourceCenters == null || publicResourceCenters.isEmpty();
    }

    /**
     * Expects an object with CategoryId and a Resources array. Each resource needs Id, Name,
     * FileExtension, Size, Url and Sort. The category id saved is the one in the response, not the
     * one requested. A missing key throws JSONException before anything is saved, and the stream
     * ends with onError.
     */
    private void parseJson(String data) {
        // Read outside the try, so a failing user lookup is not wrapped and propagates as it is,
        // before any parsing.
        String serverId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
        List<PublicResourceCenterRelation> relationList = new ArrayList<>();
        List<ResourceCenter> centerList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            long categoryId = jsonObject.getLong("CategoryId");
            JSONArray jsonArray = jsonObject.getJSONArray("Resources");
            // Relations and centers are built side by side, one of each per element, and are saved
            // only after the whole array has parsed.
            for (int index = 0; index < jsonArray.length(); index++) {
                jsonObject = jsonArray.getJSONObject(index);
                long resourceId = jsonObject.getLong("Id");
                String resourceName = jsonObject.getString("Name");
                String extension = jsonObject.getString("FileExtension");
                String size = jsonObject.getString("Size");
                String url = jsonObject.getString("Url");
                int sort = jsonObject.getInt("Sort");
                PublicResourceCenterRelation relation = new PublicResourceCenterRelation(categoryId, resourceId, serverId);
                relationList.add(relation);
                // Size arrives as a string and goes through Long.parseLong; a non-numeric value
                // throws NumberFormatException, which is not caught here, ends the stream with
                // onError and happens before either save.
                ResourceCenter center = new ResourceCenter(resourceId, resourceName, Long.parseLong(size),
                        0, sort, url, extension, serverId);
                centerList.add(center);
            }
            // Two separate saves, relations first; if saveResourceCenters throws, nothing here
            // undoes the relations already saved.
            mDALResourcePublicCategory.savePublicResourceCenterRelations(relationList);
            mDALResourceCenter.saveResourceCenters(centerList);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * One bean per resource row matching categoryId and queryCondition, each paired with what
     * queryResourceDownload returns for its id; returns a new list, empty when nothing matches,
     * never null.
     */
    private List<PublicResourceBean.PublicResourceCenterBean> formatPublicResource(long categoryId, int queryCondition) {
        List<PublicResourceBean.PublicResourceCenterBean> resultList = new ArrayList<>();
        List<ResourceCenter> publicResourceCenters = mDALResourceCenter.getPublicResourceCenterByCondition(categoryId, queryCondition);
        if (publicResourceCenters != null && publicResourceCenters.size() > 0) {
            for (ResourceCenter resourceCenter : publicResourceCenters) {
                PublicResourceBean.PublicResourceCenterBean centerBean = new PublicResourceBean.PublicResourceCenterBean();
                centerBean.setResourceCenter(resourceCenter);
                centerBean.setResourceDownload(mDALResourceDownload.queryResourceDownload(resourceCenter.getId()));
                resultList.add(centerBean);
            }
        }
        return resultList;
    }
}
