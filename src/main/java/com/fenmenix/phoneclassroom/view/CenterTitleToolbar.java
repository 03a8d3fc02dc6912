/*
 * Shows the toolbar title in one centred TextView added as a child view, not in the Toolbar's own
 * title; setTitle, getTitle and setTitleTextColor all go through that view, which is created
 * lazily on first use.
 */
package com.fenmenix.phoneclassroom.view;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 标题居中的Toolbar：setTitle的文字显示在居中的TextView中，而不是默认的左侧标题
 */
public class CenterTitleToolbar extends Toolbar {
    /**
     * 没有初始值：父类构造函数中调用setTitle时就可能已经创建
     */
    private TextView mTitleView;

    public CenterTitleToolbar(Context context) {
        super(context);
    }

    public CenterTitleToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterTitleToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Created and added on the first call only, with centre gravity and a single ellipsized line;
     * later calls reuse it, so at most one title view is added.
     */
    private TextView getTitleView() {
        if (mTitleView == null) {
            mTitleView = new TextView(getContext());
            mTitleView.setSingleLine();
            mTitleView.setEllipsize(TextUtils.TruncateAt.END);
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            mTitleView.setTextColor(0xFF212121);
            addView(mTitleView, new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        return mTitleView;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Super isn't called, so the Toolbar's own title gets no text from here.
        getTitleView().setText(title);
    }

    @Override
    public CharSequence getTitle() {
        // Null until setTitle or setTitleTextColor has created the view.
        return mTitleView == null ? null : mTitleView.getText();
    }

    @Override
    public void setTitleTextColor(int color) {
        getTitleView().setTextColor(color);
    }
}
