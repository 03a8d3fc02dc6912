/*
 * Turns download records from the local database into ResourceDownloadBean lists, pairing each
 * record with the ResourceCenter row for its resource id, and hands them to the UI as Flowables.
 * Four private loaders call the DAO's complete or uncomplete query, each with or without a search
 * string, and share the same pairing loop. Four public methods wrap those loaders so the database
 * work runs on the io scheduler when subscribed and a single list arrives on the Android main
 * thread. Deletion is the only write and runs synchronously on the calling thread.
 */
package com.fenmenix.phoneclassroom.newui.resource.handler;

import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.dao.DALResourceCenter;
import com.fenmenix.phoneclassroom.dao.DALResourceDownload;
import com.fenmenix.phoneclassroom.model.resource.ResourceCenter;
import com.fenmenix.phoneclassroom.model.resource.ResourceDownload;
import com.fenmenix.phoneclassroom.newui.resource.bean.ResourceDownloadBean;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ResourceDownloadHandler {

    /**
     * Both DAOs are built once from the application context and reused by every query; they are
     * the handler's only state.
     */
    private DALResourceDownload mDALResourceDownload;
    private DALResourceCenter mDALResourceCenter;

    public ResourceDownloadHandler() {
        mDALResourceDownload = new DALResourceDownload(VkApplication.getContext());
        mDALResourceCenter = new DALResourceCenter(VkApplication.getContext());
    }

    /**
     * Returns a new list, never null: a null or empty query result gives an empty list. A download
     * whose resource id has no ResourceCenter row is dropped, so the list can be shorter than the
     * query result; for example 3 records with one missing center give 2 beans.
     */
    private List<ResourceDownloadBean> getDownloads() {
        List<ResourceDownloadBean> beans = new ArrayList<>();
        List<ResourceDownload> downloads = mDALResourceDownload.queryResourceDownloadsForComplete();
        if (downloads != null && downloads.size() > 0) {
            for (ResourceDownload download : downloads) {
                ResourceCenter resourceCenter = mDALResourceCenter.queryByResourceId(download.getResourceId());
                if (resourceCenter != null) {
                    beans.add(new ResourceDownloadBean(download, resourceCenter));
                }
            }
        }
        return beans;
    }

    /**
     * Same pairing as getDownloads, but the DAO filters the completed records by searchCondition
     * first; how the string is matched is decided in the DAO.
     */
    private List<ResourceDownloadBean> getDownloadsBySearchCondition(String searchCondition) {
        List<ResourceDownloadBean> beans = new ArrayList<>();
        List<ResourceDownload> downloads = mDALResourceDownload.queryResourceDownloadsForCompleteBySearchCondition(searchCondition);
        if (downloads != null && downloads.size() > 0) {
            for (ResourceDownload download : downloads) {
                ResourceCenter resourceCenter = mDALResourceCenter.queryByResourceId(download.getResourceId());
                if (resourceCenter != null) {
                    beans.add(new ResourceDownloadBean(download, resourceCenter));
                }
            }
        }
        return beans;
    }

    /**
     * Same pairing over the records from the DAO's uncomplete query; records without a
     * ResourceCenter are skipped.
     */
    private List<ResourceDownloadBean> getUnCompleteDownloads() {
        List<ResourceDownloadBean> beans = new ArrayList<>();
        List<ResourceDownload> downloads = mDALResourceDownload.queryResourceDownloadsForUnComplete();
        if (downloads != null && downloads.size() > 0) {
            for (ResourceDownload download : downloads) {
                ResourceCenter resourceCenter = mDALResourceCenter.queryByResourceId(download.getResourceId());
                if (resourceCenter != null) {
                    beans.add(new ResourceDownloadBean(download, resourceCenter));
                }
            }
        }
        return beans;
    }

    /**
     * Uncomplete records narrowed by searchCondition in the DAO, then paired and filtered as in
     * the other loaders.
     */
    private List<ResourceDownloadBean> getUnCompleteDownloadsBySearchCondition(String searchCondition) {
        List<ResourceDownloadBean> beans = new ArrayList<>();
        List<ResourceDownload> downloads = mDALResourceDownload.queryResourceDownloadsForUnCompleteBySearchCondition(searchCondition);
        if (downloads != null && downloads.size() > 0) {
            for (ResourceDownload download : downloads) {
                ResourceCenter resourceCenter = mDALResourceCenter.queryByResourceId(download.getResourceId());
                if (resourceCenter != null) {
                    beans.add(new ResourceDownloadBean(download, resourceCenter));
                }
            }
        }
        return beans;
    }

    /**
     * Nothing touches the database until subscription, and each new subscription runs the query
     * again. Exactly one list is emitted, then completion; an exception thrown by a DAO inside
     * subscribe is delivered as onError by Flowable.create.
     */
    public Flowable<List<ResourceDownloadBean>> getResourceDownloads() {
        return Flowable.create(new FlowableOnSubscribe<List<ResourceDownloadBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<ResourceDownloadBean>> emitter) throws Exception {
                emitter.onNext(getDownloads());
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * searchCondition is captured when this is called and used at subscription time; threading is
     * the same as getResourceDownloads.
     */
    public Flowable<List<ResourceDownloadBean>> getResourceDownloadsBySearchCondition(final String searchCondition) {
        return Flowable.create(new FlowableOnSubscribe<List<ResourceDownloadBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<ResourceDownloadBean>> emitter) throws Exception {
                emitter.onNext(getDownloadsBySearchCondition(searchCondition));
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Lazy single-list stream over the uncomplete records, io scheduler for the query and main
     * thread for delivery.
     */
    public Flowable<List<ResourceDownloadBean>> getUnCompleteResourceDownloads() {
        return Flowable.create(new FlowableOnSubscribe<List<ResourceDownloadBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<ResourceDownloadBean>> emitter) throws Exception {
                emitter.onNext(getUnCompleteDownloads());
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Combines the uncomplete query with searchCondition; one list, then completion.
     */
    public Flowable<List<ResourceDownloadBean>> getUnCompleteResourceDownloadsBySearchCondition(final String searchCondition) {
        return Flowable.create(new FlowableOnSubscribe<List<ResourceDownloadBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<ResourceDownloadBean>> emitter) throws Exception {
                emitter.onNext(getUnCompleteDownloadsBySearchCondition(searchCondition));
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike the queries this is not wrapped in a Flowable, so the delete runs on whatever thread
     * calls it.
     */
    public void deleteResourceDownload(long resourceId) {
        mDALResourceDownload.deleteResourceDownloads(resourceId);
    }

}
