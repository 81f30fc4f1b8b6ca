/*
 * Lists the signed-in user's exams with ownertype 4 in a pull-to-refresh list and, on tap, starts
 * TestingIntroduceActivity for that exam. send queries the server with the user's id, password and
 * proid on the application thread pool. Its handler replaces the contents of the datas list shared
 * with MyTestAdapter. A fetch happens on every onResume and on each pull-down. The flow matches
 * OnlineTestFragment except for the ownertype kept and passed on.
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
import com.android.kstone.app.activity.onlinetest.TestingIntroduceActivity;
import com.android.kstone.app.adapter.MyTestAdapter;
import com.android.kstone.app.bean.Exam;
import com.android.kstone.app.fragment.base.BaseFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.TestingInfoReq;
import com.android.kstone.ui.listview.XListView;
import com.android.kstone.util.DateTool;
import com.android.kstone.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class VirtureTestFragment extends BaseFragment{
	private View layoutView = null;
	private XListView listView1;
	/**
	 * MyTestAdapter reads this very list, so rows are changed in place and then announced with
	 * notifyDataSetChanged.
	 */
	private List<Exam> datas = new ArrayList<Exam>();
	private MyTestAdapter adapter;
	/**
	 * Set from the "proid" argument, or left at 0 without one. Besides filtering the request, 0
	 * tells the tap handler to use each exam's own proid.
	 */
	private int proid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments()!=null){
			proid = getArguments().getInt("proid",0);
		}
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
		listView1.setXListViewListener(new XListView.IXListViewListener(){

			@Override
			public void onRefresh() {
				Log.i("alex", "刷新");
				send();
			}

			// No paging is done here, so load-more only stops the indicators. Pull-load is also
			// disabled above.
			@Override
			public void onLoadMore() {
				onLoad1();
			}
		
		});
		
		adapter = new MyTestAdapter(mActivity, datas);
		listView1.setAdapter(adapter);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the list has a header row
				position = position - 1;
				// Subtracting one for the header means a tap on adapter position 2 opens datas
				// index 1. Negative or too-large indexes, such as the header itself, do nothing.
				if (position >= 0 && position < datas.size()) {
					// Sortno carries the remaining count (renum). When it is 0 or less, a toast is
					// shown and no activity starts.
					if(datas.get(position).getSortno()>0){
						Intent intent = new Intent(mActivity, TestingIntroduceActivity.class);
						intent.putExtra("position", datas.get(position).getId());
						// A nonzero proid from the arguments wins. Otherwise the exam's parsed
						// proid, stored through setType, is sent; for example, a row with proid 9
						// sends 9.
						intent.putExtra("proid", proid==0?datas.get(position).getType():proid);
						// Matches the ownertype 4 filter in send, so the next screen is told the
						// kind of exam that was listed.
						intent.putExtra("ownertype", 4);
						intent.putExtra("examlimitnumber", datas.get(position).getSortno());
						startActivity(intent);
					}else{
						Toast.makeText(mActivity, "考试次数已经用完了！", Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		
		});
    }
    
    /**
     * Closes the refresh and load-more indicators and sets the last-refresh text from the string
     * resource plus the current date and time.
     */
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
        // Re-fetching on each resume updates the list every time the fragment becomes visible
        // again, for instance after an exam screen closes.
        send();
    }

	public void send(){
    	String userid = String.valueOf(KstoneApplication.mUser.id);
		String password = KstoneApplication.mUser.password;
		String url = TestingInfoReq.getTestingList(userid, password, proid);
		
		AsyncHttpClient client = new AsyncHttpClient(url,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						hideProgressDialog();
						// PARSE_ERROR sends the server's message to a toast and keeps the current
						// rows. Every other code is parsed as data.
						if (JSONParser.parseJSONCode(content) != JSONParser.PARSE_ERROR) {
							try {
								JSONArray result = JSONParser.parseJSONData(content);
								// Clearing after the data array has been read means a good reply
								// replaces the list rather than extending it.
								datas.clear();
								for(int i=0,len=result.length();i<len;i++){
									// Entries with other ownertype values are dropped;
									// OnlineTestFragment keeps ownertype 5 from the same request.
									if(result.getJSONObject(i).getInt("ownertype")==4){
										Exam exam = new Exam();
										exam.setId(result.getJSONObject(i).getInt("id"));
										exam.setTitle(result.getJSONObject(i).getString("examtitle"));
										exam.setScore("考试时间："+result.getJSONObject(i).getString("examstarttime"));
										exam.setOrdertime("剩余次数："+result.getJSONObject(i).getString("renum"));
										exam.setType(result.getJSONObject(i).getInt("proid"));
										// renum feeds both the visible label and the int sortno.
										// For example, renum 0 shows a 0 label and makes the tap
										// show the toast.
										exam.setSortno(result.getJSONObject(i).getInt("renum"));
										datas.add(exam);
									}
								}
								adapter.notifyDataSetChanged();
							} catch (JSONException e) {
								Toast.makeText(mActivity,R.string.tips_data_error,Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(mActivity,JSONParser.parseJSONMessage(content), Toast.LENGTH_SHORT).show();
						}
						onLoad1();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						hideProgressDialog();
						// Stops the indicator on a failed request too, so the pull-down does not
						// stay open.
						onLoad1();
						Toast.makeText(mActivity, R.string.tips_connection_error,Toast.LENGTH_SHORT).show();
						Log.e("TAG", content);
					}
				}, AsyncHttpClient.RequestType.POST, null);
		mApp.getThreadPool().execute(client);
    }
}
