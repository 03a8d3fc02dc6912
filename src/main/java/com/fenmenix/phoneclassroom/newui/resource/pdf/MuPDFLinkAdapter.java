/*
 * Feeds a RecyclerView one 100 by 150 thumbnail for each page the core counts, and tracks a single
 * selected position that is drawn stretched vertically. The selection changes either through
 * setSelectPage or through a tap on a thumbnail; both store the position and rebind every item so
 * the old selection shrinks back. Only taps that change the selection reach the registered
 * listener.
 */
package com.fenmenix.phoneclassroom.newui.resource.pdf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.artifex.mupdfdemo.MuPDFCore;

public class MuPDFLinkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Selected position; it is only compared against bound positions, so a value outside the page
     * range selects nothing.
     */
    private int mCurrentPosition;
    private MuPDFCore mCore;
    private Context mContext;
    private OnItemClickListener mListener;
    private SparseArray<PointF> mPageSizes = new SparseArray<>();

    public MuPDFLinkAdapter(Context context, MuPDFCore core) {
        this.mContext = context;
        this.mCore = core;
    }

    public void setPageSizes(int position, PointF size) {
        mPageSizes.put(position, size);
    }

    public void setSelectPage(int currentPosition){
        mCurrentPosition = currentPosition;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(100, 150);
        layoutParams.leftMargin = 25;
        relativeLayout.setClipToPadding(false);
        relativeLayout.setClipChildren(false);
        relativeLayout.setLayoutParams(layoutParams);
        relativeLayout.setBackgroundColor(Color.parseColor("#ff0000"));
        final PDFLinkViewHolder holder = new PDFLinkViewHolder(relativeLayout);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(100, 150);
        relativeLayout.addView(holder.mMuPDFLinkView, layoutParams1);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        PDFLinkViewHolder holder = (PDFLinkViewHolder) viewHolder;
        final PointF pageSize = mPageSizes.get(i);
        if (pageSize != null) {
            holder.mMuPDFLinkView.setPage(i, pageSize);
            // Scale is set on every bind because recycled item views keep the scale from their
            // previous position; when no size is stored for i, the old scale stays.
            if (mCurrentPosition == i) {
                viewHolder.itemView.setScaleY(1.25f);
            } else {
                viewHolder.itemView.setScaleY(1f);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mCore.countPages();
    }

    public class PDFLinkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Created as the holder is constructed, before the constructor body attaches the click
         * listener; it uses the outer adapter's context and core.
         */
        private MuPDFLinkView mMuPDFLinkView = new MuPDFLinkView(mContext, mCore, new Point(100, 150));

        public PDFLinkViewHolder(View itemView) {
            super(itemView);
            mMuPDFLinkView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // For example, with page 2 selected, tapping page 5 stores 5; rebinding restores page
            // 2 to scale 1 and enlarges page 5, then the listener receives 5. Tapping page 5 again
            // does nothing.
            if (mCurrentPosition != getLayoutPosition()) {
                mCurrentPosition = getLayoutPosition();
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onItemClick(view, getLayoutPosition());
                }
            }
        }
    }
}
