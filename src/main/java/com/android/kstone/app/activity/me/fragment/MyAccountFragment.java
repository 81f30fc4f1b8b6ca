/*
 * Shows the user's points total and two rows that open RewardDetailActivity and
 * RewardDonationActivity, with a third row kept hidden. initView looks up the rows and the total's
 * text view when the view is created, and onResume rewrites the total from the application's
 * current user each time the fragment is shown.
 */
package com.android.kstone.app.activity.me.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.R;
import com.android.kstone.app.activity.me.RewardDetailActivity;
import com.android.kstone.app.activity.me.RewardDonationActivity;
import com.android.kstone.app.fragment.base.BaseFragment;
import com.android.kstone.ui.MyItemLayout;

public class MyAccountFragment extends BaseFragment implements View.OnClickListener{
	
	private View layoutView = null;
	
	private MyItemLayout[] myItemLayouts;  
	/**
	 * Ids are looked up in this order, so index 2 is the card row that initView hides.
	 */
	private int[] myItemLayoutIds = new int[]{R.id.me_zh_jlmx, R.id.me_zh_jlzz, R.id.me_zh_mycard};  
	
	private TextView jiangli;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void onResume() {
		super.onResume();
		// jiangli is assigned in initView, which runs from onCreateView before the first resume;
		// reading mUser here lets a total changed on another screen show on return.
		jiangli.setText(KstoneApplication.mUser.integraltotal);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.fragment_myaccount, container, false);
		initView();
		return layoutView;
	}
	
	private void initView() {
		myItemLayouts = new MyItemLayout[myItemLayoutIds.length];
		for (int i=0; i<myItemLayouts.length; i++) {
			myItemLayouts[i] = (MyItemLayout) layoutView
					.findViewById(myItemLayoutIds[i]);
			myItemLayouts[i].setOnClickListener(this);
			// The third row stays hidden; its right arrow is still set to the up icon.
			if (i==2) {
				myItemLayouts[i].setVisibility(View.GONE);
				myItemLayouts[i].getRightImageView().setImageResource(R.drawable.icon_up_arrow);
			}
			
		}
		jiangli = (TextView) layoutView.findViewById(R.id.jiangli);
	}


	@Override
	public void onClick(View v) {
		// Only the first two rows have cases; clicks on the third row match neither and do
		// nothing.
		switch (v.getId()) {
		case R.id.me_zh_jlmx:
			Intent intent1 = new Intent(mActivity, RewardDetailActivity.class);
			startActivity(intent1);
			break;
		case R.id.me_zh_jlzz:
			Intent intent = new Intent(mActivity, RewardDonationActivity.class);
			startActivity(intent);
			break;
		}
	}
	
}
