/*
 * Shows the elements of one task unit as a list, such as courses, exams, surveys, certificates,
 * homework and live video, and sends a tap on each row's button to the matching screen. onCreate
 * reads the launch extras and fills the list from the local DALTask store. Every later onResume
 * asks the server for the single task, lets TaskServerDataHandler parse the reply into that store,
 * and rebuilds the list from it. The adapter copies each bound record into the row's reusable
 * click listener, whose onClick picks a route by element type: online answering, a record list,
 * claiming or viewing a certificate, or joining a live classroom. A live join goes through the
 * shared static Player; its listener posts result codes to VideoLiveHandler, which closes the join
 * dialog and opens the live screen on success.
 */
package com.fenmenix.phoneclassroom.newui.task;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.entity.UserInfo;
import com.gensee.player.OnPlayListener;
import com.gensee.player.Player;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.bll.TaskContext;
import com.fenmenix.phoneclassroom.bll.TaskServerDataHandler;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.dao.DALTask;
import com.fenmenix.phoneclassroom.dao.DALUser;
import com.fenmenix.phoneclassroom.model.MineCert;
import com.fenmenix.phoneclassroom.model.TaskCategory;
import com.fenmenix.phoneclassroom.model.TaskElementRecord;
import com.fenmenix.phoneclassroom.model.TaskRecord;
import com.fenmenix.phoneclassroom.model.TaskUnitRecord;
import com.fenmenix.phoneclassroom.model.User;
import com.fenmenix.phoneclassroom.net.retrofit.NetHelper;
import com.fenmenix.phoneclassroom.ui.CustomProgressDialog;
import com.fenmenix.phoneclassroom.ui.EditTextDialog;
import com.fenmenix.phoneclassroom.ui.MasterListAdapter;
import com.fenmenix.phoneclassroom.utils.ScreenUtils;
import com.fenmenix.phoneclassroom.view.CustomSingleDialog;
import com.fenmenix.phoneclassroom.view.LoadingDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class TaskElementListActivity extends BaseActivity {

    /**
     * Message codes that VideoLivePlayerListener posts through mHandler.
     * VideoLiveHandler.handleMessage switches on them, and every one of them cancels the join
     * progress dialog before any further action.
     */
    interface HANDlER{
        int VIDEO_LIVE_ERROR_TOKEN=1;
        int VIDEO_LIVE_NOT_START=2;
        int VIDEO_LIVE_SUCCESS_TOKEN=3;
        int VIDEO_LIVE_NOT_NET=4;
        int VIDEO_LIVE_NET_TIME_OUT=5;
    }
    
    public static final String TAG = TaskElementListActivity.class.getName();

    /**
     * Local task store. The title lookups, the unit lookup and every list rebuild read from it, so
     * the screen only shows what a parse or an earlier sync saved there.
     */
    private DALTask                     dalTask                     = null;
    private ListView                    listview;
    private View                        view_notfound;
    private TextView                    lbl_title;
    /**
     * Set to -1 when the intent lacks the extra. It is passed to the survey record list and set on
     * a certificate item, and the certificate detail only opens when it is above 0.
     */
    private long                        mTaskRecordId;
    /**
     * Set to 0 when the extra is absent. Only type 0 lets downloadDatas refresh from the server;
     * any other value keeps the screen on local data.
     */
    private int                         mTaskType;
    /**
     * Lets the first onResume skip the server refresh, because it directly follows onCreate, which
     * has already called loadList.
     */
    private boolean                     isfirst                     = true;
    /**
     * Shown by downloadDatas and dismissed at the top of loadList, which both request callbacks
     * call, so a finished request always closes it.
     */
    private ProgressDialog              progressDialog              = null;
    /**
     * Title of the unit's parent task record, resolved in readParameters. It stays null when the
     * unit or the record is not in the store, and is used as the activity name of a certificate.
     */
    private String                      taskRecordTitle;
    /**
     * Category looked up from TaskContext.currentCategoryId. Exam rows compare its special type
     * with SPECIAL_TYPE_ANSWER_EXAM to decide on the limit-count area, the ranking button and the
     * direct online route.
     */
    private TaskCategory                currentCategory;
    /**
     * Sent with the single-task request and passed to the survey record list; it is null when the
     * extra is absent.
     */
    private String subordinateUserId;

    /**
     * Public and static, so the latest join parameters live at class level; each initInitParam
     * call replaces it with a fresh instance.
     */
    public static InitParam initParam;
    /**
     * One Player shared by all instances of this activity; initPlayer joins every live room
     * through it.
     */
    public static Player mPlayer = new Player();
    /**
     * Created first in onCreate, so it exists before any row can start a join whose callbacks post
     * to it.
     */
    private VideoLiveHandler mHandler;
    /**
     * Created by initInitParam. The handler cases and the listener's onErr and onJoin close it, so
     * those paths expect a join to have started first.
     */
    private CustomProgressDialog mCustomProgressDialog;
    private VideoLivePlayerListener mVideoLivePlayerListener = new VideoLivePlayerListener();
    /**
     * Written by getView for each bound row and again by the live-video click just before joining,
     * so startAtivity reads the values of the row that was tapped last.
     */
    private String videoTitle;
    private String name;


    /**
     * Order matters. mHandler and dalTask must exist before readParameters looks records up,
     * findViews must bind the widgets before loadList writes to them, and dataHandler must exist
     * before any later onResume calls downloadDatas.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new VideoLiveHandler(this);
        setContentView(R.layout.activity_taskelementlist);
        dalTask = DALTask.getDefaultOrEmpty();
        dataHandler = new TaskServerDataHandler(this);
        readParameters();
        findViews();
        loadList();
    }
    
    /**
     * Builds the single-task server request and parses its reply; the parse writes into the local
     * store that loadList then reads.
     */
    private TaskServerDataHandler dataHandler;

    /**
     * Skips the refresh on the first resume because onCreate has just filled the list. Each later
     * return to this screen, for instance from an answering or certificate screen, fetches the
     * task again so row states follow what happened there.
     */
    @Override
    protected void onResume() {
        if (isfirst){
            isfirst = false;
        }else{
            downloadDatas();
        }
        
        super.onResume();
    }

    /**
     * Set to 0 when the extra is absent. It keys every lookup of the unit, its parent task record
     * and its element list.
     */
    private long taskUnitRecordId;

    /**
     * Reads the launch extras, then resolves the unit's parent task record only to keep its title.
     * Any exception is logged and swallowed, so fields read before the failure keep their values
     * and the rest stay at their defaults; the screen still opens and shows whatever the store
     * holds.
     */
    private void readParameters() {
        Intent intent = getIntent();
        try {
            taskUnitRecordId = intent.getLongExtra("taskUnitRecordId", 0);
            subordinateUserId = intent.getStringExtra("tasksubordinate_userid");
            mTaskRecordId = intent.getLongExtra("taskRecordId", -1);
            mTaskType = intent.getIntExtra("task_type", 0);
            currentCategory = dalTask.getCategoryById(TaskContext.currentCategoryId);
            TaskUnitRecord unitRecord = dalTask.getTaskUnitRecordByRecordId(taskUnitRecordId);
            if (unitRecord != null) {
                TaskRecord taskRecord = dalTask.getTaskRecordByRecordId(unitRecord.getTaskRecordId());
                if (taskRecord != null) {
                    taskRecordTitle = taskRecord.getTitle();
                }
            }
        } catch (Exception ex) {
            Log.getHelper().log("TaskElementListActivity: 读取parentCategoryId失败.");
            ex.printStackTrace();
        }
    }
    
    /**
     * The list and the not-found view are shown as alternatives by loadList; exactly one of them
     * is visible after each load.
     */
    private void findViews() {
        listview = (ListView) findViewById(R.id.list_taskunit);
        lbl_title = (TextView) findViewById(R.id.lbl_title);
        view_notfound = findViewById(R.id.view_notfounddatas);
    }

    /**
     * Refreshes only when the unit's parent task record exists locally and mTaskType is 0;
     * otherwise it does nothing and the list keeps its rows. The request sends the current user's
     * server id, the task record id and subordinateUserId.
     */
    private void downloadDatas() {
        TaskUnitRecord unitRecord = dalTask.getTaskUnitRecordByRecordId(taskUnitRecordId);

        final TaskRecord taskRecord = unitRecord == null ? null : dalTask.getTaskRecordByRecordId(unitRecord.getTaskRecordId());
        if (taskRecord != null && mTaskType == 0) {
            // The dialog is not closed in this method; loadList closes it in both the success and
            // the error callback.
            progressDialog = ProgressDialog.show(this, getString(R.string.PleaseWait),
                    getString(R.string.task_download_task));
            dataHandler.requestSingleTaskAPI(
                    ContentManagement.getContentManagement().getCurrentUser().getServerid(),
                    taskRecord.getTaskRecordId(), subordinateUserId, new IStringRequestCallBack() {
                        
                        @Override
                        public void onResponse(String tag, String json) {
                            Log.d(TAG, "获取SingleTask API返回值:" + json);
                            try {
                                // A parse failure is only logged, so loadList still runs and shows
                                // whatever the store held before the request.
                                dataHandler.parseSingleTaskResponse(json);
                            } catch (Exception ex) {
                                Log.e(TAG, "解析SingleTask API返回信息时出现错误: " + ex.getMessage());
                                ex.printStackTrace();
                            }

                            loadList();
                        }
                        
                        @Override
                        public void onErrorResponse(String tag, VolleyError error) {
                            // On a network error the list is rebuilt from local data, which also
                            // dismisses the progress dialog, and only then is the toast shown.
                            loadList();
                            Toast.makeText(TaskElementListActivity.this, R.string.Error_DoNotConnectionServer, Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * 获取单位下的所有活动记录
     */
    private void loadList() {
        
        // Closing the dialog first means every refresh that ends here closes the dialog
        // downloadDatas opened; on the first call from onCreate the dialog is still null and this
        // is skipped.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        
        // The heading comes from the unit record; when that record is missing the label keeps the
        // text from the layout.
        TaskUnitRecord unitRecord = dalTask.getTaskUnitRecordByRecordId(taskUnitRecordId);
        if (unitRecord != null) {
            lbl_title.setText(unitRecord.getTitle());
        }

        // A null or empty list hides the ListView and shows the not-found view instead; the
        // adapter keeps its previous data in that case.
        List<TaskElementRecord> listdatas = dalTask.getTaskElementRecordListByTaskUnitRecordId(taskUnitRecordId);
        if (listdatas != null && listdatas.size() > 0) {
            view_notfound.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
            // The first non-empty load creates the adapter; later loads swap its data through
            // resetDataSource instead of building a new adapter.
            if (listadapter == null) {
                listadapter = new TaskElementRecordListAdapter(LayoutInflater.from(this), listdatas);
            } else {
                listadapter.resetDataSource(listdatas);
            }
            listview.setAdapter(listadapter);
            

        } else {
            listview.setVisibility(View.GONE);
            view_notfound.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Null until the first load that finds at least one element record.
     */
    private TaskElementRecordListAdapter listadapter;
    /**
     * 活动记录列表数据绑定
     */
    public class TaskElementRecordListAdapter extends MasterListAdapter<TaskElementRecord> {

        public TaskElementRecordListAdapter(LayoutInflater inflater, List<TaskElementRecord> items) {
            super(inflater, items);
        }

        /**
         * Binds one row in four steps: the state label from element type and progress code, the
         * type icon, the limit-count area for answer-exam categories, and the play button's icon
         * and enabled state. Each call also copies the record's fields into the row's single click
         * listener, so a recycled row acts on the record it now shows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            View vi = convertView;
            ViewHoder holder;

            // A new row is inflated and its children cached in a holder stored as the view's tag;
            // a recycled convertView reuses that holder without any lookups.
            if (convertView == null) {
                vi = inflater.inflate(R.layout.customui_task_element_list_item, null);
                holder = new ViewHoder();

                holder.mViewRootView = vi.findViewById(R.id.layout_root);
                holder.lbl_name = (TextView) vi.findViewById(R.id.lbl_name);
                holder.lbl_state = (TextView) vi.findViewById(R.id.lbl_state);
                holder.img_type = (ImageView) vi.findViewById(R.id.img_type);
                holder.btn_play = (ImageButton) vi.findViewById(R.id.btn_play);
                holder.lay_limitcount = vi.findViewById(R.id.lay_limitcount);
                holder.lbl_limitcount = (TextView) vi.findViewById(R.id.lbl_limitcount);

                vi.setTag(holder);
            } else {
                holder = (ViewHoder) vi.getTag();
            }
            TaskElementRecord mo = getItemModel(position);
            holder.lbl_name.setText(mo.getTitle());
            // Course and mobile-course rows map progress codes to labels: 0 waiting, 1 ready, 2
            // learning, 3 quit, 4 timed out, 5 finished. Any other code also shows the quit label;
            // for example code 7 is labelled quit in the quit color.
            if (mo.getType() == TaskElementRecord.Type_Course || mo.getType() == TaskElementRecord.Type_MobileCourse) {
                if (mo.getProgressCode() == 0) {
                    holder.lbl_state.setTextColor(getResources().getColor(R.color.task_element_state_quit_font));
                    holder.lbl_state.setText(R.string.task_element_state_wait);
                } else if (mo.getProgressCode() == 2) {
                    holder.lbl_state.setTextColor(getResources().getColor(R.color.task_element_state_learning_font));
                    holder.lbl_state.setText(R.string.task_element_state_learning);
                } else if (mo.getProgressCode() == 5) {
                    holder.lbl_state.setTextColor(getResources().getColor(R.color.task_element_state_finish_font));
                    holder.lbl_state.setText(R.string.task_element_state_finish);            
                } else if (mo.getProgressCode() == 4) {
                    holder.lbl_state.setTextColor(getResources().getColor(R.color.task_element_state_timeout_font));
                    holder.lbl_state.setText(R.string.task_element_state_timeout);
                } else if (mo.getProgressCode() == 1) {
                    holder.lbl_state.setTextColor(getResources().getColor(R.color.task_element_state_quit_font));
                    holder.lbl_state.setText(R.string.task_element_state_ready);            
                } else if (mo.getProgressCode() == 3) {
                    holder.lbl_state.setTextColor(getResources().getColor(R.color.task_element_state_quit_font));
                    holder.lbl_state.setText(R.string.task_element_state_quit);  
                } else {
                    holder.lbl_state.setTextColor(getResources().getColor(R.color.task_element_state_quit_font));
                    holder.lbl_state.setText(R.string.task_element_state_quit);
                }
                
            } else if (mo.getType() == TaskElementRecord.Type_OfflineCourse) {
                if (mo.getProgressCode() == 0) {
                    holder.lbl_state.setTextColor(getResources().getColor(R.color.task_element_state_quit_font));
                    holder.lbl_state.setText(R.string.task_element_state_unfinish);
                } else if (mo.getProgressCode() == 1) {
                    holder.lbl_state.setTextColor(getResources().getColor(R.color.task_element_state_finish_font));
                    holder.lbl_state.setText(R.string.task_element_state_finish);
                }          
            } else if (mo.getType() == TaskElementRecord.Type_Exam || mo.getType() == TaskElementRecord.Type_OfflineExam) {
                // For both exam types, progress code 0 or 1 picks the label first; only other
                // codes fall through to the exam record state checks for not started, started and
                // submitted.
                if (mo.getProgressCode() == 0) {
                    holder.lbl_state.setTextColor(getResources().getColor(R.color.task_element_state_quit_font));
                    holder.lbl_state.setText(R.string.task_element_state_nopassed);
                } else if (mo.getProgressCode() == 1) {
                    holder.lbl_state.setTextColor(getResources().getColor(R.color.task_element_state_learning_font));
                    holder.lbl_state.setText(R.string.task_element_state_passed);
                } else if (mo.getProgressCode() == 1) {
                    holder.lbl_state.setTextColor(getResources().getColor(R.color.task_element_state_finish_font));
                    holder.lbl_state.setText(R.string.task_element_state_passed);
                }else if (mo.getExamRecordState() == TaskElementRecord.ExamRecordState_NoStart) {
                    holder.lbl_state.setTextColor(getResources().getColor(R.color.task_element_state_quit_font));
                    holder.lbl_state.setText(R.string.task_element_state_nopassed);
                }
                else if (mo.getExamRecordState() == TaskElementRecord.ExamRecordState_Start) {
                    holder.lbl_state.setTextColor(getResources().getColor(R.color.task_element_state_learning_font));
                    holder.lbl_state.setText(R.string.task_element_state_examing);
                }
                else if (mo.getExamRecordState() == TaskElementRecord.ExamRecordState_Submited) {
                    holder.lbl_state.setTextColor(getResources().getColor(R.color.task_element_state_quit_font));
                    holder.lbl_state.setText(R.string.task_element_state_nopassed);
                }

                // When the exam hides its pass state (value 0), a grey dash replaces whatever
                // label the branches above set, so this check has to stay after them.
                if (mo.getExamIsShowState() == 0) {
                    holder.lbl_state.setText("-");
                    holder.lbl_state.setTextColor(Color.parseColor("#666666"));
                }

            } else if (mo.getType() == TaskElementRecord.Type_Survey || mo.getType() == TaskElementRecord.Type_OfflineSurvey || mo.getType() == TaskElementRecord.Type_Homework) {
                // Surveys, offline surveys and homework show unsubmitted for code 0 and submitted
                // for code 1.
                if (mo.getProgressCode() == 0) {
                    holder.lbl_state.setTextColor(getResources().getColor(R.color.task_element_state_quit_font));
                    holder.lbl_state.setText(R.string.task_element_state_unsubmit);
                } else if (mo.getProgressCode() == 1) {
                    holder.lbl_state.setTextColor(getResources().getColor(R.color.task_element_state_finish_font));
                    holder.lbl_state.setText(R.string.task_element_state_submited);
                }          
            } else if (mo.getType() == TaskElementRecord.Type_Certificate) {
                // Certificates show not received for code 0 and received for code 1.
                if (mo.getProgressCode() == 0) {
                    holder.lbl_state.setTextColor(getResources().getColor(R.color.task_element_state_quit_font));
                    holder.lbl_state.setText(R.string.task_element_state_unget);
                } else if (mo.getProgressCode() == 1) {
                    holder.lbl_state.setTextColor(getResources().getColor(R.color.task_element_state_finish_font));
                    holder.lbl_state.setText(R.string.task_element_state_geted);
                }
            }else if (mo.getType() == TaskElementRecord.Type_Video_Live) {
                // Live video rows show a fixed waiting text only for code 1 and an empty label for
                // every other code; no text color is set for this type.
                if (mo.getProgressCode() == 1) {
                   holder.lbl_state.setText("等待学习");
                } else{
                    holder.lbl_state.setText("");
                }
            }

            // The icon follows the same type split as the label; live video reuses the course
            // icon, and a type not listed here keeps the icon the view had.
            if (mo.getType() == TaskElementRecord.Type_Course || mo.getType() == TaskElementRecord.Type_MobileCourse) {
                holder.img_type.setImageResource(R.drawable.vk_task_element_list_state_ico_course);
            } else if (mo.getType() == TaskElementRecord.Type_OfflineCourse) {
                holder.img_type.setImageResource(R.drawable.vk_task_element_list_state_ico_ofcourse);
            } else if (mo.getType() == TaskElementRecord.Type_Exam) {
                holder.img_type.setImageResource(R.drawable.vk_task_element_list_state_ico_exam);
            } else if (mo.getType() == TaskElementRecord.Type_OfflineExam) {
                holder.img_type.setImageResource(R.drawable.vk_task_element_list_state_ico_oflexam);
            } else if (mo.getType() == TaskElementRecord.Type_Survey) {
                holder.img_type.setImageResource(R.drawable.vk_task_element_list_state_ico_survey);
            } else if (mo.getType() == TaskElementRecord.Type_OfflineSurvey) {
                holder.img_type.setImageResource(R.drawable.vk_task_element_list_state_ico_oflcourse);
            } else if (mo.getType() == TaskElementRecord.Type_Certificate) {
                holder.img_type.setImageResource(R.drawable.vk_task_element_list_state_ico_cert);
            } else if (mo.getType() == TaskElementRecord.Type_Homework) {
                holder.img_type.setImageResource(R.drawable.vk_task_element_list_state_ico_homework);
            } else if (mo.getType() == TaskElementRecord.Type_Video_Live) {
                holder.img_type.setImageResource(R.drawable.vk_task_element_list_state_ico_course);
            }

            // The limit-count area appears only for mobile-supported exams in an answer-exam
            // category; the category is read only when the first two checks pass. A limit of 0
            // shows the "any" text, while a limit of 30 shows "30".
            if (mo.getType() == TaskElementRecord.Type_Exam && mo.getSupportMobile()==TaskElementRecord.SupportMobile_Yes && currentCategory.getSpecialType()==TaskCategory.SPECIAL_TYPE_ANSWER_EXAM) {
                holder.lay_limitcount.setVisibility(View.VISIBLE);
                if (mo.getLimitPersonCount() == 0) {
                    holder.lbl_limitcount.setText(R.string.task_respond_exam_limitcount_any);
                } else {
                    holder.lbl_limitcount.setText(String.valueOf(mo.getLimitPersonCount()));
                }
            } else {
                holder.lay_limitcount.setVisibility(View.GONE);
            }

            // One listener is created per holder and attached to the button once; the assignments
            // below overwrite its fields on every bind, so a tap always uses the record currently
            // shown.
            if (holder.listener == null) {
                holder.listener = new TaskElementRecordListItemOnClickListener();
                holder.btn_play.setOnClickListener(holder.listener);
            }
            holder.listener.elementid = mo.getId();
            holder.listener.elementActivityId = mo.getElementActivityId();
            holder.listener.elementType = mo.getType();
            holder.listener.supportMobile = mo.getSupportMobile();
            holder.listener.allowDownLoad = mo.getAllowDownLoad();
            holder.listener.examType = mo.getExamType();
            holder.listener.examRecordState = mo.getExamRecordState();
            holder.listener.elementRecordCount = mo.getElementRecordCount();
            holder.listener.isShowRecordResult = mo.getIsShowActionResult();
            holder.listener.isShowPassState = mo.getExamIsShowState();
            holder.listener.progressCode = mo.getProgressCode();
            holder.listener.elementValidDate = mo.getValidDate();

            holder.listener.domain = mo.getDomain();
            holder.listener.classRoomId = mo.getClassRoomId();
            holder.listener.classRoomLoginId = mo.getClassRoomLoginId();
            holder.listener.pwd = mo.getPwd();
            // Also overwrites the activity-level title with this row's; the live-video click sets
            // it again before joining.
            videoTitle = mo.getTitle();
            holder.listener.title = mo.getTitle();
            holder.listener.link = mo.getLink();
            holder.listener.classRoomLoginPwd = mo.getClassRoomPassWord();
            // The record's user id is narrowed to int for the join call.
            holder.listener.userId = (int) mo.getUserId();
            // Looks the row's user up in the local user store; its login id becomes both the
            // listener's room nickname and the activity-level name.
            DALUser dalUser=DALUser.getDefaultOrEmpty();
            User user=dalUser.getUserInfo(mo.getUserId() + "");
            holder.listener.loginRoomUser = user.getLoginid();
            name = user.getLoginid();
            // The listener keeps the button so the record popup can be measured against it and
            // anchored above or below it.
            holder.listener.btn_play=holder.btn_play;

            // A locked record disables both the row and the button whatever its type. An unlocked
            // row first gets the button enabled again, because a recycled view may still carry a
            // locked row's state; the branches below then pick the icon and enabled state.
            if (mo.getLocked() == TaskElementRecord.Locked_Yes) {
                holder.mViewRootView.setEnabled(false);
                holder.btn_play.setImageResource(R.drawable.task_element_list_state_btn_locked);
                holder.btn_play.setEnabled(false);
            } else {
                holder.btn_play.setEnabled(true);
                if (mo.getType() == TaskElementRecord.Type_Exam) {//考试
                    // Exams with examType 1 show the download icon until the record is marked
                    // downloaded, then the play icon.
                    if (mo.getExamType() == 1) {//pc
                        if (mo.getDownLoaded() == 0) {
                            holder.btn_play.setImageResource(R.drawable.task_element_list_state_btn_download);
                        } else {
                            holder.btn_play.setImageResource(R.drawable.task_element_list_state_btn_play);
                        }
                    } else {//手机
                        // A submitted mobile exam in an answer-exam category shows the ranking
                        // button. Otherwise AllowDownLoad decides: with no records, repeatable
                        // shows play and single-attempt shows a disabled lock; with records,
                        // repeatable shows the overflow icon that opens the popup and
                        // single-attempt shows the record button.
                        if (mo.getSupportMobile() == TaskElementRecord.SupportMobile_Yes) {//支持
                            if (mo.getExamRecordState() == TaskElementRecord.ExamRecordState_Submited && currentCategory.getSpecialType()== TaskCategory.SPECIAL_TYPE_ANSWER_EXAM) {
                                holder.btn_play.setImageResource(R.drawable.task_element_list_state_btn_showtoporder);
                            } else {
                                if (mo.getAllowDownLoad() == TaskElementRecord.AllowDownLoad_Yes) {//重复缙云答题
                                    if (mo.getElementRecordCount() == 0) {//没有答题记录
                                        holder.btn_play.setImageResource(R.drawable.task_element_list_state_btn_play);
                                        holder.btn_play.setEnabled(true);
                                        holder.mViewRootView.setEnabled(true);
                                    } else if (mo.getElementRecordCount() != 0) {//有答题记录
                                        holder.btn_play.setImageResource(R.drawable.ic_overflow);
                                        holder.btn_play.setEnabled(true);
                                        holder.mViewRootView.setEnabled(true);
                                    }
                                } else {//不重复缙云答题
                                    if (mo.getElementRecordCount() == 0) {//没有答题记录
                                       holder.btn_play.setImageResource(R.drawable.task_element_list_state_btn_locked);
                                       holder.btn_play.setEnabled(false);
                                       holder.mViewRootView.setEnabled(false);
                                    } else if (mo.getElementRecordCount() != 0) {//有答题记录
                                       holder.btn_play.setImageResource(R.drawable.task_element_list_state_btn_survey_record);
                                       holder.btn_play.setEnabled(true);
                                       holder.mViewRootView.setEnabled(true);
                                    }
                                }
                            }
                        } else {//不支持
                            // Same mapping of AllowDownLoad and record count as the supported
                            // branch, without the ranking check.
                            if (mo.getAllowDownLoad() == TaskElementRecord.AllowDownLoad_Yes) {//重复缙云答题
                                if (mo.getElementRecordCount() == 0) {//没有答题记录
                                    holder.btn_play.setImageResource(R.drawable.task_element_list_state_btn_play);
                                    holder.btn_play.setEnabled(true);
                                    holder.mViewRootView.setEnabled(true);
                                } else if (mo.getElementRecordCount() != 0) {//有答题记录
                                    holder.btn_play.setImageResource(R.drawable.ic_overflow);
                                    holder.btn_play.setEnabled(true);
                                    holder.mViewRootView.setEnabled(true);
                                }
                            } else {//不重复缙云答题
                                if (mo.getElementRecordCount() == 0) {//没有答题记录
                                    holder.btn_play.setImageResource(R.drawable.task_element_list_state_btn_locked);
                                   holder.btn_play.setEnabled(false);
                                    holder.mViewRootView.setEnabled(false);
                                } else if (mo.getElementRecordCount() != 0) {//有答题记录
                                    holder.btn_play.setImageResource(R.drawable.task_element_list_state_btn_survey_record);
                                    holder.btn_play.setEnabled(true);
                                    holder.mViewRootView.setEnabled(true);
                                }
                            }
                        }
                    }
                } else if (mo.getType() == TaskElementRecord.Type_Survey) {//问卷
                    // Surveys split on AllowDownLoad and record count: repeatable with no record
                    // plays, repeatable with records shows the overflow icon, single-attempt with
                    // no record locks, and single-attempt with records shows the record button.
                    // Both support values give the same result here.
                    if (mo.getSupportMobile() == TaskElementRecord.SupportMobile_Yes) {//支持
                        if (mo.getAllowDownLoad() == TaskElementRecord.AllowDownLoad_Yes && mo.getElementRecordCount() == 0) {//多次提交
                             holder.btn_play.setImageResource(R.drawable.task_element_list_state_btn_play);
                             holder.btn_play.setEnabled(true);
                             holder.mViewRootView.setEnabled(true);
                        } else if (mo.getAllowDownLoad() == TaskElementRecord.AllowDownLoad_Yes && mo.getElementRecordCount() != 0) {//有提交记录
                                holder.btn_play.setImageResource(R.drawable.ic_overflow);
                            holder.btn_play.setEnabled(true);
                                holder.mViewRootView.setEnabled(true);
                           } else if (mo.getAllowDownLoad() != TaskElementRecord.AllowDownLoad_Yes && mo.getElementRecordCount() == 0) {
                             holder.btn_play.setImageResource(R.drawable.task_element_list_state_btn_locked);
                               holder.btn_play.setEnabled(false);
                            holder.mViewRootView.setEnabled(false);                     
                        } else {
                            holder.btn_play.setImageResource(R.drawable.task_element_list_state_btn_survey_record);
                              holder.btn_play.setEnabled(true);
                             holder.mViewRootView.setEnabled(true);
                        }
                    } else {
                          if (mo.getAllowDownLoad() == TaskElementRecord.AllowDownLoad_Yes && mo.getElementRecordCount() != 0) {//有提交记录
                          holder.btn_play.setImageResource(R.drawable.ic_overflow);                         
                          holder.btn_play.setEnabled(true);
                            holder.mViewRootView.setEnabled(true);
                         } else if (mo.getAllowDownLoad() == TaskElementRecord.AllowDownLoad_Yes && mo.getElementRecordCount() == 0) {//无提交记录
                            holder.btn_play.setImageResource(R.drawable.task_element_list_state_btn_play);
                            holder.btn_play.setEnabled(true);
                           holder.mViewRootView.setEnabled(true);
                         } else if (mo.getAllowDownLoad() != TaskElementRecord.AllowDownLoad_Yes && mo.getElementRecordCount() == 0) {
                            holder.btn_play.setImageResource(R.drawable.task_element_list_state_btn_locked);
                          holder.btn_play.setEnabled(false);
                                holder.mViewRootView.setEnabled(false);
                        } else {
                            holder.btn_play.setImageResource(R.drawable.task_element_list_state_btn_survey_record);
                            holder.btn_play.setEnabled(true);
                            holder.mViewRootView.setEnabled(true);
                        }
                     }
                } else if (mo.getType() == TaskElementRecord.Type_Certificate) {
                    // An unreceived certificate (code 0) can be claimed only when AllowDownLoad is
                    // yes, otherwise it is locked; a received one (code 1) shows play, which opens
                    // its detail.
                    if (mo.getProgressCode() == 0) {
                        if (mo.getAllowDownLoad() == TaskElementRecord.AllowDownLoad_Yes) {
                            holder.mViewRootView.setEnabled(true);
                            holder.btn_play.setEnabled(true);
                            holder.btn_play.setImageResource(R.drawable.task_element_list_state_btn_get_cert);
                        } else {
                            holder.mViewRootView.setEnabled(false);
                            holder.btn_play.setEnabled(false);
                            holder.btn_play.setImageResource(R.drawable.task_element_list_state_btn_locked);
                        }
                    } else if (mo.getProgressCode() == 1) {
                        //已获取
                        holder.mViewRootView.setEnabled(true);
                        holder.btn_play.setEnabled(true);
                        holder.btn_play.setImageResource(R.drawable.task_element_list_state_btn_play);
                    }
                } else {
                    // Every other type, including courses, homework and live video, is playable
                    // only when AllowDownLoad is yes and locked otherwise.
                    if (mo.getAllowDownLoad() == TaskElementRecord.AllowDownLoad_Yes) {
                        holder.mViewRootView.setEnabled(true);
                        holder.btn_play.setEnabled(true);
                        holder.btn_play.setImageResource(R.drawable.task_element_list_state_btn_play);
                    } else {
                        holder.mViewRootView.setEnabled(false);
                        holder.btn_play.setEnabled(false);
                        holder.btn_play.setImageResource(R.drawable.task_element_list_state_btn_locked);
                    }
                }
            }
            return vi;
        }

        /**
         * Uses the element record id as the list row id.
         */
        @Override
        public long getItemId(TaskElementRecord item) {
            return item.getId();
        }
        
        /**
         * Cached child views of one row plus its reusable click listener, kept in the row view's
         * tag.
         */
        private class ViewHoder {
            private View mViewRootView;
            TextView lbl_name;
            TextView lbl_state;
            ImageView img_type;
            ImageButton btn_play;
            TaskElementRecordListItemOnClickListener listener;
            View lay_limitcount;
            TextView lbl_limitcount;
        }

        /**
         * Holds a copy of the bound record's fields, refreshed by getView on every bind, so
         * onClick never looks the record up again. It is attached to the play button only; a tap
         * elsewhere on the row does not reach it.
         */
        private class TaskElementRecordListItemOnClickListener implements View.OnClickListener{
            public long elementid;
            public long elementActivityId;
            public int elementType;
            public int supportMobile;
            public int allowDownLoad;
            public int examType;
            public int examRecordState;
            public int elementRecordCount;
            public int isShowRecordResult;
            public int isShowPassState;
            public int progressCode;
            /**
             * Copied onto the certificate item when a received certificate is opened.
             */
            public long elementValidDate;
            private ImageButton btn_play;

            public String domain;
            public String classRoomId;
            public String classRoomLoginId;
            private String classRoomLoginPwd;
            public String title;
            public String link;
            private String loginRoomUser;

            public String pwd;
            private int userId;

            public TaskElementRecordListItemOnClickListener(){
              
            }           

            /**
             * Dispatches on numeric element type codes compared directly: 2, 3, 13, 4 and 8 each
             * have a route. Any other code, and 3, 4 or 8 without mobile support, falls to the
             * dialog saying the content needs a browser.
             */
            @Override
            public void onClick(View view) {
                if (elementType == 2) {
                    // examType 1 goes straight to the phone exam screen; other exam types need
                    // mobile support, or the browser-only dialog is shown.
                    if (examType == 1) {
                        NavigationController.getController().toTaskElementPhoneExamActivity(TaskElementListActivity.this, elementid);
                    } else {
                        if (supportMobile == 1) {
                            // examRecordState 2 in an answer-exam category opens the online
                            // element screen directly, ahead of the record-count checks.
                            if (examRecordState == 2 && currentCategory.getSpecialType()== TaskCategory.SPECIAL_TYPE_ANSWER_EXAM) {
                                NavigationController.getController().toTaskElementOnlineActivity(TaskElementListActivity.this, elementid);
                            } else {
                                // With repeats allowed and no records, the tap opens answering at
                                // once whatever isShowRecordResult is; with records, a popup
                                // offers answering again or viewing the records.
                                if (allowDownLoad == 1) {// 重复在线化学习
                                    // 没有提交记录
                                    if (elementRecordCount == 0 && isShowRecordResult == 1) {
                                        NavigationController.getController().toTaskElementOnlineActivity(TaskElementListActivity.this, elementid);// 做题
                                    } else if (elementRecordCount == 0 && isShowRecordResult == 0) {
                                        NavigationController.getController().toTaskElementOnlineActivity(TaskElementListActivity.this, elementid);// 做题
                                    } else if (elementRecordCount != 0 && isShowRecordResult == 1) {// 有提交记录
                                        // 弹出窗口
                                        View contentView = getLayoutInflater().inflate(R.layout.popuplayout, null);
                                        // Measuring with an unspecified size gives the content's
                                        // natural height, which the lower-half case below needs to
                                        // lift the popup above the button.
                                        contentView.measure(0, 0);
                                        final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                                        popup.setTouchable(true);
                                        popup.setOutsideTouchable(true);
                                        int[] location = new int[2];
                                        btn_play.getLocationOnScreen(location);
                                        // Despite its name this holds the full screen height, and
                                        // the check compares the button's top with half of it. On
                                        // a 1920-pixel screen a button at y=800 gets the top
                                        // background and drops below itself; one at y=1200 is
                                        // shifted up by popup height plus button height so it sits
                                        // above.
                                        int heightHalf = ScreenUtils.getScreenHeight(TaskElementListActivity.this);
                                        if (location[1] < (heightHalf / 2)) {
                                            popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.survey_recordbtn_top));
                                            popup.showAsDropDown(btn_play);
                                        } else {
                                            popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.survey_recordbtn_bottom));
                                            popup.showAsDropDown(btn_play, 0, -popup.getContentView().getMeasuredHeight() - btn_play.getMeasuredHeight());
                                        }
                                        // Each popup entry navigates and then closes the popup:
                                        // answering opens the online screen, and the record entry
                                        // opens the survey record list with the pass-state and
                                        // result flags turned into booleans by comparing with 1.
                                        contentView.findViewById(R.id.tv_survey_play).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                NavigationController.getController().toTaskElementOnlineActivity(TaskElementListActivity.this, elementid);// 做题
                                                popup.dismiss();
                                            }
                                        });
                                        contentView.findViewById(R.id.tv_survey_record).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                NavigationController.getController().toTaskSurveyRecordListActivity(TaskElementListActivity.this, elementActivityId, elementType, title,subordinateUserId,mTaskRecordId,mTaskType,(isShowPassState == 1), (isShowRecordResult == 1));
                                                popup.dismiss();
                                            }
                                        });
                                    } else if (elementRecordCount != 0 && isShowRecordResult == 0) {
                                        // 弹出窗口
                                        View contentView = getLayoutInflater().inflate(R.layout.popuplayout, null);
                                        // Same popup as the branch above; only isShowRecordResult
                                        // differs, and it reaches the record list as false.
                                        contentView.measure(0, 0);
                                        final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                                        popup.setTouchable(true);
                                        popup.setOutsideTouchable(true);
                                        int[] location = new int[2];
                                        btn_play.getLocationOnScreen(location);
                                        int heightHalf = ScreenUtils.getScreenHeight(TaskElementListActivity.this);
                                        if (location[1] < (heightHalf / 2)) {
                                            popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.survey_recordbtn_top));
                                            popup.showAsDropDown(btn_play);
                                        } else {
                                            popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.survey_recordbtn_bottom));
                                            popup.showAsDropDown(btn_play, 0, -popup.getContentView().getMeasuredHeight() - btn_play.getMeasuredHeight());
                                        }
                                        contentView.findViewById(R.id.tv_survey_play).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                NavigationController.getController().toTaskElementOnlineActivity(TaskElementListActivity.this, elementid);// 做题
                                                popup.dismiss();
                                            }
                                        });
                                        contentView.findViewById(R.id.tv_survey_record).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                NavigationController.getController().toTaskSurveyRecordListActivity(TaskElementListActivity.this, elementActivityId, elementType, title,subordinateUserId,mTaskRecordId,mTaskType,(isShowPassState == 1), (isShowRecordResult == 1));
                                                popup.dismiss();
                                            }
                                        });

                                    }

                                } else {// 唯一在线化学习
                                    // Single-attempt exams with records open the record list
                                    // whatever isShowRecordResult is. With no records the tap does
                                    // nothing; getView also disables that button.
                                    if (elementRecordCount != 0 && isShowRecordResult == 1) {// 直接进入记录
                                        NavigationController.getController().toTaskSurveyRecordListActivity(TaskElementListActivity.this, elementActivityId, elementType, title,subordinateUserId,mTaskRecordId,mTaskType,(isShowPassState == 1), (isShowRecordResult == 1));
                                    } else if (elementRecordCount != 0 && isShowRecordResult == 0) {// 直接不显示记录
                                        NavigationController.getController().toTaskSurveyRecordListActivity(TaskElementListActivity.this, elementActivityId, elementType, title,subordinateUserId,mTaskRecordId,mTaskType,(isShowPassState == 1), (isShowRecordResult == 1));
                                    }
                                }
                            }
                        } else {//电脑级元素
                            goElearningWeb();
                        }
                    }
                }
                else if (elementType == 3 && supportMobile == 1) {
                    if (allowDownLoad == 1) {
                        if (elementRecordCount != 0) {// 有提交记录
                            // 弹出窗口
                            View contentView = getLayoutInflater().inflate(R.layout.popuplayout, null);
                            contentView.measure(0, 0);
                            final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                            popup.setTouchable(true);
                            popup.setOutsideTouchable(true);
                            int[] location = new int[2];
                            btn_play.getLocationOnScreen(location);
                            int heightHalf = ScreenUtils.getScreenHeight(TaskElementListActivity.this);
                            if (location[1] < (heightHalf / 2)) {
                                popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.survey_recordbtn_top));
                                popup.showAsDropDown(btn_play);
                            } else {
                                popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.survey_recordbtn_bottom));
                                popup.showAsDropDown(btn_play, 0, -popup.getContentView().getMeasuredHeight() - btn_play.getMeasuredHeight());
                            }
                            contentView.findViewById(R.id.tv_survey_play).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NavigationController.getController().toTaskElementOnlineActivity(TaskElementListActivity.this, elementid);
                                    popup.dismiss();
                                }
                            });
                            contentView.findViewById(R.id.tv_survey_record).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NavigationController.getController().toTaskSurveyRecordListActivity(TaskElementListActivity.this, elementActivityId, elementType, title,subordinateUserId,mTaskRecordId,mTaskType,(isShowPassState == 1), (isShowRecordResult == 1));
                                    popup.dismiss();
                                }
                            });
                        } else {
                            NavigationController.getController().toTaskElementOnlineActivity(TaskElementListActivity.this, elementid);
                        }
                    } else {
                        NavigationController.getController().toTaskSurveyRecordListActivity(TaskElementListActivity.this, elementActivityId, elementType, title,subordinateUserId,mTaskRecordId,mTaskType,(isShowPassState == 1), (isShowRecordResult == 1));
                    }
                }
                else if (elementType == 13) { //视频直播云
                    // Stores this row's title and login name on the activity before joining,
                    // because startAtivity reads them only when the join succeeds.
                    TaskElementListActivity.this.videoTitle = title;
                    TaskElementListActivity.this.name = loginRoomUser;
                    // A missing login id stops the join with an error dialog. A missing join
                    // password asks the user for one first, and an empty entry just closes the
                    // dialog and shows a centred toast.
                    if(TextUtils.isEmpty(classRoomLoginId)){
                        showErrorOrNotStartVideoDialog("您的账号信息有误，请联系客服"+"\n"+"电话：400-555-0100");
                    }
                    else if(TextUtils.isEmpty(pwd)){
                        final EditTextDialog dialog = new EditTextDialog(TaskElementListActivity.this);
                        dialog.setDialogOnClickListener(new EditTextDialog.DialogOnClickListener() {
                            @Override
                            public void onClick(View view, String txt) {
                                if(TextUtils.isEmpty(txt)){
                                    dialog.dismiss();
                                    Toast toast =Toast.makeText(getApplicationContext(),"口令不能为空",Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER,0,0);
                                    toast.show();
                                }else{
                                    dialog.dismiss();
                                    // The typed text is used as the join password for this attempt
                                    // only; pwd itself stays empty, so the next tap asks again.
                                    initInitParam(domain,classRoomId,classRoomLoginId,classRoomLoginPwd,loginRoomUser,txt,userId);
                                }
                            }
                        });
                        dialog.showDialog();
                    }
                    else{
                        initInitParam(domain,classRoomId,classRoomLoginId,classRoomLoginPwd,loginRoomUser,pwd,userId);
                    }
                } else if (elementType == 4 && supportMobile == 1) {
                    // progressCode 0 claims the certificate. Any other code builds a MineCert from
                    // the row and opens its detail, but only when mTaskRecordId is above 0, so a
                    // launch without that extra (-1) makes the tap do nothing.
                    if (progressCode == 0) {// 领取证书
                        getCert(elementid);
                    } else {
                        MineCert certItem = new MineCert();//审核通过，已获得
                        certItem.setValidDate(elementValidDate);
                        certItem.setCertificateName(title);
                        certItem.setTaskActivityName(taskRecordTitle);
                        certItem.setCertificateImgLink(link);
                        certItem.setTaskRecordId(mTaskRecordId);
                        if(certItem.getTaskRecordId()>0){
                            NavigationController.getController().toCertDetailActivity(TaskElementListActivity.this, certItem,true);
                        }
                    }

                }
                else if (elementType == 8 && supportMobile == 1) {
                    NavigationController.getController().toTaskElementOnlineActivity(TaskElementListActivity.this, elementid);// 做题
                } else {
                    //移动使用不支持的内容
                    goElearningWeb();
                }
            }

            /**
             * 移动端不支持的资源，提示使用浏览器访问
             */
            private void goElearningWeb() {
                CustomSingleDialog dialog = new CustomSingleDialog.Builder(TaskElementListActivity.this).setMessage("当前活动不支持移动端，请使用浏览器访问").create();
                dialog.show();
            }
            
            /**
             * 获取证书
             * @param elementid 元素ID
             */
            private void getCert(long elementid) {
                // The loading dialog is closed in the error and completion callbacks, not in the
                // value callback.
                final LoadingDialog loadingDialog = new LoadingDialog(TaskElementListActivity.this);
                loadingDialog.show();
                // The endpoint is built on NetHelper.BASE_HOST; the request carries the current
                // user's server id and the element id.
                String url = NetHelper.BASE_HOST + "/api/v1/ULTask/ReceivedCertificate";
                User user = ContentManagement.getContentManagement().getCurrentUser();
                NetHelper.getInstance(TaskElementListActivity.this)
                        .getApiWrapper()
                        .getCertificate(url, user.getServerid(), elementid)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                android.util.Log.e("TAG", s);
                                // A body that is not JSON throws here, which RxJava passes to the
                                // error consumer, so the dialog still closes.
                                JSONObject object = new JSONObject(s);
                                // StatusCode 2000 counts as success and calls downloadDatas, which
                                // refetches the task and rebuilds the list so the row shows its
                                // received state; that refresh only runs when mTaskType is 0. Any
                                // other code toasts the server's Info text.
                                if (object.optInt("StatusCode") == 2000) {
                                    // 领取成功，刷新页面
                                    downloadDatas();
                                } else {
                                    Toast.makeText(getApplicationContext(),object.optString("Info"),Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                android.util.Log.e("TAG", throwable.getMessage());
                                if(loadingDialog!=null) loadingDialog.dismiss();
                            }
                        }, new Action() {
                            @Override
                            public void run() throws Exception {
                                if(loadingDialog!=null) loadingDialog.dismiss();
                            }
                        });
            }
        }

    }
    
    /**
     * Holds the activity through a weak reference so a pending message does not keep a finished
     * activity alive; messages arriving after it is collected are dropped.
     */
    private static class VideoLiveHandler extends Handler{
        private WeakReference<TaskElementListActivity> mActivity;

        public VideoLiveHandler(TaskElementListActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TaskElementListActivity activity = mActivity.get();
            if(activity == null){
                return;
            }
            // Every known code cancels the join dialog. Only the not-started code also shows a
            // dialog, and only the success code opens the live screen; the error text itself was
            // already toasted by the listener.
            switch (msg.what){
                case HANDlER.VIDEO_LIVE_ERROR_TOKEN:
                    activity.mCustomProgressDialog.cancel();
                    break;
                case HANDlER.VIDEO_LIVE_NOT_START:
                    activity.mCustomProgressDialog.cancel();
                    activity.showErrorOrNotStartVideoDialog("直播还没有开始");
                    break;
                case HANDlER.VIDEO_LIVE_SUCCESS_TOKEN:
                    activity.mCustomProgressDialog.cancel();
                    activity.startAtivity();
                    break;
                case HANDlER.VIDEO_LIVE_NOT_NET:
                    activity.mCustomProgressDialog.cancel();
                    break;
                case HANDlER.VIDEO_LIVE_NET_TIME_OUT:
                    activity.mCustomProgressDialog.cancel();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Opens the live video screen with the title and login name of the row tapped last; the empty
     * strings fill the remaining parameters.
     */
    private void startAtivity() {
        NavigationController.getController().toVideoLiveActivtiy(this,videoTitle,"","","","","",name,false);
        }

    /**
     * The dialog cannot be cancelled by back or outside touch, so the user closes it with its
     * button, which has no extra action.
     */
    private void showErrorOrNotStartVideoDialog(String errorMsg){
        final CustomSingleDialog errorOrStartDialog = new CustomSingleDialog.Builder(this).setMessage(errorMsg).setPositiveButton("确定", null
                ).create();
        errorOrStartDialog.setCancelable(false);
        errorOrStartDialog.show();
    }

    /**
     * Shows a non-cancelable progress dialog, fills a fresh InitParam and starts the join; the
     * outcome arrives later through VideoLivePlayerListener. number is the classroom id and
     * nickName the login name chosen by the row's click.
     */
    public void initInitParam(String domain, String number, String loginAccount, String loginPwd, String nickName, String joinPwd, int peopleId) {
        mCustomProgressDialog = new CustomProgressDialog(TaskElementListActivity.this);
        mCustomProgressDialog.setCancelable(false);
        mCustomProgressDialog.setMessage("正在加入...");
        mCustomProgressDialog.showDialog();

        initParam = new InitParam();
        initParam.setDomain(domain);// UI传入的用户所在公司域名
        initParam.setNumber(number);// UI传入活动号码
        initParam.setLoginAccount(loginAccount);// 用户填写的第三方用户Id
        initParam.setLoginPwd(loginPwd);// UI传入活动登录码
        initParam.setNickName(nickName);
        initParam.setJoinPwd(joinPwd);// UI传入的用户输入的加入口令
        // Every join uses the training service type.
        initParam.setServiceType(ServiceType.TRAINING);
        initPlayer(initParam);
    }
    /**
     * Joins through the shared static player with the application context and this activity's
     * listener instance.
     */
    public void initPlayer(InitParam initParam) {
         mPlayer.join(getApplicationContext(), initParam, mVideoLivePlayerListener);
    }

    /**
     * Only onErr, onJoin and onLeave do work; every other callback is empty. Apart from dismissing
     * the dialog, UI work goes through mHandler or through toastMsg's runOnUiThread.
     */
    private class VideoLivePlayerListener implements OnPlayListener {
        @Override
        public void onVideoBegin() {
        }

        @Override
        public void onVideoEnd() {
        }

        @Override
        public void onAudioLevel(int level) {
        }

        @Override
        public void onSubject(String subject) {
        }

        @Override
        public void onPublish(boolean pubed) {
        }

        @Override
        public void onLiveText(String userName, String content) {
        }

        /**
         * Maps the player's error code to a message and always toasts it. Only timeout (-101), no
         * network (-104) and wrong password (4) also post to the handler; for example -104 toasts
         * the network text and sends VIDEO_LIVE_NOT_NET, which cancels the dialog again.
         */
        @Override
        public void onErr(int error) {

            String errStr = null;
            switch (error) {
                case 0:
                    errStr = "编号不存在";
                    break;
                case -100:
                    errStr = "域名domain不正确";
                    break;
                case -101:
                    errStr =  "请求超时，稍后重试";
                    mHandler.sendEmptyMessage(HANDlER.VIDEO_LIVE_NET_TIME_OUT);
                    break;
                case -103:
                    errStr = "站点不可用，请联系客服或相关人员";
                    break;
                case -104:
                    errStr = "网络不可用，请检查网络连接正常后再试";
                    mHandler.sendEmptyMessage(HANDlER.VIDEO_LIVE_NOT_NET);
                    break;
                case -106:
                    errStr = "service  错误，请确认是webcast还是training";
                    break;
                case -107:
                    errStr = "initparam参数不全";
                    break;
                case -108:
                    errStr = "第三方认证失败";
                    break;
                case 4:
                    errStr = "口令错误，请重试";
                    mHandler.sendEmptyMessage(HANDlER.VIDEO_LIVE_ERROR_TOKEN);
                    break;
                case 5:
                    errStr = "站点登录帐号或登录密码错误";
                    break;
                default:
                    errStr = "错误：errCode = " + error;
                    break;
            }
            mCustomProgressDialog.dismiss();
            if (errStr != null) {
                toastMsg(errStr);
            }

        }

        /**
         * Code 6 posts the success message that opens the live screen and code 11 posts the
         * not-started message. Every code closes the dialog and toasts its text, including code 7
         * for joining in progress.
         */
        @Override
        public void onJoin(int error) {
            String errStr = null;
            switch (error) {
                case 6:
                    errStr = "加入成功";
                    mHandler.sendEmptyMessage(HANDlER.VIDEO_LIVE_SUCCESS_TOKEN);
                    break;
                case 7:
                    errStr = "正在加入";
                    break;
                case 8:
                    errStr = "连接失败";
                    break;
                case 9:
                    errStr = "连接服务器超时";
                    break;
                case 10:
                    errStr = "连接服务器失败";
                    break;
                case 11:
                    errStr = "直播还未开始";
                    mHandler.sendEmptyMessage(HANDlER.VIDEO_LIVE_NOT_START);
                    break;
                case 12:
                    errStr = "人数已满";
                    break;
                default:
                    errStr = "加入返回错误" + error;
                    break;
            }
            mCustomProgressDialog.dismiss();
            if (errStr != null) {
                toastMsg(errStr);
            }
        }

        /**
         * Only logs the reason for leaving; codes other than 1 to 5 leave errStr null and log
         * nothing.
         */
        @Override
        public void onLeave(int error) {
            String errStr = null;
            switch (error) {
                case 1:
                    errStr = "您已经退出直播间";
                    break;
                case 2:
                    errStr = "您已被踢出直播间";
                    break;
                case 3:
                    errStr = "连接超时，您已经退出直播间";
                    break;
                case 4:
                    errStr = "直播已经停止";
                    break;
                case 5:
                    errStr = "您已退出直播间，请检查网络、直播间等状态";
                    break;
            }
            if (errStr != null) {
                Log.e("视频直播错误", errStr);
            }
        }

        @Override
        public void onUserJoin(UserInfo user) {
        }

        @Override
        public void onUserLeave(UserInfo user) {
        }

        @Override
        public void onUserUpdate(UserInfo user) {
        }

        @Override
        public void onReconnecting() {
        }

        @Override
        public void onCaching(boolean start) {
        }

        @Override
        public void onPageSize(int viewerId, int width, int height) {
        }

        @Override
        public void onDocSwitch(int viewerId, String pageInfo) {

        }

        @Override
        public void onRollcall(int timeLeft) {            // 点名
        }

        @Override
        public void onFileShare(int shareId, String downUrl, String fileName) {
            // 文件共享消息
        }

        @Override
        public void onFileShareDl(int downStat, String name, String fileInfo) {
            // 文件共享的下载消息
        }

        @Override
        public void onMicNotify(int mic) {
            // 连麦消息，点击连麦、下麦等
        }

        @Override
        public void onLottery(int code, String data) {
        }

        @Override
        public void onRosterTotal(int totals) {
        }

        @Override
        public void onPublicMsg(long time, String info) {
        }

        @Override
        public void onInvite(int code, boolean status) {
        }

    }
    /**
     * Posts the toast to the UI thread so player callbacks can use it; a null message is ignored.
     */
    private void toastMsg(final String msg) {
        if (msg!= null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast =Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                }
            });
        }
    }

    /**
     * Only the back button id acts, handing over to onBackPressed; any other view id is ignored.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.imgBtn_back) {
            onBackPressed();
            return;
        }
        
    }
}
