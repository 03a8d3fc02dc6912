/*
 * Shows a one-button instruction dialog with no title bar. Pressing the button closes the dialog
 * first and then notifies the callback given through setCallback. Subclasses change only the
 * inflated layout by overriding layoutId, and every such layout needs a view with the id
 * text_know.
 */
package com.fenmenix.phoneclassroom.authentication;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenmenix.phoneclassroom.R;

/**
 * 首次拍摄身份证前的拍摄说明，点“我知道了”后回调并关闭
 */
public class IdentityHintDialog extends DialogFragment {

    public interface Callback {
        void knowCallback();
    }

    /**
     * Optional. When it is null, the button still closes the dialog but nothing is notified. It is
     * a plain field, so a dialog the system recreates starts without it.
     */
    private Callback callback;

    public static IdentityHintDialog newInstance() {
        return new IdentityHintDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId(), container, false);
        view.findViewById(R.id.text_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.knowCallback();
                }
            }
        });
        return view;
    }

    /** 说明的布局；护照的说明（PassportHintDialog）只换这一项 */
    protected int layoutId() {
        return R.layout.dialog_identity_hint;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
