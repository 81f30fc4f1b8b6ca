/*
 * Lists the courses the signed-in user has collected, loaded from the collection endpoint with
 * type "1" into a pull-to-refresh list. onCreateView builds the list and its adapter over the
 * shared datas list. onResume clears datas and calls send every time the fragment resumes, so
 * coming back to it always refetches. Each response row becomes a twelve-element String array
 * appended to datas, and tapping a row opens the course purchase detail screen for that row's id.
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
import com.android.kstone.app.adapter.MyTrainCourseAdapter;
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

public class CourseVerbFragment extends BaseFragment {
	private View layoutView = null;
	
	private XListView listView1;
	private MyTrainCourseAdapter myTrainCourseAdapter;
	
	/**
	 * Paging cursor sent unchanged to getmycollect; onLoadMore raises it by one, and nothing in
	 * this class resets it.
	 */
	private int start=0;
	private int pageSize=20;
	private final String type="1";
	
	/**
	 * Each entry is a fixed-order String array built in send; the click handler depends on index 3
	 * holding the course id.
	 */
	private List<String[]> datas = new ArrayList<String[]>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.ui_listview, container, false);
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
				// Rows are dropped before the request because send appends rather than replaces.
				datas.clear();
				myTrainCourseAdapter.notifyDataSetChanged();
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
				// Position 0 has no row behind it; a tap at position p reads datas.get(p-1), so
				// position 1 is the first course.
				if(position>=1){
					// Index 3 is the response's "id" field, not "tbcprojectid" at index 10, and it
					// is what goes out as the proid extra.
					String proid = datas.get(position-1)[3];
					Intent intent = new Intent();
                    intent.putExtra("proid", proid);
					intent.setClass(mActivity, TrainCourseDetailBuyActivity.class);
					startActivity(intent);
				}
			}
		});
		myTrainCourseAdapter = new MyTrainCourseAdapter(mActivity, datas);
		listView1.setAdapter(myTrainCourseAdapter);

	}
	private void onLoad1() {
		listView1.stopRefresh();
		listView1.stopLoadMore();
		listView1.setRefreshTime(mActivity.getResources().getString(R.string.p2refresh_refresh_lasttime) + DateTool.getDateAndTimeStringByPattern());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloading here instead of in onActivityCreated refetches on each resume; the adapter
		// exists by now because onCreateView runs earlier in the fragment lifecycle.
		datas.clear();
		myTrainCourseAdapter.notifyDataSetChanged();
		send();
	}
	
	public void send(){
		String userid = String.valueOf(KstoneApplication.mUser.id);
		String userpass = KstoneApplication.mUser.password;
		String url = CourseInfoReq.getmycollect(userid, userpass,type, start, pageSize);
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
						// A missing key makes getString throw and skips the rest of the page; rows
						// already added stay in datas with no notify.
						for(int i=0;i<length;i++){
							String project_name = data.getJSONObject(i).getString("projectname");
							String org_name = data.getJSONObject(i).getString("orgname");
							String join_number = data.getJSONObject(i).getString("joinnumber");
							String course_id = data.getJSONObject(i).getString("id");
							String training_time_start = data.getJSONObject(i).getString("trainingtimestart");
							String training_time_end = data.getJSONObject(i).getString("trainingtimeend");
							String price = data.getJSONObject(i).getString("price");
							String open = data.getJSONObject(i).getString("openlearn");
							
							String comstar = data.getJSONObject(i).getString("comstar");
							String comsum = data.getJSONObject(i).getString("comsum");
							String prodid = data.getJSONObject(i).getString("tbcprojectid");
							String logopic = data.getJSONObject(i).getString("logopic");
							
							
							// Element order is fixed for readers of these arrays: 0 project name,
							// 1 org name, 2 join count, 3 id, 4 and 5 training start and end, 6
							// price, 7 openlearn, 8 comstar, 9 comsum, 10 tbcprojectid, 11
							// logopic.
							datas.add(new String[]{
									project_name,
									org_name,
									join_number,
									course_id,
									training_time_start,
									training_time_end,
									price,
									open,
									comstar,
									comsum,
									prodid,
									logopic
							});
						}
						myTrainCourseAdapter.notifyDataSetChanged();
					}catch (JSONException e) {
						Toast.makeText(mActivity, R.string.tips_data_error, Toast.LENGTH_SHORT).show();
					}
				}else{
					String msg = JSONParser.parseJSONMessage(content);
					Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
				}
				// Called on every success path so the refresh header stops and gets a new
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
		// send returns at once; the request runs on the application's thread pool and results come
		// back through the handler above.
		mApp.getThreadPool().execute(asyncHttpClient);
	}
	
}
