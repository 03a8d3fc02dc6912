/*
 * List row for the user's comments. It reuses the index list item layout but fills in only the
 * news info window and the two count labels. Views are looked up on each call instead of being
 * kept in fields, and no click listeners are attached.
 */
package com.fenmenix.phoneclassroom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.UserNewsArchives;

public class MyCommentListItemView extends TableLayout {
    private LayoutInflater inflater;
    public MyCommentListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view, so the lookups in showNews and setEditModel find
        // its children.
        inflater.inflate(R.layout.customui_index_list_item, this);
    }
    /**
     * A null news shows 0 for both counts.
     */
    public View showNews(UserNewsArchives userNewsArchives, News news) {
        long commentCount = 0 ;
        long supportCount = 0 ;
        if (news != null) {
             commentCount = news.getCommentCount();
            supportCount = news.getSupportCount();
        }
        ((NewsInfoWindowView)findViewById(R.id.newsInfoWindowView)).showNews(userNewsArchives,news);
        ((TextView) findViewById(R.id.txt_newscommitcount)).setText(String.valueOf(commentCount));
        ((TextView)findViewById(R.id.txt_newssupportcount)).setText(String.valueOf(supportCount));
        return this;
    }
    /**
     * The edit area is looked up on each call. True shows it; false sets it to GONE so it takes no
     * space.
     */
    public void setEditModel(boolean editModel) {
        LinearLayout editdiv = (LinearLayout) findViewById(R.id.div_editContent);
        if (editModel) {
            editdiv.setVisibility(View.VISIBLE);
        } else {
            editdiv.setVisibility(View.GONE);
        }

    }
}
