package com.android.kstone.app.bean;

public class Practice {

	/**
	 * 练习课后题
	 */
	private String questiontitle;// 题目
	private String questiontype;// 题型
	private String resultexplain;// 题解析
	
}
