/*
 * Registers a school user and can then log them straight in. register() checks the form fields in
 * a fixed order and then calls submitRegister(), which sends the data through the NetHelper API
 * with RxJava. getSMSCode() asks for a verification code, parses the XML reply into the
 * VerificationCodeManager singleton, and either shows the server's message or starts a 60-second
 * countdown on the code button. A "success" registration reply offers a login. login() posts a
 * device description and credentials, and parseLoginXml() stores the user, config, gift-card and
 * auth data before restarting at LoadingActivity. The Rx subscriptions share mCompositeDisposable,
 * which initView() creates and onDestroy() disposes, so initView() must run before any request
 * starts.
 */
package com.fenmenix.phoneclassroom.newui.school.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.DoubleAlertDialog;
import com.fenmenix.phoneclassroom.activitys.LoadingActivity;
import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.common.AuthenticationManager;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.UpdateManager;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.common.network.RequestHelper;
import com.fenmenix.phoneclassroom.common.xml.XMLBase;
import com.fenmenix.phoneclassroom.common.xml.XMLError;
import com.fenmenix.phoneclassroom.constant.GiftCardManager;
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

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Handles clicks from three views: the code button, the register button and the agreement text. It
 * also implements the update-listener callbacks so it can act as an
 * UpdateManager.SoftwareUpdateListener.
 */
public class SchoolRegisterActivity extends BaseActivity implements View.OnClickListener, UpdateManager.SoftwareUpdateListener {


    /**
     * Form inputs, read through getContentText(); getEdtContent() gives access to the inner editor
     * so its input type and key listener can be changed.
     */
    private EditTextWithDelete mEmail;
    private EditTextWithDelete mPwd;
    private Button mBtnRegister;
    private EditTextWithDelete mConfirmPwd;
    private EditTextWithDelete mMssCheckCode;
    private Button mBtnCheckCode;
    private EditTextWithDelete mUserName;
    private EditTextWithDelete mUserPhone;
    private Toolbar mToolbar;
    private TextView mTvTitle;
    private CheckBox mCheckBox;
    private TextView mTvAgreement;

    /**
     * Password typed in the form, captured by register() and later written by saveUserAndConfig()
     * as "currentPassword"; it holds a value only after register() has run.
     */
    private String mMPwdText;
    private String mPwd1;
    /**
     * Holds the Rx subscriptions for registration, SMS code and countdown, so that disposing it in
     * onDestroy() stops their callbacks from reaching views and dialogs of a destroyed screen.
     */
    private CompositeDisposable mCompositeDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_register);
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard of whichever view has focus, so it does not stay open after the
        // screen is left; with no focused view there is nothing to hide.
        View focusView = getCurrentFocus();
        if (focusView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        // Disposes before super.onDestroy() so a pending network reply or countdown tick cannot
        // touch this activity; this relies on initView() having created the container in
        // onCreate().
        mCompositeDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button enabled in initView() arrives here as android.R.id.home and simply
        // closes the screen; other items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the three views given this listener in initView() can reach
        // this method.
        int id = v.getId();
        if (id == R.id.btn_getCheckCode) {  //获取验证码
            getSMSCode();
        } else if (id == R.id.btn_register) {
            register();
        } else if (id == R.id.tv_agreement) {
            // Opens the user agreement screen that the checkbox refers to; the checkbox state
            // itself is only read in register().
            Intent intent = new Intent(this, SchoolUserAgreementActivity.class);
            startActivity(intent);
        }
    }

    private void initView() {
        // Created first, because onDestroy() disposes it without a null check and every request
        // method adds to it.
        mCompositeDisposable = new CompositeDisposable();
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        // Clears the toolbar's own title before it becomes the support action bar.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        // Enabling the home button is what makes onOptionsItemSelected() receive
        // android.R.id.home.
        getSupportActionBar().setHomeButtonEnabled(true);
        mUserPhone = (EditTextWithDelete) findViewById(R.id.edit_userPhone);
        mUserName = (EditTextWithDelete) findViewById(R.id.edit_userName);
        mMssCheckCode = (EditTextWithDelete) findViewById(R.id.edit_checkCode);
        mEmail = (EditTextWithDelete) findViewById(R.id.edit_email);
        // An email input type brings up a keyboard with the @ key; the format is still checked by
        // matchEmail().
        mEmail.getEdtContent().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mPwd = (EditTextWithDelete) findViewById(R.id.edit_pwd);
        // Both password fields mask their text; register() compares them with TextUtils.equals.
        mPwd.getEdtContent().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mConfirmPwd = (EditTextWithDelete) findViewById(R.id.edit_confirm_pwd);
        mConfirmPwd.getEdtContent().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mBtnCheckCode = (Button) findViewById(R.id.btn_getCheckCode);
        mBtnRegister = (Button) findViewById(R.id.btn_register);
        mCheckBox = (CheckBox) findViewById(R.id.checkbox_agreement);
        mTvAgreement = (TextView) findViewById(R.id.tv_agreement);
        mBtnCheckCode.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        mTvAgreement.setOnClickListener(this);
        // 设置手机号输入框只能输入数字
        mUserPhone.getEdtContent().setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                // Only the ten digits are accepted as typed characters, so letters, spaces and "+"
                // are filtered out; matchPhone() still checks for exactly 11 digits.
                return new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
            }

            @Override
            public int getInputType() {
                // Reporting the phone input class makes the system show a dial-pad style keyboard
                // for this field.
                return InputType.TYPE_CLASS_PHONE;
            }
        });
    }


    /**
     * Runs the checks in order: phone, name, email, password, confirmation, SMS code, then the
     * agreement checkbox. The first failure shows one toast and stops. For example, a 10-digit
     * phone such as "1234567890" passes the empty check but fails matchPhone(), so only
     * phone_format_error is shown. Only input that passes every check reaches submitRegister().
     */
    private void register() {
        String userPhone = mUserPhone.getContentText();
        final String userName = mUserName.getContentText();
        final String checkCode = mMssCheckCode.getContentText();
        final String email = mEmail.getContentText();
        // Stored in a field rather than a local variable because saveUserAndConfig() reads it
        // after the login round trip.
        mMPwdText = mPwd.getContentText();
        String confirmPwd = mConfirmPwd.getContentText();
        if (TextUtils.isEmpty(userPhone)) {
            Toast.makeText(this, R.string.phone_empty_error, Toast.LENGTH_SHORT).show();
        } else if (!matchPhone(userPhone)) {
            Toast.makeText(this, R.string.phone_format_error, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(userName)) {
            Toast.makeText(this, R.string.name_empty_error, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(email)){
            Toast.makeText(this, R.string.email_empty_error, Toast.LENGTH_SHORT).show();
        } else if (!matchEmail(email)) {
            Toast.makeText(this, R.string.email_format_error, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mMPwdText)) {
            Toast.makeText(this, R.string.pwd_empty_error, Toast.LENGTH_SHORT).show();
        } else if (!matchPwd(mMPwdText)) {
            Toast.makeText(this, R.string.pwd_format_error, Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.equals(mMPwdText,confirmPwd)) {
            Toast.makeText(this, R.string.pwd_difference_error, Toast.LENGTH_SHORT).show();
        } else if(TextUtils.isEmpty(checkCode)){
            Toast.makeText(this,R.string.check_code_empty_error,Toast.LENGTH_SHORT).show();
        } else if (!VerificationCodeManager.getInstance().checkCode(checkCode)) {
            Toast.makeText(this, R.string.sms_check_error, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.equals(mMPwdText,confirmPwd)) {
            // The agreement is checked only after all fields are valid, so a user with a bad field
            // sees the field error first.
            if (!mCheckBox.isChecked()) {
                Toast.makeText(this, R.string.agreement_not_check, Toast.LENGTH_SHORT).show();
            } else {
                // The phone number is sent as the user number, and parserXml() later reuses it as
                // the login id.
                submitRegister(userPhone, email, mMPwdText, userName);
            }
        }
    }

    /**
     * Shows a loading dialog, then calls schoolUserRegister on the io scheduler and handles the
     * reply on the main thread. The reply text goes to parserXml() with the phone and password, so
     * a successful registration can log in without retyping them.
     */
    private void submitRegister(final String userNo, String email, final String pwd, String realName) {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setHintText("正在注册...");
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // Adding the subscription to the shared container lets onDestroy() cancel the request if
        // the screen closes before the reply arrives.
        mCompositeDisposable.add(NetHelper.getInstance(VkApplication.getContext()).getApiWrapper()
                .schoolUserRegister(userNo, "" + realName, pwd, email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSubscriber<String>() {
                    @Override
                    public void onNext(String response) {
                        L.d("注册返回信息");
                        // The dialog is dismissed before parsing so the success or error dialog
                        // from parserXml() is not covered; onComplete dismisses again for a stream
                        // that ends without a value.
                        dialog.dismiss();
                        parserXml(response, userNo, pwd);
                    }

                    @Override
                    public void onError(Throwable t) {
                        L.e("注册错误：" + t.getMessage());
                        Toast.makeText(SchoolRegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        dialog.dismiss();
                    }
                }));
    }

    /**
     * Counts down on the code button once per second and re-enables it at the end. The button is
     * disabled on every tick and enabled again only in onComplete, so a new code can't be
     * requested while the count runs.
     */
    private void downloadCount(final int time) {
        // interval(0, 1s) emits 0, 1, 2, ... starting at once; take(time+1) keeps time+1 ticks.
        // For time = 60 that is 61 ticks covering 60 seconds, after which onComplete runs.
        mCompositeDisposable.add(Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .take(time+1)
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long along) throws Exception {
                        // Turns the tick index into seconds left: with time = 60, tick 0 gives 60
                        // and tick 60 gives 0, so the label runs from 60 down to 0.
                        return time - along.intValue();
                    }
                })
                .subscribeWith(new DisposableObserver<Integer>() {
                    @Override
                    public void onNext(Integer i) {
                        // Formats the seconds left into the label, for example i = 45 gives
                        // "重获(45s)".
                        mBtnCheckCode.setText(String.format("重获(%ds)", i));
                        mBtnCheckCode.setEnabled(false);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Restores the original label and enables the button once all ticks have
                        // been emitted.
                        mBtnCheckCode.setText("获取验证码");
                        mBtnCheckCode.setEnabled(true);
                    }
                }));
    }

    /**
     * Uses the same empty and 11-digit checks as register(), so the request is sent only for a
     * well-formed number. The loading dialog is dismissed in each of onNext, onError and
     * onComplete.
     */
    private void getSMSCode() {
        String userPhone = mUserPhone.getContentText();
        if (TextUtils.isEmpty(userPhone)) {
            Toast.makeText(this, R.string.phone_empty_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!matchPhone(userPhone)) {
            Toast.makeText(this, R.string.phone_format_error, Toast.LENGTH_SHORT).show();
            return;
        }
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setHintText("正在获取验证码");
        dialog.show();
        mCompositeDisposable.add(
                NetHelper.getInstance(VkApplication.getContext()).getApiWrapper()
                        .getSMSCode(userPhone,2)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableSubscriber<String>() {
                            @Override
                            public void onNext(String result) {
                                L.d("短信验证码结果：" + result);
                                // Must run before the status test below, because that test reads
                                // the statusCode that this parse writes into the singleton. Only
                                // tags present in the reply are written.
                                parseSMSXml(result);
                                dialog.dismiss();
                                // A status of "2" makes the reply's checkCode text the message of
                                // an error dialog, and no countdown starts. Any other status
                                // starts the 60-second countdown.
                                if (TextUtils.equals("2", VerificationCodeManager.getInstance().getStatusCode())) {
                                    ErrorDialog errorDialog = new ErrorDialog(SchoolRegisterActivity.this);
                                    errorDialog.setMessage(VerificationCodeManager.getInstance().getVerificationCode());
                                    errorDialog.setOnPositiveClickListener("确定",
                                            null);
                                    errorDialog.show();
                                } else {
                                    downloadCount(60);
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                Toast.makeText(SchoolRegisterActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }

                            @Override
                            public void onComplete() {
                                dialog.dismiss();
                            }
                        }));
    }

    /**
     * String.matches needs the whole string to match, so "12345678901" passes while "1234567890"
     * or "123456789012" fails.
     */
    private boolean matchPhone(String phone) {
        return phone.matches("[0-9]{11}");
    }

    //密码6-20位，不能全为数字、全为字母或全为其他符号
    private boolean matchPwd(String pwd) {
        // Each negative lookahead rejects a string made only of one class: "123456" fails the
        // digits check, "abcdef" fails the letters check, "!@#$%^" fails the symbols check.
        // "abc123" passes, and "ab1" fails the length bounds.
        return pwd.matches("^(?![\\d]+$)(?![a-zA-Z]+$)(?![^\\da-zA-Z]+$).{6,20}$");
    }

    private boolean matchEmail(String email){
        return  email.matches("^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$");
    }


    /**
     * Reads the registration reply. A root element named "success" (any case) leads to a choice
     * between logging in and leaving. Any other root is passed to parseException, whose message is
     * shown in a dialog that can't be cancelled. If the root can't be built, or parsing throws,
     * the generic server-data toast is shown instead.
     */
    private void parserXml(String xmlContent, final String userNo, final String pwd) {
        //解析
        try {
            XMLBase xmlHelper = XMLBase.getDefaultHelper();
            Element rootElement = xmlHelper.buildRootElement(xmlContent);
            if (rootElement == null) {
                Toast.makeText(this, R.string.Error_ServerResponseData, Toast.LENGTH_SHORT).show();
                return;
            }
            // Cancel finishes the screen; Login calls login() with the phone and password carried
            // from submitRegister().
            if (rootElement.getNodeName().equalsIgnoreCase("success")) {
                DoubleAlertDialog dialog = new DoubleAlertDialog(this);
                dialog.setMessage("注册成功，是否登录?");
                dialog.setNegativeButton("取消", new DoubleAlertDialog.OnNegativeClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                dialog.setPositiveButton("登录", new DoubleAlertDialog.OnPositiveClickListener() {
                    @Override
                    public void onClick(View v) {
                        login(userNo, pwd);
                    }
                });

                dialog.show();
            } else {
                XMLError exception = xmlHelper.parseException(rootElement);
                // If the error node gives no message, nothing is shown and the user stays on the
                // form.
                if (exception != null && exception.getMessage() != null) {
                    L.e(exception.getMessage());
                    new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage(exception.getMessage())
                            .setPositiveButton("确定",null)
                            .setCancelable(false)
                            .create().show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, R.string.Error_ServerResponseData, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Walks the reply with a pull parser and copies the text of the statusCode and checkCode
     * elements (names matched in any case) into VerificationCodeManager. A parse or read error is
     * only printed, so values already copied before the error stay in the singleton.
     */
    private void parseSMSXml(String xmlContent) {

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser paser = factory.newPullParser();
            paser.setInput(new StringReader(xmlContent));

            int event = paser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if ("statusCode".equalsIgnoreCase(paser.getName())) {
                            // nextText() reads the element's text and leaves the parser on its end
                            // tag.
                            String status = paser.nextText();
                            VerificationCodeManager.getInstance().setStatusCode(status);
                        } else if ("checkCode".equalsIgnoreCase(paser.getName())) {
                            String verifiCode = paser.nextText();
                            VerificationCodeManager.getInstance().setVerificationCode(verifiCode);
                        }
                        break;
                    default:
                        break;
                }
                // Advances past the current event; after nextText() that is the end tag, so the
                // loop continues with the next element.
                event = paser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a Device XML string by concatenation from the equipment id, Build.BRAND,
     * Build.VERSION.RELEASE, Build.FINGERPRINT (used for both Model and LocalizedModel), the app
     * version and the push channel id in shared preferences. It then posts it with LoginId,
     * Password and IsSign as form parameters under the request tag "Login".
     */
    private void login(String userNo, final String pwd) {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setHintText("正在登录...");
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // The login endpoint comes from ContentManagement, not from the NetHelper API used for
        // registration.
        String URL = ContentManagement.getContentManagement().getLoginAPIUrl();
        Map<String, String> params = new HashMap<>();
        String equipmentId = ContentManagement.getContentManagement().getEquipmentId(SchoolRegisterActivity.this);
        String systemVersion = Build.VERSION.RELEASE;
        // Empty device values are replaced by the fixed text "unknow" so each element carries some
        // content.
        if (TextUtils.isEmpty(systemVersion)) systemVersion = "unknow";
        String phoneModel = Build.BRAND;
        if (TextUtils.isEmpty(phoneModel)) phoneModel = "unknow";
        String Model = Build.FINGERPRINT;
        if (TextUtils.isEmpty(Model)) Model = "unknow";
        String appVersion = ContentManagement.getContentManagement().getAppVersionName(SchoolRegisterActivity.this);
        if (TextUtils.isEmpty(appVersion)) appVersion = "unknow";
        //百度推送
        String pushMessageChannelId = ContentManagement.getContentManagement().getDataFromSharedPreferences(SchoolRegisterActivity.this, "BaiduPushMessageChannelId", null);
        // Values are inserted without escaping, so the text read from preferences and Build goes
        // into the element bodies exactly as it is.
        StringBuffer sb = new StringBuffer();
        sb.append("<Device>");
        sb.append("<Equipmentid>" + equipmentId + "</Equipmentid>");
        sb.append("<Name>" + phoneModel + "</Name>");
        sb.append("<SystemName>Android</SystemName>");
        sb.append("<SystemVersion>" + systemVersion + "</SystemVersion>");
        sb.append("<Model>" + Model + "</Model>");
        sb.append("<LocalizedModel>" + Model + "</LocalizedModel>");
        sb.append("<AppVersion>" + appVersion + "</AppVersion>");
        sb.append("<AppID>MicroClassroom</AppID>");
        sb.append("<Devicetoken>" + pushMessageChannelId + "</Devicetoken>");
        sb.append("</Device>");

        L.d("Device:" + sb);
        L.d("url:" + URL);
        params.put("Device", sb.toString());
        // The phone number entered at registration is the login id, and the password is the one
        // typed in the form.
        params.put("LoginId", userNo);
        params.put("Password", pwd);
        params.put("IsSign", "0");
        // Uses the Volley-based RequestHelper rather than RxJava, so this request is not in
        // mCompositeDisposable and is not cancelled by onDestroy().
        RequestHelper.getHelper(this)
                .stringRequest(new IStringRequestCallBack() {

                                   @Override
                                   public void onResponse(String requestTag, String response) {
                                       L.d("+++" + response);
                                       // Parsing runs before dismiss; on success parseLoginXml()
                                       // has already started LoadingActivity by then.
                                       parseLoginXml(response,pwd);
                                       dialog.dismiss();
                                   }

                                   @Override
                                   public void onErrorResponse(String requestTag, VolleyError error) {
                                       L.e("登录失败" + error.getMessage());
                                       Toast.makeText(VkApplication.getContext(), "登录失败", Toast.LENGTH_SHORT).show();
                                       dialog.dismiss();
                                   }
                               },
                        "Login", URL, params);
    }

    /**
     * Reads the login reply. A "LoginInfo" root supplies the user, mobile config, optional global
     * config, optional gift card and optional auth info, which are stored before LoadingActivity
     * is started. Any other root shows the parsed error message as a toast.
     */
    private void parseLoginXml(String xmlContent,final String pwd) {
        // Collects three failure paths into one generic error dialog: no root element, a
        // non-LoginInfo root with no parseable error, and any exception thrown while reading.
        boolean handleException = false;
        try {
            XMLBase xmlHelper = XMLBase.getDefaultHelper();
            Element rootElement = xmlHelper.buildRootElement(xmlContent);

            if (rootElement == null) {
                handleException = true;
            } else if (!rootElement.getNodeName().equalsIgnoreCase("LoginInfo")) {
                // When the server returns an error document, its message is shown as a toast and
                // the screen stays as it is.
                XMLError exception = xmlHelper.parseException(rootElement);
                if (exception != null) {
                    Toast.makeText(getBaseContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    handleException = true;
                }
            } else {
                // User fields are read from the User child; IsTrainer falls back to 0 when absent.
                Node userNode = xmlHelper.getChaildNode(rootElement, "User");
                NodeList nodeList = userNode.getChildNodes();

                String serverId = xmlHelper.getNodeStringValue(nodeList, "Id");
                String loginId = xmlHelper.getNodeStringValue(nodeList, "LoginId");
                String name = xmlHelper.getNodeStringValue(nodeList, "Name");
                String serverPassword = xmlHelper.getNodeStringValue(nodeList, "Password");
                int isTrainer = xmlHelper.getNodeIntValue(nodeList, "IsTrainer", 0);

                // MobileConfig supplies the notice lock time (default 0) and the version data
                // later given to UpdateManager.checkUpdate().
                Node configNode = xmlHelper.getChaildNode(rootElement, "MobileConfig");

                int noticeLockTime = xmlHelper.getChaildNodeIntValue(configNode, "NoticeLockTime", 0);
                //更新信息
                String maxVersion = xmlHelper.getChaildNodeStringValue(configNode, "MobileOnlineMaxVersion");
                String minVersion = xmlHelper.getChaildNodeStringValue(configNode, "MobileOnlineForcedUpdate");
                String url = xmlHelper.getChaildNodeStringValue(configNode, "MobileOnlineAndroidUpdateUrl");
                String desc = xmlHelper.getChaildNodeStringValue(configNode, "MobileOnlineAndroidDescription");

                Node globalNode = xmlHelper.getChaildNode(rootElement, "GlobalConfig");
                if (globalNode != null) {
                    String refreshIntervalTime = xmlHelper.getChaildNodeStringValue(globalNode, "ServiceRefreshIntervalTime");
                    SharePreferenceUtil spu = new SharePreferenceUtil(this);
                    // Long.parseLong throws NumberFormatException for a missing or non-numeric
                    // ServiceRefreshIntervalTime, which the catch below turns into the generic
                    // error dialog.
                    spu.setLong("refreshIntervalTime", Long.parseLong(refreshIntervalTime));
                }
                //读取礼品卡信息
                Node giftCardNode = xmlHelper.getChaildNode(rootElement, "GiftCard");
                // Gift card data is copied only when the GiftCard node exists; otherwise
                // GiftCardManager is left unchanged.
                if (giftCardNode != null) {
                    String giftCardTip = xmlHelper.getChaildNodeStringValue(giftCardNode, "GiftCardTip");
                    String giftCardLink = xmlHelper.getChaildNodeStringValue(giftCardNode, "GiftCardLink");
                    GiftCardManager.getInstance().setGiftCardTip(giftCardTip);
                    GiftCardManager.getInstance().setGiftCardLink(giftCardLink);
                }

                //学员认证信息
                Node authInfoNode = xmlHelper.getChaildNode(rootElement, "UserAuthInfo");

                // Auth fields are copied into AuthenticationManager only when UserAuthInfo exists;
                // AuditState and CredentialsType default to 0.
                if (authInfoNode != null) {
                    int authState = xmlHelper.getChaildNodeIntValue(authInfoNode, "AuditState", 0);
                    String authCardNum = xmlHelper.getChaildNodeStringValue(authInfoNode, "CredentialsNum");
                    int authType = xmlHelper.getChaildNodeIntValue(authInfoNode, "CredentialsType", 0);
                    String authName = xmlHelper.getChaildNodeStringValue(authInfoNode, "FullName");
                    String authReason = xmlHelper.getChaildNodeStringValue(authInfoNode, "Reason");
                    String authPhoto = xmlHelper.getChaildNodeStringValue(authInfoNode, "UserPhotoFilePath");

                    // Front and back images both come from FilePath elements, one read with
                    // getChaildNodeStringValue and the other with getLastChaildNodeStringValue.
                    String front = xmlHelper.getChaildNodeStringValue(authInfoNode, "FilePath");
                    String back = xmlHelper.getLastChaildNodeStringValue(authInfoNode, "FilePath");

                    AuthenticationManager manager = AuthenticationManager.getInstance();
                    manager.setState(authState);
                    manager.setCardNum(authCardNum);
                    manager.setType(authType);
                    manager.setName(authName);
                    manager.setReason(authReason);
                    manager.setPhoto(authPhoto);
                    manager.setFront(front);
                    manager.setBack(back);
                }

                // The user is saved before the update check, so the login is stored on both update
                // branches.
                saveUserAndConfig(serverId, loginId, name, serverPassword, noticeLockTime, isTrainer,pwd);

                UpdateManager manager = new UpdateManager(this);

                // When checkUpdate() returns true, the update URL, description and max version are
                // saved and the new-version flag is set. Otherwise the flag is cleared and the max
                // version is set to null.
                boolean checkUpdateFlag = manager.checkUpdate(maxVersion, minVersion);
                //返回是否需要更新
                if (checkUpdateFlag) {
                    ContentManagement.getContentManagement().putDataInSharedPreferences(this,
                            "UpdateVersionUrl", url);
                    ContentManagement.getContentManagement().putDataInSharedPreferences(this,
                            "UpdateVersionDescription", desc);
                    ContentManagement.getContentManagement().setMaxVersion(this, maxVersion);

                    // The flag is written only when it is not already set.
                    boolean updateFlag = ContentManagement.getContentManagement().existNewVersionNotic(this);
                    if (!updateFlag)
                        ContentManagement.getContentManagement().setNewVersionNotic(this, true);
                    // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with
                    // FLAG_ACTIVITY_NEW_TASK; both together drop this screen and the rest of the
                    // task before LoadingActivity starts.
                    Intent intent = new Intent(this, LoadingActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in,
                            R.anim.slide_left_out);
                } else {
                    ContentManagement.getContentManagement().setNewVersionNotic(this, false);
                    ContentManagement.getContentManagement().setMaxVersion(this, null);
                    Intent intent = new Intent(this, LoadingActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in,
                            R.anim.slide_left_out);
                }

            }
        } catch (Exception ex) {
            L.e("解析登录信息错误：" + ex.getMessage());
            ex.printStackTrace();
            handleException = true;
        }

        // Runs after the try/catch, so a failure anywhere above ends in this one dialog rather
        // than a crash.
        if (handleException) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.Error)
                    .setMessage(R.string.Error_ServerResponseData)
                    .setNeutralButton(R.string.BtnTitile_OK, null)
                    .create()
                    .show();
        }
    }

    /**
     * Builds a User from the server fields with the current date and caches it through
     * cacheUser(). It stores currentUserId and currentPassword, then saves the user and two
     * UserConfig rows through DALUser. The toast reports only the outcome of saveUser.
     */
    protected void saveUserAndConfig(String serverId, String loginid, String name, String password, int noticeLockTime, int isTrainer,String pwd) {
        User user = new User(loginid, password, name, serverId, new Date());

        // The User's password field holds the server's value, while cacheUser() stores the typed
        // password separately.
        cacheUser(user,pwd);
        ContentManagement.getContentManagement().setCurrentUser(user);

        SharePreferenceUtil spu = new SharePreferenceUtil(VkApplication.getContext());
        spu.setString("currentUserId", user.getLoginid());
        // mMPwdText is the password captured in register(); it is the same value that reached this
        // method as pwd through login().
        spu.setString("currentPassword", mMPwdText);

        DALUser dalUser = DALUser.getDefaultOrEmpty();
        ExecResult er = dalUser.saveUser(user);
        // Both config rows are keyed by user.getId(): NoticeLockTime as a string and IsTrainer as
        // a boolean, true only when the server value is 1.
        UserConfig userConfig = new UserConfig(user.getId(), "NoticeLockTime", String.valueOf(noticeLockTime));
        dalUser.saveUserConfig(userConfig);
        userConfig = new UserConfig(user.getId(), "IsTrainer", isTrainer == 1);
        dalUser.saveUserConfig(userConfig);

        if (!er.isSuccess()) {
            Toast.makeText(getBaseContext(), er.getErrorMessage(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getBaseContext(), getString(R.string.DataLoaded), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sets the user as current in memory, writes currentUserId, and stores the server id, login id
     * and typed password under the LastLoginUser keys in ContentManagement's shared preferences.
     */
    protected void cacheUser(User user,String pwd) {
        ContentManagement.getContentManagement().setCurrentUser(user);

        SharePreferenceUtil spu = new SharePreferenceUtil(VkApplication.getContext());
        spu.setString("currentUserId", user.getLoginid());

        // The stored password is pwd, the one typed by the user, not the password field of the
        // User object.
        ContentManagement.getContentManagement().putDataInSharedPreferences(this, "LastLoginUserServerId", user.getServerid());
        ContentManagement.getContentManagement().putDataInSharedPreferences(this, "LastLoginUserLoginId", user.getLoginid());
        ContentManagement.getContentManagement().putDataInSharedPreferences(this, "LastLoginUserPassword", pwd);
    }

    /**
     * Both update-listener callbacks take no action on this screen.
     */
    @Override
    public void updateCancel(boolean isForceUpdate) {

    }

    @Override
    public void updateError(Exception e, boolean isForceUpdate) {

    }
}
