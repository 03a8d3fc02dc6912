/*
 * Draws a ProgressBar as a ring: a grey full circle, a coloured arc whose sweep follows
 * progress/max, and the progress value with a percent sign in the centre. onMeasure picks the
 * size, onSizeChanged derives the centre, ring width and radius from it, and onDraw reads those
 * fields on each draw.
 */
package com.fenmenix.phoneclassroom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ProgressBar;

public class CustomNumberProgressbar extends ProgressBar {
    private Paint mPaint;

    private int mCircleX; //圆心X坐标
    private int mCircleY; //圆心Y坐标

    private int mRadius; //半径

    private int ringWidth; //外环圆弧的宽度

    /**
     * Pixel size used for any dimension whose measure mode is not EXACTLY.
     */
    private int defaultSize = 100;

    public CustomNumberProgressbar(Context context) {
        super(context, null);
        initViews();
    }

    public CustomNumberProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomNumberProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);

        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        Log.e("--", "width" + widthSpecSize);
        Log.e("--", "height" + heightSpecSize);

        //根据高宽的测量模式和规格计算View的实际高宽
        int measureWidth ;
        int measureHeight;
        // wrap_content (AT_MOST) and UNSPECIFIED both fall back to defaultSize, so a wrap_content
        // bar measures 100×100 px whatever the parent offers.
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            measureWidth = widthSpecSize;
        } else {
            measureWidth = defaultSize;
        }
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            measureHeight = heightSpecSize;
        } else {
            measureHeight = defaultSize;
        }
        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        //将画布上次绘制的所有状态保存到栈中。然后调用 restore()来做恢复
        canvas.save();

        /**绘制底部圆弧**/
        mPaint.setColor(Color.parseColor("#cccccc")); // 设置圆环的颜色为灰色
        mPaint.setStrokeWidth(ringWidth); // 设置圆环的宽度
        canvas.drawCircle(mCircleX, mCircleY, mRadius, mPaint);

        /**绘制上层实际进度的圆弧**/
        mPaint.setColor(Color.parseColor("#12efd8")); // 设置圆环的颜色

        //画圆弧
        canvas.drawArc(new RectF(
                mCircleX - mRadius,
                mCircleY - mRadius,
                mCircleX + mRadius,
                mCircleY + mRadius),
                -90,
                (1.0f * getProgress()) / getMax() * 360,
                false,
                mPaint);  //根据进度画圆弧

        /**绘制圆视图中心区**/
        mPaint.setColor(Color.parseColor("#12efd8")); // 设置文字颜色
        // Text size and stroke scale with the radius using integer maths: radius 34 gives
        // 34*40/100 = 13 px text and 34*6/100 = 2 px stroke. The paint is still in STROKE style,
        // so the digits are drawn as outlines.
        mPaint.setTextSize(mRadius * 20*2 / 100);
        mPaint.setStrokeWidth(mRadius * 3*2 / 100);
        mPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();//获取字体度量，用于计算baseline的位置
        // Subtracting half the text height and fontMetrics.top (a negative value) places the
        // baseline so the glyph box is centred on mCircleY. The label prints the raw progress
        // value, which reads as a percentage when max is 100.
        canvas.drawText(getProgress() + "%", mCircleX, mCircleY - (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.top, mPaint);

        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //获取圆心坐标
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        mCircleX = measuredWidth / 2;
        mCircleY = measuredHeight / 2;
        //圆形的半径
        int myMim = Math.min(measuredWidth, measuredHeight) / 2;
        ringWidth = myMim / 3;
        mRadius = myMim - ringWidth;
    }
}
