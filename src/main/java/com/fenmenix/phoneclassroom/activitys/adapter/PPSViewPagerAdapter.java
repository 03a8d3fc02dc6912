/*
 * Serves a fragment pager a fixed list of fragments and a matching array of tab titles, both read
 * by page position; a null list counts as zero pages.
 */
package com.fenmenix.phoneclassroom.activitys.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class PPSViewPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> mList;
    private String[] titles;

    public PPSViewPagerAdapter(FragmentManager fm, List<Fragment> list, String[] titles) {
        super(fm);
        mList = list;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
    	// titles must hold an entry for every position in mList.
    	return titles[position];
    }
}
