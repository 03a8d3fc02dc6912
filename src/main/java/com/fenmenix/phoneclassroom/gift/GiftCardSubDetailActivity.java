/*
 * Lists one level of subcategories under a parent TaskCategory for a gift card record, built only
 * from local DAO data. The parent category, record id and optional parent path arrive as extras
 * from GiftCardDetailActivity or from another instance of this activity. loadData pairs each
 * subcategory from DALTask with its counts from DALGiftIdCategoryRelation. A click on an item that
 * has further subcategories opens a deeper instance with the path extended; otherwise it opens
 * NewTaskListActivity.
 */
package com.fenmenix.phoneclassroom.gift;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.adapter.GiftCardAdapter;
import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.dao.DALGiftIdCategoryRelation;
import com.fenmenix.phoneclassroom.dao.DALTask;
import com.fenmenix.phoneclassroom.model.GiftIdCategoryRelation;
import com.fenmenix.phoneclassroom.model.TaskCategory;
import com.fenmenix.phoneclassroom.newui.task.NewTaskListActivity;

import java.util.ArrayList;
import java.util.List;

public class GiftCardSubDetailActivity extends BaseActivity implements GiftCardAdapter.OnItemClickListener{

    /**
     * Holds the serialized parent TaskCategory, not just its id.
     */
    public static final String PARAMS_PARENT_ID = "taskParentId";
    public static final String PARAMS_GIFT_ID = "giftId";
    /**
     * Absent at the first level, where the path is just the parent's name.
     */
    public static final String PARAMS_PARENT_NAME = "parentName";
    private TaskCategory mParentTaskCategory;
    private TextView mTxtParentCategory;
    private String mGiftRecordId;
    private GiftCardAdapter mAdapter;
    private DALTask mDALTask;
    private DALGiftIdCategoryRelation mDALGiftIdCategoryRelation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present; the category's name and id are used below without a null
        // check.
        mParentTaskCategory = (TaskCategory) getIntent().getSerializableExtra(PARAMS_PARENT_ID);
        mGiftRecordId = getIntent().getStringExtra(PARAMS_GIFT_ID);
        mDALTask = DALTask.getDefaultOrEmpty();
        mDALGiftIdCategoryRelation = new DALGiftIdCategoryRelation(VkApplication.getContext());
        setContentView(R.layout.activity_gift_card_detail);
        Toolbar actionBar = findViewById(R.id.toolbar);
        actionBar.setTitle("");
        setSupportActionBar(actionBar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setHomeButtonEnabled(true);
        TextView textView = findViewById(R.id.tv_title);
        textView.setText(mParentTaskCategory.getName());
        mTxtParentCategory = findViewById(R.id.txt_parentCategory);
        String parentName = getIntent().getStringExtra(PARAMS_PARENT_NAME);
        // Builds the breadcrumb. Opened from the detail screen with parent "Math", the label shows
        // "Math". Clicking "Algebra" here passes "Math" as the parent name, so the next screen
        // shows "Math/Algebra".
        if(parentName == null){
            mTxtParentCategory.setText(mParentTaskCategory.getName());
        }else {
            mTxtParentCategory.setText(parentName + "/" + mParentTaskCategory.getName());
        }


        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(VkApplication.getContext(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new GiftCardAdapter();
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        loadData();
    }

    private void loadData(){
        // Starts empty, so a null or empty subcategory list still clears the adapter below.
        List<GiftCardTaskCategory> giftCardTaskCategories = new ArrayList<>();
        List<TaskCategory> list = mDALTask.getGiftCardSubCategoryList(mParentTaskCategory.getId());
        if (list != null  && list.size() > 0) {
            GiftCardTaskCategory giftCardTaskCategory;
            for(TaskCategory taskCategory : list){
                giftCardTaskCategory = new GiftCardTaskCategory();
                giftCardTaskCategory.setTaskCategory(taskCategory);
                // One relation lookup per subcategory, keyed by the record id and the subcategory
                // id.
                GiftIdCategoryRelation relation = mDALGiftIdCategoryRelation.getGiftIdCategoryRelation(mGiftRecordId, taskCategory.getId());
                // Subcategories with no relation row for this record are dropped rather than shown
                // with zero counts.
                if(relation != null){
                    giftCardTaskCategory.setGiftCardTaskCount(relation.getGiftCardTaskCount());
                    giftCardTaskCategory.setGiftCardValidTaskCount(relation.getGiftCardValidTaskCount());
                    giftCardTaskCategories.add(giftCardTaskCategory);
                }
            }
        }
        mAdapter.cleanAfterAddData(giftCardTaskCategories);
    }

    @Override
    public void onItemClick(View view, TaskCategory item) {
        if(mDALTask.hasGiftCardSubCategoryList(item.getId())){
            Intent subIntent = new Intent(this, GiftCardSubDetailActivity.class);
            subIntent.putExtra(GiftCardSubDetailActivity.PARAMS_PARENT_ID, item);
            // The current label text becomes the next screen's prefix, which extends the path one
            // level deeper.
            subIntent.putExtra(PARAMS_PARENT_NAME, mTxtParentCategory.getText());
            subIntent.putExtra(GiftCardSubDetailActivity.PARAMS_GIFT_ID, mGiftRecordId);
            startActivity(subIntent);
        }else {
            Intent taskIntent = new Intent(this, NewTaskListActivity.class);
            taskIntent.putExtra("TASK_CATEGORY", item);
            taskIntent.putExtra("IS_FROM_GIFT", true);
            startActivity(taskIntent);
        }
    }
}
