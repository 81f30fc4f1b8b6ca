/*
 * Reuses CourseOrderAdapter's rows for exchange orders and changes only the score text.
 */
package com.android.kstone.app.adapter;

import android.content.Context;

import com.android.kstone.app.bean.Order;

import java.util.List;

/**
 * 兑换订单适配器：与课程订单同样的行，显示兑换积分
 */
public class DuihuanAdapter extends CourseOrderAdapter {

	public DuihuanAdapter(Context context, List<Order> list) {
		super(context, list);
	}

	@Override
	protected String getScoreText(Order order) {
		// A score of "200" displays as "200积分"; a null score displays as "null积分".
		return order.getScore() + "积分";
	}
}
