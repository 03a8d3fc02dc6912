/*
 * Builds a tab strip with one CursorCenterOfAgeGroupFragment page for each top-level elective task
 * category read from the local DALTask store. Categories are fetched from the server through
 * TaskServerDataHandler right after a new login, or when the last fetch for the current user is
 * older than two hours; otherwise the stored list is used directly. The reply arrives in
 * onResponse, which parses it into the store, records the fetch time under a per-user key and then
 * builds the tabs from the store. loadData runs once from onActivityCreated, and refreshView
 * repeats the same check only after that first load.
 */
package com.fenmenix.phoneclassroom.activitys;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.adapter.CursorCenterAdapter;
import com.fenmenix.phoneclassroom.activitys.task.MainTaskFragment;
import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.bll.TaskServerDataHandler;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.dao.DALTask;
import com.fenmenix.phoneclassroom.model.TaskCategory;
import com.fenmenix.phoneclassroom.utils.L;
import com.fenmenix.phoneclassroom.utils.ScreenUtils;
import com.fenmenix.phoneclassroom.utils.SharePreferenceUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CursorCenterFragment extends MainTaskFragment implements IStringRequestCallBack {

    private DALTask mDalTask;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private TaskServerDataHandler dataHandler;


    private View mProgressBar;

    private List<Fragment> mFragmentList;
    private List<String> mTitleList;
    private CursorCenterAdapter mAdapter;

    /**
     * 目前全部任务分类请求使用的行为，字符串为“UploadTaskCategoryList”
     */
    private static final String Default_Action_UploadTaskCategoryList = "UploadTaskCategoryList";
    private SharePreferenceUtil mSharePreferenceUtil;
    /**
     * 1000 * 60 * 60 * 2 = 7,200,000 ms.
     */
    private final long GET_CATEGORY_TIME_INTERVAL = (1000 * 60 * 60 * 2);//目前定为间隔为2小时再次获取分类信息
    /**
     * loadData clears this, so refreshView does nothing until the first load has run.
     */
    private boolean isFirst = true;
    private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSharePreferenceUtil = new SharePreferenceUtil(getContext());
        mDalTask = DALTask.getDefaultOrEmpty();

        dataHandler = new TaskServerDataHandler(getContext());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_cursor_center, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    private void initViews() {
        mProgressBar = mView.findViewById(R.id.progressBar);
        mTabLayout = (TabLayout) mView.findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) mView.findViewById(R.id.vp_cursor_center);
        mFragmentList = new ArrayList<>();
        mTitleList = new ArrayList<>();
    }

    private void loadData() {
        getTaskCategories();
        isFirst = false;
    }

    public void refreshView() {
        if (!isFirst) {
            getTaskCategories();
        }
    }

    /**
     * The fetch time is kept per user by adding the current user's server id to the preference
     * key.
     */
    private void getTaskCategories() {
        if (((VkApplication) getActivity().getApplication()).isNewLogin()) {
            getTaskCategoriesDataFromNet();
        } else {
            long categoryTime = mSharePreferenceUtil.getLong("TaskCategoryTime" + ContentManagement.getContentManagement().getCurrentUser().getServerid(), 0);
            // The cache is used only when the stored time lies in the past and is less than two
            // hours old. Example: a stored 0 (never fetched) gives a gap of decades, so the
            // network branch runs. A stored time later than now gives a negative gap and also goes
            // to the network.
            if ((new Date().getTime() - categoryTime) > 0 && new Date().getTime() - categoryTime < GET_CATEGORY_TIME_INTERVAL) {
                initTabLayoutAndViewPager();
                L.d("小于2小时，从数据库中获取先修任务分类");
            } else {
                getTaskCategoriesDataFromNet();
                L.d("大于2小时，从网络获取先修任务分类");
            }
        }
    }

    /**
     * Always builds from the local store, so the network path reaches this point only after
     * parsing has written the categories.
     */
    private void initTabLayoutAndViewPager() {
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        List<TaskCategory> electiveTaskCategories = getTaskCategoriesDateFromLocal();




        // Both lists are cleared before refilling, which keeps titles and pages aligned by index
        // when a refresh rebuilds the tabs.
        if (electiveTaskCategories != null && electiveTaskCategories.size() > 0) {
            mTitleList.clear();
            mFragmentList.clear();

            for (int i = 0; i < electiveTaskCategories.size(); i++) {
                CursorCenterOfAgeGroupFragment fragment = CursorCenterOfAgeGroupFragment.newInstance(electiveTaskCategories.get(i).getId());
                mTitleList.add(electiveTaskCategories.get(i).getName());
                mFragmentList.add(fragment);
                mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(i)));
            }
        }
        mAdapter = new CursorCenterAdapter(getContext(), getChildFragmentManager(), mFragmentList, mTitleList);
        mViewPager.setAdapter(mAdapter);
        // Keeps every category page alive instead of recreating pages as the user swipes.
        mViewPager.setOffscreenPageLimit(electiveTaskCategories.size());
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views are attached
        // to those tabs afterwards.
        mTabLayout.setupWithViewPager(mViewPager);

        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);


        for (int i = 0; i < mAdapter.getCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            //为每个Tab按钮设置图标和文字
            tab.setCustomView(mAdapter.getTabView(i));
        }

        // Writes private TabLayout fields by reflection so each tab is a third of the screen wide,
        // e.g. 360 px on a 1080 px screen. If a field is absent, the exception is printed and the
        // default widths stay.
        try {
            Field field = mTabLayout.getClass().getDeclaredField("mRequestedTabMinWidth");
            field.setAccessible(true);
            field.set(mTabLayout, screenWidth / 3);

            field = mTabLayout.getClass().getDeclaredField("mRequestedTabMaxWidth");
            field.setAccessible(true);
            field.set(mTabLayout, screenWidth / 3);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }

        // Marks the custom view of the currently selected tab as selected, so it is styled as
        // chosen from the start.
        TabLayout.Tab tabAt = mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition());
        if (tabAt != null) {
            View customView = tabAt.getCustomView();
            customView.setSelected(true);
        }

        // Up to three tabs fill the strip in fixed mode, matching the one-third width. More than
        // three become scrollable.
        if (electiveTaskCategories != null && electiveTaskCategories.size() > 3) {
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
    }

    /**
     * 从网络请求任务分类，结果回调中根据请求行为action判断是哪个请求的结果
     */
    public void getTaskCategoriesDataFromNet() {
        // onResponse or onErrorResponse hides the spinner again.
        mProgressBar.setVisibility(View.VISIBLE);
        dataHandler.requestElectiveTaskCategoryAPI(this, Default_Action_UploadTaskCategoryList);
    }

    // 获取本地任务分类
    public List<TaskCategory> getTaskCategoriesDateFromLocal() {
        List<TaskCategory> taskCategoryList = mDalTask.getElectiveTopCategoryList();

        return taskCategoryList;
    }

    @Override
    public void onResponse(String action, String response) {
        // Replies with any other action are ignored, because the action string identifies which
        // request this callback belongs to.
        if (action.equalsIgnoreCase(Default_Action_UploadTaskCategoryList)) {
            mProgressBar.setVisibility(View.GONE);
            L.d("获取在选课时获取网络ElectiveTaskCategory：返回值:" + response);
            try {
                // If parsing throws, neither the timestamp nor the new-login flag is updated, so
                // the next call goes to the network again.
                dataHandler.parseElectiveTaskCategoryListResponse(response);
                // 更新对应"顶级任务分类获取时间"键，此键值对中保存一个时间点
                mSharePreferenceUtil.setLong("TaskCategoryTime" + ContentManagement.getContentManagement().getCurrentUser().getServerid(), new Date().getTime());
                initTabLayoutAndViewPager();
                ((VkApplication) getActivity().getApplication()).setNewLogin(false);
            } catch (Exception e) {
                L.e("解析TasksCategoryList返回信息时出现错误: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * A failed request hides the spinner and shows a toast. No tabs are built, and existing tabs
     * stay as they were.
     */
    @Override
    public void onErrorResponse(String action, VolleyError error) {
        mProgressBar.setVisibility(View.GONE);
        Toast.makeText(getContext().getApplicationContext(), R.string.Error_DoNotConnectionServer, Toast.LENGTH_LONG).show();
        L.e("获取选课分类时，连接服务器失败");
    }
}
