// Stand-in for the Gensee live SDK's GsAbsView (not served): base of the SDK's module views, bound to a player module.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.gensee.player.IPlayerModule;

public abstract class GsAbsView extends FrameLayout implements View.OnClickListener {
    public GsAbsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void initView(View root) {
    }

    public abstract void setModuleHandle(IPlayerModule handle);
}
