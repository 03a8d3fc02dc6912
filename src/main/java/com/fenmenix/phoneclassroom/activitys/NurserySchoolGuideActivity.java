/*
 * Shows six inflated guide pages in a ViewPager and moves on to the school login screen once the
 * user tries to swipe past the last page. The activity listens to its own pager's scroll states,
 * and mIsScrolled records whether the latest gesture settled. When a drag on the last page ends
 * idle without settling, isFirstUserApp is stored as false and SchoolLoginActivity starts with a
 * slide animation. The guide then finishes.
 */
package com.fenmenix.phoneclassroom.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.adapter.NurserySchoolGuideAdapter;
import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.base.TransparentStateBaseActivity;
import com.fenmenix.phoneclassroom.newui.school.login.SchoolLoginActivity;
import com.fenmenix.phoneclassroom.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页,仅在第一次打开系统时显示
 * 翻到最后一页后进入登陆页
 */
public class NurserySchoolGuideActivity extends TransparentStateBaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * 用以显示引导页
     */
    private ViewPager mVpGuide;
    /**
     * 引导页数据源
     */
    private List<View> mViews;
    /**
     * 引导页适配器
     */
    private NurserySchoolGuideAdapter mAdapter;
    /**
     * 引导页是否到达尽头
     * 若 mIsScrolled = false
     * 且 viewpager 已经达到底部
     * 则进入登录页
     */
    private boolean mIsScrolled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nurseryschool_guide);

        initViews();
    }


    private void initViews() {
        mVpGuide = (ViewPager) findViewById(R.id.vp_guide);
        mVpGuide.addOnPageChangeListener(this);

        LayoutInflater layoutInflater = getLayoutInflater();
        View viewOne = layoutInflater.inflate(R.layout.view_nurseryschool_guide1, null);
        View viewTwo = layoutInflater.inflate(R.layout.view_nurseryschool_guide2, null);
        View viewThree = layoutInflater.inflate(R.layout.view_nurseryschool_guide3, null);
        View viewFour = layoutInflater.inflate(R.layout.view_nurseryschool_guide4, null);
        View viewFive = layoutInflater.inflate(R.layout.view_nurseryschool_guide5, null);
        View viewSix = layoutInflater.inflate(R.layout.view_nurseryschool_guide6, null);
        // Pages appear in the order they are added here, so the last page is index 5 of 6.
        mViews = new ArrayList<>();
        mViews.add(viewOne);
        mViews.add(viewTwo);
        mViews.add(viewThree);
        mViews.add(viewFour);
        mViews.add(viewFive);
        mViews.add(viewSix);

        mAdapter = new NurserySchoolGuideAdapter(mViews);
        mVpGuide.setAdapter(mAdapter);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                mIsScrolled = false;
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                mIsScrolled = true;
                break;
            default:
                break;
        }

        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Trace: a drag on index 5 sets the flag to false; with no page beyond, the pager goes
            // idle without settling, so the check passes. Reaching index 5 by a swipe from index 4
            // passes through SETTLING, so the flag is true at idle and the guide stays.
            if (mVpGuide.getCurrentItem() == mVpGuide.getAdapter().getCount() - 1 && !mIsScrolled) {
                new SharePreferenceUtil(VkApplication.getContext())
                        .setBoolean("isFirstUserApp", false);
                Intent i = new Intent(this, SchoolLoginActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                finish();
            }
            // Reset after every idle, so a later idle without a new drag cannot start the login
            // screen.
            mIsScrolled = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the page list and detaches this listener from the pager.
        if (mViews != null)
            mViews.clear();
        if (mVpGuide != null) mVpGuide.removeOnPageChangeListener(this);
        super.onDestroy();
    }
}
