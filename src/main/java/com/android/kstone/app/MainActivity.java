/*
 * Main screen that hosts four tab fragments, switched by a RadioGroup through FragmentTabAdapter.
 * Each tab switch rebuilds the action bar: tab 1 gets a bar showing the cart count, and the others
 * get a custom title bar. Login state lives in KstoneApplication.mUser. initLoginStatu fills it
 * from MyPreference or blanks it, and sets which title-bar buttons show. That refresh runs on
 * resume, on every title-bar rebuild, and when a local ACTION_LOGININFO_REFRESH broadcast arrives.
 * The left button opens the QR scanner, and a scan result is posted to the server on the inherited
 * thread pool. Back needs two presses within 2 seconds to close.
 */
package com.android.kstone.app;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kstone.app.activity.LoginActivity;
import com.android.kstone.app.activity.base.ThreadBaseActivity;
import com.android.kstone.app.activity.convert.ConvertAddShopCardActivity;
import com.android.kstone.app.activity.zxing.MipcaCaptureActivity;
import com.android.kstone.app.adapter.FragmentTabAdapter;
import com.android.kstone.app.cache.MyPreference;
import com.android.kstone.app.fragment.ConvertFragment;
import com.android.kstone.app.fragment.HomeFragment;
import com.android.kstone.app.fragment.MeFragment;
import com.android.kstone.app.fragment.MoreFragment;
import com.android.kstone.app.fragment.custom.LoginOutDialogFragment;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.UserInfoReq;
import com.android.kstone.util.JSONParser;
import com.android.kstone.util.KStonePreference;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 *
 */
public class MainActivity extends ThreadBaseActivity implements View.OnClickListener {
    private RadioGroup rgs;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Index of the visible tab, 0 to 3, written by the adapter listener and read by onResume and
     * initLoginStatu.
     */
    private int current = 0;
    private ImageButton leftBtn;
    private ImageButton rightBtn;
    private ImageButton user_status;
    private FrameLayout user_statusframe;
    private TextView rightText2;
    private TextView textView;
    private LoginOutDialogFragment mLogoutDialog;
    
    private LocalBroadcastManager mBroadcastManager;//本地广播
    private BroadcastReceiver mLoginInfoReceiver;
    public static final String ACTION_LOGININFO_REFRESH="com.android.kstone.app.logininfo";
    
    private MeFragment meFragment;
    private int cardNum=0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	isRootActivity=true;
        super.onCreate(savedInstanceState);
        // Called before setContentView because the title bar is inflated on its own and set on the
        // ActionBar. The call also assigns the button fields that initLoginStatu uses.
        initCustomActionBar(R.string.app_name);
        initBroadcastListener();
        setContentView(R.layout.activity_main);

        meFragment=new MeFragment();
        Fragment tab1 = new HomeFragment();
        Fragment tab2 = new ConvertFragment();
        // The same MeFragment instance is kept in meFragment so the broadcast receiver can call
        // initUserInfo on the fragment actually shown.
        Fragment tab3 = meFragment;
        Fragment tab4 = new MoreFragment();
        // The order of adding fixes the indexes that the listener below maps to titles: 0 home, 1
        // convert, 2 me, 3 more.
        fragments.add(tab1);
        fragments.add(tab2);
        fragments.add(tab3);
        fragments.add(tab4);
        rgs = (RadioGroup) findViewById(R.id.tabs_rg);
        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(MainActivity.this,fragments,R.id.tabRealContent,rgs);
        // 获取当前展示的是第几个页面
        tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener(){
            @Override
            public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,int checkedId, int index) {
                System.out.println("Extra---- " + index+ " checked!!! ");
                current=index;
                // Tab 1 gets the cart-count bar from initActionbar. Every other tab gets the
                // custom title bar with its own title string, which also reapplies the
                // login-dependent buttons.
                if(index==0){
                	initCustomActionBar(R.string.app_name);
                }else if(index==1){
                	initActionbar();
                }else if(index==2){
                	initCustomActionBar(R.string.me);
                }else if(index==3){
                	initCustomActionBar(R.string.more);
                }
            }
        });
    }
    
    @Override  
    protected void onResume()  
    {  
        super.onResume();  
        // Outside tab 1, login status is refreshed only when no fragment is left on the back
        // stack. On tab 1 the cart bar is rebuilt instead, so the count is re-read from
        // preferences.
        if(current!=1){
        	if(getFragmentManager().getBackStackEntryCount() == 0){//无未关闭的fragment
        		initLoginStatu();
        	}
        }
        if(current==1){
        	initActionbar();
        }
    }  
    
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Pairs with the registration made in initBroadcastListener during onCreate.
		mBroadcastManager.unregisterReceiver(mLoginInfoReceiver);//注销广播监听
	}
    
	private void initBroadcastListener(){
		mBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(ACTION_LOGININFO_REFRESH);
        
        mLoginInfoReceiver=new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
            	Log.e("----------------", ">>>>>>>>>>>>>");
                if(intent.getAction().equals(ACTION_LOGININFO_REFRESH)){//重新更新登录信息
                	initLoginStatu();
                	if(meFragment!=null){
                		// Null check before telling the Me tab to reload its user data from the
                		// refreshed mUser.
                		meFragment.initUserInfo();
                	}
                }
            }

        };
        mBroadcastManager.registerReceiver(mLoginInfoReceiver,intentFilter);
	}
	
    private void initLoginStatu(){
        // Every field is re-read from MyPreference on each call. An "id" value that is not a
        // decimal integer makes Integer.parseInt throw NumberFormatException.
        if(KstoneApplication.mUser.isLogin){//用户登录过了，直接赋值真实值
        	KstoneApplication.mUser.id=Integer.parseInt(MyPreference.getInstance(this).getLoginInfo("id"));
        	KstoneApplication.mUser.userid=MyPreference.getInstance(this).getLoginInfo("tbcuserid");
        	KstoneApplication.mUser.realname=MyPreference.getInstance(this).getLoginInfo("realname");
        	KstoneApplication.mUser.nickname=MyPreference.getInstance(this).getLoginInfo("nickname");
        	KstoneApplication.mUser.password=MyPreference.getInstance(this).getLoginInfo("password");
        	KstoneApplication.mUser.address=MyPreference.getInstance(this).getLoginInfo("address");
        	KstoneApplication.mUser.areaname=MyPreference.getInstance(this).getLoginInfo("areaname");
        	KstoneApplication.mUser.birthday=MyPreference.getInstance(this).getLoginInfo("birthday");
        	KstoneApplication.mUser.education=MyPreference.getInstance(this).getLoginInfo("education");
        	KstoneApplication.mUser.userphone=MyPreference.getInstance(this).getLoginInfo("userphone");
        	KstoneApplication.mUser.cardno=MyPreference.getInstance(this).getLoginInfo("cardno");
        	KstoneApplication.mUser.provinceid=MyPreference.getInstance(this).getLoginInfo("provinceid");
        	KstoneApplication.mUser.cityid=MyPreference.getInstance(this).getLoginInfo("cityid");
        	KstoneApplication.mUser.areaid=MyPreference.getInstance(this).getLoginInfo("areaid");
        	KstoneApplication.mUser.orgid=MyPreference.getInstance(this).getLoginInfo("orgid");
        	KstoneApplication.mUser.email=MyPreference.getInstance(this).getLoginInfo("email");
        	KstoneApplication.mUser.sex=MyPreference.getInstance(this).getLoginInfo("sex");
        	KstoneApplication.mUser.cardtype=MyPreference.getInstance(this).getLoginInfo("cardtype");
        	KstoneApplication.mUser.headpic=MyPreference.getInstance(this).getLoginInfo("headpic");
        	KstoneApplication.mUser.integraltotal=MyPreference.getInstance(this).getLoginInfo("integraltotal");
        	// When logged in, the login button is hidden. On the Me tab (index 2), rightText2
        	// shows, and it opens the logout dialog. On the other tabs, the user-status frame
        	// shows, and its button jumps to the Me tab.
        	rightBtn.setVisibility(View.GONE);
        	if(current==2){//是个人中心页面
        		user_statusframe.setVisibility(View.GONE);
        		rightText2.setVisibility(View.VISIBLE);
        	}else{
        		user_statusframe.setVisibility(View.VISIBLE);
        		rightText2.setVisibility(View.GONE);
        	}
        }else{
	    	// When logged out, the id is reset to 0 and every string field to "".
	    	KstoneApplication.mUser.id=0;
	    	KstoneApplication.mUser.userid="";
	    	KstoneApplication.mUser.realname="";
	    	KstoneApplication.mUser.nickname="";
	    	KstoneApplication.mUser.password="";
	    	KstoneApplication.mUser.address="";
	    	KstoneApplication.mUser.areaname="";
	    	KstoneApplication.mUser.birthday="";
	    	KstoneApplication.mUser.education="";
	    	KstoneApplication.mUser.userphone="";
	    	KstoneApplication.mUser.cardno="";
	    	KstoneApplication.mUser.provinceid="";
	    	KstoneApplication.mUser.cityid="";
	    	KstoneApplication.mUser.areaid="";
	    	KstoneApplication.mUser.orgid="";
	    	KstoneApplication.mUser.email="";
	    	KstoneApplication.mUser.sex="";
	    	KstoneApplication.mUser.cardtype="";
	    	KstoneApplication.mUser.headpic="";
	    	KstoneApplication.mUser.integraltotal="";
	    	
	    	// These guards leave the views untouched if initCustomActionBar has not yet assigned
	    	// them.
	    	if(user_statusframe!=null){
	    		user_statusframe.setVisibility(View.GONE);
	    	}
	    	if(rightBtn!=null){
	    		rightBtn.setVisibility(View.VISIBLE);
	    	}
	    	if(rightText2!=null){
	    		rightText2.setVisibility(View.GONE);
	    	}
        }
    }
    
    /**
     * Each call inflates a new title bar and reassigns the view fields, so they always point at
     * the bar currently shown. Every clickable view is routed to onClick. The closing
     * initLoginStatu call makes the new bar's buttons match the login state.
     */
    protected void initCustomActionBar(int title) {
    	ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT,Gravity.CENTER);
		View viewTitleBar = getLayoutInflater().inflate(R.layout.ui_custom_actionbar, null);
		Button leftSpace=(Button) viewTitleBar.findViewById(R.id.leftspace);
		leftSpace.setOnClickListener(this);
		leftBtn = (ImageButton) viewTitleBar.findViewById(R.id.leftbtn);
		leftBtn.setOnClickListener(this);
		rightBtn = (ImageButton) viewTitleBar.findViewById(R.id.rightbtn);
		rightBtn.setOnClickListener(this);
		user_statusframe=(FrameLayout) viewTitleBar.findViewById(R.id.user_statusframe);
		user_statusframe.setOnClickListener(this);
		user_status=(ImageButton) viewTitleBar.findViewById(R.id.user_status);
		user_status.setOnClickListener(this);
		rightText2 = (TextView) viewTitleBar.findViewById(R.id.rightbtn2);
		rightText2.setOnClickListener(this);
		textView = (TextView) viewTitleBar.findViewById(R.id.textView);
		textView.setText(title);
		getActionBar().setDisplayShowHomeEnabled(false); 
		getActionBar().setDisplayShowTitleEnabled(false); 
		// setDisplayOptions with only DISPLAY_SHOW_CUSTOM clears the other display flags, leaving
		// just the custom view.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); 
		getActionBar().setDisplayShowCustomEnabled(true); 
		getActionBar().setCustomView(viewTitleBar,lp); 
		
		initLoginStatu();
	}
    
    /**
     * Sums item quantities in the stored cart string. Entries are comma-separated, each entry's
     * fields are pipe-separated, and field 4 is added. The last character is dropped first.
     * Example: "a|b|c|d|2,e|f|g|h|3," becomes "a|b|c|d|2,e|f|g|h|3", giving 2 + 3 = 5. Entries
     * with fewer than 5 fields are skipped, and a non-numeric field 4 throws
     * NumberFormatException.
     */
    private void initActionbar(){
		cardNum=0;
		String shopCard=KStonePreference.getShopCard(this);
		if(shopCard!=null && !shopCard.equals("") && shopCard.length()>=1){
			shopCard=shopCard.substring(0, shopCard.length()-1);
		}
		if(shopCard!=null && !shopCard.equals("")){
			String[] shopCardArray = shopCard.split(",");
			if(shopCardArray!=null && shopCardArray.length>0){
				for(int i=0;i<shopCardArray.length;i++){
					// The pipe is escaped because split takes a regular expression.
					String[] item_array=shopCardArray[i].split("\\|");
					if(item_array!=null && item_array.length>4){
						String num=item_array[4];
						cardNum+=Integer.valueOf(num);
					}
				}
			}
		}
		// The computed total is handed to the base class's convert-tab bar builder.
		initCustomConvertActionBar(false,0,cardNum);
    }
    
    /**
     * Users who are not logged in are sent to the login screen. Otherwise the cart screen opens
     * with a slide-in animation.
     */
    @Override
    protected void showcard(){
	    if(!KstoneApplication.mUser.isLogin){
	    	Intent intent=new Intent();
	    	intent.setClass(MainActivity.this, LoginActivity.class);
	    	MainActivity.this.startActivity(intent);
	    }else{
			Intent intent=new Intent();
	    	intent.setClass(MainActivity.this, ConvertAddShopCardActivity.class);
	    	MainActivity.this.startActivity(intent);
	    	MainActivity.this.overridePendingTransition(R.anim.slide_left_in_new,R.anim.slide_left_out_new);
	    }
    }
	  
	/**
	 * True during the 2-second window after the first back press; mHandler sets it back to false.
	 */
	boolean isExit=false;

	@Override
	public void onClick(View v) {
		// The left button and the left spacer share one action: the login screen when logged out,
		// otherwise the QR scanner started for a result.
		if ((v.getId() == R.id.leftbtn)||(v.getId() == R.id.leftspace)) {
			if(!KstoneApplication.mUser.isLogin){
		    	Intent intent=new Intent();
		    	intent.setClass(MainActivity.this, LoginActivity.class);
		    	MainActivity.this.startActivity(intent);
		    }else{
				//打开扫描二维码
		    	Intent intent=new Intent();
				intent.setClass(MainActivity.this, MipcaCaptureActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
		    } 
		} else if (v.getId() == R.id.rightbtn) {
			Intent intent=new Intent(MainActivity.this, LoginActivity.class);
			startActivity(intent);
		}else if (v.getId() == R.id.rightbtn2) {
			right();
		}else if (v.getId() == R.id.user_status) {
			// Toggling the Me tab's radio button switches tabs through the RadioGroup, which in
			// turn fires the adapter listener.
			RadioButton rb = (RadioButton) rgs.findViewById(R.id.tab_rb3);
			rb.toggle();
		}
	}
	
    private static final int SCANNIN_GREQUEST_CODE = 1;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case SCANNIN_GREQUEST_CODE:
            // A request is sent only for RESULT_OK with a non-empty "result" extra.
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("result");
	            if (!TextUtils.isEmpty(scanResult)) {
	            	scanCode(scanResult);
	            }
            }
            break;
		default:
			break;
        }
    }
    
    /**
     * Posts the user id (the int id as a string), password and scanned code through
     * UserInfoReq.scanCode while a progress dialog is shown. It runs on mThreadPool, which is
     * inherited from ThreadBaseActivity.
     */
    private void scanCode(String code){
    	String userid=String.valueOf(KstoneApplication.mUser.id);
		String password=KstoneApplication.mUser.password;
	    mProgressDialog = ProgressDialogFragment.getInstance("default",getResources().getString(R.string.loading_text));
        mProgressDialog.show(getFragmentManager(),null);
    	AsyncHttpClient asyncHttpClient=new AsyncHttpClient(UserInfoReq.scanCode(userid,password,code), new AsyncHttpResponseHandler(){
	 		@Override
	 		public void onSuccess(String content) {
	 			super.onSuccess(content);
	 			hideProgressDialog();
		    	// Whichever code parseJSONCode returns, the user sees the server's parsed message.
		    	// A network failure shows the connection-error string instead.
		    	if(JSONParser.parseJSONCode(content)==JSONParser.PARSE_ERROR){
		    		Toast.makeText(MainActivity.this, JSONParser.parseJSONMessage(content), Toast.LENGTH_SHORT).show();
		    	}else{
		    		Toast.makeText(MainActivity.this, JSONParser.parseJSONMessage(content), Toast.LENGTH_SHORT).show();
		    	}
	 		}
	 		@Override
	 		public void onFailure(Throwable error, String content) {
	 			super.onFailure(error, content);
	 			hideProgressDialog();
	 			Toast.makeText(MainActivity.this, R.string.tips_connection_error, Toast.LENGTH_SHORT).show();
	 			Log.e("TAG",content);
	 		}
    	},AsyncHttpClient.RequestType.POST,null);
    	mThreadPool.execute(asyncHttpClient);
    }
    
	@Override
	public void hideProgressDialog(){
		if(mProgressDialog!=null){
			// dismissAllowingStateLoss does not throw if the callback arrives after the activity's
			// state has been saved.
			mProgressDialog.dismissAllowingStateLoss();
		}
	}
    
	@Override
	protected void right(){
		mLogoutDialog=LoginOutDialogFragment.getInstance();
		mLogoutDialog.show(getFragmentManager(),null);
	}
  
	/**
	 * Receives the delayed message sent by exit() and closes the double-press window.
	 */
	Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
                super.handleMessage(msg);
                isExit = false;
        }
};

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
	  boolean flag=false;
	  // The back key is always routed to exit() and never reaches super.onKeyDown; the method then
	  // returns false.
	  if (keyCode == KeyEvent.KEYCODE_BACK ) {
		  exit();
	  } else {
		  flag= super.onKeyDown(keyCode, event);
	  }
	  return flag;
  }
  
/**
 * The first press sets isExit, shows a toast and posts a message that clears the flag after 2000
 * ms. A second press inside that window finishes the activity. A press after the window starts the
 * cycle again.
 */
public void exit() {  
        if (!isExit) {  
                isExit = true;  
                Toast.makeText(getApplicationContext(), R.string.system_exit,Toast.LENGTH_SHORT).show();  
               
                mHandler.sendEmptyMessageDelayed(0, 2000); 
        } else {  
                finish();  
        }  
} 

}
