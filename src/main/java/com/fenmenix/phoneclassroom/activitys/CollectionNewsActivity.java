/*
 * Shows the news articles saved in one collection directory, whose id arrives as a string extra on
 * the launching Intent. onCreate sets the layout, gets the data access object, looks up the views
 * and then calls init. init loads the directory and its news and shows either the list or the
 * empty-state view. The nested adapter draws each row as an IndexNewsListItemView and registers
 * this activity as the row's delete listener, so a delete from a row comes back to
 * deleteCollection against the directory that init stored.
 */
package com.fenmenix.phoneclassroom.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.NewsCollectionHandler;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.CollectionDirectory;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.UserNewsArchives;
import com.fenmenix.phoneclassroom.ui.IndexNewsListItemView;
import com.fenmenix.phoneclassroom.ui.MasterListAdapter;
import com.fenmenix.phoneclassroom.ui.ViewFactory;

import java.util.List;

/**
 * 收藏文章列表
 */
public class CollectionNewsActivity extends BaseActivity implements NewsCollectionHandler.IOnDeleteCollectionListener {

    // listview control
    private ListView listvw_collectionnews;
    // list adapter
    private CollectionNewsListAdapter listadapter;

    private TextView lbl_directorytitle;

    private View view_notfoundnews;

    // local data fectch
    private DALNews dalNews = null;

    private CollectionDirectory currentCollectionDirectory;

    /**
     * Activity's Method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_collectionnews);
        // dalNews must be set before init runs, because every lookup in init goes through it.
        dalNews = DALNews.getDefaultOrEmpty();

        findViews();
        // init writes to the views, so it has to run after findViews has assigned them.
        init();
    }

    /**
     * 初始化
     */
    private void findViews() {
        listvw_collectionnews = (ListView) this.findViewById(R.id.collectionnews_list);
        lbl_directorytitle = (TextView) findViewById(R.id.collectionnews_directory_title);
        view_notfoundnews = findViewById(R.id.view_notfoundnews);
    }

    public void init() {
        Intent intent = getIntent();
        // The id stays -1 when the extra is missing or not numeric, since parseLong throws and the
        // catch only logs it. If the lookup then returns null, the title and both views keep their
        // layout defaults.
        long id = -1;
        try {
            id = Long.parseLong(intent.getStringExtra("collectionDirectoryId"));
        } catch (Exception ex) {

            ex.printStackTrace();
        }
        CollectionDirectory directory = dalNews.getCollectionDirectoryByID(id);
        currentCollectionDirectory = directory;
        if (directory != null) {
            lbl_directorytitle.setText(directory.getName());
            List<News> newsList = dalNews.getNewsByCollectionDirectoryId(id);
            if (newsList != null && newsList.size() > 0) {
                view_notfoundnews.setVisibility(View.GONE);
                listvw_collectionnews.setVisibility(View.VISIBLE);
                // The adapter is built only on the first call that finds news; later calls
                // reattach that same adapter rather than wrapping the newly loaded newsList.
                if (listadapter == null) {
                    listadapter = new CollectionNewsListAdapter(
                            LayoutInflater.from(this), newsList);
                }
                listvw_collectionnews.setAdapter(listadapter);
            } else {
                listvw_collectionnews.setVisibility(View.GONE);
                view_notfoundnews.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 实现 IOnDeleteCollectionListener.deleteCollection(News news)
     * 用于收藏目录中删除收藏文章
     */
    @Override
    public ExecResult deleteCollection(News news) {

        // currentCollectionDirectory is non-null here in practice: rows, and so their delete
        // listeners, only exist when init found a directory.
        return dalNews.deleteCollection(news.getId(), currentCollectionDirectory.getId());
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Only the back button id is handled; any other view id falls through with no effect.
            case R.id.collectionnews_btn_back:
                onBackPressed();
                break;
        }
    }

    public class CollectionNewsListAdapter extends
            MasterListAdapter<News> {
        public CollectionNewsListAdapter(LayoutInflater inflater, List<News> source) {
            super(inflater, source);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            News item = this.getItemModel(position);
            UserNewsArchives userNewsArchive = item.getUserNewsArchives();

            // A new row view is created, and the delete listener attached, only when there is no
            // recycled view. A recycled view keeps its listener and is just refilled through
            // showNews.
            if (convertView == null) {
                IndexNewsListItemView vwItem = ViewFactory.getFactory().getIndexNewsListItemView(
                        inflater.getContext());
                // 设置收藏功能代理
                vwItem.setOnDeleteCollectionListener(CollectionNewsActivity.this);
                convertView = vwItem.showNews(userNewsArchive, item);

            } else {
                ((IndexNewsListItemView) convertView).showNews(userNewsArchive,
                        item);
            }

            // The cast to Activity holds because the adapter's inflater was created from this
            // activity in init.
            if (item != null) {
                ((IndexNewsListItemView) convertView).setNewsClickEvent(
                        (Activity) inflater.getContext(), userNewsArchive);
            }
            return convertView;

        }

        @Override
        public long getItemId(News item) {
            // Every item reports -1, so the list has no per-row ids to tell items apart.
            return -1;
        }

    }
}
