/*
 * Runs the school login screen. It restores the last login ID, and the password when caching is
 * on. The login button first fetches system settings into VersionConstants, then posts the
 * credentials along with a device description. onResponse parses the server's LoginInfo XML,
 * stores the user, auth, gift card and update data, then opens LoadingActivity in a new task. If
 * the login request fails on the network, an offline login checks the credentials against the
 * local user store and refuses entry once too many hours have passed since the last sync.
 */
package com.fenmenix.phoneclassroom.newui.school.login;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.android.pushservice.PushManager;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.LoadingActivity;
import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.bll.custom.astrazeneca.Meeting2014Config;
import com.fenmenix.phoneclassroom.common.AuthenticationManager;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.Custom;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.common.UpdateManager;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.common.network.RequestHelper;
import com.fenmenix.phoneclassroom.common.xml.XMLBase;
import com.fenmenix.phoneclassroom.common.xml.XMLError;
import com.fenmenix.phoneclassroom.constant.GiftCardManager;
import com.fenmenix.phoneclassroom.constant.VersionConstants;
import com.fenmenix.phoneclassroom.dao.DALUser;
import com.fenmenix.phoneclassroom.model.User;
import com.fenmenix.phoneclassroom.model.UserConfig;
import com.fenmenix.phoneclassroom.net.retrofit.NetHelper;
import com.fenmenix.phoneclassroom.newui.resource.ErrorDialog;
import com.fenmenix.phoneclassroom.service.RDPACNoticService;
import com.fenmenix.phoneclassroom.utils.L;
import com.fenmenix.phoneclassroom.utils.SharePreferenceUtil;
import com.fenmenix.phoneclassroom.view.EditTextWithDelete;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.io.IOException;
import java.io.StringReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Acts as its own IStringRequestCallBack: login() passes this with the method name Login, so the
 * reply comes back to onResponse or onErrorResponse on this activity.
 */
public class SchoolLoginActivity extends BaseActivity implements IStringRequestCallBack {
    protected static final String TAG = "LoginActivity";

    protected View rootLayout;
    protected EditTextWithDelete mLoginId;
    protected EditTextWithDelete mLoginPwd;
    protected ImageButton mBtnRegister, mBtnMissPwd;
    private ImageButton mBtnClose;

    //定义登录提交过程框
    protected ProgressDialog progressDialog = null;
    //设置按钮的点击计数
    protected int setting = 0;
    /**
     * Read once in onCreate from the system config; setDefaultLoginInfo and onClick branch on it,
     * so it must be set before onResume runs.
     */
    private Custom mCustom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The data-access layer is initialised first because the later login and offline paths
        // call DALUser.getDefaultOrEmpty.
        initAllDALs(this);

        ContentManagement contentManagement = ContentManagement.getContentManagement();
        // System data must be loaded before getSysConfig is read here, in startServices and in
        // findViews.
        contentManagement.initSystemData(this);
        mCustom = contentManagement.getSysConfig().getCustomConfig();
        if (mCustom == Custom.AZ) {
            // The flag is only ever set to true here, never cleared, so it keeps its value for the
            // rest of the process.
            Meeting2014Config.Default_CustomAZ = true;
        }
        // The layout has to be set before findViews, because findViewById returns views only from
        // the content set here.
        initLayout(contentManagement);
        clearNotification();
        startServices(contentManagement);

        findViews();
    }

    protected void initLayout(ContentManagement contentManagement) {
        // Kept as a separate step so that a subclass can supply a different layout; that layout
        // must still contain the ids that findViews looks up.
        setContentView(R.layout.activity_school_login);
    }

    protected void bindBaiduPushMessage(ContentManagement contentManagement) {
        TextUtils.isEmpty(contentManagement.getDataFromSharedPreferences(this, "BaiduPushMessageChannelId", null));

        // The key comes from the system config; the 0 passed with it selects the API Key login
        // mode.
        String baiduKey = contentManagement.getSysConfig().getStringValue("api_key");
        // 0：以 API Key 方式登录推送服务
        PushManager.startWork(getApplicationContext(),
                0,
                baiduKey);
    }

    protected void startServices(ContentManagement contentManagement) {
        Custom custom = contentManagement.getSysConfig().getCustomConfig();

        bindBaiduPushMessage(contentManagement);
        // Push registration runs for every customisation, but the notice service starts only for
        // the RDPAC customisation.
        if (custom == Custom.RDPAC){
            startService(new Intent(this, RDPACNoticService.class));
        }
    }

    protected void clearNotification(){
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted, so a user returning to the login screen
        // sees none left over.
        manager.cancelAll();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, not just in onCreate, so fields refill from the latest cached
        // values after returning from another screen; mLoginId is already set because onCreate,
        // and with it findViews, has run.
        setDefaultLoginInfo();
        if (isFirstDisplay()) {
            Tools.getTools().checkAndShowNetworkChangeMessage(this);
        }
        super.onResume();
    }

    /**
     * 初始化findViews
     */
    protected void findViews() {
        rootLayout = findViewById(R.id.layout);
        mLoginId = (EditTextWithDelete) findViewById(R.id.edt_userId);
        mLoginPwd = (EditTextWithDelete) findViewById(R.id.edt_userPwd);
        mBtnRegister = (ImageButton) findViewById(R.id.btn_register);
        mBtnMissPwd = (ImageButton) findViewById(R.id.btn_miss_pwd);
        mBtnClose = (ImageButton) findViewById(R.id.btn_close);

        // 给密码设置输入类型
        mLoginPwd.getEdtContent().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // The register button stays in its layout state unless the config key AllowRegister is
        // true; a missing key counts as false.
        if (ContentManagement.getContentManagement().getSysConfig().getBooleanValue("AllowRegister", false)) {
            mBtnRegister.setVisibility(View.VISIBLE);
        }

        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only finishes this activity; nothing is cleared from SharedPreferences.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        imageRecycleByAndroidBackground(rootLayout);
        super.onDestroy();
    }

    /**
     * 设置缺省值
     */
    protected void init() {
        setDefaultLoginInfo();
    }

    /**
     * 设置缺省登录信息
     */
    private void setDefaultLoginInfo() {
        //VEK 定制下始终缓存密码
        if (mCustom == Custom.VEK) {
            // For VEK the cache flag is forced to true before it is read below, so the stored
            // password is always restored, whatever an earlier choice was.
            ContentManagement.getContentManagement().putBooleanDataInSharedPreferences(getApplicationContext(),
                    "LastLoginUserCachePassword", true);
        }

        // With no stored login ID the field is set to the empty string rather than left with its
        // old text.
        mLoginId.setContentText(ContentManagement.getContentManagement().getDataFromSharedPreferences(this,
                "LastLoginUserLoginId", ""));
        if (ContentManagement.getContentManagement().getBooleanDataFromSharedPreferences(this,
                "LastLoginUserCachePassword", false)) {
            mLoginPwd.setContentText(ContentManagement.getContentManagement().getDataFromSharedPreferences(this,
                    "LastLoginUserPassword", ""));
        } else {
            // Clearing the field explicitly stops a password typed earlier from surviving a resume
            // when caching is off.
            mLoginPwd.setContentText("");
        }
    }

    public void onClick(View v) {

        // Ids not listed here fall through without action.
        switch (v.getId()) {
            case R.id.login_btn_setting:
                //计数到10后再点击一次，弹出设置界面
                if (setting == 10) {
                    NavigationController.getController().toMoreSettingActivity(this, false);
                    setting = 0;
                } else {
                    setting++;
                }
                break;
            case R.id.btn_register:
                // KINDERGARTEN uses the local school register screen; every other customisation
                // goes through the shared navigation controller.
                if (mCustom == Custom.KINDERGARTEN) {
                    startActivity(new Intent(this, SchoolRegisterActivity.class));
                } else {
                    NavigationController.getController().toUserRegisterActivity(this);
                }
                break;
            case R.id.btn_miss_pwd:
                startActivity(new Intent(this, SchoolForgetPwdActivity.class));
                break;
        }
    }

    public void onclick_btnLogin(View v) {
        //先去获取版本信息，然后再进行登录
        versionInfo();
    }

    private void login() {
        String id = mLoginId.getContentText().toString();
        String pwd = mLoginPwd.getContentText().toString();

        // Each empty field shows a prompt and gets focus, and no request is sent.
        if (TextUtils.isEmpty(id)) {
            Tools.getTools().alert(this, R.string.Prompt, R.string.login_please_input_loginid);
            mLoginId.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            Tools.getTools().alert(this, R.string.Prompt, R.string.login_please_input_password);
            mLoginPwd.requestFocus();
            return;
        }

        // Shown before the request is sent, so both onResponse and onErrorResponse expect it may
        // be showing.
        progressDialog = ProgressDialog.show(this,
                getString(R.string.PleaseWait),
                getString(R.string.login_login_content_submit));

        String url = ContentManagement.getContentManagement().getLoginAPIUrl();
        Map<String, String> params = new HashMap<String, String>();

        String equipmentId = ContentManagement.getContentManagement().getEquipmentId(this);
        String systemVersion = android.os.Build.VERSION.RELEASE;
        // Each empty device value is replaced with the text unknow so that no tag in the Device
        // XML is sent empty.
        if (TextUtils.isEmpty(systemVersion)) {
            systemVersion = "unknow";
        }
        String systemName = android.os.Build.BRAND;
        if (TextUtils.isEmpty(systemName)) {
            systemName = "unknow";
        }
        String model = Build.FINGERPRINT;
        if (TextUtils.isEmpty(model)) {
            model = "unknow";
        }

        String appVersion = ContentManagement.getContentManagement().getAppVersionName(this);
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = "unknow";
        }
        // If no channel ID has been stored, this is null, and the string concatenation below then
        // writes the text null inside Devicetoken.
        String deviceToken = ContentManagement.getContentManagement().getDataFromSharedPreferences(this, "BaiduPushMessageChannelId", null);

        StringBuffer sb = new StringBuffer();
        sb.append("<Device>");
        sb.append("<Equipmentid>" + equipmentId + "</Equipmentid>");
        sb.append("<Name>" + systemName + "</Name>");
        sb.append("<SystemName>Android</SystemName>");
        sb.append("<SystemVersion>" + systemVersion + "</SystemVersion>");
        sb.append("<Model>" + model + "</Model>");
        sb.append("<LocalizedModel>" + model + "</LocalizedModel>");
        sb.append("<AppVersion>" + appVersion + "</AppVersion>");
        sb.append("<AppID>MicroClassroom</AppID>");
        sb.append("<Devicetoken>" + deviceToken + "</Devicetoken>");
        sb.append("</Device>");

        String strDevice = sb.toString();

        Log.d(TAG, "Device:" + sb);
        Log.d(TAG, "url:" + url);

        params.put("Device", strDevice);
        params.put("LoginId", id);
        params.put("Password", pwd);
        params.put("IsSign", "0");
        // This activity is passed as the callback, so the reply arrives in onResponse or
        // onErrorResponse with the method name Login.
        RequestHelper.getHelper(this)
                .stringRequest(this, "Login", url, params);

    }

    @Override
    public void onResponse(String methodName, String response) {

        // Dismissed before parsing, so the dialog is gone even when parsing fails.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // 返回内容含有密码，不写入日志
        Log.d(TAG, "login返回值已收到");
        // rt is 0 for success or for a server error already shown as a toast; 1 means the reply
        // could not be used and the generic server data error dialog is shown at the end.
        int rt = 0;

        try {
            XMLBase helper = XMLBase.getDefaultHelper();
            Element rootElement = helper.buildRootElement(response);
            if (rootElement == null) {
                rt = 1;
            } else if (rootElement.getNodeName().equalsIgnoreCase("LoginInfo") == false) {
                // A root other than LoginInfo is treated as an error reply; if it yields an
                // XMLError its message is toasted and rt stays 0, so no second dialog appears.
                XMLError error = helper.parseException(rootElement);
                if (error != null) {
                    Toast.makeText(getBaseContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    rt = 1;
                }
            } else {
                Node userNode = helper.getChaildNode(rootElement, "User");
                // Any exception thrown in this branch while reading nodes, saving or navigating is
                // caught below and turns into the error dialog.
                NodeList userNodes = userNode.getChildNodes();
                String serverId = helper.getNodeStringValue(userNodes, "Id");
                String loginId = helper.getNodeStringValue(userNodes, "LoginId");
                String userName = helper.getNodeStringValue(userNodes, "Name");
                String pwd = helper.getNodeStringValue(userNodes, "Password");
                int isTrainer = helper.getNodeIntValue(userNodes, "IsTrainer", 0);//教练标识

                Node mobileNode = helper.getChaildNode(rootElement, "MobileConfig");
                int noticeLockTime = helper.getChaildNodeIntValue(mobileNode, "NoticeLockTime", 0);
                String maxversion = helper.getChaildNodeStringValue(mobileNode, "MobileOnlineMaxVersion");
                String mandatoryupdata = helper.getChaildNodeStringValue(mobileNode, "MobileOnlineForcedUpdate");
                String updateurl = helper.getChaildNodeStringValue(mobileNode, "MobileOnlineAndroidUpdateUrl");
                String updatecontent = helper.getChaildNodeStringValue(mobileNode, "MobileOnlineAndroidDescription");

                Node globalNode = helper.getChaildNode(rootElement, "GlobalConfig");
                if (globalNode != null) {
                    String interval = helper.getChaildNodeStringValue(globalNode, "ServiceRefreshIntervalTime");
                    // The interval text must parse as a long; a non-numeric value throws, the
                    // catch below sets rt to 1, and the rest of this branch is skipped, including
                    // the save and navigation.
                    new SharePreferenceUtil(this).setLong("refreshIntervalTime", Long.parseLong(interval));
                }

                //获取礼品领取按钮的信息
                Node GiftCard = helper.getChaildNode(rootElement, "GiftCard");
                // The gift card tip and link are updated only when the reply has a GiftCard node;
                // otherwise the singleton keeps its earlier values.
                if (GiftCard != null) {
                    String GiftCardTip = helper.getChaildNodeStringValue(GiftCard, "GiftCardTip");
                    String GiftCardLink = helper.getChaildNodeStringValue(GiftCard, "GiftCardLink");

                    GiftCardManager.getInstance().setGiftCardTip(GiftCardTip);
                    GiftCardManager.getInstance().setGiftCardLink(GiftCardLink);
                }

                //获取用户认证信息
                Node UserAuthInfo = helper.getChaildNode(rootElement, "UserAuthInfo");
                if (UserAuthInfo != null) {
                    int auditState = helper.getChaildNodeIntValue(UserAuthInfo, "AuditState", 0);
                    String credentialsNum = helper.getChaildNodeStringValue(UserAuthInfo, "CredentialsNum");
                    int credentialsType = helper.getChaildNodeIntValue(UserAuthInfo, "CredentialsType", 0);
                    String fullName = helper.getChaildNodeStringValue(UserAuthInfo, "FullName");
                    String reason = helper.getChaildNodeStringValue(UserAuthInfo, "Reason");
                    String userPhotoFilePath = helper.getChaildNodeStringValue(UserAuthInfo, "UserPhotoFilePath");
                    // The first FilePath child goes to the front and the last to the back.
                    String CardZM = helper.getChaildNodeStringValue(UserAuthInfo, "FilePath");
                    String CardFM = helper.getLastChaildNodeStringValue(UserAuthInfo, "FilePath");

                    AuthenticationManager.getInstance().setState(auditState);
                    AuthenticationManager.getInstance().setCardNum(credentialsNum);
                    AuthenticationManager.getInstance().setType(credentialsType);
                    AuthenticationManager.getInstance().setName(fullName);
                    AuthenticationManager.getInstance().setReason(reason);
                    AuthenticationManager.getInstance().setPhoto(userPhotoFilePath);
                    AuthenticationManager.getInstance().setFront(CardZM);
                    AuthenticationManager.getInstance().setBack(CardFM);
                }

                // The user is saved before the update check and before navigation, so the local
                // store already holds the user when LoadingActivity starts.
                saveUserAndConfig(serverId, loginId, userName, pwd, noticeLockTime, isTrainer);
                //检测版本更新

                boolean isUpdateMandatory = new UpdateManager(this).checkUpdate(maxversion, mandatoryupdata);
                // When checkUpdate returns true, the update URL, description and max version are
                // stored and the notice flag is raised if it is not already set; otherwise the
                // flag and max version are cleared.
                if (isUpdateMandatory) {
                    ContentManagement contentManagement = ContentManagement.getContentManagement();
                    contentManagement.putDataInSharedPreferences(this, "UpdateVersionUrl", updateurl);
                    contentManagement.putDataInSharedPreferences(this, "UpdateVersionDescription", updatecontent);
                    contentManagement.setMaxVersion(this, maxversion);
                    if (contentManagement.existNewVersionNotic(this) == false) {
                        contentManagement.setNewVersionNotic(this, true);
                    }
                } else {
                    ContentManagement contentManagement = ContentManagement.getContentManagement();
                    contentManagement.setNewVersionNotic(this, false);
                    contentManagement.setMaxVersion(this, null);
                }
                // Only this success path leaves the login screen; all error paths stay here.
                goDateLoadingPage();
            }
        } catch (Exception e) {
            rt = 1;
            Log.e(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
        // Reached after both success and failure; only rt decides whether the error dialog
        // appears.
        if (rt != 0) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.Error)
                    .setMessage(R.string.Error_ServerResponseData)
                    .setNeutralButton(R.string.BtnTitile_OK, null)
                    .create();
            dialog.show();
        }

    }

    protected void goDateLoadingPage() {

        //判断是否第一次登陆
        isFirstLogin();

        //判断是否是第一次使用app激活
        new SharePreferenceUtil(this).getBoolean("isFirst" + mLoginId.getContentText().toString(), true);
        // Both first-use checks run before LoadingActivity starts, and each reads the login ID
        // still shown in the field.
        isFirstActivation();

        Intent i = new Intent(this, LoadingActivity.class);
        // The load URL and default index given to this activity are passed on unchanged; a missing
        // index becomes 0.
        i.putExtra("params_load_url", getIntent().getStringExtra("params_load_url"));
        i.putExtra("params_default_Index", getIntent().getIntExtra("params_default_Index", 0));
        // CLEAR_TASK together with NEW_TASK makes LoadingActivity the root of a fresh task, so
        // this login screen is removed from the back stack.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(i);
        this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    protected void saveUserAndConfig(String serverId, String loginId, String userName, String pwd, int noticeLockTime, int isTrainer) {

        User user = new User(loginId, pwd, userName, serverId, new Date());
        // Caching comes first so the current user is set even if the database save below fails.
        this.cacheUser(user);

        DALUser user_dal = DALUser.getDefaultOrEmpty();
        ExecResult result = user_dal.saveUser(user);
        // The config entries are keyed by user.getId() and are written whether or not saveUser
        // succeeded; only the toast depends on that result.
        UserConfig noticeLockTimeConfig = new UserConfig(user.getId(),
                "NoticeLockTime", String.valueOf(noticeLockTime));
        user_dal.saveUserConfig(noticeLockTimeConfig);
        //保存是否是教练的标识
        user_dal.saveUserConfig(new UserConfig(user.getId(), "IsTrainer", isTrainer == 1));
        if (result.isSuccess() == false) {
            Toast.makeText(getBaseContext(), result.getErrorMessage(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getBaseContext(), getString(R.string.DataLoaded), Toast.LENGTH_SHORT).show();
        }
    }

    protected void cacheUser(User user) {
        ContentManagement.getContentManagement().setCurrentUser(user);
        //将当前用户账号和密码存入SP
        SharePreferenceUtil preferenceUtil = new SharePreferenceUtil(VkApplication.getContext());
        preferenceUtil.setString("currentUserId", user.getLoginid());
        SharePreferenceUtil preferenceUtil2 = new SharePreferenceUtil(VkApplication.getContext());
        // The password stored here is the text in the field, not the Password value returned by
        // the server; the offline path depends on this too, because it calls cacheUser after the
        // field has been checked against the local store.
        preferenceUtil2.setString("currentPassword", mLoginPwd.getContentText().toString());

        //缓存用户的编号，登录名，密码
        ContentManagement.getContentManagement().putDataInSharedPreferences(this, "LastLoginUserServerId", user.getServerid());
        // These are the keys setDefaultLoginInfo reads back the next time the screen resumes.
        ContentManagement.getContentManagement().putDataInSharedPreferences(this, "LastLoginUserLoginId", user.getLoginid());
        ContentManagement.getContentManagement().putDataInSharedPreferences(this, "LastLoginUserPassword", mLoginPwd.getContentText().toString());
    }

    @Override
    public void onErrorResponse(String methodName, VolleyError error) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Any network failure on the login request offers offline login instead of an error;
        // Cancel leaves the user on this screen.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.Prompt)
                .setMessage(R.string.Error_OFFLineMode)
                .setNeutralButton(R.string.login_offline_login, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        offLineMode();
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
        dialog.show();
    }

    protected void offLineMode() {
        //离线模式
        DALUser user_dal = DALUser.getDefaultOrEmpty();
        // Offline login checks only the local user store, so it works only for an account that has
        // logged in online on this device before.
        ExecResult result = user_dal.verificationUser(mLoginId.getContentText().toString(), mLoginPwd.getContentText().toString());
        if (result.isSuccess()) {
            final User user = (User) result.getParameters("User");
            UserConfig noticeLockTimeConfig = user_dal.getUserConfig(user.getId(), "NoticeLockTime");
            UserConfig lastSyncDataTimeConfig = user_dal.getUserConfig(
                    user.getId(), "LastSyncTime");
            // 24 hours is the default; any exception while reading or parsing the stored value
            // leaves it at 24.
            int noticeLockTime = 24;
            try {
                noticeLockTime = Integer.parseInt(noticeLockTimeConfig.getValue());
            } catch (Exception e) {
            }
            Date lastSyncDataTime = Tools.getTools().LongDateFormString(lastSyncDataTimeConfig.getValue());
            if (lastSyncDataTime != null) {
                Date currentTime = new Date();
                Tools.Timestamp timestamp = Tools.getTools().getTimestamp(lastSyncDataTime, currentTime);
                // A lock time of 0 turns the lock off. Example: last sync 30 hours ago with lock
                // time 24 gives 30 >= 24, so login is refused; 10 hours ago with lock time 24 is
                // allowed.
                if (noticeLockTime != 0 && timestamp.getTotalHour() >= noticeLockTime) {
                    //禁止登陆
                    AlertDialog dialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.Prompt)
                            .setMessage(String.format(getString(R.string.login_offline_locked),
                                    Tools.getTools().DateToLongString(lastSyncDataTime),
                                    timestamp.getTotalHour() + "",
                                    noticeLockTime + ""))
                            .setNeutralButton(R.string.BtnTitile_OK, null)
                            .create();
                    dialog.show();
                } else {
                    //允许登陆
                    AlertDialog dialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.Prompt)
                            .setMessage(String.format(getString(R.string.login_offline_unlock),
                                    Tools.getTools().DateToLongString(lastSyncDataTime),
                                    timestamp.getHour() + "",
                                    timestamp.getMinute() + "",
                                    noticeLockTime + ""))
                            .setNeutralButton(R.string.BtnTitile_OK, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The last login time is updated and saved only when the user
                                    // confirms the dialog, and the next screen then opens
                                    // directly, without going through LoadingActivity.
                                    user.setLastLoginTime(new Date());
                                    DALUser user_dal = DALUser.getDefaultOrEmpty();
                                    user_dal.saveUser(user);
                                    cacheUser(user);
                                    NavigationController.getController().toMainWindowActivity(SchoolLoginActivity.this);
                                }
                            })
                            .create();
                    dialog.show();
                }
            } else {
                // With no readable last sync time, offline login is refused, since the lock period
                // cannot be measured.
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.Prompt)
                        .setMessage(R.string.login_offline_nolastsynctime_error)
                        .setNeutralButton(R.string.BtnTitile_OK, null)
                        .create();
                dialog.show();
            }
        } else {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.login_title_failed)
                    .setMessage(R.string.login_loginid_or_password_error)
                    .setNeutralButton(R.string.BtnTitile_OK, null)
                    .create();
            dialog.show();
        }
    }

    /**
     * 获取系统相关信息
     */
    private void versionInfo() {
        // Runs the request on the io scheduler and delivers results on the main thread, so
        // parseVersionXml and login can touch the views and show dialogs.
        NetHelper.getInstance(this).getApiWrapper()
                .getSystemSet("", 0)//此处没有用户信息，随便传递参数进去，只为触发请求
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSubscriber<String>() {

                    @Override
                    public void onNext(String xml) {
                        parseVersionXml(xml);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failed version fetch does not block login: confirming the dialog still
                        // calls login, and VersionConstants keeps whatever it held before.
                        L.e("获取版本信息失败：" + t.getMessage());
                        ErrorDialog mErrorDialog = new ErrorDialog(SchoolLoginActivity.this);
                        mErrorDialog.setMessage("连接失败，请检查网络重试");
                        mErrorDialog.setOnPositiveClickListener("确定", new ErrorDialog.OnPositiveClickListener() {
                            @Override
                            public void onPositiveClick(View v) {
                                login();
                            }
                        });
                        mErrorDialog.show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 根据返回的xml解析
     *
     * @param xml
     */
    private void parseVersionXml(String xml) {
        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
            xmlPullParser.setInput(new StringReader(xml));
            int eventType = xmlPullParser.getEventType();
            // getName is null for events other than tags, so text and end events match no branch
            // and simply advance.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = xmlPullParser.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    if ("NoticeLockTime".equals(nodeName)) {
                        // 不处理
                    } else if ("MobileOnlineAndroidUpdateUrl".equals(nodeName)) {
                        // nextText reads the element's text and leaves the parser on its end tag,
                        // which the next() call below steps past.
                        VersionConstants.getInstance().setVersionUpdateUrl(xmlPullParser.nextText());
                    } else if ("MobileOnlineAndroidDescription".equals(nodeName)) {
                        VersionConstants.getInstance().setVersionDescription(xmlPullParser.nextText());
                    } else if ("MobileOnlineIOSUpdateUrl".equals(nodeName)
                            || "MobileOnlineIOSDescription".equals(nodeName)
                            || "MobileOnlineWin32NTUpdateUrl".equals(nodeName)
                            || "MobileOnlineWin32NTDescription".equals(nodeName)) {
                        // 其他平台的信息不处理
                    } else if ("MobileOnlineForcedUpdate".equals(nodeName)) {
                        VersionConstants.getInstance().setRequestVersion(xmlPullParser.nextText());
                    } else if ("MobileOnlineMaxVersion".equals(nodeName)) {
                        VersionConstants.getInstance().setVersionMax(xmlPullParser.nextText());
                    } else if ("MobileOnlineMinVersion".equals(nodeName)) {
                        VersionConstants.getInstance().setVersionMin(xmlPullParser.nextText());
                    } else if ("ULShoppingUrl".equals(nodeName)) {
                        VersionConstants.getInstance().setShoppingUrl(xmlPullParser.nextText());
                    } else if ("WebSiteUrl".equals(nodeName)) {
                        VersionConstants.getInstance().setWebSiteUrl(xmlPullParser.nextText());
                    } else if ("IsCheckPeriod".equals(nodeName)) {
                        // 不处理
                    } else if ("ULAgreementURL".equals(nodeName)) {
                        VersionConstants.getInstance().setAgreementUrl(xmlPullParser.nextText());
                    } else if ("ElectiveUrl".equals(nodeName)) {
                        VersionConstants.getInstance().setElectiveUrl(xmlPullParser.nextText());
                    }
                }
                // Tags not listed above are skipped, and their child elements are still visited
                // one by one.
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // login runs even if parsing threw, so a broken settings reply only leaves some
        // VersionConstants values unset.
        login();
    }
}
