/*
 * Lists the user's points records for the type given in the fragment arguments, requested from the
 * server with start and pageSize. send builds the request and runs it on the application thread
 * pool, and its handler appends parsed Reward rows to the datas list that MyRewardAdapter shows.
 * Because send only appends, callers clear datas before a full reload: onActivityCreated does this
 * for the first load, and pull-down refresh does it before reloading.
 */
package com.android.kstone.app.activity.me.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.R;
import com.android.kstone.app.adapter.MyRewardAdapter;
import com.android.kstone.app.bean.Reward;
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

public class RewardDetailFragment extends BaseFragment{
	private View layoutView = null;
	private XListView listView1;
	private MyRewardAdapter rewardAdapter;
	private List<Reward> datas = new ArrayList<Reward>();
	/**
	 * start and pageSize go into every request. Load-more raises start by one per call rather than
	 * by pageSize.
	 */
	private int start = 0, pageSize = 20;
	private String type = "1";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the default "1" with the argument. The value picks the records requested and
		// the sign put in front of each amount.
		type = getArguments().getString("type");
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
				// Emptying the list and notifying before send keeps the old rows from showing
				// twice, since send appends.
				datas.clear();
				rewardAdapter.notifyDataSetChanged();
				send();
			}

			@Override
			public void onLoadMore() {
				// Advances start before requesting, and the reply's rows are added after the rows
				// already shown.
				start += 1;
				send();
			}
		
		});
		rewardAdapter = new MyRewardAdapter(mActivity, datas);
		listView1.setAdapter(rewardAdapter);
    }
    
    private void onLoad1() {
		listView1.stopRefresh();
		listView1.stopLoadMore();
		listView1.setRefreshTime(mActivity.getResources().getString(R.string.p2refresh_refresh_lasttime) + DateTool.getDateAndTimeStringByPattern());
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Empties the list before the first request, so a recreated view does not keep rows from
        // an earlier fetch.
        datas.clear();
        send();
    }
    
    @Override
	public void onResume() {
        super.onResume();
    }

	public void send(){
    	String userid = String.valueOf(KstoneApplication.mUser.id);
		String password = KstoneApplication.mUser.password;
		String url = UserInfoReq.getmyintegralinfo(userid, password, type, start, pageSize);
		
		AsyncHttpClient client = new AsyncHttpClient(url,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						hideProgressDialog();
						if (JSONParser.parseJSONCode(content) != JSONParser.PARSE_ERROR) {
							try {
								
								JSONArray result = JSONParser.parseJSONData(content);
								for(int i=0,len=result.length();i<len;i++){
									Reward reward = new Reward();
									reward.setId(result.getJSONObject(i).getString("id"));
									reward.setCreatetime(result.getJSONObject(i).getString("createtime"));
									reward.setIntegralinfo(result.getJSONObject(i).getString("integralinfo"));
									reward.setIntegraltotal(result.getJSONObject(i).getString("integraltotal"));
									reward.setIntegraltype(result.getJSONObject(i).getString("integraltype"));
									// Type "1" puts a minus sign in front of each amount and any
									// other type a plus. For example, integralvalue "50" becomes
									// "-50" for type "1" and "+50" for type "2".
									if("1".equals(type)){
										reward.setIntegralvalue("-"+result.getJSONObject(i).getString("integralvalue"));
									}else{
										reward.setIntegralvalue("+"+result.getJSONObject(i).getString("integralvalue"));
									}
									datas.add(reward);
								}
								rewardAdapter.notifyDataSetChanged();
							} catch (JSONException e) {
								Toast.makeText(mActivity,R.string.tips_data_error,Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(mActivity,JSONParser.parseJSONMessage(content), Toast.LENGTH_SHORT).show();
						}
						// Called after both branches, so the indicator stops even when the server
						// reports an error code.
						onLoad1();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						hideProgressDialog();
						onLoad1();
						Toast.makeText(mActivity, R.string.tips_connection_error,Toast.LENGTH_SHORT).show();
						Log.e("TAG", content);
					}
				}, AsyncHttpClient.RequestType.POST, null);
		mApp.getThreadPool().execute(client);
    }
}
