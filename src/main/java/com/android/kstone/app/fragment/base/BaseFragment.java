/*
 * Base class for the app's fragments: it keeps the host activity and the application object,
 * builds one of three custom action bars and sends their clicks to hooks that subclasses override.
 * onAttach stores the activity and onCreate casts its application, so both mActivity and mApp are
 * usable by subclasses from onCreate on. Each init method inflates a bar layout, wires its buttons
 * to this fragment's onClick (or to a listener the caller passes), hides the home icon and title
 * and installs the view as the action bar's custom view. onClick maps the button ids to back() and
 * rightspecbtn(), and the two title views of the special bar call clicktitle1 and clicktitle2; all
 * four hooks are empty here. Subclasses assign mProgressDialog, and hideProgressDialog closes it.
 */
package com.android.kstone.app.fragment.base;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.R;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;

/**
 * Implements OnClickListener so the bar buttons can use the fragment itself as their listener.
 */
public class BaseFragment extends Fragment implements OnClickListener{

	/**
	 * Set in onCreate; subclasses use it to reach the application's thread pool.
	 */
	protected KstoneApplication mApp;
    protected Activity mActivity;
    /**
     * Null until a subclass shows a dialog, which is why hideProgressDialog checks it.
     */
    protected ProgressDialogFragment mProgressDialog;
    /**
	 * 列表分页
	 */
	protected int startPage = 1;
	protected int total = 0;
	/**
	 * Field initializers run in order, so startPage is already 1 here and current starts at 1.
	 */
	protected int current = startPage;
	
	protected static final int LIST_ITEM_COUNT = 10;
	
    @Override
    public void onAttach( Activity activity ) {
        super.onAttach( activity );
        // Stored here because onAttach runs before onCreate, which reads it below.
        mActivity = activity;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Throws ClassCastException if the application class is not KstoneApplication.
        mApp = (KstoneApplication) mActivity.getApplication();
    }

    protected void initCustomActionBar(Activity context, String title) {
        // The custom view fills the bar in both directions and is centered.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        // Inflated with a null parent, so its size comes from lp, passed to setCustomView below.
        View viewTitleBar = context.getLayoutInflater().inflate(
                R.layout.ui_custom_actionbar, null);
        ImageButton leftBtn = (ImageButton) viewTitleBar
                .findViewById(R.id.leftbtn);
        // Both buttons report to onClick, which picks the hook by view id.
        leftBtn.setOnClickListener(this);
        ImageButton rightBtn = (ImageButton) viewTitleBar
                .findViewById(R.id.rightbtn);
        rightBtn.setOnClickListener(this);
        TextView titleView = (TextView) viewTitleBar
                .findViewById(R.id.textView);
        titleView.setText(title);
        // The activity must have an action bar, since getActionBar() is dereferenced without a
        // check.
        context.getActionBar().setDisplayShowHomeEnabled(false);
        context.getActionBar().setDisplayShowTitleEnabled(false);

        // setDisplayOptions(int) replaces every display flag, so after this only the custom view
        // is shown.
        context.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        context.getActionBar().setDisplayShowCustomEnabled(true);
        context.getActionBar().setCustomView(viewTitleBar, lp);
    }

    /**
     * Same steps as initCustomActionBar; only the inflated layout differs.
     */
    protected void initCustomTrainActionBar(Activity context, String title) {
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        View viewTitleBar = context.getLayoutInflater().inflate(
                R.layout.ui_custom_train_actionbar, null);
        ImageButton leftBtn = (ImageButton) viewTitleBar
                .findViewById(R.id.leftbtn);
        leftBtn.setOnClickListener(this);
        ImageButton rightBtn = (ImageButton) viewTitleBar
                .findViewById(R.id.rightbtn);
        rightBtn.setOnClickListener(this);
        TextView titleView = (TextView) viewTitleBar
                .findViewById(R.id.textView);
        titleView.setText(title);
        
        context.getActionBar().setDisplayShowHomeEnabled(false);
        context.getActionBar().setDisplayShowTitleEnabled(false);

        context.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        context.getActionBar().setDisplayShowCustomEnabled(true);
        context.getActionBar().setCustomView(viewTitleBar, lp);
    }
    
    /**
     * Returns the inflated bar so the caller can look up or change its views later.
     */
    protected View initCustomTrainSpecActionBar(Activity context, String title1, String title2, OnClickListener onClickListener) {
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        View viewTitleBar = context.getLayoutInflater().inflate(
                R.layout.ui_custom_train_actionbar_spe1, null);
        ImageButton leftBtn = (ImageButton) viewTitleBar
                .findViewById(R.id.leftbtn);
        // With no listener the left button goes through onClick to back(); a supplied listener
        // takes the left button instead, and back() is not called by it.
        if (onClickListener == null ) {
            leftBtn.setOnClickListener(this);
        }else {
            leftBtn.setOnClickListener(onClickListener);
        }
        
        ImageButton rightBtn = (ImageButton) viewTitleBar
                .findViewById(R.id.rightspecbtn);
        // This id is one of the cases onClick maps to rightspecbtn().
        rightBtn.setOnClickListener(this);
        // Declared final so the anonymous listeners below can capture both title views.
        final TextView titleView1 = (TextView) viewTitleBar
                .findViewById(R.id.textView1);
        final TextView titleView2 = (TextView) viewTitleBar
                .findViewById(R.id.textView2);
        titleView1.setText(title1);
        titleView2.setText(title2);
        titleView1.setOnClickListener(new OnClickListener() {//切换Fragment
            @Override
            public void onClick(View v) {
                // The tapped view is passed first and the other title second, so an override can
                // mark which one is selected.
                clicktitle1(titleView1, titleView2);
            }
        });
        titleView2.setOnClickListener(new OnClickListener() {//切换Fragment
            @Override
            public void onClick(View v) {
                clicktitle2(titleView2, titleView1);
            }
        });
        
        
        context.getActionBar().setDisplayShowHomeEnabled(false);
        context.getActionBar().setDisplayShowTitleEnabled(false);

        context.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        context.getActionBar().setDisplayShowCustomEnabled(true);
        context.getActionBar().setCustomView(viewTitleBar, lp);
        return viewTitleBar;
    }
    
    /**
     * Dispatches by view id. The right button of every bar (rightbtn or rightspecbtn) goes to
     * rightspecbtn(); other ids fall to default and do nothing.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
        case R.id.leftbtn:
           back();
            break;
        case R.id.rightbtn:
        case R.id.rightspecbtn:
            rightspecbtn();
            break;
        default:
            break;
        }
    }
    
    /**
     * Empty default; subclasses override it to react to the left button.
     */
    protected void back() {
        
    }
    
    protected void rightspecbtn() {
        
    }
    
    /**
     * Called by the special bar's title views; currentTextView is always the one that was tapped.
     */
    protected void clicktitle1(TextView currentTextView, TextView textView2) {
        
    }
    
    protected void clicktitle2(TextView currentTextView, TextView textView1) {
        
    }
    
    public void hideProgressDialog() {
        // dismissAllowingStateLoss does not throw when the activity state has already been saved.
        if ( mProgressDialog != null ) {
            mProgressDialog.dismissAllowingStateLoss();
        }
    }

}
