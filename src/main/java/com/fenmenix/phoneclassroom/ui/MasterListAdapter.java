/*
 * Base for list adapters that keep a model list plus a separate list of checked models for
 * selection. Subclasses supply the id of each model through getItemId(T), and the row views
 * through BaseAdapter's getView. addDateItems appends and resetDataSource replaces the data. Both
 * call notifyDataSetChanged so the list redraws, and a reset also empties the checked list.
 */
package com.fenmenix.phoneclassroom.ui;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class MasterListAdapter<T> extends BaseAdapter {
    protected LayoutInflater inflater;
    protected List<T> listItems;
    private List<T> checkedItems;

    protected MasterListAdapter(LayoutInflater inflater, List<T> dataSource) {
        this.inflater = inflater;
        // The list is kept by reference, so addDateItems adds into the caller's list and
        // resetDataSource clears it.
        this.listItems = dataSource;
        this.checkedItems = new ArrayList<T>();
    }

    @Override
    public Object getItem(int position) {
        if (listItems != null) {
            T model = listItems.get(position);
            if (model != null)
                return model;
        }
        return null;
    }

    /**
     * Returns -1 when there is no list or the entry at that position is null.
     */
    @Override
    public long getItemId(int position) {
        if (listItems != null) {
            T model = listItems.get(position);
            if (model != null)
                return getItemId(model);
        }
        return -1L;
    }

    public abstract long getItemId(T model);

    public void addDateItems(List<T> listModels) {
        if (listItems != null) {
            listItems.addAll(listModels);
        } else {
            listItems = listModels;
        }
        notifyDataSetChanged();
    }

    public void resetDataSource(List<T> dataSource) {
        // The old list is cleared first, unless the same list object is passed back. Clearing it
        // would then empty the new data too.
        if (listItems != null && listItems != dataSource) {
            listItems.clear();
        }

        clearCheckedItem();

        listItems = dataSource;
        notifyDataSetChanged();
    }

    public boolean isChecked(T model) {
        return checkedItems.contains(model);
    }

    public List<T> getCheckedItems() {
        return checkedItems;
    }

    public void setCheckItem(T model) {
        // Duplicates are skipped, as judged by the model's equals through contains.
        if (!checkedItems.contains(model))
            checkedItems.add(model);
    }

    public void removeCheckItem(T model) {
        checkedItems.remove(model);
    }

    public void clearCheckedItem() {
        checkedItems.clear();
    }

    public List<T> getItemList() {
        return listItems;
    }

    public T getItemModel(int position) {
        return (T) getItem(position);
    }

    @Override
    public int getCount() {
        if (listItems != null)
            return listItems.size();
        return 0;
    }

}
