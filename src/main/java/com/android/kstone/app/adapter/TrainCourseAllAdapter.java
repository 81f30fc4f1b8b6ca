/*
 * Lists all training courses from String array rows read by index. Slot 0 is the title, 1 the
 * description, 2 a number text, 3 the id, 4 and 5 the start and end dates, 6 the price, 7 the
 * status, 8 the rating, 9 the comment count, 11 the image URL and 12 a value passed on as
 * "awardpoints". getView recycles a ViewHolder stored in the row's tag and rewrites every text,
 * visibility and rating on each call. The join button opens TrainCourseDetailBuyActivity and
 * passes the id and most of the row's slots as string extras.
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

public class TrainCourseAllAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String[]> datas;
	private Context mContext;

	public TrainCourseAllAdapter(Context context, List<String[]> datas) {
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
			convertView = mInflater.inflate(
					R.layout.fragment_traincourse_all_row, null);

			holder = new ViewHolder();
			holder.infoOperating = (RoundImageView) convertView
					.findViewById(R.id.infoOperating);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.titleText);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.contentText);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.priceText);
			holder.priceText2 = (TextView) convertView
					.findViewById(R.id.priceText2);
			holder.statusText = (TextView) convertView
					.findViewById(R.id.statusText);
			holder.room_ratingbar = (RatingBar) convertView
					.findViewById(R.id.room_ratingbar);
			holder.commentText = (TextView) convertView
					.findViewById(R.id.commentText);
			holder.dateIcon = (TextView) convertView
					.findViewById(R.id.dateIcon);
			holder.dateText = (TextView) convertView
					.findViewById(R.id.dateText);
			holder.numText = (TextView) convertView.findViewById(R.id.numText);
			holder.joinBtn = (Button) convertView.findViewById(R.id.joinBtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the join button's listener reads this same array when clicked.
		final String[] item = datas.get(position);
		holder.titleText.setText(item[0]);
		if (item[1] != null && !item[1].equals("") && !item[1].equals("null")) {
			holder.contentText.setText(item[1]);
		} else {
			holder.contentText.setText("");
		}
		// A missing price (null, empty or "null") is treated like zero: priceText shows and
		// priceText2 hides.
		if (item[6] != null && !item[6].equals("") && !item[6].equals("null")) {
			// The text is parsed as a double, so "0" and "0.00" both count as zero. Text that is
			// not a number throws NumberFormatException.
			if (Double.valueOf(item[6]) == 0) {
				holder.priceText2.setVisibility(View.GONE);
				holder.priceText.setVisibility(View.VISIBLE);
			} else {
				// A non-zero price gets a yen sign in front of the raw text, so "99.5" becomes
				// "¥99.5". Each branch sets priceText and priceText2 opposite, so exactly one of
				// them is visible.
				holder.priceText2.setText("¥" + item[6]);
				holder.priceText2.setVisibility(View.VISIBLE);
				holder.priceText.setVisibility(View.GONE);
			}
		} else {
			holder.priceText2.setVisibility(View.GONE);
			holder.priceText.setVisibility(View.VISIBLE);
		}
		// Only "unopen" and "open" have a text. Other values show none.
		if (item[7] != null && item[7].equals("unopen")) {
			holder.statusText.setText("未开课");
		} else if (item[7] != null && item[7].equals("open")) {
			holder.statusText.setText("开课");
		} else {
			holder.statusText.setText("");
		}
		// A comment count of "8" shows as " (8)", and a null slot prints " (null)".
		holder.commentText.setText(" (" + item[9] + ")");
		// Both dates must be present. Otherwise the icon and date text go INVISIBLE and keep their
		// space.
		if (item[4] != null && !"".equals(item[4]) && !"null".equals(item[4])
				&& item[5] != null && !"".equals(item[5])
				&& !"null".equals(item[5])) {
			holder.dateText.setText(DateTool.formatDateStr3(item[4]) + " - "
					+ DateTool.formatDateStr3(item[5]));
			holder.dateIcon.setVisibility(View.VISIBLE);
			holder.dateText.setVisibility(View.VISIBLE);
		} else {
			holder.dateIcon.setVisibility(View.INVISIBLE);
			holder.dateText.setVisibility(View.INVISIBLE);
		}
		if (item[2] != null && !item[2].equals("") && !item[2].equals("null")) {
			holder.numText.setText(item[2]);
		} else {
			holder.numText.setText("");
		}
		// A missing rating (null, empty or "null") shows no stars.
		if (item[8] != null && !item[8].equals("") && !item[8].equals("null")) {
			// Float.valueOf throws NumberFormatException for non-numeric text that passed the
			// checks above.
			holder.room_ratingbar.setRating(Float.valueOf(item[8]));
		} else {
			holder.room_ratingbar.setRating(0);
		}
		holder.joinBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Slot 12 is read here, so a row needs at least 13 entries for the click to
				// succeed, while binding reads up to slot 11.
				String project_name = item[0];
				String join_number = item[2];
				String proid = item[3];
				String training_time_start = item[4];
				String training_time_end = item[5];
				String price = item[6];
				String comstar = item[8];
				String comsum = item[9];
				String logopic = item[11];
				String awardpoints = item[12];

				// Each extra is put as a String, which may be null. The activity gets the values
				// of the array captured at bind time, with no fresh lookup.
				Intent intent = new Intent();
				intent.putExtra("proid", proid);
				intent.putExtra("project_name", project_name);
				intent.putExtra("join_number", join_number);
				intent.putExtra("training_time_start", training_time_start);
				intent.putExtra("training_time_end", training_time_end);
				intent.putExtra("price", price);
				intent.putExtra("comstar", comstar);
				intent.putExtra("comsum", comsum);
				intent.putExtra("logopic", logopic);
				intent.putExtra("awardpoints", awardpoints);
				intent.setClass(mContext, TrainCourseDetailBuyActivity.class);
				mContext.startActivity(intent);
			}
		});

		// 图片加载
		String imageUrl = item[11];
		// An empty or null URL starts no load and leaves the image view as it was.
		if (!TextUtils.isEmpty(imageUrl)) {
			ImageUtil.loadImage(imageUrl, holder.infoOperating);
		}
		return convertView;
	}

	private static class ViewHolder {
		RoundImageView infoOperating;
		TextView titleText;
		TextView contentText;
		TextView priceText;
		TextView priceText2;
		TextView statusText;
		TextView dateText;
		TextView dateIcon;
		TextView numText;
		TextView commentText;
		RatingBar room_ratingbar;
		Button joinBtn;
	}
}
