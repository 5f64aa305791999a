/*
 * Static helpers for checking empty strings, making sure folders exist, showing toasts, joining
 * name/value pairs into a query string, reading screen height and checking for a running service.
 * Toasts and resource strings go through the application context from HsitApp, so that instance
 * must exist first. isExistFolderFromFile cuts off the last path part and hands the rest to
 * isExistFolder, which creates any missing folders.
 */
package com.lansatro.base.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.lansatro.base.act.HsitApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用功能工具类
 */
public class CommonUtils {

	/**
	 * 判断文件所包含文件夹是否存在
	 * 
	 * @param strfilename
	 * @return
	 */
	public static boolean isExistFolderFromFile(String strfilename) {
		boolean result = false;
		do{
			if (StrIsNullEmpty(strfilename)) {
				break;
			}
			// For "a/b.txt" the folder is "a".
			int idirPos = strfilename.lastIndexOf('/');
			// A path with no '/' or with only a leading one, such as "/x", returns false without
			// touching the disk.
			if (idirPos <= 0) {
				break;
			}

			String fdir = strfilename.substring(0, idirPos);
			result = isExistFolder(fdir);
		}while (false);
		return result;
	}

	/**
	 * Only null and "" count as empty; "  " and "null" do not.
	 */
	public static Boolean StrIsNullEmpty(String strinfo) {
		Boolean bflag = true;

		if (strinfo == null) {
			bflag = true;
		} else if (strinfo.equals("")) {
			bflag = true;
		} else {
			bflag = false;
		}

		return bflag;
	}
	
	/**
	 * 判断文件夹是否存在,不存在就创建
	 * 
	 * @param strFolder
	 * @return
	 */
	public static boolean isExistFolder(String strFolder) {
		boolean result = false;

		do {
			// A null folder is reported as existing.
			if (strFolder == null) {
				result = true;
				break;
			}
			File f = new File(strFolder);
			if (f.exists()) {
				result = true;
				break;
			}
			// mkdirs also creates missing parents and returns false when creation fails.
			result = f.mkdirs();

		} while (false);

		return result;
	}

	/**
	 * 判断内容不为空
	 * 
	 * @param str 字符串
	 * @return
	 */
	public static boolean isNotNull(String str) {
		// The literal text "null" counts as empty, compared case-sensitively, so "NULL" passes.
		// nullToSpace, by contrast, ignores case.
		if (str == null || "".equalsIgnoreCase(str) || "null".equals(str))
			return false;
		return true;
	}

	/**
	 * 判断内容为空
	 * 
	 * @param str 字符串
	 * @return
	 */
	public static boolean isNull(String str) {
		return !isNotNull(str);
	}

	/**
	 * Toast提示
	 * 
	 * @param resource Toast内容
	 * @return void
	 */
	public static void showToast(int resource) {
		// Resolves the resource id to text and then shows it as a short toast.
		String msg = HsitApp.getInstance().getApplicationContext().getResources().getString(resource);
		showToast(msg);
	}

	/**
	 * Toast提示<br>
	 * Toast.LENGTH_SHORT==0;<br>
	 * Toast.LENGTH_LONG==1;
	 * 
	 * @param msg Toast信息
	 * @return void
	 */
	public static void showToast(String msg) {
		Toast.makeText(HsitApp.getInstance().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Toast提示<br>
	 * Toast.LENGTH_SHORT==0;<br>
	 * Toast.LENGTH_LONG==1;
	 * 
	 * @param msg Toast信息
	 * @return void
	 */
	public static void showToast(String msg, int length) {
		Toast.makeText(HsitApp.getInstance().getApplicationContext(), msg, length).show();
	}

	/**
	 * 获取参数字符串
	 * 
	 * @param postParams 参数集合
	 * @return String
	 */
	public static String getParams(List<String[]> postParams) {

		StringBuffer sb = new StringBuffer();

		for (String[] param : postParams) {
			// Values are not URL-encoded: [["a","1"],["b","2"]] gives "a=1&b=2&" before trimming.
			sb.append(param[0]).append("=").append(param[1]).append("&");
		}
		// Removes the trailing '&'. An empty list gives "".
		if (sb.length() > 0) {
			sb.delete(sb.length() - 1, sb.length());
		}

		return sb.toString();
	}

	/**
	 * 将“null”置空
	 * 
	 * @param item 需要判断的字符串
	 * @return String
	 */
	public static String nullToSpace(String item) {
		// Maps null and any casing of "null" to "", leaving other text unchanged.
		if (item == null || "null".equalsIgnoreCase(item)) {
			item = "";
		}
		return item;
	}

	@SuppressLint("NewApi")
	public static int getHeight(Context mContext) {
		int height = 0;
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// The test is strictly greater, so Honeycomb itself still takes the getHeight branch.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			@SuppressWarnings("deprecation")
			Point size = new Point();
			display.getSize(size);
			height = size.y;
		} else {
			height = display.getHeight();// deprecated
		}
		return height;
	}

	/**
	 * 获取服务是否正常运行
	 * 
	 * @param context 当前上下文
	 * @param className 服务类名
	 * @return boolean 运行状态
	 */
	public static boolean serviceIsWorked(Context context, String className) {
		// Asks the system for at most 30 running services, so a service beyond that count is not
		// found.
		ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(30);
		for (int i = 0; i < runningService.size(); i++) {
			// Matches the service's full class name exactly.
			if (runningService.get(i).service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

}
