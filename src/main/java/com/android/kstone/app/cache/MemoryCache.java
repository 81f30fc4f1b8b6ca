/*
 * Keeps answer state and settings in static fields, so every screen in the process shares the same
 * maps, keyed by question number, until someone clears them.
 */
package com.android.kstone.app.cache;

import java.util.HashMap;

/**
 * 内存缓存
 * 
 */
public class MemoryCache {
	/**单选题自动存储答案(第几道题,答案)*/
	public static HashMap<Integer,Integer> singleSelectAnswer=new HashMap<Integer,Integer>(); 
	/**多选题自动存储答案(第几道题,第几个选项,选过该答案否)*/
	public static HashMap<Integer,HashMap<Integer,Integer>> mutiSelectAnswer=new HashMap<Integer,HashMap<Integer,Integer>>();
	/**考试后查看时保存是否已回答(第几道题,选择)*/
	public static HashMap<Integer,Integer> answered=new HashMap<Integer,Integer>();
	/**save see answered for rebuild the status*/
	public static HashMap<Integer,Integer> save_see_answered=new HashMap<Integer,Integer>();
	/** 存储视频的路径 */
	public static final String prevideopath="/sdcard/kstone_video/";
	/**
	 * Static flag that starts false and stays set until some caller resets it.
	 */
	public static boolean isUpdateCommentNum = false;
}
