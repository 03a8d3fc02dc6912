/*
 * A two-button confirmation dialog with a message, a left (negative) button and a right (positive)
 * button. The setters only store texts and listeners, and onCreate copies them into the views, so
 * they must be set before the dialog is first shown. Back press and outside touch cannot cancel
 * it; only a button closes it, running the matching listener first and then dismissing.
 */
package com.fenmenix.phoneclassroom.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;

public class DoubleAlertDialog extends Dialog implements View.OnClickListener {

    private TextView mTvMessage;
    private TextView mTvLeft;
    private TextView mTvRight;

    private OnNegativeClickListener mNegativeListener;
    private OnPositiveClickListener mPositiveListener;

    /**
     * Empty defaults make an unset text show as a blank label rather than null.
     */
    private String mMessageStr = "";
    private String mBtnLeftStr = "";
    private String mBtnRightStr = "";

    public interface OnNegativeClickListener {
        void onClick(View v);
    }

    public interface OnPositiveClickListener {
        void onClick(View v);
    }

    public DoubleAlertDialog(Context context) {
        super(context);
    }

    public DoubleAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DoubleAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alert_double);
        setCancelable(false);
        mTvMessage = (TextView) findViewById(R.id.tv_message);
        mTvLeft = (TextView) findViewById(R.id.tv_left);
        mTvRight = (TextView) findViewById(R.id.tv_right);

        mTvLeft.setOnClickListener(this);
        mTvRight.setOnClickListener(this);

        mTvMessage.setText(mMessageStr);
        mTvLeft.setText(mBtnLeftStr);
        mTvRight.setText(mBtnRightStr);
    }

    @Override
    public void onClick(View v) {
        // A null listener is allowed and the dialog is still dismissed; a set listener runs before
        // the dismiss.
        if (v.getId() == R.id.tv_left) {
            if (mNegativeListener != null) {
                mNegativeListener.onClick(v);
            }
            dismiss();
        } else if (v.getId() == R.id.tv_right) {
            if (mPositiveListener != null) {
                mPositiveListener.onClick(v);
            }
            dismiss();
        }
    }

    /**
     * Left empty so the back key never closes the dialog, together with setCancelable(false) in
     * onCreate.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Takes effect only if called before onCreate. Later calls change the field but not the text
     * on screen.
     */
    public void setMessage(String str) {
        mMessageStr = str;
    }

    public void setNegativeButton(String btnLeftStr, OnNegativeClickListener listener) {
        mBtnLeftStr = btnLeftStr;
        mNegativeListener = listener;
    }

    public void setPositiveButton(String btnRightStr, OnPositiveClickListener listener) {
        mBtnRightStr = btnRightStr;
        mPositiveListener = listener;
    }
}
