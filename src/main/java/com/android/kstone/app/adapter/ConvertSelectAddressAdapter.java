/*
 * Binds the list of shipping-address rows to reusable items. Each row is a String[] in the
 * documented column order, and the item shows the receiver, phone, full address and a default
 * marker. curPosition marks the selected row with a highlight color. View holders cache the child
 * views so recycled rows skip repeated lookups.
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

/**
 * 收货地址列表。每行String[]：0 收货人, 1 电话, 2 省市区+详细地址, 3 id, 4 isdefault, 5 zipcode,
 * 6 provincename, 7 cityname, 8 areaname, 9 provinceid, 10 cityid, 11 areaid, 12 详细地址。
 * The row at curPosition is highlighted.
 */
public class ConvertSelectAddressAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String[]> datas;
	/**
	 * -1 matches no position, so at first no row is highlighted.
	 */
	private int curPosition = -1;// 当前选中的行

	public ConvertSelectAddressAdapter(Context context, List<String[]> datas) {
		this.mInflater = LayoutInflater.from(context);
		this.datas = datas;
	}

	/**
	 * Takes effect only on the next getView, so the caller must refresh the list, for example with
	 * notifyDataSetChanged, to move the highlight.
	 */
	public void setCurPosition(int curPosition) {
		this.curPosition = curPosition;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row array itself, so every column, including the ids, is available to the
		// caller.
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
			convertView = mInflater.inflate(R.layout.convert_select_address_item, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			holder.telText = (TextView) convertView.findViewById(R.id.telText);
			holder.addressText = (TextView) convertView.findViewById(R.id.addressText);
			holder.defaultText = (TextView) convertView.findViewById(R.id.defaultText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String[] item = datas.get(position);
		// Uses columns 0, 1, 2 and 4, so every row needs at least five entries.
		holder.nameText.setText(item[0]);
		holder.telText.setText(item[1]);
		holder.addressText.setText(item[2]);
		// Only the exact string "1" shows the default marker. Any other value, null included,
		// hides it.
		holder.defaultText.setVisibility("1".equals(item[4]) ? View.VISIBLE : View.GONE);
		// Both branches set a color. A recycled view that was highlighted therefore loses the
		// highlight when it shows a different row.
		convertView.setBackgroundColor(position == curPosition ? 0xffdceefb : 0xffffffff);
		return convertView;
	}

	private static class ViewHolder {
		TextView nameText;
		TextView telText;
		TextView addressText;
		TextView defaultText;
	}
}
