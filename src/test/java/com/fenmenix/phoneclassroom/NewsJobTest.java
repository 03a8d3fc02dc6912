package com.fenmenix.phoneclassroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.activitys.rdpac.RdpacCertificateActivity;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.newui.news.CategoryTopListActivity;
import com.fenmenix.phoneclassroom.newui.news.NewsListActivity;
import com.fenmenix.phoneclassroom.newui.news.NewsSubcategoryListActivity;
import com.fenmenix.phoneclassroom.newui.news.certificate.MineCertificateListActivity;
import com.fenmenix.phoneclassroom.newui.news.report.MyReportActivity;
import com.fenmenix.phoneclassroom.newui.news.sign.MySignActivity;
import com.fenmenix.phoneclassroom.newui.resource.ResourceCenterActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home and news jobs (11, 12, 13, 14, 18, 19, 20, 21), each from sign-in through the tab, row or button that leads to it. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobTest {
	private server.Server server;

	@Before
	public void setUp() throws Exception {
		server = AppHarness.start();
	}

	@After
	public void tearDown() {
		AppHarness.stopServer();
	}

	/** The intent the app started last (and clears the others). */
	private static Intent started() {
		Intent last = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			last = i;
		assertNotNull("nothing started", last);
		return last;
	}

	private static Intent tap(AdapterView<?> list, int position, Class<? extends Activity> expected) {
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		Intent i = started();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** A finger pulling v by dy (down when positive). */
	static void pull(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = dy > 0 ? 10 : v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 4; step++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, y + dy * step / 4f, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** A tap on the ad carousel's page i. */
	private static void tapAd(ViewGroup carousel, int i) {
		ViewPager pager = (ViewPager) carousel.getChildAt(0);
		pager.setCurrentItem(i + 1, false);
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
	}

	// ---- job 11: home dashboard ----

	@Test
	public void indexShowsAdsCategoriesAndTasksAndRoutesTaps() {
		Activity main = StartJobTest.signInToMain();
		AdapterView<?> grid = main.findViewById(R.id.gv_news);
		String shown = AppHarness.visibleText(main.getWindow().getDecorView());
		for (String s : new String[] { "公司新闻", "培训通知", "培训签到", "我的证书", "我的报告", "资源中心", "视频专区", "更多", "新员工培训" })
			assertTrue(s + " in\n" + shown, shown.contains(s));
		assertTrue(shown, !shown.contains("行业资讯"));

		tap(grid, 0, NewsSubcategoryListActivity.class);
		assertEquals("培训通知", tap(grid, 1, NewsListActivity.class).getStringExtra("categoryName"));
		tap(grid, 2, MySignActivity.class); // not a trainer
		tap(grid, 3, MineCertificateListActivity.class);
		String report = server.base() + "/MicrClassRoom/Report?userid=1001";
		assertEquals(report, tap(grid, 4, MyReportActivity.class).getStringExtra(NavigationController.ParameterKey_Web_Url));
		tap(grid, 5, ResourceCenterActivity.class);
		tap(grid, 7, CategoryTopListActivity.class);

		ViewGroup ads = main.findViewById(R.id.vp_advertising);
		tapAd(ads, 1);
		Intent browser = started();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(server.base() + "/Files/community.html", browser.getDataString());
		tapAd(ads, 2);
		assertEquals(report, started().getStringExtra(NavigationController.ParameterKey_Web_Url));
		tapAd(ads, 3);
		assertEquals(server.base() + "/Files/agreement.html", started().getStringExtra(NavigationController.ParameterKey_Web_Url));
	}

	@Test
	public void indexPullToRefreshSyncs() throws Exception {
		Activity main = StartJobTest.signInToMain();
		// another user likes a news; a pull on the home screen brings the new count
		post("/MicrClassRoom/Support", "Param", "<SupportMessage><UserId>1002</UserId><MessageId>N1005</MessageId><Type>1</Type></SupportMessage>");
		int before = server.requests().size();
		pull(main.findViewById(R.id.ptrLayout), 400);
		assertTrue(AppHarness.waitFor(() -> DALNews.getDefaultOrEmpty().getNewsById("N1005").getSupportCount() == 1, 10000));
		assertTrue(AppHarness.waitFor(() -> server.requests().subList(before, server.requests().size()).stream()
				.anyMatch(r -> r.path().endsWith("/GetTaskCategory")), 10000));
	}

	@Test
	public void rdpacIndexOpensCertificateAndShowsLearningNotice() {
		AppHarness.metaData().putString("Custom", "RdpacRenew");
		Activity main = StartJobTest.signInToMain();
		AdapterView<?> grid = main.findViewById(R.id.gv_news);
		tap(grid, 2, RdpacCertificateActivity.class);
		grid.performItemClick(null, 3, 3);
		assertTrue(AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& AppHarness.visibleText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("距继续教育截止还有"), 10000));
		// the end date the server gives is 30 days away, less the seconds since
		assertEquals("29", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_title)).getText().toString());
	}

	/** A request to the server stand-in, as another client makes it. */
	private void post(String path, String... params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i += 2)
			body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		assertEquals(200, c.getResponseCode());
	}
}
