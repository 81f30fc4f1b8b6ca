/*
 * Hosts a course's sub-courses as swipeable pages. onCreateView turns the "coursechildname" and
 * "coursechildid" argument arrays into tab labels and page ids. onViewCreated then builds one
 * RadioButton per label in a horizontal scroll strip and one TrainCourseAllFragment per id, and
 * wires the pager and the radio group so each follows the other. Button ids equal their child
 * index and their page index, so one checked id serves as a child position and as a page number.
 * With no sub-course ids the tab strip is hidden and a single page shows the whole course.
 */
package com.android.kstone.app.fragment.traincourse;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.traincourse.TrainCourseSearchActivity;
import com.android.kstone.app.adapter.FragmentViewPagerAdapter;
import com.android.kstone.app.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TrainCourseHomeFragment extends BaseFragment {
    private Activity mActivity = null;

    private View layoutView = null;
    /**
     * HorizontalScrollView 的布局控件
     */
    private RelativeLayout rl_nav;
    /**
     * HorizontalScrollView
     */
    private HorizontalScrollView mHsv;
    /**
     * radioGroup 的布局控件
     */
    private RadioGroup rg_nav_content;
    /**
     * 底部指示器对应的控件
     */
    private ImageView iv_nav_indicator;

    private ViewPager mViewPager;
    /**
     * 指示器当前的左边位置
     */
    private int currentIndicatorLeft = 0;

    private LayoutInflater mInflater;
    /***
     * 指示器的宽度
     */
    private int indicatorWidth;

    private RelativeLayout rl_tab;

    public static final String ARGUMENTS_NAME = "arg";//ARGUMENT KEY
    /**
     * Pages handed to the adapter in initView; their order must match coursechildidList so page i
     * loads id i.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Tab labels: "全部" first, then the argument names in reverse; index i labels button i and page
     * i.
     */
    private List<String> coursechildnameList = new ArrayList<>();
    /**
     * Page ids parallel to the labels: the parent courseid first, then the child ids reversed.
     */
    private List<String> coursechildidList = new ArrayList<>();

    private String courseid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // getArguments() must be non-null: "coursename" is read here, and "courseid" and the two
        // arrays are read in onCreateView.
        String coursename = getArguments().getString("coursename");
        initCustomTrainActionBar(mActivity, coursename);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.fragment_train_course, container, false);

        courseid = getArguments().getString("courseid");
        String[] coursechildname = getArguments().getStringArray("coursechildname");
        String[] coursechildid = getArguments().getStringArray("coursechildid");
        // Example: names {"A","B"} give ["全部","B","A"] and ids {"x","y"} give [courseid,"y","x"].
        // The two lists are filled independently, so their sizes match only when both arrays have
        // the same length.
        if (coursechildname != null && coursechildname.length > 0) {
            coursechildnameList.add("全部");
            for (int j = coursechildname.length - 1; j >= 0; j--) {
                coursechildnameList.add(coursechildname[j]);
            }
        }
        if (coursechildid != null && coursechildid.length > 0) {
            coursechildidList.add(courseid);
            for (int j = coursechildid.length - 1; j >= 0; j--) {
                coursechildidList.add(coursechildid[j]);
            }
        }
        return layoutView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // Order matters: initView and setListener use the views found here. The checked-change
        // listener is added only after initNavigationHSV has checked button 0, so that first check
        // runs no animation or page switch.
        findViewById();
        initView();
        setListener();
    }

    private void setListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // performClick checks the button, which fires onCheckedChanged; that calls
                // setCurrentItem with the page already selected, so the two listeners don't keep
                // calling each other.
                if (rg_nav_content != null && rg_nav_content.getChildCount() > position) {
                    ((RadioButton) rg_nav_content.getChildAt(position)).performClick();
                }
            }

            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is used as a child index, which holds because initNavigationHSV gives
                // button i the id i.
                if (rg_nav_content.getChildAt(checkedId) != null) {
                    TranslateAnimation animation = new TranslateAnimation(
                            currentIndicatorLeft,
                            ((RadioButton) rg_nav_content.getChildAt(checkedId))
                                    .getLeft(), 0f, 0f);

                    animation.setInterpolator(new LinearInterpolator());
                    animation.setDuration(100);
                    // setFillAfter keeps the indicator at its end position after the 100 ms move.
                    // The next animation starts from currentIndicatorLeft, which is set below to
                    // that same left.
                    animation.setFillAfter(true);

                    iv_nav_indicator.startAnimation(animation);// 开始动画效果
                    mViewPager.setCurrentItem(checkedId);// ViewPager 跟随一起 切换

                    currentIndicatorLeft = ((RadioButton) rg_nav_content
                            .getChildAt(checkedId)).getLeft();
                    // Scrolls so the checked button sits one button from the strip's start: with
                    // 230 px buttons at lefts 0, 230, 460 and 690, checking id 3 scrolls to 690 -
                    // 230 = 460. Ids 0 and 1 give a negative target, which the scroll view clamps
                    // to 0. Child 1 exists whenever names were given, since "全部" adds one more
                    // button.
                    mHsv.smoothScrollTo(
                            (checkedId > 1 ? ((RadioButton) rg_nav_content
                                    .getChildAt(checkedId)).getLeft() : 0)
                                    - ((RadioButton) rg_nav_content.getChildAt(1))
                                    .getLeft(), 0);
                }
            }
        });
    }

    private void initView() {
        // Empty means the "coursechildid" array was null or empty; the single page then loads
        // courseid itself and gets no "item" index.
        if (coursechildidList.size() == 0) { //没有子课程
            rl_tab.setVisibility(View.GONE); //隐藏tab

            Bundle bundle = new Bundle();
            bundle.putString("coursechildid", courseid);
            TrainCourseAllFragment trainCourseAllFragment = new TrainCourseAllFragment();
            trainCourseAllFragment.setArguments(bundle);
            fragments.add(trainCourseAllFragment);
        } else {
            // Up to three tabs share the screen width equally, for example 1080 px over 3 tabs
            // gives 360 px each. More tabs get a fixed 230 px each, and the strip scrolls.
            if (coursechildnameList.size() <= 3) {
                // 屏幕宽度
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager()
                        .getDefaultDisplay().getMetrics(dm);
                indicatorWidth = dm.widthPixels / coursechildnameList.size();
                ViewGroup.LayoutParams cursor_Params = iv_nav_indicator.getLayoutParams();
                cursor_Params.width = indicatorWidth;// 初始化滑动下标的宽
                iv_nav_indicator.setLayoutParams(cursor_Params);
            } else {
                // 屏幕宽度
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager()
                        .getDefaultDisplay().getMetrics(dm);
                indicatorWidth = 230;
                ViewGroup.LayoutParams cursor_Params = iv_nav_indicator.getLayoutParams();
                cursor_Params.width = indicatorWidth;// 初始化滑动下标的宽
                iv_nav_indicator.setLayoutParams(cursor_Params);
            }

            mInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // 初始化导航标签
            initNavigationHSV();

            // One page per id, with "item" as its index. Page i pairs with button i because both
            // lists start with the whole-course entry and list the children in the same reversed
            // order.
            for (int i = 0; i < coursechildidList.size(); i++) {
                String coursechildid = coursechildidList.get(i);
                Bundle bundle = new Bundle();
                bundle.putString("coursechildid", coursechildid);
                bundle.putInt("item", i);
                TrainCourseAllFragment trainCourseAllFragment = new TrainCourseAllFragment();
                trainCourseAllFragment.setArguments(bundle);
                fragments.add(trainCourseAllFragment);
            }
        }
        // The adapter gets the pager and the page list; its extra page-selected callback checks
        // the matching button the same way onPageSelected does.
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getFragmentManager(), mViewPager, fragments);
        adapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {
            @Override
            public void onExtraPageSelected(int i) {
                System.out.println("Extra...i: " + i);
                if (rg_nav_content != null && rg_nav_content.getChildCount() > i) {
                    ((RadioButton) rg_nav_content.getChildAt(i)).performClick();
                }
            }
        });
    }

    private void initNavigationHSV() {
        // Clears earlier buttons so a rebuild replaces them instead of appending.
        rg_nav_content.removeAllViews();

        for (int i = 0; i < coursechildnameList.size(); i++) {
            RadioButton rb = (RadioButton) mInflater.inflate(
                    R.layout.nav_radiogroup_item, null);
            // Id equals index, which onCheckedChanged relies on to find both the child and the
            // page.
            rb.setId(i);
            rb.setText(coursechildnameList.get(i));
            rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (i == 0) {
                rb.setChecked(true);
            }
            rg_nav_content.addView(rb);
        }
    }

    private void findViewById() {
        rl_nav = (RelativeLayout) layoutView.findViewById(R.id.rl_nav);
        mHsv = (HorizontalScrollView) layoutView.findViewById(R.id.mHsv);
        rg_nav_content = (RadioGroup) layoutView.findViewById(R.id.rg_nav_content);
        iv_nav_indicator = (ImageView) layoutView.findViewById(R.id.iv_nav_indicator);
        mViewPager = (ViewPager) layoutView.findViewById(R.id.mViewPager);
        rl_tab = (RelativeLayout) layoutView.findViewById(R.id.rl_tab);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void back() {
        // Back hook from BaseFragment: closes the whole host activity.
        getActivity().finish();
    }

    @Override
    protected void rightspecbtn() {
        // Opens the search screen with the up/down transition animations.
        Intent intent = new Intent();
        intent.setClass(mActivity, TrainCourseSearchActivity.class);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.show_from_up_in,R.anim.show_from_down);
    }

}
