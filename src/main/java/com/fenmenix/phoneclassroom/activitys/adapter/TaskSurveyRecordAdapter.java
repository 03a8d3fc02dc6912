/*
 * Binds TaskSurveyRecord items to RecyclerView rows through the hooks of BaseRecyclerAdapter. Two
 * constructor flags shape each row. One decides whether rows can ever be enabled from the record's
 * result. The other decides whether exam records show a pass-state image instead of a progress
 * image. Each row shows its 1-based order, the title and the submit time. A tap on a row reaches
 * OnItemClickListener, through the ViewHolder, with that record's review link.
 */
package com.fenmenix.phoneclassroom.activitys.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseRecyclerAdapter;
import com.fenmenix.phoneclassroom.model.TaskSurveyRecord;

import java.util.List;
import java.util.Locale;

public class TaskSurveyRecordAdapter extends BaseRecyclerAdapter<TaskSurveyRecord, TaskSurveyRecordAdapter.ViewHolder> {

    private OnItemClickListener listener;

    /**
     * When true, exam records (element type 2) show a pass or fail image instead of a progress
     * image.
     */
    private boolean mIsShowPassState = false;
    /**
     * When false, every row's root view is disabled, whatever the record holds.
     */
    private boolean mIsShowRecordResult = false;

    public TaskSurveyRecordAdapter(Context context, boolean isShowPassState, boolean isShowRecordResult) {
        super(context);
        mIsShowPassState = isShowPassState;
        mIsShowRecordResult = isShowRecordResult;
    }


    @Override
    public ViewHolder onCustomCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_task_survey_record, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onCustomBindViewHolder(ViewHolder holder, int position, List<TaskSurveyRecord> list) {
        TaskSurveyRecord item = list.get(position);
        // Position 0 is shown as "1".
        holder.mTvSurveyRecordOrder.setText(String.format(Locale.getDefault(), "%d", position + 1));
        holder.mTvSurveyRecordTitle.setText(item.getTitle());


        String submitTimeStr = item.getRecordSubmitTime();
        // A null or empty submit time is shown as "-".
        if (!TextUtils.isEmpty(submitTimeStr)) {
            holder.mTvSurveyRecordSubmit.setText(String.format(Locale.getDefault(), "提交时间:  %s", submitTimeStr));
        } else {
            holder.mTvSurveyRecordSubmit.setText(String.format(Locale.getDefault(), "提交时间:  %s", "-"));
        }
        if (mIsShowRecordResult) {
            // Element type 2 stays enabled unless its pass state is 2 or its progress code is 5.
            // Element type 3 stays enabled unless its progress code is 7.
            if (item.getElementType() == 2) {
                holder.mViewRoot.setEnabled(item.getExamRecordPassState() != 2 && item.getRecordProgressCode() != 5);
            } else if (item.getElementType() == 3) {
                holder.mViewRoot.setEnabled(item.getRecordProgressCode() != 7);
            }
        } else {
            holder.mViewRoot.setEnabled(false);
        }

        int recordProgressCode = item.getRecordProgressCode();
        int isPassed = item.getExamRecordPassState();

        // Each bind starts from the image shown and the text label hidden; only pass state 2 swaps
        // them.
        holder.mTvRecordState.setVisibility(View.INVISIBLE);
        holder.mImgSurveyRecordState.setVisibility(View.VISIBLE);
        if (item.getElementType() == 2) {
            // With the pass-state flag set, pass state 0 and 1 pick an image and 2 shows the text
            // label; otherwise the progress code 1 to 5 picks the image.
            if (mIsShowPassState) {
                if (isPassed == 0) {
                    holder.mImgSurveyRecordState.setImageResource(R.drawable.exam_no_passed);
                } else if (isPassed == 1) {
                    holder.mImgSurveyRecordState.setImageResource(R.drawable.exam_passed);
                } else if (isPassed == 2) {
                    holder.mTvRecordState.setVisibility(View.VISIBLE);
                    holder.mImgSurveyRecordState.setVisibility(View.INVISIBLE);
                    holder.mTvRecordState.setText("尚无成绩");
                }
            } else {
                if (recordProgressCode == 1) {
                    holder.mImgSurveyRecordState.setImageResource(R.drawable.task_exam_record_starting);
                } else if (recordProgressCode == 2) {
                    holder.mImgSurveyRecordState.setImageResource(R.drawable.task_exam_record_system_submit);
                } else if (recordProgressCode == 3) {
                    holder.mImgSurveyRecordState.setImageResource(R.drawable.task_exam_record_self_submit);
                } else if (recordProgressCode == 4) {
                    holder.mImgSurveyRecordState.setImageResource(R.drawable.task_list_state_quit);
                } else if (recordProgressCode == 5) {
                    holder.mImgSurveyRecordState.setImageResource(R.drawable.task_record_list_state_quit);
                }
            }
        } else if (item.getElementType() == 3) {
            // Element type 3 uses its own mapping of progress codes 3 to 7 to images.
            if (recordProgressCode == 0 || recordProgressCode == 1) {
                // these codes keep the current icon
            } else if (recordProgressCode == 3) {
                holder.mImgSurveyRecordState.setImageResource(R.drawable.task_record_list_state_start);
            } else if (recordProgressCode == 4) {
                holder.mImgSurveyRecordState.setImageResource(R.drawable.task_record_list_state_finish);
            } else if (recordProgressCode == 5) {
                holder.mImgSurveyRecordState.setImageResource(R.drawable.task_list_state_quit);
            } else if (recordProgressCode == 6) {
                holder.mImgSurveyRecordState.setImageResource(R.drawable.task_record_list_state_timeout);
            } else if (recordProgressCode == 7) {
                holder.mImgSurveyRecordState.setImageResource(R.drawable.task_record_list_state_quit);
            }
        }


    }

    //----------------------------------------------------------------------------------------------
    //  点击监听
    //----------------------------------------------------------------------------------------------
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        /**
         * Receives the tapped record's review link, not its position.
         */
        void onItemClick(String reviewLink);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mTvSurveyRecordOrder;
        private TextView mTvSurveyRecordTitle;
        private TextView mTvSurveyRecordSubmit;
        private TextView mTvRecordState;
        private ImageView mImgSurveyRecordState;
        private View mViewRoot;

        public ViewHolder(View itemView) {
            super(itemView);

            mViewRoot = itemView.findViewById(R.id.view_root);
            mTvSurveyRecordOrder = itemView.findViewById(R.id.tv_survey_record_order);
            mTvSurveyRecordTitle = itemView.findViewById(R.id.tv_survey_record_title);
            mTvSurveyRecordSubmit = itemView.findViewById(R.id.tv_survey_record_submit_time);
            mImgSurveyRecordState = itemView.findViewById(R.id.imgView_survey_record_state);
            mTvRecordState = itemView.findViewById(R.id.tv_record_state_title);
            // The holder itself handles taps on the whole item view.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            int position = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION while the item is being removed or the layout
            // is pending; such taps are dropped instead of indexing mTList.
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(mTList.get(position).getRecordReviewLink());
            }
        }
    }

}
