/*
 * A registration screen that checks the form, posts it to the register API, and handles the XML
 * reply. The checks run in a fixed order, and only the first failure is reported, with an alert
 * and focus on its field. The reply comes back through the IStringRequestCallBack methods on this
 * activity. A "success" root element saves the login id and password to shared preferences and
 * offers a way back. Any other reply shows either the server's own message or a generic failure
 * alert.
 */
package com.fenmenix.phoneclassroom.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.common.network.RequestHelper;
import com.fenmenix.phoneclassroom.common.xml.XMLBase;
import com.fenmenix.phoneclassroom.common.xml.XMLError;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * 用户注册界面
 * 
 */
public class UserRegisterActivity extends BaseActivity implements
		IStringRequestCallBack {

	/**
	 * Log tag used for the raw server reply and for parse failures.
	 */
	protected static final String TAG = UserRegisterActivity.class
			.getSimpleName();

	protected View rootLayout;
	protected EditText txt_loginid;
	protected EditText txt_name;
	protected EditText txt_password1;
	protected EditText txt_password2;

	/**
	 * Opened on submit and dismissed in both onResponse and onErrorResponse.
	 */
	protected ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userregister);
		findViews();
	}

	protected void findViews() {
		rootLayout = findViewById(R.id.layout);

		txt_loginid = (EditText) findViewById(R.id.txt_loginid);
		txt_name = (EditText) findViewById(R.id.txt_name);
		txt_password1 = (EditText) findViewById(R.id.txt_password1);
		txt_password2 = (EditText) findViewById(R.id.txt_password2);
	}

	@Override
	protected void onDestroy() {
		imageRecycleByAndroidBackground(rootLayout);
		super.onDestroy();
	}

	public void onClick(View view) {
		int id = view.getId();
		// Only the register button is handled; other view ids do nothing.
		if (id == R.id.btn_register) {
			onClick_Register();
		}
	}

	/**
	 * 注册事件
	 */
	public void onClick_Register() {
		String loginId = txt_loginid.getText().toString();
		String name = txt_name.getText().toString();
		String password1 = txt_password1.getText().toString();
		String password2 = txt_password2.getText().toString();

		// Once a check fails, this flag skips every later check, so exactly one alert is shown per
		// attempt.
		boolean isVerification = true;
		// 效验用户名是否为空
		if (TextUtils.isEmpty(loginId)) {
			Tools.getTools().alert(this, R.string.Prompt,
					R.string.login_please_input_loginid);
			txt_loginid.requestFocus();
			isVerification = false;
		}
		// 效验身份证号长度是否正确
		if (isVerification && loginId.length() != 15 && loginId.length() != 18) {
			Tools.getTools().alert(this, R.string.Error,
					R.string.register_loginid_error);
			txt_loginid.requestFocus();
			isVerification = false;
		}
		// 效验姓名是否为空
		if (isVerification && TextUtils.isEmpty(name)) {
			Tools.getTools().alert(this, R.string.Prompt,
					R.string.register_name_empty);
			txt_name.requestFocus();
			isVerification = false;
		}
		// 效验密码和确认密码是否为空
		if (isVerification && TextUtils.isEmpty(password1)) {
			Tools.getTools().alert(this, R.string.Prompt,
					R.string.register_password_empty);
			txt_password1.requestFocus();
			isVerification = false;
		}
		if (isVerification && TextUtils.isEmpty(password2)) {
			Tools.getTools().alert(this, R.string.Prompt,
					R.string.register_password_empty);
			txt_password2.requestFocus();
			isVerification = false;
		}
		// 效验两次密码是否一致
		if (isVerification && !password1.equals(password2)) {
			Tools.getTools().alert(this, R.string.Error,
					R.string.register_password_error);
			txt_password1.requestFocus();
			isVerification = false;
		}

		if (!isVerification) {
			return;
		}

		progressDialog = ProgressDialog.show(this,
				getString(R.string.PleaseWait),
				getString(R.string.register_submit));

		String url = ContentManagement.getContentManagement()
				.getRegisterAPIUrl();
		Map<String, String> content = new HashMap<String, String>();
		content.put("LoginId", loginId);
		content.put("Name", name);
		// Only the first password is sent, because it has already been checked against the
		// confirmation.
		content.put("Password", password1);

		// The tag is null and this activity is the callback, so the reply arrives in onResponse or
		// onErrorResponse.
		RequestHelper.getHelper(this).stringRequest(this, null, url, content);
	}

	@Override
	public void onResponse(String tag, String response) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		Log.d(TAG, "register返回值:" + response);
		boolean isErrorMessageBox = false;
		try {
			XMLBase helper = XMLBase.getDefaultHelper();
			Element root = helper.buildRootElement(response);
			if (root != null) {
				// The node name is compared ignoring case, so "Success" or "SUCCESS" also counts
				// as success.
				if (root.getNodeName().equalsIgnoreCase("success")) {
					// 保存密码    
					String loginId = txt_loginid.getText().toString();
					String password = txt_password1.getText().toString();

					ContentManagement.getContentManagement()
							.putDataInSharedPreferences(this,
									"LastLoginUserLoginId", loginId);
					ContentManagement.getContentManagement()
							.putDataInSharedPreferences(this,
									"LastLoginUserPassword", password);

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					AlertDialog alertDialog = builder
							.setTitle(R.string.Done)
							.setMessage(R.string.register_submit_successed)
							.setNeutralButton(R.string.register_submit_login,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											// The button leaves the registration screen with the
											// back action.
											onBackPressed();
										}
									}).create();
					alertDialog.show();
				} else {
					XMLError error = helper.parseException(root);
					// The server's own message is shown only when one was parsed; otherwise the
					// generic failure alert below is used.
					if (error != null && error.getMessage() != null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								this);
						AlertDialog alertDialog = builder
								.setTitle(R.string.Error)
								.setMessage(error.getMessage())
								.setNeutralButton(R.string.BtnTitile_OK, null)
								.create();
						alertDialog.show();
					} else {
						isErrorMessageBox = true;
					}
				}
			} else {
				isErrorMessageBox = true;
			}
		} catch (Exception ex) {
			Log.e(TAG, "register failed", ex);
			isErrorMessageBox = true;
		}
		if (isErrorMessageBox) {
			Tools.getTools().alert(this, R.string.Error,
					R.string.register_submit_failed);
		}
	}

	@Override
	public void onErrorResponse(String tag, VolleyError error) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Any transport error gets the same network alert, whatever the VolleyError holds.
		Tools.getTools().alert(this, R.string.Error,
				R.string.NetworkStateError);
	}
}
