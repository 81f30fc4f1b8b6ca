/*
 * Stores app data in two ways: strings in SharedPreferences files, and Java-serialized objects in
 * the app's private files directory. Plain settings and the shopping cart share one preferences
 * file, while update times go to three other files. Those times are kept per user or per category
 * by appending the id to a key prefix. Each object cache has a save method that replaces its file
 * and a get method that reads it back, returning null when no file exists. A get call must use the
 * same name and type that its save call wrote. The cart is a single string of comma-terminated
 * entries whose fields are joined by "|".
 */
package com.android.kstone.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.kstone.app.bean.Course;
import com.android.kstone.app.bean.Exam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.List;

public class KStonePreference {
	/**
	 * These are prefixes for cache file names. A get and save pair append the same ids, so a
	 * stored object is found only when the ids are identical.
	 */
	private static final String CourseInfo_NAME = "CourseInfo_NAME";
	private static final String CourseList_NAME = "CourseListKey";
	private static final String MyCourse_NAME = "MyCourseKey";
	private static final String CourseAll_NAME = "CourseAllKey";
	private static final String DATE_KEY = "dateKey";
	private static final String DATE_KEY2 = "dateKey2";
	private static final String DATE_KEY3 = "dateKey3";
	private static final String ERROR_PRACTICE_NAME = "errorPractice";

	/**
	 * Every plain string setting, the cart included, lives in the preferences file
	 * "com.android.kstone.app.client"; defValue is returned when the key is absent.
	 */
	public static String getPreference(Context context,
			String key, String defValue) {
		SharedPreferences preferences = context
				.getSharedPreferences("com.android.kstone.app.client",
						Context.MODE_PRIVATE);
		return preferences.getString(key, defValue);

	}

	public static void savePreference(Context context,
			String key, String value) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences("com.android.kstone.app.client",
						Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes to disk synchronously before returning.
		editor.commit();
	}

	public static String getCourseListDate(Context context, String dateDefault) {
		SharedPreferences preferences = context
				.getSharedPreferences(
						"com.android.kstone.app.client.courselistdate",
						Context.MODE_PRIVATE);
		return preferences.getString(DATE_KEY, dateDefault);
	}

	/**
	 * 课程列表最新数据更新时间
	 * 
	 * @param context
	 * @param date
	 */
	public static void saveCourseListDate(Context context, String date) {
		// The same file that getCourseListDate reads.
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"com.android.kstone.app.client.courselistdate", Context.MODE_PRIVATE).edit();
		editor.putString(DATE_KEY, date);
		editor.commit();
	}

	public static String getMyCourseDate(Context context, String dateDefault,
			String userid) {
		SharedPreferences preferences = context
				.getSharedPreferences(
						"com.android.kstone.app.client.courselistdate2",
						Context.MODE_PRIVATE);
		// Each user has a separate key: "dateKey2" plus user id "42" gives "dateKey242", the same
		// key that saveMyCourseDate writes.
		return preferences.getString(DATE_KEY2 + userid, dateDefault);
	}

	/**
	 * 我的课程最新数据更新时间
	 * 
	 * @param context
	 * @param date
	 * @param userid
	 */
	public static void saveMyCourseDate(Context context, String date,
			String userid) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"com.android.kstone.app.client.courselistdate2", Context.MODE_PRIVATE).edit();
		editor.putString(DATE_KEY2 + userid, date);
		editor.commit();
	}

	public static String getCourseAllDate(Context context, String dateDefault,
			String coursechildid) {
		SharedPreferences preferences = context
				.getSharedPreferences(
						"com.android.kstone.app.client.courselistdate3",
						Context.MODE_PRIVATE);
		// Each category has its own key, formed as "dateKey3" followed by coursechildid.
		return preferences.getString(DATE_KEY3 + coursechildid,
				dateDefault);
	}

	/**
	 * 分类课程的最新更新时间
	 * 
	 * @param context
	 * @param date
	 * @param coursechildid
	 */
	public static void saveCourseAllDate(Context context, String date,
			String coursechildid) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"com.android.kstone.app.client.courselistdate3", Context.MODE_PRIVATE).edit();
		editor.putString(DATE_KEY3 + coursechildid, date);
		editor.commit();
	}

	public static void saveCourseAllWriteToLocal(Context context,
			List<String[]> list, String coursechildid) throws Exception {
		String dataDir = context.getFilesDir().getAbsolutePath();
		// The file name is the prefix plus the category id, so each category has its own cache
		// file.
		File file = new File(dataDir, CourseAll_NAME + coursechildid);
		try {
			// Any earlier file is deleted and recreated first, so the file holds only the list
			// written by this call.
			if (!file.exists()) {
				file.createNewFile();
			} else {
				file.delete();
				file.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(file);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(list);
			oos.flush();
			oos.close();
		} catch (IOException e) {
			// After a write error the possibly partial file is removed. A later get then finds no
			// file and returns null instead of reading a broken stream, and the error reaches the
			// caller wrapped in Exception.
			file.delete();
			throw new Exception(e);
		}
	}

	@SuppressWarnings("unchecked")
	public static List<String[]> getCourseAllFromLocal(Context context,
			String coursechildid) throws Exception {
		List<String[]> list = null;
		String dataDir = context.getFilesDir().getAbsolutePath();
		File file = new File(dataDir, CourseAll_NAME + coursechildid);
		try {
			// A missing file is not an error; the method returns null, which callers must treat as
			// an empty cache.
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				ObjectInputStream ois = new ObjectInputStream(fis);
				// This cast is unchecked: a List of another element type passes here and fails
				// only when its elements are used.
				list = (List<String[]>) ois.readObject();
				ois.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Each read error is printed and rethrown wrapped in a plain Exception, so callers
			// catch only one type.
			throw new Exception(e);
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
			throw new Exception(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new Exception(e);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new Exception(e);
		}
		return list;
	}

	public static void saveCourseInfoWriteToLocal(Context context,
			String content, String userId, String proid) throws Exception {
		String dataDir = context.getFilesDir().getAbsolutePath();
		// The name joins userId and proid with no separator; for example, user "7" and product "2"
		// give "CourseInfo_NAME72".
		File file = new File(dataDir, CourseInfo_NAME + userId + proid);
		try {
			if (!file.exists()) {
				file.createNewFile();
			} else {
				file.delete();
				file.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(file);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(content);
			oos.flush();
			oos.close();
		} catch (IOException e) {
			file.delete();
			throw new Exception(e);
		}
	}

	public static String getCourseInfoFromLocal(Context context, String userId,
			String proid) throws Exception {
		String content = null;
		String dataDir = context.getFilesDir().getAbsolutePath();
		File file = new File(dataDir, CourseInfo_NAME + userId + proid);
		try {
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				ObjectInputStream ois = new ObjectInputStream(fis);
				content = (String) ois.readObject();
				ois.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new Exception(e);
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
			throw new Exception(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new Exception(e);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new Exception(e);
		}
		return content;
	}

	public static void saveCourseListWriteToLocal(Context context,
			List<Course> list) throws Exception {
		String dataDir = context.getFilesDir().getAbsolutePath();
		// The file name contains no id, so each save replaces the single stored course list.
		File file = new File(dataDir, CourseList_NAME);
		try {
			if (!file.exists()) {
				file.createNewFile();
			} else {
				file.delete();
				file.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(file);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(list);
			oos.flush();
			oos.close();
		} catch (IOException e) {
			file.delete();
			throw new Exception(e);
		}
	}

	@SuppressWarnings("unchecked")
	public static List<Course> getCourseListFromLocal(Context context)
			throws Exception {
		List<Course> list = null;
		String dataDir = context.getFilesDir().getAbsolutePath();
		File file = new File(dataDir, CourseList_NAME);
		try {
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				ObjectInputStream ois = new ObjectInputStream(fis);
				list = (List<Course>) ois.readObject();
				ois.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new Exception(e);
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
			throw new Exception(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new Exception(e);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new Exception(e);
		}
		return list;
	}

	/**
	 * 
	 * @param list
	 *            将要保存的对象
	 * @param userid
	 *            用户ID
	 * */
	public static void saveMyCourseWriteToLocal(Context context,
			List<String[]> list, String userid) throws Exception {
		String dataDir = context.getFilesDir().getAbsolutePath();
		// One file per user id, named "MyCourseKey" followed by that id.
		File file = new File(dataDir, MyCourse_NAME + userid);
		try {
			if (!file.exists()) {
				file.createNewFile();
			} else {
				file.delete();
				file.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(file);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(list);
			oos.flush();
			oos.close();
		} catch (IOException e) {
			file.delete();
			throw new Exception(e);
		}
	}

	/**
	 * 
	 * @param userid
	 *            用户ID
	 * @return 返回本地List文件
	 * */
	@SuppressWarnings("unchecked")
	public static List<String[]> getMyCourseFromLocal(Context context,
			String userid) throws Exception {
		List<String[]> list = null;
		String dataDir = context.getFilesDir().getAbsolutePath();
		File file = new File(dataDir, MyCourse_NAME + userid);
		try {
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				ObjectInputStream ois = new ObjectInputStream(fis);
				list = (List<String[]>) ois.readObject();
				ois.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new Exception(e);
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
			throw new Exception(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new Exception(e);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new Exception(e);
		}
		return list;
	}

	/**
	 * 
	 * 添加购物车
	 * 
	 * 
	 * @param proid
	 * @param title
	 * @param content
	 * @param price
	 * @param context
	 * @return
	 */
	public static boolean addShopCard(String proid, String title,
			String content, String price, String buynum, String articleid,
			String coupon_page, String department, Context context) {
		boolean is_success = false;

		// Each entry is proid|title|content|price|buynum|articleid|coupon_page|department followed
		// by a comma.
		String myshopcard = getPreference(context, "myshopcard", "");
		// The first four fields identify an item. A new entry is appended only when no stored entry
		// starts with them.
		String newMyshopcard = proid + "|" + title + "|" + content + "|" + price;
		// The leading comma lets the first entry match as well, and the trailing "|" keeps a price
		// of 10 from matching a stored 100. For example, "1|t|c|10|" is not found in
		// ",1|t|c|100|2|...,".
		if (!("," + myshopcard).contains("," + newMyshopcard + "|")) {
			StringBuffer sb = new StringBuffer();
			sb.append(myshopcard);
			sb.append(newMyshopcard).append("|").append(buynum).append("|")
					.append(articleid).append("|").append(coupon_page)
					.append("|").append(department);
			sb.append(",");
			savePreference(context, "myshopcard", sb.toString());
			is_success = true;
		} else {

			// When the prefix is present, every entry starting with it has field 4, buynum,
			// increased. For example, a stored "2" plus a buynum of "3" becomes "5".
			String[] array = myshopcard.split(",");
			if (array != null && array.length > 0) {

				StringBuffer sc = new StringBuffer();
				for (int i = 0; i < array.length; i++) {

					String str = array[i];
					if (str.startsWith(newMyshopcard + "|")) {
						Log.i("999999999999999",
								"9999999999999999 addShopCard contains");
						String[] str_array = str.split("\\|");
						StringBuffer sb = new StringBuffer();
						for (int j = 0; j < str_array.length; j++) {
							// Index 4 is buynum in the eight-field layout. A non-numeric stored or
							// given count makes Integer.valueOf throw NumberFormatException out of
							// this method.
							if (j == 4) {
								String old_buynum_str = str_array[j];
								int add_buynum = Integer
										.valueOf(old_buynum_str)
										+ Integer.valueOf(buynum);
								sb.append(add_buynum);
								sb.append("|");
							} else {
								String item = str_array[j];
								sb.append(item);
								sb.append("|");
							}
						}
						// Drops the "|" that was added after the last field.
						String new_str = sb.deleteCharAt(sb.length() - 1)
								.toString();
						sc.append(new_str);
						sc.append(",");
					} else {
						sc.append(str);
						sc.append(",");
					}

				}
				// The whole cart is rewritten, with unmatched entries copied unchanged and kept in
				// their original order.
				savePreference(context, "myshopcard", sc.toString());
				is_success = true;
			} else {
				is_success = false;
			}

		}

		return is_success;
	}

	/**
	 * 获取我的购物车
	 * 
	 * @param context
	 *            上下文对象
	 * @return proid|title|content|price|buynum|articleid|coupon_page|department,...
	 */
	public static String getShopCard(Context context) {

		String myshopcard = getPreference(context, "myshopcard", "");
		return myshopcard;
	}

	/**
	 * 根据ID删除购物车中的一项 *
	 */
	public static boolean delShopCard(Context context, String itemid) {
		boolean is_success = false;
		String myshopcard = getPreference(context, "myshopcard", "");
		if (myshopcard != null) {
			// split drops the empty piece after the final comma, so each element is one whole
			// entry.
			String[] array = myshopcard.split(",");
			if (array != null && array.length > 0) {

				StringBuffer sc = new StringBuffer();
				for (int i = 0; i < array.length; i++) {

					String str = array[i];
					String[] temparray = str.split("\\|");
					String proid = temparray[0];
					// Every entry whose first field equals itemid is removed, so all entries with
					// that proid go. true is returned whenever the cart is rewritten, even if
					// nothing matched.
					if (!itemid.equals(proid)) {
						sc.append(str);
						sc.append(",");
					}

				}
				savePreference(context, "myshopcard", sc.toString());
				is_success = true;
			} else {
				is_success = false;
			}
		}

		return is_success;
	}

	/**
	 * Uses the same entry format and merge rule as addShopCard but stores the cart under the
	 * preference key shoppreferencename, so separate carts can exist side by side.
	 */
	public static boolean addShopCardTemp(String proid, String title,
			String content, String price, String buynum, String articleid,
			String coupon_page, String department, Context context,
			String shoppreferencename) {
		boolean is_success = false;

		String myshopcard = getPreference(context, shoppreferencename, "");
		String newMyshopcard = proid + "|" + title + "|" + content + "|" + price;
		// Here the match is a plain substring test on the four joined fields, with no comma added
		// before them and no "|" added after them.
		if (!myshopcard.contains(newMyshopcard)) {
			StringBuffer sb = new StringBuffer();
			sb.append(myshopcard);
			sb.append(newMyshopcard).append("|").append(buynum).append("|")
					.append(articleid).append("|").append(coupon_page)
					.append("|").append(department);
			sb.append(",");
			savePreference(context, shoppreferencename, sb.toString());
			is_success = true;
		} else {

			String[] array = myshopcard.split(",");
			if (array != null && array.length > 0) {

				StringBuffer sc = new StringBuffer();
				for (int i = 0; i < array.length; i++) {

					String str = array[i];
					// Each entry that contains the four joined fields has its buynum increased by
					// the given amount.
					if (str.contains(newMyshopcard)) {
						Log.i("999999999999999",
								"9999999999999999 addShopCard contains");
						String[] str_array = str.split("\\|");
						StringBuffer sb = new StringBuffer();
						for (int j = 0; j < str_array.length; j++) {
							if (j == 4) {
								String old_buynum_str = str_array[j];
								int add_buynum = Integer
										.valueOf(old_buynum_str)
										+ Integer.valueOf(buynum);
								sb.append(add_buynum);
								sb.append("|");
							} else {
								String item = str_array[j];
								sb.append(item);
								sb.append("|");
							}
						}
						String new_str = sb.deleteCharAt(sb.length() - 1)
								.toString();
						sc.append(new_str);
						sc.append(",");
					} else {
						sc.append(str);
						sc.append(",");
					}

				}
				savePreference(context, shoppreferencename, sc.toString());
				is_success = true;
			} else {
				is_success = false;
			}

		}

		return is_success;
	}

	public static String getShopCardTemp(Context context, String shoppreferencename) {

		// Returns an empty string when nothing has been saved under that key.
		String myshopcard = getPreference(context, shoppreferencename, "");
		return myshopcard;
	}
	
	
	public static void saveErrorPracticeWriteToLocal(Context context, HashMap<Integer,Exam> errorQuestionAll,String proid) throws Exception {
		String dataDir = context.getFilesDir().getAbsolutePath();
		// One error-question map per product id, named "errorPractice" followed by proid.
		File file = new File(dataDir, ERROR_PRACTICE_NAME + proid);
		try {
			if (!file.exists()) {
				file.createNewFile();
			} else {
				file.delete();
				file.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(file);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(errorQuestionAll);
			oos.flush();
			oos.close();
		} catch (IOException e) {
			file.delete();
			throw new Exception(e);
		}
	}

	/**
	 * 
	 * @param proid
	 *            产品ID
	 * @return 返回本地保存的错题集合
	 * */
	@SuppressWarnings("unchecked")
	public static HashMap<Integer,Exam> getErrorPracticeFromLocal(Context context,String proid) throws Exception {
		HashMap<Integer,Exam> map = null;
		String dataDir = context.getFilesDir().getAbsolutePath();
		File file = new File(dataDir, ERROR_PRACTICE_NAME + proid);
		try {
			// A missing file gives null rather than an empty map.
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				ObjectInputStream ois = new ObjectInputStream(fis);
				map = (HashMap<Integer,Exam> ) ois.readObject();
				ois.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new Exception(e);
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
			throw new Exception(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new Exception(e);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new Exception(e);
		}
		return map;
	}
}
