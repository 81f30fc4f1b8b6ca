/*
 * Shows the short-answer practice questions of one project, fetched from the server with the
 * stored login id and password. After a successful response the results become Exam objects in
 * examList, page_count is set, and afterLoadResult builds the looping pager. That pager starts at
 * a saved position clamped to the list size. The see button hands the whole list to
 * TrainCoursePracticeXuanTiActivity, and the position that activity returns moves the pager.
 */
package com.android.kstone.app.activity.traincourse;

import android.content.Context;
import android.content.Intent;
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
import com.android.kstone.app.cache.MyPreference;
import com.android.kstone.app.fragment.custom.LoopViewPager;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;
import com.android.kstone.app.fragment.traincourse.TrainCoursePracticeJiandaFragment;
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

public class TrainCoursePracticeJianDaActivity extends ThreadBaseActivity {

    private Context mcContext = this;
    private LoopViewPager pager;
    private FragmentPagerAdapter adapter;
    private int page_count = 0;
    private ImageButton nav_forward_btn;
    private ImageButton nav_next_btn;
    private TextView numText;
    private ImageButton see_btn;

    public List<Exam> examList = new ArrayList<Exam>();

    private String proid;
    private TextView label, nodataText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCustomTrainActionBar();
        setContentView(R.layout.activity_train_course_practice_jianda);
        findViewsByIds();
        Bundle bundle = getIntent().getExtras();
        // proid must hold a decimal integer, because the request parses it with Integer.valueOf.
        proid = bundle.getString("proid");
        getProreviewShort();
    }

    private void findViewsByIds() {
        nav_forward_btn = (ImageButton) findViewById(R.id.nav_forward_btn);
        see_btn = (ImageButton) findViewById(R.id.see_btn);
        nav_next_btn = (ImageButton) findViewById(R.id.nav_next_btn);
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
        int current_page;
        switch (v.getId()) {
            case R.id.nav_forward_btn:
                if (page_count > 0) {
                    // pager exists only after a non-empty response, which is why every branch
                    // first tests page_count > 0.
                    current_page = pager.getCurrentItem();
                    if (current_page != page_count - 1) {
                        pager.setCurrentItem(current_page, true);
                        numText.setText((current_page + 1) + "/" + page_count);
                    }
                }
                break;
            case R.id.nav_next_btn:
                if (page_count > 0) {
                    current_page = pager.getCurrentItem();
                    // With page_count 5, item 4 goes to item 1 and shows 2/5; item 2 goes to item
                    // 4 and shows 5/5; item 3 does nothing.
                    if (current_page == page_count - 1) {
                        pager.setCurrentItem(1, true);
                        numText.setText(2 + "/" + page_count);
                    } else if (current_page != page_count - 2) {
                        pager.setCurrentItem(current_page + 2, true);
                        numText.setText((current_page + 3) + "/" + page_count);
                    }
                }
                break;
            case R.id.see_btn:
                if (page_count > 0) {
                    Intent intent = new Intent();
                    // The picker gets every question counted as single and none as multi, together
                    // with the full examList.
                    intent.putExtra("single", page_count);
                    intent.putExtra("multi", 0);
                    intent.putParcelableArrayListExtra("examList", (ArrayList) examList);
                    intent.setClass(mcContext, TrainCoursePracticeXuanTiActivity.class);
                    startActivityForResult(intent, 100);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned intent carrying extras is read as a position, whatever the request or
        // result code; a missing position key reads as 0.
        if (data != null && data.getExtras() != null) {
            int position = data.getExtras().getInt("position");
            pager.setCurrentItem(position, true);
            // This counter uses position + 1, whereas onPageSelected shows position + 2.
            numText.setText((position + 1) + "/" + page_count);
        }
    }


    @Override
    protected void back() {
        super.back();
        finish();
    }


    public void getProreviewShort() {
        String userid = MyPreference.getInstance(this).getLoginInfo("id");
        String password = MyPreference.getInstance(this).getLoginInfo("password");
        // The dialog is hidden in both onSuccess and onFailure.
        mProgressDialog = ProgressDialogFragment.getInstance("default", getResources().getString(R.string.loading_text));
        mProgressDialog.show(getFragmentManager(), null);
        AsyncHttpClient client = new AsyncHttpClient(Constant.URL + "qsjy/review/getproreviewshort.do", new AsyncHttpResponseHandler() {
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.i("9999999999999999", "99999999999 getProreviewShort content:" + content);
                hideProgressDialog();
                // A response that fails the code check, has a null resultList or has an empty
                // array shows nodataText instead of a pager.
                if (JSONParser.parseJSONCode(content) != JSONParser.PARSE_ERROR) {
                    try {
                        JSONObject jObject = new JSONObject(content);
                        if (jObject.isNull("resultList")) {
                            nodataText.setVisibility(View.VISIBLE);
                        } else {
                            JSONArray result = jObject.getJSONArray("resultList");
                            if (result != null && result.length() > 0) {
                                // page_count is set before the items are parsed, and examList is
                                // only appended to, so one call per activity keeps the two in
                                // step.
                                page_count = result.length();
                                int len = page_count;
                                for (int i = 0; i < len; i++) {
                                    Exam exam = new Exam();
                                    exam.setId(result.getJSONObject(i).getInt("id"));
                                    // Each short-answer question gets type 1 and takes only its
                                    // id, title and explanation from the JSON.
                                    exam.setType(1);
                                    exam.setTitle(result.getJSONObject(i).getString("questiontitle"));
                                    exam.setResultexplain(result.getJSONObject(i).getString("resultexplain"));
                                    examList.add(exam);
                                }
                                if (examList != null && examList.size() > 0)
                                    afterLoadResult();

                            } else {
                                nodataText.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    nodataText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                hideProgressDialog();
                Toast.makeText(mcContext, R.string.tips_connection_error, Toast.LENGTH_SHORT).show();
                Log.e("TAG", content);
            }
        }, AsyncHttpClient.RequestType.POST, CourseInfoReq.getProreviewShort(Integer.valueOf(proid), userid, password));
        // The request runs on the app's thread pool, and its handler methods update the views.
        mApp.getThreadPool().execute(client);
    }

    private void afterLoadResult() {
        // A saved position at or beyond the list is clamped to the last index: a saved 7 with
        // page_count 5 gives 4. A value of 0 or less uses position 0.
        int hist_postion = MyPreference.getInstance(this).getJianDaPosition();
        if (hist_postion >= page_count) {
            hist_postion = page_count - 1;
        }
        label.setVisibility(View.VISIBLE);
        // The counter shows the saved position + 1, so a clamped 4 of 5 shows 5/5.
        if (hist_postion > 0)
            numText.setText((hist_postion + 1) + "/" + page_count);
        else
            numText.setText("1" + "/" + page_count);
        adapter = new GoogleMusicAdapter(getSupportFragmentManager());
        pager = (LoopViewPager) findViewById(R.id.pager);
        // adapter bind loop view pager
        if (hist_postion > 0)
            pager.setAdapter(adapter, hist_postion);
        else
            pager.setAdapter(adapter, 0);
        //设置ViewPager页面滚动监听器
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Same mapping as the nav buttons: with page_count 5, item 0 shows 2/5 and item 4
            // wraps to 1/5.
            public void onPageSelected(int position) {
                if (position == page_count - 1) {
                    numText.setText("1" + "/" + page_count);
                } else {
                    numText.setText((position + 2) + "/" + page_count);
                }
            }
        });
    }

    class GoogleMusicAdapter extends FragmentPagerAdapter {

        public GoogleMusicAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // The looping position is converted before indexing examList, so indexes stay below
            // page_count.
            position = LoopViewPager.toRealPosition(position, getCount());

            fragment = TrainCoursePracticeJiandaFragment.newInstance(position);
            Bundle mBundle = new Bundle();
            // These fragments get only the position and the exam, with no practiceType or proid.
            mBundle.putInt("position", position);
            mBundle.putParcelable("exam", examList.get(position));
            fragment.setArguments(mBundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public int getCount() {
            // Stays 0 until a non-empty response arrives, and the adapter is only created after
            // that.
            return page_count;
        }
    }
}
