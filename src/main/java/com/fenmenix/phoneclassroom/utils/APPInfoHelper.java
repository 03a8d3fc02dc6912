package com.fenmenix.phoneclassroom.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fenmenix.phoneclassroom.app.VkApplication;

/**
 * 应用信息
 */
public class APPInfoHelper {

    private APPInfoHelper() {
    }

    /**
     * 清单中的 versionName，如 "1.0.0"；读不到时返回 ""
     */
    public static String getAppVersionName() {
        Context context = VkApplication.getContext();
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
