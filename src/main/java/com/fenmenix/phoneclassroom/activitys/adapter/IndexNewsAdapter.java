/*
 * Grid adapter over news categories, capped at eight cells. When there are more than eight
 * categories, the last cell becomes a "更多" placeholder. Every other cell loads the category icon
 * and shows an unread dot if any archived news in the category or its subcategories is unread.
 * That check queries DALNews each time a cell is bound.
 */
package com.fenmenix.phoneclassroom.activitys.adapter;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseAdapter;
import com.fenmenix.phoneclassroom.bll.ImageLoadHelper;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.Category;
import com.fenmenix.phoneclassroom.model.UserNewsArchives;

import java.util.List;

/**
 * 首页通知分类宫格：图标、名称、未读标记。
 * 分类超过8个时只显示前7个，第8格为“更多”（IndexFragment 点击第8格进入全部分类）。
 */
public class IndexNewsAdapter extends BaseAdapter<Category> {

    private static final int MAX_ITEM_COUNT = 8;

    private DALNews mDalNews;

    public IndexNewsAdapter(FragmentActivity activity, DALNews dalNews) {
        super(activity);
        this.mDalNews = dalNews;
    }

    @Override
    public int getCount() {
        // 12 categories give 8 cells and 5 give 5.
        return Math.min(super.getCount(), MAX_ITEM_COUNT);
    }

    @Override
    protected View getView(LayoutInflater inflater, int position, View convertView, ViewGroup parent, List<Category> data) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_index_news_category, parent, false);
            holder = new ViewHolder();
            holder.mImgIcon = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.mImgUnread = (ImageView) convertView.findViewById(R.id.img_unread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 更多
        if (data.size() > MAX_ITEM_COUNT && position == MAX_ITEM_COUNT - 1) {
            // The icon is reset and the dot hidden, because a recycled cell may still carry a
            // category's picture and unread mark.
            holder.mImgIcon.setImageResource(R.drawable.categorylist_default_ico);
            holder.mTvName.setText("更多");
            holder.mImgUnread.setVisibility(View.GONE);
            return convertView;
        }

        Category category = data.get(position);
        // A null or empty address uses the default icon, which also clears a picture left in a
        // recycled cell.
        if (!TextUtils.isEmpty(category.getImageUrl())) {
            ImageLoadHelper.getHelper().loadImage(0, category.getImageUrl(), holder.mImgIcon);
        } else {
            holder.mImgIcon.setImageResource(R.drawable.categorylist_default_ico);
        }
        holder.mTvName.setText(category.getName());
        holder.mImgUnread.setVisibility(hasUnread(category) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    // 该分类及其子分类下是否有未读通知
    private boolean hasUnread(Category category) {
        // Collects every id in the category's tree and fetches the news archives for those ids;
        // the first unread archive ends the search.
        List<Long> categoryIds = mDalNews.getCategoryTrees(category).getAllCategoryList();
        List<UserNewsArchives> archives = mDalNews.getNewsArchivesByCategoryIds(categoryIds);
        // A null result counts as nothing unread.
        if (archives != null) {
            for (UserNewsArchives archive : archives) {
                if (!archive.isReaded()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static class ViewHolder {
        private ImageView mImgIcon;
        private TextView mTvName;
        private ImageView mImgUnread;
    }
}
