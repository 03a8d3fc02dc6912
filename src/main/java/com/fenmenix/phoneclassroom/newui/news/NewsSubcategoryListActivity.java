/*
 * Shows the subcategories of one parent news category, whose id arrives as a string extra under
 * the parent-category key. onCreate reads that id once. onResume rereads the parent's title and
 * its subcategory list from DALNews each time, reusing one NewsCategoryListAdapter. A tapped row
 * opens a deeper category list when it has children of its own, and its news list otherwise.
 */
package com.fenmenix.phoneclassroom.newui.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.Category;

import java.util.List;

/*
 * 选择某一资讯栏目下的子栏目列表
 */
public class NewsSubcategoryListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final String TAG = NewsSubcategoryListActivity.class.getName();
    private ListView listview;
    private TextView categorytitle;
    private DALNews dalNews = null;
    private long categoryId;
    private NewsCategoryListAdapter listadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_categorylist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeButtonEnabled(true);
        dalNews = DALNews.getDefaultOrEmpty();
        // Must run before loadList, which first runs in onResume and depends on categoryId.
        readParameters();
        listview = (ListView) findViewById(R.id.listview);
        categorytitle = (TextView) findViewById(R.id.tv_title);
        listview.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        // 回到页面时重新读取，未读泡泡随之更新
        loadList();
        super.onResume();
    }

    private void readParameters() {
        Intent intent = getIntent();
        try {
            // A missing extra makes parseLong throw on null. The error is logged and categoryId
            // stays 0, so the page then loads the subcategories of id 0.
            categoryId = Long.parseLong(intent.getStringExtra(NavigationController.ParameterKey_ParentCategoryId));
        } catch (Exception e) {
            Log.getHelper().log("NewsSubcategoryListActivity: 读取parentCategoryId失败.");
            e.printStackTrace();
        }
    }

    private void loadList() {
        Category category = dalNews.getCategoryById(categoryId);
        if (category != null) {
            // If the parent isn't found, the title view keeps whatever text it already had.
            categorytitle.setText(category.getName());
        }
        List<Category> categories = dalNews.getSubCategoryList(categoryId);
        // A null list leaves the previous rows in place rather than clearing them.
        if (categories != null) {
            if (listadapter == null) {
                listadapter = new NewsCategoryListAdapter(LayoutInflater.from(this), categories);
                listview.setAdapter(listadapter);
            } else {
                listadapter.resetDataSource(categories);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Category category = (Category) parent.getAdapter().getItem(position);
        // 还有子栏目的进入下一级栏目列表，否则进入资讯列表
        List<Category> subs = dalNews.getSubCategoryList(category.getId());
        // Unlike goCategory in the top list, no id is skipped here, so every tapped category gets
        // a subcategory lookup.
        if (subs != null && subs.size() > 0) {
            NavigationController.getController().toCategoryListActivity(this, category.getId());
        } else {
            NavigationController.getController().toNewsActivity(this, category);
        }
    }
}
