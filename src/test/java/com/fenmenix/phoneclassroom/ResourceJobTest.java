/*
 * Robolectric end-to-end tests that sign in, open the resource centre from the main screen's grid,
 * and drive real downloads against the local stub server that AppHarness starts. Each test reaches
 * ResourceCenterActivity through openResourceCenter. It finds the active tab's ExpandableListView
 * with list(), taps rows found by their visible text with item and tap, and polls each row's
 * status text with waitFor. waitFor also starts any services the app has asked for, because the
 * download needs one to run. setUp grants the network-state permission and registers free storage
 * before any screen opens. Downloads succeed only after onWifi. Without it the connection stays
 * mobile data, and a Wi-Fi-only download fails.
 */
package com.fenmenix.phoneclassroom;

import static com.fenmenix.phoneclassroom.AppHarness.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.common.file.FileManager;
import com.fenmenix.phoneclassroom.dao.DALResourceDownload;
import com.fenmenix.phoneclassroom.model.Category;
import com.fenmenix.phoneclassroom.newui.news.CategoryTopListActivity;
import com.fenmenix.phoneclassroom.newui.resource.PublicResourceFragment;
import com.fenmenix.phoneclassroom.newui.resource.ResourceCenterActivity;
import com.fenmenix.phoneclassroom.newui.resource.TaskResourceFragment;
import com.fenmenix.phoneclassroom.newui.resource.download.ResourceDownloadActivity;
import com.fenmenix.phoneclassroom.newui.resource.officce.WPSDialog;
import com.fenmenix.phoneclassroom.newui.resource.pdf.MuPDFActivity;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class ResourceJobTest {
	/**
	 * Stub server for the current test; base() gives the URL prefix used to predict downloaded
	 * file names, and requests() records what the app fetched.
	 */
	private server.Server server;

	@Before
	public void setUp() throws Exception {
		server = AppHarness.start();
		// the device as Android sets it up: the manifest's normal permissions granted at install, free storage
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		// Registers a StatFs for "/" with 65536 (1 << 16) blocks, all free and available, so the
		// app's free-space check before a download passes.
		ShadowStatFs.registerStats("/", 1 << 16, 1 << 16, 1 << 16);
	}

	@After
	public void tearDown() {
		// Stops FileDownloader's running tasks and its service binding before the server goes
		// away.
		FileDownloader.getImpl().pauseAll();
		FileDownloader.getImpl().unBindService();
		AppHarness.stopServer();
	}

	@Test
	public void courseResourceDownloadsAndOpensFromMyDownloads() throws Exception {
		// Set before signInToMain so the app starts in the "SA" variant, whose Me tab has the
		// downloads row used below.
		AppHarness.metaData().putString("Custom", "SA");
		Activity main = StartJobTest.signInToMain();
		ResourceCenterActivity center = openResourceCenter(main);
		onWifi();
		ExpandableListView list = list(center, TaskResourceFragment.class);
		// The course group must be expanded first; only then do its resource rows exist in the
		// list.
		tap(list, item(list, "新员工入职必修课"));
		item(list, "入职培训手册").findViewById(R.id.iv_item_down).performClick();
		// Uses the local waitFor, not AppHarness.waitFor, because the download runs in a service
		// that starts only when waitFor builds it; 20 s allows for the transfer.
		assertTrue(waitFor(() -> "已下载".equals(status(list, "入职培训手册")), 20000));
		// Expected path follows the downloader's naming: the resource directory plus the full
		// URL's String.hashCode plus the extension, e.g. base + "/Files/handbook.pdf" becomes
		// "<hash>.pdf", and the hash may be negative.
		File file = new File(FileManager.getFileManager().getDefaultAppResourceCenterDirectoryPath(),
				(server.base() + "/Files/handbook.pdf").hashCode() + ".pdf");
		// The saved file must match the stub server's source file byte for byte.
		assertArrayEquals(Files.readAllBytes(Path.of("stubs/server/files/handbook.pdf")), Files.readAllBytes(file.toPath()));

		// back in the main window, the Me tab's row (SA) lists the download, which opens in the PDF viewer
		center.onBackPressed();
		main.findViewById(R.id.rb_me).performClick();
		// The Me tab's content builds asynchronously, so this polls until the downloads row exists
		// and is on screen.
		assertTrue(AppHarness.waitFor(() -> main.findViewById(R.id.item_mineDownload) != null
				&& main.findViewById(R.id.item_mineDownload).isShown(), 5000));
		main.findViewById(R.id.item_mineDownload).performClick();
		Activity downloads = AppHarness.follow(main, ResourceDownloadActivity.class, 5000);
		assertTrue(downloads.getClass().getName(), downloads instanceof ResourceDownloadActivity);
		item(downloads.findViewById(R.id.listView), "入职培训手册").performClick();
		Activity viewer = AppHarness.follow(downloads, MuPDFActivity.class, 5000);
		assertTrue(viewer.getClass().getName(), viewer instanceof MuPDFActivity);
		// "1/2" is the viewer's page indicator: page one of the two-page handbook has rendered.
		assertTrue(AppHarness.waitFor(() -> "1/2".contentEquals(((TextView) viewer.findViewById(R.id.tv_page)).getText()), 5000));
		assertTrue(AppHarness.visibleText(viewer.getWindow().getDecorView()).contains("入职培训手册"));
	}

	@Test
	public void publicDocumentGoesToTheOfficeApp() {
		ResourceCenterActivity center = openResourceCenter(StartJobTest.signInToMain());
		onWifi();
		((TabLayout) center.findViewById(R.id.tabLayout)).getTabAt(1).select();
		ExpandableListView list = list(center, PublicResourceFragment.class);
		tap(list, item(list, "产品资料"));
		item(list, "产品说明书").findViewById(R.id.iv_item_down).performClick();
		assertTrue(waitFor(() -> "已下载".equals(status(list, "产品说明书")), 20000));

		// without the office app installed, a tap on the document offers to fetch it
		tap(list, item(list, "产品说明书"));
		// The most recently created dialog should be the offer to get the office app.
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer instanceof WPSDialog && offer.isShowing());
		offer.findViewById(R.id.tv_cancel).performClick();
		assertFalse(offer.isShowing());
		// with it installed, the document is handed to it
		PackageInfo wps = new PackageInfo();
		// Installing a PackageInfo with this package name through the shadow package manager makes
		// the office app count as installed.
		wps.packageName = "cn.wps.moffice_eng";
		shadowOf(center.getPackageManager()).installPackage(wps);
		tap(list, item(list, "产品说明书"));
		// Reads the intent the app tried to start, without launching anything.
		Intent handed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("cn.wps.moffice_eng", handed.getComponent().getPackageName());
		// The intent's data is a file Uri for the same hash-named path the download wrote.
		assertEquals(Uri.fromFile(new File(FileManager.getFileManager().getDefaultAppResourceCenterDirectoryPath(),
				(server.base() + "/Files/guide.docx").hashCode() + ".docx")), handed.getData());
	}

	@Test
	public void failedDownloadIsDeletedAndSearchFilters() {
		// No onWifi call here, so the network stays mobile data and the Wi-Fi-only download must
		// fail.
		ResourceCenterActivity center = openResourceCenter(StartJobTest.signInToMain());
		// on mobile data a download (Wi-Fi only) fails; the failed one can be deleted, and is then offered again
		ExpandableListView list = list(center, TaskResourceFragment.class);
		tap(list, item(list, "新员工入职必修课"));
		item(list, "晨会录音").findViewById(R.id.iv_item_down).performClick();
		assertTrue(waitFor(() -> "下载出错".equals(status(list, "晨会录音")), 20000));
		// The failure happens before any transfer: the server never received a request for the
		// file.
		assertFalse(server.requests().stream().anyMatch(r -> r.path().endsWith("/morning.wav")));
		item(list, "晨会录音").findViewById(R.id.iv_item_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHarness.waitFor(() -> "未下载".equals(status(list, "晨会录音"))
				&& item(list, "晨会录音").findViewById(R.id.iv_item_down).isShown(), 5000));
		// After the delete, the download table holds no record for this id.
		assertNull(new DALResourceDownload(center).queryResourceDownload(702));

		// a search finds resources by name within their courses; one with no match shows the empty list
		search(center, "录音");
		// Results are grouped by course: the visible text starts with the course name and then its
		// match count "(1)".
		assertTrue(AppHarness.waitFor(() -> AppHarness.visibleText(list).startsWith("新员工入职必修课\n(1)\n"), 5000));
		assertFalse(AppHarness.visibleText(list).contains("心血管产品基础知识"));
		search(center, "年终总结");
		// tv_empty sits two levels above the list, in the fragment layout around it.
		View empty = ((View) list.getParent().getParent()).findViewById(R.id.tv_empty);
		assertTrue(AppHarness.waitFor(() -> empty.isShown() && !list.isShown(), 5000));
	}

	/** The user opens 资源中心 from the index grid (past its eighth place through the full list, as the grid routes). */
	private static ResourceCenterActivity openResourceCenter(Activity main) {
		// at is a one-element array so the polling lambda can store the position it found.
		AdapterView<?> grid = main.findViewById(R.id.gv_news);
		int[] at = { -1 };
		assertTrue(AppHarness.waitFor(() -> (at[0] = position(grid, "资源中心")) >= 0, 5000));
		Activity from = main;
		// With more than 8 grid items, index 7 leads to CategoryTopListActivity, and any item at 7
		// or later is reached through that full list. For example, with 10 items and the target at
		// 9, index 7 is tapped and the target is then found in the list; with the target at 3, it
		// is tapped directly.
		if (grid.getAdapter().getCount() > 8 && at[0] >= 7) {
			tap(grid, 7);
			from = AppHarness.follow(main, CategoryTopListActivity.class, 5000);
			AdapterView<?> all = from.findViewById(R.id.listview);
			tap(all, position(all, "资源中心"));
		} else {
			tap(grid, at[0]);
		}
		// Follows from whichever activity made the final tap.
		return AppHarness.followTo(from, ResourceCenterActivity.class, 5000);
	}

	/**
	 * Linear scan for a Category whose name equals name; returns -1 while the adapter is null or
	 * nothing matches, which keeps openResourceCenter's waitFor polling.
	 */
	private static int position(AdapterView<?> list, String name) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof Category && name.equals(((Category) list.getAdapter().getItem(i)).getName()))
				return i;
		return -1;
	}

	private static void tap(AdapterView<?> list, int position) {
		// getChildAt counts only the visible children, so the first visible position is
		// subtracted, e.g. position 9 with position 5 first on screen gives child 4; an off-screen
		// row gives a null view.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
	}

	private static void tap(AdapterView<?> list, View row) {
		// For an ExpandableListView the position is the flattened one, counting group and child
		// rows together.
		tap(list, list.getPositionForView(row));
	}

	/**
	 * Returns the content list of the first attached fragment of the given class; the test fails
	 * if that tab has no such fragment.
	 */
	private static ExpandableListView list(ResourceCenterActivity center, Class<? extends Fragment> tab) {
		for (Fragment f : center.getSupportFragmentManager().getFragments())
			if (tab.isInstance(f))
				return f.getView().findViewById(R.id.lv_content);
		throw new AssertionError(tab + " not shown");
	}

	/** The search from the toolbar's menu, as the user types and submits it. */
	private static void search(ResourceCenterActivity center, String text) {
		// The menu item opens a popup holding the SearchView; setQuery with submit true acts as
		// typing and pressing search.
		shadowOf(center).clickMenuItem(R.id.menu_resource_search);
		((SearchView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.searchView)).setQuery(text, true);
	}

	/** The device joins a Wi-Fi network (Robolectric's is mobile data). */
	private static void onWifi() {
		Application app = RuntimeEnvironment.getApplication();
		// Arguments are the detailed state, the type (TYPE_WIFI), subtype 0, available true, and
		// state CONNECTED.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper until cond holds, starting the services that the app asks for, as the system does. */
	private static boolean waitFor(BooleanSupplier cond, long ms) {
		Application app = RuntimeEnvironment.getApplication();
		return AppHarness.waitFor(() -> {
			// Each poll drains every pending startService intent, builds the named service and
			// runs onCreate then onStartCommand with flags 0 and start id 1, before checking cond.
			for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
				try {
					Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(android.app.Service.class), i)
							.create().startCommand(0, 1);
				} catch (ClassNotFoundException e) {
					// A service class that cannot be loaded fails the test.
					throw new AssertionError(e);
				}
			return cond.getAsBoolean();
		}, ms);
	}

	/**
	 * Returns null when no row shows name yet, so equality checks inside waitFor just keep
	 * polling.
	 */
	private static String status(ViewGroup list, String name) {
		View row = find(list, name);
		return row == null ? null : ((TextView) row(list, row).findViewById(R.id.tv_status)).getText().toString();
	}

	/** The list's row that shows text, once it shows. */
	private static View item(ViewGroup list, String text) {
		// On timeout, the failure message lists the list's visible text.
		assertTrue(text + ":\n" + AppHarness.visibleText(list), AppHarness.waitFor(() -> find(list, text) != null, 5000));
		return row(list, find(list, text));
	}

	private static View row(ViewGroup list, View v) {
		// Climbs from the matched view to the list's direct child; v must lie inside list.
		while (v.getParent() != list)
			v = (View) v.getParent();
		return v;
	}
}
