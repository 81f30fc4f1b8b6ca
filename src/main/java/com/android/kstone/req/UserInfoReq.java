/*
 * Builds requests for the account, profile, order, points and messaging endpoints. Most methods
 * return a full GET URL made of Constant.URL, a path and query pairs appended as given. saveInfo
 * and paycourseorder instead return RequestParams for the caller to send. No state is kept, so
 * calls are independent, and a null String argument shows up in a URL as the text "null".
 */
package com.android.kstone.req;

import android.text.TextUtils;
import android.util.Log;

import com.android.kstone.http.Constant;
import com.android.kstone.http.RequestParams;

public class UserInfoReq {
	
	/**
	 * The login name goes out under the key userphone, as it does in regist and resetPass.
	 */
	public static String login(String username,String password){
		
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/usercenter/userlogin.do?userphone=").append(username);
		sb.append("&password=").append(password);
		return sb.toString();
		
	}
	
	public static String getVarcode(String mobile){
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/usercenter/getregverifycode.do?userphone=").append(mobile);
		return sb.toString();
	}
	
	/**
	 * Yields exactly the same URL as checkuserphone for the same number.
	 */
	public static String getVarcode2(String mobile){
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/usercenter/checkuserphone.do?userphone=").append(mobile);
		return sb.toString();
	}
	
	
	/**
	 * Sends the phone, password and verifycode together in one GET query.
	 */
	public static String regist(String username,String password,String verifycode){
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/usercenter/userregister.do?userphone=").append(username);
		sb.append("&password=").append(password);
		sb.append("&verifycode=").append(verifycode);
		return sb.toString();
	}
	
	
	/**
	 * Same shape as getVarcode, but against getfgtverifycode.do.
	 */
	public static String getFVarcode(String mobile){
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/usercenter/getfgtverifycode.do?userphone=").append(mobile);
		return sb.toString();
	}
	
	public static String resetPass(String username,String password,String verifycode){
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/usercenter/resetpassword.do?userphone=").append(username);
		sb.append("&password=").append(password);
		sb.append("&verifycode=").append(verifycode);
		return sb.toString();
	}
	
	public static String getsyscode(String codename){
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/usercenter/getsyscode.do?codename=").append(codename);
		return sb.toString();
		
	}
	
	public static String getdepart(String departname){
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/usercenter/getorgdepart.do?departname=").append(departname);
		// showroot=1 is fixed and is always added after the department name.
		sb.append("&showroot=1");
		return sb.toString();
		
	}
	
	
	public static String getAddr(String seltype,String selid){
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/usercenter/getaddress.do?seltype=").append(seltype);
		// TextUtils.isEmpty treats null and "" alike, so getAddr("1", null) and getAddr("1", "")
		// both stop after seltype. Any other text adds selid.
		if(!TextUtils.isEmpty(selid)){
			sb.append("&selid=").append(selid);
		}
		return sb.toString();
		
	}
	
	
	/**
	 * 
	 * @param userid
	 * @param password
	 * @param realname
	 * @param nickname
	 * @param sex
	 * @param headpic --不传
	 * @param birthday
	 * @param cardtype
	 * @param cardno
	 * @param education
	 * @param orgid
	 * @param provinceid
	 * @param cityid
	 * @param areaid
	 * @param provincename
	 * @param cityname
	 * @param areaname
	 * @param address
	 * @param email
	 * @param txtUpLoad --为空时不传
	 * @return
	 */
	public static RequestParams saveInfo(String userid,String password,String realname,String nickname,String sex,String headpic,
			String birthday,String cardtype,String cardno,String education,String orgid,String provinceid,String cityid,String areaid,
			String provincename,String cityname,String areaname,String address,String email,String txtUpLoad){
		
		// Eighteen keys are always set, each named after its parameter, whatever their values.
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("password", password);
		params.put("realname", realname);
		params.put("nickname", nickname);
		params.put("sex", sex);
		params.put("birthday", birthday);
		params.put("cardtype", cardtype);
		params.put("cardno", cardno);
		params.put("education", education);
		params.put("orgid", orgid);
		params.put("provinceid", provinceid);
		params.put("cityid", cityid);
		params.put("areaid", areaid);
		params.put("provincename", provincename);
		params.put("cityname", cityname);
		params.put("areaname", areaname);
		params.put("address", address);
		params.put("email", email);
		
		if(!TextUtils.isEmpty(txtUpLoad))
		params.put("txtUpLoad", txtUpLoad);
		
		return params;
	}
	
	
	
	public static String checkuserphone(String userphone){
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/usercenter/checkuserphone.do?userphone=").append(userphone);
		return sb.toString();
		
		
	}
	
	/**
	 * The org id comes first in the query, then userid, and no password is sent.
	 */
	public static String getOrgCourse(String orgid,String userid){
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/coursecenter/getorgcourse.do?orgid=").append(orgid);
		sb.append("&userid=").append(userid);
		
		// Logs the whole built URL, including userid, to logcat before returning it.
		Log.i("66666666666666666666666666666666666", "6666666666666666666666666666 orgid sb:" + sb.toString());
		
		return sb.toString();
	}
	
	
	/**
	 * Built by plain concatenation rather than a StringBuilder, with the same result shape. proids
	 * is sent as one value, in whatever form the caller joined it.
	 */
	public static String signupproject(String proids,String userid,String password){
		
		return Constant.URL + "qsjy/coursecenter/signupproject.do?proids=" + proids + "&userid=" + userid + "&password=" + password;
		
	}
	
	
	/**
	 * Unlike most methods in this class, returns form fields, so the caller chooses the endpoint.
	 */
	public static RequestParams paycourseorder(String orderid,String userid,String password){
		RequestParams params = new RequestParams();
		params.put("orderid", orderid);
		params.put("userid", userid);
		params.put("password", password);
		return params;
	}
	
	/**
	 * vertype is fixed at a, and only vername varies between calls.
	 */
	public static String versionlist(String vername){
		return Constant.URL + "qsjy/other/versionlist.do?vertype=a&vername=" +vername;
	}
	
	
	/**
	 * Takes pageNum before pageSize, as getmyintegralinfo does but getmymessage does not. Both are
	 * int, so a swap compiles silently.
	 */
	public static String getmyorder(String userid,String password,String type,int pageNum,int pageSize){
		
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/usercenter/getmyorder.do?userid=").append(userid);
		sb.append("&password=").append(password);
		sb.append("&type=").append(type);
		sb.append("&pageSize=").append(pageSize);
		sb.append("&pageNum=").append(pageNum);
		return sb.toString();
		
	}
	
	
	/**
	 * Same parameters and key order as getmyorder, but against getmyintegralinfo.do.
	 */
	public static String getmyintegralinfo(String userid,String password,String type,int pageNum,int pageSize){
		
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/usercenter/getmyintegralinfo.do?userid=").append(userid);
		sb.append("&password=").append(password);
		sb.append("&type=").append(type);
		sb.append("&pageSize=").append(pageSize);
		sb.append("&pageNum=").append(pageNum);
		return sb.toString();
		
	}
	
	
	/**
	 * Takes pageSize before pageNum, the reverse of getmyorder and getmyintegralinfo.
	 */
	public static String getmymessage(String userid,String password,int pageSize,int pageNum){
		
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/usercenter/getmymessage.do?userid=").append(userid);
		sb.append("&password=").append(password);
		sb.append("&pageSize=").append(pageSize);
		sb.append("&pageNum=").append(pageNum);
		return sb.toString();
		
	}
	
	/**
	 * integral is a String and goes out unchanged, so any number formatting is done by the caller.
	 */
	public static String transferintegral(String userid,String password,String reuserphone,String integral){
		
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/usercenter/transferintegral.do?userid=").append(userid);
		sb.append("&password=").append(password);
		sb.append("&reuserphone=").append(reuserphone);
		sb.append("&integral=").append(integral);
		return sb.toString();
		
	}
	
	
	/**
	 * Uses the key userId with a capital I, unlike the userid used elsewhere in this class, and
	 * sends the code under codeContent.
	 */
	public static String scanCode(String userid,String password,String code){
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/gift/scanCode.do?userId=").append(userid);
		sb.append("&password=").append(password);
		sb.append("&codeContent=").append(code);
		return sb.toString();
	}
	
	
}
