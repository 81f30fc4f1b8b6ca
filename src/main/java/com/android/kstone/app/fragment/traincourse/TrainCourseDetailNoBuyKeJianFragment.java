package com.android.kstone.app.fragment.traincourse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.kstone.app.R;
import com.android.kstone.app.fragment.base.BaseFragment;

/**
 * @Description:未购买课程的课件页，提示先参加课程
 */
public class TrainCourseDetailNoBuyKeJianFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_train_course_detail_nobuy_kejian,
				container, false);
	}

}
