/*
 * Plain department record whose public fields are read and written directly.
 */
package com.android.kstone.app.bean;

/**
 * 
 * 部门
 */
public class Department {
	public int id;
	public String islastnode;
	public String tbcorgid;
	public String typecode;
	public String departname;
	public String departdesc;
}
