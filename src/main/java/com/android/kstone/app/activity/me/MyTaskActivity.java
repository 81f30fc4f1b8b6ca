/*
 * Shows the 我的任务 screen by placing a MyTaskFragment into the shared frame container under a titled
 * action bar.
 */
package com.android.kstone.app.activity.me;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.ThreadBaseActivity;
import com.android.kstone.app.activity.me.fragment.MyTaskFragment;

/**
 * @Description:我的任务
 */
public class MyTaskActivity extends ThreadBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_framelayout);
		initCustomTrainActionBar("我的任务");

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// replace removes any fragment already in the container before this one is added.
		transaction.replace(R.id.sample_content_fragment, new MyTaskFragment());
		transaction.commit();
	}

}
