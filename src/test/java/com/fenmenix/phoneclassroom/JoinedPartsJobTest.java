package com.fenmenix.phoneclassroom;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenmenix.phoneclassroom.activitys.CategoryHomeActivity;
import com.fenmenix.phoneclassroom.activitys.MainActivity;
import com.fenmenix.phoneclassroom.newui.news.NewsListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Parts that nothing started in the first commit, joined where its code implies them. */
@RunWith(RobolectricTestRunner.class)
public class JoinedPartsJobTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.start();
	}

	@After
	public void tearDown() {
		AppHarness.stopServer();
	}

	@Test
	public void categoryIndexPageLeadsFromSignInToACategorysNews() {
		AppHarness.metaData().putString("IndexPage", "CategoryHome");
		Activity home = AppHarness.follow(StartJobTest.signIn("zhangsan", "123456"), CategoryHomeActivity.class, 30000);
		assertTrue(home.getClass().getName(), home instanceof CategoryHomeActivity);
		// the top categories, two to a row, each with the count of its news
		String text = AppHarness.visibleText(home.getWindow().getDecorView());
		assertTrue(text, text.contains("公司新闻\n3\n培训通知\n11\n"));
		// a category with no sub-categories opens the main window on that category's news
		home.findViewById(R.id.category1).performClick();
		Activity main = AppHarness.follow(home, MainActivity.class, 10000);
		assertTrue(main.getClass().getName(), main instanceof MainActivity);
		Activity news = AppHarness.follow(main, NewsListActivity.class, 10000);
		assertTrue(news.getClass().getName(), news instanceof NewsListActivity);
		assertTrue(AppHarness.visibleText(news.getWindow().getDecorView()).contains("优秀学员表彰名单"));
	}
}
