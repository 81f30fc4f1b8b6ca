/*
 * Renders one exam question from the fragment arguments and keeps the learner's choice in the host
 * OnlineTestingActivity's examList at this fragment's position, which is the shared state that
 * every read and write goes through. onCreate reads the position and the exam, then onCreateView
 * builds the views. Type 1 becomes a RadioGroup of radio buttons and any other type a column of
 * checkboxes, each pre-checked from the cached answer. Change listeners write the selection back,
 * as one choice key for radio buttons or a comma-joined key list for checkboxes. When the activity
 * says answers are shown, seeAnsw shows the explanation and correct result, marks options with
 * right or wrong drawables and disables them.
 */
package com.android.kstone.app.activity.onlinetest.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.android.kstone.app.activity.onlinetest.OnlineTestingActivity;
import com.android.kstone.app.bean.Exam;
import com.android.kstone.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OnLineTestFragment extends Fragment {
	
	private TextView title;
	private TextView type;
	private LinearLayout questionll;
	private LinearLayout answerLayout;
	private TextView answ_content;
	private TextView tipText;
	private TextView answerText;
	protected Activity mActivity;
	private RadioButton rbtn_1;
	private RadioButton rbtn_2;
	private RadioButton rbtn_3;
	private RadioButton rbtn_4;
	/**
	 * Only created for type 1 questions; checkbox questions leave it null.
	 */
	private RadioGroup radioGroup;
	private Exam exam;
	private View mContentView;
	private View.OnClickListener onClickListener;
	/**
	 * Replaced in onCreate by the "position" argument, which indexes the activity's examList for
	 * every cache read and write.
	 */
	private int position = -1;
	private boolean seeanswer = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for building option views and for casting to OnlineTestingActivity, so the fragment
		// must be hosted by that activity.
		mActivity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = this.getArguments().getInt("position");
		Log.e("OnlineTesting", position + ">>>>>>>>>");
		// findViewByIds uses exam without a null check, so the arguments must carry it.
		exam = this.getArguments().getParcelable("exam");
		seeanswer = this.getArguments().getBoolean("seeanswer");
		if(exam != null) {
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_testing_practice_question, container, false);
		findViewByIds();
		return mContentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * Runs inside onCreateView, so mContentView is already inflated and exam was set by onCreate.
	 */
	private void findViewByIds() {
		title = (TextView) mContentView.findViewById(R.id.title);
		type = (TextView) mContentView.findViewById(R.id.type);
		questionll = (LinearLayout) mContentView.findViewById(R.id.questionll);
		answerLayout = (LinearLayout) mContentView.findViewById(R.id.answerLayout);
		tipText = (TextView) mContentView.findViewById(R.id.tipText);
		answ_content = (TextView) mContentView.findViewById(R.id.answ_content);
		answerText = (TextView) mContentView.findViewById(R.id.answer);
		tipText.setText(String.valueOf(exam.getSortno()));
		type.setText(Utils.getExamType(exam.getType()));
		title.setText(exam.getTitle());
		// Type 1 is single choice; every other type value gets checkboxes.
		if(exam.getType() == 1) {
			initRadioQuestion();
		} else {
			initCheckQuestion();
		}
		Log.e("OnlineTesting", "seeanswer>2333>>>>" + isSeeanswer());
		// Runs after the options are built, because seeAnsw restyles and disables those option
		// views.
		if(isSeeanswer()) {
			seeAnsw();
		}
	}
	
	
	/**
	 * Each choice is a String array whose first element is the key stored as the answer and whose
	 * second is the text shown after it; key B with text "Paris" displays as "B、Paris". The index
	 * kept as tag lets the listener map a button back to its choice.
	 */
	private void initRadioQuestion() {
		radioGroup = new RadioGroup(mActivity);
		for(int i = 0; i < exam.getChoiceList().size(); i++) {
			RadioButton radioButton = new RadioButton(mActivity);
			radioButton.setText(exam.getChoiceList().get(i)[0] + "、" + exam.getChoiceList().get(i)[1]);
			radioButton.setTextSize(22.0f);
			radioButton.setTag(i);
			// The check state is set before the group listener is attached, so restoring the
			// cached answer does not write back to the cache.
			if(exam.getChoiceList().get(i)[0].equals(getAnswerToCache())) {
				radioButton.setChecked(true);
			} else {
				radioButton.setChecked(false);
			}
			radioButton.setButtonDrawable(R.drawable.checkbox_selector);
			radioGroup.addView(radioButton);
		}
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.leftMargin = 20;
		ll.topMargin = 10;
		radioGroup.setLayoutParams(ll);
		radioGroup.setOnCheckedChangeListener(new RadioButtonOnCheckedChangeListenerImpl());
		questionll.addView(radioGroup);
	}
	
	/**
	 * Checkboxes go straight into questionll with no group, and seeAnsw later finds a choice's
	 * checkbox by the same child index.
	 */
	private void initCheckQuestion() {
		for(int i = 0; i < exam.getChoiceList().size(); i++) {
			CheckBox checkBox = new CheckBox(mActivity);
			checkBox.setText(exam.getChoiceList().get(i)[0] + "、" + exam.getChoiceList().get(i)[1]);
			checkBox.setTextSize(22.0f);
			checkBox.setTag(i);
			checkBox.setButtonDrawable(R.drawable.checkbox_selector);
			// Pre-checked before its listener is set, so restoring state triggers no cache write.
			checkBox.setChecked(isChecked(exam.getChoiceList().get(i)[0]));
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					int tag = (Integer) buttonView.getTag();
					setMultAnswerToCache(exam.getChoiceList().get(tag)[0], isChecked);
				}
			});
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll.leftMargin = 20;
			ll.topMargin = 10;
			checkBox.setLayoutParams(ll);
			questionll.addView(checkBox);
		}
	}
	
	public int getPosition() {
		return position;
	}
	
	private String getAnswerToCache() {
		return ((OnlineTestingActivity)mActivity).examList.get(position).getAnswer();
	}
	
	/**
	 * The decision in findViewByIds to reveal answers comes from the activity through this call.
	 */
	private boolean isSeeanswer() {
		return ((OnlineTestingActivity)mActivity).isSeeanswer();
	}
	
	/**
	 * Splits the cached comma-joined keys and reports whether the given key is one of them; cache
	 * "A,C" gives true for C and false for B, and an empty or null cache gives false.
	 */
	private boolean isChecked(String answer) {
		String __answer = ((OnlineTestingActivity)mActivity).examList.get(position).getAnswer();
		if(TextUtils.isEmpty(__answer)) {
			return false;
		}
		String[] keys = __answer.split(",");
		if(keys != null && keys.length > 0) {
			for(int i = 0; i < keys.length; i++) {
				if(answer.equals(keys[i])) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Replaces the cached answer with this one key, overwriting any earlier pick.
	 */
	private void setSingleAnswerToCache(String answer) {
		((OnlineTestingActivity)mActivity).examList.get(position).setAnswer(answer);
	}
	
	/**
	 * Rebuilds the comma-joined key list. Each existing key is copied with a trailing comma, the
	 * key is appended when checked or cut out when unchecked, and then the final comma is
	 * stripped. Cache "A,C" plus checking B gives "A,C,B," and then "A,C,B".
	 */
	private void setMultAnswerToCache(String answer, boolean check) {
		String __answer = ((OnlineTestingActivity)mActivity).examList.get(position).getAnswer();
		// With an empty cache, an unchecked box changes nothing and a checked one stores its key
		// alone.
		if(TextUtils.isEmpty(__answer)) {
			if(check) {
				((OnlineTestingActivity)mActivity).examList.get(position).setAnswer(answer);
			}
		} else {
			String[] keys = __answer.split(",");
			if(keys != null && keys.length > 0) {
				StringBuilder sb = new StringBuilder();
				boolean flag = false;
				for(int i = 0; i < keys.length; i++) {
					Log.e(">>>>>11111111>>>>", keys[i] + ">>>>>>>>>>>>>>>" + answer);
					sb.append(keys[i] + ",");
					if(keys[i].equals(answer)) {
						flag = true;
					}
				}
				if(flag) {
					if(check) {
						sb.append(answer + ",");
					} else {
						// Deletes two characters from the key's first occurrence, which is a
						// one-character key and its comma; unchecking C in cache "A,C" turns
						// "A,C," into "A,".
						sb.delete(sb.indexOf(answer), sb.indexOf(answer) + 2);
					}
				} else {
					if(check) {
						sb.append(answer + ",");
					}
				}
				Log.e(">>>>>33333>>>>", ">>>>>>>>>>>>>>>" + sb.toString());
				// Drops the trailing comma. The buffer is empty only when the last key was
				// removed: unchecking C in cache "C" leaves "", which is stored as the answer.
				if(sb.length() > 0) {
					((OnlineTestingActivity)mActivity).examList.get(position).setAnswer(sb.substring(0, sb.length() - 1));
				} else {
					((OnlineTestingActivity)mActivity).examList.get(position).setAnswer(sb.toString());
				}
			} else {
				if(check) {
					Log.e(">>>>>222222>>>>", ">>>>>>>>>>>>>>>" + answer);
					((OnlineTestingActivity)mActivity).examList.get(position).setAnswer(answer);
				}
			}
		}
	}
	
	/**
	 * 已点击的单选选项
	 * @param answer
	 */
	private int getSelectIndex(String answer) {
		// Stays -1 when answer is null or matches no choice key, and since every tag is at least
		// 0, seeAnsw then marks no option as the wrong pick.
		int index = -1;
		for(int i = 0; i < exam.getChoiceList().size(); i++) {
			if(exam.getChoiceList().get(i)[0].equals(answer)) {
				index = i;
				break;
			}
		}
		return index;
	}
	/**
	 * 已点击的多选选项
	 * @return HashMap
	 */
	private HashMap<Integer, Integer> getMultiSelectIndex() {
		// Maps each key's place in the answer string to its choice index. Keys with no matching
		// choice are skipped. This reads the activity's cache, not exam's own answer.
		HashMap<Integer, Integer> index = new HashMap<Integer, Integer>();
		String __answer = ((OnlineTestingActivity)mActivity).examList.get(position).getAnswer();
		if(!TextUtils.isEmpty(__answer)) {
			String[] keys = __answer.split(",");
			if(keys != null && keys.length > 0) {
				for(int i = 0; i < keys.length; i++) {
					for(int k = 0; k < exam.getChoiceList().size(); k++) {
						if(exam.getChoiceList().get(k)[0].equals(keys[i])) {
							index.put(i, k);
							break;
						}
					}
				}
			}
		}
		return index;
    }
	
	/**
	 * Buttons added to a RadioGroup without an id are given one by the group, and checkedId refers
	 * to that id.
	 */
	private class RadioButtonOnCheckedChangeListenerImpl implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
        	{
        		// Unchecks every other button, so only the newly checked one stays selected.
        		for(int i = 0; i < group.getChildCount(); i++) {
        			RadioButton rb = (RadioButton) group.getChildAt(i);
        			if(rb.getId() != checkedId) {
        				rb.setChecked(false);
        			}
        		}
    			
    		}
        	
        	// The tag set in initRadioQuestion turns the checked button back into its choice
        	// index, and that choice's key becomes the cached answer.
        	RadioButton rb = (RadioButton) mContentView.findViewById(group.getCheckedRadioButtonId());
        	int tag = (Integer) rb.getTag();
        	setSingleAnswerToCache(exam.getChoiceList().get(tag)[0]);
            
        	
        }
        
    }
	
	/**
	 * Needs the views built by findViewByIds; returns without change when the activity's list has
	 * no entry at position.
	 */
	public void seeAnsw() {
		List<Exam> __examList = ((OnlineTestingActivity)mActivity).examList;
		if(__examList == null || __examList.size() <= position) {
			return;
		}
		answerLayout.setVisibility(View.VISIBLE);
		answ_content.setText(exam.getResultexplain());
		answerText.setText(exam.getcorrectresult());
		if(exam.getType() == 1) {
			String selectAnsw = __examList.get(position).getAnswer();
			int selectAnswerIndex = getSelectIndex(selectAnsw);
			String correctresult = exam.getcorrectresult();
			// The cached key is compared with the correct result string as a whole. A correct pick
			// only disables the options; otherwise the picked option gets the error drawable and
			// the correct one the agree drawable.
			if(selectAnsw != null && selectAnsw.equals(correctresult)) {
				int radioCount = radioGroup.getChildCount();
				for(int i = 0; i < radioCount; i++) {
					RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
					radioGroup.setEnabled(false);
					radioButton.setEnabled(false);
					radioButton.setFocusable(false);
					radioButton.setFocusableInTouchMode(false);
				}
			} else {
				int radioCount = radioGroup.getChildCount();
				for(int i = 0; i < radioCount; i++) {
					RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
					int tag = (Integer) radioButton.getTag();
					if(selectAnswerIndex == tag) {
						radioButton.setButtonDrawable(R.drawable.radio_error);
					}
					String choiceAnsw = exam.getChoiceList().get(i)[0];
					// The correct option is found by its key, so it gets the agree drawable even
					// when nothing was picked.
					if(choiceAnsw != null && choiceAnsw.equals(correctresult)) {
						radioButton.setButtonDrawable(R.drawable.radio_agree);
					}
					radioGroup.setEnabled(false);
					radioButton.setEnabled(false);
					radioButton.setFocusable(false);
					radioButton.setFocusableInTouchMode(false);
				}
			}
		} else {
			HashMap<Integer, Integer> selectAnswerListIndex = getMultiSelectIndex();
			// With no option selected, correct options are still marked and the checkboxes
			// disabled below, as for a single choice.
			if(selectAnswerListIndex == null) {
				return;
			}
			List<String> answListStr = new ArrayList<String>();
			List<Integer> answListIndex = new ArrayList<Integer>();
			if(selectAnswerListIndex != null && selectAnswerListIndex.size() > 0) {
				// Collects each picked key and its choice index from the map values; keys with no
				// matching choice were already left out.
				Iterator<Map.Entry<Integer, Integer>> iter = selectAnswerListIndex.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<Integer, Integer> entry = iter.next();
					entry.getKey();
					int val = entry.getValue();
					String selectAnsw = exam.getChoiceList().get(val)[0];
					answListStr.add(selectAnsw);
					answListIndex.add(val);
				}
			}
			String correctresult = exam.getcorrectresult();
			if(answListStr != null && answListStr.size() > 0 && correctresult != null && correctresult.length() > 0) {
				// Picked options are coloured by comparing them with each comma-split correct key,
				// taking questionll's child at answIndex to be that choice's checkbox.
				String[] correctAnswArray = correctresult.split(",");//[a, d]
				for(int n = 0; n < answListStr.size(); n++){
					String selectAnsw = answListStr.get(n);//a
					Integer answIndex = answListIndex.get(n);//2
					if(correctAnswArray != null && correctAnswArray.length > 0) {
						for(int k = 0; k < correctAnswArray.length; k++) {
							String correctAnsw = correctAnswArray[k];
							if(selectAnsw != null && selectAnsw.equals(correctAnsw)) {
								CheckBox checkBox = (CheckBox) questionll.getChildAt(answIndex);
								checkBox.setButtonDrawable(R.drawable.radio_agree);
							} else {
								CheckBox checkBox = (CheckBox) questionll.getChildAt(answIndex);
								checkBox.setButtonDrawable(R.drawable.radio_error);
							}
						}
					}
				}
			}
			
			// Second pass over all choices, run only when a correct result exists: each choice
			// whose key is among the correct keys gets the agree drawable, and each checkbox is
			// disabled so the answer can no longer change.
			List<String[]> choiceList = exam.getChoiceList();
			if(choiceList != null && choiceList.size() > 0 && correctresult != null && correctresult.length() > 0) {
				String[] correctAnswArray = correctresult.split(",");//[a, d]
				if(correctAnswArray != null && correctAnswArray.length > 0) {
					for(int p = 0; p < choiceList.size(); p++) {
						String choiceAnsw = choiceList.get(p)[0];
						for(int l = 0; l < correctAnswArray.length; l++) {
							String correctAnsw = correctAnswArray[l];
							if(choiceAnsw != null && choiceAnsw.equals(correctAnsw)) {
								CheckBox checkBox = (CheckBox) questionll.getChildAt(p);
								checkBox.setButtonDrawable(R.drawable.radio_agree);
							}
						}
						CheckBox checkBox = (CheckBox) questionll.getChildAt(p);
						questionll.setEnabled(false);
						checkBox.setEnabled(false);
						checkBox.setFocusable(false);
						checkBox.setFocusableInTouchMode(false);
					}
				}
			}
		}
	}
}
