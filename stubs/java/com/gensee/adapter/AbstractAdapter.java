// Stand-in for the Gensee live SDK's AbstractAdapter (not served): a list adapter whose rows come from createView/createViewHolder.
package com.gensee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class AbstractAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    public AbstractAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    protected abstract View createView(LayoutInflater inflater);

    protected abstract AbstractViewHolder createViewHolder(View view);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AbstractViewHolder holder;
        if (convertView == null) {
            convertView = createView(inflater);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AbstractViewHolder) convertView.getTag();
        }
        holder.init(position);
        return convertView;
    }

    public abstract static class AbstractViewHolder {
        public abstract void init(int position);
    }
}
