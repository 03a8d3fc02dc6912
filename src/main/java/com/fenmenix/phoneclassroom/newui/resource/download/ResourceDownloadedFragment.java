/*
 * Shows the list that ResourceDownloadHandler.getResourceDownloads emits and lets the user search
 * it or open an item. onCreateView builds the RecyclerView, adapter, handler and disposable
 * container first and only then loads data, because initData adds to mCompositeDisposable. The
 * initial load and each search both subscribe to a handler list and switch between the list and
 * the empty view by the same rule. A tap hands the item's center and download record to
 * ResourceFactory, and pending subscriptions are cleared when the fragment pauses.
 */
package com.fenmenix.phoneclassroom.newui.resource.download;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.adapter.ResourceDownloadedAdapter;
import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.base.BaseFragment;
import com.fenmenix.phoneclassroom.newui.resource.ResourceFactory;
import com.fenmenix.phoneclassroom.newui.resource.SearchResourceDialog;
import com.fenmenix.phoneclassroom.newui.resource.bean.ResourceDownloadBean;
import com.fenmenix.phoneclassroom.newui.resource.handler.ResourceDownloadHandler;
import com.fenmenix.phoneclassroom.utils.L;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 资源中心已下载数据显示的fragment
 */
public class ResourceDownloadedFragment extends BaseFragment implements OnItemClickListener {

  private ResourceDownloadedAdapter mAdapter;
  private RecyclerView mRecyclerView;
  private View mEmptyView;

  private ResourceDownloadHandler mResourceDownloadHandler;
  /**
   * Holds every subscription this fragment starts, both the initial load and each search, so that
   * onPause can cancel them together.
   */
  private CompositeDisposable mCompositeDisposable;

  public ResourceDownloadedFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_resource_downloaded,
            container, false);
    initViews(view);
    initData();
    return view;
  }

  @Override
  public void onPause() {
    super.onPause();

    // clear disposes the held subscriptions but leaves the container usable, so a search started
    // after resuming can still add to it. dispose would instead make every later add dispose at
    // once.
    if(mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
      mCompositeDisposable.clear();
    }
  }

  private void initViews(View view) {

    setHasOptionsMenu(true);

    mEmptyView = view.findViewById(R.id.tv_empty);
    mRecyclerView = (RecyclerView) view.findViewById(R.id.listView);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
            VkApplication.getContext());

    mRecyclerView.setLayoutManager(linearLayoutManager);
    mAdapter = new ResourceDownloadedAdapter();
    mRecyclerView.setAdapter(mAdapter);

    // The fragment itself receives taps, which arrive in onItemClick below.
    mAdapter.setOnItemClickListener(this);

    mResourceDownloadHandler = new ResourceDownloadHandler();
    mCompositeDisposable = new CompositeDisposable();
  }

  private void initData() {

    mCompositeDisposable.add(mResourceDownloadHandler.getResourceDownloads()
        .subscribe(new Consumer<List<ResourceDownloadBean>>() {
          @Override
          public void accept(List<ResourceDownloadBean> resourceDownloadBeen) throws Exception {
            // A null or empty list shows the empty view and hides the list without calling
            // refresh, so the adapter keeps its earlier rows. For example, a search with no match
            // leaves the previous rows in the adapter, only hidden.
            if (resourceDownloadBeen != null && resourceDownloadBeen.size() > 0) {
              mEmptyView.setVisibility(View.GONE);
              mRecyclerView.setVisibility(View.VISIBLE);
              mAdapter.refresh(resourceDownloadBeen);
            } else {
              mEmptyView.setVisibility(View.VISIBLE);
              mRecyclerView.setVisibility(View.GONE);
            }
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
            // Errors are only logged; the views keep whatever state they had before the call.
            L.e("获取已经下载任务失败:" + throwable.getMessage());
          }
        }));
  }

  /**
   * 根据搜索条件筛选资源
   */
  private void filterResourceCenterBySearchCondition(String token) {
    // The dialog's token goes straight to the handler, and the result is shown by the same rule as
    // the initial load. Each search adds one more subscription to the container.
    mCompositeDisposable.add(mResourceDownloadHandler.getResourceDownloadsBySearchCondition(
        token)
        .subscribe(new Consumer<List<ResourceDownloadBean>>() {
          @Override
          public void accept(List<ResourceDownloadBean> resourceDownloadBeen) throws Exception {
            if (resourceDownloadBeen != null && resourceDownloadBeen.size() > 0) {
              mEmptyView.setVisibility(View.GONE);
              mRecyclerView.setVisibility(View.VISIBLE);
              mAdapter.refresh(resourceDownloadBeen);
            } else {
              mEmptyView.setVisibility(View.VISIBLE);
              mRecyclerView.setVisibility(View.GONE);
            }
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
            L.e("获取已经下载任务失败:" + throwable.getMessage());
          }
        }));
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_resource_search) {
      // A new dialog is built on each menu tap and anchored below the toolbar view found in the
      // host activity, so that activity must contain R.id.toolbar. The dialog's callback runs the
      // filter with the typed token.
      SearchResourceDialog searchResourceDialog = new SearchResourceDialog(getContext());
      searchResourceDialog.setOnSearchListener(new SearchResourceDialog.OnSearchListener() {
        @Override
        public void OnSearch(String searchToken) {
          filterResourceCenterBySearchCondition(searchToken);
        }
      });
      searchResourceDialog.showAsDropDown(getActivity().findViewById(R.id.toolbar),0,0);

      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onItemClick(ResourceDownloadBean bean) {

    /**
     * 跳转到相应的页面进行查看资源
     */
    ResourceFactory.toResourceWatch(bean.getResourceCenter(), bean.getResourceDownload(),getActivity());
  }
}
