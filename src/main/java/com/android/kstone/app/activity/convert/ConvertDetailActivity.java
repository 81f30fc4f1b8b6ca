/*
 * Shows one gift item that can be exchanged, from loading its details through adding it to the
 * cart, exchanging it, marking it as a favorite and sharing it. onCreate reads the "id" extra,
 * binds the views and posts a detail request. The success handler of that request fills the item
 * fields (title, content, picture URL, price, limit, coupon flag, exchange count) that later
 * actions reuse. Plus and minus step the quantity box, and add-to-cart stores an entry through
 * KStonePreference; initActionbar then recounts the stored cart total for the action bar. Exchange
 * first fetches the user's addresses, stores a temporary cart entry keyed by the current time, and
 * opens either the confirm-order screen or the address-selection screen. Favorite toggling follows
 * collectflag, and sharing uses shareBitMap, which is downloaded in the background once the
 * details arrive.
 */
package com.android.kstone.app.activity.convert;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.R;
import com.android.kstone.app.activity.LoginActivity;
import com.android.kstone.app.activity.base.ThreadBaseActivity;
import com.android.kstone.app.cache.MyPreference;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.Constant;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.ConvertReq;
import com.android.kstone.req.CourseInfoReq;
import com.android.kstone.ui.AlertDialogUtil;
import com.android.kstone.util.ImageUtil;
import com.android.kstone.util.JSONParser;
import com.android.kstone.util.KStonePreference;
import com.android.kstone.util.MMAlert;
import com.android.kstone.util.share.WeixinUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvertDetailActivity extends ThreadBaseActivity{
	/**
	 * Held so that anonymous dialog and HTTP handlers can reach the activity, since inside them
	 * `this` is the handler.
	 */
	private Context mContext = this;
	
	private Button addcard_btn;
	private Button convert_btn;
	private Button plusBtn;
	private Button minusBtn;
	private EditText numberEdit;
	private TextView titleText;
	private TextView descText;
	private TextView priceText;
	private ImageButton share_btn;
	private ImageButton shoucang_btn;
	private TextView pepoleNumText;
	private ImageView image;
	
	/**
	 * Response key names from R.array.convert_field. getGiftDetail reads indexes 1 through 9, so
	 * the array needs at least ten entries.
	 */
	private String[] field;
	/**
	 * Step used by plus and minus: with 1, pressing plus on "3" gives "4".
	 */
	private int quantityUnit = 1;
	/**
	 * Gift id taken from the intent extras and sent with every request and cart entry. It stays
	 * null when the activity starts without extras.
	 */
	private String id;
	/**
	 * This field and the eight after it are filled only by a successful getGiftDetail response.
	 * Until then they are null, so a cart or exchange action taken earlier carries nulls.
	 */
	private String title;
	private String contentp;
	private String picurl;
	private String price;
	private String awardlimit;
	private String awardtype;
	private String awardquantity;
	private String isqoupon;
	private String exchangecount;
	/**
	 * Sum of the quantities over all stored cart entries. initActionbar resets and recomputes it
	 * each time.
	 */
	private int cardNum = 0;
	/**
	 * True when the item is a favorite. The server sets it in getGiftDetail, and the two favorite
	 * responses flip it. The favorite button reads it to choose between the add request and the
	 * remove request.
	 */
	private boolean collectflag;
	/**
	 * Collection type sent with both the add-favorite and remove-favorite requests.
	 */
	private String coltype = "2";

	private IWXAPI wxApi;
	/**
	 * Written by the background download in getBitmap and recycled in onDestroy. While it is null,
	 * sharing falls back to the launcher icon.
	 */
	private Bitmap shareBitMap;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_convert_detail);
		// Loaded before the detail request is posted, because parsing the response indexes into
		// this array.
		this.field = this.getResources().getStringArray(R.array.convert_field);
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			this.id = bundle.getString("id");
		}
		
		// Must run before getGiftDetail, because the response handler writes into these views.
		this.findViews();
		
		this.getGiftDetail();
		

		// The registered API object is what wechatShare later sends requests through.
		wxApi = WXAPIFactory.createWXAPI(this, WeixinUtil.APP_ID);
		wxApi.registerApp(WeixinUtil.APP_ID);
	}
	/**
	 * Counts the cart quantities from the stored string. Entries are split on commas and fields on
	 * '|', and the quantity sits at index 4. For example, "a|b|c|d|2,e|f|g|h|3," loses its last
	 * character, splits into two entries, and gives cardNum 5. Entries with five fields or fewer
	 * are skipped.
	 */
	private void initActionbar(){
		this.cardNum = 0;
		
		String shopCard = KStonePreference.getShopCard(this.mContext);
		if(shopCard != null && !shopCard.equals("") && shopCard.length() >= 1){
			// Drops the final character before splitting, which assumes the stored string ends
			// with one extra trailing character such as a comma.
			shopCard = shopCard.substring(0, shopCard.length() - 1);
			if(shopCard != null && !shopCard.equals("")){
				String[] shopCardArray = shopCard.split(",");
				if(shopCardArray != null && shopCardArray.length > 0){
					for(int i = 0; i < shopCardArray.length; i ++){
						String[] item_array = shopCardArray[i].split("\\|");
						if(item_array != null && item_array.length > 4){
							String num = item_array[4];
							this.cardNum = this.cardNum + Integer.valueOf(num);
						}
					}
				}
			}
		}
		
		
		// Rebuilds the base class's custom action bar with the fresh total, so the cart badge
		// matches the stored entries.
		this.initCustomConvertActionBar(0,cardNum);
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Recounting here makes the badge current again after returning from the cart, order or
		// address screens.
		this.initActionbar();
	}
	private void findViews(){
		this.addcard_btn = (Button)this.findViewById(R.id.addcard_btn);
		this.addcard_btn.setOnClickListener(this);
		
		this.convert_btn = (Button)this.findViewById(R.id.convert_btn);
		this.convert_btn.setOnClickListener(this);
		
		this.minusBtn = (Button)this.findViewById(R.id.minusBtn);
		this.plusBtn = (Button)this.findViewById(R.id.plusBtn);
		this.minusBtn.setOnClickListener(this);
		this.plusBtn.setOnClickListener(this);
		this.numberEdit = (EditText)this.findViewById(R.id.numberEdit);
		this.titleText = (TextView)this.findViewById(R.id.titleText);
		this.descText = (TextView)this.findViewById(R.id.descText);
		this.priceText = (TextView)this.findViewById(R.id.priceText);
		this.share_btn = (ImageButton)this.findViewById(R.id.share_btn);
		this.shoucang_btn = (ImageButton)this.findViewById(R.id.shoucang_btn);
		this.share_btn.setOnClickListener(this);
		this.shoucang_btn.setOnClickListener(this);

		this.image = (ImageView)this.findViewById(R.id.image);
		this.pepoleNumText = (TextView)this.findViewById(R.id.pepoleNumText);
	}
	/**
	 * Action bar right button. A guest gets a two-button dialog whose confirm action opens login,
	 * and a logged-in user goes to the cart screen with a slide animation.
	 */
	@Override
	protected void right(){
		
		if (!KstoneApplication.mUser.isLogin) {
			 AlertDialogUtil.showSystemDialog2Button(mContext,
					 "警告",
					 "你需要先登录",
					 new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.setClass(ConvertDetailActivity.this.mContext, LoginActivity.class);
					ConvertDetailActivity.this.startActivity(intent);
				}
			});
		} else {
			Intent intent = new Intent();
			intent.setClass(this, ConvertAddShopCardActivity.class);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.slide_left_in_new, R.anim.slide_left_out_new);
		} 
	}
	
	/**
	 * Reads the quantity box and stores a cart entry built from the loaded item fields. The action
	 * bar is refreshed only when the quantity is positive; zero gets the same "enter a valid
	 * quantity" toast as an empty box.
	 */
	private void addcard(){
		String num = this.numberEdit.getText().toString();
		if(num == null || num.equals("")){
			Toast.makeText(this.mContext, "请输入有效数量", Toast.LENGTH_LONG).show();
			return;
		}
		int numint = Integer.valueOf(num);
		Log.i("999999999999999999999999999999", "99999999999999999999999999 convertdetail numint:" + numint);
		if(numint > 0){
			KStonePreference.addShopCard(this.id, this.title, this.contentp, this.price, String.valueOf(numint),this.awardlimit, this.isqoupon, this.picurl, this.mContext);
			this.initActionbar();
		}
		else{
			Toast.makeText(this.mContext, "请输入有效数量", Toast.LENGTH_LONG).show();
		}
			
	}
	
	/**
	 * Same validation as addcard, but stores the entry under the given preName instead of the main
	 * cart. It returns whether the entry was stored, so getUserAddress can stop before navigating
	 * when the quantity is invalid.
	 */
	private boolean addcardTemp(String preName){
		String num = this.numberEdit.getText().toString();
		if(num == null || num.equals("")){
			Toast.makeText(this.mContext, "请输入有效数量", Toast.LENGTH_LONG).show();
			return false;
		}
		
		int numint = Integer.valueOf(num);
		Log.i("999999999999999999999999999999", "99999999999999999999999999 convertdetail numint:" + numint);
		if(numint > 0){
			KStonePreference.addShopCardTemp(this.id, this.title, this.contentp, this.price, String.valueOf(numint),this.awardlimit, this.isqoupon, this.picurl, this.mContext,preName);
			return true;
		}
		else{
			Toast.makeText(this.mContext, "请输入有效数量", Toast.LENGTH_LONG).show();
			return false;
		}
			
	}

	
	@Override
	public void onClick(View v) {
		// The base class sees the click first; the switch below then handles only this screen's
		// buttons.
		super.onClick(v);
		int vid = v.getId();
		switch(vid){
		case R.id.minusBtn:{
			this.minus();
			break;
		}
		case R.id.plusBtn:{
			this.plus();
			break;
		}
		// Menu index 0 shares to a chat session and index 1 to the timeline. Both go through
		// wechatShare with the index as its flag.
		case R.id.share_btn:{
			MMAlert.showAlert(this, "", 
					new String[]{"微信好友","微信朋友圈"}, 
					null, 
					new MMAlert.OnAlertSelectId() {

				@Override
				public void onClick(int whichButton) {
					switch (whichButton) {
					case 0:{
						ConvertDetailActivity.this.wechatShare(0);
						break;
					}
					case 1:{
						ConvertDetailActivity.this.wechatShare(1);
						break;
					}
					}
				}
			}, null);
			break;
		}
		// Needs login. When logged in, the current collectflag picks removal or addition. The icon
		// and flag change only inside the response handler, not here.
		case R.id.shoucang_btn:{
			if (!KstoneApplication.mUser.isLogin) {
				 AlertDialogUtil.showSystemDialog2Button(mContext,
						 "警告",
						 "你需要先登录",
						 new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(ConvertDetailActivity.this.mContext, LoginActivity.class);
						ConvertDetailActivity.this.startActivity(intent);
					}
				});
			} else {
				if (this.collectflag ){
					this.coursecollectre();
				}else{
					this.courseCollect();
				}
				
			}
			break;
		}
		case R.id.addcard_btn:{
			if (!KstoneApplication.mUser.isLogin) {
				AlertDialogUtil.showSystemDialog2Button(mContext,
						"警告",
						"你需要先登录",
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(ConvertDetailActivity.this.mContext, LoginActivity.class);
						ConvertDetailActivity.this.startActivity(intent);
					}
				});
			} else {
				this.addcard();
			}
			break;
		}
		// Exchange starts with the address lookup, whose response decides which screen to open.
		case R.id.convert_btn:{
			if (!KstoneApplication.mUser.isLogin) {
				AlertDialogUtil.showSystemDialog2Button(mContext,
						"警告",
						"你需要先登录",
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(ConvertDetailActivity.this.mContext, LoginActivity.class);
						ConvertDetailActivity.this.startActivity(intent);
					}
				});
			} else {
				this.getUserAddress();
			}
			break;
		}
		}
		
	}
	
	/**
	 * Lowers the quantity by quantityUnit without going below zero. An empty box becomes "0", "1"
	 * becomes "0" and "3" becomes "2". The cursor then moves to the end of the text.
	 */
	private void minus(){
		String str = this.numberEdit.getText().toString().trim();
		if(str.length() == 0){
			this.numberEdit.setText("0");
		}else if(str.length() > 0 && this.isDigit(str)){
			int amount = Integer.valueOf(str);
			if(amount == 0){
				this.numberEdit.setText("0");
			}else if(amount <= this.quantityUnit){
				this.numberEdit.setText("0");
			}else{
				this.numberEdit.setText(String.valueOf(amount - this.quantityUnit));
			}
		}
		this.numberEdit.setSelection(this.numberEdit.getText().length());
	}
	
	/**
	 * An empty box becomes "1", and otherwise the unit is added, so "4" becomes "5". Text rejected
	 * by isDigit is left unchanged. The cursor then moves to the end of the text.
	 */
	private void plus(){
		String str = this.numberEdit.getText().toString().trim();
		if(str.length() == 0){
			this.numberEdit.setText("1");
		}else if(str.length() > 0 && this.isDigit(str)){
			int amount = Integer.valueOf(str);
			this.numberEdit.setText(String.valueOf(this.quantityUnit + amount));
		}
		this.numberEdit.setSelection(this.numberEdit.getText().length());
	}
	
	/**
	 * Accepts any non-null, non-empty string that does not start with a dot; the remaining
	 * characters are not inspected.
	 */
	private boolean isDigit(String str){
		return str != null && !"".equals(str) && !str.startsWith(".");
	}
	
	/**
	 * Adds the item to favorites. Credentials come from MyPreference, and the id and coltype are
	 * built into the URL with no request body. The progress dialog is shown before the request and
	 * hidden on both success and failure.
	 */
	public void courseCollect(){
		String userid = MyPreference.getInstance(this).getLoginInfo("id");
		String password = MyPreference.getInstance(this).getLoginInfo("password");
		
		mProgressDialog = ProgressDialogFragment.getInstance("default", getResources().getString(R.string.loading_text));
		mProgressDialog.show(getFragmentManager(), null);
		
    	final String url = CourseInfoReq.courseCollect(userid,password,String.valueOf(this.id),coltype);
    	
    	AsyncHttpClient asyncHttpClient = new AsyncHttpClient(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.i("9999999999999999999999", "9999999999999999 ConvertDetailActivity courseCollect content :" + content);

				// Any code other than PARSE_ERROR counts as success: the flag becomes true and the
				// liked icon is shown. Otherwise the server's message is toasted.
				if (JSONParser.parseJSONCode(content) != JSONParser.PARSE_ERROR) {
					try {
						Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
						collectflag = true;
						shoucang_btn.setImageResource(R.drawable.smiley_66);
					} catch (Exception e) {
						hideProgressDialog();
						e.printStackTrace();
					} 
				} else {
					
					Toast.makeText(mContext, JSONParser.parseJSONMessage(content), Toast.LENGTH_SHORT).show();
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
		
		// The request runs on the application's thread pool, so this method returns before any
		// response arrives.
		mApp.getThreadPool().execute(asyncHttpClient);
	}
	
	/**
	 * Removes the item from favorites. It mirrors courseCollect, but takes credentials from
	 * KstoneApplication.mUser, and a success resets the flag and restores the unliked icon.
	 */
	public void coursecollectre(){
		String userId = String.valueOf(KstoneApplication.mUser.id);
		String password = KstoneApplication.mUser.password;
		
		mProgressDialog = ProgressDialogFragment.getInstance("default", getResources().getString(R.string.loading_text));
		mProgressDialog.show(getFragmentManager(), null);
		
    	final String url = CourseInfoReq.coursecollectre(userId,password,
    			String.valueOf(this.id),coltype);
    	
    	AsyncHttpClient asyncHttpClient = new AsyncHttpClient(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.i("9999999999999999999999", "9999999999999999 coursecollectre content :" + content);

				if (JSONParser.parseJSONCode(content) != JSONParser.PARSE_ERROR) {
					try {
						collectflag = false;
						shoucang_btn.setImageResource(R.drawable.btn_like_exchange);
						Toast.makeText(mContext, "取消收藏成功", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						hideProgressDialog();
						e.printStackTrace();
					} 
				} else {
					
					Toast.makeText(mContext, JSONParser.parseJSONMessage(content), Toast.LENGTH_SHORT).show();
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
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Frees the downloaded share image once the screen is gone. The isRecycled check avoids
		// recycling it a second time.
		if(this.shareBitMap != null && !this.shareBitMap.isRecycled()){
			this.shareBitMap.recycle();
			this.shareBitMap = null;
		}
	}
	
	/**
	 * Posts the stored credentials to fetch the user's addresses, then routes the exchange. Every
	 * route first stores a temporary cart entry and stops if the quantity is invalid. The raw
	 * response is passed on as the "content" extra.
	 */
	public void getUserAddress(){
		String userid = MyPreference.getInstance(this).getLoginInfo("id");
		String password = MyPreference.getInstance(this).getLoginInfo("password");
		
		mProgressDialog = ProgressDialogFragment.getInstance("default", getResources().getString(R.string.loading_text));
		mProgressDialog.show(getFragmentManager(), null);
		
    	String url = Constant.URL + "qsjy/gift/getUserAddress.do";
    	
    	AsyncHttpClient asyncHttpClient = new AsyncHttpClient(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.i("9999999999999999", "99999999999 getUserAddress content:" + content);
				
				// The dialog is hidden before the routing so that early returns from an invalid
				// quantity still dismiss it.
				hideProgressDialog();
				try {
						JSONObject jsonObject = new JSONObject(content);
				
						// Items with isqoupon "1" skip the address check and go straight to order
						// confirmation.
						if(ConvertDetailActivity.this.isqoupon != null && ConvertDetailActivity.this.isqoupon.equals("1")){
							// The same timestamp is the temporary cart key and the "prename"
							// extra, which ties the next screen to the entry just stored.
							long time = System.currentTimeMillis();
							if(!addcardTemp(String.valueOf(time))){
								return;
							}

							String awardnum = ConvertDetailActivity.this.numberEdit.getText().toString();
							Intent intent = new Intent();
							intent.putExtra("id",ConvertDetailActivity.this.id);
							intent.putExtra("title",ConvertDetailActivity.this.title);
							intent.putExtra("content",content);
							intent.putExtra("price", ConvertDetailActivity.this.price);
							intent.putExtra("awardnum", awardnum);
							intent.putExtra("awardlimit", ConvertDetailActivity.this.awardlimit);
							intent.putExtra("awardquantity", ConvertDetailActivity.this.awardquantity);
							intent.putExtra("prename", String.valueOf(time));
							intent.setClass(ConvertDetailActivity.this.mContext, ConvertConfirmOrderActivity.class);
							ConvertDetailActivity.this.startActivity(intent);
							ConvertDetailActivity.this.overridePendingTransition(R.anim.slide_left_in_new, R.anim.slide_left_out_new);
						}else{
							// isNull is true when "resultList" is absent or JSON null. That case
							// opens address selection with fromWhere 1.
							if(jsonObject.isNull("resultList")){
								long time = System.currentTimeMillis();
								if(!addcardTemp(String.valueOf(time))){
									return;
								}
	
								String awardnum = ConvertDetailActivity.this.numberEdit.getText().toString();
								Intent intent = new Intent();
								intent.putExtra("fromWhere", 1);
								intent.putExtra("id",ConvertDetailActivity.this.id);
								intent.putExtra("title",ConvertDetailActivity.this.title);
								intent.putExtra("content",content);
								intent.putExtra("price", ConvertDetailActivity.this.price);
								intent.putExtra("awardnum", awardnum);
								intent.putExtra("awardlimit", ConvertDetailActivity.this.awardlimit);
								intent.putExtra("awardquantity", ConvertDetailActivity.this.awardquantity);
								intent.putExtra("prename", String.valueOf(time));
								intent.setClass(ConvertDetailActivity.this.mContext, ConvertSelectAddressActivity.class);
								ConvertDetailActivity.this.startActivity(intent);
							}else{
									JSONArray result = JSONParser.parseJSONData(content);
									
									// A non-empty address list goes to order confirmation, and an
									// empty one falls through to address selection as in the
									// missing-list case.
									if(result != null && result.length() > 0){
										
										long time = System.currentTimeMillis();
										if(!addcardTemp(String.valueOf(time))){
											return;
										}
										
										String awardnum = ConvertDetailActivity.this.numberEdit.getText().toString();
										Intent intent = new Intent();
										intent.putExtra("id", ConvertDetailActivity.this.id);
										intent.putExtra("title", ConvertDetailActivity.this.title);
										intent.putExtra("content", content);
										intent.putExtra("price", ConvertDetailActivity.this.price);
										intent.putExtra("awardnum", awardnum);
										intent.putExtra("awardlimit", ConvertDetailActivity.this.awardlimit);
										intent.putExtra("awardquantity", ConvertDetailActivity.this.awardquantity);
										intent.putExtra("prename", String.valueOf(time));
										intent.setClass(ConvertDetailActivity.this.mContext, ConvertConfirmOrderActivity.class);
										ConvertDetailActivity.this.startActivity(intent);
										ConvertDetailActivity.this.overridePendingTransition(R.anim.slide_left_in_new, R.anim.slide_left_out_new);
										
									}else{
										long time = System.currentTimeMillis();
										if(!addcardTemp(String.valueOf(time))){
											return;
										}
	
										String awardnum = ConvertDetailActivity.this.numberEdit.getText().toString();
										Intent intent = new Intent();
										intent.putExtra("fromWhere", 1);
										intent.putExtra("id",ConvertDetailActivity.this.id);
										intent.putExtra("title",ConvertDetailActivity.this.title);
										intent.putExtra("content",content);
										intent.putExtra("price", ConvertDetailActivity.this.price);
										intent.putExtra("awardnum", awardnum);
										intent.putExtra("awardlimit", ConvertDetailActivity.this.awardlimit);
										intent.putExtra("awardquantity", ConvertDetailActivity.this.awardquantity);
										intent.putExtra("prename", String.valueOf(time));
										
										intent.setClass(ConvertDetailActivity.this.mContext, ConvertSelectAddressActivity.class);
										ConvertDetailActivity.this.startActivity(intent);
										
									}
							}
						}
						hideProgressDialog();
					
				} catch (JSONException e) {
					// JSON has error
					hideProgressDialog();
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


			
		}, AsyncHttpClient.RequestType.POST, ConvertReq.getUserAddress(userid, password));
		
		mApp.getThreadPool().execute(asyncHttpClient);
	}

	/**
	 * Posts the gift id and credentials to load the item. infoMap.collectflag is read first, so if
	 * that object or key is missing, a JSONException skips everything else and the item fields
	 * stay null. Only the first resultList element is used.
	 */
	public void getGiftDetail(){
		String userid = MyPreference.getInstance(this).getLoginInfo("id");
		String password = MyPreference.getInstance(this).getLoginInfo("password");
		
		mProgressDialog = ProgressDialogFragment.getInstance("default", getResources().getString(R.string.loading_text));
		mProgressDialog.show(getFragmentManager(), null);
		
    	String url = Constant.URL + "qsjy/gift/getGiftDetail.do";
    	
    	AsyncHttpClient asyncHttpClient = new AsyncHttpClient(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				hideProgressDialog();
				Log.i("9999999999999999", "99999999999 getGiftDetail content:" + content);
				
				try {
						JSONObject jsonObject = new JSONObject(content);
						
						JSONObject infoMapObject = jsonObject.getJSONObject("infoMap");
						
						// Sets the favorite state and icon even when resultList turns out to be
						// absent.
						collectflag = infoMapObject.getBoolean("collectflag");
						
						if(collectflag){
							shoucang_btn.setImageResource(R.drawable.smiley_66);
						}else{
							shoucang_btn.setImageResource(R.drawable.btn_like_exchange);
						}
						if(!jsonObject.isNull("resultList")){
							JSONArray result = JSONParser.parseJSONData(content);
							
							if(result != null && result.length() > 0){
								JSONObject dataJsonobject = result.getJSONObject(0);
								
								// Each value is read by the key at the matching field index. A
								// missing key throws and leaves the fields after it unset.
								ConvertDetailActivity.this.title = dataJsonobject.getString(field[1]);
								ConvertDetailActivity.this.contentp = dataJsonobject.getString(field[2]);
								ConvertDetailActivity.this.picurl = dataJsonobject.getString(field[3]);
								ConvertDetailActivity.this.price = dataJsonobject.getString(field[4]);
								ConvertDetailActivity.this.awardlimit = dataJsonobject.getString(field[5]);
								ConvertDetailActivity.this.awardtype = dataJsonobject.getString(field[6]);
								ConvertDetailActivity.this.awardquantity = dataJsonobject.getString(field[7]);
								ConvertDetailActivity.this.isqoupon = dataJsonobject.getString(field[8]);
								ConvertDetailActivity.this.exchangecount = dataJsonobject.getString(field[9]);
								ConvertDetailActivity.this.titleText.setText(ConvertDetailActivity.this.title);
								ConvertDetailActivity.this.descText.setText(ConvertDetailActivity.this.contentp);
								ConvertDetailActivity.this.priceText.setText(ConvertDetailActivity.this.price);
								
								// Every successful load resets the quantity to 1 and puts the
								// cursor after it.
								ConvertDetailActivity.this.numberEdit.setText("1");
								ConvertDetailActivity.this.numberEdit.setSelection(ConvertDetailActivity.this.numberEdit.getText().length());
								
								// The picture is loaded twice: once into the view by ImageUtil,
								// and once as a Bitmap kept for the share thumbnail.
								if(!TextUtils.isEmpty(ConvertDetailActivity.this.picurl)){
									ImageUtil.loadImage(ConvertDetailActivity.this.picurl, ConvertDetailActivity.this.image);
									
									ConvertDetailActivity.this.getBitmap(ConvertDetailActivity.this.picurl);
									
								}
								ConvertDetailActivity.this.pepoleNumText.setText(ConvertDetailActivity.this.exchangecount);
							}
						}
						hideProgressDialog();
					
				} catch (JSONException e) {
					// JSON has error
					hideProgressDialog();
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


			
		}, AsyncHttpClient.RequestType.POST, ConvertReq.getGiftDetail(this.id, userid, password));
		
		mApp.getThreadPool().execute(asyncHttpClient);
	}
	/**
	 * Downloads the picture on an AsyncTask worker thread and stores it in shareBitMap.
	 * onPostExecute does nothing, so no code is told when the download finishes; a share before
	 * then uses the fallback icon.
	 */
	private void getBitmap(final String urlString)
	{
		 new AsyncTask<Void, Void, Boolean>() {
			   
			    @Override
			    protected Boolean doInBackground(Void... params) {
			    	ConvertDetailActivity.this.shareBitMap = getNetWorkBitmap(urlString);
			        return true;
			    }
			  
			    @Override
			    protected void onProgressUpdate(Void... values) {
			        super.onProgressUpdate(values);
			    }
			  
			    @Override
			    protected void onPreExecute() {
			        super.onPreExecute();
			    }
			  
			    @Override
			    protected void onPostExecute(Boolean result) {
			    }
			  
			}.execute();
			 
	}
	// 返回URL指定的网络图片
    public static Bitmap getNetWorkBitmap(final String urlString)
    {  
        Bitmap bitmap = null;  
        try
        {  
            URL imgUrl = new URL(urlString);  
            HttpURLConnection urlConn = (HttpURLConnection) imgUrl.openConnection();  
            urlConn.setDoInput(true);  
            urlConn.connect();  
            InputStream is = urlConn.getInputStream();  
            bitmap = BitmapFactory.decodeStream(is);  
            is.close();  
        } catch (MalformedURLException e)
        {  
            e.printStackTrace();  
        } catch (IOException e)
        {  
            e.printStackTrace();  
        }  
        return bitmap;  
    }  
	
	/**
	 * Builds a webpage message and sends it through wxApi. Flag 0 targets a chat session with the
	 * app name as title; any other value targets the timeline with the item content as title. The
	 * thumbnail is shareBitMap or the launcher icon, scaled to 150 by 150.
	 */
	public void wechatShare(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.baidu.com";
		WXMediaMessage msg = new WXMediaMessage(webpage);

		if (0 == flag) {
			msg.title = this.getString(R.string.app_name);
			msg.description = this.contentp;
			
			Bitmap bmp = null;
			if(this.shareBitMap == null){
				bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
			}else{
				bmp = this.shareBitMap;
			}
			Bitmap thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
			if (null != thumb) {
				msg.setThumbImage(thumb);
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the transaction tag that identifies this
			// request.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// Inside this branch flag is 0, so the scene is always the chat session; in the other
			// branch it is always the timeline.
			req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(req);
		} else {
			msg.title = this.contentp;
			msg.description = this.contentp;

			Bitmap bmp = null;
			if (this.shareBitMap == null) {
				bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
			} else {
				bmp = this.shareBitMap;
			}
			Bitmap thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
			if (null != thumb) {
				msg.setThumbImage(thumb);
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(req);
		}
	}
}
