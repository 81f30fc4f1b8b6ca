/*
 * Shows 我的考试 with two switchable titles, mock exams and online exams. The launching intent's
 * "current" extra picks which one opens first. Whichever list is chosen is placed in the shared
 * frame container with the intent's extras as arguments, and the right special button opens course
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
import com.android.kstone.app.activity.me.fragment.VirtureTestFragment;
import com.android.kstone.app.activity.me.fragment.OnlineTestFragment;
import com.android.kstone.app.activity.traincourse.TrainCourseSearchActivity;

/**
 * @Description:我的考试：模拟考试、在线考试
 */
public class MytestActivity extends ThreadBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_framelayout);
		// "current" 0 opens 模拟考试, 1 opens 在线考试.
		int current = getIntent().getIntExtra("current", 0);
		// The selected tab's fragment is created during this call, so the content view must
		// already be set, as the line above does.
		initCustomTrainSpecActionBar(current, "模拟考试", "在线考试", null);
	}

	@Override
	protected void clicktitle1(TextView currentTextView, TextView textView2) {
		// The selected title turns white and the other one takes the action-bar title color.
		currentTextView.setTextColor(getResources().getColor(R.color.white));
		textView2.setTextColor(getResources().getColor(R.color.blue_actionbar_titlefont));
		// Each tap builds a new fragment, so tapping the current title reloads its list.
		showFragment(new VirtureTestFragment());
	}

	@Override
	protected void clicktitle2(TextView currentTextView, TextView textView1) {
		currentTextView.setTextColor(getResources().getColor(R.color.white));
		textView1.setTextColor(getResources().getColor(R.color.blue_actionbar_titlefont));
		showFragment(new OnlineTestFragment());
	}

	private void showFragment(Fragment fragment) {
		// The fragments read int "proid" from the extras (0 or missing: all exams).
		fragment.setArguments(getIntent().getExtras());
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
