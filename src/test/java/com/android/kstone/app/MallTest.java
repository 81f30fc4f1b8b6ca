/*
 * Drives the app's points-mall screens under Robolectric against the QsjyServer that
 * KstoneTestRunner starts, and checks both what the screens show and what the server records
 * afterwards. Tests go through the screen helpers (open the mall tab, open a gift, fill the cart,
 * confirm an exchange, scan a code), which wait on the main looper and the app's request pool
 * because server answers arrive asynchronously. The server helpers at the end call its endpoints
 * directly to make accounts with points, add addresses, and read back points, orders, collections
 * and addresses. Every test that changes server state first makes a fresh account, so tests
 * sharing the one server don't see each other's carts or orders.
 */
package com.android.kstone.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.kstone.app.activity.LoginActivity;
import com.android.kstone.app.activity.convert.ConvertAddAddressActivity;
import com.android.kstone.app.activity.convert.ConvertAddShopCardActivity;
import com.android.kstone.app.activity.convert.ConvertConfirmOrderActivity;
import com.android.kstone.app.activity.convert.ConvertDetailActivity;
import com.android.kstone.app.activity.convert.ConvertSelectAddressActivity;
import com.android.kstone.app.activity.convert.ConvertTypeRewardActivity;
import com.android.kstone.app.activity.me.MyOrderActivity;
import com.android.kstone.app.activity.zxing.MipcaCaptureActivity;
import com.android.kstone.app.fragment.ConvertFragment;
import com.android.kstone.app.fragment.MeFragment;
import com.android.kstone.ui.SlideShowView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The points mall, from the app's start: mall tab, categories, gift detail, collections, cart,
 * exchange (from the cart and "exchange now") with its refusals, addresses, sharing and gift codes.
 * Seeded gifts: row 1 = 301 coupon 300 / 302 physical 800, row 2 = 303 coupon 500 (stock 2) / 304
 * physical 2000, row 3 = 305 coupon 200 (limit 5) / 306 physical 600.
 */
public class MallTest extends AppTestCase {

	/**
	 * Every account here is made with this password, and user() and auth() resend it on each
	 * server call, so the server helpers only work for accounts made by newAccount(PW).
	 */
	private static final String PW = "123456";
	/**
	 * Indexed by the row argument of openGift and addToCart: 0 is the first seeded row (301/302),
	 * 1 the second (303/304), 2 the third (305/306).
	 */
	private static final int[] ROWS = { R.id.grid, R.id.grid2, R.id.grid3 };

	@Test
	public void mallTabShowsBannersAndThreeGiftRows() {
		MainActivity main = startApp();
		View mall = openMall(main);
		final SlideShowView banners = (SlideShowView) mall.findViewById(R.id.slideshowView);
		// The slideshow's first child is its ViewPager; two pages means both banners from the
		// server have been loaded.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ViewPager pager = (ViewPager) banners.getChildAt(0);
				return pager.getAdapter() != null && pager.getAdapter().getCount() == 2;
			}
		});
		// Each of the three rows must hold exactly two seeded gifts.
		for (int row : ROWS) {
			assertEquals(2, grid(mall, row).getAdapter().getCount());
		}
		final GridView second = grid(mall, R.id.grid2);
		// Waits until both cells of the second row are laid out and the second has its server
		// picture, so the click below has a real child view.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return second.getChildCount() == 2 && showsPicture(second.getChildAt(1));
			}
		});
		// Position 1 of the second row is seeded gift 304, which the detail screen receives as its
		// "id" extra.
		second.performItemClick(second.getChildAt(1), 1, 1);
		ConvertDetailActivity detail = next(main);
		assertEquals("304", detail.getIntent().getStringExtra("id"));
	}

	@Test
	public void categoryScreenShowsThreeTabsAndPullToRefreshReloads() {
		MainActivity main = startApp();
		// The third item layout opens the category screen already on tab 2.
		openMall(main).findViewById(R.id.itemLayout3).performClick();
		ConvertTypeRewardActivity types = next(main);
		ViewPager pager = (ViewPager) types.findViewById(R.id.mViewPager);
		assertEquals(2, pager.getCurrentItem());
		// List positions count the header at 0, so position 1 is a tab's first gift and position 2
		// its second.
		assertEquals("不锈钢保温杯", rowText(tabList(types, 2), 2, R.id.titleText));
		assertEquals("电影兑换券", rowText(tabList(types, 1), 1, R.id.titleText));
		pullReloads(tabList(types, 2));
		((RadioGroup) types.findViewById(R.id.rg_nav_content)).getChildAt(1).performClick();
		pullReloads(tabList(types, 1));
		((RadioGroup) types.findViewById(R.id.rg_nav_content)).getChildAt(0).performClick();
		assertEquals(0, pager.getCurrentItem());
		final ListView first = tabList(types, 0);
		// In tab 0 position 1 is gift 301 at 300 points, and position 2 opens gift 302 below.
		assertEquals("300积分", rowText(first, 1, R.id.priceText));
		pullReloads(first);
		first.performItemClick(null, 2, 2);
		ConvertDetailActivity detail = next(types);
		assertEquals("302", detail.getIntent().getStringExtra("id"));
	}

	@Test
	public void giftDetailShowsTheGiftAndChangesTheQuantity() {
		// Row 0, position 0 is gift 301, the 300-point coupon.
		final ConvertDetailActivity detail = openGift(startApp(), 0, 0);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return showsPicture(detail.getWindow().getDecorView());
			}
		});
		assertEquals("咖啡兑换券", text(detail, R.id.titleText));
		assertEquals("全国门店通用中杯咖啡一杯", text(detail, R.id.descText));
		assertEquals("300", text(detail, R.id.priceText));
		// Only a lower bound is checked for this count.
		assertTrue(Integer.parseInt(text(detail, R.id.pepoleNumText)) >= 12);
		assertEquals("1", text(detail, R.id.numberEdit));
		tap(detail, R.id.plusBtn);
		tap(detail, R.id.plusBtn);
		assertEquals("3", text(detail, R.id.numberEdit));
		tap(detail, R.id.minusBtn);
		assertEquals("2", text(detail, R.id.numberEdit));
		// Quantity goes 2, 1, 0 and then stays at 0 on the third tap, so minus never goes below
		// zero.
		for (int i = 0; i < 3; i++) {
			tap(detail, R.id.minusBtn);
		}
		assertEquals("0", text(detail, R.id.numberEdit));
	}

	@Test
	public void collectAndUncollectAGiftAfterLoggingIn() throws Exception {
		String phone = newAccount(PW);
		MainActivity main = startApp();
		ConvertDetailActivity detail = openGift(main, 0, 1);
		// Clears earlier dialogs so the latest dialog is the login prompt raised by this tap.
		ShadowAlertDialog.reset();
		tap(detail, R.id.shoucang_btn);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你需要先登录", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the dialog's click handler so the login screen is actually started before next()
		// looks for it.
		shadowOf(Looper.getMainLooper()).idle();
		final LoginActivity login = next(detail);
		type(login, R.id.login_editView_userName, phone);
		type(login, R.id.login_editView_password, PW);
		tap(login, R.id.login_btn_login);
		// The login screen closing means the server's login answer arrived and was handled.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return login.isFinishing();
			}
		});
		resume(detail);

		ShadowToast.reset();
		tap(detail, R.id.shoucang_btn);
		assertEquals("收藏成功", waitForToast());
		// Gift 302 (row 0, position 1) is the only collected id, and after the second tap the list
		// is empty.
		assertEquals("302", collected(phone));
		ShadowToast.reset();
		tap(detail, R.id.shoucang_btn);
		assertEquals("取消收藏成功", waitForToast());
		assertEquals("", collected(phone));
	}

	@Test
	public void cartAddsChangesDeletesAndSelects() {
		MainActivity main = logIn(startApp(), newAccount(PW), PW);
		ConvertDetailActivity coffee = openGift(main, 0, 0);
		// Quantity 2 of coupon 301 is added, so the cart badge reads 2.
		tap(coffee, R.id.plusBtn);
		tap(coffee, R.id.addcard_btn);
		assertEquals("2", barText(coffee, R.id.cardnum));
		coffee.finish();
		// Row index 2 is the third mall row, so this is gift 305 at 200 points; the badge sums
		// quantities, 2 + 1 = 3.
		ConvertDetailActivity phone = openGift(main, 2, 0);
		tap(phone, R.id.addcard_btn);
		assertEquals("3", barText(phone, R.id.cardnum));
		resume(main);
		assertEquals("3", barText(main, R.id.cardnum));

		// Only the type of the screen is checked here; the rest of the test uses the cart opened
		// from the detail bar.
		tapBar(main, R.id.rightbtn); // the mall bar's cart
		assertTrue(next(main) instanceof ConvertAddShopCardActivity);
		tapBar(phone, R.id.rightbtn); // the detail bar's cart
		final ConvertAddShopCardActivity cart = next(phone);
		final ListView list = (ListView) cart.findViewById(R.id.list);
		assertEquals(3, list.getCount()); // two gifts and the totals
		assertEquals("3", footer(cart, R.id.numText));
		// Footer and bottom total both read 2 × 300 + 1 × 200 = 800.
		assertEquals(800, (int) Double.parseDouble(footer(cart, R.id.priceText)));
		assertEquals(800, (int) Double.parseDouble(total(cart)));

		// Raising coupon 301 to 3 makes the total 3 × 300 + 200 = 1100.
		row(list, 0).findViewById(R.id.plusBtn).performClick();
		assertEquals("3", ((TextView) row(list, 0).findViewById(R.id.numberEdit)).getText().toString());
		assertEquals("4", footer(cart, R.id.numText));
		assertEquals(1100, (int) Double.parseDouble(total(cart)));
		// Adds gift 306 (600 points) so the cart holds three gifts before two are deleted.
		addToCart(main, 2, 1, 1);
		resume(cart);
		row(list, 1).findViewById(R.id.delButton).performClick();
		// Uses getChildAt instead of row() because row() idles the main looper, which would let
		// the first deletion finish before the second tap.
		list.getChildAt(2).findViewById(R.id.delButton).performClick(); // while the first row still collapses
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Advances the looper in 50 ms steps so the collapse animations can end and the
				// rows leave the adapter.
				shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
				return list.getCount() == 2;
			}
		});
		assertEquals("咖啡兑换券", ((TextView) row(list, 0).findViewById(R.id.titleText)).getText().toString());
		// Only coupon 301 remains: 3 × 300 = 900.
		assertEquals(900, (int) Double.parseDouble(footer(cart, R.id.priceText)));

		tapBar(cart, R.id.rightbtn); // edit
		// Edit mode shows a checkbox per row and resets the footer to a selection count of 0.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.checkBox).getVisibility());
		assertEquals("已选", footer(cart, R.id.descText));
		assertEquals("0", footer(cart, R.id.numText));
		((CheckBox) row(list, 0).findViewById(R.id.checkBox)).setChecked(true);
		// Checking the only gift selects its quantity 3 and 900 points, which also checks the
		// screen's first checkbox.
		assertEquals("3", footer(cart, R.id.numText));
		assertEquals(900, (int) Double.parseDouble(total(cart)));
		assertTrue(((CheckBox) cart.findViewById(R.id.checkBox)).isChecked());
		tapBar(cart, R.id.rightbtn2);
		ConvertConfirmOrderActivity order = next(cart);
		// The chosen ids reach the confirm screen comma-terminated, one per checked gift.
		assertEquals("301,", order.getIntent().getStringExtra("ids"));
		assertEquals("900", total(order));
		resume(main);
		// Opening the confirm screen leaves the cart as it was, so the badge still reads 3.
		assertEquals("3", barText(main, R.id.cardnum));
	}

	@Test
	public void exchangeChosenCartItemsAtAPickedAddress() throws Exception {
		String phone = accountWith(800);
		// Two server-side addresses; the first one added is expected to show first on the confirm
		// screen.
		address(phone, "张三丰", "13911112222", "100000", 2, "北京市", 201, "北京市", 20101, "朝阳区", "建国路1号");
		address(phone, "李四", "13933334444", "510000", 3, "广东省", 301, "广州市", 30101, "天河区", "天河路2号");
		MainActivity main = logIn(startApp(), phone, PW);
		// Cart rows become 301 (300), 305 (200) and 306 (600); rows 1 and 2 are chosen below, 200
		// + 600 = 800, exactly the account's points.
		addToCart(main, 0, 0, 1);
		addToCart(main, 2, 0, 1);
		addToCart(main, 2, 1, 1);
		resume(main);
		tapBar(main, R.id.rightbtn);
		ConvertAddShopCardActivity cart = next(main);
		ListView list = (ListView) cart.findViewById(R.id.list);
		tapBar(cart, R.id.rightbtn);
		((CheckBox) row(list, 1).findViewById(R.id.checkBox)).setChecked(true);
		((CheckBox) row(list, 2).findViewById(R.id.checkBox)).setChecked(true);
		tapBar(cart, R.id.rightbtn2);
		final ConvertConfirmOrderActivity order = next(cart);
		assertEquals("800", total(order));
		// A physical gift is chosen, so the confirm list carries an address row as well.
		assertEquals(4, ((ListView) order.findViewById(R.id.list)).getCount()); // address, two gifts, total
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The address row fills in only after the server's address answer, so the test
				// waits for the first address's name.
				return order.findViewById(R.id.nameText) != null && text(order, R.id.nameText).equals("收货人:张三丰");
			}
		});

		tap(order, R.id.addressLayout);
		final ConvertSelectAddressActivity picker = next(order);
		ListView addresses = waitForRows((ListView) picker.findViewById(R.id.list11), 2);
		assertEquals("李四", rowText(addresses, 1, R.id.nameText));
		addresses.performItemClick(null, 1, 1);
		assertTrue(picker.isFinishing());
		// Robolectric does not hand a finished activity's result back by itself, so the picker's
		// result is delivered to the confirm screen here.
		shadowOf(order).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		resume(order);
		settle();
		assertEquals("李四", text(order, R.id.nameText));
		assertEquals("收货地址:广东省广州市天河区天河路2号", text(order, R.id.addressText));

		exchange(order);
		// 800 points spent on 800, and one order per gift.
		assertEquals(0, points(phone));
		JSONArray orders = orders(phone);
		assertEquals(2, orders.length());
		for (int i = 0; i < 2; i++) {
			JSONObject o = orders.getJSONObject(i);
			// Only the physical gift 306 carries the picked address in its order.
			if (o.getString("giftid").equals("306")) {
				assertEquals("李四", o.getString("username"));
				assertEquals("510000", o.getString("zipcode"));
			}
		}
		resume(cart);
		// The two exchanged gifts leave the cart; coupon 301 and the totals row remain.
		assertEquals(2, list.getCount()); // the coffee coupon and the totals
		assertEquals("咖啡兑换券", ((TextView) row(list, 0).findViewById(R.id.titleText)).getText().toString());

		resume(main);
		main.findViewById(R.id.tab_rb3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Item 4 of the Me tab's grid opens the order list; the bar's second text switches it to
		// the list holding these orders.
		GridView me = (GridView) fragment(main, MeFragment.class).getView().findViewById(R.id.gridview);
		me.performItemClick(null, 4, 4);
		MyOrderActivity myOrders = next(main);
		myOrders.getActionBar().getCustomView().findViewById(R.id.textView2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = waitForRows((ListView) myOrders.findViewById(R.id.list1), 2);
		String[] titles = { rowText(rows, 1, R.id.title), rowText(rows, 2, R.id.title) };
		// Sorted because the two orders may come back in either order.
		Arrays.sort(titles);
		assertEquals(Arrays.asList("不锈钢保温杯", "话费充值券20元"), Arrays.asList(titles));
		// Finds whichever row holds the cup (gift 306) and checks its detail shows the picked
		// address.
		int cup = rowText(rows, 1, R.id.title).equals("不锈钢保温杯") ? 1 : 2;
		rows.performItemClick(null, cup, cup);
		assertEquals("收获地址：广东省广州市天河区天河路2号", text(next(myOrders), R.id.address));
	}

	@Test
	public void exchangeNowACouponLeavesTheCartAlone() throws Exception {
		// 400 points pays for two of coupon 305 at 200 each.
		String phone = accountWith(400);
		MainActivity main = logIn(startApp(), phone, PW);
		ConvertDetailActivity detail = openGift(main, 2, 0);
		// Puts one 305 in the cart, which the later badge check proves exchange-now leaves
		// untouched.
		tap(detail, R.id.addcard_btn);
		type(detail, R.id.numberEdit, "0");
		ShadowToast.reset();
		tap(detail, R.id.convert_btn);
		assertEquals("请输入有效数量", waitForToast());
		// A zero quantity is refused on the screen, so no confirm screen is started.
		assertNull(shadowOf(detail).getNextStartedActivity());

		type(detail, R.id.numberEdit, "2");
		tap(detail, R.id.convert_btn);
		ConvertConfirmOrderActivity order = nextAfterAnswer(detail);
		ListView items = (ListView) order.findViewById(R.id.list);
		// A coupon needs no address, so the list holds only the gift and the total row.
		assertEquals(2, items.getCount()); // no address for a coupon: the gift and the total
		assertEquals("2", ((TextView) row(items, 0).findViewById(R.id.numberEdit)).getText().toString());
		assertEquals("400", total(order));
		exchange(order);
		assertEquals(0, points(phone));
		// One code per coupon, comma-joined, so a quantity of 2 gives two codes.
		assertEquals(2, orders(phone).getJSONObject(0).getString("code").split(",").length);
		resume(detail);
		assertEquals("1", barText(detail, R.id.cardnum));
	}

	@Test
	public void addressesAddEditDefaultDeleteThenExchangeNow() throws Exception {
		// 600 points pays exactly for gift 306, a physical gift, so an address is required.
		final String phone = accountWith(600);
		MainActivity main = logIn(startApp(), phone, PW);
		ConvertDetailActivity detail = openGift(main, 2, 1);
		tap(detail, R.id.convert_btn);
		// With no saved address, exchange now leads to the address picker instead of the confirm
		// screen.
		ConvertSelectAddressActivity picker = nextAfterAnswer(detail); // no address yet
		tap(picker, R.id.okbtn);
		final ConvertAddAddressActivity add = next(picker);
		// Region spinners fill one after another from server answers, so each pick waits for its
		// list.
		pick(add, R.id.spra_5, "广东省");
		pick(add, R.id.spra_6, "深圳市");
		pick(add, R.id.spra_7, "南山区");
		type(add, R.id.phoneEdit, "13955556666");
		type(add, R.id.codeEdit, "518000");
		type(add, R.id.streetEdit, "科技园1号");
		ShadowToast.reset();
		tapBar(add, R.id.rightbtn2);
		// Every field but the name is filled, so this refusal is about the empty name alone.
		assertEquals("收货人姓名不能为空", waitForToast());
		type(add, R.id.nameEdit, "王五");
		ShadowToast.reset();
		tapBar(add, R.id.rightbtn2);
		assertEquals("添加成功", waitForToast());
		assertTrue(add.isFinishing());
		// A second address added on the server gives the picker two rows to swipe.
		address(phone, "赵六", "13977778888", "200120", 1, "上海市", 101, "上海市", 10101, "浦东新区", "世纪大道2号");
		resume(picker);
		final ListView list = waitForRows((ListView) picker.findViewById(R.id.list11), 2);
		assertEquals("广东省深圳市南山区科技园1号", rowText(list, 0, R.id.addressText));

		ShadowToast.reset();
		// Menu item 0 on row 1 makes the server-added address the default.
		swipeMenu(list, 1, 0); // default
		assertEquals("设置成功", waitForToast());
		assertEquals("赵六", defaultAddress(phone));
		// Menu item 1 on row 0 opens the app-added address for editing.
		swipeMenu(list, 0, 1); // edit
		final ConvertAddAddressActivity edit = next(picker);
		assertEquals("王五", text(edit, R.id.nameEdit));
		// The edit form reloads its region spinners asynchronously; renaming before the area
		// spinner settles could save a different area.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Spinner areas = (Spinner) edit.findViewById(R.id.spra_7);
				return areas.getCount() > 0 && "南山区".equals(areas.getSelectedItem());
			}
		});
		settle();
		type(edit, R.id.nameEdit, "王五一");
		ShadowToast.reset();
		tapBar(edit, R.id.rightbtn2);
		assertEquals("修改成功", waitForToast());
		resume(picker);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rowText(list, 0, R.id.nameText).equals("王五一");
			}
		});
		// Menu item 2 deletes row 1; the list drops at once, while the server's copy is awaited
		// separately below.
		swipeMenu(list, 1, 2); // delete
		assertEquals(1, list.getCount());
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return addresses(phone).length() == 1;
			}
		});

		// Tapping an address in the picker goes straight to the confirm screen with that address.
		list.performItemClick(null, 0, 0);
		ConvertConfirmOrderActivity order = next(picker);
		assertEquals("王五一", text(order, R.id.nameText));
		assertEquals("600", total(order));
		exchange(order);
		assertEquals(0, points(phone));
		JSONObject o = orders(phone).getJSONObject(0);
		assertEquals("王五一", o.getString("username"));
		assertEquals("518000", o.getString("zipcode"));
	}

	@Test
	public void exchangeRefusalsFromTheServerAndTheScreen() throws Exception {
		// A fresh account has 100 points and no address, so each refusal below has a single cause.
		String phone = newAccount(PW); // 100 points, no address
		MainActivity main = logIn(startApp(), phone, PW);
		// Six of coupon 305 exceed its per-person limit of 5, which the server refuses.
		assertEquals("《话费充值券20元》每人限兑5件", exchangeNow(openGift(main, 2, 0), "6"));

		addToCart(main, 2, 0, 1);
		addToCart(main, 2, 1, 1);
		resume(main);
		tapBar(main, R.id.rightbtn);
		ConvertAddShopCardActivity cart = next(main);
		// Confirms the whole cart, including physical gift 306, for which no address exists.
		tap(cart, R.id.okbtn); // the whole cart
		ConvertConfirmOrderActivity all = next(cart);
		settle();
		ShadowToast.reset();
		tap(all, R.id.okbtn);
		// The missing address is refused on the screen itself, so the toast is read at once
		// without waiting for a server answer.
		assertEquals("请选择收货人地址", ShadowToast.getTextOfLatestToast());
		all.finish();
		tapBar(cart, R.id.rightbtn);
		((CheckBox) row((ListView) cart.findViewById(R.id.list), 0).findViewById(R.id.checkBox)).setChecked(true);
		tapBar(cart, R.id.rightbtn2);
		ConvertConfirmOrderActivity couponOnly = next(cart);
		assertEquals(2, ((ListView) couponOnly.findViewById(R.id.list)).getCount()); // no address asked
		ShadowToast.reset();
		tap(couponOnly, R.id.okbtn);
		assertEquals("积分不足", waitForToast());

		// Neither refusal may spend points or create orders.
		assertEquals(100, points(phone));
		assertEquals(0, orders(phone).length());
	}

	@Test
	public void shareAGiftToWeChat() {
		ConvertDetailActivity detail = openGift(startApp(), 0, 0);
		// Scene 0 and 1 are the first two items of the share choice; item 1 is the moments option
		// whose label is checked.
		for (int scene = 0; scene < 2; scene++) {
			ShadowAlertDialog.reset();
			// Log cleared each pass so the first WXAPI entry belongs to this share.
			ShadowLog.clear();
			tap(detail, R.id.share_btn);
			AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("微信朋友圈", shadowOf(choice).getItems()[1].toString());
			shadowOf(choice).clickOnItem(scene);
			String shared = ShadowLog.getLogsForTag("WXAPI").get(0).msg;
			assertTrue(shared, shared.contains(scene == 0 ? "scene=session" : "scene=timeline"));
			assertTrue(shared, shared.contains("description=全国门店通用中杯咖啡一杯"));
			assertTrue(shared, shared.contains("thumb=150x150"));
		}
	}

	@Test
	public void scanAGiftCodeRedeemsItOnce() throws Exception {
		// 200 points buys exactly one coupon 305, whose code the app then scans.
		String phone = accountWith(200);
		String code = exchangeOnServer(phone, "305");
		MainActivity main = logIn(startApp(), phone, PW);
		// The capture screen needs the camera permission to open its camera.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		assertEquals("兑换码验证成功", scan(main, code));
		// The same code scanned twice: the first redeems it, the second is refused.
		assertEquals("该兑换码已使用", scan(main, code));
	}

	// ------------------------------------------------------------------ helpers: screens

	private View openMall(MainActivity main) {
		// Idles so the tab's fragment transaction is committed before the fragment is looked up.
		main.findViewById(R.id.tab_rb2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return fragment(main, ConvertFragment.class).getView();
	}

	/** Whether the view's R.id.image shows a picture from the stand-in (64x64), not the placeholder. */
	private static boolean showsPicture(View view) {
		ImageView image = (ImageView) view.findViewById(R.id.image);
		// A null drawable fails the instanceof check, so an image not yet set counts as no
		// picture.
		return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64;
	}

	private Fragment fragment(Activity activity, Class<? extends Fragment> cls) {
		for (Fragment f : activity.getFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return f;
			}
		}
		// Fails the test with the missing fragment's name instead of returning null.
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/** A gift row of the mall tab, once its gifts have arrived. */
	private GridView grid(View mall, int id) {
		final GridView grid = (GridView) mall.findViewById(id);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The adapter appears only once the row's gifts have arrived from the server.
				return grid.getAdapter() != null;
			}
		});
		return grid;
	}

	/** Opens gift pos of mall row (0-2) and waits for its detail. */
	private ConvertDetailActivity openGift(MainActivity main, int row, int pos) {
		// Opens the mall tab again each time, so callers can come from any tab.
		GridView grid = grid(openMall(main), ROWS[row]);
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
		final ConvertDetailActivity detail = next(main);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A non-empty title means the detail answer arrived and was shown.
				return text(detail, R.id.titleText).length() > 0;
			}
		});
		return detail;
	}

	private void addToCart(MainActivity main, int row, int pos, int quantity) {
		ConvertDetailActivity detail = openGift(main, row, pos);
		type(detail, R.id.numberEdit, String.valueOf(quantity));
		tap(detail, R.id.addcard_btn);
		// Leaves with the bar's back button; the detail screen must close so later openGift calls
		// start a new one.
		tapBar(detail, R.id.leftbtn);
		assertTrue(detail.isFinishing());
	}

	/** "Exchange now" with a quantity, then confirm; returns the refusal shown. */
	private String exchangeNow(ConvertDetailActivity detail, String quantity) {
		type(detail, R.id.numberEdit, quantity);
		tap(detail, R.id.convert_btn);
		ConvertConfirmOrderActivity order = nextAfterAnswer(detail);
		settle();
		ShadowToast.reset();
		tap(order, R.id.okbtn);
		String refusal = waitForToast();
		// A refused exchange keeps the confirm screen open; it is then finished so it does not
		// linger behind later screens.
		assertFalse(order.isFinishing());
		order.finish();
		return refusal;
	}

	/** Confirms the order, accepts "兑换成功" and sees the screen close. */
	private void exchange(ConvertConfirmOrderActivity order) {
		ShadowAlertDialog.reset();
		tap(order, R.id.okbtn);
		// The success dialog appears only after the server's answer, so the test waits for it.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("兑换成功", shadowOf(done).getMessage());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(order.isFinishing());
	}

	/** Scans a QR code holding text from the main screen's scan button; returns the message shown. */
	private String scan(MainActivity main, String text) throws Exception {
		// Switches to the first tab before tapping the main bar's left button, which opens the
		// capture screen.
		main.findViewById(R.id.tab_rb1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tapBar(main, R.id.leftbtn);
		final MipcaCaptureActivity capture = next(main);
		// The capture screen keeps its Camera in a private field; the test reads it to feed a
		// preview frame and to match the preview size.
		Field f = MipcaCaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return capture.isFinishing();
			}
		});
		// Cleared just before the result is delivered so the toast read is the one that answers
		// this scan.
		ShadowToast.reset();
		// The capture result is delivered to the main screen by hand, as Robolectric does not
		// route it.
		shadowOf(main).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		return waitForToast();
	}

	/** An NV21 preview frame showing a QR code of text. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
		// NV21 holds width × height luma bytes then half as many interleaved chroma bytes; a 640 ×
		// 480 preview gives 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// 128 makes the chroma neutral, so the frame is grey-scale and only luma carries the code.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// The code is a height-sized square at the left; dark modules are 0, everything
				// else 255, and the guard keeps x inside the matrix.
				frame[y * width + x] = x < qr.getWidth() && qr.get(x, y) ? 0 : (byte) 255;
			}
		}
		return frame;
	}

	/** Picks a name on a region spinner once it is listed and the lists it filled before have arrived. */
	private void pick(Activity activity, int spinnerId, final String name) {
		final Spinner spinner = (Spinner) activity.findViewById(spinnerId);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int i = 0; i < spinner.getCount(); i++) {
					if (name.equals(spinner.getItemAtPosition(i))) {
						return true;
					}
				}
				return false;
			}
		});
		// Lets answers already requested land first, so a late list answer cannot reset the
		// spinner after the selection.
		settle();
		// No break, so if a name were listed twice the last match would be selected.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (name.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
			}
		}
		// Delivers the selection callbacks, which may request the next spinner's list.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Swipes a row of the address list left and taps menu item index. */
	private void swipeMenu(ListView list, int position, int index) {
		ViewGroup row = (ViewGroup) row(list, position);
		long t = SystemClock.uptimeMillis();
		float y = row.getTop() + row.getHeight() / 2f;
		// A left swipe from x 600 to 100: ten moves of 50 px at 50 ms steps, down at 0 ms and up
		// at 600 ms.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, y, 0));
		for (int x = 550; x >= 100; x -= 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600 - x, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, y, 0));
		((ViewGroup) row.getChildAt(1)).getChildAt(index).performClick();
	}

	/** Pulls a tab's list: it is reloaded, not added again (header, two gifts, footer). */
	private void pullReloads(final ListView list) {
		// Reference comparison: a reload puts new item objects in the adapter, while an unchanged
		// list keeps the same one.
		final Object before = list.getAdapter().getItem(1);
		pullDown(list);
		// Three seconds of looper time let the pull-to-refresh delay pass before the reload is
		// awaited.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getItem(1) != before;
			}
		});
		// Still a header, two gifts and a footer, so the pull replaced the rows instead of adding
		// more.
		assertEquals(4, list.getAdapter().getCount());
	}

	private ListView tabList(ConvertTypeRewardActivity types, int tab) {
		// Each tab's list lives in that tab's fragment, taken from the screen's fragments list by
		// index.
		return waitForRows((ListView) types.fragments.get(tab).getView().findViewById(R.id.xlist), 2);
	}

	/** Waits until the list shows at least n rows of data (beside headers and footers). */
	private ListView waitForRows(final ListView list, final int n) {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Headers and footers are subtracted so n counts data rows only.
				return list.getAdapter() != null && list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= n;
			}
		});
		return list;
	}

	/** The laid-out view of list position. */
	private View row(ListView list, int position) {
		// Idles first so the list's layout reflects the latest adapter changes.
		shadowOf(Looper.getMainLooper()).idle();
		// Children exist only for visible rows, so the position is turned into a child index; an
		// off-screen row fails the assertion.
		View view = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("no row " + position, view);
		return view;
	}

	private String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	private String footer(Activity activity, int id) {
		// The totals row is the list's last child.
		return ((TextView) ((ListView) activity.findViewById(R.id.list)).getChildAt(((ListView) activity.findViewById(R.id.list)).getChildCount() - 1).findViewById(id)).getText().toString();
	}

	/** The total in the bottom bar. */
	private String total(Activity activity) {
		return ((TextView) activity.findViewById(R.id.bottomLayout).findViewById(R.id.priceText)).getText().toString();
	}

	private void tapBar(Activity activity, int id) {
		// The bar buttons sit in the action bar's custom view, not in the activity layout.
		activity.getActionBar().getCustomView().findViewById(id).performClick();
	}

	private String barText(Activity activity, int id) {
		return ((TextView) activity.getActionBar().getCustomView().findViewById(id)).getText().toString();
	}

	/** Lets answers to requests already sent arrive: the app's request pool has run dry. */
	private void settle() {
		// The app sends its requests on this pool, so an idle pool with an empty queue means no
		// answer is still on its way.
		final ThreadPoolExecutor pool = KstoneApplication.getApplication().getThreadPool();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// an answer handled on the main looper may send the next request (a spinner's list)
				SystemClock.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				// Done only when no task runs and none waits; the sleep gives pool threads time to
				// take queued work.
				return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
			}
		});
	}

	// ------------------------------------------------------------------ helpers: the stand-in

	private static JSONObject json(String s) throws Exception {
		return new JSONObject(s);
	}

	private static String enc(String s) throws Exception {
		// Names, regions and streets are Chinese text, so they are URL-encoded as UTF-8.
		return URLEncoder.encode(s, "UTF-8");
	}

	private static JSONObject user(String phone) throws Exception {
		// Logs in with the shared password and takes the first result, which carries the user's id
		// and points.
		return json(get("qsjy/usercenter/userlogin.do?userphone=" + phone + "&password=" + PW)).getJSONArray("resultList").getJSONObject(0);
	}

	private static String auth(String phone) throws Exception {
		// Query fragment used by the endpoints needing a user; some take the key as userid, which
		// callers get by replacing it.
		return "userId=" + user(phone).getInt("id") + "&password=" + PW;
	}

	private static int points(String phone) throws Exception {
		return user(phone).getInt("integraltotal");
	}

	/** A fresh account with the given points: 100 for registering, the rest given by other fresh accounts. */
	private static String accountWith(int points) throws Exception {
		String phone = newAccount(PW);
		// Each pass makes another fresh account and moves its 100 points over: for 600, passes at
		// 100 through 500 give 5 transfers; points must be a multiple of 100 and at least 100, or
		// the check below fails.
		for (int have = 100; have < points; have += 100) {
			get("qsjy/usercenter/transferintegral.do?" + auth(newAccount(PW)) + "&reuserphone=" + phone + "&integral=100");
		}
		assertEquals(points, points(phone));
		return phone;
	}

	private static void address(String phone, String name, String tel, String zip, int provinceId, String province, int cityId, String city,
			int areaId, String area, String street) throws Exception {
		get("qsjy/gift/editUserAddress.do?" + auth(phone) + "&id=&receiveName=" + enc(name) + "&receivePhone=" + tel + "&zipCode=" + zip
				+ "&provinceId=" + provinceId + "&cityId=" + cityId + "&areaId=" + areaId + "&provincename=" + enc(province) + "&cityname="
				+ enc(city) + "&areaname=" + enc(area) + "&address=" + enc(street) + "&isDefault=0");
	}

	private static JSONArray addresses(String phone) throws Exception {
		return json(get("qsjy/gift/getUserAddress.do?" + auth(phone))).getJSONArray("resultList");
	}

	private static String defaultAddress(String phone) throws Exception {
		JSONArray all = addresses(phone);
		for (int i = 0; i < all.length(); i++) {
			if ("1".equals(all.getJSONObject(i).getString("isdefault"))) {
				return all.getJSONObject(i).getString("receivename");
			}
		}
		// Returns null when no address is marked default.
		return null;
	}

	/** The user's exchange orders, newest first. */
	private static JSONArray orders(String phone) throws Exception {
		return json(get("qsjy/usercenter/getmyorder.do?type=2&" + auth(phone).replace("userId", "userid"))).getJSONArray("resultList");
	}

	/** The ids of the user's collected gifts, comma-joined. */
	private static String collected(String phone) throws Exception {
		JSONArray all = json(get("qsjy/usercenter/getmycollect.do?type=2&" + auth(phone).replace("userId", "userid"))).getJSONArray("resultList");
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < all.length(); i++) {
			// Comma between ids, so one gift gives "302" and none gives "".
			ids.append(i > 0 ? "," : "").append(all.getJSONObject(i).getString("id"));
		}
		return ids.toString();
	}

	/** Exchanges one coupon gift outside the app; returns its code. */
	private static String exchangeOnServer(String phone, String gift) throws Exception {
		// One item of count 1; the first result holds the code of the exchanged coupon.
		String items = enc("[{\"giftId\":" + gift + ",\"count\":1}]");
		return json(get("qsjy/gift/exchangeGift.do?" + auth(phone) + "&giftJson=" + items)).getJSONArray("resultList").getJSONObject(0)
				.getString("code");
	}
}
