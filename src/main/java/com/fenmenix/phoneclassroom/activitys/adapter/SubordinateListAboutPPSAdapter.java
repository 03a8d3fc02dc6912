/*
 * Feeds Subordinate records into a RecyclerView through the project's BaseRecyclerAdapter, which
 * calls onCustomCreateViewHolder to inflate item_subordinate_pps and onCustomBindViewHolder to
 * fill a holder. Binding stores the record as the row's tag, picks an avatar and sets the name. It
 * shows a badge image only when the person has tasks and none of them is unfinished. The holder's
 * click handler reads the tag back and passes the record to the listener given to
 * setOnItemClickListener, so a row must be bound before its click reports anything.
 */
package com.fenmenix.phoneclassroom.activitys.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseRecyclerAdapter;
import com.fenmenix.phoneclassroom.bll.ImageLoadHelper;
import com.fenmenix.phoneclassroom.model.Subordinate;

import java.util.List;

public class SubordinateListAboutPPSAdapter extends BaseRecyclerAdapter<Subordinate, SubordinateListAboutPPSAdapter.SubordinateViewHolder> {

    /**
     * Null until setOnItemClickListener is called, so clicks before then are dropped. The field is
     * read at click time, so replacing the listener affects rows that already exist.
     */
    private OnItemClikListener mListener;

    public SubordinateListAboutPPSAdapter(Context context) {
        super(context);
    }
    @Override
    public SubordinateViewHolder onCustomCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_subordinate_pps,parent,false);
        return new SubordinateViewHolder(view);
    }

    @Override
    public void onCustomBindViewHolder(SubordinateViewHolder holder, int position, List<Subordinate> tList) {
        Subordinate subordinate = (Subordinate) mTList.get(position);
        // The click handler hands this tag to the listener, so it is refreshed on every bind;
        // otherwise a recycled holder would report its earlier item.
        holder.itemView.setTag(subordinate);
        // A null or empty image URL falls back to a bundled avatar. Only the exact gender value
        // "M" gives the boy icon, and any other value, including null, gives the girl icon.
        if (TextUtils.isEmpty(subordinate.getUserImg())) {
            if (TextUtils.equals(subordinate.getGender(), "M")) {
                holder.mImgAvatar.setImageResource(R.drawable.ic_boy_avatar);
            } else {
                holder.mImgAvatar.setImageResource(R.drawable.ic_girl_avatar);
            }
        } else {
            ImageLoadHelper.getHelper().loadImage(0, subordinate.getUserImg(), holder.mImgAvatar);
        }

        holder.mTvUserName.setText(subordinate.getUserName());
        int unFinishedTaskCount = subordinate.getUnFinishedTaskCount();
        int taskCount = subordinate.getTaskCount();
        // Badge cases: unfinished 0 with taskCount 3 shows the grey bubble; unfinished 0 with
        // taskCount 0 hides it; unfinished 2 hides it whatever taskCount is. The background is
        // reset even when the badge is hidden, so a recycled holder does not keep the grey bubble
        // from an earlier row.
        if (unFinishedTaskCount == 0) {
            if (taskCount > 0) {
                holder.mTvUnFinishedOrFinishedTaskCount.setVisibility(View.VISIBLE);
                holder.mTvUnFinishedOrFinishedTaskCount.setBackgroundResource(R.drawable.ico_grey_paopao_bg);
            } else {
                holder.mTvUnFinishedOrFinishedTaskCount.setVisibility(View.GONE);
                holder.mTvUnFinishedOrFinishedTaskCount.setBackgroundResource(R.drawable.index_ico_newpaopao);
            }
        } else {
            holder.mTvUnFinishedOrFinishedTaskCount.setVisibility(View.GONE);
            holder.mTvUnFinishedOrFinishedTaskCount.setBackgroundResource(R.drawable.index_ico_newpaopao);
        }
    }
    public class SubordinateViewHolder
	         extends RecyclerView.ViewHolder {

        private ImageView mImgAvatar;
        /**
         * In this layout the badge is an ImageView, so only its visibility and background change
         * and no count text is drawn.
         */
        private ImageView mTvUnFinishedOrFinishedTaskCount;
        private TextView mTvUserName;

        public SubordinateViewHolder(final View itemView) {
            super(itemView);
            mImgAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            mTvUnFinishedOrFinishedTaskCount = (ImageView) itemView.findViewById(R.id.iv_unfinishedOrFinishedTaskCount);
            mTvUserName  = (TextView) itemView.findViewById(R.id.tv_userName);
            // One listener is made per holder when the holder is created. It reads the tag at
            // click time, so it reports the item currently bound rather than the one bound when
            // the holder was made.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener !=null){
                        mListener.onItemClick((Subordinate) itemView.getTag());
                    }
                }
            });
        }
    }
    public interface OnItemClikListener{
        void onItemClick(Subordinate subordinate);
    }

    public void setOnItemClickListener(OnItemClikListener listener){
        mListener = listener;
    }
}
