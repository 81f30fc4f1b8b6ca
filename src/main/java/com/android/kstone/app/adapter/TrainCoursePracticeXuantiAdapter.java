/*
 * Builds a numbered grid of practice question cells from HomeGridItem entries. Each cell shows its
 * item's id plus one. It is tinted with zi_color2 when the item has detail text and is transparent
 * otherwise, and it shows top and left lines by position. Holder views are cached in the tag of
 * the inflated layout.
 */
package com.android.kstone.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.kstone.app.R;
import com.android.kstone.app.bean.HomeGridItem;

import java.util.List;

public class TrainCoursePracticeXuantiAdapter extends BaseAdapter {
	private List<HomeGridItem> list;
	private Context mCtx;

	public TrainCoursePracticeXuantiAdapter(Context context, List<HomeGridItem> list) {
		this.list = list;
		mCtx = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Callers get null for every position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every cell reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = (FrameLayout)LayoutInflater.from(mCtx).inflate(
					R.layout.activity_train_course_practice_xuanti_item, null);
			holder = new ViewHolder();
			holder.ll  = (LinearLayout) convertView.findViewById(R.id.linear_layout);
			holder.title = (TextView) convertView.findViewById(R.id.imageTitle);
			holder.left = convertView.findViewById(R.id.left);
			holder.top = convertView.findViewById(R.id.top);
			holder.right = convertView.findViewById(R.id.right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The id is shifted by one for display, so id 0 shows "1" and id 9 shows "10".
		holder.title.setText(String.valueOf(list.get(position).getId() + 1));
		holder.title.setVisibility(View.VISIBLE);
		
		// Both branches set the background, so a recycled cell never keeps the tint of its
		// previous item.
		if(!TextUtils.isEmpty(list.get(position).getDetail())){
			holder.ll.setBackgroundColor(mCtx.getResources().getColor(R.color.zi_color2));
		}else {
			holder.ll.setBackgroundColor(mCtx.getResources().getColor(android.R.color.transparent));
		}

		// Positions 0 to 6 show the top line, and later ones hide it.
		if (position < 7) {
			holder.top.setVisibility(View.VISIBLE);
		} else {
			holder.top.setVisibility(View.INVISIBLE);
		}
		// The first cell of each row (0, 7, 14, ...) shows the left line.
		if (position % 7 != 0) {
			holder.left.setVisibility(View.INVISIBLE);
		} else {
			holder.left.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private static class ViewHolder {
		TextView title;
		LinearLayout ll;
		View left;
		View top;
		View right;
	}

}
