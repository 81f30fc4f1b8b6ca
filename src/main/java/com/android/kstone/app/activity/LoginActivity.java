/*
 * Login screen that prefills saved credentials, checks that both boxes are filled and POSTs them
 * on the application's thread pool. On a non-error reply, the first object of the returned data
 * array is stored as login info. isLogin is then set, and the credentials are saved or cleared
 * according to the checkbox. Result code 100 is set with login_result "1", and the static mUser
 * fields are copied from the stored login info before the activity finishes. The register and
 * forgot-password links share onClick, which starts the matching activity.
 */
package com.android.kstone.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.R;
import com.android.kstone.app.cache.MyPreference;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.UserInfoReq;
import com.android.kstone.util.JSONParser;

import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity implements View.OnClickListener{
	/** 账号输入框 */
	private EditText loginUserName;
	/** 密码输入框 */
	private EditText loginPassword;
	/** 登录按钮 */
	private ImageButton loginBtn;
	/** 保存密码 */
	private CheckBox loginCkb;
	/** 注册按钮 */
	private Button registerBtn;
	private TextView forgetPass;
	/**
	 * Taken from the Application in onCreate; every request runs on its thread pool.
	 */
	protected KstoneApplication mApp;
	protected ThreadPoolExecutor mThreadPool;
	/**
	 * Holds the dialog shown for the current login so the callbacks can close it.
	 */
	protected ProgressDialogFragment mProgressDialog;
	
	// 存储用户登录时的名称以及密码
	private String userName;
	/**
	 * Captured at click time and later written to preferences by remeberNameAndPassword; loginMain
	 * reads the text boxes again on its own.
	 */
	private String password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		//设置渐变动画
		getWindow().setWindowAnimations(R.style.FadeAnimation);
		super.onCreate(savedInstanceState);
		mApp = (KstoneApplication) this.getApplication();
		mThreadPool = mApp.getThreadPool();
		setContentView(R.layout.activity_login);
		// Must run before aotuGetNameAndPassword and the listener setup below, since both use the
		// views it looks up.
		findViewById();
		aotuGetNameAndPassword();
		
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userName = LoginActivity.this.loginUserName.getText().toString().trim();
				password = LoginActivity.this.loginPassword.getText().toString().trim();
				
				// Values are trimmed, so a box holding only spaces gives the same "empty" message.
				if ("".equals(userName)) {
					Toast.makeText(LoginActivity.this, R.string.tips_login1,
							Toast.LENGTH_SHORT).show();
				} else if ("".equals(password)) {
					Toast.makeText(LoginActivity.this, R.string.tips_login2,
							Toast.LENGTH_SHORT).show();
				} else {
					// 开启登录进度条
					mProgressDialog=ProgressDialogFragment.getInstance("default", getResources().getString(R.string.logining));
					
					// The dialog is shown before loginMain so that both response callbacks can
					// close it.
					mProgressDialog.show(LoginActivity.this.getFragmentManager(), null);
					
					loginMain();
				}
			}
		});

	}

	/**
	 * 获取界面中的控件
	 */
	public void findViewById() {
		//账号
		loginUserName = (EditText) findViewById(R.id.login_editView_userName);
		//密码
		loginPassword = (EditText) findViewById(R.id.login_editView_password);
		//登录按钮
		loginBtn = (ImageButton) findViewById(R.id.login_btn_login);
		//保存密码
		loginCkb = (CheckBox) findViewById(R.id.remeber);
		//注册按钮
		registerBtn = (Button) findViewById(R.id.rigister_btn_login);
		// Register and forgot-password are handled by this activity's onClick; the login button
		// has its own listener.
		registerBtn.setOnClickListener(this);
		forgetPass = (TextView)findViewById(R.id.forgetPass);
		forgetPass.setOnClickListener(this);
	}

	/**
	 * 取出保存的用户名和密码
	 */
	public void aotuGetNameAndPassword() {
		// A null map leaves the boxes and checkbox untouched. If both stored values are empty,
		// only the checkbox is ticked. Otherwise both boxes are filled from the userName and
		// passwordMW keys and the checkbox is ticked.
		HashMap<String, String> mHashMap = MyPreference.getInstance(this)
				.getNameAndPsw();
		if (null != mHashMap) {
			if (("".equals(mHashMap.get("userName")) && "".equals(mHashMap
					.get("passwordMW")))) {
				loginCkb.setChecked(true);
			} else {
				loginUserName.setText(mHashMap.get("userName"));
				loginPassword.setText(mHashMap.get("passwordMW"));
				loginCkb.setChecked(true);
			}
		}
	}
	
	/**
	 * 内存存储，将登陆状态设置为true，表示已登录
	 */
	public void remeberNameAndPassword() {
		// Set first because initLoginStatu only copies user data while isLogin is true.
		KstoneApplication.mUser.isLogin = true;
		// The checkbox decides whether the credentials are kept for next time or removed.
		if (this.loginCkb.isChecked()) {
			MyPreference.getInstance(this).storeNameAndPsw(userName, password);
		} else {
			MyPreference.getInstance(this).clearNameAndPsw();
		}
	}

	/**
	 * 隐藏ProgressDialogFragment
	 */
	public void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismissAllowingStateLoss();
		}
	}
	
	/**
	 * 保存登录信息到本地缓存以供使用
	 * @param mJSONObject
	 */
	public void savaLoginInfo(JSONObject mJSONObject){
		// Must run before initLoginStatu, which reads these values back by key.
		MyPreference.getInstance(this).storeLoginInfo(mJSONObject);
	}
	
	/**
	 * 登录接口，需要传参数username，password
	 */
	public void loginMain() {
		String loginUrl = UserInfoReq.login(loginUserName.getText().toString().trim(), loginPassword.getText().toString().trim());
		
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient(loginUrl, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				
				hideProgressDialog();
				// Any code other than PARSE_ERROR counts as success. An empty data array makes
				// getJSONObject(0) throw JSONException, which shows the data-error message.
				if (JSONParser.parseJSONCode(content) != JSONParser.PARSE_ERROR) {
					// 登录成功
					try {
						JSONArray mJSONArray = JSONParser.parseJSONData(content);
						
						// 将登录信息保存到缓存中
						savaLoginInfo(mJSONArray.getJSONObject(0));
						// 记住用户名和密码
						remeberNameAndPassword();
						Log.i("99999999999999999999999", "99999999999999999999999999999 login 5555");
						// 登录成功返回Intent
						Intent intent = new Intent();
						intent.putExtra("login_result", "1");
						// The caller gets result code 100 with extra login_result set to "1".
						setResult(100, intent);
						// 初始化登录状态值
						initLoginStatu();
						// 跳转到登录前界面
						finish();
						
					} catch (JSONException e) {
						// 后台返回数据格式错误
						Toast.makeText(LoginActivity.this, R.string.tips_data_error, Toast.LENGTH_SHORT).show();
					}
					
				}else{
					// 登录失败，显示后台返回的信息
					Toast.makeText(LoginActivity.this, JSONParser.parseJSONMessage(content), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				
				// The dialog is closed before the toast so the message is not hidden behind it.
				hideProgressDialog();
				
				Toast.makeText(LoginActivity.this,  R.string.tips_connection_error, Toast.LENGTH_SHORT).show();
				Log.e("TAG", content);
			}
			
		}, AsyncHttpClient.RequestType.POST, null);
		
		mThreadPool.execute(asyncHttpClient);
	
		
	
	}
	
	/**
	 * 初始化mUser信息
	 */
	private void initLoginStatu(){
		// Skipped unless isLogin is true. id is parsed with Integer.parseInt and every other field
		// is copied as a string, e.g. the stored "tbcuserid" value goes into userid.
		if (KstoneApplication.mUser.isLogin) {
			KstoneApplication.mUser.id = Integer.parseInt(MyPreference.getInstance(this).getLoginInfo("id"));
			KstoneApplication.mUser.userid = MyPreference.getInstance(this).getLoginInfo("tbcuserid");
			KstoneApplication.mUser.realname = MyPreference.getInstance(this).getLoginInfo("realname");
			KstoneApplication.mUser.nickname = MyPreference.getInstance(this).getLoginInfo("nickname");
			KstoneApplication.mUser.password = MyPreference.getInstance(this).getLoginInfo("password");
			KstoneApplication.mUser.address = MyPreference.getInstance(this).getLoginInfo("address");
			KstoneApplication.mUser.areaname = MyPreference.getInstance(this).getLoginInfo("areaname");
			KstoneApplication.mUser.birthday = MyPreference.getInstance(this).getLoginInfo("birthday");
			KstoneApplication.mUser.education = MyPreference.getInstance(this).getLoginInfo("education");
			KstoneApplication.mUser.userphone = MyPreference.getInstance(this).getLoginInfo("userphone");
			KstoneApplication.mUser.cardno = MyPreference.getInstance(this).getLoginInfo("cardno");
			KstoneApplication.mUser.provinceid = MyPreference.getInstance(this).getLoginInfo("provinceid");
			KstoneApplication.mUser.cityid = MyPreference.getInstance(this).getLoginInfo("cityid");
			KstoneApplication.mUser.areaid = MyPreference.getInstance(this).getLoginInfo("areaid");
			KstoneApplication.mUser.orgid =  MyPreference.getInstance(this).getLoginInfo("orgid");
			KstoneApplication.mUser.email =  MyPreference.getInstance(this).getLoginInfo("email");
			KstoneApplication.mUser.sex =  MyPreference.getInstance(this).getLoginInfo("sex");
			KstoneApplication.mUser.cardtype =  MyPreference.getInstance(this).getLoginInfo("cardtype");
			KstoneApplication.mUser.headpic =  MyPreference.getInstance(this).getLoginInfo("headpic");
			KstoneApplication.mUser.integraltotal =  MyPreference.getInstance(this).getLoginInfo("integraltotal");
			
		}
	}
	@Override
	public void onClick(View v) {
		// Dispatch is by view id; other ids are ignored.
		if (v.getId() == R.id.rigister_btn_login) {
			// 跳转到注册界面
			Intent intent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			startActivity(intent);
		}else if(v.getId() == R.id.forgetPass){
			Intent intent = new Intent(LoginActivity.this,
					ForgetPassActivity.class);
			startActivity(intent);
		}
		
		
		
	}

}
