/*
 * Shows the sub-categories of one task category, read from local storage by a numeric id passed as
 * the string extra "parentCategoryId". Each onResume reloads that category. It sets the title,
 * builds a breadcrumb path by walking parent ids up to the top category, and binds the
 * sub-categories to the list. Tapping a row that has children opens another category list.
 * Otherwise the row opens a screen chosen by the category's special type. The nav bar button runs
 * the same type dispatch for the current category.
 */
package com.fenmenix.phoneclassroom.newui.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.dao.DALTask;
import com.fenmenix.phoneclassroom.model.TaskCategory;
import com.fenmenix.phoneclassroom.newui.task.pps.manager.SubordinateAboutPPSActivity;
import com.fenmenix.phoneclassroom.newui.task.pps.student.StudentTaskActivity;
import com.fenmenix.phoneclassroom.newui.task.subordinate.SubordinateActivity;
import com.fenmenix.phoneclassroom.ui.MasterListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/*
 * 选择某一分类下的子分类列表
 *
 */
public class TaskSubcategoryListActivity extends BaseActivity {
    public static final String TAG = TaskSubcategoryListActivity.class.getName();
    private ListView listview;
    private TextView categorytitle;
    private View btn_navbar;
    private DALTask dalTask = null;
    /**
     * Stays at its default 0 when the extra is missing or not numeric, and loadList then looks up
     * that value.
     */
    private long categoryId;
    private TaskCategoryListAdapter listadapter;

    private TextView mTvLink;

    private TextView line_1, line_2, line_3;
    private Button link_1, link_2, link_3, link_4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categorylist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeButtonEnabled(true);
        dalTask = DALTask.getDefaultOrEmpty();
        readParameters();
        findViews();
    }

    @Override
    protected void onResume() {
        // Reloading on every resume refreshes titles and counts after returning from a child
        // screen.
        loadList();
        super.onResume();
    }

    private void findViews() {
        mTvLink = (TextView) findViewById(R.id.link);
        listview = (ListView) findViewById(R.id.listview);
        categorytitle = (TextView) findViewById(R.id.tv_title);
        btn_navbar = findViewById(R.id.btn_navbar);
    }

    private void readParameters() {
        Intent intent = getIntent();
        try {
            categoryId = Long.parseLong(intent.getStringExtra("parentCategoryId"));
        } catch (Exception e) {
            Log.getHelper().log("NewsSubcategoryListActivity: 读取parentCategoryId失败.");
            e.printStackTrace();
        }
    }

    private void loadList() {
        // If the category is not found, or it has no sub-categories, nothing is rebound and the
        // screen keeps what it showed before.
        TaskCategory category = dalTask.getCategoryById(categoryId);
        if (category != null) {
            showParentCategory(category);
            List<TaskCategory> categories = dalTask.getSubCategoryList(categoryId);
            if (categories != null && categories.size() > 0) {
                if (listadapter == null) {
                    listadapter = new TaskCategoryListAdapter(LayoutInflater.from(this), categories);
                } else {
                    listadapter.resetDataSource(categories);
                }
                // The adapter is reused across resumes and set on the list again after each
                // refill.
                listview.setAdapter(listadapter);
                return;
            }
        }
    }

    /**
     * Sets the title, points the nav bar button at the screen that matches the category's special
     * type, and writes the breadcrumb path into mTvLink.
     */
    public void showParentCategory(final TaskCategory currCategory) {
        if (currCategory != null) {
            categorytitle.setText(currCategory.getName());
            // The listener captures this category. It is replaced each time loadList runs, so it
            // always targets the latest loaded instance.
            btn_navbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currCategory.getSpecialType() == TaskCategory.SPECIAL_TYPE_LINE_MANAGER) {
                        Intent intent = new Intent(TaskSubcategoryListActivity.this, SubordinateActivity.class);
                        intent.putExtra("TASK_CATEGORY", currCategory);
                        startActivity(intent);
                    } else if (currCategory.getSpecialType() == TaskCategory.SPECIAL_TYPE_PPS_LINE_MANAGER) {
                        Intent intent = new Intent(TaskSubcategoryListActivity.this, SubordinateAboutPPSActivity.class);
                        intent.putExtra("TASK_CATEGORY", currCategory);
                        startActivity(intent);
                    } else if (currCategory.getSpecialType() == TaskCategory.SPECIAL_TYPE_PPS_STUDENT) {
                        Intent intent = new Intent(TaskSubcategoryListActivity.this, StudentTaskActivity.class);
                        intent.putExtra("TASK_CATEGORY", currCategory);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(TaskSubcategoryListActivity.this, NewTaskListActivity.class);
                        intent.putExtra("TASK_CATEGORY", currCategory);
                        startActivity(intent);
                    }
                }
            });
            // fillCategory fills the list with the current category first, then each ancestor in
            // turn up to the top.
            List<TaskCategory> categories = new ArrayList<>();
            fillCategory(currCategory, categories);
            StringBuffer tmpLink = new StringBuffer();
            // 从顶级分类开始，按父子关系拼出分类路径
            TaskCategory[] currentCategory = new TaskCategory[categories.size()];
            for (TaskCategory tmpscategroy : categories) {
                if (tmpscategroy.isTopCategory()) {
                    currentCategory[0] = tmpscategroy;
                    break;
                }
            }
            // If no top category was collected, for example because a parent lookup returned null,
            // the path text stays empty.
            if (currentCategory[0] != null) {
                tmpLink.append(currentCategory[0].getName());
                Logger.d("category1" + currentCategory[0].getName());
                // Each pass picks the collected category whose parent is the previous level. For
                // collected [C, B, A], where A is the top, B is A's child and C is B's child, the
                // array becomes [A, B, C] and the text becomes A\B\C. The Java literal "\\" is a
                // single backslash.
                for (int i = 1; i < categories.size(); i++) {
                    for (TaskCategory tmpscategroy : categories) {
                        if (tmpscategroy.getParentId() == currentCategory[i - 1].getId()) {
                            currentCategory[i] = tmpscategroy;
                            break;
                        }
                    }
                    // If the chain breaks, the path stops at the last level found.
                    if (currentCategory[i] == null) {
                        break;
                    } else {
                        tmpLink.append("\\");
                        tmpLink.append(currentCategory[i].getName());
                        Logger.d("category1" + currentCategory[i].getName());
                    }
                }
            }
            mTvLink.setText(tmpLink.toString());
        }
    }

    /**
     * Recursively adds a category and then its parent, stopping at a top category or a null
     * lookup. The contains check, which uses equals, stops the walk when a category comes back a
     * second time.
     */
    private void fillCategory(TaskCategory currCategory, List<TaskCategory> categories) {
        if (currCategory != null && !categories.contains(currCategory)) {
            categories.add(currCategory);
            if (!currCategory.isTopCategory()) {
                fillCategory(dalTask.getCategoryById(currCategory.getParentId()), categories);
            }
        }
    }

    public void onClick(View view) {
        final int viewId = view.getId();
        if (viewId == R.id.imgBtn_back) {
            onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home arrow closes this screen. true is returned for every item, whether or
        // not it was handled.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    public class TaskCategoryListAdapter extends MasterListAdapter<TaskCategory> {
        public TaskCategoryListAdapter(LayoutInflater inflater, List<TaskCategory> datalist) {
            super(inflater, datalist);
        }

        /**
         * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
         */
        private class ViewHoder {
            private TextView title; // 名称
            private TextView newscount; // 任务总数
            private ImageView newpaopao; // 未读信息
            private TextView mTvValidCount; // 有效任务数量
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHoder hoder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.customui_category_list_item, null);
                hoder = new ViewHoder();
                hoder.title = (TextView) convertView.findViewById(R.id.categoryname);
                hoder.newscount = (TextView) convertView.findViewById(R.id.tv_totalCount);
                hoder.mTvValidCount = (TextView) convertView.findViewById(R.id.tv_validCount);
                hoder.newpaopao = (ImageView) convertView.findViewById(R.id.newpaopao);
                convertView.setTag(hoder);
            } else {
                hoder = (ViewHoder) convertView.getTag();
            }
            final TaskCategory category = getItemModel(position);
            final long currcatid = category.getId();
            hoder.title.setText(category.getName());
            // The counts are formatted with the device's default locale.
            hoder.newscount.setText(String.format(Locale.getDefault(), "%d", category.getTaskCount()));
            hoder.mTvValidCount.setText(String.format(Locale.getDefault(), "%d", category.getValidTaskCount()));
            // The unread badge is hidden on every row.
            hoder.newpaopao.setVisibility(View.GONE);
            // A new listener is attached on every bind, capturing this row's category and id. This
            // keeps recycled rows correct.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A category with children opens another category list for that child. Only a
                    // leaf category goes on to the special-type dispatch.
                    if (dalTask.hasSubCategoryList(currcatid)) {
                        NavigationController.getController().toTaskCategoryListActivity(TaskSubcategoryListActivity.this, currcatid);
                    } else {
                        //进入任务列表
                        if (category.getSpecialType() == TaskCategory.SPECIAL_TYPE_LINE_MANAGER) {
                            Intent intent = new Intent(TaskSubcategoryListActivity.this, SubordinateActivity.class);
                            intent.putExtra("TASK_CATEGORY", category);
                            startActivity(intent);
                        } else if (category.getSpecialType() == TaskCategory.SPECIAL_TYPE_PPS_LINE_MANAGER) {
                            Intent intent = new Intent(TaskSubcategoryListActivity.this, SubordinateAboutPPSActivity.class);
                            intent.putExtra("TASK_CATEGORY", category);
                            startActivity(intent);
                        } else if (category.getSpecialType() == TaskCategory.SPECIAL_TYPE_PPS_STUDENT) {
                            Intent intent = new Intent(TaskSubcategoryListActivity.this, StudentTaskActivity.class);
                            intent.putExtra("TASK_CATEGORY", category);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(TaskSubcategoryListActivity.this, NewTaskListActivity.class);
                            intent.putExtra("TASK_CATEGORY", category);
                            startActivity(intent);
                        }
                    }
                }
            });
            return convertView;
        }

        @Override
        public long getItemId(TaskCategory model) {
            // The item id is the category id.
            return model.getId();
        }
    }
}
