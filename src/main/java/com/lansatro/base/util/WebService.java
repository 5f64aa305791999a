/*
 * Builds the request URLs for the login server and the organisation server. The login server
 * address comes from the server_url string resource, so customer login info and version lookups
 * work before any account is saved. The other calls use the saved account's organisation URL and
 * person code and so need a stored account. Every caller-supplied value is URL-encoded as UTF-8.
 */
package com.lansatro.base.util;

import com.lansatro.base.act.HsitApp;
import com.lansatro.tms.mobile.internal.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 服务接口地址
 */
public class WebService {

	/** 登录服务器地址 */
	private static String getServerUrl() {
		return HsitApp.getInstance().getString(R.string.server_url);
	}

	/** 机构服务器地址，取自已保存账号 */
	private static String getOrgUrl() {
		// readAccount returns null when no account is saved, so callers of the org-based addresses
		// need a prior login.
		return HsitApp.getInstance().getSetting().readAccount().getOrgUrl();
	}

	/** 当前人员代码 */
	private static String getPersonCode() {
		return encode(HsitApp.getInstance().getSetting().readAccount().getPersonCode());
	}

	/**
	 * UTF-8 is a charset every Java platform must support, so the catch exists only to satisfy the
	 * checked exception.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 客户登录信息 */
	public static String getCustLoginInfoAddress(String mobile) {
		// Uses the fixed server address, since at this point the organisation URL is not yet
		// known.
		return getServerUrl() + "/custLoginInfo?mobile=" + encode(mobile);
	}

	/** 登录验证 */
	public static String getLogonAddress(String userName, String pwd) {
		return getOrgUrl() + "/logon?userName=" + encode(userName) + "&password=" + encode(pwd);
	}

	/** 应用模块类型 */
	public static String getAppModuleTypes() {
		return getOrgUrl() + "/appModuleTypes?personCode=" + getPersonCode();
	}

	/** 应用模块列表 */
	public static String getAppModules(String appType) {
		return getOrgUrl() + "/appModules?personCode=" + getPersonCode() + "&appType=" + encode(appType);
	}

	/** 发套状态 */
	public static String getIssueStatus(String issueId) {
		return getOrgUrl() + "/issueStatus?issueId=" + encode(issueId);
	}

	/** 版本信息 */
	public static String getVersionAddress() {
		return getServerUrl() + "/version";
	}
}
