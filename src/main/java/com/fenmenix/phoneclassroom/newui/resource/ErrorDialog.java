/*
 * A one-button prompt dialog with no title that back and cancel can't close; its button runs the
 * optional listener and then dismisses. Message and button text are held in fields and copied to
 * the views in onCreate. Because of that, setMessage and setOnPositiveClickListener must be called
 * before the dialog is first shown.
 */
package com.fenmenix.phoneclassroom.newui.resource;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;

/**
 * 单按钮提示框：只能通过按钮关闭，点击按钮先回调再关闭
 */
public class ErrorDialog extends Dialog implements View.OnClickListener {

    private TextView mTvMessage;
    private TextView mTvPositive;

    private OnPositiveClickListener mPositiveListener;

    /**
     * Empty until set; whatever these hold when onCreate runs is what the views show.
     */
    private String mMessageStr = "";
    private String mBtnPositiveStr = "";

    public interface OnPositiveClickListener {
        void onPositiveClick(View v);
    }

    public ErrorDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_error);
        setCancelable(false);
        mTvMessage = (TextView) findViewById(R.id.tv_message);
        mTvPositive = (TextView) findViewById(R.id.tv_positive);
        mTvPositive.setOnClickListener(this);

        mTvMessage.setText(mMessageStr);
        mTvPositive.setText(mBtnPositiveStr);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_positive) {
            if (mPositiveListener != null) {
                // The listener runs before dismiss, so it runs while the dialog is still open.
                mPositiveListener.onPositiveClick(v);
            }
            dismiss();
        }
    }

    /**
     * Left empty so the back key does nothing, in addition to setCancelable(false).
     */
    @Override
    public void onBackPressed() {

    }

    public void setMessage(String str) {
        mMessageStr = str;
    }

    public void setOnPositiveClickListener(String btnPositiveStr, OnPositiveClickListener listener) {
        mBtnPositiveStr = btnPositiveStr;
        mPositiveListener = listener;
    }
}
