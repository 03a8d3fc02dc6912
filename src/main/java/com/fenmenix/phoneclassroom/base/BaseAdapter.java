/*
 * Base class for ListView adapters that keeps rows in mTList and leaves row creation to
 * subclasses. The abstract getView overload receives the cached LayoutInflater and the whole list.
 * Data is replaced with afterClearToAdd or appended with notClearToAdd.
 */
package com.fenmenix.phoneclassroom.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
	private LayoutInflater mInflater;
	protected Context mContext;
	protected List<T> mTList;

	public BaseAdapter(Context context) {
		this.mContext = context;
		mTList = new ArrayList<T>();
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void afterClearToAdd(List<T> data){
		// A null or empty list is ignored, so this cannot empty the adapter and the old rows stay
		// visible.
		if(data != null && data.size() > 0 ){
			mTList.clear();
			mTList.addAll(data);
			notifyDataSetChanged();
		}
	}
	
	public void notClearToAdd(List<T> data){
		if(data != null && data.size() > 0 ){
			mTList.addAll(data);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mTList == null ? 0 : mTList.size();
	}

	@Override
	public T getItem(int position) {
		return mTList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay stable when the data is replaced or
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView(mInflater, position, convertView, parent, mTList);
	}
	
	protected abstract View getView(LayoutInflater inflater, int position, 
			View convertView, ViewGroup parent, List<T> data);
}
