/*
 * Pays for a course order. The order fields come from the launching intent and are shown on
 * screen, and the pay button hands them to PayAgent. When PayAgent reports success, paycourseorder
 * posts the order and the user's credentials to the server on the shared thread pool while a
 * progress dialog is shown. A success code from the server resets the stored my-course date for
 * the user and closes the screen. Any other outcome leaves the screen open with a toast so the
 * user can retry.
 */
package com.android.kstone.app.activity.traincourse;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.ThreadBaseActivity;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.http.Constant;
import com.android.kstone.req.UserInfoReq;
import com.android.kstone.util.JSONParser;
import com.android.kstone.util.KStonePreference;
import com.android.pay.PayAgent;

/**
 * @Description:课程订单支付。支付成功后向服务器确认订单，与免费课程的报名相同。
 */
public class TrainCoursePayActivity extends ThreadBaseActivity {
	private Context mContext = this;
	private String orderid;
	private String ordername;
	private String orderprice;
	private String callbackrul;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_course_pay);
		initCustomTrainActionBar("支付订单");
		// All four fields come from string extras. The same values are both displayed and sent to
		// PayAgent and the server.
		orderid = getIntent().getStringExtra("orderid");
		ordername = getIntent().getStringExtra("ordername");
		orderprice = getIntent().getStringExtra("orderprice");
		callbackrul = getIntent().getStringExtra("callbackrul");
		((TextView) findViewById(R.id.pay_ordername)).setText(ordername);
		((TextView) findViewById(R.id.pay_orderid)).setText("订单号：" + orderid);
		((TextView) findViewById(R.id.pay_orderprice)).setText("金额：￥" + orderprice);
		Button payBtn = (Button) findViewById(R.id.pay_btn);
		payBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// super.onClick keeps the action bar's back button working, since this override replaces
		// the base listener.
		super.onClick(v);
		if (v.getId() == R.id.pay_btn) {
			// PayAgent.pay's boolean result is used directly: the server is told only on true, and
			// false shows 支付未完成 without contacting it.
			if (PayAgent.pay(this, orderid, ordername, orderprice, callbackrul)) {
				paycourseorder();
			} else {
				Toast.makeText(mContext, "支付未完成", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 支付完成后确认订单；info为"1"时清除我的课程缓存日期，使课程列表重新加载。
	 */
	private void paycourseorder() {
		// Needs a logged-in user in KstoneApplication.mUser. The user id is captured as final so
		// the response callback can use it.
		final String userid = String.valueOf(KstoneApplication.mUser.id);
		String password = KstoneApplication.mUser.password;
		// Stored in mProgressDialog so hideProgressDialog can dismiss it from either callback.
		mProgressDialog = ProgressDialogFragment.getInstance("default",
				getResources().getString(R.string.loading_text));
		mProgressDialog.show(getFragmentManager(), null);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient(Constant.URL + "qsjy/coursecenter/paycourseorder.do",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						hideProgressDialog();
						// The server's message is shown for every parsed response, including error
						// codes.
						Toast.makeText(mContext, JSONParser.parseJSONMessage(content),
								Toast.LENGTH_SHORT).show();
						// Only a success code clears the cached date and finishes. On any other
						// code the screen stays open for another attempt.
						if (JSONParser.PARSE_SUCCESS.equals(JSONParser.parseJSONCodeStr(content))) {
							KStonePreference.saveMyCourseDate(mContext, "", userid);
							finish();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						hideProgressDialog();
						// Network failures show a generic connection error instead of the server
						// text.
						Toast.makeText(mContext, R.string.tips_connection_error, Toast.LENGTH_SHORT).show();
						Log.e("TAG", content);
					}
				}, AsyncHttpClient.RequestType.POST, UserInfoReq.paycourseorder(orderid, userid, password));
		// The request runs on the application-wide pool obtained in ThreadBaseActivity.
		mThreadPool.execute(asyncHttpClient);
	}

}
