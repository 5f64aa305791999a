package com.lansatro.base.util;

/**
 * 常量值
 */
public class Constants {

	// 福州商业机构编码
	public static String CONTAINS_ORG_FZ = "135001";
	// 福州机构名称
	public static String ORG_NAME_FZ = "甲地示例单位";
	// 厦门商业机构编码
	public static String CONTAINS_ORG_XM = "135002";
	// 厦门机构名称
	public static String ORG_NAME_XM = "乙地示例单位";
}
