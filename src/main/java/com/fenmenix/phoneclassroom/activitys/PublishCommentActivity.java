/*
 * Lets the user write a comment on one news item, submit it to the add-comment API, and then
 * return to where they came from. readParameters takes the news id and a numeric origin from the
 * intent. publish wraps the text in an XML Comment element with the current user's server id and
 * posts it, and this activity receives the reply. onResponse dismisses the progress dialog and
 * toasts the outcome parsed by ServerDataHandler. It then opens the news or vote detail page
 * (origin 0) or goes back (origin 1).
 */
package com.fenmenix.phoneclassroom.activitys;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.bll.ServerDataHandler;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.common.network.RequestHelper;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.utils.AndroidBug5497Workaround;
import com.fenmenix.phoneclassroom.utils.L;

import java.util.HashMap;
import java.util.Map;

/**
 * 发布评论界面
 */

public class PublishCommentActivity extends BaseActivity implements IStringRequestCallBack {

    private EditText txt_comment;
    private ServerDataHandler bll;
    private ProgressDialog progressDialog;
    private String newsid;
    private int fromtype;
    /**
     * Used only to look up the news type after a reply arrives.
     */
    private DALNews dalNews = DALNews.getDefaultOrEmpty();

    private static final String TAG = PublishCommentActivity.class.getName();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_comment);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);

        // The visible display frame is measured only to log its top offset.
        AndroidBug5497Workaround.assistActivity(this, false);
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        L.e("status" + rect.top);
        this.bll = ServerDataHandler.newInstance(this);
        this.findViews();
        this.readParameters();
    }

    private void findViews() {
        this.txt_comment = (EditText) this.findViewById(R.id.publishcomment_txt_comment);
    }

    private void readParameters() {
        Intent intent = this.getIntent();
        try {
            newsid = intent.getStringExtra("newsid");
        } catch (Exception e) {
            Log.getHelper().log("PublishCommentActivity: 读取newsid失败.");
            e.printStackTrace();
        }
        try {
            // The origin arrives as a string extra and is parsed to an int. A missing or
            // non-numeric value is logged and leaves fromtype at 0, which leads to the detail-page
            // branch after a reply.
            fromtype = Integer.parseInt(intent.getStringExtra("fromActivity"));
        } catch (Exception e) {
            Log.getHelper().log("PublishCommentActivity: 读取fromtype失败.");
            e.printStackTrace();
        }
    }


    public void onClick(View v) {
        int viewid = v.getId();
        // The clear button asks for confirmation before emptying the text; the publish button
        // submits.
        if (viewid == R.id.publishcomment_btn_clear) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.comment_delete_commentcontent)
                    .setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PublishCommentActivity.this.txt_comment.setText("");
                        }
                    })
                    .setNegativeButton("取消", null).show();
        } else if (viewid == R.id.publishcomment_btn_publish) {
            this.publish();
        }
    }

    private void publish() {
        String content = this.txt_comment.getText().toString();
        // Whitespace-only text counts as empty: the user is prompted and the blanks are cleared
        // from the field.
        if (TextUtils.isEmpty(content.trim())) {
            new AlertDialog.Builder(this).setTitle(R.string.Prompt)
                    .setMessage(R.string.newscontent_please_entry_content)
                    .setPositiveButton(R.string.BtnTitile_OK, null).show();
            this.txt_comment.setText("");
        } else {
            // Kept in a field so that both response callbacks can dismiss it.
            this.progressDialog = ProgressDialog.show(this,
                    this.getString(R.string.PleaseWait),
                    this.getString(R.string.login_login_content_submit));
            Log.d(TAG,"开始调用SubmitComment API");
            String posturl = ContentManagement.getContentManagement()
                    .getAddCommentAPIUrl();
            Map<String, String> params = new HashMap<>();
            // 拆分内容中的 "]]>"，避免提前结束 CDATA 段
            String commentcontent = String.format(
                    "<Comment><MessageId>%s</MessageId><UserId>%s</UserId><CommentContent><![CDATA[%s]]></CommentContent></Comment>",
                    this.newsid, ContentManagement.getContentManagement()
                            .getCurrentUser().getServerid(), content.replace("]]>", "]]]]><![CDATA[>"));
            // For content a]]>b the value holds a]]]]><![CDATA[>b, which is two CDATA sections
            // that read back as a]]>b. The whole Comment element is sent as the single Param
            // field.
            params.put("Param", commentcontent);

            Log.d(TAG,"提交评论:"+commentcontent);

            // This activity is the callback, and the request tag is action.
            RequestHelper.getHelper(this).stringRequest(this, "action",
                    posturl, params);
        }
    }

    @Override
    public void onResponse(String requestTag, String responseContent) {
        // Dismissed only if it exists and is still showing.
        if ((this.progressDialog != null) && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        String str = "";
        Log.d(TAG,"提交评论返回值:"+responseContent);
        try {
            // Any exception from parsing is folded into the failure toast text instead of
            // escaping.
            ExecResult result = this.bll
                    .parseSubmitCommentResponse(responseContent);
            if (result.isSuccess()) {
                str = this.getString(R.string.comment_published);
            } else {
                str = String.format("提交失败:%s.", result.getErrorMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            str = String.format("提交失败:%s.", e.getMessage());
        }
        Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // Origin 0 reloads the news from DALNews. It opens the plain detail page for special type
        // 0 or the vote page for type 1, and any other type only shows the toast. Origin 1 goes
        // back, and any other origin stays on this screen.
        if (this.fromtype == 0) {
            News news = this.dalNews.getNewsById(this.newsid);
            if (news.getSpecialType() == 0) {
                NavigationController.getController()
                        .toNewsContentDetailsActivityFromRightToLeft(this,
                                this.newsid);
            } else if (news.getSpecialType() == 1) {
                NavigationController
                        .getController()
                        .toVoteContentDetailsActivityFromRightToLeft(this,
                                this.newsid);
            }
        } else if (this.fromtype == 1) {
            this.onBackPressed();
        }
    }

    @Override
    public void onErrorResponse(String requestTag, VolleyError error) {
        if ((this.progressDialog != null) && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // A network failure shows a dialog and keeps the typed text, so the user can press publish
        // again.
        new AlertDialog.Builder(this).setTitle(R.string.Prompt)
                .setMessage(R.string.NetworkStateError)
                .setPositiveButton(R.string.BtnTitile_OK, null).show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow, enabled in onCreate, closes the screen.
        if (item.getItemId() == android.R.id.home){
            finish();
            return  true;
        }
        return super.onOptionsItemSelected(item);
    }
}
