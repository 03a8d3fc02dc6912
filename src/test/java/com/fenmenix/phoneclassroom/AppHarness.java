package com.fenmenix.phoneclassroom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Test harness: the server stand-in on a free port, which the app's manifest setting ServerName is pointed at, a fresh app state, and
 *  a loop that runs the main looper (and follows the activities the app starts) until a condition holds. */
public final class AppHarness {
	private static final String[] SINGLETONS = { "common.ContentManagement", "common.AuthenticationManager",
			"common.xml.XMLBase", "common.file.FileManager", "common.Tools", "common.Log", "common.notice.NoticeManager",
			"common.network.RequestHelper", "common.network.DownloadHelper", "net.retrofit.NetHelper", "net.DownloadManager",
			"dao.DALUser", "dao.DALNews", "dao.DALCommon", "dao.DALSignin", "dao.DALRdpacRenew", "dao.DALTask",
			"dao.DALSubordinate", "bll.ServerDataHandler", "bll.AdvertisingServerDataHandler", "bll.NavigationController",
			"constant.VersionConstants", "constant.GiftCardManager", "config.NeedUpdateCategories", "config.ParserXmlFactory",
			"newui.school.login.VerificationCodeManager", "base.BaseActivity", "base.TransparentStateBaseActivity" };

	private static server.Server server;
	private static final List<ActivityController<?>> launched = new ArrayList<>();

	private AppHarness() {
	}

	/** Fresh state for a test: the app's singletons and the shared database helper are dropped, and
	 *  the server stand-in is (re)started with its seed data. */
	public static server.Server start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		launched.clear();
		resetStatics();
		stopServer();
		server = new server.Server(0).start();
		metaData().putString("ServerName", server.base().substring("http://".length()));
		return server;
	}

	/** The end of a test: the activities it launched stop and their windows close, so that none of them is laid out
	 *  in the next test (destroying them would run the survey screen's System.exit), and the server stops. */
	public static void stopServer() {
		for (ActivityController<?> c : launched)
			if (!c.get().isDestroyed()) {
				c.pause().stop();
				if (c.get().getWindow().getDecorView().isAttachedToWindow())
					c.get().getWindowManager().removeViewImmediate(c.get().getWindow().getDecorView());
			}
		launched.clear();
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** The manifest's meta-data as the app reads it; a test changes a setting (Custom, ServerName) here. */
	public static Bundle metaData() {
		Context c = RuntimeEnvironment.getApplication();
		return shadowOf(c.getPackageManager()).getInternalMutablePackageInfo(c.getPackageName()).applicationInfo.metaData;
	}

	/** A new app process on the same device: the activities of the old one are gone, its statics too;
	 *  the database and preferences stay. */
	public static void restart() throws Exception {
		for (ActivityController<?> c : launched)
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
		launched.clear();
		resetStatics();
	}

	static void resetStatics() throws Exception {
		for (String name : SINGLETONS) {
			Class<?> c = Class.forName("com.fenmenix.phoneclassroom." + name);
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (f.getType() == c
						|| Context.class.isAssignableFrom(f.getType()) || f.getType().getName().endsWith("RequestQueue"))) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		Class<?> ohm = Class.forName("com.j256.ormlite.android.apptools.OpenHelperManager");
		for (String f : new String[] { "helper", "instanceCount" }) {
			Field field = ohm.getDeclaredField(f);
			field.setAccessible(true);
			if (field.get(null) instanceof android.database.sqlite.SQLiteOpenHelper)
				((android.database.sqlite.SQLiteOpenHelper) field.get(null)).close();
			field.set(null, f.equals("helper") ? null : 0);
		}
	}

	/** Runs the main looper until cond holds or ms pass; returns cond's last value. */
	public static boolean waitFor(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		launched.add(c);
		return c.setup().get();
	}

	/** Starts the activity that the app asked for most recently since the last call, or null. */
	@SuppressWarnings("unchecked")
	public static Activity startNext() {
		Application app = RuntimeEnvironment.getApplication();
		Intent next = null;
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
			next = i;
		if (next == null || next.getComponent() == null)
			return null;
		try {
			return launch((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Follows the activities the app starts, from start, until none has started for quietMs (or ms pass). */
	public static Activity rest(Activity start, long quietMs, long ms) {
		Activity[] current = { start };
		long[] changed = { System.currentTimeMillis() };
		waitFor(() -> {
			Activity n = startNext();
			if (n != null) {
				current[0] = n;
				changed[0] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - changed[0] > quietMs;
		}, ms);
		return current[0];
	}

	/** Follows the activities the app starts, from start, until it rests on one of class target (or ms pass). */
	public static Activity follow(Activity start, Class<? extends Activity> target, long ms) {
		Activity[] current = { start };
		waitFor(() -> {
			Activity n = startNext();
			if (n != null)
				current[0] = n;
			return target.isInstance(current[0]);
		}, ms);
		return current[0];
	}

	/** The text of every shown TextView under v, one per line. */
	public static String visibleText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
