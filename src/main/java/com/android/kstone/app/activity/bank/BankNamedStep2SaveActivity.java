/*
 * Collects a region, picked through three chained spinners, plus a street address, and posts them
 * to the server together with the personal details passed in from the previous screen. onCreate
 * reads the extras, wires the spinners and asks for the top-level list. Picking an item in one
 * spinner asks for the next level and empties the levels below it. save checks that all three
 * levels are chosen and, once the user confirms, saveInfo posts the data. On success it stores the
 * returned user record in preferences, copies it into the shared KstoneApplication.mUser and moves
 * on to BankNamedStep3Activity.
 */
package com.android.kstone.app.activity.bank;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.ThreadBaseActivity;
import com.android.kstone.app.cache.MyPreference;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.Constant;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.UserInfoReq;
import com.android.kstone.ui.AlertDialogUtil;
import com.android.kstone.ui.picker.Cityinfo;
import com.android.kstone.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankNamedStep2SaveActivity extends ThreadBaseActivity {
    private Context mActivity = this;
    protected KstoneApplication mApp;
    /**
     * Each Cityinfo list runs parallel to the String list after it: index i in both is the same
     * entry. The adapter shows the String list, so a spinner position indexes straight into the
     * Cityinfo list, and both lists must be filled and cleared together.
     */
    private List<Cityinfo> province_list = new ArrayList<Cityinfo>();
    private List<String> provincestr_list = new ArrayList<String>();
    private List<Cityinfo> city_list = new ArrayList<Cityinfo>();
    private List<String> citystr_list = new ArrayList<String>();
    private List<Cityinfo> country_list = new ArrayList<Cityinfo>();
    private List<String> countrystr_list = new ArrayList<String>();
    private EditText streetEdit;
    private Spinner  sp5;
    private Spinner  sp6;
    private Spinner  sp7;
    private ArrayAdapter<String> sp5Adapter;
    private ArrayAdapter<String> sp6Adapter;
    private ArrayAdapter<String> sp7Adapter;
    private String province_id;
    private String city_id;
    private String country_id;
    
    /**
     * Set by save() from the current selections and street text, then read by saveInfo when it
     * builds the request.
     */
    private String address;
    private String provinceid;
    private String cityid;
    private String areaid;
    private String provincename;
    private String cityname;
    private String areaname;
    
    /**
     * Copied from the intent extras in onCreate and forwarded unchanged to the save request; each
     * stays null if there are no extras or the key is absent.
     */
    private String username;
    private String cardtype;
    private String cardno;
    private String sex;
    private String birthday;
    private String education;
    private String orgid;
    private String email;
    
     
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);// 创建一个Activity的时候调用
        initCustomBankSpecActionBar("保存");
        setContentView(R.layout.activity_bank_named_step2_save);
        
        // getExtras() returns null when the activity was started with no extras, hence the check.
        Bundle bundle = getIntent().getExtras();  
        if (bundle != null) {
        	username =  bundle.getString("username");
        	cardtype = bundle.getString("cardtype");
        	cardno =   bundle.getString("cardno");
        	sex =  bundle.getString("sex");
        	birthday =  bundle.getString("birthday");
        	education =  bundle.getString("education");
        	orgid =  bundle.getString("orgid");
        	email =  bundle.getString("email");
       } 
     
        // findViews must run before getdepart, because the response handler calls
        // sp5Adapter.notifyDataSetChanged.
        findViews();
		// mApp must be set before getdepart, which submits its request through
		// mApp.getThreadPool().
		mApp = (KstoneApplication) this.getApplication();
		// Level "0" with an empty parent id asks for the top-level list that fills sp5.
		getdepart("0","");

    }
    
    private void findViews() {
        streetEdit = (EditText) findViewById(R.id.streetEdit);
        sp5 = (Spinner) findViewById(R.id.spra_5);
        sp6 = (Spinner) findViewById(R.id.spra_6);
        sp7 = (Spinner) findViewById(R.id.spra_7);
        
        // The adapter wraps provincestr_list itself, so adding to or clearing that list and then
        // calling notifyDataSetChanged refreshes the spinner.
        sp5Adapter = new ArrayAdapter<String>(mActivity,
                R.layout.mysimple_spinner_item, provincestr_list);
        sp5Adapter.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
        sp5.setAdapter(sp5Adapter);
        sp5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(
                    android.widget.AdapterView<?> parent, View view,
                    int position, long id) {
            	// Asks for the cities of the chosen province; the response replaces the city
            	// lists. The lower levels are emptied right away, so names from the previous
            	// province are neither shown nor saved while the request runs. sp6Adapter and
            	// sp7Adapter are assigned further down this method and are set by the time a
            	// selection arrives.
            	getdepart("1",province_list.get(position).getId());
                city_list.clear();
                citystr_list.clear();
                sp6Adapter.notifyDataSetChanged();
                country_list.clear();
                countrystr_list.clear();
                sp7Adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(
                    android.widget.AdapterView<?> parent) {

            }
        });
        
        
        
        
        
        sp6Adapter = new ArrayAdapter<String>(mActivity,
                R.layout.mysimple_spinner_item, citystr_list);
        sp6Adapter.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
        sp6.setAdapter(sp6Adapter);
        sp6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                    android.widget.AdapterView<?> parent, View view,
                    int position, long id) {
            	// Asks for the areas of the chosen city and empties the area level until the
            	// response refills it.
            	getdepart("2",city_list.get(position).getId());
                country_list.clear();
                countrystr_list.clear();
                sp7Adapter.notifyDataSetChanged();
            }
            @Override
            public void onNothingSelected(
                    android.widget.AdapterView<?> parent) {

            }
        });
        
        
        
        
        sp7Adapter = new ArrayAdapter<String>(mActivity,
                R.layout.mysimple_spinner_item, countrystr_list);
        sp7Adapter.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
        sp7.setAdapter(sp7Adapter);
        sp7.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Picking an area triggers no request; save() reads its position directly.
            @Override
            public void onItemSelected(
                    android.widget.AdapterView<?> parent, View view,
                    int position, long id) {
                

            }

            @Override
            public void onNothingSelected(
                    android.widget.AdapterView<?> parent) {

            }
        });
    }
    
    @Override
    protected void save() {
    	// getSelectedItemPosition() returns -1 when a spinner has no items, which gives "" here.
    	// For example, right after a new province is picked, city_list is empty, so cityid becomes
    	// "" and saving is refused.
    	provinceid = sp5.getSelectedItemPosition() >= 0 ? province_list.get(sp5.getSelectedItemPosition()).getId() : "";
    	cityid = sp6.getSelectedItemPosition() >= 0 ? city_list.get(sp6.getSelectedItemPosition()).getId() : "";
    	areaid = sp7.getSelectedItemPosition() >= 0 ? country_list.get(sp7.getSelectedItemPosition()).getId() : "";
    	provincename = sp5.getSelectedItemPosition() >= 0 ? province_list.get(sp5.getSelectedItemPosition()).getCity_name() : "";
    	cityname = sp6.getSelectedItemPosition() >= 0 ? city_list.get(sp6.getSelectedItemPosition()).getCity_name() : "";
    	areaname = sp7.getSelectedItemPosition() >= 0 ? country_list.get(sp7.getSelectedItemPosition()).getCity_name() : "";
    	address = streetEdit.getText().toString();
    	//判断
		if( provinceid == null  || provinceid.equals("") ){
			// The levels are checked in the order province, city, area, and the first missing one
			// shows the message. All three branches show the same text.
			Toast.makeText(mActivity, "地区不能为空", Toast.LENGTH_SHORT).show();
		}else if( cityid == null  || cityid.equals("") ){
			Toast.makeText(mActivity, "地区不能为空", Toast.LENGTH_SHORT).show();
		}else if( areaid == null  || areaid.equals("") ){
			Toast.makeText(mActivity, "地区不能为空", Toast.LENGTH_SHORT).show();
		}else{
			// The request is sent only if the user confirms in the dialog; nothing is saved
			// otherwise.
			AlertDialogUtil.showSystemDialog2Button(mActivity, "提示", "你确定要保存信息吗？", new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				//执行保持操作
    				saveInfo();
    			}
    		});
		}
    }
    @Override
    protected void cancel() {
    	 // Leaves the screen without sending anything.
    	 finish();
    }
    
   
    /**
     * seltype picks the level: "0" for provinces, "1" for cities under selid, "2" for areas under
     * selid. Each call shows a progress dialog, and each response path below hides it.
     */
    public void getdepart(String seltype,String selid){
    Log.i("99999999999999999999999999","99999999999999999999999 getdepart");
	 // mProgressDialog is reassigned on every call, so it refers to the dialog of the latest
	 // request.
	 mProgressDialog = ProgressDialogFragment.getInstance("default", getResources().getString(R.string.loading_text));
     mProgressDialog.show(getFragmentManager(), null);
	 // The request URL is built from the level and the parent id.
	 String url = UserInfoReq.getAddr(seltype,selid);
    final AsyncHttpClient asyncHttpClient = new AsyncHttpClient(url,
	    new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
        Log.i("99999999999999999999999999","99999999999999999999999 getdepart content:"+content);
		    super.onSuccess(content);
		    // The data array is read only when the code is not PARSE_ERROR; otherwise the dialog
		    // is simply hidden.
		    int code = JSONParser.parseJSONCode(content);
		    try{
		    	if(code != JSONParser.PARSE_ERROR){//表示无错误
				// Each element is expected to hold an integer "id" and a "name". The id is stored
				// as a String because the same ids are later passed back as parent ids and save
				// parameters.
				JSONArray result = JSONParser.parseJSONData(content);
				if(seltype.equals("0")){
					// Unlike the other levels, the province lists are not cleared first; they are
					// filled from the one request made in onCreate.
					for(int i = 0; i < result.length(); i++){
					   Cityinfo cinfo = new Cityinfo();
					   cinfo.setId(String.valueOf(result.getJSONObject(i).getInt("id")));
					   cinfo.setCity_name(result.getJSONObject(i).getString("name"));
					   province_list.add(cinfo);
					   provincestr_list.add(result.getJSONObject(i).getString("name"));
					}
					// Once sp5 has items, the spinner selects one and its listener asks for that
					// province's cities, so the chain fills itself level by level.
					sp5Adapter.notifyDataSetChanged();
				}else if(seltype.equals("1")){
					 // Clearing before refilling makes the response replace the city list instead
					 // of adding to it.
					 city_list.clear();
					 citystr_list.clear();
					 for(int i = 0; i < result.length(); i++){
						   Cityinfo cinfo = new Cityinfo();
						   cinfo.setId(String.valueOf(result.getJSONObject(i).getInt("id")));
						   cinfo.setCity_name(result.getJSONObject(i).getString("name"));
						   city_list.add(cinfo);
						   citystr_list.add(result.getJSONObject(i).getString("name"));
					 }
				   sp6Adapter.notifyDataSetChanged();
				}else if(seltype.equals("2")){
					country_list.clear();
					countrystr_list.clear();
					for(int i = 0; i < result.length(); i++){
						   Cityinfo cinfo = new Cityinfo();
					  	   cinfo.setId(String.valueOf(result.getJSONObject(i).getInt("id")));
						   cinfo.setCity_name(result.getJSONObject(i).getString("name"));
						   country_list.add(cinfo);
						   countrystr_list.add(result.getJSONObject(i).getString("name"));
					}
					sp7Adapter.notifyDataSetChanged();
			    }
		    	// The dialog is hidden on both code branches and, below, on a JSON error, so it
		    	// does not stay open after any response.
		    	hideProgressDialog();
		    } else {
		    	hideProgressDialog();
		    }
		    }catch(JSONException e){//解析JSON错误
			hideProgressDialog();
			Log.i("99999999999999999999999999","99999999999999999999999 getdepart JSONException:");
			e.printStackTrace();
		    }
		}
		
		@Override
		public void onFailure(Throwable error, String content) {
		    super.onFailure(error, content);
		    // A network failure only hides the dialog and logs; the spinners keep whatever they
		    // held before.
		    hideProgressDialog();
		    Log.e("TAG", content);
		}
	    }, AsyncHttpClient.RequestType.GET, null);
    // The request runs on the application's thread pool rather than on the calling thread.
    mApp.getThreadPool().execute(asyncHttpClient);
   }
    
    
    
    /**
     * 联网保存信息
     */
    
    public void saveInfo() {
    	// Identity fields come from the shared mUser, while realname comes from the username extra
    	// of this screen.
    	String userid = String.valueOf(KstoneApplication.mUser.id);
    	String realname = username;
    	String nickname = KstoneApplication.mUser.nickname;
    	String password = KstoneApplication.mUser.password;
    	String headpic = KstoneApplication.mUser.headpic;
    	Log.i("9999999999999999","99999999999 saceinfo userid:"+userid);
    	Log.i("9999999999999999","99999999999 saceinfo realname:"+username);
    	Log.i("9999999999999999","99999999999 saceinfo nickname:"+nickname);
    	Log.i("9999999999999999","99999999999 saceinfo headpic:"+headpic);
	 mProgressDialog = ProgressDialogFragment.getInstance("default", getResources().getString(R.string.loading_text));
     mProgressDialog.show(getFragmentManager(), null);
	    // Sends a POST whose parameters merge three sources: the extras, the region and address
	    // set by save(), and the mUser fields read above. The last argument is passed as null.
	    final AsyncHttpClient asyncHttpClient = new AsyncHttpClient(Constant.URL + "qsjy/usercenter/saveuserinfo.do",
		    new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
			    super.onSuccess(content);
			    // The dialog is hidden first, so it closes whatever the response holds.
			    hideProgressDialog();
			    Toast.makeText(mActivity, JSONParser.parseJSONMessage(content), Toast.LENGTH_SHORT).show();
			    Log.i("9999999999999999","99999999999 saceinfo content:"+content);
			    int code = JSONParser.parseJSONCode(content);
			    if(code != JSONParser.PARSE_ERROR){//表示无错误
				try {
				    // The first element of the data array is the updated user record. If the array
				    // is empty or the element is not an object, getJSONObject throws
				    // JSONException, which shows the data-error toast and keeps the user on this
				    // screen.
				    JSONArray result = JSONParser.parseJSONData(content);
				    savaLoginInfo(result.getJSONObject(0));
				    // This must follow savaLoginInfo, because initLoginStatu reads the values back
				    // from the preferences that were just written.
				    initLoginStatu();
				    Intent intent = new Intent();
					intent.setClass(mActivity, BankNamedStep3Activity.class);
					startActivity(intent);
					// Finishing removes this screen from the back stack, so Back from step 3 does
					// not return to it.
					finish(); 
					
				} catch (JSONException e) {// 解析JSON错误
				    Toast.makeText(mActivity, R.string.tips_data_error, Toast.LENGTH_SHORT).show();
				}
				
			    } else {//表示有错误 
			        Toast.makeText(mActivity, JSONParser.parseJSONMessage(content), Toast.LENGTH_SHORT).show();
			    }
			}

			@Override
			public void onFailure(Throwable error, String content) {
			    super.onFailure(error, content);
			    hideProgressDialog();
			    // On a connection failure nothing is stored, and the screen stays open so the user
			    // can try again.
			    Toast.makeText(mActivity, R.string.tips_connection_error, Toast.LENGTH_SHORT).show();
			    Log.e("TAG", content);
			}
		    }, AsyncHttpClient.RequestType.POST, UserInfoReq.saveInfo(userid, password,realname,nickname,sex,headpic,birthday, cardtype, cardno, education, orgid, provinceid, cityid, areaid, provincename, cityname, areaname, address, email, null));
	    mApp.getThreadPool().execute(asyncHttpClient);
    }
    
    public void savaLoginInfo(JSONObject jsonObject){//保存信息
		// Hands the whole record to MyPreference; initLoginStatu later reads its fields back by
		// key.
		MyPreference.getInstance(this).storeLoginInfo(jsonObject);  
    }
    
    /**
     * Marks the shared user as logged in and replaces each listed field with the stored value for
     * its key. Note that userid is read from the "tbcuserid" key, not "userid".
     */
    private void initLoginStatu(){//将保存的登录信息读入User
    			   KstoneApplication.mUser.isLogin = true;
    			   KstoneApplication.mUser.userid = MyPreference.getInstance(this).getLoginInfo("tbcuserid");
    			   // Integer.parseInt throws NumberFormatException if the stored id is not a
    			   // decimal integer.
    			   KstoneApplication.mUser.id = Integer.parseInt(MyPreference.getInstance(this).getLoginInfo("id"));
    			   KstoneApplication.mUser.realname = MyPreference.getInstance(this).getLoginInfo("realname");
    			   KstoneApplication.mUser.nickname = MyPreference.getInstance(this).getLoginInfo("nickname");
    			   KstoneApplication.mUser.password = MyPreference.getInstance(this).getLoginInfo("password");
    			   KstoneApplication.mUser.address = MyPreference.getInstance(this).getLoginInfo("address");
    			   KstoneApplication.mUser.areaname = MyPreference.getInstance(this).getLoginInfo("areaname");
    			   KstoneApplication.mUser.birthday = MyPreference.getInstance(this).getLoginInfo("birthday");
    			   KstoneApplication.mUser.education = MyPreference.getInstance(this).getLoginInfo("education");
    			   KstoneApplication.mUser.userphone = MyPreference.getInstance(this).getLoginInfo("userphone");
    			   KstoneApplication.mUser.cardno = MyPreference.getInstance(this).getLoginInfo("cardno");
    			   KstoneApplication.mUser.provinceid = MyPreference.getInstance(this).getLoginInfo("provinceid");
    			   KstoneApplication.mUser.cityid = MyPreference.getInstance(this).getLoginInfo("cityid");
    			   KstoneApplication.mUser.areaid = MyPreference.getInstance(this).getLoginInfo("areaid");
    			   KstoneApplication.mUser.orgid = MyPreference.getInstance(this).getLoginInfo("orgid");
    			   KstoneApplication.mUser.email = MyPreference.getInstance(this).getLoginInfo("email");
    			   KstoneApplication.mUser.sex = MyPreference.getInstance(this).getLoginInfo("sex");
    			   KstoneApplication.mUser.cardtype = MyPreference.getInstance(this).getLoginInfo("cardtype");
    			   KstoneApplication.mUser.headpic = MyPreference.getInstance(this).getLoginInfo("headpic");
    			   KstoneApplication.mUser.integraltotal = MyPreference.getInstance(this).getLoginInfo("integraltotal");
    }
}
