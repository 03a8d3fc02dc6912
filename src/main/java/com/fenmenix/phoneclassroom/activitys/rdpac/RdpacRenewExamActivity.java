/*
 * Runs an exam attempt or replays a finished one, chosen by a mode passed in the launching intent.
 * loadParameters reads the intent; init then loads the exam and its questions and prepares the
 * mode. In exam mode it resumes the last incomplete record or creates one, and starts a countdown
 * whose remaining seconds are saved per record in a user config. Questions are shown in a
 * ViewPager whose fragments are created lazily in fragmentList. The answer-sheet screen returns
 * through request code 96 to filter, clear or jump to questions, and submitting grades the record
 * and opens the result screen.
 */
package com.fenmenix.phoneclassroom.activitys.rdpac;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.bll.RdpacRenewExamBLL;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.dao.DALRdpacRenew;
import com.fenmenix.phoneclassroom.dao.DALUser;
import com.fenmenix.phoneclassroom.model.UserConfig;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExam;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamArchives;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamQuestion;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamQuestionOption;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamQuestionRecord;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RdpacRenewExamActivity extends FragmentActivity {
	/**
	 * The show modes decide which list questionList points at: every question of the exam, or only
	 * the questions the current record got wrong.
	 */
	private static final int QuestionShowMode_All = 0;
	private static final int QuestionShowMode_OnlyError = 1;
	/**
	 * Parsed from the "RDPACRenewExamMode" extra; exam mode shows the submit button and timer,
	 * review mode shows the result bar for an existing record.
	 */
	public static final int DefaultValue_Mode_Exam = 0;
	public static final int DefaultValue_Mode_Review = 1;

	private DALRdpacRenew dalRdpacRenew = DALRdpacRenew.getDefaultOrEmpty();
	private DALUser dalUser = DALUser.getDefaultOrEmpty();
	private RdpacRenewExamBLL exambll = new RdpacRenewExamBLL();

	private long examId;
	private RdpacRenewExam exam;
	private RdpacRenewExamRecord examRecord;
	private ExamCountDownTimer cdtimer;
	private int mode;// 模式 0考试 1回顾
	private int currentQuestionShowMode = QuestionShowMode_All;
	private List<RdpacRenewExamQuestion> questionList_all;
	private List<RdpacRenewExamQuestion> questionList_onlyError;
	/**
	 * questionList is the list on screen and aliases either questionList_all or
	 * questionList_onlyError; the adapter and selectQuestionFragment both index into it.
	 */
	private List<RdpacRenewExamQuestion> questionList;
	/**
	 * Indexed by page position; a null slot means that page's fragment has not been built yet, and
	 * FragmentAdapter.getItem fills it.
	 */
	private List<RdpacRenewExamQuestionFragment> fragmentList;
	private LinearLayout mLayoutContent;
	private TextView mTvEmpty;
	private ViewPager viewPager;// 页卡内容
	private TextView lbl_examname;
	private TextView lbl_number;
	private TextView lbl_time;
	private Button btn_submit;
	private LinearLayout lay_resultBar;
	private ImageView ico_result;
	private TextView lbl_result;
	private TextView lbl_rightanswer;
	private TextView lbl_score;
	private ImageButton btn_previous;
	private ImageButton btn_next;

	/**
	 * Holds the remaining seconds for this record. It is read in init and rewritten by the timer,
	 * so reopening the activity continues the countdown instead of restarting it.
	 */
	private UserConfig countDownTimeConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_rdpacrenewexam);

		// loadParameters must come first because init reads examId and mode, and findViews must
		// precede init because init writes to the views.
		loadParameters(getIntent());
		findViews();
		init();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks from touching views and saving config, and prevents
		// onFinish from auto-submitting after the activity is gone.
		if (cdtimer != null) {
			cdtimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Each extra is parsed in its own try, so a bad value is only logged and the field keeps its
	 * default: examId 0, mode 0 (exam). The record is read here only in review mode; exam mode
	 * finds or creates it in init.
	 */
	private void loadParameters(Intent intent) {
		// 加载考试编号
		try {
			String examId = intent.getStringExtra("RDPACRenewExamId");
			this.examId = Long.parseLong(examId);
		} catch (Exception e) {
			Log.getHelper().log("RdpacRenewExamActivity: 读取ParameterKey_RDPAC_Renew_ExamId失败.");
			e.printStackTrace();
		}
		// 加载考试模式
		try {
			String mode = intent.getStringExtra("RDPACRenewExamMode");
			this.mode = Integer.parseInt(mode);
		} catch (Exception e) {
			Log.getHelper().log("RdpacRenewExamActivity: 读取ParameterKey_RDPAC_Renew_ExamMode失败.");
			e.printStackTrace();
		}
		// 加载考试记录编号
		if (this.mode == 1) {
			try {
				String recordid = intent.getStringExtra("RDPACRenewExamRecordId");
				long _recordid = Integer.parseInt(recordid);
				this.examRecord = dalRdpacRenew.getRdpacRenewExamRecord(_recordid);
			} catch (Exception e) {
				Log.getHelper().log("RdpacRenewExamActivity: 读取ParameterKey_RDPAC_Renew_ExamMode失败.");
				e.printStackTrace();
			}
		}
	}

	private void findViews() {
		mLayoutContent = (LinearLayout) findViewById(R.id.layout_content);
		mTvEmpty = (TextView) findViewById(R.id.tv_empty);
		viewPager = (ViewPager) findViewById(R.id.vp_mainWindow);
		lbl_examname = (TextView) findViewById(R.id.lbl_examname);
		lbl_number = (TextView) findViewById(R.id.lbl_number);
		lbl_time = (TextView) findViewById(R.id.lbl_time);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		lay_resultBar = (LinearLayout) findViewById(R.id.lay_resultBar);
		ico_result = (ImageView) findViewById(R.id.ico_result);
		lbl_result = (TextView) findViewById(R.id.lbl_result);
		lbl_rightanswer = (TextView) findViewById(R.id.lbl_rightanswer);
		lbl_score = (TextView) findViewById(R.id.lbl_score);
		btn_previous = (ImageButton) findViewById(R.id.btn_previous);
		btn_next = (ImageButton) findViewById(R.id.btn_next);
	}

	private void init() {
		this.exam = dalRdpacRenew.getRdpacRenewExamById(this.examId);

		lbl_examname.setText(exam.getTitle());

		if (mode == DefaultValue_Mode_Exam) {
			btn_submit.setVisibility(View.VISIBLE);
			lay_resultBar.setVisibility(View.GONE);
			// Resumes an unfinished attempt for this exam if there is one; otherwise a new record
			// is created under the exam's archive for the current user.
			this.examRecord = dalRdpacRenew.getLastIncompleteRdpacRenewExamRecord(examId);
			if (this.examRecord == null) {
				RdpacRenewExamArchives examArchives = dalRdpacRenew.findOrCreateExamArchive(examId);
				long userId = ContentManagement.getContentManagement().getCurrentUser().getId();
				this.examRecord = dalRdpacRenew.createRdpacRenewExamRecord(examId, userId, examArchives.getId());
			}

			// Exam time is in minutes, so 30 gives 1800 seconds. A time of 0 means untimed: the
			// label shows " - " and the timer runs 86400 seconds only to measure elapsed time,
			// with its display off.
			long countdownSeconds;
			if (exam.getTime() == 0) {
				lbl_time.setText(" - ");
				countdownSeconds = (long) 24 * (long) 60 * (long) 60;
			} else {
				countdownSeconds = this.exam.getTime() * 60;
			}

			// A saved value takes precedence over countdownSeconds; the full duration is stored
			// only when this record has no config yet.
			countDownTimeConfig = dalUser.getUserConfig(ContentManagement.getContentManagement().getCurrentUser()
					.getId(), this.getConfigKey());
			if (countDownTimeConfig == null) {
				countDownTimeConfig = new UserConfig();
				countDownTimeConfig.setUserid(ContentManagement.getContentManagement().getCurrentUser().getId());
				countDownTimeConfig.setKey(this.getConfigKey());
				countDownTimeConfig.setValue(countdownSeconds);
				dalUser.saveUserConfig(countDownTimeConfig);
			}
			// A 1000 ms interval makes each tick one second, matching the single decrement of
			// overseconds in onTick.
			cdtimer = new ExamCountDownTimer(countDownTimeConfig.getLongValue(), 1000L, this.exam.getTime() != 0);
			cdtimer.start();
		} else if (mode == DefaultValue_Mode_Review) {
			btn_submit.setVisibility(View.GONE);
			lay_resultBar.setVisibility(View.VISIBLE);
			// Review shows time used, not time left: useSeconds is turned into milliseconds and
			// split into hours, minutes and seconds.
			Tools.Timestamp times = Tools.getTools().getTimestamp(examRecord.getUseSeconds() * 1000L);
			lbl_time.setText(getString(R.string.rdpac_exam_test_cooldown, times.getTotalHour(), times.getMinute(),
					times.getSeconds()));
		}

		this.questionList_all = dalRdpacRenew.getRdpacRenewExamQuestionListByExamId(this.examId);
		this.questionList = this.questionList_all;
		this.fragmentList = new ArrayList<RdpacRenewExamQuestionFragment>();
		if (this.questionList != null && this.questionList.size() > 0) {
			mLayoutContent.setVisibility(View.VISIBLE);
			mTvEmpty.setVisibility(View.GONE);

			// Only page 0 is built eagerly; getItem creates the other pages on demand.
			this.fragmentList.add(new RdpacRenewExamQuestionFragment(this, this.examRecord, 0,
					this.questionList.get(0)));
			FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), this.questionList.size(),
					this.examRecord);
			// ViewPager raises an offscreen limit below 1 to 1, so neighbouring pages are still
			// created.
			viewPager.setOffscreenPageLimit(0);
			viewPager.setAdapter(adapter);
			selectQuestionFragment(0);
		} else {
			mLayoutContent.setVisibility(View.GONE);
			mTvEmpty.setVisibility(View.VISIBLE);
		}
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectQuestionFragment(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	/**
	 * With 5 questions, position 0 hides previous, position 4 hides next, and the counter reads
	 * "1/5"; a single question hides both. In review mode it also looks up this question's answer
	 * record to show right or wrong, the correct option numbers and the score.
	 */
	private void selectQuestionFragment(int position) {
		if (1 == this.questionList.size()) {
			btn_previous.setVisibility(View.INVISIBLE);
			btn_next.setVisibility(View.INVISIBLE);
		} else {
			if (position == 0) {
				btn_previous.setVisibility(View.INVISIBLE);
				btn_next.setVisibility(View.VISIBLE);
			} else if (position + 1 == this.questionList.size()) {
				btn_previous.setVisibility(View.VISIBLE);
				btn_next.setVisibility(View.INVISIBLE);
			} else {
				btn_previous.setVisibility(View.VISIBLE);
				btn_next.setVisibility(View.VISIBLE);
			}

		}
		lbl_number.setText(String.format("%s/%s", position + 1, this.questionList.size()));

		if (mode == DefaultValue_Mode_Review) {
			RdpacRenewExamQuestion question = this.questionList.get(position);
			RdpacRenewExamQuestionRecord questionRecord = dalRdpacRenew.getRdpacRenewExamQuestionRecord(
					examRecord.getId(), question.getQuestionId());
			// A missing answer record counts as wrong, so unanswered questions show the error
			// icon.
			if (questionRecord != null && questionRecord.isRight()) {
				ico_result.setImageResource(R.drawable.rdpac_exam_ico_right);
				lbl_result.setTextColor(getResources().getColor(R.color.green_font));
				lbl_result.setText(R.string.rdpac_exam_review_isright);
			} else {
				ico_result.setImageResource(R.drawable.rdpac_exam_ico_error);
				lbl_result.setTextColor(getResources().getColor(R.color.red));
				lbl_result.setText(R.string.rdpac_exam_review_iserror);
			}
			if (question == null) {
				lbl_rightanswer.setText(" - ");
				lbl_score.setText(" - ");
			} else {
				List<RdpacRenewExamQuestionOption> rightoptions = dalRdpacRenew
						.getRdpacRenewExamQuestionRightOptionListByQuestionId(question.getQuestionId());
				lbl_rightanswer.setText(exambll.getNumbers(rightoptions));
				// One decimal place, so a score of 2 shows as "2.0".
				lbl_score.setText(String.format("%.1f", question.getScore()));
			}

		}
	}

	/** 清空所有题的答案信息 */
	private void clearAllQuestion() {
		// Every fragment already built is flagged for refresh, but only the ones currently showing
		// re-run init at once.
		for (RdpacRenewExamQuestionFragment frg : this.fragmentList) {
			if (frg != null) {
				frg.isNeedRefresh = true;
				if (frg.isShowing)
					frg.init();
			}
		}
	}

	/** 设置问题显示模式 */
	private void questionShowMode(int questionShowMode) {
		// A repeated request is ignored, which keeps the current page and fragments.
		if (currentQuestionShowMode == questionShowMode)
			return;

		if (questionShowMode == QuestionShowMode_OnlyError) {
			// The wrong-answer list is fetched once and then reused for the rest of the activity's
			// life.
			if (this.questionList_onlyError == null)
				this.questionList_onlyError = dalRdpacRenew.getRdpacRenewExamErrorQuestionList(this.examId,
						examRecord.getId());
			this.questionList = this.questionList_onlyError;
		} else {
			this.questionList = this.questionList_all;
		}

		FragmentAdapter adapter = (FragmentAdapter) viewPager.getAdapter();
		// The adapter gets the new count and a fresh page-0 fragment, or null when the filtered
		// list is empty, so old pages are discarded before the new list is shown.
		adapter.resetDatas(
				this.questionList.size(),
				new RdpacRenewExamQuestionFragment(this, this.examRecord, 0, this.questionList.size() > 0 ? this.questionList
						.get(0) : null));

		currentQuestionShowMode = questionShowMode;

		if (this.questionList != null && this.questionList.size() > 0) {
			mLayoutContent.setVisibility(View.VISIBLE);
			mTvEmpty.setVisibility(View.GONE);
			selectQuestionFragment(0);
		} else {
			mLayoutContent.setVisibility(View.GONE);
			mTvEmpty.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 答题卡返回
		if (requestCode == 96) {
			// 加载回来时是否只显示错误项目
			boolean isOnlyErrorQuestion = data.getBooleanExtra("IsOnlyErrorQuestion", false);
			// The filter is applied first because the jump below searches the list that was just
			// selected. If the id is not found, index stays 0 and the first question is shown.
			questionShowMode(isOnlyErrorQuestion ? QuestionShowMode_OnlyError : QuestionShowMode_All);
			// 是否清空题目答案
			if (data.getBooleanExtra("IsClearAllQuestion", false)) {
				clearAllQuestion();
			}
			// 加载回来后显示哪道题
			long questionid = data.getLongExtra("RDPACRenewExamQuestionId", -1);
			if (questionid > 0) {
				int index = 0;
				for (int i = 0; i < this.questionList.size(); i++) {
					RdpacRenewExamQuestion question = this.questionList.get(i);
					if (question.getQuestionId() == questionid) {
						index = i;
						break;
					}
				}
				viewPager.setCurrentItem(index);
			}

			return;
		}

	}

	/**
	 * Used seconds are the full duration minus the remaining overseconds: a 30-minute exam with
	 * 600 seconds left records 1800 - 600 = 1200. Both the confirm dialog and the timer's onFinish
	 * end up here.
	 */
	private void submit_step2() {
		if (cdtimer != null) {
			try {
				if (exam.getTime() == 0) {
					examRecord.setUseSeconds((long) 24 * (long) 60 * (long) 60 - cdtimer.overseconds);
				} else {
					examRecord.setUseSeconds(exam.getTime() * 60 - cdtimer.overseconds);
				}
				cdtimer.cancel();
			} catch (Exception e) {
			}
		}
		RdpacRenewExamBLL bll = new RdpacRenewExamBLL();
		// The record is passed to graders before navigation, and the result screen receives only
		// the record id.
		bll.graders(examRecord);
		NavigationController.getController().toRdpacRenewExamResultActivity(RdpacRenewExamActivity.this,
				examRecord.getId());
	}

	private void submit_step1() {
		// Asks for confirmation first; the cancel button only closes the dialog.
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.Prompt)
				.setMessage(R.string.rdpac_exam_submit_alert_content).setNeutralButton(R.string.Cancel, null)
				.setPositiveButton(R.string.BtnTitile_OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						submit_step2();
					}
				}).create();
		dialog.show();
	}

	/**
	 * Dispatches by view id. Previous and next move one page, and ViewPager clamps the target to
	 * the valid range at either end.
	 */
	public void onClick(View view) {
		int viewid = view.getId();
		if (viewid == R.id.imgBtn_back) {
			onBackPressed();
			return;
		} else if (viewid == R.id.btn_submit) {
			submit_step1();
			return;
		} else if (viewid == R.id.btn_answersheet) {
			if (mode == DefaultValue_Mode_Exam) {
				// Request code 96 is the one that onActivityResult handles; exam and review modes
				// open different screens with it.
				NavigationController.getController().toRdpacRenewExamAnswerSheetActivity(RdpacRenewExamActivity.this,
						this.examRecord.getId(), 96);
			} else if (mode == DefaultValue_Mode_Review)
				NavigationController.getController().toRdpacRenewExamRevieweActivity(RdpacRenewExamActivity.this,
						this.examRecord.getId(), 96);
			return;
		} else if (viewid == R.id.btn_previous) {
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
		} else if (viewid == R.id.btn_next) {
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
		}
	}

	/**
	 * The page count comes from size and is not read from questionList, so resetDatas must be
	 * given the new count whenever the list changes.
	 */
	private class FragmentAdapter extends FragmentPagerAdapter {
		private FragmentManager fm;
		private int size;
		private RdpacRenewExamRecord examRecord;
		private Map<Integer, Boolean> updateflagmap = new HashMap<Integer, Boolean>();

		public FragmentAdapter(FragmentManager fm, int size, RdpacRenewExamRecord examRecord) {
			super(fm);
			this.fm = fm;
			this.size = size;
			this.examRecord = examRecord;
		}

		@Override
		public Fragment getItem(int position) {
			// Pads fragmentList with nulls up to the requested position. For example, with one
			// stored fragment and position 3, slots 1 and 2 become null and the new fragment goes
			// into slot 3.
			if (position >= fragmentList.size()) {
				while (fragmentList.size() < position) {
					fragmentList.add(null);
				}
				fragmentList.add(new RdpacRenewExamQuestionFragment(RdpacRenewExamActivity.this, examRecord, position,
						questionList.get(position)));
			}
			RdpacRenewExamQuestionFragment fragment = fragmentList.get(position);
			// 创建逻辑
			if (fragment == null) {
				fragment = new RdpacRenewExamQuestionFragment(RdpacRenewExamActivity.this, examRecord, position,
						questionList.get(position));
				fragmentList.set(position, fragment);
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return size;
		}

		public void resetDatas(int size, RdpacRenewExamQuestionFragment firstfragment) {
			try {
				// Removing the old fragments and executing the transaction at once keeps
				// FragmentPagerAdapter from reattaching fragments that belong to the previous
				// list.
				FragmentTransaction ft = fm.beginTransaction();
				for (Fragment fragment : fragmentList) {
					if (fragment != null) {
						ft.remove(fragment);
					}
				}
				ft.commitAllowingStateLoss();
				fm.executePendingTransactions();
			} catch (Exception e) {
				e.printStackTrace();
			}

			fragmentList.clear();
			if (firstfragment != null)
				fragmentList.add(firstfragment);
			this.size = size;
			notifyDataSetChanged();
		}

		/**
		 * Returning POSITION_NONE makes notifyDataSetChanged drop every page and request it again
		 * from getItem.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	private String getConfigKey() {
		// The record id is appended to the prefix, so each attempt keeps its own saved countdown.
		return String.format("%s%s", "RDPACRenewExamCountDownTime", this.examRecord.getId());
	}

	/**
	 * overseconds counts the remaining seconds separately from the framework's milliseconds.
	 * Saving every 15 ticks means a restart loses at most about 15 seconds of progress.
	 */
	public class ExamCountDownTimer extends CountDownTimer {
		private static final int savetime = 15;
		public long overseconds = 0;
		private int counter = 0;
		private boolean showTime = false;

		public ExamCountDownTimer(long overseconds, long countDownInterval, boolean showTime) {
			// CountDownTimer works in milliseconds, so the seconds value is multiplied by 1000.
			super(1000L * overseconds, countDownInterval);
			this.overseconds = overseconds;
			this.showTime = showTime;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			try {
				counter++;
				overseconds--;
				if (counter >= savetime) {
					counter = 0;

					countDownTimeConfig.setValue(overseconds);
					dalUser.saveUserConfig(countDownTimeConfig);
				}
				if (showTime) {
					Tools.Timestamp times = Tools.getTools().getTimestamp(millisUntilFinished);
					lbl_time.setText(getString(R.string.rdpac_exam_test_cooldown, times.getTotalHour(),
							times.getMinute(), times.getSeconds()));
				}
			} catch (Exception e) {
				// Any failure during a tick cancels the timer, which also stops onFinish, so there
				// is no automatic submit.
				cancel();
			}
		}

		@Override
		public void onFinish() {
			// When time runs out the attempt is submitted directly, without the confirmation
			// dialog.
			submit_step2();
		}
	}
}
