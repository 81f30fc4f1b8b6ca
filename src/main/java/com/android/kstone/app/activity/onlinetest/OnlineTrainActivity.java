/*
 * Shows a five-row practice menu, each row built from the icon and title at the same index, and
 * starts a different screen when a row is tapped. Rows 0 and 1 both open the same question screen
 * and are told apart only by a "position" extra. Rows 2 to 4 each open their own screen with no
 * extras. The back action closes this screen.
 */
package com.android.kstone.app.activity.onlinetest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.BaseActivity;
import com.android.kstone.app.activity.me.MytestActivity;
import com.android.kstone.app.activity.traincourse.TrainCoursePracticeJianDaActivity;
import com.android.kstone.app.activity.traincourse.TrainCoursePracticeQuestionActivity;
import com.android.kstone.app.activity.traincourse.TrainCoursePracticeZhongActivity;
import com.android.kstone.app.adapter.TrainCoursePracticeAdapter;

public class OnlineTrainActivity extends BaseActivity {

	private Context mContext = this;
	private ListView listView;
	private TrainCoursePracticeAdapter trainCoursePracticeAdapter;
	/**
	 * Paired by index with titles, and both hold five entries. The position checks in the click
	 * handler depend on this order, so reordering one array means reordering the other and the
	 * handler too.
	 */
	private Integer[] icons = { R.drawable.icon_order_homework,
			R.drawable.icon_wrong_homework, R.drawable.icon_resolve_homework, R.drawable.icon_focus_homework
			,R.drawable.icon_online_homework};
	private String[] titles = { "顺序练习", "错题练习", "简答题解析", "考试重点","在线考试" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initCustomTrainActionBar();
		getActionBar().getCustomView().setBackgroundColor(getResources().getColor(R.color.actionbar_bank_gradle));
		setContentView(R.layout.activity_train_course_practice);
		listView = (ListView) findViewById(R.id.listp);
		trainCoursePracticeAdapter = new TrainCoursePracticeAdapter(this,
				icons, titles);
		listView.setAdapter(trainCoursePracticeAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
									int position, long id) {

				// Positions 0 and 1 start the same activity, and the "position" extra is the only
				// thing that tells the two modes apart. A position outside 0 to 4 matches no
				// branch and does nothing.
				if (position==0) {
					Intent intent = new Intent();
					intent.putExtra("position", 0);
					intent.setClass(mContext, TrainCoursePracticeQuestionActivity.class);
					startActivity(intent);
				} else if (position == 1) {

					Intent intent = new Intent();
					intent.putExtra("position", 1);
					intent.setClass(mContext, TrainCoursePracticeQuestionActivity.class);
					startActivity(intent);
				}else if (position == 2) {

					Intent intent = new Intent();
					intent.setClass(mContext, TrainCoursePracticeJianDaActivity.class);
					startActivity(intent);
				}else if (position == 3) {

					Intent intent = new Intent();
					intent.setClass(mContext, TrainCoursePracticeZhongActivity.class);
					startActivity(intent);
				}else if (position==4){

					// Row 4 opens MytestActivity rather than a practice screen, without passing
					// any extras.
					Intent intent = new Intent();
					intent.setClass(mContext, MytestActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void back() {
		// Runs the base back handling first, then finish() removes this screen from the back
		// stack.
		super.back();
		finish();
	}

}
