/*
 * Feeds a ViewPager from a list of views the caller builds. Each page adds the view at its index
 * to the container and returns that same view as the page key, which isViewFromObject then
 * compares by identity.
 */
package com.fenmenix.phoneclassroom.activitys.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页适配器，页面由调用者预先创建
 */
public class NurserySchoolGuideAdapter extends PagerAdapter {

    private List<View> mViews;

    public NurserySchoolGuideAdapter(List<View> views) {
        this.mViews = views;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so the pager stays empty instead of failing.
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
