/*
 * Posts form-encoded parameters to the "/msgws/<method>" endpoint under the saved account's
 * organisation URL and returns the response body as UTF-8 text, using Utility's timeout and
 * reader.
 */
package com.lansatro.base.util;

import com.lansatro.base.act.HsitApp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 消息服务调用工具类
 */
public class MsgWsTool {

	/**
	 * POST调用消息服务方法
	 * 
	 * @param method 方法名
	 * @param params 参数集合
	 * @return String 应答内容
	 */
	public static String requestWs(String method, List<String[]> params) throws IOException {
		// Needs a saved account, because readAccount returns null when none is stored.
		String url = HsitApp.getInstance().getSetting().readAccount().getOrgUrl() + "/msgws/" + method;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(Utility.TIMEOUT);
		conn.setReadTimeout(Utility.TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		// The body bytes use UTF-8 to match the charset declared in the Content-Type header;
		// getOutputStream opens the connection, so every request property must be set before it.
		out.write(CommonUtils.getParams(params).getBytes("UTF-8"));
		out.close();
		// readString drains the response and disconnects, even when reading fails.
		return Utility.readString(conn);
	}
}
