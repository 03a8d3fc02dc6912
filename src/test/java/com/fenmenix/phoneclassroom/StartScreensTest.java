/*
 * Opens the start, account, settings and main-window screens in Robolectric against a fresh test
 * server for each test and checks that each stays open with its main view shown. Screens that need
 * only extras are listed in two tables, one for before sign-in and one for after. openAll turns
 * each table row into an Intent, launches the screen and checks it; web-view screens are also
 * checked for the URL they were given. signIn brings the app from the splash screen to the main
 * window. assertTabShown taps a tab and checks that exactly one fragment is visible and that it is
 * the expected one. The kindergarten test sets the build's meta-data before signing in, which
 * moves the shop to the study tab.
 */
package com.fenmenix.phoneclassroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenmenix.phoneclassroom.activitys.AgreeMentActivity;
import com.fenmenix.phoneclassroom.activitys.CommunityFragment;
import com.fenmenix.phoneclassroom.activitys.CursorCenterFragment;
import com.fenmenix.phoneclassroom.activitys.GuideActivity;
import com.fenmenix.phoneclassroom.activitys.HelpActivity;
import com.fenmenix.phoneclassroom.activitys.IndexFragment;
import com.fenmenix.phoneclassroom.activitys.KindergartenShoppingFragment;
import com.fenmenix.phoneclassroom.activitys.LoadingActivity;
import com.fenmenix.phoneclassroom.activitys.MailActivity;
import com.fenmenix.phoneclassroom.activitys.MainActivity;
import com.fenmenix.phoneclassroom.activitys.NurserSchoolRegisterActivity;
import com.fenmenix.phoneclassroom.activitys.NurserySchoolGuideActivity;
import com.fenmenix.phoneclassroom.activitys.QRCodeActivity;
import com.fenmenix.phoneclassroom.activitys.ShoppingActivity;
import com.fenmenix.phoneclassroom.activitys.SplashActivity;
import com.fenmenix.phoneclassroom.activitys.UserRegisterActivity;
import com.fenmenix.phoneclassroom.activitys.kindergarten.task_category.KindergartenTaskFragment;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.login.LoginActivity;
import com.fenmenix.phoneclassroom.me.MeFragment;
import com.fenmenix.phoneclassroom.more.MoreAboutActivity;
import com.fenmenix.phoneclassroom.more.MoreContactUsActivity;
import com.fenmenix.phoneclassroom.more.MoreFeedbackActivity;
import com.fenmenix.phoneclassroom.more.MoreFragment;
import com.fenmenix.phoneclassroom.more.MoreSettingActivity;
import com.fenmenix.phoneclassroom.newui.news.NewsListActivity;
import com.fenmenix.phoneclassroom.newui.school.login.SchoolForgetPwdActivity;
import com.fenmenix.phoneclassroom.newui.school.login.SchoolLoginActivity;
import com.fenmenix.phoneclassroom.newui.school.login.SchoolRegisterActivity;
import com.fenmenix.phoneclassroom.newui.school.login.SchoolUserAgreementActivity;
import com.fenmenix.phoneclassroom.utils.SharePreferenceUtil;
import com.fenmenix.phoneclassroom.view.EditTextWithDelete;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every start, account, settings and main-window screen opens with the extras its callers pass, after the
 *  state they leave (the app started and showing sign-in, or zhangsan signed in), and shows its content. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
	/**
	 * Handle from AppHarness.start(); its base() is the prefix that openAll puts on the table's
	 * path values.
	 */
	private server.Server server;

	@Before
	public void setUp() throws Exception {
		server = AppHarness.start();
	}

	@After
	public void tearDown() {
		AppHarness.stopServer();
	}

	/** {screen, view it is about, extras (key, value ...)} */
	private static final Object[][] BEFORE_SIGN_IN = {
			{ SchoolRegisterActivity.class, R.id.edit_userPhone },
			{ SchoolForgetPwdActivity.class, R.id.edit_userPhone },
			{ SchoolUserAgreementActivity.class, R.id.webView },
			{ UserRegisterActivity.class, R.id.txt_loginid },
			{ NurserSchoolRegisterActivity.class, R.id.edit_userPhone },
			{ AgreeMentActivity.class, R.id.webView },
			{ LoginActivity.class, R.id.edt_userId },
			{ MoreSettingActivity.class, R.id.lbl_server }, // sign-in's hidden setting button
			// KindergartenShoppingFragment.WebAppLogin: back to the shop after signing in
			{ SchoolLoginActivity.class, R.id.edt_userId, KindergartenShoppingFragment.PARAMS_LOAD_URL, "/Files/shop.html" }, };

	/**
	 * Same row layout as BEFORE_SIGN_IN; these rows are launched only after signIn has set a
	 * current user.
	 */
	private static final Object[][] SIGNED_IN = {
			{ GuideActivity.class, R.id.guidelist },
			{ HelpActivity.class, R.id.helplist },
			{ QRCodeActivity.class, R.id.img_qrcode },
			{ ShoppingActivity.class, R.id.webView, ShoppingActivity.PARAMS_SHOPPING_URL, "/Files/shop.html?course=1" },
			{ MoreAboutActivity.class, R.id.tv_version },
			{ MoreContactUsActivity.class, R.id.layout_callMe },
			{ MoreFeedbackActivity.class, R.id.edt_content }, };

	@Test
	public void screensBeforeSignInOpen() {
		// first start: SplashActivity shows the guide before sign-in
		Activity guide = AppHarness.follow(AppHarness.launch(SplashActivity.class, new Intent()),
				NurserySchoolGuideActivity.class, 20000);
		// Passing this check also shows that isFirstUserApp was unset, so the splash screen chose
		// the guide.
		assertOpen(guide, R.id.vp_guide);
		openAll(BEFORE_SIGN_IN);
	}

	@Test
	public void mainWindowTabsAndScreensAfterSignIn() {
		MainActivity main = signIn();
		// Tabs are tapped in this order so that rb_index is last and stays selected for the
		// news-grid check below.
		assertTabShown(main, R.id.rb_more, MoreFragment.class, R.id.btn_exit);
		assertTabShown(main, R.id.rb_me, MeFragment.class, R.id.item_mineQRCode);
		assertTabShown(main, R.id.rb_community, KindergartenShoppingFragment.class, R.id.layout_shopping_content);
		assertTabShown(main, R.id.rb_elective, CursorCenterFragment.class, R.id.tabLayout);
		assertTabShown(main, R.id.rb_study, KindergartenTaskFragment.class, R.id.lv_taskCategory);
		assertTabShown(main, R.id.rb_index, IndexFragment.class, R.id.gv_news);
		assertTrue(AppHarness.visibleText(main.findViewById(R.id.gv_news)).contains("公司新闻"));
		assertTrue(AppHarness.visibleText(main.findViewById(R.id.rb_community)).contains("商城"));

		// CategoryHomeActivity: back to the main window with a category, which opens its notices
		Intent category = new Intent().putExtra(NavigationController.ParameterKey_CategoryId, "1")
				.putExtra(NavigationController.ParameterKey_CategoryName, "公司新闻")
				.putExtra(NavigationController.ParameterKey_FromType, "2");
		// Launching MainActivity with these three extras makes it start NewsListActivity itself,
		// which getNextStartedActivity then picks up.
		assertOpen(AppHarness.launch(MainActivity.class, category), R.id.fl_main_content);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NewsListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra(NavigationController.ParameterKey_CategoryId));

		openAll(SIGNED_IN);
		// A second launch; the name and login id shown come from the signed-in user zhangsan.
		QRCodeActivity qr = AppHarness.launch(QRCodeActivity.class, new Intent());
		assertTrue(AppHarness.visibleText(qr.getWindow().getDecorView()).contains("张三(zhangsan)"));
	}

	@Test
	public void kindergartenBuildShowsShopAndCommunityTabs() {
		// the kindergarten build's manifest
		AppHarness.metaData().putString("Custom", "kindergarten");
		MainActivity main = signIn();
		assertTabShown(main, R.id.rb_community, CommunityFragment.class, R.id.layout_community_content);
		assertTabShown(main, R.id.rb_study, KindergartenShoppingFragment.class, R.id.layout_shopping_content);
		assertTrue(AppHarness.visibleText(main.findViewById(R.id.rb_study)).contains("商城"));
		openAll(new Object[][] { { MailActivity.class, R.id.layout_shopping_content } }); // the community page's GoShopping

		// signed in again from the shop page (WebAppLogin): LoadingActivity brings the main window back on the shop
		Intent fromShop = new Intent().putExtra(KindergartenShoppingFragment.PARAMS_LOAD_URL, server.base() + "/Files/shop.html")
				.putExtra(MainActivity.PARAMS_DEFAULT_INDEX, 0);
		// PARAMS_DEFAULT_INDEX 0 together with the shop URL should bring the main window back on
		// the shop tab, which button 0 below checks without a tap.
		Activity loading = AppHarness.launch(LoadingActivity.class, fromShop);
		assertOpen(loading, R.id.lbl_state);
		Activity a = AppHarness.follow(loading, MainActivity.class, 20000);
		assertTrue(a.getClass().getName(), a instanceof MainActivity);
		assertTabShown((MainActivity) a, 0, KindergartenShoppingFragment.class, R.id.layout_shopping_content);
	}

	/** Signs zhangsan in on the sign-in screen and follows the app to the main window. */
	private MainActivity signIn() {
		// Without this flag the splash screen would open the guide instead of sign-in.
		new SharePreferenceUtil(RuntimeEnvironment.getApplication()).setBoolean("isFirstUserApp", false); // the guide was seen
		SchoolLoginActivity login = (SchoolLoginActivity) AppHarness.follow(AppHarness.launch(SplashActivity.class,
				new Intent()), SchoolLoginActivity.class, 20000);
		((EditTextWithDelete) login.findViewById(R.id.edt_userId)).setContentText("zhangsan");
		((EditTextWithDelete) login.findViewById(R.id.edt_userPwd)).setContentText("123456");
		login.findViewById(R.id.btn_login).performClick();
		Activity a = AppHarness.follow(login, MainActivity.class, 30000);
		assertTrue(a.getClass().getName(), a instanceof MainActivity);
		assertOpen(a, R.id.fl_main_content);
		return (MainActivity) a;
	}

	/**
	 * Each row holds the screen class and a view id, then key/value pairs from index 2 onward.
	 * Integer values become int extras, a null value stays null, and any other value becomes
	 * server.base() plus the value. For example, the ShoppingActivity row gives
	 * PARAMS_SHOPPING_URL the value server.base() + "/Files/shop.html?course=1". A row with a key
	 * and no value throws at row[i + 1].
	 */
	private void openAll(Object[][] table) {
		for (Object[] row : table) {
			Intent intent = new Intent();
			for (int i = 2; i < row.length; i += 2) {
				if (row[i + 1] instanceof Integer)
					intent.putExtra((String) row[i], (Integer) row[i + 1]);
				else
					intent.putExtra((String) row[i], row[i + 1] == null ? null : server.base() + row[i + 1]);
			}
			@SuppressWarnings("unchecked")
			Activity a = AppHarness.launch((Class<? extends Activity>) row[0], intent);
			assertOpen(a, (Integer) row[1]);
			// The URL is compared only when the row's view is a WebView and the row has extras;
			// row[3] is taken as the first value's path. The SchoolLoginActivity row has extras
			// but points at edt_userId, so it is not compared.
			if (a.findViewById((Integer) row[1]) instanceof WebView && row.length > 2) // the page it was given
				assertEquals(server.base() + row[3], shadowOf((WebView) a.findViewById((Integer) row[1])).getLastLoadedUrl());
			// Waits 300 ms so that replies to the screen's requests can arrive; a screen that
			// closes itself because of them fails the next assertion.
			AppHarness.waitFor(() -> false, 300);
			assertFalse(a.getClass().getSimpleName() + " finished after its replies", a.isFinishing());
		}
	}

	private static void assertOpen(Activity a, int viewId) {
		String name = a.getClass().getSimpleName();
		assertFalse(name + " finishing", a.isFinishing());
		View v = a.findViewById(viewId);
		// The resource entry name makes a failure name the missing view rather than its number.
		assertNotNull(name + " lacks " + a.getResources().getResourceEntryName(viewId), v);
		assertTrue(name + ": " + a.getResources().getResourceEntryName(viewId) + " not shown", v.isShown());
	}

	/** Selects a tab (button 0: the one shown) and asserts its fragment alone is shown with its content. */
	private void assertTabShown(MainActivity main, int button, Class<?> fragment, int viewId) {
		if (button != 0)
			main.findViewById(button).performClick();
		// The pause lets the tab's fragment change finish before visibility is read.
		AppHarness.waitFor(() -> false, 300);
		Fragment shown = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f.isVisible()) {
				// A second visible fragment fails at once, so exactly one tab's fragment may be
				// visible.
				assertNull("two tabs shown", shown);
				shown = f;
			}
		assertNotNull(fragment.getSimpleName() + " not shown", shown);
		assertEquals(fragment, shown.getClass());
		// The search stays inside the shown fragment's own view, so the same id in a hidden tab
		// does not count.
		View v = shown.getView().findViewById(viewId);
		assertTrue(fragment.getSimpleName() + " content not shown", v != null && v.isShown());
		// Fragments that put a WebView as the first child of their container must have loaded a
		// page from this test's server.
		if (v instanceof ViewGroup && ((ViewGroup) v).getChildAt(0) instanceof WebView) // the page from the server
			assertTrue(shadowOf((WebView) ((ViewGroup) v).getChildAt(0)).getLastLoadedUrl().startsWith(server.base()));
	}
}
