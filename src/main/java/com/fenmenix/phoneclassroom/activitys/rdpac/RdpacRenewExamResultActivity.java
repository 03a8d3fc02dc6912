/*
 * Shows the result of one finished renewal exam record: the score, the right and wrong answer
 * counts, and a passed or failed state. onCreate reads the record id from the intent and loads the
 * record and its exam before init fills the views, and onClick handles the back and review taps.
 */
package com.fenmenix.phoneclassroom.activitys.rdpac;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.dao.DALRdpacRenew;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExam;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamRecord;

// 概述: 继教考试结果页

public class RdpacRenewExamResultActivity extends BaseActivity {

	private ImageView img_ico; // 通过状态图片
	private TextView lbl_scores; // 分数文本
	private TextView lbl_title; // 标题文本
	private TextView lbl_rightcount; // 正确题数文本
	private TextView lbl_errorcount; // 错误题数文本

	private RdpacRenewExam exam; // 考试
	private RdpacRenewExamRecord examRecord; // 考试记录

	private DALRdpacRenew dalRdpacRenew = DALRdpacRenew.getDefaultOrEmpty(); // 能够操作的数据层实例

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rdpacrenewexam_result);

		// loadParameters must run before init, which reads examRecord and exam.
		this.loadParameters(this.getIntent());
		this.findViews();
		this.init();
	}

	// 加载参数
	private void loadParameters(Intent intent) {
		try {

			String idStr = intent.getStringExtra("RDPACRenewExamRecordId");
			// A missing or non-numeric id makes parseLong throw; the catch logs it and leaves
			// examRecord and exam unset.
			long examRecordId = Long.parseLong(idStr);
			examRecord = dalRdpacRenew.getRdpacRenewExamRecord(examRecordId);
			// The exam is found through the record's exam id, so this lookup depends on the record
			// lookup above.
			exam = dalRdpacRenew.getRdpacRenewExamById(examRecord.getExamid());

		} catch (Exception e) {

			Log.getHelper().log("RdpacRenewExamResultActivity: 读取ParameterKey_RDPAC_Renew_ExamRecordId失败.");
			e.printStackTrace();
		}
	}

	// 获取视图
	private void findViews() {

		img_ico = (ImageView) findViewById(R.id.img_ico);
		lbl_scores = (TextView) findViewById(R.id.lbl_scores);
		lbl_title = (TextView) findViewById(R.id.lbl_title);
		lbl_rightcount = (TextView) findViewById(R.id.lbl_rightcount);
		lbl_errorcount = (TextView) findViewById(R.id.lbl_errorcount);
	}

	// 初始化
	private void init() {

		// 设置分数
		lbl_scores.setText(String.format(getString(R.string.rdpac_examlist_item_score), examRecord.getScore()));
		// 获取考试的问题数量
		int questionCount = dalRdpacRenew.getRdpacRenewExamQuestionCountByExamId(exam.getExamid());
		// 获取考试记录的回答情况
		int rightCount = dalRdpacRenew.getRdpacRenewExamQuestionRightCountByExamRecordId(examRecord.getId());
		// 设置正确与错误题数
		lbl_rightcount.setText(String.format(getString(R.string.rdpac_exam_test_right_count), rightCount));
		// The wrong count is derived, not queried: 20 questions with 17 right gives 3.
		lbl_errorcount.setText(String.format(getString(R.string.rdpac_exam_test_error_count), questionCount-rightCount));

		// A score equal to the pass score counts as passed, so 60 against a pass score of 60
		// passes.
		if (examRecord.getScore() >= exam.getPassscore()) { // 过关
			img_ico.setImageResource(R.drawable.rdpac_exam_result_passed);
			lbl_scores.setTextColor(getResources().getColor(R.color.green_font));
			lbl_title.setText(R.string.rdpac_exam_test_msg_passed);
		} else { // 未过关
			img_ico.setImageResource(R.drawable.rdpac_exam_result_nopassed);
			lbl_scores.setTextColor(getResources().getColor(R.color.red));
			lbl_title.setText(R.string.rdpac_exam_test_msg_nopass);
		}
	}

	/**
	 * Dispatches on view id; the review branch opens the exam screen with this record's exam and
	 * record ids, and any other id does nothing.
	 */
	public void onClick(View v) {
		int vid = v.getId();

		if (vid == R.id.imgBtn_back) { // 返回

			onBackPressed();
		} else if (vid == R.id.btn_review) { // 回顾

			// 跳转至回顾页
			NavigationController.getController().toRdpacRenewExamActivity(this, examRecord.getExamid(), examRecord.getId(),
					1, true);
		}
	}
}
