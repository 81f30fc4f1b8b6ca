/*
 * Shows points used and points earned as two action-bar titles, each of which swaps a fresh
 * RewardDetailFragment into the content frame with "type" "1" or "2". The overridden title
 * callbacks also recolour the titles, and the right action-bar button opens course search.
 */
package com.android.kstone.app.activity.me;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.ThreadBaseActivity;
import com.android.kstone.app.activity.me.fragment.RewardDetailFragment;
import com.android.kstone.app.activity.traincourse.TrainCourseSearchActivity;

/**
 * @Description:积分详情
 */
public class RewardDetailActivity extends ThreadBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_framelayout);
		initCustomTrainSpecActionBar(0, "积分使用","积分获得", null);
	}
	@Override
	protected void clicktitle1(TextView currentTextView, TextView textView2) {
		// Here the picked title turns black, and the other goes back to the blue title colour.
		currentTextView.setTextColor(getResources().getColor(R.color.black));
		textView2.setTextColor(getResources().getColor(R.color.blue_actionbar_titlefont));
	    final FragmentTransaction transaction = getFragmentManager().beginTransaction();
	    RewardDetailFragment fragment = new RewardDetailFragment();
		Bundle mBundle=new Bundle();
		mBundle.putString("type", "1");
		fragment.setArguments(mBundle);
        // replace drops the previous fragment, so each switch builds a new instance with its own
        // arguments.
        transaction.replace(R.id.sample_content_fragment, fragment);
        transaction.commit();
	}

	@Override
	protected void clicktitle2(TextView currentTextView, TextView textView1) {
		currentTextView.setTextColor(getResources().getColor(R.color.black));
		textView1.setTextColor(getResources().getColor(R.color.blue_actionbar_titlefont));
		final FragmentTransaction transaction = getFragmentManager().beginTransaction();
		RewardDetailFragment fragment = new RewardDetailFragment();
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
