/*
 * Lists the records that ResourceDownloadHandler.getUnCompleteResourceDownloads emits, keeps them
 * current from download events, and lets a tap pause or start a download. The handler is created
 * in onCreate, before any view exists. onCreateView builds the list, loads it, then registers with
 * the default EventBus, and onDestroyView unregisters, so bus events reach the fragment only while
 * its views exist. Each BaseDownloadTask posted on the bus is handed to the adapter on the main
 * thread, and the empty view follows the adapter's row count afterwards.
 */
package com.fenmenix.phoneclassroom.newui.resource.download;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.adapter.ResourceDownloadingAdapter;
import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.base.BaseFragment;
import com.fenmenix.phoneclassroom.model.resource.ResourceCenter;
import com.fenmenix.phoneclassroom.model.resource.ResourceDownload;
import com.fenmenix.phoneclassroom.net.DownloadManager;
import com.fenmenix.phoneclassroom.newui.resource.SearchResourceDialog;
import com.fenmenix.phoneclassroom.newui.resource.bean.ResourceDownloadBean;
import com.fenmenix.phoneclassroom.newui.resource.handler.ResourceDownloadHandler;
import com.fenmenix.phoneclassroom.utils.L;

import io.reactivex.functions.Consumer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 资源中心未下载完成数据显示的fragment
 */
public class ResourceDownloadingFragment extends BaseFragment implements OnItemClickListener {

  private ResourceDownloadingAdapter mAdapter;
  private RecyclerView mRecyclerView;
  private View mEmptyView;

  private ResourceDownloadHandler mResourceDownloadHandler;

  public ResourceDownloadingFragment() {

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created in onCreate rather than with the views, so it outlives view recreation and is ready
    // before onCreateView calls initData.
    mResourceDownloadHandler = new ResourceDownloadHandler();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_resource_downloading,
            container, false);
    initViews(view);
    initData();
    // Registration comes after initViews, so onEventDownload never runs before mAdapter and the
    // views are assigned.
    EventBus.getDefault().register(this);
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Pairs with the register call in onCreateView. Without it, a later event would touch the
    // views of a destroyed layout. Registering again on the next onCreateView would also throw,
    // because EventBus rejects a subscriber that is already registered.
    EventBus.getDefault().unregister(this);
  }

  private void initViews(View view) {
    setHasOptionsMenu(true);

    mEmptyView = view.findViewById(R.id.tv_empty);
    mRecyclerView = (RecyclerView) view.findViewById(R.id.listView);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
            VkApplication.getContext());

    mRecyclerView.setLayoutManager(linearLayoutManager);
    mAdapter = new ResourceDownloadingAdapter();
    mRecyclerView.setAdapter(mAdapter);

    // 接口回调
    mAdapter.setOnItemClickListener(this);

  }

  private void initData() {

    mResourceDownloadHandler.getUnCompleteResourceDownloads()
            .subscribe(new Consumer<List<ResourceDownloadBean>>() {
              @Override
              public void accept(List<ResourceDownloadBean> resourceDownloadBeen) throws Exception {

                L.d("获取没有完成的下载资源:" + resourceDownloadBeen);
                // A non-empty list replaces the adapter's rows through refresh. A null or empty
                // list only swaps visibility and leaves the earlier rows in the adapter.
                if(resourceDownloadBeen != null && resourceDownloadBeen.size() > 0) {
                  mEmptyView.setVisibility(View.GONE);
                  mRecyclerView.setVisibility(View.VISIBLE);
                  mAdapter.refresh(resourceDownloadBeen);
                }else {
                  mEmptyView.setVisibility(View.VISIBLE);
                  mRecyclerView.setVisibility(View.GONE);
                }

              }
            }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                // Errors only go to the log; the views stay as they were.
                L.e("获取没有下载完成的资源错误：" + throwable.getMessage());
              }
            });

  }

  /**
   * 根据搜索条件筛选资源
   */
  private void filterResourceCenterBySearchCondition(String token) {

    // The search token goes straight to the handler, and the result is shown by the same rule as
    // the initial load. A search with no match therefore hides the list instead of clearing it.
    mResourceDownloadHandler.getUnCompleteResourceDownloadsBySearchCondition(token)
            .subscribe(new Consumer<List<ResourceDownloadBean>>() {
              @Override
              public void accept(List<ResourceDownloadBean> resourceDownloadBeen) throws Exception {
                L.d("获取没有完成的下载资源:" + resourceDownloadBeen);
                if(resourceDownloadBeen != null && resourceDownloadBeen.size() > 0) {
                  mEmptyView.setVisibility(View.GONE);
                  mRecyclerView.setVisibility(View.VISIBLE);
                  mAdapter.refresh(resourceDownloadBeen);
                }else {
                  mEmptyView.setVisibility(View.VISIBLE);
                  mRecyclerView.setVisibility(View.GONE);
                }
              }
            }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                L.e("获取没有下载完成的资源错误：" + throwable.getMessage());
              }
            });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if(item.getItemId() == R.id.menu_resource_search) {

      // 点击菜单中的搜索
      SearchResourceDialog searchResourceDialog = new SearchResourceDialog(getContext());
      searchResourceDialog.setOnSearchListener(new SearchResourceDialog.OnSearchListener() {
        @Override
        public void OnSearch(String searchToken) {

          // 根据搜索条件筛选相应的资源中心资源
          filterResourceCenterBySearchCondition(searchToken);
        }
      });

      searchResourceDialog.showAsDropDown(getActivity().findViewById(R.id.toolbar), 0, 0);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }


  /**
   * 在主线程中更新UI
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventDownload(BaseDownloadTask downloadTask) {

    // The adapter decides from the task how its rows change, and the visibility check runs
    // afterwards, so it sees the row count after that update. For example, a count of 0 after the
    // update shows the empty view, and any positive count shows the list.
    mAdapter.refreshResourceDownload(downloadTask);

    if(mAdapter.getItemCount() > 0) {
      mEmptyView.setVisibility(View.GONE);
      mRecyclerView.setVisibility(View.VISIBLE);
    }else {
      mEmptyView.setVisibility(View.VISIBLE);
      mRecyclerView.setVisibility(View.GONE);
    }

  }

  @Override
  public void onItemClick(ResourceDownloadBean bean) {

    // 点击item事件、进行暂停下载或者继续下载，或者重新下载操作
    ResourceDownload resourceDownload = bean.getResourceDownload();
    ResourceCenter resourceCenter = bean.getResourceCenter();

    // Both the download record and the center must be non-null, since their getters are called
    // without checks. Status 3 or 1 pauses the task by its downloadId. Every other status starts a
    // download, passing the resourceId, the center's URL and its file extension to
    // DownloadManager.
    if(resourceDownload.getStatus() == 3
            || resourceDownload.getStatus() == 1) {
      // 在下载任务列表中，暂停下载相应的任务
      DownloadManager.getInstance()
              .pauseDownload(resourceDownload.getDownloadId());

    }else {
      // 开始下载资源
      DownloadManager.getInstance()
              .startDownload(resourceDownload.getResourceId(),
                      resourceCenter.getUrl(),
                      resourceCenter.getFileExtension(),true);
    }

  }
}
