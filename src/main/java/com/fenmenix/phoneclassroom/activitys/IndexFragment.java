/*
 * Home-screen fragment that shows a rotating advertising banner, a grid of news categories and a
 * list of task categories, all drawn from local data-access objects and refreshed from the server.
 * onCreateView wires the views, adapters and pull-to-refresh handler through findViews,
 * onActivityCreated builds the banner, and each onResume redraws both lists from local data and
 * then requests task categories behind a loading dialog. A pull refresh runs a chain: news
 * download, comment download, upload of pending read messages, then a task-category request whose
 * callbacks release the refresh header. Item clicks pick a target screen from the item's special
 * type, its id or whether it has sub-categories.
 */
package com.fenmenix.phoneclassroom.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.adapter.IndexNewsAdapter;
import com.fenmenix.phoneclassroom.activitys.adapter.IndexTaskCategoryAdapter;
import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.bll.CommentDownloader;
import com.fenmenix.phoneclassroom.bll.DownloaderCallBack;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.bll.NewsDownloader;
import com.fenmenix.phoneclassroom.bll.RdpacServerDataHandler;
import com.fenmenix.phoneclassroom.bll.ServerDataHandler;
import com.fenmenix.phoneclassroom.bll.TaskServerDataHandler;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.Custom;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.common.file.FileManager;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.dao.DALCommon;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.dao.DALTask;
import com.fenmenix.phoneclassroom.dao.DALUser;
import com.fenmenix.phoneclassroom.model.Advertising;
import com.fenmenix.phoneclassroom.model.Category;
import com.fenmenix.phoneclassroom.model.TaskCategory;
import com.fenmenix.phoneclassroom.model.UserConfig;
import com.fenmenix.phoneclassroom.model.WaitSendReadMessage;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RDPACRenewLearningRecord;
import com.fenmenix.phoneclassroom.newui.task.NewTaskListActivity;
import com.fenmenix.phoneclassroom.newui.task.pps.manager.SubordinateAboutPPSActivity;
import com.fenmenix.phoneclassroom.newui.task.pps.student.StudentTaskActivity;
import com.fenmenix.phoneclassroom.newui.task.subordinate.SubordinateActivity;
import com.fenmenix.phoneclassroom.ui.CircleViewPager;
import com.fenmenix.phoneclassroom.ui.DialogFactory;
import com.fenmenix.phoneclassroom.utils.L;
import com.fenmenix.phoneclassroom.utils.SharePreferenceUtil;
import com.fenmenix.phoneclassroom.view.LoadingDialog;
import com.fenmenix.phoneclassroom.view.NotScrollGridView;
import com.fenmenix.phoneclassroom.view.NotScrollListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for the task-category list and as the network callback for the
 * refresh chain; onResponse and onErrorResponse tell requests apart by their action string.
 */
public class IndexFragment extends Fragment implements AdapterView.OnItemClickListener, IStringRequestCallBack {

    public static final String TAG = IndexFragment.class.getName();

    // region field
    //normal field
    private SharePreferenceUtil mSharePreferenceUtil;
    /**
     * Created in onCreate because it needs a context; it sends and parses the task-category
     * request both for onResume and for the pull-refresh chain.
     */
    private TaskServerDataHandler dataHandler;

    private NestedScrollView mScrollView;

    //自定义的 ptr 下拉刷新布局
    private PtrClassicFrameLayout mPtrLayout;

    //top area ui
    private CircleViewPager mAdvertisingViewPager;
    /**
     * One bitmap per advertising entry, in list order, handed to the pager in loadTopArea.
     */
    private List<Bitmap> mBitmapList;

    //category area ui
    private NotScrollGridView mNotScrollGridView;
    /**
     * Backs the news-category grid; its contents are replaced by showCategoryItems.
     */
    private IndexNewsAdapter mIndexNewsAdapter;
    //在onAttach中创建或初始化
    private onSelectCurrent mOnSelectCurrent;

    //task category list ui
    private NotScrollListView mTaskCategoryListView;
    /**
     * Backs the task-category list; its contents are replaced by refresh and
     * showTaskCategoryListView.
     */
    private IndexTaskCategoryAdapter mTaskCategoryAdapter;

    //service manager
    private ServerDataHandler bllloading = ServerDataHandler.newInstance(getActivity());
    /**
     * Used only by the grid click listener to request the notice data for the notice category.
     */
    private RdpacServerDataHandler rcpacServerDataHandler = new RdpacServerDataHandler(VkApplication.getContext());

    //data manager
    private DALNews dalNews = DALNews.getDefaultOrEmpty();
    private DALUser dalUser = DALUser.getDefaultOrEmpty();
    private DALCommon dalCommon = DALCommon.getDefaultOrEmpty();
    private DALTask dalTask = DALTask.getDefaultOrEmpty();

    private View headerView;

    //config
    private ProgressDialog progressDialog = null;
    /**
     * Read once when the fragment is constructed; showCategoryItems uses it to choose the RDPAC
     * category list.
     */
    private Custom custom = ContentManagement.getContentManagement().getSysConfig().getCustomConfig();

    private boolean tap = true;

    // top area default pic
    int[] defaultAdv = new int[]{R.drawable.default_adv1, R.drawable.default_adv2, R.drawable.default_adv3};

    /**
     * Looks up every view and attaches adapters and handlers; onCreateView calls it, so every
     * later step that touches these fields depends on it having run.
     */
    private void findViews(View view) {
        mScrollView = (NestedScrollView) view.findViewById(R.id.scrollView);

        mPtrLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptrLayout);

        mAdvertisingViewPager = (CircleViewPager) view.findViewById(R.id.vp_advertising);

        mNotScrollGridView = (NotScrollGridView) view.findViewById(R.id.gv_news);
        mIndexNewsAdapter = new IndexNewsAdapter(getActivity(), dalNews);
        mNotScrollGridView.setAdapter(mIndexNewsAdapter);

        mTaskCategoryListView = (NotScrollListView) view.findViewById(R.id.lv_taskCategory);
        mTaskCategoryListView.setOnItemClickListener(this);

        // The adapter gets the application context rather than the activity.
        mTaskCategoryAdapter = new IndexTaskCategoryAdapter(getActivity().getApplicationContext());

        mTaskCategoryListView.setAdapter(mTaskCategoryAdapter);
        // The empty view appears whenever the task adapter holds no items.
        mTaskCategoryListView.setEmptyView(view.findViewById(R.id.empty));

        mPtrLayout.setPtrHandler(new PtrDefaultHandler() {
            // Returning true only at scroll offset 0 keeps a downward drag inside the scrolled
            // content from starting a refresh.
            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                // 仅在滚动到顶部时允许下拉刷新
                return mScrollView.getScrollY() == 0;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Starts the refresh chain; the refresh header stays visible until the
                // task-category action reaches onResponse or onErrorResponse.
                refreshNewAndTaskCategory();
            }
        });
    }

    //刷新任务类目
    public void  refresh(){
         // An empty or null result leaves the current items in place rather than clearing the
         // list.
         List<TaskCategory> listTaskCategory= dalTask.getTopCategoryList();
        if(listTaskCategory!=null&&listTaskCategory.size()>0) {
            mTaskCategoryAdapter.afterClearToAdd(listTaskCategory);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement onSelectCurrent, otherwise this cast throws
        // ClassCastException when the fragment attaches.
        mOnSelectCurrent = (onSelectCurrent) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helpers need a context, which is available once the fragment is attached.
        dataHandler = new TaskServerDataHandler(getContext());
        mSharePreferenceUtil = new SharePreferenceUtil(getContext());
    }

    //加入view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index, container, false);
        findViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The banner is loaded once per activity creation, not on every resume.
        tap = false;
        loadTopArea();
        // For the kindergarten build, the per-user key "selectCursorHint" plus the server id is
        // set to false.
        if (ContentManagement.getContentManagement().getSysConfig().getCustomConfig() == Custom.KINDERGARTEN) {
            mSharePreferenceUtil.getBoolean("selectCursorHint" + ContentManagement.getContentManagement().getCurrentUser().getServerid(), true);
            mSharePreferenceUtil.setBoolean("selectCursorHint" + ContentManagement.getContentManagement().getCurrentUser().getServerid(), false);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Local data is drawn first so the lists are filled while the network request below is
        // still pending.
        init();

        loadTaskCategory();

    }

    /**
     * Uses its own anonymous callback with a null action, so its result never reaches the
     * fragment's action dispatch.
     */
    private void loadTaskCategory(){

        final LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.setHintText("正在加载分类信息");
        dialog.show();

        dataHandler.requestTaskCategoryAPI(new IStringRequestCallBack() {
            @Override
            public void onResponse(String action, String response) {

                try {
                    // The list shown next is read back from dalTask, not taken from the response
                    // directly.
                    dataHandler.parseTaskCategoryListResponse(response);
                    showTaskCategoryListView();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The dialog is dismissed after success and after a caught parse exception alike;
                // the error path dismisses it as well.
                dialog.dismiss();
            }

            @Override
            public void onErrorResponse(String action, VolleyError error) {
                dialog.dismiss();
            }
        }, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        L.d("图片轮播停止自动轮播");
        // Stops the auto-play that loadTopArea started, so the pager does not keep cycling once
        // its view is gone.
        mAdvertisingViewPager.stopAutoPlay();
    }

    private void loadTopArea() {

        // Stored in a field because the page click listener below looks entries up by position.
        advertisingList = dalCommon.getAdvertisingList();

        FileManager fm = FileManager.getFileManager();

        mBitmapList = new ArrayList<>();

        for (int i = 0; i < advertisingList.size(); i++) {
            try {
                Advertising advertising = advertisingList.get(i);

                // When FileManager returns no bitmap for the URL, a default image is used and the
                // URL is logged.
                Bitmap bitmap = fm.getImage(advertising.getImageUrl());

                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(getActivity().getResources(), defaultAdv[i % defaultAdv.length]);
                    Log.d(TAG, "广告栏图片加载失败，图片网络地址:" + advertising.getImageUrl());
                }

                // An entry that throws anywhere in this block is left out of mBitmapList.
                mBitmapList.add(bitmap);
            } catch (Exception e) {

            }
        }

        mAdvertisingViewPager.setBitmapResource(mBitmapList);
        mAdvertisingViewPager.setOnItemPagerClickListener(new CircleViewPager.OnItemPagerClickListener() {
            @Override
            public void onItemPagerClick(View view, int position) {
                Advertising advertising;
                // With a single advertisement, index 0 is always used regardless of the position
                // the pager reports.
                if (advertisingList.size() == 1) {
                    advertising = advertisingList.get(0);
                } else
                    advertising = advertisingList.get(position);

                // Link type 0 opens the link with ACTION_VIEW in an external app and does nothing
                // for an empty link; any other type is navigated inside the app, with "rs" going
                // to the report screen and other links passed to toInnerActivity.
                if (advertising.getLinkType() == 0) {
                    if (!TextUtils.isEmpty(advertising.getLink())) {
                        Uri uri = Uri.parse(advertising.getLink());
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);

                        startActivity(intent);
                    }
                } else {
                    if (advertising.getLink().equals("rs")) {
                        NavigationController.getController().toMyReportActivity(getActivity());
                    } else {
                        NavigationController.getController().toInnerActivity(getActivity(), advertising.getLink());
                    }
                }
            }
        });

        // Auto-play starts only after the bitmaps and click listener are set.
        mAdvertisingViewPager.startAutoPlay();
    }

    //刷新通知分类和任务类目
    private void init() {
        // Redraws both lists from local data only; no request is sent here.
        showCategoryItems();
        showTaskCategoryListView();
    }

    /**
     * Filled by loadTopArea and read by the banner click listener.
     */
    List<Advertising> advertisingList;

    private void showCategoryItems() {
        List<Category> list;
        // RDPAC builds use their own top-category query; all others use the general one.
        if (custom == Custom.RDPAC) {
            list = dalNews.getTopCategoryListWithRdpac();
        } else {
            list = dalNews.getTopCategoryList();
        }

        // An empty result keeps the previous items and the previous click listener.
        if (list != null && list.size() > 0) {
            mIndexNewsAdapter.afterClearToAdd(list);
            // A new listener is built around this exact list, so its size checks match what the
            // grid shows.
            mNotScrollGridView.setOnItemClickListener(new CategoryListItemOnClickListener(list));
        }
    }

    @Override //点击任务类目
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The clicked item comes from the adapter, so it matches what the list displays.
        TaskCategory category = (TaskCategory) adapterView.getAdapter().getItem(position);
        long categoryId = category.getId();
        // Categories with children open the category list; only leaf categories branch on special
        // type, each target receiving the category as the "TASK_CATEGORY" extra.
        if (dalTask.hasSubCategoryList(categoryId)) {
            NavigationController.getController().toTaskCategoryListActivity(getActivity(), categoryId);
        } else {
            if (category.getSpecialType() == TaskCategory.SPECIAL_TYPE_LINE_MANAGER)
            {
                Intent i = new Intent(getActivity(), SubordinateActivity.class);
                i.putExtra("TASK_CATEGORY", category);
                startActivity(i);
            } else if (category.getSpecialType() == TaskCategory.SPECIAL_TYPE_PPS_LINE_MANAGER)
            {
                Intent i = new Intent(getActivity(), SubordinateAboutPPSActivity.class);
                i.putExtra("TASK_CATEGORY", category);
                getActivity().startActivity(i);
            } else if (category.getSpecialType() == TaskCategory.SPECIAL_TYPE_PPS_STUDENT)
            {
                Intent i = new Intent(getActivity(), StudentTaskActivity.class);
                i.putExtra("TASK_CATEGORY", category);
                getActivity().startActivity(i);
            } else {
                Intent i = new Intent(getActivity(), NewTaskListActivity.class);
                i.putExtra("TASK_CATEGORY", category);
                getActivity().startActivity(i);
            }
        }
    }

    /**
     * Same rule as refresh: only a non-empty list replaces the adapter contents.
     */
    private void showTaskCategoryListView() {
        List<TaskCategory> list = dalTask.getTopCategoryList();
        if (list != null && list.size() > 0) {
            mTaskCategoryAdapter.afterClearToAdd(list);
        }
    }

    /**
     * Chain order: news download, then redraw of the grid, then comment download, then pending
     * read messages, then the task-category request.
     */
    private void refreshNewAndTaskCategory() {

        new NewsDownloader(VkApplication.getContext(), new DownloaderCallBack() {
            @Override
            public void onDownloadComplete(ExecResult result) {
                L.d("获取完通知分类信息");

                showCategoryItems();

                new CommentDownloader(VkApplication.getContext(), new DownloaderCallBack() {
                    @Override
                    public void onDownloadComplete(ExecResult result) {
                        procressWaitSendReadMessageList();
                    }
                }).start();
            }

            @Override
            public void onUpdateProgress(String message) {

            }


        }).start();
    }

    private void procressWaitSendReadMessageList() {
        // A local lookup that shadows the field of the same name.
        DALCommon dalCommon = DALCommon.getDefaultOrEmpty();
        List<WaitSendReadMessage> list = dalCommon.getWaitSendReadMessageList();
        // Pending read messages are uploaded before task categories are requested; both the
        // success and the failure handler of the upload go on to loadTaskCategoryList.
        if (list != null && list.size() > 0) {
            ServerDataHandler handler = ServerDataHandler.newInstance(VkApplication.getContext());
            handler.requestUploadReadMessageAPI(this, Default_Action_UploadNewsReadedMessage, list);
        } else {
            loadTaskCategoryList();
        }
    }

    /**
     * Action names sent with requests and matched case-insensitively in onResponse and
     * onErrorResponse.
     */
    private static final String Default_Action_UploadNewsReadedMessage = "UploadNewsReadedMessage";
    private static final String Default_Action_UploadTaskCategoryList = "UploadTaskCategoryList";
    private static final String Default_Action_UploadAdvertisingList = "UploadAdvertisingList";

    private void uploadNewsReadedMessageSuccess(String response) {
        Log.d(TAG, "提交NewsReadedMessage API返回值:" + response);
        try {
            // Pending messages are deleted only when the server reports success; otherwise they
            // remain stored and are read again on the next refresh.
            if (bllloading.parseUploadReadMessageResponse(response).isSuccess()) {
                DALCommon dalCommon = DALCommon.getDefaultOrEmpty();
                dalCommon.deleteWaitSendReadMessages();
            }
            showCategoryItems();
        } catch (Exception e) {
            Log.e(TAG, "解析UploadNewsReadedMessage API返回信息时出现错误: " + e.getMessage());
            e.printStackTrace();
        }

        // Runs even after a parse exception, so the chain still reaches the task-category request.
        loadTaskCategoryList();
    }

    private void uploadNewsReadedMessageFailed(VolleyError error) {
        Log.e(TAG, "调用UploadNewsReadedMessage API时出现错误: " + error.getMessage());

        // A failed upload does not stop the chain; task categories are still requested.
        loadTaskCategoryList();
    }


    private void loadTaskCategoryList() {
        // Passes the fragment itself as callback so the result arrives in onResponse under this
        // action.
        dataHandler.requestTaskCategoryAPI(this, Default_Action_UploadTaskCategoryList);
    }

    @Override
    public void onResponse(String action, String response) {

        // Routes the callback by action; an unknown action is ignored.
        if (action.equalsIgnoreCase(Default_Action_UploadNewsReadedMessage)) {
            uploadNewsReadedMessageSuccess(response);
        } else if (action.equalsIgnoreCase(Default_Action_UploadTaskCategoryList)) {
            Log.d(TAG, "获取TaskCategory API返回值:" + response);
            try {
                // The update time is recorded before parsing, so it is set even if parsing then
                // throws.
                dataHandler.setLastUpdateTime(Tools.getTools().DateToLastUpdateString(new Date()));
                dataHandler.parseTaskCategoryListResponse(response);
                showTaskCategoryListView();
                mPtrLayout.refreshComplete();
            } catch (Exception e) {
                Log.e(TAG, "解析TasksCategoryList API返回信息时出现错误: " + e.getMessage());
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onErrorResponse(String action, VolleyError error) {

        if (action.equalsIgnoreCase(Default_Action_UploadNewsReadedMessage)) {
            uploadNewsReadedMessageFailed(error);
        } else if (action.equalsIgnoreCase(Default_Action_UploadTaskCategoryList)) {
            // A failed task-category request still releases the refresh header.
            mPtrLayout.refreshComplete();
        } else if (action.equalsIgnoreCase(Default_Action_UploadAdvertisingList)) {
        }
    }

    /**
     * Contract the hosting activity must implement; onAttach casts the activity to it.
     */
    public interface onSelectCurrent {
        void selectCursor();
    }

    /**
     * Handles news-grid clicks and also serves as the callback for the notice request it sends.
     */
    private class CategoryListItemOnClickListener implements AdapterView.OnItemClickListener, IStringRequestCallBack {


        private List<Category> categories;

        public CategoryListItemOnClickListener(List<Category> categories) {
            this.categories = categories;
        }

        /**
         * Set by onItemClick and read by goCategory, so goCategory relies on a click having set it
         * first.
         */
        public Category category;

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // With more than 8 categories, positions 0–6 behave normally, position 7 opens the
            // full top-category list and later positions do nothing; for example, with 12
            // categories a tap at 9 is ignored, while with exactly 8 every position is handled
            // normally.
            if (categories.size() > 8 && position >= 7) {
                if (categories.size() > 8 && position == 7) {
                    NavigationController.getController().toCategoryTopListActivity(getActivity());
                }
            } else {


                category = (Category) adapterView.getAdapter().getItem(position);


                int specialType = category.getSpecialType();

                // Checks run in order and the first match returns, so the special types before the
                // id check take precedence over it.
                if (specialType == Category.DEFAULT_SPECIALTYPE_Cert) {
                    NavigationController.getController().toRdpacCertificateActivity(getActivity());
                    return;
                }
                if (specialType == Category.DEFAULT_SPECIALTYPE_SIGNIN) {
                    // A user whose "IsTrainer" config is true gets normal category navigation; a
                    // missing config counts as not a trainer and opens the sign-in screen.
                    UserConfig userConfig = dalUser.getUserConfig(ContentManagement.getContentManagement().getCurrentUser().getId(), "IsTrainer");
                    if (userConfig != null && userConfig.getBooleanValue()) {
                        goCategory();
                    } else {
                        NavigationController.getController().toMySignActivity(getActivity());
                    }
                    return;
                }
                if (specialType == Category.DEFAULT_SPECIALTYPE_Notic) {

                    // The dialog is kept in the fragment field so the response or error callback
                    // can dismiss it.
                    progressDialog = ProgressDialog.show(getActivity(), getString(R.string.PleaseWait), getString(R.string.PleaseWaitConnectionServer));
                    rcpacServerDataHandler.requestNoticeAPI(this, Action_RdpacNotice);
                    return;

                }

                // Matched by id rather than special type.
                if (category.getId() == Category.DEFAULT_MyReportsCategoryId) {
                    NavigationController.getController().toMyReportActivity(getActivity());
                    return;
                }


                if (specialType == Category.DEFAULT_SPECIALTYPE_Mine_Cert) {
                    NavigationController.getController().toMineCertListActivity(getActivity());
                    return;
                }

                if (specialType == Category.DEFAULT_SPECIALTYPE_RESOURCE_CENTER) {
                    NavigationController.getController().toResourceCenterActivity(getActivity());
                    return;
                }

                // Reached by every category that no earlier check handled.
                goCategory();
            }
        }

        private void goCategory() {
            boolean hasSubCategories = false;
            // An id of 0 skips the sub-category lookup and goes straight to the news screen.
            if (category.getId() != 0) {
                List<Category> list = dalNews.getSubCategoryList(category.getId());
                if (list != null && list.size() > 0) {
                    hasSubCategories = true;
                }
            }

            if (hasSubCategories) {
                NavigationController.getController().toCategoryListActivity(getActivity(), category.getId());
            } else {
                NavigationController.getController().toNewsActivity(getActivity(), category);
            }
        }

        /**
         * Action name for the notice request, compared with equals in onResponse.
         */
        public static final String Action_RdpacNotice = "RdpacNotice";

        @Override
        public void onResponse(String action, String response) {

            // The progress dialog is closed before the action is examined.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A successful result shows the notice dialog; an unsuccessful one shows nothing, and
            // only an exception while parsing or showing brings up the connection-error alert.
            if (action.equals(Action_RdpacNotice)) {
                Log.d(TAG, "请求RDPACNotice API返回值:" + response);
                try {
                    ExecResult result = rcpacServerDataHandler.parseNoticeResponse(response);
                    if (result.isSuccess()) {
                        // The learning record is read from the result under the
                        // "RDPACLearningRecord" key.
                        RDPACRenewLearningRecord record = (RDPACRenewLearningRecord) result.getParameters("RDPACLearningRecord");
                        DialogFactory df = DialogFactory.getFactory();
                        df.createAndShowRDPACNoticeDialogType1(getActivity(), record);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "解析RDPACNotice API返回信息时出现错误: " + e.getMessage());
                    e.printStackTrace();
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.Prompt).setMessage(R.string.Error_DoNotConnectionServer).setNegativeButton(R.string.Cancel, null).create().show();
                }
            }
        }

        @Override
        public void onErrorResponse(String action, VolleyError error) {
            // Any network error closes the progress dialog and shows the same connection-error
            // alert used for parse failures.
            Log.d(TAG, "请求RDPACNotice API出错:" + error.getMessage());

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            new AlertDialog.Builder(getActivity()).setTitle(R.string.Prompt).setMessage(R.string.Error_DoNotConnectionServer).setNegativeButton(R.string.Cancel, null).create().show();


        }
    }
}
