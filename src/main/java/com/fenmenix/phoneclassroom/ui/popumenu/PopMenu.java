package com.fenmenix.phoneclassroom.ui.popumenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.UserNewsArchives;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情页右上角的下拉菜单（收藏、点赞）
 */
public class PopMenu extends PopupWindow {

    private Context context;
    private LinearLayout container;
    private List<PopupItem> items = new ArrayList<PopupItem>();
    private OnPopMenuItemClickListener onItemClickListener;

    public PopMenu(Context context, int width, int height) {
        super(context);
        this.context = context;
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        setContentView(container);
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 收藏与点赞两项，标题与图标按当前新闻的收藏、点赞状态显示
     */
    public static PopMenu createCommonPopMenu(Context context, OnPopMenuItemClickListener listener,
                                              int width, int height, News news) {
        DALNews dalNews = DALNews.getDefaultOrEmpty();
        PopMenu popMenu = new PopMenu(context, width, height);

        boolean collected = dalNews.getCollectionCountByNewsId(news.getId()) > 0;
        popMenu.addItem(new PopupItem(PopupItem.PopupItemType.Collection,
                context.getString(collected ? R.string.popmenu_collection_cancel : R.string.popmenu_collection),
                collected ? R.drawable.vk_news_collection_ic_checked : R.drawable.vk_news_collection_ic_normal));

        UserNewsArchives archive = dalNews.getUserNewsArchivesByNewsId(news.getId());
        boolean supported = archive != null && archive.isSupport();
        popMenu.addItem(new PopupItem(PopupItem.PopupItemType.Support,
                context.getString(supported ? R.string.popmenu_support_cancel : R.string.popmenu_support),
                supported ? R.drawable.vk_news_support_ic_checked : R.drawable.vk_news_support_ic_normal));

        popMenu.setOnPopMenuItemClickListener(listener);
        return popMenu;
    }

    public void addItem(final PopupItem item) {
        final int position = items.size();
        items.add(item);

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        TextView itemView = new TextView(context);
        itemView.setText(item.getTitle());
        itemView.setTextColor(context.getResources().getColor(R.color.black_font));
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        itemView.setGravity(Gravity.CENTER_VERTICAL);
        itemView.setPadding(padding, padding, padding, padding);
        itemView.setCompoundDrawablePadding(padding / 2);
        itemView.setCompoundDrawablesWithIntrinsicBounds(item.getIconResId(), 0, 0, 0);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, item);
                }
            }
        });
        container.addView(itemView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setOnPopMenuItemClickListener(OnPopMenuItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnPopMenuItemClickListener {
        void onItemClick(int position, PopupItem item);
    }
}
