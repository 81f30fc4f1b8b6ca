/*
 * Edits and reads the course settings kept in the "course_set" SharedPreferences file. The screen
 * binds one checkbox to the wifi_tip flag, and isWifiTip lets other code read that flag without
 * opening this screen.
 */
package com.android.kstone.app.activity.more;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.ThreadBaseActivity;

/**
 * @Description:课程设置，保存在SharedPreferences里
 */
public class CourseSetActivity extends ThreadBaseActivity {

	private static final String PREF_NAME = "course_set";
	private static final String KEY_WIFI_TIP = "wifi_tip";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_set);
		initCustomTrainActionBar("课程设置");
		// The same file and key are read by isWifiTip, so both sides stay in step.
		final SharedPreferences preferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		CheckBox wifiTip = (CheckBox) findViewById(R.id.course_set_wifi_tip);
		// The checkbox is set before the listener is attached, so loading the stored value does
		// not write it back.
		wifiTip.setChecked(isWifiTip(this));
		wifiTip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes at once, so a later isWifiTip call sees the new value.
				preferences.edit().putBoolean(KEY_WIFI_TIP, isChecked).commit();
			}
		});
	}

	/** "非WiFi网络下载课件时提醒"，未设置时为开 */
	public static boolean isWifiTip(Context context) {
		// Returns true until the user turns the option off at least once.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_WIFI_TIP, true);
	}

}
