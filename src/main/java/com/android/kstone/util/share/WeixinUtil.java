package com.android.kstone.util.share;

/**
 * 微信相关对象
 * 
 */
public class WeixinUtil {
	/**
	 * 微信开放平台AppID
	 */
	public static String APP_ID = "YOUR_WEIXIN_APP_ID";
	/**
	 * 微信开放平台secret
	 */
	public static String APP_Secret = "YOUR_WEIXIN_APP_SECRET";
}
