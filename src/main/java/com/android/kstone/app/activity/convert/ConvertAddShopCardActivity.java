/*
 * Shows the cart items stored in a preference string, lets the user pick some, and sends the
 * chosen ids to ConvertConfirmOrderActivity. Each onResume reparses the string into datas,
 * recomputes the totals and builds a new adapter. right() turns on selection mode and zeroes the
 * shown totals, and gotoNextPage reads the adapter's selection map. The header checkbox selects or
 * clears every row, but only after a touch has set the adapter's isTouch flag. A row's favourite
 * button calls courseCollect with the course id of that row.
 */
package com.android.kstone.app.activity.convert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.ThreadBaseActivity;
import com.android.kstone.app.adapter.ConvertShopCardAdapter;
import com.android.kstone.app.cache.MyPreference;
import com.android.kstone.app.fragment.custom.ListViewFootView;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.CourseInfoReq;
import com.android.kstone.util.JSONParser;
import com.android.kstone.util.KStonePreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConvertAddShopCardActivity extends ThreadBaseActivity {
	private Context mContext=this;
	private ListView list;
	/**
	 * Each entry is one cart item split on "|": index 0 is the id used as the selection key, index
	 * 3 the price and index 4 the quantity.
	 */
	private List<String[]> datas=new ArrayList<String[]>();;
	private TextView nodataText;
	private CheckBox checkBox;
	private TextView checkText;
	private Button okbtn;
	private ConvertShopCardAdapter convertShopCardAdapter;

	private ListViewFootView listViewFootView;

	/**
	 * Boxed Integer, so onResume must reset it to 0 before initData adds to it, or the unboxing
	 * would throw.
	 */
	private Integer sumPrice;
	private int sumNum;
	private TextView priceText;
	private TextView numText;
	private LinearLayout bottomLayout;
	private View viewTitleBar;//标题栏
	/**
	 * Row listener passed to the adapter; the clicked view's tag must be an Integer position
	 * inside datas.
	 */
	private View.OnClickListener onSouCangClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Integer position=(Integer) v.getTag();
			String course_id=datas.get(position)[0];
			courseCollect(course_id);
			
		}
	};
	/**
	 * Sent as the type argument of both the collect and the uncollect request.
	 */
	private String coltype="2";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_convert_addshopcard);
		
		findViewByIds();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing datas and removing the footer first keeps rows and the footer from being added
		// twice when the screen resumes again.
		datas.clear();
		list.removeFooterView(listViewFootView);
		sumPrice=0;
		sumNum=0;
		// Hiding the select-all controls returns the screen to normal mode; right() shows them
		// again.
		checkBox.setVisibility(View.GONE);
		checkText.setVisibility(View.GONE);
		// initData must run before initViews, which chooses its layout from datas.size().
		initData();
		initViews();
		
	}
	private void initViews() {
		if(datas.size()>0){
			list.addFooterView(listViewFootView);
			TextView numText=(TextView) listViewFootView.findViewById(R.id.numText);
			TextView priceText=(TextView) listViewFootView.findViewById(R.id.priceText);
			numText.setText(String.valueOf(sumNum));
			priceText.setText(String.valueOf(sumPrice));
			bottomLayout.setVisibility(View.VISIBLE);
			// The edit icon goes in the title bar only when there are items; the empty case passes
			// a different first argument.
			viewTitleBar = initCustomConvertActionBar(R.drawable.nav_edit,0);
			nodataText.setVisibility(View.GONE);
		}else{
			bottomLayout.setVisibility(View.GONE);
			nodataText.setVisibility(View.VISIBLE);
			viewTitleBar = initCustomConvertActionBar(1,0);
		}
		// Outside the if block, priceText is the field (the bottom bar), not the footer's local of
		// the same name.
		priceText.setText(String.valueOf(sumPrice));
		// A new adapter is built on every resume, with the list, footer, bottom layout and
		// favourite listener, so any earlier selection state is dropped.
		convertShopCardAdapter = new ConvertShopCardAdapter(this,datas,list,listViewFootView,bottomLayout,onSouCangClickListener);	  
	    list.setAdapter(convertShopCardAdapter);
	}
	private void initData() {
		String shopCard=KStonePreference.getShopCard(mContext);
		if(shopCard != null && !shopCard.equals("")){
			// The stored string ends with one trailing separator, which is cut off here. Example:
			// "a|b|c|10|2,d|e|f|5|1," gives two items, so sumPrice = 10*2 + 5*1 = 25 and sumNum =
			// 3.
			shopCard=shopCard.substring(0, shopCard.length()-1);
			if(shopCard != null && !shopCard.equals("")){
				String[] shopCardArray=shopCard.split(",");
				if(shopCardArray != null && shopCardArray.length >0){
					for(int i=0;i<shopCardArray.length;i++){
						// The pipe is escaped because split takes a regular expression.
						String[] item_array=shopCardArray[i].split("\\|");
						// Items with fewer than five fields are skipped. A non-numeric price or
						// quantity throws NumberFormatException, and the int product wraps on
						// overflow.
						if(item_array != null && item_array.length >=5){
							String price=item_array[3];
							String num=item_array[4];
							sumPrice=sumPrice+Integer.valueOf(price)*Integer.valueOf(num);
							sumNum+=Integer.valueOf(num);
							datas.add(item_array);
						}
					}
				}
				
			}
		}
	}
	private void findViewByIds() {
		bottomLayout=(LinearLayout) findViewById(R.id.bottomLayout);
		list=(ListView) findViewById(R.id.list);
		checkBox=(CheckBox) findViewById(R.id.checkBox);
		checkText=(TextView) findViewById(R.id.checkText);
		priceText=(TextView) findViewById(R.id.priceText);
		okbtn=(Button) findViewById(R.id.okbtn);
		okbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoNextPage();
			}
		});
		
		// The footer is created once and reused; onResume removes it and initViews adds it back.
		listViewFootView=new ListViewFootView(this);
		nodataText=(TextView) findViewById(R.id.nodataText);
		
		// Sets the adapter flag so that select-all runs only after the user has touched the box.
		// Returning false still lets the box toggle.
		checkBox.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("999999999999999999", "999999999999999 onTouch");
					convertShopCardAdapter.isTouch=true;
				return false;
			}
		});
		
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Log.i("999999999999999999", "999999999999999 onCheckedChanged");
				// Builds a new map holding every row's id, all true or all false, and swaps it
				// into the adapter. Rows sharing an id collapse into one key.
				if(convertShopCardAdapter.isTouch){
					if(isChecked){
						HashMap<String, Boolean> isSelected = new HashMap<String, Boolean>();
						for(int i=0;i<datas.size();i++){
							String[] item=datas.get(i);
							String id=item[0];
							isSelected.put(id, true);
						}
						convertShopCardAdapter.setIsSelected(isSelected);
						convertShopCardAdapter.notifyDataSetChanged();
					}else{
						
						HashMap<String, Boolean> isNotSelected = new HashMap<String, Boolean>();
						for(int i=0;i<datas.size();i++){
							String[] item=datas.get(i);
							String id=item[0];
							isNotSelected.put(id, false);
						}
						convertShopCardAdapter.setIsSelected(isNotSelected);
						convertShopCardAdapter.notifyDataSetChanged();
						}
				}
			}
		});
	}
	@Override
	protected void right() {
		if(convertShopCardAdapter.getCount()!=0){
			convertShopCardAdapter.mClick=!convertShopCardAdapter.mClick;
			convertShopCardAdapter.notifyDataSetChanged();
			checkBox.setVisibility(View.VISIBLE);
			checkText.setVisibility(View.VISIBLE);
			// This assigns the field, not a local. gotoNextPage reads it only while the checkbox
			// is visible, and only this method makes it visible, so it is set before it is read.
			numText=(TextView) listViewFootView.findViewById(R.id.numText);
			TextView priceText=(TextView) listViewFootView.findViewById(R.id.priceText);
			TextView descText=(TextView) listViewFootView.findViewById(R.id.descText);
			descText.setText("已选");
			numText.setText(String.valueOf(0));
			priceText.setText("0");
			this.priceText.setText("0");
			ImageButton rightbtn=(ImageButton)viewTitleBar.findViewById(R.id.rightbtn);
			rightbtn.setVisibility(View.GONE);
			Button rightbtn2=(Button)viewTitleBar.findViewById(R.id.rightbtn2);
			rightbtn2.setVisibility(View.VISIBLE);
			rightbtn2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					gotoNextPage();
				}
			});
		}
	}
	private void gotoNextPage() {
		if(convertShopCardAdapter.getCount()!=0){
			// In selection mode, a footer count of 0 or less stops navigation with a prompt.
			// Outside selection mode, the check is skipped.
			if(checkBox.getVisibility()==View.VISIBLE){
				String numstr=numText.getText().toString();
				if(numstr!=null && !numstr.equals("")){
					int numint=Integer.valueOf(numstr);
					if(numint<=0){
						Toast.makeText(mContext, "请选择商品", Toast.LENGTH_LONG).show();
						return;
					}
				}
			}
			// Joins every id marked true, each followed by a comma (for example "12,15,"). The
			// order follows HashMap iteration, not list order, and no selection gives an empty
			// string.
			String ids="";
			HashMap<String, Boolean> IDmap=convertShopCardAdapter.getIsSelected();
			Iterator<Map.Entry<String, Boolean>> it = IDmap.entrySet().iterator();
			while (it.hasNext()) {
			Map.Entry<String, Boolean> entry = it.next();
			Boolean value = entry.getValue();
			if (value) {
				String id=entry.getKey();
				ids+=id+",";
			}
			}
			Intent intent=new Intent();
			intent.setClass(mContext, ConvertConfirmOrderActivity.class);
			intent.putExtra("ids", ids);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in_new, R.anim.slide_left_out_new);
			
		}
	}
	/**
	 * 收藏课程
	 * @param course_id
	 */
	public void courseCollect(String course_id) {
		// Reads the credentials from MyPreference and shows the progress dialog before the
		// request. The success and failure callbacks both hide it, and the request runs on the
		// application's thread pool.
		String userid=MyPreference.getInstance(this).getLoginInfo("id");
		String password=MyPreference.getInstance(this).getLoginInfo("password");
		mProgressDialog = ProgressDialogFragment.getInstance(
				"default",
				getResources().getString(
						R.string.loading_text));
		mProgressDialog.show(getFragmentManager(),null);
		String url = CourseInfoReq.courseCollect(userid, password, String.valueOf(course_id),coltype);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient(url,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.i("9999999999999999999999","9999999999999999 ConvertDetailActivity courseCollect content :"+content);
						int code=JSONParser.parseJSONCode(content);
						// A PARSE_ERROR code shows the server's message; any other code shows the
						// success toast.
						if(code==JSONParser.PARSE_ERROR){
							Toast.makeText(mContext, JSONParser.parseJSONMessage(content), Toast.LENGTH_SHORT).show();
						}else{
							try{
								Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
							}catch (Exception e) {
								hideProgressDialog();
								e.printStackTrace();
							}

						}
						hideProgressDialog();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						hideProgressDialog();
						Log.e("TAG", content);
					}
				}, AsyncHttpClient.RequestType.POST, null);
		mApp.getThreadPool().execute(asyncHttpClient);
	}
	/**
	 * 取消收藏课程
	 * @param course_id
	 */
	public void coursecollectre(String course_id) {
		// Same flow as courseCollect, but the credentials come from KstoneApplication.mUser and
		// the request is the uncollect one.
		String userId=String.valueOf(KstoneApplication.mUser.id);
		String password=KstoneApplication.mUser.password;
		mProgressDialog = ProgressDialogFragment.getInstance(
				"default",
				getResources().getString(
						R.string.loading_text));
		mProgressDialog.show(getFragmentManager(),null);
		String url = CourseInfoReq.coursecollectre(userId, password, String.valueOf(course_id),coltype);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient(url,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.i("9999999999999999999999","9999999999999999 coursecollectre content :"+content);
						int code=JSONParser.parseJSONCode(content);
						if(code==JSONParser.PARSE_ERROR){
							Toast.makeText(mContext, JSONParser.parseJSONMessage(content), Toast.LENGTH_SHORT).show();
						}else{
						try{	
							Toast.makeText(mContext, "取消收藏成功", Toast.LENGTH_SHORT).show();
						}catch (Exception e) {
						hideProgressDialog();
						e.printStackTrace();
					}
						
					}
						hideProgressDialog();
				}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						hideProgressDialog();
						Log.e("TAG", content);
					}
				}, AsyncHttpClient.RequestType.POST, null);
		mApp.getThreadPool().execute(asyncHttpClient);
	}

	@Override
	protected void back() {
		// Closes the screen with the slide-right animation, matching the back-key path below.
		finish();
		overridePendingTransition(R.anim.slide_right_in_new, R.anim.slide_right_out_new);
	}
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // The back key finishes with the same animation, and the event is still passed on to
	    // super.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	finish();
	    	overridePendingTransition(R.anim.slide_right_in_new, R.anim.slide_right_out_new);
	    } 
	    return super.onKeyDown(keyCode, event);   
	} 

}
