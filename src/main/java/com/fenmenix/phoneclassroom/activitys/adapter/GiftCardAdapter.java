/*
 * RecyclerView adapter over gift card categories; each row shows the category icon, its name, and
 * how many of the card's courses are valid. Clicks pass the underlying TaskCategory to an optional
 * listener. cleanAfterAddData replaces the data wholesale and refreshes every row.
 */
package com.fenmenix.phoneclassroom.activitys.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.bll.ImageLoadHelper;
import com.fenmenix.phoneclassroom.gift.GiftCardTaskCategory;
import com.fenmenix.phoneclassroom.model.TaskCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼品卡分类列表适配器：分类图标、名称和礼品卡中的课程数量
 */
public class GiftCardAdapter extends RecyclerView.Adapter<GiftCardAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, TaskCategory item);
    }

    /**
     * Never null. Entries are copied in by addAll, so later additions or removals on the caller's
     * list do not change this one.
     */
    private List<GiftCardTaskCategory> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * 清空后添加，传入空列表时列表清空
     */
    public void cleanAfterAddData(List<GiftCardTaskCategory> data) {
        mList.clear();
        // A null argument also just leaves the list empty.
        if (data != null) {
            mList.addAll(data);
        }
        // Rebinds every visible row, with no item animations.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GiftCardTaskCategory giftCategory = mList.get(position);
        final TaskCategory taskCategory = giftCategory.getTaskCategory();
        // A null or empty address uses the default picture, which also clears an icon left behind
        // in a recycled row.
        if (!TextUtils.isEmpty(taskCategory.getImageUrl())) {
            ImageLoadHelper.getHelper().loadImage(0, taskCategory.getImageUrl(), holder.mImgIcon);
        } else {
            holder.mImgIcon.setImageResource(R.drawable.vk_default_pic);
        }
        holder.mTvName.setText(taskCategory.getName());
        // Five courses with three valid ones show "课程5门，有效3门".
        holder.mTvCount.setText("课程" + giftCategory.getGiftCardTaskCount() + "门，有效"
                + giftCategory.getGiftCardValidTaskCount() + "门");
        // The listener is reattached on every bind so a recycled row reports the category now
        // bound to it. mOnItemClickListener is read at click time, so a listener set after binding
        // still works.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, taskCategory);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImgIcon;
        private TextView mTvName;
        private TextView mTvCount;

        ViewHolder(View itemView) {
            super(itemView);
            mImgIcon = (ImageView) itemView.findViewById(R.id.img_icon);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mTvCount = (TextView) itemView.findViewById(R.id.tv_count);
        }
    }
}
