/*
 * The About screen. It shows the app title and the installed version, and it reveals a "new
 * version" row when a stored maximum version is newer than the installed one. update reads a
 * stored download URL and hands it to UpdateManager with this activity as the listener;
 * UpdateManager reports failures back through updateError. Every failure ends in the same error
 * dialog, and the home button closes the screen.
 */
package com.fenmenix.phoneclassroom.more;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.UpdateManager;

public class MoreAboutActivity extends BaseActivity implements UpdateManager.SoftwareUpdateListener,
        View.OnClickListener {

    private Toolbar mToolbar;
    private TextView mTvTitle;
    private TextView mTvVersion;
    /**
     * 检查更新按钮的分隔线
     */
    private View div_update;
    /**
     * 请使用新版本条目
     */
    private TextView lbl_newversion;

    /**
     * initViews must run before updateViews because updateViews writes to the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_about);
        initViews();
        updateViews();
    }

    private void initViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar title is blanked so that the layout's own title TextView is the only title
        // shown.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvVersion = (TextView) findViewById(R.id.tv_version);
        div_update = findViewById(R.id.div_update);
        lbl_newversion = (TextView) findViewById(R.id.tv_newVersion);
    }

    private void updateViews() {
        // The about label and the app name are joined with no separator in between.
        mTvTitle.setText(String.format("%s%s",
                getString(R.string.About), // 关于
                getString(R.string.app_name)));

        ContentManagement cm = ContentManagement.getContentManagement();
        mTvVersion.setText(cm.getAppVersionName(this));
        String version = cm.getMaxVersion(this);
        // An empty stored version skips the check. This code only ever makes the row visible; when
        // no newer version exists it never hides the row and leaves the layout's default
        // visibility as it is.
        if (!TextUtils.isEmpty(version) && cm.isAppVersionExpired(this, version)) {
            div_update.setVisibility(View.VISIBLE);
            lbl_newversion.setText(String.format("%s: %s", getString(R.string.about_newversion), version));
        }
    }

    public void update() {
        ContentManagement cm = ContentManagement.getContentManagement();
        // The download URL comes from shared preferences under "UpdateVersionUrl", and the default
        // is null, so a missing entry takes the error branch.
        String url = cm.getDataFromSharedPreferences(this,
                "UpdateVersionUrl", null);
        if (!TextUtils.isEmpty(url)) {
            UpdateManager um = new UpdateManager(this);
            // The update starts without asking the user to confirm, and this activity receives the
            // error and cancel callbacks.
            um.startUpdateNoConfirm(url, this);
        } else {
            showErrorMessage(getString(R.string.about_not_found_url));
        }
    }

    @Override
    public void updateError(Exception e, boolean isForceUpdate) {
        if (e != null) {
            showErrorMessage(e.getMessage());
        } else {
            showErrorMessage(getString(R.string.ErrorData));
        }

    }

    @Override
    public void updateCancel(boolean isForceUpdate) {
        //do nothing
    }

    /**
     * Every message is prefixed with the update-failed label, as "label: message", and the
     * dialog's single button only closes it.
     */
    public void showErrorMessage(String message) {
        (new AlertDialog.Builder(this))
                .setTitle(R.string.Error)
                .setMessage(String.format("%s: %s", getString(R.string.about_update_failed), message))
                .setNeutralButton(R.string.BtnTitile_OK, null)
                .create().show();
    }

    @Override
    public void onClick(View v) {
        // Only btn_update is handled; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.btn_update:
                update();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
