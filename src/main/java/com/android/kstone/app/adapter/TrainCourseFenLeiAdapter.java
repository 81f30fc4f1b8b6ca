/*
 * Shows training course categories, one row per Course, with the category name as the title and an
 * icon chosen by whether the row position is even or odd. There is no view holder, so each call
 * looks up both views with findViewById, on recycled and newly inflated rows alike.
 */
package com.android.kstone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.kstone.app.R;
import com.android.kstone.app.bean.Course;

import java.util.List;

/**
 * 培训课程分类列表的Adapter
 */
public class TrainCourseFenLeiAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Integer[] icons;
	private List<Course> titlesList;

	public TrainCourseFenLeiAdapter(Context context, Integer[] icons,
			List<Course> titlesList) {
		this.mInflater = LayoutInflater.from(context);
		this.icons = icons;
		this.titlesList = titlesList;
	}

	public int getCount() {
		return titlesList.size();
	}

	public Object getItem(int position) {
		// Returns the Course at that position, the same one getView binds.
		return titlesList.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.fragment_train_course_fenlei_row, null);
		}
		TextView titleView = (TextView) convertView
				.findViewById(R.id.titleName);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);
		if (titlesList != null) {
			Course course = titlesList.get(position);
			titleView.setText(course.getCategoryname());
			// Even positions such as 0, 2 and 4 get icon_invest, and odd ones such as 1 and 3 get
			// icon_authenticate.
			if (position % 2 == 0) {
				imageView.setImageResource(R.drawable.icon_invest);
			} else {
				imageView.setImageResource(R.drawable.icon_authenticate);
			}
		}
		return convertView;
	}
}
