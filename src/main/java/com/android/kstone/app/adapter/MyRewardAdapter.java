/*
 * Binds Reward beans to ui_reward_item rows. The info text goes in the title, the integral value
 * is passed with the score view to Utils.formatTextViewColor2, and the creation time goes in the
 * time view; getView does not fill the image view. setList only swaps the backing list, so a
 * redraw needs notifyDataSetChanged.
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
import com.android.kstone.app.bean.Reward;
import com.android.kstone.util.Utils;

import java.util.List;

/**
 * 奖励记录
 */
public class MyRewardAdapter extends BaseAdapter {
	private Context context;
	private List<Reward> list;
	private LayoutInflater inflater;
	public MyRewardAdapter(Context context, List<Reward> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	public List<Reward> getList() {
		return list;
	}
	public void setList(List<Reward> list) {
		this.list = list;
	}
	@Override
	public int getCount() {
		return this.list.size();
	}
	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A holder is built on every call but kept only when a row is inflated; a recycled row
		// reuses the holder from its tag.
		HolderView holder = new HolderView();
		if (convertView == null) {
			// Inflated with a null parent, so the item root's layout_ attributes get no parent
			// layout params.
			convertView = inflater.inflate(R.layout.ui_reward_item, null);
			holder.goodsTitle =  (TextView) convertView.findViewById(R.id.title);
			holder.goodsStatus = (TextView) convertView.findViewById(R.id.score);
			holder.goodsImage = (ImageView) convertView.findViewById(R.id.left_image);
			holder.goodsTime = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		 //标题
		holder.goodsTitle.setText(list.get(position).getIntegralinfo());
		//积分
		Utils.formatTextViewColor2(holder.goodsStatus, list.get(position).getIntegralvalue());
		//时间
		holder.goodsTime.setText (list.get(position).getCreatetime());
		return convertView;
	}
	class HolderView {
		public TextView goodsTitle; //标题
		public TextView goodsStatus; //积分
		public ImageView goodsImage; //图片
		public TextView goodsTime; //时间
		public TextView goodsNewPrice; //未使用
	}
}
