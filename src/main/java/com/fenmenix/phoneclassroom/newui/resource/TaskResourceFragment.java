/*
 * Shows tasks and their resources in an expandable list, filtered by a tab condition, and lets the
 * user download, open, search and delete resources. The task list is fetched from the network when
 * the task store is empty or the last fetch is at least two hours old; otherwise it is re-read
 * through the filter query. Each task's resources are fetched when its group expands, under the
 * same two-hour rule tracked per task. All loads share one loading dialog and one
 * CompositeDisposable, which onDestroyView clears. Download status events, tab changes and
 * deletions all reload the list with the current condition.
 */
package com.fenmenix.phoneclassroom.newui.resource;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.adapter.TaskResourceAdapter;
import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.base.BaseFragment;
import com.fenmenix.phoneclassroom.model.resource.ResourceCenter;
import com.fenmenix.phoneclassroom.model.resource.ResourceDownload;
import com.fenmenix.phoneclassroom.model.resource.ResourceTask;
import com.fenmenix.phoneclassroom.net.DownloadManager;
import com.fenmenix.phoneclassroom.newui.resource.bean.TaskResourceBean;
import com.fenmenix.phoneclassroom.newui.resource.handler.ResourceDownloadHandler;
import com.fenmenix.phoneclassroom.newui.resource.handler.ResourceTaskHandler;
import com.fenmenix.phoneclassroom.newui.resource.handler.ResourceTaskResourceHandler;
import com.fenmenix.phoneclassroom.utils.L;
import com.fenmenix.phoneclassroom.utils.SharePreferenceUtil;
import com.fenmenix.phoneclassroom.view.LoadingDialog;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TaskResourceFragment extends BaseFragment
        implements RadioGroup.OnCheckedChangeListener,OnTaskResourceClickListener {
    /**
     * Preference key holding the time, in milliseconds, of the last successful task-list fetch;
     * isRefreshTaskFromNet reads it.
     */
    private static final String TASK_RESOURCE_TASK_TIME_KEY = "taskResourceTaskTimeKey";
    //任务资源刷新时间阈值2小时
    private static final int REFRESH_TIME_INTERVAL = 2 * 60 * 60 * 1000;
    private SharePreferenceUtil mPreferenceUtil;
    private ResourceDownloadHandler mResourceDownloadHandler;
    private ResourceTaskHandler mResourceTaskHander;
    private ResourceTaskResourceHandler mResourceTaskResourceHandler;
    /**
     * A single adapter created in onCreate, so it survives view recreation. It holds the task
     * groups and, for each task, the resource children that getResourceCenter fills in.
     */
    private TaskResourceAdapter mAdapter;
    /**
     * Collects the subscription of every load so onDestroyView can cancel them together.
     */
    private CompositeDisposable mCompositeDisposable;
    /**
     * One dialog shared by all loads. Each load shows it only if it isn't already showing, and the
     * first load to finish dismisses it even while others are still running.
     */
    private LoadingDialog mLoadingDialog;

    private RadioGroup mTabs;
    private ExpandableListView mExpandableListView;
    private PtrClassicFrameLayout mPtrLayout;
    private View mEmptyView;

    //当前筛选条件,由筛选标签决定
    private int mCurrentQueryCondition = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Handlers, adapter and dialog are built here, before any view exists, so they outlive a
        // view that is destroyed and recreated.
        super.onCreate(savedInstanceState);
        mResourceDownloadHandler = new ResourceDownloadHandler();
        mCompositeDisposable = new CompositeDisposable();
        mResourceTaskHander = new ResourceTaskHandler();
        mResourceTaskResourceHandler = new ResourceTaskResourceHandler();
        mAdapter = new TaskResourceAdapter();
        mPreferenceUtil = new SharePreferenceUtil(getContext());
        mLoadingDialog = new LoadingDialog(getContext());
        mLoadingDialog.setHintText("加载中...");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_resource, container, false);
        initView(view);
        // Chooses between a network fetch, which also records refresh times, and the filter query,
        // which writes none.
        if (isRefreshTaskFromNet()){
            getTaskResourceTask(mCurrentQueryCondition);
        } else {
            filterTaskResource(mCurrentQueryCondition);
        }
        // Registered after the views exist, because download events reload the list into them; the
        // matching unregister is in onDestroyView.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()){
            // Loads end with the views they fill. clear() disposes the current subscriptions but
            // keeps the composite usable, so a recreated view can add its own loads.
            mCompositeDisposable.clear();
        }
        // Cleared loads never reach their callbacks, so the loading dialog is closed here.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_resource_search) {
            // A new popup is built on each tap and anchored below the activity's toolbar. The
            // search text is combined with the tab condition current at submit time.
            SearchResourceDialog dialog = new SearchResourceDialog(getActivity());
            dialog.setOnSearchListener(new SearchResourceDialog.OnSearchListener() {
                @Override
                public void OnSearch(String search) {
                    filterTaskResourceBySearchCondition(mCurrentQueryCondition,search);
                }
            });
            dialog.showAsDropDown(getActivity().findViewById(R.id.toolbar),0,0);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }


    private void initView(View view){
        // Needed so this fragment receives onOptionsItemSelected for the search menu item.
        setHasOptionsMenu(true);
        mTabs = (RadioGroup) view.findViewById(R.id.resource_filter_tabs);
        mTabs.setOnCheckedChangeListener(this);
        mPtrLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptrLayout);
        mExpandableListView = (ExpandableListView) view.findViewById(R.id.lv_content);
        mExpandableListView.setAdapter(mAdapter);
        mAdapter.setOnTaskResourceClickListener(this);
        mEmptyView = view.findViewById(R.id.tv_empty);
        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanding a group asks for that task's resources; getResourceCenter itself skips
                // the request when they are still fresh.
                ResourceTask data = (ResourceTask) mAdapter.getGroup(groupPosition);
                getResourceCenter(data);
            }
        });
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                TaskResourceBean.TaskResourceCenterBean data =
                        (TaskResourceBean.TaskResourceCenterBean) mAdapter.getChild(groupPosition,childPosition);
                if (data != null){
                    ResourceCenter resource = data.getResourceCenter();
                    ResourceDownload resourceDownload = data.getResourceDownload();

                    if (resource != null){
                        if (resourceDownload != null){
                            // Only a completed download is opened. A missing record or any other
                            // status shows the "not downloaded, download before viewing" toast,
                            // and a null resource does nothing.
                            if (resourceDownload.getStatus() == FileDownloadStatus.completed){
                                ResourceFactory.toResourceWatch(resource,resourceDownload,getActivity());
                            } else {
                                Toast.makeText(VkApplication.getContext(),
                                        "该资源未下载，请下载资源后查看",Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(VkApplication.getContext(),
                                    "该资源未下载，请下载资源后查看",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Returning false leaves the click unconsumed by this listener.
                return false;
            }
        });
        mPtrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
               // Pull-to-refresh always goes to the network, ignoring the two-hour rule.
               getTaskResourceTask(mCurrentQueryCondition);
            }
        });
    }

    /**
     * Fetches the task list for the condition. On success it replaces the adapter contents, shows
     * either the list or the empty view, ends the pull refresh and stamps the fetch time.
     */
    private void getTaskResourceTask(int queryCondition){
        if (!mLoadingDialog.isShowing()){
            mLoadingDialog.show();
        }
        mCompositeDisposable.add(mResourceTaskHander.getResourceTaskList(queryCondition)
        .subscribe(new Consumer<List<TaskResourceBean>>() {
                       @Override
                       public void accept(List<TaskResourceBean> taskResourceBeans) throws Exception {
                           if (mLoadingDialog.isShowing()){
                               mLoadingDialog.dismiss();
                           }
                           mAdapter.refresh(taskResourceBeans);
                           if (taskResourceBeans != null && taskResourceBeans.size() >0){
                               mEmptyView.setVisibility(View.GONE);
                               mPtrLayout.setVisibility(View.VISIBLE);
                           } else {
                               mEmptyView.setVisibility(View.VISIBLE);
                               mPtrLayout.setVisibility(View.GONE);
                           }
                           mPtrLayout.refreshComplete();
                           // Stored only on success, so a failed fetch keeps the old time and the
                           // next view creation may try the network again.
                           setTaskResourceForTaskTime();
                           //重置这几个任务的更新时间
                           for (int i = 0; i < taskResourceBeans.size();i++){
                               // Writing 0 makes currentTime - 0 exceed the 7,200,000 ms
                               // threshold, so the next expand of each listed task fetches its
                               // resources again.
                               setTaskResourceForResourceTime(
                                       taskResourceBeans.get(i).getResourceTask().getTaskActionId(),0L);
                           }

                       }
                   }, new Consumer<Throwable>() {
                        @Override
                         public void accept(Throwable throwable) throws Exception {
                             // On failure the adapter keeps its previous contents; only the dialog
                             // and the pull-refresh indicator are reset.
                             L.e("获取数据错误:" + throwable.getMessage());
                             if (mLoadingDialog.isShowing()){
                                  mLoadingDialog.dismiss();
                             }
                             mPtrLayout.refreshComplete();
                        }
            }));
    }

    private void getResourceCenter(final ResourceTask resourceTask){
        // When the resources are fresh, the method returns early without showing the dialog, and
        // the adapter keeps the children it already has.
        if (!isRefreshResourceFromNet(resourceTask.getTaskActionId())){
            return;
        }
        if (!mLoadingDialog.isShowing()){
            mLoadingDialog.show();
        }
        mCompositeDisposable.add(mResourceTaskResourceHandler.getResourceTaskResource(
                resourceTask.getTaskActionId(),mCurrentQueryCondition)
                .subscribe(new Consumer<List<TaskResourceBean.TaskResourceCenterBean>>() {
                    @Override
                    public void accept(List<TaskResourceBean.TaskResourceCenterBean> taskResourceCenterBeans) throws Exception {
                        L.d("任务资源数据" + taskResourceCenterBeans);
                        // Only the expanded task's children are replaced.
                        mAdapter.refreshResourceCenter(resourceTask,taskResourceCenterBeans);
                        if (mLoadingDialog.isShowing()){
                            mLoadingDialog.dismiss();
                        }
                        // Stamping the current time means a re-expand within two hours is skipped.
                        // With a stored time t, expanding at t + 5,400,000 gives 5,400,000 <
                        // 7,200,000, so no request is made.
                        setTaskResourceForResourceTime(resourceTask.getTaskActionId(),
                                new Date().getTime());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed fetch stores no time, so the next expand of this task tries
                        // again.
                        L.e("获取数据错误:" + throwable.getMessage());
                        if (mLoadingDialog.isShowing()){
                            mLoadingDialog.dismiss();
                        }
                    }
                }));
    }

    /**
     * Reloads the task list through the handler's filter query. Unlike getTaskResourceTask, it
     * writes no refresh times and does not end a pull refresh.
     */
    private void filterTaskResource(int queryCondition){
        if (!mLoadingDialog.isShowing()){
            mLoadingDialog.show();
        }
        mCompositeDisposable.add(mResourceTaskHander.getResourceTasksByFilter(queryCondition)
                .subscribe(new Consumer<List<TaskResourceBean>>() {
                    @Override
                    public void accept(List<TaskResourceBean> taskResourceBeans) throws Exception {
                        if (mLoadingDialog.isShowing()){
                            mLoadingDialog.dismiss();
                        }
                        mAdapter.refresh(taskResourceBeans);
                        if (taskResourceBeans != null && taskResourceBeans.size() >0){
                            mEmptyView.setVisibility(View.GONE);
                            mPtrLayout.setVisibility(View.VISIBLE);
                        } else {
                            mEmptyView.setVisibility(View.VISIBLE);
                            mPtrLayout.setVisibility(View.GONE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        L.e("获取任务资源过滤失败:" + throwable.getMessage());
                        if (mLoadingDialog.isShowing()){
                            mLoadingDialog.dismiss();
                        }
                    }
                }));
    }

    /**
     * Same flow as filterTaskResource, with the search text applied on top of the tab condition.
     * The result replaces the list until the next reload.
     */
    private void filterTaskResourceBySearchCondition(int queryCondition,String filter){
        if (!mLoadingDialog.isShowing()){
            mLoadingDialog.show();
        }
        mCompositeDisposable.add(mResourceTaskHander.getResourceTasksBySearchConditionFilter(queryCondition,filter)
                .subscribe(new Consumer<List<TaskResourceBean>>() {
                    @Override
                    public void accept(List<TaskResourceBean> taskResourceBeans) throws Exception {
                        if (mLoadingDialog.isShowing()){
                            mLoadingDialog.dismiss();
                        }
                        mAdapter.refresh(taskResourceBeans);
                        if (taskResourceBeans != null && taskResourceBeans.size() >0){
                            mEmptyView.setVisibility(View.GONE);
                            mPtrLayout.setVisibility(View.VISIBLE);
                        } else {
                            mEmptyView.setVisibility(View.VISIBLE);
                            mPtrLayout.setVisibility(View.GONE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        L.e("获取任务资源过滤失败:" + throwable.getMessage());
                        if (mLoadingDialog.isShowing()){
                            mLoadingDialog.dismiss();
                        }
                    }
                }));
    }

    private boolean isRefreshTaskFromNet(){
        //没有任务则更新
        if (mResourceTaskHander.isEmptyForTask()){
            return true;
        }
        long currentTime = new Date().getTime();
        // A missing key reads as 0, so the first check after the preference is cleared always
        // refreshes.
        long lastTime = mPreferenceUtil.getLong(TASK_RESOURCE_TASK_TIME_KEY,0L);
        // Example: a last fetch at t and a current time of t + 7,200,000 gives exactly the
        // threshold, so it refreshes; t + 7,199,999 does not.
        if (currentTime - lastTime >= REFRESH_TIME_INTERVAL ){
            return true;
        }
        return false;
    }

    private boolean isRefreshResourceFromNet(long taskActionId){
        //没有任务资源则更新
        if (mResourceTaskResourceHandler.isEmptyForTaskResource(taskActionId)){
            return true;
        }
        long currentTime = new Date().getTime();
        // After a task-list fetch this value is 0, written by getTaskResourceTask, so the check
        // passes.
        long lastTime = mResourceTaskHander.getTaskResourceModificationTime(taskActionId);
        if (currentTime - lastTime >= REFRESH_TIME_INTERVAL ){
            return true;
        }
        return false;
    }

    private void setTaskResourceForTaskTime(){
        // Called only from the success path of getTaskResourceTask.
        mPreferenceUtil.setLong(TASK_RESOURCE_TASK_TIME_KEY,new Date().getTime());
    }

    private void setTaskResourceForResourceTime(long taskActionId,long time){
        mResourceTaskHander.updateTaskResourceModificationTime(taskActionId,time);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id that matches none of the three tabs keeps the previous condition but still
        // reloads.
        if (checkedId == R.id.resource_filter_tab1) {
            mCurrentQueryCondition = 1;
        } else if (checkedId == R.id.resource_filter_tab2) {
            mCurrentQueryCondition = 2;
        } else if (checkedId == R.id.resource_filter_tab3) {
            mCurrentQueryCondition = 0;
        }
        filterTaskResource(mCurrentQueryCondition);
    }


    /**
     * Delivered on the main thread, because the reload touches the dialog and list views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDownloading(BaseDownloadTask task) {
        L.e(task.getUrl() + "--status:" + task.getStatus());
        // Only the paused, error, connected and completed statuses reload the list; any other
        // status is only logged.
        switch (task.getStatus()) {
            case FileDownloadStatus.paused:
                filterTaskResource(mCurrentQueryCondition);
                break;
            case FileDownloadStatus.error:
                filterTaskResource(mCurrentQueryCondition);
                break;
            case FileDownloadStatus.connected:
                filterTaskResource(mCurrentQueryCondition);
                break;
            case FileDownloadStatus.completed:
                filterTaskResource(mCurrentQueryCondition);
                break;
        }
    }

    @Override
    public void onDownloadResourceItemClick(TaskResourceBean.TaskResourceCenterBean data) {
        ResourceCenter resource = data.getResourceCenter();
        ResourceDownload resourceDownload = data.getResourceDownload();
        if (resource != null){
            if (resourceDownload != null){
                // A record that exists but isn't completed, or no record at all, starts a
                // download. A completed record does nothing, and so does a null resource.
                if (resourceDownload.getStatus() != FileDownloadStatus.completed){
                    DownloadManager.getInstance().startDownload(resource.getId(),
                            resource.getUrl(), resource.getFileExtension(), true);
                }
            } else {
                DownloadManager.getInstance().startDownload(resource.getId(),
                        resource.getUrl(), resource.getFileExtension(), true);

            }
        }

    }

    @Override
    public void onDeleteResourceItemClick(final ResourceDownload resourceDownload) {
        // Not cancelable, so the dialog closes only through its two buttons, and only the positive
        // button deletes.
        new AlertDialog.Builder(getContext())
                .setMessage("是否删除该资源文件？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (resourceDownload != null){
                            // The stored record is deleted by resource id before the download
                            // manager is called with the download id and path. The list then
                            // reloads so the row shows the deletion.
                            mResourceDownloadHandler.deleteResourceDownload(resourceDownload.getResourceId());
                            DownloadManager.getInstance().
                                    deDownload(resourceDownload.getDownloadId(), resourceDownload.getPath());
                            filterTaskResource(mCurrentQueryCondition);
                        }
                    }
                }).setCancelable(false)
                .create()
                .show();
    }
}
