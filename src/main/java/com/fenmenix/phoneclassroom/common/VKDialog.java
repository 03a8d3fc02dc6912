package com.fenmenix.phoneclassroom.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenmenix.phoneclassroom.R;

public class VKDialog extends Dialog {
    /**
     * Uses the VKDialog theme and keeps the layout id until onCreate, which runs when the dialog
     * is first shown.
     */
    public VKDialog(Context context,int layout) {
        super(context, R.style.VKDialog);
        this.layout = layout;
    }

    public int layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(this.layout);
    }

    /**
     * Sizes the window after super.show(), once onCreate has set the content. The window is 80% of
     * the screen width and 60% of the screen height from ContentManagement.
     */
    @Override
    public void show() {
        super.show();
        Window 	window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width 	= (int)(ContentManagement.getContentManagement().getScreenWidth()*0.8f);
        layoutParams.height = (int)(ContentManagement.getContentManagement().getScreenHeigh()*0.6f);
        window.setAttributes(layoutParams);
    }

    /**
     * Looks up views in the dialog's window, which holds the layout set in onCreate.
     */
    @Override
    public View findViewById(int id) {
        return getWindow().findViewById(id);
    }

}
