/*
 * Fills a grid of sign-in cells from a list of HomeGridItem, one cell per item. Each cell shows
 * the item's id as its title and the fixed icon_sign image. Holder views are cached in the tag of
 * the inflated ui_sign_grid_item layout. The top and left line views are shown only at fixed
 * positions.
 */
package com.android.kstone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.kstone.app.R;
import com.android.kstone.app.bean.HomeGridItem;

import java.util.List;

public class SignGridViewAdapter extends BaseAdapter {
	private List<HomeGridItem> list;
	private Context mCtx;

	public SignGridViewAdapter(Context context, List<HomeGridItem> list) {
		this.list = list;
		mCtx = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Callers get null for every position, not the list item.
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
			convertView = (FrameLayout) LayoutInflater.from(mCtx).inflate(
					R.layout.ui_sign_grid_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.imageTitle);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			holder.left = convertView.findViewById(R.id.left);
			holder.top = convertView.findViewById(R.id.top);
			holder.right = convertView.findViewById(R.id.right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The id is shown as it is, so id 5 displays "5".
		holder.title.setText(String.valueOf(list.get(position).getId()));
		holder.title.setVisibility(View.VISIBLE);
		holder.imageView.setImageResource(R.drawable.icon_sign);
		holder.imageView.setVisibility(View.VISIBLE);
		// Positions 0 to 6 show the top line, and from 7 on it is hidden.
		if (position < 7) {
			holder.top.setVisibility(View.VISIBLE);
		} else {
			holder.top.setVisibility(View.INVISIBLE);
		}
		// Only positions 0, 7, 14 and 21 show the left line. Any other position, such as 3 or 28,
		// hides it.
		if (position != 0 && position != 7 && position != 14 && position != 21) {
			holder.left.setVisibility(View.INVISIBLE);
		} else {
			holder.left.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private static class ViewHolder {
		TextView title;
		ImageView imageView;
		View left;
		View top;
		View right;
	}

}
