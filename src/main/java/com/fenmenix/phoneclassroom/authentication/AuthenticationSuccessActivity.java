/*
 * Shows the identity held by the AuthenticationManager singleton: the name, the document type and
 * the card number. These are read once in onCreate and are not refreshed afterwards. A contact
 * link opens the feedback screen through NavigationController, and the toolbar's back button
 * finishes with RESULT_OK through BaseActivity.
 */
package com.fenmenix.phoneclassroom.authentication;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.common.AuthenticationManager;
import com.fenmenix.phoneclassroom.view.CenterTitleToolbar;

public class AuthenticationSuccessActivity extends BaseActivity implements View.OnClickListener {
	private TextView textName;
	private TextView textType;
	private TextView textNum;
	private CenterTitleToolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication_success);

		toolbar = (CenterTitleToolbar) findViewById(R.id.toolbar);
		textName = (TextView) findViewById(R.id.text_name);
		textType = (TextView) findViewById(R.id.text_type);
		textNum = (TextView) findViewById(R.id.text_number);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		findViewById(R.id.text_contact_link).setOnClickListener(this);

		AuthenticationManager authen = AuthenticationManager.getInstance();
		textName.setText(authen.getName());
		// Type 1 is shown as a mainland China ID card and type 2 as a passport; any other value
		// leaves textType with whatever text the layout gave it.
		if (authen.getType() == 1) {
			textType.setText("中国大陆身份证");
		} else if (authen.getType() == 2) {
			textType.setText("护照");
		}
		textNum.setText(authen.getCardNum());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_contact_link:
			// The false flag is passed unchanged to NavigationController, which decides what it
			// means.
			NavigationController.getController().toMoreFeedbackActivity(this, false);
            break;
		}
	}
}
