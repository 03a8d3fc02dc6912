/*
 * Drives event news end to end against the test server: voting and its ranking, QR-code sign-in
 * from the trainer's and the attendee's side, applying with a timed cancel lock, and the refusals
 * for a repeated vote and unreadable scans. Each test signs in through StartJobTest, reaches a
 * news list through the main grid and opens the event's row. It then checks what the screen shows,
 * the toasts and dialogs it raises, and the rows the server stored. A scan is simulated by
 * launching CaptureActivity with the payload as its result extra and handing its result back to
 * the screen that asked.
 */
package com.fenmenix.phoneclassroom;

import static com.fenmenix.phoneclassroom.AppHarness.find;
import static com.fenmenix.phoneclassroom.AppHarness.meRow;
import static com.fenmenix.phoneclassroom.AppHarness.newsRow;
import static com.fenmenix.phoneclassroom.AppHarness.open;
import static com.fenmenix.phoneclassroom.AppHarness.openRow;
import static com.fenmenix.phoneclassroom.AppHarness.post;
import static com.fenmenix.phoneclassroom.AppHarness.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenmenix.phoneclassroom.activitys.MainActivity;
import com.fenmenix.phoneclassroom.activitys.ImageBrowseActivity;
import com.fenmenix.phoneclassroom.activitys.QRCodeActivity;
import com.fenmenix.phoneclassroom.activitys.VideoActivity;
import com.fenmenix.phoneclassroom.activitys.contentdetails.ApplyContentDetailsActivity;
import com.fenmenix.phoneclassroom.activitys.contentdetails.SigninContentDetailsActivity;
import com.fenmenix.phoneclassroom.activitys.contentdetails.VoteNewsContentDetailsActivity;
import com.fenmenix.phoneclassroom.activitys.contentdetails.VoteNewsTopOrderActivity;
import com.fenmenix.phoneclassroom.common.crypto.AES;
import com.fenmenix.phoneclassroom.newui.news.CategoryTopListActivity;
import com.fenmenix.phoneclassroom.newui.news.NewsListActivity;
import com.fenmenix.phoneclassroom.newui.news.sign.MySignActivity;
import com.fenmenix.phoneclassroom.ui.vote.VoteResourceImageListItemView;
import com.fenmenix.phoneclassroom.ui.vote.VoteResourceMovieListItemView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zxing.activity.CaptureActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Events among the news: vote and ranking, sign-in by QR code, application; each from sign-in through a news list. */
@RunWith(RobolectricTestRunner.class)
public class EventJobTest {
	/**
	 * Exact news titles of the three seeded events; rows are located by these titles.
	 */
	private static final String VOTE = "年度最佳学习方案投票", SIGNIN = "季度销售培训签到", APPLY = "新产品培训报名";
	/**
	 * Restarted in setUp; tests read its recorded requests and the rows it stores under tags such
	 * as sign, apply and vote.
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

	// ---- vote (AstraZeneca) ----

	@Test
	public void voteShowsTheRankingAndAVoterGoesStraightThere() {
		// Set before signing in, so the app runs as this variant from its first screen.
		AppHarness.metaData().putString("Custom", "AstraZeneca");
		Activity main = StartJobTest.signInToMain();
		Activity list = eventList(main);
		Activity vote = openRow(list, VOTE, VoteNewsContentDetailsActivity.class);
		assertTrue(AppHarness.waitFor(() -> shows(vote, "方案三：视频微课"), 10000));
		// Each option's play button opens the viewer for its resource type: the image option opens
		// ImageBrowseActivity and the video option opens VideoActivity, each carrying its resource
		// id.
		option(vote, "方案一：线上学习").findViewById(R.id.btn_playbutton).performClick();
		assertEquals("5301", started(ImageBrowseActivity.class).getStringExtra("resourceid"));
		option(vote, "方案三：视频微课").findViewById(R.id.btn_playbutton).performClick();
		assertEquals("5303", started(VideoActivity.class).getStringExtra("resourceid"));

		option(vote, "方案三：视频微课").findViewById(R.id.btn_vote).performClick();
		// After one option is picked, the submit label counts the choices still open, here one.
		assertEquals("提交投票(还可选1项)", ((Button) vote.findViewById(R.id.btn_submit)).getText().toString());
		vote.findViewById(R.id.btn_submit).performClick();
		// The confirmation is a custom dialog with its own OK button; once OK is tapped it must be
		// closed, so the vote cannot be submitted twice.
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_ok).performClick();
		assertFalse("the confirmation stays open for a second submit", confirm.isShowing());
		Activity ranking = AppHarness.follow(vote, VoteNewsTopOrderActivity.class, 10000);
		// wangwu voted 方案二 and 方案三 before; zhangsan's vote makes 方案三 first with two
		assertTrue(AppHarness.waitFor(() -> shows(ranking, "1\n方案三：视频微课\n2票\n2\n方案二：集中面授\n1票\n3\n方案一：线上学习\n0票"), 5000));
		// The vote screen finishes after opening the ranking, so going back does not return to it.
		assertTrue(vote.isFinishing());

		// the same news again: the ranking, not the vote
		newsRow(list, VOTE).performClick();
		// Tapping the row again goes straight to the ranking; the request check confirms the
		// result was fetched for user 1001.
		Activity again = AppHarness.follow(list, VoteNewsTopOrderActivity.class, 10000);
		assertTrue(AppHarness.waitFor(() -> shows(again, "方案三：视频微课\n2票"), 5000));
		assertTrue(server.requests().stream().anyMatch(r -> r.path().endsWith("/GetVoteResult") && r.param("UserId").equals("1001")));
	}

	// ---- sign-in by QR code ----

	@Test
	public void trainerScansAnAttendeesQrCodeAndUploads() throws Exception {
		// The second seeded user, 1002 by the server check below, is a trainer; the full sign-in
		// flow is followed to MainActivity.
		Activity main = AppHarness.follow(StartJobTest.signIn("lisi", "lisi2024"), MainActivity.class, 30000);
		Activity list = open(main.findViewById(R.id.gv_news), 2, NewsListActivity.class); // a trainer enters the sign-in category
		Activity signin = openRow(list, SIGNIN, SigninContentDetailsActivity.class);
		// Before any scan the counts read 0 of 2 and the submit button is disabled.
		assertTrue(AppHarness.waitFor(() -> shows(signin, "已签到：0\n未签到：2\n总人数：2"), 10000));
		assertFalse(signin.findViewById(R.id.btn_submit).isEnabled());

		// An attendee code is the AES encryption of id;login;name, the same format the QR-screen
		// test decodes.
		scan(signin, new AES().encrypt("1001;zhangsan;张三")); // what zhangsan's QR code holds
		assertTrue(shows(signin, "已签到：1\n未签到：1\n总人数：2"));
		signin.findViewById(R.id.btn_submit).performClick();
		// The neutral button of the confirmation is the one that uploads.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertTrue(AppHarness.waitFor(() -> "签到记录提交成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(signin.findViewById(R.id.btn_submit).isEnabled());
		// The stored sign row names attendee 1001, state 1 and trainer 1002 as the one who signed
		// them in.
		assertTrue(server.rows("sign").stream().anyMatch(s -> s.get("user").equals("1001") && s.get("state").equals("1") && s.get("by").equals("1002")));
	}

	@Test
	public void attendeeShowsHisQrCodeAndSignsInByTheEventsCode() throws Exception {
		Activity main = StartJobTest.signInToMain();
		Activity qr = meRow(main, R.id.item_mineQRCode, QRCodeActivity.class);
		// Reads the shown bitmap's pixels and decodes them with ZXing, so the check covers the
		// image actually drawn and not only the string behind it.
		Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.img_qrcode)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		assertEquals("1001;zhangsan;张三", new AES().decrypt(code));

		// not a trainer: the sign-in category is my sign-ins, where the event's QR code (its id) is scanned
		Activity mine = open(main.findViewById(R.id.gv_news), 2, MySignActivity.class);
		mine.findViewById(R.id.btn_scan).performClick();
		// Here the scanned payload is the event id as plain text, not an encrypted user code.
		scanned(mine, "N3002");
		assertTrue(AppHarness.waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// A short wait after the toast, for the list to show the event together with its signed
		// state.
		assertTrue(AppHarness.waitFor(() -> shows(mine, SIGNIN) && shows(mine, "已签到\n"), 2000));
		// A self sign-in records the user as their own signer.
		assertTrue(server.rows("sign").stream().anyMatch(s -> s.get("user").equals("1001") && s.get("by").equals("1001")));
	}

	// ---- application ----

	@Test
	public void applyLocksTheButtonThenCancelsAfterTheCooldown() {
		Activity main = StartJobTest.signInToMain();
		Activity apply = openRow(eventList(main), APPLY, ApplyContentDetailsActivity.class);
		Button button = apply.findViewById(R.id.btn_apply);
		assertTrue(AppHarness.waitFor(() -> shows(apply, "新产品培训下周举行") && shows(apply, "李经理"), 10000));
		assertEquals("我要报名", button.getText().toString());
		button.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertTrue(AppHarness.waitFor(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The newest apply row has state 1 after applying; cancelling below turns it to 0.
		assertEquals("1", last("apply").get("state"));
		// a second tap within the lock can't happen: the button counts down, disabled
		assertFalse(button.isEnabled());
		// The countdown reads mm:ss, and either 14 or 15 minutes may remain depending on how long
		// the apply round trip took.
		assertTrue(button.getText().toString(), button.getText().toString().matches("1[45]:\\d\\d 后可取消报名"));

		// Advances the main looper clock by 15 minutes and runs the countdown's posted ticks, so
		// no real time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		assertTrue(button.isEnabled());
		assertEquals("取消报名", button.getText().toString());
		button.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertTrue(AppHarness.waitFor(() -> "已取消报名".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals("0", last("apply").get("state"));
		assertFalse(button.isEnabled());
	}

	// ---- refusals ----

	@Test
	public void aSecondVoteAndUnreadableScansAreRefused() throws Exception {
		AppHarness.metaData().putString("Custom", "AstraZeneca");
		Activity main = AppHarness.follow(StartJobTest.signIn("lisi", "lisi2024"), MainActivity.class, 30000);
		// lisi voted on another device since the sync: the server answers 31, and its OK opens the ranking
		post("/MicrClassRoom/Vote", "Param", "<Vote><UserId>1002</UserId><NoticeId>N3001</NoticeId><ResourceIds><ResourceId>5301</ResourceId></ResourceIds></Vote>");
		Activity vote = openRow(eventList(main), VOTE, VoteNewsContentDetailsActivity.class);
		assertTrue(AppHarness.waitFor(() -> shows(vote, "方案二：集中面授"), 10000));
		option(vote, "方案二：集中面授").findViewById(R.id.btn_vote).performClick();
		vote.findViewById(R.id.btn_submit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// The server's refusal appears as an alert dialog; its negative button is the one that
		// leads to the ranking.
		assertTrue(AppHarness.waitFor(() -> dialog().contains("您已经投过票了，点击确定查看排行榜"), 10000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Activity ranking = AppHarness.follow(vote, VoteNewsTopOrderActivity.class, 10000);
		assertTrue(AppHarness.waitFor(() -> shows(ranking, "方案一：线上学习\n1票"), 5000));
		// Only the directly posted vote is stored for 1002; the refused submit added none.
		assertEquals(1, server.rows("vote").stream().filter(v -> v.get("user").equals("1002")).count());

		Activity signin = openRow(open(main.findViewById(R.id.gv_news), 2, NewsListActivity.class), SIGNIN, SigninContentDetailsActivity.class);
		assertTrue(AppHarness.waitFor(() -> shows(signin, "总人数：2"), 10000));
		// A payload that does not decrypt gives one toast, and a valid encryption without the
		// login and name fields gives another; neither counts as signed.
		scan(signin, "not a code of ours");
		assertEquals("无法识别二维码", ShadowToast.getTextOfLatestToast());
		scan(signin, new AES().encrypt("1001"));
		assertEquals("读取用户信息失败", ShadowToast.getTextOfLatestToast());
		assertTrue(shows(signin, "已签到：0"));
		// someone not on the list is added after the trainer confirms
		scan(signin, new AES().encrypt("1004;13800138000;赵六"));
		assertTrue(dialog().contains("赵六(13800138000) 不在本次签到名单中，是否添加？"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertTrue(AppHarness.waitFor(() -> shows(signin, "已签到：1\n未签到：2\n总人数：3"), 2000));
		assertTrue(shows(signin, "赵六\n13800138000\n计划外"));
	}

	// ---- helpers ----

	/** 学习园地, under the grid's 更多: the vote and the application. */
	private static Activity eventList(Activity main) {
		// Both steps pick items by position, so reordering the grid or the category list changes
		// where these tests land.
		Activity all = open(main.findViewById(R.id.gv_news), 7, CategoryTopListActivity.class);
		return open(all.findViewById(R.id.listview), 7, NewsListActivity.class);
	}

	/** The trainer's scan: the scanner stand-in hands the payload back to the screen that asked. */
	private static void scan(Activity screen, String payload) {
		// The record button asks for CaptureActivity, and scanned answers that request.
		screen.findViewById(R.id.btn_recordqrcode).performClick();
		scanned(screen, payload);
	}

	private static void scanned(Activity screen, String payload) {
		// CaptureActivity is launched with the payload in EXTRA_RESULT, and the result it sets is
		// delivered to the asking screen through its shadow, as the system does on return.
		Intent ask = started(CaptureActivity.class);
		Activity capture = AppHarness.launch(CaptureActivity.class, ask.putExtra(CaptureActivity.EXTRA_RESULT, payload));
		shadowOf(screen).receiveResult(ask, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		// Runs the main looper for 50 ms so the screen can handle the result before callers check
		// toasts or counts.
		AppHarness.waitFor(() -> false, 50);
	}

	/** The vote screen's option that reads description. */
	private static View option(Activity vote, String description) {
		// Matches only image and video option views whose shown text contains the description; if
		// none matches it gives null, and the caller's click then throws.
		return find(vote.findViewById(R.id.newscontent_container), v -> (v instanceof VoteResourceImageListItemView
				|| v instanceof VoteResourceMovieListItemView) && AppHarness.visibleText(v).contains(description));
	}

	private Map<String, String> last(String tag) {
		// The newest row the server stored under tag; with no rows this throws
		// IndexOutOfBoundsException.
		return server.rows(tag).get(server.rows(tag).size() - 1);
	}

	private static boolean shows(Activity a, String text) {
		// A substring check on the newline-joined shown texts, so a multi-line string checks
		// adjacent views in order.
		return AppHarness.visibleText(a.getWindow().getDecorView()).contains(text);
	}

	private static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Empty when no alert dialog was shown or the latest one has closed, so a contains check
		// fails until it appears.
		return d == null || !d.isShowing() ? "" : AppHarness.visibleText(d.getWindow().getDecorView());
	}
}
