/*
 * Shows a menu of five practice modes for one course and opens the matching screen for the tapped
 * row. The course id "proid" comes from the launching intent and is forwarded to every target
 * screen. The row position picks the branch in onItemClick. Wrong-answer practice opens only when
 * locally stored wrong answers exist for this course.
 */
package com.android.kstone.app.activity.traincourse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.BaseActivity;
import com.android.kstone.app.activity.me.MytestActivity;
import com.android.kstone.app.adapter.TrainCoursePracticeAdapter;
import com.android.kstone.app.bean.Exam;
import com.android.kstone.util.KStonePreference;

import java.util.HashMap;

public class TrainCoursePracticeActivity extends BaseActivity {
	private ListView listView;
	private TrainCoursePracticeAdapter trainCoursePracticeAdapter;
	private String proid;
	private Context mContext = this;

	/**
	 * The five icons pair by index with the five titles below, and onItemClick's position branches
	 * 0 to 4 follow the same order.
	 */
	private Integer icons[] = { R.drawable.icon_order_homework,
			R.drawable.icon_wrong_homework, R.drawable.icon_resolve_homework,
			R.drawable.icon_focus_homework, R.drawable.icon_online_homework };
	private String titles[] = { "顺序练习", "错题练习", "简答题解析", "考试重点", "在线考试" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCustomTrainActionBar();
		Bundle bundle = this.getIntent().getExtras();
		// The activity must be started with extras that contain "proid", because getExtras is used
		// here without a null check.
		proid = bundle.getString("proid");
		setContentView(R.layout.activity_train_course_practice);
		listView = (ListView) findViewById(R.id.listp);
		trainCoursePracticeAdapter = new TrainCoursePracticeAdapter(this,
				icons, titles);
		listView.setAdapter(trainCoursePracticeAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					Intent intent = new Intent();
					intent.putExtra("proid", proid);
					// Order practice and wrong-answer practice both pass their row index as
					// "position".
					intent.putExtra("position", 0);
					intent.setClass(mContext,
							TrainCoursePracticeQuestionActivity.class);
					startActivity(intent);
				} else if (position == 1) {
					try {
						// Loads the wrong answers saved on the device for this course. Any
						// exception is logged, and no screen opens.
						HashMap<Integer, Exam> exammap = KStonePreference
								.getErrorPracticeFromLocal(mContext, proid);

						// A null or empty map means there are no recorded mistakes yet, so a toast
						// is shown instead of opening a screen.
						if (exammap != null && exammap.size() != 0) {
							Intent intent = new Intent();
							intent.putExtra("position", 1);
							intent.putExtra("proid", proid);
							intent.setClass(mContext,
									TrainCoursePracticeErrorQuestionActivity.class);
							startActivity(intent);
						} else {
							Toast.makeText(mContext, "还没有错题练习", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
						Log.i("999999999999999999999999",
								"999999999999999999999999999 practity exammap size Exception:");
						e.printStackTrace();
					}
				} else if (position == 2) {
					Intent intent = new Intent();
					intent.putExtra("proid", proid);
					intent.setClass(mContext,
							TrainCoursePracticeJianDaActivity.class);
					startActivity(intent);
				} else if (position == 3) {
					Intent intent = new Intent();
					intent.putExtra("proid", proid);
					intent.setClass(mContext,
							TrainCoursePracticeZhongActivity.class);
					startActivity(intent);
				} else if (position == 4) {
					Intent intent = new Intent();
					// Unlike the other branches, the online exam sends proid as an Integer
					// together with "current" set to 1, so proid must be numeric here.
					intent.putExtra("current", 1);
					intent.putExtra("proid", Integer.valueOf(proid));
					intent.setClass(mContext, MytestActivity.class);
					startActivity(intent);
				}
			}
		});

	}


	@Override
	protected void back() {
		super.back();
		finish();
	}
}
