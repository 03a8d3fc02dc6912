/*
 * Shows a line manager the tasks of one subordinate in one task category, with the local database
 * (DALTask) as the source the list is always redrawn from. refresh() requests the first page
 * (RefreshType 1), replaces that category's cached records and redraws the list; pull-up runs
 * loadMore(), which requests the page after the last cached record (RefreshType 0) and adds it to
 * the cache. Tapping a task runs an authentication check, then fetches that task's detail and
 * opens either its only unit's element list or its unit list. Every request goes into one
 * CompositeDisposable, which is cleared when the view is destroyed.
 */
package com.fenmenix.phoneclassroom.newui.task.pps.manager;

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
import com.fenmenix.phoneclassroom.net.retrofit.ApiWrapper;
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
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @说明 直线经理作为评估的父任务列表
 **/
public class ManagerAssessFragment extends LazyFragment {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_TASK_CATEGORY_ID = "taskCategoryId";
    private static final String ARG_SUBORDINATE_USER_ID = "subordinateUserId";
    /**
     * The first onResume is skipped; every later one redraws the list from the database only, with
     * no network call.
     */
    private boolean isFirst = true;
    private PagerLoader mPagerLoader;
    private PtrClassicFrameLayout mPtrLayout;
    private TaskAdapter mAdapter;
    private DALTask mDALTask;
    private TaskServerDataHandler mHandler;
    private CompositeDisposable mCompositeDisposable;
    /**
     * Minimum pull-to-refresh gap in seconds, read once in onCreate; the default 0 turns the
     * throttle in onRefreshBegin off, because no time difference is below 0 ms.
     */
    private long globalRefreshIntervalTime;
    private SharePreferenceUtil mPreferenceUtil;

    /**
     * Id of the signed-in user, sent to the server as the manager id.
     */
    private String mManagerId;
    private String subordinateUserId;
    private long mCategoryId;

    /**
     * @param taskCategoryId 任务类别ID
     * @param userId         学员ID
     * @return 评论列表
     */
    public static ManagerAssessFragment newInstance(long taskCategoryId, String userId) {
        // The ids travel as fragment arguments rather than fields, so the framework restores them
        // when it recreates the fragment.
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_TASK_CATEGORY_ID, taskCategoryId);
        bundle.putString(ARG_SUBORDINATE_USER_ID, userId);
        ManagerAssessFragment fragment = new ManagerAssessFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before any request, because refresh, loadMore and getUnitOrElement all add
        // their subscriptions to it.
        mCompositeDisposable = new CompositeDisposable();
        mPreferenceUtil = new SharePreferenceUtil(getContext());
        globalRefreshIntervalTime = mPreferenceUtil.getLong("refreshIntervalTime", 0);
        mDALTask = DALTask.getDefaultOrEmpty();
        mHandler = new TaskServerDataHandler(getActivity());
        // Requires a current user; without one this line throws before the view is built.
        mManagerId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
        Bundle bundle = getArguments();
        // With no arguments the category stays 0 and the subordinate id stays null.
        if (bundle != null) {
            mCategoryId = bundle.getLong(ARG_TASK_CATEGORY_ID);
            subordinateUserId = bundle.getString(ARG_SUBORDINATE_USER_ID);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subordinate_unfinished_task;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
            return;
        }

        // The stored "SortType" flag, default true, is passed to the query on every redraw, so any
        // sort change is picked up on the next resume.
        mAdapter.afterClearToAdd(mDALTask.getTaskListByCategoryAndUserId(mCategoryId, mPreferenceUtil.getBoolean("SortType",true)));
    }

    @Override
    protected void initViews() {
        mPagerLoader = mView.findViewById(R.id.pageLoader);
        mPtrLayout = (PtrClassicFrameLayout) mView.findViewById(R.id.ptrLayout);
        RecyclerView recyclerView = (RecyclerView) mView.findViewById(R.id.rv_subordinateTaskList);
        // Newest list items come from the database, so the adapter is only ever refilled whole
        // through afterClearToAdd.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mAdapter = new TaskAdapter(getContext().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        mPagerLoader.setEmptyDescribe("暂时没有相应状态的任务");

        mPtrLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadMore();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Throttle: the key holds the time of the last refresh response for this category.
                // Example: interval 30 gives 30000 ms; with the last response at 1,000,000 and now
                // 1,010,000 the gap is 10,000, so no request is sent. If now is not after the
                // stored time, as after a clock change, a refresh runs.
                long lastRefreshTime = mPreferenceUtil.getLong("managerAssessTask" + mCategoryId, 0);
                long nowTime = new Date().getTime();
                if (nowTime > lastRefreshTime && nowTime - lastRefreshTime < globalRefreshIntervalTime * 1000L) {
                    // No request is made, so the spinner must be closed here or it keeps spinning.
                    mPtrLayout.refreshComplete();
                } else {
                    refresh();
                }
            }
        });

        mAdapter.setOnItemClickListener(new TaskAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(TaskRecord item) {
                readyGo(item);
            }
        });

        // The reload button on the error or empty page repeats the first-page request.
        mPagerLoader.setOnReloadCallback(new PagerLoader.onReloadCallback() {
            @Override
            public void onReload() {
                refresh();
            }
        });
    }

    @Override
    protected void loadData() {
        // The list stays hidden until refresh's onNext shows it or onError and the empty case swap
        // in their own pages.
        mPtrLayout.setVisibility(View.GONE);
        mPagerLoader.onLoading();
        refresh();
        L.e("从网络获取已经完成的任务");
    }

    /**
     * @说明 从网络重新获取数据
     */
    private void refresh() {
        // First-page request parameters; string concatenation turns a null subordinate id into the
        // text "null".
        Map<String, String> map = new HashMap<>();
        map.put("managerid", mManagerId + "");
        map.put("SubordinateId", subordinateUserId + "");
        map.put("RefreshType", "1");
        map.put("categoryid", mCategoryId + "");
        NetHelper netHelper = NetHelper.getInstance(getContext().getApplicationContext());
        // subscribeOn(io) makes the network call and the map step, which parses XML and writes to
        // the database, run off the main thread.
        mCompositeDisposable.add(netHelper.getApiWrapper().getSubordinateTaskList(map)
                .subscribeOn(Schedulers.io())
                .map(new Function<String, List<TaskRecord>>() {
                    @Override
                    public List<TaskRecord> apply(String s) throws Exception {
                        Logger.xml(s);
                        // The throttle timestamp is written as soon as a response arrives, before
                        // parsing.
                        mPreferenceUtil.setLong("managerAssessTask" + mCategoryId, new Date().getTime());
                        List<TaskRecord> lists = ParserXmlFactory.getInstance(getContext()).parserXml(s);
                        // The category is cleared before saving so the new first page replaces all
                        // cached pages, including ones added by loadMore.
                        mDALTask.clearTaskRecordList(mCategoryId);
                        mDALTask.saveTaskRecordList(lists);
                        return lists;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSubscriber<List<TaskRecord>>() {
                    @Override
                    public void onNext(List<TaskRecord> taskRecords) {
                        // An empty or null result shows the empty page; otherwise the list is
                        // redrawn from the database query, not from the parsed list, so the stored
                        // sort flag applies.
                        mPtrLayout.refreshComplete();
                        if (taskRecords != null && taskRecords.size() > 0) {
                            mPtrLayout.setVisibility(View.VISIBLE);
                            mPagerLoader.onDone();
                            List<TaskRecord> dalTaskList = mDALTask.getTaskListByCategoryAndUserId(mCategoryId,mPreferenceUtil.getBoolean("SortType",true));
                            mAdapter.afterClearToAdd(dalTaskList);
                        } else {
                            mPtrLayout.setVisibility(View.GONE);
                            mPagerLoader.onEmpty();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failed refresh hides the list and shows the error page, whose reload
                        // button calls refresh again.
                        mPtrLayout.refreshComplete();
                        mPtrLayout.setVisibility(View.GONE);
                        mPagerLoader.onError();
                        Logger.e(t, "直线经理下属任务获取失败");
                    }

                    @Override
                    public void onComplete() {
                        // Also closes the spinner, so it stops even if onNext did not run.
                        mPtrLayout.refreshComplete();
                    }
                }));

    }

    /**
     * @说明 向服务器去获取更多除了正常的更多数据
     */
    private void loadMore() {
        // The paging cursor is the last record of this query: its activity id and its start time
        // formatted as yyyy-MM-dd HH:mm:ss.SSS. With no records the cursor is id 0 and an empty
        // time.
        List<TaskRecord> dateList = mDALTask.getTaskListByCategoryAndUserIdAndIsFinishedNotNoStart(mCategoryId,mPreferenceUtil.getBoolean("SortType",true));
        long taskActivityId = 0L;
        String LastActivityStartTime = "";
        if (dateList != null && dateList.size() > 0) {
            taskActivityId = dateList.get(dateList.size() - 1).getActivityId();
            LastActivityStartTime = TimeUtils.timestamp2String(dateList.get(dateList.size() - 1).getStartTime(), "yyyy-MM-dd HH:mm:ss.SSS");
        }

        Map<String, String> map = new HashMap<>();
        map.put("managerid", mManagerId + "");
        map.put("SubordinateId", subordinateUserId + "");
        map.put("TaskActivityId", taskActivityId + "");
        map.put("LastActivityStartTime", LastActivityStartTime);
        // RefreshType 0 asks for the page after the cursor; unlike refresh, nothing is cleared, so
        // the new records are added to the cache.
        map.put("RefreshType", "0");
        map.put("categoryid", mCategoryId + "");
        ApiWrapper apiWrapper = NetHelper.getInstance(getContext().getApplicationContext()).getApiWrapper();
        // subscribeOn applies to the whole upstream even though it comes after map, so parsing and
        // saving also run on the io thread here.
        mCompositeDisposable.add(apiWrapper.getSubordinateTaskList(map)
                .map(new Function<String, List<TaskRecord>>() {
                    @Override
                    public List<TaskRecord> apply(String s) throws Exception {
                        Logger.xml(s);
                        List<TaskRecord> lists = ParserXmlFactory.getInstance(getContext()).parserXml(s);
                        mDALTask.saveTaskRecordList(lists);
                        return lists;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSubscriber<List<TaskRecord>>() {
                    @Override
                    public void onNext(List<TaskRecord> taskRecords) {
                        mPtrLayout.refreshComplete();
                        // The whole list is redrawn from the database, so records from earlier
                        // pages and this one appear in the stored sort order.
                        mAdapter.afterClearToAdd(mDALTask.getTaskListByCategoryAndUserId(mCategoryId,mPreferenceUtil.getBoolean("SortType",true)));
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failed page only closes the footer; the current list and its state
                        // page stay as they were.
                        mPtrLayout.refreshComplete();
                    }

                    @Override
                    public void onComplete() {
                        mPtrLayout.refreshComplete();
                    }
                }));
    }

    /**
     * @说明 准备跳转下一个页面
     */
    private void readyGo(final TaskRecord taskRecord) {
        // Tasks with needAuth 0 open at once, as do all tasks when the authentication manager
        // reports it can be used; otherwise a dialog matching the authentication state is shown
        // and no request is made.
        if (taskRecord.getNeedAuth() == 0 || AuthenticationManager.getInstance().canUse()) {
            getUnitOrElement(taskRecord.getTaskRecordId());
        } else {
            // 获取构造器
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("提示");
            // State 0 gets only a confirm button; state 2 shows the stored reason and offers to
            // open AuthenticationActivity; any other state shows the not-authenticated text with
            // the same offer.
            if (AuthenticationManager.getInstance().getState() == 0) {
                builder.setMessage(R.string.authenticationingHint);
                builder.setPositiveButton(R.string.authenticationingConfirm, null);
            } else if (AuthenticationManager.getInstance().getState() == 2) {
                builder.setMessage(AuthenticationManager.getInstance().getReason());
                builder.setNegativeButton(R.string.authenticationFailCancel, null);
                builder.setPositiveButton(R.string.authenticationFailConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent mIntent = new Intent(getContext(), AuthenticationActivity.class);
                        startActivity(mIntent);
                    }
                });
            } else {
                builder.setMessage(R.string.notAuthenticationHint);
                builder.setNegativeButton(R.string.notAuthenticationCancel, null);
                builder.setPositiveButton(R.string.notAuthenticationConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent mIntent = new Intent(getContext(), AuthenticationActivity.class);
                        startActivity(mIntent);
                    }
                });
            }
            // The dialog cannot be dismissed by back or an outside touch, only by one of its
            // buttons.
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    /**
     * 从服务器获取任务单元或任务元素信息
     */
    private void getUnitOrElement(final long taskRecordId) {
        // The progress dialog is dismissed on a response, on an error, or through doOnCancel when
        // the subscription is disposed, as when onDestroyView clears the composite.
        final CustomProgressDialog dialog = new CustomProgressDialog(getContext());
        dialog.show();
        mCompositeDisposable.add(NetHelper.getInstance(getContext().getApplicationContext()).getApiWrapper()
                .getSubordinateSingleTaskRecord(ContentManagement.getContentManagement().getCurrentUser().getServerid(), taskRecordId, subordinateUserId)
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
                        // A non-null error text from the handler is shown in a dialog and nothing
                        // is opened.
                        String error = mHandler.parseErrorResponse(s);
                        if (error != null) {
                            CustomSingleDialog.Builder builder = new CustomSingleDialog.Builder(getActivity());
                            builder.setMessage(error);
                            builder.create().show();
                            return;
                        }
                        //成功返回就从数据库中取出unit列表，只有一个就直接进入元素列表，否则进入unit列表
                        try {
                            // Any exception from parsing or lookup is printed and shown in a dialog,
                            // and no screen is opened.
                            mHandler.parseSingleTaskResponse(s);
                            // The handler's parse is expected to store the task's units, which are
                            // then read back from the database by task record id. One unit opens
                            // its element list directly; none, several or a null list open the
                            // unit list.
                            List<TaskUnitRecord> taskUnitList = mDALTask.getTaskUnitRecordListByTaskRecordId(taskRecordId);
                            // 查看任务中还有没有Unit
                            if (taskUnitList != null) {
                                // 只有一个元素单元，那么就直接进入到元素列表当中
                                if (taskUnitList.size() == 1)
                                    NavigationController.getController().toTaskElementListActivity(getActivity(), taskUnitList.get(0).getId(), subordinateUserId, taskUnitList.get(0).getTaskRecordId());
                                else
                                    NavigationController.getController().toTaskUnitListActivity(getActivity(), taskRecordId, subordinateUserId);
                            } else // 出现错误也要进入到下一个界面
                                NavigationController.getController().toTaskUnitListActivity(getActivity(), taskRecordId, subordinateUserId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            CustomSingleDialog.Builder builder = new CustomSingleDialog.Builder(getActivity());
                            builder.setMessage("获取任务详情失败");
                            builder.create().show();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failed request only dismisses the progress dialog and logs; the user
                        // gets no message.
                        dialog.dismiss();
                        Logger.e(t, "上级经理的自己任务获取失败");
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requests end with the views they fill, not at a pause, since a resume starts none again.
        // clear() keeps the composite usable, so a recreated view can add its own requests.
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed())
            mCompositeDisposable.clear();
    }
}
