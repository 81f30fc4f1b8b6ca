/*
 * Fills the "me" grid. Each HomeGridItem supplies an icon resource in itembg and a string resource
 * id in id, which is shown under the icon. Cells come from me_grid_item and are reused through a
 * ViewHolder kept as the view tag, so findViewById runs once per inflated cell.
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
import com.android.kstone.app.bean.HomeGridItem;

import java.util.List;

/**
 * “我的”菜单宫格：图标（getItembg）和名称（getId是文字资源id）
 */
public class MeGridViewAdapter extends BaseAdapter {
	private List<HomeGridItem> list;
	private Context mCtx;

	public MeGridViewAdapter(Context context, List<HomeGridItem> list) {
		this.list = list;
		mCtx = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mCtx).inflate(R.layout.me_grid_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.imageTitle = (TextView) convertView.findViewById(R.id.imageTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HomeGridItem item = list.get(position);
		holder.imageView.setImageResource(item.getItembg());
		// getId returns an int, so TextView.setText(int) treats it as a string resource id; an id
		// that is not a string resource throws Resources.NotFoundException instead of showing the
		// number.
		holder.imageTitle.setText(item.getId());
		return convertView;
	}

	private static class ViewHolder {
		ImageView imageView;
		TextView imageTitle;
	}
}
