/*
 * Supplies AdapterView cells that show PDF page thumbnails, built from what callers register for
 * each list position: a page size and the page number to draw. setPageRecords supplies the pages
 * that carry records. Each cell is a 400 by 600 CardView holding a MuPDFCatalogView and a small
 * marker icon, shown only for recorded pages.
 */
package com.fenmenix.phoneclassroom.newui.resource.pdf;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.support.v7.widget.CardView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.artifex.mupdfdemo.MuPDFCore;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.model.resource.ResourcePdfRecord;

import java.util.ArrayList;
import java.util.List;

public class MuPDFCatalogAdapter extends BaseAdapter {

    private final Context mContext;
    private final MuPDFCore mCore;
    /**
     * Size of the page shown at each position; its entry count is the adapter's count, so
     * positions are expected to be keys 0 to count minus one.
     */
    private final SparseArray<PointF> mPageSizes = new SparseArray<PointF>();
    /**
     * Page number drawn at each position, kept apart from the position so a cell can show any page
     * of the document.
     */
    private final SparseArray<Integer> mPageNum = new SparseArray<>();
    /**
     * Page numbers that have records; entries accumulate across setPageRecords calls and may
     * repeat, which is harmless because only membership is tested.
     */
    private List<Integer> mPageRecordList = new ArrayList<>();

    public MuPDFCatalogAdapter(Context c, MuPDFCore core) {
        mContext = c;
        mCore = core;
    }

    public void setPageSizes(int pos, PointF size,int page) {
        mPageSizes.put(pos, size);
        mPageNum.put(pos,page);
    }

    public void setPageRecords(List<ResourcePdfRecord> data){
        if(data!=null){
            for(ResourcePdfRecord record : data){
                mPageRecordList.add(record.getPage());
            }
        }
    }

    public void clear() {
        mPageSizes.clear();
        mPageRecordList.clear();
    }

    public int getCount() {
        return mPageSizes.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Builds the cell tree once and keeps its two child views in a tagged holder, so recycled
     * cells are only rebound.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final PdfCategoryViewHolder holder;
        final View convertView1;
        if(convertView == null) {
            holder = new PdfCategoryViewHolder();
            convertView1 = new CardView(mContext);
            convertView1.setLayoutParams(new ViewGroup.LayoutParams(400, 600));
            RelativeLayout relativeLayout = new RelativeLayout(mContext);
            ((CardView)convertView1).addView(relativeLayout);
            holder.pageView = new MuPDFCatalogView(mContext, mCore, new Point(400, 600));
            RelativeLayout.LayoutParams pageViewLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pageViewLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            pageViewLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
            relativeLayout.addView(holder.pageView,pageViewLayoutParam);

            holder.mImageView = new ImageView(mContext);
            RelativeLayout.LayoutParams imageLayoutParam = new RelativeLayout.LayoutParams(80, 100);
            imageLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageLayoutParam.rightMargin = 10;
            relativeLayout.addView(holder.mImageView,imageLayoutParam);

            convertView1.setTag(holder);
        } else {
            convertView1 = convertView;
            holder = (PdfCategoryViewHolder)convertView.getTag();
        }
        final PointF pageSize = mPageSizes.get(position);
        final Integer pageNum = mPageNum.get(position);
        // A position without a stored size is left untouched, so a recycled cell keeps showing the
        // page it last held.
        if (pageSize != null) {
            holder.pageView.setPage(pageNum, pageSize);
            holder.mImageView.setImageResource(R.drawable.ic_pdf_collect_sign);
            // For example, with records for pages 3 and 7, the cell for page 7 shows the marker
            // and the cell for page 4 hides it with GONE.
            holder.mImageView.setVisibility(mPageRecordList.contains(pageNum) ? View.VISIBLE : View.GONE);
        }
        return convertView1;
    }

    private class PdfCategoryViewHolder {
        private MuPDFCatalogView pageView;
        private ImageView mImageView;
    }
}
