/*
 * Robolectric tests drive the app's personal-centre screens from MainActivity by clicking, typing
 * and confirming dialogs, then check both what the screens show and what the QsjyServer server
 * holds. The static helpers at the end prepare accounts directly over the server's HTTP API:
 * newAccount, account, transfer, give and exchange. All of them use the shared password PW, and
 * user() reads an account back through the login call. The screen helpers wrap the recurring
 * steps: opening the Me tab or one of its grid cells, polling with waitUntil for asynchronous
 * answers, idling the main looper so posted work runs, and pressing OK on the latest AlertDialog.
 * Activities are reached in sequence with next or nextWhenStarted, so each step depends on the
 * step before it having started the next screen.
 */
package com.android.kstone.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.kstone.app.activity.LoginActivity;
import com.android.kstone.app.activity.bank.BankNamedActivity;
import com.android.kstone.app.activity.bank.BankNamedStep2Activity;
import com.android.kstone.app.activity.bank.BankNamedStep2SaveActivity;
import com.android.kstone.app.activity.bank.BankNamedStep3Activity;
import com.android.kstone.app.activity.convert.ConvertDetailActivity;
import com.android.kstone.app.activity.me.IntegralDetailActivity;
import com.android.kstone.app.activity.me.IntegralInfoActivity;
import com.android.kstone.app.activity.me.MyTaskActivity;
import com.android.kstone.app.activity.me.MySignActivity;
import com.android.kstone.app.activity.me.RewardDetailActivity;
import com.android.kstone.app.activity.me.RewardDonationActivity;
import com.android.kstone.app.activity.me.UserinfoActivity;
import com.android.kstone.app.activity.traincourse.TrainCourseDetailBuyActivity;
import com.android.kstone.app.activity.traincourse.TrainCoursePayActivity;
import com.android.kstone.app.cache.MyPreference;
import com.android.kstone.app.fragment.MeFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import qsjy.QsjyServer;

/**
 * The personal centre (Me tab, profile, enrolment, account and points, messages, orders,
 * collections), each from the app's start, against the server stand-in.
 */
public class MeTest extends AppTestCase {

	/**
	 * Every account these tests create uses this password, and user() and auth() log in with it,
	 * so they work only for accounts made here.
	 */
	private static final String PW = "pass123";

	/** Valid ID numbers; the old sex rule (digit 15, "/ 2") gets both wrong. */
	private static final String MAN_ID = "310115198811120137", WOMAN_ID = "310104199205065241";
	/** 18 characters with a typo in the 17th: read as the first choice of sex */
	private static final String TYPO_ID = "4403051990030742X8";

	// ------------------------------------------------------------ Me tab

	@Test
	public void meTabShowsTheUserAndRefreshesThePoints() throws Exception {
		// Before login, each Me grid cell and each of the four header buttons must send the user
		// to LoginActivity.
		MainActivity main = startApp();
		View me = meTab(main);
		AdapterView<?> grid = (AdapterView<?>) me.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getCount(); i++) {
			grid.performItemClick(null, i, i);
			started(main, LoginActivity.class);
		}
		for (int id : new int[] { R.id.me_jifen, R.id.message, R.id.qiandao, R.id.me_mytask }) {
			me.findViewById(id).performClick();
			started(main, LoginActivity.class);
		}

		String phone = account("吴六");
		logIn(main, phone, PW);
		me = meTab(main);
		// The header shows the name, two spaces, then the phone with its middle masked: for
		// 13612345678 it reads "136*****678", because substring(8) keeps the last three digits of
		// an 11-digit number.
		assertEquals("吴六  " + phone.substring(0, 3) + "*****" + phone.substring(8), text(me, R.id.user_name));
		// A fresh account starts with 100 points, which the points detail lists as the new-user
		// reward.
		assertEquals("100", text(me, R.id.me_jifen));
		assertEquals(R.drawable.default_icon, shadowOf(((ImageView) me.findViewById(R.id.user_img)).getDrawable()).getCreatedFromResId());

		// One extra account transfers 100 points, so after the refresh the header must read 200.
		give(phone, 1);
		// pull fires the refresh listener directly. The wait below ends only when that listener
		// has turned the spinner off after its answer arrives.
		final SwipeRefreshLayout swipe = pull(me);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !swipe.isRefreshing();
			}
		});
		assertEquals("200", text(me, R.id.me_jifen));
	}

	@Test
	public void refreshAndTransferNeverLogInTheRememberedOtherUser() throws Exception {
		// Logging in through the login screen makes the app remember this phone and password pair.
		MainActivity main = logIn(startApp(), newAccount(PW), PW); // remembered
		meTab(main);
		// The Me tab's action-bar right button, confirmed with OK, must leave the remembered pair
		// in place. The rest of the test checks that the pair is never used for the other user.
		main.getActionBar().getCustomView().findViewById(R.id.rightbtn2).performClick();
		clickOk();
		String phone = account("王九"); // logs in through 实名认领, which remembers no pair
		// Home grid cell 0 opens the enrolment screen. Its login form signs 王九 in without touching
		// the remembered pair.
		BankNamedActivity bank = openFromHomeCell(main);
		tap(bank, R.id.login_btn);
		type(bank, R.id.loginUserEdit, phone);
		type(bank, R.id.loginPassEdit, PW);
		tap(bank, R.id.rightbtn2);
		nextWhenStarted(bank);
		// resume makes MainActivity show the newly logged-in user before the Me tab is read.
		resume(main);
		View me = meTab(main);
		assertEquals("王九  " + phone.substring(0, 3) + "*****" + phone.substring(8), text(me, R.id.user_name));
		// The check comes straight after pull with no waiting. It passes only if the listener
		// turned the spinner off itself, without logging in the remembered user.
		assertFalse(pull(me).isRefreshing());

		// Me grid position 2 is the account screen. Its transfer entry leads to the donation
		// screen.
		Activity account = openFromMeGrid(main, 2);
		tap(account, R.id.me_zh_jlzz);
		RewardDonationActivity donation = next(account);
		type(donation, R.id.mobile, newAccount(PW));
		send(donation, "30");
		clickOk();
		assertEquals("转赠成功", waitForToast());
		lookUp(donation, PHONE); // a later answer: a re-login's has come before it
		// The stored login phone must still belong to 王九 after the transfer and its follow-up
		// requests.
		assertEquals(phone, MyPreference.getInstance(main).getLoginInfo("userphone"));
	}

	// ------------------------------------------------------------ profile

	@Test
	public void profileIsFilledFromTheUserAndSavedWithAPicture() throws Exception {
		String phone = account("李四");
		MainActivity main = logIn(startApp(), phone, PW);
		// Position 5 of the Me grid opens the profile. The unchecked cast in openFromMeGrid fails
		// here if another screen starts.
		final UserinfoActivity info = openFromMeGrid(main, 5);
		// The three choice spinners and the district spinner fill from server answers. Reading
		// them before they have items would give null selections.
		waitForSpinners(info, R.id.spinner1, R.id.spinner2, R.id.spinner3, R.id.spra_7);
		assertEquals("李四", text(info, R.id.userNameEdit));
		assertEquals(MAN_ID, text(info, R.id.idcardEdit));
		// The birth date comes from characters 7 to 14 of MAN_ID, which are 19881112.
		assertEquals("1988-11-12", text(info, R.id.birthText));
		assertEquals("身份证", selected(info, R.id.spinner1));
		assertEquals("本科", selected(info, R.id.spinner2));
		assertEquals("上海浦东分部", selected(info, R.id.spinner3));
		// Once the user has an organisation, its spinner is expected to be locked.
		assertFalse(info.findViewById(R.id.spinner3).isEnabled());
		assertEquals("男", selected(info, R.id.spinner4));
		assertEquals("上海市 上海市 浦东新区", selected(info, R.id.spra_5) + " " + selected(info, R.id.spra_6) + " " + selected(info, R.id.spra_7));
		assertEquals("世纪大道1号", text(info, R.id.addressEdit));

		type(info, R.id.userNameEdit, "李思");
		// Typing a new ID number must re-derive both the sex spinner and the birth date.
		// WOMAN_ID's digits 19920506 give 1992-05-06.
		type(info, R.id.idcardEdit, WOMAN_ID);
		assertEquals("女", selected(info, R.id.spinner4));
		assertEquals("1992-05-06", text(info, R.id.birthText));

		byte[] picture = pictureBytes();
		// Source 0 is the gallery entry of the picture dialog. The bytes are written where the
		// crop step expects its output.
		choosePicture(info, 0, picture);
		tap(info, R.id.rightbtn2);
		assertEquals("保存成功", waitForToast());

		JSONObject saved = user(phone);
		assertEquals("李思", saved.getString("realname"));
		// The server stores sex as "1" here, while account() created the user with sex=0 as a man.
		assertEquals("1", saved.getString("sex"));
		assertEquals("1992-05-06", saved.getString("birthday"));
		// headpic holds a URL. Its content must be exactly the uploaded picture bytes.
		assertArrayEquals(picture, bytes(saved.getString("headpic")));
		// The in-memory user is updated by work posted to the main thread, so the looper must run
		// before mUser is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("李思", KstoneApplication.mUser.realname);
		assertEquals(saved.getString("headpic"), KstoneApplication.mUser.headpic);

		info.finish();
		resume(main);
		View me = meTab(main);
		assertTrue(text(me, R.id.user_name).startsWith("李思  "));
		final ImageView avatar = (ImageView) me.findViewById(R.id.user_img);
		// The Me tab loads the new avatar asynchronously, so the test polls until a decoded bitmap
		// replaces the default drawable.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return showsPicture(avatar);
			}
		});
	}

	@Test
	public void profileCameraPictureAndIdNumberRules() throws Exception {
		MainActivity main = logIn(startApp(), account("郑七"), PW);
		UserinfoActivity info = openFromMeGrid(main, 5);
		waitForSpinners(info, R.id.spinner1, R.id.spinner2, R.id.spinner3, R.id.spra_7);
		// The expected sexes match the parity of the 17th digit: 4 (even) in WOMAN_ID gives a
		// woman, and 3 (odd) in MAN_ID gives a man.
		type(info, R.id.idcardEdit, WOMAN_ID);
		assertEquals("女", selected(info, R.id.spinner4));
		type(info, R.id.idcardEdit, TYPO_ID);
		assertEquals("男", selected(info, R.id.spinner4));
		// The birth date still comes from characters 7 to 14 of TYPO_ID (19900307), even though
		// its 17th character is not a digit.
		assertEquals("1990-03-07", text(info, R.id.birthText));
		type(info, R.id.idcardEdit, MAN_ID);
		assertEquals("男", selected(info, R.id.spinner4));
		assertEquals("1988-11-12", text(info, R.id.birthText));

		// Source 1 is the camera entry. choosePicture then expects the crop to read the camera's
		// output file instead of a gallery URI.
		choosePicture(info, 1, pictureBytes());
		// This number differs from MAN_ID only in its last character, and saving must reject it.
		type(info, R.id.idcardEdit, "310115198811120138");
		// Clearing earlier toasts lets the synchronous check below see only the validation
		// message. The rejection shows without any server call.
		ShadowToast.reset();
		tap(info, R.id.rightbtn2);
		assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logOutFromTheProfile() throws Exception {
		MainActivity main = logIn(startApp(), account("冯八"), PW);
		UserinfoActivity info = openFromMeGrid(main, 5);
		tap(info, R.id.logout_btn);
		clickOk();
		// Confirming logout must close the profile and clear the login flag on the shared user
		// object.
		assertTrue(info.isFinishing());
		assertFalse(KstoneApplication.mUser.isLogin);
		resume(main);
		View me = meTab(main);
		// After logout the Me header is empty, and the profile cell leads to login again.
		assertEquals("", text(me, R.id.user_name));
		((AdapterView<?>) me.findViewById(R.id.gridview)).performItemClick(null, 5, 5);
		started(main, LoginActivity.class);
	}

	// ------------------------------------------------------------ enrolment

	@Test
	public void enrolmentRegistersAndSignsUpForAFreeCourse() throws Exception {
		MainActivity main = startApp();
		BankNamedActivity bank = openFromHomeCell(main);
		// The number is unique per run: 136 followed by eight digits of the microsecond clock. For
		// example, 123456789012 microseconds gives 56789012, so the phone is 13656789012.
		String phone = "136" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
		type(bank, R.id.phoneEdit, phone);
		tap(bank, R.id.getCodeBtn);
		assertEquals(bank.getString(R.string.progressdialog_code_send), waitForToast());
		// After sending the code, the app fills the code box itself with the code the server
		// issued for this phone.
		assertEquals(QsjyServer.verifyCode(phone), text(bank, R.id.codeEdit));
		type(bank, R.id.passwordEdit, PW);
		tap(bank, R.id.rightbtn2);
		// The app finishes the first step only after the server registers the phone. Waiting for
		// that finish ensures the next activity has started.
		BankNamedStep2Activity step2 = nextWhenStarted(bank);

		BankNamedStep2SaveActivity save = fillStep2(step2, "陈九");
		Intent sent = save.getIntent();
		assertEquals("1", sent.getStringExtra("sex"));
		assertEquals("1992-05-06", sent.getStringExtra("birthday"));
		// The two setSelection calls in fillStep2 produce orgid "2" and education "13". Sex "1"
		// and the birthday come from WOMAN_ID.
		assertEquals("2", sent.getStringExtra("orgid"));
		assertEquals("13", sent.getStringExtra("education"));
		BankNamedStep3Activity step3 = saveRegion(save);
		// The image in step 3 shows for a newly registered user. For a user who logged in through
		// the enrolment screen it is hidden.
		assertEquals(View.VISIBLE, step3.findViewById(R.id.image).getVisibility());
		JSONObject saved = user(phone);
		assertEquals("陈九", saved.getString("realname"));
		// saveRegion leaves the first district selected, and the server records its id 10101.
		assertEquals("10101", saved.getString("areaid"));

		signUp(step3, "新员工入职培训");
		assertEquals("报名成功", waitForToast());
		// A free course succeeds at sign-up and closes step 3 without a payment screen.
		assertTrue(step3.isFinishing());

		resume(main);
		// Me grid position 0 lists the user's courses.
		Activity courses = openFromMeGrid(main, 0);
		final ListView list = (ListView) courses.findViewById(R.id.list1);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The count includes the list's header and footer, so more than two means at least
				// one course row has arrived.
				return list.getAdapter().getCount() > 2;
			}
		});
		// Positions count from the header view, so 1 is the first course row.
		assertEquals("新员工入职培训", rowText(list, 1, R.id.titleText));
	}

	@Test
	public void enrolmentLogsInAndAPaidOrderGoesToPayment() throws Exception {
		String phone = account("褚十");
		MainActivity main = startApp();
		BankNamedActivity bank = openFromHomeCell(main);
		tap(bank, R.id.login_btn);
		type(bank, R.id.loginUserEdit, phone);
		type(bank, R.id.loginPassEdit, PW);
		tap(bank, R.id.rightbtn2);
		BankNamedStep3Activity step3 = nextWhenStarted(bank);
		// Step 3 receives isLogin 1 when reached through the login form. The register path leaves
		// that extra unset.
		assertEquals(1, step3.getIntent().getIntExtra("isLogin", 0));
		assertEquals(View.GONE, step3.findViewById(R.id.image).getVisibility());

		signUp(step3, "高效沟通");
		// A paid course opens the payment screen instead of finishing. The price extra is the
		// course price as a decimal string.
		TrainCoursePayActivity pay = nextWhenStarted(step3);
		assertEquals("199.0", pay.getIntent().getStringExtra("orderprice"));
		ShadowToast.reset();
		tap(pay, R.id.pay_btn);
		// With no payment made, tapping pay shows a toast at once, keeps the screen open and adds
		// nothing to the user's courses.
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
		assertFalse(myCourses(phone).contains("高效沟通"));

		resume(main);
		((AdapterView<?>) main.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		started(main, BankNamedStep3Activity.class);
	}

	@Test
	public void enrolmentRefusals() throws Exception {
		MainActivity main = startApp();
		BankNamedActivity bank = openFromHomeCell(main);
		// Five digits is not a valid phone number. The button stays enabled with its original
		// label, so no countdown started.
		type(bank, R.id.phoneEdit, "12345");
		tap(bank, R.id.getCodeBtn);
		assertEquals("请输入正确的手机号码", waitForToast());
		assertTrue(bank.findViewById(R.id.getCodeBtn).isEnabled());
		assertEquals(bank.getString(R.string.getcode), text(bank, R.id.getCodeBtn));

		String phone = newAccount(PW);
		// A number that is already registered gets a dialog instead of a code. Pressing OK reveals
		// the login form.
		type(bank, R.id.phoneEdit, phone);
		tap(bank, R.id.getCodeBtn);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		clickOk();
		assertEquals(View.VISIBLE, bank.findViewById(R.id.loginLayout).getVisibility());

		// a user without an organisation goes from the login to step 2
		type(bank, R.id.loginUserEdit, phone);
		type(bank, R.id.loginPassEdit, PW);
		tap(bank, R.id.rightbtn2);
		BankNamedStep2Activity step2 = nextWhenStarted(bank);
		waitForSpinners(step2, R.id.spinner1, R.id.spinner3, R.id.spinner4);
		// TYPO_ID in step 2 must give the same sex and birth date as it does on the profile
		// screen.
		type(step2, R.id.cardNoEdit, TYPO_ID);
		assertEquals("男", selected(step2, R.id.spinner2));
		assertEquals("1990-03-07", text(step2, R.id.dateEdit));
		BankNamedStep2SaveActivity save;
		// holding the stand-in's lock keeps its answers back: the region spinners are still empty
		synchronized (QsjyServer.class) {
			save = fillStep2(step2, "卫十一");
			ShadowToast.reset();
			tap(save, R.id.rightbtn2);
			// The refusal is read synchronously because the empty-region check happens on tap,
			// before any request.
			assertEquals("地区不能为空", ShadowToast.getTextOfLatestToast());
		}
		// The lock is released here, so saveRegion can wait for the district spinner to fill and
		// then save.
		BankNamedStep3Activity step3 = saveRegion(save);

		// check only ticks the box. The confirm inside the lock sends the sign-up while the server
		// cannot answer.
		check(step3, "新员工入职培训");
		synchronized (QsjyServer.class) { // the sign-up goes out, then the stand-in refuses the payment
			confirm(step3);
			// The password changes before the server answers, so the request made after the
			// sign-up carries a password the server rejects.
			KstoneApplication.mUser.password = "changed";
		}
		assertEquals("用户验证失败，请重新登录", waitForToast());
		// The refusal keeps step 3 open and leaves the course off the user's list.
		assertFalse(step3.isFinishing());
		assertFalse(myCourses(phone).contains("新员工入职培训"));
	}

	// ------------------------------------------------------------ account and points

	@Test
	public void myAccountShowsTheBalanceAndItsEntries() throws Exception {
		MainActivity main = logIn(startApp(), newAccount(PW), PW);
		Activity account = openFromMeGrid(main, 2);
		assertEquals("100", text(account, R.id.jiangli));
		// The card entry of the account screen is hidden for this user.
		assertEquals(View.GONE, account.findViewById(R.id.me_zh_mycard).getVisibility());
		tap(account, R.id.me_zh_jlmx);
		started(account, RewardDetailActivity.class);
		tap(account, R.id.me_zh_jlzz);
		started(account, RewardDonationActivity.class);
	}

	@Test
	public void pointsDetailShowsSpentAndEarned() throws Exception {
		String phone = newAccount(PW), other = newAccount(PW);
		// Spending 30 before the screen opens gives the spent tab one row and the earned tab the
		// 100-point registration reward.
		transfer(phone, other, 30);
		MainActivity main = logIn(startApp(), phone, PW);
		meTab(main).findViewById(R.id.me_jifen).performClick();
		RewardDetailActivity detail = next(main);
		ListView list = waitForRows(detail, 1);
		// The detail masks the other phone differently from the Me header: substring(7) keeps four
		// digits, as in "136****5678".
		assertEquals("积分转赠给" + other.substring(0, 3) + "****" + other.substring(7), rowText(list, 1, R.id.title));
		assertEquals("-30", rowText(list, 1, R.id.score));
		// textView2 in the action bar switches the list to its other tab. The rows are reloaded,
		// hence the second wait.
		detail.getActionBar().getCustomView().findViewById(R.id.textView2).performClick();
		list = waitForRows(detail, 1);
		assertEquals("新用户注册奖励", rowText(list, 1, R.id.title));
		assertEquals("+100", rowText(list, 1, R.id.score));
	}

	@Test
	public void transferPointsToAnotherUser() throws Exception {
		String phone = newAccount(PW), to = account("钱二");
		MainActivity main = logIn(startApp(), phone, PW);
		Activity account = openFromMeGrid(main, 2);
		tap(account, R.id.me_zh_jlzz);
		RewardDonationActivity donation = next(account);
		assertEquals("100", text(donation, R.id.jiangli));
		// A fresh user has no recent recipients yet, so the recipients grid is hidden.
		assertEquals(View.GONE, donation.findViewById(R.id.gridview).getVisibility());

		// lookUp returns only once the recipient's answer is stored, so the confirmation below can
		// show the name.
		lookUp(donation, to);
		send(donation, "101");
		clickOk();
		// 101 is one more than the balance of 100, so the transfer is refused with a toast.
		assertEquals("积分余额不足", waitForToast());
		AlertDialog confirm = send(donation, "30");
		// The confirmation shows the recipient's name with all but the last character masked.
		assertEquals("您确定要向(*二)转赠 30 积分吗？", shadowOf(confirm).getMessage().toString());
		clickOk();
		assertEquals("转赠成功", waitForToast());
		waitUntil(finished(donation));
		// 100 - 30 = 70 for the sender. The recipient, created by account() with 100, ends at 130.
		assertEquals("70", text(donation, R.id.jiangli));
		assertEquals("130", user(to).getString("integraltotal"));
		// The account screen reads its balance again on resume, which is why it shows the new
		// total.
		resume(account);
		assertEquals("70", text(account, R.id.jiangli));
	}

	@Test
	public void recentRecipientsAreKept() throws Exception {
		String first = "13800000003", second = PHONE; // seeded: 王芳, 张三
		MainActivity main = logIn(startApp(), newAccount(PW), PW);
		Activity account = openFromMeGrid(main, 2);
		tap(account, R.id.me_zh_jlzz);
		// Looking up the first number on one donation screen is enough to save it as a recent
		// recipient for the next screen.
		lookUp((RewardDonationActivity) next(account), first);
		tap(account, R.id.me_zh_jlzz);
		RewardDonationActivity donation = next(account);
		AdapterView<?> grid = (AdapterView<?>) donation.findViewById(R.id.gridview);
		// Each grid item is the masked name and the phone, joined by a comma.
		assertEquals("*芳," + first, grid.getItemAtPosition(0));
		lookUp(donation, second);
		grid.performItemClick(null, 0, 0);
		// Tapping a recent recipient fills its number into the phone box.
		assertEquals(first, text(donation, R.id.mobile));
		// kept in the preferences file, not only in memory
		File file = new File(context().getApplicationInfo().dataDir, "shared_prefs/" + context().getPackageName() + ".xml");
		// The "\A" delimiter makes the Scanner return the whole file as one token.
		String saved = new Scanner(file, "UTF-8").useDelimiter("\\A").next();
		assertTrue(saved.contains(first) && saved.contains(second));
	}

	// ------------------------------------------------------------ messages, orders, collections

	@Test
	public void messagesNewestFirst() throws Exception {
		MainActivity main = logIn(startApp(), newAccount(PW), PW);
		meTab(main).findViewById(R.id.message).performClick();
		Activity messages = next(main);
		// Two messages are expected, with the newer one in row 1.
		ListView list = waitForRows(messages, 2);
		assertEquals("积分商城上新", rowText(list, 1, R.id.title));
		assertEquals("积分商城新增多款礼品，快去看看吧。", rowText(list, 1, R.id.content));
		assertEquals("2015-05-20 09:00:00", rowText(list, 1, R.id.time));
		assertEquals("欢迎使用", rowText(list, 2, R.id.title));

		KstoneApplication.mUser.password = "changed"; // the refresh is refused: the rows stay
		ShadowToast.reset();
		// pullDown triggers the list's refresh. The wrong password makes the server refuse it, and
		// the old rows must remain.
		pullDown(list);
		assertEquals("用户验证失败，请重新登录", waitForToast());
		assertEquals("积分商城上新", rowText(list, 1, R.id.title));
	}

	@Test
	public void myOrdersOpenTheCourseAndTheExchange() throws Exception {
		String phone = newAccount(PW);
		// Signing up for course 105 returns an order, and paying it by its orderid puts the course
		// into the user's orders.
		JSONObject order = json(get("qsjy/coursecenter/signupproject.do?proids=105&" + auth(phone))).getJSONArray("resultList").getJSONObject(0);
		get("qsjy/coursecenter/paycourseorder.do?orderid=" + order.getString("orderid") + "&" + auth(phone));
		// Seven gifts of 100 raise the balance to 800 before the two exchanges.
		give(phone, 7);
		exchange(phone, "305");
		exchange(phone, "306");
		MainActivity main = logIn(startApp(), phone, PW);
		Activity orders = openFromMeGrid(main, 4);
		ListView list = waitForRows(orders, 1);
		assertEquals("新员工入职培训", rowText(list, 1, R.id.title));
		// A course order opens the course detail with its proid.
		list.performItemClick(null, 1, 1);
		assertEquals("105", started(orders, TrainCourseDetailBuyActivity.class).getStringExtra("proid"));

		orders.getActionBar().getCustomView().findViewById(R.id.textView2).performClick();
		list = waitForRows(orders, 2);
		list.performItemClick(null, 1, 1);
		IntegralDetailActivity address = next(orders);
		assertEquals("不锈钢保温杯", text(address, R.id.title));
		assertEquals("收获地址：上海市上海市浦东新区世纪大道1号", text(address, R.id.address));
		assertEquals(View.GONE, address.findViewById(R.id.quanmall).getVisibility());
		// An unshipped gift has an empty shipping time.
		assertEquals("发货时间： 发货状态：未发货", text(address, R.id.fhsj));
		list.performItemClick(null, 2, 2);
		IntegralDetailActivity coupon = next(orders);
		assertEquals("话费充值券20元", text(coupon, R.id.title));
		// The coupon code is KS followed by eight digits. A coupon gift hides the address block.
		assertTrue(text(coupon, R.id.quanma).matches("KS\\d{8}"));
		assertEquals(View.GONE, coupon.findViewById(R.id.addressll).getVisibility());
	}

	@Test
	public void myCollectionsOpenTheCourseAndTheGift() throws Exception {
		String phone = newAccount(PW);
		get("qsjy/coursecenter/coursecollect.do?coltype=1&recolid=103&" + auth(phone));
		get("qsjy/coursecenter/coursecollect.do?coltype=2&recolid=304&" + auth(phone));
		MainActivity main = logIn(startApp(), phone, PW);
		Activity verbs = openFromMeGrid(main, 3);
		ListView list = waitForRows(verbs, 1);
		assertEquals("Excel实用技巧", rowText(list, 1, R.id.titleText));
		list.performItemClick(null, 1, 1);
		// The course row opens the course detail with proid, and the gift row opens the exchange
		// detail with id.
		assertEquals("103", started(verbs, TrainCourseDetailBuyActivity.class).getStringExtra("proid"));

		verbs.getActionBar().getCustomView().findViewById(R.id.textView2).performClick();
		list = waitForRows(verbs, 1);
		assertEquals("蓝牙音箱", rowText(list, 1, R.id.title));
		list.performItemClick(null, 1, 1);
		assertEquals("304", started(verbs, ConvertDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void signTaskAndIntegralInfoScreens() throws Exception {
		String phone = newAccount(PW);
		// The transfer gives the points screen a spent row, checked below.
		transfer(phone, newAccount(PW), 30);
		MainActivity main = logIn(startApp(), phone, PW);
		View me = meTab(main);
		me.findViewById(R.id.qiandao).performClick();
		Activity sign = next(main);
		assertTrue(sign instanceof MySignActivity);
		// The sign screen is expected to show 28 cells.
		assertEquals(28, ((AdapterView<?>) sign.findViewById(R.id.gridview)).getCount());
		me.findViewById(R.id.me_mytask).performClick();
		Activity task = next(main);
		assertTrue(task instanceof MyTaskActivity);
		assertEquals(View.VISIBLE, task.findViewById(R.id.item_5).getVisibility());

		// The points screen is opened directly, not from the Me tab.
		IntegralInfoActivity integral = open(IntegralInfoActivity.class, null);
		ListView list = waitForRows(integral, 1);
		assertTrue(rowText(list, 1, R.id.title).startsWith("积分转赠给"));
		integral.getActionBar().getCustomView().findViewById(R.id.textView2).performClick();
		list = waitForRows(integral, 1);
		assertEquals("新用户注册奖励", rowText(list, 1, R.id.title));
	}

	// ------------------------------------------------------------ helpers: screens

	/** Shows the Me tab and returns its view. */
	private View meTab(MainActivity main) {
		// tab_rb3 switches to the Me tab. Idling lets the fragment transaction run before the
		// fragments are searched.
		main.findViewById(R.id.tab_rb3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (f instanceof MeFragment) {
				return f.getView();
			}
		}
		// Reached when no MeFragment is attached after the tab click.
		throw new AssertionError("no Me tab");
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T openFromMeGrid(MainActivity main, int position) {
		((AdapterView<?>) meTab(main).findViewById(R.id.gridview)).performItemClick(null, position, position);
		// The cast is unchecked. A screen of another type fails where the caller assigns it.
		return (T) next(main);
	}

	private BankNamedActivity openFromHomeCell(MainActivity main) {
		((AdapterView<?>) main.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		return next(main);
	}

	/** Pulls the Me tab down: as the gesture ends, the spinner shows and the refresh listener runs. */
	private SwipeRefreshLayout pull(View me) throws Exception {
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) me.findViewById(R.id.swiperefresh);
		// setRefreshing only moves the spinner and never calls the listener. The private listener
		// is therefore read by reflection and called, the same way a finished pull gesture would.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		// Turning the spinner on first puts the view in the state a real pull leaves, so the
		// listener's turning it off is visible.
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		return swipe;
	}

	/** Fills step 2 (a woman's ID number, 本科, 上海浦东分部) and returns step 2b. */
	private BankNamedStep2SaveActivity fillStep2(BankNamedStep2Activity step2, String name) {
		waitForSpinners(step2, R.id.spinner1, R.id.spinner3, R.id.spinner4);
		type(step2, R.id.userNameEdit, name);
		type(step2, R.id.cardNoEdit, WOMAN_ID);
		assertEquals("女", selected(step2, R.id.spinner2));
		assertEquals("1992-05-06", text(step2, R.id.dateEdit));
		((Spinner) step2.findViewById(R.id.spinner3)).setSelection(2);
		((Spinner) step2.findViewById(R.id.spinner4)).setSelection(1);
		type(step2, R.id.emailEdit, "a@example.com");
		tap(step2, R.id.rightbtn2);
		// The Next button must finish step 2. Otherwise no save screen has been started, and next
		// would fail.
		assertTrue(step2.isFinishing());
		return next(step2);
	}

	/** Picks the first district, types the street and saves; returns step 3. */
	private BankNamedStep3Activity saveRegion(BankNamedStep2SaveActivity save) {
		// The district spinner fills last, after the province and city answers. Its first item
		// stays selected.
		waitForSpinners(save, R.id.spra_7);
		type(save, R.id.streetEdit, "世纪大道1号");
		tap(save, R.id.rightbtn2);
		// Toasts from the tap are cleared so the wait reads the toast that follows the OK.
		ShadowToast.reset();
		clickOk();
		assertEquals("保存成功", waitForToast());
		return nextWhenStarted(save);
	}

	private void signUp(BankNamedStep3Activity step3, String course) {
		check(step3, course);
		confirm(step3);
	}

	/** Checks the course's box in step 3 (scrolling the list to each group). */
	private void check(BankNamedStep3Activity step3, String course) {
		// Rows come from a server answer, so the test waits until the expandable list has laid out
		// any child.
		final ExpandableListView list = (ExpandableListView) step3.findViewById(R.id.exlistview);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getChildCount() > 0;
			}
		});
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			// Only laid-out children can be searched. Selecting each group scrolls it into view,
			// and idling lays out its rows before the search.
			list.setSelectedGroup(g);
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView name = (TextView) list.getChildAt(i).findViewById(R.id.TextView01);
				if (name != null && course.equals(name.getText().toString())) {
					// Clicking the row's checkbox selects the course. The first matching visible
					// title wins.
					list.getChildAt(i).findViewById(R.id.cb).performClick();
					return;
				}
			}
		}
		throw new AssertionError("no course " + course);
	}

	private void confirm(BankNamedStep3Activity step3) {
		// Clearing toasts here lets callers wait for the sign-up's own toast.
		ShadowToast.reset();
		tap(step3, R.id.save_btn);
		clickOk();
	}

	private void choosePicture(UserinfoActivity info, int source, byte[] picture) throws Exception {
		// With external storage reported as unmounted the picture flow can fail, so it is set to
		// mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(info, R.id.user_headimg_ll);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		Intent chooser = shadowOf(info).getNextStartedActivityForResult().intent;
		Intent result = null;
		if (source == 0) {
			assertEquals(Intent.ACTION_PICK, chooser.getAction());
			// A gallery pick returns a content URI, which the crop request must take as its input.
			// A camera result carries no intent, so result stays null.
			result = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
		} else {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, chooser.getAction());
		}
		shadowOf(info).receiveResult(chooser, Activity.RESULT_OK, result);
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// For the camera, the crop reads the file the capture intent was told to write, which is
		// its EXTRA_OUTPUT.
		assertEquals(source == 0 ? result.getData() : chooser.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
		// No crop app runs under Robolectric, so the test writes the picture to the crop's output
		// path before answering.
		FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra("output")).getPath());
		out.write(picture);
		out.close();
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
		assertTrue(showsPicture((ImageView) info.findViewById(R.id.user_img)));
	}

	/** Whether the view shows a picture (a bitmap, not one of the app's drawables). */
	private boolean showsPicture(ImageView view) {
		// A resource-made drawable records its resource id. -1 means the bitmap was decoded from
		// data, such as the cropped file or a downloaded avatar.
		return view.getDrawable() instanceof BitmapDrawable && shadowOf(view.getDrawable()).getCreatedFromResId() == -1;
	}

	private void lookUp(RewardDonationActivity donation, final String phone) {
		type(donation, R.id.mobile, phone);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The screen stores each looked-up recipient in the preferences. The phone
				// appearing there shows the server's answer has been handled.
				return MyPreference.getInstance(context()).getIntegralInfo().toString().contains(phone);
			}
		});
	}

	/** Types the points and taps the button; returns the confirmation. */
	private AlertDialog send(RewardDonationActivity donation, String points) {
		type(donation, R.id.me_jifen, points);
		tap(donation, R.id.login);
		// Idling shows the confirmation or runs the balance check before the dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The reset comes after the tap, so a later waitForToast sees only the toast caused by the
		// OK.
		ShadowToast.reset();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void clickOk() {
		// Idling first makes the dialog show, and idling again runs whatever the OK click posted.
		// A missing dialog throws NullPointerException.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private <T extends Activity> T nextWhenStarted(final Activity from) {
		// Waiting for the finish ensures the next activity has already been started from this one.
		waitUntil(finished(from));
		return next(from);
	}

	private Callable<Boolean> finished(final Activity activity) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	private void waitForSpinners(final Activity activity, final int... ids) {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int id : ids) {
					// Any spinner still without items keeps the wait going.
					if (((Spinner) activity.findViewById(id)).getCount() == 0) {
						return false;
					}
				}
				return true;
			}
		});
		// The final idle runs the selection listeners that the filled adapters trigger.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the list (R.id.list1) shows the rows (besides its header and footer). */
	private ListView waitForRows(Activity activity, final int rows) {
		// Idling first lets the screen attach its adapter.
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = (ListView) activity.findViewById(R.id.list1);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Header and footer views are counted by the adapter, so they are subtracted to
				// count data rows only.
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= rows;
			}
		});
		return list;
	}

	private String rowText(ListView list, int position, int id) {
		// A fresh row view is built from the adapter, so rows can be read even if they are not on
		// screen. Positions include the header.
		return text(list.getAdapter().getView(position, null, list), id);
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private String selected(Activity activity, int id) {
		// String.valueOf turns an empty spinner's null selection into "null" instead of throwing.
		return String.valueOf(((Spinner) activity.findViewById(id)).getSelectedItem());
	}

	private Intent started(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The intent must name its component. Implicit intents would throw here.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	// ------------------------------------------------------------ helpers: the stand-in's API

	private static JSONObject json(String body) throws Exception {
		return new JSONObject(body);
	}

	/** The stand-in's record of a fresh account (its login answer). */
	private static JSONObject user(String phone) throws Exception {
		// Logging in with PW returns the account's current server record, including id, points and
		// profile fields.
		return json(get("qsjy/usercenter/userlogin.do?userphone=" + phone + "&password=" + PW)).getJSONArray("resultList").getJSONObject(0);
	}

	private static String auth(String phone) throws Exception {
		// Most server calls identify the user by id and password. The id is fetched again by a
		// login for each call.
		return "userid=" + user(phone).getInt("id") + "&password=" + PW;
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** A fresh account with a name and a whole profile (man, 本科, organisation 2, 上海浦东新区). */
	private static String account(String name) throws Exception {
		// The profile values (sex 0, education 13, orgid 2, area 10101) are the ones the profile
		// and enrolment tests expect to see.
		String phone = newAccount(PW);
		get("qsjy/usercenter/saveuserinfo.do?" + auth(phone) + "&realname=" + enc(name) + "&sex=0&birthday=1988-11-12&cardtype=1&cardno=" + MAN_ID
				+ "&education=13&orgid=2&provinceid=1&cityid=101&areaid=10101&provincename=" + enc("上海市") + "&cityname=" + enc("上海市")
				+ "&areaname=" + enc("浦东新区") + "&address=" + enc("世纪大道1号") + "&email=a@example.com");
		return phone;
	}

	/** The stand-in's answer listing the user's courses. */
	private static String myCourses(String phone) throws Exception {
		String body = get("qsjy/coursecenter/getmycourse.do?" + auth(phone));
		// An info value of "1" marks a successful call. Any other value fails the test before the
		// body is searched.
		assertEquals("1", json(body).getJSONObject("infoMap").getString("info"));
		return body;
	}

	private static void transfer(String from, String to, int points) throws Exception {
		JSONObject a = json(get("qsjy/usercenter/transferintegral.do?" + auth(from) + "&reuserphone=" + to + "&integral=" + points));
		// The call fails the test unless the server reports success, for example when the balance
		// is too low.
		assertEquals("1", a.getJSONObject("infoMap").getString("info"));
	}

	/** Gives the user 100 points from each of n fresh accounts. */
	private static void give(String phone, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			// Each fresh account holds 100 points, so give(phone, 7) adds 700.
			transfer(newAccount(PW), phone, 100);
		}
	}

	private static void exchange(String phone, String gift) throws Exception {
		// The gift list is sent as a URL-encoded JSON array with one entry, count 1.
		String items = enc(new JSONArray().put(new JSONObject().put("giftId", gift).put("count", 1)).toString());
		JSONObject a = json(get("qsjy/gift/exchangeGift.do?" + auth(phone) + "&giftJson=" + items + "&receiveName=" + enc("收货人") + "&receivePhone="
				+ phone + "&provincename=" + enc("上海市") + "&cityname=" + enc("上海市") + "&areaname=" + enc("浦东新区") + "&address=" + enc("世纪大道1号")));
		assertEquals("1", a.getJSONObject("infoMap").getString("info"));
	}

	/** A real picture: one of the stand-in's placeholder PNGs. */
	private static byte[] pictureBytes() throws Exception {
		// start(0) supplies the server's base URL. The PNG it serves gives real image bytes that
		// the app can decode.
		return bytes(QsjyServer.start(0) + "files/img/cc3366.png");
	}

	private static byte[] bytes(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads in 4 KB chunks until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
