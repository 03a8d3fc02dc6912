/*
 * Base class for RecyclerView adapters that keeps items in mTList. Creating and binding view
 * holders are passed to onCustomCreateViewHolder and onCustomBindViewHolder. The create hook gets
 * an inflater made once from the constructor's Context, and the bind hook gets the whole list.
 */
package com.fenmenix.phoneclassroom.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
	private LayoutInflater mInflater;
	protected List<T> mTList = new ArrayList<T>();

	public BaseRecyclerAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public VH onCreateViewHolder(ViewGroup parent, int viewType) {
		return onCustomCreateViewHolder(mInflater, parent, viewType);
	}

	@Override
	public void onBindViewHolder(VH holder, int position) {
		onCustomBindViewHolder(holder, position, mTList);
	}

	@Override
	public int getItemCount() {
		return mTList == null ? 0 : mTList.size();
	}

	public void afterClearToAdd(List<T> data) {
		// Null or empty input is ignored, so an empty result never clears items already shown; any
		// change redraws everything through notifyDataSetChanged.
		if (data != null && data.size() > 0) {
			mTList.clear();
			mTList.addAll(data);
			notifyDataSetChanged();
		}
	}

	public void notClearToAdd(List<T> data) {
		if (data != null && data.size() > 0) {
			// Adds after the items already held; for example, 10 held plus 5 loaded gives 15.
			mTList.addAll(data);
			notifyDataSetChanged();
		}
	}

	public abstract VH onCustomCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

	public abstract void onCustomBindViewHolder(VH holder, int position, List<T> data);
}
