package com.android.kstone.app.fragment.traincourse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.kstone.app.R;
import com.android.kstone.app.fragment.base.BaseFragment;

/**
 * @Description:课程详情页，显示课程介绍
 */
public class TrainCourseDetailXiangXiFragment extends BaseFragment {
	private TextView xiangxiText;
	private String projectdesc;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layoutView = inflater.inflate(R.layout.fragment_train_course_detail_xiangxi,
				container, false);
		xiangxiText = (TextView) layoutView.findViewById(R.id.xiangxi_text);
		xiangxiText.setText(projectdesc);
		return layoutView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		xiangxiText = null;
	}

	/**
	 * May be called before the view exists; the text is kept and shown once the view is created.
	 */
	public void initData(String projectdesc) {
		this.projectdesc = projectdesc;
		if (xiangxiText != null) {
			xiangxiText.setText(projectdesc);
		}
	}

}
