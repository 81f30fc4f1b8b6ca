/*
 * Backs a shopping-cart list in which each row is a String[]: the code reads slot 0 as the id, 1
 * to 3 as title, description and price, 4 as the quantity, and 7 as the image URL, and passes
 * slots 5 and 6 through unchanged. getView binds a new or recycled row and wires its buttons.
 * Minus and plus change the quantity, send the difference to KStonePreference.addShopCard and
 * store the new value in the row. Delete collapses the row with an animation, then removes it from
 * the list, the preferences and the selection map. After every change the footer and bottom-bar
 * totals are recomputed, either over all rows or only over ticked rows, depending on whether the
 * row checkbox is visible.
 */
package com.android.kstone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.kstone.app.R;
import com.android.kstone.app.fragment.custom.ListViewFootView;
import com.android.kstone.util.ImageUtil;
import com.android.kstone.util.KStonePreference;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 兑换，购物车适配器
 *
 */
public class ConvertShopCardAdapter extends BaseAdapter {
	/**
	 * Static, so one map is shared by every instance of this adapter and by callers of
	 * getIsSelected. Keys are item ids from slot 0, and values say whether that row is ticked.
	 * Only the second constructor creates the map.
	 */
	private static HashMap<String, Boolean> isSelected;
	private List<String[]> datas;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Public static flag that the checkbox listener sets to false just before it changes the
	 * bottom bar's checkbox; nothing in this file sets it back to true.
	 */
	public static boolean isTouch = true;
	private ListView listView;
	private ListViewFootView listViewFootView;
	/**
	 * When true, getView shows each row's checkbox, and that visibility is what makes minus, plus,
	 * delete and the listener total only the ticked rows.
	 */
	public Boolean mClick=false;
	private LinearLayout bottomLayout;
	private View.OnClickListener onSouCangClickListener;
	/**
	 * Step used by minus and plus. Minus goes to 0 when the amount is at or below one step; with a
	 * step of 1, 3 becomes 2 and 1 becomes 0.
	 */
	private int quantityUnit=1;
	/**
	 * A value of -1 hides the delete button, the shoucangButton and buttonLayout, and skips
	 * restoring the checkbox state; the second constructor leaves this at 0.
	 */
	private int type = 0;
	private static final int ANIMATION_DURATION = 200;
	/**
	 * Does not create the selection map, so a row bound with a type other than -1 relies on
	 * isSelected already being set by another instance or by setIsSelected.
	 */
	public ConvertShopCardAdapter(Context context, List<String[]> dats,int type,final ListView listView,ListViewFootView listViewFootView,LinearLayout bottomLayout) {
		mInflater = LayoutInflater.from(context);
		this.datas = dats;
		this.type = type;
		this.mContext = context;
		this.listView = listView;
		this.listViewFootView = listViewFootView;
		this.bottomLayout = bottomLayout;
	}
	/**
	 * Replaces the shared static map with a new one and marks every current item unselected. The
	 * listener passed here is shared by every row's shoucangButton.
	 */
	public ConvertShopCardAdapter(Context context, List<String[]> dats,ListView listView,ListViewFootView listViewFootView,LinearLayout bottomLayout,View.OnClickListener onSouCangClickListener) {
		mInflater = LayoutInflater.from(context);
		this.datas = dats;
		this.mContext = context;
		this.listView = listView;
		this.listViewFootView = listViewFootView;
		this.bottomLayout = bottomLayout;
		this.onSouCangClickListener = onSouCangClickListener;
		isSelected = new HashMap<String, Boolean>();
		// 初始化数据
		initDate();
	}
	/**
	 * Puts one false entry per item id; items with the same id share a single entry.
	 */
	private void initDate() {
		for (int i = 0; i < datas.size(); i++) {
			String[] item = datas.get(i);
			String id = item[0];
			getIsSelected().put(id, false);
		}
	}
	public static HashMap<String, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<String, Boolean> isSelected) {
		ConvertShopCardAdapter.isSelected = isSelected;
	}
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		View view;
		// A holder with needInflate set belongs to a row that deleteCell shrank and hid, so a
		// fresh row is inflated instead of reusing it.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.activity_convert_addshopcard_row,parent, false);
			setViewHolder(view);
		} else {
			if (((ViewHolder) convertView.getTag()).needInflate) {
				view = mInflater.inflate(R.layout.activity_convert_addshopcard_row,parent, false);
				setViewHolder(view);
			} else {
				view = convertView;
			}
		}
		vh = (ViewHolder) view.getTag();
		if(mClick){//显示复选框
			vh.checkBox.setVisibility (View.VISIBLE);
		}else{
			vh.checkBox.setVisibility (View.GONE);
		}
		// Captured so the click listeners reach this row's holder; they are replaced on every
		// bind, so each listener holds the position bound now.
		final View rowView = view;
		vh.delButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteCell(rowView, position);
			}
		});
		// The position stored in the tag is how the shared shoucang listener tells which item was
		// clicked.
		vh.shoucangButton.setTag(position);
		vh.shoucangButton.setOnClickListener(onSouCangClickListener);
		vh.minusBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				minus(rowView,position);
			}
		});
		vh.plusBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				plus(rowView,position);
			}
		});
		String[] item = datas.get(position);
		vh.titleText.setText(item[1]);
		vh.descText.setText(item[2]);
		vh.priceText.setText(item[3]);
		vh.numberEdit.setText(item[4]);
		if (type == -1) {
			//积分兑换页面不需要删除，收藏
			vh.shoucangButton.setVisibility(View.GONE);
			vh.delButton.setVisibility(View.GONE);
			vh.buttonLayout.setVisibility(View.GONE);
		} else {
			vh.delButton.setVisibility(View.VISIBLE);
			vh.buttonLayout.setVisibility(View.VISIBLE);
		}
		ImageUtil.loadImage(item[7], vh.imageview);
		// Attached before the stored state is applied below, so restoring a different state also
		// runs this listener; outside selection mode it keeps the full total.
		vh.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// Stores the new state under the item id, then scans the whole map; any false entry
			// clears allCheck. The bottom checkbox therefore ends up ticked only when every item
			// is ticked, so a map of {a:true, b:false} leaves it unticked.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String[] itemtemp = datas.get(position);
				ConvertShopCardAdapter.getIsSelected().put(itemtemp[0], isChecked);
				boolean allCheck = true;
				CheckBox checkBox = (CheckBox)bottomLayout.findViewById(R.id.checkBox);
				for (Iterator<Map.Entry<String, Boolean>> it = getIsSelected().entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, Boolean> entry = it.next();
					Boolean value = entry.getValue();
					if (value == false) {
						checkBox.setChecked(false);
						allCheck = false;
					}
				}
				if(buttonView.getVisibility()==View.VISIBLE){
					computeSelectSum();//显示选中总和
				}else{
					computeSum();//显示总和
				}
				isTouch = false;
				if (allCheck) {// 全选全不选
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}

			}
		});
		// 设置listView里面item的选中效果
		if(type!=-1){
			// Unboxes the stored Boolean, so each id bound here must have an entry in the map.
			// Because the listener above is already attached, restoring a different state also
			// writes it back and recomputes the totals.
			vh.checkBox.setChecked(getIsSelected().get(item[0]));
		}
		return view;
	}

	/**
	 * Caches the row's views in a new holder on the view tag and clears needInflate, so the row
	 * counts as reusable.
	 */
	private void setViewHolder(View view) {
		ViewHolder vh = new ViewHolder();
		vh.imageview = (ImageView) view.findViewById(R.id.image);
		vh.titleText = (TextView) view.findViewById(R.id.titleText);
		vh.descText = (TextView) view.findViewById(R.id.descText);
		vh.priceText = (TextView) view.findViewById(R.id.priceText);
		vh.shoucangButton = (Button) view.findViewById(R.id.shoucangButton);
		vh.delButton = (Button) view.findViewById(R.id.delButton);
		vh.buttonLayout = (LinearLayout) view.findViewById(R.id.buttonLayout);
		vh.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		vh.minusBtn = (Button) view.findViewById(R.id.minusBtn);
		vh.plusBtn = (Button) view.findViewById(R.id.plusBtn);
		vh.numberEdit = (EditText) view.findViewById(R.id.numberEdit);
		
		vh.needInflate = false;
		view.setTag(vh);
	}
	/**
	 * 减法
	 * @param v
	 * @param index
	 */
	private void minus(View v,int index){
		// Steps the typed amount down by quantityUnit without going below 0. An empty field
		// becomes 0, and text that isDigit rejects is left unchanged.
		ViewHolder myvh = (ViewHolder) v.getTag();
		String str = myvh.numberEdit.getText().toString().trim();//当前值
		if(str.length()==0){
			myvh.numberEdit.setText("0");
		}else{
			if(str.length()>0&&isDigit(str)){
				int amount = Integer.valueOf(str);
				if(amount==0){
					myvh.numberEdit.setText("0");
				}else if(amount<=quantityUnit){
					myvh.numberEdit.setText("0");
				}else{
					myvh.numberEdit.setText(String.valueOf(amount-quantityUnit));	
				}	
			}
		}
		// The delta is taken against the stored slot 4, not against the text as it was before the
		// click, so a typed edit that has not been stored is folded into this delta. For example,
		// stored 3 and shown 3 with a step of 1 gives 2 and a delta of -1. Both values must parse
		// as ints, or Integer.valueOf throws NumberFormatException.
		String oldValue = datas.get(index)[4];
		String newValue = myvh.numberEdit.getText().toString();
		int resultValue = Integer.valueOf(newValue)- Integer.valueOf(oldValue);
		// Only the difference is passed as the quantity argument; the other slots go through as
		// they are.
		KStonePreference.addShopCard(datas.get(index)[0],datas.get(index)[1],datas.get(index)[2],datas.get(index)[3],String.valueOf(resultValue),datas.get(index)[5],datas.get(index)[6],datas.get(index)[7],mContext);
		// The stored quantity is updated after the delta is sent, so the next click measures its
		// change from this value.
		datas.get(index)[4] = myvh.numberEdit.getText().toString();
		myvh.numberEdit.setSelection(myvh.numberEdit.getText().length());
		if(myvh.checkBox.getVisibility()==View.VISIBLE){
			computeSelectSum();//显示选中总和
		}else{
			computeSum();//显示总和
		}
	}
	/**
	 * 加法
	 * @param v
	 * @param index
	 */
	private void plus(View v,int index){
		// Same flow as minus but with no upper limit: an empty field becomes 1, and stored 2 with
		// a step of 1 gives 3 and a delta of +1.
		ViewHolder myvh = (ViewHolder) v.getTag();
		String str = myvh.numberEdit.getText().toString().trim();//当前值
		if(str.length()==0){
			myvh.numberEdit.setText("1");
		}else{
			if(str.length()>0&&isDigit(str)){
				int amount = Integer.valueOf(str);
				myvh.numberEdit.setText(String.valueOf(amount+quantityUnit));
			}
		}
		String oldValue = datas.get(index)[4];
		String newValue = myvh.numberEdit.getText().toString();
		int resultValue = Integer.valueOf(newValue)- Integer.valueOf(oldValue);
		KStonePreference.addShopCard(datas.get(index)[0],datas.get(index)[1],datas.get(index)[2],datas.get(index)[3],String.valueOf(resultValue),datas.get(index)[5],datas.get(index)[6],datas.get(index)[7],mContext);
		datas.get(index)[4] = myvh.numberEdit.getText().toString();
		myvh.numberEdit.setSelection(myvh.numberEdit.getText().length());
		if(myvh.checkBox.getVisibility()==View.VISIBLE){
			computeSelectSum();//显示选中总和
		}else{
			computeSum();//显示总和
		}
	}
	private boolean isDigit(String str) {
		// Accepts any text that is non-null, non-empty and does not start with '.'; "12" and "-3"
		// pass, ".5" does not.
		return str != null && !"".equals(str) && !str.startsWith(".");
	}
	/**
	 * 删除选中商品
	 * @param v
	 * @param index
	 */
	private void deleteCell(final View v, final int index) {
		// The entry is taken now: another delete may end first and shift the positions.
		final String[] itemtemp = datas.get(index);
		// Runs once the collapse ends, so the row is removed only after it has shrunk out of
		// sight.
		Animation.AnimationListener al = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				String id = itemtemp[0];
					
				// Removes the captured array itself; arrays compare by identity, so another row
				// with equal contents stays.
				datas.remove(itemtemp);
				KStonePreference.delShopCard(mContext, id);
				getIsSelected().remove(itemtemp[0]);
				
				ViewHolder vh = (ViewHolder) v.getTag();
				// Marks the hidden, shrunken view so getView inflates a new row instead of reusing
				// it.
				vh.needInflate = true;
				if(vh.checkBox.getVisibility()==View.VISIBLE){
					computeSelectSum();//显示选中总和
				}else{
					computeSum();//显示总和
				}
				// The totals are computed before the refresh, and when the list is now empty, they
				// hide the list and the bottom bar instead.
				notifyDataSetChanged();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		};
		collapse(v, al);
	}

	/**
	 * needInflate is true only for rows that deleteCell has collapsed.
	 */
	static class ViewHolder {
		ImageView imageview;
		TextView titleText;
		TextView descText;
		TextView priceText;
		Button shoucangButton;
		Button delButton;
		LinearLayout buttonLayout;
		CheckBox checkBox;
		Button minusBtn;
		Button plusBtn;
		EditText numberEdit;
		boolean needInflate;
	}
	/**
	 * 显示总和
	 */
	private void computeSum() {
		// An empty list hides the list and bottom bar and leaves the old totals in place.
		// Otherwise the method sums quantities and price times quantity over every row: rows
		// (price 2.5, qty 2) and (price 1, qty 3) give a count of 5 and a total of 8.0, written to
		// the footer and the bottom bar.
		if (datas.size() == 0) {
			listView.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		} else {
			int sumNum = 0;
			double sum = 0;
			for (int i = 0; i < datas.size(); i++) {
				String[] item = datas.get(i);
				String price = item[3];
				String num = item[4];
				sumNum += Integer.valueOf(num);
				sum += Double.valueOf(price) * Double.valueOf(num);
			}
			TextView numText = (TextView) listViewFootView.findViewById(R.id.numText);
			TextView priceText = (TextView) listViewFootView.findViewById(R.id.priceText);
			numText.setText(String.valueOf(sumNum));
			priceText.setText(String.valueOf(sum));
			// 底部总价
			TextView bottompriceText = (TextView) bottomLayout.findViewById(R.id.priceText);
			bottompriceText.setText(String.valueOf(sum));
		}
	}
	/**
	 * 显示选中总和
	 */
	private void computeSelectSum() {
		if (datas.size() == 0) {
			listView.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		} else {
			int sumNum = 0;
			double sumprice = 0;
			// For each ticked id, scans every row and adds those whose id matches, so the work is
			// ticked ids times rows. A ticked id with no row left adds nothing, and rows with a
			// null id never match.
			for (Iterator<Map.Entry<String, Boolean>> it = getIsSelected().entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, Boolean> entry = it.next();
				Boolean value = entry.getValue();
				String key = entry.getKey();
				if (value) {
					// 点中的
					for (int n = 0; n < datas.size(); n++) {
						String[] daArray = datas.get(n);
						String tempId =daArray[0];
						if (tempId != null) {
							if (tempId.equals(key)) {
								String price = daArray[3];
								String num = daArray[4];
								sumNum += Integer.valueOf(num);
								sumprice += Double.valueOf(price)* Double.valueOf(num);
							}
						}

					}
				}
			}
			TextView numText = (TextView) listViewFootView.findViewById(R.id.numText);
			TextView priceText = (TextView) listViewFootView.findViewById(R.id.priceText);
			numText.setText(String.valueOf(sumNum));
			priceText.setText(String.valueOf(sumprice));
			// 底部总价
			TextView bottompriceText = (TextView) bottomLayout.findViewById(R.id.priceText);
			bottompriceText.setText(String.valueOf(sumprice));
		}
	}
	/**
	 * 删除item动画
	 * @param v
	 * @param listener
	 */
	private void collapse(final View v, Animation.AnimationListener listener) {
		// Shrinks the row's height linearly from its measured height over ANIMATION_DURATION ms,
		// then hides it on the last frame instead of setting the height to 0. The height is
		// changed on the row's layout params, so the row keeps the shrunken height, which is why
		// deleted rows are flagged for re-inflation.
		final int initialHeight = v.getMeasuredHeight();

		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					// For example, an initial height of 120 at interpolatedTime 0.25 gives 120 -
					// 30 = 90.
					v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		if (listener != null) {
			anim.setAnimationListener(listener);
		}
		anim.setDuration(ANIMATION_DURATION);
		v.startAnimation(anim);
	}
}
