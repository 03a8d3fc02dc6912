package com.fenmenix.phoneclassroom;

import static com.fenmenix.phoneclassroom.AppHarness.open;
import static com.fenmenix.phoneclassroom.AppHarness.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.activitys.MainActivity;
import com.fenmenix.phoneclassroom.activitys.VideoLiveActivity;
import com.fenmenix.phoneclassroom.bll.TaskContext;
import com.fenmenix.phoneclassroom.newui.task.NewTaskListActivity;
import com.fenmenix.phoneclassroom.newui.task.TaskElementListActivity;
import com.fenmenix.phoneclassroom.newui.task.TaskUnitListActivity;
import com.fenmenix.phoneclassroom.ui.EditTextDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The live class, from a course's live element, with the password it asks for. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobTest {
	@Before
	public void setUp() throws Exception {
		AppHarness.start();
		TaskContext.currentCategoryId = 0; // as in a new process
	}

	@After
	public void tearDown() {
		AppHarness.stopServer();
	}

	/** Joins the class with its password; the user's public message shows in the chat, the question in Q&A; back leaves the class. */
	@Test
	public void joinChatAskAndLeave() {
		TaskElementListActivity elements = open(units(), "第二单元 产品入门", TaskElementListActivity.class);
		ShadowToast.reset();
		password(elements, "产品知识直播课", "live2024");
		VideoLiveActivity live = (VideoLiveActivity) AppHarness.follow(elements, VideoLiveActivity.class, 20000);
		// joined from the element list, then again by the live screen
		assertTrue(AppHarness.waitFor(() -> ShadowToast.shownToastCount() == 2 && "加入成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("产品知识直播课", ((TextView) live.findViewById(R.id.tv_title)).getText().toString());

		live.findViewById(R.id.rb_chat).performClick();
		send(live, R.id.edt_editor_public_msg, "老师好", R.id.tv_live_video_public_chat_send);
		View said = row(live, "老师好");
		assertEquals("我", ((TextView) said.findViewById(R.id.tv_user_name)).getText().toString());
		assertEquals(1, ((AdapterView<?>) said.getParent()).getCount());

		live.findViewById(R.id.rb_qa).performClick();
		send(live, R.id.edit_qaEditor, "课件在哪里下载？", R.id.tv_send);
		View asked = row(live, "课件在哪里下载？");
		assertEquals("我\t问", ((TextView) asked.findViewById(R.id.tv_qa_username)).getText().toString());

		((ViewGroup) live.findViewById(R.id.layout_video_container)).getChildAt(0).performClick(); // a tap on the video shows the top bar
		assertTrue(live.findViewById(R.id.ib_back).isShown());
		live.findViewById(R.id.ib_back).performClick();
		assertTrue(live.isFinishing());
	}

	/** An empty password joins nothing; a wrong one, or a class room the live service doesn't host, is refused with the reason. */
	@Test
	public void refusedJoins() {
		TaskUnitListActivity units = units();
		TaskElementListActivity second = open(units, "第二单元 产品入门", TaskElementListActivity.class);
		password(second, "产品知识直播课", "");
		assertEquals("口令不能为空", ShadowToast.getTextOfLatestToast());
		password(second, "产品知识直播课", "live2023");
		assertTrue(AppHarness.waitFor(() -> "口令错误，请重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertNull(AppHarness.startNext());

		TaskElementListActivity third = open(units, "第三单元 直播答疑", TaskElementListActivity.class);
		row(third, "季度答疑直播课").findViewById(R.id.btn_play).performClick(); // its password is given: no dialog
		assertTrue(AppHarness.waitFor(() -> "编号不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the joining progress is gone
		assertNull(AppHarness.startNext());
	}

	/** Signs in, and opens the units of the seeded course that holds the live classes. */
	private static TaskUnitListActivity units() {
		MainActivity main = (MainActivity) StartJobTest.signInToMain();
		main.findViewById(R.id.rb_study).performClick();
		return open(open(main, "新员工培训 (4)", NewTaskListActivity.class), "新员工入职必修课", TaskUnitListActivity.class);
	}

	/** Taps the live element's play button and answers its password dialog with pwd. */
	private static void password(Activity elements, String title, String pwd) {
		row(elements, title).findViewById(R.id.btn_play).performClick();
		assertTrue(AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof EditTextDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 5000));
		Dialog d = ShadowDialog.getLatestDialog();
		StartJobTest.type(d.findViewById(R.id.et_pwd), pwd);
		d.findViewById(R.id.tv_button_positive).performClick();
		assertFalse(d.isShowing());
	}

	private static void send(Activity a, int editor, String text, int button) {
		assertTrue(AppHarness.waitFor(() -> a.findViewById(button) != null && a.findViewById(button).isShown(), 5000));
		StartJobTest.type(a.findViewById(editor), text);
		a.findViewById(button).performClick();
	}
}
