/*
 * Shows a register form and a login form; two header buttons switch between them by swapping the
 * visible layout and arrow. The action bar's button calls save(), which registers when the
 * register form is visible and otherwise checks and submits the login. A code request writes the
 * code from the reply straight into the code field and starts a two-minute countdown on the
 * button. If the number is already registered, it instead offers to switch to the login form. A
 * successful login stores the returned user object in MyPreference, copies it into
 * KstoneApplication.mUser, then opens step 2 when orgid is empty or step 3 otherwise. A successful
 * registration fills a few mUser fields and opens step 2. Every request runs on mThreadPool behind
 * a progress dialog.
 */
package com.android.kstone.app.activity.bank;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.ThreadBaseActivity;
import com.android.kstone.app.cache.MyPreference;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.UserInfoReq;
import com.android.kstone.ui.AlertDialogUtil;
import com.android.kstone.util.JSONParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankNamedActivity extends ThreadBaseActivity implements View.OnClickListener{
	private LinearLayout regLin,loginLin;
	private EditText phoneEdit,passwordEdit,codeEdit,loginUserEdit,loginPassEdit;
	private Button getCodeBtn;
	private ImageView reg_arrow,login_arrow;
	private LinearLayout regLayout,loginLayout;
	/**
	 * Countdown for getCodeBtn, created anew on each successful code request.
	 */
	private MyCount mc;
	/**
	 * Set only by the login branch of save(); loginMain reads the edit fields again itself.
	 */
	private String userName,password;
	/**
	 * The activity itself, used as the context inside anonymous handlers and dialogs.
	 */
	private Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initCustomBankSpecActionBar("下一步");
		setContentView(R.layout.activity_bank_named);
		findViewByids();
	}

	private void findViewByids() {
		loginLin = (LinearLayout) findViewById(R.id.login_btn);
		regLin = (LinearLayout) findViewById(R.id.reg_btn);
		loginLin.setOnClickListener(this);
		regLin.setOnClickListener(this);
		login_arrow = (ImageView) findViewById(R.id.login_arrow);
		reg_arrow = (ImageView) findViewById(R.id.reg_arrow);
		regLayout = (LinearLayout) findViewById(R.id.regLayout);
		loginLayout = (LinearLayout) findViewById(R.id.loginLayout);
		getCodeBtn = (Button) findViewById(R.id.getCodeBtn);
		getCodeBtn.setOnClickListener(this);
		phoneEdit = (EditText) findViewById(R.id.phoneEdit);
		passwordEdit = (EditText) findViewById(R.id.passwordEdit);
		codeEdit = (EditText) findViewById(R.id.codeEdit);
		loginUserEdit = (EditText) findViewById(R.id.loginUserEdit);
		loginPassEdit = (EditText) findViewById(R.id.loginPassEdit);
		
		// Opens the soft keyboard when the screen appears.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		// The two header buttons toggle forms; the same login-form switch is repeated in the
		// already-registered dialog below.
		switch (id) {
		case R.id.login_btn:
			login_arrow.setVisibility(View.VISIBLE);
			reg_arrow.setVisibility(View.INVISIBLE);
			regLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.reg_btn:
			login_arrow.setVisibility(View.INVISIBLE);
			reg_arrow.setVisibility(View.VISIBLE);
			regLayout.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);
			break;
		case R.id.getCodeBtn:
			isVarCode();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void save() {
		if (regLayout.getVisibility() == View.VISIBLE) {
			reg();
		}else {
			userName = loginUserEdit.getText().toString().trim();
			password = loginPassEdit.getText().toString().trim();
			if("".equals(userName)){
				Toast.makeText(mContext, R.string.tips_login1, Toast.LENGTH_SHORT).show();
			}else if ("".equals(password)) {
				Toast.makeText(mContext, R.string.tips_login2, Toast.LENGTH_SHORT).show();
			}else{
				mProgressDialog = ProgressDialogFragment.getInstance("default", getResources().getString(R.string.logining));
				mProgressDialog.show(getFragmentManager(), null);
				loginMain();
			}
		}
	}
	
	/**
	 * Same check as a plain code request, but on success the reply itself carries the code, which
	 * is written into codeEdit.
	 */
	private void isVarCode(){
        String user = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(user)) {
            toast(R.string.mobile_is_not_null);
            phoneEdit.requestFocus();
        }else{
            mProgressDialog = ProgressDialogFragment.getInstance("default", getResources().getString(R.string.getcode));
            mProgressDialog.show(getFragmentManager(), null);
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient(UserInfoReq.getVarcode(user), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);                    
                    // The flag string leads to three outcomes: success, already registered, or any
                    // other message.
                    String flag=JSONParser.parseJSONCodeStr(content);
                    if (flag.equals(JSONParser.PARSE_SUCCESS)) {
                    	try {
							// Takes "code" from the first element of the data array. If that parse
							// fails, the handler returns before the timer starts, so the button
							// stays usable.
							String code = JSONParser.parseJSONData(content).getJSONObject(0).getString("code");
							codeEdit.setText(code);
						} catch (JSONException e) {
							hideProgressDialog();
							Toast.makeText(mContext, R.string.tips_data_error, Toast.LENGTH_SHORT).show();
							return;
						}
					}else {
						// The number is taken. The positive choice shows the login form; the
						// negative one restores the button's enabled state and label. Either way
						// no countdown starts.
						if (flag.equals(JSONParser.PARSE_REGED)) {
							hideProgressDialog();
							String infomsg = JSONParser.parseJSONMessage(content)+"需要登录吗";
							AlertDialogUtil.showSystemDialog2LisButton(mContext, "警告", infomsg, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									login_arrow.setVisibility(View.VISIBLE);
									reg_arrow.setVisibility(View.INVISIBLE);
									regLayout.setVisibility(View.GONE);
									loginLayout.setVisibility(View.VISIBLE);
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
		                            getCodeBtn.setEnabled(true);
		                            getCodeBtn.setText(R.string.getcode);
								}
							});
							return;
						}else{
						    hideProgressDialog();
						    Toast.makeText(mContext, JSONParser.parseJSONMessage(content), Toast.LENGTH_SHORT).show();
						    return;
						}
					}
                    // Reached only after a successful code parse, so the dialog is dismissed and
                    // the countdown started exactly once per good reply.
                    hideProgressDialog();
					getCodeBtn.setEnabled(false);
					// 2 * 60 * 1000 = 120000 ms with one tick per second.
					mc = new MyCount(2 * 60 * 1000, 1000);
					mc.start();
					Toast.makeText(mContext, R.string.progressdialog_code_send, Toast.LENGTH_SHORT).show();
                }
                @Override
                	public void onFailure(Throwable error,String content){
                		super.onFailure(error, content);
                		hideProgressDialog();
                		Toast.makeText(mContext, R.string.tips_connection_error, Toast.LENGTH_SHORT).show();
                		Log.e("TAG", content);
            }
        }, AsyncHttpClient.RequestType.GET, null);
        mThreadPool.execute(asyncHttpClient);
        }
    }
	
	@Override
	public void hideProgressDialog() {
		if(mProgressDialog!=null){
			mProgressDialog.dismissAllowingStateLoss();
		}
	}
	
	/**
	 * 登陆
	 */
	public void loginMain() {
		 // Builds the login request from the current edit field text, not from the userName and
		 // password fields.
		 String loginUrl = UserInfoReq.login(loginUserEdit.getText().toString().trim(),loginPassEdit.getText().toString().trim());
		 AsyncHttpClient asyncHttpClient = new AsyncHttpClient(loginUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.i("9999999999999999","9999999999999999 BankNamedActivity loginMain content received");
                super.onSuccess(content);
            	hideProgressDialog();
                if(JSONParser.parseJSONCode(content)!=JSONParser.PARSE_ERROR){
		    		try {
		    			JSONArray result = JSONParser.parseJSONData(content);
		    			// The user object is stored first because initLoginStatu reads every field
		    			// back from MyPreference; reversing the two calls would load stale or
		    			// empty values.
		    			savaLoginInfo(result.getJSONObject(0));
		    			initLoginStatu();
		    			
		    			// A missing "orgid" key makes getString throw, which is caught below as a
		    			// data error. An empty value goes to step 2; any other value goes to step
		    			// 3 with isLogin set to 1.
		    			String orgid = result.getJSONObject(0).getString("orgid");
		    			if (orgid == null || orgid.equals("")) {
		    				Intent intent = new Intent();
		    				intent.setClass(mContext, BankNamedStep2Activity.class);
		    				startActivity(intent);
		    				finish();
						}else {
							Intent intent = new Intent();
		    				intent.setClass(mContext, BankNamedStep3Activity.class);
		    				intent.putExtra("isLogin", 1);
		    				startActivity(intent);
		    				finish();
						}
					} catch (JSONException e) {
						Toast.makeText(mContext, R.string.tips_data_error, Toast.LENGTH_SHORT).show();
					}
                }else{
                	Toast.makeText(mContext, JSONParser.parseJSONMessage(content), Toast.LENGTH_SHORT).show();
                }
        	}
            @Override
            public void onFailure(Throwable error,String content){
		        super.onFailure(error, content);
		        hideProgressDialog();
		        Toast.makeText(mContext, R.string.tips_connection_error, Toast.LENGTH_SHORT).show();
		        Log.e("TAG", content);
        	}
        }, AsyncHttpClient.RequestType.POST, null);
		mThreadPool.execute(asyncHttpClient);
	}
    
	/**
	 * 储存登陆Json
	 * @param json
	 */
	public void savaLoginInfo(JSONObject json){
		// Hands the whole user object to MyPreference, the source initLoginStatu later reads from.
		MyPreference.getInstance(this).storeLoginInfo(json);
	}
	
	/**
	 * Checks phone, then code, then password, each only for being non-empty; unlike login, no
	 * length rule is applied here.
	 */
	private void reg() {
		String user = phoneEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		if (TextUtils.isEmpty(user)) {
			toast(R.string.username_is_not_null);
			phoneEdit.requestFocus();
		}
		else {
			String code = codeEdit.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				toast(R.string.validatecode_is_not_null);
				codeEdit.requestFocus();
			}else if (TextUtils.isEmpty(password)) {
				toast(R.string.passwd_not_null);
				passwordEdit.requestFocus();
			} else {
				mProgressDialog = ProgressDialogFragment.getInstance("default", "正在注册...");
				mProgressDialog.show(getFragmentManager(), null);
				AsyncHttpClient asyncHttpClient = new AsyncHttpClient(
						UserInfoReq.regist(user, password,code),
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								Log.i("9999999999999999","9999999999999999 BankNamedActivity reg content received");
								if (JSONParser.parseJSONCode(content) != JSONParser.PARSE_ERROR) {
									try {
										// Copies id, nickname, password and headpic from the first
										// data object into the shared user. Any exception, such as
										// a missing key, is only printed, so the screen stays and
										// no navigation happens.
										JSONObject jsonObject = JSONParser
												.parseJSONData(content).getJSONObject(0);
										KstoneApplication.mUser.id = jsonObject.getInt("id");
										KstoneApplication.mUser.nickname = jsonObject.getString("nickname");
										KstoneApplication.mUser.password = jsonObject.getString("password");
										KstoneApplication.mUser.headpic = jsonObject.getString("headpic");
										Intent intent = new Intent();
										intent.setClass(mContext, BankNamedStep2Activity.class);
										startActivity(intent);
										finish();
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Runs whether or not the parse above succeeded, so the dialog
									// is always dismissed on a non-error reply.
									hideProgressDialog();
								} else {
									Toast.makeText(
											mContext,
											JSONParser
													.parseJSONMessage(content),
											Toast.LENGTH_SHORT).show();
									hideProgressDialog();
								}
							}

							@Override
							public void onFailure(Throwable error,
									String content) {
								super.onFailure(error, content);
								hideProgressDialog();
								Toast.makeText(
										mContext,
										R.string.tips_connection_error,
										Toast.LENGTH_SHORT).show();
								Log.e("TAG", content);
							}
						}, AsyncHttpClient.RequestType.POST, null);
				mThreadPool.execute(asyncHttpClient);
			}
		}
	}
	
    /**
     * Inner class so it can update getCodeBtn; onFinish restores the button that the code request
     * disabled.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            getCodeBtn.setEnabled(true);
            getCodeBtn.setText(R.string.getcode);
        }
        //millisUntilFinished 还剩的毫秒数
        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, e.g. 119400 ms shows 119.
            getCodeBtn.setText("请等待2分钟("+millisUntilFinished / 1000+")...");
        }
    }
	
	/**
	 * Marks the shared user as logged in and copies each stored field into it. The stored
	 * "tbcuserid" goes into userid, and "id" is parsed to an int. It must run after savaLoginInfo
	 * has stored the login object.
	 */
	private void initLoginStatu() {
		KstoneApplication.mUser.isLogin = true;
		KstoneApplication.mUser.userid = MyPreference.getInstance(this).getLoginInfo("tbcuserid");
		KstoneApplication.mUser.id =Integer.parseInt(MyPreference.getInstance(this).getLoginInfo("id"));
		KstoneApplication.mUser.realname = MyPreference.getInstance(this).getLoginInfo("realname");
		KstoneApplication.mUser.nickname = MyPreference.getInstance(this).getLoginInfo("nickname");
		KstoneApplication.mUser.password = MyPreference.getInstance(this).getLoginInfo("password");
		KstoneApplication.mUser.address = MyPreference.getInstance(this).getLoginInfo("address");
		KstoneApplication.mUser.areaname = MyPreference.getInstance(this).getLoginInfo("areaname");
		KstoneApplication.mUser.birthday= MyPreference.getInstance(this).getLoginInfo("birthday");
		KstoneApplication.mUser.education = MyPreference.getInstance(this).getLoginInfo("education");
		KstoneApplication.mUser.userphone = MyPreference.getInstance(this).getLoginInfo("userphone");
		KstoneApplication.mUser.cardno = MyPreference.getInstance(this).getLoginInfo("cardno");
		KstoneApplication.mUser.provinceid = MyPreference.getInstance(this).getLoginInfo("provinceid");
		KstoneApplication.mUser.cityid = MyPreference.getInstance(this).getLoginInfo("cityid");
		KstoneApplication.mUser.areaid = MyPreference.getInstance(this).getLoginInfo("areaid");
		KstoneApplication.mUser.orgid = MyPreference.getInstance(this).getLoginInfo("orgid");
		KstoneApplication.mUser.email = MyPreference.getInstance(this).getLoginInfo("email");
		KstoneApplication.mUser.sex = MyPreference.getInstance(this).getLoginInfo("sex");
		KstoneApplication.mUser.cardtype = MyPreference.getInstance(this).getLoginInfo("cardtype");
		KstoneApplication.mUser.headpic = MyPreference.getInstance(this).getLoginInfo("headpic");
		KstoneApplication.mUser.integraltotal = MyPreference.getInstance(this).getLoginInfo("integraltotal");
	}
	
	@Override
    protected void cancel() {
	    finish();
    }
}
