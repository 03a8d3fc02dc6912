package com.fenmenix.phoneclassroom.newui.resource.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;

import com.artifex.mupdfdemo.MuPDFCore;

/**
 * 显示PDF的一页：页面按比例缩放到不超过mParentSize，渲染成位图后绘制
 */
public class MuPDFCatalogView extends View {

    private final MuPDFCore mCore;
    private final Point mParentSize;
    private Bitmap mBitmap;

    public MuPDFCatalogView(Context context, MuPDFCore core, Point parentSize) {
        super(context);
        mCore = core;
        mParentSize = parentSize;
    }

    public void setPage(int page, PointF size) {
        float scale = Math.min(mParentSize.x / size.x, mParentSize.y / size.y);
        int width = Math.max(1, (int) (size.x * scale));
        int height = Math.max(1, (int) (size.y * scale));
        if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        mCore.drawPage(mBitmap, page, width, height, 0, 0, width, height);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mBitmap == null) {
            setMeasuredDimension(mParentSize.x, mParentSize.y);
        } else {
            setMeasuredDimension(mBitmap.getWidth(), mBitmap.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
    }
}
