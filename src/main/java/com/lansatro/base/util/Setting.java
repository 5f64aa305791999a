/*
 * Keeps app-wide state in one object: the logged-in account and a string cache in two private
 * SharedPreferences files, the person's module types, the open activities, and a lazily opened
 * SQLite database holding the message table. readAccount and writeAccount map each BiPerson field
 * to a same-named key. getSQLiteDatabase and closeDatabase share the db field under this object's
 * lock, so a get after a close reopens the database. exit() finishes every registered activity and
 * then kills the process.
 */
package com.lansatro.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lansatro.base.entity.BiPerson;
import com.lansatro.tms.mobile.msg.entity.MsgMessage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 应用设置类<br/>
 * <b>功能描述：</b>保存登录账号、缓存值、应用类型、已打开界面与消息数据库
 */
public class Setting {

	/** 图片缓存目录 */
	public static String DIR_IMAGE;

	/**
	 * Name of the preferences file that holds the account fields.
	 */
	private static final String PREF_ACCOUNT = "account";
	/**
	 * Name of the separate preferences file that holds free-form cache values.
	 */
	private static final String PREF_CACHE = "cache";
	private static final String DB_NAME = "tms.db";

	private final Context context;
	/** 当前人员的应用模块类型 */
	private final List<String> appTypeList = new ArrayList<String>();
	/** 已打开的界面 */
	private final List<Activity> activityList = new LinkedList<Activity>();
	/**
	 * Null until the first getSQLiteDatabase call and again after closeDatabase.
	 */
	private SQLiteDatabase db;

	public Setting(Context context) {
		this.context = context;
		// A static field set by each constructor call, so it reflects the context of the last
		// Setting created; the folder is created here if absent.
		DIR_IMAGE = context.getCacheDir().getAbsolutePath() + "/image";
		CommonUtils.isExistFolder(DIR_IMAGE);
	}

	/** 读取账号，未保存时返回null */
	public BiPerson readAccount() {
		SharedPreferences sp = context.getSharedPreferences(PREF_ACCOUNT, Context.MODE_PRIVATE);
		// The "userName" key marks a saved account; any other key missing from the file reads as
		// "".
		if (!sp.contains("userName")) {
			return null;
		}
		BiPerson person = new BiPerson();
		person.setUserName(sp.getString("userName", ""));
		person.setMobile(sp.getString("mobile", ""));
		person.setPassword(sp.getString("password", ""));
		person.setPersonCode(sp.getString("personCode", ""));
		person.setPersonName(sp.getString("personName", ""));
		person.setSessionCode(sp.getString("sessionCode", ""));
		person.setDeptCode(sp.getString("deptCode", ""));
		person.setDeptName(sp.getString("deptName", ""));
		person.setDuty(sp.getString("duty", ""));
		person.setDutyName(sp.getString("dutyName", ""));
		person.setOrgCode(sp.getString("orgCode", ""));
		person.setOrgUrl(sp.getString("orgUrl", ""));
		person.setOrgName(sp.getString("orgName", ""));
		person.setPersonMb(sp.getString("personMb", ""));
		person.setPersonPhoneNumber(sp.getString("personPhoneNumber", ""));
		person.setSex(sp.getString("sex", ""));
		return person;
	}

	/** 保存账号 */
	public void writeAccount(BiPerson person) {
		// commit() writes synchronously, so a readAccount right after this sees the new values; a
		// null field is stored as a null string.
		context.getSharedPreferences(PREF_ACCOUNT, Context.MODE_PRIVATE).edit()
				.putString("userName", person.getUserName())
				.putString("mobile", person.getMobile())
				.putString("password", person.getPassword())
				.putString("personCode", person.getPersonCode())
				.putString("personName", person.getPersonName())
				.putString("sessionCode", person.getSessionCode())
				.putString("deptCode", person.getDeptCode())
				.putString("deptName", person.getDeptName())
				.putString("duty", person.getDuty())
				.putString("dutyName", person.getDutyName())
				.putString("orgCode", person.getOrgCode())
				.putString("orgUrl", person.getOrgUrl())
				.putString("orgName", person.getOrgName())
				.putString("personMb", person.getPersonMb())
				.putString("personPhoneNumber", person.getPersonPhoneNumber())
				.putString("sex", person.getSex())
				.commit();
	}

	/** 读取缓存值，未保存时返回"" */
	public String getCache(String key) {
		// Keys never written read as the empty string, never null.
		return context.getSharedPreferences(PREF_CACHE, Context.MODE_PRIVATE).getString(key, "");
	}

	/** 保存缓存值 */
	public void writeCache(String key, String value) {
		context.getSharedPreferences(PREF_CACHE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** 获取当前人员的应用模块类型 */
	public List<String> getAppTypeList() {
		// Returns the live list, so callers fill or clear it in place.
		return appTypeList;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/** 关闭所有界面并退出系统 */
	public void exit() {
		// Iterates a copy so the loop is unaffected if activityList changes while activities
		// finish.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		// Ends the process right after the finish requests, so any state held only in memory is
		// lost.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/** 获取消息数据库，首次调用时打开并建表 */
	public synchronized SQLiteDatabase getSQLiteDatabase() {
		// Lazy open under the lock, so concurrent first calls open the file and create the table
		// only once.
		if (db == null) {
			db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			String[] names = { MsgMessage.MSG_ID, MsgMessage.MSG_TITLE, MsgMessage.MSG_CONTENT, MsgMessage.SYS_CODE,
					MsgMessage.MSG_TYPE, MsgMessage.HANDLE_TYPE, MsgMessage.SEND_DATE, MsgMessage.LAST_DATE,
					MsgMessage.PERSON_CODE, MsgMessage.PERSON_NAME, MsgMessage.SEND_PERSON, MsgMessage.SEND_PERSON_NAME,
					MsgMessage.SEND_DEPT, MsgMessage.SEND_DEPT_NAME, MsgMessage.SEND_DUTY, MsgMessage.SEND_DUTY_NAME,
					MsgMessage.MSG_URL, MsgMessage.MSG_URL_PAD, MsgMessage.MSG_URL_PHONE, MsgMessage.ANNEX_NAME,
					MsgMessage.ANNEX_TYPE, MsgMessage.ANNEX_URL, MsgMessage.READED, MsgMessage.REC_TER,
					MsgMessage.REC_PERSON_CODE };
			// ANNEX_URL与ANNEX_TYPE同名，只建一列
			Set<String> columns = new LinkedHashSet<String>();
			for (String name : names) {
				columns.add(name + " TEXT");
			}
			// IF NOT EXISTS leaves an existing table untouched, so columns added to the list later
			// are not added to an old database.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + MsgMessage.TABLE_NAME + " (" + TextUtils.join(", ", columns) + ")");
		}
		return db;
	}

	/** 关闭消息数据库 */
	public synchronized void closeDatabase() {
		// Safe to call twice: the null check skips a second close.
		if (db != null) {
			db.close();
			db = null;
		}
	}
}
