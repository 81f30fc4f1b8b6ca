/*
 * Builds GET URLs for the review endpoints by appending a path and query pairs to Constant.URL.
 * Each method is static and independent, and int ids appear in the query as decimal text.
 */
package com.android.kstone.req;

import android.util.Log;

import com.android.kstone.http.Constant;

public class TestingInfoReq {

	public static String getTestingList(String userid,String password,int proid){
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/review/getproreviewlist.do?userid=").append(userid);
		sb.append("&password=").append(password);
		// proid is optional here: a value of 0 or below leaves the key out, so proid 0 yields only
		// userid and password.
		if(proid>0)
		sb.append("&proid=").append(proid);
		return sb.toString();
	}
	
	
	public static String getproreviewinfo(String userid,String password,int proid,int reviewid){
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/review/getproreviewinfo.do?userid=").append(userid);
		sb.append("&password=").append(password);
		sb.append("&proid=").append(proid);
		sb.append("&reviewid=").append(reviewid);
		return sb.toString();
	}
	
	public static String getproreviewbyid(String userid,String password,int proid,int reviewid,int loadresult){
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/review/getproreviewbyid.do?userid=").append(userid);
		sb.append("&password=").append(password);
		sb.append("&proid=").append(proid);
		sb.append("&reviewid=").append(reviewid);
		sb.append("&loadresult=").append(loadresult);
		
		// Logs the three ids at error level under the tag Test. The returned URL does not depend
		// on it.
		Log.e("Test", "getproreviewbyid proid:" + proid + " reviewid:" + reviewid + " loadresult:" + loadresult);
		
		return sb.toString();
	}
	
	/**
	 * result and answerminute are Strings and are appended unchanged, so any escaping falls to the
	 * caller.
	 */
	public static String getproreviewresult(String userid,String password,int proid,int reviewid,String result,String answerminute){
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/review/getproreviewresult.do?userid=").append(userid);
		sb.append("&password=").append(password);
		sb.append("&proid=").append(proid);
		sb.append("&reviewid=").append(reviewid);
		sb.append("&result=").append(result);
		sb.append("&answerminute=").append(answerminute);
		return sb.toString();
	}
	
	
}
