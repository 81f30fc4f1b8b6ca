/*
 * Loads the practice questions of one project from the server, turns each into an Exam in the
 * static examList, and pages through them with a looping ViewPager of question fragments. onCreate
 * clears the shared MemoryCache answer maps and then sends the POST request. Its success handler
 * fills examList and page_count, and only calls afterLoadResult when at least one question was
 * parsed; afterLoadResult builds the adapter and pager. The previous, next and see-answer buttons
 * do nothing while page_count is zero. The question counted as current is one past the pager's
 * item, wrapping to the first question when the pager sits on its last item, and the label and
 * see-answer lookup both use this offset.
 */
package com.android.kstone.app.activity.traincourse;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.ThreadBaseActivity;
import com.android.kstone.app.bean.Exam;
import com.android.kstone.app.cache.MemoryCache;
import com.android.kstone.app.cache.MyPreference;
import com.android.kstone.app.fragment.custom.LoopViewPager;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;
import com.android.kstone.app.fragment.traincourse.TrainCoursePracticeQuestionFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.Constant;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.CourseInfoReq;
import com.android.kstone.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainCoursePracticeQuestionActivity extends ThreadBaseActivity {

	private Context mcContext = this;

	private ImageButton nav_forward_btn;
	private ImageButton see_btn;
	private ImageButton nav_next_btn;
	private TextView nodataText;
	private TextView label;
	private TextView numText;
	/**
	 * Static, so the list outlives this activity instance; the success handler clears it before
	 * refilling, and the adapter reads each question from it by real position.
	 */
	public static List<Exam> examList = new ArrayList<Exam>();
	private int position;
	private String proid;

	/**
	 * Number of loaded questions and the adapter's count; it stays 0 until a non-empty resultList
	 * arrives, which keeps the button handlers inert.
	 */
	private int page_count = 0;
	private FragmentPagerAdapter adapter;

	private LoopViewPager pager;


	/**
	 * Every fragment the adapter creates is appended here, and the see-answer handler searches it
	 * by fragment position.
	 */
	private List<TrainCoursePracticeQuestionFragment> lists = new ArrayList<TrainCoursePracticeQuestionFragment>();

	/**
	 * Sent unchanged as the owner parameters of the question request.
	 */
	private String ownertype = "1";
	private String ownername = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_train_course_practice_question);
		findViewsByIds();

		Bundle bd = this.getIntent().getExtras();
		if (bd != null) {
			position = bd.getInt("position");
			proid = bd.getString("proid");
		}

		initCustomTrainActionBar("顺序练习");

		// The answered and revealed-answer maps are keyed by question position, so clearing them
		// first keeps an earlier session from marking questions as answered or revealed here.
		MemoryCache.singleSelectAnswer.clear();
		MemoryCache.mutiSelectAnswer.clear();
		MemoryCache.answered.clear();
		MemoryCache.save_see_answered.clear();

		// Must run after findViewsByIds, because the response handlers write to nodataText, label
		// and numText.
		getProreviewByType();

	}

	private void findViewsByIds() {
		nav_forward_btn = (ImageButton) findViewById(R.id.nav_forward_btn);
		see_btn = (ImageButton) findViewById(R.id.see_btn);
		nav_next_btn = (ImageButton) findViewById(R.id.nav_next_btn);

		// The activity itself receives clicks from all three buttons through onClick.
		nav_forward_btn.setOnClickListener(this);
		see_btn.setOnClickListener(this);
		nav_next_btn.setOnClickListener(this);
		nodataText = (TextView) findViewById(R.id.nodataText);
		numText = (TextView) findViewById(R.id.num);
		label = (TextView) findViewById(R.id.label);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.nav_forward_btn:
			// 上一题 向左一个view
			if (page_count > 0) {
				// On the pager's last item the current question is the first one, so there is
				// nothing before it and the tap is ignored.
				int current_page = pager.getCurrentItem();
				if (current_page == page_count - 1) {
					return;
				}
				// Otherwise it selects item current_page and sets the label to current_page + 1;
				// with 5 questions on item 2 the label becomes 3/5.
				pager.setCurrentItem(current_page, true);
				numText.setText(current_page + 1 + "/" + page_count);
			}

			break;
		case R.id.nav_next_btn:
			if (page_count > 0) {
				int current_page = pager.getCurrentItem();
				// On the last item it jumps to item 1 and sets the label to 2/page_count.
				if (current_page == page_count - 1) {
					pager.setCurrentItem(1, true);
					numText.setText(2 + "/" + page_count);
					return;
				}
				// Item page_count - 2 stands for the last question (onPageSelected labels it
				// page_count/page_count), so next stops there.
				if (current_page == page_count - 2) {
					return;
				}
				// Otherwise it moves two items ahead: with 5 questions, item 0 goes to item 2 and
				// the label reads 3/5.
				pager.setCurrentItem(current_page + 2, true);
				numText.setText(current_page + 3 + "/" + page_count);
			}
			break;
		case R.id.see_btn:
			if (page_count > 0) {
				// Converts the pager item to the current question's index with the same offset:
				// with 5 questions, item 4 gives 0 and item 1 gives 2.
				int index = pager.getCurrentItem();
				if (index == page_count - 1) {
					index = 0;
				} else {
					index = index + 1;
				}

				Log.i("99999999999999999999999999",
						"9999999999999999999999 activity index:" + index);

				// several fragments may share the same position; show the answer on each
				for (TrainCoursePracticeQuestionFragment fragment : lists) {

					int pos = fragment.getPosition();

					if (pos == index) {

						// Revealing needs an entry for this position in MemoryCache.answered;
						// otherwise a 请先答题 toast is shown and the handler returns, so later
						// matching fragments are skipped too.
						if (MemoryCache.answered.size() > 0
								&& MemoryCache.answered.containsKey(pos)) {

						} else {
							Toast.makeText(this, "请先答题", Toast.LENGTH_SHORT).show();
							return;
						}

						// Records the position as revealed before asking the fragment to show its
						// answer.
						MemoryCache.save_see_answered.put(fragment.getPosition(),
								fragment.getPosition());
						fragment.seeAnsw();
					}

				}

			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void back() {
		super.back();
		this.finish();
	}

	/**
	 * Supplies one TrainCoursePracticeQuestionFragment per question to the LoopViewPager, with
	 * page_count as its size.
	 */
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
			// Maps the looping pager position back into 0..getCount()-1 before it is used as an
			// index into examList.
			position = LoopViewPager.toRealPosition(position, getCount());
			TrainCoursePracticeQuestionFragment fragment =TrainCoursePracticeQuestionFragment
					.newInstance(position);
			Bundle mBundle = new Bundle();
			// Arguments hand the fragment its index, practice type 1, the project id and its Exam,
			// so examList must already hold every question when the pager asks for pages.
			mBundle.putInt("position", position);
			mBundle.putInt("practiceType", 1);
			mBundle.putString("proid", proid);
			mBundle.putParcelable("exam", examList.get(position));
			fragment.setArguments(mBundle);
			lists.add(fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			return page_count;
		}
	}

	public void getProreviewByType() {

		// Login id and password come from stored preferences and are sent with the request.
		String userid = MyPreference.getInstance(this).getLoginInfo("id");

		String password = MyPreference.getInstance(this).getLoginInfo(
				"password");

		// The progress dialog is shown before the request and hidden in both onSuccess and
		// onFailure.
		mProgressDialog = ProgressDialogFragment.getInstance(
				"default",
				getResources().getString(R.string.loading_text));
		mProgressDialog.show(getFragmentManager(), null);

		// Integer.valueOf(proid) below throws NumberFormatException when the proid extra is
		// missing or not a number, before any request is made.
		AsyncHttpClient client = new AsyncHttpClient(
				Constant.URL + "qsjy/review/getproreviewbytype.do",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);

						Log.i("9999999999999999",
								"99999999999 getProreviewByType content:"
										+ content);
						hideProgressDialog();
						// Unless the body parses as an error code it is read as JSON; an error
						// code, a null resultList or an empty array each just show nodataText.
						if (JSONParser.parseJSONCode(content) != JSONParser.PARSE_ERROR) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								if (jsonObject.isNull("resultList")) {
									// 暂无数据
									nodataText.setVisibility(View.VISIBLE);

								} else {
									JSONArray result = jsonObject
											.getJSONArray("resultList");
									if (result != null && result.length() > 0) {

										// page_count is set before examList is refilled and
										// getCount reads it, so the adapter is only built after
										// the loop ends.
										page_count = result.length();

										examList.clear();
										for (int i = 0, len = page_count; i < len; i++) {
											Exam info = new Exam();
											int id = result.getJSONObject(i)
													.getInt("quid");
											int sortno = result.getJSONObject(i)
													.getInt("sortno");
											int type = result.getJSONObject(i)
													.getInt("questiontype");
											String answer = result
													.getJSONObject(i)
													.getString("correctresult");
											String title = result
													.getJSONObject(i)
													.getString("questiontitle");
											String resultexplain = result
													.getJSONObject(i)
													.getString("resultexplain");

											info.setId(id);
											info.setSortno(sortno);
											info.setType(type);
											info.setcorrectresult(answer);
											info.setTitle(title);
											info.setResultexplain(resultexplain);

											// Each choice becomes a two-element array, with
											// choiceorder at [0] and choicetitle at [1]; an item
											// without choicelist throws JSONException.
											List<String[]> choiceList = new ArrayList<String[]>();
											for (int k = 0; k < result
													.getJSONObject(i)
													.getJSONArray("choicelist")
													.length(); k++) {

												String[] element = new String[2];
												element[0] = result
														.getJSONObject(i)
														.getJSONArray(
																"choicelist")
														.getJSONObject(k)
														.getString(
																"choiceorder");
												element[1] = result
														.getJSONObject(i)
														.getJSONArray(
																"choicelist")
														.getJSONObject(k)
														.getString(
																"choicetitle");
												choiceList.add(element);

											}
											info.setChoiceList(choiceList);

											examList.add(info);

										}

										if (examList != null
												&& examList.size() > 0) {

											afterLoadResult();
										}

									} else {
										nodataText.setVisibility(View.VISIBLE);
									}

								}
							} catch (JSONException e) {
								// A JSONException anywhere in parsing leaves the loop, so
								// afterLoadResult is not reached.
								hideProgressDialog();
								e.printStackTrace();
							}
						} else {
							// 暂无数据
							nodataText.setVisibility(View.VISIBLE);

						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						hideProgressDialog();
						Toast.makeText(mcContext,
								R.string.tips_connection_error, Toast.LENGTH_SHORT).show();
						Log.e("TAG", content);
					}
				}, AsyncHttpClient.RequestType.POST, CourseInfoReq.getProreviewByType(
						Integer.valueOf(proid), userid, password, ownertype,
						ownername));
		// The client runs on the application's shared thread pool, so the handlers above are
		// invoked later, not during this call.
		mApp.getThreadPool().execute(client);

	}

	private void afterLoadResult() {

		// The stored practice position picks the starting question.
		int hist_postion= MyPreference.getInstance(this).getPracticePosition();
		 
		Log.i("66666666666666666666666666", "666666666666666666666666666 practice afterLoadResult :"+hist_postion);
		
		
		// Clamps it to the last index: a stored 12 with 10 questions becomes 9, labelled 10/10.
		if(hist_postion>=page_count){
			hist_postion=page_count-1;
		}
		
		
		label.setVisibility(View.VISIBLE);
		// Zero or negative stored values start at item 0 with the label 1/page_count.
		if(hist_postion>0){
			numText.setText(hist_postion + 1 + "/" + page_count);
		}else{
			numText.setText(1 + "/" + page_count);
		}
		

		adapter = new GoogleMusicAdapter(getSupportFragmentManager());

		pager = (LoopViewPager) findViewById(R.id.pager);
		if(hist_postion>0){
			pager.setAdapter(adapter, hist_postion);
		}else{
			pager.setAdapter(adapter, 0);
		}

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {

				// Applies the one-ahead offset: with 5 questions, item 4 shows 1/5 and item 0
				// shows 2/5.
				if (position == page_count - 1) {
					numText.setText(1 + "/" + page_count);
				} else {
					numText.setText(position + 2 + "/" + page_count);

				}

			}
		});
	}
}
