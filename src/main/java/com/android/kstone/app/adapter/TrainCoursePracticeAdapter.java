/*
 * Lists practice menu entries built from two parallel arrays: row i shows icons[i] as an image and
 * titles[i] as text. titles sets the row count and is what getItem returns. Views come from
 * train_course_practice_item and are reused through a tagged ViewHolder.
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

/**
 * 练习菜单：第i行是图标icons[i]和标题titles[i]
 */
public class TrainCoursePracticeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Integer[] icons;
	private String[] titles;

	/**
	 * icons needs at least as many entries as titles, or getView for a later row throws
	 * ArrayIndexOutOfBoundsException; both arrays are kept as passed.
	 */
	public TrainCoursePracticeAdapter(Context context, Integer[] icons, String[] titles) {
		this.mInflater = LayoutInflater.from(context);
		this.icons = icons;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.train_course_practice_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.titleName = (TextView) convertView.findViewById(R.id.titleName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The Integer unboxes here, so a null icon throws NullPointerException, while 0 leaves the
		// image empty.
		holder.icon.setImageResource(icons[position]);
		holder.titleName.setText(titles[position]);
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView titleName;
	}
}
