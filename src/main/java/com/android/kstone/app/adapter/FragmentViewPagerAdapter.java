/*
 * Drives a ViewPager whose pages are android.app.Fragment objects. instantiateItem and destroyItem
 * collect show, add and hide operations in one lazily started transaction, and finishUpdate
 * commits it and runs it at once. The pager brackets each layout pass with startUpdate and
 * finishUpdate, so mCurTransaction is non-null only between the first operation of a pass and its
 * finishUpdate. Page selection is forwarded to an optional OnExtraPageChangeListener.
 */
package com.android.kstone.app.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager的适配器，页面是android.app.Fragment。
 * It installs itself as the pager's adapter and page-change listener. Each fragment is added to
 * the pager once; pages that leave the pager's range are hidden and shown again later, so their
 * views and state are kept.
 */
public class FragmentViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
	private List<Fragment> fragments;
	private FragmentManager fragmentManager;
	private ViewPager viewPager;
	private FragmentTransaction mCurTransaction;
	private OnExtraPageChangeListener onExtraPageChangeListener;

	/**
	 * The fields are set before setAdapter because the pager may call getCount and instantiateItem
	 * from inside it.
	 */
	public FragmentViewPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager, List<Fragment> fragments) {
		this.fragments = fragments;
		this.fragmentManager = fragmentManager;
		this.viewPager = viewPager;
		this.viewPager.setAdapter(this);
		this.viewPager.addOnPageChangeListener(this);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A fragment's view exists only after its pending transaction has run, which finishUpdate
		// forces.
		return view == ((Fragment) object).getView();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragments.get(position);
		if (mCurTransaction == null) {
			mCurTransaction = fragmentManager.beginTransaction();
		}
		// A page that left the range was only hidden, so it comes back with its old view and
		// state.
		if (fragment.isAdded()) {
			mCurTransaction.show(fragment);
		} else {
			mCurTransaction.add(container.getId(), fragment);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (mCurTransaction == null) {
			mCurTransaction = fragmentManager.beginTransaction();
		}
		// Hides rather than removes, so the fragment stays attached to the manager.
		mCurTransaction.hide((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mCurTransaction != null) {
			// commitAllowingStateLoss lets a page change commit even after the activity state was
			// saved; such a change may not survive a restore.
			mCurTransaction.commitAllowingStateLoss();
			mCurTransaction = null;
			// The views must exist before onPageSelected reaches the listener.
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public void setOnExtraPageChangeListener(OnExtraPageChangeListener onExtraPageChangeListener) {
		this.onExtraPageChangeListener = onExtraPageChangeListener;
	}

	/**
	 * 页面切换时额外的回调
	 */
	public static class OnExtraPageChangeListener {
		public void onExtraPageSelected(int i) {
		}
	}
}
