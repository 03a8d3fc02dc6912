/*
 * Shows the tasks of one category, chosen by a numeric id passed as the string extra
 * "parentCategoryId". onCreate reads that category from local storage and sets up the
 * pull-to-refresh list. Each onResume runs loadDatas, which downloads from the server when the
 * stored sync time is missing or more than an hour old, and otherwise shows the stored records.
 * The download callback saves the sync time, parses the response into storage and then calls
 * loadList. loadList reads the records back, including sub-categories, and binds them to the
 * adapter. Tapping a row opens either the single unit's element list or the unit list.
 */
package com.fenmenix.phoneclassroom.newui.task;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.bll.TaskContext;
import com.fenmenix.phoneclassroom.bll.TaskServerDataHandler;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.Custom;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.dao.DALTask;
import com.fenmenix.phoneclassroom.model.TaskCategory;
import com.fenmenix.phoneclassroom.model.TaskRecord;
import com.fenmenix.phoneclassroom.model.TaskUnitRecord;
import com.fenmenix.phoneclassroom.ui.MasterListAdapter;

import java.util.Date;
import java.util.List;

/*
 * 选择某一分类下的任务列表
 *
 */
public class TaskListActivity extends BaseActivity {
    public static final String TAG = TaskListActivity.class.getName();
    private DALTask dalTask = null;
    private TaskServerDataHandler dataHandler;
    private TaskRecordListAdapter listadapter;

    private TaskCategory currCategory = null;

    private TextView lbl_title;
    private PullToRefreshListView listview;
    private View view_notfound;

    /**
     * Read once when the activity is created; it decides whether the exam-record button is shown.
     */
    private Custom mCustom = ContentManagement.getContentManagement().getSysConfig().getCustomConfig();

    /**
     * Shared by downloadDatas and loadList. Every download callback ends in loadList, which is
     * what dismisses this dialog.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tasklist);
        // Must be set before readParameters, which uses it to look up the category.
        dalTask = DALTask.getDefaultOrEmpty();
        dataHandler = new TaskServerDataHandler(this);
        readParameters();
        findViews();
        initTaskList();
    }

    @Override
    protected void onResume() {
        // This runs on every resume, so returning from a task screen re-checks the sync age and
        // may download again. A screen whose category could not be read has nothing to list.
        if (currCategory == null) {
            finish();
        } else {
            loadDatas();
        }
        super.onResume();
    }

    private void readParameters() {
        Intent intent = getIntent();
        try {
            // This also sets TaskContext.currentCategoryId. A missing or non-numeric extra makes
            // parseLong throw, and the exception is only logged, which leaves currCategory null;
            // onResume then closes the screen.
            long currTaskCategoryId = TaskContext.currentCategoryId = Long.parseLong(intent.getStringExtra("parentCategoryId"));
            currCategory = dalTask.getCategoryById(currTaskCategoryId);
        } catch (Exception e) {
            Log.getHelper().log("TaskListActivity: 读取parentCategoryId失败.");
            e.printStackTrace();
        }
    }

    private void findViews() {
        listview = (PullToRefreshListView) findViewById(R.id.list_task);
        lbl_title = (TextView) findViewById(R.id.lbl_title);
        view_notfound = findViewById(R.id.view_notfounddatas);

        View btn_record = findViewById(R.id.btn_record);
        // The button is shown only for the RDPAC custom configuration. INVISIBLE hides it but
        // keeps its space in the layout.
        btn_record.setVisibility(mCustom == Custom.RDPAC ? View.VISIBLE : View.INVISIBLE);
    }

    private void initTaskList() {
        // Only pulling down from the top starts a refresh.
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only a pull that shows the header forces a server download, whatever the age of
                // the last sync.
                if (refreshView.isHeaderShown()) {
                    downloadDatas();
                }
            }
        });
    }

    /**
     * Chooses between downloading and showing stored data. If the stored sync string does not
     * parse to a date, it downloads. If getTotalHour is 2, it downloads; if it is 1, it shows the
     * local list. If no timestamp can be computed, it also shows the local list. currCategory is
     * non-null here because onResume checks it first.
     */
    public void loadDatas() {
        String lastUPDateString = dataHandler.getTaskListLastSyncDateTime(currCategory.getId());
        Date lastDate = Tools.getTools().lastUPDateFormString(lastUPDateString);
        if (lastDate == null) {
            downloadDatas();
        } else {
            Tools.Timestamp timestamp = Tools.getTools().getTimestamp(lastDate, new Date());
            if (timestamp != null && timestamp.getTotalHour() > 1) {
                downloadDatas();
            } else {
                loadList();
            }
        }
    }

    private void downloadDatas() {
        // With no category, no dialog is shown and no request is sent.
        if (currCategory != null) {
            progressDialog = ProgressDialog.show(this, getString(R.string.PleaseWait), getString(R.string.task_download_category));
            dataHandler.requestTaskListAPI(currCategory.getId(),
                    new IStringRequestCallBack() {
                        @Override
                        public void onResponse(String url, String response) {
                            Log.d(TAG, "获取TaskList API返回值:" + response);
                            try {
                                // The sync time is saved before parsing. A response that then
                                // fails to parse still counts as a sync, so another resume within
                                // the hour shows local data instead of downloading.
                                dataHandler.setTaskListLastUpdateTime(Tools.getTools().DateToLastUpdateString(new Date()), currCategory.getId());
                                dataHandler.parseTaskListResponse(currCategory.getId(), response);
                            } catch (Exception e) {
                                Log.e(TAG, "解析TaskList API返回信息时出现错误: " + e.getMessage());
                                e.printStackTrace();
                            }
                            // Runs after both a successful parse and a failed one, so the list
                            // shows whatever is in storage.
                            loadList();
                        }

                        @Override
                        public void onErrorResponse(String url, VolleyError error) {
                            // The sync time is not updated on a network error, so the next resume
                            // tries the download again. Stored records are still shown.
                            loadList();
                            Toast.makeText(TaskListActivity.this, R.string.Error_DoNotConnectionServer, Toast.LENGTH_LONG).show();
                        }

                    });
        }
    }

    /**
     * Closes any progress dialog, ends a pull refresh, then shows either the stored task list or
     * the not-found view.
     */
    private void loadList() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        lbl_title.setText(currCategory.getName());
        if (listview.isRefreshing()) {
            // The label uses the raw stored sync string for this category.
            listview.setLastUpdatedLabel(String.format("%s:%s", getString(R.string.refreshlist_lastupdatetime), dataHandler.getTaskListLastSyncDateTime(currCategory.getId())));
            listview.onRefreshComplete();
        }
        // Also includes tasks from sub-categories of the current category.
        List<TaskRecord> data = dalTask.getTaskRecordListByCategoryIdWithIncludeSubCategory(currCategory.getId());
        if (data != null && data.size() > 0) {
            view_notfound.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
            // The adapter is created once and refilled on later reloads. setAdapter is called
            // again every time.
            if (listadapter == null) {
                listadapter = new TaskRecordListAdapter(LayoutInflater.from(this), data);
            } else {
                listadapter.resetDataSource(data);
            }
            listview.setAdapter(listadapter);
            return;
        } else {
            // A null or empty result hides the list and shows the not-found view.
            listview.setVisibility(View.GONE);
            view_notfound.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dispatches by view id: back closes the screen, and the record button opens the exam records
     * for this category.
     */
    public void onClick(View view) {
        final int viewId = view.getId();
        if (viewId == R.id.imgBtn_back) {
            onBackPressed();
        } else if (viewId == R.id.btn_record) { // 进入考试记录
            NavigationController.getController().toTaskPhoneExamMainListActivity(this, currCategory.getId());
        }
    }

    /**
     * Binds TaskRecord items to rows, using the task record id as the item id.
     */
    public class TaskRecordListAdapter extends MasterListAdapter<TaskRecord> {
        public TaskRecordListAdapter(LayoutInflater inflater, List<TaskRecord> datalist) {
            super(inflater, datalist);
        }

        /**
         * There is one instance per inflated row. getView rewrites taskid each time it binds, so a
         * recycled row opens the task it currently shows.
         */
        private class TaskRecordListItemOnClickListener implements View.OnClickListener {
            public long taskid;

            public TaskRecordListItemOnClickListener() {
            }

            @Override
            public void onClick(View v) {
                // Exactly one unit goes straight to that unit's element list, using the unit id
                // and its task record id. A null result, zero units or several units all open the
                // unit list for the task.
                List<TaskUnitRecord> examData = dalTask.getTaskUnitRecordListByTaskRecordId(taskid);
                if (examData != null) {
                    if (examData.size() == 1) {
                        //只有一个考试场次，进入本次考试场次的任务汇列表
                        NavigationController.getController().toTaskElementListActivity(TaskListActivity.this,
                                examData.get(0).getId(), null, examData.get(0).getTaskRecordId());
                    } else {
                        //考试场次列表
                        NavigationController.getController().toTaskUnitListActivity(TaskListActivity.this,
                                taskid, null);
                    }
                } else {
                    //进入考试场次列表
                    NavigationController.getController().toTaskUnitListActivity(TaskListActivity.this,
                            taskid, null);
                }
            }

        }

        /**
         * Caches a row's child views and click listener in the row's tag, so recycled rows skip
         * findViewById.
         */
        private class ViewHoder {
            TextView lbl_ordernum; // 序号
            TextView lbl_name; // 考试主题
            TextView lbl_endtime; // 结束时间
            ImageView img_state; // 考试状态

            View lay_responder;
            ImageView img_examed; // 考试结果
            TextView lbl_examed; // 考试结果

            TaskRecordListItemOnClickListener listener;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHoder hoder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.customui_task_list_item, null);
                hoder = new ViewHoder();
                hoder.lbl_ordernum = (TextView) convertView.findViewById(R.id.lbl_ordernum);
                hoder.lbl_name = (TextView) convertView.findViewById(R.id.lbl_name);
                hoder.lbl_endtime = (TextView) convertView.findViewById(R.id.lbl_endtime);
                hoder.img_state = (ImageView) convertView.findViewById(R.id.img_state);
                hoder.lay_responder = convertView.findViewById(R.id.lay_responder);
                hoder.lbl_examed = (TextView) convertView.findViewById(R.id.lbl_examed);
                hoder.img_examed = (ImageView) convertView.findViewById(R.id.img_examed);
                convertView.setTag(hoder);
            } else {
                hoder = (ViewHoder) convertView.getTag();
            }
            final TaskRecord taskRecord = getItemModel(position);

            // The responder status appears only in answer-exam categories. State 2 gets the
            // task_responder text in the submitted colour, 1 gets task_starting, and any other
            // value gets task_noresponder in gray.
            if (currCategory.getSpecialType() == TaskCategory.SPECIAL_TYPE_ANSWER_EXAM) {
                hoder.lay_responder.setVisibility(View.VISIBLE);

                if (taskRecord.getExamRecordState() == 2) {
                    hoder.img_examed.setImageResource(R.drawable.task_list_responder_y);
                    hoder.lbl_examed.setTextColor(getResources().getColor(R.color.task_element_exam_submited));
                    hoder.lbl_examed.setText(R.string.task_responder);
                } else if (taskRecord.getExamRecordState() == 1) {
                    hoder.img_examed.setImageResource(R.drawable.task_list_responder_y);
                    hoder.lbl_examed.setTextColor(getResources().getColor(R.color.task_element_state_ready_font));
                    hoder.lbl_examed.setText(R.string.task_starting);
                } else {
                    hoder.img_examed.setImageResource(R.drawable.task_list_responder_n);
                    hoder.lbl_examed.setTextColor(getResources().getColor(R.color.gray_font));
                    hoder.lbl_examed.setText(R.string.task_noresponder);
                }
            } else {
                hoder.lay_responder.setVisibility(View.GONE);
            }

            // The order number is 1-based: position 0 shows "1".
            hoder.lbl_ordernum.setText(String.valueOf(position + 1));
            hoder.lbl_name.setText(taskRecord.getTitle());

            hoder.img_state.setVisibility(View.VISIBLE);
            // Progress codes 0 to 5 each have their own icon. Any other code hides the icon with
            // INVISIBLE, so the row layout does not shift.
            if (taskRecord.getProgressCode() == 0) {
                hoder.img_state.setImageResource(R.drawable.task_list_state_nostart);
            } else if (taskRecord.getProgressCode() == 2) {
                hoder.img_state.setImageResource(R.drawable.task_list_state_start);
            } else if (taskRecord.getProgressCode() == 5) {
                hoder.img_state.setImageResource(R.drawable.task_list_state_finish);
            } else if (taskRecord.getProgressCode() == 4) {
                hoder.img_state.setImageResource(R.drawable.task_list_state_timeout);
            } else if (taskRecord.getProgressCode() == 1) {
                hoder.img_state.setImageResource(R.drawable.task_list_state_ready);
            } else if (taskRecord.getProgressCode() == 3) {
                hoder.img_state.setImageResource(R.drawable.task_list_state_quit);
            } else {
                hoder.img_state.setVisibility(View.INVISIBLE);
            }

            // The listener is created and attached only when a row is first bound, and then
            // reused.
            if (hoder.listener == null) {
                hoder.listener = new TaskRecordListItemOnClickListener();
                convertView.setOnClickListener(hoder.listener);
            }
            hoder.listener.taskid = taskRecord.getTaskRecordId();

            return convertView;
        }

        @Override
        public long getItemId(TaskRecord model) {
            return model.getTaskRecordId();
        }
    }
}
