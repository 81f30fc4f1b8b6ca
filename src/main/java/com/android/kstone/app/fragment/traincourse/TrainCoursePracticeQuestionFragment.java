/*
 * Renders one practice exam question as a fragment, builds its single-choice radio group or
 * multiple-choice check boxes, and grades the answer against the Exam's correct result. onCreate
 * reads position, practiceType, proid and exam from the arguments, onCreateView builds the views
 * from exam, and onViewCreated calls seeAnsw so a question that was already answered and revealed
 * comes back graded and locked. Selections live in the static MemoryCache maps keyed by position,
 * so they outlive the fragment, and seeAnsw is public so the hosting activity can trigger the
 * reveal. Grading may add the exam to, or remove it from, the per-proid error book kept through
 * KStonePreference, and it stores the next position in MyPreference.
 */
package com.android.kstone.app.fragment.traincourse;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.traincourse.TrainCoursePracticeJianDaActivity;
import com.android.kstone.app.activity.traincourse.TrainCoursePracticeQuestionActivity;
import com.android.kstone.app.activity.traincourse.TrainCourseZhangJieActivity;
import com.android.kstone.app.bean.Exam;
import com.android.kstone.app.cache.MemoryCache;
import com.android.kstone.app.cache.MyPreference;
import com.android.kstone.util.KStonePreference;
import com.android.kstone.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TrainCoursePracticeQuestionFragment extends Fragment {

	private TextView answerText;
	private TextView answ_content;
	private TextView type;
	private TextView title;
	private View mContentView;
	private RadioGroup radioGroup;
	private RadioButton rbtn_1;
	private RadioButton rbtn_2;
	private RadioButton rbtn_3;
	private RadioButton rbtn_4;
	private TextView tipText;
	private LinearLayout answerLayout;
	private TextView answ1;
	private TextView answ2;
	private TextView answ3;
	private TextView answ4;
	private LinearLayout questionll;
	/**
	 * Question index, -1 until set; it is the key into every MemoryCache map and the base of the
	 * saved resume position.
	 */
	private int position = -1;
	private View.OnClickListener onClickListener;
	/**
	 * 1 puts a wrongly answered exam into the error book, 2 takes a correctly answered one out of
	 * it; any other value leaves the error book untouched.
	 */
	private int practiceType = 0;
	/**
	 * Selects which stored error book KStonePreference reads and writes.
	 */
	private String proid;
	/**
	 * Reference the static MemoryCache maps as they are when the fragment is constructed:
	 * singleMap maps position to the chosen choice index, and mutilMap maps position to a map
	 * whose keys and values are both the checked choice indexes.
	 */
	private HashMap<Integer, Integer> singleMap = MemoryCache.singleSelectAnswer;
	private HashMap<Integer, HashMap<Integer, Integer>> mutilMap = MemoryCache.mutiSelectAnswer;

	/**
	 * The question shown; findViewByIds and seeAnsw dereference it, so it has to be in the
	 * arguments before the view is created.
	 */
	private Exam exam;

	public TrainCoursePracticeQuestionFragment() {

	}

	/**
	 * Context for the views built in code and for both preference stores; set in onAttach.
	 */
	protected Activity mActivity;

	public static TrainCoursePracticeQuestionFragment newInstance(
			String content) {
		TrainCoursePracticeQuestionFragment fragment = new TrainCoursePracticeQuestionFragment();
		return fragment;
	}

	/**
	 * onCreate reads the arguments bundle unconditionally and overwrites this position with the
	 * value stored there.
	 */
	public static TrainCoursePracticeQuestionFragment newInstance(int position) {
		TrainCoursePracticeQuestionFragment fragment = new TrainCoursePracticeQuestionFragment();
		fragment.position = position;
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// exam is read here because findViewByIds uses it as soon as the view is inflated.
		position = getArguments().getInt("position");
		practiceType = getArguments().getInt("practiceType");
		proid = getArguments().getString("proid");
		exam = getArguments().getParcelable("exam");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.i("99999999999999999999999999",
				"9999999999999999999999 TrainCoursePracticeQuestionFragment onCreateView:");

		mContentView = inflater.inflate(
				R.layout.fragment_train_course_practice_question, container,
				false);

		findViewByIds();

		return mContentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after findViewByIds has built the choices, so when the view is recreated a position
		// that was already revealed is painted and locked again.
		seeAnsw();
	}

	/**
	 * Besides looking up views, fills the header with the exam's sort number, type label and
	 * title, then builds the choice controls into questionll.
	 */
	private void findViewByIds() {
		answerLayout = (LinearLayout) mContentView
				.findViewById(R.id.answerLayout);
		tipText = (TextView) mContentView.findViewById(R.id.tipText);
		title = (TextView) mContentView.findViewById(R.id.title);
		type = (TextView) mContentView.findViewById(R.id.type);
		questionll = (LinearLayout) mContentView.findViewById(R.id.questionll);
		answ_content = (TextView) mContentView.findViewById(R.id.answ_content);
		answerText = (TextView) mContentView.findViewById(R.id.answer);

		Log.i("999999999999999999999999",
				"999999999999999999999999999 TrainCoursePracticeQuestionFragment exam:"
						+ exam);

		tipText.setText(exam.getSortno() + ".");
		type.setText(Utils.getExamType(exam.getType()));
		title.setText(exam.getTitle());

		// type 1 is single choice, everything else is multiple choice
		if (exam.getType() == 1) {
			initRadioQuestion();
		} else {
			initCheckQuestion();
		}
	}

	/**
	 * Builds one RadioButton per choice, labelled with the choice's label element [0] and text [1]
	 * and tagged with its list index, and restores a saved pick from singleMap. The group listener
	 * is set only after the buttons are added, so restoring a saved pick neither records it again
	 * nor runs seeAnsw.
	 */
	private void initRadioQuestion() {

		radioGroup = new RadioGroup(mActivity);

		for (int i = 0; i < exam.getChoiceList().size(); i++) {

			RadioButton radioButton = new RadioButton(mActivity);
			radioButton.setText("  " + exam.getChoiceList().get(i)[0] + "、"
					+ exam.getChoiceList().get(i)[1]);

			radioButton.setTextSize(20.0f);
			radioButton.setTextColor(getResources().getColor(
					R.color.choice_title_gray_clicked));
			radioButton.setTag(i);
			radioButton.setButtonDrawable(R.drawable.checkbox_selector);
			radioButton.setPadding(0, 5, 0, 5);

			// Only the button whose index equals the saved index is checked; a saved value of 2
			// checks the third choice.
			if (singleMap != null && singleMap.size() > 0) {
				if (singleMap.containsKey(position)) {
					int selectAnswerIndex = singleMap.get(position);
					if (i == selectAnswerIndex) {
						radioButton.setChecked(true);
					}
				}
			}

			radioGroup.addView(radioButton);
		}

		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.leftMargin = 20;
		ll.topMargin = 10;
		radioGroup.setLayoutParams(ll);

		radioGroup.setOnCheckedChangeListener(new RadioButtonOnCheckedChangeListenerImpl());

		questionll.addView(radioGroup);
	}

	/**
	 * Adds each CheckBox directly into questionll, and seeAnsw later fetches them with
	 * questionll.getChildAt(choice index), so the order of this loop matters.
	 */
	private void initCheckQuestion() {

		for (int i = 0; i < exam.getChoiceList().size(); i++) {
			CheckBox checkBox = new CheckBox(mActivity);
			checkBox.setText("  " + exam.getChoiceList().get(i)[0] + "、"
					+ exam.getChoiceList().get(i)[1]);

			checkBox.setTextSize(20.0f);
			checkBox.setTextColor(getResources().getColor(
					R.color.choice_title_gray_clicked));
			checkBox.setTag(i);
			checkBox.setButtonDrawable(R.drawable.checkbox_selector);

			// The listener is attached before the saved state is restored, so each restored check
			// runs CheckButtonOnCheckedChangeListenerImpl, which writes the same index back, marks
			// the position answered and calls seeAnsw.
			checkBox.setOnCheckedChangeListener(new CheckButtonOnCheckedChangeListenerImpl());

			if (mutilMap != null && mutilMap.size() > 0) {
				if (mutilMap.containsKey(position)) {
					HashMap<Integer, Integer> map = mutilMap.get(position);
					if (map != null && map.size() > 0) {
						Iterator<Map.Entry<Integer, Integer>> iter = map.entrySet()
								.iterator();
						while (iter.hasNext()) {
							Map.Entry<Integer, Integer> entry = iter.next();
							Integer key = entry.getKey();
							Integer val = entry.getValue();
							// Keys and values are equal, so comparing the value with i covers
							// every saved index.
							if (i == val) {
								checkBox.setChecked(true);
							}
						}
					}
				}
			}

			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			ll.leftMargin = 20;
			ll.topMargin = 15;
			checkBox.setLayoutParams(ll);

			questionll.addView(checkBox);
		}
	}

	// Stores the next position to resume from, depending on the hosting activity
	private void recordPosition() {
		// Saves position + 1 as the resume point for whichever of the three host activities is in
		// use; any other host saves nothing. Revealing position 4 stores 5.
		if (mActivity instanceof TrainCoursePracticeQuestionActivity) {
			MyPreference.getInstance(mActivity).setPracticePosition(
					position + 1);
		} else if (mActivity instanceof TrainCourseZhangJieActivity) {
			MyPreference.getInstance(mActivity).setZhangjiePosition(
					position + 1);
		} else if (mActivity instanceof TrainCoursePracticeJianDaActivity) {
			MyPreference.getInstance(mActivity).setJianDaPosition(position + 1);
		}
		
		Log.i("66666666666666666666666666",
				"666666666666666666666666666 seeAnsw position:"
						+ position);
	}

	/**
	 * Grades by comparing choice labels (element [0]) with exam.getcorrectresult(), paints the
	 * choice drawables, updates the error book according to practiceType and disables the choices
	 * so the answer can no longer change.
	 */
	public void seeAnsw() {
		// Feedback appears only when the position is in both answered and save_see_answered. The
		// single-choice listener adds it to both maps before calling this, so the first selection
		// reveals a single choice; a multiple choice is revealed by the host's see button.
		if (MemoryCache.answered.size() > 0
				&& MemoryCache.answered.containsKey(position)
				&& MemoryCache.save_see_answered.containsKey(position)) {

			answerLayout.setVisibility(View.VISIBLE);
			answ_content.setText(exam.getResultexplain());
			answerText.setText(exam.getcorrectresult());
			// Runs on every reveal, including when a revealed question is rebuilt, so the resume
			// point follows the most recently revealed question.
			recordPosition();
			if (exam.getType() == 1) {

				if (singleMap.size() > 0) {

					// The single picked label is compared with the whole correct result, so a
					// single-choice result is expected to be one label such as B.
					int selectAnswerIndex = singleMap.get(position);
					String selectAnsw = exam.getChoiceList().get(
							selectAnswerIndex)[0];
					String correctresult = exam.getcorrectresult();

					if (selectAnsw != null && selectAnsw.equals(correctresult)) {
						// In error-book review a right answer removes the exam, keyed by its sort
						// number, and the reduced map is saved back.
						if (practiceType == 2) {
							try {
								HashMap<Integer, Exam> map = KStonePreference
										.getErrorPracticeFromLocal(mActivity,
												proid);
								if (map != null && map.size() > 0) {
									map.remove(exam.getSortno());
								}

								KStonePreference
										.saveErrorPracticeWriteToLocal(
												mActivity, map, proid);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// A right answer gets no extra drawable; the buttons are only disabled.
						int radioCount = radioGroup.getChildCount();
						for (int i = 0; i < radioCount; i++) {
							RadioButton radioButton = ((RadioButton) radioGroup
									.getChildAt(i));

							radioGroup.setEnabled(false);
							radioButton.setEnabled(false);
							radioButton.setFocusable(false);
							radioButton.setFocusableInTouchMode(false);
						}

					} else {
						// Worked case: choices A to D, correct result B, pick index 2: button 2
						// gets radio_error, button 1 gets radio_agree, and with practiceType 1 the
						// exam is put into the error book once, inside the iteration whose tag
						// matches the pick.
						int radioCount = radioGroup.getChildCount();
						for (int i = 0; i < radioCount; i++) {
							RadioButton radioButton = ((RadioButton) radioGroup
									.getChildAt(i));

							int tag = (Integer) radioButton.getTag();

							if (selectAnswerIndex == tag) {
								radioButton
										.setButtonDrawable(R.drawable.radio_error);
								if (practiceType == 1) {
									try {
										HashMap<Integer, Exam> map = KStonePreference
												.getErrorPracticeFromLocal(
														mActivity, proid);
										if (map == null || map.size() == 0) {
											map = new HashMap<Integer, Exam>();
										}

										map.put(exam.getSortno(), exam);

										KStonePreference
												.saveErrorPracticeWriteToLocal(
														mActivity, map, proid);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}

							// Indexing the choice list by the loop counter works because each
							// button's tag equals its child index.
							String choiceAnsw = exam.getChoiceList().get(i)[0];
							if (choiceAnsw != null && choiceAnsw.equals(correctresult)) {
								radioButton
										.setButtonDrawable(R.drawable.radio_agree);
							}

							radioGroup.setEnabled(false);
							radioButton.setEnabled(false);
							radioButton.setFocusable(false);
							radioButton.setFocusableInTouchMode(false);
						}
					}

				}
			} else {

				if (mutilMap.size() > 0) {

					HashMap<Integer, Integer> selectAnswerListIndex = mutilMap
							.get(position);

					// Labels and indexes are collected in the same iteration, so entry n of each
					// list refers to the same selected choice.
					List<String> answListStr = new ArrayList<String>();
					List<Integer> answListIndex = new ArrayList<Integer>();

					if (selectAnswerListIndex != null
							&& selectAnswerListIndex.size() > 0) {
						Iterator<Map.Entry<Integer, Integer>> iter = selectAnswerListIndex
								.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<Integer, Integer> entry = iter.next();
							Integer key = entry.getKey();
							Integer val = entry.getValue();
							String selectAnsw = exam.getChoiceList()
									.get(val)[0];
							answListStr.add(selectAnsw);
							answListIndex.add(val);
						}
					}

					String correctresult = exam.getcorrectresult();

					if (answListStr != null && answListStr.size() > 0
							&& correctresult != null
							&& correctresult.length() > 0) {

						// Several correct labels are comma separated; A,C gives two entries.
						String[] correctAnswArray = correctresult.split(",");

						for (int n = 0; n < answListStr.size(); n++) {

							String selectAnsw = answListStr.get(n);
							Integer answIndex = answListIndex.get(n);

							if (correctAnswArray != null
									&& correctAnswArray.length > 0) {
								// Each selected label is compared with every correct label and
								// repainted on each comparison, so a correct pick can end this
								// loop with radio_error; the later pass repaints every correct
								// choice with radio_agree, leaving radio_error only on wrong
								// picks.
								for (int k = 0; k < correctAnswArray.length; k++) {
									String correctAnsw = correctAnswArray[k];
									if (selectAnsw != null
											&& selectAnsw.equals(correctAnsw)) {
										CheckBox checkBox = (CheckBox) questionll
												.getChildAt(answIndex);
										if (checkBox != null) {

											checkBox.setButtonDrawable(R.drawable.radio_agree);
											// Only the exact correct labels take it out of the error book.
											if (practiceType == 2
													&& answListStr.size() == correctAnswArray.length
													&& Arrays.asList(correctAnswArray).containsAll(answListStr)) {
												// With correct result A,C, picking A and C removes
												// the exam; picking only A, or A, B and C, keeps it.
												try {
													HashMap<Integer, Exam> map = KStonePreference
															.getErrorPracticeFromLocal(
																	mActivity,
																	proid);
													if (map != null
															&& map.size() > 0) {
														map.remove(exam.getSortno());
													}

													KStonePreference
															.saveErrorPracticeWriteToLocal(
																	mActivity,
																	map, proid);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									} else {
										CheckBox checkBox = (CheckBox) questionll
												.getChildAt(answIndex);
										if (checkBox != null) {
											checkBox.setButtonDrawable(R.drawable.radio_error);
										}
									}
								}

							}
						}

						// The answer is wrong unless the selected labels are exactly the correct
						// ones; a wrong answer goes into the error book.
						if (practiceType == 1
								&& (answListStr.size() != correctAnswArray.length || !Arrays
										.asList(correctAnswArray).containsAll(answListStr))) {
							// With correct result A,C, picking A and B fails on content and
							// picking only A fails on count, so either adds the exam under its
							// sort number.
							try {
								HashMap<Integer, Exam> map = KStonePreference
										.getErrorPracticeFromLocal(mActivity, proid);
								if (map == null || map.size() == 0) {
									map = new HashMap<Integer, Exam>();
								}

								map.put(exam.getSortno(), exam);
								KStonePreference.saveErrorPracticeWriteToLocal(
										mActivity, map, proid);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

					// Mark every correct choice and lock all check boxes
					List<String[]> choiceList = exam.getChoiceList();
					// Runs even when this position has no selection, as long as mutilMap holds any
					// entry, so revealing an unanswered question still shows the correct choices
					// and locks them.
					if (choiceList != null && choiceList.size() > 0
							&& correctresult != null && correctresult.length() > 0) {

						String[] correctAnswArray = correctresult.split(",");

						if (correctAnswArray != null && correctAnswArray.length > 0) {

							for (int p = 0; p < choiceList.size(); p++) {

								String choiceAnsw = choiceList.get(p)[0];

								for (int l = 0; l < correctAnswArray.length; l++) {
									String correctAnsw = correctAnswArray[l];
									if (choiceAnsw != null
											&& choiceAnsw.equals(correctAnsw)) {
										CheckBox checkBox = (CheckBox) questionll
												.getChildAt(p);

										if (checkBox != null) {

											checkBox.setButtonDrawable(R.drawable.radio_agree);
										}

									}
								}

								CheckBox checkBox = (CheckBox) questionll
										.getChildAt(p);
								// Disabling the container does not disable its children, so each
								// check box is disabled as well.
								questionll.setEnabled(false);

								if (checkBox != null) {
									checkBox.setEnabled(false);
									checkBox.setFocusable(false);
									checkBox.setFocusableInTouchMode(false);
								}
							}
						}

					}

				}

			}

		}

	}

	/**
	 * The question index this fragment was built for, as read from its arguments.
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * Listener on the radio group; turns the checked button's tag into the stored choice index.
	 */
	private class RadioButtonOnCheckedChangeListenerImpl implements
			RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			int radioCount = group.getChildCount();
			for (int i = 0; i < radioCount; i++) {
				((RadioButton) group.getChildAt(i)).setChecked(false);
			}

			// The group's checked id finds the button, but its tag, not its id, is what gets
			// stored as the answer.
			RadioButton rb = (RadioButton) mContentView.findViewById(group
					.getCheckedRadioButtonId());
			int tag = (Integer) rb.getTag();
			rb.setChecked(true);

			MemoryCache.singleSelectAnswer.put(position, tag);
			MemoryCache.answered.put(position, position);
			MemoryCache.save_see_answered.put(position, position);
			seeAnsw();
		}

	}

	/**
	 * Keeps the per-position set of checked indexes in mutiSelectAnswer up to date as boxes are
	 * toggled.
	 */
	private class CheckButtonOnCheckedChangeListenerImpl implements
			CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			Integer tag = (Integer) buttonView.getTag();
			HashMap<Integer, Integer> map = MemoryCache.mutiSelectAnswer
					.get(position);
			if (isChecked) {
				if (map == null) {
					map = new HashMap<Integer, Integer>();
				}

				// Storing the tag as both key and value turns a repeated check into an overwrite
				// rather than a duplicate.
				map.put(tag, tag);
			} else {
				map.remove(tag);
			}

			// Any toggle, including an uncheck, marks the position as answered. The answer is
			// revealed and the question locked only by the host's see button.
			MemoryCache.mutiSelectAnswer.put(position, map);
			MemoryCache.answered.put(position, position);
			seeAnsw();

		}

	}

}
