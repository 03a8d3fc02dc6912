/*
 * Shows the activity_authenticator_submit_success layout with a toolbar whose navigation button
 * calls onBackPressed. BaseActivity's onBackPressed sets RESULT_OK with the launching intent and
 * then finishes.
 */
package com.fenmenix.phoneclassroom.authentication;

import android.os.Bundle;
import android.view.View;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.view.CenterTitleToolbar;

public class AuthenticationSubmitSuccessActivity extends BaseActivity {
	private CenterTitleToolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authenticator_submit_success);

		toolbar = (CenterTitleToolbar) findViewById(R.id.toolbar);			
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});		
	}
}
