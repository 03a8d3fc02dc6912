/*
 * Builds and shows a dialog with an optional title, an optional message and one confirm button.
 * Builder collects the texts and a click listener; create() inflates custom_single_dialog, fills
 * or hides each part and wires the button. show() then widens the window to 80% of the screen
 * width. A Builder must be constructed before any dialog's show(), because getScreenWidth reads
 * the static context that the Builder sets.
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

public class CustomSingleDialog extends Dialog{

    /**
     * Static and overwritten by every new Builder with its application context. getScreenWidth
     * therefore uses the application context, not this dialog's own.
     */
    private static Context mContext;

    private CustomSingleDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();

        // 改变宽度
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Applied after super.show(), e.g. a 1080 px wide screen gives an 864 px wide dialog.
        lp.width = (int) (getScreenWidth()*0.8F);//设置宽度
        window.setAttributes(lp);
    }

    // 得到当前的宽度
    private int getScreenWidth() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }


    public static class Builder {
        private String mMessage;
        private String mTitle;
        /**
         * Default label; the button keeps it unless setPositiveButton replaces it.
         */
        private String mPositiveButtonText = "确定";
        private OnClickListener mPositiveButtonClickListener;

        private Context mContext;
        public Builder(Context context) {
            CustomSingleDialog.mContext = context.getApplicationContext();
            mContext = context;
        }
        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int message) {
            // The resource overloads resolve their text through the context passed to this
            // Builder.
            mMessage = (String) mContext.getText(message);
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setTitle(int title) {
            mTitle = (String) mContext.getText(title);
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         OnClickListener listener) {
            mPositiveButtonText = positiveButtonText;
            mPositiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         OnClickListener listener) {
            mPositiveButtonText = (String) mContext.getText(positiveButtonText);
            mPositiveButtonClickListener = listener;
            return this;
        }

        public CustomSingleDialog create() {
            // The dialog uses the Builder's own context, not the application context kept in the
            // static field.
            final CustomSingleDialog dialog = new CustomSingleDialog(mContext);
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.custom_single_dialog, null);
            // requestFeature must come before setContentView, or the framework throws. It removes
            // the default title bar, so only the inflated layout's title shows.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            // set the dialog title
            TextView title = layout.findViewById(R.id.tv_title);
            // A null or empty title hides its TextView with GONE; the message below follows the
            // same rule.
            if (!TextUtils.isEmpty(mTitle)) {
                title.setText(mTitle);
            } else {
                title.setVisibility(View.GONE);
            }
            // set the confirm content
            TextView content =  layout.findViewById(R.id.tv_message);
            if (!TextUtils.isEmpty(mMessage)) {
                content.setText(mMessage);
            } else {
                content.setVisibility(View.GONE);
            }
            // Only a null text passed to setPositiveButton skips this block, leaving the button
            // with its layout text and no click handler from here.
            if (mPositiveButtonText != null) {
                TextView positiveButton =  layout.findViewById(R.id.tv_button_positive);
                positiveButton.setText(mPositiveButtonText);
                if (mPositiveButtonClickListener != null) {
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener runs first and receives the dialog and BUTTON_POSITIVE;
                            // the isShowing check skips dismiss when the listener has already
                            // closed the dialog.
                            mPositiveButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                            if(dialog.isShowing()){
                                dialog.dismiss();
                            }
                        }
                    });
                } else {
                    // Without a listener, the button just closes the dialog.
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }
            return dialog;
        }
    }
}
