/*
 * Robolectric tests that drive the app's account screens through real clicks against an HTTP
 * server that AppHarness starts before each test. They then check the screen reached, the current
 * user, shared preferences, and the requests and rows the server recorded. Helpers reach a sign-in
 * screen either from the splash or from a notification-style intent, close the tip dialog those
 * screens show, fill forms, read the SMS code the server stored, and open items on the main
 * window's "more" tab. Several tests set the "Custom" manifest value to take variant branches, and
 * some call AppHarness.restart() between two runs.
 */
package com.fenmenix.phoneclassroom;

import static com.fenmenix.phoneclassroom.AppHarness.dialog;
import static com.fenmenix.phoneclassroom.AppHarness.followTo;
import static com.fenmenix.phoneclassroom.StartJobTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.activitys.AgreeMentActivity;
import com.fenmenix.phoneclassroom.activitys.GuideActivity;
import com.fenmenix.phoneclassroom.activitys.HelpActivity;
import com.fenmenix.phoneclassroom.activitys.LoadingActivity;
import com.fenmenix.phoneclassroom.activitys.MainActivity;
import com.fenmenix.phoneclassroom.activitys.NurserSchoolRegisterActivity;
import com.fenmenix.phoneclassroom.activitys.NurserySchoolGuideActivity;
import com.fenmenix.phoneclassroom.activitys.SplashActivity;
import com.fenmenix.phoneclassroom.activitys.UserRegisterActivity;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.login.LoginActivity;
import com.fenmenix.phoneclassroom.more.MoreAboutActivity;
import com.fenmenix.phoneclassroom.more.MoreContactUsActivity;
import com.fenmenix.phoneclassroom.more.MoreFeedbackActivity;
import com.fenmenix.phoneclassroom.more.MoreSettingActivity;
import com.fenmenix.phoneclassroom.newui.school.login.SchoolForgetPwdActivity;
import com.fenmenix.phoneclassroom.newui.school.login.SchoolLoginActivity;
import com.fenmenix.phoneclassroom.newui.school.login.SchoolRegisterActivity;
import com.fenmenix.phoneclassroom.newui.school.login.SchoolUserAgreementActivity;
import com.fenmenix.phoneclassroom.utils.SharePreferenceUtil;
import com.fenmenix.phoneclassroom.view.EditTextWithDelete;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Legacy sign-in, register, forgot password, settings, about and update, contact and feedback. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {
	/**
	 * Holds the server from setUp. Its requests() and rows() are what the assertions read.
	 */
	private server.Server server;

	@Before
	public void setUp() throws Exception {
		server = AppHarness.start();
	}

	@After
	public void tearDown() {
		// JUnit runs this after every test, including a failed one.
		AppHarness.stopServer();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** From the app's start (the guide seen before) to the sign-in screen, its mobile-network tip closed. */
	private static SchoolLoginActivity toSignInScreen() {
		// Stored before the launch, so the start-up already sees the first-use guide as done.
		new SharePreferenceUtil(app()).setBoolean("isFirstUserApp", false);
		Activity a = AppHarness.follow(AppHarness.launch(SplashActivity.class, new Intent()), SchoolLoginActivity.class, 20000);
		// The class name is the failure message, showing which screen the start-up stopped on
		// instead.
		assertTrue(a.getClass().getName(), a instanceof SchoolLoginActivity);
		closeTip();
		return (SchoolLoginActivity) a;
	}

	/** The legacy sign-in screen as a notification's tap (NotificationService, RDPACNoticService) opens it. */
	private static Activity notificationTap() {
		Intent tap = new Intent(app(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Activity login = AppHarness.launch(LoginActivity.class, tap);
		closeTip();
		return login;
	}

	/**
	 * Returns the sign-in screen itself, right after the click. Callers then follow from it to the
	 * screen the sign-in leads to.
	 */
	static Activity legacySignIn(String id, String pwd) {
		Activity login = notificationTap();
		type(login.findViewById(R.id.edt_userId), id);
		type(login.findViewById(R.id.edt_userPwd), pwd);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/**
	 * Clicks the negative button of the latest alert dialog only while it is showing. With no tip,
	 * or one already closed, it does nothing, so calling it twice is harmless.
	 */
	private static void closeTip() {
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		if (tip != null && tip.isShowing())
			tip.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	private static void toast(String text) {
		// Polls for up to 5 s until the latest toast's text equals the given text.
		assertTrue(ShadowToast.getTextOfLatestToast(), AppHarness.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	private long calls(String path) {
		// Matches by suffix, so a request counts whatever comes before the given path.
		return server.requests().stream().filter(r -> r.path().endsWith(path)).count();
	}

	/** A password sent to path went in a form body, not in the URL. */
	private boolean inFormBody(String path) {
		// String.valueOf turns a missing header into the text "null", so such a request does not
		// match.
		return server.requests().stream().anyMatch(r -> r.path().endsWith(path)
				&& String.valueOf(r.headers().get("Content-Type")).startsWith("application/x-www-form-urlencoded"));
	}

	/** The SMS code the stand-in sent to a phone, once the screen got its reply (the button counts down). */
	private String smsTo(Activity screen, String phone) {
		TextView button = screen.findViewById(R.id.btn_getCheckCode);
		// A label starting with "重获" means the screen got the reply and began its countdown.
		// Waiting for it keeps the server's sms rows from being read too early.
		assertTrue(AppHarness.waitFor(() -> button.getText().toString().startsWith("重获"), 20000));
		String code = null;
		// If several codes went to the same phone, the loop keeps the last row's code. The result
		// is null when none was sent.
		for (Map<String, String> r : server.rows("sms"))
			if (phone.equals(r.get("phone")))
				code = r.get("code");
		return code;
	}

	private static void more(Activity main, int item) {
		((RadioButton) main.findViewById(R.id.rb_more)).performClick();
		// Waits for up to 5 s for the item to be shown after the tab switch, then clicks it.
		AppHarness.waitFor(() -> main.findViewById(item) != null && main.findViewById(item).isShown(), 5000);
		main.findViewById(item).performClick();
	}

	// ---- legacy sign-in, from a notification's tap ----

	/** A first legacy sign-in's guide and help pages, paged to their ends, then the start-up to the main window. */
	static Activity guideAndHelpToMain(Activity login) {
		// Each pager is moved to its last page before its exit button is clicked. The chained
		// waits follow the screens from guide to help to start-up to main.
		Activity guide = followTo(login, GuideActivity.class, 20000);
		ViewPager pages = guide.findViewById(R.id.guidelist);
		// getCount() − 1 is the last page's index: a pager of 4 pages goes to item 3.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		guide.findViewById(R.id.btn_exit).performClick();
		Activity help = followTo(guide, HelpActivity.class, 5000);
		pages = help.findViewById(R.id.helplist);
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		help.findViewById(R.id.btn_exit).performClick();
		// NavigationController.toLoadingActivity opens the start-up, which signs the stored user in
		return followTo(followTo(help, SplashActivity.class, 5000), MainActivity.class, 30000);
	}

	@Test
	public void legacySignInShowsGuideAndHelpThenStarts() throws Exception {
		// The first sign-in for this user passes through the guide and help pages.
		guideAndHelpToMain(legacySignIn("zhangsan", "123456"));
		// the user's next sign-in goes straight to the start-up
		AppHarness.restart();
		// After the restart, the same sign-in must lead straight to the start-up and then to the
		// main window, with no guide.
		followTo(followTo(legacySignIn("zhangsan", "123456"), SplashActivity.class, 20000), MainActivity.class, 30000);
	}

	@Test
	public void legacySignInVariantBranches() throws Exception {
		// VEK: the help pages alone; kindergarten: the nursery guide
		AppHarness.metaData().putString("Custom", "VEK");
		// With "VEK" the sign-in leads to the help pages rather than the guide.
		followTo(legacySignIn("zhangsan", "123456"), HelpActivity.class, 20000);
		AppHarness.restart();
		AppHarness.metaData().putString("Custom", "kindergarten");
		// With "kindergarten" the sign-in leads to the nursery guide instead.
		followTo(legacySignIn("wangwu", "888888"), NurserySchoolGuideActivity.class, 20000);
	}

	// ---- register ----

	@Test
	public void registerThenSignIn() {
		SchoolLoginActivity login = toSignInScreen();
		login.findViewById(R.id.btn_register).performClick();
		Activity reg = followTo(login, UserRegisterActivity.class, 5000);
		// The ID number typed here doubles as the login id that signIn uses below.
		fillUserRegister(reg, "11010119900101567X", "钱七", "qq123456");
		reg.findViewById(R.id.btn_register).performClick();
		((AlertDialog) dialog(reg.getString(R.string.register_submit_successed))).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertTrue(AppHarness.waitFor(reg::isFinishing, 5000));
		followTo(StartJobTest.signIn("11010119900101567X", "qq123456"), MainActivity.class, 30000);
		// The name typed at registration is the signed-in user's name, so the server stored what
		// the form sent.
		assertEquals("钱七", ContentManagement.getContentManagement().getCurrentUser().getName());
	}

	private static void fillUserRegister(Activity reg, String id, String name, String pwd) {
		((EditText) reg.findViewById(R.id.txt_loginid)).setText(id);
		((EditText) reg.findViewById(R.id.txt_name)).setText(name);
		((EditText) reg.findViewById(R.id.txt_password1)).setText(pwd);
		((EditText) reg.findViewById(R.id.txt_password2)).setText(pwd);
	}

	@Test
	public void kindergartenRegisterWithSmsCodeSignsIn() {
		AppHarness.metaData().putString("Custom", "kindergarten");
		SchoolLoginActivity login = toSignInScreen();
		login.findViewById(R.id.btn_register).performClick();
		Activity reg = followTo(login, SchoolRegisterActivity.class, 5000);
		reg.findViewById(R.id.tv_agreement).performClick();
		Activity agreement = followTo(reg, SchoolUserAgreementActivity.class, 5000);
		// The agreement page comes from the server's /Files path, so the expected URL is built
		// from server.base().
		assertEquals(server.base() + "/Files/agreement.html", shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl());

		type(reg.findViewById(R.id.edit_userPhone), "13900139000");
		reg.findViewById(R.id.btn_getCheckCode).performClick();
		// smsTo returns only after the countdown starts, so the code is known before the form is
		// filled.
		fillSchoolRegister(reg, "钱七", "qq123456", "qq123456", smsTo(reg, "13900139000"));
		((CheckBox) reg.findViewById(R.id.checkbox_agreement)).setChecked(true);
		reg.findViewById(R.id.btn_register).performClick();
		// This dialog's confirm control is the layout's tv_right view, not an AlertDialog button.
		dialog("注册成功").findViewById(R.id.tv_right).performClick();
		followTo(followTo(reg, LoadingActivity.class, 20000), MainActivity.class, 30000);
		// On this branch the phone number becomes the login id.
		assertEquals("13900139000", ContentManagement.getContentManagement().getCurrentUser().getLoginid());
		// The register request carried its password in a form-encoded body.
		assertTrue(inFormBody("/MusicUserRegister"));
	}

	private static void fillSchoolRegister(Activity reg, String name, String pwd, String confirm, String code) {
		type(reg.findViewById(R.id.edit_userName), name);
		type(reg.findViewById(R.id.edit_email), "qianqi@example.com");
		type(reg.findViewById(R.id.edit_pwd), pwd);
		type(reg.findViewById(R.id.edit_confirm_pwd), confirm);
		type(reg.findViewById(R.id.edit_checkCode), code);
	}

	@Test
	public void nurseryEnrolmentFromLegacySignIn() {
		AppHarness.metaData().putString("Custom", "kindergarten");
		Activity login = notificationTap();
		login.findViewById(R.id.btn_register).performClick();
		Activity reg = followTo(login, NurserSchoolRegisterActivity.class, 5000);
		reg.findViewById(R.id.layout_agreement).performClick();
		followTo(reg, AgreeMentActivity.class, 5000);
		type(reg.findViewById(R.id.edit_cardId), "110101201801011234");
		type(reg.findViewById(R.id.edit_userName), "小明");
		type(reg.findViewById(R.id.edit_userPhone), "13700137000");
		type(reg.findViewById(R.id.edit_userEmail), "parent@example.com");
		reg.findViewById(R.id.imgView_register).performClick();
		// Submitting the enrolment closes the screen once the reply arrives, within 20 s.
		assertTrue(AppHarness.waitFor(reg::isFinishing, 20000));
		// One stored user row must hold both the phone as loginId and the card ID typed in,
		// matching this form.
		assertTrue(server.rows("user").stream().anyMatch(u -> "13700137000".equals(u.get("loginId")) && "110101201801011234".equals(u.get("cardId"))));
	}

	@Test
	public void registerRefusals() {
		// a taken user name, refused by the server
		SchoolLoginActivity login = toSignInScreen();
		login.findViewById(R.id.btn_register).performClick();
		Activity reg = followTo(login, UserRegisterActivity.class, 5000);
		fillUserRegister(reg, "110101199001011234", "孙八", "sb123456");
		reg.findViewById(R.id.btn_register).performClick();
		dialog("已被注册");
		// After the refusal the register screen stays open for another try.
		assertFalse(reg.isFinishing());

		// kindergarten: a taken phone gets no code; passwords that differ and a wrong code are refused before any call
		AppHarness.metaData().putString("Custom", "kindergarten");
		// Launched directly, without passing through the sign-in screen.
		Activity school = AppHarness.launch(SchoolRegisterActivity.class, new Intent());
		type(school.findViewById(R.id.edit_userPhone), "13800138000");
		school.findViewById(R.id.btn_getCheckCode).performClick();
		// The phone typed first is already registered, so the server refuses to send a code.
		dialog("该手机号已注册");
		type(school.findViewById(R.id.edit_userPhone), "13900139000");
		school.findViewById(R.id.btn_getCheckCode).performClick();
		String code = smsTo(school, "13900139000");
		((CheckBox) school.findViewById(R.id.checkbox_agreement)).setChecked(true);
		fillSchoolRegister(school, "钱七", "qq123456", "qq654321", code);
		school.findViewById(R.id.btn_register).performClick();
		toast(school.getString(R.string.pwd_difference_error));
		// Picks a code that surely differs from the real one: "000000" unless the real code is
		// "000000", in which case "111111".
		fillSchoolRegister(school, "钱七", "qq123456", "qq123456", code.equals("000000") ? "111111" : "000000");
		school.findViewById(R.id.btn_register).performClick();
		toast(school.getString(R.string.sms_check_error));
		// Neither refusal reached the register endpoint.
		assertEquals(0, calls("/MusicUserRegister"));
	}

	// ---- forgot password ----

	@Test
	public void forgotPasswordSetsNewOneAndSignsIn() {
		SchoolLoginActivity login = toSignInScreen();
		login.findViewById(R.id.btn_miss_pwd).performClick();
		Activity reset = followTo(login, SchoolForgetPwdActivity.class, 5000);
		type(reset.findViewById(R.id.edit_userPhone), "13800138000");
		reset.findViewById(R.id.btn_getCheckCode).performClick();
		// The code the server stored is typed back, as the user would type it from the SMS.
		type(reset.findViewById(R.id.edit_checkCode), smsTo(reset, "13800138000"));
		type(reset.findViewById(R.id.edit_pwd), "zl2025new");
		type(reset.findViewById(R.id.edit_confirm_pwd), "zl2025new");
		reset.findViewById(R.id.btn_complete_login).performClick();
		followTo(followTo(reset, LoadingActivity.class, 20000), MainActivity.class, 30000);
		// Signing in with the new password yields the account that owns this phone.
		assertEquals("赵六", ContentManagement.getContentManagement().getCurrentUser().getName());
		// The reset request sent its password in a form-encoded body.
		assertTrue(inFormBody("/UserForgotPassWord"));
	}

	// ---- settings ----

	@Test
	public void settingsFromMoreTab() throws Exception {
		Activity main = StartJobTest.signInToMain();
		File root = new File(Environment.getExternalStorageDirectory(), "vk/pcr");
		// The app's external storage root must already exist once it has signed in.
		assertTrue(root.exists());
		// a cached file of 1 MB (the app may add a little more at any time: its log, pictures of the main window behind)
		File cached = new File(root, "cached.dat");
		// Writes 1024 × 1024 zero bytes, so the cache size shown is at least 1 MB.
		java.nio.file.Files.write(cached.toPath(), new byte[1024 * 1024]);
		more(main, R.id.item_setting);
		Activity settings = followTo(main, MoreSettingActivity.class, 5000);
		String shown = AppHarness.visibleText(settings.getWindow().getDecorView());
		assertTrue(shown, shown.contains("可用") && shown.contains("已用"));
		TextView cache = settings.findViewById(R.id.lbl_cachesize);
		assertTrue(cache.getText().toString(), megabytes(cache) >= 1);
		// remember password: the sign-in screen fills it in after logging out
		((CompoundButton) settings.findViewById(R.id.btn_cachepassword)).setChecked(true);
		// another server's address, typed in by hand: every call after it goes there, the Retrofit ones too
		server.Server other = new server.Server(0).start();
		((CompoundButton) settings.findViewById(R.id.btn_serverauto)).setChecked(false);
		((EditText) settings.findViewById(R.id.lbl_server)).setText(other.base().substring("http://".length()));
		// Clearing the cache first asks for confirmation, then reports that it is done. Each
		// dialog is answered in turn.
		settings.findViewById(R.id.btn_clearcache).performClick();
		((AlertDialog) dialog(settings.getString(R.string.more_setting_clearwarning))).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		((AlertDialog) dialog(settings.getString(R.string.more_setting_clearedall))).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertFalse(cached.exists());
		// The label updates after the dialogs close, so it is polled for up to 5 s.
		assertTrue(cache.getText().toString(), AppHarness.waitFor(() -> megabytes(cache) < 1, 5000));
		settings.onBackPressed();
		more(main, R.id.btn_exit);
		((AlertDialog) dialog(main.getString(R.string.login_title_relogin))).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity login = followTo(main, SchoolLoginActivity.class, 5000);
		// With remember-password on, the sign-in screen refills the password after logout.
		assertEquals("123456", ((EditTextWithDelete) login.findViewById(R.id.edt_userPwd)).getContentText());
		// The finally block stops the second server even when an assertion fails.
		try {
			login.findViewById(R.id.btn_login).performClick();
			followTo(followTo(login, LoadingActivity.class, 20000), MainActivity.class, 30000);
			// Both the sign-in and the system-settings call must reach the server typed into the
			// field.
			for (String path : new String[] { "/logIn", "/GetSystemSet" })
				assertTrue(path, other.requests().stream().anyMatch(r -> r.path().endsWith(path)));
		} finally {
			other.stop();
		}
	}

	/** The size a label such as "(0.20 MB)" shows, in MB. */
	private static double megabytes(TextView label) {
		// Strips everything but digits and dots: "(0.20 MB)" becomes "0.20", which parses to 0.2.
		return Double.parseDouble(label.getText().toString().replaceAll("[^0-9.]", ""));
	}

	/** The sign-in screen's hidden settings: its tip closed, 11 taps on its setting button. */
	private static Activity hiddenSettings(Activity login) {
		closeTip();
		// Opening the hidden settings takes 11 taps on the setting button.
		for (int i = 0; i < 11; i++)
			login.findViewById(R.id.login_btn_setting).performClick();
		return followTo(login, MoreSettingActivity.class, 5000);
	}

	@Test
	public void hiddenSettingsPointAppAtServerAndSetRdpacReminder() throws Exception {
		// the manifest's server is wrong; the address typed in the hidden settings is the stand-in's
		AppHarness.metaData().putString("ServerName", "127.0.0.1:1");
		AppHarness.metaData().putString("Custom", "RdpacRenew");
		SchoolLoginActivity login = AppHarness.launch(SchoolLoginActivity.class, new Intent());
		Activity settings = hiddenSettings(login);
		((CompoundButton) settings.findViewById(R.id.btn_serverauto)).setChecked(false);
		((EditText) settings.findViewById(R.id.lbl_server)).setText(server.base().substring("http://".length()));
		// the RDPAC reminder days, at least 1, and the switch, as RDPACNoticService reads them
		assertTrue(((CompoundButton) settings.findViewById(R.id.btn_renewnotic)).isChecked()); // on until switched
		EditText days = settings.findViewById(R.id.lbl_renewnotic);
		// Typing 0 is raised at once to 1, the field's minimum.
		days.setText("0");
		assertEquals("1", days.getText().toString());
		days.setText("3");
		((CompoundButton) settings.findViewById(R.id.btn_renewnotic)).setChecked(false);
		// Switching the reminder off also disables the days field.
		assertFalse(days.isEnabled());
		ContentManagement cm = ContentManagement.getContentManagement();
		// Both values are already in shared preferences before leaving settings. The defaults 5
		// and true would show if they had not been saved.
		assertEquals(3, cm.getIntDataFromSharedPreferences(app(), "RDPACRenewNoticDays", 5));
		assertFalse(cm.getBooleanDataFromSharedPreferences(app(), "RDPACRenewNotic", true));
		settings.onBackPressed();

		type(login.findViewById(R.id.edt_userId), "zhangsan");
		type(login.findViewById(R.id.edt_userPwd), "123456");
		login.findViewById(R.id.btn_login).performClick();
		followTo(followTo(login, LoadingActivity.class, 20000), MainActivity.class, 30000);
		// Exactly one call of each reached this test's server, not the manifest's address.
		assertEquals(1, calls("/GetSystemSet"));
		assertEquals(1, calls("/logIn"));
		// the next start keeps the reminder off
		AppHarness.restart();
		settings = hiddenSettings(AppHarness.launch(SchoolLoginActivity.class, new Intent()));
		// The switched-off reminder is still off after the restart.
		assertFalse(((CompoundButton) settings.findViewById(R.id.btn_renewnotic)).isChecked());
	}

	// ---- about and update ----

	@Test
	public void aboutShowsNewVersionAndInstallsItsApk() throws Exception {
		// The server's system settings advertise a version above the installed one.
		server.systemSet("MobileOnlineMaxVersion", "1.1.0");
		Activity main = StartJobTest.signInToMain();
		RadioButton moreTab = main.findViewById(R.id.rb_more);
		// Index 2 is the tab's right-hand drawable. Its presence is the new-version mark.
		assertNotNull("no new-version mark", moreTab.getCompoundDrawables()[2]);
		more(main, R.id.item_about);
		// Opening About removes the mark.
		assertNull(moreTab.getCompoundDrawables()[2]);
		Activity about = followTo(main, MoreAboutActivity.class, 5000);
		assertTrue(AppHarness.visibleText(about.getWindow().getDecorView()).contains("1.1.0"));
		about.findViewById(R.id.btn_update).performClick();
		Intent[] install = { null };
		// Polls until the app starts an activity. The one-element array lets the lambda hand the
		// intent out.
		assertTrue(AppHarness.waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20000));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The APK is offered through the app's own FileProvider authority.
		assertEquals("com.fenmenix.phoneclassroom.fileprovider", install[0].getData().getAuthority());
		// the downloaded file, which the provider's path "external" maps to external storage
		File apk = new File(Environment.getExternalStorageDirectory(), install[0].getData().getPath().substring("/external".length()));
		// The downloaded file must match, byte for byte, the file the server serves.
		assertTrue(Arrays.equals(Files.readAllBytes(Path.of("stubs/server/files/update.apk")), Files.readAllBytes(apk.toPath())));
	}

	@Test
	public void forcedUpdateBlocksStartUp() {
		server.systemSet("MobileOnlineForcedUpdate", "2.0.0");
		Activity splash = AppHarness.launch(SplashActivity.class, new Intent());
		Dialog blocking = dialog("新版本：修复已知问题");
		// A condition that never holds makes this a plain 500 ms pause, giving the start-up time
		// to move on if it would.
		AppHarness.waitFor(() -> false, 500);
		// No next screen was started, so the forced-update dialog holds the start-up.
		assertNull(AppHarness.startNext());
		blocking.findViewById(R.id.tv_positive).performClick();
		DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
		// The download id saved in preferences identifies the DownloadManager request started by
		// the click.
		long id = new SharePreferenceUtil(app()).getLong("apk_download_id", -1);
		assertEquals(server.base() + "/Files/update.apk", shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
		// The splash stays open while the download runs.
		assertFalse(splash.isFinishing());
	}

	// ---- contact and feedback ----

	@Test
	public void contactUsAndFeedback() {
		Activity main = StartJobTest.signInToMain();
		more(main, R.id.item_contactUs);
		Activity contact = followTo(main, MoreContactUsActivity.class, 5000);
		contact.findViewById(R.id.layout_callMe).performClick();
		Intent call = shadowOf(contact).getNextStartedActivity();
		// Tapping the phone row places a call intent with a tel: URI.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
		contact.findViewById(R.id.layout_email).performClick();
		ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		// Tapping the email row copies the address to the clipboard.
		assertEquals("service@example.com", clip.getPrimaryClip().getItemAt(0).getText().toString());

		more(main, R.id.item_feedback);
		Activity feedback = followTo(main, MoreFeedbackActivity.class, 5000);
		((EditText) feedback.findViewById(R.id.edt_contactUs)).setText("13812345678");
		// an empty feedback is refused before any call
		feedback.findViewById(R.id.btn_send).performClick();
		dialog(feedback.getString(R.string.more_feedback_please_entry_content));
		// The empty feedback was refused on the screen, so no submit request went out.
		assertEquals(0, calls("/SubmitFeedback"));
		((EditText) feedback.findViewById(R.id.edt_content)).setText("希望增加离线下载功能");
		feedback.findViewById(R.id.btn_send).performClick();
		toast(feedback.getString(R.string.more_feedback_submit_successed));
		// A successful submit shows a toast and finishes the feedback screen.
		assertTrue(feedback.isFinishing());
		// The first stored feedback row is this test's, since the server started empty for it.
		Map<String, String> stored = server.rows("feedback").get(0);
		assertEquals("希望增加离线下载功能", stored.get("text"));
		// The row ties the feedback to the signed-in user and to the contact number typed in.
		assertEquals("1001", stored.get("user"));
		assertEquals("13812345678", stored.get("contact"));
	}
}
