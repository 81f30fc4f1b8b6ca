/*
 * Runs a timed exam, either a mock exam or an online exam as chosen by the "ownertype" extra.
 * onCreate fetches the paper, and the success callback fills the static examList, starts the
 * MyCount countdown and calls afterLoadResult to build the looping pager of OnLineTestFragment
 * pages. The nav, question-list and "first unanswered" buttons move the pager. Handing in, after a
 * confirm dialog, or the countdown running out calls sendExamResult, which posts the answers and
 * opens HandPaperActivity. When a mock exam's score page returns seeanswer, the pager is rebuilt
 * in read-only answer mode, and until then the back and key handling keeps the user on the page.
 */
package com.android.kstone.app.activity.onlinetest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.ThreadBaseActivity;
import com.android.kstone.app.activity.onlinetest.fragment.OnLineTestFragment;
import com.android.kstone.app.activity.traincourse.TrainCoursePracticeXuanTiActivity;
import com.android.kstone.app.bean.Exam;
import com.android.kstone.app.fragment.custom.LoopViewPager;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.TestingInfoReq;
import com.android.kstone.util.Constant;
import com.android.kstone.util.DateTool;
import com.android.kstone.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class OnlineTestingActivity extends ThreadBaseActivity {

	private Context mcContext = this;
	private LoopViewPager pager;
	/**
	 * page_count is 0 until the paper loads, and every label and nav bound below depends on it.
	 */
	private int page_count = 0, position;

	private ImageButton nav_forward_btn, see_btn, nav_next_btn, topics_btn,untest_btn;

	private TextView numText;
	/**
	 * Static so other screens can reach the same Exam objects. It is cleared in onDestroy and
	 * again before each load.
	 */
	public static List<Exam> examList = new ArrayList<Exam>();
	private ArrayList<OnLineTestFragment> lists = new ArrayList<OnLineTestFragment>();
	/**
	 * time is the exam length in minutes. proid stays 2 only when the intent carries no extras at
	 * all.
	 */
	private int proid = 2, owertype = 0,time=45;
	private TextView daojishi;
	
	/**
	 * Filled on every countdown tick and sent with the answers as the elapsed time.
	 */
	private long testingtime=0;//考试时间
	private int reviewid;
	private FragmentPagerAdapter adapter;
	
	
	private int loadresult=0;

	/**
	 * Marks answer mode: it enables back and keys, disables hand-in and the question list, and is
	 * passed to each page fragment.
	 */
	private boolean seeanswer=false;
	private MyCount mc;
	
	/**
	 * Set once a question-list result has been handled. A fresh instance always starts with it
	 * false, so onCreate always loads the paper.
	 */
	private boolean isback=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_testing);
		Bundle bundle=getIntent().getExtras();
		if (bundle != null) {

			this.position = bundle.getInt("position");
			this.owertype=getIntent().getIntExtra("ownertype", 0);
			// The "position" extra is read twice, and the value stored in reviewid is what
			// identifies the paper in both the load and the submit requests.
			reviewid=getIntent().getIntExtra("position", 0);
			proid = getIntent().getIntExtra("proid", 0);
			time=getIntent().getIntExtra("time", 45);
			seeanswer=getIntent().getBooleanExtra("seeanswer", false);
		}
		if(owertype==Constant.V_EXAM_TYPE){
			initCustomTrainActionBar("模拟考试");
		}else
		     initCustomTrainActionBar("在线考试");
		getActionBar().getCustomView().setBackgroundColor(getResources().getColor(R.color.actionbar_bank_gradle));
		findViewsByIds();
		pager = (LoopViewPager) findViewById(R.id.pager);
		if(isback==false){
		              // The paper is fetched asynchronously, and the buttons disabled in
		              // findViewsByIds stay disabled until afterLoadResult runs.
		              send();
		    }
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer here stops onFinish from submitting after the screen is gone.
		if (mc != null) {
			mc.cancel();
			mc = null;
		}
		if (lists != null) { lists.clear();}
		// The list is static, so it must be emptied or the next exam would start with these
		// questions.
		if (examList != null) { examList.clear();}
	}

	private void findViewsByIds() {
		nav_forward_btn = (ImageButton) findViewById(R.id.nav_forward_btn);
		see_btn = (ImageButton) findViewById(R.id.handle_btn);
		nav_next_btn = (ImageButton) findViewById(R.id.nav_next_btn);
		topics_btn = (ImageButton) findViewById(R.id.topics_btn);
		untest_btn=(ImageButton) findViewById(R.id.untest_btn);
		nav_forward_btn.setOnClickListener(this);
		see_btn.setOnClickListener(this);
		nav_next_btn.setOnClickListener(this);
		topics_btn.setOnClickListener(this);
		untest_btn.setOnClickListener(this);
		// untest_btn is the only button left enabled before loading, and with an empty list it
		// just reports that nothing is unanswered.
		nav_forward_btn.setEnabled(false);
		see_btn.setEnabled(false);
		nav_next_btn.setEnabled(false);
		topics_btn.setEnabled(false);
		
		numText = (TextView) findViewById(R.id.num);
		// Shows "1/0" until a paper arrives.
		numText.setText("1/" + page_count);
		daojishi=(TextView) findViewById(R.id.daojishi);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		int current_page = -1,__post=0;
		switch (id) {
		case R.id.nav_forward_btn:
			// Unless already on the last index, re-selects the current item and labels it
			// current_page+1 of page_count.
			current_page = pager.getCurrentItem();
			if (current_page == page_count - 1) {
				break;
			} else {
				pager.setCurrentItem(current_page, true);
				numText.setText((current_page + 1) + "/" + page_count);
			}

			break;

		case R.id.untest_btn:
			// getUntesting gives the index of the first question with no answer, or -1 when all
			// are answered.
			__post=getUntesting();
			if(__post==-1){
				Toast.makeText(OnlineTestingActivity.this, "没有发现未做题目！", Toast.LENGTH_LONG).show();
			}else
				initPaperInfo(__post);
			break;
		case R.id.handle_btn:
			// Hand-in is refused while any question is unanswered. Otherwise a confirm dialog (tag
			// 0) is shown, and its OK button submits.
			__post=getUntesting();
			if(__post==-1){
				showTipDialog(0);
			}else
				Toast.makeText(OnlineTestingActivity.this, "您还有题目没做完，不能交卷！", Toast.LENGTH_LONG).show();
			break;
			
		case R.id.topics_btn:
			Intent intent = new Intent(OnlineTestingActivity.this,
					TrainCoursePracticeXuanTiActivity.class);
			intent.putExtra("single", page_count);
			intent.putExtra("multi", 1);
			intent.putParcelableArrayListExtra("examList",
					(ArrayList) examList);
			// Request 100. The chosen question's "position" comes back in onActivityResult and is
			// shown through initPaperInfo.
			startActivityForResult(intent, 100);

			break;

		case R.id.nav_next_btn:
			current_page = pager.getCurrentItem();
			// From the last index the pager jumps to item 1 with label "2". From the second to
			// last it does nothing. Otherwise it moves two items on, for example with page_count 5
			// and current 1, to item 3 labelled "4/5".
			if (current_page == page_count - 1) {
				pager.setCurrentItem(1, true);

				numText.setText("2/" + page_count);
			} else {
				if (current_page == page_count - 2) {
					break;
				} else {
					pager.setCurrentItem(current_page + 2, true);
					numText.setText((current_page + 3) + "/" + page_count);
				}

			}
			break;
		}
	}
	@Override
	protected void back() {
		// Back only leaves the screen in answer mode. During the exam it is swallowed.
		if (seeanswer) {
			super.back();
			finish();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A request-101 result without data means the score page was closed without asking for
		// answers, so this screen closes too.
		if (requestCode == 101 && data == null) {
			finish();// 成绩页返回（未查看答案）：试卷关闭，同在线考试
		}
		if (data != null && data.getExtras() != null) {
			seeanswer=data.getExtras().getBoolean("seeanswer");
			// Without seeanswer the result comes from the question list, so the pager jumps to the
			// picked position.
			if(!seeanswer){
				      isback=true;
					 int __pos = data.getExtras().getInt("position");
					 Log.e("OnlineTesting", __pos+">>>>>");
					 initPaperInfo(__pos);
			}else{
				  Log.e("OnlineTesting", "seeanswer>>>>>"+seeanswer);
				  // The pager is rebuilt from scratch so that new fragments are created with
				  // seeanswer=true.
				  lists.clear();
				  pager.removeAllViews();
				  afterLoadResult();
			}
		
		}

	}
	
	private void initPaperInfo(int __pos){
		 // The label is set directly to __pos+1 of page_count.
		 pager.setCurrentItem(__pos, true);
		 numText.setText((__pos+1)+"/" + page_count);
	}
	
	

	private void send() {

		mProgressDialog = ProgressDialogFragment
				.getInstance(
						"default",
						getResources().getString(R.string.loading_text));
		mProgressDialog.show(getFragmentManager(), null);
		String userid = String.valueOf(KstoneApplication.mUser.id);
		String password = KstoneApplication.mUser.password;
		// loadresult is always 0 here. The userid and password come from the logged-in user in
		// KstoneApplication.
		String url = TestingInfoReq.getproreviewbyid(userid, password, proid,reviewid,loadresult);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient(url,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						hideProgressDialog();
						int flag = JSONParser
								.parseJSONCode2(content);
						Log.e("######flagflag##33", flag + ">>>>>>>>>>");
						// A code of -10 means the course content must be studied first, so the
						// screen closes without starting the exam.
						if (flag == -10) {
							Toast.makeText(OnlineTestingActivity.this, "请先学习完课程对应的内容！！",
									Toast.LENGTH_SHORT).show();
							OnlineTestingActivity.this.finish();
						} else if (flag == JSONParser.PARSE_ERROR) {
							Toast.makeText(OnlineTestingActivity.this,
									JSONParser.parseJSONMessage(content),
									Toast.LENGTH_SHORT).show();
						} else {
							try {
								// Example: with the default time of 45, the timer runs 2,700,000
								// ms and ticks every second. It is started before the questions
								// are parsed, so it keeps running even if parsing then throws.
								mc = new MyCount(time*60000, 1000);
								mc.start();
								JSONArray result = JSONParser
										.parseJSONData(content).getJSONObject(0)
										.getJSONArray("questionlist");
								// One pager page per entry in questionlist.
								page_count = result.length();
								examList.clear();
								for (int i = 0, len = page_count; i < len; i++) {
									Exam mExam = new Exam();
									mExam.setId(result.getJSONObject(i)
											.getInt("quid"));
									mExam.setSortno(result.getJSONObject(i).getInt("sortno"));
									mExam.setType(result.getJSONObject(i)
											.getInt("questiontype"));
									mExam.setTitle(result.getJSONObject(i)
											.getString("questiontitle"));
									// Only mock exams read correctresult and resultexplain, so
									// online-exam responses need not carry them.
									if(owertype==Constant.V_EXAM_TYPE)
									{
										mExam.setcorrectresult(result.getJSONObject(i)
												.getString("correctresult"));
										mExam.setTitle(result.getJSONObject(i)
												.getString("questiontitle"));
										mExam.setResultexplain(result.getJSONObject(i).getString("resultexplain"));
									}

									List<String[]> choiceList = new ArrayList<String[]>();
									for (int k = 0; k < result.getJSONObject(i)
											.getJSONArray("choicelist")
											.length(); k++) {
										// Each choice is stored as {choiceorder, choicetitle}.
										String[] choice = new String[2];
										choice[0] = result.getJSONObject(i)
												.getJSONArray("choicelist")
												.getJSONObject(k)
												.getString("choiceorder");
										choice[1] = result.getJSONObject(i)
												.getJSONArray("choicelist")
												.getJSONObject(k)
												.getString("choicetitle");
										choiceList.add(choice);
									}
									mExam.setChoiceList(choiceList);
									examList.add(mExam);
								}
								// With an empty questionlist the pager is never set up and the
								// buttons stay disabled, though the timer is already running.
								if (examList != null && examList.size() > 0) {

									afterLoadResult();
								}

							} catch (JSONException e) {// 数据解释异常
								Toast.makeText(OnlineTestingActivity.this,
										R.string.tips_data_error,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						hideProgressDialog();
						Toast.makeText(OnlineTestingActivity.this,
								R.string.tips_connection_error,
								Toast.LENGTH_SHORT).show();
						Log.e("TAG", content);
					}
				}, AsyncHttpClient.RequestType.POST, null);

		mThreadPool.execute(asyncHttpClient);
	}
	/**提交答案*/
	private void sendExamResult() {
		mProgressDialog = ProgressDialogFragment
				.getInstance(
						"default",
						getResources().getString(R.string.loading_text));
		getFragmentManager().beginTransaction().add(mProgressDialog, null).commitAllowingStateLoss();// 倒计时结束时可能在后台
		String userid = String.valueOf(KstoneApplication.mUser.id);
		String password = KstoneApplication.mUser.password;
		// The answers are read from examList at the moment of sending, so an auto-submit on
		// timeout includes whatever has been answered so far.
		String url = TestingInfoReq.getproreviewresult(userid, password, proid,reviewid,getAnswerList(),String.valueOf(testingtime));
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient(url,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						hideProgressDialog();
						
						int flag = JSONParser
								.parseJSONCode(content);
						if (flag != JSONParser.PARSE_ERROR) {
							// The timer is cancelled so it cannot fire a second submission after
							// the score page opens.
							if (mc != null) {
								mc.cancel();
							}
							Intent intent=new Intent(OnlineTestingActivity.this,HandPaperActivity.class);
							intent.putExtra("content", content);
							// The original extras, including "ownertype", are forwarded so that
							// HandPaperActivity knows whether answers may be shown.
							intent.putExtras(getIntent().getExtras());
							// An online exam ends here. A mock exam waits for request 101 so the
							// score page can send back seeanswer.
							if(owertype!=Constant.V_EXAM_TYPE){
								startActivity(intent);
								finish();
							}else
								startActivityForResult(intent, 101);
							Toast.makeText(OnlineTestingActivity.this,
									JSONParser.parseJSONMessage(content),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(OnlineTestingActivity.this,
									JSONParser.parseJSONMessage(content),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						hideProgressDialog();
						Toast.makeText(OnlineTestingActivity.this,
								R.string.tips_connection_error,
								Toast.LENGTH_SHORT).show();
						Log.e("TAG", content);
					}
				}, AsyncHttpClient.RequestType.POST, null);

		mThreadPool.execute(asyncHttpClient);
	}
	/**加载试卷*/
	private void afterLoadResult() {
		nav_forward_btn.setEnabled(true);
		nav_next_btn.setEnabled(true);
		// In answer mode, hand-in and the question list stay off, so the paper cannot be
		// re-submitted.
		if(!seeanswer){
	    	see_btn.setEnabled(true);
	    	topics_btn.setEnabled(true);
		}else{
			see_btn.setEnabled(false);
			topics_btn.setEnabled(false);
		}
		adapter = new GoogleMusicAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter, 0);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The label is offset from the pager position: the last position shows "1", and
				// any other position p shows p+2.
				if (position == page_count - 1) {
					numText.setText("1/" + page_count);
				} else {
					numText.setText((position + 2) + "/" + page_count);
				}
			}

			@Override
			public void onPageScrollStateChanged(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}
		});
		pager.setCurrentItem(0, true);
		numText.setText("1/" + page_count);
	}

	class GoogleMusicAdapter extends FragmentPagerAdapter {
		
		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

		@Override
		public Fragment getItem(int position) {

			// LoopViewPager.toRealPosition maps the pager's item to an index within
			// 0..getCount()-1 before examList is read.
			position = LoopViewPager.toRealPosition(position, getCount());
			OnLineTestFragment fragment = new OnLineTestFragment();
			Bundle mBundle = new Bundle();
			mBundle.putInt("position", position);
			mBundle.putBoolean("seeanswer", seeanswer);
			mBundle.putParcelable("exam", examList.get(position));
			fragment.setArguments(mBundle);
			// Every fragment created is kept in lists, which is cleared before the answer-mode
			// rebuild and in onDestroy.
			lists.add(fragment);
			Log.e("OnlineTesting", "seeanswer>222222222>>>>"+seeanswer);
			return fragment;
		}
		
		@Override
		public int getCount() {
			return page_count;
		}
	}

	
	/**
	 * Builds "id:answer" pairs joined by ';', skipping unanswered questions and dropping the
	 * trailing ';'. For example, quid 7 answered "A", quid 9 empty and quid 12 answered "BC" give
	 * "7:A;12:BC". An empty list gives "".
	 */
	private String getAnswerList(){
		StringBuilder sb= new StringBuilder();
		for (int i = 0, len = examList.size(); i < len; i++) {
			if(!TextUtils.isEmpty(examList.get(i).getAnswer())){
			      sb.append(examList.get(i).getId()+":"+examList.get(i).getAnswer());
			      sb.append(";");
			}
		}
		
		return 	sb.length()>0 ?	sb.substring(0, sb.length()-1):sb.toString(); 
	}
	/**检查未做题目*/
	private int getUntesting() {
		StringBuilder sb= new StringBuilder();
		for (int i = 0, len = examList.size(); i < len; i++) {
			if(TextUtils.isEmpty(examList.get(i).getAnswer())){	 return i;  }
		}	
		return -1; 
	}
	
	/**
	 * tag selects the dialog text, and only 0 is defined.
	 */
	private void showTipDialog(int tag) {
		DialogFragment newFragment = PropsDialogFragment.newInstance(tag);
		newFragment.show(getSupportFragmentManager(), "dialog");
	}
	
	 public static class PropsDialogFragment extends DialogFragment {
			/**
			 * The message is static, so newInstance sets it before the dialog is built. A tag
			 * other than 0 keeps whatever message was set before.
			 */
			private static int __tag;
			private static String message="";

			public static PropsDialogFragment newInstance(int tag) {
				__tag=tag;
				switch (tag) {
				case 0:
					  message="您确定要交卷吗？";
					break;
				default:
					break;
				}
				PropsDialogFragment frag = new PropsDialogFragment();
				return frag;
			}

			@Override
			public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity())
								.setTitle("警告提示")
								.setMessage(message)
								.setPositiveButton(R.string.alert_dialog_ok,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int whichButton) {
												((OnlineTestingActivity) getActivity())
														.sendExamResult();
											}
										})
								.setNegativeButton(R.string.alert_dialog_cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int whichButton) {

											}
										}).create();
		}
	}
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // During the exam every key is consumed, which blocks leaving by hardware keys until
		 // answer mode.
		 if(seeanswer){
			return super.onKeyDown(keyCode, event);
		 }else
		    return true;
	}
	 public boolean isSeeanswer(){
			
		   return seeanswer;
	 }

	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			sendExamResult();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			  // The elapsed time is the total minus the remaining time. For example, 45 minutes
			  // with 2,640,000 ms left gives 60,000 ms, which is passed to
			  // DateTool.getTestingTime, while the label shows the remaining seconds.
			  testingtime= DateTool.getTestingTime(time*60000-millisUntilFinished);
			  daojishi.setText("倒计时："+ DateTool.change(millisUntilFinished / 1000));
		}
	}
	
}
