/*
 * Shows public resources as an expandable list. Categories are the groups and each category's
 * resources are the children, narrowed by a filter tab and optionally by a search string.
 * Categories come from the network when none are stored or the last category fetch is at least two
 * hours old. A category's resources are fetched under the same rule when its group is expanded;
 * otherwise only stored data is re-filtered. Every load is an Rx subscription held in one
 * CompositeDisposable and shows the shared LoadingDialog until it ends. Download events from
 * EventBus, download taps and delete confirmations lead back to re-filtering local data.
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
import com.fenmenix.phoneclassroom.activitys.adapter.PublicResourceAdapter;
import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.base.BaseFragment;
import com.fenmenix.phoneclassroom.model.resource.PublicResourceCategory;
import com.fenmenix.phoneclassroom.model.resource.ResourceCenter;
import com.fenmenix.phoneclassroom.model.resource.ResourceDownload;
import com.fenmenix.phoneclassroom.net.DownloadManager;
import com.fenmenix.phoneclassroom.newui.resource.bean.PublicResourceBean;
import com.fenmenix.phoneclassroom.newui.resource.handler.ResourceDownloadHandler;
import com.fenmenix.phoneclassroom.newui.resource.handler.ResourcePublicCategoryHandler;
import com.fenmenix.phoneclassroom.newui.resource.handler.ResourcePublicResourceHandler;
import com.fenmenix.phoneclassroom.utils.L;
import com.fenmenix.phoneclassroom.utils.SharePreferenceUtil;
import com.fenmenix.phoneclassroom.view.LoadingDialog;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 资源中心-公共资源：分类为组、分类下的资源为子项，按筛选标签过滤。分类列表和每个分类的资源
 * 在本地没有或超过REFRESH_TIME_INTERVAL时从网络获取，否则只过滤本地数据。
 */
public class PublicResourceFragment extends BaseFragment
        implements RadioGroup.OnCheckedChangeListener, OnPublicResourceClickListener {
    /**
     * SharedPreferences key holding the epoch milliseconds of the last successful category fetch.
     */
    private static final String PUBLIC_RESOURCE_CATEGORY_TIME_KEY = "publicResourceCategoryTimeKey";
    //公共资源刷新时间阈值2小时
    private static final int REFRESH_TIME_INTERVAL = 2 * 60 * 60 * 1000;
    private SharePreferenceUtil mPreferenceUtil;
    private ResourceDownloadHandler mResourceDownloadHandler;
    private ResourcePublicCategoryHandler mResourcePublicCategoryHandler;
    private ResourcePublicResourceHandler mResourcePublicResourceHandler;
    private PublicResourceAdapter mAdapter;
    private CompositeDisposable mCompositeDisposable;
    /**
     * One dialog is shared by every load, so each show checks isShowing first and each callback
     * dismisses it only if it is showing.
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
        super.onCreate(savedInstanceState);
        // Handlers, adapter and dialog are made here, before onCreateView, so they outlive a
        // destroyed view and are reused when the view is rebuilt.
        mResourceDownloadHandler = new ResourceDownloadHandler();
        mCompositeDisposable = new CompositeDisposable();
        mResourcePublicCategoryHandler = new ResourcePublicCategoryHandler();
        mResourcePublicResourceHandler = new ResourcePublicResourceHandler();
        mAdapter = new PublicResourceAdapter();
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
        // This first load chooses between network and local for categories only. Each group's
        // resources are checked later, when the group is expanded.
        if (isRefreshCategoryFromNet()) {
            getPublicCategory(mCurrentQueryCondition);
        } else {
            filterPublicResource(mCurrentQueryCondition);
        }
        // Registered with each new view and unregistered in onDestroyView, so events arrive only
        // while the views they refresh exist.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            // Loads end with the views they fill. clear() disposes the current subscriptions but
            // keeps the composite usable, so a recreated view can add its own loads.
            mCompositeDisposable.clear();
        }
        // Cleared loads never reach their callbacks, so the loading dialog is closed here.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_resource_search) {
            // The search uses the current filter tab as well as the entered text, and reads only
            // stored data.
            SearchResourceDialog dialog = new SearchResourceDialog(getActivity());
            dialog.setOnSearchListener(new SearchResourceDialog.OnSearchListener() {
                @Override
                public void OnSearch(String search) {
                    filterPublicResourceBySearchCondition(mCurrentQueryCondition, search);
                }
            });
            dialog.showAsDropDown(getActivity().findViewById(R.id.toolbar), 0, 0);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void initView(View view) {
        // Turns on this fragment's options menu so that onOptionsItemSelected receives the search
        // item.
        setHasOptionsMenu(true);
        mTabs = (RadioGroup) view.findViewById(R.id.resource_filter_tabs);
        mTabs.setOnCheckedChangeListener(this);
        mPtrLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptrLayout);
        mExpandableListView = (ExpandableListView) view.findViewById(R.id.lv_content);
        mExpandableListView.setAdapter(mAdapter);
        mAdapter.setOnPublicResourceClickListener(this);
        mEmptyView = view.findViewById(R.id.tv_empty);
        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanding a group asks for its resources. getPublicResource returns at once when
                // they are stored and less than two hours old.
                PublicResourceBean data = (PublicResourceBean) mAdapter.getGroup(groupPosition);
                getPublicResource(data.getCategory());
            }
        });
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                PublicResourceBean.PublicResourceCenterBean data =
                        (PublicResourceBean.PublicResourceCenterBean) mAdapter.getChild(groupPosition, childPosition);
                if (data != null) {
                    ResourceCenter resource = data.getResourceCenter();
                    ResourceDownload resourceDownload = data.getResourceDownload();
                    if (resource != null) {
                        // Only a completed download opens the viewer; any other status, or no
                        // download record at all, gives a toast.
                        if (resourceDownload != null
                                && resourceDownload.getStatus() == FileDownloadStatus.completed) {
                            ResourceFactory.toResourceWatch(resource, resourceDownload, getActivity());
                        } else {
                            Toast.makeText(VkApplication.getContext(),
                                    "该资源未下载，请下载资源后查看", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Returning false lets the list go on with its default child-click handling after
                // this.
                return false;
            }
        });
        mPtrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh always fetches categories from the network, skipping the
                // two-hour check.
                getPublicCategory(mCurrentQueryCondition);
            }
        });
    }

    private void showList(List<PublicResourceBean> publicResourceBeans) {
        mAdapter.refreshPublicResource(publicResourceBeans);
        // A null or empty result shows the empty view and hides the pull-to-refresh layout that
        // holds the list.
        if (publicResourceBeans != null && publicResourceBeans.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
            mPtrLayout.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mPtrLayout.setVisibility(View.GONE);
        }
    }

    private void getPublicCategory(int queryCondition) {
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
        // Adding the subscription to the composite lets onDestroyView end it together with the
        // view.
        mCompositeDisposable.add(mResourcePublicCategoryHandler.getPublicCategory(queryCondition)
                .subscribe(new Consumer<List<PublicResourceBean>>() {
                    @Override
                    public void accept(List<PublicResourceBean> publicResourceBeans) throws Exception {
                        if (mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                        showList(publicResourceBeans);
                        // refreshComplete is called on both success and error, so the
                        // pull-to-refresh header is reset either way.
                        mPtrLayout.refreshComplete();
                        // 分类重新保存后其资源更新时间归0，展开时会重新获取资源
                        mPreferenceUtil.setLong(PUBLIC_RESOURCE_CATEGORY_TIME_KEY, new Date().getTime());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On error the time key isn't updated and the list keeps what it showed.
                        // The next view creation therefore fetches again if the stored data is
                        // still empty or old.
                        L.e("获取数据错误:" + throwable.getMessage());
                        if (mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                        mPtrLayout.refreshComplete();
                    }
                }));
    }

    private void getPublicResource(final PublicResourceCategory category) {
        // Skips both the dialog and the request when this category's stored resources exist and
        // are fresh.
        if (!isRefreshResourceFromNet(category.getId())) {
            return;
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
        mCompositeDisposable.add(mResourcePublicResourceHandler.getPublicResource(
                category.getId(), mCurrentQueryCondition)
                .subscribe(new Consumer<List<PublicResourceBean.PublicResourceCenterBean>>() {
                    @Override
                    public void accept(List<PublicResourceBean.PublicResourceCenterBean> publicResourceCenterBeans) throws Exception {
                        L.d("公共资源数据" + publicResourceCenterBeans);
                        // Only this category's group is updated; the other groups keep their
                        // children.
                        mAdapter.refreshResourceCenter(category, publicResourceCenterBeans);
                        if (mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                        // The per-category time is recorded only on success, so a failed fetch is
                        // retried on the next expand.
                        mResourcePublicCategoryHandler.updatePublicResourceModification(category.getId(),
                                new Date().getTime());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        L.e("获取数据错误:" + throwable.getMessage());
                        if (mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                    }
                }));
    }

    /**
     * 只读本地数据
     */
    private void filterPublicResource(int queryCondition) {
        // Used for tab changes, download events and deletes, none of which touch the network.
        showLocal(mResourcePublicCategoryHandler.getPublicResourceByFilter(queryCondition));
    }

    private void filterPublicResourceBySearchCondition(int queryCondition, String filter) {
        showLocal(mResourcePublicCategoryHandler.getPublicResourceBySearchConditionFilter(queryCondition, filter));
    }

    /**
     * Local reads share the dialog and the composite with network loads. An error only logs and
     * closes the dialog, leaving the list as it was.
     */
    private void showLocal(Flowable<List<PublicResourceBean>> local) {
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
        mCompositeDisposable.add(local
                .subscribe(new Consumer<List<PublicResourceBean>>() {
                    @Override
                    public void accept(List<PublicResourceBean> publicResourceBeans) throws Exception {
                        if (mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                        showList(publicResourceBeans);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        L.e("获取公共资源过滤失败:" + throwable.getMessage());
                        if (mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                    }
                }));
    }

    private boolean isRefreshCategoryFromNet() {
        //没有分类则更新
        if (mResourcePublicCategoryHandler.isEmptyForPublicCategory()) {
            // With no stored categories, the time key is ignored.
            return true;
        }
        // A missing key reads as 0, so the elapsed time is huge and a fetch follows. Example: with
        // the last fetch at 7,000,000 ms and now at 12,000,000 ms, the elapsed 5,000,000 ms is
        // below the 7,200,000 ms interval, so local data is used.
        long lastTime = mPreferenceUtil.getLong(PUBLIC_RESOURCE_CATEGORY_TIME_KEY, 0L);
        return new Date().getTime() - lastTime >= REFRESH_TIME_INTERVAL;
    }

    private boolean isRefreshResourceFromNet(long categoryId) {
        //没有分类资源则更新
        if (mResourcePublicResourceHandler.isEmptyForResource(categoryId)) {
            return true;
        }
        // The same two-hour rule, applied per category, using the time that getPublicResource
        // records through the category handler.
        long lastTime = mResourcePublicCategoryHandler.getPublicResourceModification(categoryId);
        return new Date().getTime() - lastTime >= REFRESH_TIME_INTERVAL;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Tab 1 maps to condition 1, tab 2 to 2 and tab 3 to 0. Any other id keeps the previous
        // condition but still re-filters.
        if (checkedId == R.id.resource_filter_tab1) {
            mCurrentQueryCondition = 1;
        } else if (checkedId == R.id.resource_filter_tab2) {
            mCurrentQueryCondition = 2;
        } else if (checkedId == R.id.resource_filter_tab3) {
            mCurrentQueryCondition = 0;
        }
        filterPublicResource(mCurrentQueryCondition);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDownloading(BaseDownloadTask task) {
        // Other statuses, such as progress updates, fall through without re-filtering, so the list
        // isn't rebuilt on every progress event.
        switch (task.getStatus()) {
            case FileDownloadStatus.paused:
            case FileDownloadStatus.error:
            case FileDownloadStatus.connected:
            case FileDownloadStatus.completed:
                filterPublicResource(mCurrentQueryCondition);
                break;
        }
    }

    @Override
    public void onDownloadResourceItemClick(PublicResourceBean.PublicResourceCenterBean data) {
        ResourceCenter resource = data.getResourceCenter();
        ResourceDownload resourceDownload = data.getResourceDownload();
        if (resource != null) {
            // A completed download is left alone. No record, or any other status, starts a
            // download with the resource's id, URL and file extension.
            if (resourceDownload == null || resourceDownload.getStatus() != FileDownloadStatus.completed) {
                DownloadManager.getInstance().startDownload(resource.getId(),
                        resource.getUrl(), resource.getFileExtension(), true);
            }
        }
    }

    @Override
    public void onDeleteResourceItemClick(final ResourceDownload resourceDownload) {
        new AlertDialog.Builder(getContext())
                .setMessage("是否删除该资源文件？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirm button does nothing for a null record, though the dialog
                        // still appears.
                        if (resourceDownload != null) {
                            // The stored download row is removed by resource id. Then
                            // DownloadManager gets the download id and file path through
                            // deDownload, and finally the list is re-filtered from local data.
                            mResourceDownloadHandler.deleteResourceDownload(resourceDownload.getResourceId());
                            DownloadManager.getInstance().
                                    deDownload(resourceDownload.getDownloadId(), resourceDownload.getPath());
                            filterPublicResource(mCurrentQueryCondition);
                        }
                    }
                }).setCancelable(false)
                .create()
                .show();
    }
}
