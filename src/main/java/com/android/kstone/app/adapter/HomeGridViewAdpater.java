/*
 * Feeds a grid of HomeGridItem entries, each shown as a single image from its itembg drawable
 * resource id; the item's id and detail are not read here. Cells are inflated from home_grid_item
 * once and reused through a ViewHolder stored as the view tag.
 */
package com.android.kstone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.kstone.app.R;
import com.android.kstone.app.bean.HomeGridItem;

import java.util.List;

/**
 * 首页菜单宫格：每格一张图片（getItembg）
 */
public class HomeGridViewAdpater extends BaseAdapter {
	private List<HomeGridItem> list;
	private Context mCtx;

	public HomeGridViewAdpater(Context context, List<HomeGridItem> list) {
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
		// convertView is null only when the grid has no cell to recycle; otherwise the holder
		// stored at first inflation is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(mCtx).inflate(R.layout.home_grid_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An itembg of 0 leaves the image empty, since ImageView treats resource 0 as no image.
		holder.imageView.setImageResource(list.get(position).getItembg());
		return convertView;
	}

	private static class ViewHolder {
		ImageView imageView;
	}
}
