/*
 * Holds one course category with its child categories as string arrays. It supports Java
 * serialization, so a category list can be stored to a file and read back.
 */
package com.android.kstone.app.bean;

import java.io.Serializable;

/**
 * 课程分类及其子分类。Serializable: KStonePreference keeps the list in a file.
 */
public class Course implements Serializable {

	/**
	 * Fixed so that files already written keep deserializing as long as field changes stay
	 * compatible with Java serialization.
	 */
	private static final long serialVersionUID = 1L;

	private String categoryid;// 分类id
	private String categoryname;// 分类名称
	private String[] childcategoryid;// 子分类id，没有子分类时为null
	private String[] childcategoryname;// 子分类名称

	public String getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public String getCategoryname() {
		return categoryname;
	}

	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}

	/**
	 * Returns the stored array itself, so changes made by a caller change this object.
	 */
	public String[] getChildcategoryid() {
		return childcategoryid;
	}

	public void setChildcategoryid(String[] childcategoryid) {
		this.childcategoryid = childcategoryid;
	}

	public String[] getChildcategoryname() {
		return childcategoryname;
	}

	public void setChildcategoryname(String[] childcategoryname) {
		this.childcategoryname = childcategoryname;
	}
}
