/*
 * Lets the logged-in user transfer the amount typed into jifen to another account, identified by
 * the phone number typed into mobile. Once mobile holds 11 characters, getCode asks the server for
 * that account's realname. It may also add a "name,phone" entry to the info set that MyPreference
 * persists. The grid lists those saved entries, and tapping one refills mobile. The login button
 * checks both fields and opens PropsDialogFragment, whose OK button calls send. A transfer
 * response without a parse error leads to loginMain, which logs in again with the stored
 * credentials, refreshes integraltotal and leaves the screen.
 */
package com.android.kstone.app.activity.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.ThreadBaseActivity;
import com.android.kstone.app.cache.MyPreference;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.UserInfoReq;
import com.android.kstone.util.JSONParser;
import com.android.kstone.util.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//打赏
public class RewardDonationActivity extends ThreadBaseActivity
{
	private EditText mobile , jifen;
	public Button loginBtn;
	private TextView jiangli;
	private GridView gridview; 
	/**
	 * Text shown in the confirmation message. It starts empty, is set to the formatted phone as
	 * soon as getCode starts, and is replaced by the formatted server name when the lookup
	 * response arrives.
	 */
	private String realname = "";

	/**
	 * Saved "name,phone" strings. Because this is a set, a repeated pair is stored only once. It
	 * is loaded in onCreate and extended in getCode.
	 */
	private Set<String> info = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reward_donation);
		
		jiangli = (TextView)findViewById(R.id.jiangli);
		jiangli.setText(KstoneApplication.mUser.integraltotal);
		mobile = (EditText)findViewById(R.id.mobile);
		jifen = (EditText)findViewById(R.id.me_jifen);
		
		mobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				String usernames = RewardDonationActivity.this.mobile.getText().toString().trim();
				Log.e(">>>>>>>>>>>", ">>>>>>>>>>>addTextChangedListener>>>>>>>>>>");
				// Only an entry of exactly 11 characters triggers a lookup. Each edit that leaves
				// 11 characters fires another request, for example deleting and retyping the last
				// digit.
				if(usernames != null && usernames.length()==11) {
					getCode();
				}
			}
		});

		loginBtn = (Button) findViewById(R.id.login);

		loginBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String userid = String.valueOf(KstoneApplication.mUser.id);
				String password = KstoneApplication.mUser.password;
				String phone = mobile.getText().toString().trim();
				String integral = jifen.getText().toString().trim();
				
				if (TextUtils.isEmpty(phone) )
				{
					toast(R.string.username_is_not_null);
					mobile.requestFocus();
				} 
				else if(TextUtils.isEmpty(integral) ) 
				{
					toast(R.string.me_reward_number);
					jifen.requestFocus();
				} else {
					// Built from whatever realname holds at tap time, so it reflects the latest
					// lookup that has finished, or the formatted phone if the reply has not come
					// yet.
					String message = "您确定要向("+RewardDonationActivity.this.realname+")转赠 "+integral+" 积分吗？";
					showTipDialog(message);
				}
			};
		});
		
		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setOnItemClickListener(new ItemClickListener());
		
		MyPreference pref = MyPreference.getInstance(this);
		// Works on a new HashSet, so adds made in getCode change this copy, and the whole set is
		// then written back.
		info = new HashSet<String>(pref.getIntegralInfo( ));
		if(info != null && !info.isEmpty( )) {
			// Flattens the set into an array in HashSet iteration order, which is unspecified, so
			// the grid order need not match the order entries were saved.
			String[] list = new String[info.size( )];
			Iterator<String> iterator = info.iterator( );
			for (int i = 0; i < list.length; i++) {
				list[i] = iterator.next( );
			}
			gridview.setAdapter(new ArrayAdapter<String>( this, android.R.layout.simple_list_item_1, list));
			
		} else {
			gridview.setVisibility(View.GONE);
		}
	}
	
	private void getCode() {
		final String user = mobile.getText().toString().trim();
		// Set before the request so the confirmation dialog has a value even if the reply is slow
		// or fails.
		realname = Utils.formatMobile(user);
		
		AsyncHttpClient client = new AsyncHttpClient( UserInfoReq.getVarcode2(user ), new AsyncHttpResponseHandler( ) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try
				{
					JSONObject json = new JSONObject(content);
					// The response must contain infoMap with a realname key. If either is missing,
					// a JSONException is caught and realname keeps the formatted phone.
					JSONObject infoMap = json.getJSONObject("infoMap");
					
					String realname = infoMap.getString("realname");
					if (TextUtils.isEmpty(realname))
					{
						RewardDonationActivity.this.realname = Utils.formatMobile(user);
					} else {
						RewardDonationActivity.this.realname = Utils.formatName(realname);

						// Entries are added only while the set holds at most five. For example, at
						// size 5 one more is added, making 6, and every later lookup skips the
						// add.
						if (info != null && info.size( ) <= 5) {
							info.add(RewardDonationActivity.this.realname + "," + user );
							MyPreference pref = MyPreference.getInstance(RewardDonationActivity.this);
							pref.storeIntegralInfo( info );
						}
					}
				} catch (JSONException e)
				{
					e.printStackTrace( );
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.e("TAG", content);

			}
		} , AsyncHttpClient.RequestType.GET , null );
		mThreadPool.execute(client );
	}

	// 发送数据
	private void send()
	{
		String userid = String.valueOf(KstoneApplication.mUser.id);
		String password = KstoneApplication.mUser.password;
		String phone = mobile.getText().toString().trim();
		String integral = jifen.getText().toString().trim();
		// The progress dialog stays up until either callback calls hideProgressDialog.
		mProgressDialog = ProgressDialogFragment.getInstance( "default", getResources( ).getString( R.string.send_register_data ) );
		mProgressDialog.show( getFragmentManager( ), null );

		AsyncHttpClient client = new AsyncHttpClient( UserInfoReq.transferintegral( userid , password , phone , integral ) , new AsyncHttpResponseHandler( )
		{
			public void onSuccess( String content )
			{
				super.onSuccess( content );
				hideProgressDialog( ) ;
				int code = JSONParser.parseJSONCode( content );
				// Any code other than PARSE_ERROR counts as success: the server message is toasted
				// and loginMain runs. On PARSE_ERROR only the message is toasted.
				if ( code != JSONParser.PARSE_ERROR )
				{
					Toast.makeText( RewardDonationActivity.this , JSONParser.parseJSONMessage( content ) , Toast.LENGTH_SHORT ).show( );
					loginMain( ) ;
				}
				else
				{
					Toast.makeText( RewardDonationActivity.this , JSONParser.parseJSONMessage( content ) , Toast.LENGTH_SHORT ).show( );
				}
			}

			public void onFailure( Throwable error , String content )
			{
				super.onFailure( error , content );
				hideProgressDialog( ) ;
				Toast.makeText( RewardDonationActivity.this , R.string.tips_connection_error , Toast.LENGTH_SHORT ).show( );

				Log.e( "TAG" , content );
			}

		} , AsyncHttpClient.RequestType.POST , null );
		mThreadPool.execute( client );
	}

	// 自动登陆
	public void loginMain()
	{
		MyPreference pref = MyPreference.getInstance( this );
		HashMap< String , String > map = pref.getNameAndPsw( );
		// 本地存储的是当前登录用户的账号时自动登陆
		if ( map != null && !"".equals( map.get( "userName" ) ) && map.get( "userName" ).equals( KstoneApplication.mUser.userphone ) )
		{
			String username = map.get( "userName" );
			String psw = map.get( "passwordMW" );

			String url = UserInfoReq.login( username , psw );

			AsyncHttpClient client = new AsyncHttpClient( url , new AsyncHttpResponseHandler( )
			{

				public void onSuccess( String content )
				{
					super.onSuccess( content );
					int code = JSONParser.parseJSONCode( content );
					if ( code != JSONParser.PARSE_ERROR )
					{
						try
						{
							JSONArray json;
							json = JSONParser.parseJSONData( content );
							// The first element of the data array is stored as login info.
							// integraltotal is then read back from preferences rather than from
							// the JSON directly.
							JSONObject msg = json.getJSONObject( 0 );

							savaLoginInfo( msg );
							
							KstoneApplication.mUser.integraltotal = MyPreference.getInstance( RewardDonationActivity.this ).getLoginInfo( "integraltotal" );
							jiangli.setText(KstoneApplication.mUser.integraltotal);
							// Leaves the screen after the refreshed balance has been shown.
							RewardDonationActivity.this.onBackPressed( );
						} catch (JSONException e)
						{
							e.printStackTrace( );
						}

					}

				}

				public void onFailure( Throwable error , String content )
				{
					super.onFailure( error , content );
					Log.e( "TAG" , content );

				}

			} , AsyncHttpClient.RequestType.POST , null );
			mThreadPool.execute( client );

		}
	}

	// 保存登陆信息
	public void savaLoginInfo( JSONObject msg )
	{
		MyPreference pref = MyPreference.getInstance( this );
		pref.storeLoginInfo( msg );
	}
	
	/**
	 * Confirmation dialog. Its message lives in a static field set by newInstance, so every
	 * instance shows the last message passed in. OK casts the host to RewardDonationActivity and
	 * calls send, so the dialog must be hosted by that activity. Cancel only closes it.
	 */
	public static class PropsDialogFragment extends DialogFragment 
	{
		private static String message = "";
		private static int tagCode;

        public static PropsDialogFragment newInstance(String tag) {
        	message = tag;
            return new PropsDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity( ) )
                    .setTitle("系统提示")
                    .setMessage(message)
                    .setPositiveButton(R.string.alert_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            	((RewardDonationActivity)getActivity( )).send();
                            }
                        }
                    )
                    .setNegativeButton(R.string.alert_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }
                        )
                    .create();
        }

    }
	
	private void showTipDialog( String message ) 
	{
		DialogFragment newFragment = PropsDialogFragment.newInstance(message );
		newFragment.show(getSupportFragmentManager(), "dialog");
	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener {
	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
			// Each item is a "name,phone" string. split(",")[1] takes the phone. An entry without
			// a comma throws, the exception is swallowed and mobile is left unchanged. Setting the
			// text fires the TextWatcher, so an 11-character phone starts getCode again.
			if(info != null && position < info.size()) {
				try {
					mobile.setText(((String) parent.getItemAtPosition(position)).split(",")[1]);
				} catch ( Exception e ) {
				}
			}
		}
	}
}
