/*
 * Lists one category's tasks with validity state 2, and shows them from the local DALTask store
 * rather than straight from server responses. A pull-down fetch with RefreshType 1 replaces that
 * category's stored records. A pull-up fetch with RefreshType 0 sends the last stored record as a
 * cursor and adds the returned page to the store. After each fetch the adapter is refilled from
 * the store, using the SortType preference. If NeedUpdateCategories reports pending ids, parent
 * categories are fetched first and the list is shown afterwards. Resuming after the first time
 * reloads from the store without network.
 */
package com.fenmenix.phoneclassroom.newui.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.orhanobut.logger.Logger;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.ShoppingActivity;
import com.fenmenix.phoneclassroom.activitys.adapter.TaskListAdapter;
import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.base.LazyFragment;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.bll.TaskServerDataHandler;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.config.NeedUpdateCategories;
import com.fenmenix.phoneclassroom.config.ParserXmlFactory;
import com.fenmenix.phoneclassroom.dao.DALTask;
import com.fenmenix.phoneclassroom.model.TaskRecord;
import com.fenmenix.phoneclassroom.model.TaskUnitRecord;
import com.fenmenix.phoneclassroom.net.retrofit.NetHelper;
import com.fenmenix.phoneclassroom.utils.L;
import com.fenmenix.phoneclassroom.utils.SharePreferenceUtil;
import com.fenmenix.phoneclassroom.utils.TimeUtils;
import com.fenmenix.phoneclassroom.utils.TipHelper;
import com.fenmenix.phoneclassroom.view.CustomSingleDialog;
import com.fenmenix.phoneclassroom.view.LoadingDialog;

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
 * 已经完成的任务列表Fragment
 */
public class TaskFinishedFragment extends LazyFragment {
    private PullToRefreshListView mListView;
    private TaskListAdapter mAdapter;
    /**
     * Makes the first onResume skip the reload, since loadData performs the initial fetch. It is
     * reset in onCreateView so a recreated view skips it too.
     */
    private boolean isFirst = true;
    private TaskServerDataHandler mHandler;
    private static final String PARAMS = "categoryId";
    /**
     * Taken from the fragment arguments; it stays 0 when no arguments are set.
     */
    private long mCategoryId;
    private TipHelper mTipHelper;
    private SharePreferenceUtil mPreferenceUtil;//全局Config
    private long globalRefreshIntervalTime ;//全局刷新设置的间隔时间
    private DALTask mDALTask;
    /**
     * Only the pull-down subscription is kept, so onDestroyView can cancel it; the pull-up request
     * is not tracked.
     */
    private Subscription mPullDownSubscription;

    /**
     * The category id travels in the arguments Bundle, so it is restored when the system recreates
     * the fragment.
     */
    public static TaskFinishedFragment newInstance(long categoryId) {
        Bundle args = new Bundle();
        args.putLong(PARAMS, categoryId);
        TaskFinishedFragment fragment = new TaskFinishedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDALTask = DALTask.getDefaultOrEmpty();
        mHandler = new TaskServerDataHandler(getActivity());
        mPreferenceUtil = new SharePreferenceUtil(getContext());//获取应用配置文件
        globalRefreshIntervalTime = mPreferenceUtil.getLong("refreshIntervalTime",0);//获取全局刷新配置
        Bundle arguments = getArguments();
        if (arguments != null) {
            mCategoryId = arguments.getLong(PARAMS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isFirst = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_finished_task;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes, such as returning from ShoppingActivity, refresh the rows from the local
        // store only.
        if (isFirst) {
            isFirst = false;
        } else {
            // The constants 2 and 1 match the ones passed to clearTaskRecordList and the
            // ListValidState parameter, so all of them must change together.
            mAdapter.afterClearToAdd(mDALTask.getTaskListByCategoryAndUserId(2,
                    1,
                    mCategoryId,mPreferenceUtil.getBoolean("SortType", true)));
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops a pending onNext from touching mListView and the adapter after the view
        // is gone.
        if (mPullDownSubscription != null) {
            mPullDownSubscription.cancel();
            mPullDownSubscription = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void initViews() {
        mListView = (PullToRefreshListView) mView.findViewById(R.id.rf_finishedTask);
        mTipHelper = new TipHelper(mListView);
        mTipHelper.setEmptyDescribe("暂时没有相应状态的任务");

        // BOTH turns on the pull-down header, which triggers onPullDownToRefresh, and the pull-up
        // footer, which triggers onPullUpToRefresh.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The (true, false) proxy labels the header only; (false, true) at the footer labels the
        // bottom only.
        ILoadingLayout startLabels = mListView.getLoadingLayoutProxy(true, false);
        startLabels.setRefreshingLabel("正在刷新");// 刷新时
        startLabels.setReleaseLabel("松开刷新列表");// 下来达到一定距离时，显示的提示
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
        endLabels.setRefreshingLabel("正在加载");// 加载时
        endLabels.setReleaseLabel("松开加载更多");// 上拉达到一定距离时，显示的提示
        endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示

        mAdapter = new TaskListAdapter(getContext().getApplicationContext());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row opens ShoppingActivity with the record's payment URL passed as
                // "shopping_url".
                TaskRecord taskRecord = (TaskRecord) parent.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), ShoppingActivity.class);
                String payUrl = taskRecord.getPaymentURL();
                intent.putExtra("shopping_url",payUrl);
                startActivity(intent);
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //默认每次打开刷新
                long lastFinishRefreshTime = mPreferenceUtil.getLong("lastFinishRefreshTime" + mCategoryId,0);//根据分类获取刷新时间
                pullDownData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullUpData();
            }
        });
    }

    /**
     * Loads one record's details and moves to its unit or element screen.
     */
    private void readyGo(long recordId) {
        getUnitOrElement(recordId);
    }

    @Override
    protected void loadData() {
        // Shows the loading tip, then runs the same request the pull-down gesture uses.
        mTipHelper.onLoading();
        pullDownData();
        L.d("从网络获取已经完成的任务");
    }

    public void pullDownData() {
        Map<String, String> params = new HashMap<>();
        params.put("UserId", ContentManagement.getContentManagement().getCurrentUser().getServerid());
        params.put("CategoryId", String.valueOf(mCategoryId));
        // Without cursor fields the server is asked for a fresh first page; ListValidState matches
        // the state value 2 used in every local query here.
        params.put("RefreshType", "1"); //刷新类型 0 默认上拉刷新，1 下拉刷新
        params.put("ListValidState", "2");

        NetHelper.getInstance(getContext())
                .getApiWrapper()
                .getTaskActivityListWithCategoryAndValidState(params)
                .subscribeOn(Schedulers.io())
                .map(new Function<String, List<TaskRecord>>() {
                    @Override
                    public List<TaskRecord> apply(String response) throws Exception {
                        Logger.xml(response);
                        mPreferenceUtil.setLong("lastFinishRefreshTime" + mCategoryId, new Date().getTime());
                        List<TaskRecord> records = ParserXmlFactory.getInstance(getContext()).parserXml(response);
                        // The store is cleared before saving, so a pull-down replaces the
                        // category's records instead of merging into rows that may no longer exist
                        // on the server.
                        mDALTask.clearTaskRecordList(1, mCategoryId, 2);
                        mDALTask.saveTaskRecordList(records);

                        return records;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<TaskRecord>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        mPullDownSubscription = s;
                        // Requests all items at once, since the response arrives as a single item.
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(List<TaskRecord> records) {
                        mListView.onRefreshComplete();
                        // A null or empty parse result shows the empty tip and leaves the adapter
                        // as it was.
                        if (records != null && records.size() > 0) {
                            // If categories are flagged for update, showing the list waits for
                            // getTaskCategoryParentList to finish; otherwise it is shown now and
                            // the time is stored under "refreshTimeFinishTask" plus the category
                            // id.
                            List<Long> list = NeedUpdateCategories.getInstance().getNeedUpdateCategoryId();
                            if (list != null && list.size() > 0){
                                getTaskCategoryParentList();
                            }else {
                                mTipHelper.onDone();
                                mPreferenceUtil.setLong("refreshTimeFinishTask" + mCategoryId, new Date().getTime());
                                // Rows come from the store rather than the parsed list, so the
                                // SortType preference (default true) decides their order.
                                mAdapter.afterClearToAdd(mDALTask.getTaskListByCategoryAndUserId(2,
                                        1, mCategoryId,mPreferenceUtil.getBoolean("SortType", true)));
                            }

                        } else {
                            mTipHelper.onEmpty();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mListView.onRefreshComplete();
                        mTipHelper.onERROR();
                    }

                    @Override
                    public void onComplete() {
                        mListView.onRefreshComplete();
                    }
                });

    }

    public void pullUpData() {
        // The last stored record is the paging cursor. With 20 stored records, item 19 supplies
        // the activity id, the record id and its created time, formatted as "yyyy-MM-dd
        // HH:mm:ss.SSS".
        List<TaskRecord> taskRecords = mDALTask.getTaskListByCategoryAndUserIdAndIsFinishedNotNoStart(2,
                1, mCategoryId,mPreferenceUtil.getBoolean("SortType", true));
        // With no stored records, both ids stay 0 and the time stays empty.
        String operateTime = "";
        long TaskActivityId = 0L;
        long TaskRecordId = 0L;

        if (taskRecords != null && taskRecords.size() > 0) {
            TaskActivityId = taskRecords.get(taskRecords.size() - 1).getActivityId();
            TaskRecordId = taskRecords.get(taskRecords.size() - 1).getTaskRecordId();
            operateTime = TimeUtils.timestamp2String(taskRecords.get(taskRecords.size() - 1).getRecordCreatedTime(), "yyyy-MM-dd HH:mm:ss.SSS");
        }
        final Map<String, String> params = new HashMap<>();
        params.put("UserId", ContentManagement.getContentManagement().getCurrentUser().getServerid());
        params.put("CategoryId", String.valueOf(mCategoryId));
        params.put("TaskActivityId", "" + TaskActivityId);
        params.put("TaskRecordId", "" + TaskRecordId);
        params.put("LastRecordCreatedTime", operateTime);
        params.put("RefreshType", "0"); //刷新类型 0 默认上拉刷新，1 下拉刷新
        params.put("ListValidState", "2");
        NetHelper.getInstance(getContext())
                .getApiWrapper()
                .getTaskActivityListWithCategoryAndValidState(params)
                .subscribeOn(Schedulers.io())
                .map(new Function<String, List<TaskRecord>>() {
                    @Override
                    public List<TaskRecord> apply(String response) throws Exception {
                        List<TaskRecord> records = ParserXmlFactory.getInstance(getContext()).parserXml(response);
                        // The store is not cleared before saving here, so the new page is kept
                        // alongside the records already stored.
                        mDALTask.saveTaskRecordList(records);
                        return records;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<TaskRecord>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(List<TaskRecord> list) {
                        mListView.onRefreshComplete();
                        // The whole list is reloaded from the store instead of appending the
                        // response, so the order follows SortType.
                        mAdapter.afterClearToAdd(mDALTask.getTaskListByCategoryAndUserId(2,
                                1, mCategoryId,mPreferenceUtil.getBoolean("SortType", true)));

                    }

                    @Override
                    public void onError(Throwable t) {
                        // Failures only stop the spinner; the tip and the current rows stay as
                        // they are.
                        mListView.onRefreshComplete();
                    }

                    @Override
                    public void onComplete() {
                        mListView.onRefreshComplete();
                    }
                });

    }

    /**
     * Shows a loading dialog and fetches the single record. A server error message is shown in a
     * dialog and nothing else happens. Otherwise the response is parsed, the record's units are
     * read back from the store, and the code navigates: exactly one unit opens that unit's element
     * list, while zero units, many units or a null list open the unit list.
     */
    private void getUnitOrElement(final long recordId) {
        final LoadingDialog dialog = new LoadingDialog(getContext());
        dialog.setHintText("正在加载...");
        dialog.show();
        NetHelper.getInstance(getContext().getApplicationContext())
                .getApiWrapper()
                .getSingleTaskRecord(ContentManagement.getContentManagement().getCurrentUser().getServerid(), recordId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String response) throws Exception {
                        // The dialog is dismissed first, so it closes on both the error path and
                        // the success path.
                        dialog.dismiss();
                        String errorMessage = mHandler.parseErrorResponse(response);
                        if (errorMessage != null) {
                            new CustomSingleDialog.Builder(getActivity())
                                    .setMessage(errorMessage)
                                    .create()
                                    .show();
                            return;
                        }
                        mHandler.parseSingleTaskResponse(response);
                        List<TaskUnitRecord> taskUnitRecordList = mDALTask.getTaskUnitRecordListByTaskRecordId(recordId);
                        if (taskUnitRecordList != null) {
                            if (taskUnitRecordList.size() == 1) {
                                NavigationController.getController().toTaskElementListActivity(getActivity(), taskUnitRecordList.get(0).getId(), null, taskUnitRecordList.get(0).getTaskRecordId());
                            } else {
                                NavigationController.getController().toTaskUnitListActivity(getActivity(), recordId, null);
                            }
                        } else
                            NavigationController.getController().toTaskUnitListActivity(getActivity(), recordId, null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // A failed request only closes the dialog and shows no message.
                        dialog.dismiss();
                    }
                });
    }

    private void getTaskCategoryParentList(){
        List<Long> cats = NeedUpdateCategories.getInstance().getNeedUpdateCategoryId();
        if (cats != null && cats.size() > 0){
            // Joins the pending ids with commas; for example [3, 7, 12] becomes "3,7,12".
            StringBuffer categories = new StringBuffer();
            for (Long catId : cats){
                if (categories.length() > 0) categories.append(",");
                categories.append(catId);
            }
            L.d("需要更新分类的任务：" + categories.toString());
            // Uses the application context, so the request does not depend on this fragment's
            // Activity.
            NetHelper.getInstance(VkApplication.getContext())
                    .getApiWrapper()
                    .getTaskCategoryParentList(categories.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {

                        @Override
                        public void accept(String xml) throws Exception {
                            // The parent categories are parsed first, then the same display steps
                            // run as in onNext's direct branch: stop the spinner, set the done
                            // tip, store the refresh time and reload from the store.
                            ParserXmlFactory.getInstance(VkApplication.getContext()).parseParentCategoryList(xml);
                            mListView.onRefreshComplete();
                            mTipHelper.onDone();
                            mPreferenceUtil.setLong("refreshTimeFinishTask" + mCategoryId, new Date().getTime());
                            mAdapter.afterClearToAdd(mDALTask.getTaskListByCategoryAndUserId(2,
                                    1, mCategoryId,mPreferenceUtil.getBoolean("SortType", true)));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On failure the error tip is shown and the list is not reloaded.
                            mTipHelper.onERROR();
                            mListView.onRefreshComplete();
                        }
                    });
        }
    }
}
