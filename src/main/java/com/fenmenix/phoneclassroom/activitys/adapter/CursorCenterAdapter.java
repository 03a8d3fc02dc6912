/*
 * Gives a ViewPager one fragment per course category from two parallel lists, fragments and
 * titles, and builds custom tab views that show each title.
 */
package com.fenmenix.phoneclassroom.activitys.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;

import java.util.List;

/**
 * 选课中心分类页适配器，每个分类一页，标签使用自定义的标题视图
 */
public class CursorCenterAdapter extends FragmentPagerAdapter {
    private LayoutInflater mInflater;
    private List<Fragment> mFragmentList;
    private List<String> mTitleList;

    public CursorCenterAdapter(Context context, FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        mInflater = LayoutInflater.from(context);
        // Both lists are kept by reference and must be the same length, because titles are read at
        // the same position as fragments.
        mFragmentList = fragments;
        mTitleList = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        // A null fragment list means zero pages.
        return mFragmentList == null ? 0 : mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitleList.get(position);
    }

    /**
     * 自定义tabView，选中时标题变色
     */
    public View getTabView(int position) {
        // Each call inflates a new view with no parent; the caller attaches it to its tab.
        View v = mInflater.inflate(R.layout.view_cursor_center_tab, null);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_tabTitle);
        tvTitle.setText(mTitleList.get(position));
        return v;
    }
}
