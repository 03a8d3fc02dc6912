package com.fenmenix.phoneclassroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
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
	 *  in the next test, and the server stops. */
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

	/** As follow, and fails unless the app rests on a screen of class target, which it gives. */
	public static <T extends Activity> T followTo(Activity from, Class<T> target, long ms) {
		Activity a = follow(from, target, ms);
		assertTrue(a.getClass().getName(), target.isInstance(a));
		return target.cast(a);
	}

	/** The intent of the screen the app asked for last (waiting up to 20 s for one); the others asked for are dropped. */
	public static Intent started() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		if (app.peekNextStartedActivity() == null)
			waitFor(() -> app.peekNextStartedActivity() != null, 20000);
		Intent last = null;
		for (Intent i; (i = app.getNextStartedActivity()) != null;)
			last = i;
		assertNotNull("nothing started", last);
		return last;
	}

	/** As started(), and fails unless the app asked for a screen of class expected. */
	public static Intent started(Class<? extends Activity> expected) {
		Intent last = started();
		assertEquals(expected.getName(), last.getComponent().getClassName());
		return last;
	}

	/** Waits up to 20 s for a shown dialog (not a progress one) whose text holds text, and gives the last such. */
	public static Dialog dialog(String text) {
		Dialog[] found = { null };
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && !(d instanceof ProgressDialog) && dialogText(d).contains(text))
					found[0] = d;
			return found[0] != null;
		}, 20000);
		assertTrue("no dialog shows " + text, found[0] != null);
		return found[0];
	}

	private static String dialogText(Dialog d) {
		if (d instanceof AlertDialog)
			return shadowOf((AlertDialog) d).getMessage() + "\n" + visibleText(d.getWindow().getDecorView());
		return visibleText(d.getWindow().getDecorView());
	}

	/** The first view under root, depth-first, that p accepts, or null. */
	public static View find(View root, Predicate<View> p) {
		if (p.test(root))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), p);
				if (v != null)
					return v;
			}
		return null;
	}

	/** The shown TextView under v, depth-first, whose text is text, or null. */
	public static TextView find(View v, String text) {
		if (!v.isShown())
			return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), text);
			if (t != null)
				return t;
		}
		return null;
	}

	/** Waits up to 20 s for each text to show on the screen, and fails if one doesn't. */
	public static void shows(Activity a, String... texts) {
		View root = a.getWindow().getDecorView();
		for (String t : texts)
			assertTrue(t + " not in:\n" + visibleText(root), waitFor(() -> find(root, t) != null, 20000));
	}

	/** Waits until the screen shows text, and gives the row of the list (or the clickable view) that holds it. */
	public static View row(Activity a, String text) {
		shows(a, text);
		View v = find(a.getWindow().getDecorView(), text);
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView) && !(v.getParent() instanceof RecyclerView))
			v = (View) v.getParent();
		return v;
	}

	/** Taps the row showing text, as a user does. */
	public static void tap(Activity a, String text) {
		View v = row(a, text);
		if (!v.hasOnClickListeners() && v.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		} else {
			v.performClick();
		}
	}

	/** Taps the row showing text and follows the app to the screen of class target. */
	public static <T extends Activity> T open(Activity a, String text, Class<T> target) {
		tap(a, text);
		return followTo(a, target, 20000);
	}

	/** Taps a list's item at position, and gives the intent of the screen of class expected that the app asks for. */
	public static Intent tap(AdapterView<?> list, int position, Class<? extends Activity> expected) {
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		return started(expected);
	}

	/** Taps a list's item at position, and starts the screen of class expected that the app asks for. */
	public static <T extends Activity> T open(AdapterView<?> list, int position, Class<T> expected) {
		return launch(expected, tap(list, position, expected));
	}

	/** The news row of a list screen that shows title, or null. */
	public static View newsRow(Activity list, String title) {
		return find(list.getWindow().getDecorView(), v -> v.getId() == R.id.item_newsframe && visibleText(v).contains(title));
	}

	/** Taps the news row of a list screen that shows title, and starts the screen of class expected that the app asks for. */
	public static <T extends Activity> T openRow(Activity list, String title, Class<T> expected) {
		newsRow(list, title).performClick();
		return launch(expected, started(expected));
	}

	/** Taps the Me tab's row id, and starts the screen of class expected that the app asks for. */
	public static <T extends Activity> T meRow(Activity main, int row, Class<T> expected) {
		main.findViewById(R.id.rb_me).performClick();
		assertTrue(waitFor(() -> main.findViewById(row) != null && main.findViewById(row).isShown(), 5000));
		main.findViewById(row).performClick();
		return launch(expected, started(expected));
	}

	/** A request to the server stand-in, as another client of the user makes it. */
	public static void post(String path, String... params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i += 2)
			body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		assertEquals(200, c.getResponseCode());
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
