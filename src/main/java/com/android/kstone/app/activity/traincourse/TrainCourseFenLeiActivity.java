package com.android.kstone.app.activity.traincourse;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.BaseActivity;
import com.android.kstone.app.fragment.traincourse.TrainCourseFenLeiFragment;

/**
 * @Description:课程分类与我的课程
 */
public class TrainCourseFenLeiActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_framelayout);

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		TrainCourseFenLeiFragment fragment = new TrainCourseFenLeiFragment();
		// The fragment builds its own action bar and reads the launching intent's extras ("type": 1 我的课程, 2 课程分类).
		fragment.setArguments(this.getIntent().getExtras());
		transaction.replace(R.id.sample_content_fragment, fragment);
		transaction.commit();
	}

}
