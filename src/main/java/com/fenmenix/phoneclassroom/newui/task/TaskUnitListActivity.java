/*
 * Shows the units of one task record as a list and reloads that list from DALTask each time the
 * screen resumes. onCreate reads the record id, the subordinate user id and the task type from the
 * launching intent and finds the views. onResume then calls loadList, which sets the title,
 * switches between the list and a not-found view, and creates or refills a single adapter. Tapping
 * a row passes that unit's id, together with the three intent values, to the task element list
 * screen.
 */
package com.fenmenix.phoneclassroom.newui.task;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.dao.DALTask;
import com.fenmenix.phoneclassroom.model.TaskRecord;
import com.fenmenix.phoneclassroom.model.TaskUnitRecord;
import com.fenmenix.phoneclassroom.ui.MasterListAdapter;

import java.util.List;

public class TaskUnitListActivity extends BaseActivity {
    public static final String TAG = TaskUnitListActivity.class.getName();
    private DALTask dalTask = null;

    private ListView listview;
    private TextView lbl_title;
    private View view_notfound;

    private TaskUnitRecordListAdapter listadapter;

    /**
     * These three are set in readParameters and are passed unchanged to the navigation call of
     * every row.
     */
    private long taskRecordId;
    private String subordinateUserId;
    private int mTaskType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taskunitlist);

        dalTask = DALTask.getDefaultOrEmpty();

        // Both calls must run here, before onResume calls loadList, because loadList needs the ids
        // and the views they set.
        readParameters();
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Because the list is rebuilt on each resume, progress changes made on screens opened from
        // this one appear when the user returns.
        this.loadList();
    }

    private void readParameters() {
        Intent intent = getIntent();
        try {
            // When a key is missing, getLongExtra and getIntExtra return their default of 0 and
            // getStringExtra returns null.
            taskRecordId = intent.getLongExtra("taskRecordId", 0);
            subordinateUserId = intent.getStringExtra("tasksubordinate_userid");
            mTaskType = intent.getIntExtra("task_type",0);
        } catch (Exception e) {
            Log.getHelper().log("TaskUnitListActivity: 读取parentCategoryId失败.");
            e.printStackTrace();
        }
    }

    private void findViews() {
        listview = (ListView) findViewById(R.id.list_taskunit);
        lbl_title = (TextView) findViewById(R.id.lbl_title);
        view_notfound = findViewById(R.id.view_notfounddatas);
    }

    private void loadList() {
        // If no record matches the id, the title keeps its previous text.
        TaskRecord taskRecord = dalTask.getTaskRecordByRecordId(taskRecordId);
        if (taskRecord != null) {
            lbl_title.setText(taskRecord.getTitle());
        }

        List<TaskUnitRecord> objList = dalTask.getTaskUnitRecordListByTaskRecordId(taskRecordId);
        // A null or empty list returns before the adapter is touched. Any adapter that already
        // exists keeps its old rows, but the list is hidden.
        if (objList == null || objList.size() <= 0) {
            listview.setVisibility(View.GONE);
            view_notfound.setVisibility(View.VISIBLE);
            return;
        }

        view_notfound.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);

        // One adapter is kept for the life of the activity. Later loads refill it with
        // resetDataSource instead of building a new one.
        if (listadapter == null) {
            listadapter = new TaskUnitRecordListAdapter(LayoutInflater.from(this), objList);
        } else {
            listadapter.resetDataSource(objList);
        }

        listview.setAdapter(listadapter);
    }

    /**
     * Only the view with id imgBtn_back does anything here. Clicks from any other view are
     * ignored.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imgBtn_back) {
            onBackPressed();
        }
    }

    /**
     * Draws each TaskUnitRecord as a name and a progress icon, and gives every row view one click
     * listener that is reused.
     */
    public class TaskUnitRecordListAdapter extends MasterListAdapter<TaskUnitRecord> {
        /**
         * Each holder is stored in its row view's tag, so a recycled row skips findViewById and
         * does not create a new listener.
         */
        private class ViewHoder {
            TextView lbl_name;
            ImageView img_state;

            TaskUnitRecordListItemOnClickListener listener;
        }

        public TaskUnitRecordListAdapter(LayoutInflater inflater, List<TaskUnitRecord> dataSource) {
            super(inflater, dataSource);
        }

        @Override
        public long getItemId(TaskUnitRecord itemModel) {
            return itemModel.getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHoder viewHoder;
            if (convertView == null) {
                viewHoder = new ViewHoder();
                convertView = inflater.inflate(R.layout.customui_task_unit_list_item, null);
                viewHoder.lbl_name = (TextView) convertView.findViewById(R.id.lbl_name);
                viewHoder.img_state = (ImageView) convertView.findViewById(R.id.img_state);
                convertView.setTag(viewHoder);
            } else {
                viewHoder = (ViewHoder) convertView.getTag();
            }

            TaskUnitRecord itemModel = getItemModel(position);
            // An untitled unit gets a string resource filled with its 1-based position. For
            // example, position 0 passes "1".
            if (TextUtils.isEmpty(itemModel.getTitle())) {
                viewHoder.lbl_name.setText(getString(R.string.task_unit_list_unitdefaulttitle, (position + 1) + ""));
            } else {
                viewHoder.lbl_name.setText(itemModel.getTitle());
            }

            viewHoder.img_state.setVisibility(View.VISIBLE);
            // Progress codes 0 to 5 each choose their own drawable. Any other code hides the icon
            // with INVISIBLE, which keeps the row layout the same.
            if (itemModel.getProgressCode() == 0) {
                viewHoder.img_state.setImageResource(R.drawable.task_list_state_nostart);
            } else if (itemModel.getProgressCode() == 2) {
                viewHoder.img_state.setImageResource(R.drawable.ic_task_starting);
            } else if (itemModel.getProgressCode() == 5) {
                viewHoder.img_state.setImageResource(R.drawable.task_list_state_finish);
            } else if (itemModel.getProgressCode() == 4) {
                viewHoder.img_state.setImageResource(R.drawable.task_list_state_timeout);
            } else if(itemModel.getProgressCode() == 1) {
                viewHoder.img_state.setImageResource(R.drawable.task_list_state_ready);
            } else if(itemModel.getProgressCode() == 3) {
                viewHoder.img_state.setImageResource(R.drawable.task_list_state_quit);
            } else {
                viewHoder.img_state.setVisibility(View.INVISIBLE);
            }

            // create listener
            if (viewHoder.listener == null) {
                viewHoder.listener = new TaskUnitRecordListItemOnClickListener();
                convertView.setOnClickListener(viewHoder.listener);
            }
            viewHoder.listener.taskunitid = itemModel.getId();

            return convertView;
        }

        private class TaskUnitRecordListItemOnClickListener implements View.OnClickListener {
            public long taskunitid;

            @Override
            public void onClick(View v) {
                // subordinateUserId, taskRecordId and mTaskType are read from the activity when
                // the row is clicked, not when it is bound.
                NavigationController.getController().toTaskElementListActivity(TaskUnitListActivity.this,
                        taskunitid, subordinateUserId, taskRecordId, mTaskType);
            }
        }
    }
}
