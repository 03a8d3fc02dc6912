// Replacement for ultra-ptr's load-more fork (not served; the served 1.0.11 can't load more): what the frame asks and tells its handler.
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler {

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
