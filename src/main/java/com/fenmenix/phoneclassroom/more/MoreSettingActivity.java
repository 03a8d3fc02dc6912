/*
 * Lets the user view storage figures, clear the app's cache, choose between an automatic and a
 * manual server address, and toggle stored preferences. onCreate binds every view in findViews,
 * then init loads the current values from ContentManagement's shared preferences and attaches
 * listeners, so each toggle writes its key as soon as it changes. The server address is saved
 * through setServerAddress from three paths: the auto toggle, the address field losing focus, and
 * leaving the screen by Back or by the toolbar home button. The cache-clearing task reports back
 * through onCompleted, which refreshes the storage labels. The renewal-reminder section appears
 * only when the custom config is RDPAC.
 */
package com.fenmenix.phoneclassroom.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.ClearAPPSDCardFilesAsyncTask;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.Custom;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.file.FileManager;
import com.fenmenix.phoneclassroom.common.network.OnAPIResultCompletedListener;

public class MoreSettingActivity extends BaseActivity implements OnAPIResultCompletedListener
{
    private TextView lbl_sdcardSize;
    private TextView lbl_sdcardUsedSize;
    private EditText lbl_server;
    private TextView lbl_cachesize;
    private LinearLayout btn_clearcache;
    private ToggleButton btn_serverauto;
    private TextView lbl_serverauto;
    private ToggleButton btn_cachepassword;
    private EditText lbl_renewnotic;
    private ToggleButton btn_renewnotic;
    private View lay_rdapcnotic;
    private Toolbar mToolbar;

    /**
     * Read once, when the activity object is constructed; init uses it to decide whether the
     * renewal-reminder section is shown.
     */
    private Custom custom = ContentManagement.getContentManagement().getSysConfig().getCustomConfig();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before findViews, and findViews must run before init, because
        // init uses every field that findViews assigns.
        setContentView(R.layout.activity_more_setting);

        findViews();

        init();
    }

    private void findViews()
    {
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        // Installs the toolbar as the action bar, so a press on its home button reaches
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);

        lbl_sdcardSize = (TextView)findViewById(R.id.lbl_sdcardSize);
        lbl_sdcardUsedSize = (TextView)findViewById(R.id.lbl_sdcardUsedSize);
        lbl_server = (EditText)findViewById(R.id.lbl_server);
        lbl_cachesize = (TextView)findViewById(R.id.lbl_cachesize);
        btn_clearcache = (LinearLayout)findViewById(R.id.btn_clearcache);
        btn_serverauto = (ToggleButton)findViewById(R.id.btn_serverauto);
        lbl_serverauto = (TextView)findViewById(R.id.lbl_serverauto);
        btn_cachepassword = (ToggleButton)findViewById(R.id.btn_cachepassword);
        lbl_renewnotic = (EditText)findViewById(R.id.lbl_renewnotic);
        btn_renewnotic = (ToggleButton)findViewById(R.id.btn_renewnotic);
        lay_rdapcnotic = findViewById(R.id.lay_rdapcnotic);
    }

    private void init()
    {
        // 加载实时存储空间信息
        loadStorageInfo();

        // 初始化服务器地址配置
        boolean mode = ContentManagement.getContentManagement().getBooleanDataFromSharedPreferences(
                this, "ServerIPAuto", true);
        // Runs before the toggle's listener is attached below, so the initial setChecked does not
        // call setServerAddress and rewrite the stored address when the screen opens. When no
        // value is stored, the mode defaults to automatic (true).
        setServerAddressMode(mode);

        btn_clearcache.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                new AlertDialog.Builder(MoreSettingActivity.this).setTitle(R.string.Warning)
                        .setMessage(R.string.more_setting_clearwarning)
                        .setNeutralButton(R.string.Cancel, null)
                        .setPositiveButton(R.string.BtnTitile_OK, new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // This activity is passed as the completion listener, so
                                // onCompleted refreshes the storage labels once clearing ends; the
                                // argument given to the task is 0.
                                new ClearAPPSDCardFilesAsyncTask(MoreSettingActivity.this,
                                        MoreSettingActivity.this).execute((double)0);
                            }
                        }).create().show();
            }
        });

        // 服务器地址自动获取
        btn_serverauto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Any change of the toggle saves the new mode together with the field's current
                // text, then restyles the field.
                setServerAddress();
            }
        });

        // 服务器地址手动设置
        lbl_server.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                // Saves when the field loses focus rather than on each keystroke; text typed
                // without the field ever losing focus is saved by onBackPressed instead.
                if (!hasFocus)
                {
                    setServerAddress();
                }
            }
        });

        // 缓存登录用户密码
        boolean cachedPass = ContentManagement.getContentManagement()
                .getBooleanDataFromSharedPreferences(getApplicationContext(),
                        "LastLoginUserCachePassword", false);
        // The checked state is set before the listener is attached, so loading the stored value
        // does not write it straight back.
        btn_cachepassword.setChecked(cachedPass);
        btn_cachepassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                ContentManagement.getContentManagement().putBooleanDataInSharedPreferences(
                        getApplicationContext(), "LastLoginUserCachePassword",
                        isChecked);
            }
        });

        if (custom == Custom.RDPAC) // RDPAC
        {
            lay_rdapcnotic.setVisibility(View.VISIBLE);

            // 续租提示
            boolean rdpacRenewNotic = ContentManagement.getContentManagement()
                    .getBooleanDataFromSharedPreferences(getApplicationContext(),
                            "RDPACRenewNotic", false);
            btn_renewnotic.setChecked(rdpacRenewNotic);
            btn_renewnotic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    ContentManagement.getContentManagement().putBooleanDataInSharedPreferences(
                            getApplicationContext(), "RDPACRenewNotic",
                            isChecked);
                    // The field is editable and drawn in black only while the reminder is on; at
                    // startup the same enabled rule is applied below, but the text colour is left
                    // to the layout.
                    lbl_renewnotic.setEnabled(isChecked);
                    if (isChecked)
                    {
                        lbl_renewnotic.setTextColor(getResources().getColor(R.color.black_font));
                    }
                    else
                    {
                        lbl_renewnotic.setTextColor(getResources().getColor(R.color.gray_font));
                    }
                }
            });
            lbl_renewnotic.setEnabled(rdpacRenewNotic);
            // Falls back to "5" days when nothing is stored under this key.
            String noticDays = ContentManagement.getContentManagement()
                    .getDataFromSharedPreferences(getApplicationContext(),
                            "RDPACRenewNoticDays", "5");
            // The text is set before the watcher is added, so loading the stored value does not
            // trigger a save.
            lbl_renewnotic.setText(noticDays);
            lbl_renewnotic.addTextChangedListener(new TextWatcher()
            {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    try
                    {
                        // Values below 1 are raised to 1. Typing "0" resets the text to "1" and
                        // shows a toast; that setText calls afterTextChanged again, which parses 1
                        // and stores "1", and then the outer call also stores "1". Text that fails
                        // to parse, such as letters, reaches the catch and is stored exactly as
                        // typed.
                        int i = Integer.parseInt(lbl_renewnotic.getText().toString());
                        if (i < 1)
                        {
                            lbl_renewnotic.setText(String.valueOf(1));
                            Toast.makeText(getBaseContext(), "提醒天数不能小于1", Toast.LENGTH_SHORT).show();
                            i = 1;
                        }
                        ContentManagement.getContentManagement().putDataInSharedPreferences(
                                getApplicationContext(), "RDPACRenewNoticDays",
                                String.valueOf(i));
                    }
                    catch (Exception ex)
                    {
                        ContentManagement.getContentManagement().putDataInSharedPreferences(
                                getApplicationContext(), "RDPACRenewNoticDays",
                                lbl_renewnotic.getText().toString());
                    }
                }
            });
        }
        else
        {
            lay_rdapcnotic.setVisibility(View.GONE);
        }
    }

    /**
     * Only the storage labels are refreshed here; the content of the result is not examined.
     */
    @Override
    public void onCompleted(ExecResult result)
    {
        // 存储空间信息
        loadStorageInfo();
    }

    private void setServerAddress()
    {
        // Reads the mode from the toggle rather than from a parameter and stores it with the field
        // text. The setChecked inside setServerAddressMode passes the same value, so the state
        // does not change and the toggle's listener does not fire again.
        boolean isChecked = btn_serverauto.isChecked();
        ContentManagement.getContentManagement().setServerAddress(this, isChecked,
                lbl_server.getEditableText().toString());
        setServerAddressMode(isChecked);
    }

    private void setServerAddressMode(boolean isAutoCheck)
    {
        // Keeps the toggle in step when this is called from init; in automatic mode the field is
        // disabled and grey, and in manual mode it is editable and black.
        btn_serverauto.setChecked(isAutoCheck);
        if (isAutoCheck)
        {
            lbl_serverauto.setTextColor(getResources().getColor(R.color.black_font));
            lbl_server.setTextColor(getResources().getColor(R.color.gray_font));
            lbl_server.setEnabled(false);
        }
        else
        {
            lbl_serverauto.setTextColor(getResources().getColor(R.color.gray_font));
            lbl_server.setTextColor(getResources().getColor(R.color.black_font));
            lbl_server.setEnabled(true);
        }
        // Replaces whatever was typed with the address ContentManagement returns after the save.
        lbl_server.setText(ContentManagement.getContentManagement().getServerAddress(this));
    }

    private void loadStorageInfo()
    {
        // FileManager returns the sizes as ready-formatted strings; this code only adds the
        // surrounding label words.
        lbl_sdcardSize.setText(String.format("%s 可用", FileManager.getFileManager().getSDAvailableSize()));
        lbl_sdcardUsedSize.setText(String.format("已用 %s", FileManager.getFileManager().getSDUsedSize()));
        lbl_cachesize.setText(FileManager.getFileManager().getApplicationDirectoryTotalSizeString());
    }

    @Override
    public void onBackPressed()
    {
        // Saves before finishing, so a manual address typed without the field losing focus is
        // still kept.
        setServerAddress();

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            // Sends the toolbar home button through onBackPressed so that it also saves the server
            // address.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
