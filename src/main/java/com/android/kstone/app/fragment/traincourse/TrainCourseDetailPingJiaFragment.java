/*
 * Shows a course's ratings as rows of comment counts per star level, with the total count and the
 * average, and lets a user who bought the course post a star rating. The host calls initData after
 * onCreateView, passing comList (objects with "comstar" and "comcount"), its own count and title
 * TextViews, and two flags. initData sorts comList by star level, rebuilds lists and recomputes
 * the totals. The comment button calls coursecomment, which posts the rating. On success it adds
 * the rating to comList in place, reruns initData with commentflag true, updates the host's views
 * and sets MemoryCache.isUpdateCommentNum so the course list reloads.
 */
package com.android.kstone.app.fragment.traincourse;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.R;
import com.android.kstone.app.adapter.TrainCoursePingJiaAdapter;
import com.android.kstone.app.cache.MemoryCache;
import com.android.kstone.app.fragment.base.BaseFragment;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.CourseInfoReq;
import com.android.kstone.ui.AlertDialogUtil;
import com.android.kstone.ui.InnerListView;
import com.android.kstone.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainCourseDetailPingJiaFragment extends BaseFragment {
	private View layoutView = null;
	private InnerListView listView = null;
	/**
	 * Each entry is {comcount, comstar}, in the same order as the sorted comList; the adapter
	 * reads this list directly.
	 */
	private List<Integer[]> lists = new ArrayList<Integer[]>();
	private TrainCoursePingJiaAdapter trainCoursePingJiaAdapter;
	/**
	 * Keeps the host's array itself, not a copy; the sort and coursecomment both change it in
	 * place.
	 */
	private JSONArray comList;
	private RatingBar sumratingBar, ratingBar;
	private TextView sumStarText, sumStarText2, comsumText, titleName3;
	private String sumcomstar;
	private Button comment_btn;
	/**
	 * Whether the user may comment; the button's click handler checks it.
	 */
	private boolean powerflag;
	/**
	 * When true, the comment button is disabled and relabelled.
	 */
	private boolean commentflag;
	private ScrollView outerScrollview;
	/**
	 * Total comments over all star levels, recomputed by each initData and read by coursecomment
	 * to update the host's views.
	 */
	private int sumComCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.fragment_train_course_detail_pingjia, container, false);
		listView = (InnerListView) layoutView.findViewById(R.id.mylist1);
		outerScrollview = (ScrollView) layoutView.findViewById(R.id.outerScrollview);
		trainCoursePingJiaAdapter = new TrainCoursePingJiaAdapter(this.getActivity(), lists);
		listView.setAdapter(trainCoursePingJiaAdapter);
		listView.setScrollView(outerScrollview);
		
		sumStarText = (TextView) layoutView.findViewById(R.id.sumStarText);
		sumStarText2 = (TextView) layoutView.findViewById(R.id.sumStarText2);
		sumratingBar = (RatingBar) layoutView.findViewById(R.id.room_ratingbar);
		ratingBar = (RatingBar) layoutView.findViewById(R.id.room_ratingbar2);
		comment_btn = (Button) layoutView.findViewById(R.id.comment_btn);
		// The fragment handles the click itself in onClick below.
		comment_btn.setOnClickListener(this);
		return layoutView;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.comment_btn:
			// Only users who bought the course may comment
			if (powerflag) {
				coursecomment();
			} else {
				Toast.makeText(mActivity, "\u8d2d\u4e70\u8bfe\u7a0b\u540e\uff0c\u624d\u80fd\u8bc4\u4ef7\uff01", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets both count labels from comsum alone; the rows and rating bars are not touched.
	 */
	public void initData(String sumcomstar, String comsum) {
		sumStarText.setText(String.valueOf(comsum));
		sumStarText2.setText("(" + comsum + ")");
	}

	public void initData(JSONArray comList, TextView comsumText, TextView titleName3, String sumcomstar, boolean powerflag, boolean commentflag) {
		try {
			this.comsumText = comsumText;
			this.titleName3 = titleName3;
			this.sumcomstar = sumcomstar;
			this.powerflag = powerflag;
			this.commentflag = commentflag;
			if (this.commentflag) {
				comment_btn.setEnabled(false);
				comment_btn.setText("\u5df2\u8bc4\u4ef7");
			}
			this.comList = comList;
			// Called on every visit to the tab: the rows and the total are built afresh
			lists.clear();
			sumComCount = 0;
			int sumStars = 0;
			
			// Sort by star rating, highest first
			for (int i = 0; i < comList.length(); i++) {
				// Exchange sort that swaps objects inside comList with put, so the caller's array
				// is reordered too; star levels 3, 5, 4 become 5, 4, 3.
				for (int j = i + 1; j <= comList.length() - 1; j++) {
					if (comList.getJSONObject(i).getInt("comstar") < comList.getJSONObject(j).getInt("comstar")) {
						JSONObject temp = comList.getJSONObject(i);
						comList.put(i, comList.getJSONObject(j));
						comList.put(j, temp);
					}
				}
			}
			for (int i = 0; i < comList.length(); i++) {
				JSONObject object = comList.getJSONObject(i);
				int comcount = object.getInt("comcount");
				sumComCount = sumComCount + comcount;
				int comstar = object.getInt("comstar");
				// For rows {5 stars, 2 comments} and {3 stars, 1 comment}, the total is 3 and
				// sumStars is 13, so the rating bar shows round(13 * 10 / 3) / 10 = 4.3; with no
				// comments it shows 0.
				sumStars = sumStars + comcount * comstar;
				Integer[] item = { comcount, comstar };
				lists.add(item);
			}
			sumStarText.setText(String.valueOf(sumComCount));
			sumStarText2.setText("(" + sumComCount + ")");
			trainCoursePingJiaAdapter.notifyDataSetChanged();
			// Must run after the adapter refresh, since it measures the current rows.
			setListViewHeightBasedOnChildren(listView);
			// The average of the counts listed, rounded as the server does (the one passed in predates a new rating)
			sumratingBar.setRating(sumComCount == 0 ? 0 : Math.round(sumStars * 10f / sumComCount) / 10f);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the list's height to the measured height of every row plus the dividers, so it shows in
	 * full inside the outer scroll view; 3 rows of 50 px with 1 px dividers give 152 px.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		TrainCoursePingJiaAdapter listAdapter = ((TrainCoursePingJiaAdapter) listView.getAdapter());
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Sum of item heights plus the dividers between them
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	public void coursecomment() {
		String userId = String.valueOf(KstoneApplication.mUser.id);
		String password = KstoneApplication.mUser.password;
		float rating = ratingBar.getRating();
		String proid = getArguments().getString("proid");
		// Truncates the bar's float value, so 3.5 stars is sent as 3; it is final because the
		// callback reads it.
		final int ratingint = (int) rating;
		mProgressDialog = ProgressDialogFragment.getInstance("default", getResources().getString(R.string.loading_text));
		mProgressDialog.show(getFragmentManager(), null);
		String url = CourseInfoReq.coursecomment(userId, password, ratingint, proid);
		Log.i("999999999999999999999999999", "9999999999999999999999999999 coursecomment proid :" + proid);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.i("999999999999999999999999999", "9999999999999999999999999999 coursecomment content :" + content);
				int flag = JSONParser.parseJSONCode(content);
				String message = JSONParser.parseJSONMessage(content);
				if (flag != JSONParser.PARSE_ERROR) {
					try {
						// Count the new comment in comList under its star rating (a new row if it is
						// the first with that rating, in the sorted place), then rebuild the list
						int at = 0;
						// comList is sorted highest star first, so this stops at the first level
						// no higher than the new rating. For levels [5, 3] and rating 4, at = 1;
						// level 3 is not 4, so level 3 shifts to index 2, {4, 0} goes in at index
						// 1, and its count becomes 1.
						while (at < comList.length() && comList.getJSONObject(at).getInt("comstar") > ratingint) {
							at++;
						}
						if (at == comList.length() || comList.getJSONObject(at).getInt("comstar") != ratingint) {
							for (int i = comList.length(); i > at; i--) {
								comList.put(i, comList.getJSONObject(i - 1));
							}
							comList.put(at, new JSONObject().put("comstar", ratingint).put("comcount", 0));
						}
						comList.getJSONObject(at).put("comcount", comList.getJSONObject(at).getInt("comcount") + 1);
						// Rerunning initData recomputes sumComCount, which the host's views then
						// read, and disables the button by passing true.
						initData(comList, comsumText, titleName3, sumcomstar, powerflag, true);
						comsumText.setText("(" + sumComCount + ")");
						String titlestr = String.format(getResources().getString(R.string.train_course_detail_title3), sumComCount);
						titleName3.setText(titlestr);
						trainCoursePingJiaAdapter.notifyDataSetChanged();
						// Tells the course list to reload its comment counts
						MemoryCache.isUpdateCommentNum = true;
						AlertDialogUtil.showSystemDialog(mActivity, "\u63d0\u793a", message, null);
					} catch (Exception e) {
						hideProgressDialog();
						e.printStackTrace();
					}
				} else {
					AlertDialogUtil.showSystemDialog(mActivity, "\u63d0\u793a", message, null);
				}
				// The dialog is closed whichever branch ran.
				hideProgressDialog();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// On failure the dialog is closed and the error logged; the user sees no message.
				hideProgressDialog();
				Log.e("TAG", content);
			}
		}, AsyncHttpClient.RequestType.POST, null);
		mApp.getThreadPool().execute(asyncHttpClient);
	}
}
