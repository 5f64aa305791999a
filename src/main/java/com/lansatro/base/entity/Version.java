/*
 * Holds a module's update details from the server and builds them from name/value string pairs. It
 * also shows an about dialog with the installed app version. getVersion matches keys
 * case-insensitively and reshapes some values on the way in: '#' becomes a line break, the address
 * also yields a file name, the date is cut at its first space, and the version code is parsed as
 * an int. showVersionDialog reads the app's versionName and appends the fixed text from
 * getVersionString.
 */
package com.lansatro.base.entity;

import android.content.Context;

import com.lansatro.base.view.CTAlertDialog;

import java.util.List;

/**
 * 后台版本更新模块信息对象
 */
public class Version {

	private String systemCode = ""; 			// 系统代码

	private String moduleCode = "";				// 模块代码
	private String moduleVersion = "";			// 模块版本名称
	private String moduleVersionExplain = "";	// 模块版本说明
	private String updateDate = "";				// 模块更新日期
	/**
	 * Stays 0 when the list carries no "versionCode" key.
	 */
	private int versionCode = 0;				// 模块版本号
	private String versionUrl = "";				// 模块版本地址
	private String forceFlag = "";				// 模块强制更新标识
	private String stopFlag = ""; 				// 模块终止标识
	/**
	 * Unlike the other strings this starts as null, and only a "versionAddr" pair sets it.
	 */
	private String fileName;					// 服务端文件名称

	/**
	 * getVersion never sets this, so it stays false unless setVersionFlag is called.
	 */
	private boolean versionFlag; // 是否新版本

	public String getSystemCode() {
		return systemCode;
	}

	public void setSystemCode(String systemCode) {
		this.systemCode = systemCode;
	}

	public String getModuleCode() {
		return moduleCode;
	}

	public void setModuleCode(String moduleCode) {
		this.moduleCode = moduleCode;
	}

	public String getModuleVersion() {
		return moduleVersion;
	}

	public void setModuleVersion(String moduleVersion) {
		this.moduleVersion = moduleVersion;
	}

	public String getModuleVersionExplain() {
		return moduleVersionExplain;
	}

	public void setModuleVersionExplain(String moduleVersionExplain) {
		this.moduleVersionExplain = moduleVersionExplain;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionUrl() {
		return versionUrl;
	}

	public void setVersionUrl(String versionUrl) {
		this.versionUrl = versionUrl;
	}

	public String getForceFlag() {
		return forceFlag;
	}

	public void setForceFlag(String forceFlag) {
		this.forceFlag = forceFlag;
	}

	public String getStopFlag() {
		return stopFlag;
	}

	public void setStopFlag(String stopFlag) {
		this.stopFlag = stopFlag;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isVersionFlag() {
		return versionFlag;
	}

	public void setVersionFlag(boolean versionFlag) {
		this.versionFlag = versionFlag;
	}

	/**
	 * 模块版本更新信息对象
	 * 
	 * @param valuesList 返回值
	 * @return Version
	 */
	public static Version getVersion(List<String[]> valuesList) {

		Version version = new Version();

		for (int i = 0; i < valuesList.size(); i++) {

			String[] values = valuesList.get(i);

			// Each pair is handled once, and a repeated key lets the later pair win. Any matching
			// pair must have at least two elements.
			if (values[0].equalsIgnoreCase("moduleCode")) {

				version.setModuleCode(values[1]);

			} else if (values[0].equalsIgnoreCase("systemCode")) {

				version.setSystemCode(values[1]);

			} else if (values[0].equalsIgnoreCase("moduleVersion")) {

				version.setModuleVersion(values[1]);

			} else if (values[0].equalsIgnoreCase("moduleVersionExplain")) {

				// Turns each '#' into a line break, so "a#b" is stored as "a\nb".
				version.setModuleVersionExplain(values[1].replaceAll("#", "\n"));

			} else if (values[0].equalsIgnoreCase("versionAddr")) {

				version.setVersionUrl(values[1]);
				// Takes the text after the last '/', so ".../files/app.apk" gives "app.apk". With
				// no '/', lastIndexOf returns -1, the start becomes 0, and the whole value is
				// kept.
				version.setFileName(values[1].substring(values[1].lastIndexOf("/") + 1, values[1].length()));

			} else if (values[0].equalsIgnoreCase("updateDate")) {

				// Keeps only the text before the first space, so a date followed by a time keeps
				// just the date. A value with no space is kept whole.
				version.setUpdateDate(values[1].split(" ")[0]);

			} else if (values[0].equalsIgnoreCase("versionCode")) {

				// Integer.valueOf throws NumberFormatException on empty or non-numeric text, and
				// that exception leaves getVersion uncaught.
				version.setVersionCode(Integer.valueOf(values[1]));

			} else if (values[0].equalsIgnoreCase("forceFlag")) {

				version.setForceFlag(values[1]);

			} else if (values[0].equalsIgnoreCase("stopFlag")) {

				version.setStopFlag(values[1]);

			}
		}
		return version;
	}

	public static void showVersionDialog(Context context) {

		// This fallback text is shown as the version when the package lookup below throws.
		String versionName = "版本解析失败";
		try {
			// Reads the installed package's versionName with no extra flags.
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		String notice = "";
		notice += "开发公司：示例开发商\n\n";
		notice += "当前版本：v" + versionName + "\n\n";
		// Appends the fixed release notes, which do not depend on any server Version data.
		notice += getVersionString();

		CTAlertDialog dialog = new CTAlertDialog(context);
		dialog.setTitle("版本说明");
		dialog.setMessage(notice);
		dialog.setBtnCancelEnable(false);
		dialog.show();
	}

	public static String getVersionString() {

		// Built from constant lines only, so every call returns the same text.
		StringBuilder builder=new StringBuilder("");
		builder.append("发布时间：2014-05-23\n\n");
		builder.append("更新详情：\n\n");
		builder.append("1. 领导查询系统安卓版首次发布。\n\n");

		return builder.toString();
	}
}
