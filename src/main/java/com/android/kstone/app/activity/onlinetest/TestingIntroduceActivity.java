/*
 * Shows the introduction for one exam before it starts and lets the user begin it within an
 * attempt limit. onCreate reads the ids and the limit from the launching intent and keeps the
 * start button disabled. Each onResume calls send(), which shows a progress dialog and queues an
 * HTTP POST on the application thread pool. The response handler finds the array entry whose
 * ownertype matches the one passed in, fills the title, duration and scoring labels from it, and
 * only then enables the button. Tapping the button forwards the original extras plus the fetched
 * duration to OnlineTestingActivity.
 */
package com.android.kstone.app.activity.onlinetest;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.ThreadBaseActivity;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.TestingInfoReq;
import com.android.kstone.util.JSONParser;

import org.json.JSONArray;
import org.json.JSONException;

public class TestingIntroduceActivity extends ThreadBaseActivity {

	/**
	 * The value 2 never reaches a request, because onCreate always overwrites it with the "proid"
	 * extra, which defaults to 0.
	 */
	private int proid = 2;
	private int owertype = 0;
	private int reviewid;
	private int examlimitnumber;
	private TextView testtitle;
	private TextView testtime;
	private TextView textView3;
	private TextView textView4;
	private TextView biaozhun;
	private ImageButton imageButton;

	/**
	 * This is the exam's standard time in minutes, taken from "examstandardtime". It stays 0 until
	 * a matching entry is parsed and is forwarded as the "time" extra.
	 */
	private int time = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCustomTrainActionBar();
		getActionBar().getCustomView().setBackgroundColor(
				getResources().getColor(R.color.actionbar_bank_gradle));
		setContentView(R.layout.activity_testing_intro);
		owertype = getIntent().getIntExtra("ownertype", 0);
		// The review id comes from the "position" extra, not from a key with a matching name.
		reviewid = getIntent().getIntExtra("position", 0);
		proid = getIntent().getIntExtra("proid", 0);
		// The remaining attempt count lives only in this field. It is decremented on each start
		// and read again from the intent whenever onCreate runs.
		examlimitnumber = getIntent().getIntExtra("examlimitnumber", 0);
		imageButton = (ImageButton) findViewById(R.id.button2);
		// The button stays disabled until send() finds a matching entry, so a test cannot start
		// with time still 0.
		imageButton.setEnabled(false);
		imageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each tap that starts a test consumes one attempt. With a limit of 2, the first
				// two taps start tests and the third shows the "used up" toast.
				if (examlimitnumber > 0) {
					examlimitnumber--;
					Intent intent = new Intent(TestingIntroduceActivity.this,
							OnlineTestingActivity.class);
					intent.putExtras(TestingIntroduceActivity.this.getIntent());
					intent.putExtra("time", time);
					startActivity(intent);
				} else {
					Toast.makeText(TestingIntroduceActivity.this, "考试次数已经用完了！",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		testtitle = (TextView) findViewById(R.id.testtitle);
		testtime = (TextView) findViewById(R.id.testtime);
		biaozhun = (TextView) findViewById(R.id.biaozhun);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView4 = (TextView) findViewById(R.id.textView4);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The data is refetched on every resume, including on return from a test, so the labels
		// are rebuilt each time.
		send();
	}

	public void send() {

		// Both the success path and the failure path hide this dialog before doing anything else.
		mProgressDialog = ProgressDialogFragment
				.getInstance("default",
						getResources().getString(R.string.loading_text));
		mProgressDialog.show(getFragmentManager(), null);

		// This requires KstoneApplication.mUser to be set. Its id and password are sent with the
		// request.
		String id = String.valueOf(KstoneApplication.mUser.id);
		String password = KstoneApplication.mUser.password;
		String url = TestingInfoReq.getproreviewinfo(id, password, proid,
				reviewid);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient(url,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						hideProgressDialog();

						// A code other than PARSE_ERROR means the data array is parsed. Otherwise
						// the server's message is shown as a toast.
						if (JSONParser.parseJSONCode(result) != JSONParser.PARSE_ERROR) {
							JSONArray array;
							try {
								array = JSONParser.parseJSONData(result);
								int len = array.length();
								int ownertype = 0;
								// The loop never breaks, so if several entries match, the last one
								// sets the labels and time. If none match, the labels keep their
								// layout text and the button stays disabled.
								for (int i = 0; i < len; i++) {
									ownertype = array.getJSONObject(i)
											.getInt("ownertype");
									if (ownertype == owertype) {
										time = array.getJSONObject(i)
												.getInt(
														"examstandardtime");
										testtime.setText(time + "分钟");
										testtitle.setText(array
												.getJSONObject(i).getString(
														"examtitle"));

										// The same format string is filled with the single-choice
										// score and item count here, and with the multiple-choice
										// pair on the next label.
										textView3
												.setText(String.format(getResources().getString(
														R.string.exam_intro_score),
														array.getJSONObject(i).getString("examsingularscore"),
														array.getJSONObject(i).getString("examsingularitem")));
										textView4
												.setText(String.format(getResources().getString(
														R.string.exam_intro_score),
														array.getJSONObject(i).getString("exammultiplescore"),
														array.getJSONObject(i).getString("exammultipleitem")));
										// This fills the total score and then the passing score
										// into the standard text.
										biaozhun.setText(String.format(getResources().getString(R.string.exam_intro_biaozhun),array.getJSONObject(i).getString("examscore"),array.getJSONObject(i).getString("exampassscore")));
										imageButton.setEnabled(true);
									}
								}
							} catch (JSONException e) {
								// A missing key or wrong type raises JSONException and lands here.
								// Labels already set from earlier entries keep their values.
								Toast.makeText(
										TestingIntroduceActivity.this,
										R.string.tips_data_error,
										Toast.LENGTH_SHORT).show();
							}

						} else {
							Toast.makeText(
									TestingIntroduceActivity.this,
									JSONParser.parseJSONMessage(result),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable e, String result) {
						super.onFailure(e, result);

						hideProgressDialog();
						Toast.makeText(TestingIntroduceActivity.this,
								R.string.tips_connection_error,
								Toast.LENGTH_SHORT).show();

						Log.e("TAG", result);
					}
				}, AsyncHttpClient.RequestType.POST, null);
		// The request is only queued here. All label updates and dialog hiding happen in the
		// handler callbacks above.
		mApp.getThreadPool().execute(asyncHttpClient);
	}
}
