/*
 * Shows one short-answer practice question. onCreate reads the Exam and its "position" from the
 * arguments, onCreateView inflates the layout and finds the number, title and list views, and
 * onViewCreated fills them, listing the exam's result explanation through
 * TrainCoursePracticeJianDaAdapter. Arguments must be set before the fragment is created, since
 * onCreate reads them without a null check and onViewCreated dereferences the exam.
 */
package com.android.kstone.app.fragment.traincourse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.kstone.app.R;
import com.android.kstone.app.adapter.TrainCoursePracticeJianDaAdapter;
import com.android.kstone.app.bean.Exam;

/**
 * 在线培训 课程实践 简答题
 */
public class TrainCoursePracticeJiandaFragment extends Fragment {
    private View mContentView;
    private Exam exam;
    private TextView tipText;
    private TextView titleText;
    private ListView listView;
    /**
     * Set from the "position" argument in onCreate, which a recreated fragment keeps.
     */
    private int position = -1;
    private TrainCoursePracticeJianDaAdapter trainCoursePracticeJianDaAdapter;
    private View.OnClickListener onClickListener;

    /**
     * Returns a fragment without arguments and doesn't use content, so the caller still has to
     * supply "exam" and "position" in the arguments before onCreate.
     */
    public static TrainCoursePracticeJiandaFragment newInstance(String content) {
        TrainCoursePracticeJiandaFragment fragment = new TrainCoursePracticeJiandaFragment();
        return fragment;
    }

    public static TrainCoursePracticeJiandaFragment newInstance(int position) {
        TrainCoursePracticeJiandaFragment fragment = new TrainCoursePracticeJiandaFragment();
        // The host also puts it in the arguments, read again in onCreate.
        fragment.position = position;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exam = getArguments().getParcelable("exam");
        // Bundle.getInt returns 0 when the key is missing, so the field's -1 default and any value
        // set by newInstance are replaced here.
        position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("99999999999999999999999999", "9999999999999999999999 TrainCoursePracticeQuestionFragment onCreateView:");
        mContentView = inflater.inflate(R.layout.fragment_train_course_practice_jianda, container, false);

        tipText = (TextView) mContentView.findViewById(R.id.tipText);
        titleText = (TextView) mContentView.findViewById(R.id.titleText);
        listView = (ListView) mContentView.findViewById(R.id.mylist);

        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The shown number is one-based: position 0 displays "1".
        tipText.setText(String.valueOf(position + 1));
        titleText.setText(exam.getTitle());

        // The adapter takes the host activity as context and the exam's result explanation; exam
        // must have been found in onCreate.
        trainCoursePracticeJianDaAdapter = new TrainCoursePracticeJianDaAdapter(getActivity(), exam.getResultexplain());

        listView.setAdapter(trainCoursePracticeJianDaAdapter);
    }

    /**
     * Before onCreate this is the newInstance value or -1; afterwards it is the argument value.
     */
    public int getPosition() {
        return position;
    }
}
