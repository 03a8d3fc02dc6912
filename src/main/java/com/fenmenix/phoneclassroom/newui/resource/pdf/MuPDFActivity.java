/*
 * Opens a local PDF through MuPDFCore and shows one page at a time, with a horizontal thumbnail
 * strip, a page label, a catalog grid overlay, and bookmark and note actions keyed by the resource
 * id. showPage is the single path to a new page: it stores mCurrentPage, redraws the page view if
 * it exists, and updates the label, the strip selection and the bookmark button. The page view is
 * built only after its container is laid out, so a page chosen before then is remembered and shown
 * once the view exists. Bookmarks are stored as one record per page, and the catalog reloads them
 * each time it opens or its tab changes; the note is a single text per resource.
 */
package com.fenmenix.phoneclassroom.newui.resource.pdf;

import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFCore;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.dao.DALResourcePdfNote;
import com.fenmenix.phoneclassroom.dao.DALResourcePdfRecord;
import com.fenmenix.phoneclassroom.model.resource.ResourceCenter;
import com.fenmenix.phoneclassroom.model.resource.ResourcePdfNote;
import com.fenmenix.phoneclassroom.model.resource.ResourcePdfRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 查看资料PDF的界面：当前页、底部页码条、目录（全部页或书签页），可给当前页加书签、写笔记
 */
public class MuPDFActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Supplied by the launching intent; its id keys every bookmark and note query and its name
     * titles the toolbar.
     */
    private ResourceCenter mResourceCenter;
    private String mLocalPath;
    /**
     * Stays null when the file cannot be opened, which onDestroy checks for.
     */
    private MuPDFCore mCore;
    private DALResourcePdfRecord mDALResourcePdfRecord;
    private DALResourcePdfNote mDALResourcePdfNote;

    private FrameLayout mLayoutPage;
    private MuPDFCatalogView mPageView;
    private View mLayoutCatalog;
    private RadioGroup mRgCatalog;
    private GridView mGvCatalog;
    private RecyclerView mRvLink;
    private TextView mTvPage;
    private ImageButton mBtnCollect;

    private MuPDFCatalogAdapter mCatalogAdapter;
    private MuPDFLinkAdapter mLinkAdapter;
    //目录中每个位置显示的页码
    private List<Integer> mCatalogPages = new ArrayList<>();
    /**
     * A zero-based page index; the label shows it plus one.
     */
    private int mCurrentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mupdf);
        mResourceCenter = (ResourceCenter) getIntent().getSerializableExtra(NavigationController.ParameterKey_Resource_Center);
        mLocalPath = getIntent().getStringExtra(NavigationController.ParameterKey_Resource_LOCAL_PATH);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(mResourceCenter.getName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            mCore = new MuPDFCore(this, mLocalPath);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "无法打开该文件", Toast.LENGTH_SHORT).show();
            // Returning here skips initViews, so every view field stays null for the rest of this
            // instance's life.
            finish();
            return;
        }
        mDALResourcePdfRecord = new DALResourcePdfRecord(this);
        mDALResourcePdfNote = new DALResourcePdfNote(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCore != null) {
            mCore.onDestroy();
        }
    }

    private void initViews() {
        mLayoutPage = (FrameLayout) findViewById(R.id.layout_page);
        mLayoutCatalog = findViewById(R.id.layout_catalog);
        mRgCatalog = (RadioGroup) findViewById(R.id.rg_catalog);
        mGvCatalog = (GridView) findViewById(R.id.gv_catalog);
        mRvLink = (RecyclerView) findViewById(R.id.rv_link);
        mTvPage = (TextView) findViewById(R.id.tv_page);
        mBtnCollect = (ImageButton) findViewById(R.id.btn_collect);
        mBtnCollect.setOnClickListener(this);
        findViewById(R.id.tv_catalog).setOnClickListener(this);
        findViewById(R.id.tv_note).setOnClickListener(this);

        mLinkAdapter = new MuPDFLinkAdapter(this, mCore);
        // Every page's size is given to the strip up front so each thumbnail can be sized before
        // it is rendered.
        for (int page = 0; page < mCore.countPages(); page++) {
            mLinkAdapter.setPageSizes(page, mCore.getPageSize(page));
        }
        mLinkAdapter.setOnItemClickListener(new MuPDFLinkAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Strip positions equal page indexes, so tapping a thumbnail opens that page.
                showPage(position);
            }
        });
        mRvLink.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRvLink.setAdapter(mLinkAdapter);

        mCatalogAdapter = new MuPDFCatalogAdapter(this, mCore);
        mGvCatalog.setAdapter(mCatalogAdapter);
        mGvCatalog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mLayoutCatalog.setVisibility(View.GONE);
                // Grid positions are mapped through mCatalogPages because in the bookmark tab
                // position 2 might be, say, page 17.
                showPage(mCatalogPages.get(position));
            }
        });
        mRgCatalog.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Rebuilds the grid from scratch for whichever tab is now checked.
                loadCatalog();
            }
        });

        // 页面视图按容器大小缩放，等容器布局完成后再创建
        mLayoutPage.post(new Runnable() {
            @Override
            public void run() {
                // The size passed is the container's inner area, its width and height minus
                // padding, which the page is scaled to fit; before layout both values would be
                // zero.
                mPageView = new MuPDFCatalogView(MuPDFActivity.this, mCore,
                        new Point(mLayoutPage.getWidth() - mLayoutPage.getPaddingLeft() - mLayoutPage.getPaddingRight(),
                                mLayoutPage.getHeight() - mLayoutPage.getPaddingTop() - mLayoutPage.getPaddingBottom()));
                mLayoutPage.addView(mPageView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                // An empty document never calls showPage, so the label stays at 0/0.
                if (mCore.countPages() > 0) {
                    showPage(mCurrentPage);
                }
            }
        });
        // "0/N" shows that no page has been displayed yet; showPage replaces it.
        mTvPage.setText(String.format(Locale.getDefault(), "%d/%d", 0, mCore.countPages()));
    }

    private void showPage(int page) {
        mCurrentPage = page;
        // Until the posted runnable has run, only the index is kept, and the runnable shows that
        // page later.
        if (mPageView != null) {
            mPageView.setPage(page, mCore.getPageSize(page));
        }
        mTvPage.setText(String.format(Locale.getDefault(), "%d/%d", page + 1, mCore.countPages()));
        mLinkAdapter.setSelectPage(page);
        mRvLink.scrollToPosition(page);
        refreshCollectButton();
    }

    private void refreshCollectButton() {
        // A page counts as bookmarked when a record exists for this resource and page; otherwise
        // the button is dimmed to 30% opacity.
        boolean collected = mDALResourcePdfRecord.queryPdfRecord(mResourceCenter.getId(), mCurrentPage) != null;
        mBtnCollect.setAlpha(collected ? 1f : 0.3f);
    }

    /**
     * 按目录标签填充：全部页，或只有加了书签的页
     */
    private void loadCatalog() {
        // Records are fetched for both tabs because the adapter marks bookmarked pages in either
        // tab.
        List<ResourcePdfRecord> records = mDALResourcePdfRecord.queryPdfRecord(mResourceCenter.getId());
        mCatalogAdapter.clear();
        mCatalogAdapter.setPageRecords(records);
        mCatalogPages.clear();
        // The bookmark tab lists pages in the order the records are returned, and a null result
        // gives an empty grid.
        if (mRgCatalog.getCheckedRadioButtonId() == R.id.rb_catalog_record) {
            if (records != null) {
                for (ResourcePdfRecord record : records) {
                    mCatalogPages.add(record.getPage());
                }
            }
        } else {
            for (int page = 0; page < mCore.countPages(); page++) {
                mCatalogPages.add(page);
            }
        }
        for (int position = 0; position < mCatalogPages.size(); position++) {
            int page = mCatalogPages.get(position);
            // Each grid position gets the size of the page it shows along with that page number,
            // for example position 0 with page 17 in the bookmark tab.
            mCatalogAdapter.setPageSizes(position, mCore.getPageSize(page), page);
        }
        mCatalogAdapter.notifyDataSetChanged();
    }

    private void toggleCollect() {
        // With no pages there is no current page to bookmark.
        if (mCore.countPages() <= 0) {
            return;
        }
        long resourceId = mResourceCenter.getId();
        if (mDALResourcePdfRecord.queryPdfRecord(resourceId, mCurrentPage) != null) {
            mDALResourcePdfRecord.deletePdfRecord(resourceId, mCurrentPage);
            Toast.makeText(this, "已取消书签", Toast.LENGTH_SHORT).show();
        } else {
            // The new bookmark is stamped with the server id of the signed-in user.
            String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
            mDALResourcePdfRecord.savePdfRecord(new ResourcePdfRecord(resourceId, mCurrentPage, userId));
            Toast.makeText(this, "已添加书签", Toast.LENGTH_SHORT).show();
        }
        refreshCollectButton();
        // An open catalog is rebuilt at once so its bookmark tab and marks reflect the change.
        if (mLayoutCatalog.getVisibility() == View.VISIBLE) {
            loadCatalog();
        }
    }

    private void showNoteDialog() {
        final long resourceId = mResourceCenter.getId();
        final EditText editText = new EditText(this);
        editText.setMinLines(5);
        editText.setGravity(Gravity.TOP | Gravity.START);
        // The note is looked up by resource id alone, so all pages of the document share it; any
        // saved text is pre-filled into the editor.
        ResourcePdfNote note = mDALResourcePdfNote.queryResourcePdfNote(resourceId);
        if (note != null) {
            editText.setText(note.getContent());
        }
        new AlertDialog.Builder(this)
                .setTitle("笔记")
                .setView(editText)
                .setNegativeButton("取消", null)
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
                        // Saving writes the whole edited text; cancelling discards the edits and
                        // leaves storage untouched.
                        mDALResourcePdfNote.saveResourcePdfNote(
                                new ResourcePdfNote(resourceId, editText.getText().toString(), userId));
                        Toast.makeText(MuPDFActivity.this, "笔记已保存", Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_collect) {
            toggleCollect();
        } else if (v.getId() == R.id.tv_catalog) {
            // The catalog button toggles the overlay and reloads it on each open so it shows the
            // latest bookmarks.
            if (mLayoutCatalog.getVisibility() == View.VISIBLE) {
                mLayoutCatalog.setVisibility(View.GONE);
            } else {
                loadCatalog();
                mLayoutCatalog.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.tv_note) {
            showNoteDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // The null check covers the case where onCreate returned early and the views were never
        // looked up.
        if (mLayoutCatalog != null && mLayoutCatalog.getVisibility() == View.VISIBLE) {
            // The first back press closes the catalog overlay; only a second press leaves the
            // screen.
            mLayoutCatalog.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }
}
