/*
 * Lets a student sign in to an activity by scanning its QR code, and lists the sign-in records
 * stored by DALSignin. A scan result is checked and saved locally as an unlocked record. Then
 * every record still in the default sign state is sent in one upload through ServerDataHandler,
 * and the submit button sends them again by hand. Both server callbacks close the progress dialog,
 * toast the outcome and reload the list. That reload also enables or disables the submit button
 * from the unsubmitted count.
 */
package com.fenmenix.phoneclassroom.newui.news.sign;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.ServerDataHandler;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.dao.DALSignin;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.StudentSigninRecord;
import com.fenmenix.phoneclassroom.ui.MasterListAdapter;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的签到：扫描签到活动的二维码签到，签到记录先保存在本地，再提交到服务器（UploadSignRecordByStudent）
 */
public class MySignActivity extends BaseActivity implements View.OnClickListener, IStringRequestCallBack {
    public static final String TAG = MySignActivity.class.getSimpleName();
    /**
     * Action tag sent with the upload. The callbacks here don't check it, since the upload is the
     * only request this activity makes.
     */
    private static final String Default_Action_UploadStudentSigninRecord = "UploadStudentSigninRecord";
    /**
     * Request code for the scanner; results carrying any other code are ignored.
     */
    private static final int RequestCode_Capture = 0;

    private DALSignin dalSignin = DALSignin.getDefaultOrEmpty();
    private DALNews dalNews = DALNews.getDefaultOrEmpty();

    private ListView listview;
    private TextView tv_empty;
    private Button btn_submit;
    private SignRecordListAdapter listAdapter;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sign);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        listview = (ListView) findViewById(R.id.listview);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        listview.setEmptyView(tv_empty);
        findViewById(R.id.btn_scan).setOnClickListener(this);
        btn_submit.setOnClickListener(this);

        // Loaded once here, and again after each save and after each upload reply.
        loadList();
    }

    private void loadList() {
        List<StudentSigninRecord> list = dalSignin.getStudentSigninRecordList();
        // A null result becomes an empty list, so the adapter always has a source and the empty
        // view can show.
        if (list == null) {
            list = new ArrayList<StudentSigninRecord>();
        }
        if (listAdapter == null) {
            listAdapter = new SignRecordListAdapter(LayoutInflater.from(this), list);
            listview.setAdapter(listAdapter);
        } else {
            listAdapter.resetDataSource(list);
        }
        // Enabled only while DALSignin reports at least one unsubmitted record.
        btn_submit.setEnabled(dalSignin.getUnsubmitStudentSigninRecordCount() > 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_scan) {
            startActivityForResult(new Intent(this, CaptureActivity.class), RequestCode_Capture);
        } else if (id == R.id.btn_submit) {
            uploadSigninRecords();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans, other request codes and missing data return silently; only a successful
        // scan with data goes on.
        if (requestCode != RequestCode_Capture || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // 二维码内容为签到活动（签到类资讯）的ID
        String activityId = data.getExtras() != null ? data.getExtras().getString("result") : null;
        // A null extras bundle and an empty result string both count as a failed read.
        if (TextUtils.isEmpty(activityId)) {
            Toast.makeText(this, R.string.signin_read_qrcode_failed, Toast.LENGTH_LONG).show();
            return;
        }
        // Trimmed, so surrounding whitespace in the scanned text doesn't change the id used for
        // the lookups and the saved record.
        activityId = activityId.trim();
        StudentSigninRecord old = dalSignin.getStudentSigninRecordByActivityId(activityId);
        // An existing record marked locked blocks a new sign-in for the same activity; an unlocked
        // one does not.
        if (old != null && old.getIsLocked() == StudentSigninRecord.IsLocked_Y) {
            Toast.makeText(this, R.string.mysign_locked, Toast.LENGTH_LONG).show();
            return;
        }
        News news = dalNews.getNewsById(activityId);
        // If the activity isn't in the local news table, the id itself is used as the displayed
        // name.
        String activityName = news != null ? news.getTitle() : activityId;
        StudentSigninRecord record = new StudentSigninRecord(activityId, activityName,
                StudentSigninRecord.IsLocked_N, ContentManagement.getContentManagement().getCurrentUser().getId());
        // The new record belongs to the current user and starts unlocked. A failed save stops here
        // without uploading.
        ExecResult result = dalSignin.saveStudentSigninRecord(record);
        if (!result.isSuccess()) {
            Toast.makeText(this, R.string.signin_create_userinfo_failed, Toast.LENGTH_LONG).show();
            return;
        }
        // The list is refreshed first, so the new record shows even if the upload then fails.
        loadList();
        uploadSigninRecords();
    }

    /**
     * 提交所有未提交（签到状态为默认值）的签到记录
     */
    private void uploadSigninRecords() {
        // Example: records in the states default, signed and default give an upload of the two
        // default ones.
        List<StudentSigninRecord> unsubmit = new ArrayList<StudentSigninRecord>();
        List<StudentSigninRecord> list = dalSignin.getStudentSigninRecordList();
        if (list != null) {
            for (StudentSigninRecord record : list) {
                if (record.getSignState() == StudentSigninRecord.SignState_Default) {
                    unsubmit.add(record);
                }
            }
        }
        // With nothing to send, no dialog is shown, no request is made, and the user gets no
        // message.
        if (unsubmit.size() == 0) {
            return;
        }
        progressDialog = ProgressDialog.show(this, getString(R.string.PleaseWait), getString(R.string.signin_uploading));
        // All pending records go in one request; the reply arrives through onResponse or
        // onErrorResponse on this activity.
        ServerDataHandler.newInstance(this).requestUploadStudentSigninRecordsAPI(this,
                Default_Action_UploadStudentSigninRecord, unsubmit);
    }

    @Override
    public void onResponse(String action, String response) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ExecResult result = ServerDataHandler.newInstance(this).parseUploadStudentSigninRecordResponse(response);
        // 成功时服务器返回的MSG也放在ErrorMessage中
        String msg = result.getErrorMessage();
        // The server's message is shown when present; otherwise a generic success or failure
        // string is chosen from isSuccess.
        if (TextUtils.isEmpty(msg)) {
            msg = getString(result.isSuccess() ? R.string.signin_upload_success : R.string.signin_upload_failed);
        }
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        // Reloading rereads the records and the unsubmitted count, so the rows and the submit
        // button reflect whatever is now stored.
        loadList();
    }

    @Override
    public void onErrorResponse(String action, VolleyError error) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, R.string.signin_upload_failed, Toast.LENGTH_LONG).show();
        // The list is reloaded on failure too, so the submit button again reflects the unsubmitted
        // count.
        loadList();
    }

    /**
     * Inner adapter that binds one sign-in record per row. It looks up the child views on every
     * bind rather than caching them.
     */
    private class SignRecordListAdapter extends MasterListAdapter<StudentSigninRecord> {

        SignRecordListAdapter(LayoutInflater inflater, List<StudentSigninRecord> dataSource) {
            super(inflater, dataSource);
        }

        @Override
        public long getItemId(StudentSigninRecord model) {
            return model.getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_my_sign, parent, false);
            }
            StudentSigninRecord record = getItemModel(position);
            TextView name = (TextView) convertView.findViewById(R.id.tv_activity_name);
            TextView time = (TextView) convertView.findViewById(R.id.tv_sign_time);
            TextView state = (TextView) convertView.findViewById(R.id.tv_sign_state);
            name.setText(record.getActivityName());
            // A missing sign date shows as an empty string.
            time.setText(record.getSignDate() != null ? Tools.getTools().DateToMiddleString(record.getSignDate()) : "");
            int stateText;
            int stateColor;
            // The four listed states each get their own text and colour; any other value shows as
            // unsubmitted in gray.
            switch (record.getSignState()) {
                case StudentSigninRecord.SignState_NoSign:
                    stateText = R.string.mysign_state_nosign;
                    stateColor = R.color.red;
                    break;
                case StudentSigninRecord.SignState_SignLocked:
                    stateText = R.string.mysign_state_locked;
                    stateColor = R.color.green_font;
                    break;
                case StudentSigninRecord.SignState_Signed:
                    stateText = R.string.mysign_state_signed;
                    stateColor = R.color.green_font;
                    break;
                case StudentSigninRecord.SignState_SignMore:
                    stateText = R.string.mysign_state_signmore;
                    stateColor = R.color.orange_font;
                    break;
                default:
                    stateText = R.string.mysign_state_unsubmit;
                    stateColor = R.color.gray_font;
                    break;
            }
            state.setText(stateText);
            state.setTextColor(getResources().getColor(stateColor));
            return convertView;
        }
    }
}
