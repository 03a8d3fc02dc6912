/*
 * Lets the user pick the album or the camera as the image source, in a full-width sheet pinned to
 * the bottom of the screen. All three buttons go through onClick, which closes the dialog and then
 * reports 0 or 1 to the callback given through setCallback.
 */
package com.fenmenix.phoneclassroom.authentication;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.fenmenix.phoneclassroom.R;

/**
 * 底部选择图片来源：0 相册，1 拍照；取消不回调
 */
public class ImageTypeSelectedDialog extends DialogFragment implements View.OnClickListener {

    public interface Callback {
        void imageType(int id);
    }

    private Callback callback;

    public static ImageTypeSelectedDialog newInstance() {
        return new ImageTypeSelectedDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_image_type_selected, container, false);
        view.findViewById(R.id.text_album).setOnClickListener(this);
        view.findViewById(R.id.text_camera).setOnClickListener(this);
        view.findViewById(R.id.text_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists only once the fragment has created its dialog, so gravity and
        // size are applied here on each start.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
            // MATCH_PARENT stretches the sheet across the screen, and WRAP_CONTENT keeps its
            // height to the layout's content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the null check means every click closes the sheet, even when no
        // callback is set.
        dismiss();
        int id = v.getId();
        if (callback == null) {
            return;
        }
        if (id == R.id.text_album) {
            callback.imageType(0);
        } else if (id == R.id.text_camera) {
            callback.imageType(1);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
