/*
 * First step of password recovery: takes a mobile number and passes it on to the second step.
 */
package com.android.kstone.app.activity.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.SwipeGesturesBaseActivity;

public class ForgetPasswordStep1Activity extends SwipeGesturesBaseActivity {

	private EditText mobile;
	private Button sureBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpass_step1);
		mobile = (EditText) findViewById(R.id.mobile);
		sureBtn = (Button) findViewById(R.id.sure);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is trimmed; an empty result shows a toast and returns focus to the
				// field instead of moving on.
				String mobileNumber = mobile.getText().toString().trim();
				if (TextUtils.isEmpty(mobileNumber)) {
					toast(R.string.username_is_not_null);
					mobile.requestFocus();
				} else {
					Intent intent = new Intent(ForgetPasswordStep1Activity.this,ForgetPasswordStep2Activity.class);
					// Passed under the key mobile, which ForgetPasswordStep2Activity reads to
					// request the code.
					intent.putExtra("mobile", mobileNumber);
					startActivity(intent);
				}
			}
		});
	}
}
