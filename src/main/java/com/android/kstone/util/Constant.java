package com.android.kstone.util;

/**
 * Shared numeric codes. Every comparison against these values depends on them staying unchanged.
 */
public class Constant {

	// 产品类型
	public static final int PROID = 2;

	// 试卷类型：V 自测 4，A 随机 5
	public static final int V_EXAM_TYPE = 4;
	public static final int A_EXAM_TYPE = 5;
}
