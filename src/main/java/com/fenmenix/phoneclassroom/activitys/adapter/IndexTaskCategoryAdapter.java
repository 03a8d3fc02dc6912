/*
 * List adapter that shows each task category's icon, name and task count, reusing rows through a
 * ViewHolder stored in the view tag.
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
import com.fenmenix.phoneclassroom.bll.ImageLoadHelper;
import com.fenmenix.phoneclassroom.model.TaskCategory;

import java.util.List;
import java.util.Locale;

/**
 * 首页任务分类列表：图标、名称、任务数量
 */
public class IndexTaskCategoryAdapter extends BaseAdapter<TaskCategory> {

    public IndexTaskCategoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getView(LayoutInflater inflater, int position, View convertView, ViewGroup parent, List<TaskCategory> data) {
        ViewHolder holder;
        // Only a new row is inflated and its views looked up; recycled rows take the holder back
        // from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_index_task_category, parent, false);
            holder = new ViewHolder();
            holder.mImgIcon = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.mTvCount = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TaskCategory taskCategory = data.get(position);
        // A null or empty address sets the default picture, which also clears an icon left behind
        // by a recycled row.
        if (!TextUtils.isEmpty(taskCategory.getImageUrl())) {
            ImageLoadHelper.getHelper().loadImage(0, taskCategory.getImageUrl(), holder.mImgIcon);
        } else {
            holder.mImgIcon.setImageResource(R.drawable.vk_default_pic);
        }
        holder.mTvName.setText(taskCategory.getName());
        // A count of 3 shows "3个任务"; the default locale decides how the digits are written.
        holder.mTvCount.setText(String.format(Locale.getDefault(), "%d个任务", taskCategory.getTaskCount()));
        return convertView;
    }

    private static class ViewHolder {
        private ImageView mImgIcon;
        private TextView mTvName;
        private TextView mTvCount;
    }
}
