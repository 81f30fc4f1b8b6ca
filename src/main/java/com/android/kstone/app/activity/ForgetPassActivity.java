/*
 * Turns the registration layout into a password-reset screen by hiding its agreement link and
 * checkbox and relabelling its submit button. The code button sends a GET with the phone number.
 * On a non-error reply, the button is disabled and a one-minute MyCount countdown rewrites its
 * label every second until it is enabled again. The reset button checks the phone, both passwords,
 * whether they match and the code, in that order, then POSTs them on the inherited thread pool and
 * leaves the screen on a non-error reply. Each request shows the progress dialog first, and both
 * callbacks dismiss it.
 */
package com.android.kstone.app.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.SwipeGesturesBaseActivity;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.UserInfoReq;
import com.android.kstone.util.JSONParser;

public class ForgetPassActivity extends SwipeGesturesBaseActivity {
	
	public Button  loginBtn;//重置密码
	private EditText mobile;//手机号码
	private EditText passwordET;
	private EditText passwordET2;
	private EditText validatecode;//验证码

	public Button getVarcodeBtn;
	/**
	 * Countdown for the code button; a new instance is created and started on each successful code
	 * request.
	 */
	private MyCount mc;
	private String validCodeKey = "";
	private CheckBox check;
	private TextView yhxy;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		yhxy=(TextView)findViewById(R.id.mzsm);
		yhxy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// The agreement link and checkbox belong to the registration layout and play no part here,
		// so they are hidden; the link's listener does nothing.
		yhxy.setVisibility(View.GONE);
		check = (CheckBox) findViewById(R.id.trade_confirmToggleButton);
		check.setVisibility(View.GONE);
		passwordET2= (EditText) findViewById(R.id.passwordinput2);
		passwordET = (EditText) findViewById(R.id.passwordinput);
		
		mobile = (EditText) findViewById(R.id.mobile);

		validatecode = (EditText) findViewById(R.id.validatecode);

		// 注册界面的登录按钮在此用作重置密码按钮
		loginBtn = (Button) findViewById(R.id.login);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isInvalidate();
			}
		});
		loginBtn.setText(R.string.password_reset);
		getVarcodeBtn = (Button) findViewById(R.id.get_varcode);
		getVarcodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isVarCode();
			}
		});
	}

	/**
	 * Stops at the first failing check, shows its message and moves focus to that box; the request
	 * is only built when all five pass. Values are trimmed, so a spaces-only entry counts as empty
	 * and "abc " matches "abc", while "abc" and "abd" fail with passwd_not_correct and focus the
	 * second box.
	 */
	private void isInvalidate() {
		String user = mobile.getText().toString().trim();
		String password=passwordET.getText().toString().trim();
		String password2=passwordET2.getText().toString().trim();
		if (TextUtils.isEmpty(user)) {
			toast(R.string.username_is_not_null);
			mobile.requestFocus();
		}else if (TextUtils.isEmpty(password)) {
			toast(R.string.passwd_not_null);
			passwordET.requestFocus();
		}else if (TextUtils.isEmpty(password2)) {
			toast(R.string.passwd_not_null2);
			passwordET2.requestFocus();
		}else if (!(password.equals(password2))) {
			toast(R.string.passwd_not_correct);
			passwordET2.requestFocus();
		} else {
			String code = validatecode.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				toast(R.string.validatecode_is_not_null);
				validatecode.requestFocus();
			} else {
				// 重置密码
				mProgressDialog=ProgressDialogFragment.getInstance("default", getResources().getString(R.string.loading_text));
				// The dialog is stored in the inherited mProgressDialog so that either callback
				// can close it through hideProgressDialog.
				mProgressDialog.show(getFragmentManager(), null);

				AsyncHttpClient asyncHttpClient = new AsyncHttpClient(UserInfoReq.resetPass(user, password, code),
						new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						hideProgressDialog();
						// Any code other than PARSE_ERROR counts as success; the server message is
						// shown in both branches, and only success leaves the screen.
						if (JSONParser.parseJSONCode(content) != JSONParser.PARSE_ERROR) {
							Toast.makeText(ForgetPassActivity.this, JSONParser.parseJSONMessage(content), Toast.LENGTH_SHORT).show();
							onBackPressed();
						}else{
							Toast.makeText(ForgetPassActivity.this, JSONParser.parseJSONMessage(content), Toast.LENGTH_SHORT).show();
						}
						
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						hideProgressDialog();
						Toast.makeText(ForgetPassActivity.this,  R.string.tips_connection_error, Toast.LENGTH_SHORT).show();
						// On failure the dialog is closed and a generic connection message is
						// shown, whatever the error was.
						Log.e("TAG", content);
					}

				}, AsyncHttpClient.RequestType.POST, null);
				mThreadPool.execute(asyncHttpClient);
			}
		}
	}
	
	/**
	 * The only check is that the phone box is not empty after trimming; the server decides whether
	 * the number is valid.
	 */
	private void isVarCode() {
		String user = mobile.getText().toString().trim();
		if (TextUtils.isEmpty(user)) {
			toast(R.string.mobile_is_not_null);
			mobile.requestFocus();
		}else{
			// 获取验证码
			mProgressDialog=ProgressDialogFragment.getInstance("default", getResources().getString(R.string.getcode));
			mProgressDialog.show(getFragmentManager(), null);
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient(UserInfoReq.getFVarcode(user),
					new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					hideProgressDialog();
					if(JSONParser.parseJSONCode(content)!=JSONParser.PARSE_ERROR){
						// Disabling the button before the countdown blocks repeat requests until
						// onFinish enables it again.
						getVarcodeBtn.setEnabled(false);
						// 60 000 ms total with a tick every 1 000 ms; onTick shows whole seconds
						// left by integer division, e.g. 59 500 / 1000 shows 59.
						mc = new MyCount(60 * 1000, 1000);//1分钟
						mc.start();
						Toast.makeText(ForgetPassActivity.this, R.string.progressdialog_code_send, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(ForgetPassActivity.this, JSONParser.parseJSONMessage(content), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					hideProgressDialog();
					Toast.makeText(ForgetPassActivity.this,  R.string.tips_connection_error, Toast.LENGTH_SHORT).show();
					Log.e("TAG", content);
				}

			}, AsyncHttpClient.RequestType.GET, null);
			mThreadPool.execute(asyncHttpClient);
		}
	}
	
	/**
	 * dismissAllowingStateLoss lets the dialog close even if the reply arrives after the activity
	 * has saved its state, where a plain dismiss would throw.
	 */
	@Override
	public void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismissAllowingStateLoss();
		}
	}

	/* 定义一个倒计时的内部类 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the original label and allows a new code request.
			getVarcodeBtn.setEnabled(true);
			getVarcodeBtn.setText(R.string.getcode);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getVarcodeBtn.setText("请等待1分钟("+millisUntilFinished / 1000+")...");
		}
	}
}
