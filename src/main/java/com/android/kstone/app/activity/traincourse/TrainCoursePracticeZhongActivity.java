/*
 * Lists the exam focus points of one project. onCreate reads the proid extra, finds the list view
 * and posts the focus request on the app thread pool. On success each resultList entry becomes an
 * {examfocus, projectname, proid} row in datas, and a new adapter over datas is set on the list. A
 * server error code shows the server's message as a toast, and a network failure shows the
 * connection-error toast.
 */
package com.android.kstone.app.activity.traincourse;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.ThreadBaseActivity;
import com.android.kstone.app.adapter.TrainCoursePracticeZhongAdapter;
import com.android.kstone.app.cache.MyPreference;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.Constant;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.CourseInfoReq;
import com.android.kstone.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 重点
 */
public class TrainCoursePracticeZhongActivity extends ThreadBaseActivity {

	private Context mContext = this;

	private TrainCoursePracticeZhongAdapter trainCoursePracticeZhongAdapter;
	private String proid;
	private ListView mylistview;
	/**
	 * Rows for the adapter, each holding examfocus, projectname and proid in that order; rows are
	 * only appended, never cleared.
	 */
	private List<String[]> datas = new ArrayList<String[]>();
                
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initCustomTrainActionBar();
		setContentView(R.layout.activity_train_course_practice_zhong);
		Bundle bd = this.getIntent().getExtras();
		// The proid extra is required: missing extras throw here, and a non-numeric proid makes
		// Integer.valueOf throw when the request is built.
		proid = bd.getString("proid");
		mylistview = (ListView) findViewById(R.id.mylist);

		// Called once per activity creation, so datas starts empty for each request.
		getProreviewFocus();

	}

	@Override
	protected void back() {
		super.back();
		this.finish();
	}

	public void getProreviewFocus() {

		String userid = MyPreference.getInstance(this).getLoginInfo("id");

		String password = MyPreference.getInstance(this).getLoginInfo(
				"password");

		mProgressDialog = ProgressDialogFragment.getInstance(
				"default",
				getResources().getString(R.string.loading_text));
		mProgressDialog.show(getFragmentManager(), null);

		AsyncHttpClient client = new AsyncHttpClient(
				Constant.URL + "qsjy/review/getproreviewfocus.do",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);

						Log.i("9999999999999999",
								"99999999999 getProreviewFocus content:"
										+ content);
						hideProgressDialog();
						if (JSONParser.parseJSONCode(content) != JSONParser.PARSE_ERROR) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								// A null or empty resultList leaves the list without an adapter,
								// and no message is shown.
								if (!jsonObject.isNull("resultList")) {

									JSONArray result = jsonObject
											.getJSONArray("resultList");
									if (result != null && result.length() > 0) {
										for (int i = 0, len = result.length(); i < len; i++) {

											JSONObject json = result
													.getJSONObject(i);

											String examfocus = json
													.getString("examfocus");
											// This local proid is the entry's own id and shadows
											// the activity field inside the loop body.
											String proid = json
													.getString("proid");
											String projectname = json
													.getString("projectname");

											datas.add(new String[] {
													examfocus, projectname,
													proid });
										}
										// The adapter is created once, after every row has been
										// added.
										trainCoursePracticeZhongAdapter = new TrainCoursePracticeZhongAdapter(
												mContext, datas);
										mylistview
												.setAdapter(trainCoursePracticeZhongAdapter);
									}

								}
							} catch (JSONException e) {
								hideProgressDialog();
								e.printStackTrace();
							}
						} else {
							// When the body carries an error code, the server's message text is
							// shown instead of the list.
							Toast.makeText(mContext,
									JSONParser.parseJSONMessage(content),
									Toast.LENGTH_SHORT).show();
						}
						hideProgressDialog();

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						hideProgressDialog();
						Toast.makeText(mContext,
								R.string.tips_connection_error, Toast.LENGTH_SHORT).show();
						Log.e("TAG", content);
					}
				}, AsyncHttpClient.RequestType.POST, CourseInfoReq.getProreviewFocus(
						Integer.valueOf(proid), userid, password));

		mApp.getThreadPool().execute(client);

	}
}
