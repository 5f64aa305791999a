/*
 * Formats and parses dates with SimpleDateFormat in the China locale, using a fixed "yyyy-MM-dd
 * HH:mm:ss" pattern for output and a caller-supplied pattern for input. str2Calendar builds on
 * str2Date and passes its null result on when parsing fails.
 */
package com.lansatro.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtil {

	/** 标准日期时间格式 */
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** 当前时间，格式yyyy-MM-dd HH:mm:ss */
	public static String getCurDateStr() {
		return date2Str(Calendar.getInstance());
	}

	/** 日期转文本，格式yyyy-MM-dd HH:mm:ss */
	public static String date2Str(Calendar cal) {
		// A new formatter per call, since a shared SimpleDateFormat instance is not safe to use
		// from several threads at once.
		return new SimpleDateFormat(PATTERN, Locale.CHINA).format(cal.getTime());
	}

	/** 文本转日期，解析失败返回null */
	public static Date str2Date(String str, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(str);
		} catch (ParseException e) {
			// The parse error is handed to HsitException.dealException rather than thrown, so
			// callers must check for null.
			HsitException.dealException(e);
			return null;
		}
	}

	/** 文本转日历，解析失败返回null */
	public static Calendar str2Calendar(String str, String pattern) {
		Date date = str2Date(str, pattern);
		if (date == null) {
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}
}
