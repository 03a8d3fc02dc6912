package com.fenmenix.phoneclassroom.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.DownloaderCallBack;
import com.fenmenix.phoneclassroom.bll.ImageLoadHelper;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.bll.NewsDownloader;
import com.fenmenix.phoneclassroom.bll.RdpacServerDataHandler;
import com.fenmenix.phoneclassroom.bll.ServerDataHandler;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.Custom;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.Category;
import com.fenmenix.phoneclassroom.model.UserNewsArchives;
import com.fenmenix.phoneclassroom.model.expand.CategoryHomeListItemModel;
import com.fenmenix.phoneclassroom.model.expand.CategoryTreeNode;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RDPACRenewLearningRecord;
import com.fenmenix.phoneclassroom.ui.DialogFactory;
import com.fenmenix.phoneclassroom.ui.MasterListAdapter;

import java.util.Date;
import java.util.List;

/**
 * Home screen listing the top-level categories, two per row. Pulling down downloads news from the
 * server and then rebuilds the list from the local store.
 */
public class CategoryHomeActivity extends BaseActivity {
    public static final String TAG = CategoryHomeActivity.class.getSimpleName();
    // 提示框
    private ProgressDialog progressDialog = null;
    // listview control
    private PullToRefreshListView listview_category;
    // category list adapter
    private CategoryHomeListAdapter listadapter;
    // 下拉提示图标
    private ImageView img_dropdown;

    // server data handler
    private ServerDataHandler serverDataHandler;
    /**
     * Used only for the notice request made when a category with special type 5 is tapped.
     */
    private RdpacServerDataHandler rcpacServerDataHandler;
    // local data fectch
    private DALNews dalNews = null;
    // Custom
    private Custom custom = ContentManagement.getContentManagement().getSysConfig().getCustomConfig();

    /**
     * Activity's Method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_categoryhome);
        findViews();
        init();
    }

    @Override
    protected void onResume() {
        // Row contents, including the read/unread bubble and article count, are computed in
        // getView, so this redraw picks up articles read in other screens.
        if (listadapter != null) {
            listadapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * 初始化
     */
    private void findViews() {
        listview_category = (PullToRefreshListView) findViewById(R.id.list_category);
        img_dropdown=(ImageView) findViewById(R.id.img_dropdown);
    }

    public void init() {
        serverDataHandler = ServerDataHandler.newInstance(this);
        rcpacServerDataHandler = new RdpacServerDataHandler(this);
        dalNews = DALNews.getDefaultOrEmpty();
        // 数据加载
        loadCategoryList();
        // 刷新功能
        initRefreshList();
        listview_category.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
             {
             }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The hint hides once the last row is fully in range. For example, first 3 +
                // visible 5 == total 8. An empty list (0 + 0 == 0) also hides it.
                if (firstVisibleItem+visibleItemCount == totalItemCount) {
                    img_dropdown.setVisibility(View.INVISIBLE);
                }
                else
                    img_dropdown.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 加载目录
     */
    private void loadCategoryList() {
        List<Category> model = null;
        if (custom == Custom.RDPAC) {
            model = dalNews.getTopCategoryListWithRdpac();
        } else {
            model = dalNews.getTopCategoryList();//获取顶级目录
        }

        // On an empty or null result the adapter is left untouched, so a failed reload keeps
        // whatever list was already shown.
        if (model != null && model.size() > 0) {

            // Each model item holds up to two categories, read back in getView with getItem(0) and
            // getItem(1).
            List<CategoryHomeListItemModel> source = CategoryHomeListItemModel.createList(model, 1L);
            if (source != null && source.size() > 0) {
                // The adapter is created once and only has its data replaced on later reloads,
                // such as after a pull refresh.
                if (listadapter == null) {
                    listadapter = new CategoryHomeListAdapter(LayoutInflater.from(this), source);
                } else {
                    listadapter.resetDataSource(source);
                }
                listview_category.setAdapter(listadapter);
            }
        }
    }

    private void initRefreshList() {
        // Only pull-down from the top is enabled, so the footer never triggers a refresh.
        listview_category.setMode(Mode.PULL_DOWN_TO_REFRESH);
        listview_category.setOnPullEventListener(new OnPullEventListener<ListView>() {

            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state, Mode direction) {
                // The labels are rebuilt each time a pull starts, so the "time ago" text is
                // measured from the moment of the pull.
                if (state.equals(State.PULL_TO_REFRESH) && direction.equals(Mode.PULL_FROM_START)) {
                    Date lastUpdateTime = Tools.getTools().LongDateFormString(
                            serverDataHandler.getLastSyncDateTime());
                    ILoadingLayout layout = refreshView.getLoadingLayoutProxy();
                    layout.setLastUpdatedLabelFontSize(13f);
                    layout.setLastUpdatedLabel(String.format("%s:%s",
                            getString(R.string.refreshlist_lastupdatetime),
                            Tools.getTools().getTimeAgo(lastUpdateTime)));// 设置上次刷新时间
                    layout.setPullLabel(getString(R.string.refreshlist_pull_text));// 刚下拉时，显示的提示
                    layout.setReleaseLabel(getString(R.string.refreshlist_release_text));// 释放刷新时
                    layout.setRefreshingLabel(getString(R.string.refreshlist_refreshing_text));// 刷新时
                }
            }
        });
        listview_category.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                // Only a header pull starts a download.
                if (refreshView.isHeaderShown()) {
                    new NewsDownloader(CategoryHomeActivity.this,
                            new DownloaderCallBack() {

                                @Override
                                public void onDownloadComplete(
                                        ExecResult execResult) {
                                    // This callback runs whatever the result in execResult is, so
                                    // the list is reloaded from the local store even after a
                                    // failed download.
                                    refreshView
                                            .setLastUpdatedLabel(String.format("%s:%s",
                                                    getString(R.string.refreshlist_lastupdatetime),
                                                    serverDataHandler.getLastSyncDateTime()));// 设置上次刷新时间
                                    // This must be called to end the refreshing state. Otherwise
                                    // the header stays open and no further pulls are accepted.
                                    refreshView.onRefreshComplete();

                                    loadCategoryList();
                                }
                            }).start();

                }
            }
        });
    }

    public class CategoryHomeListAdapter extends MasterListAdapter<CategoryHomeListItemModel> {

        public CategoryHomeListAdapter(LayoutInflater inflater, List<CategoryHomeListItemModel> source) {
            super(inflater, source);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row holds two category cells, and both sets of views are cached in one holder.
            ViewHoder viewhoder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.customui_categoryhome_list_item, null);
                viewhoder = new ViewHoder();
                viewhoder.category1 = convertView.findViewById(R.id.category1);
                viewhoder.ico1 = (ImageView) convertView.findViewById(R.id.img_newCategoryIcon1);
                viewhoder.name1 = (TextView) convertView.findViewById(R.id.categoryname1);
                viewhoder.paopao1 = (ImageView) convertView.findViewById(R.id.newpaopao1);
                viewhoder.count1 = (TextView) convertView.findViewById(R.id.categorycount1);

                viewhoder.category2 = convertView.findViewById(R.id.category2);
                viewhoder.ico2 = (ImageView) convertView.findViewById(R.id.img_newCategoryIcon2);
                viewhoder.name2 = (TextView) convertView.findViewById(R.id.categoryname2);
                viewhoder.paopao2 = (ImageView) convertView.findViewById(R.id.newpaopao2);
                viewhoder.count2 = (TextView) convertView.findViewById(R.id.categorycount2);

                convertView.setTag(viewhoder);
            } else {
                viewhoder = (ViewHoder) convertView.getTag();
            }

            // Rows are recycled, so both cells are hidden first. Only a cell whose category is
            // non-null is shown again, which keeps an odd last row from showing the other cell's
            // old content.
            viewhoder.category1.setVisibility(View.INVISIBLE);
            viewhoder.category2.setVisibility(View.INVISIBLE);

            CategoryHomeListItemModel itemModel = getItemModel(position);
            Category item1 = itemModel.getItem(0);
            Category item2 = itemModel.getItem(1);

            if (item1 != null) {
                if (!TextUtils.isEmpty(item1.getImageUrl())) {
                    ImageLoadHelper.getHelper().loadImage(0, item1.getImageUrl(), viewhoder.ico1);
                } else {
                    viewhoder.ico1.setImageResource(R.drawable.categorylist_default_ico);
                }
                viewhoder.name1.setText(item1.getName());
                viewhoder.category1.setVisibility(View.VISIBLE);
                // One listener per cell is kept with the holder. Its category is overwritten on
                // every bind, so a tap always acts on the category currently shown.
                if (viewhoder.click1 == null)
                    viewhoder.click1 = new CategoryListItemOnClickListener();
                viewhoder.click1.category = item1;
                viewhoder.category1.setOnClickListener(viewhoder.click1);

                //判断该目录是否全部已读
                if (item1.getId() >= 0) {//新闻目录
                    viewhoder.count1.setVisibility(View.VISIBLE);
                    // The count covers archive records of this category and all its descendant
                    // categories. Both lookups run on every bind.
                    CategoryTreeNode treeNode = dalNews.getCategoryTrees(item1);
                    List<Long> categoryIds = treeNode.getAllCategoryList();
                    List<UserNewsArchives> userNewsArchives = dalNews.getNewsArchivesByCategoryIds(categoryIds);
                    if (userNewsArchives != null && userNewsArchives.size() > 0) {
                        viewhoder.count1.setText(String.valueOf(userNewsArchives.size()));
                        if (hasUnread(userNewsArchives)) {
                            viewhoder.paopao1.setVisibility(View.VISIBLE);
                        } else {
                            viewhoder.paopao1.setVisibility(View.GONE);
                        }
                    } else {
                        viewhoder.count1.setText(String.valueOf(0));
                        viewhoder.paopao1.setVisibility(View.GONE);
                    }
                } else {
                    viewhoder.count1.setVisibility(View.INVISIBLE);
                }
            }

            if (item2 != null) {
                if (!TextUtils.isEmpty(item2.getImageUrl())) {
                    ImageLoadHelper.getHelper().loadImage(0, item2.getImageUrl(), viewhoder.ico2);
                } else {
                    viewhoder.ico2.setImageResource(R.drawable.categorylist_default_ico);
                }
                viewhoder.name2.setText(item2.getName());
                viewhoder.category2.setVisibility(View.VISIBLE);
                if (viewhoder.click2 == null)
                    viewhoder.click2 = new CategoryListItemOnClickListener();
                viewhoder.click2.category = item2;
                viewhoder.category2.setOnClickListener(viewhoder.click2);

                //判断该目录是否全部已读（目录 3 为我的报告）
                if (item2.getId() >= 0 && item2.getId() != Category.DEFAULT_MyReportsCategoryId) {//新闻目录
                    viewhoder.count2.setVisibility(View.VISIBLE);
                    CategoryTreeNode treeNode = dalNews.getCategoryTrees(item2);// 通过目录id获取所有目录
                    List<Long> categoryIds = treeNode.getAllCategoryList();//得到所有目录id
                    //根据所有子目录查询文章记录
                    List<UserNewsArchives> userNewsArchives = dalNews.getNewsArchivesByCategoryIds(categoryIds);
                    if (userNewsArchives != null && userNewsArchives.size() > 0) {
                        viewhoder.count2.setText(String.valueOf(userNewsArchives.size()));
                        if (hasUnread(userNewsArchives)) {
                            viewhoder.paopao2.setVisibility(View.VISIBLE);
                        } else {
                            viewhoder.paopao2.setVisibility(View.GONE);
                        }
                    } else {
                        viewhoder.count2.setText(String.valueOf(0));
                        viewhoder.paopao2.setVisibility(View.GONE);
                    }
                } else {
                    viewhoder.count2.setVisibility(View.INVISIBLE);
                }
            }
            return convertView;
        }

        @Override
        public long getItemId(CategoryHomeListItemModel item) {
            // Row ids come from the model's sequence value.
            return item.getSequence();
        }

        /**
         * 判断该目录是否有未读文章
         */
        private boolean hasUnread(List<UserNewsArchives> userNewsArchives) {
            for (UserNewsArchives userNewsArchive : userNewsArchives) {
                if (!userNewsArchive.isReaded()) {
                    return true;
                }
            }
            return false;
        }

        private class ViewHoder {
            View category1;
            ImageView ico1;
            TextView name1;
            TextView count1;
            ImageView paopao1;
            CategoryListItemOnClickListener click1;

            View category2;
            ImageView ico2;
            TextView name2;
            TextView count2;
            ImageView paopao2;
            CategoryListItemOnClickListener click2;
        }

        /**
         * Serves both as the cell's click handler and as the callback for the notice request it
         * starts, so the response comes back to this instance.
         */
        private class CategoryListItemOnClickListener implements View.OnClickListener, IStringRequestCallBack {
            public static final String Action_RdpacNotice = "RdpacNotice";
            public Category category;

            public CategoryListItemOnClickListener() {
            }

            @Override
            public void onClick(View v) {
                // 特殊类型 4：证书页面；5：通知；目录 3：我的报告
                if (category.getSpecialType() == Category.DEFAULT_SPECIALTYPE_Cert) {
                    NavigationController.getController().toRdpacCertificateActivity(CategoryHomeActivity.this);
                } else if (category.getSpecialType() == Category.DEFAULT_SPECIALTYPE_Notic) {
                    //请求通知接口
                    progressDialog = ProgressDialog.show(CategoryHomeActivity.this,
                            getString(R.string.PleaseWait),
                            getString(R.string.PleaseWaitConnectionServer));
                    // The action tag comes back in the callbacks and selects how the response is
                    // handled.
                    rcpacServerDataHandler.requestNoticeAPI(this, Action_RdpacNotice);
                } else if (category.getId() == Category.DEFAULT_MyReportsCategoryId) {
                    NavigationController.getController().toMyReportActivity(CategoryHomeActivity.this);
                } else {
                    boolean hasSub = false;
                    // Id 0 skips the subcategory lookup and always opens the main window.
                    if (category.getId() != 0) {
                        List<Category> subCategoryList = dalNews.getSubCategoryList(category.getId());
                        if (subCategoryList != null && subCategoryList.size() > 0) {
                            hasSub = true;
                        }
                    }
                    // A category with children opens the category list. A leaf category opens the
                    // main window directly.
                    if (hasSub) {
                        NavigationController.getController().toCategoryListActivity(CategoryHomeActivity.this, category.getId());
                    } else {
                        NavigationController.getController().toMainWindowActivity(CategoryHomeActivity.this, category, 2, 2, true);
                    }
                }
            }

            @Override
            public void onResponse(String action, String response) {
                // The dialog is closed before the action is checked, so any response ends the
                // wait.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (action.equals(Action_RdpacNotice)) {
                    // 处理NoticeAPI返回信息
                    Log.d(TAG, "请求RDPACNotice API返回值:" + response);
                    // A non-success result is only logged, and no dialog is shown. A parse failure
                    // also shows the connection failure prompt.
                    try {
                        ExecResult result = rcpacServerDataHandler.parseNoticeResponse(response);
                        if (result.isSuccess()) {
                            RDPACRenewLearningRecord record = (RDPACRenewLearningRecord) result.getParameters(
                                    "RDPACLearningRecord");
                            // 显示对话框
                            DialogFactory.getFactory().createAndShowRDPACNoticeDialogType1(CategoryHomeActivity.this,
                                    record);
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "解析RDPACNotice API返回信息时出现错误: " + ex.getMessage());
                        ex.printStackTrace();
                        new AlertDialog.Builder(CategoryHomeActivity.this)
                                .setTitle(R.string.Prompt)
                                .setMessage(R.string.Error_DoNotConnectionServer)
                                .setNegativeButton(R.string.Cancel, null)
                                .create().show();
                    }
                }
            }

            @Override
            public void onErrorResponse(String action, VolleyError volleyError) {
                // Every error, whatever its action, closes the wait dialog and shows a connection
                // failure prompt.
                Log.d(TAG, "请求RDPACNotice API出错:" + volleyError.getMessage());
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                new AlertDialog.Builder(CategoryHomeActivity.this)
                        .setTitle(R.string.Prompt)
                        .setMessage(R.string.Error_DoNotConnectionServer)
                        .setNegativeButton(R.string.Cancel, null)
                        .create().show();
            }
        }
    }
}
