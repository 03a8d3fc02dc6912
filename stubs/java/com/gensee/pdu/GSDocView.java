// Stand-in for the Gensee live SDK's GSDocView (not served): the shared-document view, plain, with its event listener.
package com.gensee.pdu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GSDocView extends View {
    public GSDocView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnDocViewEventListener {
        boolean onSingleClicked(GSDocView docView);

        boolean onDoubleClicked(GSDocView docView);

        boolean onEndHDirection(GSDocView docView, int index, int step);
    }
}
