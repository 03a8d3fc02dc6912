/*
 * Robolectric tests for the screens reached from finished downloads and for the live-class screen,
 * run against the AppHarness stub server with a user saved and set as current in setUp.
 * downloaded() writes a file where the download manager would put it and saves matching
 * ResourceCenter and ResourceDownload rows, so ResourceDownloadActivity lists it without a real
 * transfer. The viewer test opens each row and checks the viewer chosen for its extension. It also
 * checks that a record whose file is gone opens a dialog instead of a viewer. The other tests
 * check that the resource centre requests both tab lists and closes its loading dialogs, and that
 * the live screen joins and switches its tabs.
 */
package com.fenmenix.phoneclassroom;

import static com.fenmenix.phoneclassroom.AppHarness.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.activitys.VideoLiveActivity;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.crypto.MD5;
import com.fenmenix.phoneclassroom.common.file.FileManager;
import com.fenmenix.phoneclassroom.dao.DALResourceCenter;
import com.fenmenix.phoneclassroom.dao.DALResourceDownload;
import com.fenmenix.phoneclassroom.dao.DALUser;
import com.fenmenix.phoneclassroom.fragment.DocFragment;
import com.fenmenix.phoneclassroom.fragment.VideoFragment;
import com.fenmenix.phoneclassroom.livevideo.publicchat.PublicChatFragment;
import com.fenmenix.phoneclassroom.livevideo.qa.QaFragment;
import com.fenmenix.phoneclassroom.model.User;
import com.fenmenix.phoneclassroom.model.resource.ResourceCenter;
import com.fenmenix.phoneclassroom.model.resource.ResourceDownload;
import com.fenmenix.phoneclassroom.net.DownloadManager;
import com.fenmenix.phoneclassroom.newui.resource.ResourceCenterActivity;
import com.fenmenix.phoneclassroom.newui.resource.download.ResourceDownloadActivity;
import com.fenmenix.phoneclassroom.newui.resource.image.ResourceImageActivity;
import com.fenmenix.phoneclassroom.newui.resource.media.ResourceMediaAudioActivity;
import com.fenmenix.phoneclassroom.newui.resource.media.ResourceMediaVideoActivity;
import com.fenmenix.phoneclassroom.newui.resource.pdf.MuPDFActivity;
import com.fenmenix.phoneclassroom.newui.task.TaskElementListActivity;
import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ResourceLiveScreensTest {
	/**
	 * Minimal PDF: a catalog, a pages node with Count 2, and two page objects, so the viewer
	 * reports two pages; it is encoded as ISO-8859-1 bytes when written.
	 */
	private static final String PDF = "%PDF-1.4\n1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n"
			+ "2 0 obj <</Type /Pages /Kids [3 0 R 4 0 R] /Count 2>> endobj\n3 0 obj <</Type /Page /Parent 2 0 R>> endobj\n"
			+ "4 0 obj <</Type /Page /Parent 2 0 R>> endobj\ntrailer <</Root 1 0 R>>\n%%EOF\n";

	private server.Server server;

	@Before
	public void setUp() throws Exception {
		server = AppHarness.start();
		// The "1001" given here is passed again as the owner field of the rows that downloaded()
		// saves.
		User user = new User("zhangsan", MD5.getMD5("123456"), "张三", "1001", new Date());
		DALUser.initDAL(RuntimeEnvironment.getApplication()).saveUser(user);
		ContentManagement.getContentManagement().setCurrentUser(user);
	}

	@After
	public void tearDown() {
		AppHarness.stopServer();
	}

	/** A finished download as net.DownloadManager leaves it: the file at {resourceDir}/{url hash}{ext}, and its rows. */
	private File downloaded(long id, String name, String ext, byte[] content, int status) throws Exception {
		// E.g. id 3 with ".mp4" gives base + "/Files/r3.mp4", stored as url.hashCode() + ".mp4" in
		// the resource directory.
		String url = server.base() + "/Files/r" + id + ext;
		File file = new File(FileManager.getFileManager().getDefaultAppResourceCenterDirectoryPath(), url.hashCode() + ext);
		// The resource directory may not exist yet in a fresh test environment.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content);
		}
		new DALResourceCenter(RuntimeEnvironment.getApplication())
				.saveResourceCenter(new ResourceCenter(id, name, content.length, 1, (int) id, url, ext, "1001"));
		// The download record holds the file path, the given status and the content length.
		new DALResourceDownload(RuntimeEnvironment.getApplication()).saveResourceDownload(new ResourceDownload(id, (int) id,
				new Date().getTime(), "1001", status, file.getPath(), content.length));
		// ShadowMediaPlayer needs registered info for a data source before it can prepare it;
		// 65000 ms is 65 s, which the audio case expects as "01:05".
		if (ext.equals(".mp3"))
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
		// Callers may delete the returned file while its rows stay, giving a record whose file is
		// missing.
		return file;
	}

	@Test
	public void downloadedResourcesOpenInTheirViewers() throws Exception {
		// An 8x8 bitmap compressed to PNG gives real image bytes for the image viewer to decode.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		// Each case holds the name, the extension, the file bytes, the expected viewer class, and
		// a predicate that is true once that viewer has loaded. The mp3 and mp4 bytes are only
		// their format's header markers, "ID3" and "ftyp".
		Object[][] cases = {
				{ "药品手册", ".pdf", PDF.getBytes(StandardCharsets.ISO_8859_1), MuPDFActivity.class,
						(Predicate<Activity>) a -> text(a, R.id.tv_page).equals("1/2")
								&& ((ViewGroup) a.findViewById(R.id.layout_page)).getChildCount() == 1 },
				{ "产品讲解音频", ".mp3", new byte[] { 'I', 'D', '3', 3, 0 }, ResourceMediaAudioActivity.class,
						(Predicate<Activity>) a -> text(a, R.id.tv_totalTime).equals("01:05") },
				{ "拜访演示视频", ".mp4", new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' }, ResourceMediaVideoActivity.class,
						(Predicate<Activity>) a -> text(a, R.id.tv_title).equals("拜访演示视频") && shadowOf(
								((ImageView) a.findViewById(R.id.btn_play_pause)).getDrawable()).getCreatedFromResId() == R.drawable.ic_media_pause },
				{ "海报", ".png", png.toByteArray(), ResourceImageActivity.class,
						(Predicate<Activity>) a -> ((ImageView) a.findViewById(R.id.iv_image)).getDrawable() != null } };
		// Cases get ids 1 to 4 in array order.
		for (int i = 0; i < cases.length; i++)
			downloaded(i + 1, (String) cases[i][0], (String) cases[i][1], (byte[]) cases[i][2], DownloadManager.STATUS_COMPLETE);
		downloaded(8, "已删除的讲义", ".pdf", PDF.getBytes(StandardCharsets.ISO_8859_1), DownloadManager.STATUS_COMPLETE).delete();
		// A paused, empty record listed on the pager's second page; its file is also removed.
		downloaded(9, "未下完的课件", ".ppt", new byte[0], DownloadManager.STATUS_PAUSE).delete();

		Activity downloads = AppHarness.launch(ResourceDownloadActivity.class, new Intent());
		((ViewPager) downloads.findViewById(R.id.viewPager)).setCurrentItem(1);
		// Seeing the paused record shows both pages have loaded before switching back to the
		// finished list.
		assertTrue(AppHarness.waitFor(() -> find(downloads.getWindow().getDecorView(), "未下完的课件") != null, 5000));
		((ViewPager) downloads.findViewById(R.id.viewPager)).setCurrentItem(0);
		// a record whose file is gone asks to download again instead of opening a viewer
		row(downloads, "已删除的讲义").performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "文件不存在，请删除后重新下载"));
		// startNext returning null means no viewer activity was started.
		assertNull(AppHarness.startNext());
		ShadowDialog.getLatestDialog().dismiss();
		for (Object[] c : cases) {
			String name = (String) c[0];
			// the downloaded list's row opens the viewer the caller picks by extension
			row(downloads, name).performClick();
			// Launches the next activity the app asked to start and returns it.
			Activity viewer = AppHarness.startNext();
			assertNotNull(name, viewer);
			assertEquals(name, c[3], viewer.getClass());
			@SuppressWarnings("unchecked")
			Predicate<Activity> shows = (Predicate<Activity>) c[4];
			assertTrue(name + ":\n" + AppHarness.visibleText(viewer.getWindow().getDecorView()),
					AppHarness.waitFor(() -> shows.test(viewer), 3000));
			assertFalse(name, viewer.isFinishing());
			assertTrue(name, AppHarness.visibleText(viewer.getWindow().getDecorView()).contains(name));
			if (viewer instanceof MuPDFActivity) {
				viewer.findViewById(R.id.tv_catalog).performClick();
				GridView catalog = (GridView) viewer.findViewById(R.id.gv_catalog);
				// The PDF viewer's catalog grid has one entry per page, so 2 here.
				assertTrue(AppHarness.waitFor(() -> catalog.isShown() && catalog.getAdapter().getCount() == 2 && catalog.getChildCount() > 0, 3000));
			}
		}
	}

	@Test
	public void resourceCenterOpensItsTabsAndLoadsItsLists() {
		// Launched directly; the current user was already set in setUp.
		ResourceCenterActivity a = AppHarness.launch(ResourceCenterActivity.class, new Intent());
		// both tabs ask for their lists: the loading ends and the screen stays
		assertTrue(AppHarness.waitFor(() -> server.requests().stream().anyMatch(r -> r.path().endsWith("/GetTaskResourceCategoryList"))
				&& server.requests().stream().anyMatch(r -> r.path().endsWith("/GetResourceCategoryList")), 5000));
		// Loading dialogs must have been shown at least once and none may still be showing.
		assertTrue(AppHarness.waitFor(() -> !ShadowDialog.getShownDialogs().isEmpty()
				&& ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()), 5000));
		String shown = AppHarness.visibleText(a.getWindow().getDecorView());
		assertTrue(shown, shown.contains(a.getString(R.string.resource_center_tab_task))
				&& shown.contains(a.getString(R.string.resource_center_tab_public)) && shown.contains(a.getString(R.string.resource_center_title)));
		assertFalse(a.isFinishing());
	}

	@Test
	public void liveClassJoinsAndSwitchesItsTabs() {
		// TaskElementListActivity.initInitParam sets up the join before it opens the live screen
		InitParam p = new InitParam();
		p.setDomain("");
		p.setNumber("20240001");
		p.setLoginAccount("student01");
		p.setLoginPwd("888888");
		p.setNickName("zhangsan");
		p.setJoinPwd("live2024");
		p.setServiceType(ServiceType.TRAINING);
		// The live screen reads its join settings from this static field, so it must be set before
		// navigation.
		TaskElementListActivity.initParam = p;
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		NavigationController.getController().toVideoLiveActivtiy(host, "产品直播课", "", "", "", "", "", "zhangsan", false);
		FragmentActivity live = (FragmentActivity) AppHarness.startNext();
		assertTrue(live instanceof VideoLiveActivity);
		// The "加入成功" toast shows the join has completed.
		assertTrue(AppHarness.waitFor(() -> "加入成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
		assertEquals("产品直播课", text(live, R.id.tv_title));
		Object[][] tabs = { { R.id.rb_chat, PublicChatFragment.class }, { R.id.rb_qa, QaFragment.class }, { R.id.rb_doc, DocFragment.class } };
		for (Object[] t : tabs) {
			live.findViewById((Integer) t[0]).performClick();
			// The condition is always false, so this just runs the looper for 100 ms to let the
			// tab's fragment transaction finish; its result is ignored.
			AppHarness.waitFor(() -> false, 100);
			// The live screen's fragments are looked up by their class's simple name as tag.
			android.support.v4.app.Fragment f = live.getSupportFragmentManager().findFragmentByTag(((Class<?>) t[1]).getSimpleName());
			assertTrue(t[1] + "", f != null && f.isVisible() && f.getView() != null);
		}
		// The video fragment stays visible while the tabs switch.
		assertTrue(live.getSupportFragmentManager().findFragmentByTag(VideoFragment.class.getSimpleName()).isVisible());
		assertFalse(live.isFinishing());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The downloaded list's row that shows text, scrolled into view. */
	private static View row(Activity a, String text) {
		RecyclerView list = (RecyclerView) a.findViewById(R.id.listView);
		int[] at = { 0 };
		assertTrue(text + ":\n" + AppHarness.visibleText(list), AppHarness.waitFor(() -> {
			if (find(list, text) != null)
				return true;
			// Cycles scroll positions until the row is bound, e.g. with 5 items it scrolls to 0
			// through 4 and starts again; Math.max(1, …) avoids a modulo by zero on an empty
			// adapter.
			list.scrollToPosition(at[0]++ % Math.max(1, list.getAdapter().getItemCount()));
			return false;
		}, 5000));
		View row = find(list, text);
		// Climbs from the matched text view to the RecyclerView's direct child, which is the
		// clickable row.
		while (row.getParent() != list)
			row = (View) row.getParent();
		return row;
	}
}
