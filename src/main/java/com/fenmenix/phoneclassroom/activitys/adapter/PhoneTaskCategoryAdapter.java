/*
 * Binds task categories to grid cells, each showing an icon, a name and a task count. The base
 * class passes the inflater and the backing list into getView, which recycles cells through a
 * ViewHolder kept in each view's tag.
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

public class PhoneTaskCategoryAdapter extends BaseAdapter<TaskCategory> {

    public PhoneTaskCategoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getView(LayoutInflater inflater, int position, View convertView, ViewGroup parent, List<TaskCategory> list) {
        ViewHolder viewHolder;
        // Only a new cell is inflated and has its child views looked up; a recycled cell already
        // carries its holder in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_gridview_task, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mImgIcon = (ImageView) convertView.findViewById(R.id.img_icon);
            viewHolder.mTvTaskCategoryName = (TextView) convertView.findViewById(R.id.tv_news_name);
            viewHolder.mTvTaskCount = (TextView) convertView.findViewById(R.id.tv_task_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TaskCategory taskCategory = list.get(position);
        if (!TextUtils.isEmpty(taskCategory.getImageUrl())) {
            ImageLoadHelper.getHelper().loadImage(0, taskCategory.getImageUrl(), viewHolder.mImgIcon);
        } else {
            viewHolder.mImgIcon.setImageResource(R.drawable.vk_default_pic);
        }
        viewHolder.mTvTaskCategoryName.setText(taskCategory.getName());
        // A category with 8 tasks renders as "数量8".
        viewHolder.mTvTaskCount.setText(String.format(Locale.getDefault(), "数量%d", taskCategory.getTaskCount()));
        return convertView;
    }

    /**
     * Caches the three child views so that findViewById runs once per inflated cell.
     */
    private static class ViewHolder {
        private TextView mTvTaskCategoryName, mTvTaskCount;
        private ImageView mImgIcon;
    }
}
