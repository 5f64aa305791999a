/*
 * Holds one person's profile as string fields that all start empty rather than null, and builds
 * such an object from a list of name/value string pairs. getBiPerson walks the list, matches each
 * pair's first element case-insensitively against a fixed set of keys, and stores the second
 * element through the matching setter. Pairs with unknown keys are ignored, and when a key
 * repeats, the later pair overwrites the earlier one.
 */
package com.lansatro.base.entity;

import java.util.List;

/**
 * 人员属性对象
 */
public class BiPerson {

	/**
	 * Filled by getBiPerson from the "r1Person" key, not from a "userName" key.
	 */
	private String userName = ""; // 用户名
	/**
	 * No key in getBiPerson sets this; it changes only through setMobile.
	 */
	private String mobile = "";	// 用户登录手机号码
	/**
	 * Like mobile, getBiPerson never sets this; only setPassword does.
	 */
	private String password = ""; // 密码

	private String personCode = ""; 	// 人员代码
	private String personName = ""; 	// 人员姓名
	private String sessionCode = "";	// 缓存KEY
	private String deptCode = ""; 		// 部门代码
	private String deptName = "";       // 部门名称
	/**
	 * Filled from the "duty" key and kept apart from dutyName, which has its own key.
	 */
	private String duty = "";
	private String dutyName = "";      // 职务
	/**
	 * orgCode, orgUrl, orgName, personMb and personPhoneNumber are each filled from the key of the
	 * same name, compared ignoring case.
	 */
	private String orgCode = "";
	private String orgUrl = "";
	private String orgName = "";
	private String personMb = "";
	private String personPhoneNumber = "";
	private String sex = "";           // 人员性别

	public BiPerson() {

	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPersonCode() {
		return personCode;
	}

	public void setPersonCode(String personCode) {
		this.personCode = personCode;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getSessionCode() {
		return sessionCode;
	}

	public void setSessionCode(String sessionCode) {
		this.sessionCode = sessionCode;
	}

	public String getDeptCode() {
		return deptCode;
	}

	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public String getDutyName() {
		return dutyName;
	}

	public void setDutyName(String dutyName) {
		this.dutyName = dutyName;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getPersonMb() {
		return personMb;
	}

	public void setPersonMb(String personMb) {
		this.personMb = personMb;
	}

	public String getPersonPhoneNumber() {
		return personPhoneNumber;
	}

	public void setPersonPhoneNumber(String personPhoneNumber) {
		this.personPhoneNumber = personPhoneNumber;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getOrgUrl() {
		return orgUrl;
	}

	public void setOrgUrl(String orgUrl) {
		this.orgUrl = orgUrl;
	}

	/**
	 * 根据返回集合值对象对象<br>
	 * 然后转化为BiPerson
	 * 
	 * @param valuesList 返回集合值对象
	 * @return BiPerson 登入人员属性对象
	 */
	public static BiPerson getBiPerson(List<String[]> valuesList) {

		// Starts from the empty-string defaults, so any field whose key is absent from the list
		// stays "".
		BiPerson biPerson = new BiPerson();

		// An empty list returns a person with all fields still "".
		for (int i = 0; i < valuesList.size(); i++) {

			String[] values = valuesList.get(i);

			// The test reads only values[0] and values[1], so each pass over j repeats the same
			// assignment. An empty array skips the pair entirely. An array of length one whose key
			// matches throws ArrayIndexOutOfBoundsException when values[1] is read.
			for (int j = 0; j < values.length; j++) {

				// Key matching ignores case, so "DEPTCODE" and "deptCode" both fill deptCode.
				if (values[0].equalsIgnoreCase("deptCode")) {

					biPerson.setDeptCode(values[1]);

				} else if (values[0].equalsIgnoreCase("deptName")) {

					biPerson.setDeptName(values[1]);

				} else if (values[0].equalsIgnoreCase("duty")) {

					biPerson.setDuty(values[1]);

				} else if (values[0].equalsIgnoreCase("dutyName")) {

					biPerson.setDutyName(values[1]);

				} else if (values[0].equalsIgnoreCase("orgCode")) {

					biPerson.setOrgCode(values[1]);

				} else if (values[0].equalsIgnoreCase("orgName")) {

					biPerson.setOrgName(values[1]);

				} else if (values[0].equalsIgnoreCase("personCode")) {

					biPerson.setPersonCode(values[1]);

				} else if (values[0].equalsIgnoreCase("personMb")) {

					biPerson.setPersonMb(values[1]);

				} else if (values[0].equalsIgnoreCase("personName")) {

					biPerson.setPersonName(values[1]);

				} else if (values[0].equalsIgnoreCase("personPhoneNumber")) {

					biPerson.setPersonPhoneNumber(values[1]);

				} else if (values[0].equalsIgnoreCase("sessionCode")) {

					biPerson.setSessionCode(values[1]);

				} else if (values[0].equalsIgnoreCase("sex")) {

					biPerson.setSex(values[1]);

				} else if (values[0].equalsIgnoreCase("orgUrl")) {

					biPerson.setOrgUrl(values[1]);

				} else if (values[0].equalsIgnoreCase("r1Person")) {

					// This is the only branch whose key differs from the field it fills.
					biPerson.setUserName(values[1]);

				}
			}
		}
		// The returned object is new on every call and shares no state with other calls.
		return biPerson;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
