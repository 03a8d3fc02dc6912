/*
 * Shows saved search-history entries as rows of item_lv_search_history, each with the query text
 * and a time string. It uses the same inflate-once, tag-and-reuse ViewHolder pattern through the
 * base class's getView hook. The stored time is formatted by the shared Tools instance's
 * getTimeAgo.
 */
package com.fenmenix.phoneclassroom.activitys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseAdapter;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.model.SearchHistory;

import java.util.List;

public class SearchViewHistoryAdapter extends BaseAdapter<SearchHistory> {

    public SearchViewHistoryAdapter(Context context) {
        super(context);
    }
@Override
    protected View getView(LayoutInflater inflater, int position, View convertView,
            ViewGroup parent, List<SearchHistory> tList) {
        ViewHolder holder = null;
        // The holder and the row are created together only for a fresh row; a recycled row returns
        // its holder from the tag.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_lv_search_history, parent,false);
            holder.mTvSearchHistoryContent = (TextView) convertView.findViewById(R.id.tv_search_history_content);
            holder.mTvSearchHistoryTime = (TextView) convertView.findViewById(R.id.tv_search_history_time);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Reads the item from the base class's mTList field rather than from the tList parameter.
        SearchHistory searchHistory = mTList.get(position);
        holder.mTvSearchHistoryContent.setText(searchHistory.getContent());
        // The raw stored time goes to getTimeAgo, and only the string it returns is shown.
        holder.mTvSearchHistoryTime.setText(Tools.getTools().getTimeAgo(searchHistory.getTime()));
        return convertView;
    }

    private static class ViewHolder{
        private TextView mTvSearchHistoryContent;
        private TextView mTvSearchHistoryTime;

    }
}
