/*
 * Resets a forgotten password by phone number, then signs the user in with the new password and
 * moves on to LoadingActivity. Requesting a code sends the phone number to the server, and
 * parseSMSXml stores the reply's statusCode and checkCode in the VerificationCodeManager
 * singleton; a 60-second countdown then locks the request button. Submitting checks the form,
 * compares the typed code through that singleton, posts the phone and new password, and on a
 * "success" reply calls login. The login reply is parsed, then the user, configs, preferences and
 * update flags are saved before the task is cleared. Every Rx subscription goes into one
 * CompositeDisposable, which onDestroy clears.
 */
package com.fenmenix.phoneclassroom.newui.school.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.LoadingActivity;
import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.UpdateManager;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.common.network.RequestHelper;
import com.fenmenix.phoneclassroom.common.xml.XMLBase;
import com.fenmenix.phoneclassroom.common.xml.XMLError;
import com.fenmenix.phoneclassroom.dao.DALUser;
import com.fenmenix.phoneclassroom.model.User;
import com.fenmenix.phoneclassroom.model.UserConfig;
import com.fenmenix.phoneclassroom.net.retrofit.NetHelper;
import com.fenmenix.phoneclassroom.newui.resource.ErrorDialog;
import com.fenmenix.phoneclassroom.utils.L;
import com.fenmenix.phoneclassroom.utils.SharePreferenceUtil;
import com.fenmenix.phoneclassroom.view.EditTextWithDelete;
import com.fenmenix.phoneclassroom.view.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.io.IOException;
import java.io.StringReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The UpdateManager.SoftwareUpdateListener callbacks at the end of the class are empty, so update
 * errors and cancels are ignored here.
 */
public class SchoolForgetPwdActivity extends BaseActivity implements View.OnClickListener, UpdateManager.SoftwareUpdateListener {
    private EditTextWithDelete mEditPhone;
    private EditTextWithDelete mEditCode;
    private EditTextWithDelete mEditPwd;
    private EditTextWithDelete mEditConfirmPwd;
    private Button mBtnGetCheckCode;
    private Button mBtnCompleteLogin;
    private Toolbar mToolbar;

    private TextInputLayout mTextInputLayoutPhone;
    private TextInputLayout mTextInputLayoutPwd;
    private TextInputLayout mTextInputLayoutConfirmPwd;
    /**
     * Set by register on every submit and read later by saveUserAndConfig to store
     * "currentPassword", so it holds the same text as the pwd passed down the login chain.
     */
    private String mPwdText;

    /**
     * Created in initView and filled with the SMS request, the countdown and the reset request;
     * clearing it in onDestroy stops callbacks that touch this activity's views after it is gone.
     */
    private CompositeDisposable mCompositeDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_forget_pwd);

        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // getCurrentFocus is null when no view has focus, and hiding the keyboard needs a window
        // token from a focused view, so the call is skipped in that case.
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes every subscription added so far but leaves the container reusable, which
        // is why isDisposed stays false after earlier clears.
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.clear();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the toolbar's up button, enabled in initView; it just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        // Despite its name, register runs the password-reset submission, not an account signup.
        if (vId == R.id.btn_getCheckCode) {//获取验证码
            getSMSCode();
        } else if (vId == R.id.btn_complete_login) {
            register();
        }
    }

    private void initView() {
        mTextInputLayoutPhone = findViewById(R.id.textInputLayoutPhone);
        mTextInputLayoutPwd = findViewById(R.id.textInputLayoutPwd);
        mTextInputLayoutConfirmPwd = findViewById(R.id.textInputLayoutConfirmPwd);
        // Must exist before any click, because getSMSCode, submitRegister and downloadCount all
        // add subscriptions to it.
        mCompositeDisposable = new CompositeDisposable();

        mToolbar = findViewById(R.id.toolbar);
        // An empty title keeps the toolbar from showing the activity label.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setHomeButtonEnabled(true);

        mEditPhone = findViewById(R.id.edit_userPhone);
        mEditCode = findViewById(R.id.edit_checkCode);
        mEditPwd = findViewById(R.id.edit_pwd);
        // The password variation masks the typed characters; the confirm field gets the same
        // setting so both fields behave alike.
        mEditPwd.getEdtContent().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mEditConfirmPwd = findViewById(R.id.edit_confirm_pwd);
        mEditConfirmPwd.getEdtContent().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mBtnGetCheckCode = findViewById(R.id.btn_getCheckCode);
        mBtnCompleteLogin = findViewById(R.id.btn_complete_login);

        mBtnGetCheckCode.setOnClickListener(this);
        mBtnCompleteLogin.setOnClickListener(this);

        //只能输入数字
        mEditPhone.getEdtContent().setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });
    }

    /**
     * 注册
     */
    private void register() {
        // The checks run in a fixed order and stop at the first failure with a single toast. For
        // example, an empty phone and an empty password together show only the phone-empty
        // message.
        String phone = mEditPhone.getContentText();
        String checkCode = mEditCode.getContentText();
        mPwdText = mEditPwd.getContentText();
        String confirmPwd = mEditConfirmPwd.getContentText();

        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.phone_empty_error, Toast.LENGTH_SHORT).show();
            return;
        } else if (!matchPhone(phone)) {
            Toast.makeText(this, R.string.phone_format_error, Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(mPwdText)) {
            Toast.makeText(this, R.string.pwd_empty_error, Toast.LENGTH_SHORT).show();
            return;
        } else if (!matchPwd(mPwdText)) {
            Toast.makeText(this, R.string.pwd_format_error, Toast.LENGTH_SHORT).show();
            return;
        } else if (!TextUtils.equals(mPwdText, confirmPwd)) {
            Toast.makeText(this, R.string.pwd_difference_error, Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(checkCode)) {
            Toast.makeText(this, R.string.check_code_empty_error, Toast.LENGTH_SHORT).show();
            return;
        } else if (!VerificationCodeManager.getInstance().checkCode(checkCode)) {
            Toast.makeText(this, R.string.sms_check_error, Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.equals(mPwdText, confirmPwd)) {
            //提交修改密码信息
            submitRegister(phone, checkCode, mPwdText);
        }
    }

    /**
     * Shows a loading dialog, runs the reset request on the io scheduler and delivers its result
     * on the main thread. On a reply, the phone and password are handed to parserXml so a
     * successful reset can log in with them directly.
     */
    private void submitRegister(final String phone, String smsCode, final String pwd) {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setHintText("修改密码...");
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // Adding the subscription to the composite means a pending reset is dropped if the
        // activity is destroyed before the reply arrives.
        mCompositeDisposable.add(NetHelper.getInstance(VkApplication.getContext())
                .getApiWrapper()
                .userForgotPassWord(phone, pwd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSubscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        L.d("修改密码数据：" + s);
                        dialog.dismiss();
                        parserXml(s, phone, pwd);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        L.e("提交修改密码错误");
                        dialog.dismiss();
                        Toast.makeText(VkApplication.getContext(), "修改密码失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * 设置验证码获取倒计时
     *
     * @param count 倒计时秒数
     */
    private void downloadCount(final int count) {
        // Counts down and keeps the button disabled. interval emits 0, 1, 2 and so on, starting at
        // once, and take(count + 1) keeps that many ticks. map turns each tick into count minus
        // the tick, so for count 60 the button shows 60, 59, down to 0 over about 60 seconds, then
        // onComplete restores it.
        mCompositeDisposable.add(Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .take(count + 1)
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long aLong) throws Exception {
                        return count - aLong.intValue();
                    }
                })
                .subscribeWith(new DisposableObserver<Integer>() {
                    @Override
                    public void onNext(Integer o) {
                        // Renders as, for example, "重获(45s)"; setting enabled false on every tick
                        // keeps the button locked for the whole countdown.
                        mBtnGetCheckCode.setText(String.format("重获(%ds)", o));
                        mBtnGetCheckCode.setEnabled(false);
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {
                        // Runs only after the last tick (value 0), which puts the button back to
                        // its normal label and lets the user ask again.
                        mBtnGetCheckCode.setText("获取验证码");
                        mBtnGetCheckCode.setEnabled(true);
                    }
                }));
    }

    /**
     * 获取短信验证码
     */
    private void getSMSCode() {
        // Uses the same phone checks, in the same order, as register, so no request is sent for an
        // empty or non-11-digit number.
        String phone = mEditPhone.getContentText();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.phone_empty_error, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!matchPhone(phone)) {
            Toast.makeText(this, R.string.phone_format_error, Toast.LENGTH_SHORT).show();
            return;
        }

        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setHintText("正在获取验证码");
        dialog.show();

        mCompositeDisposable.add(NetHelper.getInstance(VkApplication.getContext())
                .getApiWrapper()
                .getSMSCode(phone, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSubscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        L.d("短信验证码结果：" + s);
                        // Must run before the status check below, because it is what stores the
                        // status code and checkCode text in VerificationCodeManager.
                        parseSMSXml(s);
                        dialog.dismiss();

                        //状态码为2时显示返回的信息，否则开始倒计时
                        if (TextUtils.equals("2", VerificationCodeManager.getInstance().getStatusCode())) {
                            ErrorDialog errorDialog = new ErrorDialog(SchoolForgetPwdActivity.this);
                            errorDialog.setMessage(VerificationCodeManager.getInstance().getVerificationCode());
                            errorDialog.setOnPositiveClickListener("确定", null);
                            errorDialog.show();
                        } else {
                            // A 60-second lock on the request button after any reply that is not
                            // status "2".
                            downloadCount(60);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dialog.dismiss();
                        Toast.makeText(VkApplication.getContext(), "获取验证码失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        dialog.dismiss();
                    }
                }));
    }

    /**
     * 检查手机号格式
     */
    private boolean matchPhone(String mobiles) {
        // matches() needs the whole string to be exactly 11 digits. "13800000000" passes, while
        // "1380000000" (10 digits) and "138000000001" (12 digits) fail.
        Pattern pattern = Pattern.compile("[0-9]{11}");
        Matcher matcher = pattern.matcher(mobiles);
        return matcher.matches();
    }

    /**
     * 检查密码格式
     */
    private boolean matchPwd(String pwd) {
        // Accepts 6 to 20 characters, none a line break, as long as the text is not all digits,
        // not all letters and not all other symbols. "123456", "abcdef" and "!!!!!!" fail;
        // "abc123" and "abc!!!" pass; "a1" fails on length.
        Pattern pattern = Pattern.compile("^(?![\\d]+$)(?![a-zA-Z]+$)(?![^\\da-zA-Z]+$).{6,20}$");
        Matcher matcher = pattern.matcher(pwd);
        return matcher.matches();
    }

    /**
     * 解析XML
     *
     * @param xmlString 服务器返回的XML
     */
    private void parserXml(String xmlString, String loginId, String pwd) {
        // A root element named "success", in any letter case, means the reset worked, and login is
        // called with the same phone and new password. Any other root goes through parseException;
        // a null root or any thrown exception shows the generic server-data toast.
        try {
            XMLBase xmlHelper = XMLBase.getDefaultHelper();
            Element rootElement = xmlHelper.buildRootElement(xmlString);
            if (rootElement != null) {
                if (rootElement.getNodeName().equalsIgnoreCase("success")) {//修改密码成功
                    login(loginId, pwd);
                } else {
                    XMLError error = xmlHelper.parseException(rootElement);
                    // When parseException gives no error or no message, nothing is shown and the
                    // user stays on the form.
                    if (error != null && error.getMessage() != null) {
                        L.e(error.getMessage());
                        new AlertDialog.Builder(SchoolForgetPwdActivity.this)
                                .setTitle("提示")
                                .setMessage(error.getMessage())
                                .setPositiveButton("确定", null)
                                .setCancelable(false)
                                .create()
                                .show();
                    }
                }
            } else {
                Toast.makeText(this, R.string.Error_ServerResponseData, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.Error_ServerResponseData, Toast.LENGTH_SHORT).show();
        }
    }

    private void login(String id, String pwd) {
        // Signs in with the phone as LoginId and the new password. It sends a Device XML block
        // plus credentials through the Volley-based RequestHelper under the "Login" tag, and the
        // reply goes to parseLoginXml.
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setHintText("正在登录...");
        if (!dialog.isShowing()) {
            dialog.show();
        }

        //获取登录接口
        String url = ContentManagement.getContentManagement().getLoginAPIUrl();
        Map<String, String> param = new HashMap<>();

        String equipmentId = ContentManagement.getContentManagement().getEquipmentId(this);
        String phoneSystemVersion = Build.VERSION.RELEASE;
        // Empty device values are replaced with "unknow" so each Device element always has text.
        if (TextUtils.isEmpty(phoneSystemVersion))
            phoneSystemVersion = "unknow";
        String mobileModel = Build.BRAND;
        if (TextUtils.isEmpty(mobileModel))
            mobileModel = "unknow";
        String mobileModelVersion = Build.FINGERPRINT;
        if (TextUtils.isEmpty(mobileModelVersion))
            mobileModelVersion = "unknow";
        String appVersion = ContentManagement.getContentManagement().getAppVersionName(this);
        if (TextUtils.isEmpty(appVersion))
            appVersion = "unknow";

        // With no stored channel id this is null, and the string concatenation below then writes
        // the text "null" into Devicetoken.
        String BaiduPushMessageChannelId = ContentManagement.getContentManagement().getDataFromSharedPreferences(this, "BaiduPushMessageChannelId", null);

        // The XML is built by plain concatenation, so every value goes between its tags exactly as
        // read.
        StringBuffer deviceBuffer = new StringBuffer();
        deviceBuffer.append("<Device>");
        deviceBuffer.append("<Equipmentid>" + equipmentId + "</Equipmentid>");
        deviceBuffer.append("<Name>" + mobileModel + "</Name>");
        deviceBuffer.append("<SystemName>Android</SystemName>");
        deviceBuffer.append("<SystemVersion>" + phoneSystemVersion + "</SystemVersion>");
        deviceBuffer.append("<Model>" + mobileModelVersion + "</Model>");
        deviceBuffer.append("<LocalizedModel>" + mobileModelVersion + "</LocalizedModel>");
        deviceBuffer.append("<AppVersion>" + appVersion + "</AppVersion>");
        deviceBuffer.append("<AppID>MicroClassroom</AppID>");
        deviceBuffer.append("<Devicetoken>" + BaiduPushMessageChannelId + "</Devicetoken>");
        deviceBuffer.append("</Device>");

        L.d("Device:" + deviceBuffer);
        L.d("url:" + url);
        param.put("Device", deviceBuffer.toString());
        param.put("LoginId", id);
        param.put("Password", pwd);
        param.put("IsSign", "0");
        RequestHelper.getHelper(this).stringRequest(new IStringRequestCallBack() {
            @Override
            public void onErrorResponse(String tag, VolleyError volleyError) {
                L.e("登录失败" + volleyError.getMessage());
                Toast.makeText(VkApplication.getContext(), "登录失败", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            @Override
            public void onResponse(String tag, String s) {
                L.d("+++" + s);
                // Parsing runs before the dialog is dismissed; parseLoginXml may already have
                // started LoadingActivity with a cleared task by then.
                parseLoginXml(s, pwd);
                dialog.dismiss();
            }
        }, "Login", url, param);
    }

    /**
     * Walks the reply with a pull parser. On each start tag it stores statusCode (any letter case)
     * and checkCode (exact case) in VerificationCodeManager and ignores other tags. On a parse or
     * IO error it only prints the trace, so the setters are not called and callers read whatever
     * VerificationCodeManager already holds.
     */
    private void parseSMSXml(String smsXml) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(new StringReader(smsXml));
            int event = xmlPullParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String name = xmlPullParser.getName();

                        if ("result".equalsIgnoreCase(name)) {

                        } else if ("statusCode".equalsIgnoreCase(xmlPullParser.getName())) {
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, which the next() at the bottom of the loop then steps past.
                            String statusCode = xmlPullParser.nextText();
                            VerificationCodeManager.getInstance().setStatusCode(statusCode);
                        } else if ("checkCode".equals(xmlPullParser.getName())) {
                            String verification = xmlPullParser.nextText();
                            VerificationCodeManager.getInstance().setVerificationCode(verification);
                        }

                        break;
                    case XmlPullParser.END_TAG:

                        break;
                    default:
                        break;
                }

                event = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * hadError decides whether the generic server-data dialog is shown at the end. It is true for
     * a null root, an unrecognised error root, or any exception while reading, for example
     * Long.parseLong on a non-numeric ServiceRefreshIntervalTime.
     */
    private void parseLoginXml(String xmlString, String pwd) {
        boolean hadError;
        try {
            String id, name, loginId, password;
            int noticeLockTime = 0;
            int isTrainer = 0;

            XMLBase xmlBase = XMLBase.getDefaultHelper();
            Element root = xmlBase.buildRootElement(xmlString);

            if (root != null) {
                String nodeName = root.getNodeName();
                // Only a root named LoginInfo, in any letter case, counts as a successful login;
                // any other name is treated as an error reply.
                if (nodeName.equalsIgnoreCase("LoginInfo")) {
                    hadError = false;

                    Node userNode = xmlBase.getChaildNode(root, "User");
                    NodeList nodes = userNode.getChildNodes();
                    id = xmlBase.getNodeStringValue(nodes, "Id");
                    loginId = xmlBase.getNodeStringValue(nodes, "LoginId");
                    name = xmlBase.getNodeStringValue(nodes, "Name");
                    password = xmlBase.getNodeStringValue(nodes, "Password");
                    isTrainer = xmlBase.getNodeIntValue(nodes, "IsTrainer", 0);

                    Node mobileConfigNode = xmlBase.getChaildNode(root, "MobileConfig");
                    noticeLockTime = xmlBase.getChaildNodeIntValue(mobileConfigNode, "NoticeLockTime", 0);
                    String MaxVersion = xmlBase.getChaildNodeStringValue(mobileConfigNode, "MobileOnlineMaxVersion");
                    String MobileOnlineForcedUpdate = xmlBase.getChaildNodeStringValue(mobileConfigNode, "MobileOnlineForcedUpdate");
                    String UpdateVersionUrl = xmlBase.getChaildNodeStringValue(mobileConfigNode, "MobileOnlineAndroidUpdateUrl");
                    String UpdateVersionDescription = xmlBase.getChaildNodeStringValue(mobileConfigNode, "MobileOnlineAndroidDescription");

                    Node globalConfigNode = xmlBase.getChaildNode(root, "GlobalConfig");
                    // GlobalConfig is optional. When present, its interval is stored as a long
                    // under "refreshIntervalTime"; a value such as "30" becomes 30L, and a missing
                    // or non-numeric value throws into the catch below.
                    if (globalConfigNode != null) {
                        String refreshInterval = xmlBase.getChaildNodeStringValue(globalConfigNode, "ServiceRefreshIntervalTime");
                        SharePreferenceUtil preferenceUtil = new SharePreferenceUtil(SchoolForgetPwdActivity.this);
                        long time = Long.parseLong(refreshInterval);
                        preferenceUtil.setLong("refreshIntervalTime", time);
                    }

                    //保存用户信息
                    saveUserAndConfig(id, loginId, name, password, noticeLockTime, isTrainer, pwd);

                    //检查版本更新信息
                    UpdateManager updateManager = new UpdateManager(this);
                    // Both branches start LoadingActivity with CLEAR_TASK and NEW_TASK, which
                    // removes this activity and the earlier screens. They differ only in the
                    // update data saved first: URL, description, max version and the notice flag,
                    // or a cleared flag and a null max version.
                    boolean checkUpdate = updateManager.checkUpdate(MaxVersion, MobileOnlineForcedUpdate);
                    if (checkUpdate) {
                        ContentManagement contentMgr = ContentManagement.getContentManagement();
                        contentMgr.putDataInSharedPreferences(SchoolForgetPwdActivity.this, "UpdateVersionUrl", UpdateVersionUrl);
                        contentMgr.putDataInSharedPreferences(SchoolForgetPwdActivity.this, "UpdateVersionDescription", UpdateVersionDescription);
                        contentMgr.setMaxVersion(SchoolForgetPwdActivity.this, MaxVersion);
                        boolean existFlag = contentMgr.existNewVersionNotic(SchoolForgetPwdActivity.this);
                        if (!existFlag)
                            contentMgr.setNewVersionNotic(SchoolForgetPwdActivity.this, true);
                        Intent intent = new Intent(SchoolForgetPwdActivity.this, LoadingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    } else {
                        ContentManagement contentMgr = ContentManagement.getContentManagement();
                        contentMgr.setNewVersionNotic(SchoolForgetPwdActivity.this, false);
                        contentMgr.setMaxVersion(SchoolForgetPwdActivity.this, null);
                        Intent intent = new Intent(SchoolForgetPwdActivity.this, LoadingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                } else {
                    XMLError xmlError = xmlBase.parseException(root);
                    // A null parse result means the error reply itself could not be read, so the
                    // generic dialog is used. Otherwise the server's message is toasted and
                    // hadError stays false so only one notice appears.
                    if (xmlError == null) {
                        hadError = true;
                    } else {
                        hadError = false;
                        Toast.makeText(getBaseContext(), xmlError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                hadError = true;
            }
        } catch (Exception e) {
            hadError = true;
            L.e("解析登录信息错误：" + e.getMessage());
            e.printStackTrace();
        }

        // Shown after the try block, so it covers failures from both the parsing and the exception
        // path.
        if (hadError) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.Error)
                    .setMessage(R.string.Error_ServerResponseData)
                    .setNeutralButton(R.string.BtnTitile_OK, null)
                    .create().show();
        }
    }

    /**
     * Builds the User with the current time and caches it through cacheUser, which also writes
     * currentUserId again. It stores mPwdText as currentPassword and then persists the user and
     * its two configs through DALUser. The configs are saved even if saveUser fails; only the
     * toast depends on the result.
     */
    protected void saveUserAndConfig(String id, String loginId, String name, String password, int noticeLockTime, int is_trainer, final String pwd) {
        User user = new User(loginId, password, name, id, new Date());

        cacheUser(user, pwd);

        ContentManagement contentMgr = ContentManagement.getContentManagement();
        contentMgr.setCurrentUser(user);
        new SharePreferenceUtil(VkApplication.getContext()).setString("currentUserId", user.getLoginid());
        //保存当前用户的密码
        new SharePreferenceUtil(VkApplication.getContext()).setString("currentPassword", mPwdText);

        DALUser dalUser = DALUser.getDefaultOrEmpty();
        ExecResult result = dalUser.saveUser(user);
        // Config rows are keyed by user.getId(), the server Id field passed in as id, not by the
        // login id.
        dalUser.saveUserConfig(new UserConfig(user.getId(), "NoticeLockTime", String.valueOf(noticeLockTime)));
        // Only 1 maps to true; 0, 2 or a missing value (defaulting to 0) all store false.
        dalUser.saveUserConfig(new UserConfig(user.getId(), "IsTrainer", is_trainer == 1));
        if (!result.isSuccess()) {
            Toast.makeText(getBaseContext(), result.getErrorMessage(), Toast.LENGTH_SHORT).show();
            return;
        } else {
            Toast.makeText(getBaseContext(), getString(R.string.DataLoaded), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the current user in ContentManagement and records the last-login server id, login id
     * and password in shared preferences. The password stored is the one the user typed, not the
     * Password field from the login reply.
     */
    protected void cacheUser(User user, String pwd) {
        ContentManagement contentMgr = ContentManagement.getContentManagement();
        contentMgr.setCurrentUser(user);
        new SharePreferenceUtil(VkApplication.getContext()).setString("currentUserId", user.getLoginid());
        contentMgr.putDataInSharedPreferences(this, "LastLoginUserServerId", user.getServerid());
        contentMgr.putDataInSharedPreferences(this, "LastLoginUserLoginId", user.getLoginid());
        contentMgr.putDataInSharedPreferences(this, "LastLoginUserPassword", pwd);
    }

    /**
     * No-op; update failures produce no message on this screen.
     */
    @Override
    public void updateError(Exception e, boolean background) {

    }

    /**
     * No-op; a cancelled update needs no handling here.
     */
    @Override
    public void updateCancel(boolean background) {

    }
}
