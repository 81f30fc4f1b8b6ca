/*
 * Tests the app's course screens end to end: each test starts the app with AppTestCase's helpers,
 * walks screens by tapping, typing and clicking list rows, then checks both what the screens show
 * and what QsjyServer keeps, read back through direct get() requests. The private helpers chain
 * into flows: cell opens a home grid cell, searchScreen and enter reach search results, search and
 * myCourse end in a loaded course detail, and tapLesson and play drive the video player. State
 * shared across a test: the played list, filled by the media info provider; the static
 * PayingAgent.paying flag; and downloaded files under VIDEOS. setUpDevice resets all three, and
 * JUnit runs it after AppTestCase's own @Before. Answers from the server arrive on the main
 * looper, so checks wait through waitUntil rather than asserting at once.
 */
package com.android.kstone.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.kstone.app.activity.LoginActivity;
import com.android.kstone.app.activity.traincourse.TrainCourseDetailBuyActivity;
import com.android.kstone.app.activity.traincourse.TrainCourseDetailKeJianNewFragment;
import com.android.kstone.app.activity.traincourse.TrainCourseHomeActivity;
import com.android.kstone.app.activity.traincourse.TrainCoursePayActivity;
import com.android.kstone.app.activity.traincourse.TrainCourseSearchActivity;
import com.android.kstone.app.activity.traincourse.TrainCourseSearchResultActivity;
import com.android.kstone.app.cache.MemoryCache;
import com.android.kstone.app.fragment.traincourse.TrainCourseHomeFragment;
import com.android.kstone.ui.RoundProgressBar;
import com.android.pay.PayAgent;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import qsjy.QsjyServer;

/**
 * The course centre from the app's start, against the server stand-in: catalogue, search, course
 * detail, collecting, joining and paying, studying a lesson, courseware download, reviews, sharing.
 */
@Config(qualifiers = "w360dp-h1600dp", shadows = { CourseTest.PlayingVideoView.class, CourseTest.SteadyMediaPlayer.class, CourseTest.PayingAgent.class })
public class CourseTest extends AppTestCase {

	// Password of every account made by newAccount or owner; logIn and the direct API requests in
	// join and the tests reuse it.
	private static final String PW = "pass01";
	private static final String VIDEOS = "/sdcard/kstone_video/";
	// Files deleteLessonFiles removes, so no test begins with a lesson already downloaded, which
	// would make it play from file and hide its download ring.
	private static final String[] LESSON_FILES = { "10111.mp4", "10112.mp4", "10121.mp4", "T10311.mp4" };

	/** Under Robolectric, Android's own VideoView runs its code (over the MediaPlayer shadow). */
	@Implements(android.widget.VideoView.class)
	public static class PlayingVideoView extends ShadowSurfaceView {
	}

	/** A real player ignores start() while it plays; Robolectric's would restart its clock. */
	@Implements(android.media.MediaPlayer.class)
	public static class SteadyMediaPlayer extends ShadowMediaPlayer {
		@Override
		@Implementation
		protected void start() {
			// The app may call start() on a player that is already playing; skipping that call
			// keeps the elapsed position, so after play(10) the reported progress is 10000 ms and
			// not a fresh count.
			if (!isReallyPlaying()) {
				super.start();
			}
		}
	}

	/** The billing stand-in, or (when a test sets paying) a service that takes the payment and tells the server. */
	@Implements(PayAgent.class)
	public static class PayingAgent {
		/**
		 * Static because Robolectric creates the shadow itself, so a test can reach it only
		 * through a static field; setUpDevice resets it to false so one test's true does not carry
		 * into the next.
		 */
		static boolean paying;

		/**
		 * Shadows the static PayAgent.pay, so every payment the app starts passes through here.
		 */
		@Implementation
		protected static boolean pay(Activity activity, String orderid, String subject, String price, String notifyUrl) {
			// When paying is set, the payment counts as made: the server's base address is cut
			// from notifyUrl so get() can add it back, the order id is appended, and the request
			// tells the server the order is paid before true is returned to the app.
			if (!paying) {
				// Calls PayAgent's own pay through the reflector, bypassing this shadow;
				// joinAPaidCourse relies on it leaving the order unpaid and logging under the
				// "PayAgent" tag.
				return reflector(Direct.class).pay(activity, orderid, subject, price, notifyUrl);
			}
			get(notifyUrl.substring(QsjyServer.start(0).length()) + orderid);
			return true;
		}

		@ForType(PayAgent.class)
		interface Direct {
			@Static
			@org.robolectric.util.reflector.Direct
			boolean pay(Activity activity, String orderid, String subject, String price, String notifyUrl);
		}
	}

	/** Sources the video player opened. */
	private final List<DataSource> played = new ArrayList<DataSource>();

	// Runs after AppTestCase.resetAppStatics, so the user and preferences are already reset.
	@Before
	public void setUpDevice() {
		// On wifi, with lesson videos of a minute.
		network(ConnectivityManager.TYPE_WIFI, "WIFI");
		// Every source the player opens is recorded and reported as 60000 ms long with a 200 ms
		// preparation delay; progress checks follow from it, e.g. 6 s played gives 6000/60000 =
		// 10%.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				played.add(source);
				return new ShadowMediaPlayer.MediaInfo(60000, 200);
			}
		});
		// Deleting here as well as after each test also clears files an earlier run left in the
		// directory.
		deleteLessonFiles();
		// A static of the app's cache outlives a test; resetting it keeps every test starting from
		// the same app state.
		MemoryCache.isUpdateCommentNum = false;
		// Tests take the billing path unless they set paying themselves, as payForACourse does.
		PayingAgent.paying = false;
	}

	// Runs before AppTestCase.destroyActivities, as JUnit runs a subclass's @After methods first.
	@After
	public void deleteLessonFiles() {
		for (String name : LESSON_FILES) {
			// delete() just returns false for a file that is not there, so a test that downloaded
			// nothing passes through.
			new File(VIDEOS + name).delete();
		}
	}

	// ------------------------------------------------------------------ helpers

	/** Connects the device (Robolectric's network has no type name, which the app reads). */
	private void network(int type, String name) {
		// A connected, available network of the given type with subtype 0.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		// Sets the private field behind getTypeName(), which the app reads to tell wifi from
		// mobile.
		ReflectionHelpers.setField(info, "mTypeName", name);
		// The app asks ConnectivityManager for the active network, so this switches what it sees
		// at once, also in mid-test as in eachLessonRowControlsItsOwnDownload.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/** Joins a free course for the user through the stand-in's API (sign-up, then the free order). */
	private static void join(String phone, String proid) throws Exception {
		// Logs in through the API only to learn the account's user id, which the next two requests
		// need.
		String uid = new JSONObject(get("qsjy/usercenter/userlogin.do?userphone=" + phone + "&password=" + PW))
				.getJSONArray("resultList").getJSONObject(0).getString("id");
		// Signing up for a course yields an order; paycourseorder then completes it, and only then
		// does the course count as the user's (powerflag).
		String orderid = new JSONObject(get("qsjy/coursecenter/signupproject.do?proids=" + proid + "&userid=" + uid + "&password=" + PW))
				.getJSONArray("resultList").getJSONObject(0).getString("orderid");
		get("qsjy/coursecenter/paycourseorder.do?orderid=" + orderid + "&userid=" + uid + "&password=" + PW);
	}

	/** A fresh account that joined the given free courses. */
	private String owner(String... proids) throws Exception {
		// newAccount builds the phone from System.nanoTime(), so each call gives a new account
		// with no courses yet.
		String phone = newAccount(PW);
		for (String proid : proids) {
			join(phone, proid);
		}
		return phone;
	}

	/** The course as the server gives it to the logged-in user. */
	private JSONObject course(String proid) throws Exception {
		// Uses KstoneApplication.mUser, so before any login it asks with a freshly reset User, the
		// guest view courseDetail and reviews compare the screen against.
		return new JSONObject(get("qsjy/coursecenter/courseinfo.do?userid=" + KstoneApplication.mUser.id + "&password="
				+ KstoneApplication.mUser.password + "&proid=" + proid)).getJSONArray("resultList").getJSONObject(0);
	}

	/** The user's progress in a lesson: {laststudytime, iscomplete} as the server keeps it. */
	private JSONObject lesson(String proid, String scoid) throws Exception {
		// Walks every chapter's scolist and returns the first lesson with that scoid, or null if
		// none; a null makes waitForLesson's getString throw, which waitUntil turns into an
		// AssertionError.
		JSONArray chapters = course(proid).getJSONArray("courselist");
		for (int i = 0; i < chapters.length(); i++) {
			JSONArray scos = chapters.getJSONObject(i).getJSONArray("scolist");
			for (int j = 0; j < scos.length(); j++) {
				if (scos.getJSONObject(j).getString("scoid").equals(scoid)) {
					return scos.getJSONObject(j);
				}
			}
		}
		return null;
	}

	private void waitForLesson(final String proid, final String scoid, final String key, final Object value) {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Compares as strings, so an int such as 10000 matches the number the server
				// sends, which getString renders as "10000".
				return String.valueOf(value).equals(lesson(proid, scoid).getString(key));
			}
		});
	}

	/** Waits until the app's requests have been answered and the answers handled (no request for a while). */
	private void settle() {
		// A single idle moment is not enough: an answer handled on the main looper can start
		// another request, so settle waits for a quiet stretch.
		final ThreadPoolExecutor pool = ((KstoneApplication) context()).getThreadPool();
		final int[] quiet = { 0 };
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each poll with no running task and an empty queue adds one; any busy poll resets
				// the count to 0. Five quiet polls in a row, each about 20 ms apart plus a looper
				// idle, count as settled.
				quiet[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet[0] + 1 : 0;
				return quiet[0] == 5;
			}
		});
	}

	// The adapter stays null until the screen's first answer sets it, so that is checked before
	// rows() is called.
	private void waitForRows(final ListView list, final int rows) {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && rows(list) == rows;
			}
		});
	}

	private int rows(ListView list) {
		// Only data rows are counted: e.g. an adapter count of 4 with one header and one footer
		// gives 2, and the first data row sits at position 1.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view the list shows at a position (header included). */
	private View row(ListView list, int position) {
		// Builds a new row view from the adapter with no recycled view, so it works for any
		// position whether or not the list shows it on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** Home's grid cell: 1 course catalogue, 2 my courses. */
	private Activity cell(MainActivity main, int position) {
		((GridView) main.findViewById(R.id.gridview)).performItemClick(null, position, 0);
		// Clicking a grid item with no view is enough for the app's item listener; next() then
		// opens the screen the cell started.
		return next(main);
	}

	// The course name is filled only once the detail's answer has arrived, so an empty name means
	// the screen is still loading.
	private TrainCourseDetailBuyActivity loaded(final TrainCourseDetailBuyActivity buy) {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(buy, R.id.projectnameText).length() > 0;
			}
		});
		return buy;
	}

	/** The search button of a course screen's bar: the search screen. */
	private Activity searchScreen(Activity screen) {
		// Course screens put their search button at rightspecbtn in the action bar's custom view.
		screen.getActionBar().getCustomView().findViewById(R.id.rightspecbtn).performClick();
		return next(screen);
	}

	/** Catalogue, its search button, a keyword, then the first course found. */
	private TrainCourseDetailBuyActivity search(MainActivity main, String keyword) {
		// Grid cell 1 is the catalogue; its search button leads to the search screen, and enter
		// returns the results screen.
		Activity result = enter(searchScreen(cell(main, 1)), keyword);
		ListView list = (ListView) result.findViewById(R.id.xlist);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list) > 0;
			}
		});
		// Position 1 is the first result, below the list's header.
		list.performItemClick(null, 1, 0);
		return loaded((TrainCourseDetailBuyActivity) next(result));
	}

	/** Types a keyword into the search screen and presses the keyboard's search key. */
	private Activity enter(Activity search, String keyword) {
		EditText edit = (EditText) search.findViewById(R.id.custom_auto_complete_tv);
		edit.setText(keyword);
		// Acts as the keyboard's search key: the field's editor action listener runs, and the app
		// decides whether to start the results screen.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent started = shadowOf(search).peekNextStartedActivity();
		// Returns null when the screen started nothing, as for an empty keyword in search; peek
		// leaves the intent for next() to take.
		return started == null ? null : next(search);
	}

	/** Home's "my courses", then the "进入学习" button of the named course's row (it passes proid alone). */
	private TrainCourseDetailBuyActivity myCourse(MainActivity main, String name) {
		// Grid cell 2 lists the user's courses in list1, filled from the server once its answer
		// arrives.
		Activity fenlei = cell(main, 2);
		ListView list = (ListView) fenlei.findViewById(R.id.list1);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list) > 0;
			}
		});
		// Runs from 1 through rows(list) inclusive, because position 0 is the header.
		for (int i = 1; i <= rows(list); i++) {
			View row = row(list, i);
			if (name.equals(((TextView) row.findViewById(R.id.titleText)).getText().toString())) {
				row.findViewById(R.id.btn_learn).performClick();
				return loaded((TrainCourseDetailBuyActivity) next(fenlei));
			}
		}
		// Reached only when no row's title equals name exactly.
		throw new AssertionError(name + " is not among my courses");
	}

	// The courseware list: chapter headers and lesson rows in one list.
	private ListView lessons(Activity buy) {
		return (ListView) buy.findViewById(R.id.download_list);
	}

	/** Taps a courseware row, then lets a second pass. The video's surface is made when it first shows, as on screen. */
	private void tapLesson(TrainCourseDetailBuyActivity buy, int position) {
		// Read before the click, because tapping a lesson shows the video layout; only the first
		// tap finds it hidden and needs the surface made.
		boolean shown = buy.findViewById(R.id.videoLayout11).getVisibility() == View.VISIBLE;
		lessons(buy).performItemClick(null, position, position);
		if (!shown) {
			// The surface is the first child of surface_view; its holder's callbacks are copied
			// before the loop so a callback that adds or removes callbacks cannot break the
			// iteration.
			View surface = ((ViewGroup) buy.findViewById(R.id.surface_view)).getChildAt(0);
			ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
				callback.surfaceCreated(holder);
			}
		}
		// One second covers the 200 ms preparation delay, so the lesson is playing when tapLesson
		// returns.
		play(1);
	}

	private void play(int seconds) {
		// Advances the main looper and its clock by the given seconds; the player's position and
		// the app's timers follow that clock, so play(10) stands for ten seconds of watching.
		shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
	}

	// The player on screen, at surface_view, is the Vitamio VideoView, not Android's own.
	private io.vov.vitamio.widget.VideoView video(Activity buy) {
		return (io.vov.vitamio.widget.VideoView) buy.findViewById(R.id.surface_view);
	}

	private boolean seekable(TrainCourseDetailBuyActivity buy) {
		// The media controller is a private field of the activity, read by reflection; the first
		// SeekBar found inside it is the one the user would drag.
		SeekBar bar = find(ReflectionHelpers.<View>getField(buy, "mMediaController"), SeekBar.class);
		return bar.isEnabled();
	}

	// Depth-first search: returns the view itself if it matches, else the first match among its
	// descendants in child order, or null.
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void back(Activity activity) {
		// Both halves of a key press are sent, as Activity handles back on key up after seeing the
		// down.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private String lastToast() {
		// Null when no toast was shown since the last ShadowToast.reset(); getTextOfLatestToast
		// alone would not allow that check.
		return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
	}

	private String dialogMessage() {
		// Fails with a NullPointerException if no dialog was ever shown.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	// ------------------------------------------------------------------ catalogue and search

	@Test
	public void catalogue() throws Exception {
		// Guest session: the catalogue needs no login.
		MainActivity main = startApp();
		Activity fenlei = cell(main, 1);
		ListView categories = (ListView) fenlei.findViewById(R.id.list2);
		// Two categories, at positions 1 and 2 below the header.
		waitForRows(categories, 2);
		assertEquals("安全生产", rowText(categories, 1, R.id.titleName));
		assertEquals("职业技能", rowText(categories, 2, R.id.titleName));
		// Position 0 is the header, which opens nothing.
		categories.performItemClick(null, 0, 0);
		assertNull(shadowOf(fenlei).getNextStartedActivity());
		categories.performItemClick(null, 1, 0);
		Activity home = next(fenlei);
		assertTrue(home instanceof TrainCourseHomeActivity);
		RadioGroup tabs = (RadioGroup) home.findViewById(R.id.rg_nav_content);
		assertEquals("全部", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("消防安全", ((TextView) tabs.getChildAt(2)).getText().toString());
		// The home fragment holds one page per tab; page 0 is the "all" list and page 2 the tab at
		// index 2.
		List<android.app.Fragment> pages = ((TrainCourseHomeFragment) home.getFragmentManager().findFragmentById(R.id.sample_content_fragment)).fragments;
		ListView all = (ListView) pages.get(0).getView().findViewById(R.id.xlist);
		waitForRows(all, 2);
		assertEquals("消防安全基础", rowText(all, 1, R.id.titleText));
		assertEquals("安全用电常识", rowText(all, 2, R.id.titleText));
		tabs.getChildAt(2).performClick();
		// Tapping a tab moves the pager to the same index.
		assertEquals(2, ((ViewPager) home.findViewById(R.id.mViewPager)).getCurrentItem());
		ListView fire = (ListView) pages.get(2).getView().findViewById(R.id.xlist);
		waitForRows(fire, 1);
		assertEquals("消防安全基础", rowText(fire, 1, R.id.titleText));

		// pull to refresh fetches the list again: the join count grows after someone joined
		String joined = rowText(all, 1, R.id.numText);
		// Another account joins course 101 outside the app; the list on screen keeps its old count
		// until it is fetched again.
		owner("101");
		assertEquals(joined, rowText(all, 1, R.id.numText));
		pullDown(all);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !joined.equals(rowText(all, 1, R.id.numText));
			}
		});
		// Exactly one more: e.g. a count of "3" becomes "4".
		assertEquals(Integer.parseInt(joined) + 1, Integer.parseInt(rowText(all, 1, R.id.numText)));

		all.performItemClick(null, 1, 0);
		// The detail screen is told the course by its proid extra.
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals("101", detail.getStringExtra("proid"));
		home.getActionBar().getCustomView().findViewById(R.id.rightbtn).performClick();
		assertTrue(next(home) instanceof TrainCourseSearchActivity);
	}

	@Test
	public void myCourses() {
		// The seeded account already owns two courses.
		MainActivity main = logIn(startApp(), PHONE, PASSWORD);
		Activity mine = cell(main, 2);
		ListView list = (ListView) mine.findViewById(R.id.list1);
		waitForRows(list, 2);
		assertEquals("消防安全基础", rowText(list, 1, R.id.titleText));
		assertEquals("Excel实用技巧", rowText(list, 2, R.id.titleText));
		assertTrue(searchScreen(mine) instanceof TrainCourseSearchActivity);

		Activity fenlei = cell(main, 1);
		ListView courses = (ListView) fenlei.findViewById(R.id.list1);
		// The catalogue screen hides its course list until the bar's textView1 is tapped.
		assertEquals(View.GONE, courses.getVisibility());
		fenlei.getActionBar().getCustomView().findViewById(R.id.textView1).performClick();
		assertEquals(View.VISIBLE, courses.getVisibility());
		waitForRows(courses, 2);
	}

	@Test
	public void search() {
		MainActivity main = startApp();
		Activity fenlei = cell(main, 1);
		Activity search = searchScreen(fenlei);
		ShadowToast.reset();
		// An empty keyword opens no screen and only shows a toast.
		assertNull(enter(search, ""));
		assertEquals("请输入关键字!", lastToast());

		Activity result = enter(search, "安全");
		assertTrue(result instanceof TrainCourseSearchResultActivity);
		ListView list = (ListView) result.findViewById(R.id.xlist);
		waitForRows(list, 2);
		assertEquals("消防安全基础", rowText(list, 1, R.id.titleText));
		assertEquals("安全用电常识", rowText(list, 2, R.id.titleText));
		list.performItemClick(null, 2, 0);
		// The second result is course 102, the one other tests open by searching "用电".
		assertEquals("102", shadowOf(result).getNextStartedActivity().getStringExtra("proid"));

		// Enter on the field searches once
		Activity again = searchScreen(fenlei);
		EditText field = (EditText) again.findViewById(R.id.custom_auto_complete_tv);
		field.setText("用电");
		// A full Enter press, down and up, must start exactly one search: next() takes the one
		// started, and the following check finds none left.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertTrue(next(again) instanceof TrainCourseSearchResultActivity);
		assertNull(shadowOf(again).getNextStartedActivity());

		// the keywords are kept in the history, which can be cleared, also while typing filters it
		again = searchScreen(fenlei);
		// Keywords are kept newest first, each followed by a comma: "安全" searched first, then
		// "用电", gives "用电,安全,".
		assertEquals("用电,安全,", again.getSharedPreferences("keyword_file", 0).getString("keywords", null));
		assertEquals(View.VISIBLE, again.findViewById(R.id.empty_btn).getVisibility());
		ListView history = (ListView) again.findViewById(R.id.custom_auto_complete_listview);
		// Typing "安" filters the history to its one matching keyword.
		type(again, R.id.custom_auto_complete_tv, "安");
		waitForRows(history, 1);
		tap(again, R.id.empty_btn);
		// Clearing asks first; the positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForRows(history, 0);
		assertEquals(View.GONE, again.findViewById(R.id.empty_btn).getVisibility());
		// Cleared history leaves an empty string, not a missing key.
		assertEquals("", again.getSharedPreferences("keyword_file", 0).getString("keywords", null));
	}

	// ------------------------------------------------------------------ detail, collect, join

	@Test
	public void courseDetail() throws Exception {
		MainActivity main = startApp();
		// As a guest, so the detail shows the course before buying.
		TrainCourseDetailBuyActivity buy = search(main, "用电");
		assertEquals("安全用电常识", text(buy, R.id.projectnameText));
		// The join count is compared with the server's, since other tests join courses and change
		// it.
		assertEquals(course("102").getString("joinnumber"), text(buy, R.id.joinnumberText));
		assertEquals("2015/05/01 - 2016/12/31", text(buy, R.id.trainingtimeText));
		assertEquals("99.0", text(buy, R.id.priceText));
		// A guest sees the join button and not the toolbar of owned courses.
		assertEquals(View.VISIBLE, buy.findViewById(R.id.canjiaBtn).getVisibility());
		assertEquals(View.GONE, buy.findViewById(R.id.buy_toolbar).getVisibility());
		assertEquals(buy.getString(R.string.train_course_detail_nobuy_kejian), text(buy, R.id.nobuyText));

		tap(buy, R.id.detail_nav2);
		assertEquals("家庭与办公场所的用电安全知识，触电急救方法。", text(buy, R.id.xiangxi_text));
		tap(buy, R.id.detail_nav3);
		// No reviews yet for this course.
		assertEquals("0", text(buy, R.id.sumStarText));
		assertEquals("评价(0)", text(buy, R.id.titleName3));
	}

	@Test
	public void collectAndUncollect() throws Exception {
		// The account owns 101 but is not logged in yet, so the detail first opens as a guest's.
		String phone = owner("101");
		MainActivity main = startApp();
		TrainCourseDetailBuyActivity buy = search(main, "消防");
		assertEquals(View.VISIBLE, buy.findViewById(R.id.canjiaBtn).getVisibility());

		// login first, from the collect button; the detail then reloads as the user's
		tap(buy, R.id.collectBtn);
		// Collecting needs a user, so the collect button opens the login screen instead.
		final Activity login = next(buy);
		assertTrue(login instanceof LoginActivity);
		type(login, R.id.login_editView_userName, phone);
		type(login, R.id.login_editView_password, PW);
		tap(login, R.id.login_btn_login);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return login.isFinishing();
			}
		});
		// Hands the login screen's result back to the detail as the system would when it finishes;
		// Robolectric delivers it only when asked.
		shadowOf(buy).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return buy.findViewById(R.id.buy_toolbar).getVisibility() == View.VISIBLE;
			}
		});
		// 5 items are two chapter headers plus three lessons: 0 header, 1 10111, 2 10112, 3
		// header, 4 10121, the positions the study and download tests tap.
		assertEquals(5, lessons(buy).getAdapter().getCount());

		// The user's collection list on the server, checked after each tap.
		String collections = "qsjy/usercenter/getmycollect.do?type=1&userid=" + KstoneApplication.mUser.id + "&password=" + PW;
		ShadowToast.reset();
		tap(buy, R.id.collectBtn);
		// The first tap collects, the second below takes it back.
		assertEquals("收藏成功", waitForToast());
		assertTrue(get(collections).contains("消防安全基础"));
		ShadowToast.reset();
		tap(buy, R.id.collectBtn);
		assertEquals("取消收藏成功", waitForToast());
		assertFalse(get(collections).contains("消防安全基础"));
	}

	@Test
	public void joinAFreeCourse() throws Exception {
		// A new account owns nothing, so course 105 must be joined here.
		MainActivity main = logIn(startApp(), newAccount(PW), PW);
		TrainCourseDetailBuyActivity buy = search(main, "入职");
		assertEquals(View.VISIBLE, buy.findViewById(R.id.canjiaBtn).getVisibility());
		ShadowToast.reset();
		tap(buy, R.id.canjiaBtn);
		assertEquals("报名成功", waitForToast());
		// The detail closes itself once the free sign-up succeeds.
		assertTrue(buy.isFinishing());
		// The server now gives the course to this user.
		assertTrue(course("105").getBoolean("powerflag"));

		TrainCourseDetailBuyActivity mine = myCourse(main, "新员工入职培训");
		assertEquals(View.VISIBLE, mine.findViewById(R.id.buy_toolbar).getVisibility());
		// Reopened from my courses, the course shows as bought.
		assertEquals("已购买", text(mine, R.id.mpriceText));
	}

	@Test
	public void joinAPaidCourse() throws Exception {
		MainActivity main = logIn(startApp(), newAccount(PW), PW);
		TrainCourseDetailBuyActivity buy = search(main, "用电");
		tap(buy, R.id.canjiaBtn);
		// The pay screen starts only after the server has made the order, so the test waits for
		// it.
		Activity pay = nextAfterAnswer(buy);
		assertTrue(pay instanceof TrainCoursePayActivity);
		assertTrue(buy.isFinishing());
		assertEquals("金额：￥99", text(pay, R.id.pay_orderprice));
		ShadowToast.reset();
		tap(pay, R.id.pay_btn);
		// paying is false, so PayAgent's own pay runs and the payment is not made.
		assertEquals("支付未完成", lastToast());
		assertTrue(ShadowLog.getLogsForTag("PayAgent").get(0).msg.contains("unpaid"));
		assertFalse(pay.isFinishing());
		// The course is still not the user's.
		assertFalse(course("102").getBoolean("powerflag"));

		// the server refuses to give an unpaid order's course
		String orderid = pay.getIntent().getStringExtra("orderid");
		// Completing the order straight through the API is refused while it is unpaid.
		assertTrue(get("qsjy/coursecenter/paycourseorder.do?orderid=" + orderid + "&userid=" + KstoneApplication.mUser.id + "&password=" + PW)
				.contains("订单尚未支付"));
	}

	@Test
	public void payForACourse() throws Exception {
		// Set before the app starts, so the payment made from the pay screen succeeds.
		PayingAgent.paying = true;
		MainActivity main = logIn(startApp(), newAccount(PW), PW);
		TrainCourseDetailBuyActivity buy = search(main, "用电");
		tap(buy, R.id.canjiaBtn);
		Activity pay = nextAfterAnswer(buy);
		ShadowToast.reset();
		tap(pay, R.id.pay_btn);
		// The same success toast as a free sign-up, after the server was told of the payment.
		assertEquals("报名成功", waitForToast());
		assertTrue(pay.isFinishing());
		assertTrue(course("102").getBoolean("powerflag"));
	}

	@Test
	public void aPaidCourseIsPaidForEvenWhenItsDetailFailed() {
		MainActivity main = logIn(startApp(), newAccount(PW), PW);
		Activity result = enter(searchScreen(cell(main, 1)), "用电");
		ListView list = (ListView) result.findViewById(R.id.xlist);
		waitForRows(list, 1);
		// offline as the detail opens: it shows what the list passed, and no price is known
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// No active network while the detail opens, so it cannot load the course and keeps what
		// the list passed.
		shadowOf(cm).setActiveNetworkInfo(null);
		list.performItemClick(null, 1, 0);
		final TrainCourseDetailBuyActivity buy = next(result);
		// Back online before tapping join, so the order request can go out.
		shadowOf(cm).setActiveNetworkInfo(online);
		ShadowToast.reset();
		tap(buy, R.id.canjiaBtn);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for either a new screen or a toast, so a failing join ends the wait too;
				// next() then asserts a screen was started.
				return shadowOf(buy).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null;
			}
		});
		assertTrue(next(buy) instanceof TrainCoursePayActivity);
	}

	// ------------------------------------------------------------------ study

	@Test
	public void studyALesson() throws Exception {
		// A fresh account that owns course 101, logged in.
		MainActivity main = logIn(startApp(), owner("101"), PW);
		TrainCourseDetailBuyActivity buy = myCourse(main, "消防安全基础");
		ListView lessons = lessons(buy);
		assertEquals("火灾的成因", rowText(lessons, 1, R.id.titleName));
		// The fragment's list item at index 1 is the first lesson, which has an exam.
		assertTrue(((TrainCourseDetailKeJianNewFragment) buy.fragments.get(0)).courseInfoList.get(1).getIsExamFlag());

		tapLesson(buy, 1);
		assertEquals(View.VISIBLE, buy.findViewById(R.id.videoLayout11).getVisibility());
		// Not downloaded, so the lesson plays from the server's address.
		assertEquals(DataSource.toDataSource(QsjyServer.start(0) + "files/video/10111.mp4"), played.get(played.size() - 1));
		assertTrue(video(buy).isPlaying());
		// An unfinished lesson cannot be sought.
		assertFalse(seekable(buy));
		play(10);
		// resume() pauses then resumes the screen; the pause is what reports the progress.
		resume(buy); // paused: the progress is reported
		// Ten seconds played are reported as 10000 ms.
		waitForLesson("101", "10111", "laststudytime", 10000);
		// 1 s from tapLesson plus 10 s plus 55 s passes the 60 s length, so the lesson ends.
		play(55); // to the end
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "100%".equals(rowText(lessons, 1, R.id.studyProgressText));
			}
		});
		// The server marks the ended lesson complete.
		assertTrue(lesson("101", "10111").getBoolean("iscomplete"));

		tapLesson(buy, 2);
		play(6);
		// Leaving with back reports the second lesson's 6 s.
		back(buy); // leaving reports the progress
		waitForLesson("101", "10112", "laststudytime", 6000);
		// Closes the detail, so myCourse below opens a new one.
		tap(buy, R.id.backbtn);

		// opened again, the course shows the progress kept; a completed lesson can be sought freely
		TrainCourseDetailBuyActivity again = myCourse(main, "消防安全基础");
		assertEquals("100%", rowText(lessons(again), 1, R.id.studyProgressText));
		// 6000 of 60000 ms shows as 10%.
		assertEquals("10%", rowText(lessons(again), 2, R.id.studyProgressText));
		tapLesson(again, 1);
		// A completed lesson's seek bar is enabled.
		assertTrue(seekable(again));
		tapLesson(again, 2);
		assertFalse(seekable(again));
		// An unfinished lesson continues from the kept position, at least 6000 ms.
		assertTrue(video(again).getCurrentPosition() >= 6000);
	}

	@Test
	public void studyACourseOfTheTrainingPlatform() throws Exception {
		// Course 103's lessons are reported the same way.
		MainActivity main = logIn(startApp(), owner("103"), PW);
		TrainCourseDetailBuyActivity buy = myCourse(main, "Excel实用技巧");
		// Position 2 is lesson 10312, below the header and T10311.
		tapLesson(buy, 2);
		play(5);
		resume(buy);
		waitForLesson("103", "10312", "laststudytime", 5000);
	}

	@Test
	public void lessonProgressIsReportedForTheRightLesson() throws Exception {
		// Checks that each report is sent for the lesson that was played.
		MainActivity main = logIn(startApp(), owner("101"), PW);
		TrainCourseDetailBuyActivity buy = myCourse(main, "消防安全基础");
		ListView lessons = lessons(buy);
		ShadowToast.reset();
		// Back with nothing played sends no report.
		back(buy); // nothing played yet: nothing to report
		tapLesson(buy, 1); // no earlier lesson: nothing to report
		// With every request answered and handled, no error toast appeared.
		settle();
		assertNull(lastToast());

		play(10);
		// Switching lessons reports the first lesson's 10 s while the second one is already
		// playing.
		tapLesson(buy, 2); // lesson 1's progress is reported and answered after lesson 2 started
		waitForLesson("101", "10111", "laststudytime", 10000);
		settle();
		assertNull(lastToast());
		// 10000 of 60000 ms is 16.67%, shown as "16%", so the percentage is rounded down.
		assertEquals("16%", rowText(lessons, 1, R.id.studyProgressText));
		assertEquals("0%", rowText(lessons, 2, R.id.studyProgressText));

		// a chapter's header row starts no lesson and sends nothing: lesson 2 plays on and is reported
		lessons.performItemClick(null, 0, 0);
		play(4);
		back(buy);
		// The second lesson's 4 s are reported, not the first lesson's.
		waitForLesson("101", "10112", "laststudytime", 4000);
		settle();
		assertNull(lastToast());
	}

	// ------------------------------------------------------------------ courseware download

	/** Keeps the downloader's three threads on a server that never answers, so a download waits. */
	private ServerSocket holdDownloads() throws Exception {
		// Port 0 takes any free port; connections to it get no reply, so each request waits until
		// the socket is closed.
		ServerSocket silent = new ServerSocket(0);
		// The held requests need a target file; an empty temporary one, removed when the JVM
		// exits, serves.
		File nothing = File.createTempFile("held", null);
		nothing.deleteOnExit();
		// Three requests, one per thread of the downloader, so a download the app starts has to
		// queue.
		for (int i = 0; i < 3; i++) {
			new HttpHandler<File>("http://127.0.0.1:" + silent.getLocalPort() + "/", nothing.getPath(), false,
					new RequestCallBack<File>() {
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
						}

						@Override
						public void onFailure(HttpException error, String msg) {
						}
					}).start();
		}
		// Closing the returned socket makes the held requests fail, their empty callbacks ignore
		// it, and the queued download can run.
		return silent;
	}

	private void waitForFile(final String name) {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A file counts as done only at exactly 4096 bytes; a missing or partial file
				// keeps the wait going.
				return new File(VIDEOS + name).length() == 4096;
			}
		});
	}

	/** The download ring of the row the list shows (the screen is tall enough for every lesson). */
	private RoundProgressBar ring(ListView lessons, int position) {
		// Idling 20 ms lets the list lay out its rows again after a status change, so the child at
		// position minus the first visible position is the current row.
		shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
		return (RoundProgressBar) lessons.getChildAt(position - lessons.getFirstVisiblePosition()).findViewById(R.id.download_view);
	}

	@Test
	public void downloadCourseware() throws Exception {
		MainActivity main = logIn(startApp(), owner("101"), PW);
		TrainCourseDetailBuyActivity buy = myCourse(main, "消防安全基础");
		ListView lessons = lessons(buy);
		ServerSocket held = holdDownloads();
		// The first click starts the download, which queues behind the held requests.
		ring(lessons, 1).performClick();
		assertEquals(RoundProgressBar.ActionStatus.gownloading, ring(lessons, 1).getActionStatus());
		// A second click pauses, and a third goes on.
		ring(lessons, 1).performClick(); // pause
		assertEquals(RoundProgressBar.ActionStatus.goToDownload, ring(lessons, 1).getActionStatus());
		ring(lessons, 1).performClick(); // go on
		assertEquals(RoundProgressBar.ActionStatus.gownloading, ring(lessons, 1).getActionStatus());
		// The download cannot have run while the threads were held.
		assertFalse(new File(VIDEOS + "10111.mp4").exists());
		held.close();
		waitForFile("10111.mp4");
		// A downloaded lesson hides its ring.
		assertEquals(View.INVISIBLE, ring(lessons, 1).getVisibility());

		// download all: every lesson the list shows, done after the user left, and shown so when back
		held = holdDownloads();
		tap(buy, R.id.alldown_btn);
		// One second lets the taps start each download before the screen goes.
		play(1);
		// The screen is destroyed; the downloads run on without it.
		leave(buy);
		held.close();
		waitForFile("10112.mp4");
		waitForFile("10121.mp4");
		TrainCourseDetailBuyActivity again = myCourse(main, "消防安全基础");
		// Positions 2 and 4 are lessons 10112 and 10121.
		assertEquals(View.INVISIBLE, ring(lessons(again), 2).getVisibility());
		assertEquals(View.INVISIBLE, ring(lessons(again), 4).getVisibility());

		// a downloaded lesson plays from its file
		tapLesson(again, 4);
		// A downloaded lesson plays from its local file.
		assertEquals(DataSource.toDataSource("file://" + VIDEOS + "10121.mp4"), played.get(played.size() - 1));
		assertTrue(video(again).isPlaying());
	}

	@Test
	public void eachLessonRowControlsItsOwnDownload() throws Exception {
		// Owns two courses, so the download setting can be checked in each.
		MainActivity main = logIn(startApp(), owner("101", "103"), PW);
		// On a mobile network, downloads may ask before starting.
		network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		TrainCourseDetailBuyActivity fire = myCourse(main, "消防安全基础");
		// Off wifi the app asks first; the positive button below lets this download run.
		ring(lessons(fire), 1).performClick();
		// off wifi a download asks first, while the course setting says so (as it does at first)
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForFile("10111.mp4");
		// Back to the main screen for the More tab.
		tap(fire, R.id.backbtn);

		// the setting turned off under More, it asks nothing
		tap(main, R.id.tab_rb4);
		// Lets the More tab show before its settings entry is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		tap(main, R.id.more_setting);
		Activity settings = next(main);
		tap(settings, R.id.kecheng_setting);
		// Turns off the wifi prompt in the course settings.
		tap(next(settings), R.id.course_set_wifi_tip);
		tap(main, R.id.tab_rb1);
		// The second course, opened after the setting changed.
		TrainCourseDetailBuyActivity excel = myCourse(main, "Excel实用技巧");
		assertEquals(View.VISIBLE, ring(lessons(excel), 1).getVisibility());
		ring(lessons(excel), 1).performClick();
		waitForFile("T10311.mp4");
		// The dialog shown last before download all; if the app asked again, a newer dialog would
		// take its place.
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		tap(excel, R.id.alldown_btn);
		assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
		// Download all ran without asking.
		waitForFile("T10312.mp4");
	}

	// ------------------------------------------------------------------ reviews and sharing

	private View reviewTab(TrainCourseDetailBuyActivity buy) {
		// The third tab is reviews; its page is the detail's third fragment.
		tap(buy, R.id.detail_nav3);
		return buy.fragments.get(2).getView();
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void reviews() throws Exception {
		MainActivity main = startApp();
		// The course as a guest gets it, to compare counts and totals with.
		JSONObject course = course("101");
		TrainCourseDetailBuyActivity buy = search(main, "消防");
		View tab = reviewTab(buy);
		ListView rows = (ListView) tab.findViewById(R.id.mylist1);
		JSONArray comlist = course.getJSONArray("comlist");
		// One row per review, with no header in this list.
		assertEquals(comlist.length(), rows.getAdapter().getCount());
		play(1);
		// After a second's layout all rows are children, since the screen is tall enough.
		assertEquals(comlist.length(), rows.getChildCount());
		assertEquals(5f, ((RatingBar) row(rows, 0).findViewById(R.id.ratingBar)).getRating(), 0);
		assertEquals(comlist.getJSONObject(0).getString("comcount"), text(row(rows, 0), R.id.countText));
		assertEquals(course.getString("comsum"), text(tab, R.id.sumStarText));
		assertEquals(Float.parseFloat(course.getString("comstar")), ((RatingBar) tab.findViewById(R.id.room_ratingbar)).getRating(), 0.01);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.comment_btn).getVisibility());

		// a guest can't rate; going back to the tab shows the same rows and totals
		ShadowToast.reset();
		tab.findViewById(R.id.comment_btn).performClick();
		// A guest cannot rate.
		assertEquals("购买课程后，才能评价！", lastToast());
		tap(buy, R.id.detail_nav1);
		reviewTab(buy);
		// Leaving the tab and coming back does not add rows again.
		assertEquals(comlist.length(), rows.getAdapter().getCount());
		assertEquals(course.getString("comsum"), text(tab, R.id.sumStarText));
	}

	@Test
	public void rateACourseOnce() throws Exception {
		// A fresh account owning course 103 has not rated it yet.
		MainActivity main = logIn(startApp(), owner("103"), PW);
		// from the catalogue's list, whose row then shows the new count
		Activity fenlei = cell(main, 1);
		ListView categories = (ListView) fenlei.findViewById(R.id.list2);
		waitForRows(categories, 2);
		// Position 2 is the second category, whose list holds course 103.
		categories.performItemClick(null, 2, 0);
		Activity home = next(fenlei);
		ListView all = (ListView) ((TrainCourseHomeFragment) home.getFragmentManager().findFragmentById(R.id.sample_content_fragment)).fragments
				.get(0).getView().findViewById(R.id.xlist);
		waitForRows(all, 1);
		all.performItemClick(null, 1, 0);
		TrainCourseDetailBuyActivity buy = loaded((TrainCourseDetailBuyActivity) next(home));
		View tab = reviewTab(buy);
		// No ratings yet.
		assertEquals("(0)", text(tab, R.id.sumStarText2));
		((RatingBar) tab.findViewById(R.id.room_ratingbar2)).setRating(4);
		tab.findViewById(R.id.comment_btn).performClick();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		// The app confirms with a dialog, not a toast.
		assertEquals("评价成功", dialogMessage());
		assertEquals("已评价", text(tab, R.id.comment_btn));
		assertFalse(tab.findViewById(R.id.comment_btn).isEnabled());
		// One rating, given as 4 stars.
		assertEquals("1", text(tab, R.id.sumStarText));
		assertEquals(4f, ((RatingBar) tab.findViewById(R.id.room_ratingbar)).getRating(), 0);
		assertEquals("评价(1)", text(buy, R.id.titleName3));
		assertEquals("(1)", text(buy, R.id.comsumText));
		ListView rows = (ListView) tab.findViewById(R.id.mylist1);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(4f, ((RatingBar) row(rows, 0).findViewById(R.id.ratingBar)).getRating(), 0);
		tap(buy, R.id.detail_nav1);
		reviewTab(buy);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("1", text(tab, R.id.sumStarText));
		tap(buy, R.id.backbtn);
		// Back from the detail, the list screen returns and fetches again; settle waits for that.
		resume(home);
		settle();
		// The list row shows the new count.
		assertEquals(" (1)", rowText(all, 1, R.id.commentText));

		// one rating per user and course
		assertTrue(get("qsjy/coursecenter/coursecomment.do?comstar=5&proid=103&userid=" + KstoneApplication.mUser.id + "&password=" + PW)
				.contains("您已经评价过该课程"));
		// Reopened, the detail shows the rating already given.
		tab = reviewTab(myCourse(main, "Excel实用技巧"));
		assertFalse(tab.findViewById(R.id.comment_btn).isEnabled());
		assertEquals("1", text(tab, R.id.sumStarText));
	}

	@Test
	public void shareACourse() {
		// The seeded account owns this course.
		MainActivity main = logIn(startApp(), PHONE, PASSWORD);
		TrainCourseDetailBuyActivity buy = myCourse(main, "消防安全基础");
		String desc = "介绍火灾的成因、预防和初起火灾的扑救方法，以及火场逃生的基本要领。";
		tap(buy, R.id.share_btn);
		// Item 0 shares to a chat and item 1 to the timeline, as the logged scenes below show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		tap(buy, R.id.share_btn);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("WXAPI");
		// The last two WXAPI log entries are the two shares, in order.
		String friend = shares.get(shares.size() - 2).msg, timeline = shares.get(shares.size() - 1).msg;
		// A chat share is titled with the app's name; a timeline share uses the description for
		// both.
		assertTrue(friend, friend.contains("scene=session title=" + buy.getString(R.string.app_name) + " description=" + desc));
		assertTrue(timeline, timeline.contains("scene=timeline title=" + desc + " description=" + desc));
	}
}
