/*
 * Shows the signed-in user's course orders in a pull-to-refresh list, fetched from the order
 * endpoint with type "1". onCreateView builds the list and its adapter over the shared datas list.
 * onActivityCreated then clears datas and issues the first send, and refresh or load-more gestures
 * call send again. Each successful response appends parsed Order rows and notifies the adapter,
 * and tapping a row opens the course purchase detail screen for that order's project.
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
import com.android.kstone.app.activity.traincourse.TrainCourseDetailBuyActivity;
import com.android.kstone.app.adapter.CourseOrderAdapter;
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

public class CourseOrderFragment extends BaseFragment {
	private View layoutView = null;
	
	private XListView listView1;
	private CourseOrderAdapter adapter;
	
	/**
	 * Backing list shared by reference with the adapter; send only appends to it, so every fresh
	 * load must clear it first.
	 */
	private List<Order> datas = new ArrayList<Order>();
	
	/**
	 * Paging cursor passed unchanged to getmyorder; only onLoadMore changes it, raising it by one,
	 * so after one load-more the request carries start=1 with pageSize 20.
	 */
	private int start=0;
	private int pageSize=20;
	private final String type="1";//1课程,2兑换
	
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
				// Old rows are dropped and the adapter told before the request, because send
				// appends results; start keeps whatever value it had.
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
				// List positions run one ahead of datas: position 0 has no order behind it, and a
				// tap at position 3 opens datas.get(2).
				if(position>=1){
					Intent intent = new Intent();
					intent.putExtra("proid", datas.get(position-1).getProjectid());
					intent.setClass(mActivity, TrainCourseDetailBuyActivity.class);
					startActivity(intent);
				}
			}
		});
		adapter = new CourseOrderAdapter(mActivity, datas);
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
		// Clearing first means a re-created view does not keep earlier rows in front of the newly
		// appended first page.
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
		// The request carries the global user's id and password along with type, start and
		// pageSize; a null mUser would throw here before any request is built.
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
						// getString throws on any missing key and jumps to the catch, leaving
						// orders already appended in datas without a notify.
						for(int i=0;i<length;i++){
							Order order = new Order();
							order.setId(data.getJSONObject(i).getString("orderid"));
							order.setProjectid(data.getJSONObject(i).getString("projectid"));
							order.setTitle(data.getJSONObject(i).getString("projectname"));
							// Price and time are stored already formatted for display, so
							// projectprice "99" becomes "￥99".
							order.setScore("￥"+data.getJSONObject(i).getString("projectprice"));
							order.setOrdertime("订单时间:"+data.getJSONObject(i).getString("ordertime"));
							order.setUrl(data.getJSONObject(i).getString("logopic"));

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
				// Runs on every success path, the error branches included, so the refresh header
				// always stops and shows a new last-refresh time.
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
		// send returns at once; the request runs on the application's thread pool and its result
		// arrives through the handler above.
		mApp.getThreadPool().execute(asyncHttpClient);
	}
	
}
