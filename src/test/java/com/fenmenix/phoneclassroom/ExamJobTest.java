package com.fenmenix.phoneclassroom;

import static com.fenmenix.phoneclassroom.AppHarness.row;
import static com.fenmenix.phoneclassroom.AppHarness.shows;
import static com.fenmenix.phoneclassroom.AppHarness.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.fenmenix.phoneclassroom.activitys.MainActivity;
import com.fenmenix.phoneclassroom.activitys.rdpac.RdpacCertificateActivity;
import com.fenmenix.phoneclassroom.activitys.rdpac.RdpacRenewExamActivity;
import com.fenmenix.phoneclassroom.activitys.rdpac.RdpacRenewExamAnswerSheetActivity;
import com.fenmenix.phoneclassroom.activitys.rdpac.RdpacRenewExamRecordListActivity;
import com.fenmenix.phoneclassroom.activitys.rdpac.RdpacRenewExamResultActivity;
import com.fenmenix.phoneclassroom.activitys.rdpac.RdpacRenewExamRevieweActivity;
import com.fenmenix.phoneclassroom.activitys.rdpac.RdpacRenewExamSignPactActivity;
import com.fenmenix.phoneclassroom.newui.news.certificate.CertificateDetailsActivity;
import com.fenmenix.phoneclassroom.newui.news.certificate.MaxImageActivity;
import com.fenmenix.phoneclassroom.newui.news.certificate.MineCertificateListActivity;
import com.fenmenix.phoneclassroom.newui.task.NewTaskListActivity;
import com.fenmenix.phoneclassroom.newui.task.TaskElementListActivity;
import com.fenmenix.phoneclassroom.newui.task.TaskUnitListActivity;
import com.fenmenix.phoneclassroom.newui.task.exam.TaskElementPhoneExamActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Exams and certificates: the RDPAC renewal exams and a course's phone exam, the RDPAC certificate and notice, my certificates. */
@RunWith(RobolectricTestRunner.class)
public class ExamJobTest {
	private server.Server server;

	@Before
	public void setUp() throws Exception {
		server = AppHarness.start();
	}

	@After
	public void tearDown() {
		AppHarness.stopServer();
	}

	/** Follows the app to the screen of class target. */
	private static <T extends Activity> T next(Activity from, Class<T> target) {
		return AppHarness.followTo(from, target, 20000);
	}

	/** Answers the exam's questions one page after another: each entry the options chosen on that page. */
	private static void answer(RdpacRenewExamActivity exam, String[]... pages) {
		for (String[] options : pages) {
			for (String o : options)
				tap(exam, o);
			exam.findViewById(R.id.btn_next).performClick();
		}
	}

	/** Hands the result that screen child finished with back to host, which started it for a result. */
	private static void returnTo(Activity host, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(child).getResultIntent());
	}

	private static RdpacRenewExamResultActivity submit(RdpacRenewExamActivity exam) {
		exam.findViewById(R.id.btn_submit).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return next(exam, RdpacRenewExamResultActivity.class);
	}

	private static MainActivity rdpacSignIn() {
		AppHarness.metaData().putString("Custom", "RdpacRenew");
		return (MainActivity) StartJobTest.signInToMain();
	}

	/** RDPAC: the study tab lists the renewal exams; the agreement, the exam answered, its result. */
	@Test
	public void rdpacRenewalExam() {
		RdpacRenewExamActivity exam = startRdpacExam(rdpacSignIn());
		shows(exam, "RDPAC继续教育考试", "1/3");
		answer(exam, new String[] { "全体医药代表" }, new String[] { "提供准确的产品信息", "如实记录学术活动" }, new String[] { "两年" });
		RdpacRenewExamResultActivity result = submit(exam);
		shows(result, "100.0分", "恭喜您，考试通过！", "答对：3题", "答错：0题");
	}

	/** Opens the RDPAC exam from the study tab, through its agreement. */
	private static RdpacRenewExamActivity startRdpacExam(MainActivity main) {
		main.findViewById(R.id.rb_study).performClick();
		tap(main, "[1].RDPAC继续教育考试");
		RdpacRenewExamSignPactActivity pact = next(main, RdpacRenewExamSignPactActivity.class);
		shows(pact, "本人承诺独立完成本次考试，不请他人代考。");
		pact.findViewById(R.id.btn_startexam).performClick();
		return next(pact, RdpacRenewExamActivity.class);
	}

	/** The score as the app computes it: a multiple choice is right only with all its right options; a wrong or unanswered question
	 *  takes its deduction off; the pass mark itself passes. A retake is a new record, and the list shows the best score and the count. */
	@Test
	public void scoringRulesAndRetake() {
		MainActivity main = rdpacSignIn();
		RdpacRenewExamActivity exam = startRdpacExam(main);
		answer(exam, new String[] { "全体医药代表" }, new String[] { "提供准确的产品信息" }); // the third left unanswered
		RdpacRenewExamResultActivity result = submit(exam);
		shows(result, "25.0分", "很遗憾，考试未通过", "答对：1题", "答错：2题"); // 40 - 10 - 5
		// the review's answer sheet counts them too, and can take the review to the wrong answers only
		result.findViewById(R.id.btn_review).performClick();
		RdpacRenewExamActivity review = next(result, RdpacRenewExamActivity.class);
		review.findViewById(R.id.btn_answersheet).performClick();
		RdpacRenewExamRevieweActivity sheet = next(review, RdpacRenewExamRevieweActivity.class);
		shows(sheet, "答对 1 题", "答错 2 题");
		sheet.findViewById(R.id.btn_justerror).performClick();
		sheet.findViewById(R.id.btn_answersheet).performClick();
		returnTo(review, sheet);
		shows(review, "1/2", "回答错误");

		RdpacRenewExamActivity retake = startRdpacExam(main);
		answer(retake, new String[] { "全体医药代表" }, new String[] { "赠送现金礼品" }, new String[] { "两年" });
		shows(submit(retake), "60.0分", "恭喜您，考试通过！"); // 40 - 10 + 30
		main.findViewById(R.id.rb_me).performClick();
		main.findViewById(R.id.rb_study).performClick();
		shows(main, "60.0分", "2次");
	}

	/** A timed exam submits itself when its time runs out, graded on the answers given so far. */
	@Test
	public void timedExamSubmitsItselfWhenTimeRunsOut() {
		RdpacRenewExamActivity exam = startRdpacExam(rdpacSignIn());
		tap(exam, "全体医药代表");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		shows(next(exam, RdpacRenewExamResultActivity.class), "25.0分", "很遗憾，考试未通过");
	}

	/** A course's phone exam: the element's papers, the exam with its answer sheet, the result and its review, a retake, the records. */
	@Test
	public void phoneExamOfACourse() {
		MainActivity main = (MainActivity) StartJobTest.signInToMain();
		main.findViewById(R.id.rb_study).performClick();
		tap(main, "新员工培训 (4)");
		NewTaskListActivity courses = next(main, NewTaskListActivity.class);
		tap(courses, "新员工入职必修课");
		TaskUnitListActivity units = next(courses, TaskUnitListActivity.class);
		tap(units, "第一单元 入职须知");
		TaskElementListActivity elements = next(units, TaskElementListActivity.class);
		row(elements, "入职知识考试").findViewById(R.id.btn_play).performClick();
		TaskElementPhoneExamActivity papers = next(elements, TaskElementPhoneExamActivity.class);
		shows(papers, "不限时");
		tap(papers, "[1].入职知识测试卷");
		RdpacRenewExamActivity exam = next(papers, RdpacRenewExamActivity.class);
		tap(exam, "诚信");
		// the answer sheet counts the answers, and a tap on a number goes back to that question
		exam.findViewById(R.id.btn_answersheet).performClick();
		RdpacRenewExamAnswerSheetActivity sheet = next(exam, RdpacRenewExamAnswerSheetActivity.class);
		shows(sheet, "已答 1 题", "未答 1 题");
		tap(sheet, "2");
		returnTo(exam, sheet);
		shows(exam, "2/2");
		tap(exam, "领取工牌");
		tap(exam, "参加入职培训");
		RdpacRenewExamResultActivity result = submit(exam);
		shows(result, "100.0分", "答对：2题");
		result.findViewById(R.id.btn_review).performClick();
		shows(next(result, RdpacRenewExamActivity.class), "回答正确", "正确答案：", "A");
		// a retake starts a new record with no answers
		tap(papers, "[1].入职知识测试卷");
		shows(submit(next(papers, RdpacRenewExamActivity.class)), "0.0分", "答错：2题");
		papers.findViewById(R.id.btn_record).performClick();
		shows(next(papers, RdpacRenewExamRecordListActivity.class), "100.0分", "0.0分");
	}

	/** Waits until image view id shows a picture fetched from the server (no resource placeholder). */
	private static void loaded(Activity a, int id) {
		ImageView v = a.findViewById(id);
		assertTrue(AppHarness.waitFor(() -> v.isShown() && v.getDrawable() instanceof BitmapDrawable
				&& shadowOf(((BitmapDrawable) v.getDrawable()).getBitmap()).getCreatedFromResId() <= 0, 20000));
	}

	/** The RDPAC certificate, from the index grid and from the Me tab. */
	@Test
	public void rdpacCertificate() {
		MainActivity main = rdpacSignIn();
		tap(main, "RDPAC证书");
		loaded(next(main, RdpacCertificateActivity.class), R.id.imageView);
		main.findViewById(R.id.rb_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.item_mineCert).performClick();
		loaded(next(main, RdpacCertificateActivity.class), R.id.imageView);
	}

	/** A user with neither an RDPAC certificate nor a learning record is told so by each. */
	@Test
	public void rdpacCertificateAndNoticeNotFound() {
		AppHarness.metaData().putString("Custom", "RdpacRenew");
		MainActivity main = (MainActivity) AppHarness.follow(StartJobTest.signIn("wangwu", "888888"), MainActivity.class, 30000);
		tap(main, "RDPAC证书");
		shows(next(main, RdpacCertificateActivity.class), "暂未获得证书");
		tap(main, "学习通知");
		assertTrue(AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& AppHarness.visibleText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("暂无学习记录"), 20000));
	}

	/** My certificates from the index grid; one's details, its image full screen, and the course it came from. */
	@Test
	public void myCertificates() {
		MainActivity main = (MainActivity) StartJobTest.signInToMain();
		tap(main, "我的证书");
		MineCertificateListActivity list = next(main, MineCertificateListActivity.class);
		shows(list, "心血管产品结业证书", "心血管产品基础知识", "长期有效", "合规培训合格证书", "合规培训（上期）");
		tap(list, "心血管产品结业证书");
		CertificateDetailsActivity details = next(list, CertificateDetailsActivity.class);
		loaded(details, R.id.img_certificate_img);
		assertFalse(details.findViewById(R.id.img_certificate_not_valid).isShown());
		details.findViewById(R.id.img_certificate_img).performClick();
		loaded(next(details, MaxImageActivity.class), R.id.image);
		tap(details, "心血管产品基础知识");
		shows(next(details, TaskElementListActivity.class), "结业", "心血管产品结业证书", "已领取");
	}

	/** An expired certificate: the list tells when it expired, its details show the overlay, and its image doesn't open. */
	@Test
	public void expiredCertificate() {
		MainActivity main = (MainActivity) StartJobTest.signInToMain();
		tap(main, "我的证书");
		MineCertificateListActivity list = next(main, MineCertificateListActivity.class);
		String expired = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis() - 2 * 86400000L));
		shows(list, "已过期(" + expired + ")");
		tap(list, "合规培训合格证书");
		CertificateDetailsActivity details = next(list, CertificateDetailsActivity.class);
		loaded(details, R.id.img_certificate_img);
		assertTrue(details.findViewById(R.id.img_certificate_not_valid).isShown());
		details.findViewById(R.id.img_certificate_img).performClick();
		assertNull(AppHarness.startNext());
	}
}
