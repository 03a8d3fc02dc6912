/*
 * Shows a loading dialog with no title whose only content is a message text view. Each constructor
 * runs init() to inflate and install the layout, setMessage() can then change the text, and
 * showDialog() shows the dialog and resizes its window.
 */
package com.fenmenix.phoneclassroom.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.common.ContentManagement;

/**
 * 加载进度dialog
 */
public class CustomProgressDialog extends Dialog {

	private TextView mTextViewMessage;

	public CustomProgressDialog(Context context, boolean cancelable,
						  OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();

	}

	public CustomProgressDialog(Context context, int theme) {
		// The window theme is R.style.ProgressStyle whatever the theme argument holds.
		super(context,R.style.ProgressStyle);
		init();
	}

	public CustomProgressDialog(Context context) {
		super(context);
		init();
	}

	private void init() {
		View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.dialog_progress, null);
		mTextViewMessage = (TextView) view.findViewById(R.id.tv_message);
		// The no-title feature is requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
	}

	public void setMessage(String message) {
		mTextViewMessage.setText(message);
	}

	public void showDialog() {

		show();
		Window dialogWindow = CustomProgressDialog.this.getWindow();
		// After show(), the window background is made transparent and the window becomes a square
		// whose sides are half the screen width from ContentManagement, so a 1080-pixel-wide
		// screen gives 540 by 540.
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (ContentManagement.getContentManagement().getScreenWidth() * 0.5f);
		lp.height = (int) (ContentManagement.getContentManagement().getScreenWidth() * 0.5f);
		dialogWindow.setAttributes(lp);

	}

}
