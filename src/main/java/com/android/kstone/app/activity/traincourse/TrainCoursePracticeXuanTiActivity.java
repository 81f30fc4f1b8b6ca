/*
 * Shows the loaded questions in two grids, single-choice (type 1) in the first and multiple-choice
 * (type 2) in the second, and returns the question the user picks to the caller. onCreate reads
 * the single and multi counts and examList from the intent extras, then initView wires both grids
 * and fills them through initGrid and initGrid2. A tap sets result code 100 with a position extra
 * holding the question's index in examList, then finishes the activity.
 */
package com.android.kstone.app.activity.traincourse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.BaseActivity;
import com.android.kstone.app.adapter.TrainCoursePracticeXuantiAdapter;
import com.android.kstone.app.bean.Exam;
import com.android.kstone.app.bean.HomeGridItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 练习
 */
public class TrainCoursePracticeXuanTiActivity extends BaseActivity   {

	private TrainCoursePracticeXuantiAdapter coursePracticeXuantiAdapter;
	private TrainCoursePracticeXuantiAdapter coursePracticeXuantiAdapter2;
	private GridView gridview;
	private GridView gridview2;


	private List<Exam> examList;
	private int single=0;
	private int multi=0;
	private LinearLayout mutiLayout;
	private List<HomeGridItem> gridL = new ArrayList<HomeGridItem>();
	private List<HomeGridItem> gridL2 = new ArrayList<HomeGridItem>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCustomTrainActionBar();

		setContentView(R.layout.activity_train_course_xuanti);
		Bundle bd = this.getIntent().getExtras();
		// The extras are required; a launch without them fails here with a NullPointerException.
		single=bd.getInt("single");
		multi=bd.getInt("multi");
		
		examList = bd.getParcelableArrayList("examList");
		initView();

	}

	private void initView() {

		mutiLayout = (LinearLayout) findViewById(R.id.multiLayout);
		
		// A multi count of zero or less hides the multiple-choice section, although initGrid2
		// still fills its grid from examList.
		if(multi<=0){
			mutiLayout.setVisibility(View.GONE);
		}
		
		gridview = (GridView) findViewById(R.id.gridview);
		gridview2 = (GridView) findViewById(R.id.gridview2);

		coursePracticeXuantiAdapter = new TrainCoursePracticeXuantiAdapter(this, gridL);
		coursePracticeXuantiAdapter2 = new TrainCoursePracticeXuantiAdapter(this, gridL2);

		gridview.setAdapter(coursePracticeXuantiAdapter);
		gridview2.setAdapter(coursePracticeXuantiAdapter2);

		gridview.setSelector(R.color.zi_color2);
		gridview2.setSelector(R.color.zi_color2);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent();
				// The item's id is the question's index in examList, not its index within this
				// grid.
				intent.putExtra("position", gridL.get(position).getId());
				TrainCoursePracticeXuanTiActivity.this.setResult(100, intent);
				TrainCoursePracticeXuanTiActivity.this.finish();
			}
		});

		gridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Intent intent = new Intent();
				intent.putExtra("position", gridL2.get(position).getId());
				TrainCoursePracticeXuanTiActivity.this.setResult(100, intent);
				TrainCoursePracticeXuanTiActivity.this.finish();
			}
		});
		
		initGrid();
		initGrid2();
	}

	
	
	public void initGrid() {
		// A null or empty list leaves the grid empty and skips the adapter refresh.
		if (examList == null || examList.isEmpty()){
			return;
		}
		gridL.clear();
		for (int i = 0, l = examList.size(); i < l; i++) {

			// single-choice questions
			if (examList.get(i).getType() == 1) {
				HomeGridItem gridItem = new HomeGridItem();

				// Storing i ties each cell to its place in examList: with types [1, 2, 1], gridL
				// gets ids 0 and 2 and gridL2 gets id 1, while any other type appears in neither
				// grid.
				gridItem.setId(i);
				gridItem.setDetail(examList.get(i).getAnswer());
				gridL.add(gridItem);
				
			}
		}
		// The adapter was built on gridL itself, so refreshing it after refilling the list is
		// enough.
		coursePracticeXuantiAdapter.notifyDataSetChanged();

	}

	public void initGrid2() {
		if (examList == null || examList.isEmpty()){
			return;
		}
		gridL2.clear();
		for (int i = 0, l = examList.size(); i < l; i++) {

			// multiple-choice questions
			if (examList.get(i).getType() == 2) {
				HomeGridItem gridItem2 = new HomeGridItem();

				gridItem2.setId(i);
				gridItem2.setDetail(examList.get(i).getAnswer());
				gridL2.add(gridItem2);

			}
		}
		coursePracticeXuantiAdapter2.notifyDataSetChanged();

	}
}
