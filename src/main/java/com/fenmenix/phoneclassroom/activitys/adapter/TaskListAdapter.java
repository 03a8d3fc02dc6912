/*
 * Fills list rows for TaskRecord objects; getView receives the inflater, position, reusable view
 * and data list from the BaseAdapter base class. Each row shows a 1-based order, the title, and a
 * validity date that turns red when it falls within a week. It also shows an icon chosen from the
 * record's validity state and its progress.
 */
package com.fenmenix.phoneclassroom.activitys.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseAdapter;
import com.fenmenix.phoneclassroom.config.TaskRecordState;
import com.fenmenix.phoneclassroom.dao.DALTask;
import com.fenmenix.phoneclassroom.model.TaskRecord;
import com.fenmenix.phoneclassroom.utils.TimeUtils;

import java.util.Date;
import java.util.List;

public class TaskListAdapter extends BaseAdapter<TaskRecord> {
    private DALTask dalTask = null;

    public TaskListAdapter(Context mContext) {
        super(mContext);
        dalTask = DALTask.getDefaultOrEmpty();
    }

    @Override
    protected View getView(LayoutInflater inflater, int position, View convertView, ViewGroup parent, List<TaskRecord> mList) {
        ViewHolder holder = null;
        // A new row is inflated and its views are looked up once into a ViewHolder stored as the
        // tag; a reused row gets its holder back from the tag.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_task_list, parent, false);
            holder = new ViewHolder();
            holder.mTvTaskOrder = (TextView) convertView.findViewById(R.id.tv_taskOrder);
            holder.mTvTaskTitle = (TextView) convertView.findViewById(R.id.tv_taskName);
            holder.mTvExamRecordState = (TextView) convertView.findViewById(R.id.tv_examRecordState);
            holder.mTvTaskFinishTime = (TextView) convertView.findViewById(R.id.tv_TaskFinishTime);
            holder.progressCode = (ImageView) convertView.findViewById(R.id.iv_progressCode);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        TaskRecord mTask = mList.get(position);
        holder.mTvTaskOrder.setText(String.valueOf(position + 1));
        holder.mTvTaskTitle.setText(mTask.getTitle());

        // 有效期，一周内到期时标红
        holder.mTvTaskFinishTime.setTextColor(Color.parseColor("#717171"));
        // The gray colour is set on every bind because a reused row may still be red. A zero date
        // means unset and shows a dash, and a past date shows in gray. A date less than 7 days
        // (604,800,000 ms) away turns red; for example, 3 days left is 259,200,000 ms.
        if(mTask.getValidDate() == 0)
            holder.mTvTaskFinishTime.setText("有效期： -");
        else if((new Date().getTime() - mTask.getValidDate()) >= 0)
            holder.mTvTaskFinishTime.setText(String.format("有效期: %s", TimeUtils.timestamp2String(mTask.getValidDate(), "yyyy-MM-dd HH:mm")));
        else if((mTask.getValidDate() - new Date().getTime()) < 7 * 24 * 60 * 60 * 1000)
        {
            holder.mTvTaskFinishTime.setText(String.format("有效期: %s", TimeUtils.timestamp2String(mTask.getValidDate(), "yyyy-MM-dd HH:mm")));
            holder.mTvTaskFinishTime.setTextColor(Color.parseColor("#ff0000"));
        }else
        {
            holder.mTvTaskFinishTime.setText(String.format("有效期: %s", TimeUtils.timestamp2String(mTask.getValidDate(), "yyyy-MM-dd HH:mm")));
        }

        // 有效性: 1 有效, 2 无效
        switch (mTask.getValidState()){
            // Validity states other than 1 and 2 match no case and leave the reused row's icon
            // unchanged.
            case 1:
                holder.progressCode.setImageResource(R.drawable.ic_task_valid_state);
                // The icon set just above is then overridden by progress: NOT_START or READY gives
                // the start variant, and any other progress gives the plain valid icon.
                int progress = mTask.getProgressCode();
                if (progress != TaskRecordState.NOT_START.value() && progress != TaskRecordState.READY.value()) {
                    holder.progressCode.setImageResource(R.drawable.ic_task_valid_state);
                } else {
                    holder.progressCode.setImageResource(R.drawable.ic_task_valid_state_start);
                }
                break;
            case 2:
                holder.progressCode.setImageResource(R.drawable.ic_task_not_valid_state);
                break;
        }
        return convertView;
    }

    /**
     * Per-row cache of view lookups, kept as the convertView tag.
     */
    private static class ViewHolder{
        private TextView  mTvTaskOrder;
        private TextView  mTvTaskTitle;
        private TextView  mTvExamRecordState;
        private TextView  mTvTaskFinishTime;
        private ImageView progressCode;
    }
}
