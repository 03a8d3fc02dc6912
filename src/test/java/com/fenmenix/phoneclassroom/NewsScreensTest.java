/*
 * Opens each news-related screen through the same NavigationController call or tap that its
 * callers use, after a real sign-in through the splash and login screens. The single test first
 * seeds the local store with a collection folder, a collected news, a liked news, an extra
 * category, a sign-in record and vote, sign-in and application messages, and it builds an
 * in-memory certificate. It then passes each screen through opens. That method takes the activity
 * the navigation started and waits for a predicate on what that activity shows. Failures are
 * collected in a list instead of stopping the test, so one broken screen does not hide the others.
 * The test asserts that the list is empty at the end.
 */
package com.fenmenix.phoneclassroom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.fenmenix.phoneclassroom.activitys.BigImageActivity;
import com.fenmenix.phoneclassroom.activitys.CategoryHomeActivity;
import com.fenmenix.phoneclassroom.activitys.CollectionNewsActivity;
import com.fenmenix.phoneclassroom.activitys.ImageBrowseActivity;
import com.fenmenix.phoneclassroom.activitys.MainActivity;
import com.fenmenix.phoneclassroom.activitys.MyBrowseNewsActivity;
import com.fenmenix.phoneclassroom.activitys.MyCollectionActivity;
import com.fenmenix.phoneclassroom.activitys.MyCommentActivity;
import com.fenmenix.phoneclassroom.activitys.MySupportNewsActivity;
import com.fenmenix.phoneclassroom.activitys.PublishCommentActivity;
import com.fenmenix.phoneclassroom.activitys.SplashActivity;
import com.fenmenix.phoneclassroom.activitys.VideoActivity;
import com.fenmenix.phoneclassroom.activitys.contentdetails.ApplyContentDetailsActivity;
import com.fenmenix.phoneclassroom.activitys.contentdetails.NewsContentDetailsActivity;
import com.fenmenix.phoneclassroom.activitys.contentdetails.SigninContentDetailsActivity;
import com.fenmenix.phoneclassroom.activitys.contentdetails.VoteNewsContentDetailsActivity;
import com.fenmenix.phoneclassroom.activitys.contentdetails.VoteNewsTopOrderActivity;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.bll.ServerDataHandler;
import com.fenmenix.phoneclassroom.bll.SupportDataHandler;
import com.fenmenix.phoneclassroom.bll.custom.astrazeneca.VoteTopOrderDataHandler;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.dao.DALSignin;
import com.fenmenix.phoneclassroom.model.Category;
import com.fenmenix.phoneclassroom.model.Collection;
import com.fenmenix.phoneclassroom.model.CollectionDirectory;
import com.fenmenix.phoneclassroom.model.MineCert;
import com.fenmenix.phoneclassroom.model.StudentSigninRecord;
import com.fenmenix.phoneclassroom.model.User;
import com.fenmenix.phoneclassroom.model.UserCategory;
import com.fenmenix.phoneclassroom.newui.news.CategoryTopListActivity;
import com.fenmenix.phoneclassroom.newui.news.NewsListActivity;
import com.fenmenix.phoneclassroom.newui.news.NewsSubcategoryListActivity;
import com.fenmenix.phoneclassroom.newui.news.certificate.CertificateDetailsActivity;
import com.fenmenix.phoneclassroom.newui.news.certificate.MaxImageActivity;
import com.fenmenix.phoneclassroom.newui.news.certificate.MineCertificateListActivity;
import com.fenmenix.phoneclassroom.newui.news.report.MyReportActivity;
import com.fenmenix.phoneclassroom.newui.news.sign.MySignActivity;
import com.fenmenix.phoneclassroom.newui.school.login.SchoolLoginActivity;
import com.fenmenix.phoneclassroom.utils.SharePreferenceUtil;
import com.fenmenix.phoneclassroom.view.EditTextWithDelete;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every news screen, opened the way its callers open it (NavigationController, or a tap in the screen
 *  that leads to it), after a real sign-in and sync against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsScreensTest {
	/**
	 * Assigned in setUp. It provides the base URL for file links and expected web URLs.
	 */
	private server.Server server;
	/**
	 * Holds one line for each screen that was not started, finished on its own, threw, or never
	 * showed its content. The lines are joined into the final assertion message.
	 */
	private final List<String> failures = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = AppHarness.start();
	}

	@After
	public void tearDown() {
		AppHarness.stopServer();
	}

	@Test
	public void everyNewsScreenOpensWithItsCallersExtrasAndShowsItsContent() throws Exception {
		Activity host = signIn("lisi", "lisi2024");
		storeSpecialNews();
		DALNews dal = DALNews.getDefaultOrEmpty();
		User user = ContentManagement.getContentManagement().getCurrentUser();
		// The folder belongs to the signed-in user's server id. The collection of N1001 into it
		// feeds both the folder list and the folder's news list.
		CollectionDirectory dir = new CollectionDirectory("培训资料", user.getServerid());
		dal.saveCollectionDirectory(dir);
		dal.saveCollection(new Collection("N1001", dir.getId(), user.getServerid()));
		// Feeds the app's own parser a success reply for N1002, marking it as liked by this user
		// with a count of 2. This is why it appears in the liked-news list.
		new SupportDataHandler(host).parseSupportResponse(
				"<success><messageid>N1002</messageid><supportcount>2</supportcount><ismysupport>1</ismysupport></success>");
		// Category 8 is saved with 1 as its second argument and linked to the user. The
		// subcategory list opened for category 1 is expected to show its name.
		dal.saveCategory(new Category(8, 1, "区域动态", 0, "", 1));
		dal.saveUserCategory(new UserCategory(user.getId(), 8));
		// The sign-in record, unlocked and owned by the user, is what MySignActivity lists.
		DALSignin.getDefaultOrEmpty().saveStudentSigninRecord(
				new StudentSigninRecord("S1", "季度销售培训签到", StudentSigninRecord.IsLocked_N, user.getId()));
		// The certificate exists only in memory; it is passed to the details screen as it is. Its
		// image link points at a picture on the server.
		MineCert cert = new MineCert();
		cert.setCertificateName("产品知识结业证书");
		cert.setTaskActivityName("新员工入职必修课");
		cert.setCertificateImgLink(server.base() + "/Files/pic_orange.png");
		cert.setTaskRecordId(401);
		NavigationController nc = NavigationController.getController();
		// The local row id of resource 5001 of N1001 is passed as the newsresourceid parameter of
		// the big image screen.
		long picture = dal.getNewsResource("N1001", 5001).getId();

		String t1 = "公司年度培训计划正式发布";
		opens(host, CategoryHomeActivity.class, a -> nc.toCategoryHomeActivity(a, false, 0), text("公司新闻", "培训通知"));
		opens(host, CategoryTopListActivity.class, nc::toCategoryTopListActivity, text("公司新闻", "培训通知"));
		opens(host, NewsSubcategoryListActivity.class, a -> nc.toCategoryListActivity(a, 1), text("公司新闻", "区域动态"));
		opens(host, NewsListActivity.class, a -> nc.toNewsActivity(a, dal.getCategoryById(1)), text(t1, "优秀学员表彰名单"));
		opens(host, NewsContentDetailsActivity.class, a -> nc.toNewsContentDetailsActivity(a, dal.getNewsById("N1001")),
				text(t1, "本年度培训计划已经发布", "计划很详细，期待参加产品知识培训。"));
		// the comment button of a list row: unread audio news, scrolled to its comments
		opens(host, NewsContentDetailsActivity.class, a -> nc.toNewsContentDetailsActivity(a, dal.getNewsById("N1003"), true),
				text("晨会音频：本周工作重点", "本周晨会录音"));
		// Both the image screen and the video screen get their parameters from buildParameters,
		// the same way the app's own callers build them.
		opens(host, BigImageActivity.class, a -> nc.toBigImageActivity(a, nc.buildParameters("newsresourceid", picture), false),
				image(R.id.img_image));
		opens(host, VideoActivity.class, a -> nc.toVideoActivity(a, nc.buildParameters("resourceid", "5003"), false),
				a -> shadowOf((VideoView) a.findViewById(R.id.videoview)).getVideoPath() != null);
		opens(host, PublishCommentActivity.class, a -> nc.toPublishCommentActivity(a, "N1001", 1, 99),
				a -> a.findViewById(R.id.publishcomment_txt_comment).isShown());
		opens(host, VoteNewsContentDetailsActivity.class, a -> nc.toNewsContentDetailsActivity(a, dal.getNewsById("V1")),
				text("方案一：线上学习", "方案二：晨会音频"));
		opens(host, ImageBrowseActivity.class, a -> nc.toImageBrowseActivity(a, "V1", 5101), image(R.id.img_image));
		// The ranking screen is started by VoteTopOrderDataHandler when it is given a canned reply
		// that places resource 5102 first and 5101 second. The text check only needs both names to
		// be present.
		opens(host, VoteNewsTopOrderActivity.class, a -> new VoteTopOrderDataHandler(a, dal.getNewsById("V1")).onResponse(null,
				"<Success><Resource><ResourceId>5102</ResourceId><Placing>1</Placing><Select>1</Select><VoteCount>7</VoteCount></Resource>"
						+ "<Resource><ResourceId>5101</ResourceId><Placing>2</Placing><Select>0</Select><VoteCount>3</VoteCount></Resource></Success>"),
				text("方案二：晨会音频", "方案一：线上学习"));
		opens(host, SigninContentDetailsActivity.class, a -> nc.toNewsContentDetailsActivity(a, dal.getNewsById("S1")),
				text("季度销售培训签到", "张三", "王五"));
		opens(host, ApplyContentDetailsActivity.class, a -> nc.toNewsContentDetailsActivity(a, dal.getNewsById("A1")),
				text("新产品培训报名", "报名截止前请确认时间。", "李经理"));
		opens(host, MyCollectionActivity.class, a -> nc.toMyCollectionActivity(a, false), text("培训资料"));
		opens(host, CollectionNewsActivity.class, a -> nc.toCollectionNewsActivity(a, dir.getId()), text("培训资料", t1));
		opens(host, MyBrowseNewsActivity.class, a -> nc.toMyBrowseNewsActivity(a, false), text(t1, "新产品上市说明会顺利召开"));
		opens(host, MySupportNewsActivity.class, a -> nc.toMySupportNewsActivity(a, false), text("新产品上市说明会顺利召开"));
		opens(host, MyCommentActivity.class, a -> nc.toMyCommentActivity(a, false), text("计划很详细，期待参加产品知识培训。"));
		opens(host, MyReportActivity.class, a -> nc.toInnerActivity(a, server.base() + "/Files/community.html"),
				a -> (server.base() + "/Files/community.html").equals(shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl()));
		opens(host, MySignActivity.class, nc::toMySignActivity, text("季度销售培训签到"));
		// A certificate screen opened with the certificate built above. Its image tap leads to the
		// full-size screen.
		opens(host, MineCertificateListActivity.class, nc::toMineCertListActivity, // lisi has no certificate: the loader goes and the empty list shows
				a -> a.findViewById(R.id.tv_empty).isShown() && !a.findViewById(R.id.pb_loader).isShown());
		Activity details = opens(host, CertificateDetailsActivity.class, a -> nc.toCertDetailActivity(a, cert),
				text("产品知识结业证书", "新员工入职必修课"));
		// details is null when opens failed to start that screen. The full-size image check then
		// gets no activity to tap.
		if (details != null)
			opens(details, MaxImageActivity.class, a -> a.findViewById(R.id.img_certificate_img).performClick(), image(R.id.image));
		assertTrue(String.join("\n", failures), failures.isEmpty());
	}

	private Activity signIn(String loginId, String password) {
		// The first-use flag is cleared before the splash is launched.
		new SharePreferenceUtil(RuntimeEnvironment.getApplication()).setBoolean("isFirstUserApp", false);
		// Waits up to 20 s for the splash to hand over to the login screen. The class name is the
		// assertion message, so a wrong landing screen is named.
		Activity login = AppHarness.follow(AppHarness.launch(SplashActivity.class, new Intent()), SchoolLoginActivity.class, 20000);
		assertTrue(login.getClass().getName(), login instanceof SchoolLoginActivity);
		((EditTextWithDelete) login.findViewById(R.id.edt_userId)).setContentText(loginId);
		((EditTextWithDelete) login.findViewById(R.id.edt_userPwd)).setContentText(password);
		login.findViewById(R.id.btn_login).performClick();
		// The login may take up to 30 s to reach MainActivity, since sign-in and sync run against
		// the server.
		Activity main = AppHarness.follow(login, MainActivity.class, 30000);
		assertTrue(main.getClass().getName(), main instanceof MainActivity);
		return main;
	}

	/** A vote, a sign-in and an application message, stored by the app's parser of the GetHomedata reply. */
	private void storeSpecialNews() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
		// The end date is three days ahead (3 × 86,400,000 ms). It is written in the same
		// millisecond format as the current date in the reply.
		String now = f.format(new Date()), end = f.format(new Date(System.currentTimeMillis() + 3 * 86400000L));
		String files = server.base() + "/Files/";
		String xml = "<ALLMessage><CurrentDate><Date>" + now + "</Date></CurrentDate><CreateMessage>"
				+ message("V1", "1", "年度最佳学习方案投票", "<p>请选出你最喜欢的学习方案。</p>", end, "<MinSelCount>1</MinSelCount><MaxSelCount>2</MaxSelCount>",
						resource(5101, 3, "图片", files + "pic_blue.png", "方案一：线上学习") + resource(5102, 2, "音乐", files + "morning.wav", "方案二：晨会音频"))
				+ message("S1", "2", "季度销售培训签到", "<p>请按时到场签到。</p>", end, "<UserList>" + signer("1001", "zhangsan", "张三", 1)
						+ signer("1003", "wangwu", "王五", -1) + "</UserList>", "")
				+ message("A1", "3", "新产品培训报名", "<p>报名截止前请确认时间。</p>", end, "<ManagerName>李经理</ManagerName>",
						resource(5103, 3, "图片", files + "pic_green.png", "培训场地"))
				+ "</CreateMessage></ALLMessage>";
		// The XML must parse successfully, or none of the three messages is stored.
		assertTrue(ServerDataHandler.newInstance(RuntimeEnvironment.getApplication()).parseNewsListResponse(xml).isSuccess());
	}

	private static String message(String id, String showType, String title, String content, String end, String extra, String resources) {
		// All messages go into category 2 and are unread. The content sits in CDATA so its HTML
		// tags are not parsed as XML. extra is inserted verbatim between the fixed fields and the
		// resources.
		return "<Message><Id>" + id + "</Id><Title>" + title + "</Title><CategoryId>2</CategoryId><Content><![CDATA[" + content
				+ "]]></Content><Publishdate>2024/01/01 09:00:00.000</Publishdate><IsRead>0</IsRead><ShowType>" + showType
				+ "</ShowType><EndDate>" + end + "</EndDate><QRCodeImagePath></QRCodeImagePath>" + extra + "<Resources>" + resources + "</Resources></Message>";
	}

	private static String resource(long id, int type, String typeName, String path, String description) {
		// The resource name is "r" followed by the id, so 5101 becomes r5101. Each resource is
		// enabled with display order 1.
		return "<Resource><ResourceId>" + id + "</ResourceId><ResourceName>r" + id + "</ResourceName><ResourceDescription>" + description
				+ "</ResourceDescription><TypeId>" + type + "</TypeId><Type>" + typeName + "</Type><Resourcepath>" + path
				+ "</Resourcepath><DisplayOrder>1</DisplayOrder><IsEnabled>1</IsEnabled></Resource>";
	}

	private static String signer(String id, String loginId, String name, int state) {
		// Every signer has participate type 1. The sign state is passed through as given; the seed
		// uses 1 and -1.
		return "<User><ID>" + id + "</ID><LoginId>" + loginId + "</LoginId><Name>" + name + "</Name><ParticipateType>1</ParticipateType><SignState>"
				+ state + "</SignState></User>";
	}

	/** Runs nav on from, starts the activity the app asked for and waits until it shows what shows holds. */
	private Activity opens(Activity from, Class<? extends Activity> cls, Consumer<Activity> nav, Predicate<Activity> shows) {
		String name = cls.getSimpleName();
		try {
			// Called once before the navigation, so that a start left over from an earlier step is
			// not taken for this one.
			AppHarness.startNext();
			nav.accept(from);
			// Takes the activity the navigation asked for. It is null if nothing was started.
			Activity a = AppHarness.startNext();
			if (!cls.isInstance(a)) {
				failures.add(name + ": not started (" + a + ")");
				return null;
			}
			// The wait ends early if the activity finishes. A finished activity counts as a
			// failure even when its content showed.
			if (!AppHarness.waitFor(() -> a.isFinishing() || shows.test(a), 15000) || a.isFinishing())
				failures.add(name + (a.isFinishing() ? ": finished" : ": content not shown:\n" + AppHarness.visibleText(a.getWindow().getDecorView())));
			// Returned even after a content failure, so callers can still navigate from it.
			return a;
		} catch (Throwable e) {
			failures.add(name + ": " + e);
			e.printStackTrace();
			return null;
		}
	}

	private static Predicate<Activity> text(String... parts) {
		// Every part must appear somewhere in the window's text. Their order is not checked.
		return a -> {
			String shown = AppHarness.visibleText(a.getWindow().getDecorView());
			for (String p : parts)
				if (!shown.contains(p))
					return false;
			return true;
		};
	}

	/** The image view shows a picture decoded from the server's file (not the placeholder). */
	private static Predicate<Activity> image(int id) {
		return a -> {
			View v = a.findViewById(id);
			// A view that is not an ImageView gives a null drawable, so the predicate stays false.
			Drawable d = v instanceof ImageView ? ((ImageView) v).getDrawable() : null;
			// A created-from resource id of zero or below means the bitmap was not made from a
			// drawable resource.
			return v.isShown() && d instanceof BitmapDrawable && shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromResId() <= 0;
		};
	}
}
