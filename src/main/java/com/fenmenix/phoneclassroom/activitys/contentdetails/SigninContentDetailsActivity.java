/*
 * Shows one sign-in item: its title, end date, optional HTML body, QR image and the roster of
 * sign-in records with signed, unsigned and total counts. init loads the item named by the
 * "newsid" intent extra. If the item's archive is unread, it first reports the read to the server
 * and shows the content only once the reply or error comes back. Roster changes come from tapping
 * item views or scanning a QR code, and the submit button uploads the whole list. Both network
 * requests return through one callback pair, which uses an action string to tell them apart.
 */
package com.fenmenix.phoneclassroom.activitys.contentdetails;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.DateTimeFormater;
import com.fenmenix.phoneclassroom.bll.ImageLoadHelper;
import com.fenmenix.phoneclassroom.bll.ServerDataHandler;
import com.fenmenix.phoneclassroom.bll.VoteHelper;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.common.crypto.AES;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.common.notice.NoticeManager;
import com.fenmenix.phoneclassroom.dao.DALCommon;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.dao.DALSignin;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.SigninRecord;
import com.fenmenix.phoneclassroom.model.UserNewsArchives;
import com.fenmenix.phoneclassroom.model.WaitSendReadMessage;
import com.fenmenix.phoneclassroom.model.exception.NotInitDALException;
import com.fenmenix.phoneclassroom.ui.signin.SigninRecordListItemView;
import com.zxing.activity.CaptureActivity;

import java.util.Date;
import java.util.List;

/**
 * 功能：【签到】动态详情界面
 */
public class SigninContentDetailsActivity extends BaseActivity implements IStringRequestCallBack{

    public static final String TAG = SigninContentDetailsActivity.class.getSimpleName();
    /**
     * Action tags passed with each request and matched case-insensitively in onResponse and
     * onErrorResponse to route the reply; the two values must stay distinct.
     */
    private static final String Default_Action_UploadReadedMessage = "UploadReadedMessage";
    private static final String Default_Action_UploadSigninRecord = "UploadSigninRecord";

    /**
     * Data access objects are fetched once when the activity is constructed, before onCreate runs.
     */
    private DALNews dalNews = DALNews.getDefaultOrEmpty();
    private DALCommon dalCommon = DALCommon.getDefaultOrEmpty();
    private DALSignin dalSignin = DALSignin.getDefaultOrEmpty();
    /**
     * news and userachive are set only by init; most later methods read news without a null check,
     * so they assume init found it.
     */
    private News news;
    private UserNewsArchives userachive;
    private ProgressDialog progressDialog;

    private ImageButton btnTitleBack;

    private TextView txt_title;
    private TextView lbl_trainer;
    private TextView lbl_enddate;
    private TextView lbl_signedTotal;
    private TextView lbl_nosignTotal;
    private TextView lbl_allTotal;
    private TextView txt_content;
    private TextView tv_list_line;
    private Button btnSubmit;

    private LinearLayout recordContainer;
    private ImageView img_qrcode;

    /**
     * Shared roster for the screen: showNewsContent fills it, the QR scan path appends to it, and
     * the counters, submit-button state and upload all read it.
     */
    private List<SigninRecord> signinRecordList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must run before init, because init may go straight to showNewsContent, which
        // writes to these views.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_content_details_signin);
        findViews();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void findViews(){
        btnTitleBack = (ImageButton) this.findViewById(R.id.imgBtn_back);
        this.txt_title = (TextView) this.findViewById(R.id.txt_title);
        this.lbl_trainer = (TextView) this.findViewById(R.id.lbl_trainer);
        this.lbl_enddate = (TextView) this.findViewById(R.id.lbl_enddate);
        this.lbl_signedTotal = (TextView) this.findViewById(R.id.lbl_signedTotal);
        this.lbl_nosignTotal = (TextView) this.findViewById(R.id.lbl_nosignTotal);
        this.lbl_allTotal = (TextView) this.findViewById(R.id.lbl_allTotal);
        this.txt_content = (TextView) this.findViewById(R.id.lbl_signincontent);
        this.tv_list_line = (TextView) this.findViewById(R.id.tv_list_line);
        this.btnSubmit = (Button) this.findViewById(R.id.btn_submit);
        this.recordContainer = (LinearLayout) this.findViewById(R.id.newscontent_container);
        this.img_qrcode = (ImageView) this.findViewById(R.id.img_qrcode);

        btnTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SigninContentDetailsActivity.this.onBackPressed();
            }
        });
    }

    public void init() {
        // The intent is also stored in the static VoteHelper.intent, so other code can read it
        // after this point; the local copy below reads the same object.
        VoteHelper.intent = this.getIntent();
        String newsid = "";
        try {
            Intent intent = VoteHelper.intent;
            // Any exception while reading the extra or loading the item is only printed, and news
            // stays null.
            newsid = intent.getStringExtra("newsid");
            news = this.dalNews.getNewsById(newsid);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            // If news is null this throws and is swallowed, leaving userachive null; with either
            // one missing nothing is shown and the screen keeps only its static layout.
            userachive = this.news.getUserNewsArchives();
        } catch (Exception e) {
        }
        if (news != null && userachive != null){
            try {
                // An unread item is shown only after the read report finishes (see
                // processUploadReadMessageResponse and uploadReadMessageError); an already-read
                // item is shown at once with no network call.
                if (!userachive.isReaded()){
                    uploadReadedMessage();
                }else{
                    showNewsContent();
                }
            } catch (NotInitDALException ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showNewsContent() {
        // This is called after the read-upload reply, so the loading dialog that
        // uploadReadedMessage opened may still be up.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ///显示主题
        this.txt_title.setText(news.getTitle());
        String strenddate = DateTimeFormater.getTimeFormatStringForSigninTitle(this, news.getEndDate());
        this.lbl_enddate.setText(strenddate);
        // The trainer label shows the name of the user currently logged in, not a field of the
        // item.
        this.lbl_trainer.setText(ContentManagement.getContentManagement().getCurrentUser().getName());

        // An empty or null body hides both the separator line and the content view, so no blank
        // block remains.
        if (TextUtils.isEmpty(news.getContent())) {
            this.tv_list_line.setVisibility(View.GONE);
            this.txt_content.setVisibility(View.GONE);
        }else{
            this.tv_list_line.setVisibility(View.VISIBLE);
            this.txt_content.setVisibility(View.VISIBLE);
            this.txt_content.setText(Html.fromHtml(news.getContent()));
        }

        ///显示记录列表
        signinRecordList = dalSignin.getSigninRecordListByNews(news);
        // Each record gets its own item view appended to recordContainer. The view's position
        // matches the list's order, which the QR scan search relies on when it walks the
        // container.
        if (signinRecordList != null && signinRecordList.size() > 0){
            for (SigninRecord signin : signinRecordList) {
                createAndShowSigninRecordView(signin);
            }
        }
        refreshSigninStateDisplay();

        //显示二维码
        if (!TextUtils.isEmpty(news.getQrcodeImagePath())) {
            ImageLoadHelper.getHelper().loadImage(1, news.getQrcodeImagePath(),img_qrcode);
        }
    }

    /**
     * Each item view receives a fresh CallbackListener, so a click reported by the view recomputes
     * the counters and the submit state.
     */
    private void createAndShowSigninRecordView(SigninRecord signin) {
        SigninRecordListItemView signinRecordView = new SigninRecordListItemView(this);
        signinRecordView.showSigninRecord(signin, new CallbackListener());
        recordContainer.addView(signinRecordView);
    }

    private class CallbackListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            refreshSigninStateDisplay();
        }
    }

    /**
     * Recomputes everything from signinRecordList rather than tracking deltas. For example, 5
     * records with 3 at sign state 1 show 3 signed, 2 unsigned and 5 total. Submit is enabled when
     * at least one record has its change flag set.
     */
    private void refreshSigninStateDisplay(){
        //刷新【提交】按钮状态
        if (hasSignedRecordChange()){
            btnSubmit.setEnabled(true);
            btnSubmit.setTextColor(getResources().getColor(R.color.white));
        }else{
            btnSubmit.setEnabled(false);
            btnSubmit.setTextColor(getResources().getColor(R.color.app_disable_font_color));
        }
        //刷新签到总数
        int totalSignedState = getSignedTotalCount();
        int totalCount = getSigninRecordTotalCount();
        // The signed count is formatted as a string, while the other two counts are passed as
        // ints.
        this.lbl_signedTotal.setText(getString(R.string.signin_total_signed, totalSignedState + ""));
        this.lbl_nosignTotal.setText(getString(R.string.signin_total_unsign, totalCount - totalSignedState));
        this.lbl_allTotal.setText(getString(R.string.signin_total_all, totalCount));
    }

    private void uploadReadedMessage() {
        // The progress dialog stays up until onResponse, onErrorResponse or showNewsContent
        // dismisses it.
        progressDialog = ProgressDialog.show(this, this.getString(R.string.PleaseWait), this.getString(R.string.newscontent_loadcontent));
        //上传已读消息
        ServerDataHandler handler = ServerDataHandler.newInstance(this);
        handler.requestUploadReadMessageAPI(this, Default_Action_UploadReadedMessage, this.news);
    }

    /**
     * Every path ends in showNewsContent, so the user sees the item whether the read report
     * succeeds, fails or throws.
     */
    private void processUploadReadMessageResponse(String response) {
        ServerDataHandler handler = ServerDataHandler.newInstance(this);
        try {
            ExecResult result = handler.parseUploadReadMessageResponse(response);
            if (result.isSuccess()) {
                //先将新闻本地存档修改为已读，然后刷新界面让用户能够看到新闻内容
                this.userachive.setIsRead(1L);
                userachive.setReadTime(new Date());
                this.dalNews.saveUserNewsArchives(userachive);
                this.news.setReadCount(this.news.getReadCount() + 1L);
                this.dalNews.saveNews(this.news);

                NoticeManager.getNoticeManager().noticAll(NoticeManager.Action_Index_AddUnReadNewsCount, -1);
            }
            else {
                //未将本条已读消息上传成功，保存在本地待下次联网上传
                saveWaitSendReadMessage();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.getHelper().log(String.format("处理提交新闻已读消息返回值出现错误:[news:%s].Error:%s.", this.news.getTitle(), e.getMessage()));
            //未将本条已读消息上传成功，保存在本地待下次联网后上传
            saveWaitSendReadMessage();
        }
        showNewsContent();
    }

    /**
     * The network error itself is not inspected; any failure is treated like a rejected upload.
     */
    private void uploadReadMessageError(Exception e) {
        //未将本条已读消息上传成功，保存在本地待下次联网后上传
        saveWaitSendReadMessage();
        showNewsContent();
    }

    private void saveWaitSendReadMessage() {
        // The pending read is keyed only by the item id, and a toast reports that the server could
        // not be reached.
        WaitSendReadMessage waitSendReadMessage = new WaitSendReadMessage(this.news.getId());
        dalCommon.saveWaitSendReadMessage(waitSendReadMessage);
        Toast.makeText(getBaseContext(), R.string.newscontent_notconnectserver, Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog is dismissed before dispatch, so the response handlers need not close it. Replies
     * with an unknown action are ignored.
     */
    @Override
    public void onResponse(String action, String response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (action.equalsIgnoreCase(Default_Action_UploadReadedMessage)){
                    processUploadReadMessageResponse(response);
                }else if (action.equalsIgnoreCase(Default_Action_UploadSigninRecord)){
                    processUploadSigninRecordResponse(response);
                }

    }

    @Override
    public void onErrorResponse(String action, VolleyError e) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A failed read report still leads to the content being shown. A failed roster upload only
        // shows a toast, and the change flags stay set, so the submit button stays enabled for a
        // retry.
        if (action.equalsIgnoreCase(Default_Action_UploadReadedMessage)) {
            uploadReadMessageError(e);
        }else if (action.equalsIgnoreCase(Default_Action_UploadSigninRecord)){
            Toast.makeText(getBaseContext(), R.string.signin_upload_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Dispatches by view id: both the tab button and the record button open the scanner, and
     * submit asks for confirmation before uploading.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_tab_more){
            showQRCodeCapture();
        }else if (id == R.id.btn_recordqrcode){
            showQRCodeCapture();
        }else if (id == R.id.btn_submit){
            showUploadSigninRecordDialog();
        }
    }

    /**
     * Only the neutral button starts the upload; Cancel just closes the dialog.
     */
    private void showUploadSigninRecordDialog(){
        (new AlertDialog.Builder(this))
                .setTitle(R.string.Prompt)
                .setMessage(R.string.signin_upload_local_records)
                .setNeutralButton(R.string.signin_upload_btntitle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        uploadSigninRecords();
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .create().show();
    }

    private void uploadSigninRecords(){
        progressDialog = ProgressDialog.show(this, this.getString(R.string.PleaseWait), this.getString(R.string.signin_uploading));
        ServerDataHandler handler = ServerDataHandler.newInstance(this);
        // The whole roster is sent, not just the changed records, together with the item id.
        handler.requestUploadSigninRecordsAPI(SigninContentDetailsActivity.this, Default_Action_UploadSigninRecord, news.getId(), signinRecordList);

    }

    private void processUploadSigninRecordResponse(String response){
        Log.d(SigninContentDetailsActivity.TAG, response);
        ServerDataHandler handler = ServerDataHandler.newInstance(this);
        try {
            ExecResult result = handler.parseUploadSigninRecordsResponse(response);
            // On success the submit button is disabled directly, but the records' change flags are
            // not cleared here. A later refreshSigninStateDisplay, for example after tapping an
            // item, can enable the button again.
            if (result.isSuccess()) {
                //恭喜提交签到记录成功
                Toast.makeText(getBaseContext(), R.string.signin_upload_success, Toast.LENGTH_LONG).show();
                btnSubmit.setEnabled(false);
                this.btnSubmit.setTextColor(getResources().getColor(R.color.app_disable_font_color));

            }else {
                Toast.makeText(getBaseContext(), result.getErrorMessage(), Toast.LENGTH_LONG).show();
                // When the upload is rejected and the item's state code is 1, a dialog with a
                // single OK button deletes the item locally. It then tells listeners to refresh
                // the list for this id and leaves the screen.
                if (news.getStateCode() == 1){

                    (new AlertDialog.Builder(SigninContentDetailsActivity.this))
                            .setTitle(R.string.Prompt)
                            .setMessage(R.string.signin_delete_activity)
                            .setNeutralButton(R.string.BtnTitile_OK, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    SigninContentDetailsActivity.this.dalNews.deleteNews(news);
                                    NoticeManager.getNoticeManager().noticAll(NoticeManager.Action_Index_ReflushNewsList, news.getId());
                                    SigninContentDetailsActivity.this.onBackPressed();
                                }
                            })
                            .create().show();

                }
            }

        }catch (Exception e){
            e.printStackTrace();
            // A parse failure is only logged; the button state and the roster are left unchanged.
            Log.getHelper().log(String.format("处理提交新闻已读消息返回值出现错误:[news:%s].Error:%s.", this.news.getTitle(), e.getMessage()));
        }
    }

    private void showQRCodeCapture(){
        Intent qrCodeIntent = new Intent(this, CaptureActivity.class);
        // Request code 0 is not checked in onActivityResult; any OK result is treated as a scan.
        startActivityForResult(qrCodeIntent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The scanner is expected to return its text under the "result" extra. It is
            // decrypted, and a decryption failure is turned into an empty string so both cases
            // show the same toast.
            Bundle bundle = data.getExtras();
            String tempResult = bundle.getString("result");
            String accurence = "";
            try {
                AES aes = new AES();
                accurence = aes.decrypt(tempResult);
            }catch (Exception exception){
                exception.printStackTrace();
                accurence = "";
            }
            if (TextUtils.isEmpty(accurence)){
                Toast.makeText(getBaseContext(), R.string.signin_read_qrcode_failed, Toast.LENGTH_LONG).show();
            }else{
                try {
                    // The decrypted text must hold at least three ";"-separated fields: server id,
                    // training number and name. For example "a;b" throws an index exception, which
                    // the catch below reports as an unreadable user.
                    String[] userinfo = accurence.split(";");
                    final String serverid = userinfo[0];
                    final String trainingno = userinfo[1];
                    final String name = userinfo[2];
                    boolean result = false;
                    // Item views are searched in the container, and the first one whose record's
                    // server id matches case-insensitively is marked signed. Later duplicates are
                    // not touched.
                    for (int i = 0; i < recordContainer.getChildCount(); i++){
                        View child = recordContainer.getChildAt(i);
                        if (child instanceof SigninRecordListItemView){
                            SigninRecordListItemView signinItem = (SigninRecordListItemView)child;
                            SigninRecord item = signinItem.getSigninRecord();
                            if (item.getServerid().equalsIgnoreCase(serverid)) {
                                signinItem.setSigninStatus(true);
                                result = true;
                                break;
                            }
                        }
                    }
                    // If no record matches, the scanned person is not on this plan, and the user
                    // is asked whether to add them.
                    if (!result){
                        //当前计划中不存在此用户信息
                        (new AlertDialog.Builder(this))
                                .setTitle(R.string.Prompt)
                                .setMessage(getString(R.string.signin_userinfo_outplan, String.format("%s(%s)", name, trainingno)))
                                .setNeutralButton(R.string.BtnTitile_OK, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The new record is flagged as changed and stamped with
                                        // the current time, so it counts toward enabling submit.
                                        // It is added to the list and the view only if saving it
                                        // locally succeeds.
                                        SigninRecord signinRecord = new SigninRecord(news.getId(), serverid, trainingno, name, 1, 1);
                                        signinRecord.setChange(true);
                                        signinRecord.setSignDate(new Date());
                                        ExecResult result = dalSignin.saveSigninRecord(signinRecord);
                                        if (result.isSuccess()){
                                            signinRecordList.add(signinRecord);
                                            createAndShowSigninRecordView(signinRecord);
                                            refreshSigninStateDisplay();
                                        }else{
                                            Toast.makeText(getBaseContext(), R.string.signin_create_userinfo_failed, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.Cancel, null)
                                .create().show();
                    }

                }catch (Exception e){
                    // Any failure while splitting the text or updating the views shows a single
                    // toast that the user info could not be read.
                    Toast.makeText(getBaseContext(), R.string.signin_read_userinfo_failed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private int getSigninRecordTotalCount(){
        if (signinRecordList != null) {
            return signinRecordList.size();
        }
        return 0;
    }

    /**
     * Only sign state 1 counts as signed; any other value counts toward unsigned in
     * refreshSigninStateDisplay.
     */
    private int getSignedTotalCount(){
        int totalCount = 0;
        if (signinRecordList != null) {
            for (SigninRecord record : signinRecordList) {
                if (record.getSignState() == 1) {
                    totalCount = totalCount + 1;
                }
            }
        }
        return totalCount;
    }

    /**
     * 功能：判断【签到】总记录中【签到状态】是否有改变
     * */
    private boolean hasSignedRecordChange(){
        // Stops at the first changed record; an empty or null list returns false, which keeps
        // submit disabled.
        boolean result = false;
        if (signinRecordList != null){
            for (SigninRecord record : signinRecordList){
                //存在【签到状态】修改的记录
                if (record.isChange()){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog still showing if the activity ends while a request is pending, then
        // recycles each record view before the container is cleared.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (recordContainer != null){
            for (int i = 0; i < recordContainer.getChildCount(); i++){
                View signinRecordView = recordContainer.getChildAt(i);
                if (signinRecordView instanceof SigninRecordListItemView){
                    ((SigninRecordListItemView)signinRecordView).recycle();
                }
            }
            recordContainer.removeAllViews();
        }
        super.onDestroy();
    }

}
