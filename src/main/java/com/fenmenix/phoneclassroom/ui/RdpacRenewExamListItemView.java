/*
 * Renders one exam row: the title with its order number, the allowed time and, from the stored
 * archives for that exam, the best score, last exam date, attempt count and a pass or fail icon.
 * The constructor inflates the row layout and binds its views; showExam fills them and returns
 * this view so a list adapter can hand it back. The delete button and the item area get listeners
 * and visibility only through the public setters, which leaves their actions to the caller.
 */
package com.fenmenix.phoneclassroom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.dao.DALRdpacRenew;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExam;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamArchives;

public class RdpacRenewExamListItemView extends RelativeLayout {

	/**
	 * Placeholder for the score, last exam and count labels when there is no value to show.
	 */
	private static final String Default_Empty_String = " - ";
	
	private LayoutInflater inflater;
	/**
	 * Archives are read by exam id through this DAL on each showExam call.
	 */
	private DALRdpacRenew dalRdpacRenew = DALRdpacRenew.getDefaultOrEmpty();
	
	private TextView lbl_title;
	private ImageView img_examstate;
	private TextView lbl_score;
	private TextView lbl_lastexam;
	private TextView lbl_examcount;
	private TextView lbl_examtime;
	private Button btn_del;
	private View lay_item;
	
	public RdpacRenewExamListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.inflater.inflate(R.layout.customui_rdpac_renew_exam_list_item, this);
		
		this.findViews();
	}
	
	private void findViews() {
		this.lbl_title = (TextView)this.findViewById(R.id.lbl_title);
		this.lbl_score = (TextView)this.findViewById(R.id.lbl_score);
		this.lbl_lastexam = (TextView)this.findViewById(R.id.lbl_lastexam);
		this.lbl_examtime = (TextView)this.findViewById(R.id.lbl_examtime);
		this.lbl_examcount = (TextView)this.findViewById(R.id.lbl_examcount);
		this.img_examstate = (ImageView)this.findViewById(R.id.img_examstate);
		this.btn_del = (Button)this.findViewById(R.id.btn_del);
		this.lay_item = this.findViewById(R.id.lay_item);
	}
	
	public View showExam(int order, RdpacRenewExam exam) {
		// Order 3 and title "Unit" give "[3].Unit".
		this.lbl_title.setText(String.format("[%s].%s", order, exam.getTitle()));
		String str_examtime;
		// A time of 0 shows the "any" string instead of a minute count.
		if(exam.getTime() == 0) {
			str_examtime = this.getContext().getString(R.string.rdpac_exam_any);
		} else {
			str_examtime = String.format(this.getContext().getString(R.string.rdpac_examlist_item_minute), exam.getTime());
		}
		this.lbl_examtime.setText(str_examtime);
		
		RdpacRenewExamArchives archives = this.dalRdpacRenew.getRdpacRenewExamArchivesByExamId(exam.getExamid());
		// Without archives every value shows the placeholder, the score in red, with the
		// not-passed icon.
		if(archives == null) {
			this.lbl_score.setText(Default_Empty_String);
			this.lbl_score.setTextColor(this.getResources().getColor(R.color.red));
			this.lbl_lastexam.setText(Default_Empty_String);
			this.lbl_examcount.setText(Default_Empty_String);
			this.img_examstate.setImageResource(R.drawable.rdpac_exam_nopassed);
		} else {
			// A score shows only once some exam seconds were recorded; scores of 100 or more use
			// the short format string.
			if(archives.getTotalExamSeconds() > 0){
				if(archives.getMaxscore() >= 100){
					this.lbl_score.setText(String.format(this.getContext().getString(R.string.rdpac_examlist_item_score_short), archives.getMaxscore()));
				}else{
					this.lbl_score.setText(String.format(this.getContext().getString(R.string.rdpac_examlist_item_score), archives.getMaxscore()));
				}
			}
			else{
				this.lbl_score.setText(Default_Empty_String);
			}
			
			
			// Score colour follows the archives' passed flag, while the icon below compares the
			// max score with the exam's pass score, so the two come from separate checks.
			if(archives.isPassed()) {
				this.lbl_score.setTextColor(this.getResources().getColor(R.color.green_font));
			} else {
				this.lbl_score.setTextColor(this.getResources().getColor(R.color.red));
			}
			
			if(archives.getLastExamTime() != null) this.lbl_lastexam.setText(Tools.getTools().DateToMiddleString(archives.getLastExamTime()));
			else this.lbl_lastexam.setText(Default_Empty_String);

			// A count under 1 shows the placeholder rather than zero.
			if(archives.getExamcount() < 1){
				this.lbl_examcount.setText(Default_Empty_String);
			}else{
				this.lbl_examcount.setText(String.format(this.getContext().getString(R.string.rdpac_examlist_item_examcount),archives.getExamcount()));
			}
			if(archives.getMaxscore() >= exam.getPassscore()) {
				this.img_examstate.setImageResource(R.drawable.rdpac_exam_passed);
			} else {
				this.img_examstate.setImageResource(R.drawable.rdpac_exam_nopassed);
			}
		}
		
		return this;
	}

	public void showDeleteButton() {
		this.btn_del.setVisibility(View.VISIBLE);
	}
	
	public void hideDeleteButton() {
		this.btn_del.setVisibility(View.GONE);
	}
	
	public void setItemOnClick(OnClickListener listener) {
		this.lay_item.setOnClickListener(listener);
	}
	
	public void setDeleteOnClick(OnClickListener listener) {
		this.btn_del.setOnClickListener(listener);
	}
}
