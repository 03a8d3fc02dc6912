/*
 * Lists the tasks of one category and its subcategories that have at least one exam learning
 * record. The category id comes from the launching intent. For each task, loadList fetches its
 * element records, asks DALRdpacRenew how many learning records they hold, and keeps only tasks
 * with a positive count. Each row shows its position, title, count and a progress icon. Tapping a
 * row opens that task's exam record list. An empty result shows a not-found view in place of the
 * list.
 */
package com.fenmenix.phoneclassroom.activitys.task;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.fenmenix.phoneclassroom.dao.DALRdpacRenew;
import com.fenmenix.phoneclassroom.dao.DALTask;
import com.fenmenix.phoneclassroom.model.TaskElementRecord;
import com.fenmenix.phoneclassroom.model.TaskRecord;
import com.fenmenix.phoneclassroom.model.expand.TaskPhoneExamRecordListItemModel;
import com.fenmenix.phoneclassroom.ui.MasterListAdapter;

import java.util.ArrayList;
import java.util.List;

public class TaskPhoneExamMainListActivity extends BaseActivity {
	public static final String TAG = TaskPhoneExamMainListActivity.class
			.getName();

	private DALTask dalTask = null;
	private DALRdpacRenew dalRdpacRenew = null;

	private ListView listview = null;
	private View view_notfound;
	private ProgressDialog progressDialog = null;
	private TextView lbl_title;

	private TaskPhoneExamMainListAdapter listadapter;

	/**
	 * Parsed from the string extra "parentCategoryId"; it stays 0 when the extra is missing or not
	 * numeric.
	 */
	private long categoryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taskphoneexammainlist);

		dalTask = DALTask.getDefaultOrEmpty();
		dalRdpacRenew = DALRdpacRenew.getDefaultOrEmpty();

		readParameters();
		findViews();
		loadList();
	}

	private void readParameters() {
		Intent intent = getIntent();
		try {
			categoryId = Long.parseLong(intent
					.getStringExtra("parentCategoryId"));
		} catch (Exception e) {
			Log.getHelper()
					.log("TaskListActivity: 读取parentCategoryId失败.");
			e.printStackTrace();
		}
	}

	private void findViews() {
		listview = (ListView) findViewById(R.id.list_task);
		lbl_title = (TextView) findViewById(R.id.lbl_title);
		view_notfound = findViewById(R.id.view_notfounddatas);
	}

	private void loadList() {
		// Closes any progress dialog still on screen before the list is rebuilt.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		dalTask.getCategoryById(categoryId);

		List<TaskRecord> tasks = dalTask
				.getTaskRecordListByCategoryIdWithIncludeSubCategory(categoryId);

		// A null or empty task list skips the per-task counting and shows the not-found view.
		if (tasks == null || tasks.size() <= 0) {
			listview.setVisibility(View.GONE);
			view_notfound.setVisibility(View.VISIBLE);
			return;
		}

		List<TaskPhoneExamRecordListItemModel> listModels = new ArrayList<TaskPhoneExamRecordListItemModel>();
		for (TaskRecord taskRecord : tasks) {
			List<TaskElementRecord> taskElementRecords = dalTask
					.getTaskElementRecordList(taskRecord.getTaskRecordId(),
							2);
			int learningCount = dalRdpacRenew
					.getRDPACRenewLearningRecordListCount(taskElementRecords);
			// Tasks with no learning records are dropped; for example, tasks with counts 0, 2 and
			// 5 produce two rows.
			if (learningCount > 0) {
				listModels.add(new TaskPhoneExamRecordListItemModel(taskRecord,
						learningCount));
			}
		}

		if (listModels.size() > 0) {
			view_notfound.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			// The adapter is built once and later given the new models; it is set on the list each
			// time.
			if (listadapter == null) {
				listadapter = new TaskPhoneExamMainListAdapter(
						LayoutInflater.from(this), listModels);
			} else {
				listadapter.resetDataSource(listModels);
			}
			listview.setAdapter(listadapter);
		} else {
			listview.setVisibility(View.GONE);
			view_notfound.setVisibility(View.VISIBLE);
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imgBtn_back) {
			onBackPressed();
		}
	}

	public class TaskPhoneExamMainListAdapter extends
			MasterListAdapter<TaskPhoneExamRecordListItemModel> {

		public TaskPhoneExamMainListAdapter(LayoutInflater inflate,
				List<TaskPhoneExamRecordListItemModel> datasource) {
			super(inflate, datasource);
		}

		@Override
		public long getItemId(TaskPhoneExamRecordListItemModel itemModel) {
			return itemModel.getTaskRecord().getTaskRecordId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoder hoder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.customui_task_phoneexam_main_list_item, null);
				hoder = new ViewHoder();
				hoder.lbl_ordernum = (TextView) convertView
						.findViewById(R.id.lbl_ordernum);
				hoder.lbl_name = (TextView) convertView
						.findViewById(R.id.lbl_name);
				hoder.lbl_recordcount = (TextView) convertView
						.findViewById(R.id.lbl_recordcount);
				hoder.img_state = (ImageView) convertView
						.findViewById(R.id.img_state);
				convertView.setTag(hoder);
			} else {
				hoder = (ViewHoder) convertView.getTag();
			}
			TaskPhoneExamRecordListItemModel itemModel = getItemModel(position);
			TaskRecord taskRecord = itemModel.getTaskRecord();
			// Row numbers are 1-based display positions, not task ids.
			hoder.lbl_ordernum.setText(String.valueOf(position + 1));
			hoder.lbl_name.setText(taskRecord.getTitle());
			hoder.lbl_recordcount.setText(String.valueOf(itemModel.getExamCount()));

			hoder.img_state.setVisibility(View.VISIBLE);
			// Progress codes 0 to 5 each map to a state icon; any other code hides the icon with
			// INVISIBLE, which keeps its space in the row.
			if (taskRecord.getProgressCode() == 0) {
				hoder.img_state
						.setImageResource(R.drawable.task_list_state_nostart);
			} else if (taskRecord.getProgressCode() == 2) {
				hoder.img_state
						.setImageResource(R.drawable.task_list_state_start);
			} else if (taskRecord.getProgressCode() == 5) {
				hoder.img_state
						.setImageResource(R.drawable.task_list_state_finish);
			} else if (taskRecord.getProgressCode() == 4) {
				hoder.img_state
						.setImageResource(R.drawable.task_list_state_timeout);
			} else if (taskRecord.getProgressCode() == 1) {
				hoder.img_state
						.setImageResource(R.drawable.task_list_state_ready);
			} else if (taskRecord.getProgressCode() == 3) {
				hoder.img_state
						.setImageResource(R.drawable.task_list_state_quit);
			} else {
				hoder.img_state.setVisibility(View.INVISIBLE);
			}

			// Each row view gets one listener when first bound; rebinding only updates taskid, so
			// a recycled row opens the task it currently shows.
			if (hoder.listener == null) {
				hoder.listener = new TaskRecordListItemOnClickListener();
				convertView.setOnClickListener(hoder.listener);
			}
			hoder.listener.taskid = taskRecord.getTaskRecordId();
			return convertView;
		}

		private class ViewHoder {
			TextView lbl_ordernum;
			TextView lbl_name;
			TextView lbl_recordcount;
			ImageView img_state;

			TaskRecordListItemOnClickListener listener;
		}

		private class TaskRecordListItemOnClickListener implements
				android.view.View.OnClickListener {
			/**
			 * Set on every bind in getView to the task record id of the row's current item.
			 */
			public long taskid;

			public TaskRecordListItemOnClickListener() {

			}

			public void onClick(View v) {
				// Opens the exam record list for the task bound to this row.
				NavigationController.getController().toTaskPhoneExamRecordListActivity(TaskPhoneExamMainListActivity.this, taskid);
			}
		}
	}

}
