/*
 * Shows the 新闻资讯 screen as a static layout under a titled action bar with a back button.
 */
package com.android.kstone.app.activity.news;

import android.os.Bundle;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.ThreadBaseActivity;

/**
 * @Description:新闻资讯（暂无新闻）
 */
public class NewsActivity extends ThreadBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		initCustomTrainActionBar("新闻资讯");
	}

}
