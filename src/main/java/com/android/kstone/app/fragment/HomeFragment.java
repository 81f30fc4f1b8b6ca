/*
 * Runs the home screen: a points label, an ad slideshow and a five-button menu grid. After the
 * host activity is created, the grid is filled with fixed drawables and the ad list is requested
 * over the network. A successful response is shown and cached in MyPreference; that cache is used
 * instead when offline or when the request fails. The points label is redrawn from the shared
 * KstoneApplication.mUser on resume and when the fragment is shown or hidden. Grid taps open
 * screens chosen by position, some gated by login state or connectivity, and a touch listener dims
 * the pressed icon.
 */
package com.android.kstone.app.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.R;
import com.android.kstone.app.activity.LoginActivity;
import com.android.kstone.app.activity.bank.BankNamedActivity;
import com.android.kstone.app.activity.bank.BankNamedStep3Activity;
import com.android.kstone.app.activity.me.MytestActivity;
import com.android.kstone.app.activity.news.NewsActivity;
import com.android.kstone.app.activity.traincourse.TrainCourseFenLeiActivity;
import com.android.kstone.app.adapter.HomeGridViewAdpater;
import com.android.kstone.app.bean.AdInfo;
import com.android.kstone.app.bean.HomeGridItem;
import com.android.kstone.app.cache.MyPreference;
import com.android.kstone.app.fragment.base.BaseFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.HomeInfoReq;
import com.android.kstone.ui.SlideShowView;
import com.android.kstone.util.JSONParser;
import com.android.kstone.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeFragment extends BaseFragment {
	
	private View layoutView = null;
	
	private HomeGridViewAdpater homeAdapter;
	private SlideShowView adview;
	private TextView integal;// 积分
	
	private GridView gridview;
	/**
	 * The order of these drawables fixes each grid position, and ItemClickListener maps positions
	 * to screens by index, so reordering here changes where each button leads.
	 */
	private Integer[] mImageIds = {
			R.drawable.btn_bank_main,
			R.drawable.btn_train_main,
			R.drawable.btn_mycourses_main,
			R.drawable.btn_online_main,
			R.drawable.btn_news_main };
	
	/**
	 * The adapter is built on this same list instance, so initGrid refills it in place rather than
	 * replacing it.
	 */
	private List<HomeGridItem> gridL = new ArrayList<HomeGridItem>();
	/**
	 * Reused across loads: initAdinfo clears and refills it, then hands it to the slideshow.
	 */
	private List<AdInfo> adList=new ArrayList<AdInfo>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view to the
		// container itself.
		layoutView = inflater.inflate(R.layout.fragment_home_stone, container,false);
		// The views and homeAdapter must exist before onActivityCreated, because initGrid calls
		// homeAdapter.notifyDataSetChanged.
		initView();
		return layoutView;
		
	}
	
	private void initView() {
		integal= (TextView) layoutView.findViewById(R.id.integal);
		adview=(SlideShowView)layoutView.findViewById(R.id.slideshowView);
		gridview = (GridView) layoutView.findViewById(R.id.gridview);
		homeAdapter = new HomeGridViewAdpater(mActivity, gridL);
		gridview.setAdapter(homeAdapter);
		gridview.setFocusable(false);
		gridview.setSelector(android.R.color.transparent);
		gridview.setOnItemClickListener(new ItemClickListener());
		gridview.setOnTouchListener(new TouchListener());
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the adapter and slideshow views are already bound when the
		// grid is filled and the ads arrive.
		initGrid();
		send();
	}
	
	/**
	 * 页面重新回到用户视线，刷新显示积分
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Reads the shared user object, which login, logout or cacheLoginInfo may have changed
		// while this screen was out of view.
		integal.setText(KstoneApplication.mUser.integraltotal);
	}
	
	/**
	 * 切换回首页时（登录、退出后）同样刷新显示积分
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		integal.setText(KstoneApplication.mUser.integraltotal);
	}
	
	/**
	 * 网络异常
	 */
	private void cacheLoginInfo() {
		// 没有保存的登录信息（新安装或已退出登录，id 为空）时 mUser 保持原样
		String id = MyPreference.getInstance(mActivity).getLoginInfo("id");
		if (id.length() == 0) {
			return;
		}
		// Copies every saved field into the shared mUser so offline screens see the last signed-in
		// user; isLogin is not touched here.
		KstoneApplication.mUser.id = Integer.parseInt(id);
		KstoneApplication.mUser.userid = MyPreference.getInstance(mActivity).getLoginInfo("tbcuserid");
		KstoneApplication.mUser.realname = MyPreference.getInstance(mActivity).getLoginInfo("realname");
		KstoneApplication.mUser.nickname = MyPreference.getInstance(mActivity).getLoginInfo("nickname");
		KstoneApplication.mUser.password = MyPreference.getInstance(mActivity).getLoginInfo("password");
		KstoneApplication.mUser.address = MyPreference.getInstance(mActivity).getLoginInfo("address");
		KstoneApplication.mUser.areaname = MyPreference.getInstance(mActivity).getLoginInfo("areaname");
		KstoneApplication.mUser.birthday = MyPreference.getInstance(mActivity).getLoginInfo("birthday");
		KstoneApplication.mUser.education = MyPreference.getInstance(mActivity).getLoginInfo("education");
		KstoneApplication.mUser.userphone = MyPreference.getInstance(mActivity).getLoginInfo("userphone");
		KstoneApplication.mUser.cardno = MyPreference.getInstance(mActivity).getLoginInfo("cardno");
		KstoneApplication.mUser.provinceid = MyPreference.getInstance(mActivity).getLoginInfo("provinceid");
		KstoneApplication.mUser.cityid = MyPreference.getInstance(mActivity).getLoginInfo("cityid");
		KstoneApplication.mUser.areaid = MyPreference.getInstance(mActivity).getLoginInfo("areaid");
		KstoneApplication.mUser.orgid = MyPreference.getInstance(mActivity).getLoginInfo("orgid");
		KstoneApplication.mUser.email = MyPreference.getInstance(mActivity).getLoginInfo("email");
		KstoneApplication.mUser.sex = MyPreference.getInstance(mActivity).getLoginInfo("sex");
		KstoneApplication.mUser.cardtype = MyPreference.getInstance(mActivity).getLoginInfo("cardtype");
		KstoneApplication.mUser.headpic = MyPreference.getInstance(mActivity).getLoginInfo("headpic");
		KstoneApplication.mUser.integraltotal = MyPreference.getInstance(mActivity).getLoginInfo("integraltotal");
	}
	
	/**
	 * 初始化首页菜单数据
	 */
	public void initGrid() {
		// Clearing first keeps repeated calls from stacking duplicates: five drawables always give
		// exactly five items.
		gridL.clear();
		int imageCount = mImageIds.length;
		for (int i = 0; i < imageCount; i++) {
			HomeGridItem item = new HomeGridItem();
			item.setItembg(mImageIds[i]);
			gridL.add(item);
		}
		// The GridView redraws only after the adapter is notified.
		homeAdapter.notifyDataSetChanged();
	}
		
	/**
	 * 向服务端请求数据
	 */
	public void send() {
		boolean isConnect = Utils.isConnect(mActivity);
		if (isConnect) {
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient(HomeInfoReq.getAdList(),
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							hideProgressDialog();
							// Only responses whose parsed code is not PARSE_ERROR are shown and stored;
							// the stored copy is what onFailure and the offline branch fall back
							// to.
							if (JSONParser.parseJSONCode(content) != JSONParser.PARSE_ERROR) {
								initAdinfo(content);
								MyPreference.getInstance(mActivity).storeAd(
										content);
							}
						}
						
						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							Log.e("TAG", content);
							// On a failed request, the last successful response is shown if one
							// was stored; with nothing stored, the slideshow keeps whatever it
							// had.
							String cachedContent = MyPreference.getInstance(
									mActivity).getAd();
							if (!TextUtils.isEmpty(cachedContent)) {
								initAdinfo(cachedContent);
							}
						}
					}, AsyncHttpClient.RequestType.GET, null);
			// The request object is executed on the application's shared thread pool rather than
			// here.
			mApp.getThreadPool().execute(asyncHttpClient);
		} else {
			// Offline: show the cached ad JSON if any exists, otherwise leave the slideshow as it
			// is.
			String content = MyPreference.getInstance(mActivity).getAd();
			if (!TextUtils.isEmpty(content)) {
				initAdinfo(content);
			}
		}
		
	}
	
	private void initAdinfo(String content) {
		try {
			JSONArray result = JSONParser.parseJSONData(content);
			// If parsing fails partway, the exception skips adview.init, so the slideshow keeps
			// its previous ads while adList holds only the entries read so far.
			adList.clear();
			
			// One AdInfo is built per array element, e.g. an array of 2 objects gives adList size
			// 2; any missing key throws JSONException and falls through to the toast.
			int len = result.length();
			for (int i = 0; i < len; i++) {
				AdInfo adInfo=new AdInfo();
				adInfo.setId(result.getJSONObject(i).getInt("id"));
				adInfo.setTitle(result.getJSONObject(i).getString("title"));
				adInfo.setStarttime(result.getJSONObject(i).getString("starttime"));
				adInfo.setEndtime(result.getJSONObject(i).getString("endtime"));
				adInfo.setPicurl(result.getJSONObject(i).getString("picurl"));
				adInfo.setLinkvalue(result.getJSONObject(i).getString("linkvalue"));
				adList.add(adInfo);
			}
			// Guards against initAdinfo running without a bound slideshow view.
			if (adview != null) {
				adview.init(adList);
			}
		} catch (JSONException e) {
			// Any malformed payload, fresh or cached, ends here with a short error toast and no
			// slideshow update.
			Toast.makeText(mActivity, R.string.tips_data_error,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	
	
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// 点击事件处理
			if(position==(gridL.size()-1)){
				Intent intent = new Intent();
				intent.setClass(getActivity(), NewsActivity.class);
				startActivity(intent);
			}else if(position==0){
				// Position 0: a signed-in user goes straight to the step-3 screen with isLogin set
				// to 1; others start at the first screen of that flow.
				if (KstoneApplication.mUser.isLogin) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), BankNamedStep3Activity.class);
					intent.putExtra("isLogin", 1);// 1 直接认领
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), BankNamedActivity.class);
					startActivity(intent);
				}
			}else if(position==1){
				// Position 1 opens the same screen with type 2 in both branches; offline, saved
				// login info is first loaded into mUser.
				boolean isConnect = Utils.isConnect(mActivity);
				if (isConnect) {
					Intent intent = new Intent();
					intent.setClass(mActivity, TrainCourseFenLeiActivity.class);
					intent.putExtra("type", 2);
					startActivity(intent);
				} else {
					cacheLoginInfo();// 缓存登陆信息
					Intent intent = new Intent();
					intent.setClass(mActivity, TrainCourseFenLeiActivity.class);
					intent.putExtra("type", 2);
					startActivity(intent);
				}
				
			}else if(position==2){
				// Position 2 (type 1): online it needs a signed-in user and otherwise opens
				// LoginActivity; offline it skips that check after restoring the saved login info.
				boolean isConnect = Utils.isConnect(mActivity);
				if (isConnect) {
					if (KstoneApplication.mUser.isLogin) {
						Intent intent = new Intent();
						intent.setClass(mActivity, TrainCourseFenLeiActivity.class);
						intent.putExtra("type", 1);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(mActivity, LoginActivity.class);
						startActivity(intent);
					}
				} else {
					cacheLoginInfo();// 缓存登陆信息
					Intent intent = new Intent();
					intent.setClass(mActivity, TrainCourseFenLeiActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);
				}
				
			}else if(position==3){
				Intent intent = new Intent();
				intent.setClass(getActivity(), MytestActivity.class);
				// Position 3 opens MytestActivity with the extra current set to 1.
				intent.putExtra("current", 1);
				startActivity(intent);
			}else if(position==4){
				Intent intent = new Intent();
				intent.setClass(getActivity(), NewsActivity.class);
				startActivity(intent);
			}
		}
	}
	
	class TouchListener implements View.OnTouchListener{

		public boolean onTouch(View v, MotionEvent event) {
			// Hit-tests the raw touch point against each visible child's global visible rectangle
			// to find which icon is under the finger.
			int len = gridview.getChildCount();
			float x = event.getRawX();
			float y = event.getRawY();
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					for(int i = 0; i < len; ++i){
						View view = gridview.getChildAt(i);
						if(view == null) continue;
						Rect rect = new Rect();
						view.getGlobalVisibleRect(rect);
						ImageView imageview = (ImageView)view.findViewById(R.id.imageView);
						if(imageview == null) continue;
						// The test is inclusive on every edge: with left 0 and right 100, x = 100
						// still counts as inside.
						if(rect != null && !(rect.left > x) && !(rect.right < x) && !(rect.top > y) && !(rect.bottom < y)){
							// Alpha runs from 0 to 255, so 127 draws the pressed icon at about
							// half opacity.
							imageview.setAlpha(127);
						}
					}
					break;
				// Up, move and cancel restore full opacity, but only on the icon under the current
				// point, using the same hit test.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_CANCEL:
					for(int i = 0; i < len; ++i){
						View view = gridview.getChildAt(i);
						if(view == null) continue;
						Rect rect = new Rect();
						view.getGlobalVisibleRect(rect);
						ImageView imageview = (ImageView)view.findViewById(R.id.imageView);
						if(imageview == null) continue;
						if(rect != null && !(rect.left > x) && !(rect.right < x) && !(rect.top > y) && !(rect.bottom < y)){
							imageview.setAlpha(255);
						}
					}
					break;
			}
			
			// Passing the event on to the view's own handling lets the GridView still scroll and
			// deliver item clicks, since this listener only changes opacity.
			return v.onTouchEvent(event);
		}
		
	}
	

}
