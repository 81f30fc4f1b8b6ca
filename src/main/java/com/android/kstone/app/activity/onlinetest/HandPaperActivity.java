/*
 * Shows the score page after an exam is handed in, built from the server response that
 * OnlineTestingActivity passes in the "content" extra and the "ownertype" extra copied from the
 * exam's own intent. The results are parsed once in onCreate. The button sends the caller a
 * "seeanswer" result for mock exams, or shows a refusal toast for online exams.
 */
package com.android.kstone.app.activity.onlinetest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.BaseActivity;
import com.android.kstone.util.Constant;
import com.android.kstone.util.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

public class HandPaperActivity extends BaseActivity {

	private ImageButton imageButton;

	private TextView congratulation;

	private TextView textView1;

	private TextView textView2;

	private String content;

	private TextView textView3;

	/**
	 * Decides what the button does: only Constant.V_EXAM_TYPE allows returning to review answers.
	 */
	private int owertype=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCustomTrainActionBar();
		content=getIntent().getStringExtra("content");
		owertype=getIntent().getIntExtra("ownertype", 0);
		getActionBar().getCustomView().setBackgroundColor(getResources().getColor(R.color.actionbar_bank_gradle));
		setContentView(R.layout.activity_hand_paper);
		imageButton=(ImageButton) findViewById(R.id.button2);
		imageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For a mock exam the caller started this page with request 101. Result code 100
				// with seeanswer=true makes OnlineTestingActivity reload its pager in answer mode.
				if(owertype==Constant.V_EXAM_TYPE)
				{
				    Intent intent = new Intent();
				    intent.putExtra("seeanswer", true);
				    HandPaperActivity.this.setResult(100, intent);
					HandPaperActivity.this.finish();
				}else
				{
					Toast.makeText(HandPaperActivity.this, "在线考试不能查看答案！", Toast.LENGTH_LONG).show();	
				}
			}
		});
		
		congratulation=(TextView) findViewById(R.id.congratulation);
		textView1=(TextView) findViewById(R.id.textView1);
		textView2=(TextView) findViewById(R.id.textView2);
		textView3=(TextView) findViewById(R.id.textView3);
		try {
			JSONObject result = JSONParser.parseJSONData(content).getJSONObject(0);
			int __result=result.getInt("result");
			int __passsocre=result.getInt("exampassscore");
			int __answerscore=result.getInt("answerscore");
			
			// A pass is reported if the server flag says so or the score reaches the pass mark.
			// For example, a pass score of 60 and an answer score of 72 count as a pass even when
			// result is 0.
			if (__result==1||__answerscore>=__passsocre) {
				congratulation.setText("恭喜您！");
				textView1.setText("考试结果：合格");
			}else {
				congratulation.setText("很遗憾！");
				textView1.setText("考试结果：不合格");
			}
			textView2.setText("所用时间：" + result.getString("answerminute") + "分钟");
			textView3.setText(result.getString("examtitle"));
		} catch (JSONException e) {
			congratulation.setText("很遗憾！");
			textView1.setText("考试结果：不合格");
		}
		
	}	
}
