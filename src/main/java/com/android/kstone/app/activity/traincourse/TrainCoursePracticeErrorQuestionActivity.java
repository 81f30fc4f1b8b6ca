/*
 * Shows a paged quiz of the exams saved locally as wrong answers for one project id. onCreate
 * wires the buttons, reads the position and proid extras, and clears the shared answer maps in
 * MemoryCache. It then loads the saved map into examList and sets page_count. The pager and
 * adapter are built only when at least one exam was found. The adapter records each fragment it
 * creates in lists, and the see button searches lists to reveal the answer of the question on
 * screen.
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
import com.android.kstone.app.fragment.custom.LoopViewPager;
import com.android.kstone.app.fragment.traincourse.TrainCoursePracticeQuestionFragment;
import com.android.kstone.util.KStonePreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TrainCoursePracticeErrorQuestionActivity extends ThreadBaseActivity {

    private Context mcContext = this;
    private LoopViewPager pager;
    private FragmentPagerAdapter adapter;
    private int page_count = 0;
    private ImageButton nav_forward_btn;
    private ImageButton nav_next_btn;
    private TextView numText;
    private ImageButton see_btn;
    /**
     * Grows by one entry for each fragment getItem creates and is never emptied, so the see button
     * can meet more than one fragment for the same position.
     */
    private List<TrainCoursePracticeQuestionFragment> lists = new ArrayList<>();
    public List<Exam> examList = new ArrayList<>();
    private int position;
    private String proid;
    private TextView label;

    /**
     * Keys are read but unused: only the values are copied, in the map's iteration order, into
     * examList.
     */
    private HashMap<Integer, Exam> exammap;
    private String ownertype = "1";
    private String ownername = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_course_practice_question);

        findViewsByIds();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            position = bundle.getInt("position");
            proid = bundle.getString("proid");
        }

        initCustomTrainActionBar("错题练习");

        // Emptied so that answers and revealed answers from an earlier session are not treated as
        // belonging to this one.
        MemoryCache.singleSelectAnswer.clear();
        MemoryCache.mutiSelectAnswer.clear();
        MemoryCache.answered.clear();
        MemoryCache.save_see_answered.clear();


        getProreviewByType();
    }

    private void findViewsByIds() {
        nav_forward_btn = (ImageButton) findViewById(R.id.nav_forward_btn);

        see_btn = (ImageButton) findViewById(R.id.see_btn);
        nav_next_btn = (ImageButton) findViewById(R.id.nav_next_btn);
        nav_forward_btn.setOnClickListener(this);
        see_btn.setOnClickListener(this);
        nav_next_btn.setOnClickListener(this);
        numText = (TextView) findViewById(R.id.num);
        label = (TextView) findViewById(R.id.label);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int current_page;
        switch (v.getId()) {
            case R.id.nav_forward_btn:
                // pager is assigned only after exams load, so page_count > 0 is what keeps these
                // handlers off a null pager.
                if (page_count > 0) {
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
                    // With page_count 5 at item 4 (the last), this jumps to item 1 and shows 2/5;
                    // at item 1 it goes to item 3 and shows 4/5; at item 3 (page_count - 2)
                    // nothing happens.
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
                    int index = pager.getCurrentItem();
                    // Maps the pager item to the same index the counter shows: item 4 of 5 gives
                    // index 0, and item 1 gives index 2.
                    if (index == page_count - 1)
                        index = 0;
                    else
                        index = index + 1;
                    Log.i("99999999999999999999999999", "9999999999999999999999 activity index:" + index);

                    for (TrainCoursePracticeQuestionFragment fragment : lists) {
                        int position = fragment.getPosition();
                        if (position == index) {
                            // The answer is revealed only for a question already in
                            // MemoryCache.answered; the position is then also recorded in
                            // save_see_answered.
                            if (MemoryCache.answered.size() > 0 && MemoryCache.answered.containsKey(position)) {
                                MemoryCache.save_see_answered.put(fragment.getPosition(), fragment.getPosition());
                                fragment.seeAnsw();
                            } else {
                                Toast.makeText(this, "请先答题", Toast.LENGTH_SHORT).show();
                                // Leaves only the for loop, so the toast appears once at most.
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void back() {
        super.back();
        finish();
    }

    public void getProreviewByType() {
        try {

            // A null or empty result shows a toast and leaves page_count at 0, so no pager is ever
            // built; any exception is printed and swallowed.
            exammap = KStonePreference.getErrorPracticeFromLocal(this, proid);
            if (exammap != null && exammap.size() != 0) {
                Iterator<Map.Entry<Integer, Exam>> iter = exammap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<Integer, Exam> entry = iter.next();
                    Integer key = entry.getKey();
                    Exam exam = entry.getValue();
                    examList.add(exam);
                }

                page_count = exammap.size();
                afterLoadResult();
            } else {
                Toast.makeText(mcContext, "还没有错题练习", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Runs only after examList and page_count are filled, because the adapter's getCount and
     * getItem read them.
     */
    private void afterLoadResult() {
        label.setVisibility(View.VISIBLE);
        numText.setText("1" + "/" + page_count);
        adapter = new GoogleMusicAdapter(getSupportFragmentManager());
        pager = (LoopViewPager) findViewById(R.id.pager);
        // adapter bind loop view pager
        pager.setAdapter(adapter, 0);

        //设置ViewPager页面滚动监听器
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // The counter shows the selected item plus 2, wrapping at the last item: with
            // page_count 5, item 0 shows 2/5 and item 4 shows 1/5.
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
            // Turns the pager position into an index into examList, which must hold at least
            // page_count entries.
            position = LoopViewPager.toRealPosition(position, getCount());

            fragment = TrainCoursePracticeQuestionFragment.newInstance(position);
            Bundle mBundle = new Bundle();
            mBundle.putInt("position", position);
            mBundle.putInt("practiceType", 2);
            mBundle.putString("proid", proid);
            mBundle.putParcelable("exam", examList.get(position));
            fragment.setArguments(mBundle);
            // Registered here so the see button can find the fragment by getPosition.
            lists.add((TrainCoursePracticeQuestionFragment) fragment);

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
