/*
 * Inflates listview_foot_view into this LinearLayout itself, so descText, numText and priceText
 * become its children and are found with findViewById on this view.
 */
package com.android.kstone.app.fragment.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.android.kstone.app.R;

/**
 * 购物车、订单列表的合计脚：descText（共/已选）、numText（件数）、priceText（积分合计）
 */
public class ListViewFootView extends LinearLayout {

	public ListViewFootView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.listview_foot_view, this, true);
	}
}
