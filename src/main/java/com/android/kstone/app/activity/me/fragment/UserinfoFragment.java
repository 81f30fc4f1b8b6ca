/*
 * Shows and edits the signed-in user's profile and sends the edited profile back to the server.
 * The text fields start from KstoneApplication.mUser. The ID type, education, organization and
 * province/city/area spinners fill from asynchronous GET requests that run on the application's
 * thread pool, and each handler selects the entry matching the stored user. Choosing a province
 * requests its cities, and choosing a city requests its areas. saveInfo checks the form and posts
 * it. On success it stores the returned login data and broadcasts a refresh to MainActivity.
 */
package com.android.kstone.app.activity.me.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.MainActivity;
import com.android.kstone.app.R;
import com.android.kstone.app.activity.me.UserinfoActivity;
import com.android.kstone.app.bean.Department;
import com.android.kstone.app.bean.RegionCat;
import com.android.kstone.app.cache.MyPreference;
import com.android.kstone.app.fragment.base.BaseFragment;
import com.android.kstone.app.fragment.custom.LoginOutDialogFragment;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.Constant;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.UserInfoReq;
import com.android.kstone.ui.CircularImage;
import com.android.kstone.util.MMAlert;
import com.android.kstone.ui.picker.Cityinfo;
import com.android.kstone.util.CheckIdCard;
import com.android.kstone.util.ImageUtil;
import com.android.kstone.util.JSONParser;
import com.android.kstone.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户资料界面
 *
 */
public class UserinfoFragment extends BaseFragment implements
		DatePickerDialog.OnDateSetListener {

	/**
	 * Root view inflated in onCreateView. Every findViewById in initView goes through it, so
	 * initView must run after inflation.
	 */
	private View layoutView = null;
	private CircularImage headImage;
	private RelativeLayout user_headimg_ll;
	private EditText userNameEdit, idcardEdit, addressEdit, emailEdit;
	private TextView birthText;
	private Spinner sp1, sp2, sp3, sp4, sp5, sp6, sp7;
	private ArrayAdapter<String> sp1Adapter, sp2Adapter, sp3Adapter, sp4Adapter,
			sp5Adapter, sp6Adapter, sp7Adapter;
	/**
	 * Order matters: position 0 is "男" and position 1 is "女". The spinner position is both what
	 * mUser.sex selects and what saveInfo sends back as the sex code.
	 */
	private List<String> sexList = new ArrayList<String>();
	/**
	 * Each object list is paired with a string list, and both get one entry per JSON item in the
	 * same loop. The adapters show the string lists, so a spinner position indexes straight into
	 * the matching object list to recover the id.
	 */
	private List<RegionCat> cardtypeList = new ArrayList<RegionCat>();
	private List<String> cardtypestrList = new ArrayList<String>();
	private List<RegionCat> educationList = new ArrayList<RegionCat>();
	private List<String> educationstrList = new ArrayList<String>();
	private List<Department> departList = new ArrayList<Department>();
	private List<String> departstrList = new ArrayList<String>();
	private Button logout_btn;

	/**
	 * Address levels use the same pairing: provinces, then cities of the selected province, then
	 * areas of the selected city.
	 */
	private List<Cityinfo> province_list = new ArrayList<Cityinfo>();
	private List<String> provincestr_list = new ArrayList<String>();
	private List<Cityinfo> city_list = new ArrayList<Cityinfo>();
	private List<String> citystr_list = new ArrayList<String>();
	private List<Cityinfo> country_list = new ArrayList<Cityinfo>();
	private List<String> countrystr_list = new ArrayList<String>();

	private String province_id;
	private String city_id;
	private String region_id;
	private String region2_id;
	private String country_id;
	private String depart_id;

	/**
	 * Set when the user's stored orgid matches a loaded department. The organization spinner is
	 * then locked.
	 */
	private boolean isFirst = false;

	public UserinfoFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Runs after onCreateView, so every adapter and spinner exists before these requests start and
	 * their handlers call notifyDataSetChanged and setSelection. "0" with an empty id asks for the
	 * top address level, the provinces.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getsyscode("WEB_USER_CARD");
		getsyscode("WEB_USER_XUELI");
		getdepart();
		getdepart("0", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.fragment_my_info, container,
				false);
		initView();
		return layoutView;
	}

	/**
	 * Binds the views, fills them from the cached user, and wires the listeners. The dropdown
	 * adapters are created over lists that are still empty and fill when the requests answer.
	 */
	private void initView() {

		addressEdit = (EditText) layoutView.findViewById(R.id.addressEdit);
		userNameEdit = (EditText) layoutView.findViewById(R.id.userNameEdit);
		idcardEdit = (EditText) layoutView.findViewById(R.id.idcardEdit);
		emailEdit = (EditText) layoutView.findViewById(R.id.emailEdit);
		birthText = (TextView) layoutView.findViewById(R.id.birthText);

		addressEdit.setText(KstoneApplication.mUser.address);
		userNameEdit.setText(KstoneApplication.mUser.realname);
		idcardEdit.setText(KstoneApplication.mUser.cardno);
		emailEdit.setText(KstoneApplication.mUser.email);
		birthText.setText(KstoneApplication.mUser.birthday);

		// The birthday is a TextView and is only set through the date picker or the ID-card
		// watcher, not by typing.
		birthText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDateDialog();
			}
		});

		sp1 = (Spinner) layoutView.findViewById(R.id.spinner1);
		sp2 = (Spinner) layoutView.findViewById(R.id.spinner2);
		sp3 = (Spinner) layoutView.findViewById(R.id.spinner3);
		sp4 = (Spinner) layoutView.findViewById(R.id.spinner4);
		sp5 = (Spinner) layoutView.findViewById(R.id.spra_5);
		sp6 = (Spinner) layoutView.findViewById(R.id.spra_6);
		sp7 = (Spinner) layoutView.findViewById(R.id.spra_7);

		// Cleared first so a second onCreateView on the same instance does not leave four entries.
		sexList.clear();
		sexList.add("男");
		sexList.add("女");
		sp4Adapter = new ArrayAdapter<String>(mActivity,
				R.layout.mysimple_spinner_item, sexList);
		sp4Adapter
				.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
		sp4.setAdapter(sp4Adapter);

		// The stored sex code is used as a spinner position. For example "1" selects "女". An empty
		// or null value keeps the default position 0.
		String sex = KstoneApplication.mUser.sex;
		if (sex != null && !sex.equals(""))
		{
			sp4.setSelection(Integer.parseInt(sex));
		}

		// Only afterTextChanged does work. Once the trimmed ID number reaches 18 characters, the
		// sex spinner and birthday text are overwritten from the number, so a full ID replaces
		// whatever the user picked by hand.
		idcardEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				String code = idcardEdit.getText().toString().trim();
				Log.e(">>>>>>>>>>>", ">>>>>>>>>>>addTextChangedListener>>>>>>>>>>");

				if (code != null && code.length()==18)
				{
					sp4.setSelection(Utils.getSexFromCard(code));
					birthText.setText(Utils.getBirthFromCard(code));
				}
			}
		});

		// sp1 to sp3 show the string lists that getsyscode and getdepart() append to later. Their
		// listeners do nothing, because the selection is only read in saveInfo.
		sp1Adapter = new ArrayAdapter<String>(mActivity,
				R.layout.mysimple_spinner_item, cardtypestrList);
		sp1Adapter
				.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
		sp1.setAdapter(sp1Adapter);
		sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		sp2Adapter = new ArrayAdapter<String>(mActivity,
				R.layout.mysimple_spinner_item, educationstrList);
		sp2Adapter
				.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
		sp2.setAdapter(sp2Adapter);
		sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		sp3Adapter = new ArrayAdapter<String>(mActivity,
				R.layout.mysimple_spinner_item, departstrList);
		sp3Adapter
				.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
		sp3.setAdapter(sp3Adapter);
		sp3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// The address spinners use the platform's stock layouts, unlike the app-styled layouts
		// above.
		sp5Adapter = new ArrayAdapter<String>(mActivity,
				android.R.layout.simple_spinner_item, provincestr_list);
		sp5Adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp5.setAdapter(sp5Adapter);
		sp5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// A province selection, including one made by sp5.setSelection after the provinces
				// load, requests that province's cities. The city handler then selects a city,
				// which in turn loads areas, so the three levels fill as a chain.
				getdepart("1", province_list.get(position).getId());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		sp6Adapter = new ArrayAdapter<String>(mActivity,
				android.R.layout.simple_spinner_item, citystr_list);
		sp6Adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp6.setAdapter(sp6Adapter);
		sp6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Same step one level down: the selected city's id requests its areas for sp7.
				getdepart("2", city_list.get(position).getId());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		sp7Adapter = new ArrayAdapter<String>(mActivity,
				android.R.layout.simple_spinner_item, countrystr_list);
		sp7Adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp7.setAdapter(sp7Adapter);
		sp7.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// The avatar is loaded only when mUser.headpic is non-empty. Otherwise the layout's
		// default image stays.
		headImage = (CircularImage) layoutView.findViewById(R.id.user_img);
		String imageUrl = KstoneApplication.mUser.headpic;
		if (!TextUtils.isEmpty(imageUrl)){
			ImageUtil.loadImage(imageUrl, headImage);
		}

		user_headimg_ll = (RelativeLayout) layoutView
				.findViewById(R.id.user_headimg_ll);
		// The host must be a UserinfoActivity, because both choices cast mActivity to it. Index 0
		// opens the gallery and index 1 the camera, matching the order of the two option strings.
		user_headimg_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MMAlert.showAlertDialog(mActivity, "", new String[] { "从相册获取",
						"拍照"}, new MMAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							((UserinfoActivity) mActivity).openGallery();
							break;
						case 1:
							((UserinfoActivity) mActivity).openCamra();
							break;
						}
					}
				});
			}
		});

		logout_btn = (Button) layoutView.findViewById(R.id.logout_btn);
		// Logout only shows LoginOutDialogFragment. The dialog is kept in mLogoutDialog.
		logout_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLogoutDialog = LoginOutDialogFragment.getInstance();
				mLogoutDialog.show(getFragmentManager(), null);
			}
		});

	}

	/**
	 * Loads one dictionary from the server. "WEB_USER_CARD" fills the ID-type lists and sp1, and
	 * any other code fills the education lists and sp2. Entries are appended without clearing.
	 */
	public void getsyscode(String code) {
		String url = UserInfoReq.getsyscode(code);
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (JSONParser.parseJSONCode(content) != JSONParser.PARSE_ERROR) {
					try {
						JSONArray result = JSONParser.parseJSONData(content);
						int cur = 0;
						// cur becomes the index whose id equals the user's stored value. For
						// example, ids [3,5,7] with cardtype "5" give cur = 1. With no match, or
						// an empty stored value, position 0 is kept. If ids repeat, the last match
						// wins because the loop does not stop.
						if (code.equals("WEB_USER_CARD")) {
							for (int i = 0; i < result.length(); i++) {

								RegionCat r = new RegionCat();
								r.id = result.getJSONObject(i).getInt("id");
								if (KstoneApplication.mUser.cardtype!=null && !"".equals(KstoneApplication.mUser.cardtype)) {
									if (Integer.parseInt(KstoneApplication.mUser.cardtype) == r.id) {
										cur = i;
									}
								}
								r.codename = result.getJSONObject(i).getString(
										"codename");
								r.masterid = result.getJSONObject(i).getString(
										"masterid");
								r.masterlabel = result.getJSONObject(i)
										.getString("masterlabel");
								cardtypeList.add(r);
								cardtypestrList.add(result.getJSONObject(i)
										.getString("masterlabel"));
							}
							// The adapter wraps the string list directly, so it only needs
							// notifying. The selection comes after the notify so the position
							// exists.
							sp1Adapter.notifyDataSetChanged();
							sp1.setSelection(cur);
						} else {
							for (int i = 0; i < result.length(); i++) {

								RegionCat r = new RegionCat();
								r.id = result.getJSONObject(i).getInt("id");
								if (KstoneApplication.mUser.education!=null && !"".equals(KstoneApplication.mUser.education)) {
									if (Integer
											.parseInt(KstoneApplication.mUser.education) == r.id) {
										cur = i;
									}
								}
								r.codename = result.getJSONObject(i).getString(
										"codename");
								r.masterid = result.getJSONObject(i).getString(
										"masterid");
								r.masterlabel = result.getJSONObject(i)
										.getString("masterlabel");
								educationList.add(r);
								educationstrList.add(result.getJSONObject(i)
										.getString("masterlabel"));
							}
							sp2Adapter.notifyDataSetChanged();
							sp2.setSelection(cur);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// Failures are only logged, which leaves the spinner empty. saveInfo then refuses to
			// save, because its list check fails.
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.e("TAG", content);
			}
		};

		AsyncHttpClient client = new AsyncHttpClient(url, handler,
				AsyncHttpClient.RequestType.GET, null);
		mApp.getThreadPool().execute(client);
	}

	/**
	 * Loads the organization list for a fixed Chinese place name, sent URL-encoded as UTF-8, and
	 * fills departList, departstrList and sp3.
	 */
	public void getdepart() {
		String url = "";

		try {
			// UTF-8 support is required of every Java platform, so the catch is not reached in
			// practice and url stays non-empty.
			url = UserInfoReq.getdepart(URLEncoder.encode("上海", "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (JSONParser.parseJSONCode(content) != JSONParser.PARSE_ERROR) {
					try {
						JSONArray result = JSONParser.parseJSONData(content);
						int cur = 0;
						for (int i = 0; i < result.length(); i++) {

							Department department = new Department();
							department.id = result.getJSONObject(i).getInt("id");
							// A match records the position and sets isFirst. For example, orgid
							// "12" matching the department at index 4 selects position 4 and locks
							// the spinner below.
							if (KstoneApplication.mUser.orgid!=null && !"".equals(KstoneApplication.mUser.orgid)) {
								if (Integer.parseInt(KstoneApplication.mUser.orgid) == department.id) {
									cur = i;
									isFirst = true;
								}
							}
							department.departname = result.getJSONObject(i)
									.getString("departname");
							department.departdesc = result.getJSONObject(i)
									.getString("departdesc");
							department.typecode = result.getJSONObject(i)
									.getString("typecode");
							department.tbcorgid = result.getJSONObject(i)
									.getString("tbcorgid");
							department.islastnode = result.getJSONObject(i)
									.getString("islastnode");
							departList.add(department);
							departstrList.add(result.getJSONObject(i)
									.getString("departname"));
						}
						sp3Adapter.notifyDataSetChanged();
						sp3.setSelection(cur);

						// Once the user's own organization is found and selected, sp3 is disabled,
						// so saveInfo always sends that organization.
						if (isFirst) {
							sp3.setEnabled(false);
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
		};

		AsyncHttpClient client = new AsyncHttpClient(url, handler,
				AsyncHttpClient.RequestType.GET, null);
		mApp.getThreadPool().execute(client);
	}

	/**
	 * seltype chooses the level: "0" provinces, "1" cities of selid, "2" areas of selid. It is
	 * final because the anonymous handler reads it.
	 */
	public void getdepart(final String seltype, String selid) {
		String url = "";

		url = UserInfoReq.getAddr(seltype, selid);

		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (JSONParser.parseJSONCode(content) != JSONParser.PARSE_ERROR) {
					try {
						JSONArray result = JSONParser.parseJSONData(content);
						// Provinces are appended without clearing. They are requested once from
						// onActivityCreated.
						if (seltype.equals("0")) {
							int cur = 0;
							for (int i = 0; i < result.length(); i++) {
								Cityinfo cityinfo = new Cityinfo();
								cityinfo.setId(String.valueOf(result.getJSONObject(i).getInt("id")));
								cityinfo.setCity_name(result.getJSONObject(i)
										.getString("name"));
								// Preselects the user's province by comparing string ids, since
								// each JSON id is turned into a string before it is stored.
								if (KstoneApplication.mUser.provinceid.equals(cityinfo.getId()))
								{
									cur = i;
								}
								province_list.add(cityinfo);
								provincestr_list.add(result.getJSONObject(i)
										.getString("name"));
							}
							sp5Adapter.notifyDataSetChanged();
							sp5.setSelection(cur);
						} else if (seltype.equals("1")) {
							// Both city lists are cleared before refilling, so switching provinces
							// replaces the cities instead of adding to them and keeps the pairs
							// aligned.
							city_list.clear();
							citystr_list.clear();
							int cur = 0;
							for (int i = 0; i < result.length(); i++) {
								Cityinfo cityinfo = new Cityinfo();
								cityinfo.setId(String.valueOf(result.getJSONObject(i).getInt("id")));
								cityinfo.setCity_name(result.getJSONObject(i)
										.getString("name"));
								if (KstoneApplication.mUser.cityid.equals(cityinfo.getId()))
								{

									cur = i;
								}
								city_list.add(cityinfo);
								citystr_list.add(result.getJSONObject(i)
										.getString("name"));
							}
							sp6Adapter.notifyDataSetChanged();
							sp6.setSelection(cur);
						} else if (seltype.equals("2")) {
							// Areas are cleared the same way whenever a new city is selected.
							country_list.clear();
							countrystr_list.clear();
							int cur = 0;
							for (int i = 0; i < result.length(); i++) {
								Cityinfo cityinfo = new Cityinfo();
								cityinfo.setId(String.valueOf(result.getJSONObject(i).getInt("id")));
								cityinfo.setCity_name(result.getJSONObject(i)
										.getString("name"));
								if (KstoneApplication.mUser.areaid.equals(cityinfo.getId()))
								{

									cur = i;
								}
								country_list.add(cityinfo);
								countrystr_list.add(result.getJSONObject(i)
										.getString("name"));
							}
							sp7Adapter.notifyDataSetChanged();
							sp7.setSelection(cur);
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
		};
		AsyncHttpClient client = new AsyncHttpClient(url, handler,
				AsyncHttpClient.RequestType.GET, null);
		mApp.getThreadPool().execute(client);
	}

	/**
	 * Logout confirmation dialog, created by the logout button listener.
	 */
	private LoginOutDialogFragment mLogoutDialog;

	/**
	 * Does nothing, with no message, until all six lookup lists have loaded. Otherwise it reads
	 * the form, checks it, and posts it to saveuserinfo.do with a progress dialog showing.
	 */
	public void saveInfo() {
		if (province_list == null || province_list.isEmpty()) {
		} else if (city_list == null || city_list.isEmpty()) {
		} else if (country_list == null || country_list.isEmpty()) {
		} else if (cardtypeList == null || cardtypeList.isEmpty()) {
		} else if (educationList == null || educationList.isEmpty()) {
		} else if (departList == null || departList.isEmpty()) {
		} else {

			String userid = KstoneApplication.mUser.id + "";
			String password = KstoneApplication.mUser.password;
			String realname = userNameEdit.getText().toString().trim();
			String nickname = KstoneApplication.mUser.nickname;
			// The sex code sent is the spinner position, "0" or "1", the same encoding that
			// initView reads.
			String sex = String.valueOf(sp4.getSelectedItemPosition());
			String headpic = KstoneApplication.mUser.headpic;

			String birthday = birthText.getText().toString().trim();

			// pos is kept because position 0 of the ID-type list also controls the ID-number check
			// below. The id itself comes from the object list at that position.
			int pos = sp1.getSelectedItemPosition();
			String cardtype = String.valueOf(cardtypeList.get(pos).id);
			String cardno = idcardEdit.getText().toString().trim();						// 证件编号
			String education = String.valueOf(educationList.get(sp2.getSelectedItemPosition()).id);	// 学历
			String orgid = String.valueOf(departList.get(sp3.getSelectedItemPosition()).id);		// 所在组织机构
			String provinceid = province_list.get(sp5.getSelectedItemPosition()).getId();							// 所在省份
			String cityid = city_list.get(sp6.getSelectedItemPosition()).getId();								// 所在城市
			String areaid = country_list.get(sp7.getSelectedItemPosition()).getId();								// 所在地区

			String provincename = province_list.get(sp5.getSelectedItemPosition()).getCity_name();
			String cityname = city_list.get(sp6.getSelectedItemPosition()).getCity_name();
			String areaname = country_list.get(sp7.getSelectedItemPosition()).getCity_name();


			String address = addressEdit.getText().toString().trim();
			String email = emailEdit.getText().toString().trim();


			// Checks run in order and only the first failure shows a toast. For example, an empty
			// name and an empty email give only the name message. The ID number is also run
			// through CheckIdCard, but only when the first ID type, pos == 0, is selected.
			if (realname == null || realname.equals("")) {
				Toast.makeText(mActivity, "姓名不能为空", Toast.LENGTH_SHORT).show();
			} else if (birthday == null || birthday.equals("")) {
				Toast.makeText(mActivity, "生日不能为空", Toast.LENGTH_SHORT).show();
			} else if (cardno == null || cardno.equals("")) {
				Toast.makeText(mActivity, "证件号码不能为空", Toast.LENGTH_SHORT).show();
			} else if (pos == 0
					&& !new CheckIdCard(cardno).validate()) {
				Toast.makeText(mActivity, "请输入正确的身份证号码",
						Toast.LENGTH_SHORT).show();
			} else if (address == null || address.equals("")) {
				Toast.makeText(mActivity, "联系地址不能为空", Toast.LENGTH_SHORT).show();
			} else if (email == null || email.equals("")) {
				Toast.makeText(mActivity, "邮箱地址不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// A non-null photo path from the activity switches the request to the image upload
				// type below.
				String picUrl = ((UserinfoActivity) mActivity).getPicUrl();

				// Shown before the request starts. Both handler callbacks dismiss it through
				// hideProgressDialog.
				mProgressDialog = ProgressDialogFragment.getInstance(
						"default",
						getResources().getString(R.string.loading_text));
				mProgressDialog.show(mActivity.getFragmentManager(), null);
				AsyncHttpResponseHandler saveInfoHandler = new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						hideProgressDialog();
						// On a non-error code the server's message is shown, and the first element
						// of its data array is stored as the new login info. A JSONException
						// there, including an empty array, shows the data-error toast instead.
						if (JSONParser.parseJSONCode(content) != JSONParser.PARSE_ERROR) {
							try {
								Toast.makeText(mActivity, JSONParser.parseJSONMessage(content), Toast.LENGTH_SHORT).show();
								 JSONArray result =JSONParser.parseJSONData(content);
								 savaLoginInfo(result.getJSONObject(0));
								 // The local broadcast tells MainActivity to reload the login
								 // display from the stored info.
								 LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent(MainActivity.ACTION_LOGININFO_REFRESH));
							} catch (JSONException e) {
								Toast.makeText(mActivity,R.string.tips_data_error, Toast.LENGTH_SHORT).show();
							}
						}else {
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
				};
				// picUrl == null sends a plain POST. Otherwise POST_IMAGE carries the photo along
				// with the same form fields.
				AsyncHttpClient saveClient = new AsyncHttpClient(
						Constant.URL + "qsjy/usercenter/saveuserinfo.do", saveInfoHandler,
						picUrl == null ? AsyncHttpClient.RequestType.POST
								: AsyncHttpClient.RequestType.POST_IMAGE, UserInfoReq.saveInfo(
								userid, password, realname, nickname, sex,
								headpic, birthday, cardtype, cardno, education,
								orgid, provinceid,cityid,areaid,provincename,
								cityname,areaname, address, email, picUrl));

				mApp.getThreadPool().execute(saveClient);

			}
		}

	}

	/**
	 * dismissAllowingStateLoss lets the dialog close even if the response arrives after the
	 * activity saved its state, where a plain dismiss would throw.
	 */
	@Override
	public void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismissAllowingStateLoss();
		}
	}

	/**
	 * The picker always opens on today's date, not the stored birthday.
	 */
	private void showDateDialog() {
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog newDateDialog = new DatePickerDialog(mActivity, this,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		newDateDialog.show();
	}

	/**
	 * DatePicker months start at 0, so 1 is added. No zero-padding is applied: 5 January 1990
	 * arrives as (1990, 0, 5) and shows "1990-1-5".
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		Calendar newDate = Calendar.getInstance();
		newDate.set(Calendar.YEAR, year);
		newDate.set(Calendar.MONTH, monthOfYear);
		newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		birthText.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
	}

	/**
	 * The avatar view from initView. It is null before onCreateView has run.
	 */
	public CircularImage getHeadImage() {
		return headImage;
	}

	/**
	 * Hands the server's user object to MyPreference, the store that the refresh broadcast relies
	 * on.
	 */
	public void savaLoginInfo(JSONObject json) {
		MyPreference.getInstance(mActivity).storeLoginInfo(json);
	}
}
