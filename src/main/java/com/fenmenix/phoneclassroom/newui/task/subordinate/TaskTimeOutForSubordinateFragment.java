/*
 * Shows one subordinate's tasks of one category for the current manager, fetched from the server
 * with list type 2, stored in the local task store and displayed from a sorted local query. A
 * pull-down refresh asks for the first page, replaces the stored list and is throttled by a
 * per-category timestamp in preferences. A pull-up load asks for the next page, using the last
 * stored record as a cursor, and adds the results to the store. Tapping a task fetches that
 * record, then opens either its single unit's element list or the unit list. All requests share
 * one CompositeDisposable that is cleared when the view is destroyed.
 */
package com.fenmenix.phoneclassroom.newui.task.subordinate;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.adapter.TaskAdapter;
import com.fenmenix.phoneclassroom.base.LazyFragment;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.bll.TaskServerDataHandler;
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
 * <p>下属任务<p/>
 * <p>已经超时的下属任务列表</p>
 */

public class TaskTimeOutForSubordinateFragment extends LazyFragment {

    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    private static final String ARG_TASK_CATEGORY_ID = "taskCategoryId";
    private static final String ARG_SUBORDINATE_USER_ID = "subordinateUserId";
    /**
     * Category sent as categoryid and appended to the throttle preference key; it stays 0 when the
     * fragment has no arguments.
     */
    private long mCategoryId;
    private DALTask mDALTask;
    private TaskAdapter mAdapter;
    /**
     * Holds every request this fragment starts, so onDestroyView can cancel them all at once.
     */
    private CompositeDisposable mCompositeDisposable;
    /**
     * Server id of the logged-in user, sent as managerid with list requests.
     */
    private String mManagerId;
    private TaskServerDataHandler mHandler;
    private SharePreferenceUtil mPreferenceUtil;
    /**
     * Read once in onCreate and treated as seconds; with the default 0 no pull-down is ever
     * refused.
     */
    private long globalRefreshIntervalTime;//两次下拉刷新之间的最小时间间隔
    private String subordinateUserId;
    /**
     * Lets the first onResume pass without a local reload, because loadData fills the list then.
     */
    private boolean isFirst = true;
    private PagerLoader mPagerLoader;
    private PtrClassicFrameLayout mPtrLayout;

    /**
     * Passes both values through the argument bundle so they survive the system recreating the
     * fragment.
     */
    public static TaskTimeOutForSubordinateFragment newInstance(long taskCategoryId,String subordinateUserId) {
        Bundle args = new Bundle();
        args.putLong(ARG_TASK_CATEGORY_ID,taskCategoryId);
        args.putString(ARG_SUBORDINATE_USER_ID,subordinateUserId);
        TaskTimeOutForSubordinateFragment fragment = new TaskTimeOutForSubordinateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCompositeDisposable = new CompositeDisposable();
        mPreferenceUtil = new SharePreferenceUtil(getContext());
        globalRefreshIntervalTime = mPreferenceUtil.getLong("refreshIntervalTime", 0L);
        mDALTask = DALTask.getDefaultOrEmpty();
        mHandler = new TaskServerDataHandler(getActivity());
        // Assumes a logged-in user is present; getCurrentUser is dereferenced without a check.
        mManagerId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
        Bundle bundle = getArguments();
        // With no arguments, subordinateUserId stays null, and the string concatenation in the
        // request maps turns it into the text "null".
        if (bundle != null){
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
        if (isFirst){
            isFirst = false;
        }else {
            // Later resumes rebuild the list from the local store, using the same query and
            // SortType preference (default true) as a successful refresh, so records saved while
            // the fragment was hidden appear.
            List<TaskRecord>list = mDALTask.getTaskListByCategoryAndUserId(2,
                    2,mCategoryId,mPreferenceUtil.getBoolean("SortType",true));
            mAdapter.afterClearToAdd(list);
        }
    }

    @Override
    protected void initViews() {
        mPagerLoader = (PagerLoader) mView.findViewById(R.id.pageLoader);
        mPtrLayout = (PtrClassicFrameLayout) mView.findViewById(R.id.ptrLayout);
        RecyclerView recycler = (RecyclerView) mView.findViewById(R.id.rv_subordinateTaskList);
        mAdapter = new TaskAdapter(getContext().getApplicationContext());
        recycler.setLayoutManager(new LinearLayoutManager(getContext().getApplicationContext(),LinearLayoutManager.VERTICAL,false));
        recycler.setAdapter(mAdapter);
        // Text the pager loader shows in its empty state.
        mPagerLoader.setEmptyDescribe("暂时没有相应状态的任务");
        // One handler serves both directions: a pull-up always calls loadMore, while a pull-down
        // passes the interval check first.
        mPtrLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadMore();
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // The key includes the category, so each category has its own throttle; refresh
                // writes this value.
                long lastTime = mPreferenceUtil.getLong("lastTimeOutRefreshTime"+mCategoryId,0L);
                long nowTime = new Date().getTime();
                //时间差超过最小的刷新时间间隔是可以刷新，否则不允许刷新
                long intervalMillis = globalRefreshIntervalTime * 1000;
                // Refresh is refused only while now is after the last refresh and the gap is under
                // the interval; e.g. an interval of 30 gives intervalMillis = 30000 ms, so a pull
                // 10 s after the last refresh just closes the header. If the stored time is 0 or
                // later than now, the refresh always runs.
                if (nowTime > lastTime && (nowTime - lastTime) < intervalMillis){
                    // Closes the header without sending a request, so the list stays as it was.
                    mPtrLayout.refreshComplete();
                }else {
                    refresh();
                }
            }
        });

        mAdapter.setOnItemClickListener(new TaskAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(TaskRecord taskRecord) {
                readyGo(taskRecord.getTaskRecordId());
            }
        });

        // Retry from the error or empty view calls refresh directly, bypassing the pull-down
        // interval check.
        mPagerLoader.setOnReloadCallback(new PagerLoader.onReloadCallback() {
            @Override
            public void onReload() {
                refresh();
            }
        });

    }

    @Override
    protected void loadData() {
        // Hides the list and shows the loading state; onNext or onError later decides which view
        // becomes visible.
        mPtrLayout.setVisibility(View.GONE);
        mPagerLoader.onLoading();
        refresh();

        L.e("从网络获取已经完成的任务");
    }

    /**
     * Requests the first page (RefreshType "1"). On success, the stored list for the category is
     * replaced and the screen shows the freshly sorted local copy.
     */
    private void refresh(){
        Map<String, String> params = new HashMap<>();
        // The + "" concatenation turns every value into a string, so a null id is sent as the text
        // "null".
        params.put("managerid", mManagerId + "");
        params.put("SubordinateId", subordinateUserId + "");
        params.put("RefreshType", "1");
        params.put("ListRecordType", "2");
        params.put("categoryid", mCategoryId + "");
        NetHelper netHelper = NetHelper.getInstance(getContext().getApplicationContext());
        // subscribeOn(io) moves the network call, and the parsing and database writes in map, off
        // the main thread; observeOn brings the results back to it.
        mCompositeDisposable.add(netHelper.getApiWrapper().getSubordinateTaskList(params)
                .subscribeOn(Schedulers.io())
                .map(new Function<String, List<TaskRecord>>() {
                    @Override
                    public List<TaskRecord> apply(String result) throws Exception {

                        // The timestamp is written before parsing, so a refresh whose parse throws
                        // still starts a new throttle window for pull-downs.
                        mPreferenceUtil.setLong("lastTimeOutRefreshTime" + mCategoryId, new Date().getTime());
                        List<TaskRecord> temp = ParserXmlFactory.getInstance(getContext()).parserXml(result);
                        //清空原来的超时列表，存入最新获取的超时列表
                        mDALTask.clearTaskRecordList(2,mCategoryId);
                        // The parsed list is returned only so onNext can check whether it is
                        // empty; the rows shown come from the local query.
                        mDALTask.saveTaskRecordList(temp);
                        return temp;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSubscriber<List<TaskRecord>>() {
                    @Override
                    public void onNext(List<TaskRecord> list) {
                        // Every outcome (next, error, complete) closes the refresh header, so it
                        // never stays spinning.
                        mPtrLayout.refreshComplete();
                        // A null or empty result hides the list and shows the empty state. A
                        // non-empty result shows the local list sorted by SortType rather than the
                        // server's order.
                        if (list != null && list.size() > 0){
                            mPtrLayout.setVisibility(View.VISIBLE);
                            mPagerLoader.onDone();
                            // Stamps the time again on the main thread once a non-empty list has
                            // arrived.
                            mPreferenceUtil.setLong("lastTimeOutRefreshTime" + mCategoryId, new Date().getTime());
                            //从本地获取对应方式排序的列表
                            List<TaskRecord> taskList = mDALTask.getTaskListByCategoryAndUserId(2,
                                    2,mCategoryId,
                                    mPreferenceUtil.getBoolean("SortType",true));
                            mAdapter.afterClearToAdd(taskList);
                        }else {
                            mPtrLayout.setVisibility(View.GONE);
                            mPagerLoader.onEmpty();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Any failure hides the list, even if it had data, and shows the error
                        // view, whose reload callback runs refresh.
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
     * Asks for the next page (RefreshType "0"), using the last locally stored record of this
     * category as the cursor, then redisplays the whole stored list.
     */
    private void loadMore(){
        // The cursor comes from a different local query than the display query, so the last record
        // here may differ from the last row on screen.
        List<TaskRecord> list = mDALTask.getTaskListByCategoryAndUserIdAndIsFinishedNotNoStart(2,mCategoryId,
                mPreferenceUtil.getBoolean("SortType",true));
        long activity = 0;
        String startTime = "";
        // With no stored records, the cursor is activity id 0 and an empty start time.
        if (list != null && list.size() > 0) {
            activity = list.get(list.size()-1).getActivityId();
            // The pattern keeps milliseconds, so the server receives the exact start time of the
            // last record.
            startTime = TimeUtils.timestamp2String(list.get(list.size()-1).getStartTime(), "yyyy-MM-dd HH:mm:ss.SSS");
        }
        Map<String, String> params = new HashMap<>();
        params.put("managerid", mManagerId + "");
        params.put("SubordinateId", subordinateUserId + "");
        params.put("TaskActivityId", activity + "");
        params.put("LastActivityStartTime", startTime);
        params.put("RefreshType", "0");
        params.put("ListRecordType", "2");
        params.put("categoryid", mCategoryId + "");
        NetHelper netHelper = NetHelper.getInstance(getContext().getApplicationContext());
        mCompositeDisposable.add(netHelper.getApiWrapper().getSubordinateTaskList(params)
                .map(new Function<String, List<TaskRecord>>() {
                    @Override
                    public List<TaskRecord> apply(String result) throws Exception {
                        List<TaskRecord> temp = ParserXmlFactory.getInstance(getContext()).parserXml(result);
                        // Results are saved without clearing first, so they are added to the
                        // records already stored. The throttle timestamp is not touched, so a
                        // pull-up does not delay the next pull-down.
                        mDALTask.saveTaskRecordList(temp);
                        return temp;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSubscriber<List<TaskRecord>>() {
                    @Override
                    public void onNext(List<TaskRecord> list) {
                        // No emptiness check here: whatever the page holds, the adapter is
                        // refilled from the full sorted local list.
                        mPtrLayout.refreshComplete();
                        //从本地获取对应方式排序的列表
                        List<TaskRecord> taskList = mDALTask.getTaskListByCategoryAndUserId(2,
                                2,mCategoryId,
                                mPreferenceUtil.getBoolean("SortType",true));
                        mAdapter.afterClearToAdd(taskList);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failed page only closes the footer; the visible list and the pager
                        // state stay unchanged.
                        mPtrLayout.refreshComplete();
                    }

                    @Override
                    public void onComplete() {
                        mPtrLayout.refreshComplete();
                    }
                }));
    }

    /**
     * 进入任务单元或者任务元素
     * @param taskId 任务记录id
     */
    private void readyGo(long taskId) {
        getUnitOrElement(taskId);
    }

    //从网络获取对应任务记录的所有任务单元
    private void getUnitOrElement(final long taskRecordId) {
        // The progress dialog stays up until a response arrives, an error occurs or the request is
        // disposed.
        final CustomProgressDialog dialog = new CustomProgressDialog(getContext());
        dialog.show();
        // Same source as mManagerId, read again at click time.
        String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
        NetHelper netHelper = NetHelper.getInstance(getContext().getApplicationContext());
        mCompositeDisposable.add(netHelper.getApiWrapper().getSubordinateSingleTaskRecord(userId,taskRecordId,subordinateUserId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnCancel(new Action() {
                    @Override
                    public void run() throws Exception {
                        dialog.dismiss();
                    }
                })
                .subscribeWith(new DisposableSubscriber<String>() {
                    @Override
                    public void onNext(String result) {
                        dialog.dismiss();
                        //解析xml
                        String error = mHandler.parseErrorResponse(result);
                        if (error != null){
                            new CustomSingleDialog.Builder(getActivity())
                                    .setMessage(error)
                                    .create()
                                    .show();
                        }else {
                            try {
                                // Units are read back from the local store right after this parse,
                                // so navigation depends on what the parse saved for this record.
                                mHandler.parseSingleTaskResponse(result);
                                List<TaskUnitRecord> units = mDALTask.getTaskUnitRecordListByTaskRecordId(taskRecordId);
                                if (units != null){
                                    // Exactly one unit skips the unit list and opens that unit's
                                    // element list directly. Zero units, several units or a null
                                    // list open the unit list; for example, 3 units open the unit
                                    // list.
                                    if (units.size() == 1){
                                        NavigationController.getController().toTaskElementListActivity(getActivity(),units.get(0).getId(),
                                                subordinateUserId,
                                                units.get(0).getTaskRecordId());
                                    }else {
                                        NavigationController.getController().toTaskUnitListActivity(getActivity(),
                                                taskRecordId,subordinateUserId);
                                    }
                                }else {
                                    NavigationController.getController().toTaskUnitListActivity(getActivity(),
                                            taskRecordId,subordinateUserId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A network error only removes the dialog; no message is shown.
                        dialog.dismiss();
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
        // clear() keeps the container usable, so requests for a recreated view are still tracked.
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()){
            mCompositeDisposable.clear();
        }
    }
}
