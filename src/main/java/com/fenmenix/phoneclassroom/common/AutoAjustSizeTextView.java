/*
 * A TextView that shrinks its text size until the text's measured width fits in the view's width
 * minus horizontal padding. It refits whenever the text or the width changes.
 */
package com.fenmenix.phoneclassroom.common;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoAjustSizeTextView extends TextView {
    /**
     * A copy of the view's paint, used only for measuring, so trial sizes never change the drawn
     * text.
     */
    private Paint testPaint;

    //Attributes
    private float minTextSize, maxTextSize;

    private static float DEFAULT_MIN_TEXT_SIZE = 10;
    private static float DEFAULT_MAX_TEXT_SIZE = 16;

    public AutoAjustSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    private void initialise() {
        testPaint = new Paint();
        testPaint.set(this.getPaint());
        //max size defaults to the initially specified text size unless it is too small

        maxTextSize = this.getTextSize();
        // getTextSize is in pixels, so an initial size of 10 px or less is replaced by a maximum
        // of 16 px.
        if (maxTextSize <= DEFAULT_MIN_TEXT_SIZE) {
            maxTextSize = DEFAULT_MAX_TEXT_SIZE;
        }

        minTextSize = DEFAULT_MIN_TEXT_SIZE;
    }

    /**
     * Steps down 1 px at a time from maxTextSize and stops at minTextSize. Example: text 130 px
     * wide at 16 px with 120 px of room tries 15, then 14, and so on until it fits or 10 is
     * reached.
     */
    private void refitText(String text, int textWidth) {
        // A width of 0, as before layout, leaves the size unchanged.
        if (textWidth > 0) {
            int availableWidth = textWidth - this.getPaddingLeft()
                    - this.getPaddingRight();
            float trySize = maxTextSize;

            testPaint.setTextSize(trySize);
            while ((trySize > minTextSize)
                    && (testPaint.measureText(text) > availableWidth)) {
                trySize -= 1;
                if (trySize <= minTextSize) {
                    trySize = minTextSize;
                    break;
                }
                testPaint.setTextSize(trySize);
            }
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        super.onTextChanged(text, start, before, after);

        refitText(text.toString(), this.getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            refitText(this.getText().toString(), w);
        }
    }

}
