/*
 * Runs the user's profile page: a six-item shortcut grid, a points counter, name and avatar, plus
 * buttons for tasks, sign-in and messages. onCreateView inflates the layout and initView looks up
 * each view and attaches its listener. onActivityCreated then fills the list the grid adapter
 * already holds, and onResume redraws the user fields from the shared mApp.mUser object. Every
 * shortcut checks mApp.mUser.isLogin and opens LoginActivity when it is false. Pull-to-refresh
 * resends the login request with stored credentials, saves the returned record and redraws the
 * user fields.
 */
package com.android.kstone.app.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.R;
import com.android.kstone.app.activity.LoginActivity;
import com.android.kstone.app.activity.me.MessageActivity;
import com.android.kstone.app.activity.me.MyAccountActivity;
import com.android.kstone.app.activity.me.MyCourseActivity;
import com.android.kstone.app.activity.me.MyOrderActivity;
import com.android.kstone.app.activity.me.MySignActivity;
import com.android.kstone.app.activity.me.MyTaskActivity;
import com.android.kstone.app.activity.me.MyVerbActivity;
import com.android.kstone.app.activity.me.MytestActivity;
import com.android.kstone.app.activity.me.RewardDetailActivity;
import com.android.kstone.app.activity.me.UserinfoActivity;
import com.android.kstone.app.adapter.MeGridViewAdapter;
import com.android.kstone.app.bean.HomeGridItem;
import com.android.kstone.app.cache.MyPreference;
import com.android.kstone.app.fragment.base.BaseFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.UserInfoReq;
import com.android.kstone.ui.CircularImage;
import com.android.kstone.util.ImageUtil;
import com.android.kstone.util.JSONParser;
import com.android.kstone.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends BaseFragment {
    private View layoutView = null;
    
    private CircularImage headImage;
    private TextView user_name, me_jifen, me_mytask;
    private Button train_btn;
    private ImageButton qiandao,notice;

    private GridView gridview;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Parallel to mStringIds: index i of both arrays forms grid item i, and that order must match
     * the position cases in ItemClickListener (0 course, 1 test, 2 account, 3 verb, 4 order, 5
     * info).
     */
    private Integer[] mImageIds = {

            R.drawable.icon_curriculum,
            R.drawable.icon_test,
            R.drawable.icon_accounts,
            R.drawable.icon_collect,
            R.drawable.icon_order,
            R.drawable.icon_info,

    };

    /**
     * initGrid indexes this array by the length of mImageIds, so both arrays must stay the same
     * length or initGrid throws ArrayIndexOutOfBoundsException.
     */
    private Integer[] mStringIds = {

            R.string.me_course,
            R.string.me_test,
            R.string.me_account,
            R.string.me_verb,
            R.string.me_order,
            R.string.me_info,

    };

    private MeGridViewAdapter homeAdapter;		
    /**
     * The adapter holds this same list object, so initGrid changes it in place and then calls
     * notifyDataSetChanged; assigning a new list here would leave the adapter showing the old one.
     */
    private List<HomeGridItem> gridL = new ArrayList<HomeGridItem>();


    // Dims the icon of the grid item under the finger while it is pressed
    class TouchListener implements View.OnTouchListener {
        public boolean onTouch(View view, MotionEvent event) {
            ImageView imageView = null;
			 View childView = null;
			 Rect rect = null;
			 // Raw coordinates are screen-based, as are the rectangles from getGlobalVisibleRect,
			 // so both sides of the hit test use the same space.
			 int count = gridview.getChildCount();
			 float x = event.getRawX();
			 float y = event.getRawY();
			 switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				for (int i = 0; i < count; i++) {
					childView = gridview.getChildAt(i);
					if (childView == null) {
						continue;
					}
					rect = new Rect();
					childView.getGlobalVisibleRect(rect);
					imageView = (ImageView) childView.findViewById(R.id.imageView);
					if (imageView == null) {
						continue;
					}
					// The bounds test includes all four edges: with a rect spanning x 0..100, a
					// touch at x = 100 still matches, because only rect.right < x rejects it.
					if ((rect != null) &&
						(!(rect.left > x)) && (!(rect.right < x)) &&
						(!(rect.top > y)) && (!(rect.bottom < y))){
						imageView.setAlpha(127);
					}
				}
				break;
				// Any move, lift or cancel sets full alpha (255) on whichever icon lies under the
				// pointer's current position.
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				for (int i = 0; i < count; i++) {
					childView = gridview.getChildAt(i);
					if (childView == null) {
						continue;
					}
					rect = new Rect();
					childView.getGlobalVisibleRect(rect);
					imageView = (ImageView) childView.findViewById(R.id.imageView);
					if (imageView == null) {
						continue;
					}
					if ((rect != null) &&
						(!(rect.left > x)) && (!(rect.right < x)) &&
						(!(rect.top > y)) && (!(rect.bottom < y))){
						imageView.setAlpha(255);
					}
				}
				break;
				 
			}
			 
			// Passing the event on to the grid's own onTouchEvent lets GridView keep handling the
			// gesture, so item clicks still reach ItemClickListener.
			return view.onTouchEvent(event);
		}
		
    }
    
    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // A logged-out user goes to LoginActivity whichever item was tapped, and the position
            // switch is skipped.
            if (!mApp.mUser.isLogin) {
                Intent intent = new Intent();
                intent.setClass(mActivity, LoginActivity.class);
                startActivity(intent);
                return ;
            }
            
            switch (position) {
            case 0:
                Intent intent3 = new Intent(mActivity, MyCourseActivity.class);
                // Only the course shortcut adds an extra: "type" set to 1.
                intent3.putExtra("type", 1);
                startActivity(intent3);
                break;
            case 1:
                Intent intent = new Intent(mActivity, MytestActivity.class);
                startActivity(intent);
                break;

            case 2:
                Intent intent2 = new Intent(mActivity, MyAccountActivity.class);
                startActivity(intent2);
                break;

            case 3:
                Intent intent5 = new Intent(mActivity, MyVerbActivity.class);
                startActivity(intent5);
                break;

            case 4:

                Intent intent6 = new Intent(mActivity, MyOrderActivity.class);
                startActivity(intent6);
                break;

            case 5:

                Intent intent7 = new Intent(mActivity, UserinfoActivity.class);
                startActivity(intent7);
                break;

            default:
                break;
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        layoutView = inflater
                .inflate(R.layout.fragment_me, container, false);

        // initView must run after inflation, because every lookup in it searches layoutView.
        initView();
        return layoutView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh spinner when the page leaves the screen; the null check covers a
        // fragment whose view was never created.
        if(mSwipeRefreshLayout != null) {
        	mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mSwipeRefreshLayout != null) {
        	mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void initView() {
        gridview = (GridView) layoutView.findViewById(R.id.gridview);
        homeAdapter = new MeGridViewAdapter(mActivity, gridL);
        gridview.setAdapter(homeAdapter);
        // With a transparent selector the grid draws no highlight of its own, so the alpha change
        // from TouchListener is the only press feedback.
        gridview.setFocusable(false);
        gridview.setSelector(android.R.color.transparent);
        gridview.setOnItemClickListener(new ItemClickListener());
        gridview.setOnTouchListener(new TouchListener());
        
        headImage = (CircularImage)layoutView.findViewById(R.id.user_img);
        me_jifen =  (TextView)layoutView.findViewById(R.id.me_jifen);
        me_jifen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!mApp.mUser.isLogin) {
					Intent intent = new Intent();
					intent.setClass(mActivity, LoginActivity.class);
					startActivity(intent);
				}else{
					//我的积分
					Intent intent = new Intent(mActivity, RewardDetailActivity.class);
					startActivity(intent);
				}				
			}
		});
        me_mytask =  (TextView)layoutView.findViewById(R.id.me_mytask);
        me_mytask.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!mApp.mUser.isLogin) {
					Intent intent = new Intent();
					intent.setClass(mActivity, LoginActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(mActivity, MyTaskActivity.class);
					startActivity(intent);
				}				
			}
		});
        qiandao = (ImageButton)layoutView.findViewById(R.id.qiandao);
        qiandao.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				if(!mApp.mUser.isLogin) {
					Intent intent = new Intent();
					intent.setClass(mActivity, LoginActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(mActivity, MySignActivity.class);
					startActivity(intent);
				}				
			}
		});
        notice = (ImageButton)layoutView.findViewById(R.id.message);
        notice.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				if(!mApp.mUser.isLogin) {
					Intent intent = new Intent();
					intent.setClass(mActivity, LoginActivity.class);
					startActivity(intent);
				}else{
					//消息
					Intent intent = new Intent(mActivity, MessageActivity.class);
					startActivity(intent);
				}				
			}
		});

        user_name = (TextView) layoutView.findViewById(R.id.user_name);

        // INVISIBLE hides these two buttons but keeps their space in the layout; their click
        // listeners above remain attached.
        me_mytask.setVisibility(View.INVISIBLE);
        qiandao.setVisibility(View.INVISIBLE);
        mSwipeRefreshLayout = (SwipeRefreshLayout) layoutView
                .findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setColorScheme(R.color.swipe_color_1,
                R.color.swipe_color_2, R.color.swipe_color_3,
                R.color.swipe_color_4);
        
        // A pull-down gesture triggers initiateRefresh, and every path that stops the spinner
        // lives there or in its callbacks.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                initiateRefresh();
            }
        });
    }
    
    // Logs in again with the stored credentials of the logged-in user to refresh the user info
    private void initiateRefresh() {
        HashMap<String, String> map = MyPreference.getInstance(mActivity).getNameAndPsw();
        // With no stored credentials the method returns at once, without calling
        // setRefreshing(false).
        if(map == null) {
            return;
        }
        // The refresh goes ahead only when the stored user name is not empty and equals the phone
        // of the current user; otherwise the spinner is stopped here.
        if ("".equals(map.get("userName")) || !map.get("userName").equals(KstoneApplication.mUser.userphone)) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }

        // The login URL is built from the stored "userName" and "passwordMW" values and sent as a
        // POST.
        String url = UserInfoReq.login(map.get("userName"), map.get("passwordMW"));
        AsyncHttpClient httpClient = new AsyncHttpClient(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                mSwipeRefreshLayout.setRefreshing(false);
                // The spinner is stopped before parsing, so it ends even when the parse fails. On
                // a non-error code, the first record in the data array is stored as login info; a
                // JSONException is only printed.
                if(JSONParser.parseJSONCode(result) != JSONParser.PARSE_ERROR) {
                    try {
                        //保存登陆信息
                        JSONArray datajArray = JSONParser.parseJSONData(result);
                        savaLoginInfo(datajArray.getJSONObject(0));
                        // integraltotal is read back from preferences after storeLoginInfo, so
                        // this depends on that call having written the "integraltotal" key.
                        KstoneApplication.mUser.integraltotal = MyPreference.getInstance(mActivity).getLoginInfo("integraltotal");
                        initUserInfo();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.e("TAG", content);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, AsyncHttpClient.RequestType.POST, null);
        // The request runs on the application's thread pool rather than inside this method, so
        // initiateRefresh returns before any callback.
        mApp.getThreadPool().execute(httpClient);
    }

    public void savaLoginInfo(JSONObject infoObject) {
        //保存登陆信息
        MyPreference myPreference= MyPreference.getInstance(mActivity);
        // Stores the whole record in MyPreference; later reads such as "realname" and
        // "integraltotal" come from this store.
        myPreference.storeLoginInfo(infoObject);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Filling the grid here works because onCreateView has already run initView, which creates
        // homeAdapter.
        initGrid();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the page comes back into view, so the fields follow the current state of
        // mApp.mUser.
        initUserInfo();
    }

    public void initUserInfo() {
        if (mApp.mUser.isLogin) {
            // The logged-in branch uses the views without null checks, so it requires initView to
            // have run; the logged-out branch checks each one. The name line is the stored
            // realname, two spaces, then the formatted phone.
            me_jifen.setText(mApp.mUser.integraltotal);
            user_name.setText(MyPreference.getInstance(mActivity).getLoginInfo("realname") + "  " +Utils.formatMobile(mApp.mUser.userphone));
            String url = mApp.mUser.headpic;
            // TextUtils.isEmpty treats null and "" alike, so a user without a headpic URL gets
            // default_icon.
            if (!TextUtils.isEmpty(url)) {
                ImageUtil.loadImage(url, headImage);
            } else {
                headImage.setImageResource(R.drawable.default_icon);
            }
        }else {
            if(me_jifen != null) {
                me_jifen.setText("");
            }
            if(user_name != null) {
                user_name.setText("");
            }
            if(headImage != null) {
                headImage.setImageResource(R.drawable.default_icon);
            }
        }
    }


    public void initGrid() {
        // Clearing first keeps a repeated call from appending a second set of six items.
        gridL.clear();
        int count = mImageIds.length;
        for (int i = 0; i < count; i++) {
            HomeGridItem item = new HomeGridItem();
            item.setItembg(mImageIds[i]);
            item.setId(mStringIds[i]);
            gridL.add(item);
        }
        homeAdapter.notifyDataSetChanged();
    }

}
