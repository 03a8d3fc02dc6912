/*
 * Drives the app through start-up and sign-in against the test server that AppHarness.start()
 * gives each test. The tests cover the first-run guide, a normal sign-in and its sync, refused
 * sign-ins, offline sign-in and its lock on an old sync time, the silent sign-in on a second
 * start, and log-out. The static helpers type, signIn and signInToMain hold no state of their own,
 * and other tests in the package reuse them. signIn only taps the login button, so each caller
 * decides what to wait for next: a screen, a toast or a dialog.
 */
package com.fenmenix.phoneclassroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.support.v4.view.ViewPager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.fenmenix.phoneclassroom.activitys.LoadingActivity;
import com.fenmenix.phoneclassroom.activitys.MainActivity;
import com.fenmenix.phoneclassroom.activitys.NurserySchoolGuideActivity;
import com.fenmenix.phoneclassroom.activitys.SplashActivity;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.dao.DALUser;
import com.fenmenix.phoneclassroom.model.UserConfig;
import com.fenmenix.phoneclassroom.utils.SharePreferenceUtil;
import com.fenmenix.phoneclassroom.newui.school.login.SchoolLoginActivity;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
	/**
	 * Handle to this test's server, used to count recorded requests and to change replies (down,
	 * systemSet).
	 */
	private server.Server server;

	@Before
	public void setUp() throws Exception {
		// A server is started before every test and stopped in tearDown after it.
		server = AppHarness.start();
	}

	@After
	public void tearDown() {
		AppHarness.stopServer();
	}

	/**
	 * Searches field and its descendants depth-first for an EditText and sets its text, so an id
	 * that names a wrapping layout still reaches the input inside it. It returns false when there
	 * is no EditText, including for a null field, because instanceof is false for null.
	 */
	static boolean type(View field, String text) {
		if (field instanceof EditText) {
			((EditText) field).setText(text);
			return true;
		}
		// Recursion stops at the first child whose subtree held an EditText, so only the first
		// input in child order gets the text.
		if (field instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) field).getChildCount(); i++)
				if (type(((ViewGroup) field).getChildAt(i), text))
					return true;
		return false;
	}

	/**
	 * Opens the login screen directly rather than through the splash screen. It returns at once
	 * after the tap, without waiting for any reply.
	 */
	static Activity signIn(String id, String pwd) {
		SchoolLoginActivity login = AppHarness.launch(SchoolLoginActivity.class, new Intent());
		// on a mobile network (Robolectric's) the screen first shows its tip, which the user closes
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		// Fails here if the newest dialog is not the mobile-network tip, so this helper assumes
		// that tip always shows first.
		assertEquals(login.getString(R.string.network_using_mobile), message(tip));
		tip.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		type(login.findViewById(R.id.edt_userId), id);
		type(login.findViewById(R.id.edt_userPwd), pwd);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	static Activity signInToMain() {
		Activity a = AppHarness.follow(signIn("zhangsan", "123456"), MainActivity.class, 30000);
		assertTrue(a.getClass().getName(), a instanceof MainActivity);
		return a;
	}

	/**
	 * True if any recorded request ends with path and carries value in param. value must not be
	 * null, because equals is called on it.
	 */
	private boolean asked(String path, String param, String value) {
		return server.requests().stream().anyMatch(r -> r.path().endsWith(path) && value.equals(r.param(param)));
	}

	/**
	 * Skips ProgressDialog because the login screen can show one while a request is running. The
	 * result of waitFor is not checked: after 20 s it still returns the newest dialog, and the
	 * caller's next step then fails on it.
	 */
	private static AlertDialog waitForDialog() {
		AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 20000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog d) {
		// String.valueOf turns a missing message into the text "null" instead of throwing, so
		// assertions report the difference.
		return String.valueOf(shadowOf(d).getMessage());
	}

	@Test
	public void firstStartGoesThroughGuideToSignIn() {
		// isFirstUserApp is not set in this test, so the splash screen takes the guide branch.
		Activity a = AppHarness.follow(AppHarness.launch(SplashActivity.class, new Intent()), NurserySchoolGuideActivity.class, 20000);
		assertTrue(a.getClass().getName(), a instanceof NurserySchoolGuideActivity);
		ViewPager pager = a.findViewById(R.id.vp_guide);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		// a further drag on the last page, which has nowhere to go, leaves the guide
		((NurserySchoolGuideActivity) a).onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
		((NurserySchoolGuideActivity) a).onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
		assertTrue(AppHarness.follow(a, SchoolLoginActivity.class, 5000) instanceof SchoolLoginActivity);
		// once the guide was seen, a start with no stored user goes straight to sign-in
		AppHarness.waitFor(() -> false, 200);
		Activity b = AppHarness.follow(AppHarness.launch(SplashActivity.class, new Intent()), SchoolLoginActivity.class, 20000);
		assertTrue(b.getClass().getName(), b instanceof SchoolLoginActivity);
	}

	@Test
	public void signInSyncsAndOpensMainWindow() {
		Activity loading = AppHarness.follow(signIn("zhangsan", "123456"), LoadingActivity.class, 20000);
		assertTrue(loading.getClass().getName(), loading instanceof LoadingActivity);
		assertTrue(AppHarness.follow(loading, MainActivity.class, 30000) instanceof MainActivity);
		assertTrue(asked("/MicrClassRoom/logIn", "LoginId", "zhangsan"));
		// The sync has filled the local news data and set the current user, whose server id 1001
		// is then sent to GetHomedata.
		assertEquals("公司新闻", DALNews.getDefaultOrEmpty().getCategoryById(1).getName());
		assertEquals("1001", ContentManagement.getContentManagement().getCurrentUser().getServerid());
		assertTrue(asked("/MicrClassRoom/GetHomedata", "UserId", "1001"));
		assertNotNull(DALNews.getDefaultOrEmpty().getNewsById("N1005"));
	}

	@Test
	public void signInRefusals() {
		// a wrong password: the server's message, and the screen stays
		Activity login = signIn("zhangsan", "654321");
		assertTrue(AppHarness.waitFor(() -> "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()), 20000));
		// A null next activity means the refusal started no new screen.
		assertNull(AppHarness.startNext());
		assertFalse(login.isFinishing());
		// an empty id is refused before any login request
		signIn("", "123456");
		assertEquals(login.getString(R.string.login_please_input_loginid), message(waitForDialog()));
		// The count of 1 comes from the wrong-password attempt alone, so the empty id was refused
		// on the device without a request.
		assertEquals(1, server.requests().stream().filter(r -> r.path().endsWith("/logIn")).count());
	}

	@Test
	public void offlineSignInWithinAndPastNoticeLockTime() throws Exception {
		signInToMain();
		long userId = ContentManagement.getContentManagement().getCurrentUser().getId();
		// The restart keeps the stored user and sync time from the sign-in above, which the
		// offline path needs.
		AppHarness.restart();
		server.down("/MicrClassRoom/logIn");
		Activity login = signIn("zhangsan", "123456");
		// The first dialog reports the failed request; its neutral button leads on to the offline
		// check.
		waitForDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AlertDialog unlocked = waitForDialog();
		assertTrue(message(unlocked), message(unlocked).contains("24"));
		unlocked.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertTrue(AppHarness.follow(login, MainActivity.class, 5000) instanceof MainActivity);

		// the last sync 25 hours ago: offline use is locked
		AppHarness.restart();
		Activity again = signIn("zhangsan", "123456");
		// Now minus 25 × 3600 × 1000 = 90,000,000 ms is one hour past the 24-hour window that the
		// first half's message names. The date is formatted with the app's own Tools, with ".000"
		// appended.
		String longAgo = Tools.getTools().DateToLongString(new Date(System.currentTimeMillis() - 25 * 3600 * 1000L)) + ".000";
		// Saved while the first dialog is still open, so the stored time is in place before that
		// dialog is dismissed.
		DALUser.getDefaultOrEmpty().saveUserConfig(new UserConfig(userId, "LastSyncTime", longAgo));
		waitForDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AlertDialog locked = waitForDialog();
		// Parsing and formatting longAgo again gives the time as the app prints it, without the
		// ".000" part.
		assertTrue(message(locked), message(locked).contains(Tools.getTools().DateToLongString(Tools.getTools().LongDateFormString(longAgo))));
		locked.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppHarness.waitFor(() -> false, 300);
		assertNull(AppHarness.startNext());
		assertFalse(again.isFinishing());
	}

	@Test
	public void secondStartSignsInSilently() throws Exception {
		signInToMain();
		new SharePreferenceUtil(RuntimeEnvironment.getApplication()).setBoolean("isFirstUserApp", false); // the guide was seen
		AppHarness.restart();
		Activity a = AppHarness.follow(AppHarness.launch(SplashActivity.class, new Intent()), MainActivity.class, 30000);
		assertTrue(a.getClass().getName(), a instanceof MainActivity);
		// Two logins: one from signInToMain and one sent by the splash screen with no typing.
		assertEquals(2, server.requests().stream().filter(r -> r.path().endsWith("/logIn") && "zhangsan".equals(r.param("LoginId"))).count());
		// a reply that can't be read leaves the splash for the sign-in screen once its error is closed
		AppHarness.restart();
		// A non-numeric value in this setting makes the server's reply unreadable to the app.
		server.systemSet("ServiceRefreshIntervalTime", "soon");
		Activity c = AppHarness.launch(SplashActivity.class, new Intent());
		AlertDialog unread = waitForDialog();
		assertEquals(c.getString(R.string.Error_ServerResponseData), message(unread));
		unread.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertTrue(AppHarness.follow(c, SchoolLoginActivity.class, 5000) instanceof SchoolLoginActivity);
		// with the server out of reach, the start leaves the splash for the sign-in screen
		AppHarness.restart();
		server.down("/MicrClassRoom/logIn");
		Activity b = AppHarness.follow(AppHarness.launch(SplashActivity.class, new Intent()), SchoolLoginActivity.class, 30000);
		assertTrue(b.getClass().getName(), b instanceof SchoolLoginActivity);
	}

	@Test
	public void logOutFromMoreTab() {
		Activity main = signInToMain();
		((RadioButton) main.findViewById(R.id.rb_more)).performClick();
		AppHarness.waitFor(() -> main.findViewById(R.id.btn_exit) != null && main.findViewById(R.id.btn_exit).isShown(), 5000);
		main.findViewById(R.id.btn_exit).performClick();
		waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHarness.follow(main, SchoolLoginActivity.class, 5000) instanceof SchoolLoginActivity);
		// After log-out the stored current user id is "-1".
		assertEquals("-1", new SharePreferenceUtil(main).getString("currentUserId", null));
	}
}
