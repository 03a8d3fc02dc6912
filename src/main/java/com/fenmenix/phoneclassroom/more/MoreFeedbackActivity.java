/*
 * The feedback form. send checks that the contact field is an email address or a mobile number and
 * that the content is not blank. It then shows a progress dialog, builds an XML payload and posts
 * it through RequestHelper with this activity as the callback. onResponse and onErrorResponse both
 * close the progress dialog that send opened. A parsed reply always ends in a toast and closes the
 * screen, while a network error keeps the screen open so the input can be sent again.
 */
package com.fenmenix.phoneclassroom.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.ServerDataHandler;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.common.network.RequestHelper;
import com.fenmenix.phoneclassroom.utils.T;
import com.fenmenix.phoneclassroom.view.CustomDoubleDialog;

import java.util.HashMap;
import java.util.Map;

public class MoreFeedbackActivity extends BaseActivity implements IStringRequestCallBack, View.OnClickListener {
    private static final String TAG = MoreFeedbackActivity.class.getName();
    private EditText mEdtContent;
    private EditText mEdtContactUs;
    /**
     * send creates this dialog, and whichever network callback fires first dismisses it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_feedback);
        initViews();
    }

    private void initViews() {
        ImageButton imgBtnBack = (ImageButton) findViewById(R.id.imgBtn_back);
        imgBtnBack.setOnClickListener(this);
        Button btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);

        mEdtContent = (EditText) findViewById(R.id.edt_content);
        mEdtContactUs = (EditText) findViewById(R.id.edt_contactUs);

        // The contact field starts with the login id; if that id is neither an email address nor a
        // phone number, send rejects it until the user edits it.
        mEdtContactUs.setText(ContentManagement.getContentManagement().getCurrentUser().getLoginid());// 默认留当前登录者的登录名
    }

    @Override
    protected void onPause() {
        // 隐藏键盘
        InputMethodManager manager = ((InputMethodManager) this
                .getSystemService(Activity.INPUT_METHOD_SERVICE));
        // The keyboard is hidden only when some view holds focus, which avoids calling
        // getWindowToken on null.
        if (getCurrentFocus() != null)
            manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBtn_back:
                this.finish();
                break;
            case R.id.btn_send:
                send();
                break;
        }
    }

    private boolean checkEmail(String text) {
        // Example: "a.b@x-y.com" matches, as "a", then ".b", "@", "x", "-y" and ".com"; a string
        // with no dot after the @ part fails.
        String temp = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        return text.matches(temp);
    }

    private boolean checkPhone(String text) {
        // An eleven-digit number is expected: a three-digit prefix from the listed groups followed
        // by exactly 8 digits, so "13812345678" matches and a 10-digit string fails.
        String temp = "^((13[0-9])|(15[0-35-9])|(18[0,2,3,5-9])|(17[0-8])|(147))\\d{8}$";
        return text.matches(temp);
    }

    private void send() {
        String content = mEdtContent.getText().toString();
        String contactUs = mEdtContactUs.getText().toString();
        // 检查邮箱或手机
        if (!this.checkEmail(contactUs) && !this.checkPhone(contactUs)) {
            T.showShort(getApplicationContext(), "手机号或邮箱格式不正确");
            return;
        }
        // 检查文本框
        if (TextUtils.isEmpty(content.trim())) {
            new CustomDoubleDialog.Builder(this)
                    .setTitle(R.string.Prompt)// 提示
                    .setMessage(R.string.more_feedback_please_entry_content)// 请填写反馈内容
                    .create().show();
            mEdtContent.setText("");
        } else {
            // 显示提交的进度
            progressDialog = ProgressDialog.show(this, getString(R.string.PleaseWait), getString(R.string.Sending));
            // 开始调用api
            Log.d(TAG, "开始调用Feedback API");
            ContentManagement cm = ContentManagement.getContentManagement();
            String url = cm.getFeedbackAPIUrl();
            Map<String, String> map = new HashMap<String, String>();
            String androidVersionName = Build.VERSION.RELEASE;
            // Empty build values are replaced with fixed placeholders so the AppType element is
            // never blank.
            if (TextUtils.isEmpty(androidVersionName)) {
                androidVersionName = "android(unknow)";
            }
            String androidDeviceType = Build.FINGERPRINT;
            if (TextUtils.isEmpty(androidDeviceType)) {
                androidDeviceType = "unknow";
            }
            // The result has the form "Android<release>(<fingerprint>)", for example
            // "Android7.0(...)" with the device fingerprint inside the parentheses.
            String appType = String.format("Android%s(%s)", androidVersionName, androidDeviceType);
            // The description is HTML-encoded so that characters such as < or & in user text
            // cannot break the XML; the other values are inserted as they are.
            map.put("Param", String.format("<Feedback><UserId>%s</UserId><Description>%s</Description><AppVersion>%s</AppVersion><AppType>%s</AppType><ContactInfo>%s</ContactInfo></Feedback>",
                    ContentManagement.getContentManagement().getCurrentUser().getServerid(),
                    TextUtils.htmlEncode(content),
                    cm.getAppVersionName(this), appType, contactUs));
            // The request tag is "action", and the reply arrives in onResponse or onErrorResponse
            // on this activity.
            RequestHelper.getHelper(this).stringRequest(this, "action", url, map);
        }
    }

    @Override
    public void onResponse(String tag, String response) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        String msg;
        try {
            // A parse exception produces the same "提交失败" message format as a failure reported by
            // the server.
            ExecResult result = ServerDataHandler.newInstance(this).parseFeedbackResponse(response);
            msg = result.isSuccess() ? getString(R.string.more_feedback_submit_successed) : String.format("提交失败:%s.", result.getErrorMessage());
        } catch (Exception e) {
            e.printStackTrace();
            msg = String.format("提交失败:%s.", e.getMessage());
        }
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // The screen closes after any parsed reply, whether it succeeded or failed, so the typed
        // feedback is discarded.
        onBackPressed();
    }

    @Override
    public void onErrorResponse(String tag, VolleyError error) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A network error leaves the screen and the typed input in place so the user can press
        // send again.
        new AlertDialog.Builder(this)
                .setTitle(R.string.Prompt)
                .setMessage(R.string.NetworkStateError)// 网络发生错误。
                .setPositiveButton(R.string.BtnTitile_OK, null).show();
    }
}
