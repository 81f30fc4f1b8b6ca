/*
 * Shows the user's own training courses, each row given as a String array read by index. Slot 0 is
 * the title, 1 the description, 2 a number text, 3 the id sent on click, 4 and 5 the start and end
 * dates, 7 the status, 8 the rating, 9 the comment count and 11 the image URL. getView reuses a
 * ViewHolder tagged on the inflated row and rewrites the text fields on each call, clearing them
 * for missing values. Tapping the row's button opens TrainCourseDetailBuyActivity with the id in
 * the "proid" extra.
 */
package com.android.kstone.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.traincourse.TrainCourseDetailBuyActivity;
import com.android.kstone.ui.RoundImageView;
import com.android.kstone.util.DateTool;
import com.android.kstone.util.ImageUtil;

import java.util.List;

public class MyTrainCourseAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String[]> datas;
	private Context mContext;
	public MyTrainCourseAdapter(Context context,List<String[]> datas ){
		this.mInflater = LayoutInflater.from(context);
		this.datas = datas;
		mContext = context;
	}
	public int getCount() {
		return datas.size();
	}
	public Object getItem(int position) {
		return datas.get(position);
	}
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fragment_traincourse_my_row, null);

			holder = new ViewHolder();
			holder.infoOperating = (RoundImageView) convertView.findViewById(R.id.infoOperating);
			holder.titleText = (TextView) convertView.findViewById(R.id.titleText);
			holder.contentText = (TextView) convertView.findViewById(R.id.contentText);
			holder.statusText = (TextView) convertView.findViewById(R.id.statusText);
			holder.ratingbar = (RatingBar) convertView.findViewById(R.id.ratingbar);
			holder.commentText = (TextView) convertView.findViewById(R.id.commentText);
			holder.dateText = (TextView) convertView.findViewById(R.id.dateText);
			holder.dateIcon = (TextView) convertView.findViewById(R.id.dateIcon);
			holder.numText = (TextView) convertView.findViewById(R.id.numText);
			holder.btn_learn = (Button) convertView.findViewById(R.id.btn_learn);
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String[] item = datas.get(position);
		holder.titleText.setText(item[0]);
		// An empty string and the literal text "null" both count as missing, so either one blanks
		// the description.
		if(item[1]!=null&&!item[1].equals("")&& !item[1].equals("null")){
			holder.contentText.setText(item[1]);
		}else{
			holder.contentText.setText("");
		}
		// Only "unopen" and "open" have a text. Any other value shows none, so a recycled row keeps
		// no old status.
		if(item[7]!=null&&item[7].equals("unopen")){
			holder.statusText.setText("未开课");
		}else if(item[7]!=null&&item[7].equals("open")){
			holder.statusText.setText("开课");
		}else{
			holder.statusText.setText("");
		}
		// The count is wrapped in parentheses with a leading space, so "12" gives " (12)". A null
		// slot prints as " (null)".
		holder.commentText.setText(" ("+item[9]+")");
		// Both dates must be present. If either is missing, the icon and date text are set
		// INVISIBLE, which keeps their space in the layout.
		if(item[4]!=null&&!"".equals(item[4])&&!"null".equals(item[4])&&item[5]!=null&&!"".equals(item[5])&&!"null".equals(item[5])){
			// Each end is formatted with DateTool.formatDateStr3, and the two are joined with " -
			// ".
			holder.dateText.setText(DateTool.formatDateStr3(item[4])+" - "+DateTool.formatDateStr3(item[5]));
			holder.dateIcon.setVisibility(View.VISIBLE);
			holder.dateText.setVisibility(View.VISIBLE);
		}else{
			holder.dateIcon.setVisibility(View.INVISIBLE);
			holder.dateText.setVisibility(View.INVISIBLE);
		}
		if(item[2]!=null&&!item[2].equals("") && !item[2].equals("null")){
			holder.numText.setText(item[2]);
		}else{
			holder.numText.setText("");
		}
		// A missing rating (null, empty or "null") shows no stars.
		if(item[8]!=null&&!item[8].equals("")&&!item[8].equals("null")){
			// Float.valueOf throws NumberFormatException for any non-numeric text that passes the
			// checks above.
			holder.ratingbar.setRating(Float.valueOf(item[8]));
		}else{
			holder.ratingbar.setRating(0);
		}
		holder.btn_learn.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				// The click looks the row up again in datas by the captured position, so it reads
				// whatever the list holds at that index when tapped.
				String[] item = datas.get(position);
				
				Intent intent = new Intent();
				intent.putExtra("proid", item[3]);
				intent.setClass(mContext, TrainCourseDetailBuyActivity.class);
				mContext.startActivity(intent);	
			}
		});
		
		
		// 图片加载
		String imageUrl = item[11];
		// With an empty or null URL no load starts, and the image view keeps what it showed
		// before.
		if (!TextUtils.isEmpty(imageUrl)) {
			ImageUtil.loadImage(imageUrl, holder.infoOperating);
		}
		return convertView;
	}
	static class ViewHolder {
		RoundImageView infoOperating;
		TextView titleText;
		TextView contentText;
		TextView statusText;
		TextView dateText;
		TextView dateIcon;
		TextView numText;
		TextView commentText;
		RatingBar ratingbar;
		Button btn_learn;

	}
	
	
}
