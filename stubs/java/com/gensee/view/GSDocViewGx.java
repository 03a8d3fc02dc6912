// Stand-in for the Gensee live SDK's GSDocViewGx (not served): a plain document view that reports taps as single clicks.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.gensee.pdu.GSDocView;

public class GSDocViewGx extends GSDocView {
    public GSDocViewGx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No page is shown, so there is nothing to fit to the view. */
    public void showFillView() {
    }

    public void setOnDocViewClickedListener(final OnDocViewEventListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSingleClicked(GSDocViewGx.this);
            }
        });
    }
}
