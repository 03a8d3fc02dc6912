/*
 * Builds a dialog with an optional title and message, a negative button that only dismisses it,
 * and a positive button whose text defaults to "确定" and whose listener runs before the dialog
 * closes. The Builder only stores values. create() inflates the layout, hides the title and
 * message views when their text is empty, and wires both buttons to the one dialog it returns.
 * show() then widens the window to 80% of the screen width.
 */
package com.fenmenix.phoneclassroom.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;

/**
 * 带标题、内容、“取消”和确认两个按钮的对话框，通过 Builder 创建。
 * 取消按钮只关闭对话框。
 */
public class CustomDoubleDialog extends Dialog {

    /**
     * Private so that instances come only from Builder.create(), which sets the content view and
     * both click handlers.
     */
    private CustomDoubleDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        // The width is changed after super.show(), once the dialog's window is on screen.
        super.show();
        // 宽度为屏幕的80%
        Window window = getWindow();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The cast truncates any fraction: a screen 1080 pixels wide gives 864.0F, so the width is
        // 864 pixels.
        lp.width = (int) (dm.widthPixels * 0.8F);
        window.setAttributes(lp);
    }

    public static class Builder {
        private Context mContext;
        private String mTitle;
        private String mMessage;
        private String mPositiveButtonText = "确定";
        /**
         * May stay null, in which case the positive button only dismisses the dialog.
         */
        private OnClickListener mPositiveButtonClickListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int title) {
            mTitle = mContext.getString(title);
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int message) {
            mMessage = mContext.getString(message);
            return this;
        }

        /**
         * Replaces both the default text and any listener set by an earlier call.
         */
        public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
            mPositiveButtonText = positiveButtonText;
            mPositiveButtonClickListener = listener;
            return this;
        }

        public CustomDoubleDialog create() {
            final CustomDoubleDialog dialog = new CustomDoubleDialog(mContext);
            View layout = LayoutInflater.from(mContext).inflate(R.layout.custom_double_dialog, null);
            // requestFeature has to come before setContentView, because Android refuses window
            // features once content has been added.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);

            TextView title = (TextView) layout.findViewById(R.id.tv_title);
            // A null or empty title sets the view to GONE, so it takes no space in the layout.
            if (!TextUtils.isEmpty(mTitle)) {
                title.setText(mTitle);
            } else {
                title.setVisibility(View.GONE);
            }
            TextView message = (TextView) layout.findViewById(R.id.tv_message);
            if (!TextUtils.isEmpty(mMessage)) {
                message.setText(mMessage);
            } else {
                message.setVisibility(View.GONE);
            }

            layout.findViewById(R.id.tv_button_negative).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            TextView positiveButton = (TextView) layout.findViewById(R.id.tv_button_positive);
            positiveButton.setText(mPositiveButtonText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the same dialog and BUTTON_POSITIVE, so it can dismiss the
                    // dialog itself.
                    if (mPositiveButtonClickListener != null) {
                        mPositiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    // The listener may already have dismissed the dialog, so the dismiss here
                    // happens only if it is still showing.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            return dialog;
        }
    }
}
