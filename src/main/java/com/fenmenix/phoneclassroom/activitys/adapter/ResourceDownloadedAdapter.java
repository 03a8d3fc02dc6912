/*
 * Lists downloaded resources in a RecyclerView, each row showing the resource's name, its size in
 * megabytes and its download date. refresh replaces the rows and rebinds them. A tap on a row
 * hands that row's bean to the listener set through setOnItemClickListener, which works because
 * onBindViewHolder stores the bean in the row's tag.
 */
package com.fenmenix.phoneclassroom.activitys.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.model.resource.ResourceCenter;
import com.fenmenix.phoneclassroom.model.resource.ResourceDownload;
import com.fenmenix.phoneclassroom.newui.resource.bean.ResourceDownloadBean;
import com.fenmenix.phoneclassroom.newui.resource.download.OnItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ResourceDownloadedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * Rows in display order; the field is never reassigned, so refresh fills it in place.
     */
    private List<ResourceDownloadBean> mResourceDownloadModels;
    private OnItemClickListener mListener;

    public ResourceDownloadedAdapter() {
        mInflater = (LayoutInflater) VkApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResourceDownloadModels = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses one layout, so viewType is not consulted.
        View view = mInflater.inflate(R.layout.item_resource_downloaded, parent, false);
        return new DownloadedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DownloadedViewHolder downloadedViewHolder = (DownloadedViewHolder) holder;
        ResourceDownloadBean resourceDownloadBean = mResourceDownloadModels.get(position);
        ResourceCenter resourceCenter = resourceDownloadBean.getResourceCenter();
        ResourceDownload resourceDownload = resourceDownloadBean.getResourceDownload();

        downloadedViewHolder.mTvName.setText(resourceCenter.getName());
        // Bytes become megabytes with one decimal: 5,242,880 bytes renders as "5.0M".
        downloadedViewHolder.mTvSize.setText(String.format(Locale.getDefault(), "%.1fM", resourceCenter.getSize() * 1f / 1024 / 1024));
        downloadedViewHolder.mTvDate.setText(formatDate(resourceDownload.getDownloadDate()));

        // The click handler reads this tag, so it must be set on every bind to follow recycling.
        downloadedViewHolder.itemView.setTag(resourceDownloadBean);
    }

    @Override
    public int getItemCount() {
        return mResourceDownloadModels == null ? 0 : mResourceDownloadModels.size();
    }

    /**
     * downloadDate is milliseconds since the epoch. SimpleDateFormat.format accepts it as a Number
     * and prints only the day, in the default time zone. A new formatter is made on each call.
     */
    private String formatDate(long downloadDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(downloadDate);
    }

    /**
     * A null list leaves the current rows untouched.
     */
    public void refresh(List<ResourceDownloadBean> resourceDownloadModels) {
        if (resourceDownloadModels != null) {
            mResourceDownloadModels.clear();
            mResourceDownloadModels.addAll(resourceDownloadModels);
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mListener = onItemClickListener;
    }

    /**
     * The holder is an inner class so it can reach mListener. Its click listener is attached once
     * per holder, not once per bind.
     */
    public class DownloadedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mTvName, mTvDate, mTvSize;

        public DownloadedViewHolder(View itemView) {
            super(itemView);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mTvDate = (TextView) itemView.findViewById(R.id.tv_date);
            mTvSize = (TextView) itemView.findViewById(R.id.tv_size);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are dropped while no listener is set.
            if (mListener != null) {
                mListener.onItemClick((ResourceDownloadBean) v.getTag());
            }
        }
    }
}
