/*
 * Renders rating statistics rows. Each Integer[] holds a review count at index 0 and a star level
 * at index 1. getView shows the stars on a RatingBar, the count as text, and a ProgressBar whose
 * maximum is the sum of all counts in the list, so the bars compare each level's share.
 */
package com.android.kstone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.kstone.app.R;

import java.util.List;

/**
 * 课程评价统计。每行Integer[]{comcount, comstar}：星级、该星级的评价数，
 * and a bar whose length is that count's share of all counts in the list.
 */
public class TrainCoursePingJiaAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Integer[]> datas;

	public TrainCoursePingJiaAdapter(Context context, List<Integer[]> datas) {
		this.mInflater = LayoutInflater.from(context);
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.train_course_pingjia_item, null);
			holder = new ViewHolder();
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			holder.countText = (TextView) convertView.findViewById(R.id.countText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Integer[] item = datas.get(position);
		// The sum is recomputed for every row; with counts 6, 3, 1 and 0 the sum is 10, and the
		// row with 3 draws a bar 3/10 full.
		int sum = 0;
		for (Integer[] one : datas) {
			// Each count is unboxed, so a null entry at index 0 throws NullPointerException.
			sum += one[0];
		}
		// The star level unboxes to int and widens to float for setRating.
		holder.ratingBar.setRating(item[1]);
		// When all counts are 0, a max of 1 keeps the ProgressBar range valid and every bar stays
		// empty.
		holder.progressBar.setMax(sum > 0 ? sum : 1);
		holder.progressBar.setProgress(item[0]);
		holder.countText.setText(String.valueOf(item[0]));
		return convertView;
	}

	private static class ViewHolder {
		RatingBar ratingBar;
		ProgressBar progressBar;
		TextView countText;
	}
}
