/*
 * Shows an image that first fits inside the view and is centred, then lets the user pinch-zoom it
 * between that fitted scale and four times that scale, drag it, and reset it with a double tap.
 * One Matrix holds the whole transform. fitImage resets it, and the scale listener and touch drags
 * post changes onto it. checkBounds corrects each change before setImageMatrix applies it. Fitting
 * runs again whenever the drawable or the view size changes, and the initScale it sets is the
 * lower bound for zooming. Touch events go first to the double-tap detector, then to the scale
 * detector, then to the drag logic.
 */
package com.fenmenix.phoneclassroom.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的ImageView，图片先按控件大小居中显示，双击还原
 */
public class ZoomImageView extends ImageView {

    /**
     * Upper zoom limit relative to initScale, not to the image's own pixel size.
     */
    private static final float MAX_SCALE = 4f;

    private Matrix matrix = new Matrix();
    /**
     * Scale at which the whole image fits the view. It stays 1 until a fit succeeds.
     */
    private float initScale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * Centroid of the touch points at the previous event, used as the origin of the next drag
     * step.
     */
    private float lastX, lastY;
    /**
     * Pointer count at the previous event. A change resets lastX and lastY, so adding or lifting a
     * finger does not make the image jump.
     */
    private int lastPointerCount;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix only takes effect under the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Clamps the factor so that scale times factor stays within [initScale, 4 ×
                // initScale]. For example, with initScale 0.5, a scale of 1.8 and a factor of 1.2,
                // the product 2.16 is above 2, so the factor becomes 2 / 1.8 ≈ 1.11 and the zoom
                // ends at exactly 2.
                if (scale * factor < initScale) {
                    factor = initScale / scale;
                } else if (scale * factor > initScale * MAX_SCALE) {
                    factor = initScale * MAX_SCALE / scale;
                }
                // Scaling about the focus point keeps the spot between the fingers in place.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                checkBounds();
                setImageMatrix(matrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                fitImage();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    /**
     * A size change refits the image, discarding any zoom or pan.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * 按控件大小等比缩放并居中
     */
    private void fitImage() {
        Drawable d = getDrawable();
        int width = getWidth();
        int height = getHeight();
        // Field initializers run after super(), so a drawable set from the ImageView constructor
        // finds matrix still null and returns early here.
        if (d == null || matrix == null || width == 0 || height == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // min picks the smaller ratio so that both sides fit. A 1000×800 view and a 2000×1000
        // image give min(0.5, 0.8) = 0.5, so the image becomes 1000×500 and is shifted down by
        // (800 − 500) / 2 = 150.
        initScale = Math.min(width * 1f / dw, height * 1f / dh);
        matrix.reset();
        matrix.postScale(initScale, initScale);
        matrix.postTranslate((width - dw * initScale) / 2, (height - dh * initScale) / 2);
        setImageMatrix(matrix);
    }

    private float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only equal x and y scales and translations are ever posted, so MSCALE_X is the overall
        // scale.
        return values[Matrix.MSCALE_X];
    }

    private RectF getImageRect() {
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // mapRect turns the image's intrinsic bounds into its current on-screen bounds.
            matrix.mapRect(rect);
        }
        return rect;
    }

    /**
     * 图片小于控件时居中，大于控件时不留空白
     */
    private void checkBounds() {
        RectF rect = getImageRect();
        int width = getWidth();
        int height = getHeight();
        float dx = 0, dy = 0;
        // Each axis is handled on its own. An image no wider than the view is centred. A wider one
        // is shifted only to close a gap at one edge. In a view 1000 wide, an image 1500 wide with
        // left at 100 gets dx = −100.
        if (rect.width() <= width) {
            dx = width / 2f - rect.centerX();
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < width) {
            dx = width - rect.right;
        }
        if (rect.height() <= height) {
            dy = height / 2f - rect.centerY();
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < height) {
            dy = height - rect.bottom;
        }
        // Changes the matrix only; every caller then calls setImageMatrix.
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A double tap is consumed at once and refits, so neither the scale detector nor the drag
        // code sees that event.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        // The drag code below also runs during a pinch, so moving both fingers pans the image as
        // well as zooming it.
        scaleDetector.onTouchEvent(event);

        // 多指时取各触点的中心拖动
        float x = 0, y = 0;
        int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        // A MotionEvent always has at least one pointer, so this never divides by zero.
        x /= pointerCount;
        y /= pointerCount;
        if (pointerCount != lastPointerCount) {
            lastX = x;
            lastY = y;
        }
        lastPointerCount = pointerCount;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Moves the image by how far the centroid moved, then clamps it to the view.
                matrix.postTranslate(x - lastX, y - lastY);
                checkBounds();
                setImageMatrix(matrix);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Zeroing the count makes the next touch-down differ from it, so lastX and lastY
                // restart at the new touch point.
                lastPointerCount = 0;
                break;
        }
        // Always true, so the view keeps receiving every event of the gesture.
        return true;
    }
}
