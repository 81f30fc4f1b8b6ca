/*
 * Binds a list of Order rows into course_order_item views for a list widget. getView inflates a
 * row once and caches its four child views in a HolderView stored as the view's tag. It then fills
 * the title, score text, order time and image from the Order at that position. The score text goes
 * through the overridable getScoreText, which is how DuihuanAdapter reuses the whole row with a
 * different label.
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
import com.android.kstone.app.bean.Order;
import com.android.kstone.util.ImageUtil;

import java.util.List;

/**
 * 课程订单适配器
 */
public class CourseOrderAdapter extends BaseAdapter {
	/**
	 * This is the caller's list itself, not a copy, so changes to it appear after
	 * notifyDataSetChanged.
	 */
	private List<Order> list;
	private LayoutInflater inflater;

	public CourseOrderAdapter(Context context, List<Order> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder;
		// A recycled row already carries its holder as its tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.course_order_item, null);
			holder = new HolderView();
			holder.goodsTitle = (TextView) convertView.findViewById(R.id.title);
			holder.goodsStatus = (TextView) convertView.findViewById(R.id.score);
			holder.goodsImage = (ImageView) convertView.findViewById(R.id.left_image);
			holder.goodsTime = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		Order order = list.get(position);
		//课程名
		holder.goodsTitle.setText(order.getTitle());
		//价格（"￥..."）
		holder.goodsStatus.setText(getScoreText(order));
		//订单时间（"订单时间:..."）
		holder.goodsTime.setText(order.getOrdertime());
		//课程图片
		ImageUtil.loadImage(order.getUrl(), holder.goodsImage);
		return convertView;
	}
	/**
	 * Returns the raw score here; subclasses override it to decorate the text, e.g. "50" becomes
	 * "50积分".
	 */
	protected String getScoreText(Order order) {
		return order.getScore();
	}
	class HolderView {
		public TextView goodsTitle; //课程名
		public TextView goodsStatus; //价格
		public ImageView goodsImage; //课程图片
		public TextView goodsTime; //订单时间
	}
}
