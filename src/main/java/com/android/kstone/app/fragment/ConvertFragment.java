/*
 * Builds the reward-exchange screen: an ad slideshow on top and three horizontal grids of gifts,
 * each filled by its own POST to the gift-list endpoint with category 1, 2 or 3. onCreateView
 * binds the views and, when offline, shows a retry button per grid; onViewCreated then starts the
 * ad request and the three gift requests on the app thread pool. Each gift callback rebuilds its
 * list of ten-string rows, reading JSON keys from the convert_field string array, then sizes and
 * fills its grid. Tapping a grid cell opens the detail screen with that row's strings, and tapping
 * a section header opens the category screen. Ad JSON is stored in preferences and replayed when
 * offline or when the ad request fails.
 */
package com.android.kstone.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.convert.ConvertDetailActivity;
import com.android.kstone.app.activity.convert.ConvertTypeRewardActivity;
import com.android.kstone.app.bean.AdInfo;
import com.android.kstone.app.cache.MyPreference;
import com.android.kstone.app.fragment.base.BaseFragment;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.Constant;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.ConvertReq;
import com.android.kstone.ui.SlideShowView;
import com.android.kstone.util.ImageUtil;
import com.android.kstone.util.JSONParser;
import com.android.kstone.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvertFragment extends BaseFragment {

	/**
	 * Inflated root that onCreateView returns; every view lookup goes through it.
	 */
	private View layoutView = null;

	/**
	 * Each grid shows a single row, because its setGridView method sets the column count to the
	 * number of items.
	 */
	private GridView gridView, gridView2, gridView3;

	/**
	 * Rows for category 1, shared by reference with the grid's adapter. Each String[] holds id,
	 * name, description, score, picture URL, limit, type, quantity, coupon flag and exchange count
	 * in that order; score and picture are swapped relative to the key order in field.
	 */
	private List<String[]> lists1 = new ArrayList<String[]>();

	private List<String[]> lists2 = new ArrayList<String[]>();

	private List<String[]> lists3 = new ArrayList<String[]>();

	/**
	 * JSON key names from the convert_field resource. Parsing reads indices 0 to 9, so the array
	 * needs at least ten entries or the callbacks throw ArrayIndexOutOfBoundsException.
	 */
	private String[] field;

	private SlideShowView adview;

	/**
	 * Ad entries handed to the slideshow; cleared and refilled on every initAdinfo call.
	 */
	private List<AdInfo> adUrl = new ArrayList<AdInfo>();

	Handler mHandler = new Handler();

	private LinearLayout root;

	private LinearLayout itemLayout1, itemLayout2, itemLayout3;

	private ScrollView scroll_view;

	private int type = 1;

	private String searchWord = "";

	/**
	 * Sent with pageNum 0, so each gift request asks for one page of up to 10000 rows.
	 */
	private static final int pageSize = 10000;

	private int pageNum = 0;

	/**
	 * Retry buttons, one per grid; only wired up when the device is offline at view creation.
	 */
	private Button nodataText1, nodataText2, nodataText3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		layoutView = inflater.inflate(R.layout.activity_convert_reward,
				container, false);
		// Loaded before any request starts so the success callbacks can read the key names.
		field = mActivity.getResources().getStringArray(R.array.convert_field);
		gridView = (GridView) layoutView.findViewById(R.id.grid);
		gridView2 = (GridView) layoutView.findViewById(R.id.grid2);
		gridView3 = (GridView) layoutView.findViewById(R.id.grid3);
		adview = (SlideShowView) layoutView.findViewById(R.id.slideshowView);
		root = (LinearLayout) layoutView.findViewById(R.id.root);
		// Making the root focusable in touch mode and requesting focus gives it the initial focus
		// instead of a child view.
		root.setFocusable(true);
		root.setFocusableInTouchMode(true);
		root.requestFocus();
		itemLayout1 = (LinearLayout) layoutView.findViewById(R.id.itemLayout1);
		itemLayout2 = (LinearLayout) layoutView.findViewById(R.id.itemLayout2);
		itemLayout3 = (LinearLayout) layoutView.findViewById(R.id.itemLayout3);
		// Header clicks are routed to this fragment's onClick, which maps each header to a
		// category position.
		itemLayout1.setOnClickListener(this);
		itemLayout2.setOnClickListener(this);
		itemLayout3.setOnClickListener(this);
		scroll_view = (ScrollView) layoutView.findViewById(R.id.scroll_view);
		nodataText1 = (Button) layoutView.findViewById(R.id.nodataText1);
		nodataText2 = (Button) layoutView.findViewById(R.id.nodataText2);
		nodataText3 = (Button) layoutView.findViewById(R.id.nodataText3);
		// Connectivity is checked once here. Online, the retry buttons stay hidden and get no
		// listeners; offline, each one reruns its own request, and a later non-empty result hides
		// it again.
		boolean isConnect = Utils.isConnect(mActivity);
		if (isConnect) {
			nodataText1.setVisibility(View.GONE);
			nodataText2.setVisibility(View.GONE);
			nodataText3.setVisibility(View.GONE);
		} else {
			nodataText1.setVisibility(View.VISIBLE);
			nodataText2.setVisibility(View.VISIBLE);
			nodataText3.setVisibility(View.VISIBLE);
			nodataText1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only this retry path also shows the progress dialog, since getGiftList1
					// opens it.
					getGiftList1();
				}
			});	
			nodataText2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getGiftList2();
				}
			});
			nodataText3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getGiftList3();
				}
			});
		}
		return layoutView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Requests start here, after the view exists, because their callbacks touch the grids and
		// slideshow. The four run in parallel on the thread pool, so they can finish in any order;
		// they are sent even when offline, in which case the failure callbacks show a toast.
		send();
		getGiftList1();
		getGiftList2();
		getGiftList3();
	}

	@SuppressWarnings("deprecation")
	private void setGridView1() {
		// Each cell is 180 dp wide and cells are 10 px apart. Example at density 2.0 with 3 items:
		// itemWidth = 360 px, grid width = (int)(3 * 180 * 2.0) + 3 * 10 = 1110 px.
		int length = 180, space = 10;
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int gridviewWidth = (int) (lists1.size() * length * density)
				+ (lists1.size() * space);
		int itemWidth = (int) (length * density);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(gridviewWidth,
				FrameLayout.LayoutParams.MATCH_PARENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(itemWidth);
		gridView.setHorizontalSpacing(space);
		gridView.setStretchMode(GridView.NO_STRETCH);
		// One column per item puts every item in a single row, and NO_STRETCH keeps each column at
		// exactly itemWidth.
		gridView.setNumColumns(lists1.size());
		// A new adapter is built on each call, over the same lists1 instance the callback
		// refilled.
		GridViewAdapter adapter = new GridViewAdapter(mActivity, lists1);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The row is looked up at click time by position. The "price" extra carries
				// item[3], which holds the score value, and "picurl" carries item[4].
				String[] item = lists1.get(pos);
				Intent intent = new Intent(getActivity(),
						ConvertDetailActivity.class);
				intent.putExtra("id", item[0]);
				intent.putExtra("title", item[1]);
				intent.putExtra("content", item[2]);
				intent.putExtra("price", item[3]);
				intent.putExtra("picurl", item[4]);
				intent.putExtra("awardlimit", item[5]);
				intent.putExtra("awardtype", item[6]);
				intent.putExtra("awardquantity", item[7]);
				intent.putExtra("isqoupon", item[8]);
				intent.putExtra("exchangecount", item[9]);
				startActivity(intent);
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void setGridView2() {
		// Same sizing and click handling as setGridView1, applied to gridView2 and lists2.
		int length = 180, space = 10;
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int gridviewWidth = (int) (lists2.size() * length * density)
				+ (lists2.size() * space);
		int itemWidth = (int) (length * density);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(gridviewWidth,
				FrameLayout.LayoutParams.MATCH_PARENT);
		gridView2.setLayoutParams(params);
		gridView2.setColumnWidth(itemWidth);
		gridView2.setHorizontalSpacing(space);
		gridView2.setStretchMode(GridView.NO_STRETCH);
		gridView2.setNumColumns(lists2.size());
		GridViewAdapter adapter2 = new GridViewAdapter(mActivity, lists2);
		gridView2.setAdapter(adapter2);
		gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				String[] item = lists2.get(pos);
				Intent intent = new Intent(getActivity(),
						ConvertDetailActivity.class);
				intent.putExtra("id", item[0]);
				intent.putExtra("title", item[1]);
				intent.putExtra("content", item[2]);
				intent.putExtra("price", item[3]);
				intent.putExtra("picurl", item[4]);
				intent.putExtra("awardlimit", item[5]);
				intent.putExtra("awardtype", item[6]);
				intent.putExtra("awardquantity", item[7]);
				intent.putExtra("isqoupon", item[8]);
				intent.putExtra("exchangecount", item[9]);
				startActivity(intent);
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void setGridView3() {
		// Same sizing and click handling as setGridView1, applied to gridView3 and lists3.
		int length = 180, space = 10;
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int gridviewWidth = (int) (lists3.size() * length * density)
				+ (lists3.size() * space);
		int itemWidth = (int) (length * density);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(gridviewWidth,
				FrameLayout.LayoutParams.MATCH_PARENT);
		gridView3.setLayoutParams(params);
		gridView3.setColumnWidth(itemWidth);
		gridView3.setHorizontalSpacing(space);
		gridView3.setStretchMode(GridView.NO_STRETCH);
		gridView3.setNumColumns(lists3.size());
		GridViewAdapter adapter3 = new GridViewAdapter(mActivity, lists3);
		gridView3.setAdapter(adapter3);
		gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				String[] item = lists3.get(pos);
				Intent intent = new Intent(getActivity(),
						ConvertDetailActivity.class);
				intent.putExtra("id", item[0]);
				intent.putExtra("title", item[1]);
				intent.putExtra("content", item[2]);
				intent.putExtra("price", item[3]);
				intent.putExtra("picurl", item[4]);
				intent.putExtra("awardlimit", item[5]);
				intent.putExtra("awardtype", item[6]);
				intent.putExtra("awardquantity", item[7]);
				intent.putExtra("isqoupon", item[8]);
				intent.putExtra("exchangecount", item[9]);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; then only the three header ids launch anything.
		super.onClick(v);
		int id = v.getId();
		Intent intent;
		switch (id) {
		case R.id.itemLayout1:
			intent = new Intent();
			intent.setClass(mActivity, ConvertTypeRewardActivity.class);
			// Header positions are zero-based (0, 1, 2), while the gift requests use categories 1,
			// 2 and 3.
			intent.putExtra("position", 0);
			startActivity(intent);
			break;
		case R.id.itemLayout2:
			intent = new Intent();
			intent.setClass(mActivity, ConvertTypeRewardActivity.class);
			intent.putExtra("position", 1);
			startActivity(intent);
			break;
		case R.id.itemLayout3:
			intent = new Intent();
			intent.setClass(mActivity, ConvertTypeRewardActivity.class);
			intent.putExtra("position", 2);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Adapter over a caller-owned list of gift rows; it keeps the reference, so changes to the
	 * list show up in later getView calls.
	 */
	public class GridViewAdapter extends BaseAdapter {

		List<String[]> list;
		Context context;

		public GridViewAdapter(Context context, List<String[]> list) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int pos) {
			return list.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			// Item ids are just positions, because the rows have no numeric id.
			return pos;
		}

		@Override
		public View getView(int pos, View view, ViewGroup group) {
			// Each cell shows only the picture, taken from index 4 of the row; the other strings
			// are used only when the cell is clicked.
			view = LayoutInflater.from(context).inflate(
					R.layout.horizon_gridview_row, null);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			String picurl = list.get(pos)[4];
			ImageUtil.loadImage(picurl, image);
			return view;
		}

	}

	/**
	 * Opens a progress dialog, then posts the category 1 request. Whichever callback calls
	 * hideProgressDialog first dismisses it, including the callbacks of lists 2 and 3.
	 */
	public void getGiftList1() {
		mProgressDialog = ProgressDialogFragment.getInstance("default",
				getResources().getString(R.string.loading_text));
		mProgressDialog.show(getFragmentManager(), null);
		// Nothing is sent yet; the request runs when it is handed to the thread pool at the end of
		// the method.
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient(
				Constant.URL + "qsjy/gift/getGiftList.do",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						hideProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(content);
							if (jsonObject.has("pageinfo")) {
								JSONObject pageInfoObject = jsonObject
										.getJSONObject("pageinfo");
								// The values are discarded, but getInt throws JSONException if
								// "pageinfo" exists without these integer keys, which skips the
								// whole list through the catch below.
								pageInfoObject.getInt("pageSize");
								pageInfoObject.getInt("nextPage");
								pageInfoObject.getInt("totalRecords");
							}
							// isNull is true when "resultList" is missing or JSON null; lists1 and
							// the grid are then left as they were.
							if (!jsonObject.isNull("resultList")) {
								JSONArray result = JSONParser
										.parseJSONData(content);
								// The list is cleared before the null and empty checks. For a null
								// or empty result it stays empty, setGridView1 is not called and
								// the retry button keeps its visibility.
								lists1.clear();
								if (result != null) {
									if (result.length() > 0) {
										for (int i = 0; i < result.length(); i++) {
											JSONObject dataJsonobject = result
													.getJSONObject(i);
											// getString throws when a key is missing, which stops
											// the loop. Rows added so far stay in lists1, but the
											// grid is not rebuilt.
											String id = dataJsonobject
													.getString(field[0]);
											String awardname = dataJsonobject
													.getString(field[1]);
											String awarddesc = dataJsonobject
													.getString(field[2]);
											String awardpic = dataJsonobject
													.getString(field[3]);
											String awardscore = dataJsonobject
													.getString(field[4]);
											String awardlimit = dataJsonobject
													.getString(field[5]);
											String awardtype = dataJsonobject
													.getString(field[6]);
											String awardquantity = dataJsonobject
													.getString(field[7]);
											String isqoupon = dataJsonobject
													.getString(field[8]);
											String exchangecount = dataJsonobject
													.getString(field[9]);
											// Score goes to index 3 and picture to index 4, the
											// layout that the adapter and the click handler read.
											String[] item = new String[] { id,
													awardname, awarddesc,
													awardscore, awardpic,
													awardlimit, awardtype,
													awardquantity, isqoupon,
													exchangecount };
											lists1.add(item);
										}
										// The grid is sized and filled only after every row has
										// parsed, then the retry button is hidden.
										setGridView1();
										nodataText1.setVisibility(View.GONE);
									}
								}
							}
						} catch (JSONException e) {
							// JSON errors only dismiss the dialog and print the trace; no message
							// reaches the user.
							hideProgressDialog();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// Network failures dismiss the dialog, show a connection-error toast and
						// log the response body.
						hideProgressDialog();
						Toast.makeText(mActivity,
								R.string.tips_connection_error,
								Toast.LENGTH_SHORT).show();
						Log.e("TAG", content);
					}

				}, AsyncHttpClient.RequestType.POST,
				ConvertReq.getGiftList(1, pageNum, pageSize, searchWord));
		// The request runs off the calling thread, so this method returns before any callback
		// fires.
		mApp.getThreadPool().execute(asyncHttpClient);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void getGiftList2() {
		// Same flow as getGiftList1 for category 2 and lists2, except that no progress dialog is
		// opened here, though the callbacks still call hideProgressDialog.
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient(
				Constant.URL + "qsjy/gift/getGiftList.do",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						hideProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(content);
							if (jsonObject.has("pageinfo")) {
								JSONObject pageInfoObject = jsonObject
										.getJSONObject("pageinfo");
								pageInfoObject.getInt("pageSize");
								pageInfoObject.getInt("nextPage");
								pageInfoObject.getInt("totalRecords");
							}
							if (!jsonObject.isNull("resultList")) {
								JSONArray result = JSONParser
										.parseJSONData(content);
								lists2.clear();
								if (result != null) {
									if (result.length() > 0) {
										for (int i = 0; i < result.length(); i++) {
											JSONObject dataJsonobject = result
													.getJSONObject(i);
											String id = dataJsonobject
													.getString(field[0]);
											String awardname = dataJsonobject
													.getString(field[1]);
											String awarddesc = dataJsonobject
													.getString(field[2]);
											String awardpic = dataJsonobject
													.getString(field[3]);
											String awardscore = dataJsonobject
													.getString(field[4]);
											String awardlimit = dataJsonobject
													.getString(field[5]);
											String awardtype = dataJsonobject
													.getString(field[6]);
											String awardquantity = dataJsonobject
													.getString(field[7]);
											String isqoupon = dataJsonobject
													.getString(field[8]);
											String exchangecount = dataJsonobject
													.getString(field[9]);
											String[] item = new String[] { id,
													awardname, awarddesc,
													awardscore, awardpic,
													awardlimit, awardtype,
													awardquantity, isqoupon,
													exchangecount };
											lists2.add(item);
										}
										setGridView2();
										nodataText2.setVisibility(View.GONE);
									}
								}
							}
						} catch (JSONException e) {
							hideProgressDialog();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						hideProgressDialog();
						Toast.makeText(mActivity,
								R.string.tips_connection_error,
								Toast.LENGTH_SHORT).show();
						Log.e("TAG", content);
					}

				}, AsyncHttpClient.RequestType.POST,
				ConvertReq.getGiftList(2, pageNum, pageSize, searchWord));
		mApp.getThreadPool().execute(asyncHttpClient);
	}

	public void getGiftList3() {
		// Same flow as getGiftList1 for category 3 and lists3, without opening a dialog.
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient(
				Constant.URL + "qsjy/gift/getGiftList.do",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						hideProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(content);
							if (jsonObject.has("pageinfo")) {
								JSONObject pageInfoObject = jsonObject
										.getJSONObject("pageinfo");
								pageInfoObject.getInt("pageSize");
								pageInfoObject.getInt("nextPage");
								pageInfoObject.getInt("totalRecords");
							}
							if (!jsonObject.isNull("resultList")) {
								JSONArray result = JSONParser
										.parseJSONData(content);
								lists3.clear();
								if (result != null) {
									if (result.length() > 0) {
										for (int i = 0; i < result.length(); i++) {
											JSONObject dataJsonobject = result
													.getJSONObject(i);
											String id = dataJsonobject
													.getString(field[0]);
											String awardname = dataJsonobject
													.getString(field[1]);
											String awarddesc = dataJsonobject
													.getString(field[2]);
											String awardpic = dataJsonobject
													.getString(field[3]);
											String awardscore = dataJsonobject
													.getString(field[4]);
											String awardlimit = dataJsonobject
													.getString(field[5]);
											String awardtype = dataJsonobject
													.getString(field[6]);
											String awardquantity = dataJsonobject
													.getString(field[7]);
											String isqoupon = dataJsonobject
													.getString(field[8]);
											String exchangecount = dataJsonobject
													.getString(field[9]);
											String[] item = new String[] { id,
													awardname, awarddesc,
													awardscore, awardpic,
													awardlimit, awardtype,
													awardquantity, isqoupon,
													exchangecount };
											lists3.add(item);
										}
										setGridView3();
										nodataText3.setVisibility(View.GONE);
									}
								}
							}
						} catch (JSONException e) {
							hideProgressDialog();
							e.printStackTrace();
						}
						// The dialog is hidden again after parsing, whether or not parsing threw.
						hideProgressDialog();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						hideProgressDialog();
						Toast.makeText(mActivity,
								R.string.tips_connection_error,
								Toast.LENGTH_SHORT).show();
						Log.e("TAG", content);
					}

				}, AsyncHttpClient.RequestType.POST,
				ConvertReq.getGiftList(3, pageNum, pageSize, searchWord));
		mApp.getThreadPool().execute(asyncHttpClient);

	}

	// 获得广告图片
	public void send() {
		// Online, ads come from the URL built by getAdList2 with a GET and no body; offline, only
		// the stored copy is used.
		boolean isConnect = Utils.isConnect(mActivity);
		String url = "";
		if (isConnect) {
			url = ConvertReq.getAdList2();
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient(url,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							hideProgressDialog();
							int code = JSONParser.parseJSONCode(content);
							// Any code other than PARSE_ERROR is treated as usable ad data.
							if (code != JSONParser.PARSE_ERROR) {
								try {
									// The content is stored only after initAdinfo returns.
									// initAdinfo itself catches only JSONException, so any other
									// exception it throws lands here, shows a data-error toast and
									// leaves the stored copy unchanged.
									initAdinfo(content);
									MyPreference
											.getInstance(mActivity)
											.storeConvertAd(content);
								} catch (Exception e) {
									Toast.makeText(mActivity,
											R.string.tips_data_error,
											Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							Log.e("TAG", content);
							// On failure, the last stored ad JSON is replayed; a null or empty
							// stored value leaves the slideshow untouched.
							String content1 = MyPreference.getInstance(
									mActivity).getConvertAd();
							if (!TextUtils.isEmpty(content1)) {
								initAdinfo(content1);
							}
						}
					}, AsyncHttpClient.RequestType.GET, null);
			mApp.getThreadPool().execute(asyncHttpClient);
		} else {
			// Offline path: no request is made, and the slideshow shows the stored ads only if
			// something was stored earlier.
			String content = MyPreference.getInstance(mActivity).getConvertAd();
			if (!TextUtils.isEmpty(content)) {
				initAdinfo(content);
			}
		}
	}

	/**
	 * Parses the ad array into AdInfo objects. Each entry must have an integer "id" plus string
	 * "title", "starttime", "endtime", "picurl" and "linkvalue"; a missing key throws
	 * JSONException, which ends the method before the slideshow is initialized.
	 */
	private void initAdinfo(String content) {
		try {
			JSONArray result = JSONParser.parseJSONData(content);
			// Cleared first, so adUrl holds only this response's entries, or a partial list if a
			// later entry fails to parse.
			adUrl.clear();
			int len = result.length();
			for (int i = 0; i < len; i++) {
				AdInfo adInfo = new AdInfo();
				adInfo.setId(result.getJSONObject(i).getInt("id"));
				adInfo.setTitle(result.getJSONObject(i).getString("title"));
				adInfo.setStarttime(result.getJSONObject(i).getString(
						"starttime"));
				adInfo.setEndtime(result.getJSONObject(i).getString("endtime"));
				adInfo.setPicurl(result.getJSONObject(i).getString("picurl"));
				adInfo.setLinkvalue(result.getJSONObject(i)
						.getString("linkvalue"));
				adUrl.add(adInfo);
			}
			// The slideshow is handed the full list only after every entry has parsed, and only if
			// its view was found in the layout.
			if (adview != null) {
				adview.init(adUrl);
			}
		} catch (JSONException e) {
		}
	}
}
