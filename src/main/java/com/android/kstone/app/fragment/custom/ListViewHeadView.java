/*
 * Inflates listview_head_view into this LinearLayout itself; attaching to the root makes
 * addressLayout and the three texts reachable through findViewById on this view.
 */
package com.android.kstone.app.fragment.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.android.kstone.app.R;

/**
 * 订单的收货地址头：addressLayout（点击选择地址）、nameText、telText、addressText
 */
public class ListViewHeadView extends LinearLayout {

	public ListViewHeadView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.listview_head_view, this, true);
	}
}
