/*
 * Overlays a page with one of three states, loading, empty or error, inflated from one layout into
 * this RelativeLayout. onLoading, onEmpty and onError each show the outer container with exactly
 * one state view, and onDone hides it all. A tap on the error view switches back to loading and
 * asks the registered callback to fetch again. The describe setters change the text of each state.
 */
package com.fenmenix.phoneclassroom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;

/**
 * 加载Fragment自定义view
 */

public class PagerLoader extends RelativeLayout {

    private onReloadCallback mCallback;
    private RelativeLayout mPageLoaderView;
    private LinearLayout mLoadingView;
    private LinearLayout mEmptyView;
    private LinearLayout mErrorView;
    private TextView mTvLoadingDescribe;
    private TextView mTvEmptyDescribe;
    private TextView mTvErrorDescribe;

    public PagerLoader(Context context) {
        this(context, null);
    }

    public PagerLoader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerLoader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);//系统服务
        // Attaching to this view makes the layout's children children of this view, so
        // findViewById in initView finds them directly.
        inflater.inflate(R.layout.page_loader, this, true);
        initView();

    }

    private void initView() {
        mPageLoaderView = (RelativeLayout)findViewById(R.id.pageLoader);
        mLoadingView = (LinearLayout)findViewById(R.id.view_loading);
        mEmptyView = (LinearLayout)findViewById(R.id.view_empty);
        mErrorView = (LinearLayout)findViewById(R.id.view_error);

        mTvLoadingDescribe = (TextView)findViewById(R.id.tv_loadingDescribe);
        mTvEmptyDescribe = (TextView)findViewById(R.id.tv_empty_Describe);
        mTvErrorDescribe = (TextView)findViewById(R.id.tv_errorDescribe);

        // Without a callback the tap does nothing; with one, the loading state is shown before
        // onReload, so the callback can later call onDone, onEmpty or onError.
        mErrorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    onLoading();
                    mCallback.onReload();
                }
            }
        });
    }

    public void setLoadingDescribe(String describe) {
        // In each describe setter, describe must not be null, and an empty string restores that
        // state's default text.
        if (!describe.isEmpty()) {
            mTvLoadingDescribe.setText(describe);
        } else {
            mTvLoadingDescribe.setText("正在加载数据...");
        }
    }

    public void setEmptyDescribe(String describe) {
        if (!describe.isEmpty()) {
            mTvEmptyDescribe.setText(describe);
        } else {
            mTvEmptyDescribe.setText("暂时没有数据");
        }
    }

    public void setErrorDescribe(String describe) {
        if (!describe.isEmpty()) {
            mTvErrorDescribe.setText(describe);
        } else {
            mTvErrorDescribe.setText("加载错误，请点击重试");
        }
    }

    public void onLoading() {
        mPageLoaderView.setVisibility(VISIBLE);
        mLoadingView.setVisibility(VISIBLE);
        mEmptyView.setVisibility(GONE);
        mErrorView.setVisibility(GONE);
    }

    public void onEmpty() {
        mPageLoaderView.setVisibility(VISIBLE);
        mLoadingView.setVisibility(GONE);
        mEmptyView.setVisibility(VISIBLE);
        mErrorView.setVisibility(GONE);
    }

    public void onError() {
        mPageLoaderView.setVisibility(VISIBLE);
        mLoadingView.setVisibility(GONE);
        mEmptyView.setVisibility(GONE);
        mErrorView.setVisibility(VISIBLE);
    }

    public void onDone() {
        // Hides the outer container as well as each state, so the page underneath shows through.
        mPageLoaderView.setVisibility(GONE);
        mLoadingView.setVisibility(GONE);
        mEmptyView.setVisibility(GONE);
        mErrorView.setVisibility(GONE);
    }

    /**
     * Implemented by the page owner to restart its data load after a tap on the error view.
     */
    public interface onReloadCallback {
        public void onReload();
    }

    public void setOnReloadCallback(onReloadCallback callback) {
        this.mCallback = callback;
    }
}
