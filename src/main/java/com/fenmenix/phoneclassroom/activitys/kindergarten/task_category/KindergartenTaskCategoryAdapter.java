/*
 * Binds task categories to list rows that show an icon and a name. Recycled rows are reused
 * through a ViewHolder stored as the row's tag. Each row loads the category image from its URL
 * when one is set, shows a default drawable otherwise, and appends the task count to the name when
 * that count is non-zero.
 */
package com.fenmenix.phoneclassroom.activitys.kindergarten.task_category;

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

/**
 * 任务分类列表适配器
 */
public class KindergartenTaskCategoryAdapter extends BaseAdapter<TaskCategory> {
    public KindergartenTaskCategoryAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected View getView(LayoutInflater inflater, int position, View convertView, ViewGroup parent, List<TaskCategory> mList) {
        final ViewHolder holder;
        // Only fresh rows are inflated and have their child views looked up, while recycled rows
        // take the holder from their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.kindergarten_item_task_category, parent, false);
            holder = new ViewHolder();
            holder.mImgIcon = convertView.findViewById(R.id.img_task_category_icon);
            holder.mTvTaskCategoryName = convertView.findViewById(R.id.tv_task_category_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TaskCategory taskCategory = mList.get(position);
        // Both branches set an image, so a recycled row never keeps the icon of the category it
        // showed before.
        if (!TextUtils.isEmpty(taskCategory.getImageUrl())) {
            // 图标
            ImageLoadHelper.getHelper().loadImage(0,
                    taskCategory.getImageUrl(),
                    holder.mImgIcon);
        } else {// 默认图标
            holder.mImgIcon.setImageResource(R.drawable.vk_default_pic);
        }
        // 任务项名称
        if (taskCategory.getTaskCount() == 0) {
            holder.mTvTaskCategoryName.setText(taskCategory.getName());
        } else {
            holder.mTvTaskCategoryName.setText(taskCategory.getName() + " (" + taskCategory.getTaskCount() + ")");
        }
        return convertView;
    }

    private static class ViewHolder {
        private ImageView mImgIcon;
        private TextView mTvTaskCategoryName;
    }
}
