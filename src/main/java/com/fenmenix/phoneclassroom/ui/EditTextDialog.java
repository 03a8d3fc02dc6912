/*
 * Shows a dialog with no title, one text field and two buttons, and passes the typed text to a
 * listener supplied by the caller. Every constructor runs init(), which inflates dialog_edit_pwd,
 * installs it and registers the dialog itself as click handler for both buttons. onClick() then
 * routes taps: the positive button hands the text to the listener set through
 * setDialogOnClickListener, and the negative button dismisses the dialog. showDialog() shows the
 * dialog and widens it.
 */
package com.fenmenix.phoneclassroom.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.common.ContentManagement;

/**
*	含有一个EditText来进行录入的dialog
* */
public class EditTextDialog extends Dialog implements View.OnClickListener{

    private TextView mTextViewOk;
    private TextView mTextViewCancle;
    private EditText mEditText;
    private View view;

    private DialogOnClickListener listener;

    public EditTextDialog(Context context, boolean cancelable,
                                OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    public EditTextDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    public EditTextDialog(Context context) {
        super(context);
        init();
    }

    private void init() {
        view = ((LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_edit_pwd, null);
        // requestWindowFeature must come before setContentView, because Android refuses window
        // features once content exists. The view is then added so that it fills the dialog window
        // in both directions.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mEditText = (EditText) view.findViewById(R.id.et_pwd);
        mTextViewOk = (TextView) view.findViewById(R.id.tv_button_positive);
        mTextViewCancle = (TextView) view
                .findViewById(R.id.tv_button_negative);
        mTextViewCancle.setOnClickListener(this);
        mTextViewOk.setOnClickListener(this);
    }

    /**
     * @param listener
     *            the listener to set
     */
    public void setDialogOnClickListener(DialogOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The positive button does not dismiss the dialog, so the listener must close it once the
        // input is accepted. With no listener set, the tap is ignored.
        if (v.getId() == R.id.tv_button_positive && listener != null) {
            listener.onClick(v, mEditText == null ? "" : mEditText
                    .getText().toString());
        } else if (v.getId() == R.id.tv_button_negative) {
            dismiss();
        }

    }

    public void showDialog() {

        // After show(), the width is set to 80% of the screen width from ContentManagement, so a
        // 1080-pixel screen yields 864 pixels.
        show();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (ContentManagement.getContentManagement()
                .getScreenWidth() * 0.8f);
        dialogWindow.setAttributes(lp);

    }

    public interface DialogOnClickListener {
        void onClick(View view, String msg);
    }
}
