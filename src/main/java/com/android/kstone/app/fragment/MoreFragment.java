/*
 * Shows a list of four tappable rows, three that open screens and one that starts an update check
 * with a visible progress bar. initView finds each row by its id in myItemLayoutIds and sets this
 * fragment as its click listener, and onClick chooses the action by view id. onPause hides the
 * progress bar again.
 */
package com.android.kstone.app.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.R;
import com.android.kstone.app.activity.DisclaimerActivity;
import com.android.kstone.app.activity.more.AboutActivity;
import com.android.kstone.app.activity.more.SystemSetActivity;
import com.android.kstone.ui.MyItemLayout;
import com.android.kstone.update.UpdateDialog;

public class MoreFragment extends Fragment implements View.OnClickListener {
    private View layoutView = null;

    private MyItemLayout[] myItemLayouts;
    /**
     * Each id must exist in fragment_more as a MyItemLayout, because initView casts it and
     * attaches a listener without a null check; a row does something only if onClick also has a
     * case for its id.
     */
    private int [] myItemLayoutIds = new int [] {
        R.id.more_setting,
        R.id.more_aboutus,
        R.id.more_yhxy,
        R.id.more_update,        
    };

    private ProgressBar mProgressBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // No null check: this relies on onCreateView having run, which assigns mProgressBar.
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        layoutView = inflater
                .inflate(R.layout.fragment_more, container, false);

        initView();
        return layoutView;
    }

    private void initView() {
        myItemLayouts = new MyItemLayout[myItemLayoutIds.length];
        for(int i = 0; i < myItemLayouts.length; i ++) {
            myItemLayouts[i] = (MyItemLayout) layoutView.findViewById(myItemLayoutIds[i]);
            myItemLayouts[i].setOnClickListener(this);
        }

        mProgressBar = (ProgressBar) layoutView.findViewById(R.id.progressBar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_setting:
                startActivities(SystemSetActivity.class);
                break;
            case R.id.more_aboutus:
                startActivities(AboutActivity.class);
                break;
            case R.id.more_yhxy:
                startActivities(DisclaimerActivity.class);
                break;
            case R.id.more_update:
                // The app-wide clickedUpdate flag is set before the progress bar is shown and
                // passed to UpdateDialog.startUpdate.
                KstoneApplication.clickedUpdate = true;
                mProgressBar.setVisibility(View.VISIBLE);
                UpdateDialog.getInstance().startUpdate(mProgressBar);
                break;
            default:
                break;
        }
    }

    private void startActivities(Class<?> activityClass) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), activityClass);
        // With FLAG_ACTIVITY_CLEAR_TOP, if the target activity already runs in the task, the
        // activities above it are closed and it comes to the front, so no second copy is stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
