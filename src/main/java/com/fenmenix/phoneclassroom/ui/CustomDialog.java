/*
 * Builds and shows a message dialog with a title and zero, one or two buttons. Builder inflates
 * the custom_dialog layout once in its constructor and registers itself as the click handler of
 * all three button views. Its setters only store values, and create() turns them into a
 * CustomDialog, chooses which button area is visible and records that choice in flag.
 * Builder.onClick later reads flag to send a tap to the positive or cancel listener. Callers then
 * use showDialog(), which shows the dialog before fixing its width.
 */
package com.fenmenix.phoneclassroom.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.common.Tools;

/*
* 自定义dialog的样式
* */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, boolean cancelable,
						OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);

	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);

	}

	public CustomDialog(Context context) {
		super(context);
	}

	public interface PositiveClickListener {
		public void positiveClick();
	}

	public interface CancleClickListener {
		public void cancleClick();
	}

	/**
	 * The dialog is shown before its width is changed. The width becomes 200 dp, turned into
	 * pixels by Tools.dipTopx for the dialog's context, while the other layout attributes stay as
	 * they were.
	 */
	public void showDialog() {

		show();
		Window dialogWindow = CustomDialog.this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = Tools.getTools().dipTopx(CustomDialog.this.getContext(),
				200.0f);
		dialogWindow.setAttributes(lp);

	}

	/**
	 * Collects the title, message, button labels, listeners and cancelability, and also acts as
	 * the click listener for the inflated buttons, so those views keep referencing it after
	 * create().
	 */
	public static class Builder implements View.OnClickListener {

		private Context context;

		private String title;

		private String message;

		private String positiveButtonName;

		private String cancleButtonName;

		private PositiveClickListener positiveListener;

		private CancleClickListener cancleListener;

		private boolean isCancleable;

		private CustomDialog dialog;

		private View view;

		private LinearLayout mLayoutTop;

		private LinearLayout mLayoutDouble;

		private FrameLayout mLayoutBottom;

		private TextView mTextViewTitle;

		private TextView mTextViewMessage;

		private TextView mTextViewLeft;

		private TextView mTextViewRight;

		private TextView mTextViewSingle;

		/*
		 * 	判断是否显示的标志
		 * */
		private int flag;

		/**
		 * All view lookups happen here, so every later setter and create() work on this one
		 * inflated view, which create() installs as the content of the new dialog.
		 */
		public Builder(Context context) {
			this.context = context;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.custom_dialog, null);
			mLayoutTop = (LinearLayout) view.findViewById(R.id.layout_top);
			mLayoutBottom = (FrameLayout) view.findViewById(R.id.layout_bottom);
			mLayoutDouble = (LinearLayout) view.findViewById(R.id.layout_double);
			mTextViewTitle = (TextView) view.findViewById(R.id.tv_title);
			mTextViewMessage = (TextView) view.findViewById(R.id.tv_message);
			mTextViewLeft = (TextView) view.findViewById(R.id.tv_left);
			mTextViewLeft.setOnClickListener(this);
			mTextViewRight = (TextView) view.findViewById(R.id.tv_right);
			mTextViewRight.setOnClickListener(this);
			mTextViewSingle = (TextView) view.findViewById(R.id.tv_single);
			mTextViewSingle.setOnClickListener(this);
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder SetMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveClickListener(String positiveButtonName,
			CustomDialog.PositiveClickListener listener) {
			this.positiveButtonName = positiveButtonName;
			this.positiveListener = listener;
			return this;
		}

		/*
		 * 设置点击事件
		 * */
		public Builder setCancleClickListener(String cancleButtonName,
			CustomDialog.CancleClickListener listener) {
			this.cancleButtonName = cancleButtonName;
			this.cancleListener = listener;
			return this;
		}

		// 设置对话框是否可以返回
		public Builder setCancelable(boolean isCancleable) {
			this.isCancleable = isCancleable;
			return this;
		}

		public CustomDialog create() {

			dialog = new CustomDialog(context);
			// The no-title feature must be requested before setContentView, because Android
			// rejects window features requested after content has been added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(view);
			dialog.setCancelable(isCancleable);
			// A null title or message becomes an empty string, so the layout's own text is always
			// replaced.
			mTextViewTitle.setText(title == null ? "" : title);
			mTextViewMessage.setText(message == null ? "" : message);
			// Which labels are non-null picks the mode stored in flag. Neither gives 0, with no
			// buttons, the bottom area hidden and the top background switched to
			// shape_dialog_top2. Both give 3, positive only gives 2, and cancel only gives 1. For
			// example, calling only setPositiveClickListener("OK", null) yields a single button
			// labelled OK with flag 2.
			if (positiveButtonName == null && cancleButtonName == null) {
				mLayoutBottom.setVisibility(View.GONE);
				mLayoutTop.setBackgroundResource(R.drawable.shape_dialog_top2);
				flag = 0;
			} else if (positiveButtonName != null && cancleButtonName != null) {
				mLayoutTop.setBackgroundResource(R.drawable.bg_dialog_top);
				mLayoutBottom.setVisibility(View.VISIBLE);
				mTextViewSingle.setVisibility(View.GONE);
				mLayoutDouble.setVisibility(View.VISIBLE);
				mTextViewLeft.setText(positiveButtonName);
				mTextViewRight.setText(cancleButtonName);
				// A missing listener is replaced by one that cancels the dialog. It reads the
				// dialog field at click time, which create() assigned at its start, so tapping a
				// button that has no listener just closes the dialog.
				if (positiveListener == null) {
					positiveListener = new PositiveClickListener() {
						@Override
						public void positiveClick() {
							dialog.cancel();
						}
					};
				}
				if (cancleListener == null) {
					cancleListener = new CancleClickListener() {
						@Override
						public void cancleClick() {
							dialog.cancel();
						}
					};
				}
				flag = 3;
			} else {
				mLayoutTop.setBackgroundResource(R.drawable.bg_dialog_top);
				mLayoutBottom.setVisibility(View.VISIBLE);
				mTextViewSingle.setVisibility(View.VISIBLE);
				mLayoutDouble.setVisibility(View.GONE);
				// Exactly one label is set here. The single button shows it, and the matching
				// listener defaults to cancelling the dialog.
				if (positiveButtonName != null && cancleButtonName == null) {
					if (positiveListener == null) {
						positiveListener = new PositiveClickListener() {
							@Override
							public void positiveClick() {
								dialog.cancel();
							}
						};
					}
					mTextViewSingle.setText(positiveButtonName);
					flag = 2;
				} else {
					if (cancleListener == null) {
						cancleListener = new CancleClickListener() {
							@Override
							public void cancleClick() {
								dialog.cancel();
							}
						};
					}
					mTextViewSingle.setText(cancleButtonName);
					flag = 1;
				}
			}

			return dialog;
		}

		/**
		 * In modes 1 and 2 the tapped view is not checked, because only the single button is
		 * visible. Mode 3 picks by id: tv_left goes to positive and tv_right to cancel. With flag
		 * 0 a tap does nothing, and flag stays 0 until create() runs.
		 */
		@Override
		public void onClick(View v) {
			if (flag == 1) {
				cancleListener.cancleClick();
			} else if (flag == 2) {
				positiveListener.positiveClick();
			} else if (flag == 3) {
				if (v.getId() == R.id.tv_left) {
					positiveListener.positiveClick();
				} else if (v.getId() == R.id.tv_right) {
					cancleListener.cancleClick();
				}
			}

		}

	}

}
