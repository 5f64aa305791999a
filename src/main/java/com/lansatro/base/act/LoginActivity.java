/*
 * Login screen that checks credentials against web services on a worker thread and opens
 * LrpMainAct on success. validate first looks up the account by the entered mobile number to get a
 * user name and an org URL. It then logs on with that user name and the password, and on success
 * stores the account, the auto-login flag and the app module types in Setting. The worker reports
 * back through a Handler on the UI thread. Saved credentials prefill the form, and a cached
 * auto-login value of "true" opens the main screen directly.
 */
package com.lansatro.base.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.base.entity.BiPerson;
import com.lansatro.base.entity.SystemMsg;
import com.lansatro.base.util.CommonUtils;
import com.lansatro.base.util.HsitException;
import com.lansatro.base.util.Utility;
import com.lansatro.base.util.WebService;
import com.lansatro.base.view.CTAlertDialog;
import com.lansatro.base.view.CTAlertDialog.CTAlertDialogInterface;
import com.lansatro.base.view.LoadingFragment;
import com.lansatro.tms.mobile.internal.R;
import com.lansatro.tms.mobile.lrp.act.LrpMainAct;

import java.util.List;

/**
 * 登录界面<br/>
 * 
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends FragmentActivity {
	private EditText editUserName;
	private EditText editPassword;
	private Button btnLogin;
	private CheckBox cbRemember;
	private CheckBox cbAutoLogin;
	private LoadingFragment loading;
	private final static int MSG_VALIDATE = 1;
	private final static int MSG_ERR = -1;
	private Handler handler;
	private TextView txtVersion;
	private Button btnOrg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HsitApp.getInstance().getSetting().addActivity(this);
		setContentView(R.layout.base_login);
		// 隐藏

		initLoading();
		// 版本号
		initVersionText();
		// 登录按钮
		initBtnLogin();
		// handler
		initHandler();

		BiPerson person = HsitApp.getInstance().getSetting().readAccount();
		String cacheAuto = HsitApp.getInstance().getSetting().getCache("autoLogin");
		if (person != null) {
			editUserName.setText(person.getMobile());
			editPassword.setText(person.getPassword());
			if (CommonUtils.isNotNull(person.getPassword())) {
				cbRemember.setChecked(true);
			}
			if ("true".equals(cacheAuto)) {
				cbAutoLogin.setChecked(true);
			}
		}
		// Auto-login opens the main screen directly from onCreate, without calling validate or
		// contacting any service.
		if ("true".equals(cacheAuto)) {
			login();
		}
		// The listeners are attached after the saved state is applied, so prefilling does not fire
		// them. Unchecking remember also clears auto-login. Checking auto-login forces remember
		// on, and unchecking it writes "false" to the cache.
		cbRemember.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == false) {
					cbAutoLogin.setChecked(false);
				}
			}
		});
		cbAutoLogin.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					cbRemember.setChecked(true);
				} else {
					HsitApp.getInstance().getSetting().writeCache("autoLogin", "false");
				}
			}
		});
	}

	private void initLoading() {
		loading = (LoadingFragment) getSupportFragmentManager().findFragmentById(R.id.base_layout_loading);
		loading.hideLoading();
	}

	/** 初始化版本号文本*/
	private void initVersionText() {
		txtVersion = (TextView) findViewById(R.id.base_login_txt_ver);
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			txtVersion.setText("v" + version);
		} catch (NameNotFoundException e) {
			HsitException.dealException(e);
		}
	}

	/** 响应返回按钮事件 */
	@Override
	public void onBackPressed() {
		CTAlertDialog dialog = new CTAlertDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("您确定要退出系统？");
		dialog.setCTAlertDialogInterface(new CTAlertDialogInterface() {
			public boolean onBtnConfirmClicked() {
				// 退出系统
				LoginActivity.this.finish();
				// Ends the whole process right after finishing this screen.
				android.os.Process.killProcess(android.os.Process.myPid());
				return true;
			}

			public boolean onBtnCancelClicked() {
				return true;
			}
		});
		dialog.show();
	}

	/** 初始化多线程handler用于更新UI */
	private void initHandler() {
		// Created on the UI thread in onCreate, so handleMessage runs there and may touch views.
		// Every message, success or error, first re-enables the inputs and hides the loading view.
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				componentEnabled(true);
				loading.hideLoading();
				switch (msg.what) {
				case MSG_ERR:
					// obj holds either a fixed message or the text returned by the logon service.
					Toast.makeText(LoginActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
					break;
				case MSG_VALIDATE:
					login();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/** 初始化登录按钮*/
	private void initBtnLogin() {
		editUserName = (EditText) findViewById(R.id.base_login_edit_username);
		editPassword = (EditText) findViewById(R.id.base_login_edit_password);
		btnLogin = (Button) findViewById(R.id.base_login_btn_login);
		cbRemember = (CheckBox) findViewById(R.id.base_login_remember);
		cbAutoLogin = (CheckBox) findViewById(R.id.base_login_autoLogin);
		btnLogin.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The inputs are enabled here and then disabled again by validate once both fields
				// are non-empty.
				componentEnabled(true);
				String userName = editUserName.getText().toString().trim();
				String password = editPassword.getText().toString().trim();
				// Values are trimmed first, so whitespace-only input counts as empty.
				if (userName.length() == 0 || password.length() == 0) {
					Toast.makeText(LoginActivity.this, "帐号和密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					validate();
				}
			}
		});
	}

	/** 功能部件操作控制*/
	private void componentEnabled(boolean isEnabled) {
		// Hides the soft keyboard whatever the flag is.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editUserName.getWindowToken(), 0);
		btnLogin.setEnabled(isEnabled);
		editPassword.setEnabled(isEnabled);
		editUserName.setEnabled(isEnabled);
	}

	/** 校验用户账号密码*/
	private void validate() {
		componentEnabled(false);
		loading.setLoadingText("正在验证..");
		loading.showLoading();
		// Sends exactly one Message on every path: the first catch sends and returns, and every
		// other path sends at the end.
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				BiPerson person = null;
				String mobile;
				try {//获取客户登录信息
					mobile = editUserName.getText().toString().trim();
					String url = WebService.getCustLoginInfoAddress(mobile);
					String xml = Utility.getXMLString(url);
					// Any failure in this lookup, including an empty parse result, becomes the
					// generic error and stops before logon.
					person = BiPerson.getBiPerson(Utility.parseXMLString(xml, "CustLoginInfo").get(0));
					Log.d("UserName , orgUrl", person.getUserName() + "-------------------------" + person.getOrgUrl());
					HsitApp.getInstance().getSetting().writeAccount(person);
				} catch (Exception e) {
					msg.what = MSG_ERR;
					msg.obj = "账号或密码有误";
					handler.sendMessage(msg);
					return;
				}
				try {
					String orgUrl = person.getOrgUrl();
					String userName = person.getUserName();
					String pwd = editPassword.getText().toString().trim();
					String url = WebService.getLogonAddress(userName, pwd);

					String xml = Utility.getXMLString(url);
					SystemMsg s = SystemMsg.getSystemMsg(Utility.parseXMLString(xml, "LogonPersons").get(0));
					// A code of "1" (compared ignoring case) means success; any other code sends
					// the service's own message as the error.
					if (s.getCode().equalsIgnoreCase("1")) {
						person = BiPerson.getBiPerson(Utility.parseXMLString(xml, "LogonPerson").get(0));
						person.setUserName(userName);
						person.setOrgUrl(orgUrl);
						Log.d("PersonCode", person.getPersonCode() + "-------------------------");
						// Mobile and password are copied into the stored account only when
						// remember is checked.
						if (cbRemember.isChecked()) {
							person.setMobile(mobile);
							person.setPassword(pwd);
						}
						HsitApp.getInstance().getSetting().writeAccount(person);
						if (cbAutoLogin.isChecked()) {
							HsitApp.getInstance().getSetting().writeCache("autoLogin", "true");
						}
						
						// Types are added to the list from getAppTypeList and also cached as one
						// joined string; for types A and B the cached value is "A,B," with a
						// trailing comma.
						List<String> typesList = HsitApp.getInstance().getSetting().getAppTypeList();
						{// 获取应用模块类型
							url = WebService.getAppModuleTypes();
							xml = Utility.getXMLString(url);
							List<List<String[]>> propList = Utility.parseXMLString(xml, "tabAppModuleType");
							StringBuffer typesBuffer = new StringBuffer();
							for (int i = 0; i < propList.size(); i++) {
								for (int j = 0; j < propList.get(i).size(); j++) {
									String[] item = propList.get(i).get(j);
									// Each parsed row holds name/value pairs; only pairs named
									// appType (ignoring case) are collected.
									if (item[0].equalsIgnoreCase("appType")) {
										Log.d("appType ", item[1] + ",");
										typesList.add(item[1]);
										typesBuffer.append(item[1]);
										typesBuffer.append(",");
									}
								}
							}
							HsitApp.getInstance().getSetting().writeCache("type", typesBuffer.toString());
						}

						msg.what = MSG_VALIDATE;
						msg.obj = "验证通过";
					} else {
						msg.what = MSG_ERR;
						msg.obj = s.getMsg();
					}
				} catch (Exception e) {
					msg.what = MSG_ERR;
					msg.obj = "账号或密码有误";
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** 登录成功，开启主界面*/
	private void login() {
		// Starts the main screen without finishing this activity.
		Intent intent = new Intent(LoginActivity.this, LrpMainAct.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		HsitApp.getInstance().getSetting().removeActivity(this);
		super.onDestroy();
	}
}
