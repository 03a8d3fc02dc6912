/*
 * Builds a two-tab task screen for one category, each tab backed by a fragment inside a ViewPager.
 * initData reads the category, an optional subordinate and a gift flag from the intent extras. The
 * category's special type decides which pair of fragments is created. The category id is published
 * to TaskContext.currentCategoryId before the fragments are built. The toolbar's home action
 * closes the activity.
 */
package com.fenmenix.phoneclassroom.newui.task;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.adapter.TaskListFragmentAdapter;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.TaskContext;
import com.fenmenix.phoneclassroom.model.Subordinate;
import com.fenmenix.phoneclassroom.model.TaskCategory;
import com.fenmenix.phoneclassroom.newui.task.subordinate.TaskFinishedListForSubordinateFragment;
import com.fenmenix.phoneclassroom.newui.task.subordinate.TaskUnFinishedListForSubordinateFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务列表Activity
 *
 */
public class NewTaskListActivity extends BaseActivity {
    private TextView mTvTitle;
    private ViewPager mVPTaskListContainer;
    private TabLayout mTabLayout;

    /**
     * titles and icons are read by index in step with the two fragments that either branch of
     * initData adds, so all three must keep the same length and order.
     */
    private final String titles[] = {"有效课", "过期课"};
    private final int icons[] = {R.drawable.tab_unfinish_task_selector, R.drawable.tab_finish_task_selector};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Enables the home button, whose clicks reach onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setHomeButtonEnabled(true);

        // initViews must run first, because initData writes into mTvTitle, mVPTaskListContainer
        // and mTabLayout.
        initViews();
        initData();
    }

    private void initViews() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mVPTaskListContainer = (ViewPager) findViewById(R.id.vp_taskList);
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
    }

    private void initData() {
        // The TASK_CATEGORY extra is required, since later steps dereference category with no null
        // check.
        TaskCategory category = (TaskCategory) getIntent().getSerializableExtra("TASK_CATEGORY");


        Subordinate subordinate = (Subordinate) getIntent().getSerializableExtra("SUBORDINATE");
        boolean isFromGift = getIntent().getBooleanExtra("IS_FROM_GIFT", false);

        // The title shows the subordinate's user name when one is passed, and otherwise the
        // category name.
        if (subordinate == null){
            mTvTitle.setText(category.getName());
        }else {
            mTvTitle.setText(subordinate.getUserName());
        }

        // Shared static state that other code can read while this screen is open.
        TaskContext.currentCategoryId = category.getId();
        List<Fragment> list = new ArrayList<>();

        // Line-manager categories use the subordinate fragments, which also take the subordinate's
        // user id and the gift flag, so such launches must carry a SUBORDINATE extra.
        if (category.getSpecialType() != TaskCategory.SPECIAL_TYPE_LINE_MANAGER){
            TaskUnfinishedFragment unfinishedFragment = TaskUnfinishedFragment.newInstance(category.getId());
            TaskFinishedFragment finishedFragment = TaskFinishedFragment.newInstance(category.getId());
            list.add(unfinishedFragment);
            list.add(finishedFragment);
        }else {
            TaskUnFinishedListForSubordinateFragment unfinishedFragment = TaskUnFinishedListForSubordinateFragment
                    .newInstance(category.getId(), subordinate.getUserId(), isFromGift);
            TaskFinishedListForSubordinateFragment finishedFragment = TaskFinishedListForSubordinateFragment
                    .newInstance(category.getId(),subordinate.getUserId(), isFromGift);
            list.add(unfinishedFragment);
            list.add(finishedFragment);
        }

        TaskListFragmentAdapter adapter = new TaskListFragmentAdapter(getApplicationContext(), getSupportFragmentManager(),list,titles,icons);
        mVPTaskListContainer.setAdapter(adapter);
        // setupWithViewPager builds the tabs from the adapter, so custom tab views can only be
        // attached after this call.
        mTabLayout.setupWithViewPager(mVPTaskListContainer);

        for (int i = 0; i < titles.length; i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) tab.setCustomView(adapter.getTabView(i));

        }
        // The custom views are attached after a tab is already selected, so the selected tab's
        // view is flagged here to make its selector drawable start in the selected state.
        mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition()).getCustomView().setSelected(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: //返回按钮
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
