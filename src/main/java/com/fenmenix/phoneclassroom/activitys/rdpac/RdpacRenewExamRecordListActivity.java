/*
 * Lists the renewal exam records for one exam activity, or for any activity, and lets the user
 * re-sort them by time or score or narrow them through a popup of exams. onCreate reads the
 * activity id from the intent, binds the views, and then has init wire the listeners and load the
 * default list. Every load path replaces recordList from the data layer and then calls
 * loadRecordList, which switches between the list and the empty-state label and pushes the rows
 * into one shared adapter. The sort calls and the filter popup read selectExamActivityid and mode,
 * and tapping a filter row overwrites selectExamActivityid.
 */
package com.fenmenix.phoneclassroom.activitys.rdpac;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.dao.DALRdpacRenew;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExam;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamRecord;
import com.fenmenix.phoneclassroom.model.rdpacrenew.expand.RdpacRenewExamRecordListFilterItem;
import com.fenmenix.phoneclassroom.ui.MasterListAdapter;

import java.util.ArrayList;
import java.util.List;

// 概述: 继教考试记录列表页

public class RdpacRenewExamRecordListActivity extends BaseActivity {

	private static final int Order_None = 0; // 无排序
	private static final int Order_Down = 1; // 降序
	private static final int Order_Up = 2; // 升序

	/**
	 * mode is set once from the intent in readParameters; showFilterMenu uses it to choose between
	 * the query for all tested exams and the one limited to selectExamActivityid.
	 */
	private static final int Mode_AssignActivity = 1; // 指定活动模式
	private static final int Mode_AnyActivity = 2; // 不指定活动模式

	/**
	 * Both start at Order_Down, so the first tap on either header switches to Order_Up and asks
	 * for an ascending list.
	 */
	private int currentTimeOrderMode = Order_Down; // 当前时间排序模式
	private int currentScoreOrderMode = Order_Down; // 当前分数排序模式
	private int mode = Mode_AnyActivity; // 当前列表模式
	/**
	 * Zero until an activity is chosen; it is passed to every record query and is replaced when a
	 * row in the filter popup is tapped.
	 */
	private long selectExamActivityid = 0; // 选定的考试活动id

	private DALRdpacRenew dalRdpacRenew = DALRdpacRenew.getDefaultOrEmpty(); // 能够操作的数据层实例

	private ListView list_examrecord; // 考试记录列表
	private LinearLayout lay_timeorder; // 时间排序
	private ImageView img_timeorderico; // 时间排序方向图示
	private LinearLayout lay_scoreorder; // 分数排序
	private ImageView img_scoreorderico; // 分数排序方向图示
	private TextView lbl_filter; // 选择考试文本
	private TextView lbl_examrecordnotfound; // 无记录提示
	private ImageButton img_down; // 列表是否到底部标识

	/**
	 * Null or empty makes loadRecordList show the not-found label and makes showFilterMenu refuse
	 * to open.
	 */
	private List<RdpacRenewExamRecord> recordList; // 所有记录

	/**
	 * Created on the first load and reused afterwards through resetDataSource.
	 */
	private ExamRecordListAdapter adapter; // 考试记录列表适配器

	/**
	 * A new PopupWindow is built each time the menu opens; the field keeps the latest one so the
	 * close button, the filter rows and onDestroy can dismiss it.
	 */
	private PopupWindow filterMenu; // 过滤菜单
	private FilterExamListAdapter filterExamListAdapter; // 过滤考试列表适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rdpacrenewexamrecordlist);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// readParameters must run before init, because init loads the first list with
		// selectExamActivityid; findViews must also come before init, which uses the bound views.
		readParameters();
		this.findViews();
		this.init();
	}

	// 读取参数
	private void readParameters() {
		Intent intent = getIntent();

		try {

			// Long.parseLong throws NumberFormatException for a missing (null) or non-numeric
			// extra; the catch then logs it and keeps the defaults, id 0 and Mode_AnyActivity.
			String idStr = intent.getStringExtra("RDPACRenewExamActivityId");
			long examActivityId = Long.parseLong(idStr);
			selectExamActivityid = examActivityId;
			// Zero or a negative id is treated as no specific activity.
			if (examActivityId > 0) {
				mode = Mode_AssignActivity;
			} else {
				mode = Mode_AnyActivity;
			}

		} catch (Exception e) {
			Log.getHelper().log("RdpacRenewExamRecordListActivity: 读取RDPAC_Renew_ExamActivityId失败.");
			e.printStackTrace();
		}
	}

	// 获取视图
	private void findViews() {

		list_examrecord = (ListView) findViewById(R.id.list_examrecord);
		lay_timeorder = (LinearLayout) findViewById(R.id.lay_timeorder);
		img_timeorderico = (ImageView) findViewById(R.id.img_timeorderico);
		lay_scoreorder = (LinearLayout) findViewById(R.id.lay_scoreorder);
		img_scoreorderico = (ImageView) findViewById(R.id.img_scoreorderico);
		lbl_filter = (TextView) findViewById(R.id.lbl_filter);
		lbl_examrecordnotfound = (TextView) findViewById(R.id.lbl_examrecordnotfound);
		img_down = (ImageButton) findViewById(R.id.img_down);
	}

	// 初始化
	private void init() {

		// 加滚动事件
		list_examrecord.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True once the last row is in view, so the down indicator is hidden; with an
				// empty list 0 + 0 == 0 also hides it.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					img_down.setVisibility(View.INVISIBLE);
				} else {
					img_down.setVisibility(View.VISIBLE);
				}
			}
		});

		// 设置时间排序
		View.OnClickListener orderListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTimeOrder();
			}
		};
		lay_timeorder.setOnClickListener(orderListener);

		// 设置分数排序
		orderListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setScoreOrder();
			}
		};
		lay_scoreorder.setOnClickListener(orderListener);

		// 添加过滤菜单点击事件
		orderListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				showFilterMenu(v);
			}
		};
		lbl_filter.setOnClickListener(orderListener);

		// 加载默认记录列表
		loadDefaultRecordList();
	}

	// 设置按时间排序
	private void setTimeOrder() {
		img_timeorderico.setVisibility(View.VISIBLE);

		// Anything other than Order_Up, including the initial Order_Down, becomes Order_Up, so
		// repeated taps alternate between the two directions.
		if (currentTimeOrderMode == Order_Up) {
			currentTimeOrderMode = Order_Down;
			img_timeorderico.setImageResource(R.drawable.rdpac_exam_recordlist_arrow_down);
		} else {
			currentTimeOrderMode = Order_Up;
			img_timeorderico.setImageResource(R.drawable.rdpac_exam_recordlist_arrow_up);
		}

		// The query gets 1 on this path and true when ascending; the result replaces the whole
		// list instead of sorting it in memory.
		recordList = dalRdpacRenew.getRdpacRenewExamRecordList(selectExamActivityid, 1,
				currentTimeOrderMode == Order_Up ? true : false);
		this.loadRecordList();
	}

	// 设置按分数排序
	private void setScoreOrder() {
		// Mirrors setTimeOrder with its own direction state and passes 2 to the query instead of
		// 1.
		img_scoreorderico.setVisibility(View.VISIBLE);

		if (currentScoreOrderMode == Order_Up) {
			currentScoreOrderMode = Order_Down;
			img_scoreorderico.setImageResource(R.drawable.rdpac_exam_recordlist_arrow_down);
		} else {
			currentScoreOrderMode = Order_Up;
			img_scoreorderico.setImageResource(R.drawable.rdpac_exam_recordlist_arrow_up);
		}

		recordList = dalRdpacRenew.getRdpacRenewExamRecordList(selectExamActivityid, 2,
				currentScoreOrderMode == Order_Up ? true : false);
		this.loadRecordList();
	}

	// 加载默认记录
	private void loadDefaultRecordList() {
		// Passes 0 and false; a filter selection also reloads through here, so an earlier sort
		// choice is not applied to the new list.
		recordList = dalRdpacRenew.getRdpacRenewExamRecordList(selectExamActivityid, 0, false);
		this.loadRecordList();
	}

	// 加载考试记录列表
	private void loadRecordList() {

		// Visibility is decided before the adapter update, so a null or empty result shows the
		// not-found label instead of an empty list.
		if (recordList != null && recordList.size() > 0) {
			list_examrecord.setVisibility(View.VISIBLE);
			lbl_examrecordnotfound.setVisibility(View.GONE);
		} else {
			lbl_examrecordnotfound.setVisibility(View.VISIBLE);
			list_examrecord.setVisibility(View.GONE);
		}

		// One adapter instance is kept across reloads; setAdapter is still called each time, which
		// also covers the first pass when the list has no adapter yet.
		if (adapter == null) {
			adapter = new ExamRecordListAdapter(getLayoutInflater(), recordList);
		} else {
			adapter.resetDataSource(recordList);
		}
		list_examrecord.setAdapter(adapter);
	}

	// 显示过滤菜单
	private void showFilterMenu(View anchor) {

		// With no records there is nothing to filter, so a prompt dialog is shown and no popup is
		// built.
		if (recordList == null || recordList.size() <= 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.Prompt).setMessage(R.string.rdpac_exam_record_order_filter_norecords)
					.setNegativeButton(R.string.BtnTitile_OK, null);
			builder.create().show();
			return;
		}

		// Tapping the filter label while the popup is open closes it instead of opening a second
		// one.
		if (filterMenu != null && filterMenu.isShowing()) {
			filterMenu.dismiss();
			return;
		}

		// 构建过滤菜单
		LayoutInflater inflater = getLayoutInflater();
		View filterMenuView = inflater.inflate(R.layout.customui_rdpac_renew_exam_record_filter_menu, null, false);
		ListView examListView = (ListView) filterMenuView.findViewById(R.id.list_exam);
		ImageButton btn_close = (ImageButton) filterMenuView.findViewById(R.id.btn_close);

		// 查出考试列表
		List<RdpacRenewExamRecordListFilterItem> examList;
		// The exam source depends only on the mode read from the intent, not on a later filter
		// choice.
		if (mode == Mode_AnyActivity) {
			examList = dalRdpacRenew.getRdpacRenewExamListByExamed();
		} else {
			examList = dalRdpacRenew.getRdpacRenewExamListByExamedAndActvityId(selectExamActivityid);
		}
		// The filter adapter is created once and reused across popups; each opening loads the
		// freshly queried exam list into it.
		if (filterExamListAdapter == null) {
			filterExamListAdapter = new FilterExamListAdapter(inflater, examList);
		} else {
			filterExamListAdapter.resetDataSource(examList);
		}
		examListView.setAdapter(filterExamListAdapter);

		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (filterMenu != null) {
					if (filterMenu.isShowing()) {
						filterMenu.dismiss();
					}
				}
			}
		});

		filterMenu = new PopupWindow(filterMenuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		filterMenu.setAnimationStyle(R.style.AnimationFade);

		// Shifting the drop-down up by the anchor's height lines the popup's top up with the
		// anchor's top, so the popup covers the filter label.
		filterMenu.showAsDropDown(anchor, 0, -anchor.getHeight());
	}

	// 考试记录列表适配器
	public class ExamRecordListAdapter extends MasterListAdapter<RdpacRenewExamRecord> {

		private List<View> itemViewList;

		public ExamRecordListAdapter(LayoutInflater inflater, List<RdpacRenewExamRecord> dataSource) {
			super(inflater, dataSource);

			this.itemViewList = new ArrayList<View>();
		}

		@Override
		public void resetDataSource(List<RdpacRenewExamRecord> dataSource) {

			// A null source is ignored and the adapter keeps its old rows; loadRecordList has
			// already hidden the list in that case.
			if (dataSource != null) {
				try {
					itemViewList.clear();
				} catch (Exception ex) {
				}

				super.resetDataSource(dataSource);
			}

		}

		@Override
		public long getItemId(RdpacRenewExamRecord itemModel) {
			// Row ids are exam ids, so two records of the same exam share an id.
			return itemModel.getExamid();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RdpacRenewExamRecord item = getItemModel(position);
			// Holder views and the click listener are created only when a row view is inflated;
			// recycled views reuse them and get new ids at the end of this method.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.customui_rdpac_renew_exam_record_list_item, null);
				Holder h = new Holder();
				h.lbl_title = (TextView) convertView.findViewById(R.id.lbl_title);
				h.lbl_score = (TextView) convertView.findViewById(R.id.lbl_score);
				h.lbl_time = (TextView) convertView.findViewById(R.id.lbl_time);
				h.img_state = (ImageView) convertView.findViewById(R.id.img_state);
				h.onclickListener = new TheOnClickListener();

				convertView.setOnClickListener(h.onclickListener);
				convertView.setTag(h);
			}

			Holder h = (Holder) convertView.getTag();

			// The exam is looked up from the data layer on every bind to get its title.
			RdpacRenewExam exam = dalRdpacRenew.getRdpacRenewExamById(item.getExamid());

			// Rows are numbered from 1, so position 0 shows as [1].title.
			String title = String.format("[%s].%s", position + 1, exam.getTitle());
			h.lbl_title.setText(title);
			String scoretxt = getResources().getString(R.string.rdpac_examlist_item_score, item.getScore());
			h.lbl_score.setText(scoretxt);
			// getUseSeconds is scaled to milliseconds; the 1000L literal keeps the multiplication
			// in long arithmetic, so 90 seconds becomes 90000.
			Tools.Timestamp time = Tools.getTools().getTimestamp(item.getUseSeconds() * 1000L);
			String timetxt = getResources().getString(R.string.rdpac_exam_record_list_item_time, time.getTotalMinute(),
					time.getSeconds());
			h.lbl_time.setText(timetxt);
			if (item.isPassed()) {
				h.img_state.setImageResource(R.drawable.rdpac_exam_passed);
			} else {
				h.img_state.setImageResource(R.drawable.rdpac_exam_nopassed);
			}

			// Updated on every bind so a recycled row opens the record it now shows, not the one
			// it was inflated for.
			h.onclickListener.examId = item.getExamid();
			h.onclickListener.examRecordId = item.getId();

			return convertView;
		}

		public class Holder {
			public TextView lbl_title;
			public TextView lbl_score;
			public TextView lbl_time;
			public ImageView img_state;
			public TheOnClickListener onclickListener;
		}

		// 项目点击事件
		public class TheOnClickListener implements View.OnClickListener {
			public long examId;
			public long examRecordId;

			@Override
			public void onClick(View v) {
				// 跳转至考试回顾页
				NavigationController.getController().toRdpacRenewExamActivity(RdpacRenewExamRecordListActivity.this, examId,
						examRecordId, 1, false);
			}
		}

	}

	// 考试过滤列表适配器
	public class FilterExamListAdapter extends MasterListAdapter<RdpacRenewExamRecordListFilterItem> {

		public FilterExamListAdapter(LayoutInflater inflater, List<RdpacRenewExamRecordListFilterItem> dataSource) {
			super(inflater, dataSource);
		}

		@Override
		public long getItemId(RdpacRenewExamRecordListFilterItem itemModel) {
			return itemModel.getExamActivityId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Declared final so the click listener set below refers to this row's exam.
			final RdpacRenewExamRecordListFilterItem exam = getItemModel(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.customui_rdpac_renew_exam_record_filter_examlist_item, null);
			}

			TextView lbl_title = (TextView) convertView.findViewById(R.id.lbl_title);

			lbl_title.setText(exam.getExamTitle());

			// 设置项点击事件
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// 重新设置选择的考试记录活动id
					selectExamActivityid = exam.getExamActivityId();

					// 加载默认记录
					loadDefaultRecordList();

					// 选择记录后关闭过滤菜单
					if (filterMenu != null) {
						if (filterMenu.isShowing()) {
							filterMenu.dismiss();
						}
					}
				}
			});

			return convertView;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only the home arrow finishes the activity, but true is returned for every item, so each
		// selection counts as handled here.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// The popup is dismissed before the activity is torn down so its window does not outlive
		// the activity.
		if (filterMenu != null && filterMenu.isShowing()) {
			filterMenu.dismiss();
		}
		super.onDestroy();
	}
}
