/*
 * Shows caller-supplied images as ViewPager pages, then starts a caller-supplied Intent.
 * getDataInfo reads the image array and target Intent from the extras and adds a transparent
 * drawable as an extra last page. onCreate builds one ImageView per entry and hands them to
 * MyAdapter. When the transparent page is selected, the target activity starts after 10 ms and
 * this one finishes. Tapping any page except the last moves forward one page.
 */
package com.android.kstone.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.kstone.app.R;

/**
 * 新特效展示
 * 实现：
 * 1.实现好滑动效果
 * 2.增加一个viewpager，最后滑动到透明才停止
 */
public class NewFeatureActivity extends Activity implements
		ViewPager.OnPageChangeListener {
	
	// 启动NewFeatureActivity必须携带的Extra_int【图片数组皆是为这一参数而设】
	public static final String KEY_PICTURE_RESOURCE_ID_ARRAY = "KEY_PICTURE_RESOURCE_ID_ARRAY";
	// 启动NewFeatureActivity必须携带的Extra_Intent【跳转的Activity的Extra_Intent】
	public static final String KEY_ACTIVITY_INTENT_TO_JUMP = "KEY_ACTIVITY_INTENT_TO_JUMP";
	// Extra_int【显示的Logo图片的资源ID】
	public static final String KEY_LOGO = "KEY_LOGO";

	private ViewPager viewPager;
	private ImageView logo;
	/**
	 * One view per itemview_ids entry, including the transparent last page; they serve as both
	 * page views and adapter keys.
	 */
	private ImageView[] mImageViews;
	// 调转NewFeatureActivity后需要设置的图片数组，最后一个应当是透明图片
	private int[] itemview_ids;
	// 获取需要的图片序列后，需要跳转的Activity的intent
	private Intent intentToJump;
	
	/**
	 * The last (transparent) page ignores taps, since selecting it already leads on.
	 */
	public View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v != mImageViews[mImageViews.length - 1]) {
				viewPager.arrowScroll(View.FOCUS_FORWARD);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// 获取传递过来的信息	
		if (!getDataInfo()) {
			// Missing extras end the activity before any layout is set, so none of the views are
			// created.
			Toast.makeText(this, "参数非法", Toast.LENGTH_LONG).show();
			finish();
		} else {
			setContentView(R.layout.activity_new_future);

			viewPager = (ViewPager) findViewById(R.id.viewPager);

			// Its length is the caller's image count plus one.
			mImageViews = new ImageView[itemview_ids.length];

			for (int i = 0; i < mImageViews.length; i++) {
				mImageViews[i] = new ImageView(this);
				mImageViews[i].setOnClickListener(listener);
			}

			viewPager.setAdapter(new MyAdapter());
			viewPager.setOnPageChangeListener(this);
		}
	}
	
	/** 获取需要的图片资源，图片资源数组有效性由调用者保证 */
	public boolean getDataInfo() {
		// Returns false if the Intent or either extra is missing. With 3 images, itemview_ids has
		// length 4 and index 3 holds the transparent drawable.
		Intent intent = this.getIntent();
		if (intent == null) {
			return false;
		} else {
			// 获取数据
			int[] NEW_FUTURE_IMAGES = intent.getIntArrayExtra(KEY_PICTURE_RESOURCE_ID_ARRAY);
			intentToJump=(Intent) intent.getParcelableExtra(KEY_ACTIVITY_INTENT_TO_JUMP);

			// 判断有效性
			if(NEW_FUTURE_IMAGES == null || intentToJump == null){
				return false;
			}
			
			// 保存信息
			itemview_ids = new int[NEW_FUTURE_IMAGES.length+1];
			for(int i=0;i<NEW_FUTURE_IMAGES.length;i++){
				itemview_ids[i] = NEW_FUTURE_IMAGES[i];
			}
			itemview_ids[itemview_ids.length-1] = R.drawable.transparent;
		}

		return true;
	}

	public class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mImageViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself, so a page matches only its own view.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mImageViews[position
					% mImageViews.length]);
			// The background is cleared when a page is removed; instantiateItem sets it again when
			// the page comes back.
			mImageViews[position % mImageViews.length].setBackgroundColor(Color.TRANSPARENT);
		}

		/**
		 * 载入图片进去，用当前的position 除以 图片数组长度取余数是关键
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			try {
				// getCount equals the array length, so positions are already in range and the
				// modulo leaves them as they are, e.g. position 2 of 4 stays 2.
				int i = position % mImageViews.length;
				((ViewPager) container).addView(mImageViews[i], 0);
				mImageViews[i].setBackgroundResource(itemview_ids[i]);
			} catch (Exception e) {
				// A failure is printed and the view is still returned as the page key.
				e.printStackTrace();
			}
			return mImageViews[position % mImageViews.length];
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The last index is the added transparent page, so reaching it means every caller image
		// has been passed.
		if (position == mImageViews.length - 1) {
			// 滑到最后一页（透明图）后跳转到目标界面
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// The delayed Runnable starts the target and closes this screen so it is not
					// left on the back stack.
					startActivity(intentToJump);
					finish();
				}
			}, 10);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

}
