/*
 * Detaches drawables from views through one shared instance, created on first use. Each method
 * reads the current drawable, clears it from the view, and then clears the drawable's callback.
 */
package com.fenmenix.phoneclassroom.common;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * 释放控件上的图片。只解除控件对图片的引用，不调用 Bitmap.recycle()：
 * 图片可能还被资源缓存或图片加载器的内存缓存使用。
 */
public class Recycle {
	private static Recycle recycle;

	public static Recycle getRecycle() {
		if (recycle == null)
			recycle = new Recycle();
		return recycle;
	}

	/** 释放掉ImageView资源 */
	public void imageRecycle(ImageView imageView) {
		if (imageView == null)
			return;
		Drawable drawable = imageView.getDrawable();
		imageView.setImageDrawable(null);
		// Clearing the callback stops the drawable from keeping a reference back to the view that
		// drew it.
		if (drawable != null)
			drawable.setCallback(null);
	}

	/** 释放掉ImageButton资源 */
	public void imageRecycle(ImageButton imageButton) {
		// ImageButton is an ImageView, so this cast sends the call to the overload above.
		imageRecycle((ImageView) imageButton);
	}

	/** 释放掉利用background给View资源 */
	public void imageRecycleByAndroidBackground(View view) {
		if (view == null)
			return;
		Drawable drawable = view.getBackground();
		view.setBackgroundDrawable(null);
		if (drawable != null)
			drawable.setCallback(null);
	}
}
