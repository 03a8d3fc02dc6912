/*
 * Lists in-progress downloads in a RecyclerView. Each row shows name, size, a percentage progress
 * bar, a remaining-time string and a start or pause icon. refresh loads the rows.
 * refreshResourceDownload takes a download task's current state and finds the row with the same
 * download id. It removes that row when the task has completed; otherwise it copies the status,
 * bytes so far and a newly formatted remaining time into it. Both methods end in
 * notifyDataSetChanged, which rebinds every row from the updated beans, and row taps pass the bean
 * stored in the row's tag to the listener.
 */
package com.fenmenix.phoneclassroom.activitys.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.model.resource.ResourceCenter;
import com.fenmenix.phoneclassroom.model.resource.ResourceDownload;
import com.fenmenix.phoneclassroom.newui.resource.bean.ResourceDownloadBean;
import com.fenmenix.phoneclassroom.newui.resource.download.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ResourceDownloadingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mInflater;
    private List<ResourceDownloadBean> mResourceDownloadModels;
    private OnItemClickListener mListener;

    public ResourceDownloadingAdapter() {
        mInflater = (LayoutInflater) VkApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResourceDownloadModels = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_resource_downloading, parent, false);
        return new DownloadingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DownloadingViewHolder downloadingViewHolder = (DownloadingViewHolder) holder;
        ResourceDownloadBean resourceDownloadBean = mResourceDownloadModels.get(position);
        ResourceCenter resourceCenter = resourceDownloadBean.getResourceCenter();
        ResourceDownload resourceDownload = resourceDownloadBean.getResourceDownload();

        downloadingViewHolder.mTvName.setText(resourceCenter.getName());
        // Two decimals here: 5,242,880 bytes renders as "5.00M".
        downloadingViewHolder.mTvSize.setText(String.format(Locale.getDefault(), "%.2fM", resourceCenter.getSize() * 1f / 1024 / 1024));
        // progress is measured against the resource's size
        downloadingViewHolder.mProgress.setProgress((int) (resourceDownload.getSoFarBytes() * 100L / (double) resourceCenter.getSize()));
        downloadingViewHolder.mIvStatus.setImageResource(R.drawable.ic_download_start_icon);

        // Within this class, the remaining-time string is set only by refreshResourceDownload.
        downloadingViewHolder.mTvRemainingTime.setText(resourceDownloadBean.getRemainingTime());
        downloadingViewHolder.itemView.setTag(resourceDownloadBean);

        // Pending and progress show the pause icon. Every other status shows the start icon, which
        // overrides the default set above.
        switch (resourceDownload.getStatus()) {
            case FileDownloadStatus.progress:
            case FileDownloadStatus.pending:
                downloadingViewHolder.mIvStatus.setImageResource(R.drawable.ic_download_pause_icon);
                break;
            default:
                downloadingViewHolder.mIvStatus.setImageResource(R.drawable.ic_download_start_icon);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mResourceDownloadModels == null ? 0 : mResourceDownloadModels.size();
    }

    /**
     * A null list is ignored; otherwise the rows are replaced in place.
     */
    public void refresh(List<ResourceDownloadBean> resourceDownloadModels) {
        if (resourceDownloadModels != null) {
            mResourceDownloadModels.clear();
            mResourceDownloadModels.addAll(resourceDownloadModels);
            notifyDataSetChanged();
        }
    }

    public void refreshResourceDownload(BaseDownloadTask task) {
        // FileDownloader reports speed in KB/s, so multiplying by 1024 gives bytes per second.
        int speed = task.getSpeed() * 1024;
        // Seconds left are bytes remaining divided by bytes per second, or 0 when the speed is
        // zero or below. For example, 5,242,880 bytes left at 512 KB/s (524,288 B/s) gives 10
        // seconds, shown as "00:00:10".
        long remainingTime = speed <= 0 ? 0 : (long) ((task.getLargeFileTotalBytes() - task.getLargeFileSoFarBytes()) / (speed * 1d));
        // Clamped at 0 for the case where bytes so far exceed the reported total.
        remainingTime = remainingTime < 0 ? 0 : remainingTime;
        String formatTimeInterval = formatTimeInterval(remainingTime);
        // A completed task leaves this list: its row is removed and every row is rebound.
        if (task.getStatus() == FileDownloadStatus.completed) {
            for (int i = 0; i < mResourceDownloadModels.size(); i++) {
                // Rows match tasks by download id. Only the first match is handled, and a task
                // with no row changes nothing.
                if (mResourceDownloadModels.get(i).getResourceDownload().getDownloadId() == task.getId()) {
                    mResourceDownloadModels.remove(i);
                    notifyDataSetChanged();
                    break;
                }
            }
        } else {
            for (int i = 0; i < mResourceDownloadModels.size(); i++) {
                if (mResourceDownloadModels.get(i).getResourceDownload().getDownloadId() == task.getId()) {
                    // The bean is updated in place, so the next bind reads the new status,
                    // progress and remaining time.
                    mResourceDownloadModels.get(i).getResourceDownload().setStatus(task.getStatus());
                    mResourceDownloadModels.get(i).getResourceDownload().setSoFarBytes(task.getLargeFileSoFarBytes());

                    mResourceDownloadModels.get(i).setRemainingTime(formatTimeInterval);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Takes whole seconds and renders hours, minutes and seconds as two-digit fields; hours do not
     * wrap at 24 and may run past two digits. For example, 3725 seconds becomes 3,725,000 ms,
     * giving 1 h, 2 min and 5 s, shown as "01:02:05".
     */
    private String formatTimeInterval(long remainingTime) {
        remainingTime = remainingTime * 1000;
        long// 小时
                hour = remainingTime / 3600000L,
        // 分钟
                minute = (remainingTime % 3600000L) / 60000L,
                second = (remainingTime % 60000L) / 1000L;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mListener = onItemClickListener;
    }

    /**
     * The holder attaches its click listener once; the tag set in onBindViewHolder decides which
     * bean a tap reports.
     */
    public class DownloadingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mIvStatus;
        private TextView mTvName, mTvRemainingTime, mTvSize;
        private ProgressBar mProgress;

        public DownloadingViewHolder(View itemView) {
            super(itemView);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mTvSize = (TextView) itemView.findViewById(R.id.tv_size);
            mProgress = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            mIvStatus = (ImageView) itemView.findViewById(R.id.iv_status);
            mTvRemainingTime = (TextView) itemView.findViewById(R.id.tv_remainingTime);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick((ResourceDownloadBean) v.getTag());
            }
        }
    }
}
