package com.android.kstone.http;

/**
 * @Description 常量
 */
public class Constant {
	
	public static final String URL = "http://203.0.113.10:81/";
}
