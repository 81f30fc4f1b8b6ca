/*
 * Shows ten locally built Reward rows in a pull-to-refresh list and sends no server request. A
 * pull-down waits two seconds on the main looper, then advances a static counter into start and
 * closes the indicator through onLoad1, leaving the rows unchanged.
 */
package com.android.kstone.app.activity.me.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.kstone.app.R;
import com.android.kstone.app.adapter.MyRewardAdapter;
import com.android.kstone.app.bean.Reward;
import com.android.kstone.app.fragment.base.BaseFragment;
import com.android.kstone.ui.listview.XListView;
import com.android.kstone.util.DateTool;

import java.util.ArrayList;
import java.util.List;

public class UsedRewardFragment extends BaseFragment{
	private View layoutView = null;
	private XListView listView1;
	private List<Reward> datas = new ArrayList<Reward>();
	private MyRewardAdapter adapter;
	/**
	 * Static, so every instance of this fragment shares the count and it outlives any one
	 * instance. It starts at -1 so that the first refresh yields 0.
	 */
	private static int refreshCnt = -1;
	private int start = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.ui_listview, container, false);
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
				// The Handler is bound to the main looper, so the delayed Runnable runs on the UI
				// thread, where the list view may be changed.
				Handler h = new Handler(mActivity.getMainLooper());
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Pre-increment stores the updated count: -1 becomes 0 on the first
						// refresh and 1 on the second.
						start = ++refreshCnt;
						onLoad1();
					}
				}, 2000);
			}

			@Override
			public void onLoadMore() {
				onLoad1();
			}
		
		});
		// placeholder entries shown in the list
		datas.clear();
		for(int i=0;i<10;i++){
			Reward reward = new Reward();
			// Each row gets the loop index appended to the same title, the same score and the
			// current date and time.
			reward.setTitle("冬天保暖内衣，哈哈后哈额额我跟我哥枉费我提问特温特问我特务"+i);
			reward.setScore("+1000");
			reward.setOrdertime(DateTool.getDateAndTimeStringByPattern());
			reward.setUrl("");
			datas.add(reward);
		}
		adapter = new MyRewardAdapter(mActivity, datas);
		listView1.setAdapter(adapter);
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
    }
}
