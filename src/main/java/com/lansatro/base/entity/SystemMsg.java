/*
 * Holds a return code and message, both starting as empty strings, and builds one from {name,
 * value} pairs such as one node's entry from Utility.parseXMLString, so an absent pair leaves "".
 */
package com.lansatro.base.entity;

import java.util.List;

/**
 * 系统返回信息对象
 */
public class SystemMsg {

	private String code = ""; // 返回代码
	private String msg = ""; // 返回信息

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * 根据返回集合值转化为SystemMsg
	 * 
	 * @param valuesList 返回集合值对象
	 * @return SystemMsg
	 */
	public static SystemMsg getSystemMsg(List<String[]> valuesList) {

		SystemMsg systemMsg = new SystemMsg();

		for (int i = 0; i < valuesList.size(); i++) {

			String[] values = valuesList.get(i);

			// Names match case-insensitively, other names are skipped, and a later duplicate
			// overwrites an earlier one; a matching entry with fewer than two elements throws.
			if (values[0].equalsIgnoreCase("code")) {

				systemMsg.setCode(values[1]);

			} else if (values[0].equalsIgnoreCase("msg")) {

				systemMsg.setMsg(values[1]);

			}
		}
		return systemMsg;
	}
}
