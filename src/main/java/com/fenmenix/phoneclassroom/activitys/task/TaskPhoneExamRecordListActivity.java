/*
 * Shows the exam records of one task record as a list that can be sorted by time or by score.
 * readParameters parses the task record id from the intent and loads its element records. init
 * sets the title, wires the scroll indicator and the two sort headers, then loads the list in its
 * default order. Each header tap flips that header's mode, queries the records again with the
 * header's code and a reverse flag, and hands them to loadRecordList. loadRecordList shows either
 * the list or the not-found label and keeps one adapter, whose rows open the exam screen for the
 * tapped record.
 */
package com.fenmenix.phoneclassroom.activitys.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.dao.DALRdpacRenew;
import com.fenmenix.phoneclassroom.dao.DALTask;
import com.fenmenix.phoneclassroom.model.TaskElementRecord;
import com.fenmenix.phoneclassroom.model.TaskRecord;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExam;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamRecord;
import com.fenmenix.phoneclassroom.ui.MasterListAdapter;

import java.util.ArrayList;
import java.util.List;

public class TaskPhoneExamRecordListActivity extends BaseActivity
{
    /**
     * Sort states for each header: Order_None holds only until the header is first tapped, after
     * which it alternates between Order_Down and Order_Up.
     */
    private static final int Order_None = 0;
    private static final int Order_Down = 1;
    private static final int Order_Up = 2;

    private ListView list_examrecord;
    private LinearLayout lay_timeorder;
    private ImageView img_timeorderico;
    private LinearLayout lay_scoreorder;
    private ImageView img_scoreorderico;
    private TextView lbl_examrecordnotfound;
    private ImageButton img_down;
    private TextView lbl_title;
    /**
     * Stays 0 when the extra is missing or not numeric, because readParameters catches the parse
     * failure.
     */
    private long taskRecordId;
    /**
     * The two headers keep separate modes, so tapping one does not reset the other or hide its
     * icon.
     */
    private int currentTimeOrderMode = Order_None;
    private int currentScoreOrderMode = Order_None;
    private DALRdpacRenew dalRdpacRenew = DALRdpacRenew.getDefaultOrEmpty();
    private DALTask dalTask = DALTask.getDefaultOrEmpty();
    /**
     * Remains null if readParameters fails before the query; it is passed unchanged to every
     * getTaskExamRecordList call.
     */
    private List<TaskElementRecord> taskElementRecordList;
    /**
     * Replaced by every query; it may be null or empty, which loadRecordList turns into the
     * not-found label.
     */
    private List<RdpacRenewExamRecord> recordList;
    /**
     * Created on the first load and reused for every later sort.
     */
    private ExamRecordListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_taskelementphoneexamrecordlist);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The up arrow arrives here as android.R.id.home and closes the screen; every item is
        // reported as handled.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                if (item.getItemId() == android.R.id.home)
                {
                    TaskPhoneExamRecordListActivity.this.finish();
                }
                return true;
            }
        });

        // Order matters: init reads taskRecordId and taskElementRecordList from readParameters and
        // the view fields from findViews.
        this.readParameters();
        this.findViews();
        this.init();
    }

    private void readParameters()
    {
        Intent intent = this.getIntent();
        try
        {
            // A null or non-numeric extra makes parseLong throw, so the element query below is
            // skipped and only a log line is written.
            String taskRecordidstring = intent.getStringExtra("taskRecordId");
            this.taskRecordId = Long.parseLong(taskRecordidstring);
            this.taskElementRecordList = this.dalTask.getTaskElementRecordList(this.taskRecordId, 2);
        } catch (Exception e)
        {
            Log.getHelper().log("TaskPhoneExamRecordListActivity: 读取ParameterKey_Task_TaskRecordId失败.");
            e.printStackTrace();
        }
    }

    private void findViews()
    {
        this.list_examrecord = (ListView) this.findViewById(R.id.list_examrecord);
        this.lay_timeorder = (LinearLayout) this.findViewById(R.id.lay_timeorder);
        this.img_timeorderico = (ImageView) this.findViewById(R.id.img_timeorderico);
        this.lay_scoreorder = (LinearLayout) this.findViewById(R.id.lay_scoreorder);
        this.img_scoreorderico = (ImageView) this.findViewById(R.id.img_scoreorderico);
        this.lbl_examrecordnotfound = (TextView) this.findViewById(R.id.lbl_examrecordnotfound);
        this.img_down = (ImageButton) this.findViewById(R.id.img_down);
        this.lbl_title = (TextView) this.findViewById(R.id.lbl_title);
    }

    private void init()
    {
        // The title comes from the task record looked up with the parsed id.
        TaskRecord taskRecord = this.dalTask.getTaskRecordByRecordId(this.taskRecordId);
        this.lbl_title.setText(taskRecord.getTitle());
        this.list_examrecord.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Hide the "more below" indicator once the last item is visible
                if ((firstVisibleItem + visibleItemCount) == totalItemCount)
                {
                    // Example: firstVisibleItem 3, visibleItemCount 5, totalItemCount 8 gives 8 ==
                    // 8, so the arrow hides; an empty list gives 0 + 0 == 0 and hides it too.
                    img_down.setVisibility(View.INVISIBLE);
                } else
                {
                    img_down.setVisibility(View.VISIBLE);
                }
            }
        });
        this.lay_timeorder.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TaskPhoneExamRecordListActivity.this.setTimeOrder();
            }
        });
        this.lay_scoreorder.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TaskPhoneExamRecordListActivity.this.setScoreOrder();
            }
        });

        // The first load passes 0 with no reverse, so both header icons stay hidden until a header
        // is tapped.
        this.loadDefaultRecordList();
    }

    /**
     * Taps from Order_None or Order_Up go to Order_Down with isReverse false, and taps from
     * Order_Down go to Order_Up with isReverse true, so the states run None, Down, Up, Down, and
     * so on.
     */
    private void setTimeOrder()
    {
        this.img_timeorderico.setVisibility(View.VISIBLE);
        boolean isReverse = false;
        if (this.currentTimeOrderMode == TaskPhoneExamRecordListActivity.Order_None
                || this.currentTimeOrderMode == TaskPhoneExamRecordListActivity.Order_Up)
        {
            this.currentTimeOrderMode = TaskPhoneExamRecordListActivity.Order_Down;
            this.img_timeorderico.setImageResource(R.drawable.rdpac_exam_recordlist_arrow_down);
        } else
        {
            this.currentTimeOrderMode = TaskPhoneExamRecordListActivity.Order_Up;
            this.img_timeorderico.setImageResource(R.drawable.rdpac_exam_recordlist_arrow_up);
            isReverse = true;
        }
        // The list is fetched again from the DAL on each tap rather than reordered in memory; the
        // time header passes 1.
        this.recordList = this.dalRdpacRenew.getTaskExamRecordList(this.taskElementRecordList, 1, isReverse);
        this.loadRecordList();
    }

    /**
     * The same None, Down, Up cycle as setTimeOrder, driven by currentScoreOrderMode and passing 2
     * to the query.
     */
    private void setScoreOrder()
    {
        this.img_scoreorderico.setVisibility(View.VISIBLE);
        boolean isReverse = false;
        if (this.currentScoreOrderMode == TaskPhoneExamRecordListActivity.Order_None
                || this.currentScoreOrderMode == TaskPhoneExamRecordListActivity.Order_Up)
        {
            this.currentScoreOrderMode = TaskPhoneExamRecordListActivity.Order_Down;
            this.img_scoreorderico.setImageResource(R.drawable.rdpac_exam_recordlist_arrow_down);
        } else
        {
            this.currentScoreOrderMode = TaskPhoneExamRecordListActivity.Order_Up;
            this.img_scoreorderico.setImageResource(R.drawable.rdpac_exam_recordlist_arrow_up);
            isReverse = true;
        }
        this.recordList = this.dalRdpacRenew.getTaskExamRecordList(this.taskElementRecordList, 2, isReverse);
        this.loadRecordList();
    }

    private void loadDefaultRecordList()
    {
        this.recordList = this.dalRdpacRenew.getTaskExamRecordList(this.taskElementRecordList, 0, false);
        this.loadRecordList();
    }

    private void loadRecordList()
    {
        // Null and empty results both show the not-found label instead of the list.
        if (this.recordList != null && this.recordList.size() > 0)
        {
            this.list_examrecord.setVisibility(View.VISIBLE);
            this.lbl_examrecordnotfound.setVisibility(View.GONE);
        } else
        {
            this.lbl_examrecordnotfound.setVisibility(View.VISIBLE);
            this.list_examrecord.setVisibility(View.GONE);
        }
        if (this.adapter == null)
        {
            this.adapter = new ExamRecordListAdapter(this.getLayoutInflater(), this.recordList);
        } else
        {
            // resetDataSource ignores null, so after a null result the adapter keeps its old rows
            // while the list view is hidden.
            this.adapter.resetDataSource(this.recordList);
        }
        // Called on reuse as well, so the list view is rebound to the adapter after its data has
        // been swapped.
        this.list_examrecord.setAdapter(this.adapter);
    }

    /**
     * Binds each exam record to a row showing its exam title, score, time used and pass state, and
     * opens that record when the row is tapped.
     */
    public class ExamRecordListAdapter extends MasterListAdapter<RdpacRenewExamRecord>
    {
        private List<View> itemViewList = new ArrayList<View>();

        public ExamRecordListAdapter(LayoutInflater inflater, List<RdpacRenewExamRecord> dataSource)
        {
            super(inflater, dataSource);
        }

        @Override
        public void resetDataSource(List<RdpacRenewExamRecord> dataSource)
        {
            // A null source leaves the current rows in place.
            if (dataSource != null)
            {
                try
                {
                    this.itemViewList.clear();
                } catch (Exception e)
                {
                }
                super.resetDataSource(dataSource);
            }
        }

        @Override
        public long getItemId(RdpacRenewExamRecord record)
        {
            // The row id is the exam id, not the record id, so two records of the same exam share
            // an id.
            return record.getExamid();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            RdpacRenewExamRecord examRecord = this.getItemModel(position);
            // The holder and its click listener are made once per inflated row; recycled rows
            // reuse them and only have their fields rebound below.
            if (convertView == null)
            {
                convertView = this.inflater.inflate(R.layout.customui_rdpac_renew_exam_record_list_item, null);
                Holder holder = new Holder();
                holder.lbl_title = (TextView) convertView.findViewById(R.id.lbl_title);
                holder.lbl_score = (TextView) convertView.findViewById(R.id.lbl_score);
                holder.lbl_time = (TextView) convertView.findViewById(R.id.lbl_time);
                holder.img_state = (ImageView) convertView.findViewById(R.id.img_state);
                holder.onclickListener = new TheOnClickListener();
                convertView.setOnClickListener(holder.onclickListener);
                convertView.setTag(holder);
            }
            Holder holder = (Holder) convertView.getTag();
            // The exam is looked up on every bind to get its title.
            RdpacRenewExam exam = TaskPhoneExamRecordListActivity.this.dalRdpacRenew.getRdpacRenewExamById(examRecord.getExamid());
            // Numbering starts at 1: position 0 with exam title "Quiz" shows "[1].Quiz".
            holder.lbl_title.setText(String.format("[%s].%s", (position + 1), exam.getTitle()));
            holder.lbl_score.setText(TaskPhoneExamRecordListActivity.this.getResources().getString(R.string.rdpac_examlist_item_score, examRecord.getScore()));
            // Seconds become milliseconds through the long literal 1000L, so the product is
            // computed as a long.
            Tools.Timestamp useTime = Tools.getTools().getTimestamp(examRecord.getUseSeconds() * 1000L);
            holder.lbl_time.setText(TaskPhoneExamRecordListActivity.this.getResources().getString(R.string.rdpac_exam_record_list_item_time, useTime.getTotalMinute(), useTime.getSeconds()));
            if (examRecord.isPassed())
            {
                holder.img_state.setImageResource(R.drawable.rdpac_exam_passed);
            } else
            {
                holder.img_state.setImageResource(R.drawable.rdpac_exam_nopassed);
            }
            // Updated on every bind, so a recycled row opens the record it currently shows rather
            // than the one it was created for.
            holder.onclickListener.examId = examRecord.getExamid();
            holder.onclickListener.examRecordId = examRecord.getId();
            return convertView;
        }

        /**
         * Caches a row's child views and its listener through the view tag so that findViewById
         * runs only when a row is inflated.
         */
        public class Holder
        {
            public TextView lbl_title;
            public TextView lbl_score;
            public TextView lbl_time;
            public ImageView img_state;
            public TheOnClickListener onclickListener;
        }

        public class TheOnClickListener implements View.OnClickListener
        {
            public long examId;
            public long examRecordId;

            @Override
            public void onClick(View v)
            {
                // Opens the exam screen with this row's exam id and record id, plus the fixed
                // arguments 1 and false.
                NavigationController.getController().
                        toRdpacRenewExamActivity(TaskPhoneExamRecordListActivity.this, examId, examRecordId, 1, false);
            }
        }
    }
}
