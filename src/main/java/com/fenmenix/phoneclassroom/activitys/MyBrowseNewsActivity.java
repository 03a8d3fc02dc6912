/*
 * Shows the news items the current user has read, or a no-content label when there are none.
 * onCreate sets the layout, takes the news data object, binds the two views and then calls init.
 * init reads the read-news list and attaches an adapter that draws each item with an index-news
 * list item view and wires its click event.
 */
package com.fenmenix.phoneclassroom.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.UserNewsArchives;
import com.fenmenix.phoneclassroom.ui.IndexNewsListItemView;
import com.fenmenix.phoneclassroom.ui.MasterListAdapter;
import com.fenmenix.phoneclassroom.ui.ViewFactory;

import java.util.List;

public class MyBrowseNewsActivity extends BaseActivity {
    private ListView listvw_browsenews;
    private DALNews dalNews = null;
    private BrowseNewsListAdapter listadapter;
    private View lbl_noContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browsenews);
        // dalNews has to be set before init runs, because init reads the read-news list from it
        // straight away.
        dalNews = DALNews.getDefaultOrEmpty();
        findViews();
        init();
    }

    private void findViews() {
        this.listvw_browsenews = (ListView) findViewById(R.id.browsenews_list);
        this.lbl_noContent = findViewById(R.id.lbl_noContent);
    }

    public void init() {
        List<News> newsList = this.dalNews.getReadedNewsList();

        // A null list and an empty list both take the else branch, which hides the list and shows
        // the label.
        if (newsList != null && newsList.size() > 0) {
            this.lbl_noContent.setVisibility(View.GONE);
            this.listvw_browsenews.setVisibility(View.VISIBLE);
            // The adapter is built only on the first successful call. A later call re-attaches the
            // existing adapter, and that adapter keeps the list it was built with rather than the
            // list just read.
            if (this.listadapter == null) {
                this.listadapter = new BrowseNewsListAdapter(LayoutInflater.from(this), newsList);
            }
            this.listvw_browsenews.setAdapter(this.listadapter);
        } else {
            this.listvw_browsenews.setVisibility(View.GONE);
            this.lbl_noContent.setVisibility(View.VISIBLE);
        }
    }

    public void onClick(View view) {
        int viewID = view.getId();
        if (viewID == R.id.browsenews_btn_back) {
            MyBrowseNewsActivity.this.onBackPressed();
        }
    }

    public class BrowseNewsListAdapter extends MasterListAdapter<News> {
        public BrowseNewsListAdapter(LayoutInflater inflater, List<News> dataSource) {
            super(inflater, dataSource);
        }

        @Override
        public long getItemId(News obj) {
            // Every row reports the same id of -1.
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            News news = getItemModel(position);
            UserNewsArchives unaModel = news.getUserNewsArchives();

            // A new row comes from the view factory, and showNews returns that view. A recycled
            // row is cast back to the item view, so every row this adapter hands out has to come
            // from the factory.
            if (convertView == null) {
                convertView = ViewFactory.getFactory().getIndexNewsListItemView(inflater.getContext()).showNews(unaModel, news);
            } else {
                IndexNewsListItemView infoWindowView = (IndexNewsListItemView) convertView;
                infoWindowView.showNews(unaModel, news);
            }
            if (news != null) {
                IndexNewsListItemView unaView = (IndexNewsListItemView) convertView;
                // The inflater was created from this activity in init, so casting its context to
                // Activity holds here.
                unaView.setNewsClickEvent((Activity) inflater.getContext(), unaModel);
            }
            return convertView;
        }
    }
}
