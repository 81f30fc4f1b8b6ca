/*
 * Shows the user's messages in a pull-to-refresh list fetched page by page from the server. send
 * builds a POST request from the logged-in user's id and password plus pageSize and start, and
 * runs it on the application thread pool. onSuccess turns each JSON item into a LandMineInfo,
 * appends it to the shared datas list that GroupListAdapter reads directly, and notifies the
 * adapter. Success and failure both end by stopping the list's refresh and load-more indicators.
 */
package com.android.kstone.app.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.ThreadBaseActivity;
import com.android.kstone.app.bean.LandMineInfo;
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

/**
 * @Description: 消息列表
 */
public class MessageActivity extends ThreadBaseActivity {
	private XListView listView1;
	private List<LandMineInfo> datas = new ArrayList<LandMineInfo>();
	private GroupListAdapter msgAdapter = null;
	/**
	 * start grows by 1 on each load-more and is sent along with pageSize; while it is 0, onSuccess
	 * replaces the list instead of appending.
	 */
	private int start = 0, pageSize = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_listview);
		listView1 = (XListView) findViewById(R.id.list1);
		// Only pull-to-refresh is switched on here.
		listView1.setPullLoadEnable(false);
		listView1.setPullRefreshEnable(true);
		listView1.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				Log.i("msglist", "刷新");
				// Results are appended in onSuccess, which first clears the first page's old rows
				// to avoid duplicates.
				send();
			}

			@Override
			public void onLoadMore() {
				start++;
				send();
			}

		});
		// The adapter holds datas itself, so later changes to that list appear after
		// notifyDataSetChanged.
		msgAdapter = new GroupListAdapter(MessageActivity.this, datas);
		listView1.setAdapter(msgAdapter);
		datas.clear();
		send();
	}

	/**
	 * 请求数据
	 */
	public void send() {
		// 访问url变量
		String userid = String.valueOf(KstoneApplication.mUser.id);
		String password = KstoneApplication.mUser.password;
		String url = UserInfoReq.getmymessage(userid, password, pageSize,
				start);
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				hideProgressDialog();
				// 判断JSON状态判断执行事件，65535 表示失败
				if (JSONParser.parseJSONCode(content) == JSONParser.PARSE_ERROR) {
					Toast.makeText(MessageActivity.this,
							JSONParser.parseJSONMessage(content),
							Toast.LENGTH_SHORT).show();
				} else {
					// 成功
					try {
						// 解析list
						JSONArray result = JSONParser.parseJSONData(content);
						// With start at 0 the old rows are dropped first, so the list shows only
						// this response; otherwise rows are appended.
						if (start == 0) {
							datas.clear();
						}
						int len = result.length();
						// Each item needs title, id, createdate and content. getString throws on a
						// missing key, which ends the loop and shows the data-error toast, keeping
						// rows already added.
						for (int i = 0; i < len; i++) {
							LandMineInfo lm = new LandMineInfo();
							lm.setTitle(result.getJSONObject(i).getString(
									"title"));
							lm.setRecordId(result.getJSONObject(i).getString(
									"id"));
							lm.setPubTime(result.getJSONObject(i).getString(
									"createdate"));
							lm.setMyStockString(result.getJSONObject(i)
									.getString("content"));
							datas.add(lm);
						}
						msgAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						Toast.makeText(MessageActivity.this,
								R.string.tips_data_error, Toast.LENGTH_SHORT)
								.show();
					}
				}
				// Runs after both branches so the pull indicator stops whether parsing worked or
				// not.
				onLoad1();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				hideProgressDialog();
				onLoad1();
				Toast.makeText(MessageActivity.this,
						R.string.tips_connection_error, Toast.LENGTH_SHORT)
						.show();
				Log.e("TAG", content);
			}
		};

		// Nothing is sent until the client is run on the application's thread pool below.
		AsyncHttpClient httpClient = new AsyncHttpClient(url, handler,
				AsyncHttpClient.RequestType.POST, null);
		// 加入线程池，就可以去访问了
		mApp.getThreadPool().execute(httpClient);
	}

	/**
	 * 停止刷新或读取
	 */
	private void onLoad1() {
		// Stops both the refresh and load-more indicators, whichever was active, and stamps the
		// refresh header with the current time.
		listView1.stopRefresh();
		listView1.stopLoadMore();
		listView1.setRefreshTime(getResources().getString(
				R.string.p2refresh_refresh_lasttime)
				+ DateTool.getDateAndTimeStringByPattern());
	}

	/**
	 * 列表数据绑定
	 * 
	 */
	private static class GroupListAdapter extends BaseAdapter {
		private LayoutInflater mInflater; // 动态布局映射
		// 数据源
		private List<LandMineInfo> listContent;

		/**
		 * Keeps the given list itself rather than a copy, so rows follow datas as the activity
		 * changes it.
		 */
		public GroupListAdapter(Context context, List<LandMineInfo> list) {
			mInflater = LayoutInflater.from(context);
			listContent = list;
		}

		@Override
		public int getCount() {
			// Row count follows the shared list's current size.
			return listContent.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every row, and getItemId returns 0; getView reads rows by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row reuses the ViewHolder stored in its tag and skips inflation and view
			// lookups; a new row is inflated and tagged.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.call_center_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.timeText = (TextView) convertView
						.findViewById(R.id.time);
				viewHolder.titleText = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.contentText = (TextView) convertView
						.findViewById(R.id.content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.titleText.setText(listContent.get(position).getTitle());
			viewHolder.timeText.setText(listContent.get(position).getPubTime());
			viewHolder.contentText.setText(listContent.get(position)
					.getMyStockString());
			// Content is cut to two lines with a trailing ellipsis.
			viewHolder.contentText.setMaxLines(2);
			viewHolder.contentText.setEllipsize(TextUtils.TruncateAt.END);
			return convertView;
		}

		// 数据显示
		class ViewHolder {
			TextView timeText;
			TextView titleText;
			TextView contentText;
		}
	}
}
