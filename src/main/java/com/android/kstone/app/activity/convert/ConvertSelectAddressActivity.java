/*
 * Shows the logged-in user's saved shipping addresses, fetched from the server, and lets the user
 * pick, add, edit, set as default or delete one. Each address is flattened into a 13-slot String
 * array in datas. The adapter and both click handlers read those arrays by fixed index, so the
 * slot order built in getUserAddress must stay in step with every reader. Tapping a row either
 * forwards the address to the order confirmation screen or returns it to the caller. Every server
 * call posts the stored user id and password through AsyncHttpClient on the app thread pool. The
 * list reloads in onResume, so edits made in the add/edit screen show up on return.
 */
package com.android.kstone.app.activity.convert;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.ThreadBaseActivity;
import com.android.kstone.app.adapter.ConvertSelectAddressAdapter;
import com.android.kstone.app.cache.MyPreference;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.Constant;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.ConvertReq;
import com.android.kstone.ui.swipemenu.SwipeMenu;
import com.android.kstone.ui.swipemenu.SwipeMenuCreator;
import com.android.kstone.ui.swipemenu.SwipeMenuItem;
import com.android.kstone.ui.swipemenu.SwipeMenuListView;
import com.android.kstone.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//选择地址页面
public class ConvertSelectAddressActivity extends ThreadBaseActivity {
	/**
	 * Shares the datas list with this activity, so the list is changed here and then
	 * notifyDataSetChanged is called to redraw.
	 */
	private ConvertSelectAddressAdapter convertSelectAddressAdapter;
	private SwipeMenuListView listView;
	/**
	 * Holds the activity itself so that the anonymous listeners and HTTP handlers below can build
	 * Intents and Toasts without writing ConvertSelectAddressActivity.this.
	 */
	private Context mContext = this;
	// list control
	private List<String[]> datas = new ArrayList<String[]>();// 用string集合保存列表值

	// 底部按钮
	private Button okbtn;

	/**
	 * Holds the JSON key names from R.array.address_field, read by position in getUserAddress.
	 * Slots 0 to 11 give id, receiver, address, phone, province id, city id, area id, isdefault,
	 * zipcode, province, city and area.
	 */
	private String[] field;

	/**
	 * Holds 1 when the screen is part of the gift-exchange flow. Otherwise it stays 0: getInt
	 * returns 0 when the extra is absent, and the field is never set when there are no extras.
	 */
	private int fromWhere;
	/**
	 * Holds gift details that are only filled when fromWhere is 1. They are passed through
	 * unchanged to ConvertConfirmOrderActivity.
	 */
	private String giftId,prename;
	private String title,content;// 名字,简介
	private String price;// 花费
	private String awardnum;// 兑换中奖名额
	private String awardlimit;// 单人限制兑换数量
	private String awardquantity;// 奖品数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_convert_selectaddress);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// The gift fields are read only in the fromWhere 1 branch, so in the other mode they
			// stay null and are never forwarded.
			fromWhere=bundle.getInt("fromWhere");
			if (fromWhere==1) {
				giftId = bundle.getString("id");
				title = bundle.getString("title");
				content = bundle.getString("content");
				price = bundle.getString("price");
				awardnum = bundle.getString("awardnum");
				awardlimit = bundle.getString("awardlimit");
				awardquantity = bundle.getString("awardquantity");
				prename = bundle.getString("prename");
				Log.i("9999999999999999999999999999", "999999999999999999999999999 ConvertSelectAddressActivity id:"+giftId);
				Log.i("9999999999999999999999999999", "999999999999999999999999999 ConvertSelectAddressActivity prename:"+prename);
			}
		}

		if (fromWhere == 1) {
			initCustomConvertActionBar(1, 0, 1);
		}else{
			initCustomConvertActionBar(1, 0);
		}

		// Must run before the first getUserAddress response is parsed. That holds because
		// onResume, which triggers the load, comes after onCreate.
		field = getResources().getStringArray(R.array.address_field);// fields

		listView = (SwipeMenuListView) findViewById(R.id.list11);

		convertSelectAddressAdapter = new ConvertSelectAddressAdapter(this, datas);
		listView.setAdapter(convertSelectAddressAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Marks the tapped row as current in the adapter before the screen is left, so the
				// adapter can show the selection.
				convertSelectAddressAdapter.setCurPosition(position);
				convertSelectAddressAdapter.notifyDataSetChanged();

				String[] values = datas.get(position);

				// The slots follow the layout built in getUserAddress. Slot 12 is the bare street
				// address and slot 2 would be the combined province+city+area+street text, so the
				// full string is not what gets sent.
				String address_name = values[0];
				String address_tel = values[1];
				String address_content = values[12];
				String address_zipcode = values[5];
				String address_provincename = values[6];
				String address_cityname = values[7];
				String address_areaname = values[8];

				// In the gift flow the chosen address plus all gift extras go forward to the
				// confirm screen, and this screen finishes so Back skips it.
				if (fromWhere == 1) {
					Log.i("9999999999999999999999999999", "999999999999999999999999999 ConvertSelectAddressActivity id2:"+id);
					Log.i("9999999999999999999999999999", "999999999999999999999999999 ConvertSelectAddressActivity prename2:"+prename);
					Intent mIntent = new Intent();
					mIntent.putExtra("address_name", address_name);
					mIntent.putExtra("address_tel", address_tel);
					mIntent.putExtra("address_content", address_content);
					mIntent.putExtra("address_zipcode", address_zipcode);
					mIntent.putExtra("address_provincename", address_provincename);
					mIntent.putExtra("address_cityname", address_cityname);
					mIntent.putExtra("address_areaname", address_areaname);

					mIntent.putExtra("fromWhere", 1);
					mIntent.putExtra("id",giftId);
					mIntent.putExtra("title", title);
					mIntent.putExtra("content", content);
					mIntent.putExtra("price", price);
					mIntent.putExtra("awardnum", awardnum);
					mIntent.putExtra("awardlimit", awardlimit);
					mIntent.putExtra("awardquantity", awardquantity);
					mIntent.putExtra("prename", prename);

					mIntent.setClass(mContext, ConvertConfirmOrderActivity.class);
					startActivity(mIntent);
					finish();
				} else {
					// Returns the address to the caller that started this screen for a result,
					// marked with result code 20.
					Intent data = new Intent();

					data.putExtra("address_name", address_name);
					data.putExtra("address_tel", address_tel);
					data.putExtra("address_content", address_content);
					data.putExtra("address_zipcode", address_zipcode);
					data.putExtra("address_provincename", address_provincename);
					data.putExtra("address_cityname", address_cityname);
					data.putExtra("address_areaname", address_areaname);

					setResult(20, data);
					finish();
				}
			}
		});

		// Opens the add/edit screen with no extras, so it starts as a new address. The list
		// refreshes through onResume when the user comes back.
		okbtn = (Button) findViewById(R.id.okbtn);// 底部确认按钮
		okbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(mContext, ConvertAddAddressActivity.class);
				startActivity(mIntent);
			}
		});

		setSwipeMenu();
	}

	/**
	 * Gives each row three swipe buttons. Their order sets the index that onMenuItemClick
	 * receives: 0 sets the default, 1 edits and 2 deletes.
	 */
	private void setSwipeMenu() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(201, 201, 206)));
				// set item width
				openItem.setWidth(dp2px(75));
				// set item title
				openItem.setTitle("默认地址");
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);

				// add to menu
				menu.addMenuItem(openItem);

				// create "edit" item
				SwipeMenuItem likeItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				likeItem.setBackground(new ColorDrawable(Color.rgb(99, 99, 99)));
				// set item width
				likeItem.setWidth(dp2px(70));
				likeItem.setTitle("编辑");
				// set item title fontsize
				likeItem.setTitleSize(20);
				// set item title font color
				likeItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(likeItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(238, 16, 27)));
				// set item width
				deleteItem.setWidth(dp2px(70));
				deleteItem.setTitle("删除");
				// set item title fontsize
				deleteItem.setTitleSize(20);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listView.setMenuCreator(creator);

		// Reads the server id from slot 3. Cases 0 and 2 parse it with Integer.valueOf, so it must
		// be a decimal integer string, or a NumberFormatException is thrown.
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				String[] values = datas.get(position);
				String idParam = values[3];
				Intent mIntent = null;

				switch (index) {
				case 0:
					setUserAddressDefault(Integer.valueOf(idParam));
					break;
				// Sends the raw ids and the bare street address (slots 9 to 12), not the display
				// names, so the edit screen can fill in its fields.
				case 1:
					String receivenameParam = values[0];
					String receivephoneParam = values[1];
					String isdefaultParam = values[4];
					String zipcodeParam = values[5];
					String provinceidParam = values[9];
					String cityidParam = values[10];
					String areaidParam = values[11];
					String addressParam = values[12];

					mIntent = new Intent();
					mIntent.setClass(mContext, ConvertAddAddressActivity.class);
					mIntent.putExtra("idParam", idParam);
					mIntent.putExtra("receivenameParam", receivenameParam);
					mIntent.putExtra("receivephoneParam", receivephoneParam);
					mIntent.putExtra("isdefaultParam", isdefaultParam);
					mIntent.putExtra("zipcodeParam", zipcodeParam);
					mIntent.putExtra("provinceidParam", provinceidParam);
					mIntent.putExtra("cityidParam", cityidParam);
					mIntent.putExtra("areaidParam", areaidParam);
					mIntent.putExtra("addressParam", addressParam);
					startActivity(mIntent);
					break;
				// Removes the row from the screen before the server answers. The next onResume
				// reload brings back the server's view of the list.
				case 2:
					datas.remove(position);
					convertSelectAddressAdapter.notifyDataSetChanged();
					deleteUserAddress(Integer.valueOf(idParam));
					break;
				}
				return false;
			}
		});

		listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
	}

	/**
	 * Converts density-independent pixels to whole pixels for the current screen, truncating the
	 * float result. For example, 75 dp at density 2.0 gives 150 px, and 70 dp at density 1.5 gives
	 * 105 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads on every resume, including the first show after onCreate and every return from
		// the add/edit screen, so new or edited addresses appear.
		getUserAddress(0);
	}

	// 删除地址
	public void deleteUserAddress(int addressId) {
		String userId = MyPreference.getInstance(this).getLoginInfo("id");
		String password = MyPreference.getInstance(this).getLoginInfo("password");

		// Assigns the shared mProgressDialog field. Both callbacks call hideProgressDialog, so
		// success and failure both close it.
		mProgressDialog = ProgressDialogFragment.getInstance("default", getResources().getString(R.string.loading_text));
		mProgressDialog.show(getFragmentManager(), null);

		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.i("9999999999999999", "99999999999 deleteUserAddress content:" + content);
				hideProgressDialog();
				// A code other than PARSE_ERROR is treated as success and nothing more is shown,
				// because the row was already removed locally.
				int code = JSONParser.parseJSONCode(content);
				if (code == JSONParser.PARSE_ERROR) {
					Toast.makeText(mContext, JSONParser.parseJSONMessage(content), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				hideProgressDialog();
				Toast.makeText(mContext, R.string.tips_connection_error, Toast.LENGTH_SHORT).show();
				Log.e("TAG", content);
			}
		};

		String url = Constant.URL + "qsjy/gift/deleteUserAddress.do";
		AsyncHttpClient client = new AsyncHttpClient(url, handler, AsyncHttpClient.RequestType.POST, ConvertReq.deleteUserAddress(addressId, userId, password));
		mApp.getThreadPool().execute(client);
	}

	// 获取所有用户地址
	public void getUserAddress(final int type) {
		// 0为初始化，1为设置默认地址
		String userId = MyPreference.getInstance(this).getLoginInfo("id");
		String password = MyPreference.getInstance(this).getLoginInfo("password");

		if (type==0) {
			mProgressDialog = ProgressDialogFragment.getInstance("default", getResources().getString(R.string.loading_text));
			mProgressDialog.show(getFragmentManager(), null);
		}
		
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.i("9999999999999999", "99999999999 getUserAddress content:" + content);
				hideProgressDialog();

				try {
					JSONObject json = new JSONObject(content);
					// The list is replaced only when resultList is present and parses to a
					// non-empty array. In any other case datas and the screen keep their current
					// rows.
					if (!json.isNull("resultList")) {
						JSONArray jsonArray = JSONParser.parseJSONData(content);

						if (jsonArray != null && jsonArray.length() > 0) {
							// The list is cleared just before it is refilled, so rows from an
							// earlier load are never duplicated.
							datas.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								// object.getString throws JSONException if any key is missing. The
								// catch below then skips the rest of the loop, and
								// notifyDataSetChanged is not called.
								String id = object.getString(field[0]);// 唯一id
								String receivename = object.getString(field[1]);// 收货人
								String address = object.getString(field[2]);// 收货地址
								String receivephone = object.getString(field[3]);// 收货电话
								String provinceid = object.getString(field[4]);// 省id
								String cityid = object.getString(field[5]);// 市id
								String areaid = object.getString(field[6]);// 地区id
								String isdefault = object.getString(field[7]);// 是否设为默认地址
								String zipcode = object.getString(field[8]);// 邮编
								String provincename = object.getString(field[9]);// 省
								String cityname = object.getString(field[10]);// 市
								String areaname = object.getString(field[11]);// 地区

								// 每一条的集合{ 收货人, 收货电话, 收货地址
								// 唯一id，isdefault，zipcode,provincename,cityname,areaname
								// ,provinceid,cityid,areaid,"详细地址"}
								String[] values = { receivename, receivephone, provincename + cityname + areaname + address, id, isdefault, zipcode, provincename, cityname, areaname, provinceid, cityid, areaid, address };
								// Slot 2 joins the names with no separator. For example, province
								// "A", city "B", area "C" and address "D" give "ABCD". It is the
								// only slot not taken directly from the JSON.
								datas.add(values);
							}

							convertSelectAddressAdapter.notifyDataSetChanged();

							// 设置默认地址
							if (type == 1) {
								// The success toast for setting a default comes only after the
								// list reload succeeds with at least one address.
								Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				hideProgressDialog();
				Toast.makeText(mContext, R.string.tips_connection_error, Toast.LENGTH_SHORT).show();
				Log.e("TAG", content);
			}
		};

		String url = Constant.URL + "qsjy/gift/getUserAddress.do";
		AsyncHttpClient client = new AsyncHttpClient(url, handler, AsyncHttpClient.RequestType.POST, ConvertReq.getUserAddress(userId, password));
		mApp.getThreadPool().execute(client);
	}

	// 设置默认地址
	public void setUserAddressDefault(int addressId) {
		String userId = MyPreference.getInstance(this).getLoginInfo("id");
		String password = MyPreference.getInstance(this).getLoginInfo("password");

		mProgressDialog = ProgressDialogFragment.getInstance("default", getResources().getString(R.string.loading_text));
		mProgressDialog.show(getFragmentManager(), null);

		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.i("9999999999999999", "99999999999 setUserAddressDefault content:" + content);
				// The dialog is closed here before the reload, because getUserAddress(1) does not
				// open its own.
				hideProgressDialog();
				int code = JSONParser.parseJSONCode(content);
				if (code == JSONParser.PARSE_ERROR) {
					Toast.makeText(mContext, JSONParser.parseJSONMessage(content), Toast.LENGTH_SHORT).show();
				} else {
					getUserAddress(1);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				hideProgressDialog();
				Toast.makeText(mContext, R.string.tips_connection_error, Toast.LENGTH_SHORT).show();
				Log.e("TAG", content);
			}
		};

		String url = Constant.URL + "qsjy/gift/setUserAddressDefault.do";
		AsyncHttpClient client = new AsyncHttpClient(url, handler, AsyncHttpClient.RequestType.POST, ConvertReq.setUserAddressDefault(addressId, userId, password));
		mApp.getThreadPool().execute(client);
	}
}
