/*
 * Holds one order's fields for the order lists and detail views. Every field except the two int
 * flags is a string passed through unchanged, so prices, quantities and times keep the format they
 * were set with, such as ordertime already carrying its "订单时间:" prefix. CourseOrderAdapter shows
 * title, score, ordertime and url, and DuihuanAdapter reuses that row and appends "积分" to score.
 */
package com.android.kstone.app.bean;

/**
 * 订单：课程订单（type 1）或兑换订单（type 2）
 */
public class Order {
	private String id;// 订单id
	private String projectid;// 课程id
	private String title;// 课程名称或奖品名称
	private String content;
	/**
	 * Stored as text, so "99" and "99.00" stay different and no arithmetic is done here.
	 */
	private String score;// 价格或兑换积分
	private String ordertime;// "订单时间:..."
	private String url;// 图片
	private String username;// 收货人
	private String phone;
	private String address;
	/**
	 * The quantity is kept as text; parse it before comparing or adding.
	 */
	private String awardlimit;// 数量
	private String createtime;
	private String code;// 兑换码
	private String deliverytime;// 发货时间
	private String deliveryremark;// 发货备注
	/**
	 * These are plain ints with no constants or checks here, so any value can be set.
	 */
	private int isqoupon;// 是否券
	private int isdelivery;// 是否已发货

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProjectid() {
		return projectid;
	}

	public void setProjectid(String projectid) {
		this.projectid = projectid;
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

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAwardlimit() {
		return awardlimit;
	}

	public void setAwardlimit(String awardlimit) {
		this.awardlimit = awardlimit;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDeliverytime() {
		return deliverytime;
	}

	public void setDeliverytime(String deliverytime) {
		this.deliverytime = deliverytime;
	}

	public String getDeliveryremark() {
		return deliveryremark;
	}

	public void setDeliveryremark(String deliveryremark) {
		this.deliveryremark = deliveryremark;
	}

	public int getIsqoupon() {
		return isqoupon;
	}

	public void setIsqoupon(int isqoupon) {
		this.isqoupon = isqoupon;
	}

	public int getIsdelivery() {
		return isdelivery;
	}

	public void setIsdelivery(int isdelivery) {
		this.isdelivery = isdelivery;
	}
}
