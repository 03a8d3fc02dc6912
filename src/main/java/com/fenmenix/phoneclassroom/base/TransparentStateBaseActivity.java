/*
 * Screen base with the same duties as BaseActivity: tracking the last resumed activity,
 * first-display, activation and login checks, RESULT_OK back handling, DAL setup, image recycling
 * and a JavaScript bridge. On API 19 and later it also makes the status bar translucent. Its
 * static fields are its own, so activation state and the current activity are tracked apart from
 * BaseActivity's.
 */
package com.fenmenix.phoneclassroom.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.Recycle;
import com.fenmenix.phoneclassroom.dao.DALCommon;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.dao.DALRdpacRenew;
import com.fenmenix.phoneclassroom.dao.DALSignin;
import com.fenmenix.phoneclassroom.dao.DALTask;
import com.fenmenix.phoneclassroom.dao.DALUser;
import com.fenmenix.phoneclassroom.model.UserConfig;
import com.zhy.autolayout.AutoLayoutActivity;

public class TransparentStateBaseActivity extends AutoLayoutActivity {
	public static final String Default_JavaScriptObject_Name = "AndroidJavaScriptObject";
	/**
	 * Becomes false in the first onResume and stays false for this instance.
	 */
	private boolean firstDisplay = true; // 是否是第一次显示
	/**
	 * Static and shared across this class's instances; a true value short-circuits the storage
	 * lookup in isFirstActivation.
	 */
	private static boolean firstActivation = false; // 获取用户第一次激活APP
	private static Activity currentRuningActivity;
	private Recycle recycle = new Recycle();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// API 19 is the first level that has FLAG_TRANSLUCENT_STATUS; with it set, the window
		// content starts behind the status bar.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	protected void onResume() {
		currentRuningActivity = this;
		firstDisplay = false;
		super.onResume();
	}

	public static Activity getCurrentRuningActivity() {
		return currentRuningActivity;
	}

	public static void setCurrentRuningActivity(Activity currentRuningActivity) {
		TransparentStateBaseActivity.currentRuningActivity = currentRuningActivity;
	}

	protected boolean isFirstDisplay() {
		return firstDisplay;
	}

	protected boolean isFirstActivation() {
		if (!firstActivation) {
			ContentManagement contentManagement = ContentManagement.getContentManagement();
			DALUser dalUser = DALUser.getDefaultOrEmpty();
			// A missing FirstActivation record for the current user means first use; the record is
			// saved straight away, so later calls and later process starts find it and return
			// false.
			if (dalUser.getUserConfig(contentManagement.getCurrentUser().getId(), "FirstActivation") == null) { // 第一次使用
				firstActivation = true;
				dalUser.saveUserConfig(
						new UserConfig(contentManagement.getCurrentUser().getId(), "FirstActivation", false + ""));
			} else {
				firstActivation = false;
			}
		}
		return firstActivation;
	}

	public static void setFirstActivation(boolean firstActivation) {
		TransparentStateBaseActivity.firstActivation = firstActivation;
	}
	
	protected boolean isFirstLogin(){
		// Returns true until setLogined has stored false under the FirstLogin key.
		return ContentManagement.getContentManagement()
				.getBooleanDataFromSharedPreferences(this, "FirstLogin", true);
	}
	
	protected void setLogined(){
		ContentManagement.getContentManagement()
				.putBooleanDataInSharedPreferences(this, "FirstLogin", false);
	}

	public void onBackPressed(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Sends RESULT_OK with the starting intent, so a plain back press still reports success to
		// the caller.
		setResult(RESULT_OK, getIntent());
		finish();
	}

	protected void onBackPressed(Intent intent) {
		setResult(RESULT_OK, intent);
		finish();
	}

	public static void initAllDALs(Context context) {
		DALNews.initDAL(context);
		DALUser.initDAL(context);
		DALCommon.initDAL(context);
		DALSignin.initDAL(context);
		DALRdpacRenew.initDAL(context);
		DALTask.initDAL(context);
	}

	/** 释放掉ImageView资源 */
	public void imageRecycle(final ImageView imageView) {
		recycle.imageRecycle(imageView);
	}

	/** 释放掉ImageButton资源 */
	public void imageRecycle(final ImageButton imageButton) {
		recycle.imageRecycle(imageButton);
	}

	/** 释放掉利用background给View资源 */
	public void imageRecycleByAndroidBackground(final View view) {
		recycle.imageRecycleByAndroidBackground(view);
	}

	/**
	 * Call back Java function from JavaScript
	 */
	public class JavaScriptObject {
		/**
		 * Both overloads can be called from page script once an instance is added to a WebView,
		 * and each ends the activity through onBackPressed.
		 */
		@JavascriptInterface
		public void callListener() {
			TransparentStateBaseActivity.this.onBackPressed();
		}

		@JavascriptInterface
		public void callListener(int meetingId) {
			TransparentStateBaseActivity.this.onBackPressed();
		}
	}
}
