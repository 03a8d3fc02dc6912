/*
 * A bare View whose constructors chain down to View's three-argument constructor; it adds no
 * drawing, measuring or touch handling of its own.
 */
package com.fenmenix.phoneclassroom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CustomToggleButton extends View {

    public CustomToggleButton(Context context) {
        this(context,null);
    }

    public CustomToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CustomToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



}
