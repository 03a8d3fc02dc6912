/*
 * Pages a fixed list of prebuilt views: each page's key object is the view itself, which is added
 * to the container when shown and removed when destroyed.
 */
package com.fenmenix.phoneclassroom.livevideo;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class EmoticonAdapter extends PagerAdapter {
    private List<View> mList;

    public EmoticonAdapter(List<View> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // A null list reports zero pages instead of throwing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the very view it added.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mList.get(position));
        return mList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mList.get(position));
    }
}
