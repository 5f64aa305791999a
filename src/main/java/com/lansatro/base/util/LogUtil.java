/*
 * Writes debug log lines through android.util.Log only when the generated BuildConfig.DEBUG flag
 * is true, so release builds emit nothing.
 */
package com.lansatro.base.util;

import android.util.Log;

import com.lansatro.tms.mobile.internal.BuildConfig;

/**
 * 日志工具类，仅调试版本输出
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}
}
