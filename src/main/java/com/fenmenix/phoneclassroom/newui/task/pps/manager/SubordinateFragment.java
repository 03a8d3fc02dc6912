/*
 * Shows one subordinate's tasks to the current manager, with pull-to-refresh and load-more over a
 * server-paged list. Each network result is parsed off the main thread and written into DALTask as
 * record type 2. The adapter is then refilled from that store, sorted by the "SortType"
 * preference, so the list shows the store rather than the raw response. refresh replaces the
 * stored records and stamps a per-category time that throttles later pulls; loadMore appends the
 * next page using a stored record as cursor. Tapping a task checks authorization, fetches its
 * units and navigates onward; all requests share one CompositeDisposable, which is disposed in
 * onDestroy.
 */
package com.fenmenix.phoneclassroom.newui.task.pps.manager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.adapter.TaskAdapter;
import com.fenmenix.phoneclassroom.authentication.AuthenticationActivity;
import com.fenmenix.phoneclassroom.base.LazyFragment;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.bll.TaskServerDataHandler;
import com.fenmenix.phoneclassroom.common.AuthenticationManager;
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
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.Date;
import java.util.List;

public class SubordinateFragment extends LazyFragment {
	private static final String ARG_TASK_CATEGORY_ID = "taskCategoryId";
	private static final String ARG_SUBORDINATE_USER_ID = "subordinateUserId";
	/**
	 * Cleared by the first onResume; every later resume reloads the list from the store.
	 */
	private boolean isFirst = true;
	private long mCategoryId;
	private String subordinateUserId;
	private String mManagerId;
	private PagerLoader mPagerLoader;
	private CompositeDisposable mCompositeDisposable;
	private SharePreferenceUtil mPreferenceUtil;
	private PtrClassicFrameLayout mPtrLayout;

	private TaskAdapter mAdapter;
	private TaskServerDataHandler mHandler;
	private DALTask mDALTask;
	/**
	 * Minimum number of seconds between pull refreshes, read once from the "refreshIntervalTime"
	 * preference. A value of 0 turns the throttle off.
	 */
	private long globalRefreshIntervalTime;

	/**
	 * Arguments survive fragment recreation; onCreate reads them back into mCategoryId and
	 * subordinateUserId.
	 */
	public static SubordinateFragment newInstance(long taskCategoryId, String subordinateUserId){
		Bundle bundle = new Bundle();
		bundle.putLong(ARG_TASK_CATEGORY_ID, taskCategoryId);
		bundle.putString(ARG_SUBORDINATE_USER_ID, subordinateUserId);
		SubordinateFragment fragment = new SubordinateFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCompositeDisposable = new CompositeDisposable();
		mPreferenceUtil = new SharePreferenceUtil(getContext());
		globalRefreshIntervalTime = mPreferenceUtil.getLong("refreshIntervalTime", 0);
		mDALTask = DALTask.getDefaultOrEmpty();
		mHandler = new TaskServerDataHandler(getActivity());
		//得到全局管理者
		mManagerId = ContentManagement.getContentManagement().getCurrentUser().getServerid();

		Bundle args = getArguments();
		// Without arguments the category stays 0 and the subordinate id stays null.
		if(args != null){
			mCategoryId = args.getLong(ARG_TASK_CATEGORY_ID);
			subordinateUserId = args.getString(ARG_SUBORDINATE_USER_ID);
		}
	}

	@Override
	public void onDestroy() {
		// Disposing cancels every pending request, so their callbacks no longer run after the
		// fragment is gone.
		mCompositeDisposable.dispose();
		super.onDestroy();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_subordinate_unfinished_task;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(isFirst){
			//首次进入时不刷新列表
			isFirst = false;
		} else {
			// Redisplays the stored type-2 records without a network call.
			List<TaskRecord> taskRecordList = mDALTask.getTaskListByCategoryAndUserId(
					2,
					mPreferenceUtil.getBoolean("SortType", true)
			);
			mAdapter.afterClearToAdd(taskRecordList);
		}
	}

	@Override
	protected void initViews() {
		mPagerLoader = mView.findViewById(R.id.pageLoader);
		mPtrLayout = mView.findViewById(R.id.ptrLayout);
		RecyclerView mRecyclerView = mView.findViewById(R.id.rv_subordinateTaskList);
		//初始化适配器
		mAdapter = new TaskAdapter(getContext().getApplicationContext());
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext().getApplicationContext(), LinearLayoutManager.VERTICAL, false));
		mRecyclerView.setAdapter(mAdapter);

		mPagerLoader.setEmptyDescribe("您的下属尚未完成自我评估");

		mPtrLayout.setPtrHandler(new PtrDefaultHandler2() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The check is in milliseconds. With a 30 s interval and a last refresh 10 s ago,
				// 10000 < 30000, so the pull just ends without a request. A stored time later than
				// now, or an interval of 0, always refreshes.
				long lastRefreshTime = mPreferenceUtil.getLong("subordinateTask" + mCategoryId, 0);
				long nowTime = new Date().getTime();
				if(nowTime > lastRefreshTime && nowTime - lastRefreshTime < globalRefreshIntervalTime * 1000){
					mPtrLayout.refreshComplete();
				} else{
					refresh();
				}
			}

			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				loadMore();
			}
		});

		mAdapter.setOnItemClickListener(new TaskAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(TaskRecord item) {
				readyGo(item);
			}
		});

		// The pager loader's reload action runs the same full refresh.
		mPagerLoader.setOnReloadCallback(() -> refresh());
	}

	@Override
	protected void loadData() {
		// Hides the list until the first result chooses between the list, the empty view and the
		// error view.
		mPtrLayout.setVisibility(View.GONE);
		mPagerLoader.onLoading();
		refresh();
		L.e("从网络获取已经完成的任务");
	}

	private void refresh() {
		NetHelper mNetHelper = NetHelper.getInstance(getContext().getApplicationContext());
		// Empty cursor arguments request the first page.
		mCompositeDisposable.add(mNetHelper.getApiWrapper().GetTaskActivityListForSelfBySubordinate(
			mManagerId, subordinateUserId, "", "", 0
		).subscribeOn(Schedulers.io())
		.map(new Function<String, List<TaskRecord>>() {
			@Override
			public List<TaskRecord> apply(String xml) throws Exception {
				// Runs on the IO thread. The timestamp is written before parsing, so even a parse
				// that throws counts toward the throttle.
				mPreferenceUtil.setLong("subordinateTask" + mCategoryId, new Date().getTime());
				List<TaskRecord> taskRecordList = ParserXmlFactory.getInstance(getContext()).parserXml(xml, 2);
				// Clearing the type-2 records before saving makes this a full replace, which also
				// drops pages added by loadMore.
				mDALTask.clearTaskRecordList(2);
				mDALTask.saveTaskRecordList(taskRecordList);
				return taskRecordList;
			}
		})
		.observeOn(AndroidSchedulers.mainThread())
		.subscribeWith(new DisposableSubscriber<List<TaskRecord>>() {
			@Override
			public void onNext(List<TaskRecord> t) {
				// Each callback path ends the pull indicator.
				mPtrLayout.refreshComplete();
				// An empty result hides the list and shows the empty view; otherwise the list is
				// redrawn from the store, not from t.
				if(t != null && t.size() > 0){
					mPtrLayout.setVisibility(View.VISIBLE);
					mPagerLoader.onDone();
					List<TaskRecord> taskRecordList = mDALTask.getTaskListByCategoryAndUserId(
							2,
							mPreferenceUtil.getBoolean("SortType", true)
					);
					mAdapter.afterClearToAdd(taskRecordList);
				} else {
					mPtrLayout.setVisibility(View.GONE);
					mPagerLoader.onEmpty();
				}
			}

			@Override
			public void onError(Throwable e) {
				mPtrLayout.refreshComplete();
				mPtrLayout.setVisibility(View.GONE);
				mPagerLoader.onError();
				Logger.e(e, "获取下属任务失败");
			}

			@Override
			public void onComplete() {
				mPtrLayout.refreshComplete();
			}
		}));
	}

	private void loadMore() {
		long lastId = 0;
		String lastDate = "";
		List<TaskRecord> unfinishedTaskList = null;
			// The cursor is the last record of this store query: its activity id, and its start
			// time formatted as "yyyy-MM-dd HH:mm:ss.SSS". With no such records the request sends
			// "0" and an empty date.
			unfinishedTaskList = mDALTask.getTaskListByCategoryAndUserIdAndIsFinishedNotNoStart(
					2,
					mPreferenceUtil.getBoolean("SortType", true)
			);

		if(unfinishedTaskList != null && unfinishedTaskList.size() > 0){
			lastId = unfinishedTaskList.get(unfinishedTaskList.size() - 1).getActivityId();
			lastDate = TimeUtils.timestamp2String(unfinishedTaskList.get(unfinishedTaskList.size() - 1).getStartTime(), "yyyy-MM-dd HH:mm:ss.SSS");
		}

		NetHelper mNetHelper = NetHelper.getInstance(getContext().getApplicationContext());
		mCompositeDisposable.add(mNetHelper.getApiWrapper().GetTaskActivityListForSelfBySubordinate(
			mManagerId, subordinateUserId, lastId + "", lastDate, 0
		).subscribeOn(Schedulers.io())
		.map(new Function<String, List<TaskRecord>>() {
			@Override
			public List<TaskRecord> apply(String xml) throws Exception {
				List<TaskRecord> taskRecordList = ParserXmlFactory.getInstance(getContext()).parserXml(xml, 2);
				// Unlike refresh, this saves without clearing, and the adapter is refilled with
				// the whole stored list. The throttle time is not updated here.
				mDALTask.saveTaskRecordList(taskRecordList);
				return taskRecordList;
			}
		})
		.observeOn(AndroidSchedulers.mainThread())
		.subscribeWith(new DisposableSubscriber<List<TaskRecord>>() {
			@Override
			public void onNext(List<TaskRecord> t) {
				mPtrLayout.refreshComplete();
				mAdapter.afterClearToAdd(
					mDALTask.getTaskListByCategoryAndUserId(
						2,
						mPreferenceUtil.getBoolean("SortType", true)
					)
				);
			}

			@Override
			public void onError(Throwable e) {
				// A failed page only ends the indicator and logs, so the list already shown stays.
				mPtrLayout.refreshComplete();
				Logger.e(e, "获取下属任务失败");
			}

			@Override
			public void onComplete() {
				mPtrLayout.refreshComplete();
			}
		}));
	}

	private void readyGo(TaskRecord record) {
		//作业需要授权并且没有对练权限
		if(record.getNeedAuth() != 0 && !AuthenticationManager.getInstance().canUse()){
			// The dialog's text and buttons depend on AuthenticationManager's state.
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle("提示");

			// State 0 offers only a confirm button. State 2 shows the stored reason. Any other
			// state shows the notAuthenticationHint text. Both of the latter offer to open
			// AuthenticationActivity.
			if (AuthenticationManager.getInstance().getState() == 0) {
				builder.setMessage(R.string.authenticationingHint);
				builder.setPositiveButton(R.string.authenticationingConfirm, null);
			} else if (AuthenticationManager.getInstance().getState() == 2) {
				builder.setMessage(AuthenticationManager.getInstance().getReason());
				builder.setNegativeButton(R.string.authenticationFailCancel, null);
				builder.setPositiveButton(R.string.authenticationFailConfirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(getContext(), AuthenticationActivity.class);
								startActivity(intent);
							}
						});
			} else {
				builder.setMessage(R.string.notAuthenticationHint);

				builder.setNegativeButton(R.string.notAuthenticationCancel, null);
				builder.setPositiveButton(R.string.notAuthenticationConfirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(getContext(), AuthenticationActivity.class);
								startActivity(intent);
							}
						});
			}
			// Not cancelable, so the dialog closes only through one of its buttons.
			builder.setCancelable(false);
			builder.create()
					.show();
		} else {
			getUnitOrElement(record.getTaskRecordId());
		}
	}

	private void getUnitOrElement(long taskRecordId) {
		CustomProgressDialog dialog = new CustomProgressDialog(getContext());
		dialog.showDialog();
		NetHelper mNetHelper = NetHelper.getInstance(getContext());
		// Fetches the task's units and elements. The progress dialog stays open until the response
		// or the error arrives.
		mCompositeDisposable.add(mNetHelper.getApiWrapper().GetTaskActivityElementListByRecordId(
			taskRecordId + "", 3
		).subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribeWith(new DisposableSubscriber<String>() {
			@Override
			public void onNext(String xml) {
				Logger.xml(xml);
				dialog.dismiss();
				// A non-null error message from the response is shown to the user, and no
				// navigation happens.
				String errorMessage = mHandler.parseErrorResponse(xml);
				if(errorMessage != null){
					CustomSingleDialog singleDialog = new CustomSingleDialog.Builder(getActivity())
							.setMessage(errorMessage)
							.create();
					singleDialog.show();
				} else {
					try {
						List<TaskUnitRecord> taskUnitRecordList;
						// Parsing stores the units, which are then read back from DALTask by task
						// record id to choose where to go.
						mHandler.parseSingleTaskResponse(xml, 2);
						taskUnitRecordList = mDALTask.getTaskUnitRecordListByTaskRecordId(taskRecordId);
						if(taskUnitRecordList != null){
							// Zero or several units, or a null list, fall back to the unit list
							// screen for this task record.
							if(taskUnitRecordList.size() == 1){
								//当作业里面只有一个单元的时候
								//直接进入到作业作答界面
								NavigationController.getController().toTaskElementListActivity(
									getActivity(),
									taskUnitRecordList.get(0).getId(),
									subordinateUserId,
									taskUnitRecordList.get(0).getTaskRecordId(),
									2
								);
							} else {
								NavigationController.getController().toTaskUnitListActivity(getActivity(), taskRecordId, subordinateUserId, 2);
							}
						} else {
							NavigationController.getController().toTaskUnitListActivity(getActivity(), taskRecordId, subordinateUserId, 2);
						}
					} catch (Exception e) {
						e.printStackTrace();
						CustomSingleDialog.Builder builder = new CustomSingleDialog.Builder(getActivity());
						builder.setMessage("获取任务详情失败");
						builder.create().show();
					}
				}
			}

			@Override
			public void onError(Throwable t) {
				// A network error only dismisses the progress dialog and logs; the user sees no
				// message.
				dialog.dismiss();
				Logger.e(t, "获取直线经理下的元素错误");
			}

			@Override
			public void onComplete() { }
		}));

	}
}
