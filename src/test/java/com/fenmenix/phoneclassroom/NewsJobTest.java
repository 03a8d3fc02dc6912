/*
 * Drives the home, news, comment, collection, search, report and Me screens end to end under
 * Robolectric, against the server that AppHarness starts. Every test signs in through StartJobTest
 * and then reaches its screen only by user actions: grid cells, carousel pages, list rows, pop-up
 * items or Me rows. It then checks visible text, the intent a tap started, the server's request
 * log or the local DALNews store. The helpers do two jobs: pull and tapAd build raw touch
 * gestures, and popup, popupItem and dialogText read from windows the activity added on top of its
 * own. The server handle is stored in setUp, and its base URL, request log and down switch are
 * shared by the assertions.
 */
package com.fenmenix.phoneclassroom;

import static com.fenmenix.phoneclassroom.AppHarness.find;
import static com.fenmenix.phoneclassroom.AppHarness.meRow;
import static com.fenmenix.phoneclassroom.AppHarness.open;
import static com.fenmenix.phoneclassroom.AppHarness.openRow;
import static com.fenmenix.phoneclassroom.AppHarness.post;
import static com.fenmenix.phoneclassroom.AppHarness.started;
import static com.fenmenix.phoneclassroom.AppHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.BitmapDrawable;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.VideoView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenmenix.phoneclassroom.activitys.BigImageActivity;
import com.fenmenix.phoneclassroom.activitys.CollectionNewsActivity;
import com.fenmenix.phoneclassroom.activitys.MyBrowseNewsActivity;
import com.fenmenix.phoneclassroom.activitys.MyCollectionActivity;
import com.fenmenix.phoneclassroom.activitys.MyCommentActivity;
import com.fenmenix.phoneclassroom.activitys.MainActivity;
import com.fenmenix.phoneclassroom.activitys.MySupportNewsActivity;
import com.fenmenix.phoneclassroom.activitys.QRCodeActivity;
import com.fenmenix.phoneclassroom.activitys.SplashActivity;
import com.fenmenix.phoneclassroom.activitys.PublishCommentActivity;
import com.fenmenix.phoneclassroom.activitys.VideoActivity;
import com.fenmenix.phoneclassroom.activitys.contentdetails.NewsContentDetailsActivity;
import com.fenmenix.phoneclassroom.activitys.rdpac.RdpacCertificateActivity;
import com.fenmenix.phoneclassroom.authentication.AuthenticationActivity;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.newui.news.CategoryTopListActivity;
import com.fenmenix.phoneclassroom.newui.news.NewsListActivity;
import com.fenmenix.phoneclassroom.newui.news.NewsSubcategoryListActivity;
import com.fenmenix.phoneclassroom.newui.news.certificate.MineCertificateListActivity;
import com.fenmenix.phoneclassroom.newui.news.report.MyReportActivity;
import com.fenmenix.phoneclassroom.newui.news.sign.MySignActivity;
import com.fenmenix.phoneclassroom.newui.resource.ResourceCenterActivity;
import com.fenmenix.phoneclassroom.newui.resource.download.ResourceDownloadActivity;
import com.fenmenix.phoneclassroom.ui.MusicPlayerView;
import com.fenmenix.phoneclassroom.utils.SharePreferenceUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Home and news screens, each from sign-in through the tab, row or button that leads to it. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobTest {
	/**
	 * Assigned in setUp from AppHarness.start. The tests use base() to build expected URLs,
	 * requests() to prove which calls reached the server, and down() to make one endpoint fail.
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

	/** A finger pulling v by dy (down when positive). */
	static void pull(View v, int dy) {
		// The finger goes down 10 px inside the edge it pulls away from: near the top for a
		// downward pull, near the bottom for an upward one. This keeps the whole gesture inside
		// the view.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = dy > 0 ? 10 : v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four MOVE events, 20 ms apart, each add another quarter of dy, and UP lands at y + dy at
		// 100 ms. For example, dy = 400 goes down at y = 10, moves through 110, 210, 310 and 410,
		// and lifts at 410.
		for (int step = 1; step <= 4; step++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, y + dy * step / 4f, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** A tap on the ad carousel's page i. */
	private static void tapAd(ViewGroup carousel, int i) {
		// The carousel's first child is taken to be its ViewPager.
		ViewPager pager = (ViewPager) carousel.getChildAt(0);
		// The pager item is the ad index plus one, so tapAd(ads, 1) selects item 2. Smooth
		// scrolling is off, so the page is current before the touch arrives.
		pager.setCurrentItem(i + 1, false);
		long t = SystemClock.uptimeMillis();
		// DOWN and UP at the same point 50 ms apart, with no MOVE between them, make a tap rather
		// than a swipe.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
	}

	// ---- home dashboard ----

	@Test
	public void indexShowsAdsCategoriesAndTasksAndRoutesTaps() {
		Activity main = StartJobTest.signInToMain();
		AdapterView<?> grid = main.findViewById(R.id.gv_news);
		// Gathers all text shown anywhere in the window, so the labels below can be checked
		// without knowing which view holds them.
		String shown = AppHarness.visibleText(main.getWindow().getDecorView());
		for (String s : new String[] { "公司新闻", "培训通知", "培训签到", "我的证书", "我的报告", "资源中心", "视频专区", "更多", "新员工培训" })
			assertTrue(s + " in\n" + shown, shown.contains(s));
		// This category exists but must not be on the home grid; categoryListsOpenTheirNews
		// reaches it only through the full category list.
		assertTrue(shown, !shown.contains("行业资讯"));

		// tap returns the intent the tap started, so the extras the list screen receives can be
		// checked.
		assertEquals("培训通知", tap(grid, 1, NewsListActivity.class).getStringExtra("categoryName"));
		tap(grid, 2, MySignActivity.class); // not a trainer
		tap(grid, 3, MineCertificateListActivity.class);
		tap(grid, 4, MyReportActivity.class);
		tap(grid, 5, ResourceCenterActivity.class);
		tap(grid, 6, NewsSubcategoryListActivity.class);
		tap(grid, 7, CategoryTopListActivity.class);

		ViewGroup ads = main.findViewById(R.id.vp_advertising);
		// Ad page 1 leaves the app: an ACTION_VIEW intent whose data is the server URL.
		tapAd(ads, 1);
		Intent browser = started();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(server.base() + "/Files/community.html", browser.getDataString());
		// Ad page 3 stays in the app and passes its URL as an extra under the key
		// NavigationController defines for web pages.
		tapAd(ads, 3);
		assertEquals(server.base() + "/Files/agreement.html", started().getStringExtra(NavigationController.ParameterKey_Web_Url));
	}

	// ---- news lists ----

	@Test
	public void newsListFiltersByMustReadAndTypeAndLoadsNextPage() {
		Activity main = StartJobTest.signInToMain();
		Activity list = open(main.findViewById(R.id.gv_news), 1, NewsListActivity.class);
		PullToRefreshListView ptr = list.findViewById(R.id.index_news_list_news);
		ListView rows = ptr.getRefreshableView();
		// The first page of the list holds 10 rows.
		assertEquals(10, rows.getAdapter().getCount());
		// The last row is selected first, so the upward pull at the list's bottom asks for the
		// next page rather than a refresh.
		rows.setSelection(9);
		// The condition is never true, so this call only spends 100 ms in waitFor before the pull.
		AppHarness.waitFor(() -> false, 100);
		pull(ptr, -400);
		// The second page adds exactly one row, 10 to 11.
		assertTrue(AppHarness.waitFor(() -> rows.getAdapter().getCount() == 11, 5000));

		list.findViewById(R.id.tv_title).performClick();
		// The title opens the read-type pop-up. The pop-up is a separate window, so its button is
		// looked up through popup rather than in the activity's views.
		popup(list, R.id.selectnewsreadtype_btn_mustread).performClick();
		assertEquals("必读", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(1, rows.getAdapter().getCount()); // the compulsory audio news

		list.findViewById(R.id.tv_title).performClick();
		popup(list, R.id.selectnewsreadtype_btn_all).performClick();
		// The display-type filter is a menu item, not a view, so it is clicked through the
		// activity's shadow.
		shadowOf(list).clickMenuItem(R.id.menu_news_type);
		popup(list, R.id.selectnewsdisplaytype_btn_music).performClick();
		AppHarness.waitFor(() -> false, 100);
		String shown = AppHarness.visibleText(rows);
		// With the read type back at all and the display type at music, the audio news and its
		// file name show and the other type of news does not.
		assertTrue(shown, shown.contains("晨会音频：本周工作重点") && shown.contains("晨会录音.wav") && !shown.contains("学习简报"));
	}

	@Test
	public void categoryListsOpenTheirNews() {
		Activity main = StartJobTest.signInToMain();
		AdapterView<?> grid = main.findViewById(R.id.gv_news);
		Activity all = open(grid, 7, CategoryTopListActivity.class);
		// Row 8 of the full category list is a category with no news, so its list shows the
		// category name together with the empty-state text.
		Activity empty = open(all.findViewById(R.id.listview), 8, NewsListActivity.class);
		String none = AppHarness.visibleText(empty.getWindow().getDecorView());
		assertTrue(none, none.contains("行业资讯") && none.contains("暂无内容"));
		Activity subs = open(grid, 6, NewsSubcategoryListActivity.class);
		// Row 0 of the subcategory list is the video category.
		Activity videos = open(subs.findViewById(R.id.listview), 0, NewsListActivity.class);
		String shown = AppHarness.visibleText(videos.getWindow().getDecorView());
		assertTrue(shown, shown.contains("产品视频") && shown.contains("产品演示视频"));
	}

	// ---- reading news ----

	@Test
	public void readingPictureNewsStoresReadRecordZoomsAndLikes() {
		Activity main = StartJobTest.signInToMain();
		TextView tab = main.findViewById(R.id.rb_index);
		// The home tab's label carries the unread count that unread() extracts.
		String before = tab.getText().toString();
		Activity list = open(main.findViewById(R.id.gv_news), 0, NewsListActivity.class);
		Activity details = openRow(list, "公司年度培训计划正式发布", NewsContentDetailsActivity.class);
		assertTrue(AppHarness.waitFor(() -> shows(details, "本年度培训计划已经发布"), 10000));
		// Opening the news must post a read record whose Param names the news id.
		assertTrue(server.requests().stream().anyMatch(r -> r.path().endsWith("/AddReadRecord") && r.param("Param").contains("<Id>N1001</Id>")));
		// read: one fewer unread news on the home tab
		assertEquals(unread(before) - 1, unread(tab.getText().toString()));

		// Finds the picture button anywhere inside the rendered content.
		View picture = find(details.findViewById(R.id.newscontent_container), v -> v.getId() == R.id.btn_image);
		// The button has no click listener until the content has finished loading, so the test
		// waits for one before tapping.
		assertTrue(AppHarness.waitFor(picture::hasOnClickListeners, 10000));
		picture.performClick();
		Activity big = AppHarness.launch(BigImageActivity.class, started());
		// BigImageActivity is started from the intent the tap produced, and it must end up showing
		// a decoded bitmap.
		assertTrue(AppHarness.waitFor(() -> ((ImageView) big.findViewById(R.id.img_image)).getDrawable() instanceof BitmapDrawable, 10000));

		// wangwu liked it before: the server counts zhangsan's like as the second
		details.findViewById(R.id.img_tab_more).performClick();
		popupItem(details, "点赞").performClick();
		assertTrue(AppHarness.waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The new count is read from the local store, which holds the count the server returned.
		assertEquals(2, DALNews.getDefaultOrEmpty().getNewsById("N1001").getSupportCount());
	}

	@Test
	public void videoAndAudioNewsPlayTheServersFiles() throws Exception {
		// Every media source reports a duration of 8000 ms and no preparation delay. This is where
		// the seek bar's maximum of 8000 comes from.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
		Activity main = StartJobTest.signInToMain();
		AdapterView<?> grid = main.findViewById(R.id.gv_news);
		Activity subs = open(grid, 6, NewsSubcategoryListActivity.class);
		Activity details = openRow(open(subs.findViewById(R.id.listview), 0, NewsListActivity.class), "产品演示视频", NewsContentDetailsActivity.class);
		assertTrue(AppHarness.waitFor(() -> shows(details, "新产品演示"), 10000));
		details.findViewById(R.id.btn_videobutton).performClick();
		VideoView video = AppHarness.launch(VideoActivity.class, started()).findViewById(R.id.videoview);
		assertTrue(AppHarness.waitFor(() -> shadowOf(video).getVideoPath() != null, 10000));
		// The video path is a local file of the same length as the server's stub file, so the
		// whole file was downloaded before playback.
		assertEquals(Files.size(Paths.get("stubs/server/files/intro.mp4")), new File(shadowOf(video).getVideoPath()).length());

		Activity audio = openRow(open(grid, 1, NewsListActivity.class), "晨会音频：本周工作重点", NewsContentDetailsActivity.class);
		assertTrue(AppHarness.waitFor(() -> shows(audio, "本周晨会录音"), 10000));
		MusicPlayerView player = (MusicPlayerView) find(audio.findViewById(R.id.newscontent_container), v -> v instanceof MusicPlayerView);
		player.findViewById(R.id.musicplayview_btn_play).performClick();
		SeekBar progress = player.findViewById(R.id.sbr_musicseekbar);
		assertTrue(AppHarness.waitFor(progress::isEnabled, 10000)); // downloaded and playing
		assertTrue(player.isPlaying());
		assertEquals(8000, progress.getMax());
	}

	// ---- comments ----

	@Test
	public void commentIsPublishedThenSearchedAndDeletedInMyComments() {
		Activity main = StartJobTest.signInToMain();
		Activity details = openRow(open(main.findViewById(R.id.gv_news), 0, NewsListActivity.class), "优秀学员表彰名单", NewsContentDetailsActivity.class);
		assertTrue(AppHarness.waitFor(() -> shows(details, "恭喜以下同事"), 10000));
		details.findViewById(R.id.btn_comment).performClick();
		// The intent is kept so that its result can be handed back to the details screen later.
		Intent toPublish = started();
		Activity publish = AppHarness.launch(PublishCommentActivity.class, toPublish);
		StartJobTest.type(publish.findViewById(R.id.publishcomment_txt_comment), "恭喜各位同事");
		publish.findViewById(R.id.publishcomment_btn_publish).performClick();
		assertTrue(AppHarness.waitFor(publish::isFinishing, 10000));
		assertEquals("评论发表成功", ShadowToast.getTextOfLatestToast());
		// Robolectric does not return the finished screen's result by itself. The RESULT_OK is
		// delivered by hand, and the details screen then reloads and shows the new comment.
		shadowOf(details).receiveResult(toPublish, Activity.RESULT_OK, new Intent());
		assertTrue(AppHarness.waitFor(() -> shows(details, "恭喜各位同事"), 10000));

		Activity mine = meRow(main, R.id.item_mineComment, MyCommentActivity.class);
		// Both comments show before the search: the new one and the one from the seed.
		assertTrue(shows(mine, "恭喜各位同事") && shows(mine, "说明会内容很实用，希望多举办。"));
		EditText search = mine.findViewById(R.id.mycomment_txt_search);
		search.setText("恭喜");
		// Applies the filter through the keyboard's search action.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppHarness.waitFor(() -> false, 100);
		assertTrue(!shows(mine, "说明会内容很实用"));
		// After the search only the new comment is listed, so the first delete button belongs to
		// it.
		mine.findViewById(R.id.btn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHarness.waitFor(() -> dialogText().contains("评论已删除"), 10000));
		assertTrue(!shows(mine, "恭喜各位同事"));
		// The deletion must reach the server for the signed-in user's id.
		assertTrue(server.requests().stream().anyMatch(r -> r.path().endsWith("/DeleteComment") && r.param("UserId").equals("1001")));
	}

	/** After a search that finds nothing, a pull lists the user's comments again. */
	@Test
	public void myCommentsPullAfterAFruitlessSearchListsThemAgain() {
		Activity mine = meRow(StartJobTest.signInToMain(), R.id.item_mineComment, MyCommentActivity.class);
		EditText search = mine.findViewById(R.id.mycomment_txt_search);
		search.setText("没有这条评论");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search finds nothing, so even the seeded comment disappears.
		assertTrue(AppHarness.waitFor(() -> !shows(mine, "说明会内容很实用"), 2000));
		// A downward pull on the comment list, starting near its top.
		pull(mine.findViewById(R.id.mycomment_list_comment), 400);
		assertTrue(AppHarness.waitFor(() -> shows(mine, "说明会内容很实用"), 10000));
	}

	@Test
	public void commentRefusals() throws Exception {
		Activity main = StartJobTest.signInToMain();
		Activity details = openRow(open(main.findViewById(R.id.gv_news), 0, NewsListActivity.class), "公司年度培训计划正式发布", NewsContentDetailsActivity.class);
		// another user's comment offers no delete
		assertTrue(AppHarness.waitFor(() -> shows(details, "计划很详细，期待参加产品知识培训。"), 10000));
		// No delete label shows anywhere on the screen.
		assertTrue(!shows(details, "删除"));
		details.findViewById(R.id.btn_comment).performClick();
		Activity publish = AppHarness.launch(PublishCommentActivity.class, started());
		// an empty comment is not sent
		StartJobTest.type(publish.findViewById(R.id.publishcomment_txt_comment), "   ");
		publish.findViewById(R.id.publishcomment_btn_publish).performClick();
		// The whitespace-only comment is refused locally with a dialog.
		assertTrue(dialogText().contains("请输入评论内容"));
		// a failed reply: the screen stays with the comment
		server.down("/MicrClassRoom/SubmitComment");
		StartJobTest.type(publish.findViewById(R.id.publishcomment_txt_comment), "写得很好");
		publish.findViewById(R.id.publishcomment_btn_publish).performClick();
		assertTrue(AppHarness.waitFor(() -> dialogText().contains("网络发生错误"), 10000));
		assertTrue(!publish.isFinishing());
		// Exactly one SubmitComment request was logged. This proves the whitespace-only attempt
		// never reached the server.
		assertEquals(1, server.requests().stream().filter(r -> r.path().endsWith("/SubmitComment")).count());

		// a comment deleted meanwhile on another device: the server refuses, the row stays
		post("/MicrClassRoom/DeleteComment", "CommentId", "9002", "UserId", "1001", "MessageId", "N1002");
		Activity mine = meRow(main, R.id.item_mineComment, MyCommentActivity.class);
		mine.findViewById(R.id.btn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The refusal shows the server's message behind a fixed prefix.
		assertTrue(AppHarness.waitFor(() -> dialogText().contains("服务器消息:评论不存在或已删除"), 10000));
		assertTrue(shows(mine, "说明会内容很实用，希望多举办。"));
	}

	// ---- my lists ----

	@Test
	public void collectedReadAndLikedNewsFillMyLists() {
		Activity main = StartJobTest.signInToMain();
		String title = "公司年度培训计划正式发布";
		Activity details = openRow(open(main.findViewById(R.id.gv_news), 0, NewsListActivity.class), title, NewsContentDetailsActivity.class);
		assertTrue(AppHarness.waitFor(() -> shows(details, "本年度培训计划已经发布"), 10000));
		// no folder yet: the collect dialog leads to the folders, where one is made
		details.findViewById(R.id.img_tab_more).performClick();
		popupItem(details, "收藏").performClick();
		// With no folder yet, the collect dialog offers only the folder manager, which starts
		// MyCollectionActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.mycollection_btn_collectionmgr).performClick();
		Activity folders = AppHarness.launch(MyCollectionActivity.class, started());
		folders.findViewById(R.id.mycollection_btn_add).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.addcollectiondirectory_txt_name)).setText("培训资料");
		add.findViewById(R.id.addcollectiondirectory_btn_save).performClick();
		// The dialog's save adds the folder to the list without leaving the screen.
		assertTrue(AppHarness.waitFor(() -> shows(folders, "培训资料"), 2000));
		// back on the news: collected into the folder, and liked
		details.findViewById(R.id.img_tab_more).performClick();
		popupItem(details, "收藏").performClick();
		Dialog pick = ShadowDialog.getLatestDialog();
		// The folder checkbox appears only once the dialog has loaded the folders.
		assertTrue(AppHarness.waitFor(() -> pick.findViewById(R.id.mycollection_cbx_left) != null, 2000));
		pick.findViewById(R.id.mycollection_cbx_left).performClick();
		pick.findViewById(R.id.collectionto_btn_save).performClick();
		assertTrue(dialogText().contains("收藏成功"));
		details.findViewById(R.id.img_tab_more).performClick();
		popupItem(details, "点赞").performClick();
		assertTrue(AppHarness.waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()), 10000));

		Activity mine = meRow(main, R.id.item_MineCollection, MyCollectionActivity.class);
		// The collection, browse and like rows on the Me tab each count exactly one news.
		for (int row : new int[] { R.id.item_MineCollection, R.id.item_mineBrowse, R.id.item_mineSupport })
			assertTrue(AppHarness.visibleText(main.findViewById(row)).contains("(1)"));
		// The folder row shows its name and, on the next line, its count.
		assertTrue(shows(mine, "培训资料\n(1)"));
		// Tapping the folder starts the list of news in that folder.
		mine.findViewById(R.id.mycollection_div).performClick();
		assertTrue(shows(AppHarness.launch(CollectionNewsActivity.class, started()), title));
		assertTrue(shows(meRow(main, R.id.item_mineBrowse, MyBrowseNewsActivity.class), title));
		assertTrue(shows(meRow(main, R.id.item_mineSupport, MySupportNewsActivity.class), title));
	}

	// ---- search ----

	@Test
	public void searchTabFindsNewsAndKeepsHistory() {
		Activity main = StartJobTest.signInToMain();
		main.findViewById(R.id.rb_search).performClick();
		assertTrue(AppHarness.waitFor(() -> main.findViewById(R.id.search_src_text) != null, 5000));
		EditText box = main.findViewById(R.id.search_src_text);
		// Waits until the search field is actually shown, not just present in the view tree.
		assertTrue(AppHarness.waitFor(box::isShown, 5000)); // the tab opens with the field and its hint shown
		assertEquals("搜索资讯", String.valueOf(box.getHint()));
		box.setText("晨会");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView results = main.findViewById(R.id.lv_search_news);
		assertTrue(AppHarness.waitFor(() -> AppHarness.visibleText(results).contains("晨会音频：本周工作重点"), 5000));
		// Exactly one news matches the keyword.
		assertEquals(1, results.getAdapter().getCount());
		// Opening the result is part of the flow before the history is checked.
		openRow(main, "晨会音频：本周工作重点", NewsContentDetailsActivity.class);

		// a tap in the box shows the history, and a tap there searches again
		box.setText("");
		// With the box emptied, a tap on it swaps the results for the history list.
		box.performClick();
		ListView history = main.findViewById(R.id.lv_search_history);
		assertTrue(AppHarness.waitFor(() -> AppHarness.visibleText(history).contains("晨会"), 5000));
		assertTrue(!results.isShown());
		// Tapping history row 0 runs the stored keyword again.
		history.performItemClick(null, 0, 0);
		assertTrue(AppHarness.waitFor(() -> AppHarness.visibleText(results).contains("晨会音频：本周工作重点"), 5000));
	}

	// ---- the Me tab ----

	@Test
	public void meShowsCountsAndTheRowsOfEachVariant() throws Exception {
		Activity main = StartJobTest.signInToMain();
		meRow(main, R.id.item_mineQRCode, QRCodeActivity.class);
		// The count in the comment row comes from the seeded data.
		assertTrue(AppHarness.visibleText(main.findViewById(R.id.item_mineComment)).contains("(1)")); // zhangsan's comment in the seed
		assertTrue(AppHarness.visibleText(main.findViewById(R.id.item_MineCollection)).contains("(0)"));
		// In the default variant the certificate and download rows are hidden.
		assertTrue(!main.findViewById(R.id.item_mineCert).isShown() && !main.findViewById(R.id.item_mineDownload).isShown());
		meRow(main, R.id.item_mineSign, MySignActivity.class);
		meRow(main, R.id.item_mineAuthentication, AuthenticationActivity.class);

		// Each variant restart must show the row the default variant hides, and that row must open
		// its screen.
		meRow(restartAs("RdpacRenew"), R.id.item_mineCert, RdpacCertificateActivity.class);
		meRow(restartAs("SA"), R.id.item_mineDownload, ResourceDownloadActivity.class);
		Activity kindergarten = restartAs("kindergarten");
		kindergarten.findViewById(R.id.rb_me).performClick();
		assertTrue(AppHarness.waitFor(() -> kindergarten.findViewById(R.id.item_mineBrowse).isShown(), 5000));
		// In this variant the browse row shows but the sign row does not.
		assertTrue(!kindergarten.findViewById(R.id.item_mineSign).isShown());
	}

	/** The app started again in variant custom, signing in silently with the stored user. */
	private static Activity restartAs(String custom) throws Exception {
		// The variant is written into the meta-data after the restart and before the splash
		// launches, so the new start reads it.
		AppHarness.restart();
		AppHarness.metaData().putString("Custom", custom);
		// The first-use flag is cleared, as signIn does in NewsScreensTest, before the splash is
		// launched.
		new SharePreferenceUtil(RuntimeEnvironment.getApplication()).setBoolean("isFirstUserApp", false);
		// Waits up to 30 s for the splash to lead to MainActivity with no sign-in input from the
		// test.
		return AppHarness.followTo(AppHarness.launch(SplashActivity.class, new Intent()), MainActivity.class, 30000);
	}

	// ---- the report page ----

	@Test
	public void reportPageOpensFromTheGridAndFromAnAd() {
		Activity main = StartJobTest.signInToMain();
		// Both routes must load exactly this URL in the report screen's WebView.
		String report = server.base() + "/MicrClassRoom/Report?userid=1001"; // category 3's link, for the signed-in user
		Activity fromGrid = open(main.findViewById(R.id.gv_news), 4, MyReportActivity.class);
		assertEquals(report, shadowOf((WebView) fromGrid.findViewById(R.id.webview)).getLastLoadedUrl());
		tapAd(main.findViewById(R.id.vp_advertising), 2); // link "rs"
		Activity fromAd = AppHarness.launch(MyReportActivity.class, started());
		assertEquals(report, shadowOf((WebView) fromAd.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns "" when no dialog exists or the latest one is hidden. Callers' contains() checks
		// then fail instead of throwing NullPointerException.
		return d == null || !d.isShowing() ? "" : AppHarness.visibleText(d.getWindow().getDecorView());
	}

	private static int unread(String tab) {
		// Removes every non-digit and parses the rest. For example, "Home (3)" gives 3. A label
		// with no digit throws NumberFormatException, and digits elsewhere in the label would be
		// joined into the number.
		return Integer.parseInt(tab.replaceAll("\\D", ""));
	}

	private static boolean shows(Activity a, String text) {
		// Text inside a pop-up window is not in this view tree; popup and dialogText read those
		// windows.
		return AppHarness.visibleText(a.getWindow().getDecorView()).contains(text);
	}

	/** The item of the pop-up menu the activity shows last that reads text. */
	private static View popupItem(Activity a, String text) {
		// The text must equal the item's text exactly, not just contain it.
		return popup(a, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
	}

	/** The view id of the pop-up window the activity shows last. */
	private static View popup(Activity a, int id) {
		return popup(a, v -> v.getId() == id);
	}

	private static View popup(Activity a, Predicate<View> p) {
		// Lists every window added through the activity's window manager, in the order they were
		// added.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
		// Scans from the newest window back to the oldest, so a newer pop-up wins over older ones
		// and over the activity's own window.
		for (int i = windows.size() - 1; i >= 0; i--)
			if (find(windows.get(i), p) != null)
				return find(windows.get(i), p);
		// Thrown when no window holds a matching view.
		throw new AssertionError("no such pop-up item");
	}

	@Test
	public void indexPullToRefreshSyncs() throws Exception {
		Activity main = StartJobTest.signInToMain();
		// another user likes a news; a pull on the home screen brings the new count
		post("/MicrClassRoom/Support", "Param", "<SupportMessage><UserId>1002</UserId><MessageId>N1005</MessageId><Type>1</Type></SupportMessage>");
		// The log size is taken after the direct post, so only requests that follow the pull are
		// searched.
		int before = server.requests().size();
		pull(main.findViewById(R.id.ptrLayout), 400);
		// The new count arrives in the local store only through the sync the pull starts.
		assertTrue(AppHarness.waitFor(() -> DALNews.getDefaultOrEmpty().getNewsById("N1005").getSupportCount() == 1, 10000));
		assertTrue(AppHarness.waitFor(() -> server.requests().subList(before, server.requests().size()).stream()
				.anyMatch(r -> r.path().endsWith("/GetTaskCategory")), 10000));
	}

	@Test
	public void rdpacIndexOpensCertificateAndShowsLearningNotice() {
		// The variant is set before sign-in, so the home grid is built for it.
		AppHarness.metaData().putString("Custom", "RdpacRenew");
		Activity main = StartJobTest.signInToMain();
		AdapterView<?> grid = main.findViewById(R.id.gv_news);
		tap(grid, 2, RdpacCertificateActivity.class);
		// Grid cell 3 in this variant starts nothing and shows an alert with the days left.
		grid.performItemClick(null, 3, 3);
		assertTrue(AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& AppHarness.visibleText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("距继续教育截止还有"), 10000));
		// the end date the server gives is 30 days away, less the seconds since
		assertEquals("29", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_title)).getText().toString());
	}
}
