/*
 * Drives the app under Robolectric from launch through practice screens and exams. It checks
 * screen text, button states, drawables, toasts and the locally stored error book against what the
 * server returns. Static helpers call the server's HTTP API directly through get() to create
 * accounts, join and finish a course, and read attempts left. Instance helpers move between
 * activities with next(), row() and tap(), then block in waitUntil() until asynchronously loaded
 * lists or pagers are filled. Page lookups idle the main looper first, so fragment transactions
 * settle before views are read.
 */
package com.android.kstone.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.kstone.app.activity.me.MytestActivity;
import com.android.kstone.app.activity.onlinetest.HandPaperActivity;
import com.android.kstone.app.activity.onlinetest.OnlineTestingActivity;
import com.android.kstone.app.activity.onlinetest.TestingIntroduceActivity;
import com.android.kstone.app.activity.traincourse.TrainCourseDetailBuyActivity;
import com.android.kstone.app.activity.traincourse.TrainCoursePracticeActivity;
import com.android.kstone.app.activity.traincourse.TrainCoursePracticeErrorQuestionActivity;
import com.android.kstone.app.activity.traincourse.TrainCoursePracticeJianDaActivity;
import com.android.kstone.app.activity.traincourse.TrainCoursePracticeQuestionActivity;
import com.android.kstone.app.activity.traincourse.TrainCoursePracticeXuanTiActivity;
import com.android.kstone.app.activity.traincourse.TrainCoursePracticeZhongActivity;
import com.android.kstone.app.activity.traincourse.TrainCourseZhangJieActivity;
import com.android.kstone.app.bean.Exam;
import com.android.kstone.app.fragment.MeFragment;
import com.android.kstone.util.KStonePreference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Practice and exams, each from the app's start, against the server stand-in.
 */
public class ExamTest extends AppTestCase {

	/**
	 * Password for every account these tests create; auth() sends it both to log in and on each
	 * later request.
	 */
	private static final String PASS = "exam123";

	// ------------------------------------------------------------------ helpers

	private static JSONObject first(String body) throws Exception {
		// Most server replies wrap their rows in a resultList array; this takes row 0 and throws a
		// JSONException on an empty list, which fails the test.
		return new JSONObject(body).getJSONArray("resultList").getJSONObject(0);
	}

	private static String info(String body) throws Exception {
		// Status replies carry their outcome in infoMap.info; callers compare it with "1", the
		// value they expect on success.
		return new JSONObject(body).getJSONObject("infoMap").getString("info");
	}

	private static String auth(String phone) throws Exception {
		// Logs in over HTTP and builds the query suffix later calls append, as userid=<id from the
		// login row>&password=exam123. Each call logs in again; nothing is cached.
		return "userid=" + first(get("qsjy/usercenter/userlogin.do?userphone=" + phone + "&password=" + PASS)).getString("id") + "&password=" + PASS;
	}

	/** A fresh account that joined course 101 and completed its lessons, as the app would through the stand-in's HTTP API. */
	private static String studiedAccount() throws Exception {
		String phone = newAccount(PASS);
		String auth = auth(phone);
		// Signup returns the order id that the payment call needs, so these two calls must run in
		// this order.
		String order = first(get("qsjy/coursecenter/signupproject.do?proids=101&" + auth)).getString("orderid");
		assertEquals("1", info(get("qsjy/coursecenter/paycourseorder.do?orderid=" + order + "&" + auth)));
		// Marks each listed lesson of course 101 complete. An account without this is what
		// examIntroThenTheCourseMustBeFinished uses, where the paper closes with a toast.
		for (String scoid : new String[] { "10111", "10112", "10121" }) {
			assertEquals("1", info(get("qsjy/coursecenter/updscoprogress.do?proid=101&scoid=" + scoid + "&iscomplete=1&" + auth)));
		}
		return phone;
	}

	/** The attempts the user has left at the exam id, as the stand-in's list tells. */
	private static int left(String phone, String exam) throws Exception {
		// Logs in again, then scans the whole review list for the matching id and reads renum as
		// the attempts left.
		JSONArray list = new JSONObject(get("qsjy/review/getproreviewlist.do?" + auth(phone))).getJSONArray("resultList");
		for (int i = 0; i < list.length(); i++) {
			if (exam.equals(list.getJSONObject(i).getString("id"))) {
				return list.getJSONObject(i).getInt("renum");
			}
		}
		// An id missing from the list fails the test instead of returning a default count.
		throw new AssertionError("no exam " + exam);
	}

	/** Home's "my courses" cell, then the course's row. */
	private TrainCourseDetailBuyActivity courseDetail() {
		// Uses the base class's fixed account, so practice tests see whatever course state that
		// account has on the server.
		MainActivity main = logIn(startApp(), PHONE, PASSWORD);
		((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 2, 0);
		Activity fenlei = next(main);
		final ListView list = (ListView) fenlei.findViewById(R.id.list1);
		// The category list loads asynchronously; more than two rows guarantees rows past position
		// 0 exist to try.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > 2;
			}
		});
		Intent detail = null;
		// Starting at position 1, clicks rows one by one until a click starts an activity whose
		// proid extra is "101". Each click's intent is taken off the started-activity queue, so
		// each check sees only its own click. If no row matches, detail stays null and is passed
		// to open() as is.
		for (int i = 1; detail == null && i < list.getAdapter().getCount(); i++) {
			list.performItemClick(null, i, 0);
			Intent started = shadowOf(fenlei).getNextStartedActivity();
			if (started != null && "101".equals(started.getStringExtra("proid"))) {
				detail = started;
			}
		}
		final TrainCourseDetailBuyActivity buy = open(TrainCourseDetailBuyActivity.class, detail);
		// Returns only once the buy toolbar is visible, which these tests take as the detail
		// having loaded.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return buy.findViewById(R.id.buy_toolbar).getVisibility() == View.VISIBLE;
			}
		});
		return buy;
	}

	/** The joined course's practice button. */
	private TrainCoursePracticeActivity openPracticeMenu() {
		TrainCourseDetailBuyActivity buy = courseDetail();
		tap(buy, R.id.practice_btn);
		// The practice menu's rows are addressed by position in the tests: 0 sequential, 1 wrong
		// answers, 2 short answers, 3 focus, 4 exams.
		return next(buy);
	}

	/**
	 * Clicks the row at position and returns the activity that click started. Positions count any
	 * list header, which is why intro() passes i + 1.
	 */
	private <T extends Activity> T row(Activity activity, int listId, int position) {
		((ListView) activity.findViewById(listId)).performItemClick(null, position, 0);
		return next(activity);
	}

	/** Waits for a pager screen's items ("i/N" shown). */
	private void loaded(final Activity activity) {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The counter reads "current/total", e.g. 1/6; a total of at least 1 with no
				// leading zero keeps a blank or empty pager from counting as loaded.
				return text(activity, R.id.num).matches("\\d+/[1-9]\\d*");
			}
		});
	}

	/** The page the pager shows. */
	private View page(Activity activity) {
		// Idling applies pending fragment transactions and page changes before the fragments are
		// inspected.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
			// A pager keeps neighbouring pages alive with views, so the user-visible hint, not the
			// view alone, picks the page on screen.
			if (f.getUserVisibleHint() && f.getView() != null) {
				return f.getView();
			}
		}
		throw new AssertionError("no page shown");
	}

	private String pageText(Activity activity, int id) {
		return ((TextView) page(activity).findViewById(id)).getText().toString();
	}

	/** Choice i of the shown question (a radio button or a check box). */
	private CompoundButton choice(Activity activity, int i) {
		ViewGroup choices = (ViewGroup) page(activity).findViewById(R.id.questionll);
		// Single choices wrap their buttons in a RadioGroup inside questionll, while multiple
		// choices put check boxes directly in it; unwrapping makes index i mean the same choice in
		// both.
		if (choices.getChildAt(0) instanceof RadioGroup) {
			choices = (ViewGroup) choices.getChildAt(0);
		}
		return (CompoundButton) choices.getChildAt(i);
	}

	/** Taps the choices of the shown question. */
	private CompoundButton choose(Activity activity, int... choices) {
		// Clicks in argument order and idles after each, so judging or disabling lands before the
		// next tap. Returns the last button clicked, or null when no index is given.
		CompoundButton b = null;
		for (int i : choices) {
			b = choice(activity, i);
			b.performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		return b;
	}

	private boolean revealed(Activity activity) {
		// The answer panel's visibility is how these tests tell whether a question has been
		// judged.
		return page(activity).findViewById(R.id.answerLayout).getVisibility() == View.VISIBLE;
	}

	private int drawn(CompoundButton b) {
		// Reads back the drawable resource the app put on the button, so tests can tell a choice
		// marked radio_error from one marked radio_agree.
		return shadowOf(b.getButtonDrawable()).getCreatedFromResId();
	}

	private HashMap<Integer, Exam> errorBook() throws Exception {
		// The error book for course 101 is keyed by question number. A null map becomes an empty
		// one, so size and containsKey checks still work.
		HashMap<Integer, Exam> map = KStonePreference.getErrorPracticeFromLocal(context(), "101");
		return map == null ? new HashMap<Integer, Exam>() : map;
	}

	/** Home's online-test cell (online exams shown). */
	private MytestActivity examsFromHome(String phone, String password) {
		MainActivity main = logIn(startApp(), phone, password);
		((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 3, 0);
		// Grid cell 3 opens the exam list with the online exams shown.
		return next(main);
	}

	/** The exam rows of the shown list, once loaded. */
	private ListAdapter exams(final Activity mytest) {
		// The list has a header, so its adapter is a HeaderViewListAdapter. The wait counts the
		// wrapped adapter so that only real exam rows count, and index 0 of the returned adapter
		// is the first exam.
		final ListView list = (ListView) mytest.findViewById(R.id.list1);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0;
			}
		});
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private String examRow(Activity mytest, int i, int id) {
		ListView list = (ListView) mytest.findViewById(R.id.list1);
		// Builds row i's view from the adapter instead of reading a laid-out child, so the text is
		// there even before the list draws.
		return ((TextView) exams(mytest).getView(i, null, list).findViewById(id)).getText().toString();
	}

	/** Exam row i's intro, once it loaded. */
	private TestingIntroduceActivity intro(Activity mytest, int i) {
		exams(mytest);
		// i + 1 steps past the header row.
		final TestingIntroduceActivity intro = row(mytest, R.id.list1, i + 1);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Callers tap button2 next, so this waits until it is enabled. It becomes enabled
				// even for an account that has not finished the course, as
				// examIntroThenTheCourseMustBeFinished shows.
				return intro.findViewById(R.id.button2).isEnabled();
			}
		});
		return intro;
	}

	/** Exam row i, then the intro's start. */
	private OnlineTestingActivity startExam(Activity mytest, int i) {
		TestingIntroduceActivity intro = intro(mytest, i);
		tap(intro, R.id.button2);
		OnlineTestingActivity paper = next(intro);
		// Waiting on the counter puts the paper's questions in place before callers pick choices.
		loaded(paper);
		return paper;
	}

	/** Submits after the "sure?" dialog; returns the result screen. */
	private HandPaperActivity submit(final OnlineTestingActivity paper) {
		tap(paper, R.id.handle_btn);
		shadowOf(Looper.getMainLooper()).idle();
		// The confirmation is a DialogFragment tagged "dialog"; the idle above lets it show before
		// its positive button is pressed.
		DialogFragment dialog = (DialogFragment) paper.getSupportFragmentManager().findFragmentByTag("dialog");
		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming sends the paper; nextAfterAnswer supplies the result screen started after
		// that.
		return nextAfterAnswer(paper);
	}

	private void idleFor(int seconds) {
		// Moves the main looper's clock forward, running the countdown's timed callbacks as if
		// that much time had passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	// ------------------------------------------------------------------ practice

	@Test
	public void practiceMenu() {
		TrainCoursePracticeActivity menu = openPracticeMenu();
		assertEquals(5, ((ListView) menu.findViewById(R.id.listp)).getAdapter().getCount());
		// the course's exams, online ones shown
		MytestActivity mytest = row(menu, R.id.listp, 4);
		// The course id reaches the exam list as an int extra, though the detail screen got it as
		// the string "101".
		assertEquals(101, mytest.getIntent().getIntExtra("proid", 0));
		assertEquals("消防安全在线考试", examRow(mytest, 0, R.id.title));
	}

	@Test
	public void sequentialPractice() throws Exception {
		TrainCoursePracticeActivity menu = openPracticeMenu();
		TrainCoursePracticeQuestionActivity practice = row(menu, R.id.listp, 0);
		loaded(practice);
		assertEquals("1/6", text(practice, R.id.num));
		assertEquals("1.", pageText(practice, R.id.tipText));
		// a single choice is judged at once
		CompoundButton wrong = choose(practice, 0);
		assertTrue(revealed(practice));
		assertEquals("119是火警电话。", pageText(practice, R.id.answ_content));
		assertEquals("B", pageText(practice, R.id.answer));
		// Judging marks the tapped wrong choice with the error drawable and the correct one, B at
		// index 1, with the agree drawable. It locks the choice and files question 1 in the error
		// book under key 1.
		assertEquals(R.drawable.radio_error, drawn(wrong));
		assertEquals(R.drawable.radio_agree, drawn(choice(practice, 1)));
		assertFalse(wrong.isEnabled());
		assertTrue(errorBook().containsKey(1));

		tap(practice, R.id.nav_next_btn);
		tap(practice, R.id.nav_next_btn);
		// Two steps forward from 1 reach question 3, a multiple choice.
		assertEquals("3/6", text(practice, R.id.num));
		// a multiple choice takes several ticks, then is judged on request
		ShadowToast.reset();
		tap(practice, R.id.see_btn);
		// Asking for the answer before any tick only shows a toast.
		assertEquals("请先答题", ShadowToast.getTextOfLatestToast());
		choose(practice, 0);
		// One tick does not judge a multiple choice, and the other choices stay enabled for
		// further ticks.
		assertFalse(revealed(practice));
		assertTrue(choice(practice, 2).isEnabled());
		choose(practice, 2);
		tap(practice, R.id.see_btn);
		assertTrue(revealed(practice));
		assertFalse(choice(practice, 0).isEnabled());
		// Choices 0 and 2 answer question 3 right, so judging locks it but leaves it out of the
		// book.
		assertFalse(errorBook().containsKey(3));
		// a wrong multiple choice goes into the error book
		tap(practice, R.id.nav_next_btn);
		tap(practice, R.id.nav_next_btn);
		tap(practice, R.id.nav_next_btn);
		assertEquals("6.", pageText(practice, R.id.tipText));
		choose(practice, 0, 1);
		tap(practice, R.id.see_btn);
		assertTrue(revealed(practice));
		// Choices 0 and 1 are wrong for question 6, so the book holds keys 1 and 6, size 2.
		assertEquals(2, errorBook().size());
		assertTrue(errorBook().containsKey(6));

		// the position is resumed
		tap(practice, R.id.leftbtn);
		// Reopening row 0 resumes at 6/6, but question 6 is fresh there, so a single tick reveals
		// nothing.
		TrainCoursePracticeQuestionActivity again = row(menu, R.id.listp, 0);
		loaded(again);
		assertEquals("6/6", text(again, R.id.num));
		assertEquals("6.", pageText(again, R.id.tipText));
		choose(again, 0);
		assertFalse(revealed(again));
	}

	@Test
	public void wrongAnswerPractice() throws Exception {
		TrainCoursePracticeActivity menu = openPracticeMenu();
		ShadowToast.reset();
		((ListView) menu.findViewById(R.id.listp)).performItemClick(null, 1, 0);
		// With an empty error book, row 1 only shows a toast and starts no activity.
		assertEquals("还没有错题练习", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());

		TrainCoursePracticeQuestionActivity practice = row(menu, R.id.listp, 0);
		loaded(practice);
		// Wrong answers to question 2 (index 0) and question 3 (index 1) fill the book with two
		// entries.
		tap(practice, R.id.nav_next_btn);
		choose(practice, 0);
		tap(practice, R.id.nav_next_btn);
		choose(practice, 1);
		tap(practice, R.id.see_btn);
		assertEquals(2, errorBook().size());
		tap(practice, R.id.leftbtn);

		TrainCoursePracticeErrorQuestionActivity errors = row(menu, R.id.listp, 1);
		// The wrong-answer screen pages through the book in question order, 2 then 3.
		assertEquals("1/2", text(errors, R.id.num));
		assertEquals("2.", pageText(errors, R.id.tipText));
		// Index 3 answers question 2 right, which removes it from the book at once.
		choose(errors, 3);
		assertTrue(revealed(errors));
		assertFalse(errorBook().containsKey(2));
		// A alone of "A,C" keeps the question in the book; A and C take it out
		tap(errors, R.id.nav_next_btn);
		assertEquals("3.", pageText(errors, R.id.tipText));
		choose(errors, 0);
		tap(errors, R.id.see_btn);
		assertTrue(revealed(errors));
		assertTrue(errorBook().containsKey(3));
		tap(errors, R.id.leftbtn);
		errors = row(menu, R.id.listp, 1);
		// Reopened, only question 3 remains, counted as 1/1.
		assertEquals("1/1", text(errors, R.id.num));
		choose(errors, 0, 2);
		tap(errors, R.id.see_btn);
		// Ticking A and C judges question 3 right and leaves the book empty, so row 1 falls back
		// to the toast.
		assertTrue(errorBook().isEmpty());
		tap(errors, R.id.leftbtn);
		ShadowToast.reset();
		((ListView) menu.findViewById(R.id.listp)).performItemClick(null, 1, 0);
		assertEquals("还没有错题练习", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chapterPractice() {
		TrainCourseDetailBuyActivity buy = courseDetail();
		ListView lessons = (ListView) buy.findViewById(R.id.download_list);
		// The loop below reads on-screen children, so the looper is idled first to lay out the
		// lesson rows.
		shadowOf(Looper.getMainLooper()).idle();
		Intent chapter = null;
		// Clicks lesson names until one starts an activity for chapter "1011"; each started intent
		// is consumed by the check.
		for (int i = 0; chapter == null && i < lessons.getChildCount(); i++) {
			lessons.getChildAt(i).findViewById(R.id.scoNameText).performClick();
			Intent started = shadowOf(buy).getNextStartedActivity();
			if (started != null && "1011".equals(started.getStringExtra("chapterid"))) {
				chapter = started;
			}
		}
		TrainCourseZhangJieActivity practice = open(TrainCourseZhangJieActivity.class, chapter);
		loaded(practice);
		// The chapter name is shown in the action bar's custom view.
		assertEquals("第一章 火灾的预防", ((TextView) practice.getActionBar().getCustomView().findViewById(R.id.textView)).getText().toString());
		assertEquals("1/3", text(practice, R.id.num));
		assertEquals("发现火灾应拨打的报警电话是？", pageText(practice, R.id.title));
		// Index 1 is the right answer to this first question; a single choice is judged and locked
		// on the tap.
		choose(practice, 1);
		assertTrue(revealed(practice));
		assertFalse(choice(practice, 0).isEnabled());
	}

	@Test
	public void shortAnswersAndTheAnswerSheet() {
		TrainCoursePracticeJianDaActivity answers = row(openPracticeMenu(), R.id.listp, 2);
		loaded(answers);
		assertEquals("1/2", text(answers, R.id.num));
		assertEquals("简述初起火灾的扑救方法。", pageText(answers, R.id.titleText));
		// On this screen see_btn opens the answer sheet instead of revealing an answer.
		tap(answers, R.id.see_btn);
		TrainCoursePracticeXuanTiActivity sheet = next(answers);
		GridView cells = (GridView) sheet.findViewById(R.id.gridview);
		assertEquals(2, cells.getAdapter().getCount());
		cells.performItemClick(null, 1, 0);
		// Picking cell 1 finishes the sheet with a result. The test hands that result back with
		// receiveResult, which moves the pager to question 2 of 2.
		assertTrue(sheet.isFinishing());
		shadowOf(answers).receiveResult(sheet.getIntent(), shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
		assertEquals("2/2", text(answers, R.id.num));
		assertEquals("简述火场逃生的要点。", pageText(answers, R.id.titleText));
		// turned, the question keeps its number
		answers = rotate(answers);
		loaded(answers);
		assertEquals("1", pageText(answers, R.id.tipText));
	}

	@Test
	public void examFocus() {
		// Row 3 opens the focus list, whose adapter is set asynchronously, so the wait is on it
		// being non-null.
		final TrainCoursePracticeZhongActivity focus = row(openPracticeMenu(), R.id.listp, 3);
		final ListView list = (ListView) focus.findViewById(R.id.mylist);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("2. 灭火器的正确使用方法", ((TextView) row.findViewById(R.id.titleName)).getText().toString());
		assertEquals("消防安全基础", ((TextView) row.findViewById(R.id.subtitleName)).getText().toString());
	}

	// ------------------------------------------------------------------ exams

	@Test
	public void examListsShowTheAttemptsLeft() throws Exception {
		String phone = newAccount(PASS);
		// Two empty submissions of exam 202 straight to the server use up both attempts a new
		// account gets, so 2 - 2 = 0 shows below.
		for (int i = 0; i < 2; i++) {
			get("qsjy/review/getproreviewresult.do?" + auth(phone) + "&proid=101&reviewid=202&result=&answerminute=1");
		}
		// from Me: the mock exams first
		MainActivity main = logIn(startApp(), phone, PASS);
		tap(main, R.id.tab_rb3);
		shadowOf(Looper.getMainLooper()).idle();
		MeFragment me = null;
		// The home tabs use the platform fragment manager, not the support one, so MeFragment is
		// searched for there.
		for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
			if (f instanceof MeFragment) {
				me = (MeFragment) f;
			}
		}
		((GridView) me.getView().findViewById(R.id.gridview)).performItemClick(null, 1, 0);
		MytestActivity mytest = next(main);
		assertEquals(1, exams(mytest).getCount());
		assertEquals("消防安全模拟考试", examRow(mytest, 0, R.id.title));
		// Mock exam 201 was not touched and keeps all 3 attempts.
		assertEquals("剩余次数：3", examRow(mytest, 0, R.id.time));
		// the online exams: none left
		((TextView) mytest.getActionBar().getCustomView().findViewById(R.id.textView2)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("消防安全在线考试", examRow(mytest, 0, R.id.title));
		assertEquals("剩余次数：0", examRow(mytest, 0, R.id.time));
		ShadowToast.reset();
		((ListView) mytest.findViewById(R.id.list1)).performItemClick(null, 1, 0);
		assertEquals("考试次数已经用完了！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mytest).getNextStartedActivity());
	}

	@Test
	public void examIntroThenTheCourseMustBeFinished() {
		TestingIntroduceActivity intro = intro(examsFromHome("13800000003", "654321"), 0);
		assertEquals("消防安全在线考试", text(intro, R.id.testtitle));
		assertEquals("90分钟", text(intro, R.id.testtime));
		// Four questions at 15 and two at 20 give 4 × 15 + 2 × 20 = 100, the full mark shown next.
		assertEquals("每题15分，共4题", text(intro, R.id.textView3));
		assertEquals("每题20分，共2题", text(intro, R.id.textView4));
		assertEquals("满分100分，60分及格", text(intro, R.id.biaozhun));
		ShadowToast.reset();
		tap(intro, R.id.button2);
		OnlineTestingActivity paper = next(intro);
		// The intro hands its 90 minutes to the paper as the int extra time.
		assertEquals(90, paper.getIntent().getIntExtra("time", 0));
		// This account has not finished course 101, so the paper shows a toast and finishes
		// itself.
		assertEquals("请先学习完课程对应的内容！！", waitForToast());
		assertTrue(paper.isFinishing());
	}

	@Test
	public void takeAnOnlineExam() throws Exception {
		String phone = studiedAccount();
		MytestActivity mytest = examsFromHome(phone, PASS);
		// A new account that finished the course starts with 2 online attempts.
		assertEquals("剩余次数：2", examRow(mytest, 0, R.id.time));
		OnlineTestingActivity paper = startExam(mytest, 0);
		assertEquals("1/6", text(paper, R.id.num));
		assertTrue(text(paper, R.id.daojishi).startsWith("倒计时：1小时"));
		choose(paper, 1);
		ShadowToast.reset();
		tap(paper, R.id.handle_btn);
		// Submitting is refused while any question is unanswered.
		assertEquals("您还有题目没做完，不能交卷！", ShadowToast.getTextOfLatestToast());
		// next unanswered
		tap(paper, R.id.untest_btn);
		assertEquals("2/6", text(paper, R.id.num));
		choose(paper, 3);
		// the answer sheet jumps to a chosen question
		tap(paper, R.id.topics_btn);
		TrainCoursePracticeXuanTiActivity sheet = next(paper);
		GridView multi = (GridView) sheet.findViewById(R.id.gridview2);
		assertEquals(2, multi.getAdapter().getCount());
		multi.performItemClick(null, 1, 0);
		shadowOf(paper).receiveResult(sheet.getIntent(), shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
		assertEquals("6/6", text(paper, R.id.num));
		choose(paper, 0, 1);
		tap(paper, R.id.nav_forward_btn);
		assertEquals("5/6", text(paper, R.id.num));
		choose(paper, 0);
		// With 1, 2, 5 and 6 answered, next-unanswered lands on 3, passing over answered ones.
		tap(paper, R.id.untest_btn);
		assertEquals("3/6", text(paper, R.id.num));
		choose(paper, 2, 0);
		tap(paper, R.id.nav_next_btn);
		assertEquals("4/6", text(paper, R.id.num));
		choose(paper, 2);
		// 65 minutes and a half pass
		idleFor(65 * 60 + 30);
		assertTrue(text(paper, R.id.daojishi).startsWith("倒计时：2"));
		HandPaperActivity result = submit(paper);
		assertTrue(paper.isFinishing());
		assertEquals("恭喜您！", text(result, R.id.congratulation));
		assertEquals("考试结果：合格", text(result, R.id.textView1));
		// 65 minutes and 30 seconds are shown as 66 minutes.
		assertEquals("所用时间：66分钟", text(result, R.id.textView2));
		assertEquals("消防安全在线考试", text(result, R.id.textView3));
		ShadowToast.reset();
		tap(result, R.id.button2);
		// For an online exam the result screen refuses to show answers.
		assertEquals("在线考试不能查看答案！", ShadowToast.getTextOfLatestToast());
		// attempts drop by one
		resume(mytest);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "剩余次数：1".equals(examRow(mytest, 0, R.id.time));
			}
		});
	}

	@Test
	public void timeUpSubmitsTheAnswers() throws Exception {
		String phone = studiedAccount();
		OnlineTestingActivity paper = startExam(examsFromHome(phone, PASS), 0);
		choose(paper, 1);
		// turned, the paper keeps the answer
		paper = rotate(paper);
		// The answer survives the activity being recreated.
		assertTrue(choice(paper, 1).isChecked());
		// the time runs out while the user is out of the app
		home(paper);
		// With the app in the background, 90 minutes of clock end the countdown and the paper
		// submits by itself.
		idleFor(90 * 60);
		HandPaperActivity result = nextAfterAnswer(paper);
		assertTrue(paper.isFinishing());
		// Only question 1 was answered, so the paper fails and uses the full 90 minutes; one
		// attempt is left of 2.
		assertEquals("考试结果：不合格", text(result, R.id.textView1));
		assertEquals("所用时间：90分钟", text(result, R.id.textView2));
		assertEquals(1, left(phone, "202"));
	}

	@Test
	public void mockExamReview() throws Exception {
		String phone = studiedAccount();
		MytestActivity mytest = examsFromHome(phone, PASS);
		((TextView) mytest.getActionBar().getCustomView().findViewById(R.id.textView1)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("消防安全模拟考试", examRow(mytest, 0, R.id.title));
		OnlineTestingActivity paper = startExam(mytest, 0);
		// Answers for questions 1 to 6 in order; question 1's pick is wrong, since B is index 1,
		// yet the paper still passes.
		int[][] answers = { { 0 }, { 3 }, { 0, 2 }, { 2 }, { 1 }, { 0, 2 } };
		for (int[] answer : answers) {
			choose(paper, answer);
			tap(paper, R.id.nav_next_btn);
		}
		HandPaperActivity result = submit(paper);
		assertEquals("考试结果：合格", text(result, R.id.textView1));
		// Unlike an online paper, a mock paper stays open behind its result so it can show a
		// review.
		assertFalse(paper.isFinishing());
		// A new account's 3 mock attempts drop to 2.
		assertEquals(2, left(phone, "201"));
		// the timer stopped with the submit
		String countdown = text(paper, R.id.daojishi);
		// 31 minutes is longer than the 30 that later end an untouched mock paper, yet the
		// countdown text does not move.
		idleFor(31 * 60);
		assertEquals(countdown, text(paper, R.id.daojishi));

		tap(result, R.id.button2);
		assertTrue(result.isFinishing());
		// button2 on a mock result finishes it; the handed-back result turns the paper into a
		// review with submit disabled and the pager back at 1/6.
		shadowOf(paper).receiveResult(result.getIntent(), shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
		assertFalse(paper.findViewById(R.id.handle_btn).isEnabled());
		assertEquals("1/6", text(paper, R.id.num));
		assertTrue(revealed(paper));
		assertEquals("119是火警电话。", pageText(paper, R.id.answ_content));
		assertEquals(R.drawable.radio_error, drawn(choice(paper, 0)));
		assertEquals(R.drawable.radio_agree, drawn(choice(paper, 1)));
		tap(paper, R.id.leftbtn);
		assertTrue(paper.isFinishing());
		// again, and 返回 from the result closes the paper
		paper = startExam(mytest, 0);
		for (int[] answer : answers) {
			choose(paper, answer);
			tap(paper, R.id.nav_next_btn);
		}
		result = submit(paper);
		tap(result, R.id.leftbtn);
		// Returning through leftbtn instead of button2 makes the paper finish.
		shadowOf(paper).receiveResult(result.getIntent(), shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
		assertTrue(paper.isFinishing());
		// time up with nothing answered: the review marks and locks a multiple choice too
		paper = startExam(mytest, 0);
		// 30 minutes with nothing answered end the mock paper and submit it.
		idleFor(30 * 60);
		result = nextAfterAnswer(paper);
		tap(result, R.id.button2);
		shadowOf(paper).receiveResult(result.getIntent(), shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
		tap(paper, R.id.nav_next_btn);
		tap(paper, R.id.nav_next_btn);
		assertEquals("3/6", text(paper, R.id.num));
		// In the review, question 3's correct choice (index 2) is marked with the agree drawable
		// and its choices are locked, although none was ticked.
		assertEquals(R.drawable.radio_agree, drawn(choice(paper, 2)));
		assertFalse(choice(paper, 1).isEnabled());
	}
}
