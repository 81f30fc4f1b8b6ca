/*
 * Builds request data for the gift exchange and delivery address endpoints. Every method is static
 * and keeps no state, and each call returns a fresh object or string. All but getAdList2 return a
 * RequestParams of key/value pairs, and the caller picks the URL to send them to. getAdList2
 * instead returns a full GET URL made from Constant.URL. The default Constant.URL ends in a slash,
 * which the appended path relies on because the path has no leading slash.
 */
package com.android.kstone.req;

import com.android.kstone.http.Constant;
import com.android.kstone.http.RequestParams;

public class ConvertReq {
	
	/**
	 * The int paging values are turned into decimal text, so pageNum 1 and pageSize 20 become "1"
	 * and "20". searchWord goes in as given.
	 */
	public static RequestParams getGiftList(int type,int pageNum,int pageSize,String searchWord){
		RequestParams params = new RequestParams();
		params.put("type", String.valueOf(type));
		params.put("pageNum", String.valueOf(pageNum));
		params.put("pageSize", String.valueOf(pageSize));
		params.put("searchWord", searchWord);
		return params;
	}
	
	
	
	public static RequestParams getGiftDetail(String giftId,String userId,String password){
		RequestParams params = new RequestParams();
		// giftId and userId are already Strings, so String.valueOf changes only a null, which
		// becomes the four-letter text "null" instead of passing null on.
		params.put("giftId", String.valueOf(giftId));
		params.put("userId", String.valueOf(userId));
		params.put("password", password);
		return params;
	}
	
	
	/**
	 * Takes the province, city and area as names only and sends no ids for them, unlike
	 * editUserAddress, which sends both.
	 */
	public static RequestParams exchangeGift(String giftJson,String userId,String password,String receiveName,String receivePhone,
			String zipCode,String provincename,String cityname,String areaname,String address){
		RequestParams params = new RequestParams();
		params.put("giftJson", giftJson);
		params.put("userId", userId);
		params.put("password", password);
		params.put("receiveName", receiveName);
		params.put("receivePhone", receivePhone);
		params.put("zipCode", zipCode);
		params.put("provincename", provincename);
		params.put("cityname", cityname);
		params.put("areaname", areaname);
		params.put("address", address);
		
		return params;
	}
	
	
	public static RequestParams getUserAddress(String userId,String password){
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("password", password);
		return params;
	}
	
	
	public static RequestParams editUserAddress(String userId,String id,String password,String receiveName,String receivePhone,
			String zipCode ,String provinceId ,String cityId ,String areaId,String provincename,String cityname,String areaname,
			String address,String isDefault){
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("id", id);
		params.put("password", password);
		params.put("receiveName", receiveName);
		params.put("receivePhone", receivePhone);
		params.put("zipCode", zipCode);
		params.put("provinceId", provinceId);
		params.put("cityId", cityId);
		params.put("areaId", areaId);
		params.put("provincename", provincename);
		params.put("cityname", cityname);
		params.put("areaname", areaname);
		params.put("address", address);
		params.put("isDefault", isDefault);
		return params;
	}
	
	/**
	 * Same three keys as deleteUserAddress, with the int id sent as decimal text. Only the
	 * endpoint the caller posts to tells the two apart.
	 */
	public static RequestParams setUserAddressDefault(int id ,String userId,String password){
		RequestParams params = new RequestParams();
		params.put("id", String.valueOf(id));
		params.put("userId", userId);
		params.put("password", password);
		return params;
	}
	
	public static RequestParams deleteUserAddress(int id ,String userId,String password){
		RequestParams params = new RequestParams();
		params.put("id", String.valueOf(id));
		params.put("userId", userId);
		params.put("password", password);
		return params;
	}
	
		
	/**
	 * Same banner endpoint as HomeInfoReq.getAdList, but with page=2 instead of page=1.
	 */
	public static String getAdList2(){
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/other/getappbanner.do?page=2");
		return sb.toString();
	}
	
}
