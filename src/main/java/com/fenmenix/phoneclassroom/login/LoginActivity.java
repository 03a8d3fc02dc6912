/*
 * Runs the login screen: it prepares stored data and services at start, fills the login fields
 * from the last saved credentials, and posts the login ID, password and an XML device description
 * to the login URL. The server's XML reply is parsed in onResponse, which stores the user, config,
 * gift-card and identity-check data in shared singletons and the local database. It then either
 * shows an update dialog or moves on to the guide, help or loading screen. The update dialog
 * reports back through the SoftwareUpdateListener callbacks. When the request itself fails, the
 * user can log in offline against the local user table, limited by a lock time in hours.
 */
package com.fenmenix.phoneclassroom.login;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.android.pushservice.PushManager;
import com.orhanobut.logger.Logger;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.NurserSchoolRegisterActivity;
import com.fenmenix.phoneclassroom.activitys.NurserySchoolGuideActivity;
import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.base.TransparentStateBaseActivity;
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
import com.fenmenix.phoneclassroom.dao.DALUser;
import com.fenmenix.phoneclassroom.model.User;
import com.fenmenix.phoneclassroom.model.UserConfig;
import com.fenmenix.phoneclassroom.service.RDPACNoticService;
import com.fenmenix.phoneclassroom.utils.KeyBoardHelper;
import com.fenmenix.phoneclassroom.utils.SharePreferenceUtil;
import com.fenmenix.phoneclassroom.view.EditTextWithDelete;

import java.util.Date;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Also acts as the request callback for its own login request and as the listener for the
 * UpdateManager it creates, so the network reply and the update dialog both lead back into
 * goDateLoadingPage.
 */
public class LoginActivity extends TransparentStateBaseActivity implements IStringRequestCallBack,
        UpdateManager.SoftwareUpdateListener
{

    protected static final String TAG = "LoginActivity";

    // 控件区域
    protected View rootLayout;

    protected EditTextWithDelete mLoginId;
    protected EditTextWithDelete mLoginPwd;
    protected ImageButton mBtnRegister;
    // 登录提交进度提示
    protected ProgressDialog progressDialog = null;

    // 隐藏设置按钮的点击计数
    protected int setting = 0;

    /**
     * Client variant read from the system config in onCreate; it picks the register screen, the
     * first-login screen and whether the password is always remembered.
     */
    private Custom mCustom;

    private KeyBoardHelper mKeyBoardHelper;

    private SharePreferenceUtil mSharePreferenceUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The order matters: the DALs and system data must be ready before the config is read, and
        // mCustom must be set before findViews and init, because setDefaultLoginInfo reads it.
        super.onCreate(savedInstanceState);
        this.initAllDALs(this);
        ContentManagement management = ContentManagement.getContentManagement();
        management.initSystemData(this);
        mSharePreferenceUtil = new SharePreferenceUtil(VkApplication.getContext());

        mCustom = management.getSysConfig().getCustomConfig();
        // For the AZ variant a static flag in Meeting2014Config is switched on; other variants
        // leave it as it was.
        if (mCustom == Custom.AZ)
        {
            Meeting2014Config.Default_CustomAZ = true;
        }

        // The layout is set here, before findViews, because findViewById only finds views after
        // setContentView.
        this.initLayout(management);
        this.clearNotification();
        this.startServices(management);

        findViews();

        init();
    }

    protected void initLayout(ContentManagement management)
    {
        // The KeyBoardHelper is created with the layout and released in onDestroy.
        setContentView(R.layout.activity_login);
        mKeyBoardHelper = new KeyBoardHelper(this);
        mKeyBoardHelper.onCreate();
    }

    protected void bindBaiduPushMessage(ContentManagement management)
    {
        String baiduUserId = management.getDataFromSharedPreferences(this,
                "BaiduPushMessageChannelId", null);
        String api_key = management.getSysConfig().getStringValue("api_key");
        // Starts the push service with the api_key from the system config; the channel ID read
        // above is not used by this call.
        PushManager.startWork(getApplicationContext(), 0, api_key);
    }

    protected void startServices(ContentManagement management)
    {
        Custom customType = management.getSysConfig().getCustomConfig();
        // 绑定百度推送消息
        this.bindBaiduPushMessage(management);
        // Only the RDPAC variant also starts the notice service; push binding happens for every
        // variant.
        if (customType == Custom.RDPAC)
        {
            Intent notice = new Intent(this, RDPACNoticService.class);
            startService(notice);
        }
    }

    protected void clearNotification()
    {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted whenever the login screen is created.
        manager.cancelAll();
    }

    @Override
    protected void onResume()
    {
        // Runs on each return to this screen, so text typed before leaving is replaced by the
        // saved login ID and password.
        setDefaultLoginInfo();
        if (isFirstDisplay())
        {
            Tools.getTools().checkAndShowNetworkChangeMessage(this);
        }
        super.onResume();
    }

    // 初始化界面控件区域
    protected void findViews()
    {
        rootLayout = findViewById(R.id.layout);

        mLoginId = (EditTextWithDelete) findViewById(R.id.edt_userId);
        mLoginPwd = (EditTextWithDelete) findViewById(R.id.edt_userPwd);

        mBtnRegister = (ImageButton) findViewById(R.id.btn_register);

        // Sets the inner edit box to password input so the text is masked.
        mLoginPwd.getEdtContent().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // The register button stays in its layout default state unless the AllowRegister config
        // flag is true.
        if (ContentManagement.getContentManagement().getSysConfig().getBooleanValue("AllowRegister", false))
        {
            mBtnRegister.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Images are recycled before super.onDestroy; the keyboard helper is released after it.
        imageRecycleByAndroidBackground(rootLayout);
        super.onDestroy();
        mKeyBoardHelper.onDestory();
    }

    protected void init()
    {
        setDefaultLoginInfo();
    }

    /**
     * Fills the login ID from LastLoginUserLoginId and fills the password only when
     * LastLoginUserCachePassword is true; otherwise the password box is cleared.
     */
    private void setDefaultLoginInfo()
    {
        // VEK 客户默认记住密码
        if (mCustom == Custom.VEK)
        {
            // For the VEK variant the remember-password flag is forced to true before it is read
            // below, so the saved password is always filled in.
            ContentManagement.getContentManagement().putBooleanDataInSharedPreferences(getApplicationContext(),
                    "LastLoginUserCachePassword", true);
        }

        // 读取上一个登录用户的信息
        mLoginId.setContentText(ContentManagement.getContentManagement().getDataFromSharedPreferences(this,
                "LastLoginUserLoginId", ""));

        if (ContentManagement.getContentManagement().getBooleanDataFromSharedPreferences(
                this,
                "LastLoginUserCachePassword", false) == true)
        {
            mLoginPwd.setContentText(ContentManagement.getContentManagement().getDataFromSharedPreferences(this,
                    "LastLoginUserPassword", ""));
        }
        else
        {
            mLoginPwd.setContentText("");
        }
    }

    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.login_btn_setting)
        {
            // Taps 1 to 10 only raise the counter from 0 to 10; the 11th tap sees 10, opens the
            // settings screen and starts the count again from 0.
            if (setting == 10)
            {
                NavigationController.getController().toMoreSettingActivity(this, false);
                setting = 0;
            }
            else
            {
                setting++;
            }
        }
        else if (id == R.id.btn_register)
        {
            // The kindergarten variant opens its own register activity; every other variant goes
            // through the NavigationController.
            if (mCustom == Custom.KINDERGARTEN)
            {
                Intent intent = new Intent(this, NurserSchoolRegisterActivity.class);
                startActivity(intent);
            }
            else
            {
                NavigationController.getController().toUserRegisterActivity(this);
            }
        }
    }

    /**
     * Checks that both fields are filled, then builds the request parameters and sends them
     * asynchronously; the result comes back in onResponse or onErrorResponse.
     */
    public void onclick_btnLogin(View v)
    {
        String loginId = mLoginId.getContentText().toString();
        String pwd = mLoginPwd.getContentText().toString();
        // An empty field shows an alert, moves focus to that field and stops before any request is
        // made.
        if (TextUtils.isEmpty(loginId))
        {
            Tools.getTools().alert(this, R.string.Prompt, R.string.login_please_input_loginid);
            mLoginId.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(pwd))
        {
            Tools.getTools().alert(this, R.string.Prompt, R.string.login_please_input_password);
            mLoginPwd.requestFocus();
            return;
        }

        // The progress dialog stays up until one of the two request callbacks dismisses it.
        progressDialog = ProgressDialog.show(this, getString(R.string.PleaseWait),
                getString(R.string.login_login_content_submit));

        // 生成登录String数据对象
        String url = ContentManagement.getContentManagement().getLoginAPIUrl();
        HashMap<String, String> parameter = new HashMap<String, String>();
        String deviceuuid = ContentManagement.getContentManagement().getEquipmentId(this);
        // 获取系统版本号
        String systemVersion = android.os.Build.VERSION.RELEASE;
        // Empty build or version values are replaced with "unknow" so that no XML element is sent
        // empty.
        if (TextUtils.isEmpty(systemVersion))
        {
            systemVersion = "unknow";
        }
        // 获取厂商
        String manufacturer = android.os.Build.BRAND;
        if (TextUtils.isEmpty(manufacturer))
        {
            manufacturer = "unknow";
        }
        // The build fingerprint is used as the model, and the same value fills both Model and
        // LocalizedModel.
        String model = android.os.Build.FINGERPRINT;
        if (TextUtils.isEmpty(model))
        {
            model = "unknow";
        }
        // 获取App版本号
        String appVersion = ContentManagement.getContentManagement().getAppVersionName(this);
        if (TextUtils.isEmpty(appVersion))
        {
            appVersion = "unknow";
        }
        // When no channel ID has been stored this is null, and string concatenation then writes
        // the text "null" into Devicetoken.
        String baiduPushMessageChannelId = ContentManagement.getContentManagement().getDataFromSharedPreferences(this,
                "BaiduPushMessageChannelId", null);
        // The values are joined into the XML as they are, with no escaping, so the element text is
        // exactly the raw device strings.
        StringBuffer deviceStr = new StringBuffer();
        deviceStr.append("<Device>");
        // Equipmentid
        deviceStr.append("<Equipmentid>" + deviceuuid + "</Equipmentid>");
        // Name
        deviceStr.append("<Name>" + manufacturer + "</Name>");
        // SystemName
        deviceStr.append("<SystemName>Android</SystemName>");
        // SystemVersion
        deviceStr.append("<SystemVersion>" + systemVersion + "</SystemVersion>");
        // Model
        deviceStr.append("<Model>" + model + "</Model>");
        // LocalizedModel
        deviceStr.append("<LocalizedModel>" + model + "</LocalizedModel>");
        // AppVersion
        deviceStr.append("<AppVersion>" + appVersion + "</AppVersion>");
        // AppID
        deviceStr.append("<AppID>MicroClassroom</AppID>");
        // DeviceToken
        deviceStr.append("<Devicetoken>" + baiduPushMessageChannelId + "</Devicetoken>");
        deviceStr.append("</Device>");
        Log.d(TAG, "Device:" + deviceStr);
        Log.d(TAG, "url:" + url);
        parameter.put("Device", deviceStr.toString());
        parameter.put("LoginId", loginId);
        parameter.put("Password", pwd);
        // IsSign is always sent as "0" from this screen.
        parameter.put("IsSign", "0");

        // 发送异步请求
        RequestHelper.getHelper(this).stringRequest(this, "Login", url, parameter);
    }

    @Override
    public void onResponse(String requestTag, String response)
    {
        // The dialog is dismissed first, so it is closed on every path, whether parsing succeeds,
        // fails or throws.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        Log.d(TAG, "login返回值长度:" + (response == null ? 0 : response.length()));
        // Stays true only while the reply can be handled; a null root, an unknown error root or
        // any exception sets it false and leads to the generic server-data error dialog at the
        // end.
        boolean result = true;

        try
        {
            XMLBase xmlHelper = XMLBase.getDefaultHelper();
            // 获取根节点
            Element root = xmlHelper.buildRootElement(response);
            if (root == null)
            {
                // A root named LoginInfo, in any letter case, is a successful login; any other
                // root is handled as a server error message.
                result = false;
            }
            else if (root.getNodeName().equalsIgnoreCase("LoginInfo"))
            {
                // 获取User节点数据
                Node userNode = xmlHelper.getChaildNode(root, "User");
                NodeList userInfos = userNode.getChildNodes();

                String userId = xmlHelper.getNodeStringValue(userInfos, "Id");
                String logId = xmlHelper.getNodeStringValue(userInfos, "LoginId");
                String userName = xmlHelper.getNodeStringValue(userInfos, "Name");
                String password = xmlHelper.getNodeStringValue(userInfos, "Password");
                // IsTrainer is read as an int with default 0; saveUserAndConfig later stores it as
                // true only when it equals 1.
                int isTrainer = xmlHelper.getNodeIntValue(userInfos, "IsTrainer", 0);
                // 获取MobileConfig节点
                Node mobileConfigNode = xmlHelper.getChaildNode(root, "MobileConfig");
                int noticeLockTime = xmlHelper.getChaildNodeIntValue(
                        mobileConfigNode,
                        "NoticeLockTime", 0);
                String maxVersion = xmlHelper.getChaildNodeStringValue(
                        mobileConfigNode,
                        "MobileOnlineMaxVersion");
                String forcedUpdate = xmlHelper.getChaildNodeStringValue(
                        mobileConfigNode,
                        "MobileOnlineForcedUpdate");
                String updateVersionUrl = xmlHelper
                        .getChaildNodeStringValue(mobileConfigNode,
                                "MobileOnlineAndroidUpdateUrl");
                String updateVersionDescription = xmlHelper
                        .getChaildNodeStringValue(mobileConfigNode,
                                "MobileOnlineAndroidDescription");

                Node global = xmlHelper.getChaildNode(root, "GlobalConfig");
                // The GlobalConfig, GiftCard and UserAuthInfo sections are optional and are only
                // stored when present; a non-numeric refresh interval makes parseLong throw, which
                // falls into the catch below.
                if (global != null)
                {
                    String refreshIntervalTime = xmlHelper.getChaildNodeStringValue(
                            global,
                            "ServiceRefreshIntervalTime");
                    new SharePreferenceUtil(this).setLong("refreshIntervalTime",
                            Long.parseLong(refreshIntervalTime));
                }

                Node giftCardNode = xmlHelper.getChaildNode(root, "GiftCard");
                if (giftCardNode != null)
                {
                    String cardTip = xmlHelper.getChaildNodeStringValue(giftCardNode,
                            "GiftCardTip");
                    String cardLink = xmlHelper.getChaildNodeStringValue(giftCardNode,
                            "GiftCardLink");
                    GiftCardManager.getInstance().setGiftCardTip(cardTip);
                    GiftCardManager.getInstance().setGiftCardLink(cardLink);
                }

                Node authenticationNode = xmlHelper.getChaildNode(root, "UserAuthInfo");
                if (authenticationNode != null)
                {
                    int state = xmlHelper.getChaildNodeIntValue(authenticationNode, "AuditState", 0);
                    String cardNum = xmlHelper.getChaildNodeStringValue(authenticationNode, "CredentialsNum");
                    int type = xmlHelper.getChaildNodeIntValue(authenticationNode, "CredentialsType", 0);
                    String name = xmlHelper.getChaildNodeStringValue(authenticationNode, "FullName");
                    String reason = xmlHelper.getChaildNodeStringValue(authenticationNode, "Reason");
                    String photo = xmlHelper.getChaildNodeStringValue(authenticationNode, "UserPhotoFilePath");
                    String front = xmlHelper.getChaildNodeStringValue(authenticationNode, "FilePath");
                    // The first FilePath child gives the front image and the last FilePath child
                    // gives the back image; with a single FilePath both get the same value.
                    String back = xmlHelper.getLastChaildNodeStringValue(authenticationNode, "FilePath");
                    AuthenticationManager manager = AuthenticationManager.getInstance();
                    manager.setState(state);
                    manager.setCardNum(cardNum);
                    manager.setType(type);
                    manager.setName(name);
                    manager.setReason(reason);
                    manager.setPhoto(photo);
                    manager.setFront(front);
                    manager.setBack(back);
                }

                // The user is saved before the update check, so the user is cached even when a
                // forced update then keeps them on this screen.
                saveUserAndConfig(userId, logId, userName, password, noticeLockTime, isTrainer);

                // 判断手机需要更新app
                UpdateManager manager = new UpdateManager(this);
                // When an update is needed, its URL and description are stored and the new-version
                // notice is switched on, then the dialog is shown; moving on happens later through
                // updateCancel or updateError.
                if (manager.checkUpdate(maxVersion, forcedUpdate))
                {
                    ContentManagement.getContentManagement().putDataInSharedPreferences(this,
                            "UpdateVersionUrl", updateVersionUrl);
                    ContentManagement.getContentManagement().putDataInSharedPreferences(this,
                            "UpdateVersionDescription", updateVersionDescription);

                    ContentManagement.getContentManagement().setMaxVersion(this, maxVersion);
                    // The notice flag is only written when it is not already set.
                    if (!ContentManagement.getContentManagement().existNewVersionNotic(this))
                    {
                        ContentManagement.getContentManagement().setNewVersionNotic(this, true);
                    }
                    manager.showUpdateDialog(updateVersionUrl, this);
                }
                else
                {
                    // 隐藏更新提示
                    ContentManagement.getContentManagement().setNewVersionNotic(this, false);
                    ContentManagement.getContentManagement().setMaxVersion(this, null);
                    goDateLoadingPage();
                }
            }
            else
            {
                XMLError error = xmlHelper.parseException(root);
                // A parsed error message is shown as a toast and result stays true, so the generic
                // error dialog is not also shown.
                if (error != null)
                {
                    Toast.makeText(getBaseContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    result = false;
                }
            }
        }
        catch (Exception e)
        {
            result = false;
            // String.valueOf keeps the log call working when the exception message is null.
            Log.e(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
        }

        if (!result)
        {
            new AlertDialog.Builder(this).setTitle(R.string.Error).setMessage(R.string.Error_ServerResponseData)
                    .setNeutralButton(R.string.BtnTitile_OK, null).create().show();
        }
    }

    /**
     * Chooses the next screen from a per-login-ID first-login flag kept in preferences under
     * "isFirst" plus the login ID, for example "isFirstalice" for the ID alice.
     */
    protected void goDateLoadingPage()
    {
        isFirstLogin();
        boolean isFirstLoginOfUser = false;
        SharePreferenceUtil sp = new SharePreferenceUtil(this);
        // Defaults to true, so an ID never seen before counts as a first login.
        isFirstLoginOfUser = sp.getBoolean("isFirst" + mLoginId.getContentText().toString(), true);

        isFirstActivation();

        // 首次登录
        if (isFirstLoginOfUser)
        {
            // The flag is cleared before navigating, so the next login with the same ID goes to
            // the loading screen instead.
            sp.setBoolean("isFirst" + mLoginId.getContentText().toString(), false);
            // Only the kindergarten variant finishes this activity after starting its guide; the
            // other branches leave it on the back stack.
            if (mCustom == Custom.KINDERGARTEN)
            {
                startActivity(new Intent(this, NurserySchoolGuideActivity.class));
                finish();
            }
            else if (mCustom == Custom.VEK)
            {
                NavigationController.getController().toHelpActivity(this);
            }
            else
            {
                NavigationController.getController().toGuideActivity(this);
            }
            setLogined();
        }
        else
        {
            NavigationController.getController().toLoadingActivity(this);
        }
    }

    @Override
    public void updateCancel(boolean isRequireUpdate)
    {
        // 不强制更新才能使用原来版本
        if (!isRequireUpdate)
        {
            goDateLoadingPage();
        }
    }

    @Override
    public void updateError(Exception ex, final boolean isRequireUpdate)
    {
        // Logs the stack-trace array reference, not its frames, next to the message.
        Logger.d("---", ex.getStackTrace() + "--" + ex.getMessage());
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.Error)
                .setMessage(String.format("%s:%s", getString(R.string.appupdate_updateError), ex.getMessage()))
                .setNegativeButton(R.string.Cancel, null).create();

        // 不强制更新才能使用原来版本
        if (!isRequireUpdate)
        {
            dialog.setButton(getString(R.string.appupdate_useOldVersionBtn),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1)
                        {
                            // 不强制更新才能使用原来版本
                            if (!isRequireUpdate)
                            {
                                goDateLoadingPage();
                            }
                        }
                    });
        }
        dialog.show();
    }

    /**
     * Builds the user with the current time, caches it, then stores the user and two per-user
     * config rows, NoticeLockTime and IsTrainer.
     */
    protected void saveUserAndConfig(String userId, String loginId, String userName, String pwd, int noticeLockTime,
            int isTrainer)
    {
        User user = new User(loginId, pwd, userName, userId, new Date());

        // 设置全局用户
        cacheUser(user);

        // 保存用户到本地数据库
        DALUser dalUser = DALUser.getDefaultOrEmpty();
        ExecResult result = dalUser.saveUser(user);
        // NoticeLockTime is stored as text; offLineMode parses it back to an int and uses 24 if
        // that fails.
        dalUser.saveUserConfig(new UserConfig(user.getId(),
                "NoticeLockTime", String
                        .valueOf(noticeLockTime)));
        dalUser.saveUserConfig(new UserConfig(user.getId(),
                "IsTrainer", isTrainer == 1));
        // The toast reflects only the saveUser result; the two config saves are not checked.
        if (!result.isSuccess())
        {
            Toast.makeText(getBaseContext(), result.getErrorMessage(), Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(getBaseContext(), getString(R.string.DataLoaded), Toast.LENGTH_SHORT).show();
        }
    }

    // 设置全局用户
    protected void cacheUser(User user)
    {
        ContentManagement.getContentManagement().setCurrentUser(user);
        ContentManagement.getContentManagement().putDataInSharedPreferences(this,
                "LastLoginUserServerId", user.getServerid());
        ContentManagement.getContentManagement().putDataInSharedPreferences(this,
                "LastLoginUserLoginId", user.getLoginid());
        mSharePreferenceUtil.setString("currentUserId", user.getLoginid());
        // The saved password is taken from the password box, not from the User object, so it is
        // whatever the user typed.
        ContentManagement.getContentManagement().putDataInSharedPreferences(this,
                "LastLoginUserPassword", mLoginPwd.getContentText().toString());
        mSharePreferenceUtil.setString("currentPassword", mLoginPwd
                .getContentText().toString());
    }

    @Override
    public void onErrorResponse(String requestTag, VolleyError details)
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        new AlertDialog.Builder(this).setTitle(R.string.Prompt).setMessage(R.string.Error_OFFLineMode)
                .setNeutralButton(R.string.login_offline_login, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        offLineMode();
                    }
                })
                .setNegativeButton(R.string.Cancel, null).create()
                .show();
    }

    /**
     * Checks the typed login ID and password against the local user table, then allows entry only
     * within the lock time after the last sync.
     */
    protected void offLineMode()
    {
        // 首先验证帐号密码是否正确
        DALUser dalUser = DALUser.getDefaultOrEmpty();
        ExecResult result = dalUser.verificationUser(mLoginId.getContentText().toString(),
                mLoginPwd.getContentText().toString());
        if (result.isSuccess())
        {
            final User user = (User) result.getParameters("User");
            // 获取离线登录锁定时间
            UserConfig noticeLockTimeConfig = dalUser.getUserConfig(
                    user.getId(), "NoticeLockTime");
            // 获取最后一次同步时间
            UserConfig lastImpTimeConfig = dalUser.getUserConfig(user.getId(),
                    "LastSyncTime");
            // A missing or non-numeric lock time falls back to 24 hours.
            int noticeLockTime = 24;
            try
            {
                noticeLockTime = Integer.parseInt(noticeLockTimeConfig.getValue());
            }
            catch (Exception e)
            {
                // 解析失败时使用默认值
            }
            Date previousTime = Tools.getTools().LongDateFormString(
                    lastImpTimeConfig.getValue());
            if (previousTime != null)
            {
                Date currentDate = new Date();
                Tools.Timestamp stamp = Tools.getTools().getTimestamp(previousTime,
                        currentDate);
                // A lock time of 0 never locks. For example, with a lock time of 24, a sync 10
                // hours ago allows entry, while a sync 30 hours ago shows the locked message with
                // 30 and 24.
                if (noticeLockTime == 0
                        || stamp.getTotalHour() < noticeLockTime)
                {
                    // 在离线登录允许的时间范围内
                    new AlertDialog.Builder(this).setTitle(R.string.Prompt).setMessage(
                            String.format(getString(R.string.login_offline_unlock),
                                    Tools.getTools().DateToLongString(previousTime),
                                    stamp.getHour() + "", stamp.getMinute()
                                            + "", noticeLockTime + "")).setNeutralButton(
                            R.string.BtnTitile_OK,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                    // On confirm, the last login time is updated, the user is
                                    // saved and cached, and the main window opens directly,
                                    // skipping goDateLoadingPage.
                                    user.setLastLoginTime(new Date());
                                    DALUser.getDefaultOrEmpty().saveUser(user);
                                    cacheUser(user);
                                    NavigationController.getController().toMainWindowActivity(
                                            LoginActivity.this);
                                }
                            }).create().show();
                }
                else
                {
                    // 离线登录被锁定了
                    new AlertDialog.Builder(this).setTitle(R.string.Prompt).setMessage(
                            String.format(getString(R.string.login_offline_locked),
                                    Tools.getTools().DateToLongString(previousTime),
                                    stamp.getTotalHour() + "", noticeLockTime
                                            + "")).setNeutralButton(
                            R.string.BtnTitile_OK, null).create().show();
                }
            }
            else
            {
                // 找不到有效的最后一次同步时间，首先请先登录联网同步一次后使用离线登录
                new AlertDialog.Builder(this).setTitle(R.string.Prompt).setMessage(
                        R.string.login_offline_nolastsynctime_error)
                        .setNeutralButton(R.string.BtnTitile_OK, null).create().show();
            }
        }
        else
        {
            // Shown when the local check of login ID and password fails.
            new AlertDialog.Builder(this).setTitle(R.string.login_title_failed)
                    .setMessage(R.string.login_loginid_or_password_error)
                    .setNeutralButton(R.string.BtnTitile_OK, null).create().show();
        }
    }
}
