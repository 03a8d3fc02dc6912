/*
 * Application object that stores itself and its application context in static fields during
 * onCreate. It also sets up the FileDownloader library with a custom task ID generator and
 * installs MultiDex. It holds a few mutable values that any screen can reach through getInstance:
 * a Player, an unread-news count and a new-login flag.
 */
package com.fenmenix.phoneclassroom.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.gensee.player.Player;
import com.liulishuo.filedownloader.FileDownloader;
import com.fenmenix.phoneclassroom.net.DownloadIdGenerator;

public class VkApplication extends Application {
	private static Context sContext;
	private static VkApplication sInstance;
	private Player mPlayer;
	private int unReadNewsCounts = 0;

	public int getUnReadNewsCounts() {
		return unReadNewsCounts;
	}

	public void setUnReadNewsCounts(int unReadNewsCounts) {
		this.unReadNewsCounts = unReadNewsCounts;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The static getters return null until this point, so they must not be used before the
		// application's onCreate has run.
		sInstance = this;
		sContext = getApplicationContext();

		FileDownloader.setupOnApplicationOnCreate(this)
				.idGenerator(new DownloadIdGenerator())// 任务ID生成器
				.commit();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// attachBaseContext runs before onCreate, so classes in secondary dex files can be loaded
		// by the time onCreate runs.
		MultiDex.install(this);
	}

	public static Context getContext() {
		return sContext;
	}

	public static VkApplication getInstance() {
		return sInstance;
	}

	public Player getPlayer() {
		return mPlayer;
	}

	public void setPlayer(Player mPlayer) {
		this.mPlayer = mPlayer;
	}

	private boolean isNewLogin = true;

	public boolean isNewLogin() {
		return isNewLogin;
	}

	public void setNewLogin(boolean isNewLogin) {
		this.isNewLogin = isNewLogin;
	}
}
