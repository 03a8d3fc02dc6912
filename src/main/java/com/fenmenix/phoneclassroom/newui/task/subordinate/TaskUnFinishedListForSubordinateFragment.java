/*
 * Shows a manager one subordinate's unfinished tasks in one category, with pull-to-refresh,
 * load-more and tap-to-open. Each network call sends a form map through NetHelper and gets an XML
 * string back, which ParserXmlFactory parses on the io thread. The parsed records are written into
 * DALTask, and the adapter is then refilled from a DALTask query rather than from the parsed list.
 * Refresh replaces the category's cached records, while load-more appends a page found from the
 * last cached record. All subscriptions share one CompositeDisposable, which is cleared when the
 * view is destroyed.
 */
package com.fenmenix.phoneclassroom.newui.task.subordinate;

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
import com.fenmenix.phoneclassroom.utils.L;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields set in onCreate are used by every later callback. loadData and onResume also need the
 * views and adapter that initViews assigns.
 */
public class TaskUnFinishedListForSubordinateFragment extends LazyFragment {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_TASK_CATEGORY_ID = "taskCategoryId";
    private static final String ARG_SUBORDINATE_USER_ID = "subordinateUserId";
    private static final String ARG_IS_FROM_GIFT = "isFromGift";
    private long                  mCategoryId;

    private String                subordinateUserId;
    /**
     * Lets onResume skip the first resume, whose list comes from the network refresh started in
     * loadData.
     */
    private boolean               isFirst=true;
    private PagerLoader           mPagerLoader;
    private PtrClassicFrameLayout mPtrLayout;
    private TaskAdapter           mAdapter;
    private TaskServerDataHandler mHandler;
    /**
     * Minimum gap between network refreshes, in seconds; onRefreshBegin multiplies it by 1000 to
     * compare with millisecond timestamps.
     */
    private long                  globalRefreshIntervalTime;
    private SharePreferenceUtil   mPreferenceUtil;
    private CompositeDisposable   mCompositeDisposable;
    /**
     * Server id of the signed-in user, sent as "managerid" on every list request.
     */
    private String                mManagerId;
    private boolean isFromGift;

    private DALTask mDALTask;

    /**
     * Arguments go into a Bundle, not fields, so the platform can restore them when it recreates
     * the fragment; onCreate copies them back.
     */
    public static TaskUnFinishedListForSubordinateFragment newInstance(long categoryId, String subordinateUserId,boolean isFromGift){
        Bundle args=new Bundle();
        args.putLong(ARG_TASK_CATEGORY_ID,categoryId);
        args.putString(ARG_SUBORDINATE_USER_ID,subordinateUserId);
        args.putBoolean(ARG_IS_FROM_GIFT,isFromGift);
        TaskUnFinishedListForSubordinateFragment fragment=new TaskUnFinishedListForSubordinateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCompositeDisposable = new CompositeDisposable();
        mPreferenceUtil = new SharePreferenceUtil(getContext());
        // Read only once here, so a changed interval takes effect only for a newly created
        // fragment.
        globalRefreshIntervalTime = mPreferenceUtil.getLong("refreshIntervalTime", 0L);
        mDALTask=DALTask.getDefaultOrEmpty();
        mHandler=new TaskServerDataHandler(getActivity());
        mManagerId= ContentManagement.getContentManagement().getCurrentUser().getServerid();
        Bundle args=this.getArguments();
        // Without arguments, mCategoryId stays 0 and subordinateUserId stays null, which the
        // request maps then send as the text "null" through the ""+ concatenation.
        if(args!=null){
            mCategoryId=args.getLong(ARG_TASK_CATEGORY_ID);
            subordinateUserId=args.getString(ARG_SUBORDINATE_USER_ID);
            isFromGift=args.getBoolean(ARG_IS_FROM_GIFT,false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subordinate_unfinished_task;
    }

    @Override
    public void onResume() {
        // Later resumes redisplay the local cache without any network call. The "SortType"
        // preference (default true) picks the order, and isFromGift picks the gift-filtered query.
        super.onResume();
        if(isFirst)
            isFirst=false;
        else{
            List<TaskRecord> tasks;
            if(isFromGift){
                tasks=mDALTask.getTaskListByCategoryAndUserIdAndGift(1,0, mCategoryId,mPreferenceUtil.getBoolean("SortType", true));

            }else{
                tasks=mDALTask.getTaskListByCategoryAndUserId(1,0, mCategoryId,mPreferenceUtil.getBoolean("SortType", true));

            }
            // afterClearToAdd swaps the whole adapter content, so the cache query result replaces
            // any rows already shown.
            mAdapter.afterClearToAdd(tasks);
        }
    }

    @Override
    protected void initViews() {
        mPagerLoader = (PagerLoader) mView.findViewById(R.id.pageLoader);
        mPtrLayout = (PtrClassicFrameLayout) mView.findViewById(R.id.ptrLayout);
        RecyclerView recyclerView = (RecyclerView) mView.findViewById(R.id.rv_subordinateTaskList);
        // The application context is used so the adapter and layout manager hold no reference to
        // the hosting activity.
        mAdapter = new TaskAdapter(getContext().getApplicationContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext().getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);
        mPagerLoader.setEmptyDescribe("暂时没有相应状态的任务");
        mPtrLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadMore();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Each category keeps its own timestamp, which refresh() writes. Example: with an
                // interval of 60 s, a last refresh at 1,000,000 ms and now 1,030,000 ms, the gap
                // is 30,000 < 60,000, so the request is skipped. If now is not after the stored
                // time (clock moved back, or no refresh yet), or the interval is 0, the request
                // goes ahead.
                String key = "lastUnFinishRefreshTime" + mCategoryId;
                long lastRefreshTime = mPreferenceUtil.getLong(key, 0L);
                long nowTime = new Date().getTime();
                // skip the network refresh while still inside the configured interval
                if (nowTime > lastRefreshTime && (nowTime - lastRefreshTime) < globalRefreshIntervalTime * 1000L) {
                    // The header must be closed by hand here, because no request will call
                    // refreshComplete.
                    mPtrLayout.refreshComplete();
                    return;
                }
                refresh();
            }
        });
        mAdapter.setOnItemClickListener(new TaskAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final TaskRecord task) {
                readyGo(task);
            }
        });

        // Fired from the PagerLoader's error or empty view, so the user can retry without a pull
        // gesture.
        mPagerLoader.setOnReloadCallback(new PagerLoader.onReloadCallback() {
            @Override
            public void onReload() {
                refresh();
            }
        });

    }

    @Override
    protected void loadData() {
        // The list stays hidden while the loader spins; refresh() shows it again on data or error,
        // and leaves it hidden when the result is empty.
        mPtrLayout.setVisibility(View.GONE);
        mPagerLoader.onLoading();
        refresh();
        L.e("从网络获取已经完成的任务");
    }

    private void refresh() {
        // Refresh sends RefreshType "1" and no paging cursor; loadMore sends "0" with
        // TaskActivityId and LastActivityStartTime.
        String RefreshType = "1";
        Map<String, String> map=new HashMap<>();
        map.put("managerid",""+ mManagerId);
        map.put("SubordinateId",""+subordinateUserId);
        map.put("RefreshType",""+RefreshType);
        map.put("ListRecordType","0");
        map.put("categoryid",""+mCategoryId);
        NetHelper helper=NetHelper.getInstance(getContext().getApplicationContext());
        Disposable disposable = helper.getApiWrapper().getSubordinateTaskList(map).subscribeOn(Schedulers.io())
                .map(new Function<String, List<TaskRecord>>() {
                    @Override
                    public List<TaskRecord> apply(String s) throws Exception {
                        Logger.xml(s);
                        // This is stored as soon as a response arrives, before parsing. So the
                        // cooldown in onRefreshBegin starts even if parsing then throws and
                        // onError runs.
                        mPreferenceUtil.setLong("lastUnFinishRefreshTime" + mCategoryId, new Date().getTime());
                        List<TaskRecord> taskRecords=ParserXmlFactory.getInstance(getContext()).parserXml(s);
                        // Clearing before saving replaces the category's cached records with the
                        // fresh result instead of merging them.
                        mDALTask.clearTaskRecordList(0,mCategoryId);
                        mDALTask.saveTaskRecordList(taskRecords);
                        return taskRecords;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSubscriber<List<TaskRecord>>() {
                    @Override
                    public void onNext(List<TaskRecord> s) {
                        mPtrLayout.refreshComplete();
                        // The empty check looks at the parsed server list, but the rows shown come
                        // from the cache query that follows.
                        if (s != null && s.size() > 0) {
                            mPtrLayout.setVisibility(View.VISIBLE);
                            mPagerLoader.onDone();
                            // Written only when the server returned records, unlike
                            // lastUnFinishRefreshTime, which is written for any response.
                            mPreferenceUtil.setLong("refreshTimeUnFinishTask" + mCategoryId, new Date().getTime());
                            List<TaskRecord> tasks;
                            if(isFromGift){
                                tasks=mDALTask.getTaskListByCategoryAndUserIdAndGift(1,0, mCategoryId,mPreferenceUtil.getBoolean("SortType", true));
                            }else{
                                tasks=mDALTask.getTaskListByCategoryAndUserId(1,0, mCategoryId,mPreferenceUtil.getBoolean("SortType", true));
                            }
                            mAdapter.afterClearToAdd(tasks);

                        } else {
                            mPtrLayout.setVisibility(View.GONE);
                            mPagerLoader.onEmpty();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // The list is made visible again so the pull gesture stays reachable,
                        // while the loader shows its error view with the reload callback.
                        mPtrLayout.setVisibility(View.VISIBLE);
                        mPagerLoader.onError();
                        mPtrLayout.refreshComplete();
                    }

                    @Override
                    public void onComplete() {
                        // Also called in onNext; calling it again once the stream ends only closes
                        // the header if it is still open.
                        mPtrLayout.refreshComplete();
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    private void loadMore() {
        // The paging cursor comes from the last record of this cache query in the current sort
        // order. Example: if that record has activity id 57, the request sends TaskActivityId=57
        // and its start time formatted to milliseconds. With an empty or null cache, it sends 0
        // and an empty start time.
        List<TaskRecord> tasks=mDALTask.getTaskListByCategoryAndUserIdAndIsFinishedNotNoStart(0, mCategoryId,mPreferenceUtil.getBoolean("SortType", true));
        long maxId=0;
        String startTimeStr="";
        if(tasks!=null&&tasks.size()>0){
            int position=tasks.size()-1;
            maxId=tasks.get(position).getActivityId();
            startTimeStr=TimeUtils.timestamp2String(tasks.get(position).getStartTime(),"yyyy-MM-dd HH:mm:ss.SSS");
        }

        Map<String, String> map=new HashMap<>();
        map.put("managerid",""+ mManagerId);
        map.put("SubordinateId",""+subordinateUserId);
        map.put("TaskActivityId",""+maxId);
        map.put("LastActivityStartTime",startTimeStr);
        map.put("RefreshType","0");
        map.put("ListRecordType","0");
        map.put("categoryid",""+mCategoryId);
        NetHelper helper=NetHelper.getInstance(getContext().getApplicationContext());
        // map sits before subscribeOn here, but subscribeOn still moves the upstream subscription
        // to the io thread, so parsing and the DALTask writes run off the main thread, as in
        // refresh().
        Disposable disposable = helper.getApiWrapper().getSubordinateTaskList(map)
                .map(new Function<String, List<TaskRecord>>() {
                    @Override
                    public List<TaskRecord> apply(String s) throws Exception {
                        Logger.xml(s);
                        List<TaskRecord> taskRecords=ParserXmlFactory.getInstance(getContext()).parserXml(s);
                        // The new page is saved without clearing, so it adds to the records
                        // refresh() cached. lastUnFinishRefreshTime is not touched, so load-more
                        // does not start the refresh cooldown.
                        mDALTask.saveTaskRecordList(taskRecords);
                        return taskRecords;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSubscriber<List<TaskRecord>>() {
                    @Override
                    public void onNext(List<TaskRecord> s) {
                        // The whole list is requeried and replaced, so the new page appears merged
                        // into the sorted cache rather than appended at the end.
                        mPtrLayout.refreshComplete();
                        List<TaskRecord> tasks;
                        if(isFromGift){
                            tasks=mDALTask.getTaskListByCategoryAndUserIdAndGift(1,0, mCategoryId,mPreferenceUtil.getBoolean("SortType", true));
                        }else{
                            tasks=mDALTask.getTaskListByCategoryAndUserId(1,0, mCategoryId,mPreferenceUtil.getBoolean("SortType", true));
                        }
                        mAdapter.afterClearToAdd(tasks);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failed page only closes the footer; no error view is shown and the
                        // cache is unchanged.
                        mPtrLayout.refreshComplete();
                    }

                    @Override
                    public void onComplete() {
                        mPtrLayout.refreshComplete();
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    private void readyGo(final TaskRecord record) {
        // Only tasks with a nonzero getNeedAuth are gated, and only while canUse() is false.
        // Otherwise the flow goes straight to fetching the task.
        if (record.getNeedAuth() != 0 && !AuthenticationManager.getInstance().canUse()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("提示");
            // State 0 offers only a confirm button that closes the dialog. State 2 shows
            // getReason() and offers to open AuthenticationActivity, and any other state offers
            // the same with a different message.
            if (AuthenticationManager.getInstance().getState() == 0) {
                builder.setMessage(R.string.authenticationingHint);
                builder.setPositiveButton(R.string.authenticationingConfirm, null);
            } else if (AuthenticationManager.getInstance().getState() == 2) {
                builder.setMessage(AuthenticationManager.getInstance().getReason());
                builder.setNegativeButton(R.string.authenticationFailCancel, null);
                builder.setPositiveButton(R.string.authenticationFailConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(getContext(), AuthenticationActivity.class);
                        startActivity(i);
                    }
                });
            } else {
                builder.setMessage(R.string.notAuthenticationHint);
                builder.setNegativeButton(R.string.notAuthenticationCancel, null);
                builder.setPositiveButton(R.string.notAuthenticationConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(getContext(), AuthenticationActivity.class);
                        startActivity(i);
                    }
                });
            }
            // The dialog cannot be dismissed with back or an outside tap; it closes only through
            // one of its buttons.
            builder.setCancelable(false);
            builder.create().show();
            // Returning here means no task request is made until the user taps again.
            return;
        }
        getUnitOrElement(record.getTaskRecordId());
    }

    private void getUnitOrElement(final long tid) {
        // The progress dialog is shown before subscribing and is dismissed on every path: onNext,
        // onError, or cancellation.
        final CustomProgressDialog progressDialog = new CustomProgressDialog(getContext());
        progressDialog.show();
        Disposable disposable = NetHelper.getInstance(getContext().getApplicationContext()).getApiWrapper()
                .getSubordinateSingleTaskRecord(ContentManagement.getContentManagement().getCurrentUser().getServerid(),
                        tid,subordinateUserId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCancel(new Action() {
                    @Override
                    public void run() throws Exception {
                        progressDialog.dismiss();
                    }
                })
                .subscribeWith(new DisposableSubscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        progressDialog.dismiss();
                        // A non-null result is a server error message; it is shown in a dialog and
                        // no navigation happens.
                        String error = mHandler.parseErrorResponse(s);
                        if (error != null) {
                            new CustomSingleDialog.Builder(getActivity()).setMessage(error).create().show();
                            return;
                        }
                        try {
                            mHandler.parseSingleTaskResponse(s);

                            // Navigation is decided from the units cached for tid, read after
                            // parsing. With exactly one unit, the unit list is skipped and that
                            // unit's element list opens. With zero, several or a null list, the
                            // unit list for tid opens.
                            List<TaskUnitRecord> units= mDALTask.getTaskUnitRecordListByTaskRecordId(tid);
                            if(units!=null){
                                if(units.size()==1){
                                    NavigationController.getController().toTaskElementListActivity(getActivity(), units.get(0).getId(),subordinateUserId,units.get(0).getTaskRecordId());
                                }else{
                                    NavigationController.getController().toTaskUnitListActivity(getActivity(), tid,subordinateUserId);
                                }
                            }else{
                                NavigationController.getController().toTaskUnitListActivity(getActivity(), tid,subordinateUserId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A network failure only closes the dialog; no message is shown.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        mCompositeDisposable.add(disposable);
    }



    @Override
    public void onDestroyView() {
        // clear() also cancels a pending getUnitOrElement request, which triggers its doOnCancel
        // and dismisses its progress dialog.
        super.onDestroyView();
        // Requests end with the views they fill, not at a pause, since a resume starts none again.
        // clear() keeps the container usable, so requests for a recreated view can still be added.
        if(mCompositeDisposable!=null&&!mCompositeDisposable.isDisposed()){
            mCompositeDisposable.clear();
        }
    }
}
