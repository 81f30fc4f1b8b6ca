/*
 * Shows one training course: a header with price, rating and award points, a three-tab pager
 * (courseware list, description, comments), and a video player for the lesson picked in the list.
 * onCreate builds the tabs and then either fetches the course JSON from the server or reads a
 * cached copy. Both paths flatten chapters and their lessons into courseInfoList, which the
 * courseware tab shows and whose row clicks come back to itemClickListener. Player info and
 * completion callbacks keep studytime and minstudytime current, and updatePro posts progress on
 * lesson switch, pause, back, destroy and completion to one of two endpoints chosen by
 * tbcprojectid. Login-gated buttons collect or uncollect the course and sign up for it, and a
 * share button sends a page message through the WX API.
 */
package com.android.kstone.app.activity.traincourse;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.R;
import com.android.kstone.app.activity.LoginActivity;
import com.android.kstone.app.activity.more.CourseSetActivity;
import com.android.kstone.app.activity.base.ThreadBaseActivity;
import com.android.kstone.app.adapter.FragmentViewPagerAdapter;
import com.android.kstone.app.bean.CourseInfo;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;
import com.android.kstone.app.fragment.traincourse.TrainCourseDetailPingJiaFragment;
import com.android.kstone.app.fragment.traincourse.TrainCourseDetailXiangXiFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.Constant;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.CourseInfoReq;
import com.android.kstone.req.UserInfoReq;
import com.android.kstone.ui.AlertDialogUtil;
import com.android.kstone.ui.MyViewPager;
import com.android.kstone.ui.RoundImageView;
import com.android.kstone.util.DateTool;
import com.android.kstone.util.ImageUtil;
import com.android.kstone.util.JSONParser;
import com.android.kstone.util.KStonePreference;
import com.android.kstone.util.MMAlert;
import com.android.kstone.util.Utils;
import com.android.kstone.util.share.WeixinUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself with the VideoView as both completion and info listener, so onCompletion and
 * onInfo below are where playback progress is measured and where the buffering spinner is driven.
 */
public class TrainCourseDetailBuyActivity extends ThreadBaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnInfoListener
{
    /**
     * Held as a field so anonymous callbacks (dialogs, HTTP handlers, toasts) can reach the
     * activity without writing TrainCourseDetailBuyActivity.this.
     */
    private Context mContext = this;
    
    /**
     * Created and registered in onCreate; wechatShare sends every share request through it, so
     * sharing before onCreate finishes would dereference null.
     */
    private IWXAPI wxApi;
    
    private ImageButton share_btn;
    private ImageButton practice_btn;
    private ImageButton alldown_btn;
    private ImageButton backbtn;
    
    /**
     * Assigned only by changeVideoClick from the clicked controller button; onConfigurationChanged
     * swaps its icon, so that method relies on the button having been clicked at least once.
     */
    private ImageButton imageButton;
    /**
     * Portrait-sized layout of the video view, captured by changeVideoClick just before switching
     * to landscape and restored by onConfigurationChanged when the device is back in portrait.
     */
    private ViewGroup.LayoutParams layoutParams;
    
    /**
     * Turns milliseconds into "MM:SS" text by taking whole minutes and the first two digits of the
     * zero-padded five-digit remainder. Example: 125000 ms gives 2 minutes and remainder 5000,
     * padded to "05000", so the result is "02:05"; 30000 ms gives "00:30"; exactly 60000 ms gives
     * remainder "0", padded to "00000", so "01:00".
     */
    public static String formatTime(long time)
    {
        // Minutes and the millisecond remainder within the minute (0 to 59999) are first built as
        // strings so their lengths can drive the padding below.
        String min = time / 60000 + "";
        String sec = (time % 60000) + "";
        
        // Single-digit minutes get a leading zero; two or more digits are kept as they are, so 125
        // minutes prints as "125".
        if (min.length() < 2)
        {
            min = "0" + time / 60000;
        }
        else
        {
            min = time / 60000 + "";
        }
        // Pads the remainder to five characters so its first two characters are always the
        // seconds: a 4-digit remainder like 5000 is 5 seconds and becomes "05000", a 3-digit one
        // like 999 becomes "00999" and so "00".
        if (sec.length() == 4)
        {
            sec = "0" + (time % 60000);
        }
        else if (sec.length() == 3)
        {
            sec = "00" + (time % 60000);
        }
        else if (sec.length() == 2)
        {
            sec = "000" + (time % 60000);
        }
        else if (sec.length() == 1)
        {
            sec = "0000" + (time % 60000);
        }
        
        // Taking two characters drops the milliseconds, so seconds are truncated, not rounded:
        // 59999 ms within the minute prints as "59".
        return min + ":" + sec.trim().substring(0, 2);
    }
    
    /**
     * Pager holding the three tab fragments; index 0 is courseware, 1 the description, 2 the
     * comments, matching the order they are added in onCreate.
     */
    private MyViewPager myViewPager;
    /**
     * The order of this list fixes the pager indices that onClick, showArrow and the page-change
     * listener use, so inserting a fragment would shift all three tabs.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Courseware tab; this activity reads its courseInfoList by the clicked row index, refreshes
     * it through myAdapterNoti, starts bulk downloads via allDown and calls delete on destroy.
     */
    private TrainCourseDetailKeJianNewFragment trainCourseDetailKeJianFragment;
    private TrainCourseDetailXiangXiFragment trainCourseDetailXiangXiFragment;
    private TrainCourseDetailPingJiaFragment trainCourseDetailPingJiaFragment;
    
    /**
     * Each nav layout is a tab header; the matching nav_arrow image marks which tab is selected
     * and is kept in sync by showArrow.
     */
    private LinearLayout detail_nav1;
    private LinearLayout detail_nav2;
    private LinearLayout detail_nav3;
    private ImageView nav_arrow1;
    private ImageView nav_arrow2;
    private ImageView nav_arrow3;
    private TextView titleName3;
    
    /**
     * Binds every view field and registers this activity as the click listener for the tab headers
     * and buttons; it must run after setContentView, and onCreate calls it before any other code
     * touches the views.
     */
    private void findViewByIds()
    {
        myViewPager = (MyViewPager) findViewById(R.id.mViewPager);
        nav_arrow1 = (ImageView) findViewById(R.id.nav_arrow1);
        nav_arrow2 = (ImageView) findViewById(R.id.nav_arrow2);
        nav_arrow3 = (ImageView) findViewById(R.id.nav_arrow3);
        
        detail_nav1 = (LinearLayout) findViewById(R.id.detail_nav1);
        detail_nav2 = (LinearLayout) findViewById(R.id.detail_nav2);
        detail_nav3 = (LinearLayout) findViewById(R.id.detail_nav3);
        // The three tab headers route into onClick, which switches the pager page and moves the
        // arrow.
        detail_nav1.setOnClickListener(this);
        detail_nav2.setOnClickListener(this);
        detail_nav3.setOnClickListener(this);
        
        titleName3 = (TextView) findViewById(R.id.titleName3);
        String.format(getResources().getString(R.string.train_course_detail_title3), 31);
        
        // Video surface, its loading overlay and the frame that wraps them; videoLayout is made
        // visible only once a lesson is chosen in itemClickListener.
        mVideoView = (VideoView) findViewById(R.id.surface_view);
        mLoadingView = findViewById(R.id.video_loading);
        videoLayout = (FrameLayout) findViewById(R.id.videoLayout11);
        share_btn = (ImageButton) findViewById(R.id.share_btn);
        practice_btn = (ImageButton) findViewById(R.id.practice_btn);
        alldown_btn = (ImageButton) findViewById(R.id.alldown_btn);
        backbtn = (ImageButton) findViewById(R.id.backbtn);
        share_btn.setOnClickListener(this);
        practice_btn.setOnClickListener(this);
        alldown_btn.setOnClickListener(this);
        backbtn.setOnClickListener(this);
        
        // Header text and rating views filled either by the server response in courseInfo, the
        // cached JSON in localcourseInfo or, on a server error code, the intent extras.
        projectnameText = (TextView) findViewById(R.id.projectnameText);
        trainingtimeText = (TextView) findViewById(R.id.trainingtimeText);
        joinnumberText = (TextView) findViewById(R.id.joinnumberText);
        comsumText = (TextView) findViewById(R.id.comsumText);
        priceText = (TextView) findViewById(R.id.priceText);
        room_ratingbar = (RatingBar) findViewById(R.id.room_ratingbar);
        collectBtn = (ImageButton) findViewById(R.id.collectBtn);
        collectBtn.setOnClickListener(this);
        
        // Award-points views and the price, rating and buy widgets are toggled as groups by the
        // JSON parsing code depending on awardpoints, powerflag and price.
        jiangText = (TextView) findViewById(R.id.jiangText);
        jiangLabel = (TextView) findViewById(R.id.jiangLabel);
        jiangIcon = (ImageView) findViewById(R.id.jiangIcon);
        joinnumberIcon = (ImageView) findViewById(R.id.joinnumberIcon);
        priceLayout = (LinearLayout) findViewById(R.id.priceLayout);
        mpriceText = (TextView) findViewById(R.id.mpriceText);
        priceLabel = (TextView) findViewById(R.id.priceLabel);
        traintimeLabel = (TextView) findViewById(R.id.traintimeLabel);
        ratingbarLayout = (LinearLayout) findViewById(R.id.ratingbarLayout);
        roundImageView = (RoundImageView) findViewById(R.id.infoOperating);
        buy_toolbar = (LinearLayout) findViewById(R.id.buy_toolbar);
        canjiaBtn = (ImageButton) findViewById(R.id.canjiaBtn);
        canjiaBtn.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v)
    {
        // The base class gets the click first; the switch then handles only the ids registered in
        // findViewByIds and ignores the rest.
        super.onClick(v);
        int id = v.getId();
        switch (id)
        {
            case R.id.detail_nav1:
                // Passing false switches tabs without the slide animation; showArrow keeps the
                // arrow under the same index as the page.
                myViewPager.setCurrentItem(0, false);
                showArrow(0);
                break;
            case R.id.detail_nav2:
                myViewPager.setCurrentItem(1, false);
                showArrow(1);
                break;
            
            case R.id.detail_nav3:
                myViewPager.setCurrentItem(2, false);
                showArrow(2);
                break;
            // Offers two share targets; choice 0 shares to a chat session and choice 1 to the
            // timeline, and any other index does nothing.
            case R.id.share_btn:
                MMAlert.showAlert(this, "",

                new String[] { "微信好友", "微信朋友圈" }, null, new MMAlert.OnAlertSelectId()
                {
                    @Override
                    public void onClick(int whichButton)
                    {
                        switch (whichButton)
                        {
                            case 0:
                                wechatShare(0);
                                break;
                            case 1:
                                wechatShare(1);
                                break;
                            default:
                                break;
                        }
                    }
                }, null);
                
                break;
            
            case R.id.practice_btn:
                // Opens the practice screen for the same project, passing proid so it can load
                // that project's questions.
                Intent intent = new Intent();
                intent.putExtra("proid", proid);
                intent.setClass(this, TrainCoursePracticeActivity.class);
                startActivity(intent);
                break;
            case R.id.alldown_btn:
                // Bulk download applies only while the courseware tab (page 0) is showing; on
                // other tabs the button does nothing.
                int page = myViewPager.getCurrentItem();
                if (page == 0)
                {
                    // When Utils reports network type 2 and the wifi-tip setting is on, the user
                    // must confirm the download on a non-Wi-Fi network first; otherwise allDown
                    // starts at once.
                    if (Utils.getNetWorkType(mContext) == 2
                            && CourseSetActivity.isWifiTip(mContext))
                    {
                        AlertDialogUtil.showSystemDialog2Button(mContext, "提示", "当前网络非wifi环境，确定下载吗",
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        trainCourseDetailKeJianFragment.allDown();
                                    }
                                });
                    }
                    else
                    {
                        trainCourseDetailKeJianFragment.allDown();
                    }
                }
                break;
            case R.id.backbtn:
                finish();
                break;
            case R.id.canjiaBtn:
                // Joining needs a signed-in user; otherwise the login screen opens with request
                // code 100 and onActivityResult reloads the course when login succeeds.
                if (!KstoneApplication.mUser.isLogin)
                {
                    Intent backIntent = new Intent();
                    backIntent.setClass(mContext, LoginActivity.class);
                    startActivityForResult(backIntent, 100);
                }
                else
                {
                    signupproject();
                }
                break;
            case R.id.collectBtn:
                // Collecting also needs a login, and uses the same request code 100 path as
                // joining.
                if (!KstoneApplication.mUser.isLogin)
                {
                    Intent backIntent = new Intent();
                    backIntent.setClass(mContext, LoginActivity.class);
                    startActivityForResult(backIntent, 100);
                }
                else
                {
                    // collectflag mirrors the server state loaded in courseInfo and is flipped
                    // only after a collect or uncollect call succeeds, so a tap while a request is
                    // pending sends the same call again.
                    if (collectflag)
                    {
                        coursecollectre();
                    }
                    else
                    {
                        courseCollect();
                    }
                }
                break;
            
            default:
                break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the extras matter here; requestCode and resultCode are not checked, so any
        // returning activity that puts login_result "1" triggers a reload.
        if (data != null && data.getExtras() != null)
        {
            String login_result = data.getExtras().getString("login_result");
            if (login_result != null && login_result.equals("1"))
            {
                // Reloads the course so powerflag, collectflag and progress reflect the newly
                // signed-in user.
                courseInfo();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void showArrow(int position)
    {
        // All arrows are hidden first so exactly one is visible afterwards; a position outside 0
        // to 2 leaves all three hidden.
        nav_arrow1.setVisibility(View.INVISIBLE);
        nav_arrow2.setVisibility(View.INVISIBLE);
        nav_arrow3.setVisibility(View.INVISIBLE);
        if (position == 0)
            nav_arrow1.setVisibility(View.VISIBLE);
        else if (position == 1)
            nav_arrow2.setVisibility(View.VISIBLE);
        else if (position == 2)
            nav_arrow3.setVisibility(View.VISIBLE);
    }
    
    private void setLayoutParams()
    {
        // Measures the display to size the loading overlay in portrait.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mSurfaceViewWidth = dm.widthPixels;
        int mSurfaceViewHeight = dm.heightPixels;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.width = mSurfaceViewWidth;
        // The overlay is full screen width and one third of the screen height; for a 1080 by 1920
        // display that gives 1080 by 640 pixels.
        lp.height = mSurfaceViewHeight * 1 / 3;
        mLoadingView.setLayoutParams(lp);
    }
    
    private void resumeFullScreen()
    {
        // Requests full screen, then sizes the video surface and the loading overlay to the whole
        // display, used when onResume finds the video view laid out as landscape.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mSurfaceViewWidth = dm.widthPixels;
        int mSurfaceViewHeight = dm.heightPixels;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        
        lp.width = mSurfaceViewWidth;
        lp.height = mSurfaceViewHeight;
        mVideoView.setLayoutParams(lp);
        // Fixing the surface holder size keeps the video buffer the same size as the view so the
        // picture is scaled to the full display.
        mVideoView.getHolder().setFixedSize(mSurfaceViewWidth, mSurfaceViewHeight);
        mLoadingView.setLayoutParams(lp);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Clears the fullscreen bit from the window attributes after the resize; this is the same
        // bit added by setFlags at the start of the method.
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(params);
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        
        // Reads the orientation from the current resources rather than newConfig, and handles
        // landscape and portrait only; any other value changes nothing before calling super.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            
            // Landscape shows the shrink icon on the controller button; this dereferences
            // imageButton, which changeVideoClick sets.
            imageButton.setImageResource(R.drawable.player_btn_changesmall_normal);
            
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int mSurfaceViewWidth = dm.widthPixels;
            int mSurfaceViewHeight = dm.heightPixels;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            
            // Landscape fills the display with both the video and its loading overlay and sets the
            // fullscreen window flag.
            lp.width = mSurfaceViewWidth;
            lp.height = mSurfaceViewHeight;
            mVideoView.setLayoutParams(lp);
            mVideoView.getHolder().setFixedSize(mSurfaceViewWidth, mSurfaceViewHeight);
            mLoadingView.setLayoutParams(lp);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // Portrait shows the expand icon and restores the layout saved by changeVideoClick
            // before the switch to landscape, so layoutParams must have been captured by then.
            imageButton.setImageResource(R.drawable.play_btn_tolandscape);
            mVideoView.setLayoutParams(layoutParams);
            mVideoView.getHolder().setFixedSize(layoutParams.width, layoutParams.height);
            // Keeps the screen on while the restored portrait surface is showing.
            mVideoView.getHolder().setKeepScreenOn(true);
            mLoadingView.setLayoutParams(layoutParams);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(params);
        }
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // super.onCreate must run first so the window exists before getActionBar, setContentView
        // and findViewById are used.
        super.onCreate(savedInstanceState);
        if (!LibsChecker.checkVitamioLibs(this))
        {
        }
        
        // The action bar is hidden because the layout supplies its own back, share and download
        // buttons.
        getActionBar().hide();
        setContentView(R.layout.activity_train_course_detail_buy);
        
        findViewByIds();
        
        // Extras carry the project id plus a summary of the course; the summary is shown only when
        // the server answers with an error code, and proid is required by every request.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            proid = bundle.getString("proid");
            project_name = bundle.getString("project_name");
            join_number = bundle.getString("join_number");
            training_time_start = bundle.getString("training_time_start");
            training_time_end = bundle.getString("training_time_end");
            price1 = bundle.getString("price");
            comstar1 = bundle.getString("comstar");
            comsum = bundle.getString("comsum");
            logopic = bundle.getString("logopic");
            awardpoints = bundle.getString("awardpoints");
        }
        
        // Fragments are created here and handed to the pager; they are filled later from the
        // parsed course data rather than through arguments, except for the comments tab.
        trainCourseDetailKeJianFragment = new TrainCourseDetailKeJianNewFragment();
        trainCourseDetailXiangXiFragment = new TrainCourseDetailXiangXiFragment();
        trainCourseDetailPingJiaFragment = new TrainCourseDetailPingJiaFragment();
        
        // Only the comments fragment receives proid as an argument; the courseware tab gets its
        // data through initData.
        Bundle bundle1 = new Bundle();
        bundle1.putString("proid", proid);
        trainCourseDetailPingJiaFragment.setArguments(bundle1);
        fragments.add(trainCourseDetailKeJianFragment);
        fragments.add(trainCourseDetailXiangXiFragment);
        fragments.add(trainCourseDetailPingJiaFragment);
        // The adapter attaches the fragments to myViewPager through the fragment manager and
        // reports page changes to the listener set next.
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getFragmentManager(), myViewPager, fragments);
        // Tabs 1 and 2 are filled lazily when selected, from data stored by courseInfo or
        // localcourseInfo, so switching before the data arrives shows whatever the fragment
        // already holds.
        adapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener()
        {
            
            @Override
            public void onExtraPageSelected(int i)
            {
                Log.i("9999999999999999999999999999999999999",
                        "99999999999999  onExtraPageSelected i:" + i);
                // The description tab gets projectdesc, which starts as an empty string and is
                // replaced when the JSON has a projectdesc field.
                if (i == 1)
                {
                    if (projectdesc != null)
                    {
                        trainCourseDetailXiangXiFragment.initData(projectdesc);
                    }
                }
                
                // The comments tab gets the full comment array plus the header views to update
                // when comList was loaded, or just the star average and count otherwise.
                if (i == 2)
                {
                    if (comList != null)
                    {
                        trainCourseDetailPingJiaFragment.initData(comList, comsumText, titleName3, comstar, powerflag,
                                commentflag);
                    }
                    else
                    {
                        trainCourseDetailPingJiaFragment.initData(comstar, comsum);
                    }
                }
            }
        });
        
        // Title passed to the media controller for display.
        mTitle = "test";
        
        // Hooks onCompletion and onInfo of this activity into playback so progress and buffering
        // state are tracked.
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnInfoListener(this);
        
        // 控制器
        mMediaController = new MediaController(this);
        // The controller's size-toggle button calls changeVideoClick, which drives the landscape
        // and portrait switch.
        mMediaController.setFileName(mTitle);
        mMediaController.setOnChangeVideoClick(changeVideoClick); // 横竖屏切换点击响应
        mVideoView.setMediaController(mMediaController);
        mVideoView.requestFocus();
        
        // Sizes the loading overlay to one third of the screen before any video loads.
        setLayoutParams();
        // With a connection the course is fetched and cached; without one the last cached JSON for
        // this user and proid is shown instead.
        boolean isConnect = Utils.isConnect(mContext);
        if (isConnect)
        {
            courseInfo();
        }
        else
        {
            localcourseInfo();
        }
        
        // The same application id is used for creating and registering the API object that
        // wechatShare uses.
        wxApi = WXAPIFactory.createWXAPI(this, WeixinUtil.APP_ID);
        wxApi.registerApp(WeixinUtil.APP_ID);
        
    }
    
    private View.OnClickListener changeVideoClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Log.i("9999999999999999999999999999999999999",
                    "99999999999999 JieVideoPlayer changeVideoClick:");
            // The clicked view is kept so onConfigurationChanged can swap its icon after the
            // rotation.
            imageButton = (ImageButton) v;
            // Hides the controller before rotating so it is not left showing over the resized
            // surface.
            mMediaController.hide();
            // Any requested orientation other than landscape switches to landscape, saving the
            // current portrait layout first so it can be restored later.
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            {
                layoutParams = mVideoView.getLayoutParams();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            else
            {
                // From landscape it requests portrait; onConfigurationChanged then applies the
                // saved layout.
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    };
    
    /**
     * Playback position recorded in onPause; zero means nothing to restore, so a video paused at
     * its very start is not resumed.
     */
    long currentPositionPause = 0;
    
    @Override
    protected void onPause()
    {
        // Pauses playback, then reports progress if a duration is known and the lesson is not yet
        // complete, and finally remembers where playback stopped for onResume.
        super.onPause();
        if (mVideoView != null)
        {
            mVideoView.pause();
        }
        // minstudytime stays 0 until onInfo first reports a duration, so no progress is sent
        // before any video has loaded.
        if (minstudytime != 0 && !mMediaController.iscomplete)
        {
            updatePro();
        }
        currentPositionPause = mVideoView.getCurrentPosition();
    }
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onResume()
    {
        // Resumes the surface, then seeks back to the position recorded in onPause and restarts
        // playback.
        super.onResume();
        if (mVideoView != null)
        {
            mVideoView.resume();
        }
        if (currentPositionPause != 0)
        {
            mVideoView.seekTo(currentPositionPause);
            // Setting needResume before start lets a following buffering-end event restart
            // playback.
            needResume = true;
            mVideoView.start();
            // A new RelativeLayout.LayoutParams built with MATCH_PARENT has width -1, so this test
            // passes only when the video view's current width is also MATCH_PARENT, and then the
            // full-screen layout is reapplied.
            ViewGroup.LayoutParams layoutParams1 = mVideoView.getLayoutParams();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            if (lp.width == layoutParams1.width)
            {
                resumeFullScreen();
            }
        }
        
    }
    
    @Override
    protected void onDestroy()
    {
        // Stops playback, then sends a last progress report under the same guard as onPause.
        super.onDestroy();
        if (mVideoView != null)
        {
            mVideoView.stopPlayback();
        }
        
        if (minstudytime != 0 && !mMediaController.iscomplete)
        {
            updatePro();
        }
        
        // Lets the courseware fragment release what its delete method frees before the activity
        // goes away.
        trainCourseDetailKeJianFragment.delete();
        
        // The share thumbnail bitmap was downloaded in getBitmap; recycling it here frees its
        // pixel memory, and the null check covers a failed or unfinished download.
        if (shareBitMap != null && !shareBitMap.isRecycled())
        {
            shareBitMap.recycle();
            shareBitMap = null;
        }
    }
    
    @Override
    public void onCompletion(MediaPlayer player)
    {
        // Making studytime equal minstudytime makes the update methods compute complete as true,
        // so this report marks the lesson finished.
        studytime = minstudytime;
        updatePro();
        // After the report, playback restarts, seeks to one second and the seek bar is unlocked,
        // since a completed lesson may be scrubbed freely.
        needResume = true;
        mVideoView.start();
        mVideoView.seekTo(1000);
        mMediaController.setSeekBarEnable(true);
        // Marking the controller complete stops onPause, onDestroy, the back key and lesson
        // switching from sending further progress for this lesson.
        mMediaController.iscomplete = true;
        // Three seconds later myHandler pauses the restarted video, so after completion the player
        // shows a still frame rather than playing on.
        myHandler.sendEmptyMessageDelayed(0, 3000);
        Log.i("9999999999999999999999999999", "9999999999999999999999999999 onCompletion22");
        // A video that finishes in landscape returns the screen to portrait.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {
            mMediaController.hide();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            
        }
        
    }
    
    Handler myHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            
            // Every message is handled the same way whatever its what value: needResume is cleared
            // so buffering events will not restart playback, and the video is paused.
            int what = msg.what;
            needResume = false;
            mVideoView.pause();
            
            super.handleMessage(msg);
        }
        
    };
    
    /**
     * Both helpers skip the call while mVideoView is null.
     */
    private void stopPlayer()
    {
        if (mVideoView != null)
        {
            mVideoView.pause();
        }
    }
    
    private void startPlayer()
    {
        if (mVideoView != null)
        {
            mVideoView.start();
        }
    }
    
    /**
     * Tells the buffering-end and rate-change branches of onInfo whether they may restart
     * playback; myHandler and MyCount clear it when they pause on purpose.
     */
    private boolean needResume = true;
    
    /**
     * True only when a video view exists and reports that it is playing.
     */
    private boolean isPlaying()
    {
        return (mVideoView != null) && mVideoView.isPlaying();
    }
    
    /**
     * Current playback position in milliseconds as last seen by onInfo, or the full duration after
     * onCompletion; -1 until the first info event.
     */
    private long studytime = -1;
    /**
     * When true, both update methods send nothing; itemClickListener sets it from the previous
     * lesson's completion state and clears it again within the same click.
     */
    private boolean iscompleteLast = false;
    /**
     * Row index in the flattened list of the lesson now playing, or -1 before any lesson has been
     * chosen.
     */
    private int currentPosition = -1;
    
    /**
     * Saved position, course id and sco id of the selected lesson, copied from its row on click
     * and sent with every progress report.
     */
    private long laststudytime;
    private String courseid;
    private String scoid;
    
    /**
     * Handles row clicks from the courseware tab: saves the previous lesson's progress, records
     * the new lesson's ids, logs the click, and plays the lesson from a downloaded file or its URL
     * at the saved position.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
        {
            // Cleared first so progress can be sent for the lesson being left.
            iscompleteLast = false;
            // A chapter header row (it has no scoid) starts no lesson and sends nothing
            if (position != currentPosition && courseInfoList.get(position).getScoid() != null)
            {
                // 切换课件前保存上一个课件的进度
                if (-1 != currentPosition)
                {
                    // For the lesson being left, completion is written into its row if the
                    // controller marked it complete; otherwise its row keeps the latest position
                    // so the list shows where it stopped.
                    CourseInfo courseInfo_temp = trainCourseDetailKeJianFragment.courseInfoList.get(currentPosition);
                    iscompleteLast = courseInfo_temp.getIscomplete();
                    if (mMediaController.iscomplete)
                    {
                        trainCourseDetailKeJianFragment.courseInfoList.get(currentPosition).setIscomplete(true);
                    }
                    else
                    {
                        courseInfo_temp.setLastStudyTime(studytime);
                    }
                    trainCourseDetailKeJianFragment.myAdapterNoti(position);
                    // A lesson already complete sends no progress when left; otherwise updatePro
                    // reports it before the ids below are overwritten with the new lesson's.
                    if (!mMediaController.iscomplete)
                    {
                        updatePro();
                    }
                    // Cleared again so later reports for the newly selected lesson are not
                    // suppressed.
                    iscompleteLast = false;
                }
                CourseInfo courseInfo = courseInfoList.get(position);
                courseInfo.getIscomplete();
                // The new lesson starts as not complete in the controller until onCompletion runs
                // for it.
                mMediaController.iscomplete = false;
                Log.i("6666666666666666666666666", "66666666666666666666666666 course adater score 00");
                trainCourseDetailKeJianFragment.myAdapterNoti(position);
                // Final copy for the network dialog callback, which runs after this method has
                // returned.
                final String videoUrl = courseInfo.getVideourl();
                // These fields are read by updateThirdProgress and updateNoThirdProgress, so from
                // here on progress is reported against the new lesson.
                laststudytime = courseInfo.getLastStudyTime();
                iscomplete1 = courseInfo.getIscomplete();
                courseid = courseInfo.getCourseid();
                scoid = courseInfo.getScoid();
                // Logs the lesson open on the server; the sco id goes in as chapid and the course
                // id as classid.
                courseClick(scoid, courseid);
                String url = courseInfo.getVideourl();
                // Rows with an empty URL (chapter rows get "" when parsed) start no playback,
                // although the ids above are already updated.
                if (url != null && !url.equals(""))
                {
                    String fileType = url.contains(".") ? url.substring(url.lastIndexOf("."), url.length()) : "";
                    // A downloaded lesson is looked up by its sco id plus that extension, so sco
                    // id "12" with ".mp4" maps to "12.mp4" in the video directory.
                    String fileName = courseInfo.getScoid() + fileType;
                    String videopath = "/sdcard/kstone_video/" + fileName;
                    File file = new File(videopath);
                    boolean iscomplete = courseInfo.getIscomplete();
                    // Only completed lessons may be scrubbed; others keep the seek bar locked so
                    // time cannot be skipped.
                    if (iscomplete)
                    {
                        mMediaController.setSeekBarEnable(true);
                    }
                    else
                    {
                        mMediaController.setSeekBarEnable(false);
                    }
                    // 已下载的课件优先播放本地文件
                    if (isInVideoDir(file) && file.exists())
                    {
                        currentPosition = position;
                        videoLayout.setVisibility(View.VISIBLE);
                        // A downloaded file wins over streaming and needs no network prompt.
                        String target = "file:///sdcard/kstone_video/" + fileName;
                        mVideoView.setVideoPath(target);
                    }
                    else if (Utils.getNetWorkType(mContext) == 2)
                    {
                        // Streaming on network type 2 waits for the user to confirm playback on a
                        // non-Wi-Fi network; the row becomes current only on confirm.
                        AlertDialogUtil.showSystemDialog2Button(mContext, "提示", "当前网络非wifi环境，确定播放吗",
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        videoLayout.setVisibility(View.VISIBLE);
                                        currentPosition = position;
                                        // Only URLs beginning with "http:" are given to the
                                        // player; any other URL leaves the view without a new
                                        // source.
                                        if (videoUrl.startsWith("http:"))
                                        {
                                            // The saved position is applied both before and after
                                            // the new URI is set.
                                            mVideoView.seekTo(laststudytime);
                                            mVideoView.setVideoURI(Uri.parse(videoUrl));
                                            mVideoView.seekTo(laststudytime);
                                        }
                                    }
                                });
                    }
                    else
                    {
                        // On other networks the stream starts straight away with no prompt.
                        currentPosition = position;
                        videoLayout.setVisibility(View.VISIBLE);
                        if (videoUrl.startsWith("http:"))
                        {
                            mVideoView.setVideoURI(Uri.parse(videoUrl));
                        }
                    }
                    // Runs right after the source is set, and also before a pending network dialog
                    // is answered: completed lessons start at 0 with seeking allowed, others
                    // resume at laststudytime with seeking locked.
                    if (iscomplete)
                    {
                        mVideoView.seekTo(0);
                        mMediaController.setSeekBarEnable(true);
                    }
                    else
                    {
                        mVideoView.seekTo(laststudytime);
                        mMediaController.setSeekBarEnable(false);
                    }
                }
            }
        }
    };
    
    private static boolean isInVideoDir(File file)
    {
        try
        {
            // Canonical paths resolve "." and ".." segments and links, so a name such as
            // "../x.mp4" built from a sco id resolves outside the directory and is rejected.
            String base = new File("/sdcard/kstone_video").getCanonicalPath() + File.separator;
            // The trailing separator on the base keeps a sibling such as
            // "/sdcard/kstone_video2/a.mp4" from passing the prefix test.
            return file.getCanonicalPath().startsWith(base);
        }
        catch (IOException e)
        {
            // If a path cannot be resolved, the file is treated as not inside the directory and
            // the lesson is streamed instead.
            return false;
        }
    }
    
    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra)
    {
        // Every info event refreshes the duration into minstudytime and the position into
        // studytime, so these hold the latest values the player has reported.
        long currentPosition = mVideoView.getCurrentPosition();
        long duration = mVideoView.getDuration();
        minstudytime = duration;
        studytime = currentPosition;
        Log.i("6666666666666666666", "666666666666 onInfo minstudytime:" + minstudytime);
        Log.i("6666666666666666666", "666666666666 onInfo studytime:" + studytime);
        // Unless the lesson is complete, any info event sets needResume and restarts playback.
        if (!mMediaController.iscomplete)
        {
            needResume = true;
            startPlayer();
            Log.i("9999999999999999999999999999", "9999999999999999999999999999 onInfo iscomplete");
        }
        Log.i("9999999999999999999999999999", "9999999999999999999999999999 onInfo ");
        // Buffering start pauses and shows the spinner; buffering end and download-rate changes
        // restart playback only when needResume allows and hide the spinner; other events change
        // nothing more.
        switch (what)
        {
            case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START:
                Log.i("9999999999999999999999999999", "9999999999999999999999999999 onInfo MEDIA_INFO_BUFFERING_START");
                // needResume is set only if playback was actually running, so a video paused on
                // purpose stays paused when buffering ends.
                if (isPlaying())
                {
                    stopPlayer();
                    needResume = true;
                }
                mLoadingView.setVisibility(View.VISIBLE);
                break;
            case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END:
                Log.i("9999999999999999999999999999", "9999999999999999999999999999 onInfo MEDIA_INFO_BUFFERING_END");
                if (needResume)
                {
                    startPlayer();
                }
                mLoadingView.setVisibility(View.GONE);
                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                Log.i("9999999999999999999999999999",
                        "9999999999999999999999999999 onInfo MEDIA_INFO_DOWNLOAD_RATE_CHANGED");
                if (needResume)
                {
                    startPlayer();
                }
                mLoadingView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        return true;
    }
    
    private View mLoadingView;
    private MediaController mMediaController;
    private String mTitle;
    private VideoView mVideoView;
    
    private LinearLayout buy_toolbar;
    private TextView jiangLabel;
    private TextView traintimeLabel;
    private ImageView jiangIcon;
    private ImageView joinnumberIcon;
    private LinearLayout priceLayout;
    private TextView mpriceText;
    private TextView priceLabel;
    private LinearLayout ratingbarLayout;
    
    private RoundImageView roundImageView;
    
    private FrameLayout videoLayout;
    
    private ImageButton canjiaBtn;
    
    private boolean collectflag;
    
    private String projectdesc = "";
    
    public void courseInfo()
    {
        // The user's id and password are sent with the request, and proid must parse as an int or
        // Integer.valueOf throws before any request is made.
        String userId = String.valueOf(KstoneApplication.mUser.id);
        String password = KstoneApplication.mUser.password;
        // The dialog is hidden on every branch of the response handlers below.
        mProgressDialog = ProgressDialogFragment.getInstance("default", getResources().getString(R.string.loading_text));
        mProgressDialog.show(getFragmentManager(), null);
        String url = CourseInfoReq.courseInfo(userId, password, Integer.valueOf(proid));
        Log.i("66666666666666666666666666", "66666666666666666666666666666 courseInfo");
        // The request runs on the application thread pool; onSuccess fills the header, the lesson
        // list and the tab data.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient(url, new AsyncHttpResponseHandler()
        {
            
            @Override
            public void onSuccess(String content)
            {
                super.onSuccess(content);
                // A response whose code parses to PARSE_ERROR falls back to the summary passed in
                // the intent extras.
                int flag = JSONParser.parseJSONCode(content);
                if (flag != JSONParser.PARSE_ERROR)
                {
                    try
                    {
                        // Only the first element of the result array is used; an empty or null
                        // array leaves the views unchanged, although the response is still cached.
                        JSONArray result = JSONParser.parseJSONData(content);
                        
                        if (result != null && result.length() > 0)
                        {
                            JSONObject object = result.getJSONObject(0);
                            String projectname = object.getString("projectname");
                            String trainingtimestart = object.getString("trainingtimestart");
                            String trainingtimeend = object.getString("trainingtimeend");
                            String joinnumber = object.getString("joinnumber");
                            // price, comstar and comsum go into fields because the page listener,
                            // the price display and the comments tab read them later.
                            price = object.getDouble("price");
                            comstar = object.getString("comstar");
                            comsum = object.getString("comsum");
                            String id = object.getString("id");
                            // commentflag, collectflag and powerflag are kept in fields; powerflag
                            // decides between the buy toolbar and the join button and is passed to
                            // the courseware and comments tabs.
                            commentflag = object.getBoolean("commentflag");
                            collectflag = object.getBoolean("collectflag");
                            powerflag = object.getBoolean("powerflag");
                            String logopic = object.getString("logopic");
                            boolean examflag = object.getBoolean("examflag");
                            // A non-empty tbcprojectid switches the id keys read below to
                            // tbchapterid and tbscoid, and routes progress reports to
                            // updateThirdProgress.
                            tbcprojectid = object.getString("tbcprojectid");
                            
                            // The logo is shown in the round image view and also downloaded on a
                            // background task for use as the share thumbnail.
                            if (!TextUtils.isEmpty(logopic))
                            {
                                ImageUtil.loadImage(logopic, roundImageView);
                                
                                getBitmap(logopic);
                            }
                            priceLabel.setVisibility(View.VISIBLE);
                            traintimeLabel.setVisibility(View.VISIBLE);
                            ratingbarLayout.setVisibility(View.VISIBLE);
                            // The collect button icon reflects the loaded collect state.
                            if (collectflag)
                            {
                                collectBtn.setImageResource(R.drawable.smiley_66);
                            }
                            else
                            {
                                collectBtn.setImageResource(R.drawable.nav_like);
                            }
                            
                            // Award points are shown only when present, non-empty and numerically
                            // greater than zero; a value that does not parse as a number throws
                            // into the catch below.
                            if (object.has("awardpoints"))
                            {
                                String awardpoints = object.getString("awardpoints");
                                if (awardpoints != null && !awardpoints.equals(""))
                                {
                                    if (Double.valueOf(awardpoints) > 0)
                                    {
                                        jiangLabel.setVisibility(View.VISIBLE);
                                        jiangText.setVisibility(View.VISIBLE);
                                        jiangIcon.setVisibility(View.VISIBLE);
                                        jiangText.setText(awardpoints);
                                    }
                                    else
                                    {
                                        jiangLabel.setVisibility(View.GONE);
                                        jiangText.setVisibility(View.GONE);
                                        jiangIcon.setVisibility(View.GONE);
                                    }
                                }
                                else
                                {
                                    jiangLabel.setVisibility(View.GONE);
                                    jiangText.setVisibility(View.GONE);
                                    jiangIcon.setVisibility(View.GONE);
                                }
                            }
                            else
                            {
                                jiangLabel.setVisibility(View.GONE);
                                jiangText.setVisibility(View.GONE);
                                jiangIcon.setVisibility(View.GONE);
                            }
                            
                            // Missing projectdesc keeps whatever value the field already holds.
                            if (object.has("projectdesc"))
                            {
                                projectdesc = object.getString("projectdesc");
                            }
                            
                            // Clearing first keeps a reload after login from appending a second
                            // copy of every row.
                            courseInfoList.clear();
                            if (object.has("courselist"))
                            {
                                // Flattens the chapters into rows: a header row per chapter
                                // followed by its lessons. Two chapters with two and one lessons
                                // give rows "1.", "1_1.", "1_2.", "2.", "2_1." at positions 0 to
                                // 4, which are the positions itemClickListener receives.
                                JSONArray courseList = object.getJSONArray("courselist");
                                
                                if (courseList != null && courseList.length() > 0)
                                {
                                    String coursename = "--";
                                    for (int i = 0; i < courseList.length(); i++)
                                    {
                                        JSONObject courseObject = courseList.getJSONObject(i);
                                        
                                        // Every chapter must carry scolist, chapterid and
                                        // chaptername; a missing key throws and lands in the
                                        // catch, leaving the list partly built.
                                        JSONArray scoArray = courseObject.getJSONArray("scolist");
                                        String chapterid = courseObject.getString("chapterid");
                                        String chaptername = courseObject.getString("chaptername");
                                        CourseInfo courseInfo = new CourseInfo();
                                        courseInfo.setChapterid(chapterid);
                                        courseInfo.setChaptername(chaptername);
                                        String courseid = "0";
                                        // Chapter rows take tbchapterid when the project has a
                                        // tbcprojectid, otherwise chapterid, and fall back to "0"
                                        // when the key is absent.
                                        if (tbcprojectid != null && !tbcprojectid.equals(""))
                                        {
                                            if (courseObject.has("tbchapterid"))
                                            {
                                                courseid = courseObject.getString("tbchapterid");
                                            }
                                            else
                                            {
                                                courseid = "0";
                                            }
                                            
                                            courseInfo.setCourseid(courseid);
                                        }
                                        else
                                        {
                                            if (courseObject.has("chapterid"))
                                            {
                                                courseid = courseObject.getString("chapterid");
                                            }
                                            else
                                            {
                                                courseid = "0";
                                            }
                                            
                                            courseInfo.setCourseid(courseid);
                                        }
                                        // Online data tolerates a missing coursename by showing
                                        // "--".
                                        if (courseObject.has("coursename"))
                                        {
                                            coursename = courseObject.getString("coursename");
                                        }
                                        else
                                        {
                                            coursename = "--";
                                        }
                                        courseInfo.setCoursename(coursename);
                                        courseInfo.setCourseNo((i + 1) + ".");
                                        // An empty video URL marks a chapter row, which
                                        // itemClickListener then does not play.
                                        courseInfo.setVideourl("");
                                        
                                        courseInfo.setProid(id);
                                        courseInfo.setIsExamFlag(examflag);
                                        courseInfoList.add(courseInfo);
                                        if (scoArray != null && scoArray.length() > 0)
                                        {
                                            for (int j = 0; j < scoArray.length(); j++)
                                            {
                                                
                                                JSONObject scoObject = scoArray.getJSONObject(j);
                                                String sconame = scoObject.getString("sconame");
                                                String videourl = scoObject.getString("videourl");
                                                // minstudytime is read twice: as text to format for
                                                // display and as a long kept on the row.
                                                String minstudytime = scoObject.getString("minstudytime");// 学习时长
                                                long minstudytimed = scoObject.getLong("minstudytime");// 学习时长
                                                long laststudytime = scoObject.getLong("laststudytime");
                                                boolean iscomplete = scoObject.getBoolean("iscomplete");
                                                CourseInfo scoInfo = new CourseInfo();
                                                // scoid
                                                String scoid = "0";
                                                // Lesson rows choose tbscoid or scoid the same way
                                                // chapters choose their id, and inherit the
                                                // chapter's course id, so progress reports for a
                                                // lesson carry its chapter's id.
                                                if (tbcprojectid != null && !tbcprojectid.equals(""))
                                                {
                                                    if (scoObject.has("tbscoid"))
                                                    {
                                                        scoid = scoObject.getString("tbscoid");
                                                    }
                                                    else
                                                    {
                                                        scoid = "0";
                                                    }
                                                    
                                                    scoInfo.setScoid(scoid);
                                                }
                                                else
                                                {
                                                    if (scoObject.has("scoid"))
                                                    {
                                                        scoid = scoObject.getString("scoid");
                                                    }
                                                    else
                                                    {
                                                        scoid = "0";
                                                    }
                                                    
                                                    scoInfo.setScoid(scoid);
                                                }
                                                scoInfo.setCourseid(courseid);
                                                scoInfo.setSconame(sconame);
                                                scoInfo.setVideourl(videourl);
                                                // formatTime treats the value as milliseconds, so
                                                // 90000 is displayed as "01:30".
                                                scoInfo.setMinstudytime(formatTime(Long.valueOf(minstudytime)));
                                                scoInfo.setCourseNo((i + 1) + "_" + (j + 1) + ".");
                                                scoInfo.setProid(id);
                                                scoInfo.setMinStudyTimed(minstudytimed);
                                                scoInfo.setLastStudyTime(laststudytime);
                                                scoInfo.setIscomplete(iscomplete);
                                                
                                                scoInfo.setIsExamFlag(examflag);
                                                scoInfo.setChapterid(chapterid);
                                                scoInfo.setChaptername(chaptername);
                                                courseInfoList.add(scoInfo);
                                            }
                                        }
                                    }
                                    
                                }
                            }
                            
                            // Buyers see the toolbar (practice, download, share) and non-buyers
                            // the join button.
                            if (powerflag)
                            {
                                buy_toolbar.setVisibility(View.VISIBLE);
                                canjiaBtn.setVisibility(View.GONE);
                            }
                            else
                            {
                                buy_toolbar.setVisibility(View.GONE);
                                canjiaBtn.setVisibility(View.VISIBLE);
                            }
                            
                            // The final argument 1 marks data loaded from the server;
                            // localcourseInfo passes 2.
                            trainCourseDetailKeJianFragment.initData(courseInfoList, itemClickListener, powerflag, 1);
                            
                            // Stored for the comments tab, which receives it on its next
                            // selection.
                            if (object.has("comlist"))
                            {
                                comList = object.getJSONArray("comlist");
                            }
                            
                            projectnameText.setText(projectname);
                            trainingtimeText.setText(DateTool.formatDateStr3(trainingtimestart) + " - "
                                    + DateTool.formatDateStr3(trainingtimeend));
                            joinnumberText.setText(joinnumber);
                            joinnumberIcon.setVisibility(View.VISIBLE);
                            comsumText.setText("(" + comsum + ")");
                            
                            // The comments tab title is formatted from the comment count.
                            String titlestr = String.format(getResources()
                                    .getString(R.string.train_course_detail_title3), comsum);
                            titleName3.setText(titlestr);
                            
                            // Buyers see the purchased label instead of the price; for others a
                            // price of exactly 0 hides the price layout and shows mpriceText with
                            // its layout text, and any other price is printed as a double such as
                            // "99.0".
                            if (powerflag)
                            {
                                priceLayout.setVisibility(View.GONE);
                                mpriceText.setVisibility(View.VISIBLE);
                                mpriceText.setText("已购买");
                            }
                            else
                            {
                                if (Double.valueOf(price) == 0)
                                {
                                    priceLayout.setVisibility(View.GONE);
                                    mpriceText.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    priceText.setText(String.valueOf(price));
                                }
                            }
                            // Some responses carry the literal text "null" for the star value,
                            // which would fail float parsing, so it is skipped along with empty
                            // values.
                            if (!TextUtils.isEmpty(comstar) && !comstar.equals("null"))
                            {
                                room_ratingbar.setRating(Float.valueOf(comstar));
                            }
                            
                        }
                        // The raw response is cached per user and project only when parsing
                        // finished without an exception; localcourseInfo reads it back offline.
                        KStonePreference.saveCourseInfoWriteToLocal(mContext, content, userId, proid);
                    }
                    catch (Exception e)
                    {
                        // Any parse or view error shows the network-failure toast; the dialog is
                        // hidden here and again after the branch.
                        Toast.makeText(mContext, "网络故障，请重试", Toast.LENGTH_LONG).show();
                        hideProgressDialog();
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Error-code fallback: the header is filled from the intent extras, the join
                    // button is shown and the courseware tab is given no rows.
                    projectnameText.setText(project_name);
                    // Training dates are shown only when both extras were supplied.
                    if (training_time_start != null && training_time_end != null)
                        trainingtimeText.setText(DateTool.formatDateStr3(training_time_start) + " - "
                                + DateTool.formatDateStr3(training_time_end));
                    joinnumberText.setText(join_number);
                    joinnumberIcon.setVisibility(View.VISIBLE);
                    priceText.setText(price1);
                    if (!TextUtils.isEmpty(comstar1) && !comstar1.equals("null"))
                    {
                        room_ratingbar.setRating(Float.valueOf(comstar1));
                    }
                    comsumText.setText("(" + comsum + ")");
                    if (!TextUtils.isEmpty(logopic))
                    {
                        ImageUtil.loadImage(logopic, roundImageView);
                    }
                    String titlestr = String.format(getResources().getString(R.string.train_course_detail_title3),
                            comsum);
                    titleName3.setText(titlestr);
                    
                    // The same award-points rule as above, applied to the extra passed in by the
                    // caller.
                    if (awardpoints != null && !awardpoints.equals(""))
                    {
                        if (Double.valueOf(awardpoints) > 0)
                        {
                            jiangLabel.setVisibility(View.VISIBLE);
                            jiangText.setVisibility(View.VISIBLE);
                            jiangIcon.setVisibility(View.VISIBLE);
                            jiangText.setText(awardpoints);
                        }
                        else
                        {
                            jiangLabel.setVisibility(View.GONE);
                            jiangText.setVisibility(View.GONE);
                            jiangIcon.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        jiangLabel.setVisibility(View.GONE);
                        jiangText.setVisibility(View.GONE);
                        jiangIcon.setVisibility(View.GONE);
                    }
                    trainingtimeText.setVisibility(View.VISIBLE);
                    priceLabel.setVisibility(View.VISIBLE);
                    traintimeLabel.setVisibility(View.VISIBLE);
                    ratingbarLayout.setVisibility(View.VISIBLE);
                    
                    buy_toolbar.setVisibility(View.GONE);
                    canjiaBtn.setVisibility(View.VISIBLE);
                    
                    // A null list and listener give the courseware tab nothing clickable.
                    trainCourseDetailKeJianFragment.initData(null, null, false, 1);
                }
                hideProgressDialog();
                
            }
            
            // Network failure hides the dialog, shows the connection-error toast and logs the
            // body; the views keep their current content.
            @Override
            public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
                hideProgressDialog();
                Toast.makeText(mContext, R.string.tips_connection_error2, Toast.LENGTH_LONG).show();
                Log.e("TAG", content);
            }
            
        }, AsyncHttpClient.RequestType.POST, null);
        // 线程池执行异步操作
        mApp.getThreadPool().execute(asyncHttpClient);
    }
    
    private TextView projectnameText;
    private TextView trainingtimeText;
    private TextView joinnumberText;
    private TextView comsumText;
    private TextView priceText;
    private RatingBar room_ratingbar;
    private String proid;
    
    public void localcourseInfo()
    {
        try
        {
            
            // Reads the JSON last saved by courseInfo for this user and project, and builds the
            // page from it with the same parsing rules.
            String userId = String.valueOf(KstoneApplication.mUser.id);
            String content = KStonePreference.getCourseInfoFromLocal(mContext, userId, proid);
            // A cache entry that does not parse, or has no result array, either throws into the
            // catch or leaves the page empty.
            JSONArray result = JSONParser.parseJSONData(content);
            
            if (result != null && result.length() > 0)
            {
                JSONObject object = result.getJSONObject(0);
                String projectname = object.getString("projectname");
                String trainingtimestart = object.getString("trainingtimestart");
                String trainingtimeend = object.getString("trainingtimeend");
                String joinnumber = object.getString("joinnumber");
                price = object.getDouble("price");
                comstar = object.getString("comstar");
                comsum = object.getString("comsum");
                String id = object.getString("id");
                // commentflag is read but not stored, so the comments tab gets the field's earlier
                // value.
                object.getString("commentflag");
                collectflag = object.getBoolean("collectflag");
                // This powerflag is a local, so the field passed to the comments tab keeps its
                // earlier value while the toolbar and courseware tab use the cached one.
                boolean powerflag = object.getBoolean("powerflag");
                String logopic = object.getString("logopic");
                boolean examflag = object.getBoolean("examflag");
                tbcprojectid = object.getString("tbcprojectid");
                
                if (!TextUtils.isEmpty(logopic))
                {
                    ImageUtil.loadImage(logopic, roundImageView);
                }
                
                priceLabel.setVisibility(View.VISIBLE);
                traintimeLabel.setVisibility(View.VISIBLE);
                ratingbarLayout.setVisibility(View.VISIBLE);
                
                if (collectflag)
                {
                    collectBtn.setImageResource(R.drawable.smiley_66);
                }
                else
                {
                    collectBtn.setImageResource(R.drawable.nav_like);
                }
                if (object.has("awardpoints"))
                {
                    String awardpoints = object.getString("awardpoints");
                    if (awardpoints != null && !awardpoints.equals(""))
                    {
                        if (Double.valueOf(awardpoints) > 0)
                        {
                            jiangLabel.setVisibility(View.VISIBLE);
                            jiangText.setVisibility(View.VISIBLE);
                            jiangIcon.setVisibility(View.VISIBLE);
                            jiangText.setText(awardpoints);
                        }
                        else
                        {
                            jiangLabel.setVisibility(View.GONE);
                            jiangText.setVisibility(View.GONE);
                            jiangIcon.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        jiangLabel.setVisibility(View.GONE);
                        jiangText.setVisibility(View.GONE);
                        jiangIcon.setVisibility(View.GONE);
                    }
                }
                else
                {
                    jiangLabel.setVisibility(View.GONE);
                    jiangText.setVisibility(View.GONE);
                    jiangIcon.setVisibility(View.GONE);
                }
                
                if (object.has("projectdesc"))
                {
                    projectdesc = object.getString("projectdesc");
                }
                
                // In this file only onCreate calls this method, when courseInfoList is still
                // empty, so rows are appended without clearing.
                if (object.has("courselist"))
                {
                    JSONArray courseList = object.getJSONArray("courselist");
                    
                    if (courseList != null && courseList.length() > 0)
                    {
                        String coursename = "--";
                        for (int i = 0; i < courseList.length(); i++)
                        {
                            JSONObject courseObject = courseList.getJSONObject(i);
                            
                            JSONArray scoArray = courseObject.getJSONArray("scolist");
                            String chapterid = courseObject.getString("chapterid");
                            String chaptername = courseObject.getString("chaptername");
                            CourseInfo courseInfo = new CourseInfo();
                            courseInfo.setChapterid(chapterid);
                            courseInfo.setChaptername(chaptername);
                            String courseid = "0";
                            if (tbcprojectid != null && !tbcprojectid.equals(""))
                            {
                                if (courseObject.has("tbchapterid"))
                                {
                                    courseid = courseObject.getString("tbchapterid");
                                }
                                else
                                {
                                    courseid = "0";
                                }
                                
                                courseInfo.setCourseid(courseid);
                            }
                            else
                            {
                                if (courseObject.has("chapterid"))
                                {
                                    courseid = courseObject.getString("chapterid");
                                }
                                else
                                {
                                    courseid = "0";
                                }
                                
                                courseInfo.setCourseid(courseid);
                            }
                            // Unlike the online path, a chapter without coursename throws here and
                            // the rest of the cache is not shown.
                            coursename = courseObject.getString("coursename");
                            courseInfo.setCoursename(coursename);
                            courseInfo.setCourseNo((i + 1) + ".");
                            courseInfo.setVideourl("");
                            
                            courseInfo.setProid(id);
                            courseInfo.setIsExamFlag(examflag);
                            courseInfoList.add(courseInfo);
                            if (scoArray != null && scoArray.length() > 0)
                            {
                                for (int j = 0; j < scoArray.length(); j++)
                                {
                                    
                                    JSONObject scoObject = scoArray.getJSONObject(j);
                                    String sconame = scoObject.getString("sconame");
                                    String videourl = scoObject.getString("videourl");
                                    String minstudytime = scoObject.getString("minstudytime");// 学习时长
                                    long minstudytimed = scoObject.getLong("minstudytime");// 学习时长
                                    long laststudytime = scoObject.getLong("laststudytime");
                                    boolean iscomplete = scoObject.getBoolean("iscomplete");
                                    CourseInfo scoInfo = new CourseInfo();
                                    // scoid
                                    String scoid = "0";
                                    if (tbcprojectid != null && !tbcprojectid.equals(""))
                                    {
                                        if (scoObject.has("tbscoid"))
                                        {
                                            scoid = scoObject.getString("tbscoid");
                                        }
                                        else
                                        {
                                            scoid = "0";
                                        }
                                        
                                        scoInfo.setScoid(scoid);
                                    }
                                    else
                                    {
                                        if (scoObject.has("scoid"))
                                        {
                                            scoid = scoObject.getString("scoid");
                                        }
                                        else
                                        {
                                            scoid = "0";
                                        }
                                        
                                        scoInfo.setScoid(scoid);
                                    }
                                    scoInfo.setCourseid(courseid);
                                    scoInfo.setSconame(sconame);
                                    scoInfo.setVideourl(videourl);
                                    scoInfo.setMinstudytime(formatTime(Long.valueOf(minstudytime)));
                                    scoInfo.setCourseNo((i + 1) + "_" + (j + 1) + ".");
                                    scoInfo.setProid(id);
                                    scoInfo.setMinStudyTimed(minstudytimed);
                                    scoInfo.setLastStudyTime(laststudytime);
                                    scoInfo.setIscomplete(iscomplete);
                                    
                                    scoInfo.setIsExamFlag(examflag);
                                    scoInfo.setChapterid(chapterid);
                                    scoInfo.setChaptername(chaptername);
                                    courseInfoList.add(scoInfo);
                                }
                            }
                        }
                        
                    }
                }
                
                if (powerflag)
                {
                    buy_toolbar.setVisibility(View.VISIBLE);
                    canjiaBtn.setVisibility(View.GONE);
                }
                else
                {
                    buy_toolbar.setVisibility(View.GONE);
                    canjiaBtn.setVisibility(View.VISIBLE);
                }
                
                // Mode 2 tells the courseware tab the rows came from the local cache.
                trainCourseDetailKeJianFragment.initData(courseInfoList, itemClickListener, powerflag, 2);
                
                if (object.has("comlist"))
                {
                    comList = object.getJSONArray("comlist");
                }
                
                projectnameText.setText(projectname);
                trainingtimeText.setText(DateTool.formatDateStr3(trainingtimestart) + " - "
                        + DateTool.formatDateStr3(trainingtimeend));
                joinnumberText.setText(joinnumber);
                joinnumberIcon.setVisibility(View.VISIBLE);
                comsumText.setText("(" + comsum + ")");
                
                String titlestr = String.format(getResources().getString(R.string.train_course_detail_title3), comsum);
                titleName3.setText(titlestr);
                
                if (powerflag)
                {
                    priceLayout.setVisibility(View.GONE);
                    mpriceText.setVisibility(View.VISIBLE);
                    mpriceText.setText("已购买");
                }
                else
                {
                    if (Double.valueOf(price) == 0)
                    {
                        priceLayout.setVisibility(View.GONE);
                        mpriceText.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        priceText.setText(String.valueOf(price));
                    }
                }
                if (!TextUtils.isEmpty(comstar) && !comstar.equals("null"))
                {
                    room_ratingbar.setRating(Float.valueOf(comstar));
                }
                
            }
            
        }
        catch (Exception e)
        {
            // Any failure shows the network-failure toast and hides the dialog, which is not shown
            // on this path.
            Toast.makeText(mContext, "网络故障，请重试", Toast.LENGTH_LONG).show();
            hideProgressDialog();
            e.printStackTrace();
        }
    }
    
    private boolean powerflag;
    private String tbcprojectid;
    private String comstar;
    /**
     * Collect type sent with both the collect and uncollect requests.
     */
    private String coltype = "1";
    
    public void courseCollect()
    {
        String userId = String.valueOf(KstoneApplication.mUser.id);
        String password = KstoneApplication.mUser.password;
        mProgressDialog = ProgressDialogFragment.getInstance("default", getResources().getString(R.string.loading_text));
        mProgressDialog.show(getFragmentManager(), null);
        // Posts a collect request for this project; on any code other than PARSE_ERROR the flag
        // and icon switch to collected.
        String url = CourseInfoReq.courseCollect(userId, password, String.valueOf(proid), coltype);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient(url, new AsyncHttpResponseHandler()
        {
            
            @Override
            public void onSuccess(String content)
            {
                super.onSuccess(content);
                Log.i("9999999999999999999999", "9999999999999999 courseCollect content :" + content);
                int flag = JSONParser.parseJSONCode(content);
                if (flag != JSONParser.PARSE_ERROR)
                {
                    try
                    {
                        Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
                        collectflag = true;
                        collectBtn.setImageResource(R.drawable.smiley_66);
                    }
                    catch (Exception e)
                    {
                        hideProgressDialog();
                        e.printStackTrace();
                    }
                }
                // The dialog is hidden on success, error code or exception alike.
                hideProgressDialog();
            }
            
            @Override
            public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
                Toast.makeText(mContext, R.string.tips_connection_error2, Toast.LENGTH_LONG).show();
                hideProgressDialog();
                Log.e("TAG", content);
            }
            
        }, AsyncHttpClient.RequestType.POST, null);
        // 线程池执行异步操作
        mApp.getThreadPool().execute(asyncHttpClient);
    }
    
    public void coursecollectre()
    {
        String userId = String.valueOf(KstoneApplication.mUser.id);
        String password = KstoneApplication.mUser.password;
        mProgressDialog = ProgressDialogFragment.getInstance("default", getResources().getString(R.string.loading_text));
        mProgressDialog.show(getFragmentManager(), null);
        // Mirror of courseCollect against the uncollect URL: success clears collectflag and
        // restores the plain icon.
        String url = CourseInfoReq.coursecollectre(userId, password, String.valueOf(proid), coltype);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient(url, new AsyncHttpResponseHandler()
        {
            
            @Override
            public void onSuccess(String content)
            {
                super.onSuccess(content);
                Log.i("9999999999999999999999", "9999999999999999 coursecollectre content :" + content);
                int flag = JSONParser.parseJSONCode(content);
                if (flag != JSONParser.PARSE_ERROR)
                {
                    try
                    {
                        Toast.makeText(mContext, "取消收藏成功", Toast.LENGTH_SHORT).show();
                        collectflag = false;
                        collectBtn.setImageResource(R.drawable.nav_like);
                    }
                    catch (Exception e)
                    {
                        hideProgressDialog();
                        e.printStackTrace();
                    }
                }
                hideProgressDialog();
            }
            
            @Override
            public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
                Toast.makeText(mContext, R.string.tips_connection_error2, Toast.LENGTH_LONG).show();
                hideProgressDialog();
                Log.e("TAG", content);
            }
            
        }, AsyncHttpClient.RequestType.POST, null);
        // 线程池执行异步操作
        mApp.getThreadPool().execute(asyncHttpClient);
    }
    
    private ImageButton collectBtn;
    private JSONArray comList = null;
    private String comstar1;
    private String comsum;
    private String price1;
    private double price;
    private TextView jiangText;
    
    /**
     * Flattened chapter and lesson rows built by courseInfo and localcourseInfo; itemClickListener
     * indexes it with the row positions the courseware tab reports.
     */
    private List<CourseInfo> courseInfoList = new ArrayList<CourseInfo>();
    
    /**
     * Summary values from the intent extras, used only when the server answers with an error code.
     */
    private String project_name;
    private String join_number;
    private String training_time_start;
    private String training_time_end;
    
    private String logopic;
    private String awardpoints;
    private boolean commentflag;
    
    private void signupproject()
    {
        String userid = String.valueOf(KstoneApplication.mUser.id);
        String password = KstoneApplication.mUser.password;
        mProgressDialog = ProgressDialogFragment.getInstance("default", getResources().getString(R.string.loading_text));
        mProgressDialog.show(getFragmentManager(), null);
        // Signs the user up for the project; the server answer decides between payment, a free
        // enrolment or an error message.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient(UserInfoReq.signupproject(String.valueOf(proid), userid,
                password), new AsyncHttpResponseHandler()
        {
            
            @Override
            public void onSuccess(String content)
            {
                super.onSuccess(content);
                Log.i("9999999999999", "9999999 TrainCourseDetailBuyActivity signupproject content:" + content);
                try
                {
                    // The response must contain infoMap and, when info is "1", a resultList whose
                    // first element describes the order; missing keys throw into the catch.
                    JSONObject jsonObject = new JSONObject(content);
                    JSONObject infoObject = jsonObject.getJSONObject("infoMap");
                    String info = infoObject.getString("info");
                    if (info != null && info.equals("1"))
                    {
                        JSONArray resultObject = jsonObject.getJSONArray("resultList");
                        JSONObject jsonObject2 = resultObject.getJSONObject(0);
                        String orderid = jsonObject2.getString("orderid");
                        // A priced order opens the payment screen with the order details and
                        // closes this one; a zero price goes straight to paycourseorder; a
                        // negative price does nothing more.
                        double orderprice1 = jsonObject2.getDouble("orderprice");
                        if (orderprice1 > 0)
                        {
                            String orderprice = jsonObject2.getString("orderprice");
                            String ordername = jsonObject2.getString("ordername");
                            String callbackrul = jsonObject2.getString("callbackrul");
                            Intent intent = new Intent();
                            intent.setClass(mContext, TrainCoursePayActivity.class);
                            intent.putExtra("orderid", orderid);
                            intent.putExtra("ordername", ordername);
                            intent.putExtra("orderprice", orderprice);
                            intent.putExtra("callbackrul", callbackrul);
                            startActivity(intent);
                            finish();
                        }
                        else if (orderprice1 == 0)
                        {
                            paycourseorder(orderid);
                        }
                    }
                    else
                    {
                        // When info is not "1", the server's infomsg is shown in a dialog.
                        hideProgressDialog();
                        String infomsg = infoObject.getString("infomsg");
                        AlertDialogUtil.showSystemDialog(mContext, "提示", infomsg, null);
                    }
                }
                catch (Exception e)
                {
                    hideProgressDialog();
                    e.printStackTrace();
                }
                // Reached on every path, so the dialog is gone even while paycourseorder is still
                // running.
                hideProgressDialog();
            }
            
            @Override
            public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
                hideProgressDialog();
                Toast.makeText(mContext, R.string.tips_connection_error, Toast.LENGTH_SHORT).show();
                Log.e("TAG", content);
            }
            
        }, AsyncHttpClient.RequestType.POST, null);
        
        // Runs on the activity's own pool rather than the application pool used by the other
        // requests.
        mThreadPool.execute(asyncHttpClient);
    }
    
    public void paycourseorder(String orderid)
    {
        final String userid = String.valueOf(KstoneApplication.mUser.id);
        String password = KstoneApplication.mUser.password;
        // Confirms a free order; the credentials and order id travel in the POST body.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient(Constant.URL + "qsjy/coursecenter/paycourseorder.do",
                new AsyncHttpResponseHandler()
        {
            
            @Override
            public void onSuccess(String content)
            {
                super.onSuccess(content);
                hideProgressDialog();
                // The server's message is always shown; on a non-error code the cached my-courses
                // data is reset to "" for this user and the activity closes.
                Toast.makeText(mContext, JSONParser.parseJSONMessage(content), Toast.LENGTH_SHORT).show();
                if (JSONParser.parseJSONCode(content) != JSONParser.PARSE_ERROR)
                {
                    KStonePreference.saveMyCourseDate(mContext, "", userid);
                    finish();
                }
                Log.i("9999999999999999", "99999999999 paycourseorder content:" + content);
            }
            
            @Override
            public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
                hideProgressDialog();
                Toast.makeText(mContext, R.string.tips_connection_error, Toast.LENGTH_SHORT).show();
                Log.e("TAG", content);
            }
            
        }, AsyncHttpClient.RequestType.POST, UserInfoReq.paycourseorder(orderid, userid, password));
        // 线程池执行异步操作
        mApp.getThreadPool().execute(asyncHttpClient);
    }
    
    /**
     * Completion state of the lesson when it was selected, sent with each progress report.
     */
    private boolean iscomplete1;
    
    public void updateThirdProgress()
    {
        // Nothing is sent when the lesson being left was already complete; iscompleteLast is true
        // only during the lesson-switch step of itemClickListener.
        if (!iscompleteLast)
        {
            String userid = String.valueOf(KstoneApplication.mUser.id);
            String password = KstoneApplication.mUser.password;
            // Row, position and completion are captured now because the fields can change before
            // the response arrives.
            final int row = currentPosition;
            final long time = studytime;
            // Completion is judged by exact equality of position and duration, which onCompletion
            // guarantees by copying minstudytime into studytime.
            final boolean complete = minstudytime == studytime;
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient(Constant.URL + "qsjy/coursecenter/updscoprogress.do",
                    new AsyncHttpResponseHandler()
                    {
                        
                        @Override
                        public void onSuccess(String content)
                        {
                            super.onSuccess(content);
                            Log.i("9999999999999999", "99999999999 updscoProgress content:" + content);
                            // On success, the row records the reported position, and is marked
                            // complete when the report was a completion.
                            if (row != -1)
                            {
                                CourseInfo courseInfo = trainCourseDetailKeJianFragment.courseInfoList
                                        .get(row);
                                courseInfo.setLastStudyTime(time);
                            }
                            if (complete)
                            {
                                CourseInfo courseInfo = trainCourseDetailKeJianFragment.courseInfoList
                                        .get(row);
                                courseInfo.setIscomplete(true);
                            }
                            try
                            {
                                JSONObject jsonObject = new JSONObject(content);
                                JSONObject infoMapObject = jsonObject.getJSONObject("infoMap");
                                int info = infoMapObject.getInt("info");
                                // Any info value other than 1 shows the server's message with the
                                // code; a body that does not parse is ignored.
                                if (1 != info)
                                {
                                    String infomsg = infoMapObject.getString("infomsg");
                                    Toast.makeText(mContext, infomsg + " info" + info, Toast.LENGTH_LONG).show();
                                }
                            }
                            catch (Exception e)
                            {}
                        }
                        
                        @Override
                        public void onFailure(Throwable error, String content)
                        {
                            // Failed reports are only logged, so the row keeps its previous
                            // position and completion.
                            super.onFailure(error, content);
                            Log.e("TAG", content);
                        }
                        
                    }, AsyncHttpClient.RequestType.POST, CourseInfoReq.updscoProgress(userid, password, proid, courseid,
                            scoid, minstudytime, studytime + laststudytime, iscomplete1, studytime));
            // 线程池执行异步操作
            mApp.getThreadPool().execute(asyncHttpClient);
        }
    }
    
    /**
     * Same report as updateThirdProgress, posted to the courseclass endpoint with the
     * updscoNoThirdProgress parameters; used when the project has no tbcprojectid. The total sent
     * is studytime plus laststudytime: 30000 ms watched after a saved 60000 ms gives 90000.
     */
    public void updateNoThirdProgress()
    {
        if (!iscompleteLast)
        {
            String userid = String.valueOf(KstoneApplication.mUser.id);
            String password = KstoneApplication.mUser.password;
            final int row = currentPosition;
            final long time = studytime;
            final boolean complete = minstudytime == studytime;
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient(Constant.URL + "qsjy/coursecenter/courseclass.do",
                    new AsyncHttpResponseHandler()
                    {
                        
                        @Override
                        public void onSuccess(String content)
                        {
                            super.onSuccess(content);
                            Log.i("9999999999999999", "99999999999 updateNoThirdProgress content:" + content);
                            if (row != -1)
                            {
                                CourseInfo courseInfo = trainCourseDetailKeJianFragment.courseInfoList
                                        .get(row);
                                courseInfo.setLastStudyTime(time);
                            }
                            if (complete)
                            {
                                CourseInfo courseInfo = trainCourseDetailKeJianFragment.courseInfoList
                                        .get(row);
                                courseInfo.setIscomplete(true);
                            }
                            try
                            {
                                JSONObject jsonObject = new JSONObject(content);
                                JSONObject infoMapObject = jsonObject.getJSONObject("infoMap");
                                int info = infoMapObject.getInt("info");
                                if (1 != info)
                                {
                                    String infomsg = infoMapObject.getString("infomsg");
                                    Toast.makeText(mContext, infomsg + " info" + info, Toast.LENGTH_LONG).show();
                                }
                            }
                            catch (Exception e)
                            {}
                        }
                        
                        @Override
                        public void onFailure(Throwable error, String content)
                        {
                            super.onFailure(error, content);
                            Log.e("TAG", content);
                        }
                        
                    }, AsyncHttpClient.RequestType.POST, CourseInfoReq.updscoNoThirdProgress(userid, password, proid,
                            courseid, scoid, minstudytime, studytime + laststudytime, iscomplete1, studytime));
            // 线程池执行异步操作
            mApp.getThreadPool().execute(asyncHttpClient);
        }
    }
    
    private void updatePro()
    {
        // An empty or missing tbcprojectid selects the non-third-party endpoint.
        if (tbcprojectid != null && !tbcprojectid.equals(""))
        {
            Log.i("666666666666666666666666666", "666666666666666666666666666 updateThirdProgress");
            updateThirdProgress();
        }
        else
        {
            Log.i("666666666666666666666666666", "666666666666666666666666666 updateNoThirdProgress 2222");
            updateNoThirdProgress();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Back reports progress under the same guard as onPause, then in landscape returns
                // to portrait and consumes the key.
                if (minstudytime != 0 && !mMediaController.iscomplete)
                {
                    updatePro();
                }
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                {
                    mMediaController.hide();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    return true;
                }
                
            // In portrait the back case falls through to default, so super handles the key and the
            // activity closes normally.
            default:
                break;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Duration in milliseconds from onInfo; 0 means no video has reported yet, which the pause,
     * destroy and back guards test.
     */
    private long minstudytime;
    /**
     * Thumbnail source for sharing; null until getBitmap finishes or when the download fails, in
     * which case the launcher icon is used.
     */
    private Bitmap shareBitMap;
    
    private void getBitmap(final String urlString)
    {
        new AsyncTask<Void, Void, Boolean>()
        {
            
            @Override
            protected Boolean doInBackground(Void... params)
            {
                // Runs off the main thread and assigns the field directly, so a share started
                // before it completes uses the launcher icon.
                shareBitMap = getNetWorkBitmap(urlString);
                return true;
            }
            
            @Override
            protected void onProgressUpdate(Void... values)
            {
                super.onProgressUpdate(values);
            }
            
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }
            
            // Nothing runs after the download; the field is simply read at share time.
            @Override
            protected void onPostExecute(Boolean result)
            {}
            
        }.execute();
    }
    
    public static Bitmap getNetWorkBitmap(String urlString)
    {
        URL imgUrl = null;
        Bitmap bitmap = null;
        try
        {
            // Opens the image URL, decodes the stream into a bitmap and returns it; a malformed
            // URL or I/O failure returns null after printing the trace.
            imgUrl = new URL(urlString);
            
            // 使用HttpURLConnection打开连接
            HttpURLConnection urlConn = (HttpURLConnection) imgUrl.openConnection();
            
            urlConn.setDoInput(true);
            urlConn.connect();
            // 将得到的数据转化成InputStream
            InputStream is = urlConn.getInputStream();
            // 将InputStream转换成Bitmap
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Also null when the stream cannot be decoded as an image.
        return bitmap;
        
    }
    
    public void wechatShare(int flag)
    {
        WXWebpageObject webpage = new WXWebpageObject();
        // The shared page URL is fixed; only the title, description and thumbnail come from this
        // course.
        webpage.webpageUrl = "http://www.baidu.com";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // Flag 0 shares to a chat session titled with the app name and described by projectdesc;
        // any other flag shares to the timeline with projectdesc as both title and description.
        if (flag == 0)
        {
            msg.title = getString(R.string.app_name);
            
            msg.description = projectdesc;
            Bitmap thumb = null;
            Bitmap bmp = null;
            if (shareBitMap == null)
            {
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            }
            else
            {
                bmp = shareBitMap;
            }
            // The thumbnail is scaled to 150 by 150 pixels from the downloaded logo or the
            // launcher icon.
            thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
            if (thumb != null)
            {
                msg.setThumbImage(thumb);
            }
            
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the request's transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(req);
        }
        else
        {
            msg.title = projectdesc;
            msg.description = projectdesc;
            Bitmap thumb = null;
            Bitmap bmp = null;
            if (shareBitMap == null)
            {
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            }
            else
            {
                bmp = shareBitMap;
            }
            thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
            if (thumb != null)
            {
                msg.setThumbImage(thumb);
            }
            
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(req);
        }
        
    }
    
    public void courseClick(String chapid,String classid)
    {
        String userId = String.valueOf(KstoneApplication.mUser.id);
        String password = KstoneApplication.mUser.password;
        
        // Posts the click to the server with the ids chosen by itemClickListener; the reply is
        // only logged and parsed, and changes nothing on screen.
        String url = CourseInfoReq.courseClick(userId, password, String.valueOf(proid), chapid,classid);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient(url, new AsyncHttpResponseHandler()
        {
            
            @Override
            public void onSuccess(String content)
            {
                super.onSuccess(content);
                Log.i("TrainCourse", "9999999999999999 courseCollect content :" + content);
                int flag = JSONParser.parseJSONCode(content);
                if (flag != JSONParser.PARSE_ERROR)
                {
                    
                }
            }
            
            @Override
            public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
                Log.e("TAG", content);
            }
            
        }, AsyncHttpClient.RequestType.POST, null);
        // 线程池执行异步操作
        mApp.getThreadPool().execute(asyncHttpClient);
    }
    
    /**
     * Countdown whose finish pauses playback and clears needResume, the same effect as myHandler;
     * ticks do nothing.
     */
    class MyCount extends CountDownTimer
    {
        
        public MyCount(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }
        
        @Override
        public void onFinish()
        {
            // Clearing needResume first keeps a later buffering-end or rate-change event in onInfo
            // from restarting the paused video.
            needResume = false;
            mVideoView.pause();
        }
        
        @Override
        public void onTick(long millisUntilFinished)
        {
            
        }
    }
}
