package com.fenmenix.phoneclassroom.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏或透明状态栏时 adjustResize 不起作用(Android issue 5497)：软键盘弹出时把内容布局的高度
 * 缩到可见区域，收起时恢复原高度。
 */
public class AndroidBug5497Workaround {

    /**
     * @param contentUnderStatusBar 内容是否从屏幕顶端(状态栏下面)开始，透明状态栏时为 true
     */
    public static void assistActivity(Activity activity, boolean contentUnderStatusBar) {
        new AndroidBug5497Workaround(activity, contentUnderStatusBar);
    }

    private final View mChildOfContent;
    private final ViewGroup.LayoutParams mLayoutParams;
    private final int mOriginalHeight;
    private final boolean mContentUnderStatusBar;
    private int mUsableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity, boolean contentUnderStatusBar) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mLayoutParams = mChildOfContent.getLayoutParams();
        mOriginalHeight = mLayoutParams.height;
        mContentUnderStatusBar = contentUnderStatusBar;
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != mUsableHeightPrevious) {
            int rootHeight = mChildOfContent.getRootView().getHeight();
            int keyboardHeight = rootHeight - usableHeightNow;
            if (keyboardHeight > rootHeight / 4) {
                mLayoutParams.height = usableHeightNow;
            } else {
                mLayoutParams.height = mOriginalHeight;
            }
            mChildOfContent.requestLayout();
            mUsableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return mContentUnderStatusBar ? r.bottom : (r.bottom - r.top);
    }
}
