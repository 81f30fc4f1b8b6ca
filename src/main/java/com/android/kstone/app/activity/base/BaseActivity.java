/*
 * Base activity for every screen: each init method builds a custom action bar and sends its button
 * taps to overridable hooks. Every init method goes through setCustomBar. setCustomBar inflates
 * the layout, wires the left button to onClick and resets barType. barType then decides what a tap
 * on the left or second right button means. onClick turns button ids into calls to back, right,
 * save, cancel, showcard or rightspecbtn. Subclasses override those hooks. The init methods must
 * run after the action bar exists, because they call getActionBar() without a null check. The
 * static KstoneApplication.lastActivity always holds the most recently resumed instance.
 */
package com.android.kstone.app.activity.base;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.R;

/**
 * 所有界面的基类：自定义ActionBar，按钮点击分发到back/right/save/cancel/showcard/rightspecbtn
 */
public class BaseActivity extends FragmentActivity implements OnClickListener {

	/**
	 * 根界面（主界面）没有返回按钮
	 */
	protected boolean isRootActivity = false;
	protected ImageButton leftBtn;
	protected ImageButton rightBtn;
	/**
	 * 当前ActionBar的种类，决定按钮的分发
	 */
	private int barType = BAR_NORMAL;
	/**
	 * Every setCustomBar call puts barType back to BAR_NORMAL. A screen that rebuilds its bar
	 * therefore loses any bank-spec or main-convert dispatch it had set before.
	 */
	private static final int BAR_NORMAL = 0;
	private static final int BAR_BANK_SPEC = 1;
	private static final int BAR_MAIN_CONVERT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A theme without an action bar skips the default bar, because the init methods below
		// would fail on a null getActionBar().
		if (getActionBar() != null) {
			initCustomTrainActionBar();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		KstoneApplication.lastActivity = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check matters when a newer screen resumes before an older one is destroyed. In that
		// case lastActivity already points at the new screen and must not be cleared.
		if (KstoneApplication.lastActivity == this) {
			KstoneApplication.lastActivity = null;
		}
	}

	/**
	 * Every layout passed in must contain R.id.leftbtn, since its click listener is set without a
	 * null check.
	 */
	private View setCustomBar(int layout) {
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View viewTitleBar = getLayoutInflater().inflate(layout, null);
		barType = BAR_NORMAL;
		View left = viewTitleBar.findViewById(R.id.leftbtn);
		left.setOnClickListener(this);
		// isRootActivity is read only at this moment. A subclass must set it before the bar is
		// built, which for the default bar means before super.onCreate.
		left.setVisibility(isRootActivity ? View.GONE : View.VISIBLE);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(viewTitleBar, lp);
		return viewTitleBar;
	}

	private void setTitleText(View viewTitleBar, int id, CharSequence title) {
		((TextView) viewTitleBar.findViewById(id)).setText(title);
	}

	protected void initCustomTrainActionBar() {
		initCustomTrainActionBar(String.valueOf(getTitle()));
	}

	protected void initCustomTrainActionBar(String title) {
		View viewTitleBar = setCustomBar(R.layout.ui_custom_train_actionbar);
		// The plain train bar has no right action, so its right button is always hidden.
		viewTitleBar.findViewById(R.id.rightbtn).setVisibility(View.GONE);
		setTitleText(viewTitleBar, R.id.textView, title);
	}

	/**
	 * 搜索结果页的ActionBar，中间是显示关键字的按钮R.id.button
	 */
	protected View initCustomTrainSearchActionBar(Activity activity, int mode) {
		// Returns the inflated bar so the caller can look up and wire its own views.
		return setCustomBar(R.layout.ui_custom_train_search_actionbar);
	}

	/**
	 * 两个标题的ActionBar，current为当前选中的标题（0或1），建好后即打开它
	 */
	protected View initCustomTrainSpecActionBar(int current, String title1, String title2, OnClickListener onClickListener) {
		View viewTitleBar = setCustomBar(R.layout.ui_custom_train_actionbar_spe1);
		// A non-null listener replaces this activity as the left button's handler, so back() is no
		// longer reached from that button.
		if (onClickListener != null) {
			viewTitleBar.findViewById(R.id.leftbtn).setOnClickListener(onClickListener);
		}
		viewTitleBar.findViewById(R.id.rightspecbtn).setOnClickListener(this);
		final TextView titleView1 = (TextView) viewTitleBar.findViewById(R.id.textView1);
		final TextView titleView2 = (TextView) viewTitleBar.findViewById(R.id.textView2);
		titleView1.setText(title1);
		titleView2.setText(title2);
		// Each title tap calls the matching hook with the tapped view first and the other title
		// second.
		titleView1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clicktitle1(titleView1, titleView2);
			}
		});
		titleView2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clicktitle2(titleView2, titleView1);
			}
		});
		// current 1 selects the second title, and any other value selects the first. The hook runs
		// right away, so whatever a subclass's clicktitle uses must already be set up, such as the
		// content view.
		if (current == 1) {
			clicktitle2(titleView2, titleView1);
		} else {
			clicktitle1(titleView1, titleView2);
		}
		return viewTitleBar;
	}

	/**
	 * 积分商城ActionBar：rightMode为0时右侧是带数量的购物车，为1时右侧无按钮，其余值为右侧按钮的图片
	 */
	protected View initCustomConvertActionBar(int rightMode, int cardNum) {
		View viewTitleBar = setCustomBar(R.layout.ui_custom_convert_actionbar);
		setTitleText(viewTitleBar, R.id.textView, getTitle());
		// leftBtn and rightBtn are filled only by the convert bars and stay null on every other
		// bar.
		leftBtn = (ImageButton) viewTitleBar.findViewById(R.id.leftbtn);
		rightBtn = (ImageButton) viewTitleBar.findViewById(R.id.rightbtn);
		// rightbtn has its own listener instead of onClick. barType is read at tap time, so the
		// BAR_MAIN_CONVERT value set later by the boolean overload still sends taps to showcard.
		rightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (barType == BAR_MAIN_CONVERT) {
					showcard();
				} else {
					right();
				}
			}
		});
		// rightbtn2 goes through onClick; on a convert bar barType is never BAR_BANK_SPEC, so it
		// calls right().
		viewTitleBar.findViewById(R.id.rightbtn2).setOnClickListener(this);
		TextView cardText = (TextView) viewTitleBar.findViewById(R.id.cardnum);
		// rightMode 1 hides the right button. A drawable id, such as a non-zero resource id,
		// becomes the button image and the count is never shown. With 0 and cardNum 3 the text
		// shows "3"; with 0 and cardNum 0 the count view is left as the layout has it.
		if (rightMode == 1) {
			rightBtn.setVisibility(View.GONE);
		} else if (rightMode != 0) {
			rightBtn.setImageResource(rightMode);
		} else if (cardNum > 0) {
			cardText.setText(String.valueOf(cardNum));
			cardText.setVisibility(View.VISIBLE);
		}
		return viewTitleBar;
	}

	protected View initCustomConvertActionBar(int rightMode, int cardNum, int mode) {
		return initCustomConvertActionBar(rightMode, cardNum);
	}

	/**
	 * 主界面积分商城页的ActionBar，购物车按钮打开购物车（showcard）
	 */
	protected View initCustomConvertActionBar(boolean showBack, int rightMode, int cardNum) {
		// barType has to be set after the inner call, because setCustomBar resets it to
		// BAR_NORMAL.
		View viewTitleBar = initCustomConvertActionBar(rightMode, cardNum);
		setTitleText(viewTitleBar, R.id.textView, getString(R.string.change_title));
		leftBtn.setVisibility(showBack ? View.VISIBLE : View.GONE);
		barType = BAR_MAIN_CONVERT;
		return viewTitleBar;
	}

	protected void initCustomBankActionBar() {
		View viewTitleBar = setCustomBar(R.layout.ui_custom_bank_actionbar);
		setTitleText(viewTitleBar, R.id.textView, getTitle());
	}

	/**
	 * 报名ActionBar：左侧取消（cancel），右侧文字按钮（save）
	 */
	protected void initCustomBankSpecActionBar(String rightText) {
		View viewTitleBar = setCustomBar(R.layout.ui_custom_bank_spec_actionbar);
		setTitleText(viewTitleBar, R.id.textView, getTitle());
		Button save = (Button) viewTitleBar.findViewById(R.id.rightbtn2);
		save.setText(rightText);
		save.setOnClickListener(this);
		// With BAR_BANK_SPEC, onClick sends leftbtn to cancel() and rightbtn2 to save().
		barType = BAR_BANK_SPEC;
	}

	@Override
	public void onClick(View v) {
		// Views without a listed id fall through and do nothing, so subclasses that reuse this
		// listener for their own views handle them after calling super.
		int vid = v.getId();
		if (vid == R.id.leftbtn) {
			if (barType == BAR_BANK_SPEC) {
				cancel();
			} else {
				back();
			}
		} else if (vid == R.id.rightbtn) {
			right();
		} else if (vid == R.id.rightbtn2) {
			if (barType == BAR_BANK_SPEC) {
				save();
			} else {
				right();
			}
		} else if (vid == R.id.rightspecbtn) {
			rightspecbtn();
		}
	}

	/**
	 * The swipe gesture in SwipeGesturesBaseActivity also calls back(), so an override changes
	 * both the button and the fling.
	 */
	protected void back() {
		finish();
	}

	/**
	 * right, showcard, save, rightspecbtn and the clicktitle hooks are no-op defaults that
	 * subclasses fill in.
	 */
	protected void right() {
	}

	protected void showcard() {
	}

	protected void save() {
	}

	protected void cancel() {
		finish();
	}

	protected void rightspecbtn() {
	}

	/**
	 * These receive the tapped title first and the other title second, so a subclass can restyle
	 * both.
	 */
	protected void clicktitle1(TextView currentTextView, TextView textView2) {
	}

	protected void clicktitle2(TextView currentTextView, TextView textView1) {
	}

	protected void toast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
}
