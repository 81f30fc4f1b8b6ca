/*
 * Shows the courses of the user's organisation, lets the user tick some of them, and then signs
 * the user up and routes them to payment. onCreate reads the isLogin extra, binds the views and
 * starts a GET request whose callback fills datas and the expandable list adapter. The save button
 * opens a confirmation dialog that leads to signupproject. That method reads the adapter's static
 * selection map, joins the chosen course ids with commas and POSTs them. On success it either pays
 * a zero-price order at once through paycourseorder or opens TrainCoursePayActivity, and the
 * progress dialog field is shared across all three requests.
 */
package com.android.kstone.app.activity.bank;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.ThreadBaseActivity;
import com.android.kstone.app.activity.traincourse.TrainCoursePayActivity;
import com.android.kstone.app.adapter.MyBaseExpandableListAdapter;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.Constant;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.UserInfoReq;
import com.android.kstone.ui.AlertDialogUtil;
import com.android.kstone.util.JSONParser;
import com.android.kstone.util.KStonePreference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankNamedStep3Activity extends ThreadBaseActivity {
	private Activity mContext=this;
	private ExpandableListView expandableListView;
	private MyBaseExpandableListAdapter myBaseExpandableListAdapter;
	/**
	 * Each row holds six strings in the order projectname, trainingtimeend, trainingaddress,
	 * "joinnumber/peoplelimit", price, id; signupproject indexes this list with the keys of the
	 * adapter's selection map.
	 */
	private List<String[]> datas= new ArrayList<String[]>();
	private Button save_btn;
	private ImageView image;
	private TextView nodataText;
	/**
	 * Keeps -1 when the intent has no extras; only the value 1 hides the image.
	 */
	private int isLogin =-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCustomBankActionBar();
		this.setContentView(R.layout.activity_bank_named_step3);
		Bundle bundle = getIntent().getExtras();
		if(bundle !=null)
		{
			// Bundle.getInt returns 0 when the key is absent, so a bundle without "isLogin" still
			// leaves the image visible.
			isLogin= bundle.getInt("isLogin");
		}
		initViews();
		// Must follow initViews, because the response callback uses expandableListView, save_btn
		// and nodataText.
		getOrgCourse();

	}

	private void initViews(){
		expandableListView=(ExpandableListView)findViewById(R.id.exlistview);
		save_btn=(Button) findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);
		image =(ImageView)findViewById(R.id.image);
		nodataText=(TextView) findViewById(R.id.nodataText);

		if (isLogin==1) {
			image.setVisibility(View.GONE);
		}
		else
		{
			image.setVisibility(View.VISIBLE);
		}
	}

	private void getOrgCourse() {
		String orgid = KstoneApplication.mUser.orgid;
		String userId = String.valueOf(KstoneApplication.mUser.id);
		// Stored in the inherited mProgressDialog field so that hideProgressDialog can dismiss it
		// from either callback.
		mProgressDialog = ProgressDialogFragment.getInstance("default", getResources().getString(R.string.loading_text));
		mProgressDialog.show(getFragmentManager(), null);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient(UserInfoReq.getOrgCourse(orgid,userId),
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					JSONObject infoObject =jsonObject.getJSONObject("infoMap");
					// getString throws if "info" is missing, which sends the whole response to the
					// catch block and leaves the list unfilled.
					infoObject.getString("info");
					JSONArray resultArray = jsonObject.getJSONArray("resultList");
					if(resultArray !=null&& resultArray.length()>0)
					{
						// Clearing first means a reload replaces the rows instead of appending to
						// them.
						datas.clear();
						for (int i = 0; i < resultArray.length(); i++) {
							JSONObject resultObject = resultArray.getJSONObject(i);
							String projectname = resultObject.getString("projectname");
							String trainingaddress = resultObject.getString("trainingaddress");
							String trainingtimeend = resultObject.getString("trainingtimeend");
							String joinnumber = resultObject.getString("joinnumber");
							String peoplelimit = resultObject.getString("peoplelimit");
							String price = resultObject.getString("price");
							String id = resultObject.getString("id");
							// the course id is kept at index 5
							String[] item =new String[]{projectname,trainingtimeend,trainingaddress,joinnumber+"/"+peoplelimit,price,id};
							datas.add(item);
						}
						myBaseExpandableListAdapter = new MyBaseExpandableListAdapter(mContext,datas);
						expandableListView.setAdapter(myBaseExpandableListAdapter);
						expandableListView.setGroupIndicator(null);
						// Opening group 0 cannot fail here because this branch runs only when at
						// least one row was added.
						expandableListView.expandGroup(0);

					}
					else
					{
						// With no courses the save button is disabled and greyed, so signupproject
						// cannot be reached from it.
						save_btn.setEnabled(false);
						save_btn.setBackgroundResource(R.drawable.button_gray_shape_selector);
						nodataText.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					// After this catch, control falls through to the hideProgressDialog call
					// below, so the dialog is hidden twice on a parse error.
					hideProgressDialog();
					e.printStackTrace();
				}
				hideProgressDialog();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				hideProgressDialog();
				Toast.makeText(mContext, R.string.tips_connection_error, Toast.LENGTH_SHORT).show();
				Log.e("TAG", content);
			}
		}, AsyncHttpClient.RequestType.GET, null);
		mThreadPool.execute(asyncHttpClient);
	}



	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.save_btn:
			// The signup request is sent only from the dialog's confirm button; dismissing the
			// dialog sends nothing.
			AlertDialogUtil.showSystemDialog2Button(mContext,
					"提示", "你确定要报名并支付吗？",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							signupproject();
						}
					});
			break;
		default:
			break;
		}
	}
	private void signupproject(){
		String userid = String.valueOf(KstoneApplication.mUser.id);
		String password =KstoneApplication.mUser.password;
		String proids ="";
		// The selection map is static on the adapter class, so it is read without the adapter
		// instance; when it is null the user only gets a "no courses" toast.
		if (MyBaseExpandableListAdapter.getIsSelected() != null && MyBaseExpandableListAdapter.getIsSelected().entrySet() != null)
		{
			Set<Map.Entry<Integer, Boolean>> entry =MyBaseExpandableListAdapter.getIsSelected().entrySet();
			Iterator<Map.Entry<Integer, Boolean>> iterator = entry.iterator();
			while (iterator.hasNext())
			{
				Map.Entry<Integer, Boolean> listEntry = iterator.next();
				Boolean value = listEntry.getValue();
				if (value)
				{
					Integer position = listEntry.getKey();
					// Example: if positions 0 and 2 are ticked with ids "11" and "14", proids
					// becomes "11,14,", which is then trimmed to "11,14". The ids follow the map's
					// iteration order, not list order.
					String id= datas.get(position)[5];
					proids += id+",";
				}
			}  
			// drop the trailing comma
			if (proids !=null&& ! proids.equals(""))
			{
				proids =proids.substring(0, proids.length()-1);
			}
			// When nothing is ticked the user gets a prompt and no request is sent.
			if("".equals(proids))
			{
				AlertDialogUtil.showSystemDialog(mContext, "提示",
						"请选择您要报名的课程", null);
			}
			else
			{
				mProgressDialog = ProgressDialogFragment.getInstance("default", getResources().getString(R.string.loading_text));
				mProgressDialog.show(getFragmentManager(), null);
				AsyncHttpClient asyncHttpClient = new AsyncHttpClient(UserInfoReq.signupproject(proids,userid,password),
						new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							JSONObject infoObject =jsonObject.getJSONObject("infoMap");
							String info =infoObject.getString("info");
							if(info !=null && info.equals("1"))
							{
								JSONArray resultList = jsonObject.getJSONArray("resultList");
								// Only the first entry of resultList is read as the created order.
								JSONObject resultObject = resultList.getJSONObject(0);
								Double orderprice = resultObject.getDouble("orderprice");
								String ordername = resultObject.getString("ordername");
								String orderid = resultObject.getString("orderid");
								// For a free order the progress dialog stays open, and
								// paycourseorder's callbacks hide it.
								if(orderprice == 0){
									paycourseorder(orderid);
								}else{
									hideProgressDialog();
									// "callbackrul" is read only for paid orders, so a free order
									// does not need that key.
									String callbackrul = resultObject.getString("callbackrul");
									Intent intent = new Intent();
									intent.setClass(mContext,TrainCoursePayActivity.class);
									intent.putExtra("orderid", orderid);
									intent.putExtra("ordername", ordername);
									// Double.toString formats the price, e.g. 25 becomes "25.0".
									intent.putExtra("orderprice", orderprice.toString());
									intent.putExtra("callbackrul", callbackrul);
									startActivity(intent);
									// Finishing here means that going back from the payment screen
									// skips this course list.
									finish();
								}
							}
							else {
								hideProgressDialog();
								// Any info value other than "1" shows the server's infomsg text; a
								// missing infomsg throws and ends in the data-error toast.
								String infomsg =infoObject.getString("infomsg");
								AlertDialogUtil.showSystemDialog(mContext, "提示", infomsg, null);
							}

						} catch (Exception e) {
							e.printStackTrace();
							hideProgressDialog();
							Toast.makeText(mContext, R.string.tips_data_error, Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						hideProgressDialog();
						Toast.makeText(mContext, R.string.tips_connection_error, Toast.LENGTH_SHORT).show();
						Log.e("TAG", content);

					}
				}, AsyncHttpClient.RequestType.POST, null);
				mThreadPool.execute(asyncHttpClient);

			}
		}
		else
		{
			Toast.makeText(mContext, "没有课程",Toast.LENGTH_LONG).show();
		}


	}

	/**
	 * Pays an already created order by POSTing the order id and credentials as body parameters to
	 * a fixed path under Constant.URL. It always shows the parsed server message, and it treats
	 * every code other than 65535 as done.
	 */
	public void paycourseorder(String orderid){
		final String userid = String.valueOf(KstoneApplication.mUser.id);
		String password =KstoneApplication.mUser.password;
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient(Constant.URL + "qsjy/coursecenter/paycourseorder.do",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						hideProgressDialog();
						Toast.makeText(mContext, JSONParser.parseJSONMessage(content),
								Toast.LENGTH_SHORT).show();
						if (JSONParser.parseJSONCode(content) != 65535) {
							// Saves an empty value as this user's course data before closing the
							// screen.
							KStonePreference.saveMyCourseDate(mContext,"", userid);
							finish();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						hideProgressDialog();
						Toast.makeText(mContext, R.string.tips_connection_error, Toast.LENGTH_SHORT).show();
						Log.e("TAG", content);

					}
				}, AsyncHttpClient.RequestType.POST, UserInfoReq.paycourseorder(orderid,userid,password));
		// This request runs on the application's thread pool rather than the activity's
		// mThreadPool used by the other two requests.
		mApp.getThreadPool().execute(asyncHttpClient);
	}

}
