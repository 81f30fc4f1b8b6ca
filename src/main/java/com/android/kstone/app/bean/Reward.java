/*
 * Holds one entry of the points record as text: the time, a description, the running balance, the
 * type, and the signed change such as "+10" or "-5". Only createtime, integralinfo and
 * integralvalue can be read back through getters.
 */
package com.android.kstone.app.bean;

/**
 * 积分记录（奖励明细）
 */
public class Reward {
	private String id;
	private String createtime;// 时间
	private String integralinfo;// 说明
	private String integraltotal;// 积分余额
	private String integraltype;// 类型
	/**
	 * The sign is part of the text, so telling a gain from a loss means checking the first
	 * character rather than a number.
	 */
	private String integralvalue;// 积分变动，如"+10"、"-5"
	private String title;
	private String score;
	private String ordertime;
	private String url;

	public void setId(String id) {
		this.id = id;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getIntegralinfo() {
		return integralinfo;
	}

	public void setIntegralinfo(String integralinfo) {
		this.integralinfo = integralinfo;
	}

	public void setIntegraltotal(String integraltotal) {
		this.integraltotal = integraltotal;
	}

	public void setIntegraltype(String integraltype) {
		this.integraltype = integraltype;
	}

	public String getIntegralvalue() {
		return integralvalue;
	}

	public void setIntegralvalue(String integralvalue) {
		this.integralvalue = integralvalue;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
