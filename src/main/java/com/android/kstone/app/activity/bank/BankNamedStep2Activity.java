/*
 * Collects a user's name, identity document, sex, birth date, education, organisation and email on
 * one form, then passes them as string extras to BankNamedStep2SaveActivity. onCreate builds the
 * views and starts three GET requests on the application thread pool: two fetch code lists for
 * card type and education, and one fetches departments. Each response fills a RegionCat or
 * Department list plus a parallel list of labels that backs a spinner adapter. save() maps spinner
 * positions back into those object lists to get ids, checks each field in a fixed order and shows
 * a toast for the first one missing. Typing an 18-character card number fills sex and birth date,
 * and the date field opens a picker rather than a keyboard.
 */
package com.android.kstone.app.activity.bank;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.BaseActivity;
import com.android.kstone.app.bean.Department;
import com.android.kstone.app.bean.RegionCat;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.UserInfoReq;
import com.android.kstone.util.CheckIdCard;
import com.android.kstone.util.DateTool;
import com.android.kstone.util.JSONParser;
import com.android.kstone.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BankNamedStep2Activity extends BaseActivity implements View.OnClickListener {
	/**
	 * Held as a field so the anonymous listeners and handlers below, where this refers to the
	 * inner object, can pass the activity as the Context for adapters, toasts and date dialogs.
	 */
	private Context mActivity = this;
	protected KstoneApplication mApp;

	private EditText userNameEdit;
	private EditText cardNoEdit;
	private EditText emailEdit;

	private Spinner spinner1;
	private Spinner spinner2;
	private Spinner spinner3;
	private Spinner spinner4;
	private Spinner spinner5;

	private ArrayAdapter<String> sp1Adapter;
	private ArrayAdapter<String> sp2Adapter;
	private ArrayAdapter<String> sp3Adapter;
	private ArrayAdapter<String> sp4Adapter;
	/**
	 * cardtypeList holds the parsed records with their ids, and cardtypestrList holds only their
	 * masterlabel text for display; educationList/educationstrList and departList/departstrList
	 * are paired the same way.
	 */
	private List<RegionCat> cardtypeList = new ArrayList<RegionCat>();
	private List<String> cardtypestrList = new ArrayList<String>();
	private List<RegionCat> educationList = new ArrayList<RegionCat>();
	private List<String> educationstrList = new ArrayList<String>();
	/**
	 * Loaded from the sex_title array resource; save() sends the selected index into this array,
	 * not its text, as the sex value.
	 */
	private String[] sexstrList;

	private List<Department> departList = new ArrayList<Department>();
	private List<String> departstrList = new ArrayList<String>();

	private EditText dateEdit;

	/**
	 * Counts spinner4 selection callbacks, starting below zero so the first callback leaves it at
	 * 0 and only the second one locks the spinner.
	 */
	private int flag = -1;

	private String region_id;
	private String region2_id;
	private String depart_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCustomBankSpecActionBar("下一步");
		mApp = (KstoneApplication) getApplication();
		setContentView(R.layout.activity_bank_named_step2);
		initView();

		getsyscode("WEB_USER_CARD");
		getsyscode("WEB_USER_XUELI");
		getdepart();

	}

	private void initView() {
		userNameEdit = (EditText) findViewById(R.id.userNameEdit);
		cardNoEdit = (EditText) findViewById(R.id.cardNoEdit);
		emailEdit = (EditText) findViewById(R.id.emailEdit);
		dateEdit = (EditText) findViewById(R.id.dateEdit);
		settDate();

		spinner1 = (Spinner) findViewById(R.id.spinner1);

		spinner2 = (Spinner) findViewById(R.id.spinner2);
		spinner3 = (Spinner) findViewById(R.id.spinner3);

		spinner4 = (Spinner) findViewById(R.id.spinner4);
		spinner5 = (Spinner) findViewById(R.id.spinner5);

		// The adapter wraps cardtypestrList itself. save() reads cardtypeList at the same position, so
		// the two lists must be filled together and kept the same length.
		sp1Adapter = new ArrayAdapter<String>(mActivity,
				R.layout.mysimple_spinner_item, cardtypestrList);
		sp1Adapter
				.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
		spinner1.setAdapter(sp1Adapter);
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		spinner1.getSelectedItemPosition();

		sexstrList = getResources().getStringArray(R.array.sex_title);

		sp2Adapter = new ArrayAdapter<String>(mActivity,
				R.layout.mysimple_spinner_item, sexstrList);
		sp2Adapter
				.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
		spinner2.setAdapter(sp2Adapter);
		spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		sp3Adapter = new ArrayAdapter<String>(mActivity,
				R.layout.mysimple_spinner_item, educationstrList);
		sp3Adapter
				.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
		spinner3.setAdapter(sp3Adapter);
		spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		sp4Adapter = new ArrayAdapter<String>(mActivity,
				R.layout.mysimple_spinner_item, departstrList);
		sp4Adapter
				.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
		spinner4.setAdapter(sp4Adapter);
		spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				// Example: flag is -1 at start; the first selection makes it 0 and the spinner
				// stays usable, the next makes it 1 and disables it, so from then on the
				// organisation id that save() sends cannot change.
				flag++;
				Log.i("99999999999999999999999", "9999999999999999999999 spinner4 onItemSelected flag:" + flag);
				
			// Lock the organisation spinner once a selection beyond the initial one is made
			if (flag >= 1){
				
				spinner4.setEnabled(false);
				
			}	

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

				Log.i("99999999999999999999999", "9999999999999999999999 spinner4 onNothingSelected flag:" + flag);
			
			}
		});

		cardNoEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// The Editable argument is not used; the field is reread and trimmed, so leading
				// or trailing spaces do not stop the 18-character check.
				String code = cardNoEdit.getText().toString().trim();
				
				Log.e(">>>>>>>>>>>", ">>>>>>>>>>>addTextChangedListener>>>>>>>>>>");

				// An 18-digit ID card number carries sex and birth date
				if (code!=null && code.length() == 18) {

					// The value returned by getSexFromCard is used directly as a spinner2
					// position, so it must be a valid index into sex_title.
					spinner2.setSelection(Utils.getSexFromCard(code));
					dateEdit.setText(Utils.getBirthFromCard(code));

				}
			}
		});

	}

	private void settDate() {

		dateEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int year = DateTool.getCurrentYear();
				int month = DateTool.getCurrentMonth();
				int day = DateTool.getCurrentDay();
				DatePickerDialog datePicker = new DatePickerDialog(mActivity,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {

								// DatePicker months count from 0, hence the +1: choosing the third
								// month, day 5 writes year/3/5, with no zero padding.
								String result = year + "/" + (monthOfYear + 1)
										+ "/" + dayOfMonth;
								dateEdit.setText(result);

							}

						}, year, month, day);
				datePicker.show();
			}
		});
		// Opens the same picker whenever the field gains focus, including by routes other than a
		// tap.
		dateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					int year = DateTool.getCurrentYear();
					int month = DateTool.getCurrentMonth();
					int day = DateTool.getCurrentDay();
					DatePickerDialog datePicker = new DatePickerDialog(
							mActivity, new DatePickerDialog.OnDateSetListener() {

								@Override
								public void onDateSet(DatePicker view,
										int year, int monthOfYear,
										int dayOfMonth) {

									String result = year + "/"
											+ (monthOfYear + 1) + "/"
											+ dayOfMonth;
									dateEdit.setText(result);

								}

							}, year, month, day);
					datePicker.show();
				}

			}
		});
		dateEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Handle the touch with input type cleared so no soft keyboard appears
				int inType = dateEdit.getInputType();
				dateEdit.setInputType(0);
				// Calling onTouchEvent by hand still lets the field take focus and run its click
				// handling, which reaches the listeners above; returning true stops normal
				// dispatch from handling the same event a second time.
				dateEdit.onTouchEvent(event);
				dateEdit.setInputType(inType);
				// Keeps the cursor at the end of the text after each touch.
				dateEdit.setSelection(dateEdit.getText().length());
				return true;
			}
		});
	}

	/**
	 * Builds every value first, then checks them in the order below; only the first empty one is
	 * reported, and nothing is sent until all pass.
	 */
	@Override
	protected void save() {

		String username = userNameEdit.getText().toString().trim();
		// getSelectedItemPosition returns -1 while a spinner's list is empty, for example before
		// its request has answered; mapping that to an empty string makes the checks below show a
		// toast instead of indexing into an empty list.
		String cardtype = spinner1.getSelectedItemPosition() >= 0 ? cardtypeList.get(spinner1.getSelectedItemPosition()).id+"" : "";
		String cardno = cardNoEdit.getText().toString().trim();
		// Sent as the index in text form, for example "0" for the first sex_title entry.
		String sex = spinner2.getSelectedItemPosition()+"";
		String birthday = dateEdit.getText().toString().trim();
		String education = spinner3.getSelectedItemPosition() >= 0 ? educationList.get(spinner3.getSelectedItemPosition()).id+"" : "";
		String orgid = spinner4.getSelectedItemPosition() >= 0 ? departList.get(spinner4.getSelectedItemPosition()).id+"" : "";
		String email = emailEdit.getText().toString().trim();

		int cardpos = spinner1.getSelectedItemPosition();

		if (username != null && !username.equals("")) {
			
			if (cardtype != null && !cardtype.equals("")) {
				
				if (cardno != null && !cardno.equals("")) {
					
					// Only card type position 0 gets the CheckIdCard validation; any other
					// document type passes with any non-empty number.
					if (cardpos == 0 && 
					!new CheckIdCard(cardno).validate()) {
						
						Toast.makeText(mActivity, "请输入正确的身份证号码", Toast.LENGTH_SHORT).show();
						
					} else {
						
						if (sex != null && !sex.equals("")) {
							
							if (birthday != null && !birthday.equals("")) {
								
								if (education != null && !education.equals("")) {
									
									if (orgid != null && !orgid.equals("")) {
										
										if (email != null && !email.equals("")) {
											
											// All eight values go out as String extras under these
											// keys, and finish() takes this step off the back
											// stack, so pressing back on the next screen does not
											// return here.
											Intent intent = new Intent();
											intent.setClass(this, BankNamedStep2SaveActivity.class);
											intent.putExtra("username", username);
											intent.putExtra("cardtype", cardtype);
											intent.putExtra("cardno", cardno);
											intent.putExtra("sex", sex);
											intent.putExtra("birthday", birthday);
											intent.putExtra("education", education);
											intent.putExtra("orgid", orgid);
											intent.putExtra("email", email);
											startActivity(intent);
											finish();
											
										} else Toast.makeText(mActivity, "电子邮箱不能为空", Toast.LENGTH_SHORT).show();
									} else Toast.makeText(mActivity, "单位名称不能为空", Toast.LENGTH_SHORT).show();
								} else Toast.makeText(mActivity, "学历不能为空", Toast.LENGTH_SHORT).show();
							} else Toast.makeText(mActivity, "出生日期不能为空", Toast.LENGTH_SHORT).show();
						} else Toast.makeText(mActivity, "性别不能为空", Toast.LENGTH_SHORT).show();
					}
				} else Toast.makeText(mActivity, "证件号码不能为空", Toast.LENGTH_SHORT).show();
			} else Toast.makeText(mActivity, "证件类型不能为空", Toast.LENGTH_SHORT).show();
		} else  Toast.makeText(mActivity, "姓名不能为空", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Fetches one code list by its code. WEB_USER_CARD fills the card-type lists, and any other
	 * code, not only WEB_USER_XUELI, goes into the education lists.
	 */
	public void getsyscode(final String code) {

		String url = UserInfoReq.getsyscode(code);

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient(url,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {

						super.onSuccess(content);

						// A response whose code parses as PARSE_ERROR is dropped without a
						// message, leaving the lists and the spinner unchanged.
						if (JSONParser.parseJSONCode(content) != JSONParser.PARSE_ERROR) {

							try {

								JSONArray result = JSONParser
										.parseJSONData(content);

								if (code.equals("WEB_USER_CARD")) {

									// Entries are appended rather than replacing earlier ones, so
									// a second call with the same code would list each entry
									// twice.
									for (int i = 0; i < result.length(); i++) {
										RegionCat r = new RegionCat();
										r.id = result.getJSONObject(i)
												.getInt("id");
										r.codename = result.getJSONObject(i)
												.getString("codename");
										r.masterid = result.getJSONObject(i)
												.getString("masterid");
										r.masterlabel = result.getJSONObject(i)
												.getString("masterlabel");
										cardtypeList.add(r);
										// Every field is read before cardtypeList.add. An item that
										// throws JSONException is added to neither list, and
										// earlier items stay in both. The lists therefore stay
										// parallel.
										cardtypestrList.add(result
												.getJSONObject(i).getString(
														"masterlabel"));
									}
									sp1Adapter.notifyDataSetChanged();

								} else {

									for (int i = 0; i < result.length(); i++) {
										RegionCat r = new RegionCat();
										r.id = result.getJSONObject(i)
												.getInt("id");
										r.codename = result.getJSONObject(i)
												.getString("codename");
										r.masterid = result.getJSONObject(i)
												.getString("masterid");
										r.masterlabel = result.getJSONObject(i)
												.getString("masterlabel");
										educationList.add(r);
										educationstrList.add(result
												.getJSONObject(i).getString(
														"masterlabel"));
									}

									// Education shares the RegionCat type with card type. save()
									// reads educationList by the same index rule as cardtypeList.
									sp3Adapter.notifyDataSetChanged();
								}

							} catch (JSONException e) {
								// A malformed item ends the loop: items before it stay in the
								// lists, but notifyDataSetChanged is skipped.
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// Only logs the body, so the matching spinner stays empty and save() stops
						// at that field's check.
						Log.e("TAG", content);
					}

				}, AsyncHttpClient.RequestType.GET, null);
		// The request runs on the application's thread pool, so this method returns before the
		// list is loaded.
		mApp.getThreadPool().execute(asyncHttpClient);

	}

	/**
	 * Fetches the organisation list for the region name 上海, percent-encoded as UTF-8 before it
	 * goes into the URL. Each Department keeps six fields, but only departname is shown, and
	 * save() sends only its id.
	 */
	public void getdepart() {

		String url = "";
		try {
			url = UserInfoReq.getdepart(URLEncoder.encode("上海","UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported on Java, so url stays "" only if that guarantee
			// fails.
			e.printStackTrace();
		}

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient(url,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {

						super.onSuccess(content);

						if (JSONParser.parseJSONCode(content) != JSONParser.PARSE_ERROR) {

							try {

								JSONArray result = JSONParser
										.parseJSONData(content);
								// departList and departstrList grow together, one entry per array
								// element, so a spinner4 position indexes both lists.
								for (int i = 0; i < result.length(); i++) {
									Department department = new Department();
									department.id = result.getJSONObject(i).getInt("id");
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

								sp4Adapter.notifyDataSetChanged();

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// With no departments loaded, spinner4 stays empty and save() stops at the
						// organisation check once the earlier fields pass.
						Log.e("TAG", content);
					}

				}, AsyncHttpClient.RequestType.GET, null);
		mApp.getThreadPool().execute(asyncHttpClient);

	}

}
