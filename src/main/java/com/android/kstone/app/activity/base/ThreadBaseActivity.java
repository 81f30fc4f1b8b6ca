/*
 * Base for screens that talk to the network: it shares the application's thread pool and keeps the
 * progress dialog that hideProgressDialog closes.
 */
package com.android.kstone.app.activity.base;

import android.os.Bundle;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * 需要访问网络的界面的基类：线程池与进度框
 */
public class ThreadBaseActivity extends BaseActivity {

	protected KstoneApplication mApp;
	protected ThreadPoolExecutor mThreadPool;
	protected ProgressDialogFragment mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These are set before super.onCreate, so code running inside the base onCreate, or in a
		// subclass right after it, already has the pool.
		mApp = (KstoneApplication) getApplication();
		mThreadPool = mApp.getThreadPool();
		super.onCreate(savedInstanceState);
	}

	public void hideProgressDialog() {
		if (mProgressDialog != null) {
			// dismissAllowingStateLoss lets this run from network callbacks that may arrive after
			// the activity state was saved.
			mProgressDialog.dismissAllowingStateLoss();
		}
	}
}
