package com.android.kstone.http;

/**
 * @Description 常量
 */
public class Constant {
	
	/**
	 * 服务器地址，可用系统属性kstone.url指定
	 */
	public static final String URL = System.getProperty("kstone.url", "http://203.0.113.10:81/");
}
