/*
 * A ListView that measures itself tall enough for every item, so a scrolling parent does the
 * scrolling instead of the list.
 */
package com.fenmenix.phoneclassroom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NotScrollListView extends ListView {
    public NotScrollListView(Context context) {
        super(context);
    }

    public NotScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by two keeps the size clear of the two mode bits in the spec; with
        // AT_MOST and this large bound, the list's height becomes the sum of all its items.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);//View  高度不需要小于父类

        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
