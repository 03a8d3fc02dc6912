/*
 * Switches a container between five states (empty, error, loading, no network and content) by
 * showing one child and setting the others GONE. Each show method records the state, inflates that
 * state's layout from its resource attribute the first time it is needed and adds it at full size,
 * then calls switchShow. State views are created lazily, so a state that was never shown has no
 * view and switchShow skips it. The content view comes either from its own attribute or from the
 * first child declared in XML.
 */
package com.fenmenix.phoneclassroom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenmenix.phoneclassroom.R;

public class CustomMultipleStatusView extends RelativeLayout {
    /**
     * The constants are only compared inside switchShow; their values matter only in being
     * distinct.
     */
    private static final int STATUS_EMPTY = 0;
    private static final int STATUS_ERROR = 1;
    private static final int STATUS_LOADING = 2;
    private static final int STATUS_NOT_NET = 3;
    private static final int STATUS_CONTENT = 4;

    private View mEmptyView;
    private View mErrorView;
    private View mLoadingView;
    private View mNoNetView;
    private View mContentView;

    private int mEmptyViewId;
    private int mErrorViewId;
    private int mLoadingViewId;
    private int mNoNetViewId;
    private int mContentViewId;

    /**
     * Holds the last requested state; each show method passes it to switchShow right after setting
     * it.
     */
    private int currentViewStatus = STATUS_LOADING;

    private LayoutInflater mInflater;

    /**
     * One MATCH_PARENT params object, passed to addView for every status view.
     */
    private RelativeLayout.LayoutParams mLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

    public CustomMultipleStatusView(Context context) {
        this(context,null);
    }

    public CustomMultipleStatusView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CustomMultipleStatusView(Context context, AttributeSet attrs,int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomMultipleStatusView);
        // getResourceId yields 0 for any attribute left out; only showContent checks for 0 before
        // inflating.
        mEmptyViewId = typedArray.getResourceId(R.styleable.CustomMultipleStatusView_multipleStatus_empty,0);
        mErrorViewId = typedArray.getResourceId(R.styleable.CustomMultipleStatusView_multipleStatus_error,0);
        mLoadingViewId = typedArray.getResourceId(R.styleable.CustomMultipleStatusView_multipleStatus_loading,0);
        mNoNetViewId = typedArray.getResourceId(R.styleable.CustomMultipleStatusView_multipleStatus_notNet,0);
        mContentViewId = typedArray.getResourceId(R.styleable.CustomMultipleStatusView_multipleStatus_content,0);
        typedArray.recycle();
        mInflater = LayoutInflater.from(context);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflater is also obtained in the constructor, so the show methods work without XML
        // inflation.
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void showEmptyView(){
        currentViewStatus = STATUS_EMPTY;
        if(mEmptyView == null){
            // Inflated without a parent, so mLayoutParams sets the size rather than the layout's
            // root attributes. Later calls reuse the existing view instead of inflating again.
            mEmptyView = mInflater.inflate(mEmptyViewId, null);
            addView(mEmptyView,mLayoutParams);
        }
        switchShow(currentViewStatus);
    }

    public void showErrorView(){
        currentViewStatus = STATUS_ERROR;
        if(mErrorView == null){
            mErrorView = mInflater.inflate(mErrorViewId, null);
            addView(mErrorView,mLayoutParams);
        }
        switchShow(currentViewStatus);
    }

    public void showLoading(){
        currentViewStatus = STATUS_LOADING;
        if(mLoadingView == null){
            mLoadingView = mInflater.inflate(mLoadingViewId, null);
            addView(mLoadingView,mLayoutParams);
        }
        switchShow(currentViewStatus);
    }

    public void showNoNetView(){
        currentViewStatus = STATUS_NOT_NET;
        if(mNoNetView == null){
            mNoNetView = mInflater.inflate(mNoNetViewId, null);
            addView(mNoNetView,mLayoutParams);
        }
        switchShow(currentViewStatus);
    }

    public void showContent() {
        currentViewStatus = STATUS_CONTENT;
        if (mContentView == null) {
            // An explicit content attribute takes priority over any child declared in XML; the
            // inflated view is appended like the status views.
            if (mContentViewId != 0) {
                mContentView = mInflater.inflate(mContentViewId, null);
                addView(mContentView,mLayoutParams);
            } else {
                // addView appends, so index 0 is still the first child declared in XML, if there
                // is one. If there is none, content stays null and is then never toggled.
                View first = getChildAt(0);
                // Keeps a status view from being taken as content when no XML child sits at index
                // 0, e.g. when showLoading already added the loading view as the first child.
                if (first != mEmptyView && first != mErrorView && first != mLoadingView && first != mNoNetView) {
                    mContentView = first;
                }
            }
        }
        switchShow(currentViewStatus);
    }

    /**
     * Sets exactly one created view VISIBLE: for STATUS_LOADING (2) the loading view shows and
     * every other non-null view becomes GONE. If the requested state's view is null, all created
     * views end up hidden.
     */
    private void switchShow(int status) {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(status == STATUS_EMPTY ? View.VISIBLE : View.GONE);
        }
        if (mErrorView != null) {
            mErrorView.setVisibility(status == STATUS_ERROR ? View.VISIBLE : View.GONE);
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(status == STATUS_LOADING ? View.VISIBLE : View.GONE);
        }
        if (mNoNetView != null) {
            mNoNetView.setVisibility(status == STATUS_NOT_NET ? View.VISIBLE : View.GONE);
        }
        if (mContentView != null) {
            mContentView.setVisibility(status == STATUS_CONTENT ? View.VISIBLE : View.GONE);
        }
    }
}
