/*
 * Shows each String[] as a group whose header carries slot 0, an arrow, a divider line and a
 * checkbox, with exactly one child showing slots 1 to 4 of the same array. Ticks live in a static
 * map from group position to boolean; the constructor replaces it and fills it with false, so the
 * most recently built instance sets the map that all instances read. Group views are inflated
 * again on every call, so each header gets a new checkbox with its own listener.
 */
package com.android.kstone.app.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.kstone.app.R;

import java.util.HashMap;
import java.util.List;

public class MyBaseExpandableListAdapter extends BaseExpandableListAdapter {
	private Activity mContext;
	private LayoutInflater inflater;
	private LayoutInflater childInflater;
	private List<String[]> datas;
	/**
	 * Keyed by group position rather than by content, so an entry stays with a position if datas
	 * changes order.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	
	
	public MyBaseExpandableListAdapter(Activity context, List<String[]> datas) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		this.childInflater = LayoutInflater.from(context);
		this.datas = datas;
		isSelected = new HashMap<Integer, Boolean>();
		// 初始化数据
		initDate();
	}
	/**
	 * Adds one false entry for each position from 0 to size-1; groups added to datas later have no
	 * entry, and getGroupView unboxes that value.
	 */
	private void initDate() {
		for (int i = 0; i < datas.size(); i++) {
			getIsSelected().put(i, false);
		}
	}
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		MyBaseExpandableListAdapter.isSelected = isSelected;
	}
	/**
	 * Returns the child index, which is always 0 because each group has a single child, rather
	 * than any data.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
	}
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder;
		if (convertView == null) {
			childViewHolder = new ChildViewHolder();
			// Inflated with a null parent, so the child root's layout_ attributes get no parent
			// layout params.
			convertView = childInflater.inflate(R.layout.expandable_list_child,
					null);
			
			childViewHolder.textview = (TextView) convertView.findViewById(R.id.TextViewName);
			childViewHolder.textViewCode = (TextView) convertView.findViewById(R.id.TextViewCode);
			childViewHolder.textViewPrice = (TextView) convertView.findViewById(R.id.TextViewPrice);
			childViewHolder.textViewPer = (TextView) convertView.findViewById(R.id.TextViewPer);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		// The child reads its group's own array, so its content depends only on groupPosition.
		String[] item = datas.get(groupPosition);
		childViewHolder.textview.setText(item[1]);
		childViewHolder.textViewCode.setText(item[2]);
		childViewHolder.textViewPrice.setText(item[3]);
		childViewHolder.textViewPer.setText(item[4]);
		return convertView;
	}
	/**
	 * Exactly one child per group.
	 */
	public int getChildrenCount(int groupPosition) {
		return 1;
	}
	public Object getGroup(int groupPosition) {
		return "dd";
	}
	public int getGroupCount() {
		
		Log.i("9999999999999999999",
				"9999999999999999999 MyBaseExpandableListAdapter getGroupCount:"+datas.size());
		return datas.size();

	}
	/**
	 * Ids equal positions, and hasStableIds below reports them as not stable.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		ParentViewHolder parentViewHolder;
		// 每次都重新创建分组视图
		if (true) {
			parentViewHolder = new ParentViewHolder();
			convertView = inflater.inflate(R.layout.expandable_list_parent,
					null);
			
			// Full width, a fixed height of 82 pixels and a weight of 1 for the header text.
			LinearLayout.LayoutParams lp = new  LinearLayout.LayoutParams( 
					LinearLayout.LayoutParams.FILL_PARENT,82,1);
			parentViewHolder.textView = (TextView) convertView.findViewById(R.id.TextView01);
			parentViewHolder.textView.setLayoutParams(lp);
			
			parentViewHolder.arrowImage = (ImageView) convertView
					.findViewById(R.id.arrow_image);
			parentViewHolder.line = convertView.findViewById(R.id.line);
			parentViewHolder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			convertView.setTag(parentViewHolder);
		} else {
			parentViewHolder = (ParentViewHolder) convertView.getTag();
		}
		if(datas!=null&&datas.size()>0){
				String[] item = datas.get(groupPosition);
			parentViewHolder.textView.setText(item[0]);
			// An expanded group shows the up arrow and hides the divider line; a collapsed group
			// shows the other arrow and the line.
			if (isExpanded) {
				parentViewHolder.arrowImage  .setImageResource(R.drawable.icon_up_arrow);
				parentViewHolder.line.setVisibility(View.GONE);
			}else{
				parentViewHolder.arrowImage  .setImageResource(R.drawable.btn_next);
				parentViewHolder.line.setVisibility(View.VISIBLE);
			}	
			// The box is set before its listener is attached, and a freshly inflated view has no
			// earlier listener, so restoring the state does not write back to the map.
			parentViewHolder.cb.setChecked(getIsSelected().get(groupPosition));
			parentViewHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
					// Writes under the position captured when the header was bound.
					getIsSelected().put(groupPosition, isChecked);
				}
			});
		}
		
		return convertView;
	}

	public boolean hasStableIds() {
		return false;
	}
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	public class ChildViewHolder {
		public TextView textview;
		public TextView textViewCode;
		public TextView textViewPrice;
		public TextView textViewPer;
	}
	public class ParentViewHolder {
		public TextView textView;
		public ImageView arrowImage;
		public View line;
		public CheckBox cb;
	}

}
