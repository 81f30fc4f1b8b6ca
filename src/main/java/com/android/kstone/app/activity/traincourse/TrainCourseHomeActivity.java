package com.android.kstone.app.activity.traincourse;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.BaseActivity;
import com.android.kstone.app.fragment.traincourse.TrainCourseHomeFragment;

/**
 * @Description:一个课程分类下的课程
 */
public class TrainCourseHomeActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_framelayout);

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		TrainCourseHomeFragment fragment = new TrainCourseHomeFragment();
		// The fragment builds its own action bar and reads the launching intent's extras (coursename, courseid, coursechildname, coursechildid).
		fragment.setArguments(this.getIntent().getExtras());
		transaction.replace(R.id.sample_content_fragment, fragment);
		transaction.commit();
	}

}
