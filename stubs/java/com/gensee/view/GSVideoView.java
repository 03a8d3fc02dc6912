// Stand-in for the Gensee live SDK's GSVideoView (not served): a plain view; no stream is rendered.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GSVideoView extends View {
    public GSVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Back to the empty picture. */
    public void renderDefault() {
        invalidate();
    }
}
