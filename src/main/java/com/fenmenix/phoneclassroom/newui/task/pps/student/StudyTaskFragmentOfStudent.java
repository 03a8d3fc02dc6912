/*
 * Shows one category of a student's study tasks in a pull-to-refresh list and opens a task when it
 * is tapped. The first lazy load and each pull-down go through refresh(): it fetches the full list
 * as XML, replaces that category's rows in mDALTask, and refills the adapter from a sorted DAO
 * query. Pull-up goes through loadMore(), which asks for the page after the last stored task and
 * adds it to the same rows. A tap passes through readyGo() for an authentication check, then
 * getUnitOrElement() fetches the record and navigates. Every request joins mCompositeDisposable,
 * which onPause() clears.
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
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.config.ParserXmlFactory;
import com.fenmenix.phoneclassroom.dao.DALTask;
import com.fenmenix.phoneclassroom.model.TaskRecord;
import com.fenmenix.phoneclassroom.model.TaskUnitRecord;
import com.fenmenix.phoneclassroom.net.retrofit.NetHelper;
import com.fenmenix.phoneclassroom.ui.CustomProgressDialog;
import com.fenmenix.phoneclassroom.utils.SharePreferenceUtil;
import com.fenmenix.phoneclassroom.utils.TimeUtils;
import com.fenmenix.phoneclassroom.utils.TipHelper;
import com.fenmenix.phoneclassroom.view.CustomSingleDialog;
import com.fenmenix.phoneclassroom.view.PagerLoader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 课件学习任务中的各项任务选项
 *
 */
public class StudyTaskFragmentOfStudent extends LazyFragment {

    /**
     * Bundle key for the category id; newInstance() writes it and onCreate() reads it back.
     */
    private static final String ARG_CATEGORY_ID = "mCategoryId";
    /**
     * Prefix for the shared-preference key of the last full refresh time; the category id is
     * appended, so category 5 uses "studentStudyTask5" and each category throttles on its own.
     */
    private final static String TASK_REFRESH_TIME = "studentStudyTask";//上次刷新任务的时间
    /**
     * 任务类型ID
     * <p>
     */
    private long mCategoryId;

    /**
     * Holds the subscriptions of refresh(), loadMore() and getUnitOrElement(); clearing it in
     * onPause() disposes pending requests so their callbacks no longer run.
     */
    private CompositeDisposable mCompositeDisposable;

    private TaskServerDataHandler mHandler;
    private TaskAdapter mAdapter;
    private DALTask mDALTask;
    private PagerLoader mPagerLoader;
    private RecyclerView mRecyclerView;
    private TipHelper mTipHelper;
    private PtrClassicFrameLayout mPtrLayout;
    private SharePreferenceUtil mPreferenceUtil;

    /**
     * Server id of the current user, read once in onCreate() and sent by refresh(); loadMore() and
     * getUnitOrElement() read it again from ContentManagement.
     */
    private String currentUserId;
    /**
     * True until the first onResume(), which skips the DAO reread because loadData() starts a
     * network refresh itself.
     */
    private boolean isFirst = true;

    /**
     * 刷新时间间隔（秒）
     */
    private long globalRefreshIntervalTime;

    /**
     * Stores the category id as a serializable argument; onCreate() reads it with getLong and
     * falls back to -1 if the key is absent.
     */
    public static StudyTaskFragmentOfStudent newInstance(long categoryId) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_CATEGORY_ID, categoryId);

        StudyTaskFragmentOfStudent fragment = new StudyTaskFragmentOfStudent();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new TaskServerDataHandler(getActivity());
        mPreferenceUtil = new SharePreferenceUtil(getContext());
        // Minimum gap in seconds between pull-down refreshes; with the default 0, the check in
        // onRefreshBegin can never hold once the clock has moved past the last refresh, so every
        // pull refreshes.
        globalRefreshIntervalTime = mPreferenceUtil.getLong("refreshIntervalTime", 0);
        mDALTask = DALTask.getDefaultOrEmpty();
        mCompositeDisposable = new CompositeDisposable();

        // Dereferences the current user directly, so a user must already be set in
        // ContentManagement when this fragment is created.
        currentUserId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
        Bundle bundle = getArguments();
        // Without arguments mCategoryId keeps its default of 0.
        if (bundle != null) {
            mCategoryId = bundle.getLong(ARG_CATEGORY_ID, -1);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pps_task;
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

        mPagerLoader.setEmptyDescribe("暂时没有相应状态的任务");

        // Pull-up pages through loadMore(); pull-down goes through a time throttle before
        // refresh().
        mPtrLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadMore();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                long lastRefreshTime = mPreferenceUtil.getLong(TASK_REFRESH_TIME+mCategoryId, 0);
                long currentTime = new Date().getTime();
                // With an interval of 60 s and a last refresh 30000 ms ago, 30000 < 60000, so the
                // spinner just stops and no request is sent. If the clock reads earlier than the
                // stored time, the first test fails and refresh() runs.
                if (currentTime > lastRefreshTime && currentTime - lastRefreshTime < globalRefreshIntervalTime * 1000) {
                    mPtrLayout.refreshComplete();
                } else {
                    refresh();
                }

            }
        });

        // Taps go through readyGo(), which may show an authentication dialog instead of opening
        // the task.
        mAdapter.setOnItemClickListener(new TaskAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(TaskRecord taskRecord) {
                readyGo(taskRecord);
            }
        });

        // The reload button on the error or empty page calls refresh() directly, bypassing the
        // pull-down throttle.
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

        // 首次显示时由 loadData 加载，之后从本地数据库重新读取
        if (isFirst) {
            isFirst = false;
        } else {
            // Rebuilds the list from the local store on later resumes, using the "SortType"
            // preference (default true) for order, so the list shows what is stored now without a
            // network call.
            List<TaskRecord> TaskRecordList = mDALTask.getTaskListByCategoryAndUserId(mCategoryId, mPreferenceUtil.getBoolean("SortType", true));
            mAdapter.afterClearToAdd(TaskRecordList);
        }
    }

    @Override
    protected void loadData() {
        // Hides the list and shows the loading page until refresh() reports data, an empty result
        // or an error.
        mPtrLayout.setVisibility(View.GONE);
        mPagerLoader.onLoading();
        refresh();
    }

    /**
     * Requests the full list (RefreshType "1"). The map step runs on the io thread: it logs the
     * XML, stamps the refresh time, parses, and replaces the category's stored rows. The stamp is
     * written before parsing, so a response that then fails to parse still starts the throttle
     * window.
     */
    private void refresh() {
        Map<String, String> requestData = new HashMap<>();
        requestData.put("UserId", currentUserId);
        requestData.put("CategoryId", String.valueOf(mCategoryId));
        requestData.put("RefreshType", "1");
        NetHelper helper = NetHelper.getInstance(getContext());
        mCompositeDisposable.add(helper.getApiWrapper().getTaskListWithRecord(requestData)
                .subscribeOn(Schedulers.io())
                .map(new Function<String, List<TaskRecord>>() {
                    @Override
                    public List<TaskRecord> apply(String serverResult) throws Exception {
                        Logger.xml(serverResult);
                        mPreferenceUtil.setLong(TASK_REFRESH_TIME+mCategoryId, new Date().getTime());
                        List<TaskRecord> taskRecords = ParserXmlFactory.getInstance(getContext()).parserXml(serverResult);
                        // Clearing before saving makes the server list replace the category's
                        // rows; without the clear, stale tasks would stay alongside the new ones.
                        mDALTask.clearTaskRecordList(mCategoryId);
                        mDALTask.saveTaskRecordList(taskRecords);
                        return taskRecords;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSubscriber<List<TaskRecord>>() {
                    @Override
                    public void onNext(List<TaskRecord> taskRecords) {
                        mPtrLayout.refreshComplete();
                        // The adapter is filled from a fresh DAO query rather than the parsed
                        // list, so the order follows "SortType" and matches onResume() and
                        // loadMore().
                        if (taskRecords != null && taskRecords.size() > 0) {
                            mPtrLayout.setVisibility(View.VISIBLE);
                            mPagerLoader.onDone();
                            List<TaskRecord> TaskRecordList = mDALTask.getTaskListByCategoryAndUserId(mCategoryId, mPreferenceUtil.getBoolean("SortType", true));
                            Log.e("TAG", "sortType"+TaskRecordList);
                            mAdapter.afterClearToAdd(TaskRecordList);
                        } else {
                            mPtrLayout.setVisibility(View.GONE);
                            mPagerLoader.onEmpty();
                        }
                    }

                    // On failure the list is hidden and the error page appears; its reload
                    // callback retries through refresh().
                    @Override
                    public void onError(Throwable t) {
                        mPtrLayout.refreshComplete();
                        mPtrLayout.setVisibility(View.GONE);
                        mPagerLoader.onError();
                    }

                    @Override
                    public void onComplete() {
                        mPtrLayout.refreshComplete();
                    }
                })
        );
    }

    /**
     * Loads the next page using the last locally stored task as a cursor and merges the result
     * into the stored rows; triggered by pull-up.
     */
    public void loadMore() {
        long lastTaskActivityID = 0;
        String lastActivityStartTime = "";

        // Queries the DAO with the same category and sort flag; the last element of this list
        // becomes the paging cursor.
        List<TaskRecord> taskRecordList = mDALTask.getTaskListByCategoryAndUserIdAndIsFinishedNotNoStart(mCategoryId, mPreferenceUtil.getBoolean("SortType", true));
        // 以本地最后一条任务作为下一页的起点
        if (taskRecordList != null && taskRecordList.size() > 0) {
            lastTaskActivityID = taskRecordList.get(taskRecordList.size() - 1).getActivityId();
            long startTime = taskRecordList.get(taskRecordList.size() - 1).getStartTime();
            // Formats the start timestamp with millisecond precision for the server's
            // LastActivityStartTime field.
            lastActivityStartTime = TimeUtils.timestamp2String(startTime, "yyyy-MM-dd HH:mm:ss.SSS");

        }

        Map<String, String> requestData = new HashMap<>();
        requestData.put("UserId", ContentManagement.getContentManagement().getCurrentUser().getServerid());
        requestData.put("CategoryId", String.valueOf(mCategoryId));
        requestData.put("TaskActivityId", lastTaskActivityID + "");
        requestData.put("LastActivityStartTime", lastActivityStartTime);
        // RefreshType "0" marks a paging request, whereas refresh() sends "1" for the full list.
        requestData.put("RefreshType", "0");

        NetHelper helper = NetHelper.getInstance(getContext().getApplicationContext());
        mCompositeDisposable.add(helper.getApiWrapper().getTaskListWithRecord(requestData)
                .subscribeOn(Schedulers.io())
                .map(new Function<String, List<TaskRecord>>() {
                    @Override
                    public List<TaskRecord> apply(String serverResult) throws Exception {
                        List<TaskRecord> taskRecords = ParserXmlFactory.getInstance(getContext()).parserXml(serverResult);
                        // Saves without clearing first, so the new page is added to the rows
                        // already stored for the category.
                        mDALTask.saveTaskRecordList(taskRecords);
                        return taskRecords;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSubscriber<List<TaskRecord>>() {
                    @Override
                    public void onNext(List<TaskRecord> taskRecords) {
                        mPtrLayout.refreshComplete();
                        // Refills the whole adapter from the DAO, so the page appears in sorted
                        // position among the existing tasks rather than being appended at the end.
                        mAdapter.afterClearToAdd(mDALTask.getTaskListByCategoryAndUserId(mCategoryId, mPreferenceUtil.getBoolean("SortType", true)));
                    }

                    // A failed page only stops the spinner; the list and the stored rows stay
                    // unchanged.
                    @Override
                    public void onError(Throwable t) {
                        mPtrLayout.refreshComplete();
                    }

                    @Override
                    public void onComplete() {
                        mPtrLayout.refreshComplete();
                    }
                })
        );
    }

    /**
     * 任务需要认证且当前认证不可用时弹窗提示，否则获取任务记录并跳转
     *
     * @param taskRecord
     */
    private void readyGo(TaskRecord taskRecord) {
        // Tasks with NeedAuth 0 open at once, as do any tasks while authentication can be used;
        // otherwise a dialog chosen by the authentication state is shown.
        if (taskRecord.getNeedAuth() == 0 || AuthenticationManager.getInstance().canUse()) {
            getUnitOrElement(taskRecord.getTaskRecordId());
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("提示");
            if (AuthenticationManager.getInstance().getState() == 0) {//认证中
                builder.setMessage(R.string.authenticationingHint);
                builder.setPositiveButton(R.string.authenticationingConfirm, null);
            } else if (AuthenticationManager.getInstance().getState() == 2) {//认证失败

                builder.setMessage(AuthenticationManager.getInstance().getReason());
                builder.setNegativeButton(R.string.authenticationFailCancel, null);
                // Sends the user to AuthenticationActivity to retry after a failure.
                builder.setPositiveButton(R.string.authenticationFailConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(getContext(), AuthenticationActivity.class);
                        startActivity(intent);
                    }
                });
            } else {//未认证
                builder.setMessage(R.string.notAuthenticationHint);
                builder.setNegativeButton(R.string.notAuthenticationCancel, null);
                // Sends an unauthenticated user to AuthenticationActivity.
                builder.setPositiveButton(R.string.notAuthenticationConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(getContext(), AuthenticationActivity.class);
                        startActivity(intent);
                    }
                });
            }
            // The dialog cannot be dismissed by back or outside taps, so a button must be pressed.
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    // 通过任务记录Id获取任务记录，根据单元数量跳转到元素列表或单元列表
    private void getUnitOrElement(final long taskRecordId) {
        // Shows a progress dialog while the task record is fetched. The dialog is dismissed in
        // onNext, in onError, or by doOnCancel when the request is disposed, for example by
        // onPause() clearing mCompositeDisposable.
        final CustomProgressDialog LoadDialog = new CustomProgressDialog(getContext());
        LoadDialog.show();
        NetHelper netHelper = NetHelper.getInstance(getContext().getApplicationContext());
        mCompositeDisposable.add(netHelper.getApiWrapper().getSingleTaskRecord(ContentManagement.getContentManagement().getCurrentUser().getServerid(), taskRecordId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCancel(new Action() {
                    @Override
                    public void run() throws Exception {
                        LoadDialog.dismiss();
                    }
                })
                .subscribeWith(new DisposableSubscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        LoadDialog.dismiss();
                        Logger.xml(s);
                        // A non-null result is an error message from the server; it is shown in a
                        // dialog and no navigation happens.
                        String errorMsg = mHandler.parseErrorResponse(s);
                        if (errorMsg != null) {
                            CustomSingleDialog singleDialog = new CustomSingleDialog.Builder(getActivity())
                                    .setMessage(errorMsg)
                                    .create();
                            singleDialog.show();
                            return;
                        }

                        try {
                            // Runs before the DAO lookup below, which reads the unit records
                            // stored for this task record id.
                            mHandler.parseSingleTaskResponse(s);
                            List<TaskUnitRecord> unitRecordList = mDALTask.getTaskUnitRecordListByTaskRecordId(taskRecordId);

                            if (unitRecordList != null) {
                                // Exactly one unit skips the unit list and opens that unit's
                                // elements directly; zero units, several units, or a null list
                                // open the unit list instead.
                                if (unitRecordList.size() == 1) {
                                    NavigationController.getController().toTaskElementListActivity(getActivity(), unitRecordList.get(0).getId(), null, unitRecordList.get(0).getTaskRecordId());
                                } else {
                                    NavigationController.getController().toTaskUnitListActivity(getActivity(), taskRecordId, null);
                                }
                            } else {
                                NavigationController.getController().toTaskUnitListActivity(getActivity(), taskRecordId, null);
                            }

                        } catch (Exception e) {
                            // Parsing or navigation failures are only printed; the progress dialog
                            // is already dismissed, so the user stays on this list.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable t) {
                        // Network errors only close the progress dialog; no message is shown.
                        LoadDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));

    }

    @Override
    public void onPause() {
        super.onPause();
        // clear() disposes pending requests but, unlike dispose(), leaves the container usable, so
        // requests added after the fragment resumes are still tracked.
        if (mCompositeDisposable!=null&&!mCompositeDisposable.isDisposed()){
            mCompositeDisposable.clear();
        }
    }
}
