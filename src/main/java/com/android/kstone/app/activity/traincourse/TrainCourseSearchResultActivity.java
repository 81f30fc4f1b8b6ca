/*
 * Shows course search results for the keyword passed in the "productName" extra. onCreate wires
 * the action bar and the list, then calls coursesearch, which posts the keyword on the inherited
 * thread pool. A successful response is parsed into 13-field String arrays in datas, which
 * TrainCourseAllAdapter displays. Tapping a row sends selected fields of that array to the course
 * detail screen, and the action-bar button returns to the search screen. Pull-to-refresh requests
 * nothing new: after two seconds it only stops the indicator and stamps the refresh time.
 */
package com.android.kstone.app.activity.traincourse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.ThreadBaseActivity;
import com.android.kstone.app.adapter.TrainCourseAllAdapter;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.Constant;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.http.RequestParams;
import com.android.kstone.req.CourseInfoReq;
import com.android.kstone.ui.listview.XListView;
import com.android.kstone.util.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class TrainCourseSearchResultActivity extends ThreadBaseActivity {

	private static final String DATE_FORMAT_STR = "yyyy年MM月dd日 HH:mm";

	private Activity mActivity = this;
	private String productName;
	private XListView listView;
	private Handler mHandler;
	private int start = 0;
	/**
	 * Static, so the counter keeps counting across every instance of this activity in the process.
	 */
	private static int refreshCnt = -1;

	private TrainCourseAllAdapter trainCourseAllAdapter;
	private List<String[]> datas = new ArrayList<String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Button searchButton = (Button) initCustomTrainSearchActionBar(mActivity, 2).findViewById(R.id.button);
		Bundle data = getIntent().getExtras();
		// The starting intent must carry extras; getExtras() returns null otherwise, and this line
		// would throw.
		productName = data.getString("productName");
		searchButton.setText(productName);

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("888888888888888888888888","88888888888888888888888 searchEdit TrainCourseSearchResultActivity");
				Intent intent = new Intent();
	            // CLEAR_TOP removes activities above an existing search screen in the task, so
	            // going back does not stack search and result screens.
	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(mActivity, TrainCourseSearchActivity.class);
				startActivity(intent);
				finish();
			}

		});

		setContentView(R.layout.activity_train_course_search_result);
		mHandler = new Handler();
		listView = (XListView) findViewById(R.id.xlist);

		// 设置禁用加载更多
		listView.setPullLoadEnable(false);
		// 设置刷新
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				Log.i("liang", "刷新");
				// The two-second delay runs on the main-thread Handler, so onLoad may touch the
				// list view.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Pre-increment from -1 makes the first refresh set start to 0, the next
						// to 1, and so on.
						start = ++refreshCnt;
						geneItems();
						Log.i("liang", "刷新");
						onLoad();
					}
				}, 2000);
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
		
		trainCourseAllAdapter = new TrainCourseAllAdapter(mActivity, datas);
		listView.setAdapter(trainCourseAllAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the list header
				if (position >= 1) {
					// Row positions are offset by one from datas, so row 1 maps to datas.get(0).
					String[] item = datas.get(position - 1);

					String project_name = item[0];
					String join_number = item[2];
					// Field 3 is the course "id" from the response, sent on as "proid"; fields 1,
					// 7 and 10 are not forwarded.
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

					intent.setClass(mActivity, TrainCourseDetailBuyActivity.class);
					startActivity(intent);

				}

			}
		});

		coursesearch();
	}

	/**
	 * Only logs; refresh and load-more add no items.
	 */
	private void geneItems() {
		Log.i("liang", "初始化");
	}

	/**
	 * Ends both the refresh and load-more states, then shows the resource's prefix text followed
	 * by the current time as year, month and day in Chinese plus hours:minutes.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();

		listView.setRefreshTime(getResources().getString(R.string.p2refresh_refresh_lasttime) + new SimpleDateFormat(DATE_FORMAT_STR, Locale.CHINA).format(new Date()));
	}

	@Override
	protected void back() {
		finish();
	}
	/**
	 * Shows a progress dialog, then posts the keyword to the coursesearch.do endpoint on the
	 * thread pool; every response path in the callbacks tries to hide the dialog.
	 */
	private void coursesearch() {
		// 显示ProgressDialog
		mProgressDialog = ProgressDialogFragment.getInstance("default",getResources().getString(R.string.loading_text));
		mProgressDialog.show(getFragmentManager(), null);

		RequestParams requestParams = CourseInfoReq.courseSearch(productName, 10);
		
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient(Constant.URL + "qsjy/coursecenter/coursesearch.do", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.i("9999999999999", "9999999 coursesearch content:" + content);
				
				try {
					int flag = JSONParser.parseJSONCode(content);
					// 65535 marks an error response
					if (flag != JSONParser.PARSE_ERROR) {

			            try {
			                JSONArray result = JSONParser.parseJSONData(content);
			                int len = result.length();
			                // An empty result array leaves the previous list and adapter
			                // untouched.
			                if (len > 0) {
			                    datas.clear();
			                    for (int i = 0; i < len; i++) {
			                        // getString throws JSONException when a key is missing, so one
			                        // object lacking a required field ends the loop. Items added
			                        // before it stay in datas without a notifyDataSetChanged call.
			                        String project_name = result.getJSONObject(i).getString("projectname");
			                        String orgname = result.getJSONObject(i).getString("orgname");
			                        String join_number = result.getJSONObject(i).getString("joinnumber");
			                        String id = result.getJSONObject(i).getString("id");
			                        String training_time_start = result.getJSONObject(i).getString("trainingtimestart");
			                        String training_time_end = result.getJSONObject(i).getString("trainingtimeend");
			                        String price = result.getJSONObject(i).getString("price");
			                        String openlearn = result.getJSONObject(i).getString("openlearn");

			                        String comstar = result. getJSONObject(i).getString("comstar");
			                        String comsum = result.getJSONObject(i).getString("comsum");
			                        String tbc_project_id= result.getJSONObject(i).getString("tbcprojectid");
			                        String logopic = result.getJSONObject(i).getString("logopic");
			                        String awardpoints = "";
			                        // awardpoints is the only optional field; it becomes "" when
			                        // absent.
			                        if (result.getJSONObject(i).has("awardpoints")) {
			                            awardpoints = result.getJSONObject(i).getString("awardpoints");
			                        }

			                        // Index order: 0 projectname, 1 orgname, 2 joinnumber, 3 id, 4
			                        // and 5 training start and end, 6 price, 7 openlearn, 8
			                        // comstar, 9 comsum, 10 tbcprojectid, 11 logopic, 12
			                        // awardpoints. The click handler depends on these positions.
			                        String[] item = { project_name, orgname, join_number, id,
			                                training_time_start, training_time_end, price, openlearn,
			                                comstar, comsum, tbc_project_id, logopic, awardpoints };
			                        datas.add(item);

			                    }
			                    trainCourseAllAdapter.notifyDataSetChanged();

			                }
			            } catch (JSONException e) {
			                hideProgressDialog();
			                e.printStackTrace();
			            }
			        }
					hideProgressDialog();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				hideProgressDialog();
				Toast.makeText(mActivity, R.string.tips_connection_error, Toast.LENGTH_SHORT).show();
				Log.e("TAG", content);
			}

		}, AsyncHttpClient.RequestType.POST, requestParams);
		mThreadPool.execute(asyncHttpClient);
	}

	public String chinaToUnicode(String str) {
		String result = "";
		for (int i = 0; i < str.length(); i++) {
			int chr = str.charAt(i);
			// 汉字范围 4e00-9fa5 (中文)
			if (chr >= 19968 && chr <= 40869) {
				result += "\\u" + Integer.toHexString(chr);
			} else {
				result += str.charAt(i);
			}
		}
		return result;
	}
}
