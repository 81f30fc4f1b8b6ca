/*
 * Switches fragments inside one container in response to a RadioGroup. The constructor adds the
 * first fragment and registers itself as the listener. onCheckedChanged turns the checked button
 * id into a child index, and showTab hides the current fragment and shows or adds the chosen one
 * in a single transaction. currentTab is the only state these steps share, and it must match the
 * fragment that is visible.
 */
package com.android.kstone.app.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 底部RadioGroup切换Fragment：每个Fragment只add一次，之后用show/hide切换。
 * The index of a tab is the position of its RadioButton among the group's children.
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
	private List<Fragment> fragments;
	private RadioGroup rgs;
	private Activity fragmentActivity;
	private int fragmentContentId;
	private int currentTab;// 当前显示的页
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	/**
	 * The fragment list must not be empty, since fragments.get(0) is added right away.
	 */
	public FragmentTabAdapter(Activity fragmentActivity, List<Fragment> fragments, int fragmentContentId, RadioGroup rgs) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;

		// 默认显示第一页
		FragmentTransaction ft = fragmentActivity.getFragmentManager().beginTransaction();
		ft.add(fragmentContentId, fragments.get(0));
		ft.commit();
		currentTab = 0;

		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// The index counts every child of the group, so a child that is not a button shifts the
		// mapping; with children [home, course, me], checking course gives i = 1.
		for (int i = 0; i < rgs.getChildCount(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				showTab(i);
				// This fires even when showTab returned early, for the current index or one at or
				// past fragments.size().
				if (onRgsExtraCheckedChangedListener != null) {
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
				}
				break;
			}
		}
	}

	/**
	 * 显示第idx页，隐藏当前页；还没加入过的页先add到容器里
	 */
	private void showTab(int idx) {
		// The same index would hide and reshow the visible fragment, and an index past the list
		// has no fragment to show.
		if (idx == currentTab || idx >= fragments.size()) {
			return;
		}
		Fragment fragment = fragments.get(idx);
		FragmentTransaction ft = fragmentActivity.getFragmentManager().beginTransaction();
		ft.hide(fragments.get(currentTab));
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(fragmentContentId, fragment);
		}
		ft.commit();
		// Updated after the commit so that the next switch hides this fragment.
		currentTab = idx;
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	/**
	 * 切换tab时额外的回调
	 */
	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}
}
