/*
 * User profile record with public fields. Every String field starts as an empty string rather than
 * null, so readers need no null check unless a field is reassigned.
 */
package com.android.kstone.app.bean;

public class User {
	public int id;
	public String userid = "";// id
	public String password = "";// 密码
	public String realname = "";// 真名
	public String nickname = "";// 昵称
	public String sex = "";
	public String headpic = "";
	public String birthday = "";
	public String cardtype = "";// 证件类型
	public String cardno = "";// 证件号码
	public String education = "";
	public String orgid = "";
	public String provinceid = "";
	public String cityid = "";
	public String areaid = "";
	public String provincename = "";// 省
	public String cityname = "";// 市
	public String areaname = "";
	public String address = "";
	public String email = "";
	public String userphone = "";
	public String integraltotal = "";
	/**
	 * Starts false, and nothing in this class changes it, so callers must set it themselves.
	 */
	public boolean isLogin=false;
}
