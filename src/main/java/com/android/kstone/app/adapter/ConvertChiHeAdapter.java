/*
 * Binds a list of prize rows, each a String[] in the documented column order, to reusable list
 * items. Each item shows the name, description, points price and picture. View holders cache the
 * child views so recycled rows skip repeated lookups.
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
import com.android.kstone.util.ImageUtil;

import java.util.List;

/**
 * 积分商城奖品列表。每行String[]：0 id, 1 awardname, 2 awarddesc, 3 awardscore, 4 awardpic,
 * 5 awardlimit, 6 awardtype, 7 awardquantity, 8 isqoupon, 9 exchangecount
 */
public class ConvertChiHeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String[]> datas;

	public ConvertChiHeAdapter(Context context, List<String[]> datas) {
		this.mInflater = LayoutInflater.from(context);
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// The list is kept by reference, so changes made by the caller show up after the caller
		// refreshes the adapter.
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row array itself, and the id is just the position.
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
			// Inflates with a null parent; the holder is stored as the view's tag for reuse.
			convertView = mInflater.inflate(R.layout.convert_chihe_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.titleText = (TextView) convertView.findViewById(R.id.titleText);
			holder.descText = (TextView) convertView.findViewById(R.id.descText);
			holder.priceText = (TextView) convertView.findViewById(R.id.priceText);
			convertView.setTag(holder);
		} else {
			// A recycled view already carries its holder, so no lookups are repeated.
			holder = (ViewHolder) convertView.getTag();
		}
		String[] item = datas.get(position);
		// Only columns 1 to 4 are used here, so every row needs at least five entries.
		holder.titleText.setText(item[1]);
		holder.descText.setText(item[2]);
		// For example, a score of "500" shows as "500积分".
		holder.priceText.setText(item[3] + "积分");
		// The picture is requested on every bind, so a recycled row is pointed at this row's
		// image.
		ImageUtil.loadImage(item[4], holder.image);
		return convertView;
	}

	private static class ViewHolder {
		ImageView image;
		TextView titleText;
		TextView descText;
		TextView priceText;
	}
}
