/*
 * Shows the practice questions of one course chapter as a looping pager of question fragments, one
 * per exam item fetched from the server. onCreate reads the course and chapter ids from the
 * intent, clears the shared answer caches in MemoryCache and starts the POST request. The response
 * handler fills the static examList and sets page_count, then afterLoadResult builds the adapter
 * and pager at the saved chapter position. The adapter makes one
 * TrainCoursePracticeQuestionFragment per exam and records it in lists, which the see button scans
 * to show the answer of the visible question once it has been answered.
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
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.CourseInfoReq;
import com.android.kstone.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainCourseZhangJieActivity extends ThreadBaseActivity 
{
	private Context mcContext = this;
	/**
	 * Static, so it is shared by every instance of this activity; the response handler clears and
	 * refills it, and the adapter reads it by real position.
	 */
	public static List<Exam> examList = new ArrayList<Exam>();
	private LoopViewPager pager;
	private FragmentPagerAdapter adapter;
	private TextView label;
	private TextView numText;
	private String proid;
	private String sconame;
	private String chapterid;
	private String chaptername;
	/**
	 * Number of loaded questions; it stays 0 until a non-empty resultList arrives, which keeps
	 * every button branch in onClick idle and the adapter empty.
	 */
	private int page_count = 0;
	private int position;
	/**
	 * Every fragment the adapter has created, appended in getItem and never removed; the see
	 * button finds the visible question here by its getPosition value.
	 */
	private List<TrainCoursePracticeQuestionFragment> lists = new ArrayList<TrainCoursePracticeQuestionFragment>();
	private String ownertype = "2";
	
	private ImageButton nav_forward_btn;
	private ImageButton nav_next_btn;
	private ImageButton see_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_course_practice_question);
		
		findViewsByIds();//初始化view
		
		// Without extras the ids stay null, and Integer.valueOf(proid) in getProreviewByType then
		// throws.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			proid = bundle.getString("proid");
			sconame = bundle.getString("sconame");
			chapterid = bundle.getString("chapterid");
			chaptername = bundle.getString("chaptername");
			
			Log.i("9999999999999999999999", "9999999999999999 TrainCourseZhangJieActivity courseInfo adapter chapterid :"+chapterid);
			Log.i("9999999999999999999999", "9999999999999999 TrainCourseZhangJieActivity courseInfo adapter chaptername :"+chaptername);
		}
		
		initCustomTrainActionBar(chaptername);

		// Answers kept from an earlier screen are dropped so that the see check below only counts
		// answers given in this chapter.
		MemoryCache.singleSelectAnswer.clear();
		MemoryCache.mutiSelectAnswer.clear();
		MemoryCache.answered.clear();
		MemoryCache.save_see_answered.clear();
		
		getProreviewByType();
	}
	
	private void findViewsByIds() 
	{
		nav_forward_btn = (ImageButton)findViewById(R.id.nav_forward_btn);
		see_btn = (ImageButton)findViewById(R.id.see_btn);
		nav_next_btn = (ImageButton)findViewById(R.id.nav_next_btn);
		
		nav_forward_btn.setOnClickListener(this);
		see_btn.setOnClickListener(this);
		nav_next_btn.setOnClickListener(this);
		
		numText = (TextView)findViewById(R.id.num);
		label = (TextView)findViewById(R.id.label);
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.nav_forward_btn:
			// Acts only when the current item is not the last one; it passes the current item back
			// to the pager and writes current_page + 1 as the label.
			if(page_count > 0)
			{
				int current_page = pager.getCurrentItem();
				if(current_page != (page_count - 1))
				{
					pager.setCurrentItem(current_page, true);
					numText.setText((current_page + 1) + "/" + page_count);
				}
			}
			
			break;
		case R.id.nav_next_btn:
			// From the last item it moves to item 1 and labels it 2. At item page_count - 2, which
			// onPageSelected labels as the final question, it does nothing. Otherwise it moves two
			// items ahead and writes current_page + 3 as the label.
			if(page_count > 0)
			{
				int current_page = pager.getCurrentItem();
				if(current_page == (page_count - 1))
				{
					pager.setCurrentItem(1, true);
					numText.setText("2/" + page_count);
				}
				else if(current_page != (page_count - 2))
				{
					pager.setCurrentItem(current_page + 2, true);
					numText.setText((current_page + 3) + "/" + page_count);
				}
			}
			break;
			
		case R.id.see_btn:
			if(page_count > 0)
			{
				// The visible question's index is the item after the current one, wrapping at the
				// end: with 5 questions, item 4 maps to index 0 and item 1 maps to index 2.
				// onPageSelected uses the same mapping for its label.
				int index = pager.getCurrentItem();
				if(index == page_count -1)//最后一页
				{
					index = 0;
				}else{
					index = index + 1;
				}
				
				Log.i("99999999999999999999999999", "9999999999999999999999 activity index:"+index);
				for(TrainCoursePracticeQuestionFragment questionFragment: lists)
				{
					int position = questionFragment.getPosition();
					
					if(position == index)
					{
						// The answer is shown only if this question index is in
						// MemoryCache.answered; it is then also recorded in save_see_answered,
						// with the index as both key and value.
						if(MemoryCache.answered.size() > 0 && MemoryCache.answered.containsKey(position))
						{
							MemoryCache.save_see_answered.put(questionFragment.getPosition(), questionFragment.getPosition());
						
							questionFragment.seeAnsw();
						}else{
							Toast.makeText(this, "请先答题", Toast.LENGTH_SHORT).show();
							// Leaves the fragment scan at the first matching unanswered fragment,
							// so the toast shows once even if lists holds several fragments for
							// that index.
							break;
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void back() 
	{
		super.back();
		this.finish();
	}

	public void getProreviewByType() 
	{
		String userid = MyPreference.getInstance(this).getLoginInfo("id");
		String password = MyPreference.getInstance(this).getLoginInfo("password");
		
		// proid must parse as an integer; the user id and password come from the stored login
		// info.
		String url = CourseInfoReq.getproreviewbytype(Integer.valueOf(proid), userid, password, ownertype, chapterid);
		
		mProgressDialog = ProgressDialogFragment.getInstance("default",
				getResources().getString(R.string.loading_text));
		mProgressDialog.show(getFragmentManager(), null);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient(url,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) 
					{
						super.onSuccess(content);
						Log.i("9999999999999999", "99999999999 TrainCourseZhangJieActivity  11getProreviewByType content:"+content);
						hideProgressDialog();
						// A PARSE_ERROR code shows the server's message instead and leaves the
						// pager unbuilt.
						if (JSONParser.parseJSONCode(content) != JSONParser.PARSE_ERROR) 
						{
							try {
								JSONObject jsonObject = new JSONObject(content);
								if (!jsonObject.isNull("resultList")) 
								{
									JSONArray result = jsonObject
											.getJSONArray("resultList");
									if (result != null && result.length() > 0) 
									{
										// page_count is set before the items are parsed, so it
										// already holds the array length if a later field read
										// fails.
										TrainCourseZhangJieActivity.this.page_count =  result.length();
										examList.clear();
										int len = page_count;
										for (int i = 0; i < len; i++) 
										{
											Exam exam = new Exam();
											exam.setId(result.getJSONObject(i)
													.getInt("quid"));
											exam.setSortno(result.getJSONObject(i)
													.getInt("sortno"));
											exam.setType(result.getJSONObject(i)
													.getInt("questiontype"));
											exam.setcorrectresult(result.getJSONObject(i)
													.getString("correctresult"));
											exam.setTitle(result.getJSONObject(i)
													.getString("questiontitle"));
											
											exam.setResultexplain(result.getJSONObject(i)
													.getString("resultexplain"));
											
											// Each choice is stored as a two-element array,
											// choiceorder then choicetitle, in server order.
											List<String[]> choiceList = new ArrayList<String[]>();
											for (int k = 0; k < result
													.getJSONObject(i)
													.getJSONArray("choicelist").length(); k++) {
												String[] choice = { result
														.getJSONObject(i)
														.getJSONArray(
																"choicelist")
														.getJSONObject(k)
														.getString("choiceorder"),
														result.getJSONObject(i)
																.getJSONArray(
																		"choicelist")
																.getJSONObject(
																		k).getString(
																		"choicetitle") };
												choiceList.add(choice);
											}
											exam.setChoiceList(choiceList);
											examList.add(exam);
										}
										
										if (examList != null
												&& examList.size() > 0)
										{
											afterLoadResult();
										}
									}
								}
							} catch (JSONException e) {
								// A missing or mistyped field in any item ends parsing here;
								// examList keeps only the items read so far, and afterLoadResult
								// is not called.
								e.printStackTrace();
							}
						} else {
							Toast.makeText(mcContext,
									JSONParser.parseJSONMessage(content),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						hideProgressDialog();
						Toast.makeText(mcContext,
								R.string.tips_connection_error,
								Toast.LENGTH_SHORT).show();
						Log.e("TAG", content);
					}
				}, AsyncHttpClient.RequestType.POST, null);
		mApp.getThreadPool().execute(asyncHttpClient);
	}

	private void afterLoadResult() 
	{
		int hist_postion = MyPreference.getInstance(this).getZhangjiePosition();
		
		Log.i("66666666666666666666666666", "666666666666666666666666666 zhangjie afterLoadResult :"+hist_postion);
		
		// The saved position is clamped to the last index: a stored 7 with 5 questions becomes 4
		// and is labelled 5/5.
		if(hist_postion >= page_count)
		{
			hist_postion = page_count -1;
		}
		label.setVisibility(View.VISIBLE);
		if(hist_postion>0)
			numText.setText((hist_postion + 1) + "/" + page_count);
		else
			numText.setText("1/" + page_count);
		adapter = new GoogleMusicAdapter(
				getSupportFragmentManager());
		
		pager = (LoopViewPager) findViewById(R.id.pager);
		
		if(hist_postion>0)
			pager.setAdapter(adapter, hist_postion);
		else
			pager.setAdapter(adapter, 0);
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position)
			{
				// Item page_count - 1 is labelled as question 1, and every other item p as p + 2,
				// which matches the index the see button uses.
				if (position == page_count - 1) {
					numText.setText("1/" + page_count);
				} else {
					numText.setText((position + 2) + "/" + page_count);
				}
			}
		});
	}

	/**
	 * Serves one question fragment per loaded exam; getCount reads page_count, so the pager is
	 * empty until a load succeeds.
	 */
	class GoogleMusicAdapter extends FragmentPagerAdapter {
		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The pager position is turned into an index within examList by
			// LoopViewPager.toRealPosition before it is used for the arguments.
			position = LoopViewPager.toRealPosition(position, getCount());

			TrainCoursePracticeQuestionFragment fragment = TrainCoursePracticeQuestionFragment
					.newInstance(position);
			Bundle mBundle = new Bundle();
			mBundle.putInt("position", position);
			mBundle.putParcelable("exam", examList.get(position));
			fragment.setArguments(mBundle);
			// Recorded for the see button; a fragment created again for the same position is
			// appended as another entry.
			lists.add(fragment);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return page_count;
		}
	}

}
