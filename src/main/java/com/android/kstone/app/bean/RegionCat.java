/*
 * Plain region category record; all fields are public with no accessors.
 */
package com.android.kstone.app.bean;

public class RegionCat {
	public int id;
	public String masterid;
	public String masterlabel;
	public String codename;

}
