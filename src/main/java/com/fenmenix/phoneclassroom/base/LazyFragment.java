/*
 * Fragment base that inflates the layout from getLayoutId and calls initViews once the view
 * exists. It calls loadData whenever the fragment is both prepared and visible to the user. The
 * isPrepared flag ties the view lifecycle to the visibility hint.
 */
package com.fenmenix.phoneclassroom.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 使用说明：
 * <p/>
 * 1. 实现getLayoutId()获取layout resource id，用于初始化setContentView
 * 2. 实现initViews()，主要在这个方法里做findViewById，或者添加listener等其它初始化操作 
 * 3. loadData()主要在Fragment可见时在此方法里做加载数据的操作
 */
public abstract class LazyFragment extends Fragment {
	/** Layout view id */
    protected View mView;
	private boolean isPrepared;

	/**
	 * 此方法返回的layout resource id，用于初始化setContentView
	 */
	protected abstract int getLayoutId();

	/**
	 * 在这个方法里做findViewById，或者添加listener等
	 */
	protected abstract void initViews();

	/**
	 * Fragment可见时会执行该方法，在这里请求数据
	 */
	protected abstract void loadData();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layout = getLayoutId();
		// A layout id of 0 falls back to Fragment's default, which supplies no view.
		if (layout != 0) {
			mView = inflater.inflate(layout, container, false);
			return mView;
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
		isPrepared = true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Covers a fragment that is already visible when it is created, where
		// setUserVisibleHint(true) arrived before the views were ready.
		if (isPrepared && getUserVisibleHint())
			loadData();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Runs on each change to visible, so loadData can run many times for one view.
		if (isVisibleToUser && isPrepared) {
			loadData();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Reset here so that a visibility change after the view is gone does not call loadData
		// until a new view is created.
		isPrepared = false;
	}
}
