/*
 * Static helpers that read the device clock in the default time zone and format it, convert date
 * strings between fixed patterns, and turn durations into display text or minute counts. Each call
 * builds its own SimpleDateFormat or GregorianCalendar, so no formatter is shared between calls or
 * threads. Each current-time getter reads the clock separately, so two calls made close together
 * can fall on either side of a second or day boundary.
 */
package com.android.kstone.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 日期处理基本类
 */
public class DateTool {

	/**
	 * 获取日期时间
	 * 
	 * @return "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getDateAndTimeStringByPattern() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String dateTime = sf.format(new Date());
		return dateTime;
	}

	/**
	 * 获取日期
	 * 
	 * @return yyyyMMdd
	 */
	public static String getDateStringByPattern() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		String date = sf.format(new Date());
		return date;
	}

	public static String getDateString() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
		String date = sf.format(new Date());
		return date;
	}

	/**
	 * 获取日期
	 * 
	 * @return yyyy-MM-dd
	 */
	public static String getDateStringByPattern2() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String date = sf.format(new Date());
		return date;
	}

	/***
	 * 获取时间
	 * 
	 * @return HH:mm:ss
	 */
	public static String getTimeStringByPattern() {
		SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		String time = sf.format(new Date());
		return time;
	}

	/***
	 * 获取排行日期区间：30 天前至今天
	 * 
	 * @return yyyyMMdd-yyyyMMdd
	 */
	public static String getRankingDay() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date currentTime = new Date();
		long nowtimes = currentTime.getTime();
		// The 30-day span is subtracted as 24 days and then 6 days because these products are int
		// arithmetic. 24 days is 2,073,600,000 ms, which is below Integer.MAX_VALUE, while 30 days
		// in one product, 2,592,000,000, would overflow before being widened to long.
		Date currentTime1 = new Date(nowtimes - 1000 * 60 * 60 * 24 * 24);
		Long nowtimes1 = currentTime1.getTime();
		Date currentTime2 = new Date(nowtimes1 - 1000 * 60 * 60 * 24 * 6);
		String current = formatter.format(currentTime2);
		// The start date has no separators and is joined to today's yyyyMMdd from
		// getDateStringByPattern, giving two 8-digit dates around a hyphen.
		return current + "-" + getDateStringByPattern();
	}

	/**
	 * Returns true only from Monday to Friday, from 9:00 through 15:59 local time. For example,
	 * Wednesday at 15:30 has hour 15 and gives true, while 16:00 or any time on a Saturday gives
	 * false.
	 */
	public static boolean isRefreshTime() {
		boolean result = true;
		int h = getHour();
		int weekday = getWeekDay();
		if (weekday == Calendar.SUNDAY || weekday == Calendar.SATURDAY)
			result = false;
		else {
			if (h < 9 || h > 15)
				result = false;
		}

		return result;
	}

	/*
	 * 获取小时
	 */
	public static int getHour() {
		GregorianCalendar ca = new GregorianCalendar();
		// HOUR_OF_DAY runs from 0 to 23, so midnight is 0.
		int h = ca.get(ca.HOUR_OF_DAY);
		return h;
	}

	/**
	 * 获得当前是星期几 1表示周日,6表示周五
	 * */
	public static int getWeekDay() {
		GregorianCalendar ca = new GregorianCalendar();
		int d = ca.get(ca.DAY_OF_WEEK);

		return d;
	}

	/**
	 * 获取月份
	 * */
	public static int getMonth() {
		GregorianCalendar ca = new GregorianCalendar();
		// Calendar months are 0-based, so adding 1 gives 1 for January through 12 for December.
		int h = ca.get(ca.MONTH) + 1;
		return h;
	}

	/**
	 * 日期格式转换yyyy-MM-dd HH:mm:ss to MM月dd
	 * */
	public static String formatDateStr(String datestr) {
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		SimpleDateFormat dateformat2 = new SimpleDateFormat("MM月dd", Locale.getDefault());
		String tempDateStr = null;
		try {
			Date date = dateformat.parse(datestr);
			tempDateStr = dateformat2.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The result stays null when the text does not match the input pattern, because the parse
		// error is only printed; callers must handle null.
		return tempDateStr;
	}

	/**
	 * 日期格式转换yyyyMMddHHmmss to yyyy年MM月dd日 HH:mm:ss
	 * */
	public static String formatDateStr2(String datestr) {
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		SimpleDateFormat dateformat2 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss",
				Locale.getDefault());
		String tempDateStr = null;
		try {
			Date date = dateformat.parse(datestr);
			tempDateStr = dateformat2.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return tempDateStr;
	}

	public static int getCurrentYear() {
		GregorianCalendar ca = new GregorianCalendar();
		int year = ca.get(ca.YEAR);
		return year;
	}

	public static int getCurrentMonth() {
		GregorianCalendar ca = new GregorianCalendar();
		// Unlike getMonth, no 1 is added, so January is 0 and December is 11.
		int month = ca.get(ca.MONTH);
		return month;
	}

	public static int getCurrentDay() {
		GregorianCalendar ca = new GregorianCalendar();
		int day = ca.get(ca.DAY_OF_MONTH);
		return day;
	}

	/**
	 * 日期格式转换yyyy-MM-dd to yyyy/MM/dd
	 * */
	public static String formatDateStr3(String datestr) {
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		SimpleDateFormat dateformat2 = new SimpleDateFormat("yyyy/MM/dd",Locale.getDefault());
		String tempDateStr = null;
		try {
			Date date = dateformat.parse(datestr);
			tempDateStr = dateformat2.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return tempDateStr;
	}

	/**
	 * 计算时间 *
	 */
	public static String change(long seconds) {
		int hours = 0;
		int minutes = 0;
		int s = 0;
		// The cast applies to seconds before the remainder, so seconds must fit in an int.
		int tempsecond = (int) seconds % 3600;// 不能整除小时的秒数
		// Only values above 3600 show hours. Exactly 3600 takes the else branch and gives "60分0秒".
		if (seconds > 3600) {
			// For 3725 seconds, hours is 1 and the remainder is 125, giving 2 minutes and 5
			// seconds, so the result is "1小时2分5秒".
			hours = (int) seconds / 3600;
			if (tempsecond != 0) {
				if (tempsecond >= 60) {
					minutes = tempsecond / 60;
					if (tempsecond % 60 != 0)
						s = tempsecond % 60;
				} else {
					s = tempsecond;
				}
			}
		} else {
			// Below one hour, 59 gives "0分59秒" and 125 gives "2分5秒". Minutes and seconds are
			// always shown, with no zero padding.
			minutes = (int) seconds / 60;
			if (seconds % 60 != 0)
				s = (int) seconds % 60;
		}
		return (hours > 0 ? hours + "小时" : "") + minutes + "分" + s + "秒";

	}

	/**
	 * 计算做题时间 *
	 */
	public static int getTestingTime(long millis) {
		// These are unit sizes in milliseconds; a day, 86,400,000, still fits in an int.
		int ss = 1000;
		int mi = ss * 60;
		int hh = mi * 60;
		int dd = hh * 24;

		// millis is in milliseconds. After whole days are removed, 1 is added to the whole minutes
		// (hours included), so 90,000 ms gives 2, 59,999 ms gives 1 and 65 minutes give 66.
		long day = millis / dd;
		long hour = (millis - day * dd) / hh;
		long minute = (millis - day * dd - hour * hh) / mi;

		return (int) (hour * 60 + minute) + 1;
	}

	/**
	 * 截取日期字符串的前 18 位 *
	 */
	public static String formatDate(String date) {
		String returndate = date;
		if (date != null && !date.equals("")) {

			// Keeps only the first 18 characters, so a 19-character yyyy-MM-dd HH:mm:ss string
			// loses its final seconds digit. Null, empty and shorter strings come back unchanged.
			if (date.length() > 18) {
				returndate = date.substring(0, 18);
			}
		}
		return returndate;
	}
}
