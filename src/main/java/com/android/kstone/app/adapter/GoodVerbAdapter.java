/*
 * Binds a list of GoodVerb beans to ui_goods_verb_item rows, filling title, score, the begin and
 * end times joined by "-", and an image loaded from the bean's URL. setList only swaps the backing
 * list, so the list redraws only after notifyDataSetChanged is called.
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
import com.android.kstone.app.bean.GoodVerb;
import com.android.kstone.util.ImageUtil;

import java.util.List;

/**
 * 商品卷适配器
 */
public class GoodVerbAdapter extends BaseAdapter {
	private Context context;
	private List<GoodVerb> list;
	private LayoutInflater inflater;
	public GoodVerbAdapter(Context context, List<GoodVerb> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	public List<GoodVerb> getList() {
		return list;
	}
	public void setList(List<GoodVerb> list) {
		this.list = list;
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
		// The position doubles as the item id.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A holder is built on every call but kept only when a row is inflated; a recycled row
		// uses the holder already in its tag.
		HolderView holder = new HolderView();
		if (convertView == null) {
			// Inflated with a null parent, so the item root's layout_ attributes get no parent
			// layout params.
			convertView = inflater.inflate(R.layout.ui_goods_verb_item, null);
			holder.goodsTitle =  (TextView) convertView.findViewById(R.id.title);
			holder.goodsStatus = (TextView) convertView.findViewById(R.id.score);
			holder.goodsImage = (ImageView) convertView.findViewById(R.id.left_image);
			holder.goodsTime = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		 //商品券名
		holder.goodsTitle.setText (list.get(position).getTitle ());
		//商品券积分
		holder.goodsStatus.setText (list.get(position).getScore ());
		//商品券有效期
		holder.goodsTime.setText (list.get(position).getBegintime ()+"-"+list.get(position).getEndtime ());
		//商品券图片
		ImageUtil.loadImage(list.get(position).getUrl (), holder.goodsImage);
		return convertView;
	}
	class HolderView {
		public TextView goodsTitle; //商品券名
		public TextView goodsStatus; //商品券积分
		public ImageView goodsImage; //商品券图片
		public TextView goodsTime; //开始时间-结束时间
		public TextView goodsNewPrice; //未使用
	}
}
