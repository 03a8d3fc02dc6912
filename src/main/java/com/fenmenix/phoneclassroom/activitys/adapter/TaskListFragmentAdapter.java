/*
 * Feeds a ViewPager with the given fragments by index and builds a custom tab view for each page,
 * pairing the icon and title at that page's index.
 */
package com.fenmenix.phoneclassroom.activitys.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;

import java.util.List;

/**
 * @describe:任务列表适配器
 */

public class TaskListFragmentAdapter extends FragmentPagerAdapter {
    private   LayoutInflater mInflater;
    private   List<Fragment> mFragmentList;
    private   String[]       titles;
    private   int[]          icons;

    public TaskListFragmentAdapter(Context mContext,
                                   FragmentManager fm,
                                   List<Fragment> fragments,
                                   String[] tabTitles, int[] tabIcons) {
        super(fm);
        mFragmentList = fragments;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        titles = tabTitles;
        icons = tabIcons;
    }

    /**
     * Return the Fragment associated with a specified position.
     *
     * @param position
     */
    @Override
    public Fragment getItem(int position) {
        // Fragments come straight from the supplied list, so it must hold one fragment per page in
        // page order.
        return mFragmentList.get(position);
    }

    /**
     * Return the number of views available.
     */
    @Override
    public int getCount() {
        return (mFragmentList == null ? 0 : mFragmentList.size());
    }

    /**
     * Builds a new tab view on each call, inflated without a parent, so the root's layout params
     * are not applied. Titles and icons are read at the same position, so both arrays need at
     * least as many entries as there are pages, otherwise indexing throws
     * ArrayIndexOutOfBoundsException.
     */
    public View getTabView(int position) {
        // 自定义tabView
        View v = mInflater.inflate(R.layout.view_task_list_tab, null);

        ImageView iv_tabIcon = (ImageView) v.findViewById(R.id.iv_tabIcon);
        TextView tv_tabTitle = (TextView) v.findViewById(R.id.tv_tabTitle);
        iv_tabIcon.setImageResource(icons[position]);
        tv_tabTitle.setText(titles[position]);
        return v;
    }
}
