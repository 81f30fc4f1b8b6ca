/*
 * Shows the training-course search screen: a dropdown of earlier keywords, a button that clears
 * them, and a search action that opens the result screen. The keyword history is one
 * comma-separated string stored under "keywords" in the private "keyword_file" preferences.
 * onCreate reads that string once into data, and data backs the dropdown's adapter. A search adds
 * the new keyword to the front of the stored string. The clear button overwrites the string with
 * "" and empties the adapter. Leaving through the back key, the back button or back() uses the
 * same pair of exit animations, except that leftbtn only calls finish().
 */
package com.android.kstone.app.activity.traincourse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.BaseActivity;
import com.android.kstone.app.fragment.custom.CustomAutoCompleteView;

import java.util.ArrayList;
import java.util.List;

public class TrainCourseSearchActivity extends BaseActivity {

	private Context mContext = this;
	private ImageButton leftbtn;
	private Button button;
	private EditText editText;
	/**
	 * Trimmed, non-empty history keywords in stored order, newest first; the dropdown adapter
	 * wraps this list.
	 */
	private List<String> data = new ArrayList<String>();

	private ArrayAdapter<String> arrayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_course_search);
		getActionBar().hide();
		getIntent().getExtras();

		button = (Button) findViewById(R.id.empty_btn);
		// Clearing asks for confirmation first; the negative button does nothing.
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				new AlertDialog.Builder(mContext)
						// 设置对话框的标题
						.setTitle("提示")
						// 设置对话框显示的内容
						.setMessage("您确定要清空历史记录吗？")
						// 设置对话框的按钮
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										try {
											emptyPreferences();
										} catch (Exception e) {
											e.printStackTrace();
										}

										arrayAdapter.clear();
										arrayAdapter.getFilter().filter(editText.getText());
										// The clear button is shown only while history exists, so
										// it hides once the history is emptied.
										button.setVisibility(View.GONE);
									}

								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										// 点击“取消”后的操作,这里不设置没有任何操作
									}
								}).show();

			}

		});

		// The stored value looks like "kotlin,java,": the newest keyword comes first, and a
		// trailing comma is left by each append.
		String keyword_data = getPreferences();
		if (keyword_data == null || keyword_data.equals("")) {
			button.setVisibility(View.GONE);
		} else {
			// String.split drops trailing empty strings, so "kotlin,java," gives two items, while
			// a value of only commas such as "," gives an empty array and takes the else branch.
			String[] array = keyword_data.split(",");
			if (array != null && array.length > 0) {
				for (int i = 0; i < array.length; i++) {
					String item = array[i];
					if (item != null && !item.equals("")) {
						item = item.trim();
						data.add(item);
					}

				}

			} else {

				button.setVisibility(View.GONE);

			}

		}

		final CustomAutoCompleteView autoView = (CustomAutoCompleteView) findViewById(R.id.CustomAutoCompleteView);
		// The adapter starts on data, but once typing has filtered it, it shows a filtered copy:
		// the history is cleared through the adapter, then filtered again to empty the dropdown.
		arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, data);
		autoView.setAdapter(arrayAdapter);

		autoView.setOnValueSelectedListener(new CustomAutoCompleteView.onValueSelectedListener() {

			public void onValueSelected(String selectedValue) {
			}
		});

		autoView.setBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.hide_from_down,
						R.anim.hide_from_up_in);
			}
		});

		editText = (EditText) findViewById(R.id.custom_auto_complete_tv);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// The field's imeOptions make the keyboard's search key, and Enter on this
				// single-line field, hand over IME_ACTION_SEARCH: that starts a search. Other
				// editor actions fall through.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String content = editText.getText().toString();
					if (content != null && !content.equals("")) {
						content = content.trim();
						Intent intent = new Intent();
						intent.putExtra("productName", content);
						intent.setClass(mContext,
								TrainCourseSearchResultActivity.class);
						// The result screen gets the trimmed keyword in the "productName" extra,
						// and this screen closes behind it.
						startActivity(intent);
						finish();
						try {
							// Saving is caught separately, so a preferences failure leaves the
							// search itself in progress.
							saveAppendPreferences(content);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(mContext, "请输入关键字!", Toast.LENGTH_LONG)
								.show();
					}
				}
				// Returning false leaves the event to default handling (and Enter's key up then
				// calls no second time).
				return false;
			}
		});

		leftbtn = (ImageButton) findViewById(R.id.leftbtn);
		leftbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Prepends the keyword unless the history already holds it: with "java," stored, saving
	 * "kotlin" writes "kotlin,java,", and saving "java" again writes nothing. The first save
	 * writes "kotlin," because the empty stored string is simply appended.
	 */
	public void saveAppendPreferences(String keywords) throws Exception {
		SharedPreferences preference = mContext.getSharedPreferences(
				"keyword_file", Context.MODE_PRIVATE);
		String orgiStr = preference.getString("keywords", "");

		boolean isNewAdd = true;
		if (orgiStr != null && !orgiStr.equals("")) {
			String[] array_data = orgiStr.split(",");
			for (int i = 0; i < array_data.length; i++) {
				String item = array_data[i];
				if (item != null && !item.equals("")) {
					// Duplicates are matched exactly and case-sensitively against trimmed entries,
					// so "Java" and "java" are both kept. A keyword that contains a comma comes
					// back as separate entries on the next load.
					if (item.trim().equals(keywords)) {
						isNewAdd = false;
					}
				}

			}
		}

		if (isNewAdd) {
			String newstr = keywords + "," + orgiStr;
			SharedPreferences.Editor editor = preference.edit();
			editor.putString("keywords", newstr);
			editor.commit();
		}

	}

	/**
	 * Writes "" rather than removing the key; getPreferences and onCreate treat "" as no history.
	 */
	public void emptyPreferences() throws Exception {
		SharedPreferences preference = mContext.getSharedPreferences(
				"keyword_file", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("keywords", "");
		editor.commit();
	}

	/**
	 * Returns the raw comma-separated history, or "" when nothing has been stored yet.
	 */
	public String getPreferences() {
		SharedPreferences preference = mContext.getSharedPreferences(
				"keyword_file", Context.MODE_PRIVATE);
		return preference.getString("keywords", "");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key gets the exit animation here, and the event is still passed on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.hide_from_down,
					R.anim.hide_from_up_in);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Override of the base activity's back hook, giving the same exit as the back key.
	 */
	@Override
	protected void back() {

		finish();
		overridePendingTransition(R.anim.hide_from_down,
				R.anim.hide_from_up_in);
	}

}
