/*
 * Hosts one TrainCourseFenLeiFragment in the frame layout, passing it the launching intent's
 * extras as its arguments. The right action-bar button opens the course search screen with a slide
 * transition.
 */
package com.android.kstone.app.activity.me;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.BaseActivity;
import com.android.kstone.app.activity.traincourse.TrainCourseSearchActivity;
import com.android.kstone.app.fragment.traincourse.TrainCourseFenLeiFragment;

/**
 * @Description:我的课程弹出活动
 * 
 */
public class MyCourseActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_framelayout);

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		TrainCourseFenLeiFragment fragment = new TrainCourseFenLeiFragment();
		// The fragment gets this activity's extras bundle as its arguments; with no extras,
		// getExtras returns null and so do the arguments.
		fragment.setArguments(this.getIntent().getExtras());
		transaction.replace(R.id.sample_content_fragment, fragment);
		transaction.commit();

	}
	
	@Override
	protected void rightspecbtn() {
		Intent intent = new Intent();
		intent.setClass(this, TrainCourseSearchActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.show_from_up_in,
				R.anim.show_from_down);
	}

}
