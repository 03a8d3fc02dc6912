/*
 * Opens a local document file in the external app named by PACKAGE_NAME, or shows WPSDialog when
 * that app is absent. openOffice decides by scanning the installed package list, then either
 * starts a fixed activity in that package with a file URI or shows the install prompt. The helper
 * keeps no state apart from its singleton, which is created on the first getInstance call.
 */
package com.fenmenix.phoneclassroom.newui.resource.officce;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.util.List;

public class WPSHelper {
    private static final String PACKAGE_NAME = "cn.wps.moffice_eng";
    private static WPSHelper sInstance;

    /**
     * The second null check inside the lock stops two racing first callers from each creating an
     * instance.
     */
    public static WPSHelper getInstance(){
        if(sInstance == null){
            synchronized (WPSHelper.class){
                if(sInstance == null){
                    sInstance = new WPSHelper();
                }
            }
        }
        return sInstance;
    }

    /* 判断ＷＰＳ是否安装 */
    private boolean isInstall(Context context){
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        // A null or empty package list counts as not installed; otherwise only an exact match on
        // the package name returns true.
        if ((null == packageInfoList) || (packageInfoList.isEmpty())){
            return false;
        }

        for (PackageInfo pinfo : packageInfoList) {
            ApplicationInfo appInfo = pinfo.applicationInfo;
            String packageName = pinfo.packageName;

            if (PACKAGE_NAME.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    private void startOfficeWPS(Activity activity,String path){
        Intent intent = new Intent();
        // NEW_TASK starts the viewer in its own task rather than on top of the calling activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setClassName(PACKAGE_NAME, "cn.wps.moffice.documentmanager.PreStartActivity");
        // The raw path is turned into a file URI for the viewer to open.
        intent.setData(Uri.fromFile(new File(path)));
        // A missing target activity is logged and ignored, so openOffice returns normally with
        // nothing shown.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void openOffice(Activity activity ,String path){
        if(isInstall(activity)){
            startOfficeWPS(activity,path);
        }else{
            //WPS还没安装，请先安装WPS
            WPSDialog wpsDialog = new WPSDialog(activity);
            wpsDialog.show();
        }
    }



}
