/*
 * Shows the training courses of one category, identified by the "coursechildid" argument, loading
 * them either from a copy saved locally for that category or from the server. getCourseListByCate
 * picks the source. When online, and the saved copy is not from today or a refresh is forced
 * through myCourseRefesh, it fetches one page on the app's thread pool, keeps the rows the user's
 * org may see, and saves them with today's date; otherwise readLocalCourseAll shows the saved
 * rows. It runs when the activity is created, on pull-to-refresh, and on resume once
 * MemoryCache.isUpdateCommentNum is set. The rows live in datas, which the adapter shows directly,
 * and tapping one opens TrainCourseDetailBuyActivity.
 */
package com.android.kstone.app.fragment.traincourse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.R;
import com.android.kstone.app.activity.traincourse.TrainCourseDetailBuyActivity;
import com.android.kstone.app.adapter.TrainCourseAllAdapter;
import com.android.kstone.app.cache.MemoryCache;
import com.android.kstone.app.fragment.base.BaseFragment;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.CourseInfoReq;
import com.android.kstone.ui.listview.XListView;
import com.android.kstone.util.DateTool;
import com.android.kstone.util.JSONParser;
import com.android.kstone.util.KStonePreference;
import com.android.kstone.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class TrainCourseAllFragment extends BaseFragment{
	private View layoutView = null;
	private int start = 0;
	/**
	 * Each row is a 13-element array in the order projectname, orgname, joinnumber, id,
	 * trainingtimestart, trainingtimeend, price, openlearn, comstar, comsum, tbcprojectid,
	 * logopic, awardpoints; item clicks read fields by these indices.
	 */
	private List<String[]> datas = new ArrayList<String[]>();
	/**
	 * Sent with every list request; neither this nor pageNum is changed in this class, so each
	 * fetch asks for page 0 with 10 items.
	 */
	private int pageSize = 10;
	private int pageNum = 0;
	private String coursechildid = "";
	private Handler mHandler;
	private XListView listView;
	private TrainCourseAllAdapter trainCourseAllAdapter;
	private static int refreshCnt = -1;
	/**
	 * When true, getCourseListByCate skips today's saved copy; onSuccess sets it back to false.
	 */
	private boolean myCourseRefesh = false;
	/**
	 * Pattern for the "last refreshed" label, formatted with Locale.CHINA in onLoad and onLoad2.
	 */
	private static final String DATE_FORMAT_STR = "yyyy\u5e74MM\u6708dd\u65e5 HH:mm";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.fragment_traincourse_all, container, false);
		// The arguments must carry "coursechildid": it keys both the saved rows and the saved
		// date, so each category is cached separately.
		coursechildid = getArguments().getString("coursechildid");
		Log.i("9999999999999999", "9999999999999 TrainCourseAllFragment coursechildid:" + coursechildid);
		mHandler = new Handler();
		listView = (XListView) layoutView.findViewById(R.id.xlist);
		// Only pull-to-refresh is enabled, so the delayed onLoadMore path below is normally not
		// reached.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				Log.i("liang", "\u5237\u65b0");
				// Forces a server fetch even if today's copy exists.
				myCourseRefesh = true;
				getCourseListByCate();
			}

			@Override
			public void onLoadMore() {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						geneItems();
						onLoad();
					}
				}, 2000);
			}
		});
		// The adapter is given datas itself, so filling datas in place and calling
		// notifyDataSetChanged is enough to redraw.
		trainCourseAllAdapter = new TrainCourseAllAdapter(mActivity, datas);
		listView.setAdapter(trainCourseAllAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("9999999999999999999999999999999", "999999999999999 all onItemClick position:" + position);
				// Position 0 is the list header
				if (position >= 1) {
					// Rows are shifted by the header, so position 3 reads datas index 2; fields 1,
					// 7 and 10 are not passed to the detail screen.
					String[] item = datas.get(position - 1);
					String project_name = item[0];
					String join_number = item[2];
					String proid = item[3];
					String training_time_start = item[4];
					String training_time_end = item[5];
					String price = item[6];
					String comstar = item[8];
					String comsum = item[9];
					String logopic = item[11];
					String awardpoints = item[12];
					Intent intent = new Intent();
					intent.putExtra("proid", proid);
					intent.putExtra("project_name", project_name);
					intent.putExtra("join_number", join_number);
					intent.putExtra("training_time_start", training_time_start);
					intent.putExtra("training_time_end", training_time_end);
					intent.putExtra("price", price);
					intent.putExtra("comstar", comstar);
					intent.putExtra("comsum", comsum);
					intent.putExtra("logopic", logopic);
					intent.putExtra("awardpoints", awardpoints);
					intent.setClass(getActivity(), TrainCourseDetailBuyActivity.class);
					startActivity(intent);
				}
			}
		});
		return layoutView;
	}

	private void geneItems() {
		Log.i("liang", "\u521d\u59cb\u5316");
	}

	/**
	 * Stops the header and footer animations and stamps the current time into the refresh label.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(mActivity.getResources().getString(R.string.p2refresh_refresh_lasttime)
				+ new SimpleDateFormat(DATE_FORMAT_STR, Locale.CHINA).format(new Date()));
	}

	private void initView() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load happens here rather than in onCreateView, after the host activity is
		// created.
		getCourseListByCate();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("999999999999999999999999999", "999999999999999999999999999999 TrainCourseAllFragment onResume");
		// Set after a new rating is posted; it is cleared once the reload has started, so a later
		// resume does not reload again.
		if (MemoryCache.isUpdateCommentNum) {
			mProgressDialog = ProgressDialogFragment.getInstance("default", getResources().getString(R.string.loading_text));
			mProgressDialog.show(getFragmentManager(), null);
			// A new rating: the list is fetched from the server, not read from the day's cache
			myCourseRefesh = true;
			getCourseListByCate();
			MemoryCache.isUpdateCommentNum = false;
		}
	}

	public void getCourseListByCate() {
		boolean isconnect = Utils.isConnect(mActivity);
		if (isconnect) {
			// The date saved with the rows is compared with today's date string; a mismatch, or an
			// empty value when nothing is saved, leads to a fetch.
			String localdate = KStonePreference.getCourseAllDate(mActivity, "", coursechildid);
			String nowdate = DateTool.getDateStringByPattern2();
			// Use the locally cached list if it was already fetched today and no refresh was requested
			if (nowdate.equals(localdate) && !myCourseRefesh) {
				readLocalCourseAll();
			} else {
				int item = getArguments().getInt("item");
				// Only when the "item" argument is 0 does this method show its own dialog, and not
				// when onResume already opened one or a pull header is showing.
				if (item == 0) {
					if (!MemoryCache.isUpdateCommentNum && !myCourseRefesh) {
						mProgressDialog = ProgressDialogFragment.getInstance("default", getResources().getString(R.string.loading_text));
						mProgressDialog.show(getFragmentManager(), null);
					}
				}
				String orgid = KstoneApplication.mUser.orgid;
				String userId = String.valueOf(KstoneApplication.mUser.id);
				String url = CourseInfoReq.getCourseListByCate(userId, coursechildid, pageSize, pageNum);
				Log.i("9999999999999999999999", "9999999999999999 getCourseListByCate url :" + url);
				Log.i("9999999999999999999999", "9999999999999999 getCourseListByCate orgid :" + orgid);
				AsyncHttpClient asyncHttpClient = new AsyncHttpClient(url, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.i("9999999999999999999999", "9999999999999999 getCourseListByCate content :" + content);
						myCourseRefesh = false;
						// Only a reply whose code is not PARSE_ERROR replaces the list; otherwise
						// the current rows stay as they are.
						int flag = JSONParser.parseJSONCode(content);
						if (flag != JSONParser.PARSE_ERROR) {
							try {
								JSONArray result = JSONParser.parseJSONData(content);
								// Cleared before filling, so a reply with no rows, or none the
								// user's org may see, empties the list and that empty list is
								// saved for today.
								datas.clear();
								int len = result.length();
								if (len > 0) {
									for (int i = 0; i < len; i++) {
										String getorgid = result.getJSONObject(i).getString("orgid");
										String projectname = result.getJSONObject(i).getString("projectname");
										String orgname = result.getJSONObject(i).getString("orgname");
										String joinnumber = result.getJSONObject(i).getString("joinnumber");
										String id = result.getJSONObject(i).getString("id");
										String trainingtimestart = result.getJSONObject(i).getString("trainingtimestart");
										String trainingtimeend = result.getJSONObject(i).getString("trainingtimeend");
										String price = result.getJSONObject(i).getString("price");
										String openlearn = result.getJSONObject(i).getString("openlearn");
										String comstar = result.getJSONObject(i).getString("comstar");
										String comsum = result.getJSONObject(i).getString("comsum");
										String tbcprojectid = result.getJSONObject(i).getString("tbcprojectid");
										String logopic = result.getJSONObject(i).getString("logopic");
										// "awardpoints" is optional and becomes "" when missing;
										// every other key is read with getString, which throws if
										// it is absent, and that sends control to the catch below.
										String awardpoints = "";
										if (result.getJSONObject(i).has("awardpoints")) {
											awardpoints = result.getJSONObject(i).getString("awardpoints");
										}
										String[] item = { projectname, orgname, joinnumber, id, trainingtimestart, trainingtimeend, price,
												openlearn, comstar, comsum, tbcprojectid, logopic, awardpoints };
										// Courses without an org are shown to everyone, others only to members of that org
										if (getorgid == null || getorgid.equals("")) {
											datas.add(item);
										} else {
											if (getorgid.equals(orgid))
												datas.add(item);
										}
									}
								}
								trainCourseAllAdapter.notifyDataSetChanged();
								// Saving the rows and then the date makes later calls on the same
								// day read the local copy. nowdate was taken before the request,
								// so a reply arriving after midnight is stamped with the previous
								// day.
								KStonePreference.saveCourseAllWriteToLocal(mActivity, datas, coursechildid);
								KStonePreference.saveCourseAllDate(mActivity, nowdate, coursechildid);
								onLoad2();
								hideProgressDialog();
							} catch (Exception e) {
								onLoad2();
								Toast.makeText(mActivity, "\u7f51\u7edc\u6545\u969c\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_LONG).show();
								hideProgressDialog();
								e.printStackTrace();
							}
						}
						onLoad2();
						hideProgressDialog();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						onLoad2();
						Toast.makeText(mActivity, "\u7f51\u7edc\u6545\u969c\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_LONG).show();
						hideProgressDialog();
						Log.e("TAG", content);
					}
				}, AsyncHttpClient.RequestType.GET, null);
				// Runs the request on the application's shared thread pool, not on the calling
				// thread.
				mApp.getThreadPool().execute(asyncHttpClient);
			}
		} else {
			// When offline, the saved copy is shown whatever its date.
			readLocalCourseAll();
		}
	}

	/**
	 * Replaces datas with the saved rows and binds a new adapter to the same list. If reading
	 * fails, the exception is only logged, and datas stays cleared if the failure came after
	 * clearing it.
	 */
	private void readLocalCourseAll() {
		try {
			onLoad2();
			hideProgressDialog();
			datas.clear();
			List<String[]> localdatas = KStonePreference.getCourseAllFromLocal(mActivity, coursechildid);
			datas.addAll(localdatas);
			Log.i("99999999999999999999999", "99999999999999999999 local CourseAll:");
			trainCourseAllAdapter = new TrainCourseAllAdapter(mActivity, datas);
			listView.setAdapter(trainCourseAllAdapter);
		} catch (Exception e) {
			hideProgressDialog();
			e.printStackTrace();
		}
	}

	@Override
	public void hideProgressDialog() {
		// The dialog exists only on paths that created one, so this check is needed.
		// dismissAllowingStateLoss lets it close even after the fragment's state is saved.
		if (mProgressDialog != null) {
			mProgressDialog.dismissAllowingStateLoss();
		}
	}

	/**
	 * Used by the fetch and local-read paths to end the pull-to-refresh state, the same way onLoad
	 * does.
	 */
	private void onLoad2() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(mActivity.getResources().getString(R.string.p2refresh_refresh_lasttime)
				+ new SimpleDateFormat(DATE_FORMAT_STR, Locale.CHINA).format(new Date()));
	}
}
