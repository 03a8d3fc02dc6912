/*
 * Shows the agreement text of an exam before the exam starts. The exam id is read from the
 * launching intent, and the exam is loaded through DALRdpacRenew. Its treaty HTML is then rendered
 * into a scrollable TextView. The start button hands the exam id to NavigationController to open
 * the exam screen.
 */
package com.fenmenix.phoneclassroom.activitys.rdpac;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.dao.DALRdpacRenew;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExam;

public class RdpacRenewExamSignPactActivity extends FragmentActivity {
	private DALRdpacRenew dalRdpacRenew = DALRdpacRenew.getDefaultOrEmpty();

	private TextView lbl_pact;
	private RdpacRenewExam exam;
	private long examId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rdpacrenewexam_signpact);
		loadParameters(getIntent());
		findViews();
		init();
	}

	private void loadParameters(Intent intent) {
		try {
			// If the extra is missing or not a number, the failure is logged and examId keeps its
			// default of 0.
			examId = Long
					.parseLong(intent
							.getStringExtra("RDPACRenewExamId"));

		} catch (Exception e) {
			Log.getHelper().log(
					"RdpacRenewExamActivity: 读取ParameterKey_RDPAC_Renew_ExamId失败.");
			e.printStackTrace();
		}
	}

	private void findViews() {
		lbl_pact = (TextView) findViewById(R.id.lbl_pact);
	}

	private void init() {
		// A scrolling movement method lets the TextView scroll long agreement text on its own.
		lbl_pact.setMovementMethod(ScrollingMovementMethod.getInstance());

		exam = dalRdpacRenew.getRdpacRenewExamById(examId);
		// The treaty is stored as HTML, so it is converted to styled text before display.
		lbl_pact.setText(Html.fromHtml(exam.getTreaty()));
	}

	private void startExam() {
		// Uses the id stored on the loaded exam rather than the intent value and passes true to
		// the exam screen.
		NavigationController.getController().toRdpacRenewExamActivity(this, exam.getExamid(), true);
	}

	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.imgBtn_back) {
			onBackPressed();
		} else if (id == R.id.btn_startexam) {
			startExam();
		}
	}
}
