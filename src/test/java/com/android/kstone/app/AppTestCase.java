package com.android.kstone.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.kstone.app.bean.User;
import com.android.kstone.app.cache.MyPreference;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Drives the app as a user does: starts it from its launcher activity, follows the activities it
 * starts, types, taps and waits for the server stand-in's answers on the main looper.
 */
@RunWith(KstoneTestRunner.class)
public abstract class AppTestCase {

	/** Seeded account of the server stand-in (stubs/server/seed.json). */
	protected static final String PHONE = "13800000001";
	protected static final String PASSWORD = "123456";

	@Before
	public void resetAppStatics() throws Exception {
		KstoneApplication.mUser = new User();
		Field prefer = MyPreference.class.getDeclaredField("prefer");
		prefer.setAccessible(true);
		prefer.set(null, null);
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the app from WelcomeActivity (not the first run) and returns the main screen. */
	protected MainActivity startApp() {
		context().getSharedPreferences(WelcomeActivity.MAIN, 0).edit().putBoolean(WelcomeActivity.SP_MAIN_FIRSTRUN, false).commit();
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		return next(welcome);
	}

	/** Opens the activity that {@code from} started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity was started by " + from.getClass().getSimpleName(), intent);
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return (T) Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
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
