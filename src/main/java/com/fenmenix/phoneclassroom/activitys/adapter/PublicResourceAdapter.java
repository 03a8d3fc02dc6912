/*
 * Feeds an expandable list in which each group is a resource category and each child is a resource
 * in it, paired with its download record when one exists. Callers load all groups with
 * refreshPublicResource and swap one category's children with refreshResourceCenter; both end in
 * notifyDataSetChanged, so the list rebinds. Group rows show the category name and count. Child
 * rows show name, size and extension, plus icons and a status text chosen from the download
 * record. Taps on the download and delete icons go to the listener set through
 * setOnPublicResourceClickListener and are ignored while none is set.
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

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.model.resource.PublicResourceCategory;
import com.fenmenix.phoneclassroom.model.resource.ResourceCenter;
import com.fenmenix.phoneclassroom.model.resource.ResourceDownload;
import com.fenmenix.phoneclassroom.newui.resource.OnPublicResourceClickListener;
import com.fenmenix.phoneclassroom.newui.resource.bean.PublicResourceBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PublicResourceAdapter extends BaseExpandableListAdapter {
    /**
     * The inflater comes from the application context, so the adapter needs no Activity when it is
     * constructed.
     */
    private LayoutInflater mInflater;
    /**
     * Groups in display order; the field is created empty and only filled in place, never
     * reassigned.
     */
    private List<PublicResourceBean> mPublicResource;
    /**
     * Receives icon taps; while it is null, taps do nothing.
     */
    private OnPublicResourceClickListener mOnPublicResourceClickListener;

    public PublicResourceAdapter() {
        mInflater = (LayoutInflater) VkApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPublicResource = new ArrayList<>();
    }

    @Override
    public int getGroupCount() {
        return mPublicResource == null ? 0 : mPublicResource.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A category whose resource list is null counts as having no children.
        List<PublicResourceBean.PublicResourceCenterBean> publicResourceCenterBeen = mPublicResource.get(groupPosition).getPublicResourceCenterBeen();
        return publicResourceCenterBeen == null ? 0 : publicResourceCenterBeen.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mPublicResource.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mPublicResource.get(groupPosition).getPublicResourceCenterBeen().get(childPosition);
    }

    /**
     * Ids are plain positions, which is why hasStableIds reports false: after a refresh, the same
     * id can refer to a different item.
     */
    @Override
    public long getGroupId(int groupPosition) {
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
        ParentViewHolder parentViewHolder;
        // A new group row inflates its views once and stores them in a holder on its tag; a
        // recycled row reuses that holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_task_resource_task, parent, false);
            parentViewHolder = new ParentViewHolder();
            parentViewHolder.mIvResourceIcon = (ImageView) convertView.findViewById(R.id.iv_resource_icon);
            parentViewHolder.mIvName = (TextView) convertView.findViewById(R.id.tv_resource_name);
            parentViewHolder.mIvCount = (TextView) convertView.findViewById(R.id.tv_resource_count);
            convertView.setTag(parentViewHolder);
        } else {
            parentViewHolder = (ParentViewHolder) convertView.getTag();
        }
        PublicResourceCategory category = mPublicResource.get(groupPosition).getCategory();
        // The icon's selected state follows whether the group is expanded, so its look can differ
        // between open and closed groups.
        parentViewHolder.mIvResourceIcon.setSelected(isExpanded);
        // A category count of 12 renders as "(12个)".
        parentViewHolder.mIvCount.setText(String.format(Locale.getDefault(), "(%d个)", category.getCount()));
        parentViewHolder.mIvName.setText(category.getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        PublicResourceViewHolder resourceViewHolder;
        // The lookups for the child row's views happen only when a row is first inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_public_resource_resource, parent, false);
            resourceViewHolder = new PublicResourceViewHolder();
            resourceViewHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);

            resourceViewHolder.mIvDownload = (ImageView) convertView.findViewById(R.id.iv_item_down);
            resourceViewHolder.mIvDownload2 = (ImageView) convertView.findViewById(R.id.iv_item_down2);
            resourceViewHolder.mIvDelete = (ImageView) convertView.findViewById(R.id.iv_item_delete);
            resourceViewHolder.mIvWatch = (ImageView) convertView.findViewById(R.id.iv_item_watch);

            resourceViewHolder.mTvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            resourceViewHolder.mTvSize = (TextView) convertView.findViewById(R.id.tv_size);
            resourceViewHolder.mTvFileExtension = (TextView) convertView.findViewById(R.id.tv_fileExtension);
            convertView.setTag(resourceViewHolder);
        } else {
            resourceViewHolder = (PublicResourceViewHolder) convertView.getTag();
        }

        // The child is the resource at childPosition in this group's list. These values are final
        // so the click listeners below can capture them.
        final PublicResourceBean.PublicResourceCenterBean publicResourceCenterBean = (PublicResourceBean.PublicResourceCenterBean) mPublicResource.get(groupPosition).getPublicResourceCenterBeen().get(childPosition);
        final ResourceCenter resourceCenter = publicResourceCenterBean.getResourceCenter();
        final ResourceDownload resourceDownload = publicResourceCenterBean.getResourceDownload();

        resourceViewHolder.mTvName.setText(resourceCenter.getName());
        // The size in bytes is turned into a readable string by the platform formatter, which
        // picks the unit.
        resourceViewHolder.mTvSize.setText(Formatter.formatFileSize(VkApplication.getContext(), resourceCenter.getSize()));
        resourceViewHolder.mTvFileExtension.setText(resourceCenter.getFileExtension());

        // A row with a download record takes one of the status layouts below. A row without one
        // shows only the first download icon and a status text in a different colour from every
        // other state.
        if (resourceDownload != null) {
            // Every status sets all four icons and the status text, because convertView may have
            // shown another row. Statuses without their own case (e.g. warn, which
            // DownloadManager.warn saves when a running download is started again) show as
            // downloading.
            switch (resourceDownload.getStatus()) {
                // Every case with a record shows the delete icon and hides mIvDownload. Only
                // completed shows the watch icon, and only completed and error hide both download
                // icons.
                case FileDownloadStatus.completed:
                    resourceViewHolder.mIvDelete.setVisibility(View.VISIBLE);
                    resourceViewHolder.mIvWatch.setVisibility(View.VISIBLE);
                    resourceViewHolder.mIvDownload.setVisibility(View.INVISIBLE);
                    resourceViewHolder.mIvDownload2.setVisibility(View.INVISIBLE);
                    resourceViewHolder.mTvStatus.setText("已下载");
                    resourceViewHolder.mTvStatus.setTextColor(Color.parseColor("#333333"));
                    break;
                // In the error state, delete is the only visible icon.
                case FileDownloadStatus.error:
                    resourceViewHolder.mIvDelete.setVisibility(View.VISIBLE);
                    resourceViewHolder.mIvWatch.setVisibility(View.INVISIBLE);
                    resourceViewHolder.mIvDownload.setVisibility(View.INVISIBLE);
                    resourceViewHolder.mIvDownload2.setVisibility(View.INVISIBLE);
                    resourceViewHolder.mTvStatus.setText("下载出错");
                    resourceViewHolder.mTvStatus.setTextColor(Color.parseColor("#333333"));
                    break;
                case FileDownloadStatus.pending:
                    resourceViewHolder.mIvDelete.setVisibility(View.VISIBLE);
                    resourceViewHolder.mIvWatch.setVisibility(View.INVISIBLE);
                    resourceViewHolder.mIvDownload.setVisibility(View.INVISIBLE);
                    resourceViewHolder.mIvDownload2.setVisibility(View.VISIBLE);
                    resourceViewHolder.mTvStatus.setText("等待");
                    resourceViewHolder.mTvStatus.setTextColor(Color.parseColor("#333333"));
                    break;
                // Paused uses the same icons as pending, so its second download icon still fires
                // onDownloadResourceItemClick; only the status text differs.
                case FileDownloadStatus.paused:
                    resourceViewHolder.mIvDelete.setVisibility(View.VISIBLE);
                    resourceViewHolder.mIvWatch.setVisibility(View.INVISIBLE);
                    resourceViewHolder.mIvDownload.setVisibility(View.INVISIBLE);
                    resourceViewHolder.mIvDownload2.setVisibility(View.VISIBLE);
                    resourceViewHolder.mTvStatus.setText("未下载");
                    resourceViewHolder.mTvStatus.setTextColor(Color.parseColor("#333333"));
                    break;
                default:
                    resourceViewHolder.mIvDelete.setVisibility(View.VISIBLE);
                    resourceViewHolder.mIvWatch.setVisibility(View.INVISIBLE);
                    resourceViewHolder.mIvDownload.setVisibility(View.INVISIBLE);
                    resourceViewHolder.mIvDownload2.setVisibility(View.VISIBLE);
                    resourceViewHolder.mTvStatus.setText("下载中");
                    resourceViewHolder.mTvStatus.setTextColor(Color.parseColor("#333333"));
                    break;
            }
        } else {
            // With no download record, delete and watch stay hidden, so the only action offered is
            // the first download icon.
            resourceViewHolder.mIvDelete.setVisibility(View.INVISIBLE);
            resourceViewHolder.mIvWatch.setVisibility(View.INVISIBLE);
            resourceViewHolder.mIvDownload.setVisibility(View.VISIBLE);
            resourceViewHolder.mIvDownload2.setVisibility(View.INVISIBLE);
            resourceViewHolder.mTvStatus.setText("未下载");
            resourceViewHolder.mTvStatus.setTextColor(Color.parseColor("#fe0000"));
        }

        // Listeners are set again on every bind because the row may be recycled. Each new listener
        // captures this bind's bean, so a tap reports the resource currently shown.
        resourceViewHolder.mIvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPublicResourceClickListener != null) {
                    mOnPublicResourceClickListener.onDownloadResourceItemClick(publicResourceCenterBean);
                }
            }
        });

        // Both download icons report the same callback; which of them is visible depends only on
        // the status chosen above.
        resourceViewHolder.mIvDownload2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPublicResourceClickListener != null) {
                    mOnPublicResourceClickListener.onDownloadResourceItemClick(publicResourceCenterBean);
                }
            }
        });

        // Delete passes the download record rather than the bean. The record is null for rows
        // without one, and on those rows this icon is hidden.
        resourceViewHolder.mIvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPublicResourceClickListener != null) {
                    mOnPublicResourceClickListener.onDeleteResourceItemClick(resourceDownload);
                }
            }
        });

        return convertView;
    }


    /**
     * Children report themselves selectable, so the list can deliver taps on the row itself.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * A null list is ignored and leaves the current rows. Otherwise the contents are replaced in
     * place, and mPublicResource stays the same list object.
     */
    public void refreshPublicResource(List<PublicResourceBean> publicResources) {
        if (publicResources != null) {
            mPublicResource.clear();
            mPublicResource.addAll(publicResources);
            notifyDataSetChanged();
        }
    }

    /**
     * Finds the first group whose category id matches and replaces that group's children in place
     * with newResource; other groups are untouched. The matching group's child list must already
     * exist, because it is cleared rather than replaced. The list is refreshed even when no group
     * matches.
     */
    public void refreshResourceCenter(PublicResourceCategory publicResourceCategory, List<PublicResourceBean.PublicResourceCenterBean> newResource) {
        if (mPublicResource != null) {
            for (int i = 0; i < mPublicResource.size(); i++) {
                PublicResourceBean publicResourceBean = mPublicResource.get(i);
                if (publicResourceBean.getCategory().getId() == publicResourceCategory.getId()) {
                    publicResourceBean.getPublicResourceCenterBeen().clear();
                    publicResourceBean.getPublicResourceCenterBeen().addAll(newResource);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setOnPublicResourceClickListener(OnPublicResourceClickListener onPublicResourceClickListener) {
        mOnPublicResourceClickListener = onPublicResourceClickListener;
    }

    private static class ParentViewHolder {
        private ImageView mIvResourceIcon;
        private TextView mIvName;
        private TextView mIvCount;
    }

    /**
     * Holds a child row's views. getChildView toggles the four image views according to download
     * status.
     */
    private static class PublicResourceViewHolder {
        private TextView mTvName;
        private ImageView mIvDownload;
        private ImageView mIvDownload2;
        private ImageView mIvDelete;
        private ImageView mIvWatch;
        private TextView mTvStatus;
        private TextView mTvSize;
        private TextView mTvFileExtension;
    }
}
