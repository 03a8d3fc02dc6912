/*
 * Shows one category's task records in a pull-to-refresh list and opens a tapped task's units. The
 * list is always redrawn from the local DALTask store, while network calls refill that store. A
 * pull-down (and the first lazy load) replaces the category's cached records with the newest
 * server page. A pull-up sends the last cached record as a cursor and adds the next page to the
 * store. Tapping a row first checks authentication if the task needs it, then fetches that record
 * and opens either its only unit's element list or the unit list.
 */
package com.fenmenix.phoneclassroom.newui.task;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import com.fenmenix.phoneclassroom.activitys.adapter.TaskListAdapter;
import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.authentication.AuthenticationActivity;
import com.fenmenix.phoneclassroom.base.LazyFragment;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.bll.TaskServerDataHandler;
import com.fenmenix.phoneclassroom.common.AuthenticationManager;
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

public class TaskUnfinishedFragment extends LazyFragment {

    /**
     * Bundle key for the category id; newInstance writes it and onCreate reads it back.
     */
    private final static String PARAMS = "categoryId";

    private PullToRefreshListView mListView;
    private TaskListAdapter mAdapter;

    private long mCategoryId;
    private DALTask mDALTask;

    private TipHelper mTipHelper;

    private SharePreferenceUtil mPreferenceUtil;
    private long globalRefreshIntervalTime;

    private String serverId;

    /**
     * Set again in every onCreateView, so the first onResume after a new view skips redrawing (the
     * initial pull-down fills the list) and only later resumes reload rows from the store.
     */
    private boolean isFirst = true;

    private TaskServerDataHandler mHandler;

    /**
     * Kept so onDestroyView can cancel a pull-down still in flight, whose callbacks use mListView,
     * mTipHelper and mAdapter.
     */
    private Subscription mPullDownSubscription;



    /**
     * Passing the id through arguments rather than a field lets the framework restore it when it
     * recreates the fragment.
     */
    public static TaskUnfinishedFragment newInstance(long categoryId) {
        Bundle args = new Bundle();
        args.putLong(PARAMS, categoryId);
        TaskUnfinishedFragment fragment = new TaskUnfinishedFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPreferenceUtil = new SharePreferenceUtil(getContext());
        globalRefreshIntervalTime = mPreferenceUtil
                .getLong("refreshIntervalTime", 0);

        mDALTask = DALTask.getDefaultOrEmpty();

        mHandler = new TaskServerDataHandler(getActivity());

        // Without arguments mCategoryId keeps its default 0, and every query and preference key
        // below then uses category 0.
        Bundle args = getArguments();
        if (args != null) {
            mCategoryId = args.getLong(PARAMS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isFirst = true;
        serverId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_unfinished_task;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("未完成任务onResume");
        if (isFirst){
            isFirst = false;
        }else {
            // Re-queries the store with the same filters as the refresh paths (1, 0, this
            // category, sort flag defaulting to true), so rows changed while paused show up; this
            // relies on initViews having created mAdapter.
            mAdapter.afterClearToAdd(mDALTask.getTaskListByCategoryAndUserId(1, 0, mCategoryId , mPreferenceUtil.getBoolean("SortType" , true)));
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        Logger.d("未完成任务onPause");
    }

    @Override
    public void onDestroyView() {
        // Cancelling before super.onDestroyView stops a late response from touching views that are
        // being torn down.
        if (mPullDownSubscription != null) {
            mPullDownSubscription.cancel();
            mPullDownSubscription = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void initViews() {
        mListView = (PullToRefreshListView) mView.findViewById(R.id.rf_unfinishedTask);
        mTipHelper = new TipHelper(mListView);
        mTipHelper.setEmptyDescribe("暂时没有相应状态的任务");
        // The tip stays in its loading state until the first pull-down reports done, empty or
        // error.
        mTipHelper.onLoading();

        // BOTH turns on the header gesture (onPullDownToRefresh) and the footer gesture
        // (onPullUpToRefresh) handled by the listener set below.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The (true, false) proxy labels only the header shown on pull-down; the (false, true)
        // proxy below labels only the footer shown on pull-up.
        ILoadingLayout startLabels = mListView.getLoadingLayoutProxy(
                true, false);
        startLabels.setRefreshingLabel("正在刷新");// 刷新时
        startLabels.setReleaseLabel("松开刷新列表");// 下来达到一定距离时，显示的提示
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false,
                true);
        endLabels.setRefreshingLabel("正在加载");// 刷新时
        endLabels.setReleaseLabel("松开加载更多");// 下来达到一定距离时，显示的提示
        endLabels.setPullLabel("上拉加载更多");// 刚下拉时，显示的提示

        mAdapter = new TaskListAdapter(getContext().getApplicationContext());
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Resolves the row through the AdapterView's own adapter, so the position is
                // matched against whatever adapter the list actually uses.
                TaskRecord taskRecord = (TaskRecord) parent.getAdapter().getItem(position);
                readyGo(taskRecord);
            }
        });


        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                long lastRefreshTime = mPreferenceUtil.getLong("lastUnFinishRefreshTime" + mCategoryId, 0);
                long currentTime = new Date().getTime();
                // Every pull-down runs a full refresh, the same request loadData sends.
                pullDownData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullUpData();
            }
        });

    }

    private void readyGo(TaskRecord taskRecord){
        // Only a task whose needAuth is nonzero is gated; if the manager reports it can be used,
        // or the task needs no auth, the task opens directly.
        if (taskRecord.getNeedAuth() != 0 && !AuthenticationManager.getInstance().canUse()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("提示");
            // State 0 gets a single confirm button that just closes; state 2 shows the manager's
            // reason with a button to AuthenticationActivity; any other state shows a prompt with
            // the same button.
            if (AuthenticationManager.getInstance().getState() == 0) {
                builder.setMessage(R.string.authenticationingHint);
                builder.setPositiveButton(R.string.authenticationingConfirm, null);
            } else if (AuthenticationManager.getInstance().getState() == 2) {
                builder.setMessage(AuthenticationManager.getInstance().getReason());
                builder.setNegativeButton(R.string.authenticationFailCancel, null);
                builder.setPositiveButton(R.string.authenticationFailConfirm,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(getContext() , AuthenticationActivity.class);
                        startActivity(intent);
                    }
                } );
            } else {
                builder.setMessage(R.string.notAuthenticationHint);
                builder.setNegativeButton(R.string.notAuthenticationCancel, null);
                builder.setPositiveButton(R.string.notAuthenticationConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        Intent intent = new Intent(getContext() , AuthenticationActivity.class);
                        startActivity(intent);

                    }
                });
            }
            // Not cancelable, so the dialog only closes through one of its buttons.
            builder.setCancelable(false);

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            getUnitOrElement(taskRecord.getTaskRecordId());
        }
    }

    @Override
    protected void loadData() {
       // The lazy first load uses the pull-down path, which also clears the loading tip when it
       // finishes.
       pullDownData();
        L.d("从网络获取未完成的任务");
    }

    /**
     * 下拉操作
     */
    public void pullDownData() {
        // RefreshType "1" marks this as a refresh from the top; pull-up sends "0" plus a cursor
        // instead, and only this request sends ListRecordType.
        Map<String, String> param = new HashMap<>();
        param.put("UserId", ContentManagement.getContentManagement().getCurrentUser().getServerid());
        param.put("CategoryId", String.valueOf(mCategoryId));
        param.put("RefreshType", "1");
        param.put("ListRecordType", "0");
        param.put("ListValidState", "1");
        NetHelper.getInstance(getContext().getApplicationContext())
                .getApiWrapper()
                .getTaskActivityListWithCategoryAndValidState(param)
                .subscribeOn(Schedulers.io())
                .map(new Function<String, List<TaskRecord>>() {
                    @Override
                    public List<TaskRecord> apply(String s) throws Exception {
                        // Runs on the io thread; the timestamp is written before parsing, so a
                        // response that fails to parse still updates it and then ends in onError.
                        mPreferenceUtil.setLong("lastUnFinishRefreshTime" + mCategoryId, new Date().getTime());
                        List<TaskRecord> list = ParserXmlFactory.getInstance(getContext()).parserXml(s);
                        // Clearing the category's cached records before saving makes the store
                        // hold only this fresh page, so items gone from the server drop out of the
                        // list.
                        mDALTask.clearTaskRecordList(0, mCategoryId, 1);
                        mDALTask.saveTaskRecordList(list);
                        return list;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<TaskRecord>>() {

                    @Override
                    public void onSubscribe(Subscription s) {
                        // request(Long.MAX_VALUE) asks for everything without backpressure; the
                        // call yields one parsed list.
                        mPullDownSubscription = s;
                        s.request(Long.MAX_VALUE);
                        this.s = s;
                    }

                    Subscription s;

                    @Override
                    public void onNext(List<TaskRecord> taskRecords) {
                        // The spinner is stopped first; onComplete calls it again, which is why
                        // both callbacks end with the same call.
                        mListView.onRefreshComplete();
                        if (taskRecords != null && taskRecords.size() > 0) {
                            // While some categories are flagged for update, the tip, timestamp and
                            // redraw are done only after getTaskCategoryParentList has fetched
                            // them.
                            List<Long> list = NeedUpdateCategories.getInstance().getNeedUpdateCategoryId();
                            if (list != null && list.size() > 0) {
                                getTaskCategoryParentList();
                            } else {
                                mTipHelper.onDone();
                                mPreferenceUtil.setLong("refreshTimeUnFinishTask" + mCategoryId, new Date().getTime());
                                mAdapter.afterClearToAdd(mDALTask.getTaskListByCategoryAndUserId(1, 0, mCategoryId, mPreferenceUtil.getBoolean("SortType", true)));
                            }
                        } else {
                            // An empty page only switches the tip to its empty state; the adapter
                            // is not redrawn here.
                            mTipHelper.onEmpty();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Failures of the request, the parse or the store writes all end here.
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
     * 上拉操作
     */
    public void pullUpData() {
        // Takes the last record of the same sorted store list as the paging cursor, e.g. a last
        // record with activity 12 and record 340 sends TaskActivityId "12", TaskRecordId "340" and
        // its creation time as yyyy-MM-dd HH:mm:ss.SSS.
        List<TaskRecord> list = mDALTask.getTaskListByCategoryAndUserIdAndIsFinishedNotNoStart(
                1,//未完成
                0,
                mCategoryId,
                mPreferenceUtil.getBoolean("SortType", true)
        );
        long taskId = 0;
        long taskRecordId = 0;
        String recordCreatedTime = "";
        // With nothing cached the cursor is sent as 0, 0 and an empty time string.
        if (list != null && list.size() > 0) {
            taskId = list.get(list.size() - 1).getActivityId();
            taskRecordId = list.get(list.size() - 1).getTaskRecordId();
            recordCreatedTime = TimeUtils.timestamp2String(list.get(list.size() - 1).getRecordCreatedTime(), "yyyy-MM-dd HH:mm:ss.SSS");
        }

        Map<String, String> param = new HashMap<>();
        param.put("UserId", ContentManagement.getContentManagement().getCurrentUser().getServerid());
        param.put("CategoryId", String.valueOf(mCategoryId));
        param.put("TaskActivityId", taskId + "");
        param.put("TaskRecordId", taskRecordId + "");
        param.put("LastRecordCreatedTime", recordCreatedTime);
        param.put("RefreshType", "0");
        param.put("ListValidState", "1");
        NetHelper.getInstance(getContext().getApplicationContext())
                .getApiWrapper()
                .getTaskActivityListWithCategoryAndValidState(param)
                .subscribeOn(Schedulers.io())
                .map(new Function<String, List<TaskRecord>>() {
                    @Override
                    public List<TaskRecord> apply(String s) throws Exception {
                        List<TaskRecord> list = ParserXmlFactory.getInstance(getContext()).parserXml(s);
                        // Unlike pull-down, nothing is cleared, so the page is added to the
                        // records already stored.
                        mDALTask.saveTaskRecordList(list);
                        return list;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<TaskRecord>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(List<TaskRecord> taskRecords) {
                        mListView.onRefreshComplete();
                        // Redraws the whole list from the store instead of appending taskRecords,
                        // so the new page is merged into the chosen sort order.
                        mAdapter.afterClearToAdd(mDALTask.getTaskListByCategoryAndUserId(1, 0, mCategoryId, mPreferenceUtil.getBoolean("SortType", true)));
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failed load only stops the footer spinner; the tip and rows stay as
                        // they were.
                        mListView.onRefreshComplete();
                    }

                    @Override
                    public void onComplete() {
                        mListView.onRefreshComplete();
                    }
                });
    }

    /**
     * Shows a blocking loading dialog, fetches the single task record for the current user and
     * routes by how many units the store then holds for it; both the success and error consumers
     * dismiss the dialog first.
     */
    private void getUnitOrElement(final long taskRecordId) {
        final LoadingDialog loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setHintText("正在加载...");
        loadingDialog.show();
        NetHelper.getInstance(getContext().getApplicationContext())
                .getApiWrapper()
                .getSingleTaskRecord(ContentManagement.getContentManagement().getCurrentUser().getServerid(), taskRecordId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        L.e(s);
                        loadingDialog.dismiss();
                        // A non-null result from parseErrorResponse is shown to the user and no
                        // navigation happens.
                        String errorMsg = mHandler.parseErrorResponse(s);
                        if (errorMsg != null) {
                            new CustomSingleDialog.Builder(getActivity())
                                    .setMessage(errorMsg)
                                    .create().show();
                        } else {
                            mHandler.parseSingleTaskResponse(s);
                            // Read back only after parseSingleTaskResponse has handled the
                            // response, so the count reflects this fetch.
                            List<TaskUnitRecord> list = mDALTask.getTaskUnitRecordListByTaskRecordId(taskRecordId);
                            if (list != null) {
                                // Exactly one unit opens that unit's element list directly; zero,
                                // several or a null list open the unit list for the record.
                                if (list.size() == 1) {
                                    NavigationController.getController().
                                            toTaskElementListActivity(getActivity(),
                                                    list.get(0).getId(),
                                                    null,
                                                    list.get(0).getTaskRecordId());
                                } else {
                                    NavigationController.getController().
                                            toTaskUnitListActivity(getActivity(),
                                                    taskRecordId, null);
                                }
                            } else {
                                NavigationController.getController().
                                        toTaskUnitListActivity(getActivity(),
                                                taskRecordId, null);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors only close the loading dialog; no message is shown.
                        loadingDialog.dismiss();
                    }
                });
    }


    /**
     * 获取需要更新的分类信息列表
     */
    private void getTaskCategoryParentList() {
        // Re-reads the flagged ids itself, so when there are none nothing is requested and the
        // spinner, tip and rows are left untouched.
        List<Long> list = NeedUpdateCategories.getInstance().getNeedUpdateCategoryId();
        if (list != null && list.size() > 0) {
            // Joins the ids with commas and no trailing separator, e.g. [3, 7, 9] becomes "3,7,9".
            StringBuffer buffer = new StringBuffer();
            for (Long l : list) {
                if (buffer.length() > 0) {
                    buffer.append(",");
                }
                buffer.append(l);
            }
            L.d("需要更新分类的任务：" + buffer.toString());
            // Uses the application context held by VkApplication rather than this fragment's
            // context.
            NetHelper.getInstance(VkApplication.getContext())
                    .getApiWrapper()
                    .getTaskCategoryParentList(buffer.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Consumer<String>() {
                                @Override
                                public void accept(String s) throws Exception {
                                    // The parent categories are parsed first; the code after it
                                    // finishes the pull-down that was deferred in onNext, with the
                                    // same tip, timestamp and redraw steps.
                                    ParserXmlFactory.getInstance(VkApplication.getContext())
                                            .parseParentCategoryList(s);

                                    mListView.onRefreshComplete();
                                    mTipHelper.onDone();
                                    mPreferenceUtil.setLong("refreshTimeUnFinishTask" + mCategoryId, new Date().getTime());
                                    List<TaskRecord> list = mDALTask.getTaskListByCategoryAndUserId(1, 0, mCategoryId, mPreferenceUtil.getBoolean("SortType", true));
                                    mAdapter.afterClearToAdd(list);

                                }
                            },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // A failure here marks the tip as an error even though the
                                    // task page itself loaded.
                                    mTipHelper.onERROR();
                                    mListView.onRefreshComplete();
                                }
                            });
        }
    }
}
