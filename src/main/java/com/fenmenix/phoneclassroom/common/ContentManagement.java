/*
 * Holds app-wide state in one lazily created instance: the system Config, protocol and server
 * address, current user, device identifiers and screen size, all filled by initSystemData, which
 * must run before the URL builders or getServerAddress since they read config, protocol and
 * serverName. Persistent settings go through one private SharedPreferences file, with int and
 * boolean helpers layered over the string getter and setter. The API URL methods differ only in
 * path and in which of three base paths they use. setServerAddress rewrites the stored settings,
 * recomputes serverName and reloads NetHelper.
 */
package com.fenmenix.phoneclassroom.common;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.fenmenix.phoneclassroom.bll.ImageLoadHelper;
import com.fenmenix.phoneclassroom.common.crypto.MD5;
import com.fenmenix.phoneclassroom.model.User;
import com.fenmenix.phoneclassroom.net.retrofit.NetHelper;

import java.security.NoSuchAlgorithmException;

//全局信息管理中心,单例模式
public class ContentManagement {
	/**
	 * Single shared instance, created on the first call to getContentManagement and then returned
	 * to every later caller.
	 */
	private static ContentManagement helper;
	
	/**
	 * Loaded in initSystemData and null until then, so getServerAddress and getSysConfig callers
	 * depend on that call having run.
	 */
	private Config config;
	
	/**
	 * Scheme placed before "://" in every URL built here, read from the config entry "Protocol".
	 */
	private String protocol;
	/**
	 * Host part of every URL; recomputed by setServerAddress so later URL calls pick up a changed
	 * address.
	 */
	private String serverName;
	//RDPAC续费服务器地址
	private String rsServerName;
	private User user;
	
	/**
	 * Each identifier is filled in its own try block in initSystemData and stays null if that step
	 * fails; the getters below turn null into an empty string so getEquipmentId can join them.
	 */
	private String imei;
	private String deviceHeardwareCode;
	private String wifiMac;
	private String blueToothMac;
	
	/**
	 * Zero until initSystemData measures the display; the getters substitute 800 and 480 for any
	 * non-positive value.
	 */
	private int screenWidth = 0;
	private int screenHeigh = 0;
	
	public static String DEFAULT_ADVERTISING_VERSION = "VK1.0";

	//--------------------------------------------------------
	//SharedPreferences的key
	public static final String SharedPreferences_Key_PreferencesName = "Base";

	public static final String SharedPreferences_Key_LastLoginUserCachePassword = "LastLoginUserCachePassword";
	public static final String SharedPreferences_Key_LastLoginUserLoginId = "LastLoginUserLoginId";
	public static final String SharedPreferences_Key_LastLoginUserPassword = "LastLoginUserPassword";
	public static final String SharedPreferences_Key_LastLoginUserServerId = "LastLoginUserServerId";
	public static final String SharedPreferences_Key_FirstLogin = "FirstLogin";
	public static final String SharedPreferences_Key_ServerIP = "ServerIP";
	public static final String SharedPreferences_Key_ServerIPAuto ="ServerIPAuto";
	public static final String SharedPreferences_Key_LastSyncTime="LastSyncTime";
	public static final String SharedPreferences_Key_GetALLCommentLastSyncTime="GetALLCommentLastSyncTime";
	public static final String SharedPreferences_Key_EquipmentId = "EquipmentId";
	public static final String SharedPreferences_Key_RDPACRenewNotic = "RDPACRenewNotic";
	public static final String SharedPreferences_Key_RDPACRenewNoticDays = "RDPACRenewNoticDays";
	public static final String SharedPreferences_Key_ReportServiceURL = "ReportServiceURL"; 
	public static final String SharedPreferences_Key_BaiduPushMessageChannelId="BaiduPushMessageChannelId";
	
	public static final String SharedPreferences_Key_LastGetNewPublishedMessagesTime="LastGetNewPublishedMessagesTime";
	public static final String SharedPreferences_Value_LastSyncTime="1990/01/01 00:00:00.000";
	public static final String Default_Min_LastSyncTime_Value="1990/01/01 00:00:00.000";
	public static final String SharedPreferences_Key_MaxVersion = "MaxVersion";
	
	public static final String SharedPreferences_Key_UnReadNewPublishedMessagesCount="UnReadNewPublishedMessagesCount";
	public static final String SharedPreferences_Key_UnReadNewPublishedMessagesContent="UnReadNewPublishedMessagesContent";
	
	public static final String SharedPreferences_Key_UpdateVersionUrl="UpdateVersionUrl";
	public static final String SharedPreferences_Key_UpdateVersionDescription = "UpdateVersionDescription";
	
	//--------------------------------------------------------
	private ContentManagement(){
		
	}
	
    public static ContentManagement getContentManagement(){
    	// Lazy creation: the first caller creates the instance, later callers receive the same
    	// one.
    	if(helper == null)helper = new ContentManagement();
    	return helper;
    }
    
    //系统初始化
    @SuppressWarnings("deprecation")	
	public void initSystemData(Context activity){
    	// Config must exist first, because getServerAddress reads it when the auto-server flag is
    	// on.
    	config = new Config(activity);
    	
    	protocol = config.getStringValue("Protocol");
    	
    	serverName = getServerAddress(activity);
    	
	    // Pixel size of the default display at the moment of this call.
	    DisplayMetrics mDisplayMetrics = new DisplayMetrics();
	    ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(mDisplayMetrics);
	    screenWidth = mDisplayMetrics.widthPixels;
	    screenHeigh = mDisplayMetrics.heightPixels;
    
	    // Separate try blocks mean a failure, such as a missing permission or service, leaves only
	    // that field null and does not stop the remaining steps.
	    try
	    {
	    	TelephonyManager manager_phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	    	imei = manager_phone.getDeviceId();
	    }
	    catch (Exception e) 
	    {
			e.printStackTrace();
		}
	    
	    try
	    {
	    	// Because the left operand "35" is a String, each + appends the next single digit (a
	    	// length modulo 10) instead of adding, giving "35" plus 13 digits, 15 characters; for
	    	// example a BOARD of length 7 and a BRAND of length 12 contribute "7" then "2".
	    	deviceHeardwareCode = "35"+//we make this look like a valid IMEI
		         Build.BOARD.length()%10+ Build.BRAND.length()%10+
		         Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10+
		         Build.DISPLAY.length()%10 + Build.HOST.length()%10+
		         Build.ID.length()%10 + Build.MANUFACTURER.length()%10+
		         Build.MODEL.length()%10 + Build.PRODUCT.length()%10+
		         Build.TAGS.length()%10 + Build.TYPE.length()%10+
		         Build.USER.length()%10;
	    }
	    catch (Exception e) 
	    {
			e.printStackTrace();
		}
	    
	    try
	    {
	    	WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
	    	WifiInfo info = wifi.getConnectionInfo();
	    	wifiMac = info.getMacAddress();
	    }
	    catch (Exception e) 
	    {
			e.printStackTrace();
		}
	    
	    try
	    {
	    	BluetoothAdapter blueTooth = BluetoothAdapter.getDefaultAdapter();
	        if (blueTooth != null) {
	        	blueToothMac = BluetoothAdapter.getDefaultAdapter().getAddress();
	        }
	    }
	    catch (Exception e) 
	    {
			e.printStackTrace();
		}
	    
	    ImageLoadHelper.initUniversalImageLoader(activity);
	    
	    // The renewal notice is on until the user switches it.
	    if(getDataFromSharedPreferences(activity,SharedPreferences_Key_RDPACRenewNotic,null) == null)putBooleanDataInSharedPreferences(activity,SharedPreferences_Key_RDPACRenewNotic,true);
    }
    
    //获取设备ID
  	public String getEquipmentId(Context context){
  		// The id is computed once and cached under EquipmentId; later calls return the stored
  		// value even if the device identifiers change.
  		String id = getDataFromSharedPreferences(context, SharedPreferences_Key_EquipmentId, null);
  		if(id == null){
  			try{
  				// Hash of the four identifiers joined together; a missing one contributes an empty
  				// string.
  				id = MD5.getMD5((getIMEI()+getDeviceHeardwareCode()+getWifiMac()+getBlueToothMac()));
  			}
  			catch (NoSuchAlgorithmException e)
  			{
  				e.printStackTrace();
  			}
  			// If hashing failed or produced fewer than 32 characters, a UUID from Tools is stored
  			// instead.
  			if(id == null || id.length() < 32)id = Tools.getTools().createUUID();
  			putDataInSharedPreferences(context, SharedPreferences_Key_EquipmentId, id);
  		}
  		return id;
  	}
      
    //获取应用版本号
  	public String getAppVersionName(Context context) {
		// Stays "" when the package lookup throws, and an empty or null versionName also returns
		// "", so the result is never null.
		String pName = "";
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			pName = pinfo.versionName;
			if(TextUtils.isEmpty(pName))return "";
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return pName;
	}
  	
  	//版本1是否比版本2老旧
  	public boolean isAppVersionExpired(Context context,String version2){
  		if(TextUtils.isEmpty(version2))return false;
  		String version1 = getAppVersionName(context);
  		String[] versionStrings1 = version1.split("\\.");
		String[] versionStrings2 = version2.split("\\.");
		if(versionStrings2 != null && versionStrings2.length > 0){
			for(int i = 0;i < versionStrings2.length;i++){
				if(versionStrings1.length > i){
					int value1;
					try
					{
						// value1 comes from version2 and value2 from the installed version; an
						// unparsable version2 segment yields false.
						value1 = Integer.parseInt(versionStrings2[i]);
					}
					catch (Exception e)
					{
						return false;
					}
					int value2;
					try
					{
						// An unparsable installed segment yields true; for example an empty
						// installed name "" splits into one empty segment that fails to parse, so
						// any version2 with a numeric first segment counts as newer.
						value2 = Integer.parseInt(versionStrings1[i]);
					}
					catch (Exception e)
					{
						return true;
					}
					if(value1 > value2)return true;
					else if(value1 < value2)return false;
				}
			}
		}
		return false;
  	}
  	
  	//获取手机IEMI
  	public String getIMEI(){
  		return imei == null ? "" : imei;
  	}
  	
  	//获取硬件组合设备码
  	public String getDeviceHeardwareCode(){
  		return deviceHeardwareCode == null ? "" :  deviceHeardwareCode;
  	}
  	
  	//获取wifi MAC
  	public String getWifiMac(){
  		return wifiMac == null ? "" : wifiMac;
  	}
  	
  	//获取蓝牙MAC
  	public String getBlueToothMac(){
  		return blueToothMac == null ? "" : blueToothMac;
  	}
  	
  	//获取手机屏幕宽度
  	public int getScreenWidth(){
  		return screenWidth <= 0 ? 800 : screenWidth;
  	}
  	
  	//获取手机屏幕高度
  	public int getScreenHeigh(){
  		return screenHeigh <= 0 ? 480 : screenHeigh;
  	}
	
  	//从SharedPreferences获取数据
  	public String getDataFromSharedPreferences(Context context,String key,String defaultValue){
  		// Every value lives in this one private file as a string; the typed helpers below convert
  		// on read.
  		SharedPreferences sharedPreferences = context.getSharedPreferences(SharedPreferences_Key_PreferencesName, Context.MODE_PRIVATE);
  		return sharedPreferences.getString(key, defaultValue);
  	}
  	
  	//从SharedPreferences获取int型数据,如果失败则返回默认值
  	public int getIntDataFromSharedPreferences(Context context,String key,int defaultValue){
  		int result = defaultValue;
  		try{
  			// A missing key gives null and parseInt(null) throws, so both missing and non-numeric
  			// values fall back to defaultValue.
  			result = Integer.parseInt(getDataFromSharedPreferences(context, key, null));
  		}
  		catch (Exception e)
  		{
  		}
  		return result;
  	}
  	
  	//从SharedPreferences获取BOOLEAN值,失败则返回默认值
  	public boolean getBooleanDataFromSharedPreferences(Context context,String key,boolean defaultValue){
  		boolean result = defaultValue;
  		try{
  			String data = getDataFromSharedPreferences(context, key, null);
  			// Otherwise Boolean.parseBoolean is true only for "true" in any letter case, so a
  			// stored "yes" or "1" reads as false.
  			if(data == null)result = defaultValue;
  			else result = Boolean.parseBoolean(data);
  		}
  		catch (Exception e)
  		{
			e.printStackTrace();
  		}
  		return result;
  	}
  	
  	//保存数据到SharedPreferences
  	public void putDataInSharedPreferences(Context context,String key,String value){
		SharedPreferences sharedPreferences = context.getSharedPreferences(SharedPreferences_Key_PreferencesName, Context.MODE_PRIVATE);
  		Editor editor = sharedPreferences.edit();
  		editor.putString(key, value);
  		// commit writes synchronously before returning, so a read right after sees the value.
  		editor.commit();
  	}
  	
  	public void putBooleanDataInSharedPreferences(Context context,String key,boolean value){
  		// Booleans are kept as the text "true" or "false", which
  		// getBooleanDataFromSharedPreferences parses back.
  		putDataInSharedPreferences(context,key, String.valueOf(value));
  	}
	
	//获取系统配置
	public Config getSysConfig(){
		return config;
	}
	
	//设置当前登录用户
	public void setCurrentUser(User user){
		this.user = user;
	}
	
	//获取当前登录用户
	public User getCurrentUser(){
		return user;
	}
	
	//获取服务器地址(SharedPreferences中获取)
	public String getServerAddress(Context context){
		// Auto mode is assumed when the flag was never stored and uses the config's ServerName;
		// otherwise the saved ServerIP is used, or "" if none was saved.
		return getBooleanDataFromSharedPreferences(context, ContentManagement.SharedPreferences_Key_ServerIPAuto,true) ? 
				config.getStringValue("ServerName") : getDataFromSharedPreferences(context, ContentManagement.SharedPreferences_Key_ServerIP, "");
	}
	
	//设置地址(是否采用默认,如果设置默认则只保存系统配置地址)
	public void setServerAddress(Context context,boolean isAuto,String serverAddress){
		// In auto mode the previously saved ServerIP is left in place and is ignored by
		// getServerAddress.
		if(isAuto)putDataInSharedPreferences(context, ContentManagement.SharedPreferences_Key_ServerIPAuto, Boolean.TRUE.toString());
		else {
			putDataInSharedPreferences(context, ContentManagement.SharedPreferences_Key_ServerIPAuto, Boolean.FALSE.toString());
			putDataInSharedPreferences(context, ContentManagement.SharedPreferences_Key_ServerIP, serverAddress);
		}
		// Refreshes the cached serverName and the Retrofit client so requests made after this call use the new address.
		serverName = getServerAddress(context);
		NetHelper.reload(context);
	}
	
	//获取到的高版本
	public String getMaxVersion(Context context){
		// Null when no maximum version has been recorded, which makes the notice methods below
		// return false or do nothing.
		return getDataFromSharedPreferences(context, ContentManagement.SharedPreferences_Key_MaxVersion, null);
	}
	
	public void setMaxVersion(Context context,String maxVersion){
		putDataInSharedPreferences(context, ContentManagement.SharedPreferences_Key_MaxVersion, maxVersion);
	}
	
	//是否存在高版本
	public boolean hasNewVersionNotic(Context context){
		boolean result = false;
		String maxVersion = getMaxVersion(context);
		// The version string itself serves as a preference key holding the flag written by
		// setNewVersionNotic; e.g. MaxVersion "2.1" with key "2.1" holding "true" gives true.
		if(maxVersion != null)result = getBooleanDataFromSharedPreferences(context, maxVersion, false);
		return result;
	}
	
	//是否存在高版本链接(不包含链接已供下载)
	public boolean existNewVersionNotic(Context context){
		boolean result = false;
		String maxVersion = getMaxVersion(context);
		if(maxVersion != null){
			String downLoadUrl = getDataFromSharedPreferences(context, maxVersion, null);
			// True whenever any string is stored under the version key, including "false" written
			// by setNewVersionNotic.
			result = downLoadUrl != null;
		}
		return result;
	}
	
	//设置高版本状态
	public void setNewVersionNotic(Context context,boolean isNew){
		String maxVersion = getMaxVersion(context);
		// Does nothing when no maximum version is stored, so setMaxVersion has to run first.
		if(maxVersion != null)putDataInSharedPreferences(context, maxVersion, String.valueOf(isNew));
	}
	
	//--------------------------------------------------------------------
	//各Web API接口地址
	
	//登录接口
	public String getLoginAPIUrl(){
		return getAPIUrl("logIn");
	}
	
	//注册接口
	public String getRegisterAPIUrl(){
		return getAPIUrl("UserRegister");
	}
	
	//获取分类列表
	public String getCategoryListAPIUrl(){
		return getAPIUrl("GetCategory");
	}
	
	//获取新闻列表
	public String getNewsListAPIUrl(){
		return getAPIUrl("GetHomedata");
	}
	
	//提交学习(阅读)记录
	public String getAddReadRecordAPIUrl(){
		return getAPIUrl("AddReadRecord");
	}
	
	//获取评论列表
	public String getCommentListAPIUrl(){
		return getAPIUrl("GetComments");
	}
	
	//提交评论
	public String getAddCommentAPIUrl(){
		return getAPIUrl("SubmitComment");
	}
	
	//删除一条评论
	public String getDeleteCommentAPIUrl(){
		return getAPIUrl("DeleteComment");
	}
	
	// 获取最新发布消息
	public String getPublishedMessagesAPIUrl(){
		return getAPIUrl("GetPublishedMessages");
	}
	
	//意见反馈
	public String getFeedbackAPIUrl(){
		return getAPIUrl("SubmitFeedback");
	}
	
	//提交签到记录
	public String getUploadSignRecordAPIUrl(){
		return getAPIUrl("UploadSignRecord");
	}
	
	//根据用户名提交签到
	public String getUploadSignRecordByStudentAPIUrl(){
		return getAPIUrl("UploadSignRecordByStudent");
	}
	
	//提交报名表单
	public String getSubmitApplyAPIUrl(){
		return getAPIUrl("SubmitApply");
	}
	
	//根据用户名抽奖
	public String getBringPrizeAPIUrl(){
		return getAPIUrl("BringPrize");
	}
	
	//提交投票
	public String getVoteSubmitAPIUrl(){
		return getAPIUrl("Vote");
	}
	
	//获取投票结果排名
	public String getVoteTopOrderAPIUrl(){
		return getAPIUrl("GetVoteResult");
	}
	
	//获取点赞数量(每隔一段时间取)
	public String getSupportAPIUrl(){
		return getAPIUrl("Support");
	}
	
	//获取业务统计分类列表
	public String getTaskCategoryAPIUrl(){
		// Unlike getTaskListAPIUrl, this uses the ULTask base path.
		return getYwylAPIUrl("GetTaskCategory");
	}
	
	//获取业务统计当前任务
	public String getTaskListAPIUrl(){
		return getAPIUrl("GetTaskList");
	}
	
	//获取单个任务信息
	public String getSingleTaskAPIUrl(){
		return getYwylAPIUrl("GetCurrentTaskRecord");
	}
	
	//获取RD证书列表
	public String getRDPACCertificateAPIUrl(){
		return getRDPACAPIUrl("GetCertificate");
	}
	
	//获取IM分类列表
	public String getRDPACCategoryAPIUrl(){
		return getRDPACAPIUrl("GetCategory");
	}
	
	//获取学章通知
	public String getRDPACCourseLearningNoticeAPIUrl(){
		return getRDPACAPIUrl("GetCourseLearningNotice");
	}
	
	//获取考试列表
	public String getRDPACExamListAPIUrl(){
		return getRDPACAPIUrl("GetExamList");
	}
	
	private String getAPIUrl(String path){
		return String.format("%s://%s/MicrClassRoom/%s", protocol,serverName,path);
	}
	
	private String getYwylAPIUrl(String path){
		// Same pattern under the ULTask base path, used by the task category and single-task URLs.
		return String.format("%s://%s/ULTask/%s", protocol,serverName,path);
	}
	
	private String getRDPACAPIUrl(String path){
		// Same pattern under MicrClassRoomRDPAC, used by the four RDPAC URL methods.
		return String.format("%s://%s/MicrClassRoomRDPAC/%s", protocol,serverName,path);
	}
	
	//--------------------------------------------------------------------
	//广告接口
	public String getAdversingAPIUrl(){
		return getAPIUrl("GetADs");
	}
	
	//--------------------------------------------------------------------
	//图片获取地址
	//更多图标
	public String getMoreImageUrl(){
		// Built directly rather than through getAPIUrl, so this image path hangs off the server
		// root instead of MicrClassRoom.
		return String.format("%s://%s/Files/Message/categorymore.png", protocol,serverName);
	}
	
	public String getTaskElementRecordListUrl() {
		return getAPIUrl("GetTaskElementRecordList");
	}

	public String getCertificateListByUser() {
		return getAPIUrl("GetCertificateListByUser");
	}
	
	public String getNurserSchoolRegister(){
		return getAPIUrl("MusicUserRegister");
	}
	
	public String getElectiveTaskListUrl() {
		return getAPIUrl("GetElectiveTaskList");
	}
	
	public String addTaskElectiveRecordUrl() {
		return getAPIUrl("AddTaskElectiveRecord");
	}
	
	public String getTaskElectiveCategoryUrl() {
		return getAPIUrl("GetTaskElectiveCategory");
	}
}
