/*
 * Shows a swipeable set of help pages and then leaves for the loading screen. Which pages appear
 * depends on the configured customization. The pages are inflated once into a single list, and the
 * pager adapter shares that same list. The exit button on the last page marks the help as seen and
 * navigates onward. onDestroy recycles the bitmaps held by the pages' image views and then empties
 * the shared list.
 */
package com.fenmenix.phoneclassroom.activitys;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.base.TransparentStateBaseActivity;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.Custom;
import com.fenmenix.phoneclassroom.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends TransparentStateBaseActivity {

    /**
     * Pager that displays the pre-inflated help pages.
     */
    private ViewPager helpViewPager;
    /**
     * The same list instance is handed to ViewPagerAdapter, so clearing it in onDestroy also
     * empties what the adapter serves.
     */
    private List<View> viewlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        findViewsAndInit();
    }

    private void findViewsAndInit() {
        helpViewPager = findViewById(R.id.helplist);

        LayoutInflater inflater = LayoutInflater.from(this);
        viewlist = new ArrayList<>();
        View tempView = null;
        Button btn = null;
        // The customization picks the page set: RDPAC gets one page, KINDERGARTEN gets three
        // (help1, help2, helpend), and any other value gets two (help1, helpend).
        Custom cust = ContentManagement.getContentManagement().getSysConfig().getCustomConfig();
        if (cust == Custom.RDPAC) {
            tempView = inflater.inflate(R.layout.helprdpac, null);
            viewlist.add(tempView);
            // In each branch the button is looked up only in the last page inflated, so the exit
            // control must live in that final layout.
            btn = tempView.findViewById(R.id.btn_exit);
        } else if (cust == Custom.KINDERGARTEN) {
            tempView = inflater.inflate(R.layout.help1, null);
            viewlist.add(tempView);
            tempView = inflater.inflate(R.layout.help2, null);
            viewlist.add(tempView);
            tempView = inflater.inflate(R.layout.helpend, null);
            viewlist.add(tempView);
            btn = tempView.findViewById(R.id.btn_exit);
        } else {
            tempView = inflater.inflate(R.layout.help1, null);
            viewlist.add(tempView);
            tempView = inflater.inflate(R.layout.helpend, null);
            viewlist.add(tempView);
            btn = tempView.findViewById(R.id.btn_exit);
        }

        // If the final layout has no btn_exit, no listener is attached and the pages simply cannot
        // be exited from here.
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goLoadingPage();
                }
            });
        }
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(viewlist);
        helpViewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onDestroy() {
        // Frees bitmap memory eagerly for every page that has an imgview showing a BitmapDrawable;
        // the isRecycled check avoids recycling the same bitmap twice.
        if(viewlist != null)
        {
            for(View vw : viewlist)
            {
                ImageView img = vw.findViewById(R.id.imgview);
                if(img != null){
                    Drawable drawable = img.getDrawable();
                    if (drawable != null && drawable instanceof BitmapDrawable) {
                        BitmapDrawable bitDraw = (BitmapDrawable) drawable;
                        Bitmap bitmap = bitDraw.getBitmap();
                        if(bitmap != null && !bitmap.isRecycled()){
                            bitmap.recycle();
                        }
                    }

                }
            }
        }
        // Clearing happens after recycling because the loop above needs the pages; the adapter
        // sees zero pages afterwards.
        if(viewlist != null)
            viewlist.clear();
        super.onDestroy();
    }

    /**
     * Serves pre-built views rather than creating them, so a page keeps its state while it is
     * swiped away and back.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        private List<View> viewlist;

        public ViewPagerAdapter(List<View> viewlist) {
            this.viewlist = viewlist;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached from the container and stays in the list, so
            // instantiateItem can add it again later.
            if(viewlist != null)
                container.removeView(viewlist.get(position)); // 删除页卡
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡

            if(viewlist != null)
                container.addView(viewlist.get(position));

            // The page view itself is the key object, which is why isViewFromObject can compare by
            // identity.
            return viewlist == null ? null : viewlist.get(position);
        }

        @Override
        public int getCount() { // 返回页卡的数量
            // A null list reports zero pages, so the pager shows nothing instead of failing.
            return viewlist == null ? 0 : viewlist.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Stores false under "isFirstUserApp" in shared preferences before handing off to the loading
     * activity.
     */
    private void goLoadingPage() {
        SharePreferenceUtil util = new SharePreferenceUtil(VkApplication.getContext());
        util.setBoolean("isFirstUserApp", false);
        NavigationController.getController().toLoadingActivity(this);
    }

}
