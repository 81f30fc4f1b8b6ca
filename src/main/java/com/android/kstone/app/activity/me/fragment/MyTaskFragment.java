/*
 * Fills five task rows with icons, text and a red "+10" label, and listens for clicks on them.
 * initView walks two parallel arrays, pairing each row id with the icon at the same index, so the
 * arrays must stay the same length and order. Every row except the first also shows a bottom line
 * of text.
 */
package com.android.kstone.app.activity.me.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.kstone.app.R;
import com.android.kstone.app.fragment.base.BaseFragment;
import com.android.kstone.ui.TaskItemLayout;
import com.android.kstone.util.Utils;

public class MyTaskFragment extends BaseFragment {
	
	private View layoutView = null;
	
	private TaskItemLayout[] items;  
	private int[] myItemLayoutIds = new int[]{R.id.item_1, R.id.item_2, R.id.item_3, R.id.item_4, R.id.item_5};
	/**
	 * Index i of this array is the left icon for the row at index i of myItemLayoutIds.
	 */
	private int[] myItemDrawableIds = new int[]{R.drawable.icon_registration_task,
			R.drawable.icon_train, R.drawable.icon_simulation, R.drawable.icon_test_my,
			R.drawable.icon_gift_task,
			};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.fragment_my_task, container, false);
		initView();
		return layoutView;
	}
	
	private void initView() {
		items = new TaskItemLayout[myItemLayoutIds.length];
		for (int i=0; i<items.length; i++) {
			items[i] = (TaskItemLayout) layoutView.findViewById(myItemLayoutIds[i]);
			items[i].getLeftImageView().setImageResource(myItemDrawableIds[i]);
			items[i].getRightImageView().setImageResource(R.drawable.icon_complete);
			items[i].getLeftTextView().setText("SSDFWE");
			items[i].getRightTextView().setTextColor(Color.RED);
			// The "+10" label goes through Utils.formatTextViewColor after the text color is set
			// to red.
			Utils.formatTextViewColor(items[i].getRightTextView(), "+10");
			// The first row skips the bottom line; rows 2 to 5 make it visible and set its text.
			if (i!=0) {
				items[i].getLeftBottomTextView().setVisibility(View.VISIBLE);
				items[i].getLeftBottomTextView().setText("DFEWE");
			}
			// Passing this works only because BaseFragment implements the click listener, as the
			// super.onClick call below shows.
			items[i].setOnClickListener(this);
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only item_1 has a case and it does nothing, so each click does only what
		// BaseFragment.onClick does.
		switch (v.getId()) {
		case R.id.item_1:
			break;
		}
	}
	
}
