/*
 * Reads the server's JSON replies: a status code and a message inside the "infoMap" object, and
 * the "resultList" array at the top level. The code and message readers catch parse errors and
 * fall back to fixed defaults, while parseJSONData lets the JSONException reach the caller.
 * removeBOM strips a leading byte order mark from a reply.
 */
package com.android.kstone.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	/**
	 * parseJSONCode and parseJSONCode2 return this when the reply cannot be parsed; parseJSONCode
	 * also returns it when info is anything other than "1".
	 */
	public static final int PARSE_ERROR = 65535;
	public static final String PARSE_SUCCESS = "1";
	public static final String PARSE_REGED = "-2";
	private static final String RC = "info";
	private static final String INFO_MSG = "infomsg";
	public static final String RESULT_LIST = "resultList";
	public static final String PAGE_INFO = "pageinfo";

	/**
	 * 解析服务器返回数据中 infoMap 的 info 字段，
	 * info 为 "1" 时返回 0，否则返回 PARSE_ERROR
	 * 
	 * @param response
	 * @return
	 */
	public static int parseJSONCode(String response) {
		int data = PARSE_ERROR;
		try {
			JSONObject mJSONObject = new JSONObject(response);
			JSONObject infomap = mJSONObject.getJSONObject("infoMap");
			String info = infomap.getString(JSONParser.RC);
			// Only the exact string "1" maps to 0.
			if(PARSE_SUCCESS.equals(info))
				data = 0;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * 解析服务器返回数据中 infoMap 的 info 字段，data = PARSE_ERROR 表示解析失败
	 * 
	 * @param response
	 * @return
	 */
	public static int parseJSONCode2(String response) {
		int data = PARSE_ERROR;
		try {
			JSONObject mJSONObject = new JSONObject(response);
			JSONObject infomap = mJSONObject.getJSONObject("infoMap");
			// info must read as an int here; a missing or non-numeric value leaves the result at
			// PARSE_ERROR, 65535.
			data = infomap.getInt(JSONParser.RC);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	public static String parseJSONCodeStr(String response) {
		// Returns an empty string when the reply or its info field cannot be read.
		String data = "";
		try {
			JSONObject mJSONObject = new JSONObject(response);
			JSONObject infomap = mJSONObject.getJSONObject("infoMap");
			data = infomap.getString(JSONParser.RC);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * 解析服务器返回数据中 infoMap 的 infomsg 字段，解析失败时返回网络超时提示
	 * 
	 * @param response
	 * @return
	 */
	public static String parseJSONMessage(String response) {
		String data = "网络超时，请重试！";
		try {
			JSONObject mJSONObject = new JSONObject(response);
			JSONObject infomap = mJSONObject.getJSONObject("infoMap");
			// The exception is dropped without logging, so a reply that cannot be read yields the
			// timeout text above.
			data = infomap.getString(INFO_MSG);
		} catch (JSONException e) {
		}
		return data;
	}

	/**
	 * 解析服务器返回数据的 resultList
	 * 
	 * @param response
	 * @return
	 * @throws JSONException
	 */
	public static JSONArray parseJSONData(String response)
			throws JSONException {
		JSONObject mJSONObject = new JSONObject(response);
		JSONArray data = mJSONObject.getJSONArray(RESULT_LIST);
		return data;
	}

	public final static String removeBOM(String data) {

		if (TextUtils.isEmpty(data))
			return data;
		// Only one leading U+FEFF character is removed; null or empty input is returned as is.
		if (data.startsWith("\ufeff")) {
			return data.substring(1);
		} else {
			return data;
		}
	}

}
