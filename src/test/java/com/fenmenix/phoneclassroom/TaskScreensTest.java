/*
 * Signs a user in through the login screen, stores server-shaped XML replies and model rows in the
 * app's local storage, then opens each learning-area screen the way its callers do and checks its
 * visible text and views. Screens are reached either through NavigationController calls, whose
 * started activity is taken with AppHarness.startNext, or by launching intents built like the
 * callers' own. check records each failure instead of throwing, so every screen is tried, and
 * assertNoFailures reports them all at the end. The screen table runs in order: the exam entries
 * share the started exam activity and its record id through captured arrays.
 */
package com.fenmenix.phoneclassroom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenmenix.phoneclassroom.activitys.MainActivity;
import com.fenmenix.phoneclassroom.activitys.rdpac.RdpacCertificateActivity;
import com.fenmenix.phoneclassroom.activitys.rdpac.RdpacRenewExamResultActivity;
import com.fenmenix.phoneclassroom.authentication.AuthenticationActivity;
import com.fenmenix.phoneclassroom.authentication.AuthenticationAgreementActivity;
import com.fenmenix.phoneclassroom.authentication.AuthenticationSubmitSuccessActivity;
import com.fenmenix.phoneclassroom.authentication.AuthenticationSuccessActivity;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.bll.RdpacServerDataHandler;
import com.fenmenix.phoneclassroom.bll.TaskServerDataHandler;
import com.fenmenix.phoneclassroom.dao.DALGiftIdCategoryRelation;
import com.fenmenix.phoneclassroom.dao.DALRdpacRenew;
import com.fenmenix.phoneclassroom.dao.DALSubordinate;
import com.fenmenix.phoneclassroom.dao.DALTask;
import com.fenmenix.phoneclassroom.gift.GiftCardActivity;
import com.fenmenix.phoneclassroom.gift.GiftCardDetailActivity;
import com.fenmenix.phoneclassroom.gift.GiftCardSubDetailActivity;
import com.fenmenix.phoneclassroom.model.GiftIdCategoryRelation;
import com.fenmenix.phoneclassroom.model.Subordinate;
import com.fenmenix.phoneclassroom.model.TaskCategory;
import com.fenmenix.phoneclassroom.newui.school.login.SchoolLoginActivity;
import com.fenmenix.phoneclassroom.newui.task.NewTaskListActivity;
import com.fenmenix.phoneclassroom.newui.task.pps.manager.ManagerTaskActivity;
import com.fenmenix.phoneclassroom.newui.task.pps.manager.SubordinateAboutPPSActivity;
import com.fenmenix.phoneclassroom.newui.task.pps.student.StudentTaskActivity;
import com.fenmenix.phoneclassroom.newui.task.subordinate.SubordinateActivity;
import com.fenmenix.phoneclassroom.view.EditTextWithDelete;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Every learning-area screen opens with the extras its callers pass, after the state they assume, and shows its content. */
@RunWith(RobolectricTestRunner.class)
public class TaskScreensTest {
	/**
	 * Started fresh for each test in setUp; its base() prefixes every URL stored in the records,
	 * so pages and exam links point at this server.
	 */
	private server.Server server;
	/**
	 * Filled by check across a whole test method; JUnit creates a new instance per test, so each
	 * test starts with an empty list.
	 */
	private final List<String> failures = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = AppHarness.start();
	}

	@After
	public void tearDown() {
		// Stops the server started in setUp so the next test can start its own.
		AppHarness.stopServer();
	}

	/** Signs zhangsan in through the login screen and follows the app to its main window. */
	private MainActivity signIn() {
		// The login screen is launched with an empty intent; the credentials go into the custom
		// delete-button edit texts before the button handler runs.
		SchoolLoginActivity login = AppHarness.launch(SchoolLoginActivity.class, new Intent());
		((EditTextWithDelete) login.findViewById(R.id.edt_userId)).setContentText("zhangsan");
		((EditTextWithDelete) login.findViewById(R.id.edt_userPwd)).setContentText("123456");
		// The click handler is called directly with a null view rather than through a tap.
		login.onclick_btnLogin(null);
		// Waits up to 30000 ms for the app to move from login to MainActivity; the assertion
		// message names whatever activity was reached instead.
		Activity a = AppHarness.follow(login, MainActivity.class, 30000);
		assertTrue("signed in: " + a, a instanceof MainActivity);
		return (MainActivity) a;
	}

	/**
	 * Wraps a value's toString in an XML tag with no escaping, e.g. el("Id", 401) gives
	 * <Id>401</Id>; values must not contain markup characters.
	 */
	private static String el(String tag, Object v) {
		return "<" + tag + ">" + v + "</" + tag + ">";
	}

	/**
	 * The element's Id is recordId + 100, so element 601 gets Id 701, which matches the exam's
	 * ActivityId 701 and the id later passed to the exam record list; DisplayOrder reuses
	 * recordId.
	 */
	private static String element(long recordId, String title, int type, int examType, String link) {
		return "<Element>" + el("ElementRecordId", recordId) + el("Id", recordId + 100) + el("Title", title) + el("Type", type)
				+ el("ProgressCode", 0) + el("Completed", 0) + el("Link", link) + el("Locked", 0) + el("DisplayOrder", recordId)
				+ el("SupportMobile", 1) + el("IsDownLoad", 1) + el("ExamType", examType) + "</Element>";
	}

	/**
	 * Builds a single-choice question with two options: ids id*10+1 (right) and id*10+2 (wrong),
	 * e.g. 9011 and 9012 for question 901; SortNum is id % 10, so 901 sorts as 1. Each is worth
	 * 50, so two questions total 100.
	 */
	private static String question(long id, String title, String right, String wrong) {
		return "<Q>" + el("SortNum", id % 10) + el("QuestionID", id) + el("QuestionTitle", title) + el("QuestionType", 1)
				+ el("QuestionScore", 50) + el("ScoreType", 1) + el("DeductScore", 0) + "<OptionArray><O>" + el("OptionID", id * 10 + 1)
				+ el("OptionTitle", right) + el("SortNum", 1) + el("Isrightanswer", 1) + "</O><O>" + el("OptionID", id * 10 + 2)
				+ el("OptionTitle", wrong) + el("SortNum", 2) + el("Isrightanswer", 0) + "</O></OptionArray></Q>";
	}

	/**
	 * Stores what the screens read as the app stores the server's replies: task categories of special types 10-12
	 * (category sync), course 401 with its units and elements (single-task reply), the phone exam of element 601
	 * (its exam-list reply), subordinates (as SubordinateActivity saves them) and a gift card's category counts
	 * (as GiftCardHandler saves them).
	 */
	private void storeRecords(Activity host) throws Exception {
		// Each parse below is asserted to succeed, so a reply the handler rejects fails the test
		// here rather than as an empty screen later.
		TaskServerDataHandler tasks = new TaskServerDataHandler(host);
		StringBuilder cats = new StringBuilder("<Categorys>");
		// Rows are {id, parent id, name, ShowType}; 203 has parent 202, which is why the
		// subcategory list opened for 202 must show it, and 220-222 carry the types 10-12.
		Object[][] rows = { { 201, 0, "新员工培训", 7 }, { 202, 0, "产品知识", 7 }, { 203, 202, "心血管产品线", 7 },
				{ 220, 0, "我的下属", 10 }, { 221, 0, "过关练习", 11 }, { 222, 0, "直线经理评估", 12 } };
		for (Object[] r : rows)
			cats.append("<Category>" + el("Id", r[0]) + el("Name", r[2]) + el("Parentid", r[1]) + el("ImgURL", "")
					+ el("ShowType", r[3]) + el("OrderNum", 1) + el("TaskCount", 1) + el("ValidTaskCount", 1) + "</Category>");
		assertTrue(tasks.parseTaskCategoryListResponse(cats + "</Categorys>").isSuccess());

		// The far end date keeps the course and its validity open; page is the served HTML used as
		// link for the online element and the survey.
		String page = server.base() + "/Files/community.html", d = "2024-01-02 08:00:00.000", far = "2099-01-01 00:00:00.000";
		String course = "<TaskRecords>" + el("TaskCount", 1) + "<TaskRecord>" + el("Id", 401) + el("ActivityId", 301)
				+ el("CategoryId", 201) + el("Title", "新员工入职必修课") + el("StartTime", d) + el("EndTime", far)
				+ el("RecordCreatedTime", d) + el("Type", 1) + el("ProgressCode", 2) + el("ValidState", 1)
				+ el("StudyProgress", 0.5) + el("ValidDate", far) + el("PaymentURL", "") + el("ProgressType", 0)
				+ el("ExamRecordState", 0) + el("NeedAuth", 0) + "<Units><Unit>" + el("UnitRecordId", 501) + el("DisplayOrder", 1)
				+ el("ProgressCode", 2) + el("Title", "第一单元 入职须知") + "<Elements>"
				+ element(601, "入职知识考试", 2, 1, server.base() + "/MicrClassRoom/TaskPhoneExamList")
				+ element(602, "在线测验", 2, 0, page) + element(603, "入职满意度调查", 3, 0, page) + "</Elements></Unit><Unit>"
				+ el("UnitRecordId", 502) + el("DisplayOrder", 2) + el("ProgressCode", 0) + el("Title", "第二单元 产品入门")
				+ "<Elements/></Unit></Units></TaskRecord></TaskRecords>";
		// Course 401 belongs to category 201 and holds unit 501 with elements 601-603 and an empty
		// unit 502; later screens open by these ids.
		assertTrue(tasks.parseSingleTaskResponse(course).isSuccess());

		String exams = "<ExamList>" + el("UserId", 1001) + el("LastUpdateTime", "2024/01/02 08:00:00.000")
				+ "<ArrayOfOutExam><OutExam>" + el("ExamPaperID", 801) + el("ActivityId", 701) + el("ActivityType", 1)
				+ el("ActivityTime", 30) + el("ActivityScore", 60) + el("ExamTitle", "入职知识测试卷") + el("ifNeedSign", 1)
				+ el("isAllowBack", 1) + el("Treaty", "本人承诺独立完成考试") + "<QuestionArray>"
				+ question(901, "公司的核心价值观是什么？", "诚信", "速度") + question(902, "入职培训需要几天？", "三天", "一天")
				+ "</QuestionArray></OutExam></ArrayOfOutExam></ExamList>";
		// The exam list is stored against element record 601, which the phone-exam screen is
		// opened with; paper 801 is what the agreement and exam screens use.
		assertTrue(new RdpacServerDataHandler(host).parseTaskExamListResponse(exams, 601).isSuccess());

		// Each row is {category id, user id, name}: one subordinate under category 220 and one
		// under 222, each read back with get(0) in the test.
		for (String[] s : new String[][] { { "220", "1003", "王五" }, { "222", "1002", "李四" } }) {
			Subordinate sub = new Subordinate();
			sub.setCategoryId(Long.parseLong(s[0]));
			sub.setUserId(s[1]);
			sub.setUserName(s[2]);
			sub.setTaskCount(1);
			DALSubordinate.getInstence(host).saveSubordinate(sub);
		}
		// Links gift id G1 and user 1001 to category 203 with one course, one valid, which the
		// gift sub-detail screen shows as its counts.
		GiftIdCategoryRelation gift = new GiftIdCategoryRelation();
		gift.setCategoryId(203);
		gift.setGiftCardTaskCount(1);
		gift.setGiftCardValidTaskCount(1);
		gift.setUserId("1001");
		gift.setGiftId("G1");
		new DALGiftIdCategoryRelation(host).saveGiftIdCategoryRelation(gift);
	}

	/** An intent as the callers build it: Serializable models and String ids under their keys. */
	private static Intent to(Activity host, Class<?> cls, Object... extras) {
		// Extras alternate key and value, so an odd count throws ArrayIndexOutOfBoundsException;
		// Booleans are unboxed so the boolean overload is used, and any other non-String value
		// must be Serializable or the cast throws.
		Intent i = new Intent(host, cls);
		for (int k = 0; k < extras.length; k += 2)
			if (extras[k + 1] instanceof String)
				i.putExtra((String) extras[k], (String) extras[k + 1]);
			else if (extras[k + 1] instanceof Boolean)
				i.putExtra((String) extras[k], (boolean) (Boolean) extras[k + 1]);
			else
				i.putExtra((String) extras[k], (Serializable) extras[k + 1]);
		return i;
	}

	private static Activity launch(Intent i) {
		try {
			// Launches the activity class named by the intent's component, so the intent must
			// carry an explicit component, as those from to() do.
			return AppHarness.launch(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
		} catch (ClassNotFoundException e) {
			// An unknown class becomes an AssertionError, which check then records as that
			// screen's failure.
			throw new AssertionError(e);
		}
	}

	/** Opens a screen; it must rest open, showing the given texts and passing the given checks. Failures are collected. */
	@SuppressWarnings("unchecked")
	private void check(String name, Function<MainActivity, Activity> open, MainActivity host, Object... shows) {
		// Catches every Throwable, including assertion errors and exceptions thrown while opening,
		// so one broken screen never stops the rest.
		try {
			Activity a = open.apply(host);
			if (a == null)
				throw new AssertionError("not started");
			// Text is read from the decor view so dialogs' and toolbars' text inside the window
			// counts too.
			View root = a.getWindow().getDecorView();
			// Polls for up to 5000 ms until every expected item holds: String items must appear in
			// the visible text, anything else is cast to a Predicate and run against the activity.
			boolean shown = AppHarness.waitFor(() -> {
				String t = AppHarness.visibleText(root);
				for (Object s : shows)
					if (s instanceof String ? !t.contains((String) s) : !((Predicate<Activity>) s).test(a))
						return false;
				return true;
			}, 5000);
			// Checked after the wait so a screen that shows its content and then closes itself
			// still fails.
			if (a.isFinishing())
				throw new AssertionError("finishing");
			if (!shown)
				throw new AssertionError("shows:\n" + AppHarness.visibleText(root));
		} catch (Throwable t) {
			// The stack trace is cut to its first 14 lines to keep the final report readable when
			// many screens fail.
			StringWriter w = new StringWriter();
			t.printStackTrace(new PrintWriter(w));
			String[] lines = w.toString().split("\n");
			failures.add(name + ": " + String.join("\n", Arrays.copyOf(lines, Math.min(lines.length, 14))));
		}
	}

	/** The screen's own web view, the last one under its container, is shown and loaded url. */
	private static Predicate<Activity> loads(int container, String url) {
		// Starts at the container and repeatedly steps into its last child until it reaches a
		// WebView or a view with no children.
		return a -> {
			View v = a.findViewById(container);
			while (v instanceof ViewGroup && !(v instanceof WebView) && ((ViewGroup) v).getChildCount() > 0)
				v = ((ViewGroup) v).getChildAt(((ViewGroup) v).getChildCount() - 1);
			// Passes only when that view is a visible WebView whose most recently loaded URL
			// equals url exactly.
			return v instanceof WebView && v.isShown() && url.equals(shadowOf((WebView) v).getLastLoadedUrl());
		};
	}

	private static Predicate<Activity> shown(int id) {
		// A missing id and a hidden view both fail.
		return a -> a.findViewById(id) != null && a.findViewById(id).isShown();
	}

	/** A tap on view id opens the dialog fragment tag, showing text. */
	private static Predicate<Activity> tapShowsDialog(int id, String tag, String text) {
		return a -> {
			// Runs on every poll of check, so the tap happens only while the tagged fragment is
			// absent; later polls just re-check the already opened dialog.
			android.support.v4.app.FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager();
			if (fm.findFragmentByTag(tag) == null) {
				a.findViewById(id).performClick();
				// Idling the main looper runs the click's fragment transaction so the dialog
				// exists before it is looked up.
				shadowOf(Looper.getMainLooper()).idle();
			}
			DialogFragment f = (DialogFragment) fm.findFragmentByTag(tag);
			return f != null && f.getDialog() != null && f.getDialog().isShowing()
					&& AppHarness.visibleText(f.getDialog().getWindow().getDecorView()).contains(text);
		};
	}

	/** The caller's navigation call, and the screen it starts. */
	private static Function<MainActivity, Activity> via(Consumer<MainActivity> call) {
		// Makes the navigation call, then takes the activity that call asked to start.
		return m -> {
			call.accept(m);
			return next();
		};
	}

	/** The caller's intent, launched. */
	private static Function<MainActivity, Activity> opens(Function<MainActivity, Intent> intent) {
		return m -> launch(intent.apply(m));
	}

	private static Activity next() {
		return AppHarness.startNext();
	}

	private void assertNoFailures() {
		// The message gives the failure count followed by each screen's name and trimmed trace.
		assertTrue(failures.size() + " failed:\n" + String.join("\n", failures), failures.isEmpty());
	}

	@Test
	public void everyLearningScreenOpensWithItsCallersExtras() throws Exception {
		// Every check runs against this one signed-in main window.
		MainActivity main = signIn();
		NavigationController nc = NavigationController.getController();

		// the main window's study and elective tabs, filled from the server's task categories
		check("KindergartenTaskFragment", m -> {
			m.findViewById(R.id.rb_study).performClick();
			return m;
		}, main, "新员工培训", "产品知识");
		check("CursorCenterFragment", m -> {
			m.findViewById(R.id.rb_elective).performClick();
			return m;
		}, main, "选课中心", "通用技能", "管理能力");

		// Done after the tab checks and before any screen in the table, all of which read these
		// stored records.
		storeRecords(main);
		DALTask dal = DALTask.getDefaultOrEmpty();
		// Categories 220, 221 and 222 are the ones stored with types 10, 11 and 12.
		TaskCategory subordinates = dal.getCategoryById(220), student = dal.getCategoryById(221), manager = dal.getCategoryById(222);
		Subordinate sub = DALSubordinate.getInstence(main).getSubordinateList(220).get(0);
		Subordinate ppsSub = DALSubordinate.getInstence(main).getSubordinateList(222).get(0);
		// Single-element arrays let the table's lambdas share state: the exam entry stores its
		// started activity and record id, and the answer sheet, result, review and record entries
		// read them.
		long[] recordId = { 0 };
		Activity[] exam = { null };

		String page = server.base() + "/Files/community.html";
		// {name, how its caller opens it, what it shows...}, in the order a user reaches them: later ones read what earlier ones store
		Object[][] screens = {
				{ "TaskSubcategoryListActivity", via(m -> nc.toTaskCategoryListActivity(m, 202)), "产品知识", "心血管产品线" },
				{ "NewTaskListActivity", opens(m -> to(m, NewTaskListActivity.class, "TASK_CATEGORY", dal.getCategoryById(201))),
						"新员工培训", "有效课", "过期课" },
				{ "TaskUnitListActivity", via(m -> nc.toTaskUnitListActivity(m, 401, null)), "新员工入职必修课", "第一单元 入职须知",
						"第二单元 产品入门" },
				{ "TaskElementListActivity", via(m -> nc.toTaskElementListActivity(m, 501, null, 401)), "第一单元 入职须知", "入职知识考试",
						"未通过", "在线测验", "入职满意度调查", "未提交" },
				{ "TaskElementOnlineActivity", via(m -> nc.toTaskElementOnlineActivity(m, 602)), loads(R.id.webView_container, page) },
				// the survey's records come from the server, which has none of element 703 in course 401: the list shows it is empty
				{ "TaskSurveyRecordListActivity", via(m -> nc.toTaskSurveyRecordListActivity(m, 703, 3, "入职满意度调查", null, 401, 0, true, true)),
						"调研记录", shown(R.id.tv_empty) },
				{ "TaskSurveyRecordActivity", via(m -> nc.toTaskSurveyRecordActivity(m, page, "入职满意度调查", 3)), "入职满意度调查",
						loads(R.id.wv_contain, page) },
				// the phone exam: paper list (its refresh from the element's link, which names no element, brings none), agreement, exam, answer sheet, result, review, records
				{ "TaskElementPhoneExamActivity", via(m -> nc.toTaskElementPhoneExamActivity(m, 601)), "入职知识考试", "入职知识测试卷", "30分钟" },
				{ "RdpacRenewExamSignPactActivity", via(m -> nc.toRdpacRenewExamSignPactActivity(m, 801)), "本人承诺独立完成考试", "同意并开始考试" },
				{ "RdpacRenewExamActivity", (Function<MainActivity, Activity>) m -> {
					// Starts the exam for paper 801; the incomplete record it creates is looked up
					// right after and its id kept for the later entries.
					nc.toRdpacRenewExamActivity(m, 801, false);
					exam[0] = next();
					recordId[0] = DALRdpacRenew.getDefaultOrEmpty().getLastIncompleteRdpacRenewExamRecord(801).getId();
					return exam[0];
				}, "入职知识测试卷", "1/2", "公司的核心价值观是什么？", "诚信", "速度" },
				{ "RdpacRenewExamAnswerSheetActivity", via(m -> nc.toRdpacRenewExamAnswerSheetActivity(exam[0], recordId[0], 96)), "已答 0 题",
						"未答 2 题" },
				{ "RdpacRenewExamResultActivity", (Function<MainActivity, Activity>) m -> {
					// Submits without answering, confirms the latest alert dialog, then waits up
					// to 5000 ms for the result screen, which must show a zero score with both
					// questions wrong.
					exam[0].findViewById(R.id.btn_submit).performClick();
					((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
					return AppHarness.follow(exam[0], RdpacRenewExamResultActivity.class, 5000);
				}, "0.0分", "答对：0题", "答错：2题" },
				{ "RdpacRenewExamActivity/review", via(m -> nc.toRdpacRenewExamActivity(m, 801, recordId[0], 1, false)), "公司的核心价值观是什么？",
						"回答错误", "正确答案：" },
				{ "RdpacRenewExamRevieweActivity", via(m -> nc.toRdpacRenewExamRevieweActivity(m, recordId[0], 96)), "答对 0 题", "答错 2 题" },
				{ "RdpacRenewExamRecordListActivity", via(m -> nc.toRdpacRenewExamRecordListActivity(m, 701)), "入职知识测试卷", "0.0分" },
				{ "TaskPhoneExamRecordListActivity", via(m -> nc.toTaskPhoneExamRecordListActivity(m, 401)), "新员工入职必修课", "入职知识测试卷", "0.0分" },
				// the legacy course list and its exam overview list what a task-list endpoint (not served) stores
				{ "TaskListActivity", via(m -> nc.toTaskListActivity(m, 201)), "新员工培训", shown(R.id.view_notfounddatas) },
				{ "TaskPhoneExamMainListActivity", via(m -> nc.toTaskPhoneExamMainListActivity(m, 201)), shown(R.id.view_notfounddatas) },
				// subordinates' and PPS categories, as the category lists open them
				{ "SubordinateActivity", opens(m -> to(m, SubordinateActivity.class, "TASK_CATEGORY", subordinates)), "我的下属" },
				{ "NewTaskListActivity/subordinate", opens(m -> to(m, NewTaskListActivity.class, "TASK_CATEGORY", subordinates, "SUBORDINATE", sub)),
						"王五", "有效课", "过期课" },
				{ "SubordinateAboutPPSActivity", opens(m -> to(m, SubordinateAboutPPSActivity.class, "TASK_CATEGORY", manager)), "直线经理评估" },
				{ "ManagerTaskActivity", opens(m -> to(m, ManagerTaskActivity.class, "TASK_CATEGORY", manager, "SUBORDINATE", ppsSub)), "李四",
						"评估任务", "下属练习与自我评估" },
				{ "StudentTaskActivity", opens(m -> to(m, StudentTaskActivity.class, "TASK_CATEGORY", student)), "过关练习", "学习任务",
						"直线经理过关评估" },
				// gift cards: a card's sub-category and its courses; the card page, and the detail of a card the user hasn't (it lists nothing)
				{ "GiftCardSubDetailActivity", opens(m -> to(m, GiftCardSubDetailActivity.class, GiftCardSubDetailActivity.PARAMS_PARENT_ID,
						dal.getCategoryById(202), GiftCardSubDetailActivity.PARAMS_GIFT_ID, "G1")), "产品知识", "心血管产品线", "课程1门，有效1门" },
				{ "NewTaskListActivity/gift", opens(m -> to(m, NewTaskListActivity.class, "TASK_CATEGORY", dal.getCategoryById(203), "IS_FROM_GIFT", true)),
						"心血管产品线", "有效课" },
				{ "GiftCardActivity", opens(m -> new Intent(m, GiftCardActivity.class)), "礼品卡" },
				{ "GiftCardDetailActivity", opens(m -> to(m, GiftCardDetailActivity.class, GiftCardDetailActivity.PARAMS_GIFT_ID, "7",
						GiftCardDetailActivity.PARAMS_GIFT_RECORD_ID, "G1")), "礼品卡", shown(R.id.recyclerView) },
				// identity verification, by the state the Me row routes on (none: the form, whose photo taps open the dialogs)
				{ "AuthenticationActivity", opens(m -> new Intent(m, AuthenticationActivity.class)), "真实姓名", "证件号码", "提交",
						tapShowsDialog(R.id.identity_front, "identityHintDialog", "我知道了"), tapShowsDialog(R.id.iv_photo, "passportFront", "拍照") },
				{ "AuthenticationAgreementActivity", opens(m -> new Intent(m, AuthenticationAgreementActivity.class)), "实名认证协议",
						shown(R.id.webView) },
				{ "AuthenticationSubmitSuccessActivity", opens(m -> new Intent(m, AuthenticationSubmitSuccessActivity.class)), "提交成功" },
				{ "AuthenticationSuccessActivity", opens(m -> new Intent(m, AuthenticationSuccessActivity.class)), "您已通过实名认证", "证件号码" } };
		// Each row gives a name, an opener and from index 2 on the expected items passed to check.
		for (Object[] s : screens)
			check((String) s[0], (Function<MainActivity, Activity>) s[1], main, Arrays.copyOfRange(s, 2, s.length));
		// Fails once with all collected failures after every screen has been tried.
		assertNoFailures();
	}

	/** The RDPAC build: the study tab is the exam list, and Me opens the certificate. */
	@Test
	public void rdpacBuildShowsItsExamTabAndCertificate() throws Exception {
		// Set before sign-in so the app reads the custom build value when it sets up the main
		// window.
		AppHarness.metaData().putString("Custom", "RdpacRenew");
		MainActivity main = signIn();
		// In this build the study tab must show the exam list view.
		check("ExamFragment", m -> {
			m.findViewById(R.id.rb_study).performClick();
			return m;
		}, main, "考试", "编辑", shown(R.id.list_exam));
		check("RdpacCertificateActivity", m -> {
			m.findViewById(R.id.rb_me).performClick();
			// Idles after switching to Me so its certificate row exists before it is clicked.
			shadowOf(Looper.getMainLooper()).idle();
			m.findViewById(R.id.item_mineCert).performClick();
			return next();
		}, main, (Predicate<Activity>) a -> a instanceof RdpacCertificateActivity, "我的证书", shown(R.id.imageView));
		assertNoFailures();
	}
}
