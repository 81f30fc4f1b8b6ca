/*
 * Binds a list of Exam objects to exam rows in a list view. When no recycled view is given,
 * getView inflates ui_exam_item and stores its title, score, time and image views in a HolderView
 * tag. A recycled view hands that holder back instead. Each call then fills the views from the
 * Exam at the given position, colouring the score and time through Utils.formatTextViewColor and
 * loading the picture through ImageUtil.
 */
package com.android.kstone.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.kstone.app.R;
import com.android.kstone.app.bean.Exam;
import com.android.kstone.util.ImageUtil;
import com.android.kstone.util.Utils;

import java.util.List;

public class MyTestAdapter extends BaseAdapter {
	private Context context;
	private List<Exam> list;
	private LayoutInflater inflater;


	public MyTestAdapter(Context context, List<Exam> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public List<Exam> getList() {
		return list;
	}

	/**
	 * Swaps the backing list without calling notifyDataSetChanged, so the caller must call it
	 * before the list view shows the new rows.
	 */
	public void setList(List<Exam> list) {
		this.list = list;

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
		// The row position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HolderView holder = new HolderView();
		/** 重用convertView */
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ui_exam_item, null);
			holder.goodsTitle = (TextView) convertView
					.findViewById(R.id.title);
			/** 关联商品状态对象 ID */
			holder.goodsStatus = (TextView) convertView
					.findViewById(R.id.score);
			/** 关联商品图片对象 ID */
			holder.goodsImage = (ImageView) convertView
					.findViewById(R.id.left_image);
			holder.goodsTime = (TextView) convertView
					.findViewById(R.id.time);


			/** 关联对象 */
			convertView.setTag(holder);
		} else {
			// The holder stored when this view was first inflated is reused, which skips the four
			// findViewById lookups.
			holder = (HolderView) convertView.getTag();
		}

		//设置数据
		holder.goodsTitle.setText(list.get(position) .getTitle());

		// Score and order time are passed the full-width colon "：" and Color.RED.
		Utils.formatTextViewColor(holder.goodsStatus, list.get(position).getScore(), Color.RED, "：");

		Utils.formatTextViewColor(holder.goodsTime,

				list.get(position).getOrdertime(), Color.RED, "：");

		// The image load starts on every bind, for new and recycled views alike.
		ImageUtil.loadImage( list.get(position).getUrl(),
				holder.goodsImage);
		return convertView;
	}

	/**
	 * Class Name:HolderView
	 * <p>
	 * Function: 缓存列表项视图, 利于重复使用 View.
	 * <p>
	 */
	class HolderView {

		/** 商品标题视图定义 */
		public TextView goodsTitle;

		public TextView goodsNewPrice;

		/** 商品图片视图定义 */
		public ImageView goodsImage;

		public TextView goodsStatus;
		public TextView goodsTime;

	}

}
