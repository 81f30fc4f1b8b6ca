/*
 * Lets a user sign up with a mobile number, a password typed twice and a verification code. The
 * get-code button sends a GET request for a code to the entered number. On a non-error reply it
 * disables itself under a 60-second countdown that later restores it. The register button checks
 * the fields in a fixed order, requires the agreement checkbox, then posts the registration and
 * goes back on a non-error reply. Both requests run on mThreadPool behind a progress dialog that
 * each response handler dismisses. onDestroy cancels the countdown if one was started.
 */
package com.android.kstone.app.activity;

import android.content.Intent;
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

public class RegisterActivity extends SwipeGesturesBaseActivity {

    private EditText mobile;
    private EditText passwordET;
    private EditText passwordET2;
    private EditText validatecode;
    public Button loginBtn,getVarcodeBtn;
    private String validCodeKey = "";
    /**
     * Countdown for getVarcodeBtn; stays null until a code request succeeds, which is why
     * onDestroy checks it before cancelling.
     */
    private MyCount mc;
    private TextView yhxy;
    private CheckBox check; 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
      
    	// Tapping the terms text opens DisclaimerActivity on top of this screen.
    	yhxy =(TextView)findViewById(R.id.mzsm);
    	yhxy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(RegisterActivity.this,DisclaimerActivity.class);
				startActivity(intent);
			}
		});
    	
    	check =(CheckBox)findViewById(R.id.trade_confirmToggleButton);
        passwordET2 = (EditText) findViewById(R.id.passwordinput2);
        passwordET = (EditText) findViewById(R.id.passwordinput);
        mobile = (EditText) findViewById(R.id.mobile);
        validatecode = (EditText) findViewById(R.id.validatecode);
        loginBtn = (Button) findViewById(R.id.login);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isInvalidate();
            }
        });
        getVarcodeBtn = (Button) findViewById(R.id.get_varcode);
        getVarcodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isVarCode();
            }
        });
    }
    /**
     * Stops at the first failing field, shows its message and focuses it, so only one problem is
     * reported per tap. The first password must be 6 to 12 characters after trimming, so "abc12"
     * (5 characters) is rejected. The request is sent only once every check passes and the
     * checkbox is ticked.
     */
    private void isInvalidate(){
        String user = mobile.getText().toString().trim();
        String password = passwordET.getText().toString().trim();
        String password2 = passwordET2.getText().toString().trim();
        if (TextUtils.isEmpty(user)) {
            toast(R.string.username_is_not_null);
            mobile.requestFocus();
        }else if (TextUtils.isEmpty(password) || password.length()<6 || password.length()>12) {
            toast(R.string.passwd_not_null);
            passwordET.requestFocus();
        }else if (TextUtils.isEmpty(password2) || (password2.length()<6 && password2.length()>12)){
            toast(R.string.passwd_not_null2);
            passwordET2.requestFocus();
        }else if(!password.equals(password2)){
            toast(R.string.passwd_not_correct);
            passwordET2.requestFocus();
        }
        else{
        	// The code is only looked at after both password fields have passed their checks.
        	String code = validatecode.getText().toString().trim();
			if (TextUtils.isEmpty(code) ) {
				toast(R.string.validatecode_is_not_null);
				validatecode.requestFocus();
			}
			else{
		    	// An unticked agreement box only shows a message; no field takes focus.
		    	if (!check.isChecked()){
		    	    toast(R.string.accept);
                }else {
		    		// The dialog is shown before the request starts, and both the success and
		    		// failure handlers dismiss it.
		    		mProgressDialog = ProgressDialogFragment.getInstance("default", getResources().getString(R.string.send_register_data));
		    		mProgressDialog.show(getFragmentManager(), null);
		    		AsyncHttpClient asyncHttpClient = new AsyncHttpClient(UserInfoReq.regist(user, password,code), new AsyncHttpResponseHandler() {
	                	@Override
	                	public void onSuccess(String content) {
	                	    super.onSuccess(content);
	                	    hideProgressDialog();
		                	// Any code other than PARSE_ERROR counts as success; the server's
		                	// message is shown either way, and only success leaves the screen via
		                	// onBackPressed.
		                	if(JSONParser.parseJSONCode(content)!=JSONParser.PARSE_ERROR){
				    			Toast.makeText(RegisterActivity.this, JSONParser.parseJSONMessage(content), Toast.LENGTH_SHORT).show();
				    			onBackPressed();
		                	}else{
		                		Toast.makeText(RegisterActivity.this, JSONParser.parseJSONMessage(content), Toast.LENGTH_SHORT).show();
		                	}
	                	}
	                	@Override
	                	public void onFailure(Throwable error,String content){
	                		super.onFailure(error, content);
	                		hideProgressDialog();
	                		Toast.makeText(RegisterActivity.this, R.string.tips_connection_error, Toast.LENGTH_SHORT).show();
	                	Log.e("TAG", content);
		        	}
		        }, AsyncHttpClient.RequestType.POST, null);
		    		mThreadPool.execute(asyncHttpClient);
		    	}
			}
        }
    	
    }
    
    /**
     * Checks only that the mobile field is non-empty before requesting a code for it.
     */
    private void isVarCode(){
        String user = mobile.getText().toString().trim();
        if (TextUtils.isEmpty(user)) {
            toast(R.string.mobile_is_not_null);
            mobile.requestFocus();
        }else{
            mProgressDialog = ProgressDialogFragment.getInstance("default", getResources().getString(R.string.getcode));
            mProgressDialog.show(getFragmentManager(), null);
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient(UserInfoReq.getVarcode(user), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);                    
                    hideProgressDialog();
                    if(JSONParser.parseJSONCode(content)!=JSONParser.PARSE_ERROR){
                        // Disabling the button before the timer starts keeps a second request from
                        // being sent during the 60 seconds; the timer's onFinish re-enables it.
                        getVarcodeBtn.setEnabled(false);
                        // 60000 ms in total with a tick every 1000 ms, so the label counts down
                        // about once per second.
                        mc = new MyCount(60000, 1000);
                        mc.start();
                        Toast.makeText(RegisterActivity.this, R.string.progressdialog_code_send, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(RegisterActivity.this, JSONParser.parseJSONMessage(content), Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onFailure(Throwable error,String content){
                    super.onFailure(error, content);
                    hideProgressDialog();
                    Toast.makeText(RegisterActivity.this, R.string.tips_connection_error, Toast.LENGTH_SHORT).show();
                Log.e("TAG", content);
            }
        }, AsyncHttpClient.RequestType.GET, null);
            mThreadPool.execute(asyncHttpClient);
        }
    }
    @Override
    protected void onDestroy() {
        // Cancelling stops the timer from changing the button after the activity is gone.
        super.onDestroy();
        if (mc != null) {
            mc.cancel();
        }
    }
    /**
     * Inner (non-static) class, so its callbacks can reach getVarcodeBtn directly.
     */
    class MyCount extends CountDownTimer {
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
            // Integer division gives whole seconds left, e.g. 59500 ms shows 59.
            getVarcodeBtn.setText("请等待1分钟("+millisUntilFinished / 1000+")...");
        }
    }
    @Override
	public void hideProgressDialog() {
		if(mProgressDialog!=null){
			mProgressDialog.dismissAllowingStateLoss();
		}
	}
}
