/*
 * Bottom-anchored dialog that lets the user pick one of two identity document types. The index to
 * mark first comes in through the arguments Bundle built by newInstance, is read in onCreate and
 * is applied in onViewCreated once the icon views exist. Tapping a row marks its icon, sends the
 * index and the row's label to the registered Callback, and dismisses. The cancel text only
 * dismisses.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;

public class IdentityTypeDialog extends DialogFragment implements View.OnClickListener {
    private static final String ARG_PARAMS_INDEX = "selectedIndex";
    /**
     * Index i in imageSelectedIcon and textName is the same choice: 0 is the identity card row and
     * 1 the passport row. onClick and selectedIcon rely on this pairing.
     */
    private ImageView[] imageSelectedIcon;
    private TextView[] textName;

    public interface Callback {
        public void identityType(int index, String content);
    }

    /**
     * May be null; onClick checks it first, so a dialog shown without setCallback still closes on
     * a tap but reports nothing.
     */
    private Callback callback;

    public static IdentityTypeDialog newInstance(int index) {
        Bundle arg = new Bundle();
        arg.putInt(ARG_PARAMS_INDEX, index);
        IdentityTypeDialog dialog = new IdentityTypeDialog();
        dialog.setArguments(arg);
        return dialog;
    }

    private int index;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        if (getArguments() != null) {
            // Falls back to 0, the identity card, when the key is absent; with no arguments at
            // all, index keeps its default of 0.
            index = getArguments().getInt(ARG_PARAMS_INDEX, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_identity_type, container, false);
        imageSelectedIcon = new ImageView[]{
                (ImageView) view.findViewById(R.id.iv_identityCard),
                (ImageView) view.findViewById(R.id.iv_passport)
        };

        textName = new TextView[]{
                (TextView) view.findViewById(R.id.text_identityCard),
                (TextView) view.findViewById(R.id.text_passport)
        };

        view.findViewById(R.id.layout_identityCard).setOnClickListener(this);
        view.findViewById(R.id.layout_passport).setOnClickListener(this);
        view.findViewById(R.id.text_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Done here rather than in onCreate because the icon arrays are only filled in
        // onCreateView.
        selectedIcon(index);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Together these let the dialog close only through a row or the cancel text, not by
        // touching outside it or pressing back.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_identityCard:
                selectedIcon(0);
                if (callback != null) {
                    callback.identityType(0, textName[0].getText().toString());
                }
                break;
            case R.id.layout_passport:
                selectedIcon(1);
                if (callback != null) {
                    callback.identityType(1, textName[1].getText().toString());
                }
                break;
        }
        // Runs for every click, including text_cancel, which has no case of its own.
        dismiss();
    }

    /**
     * 被选中的图标
     */
    private void selectedIcon(int pos) {
        // Example: pos 1 makes icon 0 INVISIBLE and icon 1 VISIBLE; INVISIBLE keeps the icon's
        // space, so the rows do not shift.
        for (int i = 0; i < imageSelectedIcon.length; i++) {
            imageSelectedIcon[i].setVisibility(pos == i ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
