/*
 * Last step of password recovery: checks the two new password entries, then posts the mobile
 * number, the new password and the code from the earlier steps to reset the password. On a success
 * code it returns to LoginActivity and closes itself; otherwise it stays open with the server's
 * message shown.
 */
package com.android.kstone.app.activity.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.LoginActivity;
import com.android.kstone.app.activity.base.SwipeGesturesBaseActivity;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.UserInfoReq;
import com.android.kstone.util.JSONParser;

public class ForgetPasswordStep3Activity extends SwipeGesturesBaseActivity {

	private EditText passwordET;
	private EditText passwordET2;
	public Button sureBtn;
	private String mobile;
	private String validatecode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpass_step3);
		passwordET2 = (EditText) findViewById(R.id.passwordinput2);
		passwordET = (EditText) findViewById(R.id.passwordinput);
		mobile = getIntent().getStringExtra("mobile");
		validatecode = getIntent().getStringExtra("code");
		sureBtn = (Button) findViewById(R.id.sure);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isInvalidate();
			}
		});
	}
	
	//---------------------------------------------------------检测注册信息是否正确
	private void isInvalidate() {
		// Both entries are trimmed before the checks, so surrounding spaces neither count toward
		// the length nor reach the server.
		String password = passwordET.getText().toString().trim();
		String password2 = passwordET2.getText().toString().trim();
		// Each password must be 6 to 12 characters after trimming; an entry of 5 or 13 characters
		// is rejected and its field is focused.
		if (TextUtils.isEmpty(password) || password.length() < 6
				|| password.length() > 12) {
			toast(R.string.passwd_not_null);
			passwordET.requestFocus();
			return;
		}
		if (TextUtils.isEmpty(password2) || password2.length() < 6
				|| password2.length() > 12) {
			toast(R.string.passwd_not_null2);
			passwordET2.requestFocus();
			return;
		}
		// The two entries must match exactly; a mismatch returns focus to the second field.
		if (!password.equals(password2)) {
			toast(R.string.passwd_not_correct);
			passwordET2.requestFocus();
			return;
		} else {
			mProgressDialog = ProgressDialogFragment.getInstance("default",
					getResources().getString(R.string.send_register_data));
			mProgressDialog.show(getFragmentManager(), null);
			
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient(UserInfoReq.resetPass(mobile, password, validatecode),
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							hideProgressDialog();
							// The server's message is shown for every response, success or error.
							Toast.makeText(ForgetPasswordStep3Activity.this,
									JSONParser.parseJSONMessage(content),
									Toast.LENGTH_SHORT).show();
							if (JSONParser.parseJSONCode(content) == JSONParser.PARSE_ERROR) {
								return;
							}
							Intent intent = new Intent();
							intent.setClass(ForgetPasswordStep3Activity.this, LoginActivity.class);
							// FLAG_ACTIVITY_CLEAR_TOP means that if LoginActivity is already in
							// the task, the activities above it are finished and it is brought to
							// the front.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							hideProgressDialog();
							Toast.makeText(ForgetPasswordStep3Activity.this,
									R.string.tips_connection_error,
									Toast.LENGTH_SHORT).show();
							Log.e("TAG", content);
						}
					}, AsyncHttpClient.RequestType.POST, null);
			mThreadPool.execute(asyncHttpClient);
		}
	}

}
