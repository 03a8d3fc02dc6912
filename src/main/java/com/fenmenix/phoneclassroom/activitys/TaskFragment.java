/*
 * A fragment that lists downloaded exams in a pull-to-refresh list, with an edit mode that shows a
 * delete button on every row. loadDatas picks between a server download and reading local storage,
 * based on how old the last sync is. Both paths end in loadList, which rebuilds the adapter from
 * DALRdpacRenew. The fragment and its inner ExamListAdapter share one progressDialog field. It is
 * opened by a download or by an item click, and loadList closes it.
 */
package com.fenmenix.phoneclassroom.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.bll.DownloaderCallBack;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.bll.RdpacRenewExamsDownloader;
import com.fenmenix.phoneclassroom.bll.RdpacServerDataHandler;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.dao.DALRdpacRenew;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExam;
import com.fenmenix.phoneclassroom.ui.MasterListAdapter;
import com.fenmenix.phoneclassroom.ui.RdpacRenewExamListItemView;
import com.fenmenix.phoneclassroom.ui.ViewFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskFragment extends Fragment {

	/**
	 * Set once, by either the Context constructor or the first onAttach. It is later cast to
	 * Activity for navigation, so it must be an Activity.
	 */
	private Context context;
	private PullToRefreshListView listView;
	private ExamListAdapter adapter;
	private ImageButton img_down;

	private DALRdpacRenew dalRdpacRenew;
	private RdpacServerDataHandler dataHandler;
	/**
	 * Shared by downloadDatas and the item click handler; any open dialog is dismissed by the
	 * download callback or by loadList.
	 */
	private ProgressDialog progressDialog = null;

	private Button btn_edit;
	/**
	 * Kept from onCreateView so loadList can build the adapter later.
	 */
	private LayoutInflater inflater;

	public TaskFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The guard keeps the Context passed to the other constructor instead of replacing it on
		// attach.
		if (this.context == null) {
			this.context = activity;
			this.dalRdpacRenew = DALRdpacRenew.getDefaultOrEmpty();
			this.dataHandler = new RdpacServerDataHandler(activity);
		}
	}

	public TaskFragment(Context context) {
		this.context = context;
		this.dalRdpacRenew = DALRdpacRenew.getDefaultOrEmpty();
		this.dataHandler = new RdpacServerDataHandler(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View result = inflater.inflate(R.layout.fragment_task, container, false);
		findViews(result);
		initOnClick();
		// Only wires listeners; no data is loaded here, so the list stays empty until loadDatas or
		// a pull-to-refresh runs.
		initExamList();
		return result;
	}

	private void findViews(View view) {
		listView = ((PullToRefreshListView) view.findViewById(R.id.list_exam));
		img_down = (ImageButton) view.findViewById(R.id.img_down);
		btn_edit = (Button) view.findViewById(R.id.btn_edit);
	}

	private void initOnClick() {
		btn_edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (adapter != null) {
					adapter.turnEditModel(btn_edit);
				}
			}
		});
	}

	/**
	 * Must run after onCreateView, because loadList uses the listView and inflater set there.
	 */
	public void loadDatas() {
		String dateTimeLault = dataHandler.getLastSyncDateTime();
		// 上次更新时间
		Date dateTime = Tools.getTools().lastUPDateFormString(dateTimeLault);
		if (dateTime == null) {
			// 如果上次更新时间格式不正确，则需要重新下载数据
			downloadDatas();
		} else {
			// 计算用户上次同步时间距当前大于(1)小时时，则从网络更新数据
			Tools.Timestamp timestamp = Tools.getTools().getTimestamp(dateTime,
					new Date());
			// A sync whose total-hour count from then to now is above 1 triggers a download; a
			// null timestamp falls through to local data.
			if (timestamp != null && timestamp.getTotalHour() > 1) {
				downloadDatas();
			} else {
				loadList();
			}
		}

	}

	/**
	 * Shows a blocking dialog, then runs the downloader; the callback reports the result and
	 * reloads the list whether or not the download succeeded.
	 */
	private void downloadDatas() {
		progressDialog = ProgressDialog.show(context,
				getString(R.string.PleaseWait),
				getString(R.string.rdpac_download_examlist));
		RdpacRenewExamsDownloader downloader = new RdpacRenewExamsDownloader(
				context, new DownloaderCallBack() {
					@Override
					public void onDownloadComplete(ExecResult execResult) {
						// 关闭进度条
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// 判断执行结果是否成功
						if (execResult.isSuccess()) {
							Toast.makeText(context,
									R.string.rdpac_download_examlist_successed,
									Toast.LENGTH_LONG).show();
						} else {
							// The server error message is put into the format string, so the user
							// sees why the download failed.
							String tip = getString(
									R.string.rdpac_download_examlist_nosuccess,
									execResult.getErrorMessage());
							Toast.makeText(context, tip, Toast.LENGTH_LONG)
									.show();
						}
						// 赋予列表数据
						loadList();
					}
				});
		downloader.start();
	}

	private void loadList() {

		// Also closes the dialog opened by an item click, since both use the same field.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		List<RdpacRenewExam> items = dalRdpacRenew.getRdpacRenewExamList();
		// The adapter is created once; later reloads swap its data, but it is set on the list
		// again each time.
		if (adapter == null) {
			adapter = new ExamListAdapter(inflater, items);
		} else {
			adapter.resetDataSource(items);
		}
		listView.setAdapter(adapter);
	}

	private void initExamList() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The hint arrow hides once the last row is on screen; for example first 5 +
				// visible 10 == total 15 hides it.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					img_down.setVisibility(View.INVISIBLE);
				} else {
					img_down.setVisibility(View.VISIBLE);
				}
			}
		});
		// Only pulling down from the top is allowed, so the refresh listener below only handles
		// the header.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			public void onPullEvent(PullToRefreshBase<ListView> view,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Labels are refreshed at the moment a pull starts, so the "time ago" text is
				// current each time the header appears.
				if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH)
						&& direction
								.equals(PullToRefreshBase.Mode.PULL_FROM_START)) {
					String time = dataHandler.getLastSyncDateTime();
					// A different parser from the one in loadDatas is used here to read the same
					// stored sync string.
					Date lastUpdatedTime = Tools.getTools().LongDateFormString(
							time);
					ILoadingLayout layoutLabels = view.getLoadingLayoutProxy();
					layoutLabels.setLastUpdatedLabelFontSize(13.0f);
					layoutLabels.setLastUpdatedLabel(String.format(
							"%s:%s",
							getString(R.string.refreshlist_lastupdatetime),
							Tools.getTools().getTimeAgo(lastUpdatedTime)));

					layoutLabels.setPullLabel(getString(R.string.refreshlist_pull_text));
					layoutLabels.setReleaseLabel(getString(R.string.refreshlist_release_text));
					layoutLabels.setRefreshingLabel(getString(R.string.refreshlist_refreshing_text));
				}
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			public void onRefresh(
					final PullToRefreshBase<ListView> refreshView) {
				// Refreshes with no progress dialog; the header spinner stands in for it until
				// onRefreshComplete.
				if (refreshView.isHeaderShown()) {
					new RdpacRenewExamsDownloader(context,
							new DownloaderCallBack() {
								@Override
								public void onDownloadComplete(
										ExecResult execResult) {
									// Shows the raw sync string returned by dataHandler, not the
									// "time ago" form used while pulling.
									refreshView.setLastUpdatedLabel(String
											.format("%s:%s",
													getString(R.string.refreshlist_lastupdatetime),
													dataHandler
															.getLastSyncDateTime()));
									refreshView.onRefreshComplete();
									loadList();
								}
							}).start();
				}
			}
		});
	}

	// #region 习题列表适配器
	public class ExamListAdapter extends MasterListAdapter<RdpacRenewExam> {

		/**
		 * Toggled by turnEditModel; getView reads it so rows created or reused later match the
		 * current mode.
		 */
		private boolean isEditModel = false;

		public ExamListAdapter(LayoutInflater inflater,
				List<RdpacRenewExam> dataSource) {
			super(inflater, dataSource);
		}

		/**
		 * Holds each row view created by getView, so turnEditModel can flip delete buttons on rows
		 * already on screen.
		 */
		private List<RdpacRenewExamListItemView> itemViewList = new ArrayList<RdpacRenewExamListItemView>();

		@Override
		public void resetDataSource(List<RdpacRenewExam> dataSource) {
			// A null list is ignored and the old data stays; otherwise the tracked row views are
			// dropped before the data is replaced.
			if (dataSource != null) {
				try {
					itemViewList.clear();
				} catch (Exception ex) {
				}
				super.resetDataSource(dataSource);
			}
		}

		public void turnEditModel(Button btn_edit) {
			// Each call flips the mode, and the button text shows the action that undoes it.
			isEditModel = !isEditModel;

			if (isEditModel) {
				btn_edit.setText(R.string.CancelEdit);
			} else {
				btn_edit.setText(R.string.Edit);
			}
			if (itemViewList != null && itemViewList.size() > 0) {
				for (RdpacRenewExamListItemView view : itemViewList) {
					if (isEditModel) {
						view.showDeleteButton();
					} else {
						view.hideDeleteButton();
					}
				}
			}
		}

		@Override
		public long getItemId(RdpacRenewExam itemModel) {
			// Uses the exam id as the row id instead of the list position.
			return itemModel.getExamid();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row number is 1-based, so position 0 is shown as item 1.
			int number = position + 1;
			final RdpacRenewExam exam = getItemModel(position);

			View result = convertView;
			if (convertView == null) {
				RdpacRenewExamListItemView itemView = ViewFactory
						.getRdpacRenewExamListItemView(inflater.getContext());
				View retView = itemView.showExam(number, exam);
				// Only newly created rows are tracked; reused convertViews are already in the
				// list.
				itemViewList.add(itemView);
				result = retView;
			} else {
				RdpacRenewExamListItemView itemView = (RdpacRenewExamListItemView) convertView;
				itemView.showExam(number, exam);
			}
			// The cast relies on showExam returning the item view itself, as the convertView
			// branch also assumes.
			final RdpacRenewExamListItemView itemView = (RdpacRenewExamListItemView) result;

			if (isEditModel) {
				itemView.showDeleteButton();
			} else {
				itemView.hideDeleteButton();
			}

			itemView.setItemOnClick(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog stays open until the next loadList or download callback closes
					// it.
					progressDialog = ProgressDialog
							.show(context,
									getString(R.string.PleaseWait),
									getString(R.string.rdpac_examlist_loadingexam));
					// A needSign value of 1 sends the user to the sign page first; any other value
					// opens the exam directly.
					if (exam.getNeedSign() == 1)
						// 跳转至签订合同页面
						NavigationController.getController()
								.toRdpacRenewExamSignPactActivity(
										(Activity) context, exam.getExamid());
					else
						// 直接进行考试
						NavigationController.getController()
								.toRdpacRenewExamActivity((Activity) context,
										exam.getExamid(), false);
				}
			});

			itemView.setDeleteOnClick(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The exam is deleted from local storage, then the whole list is reloaded from
					// the DAL to drop the row.
					dalRdpacRenew.deleteRdpacRenewExamByExamId(exam
							.getExamid());
					loadList();
				}
			});

			return result;
		}
	}
	// #endregion
}
