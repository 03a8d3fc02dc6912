/*
 * Binds each task element record to one list row. A row layout is inflated only when there is no
 * view to reuse, and its child views are cached in a ViewHolder kept as the view's tag. Each bind
 * sets the title, a colored state label chosen from the element type and its progress code or exam
 * record state, a type icon, and an optional limit-count panel. Whether that panel shows depends
 * on the task category that the DALTask from the constructor returns for
 * TaskContext.currentCategoryId, so that id must be set before rows are drawn.
 */
package com.fenmenix.phoneclassroom.activitys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseAdapter;
import com.fenmenix.phoneclassroom.bll.TaskContext;
import com.fenmenix.phoneclassroom.dao.DALTask;
import com.fenmenix.phoneclassroom.model.TaskCategory;
import com.fenmenix.phoneclassroom.model.TaskElementRecord;

import java.util.List;

public class TaslElementAdapter extends BaseAdapter<TaskElementRecord> {
	/**
	 * Obtained once in the constructor, then asked for the current category each time a row is
	 * bound.
	 */
	private DALTask dalTask;

	public TaslElementAdapter(Context context) {
		super(context);
		dalTask = DALTask.getDefaultOrEmpty();
	}

	/**
	 * Runs for each row the list shows, with items being the base adapter's list. convertView is
	 * null for a fresh row and holds a previously built row when one is reused.
	 */
	@Override
	protected View getView(LayoutInflater ayoutInflater, int position,
			View convertView, ViewGroup parent, List<TaskElementRecord> items) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing parent with attachToRoot false gives the row the parent's layout params but
			// leaves attaching the row to the list.
			convertView = ayoutInflater.inflate(
					R.layout.customui_task_element_list_item, parent, false);
			holder = new ViewHolder();
			holder.lbl_name = (TextView) convertView
					.findViewById(R.id.lbl_name);
			holder.lbl_state = (TextView) convertView
					.findViewById(R.id.lbl_state);
			holder.img_type = (ImageView) convertView
					.findViewById(R.id.img_type);
			holder.btn_play = (ImageButton) convertView
					.findViewById(R.id.btn_play);
			holder.lay_limitcount = convertView
					.findViewById(R.id.lay_limitcount);
			holder.lbl_limitcount = (TextView) convertView
					.findViewById(R.id.lbl_limitcount);
			// Storing the holder as the tag lets reused rows skip the findViewById lookups on
			// later binds.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// position must lie within items, or List.get throws IndexOutOfBoundsException.
		TaskElementRecord item = items.get(position);
		holder.lbl_name.setText(item.getTitle());
		// Course progress codes map to texts as follows: 0 wait, 1 ready, 2 learning, 3 quit, 4
		// timeout, 5 finish, and any other value shows quit. Codes 0, 1, 3 and the fallback all
		// use the quit color, so code 1 shows the ready text in that color.
		if (item.getType() == TaskElementRecord.Type_Course || item.getType() == TaskElementRecord.Type_MobileCourse) {
			if(item.getProgressCode()==0){
				holder.lbl_state.setTextColor(this.mContext.getResources().getColor(
						R.color.task_element_state_quit_font));
				holder.lbl_state.setText(R.string.task_element_state_wait);
			}
			else if(item.getProgressCode()==2){
				holder.lbl_state.setTextColor(this.mContext.getResources().getColor(
						R.color.task_element_state_learning_font));
				holder.lbl_state.setText(R.string.task_element_state_learning);
			}
			else if(item.getProgressCode()==5){
				holder.lbl_state.setTextColor(this.mContext.getResources().getColor(
						R.color.task_element_state_finish_font));
				holder.lbl_state.setText(R.string.task_element_state_finish);
			}
			else if(item.getProgressCode()==4){
				holder.lbl_state.setTextColor(this.mContext.getResources().getColor(
						R.color.task_element_state_timeout_font));
				holder.lbl_state.setText(R.string.task_element_state_timeout);
			}
			else if(item.getProgressCode()==1){
				holder.lbl_state.setTextColor(this.mContext.getResources().getColor(
						R.color.task_element_state_quit_font));
				holder.lbl_state.setText(R.string.task_element_state_ready);
			}
			else if(item.getProgressCode()==3){
				holder.lbl_state.setTextColor(this.mContext.getResources().getColor(
						R.color.task_element_state_quit_font));
				holder.lbl_state.setText(R.string.task_element_state_quit);
			}
			else{
				holder.lbl_state.setTextColor(this.mContext.getResources().getColor(
						R.color.task_element_state_quit_font));
				holder.lbl_state.setText(R.string.task_element_state_quit);
			}
		} else if (item.getType() == TaskElementRecord.Type_Exam || item.getType() == TaskElementRecord.Type_OfflineExam) {
			// For exams without mobile support, only progress codes 0 (not passed) and 1 (passed)
			// set the label. Any other code leaves lbl_state unchanged.
			if(item.getSupportMobile()==TaskElementRecord.SupportMobile_No){
				if (item.getProgressCode() == 0) {
					holder.lbl_state.setTextColor(this.mContext.getResources()
							.getColor(R.color.task_element_state_quit_font));
					holder.lbl_state
							.setText(R.string.task_element_state_nopassed);
				} else if (item.getProgressCode() == 1) {
					holder.lbl_state.setTextColor(this.mContext.getResources()
							.getColor(
									R.color.task_element_state_learning_font));
					holder.lbl_state
							.setText(R.string.task_element_state_passed);
				}
			}
			else{
				// A progress code of 1 shows passed before the exam record state is checked.
				// Otherwise that state decides: not started and submitted both show not passed in
				// the quit color, and started shows the examing text. For example, progress 0 with
				// a submitted record shows not passed.
				if (item.getProgressCode() == 1) {
					holder.lbl_state.setTextColor(this.mContext.getResources()
							.getColor(R.color.task_element_state_finish_font));
					holder.lbl_state
							.setText(R.string.task_element_state_passed);
				} else if (item.getExamRecordState() == TaskElementRecord.ExamRecordState_NoStart) {
					holder.lbl_state.setTextColor(this.mContext.getResources()
							.getColor(R.color.task_element_state_quit_font));
					holder.lbl_state
							.setText(R.string.task_element_state_nopassed);
				} else if (item.getExamRecordState() == TaskElementRecord.ExamRecordState_Start) {
					holder.lbl_state.setTextColor(this.mContext.getResources()
							.getColor(
									R.color.task_element_state_learning_font));
					holder.lbl_state
							.setText(R.string.task_element_state_examing);
				} else if (item.getExamRecordState() == TaskElementRecord.ExamRecordState_Submited) {
					holder.lbl_state.setTextColor(this.mContext.getResources()
							.getColor(R.color.task_element_state_quit_font));
					holder.lbl_state
							.setText(R.string.task_element_state_nopassed);
				}
			}
		} else if (item.getType() == TaskElementRecord.Type_Survey || item.getType() == TaskElementRecord.Type_OfflineSurvey || item.getType() == TaskElementRecord.Type_Homework) {
			if (item.getProgressCode() == 0) {
				holder.lbl_state.setTextColor(this.mContext.getResources()
						.getColor(R.color.task_element_state_quit_font));
				holder.lbl_state.setText(R.string.task_element_state_unsubmit);
			} else if (item.getProgressCode() == 1) {
				holder.lbl_state.setTextColor(this.mContext.getResources()
						.getColor(R.color.task_element_state_finish_font));
				holder.lbl_state.setText(R.string.task_element_state_submited);
			}
		} else if (item.getType() == TaskElementRecord.Type_Certificate) {
			if (item.getProgressCode() == 0) {
				holder.lbl_state.setTextColor(this.mContext.getResources()
						.getColor(R.color.task_element_state_quit_font));
				holder.lbl_state.setText(R.string.task_element_state_unget);
			} else if (item.getProgressCode() == 1) {
				holder.lbl_state.setTextColor(this.mContext.getResources()
						.getColor(R.color.task_element_state_finish_font));
				holder.lbl_state.setText(R.string.task_element_state_geted);
			}
		} else if (item.getType() == TaskElementRecord.Type_OfflineCourse) {
			if (item.getProgressCode() == 0) {
				holder.lbl_state.setTextColor(this.mContext.getResources()
						.getColor(R.color.task_element_state_quit_font));
				holder.lbl_state.setText(R.string.task_element_state_unfinish);
			} else if (item.getProgressCode() == 1) {
				holder.lbl_state.setTextColor(this.mContext.getResources()
						.getColor(R.color.task_element_state_finish_font));
				holder.lbl_state.setText(R.string.task_element_state_finish);
			}
		} else if (item.getType() == TaskElementRecord.Type_Video_Live) {
			// Live video rows set only the text, never the color. Progress 1 shows a fixed
			// literal, and any other code clears the label.
			if (item.getProgressCode() == 1) {
				holder.lbl_state.setText("等待学习");
			} else {
				holder.lbl_state.setText("");
			}
		}
		// The icon depends on type alone. Course, mobile course and live video share the course
		// drawable, and a type not listed keeps whatever icon the row already had.
		if (item.getType() == TaskElementRecord.Type_Course || item.getType() == TaskElementRecord.Type_MobileCourse) {
			holder.img_type
					.setImageResource(R.drawable.vk_task_element_list_state_ico_course);
		} else if (item.getType() == TaskElementRecord.Type_Exam) {
			holder.img_type
					.setImageResource(R.drawable.vk_task_element_list_state_ico_exam);
		} else if (item.getType() == TaskElementRecord.Type_Survey) {
			holder.img_type
					.setImageResource(R.drawable.vk_task_element_list_state_ico_survey);
		} else if (item.getType() == TaskElementRecord.Type_Certificate) {
			holder.img_type
					.setImageResource(R.drawable.vk_task_element_list_state_ico_cert);
		} else if (item.getType() == TaskElementRecord.Type_Homework) {
			holder.img_type
					.setImageResource(R.drawable.vk_task_element_list_state_ico_homework);
		} else if (item.getType() == TaskElementRecord.Type_OfflineCourse) {
			holder.img_type
					.setImageResource(R.drawable.vk_task_element_list_state_ico_ofcourse);
		} else if (item.getType() == TaskElementRecord.Type_OfflineExam) {
			holder.img_type
					.setImageResource(R.drawable.vk_task_element_list_state_ico_oflexam);
		} else if (item.getType() == TaskElementRecord.Type_OfflineSurvey) {
			holder.img_type
					.setImageResource(R.drawable.vk_task_element_list_state_ico_oflcourse);
		} else if (item.getType() == TaskElementRecord.Type_Video_Live) {
			holder.img_type
					.setImageResource(R.drawable.vk_task_element_list_state_ico_course);
		}
		// This lookup runs on every bind. The resulting tc is dereferenced below only when the
		// first two conditions hold, because && short-circuits.
		TaskCategory tc = dalTask.getCategoryById(TaskContext.currentCategoryId);
		// The limit panel shows only for mobile-supported exams in a category whose special type
		// is the answer-exam type. Every other row sets it to GONE, so a reused row does not keep
		// a panel shown for its previous item.
		if(item.getType()==TaskElementRecord.Type_Exam && item.getSupportMobile()==TaskElementRecord.SupportMobile_Yes && tc.getSpecialType()==TaskCategory.SPECIAL_TYPE_ANSWER_EXAM){
			holder.lay_limitcount.setVisibility(View.VISIBLE);
			// A limit of 0 shows the "any" string resource in place of a number. A limit of 30
			// shows "30".
			if(item.getLimitPersonCount()==0){
				holder.lbl_limitcount.setText(R.string.task_respond_exam_limitcount_any);
			}
			else{
				holder.lbl_limitcount.setText(String.valueOf(item.getLimitPersonCount()));
			}
		}
		else{
			holder.lay_limitcount.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the child views found once when a row is inflated. Being static, it keeps no reference
	 * to the adapter.
	 */
	private static class ViewHolder {
		private TextView lbl_name;
		private TextView lbl_state;
		private ImageView img_type;
		private ImageButton btn_play;
		private View lay_limitcount;
		private TextView lbl_limitcount;
	}

}
