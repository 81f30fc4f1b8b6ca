/*
 * Drives the app under Robolectric from its first screen: splash and guide, the main tabs, login
 * and logout in the action bar, back-to-exit, Home's banner cache and grid cells, the More
 * screens, the update check and download, and crash reports. The main looper stays paused and is
 * advanced with idle or idleFor, and work on other threads is awaited with waitUntil and a
 * condition. The network is switched through the shadow ConnectivityManager and the SD card
 * through ShadowEnvironment and ShadowStatFs. Server data is read back with get, URL streams and
 * QsjyServer.
 */
package com.android.kstone.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.kstone.app.activity.DisclaimerActivity;
import com.android.kstone.app.activity.LoginActivity;
import com.android.kstone.app.activity.NewFeatureActivity;
import com.android.kstone.app.activity.bank.BankNamedActivity;
import com.android.kstone.app.activity.bank.BankNamedStep3Activity;
import com.android.kstone.app.activity.me.MytestActivity;
import com.android.kstone.app.activity.more.AboutActivity;
import com.android.kstone.app.activity.more.CourseSetActivity;
import com.android.kstone.app.activity.more.SystemSetActivity;
import com.android.kstone.app.activity.news.NewsActivity;
import com.android.kstone.app.activity.traincourse.TrainCourseFenLeiActivity;
import com.android.kstone.app.cache.MyPreference;
import com.android.kstone.app.fragment.ConvertFragment;
import com.android.kstone.app.fragment.HomeFragment;
import com.android.kstone.app.fragment.MeFragment;
import com.android.kstone.app.fragment.MoreFragment;
import com.android.kstone.http.Constant;
import com.android.kstone.update.UpdateDialog;
import com.android.kstone.ui.SlideShowView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import qsjy.QsjyServer;

/**
 * The start (splash, first-run guide, main screen), Home, More, the update and the crash report,
 * each from the app's start, against the server stand-in.
 */
public class StartTest extends AppTestCase {

	@Test
	public void start() {
		// Opens the splash directly with no intent, as on a first install, so the guide is
		// expected next.
		Activity welcome = open(WelcomeActivity.class, null);
		// Two seconds of looper time lets the splash's delayed move run.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		NewFeatureActivity guide = next(welcome);
		assertTrue(welcome.isFinishing());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
		assertEquals(4, pager.getAdapter().getCount()); // three guide pages, then a clear one that leaves
		// Paging only to the third page must start nothing, even after a second; only reaching the
		// fourth page leaves the guide.
		pager.setCurrentItem(1);
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertNull(shadowOf(guide).peekNextStartedActivity());
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertTrue(next(guide) instanceof MainActivity);
		assertTrue(guide.isFinishing());

		// A second launch skips the guide and goes straight to MainActivity, so the guide shows
		// only once.
		Activity later = open(WelcomeActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertTrue(next(later) instanceof MainActivity);
	}

	@Test
	public void mainScreenTabs() {
		MainActivity main = startApp();
		assertShown(main, HomeFragment.class, R.string.app_name);
		tab(main, R.id.tab_rb2);
		assertShown(main, ConvertFragment.class, R.string.change_title);
		tab(main, R.id.tab_rb3);
		assertShown(main, MeFragment.class, R.string.me);
		tab(main, R.id.tab_rb4);
		assertShown(main, MoreFragment.class, R.string.more);
		tab(main, R.id.tab_rb1);
		assertShown(main, HomeFragment.class, R.string.app_name);
	}

	@Test
	public void mainScreenLogInAndOut() {
		MainActivity main = startApp();
		// Logged out, the bar shows rightbtn and hides the user status frame; logIn swaps the two.
		assertEquals(View.VISIBLE, barView(main, R.id.rightbtn).getVisibility());
		assertEquals(View.GONE, barView(main, R.id.user_statusframe).getVisibility());
		logIn(main, PHONE, PASSWORD);
		assertEquals(View.GONE, barView(main, R.id.rightbtn).getVisibility());
		assertEquals(View.VISIBLE, barView(main, R.id.user_statusframe).getVisibility());

		// Tapping the user status switches to the Me tab, so tab_rb3 is checked and the bar shows
		// rightbtn2.
		barView(main, R.id.user_status).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((RadioButton) main.findViewById(R.id.tab_rb3)).isChecked());
		assertShown(main, MeFragment.class, R.string.me);
		assertEquals(View.VISIBLE, barView(main, R.id.rightbtn2).getVisibility());

		// rightbtn2 opens a confirm dialog, and its positive button logs out.
		barView(main, R.id.rightbtn2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Logout clears both the in-memory user and the stored id, which reads back as an empty
		// string.
		assertFalse(KstoneApplication.mUser.isLogin);
		assertEquals("", MyPreference.getInstance(main).getLoginInfo("id"));
		assertEquals(View.VISIBLE, barView(main, R.id.rightbtn).getVisibility());
		assertEquals(View.GONE, barView(main, R.id.rightbtn2).getVisibility());
		assertEquals(View.GONE, barView(main, R.id.user_statusframe).getVisibility());
		tab(main, R.id.tab_rb1);
		// Back on Home, the points field is empty again.
		assertEquals("", text(main, R.id.integal));
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		MainActivity main = startApp();
		// Reset so the check reads the toast from this back press, not an earlier one.
		ShadowToast.reset();
		back(main);
		assertEquals(main.getString(R.string.system_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// 2100 ms is past the two-second window, so the next back counts as a first press again
		// and only shows the toast; the third, within two seconds of it, finishes the activity.
		shadowOf(Looper.getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS);
		back(main);
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void recreatedMainShowsItsOwnFragments() {
		MainActivity first = startApp();
		// Keeps the first instance's Home fragment to compare with the second's.
		Fragment firstHome = first.getFragmentManager().findFragmentById(R.id.tabRealContent);
		// Two back presses in a row finish the first MainActivity.
		back(first);
		back(first);
		MainActivity second = startApp();
		Fragment home = second.getFragmentManager().findFragmentById(R.id.tabRealContent);
		// The new main screen holds fresh fragments bound to itself, not to the finished one, and
		// this still holds after a tab switch.
		assertNotSame(firstHome, home);
		assertSame(second, home.getActivity());
		tab(second, R.id.tab_rb3);
		assertSame(second, shownFragment(second).getActivity());
	}

	@Test
	public void homeBannersCachedForOffline() {
		// null means no active network; the replaced one is kept so it can be restored.
		NetworkInfo online = setNetwork(null);
		// Offline with nothing stored, the slideshow's adapter is absent and the count is 0.
		assertEquals(0, banners(startApp()));

		setNetwork(online);
		final MainActivity main = startApp();
		// Banners load off the main thread, so the test polls until the adapter holds 2.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return banners(main) == 2;
			}
		});
		// The banners are also written to the preferences, which lets the offline start below show
		// them.
		assertTrue(MyPreference.getInstance(main).getAd().contains("消防安全月"));

		setNetwork(null);
		// Offline again, a new main screen shows the 2 banners from the stored copy.
		assertEquals(2, banners(startApp()));
	}

	@Test
	public void homeShowsThePointsOfTheUser() throws Exception {
		MainActivity main = startApp();
		// With no user, the points field is empty.
		assertEquals("", text(main, R.id.integal));
		logIn(main, PHONE, PASSWORD);
		// The expected points come from the same login endpoint, first entry of resultList, field
		// integraltotal, so the test follows whatever the server returns.
		String points = new JSONObject(get("qsjy/usercenter/userlogin.do?userphone=" + PHONE + "&password=" + PASSWORD))
				.getJSONArray("resultList").getJSONObject(0).getString("integraltotal");
		assertEquals(points, text(main, R.id.integal));
	}

	@Test
	public void homeCellsOpenTheirScreens() {
		MainActivity main = startApp();
		// Logged out: cell 0 opens bank naming, cell 1 the course list with type 2, cell 2 the
		// login screen, cell 3 MytestActivity with current 1, and cell 4 news.
		assertTrue(cell(main, 0) instanceof BankNamedActivity);
		assertTrue(cell(main, 2) instanceof LoginActivity);
		assertEquals(2, ((TrainCourseFenLeiActivity) cell(main, 1)).getIntent().getIntExtra("type", 0));
		assertEquals(1, ((MytestActivity) cell(main, 3)).getIntent().getIntExtra("current", 0));
		assertTrue(cell(main, 4) instanceof NewsActivity);

		// offline with no stored login (a new install) the course cells open as they are
		NetworkInfo online = setNetwork(null);
		assertEquals(2, ((TrainCourseFenLeiActivity) cell(main, 1)).getIntent().getIntExtra("type", 0));
		assertEquals(1, ((TrainCourseFenLeiActivity) cell(main, 2)).getIntent().getIntExtra("type", 0));
		// Restores the network kept by setNetwork so the login below can reach the server.
		setNetwork(online);

		// Once logged in, cell 0 opens step 3 with isLogin 1, and cell 2 opens the course list
		// with type 1 instead of the login screen.
		logIn(main, PHONE, PASSWORD);
		assertEquals(1, ((BankNamedStep3Activity) cell(main, 0)).getIntent().getIntExtra("isLogin", 0));
		assertEquals(1, ((TrainCourseFenLeiActivity) cell(main, 2)).getIntent().getIntExtra("type", 0));
	}

	@Test
	public void moreSettingsAboutAndTerms() {
		MainActivity main = startApp();
		tab(main, R.id.tab_rb4);
		tap(main, R.id.more_setting);
		SystemSetActivity settings = next(main);
		tap(settings, R.id.kecheng_setting);
		assertTrue(next(settings) instanceof CourseSetActivity);
		// Reset so the cache-clearing toast is the latest one.
		ShadowToast.reset();
		tap(settings, R.id.cache_setting);
		assertEquals("缓存清除成功!", ShadowToast.getTextOfLatestToast());

		tap(main, R.id.more_aboutus);
		AboutActivity about = next(main);
		// The About screen shows the version text exactly as given.
		assertEquals("版本：V1.0", text(about, R.id.about_version));
		tap(main, R.id.more_yhxy);
		assertTrue(next(main) instanceof DisclaimerActivity);
	}

	@Test
	public void updateAsksDownloadsAndInstalls() throws Exception {
		// The card is mounted before startApp, and the returned path is where the download must
		// land.
		File apk = mountSdCard();
		MainActivity main = startApp();
		tab(main, R.id.tab_rb4);
		tap(main, R.id.more_update);
		// The version check answers off the main thread, so waitForDialog polls for the dialog.
		AlertDialog ask = waitForDialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains("发现新版本:V1.1"));
		assertNotNull(ask.getWindow().getAttributes().token); // shown on a screen: a device refuses a dialog without one
		// No progress bar is shown while the dialog asks.
		assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The install intent is started on the application context, and waitForInstall takes it
		// off the queue.
		Intent install = waitForInstall();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Both the intent's path and the file's bytes must match the package the server serves.
		assertEquals(apk.getPath(), install.getData().getPath());
		assertArrayEquals(servedPackage(), readFile(apk));
	}

	@Test
	public void updateErrorsThenARetryInstalls() throws Exception {
		// With storage removed, confirming the update leads to an alert titled with the no-SD-card
		// message.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MainActivity main = startApp();
		tab(main, R.id.tab_rb4);
		tap(main, R.id.more_update);
		waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有可用的SD卡", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// a download that fails: the package's path is taken by a folder
		File apk = mountSdCard();
		// mkdirs creates swca.apk itself as a directory holding x, so the download cannot open the
		// path as a file.
		new File(apk, "x").mkdirs();
		// Cleared so waitForDialog waits for this check's dialog, not the earlier one.
		ShadowAlertDialog.reset();
		tap(main, R.id.more_update);
		waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Once the download has stopped, no install activity may have been started.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !UpdateDialog.getInstance().isDownloading();
			}
		});
		assertNull(shadowOf((Application) context()).peekNextStartedActivity());

		// The child goes first, because File.delete fails on a directory that is not empty.
		new File(apk, "x").delete();
		apk.delete();
		ShadowAlertDialog.reset();
		tap(main, R.id.more_update);
		waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForInstall();
		assertArrayEquals(servedPackage(), readFile(apk));
	}

	@Test
	public void noUpdateNeededOnTheCurrentVersion() {
		// Sets the installed version code to 2, the version this test treats as current, so the
		// check must find nothing newer.
		shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionCode = 2;
		MainActivity main = startApp();
		tab(main, R.id.tab_rb4);
		ShadowToast.reset();
		tap(main, R.id.more_update);
		assertEquals("您当前的版本就是最新版本，无需更新", waitForToast());
		assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());
		// Only a toast results: the progress bar stays hidden and no dialog appears.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void crashReportIsSentAtTheNextStartAndDeletedOnceAccepted() throws Exception {
		// The exception goes uncaught on its own thread, and the test expects the handler in place
		// to write one report under files/crash.
		Thread crashing = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("测试崩溃");
			}
		});
		crashing.start();
		crashing.join();
		File dir = new File(context().getFilesDir(), "crash");
		File[] stored = dir.listFiles();
		// Exactly one report is stored for the one crash.
		assertEquals(1, stored.length);
		final File report = stored[0];
		File empty = new File(dir, "crash-0.log"); // a report the server refuses
		empty.createNewFile();

		((KstoneApplication) context()).onCreate(); // the next start of the process
		startApp();
		// The report file is deleted once the server accepts it, so waiting for its removal waits
		// for the upload.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !report.exists();
			}
		});
		// Each entry from QsjyServer.crashReports is read as a name and a body; any entry with the
		// report's name and the thrown message counts.
		boolean received = false;
		for (String[] r : QsjyServer.crashReports()) {
			received |= r[0].equals(report.getName()) && r[1].contains("测试崩溃");
		}
		assertTrue(received);
		// The empty report was refused, so it stays on disk.
		assertTrue(empty.exists());
	}

	// ------------------------------------------------------------------ helpers

	private View barView(Activity activity, int id) {
		// Bar views live in the action bar's custom view, not under the content view, so a plain
		// findViewById on the activity would miss them.
		return activity.getActionBar().getCustomView().findViewById(id);
	}

	/**
	 * Returns the first visible fragment in the tab container, or null if none, which makes the
	 * isInstance check in assertShown fail.
	 */
	private Fragment shownFragment(Activity activity) {
		for (Fragment f : activity.getFragmentManager().getFragments()) {
			if (f.isVisible() && f.getId() == R.id.tabRealContent) {
				return f;
			}
		}
		return null;
	}

	private void assertShown(MainActivity main, Class<? extends Fragment> cls, int title) {
		assertTrue(cls.isInstance(shownFragment(main)));
		assertEquals(main.getString(title), ((TextView) barView(main, R.id.textView)).getText().toString());
	}

	private void tab(MainActivity main, int id) {
		// The idle lets the fragment switch started by the tap run before the next check.
		tap(main, id);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void back(Activity activity) {
		// Only the down event is sent; these tests count on the activity acting on it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Sets the active network; returns the one it replaces. */
	private NetworkInfo setNetwork(NetworkInfo network) {
		// The old network is read before the shadow replaces it, so the caller can restore it
		// later.
		ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo replaced = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(network);
		return replaced;
	}

	private int banners(MainActivity main) {
		// The slideshow's first child is its ViewPager; a null adapter means nothing has loaded
		// yet, counted as 0.
		SlideShowView slides = (SlideShowView) main.findViewById(R.id.slideshowView);
		ViewPager pager = (ViewPager) slides.getChildAt(0);
		return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
	}

	/** Taps a cell of the Home grid and opens the screen it starts. */
	private Activity cell(MainActivity main, int position) {
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// Clicks the child at that position, passing the position as both position and id, then
		// returns what next gives for the main screen.
		grid.performItemClick(grid.getChildAt(position), position, position);
		return next(main);
	}

	/** An SD card with room; returns where the update package goes. */
	private File mountSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 100000 blocks, all free and available, for the card so a free-space check
		// passes.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		return new File(Environment.getExternalStorageDirectory(), "eastmoney/swca.apk");
	}

	private AlertDialog waitForDialog() {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Polls until any alert dialog has been shown; callers reset ShadowAlertDialog
				// before each new check.
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private Intent waitForInstall() {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity
				// below returns that same intent.
				return shadowOf((Application) context()).peekNextStartedActivity() != null;
			}
		});
		return shadowOf((Application) context()).getNextStartedActivity();
	}

	private static byte[] servedPackage() throws Exception {
		// Fetches the package bytes straight from the server's download URL, to compare with the
		// file on the card.
		return readAll(new URL(Constant.URL + "qsjy/other/versionlist.do?vertype=a&vername=swca.apk").openStream());
	}

	private static byte[] readFile(File file) throws Exception {
		return readAll(new FileInputStream(file));
	}

	/**
	 * Copies the stream in 8192-byte chunks until read returns -1, then closes it; an empty stream
	 * gives an empty array.
	 */
	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
