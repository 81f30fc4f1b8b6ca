package com.android.kstone.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.kstone.app.R;
import com.android.kstone.app.bean.AdInfo;
import com.android.kstone.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播：每页一张广告图片，每隔几秒自动翻到下一页（最后一页之后回到第一页），
 * 底部圆点标出当前页。点图片时，链接是 http 地址才用浏览器打开。
 */
public class SlideShowView extends FrameLayout {

	private static final int TURN_DELAY = 4000;

	private ViewPager viewPager;
	private LinearLayout dotLayout;
	private List<AdInfo> adList = new ArrayList<AdInfo>();
	private Handler handler = new Handler();
	private Runnable turnTask = new Runnable() {
		@Override
		public void run() {
			// 翻页后 onPageSelected 会安排下一次
			viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adList.size(), true);
		}
	};

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dotLayout = new LinearLayout(context);
		dotLayout.setPadding(0, 0, 0, dp(8));
		addView(dotLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < dotLayout.getChildCount(); i++) {
					dotLayout.getChildAt(i).setSelected(i == position);
				}
				scheduleTurn();
			}
		});
	}

	/**
	 * 显示这些广告（替换原来的），从第一张开始
	 */
	public void init(List<AdInfo> list) {
		adList = new ArrayList<AdInfo>(list);
		dotLayout.removeAllViews();
		for (int i = 0; i < adList.size(); i++) {
			View dot = new View(getContext());
			dot.setBackgroundResource(R.drawable.slideshow_dot);
			dot.setSelected(i == 0);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
			lp.setMargins(dp(3), 0, dp(3), 0);
			dotLayout.addView(dot, lp);
		}
		viewPager.setAdapter(new AdAdapter());
		scheduleTurn();
	}

	private void scheduleTurn() {
		handler.removeCallbacks(turnTask);
		if (adList.size() > 1 && isAttachedToWindow()) {
			handler.postDelayed(turnTask, TURN_DELAY);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		scheduleTurn();
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(turnTask);
		super.onDetachedFromWindow();
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	private void openLink(String link) {
		if (link != null && (link.startsWith("http://") || link.startsWith("https://"))) {
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		}
	}

	private class AdAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return adList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final AdInfo adInfo = adList.get(position);
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageUtil.loadImage(adInfo.getPicurl(), imageView);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openLink(adInfo.getLinkvalue());
				}
			});
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
