/*
 * Shows a manager the finished tasks of one subordinate in one task category, as a pull-to-refresh
 * list backed by the local task table. Each request to the server parses the response, writes the
 * records through DALTask, and then refills the adapter from a local query rather than from the
 * response. That local query depends on the category, the gift flag and the "SortType" preference.
 * Pulling down re-requests the first page, pulling up requests the next page keyed by the last
 * stored record, and tapping an item checks real-name authentication before fetching that task's
 * detail and opening either its element list or its unit list. Every request is held in one
 * CompositeDisposable that is cleared when the view is destroyed.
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
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Create it through newInstance so the arguments read in onCreate are present; without them the
 * category id stays 0 and the subordinate id stays null.
 */
public class TaskFinishedListForSubordinateFragment extends LazyFragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate; the two places must use the
     * same constants.
     */
    private static final String ARG_TASK_CATEGORY_ID = "taskCategoryId";
    private static final String ARG_SUBORDINATE_USER_ID = "subordinateUserId";
    private static final String ARG_IS_FROM_GIFT = "isFromGift";

    /**
     * Used in every list query and request, and appended to preference keys so each category keeps
     * its own refresh timestamps.
     */
    private long mCategoryId;
    private String subordinateUserId;
    private boolean isFromGift;

    private PtrClassicFrameLayout mPtrLayout;
    private PagerLoader mPagerLoader;

    private TaskAdapter mAdapter;

    private DALTask mDALTask;

    private SharePreferenceUtil mPreferenceUtil;

    private TaskServerDataHandler mHandler;

    private CompositeDisposable mCompositeDisposable;

    private String mManagerId;
    /**
     * The first onResume only clears this flag; each later resume reloads the adapter from the
     * database, so changes made in screens opened from this list show up on return.
     */
    private boolean isFirst = true;

    /**
     * Minimum gap between pull-down refreshes in seconds, since onRefreshBegin multiplies it by
     * 1000; with the default 0 the throttle never blocks, because a positive elapsed time is never
     * below 0.
     */
    private long globalRefreshIntervalTime;

    public TaskFinishedListForSubordinateFragment() {
        // Required empty public constructor
    }

    /**
     * categoryId is the task category id, subordinateUserId the subordinate's user id, and
     * isFromGift selects the gift-filtered query.
     */
    public static TaskFinishedListForSubordinateFragment newInstance(long categoryId, String subordinateUserId,boolean isFromGift) {
        TaskFinishedListForSubordinateFragment fragment = new TaskFinishedListForSubordinateFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_TASK_CATEGORY_ID, categoryId);
        args.putString(ARG_SUBORDINATE_USER_ID, subordinateUserId);
        args.putBoolean(ARG_IS_FROM_GIFT,isFromGift);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCompositeDisposable = new CompositeDisposable();
        mPreferenceUtil = new SharePreferenceUtil(getContext());
        // Read once here, so a later change to the stored interval only applies to fragments
        // created after it.
        globalRefreshIntervalTime = mPreferenceUtil.getLong("refreshIntervalTime", 0);

        mDALTask = DALTask.getDefaultOrEmpty();
        mHandler = new TaskServerDataHandler(getActivity());
        // The current user's server id, sent as managerid in both list requests.
        mManagerId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
        // Without arguments the fields keep their defaults, and a null subordinateUserId is later
        // sent as the text "null" because of the "" + concatenation.
        if (getArguments() != null) {
            mCategoryId = getArguments().getLong(ARG_TASK_CATEGORY_ID);
            subordinateUserId = getArguments().getString(ARG_SUBORDINATE_USER_ID);
            isFromGift = getArguments().getBoolean(ARG_IS_FROM_GIFT,false);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subordinate_unfinished_task;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.e("TAG======onResume");
        if (isFirst) {
            isFirst = false;
        }else {
            // Uses the same local query as refresh and loadMore, so the list after a resume is
            // ordered and filtered exactly like the list after a network load.
            List<TaskRecord> list = isFromGift ?  mDALTask.getTaskListByCategoryAndUserIdAndGift(2,1,mCategoryId, mPreferenceUtil.getBoolean("SortType",true)):
                    mDALTask.getTaskListByCategoryAndUserId(2,1,mCategoryId, mPreferenceUtil.getBoolean("SortType",true));
            mAdapter.afterClearToAdd(list);
        }
    }

    @Override
    protected void initViews() {
        mPagerLoader = (PagerLoader) mView.findViewById(R.id.pageLoader);
        mPtrLayout = (PtrClassicFrameLayout) mView.findViewById(R.id.ptrLayout);
        RecyclerView rvTaskList = (RecyclerView) mView.findViewById(R.id.rv_subordinateTaskList);
        mAdapter = new TaskAdapter(getContext().getApplicationContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        rvTaskList.setLayoutManager(layoutManager);
        rvTaskList.setAdapter(mAdapter);
        mPagerLoader.setEmptyDescribe("暂时没有相应状态的任务");
        mPtrLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadMore();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // 距上次刷新未超过全局刷新间隔时不再请求
                long lastTime = mPreferenceUtil.getLong("lastFinishRefreshTime" + mCategoryId,0);
                long now = new Date().getTime();
                // Example: with an interval of 30 and the last refresh 10 seconds ago, 10000 <
                // 30000, so the spinner just stops and no request is made. If the clock has moved
                // back so that lastTime is in the future, now > lastTime fails and the request
                // goes ahead.
                if (now > lastTime && (now - lastTime) < globalRefreshIntervalTime * 1000){
                    mPtrLayout.refreshComplete();
                }else {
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
        mPagerLoader.setOnReloadCallback(new PagerLoader.onReloadCallback() {
            @Override
            public void onReload() {
                refresh();
            }
        });
    }

    @Override
    protected void loadData() {
        // The list is hidden while loading; refresh's onNext or onError then decides between
        // showing the list, the empty page or the error page.
        mPtrLayout.setVisibility(View.GONE);
        mPagerLoader.onLoading();
        refresh();
        L.e("从网络获取已经完成的任务");
    }

    /**
     * 下拉刷新任务列表
     */
    private void refresh() {

        Map<String, String> params = new HashMap<>();

        // The "" + prefix turns a null id into the text "null" instead of failing.
        params.put("managerid", "" + mManagerId);
        params.put("SubordinateId", "" + subordinateUserId);
        // RefreshType 1 asks for the first page, while loadMore sends 0 together with the last
        // record's activity id and start time; both send ListRecordType 1.
        params.put("RefreshType", "1");
        params.put("ListRecordType", "1");
        params.put("categoryid", "" + mCategoryId);


        NetHelper netHelper = NetHelper.getInstance(getContext().getApplicationContext());
        // subscribeOn moves the request and the map step, which does parsing and database writes,
        // off the main thread, and observeOn brings the results back to it for the view updates.
        mCompositeDisposable.add(netHelper.getApiWrapper().getSubordinateTaskList(params)
                .subscribeOn(Schedulers.io())
                .map(new Function<String, List<TaskRecord>>() {
                    @Override
                    public List<TaskRecord> apply(String responseStr) throws Exception {
                        // The throttle timestamp is stored as soon as a response arrives, before
                        // parsing, so a response that fails to parse still blocks the next
                        // pull-down for the interval.
                        mPreferenceUtil.setLong("lastFinishRefreshTime" + mCategoryId, new Date().getTime());
                        List<TaskRecord> recordList = ParserXmlFactory.getInstance(getContext()).parserXml(responseStr);
                        // Called before the save, so the rows it removes for this category can be
                        // replaced by the fresh records instead of piling up with them.
                        mDALTask.clearTaskRecordList(1,mCategoryId);
                        mDALTask.saveTaskRecordList(recordList);
                        return recordList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSubscriber<List<TaskRecord>>() {
                    @Override
                    public void onNext(List<TaskRecord> list) {
                        mPtrLayout.refreshComplete();
                        // A null or empty response shows the empty page. Otherwise the adapter is
                        // refilled from the database, which under the gift filter can show fewer
                        // rows than the server returned.
                        if (list != null && list.size() > 0) {
                            mPtrLayout.setVisibility(View.VISIBLE);
                            mPagerLoader.onDone();
                            // A separate key from lastFinishRefreshTime, which is the one the
                            // pull-down throttle reads; this one is written only when records came
                            // back.
                            mPreferenceUtil.setLong("refreshTimeFinishTask" + mCategoryId, new Date().getTime());
                            List<TaskRecord> recordList = isFromGift ? mDALTask.getTaskListByCategoryAndUserIdAndGift(2,1,mCategoryId, mPreferenceUtil.getBoolean("SortType",true)) :
                                    mDALTask.getTaskListByCategoryAndUserId(2,1,mCategoryId,mPreferenceUtil.getBoolean("SortType",true));
                            mAdapter.afterClearToAdd(recordList);
                        } else {
                            mPtrLayout.setVisibility(View.GONE);
                            mPagerLoader.onEmpty();
                        }

                    }

                    // Hides the list and shows the error page, whose reload callback calls refresh
                    // again.
                    @Override
                    public void onError(Throwable e) {
                        mPtrLayout.setVisibility(View.GONE);
                        mPagerLoader.onError();
                        mPtrLayout.refreshComplete();
                    }

                    @Override
                    public void onComplete() {
                        mPtrLayout.refreshComplete();
                    }
                }));
    }

    /**
     * 上拉加载更多
     */
    private void loadMore() {
        // The paging cursor comes from the last row of this query, which differs from the query
        // used to fill the adapter. When the query is null or empty, the request goes out with
        // activity id 0 and an empty start time.
        List<TaskRecord> recordList = mDALTask.getTaskListByCategoryAndUserIdAndIsFinishedNotNoStart(0, mCategoryId, mPreferenceUtil.getBoolean("SortType", true));

        // 任务活动Id
        long lastTaskActivityId = 0;
        String lastStartTimeStr = "";
        // 最后一个任务的时间
        if (recordList != null && recordList.size() > 0) {
            int lastIndex = recordList.size() - 1;
            lastTaskActivityId = recordList.get(lastIndex).getActivityId();
            // Formatted to milliseconds, so the server gets the start time at the same precision
            // the record stores.
            lastStartTimeStr = TimeUtils.timestamp2String(recordList.get(lastIndex).getStartTime(), "yyyy-MM-dd HH:mm:ss.SSS");
        }

        Map<String, String> params = new HashMap<>();
        params.put("managerid", "" + mManagerId);
        params.put("SubordinateId", "" + subordinateUserId);
        params.put("TaskActivityId", "" + lastTaskActivityId);
        params.put("LastActivityStartTime", lastStartTimeStr);
        params.put("RefreshType", "0");
        params.put("ListRecordType", "1");
        params.put("categoryid", "" + mCategoryId);


        NetHelper netHelper = NetHelper.getInstance(getContext().getApplicationContext());
        // Nothing is cleared here, unlike in refresh, so the saved page adds to the stored
        // records, and the throttle timestamp is left untouched.
        mCompositeDisposable.add(netHelper.getApiWrapper().getSubordinateTaskList(params)
                .map(new Function<String, List<TaskRecord>>() {
                    @Override
                    public List<TaskRecord> apply(String responseStr) throws Exception {
                        List<TaskRecord> recordList = ParserXmlFactory.getInstance(getContext()).parserXml(responseStr);
                        mDALTask.saveTaskRecordList(recordList);
                        return recordList;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSubscriber<List<TaskRecord>>() {
                    @Override
                    public void onNext(List<TaskRecord> list) {
                        mPtrLayout.refreshComplete();
                        // The returned page is ignored apart from triggering a reload from the
                        // database, so an empty page leaves the list unchanged.
                        List<TaskRecord> recordList = isFromGift ? mDALTask.getTaskListByCategoryAndUserIdAndGift(2,1,mCategoryId, mPreferenceUtil.getBoolean("SortType",true)) :
                                mDALTask.getTaskListByCategoryAndUserId(2,1,mCategoryId,mPreferenceUtil.getBoolean("SortType",true));
                        mAdapter.afterClearToAdd(recordList);
                    }

                    // A failed page only stops the loading animation; the current list and views
                    // stay as they are.
                    @Override
                    public void onError(Throwable e) {
                        mPtrLayout.refreshComplete();
                    }

                    @Override
                    public void onComplete() {
                        mPtrLayout.refreshComplete();
                    }
                }));
    }

    /**
     * 点击任务条目后，进入下一步
     *
     * @param item
     */
    private void  readyGo(TaskRecord item) {
        //判断当前是否需要实名认证
        if (item.getNeedAuth() != 0) {
            // Only tasks with a non-zero getNeedAuth() reach this check. State 0 gets a single
            // confirm button, state 2 shows the manager's reason and offers
            // AuthenticationActivity, and any other state shows the not-authenticated hint with
            // the same link.
            if (!AuthenticationManager.getInstance().canUse()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("提示");
                if (AuthenticationManager.getInstance().getState() == 0) {
                    builder.setMessage(R.string.authenticationingHint);
                    builder.setPositiveButton(R.string.authenticationingConfirm, null);
                } else if (AuthenticationManager.getInstance().getState() == 2) {
                    builder.setMessage(AuthenticationManager.getInstance().getReason());
                    builder.setNegativeButton(R.string.authenticationFailCancel, null);
                    builder.setPositiveButton(R.string.authenticationFailConfirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getContext(), AuthenticationActivity.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    builder.setMessage(R.string.notAuthenticationHint);
                    builder.setNegativeButton(R.string.notAuthenticationCancel, null);
                    builder.setPositiveButton(R.string.notAuthenticationConfirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getContext(), AuthenticationActivity.class);
                            startActivity(intent);
                        }
                    });
                }
                // Not cancelable, so the dialog closes only through a button; the return stops the
                // task from opening either way.
                builder.setCancelable(false);
                builder.create().show();
                return;
            }
        }

        // Reached when the task needs no authentication or when the manager reports that it can be
        // used.
        getUnitOrElement(item.getTaskRecordId());
    }

    /**
     * 点击listView 的item后,向服务器请求,以判断进入到那个页面
     */
    private void getUnitOrElement(final long taskRecordId) {
        // The dialog is dismissed on every exit: onNext, onError, onComplete, and doOnCancel when
        // the subscription is disposed by the clear in onDestroyView.
        final CustomProgressDialog dialog = new CustomProgressDialog(getContext());
        dialog.show();
        // The manager id is read from the current user again here rather than taken from
        // mManagerId.
        mCompositeDisposable.add(NetHelper.getInstance(getContext().getApplicationContext()).getApiWrapper().getSubordinateSingleTaskRecord(ContentManagement.getContentManagement().getCurrentUser().getServerid(), taskRecordId, subordinateUserId)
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
                    public void onNext(String responseStr) {
                        dialog.dismiss();
                        // A non-null message means the server reported an error; it is shown in a
                        // dialog and no screen is opened.
                        String errorMsg = mHandler.parseErrorResponse(responseStr);
                        if (errorMsg != null) {
                            CustomSingleDialog.Builder builder = new CustomSingleDialog.Builder(getActivity());
                            builder.setMessage(errorMsg)
                                    .create()
                                    .show();
                            return;
                        }
                        try {
                            // This parse must run before the unit lookup on the next line, which
                            // reads the task's units back from DALTask by task record id.
                            mHandler.parseSingleTaskResponse(responseStr);
                            List<TaskUnitRecord> unitRecordList = mDALTask.getTaskUnitRecordListByTaskRecordId(taskRecordId);
                            if (unitRecordList != null) {
                                // Exactly one unit opens the element list for that unit directly.
                                // Zero units, several units or a null list all open the unit list
                                // for the whole task.
                                if (unitRecordList.size() == 1) {
                                    NavigationController.getController().toTaskElementListActivity(getActivity(), unitRecordList.get(0).getId(),subordinateUserId,unitRecordList.get(0).getTaskRecordId());
                                } else {
                                    NavigationController.getController().toTaskUnitListActivity(getActivity(), taskRecordId,subordinateUserId);
                                }
                            } else {
                                NavigationController.getController().toTaskUnitListActivity(getActivity(), taskRecordId,subordinateUserId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        dialog.dismiss();
                    }
                }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.e("TAG======onDestroyView");
        // Requests end with the views they fill, not at a pause, since a resume starts none again.
        // clear() rather than dispose() keeps the composite usable, so requests added for a
        // recreated view are not disposed at once. It is created only in onCreate.
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.clear();
        }
    }
}
