/*
 * Builds requests for the course center, course review and study progress endpoints. Methods
 * returning String give a complete GET URL: Constant.URL, then a path with no leading slash, then
 * query pairs appended exactly as passed. A null String therefore appears as the text "null", and
 * any escaping must be done before the call. Methods returning RequestParams only collect
 * key/value pairs for a request the caller sends. Nothing is shared between calls except the read
 * of Constant.URL, so they can be called in any order.
 */
package com.android.kstone.req;

import android.util.Log;

import com.android.kstone.http.Constant;
import com.android.kstone.http.RequestParams;

public class CourseInfoReq {

	public static String getCourseInfo(){
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/coursecenter/getcoursesort.do");
		return sb.toString();
	}
	
	/**
	 * Takes pageSize before pageNum, the reverse of getmycollect. Both are int, so swapped
	 * arguments still compile and callers must match this order.
	 */
	public static String getMyCourse(String userid,String password,int pageSize,int pageNum){
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/coursecenter/getmycourse.do?userid=").append(userid);
		sb.append("&password=").append(password);
		sb.append("&pageSize=").append(pageSize);
		sb.append("&pageNum=").append(pageNum);
		return sb.toString();
	}
	
	public static String getCourseListByCate(String userid,String categoryid,int pageSize,int pageNum){
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/coursecenter/getcourselistbycate.do?categoryid=").append(categoryid);
		sb.append("&userid=").append(userid);
		// The same user id is sent under both spellings, userid and userId.
		sb.append("&userId=").append(userid);
		sb.append("&pageSize=").append(pageSize);
		sb.append("&pageNum=").append(pageNum);
		return sb.toString();
	}
	
	public static String courseInfo(String userid,String password,int proid){
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/coursecenter/courseinfo.do?userid=").append(userid);
		sb.append("&password=").append(password);
		sb.append("&proid=").append(proid);
		return sb.toString();
	}
	
	
	public static String getproreviewbytype(int proid,String userid,String password,String ownertype,String ownername){
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/review/getproreviewbytype.do?proid=").append(proid);
		sb.append("&userid=").append(userid);
		sb.append("&password=").append(password);
		sb.append("&ownertype=").append(ownertype);
		sb.append("&ownername=").append(ownername);
		return sb.toString();
	}
	
	/**
	 * showcount goes out as decimal text, and coursename is passed as given.
	 */
	public static RequestParams courseSearch(String coursename,int showcount){
		
		RequestParams params = new RequestParams();
		params.put("coursename", coursename);
		params.put("showcount", String.valueOf(showcount));
		
		return params;
		
	}
		
	public static String courseCollect(String userid,String password,String recolid,String coltype){
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/coursecenter/coursecollect.do?userid=").append(userid);
		sb.append("&password=").append(password);
		sb.append("&recolid=").append(recolid);
		sb.append("&coltype=").append(coltype);
		
		// Writes recolid and coltype to logcat under a fixed tag as a side effect. The returned
		// URL does not depend on it.
		Log.i("9999999999999999999999", "9999999999999999 ConvertDetailActivity courseCollect recolid:" + recolid + " coltype:" + coltype);
		
		return sb.toString();
	}
	
	/**
	 * Takes the same four values and builds the same query as courseCollect, but against
	 * coursecollectre.do.
	 */
	public static String coursecollectre(String userid,String password,String recolid,String coltype){
		
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/coursecenter/coursecollectre.do?userid=").append(userid);
		sb.append("&password=").append(password);
		sb.append("&recolid=").append(recolid);
		sb.append("&coltype=").append(coltype);
		
		return sb.toString();
		
	}
	
	/**
	 * Takes pageNum before pageSize, the reverse of getMyCourse, and the query lists them in that
	 * same order.
	 */
	public static String getmycollect(String userid,String password,String type,int pageNum,int pageSize){
		
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/usercenter/getmycollect.do?userid=").append(userid);
		sb.append("&password=").append(password);
		sb.append("&type=").append(type);
		sb.append("&pageNum=").append(pageNum);
		sb.append("&pageSize=").append(pageSize);
		return sb.toString();
	}
	
	public static String coursecomment(String userid,String password,int comstar,String proid){
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/coursecenter/coursecomment.do?userid=").append(userid);
		sb.append("&password=").append(password);
		sb.append("&comstar=").append(comstar);
		sb.append("&proid=").append(proid);
		return sb.toString();
	}
	
	
	
	
	
	
	
	/**
	 * Carries the same five values as getproreviewbytype, but as form fields instead of a URL,
	 * with proid as decimal text.
	 */
	public static RequestParams getProreviewByType(int proid,String userId,String password,String ownertype,String ownername){
		RequestParams params = new RequestParams();
		params.put("proid", String.valueOf(proid));
		params.put("userid", userId);
		params.put("password", password);
		params.put("ownertype", ownertype);
		params.put("ownername", ownername);
		return params;
	}
	
	public static RequestParams getProreviewShort(int proid,String userId,String password){
		RequestParams params = new RequestParams();
		params.put("proid", String.valueOf(proid));
		params.put("userid", userId);
		params.put("password", password);
		return params;
	}
	
	/**
	 * Carries the same three keys as getProreviewShort. Only the endpoint the caller uses
	 * separates them.
	 */
	public static RequestParams getProreviewFocus(int proid,String userId,String password){
		RequestParams params = new RequestParams();
		params.put("proid", String.valueOf(proid));
		params.put("userid", userId);
		params.put("password", password);
		return params;
	}
	
	/**
	 * Besides the five ids and minstudytime, adds exactly one progress key. It sends
	 * iscomplete="1" when the flag is set, or when studytimetemp has reached minstudytime and is
	 * above zero. Otherwise it sends studytime holding studytimetemp.
	 */
	public static RequestParams updscoProgress(String userId,String password,String proid,String courseid,String scoid,long minstudytime,
			long studytime,boolean iscomplete,long studytimetemp){
		
		Log.i("6666666666666666666","666666666666 RequestParams1 studytimetemp:" +  studytimetemp);
		
		Log.i("6666666666666666666","666666666666 RequestParams1 studytime:" +  studytime);
		
		Log.i("6666666666666666666","666666666666 RequestParams1 minstudytime:" + minstudytime);
		
		RequestParams params = new RequestParams();
		
		params.put("userid", userId);
		params.put("password", password);
		params.put("proid", proid);
		params.put("courseid", courseid);
		params.put("scoid", scoid);
		params.put("minstudytime", String.valueOf(minstudytime));
		// A completion flag set by the caller wins over any time comparison.
		if(iscomplete){
			params.put("iscomplete", "1");
		}else{
			if(studytimetemp>=minstudytime){
				// The > 0 check keeps a zero minimum with zero time from counting as complete.
				// With minstudytime 0 and studytimetemp 0 it sends studytime "0", while 300 and
				// 320 send iscomplete "1".
				if(studytimetemp>0){
					params.put("iscomplete", "1");
				}else{
					params.put("studytime", String.valueOf(studytimetemp));
				}
			}else{
				// Below the minimum, for example 120 against 300, the elapsed value goes out as
				// studytime and no iscomplete key is added.
				params.put("studytime", String.valueOf(studytimetemp));
			}
		}
		
		
		
		return params;
	}
	
	
	/**
	 * Builds the same keys through the same branches as updscoProgress, and only the log label
	 * differs. The two stay in step only if they are edited together.
	 */
	public static RequestParams updscoNoThirdProgress(String userId,String password,String proid,String courseid,String scoid,long minstudytime,
			long studytime,boolean iscomplete,long studytimetemp){
		
		Log.i("6666666666666666666","666666666666 RequestParams2 studytimetemp:" +  studytimetemp);
		
		Log.i("6666666666666666666","666666666666 RequestParams2 studytime:" +  studytime);
		
		Log.i("6666666666666666666","666666666666 RequestParams2 minstudytime:" + minstudytime);
		
		RequestParams params = new RequestParams();
		
		params.put("userid", userId);
		params.put("password", password);
		params.put("proid", proid);
		params.put("courseid", courseid);
		params.put("scoid", scoid);
		
		params.put("minstudytime", String.valueOf(minstudytime));
		if(iscomplete){
			params.put("iscomplete", "1");
		}else{
			if(studytimetemp >= minstudytime){
				if(studytimetemp>0){
					params.put("iscomplete", "1");
				}else{
					params.put("studytime", String.valueOf(studytimetemp));
				}
			}else{
				params.put("studytime", String.valueOf(studytimetemp));
			}
		}
		
		return params;
	}
	
	
	/**
	 * Targets courseclass.do with the three ids appended as given. proid, chapterid and classid
	 * are also written to logcat.
	 */
	public static String courseClick(String userid,String password,String proid,String chapterid,String classid){
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/coursecenter/courseclass.do?userid=").append(userid);
		sb.append("&password=").append(password);
		sb.append("&proid=").append(proid);
		sb.append("&chapterid=").append(chapterid);
		sb.append("&classid=").append(classid);
		
		Log.i("9999999999999999999999", "classid ConvertDetailActivity courseCollect proid:" + proid + " chapterid:" + chapterid + " classid:" + classid);
		
		return sb.toString();
	}
	
}
