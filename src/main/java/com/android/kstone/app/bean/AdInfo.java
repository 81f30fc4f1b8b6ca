/*
 * Holds one carousel ad as the setters fill it. The title, picture address and link address are
 * read back through getters. The start and end times stay as the strings given, without parsing or
 * checks.
 */
package com.android.kstone.app.bean;

/**
 * 广告（轮播图）
 */
public class AdInfo {
	private int id;
	private String title;
	private String starttime;
	private String endtime;
	private String picurl;// 图片地址
	private String linkvalue;// 点击打开的地址

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getLinkvalue() {
		return linkvalue;
	}

	public void setLinkvalue(String linkvalue) {
		this.linkvalue = linkvalue;
	}
}
