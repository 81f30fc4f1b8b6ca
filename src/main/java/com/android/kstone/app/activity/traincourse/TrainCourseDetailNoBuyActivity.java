/*
 * Shows a training course the user has not bought yet: it loads the course header from the server,
 * hosts three tabbed fragments, and lets the user add or remove the course as a favourite or sign
 * up for it. onCreate reads the course id "proid" from the launching intent, builds the fragments
 * and pager, then calls courseInfo. The courseInfo response fills the header views, passes the
 * description to the detail fragment and sets collectflag. The collect button reads collectflag to
 * choose between courseCollect and coursecollectre, and each of those flips the flag and icon when
 * the response code is not PARSE_ERROR. signupproject asks the server for an order and, when it is
 * accepted, passes the order fields to TrainCoursePayActivity and closes this screen. Each network
 * method shows a progress dialog, posts its request on a thread pool and hides the dialog in its
 * callbacks.
 */
package com.android.kstone.app.activity.traincourse;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.ThreadBaseActivity;
import com.android.kstone.app.adapter.FragmentViewPagerAdapter;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;
import com.android.kstone.app.fragment.traincourse.TrainCourseDetailNoBuyKeJianFragment;
import com.android.kstone.app.fragment.traincourse.TrainCourseDetailPingJiaFragment;
import com.android.kstone.app.fragment.traincourse.TrainCourseDetailXiangXiFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.CourseInfoReq;
import com.android.kstone.req.UserInfoReq;
import com.android.kstone.ui.AlertDialogUtil;
import com.android.kstone.ui.MyViewPager;
import com.android.kstone.util.DateTool;
import com.android.kstone.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainCourseDetailNoBuyActivity extends ThreadBaseActivity {
	private Context mContext = this;
	private TrainCourseDetailNoBuyKeJianFragment trainCourseDetailNoBuyKeJianFragment;
	private TrainCourseDetailXiangXiFragment trainCourseDetailXiangXiFragment;
	private TrainCourseDetailPingJiaFragment trainCourseDetailPingJiaFragment;
	/**
	 * List order matters: indexes 0, 1 and 2 are the pager pages chosen by detail_nav1..3 and
	 * match the arrows that showArrow toggles.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private MyViewPager myViewPager;
	private ImageView nav_arrow1;
	private ImageView nav_arrow2;
	private ImageView nav_arrow3;

	private ImageButton backbtn;
	private LinearLayout detail_nav1;
	private LinearLayout detail_nav2;
	private LinearLayout detail_nav3;
	private TextView titleName3;
	private ImageButton collectBtn;
	private ImageButton canjiaBtn;
	private TextView projectnameText;
	private TextView trainingtimeText;
	private TextView jiangText;
	private TextView joinnumberText;
	private TextView priceText;
	private TextView comsumText;
	private RatingBar room_ratingbar;
	/**
	 * Comment list from the last courseInfo response; it stays null until a response carries a
	 * "comlist" key.
	 */
	private JSONArray comList = null;

	/**
	 * Course id taken from the intent extras. It must be a decimal integer string, because
	 * courseInfo parses it with Integer.valueOf.
	 */
	private String proid;
	/**
	 * Collection type sent unchanged with both the add and remove favourite requests.
	 */
	private String coltype = "1";
	/**
	 * True when the course is already a favourite. courseInfo sets it from the server and the two
	 * collect callbacks flip it; onClick reads it to pick the request.
	 */
	private boolean collectflag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_train_course_detail_nobuy);
		// Views are bound first because the pager found here is handed to FragmentViewPagerAdapter
		// below.
		findViewByIds();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			proid = bundle.getString("proid");
		}
		// Only the rating fragment gets proid as an argument; the detail fragment gets its text
		// later through initData in the courseInfo callback.
		trainCourseDetailNoBuyKeJianFragment = new TrainCourseDetailNoBuyKeJianFragment();
		trainCourseDetailXiangXiFragment = new TrainCourseDetailXiangXiFragment();
		trainCourseDetailPingJiaFragment = new TrainCourseDetailPingJiaFragment();
		Bundle bundle1 = new Bundle();
		bundle1.putString("proid", proid);
		trainCourseDetailPingJiaFragment.setArguments(bundle1);
		fragments.add(trainCourseDetailNoBuyKeJianFragment);
		fragments.add(trainCourseDetailXiangXiFragment);
		fragments.add(trainCourseDetailPingJiaFragment);
		// The adapter receives the pager together with the fragment list, so the tabs appear in
		// list order.
		FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(
				getFragmentManager(), myViewPager, fragments);
		adapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {
			@Override
			public void onExtraPageSelected(int i) {
				System.out.println("Extra...i: " + i);
				if (i == 2) {
					if (comList != null && comList.length() > 0) {
					}
				}
			}
		});
		// Runs after the fragments are created because the success handler calls initData on
		// trainCourseDetailXiangXiFragment.
		courseInfo();
	}

	private void findViewByIds() {
		myViewPager = (MyViewPager) findViewById(R.id.mViewPager);
		nav_arrow1 = (ImageView) findViewById(R.id.nav_arrow1);
		nav_arrow2 = (ImageView) findViewById(R.id.nav_arrow2);
		nav_arrow3 = (ImageView) findViewById(R.id.nav_arrow3);
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		backbtn.setOnClickListener(this);
		detail_nav1 = (LinearLayout) findViewById(R.id.detail_nav1);
		detail_nav2 = (LinearLayout) findViewById(R.id.detail_nav2);
		detail_nav3 = (LinearLayout) findViewById(R.id.detail_nav3);
		detail_nav1.setOnClickListener(this);
		detail_nav2.setOnClickListener(this);
		detail_nav3.setOnClickListener(this);
		titleName3 = (TextView) findViewById(R.id.titleName3);

		canjiaBtn = (ImageButton) findViewById(R.id.canjiaBtn);
		canjiaBtn.setOnClickListener(this);
		collectBtn = (ImageButton) findViewById(R.id.collectBtn);
		collectBtn.setOnClickListener(this);

		projectnameText = (TextView) findViewById(R.id.projectnameText);
		trainingtimeText = (TextView) findViewById(R.id.trainingtimeText);
		jiangText = (TextView) findViewById(R.id.jiangText);
		joinnumberText = (TextView) findViewById(R.id.joinnumberText);
		priceText = (TextView) findViewById(R.id.priceText);
		comsumText = (TextView) findViewById(R.id.comsumText);
		room_ratingbar = (RatingBar) findViewById(R.id.room_ratingbar);
	}

	public void onClick(View v) {
		// Calls the base class first so its own click handling still runs before the cases below.
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.backbtn:
			finish();
			break;
		// Each tab case switches the page and then moves the arrow to the same index, keeping page
		// and indicator in step.
		case R.id.detail_nav1:
			myViewPager.setCurrentItem(0, false);
			showArrow(0);
			break;
		case R.id.detail_nav2:
			myViewPager.setCurrentItem(1, false);
			showArrow(1);
			break;
		case R.id.detail_nav3:
			myViewPager.setCurrentItem(2, false);
			showArrow(2);
			break;
		case R.id.canjiaBtn:
			signupproject();
			break;
		case R.id.collectBtn:
			// A true flag means the course is already a favourite, so a click removes it;
			// otherwise the click adds it.
			if (collectflag) {
				coursecollectre();
			} else {
				courseCollect();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Hides all three arrows, then shows only the one for position; any value other than 0, 1 or 2
	 * leaves all three hidden.
	 */
	private void showArrow(int position) {
		nav_arrow1.setVisibility(View.INVISIBLE);
		nav_arrow2.setVisibility(View.INVISIBLE);
		nav_arrow3.setVisibility(View.INVISIBLE);
		if (position == 0) {
			nav_arrow1.setVisibility(View.VISIBLE);
		} else if (position == 1) {
			nav_arrow2.setVisibility(View.VISIBLE);
		} else if (position == 2) {
			nav_arrow3.setVisibility(View.VISIBLE);
		}
	}

	public void courseInfo() {
		// Credentials come from the application-wide user and are passed to the request URL
		// builder.
		String userId = String.valueOf(KstoneApplication.mUser.id);
		String password = KstoneApplication.mUser.password;
		// The dialog is kept in the inherited mProgressDialog field so hideProgressDialog can
		// dismiss it from the callbacks.
		mProgressDialog = ProgressDialogFragment.getInstance("default",
				getResources().getString(R.string.loading_text));
		mProgressDialog.show(getFragmentManager(), null);
		// A non-numeric or missing proid makes Integer.valueOf throw here, after the dialog is
		// shown and before any request is sent.
		String url = CourseInfoReq.courseInfo(userId, password,
				Integer.valueOf(proid));
		Log.i("9999999999999999999999",
				"9999999999999999 courseInfo request");
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient(url,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.i("9999999999999999999999",
								"9999999999999999 TrainCourseDetailBuyActivity courseInfo content :"
										+ content);
						int flag = JSONParser.parseJSONCode(content);
						// 65535 marks a failed request
						if (flag != JSONParser.PARSE_ERROR) {
							try {
								JSONArray result = JSONParser
										.parseJSONData(content);
								// Only the first element of the data array is read. An empty or
								// missing array leaves every view unchanged, and the dialog still
								// closes below.
								if (result != null && result.length() > 0) {
									JSONObject object = result.getJSONObject(0);
									// getString throws JSONException on a missing key, and the
									// catch below then skips the remaining view updates. Only
									// awardpoints, projectdesc and comlist are treated as
									// optional.
									String projectname = object
											.getString("projectname");
									String trainingtimestart = object
											.getString("trainingtimestart");
									String trainingtimeend = object
											.getString("trainingtimeend");
									String joinnumber = object
											.getString("joinnumber");
									String price = object.getString("price");
									String comstar = object.getString("comstar");
									String comsum = object.getString("comsum");
									String commentflag = object
											.getString("commentflag");
									// org.json's getBoolean accepts a JSON boolean or the strings
									// "true" and "false"; the icon below is chosen to match the
									// stored flag.
									collectflag = object
											.getBoolean("collectflag");
									String powerflag = object
											.getString("powerflag");
									if (collectflag) {
										collectBtn
												.setImageResource(R.drawable.smiley_66);
									} else {
										collectBtn
												.setImageResource(R.drawable.nav_like);
									}
									// If "awardpoints" is absent, the text view is set to an empty
									// string instead of keeping its layout text.
									String awardpoints = "";
									if (object.has("awardpoints")) {
										awardpoints = object
												.getString("awardpoints");
									}
									jiangText.setText(awardpoints);
									String projectdesc = "";
									if (object.has("projectdesc")) {
										projectdesc = object
												.getString("projectdesc");
									}
									trainCourseDetailXiangXiFragment.initData(projectdesc);
									if (object.has("comlist")) {
										comList = object.getJSONArray("comlist");
									}

									projectnameText.setText(projectname);
									// Shows the range as "start - end", each end formatted
									// separately by DateTool.formatDateStr3.
									trainingtimeText.setText(DateTool
											.formatDateStr3(trainingtimestart)
											+ " - "
											+ DateTool
													.formatDateStr3(trainingtimeend));
									joinnumberText.setText(joinnumber);
									comsumText.setText("(" + comsum + ")");
									// The third tab's title resource is a format string that
									// receives comsum as its only argument, so the tab shows the
									// comment count.
									String titlestr = String
											.format(getResources()
													.getString(
															R.string.train_course_detail_title3),
													comsum);
									titleName3.setText(titlestr);
									priceText.setText(price);
									// comstar arrives as a string and is parsed to a float for the
									// rating bar; a course with no rating ("" or null) shows none.
									if (!comstar.equals("") && !comstar.equals("null")) {
										room_ratingbar.setRating(Float
												.valueOf(comstar));
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Runs after both the parsed branch and the error-code branch, so the
						// dialog closes either way.
						hideProgressDialog();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						hideProgressDialog();
						Log.e("TAG", content);
					}
				}, AsyncHttpClient.RequestType.POST, null);
		mApp.getThreadPool().execute(asyncHttpClient);
	}

	public void courseCollect() {
		String userId = String.valueOf(KstoneApplication.mUser.id);
		String password = KstoneApplication.mUser.password;
		mProgressDialog = ProgressDialogFragment.getInstance("default",
				getResources().getString(R.string.loading_text));
		mProgressDialog.show(getFragmentManager(), null);
		String url = CourseInfoReq.courseCollect(userId, password,
				String.valueOf(proid), coltype);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient(url,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.i("9999999999999999999999",
								"9999999999999999 courseCollect content :"
										+ content);
						int flag = JSONParser.parseJSONCode(content);
						// Any code other than PARSE_ERROR counts as a saved favourite; the rest of
						// the response body is not read.
						if (flag != JSONParser.PARSE_ERROR) {
							try {
								Toast.makeText(mContext, "收藏成功",
										Toast.LENGTH_SHORT).show();
								// The flag and the icon change together, so the next click sends
								// the remove request.
								collectflag = true;
								collectBtn.setImageResource(R.drawable.smiley_66);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						hideProgressDialog();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						hideProgressDialog();
						Log.e("TAG", content);
					}
				}, AsyncHttpClient.RequestType.POST, null);
		mApp.getThreadPool().execute(asyncHttpClient);
	}

	public void coursecollectre() {
		String userId = String.valueOf(KstoneApplication.mUser.id);
		String password = KstoneApplication.mUser.password;
		mProgressDialog = ProgressDialogFragment.getInstance("default",
				getResources().getString(R.string.loading_text));
		mProgressDialog.show(getFragmentManager(), null);
		String url = CourseInfoReq.coursecollectre(userId, password,
				String.valueOf(proid), coltype);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient(url,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.i("9999999999999999999999",
								"9999999999999999 coursecollectre content :"
										+ content);
						int flag = JSONParser.parseJSONCode(content);
						// Mirrors courseCollect: any code other than PARSE_ERROR counts as
						// removed.
						if (flag != JSONParser.PARSE_ERROR) {

							try {
								Toast.makeText(mContext, "取消收藏成功",
										Toast.LENGTH_SHORT).show();
								// Resetting the flag makes the next click send the add request
								// again.
								collectflag = false;
								collectBtn.setImageResource(R.drawable.nav_like);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						hideProgressDialog();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						hideProgressDialog();
						Log.e("TAG", content);
					}
				}, AsyncHttpClient.RequestType.POST, null);
		mApp.getThreadPool().execute(asyncHttpClient);
	}

	private void signupproject() {
		String userid = String.valueOf(KstoneApplication.mUser.id);
		String password = KstoneApplication.mUser.password;
		mProgressDialog = ProgressDialogFragment.getInstance("default",
				getResources().getString(R.string.loading_text));
		mProgressDialog.show(getFragmentManager(), null);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient(
				UserInfoReq.signupproject(String.valueOf(proid), userid, password),
				new AsyncHttpResponseHandler() {
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.i("9999999999999",
								"9999999 TrainCourseDetailNoBuyActivity signupproject content:"
										+ content);
						try {
							// This response is parsed directly rather than through JSONParser; it
							// must hold an "infoMap" object with an "info" string, or the catch
							// below handles it.
							JSONObject jsonObject = new JSONObject(content);
							JSONObject infoObject = jsonObject
									.getJSONObject("infoMap");
							String info = infoObject.getString("info");
							// "1" means the sign-up was accepted. The first element of
							// "resultList" then supplies the order id, name, price and callback
							// value for the payment screen.
							if (info != null && info.equals("1")) {
								Log.i("9999999999999999999999999",
										"9999999999999999999999999 TrainCourseDetailNoBuyActivity 1111111");
								JSONObject resultObject = jsonObject
										.getJSONArray("resultList")
										.getJSONObject(0);
								String orderprice = resultObject
										.getString("orderprice");
								String ordername = resultObject
										.getString("ordername");
								String orderid = resultObject
										.getString("orderid");
								// The key is spelled "callbackrul" both in the response and in the
								// extra, so the payment screen must read that same key.
								String callbackrul = resultObject
										.getString("callbackrul");
								Intent intent = new Intent();
								intent.setClass(mContext,
										TrainCoursePayActivity.class);
								intent.putExtra("orderid", orderid);
								intent.putExtra("ordername", ordername);
								intent.putExtra("orderprice", orderprice);
								intent.putExtra("callbackrul", callbackrul);
								startActivity(intent);
								// Finishing here means pressing back on the payment screen does
								// not return to this one.
								finish();
							} else {
								Log.i("9999999999999999999999999",
										"9999999999999999999999999 TrainCourseDetailNoBuyActivity 1111111");
								hideProgressDialog();
								// On rejection, the server's "infomsg" text is shown in a system
								// dialog and the user stays on this screen.
								String infomsg = infoObject
										.getString("infomsg");
								AlertDialogUtil.showSystemDialog(mContext,
										"提示", infomsg, null);
							}
						} catch (Exception e) {
							// Any parse failure, such as a missing key or an empty resultList,
							// only closes the dialog and prints the trace.
							hideProgressDialog();
							e.printStackTrace();
						}
						hideProgressDialog();

					}

					@Override
					public void onFailure(Throwable error, String content) {
						// A network failure closes the dialog and shows the connection-error
						// toast.
						super.onFailure(error, content);
						hideProgressDialog();
						Toast.makeText(mContext,
								R.string.tips_connection_error,
								Toast.LENGTH_SHORT).show();
						Log.e("TAG", content);
					}
				}, AsyncHttpClient.RequestType.POST, null);
		mThreadPool.execute(asyncHttpClient);
	}

}
