/*
 * Backs a two-level expandable list in which each group is the ResourceTask of one
 * TaskResourceBean and its children are that bean's resource-center entries. Data enters through
 * refresh, which replaces every group, or refreshResourceCenter, which replaces the children of
 * one task matched by action id. Both methods call notifyDataSetChanged afterwards. A child row
 * draws a category header only when its category id differs from the previous child's, so headers
 * appear once per category only if children arrive grouped by category. The download status picks
 * the row's label, colour and buttons, and button clicks go to the OnTaskResourceClickListener.
 */
package com.fenmenix.phoneclassroom.activitys.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.model.resource.ResourceCenter;
import com.fenmenix.phoneclassroom.model.resource.ResourceDownload;
import com.fenmenix.phoneclassroom.model.resource.ResourceTask;
import com.fenmenix.phoneclassroom.model.resource.TaskResourceCategory;
import com.fenmenix.phoneclassroom.newui.resource.OnTaskResourceClickListener;
import com.fenmenix.phoneclassroom.newui.resource.bean.TaskResourceBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TaskResourceAdapter extends BaseExpandableListAdapter {

    private LayoutInflater mInflater;
    /**
     * Receives both the download and the delete clicks from child rows; while it is null those
     * clicks do nothing.
     */
    private OnTaskResourceClickListener mOnDeleteResourceClickListener;

    /**
     * Holds one bean per group; assigned once in the constructor, after which refresh only changes
     * its contents.
     */
    private List<TaskResourceBean> mTaskResourceBeanList;

    public TaskResourceAdapter() {
        // The inflater comes from the application context, so the constructor needs no Context
        // argument.
        mInflater = (LayoutInflater) VkApplication.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mTaskResourceBeanList = new ArrayList<>();
    }

    @Override
    public int getGroupCount() {
        return mTaskResourceBeanList == null ? 0 : mTaskResourceBeanList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Looks up the bean for this group and counts its resource-center entries.
        List<TaskResourceBean.TaskResourceCenterBean> list =
                mTaskResourceBeanList.get(groupPosition).getResourceCenterBean();
        // A group whose bean has no child list reports zero children instead of throwing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The group object handed to callers is the ResourceTask itself, not the whole bean.
        return mTaskResourceBeanList.get(groupPosition).getResourceTask();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<TaskResourceBean.TaskResourceCenterBean> list =
                mTaskResourceBeanList.get(groupPosition).getResourceCenterBean();

        return list == null ? null : list.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which shift when the data is refreshed; that is why
        // hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ParentViewHolder holder;
        // Inflates a row once and caches its views in a tag holder; recycled rows reuse them
        // without calling findViewById again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_task_resource_task, parent, false);
            holder = new ParentViewHolder();
            holder.mIvResourceIcon = convertView.findViewById(R.id.iv_resource_icon);
            holder.mIvName = convertView.findViewById(R.id.tv_resource_name);
            holder.mIvCount = convertView.findViewById(R.id.tv_resource_count);
            convertView.setTag(holder);
        } else {
            holder = (ParentViewHolder) convertView.getTag();
        }

        ResourceTask task = mTaskResourceBeanList.get(groupPosition).getResourceTask();
        // The icon's selected state follows whether the group is expanded, so it can show open or
        // closed.
        holder.mIvResourceIcon.setSelected(isExpanded);
        holder.mIvName.setText(task.getTaskActionName());
        // A task with 3 resources shows "(3)".
        holder.mIvCount.setText(String.format(Locale.getDefault(), "(%d)", task.getResourceCount()));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TaskResourceViewHolder holder;

        if (convertView == null) {
            // 加载view
            convertView = mInflater.inflate(R.layout.item_task_resource_resource, parent, false);
            // 加载控件viewholder
            holder = new TaskResourceViewHolder();
            holder.mLayoutTitle = convertView.findViewById(R.id.layout_title);
            holder.mTvTitle = convertView.findViewById(R.id.tv_title);
            holder.mTvCount = convertView.findViewById(R.id.tv_count_resource);
            holder.mTvName = convertView.findViewById(R.id.tv_name);
            holder.mIvDownload = convertView.findViewById(R.id.iv_item_down);
            holder.mIvDownload2 = convertView.findViewById(R.id.iv_item_down2);
            holder.mIvDelete = convertView.findViewById(R.id.iv_item_delete);
            holder.mIvWatch = convertView.findViewById(R.id.iv_item_watch);
            holder.mTvStatus = convertView.findViewById(R.id.tv_status);
            holder.mTvSize = convertView.findViewById(R.id.tv_size);
            holder.mTvFileExtension = convertView.findViewById(R.id.tv_fileExtension);
            convertView.setTag(holder);
        } else {
            holder = (TaskResourceViewHolder) convertView.getTag();
        }

        TaskResourceBean data = mTaskResourceBeanList.get(groupPosition);
        List<TaskResourceBean.TaskResourceCenterBean> listBean = data.getResourceCenterBean();
        // getChildView is only asked for positions below getChildrenCount, which is zero for a
        // null list, so listBean is non-null here.
        final TaskResourceBean.TaskResourceCenterBean resourceCenterBean = listBean.get(childPosition);

        final TaskResourceCategory category = resourceCenterBean.getCategory();
        final ResourceCenter resourceCenter = resourceCenterBean.getResourceCenter();
        final ResourceDownload resourceDownload = resourceCenterBean.getResourceDownload();

        // For categories A, A, B, the header shows at child 0, is hidden at child 1 and shows
        // again at child 2. Every branch sets the visibility explicitly because a recycled row may
        // still carry another row's setting.
        if (childPosition > 0) {
            if (category.getId() == listBean.get(childPosition - 1).getCategory().getId()) {
                holder.mLayoutTitle.setVisibility(View.GONE);
            } else {
                holder.mLayoutTitle.setVisibility(View.VISIBLE);
                holder.mTvTitle.setText(category.getName());
                // A category count of 5 is shown as "(5个)".
                holder.mTvCount.setText(String.format(Locale.getDefault(), "(%s个)", category.getCount()));
            }
        } else {
            holder.mLayoutTitle.setVisibility(View.VISIBLE);
            holder.mTvTitle.setText(category.getName());
            holder.mTvCount.setText(String.format(Locale.getDefault(), "(%s个)", category.getCount()));
        }

        holder.mTvName.setText(resourceCenter.getName());
        // The byte size from resourceCenter is turned into a short human-readable size string.
        holder.mTvSize.setText(Formatter.formatFileSize(VkApplication.getContext(), resourceCenter.getSize()));
        holder.mTvFileExtension.setText(resourceCenter.getFileExtension());

        // Each handled status sets the text, the colour and all four buttons, because the row may
        // be a recycled view left in another state.
        if (resourceDownload != null) {
            switch (resourceDownload.getStatus()) {
                // Status 1 shows the waiting label with the delete button and the second download
                // button.
                case 1:
                    holder.mTvStatus.setText("等待");
                    holder.mIvDelete.setVisibility(View.VISIBLE);
                    holder.mIvWatch.setVisibility(View.INVISIBLE);
                    holder.mIvDownload.setVisibility(View.INVISIBLE);
                    holder.mIvDownload2.setVisibility(View.VISIBLE);
                    holder.mTvStatus.setTextColor(Color.parseColor("#333333"));
                    break;
                // Status -1 shows the error label and leaves only the delete button visible.
                case -1:
                    holder.mTvStatus.setText("下载出错");
                    holder.mIvDelete.setVisibility(View.VISIBLE);
                    holder.mIvWatch.setVisibility(View.INVISIBLE);
                    holder.mIvDownload.setVisibility(View.INVISIBLE);
                    holder.mIvDownload2.setVisibility(View.INVISIBLE);
                    holder.mTvStatus.setTextColor(Color.parseColor("#fe0000"));
                    break;
                // Status -3 shows the downloaded label and offers both watch and delete.
                case -3:
                    holder.mTvStatus.setText("已下载");
                    holder.mIvDelete.setVisibility(View.VISIBLE);
                    holder.mIvWatch.setVisibility(View.VISIBLE);
                    holder.mIvDownload.setVisibility(View.INVISIBLE);
                    holder.mIvDownload2.setVisibility(View.INVISIBLE);
                    holder.mTvStatus.setTextColor(Color.parseColor("#333333"));
                    break;
                // Status -2 shows the not-downloaded label with delete and the second download
                // button.
                case -2:
                    holder.mTvStatus.setText("未下载");
                    holder.mIvDelete.setVisibility(View.VISIBLE);
                    holder.mIvWatch.setVisibility(View.INVISIBLE);
                    holder.mIvDownload.setVisibility(View.INVISIBLE);
                    holder.mIvDownload2.setVisibility(View.VISIBLE);
                    holder.mTvStatus.setTextColor(Color.parseColor("#fe0000"));
                    break;
            }
        } else {
            // With no download record there is nothing to delete or watch, so only the first
            // download button is visible.
            holder.mTvStatus.setText("未下载");
            holder.mIvDelete.setVisibility(View.INVISIBLE);
            holder.mIvWatch.setVisibility(View.INVISIBLE);
            holder.mIvDownload.setVisibility(View.VISIBLE);
            holder.mIvDownload2.setVisibility(View.INVISIBLE);
            holder.mTvStatus.setTextColor(Color.parseColor("#fe0000"));
        }

        // Listeners are set again on every bind so that the captured resourceCenterBean belongs to
        // the row now shown, not to the recycled row's earlier item.
        holder.mIvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDeleteResourceClickListener != null) {
                    mOnDeleteResourceClickListener.onDownloadResourceItemClick(resourceCenterBean);
                }
            }
        });

        // The second download button reports the same bean as the first one.
        holder.mIvDownload2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDeleteResourceClickListener != null) {
                    mOnDeleteResourceClickListener.onDownloadResourceItemClick(resourceCenterBean);
                }
            }
        });

        holder.mIvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDeleteResourceClickListener != null) {
                    // Delete passes the download record rather than the center bean; the delete
                    // button is only visible when that record is non-null.
                    mOnDeleteResourceClickListener.onDeleteResourceItemClick(resourceDownload);
                }
            }
        });


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * A null list is ignored and the current groups stay on screen; otherwise the elements are
     * copied into the adapter's own list, so later adds to or removals from the caller's list do
     * not touch the adapter.
     */
    public void refresh(List<TaskResourceBean> beanList) {
        if (beanList != null) {
            mTaskResourceBeanList.clear();
            mTaskResourceBeanList.addAll(beanList);
            notifyDataSetChanged();
        }
    }

    /**
     * Only the first group whose task action id equals task's is updated. Its existing child list
     * object is kept and refilled, or a new one is created if it had none. A null centerBeanList
     * changes nothing and skips the notify, while a task with no matching group still triggers
     * one.
     */
    public void refreshResourceCenter(ResourceTask task, List<TaskResourceBean.TaskResourceCenterBean> centerBeanList) {
        if (centerBeanList != null) {
            for (int index = 0; index < mTaskResourceBeanList.size(); index++) {
                TaskResourceBean taskResourceBean = mTaskResourceBeanList.get(index);
                if (taskResourceBean.getResourceTask().getTaskActionId() == task.getTaskActionId()) {
                    List<TaskResourceBean.TaskResourceCenterBean> list = taskResourceBean.getResourceCenterBean();
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.clear();
                    list.addAll(centerBeanList);
                    taskResourceBean.setResourceCenterBean(list);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    public void setOnTaskResourceClickListener(OnTaskResourceClickListener mListener) {
        // Registers the callback that receives download and delete clicks from child rows.
        this.mOnDeleteResourceClickListener = mListener;
    }

    /**
     * Caches the views of one child row, including its category header block.
     */
    private static class TaskResourceViewHolder {
        private View mLayoutTitle;
        private TextView mTvCount, mTvTitle, mTvName, mTvStatus, mTvSize, mTvFileExtension;
        private ImageView mIvWatch, mIvDelete, mIvDownload,mIvDownload2;
    }

    /**
     * Caches the views of one group row.
     */
    private static class ParentViewHolder {
        private ImageView mIvResourceIcon;
        private TextView mIvName, mIvCount;
    }

}
