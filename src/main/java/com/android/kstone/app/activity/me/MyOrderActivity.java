/*
 * Shows 我的订单 with two switchable titles. The first title shows course orders and the second shows
 * exchange orders, each in the shared frame container, and the right special button opens course
 * search.
 */
package com.android.kstone.app.activity.me;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.ThreadBaseActivity;
import com.android.kstone.app.activity.me.fragment.CourseOrderFragment;
import com.android.kstone.app.activity.me.fragment.DuihuanFragment;
import com.android.kstone.app.activity.traincourse.TrainCourseSearchActivity;

/**
 * @Description:我的订单：课程订单、兑换订单
 */
public class MyOrderActivity extends ThreadBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_framelayout);
		// Index 0 selects 课程订单, so the course order list loads while the bar is built. The null
		// listener keeps the default back handling.
		initCustomTrainSpecActionBar(0, "课程订单", "兑换订单", null);
	}

	@Override
	protected void clicktitle1(TextView currentTextView, TextView textView2) {
		// The selected title turns white and the other one takes the action-bar title color.
		currentTextView.setTextColor(getResources().getColor(R.color.white));
		textView2.setTextColor(getResources().getColor(R.color.blue_actionbar_titlefont));
		// Each tap builds a new fragment, so tapping the current title reloads its list.
		showFragment(new CourseOrderFragment());
	}

	@Override
	protected void clicktitle2(TextView currentTextView, TextView textView1) {
		currentTextView.setTextColor(getResources().getColor(R.color.white));
		textView1.setTextColor(getResources().getColor(R.color.blue_actionbar_titlefont));
		showFragment(new DuihuanFragment());
	}

	private void showFragment(Fragment fragment) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.sample_content_fragment, fragment);
		transaction.commit();
	}

	@Override
	protected void rightspecbtn() {
		Intent intent = new Intent();
		intent.setClass(this, TrainCourseSearchActivity.class);
		startActivity(intent);
		// Search slides in with these enter and exit animations.
		overridePendingTransition(R.anim.show_from_up_in,
				R.anim.show_from_down);
	}

}
