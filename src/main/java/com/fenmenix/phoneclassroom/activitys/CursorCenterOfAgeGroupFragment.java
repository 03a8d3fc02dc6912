/*
 * Shows one category's elective tasks in a pull-to-refresh list, backed by local storage through
 * DALTask and refreshed from the server. loadData reads the stored rows unless the last refresh is
 * older than two hours. Pull-down replaces the stored rows with the first page, and pull-up
 * appends the page that follows the last stored row's start time. The server's total count and the
 * last refresh time are kept in shared preferences under keys built from the category id, and the
 * list, scroll counter and callbacks all read them. Tapping a started task opens its units, or
 * enrols the user first and then downloads the task.
 */
package com.fenmenix.phoneclassroom.activitys;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.adapter.CursorCenterOfAgeGroupAdapter;
import com.fenmenix.phoneclassroom.base.LazyFragment;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.bll.TaskContext;
import com.fenmenix.phoneclassroom.bll.TaskServerDataHandler;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.common.network.RequestHelper;
import com.fenmenix.phoneclassroom.config.ActivityState;
import com.fenmenix.phoneclassroom.dao.DALTask;
import com.fenmenix.phoneclassroom.model.ResponseMessage;
import com.fenmenix.phoneclassroom.model.TaskUnitRecord;
import com.fenmenix.phoneclassroom.model.YwylElectiveTask;
import com.fenmenix.phoneclassroom.ui.CustomProgressDialog;
import com.fenmenix.phoneclassroom.utils.L;
import com.fenmenix.phoneclassroom.utils.SharePreferenceUtil;
import com.fenmenix.phoneclassroom.utils.TimeUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CursorCenterOfAgeGroupFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CursorCenterOfAgeGroupFragment extends LazyFragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {
    /**
     * Bundle key that newInstance writes and onCreate reads, so the category id passes through the
     * fragment arguments.
     */
    private static final String PARAMS_KEY = "param1";
    /**
     * Used only to parse single-task responses; the requests themselves go through dataHandler.
     */
    private TaskServerDataHandler helper;
    private PullToRefreshListView mRefreshListView;
    private View mProgressBar;
    private CursorCenterOfAgeGroupAdapter mAdapter;
    /**
     * Last state reported by onScrollStateChanged. onScroll reads it to choose between the
     * back-to-top button and the position counter.
     */
    private int mScrollState;
    /**
     * Shows the index of the last visible row, capped at the stored total.
     */
    private TextView mTvCurrentVisablePoint;
    private TextView mTvTotalNum;
    /**
     * Panel holding the position counter and total. It shows only while the list is scrolling away
     * from the top.
     */
    private LinearLayout mLayoutTotal;
    private DALTask mDALTask;
    private SharePreferenceUtil mSharePreferenceUtil;
    private TextView mTvEmpty;
    private ImageView mScrollTop;
    /**
     * One progress dialog shared by enrolment and task download. Each flow cancels it before
     * showing it again, so repeated taps reuse one dialog.
     */
    private CustomProgressDialog mDialog;
    /**
     * Unit records of the task record being opened. goUnitOrElement and both download callbacks
     * overwrite it just before they navigate.
     */
    private List<TaskUnitRecord> mList;
    private TaskServerDataHandler dataHandler;
    /**
     * Result of the most recent single-task parse. Only its success flag is checked.
     */
    private ExecResult mResult;

    /**
     * Category whose tasks this instance lists. It stays 0 when no arguments were set, and it is
     * part of every preference key and local query here.
     */
    private long mCategoryId;

    public CursorCenterOfAgeGroupFragment() {
        // Required empty public constructor
    }

    /**
     * @param categoryId
     * @return A new instance of fragment CursorCenterOfAgeGroupFragment.
     */
    public static CursorCenterOfAgeGroupFragment newInstance(long categoryId) {
        // Builds the fragment with the category id stored in its arguments. The framework restores
        // arguments when it re-creates a fragment, so this is the only route that keeps the id.
        CursorCenterOfAgeGroupFragment fragment = new CursorCenterOfAgeGroupFragment();
        Bundle args = new Bundle();
        args.putLong(PARAMS_KEY, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preference, storage and network helpers are created here, before initViews or loadData
        // can use them.
        mSharePreferenceUtil = new SharePreferenceUtil(getContext());
        mDALTask = DALTask.getDefaultOrEmpty();
        dataHandler = new TaskServerDataHandler(getContext());
        helper = new TaskServerDataHandler(getContext());
        mDialog = new CustomProgressDialog(getContext());
        // The category id must be read before initViews builds the refresh key. Without arguments
        // it stays 0.
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            mCategoryId = mBundle.getLong(PARAMS_KEY, 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cursor_centercursor_age_group;
    }

    @Override
    protected void initViews() {
        mTvEmpty = (TextView) mView.findViewById(R.id.empty);
        mProgressBar = mView.findViewById(R.id.progressBae);
        mScrollTop = (ImageView) mView.findViewById(R.id.imgView_scrollTop);
        mLayoutTotal = (LinearLayout) mView.findViewById(R.id.layout_total);
        mTvCurrentVisablePoint = (TextView) mView.findViewById(R.id.tv_currentItem);
        mTvTotalNum = (TextView) mView.findViewById(R.id.tv_totalItem);
        mRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.refresh_ListView);
        ListView listView = mRefreshListView.getRefreshableView();
        listView.setOnScrollListener(this);
        // The adapter gets the application context, so it does not hold on to the activity.
        mAdapter = new CursorCenterOfAgeGroupAdapter(getContext().getApplicationContext());
        mRefreshListView.setOnItemClickListener(this);
        mRefreshListView.setAdapter(mAdapter);
        // BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh below.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = mRefreshListView.getLoadingLayoutProxy(true, false);
        // The key combines the category and the user's server id. For example, category 5 and user
        // "abc" give "LastRefreshTime5abc". It must match the key built in loadData and in the
        // pull-down callbacks.
        String refreshKey = "LastRefreshTime" + mCategoryId + ContentManagement.getContentManagement().getCurrentUser().getServerid();

        // With no stored refresh time, the label shows the current time instead of the epoch.
        if (mSharePreferenceUtil.getLong(refreshKey, 0) == 0) {
            startLabels.setLastUpdatedLabel(TimeUtils.timestamp2String(new Date().getTime(), "yyyy-MM-dd HH:mm"));
        } else {
            startLabels.setLastUpdatedLabel(TimeUtils.timestamp2String(mSharePreferenceUtil.getLong(refreshKey, 0), "yyyy-MM-dd HH:mm"));
        }
        startLabels.setRefreshingLabel("正在刷新");// 刷新时
        startLabels.setReleaseLabel("松开刷新列表");// 下来达到一定距离时，显示的提示
        startLabels.setPullLabel("下拉刷新");
        // 加载更多
        ILoadingLayout endLabels = mRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setRefreshingLabel("正在加载");// 刷新时
        endLabels.setReleaseLabel("松开加载更多");// 下来达到一定距离时，显示的提示
        // 拉动时提
        endLabels.setPullLabel("上拉加载更多");
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The label is set from the stored time before the request runs. The new time is
                // saved only after a successful save, so the label shows the previous refresh.
                String refreshKey = "LastRefreshTime" + mCategoryId + ContentManagement.getContentManagement().getCurrentUser().getServerid();
                // 刷新时
                ILoadingLayout startLabels = mRefreshListView.getLoadingLayoutProxy(true, false);
                startLabels.setLastUpdatedLabel(TimeUtils.timestamp2String(mSharePreferenceUtil.getLong(refreshKey, 0), "yyyy-MM-dd HH:mm"));
                pullDownElectiveTaskList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullUpElectiveTaskList();
            }
        });
        // Replaces the plain dialog from onCreate with a styled one. Every later flow uses this
        // instance.
        mDialog = new CustomProgressDialog(getContext(), R.style.ProgressStyle);
        // Jumping to position 0 makes the scroll listeners hide both the button and the counter
        // again.
        mScrollTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) mRefreshListView.getRefreshableView()).setSelection(0);
            }
        });
    }

    @Override
    protected void loadData() {
        // Shows the total saved by the last server parse until fresher data arrives.
        mTvTotalNum.setText(mSharePreferenceUtil.getInt("totalCursorNum" + mCategoryId, 0) + "");
        String refreshKey = "LastRefreshTime" + mCategoryId + ContentManagement.getContentManagement().getCurrentUser().getServerid();
        long refreshTime = mSharePreferenceUtil.getLong(refreshKey, 0);
        long now = new Date().getTime();
        // Refreshes from the network when more than 7,200,000 ms (two hours) have passed, or when
        // the stored time is not in the past. For example, a refresh three hours ago gives
        // 10,800,000 > 7,200,000, so the network is used. A stored 0 always passes the first test.
        if (now - refreshTime > 7200000 || now - refreshTime <= 0) {
            //2小时就重新从网络中获取
            mProgressBar.setVisibility(View.VISIBLE);
            pullDownElectiveTaskList();
            L.d("选课中心距上次获取时间超过了2小时，重新从网络获取数据");
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            // Cached path: rows come straight from local storage. The total label is then replaced
            // by the number of stored rows, not the server's total.
            List<YwylElectiveTask> tasks = mDALTask.getElectiveTaskList(mCategoryId);
            mAdapter.afterClearToAdd(tasks);
            mTvTotalNum.setText(tasks.size() + "");
            // The bar is shown and hidden in the same synchronous call, since no request is made
            // on this path.
            mProgressBar.setVisibility(View.GONE);
            L.d("选课中心的数据从本地数据库中获取");
        }
        L.d("上次获取选课中心的数据" + refreshTime);
    }

    /*
    * 选修课下拉获取最新的数据
    *
    * */
    private void pullDownElectiveTaskList() {
        // First page: no LastStartTime is sent, so the server starts from the beginning of the
        // category.
        String pullDownUrl = ContentManagement.getContentManagement().getElectiveTaskListUrl();
        final Map<String, String> pullDownParams = new HashMap<String, String>();
        pullDownParams.put("UserId", ContentManagement.getContentManagement().getCurrentUser().getServerid());
        pullDownParams.put("CategoryId", String.valueOf(mCategoryId));
        RequestHelper helper = RequestHelper.getHelper(getContext());
        Cache cache = helper.getRequestQueue().getCache();
        // Clearing Volley's cache makes sure the response comes from the server, not from a cached
        // earlier page.
        cache.clear();
        helper.stringRequest(new IStringRequestCallBack() {
            @Override
            public void onResponse(String url, String result) {
                mProgressBar.setVisibility(View.GONE);
                mRefreshListView.onRefreshComplete();
                L.e("选修下拉中心接口数据" + result);
                // Parsing also saves tasktotalcount to preferences as a side effect, so the label
                // set just after it shows the new total.
                List<YwylElectiveTask> tasks = parserElectiveTaskList(result);
                if (tasks != null && tasks.size() > 0) {
                    mTvTotalNum.setText(mSharePreferenceUtil.getInt("totalCursorNum" + mCategoryId, 0) + "");
                }
                // The category's stored rows are cleared whatever the parse returned. Only a
                // non-empty page is saved back, so the table then holds just this first page.
                mDALTask.clearElectiveTaskList(mCategoryId);
                if (tasks != null && tasks.size() > 0) {
                    // The refresh time is saved only when storage succeeds, so a failed save makes
                    // the next loadData go to the network again.
                    if (saveElectiveDataToDB(tasks)) {
                        String refreshKey = "LastRefreshTime" + mCategoryId + ContentManagement.getContentManagement().getCurrentUser().getServerid();
                        mSharePreferenceUtil.setLong(refreshKey, new Date().getTime());
                        // The adapter reloads from storage rather than from the parsed list, so it
                        // shows rows in the order storage returns them.
                        List<YwylElectiveTask> mTasks = mDALTask.getElectiveTaskList(mCategoryId);
                        mAdapter.afterClearToAdd(mTasks);
                    }
                }

            }

            @Override
            public void onErrorResponse(String url, VolleyError error) {
                mRefreshListView.onRefreshComplete();
                L.e("下拉获取新数据错误");
                mProgressBar.setVisibility(View.GONE);
            }
        }, null, pullDownUrl, pullDownParams);
    }

    private void pullUpElectiveTaskList() {
        List<YwylElectiveTask> uplist = mDALTask.getElectiveTaskList(mCategoryId);
        // Paging needs at least one stored row, because LastStartTime comes from the last row in
        // the order getElectiveTaskList returns them. Without one the pull ends at once.
        if (uplist == null || uplist.size() <= 0) {
            mRefreshListView.onRefreshComplete();
            return;
        }
        String pullUpUrl = ContentManagement.getContentManagement().getElectiveTaskListUrl();
        final Map<String, String> pullUpParams = new HashMap<String, String>();
        pullUpParams.put("UserId", ContentManagement.getContentManagement().getCurrentUser().getServerid());
        // The start time is formatted with the same millisecond pattern the parsers use to read
        // it, so the server gets back the exact value it sent.
        pullUpParams.put("LastStartTime", TimeUtils.timestamp2String(uplist.get(uplist.size() - 1).getActivityStartTime(), "yyyy-MM-dd HH:mm:ss.SSS"));
        pullUpParams.put("CategoryId", String.valueOf(mCategoryId));
        RequestHelper helper = RequestHelper.getHelper(getContext());
        Cache cache = helper.getRequestQueue().getCache();
        // Same cache clearing as the pull-down, so a repeated page request reaches the server.
        cache.clear();
        helper.stringRequest(new IStringRequestCallBack() {
            @Override
            public void onResponse(String url, String result) {
                mRefreshListView.onRefreshComplete();
                L.d("选修中心接口数据" + result);
                List<YwylElectiveTask> tasks = parserElectiveTaskList(result);
                if (tasks != null && tasks.size() > 0) {
                    mTvTotalNum.setText(mSharePreferenceUtil.getInt("totalCursorNum" + mCategoryId, 0) + "");
                }
                if (tasks != null && tasks.size() > 0) {
                    // The new page is saved on top of the rows already stored. Nothing is cleared
                    // on pull-up.
                    saveElectiveDataToDB(tasks);
                }
                // The adapter is refilled from storage even when the page is empty or the parse
                // fails.
                List<YwylElectiveTask> mTasks = mDALTask.getElectiveTaskList(mCategoryId);
                mAdapter.afterClearToAdd(mTasks);
                L.d("数据解析结果" + tasks);
            }

            @Override
            public void onErrorResponse(String url, VolleyError error) {
                mRefreshListView.onRefreshComplete();
                L.e("上拉获取新数据错误");
            }
        }, null, pullUpUrl, pullUpParams);
    }

    /**
     * 保存选修课相关数据列表.
     */
    private boolean saveElectiveDataToDB(List<YwylElectiveTask> ElectiveList) {
        // Returns the storage layer's success flag. Callers refresh the adapter, or save the
        // refresh time, only when it is true.
        ExecResult execResult = mDALTask.saveElectiveTaskList(ElectiveList);
        return execResult.isSuccess();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The item is fetched through the clicked view's adapter, so the position is resolved the
        // way the click reported it. A null item is ignored.
        YwylElectiveTask task = (YwylElectiveTask) parent.getAdapter().getItem(position);
        if (task == null) return;
        // Only STARTING tasks react. NOT_START, FINISH and any other code do nothing.
        if (task.getActivityProgressCode() == ActivityState.NOT_START.value()) {
        } else if (task.getActivityProgressCode() == ActivityState.FINISH.value()) {
        } else if (task.getActivityProgressCode() == ActivityState.STARTING.value()) {
            // A nonzero record id means the user already has a record for this activity, so it is
            // opened. Zero means the user is not enrolled yet, so enrolment starts.
            if (task.getTaskRecordId() != 0) {
                goUnitOrElement(task.getTaskRecordId());
            } else if (task.getTaskRecordId() == 0) {
                selectCursor(task.getActivityId());
            }

        }
    }

    /**
     * Opens a task record from local unit records. One unit goes straight to its element list and
     * several go to the unit list. When nothing is stored, downData fetches the task first.
     */
    private void goUnitOrElement(long taskRecordId) {
        mList = mDALTask.getTaskUnitRecordListByTaskRecordId(taskRecordId);
        if (mList != null && mList.size() > 0 && mList != null) {
            // The record's category is put in the shared TaskContext before navigation, so the
            // next screens can read it.
            TaskContext.currentCategoryId = mDALTask.getTaskRecordByRecordId(taskRecordId).getCategoryId();
            if (mList.size() == 1) {
                NavigationController.getController().toTaskElementListActivity(getActivity(), mList.get(0).getId(),
                        null, mList.get(0).getTaskRecordId());//单元id
            } else {
                NavigationController.getController().toTaskUnitListActivity(getActivity(), taskRecordId, null);//课时id

            }
        } else {
            downData(taskRecordId);
        }
    }

    /**
     * Enrols the user in an activity: it posts UserId and TaskActivityId, stores the returned
     * record, then downloads the task.
     */
    private void selectCursor(long activityId) {

        if (mDialog != null && mDialog.isShowing()) mDialog.cancel();
        mDialog.setMessage("正在选课请稍后");
        mDialog.show();
        String url = ContentManagement.getContentManagement().addTaskElectiveRecordUrl();
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserId", ContentManagement.getContentManagement().getCurrentUser().getServerid());
        params.put("TaskActivityId", String.valueOf(activityId));
        RequestHelper helper = RequestHelper.getHelper(getContext());
        helper.stringRequest(new IStringRequestCallBack() {
            @Override
            public void onResponse(String url, String result) {
                mDialog.cancel();
                L.d("选课返回数据--" + result);
                ResponseMessage<YwylElectiveTask> responseMessage = selectCursorResult(result);
                // A null result only comes from an empty body. The dialog is already closed, so
                // nothing else is shown.
                if (responseMessage == null) {
                    return;
                }
                // The value flag is true when the response had a success element.
                if (responseMessage.isValue()) {
                    List<YwylElectiveTask> mData = responseMessage.getData();
                    if (mData != null && mData.size() > 0) {
                        // The stored list is refreshed before the download, so the tapped row
                        // shows its new record id. The first returned record's id and the server
                        // message go on to downSelectedCursorData.
                        if (saveElectiveDataToDB(mData)) {
                            List<YwylElectiveTask> tasks = mDALTask.getElectiveTaskList(mCategoryId);
                            mAdapter.afterClearToAdd(tasks);
                            downSelectedCursorData(mData.get(0).getTaskRecordId(), responseMessage.getMessage());

                        }
                    }
                } else {
                    mDialog.cancel();
                    // On failure the server's message is shown in a dialog that cannot be
                    // cancelled, so the user has to press the button.
                    new AlertDialog.Builder(getContext()).setTitle("选课失败").setMessage(responseMessage.getMessage())
                            .setPositiveButton("确定", null).setCancelable(false).create().show();
                }
            }

            @Override
            public void onErrorResponse(String url, VolleyError error) {
                L.e("选课时网络连接失败");
                mDialog.cancel();
            }
        }, null, url, params);
    }

    /**
     * Pull-parses the enrolment response. A success or exception element sets the flag, message
     * sets the text, and each taskrecord element becomes a task tied to the current user and
     * category.
     */
    private ResponseMessage<YwylElectiveTask> selectCursorResult(String result) {
        if (TextUtils.isEmpty(result)) return null;
        ResponseMessage<YwylElectiveTask> message = new ResponseMessage<>();
        YwylElectiveTask task = null;
        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(new StringReader(result));
            int event = parser.getEventType();
            List<YwylElectiveTask> list = null;
            while (event != XmlPullParser.END_DOCUMENT) {
                // getName is read before the switch and is null for non-tag events, so only the
                // tag cases match names.
                String name = parser.getName();
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        // The parser starts on START_DOCUMENT, so the list exists before any
                        // taskrecord end tag adds to it.
                        list = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        if (TextUtils.equals(name, "success")) {
                            message.setValue(true);
                        } else if (TextUtils.equals(name, "exception")) {
                            message.setValue(false);
                        } else if (TextUtils.equals(name, "message")) {
                            message.setMessage(parser.nextText());
                            if (!message.isValue()) {
                                // After an exception flag, the message ends parsing at once, and
                                // any records that follow are ignored.
                                return message;
                            }
                        } else if (TextUtils.equals(name, "taskrecord")) {
                            task = new YwylElectiveTask();
                            task.setUserId(ContentManagement.getContentManagement().getCurrentUser().getServerid());
                            task.setElectiveTaskCategoryId(mCategoryId);
                        } else if (TextUtils.equals(name, "taskrecordid")) {
                            String id = parser.nextText();
                            if (TextUtils.isEmpty(id)) {
                                id = "0";
                            }
                            task.setTaskRecordId(Long.parseLong(id));
                        } else if (TextUtils.equals(name, "activityid")) {
                            String id = parser.nextText();
                            if (TextUtils.isEmpty(id)) {
                                id = "0";
                            }
                            task.setActivityId(Long.parseLong(id));
                            // The primary key is the user's server id followed by the activity id.
                            // For example, "abc" and "12" give "abc12", one key per user per
                            // activity.
                            task.setPrimaryKeyId(ContentManagement.getContentManagement().getCurrentUser().getServerid() + id);
                        } else if (TextUtils.equals(name, "taskactivityname")) {
                            task.setTaskActivityName(parser.nextText());
                        } else if (TextUtils.equals(name, "activityprogresscode")) {
                            String code = parser.nextText();
                            if (TextUtils.isEmpty(code)) {
                                // An empty code matches no ActivityState, so the row ignores taps.
                                code = "0";
                            }
                            task.setActivityProgressCode(Integer.parseInt(code));
                        } else if (TextUtils.equals(name, "activitystarttime")) {
                            task.setActivityStartTime(TimeUtils.string2timestamp(parser.nextText(), "yyyy-MM-dd HH:mm:ss.SSS"));
                        } else if (TextUtils.equals(name, "activityendtime")) {
                            task.setActivityEndTime(TimeUtils.string2timestamp(parser.nextText(), "yyyy-MM-dd HH:mm:ss.SSS"));
                        } else if (TextUtils.equals(name, "taskrecordstate")) {
                            String state = parser.nextText();
                            if (TextUtils.isEmpty(state)) {
                                // An empty state is stored as -1 rather than 0.
                                state = "-1";
                            }
                            task.setTaskRecordState(Integer.parseInt(state));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (TextUtils.equals(name, "taskrecord")) {
                            list.add(task);
                            // The same list is set again after each record, so the message's data
                            // always holds every record parsed so far.
                            message.setData(list);
                            task = null;
                        }
                        break;
                }
                event = parser.next();
            }

        } catch (XmlPullParserException e) {
            // Parse errors are only printed. The partly filled message is still returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Same visibility rule as onScroll. At the top both controls are hidden, when idle away from
     * the top only the back-to-top button shows, and while moving only the counter panel shows.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        /**
         * 滚动到顶部，隐藏滚动总数控件
         * */
        if (view.getFirstVisiblePosition() == 0) {
            mLayoutTotal.setVisibility(View.GONE);
            mScrollTop.setVisibility(View.GONE);
        } else if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            mLayoutTotal.setVisibility(View.GONE);
            mScrollTop.setVisibility(View.VISIBLE);
        } else {
            mLayoutTotal.setVisibility(View.VISIBLE);
            mScrollTop.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index of the last visible row. For example, first 10 with 6 visible gives 15. With a
        // stored total of 12 it is capped to 12.
        int itemNum = firstVisibleItem + visibleItemCount - 1;
        int maxNum = mSharePreferenceUtil.getInt("totalCursorNum" + mCategoryId, 0);
        if (itemNum >= maxNum) {
            itemNum = maxNum;
        }

        // Repeating the rule here keeps the controls in step with the position during a fling,
        // between state changes.
        if (view.getFirstVisiblePosition() == 0) {
            mLayoutTotal.setVisibility(View.GONE);
            mScrollTop.setVisibility(View.GONE);
        } else if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            mLayoutTotal.setVisibility(View.GONE);
            mScrollTop.setVisibility(View.VISIBLE);
        } else {
            mLayoutTotal.setVisibility(View.VISIBLE);
            mScrollTop.setVisibility(View.GONE);
        }
        mTvCurrentVisablePoint.setText(String.valueOf(itemNum));
    }

    /*
      * 解析选修课列表接口,以及解析上拉/下拉的API回调xml
      * */
    public List<YwylElectiveTask> parserElectiveTaskList(String xmlString) {
        // Pull-parses a list page. An empty body returns null. A positive tasktotalcount saves the
        // total and creates the list. A count of zero or less returns null, so callers treat the
        // page as empty. The result is also null when no tasktotalcount tag appears.
        if (TextUtils.isEmpty(xmlString)) return null;
        List<YwylElectiveTask> list = null;
        YwylElectiveTask task = null;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xmlString));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (TextUtils.equals(name, "tasktotalcount")) {
                            String count = parser.nextText();
                            if (Integer.parseInt(count) > 0) {
                                // Saved per category. loadData, onScroll and both pull callbacks
                                // read this value.
                                mSharePreferenceUtil.setInt("totalCursorNum" + mCategoryId, Integer.parseInt(count));
                                list = new ArrayList<>();
                            } else return null;
                        } else if (TextUtils.equals(name, "taskrecord")) {
                            task = new YwylElectiveTask();
                            task.setUserId(ContentManagement.getContentManagement().getCurrentUser().getServerid());
                            task.setElectiveTaskCategoryId(mCategoryId);
                        } else if (TextUtils.equals(name, "taskrecordid")) {
                            String id = parser.nextText();
                            if (TextUtils.isEmpty(id)) {
                                id = "0";
                            }
                            task.setTaskRecordId(Long.parseLong(id));
                        } else if (TextUtils.equals(name, "activityid")) {
                            String id = parser.nextText();
                            if (TextUtils.isEmpty(id)) {
                                id = "0";
                            }
                            task.setActivityId(Long.parseLong(id));
                            // Same user-plus-activity primary key as in the enrolment parser.
                            task.setPrimaryKeyId(ContentManagement.getContentManagement().getCurrentUser().getServerid() + id);
                        } else if (TextUtils.equals(name, "taskactivityname")) {
                            task.setTaskActivityName(parser.nextText());
                        } else if (TextUtils.equals(name, "activityprogresscode")) {
                            String code = parser.nextText();
                            if (TextUtils.isEmpty(code)) {
                                // An empty code matches no ActivityState, so the row ignores taps.
                                code = "0";
                            }
                            task.setActivityProgressCode(Integer.parseInt(code));
                        } else if (TextUtils.equals(name, "activitystarttime")) {
                            task.setActivityStartTime(TimeUtils.string2timestamp(parser.nextText(), "yyyy-MM-dd HH:mm:ss.SSS"));
                        } else if (TextUtils.equals(name, "activityendtime")) {
                            task.setActivityEndTime(TimeUtils.string2timestamp(parser.nextText(), "yyyy-MM-dd HH:mm:ss.SSS"));
                        } else if (TextUtils.equals(name, "taskrecordstate")) {
                            String state = parser.nextText();
                            if (TextUtils.isEmpty(state)) {
                                state = "-1";
                            }
                            task.setTaskRecordState(Integer.parseInt(state));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (TextUtils.equals(name, "taskrecord")) {
                            // Each finished record is added and task is reset, so fields outside a
                            // record are not written into the previous one.
                            list.add(task);
                            task = null;
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Parse errors are only printed, and whatever was collected before the error is returned.
        return list;
    }

    public void downSelectedCursorData(final long taskRecordId, final String cursorNmae) {
        // Downloads one task record after enrolment. On success it reloads categories and offers a
        // dialog: continue choosing, or start learning, which opens the record the same way
        // goUnitOrElement does.
        dataHandler.requestSingleTaskAPI(ContentManagement.getContentManagement().getCurrentUser().getServerid(),
                taskRecordId, null, new IStringRequestCallBack() {
                    @Override
                    public void onResponse(String url, String result) {
                        mDialog.cancel();
                        try {
                            mResult = helper.parseSingleTaskResponse(result);
                            if (mResult.isSuccess()) {
                                // The category reload runs on its own callback and does not hold
                                // back the dialog.
                                loadTaskCategory();
                                // The dialog's title is the server message from enrolment. It
                                // cannot be cancelled, so the user must pick a button.
                                new AlertDialog.Builder(getContext()).setTitle(cursorNmae).setNegativeButton("继续选课", null).
                                        setPositiveButton("开始学习", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Unit records are read when the button is pressed,
                                                // after the download has finished.
                                                mList = mDALTask.getTaskUnitRecordListByTaskRecordId(taskRecordId);
                                                TaskContext.currentCategoryId = mDALTask.getTaskRecordByRecordId(taskRecordId).getCategoryId();
                                                // A null list goes to the unit list. Exactly one
                                                // unit goes to its element list. Any other size,
                                                // including zero, goes to the unit list.
                                                if (mList != null) {
                                                    if (mList.size() == 1) {
                                                        NavigationController.getController().toTaskElementListActivity(getActivity(), mList.get(0).getId(),
                                                                null, mList.get(0).getTaskRecordId());//单元id
                                                    } else {
                                                        NavigationController.getController().
                                                                toTaskUnitListActivity(getActivity(), taskRecordId, null);//课时id
                                                    }
                                                } else {
                                                    NavigationController.getController().
                                                            toTaskUnitListActivity(getActivity(), taskRecordId, null);//课时id

                                                }
                                            }
                                        }).setCancelable(false).create().show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(String url, VolleyError error) {
                        mDialog.cancel();
                    }
                });
    }

    public void downData(final long taskRecordId) {
        // Downloads a record that has no local unit records, then navigates with the same rule as
        // the start-learning button. No dialog prompt is shown first.
        mDialog.setMessage("正在加载数据，请稍后...");
        if (mDialog != null && mDialog.isShowing()) mDialog.cancel();
        mDialog.show();
        dataHandler.requestSingleTaskAPI(ContentManagement.getContentManagement().getCurrentUser().getServerid(),
                taskRecordId, null, new IStringRequestCallBack() {
                    @Override
                    public void onResponse(String url, String result) {
                        try {
                            mResult = helper.parseSingleTaskResponse(result);
                            mDialog.cancel();
                            // Navigation happens only when the parse reports success. Otherwise
                            // the dialog simply closes.
                            if (mResult.isSuccess()) {
                                mList = mDALTask.getTaskUnitRecordListByTaskRecordId(taskRecordId);
                                TaskContext.currentCategoryId = mDALTask.getTaskRecordByRecordId(taskRecordId).getCategoryId();
                                if (mList != null) {
                                    if (mList.size() == 1) {
                                        NavigationController.getController().toTaskElementListActivity(getActivity(), mList.get(0).getId(),
                                                null, mList.get(0).getTaskRecordId());//单元id
                                    } else {
                                        NavigationController.getController().
                                                toTaskUnitListActivity(getActivity(), taskRecordId, null);//课时id
                                    }
                                } else {
                                    NavigationController.getController().
                                            toTaskUnitListActivity(getActivity(), taskRecordId, null);//课时id

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(String url, VolleyError error) {
                        mDialog.cancel();
                    }
                });
    }

    /**
     * 请求播课的类别列表
     */
    private void loadTaskCategory() {
        // Requests the task category list. The last-update time is set before parsing, parse
        // errors are logged, and network errors are ignored.
        dataHandler.requestTaskCategoryAPI(new IStringRequestCallBack() {
            @Override
            public void onResponse(String url, String result) {
                try {
                    dataHandler.setLastUpdateTime(Tools.getTools().DateToLastUpdateString(new Date()));
                    dataHandler.parseTaskCategoryListResponse(result);
                } catch (Exception e) {
                    L.e("解析TasksCategoryList API返回信息时出现错误: " + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(String url, VolleyError error) {
            }
        }, null);
    }
}
