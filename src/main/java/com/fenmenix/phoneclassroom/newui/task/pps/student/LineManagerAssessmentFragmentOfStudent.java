/*
 * Shows the current student's line-manager assessment tasks as a pull-to-refresh list, fetched
 * from the server and cached in the local task store. Each network result is written to the store
 * first, and the list is then always reread from the store with the saved "SortType" order, so the
 * store, not the response, is what the adapter shows. Refresh replaces the cached category-1
 * records, while load-more sends the last stored record as a cursor and appends. Tapping a task
 * checks authentication, then fetches that single record and opens either its element list or its
 * unit list. All subscriptions share one CompositeDisposable that is cleared on pause.
 */
package com.fenmenix.phoneclassroom.newui.task.pps.student;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.adapter.TaskAdapter;
import com.fenmenix.phoneclassroom.authentication.AuthenticationActivity;
import com.fenmenix.phoneclassroom.base.LazyFragment;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.bll.TaskServerDataHandler;
import com.fenmenix.phoneclassroom.common.AuthenticationManager;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.config.ParserXmlFactory;
import com.fenmenix.phoneclassroom.dao.DALTask;
import com.fenmenix.phoneclassroom.model.TaskRecord;
import com.fenmenix.phoneclassroom.model.TaskUnitRecord;
import com.fenmenix.phoneclassroom.net.retrofit.NetHelper;
import com.fenmenix.phoneclassroom.ui.CustomProgressDialog;
import com.fenmenix.phoneclassroom.utils.SharePreferenceUtil;
import com.fenmenix.phoneclassroom.utils.TimeUtils;
import com.fenmenix.phoneclassroom.view.CustomSingleDialog;
import com.fenmenix.phoneclassroom.view.PagerLoader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.Date;
import java.util.List;

public class LineManagerAssessmentFragmentOfStudent extends LazyFragment {
    private TaskAdapter mAdapter;
    /**
     * Set from the arguments in onCreate: -1 if the bundle lacks the key, left at 0 if there are
     * no arguments. Used only to build the preference key of the last-refresh time.
     */
    private long mCategoryId;
    private PagerLoader mPagerLoader;
    private TaskServerDataHandler mHandler;
    private RecyclerView mRecyclerView;
    private DALTask mDALTask;
    private CompositeDisposable mComPositeDisposable;
    private String mCurrentUserId;

    private PtrClassicFrameLayout mPtrLayout;
    /**
     * Minimum gap between pull-to-refresh requests, in seconds (multiplied by 1000 before
     * comparing with milliseconds). With 0, the throttle check never matches and every pull
     * refreshes.
     */
    private long globalRefreshIntervalTime;
    private SharePreferenceUtil mPreferenceUtil;

    /**
     * Lets onResume skip its local reload on the first resume, so the list is only reloaded
     * locally on later resumes.
     */
    private boolean isFirst = true;


    private static final String ARG_TASK_CATEGORY_ID = "taskCategoryId";

    /**
     * Puts the category id in the fragment arguments rather than a field, so the framework can
     * restore it when it recreates the fragment.
     */
    public static LineManagerAssessmentFragmentOfStudent newInstance(long taskCategoryId) {
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_TASK_CATEGORY_ID, taskCategoryId);
        LineManagerAssessmentFragmentOfStudent fragment = new LineManagerAssessmentFragmentOfStudent();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pps_task;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new TaskServerDataHandler(getActivity());
        mComPositeDisposable = new CompositeDisposable();
        mPreferenceUtil = new SharePreferenceUtil(getContext());
        // Read once per onCreate, so a changed interval takes effect only for fragments created
        // later.
        globalRefreshIntervalTime = mPreferenceUtil.getLong("refreshIntervalTime", 0);
        mDALTask = DALTask.getDefaultOrEmpty();
        // Throws if no current user is set, so this fragment must only be created after a user is
        // known.
        mCurrentUserId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCategoryId = bundle.getLong(ARG_TASK_CATEGORY_ID, -1);
        }
    }

    @Override
    protected void initViews() {
        mPagerLoader = (PagerLoader) mView.findViewById(R.id.pageLoader);
        mPtrLayout = (PtrClassicFrameLayout) mView.findViewById(R.id.ptrLayout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.rv_ppsTask);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new TaskAdapter(getContext().getApplicationContext());
        mRecyclerView.setAdapter(mAdapter);
        mPagerLoader.setEmptyDescribe("您的直线经理尚未对您进行过关评估");
        mPtrLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadMore();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The last successful-response time for this category, in epoch milliseconds,
                // written by refresh; 0 if none, which always allows a refresh.
                long lastRefreshTime = mPreferenceUtil.getLong("otherAssessTask" + mCategoryId, 0);
                long currentTime = new Date().getTime();
                //首先判断当前时间是否大于上次加载的时间，然后再判断间隔时间是否小于我们的刷新间隔时间
                if (currentTime > lastRefreshTime && (currentTime - lastRefreshTime < globalRefreshIntervalTime * 1000)) {
                    //这种情况不刷新
                    mPtrLayout.refreshComplete();
                } else {
                    refresh();
                }
            }
        });
        mAdapter.setOnItemClickListener(new TaskAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(TaskRecord task) {
                readyGo(task);
            }
        });
        mPagerLoader.setOnReloadCallback(new PagerLoader.onReloadCallback() {
            @Override
            public void onReload() {
                refresh();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
        } else {
            // Rebuilds the list from the local store only, with no network call, so changes saved
            // locally while the fragment was hidden show up.
            mAdapter.afterClearToAdd(mDALTask.getTaskListByCategoryAndUserId(1, mPreferenceUtil.getBoolean("SortType", true)));
        }
    }

    @Override
    protected void loadData() {
        // Hides the list and shows the loader's loading state until refresh's onNext or onError
        // picks the empty, error or done state.
        mPtrLayout.setVisibility(View.GONE);
        mPagerLoader.onLoading();
        refresh();
    }

    /**
     * Fetches the first page, with an empty cursor and an empty start time, and replaces the
     * cached records of category 1 with it. The parsing and database work in map runs on the io
     * scheduler, and only the UI updates run on the main thread.
     */
    private void refresh() {
        Disposable d = NetHelper.getInstance(getContext().getApplicationContext()).getApiWrapper()
                .getTaskActivityListForMeByManagerAssessment(mCurrentUserId,"","",0)
                .subscribeOn(Schedulers.io())
                .map(new Function<String, List<TaskRecord>>() {
                    @Override
                    public List<TaskRecord> apply(String response) throws Exception {
                        // Stamps the throttle time as soon as a response arrives, before parsing.
                        // A response that then fails to parse still counts as a refresh for the
                        // interval check.
                        mPreferenceUtil.setLong("otherAssessTask" + mCategoryId, new Date().getTime());
                        List<TaskRecord> list = ParserXmlFactory.getInstance(getContext()).parserXml(response, 1);
                        Logger.d("这是学员查看别人对我的评论" + list);
                        // Clearing before saving makes the cache hold exactly this page. Stale
                        // tasks removed on the server do not linger.
                        mDALTask.clearTaskRecordList(1);
                        mDALTask.saveTaskRecordList(list);
                        return list;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSubscriber<List<TaskRecord>>() {
                    @Override
                    public void onNext(List<TaskRecord> tasks) {
                        mPtrLayout.refreshComplete();
                        // The emptiness test uses the parsed response, but the rows shown come
                        // from a fresh sorted store query.
                        if(tasks != null && tasks.size() > 0) {
                            mPtrLayout.setVisibility(View.VISIBLE);
                            mPagerLoader.onDone();
                            List<TaskRecord> taskRecords = mDALTask.getTaskListByCategoryAndUserId(1,mPreferenceUtil.getBoolean("SortType",true));
                            Logger.d("sortType" + taskRecords);
                            mAdapter.afterClearToAdd(taskRecords);
                        } else {
                            mPtrLayout.setVisibility(View.GONE);
                            mPagerLoader.onEmpty();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        Logger.e(t, "获取别人对我的任务失败");
                        mPtrLayout.refreshComplete();
                        mPtrLayout.setVisibility(View.GONE);
                        mPagerLoader.onError();
                    }

                    @Override
                    public void onComplete() {
                        mPtrLayout.refreshComplete();
                    }
                });
        mComPositeDisposable.add(d);
    }

    /**
     * Pages by cursor: the last record of the sorted store query (excluding not-started tasks, per
     * the DAO method used) supplies the activity id and start time. The server returns what
     * follows that record, and the new rows are saved without clearing. Example: if the last
     * record has activity id 57, "57" and its start time formatted as "yyyy-MM-dd HH:mm:ss.SSS"
     * are sent. With no stored records, "0" and an empty time are sent.
     */
    private void loadMore(){
        List<TaskRecord>  taskRecords = mDALTask.getTaskListByCategoryAndUserIdAndIsFinishedNotNoStart(1,mPreferenceUtil.getBoolean("SortType",true));
        long taskActivityId = 0;
        String taskActivityStartTime = "";
        if(taskRecords != null && taskRecords.size() > 0){
            taskActivityId = taskRecords.get(taskRecords.size() - 1).getActivityId();
            taskActivityStartTime =  TimeUtils.timestamp2String(taskRecords.get(taskRecords.size() - 1).getStartTime(),"yyyy-MM-dd HH:mm:ss.SSS");

        }
        Disposable d = NetHelper.getInstance(getContext().getApplicationContext()).getApiWrapper()
                .getTaskActivityListForMeByManagerAssessment(mCurrentUserId,taskActivityId + "",taskActivityStartTime,0)
                .subscribeOn(Schedulers.io())
                .map(new Function<String, List<TaskRecord>>() {
                    @Override
                    public List<TaskRecord> apply(String response) throws Exception {
                        Logger.d("这是学员查看别人对我的评论" + response);
                        List<TaskRecord> taskRecords = ParserXmlFactory.getInstance(getContext()).parserXml(response, 1);
                        mDALTask.saveTaskRecordList(taskRecords);
                        return taskRecords;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSubscriber<List<TaskRecord>>() {
                    @Override
                    public void onNext(List<TaskRecord> tasks) {
                        // The whole sorted list is reread and redrawn, not just appended, so new
                        // rows land in sort order among the old ones.
                        List<TaskRecord> taskRecords = mDALTask.getTaskListByCategoryAndUserId(1,mPreferenceUtil.getBoolean("SortType",true));
                        Logger.d("sortType" + taskRecords);
                        mAdapter.afterClearToAdd(taskRecords);
                    }

                    @Override
                    public void onError(Throwable t) {
                        Logger.e(t, "获取别人对我的任务失败");
                        // Unlike refresh, an error here leaves the current list visible and only
                        // stops the load-more indicator.
                        mPtrLayout.refreshComplete();
                    }

                    @Override
                    public void onComplete() {
                        mPtrLayout.refreshComplete();
                    }
                });
        mComPositeDisposable.add(d);
    }

    /**
     * Tasks with a non-zero needAuth flag open only when the authentication manager allows use.
     * Otherwise a non-cancelable dialog is shown, chosen by state: 0 gives a hint with a single
     * button, 2 shows the manager's reason and offers to open AuthenticationActivity, and any
     * other state shows the not-authenticated hint with the same offer.
     */
    private void readyGo(TaskRecord taskRecord) {
        if (0 != taskRecord.getNeedAuth() && !AuthenticationManager.getInstance().canUse()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("提示");
            if (AuthenticationManager.getInstance().getState()==0) {
                builder.setMessage(R.string.authenticationingHint);
                builder.setPositiveButton(R.string.authenticationingConfirm,null);
            } else if (AuthenticationManager.getInstance().getState()==2) {
                builder.setMessage(AuthenticationManager.getInstance().getReason());
                builder.setNegativeButton(R.string.authenticationFailCancel,null);
                builder.setPositiveButton(R.string.authenticationFailConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getContext(), AuthenticationActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                builder.setMessage(R.string.notAuthenticationHint);
                builder.setNegativeButton(R.string.notAuthenticationCancel,null);
                builder.setPositiveButton(R.string.notAuthenticationConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getContext(), AuthenticationActivity.class);
                        startActivity(intent);
                    }
                });
            }
            // Not cancelable: the dialog can be left only through one of its buttons.
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            getUnitOrElement(taskRecord.getTaskRecordId());
        }
    }
    //从服务器获取单条任务记录，再跳转到单元或元素列表
    private void getUnitOrElement(final long recordId) {
        // Shown before subscribing and dismissed in onNext, in onError, or through doOnCancel when
        // the subscription is disposed, for example by onPause.
        final CustomProgressDialog dialog = new CustomProgressDialog(getContext());
        dialog.show();
        Disposable disposable = NetHelper.getInstance(getContext().getApplicationContext()).getApiWrapper()
                .getSingleTaskRecord(ContentManagement.getContentManagement().getCurrentUser().getServerid(), recordId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCancel(new Action() {
                    @Override
                    public void run() throws Exception {
                        dialog.dismiss();
                    }
                })
                .subscribeWith(new DisposableSubscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        dialog.dismiss();
                        // A non-null result means the server reported an error; its text is shown
                        // and no navigation happens.
                        String error = mHandler.parseErrorResponse(s);
                        if (error != null) {
                            CustomSingleDialog.Builder builder = new CustomSingleDialog.Builder(getActivity());
                            builder.setMessage(error);
                            builder.create().show();
                        } else {
                            try {
                                // The unit records are read from the local store right after this
                                // call, so navigation depends on this parse having saved the
                                // record's units for recordId.
                                mHandler.parseSingleTaskResponse(s, 1);
                                List<TaskUnitRecord> unitRecords = mDALTask.getTaskUnitRecordListByTaskRecordId(recordId);
                                if (unitRecords != null) {
                                    // Exactly one unit skips the unit list and opens that unit's
                                    // element list directly. Zero units, several units or a null
                                    // result all open the unit list.
                                    if (unitRecords.size() == 1) {
                                        NavigationController.getController().toTaskElementListActivity(getActivity(), unitRecords.get(0).getId(), null, unitRecords.get(0).getTaskRecordId(),
                                                1);
                                    } else {
                                        NavigationController.getController().toTaskUnitListActivity(getActivity(), recordId, null, 1);
                                    }
                                } else {
                                    NavigationController.getController().toTaskUnitListActivity(getActivity(), recordId, null, 1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                CustomSingleDialog.Builder builder = new CustomSingleDialog.Builder(getActivity());
                                builder.setMessage("获取任务详情失败");
                                builder.create().show();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        Logger.e(t,"下属获取其他人对自己的评估是出错");
                        dialog.dismiss();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        mComPositeDisposable.add(disposable);
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mComPositeDisposable != null && !mComPositeDisposable.isDisposed()) {
            // clear() disposes the pending requests but keeps the container usable, so refreshes
            // started after resuming can still be added. dispose() would make later additions be
            // disposed immediately.
            mComPositeDisposable.clear();
        }
    }
}
