/*
 * Shows the locally stored renewal exams in a pull-to-refresh list and keeps them in step with the
 * server. loadData uses the age of the last sync to choose between downloading and reading local
 * data. Every path (automatic download, pull from the top, row deletion) ends in loadList, which
 * rereads dalRdpacRenew and binds the result through the single ExamListAdapter. The adapter holds
 * the edit mode shared by all rows, and the edit button flips it. Views and listeners are set in
 * onCreateView, so loadData and loadList may run only after it; dataHandler comes from onAttach or
 * the Context constructor.
 */
package com.fenmenix.phoneclassroom.activitys.rdpac;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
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
import com.fenmenix.phoneclassroom.activitys.task.MainTaskFragment;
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

public class ExamFragment extends MainTaskFragment {
    private ExamListAdapter adapter;
    private Button btn_edit;
    private Context context;
    private ImageButton img_down;
    private LayoutInflater inflater;
    private PullToRefreshListView listView;
    private DALRdpacRenew dalRdpacRenew;
    private RdpacServerDataHandler dataHandler;
    /**
     * Only one dialog is held at a time; downloadDatas replaces it, and both the download callback
     * and loadList dismiss it if it is still showing.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Used by the FragmentManager when it recreates the fragment; context and dataHandler are set
     * in onAttach.
     */
    public ExamFragment() {
        // Leaves context and dataHandler null; onAttach sets both when the fragment is attached.
        dalRdpacRenew = DALRdpacRenew.getDefaultOrEmpty();
    }

    public ExamFragment(Context context) {
        this.context = context;
        dalRdpacRenew = DALRdpacRenew.getDefaultOrEmpty();
        dataHandler = new RdpacServerDataHandler(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        dataHandler = new RdpacServerDataHandler(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_exam, container, false);

        findViews(view);
        // initOnClick uses btn_edit and initExamList uses listView and img_down, so findViews must
        // run first.
        initOnClick();
        initExamList();
        return view;
    }

    private void findViews(View v) {
        listView = (PullToRefreshListView) v.findViewById(R.id.list_exam);
        img_down = (ImageButton) v.findViewById(R.id.img_down);
        btn_edit = (Button) v.findViewById(R.id.btn_edit);
    }

    private void initOnClick() {
        btn_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // adapter stays null until the first loadList, so a tap before any data is loaded
                // does nothing.
                if (adapter != null) {
                    adapter.turnEditModel(btn_edit);
                }
            }
        });
    }

    /**
     * Adapter over RdpacRenewExam rows whose item id is the exam id; it records each row view it
     * creates so edit mode can be switched on all of them at once.
     */
    public class ExamListAdapter extends MasterListAdapter<RdpacRenewExam> {
        private boolean isEditModel = false;
        /**
         * Holds only views created in getView; a recycled convertView is already recorded, so each
         * row view appears once.
         */
        private List<RdpacRenewExamListItemView> itemViewList;

        public ExamListAdapter(LayoutInflater inflater, List<RdpacRenewExam> dataSource) {
            super(inflater, dataSource);
            itemViewList = new ArrayList<RdpacRenewExamListItemView>();
        }

        @Override
        public void resetDataSource(List<RdpacRenewExam> dataSource) {
            // A null list is ignored, and the adapter keeps its current rows and recorded views.
            if (dataSource == null)
                return;
            try {
                // The recorded views belong to the old data; emptying the list lets getView record
                // the views built for the new data.
                itemViewList.clear();
            } catch (Exception e) {
            }
            super.resetDataSource(dataSource);
        }

        public void turnEditModel(Button btn_edit) {
            // Each call flips the mode; the label names what the next tap does, CancelEdit while
            // editing and Edit otherwise.
            isEditModel = !isEditModel;
            if (isEditModel) {
                btn_edit.setText(R.string.CancelEdit);
            } else {
                btn_edit.setText(R.string.Edit);
            }
            // Rows bound later take the mode from getView, so only rows already recorded need
            // updating here.
            if (itemViewList != null && itemViewList.size() > 0) {
                for (RdpacRenewExamListItemView item : itemViewList) {
                    if (isEditModel) {
                        item.showDeleteButton();
                    } else {
                        item.hideDeleteButton();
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
            // Rows are numbered from 1: position 0 is shown as exam 1, position 4 as exam 5.
            int index = position + 1;
            final RdpacRenewExam exam = getItemModel(position);
            View itemview;
            if (convertView == null) {
                RdpacRenewExamListItemView examitemView = ViewFactory.getRdpacRenewExamListItemView(inflater.getContext());
                itemview = examitemView.showExam(index, exam);
                // Only a newly built view is recorded; a recycled convertView is rebound in place
                // in the else branch.
                itemViewList.add(examitemView);
            } else {
                itemview = convertView;
                RdpacRenewExamListItemView item = (RdpacRenewExamListItemView) itemview;
                item.showExam(index, exam);
            }
            RdpacRenewExamListItemView item = (RdpacRenewExamListItemView) itemview;
            // A recycled view keeps the delete button state of its previous row, so the state is
            // set again from the current mode on every bind.
            if (isEditModel) {
                item.showDeleteButton();
            } else {
                item.hideDeleteButton();
            }
            // Listeners are replaced on each bind so they act on the exam now shown in this view,
            // not the one it held before recycling.
            item.setItemOnClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An exam with needSign equal to 1 opens the sign pact screen with its exam
                    // id; any other value opens the exam screen directly.
                    if (exam.getNeedSign() == 1) {
                        NavigationController.getController().toRdpacRenewExamSignPactActivity((Activity) context, exam.getExamid());
                    } else {
                        NavigationController.getController().toRdpacRenewExamActivity((Activity) context, exam.getExamid(), false);
                    }
                }
            });
            item.setDeleteOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The exam is removed from local storage only; loadList then rereads the
                    // stored list, so the row disappears and the numbers after it shift down by
                    // one.
                    dalRdpacRenew.deleteRdpacRenewExamByExamId(exam.getExamid());
                    loadList();
                }
            });
            return itemview;
        }
    }

    /**
     * When no last sync date is obtained (lastUPDate is null), a download always starts; with a
     * date, a null time difference falls through to showing the local list.
     */
    public void loadData() {
        String lastSyncDateTime = dataHandler.getLastSyncDateTime();
        Date lastUPDate = Tools.getTools().lastUPDateFormString(lastSyncDateTime);
        if (lastUPDate == null)
            downloadDatas();
        else {
            // Download again only when the last sync is more than an hour old
            Tools.Timestamp ts = Tools.getTools().getTimestamp(lastUPDate, new Date());
            if (ts != null && ts.getTotalHour() > 1)
                downloadDatas();
            else
                loadList();
        }
    }

    private void downloadDatas() {
        progressDialog = ProgressDialog.show(context, getString(R.string.PleaseWait), getString(R.string.rdpac_download_examlist));
        RdpacRenewExamsDownloader downloader = new RdpacRenewExamsDownloader(context, new DownloaderCallBack() {

            @Override
            public void onDownloadComplete(ExecResult result) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // A failed download still reaches loadList below, so the previously stored exams
                // are shown alongside the failure message.
                if (result.isSuccess()) {
                    Toast.makeText(context, R.string.rdpac_download_examlist_successed, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, getString(R.string.rdpac_download_examlist_nosuccess, result.getErrorMessage()), Toast.LENGTH_LONG)
                            .show();
                }
                loadList();
            }
        });
        downloader.start();
    }

    private void loadList() {
        // Any dialog still open closes once the list is bound; the isShowing check makes this a
        // no-op after the download callback has already dismissed it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        List<RdpacRenewExam> data = dalRdpacRenew.getRdpacRenewExamList();
        // The first call builds the adapter; later calls reuse it so edit mode survives a reload.
        if (adapter == null) {
            adapter = new ExamListAdapter(inflater, data);
        } else {
            adapter.resetDataSource(data);
        }
        listView.setAdapter(adapter);
    }

    private void initExamList() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The hint arrow hides once the last row is in view. For example, first 5, 10
                // visible and 15 in total gives 15, so it hides; first 3 gives 13, so it shows. An
                // empty list gives 0 + 0 = 0 and hides it.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    img_down.setVisibility(View.INVISIBLE);
                } else {
                    img_down.setVisibility(View.VISIBLE);
                }
            }
        });

        // Only pulling down from the top is enabled, which is the header case onRefresh checks
        // for.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // The labels are refreshed at the start of each downward pull, so the time-ago
                // text reflects the latest sync.
                if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH) && direction.equals(PullToRefreshBase.Mode.PULL_FROM_START)) {
                    String lastSyncDateTime = dataHandler.getLastSyncDateTime();
                    Date lastUPDate = Tools.getTools().LongDateFormString(lastSyncDateTime);
                    ILoadingLayout layoutProxy = refreshView.getLoadingLayoutProxy();
                    layoutProxy.setLastUpdatedLabelFontSize(13);
                    layoutProxy.setLastUpdatedLabel(String.format("%s:%s", getString(R.string.refreshlist_lastupdatetime), Tools.getTools()
                            .getTimeAgo(lastUPDate)));
                    layoutProxy.setPullLabel(getString(R.string.refreshlist_pull_text));
                    layoutProxy.setReleaseLabel(getString(R.string.refreshlist_release_text));
                    layoutProxy.setRefreshingLabel(getString(R.string.refreshlist_refreshing_text));
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    RdpacRenewExamsDownloader downloader = new RdpacRenewExamsDownloader(context, new DownloaderCallBack() {
                        @Override
                        public void onDownloadComplete(ExecResult result) {
                            // Runs whether or not the download succeeded; the label shows the
                            // stored last sync string as is, then the header closes and the list
                            // is reread.
                            refreshView.setLastUpdatedLabel(String.format("%s:%s", getString(R.string.refreshlist_lastupdatetime),
                                    dataHandler.getLastSyncDateTime()));
                            refreshView.onRefreshComplete();
                            loadList();
                        }
                    });
                    downloader.start();
                }
            }
        });
    }
}
