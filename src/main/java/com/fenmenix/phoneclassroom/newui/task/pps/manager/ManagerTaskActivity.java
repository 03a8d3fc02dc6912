/*
 * Hosts, for one subordinate in one task category, two tabs: ManagerAssessFragment for the tasks
 * the manager assesses and SubordinateFragment for the subordinate's practice and self-assessment.
 * The category and subordinate come from the serializable intent extras TASK_CATEGORY and
 * SUBORDINATE; both are used without null checks, so the starting intent must supply them. The
 * category id is also stored in the static TaskContext.currentCategoryId.
 */
package com.fenmenix.phoneclassroom.newui.task.pps.manager;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.adapter.PPSViewPagerAdapter;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.TaskContext;
import com.fenmenix.phoneclassroom.model.Subordinate;
import com.fenmenix.phoneclassroom.model.TaskCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * @说明 这是上级主管查看下属任务使用的Activity
 **/
public class ManagerTaskActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pps_student_task);
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar's own title is blanked; the subordinate's name, or an empty string, is shown
        // in tv_title instead.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        //显示返回键
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setHomeButtonEnabled(true);
        TaskCategory category = (TaskCategory) getIntent().getSerializableExtra("TASK_CATEGORY");
        Subordinate subordinate = (Subordinate) getIntent().getSerializableExtra("SUBORDINATE");
        ((TextView) findViewById(R.id.tv_title)).setText(!TextUtils.isEmpty(subordinate.getUserName()) ? subordinate.getUserName() : "");

        TabLayout mTabLayout = findViewById(R.id.tabLayout);
        TaskContext.currentCategoryId = category.getId();
        ViewPager mViewPager = findViewById(R.id.vp_task_fragment);
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(ManagerAssessFragment.newInstance(category.getId(), subordinate.getUserId()));// 需要评论的直线经理任务栏
        fragmentList.add(SubordinateFragment.newInstance(category.getId(), subordinate.getUserId()));

        // With two fragments the limit is 1, which keeps the other tab alive and loaded while one
        // is shown.
        mViewPager.setOffscreenPageLimit(fragmentList.size() - 1);// 左右两边预加载Fragment
        // Tab titles are matched to fragments by position, so this array must follow the order of
        // fragmentList.
        mViewPager.setAdapter(new PPSViewPagerAdapter(getSupportFragmentManager(), fragmentList, new String[]{"评估任务", "下属练习与自我评估"}));
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
