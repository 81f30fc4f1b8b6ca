/*
 * Shows two switchable lists: the logged-in user's enrolled courses in listView1 and the course
 * category tree in listView2. Each list is fetched from the server at most once per day, tracked
 * by a stored date string, unless the user pulls to refresh; otherwise a locally cached copy is
 * read. The "type" argument and the two title-bar tabs (clicktitle1, clicktitle2) choose which
 * list is visible and start its load. Responses refill the shared lists datas and titlesList, stop
 * the list's refresh header and hide the progress dialog. Tapping a row opens the course detail
 * screen or the category home screen, passing the row's fields as intent extras.
 */
package com.android.kstone.app.fragment.traincourse;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.R;
import com.android.kstone.app.activity.LoginActivity;
import com.android.kstone.app.activity.traincourse.TrainCourseDetailBuyActivity;
import com.android.kstone.app.activity.traincourse.TrainCourseHomeActivity;
import com.android.kstone.app.activity.traincourse.TrainCourseSearchActivity;
import com.android.kstone.app.adapter.MyTrainCourseAdapter;
import com.android.kstone.app.adapter.TrainCourseFenLeiAdapter;
import com.android.kstone.app.bean.Course;
import com.android.kstone.app.fragment.base.BaseFragment;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.CourseInfoReq;
import com.android.kstone.ui.AlertDialogUtil;
import com.android.kstone.ui.listview.XListView;
import com.android.kstone.util.DateTool;
import com.android.kstone.util.JSONParser;
import com.android.kstone.util.KStonePreference;
import com.android.kstone.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class TrainCourseFenLeiFragment extends BaseFragment{

	
	private TextView titleView1;
	private TextView titleView2;
	private Activity mActivity = null;
	private View layoutView = null;

	private XListView listView1;
	private XListView listView2;
	
	/**
	 * Each entry is one my-course row as a 13-element array in the order built in getMyCourse:
	 * project name, org name, join number, id, start time, end time, price, openlearn, comstar,
	 * comsum, tbc project id, logo pic, award points. The click handler reads fixed indexes from
	 * it.
	 */
	private List<String[]> datas = new ArrayList<String[]>();

	/**
	 * Category rows for listView2, filled by getCourseList or readLocalCourseList and handed by
	 * reference to each new TrainCourseFenLeiAdapter.
	 */
	private List<Course> titlesList = new ArrayList<Course>();

	private int start = 0;
	/**
	 * Sent with the my-course request together with pageNum, which stays 0 here, so only page 0
	 * with size 50 is requested.
	 */
	private int pageSize = 50;
	private int pageNum = 0;
	private static int refreshCnt = -1;
	
	private Handler mHandler;
	/**
	 * Pattern for the "last refreshed" label, giving year, month, day, hour and minute with
	 * Chinese unit characters.
	 */
	private static final String DATE_FORMAT_STR = "yyyy年MM月dd日 HH:mm";

	private TrainCourseFenLeiAdapter trainCourseFenLeiAdapter2;

	private MyTrainCourseAdapter myTrainCourseAdapter1;
	
	/**
	 * Set by pull-to-refresh so the next load skips the once-a-day cache check and shows no
	 * progress dialog, since the list header already shows progress; cleared in the success
	 * callback.
	 */
	private boolean courseListRefesh=false;
	private boolean myCourseRefesh=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		
		// The title bar is built in onCreate, before the layout exists; titleView1 and titleView2
		// are the two tabs whose colours mark the selected list.
		View viewTitleBar = initCustomTrainSpecActionBar(mActivity, "我的课程", "课程分类", null);
		titleView1 = (TextView) viewTitleBar.findViewById(R.id.textView1);
		titleView2 = (TextView) viewTitleBar.findViewById(R.id.textView2);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps mActivity available from attach time; onCreate assigns it again from getActivity.
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// onActivityCreated looks up both lists inside layoutView, so it depends on this inflation
		// having run first.
		layoutView = inflater.inflate(R.layout.fragment_train_course_fenlei,
				container, false);
		
		return layoutView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mHandler = new Handler();
		listView1 = (XListView) layoutView.findViewById(R.id.list1);
		// Load-more is turned off because only one page is ever requested; pull-to-refresh stays
		// on.
		listView1.setPullLoadEnable(false);
		listView1.setPullRefreshEnable(true);
		listView1.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				Log.i("liang", "刷新");
				// The flag must be set before the call so getMyCourse goes to the network even if
				// today's data is cached.
				myCourseRefesh=true;
				getMyCourse();
			}
			
			@Override
			public void onLoadMore() {
			}
		});
		
		listView2 = (XListView) layoutView.findViewById(R.id.list2);
		listView2.setPullLoadEnable(false);
		listView2.setPullRefreshEnable(true);
		listView2.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				Log.i("liang", "刷新");
				courseListRefesh=true;
				getCourseList();
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});
		
		// The adapter holds the same datas list, so getMyCourse can clear and refill it and then
		// call notifyDataSetChanged without creating a new adapter.
		myTrainCourseAdapter1 = new MyTrainCourseAdapter(mActivity, datas);
		
		listView1.setAdapter(myTrainCourseAdapter1);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postion,
					long id) {
				if(postion>=1){
					
					// position 0 is the list header
					String[] item = datas.get(postion-1);
					
					// Indexes 1, 7 and 10 (org name, openlearn, tbc project id) are not forwarded;
					// the remaining fields go to the detail screen as string extras.
					String project_name=item[0];
					String join_number=item[2];
					String proid=item[3];
					String training_time_start=item[4];
					String training_time_end=item[5];
					String price=item[6];
					String comstar=item[8];
					String comsum=item[9];
					String logopic=item[11];
					String awardpoints=item[12];
					
					Intent intent = new Intent();
					intent.putExtra("proid", proid);
					intent.putExtra("project_name", project_name);
					intent.putExtra("join_number", join_number);
					intent.putExtra("training_time_start", training_time_start);
					intent.putExtra("training_time_end", training_time_end);
					intent.putExtra("price", price);
					intent.putExtra("comstar", comstar);
					intent.putExtra("comsum", comsum);
					intent.putExtra("logopic", logopic);
					intent.putExtra("awardpoints", awardpoints);
					
					intent.setClass(getActivity(),
							TrainCourseDetailBuyActivity.class);
					startActivity(intent);
				}
			}
		});

		trainCourseFenLeiAdapter2 = new TrainCourseFenLeiAdapter(mActivity,
				null, titlesList);
		listView2.setAdapter(trainCourseFenLeiAdapter2);
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Shifts past the header at position 0. The bounds check ignores the header (-1)
				// and the footer: with 3 categories the footer sits at position 4, becomes 3, and
				// fails size() > 3.
				position=position-1;
				if(position>=0&&titlesList!=null&&titlesList.size()>position){
				
					Intent intent = new Intent();
					intent.setClass(mActivity, TrainCourseHomeActivity.class);
					// The child id and name arrays are set only when the category had a non-empty
					// childsort array, so they may be null here.
					intent.putExtra("coursechildname", titlesList.get(position).getChildcategoryname());
					intent.putExtra("coursechildid", titlesList.get(position).getChildcategoryid());
					intent.putExtra("courseid", titlesList.get(position).getCategoryid());
					intent.putExtra("coursename", titlesList.get(position).getCategoryname());
					startActivity(intent);
				}
			}
		});
		
		// Type 1 opens my courses, which requires login; type 2 opens the category list; any other
		// value loads nothing and keeps the layout's visibility. Arguments must be supplied or
		// getArguments() is null.
		int type = this.getArguments().getInt("type");
		if (type == 1) {

			// Without login only a dialog is shown, whose button opens LoginActivity; no list is
			// loaded and neither list's visibility changes.
			if (!KstoneApplication.mUser.isLogin) {
				AlertDialogUtil.showSystemDialog2Button(mActivity, "警告",
						"你需要先登录", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								intent.setClass(mActivity,
										LoginActivity.class);
								startActivity(intent);
							}
						});

			} else {
				getMyCourse();
				// The selected tab is drawn white and the other in the action-bar blue.
				titleView1.setTextColor(mActivity.getResources().getColor(
						R.color.white));
				titleView2.setTextColor(mActivity.getResources().getColor(
						R.color.blue_actionbar_titlefont));
				listView1.setVisibility(View.VISIBLE);
				listView2.setVisibility(View.GONE);
			}
		} else if (type == 2) {
			getCourseList();
			titleView2.setTextColor(mActivity.getResources().getColor(
					R.color.white));
			titleView1.setTextColor(mActivity.getResources().getColor(
					R.color.blue_actionbar_titlefont));
			listView2.setVisibility(View.VISIBLE);
			listView1.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Ends the header and footer spinners of listView1 and stamps the label with the current time;
	 * onLoad2 does the same for listView2.
	 */
	private void onLoad1() {
		listView1.stopRefresh();
		listView1.stopLoadMore();
		listView1.setRefreshTime(mActivity.getResources().getString(R.string.p2refresh_refresh_lasttime)
				+new SimpleDateFormat(DATE_FORMAT_STR, Locale.CHINA).format(new Date()));
	}

	private void onLoad2() {
		listView2.stopRefresh();
		listView2.stopLoadMore();
		listView2.setRefreshTime(mActivity.getResources().getString(R.string.p2refresh_refresh_lasttime)
				+new SimpleDateFormat(DATE_FORMAT_STR, Locale.CHINA).format(new Date()));
	}
	
	
	@Override
	protected void back() {
		mActivity.finish();
	}

	@Override
	protected void rightspecbtn() {
		//到搜索页面
		Intent intent = new Intent();
		intent.setClass(mActivity, TrainCourseSearchActivity.class);
		startActivity(intent);
		// Replaces the default transition with the up/down slide animations for the search screen.
		mActivity.overridePendingTransition(R.anim.show_from_up_in,
	              R.anim.show_from_down);
	}

	@Override
	protected void clicktitle1(TextView currentTextView, TextView textView2) {

		// Applies the same login gate as the type 1 case when the first tab is tapped.
		if (!KstoneApplication.mUser.isLogin) {
			AlertDialogUtil.showSystemDialog2Button(mActivity, "警告",
					"你需要先登录", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Intent intent = new Intent();
							intent.setClass(mActivity,
									LoginActivity.class);
							startActivity(intent);
						}
					});

		} else {
			getMyCourse();
			currentTextView.setTextColor(mActivity.getResources().getColor(
					R.color.white));
			textView2.setTextColor(mActivity.getResources().getColor(
					R.color.blue_actionbar_titlefont));
			listView1.setVisibility(View.VISIBLE);
			listView2.setVisibility(View.GONE);
		}
	}

	@Override
	protected void clicktitle2(TextView currentTextView,
			TextView textView1) {
		// The category tab needs no login, so it always loads and shows listView2.
		getCourseList();
		currentTextView.setTextColor(mActivity.getResources().getColor(
				R.color.white));
		textView1.setTextColor(mActivity.getResources().getColor(
				R.color.blue_actionbar_titlefont));
		listView2.setVisibility(View.VISIBLE);
		listView1.setVisibility(View.GONE);
	}
	
	public void getCourseList() {

		// Offline, the cached categories are shown. Online, the network is used only when the
		// stored date differs from today's date string or a pull-to-refresh set courseListRefesh.
		boolean isconnect = Utils.isConnect(mActivity);
		if (isconnect) {
			String localdate = KStonePreference.getCourseListDate(mActivity,
					"");

			String nowdate = DateTool.getDateStringByPattern2();
			// Example: a second open on the same day finds nowdate equal to localdate with no
			// pull, so it reads the cache; on the next day the strings differ and a request is
			// sent.
			if (!nowdate.equals(localdate)||courseListRefesh) {
				if(!courseListRefesh){
					mProgressDialog = ProgressDialogFragment.getInstance(
							"default", getResources().getString(
									R.string.loading_text));
					mProgressDialog.show(getFragmentManager(), null);
				}
				String url = CourseInfoReq.getCourseInfo();
				AsyncHttpClient asyncHttpClient = new AsyncHttpClient(url,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);

								Log.i("9999999999999999999999",
										"9999999999999999 getCourseList content :"
												+ content);

								// Any code other than PARSE_ERROR counts as success; otherwise the
								// server's message is shown in a toast.
								if (JSONParser.parseJSONCode(content) != JSONParser.PARSE_ERROR) {
									JSONArray result;
									try {
										courseListRefesh=false;
										result = JSONParser
												.parseJSONData(content);

										// Each element carries categoryid, categoryname and a
										// childsort array of {categoryid, categoryname}. getString
										// and getJSONArray throw on a missing key, which jumps to
										// the catch with whatever categories were added so far,
										// and nothing is saved.
										int len = result.length();
										// Cleared first so reloading replaces the categories
										// instead of appending duplicates.
										titlesList.clear();
										if (len > 0) {
											for (int i = 0; i < len; i++) {
												Course course = new Course();
												course.setCategoryid(result
														.getJSONObject(i)
														.getString(
																"categoryid"));
												course.setCategoryname(result
														.getJSONObject(i)
														.getString(
																"categoryname"));

												JSONArray arr = result
														.getJSONObject(i)
														.getJSONArray(
																"childsort");
												if (arr != null
														&& arr.length() > 0) {
													String[] childIds = new String[arr
															.length()];
													String[] childNames = new String[arr
															.length()];

													for (int j = 0; j < arr
															.length(); j++) {
														childIds[j] = arr
																.getJSONObject(j)
																.getString(
																		"categoryid");

														childNames[j] = arr
																.getJSONObject(j)
																.getString(
																		"categoryname");
													}

													course.setChildcategoryid(childIds);

													course.setChildcategoryname(childNames);
												}

												titlesList.add(course);
											}
										}

										onLoad2();
										// A new adapter is bound instead of notifying the old one;
										// both point at the same titlesList.
										trainCourseFenLeiAdapter2 = new TrainCourseFenLeiAdapter(
												mActivity, null, titlesList);
										listView2
												.setAdapter(trainCourseFenLeiAdapter2);
										
										// Saving today's date after the list marks the fetch as
										// done, so later loads the same day read this cache.
										KStonePreference.saveCourseListWriteToLocal(mActivity, titlesList);
										KStonePreference.saveCourseListDate(mActivity,
												nowdate);
									} catch (Exception e) {
										
										hideProgressDialog();
										onLoad2();
										
										e.printStackTrace();
									}
								} else {
									onLoad1();
									hideProgressDialog();

									Toast.makeText(
											mActivity,
											JSONParser
													.parseJSONMessage(content),
											Toast.LENGTH_SHORT).show();
								}
								// These run after every branch, so the refresh header and dialog
								// are ended on the success path too.
								onLoad2();
								hideProgressDialog();
							}

							@Override
							public void onFailure(Throwable error,
									String content) {
								super.onFailure(error, content);
								onLoad2();
								hideProgressDialog();
								Log.e("TAG", content);
							}
						}, AsyncHttpClient.RequestType.GET, null);
				// The request runs on the application's thread pool, and getCourseList returns
				// before any callback.
				mApp.getThreadPool().execute(asyncHttpClient);
			} else {
				//读取本地保存的课程分类
				readLocalCourseList();
			}
		} else {
			//读取本地保存的课程分类
			readLocalCourseList();
		}

	}
	
	/***
	 * 读取本地保存的课程分类
	 */
	private void readLocalCourseList()
	{
		try {
			// The cache path ends any pull-to-refresh spinner and dismisses a dialog left showing.
			onLoad2();
			hideProgressDialog();

			titlesList.clear();
			// An exception while reading the cache is only printed, leaving titlesList cleared or
			// partly filled.
			List<Course> courses = KStonePreference.getCourseListFromLocal(mActivity);
			titlesList.addAll(courses);
			
			Log.i("99999999999999999999999", "99999999999999999999 local courses:");
			
			trainCourseFenLeiAdapter2 = new TrainCourseFenLeiAdapter(
					mActivity, null, titlesList);
			listView2.setAdapter(trainCourseFenLeiAdapter2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i("999999999999999999999999999999", "9999999999999999999999999999999 onResume::::");
	}

	public void getMyCourse() {

		Log.i("999999999999999999999999999999", "9999999999999999999999999999999 getMyCourse::::");
		boolean isconnect = Utils.isConnect(mActivity);
		if (isconnect) {
			// The user id keys both the cached list and its date, so a different account logging
			// in the same day does not get this account's cached courses.
			final String userid=String.valueOf(KstoneApplication.mUser.id);
			
			//read local date
			String localdate = KStonePreference.getMyCourseDate(mActivity,
					"", userid);

			String nowdate = DateTool.getDateStringByPattern2();
			// Same once-a-day rule as getCourseList, using the per-user date and the
			// myCourseRefesh flag.
			if (!nowdate.equals(localdate)||myCourseRefesh) {
				if(!myCourseRefesh){
					mProgressDialog = ProgressDialogFragment.getInstance(
							"default", getResources().getString(
									R.string.loading_text));
					mProgressDialog.show(getFragmentManager(), null);
				}
				// The stored password is sent with the user id and paging values in a POST
				// request.
				String password = KstoneApplication.mUser.password;
				String url = CourseInfoReq.getMyCourse(userid,
						password, pageSize, pageNum);
				AsyncHttpClient asyncHttpClient = new AsyncHttpClient(url,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);

								Log.i("9999999999999999999999",
										"9999999999999999 getMyCourse content :"
												+ content);
								// Cleared before the code is checked, so even an error response
								// ends the forced-refresh mode.
								myCourseRefesh=false;
								
								int flag = JSONParser.parseJSONCode(content);
								if (flag != JSONParser.PARSE_ERROR) {
									JSONArray result;
									try {
										result = JSONParser
												.parseJSONData(content);

										int len = result.length();
										datas.clear();
										if (len > 0) {
											for (int i = 0; i < len; i++) {

												String project_name = result.getJSONObject(i).getString("projectname");
												String orgname = result.getJSONObject(i).getString("orgname");
												String join_number = result.getJSONObject(i).getString("joinnumber");
												String id = result.getJSONObject(i).getString("id");
												String training_time_start = result.getJSONObject(i).getString("trainingtimestart");
												String training_time_end = result.getJSONObject(i).getString("trainingtimeend");
												String price = result.getJSONObject(i).getString("price");
												String openlearn = result.getJSONObject(i).getString("openlearn");
												String comstar = result.getJSONObject(i).getString("comstar");
												String comsum = result.getJSONObject(i).getString("comsum");
												String tbc_project_id = result.getJSONObject(i).getString("tbcprojectid");
												String logopic = result.getJSONObject(i).getString("logopic");
												
												// Only awardpoints is optional and defaults to an
												// empty string; every other key is read with
												// getString, which throws if it is missing and sends
												// control to the catch.
												String awardpoints="";
												if(result.getJSONObject(i).has("awardpoints")){
													awardpoints = result.getJSONObject(i).getString("awardpoints");
												}
												
												// This order defines the indexes read by the
												// listView1 click handler and the adapter.
												String[] item = {project_name, orgname, join_number,
														id, training_time_start, training_time_end, price, openlearn,
														comstar, comsum, tbc_project_id, logopic,awardpoints};

												datas.add(item);
											}
										}

										onLoad1();
										// Works because the adapter holds the datas list that was
										// just refilled.
										myTrainCourseAdapter1
												.notifyDataSetChanged();
										 
										//save datas to local storage
										KStonePreference.saveMyCourseWriteToLocal(mActivity, datas, userid);
										KStonePreference.saveMyCourseDate(mActivity,
												nowdate, userid);
										hideProgressDialog();
									} catch (Exception e) {
										onLoad1();
										hideProgressDialog();
										e.printStackTrace();
									}
								} else {
									onLoad1();
									hideProgressDialog();
									
									Toast.makeText(
											mActivity,
											JSONParser
													.parseJSONMessage(content),
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailure(Throwable error,
									String content) {
								super.onFailure(error, content);
								onLoad1();
								hideProgressDialog();
								Log.e("TAG", content);
							}
						}, AsyncHttpClient.RequestType.POST, null);
				mApp.getThreadPool().execute(asyncHttpClient);
			} else {
				//读取本地保存的课程列表
				readLocalMyCourse();
			}
		} else {
			//读取本地保存的课程列表
			readLocalMyCourse();
		}

	}
	
	/***
	 * 读取本地保存的我的课程
	 */
	private void readLocalMyCourse()
	{
		try {
			// Stops any refresh spinner. No dialog is dismissed here because getMyCourse shows one
			// only before a network request.
			onLoad1();
			String userid=String.valueOf(KstoneApplication.mUser.id);

			datas.clear();

			// An exception while reading the cache is only printed, leaving datas cleared and the
			// old adapter bound.
			List<String[]> courlist = KStonePreference.getMyCourseFromLocal(mActivity, userid);
			datas.addAll(courlist);

			Log.i("999999999999999999999999999", "99999999999999999999999 local courlist:");
			Log.i("999999999999999999999999999", "99999999999999999999999 local courlist size:");
			// Rebinding a new adapter on the same datas list redraws listView1 with the cached
			// rows.
			myTrainCourseAdapter1 = new MyTrainCourseAdapter(mActivity, datas);
			listView1.setAdapter(myTrainCourseAdapter1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
