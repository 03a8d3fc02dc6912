/*
 * Reads application meta-data from the package manifest once, at construction, and serves typed
 * lookups from it with caller-supplied defaults. getCustomConfig and isCategoryIndexPage interpret
 * the Custom and IndexPage values. The other constants are key names for callers to pass in.
 */
package com.fenmenix.phoneclassroom.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Config {
    /**
     * 自定义功能标签，配置为字符串
     */
    public static final String Default_Config_Key_Custom = "Custom";

    /**
     * 是否允许用户注册和登录
     */
    public static final String Default_Config_Key_AllowRegister = "AllowRegister";

    /**
     * RDPAC 重新报名通知时间切换点
     */
    public static final String Default_Config_Key_RDPACRenewNoticRepatingTime = "RDPACRenewNoticRepatingTime";

    /**
     * 是否启用真实的服务器最后同步时间
     */
    public static final String Default_Config_Key_UseRealLastSyncDate = "UseRealLastSyncDate";

    /**
     * 通知间隔
     */
    public static final String Default_Config_Key_NotificationRepeatingTime = "NotificationRepeatingTime";

    /**
     * 新闻资源大小提示阈值
     */
    public static final String Default_Config_Key_NewsResourceSizeNotice = "NewsResourceSizeNotice";

    public static final String Default_Config_Key_BaiduPushMessage_API_KEY = "api_key";
    public static final String Default_Config_Key_ServerName = "ServerName";
    public static final String Default_Config_Key_Protocol = "Protocol";


    public static final String Default_Config_Key_IndexPage = "IndexPage";
    public static final String Default_Value_IndexPage_CategoryHome = "CategoryHome";
    public static final String Default_Value_IndexPage_MainWindow = "MainWindow";
    public static final String Default_Value_Custom_Common = "Common";
    public static final String Default_Config_Key_Debug = "Debug";
    /**
     * Stays null if the package lookup fails in the constructor.
     */
    private ApplicationInfo appInfo;

    public Config(Context context) {
        try {
            // GET_META_DATA is required; without it the returned ApplicationInfo's metaData is not
            // filled in.
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.getHelper().log(String.format("\u8bfb\u53d6\u914d\u7f6eapp\u914d\u7f6e\u6587\u4ef6\u51fa\u9519:%s", e.getMessage()));
        }
    }

    public String getStringValue(String key) {
        // A null key returns null without touching the meta-data; otherwise the stored string is
        // returned, or null when the key is absent.
        if (key != null)
            return appInfo.metaData.getString(key);
        else
            return null;

    }

    /**
     * 获得字符串值的配置
     * 如果没有设置，都返回默认值
     */
    public String getStringValue(String key, String defaultValue) {
        String value = getStringValue(key);
        // An absent key and a key whose value is not a string both fall back to defaultValue.
        return (value != null) ? value : defaultValue;
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        try {
            // Bundle returns defaultValue for a missing key; the catch also maps any exception
            // from the lookup to defaultValue.
            return appInfo.metaData.getBoolean(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public int getIntValue(String key, int defaultValue) {
        try {
            return appInfo.metaData.getInt(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public Custom getCustomConfig() {
        // Without a Custom entry, the value "Common" is passed to Custom.getFromString.
        return Custom.getFromString(getStringValue(Default_Config_Key_Custom, Default_Value_Custom_Common));
    }

    public boolean isCategoryIndexPage() {
        String indexPage = getStringValue(Default_Config_Key_IndexPage);
        // The comparison is case-insensitive, so "categoryhome" also selects the category home
        // page; a missing key means false.
        return indexPage != null && indexPage.equalsIgnoreCase(Default_Value_IndexPage_CategoryHome);
    }
}
