/*
 * Shows five guide pages in a ViewPager. Each page is inflated once up front and kept in a list,
 * and the inner adapter adds pages to the pager and removes them as they come and go. Only the
 * fifth page has a button, which opens the help screen through NavigationController. On destroy,
 * each page's image view is passed to imageRecycle and the list is emptied.
 */
package com.fenmenix.phoneclassroom.activitys;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.TransparentStateBaseActivity;
import com.fenmenix.phoneclassroom.bll.NavigationController;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends TransparentStateBaseActivity {


    private List<View> viewlist;

    private ViewPager guideViewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewsAndInit();
    }

    /**
     * 控件查找和初始化
     */
    private void findViewsAndInit() {
        guideViewPager = (ViewPager) this.findViewById(R.id.guidelist);

        LayoutInflater LI = LayoutInflater.from(this);
        viewlist = new ArrayList<View>();
        // Inflated without a parent; instantiateItem attaches them to the pager later.
        viewlist.add(LI.inflate(R.layout.guide1, null));
        viewlist.add(LI.inflate(R.layout.guide2, null));
        viewlist.add(LI.inflate(R.layout.guide3, null));
        viewlist.add(LI.inflate(R.layout.guide4, null));
        View fiveLay = LI.inflate(R.layout.guide5, null);
        viewlist.add(fiveLay);
        Button btn_exit = (Button) fiveLay.findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 进入帮助页
                goHelpPage();
            }
        });

        ViewPagerAdapter vpa = new ViewPagerAdapter(viewlist);
        // 关联适配器
        guideViewPager.setAdapter(vpa);
    }


    private void goHelpPage() {
        NavigationController.getController().toHelpActivity(GuideActivity.this);
    }

    /**
     * Hands out the prebuilt views instead of creating new ones. The view itself serves as the
     * page key, and isViewFromObject checks it by identity.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        private List<View> viewlist;


        public ViewPagerAdapter(List<View> viewlist) {
            this.viewlist = viewlist;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the pager but keeps it in the list, so the same instance is
            // added again if the page comes back.
            if (viewlist != null) {
                container.removeView(viewlist.get(position));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (viewlist != null) {
                container.addView(viewlist.get(position));
            }
            // With a null list, the key is null and getCount reports 0 pages.
            if (viewlist == null) {
                return null;
            }
            return viewlist.get(position);
        }

        @Override
        public int getCount() {
            return viewlist == null ? 0 : viewlist.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    @Override
    protected void onDestroy() {
        // Each guide layout is expected to hold an image with id imgview, which is passed to
        // imageRecycle before the list is cleared.
        if (viewlist != null) {
            for (View v : viewlist) {
                ImageView image = (ImageView) v.findViewById(R.id.imgview);
                imageRecycle(image);
            }
            viewlist.clear();
        }
        // After the page views are released, asks the VM for a garbage collection; the call is
        // only a hint.
        System.gc();
        super.onDestroy();
    }

}
