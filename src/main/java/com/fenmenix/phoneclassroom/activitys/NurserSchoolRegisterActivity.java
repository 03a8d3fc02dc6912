/*
 * Collects an ID number, name, phone and email, checks them locally and posts them to the register
 * URL from ContentManagement. Tapping the register image hides the keyboard and calls register.
 * register stops at the first failing field and shows a tip, or else shows a shared progress
 * dialog and sends the form. parserXml handles the reply: a root named success closes the screen
 * and shows a centred custom toast, while any other root becomes an XMLError whose message is
 * shown. Network errors are only logged, after the progress dialog is cancelled.
 */
package com.fenmenix.phoneclassroom.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.TransparentStateBaseActivity;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.common.network.RequestHelper;
import com.fenmenix.phoneclassroom.common.xml.XMLBase;
import com.fenmenix.phoneclassroom.common.xml.XMLError;
import com.fenmenix.phoneclassroom.ui.CustomProgressDialog;
import com.fenmenix.phoneclassroom.utils.AndroidBug5497Workaround;
import com.fenmenix.phoneclassroom.utils.L;
import com.fenmenix.phoneclassroom.view.EditTextWithDelete;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class NurserSchoolRegisterActivity extends TransparentStateBaseActivity {

    private ImageView mImgExit;//退出该页面
    private ImageView mImgViewRegister;//注册按钮
    private View mImgViewAgreement;//查看用户协议
    /**
     * 身份证及真实姓名
     */
    private EditTextWithDelete mEditUserCardId, mEditUserName;
    /**
     * 电话及邮箱
     */
    private EditTextWithDelete mEditUserPhone, mEditUserEmail;
    /**
     * Created on the first submit and reused for later ones; both request callbacks cancel it.
     */
    private CustomProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nurser_school_register);
        AndroidBug5497Workaround.assistActivity(this, true);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {

        mEditUserCardId = (EditTextWithDelete) findViewById(R.id.edit_cardId);
        mEditUserName = (EditTextWithDelete) findViewById(R.id.edit_userName);
        mEditUserPhone = (EditTextWithDelete) findViewById(R.id.edit_userPhone);
        // The phone field uses the phone keypad and the email field the email text variation, both
        // set on the inner EditText that getEdtContent exposes.
        mEditUserPhone.getEdtContent().setInputType(InputType.TYPE_CLASS_PHONE);
        mEditUserEmail = (EditTextWithDelete) findViewById(R.id.edit_userEmail);
        mEditUserEmail.getEdtContent().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        mImgViewRegister = (ImageView) findViewById(R.id.imgView_register);
        mImgExit = (ImageView) findViewById(R.id.imgView_exit);
        mImgViewAgreement = findViewById(R.id.layout_agreement);
        mImgViewAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NurserSchoolRegisterActivity.this, AgreeMentActivity.class);
                startActivity(intent);
            }
        });
        mImgViewRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Closes the soft keyboard through the window token of the name field before
                // validation runs.
                inputMethodManager.hideSoftInputFromWindow(mEditUserName.getWindowToken(), 0);
                register();
            }
        });
        mImgExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 注册
     */
    private void register() {
        String url = ContentManagement.getContentManagement().getNurserSchoolRegister();
        String userName = mEditUserName.getContentText().toString();
        String userCardId = mEditUserCardId.getContentText().toString();
        String userPhone = mEditUserPhone.getContentText().toString();
        String userEmail = mEditUserEmail.getContentText().toString();

        // Checks run in a fixed order: ID, name, phone, email. Each failure shows one tip and
        // returns, so only the first problem is reported on each tap.
        if (TextUtils.isEmpty(userCardId)) {
            displayTip("身份证必填");
            return;
        }
        if (!isVaildForCardId(userCardId)) {
            displayTip("身份证输入不正确");
            return;
        }

        if (TextUtils.isEmpty(userName)) {
            displayTip("姓名必填");
            return;
        }
        if (TextUtils.isEmpty(userPhone)) {
            displayTip("电话必填");
            return;
        }
        if (!isVaildForPhone(userPhone)) {
            displayTip("电话输入不正确");
            return;
        }
        if (TextUtils.isEmpty(userEmail)) {
            displayTip("邮箱必填");
            return;
        }
        if (!isVaildForEmail(userEmail)) {
            displayTip("邮箱输入不正确");
            return;
        }

        // The first submit creates and labels the dialog. On later submits a dialog that is still
        // visible is cancelled before the same instance is shown again.
        if (dialog == null){
            dialog =  new CustomProgressDialog(this);
            dialog.setMessage("正在注册请稍后");
        }
        else if (dialog.isShowing()){
            dialog.cancel();
        }
        dialog.show();

        // The request body carries the form under the keys Name, CardId, Tel and Email.
        Map<String, String> params = new HashMap<>();
        params.put("Name", userName);
        params.put("CardId", userCardId);
        params.put("Tel", userPhone);
        params.put("Email", userEmail);

        // The callback is inline, the tag argument is null, and the map becomes the request
        // parameters.
        RequestHelper.getHelper(this).stringRequest(new IStringRequestCallBack() {
            @Override
            public void onResponse(String requestTag, String message) {
                // The dialog is cancelled before parsing, so an empty reply just closes it with
                // nothing else shown.
                dialog.cancel();
                L.e(message);
                if (!TextUtils.isEmpty(message)) {
                    parserXml(message);
                }
            }

            @Override
            public void onErrorResponse(String requestTag, VolleyError error) {
                L.e("注册出错" + error.getMessage());
                dialog.cancel();
            }
        },null,url , params);

    }

    /**
     * 消息提示
     *
     * @param mgs 提示内容
     */
    private void displayTip(String mgs) {
        // Each call builds a new dialog whose single confirm button only closes it.
        AlertDialog tips = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(mgs)
                .setPositiveButton("确定",null)
                .create();
        if (tips != null && tips.isShowing()) {
            tips.cancel();
        }
        tips.show();
    }

    /**
     * 服务器反馈解析
     *
     * @param xmlStr 反馈数据
     */
    private void parserXml(String xmlStr) {
        try {
            XMLBase base = XMLBase.getDefaultHelper();
            Element rootElement = base.buildRootElement(xmlStr);
            // When buildRootElement gives null, nothing is shown to the user.
            if (rootElement != null) {
                String name = rootElement.getNodeName();
                // Success is judged by the root tag name alone, ignoring case, so both <Success/>
                // and <success/> count.
                if (name.equalsIgnoreCase("success")) {
                    finish();
                    Toast toast = new Toast(NurserSchoolRegisterActivity.this);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    View view = getLayoutInflater().inflate(R.layout.toast_view, null);
                    toast.setView(view);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                } else {
                    // Any other root is parsed as an error. A null XMLError or a null message
                    // leaves the user without a tip.
                    XMLError error = base.parseException(rootElement);
                    if (error != null) {
                        if (error.getMessage() != null) {
                            L.e(error.getMessage());
                            displayTip(error.getMessage());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Parsing exceptions are only printed to the stack trace.
            e.printStackTrace();
        }
    }

    /**
     * 验证输入的电话号码是否符合规定
     *
     * @param phone 电话号码
     * @return true 符合规范
     * false 不符合
     */
    private boolean isVaildForPhone(String phone) {
        // Accepts up to 15 digits and nothing else: 13800138000 passes, while +8613800138000 and
        // 138-0013 fail. The empty string also matches, but register rejects empty input before
        // calling this.
        String regEx = "\\d{0,15}";
        return phone.matches(regEx);
    }

    /**
     * 验证邮箱是否符合规范
     *
     * @param email 邮箱
     * @return true 符合规范
     * false 不符合
     */
    private boolean isVaildForEmail(String email) {
        String regEx = ".+@(\\w+\\.+\\w+)+";
        return email.matches(regEx);
    }

    /**
     * 验证身份证的正确性
     *
     * @param idCard 身份证号
     * @return true 符合规范
     * false 不符合
     */
    private boolean isVaildForCardId(String idCard) {
        //粗糙的验证，不精确
        String regEx = "\\d{6}(\\d{2})((1[0-2])|(0[1-9]))((0[1-9])|(1\\d)|(2\\d)|(3[0-1]))(\\d{3})";
        idCard.matches(regEx);
        //精准
        regEx = "\\d{6}([1-2]\\d{3})((1[0-2])|(0[1-9]))((0[1-9])|(1\\d)|(2\\d)|(3[0-1]))(\\d{3})(\\d|x)";
        idCard.matches(regEx);
        regEx = "[a-zA-Z]\\d{6}(\\d|A)";
        idCard.matches(regEx);
        //台湾身份证8位

        regEx = "\\d{8}";
        idCard.matches(regEx);
        regEx = "[a-zA-Z]\\d{9}";
        idCard.matches(regEx);
        regEx = "[a-zA-Z]\\d{8}";
        idCard.matches(regEx);
        regEx = "[0-9a-zA-Z]{5,20}";
        // The returned value comes from this last pattern alone, which allows 5 to 20 ASCII
        // letters or digits. ABC12345 passes, while 1234 (too short) or a value with a hyphen
        // fails.
        return idCard.matches(regEx);
    }

}
