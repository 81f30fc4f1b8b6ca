/*
 * Holds one favorited goods item as plain strings: id, name, description, required score, validity
 * window and picture address. Nothing is parsed or checked, so a score such as "120" or a time
 * string reaches the UI exactly as it was set.
 */
package com.android.kstone.app.bean;

/**
 * 收藏的商品
 */
public class GoodVerb {
	private String id;
	private String title;// 商品名
	private String content;
	private String score;// 积分
	private String begintime;// 开始时间
	private String endtime;// 结束时间
	private String url;// 图片

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getBegintime() {
		return begintime;
	}

	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
