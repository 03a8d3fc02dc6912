package com.fenmenix.phoneclassroom;

import static com.fenmenix.phoneclassroom.AppHarness.dialog;
import static com.fenmenix.phoneclassroom.AppHarness.find;
import static com.fenmenix.phoneclassroom.AppHarness.open;
import static com.fenmenix.phoneclassroom.AppHarness.row;
import static com.fenmenix.phoneclassroom.AppHarness.shows;
import static com.fenmenix.phoneclassroom.AppHarness.started;
import static com.fenmenix.phoneclassroom.AppHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.activitys.MainActivity;
import com.fenmenix.phoneclassroom.activitys.ShoppingActivity;
import com.fenmenix.phoneclassroom.bll.TaskContext;
import com.fenmenix.phoneclassroom.model.MineCert;
import com.fenmenix.phoneclassroom.model.TaskCategory;
import com.fenmenix.phoneclassroom.newui.news.certificate.CertificateDetailsActivity;
import com.fenmenix.phoneclassroom.newui.task.NewTaskListActivity;
import com.fenmenix.phoneclassroom.newui.task.TaskElementListActivity;
import com.fenmenix.phoneclassroom.newui.task.TaskSubcategoryListActivity;
import com.fenmenix.phoneclassroom.newui.task.TaskUnitListActivity;
import com.fenmenix.phoneclassroom.newui.task.exam.TaskElementOnlineActivity;
import com.fenmenix.phoneclassroom.newui.task.exam.TaskElementPhoneExamActivity;
import com.fenmenix.phoneclassroom.newui.task.pps.manager.ManagerTaskActivity;
import com.fenmenix.phoneclassroom.newui.task.pps.manager.SubordinateAboutPPSActivity;
import com.fenmenix.phoneclassroom.newui.task.pps.student.StudentTaskActivity;
import com.fenmenix.phoneclassroom.newui.task.subordinate.SubordinateActivity;
import com.fenmenix.phoneclassroom.newui.task.survey.TaskSurveyRecordActivity;
import com.fenmenix.phoneclassroom.newui.task.survey.TaskSurveyRecordListActivity;
import com.fenmenix.phoneclassroom.ui.EditTextDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Learning: the study catalogue, my courses, taking a course, electives, line-manager assessment and subordinates' courses. */
@RunWith(RobolectricTestRunner.class)
public class LearningJobTest {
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

	/** Taps the play button of the element row showing title. */
	private static void play(Activity elements, String title) {
		row(elements, title).findViewById(R.id.btn_play).performClick();
	}

	/** The address the screen's web view (in container) loaded last. */
	private static String loaded(Activity a, int container) {
		View v = a.findViewById(container);
		while (v instanceof ViewGroup && !(v instanceof WebView))
			v = ((ViewGroup) v).getChildAt(((ViewGroup) v).getChildCount() - 1);
		return shadowOf((WebView) v).getLastLoadedUrl();
	}

	private boolean asked(String path, String param, String value) {
		return server.requests().stream().anyMatch(r -> r.path().endsWith(path) && value.equals(r.param(param)));
	}

	private long categorySyncs() {
		return server.requests().stream().filter(r -> r.path().equals("/ULTask/GetTaskCategory")).count();
	}

	static MainActivity study() {
		MainActivity main = (MainActivity) StartJobTest.signInToMain();
		main.findViewById(R.id.rb_study).performClick();
		return main;
	}

	/** Signs in and opens the units of course title in category. */
	private static TaskUnitListActivity units(String category, String title) {
		return open(open(study(), category, NewTaskListActivity.class), title, TaskUnitListActivity.class);
	}

	/** The study tab lists the user's task categories; a parent opens its sub-categories, and each routes by its special type. */
	@Test
	public void studyCatalogueRoutesBySpecialType() {
		MainActivity main = study();
		TaskSubcategoryListActivity sub = open(main, "产品知识 (1)", TaskSubcategoryListActivity.class);
		tap(sub, "心血管产品线");
		Intent courses = started();
		assertEquals(NewTaskListActivity.class.getName(), courses.getComponent().getClassName());
		assertEquals(203, ((TaskCategory) courses.getSerializableExtra("TASK_CATEGORY")).getId());
		Object[][] routes = { { "我的下属 (3)", SubordinateActivity.class }, { "销售过关练习 (1)", StudentTaskActivity.class },
				{ "下属过关评估 (1)", SubordinateAboutPPSActivity.class }, { "新员工培训 (4)", NewTaskListActivity.class } };
		for (Object[] route : routes) {
			tap(main, (String) route[0]);
			assertEquals((String) route[0], ((Class<?>) route[1]).getName(), started().getComponent().getClassName());
		}
		// a category where the user has no course isn't listed
		assertNull(find(main.getWindow().getDecorView(), "新人过关练习"));
	}

	/** Valid courses open their units; an expired one opens its payment page. */
	@Test
	public void myCoursesValidAndExpired() {
		NewTaskListActivity list = open(study(), "新员工培训 (4)", NewTaskListActivity.class);
		shows(list, "新员工入职必修课", "安全生产须知", "执业资格认证课程");
		assertNull(find(list.getWindow().getDecorView(), "合规培训（上期）"));
		open(list, "新员工入职必修课", TaskUnitListActivity.class);

		((TabLayout) list.findViewById(R.id.tabLayout)).getTabAt(1).select();
		ShoppingActivity shop = open(list, "合规培训（上期）", ShoppingActivity.class);
		String pay = server.base() + "/Files/shop.html?from=app&course=302";
		assertTrue(AppHarness.waitFor(() -> pay.equals(loaded(shop, R.id.webView)), 5000));
	}

	/** The rules of the course list: validity shows red under 7 days; a course that needs identity verification doesn't open before it. */
	@Test
	public void validityWarningAndIdentityGate() {
		NewTaskListActivity list = open(study(), "新员工培训 (4)", NewTaskListActivity.class);
		TextView soon = row(list, "安全生产须知").findViewById(R.id.tv_TaskFinishTime);
		TextView later = row(list, "新员工入职必修课").findViewById(R.id.tv_TaskFinishTime);
		assertEquals(Color.parseColor("#ff0000"), soon.getCurrentTextColor());
		assertEquals(Color.parseColor("#717171"), later.getCurrentTextColor());
		assertTrue(later.getText().toString().startsWith("有效期: "));

		tap(list, "执业资格认证课程");
		dialog(list.getString(R.string.notAuthenticationHint));
		assertNull(AppHarness.startNext());
		assertFalse(asked("/GetCurrentTaskRecord", "TaskRecordId", "406"));
	}

	/** Units, then elements, each type opening as the list routes it; a claimed certificate is then the user's. */
	@Test
	public void takeACourse() throws Exception {
		// each user's record of the course has its own progress: wangwu has done nothing yet, zhangsan two elements
		MainActivity other = (MainActivity) AppHarness.follow(StartJobTest.signIn("wangwu", "888888"), MainActivity.class, 30000);
		other.findViewById(R.id.rb_study).performClick();
		TaskUnitListActivity units = open(open(other, "新员工培训 (2)", NewTaskListActivity.class), "新员工入职必修课", TaskUnitListActivity.class);
		TaskElementListActivity first = open(units, "第一单元 入职须知", TaskElementListActivity.class);
		shows(first, "公司介绍（在线课程）", "入职满意度调查");
		assertNull(find(first.getWindow().getDecorView(), "已完成"));
		assertNull(find(first.getWindow().getDecorView(), "已提交"));
		AppHarness.restart();

		units = units("新员工培训 (4)", "新员工入职必修课");
		first = open(units, "第一单元 入职须知", TaskElementListActivity.class);
		shows(first, "公司介绍（在线课程）", "已完成", "入职知识考试", "在线测验", "入职满意度调查", "已提交");
		play(first, "入职知识考试");
		assertEquals(TaskElementPhoneExamActivity.class.getName(), started().getComponent().getClassName());
		play(first, "在线测验");
		TaskElementOnlineActivity quiz = (TaskElementOnlineActivity) AppHarness.follow(first, TaskElementOnlineActivity.class, 5000);
		assertEquals(server.base() + "/Files/quiz.html", loaded(quiz, R.id.webView_container));
		play(first, "入职满意度调查");
		TaskSurveyRecordListActivity records = (TaskSurveyRecordListActivity) AppHarness.follow(first, TaskSurveyRecordListActivity.class, 5000);
		TaskSurveyRecordActivity review = open(records, "入职满意度调查", TaskSurveyRecordActivity.class);
		assertEquals(server.base() + "/Files/review.html?record=901", loaded(review, R.id.wv_contain));

		TaskElementListActivity second = open(units, "第二单元 产品入门", TaskElementListActivity.class);
		play(second, "产品知识直播课"); // its password is asked first, then the class is joined
		assertTrue(AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof EditTextDialog, 5000));
		play(second, "入职培训合格证书");
		shows(second, "已领取");
		assertTrue(server.requests().stream().anyMatch(r -> r.path().equals("/api/v1/ULTask/ReceivedCertificate") && "1001".equals(r.headers().get("userid"))));
		play(second, "入职培训合格证书");
		Intent cert = started();
		assertEquals(CertificateDetailsActivity.class.getName(), cert.getComponent().getClassName());
		assertEquals(server.base() + "/Files/pic_orange.png", ((MineCert) cert.getSerializableExtra("certificate")).getCertificateImgLink());
		// closing the screens, the survey review's too, leaves the app's process running
		AppHarness.restart();
		assertTrue(review.isDestroyed());
	}

	/** The rules of the element list: a locked element can't be started, a PC-only one only tells where to take it. */
	@Test
	public void lockedAndPcOnlyElementsDontOpen() {
		TaskUnitListActivity units = units("新员工培训 (4)", "新员工入职必修课");
		TaskElementListActivity second = open(units, "第二单元 产品入门", TaskElementListActivity.class);
		assertFalse(row(second, "产品进阶（未解锁）").findViewById(R.id.btn_play).isEnabled());
		play(second, "线下培训反馈");
		dialog("当前活动不支持移动端，请使用浏览器访问");
		assertNull(AppHarness.startNext());
	}

	/** Choose an elective, start learning it; it is then among the user's courses and its elements open as on the other paths. */
	@Test
	public void chooseAnElectiveThenLearnIt() {
		MainActivity main = study();
		shows(main, "新员工培训 (4)");
		main.findViewById(R.id.rb_elective).performClick();
		shows(main, "通用技能", "时间管理", "未开始");
		tap(main, "高效沟通技巧");
		long synced = categorySyncs();
		Dialog chosen = dialog("开始学习");
		// the study tab's categories are synced again, now with the chosen course
		assertTrue(AppHarness.waitFor(() -> categorySyncs() > synced, 10000));
		AppHarness.waitFor(() -> false, 300);
		((android.support.v7.app.AlertDialog) chosen).getButton(Dialog.BUTTON_POSITIVE).performClick();
		TaskElementListActivity elements = (TaskElementListActivity) AppHarness.follow(main, TaskElementListActivity.class, 5000);
		play(elements, "沟通的艺术（在线课程）");
		assertEquals(TaskElementOnlineActivity.class.getName(), started().getComponent().getClassName());

		main.findViewById(R.id.rb_study).performClick(); // shown again, the study tab reloads
		shows(main, "我的选修 (1)");
	}

	/** An elective list that failed to load has no page to follow: a pull up ends at once. */
	@Test
	public void aPullUpOnAnElectiveListThatFailedToLoadEnds() {
		server.down("/MicrClassRoom/GetElectiveTaskList");
		MainActivity main = (MainActivity) StartJobTest.signInToMain();
		main.findViewById(R.id.rb_elective).performClick();
		AppHarness.waitFor(() -> false, 500);
		com.handmark.pulltorefresh.library.PullToRefreshListView list = main.findViewById(R.id.refresh_ListView);
		NewsJobTest.pull(list, -300);
		assertFalse(list.isRefreshing());
	}

	/** A failed enrolment shows the server's reason; an elective not open yet doesn't react. */
	@Test
	public void enrolmentRefusals() {
		MainActivity main = (MainActivity) StartJobTest.signInToMain();
		main.findViewById(R.id.rb_elective).performClick();
		tap(main, "时间管理");
		AppHarness.waitFor(() -> false, 300);
		assertFalse(asked("/AddTaskElectiveRecord", "TaskActivityId", "308"));
		((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
		tap(main, "团队领导力");
		dialog("选课人数已满");
		dialog("选课失败");
	}

	/** The manager: a subordinate's assessment tasks and self-assessments, each opening its elements. */
	@Test
	public void lineManagerAssessesASubordinate() {
		SubordinateAboutPPSActivity subs = open(study(), "下属过关评估 (1)", SubordinateAboutPPSActivity.class);
		ManagerTaskActivity tasks = open(subs, "王五", ManagerTaskActivity.class);
		shows(tasks, "评估任务", "下属练习与自我评估");
		TaskElementListActivity assess = open(tasks, "销售拜访过关评估", TaskElementListActivity.class);
		shows(assess, "直线经理评估表");
		assertTrue(asked("/MicrClassRoom/GetCurrentTaskRecord", "SubordinateId", "1003"));

		((TabLayout) tasks.findViewById(R.id.tabLayout)).getTabAt(1).select();
		TaskElementListActivity self = open(tasks, "新人销售拜访练习", TaskElementListActivity.class);
		shows(self, "新人自我评估");
		assertNull(find(self.getWindow().getDecorView(), "拜访流程演示"));
	}

	/** The student: study tasks and the line manager's assessment of them. */
	@Test
	public void studentSeesStudyTasksAndAssessment() {
		StudentTaskActivity student = open(study(), "销售过关练习 (1)", StudentTaskActivity.class);
		shows(student, "学习任务", "直线经理过关评估", "销售拜访技巧练习");
		((TabLayout) student.findViewById(R.id.tabLayout)).getTabAt(1).select();
		TaskElementListActivity assessment = open(student, "季度过关评估", TaskElementListActivity.class);
		shows(assessment, "直线经理评估表");
	}

	/** A manager sees each subordinate's valid and expired courses and opens one. */
	@Test
	public void subordinatesCourses() {
		SubordinateActivity subs = open(study(), "我的下属 (3)", SubordinateActivity.class);
		NewTaskListActivity courses = open(subs, "王五", NewTaskListActivity.class);
		shows(courses, "王五", "新员工入职必修课", "团队领导力");
		open(courses, "新员工入职必修课", TaskUnitListActivity.class);
		assertTrue(asked("/MicrClassRoom/GetCurrentTaskRecord", "SubordinateId", "1003"));
		((TabLayout) courses.findViewById(R.id.tabLayout)).getTabAt(1).select();
		shows(courses, "合规培训（上期）");
	}

	/** A subordinate list that fails to load says so, not that there are none. */
	@Test
	public void subordinatesThatFailToLoadSaySo() {
		server.down("/MicrClassRoom/GetSubordinatesByManagerId");
		shows(open(study(), "我的下属 (3)", SubordinateActivity.class), "加载失败，请稍后重试");
	}
}
