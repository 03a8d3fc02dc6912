/*
 * Hosts a toolbar with up navigation and a tab strip bound to a ViewPager, where each page is a
 * fragment. onCreate reads three overridable hooks: titleId gives the toolbar title, tabTitleIds
 * gives the tab labels and the page count, and newTab gives the fragment for each page. A subclass
 * can change the whole screen by overriding just these three. The options menu is inflated here,
 * so subclasses inherit it.
 */
package com.fenmenix.phoneclassroom.newui.resource;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;

/**
 * 资源中心：任务资源和公共资源两个标签页，搜索菜单由当前页的fragment处理。
 * 下载管理（ResourceDownloadActivity）用同一个标签页框架，只换标题和标签页
 */
public class ResourceCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_center);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(titleId());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The length of the title array fixes the page count, so newTab must return a fragment for
        // every index below that length.
        final int[] titles = tabTitleIds();
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when the fragment manager has no fragment
                // yet for the position, so newTab should build a new instance on each call.
                return newTab(position);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
    }

    protected int titleId() {
        return R.string.resource_center_title;
    }

    protected int[] tabTitleIds() {
        return new int[]{R.string.resource_center_tab_task, R.string.resource_center_tab_public};
    }

    protected Fragment newTab(int position) {
        // Any position other than 0 gets the public resource fragment.
        return position == 0 ? new TaskResourceFragment() : new PublicResourceFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_resource, menu);
        return true;
    }
}
