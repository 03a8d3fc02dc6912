/*
 * Binds news categories to list rows showing an icon, the name, the number of news items in the
 * category and all its subcategories, and an unread bubble. Rows are recycled through a ViewHolder
 * stored as the view's tag. Each bind queries DALNews for the category tree and its archives.
 */
package com.fenmenix.phoneclassroom.newui.news;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.bll.ImageLoadHelper;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.Category;
import com.fenmenix.phoneclassroom.model.UserNewsArchives;

import java.util.List;

/**
 * 资讯栏目列表：图标、名称、栏目（含子栏目）的资讯数，有未读时显示泡泡
 */
public class NewsCategoryListAdapter extends com.fenmenix.phoneclassroom.ui.MasterListAdapter<Category> {

    private DALNews dalNews = DALNews.getDefaultOrEmpty();

    public NewsCategoryListAdapter(LayoutInflater inflater, List<Category> datalist) {
        super(inflater, datalist);
    }

    @Override
    public long getItemId(Category model) {
        return model.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.customui_news_category_list_item, parent, false);
            holder = new ViewHolder();
            holder.ico = (ImageView) convertView.findViewById(R.id.img_newCategoryIcon);
            holder.name = (TextView) convertView.findViewById(R.id.categoryname);
            holder.count = (TextView) convertView.findViewById(R.id.categorycount);
            holder.paopao = (ImageView) convertView.findViewById(R.id.newpaopao);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Category category = getItemModel(position);
        // Without an image URL the default icon is set explicitly, so a recycled row never keeps
        // the previous category's picture.
        if (!TextUtils.isEmpty(category.getImageUrl())) {
            ImageLoadHelper.getHelper().loadImage(0, category.getImageUrl(), holder.ico);
        } else {
            holder.ico.setImageResource(R.drawable.categorylist_default_ico);
        }
        holder.name.setText(category.getName());

        // 特殊栏目（证书、通知等，id小于0）和我的报告不显示资讯数
        if (category.getId() >= 0 && category.getId() != Category.DEFAULT_MyReportsCategoryId) {
            // The id list covers the category and every level below it, so the count includes news
            // in subcategories.
            List<Long> categoryIds = dalNews.getCategoryTrees(category).getAllCategoryList();
            List<UserNewsArchives> archives = dalNews.getNewsArchivesByCategoryIds(categoryIds);
            int unread = 0;
            // Example: 5 archives with 2 unread show "5" and the bubble; 5 archives all read show
            // "5" with no bubble; null archives show "0" with no bubble.
            if (archives != null) {
                for (UserNewsArchives archive : archives) {
                    if (!archive.isReaded()) {
                        unread++;
                    }
                }
            }
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(String.valueOf(archives != null ? archives.size() : 0));
            holder.paopao.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        } else {
            // Both branches set the visibility of the count and the bubble because rows are
            // reused. INVISIBLE keeps the count's space in the layout, while the bubble is removed
            // with GONE.
            holder.count.setVisibility(View.INVISIBLE);
            holder.paopao.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the four child views so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView ico;
        TextView name;
        TextView count;
        ImageView paopao;
    }
}
