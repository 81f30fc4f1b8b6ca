package com.android.kstone.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.kstone.app.bean.User;
import com.android.kstone.app.cache.MyPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import qsjy.QsjyServer;

/**
 * Drives the app as a user does: starts it from its launcher activity, follows the activities it
 * starts, types, taps and waits for the server stand-in's answers on the main looper.
 */
@RunWith(KstoneTestRunner.class)
public abstract class AppTestCase {

	/** Seeded account of the server stand-in (stubs/server/seed.json). */
	protected static final String PHONE = "13800000001";
	protected static final String PASSWORD = "123456";

	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<Activity, ActivityController<? extends Activity>>();

	@Before
	public void resetAppStatics() throws Exception {
		KstoneApplication.mUser = new User();
		Field prefer = MyPreference.class.getDeclaredField("prefer");
		prefer.setAccessible(true);
		prefer.set(null, null);
	}

	/**
	 * Destroys what the test opened, as the system would, so no old screen hears later broadcasts.
	 * First the app exits: requests still on their way answer the screens that sent them, not the next test.
	 * No request of the test carried a password in its address.
	 */
	@After
	public void destroyActivities() throws InterruptedException {
		KstoneApplication app = (KstoneApplication) context();
		ThreadPoolExecutor pool = app.getThreadPool();
		app.exitApp();
		pool.awaitTermination(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		for (ActivityController<? extends Activity> controller : controllers.values()) {
			controller.pause().stop().destroy();
		}
		for (String address : QsjyServer.takeAddresses()) {
			assertFalse("password in the address " + address, address.matches(".*[?&]password=.*"));
		}
	}

	/** Leaves a screen for good: the system destroys it. */
	protected void leave(Activity activity) {
		controllers.remove(activity).pause().stop().destroy();
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the app from WelcomeActivity (not the first run) and returns the main screen. */
	protected MainActivity startApp() {
		context().getSharedPreferences(WelcomeActivity.MAIN, 0).edit().putBoolean(WelcomeActivity.SP_MAIN_FIRSTRUN, false).commit();
		Activity welcome = open(WelcomeActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		return next(welcome);
	}

	/** Opens the activity that {@code from} started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity was started by " + from.getClass().getSimpleName(), intent);
		try {
			return (T) open((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The activity started once the server has answered. */
	protected <T extends Activity> T nextAfterAnswer(final Activity from) {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return next(from);
	}

	/** Creates, starts and resumes an activity as the system does for an intent. */
	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** Brings an activity back to the front (after the one above it finished). */
	protected void resume(Activity activity) {
		controllers.get(activity).pause().resume();
	}

	/** The user leaves the app with the Home key: the system saves the screen's state and stops it. */
	protected void home(Activity activity) {
		controllers.get(activity).pause().saveInstanceState(new Bundle()).stop();
	}

	/** Turns the device; the system recreates the screen unless it handles the change. Returns the screen shown. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T rotate(T activity) {
		ActivityController<T> controller = (ActivityController<T>) controllers.remove(activity);
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		config.orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(config);
		if (controller.get() != activity) {
			controller.visible();// the new screen's window, as the system shows it
		}
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** Logs in from the main screen's login button; returns the main screen, resumed. */
	protected MainActivity logIn(MainActivity main, String phone, String password) {
		main.getActionBar().getCustomView().findViewById(R.id.rightbtn).performClick();
		final Activity login = next(main);
		type(login, R.id.login_editView_userName, phone);
		type(login, R.id.login_editView_password, password);
		tap(login, R.id.login_btn_login);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return login.isFinishing();
			}
		});
		resume(main);
		return main;
	}

	/** Registers a fresh account on the server stand-in, as its register screen would; returns its phone. */
	protected static String newAccount(String password) {
		String phone = "137" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
		get("qsjy/usercenter/getregverifycode.do?userphone=" + phone);
		get("qsjy/usercenter/userregister.do?userphone=" + phone + "&password=" + password + "&verifycode=" + QsjyServer.verifyCode(phone));
		return phone;
	}

	/** A request on the server stand-in, outside the app, its query sent as a form (as the app sends it); returns the body. */
	protected static String get(String path) {
		try {
			String[] parts = path.split("\\?", 2);
			HttpURLConnection conn = (HttpURLConnection) new URL(QsjyServer.start(0) + parts[0]).openConnection();
			if (parts.length > 1) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(parts[1].getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getInputStream();
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			String body = scanner.hasNext() ? scanner.next() : "";
			in.close();
			return body;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Pulls a list down past its header and lets go, as a finger does. */
	protected void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 610; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 610, 0));
	}

	/** Runs the main looper until the condition holds (network answers arrive on it). */
	protected void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}

	/** Waits until a toast is shown (since the last ShadowToast.reset()) and returns its text. */
	protected String waitForToast() {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	protected void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected void tap(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view to tap", view);
		view.performClick();
	}

	protected String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
