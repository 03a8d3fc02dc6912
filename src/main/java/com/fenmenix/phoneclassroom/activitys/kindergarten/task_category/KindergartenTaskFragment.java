/*
 * Shows the top-level task categories in a pull-to-refresh list and opens the matching task screen
 * when one is tapped. A request through TaskServerDataHandler returns to onResponse or
 * onErrorResponse, and both paths end by reading categories from DALTask into the adapter. The
 * list therefore shows what the local store holds rather than the raw response. The first load
 * runs in onActivityCreated. After that, refresh reloads on demand, and pulling down from the top
 * sends a new request.
 */
package com.fenmenix.phoneclassroom.activitys.kindergarten.task_category;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.orhanobut.logger.Logger;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.task.MainTaskFragment;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.bll.TaskServerDataHandler;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.dao.DALTask;
import com.fenmenix.phoneclassroom.model.TaskCategory;
import com.fenmenix.phoneclassroom.newui.task.NewTaskListActivity;
import com.fenmenix.phoneclassroom.newui.task.pps.manager.SubordinateAboutPPSActivity;
import com.fenmenix.phoneclassroom.newui.task.pps.student.StudentTaskActivity;
import com.fenmenix.phoneclassroom.newui.task.subordinate.SubordinateActivity;

import java.util.Date;
import java.util.List;

/**
 * 任务页，<br>
 * 该类用于创建任务界面。
 *
 */
public class KindergartenTaskFragment extends MainTaskFragment implements
        IStringRequestCallBack, AdapterView.OnItemClickListener {
    public static final String TAG = KindergartenTaskFragment.class.getName();

    /**
     * Stays true until the first load in onActivityCreated, so refresh does nothing before the
     * views and adapter are created in initViews.
     */
    private boolean isFirstVisible = true;

    private View mView;
    private PullToRefreshListView mLvTaskCategory;
    private KindergartenTaskCategoryAdapter mAdapter;
    private TaskServerDataHandler dataHandler;

    private DALTask dalTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dalTask = DALTask.getDefaultOrEmpty();

        // Created once per fragment and reused for every request, for reading the sync time and
        // for parsing responses.
        dataHandler = new TaskServerDataHandler(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.kindergarten_fragment_listview_task_category, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must exist before loadDatas, because the response callbacks use the list and the
        // adapter.
        initViews();
        loadDatas();
        isFirstVisible = false;
    }

    private void initViews() {
        mLvTaskCategory = mView.findViewById(R.id.lv_taskCategory);
        mLvTaskCategory.setOnItemClickListener(this);
        mAdapter = new KindergartenTaskCategoryAdapter(getActivity().getApplicationContext());
        mLvTaskCategory.setAdapter(mAdapter);
        TextView emptyView = mView.findViewById(R.id.tv_empty);
        mLvTaskCategory.setEmptyView(emptyView);
        // 下拉刷新,设置模式。模式共有：禁止模式、上拉加载，下拉刷新，两种模式都支持
        mLvTaskCategory.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 下拉刷新的监听器
        mLvTaskCategory
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        downloadData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                    }
                });
    }

    /**
     * 加载任务数据
     */
    public void loadDatas() {
        // Reads the stored last sync time and passes it through Tools before requesting fresh
        // data.
        String lastUpDate = dataHandler
                .getLastSyncDateTime();
        Tools.getTools().lastUPDateFormString(lastUpDate);
        downloadData();
    }

    /**
     * 下载获取数据
     */
    private void downloadData() {
        // This fragment is the callback, so results arrive in onResponse or onErrorResponse.
        dataHandler.requestTaskCategoryAPI(
                this, null);
    }

    /**
     * 返回Task Category数据列表
     */
    @Override
    public void onResponse(String url, String result) {
        Log.d(TAG, "\u83b7\u53d6TaskCategory API\u8fd4\u56de\u503c:" + result);
        try {
            // The sync time is stamped before parsing, so it moves forward even if parsing then
            // throws. A parse failure is only logged.
            dataHandler.setLastUpdateTime(Tools.getTools().DateToLastUpdateString(new Date()));

            dataHandler.parseTaskCategoryListResponse(result);
        } catch (Exception e) {
            Log.e(TAG, "\u89e3\u6790TasksCategoryList API\u8fd4\u56de\u4fe1\u606f\u65f6\u51fa\u73b0\u9519\u8bef: " + e.getMessage());
            e.printStackTrace();
        }
        // The refresh indicator stops and the list is redrawn from local data whether or not
        // parsing succeeded.
        mLvTaskCategory.onRefreshComplete();
        // 加载数据信息
        loadList();
    }

    @Override
    public void onErrorResponse(String url, VolleyError error) {
        // 完成下拉刷新
        mLvTaskCategory.onRefreshComplete();
        Logger.e("\u5931\u8d25", error);
        // After a network failure the list is still filled from what DALTask already holds, and
        // then a long toast reports the connection error.
        loadList();
        Toast.makeText(getActivity(), R.string.Error_DoNotConnectionServer,
                Toast.LENGTH_LONG).show();
    }

    public void refresh() {
        if (!isFirstVisible) {
            loadDatas();
        }
    }

    /**
     * 显示任务分类列表
     */
    private void loadList() {
        // Only a non-empty result replaces the adapter contents. A null or empty result leaves the
        // earlier rows in place, and the empty view shows only while the adapter holds nothing.
        List<TaskCategory> taskCategories = dalTask.getTopCategoryList();
        if (taskCategories != null && taskCategories.size() > 0) {
            mAdapter.afterClearToAdd(taskCategories);
        }
    }

    /**
     * 任务分类列表的每个条目均跳转到对应的内容列表
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter that the list view reports, not from mAdapter directly.
        TaskCategory taskCategory = (TaskCategory) parent.getAdapter().getItem(position);
        long categoryId = taskCategory.getId();
        // A category with children opens the sub-category list and stops there, so only leaf
        // categories reach the special-type checks.
        if (dalTask.hasSubCategoryList(categoryId)) {
            // 跳转到子分类列表
            NavigationController.getController()
                    .toTaskCategoryListActivity(getActivity(), categoryId);
            return;
        }

        // 按分类的特殊类型跳转
        if (taskCategory.getSpecialType() == TaskCategory.SPECIAL_TYPE_LINE_MANAGER) {
            Intent intent = new Intent(getActivity(), SubordinateActivity.class);
            intent.putExtra("TASK_CATEGORY", taskCategory);
            startActivity(intent);
        } else if (taskCategory.getSpecialType() == TaskCategory.SPECIAL_TYPE_PPS_LINE_MANAGER) {
            Intent intent = new Intent(getActivity(), SubordinateAboutPPSActivity.class);
            intent.putExtra("TASK_CATEGORY", taskCategory);
            getActivity().startActivity(intent);
        } else if (taskCategory.getSpecialType() == TaskCategory.SPECIAL_TYPE_PPS_STUDENT) {
            Intent intent = new Intent(getActivity(), StudentTaskActivity.class);
            intent.putExtra("TASK_CATEGORY", taskCategory);
            getActivity().startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), NewTaskListActivity.class);
            intent.putExtra("TASK_CATEGORY", taskCategory);
            getActivity().startActivity(intent);
        }
    }
}
