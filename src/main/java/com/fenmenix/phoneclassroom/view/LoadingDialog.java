/*
 * Shows a blocking loading dialog with an optional hint line, using a fixed style and half the
 * screen width. The hint set through the chained setHintText is copied into the view in onCreate.
 * Cancelling by touch and by the back key is turned off, so only dismiss() closes the dialog.
 */
package com.fenmenix.phoneclassroom.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;

/**
 * 加载对话框，用于加载数据时显示的对话框
 */

public class LoadingDialog extends Dialog {

    private TextView mTvHint;
    private String mHintText;

    public LoadingDialog(Context context) {
        this(context, 0);
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, R.style.LoadingDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        init();
    }

    private void init() {
        mTvHint = (TextView) findViewById(R.id.tv_hint);
        // onCreate runs on the first show, so a hint set after that does not appear; an empty or
        // null hint keeps the layout's own text.
        if (!TextUtils.isEmpty(mHintText)) {
            mTvHint.setText(mHintText);
        }
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public LoadingDialog setHintText(String hintText) {
        this.mHintText = hintText;
        return this;
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键返回系统后台
    }

    @Override
    public void show() {
        super.show();
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            Context context = getContext();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Applied after super.show(), when the window exists; on a screen 1080 pixels wide,
            // the dialog is 540 pixels wide.
            lp.width = (int) (dm.widthPixels * 0.5f); // middle 50percent
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            dialogWindow.setAttributes(lp);
        }
    }
}
