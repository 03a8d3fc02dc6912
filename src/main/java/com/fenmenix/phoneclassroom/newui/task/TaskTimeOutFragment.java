/*
 * Shows one category's task records for list type 2 in a pull-to-refresh list that is always
 * filled from the local task store, never straight from a response. Pull-down and the initial load
 * fetch from the server on an IO thread, parse the response, replace the category's stored
 * records, and then reload the adapter from the store. Pull-up sends the last stored record as a
 * paging cursor and adds the new records to the store. Pull-down is throttled by a per-category
 * timestamp kept in preferences. Tapping a row fetches that record's units and opens either the
 * single unit's element list or the unit list.
 */
package com.fenmenix.phoneclassroom.newui.task;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.adapter.TaskListAdapter;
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
import com.fenmenix.phoneclassroom.utils.TipHelper;
import com.fenmenix.phoneclassroom.view.CustomSingleDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * 超时任务列表
 */


public class TaskTimeOutFragment extends LazyFragment {
    private PullToRefreshListView mListView;
    /**
     * Read from the arguments in onCreate, and left at 0 when there are none. It is used in every
     * request and in the preference key for the throttle timestamp.
     */
    private long mCategoryId;
    private TipHelper mTipHelper;
    private DALTask mDALTask;
    private SharePreferenceUtil mPreferenceUtil;
    private TaskListAdapter mAdapter;
    private TaskServerDataHandler mHandler;
    /**
     * Measured in seconds, since the throttle check multiplies it by 1000 to compare it with
     * millisecond times. It is read once in onCreate. The default of 0 lets every pull-down reach
     * the network.
     */
    private long globalRefreshIntervalTime;

    /**
     * The first onResume after onCreateView only clears this flag. Only later resumes reload the
     * list from the local store.
     */
    private boolean isFirst = true;
    private static final String PARAMS = "categoryId";

    public TaskTimeOutFragment() {
    }

    /**
     * The category id goes into the fragment arguments, so the framework restores it when it
     * recreates the fragment through the empty constructor.
     */
    public static TaskTimeOutFragment newInstance(long categoryId) {
        Bundle args = new Bundle();
        args.putLong(PARAMS, categoryId);
        TaskTimeOutFragment fragment = new TaskTimeOutFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPreferenceUtil = new SharePreferenceUtil(getContext());
        globalRefreshIntervalTime = mPreferenceUtil.getLong("refreshIntervalTime", 0);
        mDALTask = DALTask.getDefaultOrEmpty();
        mHandler = new TaskServerDataHandler(getActivity());
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCategoryId = bundle.getLong(PARAMS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset for each new view, so a recreated view also skips its first resume reload.
        isFirst = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_task_time_out;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(isFirst){
            isFirst = false;
            return;
        }

        // Reads from the store with the same arguments used after a network refresh, so returning
        // to the screen shows stored data with no request. Sorting follows the SortType
        // preference, which defaults to true.
        List<TaskRecord> taskRecords = mDALTask.getTaskListByCategoryAndUserId(3,
                2, mCategoryId, mPreferenceUtil.getBoolean("SortType", true));
        mAdapter.afterClearToAdd(taskRecords);
    }


    @Override
    protected void initViews() {
        mListView = (PullToRefreshListView) mView.findViewById(R.id.rf_timeOutTask);
        mTipHelper = new TipHelper(mListView);
        mTipHelper.setEmptyDescribe("暂时没有相应状态的任务");
        // The loading tip stays until a pull-down result or error replaces it.
        mTipHelper.onLoading();

        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        ILoadingLayout beginLoading = mListView.getLoadingLayoutProxy(true, false);
        beginLoading.setRefreshingLabel("正在刷新");
        beginLoading.setReleaseLabel("松开刷新列表");
        beginLoading.setPullLabel("下拉刷新");

        ILoadingLayout endLoading = mListView.getLoadingLayoutProxy(false, true);
        endLoading.setRefreshingLabel("正在加载");
        endLoading.setReleaseLabel("松开加载更多");
        endLoading.setPullLabel("上拉加载更多");

        mAdapter = new TaskListAdapter(getContext().getApplicationContext());

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the list's own adapter using the given position, so any
                // header rows the pull-to-refresh list adds stay lined up with their items.
                TaskRecord taskRecord = (TaskRecord) parent.getAdapter().getItem(position);
                readyGo(taskRecord.getTaskRecordId());
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // The key holds the category id, so each category is throttled on its own.
                long lastTime = mPreferenceUtil.getLong("lastTimeOutRefreshTime"+mCategoryId, 0);
                long currentTime = new Date().getTime();

                // A fetch happens when the interval has passed or when the clock reads earlier
                // than the stored time. For example, with an interval of 30, a last time of
                // 1,000,000 and a current time of 1,020,000, the gap is 20,000 ms, which is under
                // 30,000 ms, so no fetch is made. A missing timestamp reads as 0, which always
                // passes.
                if (currentTime <= lastTime || currentTime - lastTime >= globalRefreshIntervalTime * 1000) {
                    pullDownData();
                } else {
                    // A throttled pull must still end the refresh indicator. Here it ends on the
                    // main thread in onPostExecute after about 100 ms.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            SystemClock.sleep(100);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            mListView.onRefreshComplete();
                        }
                    }.execute();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullUpData();
            }
        });
    }

    /**
     * Receives the row's task record id, although the parameter is named activeId.
     */
    private void readyGo(long activeId) {
        //查询单元
        getUnitOrElement(activeId);
    }

    @Override
    protected void loadData() {
        // The first load uses the same network path as pull-down, including its timestamp write
        // and store replacement.
        pullDownData();

        L.d("从网络获取超时的任务");
    }

    /**
     * 下拉刷新
     */
    public void pullDownData() {
        Map<String, String> map = new HashMap<>();

        String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
        map.put("UserId", userId);
        map.put("CategoryId", String.valueOf(mCategoryId));
        // Pull-down sends RefreshType "1", while pull-up sends "0" together with the cursor
        // fields.
        map.put("RefreshType", "1");
        map.put("ListRecordType", "2");

        // The mapping runs on the IO thread. The refresh time is saved before parsing, so a
        // response that fails to parse still counts toward the throttle. The category's stored
        // type-2 records are cleared before the parsed list is saved, so pull-down replaces the
        // cache instead of merging into it.
        NetHelper.getInstance(getContext().getApplicationContext()).getApiWrapper().getTaskListWithRecord(map).subscribeOn(Schedulers.io()).map(new Function<String, List<TaskRecord>>() {
            @Override
            public List<TaskRecord> apply(String json) throws Exception {
                //记录最后刷新时间
                mPreferenceUtil.setLong("lastTimeOutRefreshTime" + mCategoryId, new Date().getTime());
                ParserXmlFactory parserXml = ParserXmlFactory.getInstance(getContext());
                List<TaskRecord> dataList = parserXml.parserXml(json);
                mDALTask.clearTaskRecordList(2,mCategoryId);
                mDALTask.saveTaskRecordList(dataList);
                return dataList;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<TaskRecord>>() {
            Subscription subscription;
            @Override
            public void onSubscribe(Subscription s) {
                // Asks for every item at once, since this single request emits one parsed list.
                s.request(Long.MAX_VALUE);
                subscription = s;
            }

            @Override
            public void onNext(List<TaskRecord> taskRecords) {
                mListView.onRefreshComplete();
                // A null or empty result shows the empty tip and leaves the adapter's earlier rows
                // in place.
                if (taskRecords!=null&&taskRecords.size()>0){
                    mTipHelper.onDone();
                    //记录最后刷新时间
                    mPreferenceUtil.setLong("lastTimeOutRefreshTime" + mCategoryId, new Date().getTime());
                    // The list is reread from the store instead of using taskRecords, so the
                    // store's category filter and the SortType ordering decide what is shown.
                    List<TaskRecord> list = mDALTask.getTaskListByCategoryAndUserId(3,
                            2, mCategoryId,
                            mPreferenceUtil.getBoolean("SortType", true));
                    mAdapter.afterClearToAdd(list);
                }else{
                    mTipHelper.onEmpty();
                }
            }

            @Override
            public void onError(Throwable t) {
                // The error tip is shown, but the stored records and the adapter are left as they
                // were.
                mTipHelper.onERROR();
                mListView.onRefreshComplete();
            }

            @Override
            public void onComplete() {
                mListView.onRefreshComplete();
            }
        });
    }

    /**
     * 上拉加载数据
     */
    public void pullUpData() {
        // The paging cursor comes from the last record in the stored list, sorted the same way. If
        // the store is empty, the request sends activity id 0 and an empty start time.
        List<TaskRecord> workRecords = mDALTask.getTaskListByCategoryAndUserIdAndIsFinishedNotNoStart(2,
                mCategoryId, mPreferenceUtil.getBoolean("SortType", true));
        long activeId = 0;
        String startTime = "";
        if (workRecords != null && workRecords.size() > 0) {
            activeId = workRecords.get(workRecords.size() - 1).getActivityId();
            startTime = TimeUtils.timestamp2String(workRecords.get(workRecords.size() - 1).getStartTime(), "yyyy-MM-dd HH:mm:ss.SSS");
        }

        Map<String, String> map = new HashMap<>();

        String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
        map.put("UserId", userId);
        map.put("CategoryId", String.valueOf(mCategoryId));
        map.put("TaskActivityId", activeId+"");
        map.put("LastActivityStartTime", startTime);
        map.put("RefreshType", "0");
        map.put("ListRecordType", "2");
        // Unlike pull-down, nothing is cleared and no refresh timestamp is written here. The
        // parsed page is only added to the store.
        NetHelper.getInstance(getContext().getApplicationContext()).getApiWrapper().getTaskListWithRecord(map).subscribeOn(Schedulers.io()).map(new Function<String, List<TaskRecord>>() {
            @Override
            public List<TaskRecord> apply(String json) throws Exception {
                ParserXmlFactory parserXml = ParserXmlFactory.getInstance(getContext());
                List<TaskRecord> dataList = parserXml.parserXml(json);
                mDALTask.saveTaskRecordList(dataList);
                return dataList;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<TaskRecord>>() {
            @Override
            public void onSubscribe(Subscription s) {
                s.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(List<TaskRecord> taskRecords) {
                mListView.onRefreshComplete();
                // The whole adapter is replaced from the store, and the tip state is not changed,
                // even when the page is empty.
                List<TaskRecord> list = mDALTask.getTaskListByCategoryAndUserId(3,
                        2, mCategoryId,
                        mPreferenceUtil.getBoolean("SortType", true));
                mAdapter.afterClearToAdd(list);
            }

            @Override
            public void onError(Throwable t) {
                // A failed page only ends the refresh indicator and shows no message.
                mListView.onRefreshComplete();
            }

            @Override
            public void onComplete() {
                mListView.onRefreshComplete();
            }
        });
    }

    private void getUnitOrElement(final long taskRecordId) {
        //查询单元
        final CustomProgressDialog dialog = new CustomProgressDialog(getContext());
        dialog.show();
        String userId =ContentManagement.getContentManagement().getCurrentUser().getServerid();
        long activeId = taskRecordId;
        NetHelper.getInstance(getContext().getApplicationContext()).getApiWrapper().getSingleTaskRecord(userId, activeId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String json) throws Exception {
                dialog.dismiss();
                // A non-null result from parseErrorResponse is shown in a dialog, and the method
                // stops there without parsing units or navigating.
                String error = mHandler.parseErrorResponse(json);
                if (error != null) {
                    CustomSingleDialog customSingleDialog = new CustomSingleDialog.Builder(getActivity())
                            .setMessage(error)
                            .create();
                    customSingleDialog.show();
                    return;
                }
                mHandler.parseSingleTaskResponse(json);
                // The units are read back from the store by record id after the response has been
                // parsed.
                List<TaskUnitRecord> taskUnits = mDALTask.getTaskUnitRecordListByTaskRecordId(taskRecordId);
                if (taskUnits != null) {
                    // Exactly one unit opens that unit's element list directly. Zero, several, or
                    // a null list all open the unit list for the record.
                    if (taskUnits.size() == 1) {
                        NavigationController.getController().toTaskElementListActivity(getActivity(), taskUnits.get(0).getId(), null, taskUnits.get(0).getTaskRecordId());
                    } else {
                        NavigationController.getController().toTaskUnitListActivity(getActivity(), taskRecordId, null);
                    }
                } else {
                    NavigationController.getController().toTaskUnitListActivity(getActivity(), taskRecordId, null);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A failed request only closes the progress dialog, so the user stays on the list
                // with no message.
                dialog.dismiss();
            }
        });
    }
}
