/*
 * Binds each elective task to a row showing its name, its start and end dates, and a state label.
 * Rows are reused through a ViewHolder kept in the view's tag.
 */
package com.fenmenix.phoneclassroom.activitys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseAdapter;
import com.fenmenix.phoneclassroom.config.ActivityState;
import com.fenmenix.phoneclassroom.model.YwylElectiveTask;
import com.fenmenix.phoneclassroom.utils.TimeUtils;

import java.util.List;

/**
 * 选修课列表适配器：课程名称、活动时间和选课状态
 */
public class CursorCenterOfAgeGroupAdapter extends BaseAdapter<YwylElectiveTask> {

    public CursorCenterOfAgeGroupAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getView(LayoutInflater inflater, int position, View convertView, ViewGroup parent, List<YwylElectiveTask> data) {
        ViewHolder holder;
        // The first inflation stores the holder in the tag, and recycled rows read it back instead
        // of calling findViewById again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_cursor_center_elective, parent, false);
            holder = new ViewHolder();
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_elective_name);
            holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_elective_time);
            holder.mTvState = (TextView) convertView.findViewById(R.id.tv_elective_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        YwylElectiveTask task = data.get(position);
        holder.mTvName.setText(task.getTaskActivityName());
        // Both timestamps are formatted by TimeUtils as yyyy-MM-dd days and joined by " 至 ".
        holder.mTvTime.setText(TimeUtils.timestamp2String(task.getActivityStartTime(), "yyyy-MM-dd")
                + " 至 " + TimeUtils.timestamp2String(task.getActivityEndTime(), "yyyy-MM-dd"));
        // 只有进行中的活动可以选课，已选的课程点击进入学习
        if (task.getActivityProgressCode() == ActivityState.NOT_START.value()) {
            holder.mTvState.setText("未开始");
            holder.mTvState.setTextColor(mContext.getResources().getColor(R.color.gray_font));
        } else if (task.getActivityProgressCode() == ActivityState.FINISH.value()) {
            holder.mTvState.setText("已结束");
            holder.mTvState.setTextColor(mContext.getResources().getColor(R.color.gray_font));
        } else if (task.getTaskRecordId() != 0) {
            holder.mTvState.setText("已选");
            holder.mTvState.setTextColor(mContext.getResources().getColor(R.color.green_font));
        } else {
            holder.mTvState.setText("选课");
            holder.mTvState.setTextColor(mContext.getResources().getColor(R.color.orange_font));
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView mTvName, mTvTime, mTvState;
    }
}
