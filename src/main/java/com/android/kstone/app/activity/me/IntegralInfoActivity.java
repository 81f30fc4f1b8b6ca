/*
 * Shows points income and points spending as two action-bar titles, each of which puts an
 * IntegralInfoFragment into the content frame. The two title callbacks overridden here each build
 * a fresh fragment with "type" "1" or "2" and replace whatever the frame held. The right
 * action-bar button opens course search.
 */
package com.android.kstone.app.activity.me;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.ThreadBaseActivity;
import com.android.kstone.app.activity.me.fragment.IntegralInfoFragment;
import com.android.kstone.app.activity.traincourse.TrainCourseSearchActivity;

/**
 * 
 * @Description:积分收入
 */
public class IntegralInfoActivity extends ThreadBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_framelayout);
		initCustomTrainSpecActionBar(0, "积分收入","积分支出", null);
	}

	@Override
	protected void clicktitle1(TextView currentTextView, TextView textView2) {
		// The picked title turns white and the other goes back to the blue title colour.
		currentTextView.setTextColor(getResources().getColor(R.color.white));
		textView2.setTextColor(getResources().getColor(R.color.blue_actionbar_titlefont));
	    final FragmentTransaction transaction = getFragmentManager().beginTransaction();
	    IntegralInfoFragment fragment = new IntegralInfoFragment();
		Bundle mBundle=new Bundle();
		mBundle.putString("type", "1");
		fragment.setArguments(mBundle);
        // replace drops the previous fragment, so each switch starts a new instance with its own
        // arguments.
        transaction.replace(R.id.sample_content_fragment, fragment);
        transaction.commit();
	}

	@Override
	protected void clicktitle2(TextView currentTextView, TextView textView1) {
		currentTextView.setTextColor(getResources().getColor(R.color.white));
		textView1.setTextColor(getResources().getColor(R.color.blue_actionbar_titlefont));
		final FragmentTransaction transaction = getFragmentManager().beginTransaction();
	    IntegralInfoFragment fragment = new IntegralInfoFragment();
		Bundle mBundle=new Bundle();
		mBundle.putString("type", "2");
		fragment.setArguments(mBundle);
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
