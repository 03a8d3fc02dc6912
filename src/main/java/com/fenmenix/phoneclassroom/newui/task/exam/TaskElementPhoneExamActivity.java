/*
 * Shows the exams linked to one task element record and opens or deletes them. onCreate reads the
 * record from the intent, binds views and wires the list listeners. Each onResume runs
 * loadExamDatas, which uses the last sync time to decide between a server request and a local
 * read. The request reports back through onResponse or onErrorResponse, and both end in
 * loadExamList, which closes any progress dialog, finishes a pull refresh and rebinds the adapter.
 * The inner adapter keeps the row views it creates so the edit button can show or hide their
 * delete buttons.
 */
package com.fenmenix.phoneclassroom.newui.task.exam;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.bll.RdpacServerDataHandler;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.dao.DALRdpacRenew;
import com.fenmenix.phoneclassroom.dao.DALTask;
import com.fenmenix.phoneclassroom.model.TaskElementRecord;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExam;
import com.fenmenix.phoneclassroom.ui.MasterListAdapter;
import com.fenmenix.phoneclassroom.ui.RdpacRenewExamListItemView;
import com.fenmenix.phoneclassroom.ui.ViewFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the string request callback so it can pass itself to requestTaskPhoneExamListAPI and
 * receive the exam list response.
 */
public class TaskElementPhoneExamActivity extends BaseActivity implements IStringRequestCallBack {
    public static final String TAG = TaskElementPhoneExamActivity.class.getName();

    private DALRdpacRenew dalRdpacRenew;
    private DALTask dalTask;
    private RdpacServerDataHandler rdpacServerDataHandler;

    /**
     * Set in readParameters. Its id keys the sync time and the server request, and its element
     * activity id selects which locally stored exams are listed.
     */
    private TaskElementRecord taskElementRecord;

    private TextView lbl_title;
    private ImageButton img_down;
    private Button btn_edit;
    private PullToRefreshListView listView;
    private TextView mTvEmptyView;
    private TaskExamListAdapter adapter;

    /**
     * Shared by downloadDatas_step1, loadExamList and the row click handler. Whichever shows a
     * dialog relies on a later loadExamList, or the next step1, to dismiss it.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taskelementphoneexam);

        // The data access objects are created first because readParameters needs dalTask. The
        // record must be read before init, which puts its title in the header.
        dalRdpacRenew = DALRdpacRenew.getDefaultOrEmpty();
        dalTask = DALTask.getDefaultOrEmpty();
        rdpacServerDataHandler = new RdpacServerDataHandler(this);

        readParameters();

        findViews();

        init();
    }

    private void readParameters() {
        Intent intent = this.getIntent();
        try {
            String taskElementRecordId = intent.getStringExtra("taskElementRecordId");
            // The extra arrives as a string and is parsed to a long. A missing or non-numeric
            // value throws, and the catch below leaves taskElementRecord unset.
            taskElementRecord = dalTask.getTaskElementRecordByRecordId(Long.parseLong(taskElementRecordId));
        } catch (Exception e) {
            Log.getHelper().log("TaskElementPhoneExamActivity: 读取parentCategoryId失败.");
            e.printStackTrace();
        }
    }

    private void findViews() {
        listView = (PullToRefreshListView) findViewById(R.id.list_exam);
        mTvEmptyView = (TextView) findViewById(R.id.tv_empty_view);
        lbl_title = (TextView) findViewById(R.id.lbl_title);
        img_down = (ImageButton) findViewById(R.id.img_down);
        btn_edit = (Button) findViewById(R.id.btn_edit);
    }

    private void init() {

        // The list shows this text view whenever the adapter has no rows.
        listView.setEmptyView(mTvEmptyView);
        lbl_title.setText(taskElementRecord.getTitle());

        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    adapter.turnEditModel(btn_edit);
                }
            }
        });

        // 滚动到底部时隐藏向下提示
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The down arrow shows only while rows remain below the visible area. For example,
                // first=5, visible=5, total=10 gives 10 == 10, so the arrow is hidden. An empty
                // list gives 0+0 == 0 and is hidden as well.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    img_down.setVisibility(View.INVISIBLE);
                } else {
                    img_down.setVisibility(View.VISIBLE);
                }
            }
        });

        // 启动异步刷新ListView
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // Header labels are refreshed only while pulling down from the top. The sync time
                // is read on each pull, so the "updated ... ago" text reflects the latest save.
                if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH) && direction.equals(PullToRefreshBase.Mode.PULL_FROM_START)) {
                    // Pull down to refresh
                    Date d = Tools.getTools().LongDateFormString(rdpacServerDataHandler.getTaskPhoneExamLastSyncDateTime(taskElementRecord.getId()));

                    ILoadingLayout proxy = refreshView.getLoadingLayoutProxy();
                    proxy.setLastUpdatedLabelFontSize(13);
                    proxy.setLastUpdatedLabel(String.format("%s:%s", getString(R.string.refreshlist_lastupdatetime), Tools.getTools().getTimeAgo(d)));
                    proxy.setPullLabel(getString(R.string.refreshlist_pull_text));
                    proxy.setReleaseLabel(getString(R.string.refreshlist_release_text));
                    proxy.setRefreshingLabel(getString(R.string.refreshlist_refreshing_text));
                }
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull refresh calls step2 directly, without the progress dialog, because the
                // pull header already shows progress. It passes false, so the update is not
                // forced.
                if (refreshView.isHeaderShown()) {
                    downloadDatas_step2(false);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the return from an exam or sign screen, so the list and
        // any open dialog are handled each time.
        loadExamDatas();
        super.onResume();
    }

    public void loadExamDatas() {
        // A missing or unparseable sync time forces a download. Otherwise the gap to now decides.
        // For example, 5 hours gives getTotalHour 5 > 3 and an unforced download. 2 hours loads
        // local data only. More than 500 days forces the download. A null timestamp also falls
        // back to local data.
        final String lastUpdate = rdpacServerDataHandler.getTaskPhoneExamLastSyncDateTime(taskElementRecord.getId());
        Date ld = Tools.getTools().lastUPDateFormString(lastUpdate);
        if (ld == null) {
            downloadDatas_step1(true);
        } else {
            Tools.Timestamp ts = Tools.getTools().getTimestamp(ld, new Date());
            if (ts != null) {
                // 每4小时发起一次请求
                if (ts.getTotalHour() > 3) {
                    //当最后一次更新数据(当前时间-最后更新时间=日)超过500天时更新数据
                    if (ts.getDay() > 500) {
                        downloadDatas_step1(true);
                    } else {
                        // 下载任务单元下课作业列表
                        downloadDatas_step1(false);
                    }
                } else {
                    // 直接加载已经存在的数据
                    loadExamList();
                }

            } else {
                // 直接加载已经存在的数据
                loadExamList();
            }
        }
    }

    /**
     * Any dialog still showing is dismissed before a new one is created, so only one dialog stays
     * referenced and can later be closed by loadExamList.
     */
    private void downloadDatas_step1(boolean isForceUpate) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // 进度对话框
        progressDialog = ProgressDialog.show(this,
                getString(R.string.PleaseWait),
                getString(R.string.task_element_phoneexam_update));

        downloadDatas_step2(isForceUpate);
    }

    private void downloadDatas_step2(boolean isForceUpate) {
        // The record is re-read from storage to get its current link for the request. The id and
        // activity id come from the field loaded at startup.
        TaskElementRecord record = dalTask.getTaskElementRecordByRecordId(taskElementRecord.getId());
        // The last argument is the tag, which is passed as null. The result arrives in onResponse
        // or onErrorResponse on this activity.
        rdpacServerDataHandler.requestTaskPhoneExamListAPI(
                this,
                isForceUpate,
                taskElementRecord.getId(),
                taskElementRecord.getElementActivityId(),
                record.getLink(),
                null);
    }

    @Override
    public void onResponse(String tag, String response) {
        Log.d(TAG, "获取Task ExamList API返回值:" + response);
        try {
            // Parse errors are caught and only printed. The list is still reloaded from local
            // storage, so a bad response leaves the earlier stored exams on screen.
            rdpacServerDataHandler.parseTaskExamListResponse(response, taskElementRecord.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 加载数据
        loadExamList();
    }

    @Override
    public void onErrorResponse(String tag, VolleyError error) {
        // On a network error the user gets a toast, and the locally stored list is shown anyway.
        // That call also closes the progress dialog.
        Log.e(TAG, "调用TaskPhoneExamList API时出现错误: " + error.getMessage());
        // 提示错误
        Toast.makeText(this, R.string.rdpac_download_examlist_failed, Toast.LENGTH_SHORT).show();
        // 加载数据
        loadExamList();
    }

    /**
     * 加载考试列表
     */
    private void loadExamList() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Only an active pull refresh needs its label updated and its header closed. This label
        // shows the raw sync string, while the pull label shows a relative time.
        if (listView.isHeaderShown()) {
            // 更新标签
            listView.setLastUpdatedLabel(String.format("%s:%s", getString(R.string.refreshlist_lastupdatetime), rdpacServerDataHandler.getTaskPhoneExamLastSyncDateTime(taskElementRecord.getId())));
            listView.onRefreshComplete();
        }

        // Exams are looked up by the element activity id, not by the record id used for the sync
        // time.
        List<RdpacRenewExam> examList = dalRdpacRenew.getRdpacRenewExamListByActivityId(
                taskElementRecord.getElementActivityId());
        // The adapter is created once and reused afterwards. resetDataSource ignores a null list,
        // which keeps the old rows.
        if (adapter == null) {
            adapter = new TaskExamListAdapter(LayoutInflater.from(this), examList);
        } else {
            adapter.resetDataSource(examList);
        }
        // The adapter is set again on every load, even when it is the same instance.
        listView.setAdapter(adapter);
    }


    /**
     * Dispatches on view id: the back button and the button that opens exam records for this
     * activity id. Any other id does nothing.
     */
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.imgBtn_back:
                // 回退
                this.onBackPressed();
                break;
            case R.id.btn_record:
                // 考试记录列表
                NavigationController.getController().toRdpacRenewExamRecordListActivity(
                        TaskElementPhoneExamActivity.this,
                        taskElementRecord.getElementActivityId());
                break;
            default:
                break;
        }
    }

    public class TaskExamListAdapter extends MasterListAdapter<RdpacRenewExam> {
        private boolean isEditModel = false;
        /**
         * Holds each row view built in getView so turnEditModel can reach them. Recycled views are
         * not added again, and the list is cleared on each data reset.
         */
        private List<RdpacRenewExamListItemView> itemViewList = new ArrayList<RdpacRenewExamListItemView>();

        public TaskExamListAdapter(LayoutInflater inflater, List<RdpacRenewExam> dataList) {
            super(inflater, dataList);
        }

        @Override
        public void resetDataSource(List<RdpacRenewExam> dataList) {
            if (dataList != null) {
                try {
                    itemViewList.clear();
                } catch (Exception ex) {
                }
                super.resetDataSource(dataList);
            }
        }

        /**
         * Flips the mode, relabels the button as Edit or Cancel Edit, and updates every tracked
         * row at once. Rows bound later pick up the mode in getView.
         */
        public void turnEditModel(Button button) {
            isEditModel = !isEditModel;
            if (isEditModel) {
                button.setText(R.string.CancelEdit);
            } else {
                button.setText(R.string.Edit);
            }

            if (itemViewList != null && itemViewList.size() > 0) {
                for (RdpacRenewExamListItemView itemView : itemViewList) {
                    if (isEditModel) {
                        itemView.showDeleteButton();
                    } else {
                        itemView.hideDeleteButton();
                    }
                }
            }
        }

        @Override
        public long getItemId(RdpacRenewExam item) {
            return item.getExamid();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are numbered from 1 for display, so position 0 shows as exam 1.
            int index = position + 1;
            final RdpacRenewExam exam = getItemModel(position);
            View view = convertView;
            RdpacRenewExamListItemView itemView = null;
            // A new row view is built and tracked only when there is no recycled view. A recycled
            // view is cast back to the item view type and refilled.
            if (view == null) {
                itemView = ViewFactory.getRdpacRenewExamListItemView(TaskElementPhoneExamActivity.this);
                view = itemView.showExam(index, exam);
                itemViewList.add(itemView);
            } else {
                itemView = (RdpacRenewExamListItemView) view;
                itemView.showExam(index, exam);
            }

            // The mode is applied on each bind so a recycled row matches the current edit state.
            if (isEditModel) {
                itemView.showDeleteButton();
            } else {
                itemView.hideDeleteButton();
            }

            itemView.setItemOnClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog stays open while the next screen starts. The resume path through
                    // loadExamList or step1 dismisses it when this activity returns.
                    progressDialog = ProgressDialog.show(TaskElementPhoneExamActivity.this,
                            getString(R.string.PleaseWait),
                            getString(R.string.rdpac_examlist_loadingexam));

                    // 需要签署协议
                    if (exam.getNeedSign() == 1) {
                        // A needSign value of exactly 1 sends the user to the sign screen first.
                        // Any other value opens the exam directly, with the flag set to false.
                        NavigationController.getController().toRdpacRenewExamSignPactActivity(TaskElementPhoneExamActivity.this,
                                exam.getExamid());
                    } else {
                        // 开始考试
                        NavigationController.getController().toRdpacRenewExamActivity(
                                TaskElementPhoneExamActivity.this,
                                exam.getExamid(),
                                false);
                    }
                }
            });

            itemView.setDeleteOnClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Deletes the stored exam by its id, then rebuilds the list from local storage
                    // so the row disappears.
                    dalRdpacRenew.deleteRdpacRenewExamByExamId(exam.getExamid());
                    loadExamList();
                }
            });

            return view;
        }
    }
}
