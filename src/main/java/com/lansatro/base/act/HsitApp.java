/*
 * Keeps a static reference to the Application and owns the single Setting that the activities use;
 * getInstance returns null until onCreate has run.
 */
package com.lansatro.base.act;

import android.app.Application;

import com.lansatro.base.util.HsitException;
import com.lansatro.base.util.Setting;

/**
 * 应用控制类<br/>
 * <b>功能描述：</b>此类为应用内共享变量库<br/>
 * 
 */
public class HsitApp extends Application {

	private static HsitApp app; // 单例实例
	private Setting setting;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this; // 初始化实例变量
		this.setting = new Setting(this.getApplicationContext());
		// 记录未处理异常
		HsitException.getInstance().init(this.getApplicationContext());
	}

	public static HsitApp getInstance() {
		return app;
	}

	public Setting getSetting() {
		return setting;
	}

	@Override
	public void onTerminate() {
		setting.closeDatabase();
		super.onTerminate();
	}
}
