/*
 * Shows each TaskUnitRecord as a list row with a name and a state image, filled through the
 * getView hook of BaseAdapter and recycled through a tag holder. The name falls back to a numbered
 * label when the record has no title. The image is chosen by matching the record's progress code
 * against TaskRecordState values.
 */
package com.fenmenix.phoneclassroom.activitys.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseAdapter;
import com.fenmenix.phoneclassroom.config.TaskRecordState;
import com.fenmenix.phoneclassroom.model.TaskUnitRecord;

import java.util.List;
import java.util.Locale;

public class TaskUnitAdapter extends BaseAdapter<TaskUnitRecord> {
    public TaskUnitAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getView(LayoutInflater inflater, int position, View convertView, ViewGroup parent, List<TaskUnitRecord> list) {
        ViewHolder holder;

        // Inflates and caches the two views only for a new row; recycled rows reuse the holder
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.customui_task_unit_list_item, parent, false);
            holder.tvUnitName = convertView.findViewById(R.id.lbl_name);
            holder.tvUnitState = convertView.findViewById(R.id.img_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TaskUnitRecord record = list.get(position);
        if (TextUtils.isEmpty(record.getTitle())) {
            // An untitled record at position 2 is labelled "单元3".
            holder.tvUnitName.setText(String.format(Locale.getDefault(), "单元%d", position + 1));
        } else {
            holder.tvUnitName.setText(record.getTitle());
        }
        // Made visible first because a recycled row may have been hidden by the fallback branch
        // below.
        holder.tvUnitState.setVisibility(View.VISIBLE);

        // Six TaskRecordState values each map to one image; any other progress code hides the
        // image entirely.
        if (record.getProgressCode() == TaskRecordState.NOT_START.value()) {
            holder.tvUnitState.setImageResource(R.drawable.task_list_state_nostart);
        } else if (record.getProgressCode() == TaskRecordState.STARTING.value()) {
            holder.tvUnitState.setImageResource(R.drawable.task_list_state_learning);
        } else if (record.getProgressCode() == TaskRecordState.FINISH.value()) {
            holder.tvUnitState.setImageResource(R.drawable.task_list_state_finish);
        } else if (record.getProgressCode() == TaskRecordState.TIME_OUT.value()) {
            holder.tvUnitState.setImageResource(R.drawable.task_list_state_timeout);
        } else if (record.getProgressCode() == TaskRecordState.READY.value()) {
            holder.tvUnitState.setImageResource(R.drawable.task_list_state_ready);
        } else if (record.getProgressCode() == TaskRecordState.QUIT.value()) {
            holder.tvUnitState.setImageResource(R.drawable.task_list_state_quit);
        } else {
            holder.tvUnitState.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }


    private static class ViewHolder {
        /**
         * Despite the tv prefix this field is an ImageView showing the state image.
         */
        private ImageView tvUnitState;
        private TextView tvUnitName;
    }
}
