/*
 * Pages through the picture resources attached to one news item. onCreate finds views, reads the
 * "newsid" and "resourceid" string extras, and then builds the pager; this order matters because
 * initImage needs both the pager and newsid. One ImageBrowseFragment is created for each
 * picture-type resource. The pager opens on the fragment whose id equals resourceid, or on the
 * first page when there is no match.
 */
package com.fenmenix.phoneclassroom.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.Resource;

import java.util.ArrayList;
import java.util.List;

public class ImageBrowseActivity extends FragmentActivity{

    /**
     * The description text is hidden at start and given scrolling so long text can move inside its
     * bounds.
     */
    private TextView txt_descript;
    private ViewPager viewPager;
    private String newsid;
    /**
     * Holds -1 whenever the extra is missing or not numeric.
     */
    private long resourceid;

    private DALNews dalNews;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_imagebrowse);

        dalNews = DALNews.getDefaultOrEmpty();
        findViews();
        readParameters();
        initImage();
    }

    private void findViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_mainWindow);
        txt_descript = (TextView) findViewById(R.id.txt_descript);
        txt_descript.setVisibility(View.GONE);
        txt_descript.setMovementMethod(ScrollingMovementMethod.getInstance());

    }
    private void readParameters()
    {
        Intent intent = getIntent();
        // A failure is only logged, leaving newsid null for the lookup in initImage.
        try {
            newsid = intent.getStringExtra("newsid");
        }catch (Exception ex)
        {
            Log.getHelper().log("ImageBrowseActivity: 读取newsid失败.");
            ex.printStackTrace();
        }
        // The default is set before parsing, so a missing extra (parseLong of null throws) or a
        // non-numeric string both leave -1.
        resourceid = -1;
        try {
            String strResId = intent.getStringExtra("resourceid");
            resourceid = Long.parseLong(strResId);
        }catch (Exception ex)
        {
            Log.getHelper().log("ImageBrowseActivity: 读取resourceid失败.");
            ex.printStackTrace();
        }
    }

    private void initImage()
    {
        List<Resource> lstResources = dalNews.getResourceListByNewsId(newsid);

        // With no resources the pager gets no adapter and stays blank.
        if(lstResources == null || lstResources.size() <= 0)
            return;
        List<Fragment> lstFragment = new ArrayList<>();

        // The index counts positions among picture fragments only. Example: resources [text,
        // picture id 7, picture id 9] with resourceid 9 give fragments [7, 9] and index 1.
        int index = 0;
        for (Resource resource : lstResources)
        {
            if(resource.isPictureType())
            {
                lstFragment.add(new ImageBrowseFragment(this, resource.getId()));
                // The > 0 guard keeps the -1 default from ever matching a resource.
                if(resourceid > 0  && resourceid == resource.getId()) {
                    index = lstFragment.size() - 1;
                }
            }
        }

        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), lstFragment));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The index is never negative, so an unmatched resourceid opens the first picture.
        viewPager.setCurrentItem(index > 0 ? index : 0);
    }

    /**
     * Only the back button id is handled; clicks from any other view are ignored.
     */
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.imgBtn_back:
                onBackPressed();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * getItem returns the same prebuilt fragment instance for a position rather than creating a
     * new one.
     */
    private class FragmentAdapter extends FragmentPagerAdapter {

        List<Fragment> fragmentList;

        public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int i) {
            return fragmentList.get(i);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

}
