/*
 * Shows the current user's subordinates for one task category: they are fetched from the server as
 * XML, saved locally and then listed, and tapping one opens the task list for that subordinate.
 * onCreate reads the category from the intent, and initViews builds the list and its state helper.
 * initData then starts loadDataFromNet, which runs the request on the io scheduler and delivers
 * the result on the main thread to parserXml and DALSubordinate. The request lives in
 * mCompositeDisposable, which onPause clears; mLoading lets onResume restart a request that was
 * cleared before it finished.
 */
package com.fenmenix.phoneclassroom.newui.task.subordinate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.adapter.SubordinateListAdapter;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.dao.DALSubordinate;
import com.fenmenix.phoneclassroom.model.Subordinate;
import com.fenmenix.phoneclassroom.model.TaskCategory;
import com.fenmenix.phoneclassroom.net.retrofit.NetHelper;
import com.fenmenix.phoneclassroom.newui.task.NewTaskListActivity;
import com.fenmenix.phoneclassroom.utils.TipHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 下属 列表
 */
public class SubordinateActivity extends BaseActivity {

    /**
     * Category taken from the "TASK_CATEGORY" extra; its id is sent with the request, filters the
     * local query and is stamped on every parsed subordinate.
     */
    private TaskCategory mTaskCategory;

    private TipHelper mTipHelper;
    private SubordinateListAdapter mAdapter;
    private CompositeDisposable mCompositeDisposable;
    /**
     * True from the start of a request until onNext or onError runs, so it stays true if onPause
     * clears the subscription first.
     */
    private boolean mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subordinate);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        // 获取类型
        mTaskCategory = (TaskCategory) getIntent().getSerializableExtra("TASK_CATEGORY");
        if (mTaskCategory != null)
            ((TextView) findViewById(R.id.tv_title)).setText(mTaskCategory.getName());
        initViews();
        initData();
    }


    private void initViews() {
        // Must be created before initData runs, because loadDataFromNet adds its subscription to
        // this container.
        mCompositeDisposable = new CompositeDisposable();
        RecyclerView rvSubordinate = (RecyclerView) findViewById(R.id.rv_subordinate);
        rvSubordinate.setLayoutManager(new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL, false));
        // Switches the list area between the loading, empty, error and done states driven by the
        // request callbacks.
        mTipHelper = new TipHelper(rvSubordinate);
        mTipHelper.setEmptyDescribe("暂无下属列表");
        mAdapter = new SubordinateListAdapter(getApplicationContext());
        rvSubordinate.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new SubordinateListAdapter.OnItemClikListener() {
            @Override
            public void onItemClick(Subordinate subordinate) {
                readGo(subordinate);
            }
        });
    }

    private void initData() {
        loadDataFromNet();
    }

    private void loadDataFromNet() {
        // The current user's server id is passed to the API as the data source.
        String dataSource = ContentManagement.getContentManagement().getCurrentUser().getServerid();
        NetHelper netHelper = NetHelper.getInstance(getApplicationContext());
        mTipHelper.onLoading();
        mLoading = true;
        mCompositeDisposable.add(netHelper.getApiWrapper().getMineSubordinates(dataSource, mTaskCategory
                .getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSubscriber<String>() {

                    @Override
                    public void onNext(String s) {
                        // The adapter is refilled from what DALSubordinate returns for this
                        // category id, not from the parsed list, and this happens whether the
                        // parsed list was empty or not.
                        mLoading = false;
                        List<Subordinate> subordinateList = parserXml(s);
                        // parserXml returns null when parsing fails before START_DOCUMENT is
                        // handled, so both null and an empty list show the empty state and skip
                        // the save.
                        if (subordinateList != null && subordinateList.size() > 0) {
                            DALSubordinate.getInstence(getApplicationContext()).saveSubordinate
                                    (subordinateList);
                            mTipHelper.onDone();
                        } else
                            mTipHelper.onEmpty();
                        mAdapter.afterClearToAdd(DALSubordinate.getInstence(getApplicationContext())
                                .getSubordinateList(mTaskCategory.getId()));
                    }

                    @Override
                    public void onError(Throwable t) {
                        // The adapter keeps whatever rows it already had; only the state helper
                        // changes to the error view.
                        Logger.e(t, "获取下属列表失败");
                        mLoading = false;
                        mTipHelper.onERROR();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }


    /**
     * Walks pull-parser events: START_DOCUMENT creates the list, a Subordinate start tag begins a
     * new object tagged with the category id, child tags fill its fields through nextText, and the
     * Subordinate end tag appends it. For example,
     * <Subordinate><UserId>7</UserId><TaskCount></TaskCount></Subordinate> yields one entry with
     * userId "7" and taskCount 0. On XmlPullParserException or IOException it returns the list
     * built so far.
     */
    private List<Subordinate> parserXml(String data) {
        Logger.xml(data);
        List<Subordinate> subordinateList = null;
        Subordinate curSubordinate = null;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(data));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text and document events; TextUtils.equals accepts null, so
                // those events simply match no tag.
                String nodeName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        subordinateList = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        if (TextUtils.equals(nodeName,"Subordinate")) {
                            curSubordinate = new Subordinate();
                            curSubordinate.setCategoryId(mTaskCategory.getId());
                        }
                        else if (TextUtils.equals(nodeName,"UserId")) {
                            curSubordinate.setUserId(parser.nextText());
                        }
                        else if (TextUtils.equals(nodeName, "UserName")) {
                            curSubordinate.setUserName(parser.nextText());
                        }
                        else if (TextUtils.equals(nodeName, "UserImg")) {
                            curSubordinate.setUserImg(parser.nextText());
                        }
                        else if (TextUtils.equals(nodeName, "Gender")) {
                            curSubordinate.setGender(parser.nextText());
                        }
                        else if (TextUtils.equals(nodeName, "TaskCount")) {
                            // Empty text becomes 0; otherwise the text goes to Integer.parseInt.
                            String taskCount = parser.nextText();
                            curSubordinate.setTaskCount(TextUtils.isEmpty(taskCount) ? 0 : Integer
                                    .parseInt(taskCount));
                        }
                        else if (TextUtils.equals(nodeName, "UnfinishedTaskCount")) {
                            String unFinishedTaskCount = parser.nextText();
                            curSubordinate.setUnFinishedTaskCount(TextUtils.isEmpty
                                    (unFinishedTaskCount) ? 0 : Integer.parseInt
                                    (unFinishedTaskCount));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (TextUtils.equals(nodeName,"Subordinate")) {
                            // The current object is dropped once stored, so the next Subordinate
                            // start tag begins a fresh one.
                            subordinateList.add(curSubordinate);
                            curSubordinate  = null;
                        }
                        break;
                }
                // After nextText the parser sits on that child's end tag, so next() moves past it
                // to the following event.
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return subordinateList;
    }

    /**
     * 用户点击某项之后
     */
    private void readGo(Subordinate subordinate) {
        // Reusing the incoming intent carries the TASK_CATEGORY extra on to NewTaskListActivity
        // alongside the added SUBORDINATE extra.
        Intent intent = getIntent();
        intent.setClass(SubordinateActivity.this, NewTaskListActivity.class);
        intent.putExtra("SUBORDINATE", subordinate);
        startActivity(intent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // clear() disposes the running request but, unlike dispose(), leaves the container open
        // for the add in a later loadDataFromNet.
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed())
            mCompositeDisposable.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only after an interrupted request, when mLoading is still true and no
        // subscription is held. On first launch onCreate has already added one subscription, so
        // size is 1 and no second request starts.
        if (mLoading && mCompositeDisposable != null && mCompositeDisposable.size() == 0)
            loadDataFromNet();
    }
}
