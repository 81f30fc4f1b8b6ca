/*
 * Shows a tabbed screen with three fragment pages under a custom action bar, a row of radio
 * buttons as tab titles and a sliding indicator image under them. onCreate reads the starting tab
 * from the intent's "position" extra and loads the titles from a string array. It then builds the
 * tab row and pager and wires the listeners. A page swipe clicks the matching radio button; a
 * checked change animates the indicator, switches the pager and scrolls the tab row. Each radio
 * button's id doubles as its tab and page index, so both listeners rely on ids equal to child
 * positions.
 */
package com.android.kstone.app.activity.convert;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.ThreadBaseActivity;
import com.android.kstone.app.adapter.FragmentViewPagerAdapter;
import com.android.kstone.app.fragment.convert.ConvertChiHeFragment;
import com.android.kstone.app.fragment.convert.ConvertWanLeFragment;
import com.android.kstone.app.fragment.convert.ConvertXiQueFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description:兑换公告
 */
public class ConvertTypeRewardActivity extends ThreadBaseActivity {
	public static final String ARGUMENTS_NAME = "arg";

	private RelativeLayout rl_nav;
	private HorizontalScrollView mHsv;
	private RadioGroup rg_nav_content;
	private ImageView iv_nav_indicator;
	/**
	 * X offset in pixels where the indicator currently rests; each slide animation starts from
	 * here, and the value is then moved to the new tab's left edge.
	 */
	private int currentIndicatorLeft = 0;
	private ViewPager mViewPager;
	private int indicatorWidth; // 指示标题栏宽度
	/**
	 * Static, so every onCreate overwrites it; its length fixes the tab count and the indicator
	 * width.
	 */
	private static String[] tabTitle;
	private LayoutInflater mInflater;
	public List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Starting tab index from the intent. It also gates the indicator animation in
	 * onCheckedChanged, which resets it to 0 after the first checked change.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.fragment_convert);
		initCustomConvertActionBar();
		// getExtras() must be non-null here; a missing "position" key reads as 0, the first tab.
		position = this.getIntent().getExtras().getInt("position");
		// Titles must be loaded before initView, which divides the screen width by their count.
		tabTitle = getResources().getStringArray(R.array.tab_change_title);

		// fragments is public and filled by initView, so it is emptied first to hold only the
		// three pages added there.
		fragments.clear();
		// Order matters: views are looked up first, then initView sizes the indicator and builds
		// tabs and pages. setListener comes last, so the default check of tab 0 in
		// initNavigationHSV fires no listener.
		findViewById();
		initView();
		setListener();
	}

	private void setListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Clicks a tab only if one exists for this page; performClick checks the button
				// and so drives onCheckedChanged below, keeping tab and page in step.
				if (null != rg_nav_content
						&& rg_nav_content.getChildCount() > position) {
					((RadioButton) rg_nav_content.getChildAt(position))
							.performClick();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		rg_nav_content
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// checkedId is used as a child index, which holds because
						// initNavigationHSV gives each button an id equal to its position.
						if (null != rg_nav_content.getChildAt(checkedId)) {
							// 1.指示条的动画效果
							// 1.1初始动画
							if (position == 0) {
								TranslateAnimation animation = new TranslateAnimation(
										currentIndicatorLeft,
										((RadioButton) rg_nav_content
												.getChildAt(checkedId))
												.getLeft(), 0f, 0f);
								// 1.2.指示条动画效果
								animation.setInterpolator(new LinearInterpolator());
								// 1.3.动画时间
								animation.setDuration(100);
								// 1.4.动画后指示条就停留在点击的效果上
								animation.setFillAfter(true);
								// 1.5动画开始
								iv_nav_indicator.startAnimation(animation);
								// 2.ViewPage跟随一起动
								mViewPager.setCurrentItem(checkedId);
								// 3.重新定义当前距离
								currentIndicatorLeft = ((RadioButton) rg_nav_content
										.getChildAt(checkedId)).getLeft();
								// For tabs past index 1 this scrolls the row so the checked tab
								// lines up with where tab 2 sits: with 360 px tabs, a tab at 1080
								// gives 1080 - 720 = 360. Tabs 0 and 1 give 0 - 720, which the
								// scroll view clamps to 0. At least three tabs are needed, since
								// child 2 is read every time.
								mHsv.smoothScrollTo(
										(checkedId > 1 ? ((RadioButton) rg_nav_content
												.getChildAt(checkedId))
												.getLeft() : 0)
												- ((RadioButton) rg_nav_content
														.getChildAt(2))
														.getLeft(), 0);
							}
						}
						// Clears the starting index so it only affects the first checked change.
						position = 0;
					}
				});
		// Called after both listeners are installed, so moving the pager to the starting page
		// already has them in place.
		initIndicator();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Places the indicator at the starting tab with no visible motion: a zero-duration translation
	 * from 0 to indicatorWidth*position, held by fillAfter. For position 2 and 360 px tabs it
	 * lands at 720.
	 */
	private void initIndicator(){
		// 1.初始动画
		TranslateAnimation animation = new TranslateAnimation(
				// 父控件的x,y偏移
				0, indicatorWidth*position, 0f, 0f);
		// 1.2.指示条动画效果
		animation.setInterpolator(new LinearInterpolator());
		// 1.3.动画时间
		animation.setDuration(0);
		// 1.4.动画后指示条就停留在点击的效果上
		animation.setFillAfter(true);
		// 1.5动画开始
		iv_nav_indicator.startAnimation(animation);
		// The next tab's animation starts from here.
		currentIndicatorLeft = indicatorWidth*position;
		// 2.ViewPage跟随一起动
		mViewPager.setCurrentItem(position);
	}
	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 1.指示标题栏的宽度设置
		indicatorWidth = dm.widthPixels / tabTitle.length;
		RelativeLayout.LayoutParams cursor_Params = (RelativeLayout.LayoutParams) iv_nav_indicator
				.getLayoutParams();
		cursor_Params.width = indicatorWidth;// 初始化滑动下标的宽
		iv_nav_indicator.setLayoutParams(cursor_Params);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Needs mInflater and indicatorWidth, both set above.
		initNavigationHSV();
		// Page order must match the title array, since tab i switches to page i.
		fragments.add(new ConvertChiHeFragment());
		fragments.add(new ConvertWanLeFragment());
		fragments.add(new ConvertXiQueFragment());
		FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(
				getFragmentManager(), this.mViewPager, fragments);
		// The adapter also reports page selections through this listener, which clicks the tab for
		// page i the same way onPageSelected does.
		adapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {
			@Override
			public void onExtraPageSelected(int i) {
				System.out.println("Extra...i: " + i);
				if (null != rg_nav_content
						&& rg_nav_content.getChildCount() > i) {
					((RadioButton) rg_nav_content.getChildAt(i)).performClick();
				}
			}

		});

	}

	/**
	 * 初始化nav
	 */
	private void initNavigationHSV() {
		// Emptied first so a rebuild does not duplicate tabs.
		rg_nav_content.removeAllViews();
		for (int i = 0; i < tabTitle.length; i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(
					R.layout.nav_radiogroup_item, null);
			// The id equals the index; both listeners use it to map between tabs and pages.
			rb.setId(i);
			rb.setText(tabTitle[i]);
			rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth,
					ViewGroup.LayoutParams.MATCH_PARENT));
			if (i == 0) {
				rb.setChecked(true); // 默认选中第一个页面的标题
			}
			rg_nav_content.addView(rb);
		}
	}

	/**
	 * 各种初始化引用
	 */
	private void findViewById() {
		rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
		mHsv = (HorizontalScrollView) findViewById(R.id.mHsv);
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
		iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
	}

	/**
	 * 初始化兑换ActionBar
	 */
	protected void initCustomConvertActionBar() {
		// Replaces the standard action bar content with an inflated custom layout that fills the
		// bar, centred.
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		View viewTitleBar = getLayoutInflater().inflate(
				R.layout.ui_custom_convert_actionbar, null);
		leftBtn = (ImageButton) viewTitleBar.findViewById(R.id.leftbtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		leftBtn.setImageResource(R.drawable.nav_return_exchange);
		leftBtn.setOnClickListener(this);

		rightBtn = (ImageButton) viewTitleBar.findViewById(R.id.rightbtn);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		rightBtn.setImageResource(R.drawable.nav_search_my);
		rightBtn.setVisibility(View.GONE);

		TextView textView = (TextView) viewTitleBar.findViewById(R.id.textView);
		textView.setText(getResources().getString(R.string.change_title));
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		// Only the custom view is displayed; the home icon and default title are switched off
		// above.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(viewTitleBar, lp);
	}

}
