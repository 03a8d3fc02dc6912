/*
 * Lists the current user's exam or survey records for one task element. On each resume it requests
 * the list from the server when a network is connected, and otherwise reads the records DALTask
 * saved earlier. An XML response is pulled apart into TaskSurveyRecord objects, which replace the
 * stored list and are then shown; any parse failure falls back to the stored list. Records are
 * sorted by CurrentTimes according to the element type and shown in a RecyclerView, or an
 * empty-text view when there are none. Tapping a record with a non-empty URL passes it, with the
 * title and type, to NavigationController.
 */
package com.fenmenix.phoneclassroom.newui.task.survey;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.adapter.TaskSurveyRecordAdapter;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.common.network.RequestHelper;
import com.fenmenix.phoneclassroom.dao.DALTask;
import com.fenmenix.phoneclassroom.model.TaskSurveyRecord;
import com.fenmenix.phoneclassroom.ui.CustomProgressDialog;
import com.fenmenix.phoneclassroom.utils.L;
import com.fenmenix.phoneclassroom.utils.NetUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TaskSurveyRecordListActivity extends BaseActivity implements TaskSurveyRecordAdapter
        .OnItemClickListener {

    private long mElementActivityId;

    private int mElementType;

    private String mElementTitle;

    private RecyclerView mRecyclerView;

    private DALTask mDALTask;

    private TaskSurveyRecordAdapter mAdapter;

    /**
     * Read from "tasksubordinate_userid" and sent as SubordinateId only when it is non-null.
     */
    private String subordinateUserId;

    /**
     * -1 when the extra is absent; it is still always sent, so the server then receives
     * "taskrecordid" = "-1".
     */
    private long mTaskRecordId;

    /**
     * Decides dataFromSelf in getRemoteData: types 1 and 2 send "0", and any other value,
     * including the default 0, sends "1".
     */
    private int mTaskType;

    /**
     * Both flags default to true and are only handed to the adapter's constructor, so they must be
     * read before initViews.
     */
    private boolean isShowPassState;

    private boolean isShowRecordResult;

    private TextView mTvEmpty;

    private View mAppBar;

    private TextView mTvToolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_survey_record_list);
        mDALTask = DALTask.getDefaultOrEmpty();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        // readParams must come before initViews, because the adapter and the toolbar title are
        // built from the values it reads.
        readParams();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only once, so coming back from a record page reloads the
        // list; offline, the list saved by the last successful parse is shown.
        if (NetUtils.isConnected(getApplicationContext())) {
            getRemoteData();
        } else {
            showLocalRecords();
        }
    }

    private void initViews() {
        mAppBar = findViewById(R.id.appbar);
        mTvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        mTvEmpty = (TextView) findViewById(R.id.tv_empty);
        mTvEmpty.setVisibility(View.GONE);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_surveyRecord);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new TaskSurveyRecordAdapter(getApplicationContext(), isShowPassState, isShowRecordResult);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // For any type other than 2 or 3, no title text is set here.
        if (mElementType == 2) {
            mTvToolbarTitle.setText("考试记录");
        } else if (mElementType == 3) {
            mTvToolbarTitle.setText("调研记录");
        }
    }

    private void readParams() {
        Intent intent = getIntent();
        mElementActivityId = intent.getLongExtra("elementActivityId", 0);
        mElementType = intent.getIntExtra("elementType", 0);
        mElementTitle = intent.getStringExtra("elementTitle");
        subordinateUserId = intent.getStringExtra("tasksubordinate_userid");
        mTaskRecordId = intent.getLongExtra("taskRecordId", -1);
        mTaskType = intent.getIntExtra("task_type", 0);
        isShowPassState = intent.getBooleanExtra("task_is_show_pass_state", true);
        isShowRecordResult = intent.getBooleanExtra("task_is_show_record_result", true);
    }

    /**
     * 获取远程数据
     */
    private void getRemoteData() {
        final CustomProgressDialog dialog = new CustomProgressDialog(this);
        dialog.setMessage("正在加载数据....");
        // The dialog can't be cancelled; it is dismissed in both callbacks, so it stays up until
        // the request ends either way.
        dialog.setCancelable(false);
        dialog.show();
        final String taskElementRecordListUrl = ContentManagement.getContentManagement()
                .getTaskElementRecordListUrl();
        Map<String, String> params = new HashMap<>();
        params.put("UserId", ContentManagement.getContentManagement().getCurrentUser().getServerid());
        // Example: task type 1 sends dataFromSelf "0"; task type 5 sends "1".
        if (mTaskType != 2 && mTaskType != 1) {
            params.put("dataFromSelf", "1");
        } else {
            params.put("dataFromSelf", "0");
        }
        params.put("ElementActivityId", String.valueOf(mElementActivityId));
        params.put("ElementType", String.valueOf(mElementType));
        params.put("taskrecordid", "" + mTaskRecordId);
        if (null != subordinateUserId)
            params.put("SubordinateId", subordinateUserId);
        L.e("任务记录列表请求参数：" + params);
        RequestHelper.getHelper(this).stringRequest(new IStringRequestCallBack() {
            @Override
            public void onResponse(String url, String response) {
                L.e("任务记录列表请求结果：" + response);
                // Parsing runs before the dismiss, and it also saves the records and updates the
                // list views.
                parserElementRecord(response);
                dialog.dismiss();
            }

            @Override
            public void onErrorResponse(String url, VolleyError error) {
                L.e("获取任务记录列表失败" + error.getMessage());
                // Only the dialog is dismissed here; the list on screen keeps what it showed
                // before.
                dialog.dismiss();
            }
        }, null, taskElementRecordListUrl, params);
    }

    private void parserElementRecord(String response) {
        try {
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
            xmlPullParser.setInput(new StringReader(response));
            int eventType = xmlPullParser.getEventType();
            List<TaskSurveyRecord> mRecords = null;
            TaskSurveyRecord mRecord = null;
            // START_DOCUMENT creates the list. Each TaskElementActivityRecord start tag begins a
            // record pre-filled with the current user id and this screen's element id, type and
            // title, and its child tags fill in the rest. Its end tag appends the record to the
            // list, so a response with two such elements yields two records.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        mRecords = new ArrayList<>();
                        break;

                    case XmlPullParser.START_TAG:
                        if (TextUtils.equals("TaskElementActivityRecord", nodeName)) {
                            mRecord = new TaskSurveyRecord();
                            mRecord.setUserId(ContentManagement.getContentManagement().getCurrentUser()
                                    .getServerid());
                            mRecord.setElementActivityId(mElementActivityId);
                            mRecord.setElementType(mElementType);
                            mRecord.setTitle(mElementTitle);
                        } else if (TextUtils.equals("RecordId", nodeName)) {
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, so the next() at the loop's end carries on after that element.
                            mRecord.setRecordId(Long.parseLong(xmlPullParser.nextText()));
                        } else if (TextUtils.equals("RecordSubmitTime", nodeName)) {
                            mRecord.setRecordSubmitTime(xmlPullParser.nextText());
                        } else if (TextUtils.equals("RecordReviewLink", nodeName)) {
                            mRecord.setRecordReviewLink(xmlPullParser.nextText());
                        } else if (TextUtils.equals("RecordProgressCode", nodeName)) {
                            // Text that isn't a number throws NumberFormatException, which is
                            // caught below; the whole response is then dropped in favour of the
                            // stored list.
                            mRecord.setRecordProgressCode(Integer.parseInt(xmlPullParser.nextText()));
                        } else if (TextUtils.equals("CurrentTimes", nodeName)) {
                            mRecord.setCurrentTimes(Integer.parseInt(xmlPullParser.nextText()));
                        } else if (TextUtils.equals("ExamRecordPassState", nodeName)) {
                            mRecord.setExamRecordPassState(Integer.parseInt(xmlPullParser.nextText()));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (TextUtils.equals("TaskElementActivityRecord", nodeName)) {
                            mRecords.add(mRecord);
                            mRecord = null;
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
            // The store is cleared only after the whole document has parsed, so the saved list
            // matches the latest response that parsed in full.
            mDALTask.clearRecordList();
            for (TaskSurveyRecord record : mRecords) {
                mDALTask.saveRecordList(record);
            }
            L.d("调研或考试记录记录解析结果：" + mRecords);
            showRecords(mRecords);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            showLocalRecords();
        } catch (IOException e) {
            e.printStackTrace();
            showLocalRecords();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            showLocalRecords();
        }
    }

    private void showLocalRecords() {
        // Stored records are looked up by current user, element id and element type.
        List<TaskSurveyRecord> taskRecordList =
                mDALTask.getTaskRecordList(ContentManagement.getContentManagement().getCurrentUser()
                        .getServerid(), mElementActivityId, mElementType);
        showRecords(taskRecordList);
    }

    /** Exam records (type 2) in ascending order, survey records (type 3) descending, then shown. */
    private void showRecords(List<TaskSurveyRecord> records) {
        if (mElementType == 2) {
            orderByASC(records);
        } else if (mElementType == 3) {
            orderByDesc(records);
        }
        // Sorting above reorders the given list in place before it goes to the adapter.
        mAdapter.afterClearToAdd(records);
        showEmptyView(records);
    }

    @Override
    public void onItemClick(String elementRecordUrl) {
        // A tap on a record whose URL is null or empty does nothing.
        if (!TextUtils.isEmpty(elementRecordUrl)) {
            NavigationController.getController().toTaskSurveyRecordActivity(this, elementRecordUrl, mElementTitle,
                    mElementType);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void showEmptyView(List<TaskSurveyRecord> mRecords) {
        // A null or empty list hides the RecyclerView and shows the empty text instead.
        if (mRecords == null || mRecords.size() <= 0) {
            mRecyclerView.setVisibility(View.GONE);
            mTvEmpty.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mTvEmpty.setVisibility(View.GONE);
        }
    }

    private void orderByDesc(List<TaskSurveyRecord> surveyRecords) {
        Collections.sort(surveyRecords, new Comparator<TaskSurveyRecord>() {
            @Override
            public int compare(TaskSurveyRecord surveyRecord, TaskSurveyRecord t1) {
                // Negated difference: for CurrentTimes 3 and 5, -(3 - 5) = 2 is positive, so 5
                // sorts before 3, giving descending order.
                return -(surveyRecord.getCurrentTimes() - t1.getCurrentTimes());
            }
        });
    }

    private void orderByASC(List<TaskSurveyRecord> surveyRecords) {
        Collections.sort(surveyRecords, new Comparator<TaskSurveyRecord>() {
            @Override
            public int compare(TaskSurveyRecord surveyRecord, TaskSurveyRecord t1) {
                // For CurrentTimes 3 and 5, 3 - 5 = -2 is negative, so 3 sorts first, giving
                // ascending order.
                return surveyRecord.getCurrentTimes() - t1.getCurrentTimes();
            }
        });
    }
}
