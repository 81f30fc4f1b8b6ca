/*
 * Static helpers for display and device state: they color the leading sign character of a
 * TextView's text, mask phone numbers and names, read a parity digit and a birth date out of
 * 18-character card numbers, map a question-type code to a label, and ask ConnectivityManager
 * whether and how the device is connected. Each method works only on its arguments.
 */
package com.android.kstone.util;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.TextView;

public class Utils {
	public static final String SYS_CODE1 = "WEB_USER_CARD";
	public static final String SYS_CODE2 = "WEB_USER_XUELI";

	public static void formatTextViewColor(TextView tv, String tempStr) {
		// A null string is shown as empty text; only a leading plus sign gets colored, so a
		// leading minus sign keeps the default color.
		SpannableStringBuilder style = new SpannableStringBuilder(tempStr == null ? "" : tempStr);
		if (tempStr != null && tempStr.startsWith("+")) {
			style.setSpan(new ForegroundColorSpan(Color.GREEN), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // 设置文字的前景色
		}
		tv.setText(style);
	}

	/**
	 * 按正负号设置首字符颜色
	 */
	public static void formatTextViewColor2(TextView tv, String tempStr) {
		SpannableStringBuilder style = new SpannableStringBuilder(tempStr == null ? "" : tempStr);
		if (tempStr != null && tempStr.startsWith("+")) {
			// Unlike the two-argument variant, plus is red here and minus is green; any other
			// first character, or null, leaves the text uncolored.
			style.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // 设置文字的前景色
		} else if (tempStr != null && tempStr.startsWith("-")) {
			style.setSpan(new ForegroundColorSpan(Color.GREEN), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // 设置文字的前景色
		}
		tv.setText(style);
	}

	public static void formatTextViewColor(TextView tv, String tempStr, int color, String flag) {
		SpannableStringBuilder style = new SpannableStringBuilder(tempStr == null ? "" : tempStr);
		// Colors everything before the first occurrence of flag, so "12.5%" with flag "%" colors
		// "12.5"; tempStr must be non-null and contain flag, because indexOf returns -1 otherwise
		// and setSpan rejects a negative end.
		style.setSpan(new ForegroundColorSpan(color), 0, tempStr.indexOf(flag), Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // 设置文字的前景色
		tv.setText(style);
	}

	public static String formatMobile(String tempStr) {
		if (tempStr != null) {
			if (tempStr.length() >= 11) {
				// Keeps the first three characters and everything from index 8, replacing indices
				// 3 to 7 with five asterisks, so "12345678901" becomes "123*****901"; shorter
				// strings and null pass through.
				return tempStr.substring(0, 3) + "*****" + tempStr.substring(8);
			}
		}
		return tempStr;
	}

	public static String formatName(String name) {
		if (name != null) {
			if (name.length() > 1) {
				// Only the first character is masked, so "abc" becomes "*bc"; one-character names,
				// empty strings and null are returned as given.
				return "*" + name.substring(1);
			}
		}
		return name;
	}

	/**
	 * 获取性别
	 */
	public static int getSexFromCard(String cardNo) {
		int sex = 0;
		if (cardNo != null) {
			// Only 18-character numbers whose 17th character is a digit are read; null, any other
			// length or another character there yields 0.
			if (cardNo.length() == 18 && Character.isDigit(cardNo.charAt(16))) {
				int digit = Integer.parseInt(cardNo.substring(16, 17));
				// Even digits map to 1 and odd digits to 0, so a 17th character of "4" gives 1 and
				// "7" gives 0.
				sex = (digit % 2) == 0 ? 1 : 0;
			}
		}
		return sex;
	}

	/**
	 * 获取出生日期
	 */
	public static String getBirthFromCard(String cardNo) {
		String birth = "";
		if (cardNo != null) {
			if (cardNo.length() == 18) {
				// Reads characters 7 to 14 as year, month and day, so if they are "19900102" the
				// result is "1990-01-02"; other lengths give an empty string.
				birth = cardNo.substring(6, 10) + "-" + cardNo.substring(10, 12) + "-" + cardNo.substring(12, 14);
			}
		}
		return birth;
	}

	/**
	 * 判断答题类型
	 */
	public static String getExamType(int type) {
		String examType = "多选题";
		if (type == 1) {
			examType = "单选题";
		}
		return examType;
	}

	/**
	 * 判断网络连接状态，是否有wifi或者2G、3G
	 * 
	 * @param context
	 * @return been connectivity status, true is connected; false is not connected.
	 */
	public static boolean isConnect(Context context) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivityManager;
		try {
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager == null)
				return false;
			NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnected()) {
				// 获取网络状态
				NetworkInfo.State worknetInfo = netInfo.getState();
				if (worknetInfo == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		} catch (Exception e) {
			Log.v("error", e.toString());
		}
		return false;
	}

	/*
	 * 获取当前使用网络类型: 0-没网络连接或其它 1-WIFI 2-移动网络
	 */
	public static int getNetWorkType(Context context) {
		int netType = 0;
		ConnectivityManager connectivityManager;// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected()) {
			return netType;
		}
		String nName = networkInfo.getTypeName();
		// Type names are compared case-insensitively; a connected network that is neither WIFI nor
		// MOBILE, such as Ethernet, still returns 0.
		if (nName.equalsIgnoreCase("WIFI")) {
			netType = 1;
		} else if (nName.equalsIgnoreCase("MOBILE")) {
			netType = 2;
		}
		return netType;
	}
}
