/*
 * The Contact Us screen, with two entries. Tapping the call entry dials a phone number taken from
 * a string resource. Tapping the email entry copies an address to the clipboard and shows a toast.
 * The call entry is hidden when the system config marks the build as the KINDERGARTEN variant.
 */
package com.fenmenix.phoneclassroom.more;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.Custom;
import com.fenmenix.phoneclassroom.utils.T;

public class MoreContactUsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This is read when the activity object is constructed, before onCreate, so the system config
     * must already be loaded by then.
     */
    private Custom mCustom = ContentManagement.getContentManagement().getSysConfig().getCustomConfig();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_contactus);
        initViews();
    }

    private void initViews() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);

        LinearLayout layout_callMe = (LinearLayout) findViewById(R.id.layout_callMe);
        layout_callMe.setOnClickListener(this);
        LinearLayout layout_email = (LinearLayout) findViewById(R.id.layout_email);
        layout_email.setOnClickListener(this);

        // Only the call entry depends on the variant; the email entry is always visible.
        layout_callMe.setVisibility(mCustom == Custom.KINDERGARTEN ? View.GONE : View.VISIBLE);
    }

    private void callMe() {
        // The resource text may carry service hours after the number. Only this exact string is
        // trimmed, so any other suffix would stay in the dialed text.
        String number = getResources().getString(R.string.more_contactus_tell);
        // 去掉号码后附带的服务时间
        if ("400-000-0000（9:00-18:00）".equals(number))
            number = "400-000-0000";
        Intent intent = new Intent();
        // ACTION_CALL places the call directly instead of opening the dialer, which requires the
        // CALL_PHONE permission.
        intent.setAction("android.intent.action.CALL");
        // Hyphens are removed, so the number is dialed as digits only.
        intent.setData(Uri.parse("tel:" + number.replaceAll("-", "")));
        startActivity(intent);
    }

    private void copyEmail() {
        String email = getResources().getString(R.string.more_contactus_email);
        ClipboardManager clip = (ClipboardManager) getSystemService(
                Context.CLIPBOARD_SERVICE);
        // The clip is saved with a null label, and any earlier clipboard content is replaced.
        clip.setPrimaryClip(ClipData.newPlainText(null, email));
        T.showShort(getApplicationContext(), R.string.more_contactus_copyemail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_callMe:
                callMe();
                break;
            case R.id.layout_email:
                copyEmail();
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
