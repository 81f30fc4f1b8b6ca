/*
 * Lets the user add or edit a shipping address: a receiver name, phone, postal code, street and a
 * three-level region picked through three chained spinners. onCreate fills the text fields from
 * intent extras and requests the top-level region list. Picking an item in one spinner requests
 * the next level's list by the picked id, and each response refills that level and reselects any
 * id passed in the extras. Saving reads the form, checks each field in a fixed order and posts the
 * whole address; the activity closes only when the server reports success.
 */
package com.android.kstone.app.activity.convert;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.ThreadBaseActivity;
import com.android.kstone.app.cache.MyPreference;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.Constant;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.ConvertReq;
import com.android.kstone.req.UserInfoReq;
import com.android.kstone.ui.picker.Cityinfo;
import com.android.kstone.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ConvertAddAddressActivity extends ThreadBaseActivity {

	private View viewTitleBar;
	/**
	 * Kept as a field so the anonymous listeners and HTTP handlers can use the activity as a
	 * Context, where a bare this would mean the handler.
	 */
	private Context mActivity = this;
	private EditText nameEdit,phoneEdit,codeEdit,streetEdit;
	private Spinner sp5,sp6,sp7;
	/**
	 * Each level keeps two index-aligned lists: the spinner shows the strings, and the selected
	 * position indexes the Cityinfo list to get the id.
	 */
	private List<Cityinfo> province_list = new ArrayList<Cityinfo>();//省
	private List<String> provincestr_list = new ArrayList<String>();
	private List<Cityinfo> city_list = new ArrayList<Cityinfo>();//市
	private List<String> citystr_list = new ArrayList<String>();
	private List<Cityinfo> country_list = new ArrayList<Cityinfo>();//区
	private List<String> countrystr_list = new ArrayList<String>();
	private ArrayAdapter<String> sp5Adapter,sp6Adapter,sp7Adapter;
	private String country_id,province_id,city_id;
	private String receiveName;//收货人姓名
	private String receivePhone;//手机号码
	private String zipCode;//邮政编码
	/**
	 * Filled from the form and spinners in onClick just before editUserAddress reads them to build
	 * the POST body.
	 */
	private String provinceId;//省
	private String cityId;//市
	private String areaId;//区
	private String provincename;//省
	private String cityname;//市
	private String areaname;//区
	private String address;//地址
	/**
	 * Region ids from the extras, matched against each loaded item to reselect a stored address;
	 * they stay null for a new address, so nothing is preselected.
	 */
	private String provinceidParam = null;
	private String cityidParam = null;
	private String areaidParam = null;
	
	/**
	 * An empty or null id means a new address; a non-empty id is sent to the server and switches
	 * the success toast to the edit message.
	 */
	private String id = "";
	/**
	 * Sent unchanged with the save request; only the extras can change it.
	 */
	private String isDefault = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar's image button is hidden and its text button becomes the save button,
		// whose clicks reach onClick below.
		viewTitleBar = initCustomConvertActionBar(1, 0);
		Button saveBtn = (Button) viewTitleBar.findViewById(R.id.rightbtn2);
		ImageButton rightImageBtn = (ImageButton) viewTitleBar.findViewById(R.id.rightbtn);
		rightImageBtn.setVisibility(View.GONE);
		saveBtn.setVisibility(View.VISIBLE);
		saveBtn.setText("保存");
		saveBtn.setOnClickListener(this);
		
		// The layout must be set before findViews looks up views, and getExtra writes into those
		// EditTexts, so it must come after findViews.
		setContentView(R.layout.activity_convert_addaddress);
		
		findViews();
		
		getExtra();
		
		// Level "0" with an empty parent id loads the province list that starts the spinner chain.
		getdepart("0","");
	}
	
	private void getExtra() {
		// Bundle.getString returns null for an absent key, so with extras present but a key
		// missing, id or isDefault become null instead of their defaults.
		Bundle mBundle = this.getIntent().getExtras();
		if (mBundle != null) {
			id = mBundle.getString("idParam");
			String receivenameParam = mBundle.getString("receivenameParam");
			String receivephoneParam = mBundle.getString("receivephoneParam");
			isDefault = mBundle.getString("isdefaultParam");
			String zipcodeParam = mBundle.getString("zipcodeParam");
			provinceidParam = mBundle.getString("provinceidParam");
			cityidParam = mBundle.getString("cityidParam");
			areaidParam = mBundle.getString("areaidParam");
			String addressParam = mBundle.getString("addressParam");
			
			nameEdit.setText(receivenameParam);
			phoneEdit.setText(receivephoneParam);
			codeEdit.setText(zipcodeParam);
			streetEdit.setText(addressParam);
		}
	}

	private void findViews(){
		nameEdit = (EditText) findViewById(R.id.nameEdit);
		phoneEdit = (EditText) findViewById(R.id.phoneEdit);
		codeEdit = (EditText) findViewById(R.id.codeEdit);
		streetEdit = (EditText) findViewById(R.id.streetEdit);
		sp5 = (Spinner) findViewById(R.id.spra_5);
		sp6 = (Spinner) findViewById(R.id.spra_6);
		sp7 = (Spinner) findViewById(R.id.spra_7);

		// The adapters wrap the string lists themselves, so editing a list and calling
		// notifyDataSetChanged is enough to refresh the spinner.
		sp5Adapter = new ArrayAdapter<String>(mActivity,
				R.layout.mysimple_spinner_item_left, provincestr_list);
		sp5Adapter.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item_left);
		sp5.setAdapter(sp5Adapter);
		sp5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// The city request runs asynchronously, so the city and area lists empty at once
				// and refill only when the response arrives.
				getdepart("1",province_list.get(position).getId());
				city_list.clear();
				citystr_list.clear();
				sp6Adapter.notifyDataSetChanged();
				country_list.clear();
				countrystr_list.clear();
				sp7Adapter.notifyDataSetChanged();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		sp6Adapter = new ArrayAdapter<String>(mActivity,
				R.layout.mysimple_spinner_item_left, citystr_list);
		sp6Adapter.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item_left);
		sp6.setAdapter(sp6Adapter);
		sp6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				getdepart("2",city_list.get(position).getId());
				country_list.clear();
				countrystr_list.clear();
				sp7Adapter.notifyDataSetChanged();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		sp7Adapter = new ArrayAdapter<String>(mActivity,
				R.layout.mysimple_spinner_item_left, countrystr_list);
		sp7Adapter.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item_left);
		sp7.setAdapter(sp7Adapter);
		// Area selection starts no request; its position is read only on save.
		sp7.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * seltype picks the level ("0" province, "1" city, "2" area) and selid is the parent id; for
	 * example seltype "1" with selid "5" loads the cities under province 5 into sp6. The request
	 * runs on the app's thread pool and results arrive in the handler below.
	 */
	public void getdepart(final String seltype,final String selid){
		String url = UserInfoReq.getAddr(seltype, selid);
		AsyncHttpClient http = new AsyncHttpClient(url,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);

						// Responses whose code parses as PARSE_ERROR are ignored, so the spinners
						// keep their earlier content.
						if (JSONParser.parseJSONCode(content) != JSONParser.PARSE_ERROR) {
							JSONArray node;
							try {
								node = JSONParser.parseJSONData(content);
								// The province branch appends without clearing, since onCreate
								// requests it once.
								if (seltype.equals("0")) {
									for (int i = 0; i < node.length(); i++) {
										Cityinfo info = new Cityinfo();
										info.setId(String.valueOf(node
												.getJSONObject(i).getInt("id")));
										info.setCity_name(node.getJSONObject(i)
												.getString("name"));
										province_list.add(info);
										provincestr_list.add(node.getJSONObject(
												i).getString("name"));
								        // Ids are compared as strings built by
								        // String.valueOf(int), so an extra of "12" matches but
								        // "012" does not. The selection fires the spinner's
								        // listener, which loads the next level, so an edited
								        // address restores all three levels in turn.
								        if(provinceidParam != null && provinceidParam.equals(info.getId())) {
								        	sp5.setSelection(i);
								        }
									}
									sp5Adapter.notifyDataSetChanged();
								} else if (seltype.equals("1")) {
									// Cleared again here because a later selection may arrive
									// while older items are still listed.
									city_list.clear();
									citystr_list.clear();
									for (int i = 0; i < node.length(); i++) {
										Cityinfo info = new Cityinfo();
										info.setId(String.valueOf(node
												.getJSONObject(i).getInt("id")));
										info.setCity_name(node.getJSONObject(i)
												.getString("name"));
										city_list.add(info);
										citystr_list.add(node
												.getJSONObject(i).getString(
														"name"));
								        // cityidParam is kept after use, so after the user changes
								        // province it reselects only if the new list holds that
								        // id.
								        if(cityidParam != null && cityidParam.equals(info.getId())) {
								        	sp6.setSelection(i);
								        }
									}
									sp6Adapter.notifyDataSetChanged();
								} else if (seltype.equals("2")) {
									country_list.clear();
									countrystr_list.clear();
									for (int i = 0; i < node.length(); i++) {
										Cityinfo info = new Cityinfo();
										info.setId(String.valueOf(node
												.getJSONObject(i).getInt("id")));
										info.setCity_name(node.getJSONObject(i)
												.getString("name"));
										country_list.add(info);
										countrystr_list.add(node
												.getJSONObject(i).getString(
														"name"));
								        if(areaidParam != null && areaidParam.equals(info.getId())) {
								        	sp7.setSelection(i);
								        }
									}
									sp7Adapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.e("TAG", content);
					}
				}, AsyncHttpClient.RequestType.GET, null);
		mApp.getThreadPool().execute(http);
	}
	
	public void editUserAddress(){
		// Login id and password come from stored preferences and go with the request.
		String userid = MyPreference.getInstance(this).getLoginInfo("id");
		String password = MyPreference.getInstance(this).getLoginInfo("password");

		// The dialog stays up until either callback hides it.
		mProgressDialog = ProgressDialogFragment.getInstance("default", getResources().getString(R.string.loading_text));
		mProgressDialog.show(getFragmentManager(), null);

		String url =Constant.URL + "qsjy/gift/editUserAddress.do";
		AsyncHttpClient http = new AsyncHttpClient(url,
				new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.i("9999999999999999", "99999999999 editUserAddress content:" + content);
				hideProgressDialog();

				if (JSONParser.parseJSONCode(content) != JSONParser.PARSE_ERROR) {
					// Only the toast differs between editing and adding; both close the screen.
					if(id != null && !id.equals("")) {
						Toast.makeText(mActivity, "修改成功", Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(mActivity, "添加成功", Toast.LENGTH_SHORT).show();
					}
					finish();
				} else {
					// On a server-side error its message is shown and the form stays open for
					// another try.
					Toast.makeText(mActivity, JSONParser.parseJSONMessage(content), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				hideProgressDialog();
				Toast.makeText(mActivity, R.string.tips_connection_error, Toast.LENGTH_SHORT).show();
				Log.e("TAG", content);
			}
		}, AsyncHttpClient.RequestType.POST, ConvertReq.editUserAddress(userid, id, password, receiveName, receivePhone, zipCode,
				provinceId, cityId, areaId, provincename, cityname, areaname, address, isDefault));
		mApp.getThreadPool().execute(http);
	}
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.rightbtn2:
			// Every value is captured into the fields here, before any check, so editUserAddress
			// sees the same data that passed validation.
			receiveName = nameEdit.getText().toString();
			receivePhone = phoneEdit.getText().toString();
			zipCode = codeEdit.getText().toString();
			// a spinner has no selection while its list is still empty
			int provincePos = sp5.getSelectedItemPosition();
			int cityPos = sp6.getSelectedItemPosition();
			int areaPos = sp7.getSelectedItemPosition();
			// Bounds checks turn an empty or out-of-range position into null, which the checks
			// below treat as a missing region.
			Cityinfo province = provincePos >= 0 && provincePos < province_list.size() ? province_list.get(provincePos) : null;
			Cityinfo city = cityPos >= 0 && cityPos < city_list.size() ? city_list.get(cityPos) : null;
			Cityinfo area = areaPos >= 0 && areaPos < country_list.size() ? country_list.get(areaPos) : null;
			provinceId = province != null ? province.getId() : null;
			cityId = city != null ? city.getId() : null;
			areaId = area != null ? area.getId() : null;
			provincename = province != null ? province.getCity_name() : null;
			cityname = city != null ? city.getCity_name() : null;
			areaname = area != null ? area.getCity_name() : null;
			address = streetEdit.getText().toString();
			// Fields are checked in order name, phone, postal code, province, city, area, street;
			// the first empty one shows its toast and nothing is sent. For example, with name and
			// phone filled but no postal code, only the postal-code toast shows and the regions
			// are not checked.
			if(receiveName != null && !receiveName.equals("")) {
				if(receivePhone != null && !receivePhone.equals("")) {
					if(zipCode != null && !zipCode.equals("")) {
						if(provinceId != null && !provinceId.equals("")) {
							if(cityId != null && !cityId.equals("")) {
								if(areaId != null && !areaId.equals("")) {
									if(address != null && !address.equals("")) {
										editUserAddress();
									}
									else {
										Toast.makeText(mActivity, "街道门牌不能为空", Toast.LENGTH_SHORT).show();
									}
								}
								else {
									// Province, city and area share one message, so the toast does
									// not say which level is missing.
									Toast.makeText(mActivity, "地区不能为空", Toast.LENGTH_SHORT).show();
								}
							}
							else {
								Toast.makeText(mActivity, "地区不能为空", Toast.LENGTH_SHORT).show();
							}
						}
						else {
							Toast.makeText(mActivity, "地区不能为空", Toast.LENGTH_SHORT).show();
						}
					}
					else {
						Toast.makeText(mActivity, "邮政编码不能为空", Toast.LENGTH_SHORT).show();
					}
				}
				else {
					Toast.makeText(mActivity, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				}
			}
			else {
				Toast.makeText(mActivity, "收货人姓名不能为空", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	
}
