package com.android.kstone.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.kstone.app.activity.DisclaimerActivity;
import com.android.kstone.app.activity.ForgetPassActivity;
import com.android.kstone.app.activity.LoginActivity;
import com.android.kstone.app.activity.RegisterActivity;
import com.android.kstone.app.activity.userinfo.ForgetPasswordStep1Activity;
import com.android.kstone.app.cache.MyPreference;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.http.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;

import java.util.concurrent.Callable;

import qsjy.QsjyServer;

/**
 * Log in, register and reset a password, each from the app's start, against the server stand-in.
 */
public class AccountTest extends AppTestCase {

	private LoginActivity openLogin() {
		MainActivity main = startApp();
		main.getActionBar().getCustomView().findViewById(R.id.rightbtn).performClick();
		return next(main);
	}

	private boolean logIn(LoginActivity login, String phone, String password, boolean remember) {
		type(login, R.id.login_editView_userName, phone);
		type(login, R.id.login_editView_password, password);
		((CheckBox) login.findViewById(R.id.remeber)).setChecked(remember);
		ShadowToast.reset();
		tap(login, R.id.login_btn_login);
		final LoginActivity l = login;
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return l.isFinishing() || ShadowToast.getLatestToast() != null;
			}
		});
		return login.isFinishing();
	}

	private String newPhone() {
		return "139" + String.format("%08d", System.nanoTime() % 100000000L);
	}

	@Test
	public void logInStoresTheUserAndReturnsTheResult() {
		LoginActivity login = openLogin();
		assertTrue(logIn(login, PHONE, PASSWORD, false));
		assertTrue(KstoneApplication.mUser.isLogin);
		assertEquals("张三", KstoneApplication.mUser.realname);
		assertEquals("张三", MyPreference.getInstance(login).getLoginInfo("realname"));
		assertEquals(PASSWORD, MyPreference.getInstance(login).getLoginInfo("password"));
		assertEquals("", MyPreference.getInstance(login).getNameAndPsw().get("userName"));
		assertEquals("1", shadowOf(login).getResultIntent().getStringExtra("login_result"));
	}

	@Test
	public void logInRemembersNameAndPassword() {
		LoginActivity login = openLogin();
		assertTrue(logIn(login, PHONE, PASSWORD, true));
		assertEquals(PHONE, MyPreference.getInstance(login).getNameAndPsw().get("userName"));
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(PHONE, text(again, R.id.login_editView_userName));
	}

	@Test
	public void logInRefusals() {
		LoginActivity login = openLogin();
		assertFalse(logIn(login, PHONE, "wrong-password", false));
		assertNotEquals(login.getString(R.string.tips_connection_error), ShadowToast.getTextOfLatestToast());
		assertFalse(KstoneApplication.mUser.isLogin);
		assertFalse(logIn(login, "", PASSWORD, false));
		assertEquals(login.getString(R.string.tips_login1), ShadowToast.getTextOfLatestToast());
		assertFalse(logIn(login, PHONE, "", false));
		assertEquals(login.getString(R.string.tips_login2), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerWithACodeThenLogIn() {
		LoginActivity login = openLogin();
		tap(login, R.id.rigister_btn_login);
		RegisterActivity register = next(login);
		tap(register, R.id.mzsm);
		Activity terms = next(register);
		assertTrue(terms instanceof DisclaimerActivity);

		String phone = newPhone();
		type(register, R.id.mobile, phone);
		ShadowToast.reset();
		tap(register, R.id.get_varcode);
		assertEquals(register.getString(R.string.progressdialog_code_send), waitForToast());
		assertFalse(register.findViewById(R.id.get_varcode).isEnabled());

		type(register, R.id.passwordinput, "pass1234");
		type(register, R.id.passwordinput2, "pass1234");
		((CheckBox) register.findViewById(R.id.trade_confirmToggleButton)).setChecked(true);
		type(register, R.id.validatecode, "000000".equals(QsjyServer.verifyCode(phone)) ? "111111" : "000000");
		ShadowToast.reset();
		tap(register, R.id.login);
		waitForToast();
		assertFalse(register.isFinishing());

		type(register, R.id.validatecode, QsjyServer.verifyCode(phone));
		ShadowToast.reset();
		tap(register, R.id.login);
		waitForToast();
		assertTrue(register.isFinishing());

		assertTrue(logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, "pass1234", false));
	}

	@Test
	public void aRegisteredPhoneGetsNoCode() {
		LoginActivity login = openLogin();
		tap(login, R.id.rigister_btn_login);
		RegisterActivity register = next(login);
		type(register, R.id.mobile, PHONE);
		ShadowToast.reset();
		tap(register, R.id.get_varcode);
		assertNotEquals(register.getString(R.string.progressdialog_code_send), waitForToast());
		assertTrue(register.findViewById(R.id.get_varcode).isEnabled());
	}

	@Test
	public void resetPasswordThenLogInWithTheNewOne() {
		String phone = registeredPhone("oldpass1");
		LoginActivity login = openLogin();
		tap(login, R.id.forgetPass);
		ForgetPassActivity reset = next(login);
		type(reset, R.id.mobile, "13999999999");
		ShadowToast.reset();
		tap(reset, R.id.get_varcode);
		assertNotEquals(reset.getString(R.string.progressdialog_code_send), waitForToast());
		assertTrue(reset.findViewById(R.id.get_varcode).isEnabled());

		type(reset, R.id.mobile, phone);
		ShadowToast.reset();
		tap(reset, R.id.get_varcode);
		assertEquals(reset.getString(R.string.progressdialog_code_send), waitForToast());
		type(reset, R.id.passwordinput, "newpass1");
		type(reset, R.id.passwordinput2, "newpass1");
		type(reset, R.id.validatecode, QsjyServer.verifyCode(phone));
		ShadowToast.reset();
		tap(reset, R.id.login);
		waitForToast();
		assertTrue(reset.isFinishing());

		assertFalse(logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, "oldpass1", false));
		assertTrue(logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, "newpass1", false));
	}

	@Test
	public void threeStepResetGoesToLoginOnlyOnSuccess() {
		String phone = registeredPhone("oldpass2");
		ForgetPasswordStep1Activity step1 = Robolectric.buildActivity(ForgetPasswordStep1Activity.class).setup().get();
		type(step1, R.id.mobile, phone);
		tap(step1, R.id.sure);
		Activity step2 = next(step1);
		assertEquals(step2.getString(R.string.progressdialog_code_send), waitForToast());
		type(step2, R.id.mobile, QsjyServer.verifyCode(phone));
		tap(step2, R.id.sure);
		Activity step3 = next(step2);
		type(step3, R.id.passwordinput, "newpass2");
		type(step3, R.id.passwordinput2, "newpass2");
		ShadowToast.reset();
		tap(step3, R.id.sure);
		waitForToast();
		assertTrue(shadowOf(step3).getNextStartedActivity().getComponent().getClassName().endsWith("LoginActivity"));
		assertTrue(logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, "newpass2", false));

		ShadowToast.reset();
		tap(step3, R.id.sure);
		assertNotEquals("", waitForToast());
		assertEquals(null, shadowOf(step3).getNextStartedActivity());
	}

	@Test
	public void aFailedRequestReachesOnFailureOnTheMainThread() {
		final String[] failure = new String[1];
		final boolean[] onMain = new boolean[1];
		KstoneApplication.getApplication().getThreadPool().execute(new AsyncHttpClient(Constant.URL + "qsjy/nosuchpath.do",
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						onMain[0] = Looper.myLooper() == Looper.getMainLooper();
						failure[0] = content;
					}
				}, AsyncHttpClient.RequestType.GET, null));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return failure[0] != null;
			}
		});
		assertTrue(onMain[0]);
	}

	/** Registers a fresh account through the register screen and returns its phone. */
	private String registeredPhone(String password) {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String phone = newPhone();
		type(register, R.id.mobile, phone);
		ShadowToast.reset();
		tap(register, R.id.get_varcode);
		waitForToast();
		type(register, R.id.passwordinput, password);
		type(register, R.id.passwordinput2, password);
		((CheckBox) register.findViewById(R.id.trade_confirmToggleButton)).setChecked(true);
		type(register, R.id.validatecode, QsjyServer.verifyCode(phone));
		ShadowToast.reset();
		tap(register, R.id.login);
		waitForToast();
		assertTrue(register.isFinishing());
		return phone;
	}
}
