/*
 * A serializable module with a display name and URL, built from {name, value} pairs taken from one
 * XML node. Unknown names are skipped and missing ones stay "".
 */
package com.lansatro.tms.mobile.lrp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 应用模块对象
 */
public class TaAppModule implements Serializable {

	/**
	 * Fixed serial version, because the object crosses activity boundaries as an Intent extra.
	 */
	private static final long serialVersionUID = 1L;

	private String appName = ""; // 模块名称
	private String appUrl = ""; // 模块地址

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	/**
	 * 根据返回集合值转化为TaAppModule
	 * 
	 * @param valuesList 返回集合值对象
	 * @return TaAppModule
	 */
	public static TaAppModule getTaAppModule(List<String[]> valuesList) {

		TaAppModule module = new TaAppModule();

		for (int i = 0; i < valuesList.size(); i++) {

			String[] values = valuesList.get(i);

			// Names match case-insensitively, and a later duplicate overwrites an earlier value.
			if (values[0].equalsIgnoreCase("appName")) {

				module.setAppName(values[1]);

			} else if (values[0].equalsIgnoreCase("appUrl")) {

				module.setAppUrl(values[1]);

			}
		}
		return module;
	}
}
