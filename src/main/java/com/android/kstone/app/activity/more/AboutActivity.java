/*
 * Shows the 关于我们 screen and fills its version line from the installed app's version name.
 */
package com.android.kstone.app.activity.more;

import android.os.Bundle;
import android.widget.TextView;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.ThreadBaseActivity;

/**
 * @Description:关于我们
 */
public class AboutActivity extends ThreadBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initCustomTrainActionBar("关于我们");
		TextView versionText = (TextView) findViewById(R.id.about_version);
		// For example, a version name of 2.1 shows as "版本：V2.1".
		versionText.setText("版本：V" + KstoneApplication.getSoftVersionName(this));
	}

}
