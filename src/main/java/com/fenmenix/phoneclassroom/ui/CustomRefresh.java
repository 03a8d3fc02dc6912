/*
 * An empty ViewGroup container whose constructors only pass their arguments on to ViewGroup.
 */
package com.fenmenix.phoneclassroom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class CustomRefresh extends ViewGroup {

	public CustomRefresh(Context context) {
		super(context);
	}

	public CustomRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomRefresh(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

	}

	/**
	 * Places no children, so any child added to this view gets no layout position from it.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
