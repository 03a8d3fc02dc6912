package com.fenmenix.phoneclassroom.authentication;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenmenix.phoneclassroom.R;

/**
 * 首次拍摄护照前的拍摄说明，点“我知道了”后回调并关闭
 */
public class PassportHintDialog extends DialogFragment {

    public interface Callback {
        void knowCallback();
    }

    private Callback callback;

    public static PassportHintDialog newInstance() {
        return new PassportHintDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_passport_hint, container, false);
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

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
