/*
 * Loads a list of award items from the server and shows them in a pull-to-refresh list; tapping a
 * row opens ConvertDetailActivity with that item's fields. send builds a POST request from the
 * current user's id and password, the fixed type, the page index and the page size, and runs it on
 * the application's thread pool. Its callback parses the JSON array into GoodVerb objects and
 * appends them to datas, the list the adapter shows. onResume and pull-down refresh both clear
 * datas before calling send, and onLoad1 stops the list's indicators once a reply or failure
 * arrives.
 */
package com.android.kstone.app.activity.me.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.R;
import com.android.kstone.app.activity.convert.ConvertDetailActivity;
import com.android.kstone.app.adapter.GoodVerbAdapter;
import com.android.kstone.app.bean.GoodVerb;
import com.android.kstone.app.fragment.base.BaseFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.CourseInfoReq;
import com.android.kstone.ui.listview.XListView;
import com.android.kstone.util.DateTool;
import com.android.kstone.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GoodVerbFragment extends BaseFragment{
	
	private View layoutView = null;
	private XListView listView1;
	/**
	 * datas is the same list the adapter displays, so every change to it needs a following
	 * notifyDataSetChanged before the list redraws.
	 */
	private List<GoodVerb> datas = new ArrayList<GoodVerb>();
	private GoodVerbAdapter goodVerbAdapter;
	/**
	 * start is the page index sent with each request; onLoadMore increments it, and nothing in
	 * this class sets it back to zero.
	 */
	private int start = 0;
	private int pageSize = 20;	
	private final String type = "2";
	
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
		listView1 = (XListView)layoutView.findViewById(R.id.list1);
		// Pull-up loading is switched off and pull-down refresh is on.
		listView1.setPullLoadEnable(false);
		listView1.setPullRefreshEnable(true);
		listView1.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				Log.i("liang", "刷新");
				// Clearing before the request keeps the reply's rows from being appended after the
				// old ones.
				datas.clear();
				goodVerbAdapter.notifyDataSetChanged();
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The code treats position 0 as a header row, so rows are offset by one: tapping
				// position 3 opens datas.get(2), and position 0 does nothing.
				if (position >= 1) {
					GoodVerb goodVerb = datas.get(position - 1);
					Intent intent = new Intent();
					intent.putExtra("id", goodVerb.getId());
					intent.putExtra("title", goodVerb.getTitle());
					intent.putExtra("content", goodVerb.getContent());
					intent.putExtra("price", goodVerb.getScore());
					intent.putExtra("picurl", goodVerb.getUrl());
					// The parsing in send reads none of these award fields, so the detail screen
					// gets empty strings for them.
					intent.putExtra("awardlimit", "");
					intent.putExtra("awardtype", "");
					intent.putExtra("awardquantity", "");
					intent.setClass(mActivity, ConvertDetailActivity.class);
					startActivity(intent);
				}
			}
		});
		goodVerbAdapter = new GoodVerbAdapter(mActivity, datas);
		listView1.setAdapter(goodVerbAdapter);
	}
	
	
	/**
	 * Called at the end of both the success and failure callbacks so the refresh and load-more
	 * indicators stop, and the header shows the last-refresh label followed by the current date
	 * and time.
	 */
	private void onLoad1() {
		listView1.stopRefresh();
		listView1.stopLoadMore();
		listView1.setRefreshTime(mActivity.getResources().getString(
				R.string.p2refresh_refresh_lasttime)
				+ DateTool.getDateAndTimeStringByPattern());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume, including a return from the detail screen, empties the list and fetches the
		// current page again; this relies on onCreateView having built the adapter first.
		datas.clear();
		goodVerbAdapter.notifyDataSetChanged();
		send();
	}
	
	public void send() {
		String userid = String.valueOf(KstoneApplication.mUser.id);
		String password = KstoneApplication.mUser.password;
		// KstoneApplication.mUser must be set before this runs, since its id and password go into
		// the request URL.
		String url = CourseInfoReq.getmycollect(userid,password, type,start,pageSize);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient(url, new AsyncHttpResponseHandler(){	
			public void onSuccess(String content) {
				super.onSuccess(content);
				hideProgressDialog();
				// A reply whose code parses as an error adds no rows and shows the server's
				// message instead.
				if(JSONParser.parseJSONCode(content)!=JSONParser.PARSE_ERROR){
					try{
						JSONArray result = JSONParser.parseJSONData(content);
						final int len = result.length();
						for(int i=0; i<len; i++) {
							GoodVerb goodVerb = new GoodVerb();
							goodVerb.setId(result.getJSONObject(i).getString("id"));
							goodVerb.setTitle(result.getJSONObject(i).getString("awardname"));
							goodVerb.setScore(result.getJSONObject(i).getString("awardscore"));
							String begin = result.getJSONObject(i).getString("awardonlinetime");
							// Times longer than 10 characters keep only their first 10, so a
							// 19-character value becomes its leading 10; empty, null or shorter
							// values are stored unchanged.
							if ( !TextUtils.isEmpty(begin) && begin.length() > 10) 
								goodVerb.setBegintime(begin.substring(0, 10));
							else 
								goodVerb.setBegintime(begin);
							String end = result.getJSONObject(i).getString("awardofflinetime");
							if ( !TextUtils.isEmpty(end) && end.length() > 10) 
								goodVerb.setEndtime(end.substring(0, 10));
							else 
								goodVerb.setEndtime(end);
							goodVerb.setUrl(result.getJSONObject(i).getString("awardpic"));
							// Rows are appended one at a time, so if a later object lacks a key
							// and getString throws, earlier rows stay in datas, the notify below
							// is skipped and a data-error toast shows.
							datas.add(goodVerb);
						}
						goodVerbAdapter.notifyDataSetChanged();
					}catch(JSONException e){
						Toast.makeText(mActivity, R.string.tips_data_error, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(mActivity, JSONParser.parseJSONMessage(content), Toast.LENGTH_SHORT).show();
				}
				onLoad1();
			}
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				hideProgressDialog();
				onLoad1();
				Toast.makeText(mActivity, R.string.tips_connection_error, Toast.LENGTH_SHORT).show();
				Log.e("TAG", content);
			}
		}, AsyncHttpClient.RequestType.POST, null);
		// The request runs on the application's thread pool, not on the calling thread.
		mApp.getThreadPool().execute(asyncHttpClient);
	}
	
}
