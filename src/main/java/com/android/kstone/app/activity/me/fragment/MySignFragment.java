/*
 * Shows a grid of 28 cells through SignGridViewAdapter. initView wires the adapter to gridL, then
 * initGrid fills gridL with one item per cell and notifies the adapter, so the adapter must exist
 * before initGrid runs.
 */
package com.android.kstone.app.activity.me.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.kstone.app.R;
import com.android.kstone.app.adapter.SignGridViewAdapter;
import com.android.kstone.app.bean.HomeGridItem;
import com.android.kstone.app.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MySignFragment extends BaseFragment {
	
	private View layoutView = null;
	private GridView gridview;
	/**
	 * gridL is the same list the adapter reads, so changes show only after notifyDataSetChanged.
	 */
	private List<HomeGridItem> gridL = new ArrayList<HomeGridItem>();
	private SignGridViewAdapter homeAdapter;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.fragment_my_sign, container, false);
		initView();
		return layoutView;
	}
	
	private void initView() {
		gridview = (GridView) layoutView.findViewById(R.id.gridview);
		homeAdapter = new SignGridViewAdapter(mActivity,gridL);
		gridview.setAdapter(homeAdapter);
		gridview.setFocusable(false);
		// A transparent selector hides the highlight on pressed or selected cells.
		gridview.setSelector(android.R.color.transparent);
		initGrid();
	}
	
	public void initGrid() {
		// Clearing first lets initGrid be called again without doubling the cells.
		gridL.clear();
		int count = 28; 
		for (int i = 0; i < count; i++) {
			HomeGridItem gridItem = new HomeGridItem();
			// Ids run from 1 to 28, one per cell.
			gridItem.setId(i + 1);
			gridL.add(gridItem);
		}
		homeAdapter.notifyDataSetChanged();
	}

	
}
