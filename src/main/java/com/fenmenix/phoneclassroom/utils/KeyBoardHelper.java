package com.fenmenix.phoneclassroom.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 软键盘弹出时把页面上移，让有焦点的输入框露在键盘上方；键盘收起时复原。
 * 在 onCreate(setContentView 之后)调用 onCreate，在 onDestroy 调用 onDestory。
 */
public class KeyBoardHelper {

    private final Activity mActivity;
    private View mContentView;
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            adjustContent();
        }
    };

    public KeyBoardHelper(Activity activity) {
        mActivity = activity;
    }

    public void onCreate() {
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        mContentView = content.getChildCount() > 0 ? content.getChildAt(0) : content;
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    public void onDestory() {
        if (mContentView != null) {
            mContentView.getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
            mContentView = null;
        }
    }

    private void adjustContent() {
        Rect visible = new Rect();
        mContentView.getWindowVisibleDisplayFrame(visible);
        int rootHeight = mContentView.getRootView().getHeight();
        boolean keyboardShown = rootHeight - visible.bottom > rootHeight / 4;
        View focused = mActivity.getCurrentFocus();
        float translation = 0;
        if (keyboardShown && focused != null) {
            int[] location = new int[2];
            focused.getLocationInWindow(location);
            // The position already includes the current shift, so take it out first.
            int focusedBottom = location[1] + focused.getHeight() - (int) mContentView.getTranslationY();
            if (focusedBottom > visible.bottom) {
                translation = visible.bottom - focusedBottom;
            }
        }
        if (mContentView.getTranslationY() != translation) {
            mContentView.setTranslationY(translation);
        }
    }
}
