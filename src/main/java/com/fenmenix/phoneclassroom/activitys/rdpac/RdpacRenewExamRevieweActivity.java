/*
 * Shows a read-only review of one finished exam record as a paged answer sheet. The record id
 * comes from the launching intent, and its answer-sheet items are fetched through DALRdpacRenew.
 * init tallies right and wrong answers and can filter the list to wrong answers only. It then
 * sizes a ViewPager at 35 items per page and rebuilds one indicator dot per page. The pages and
 * the activity share the same itemList object. Leaving by back or by picking a question returns
 * the picked question id and the filter flag as the activity result.
 */
package com.fenmenix.phoneclassroom.activitys.rdpac;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.dao.DALRdpacRenew;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamRecord;
import com.fenmenix.phoneclassroom.model.rdpacrenew.expand.RdpacRenewExamAnswerSheetItem;

import java.util.ArrayList;
import java.util.List;

public class RdpacRenewExamRevieweActivity extends FragmentActivity
		implements IRdpacRenewExamAnswerSheetActivity {
	private DALRdpacRenew dalRdpacRenew = DALRdpacRenew.getDefaultOrEmpty();

	private LinearLayout dotLayout;
	private ViewPager viewPager;
	private TextView lbl_rightcount;
	private TextView lbl_errorount;
	private ImageButton btn_justerror;
	private List<RdpacRenewExamAnswerSheetFragment> fragmentList;
	private FragmentAdapter adapter;
	private ImageView currSelectDot;

	private RdpacRenewExamRecord examRecord;

	/**
	 * Handed by reference to every page fragment and through getItemList, so init refills this
	 * same list in place instead of assigning a new one.
	 */
	private List<RdpacRenewExamAnswerSheetItem> itemList;
	private boolean showError = false;

	/**
	 * Stays -1 unless a page reports a picked question through selectQuestIdAndFinishActivity.
	 */
	private long selectQuestId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rdpacrenewexam_review);
		// Must run before init, which reads examRecord; findViews must also precede init because
		// init writes to the labels and pager.
		loadParameters(getIntent());
		findViews();
		init(false);
	}

	private void loadParameters(Intent intent) {
		try {
			// If the extra is missing or not a number, the exception is logged and examRecord
			// keeps its previous value, null on first creation.
			long examId = Long.parseLong(intent
					.getStringExtra("RDPACRenewExamRecordId"));
			examRecord = dalRdpacRenew.getRdpacRenewExamRecord(examId);
		} catch (Exception e) {
			Log.getHelper().log(
					"RdpacRenewExamActivity: 读取RdpacRenewExamActivity失败.");
			e.printStackTrace();
		}
	}

	private void findViews() {
		viewPager = (ViewPager) findViewById(R.id.vp_mainWindow);
		lbl_rightcount = (TextView) findViewById(R.id.lbl_rightcount);
		lbl_errorount = (TextView) findViewById(R.id.lbl_errorount);
		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		btn_justerror = (ImageButton) findViewById(R.id.btn_justerror);
	}

	private void init(boolean onlyerror) {

		this.showError = onlyerror;
		// The first call fetches a new list; later calls clear and refill the existing one so
		// fragments holding the reference see the new contents.
		if (itemList == null) {
			itemList = dalRdpacRenew.getRdpacRenewExamAnswerSheetItemList(
					examRecord.getExamid(), examRecord.getId());
		} else {
			List<RdpacRenewExamAnswerSheetItem> nowlist = dalRdpacRenew
					.getRdpacRenewExamAnswerSheetItemList(
							examRecord.getExamid(), examRecord.getId());
			itemList.clear();
			itemList.addAll(nowlist);
		}

		List<RdpacRenewExamAnswerSheetItem> removelist = new ArrayList<RdpacRenewExamAnswerSheetItem>();
		int rightcount = 0;
		int errorcount = 0;
		// An item counts as right only if it is both finished and right, so unfinished items count
		// as errors; for example 7 right, 1 wrong and 2 unfinished show 7 right and 3 errors.
		for (RdpacRenewExamAnswerSheetItem rdpacRenewExamAnswerSheetItem : itemList) {
			if (rdpacRenewExamAnswerSheetItem.isFinish()
					&& rdpacRenewExamAnswerSheetItem.isRight()) {
				rightcount++;
				removelist.add(rdpacRenewExamAnswerSheetItem);
			} else {
				errorcount++;
			}
		}

		lbl_rightcount.setText(getString(R.string.rdpac_exam_review_right,
				rightcount));
		lbl_errorount.setText(getString(R.string.rdpac_exam_review_error,
				errorcount));

		// In error-only mode the right items are removed from the shared list, while the counts
		// above still reflect the full sheet.
		if (showError) {
			itemList.removeAll(removelist);
			btn_justerror
					.setImageResource(R.drawable.rdpac_exam_answersheet_btn_justright);
		} else {
			btn_justerror
					.setImageResource(R.drawable.rdpac_exam_answersheet_btn_justerror);
		}

		// Ceiling of size / 35: 70 items give 2 pages, 71 give 3, and an empty list gives 0.
		int dotCount = itemList.size() / 35
				+ ((itemList.size() % 35) > 0 ? 1 : 0);

		// Fragments for the first two pages are built only once; later pages are appended by the
		// adapter, and the page listener is registered only on this first pass.
		if (fragmentList == null) {
			fragmentList = new ArrayList<RdpacRenewExamAnswerSheetFragment>();
			fragmentList.add(new RdpacRenewExamAnswerSheetFragment(this,
					itemList, 0, true));
			fragmentList.add(new RdpacRenewExamAnswerSheetFragment(this,
					itemList, 1, true));
			viewPager.setOffscreenPageLimit(1);
			viewPager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {
							selectFragment(position);
						}

						@Override
						public void onPageScrolled(int position,
								float positionOffset, int positionOffsetPixels) {
						}

						@Override
						public void onPageScrollStateChanged(int state) {
						}
					});
		}
		if (adapter == null) {
			adapter = new FragmentAdapter(getSupportFragmentManager(), dotCount);
			viewPager.setAdapter(adapter);
		} else {
			// Because getItemPosition returns POSITION_NONE, notifying here makes the pager
			// rebuild its pages for the new count after a filter toggle.
			adapter.setSize(dotCount);
			adapter.notifyDataSetChanged();
		}

		// Dots are recreated from scratch so their number always matches dotCount; each starts
		// unselected.
		dotLayout.removeAllViews();
		for (int i = 0; i < dotCount; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// 设置一下左右的间距
			iv.setPadding(10, 0, 10, 0);
			iv.setImageResource(R.drawable.rdpac_exam_answersheet_dot_noselect);
			dotLayout.addView(iv);
		}
		// Re-highlights the dot for the page the pager currently shows; with zero pages
		// selectFragment skips the highlight.
		selectFragment(viewPager.getCurrentItem());
	}

	@Override
	public void onBackPressed() {
		// The result carries the picked question id, or -1, plus whether the error-only filter was
		// on.
		Intent intent = new Intent();
		intent.putExtra(
				"RDPACRenewExamQuestionId",
				selectQuestId);
		intent.putExtra("IsOnlyErrorQuestion",
				showError);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void selectQuestIdAndFinishActivity(long questId) {
		selectQuestId = questId;
		onBackPressed();
	}

	@Override
	public List<RdpacRenewExamAnswerSheetItem> getItemList() {
		return itemList;
	}

	private class FragmentAdapter extends FragmentPagerAdapter {
		private int size;

		public FragmentAdapter(FragmentManager fm, int size) {
			super(fm);
			this.size = size;
		}

		@Override
		public Fragment getItem(int position) {
			// A position beyond the fragments built so far gets a new fragment appended for it,
			// over the same shared itemList.
			if (position >= fragmentList.size()) {
				fragmentList.add(new RdpacRenewExamAnswerSheetFragment(
						RdpacRenewExamRevieweActivity.this, itemList,
						position, true));
			}
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return size;
		}

		public void setSize(int size) {
			this.size = size;
		}

		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}
	}

	/**
	 * Resets the previously highlighted dot before marking the one at position. The child-count
	 * check avoids looking up a dot when the list produced no pages.
	 */
	private void selectFragment(int position) {
		if (currSelectDot != null) {
			currSelectDot
					.setImageResource(R.drawable.rdpac_exam_answersheet_dot_noselect);
		}
		if (dotLayout.getChildCount() > 0) {
			ImageView iv = (ImageView) dotLayout.getChildAt(position);
			iv.setImageResource(R.drawable.rdpac_exam_answersheet_dot_select);
			currSelectDot = iv;
		}
	}

	private void showError() {
		// Flips between the full list and the error-only list by re-running init with the opposite
		// flag.
		init(!showError);
	}

	public void onClick(View v) {
		int id = v.getId();
		// The back button and the answer-sheet button both end the review with the same result.
		if (id == R.id.imgBtn_back || id == R.id.btn_answersheet) {
			onBackPressed();
		} else if (id == R.id.btn_justerror) {
			showError();
		}
	}

}
