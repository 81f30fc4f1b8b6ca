/*
 * Second step of password recovery: sends a code request for the mobile number from step one as
 * soon as the screen opens, then collects the code and hands it on with the number to step three.
 * The request button stays disabled while a 60-second CountDownTimer runs after each accepted
 * request. It is enabled again when the timer ends or when the server returns an error code. The
 * code is not checked here; step three sends it with the new password.
 */
package com.android.kstone.app.activity.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.android.kstone.util.Utils;

public class ForgetPasswordStep2Activity extends SwipeGesturesBaseActivity {

	private EditText code;
	private TextView getVarcodeBtn;
	private MyCount mc;
	private String mobile;
	private Button sureBtn;
	private TextView msgTxt;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mobile = getIntent().getStringExtra("mobile");
		setContentView(R.layout.activity_forgetpass_step2);
		// The code is typed into the view with id mobile in this layout.
		code = (EditText) findViewById(R.id.mobile);
		msgTxt = (TextView) findViewById(R.id.msg_text);
		getVarcodeBtn = (TextView)findViewById(R.id.get_varcode);
		// Stays disabled until the server returns an error code or the countdown ends; with no
		// mobile extra no request is sent, so it stays disabled.
		getVarcodeBtn.setEnabled(false);
		getVarcodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				isVarCode();
			}
		});
		
		//发出验证码
		if(!TextUtils.isEmpty(mobile))
		{
			String mobileTxt = String.format("请输入%s收到的短信验证码", Utils.formatMobile(mobile));
			msgTxt.setText(mobileTxt);
			isVarCode();
		}
		
		sureBtn = (Button) findViewById(R.id.sure);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String inputCode = code.getText().toString().trim();
				if (TextUtils.isEmpty(inputCode)) {
					toast(R.string.validatecode_is_not_null);
					code.requestFocus();
				} else {
					Intent intent = new Intent(ForgetPasswordStep2Activity.this, ForgetPasswordStep3Activity.class);
					intent.putExtra("code",inputCode);
					intent.putExtra("mobile", mobile);
					startActivity(intent);
				}
			}
		});
	}
	
	//------------------------------------------------------------------------------获取短信验证码	
	private void isVarCode() {
		mProgressDialog = ProgressDialogFragment.getInstance("default", getResources()
				.getString(R.string.getcode));
		mProgressDialog.show(getFragmentManager(), null);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient(
				UserInfoReq.getFVarcode(mobile),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						hideProgressDialog();
						getVarcodeBtn.setVisibility(View.VISIBLE);
						// On an accepted request the button is kept disabled and a new 60-second
						// countdown starts; an error code enables it at once for another try.
						if (JSONParser.parseJSONCode(content) != JSONParser.PARSE_ERROR) {
							getVarcodeBtn.setEnabled(false);
							mc = new MyCount(60 * 1000, 1000);
							mc.start();
							Toast.makeText(ForgetPasswordStep2Activity.this,
									R.string.progressdialog_code_send,
									Toast.LENGTH_SHORT).show();
						} else {
							getVarcodeBtn.setEnabled(true);
							Toast.makeText(ForgetPasswordStep2Activity.this,
									JSONParser.parseJSONMessage(content),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// A network failure hides the dialog and shows a toast, but leaves the
						// button's enabled state as it was.
						super.onFailure(error, content);
						hideProgressDialog();
						Toast.makeText(ForgetPasswordStep2Activity.this,
								R.string.tips_connection_error,
								Toast.LENGTH_SHORT).show();
						Log.e("TAG", content);
					}
				}, AsyncHttpClient.RequestType.GET, null);
		mThreadPool.execute(asyncHttpClient);
	}
	
	@Override
	public void hideProgressDialog() {
		// Dismissing with state loss allowed avoids an IllegalStateException when the response
		// arrives after the activity has saved its state.
		if (mProgressDialog != null) {
			mProgressDialog.dismissAllowingStateLoss();
		}
	}
	
	//----------------计时类-----------------------------------------------
	/**
	 * 定义一个倒计时的内部类
	 */
	class MyCount extends CountDownTimer 
	{
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			getVarcodeBtn.setEnabled(true);
			getVarcodeBtn.setText(R.string.getcode);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left, truncated: 59999 ms remaining reads as 59.
			getVarcodeBtn.setText((millisUntilFinished / 1000) + "后重试");
		}
	}
}
