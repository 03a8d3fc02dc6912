package com.fenmenix.phoneclassroom.utils;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenmenix.phoneclassroom.R;

/**
 * 列表没有数据时在列表的位置显示提示：加载中、无数据(可用 setEmptyDescribe 改文字)或加载失败。
 * 列表有数据时只显示列表。
 */
public class TipHelper {

    private final Context mContext;
    private final LinearLayout mTipView;
    private final ProgressBar mProgressBar;
    private final TextView mTvTip;
    private String mEmptyDescribe;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mObservedAdapter;
    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateRecyclerView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateRecyclerView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateRecyclerView();
        }
    };

    /**
     * 提示作为下拉列表的 empty view，列表为空时代替列表显示，仍可下拉刷新。
     */
    public TipHelper(PullToRefreshListView listView) {
        mContext = listView.getContext();
        mTipView = new LinearLayout(mContext);
        mProgressBar = new ProgressBar(mContext);
        mTvTip = new TextView(mContext);
        initTipView();
        listView.setEmptyView(mTipView);
    }

    /**
     * 提示放在 RecyclerView 旁边(同一父布局、同样的布局参数)，两者按有无数据轮换显示。
     */
    public TipHelper(RecyclerView recyclerView) {
        mContext = recyclerView.getContext();
        mTipView = new LinearLayout(mContext);
        mProgressBar = new ProgressBar(mContext);
        mTvTip = new TextView(mContext);
        initTipView();
        mRecyclerView = recyclerView;
        ViewGroup parent = (ViewGroup) recyclerView.getParent();
        parent.addView(mTipView, parent.indexOfChild(recyclerView) + 1, copyLayoutParams(recyclerView.getLayoutParams()));
        updateRecyclerView();
    }

    public void setEmptyDescribe(String describe) {
        mEmptyDescribe = describe;
    }

    public void onLoading() {
        show(mContext.getString(R.string.tiphelper_loading), true);
    }

    public void onEmpty() {
        show(mEmptyDescribe != null ? mEmptyDescribe : mContext.getString(R.string.tiphelper_empty), false);
    }

    public void onERROR() {
        show(mContext.getString(R.string.tiphelper_error), false);
    }

    public void onDone() {
        show("", false);
    }

    private void show(String text, boolean loading) {
        mTvTip.setText(text);
        mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (mRecyclerView != null) {
            updateRecyclerView();
        }
    }

    private void initTipView() {
        mTipView.setOrientation(LinearLayout.VERTICAL);
        mTipView.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, mContext.getResources().getDisplayMetrics());
        mTipView.setPadding(padding, padding, padding, padding);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.GONE);
        mTvTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTvTip.setTextColor(Color.GRAY);
        mTvTip.setGravity(Gravity.CENTER);
        mTipView.addView(mProgressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTipView.addView(mTvTip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The adapter may be set after this helper is made, so it is looked up again on each update.
     */
    private void updateRecyclerView() {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter != mObservedAdapter) {
            if (mObservedAdapter != null) {
                mObservedAdapter.unregisterAdapterDataObserver(mDataObserver);
            }
            if (adapter != null) {
                adapter.registerAdapterDataObserver(mDataObserver);
            }
            mObservedAdapter = adapter;
        }
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        mTipView.setVisibility(empty ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private static ViewGroup.LayoutParams copyLayoutParams(ViewGroup.LayoutParams source) {
        if (source instanceof LinearLayout.LayoutParams) {
            return new LinearLayout.LayoutParams((LinearLayout.LayoutParams) source);
        } else if (source instanceof RelativeLayout.LayoutParams) {
            return new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) source);
        } else if (source instanceof FrameLayout.LayoutParams) {
            return new FrameLayout.LayoutParams((FrameLayout.LayoutParams) source);
        } else if (source instanceof ViewGroup.MarginLayoutParams) {
            return new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) source);
        }
        return new ViewGroup.LayoutParams(source);
    }
}
