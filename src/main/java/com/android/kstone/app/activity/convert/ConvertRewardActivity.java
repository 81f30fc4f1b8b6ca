/*
 * Lays out three GridViews so that each shows all of its items in one row of fixed-width cells.
 * setGridView builds one list of seven placeholder strings and works out a pixel width from the
 * screen density. It applies the same sizing to each grid and gives each grid its own adapter over
 * that shared list. The inner adapter only counts the list for sizing and inflates the same row
 * layout for every cell.
 */
package com.android.kstone.app.activity.convert;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ConvertRewardActivity extends BaseActivity {

	private Context mContext = this;
	private GridView gridView, gridView2, gridView3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCustomConvertActionBar(1, 0);
		setContentView(R.layout.activity_convert_reward);

		gridView = (GridView) findViewById(R.id.grid);
		gridView2 = (GridView) findViewById(R.id.grid2);
		gridView3 = (GridView) findViewById(R.id.grid3);
		setGridView();

	}

	private void setGridView() {
		List<String> lists = new ArrayList<String>();
		lists.add("00000");
		lists.add("11111");
		lists.add("22222");
		lists.add("33333");
		lists.add("44444");
		lists.add("44444");
		lists.add("44444");
		int size = lists.size();
		// Cell width in dp; it is scaled to pixels by density below.
		int length = 200;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// Worked example: with 7 items and density 2.0, 7*200*2 = 2800 plus 7*20 = 140 gives 2940
		// px. The added 20 px per item matches the horizontal spacing set below.
		int gridviewWidth = (int) (size * (length) * density) + size * (20);
		int itemWidth = (int) (length * density);
		// A single params object is shared by all three grids, so they always get the same width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(itemWidth);
		gridView.setHorizontalSpacing(20);
		gridView.setStretchMode(GridView.NO_STRETCH);
		// With one column per item, all seven items fall into a single row.
		gridView.setNumColumns(size);
		GridViewAdapter adapter = new GridViewAdapter(getApplicationContext(),
				lists);
		gridView.setAdapter(adapter);

		gridView2.setLayoutParams(params);
		gridView2.setColumnWidth(itemWidth);
		gridView2.setHorizontalSpacing(20);
		gridView2.setStretchMode(GridView.NO_STRETCH);
		gridView2.setNumColumns(size);
		GridViewAdapter adapter2 = new GridViewAdapter(getApplicationContext(),
				lists);
		gridView2.setAdapter(adapter2);

		gridView3.setLayoutParams(params);
		gridView3.setColumnWidth(itemWidth);
		gridView3.setHorizontalSpacing(20);
		gridView3.setStretchMode(GridView.NO_STRETCH);
		gridView3.setNumColumns(size);
		GridViewAdapter adapter3 = new GridViewAdapter(getApplicationContext(),
				lists);
		gridView3.setAdapter(adapter3);
	}

	public class GridViewAdapter extends BaseAdapter {
		List<String> list;
		Context context;

		public GridViewAdapter(Context _context, List<String> _list) {
			list = _list;
			context = _context;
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
			// The position doubles as the ID, since the list has no IDs of its own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, without reusing convertView or reading the
			// string at position. With a null parent, the root layout params from the XML are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.horizon_gridview_row, null);
			return convertView;
		}
	}
}
