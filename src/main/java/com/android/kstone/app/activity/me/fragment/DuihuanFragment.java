/*
 * Shows the signed-in user's exchange records, fetched from the same order endpoint as course
 * orders but with type "2". onCreateView builds the list and adapter over datas, and
 * onActivityCreated clears datas and sends the first request. Refresh or load-more gestures send
 * again. Each response row is mapped into an Order carrying both list fields and delivery details
 * and appended to datas, and a tap copies those fields into extras for IntegralDetailActivity.
 */
package com.android.kstone.app.activity.me.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.R;
import com.android.kstone.app.activity.me.IntegralDetailActivity;
import com.android.kstone.app.adapter.DuihuanAdapter;
import com.android.kstone.app.bean.Order;
import com.android.kstone.app.fragment.base.BaseFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.UserInfoReq;
import com.android.kstone.ui.listview.XListView;
import com.android.kstone.util.DateTool;
import com.android.kstone.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DuihuanFragment extends BaseFragment {
	private View layoutView = null;
	
	private XListView listView1;
	private DuihuanAdapter adapter;
	
	/**
	 * Shared with the adapter by reference; send only appends, so each fresh load clears it first.
	 */
	private List<Order> datas = new ArrayList<Order>();
	
	/**
	 * Paging cursor passed as-is to getmyorder; onLoadMore raises it by one, so the next request
	 * carries start=1 with pageSize 20.
	 */
	private int start=0;
	private int pageSize=20;
	private final String type="2";//1课程,2兑换
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.ui_listview_with_divider, container, false);
		initView();
		return layoutView;
	}
	private void initView() {
		listView1 = (XListView) layoutView.findViewById(R.id.list1);
		listView1.setPullLoadEnable(false);
		listView1.setPullRefreshEnable(true);
		listView1.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				Log.i("liang", "刷新");
				// Cleared before the request because send appends; start is not reset here.
				datas.clear();
				adapter.notifyDataSetChanged();
				send();
			}
			@Override
			public void onLoadMore() {
				start++;
				send();
			}
		});
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Positions are one ahead of datas, so position 0 is skipped and position 2 opens
				// datas.get(1).
				if(position>=1){
					Order order = datas.get(position-1);
					Intent intent = new Intent();
					// Several extra keys differ from the field names: score goes out as "price",
					// awardlimit carries the quantity, deliverytime is sent as "fhtime" and
					// isdelivery as "status".
					intent.putExtra("isqoupon", order.getIsqoupon());
					intent.putExtra("id", order.getId());
					intent.putExtra("title", order.getTitle());
					intent.putExtra("content", order.getContent());
					intent.putExtra("price", order.getScore());
					intent.putExtra("picurl", order.getUrl());
					intent.putExtra("awardlimit", order.getAwardlimit());//奖品数量
					intent.putExtra("address", order.getAddress());
					//收货详情相关
					intent.putExtra("username", order.getUsername());
					intent.putExtra("phone", order.getPhone());
					intent.putExtra("createtime", order.getCreatetime());
					intent.putExtra("code", order.getCode());
					intent.putExtra("deliveryremark", order.getDeliveryremark());
					intent.putExtra("fhtime", order.getDeliverytime());
					intent.putExtra("status", order.getIsdelivery());
					intent.setClass(mActivity, IntegralDetailActivity.class);
					startActivity(intent);
				}
			}
		});
		adapter = new DuihuanAdapter(mActivity, datas);
		listView1.setAdapter(adapter);

	}
	private void onLoad1() {
		listView1.stopRefresh();
		listView1.stopLoadMore();
		listView1.setRefreshTime(mActivity.getResources().getString(R.string.p2refresh_refresh_lasttime) + DateTool.getDateAndTimeStringByPattern());
	}
	
	//建立initview后数据源恢复
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Clearing first means a re-created view starts from an empty list before the first page
		// is appended.
		datas.clear();
		send();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void send(){
		String userid = String.valueOf(KstoneApplication.mUser.id);
		String userpass = KstoneApplication.mUser.password;
		String url = UserInfoReq.getmyorder(userid, userpass,type, start, pageSize);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient(url, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				hideProgressDialog();
				int flag = JSONParser.parseJSONCode(content);
				if(flag != JSONParser.PARSE_ERROR){
					JSONArray data;
					try {
						data = JSONParser.parseJSONData(content);
						int length = data.length();
						// Every field is read with getString or getInt, so one missing key or
						// non-numeric flag sends the rest of the page to the catch, leaving
						// earlier rows in datas without a notify.
						for(int i=0;i<length;i++){
							Order order = new Order();
							order.setId(data.getJSONObject(i).getString("id"));
							order.setTitle(data.getJSONObject(i).getString("awardname"));
							// The score is kept as returned, with no currency sign, unlike course
							// orders.
							order.setScore(data.getJSONObject(i).getString("awardscore"));
							// createdate fills two fields: ordertime gets the display prefix,
							// while createtime keeps the raw value for the detail screen.
							order.setOrdertime("订单时间:"+data.getJSONObject(i).getString("createdate"));
							order.setUrl(data.getJSONObject(i).getString("awardpic"));
							
							order.setUsername(data.getJSONObject(i).getString("username"));
							order.setPhone(data.getJSONObject(i).getString("phone"));
							order.setAddress(data.getJSONObject(i).getString("address"));
							order.setAwardlimit(data.getJSONObject(i).getString("quantity"));
							order.setCreatetime(data.getJSONObject(i).getString("createdate"));
							order.setCode(data.getJSONObject(i).getString("code"));
							
							// isqoupon and isdelivery are read as ints and passed on as int extras
							// on click.
							order.setIsqoupon(data.getJSONObject(i).getInt("isqoupon"));
							order.setDeliverytime(data.getJSONObject(i).getString("deliverytime"));
							order.setDeliveryremark(data.getJSONObject(i).getString("deliveryremark"));
							order.setIsdelivery(data.getJSONObject(i).getInt("isdelivery"));
							
							datas.add(order);
						}
						adapter.notifyDataSetChanged();
					}catch (JSONException e) {
						Toast.makeText(mActivity, R.string.tips_data_error, Toast.LENGTH_SHORT).show();
					}
				}else{
					String msg = JSONParser.parseJSONMessage(content);
					Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
				}
				// Runs on every success path so the refresh header stops and shows a new
				// last-refresh time.
				onLoad1();
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				hideProgressDialog();
				onLoad1();
				Toast.makeText(mActivity, R.string.tips_connection_error, Toast.LENGTH_SHORT).show();
				Log.e("TAG", content);
			}	
		},AsyncHttpClient.RequestType.POST, null);
		// send returns right away; the request runs on the application's thread pool and its
		// result comes back through the handler above.
		mApp.getThreadPool().execute(asyncHttpClient);
	}
	
}
