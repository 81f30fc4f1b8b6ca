/*
 * Builds the page-1 banner list URL by appending its path to Constant.URL.
 */
package com.android.kstone.req;

import com.android.kstone.http.Constant;

public class HomeInfoReq {

	public static String getAdList(){
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.URL);
		sb.append("qsjy/other/getappbanner.do?page=1");
		return sb.toString();
	}
	
}
