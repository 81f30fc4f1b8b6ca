/*
 * Wraps the caller's adapter in LoopAdapter, which adds one page at each end when there are at
 * least two questions, and translates every index that crosses the public API. setCurrentItem and
 * setAdapter shift an index up by one, while getCurrentItem and the listener callbacks go through
 * toReported. The listener added in init also jumps from an end copy to its matching real page
 * once scrolling stops. realAdapter decides all of these conversions, so it must be set before any
 * of them run.
 */
package com.android.kstone.app.fragment.custom;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 首尾相接的 ViewPager（题目翻页）。
 * <p>
 * 页面数为 N+2（N&gt;1 时）：第 0 页与第 N 页、第 N+1 页与第 1 页显示同一题。
 * 页面位置原样交给调用方的适配器，适配器用 {@link #toRealPosition(int, int)} 换算出题目下标，
 * 所以第 q 页显示第 (q-1) mod N 题。停在两端的副本页上时无动画跳到对应的正式页。
 * <p>
 * 调用方约定：setCurrentItem(x) 和 setAdapter(a, x) 显示第 x 题（从 0 起）；
 * getCurrentItem() 和 onPageSelected(p) 给出 (显示的题 - 1) mod N，
 * 所以调用方显示 p+2 为当前题号，上一题用 setCurrentItem(p)，下一题用 setCurrentItem(p+2)。
 */
public class LoopViewPager extends ViewPager {

	private PagerAdapter realAdapter;
	private OnPageChangeListener outerListener;

	public LoopViewPager(Context context) {
		super(context);
		init();
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 页面位置换算为题目下标：第 0 页是最后一题，第 1 页是第一题
	 */
	public static int toRealPosition(int position, int count) {
		// For count 3, page 0 gives -1 % 3 = -1, corrected to 2 (the last question); page 1 gives
		// 0; page 4 gives 3 % 3 = 0 (the first again). Java's % keeps the sign of the dividend,
		// hence the correction.
		int real = (position - 1) % count;
		return real < 0 ? real + count : real;
	}

	public void setAdapter(PagerAdapter adapter, int index) {
		super.setAdapter(new LoopAdapter(adapter));
		// Assigned after the wrapper is installed but before the initial move, so toInnerPosition
		// sees the new count.
		realAdapter = adapter;
		// With 3 questions, index 0 becomes page 1, the first real page.
		super.setCurrentItem(toInnerPosition(index), false);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(toInnerPosition(item), smoothScroll);
	}

	@Override
	public int getCurrentItem() {
		return toReported(super.getCurrentItem());
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		// Only a listener set here gets converted positions; one added through
		// addOnPageChangeListener sees raw pager pages.
		outerListener = listener;
	}

	private int realCount() {
		return realAdapter == null ? 0 : realAdapter.getCount();
	}

	private int toInnerPosition(int index) {
		// With one question or none there are no copy pages, so the index passes through
		// unchanged.
		return realCount() > 1 ? index + 1 : index;
	}

	private int toReported(int position) {
		int count = realCount();
		// With no adapter or an empty one there is nothing to convert.
		if (count == 0) {
			return position;
		}
		// With count 3, page 1 shows question 0 and reports (0 + 2) % 3 = 2, the shown question
		// minus one modulo count.
		return (toRealPosition(position, count) + count - 1) % count;
	}

	/**
	 * Called from both constructors, so each instance registers the wrapping listener exactly
	 * once.
	 */
	private void init() {
		super.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (outerListener != null) {
					outerListener.onPageSelected(toReported(position));
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (outerListener != null) {
					outerListener.onPageScrolled(toReported(position), positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				int count = realCount();
				// Jumping only when idle avoids interrupting a swipe; page 0 shows the last
				// question, so it moves to page count, and page count + 1 moves to page 1.
				if (state == SCROLL_STATE_IDLE && count > 1) {
					int position = LoopViewPager.super.getCurrentItem();
					if (position == 0) {
						// Without animation the move is not visible, since both pages show the
						// same question, and the resulting onPageSelected reports the same value
						// as before.
						LoopViewPager.super.setCurrentItem(count, false);
					} else if (position == count + 1) {
						LoopViewPager.super.setCurrentItem(1, false);
					}
				}
				if (outerListener != null) {
					outerListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	/**
	 * 在调用方的适配器两端各加一页副本
	 */
	private static class LoopAdapter extends PagerAdapter {

		private final PagerAdapter realAdapter;

		LoopAdapter(PagerAdapter realAdapter) {
			this.realAdapter = realAdapter;
		}

		@Override
		public int getCount() {
			// A count of 0 or 1 passes through unchanged, and 3 gives 5 pages.
			int count = realAdapter.getCount();
			return count > 1 ? count + 2 : count;
		}

		@Override
		public void startUpdate(ViewGroup container) {
			// Forwarding the update bracket lets an adapter that batches work, such as a fragment
			// transaction, open and commit it around each pass.
			realAdapter.startUpdate(container);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Positions pass through unchanged, so the real adapter must accept 0 to count + 1 and
			// map them with toRealPosition itself.
			return realAdapter.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			realAdapter.destroyItem(container, position, object);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			realAdapter.setPrimaryItem(container, position, object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			realAdapter.finishUpdate(container);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return realAdapter.isViewFromObject(view, object);
		}

		@Override
		public Parcelable saveState() {
			return realAdapter.saveState();
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			realAdapter.restoreState(state, loader);
		}
	}
}
