package com.fenmenix.phoneclassroom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.activitys.CommunityFragment;
import com.fenmenix.phoneclassroom.activitys.KindergartenShoppingFragment;
import com.fenmenix.phoneclassroom.activitys.MailActivity;
import com.fenmenix.phoneclassroom.activitys.MainActivity;
import com.fenmenix.phoneclassroom.activitys.SplashActivity;
import com.fenmenix.phoneclassroom.authentication.AuthenticationActivity;
import com.fenmenix.phoneclassroom.authentication.AuthenticationAgreementActivity;
import com.fenmenix.phoneclassroom.authentication.AuthenticationSubmitSuccessActivity;
import com.fenmenix.phoneclassroom.authentication.AuthenticationSuccessActivity;
import com.fenmenix.phoneclassroom.bll.TaskContext;
import com.fenmenix.phoneclassroom.common.AuthenticationManager;
import com.fenmenix.phoneclassroom.gift.GiftCardDetailActivity;
import com.fenmenix.phoneclassroom.gift.GiftCardSubDetailActivity;
import com.fenmenix.phoneclassroom.newui.school.login.SchoolLoginActivity;
import com.fenmenix.phoneclassroom.newui.task.NewTaskListActivity;
import com.fenmenix.phoneclassroom.newui.task.TaskElementListActivity;
import com.fenmenix.phoneclassroom.utils.SharePreferenceUtil;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureConfig;
import com.wildma.idcardcamera.camera.CameraActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The shop, gift cards, the community and identity verification. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobTest {
	private static final String ALIPAY = "alipays://platformapi/startapp?order=SHOP303", WECHAT = "weixin://wap/pay?order=SHOP303";
	private server.Server server;

	@Before
	public void setUp() throws Exception {
		server = AppHarness.start();
		TaskContext.currentCategoryId = 0; // as in a new process
	}

	@After
	public void tearDown() {
		AppHarness.stopServer();
	}

	/** The app from its start: SplashActivity (the first-run guide was seen) rests on sign-in, where the user signs in, then the main window. */
	private static MainActivity start(String id, String pwd) {
		new SharePreferenceUtil(RuntimeEnvironment.getApplication()).setBoolean("isFirstUserApp", false);
		Activity login = AppHarness.follow(AppHarness.launch(SplashActivity.class, new Intent()), SchoolLoginActivity.class, 20000);
		StartJobTest.type(login.findViewById(R.id.edt_userId), id);
		StartJobTest.type(login.findViewById(R.id.edt_userPwd), pwd);
		login.findViewById(R.id.btn_login).performClick();
		Activity main = AppHarness.follow(login, MainActivity.class, 30000);
		assertTrue(main.getClass().getName(), main instanceof MainActivity);
		return (MainActivity) main;
	}

	private long asked(String path, String param, String value) {
		return server.requests().stream().filter(r -> r.path().equals(path) && (param == null || value.equals(r.param(param)))).count();
	}

	/** The web view that the screen put into container, once it shows. */
	private static WebView web(Activity a, int container) {
		assertTrue(AppHarness.waitFor(() -> a.findViewById(container) != null && a.findViewById(container).isShown(), 10000));
		return (WebView) ((ViewGroup) a.findViewById(container)).getChildAt(0);
	}

	/** The page the web view shows, as the server serves it. */
	private static String page(WebView w) throws Exception {
		try (InputStream in = new URL(shadowOf(w).getLastLoadedUrl()).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The object the page's script reaches as AndroidJavaScriptObject. */
	@SuppressWarnings("unchecked")
	private static <T> T bridge(WebView w) {
		return (T) shadowOf(w).getJavascriptInterface("AndroidJavaScriptObject");
	}

	/** Taps what leads to the shop (its tab, the gift-card tip) and gives the shop's web view. */
	private static WebView shop(MainActivity main, int button) {
		main.findViewById(button).performClick();
		return web(main, R.id.layout_shopping_content);
	}

	/** The shop tab shows the user's shop; its payment links leave the app for Alipay and WeChat, and its page's calls work. */
	@Test
	public void shopTabHandsPaymentOnAndAnswersItsPage() throws Exception {
		WebView shop = shop(start("zhangsan", "123456"), R.id.rb_community);
		String url = server.base() + "/Files/shop.html?from=app&uid=1001";
		assertEquals(url, shadowOf(shop).getLastLoadedUrl());
		String html = page(shop);
		for (String pay : new String[] { ALIPAY, WECHAT }) {
			assertTrue(pay, html.contains("href=\"" + pay + "\""));
			assertTrue(shadowOf(shop).getWebViewClient().shouldOverrideUrlLoading(shop, pay));
			Intent out = AppHarness.started();
			assertEquals(Intent.ACTION_VIEW, out.getAction());
			assertEquals(pay, out.getDataString());
		}
		for (String call : new String[] { "paySuccess()", "showurl(location.href)", "WebAppLogin(location.href)", "close()" })
			assertTrue(call, html.contains("AndroidJavaScriptObject." + call));
		KindergartenShoppingFragment page = bridge(shop);
		long synced = asked("/ULTask/GetTaskCategory", null, null);
		page.paySuccess(); // the page says it was paid: the app syncs the user's courses again
		assertTrue(AppHarness.waitFor(() -> asked("/ULTask/GetTaskCategory", null, null) > synced, 10000));
		page.showurl(url);
		Intent browser = AppHarness.started();
		assertEquals(url, browser.getDataString());
		assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
		page.WebAppLogin(url);
		Intent login = AppHarness.started();
		assertEquals(SchoolLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(url, login.getStringExtra(KindergartenShoppingFragment.PARAMS_LOAD_URL));
	}

	/** With no Alipay on the device the shop offers to install it; with no WeChat it says so. */
	@Test
	public void paymentAppsMissing() throws Exception {
		WebView shop = shop(start("zhangsan", "123456"), R.id.rb_community);
		WebViewClient client = shadowOf(shop).getWebViewClient();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // nothing on this device opens alipays: or weixin:
		client.shouldOverrideUrlLoading(shop, ALIPAY);
		AlertDialog offer = (AlertDialog) AppHarness.dialog("未检测到支付宝客户端，请安装后重试。");
		client.shouldOverrideUrlLoading(shop, WECHAT);
		assertEquals("未检测到微信客户端，请安装后重试。", ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false); // a browser opens the download page
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("https://d.alipay.com", AppHarness.started().getDataString());
	}

	/** The main window's gift-card tip opens the user's cards in the shop; a card lists its categories, then sub-categories, then courses. */
	@Test
	public void giftCardFromTheTipToItsCourses() throws Exception {
		MainActivity main = start("zhangsan", "123456");
		WebView shop = shop(main, R.id.tv_giftCardTip);
		assertEquals("您有1张礼品卡，点击查看课程", ((TextView) main.findViewById(R.id.tv_giftCardTip)).getText().toString());
		assertEquals(server.base() + "/Files/giftcard.html", shadowOf(shop).getLastLoadedUrl());
		assertTrue(page(shop).contains("AndroidJavaScriptObject.giftCardDetail('81','8101')"));
		((KindergartenShoppingFragment) bridge(shop)).giftCardDetail("81", "8101");
		GiftCardDetailActivity card = (GiftCardDetailActivity) AppHarness.follow(main, GiftCardDetailActivity.class, 5000);
		AppHarness.shows(card, "产品知识", "课程1门，有效1门");
		GiftCardSubDetailActivity sub = AppHarness.open(card, "产品知识", GiftCardSubDetailActivity.class);
		NewTaskListActivity courses = AppHarness.open(sub, "心血管产品线", NewTaskListActivity.class);
		assertTrue(courses.getIntent().getBooleanExtra("IS_FROM_GIFT", false));
		AppHarness.shows(courses, "心血管产品基础知识");
	}

	/** A card the user hasn't redeemed: the server refuses it, and the card lists nothing. */
	@Test
	public void unknownGiftCardListsNothing() {
		MainActivity main = start("zhangsan", "123456");
		((KindergartenShoppingFragment) bridge(shop(main, R.id.tv_giftCardTip))).giftCardDetail("99", "9901");
		GiftCardDetailActivity card = (GiftCardDetailActivity) AppHarness.follow(main, GiftCardDetailActivity.class, 5000);
		assertTrue(AppHarness.waitFor(() -> asked("/ULTask/GetTaskCategoryByGiftCardId", "giftCardId", "99") > 0, 20000));
		AppHarness.waitFor(() -> false, 1000);
		assertEquals(0, ((RecyclerView) card.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
	}

	/** The kindergarten build's community tab; its page leads to the study tab (the shop there) and opens the shop on its own. */
	@Test
	public void communityLeadsToStudyAndShop() throws Exception {
		AppHarness.metaData().putString("Custom", "kindergarten");
		MainActivity main = start("zhangsan", "123456");
		main.findViewById(R.id.rb_community).performClick();
		WebView community = web(main, R.id.layout_community_content);
		assertEquals(server.base() + "/Files/community.html", shadowOf(community).getLastLoadedUrl());
		String html = page(community);
		assertTrue(html.contains("AndroidJavaScriptObject.GoToLearning()") && html.contains("AndroidJavaScriptObject.GoShopping()"));
		CommunityFragment page = bridge(community);
		page.GoToLearning();
		assertTrue(((RadioButton) main.findViewById(R.id.rb_study)).isChecked());
		web(main, R.id.layout_shopping_content);
		page.GoShopping();
		MailActivity mail = (MailActivity) AppHarness.follow(main, MailActivity.class, 5000);
		WebView shop = web(mail, R.id.layout_shopping_content);
		assertEquals(server.base() + "/Files/shop.html?from=app&uid=1001", shadowOf(shop).getLastLoadedUrl());
		((KindergartenShoppingFragment) bridge(shop)).close();
		assertTrue(mail.isFinishing());
	}

	/** Taps the Me tab's verification row and follows the app to the screen it opens for the user's state. */
	private static <T extends Activity> T me(MainActivity main, Class<T> target) {
		main.findViewById(R.id.rb_me).performClick();
		assertTrue(AppHarness.waitFor(() -> main.findViewById(R.id.item_mineAuthentication) != null
				&& main.findViewById(R.id.item_mineAuthentication).isShown(), 5000));
		main.findViewById(R.id.item_mineAuthentication).performClick();
		return AppHarness.followTo(main, target, 5000);
	}

	/** Picks the image source in the form's dialog; the device it starts (ID-card camera or picture selector) hands back the image file it is given. */
	private static File pick(Activity form, int source, String name) throws Exception {
		AppHarness.dialog("拍照").findViewById(source).performClick();
		Intent asked = AppHarness.started();
		File image = new File(form.getCacheDir(), name);
		Files.copy(Paths.get("stubs/server/files/pic_blue.png"), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
		boolean camera = asked.getComponent().getClassName().equals(CameraActivity.class.getName());
		Class<? extends Activity> device = camera ? CameraActivity.class : PictureSelectorActivity.class;
		Activity handed = AppHarness.launch(device, new Intent(asked).putExtra(camera ? CameraActivity.IMAGE_PATH : PictureConfig.EXTRA_MEDIA_PATH, image.getPath()));
		shadowOf(form).receiveResult(asked, shadowOf(handed).getResultCode(), shadowOf(handed).getResultIntent());
		return image;
	}

	/** Fills the ID-card form: name and number, the front by the camera (after the hint shown the first time), the back from the album. */
	private static void fill(AuthenticationActivity form, String number) throws Exception {
		StartJobTest.type(form.findViewById(R.id.edit_name), "张三");
		StartJobTest.type(form.findViewById(R.id.edit_number), number);
		form.findViewById(R.id.identity_front).performClick();
		AppHarness.dialog("拍摄身份证提示").findViewById(R.id.text_know).performClick();
		pick(form, R.id.text_camera, "front.png");
		form.findViewById(R.id.identity_back).performClick();
		pick(form, R.id.text_album, "back.png");
	}

	/** The user verifies with an ID card and a portrait; under review the course that needs it stays closed; approved, the next start opens it. */
	@Test
	public void identityVerificationOpensTheGatedCourse() throws Exception {
		MainActivity main = start("zhangsan", "123456");
		AuthenticationActivity form = me(main, AuthenticationActivity.class);
		fill(form, "110101199003071233");
		form.findViewById(R.id.iv_photo).performClick();
		File portrait = pick(form, R.id.text_camera, "me.png");
		form.findViewById(R.id.iv_identity_agreement).performClick();
		Activity agreement = AppHarness.follow(form, AuthenticationAgreementActivity.class, 5000);
		assertEquals(server.base() + "/Files/agreement.html", shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl());
		form.findViewById(R.id.btn_submit).performClick();
		assertTrue(AppHarness.follow(form, AuthenticationSubmitSuccessActivity.class, 20000) instanceof AuthenticationSubmitSuccessActivity);
		Map<String, String> sent = server.rows("auth").stream().filter(r -> r.get("user").equals("1001")).findFirst().get();
		assertEquals("0 1 张三 110101199003071233", sent.get("state") + " " + sent.get("type") + " " + sent.get("name") + " " + sent.get("number"));
		try (InputStream in = new URL(sent.get("photo").replace("{server}", server.base())).openStream()) {
			assertArrayEquals(Files.readAllBytes(portrait.toPath()), in.readAllBytes());
		}

		me(main, AuthenticationSubmitSuccessActivity.class);
		main.findViewById(R.id.rb_study).performClick();
		AppHarness.tap(AppHarness.open(main, "新员工培训 (4)", NewTaskListActivity.class), "执业资格认证课程");
		AppHarness.dialog(main.getString(R.string.authenticationingHint));

		server.audit("1001", 1, "");
		AppHarness.restart(); // the next start signs in silently, and its login reply brings the state
		main = (MainActivity) AppHarness.follow(AppHarness.launch(SplashActivity.class, new Intent()), MainActivity.class, 30000);
		AppHarness.shows(me(main, AuthenticationSuccessActivity.class), "张三", "中国大陆身份证", "110101199003071233");
		main.findViewById(R.id.rb_study).performClick();
		AppHarness.open(AppHarness.open(main, "新员工培训 (4)", NewTaskListActivity.class), "执业资格认证课程", TaskElementListActivity.class);
	}

	/** The form's checks and the server's refusal: no portrait keeps submit off; a malformed ID number isn't sent; a number another user verified is refused with the server's reason. */
	@Test
	public void identityVerificationRefusals() throws Exception {
		AuthenticationActivity form = me(start("zhangsan", "123456"), AuthenticationActivity.class);
		fill(form, "110101199003071234");
		View submit = form.findViewById(R.id.btn_submit);
		assertFalse(submit.isEnabled());
		form.findViewById(R.id.iv_photo).performClick();
		pick(form, R.id.text_album, "me.png");
		assertTrue(submit.isEnabled());
		submit.performClick();
		assertEquals("身份证格式不正确", ShadowToast.getTextOfLatestToast());
		StartJobTest.type(form.findViewById(R.id.edit_number), "110105198506120026"); // verified by lisi
		submit.performClick();
		assertTrue(AppHarness.waitFor(() -> "该证件号码已被其他用户认证".equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertFalse(form.isFinishing());
		assertEquals(1, asked("/api/v1/User/UploadUserAuthInfo", null, null));
		assertEquals(-1, AuthenticationManager.getInstance().getState());
	}

	/** A rejected verification: the form shows the server's reason and the passport sent before; the passport's photo has its own hint. */
	@Test
	public void rejectedPassportIsResubmitted() throws Exception {
		MainActivity main = start("wangwu", "888888");
		AuthenticationActivity form = me(main, AuthenticationActivity.class);
		AppHarness.shows(form, "护照照片不清晰，请重新上传", "护照", "E12345678");
		assertFalse(form.findViewById(R.id.layout_identityCard).isShown());
		// the photos sent before are loaded again from the server (the portrait is sent again with the new passport photo);
		// the user sees them before taking a new one
		assertTrue(AppHarness.waitFor(() -> ((ImageView) form.findViewById(R.id.iv_photo)).getDrawable() != null
				&& ((ImageView) form.findViewById(R.id.passport_front)).getDrawable() != null, 20000));
		form.findViewById(R.id.passport_front).performClick();
		AppHarness.dialog("拍摄护照提示").findViewById(R.id.text_know).performClick();
		pick(form, R.id.text_camera, "passport.png");
		form.findViewById(R.id.btn_submit).performClick();
		assertTrue(AppHarness.follow(form, AuthenticationSubmitSuccessActivity.class, 20000) instanceof AuthenticationSubmitSuccessActivity);
		Map<String, String> sent = server.rows("auth").stream().filter(r -> r.get("user").equals("1003")).findFirst().get();
		assertEquals("0 2 E12345678", sent.get("state") + " " + sent.get("type") + " " + sent.get("number"));
		assertTrue(sent.get("front").endsWith("passport.png"));
	}
}
