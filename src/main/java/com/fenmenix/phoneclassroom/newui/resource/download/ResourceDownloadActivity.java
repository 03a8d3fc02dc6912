/*
 * Reuses the resource center's tab screen with its own title, two tab labels and two fragments. It
 * overrides only the three hooks that onCreate reads and inherits the menu.
 */
package com.fenmenix.phoneclassroom.newui.resource.download;

import android.support.v4.app.Fragment;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.newui.resource.ResourceCenterActivity;

/**
 * 下载管理：已下载和下载中两个标签页，搜索菜单由当前页的fragment处理
 */
public class ResourceDownloadActivity extends ResourceCenterActivity {

    @Override
    protected int titleId() {
        return R.string.resource_download_title;
    }

    @Override
    protected int[] tabTitleIds() {
        return new int[]{R.string.resource_download_tab_downloaded, R.string.resource_download_tab_downloading};
    }

    @Override
    protected Fragment newTab(int position) {
        // Position 0 is the downloaded list and any other position is the downloading list,
        // matching the label order in tabTitleIds.
        return position == 0 ? new ResourceDownloadedFragment() : new ResourceDownloadingFragment();
    }
}
