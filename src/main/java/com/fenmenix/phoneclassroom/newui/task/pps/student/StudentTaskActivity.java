/*
 * Hosts a student's tasks for one task category as two tabs, study tasks and line-manager
 * assessment, each a fragment built from the category id. The category must arrive as the
 * serializable "TASK_CATEGORY" intent extra. Its name becomes the title and its id is also written
 * to the static TaskContext.currentCategoryId, state shared with other code.
 */
package com.fenmenix.phoneclassroom.newui.task.pps.student;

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
import com.fenmenix.phoneclassroom.model.TaskCategory;

import java.util.ArrayList;
import java.util.List;

public class StudentTaskActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pps_student_task);
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
        }
        // Requires the extra to be present; getName() is called on the result without a null
        // check.
        TaskCategory taskCategory = (TaskCategory) getIntent().getSerializableExtra("TASK_CATEGORY");
        ((TextView) findViewById(R.id.tv_title)).setText(!TextUtils.isEmpty(taskCategory.getName()) ? taskCategory.getName() : "");

        TabLayout mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        TaskContext.currentCategoryId=taskCategory.getId();
        ViewPager mViewPager = (ViewPager) findViewById(R.id.vp_task_fragment);
        List<Fragment> framents = new ArrayList<Fragment>();



        // Titles are paired with the fragments below by position, so both lists must keep the same
        // order and length.
        String [] tabs={"学习任务","直线经理过关评估"};

        framents.add(StudyTaskFragmentOfStudent.newInstance(taskCategory.getId()));
        framents.add(LineManagerAssessmentFragmentOfStudent.newInstance(taskCategory.getId()));


        //TabLayout配合ViewPager有一个Preload机制来预加载一定数量Tab对应的Fragment，默认是加载mCurrentTab左右各一个Fragment
        mViewPager.setOffscreenPageLimit(framents.size() - 1);
        PPSViewPagerAdapter viewPagerAdapter = new PPSViewPagerAdapter(getSupportFragmentManager(), framents, tabs);
        mViewPager.setAdapter(viewPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button acts like the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
