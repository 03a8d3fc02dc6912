/*
 * Superclass for screens, built on AutoLayoutActivity. It records the last resumed activity in a
 * static field and answers first-display, first-activation and first-login checks. It sends
 * RESULT_OK on every back path, initialises all DAL classes in one call, passes image recycling to
 * a Recycle helper and offers a JavaScript bridge that acts like a back press.
 */
package com.fenmenix.phoneclassroom.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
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

public class BaseActivity extends AutoLayoutActivity {
	public static final String Default_JavaScriptObject_Name = "AndroidJavaScriptObject";
	/**
	 * Cleared in the first onResume, so it stays true only until the activity has been resumed
	 * once.
	 */
	private boolean firstDisplay = true; /** 是否是第一次显示 */
	/**
	 * Static, so it is shared by every BaseActivity in the process; once it is true,
	 * isFirstActivation stops reading storage.
	 */
	private static boolean firstActivation = false; /** 获取用户第一次激活APP */
	private static Activity currentRuningActivity;
	private Recycle recycle = new Recycle();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		BaseActivity.currentRuningActivity = currentRuningActivity;
	}

	protected boolean isFirstDisplay() {
		return firstDisplay;
	}

	protected boolean isFirstActivation() {
		if (!firstActivation) {
			ContentManagement contentManagement = ContentManagement.getContentManagement();
			DALUser dalUser = DALUser.getDefaultOrEmpty();
			// The current user's FirstActivation record is missing only on first use, and it is
			// written at once with the value "false". Example: for a user with no record the first
			// call returns true and saves the record; in a new process the record exists, so the
			// call returns false.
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
		BaseActivity.firstActivation = firstActivation;
	}

	public boolean getFirstActivation() {
		return firstActivation;
	}

	protected boolean isFirstLogin() {
		// Defaults to true when the key has never been written; setLogined writes false.
		return ContentManagement.getContentManagement().getBooleanDataFromSharedPreferences(this, "FirstLogin", true);
	}

	protected void setLogined() {
		ContentManagement.getContentManagement().putBooleanDataInSharedPreferences(this, "FirstLogin", false);
	}

	public void onBackPressed(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Returns the intent this activity was started with, so the caller gets RESULT_OK even on
		// a plain back press.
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
		@JavascriptInterface
		public void callListener() {
			BaseActivity.this.onBackPressed();
		}

		@JavascriptInterface
		public void callListener(int meetingId) {
			BaseActivity.this.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home (up) button finishes directly, without the setResult that onBackPressed
		// performs.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
