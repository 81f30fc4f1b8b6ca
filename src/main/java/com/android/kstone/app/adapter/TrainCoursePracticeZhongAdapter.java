/*
 * Lists practice entries from String array rows, where slot 0 is the title and slot 1 the
 * subtitle. Each title is numbered from one by its position. The two text views are cached in a
 * ViewHolder tagged on the inflated row.
 */
package com.android.kstone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.kstone.app.R;

import java.util.List;

public class TrainCoursePracticeZhongAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String[]> datas;
	private Context context;
    String[] subTitle=new String[]{"为双方的防守的水电费水电费", "是 vv 水电费水电费舒服说 水电费水电费水电费时代分", "sdfsdfsdfsdfsfsdffsfdfsdsdfsdf","史蒂夫爽肤水地方水电费水电费舒服似懂非懂爽肤水山东省分"};
	public TrainCoursePracticeZhongAdapter(Context context, List<String[]> datas) {
		this.mInflater = LayoutInflater.from(context);
		this.datas = datas;
		this.context = context;
	}

	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflates through a new LayoutInflater taken from context, not the mInflater field.
			// Both come from the same context.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_train_course_practice_zhong_row, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.titleName);
			holder.subtitle = (TextView) convertView.findViewById(R.id.subtitleName);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String[] item = datas.get(position);
		// The two ints are added before the string join, so position 0 with title "Intro" gives
		// "1. Intro".
		holder.title.setText(position+1+". "+item[0]);
		// Slot 1 is shown as it is, with no check for null or "null".
		holder.subtitle.setText(item[1]);
		return convertView;
	}

	private static class ViewHolder {
		TextView title;
		TextView subtitle;
	}

}
