/*
 * A plain holder for one grid entry; HomeGridViewAdpater reads only itembg, while
 * MeGridViewAdapter also passes id to TextView.setText as a string resource id.
 */
package com.android.kstone.app.bean;

/**
 * 宫格菜单项：图标、id（序号或文字资源id）、附加内容。
 */
public class HomeGridItem {
	private int id;
	private int itembg;// 图标资源id
	private String detail;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getItembg() {
		return itembg;
	}

	public void setItembg(int itembg) {
		this.itembg = itembg;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
