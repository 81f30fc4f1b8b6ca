/*
 * Wraps one SharedPreferences file behind a lazily created singleton. It stores login fields, a
 * saved account name and password, cached ad strings, a string set and three progress positions.
 * Every write opens an editor and commits before returning. The three position setters only move
 * forward: they compare against the stored value and skip any position that is smaller or equal.
 */
package com.android.kstone.app.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPreference {

	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static MyPreference prefer = null;
	private SharedPreferences settings = null;
	private Context app = null;
	private String packName = "";

	private MyPreference(Context context) {
		app = context;
		packName = context.getPackageName();
		// The file is named after the package and opened in private mode, so all methods read and
		// write the same store.
		settings = app.getSharedPreferences(packName, Context.MODE_PRIVATE);
	}

	public static MyPreference getInstance(Context context) {
		if (prefer == null) {
			// Keeps the first context given; later calls return this instance and ignore their
			// argument.
			prefer = new MyPreference(context);
		}
		return prefer;
	}

	/**
	 * 存储用户登录信息
	 * 
	 * @param jsoninfo
	 */
	public void storeLoginInfo(JSONObject jsoninfo) {
		SharedPreferences.Editor editor = settings.edit();
		try {
			// Each JSON key is stored as a string under the same name, overwriting any earlier
			// value.
			Iterator<String> it = jsoninfo.keys();
			while (it.hasNext()) {
				String key = it.next();
				String value = jsoninfo.getString(key);
				editor.putString(key, value);
			}
			// Commit sits inside the try, so if any key fails to read, the loop stops and none of
			// the puts are written.
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户cookie
	 */
	public HashMap<String, String> getLoginInfo() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Missing entries come back as empty strings, so the map always has these three keys.
		map.put("memeber_id", settings.getString("member_id", ""));
		map.put("session_id", settings.getString("session_id", ""));
		map.put("uname", settings.getString("uname", ""));
		return map;
	}

	/**
	 * 获取单个或其他的信息
	 * 
	 * @param key
	 */
	public String getLoginInfo(String key) {
		return settings.getString(key, "");
	}

	/**
	 * 存储账号、密码
	 * 
	 * @param username
	 * @param password
	 */
	public void storeNameAndPsw(String username, String password) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("userName", username);
		editor.putString("passwordMW", password);
		editor.commit();
	}

	/**
	 * 获取存储的账号，密码
	 */
	public HashMap<String, String> getNameAndPsw() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userName", settings.getString("userName", ""));
		map.put("passwordMW", settings.getString("passwordMW", ""));
		return map;
	}

	/**
	 * 清除账号，密码缓存
	 */
	public void clearNameAndPsw() {
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("userName");
		editor.remove("passwordMW");
		editor.commit();
	}

	/**
	 * 存储广告信息
	 * 
	 * @param adinfo
	 */
	public void storeAd(String adinfo) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("homeAdInfo", adinfo);
		editor.commit();
	}

	/**
	 * 获取存储的广告信息
	 */
	public String getAd() {
		return settings.getString("homeAdInfo", "");
	}

	/**
	 * 存储视频广告信息
	 * 
	 * @param adinfo
	 */
	public void storeConvertAd(String adinfo) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("ConvertAdInfo", adinfo);
		editor.commit();
	}

	/**
	 * 获取存储的视频广告信息
	 */
	public String getConvertAd() {
		return settings.getString("ConvertAdInfo", "");
	}

	/**
	 * Save sign info
	 * 
	 * @param integralinfo
	 */
	public void storeIntegralInfo(Set<String> integralinfo) {
		SharedPreferences.Editor editor = settings.edit();
		// Stores the set as given under one key, replacing any earlier set.
		editor.putStringSet("integralinfo", integralinfo);
		editor.commit();
	}

	/**
	 * Get saved sign info
	 */
	public Set<String> getIntegralInfo() {
		Set<String> defaultVal = new HashSet<String>();
		// Returns a new empty set when nothing is stored.
		return settings.getStringSet("integralinfo", defaultVal);
	}

	// 章节点学习到最新
	public int getZhangjiePosition() {
		return settings.getInt("ZhangjiePosition", 0);
	}

	public void setZhangjiePosition(int position) {

		// Only moves forward: with 5 stored, a call with 3 or 5 is ignored and a call with 7 is
		// written.
		int hist_postion = getZhangjiePosition();
		if (position > hist_postion) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("ZhangjiePosition", position);
			editor.commit();
		}
	}

	// 练习点学习到最新
	public int getPracticePosition() {
		return settings.getInt("PracticePosition", 0);
	}

	public void setPracticePosition(int position) {
		// Same forward-only rule as the chapter position, kept under its own key with default 0.
		int hist_position = getPracticePosition();
		if (position > hist_position) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("PracticePosition", position);
			editor.commit();
		}
	}

	// 荐读点学习到最新
	public int getJianDaPosition() {
		return settings.getInt("JianDaPosition", 0);
	}

	public void setJianDaPosition(int position) {
		// Same forward-only rule, reading 0 when nothing is stored yet.
		int hist_position = getJianDaPosition();
		if (position > hist_position) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("JianDaPosition", position);
			editor.commit();
		}
	}
}
