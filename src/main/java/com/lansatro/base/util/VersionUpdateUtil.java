/*
 * Checks for a newer app build on a background thread and, if the server reports a higher
 * versionCode, shows an update dialog on the UI thread. The confirm button opens the version URL
 * in a viewer. A server-flagged forced update shows the dialog without its cancel button.
 */
package com.lansatro.base.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lansatro.base.entity.Version;
import com.lansatro.base.view.CTAlertDialog;
import com.lansatro.base.view.CTAlertDialog.CTAlertDialogInterface;

/**
 * 版本更新检查
 */
public class VersionUpdateUtil {

	private final Activity activity;

	public VersionUpdateUtil(Activity activity) {
		this.activity = activity;
	}

	/** 获取服务端版本，版本号大于当前版本时提示更新 */
	public void checkNewVersion() {
		// The network request runs off the main thread, which Android does not allow to do network
		// I/O.
		new Thread() {
			@Override
			public void run() {
				try {
					String xml = Utility.getXMLString(WebService.getVersionAddress());
					// get(0) throws when the reply has no Version node; that lands in the catch
					// below and no dialog is shown.
					final Version version = Version.getVersion(Utility.parseXMLString(xml, "Version").get(0));
					int curVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
					// Only a strictly greater code prompts, e.g. server 12 against installed 11;
					// equal codes do nothing.
					if (version.getVersionCode() > curVersion) {
						// Dialogs must be built on the UI thread, so the result is posted back to
						// the activity.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showUpdateDialog(version);
							}
						});
					}
				} catch (Exception e) {
					HsitException.dealException(e);
				}
			}
		}.start();
	}

	/** 显示版本更新对话框 */
	private void showUpdateDialog(final Version version) {
		CTAlertDialog dialog = new CTAlertDialog(activity);
		dialog.setTitle("版本更新");
		dialog.setMessage("发现新版本：v" + version.getModuleVersion() + "\n\n" + version.getModuleVersionExplain());
		dialog.setBtnConfirmTitle("更新");
		// 强制更新时不可取消
		dialog.setBtnCancelEnable(!"1".equals(version.getForceFlag()));
		dialog.setCTAlertDialogInterface(new CTAlertDialogInterface() {
			public boolean onBtnConfirmClicked() {
				// Opens the version URL with whichever app handles ACTION_VIEW for it.
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getVersionUrl())));
				return true;
			}

			public boolean onBtnCancelClicked() {
				return true;
			}
		});
		dialog.show();
	}
}
