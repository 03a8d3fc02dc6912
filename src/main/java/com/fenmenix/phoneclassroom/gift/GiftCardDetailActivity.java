/*
 * Shows the task categories attached to one gift card, identified by the giftId and
 * giftCardRecordId extras that GiftCardActivity.giftCardDetail sets. onCreate prepares the toolbar
 * and list, then loadTaskCategory runs two requests in order. TaskServerDataHandler fetches and
 * parses the task category list, and only after that parse succeeds does loadData ask
 * GiftCardHandler for the card detail and pass it to the adapter. One loading dialog spans both
 * requests. An item click opens GiftCardSubDetailActivity when DALTask reports subcategories for
 * it, and NewTaskListActivity otherwise.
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

import com.android.volley.VolleyError;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.adapter.GiftCardAdapter;
import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.GiftCardHandler;
import com.fenmenix.phoneclassroom.bll.TaskServerDataHandler;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.dao.DALTask;
import com.fenmenix.phoneclassroom.model.TaskCategory;
import com.fenmenix.phoneclassroom.newui.task.NewTaskListActivity;
import com.fenmenix.phoneclassroom.utils.L;
import com.fenmenix.phoneclassroom.view.LoadingDialog;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

public class GiftCardDetailActivity extends BaseActivity implements GiftCardAdapter.OnItemClickListener{
    /**
     * Extra keys read in onCreate; GiftCardActivity.giftCardDetail writes them.
     */
    public static final String PARAMS_GIFT_ID = "giftId";
    public static final String PARAMS_GIFT_RECORD_ID = "giftCardRecordId";
    private String mGiftId;
    private String mGiftRecordId;
    private GiftCardAdapter mAdapter;
    private DALTask mDALTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGiftId = getIntent().getStringExtra(PARAMS_GIFT_ID);
        mGiftRecordId = getIntent().getStringExtra(PARAMS_GIFT_RECORD_ID);
        // Answers hasGiftCardSubCategoryList in onItemClick.
        mDALTask = DALTask.getDefaultOrEmpty();
        setContentView(R.layout.activity_gift_card_detail);
        Toolbar actionBar = findViewById(R.id.toolbar);
        final TextView txtParentCategory = findViewById(R.id.txt_parentCategory);
        // This level has no parent path, so the parent label is not clickable and the arrow is
        // hidden. GiftCardSubDetailActivity uses the same layout and shows the path there.
        txtParentCategory.setClickable(false);
        View imgArrow = findViewById(R.id.img_arrow);
        imgArrow.setVisibility(View.INVISIBLE);
        actionBar.setTitle("");
        setSupportActionBar(actionBar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setHomeButtonEnabled(true);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(VkApplication.getContext(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new GiftCardAdapter();
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        loadTaskCategory();
    }

    private void loadTaskCategory(){
        // One dialog covers both requests and is passed to loadData, so the detail request's
        // callbacks can close it too.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setHintText("\u6b63\u5728\u83b7\u53d6\u793c\u54c1\u5361\u4fe1\u606f");
        loadingDialog.show();
        final TaskServerDataHandler taskServerDataHandler = new TaskServerDataHandler(this);
        taskServerDataHandler.requestTaskCategoryAPI(new IStringRequestCallBack() {
            @Override
            public void onResponse(String url, String response) {
                try {
                    // loadData is reached only when parsing throws nothing; on an exception the
                    // trace is printed and the detail request is skipped.
                    taskServerDataHandler.parseTaskCategoryListResponse(response);
                    loadData(loadingDialog);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Dismissed whether or not parsing succeeded. loadData's callbacks check isShowing
                // before cancelling, so a dialog that is already gone is left alone.
                loadingDialog.dismiss();
            }

            @Override
            public void onErrorResponse(String url, VolleyError error) {
                // A failed category request only closes the dialog; the list stays as it was.
                loadingDialog.dismiss();
            }
        }, null);
    }

    private void loadData(final LoadingDialog loadingDialog){
        GiftCardHandler handler = new GiftCardHandler();
        // Subscribed with separate value, error and completion callbacks, each of which closes the
        // dialog if it is still showing.
        handler.loadNetGiftCardDetail(mGiftId, mGiftRecordId)
                .subscribe(new Consumer<List<GiftCardTaskCategory>>() {
                    @Override
                    public void accept(List<GiftCardTaskCategory> taskCategories) throws Exception {
                        if(loadingDialog != null && loadingDialog.isShowing()){
                            loadingDialog.cancel();
                        }
                        // Hands the received categories to the adapter, which drives the list.
                        mAdapter.cleanAfterAddData(taskCategories);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the message is only logged, and the list is left unchanged.
                        L.e("\u83b7\u53d6\u793c\u54c1\u5361\u6570\u636e\u5931\u8d25:" + throwable.getMessage());
                        if(loadingDialog != null && loadingDialog.isShowing()){
                            loadingDialog.cancel();
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        if(loadingDialog != null && loadingDialog.isShowing()){
                            loadingDialog.cancel();
                        }
                    }
                });
    }

    @Override
    public void onItemClick(View view, TaskCategory item) {
        if(mDALTask.hasGiftCardSubCategoryList(item.getId())){
            Intent subIntent = new Intent(this, GiftCardSubDetailActivity.class);
            subIntent.putExtra(GiftCardSubDetailActivity.PARAMS_PARENT_ID, item);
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
