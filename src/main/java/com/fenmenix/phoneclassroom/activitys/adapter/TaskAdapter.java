/*
 * Turns a list of TaskRecord objects into RecyclerView rows showing a 1-based order number, the
 * title, a time line and a progress icon. getItemViewType picks the row kind, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder fills it from mList. Each bind
 * stores the record as the row's tag, and the holders' click listeners read it back to pass the
 * tapped record to the registered OnItemClickListener. mList belongs to the adapter and changes
 * only through afterClearToAdd and notClearToAdd, both of which trigger a full rebind.
 */
package com.fenmenix.phoneclassroom.activitys.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.config.TaskRecordState;
import com.fenmenix.phoneclassroom.dao.DALTask;
import com.fenmenix.phoneclassroom.model.TaskCategory;
import com.fenmenix.phoneclassroom.model.TaskRecord;
import com.fenmenix.phoneclassroom.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @describe:任务列表适配器
 */

public class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; NORMAL rows use item_task, and RESPONDER rows use item_task_responder,
     * which adds an exam-state label.
     */
    private static final int    NORMAL      = 0;
    private static final int    RESPONDER   = 1;

    private              Context              mContext;
    private              LayoutInflater       mInflater;
    /**
     * Backing data, created empty in the constructor and never reassigned, so callers' lists are
     * copied in with addAll rather than kept.
     */
    private              List<TaskRecord>     mList;
    /**
     * Task data access used while binding to look up a record's category by its id.
     */
    private              DALTask              dalTask         = null;

    public TaskAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = new ArrayList<>();
        dalTask = DALTask.getDefaultOrEmpty();
    }

    /**
     * Callback for row taps; it receives the TaskRecord bound to the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(TaskRecord task);
    }

    private OnItemClickListener mListener;

    /**
     * Only one listener is kept: a later call replaces the earlier one, and null stops taps from
     * being reported.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder itemViewHolder = null;
        View view = null;
        switch (viewType) {
            case RESPONDER:
                // attachToRoot is false so RecyclerView attaches the row itself, while parent
                // still supplies layout params for the inflated root.
                view = mInflater.inflate(R.layout.item_task_responder, parent, false);
                itemViewHolder = new TaskResponderListViewHolder(view);
                break;
            case NORMAL:
                view = mInflater.inflate(R.layout.item_task, parent, false);
                itemViewHolder = new TaskNormalListViewHolder(view);
                break;
        }

        return itemViewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports NORMAL, so rows are inflated from item_task and bound through the
        // NORMAL branch below.
        return NORMAL;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position rather than read from the holder, so it has to
        // match the type onCreateViewHolder was given when it built this holder, or the cast below
        // fails.
        int type = this.getItemViewType(position);
        TaskRecord mTask = mList.get(position);
        // The tag is rewritten on every bind because holders are recycled; the click listener
        // reads it at tap time, so it yields the record this row currently shows.
        holder.itemView.setTag(mTask);
        switch (type) {
            case RESPONDER:
                TaskResponderListViewHolder responderHolder = (TaskResponderListViewHolder) holder;
                // Order is the adapter position plus one; for example, position 0 shows "1".
                responderHolder.mTvTaskOrder.setText(String.valueOf(position + 1));
                responderHolder.mTvTaskTitle.setText(mTask.getTitle());
                // Tasks not yet started show their start time, and every other progress state
                // shows end-related text instead; a zero timestamp counts as unset and shows a
                // dash.
                if(mTask.getProgressCode() == TaskRecordState.NOT_START.value()){
                    if(mTask.getStartTime() == 0)
                        responderHolder.mTvTaskFinishTime.setText("开始时间： -");
                    else
                        responderHolder.mTvTaskFinishTime.setText(String.format("开始时间: %s", TimeUtils.timestamp2String(mTask.getStartTime(), "yyyy-MM-dd HH:mm")));
                }else {
                    // End times are compared with Date().getTime() in epoch milliseconds. At or
                    // past the end, the row shows the ended text. With less than 7 days
                    // (604,800,000 ms) left it shows a countdown: an end 2 days away leaves
                    // 172,800,000 ms, which is below the limit, so getRemainingTime formats that
                    // gap. Otherwise the full end date is printed.
                    if(mTask.getEndTime() == 0)
                        responderHolder.mTvTaskFinishTime.setText("结束时间： -");
                    else if((new Date().getTime() - mTask.getEndTime()) >= 0)
                        responderHolder.mTvTaskFinishTime.setText("活动已结束");
                    else if((mTask.getEndTime() - new Date().getTime()) < 7 * 24 * 60 * 60 * 1000) {
                        responderHolder.mTvTaskFinishTime.setText("距活动结束还剩" + TimeUtils.getRemainingTime(mTask.getEndTime() - new Date().getTime()));
                    }else{
                        responderHolder.mTvTaskFinishTime.setText(String.format("结束时间: %s", TimeUtils.timestamp2String(mTask.getEndTime(), "yyyy-MM-dd HH:mm")));
                    }
                }
                // 8: 考试类分类
                if(dalTask.getCategoryById(mTask.getCategoryId()).getSpecialType() == TaskCategory.SPECIAL_TYPE_ANSWER_EXAM){
                    // Exam states 0 and 1 share the not-responded icon, text and gray colour, and
                    // 2 gets the responded look; any other value leaves this label as the recycled
                    // row last showed it.
                    switch (mTask.getExamRecordState()) {
                        case 0:
                        case 1:
                            Drawable notResponse = this.mContext.getResources().getDrawable(R.drawable.task_list_responder_n);
                            // setCompoundDrawables draws with the drawable's current bounds, so
                            // they are set to its minimum size first; with empty bounds the icon
                            // would not appear.
                            notResponse.setBounds(0, 0, notResponse.getMinimumWidth(),
                                    notResponse.getMinimumHeight());
                            responderHolder.mTvExamRecordState.setCompoundDrawables(notResponse, null, null, null);
                            responderHolder.mTvExamRecordState.setText(R.string.task_noresponder);
                            responderHolder.mTvExamRecordState.setTextColor(this.mContext.getResources().getColor(R.color.gray_font));
                            break;
                        case 2:
                            Drawable responsed = this.mContext.getResources().getDrawable(R.drawable.task_list_responder_y);
                            responsed.setBounds(0, 0, responsed.getMinimumWidth(),
                                    responsed.getMinimumHeight());
                            responderHolder.mTvExamRecordState.setCompoundDrawables(responsed, null, null, null);
                            responderHolder.mTvExamRecordState.setTextColor(this.mContext.getResources().getColor(R.color.task_element_exam_submited));
                            responderHolder.mTvExamRecordState.setText(R.string.task_responder);
                            break;
                    }
                }

                // Maps each TaskRecordState to its icon; a code matching none of the six states
                // leaves the previous image in the recycled view.
                int responderProgress = mTask.getProgressCode();
                if (responderProgress == TaskRecordState.NOT_START.value()) {
                    responderHolder.progressCode.setImageResource(R.drawable.ic_task_not_start);
                } else if (responderProgress == TaskRecordState.READY.value()) {
                    responderHolder.progressCode.setImageResource(R.drawable.task_list_state_ready);
                } else if (responderProgress == TaskRecordState.STARTING.value()) {
                    responderHolder.progressCode.setImageResource(R.drawable.ic_task_starting);
                } else if (responderProgress == TaskRecordState.QUIT.value()) {
                    responderHolder.progressCode.setImageResource(R.drawable.task_list_state_quit);
                } else if (responderProgress == TaskRecordState.TIME_OUT.value()) {
                    responderHolder.progressCode.setImageResource(R.drawable.ic_task_time_out);
                } else if (responderProgress == TaskRecordState.FINISH.value()) {
                    responderHolder.progressCode.setImageResource(R.drawable.ic_task_finish);
                }
                break;
            case NORMAL:
                // Same timing and icon rules as the responder row, without the exam-state label or
                // the category lookup.
                TaskNormalListViewHolder normalHolder = (TaskNormalListViewHolder) holder;
                normalHolder.mTvTaskOrder.setText(String.valueOf(position + 1));
                normalHolder.mTvTaskTitle.setText(mTask.getTitle());
                if(mTask.getProgressCode() == TaskRecordState.NOT_START.value()){
                    if(mTask.getStartTime() == 0)
                        normalHolder.mTvTaskFinishTime.setText("开始时间： -");
                    else
                        normalHolder.mTvTaskFinishTime.setText(String.format("开始时间: %s", TimeUtils.timestamp2String(mTask.getStartTime(), "yyyy-MM-dd HH:mm")));
                }else {
                    if(mTask.getEndTime() == 0)
                        normalHolder.mTvTaskFinishTime.setText("结束时间： -");
                    else if((new Date().getTime() - mTask.getEndTime()) >= 0)
                        normalHolder.mTvTaskFinishTime.setText("活动已结束");
                    else if((mTask.getEndTime() - new Date().getTime()) < 7 * 24 * 60 * 60 * 1000) {
                        normalHolder.mTvTaskFinishTime.setText("距活动结束还剩" + TimeUtils.getRemainingTime(mTask.getEndTime() - new Date().getTime()));
                    }else{
                        normalHolder.mTvTaskFinishTime.setText(String.format("结束时间: %s", TimeUtils.timestamp2String(mTask.getEndTime(), "yyyy-MM-dd HH:mm")));
                    }
                }
                // Same state-to-icon mapping as the responder row.
                int normalProgress = mTask.getProgressCode();
                if (normalProgress == TaskRecordState.NOT_START.value()) {
                    normalHolder.progressCode.setImageResource(R.drawable.ic_task_not_start);
                } else if (normalProgress == TaskRecordState.READY.value()) {
                    normalHolder.progressCode.setImageResource(R.drawable.task_list_state_ready);
                } else if (normalProgress == TaskRecordState.STARTING.value()) {
                    normalHolder.progressCode.setImageResource(R.drawable.ic_task_starting);
                } else if (normalProgress == TaskRecordState.QUIT.value()) {
                    normalHolder.progressCode.setImageResource(R.drawable.task_list_state_quit);
                } else if (normalProgress == TaskRecordState.TIME_OUT.value()) {
                    normalHolder.progressCode.setImageResource(R.drawable.ic_task_time_out);
                } else if (normalProgress == TaskRecordState.FINISH.value()) {
                    normalHolder.progressCode.setImageResource(R.drawable.ic_task_finish);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Counts the rows in mList; the null guard returns 0 instead of throwing.
        return mList == null ? 0 : mList.size();
    }

    /**
     * 需要刷新列表时，直接覆盖原有数据
     * @param list
     */
    public void afterClearToAdd(List<TaskRecord> list) {
        // A null list is ignored and keeps the current rows, while an empty list clears them.
        // notifyDataSetChanged then rebinds every visible row, which also renumbers the order
        // labels.
        if (list != null)
        {
            mList.clear();
            mList.addAll(list);
            this.notifyDataSetChanged();
        }
    }

    /**
     * 追加数据
     * @param list
     */
    public void notClearToAdd(List<TaskRecord> list) {
        // Null or empty input changes nothing and skips the notify. New records go after the
        // existing ones, so their numbers continue from the current count; for example, appending
        // 3 to 10 rows shows 11 to 13.
        if (list != null && list.size() > 0) {
            mList.addAll(list);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Holder for item_task_responder rows; it looks up its five views once, so binding only sets
     * values.
     */
    public class TaskResponderListViewHolder extends RecyclerView.ViewHolder {
        private TextView  mTvTaskOrder;
        private TextView  mTvTaskTitle;
        private TextView  mTvExamRecordState;
        private TextView  mTvTaskFinishTime;
        private ImageView progressCode;

        public TaskResponderListViewHolder(View itemView) {
            super(itemView);
            mTvTaskOrder = (TextView) itemView.findViewById(R.id.tv_taskOrder);
            mTvTaskTitle = (TextView) itemView.findViewById(R.id.tv_taskName);
            mTvExamRecordState = (TextView) itemView.findViewById(R.id.tv_examRecordState);
            mTvTaskFinishTime = (TextView) itemView.findViewById(R.id.tv_TaskFinishTime);
            progressCode = (ImageView) itemView.findViewById(R.id.iv_progressCode);
            // The listener is attached once per holder and stays through recycling. It reads
            // mListener on each tap, so a listener set after rows exist still receives taps, and
            // the record comes from the tag set in onBindViewHolder.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        TaskRecord task = (TaskRecord)(itemView.getTag());
                        mListener.onItemClick(task);
                    }
                }
            });
        }
    }

    /**
     * Holder for item_task rows: the same views as the responder holder minus the exam-state
     * label, with the same tag-based click handling.
     */
    public class TaskNormalListViewHolder extends RecyclerView.ViewHolder {
        private TextView  mTvTaskOrder;
        private TextView  mTvTaskTitle;
        private TextView  mTvTaskFinishTime;
        private ImageView progressCode;

        public TaskNormalListViewHolder(View itemView) {
            super(itemView);
            mTvTaskOrder = (TextView) itemView.findViewById(R.id.tv_taskOrder);
            mTvTaskTitle = (TextView) itemView.findViewById(R.id.tv_taskName);
            mTvTaskFinishTime = (TextView) itemView.findViewById(R.id.tv_TaskFinishTime);
            progressCode = (ImageView) itemView.findViewById(R.id.iv_progressCode);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        TaskRecord task = (TaskRecord) itemView.getTag();
                        mListener.onItemClick(task);
                    }
                }
            });
        }
    }
}
