/*
 * Shows the 我的账户 screen by placing a MyAccountFragment into the shared frame layout under a titled
 * action bar with a back button.
 */
package com.android.kstone.app.activity.me;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.ThreadBaseActivity;
import com.android.kstone.app.activity.me.fragment.MyAccountFragment;

/**
 * @Description:我的账户
 */
public class MyAccountActivity extends ThreadBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_framelayout);
		initCustomTrainActionBar(getResources().getString(R.string.me_account));

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// replace drops any fragment already in the container, such as one restored after
		// recreation, before adding a new instance.
		transaction.replace(R.id.sample_content_fragment, new MyAccountFragment());
		transaction.commit();
	}

}
