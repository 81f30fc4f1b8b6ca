/*
 * Shows a settings screen with three rows, found by the ids in myItemLayoutIds and each wired to
 * this activity as its click listener. The second row shows a switch in place of its right-hand
 * arrow. Tapping the course row opens CourseSetActivity, and tapping the cache row shows a toast.
 */
package com.android.kstone.app.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.SwipeGesturesBaseActivity;
import com.android.kstone.ui.MyItemLayout;

public class SystemSetActivity extends SwipeGesturesBaseActivity implements
		View.OnClickListener {

	private MyItemLayout[] myItemLayouts;
	/**
	 * The order matters: initView treats index 1 (night_setting) as the switch row, so reordering
	 * these ids moves the switch to another row.
	 */
	private int[] myItemLayoutIds = { R.id.kecheng_setting,R.id.night_setting,
			R.id.cache_setting};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_set);

		initView();
	}

	private void initView() {
		myItemLayouts = new MyItemLayout[myItemLayoutIds.length];
		for (int i = 0; i < myItemLayouts.length; i++) {
			myItemLayouts[i] = (MyItemLayout) findViewById(myItemLayoutIds[i]);
			// Every row routes clicks to onClick, which dispatches on the view id rather than on
			// the array index.
			myItemLayouts[i].setOnClickListener(this);
			if(i == 1){
				myItemLayouts[i].getSwitchButton().setVisibility(View.VISIBLE);
				myItemLayouts[i].getRightImageView().setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The night_setting row falls through the switch with no case, so a click on it does
		// nothing beyond the base class handling.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.kecheng_setting:
			Intent intent = new Intent();
			intent.setClass(this,CourseSetActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP makes the launch reuse an existing CourseSetActivity in the
			// task and drop the activities above it, instead of stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.cache_setting:
			Toast.makeText(this, "缓存清除成功!", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
