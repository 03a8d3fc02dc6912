/*
 * Supplies a RecyclerView with exam-record rows inflated from item_exam_record, each wrapped in a
 * holder that finds an order label, a state image, a title and a submit-time label.
 */
package com.fenmenix.phoneclassroom.activitys.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;

public class TaskExamRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mInflater;

    public TaskExamRecordAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = mInflater.inflate(R.layout.item_exam_record,parent,false);
        ExamRecordViewHolder holder = new ExamRecordViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // The row count is fixed at zero, so the list shows no rows and onBindViewHolder is not
        // called.
        return 0;
    }
    public class ExamRecordViewHolder extends RecyclerView.ViewHolder{
        private TextView mTvOrder;
        private ImageView mIvExamRecordState;
        private TextView mTvExamRecordTitle;
        private TextView mTvExamSubmotTime;
        /**
         * Looks up the four row views once per inflated row, so they need not be searched again.
         */
        public ExamRecordViewHolder(View view) {
            super(view);
            mTvOrder = (TextView) view.findViewById(R.id.tv_exam_record_order);
            mIvExamRecordState = (ImageView) view.findViewById(R.id.imgView_exam_record_state);
            mTvExamRecordTitle = (TextView) view.findViewById(R.id.tv_exam_record_title);
            mTvExamSubmotTime = (TextView) view.findViewById(R.id.tv_exam_record_submit_time);
        }
    }
}
