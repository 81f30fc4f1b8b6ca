/*
 * Shows the static user agreement screen with a custom action bar titled 用户协议 and a back button
 * that closes it.
 */
package com.android.kstone.app.activity;

import android.os.Bundle;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.ThreadBaseActivity;

/**
 * @Description:用户协议
 */
public class DisclaimerActivity extends ThreadBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disclaimer);
		initCustomTrainActionBar("用户协议");
	}

}
