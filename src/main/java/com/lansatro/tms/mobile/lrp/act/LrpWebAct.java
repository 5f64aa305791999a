/*
 * Shows a web page in a WebView. If a non-empty "issueId" extra is present, it loads a fixed
 * pending-work page; otherwise it loads the URL of the TaAppModule passed in the intent. Either
 * way it appends platform, person, session and org query parameters read from the stored account.
 * Navigations whose decoded last path segment starts with "window.hsit." are not loaded; they are
 * treated as commands (back, loading, alert, weekPicker, datePicker, toast). Their dialogs are
 * queued on webHandler, and results go back to the page as javascript: URLs. onCreate must run
 * initWebView and initHandler before posting the delayed load, because the posted runnables use
 * both fields.
 */
package com.lansatro.tms.mobile.lrp.act;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lansatro.base.act.AbsSubActivity;
import com.lansatro.base.act.HsitApp;
import com.lansatro.base.entity.BiPerson;
import com.lansatro.base.view.CTAlertDialog;
import com.lansatro.base.view.CTAlertDialog.CTAlertDialogInterface;
import com.lansatro.base.view.CTDatePickerDialog;
import com.lansatro.base.view.CTDatePickerDialog.CTDatePickerInterface;
import com.lansatro.base.view.CTWeekPickerDialog;
import com.lansatro.base.view.CTWeekPickerDialog.CTWeekPickerInterface;
import com.lansatro.tms.mobile.internal.R;
import com.lansatro.tms.mobile.lrp.entity.TaAppModule;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * WEB加载Activity
 */
public class LrpWebAct extends AbsSubActivity {
	private WebView webView;
	private ImageButton btnBack;
	private Handler webHandler;
	private TaAppModule menuItem;

	@Override
	public int getLayoutResourceId() {
		return R.layout.lrp_web;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menuItem = (TaAppModule) getIntent().getSerializableExtra(
				TaAppModule.class.getName());
		if (menuItem != null) {
			setTitle(menuItem.getAppName());
		}
		initWebView();
		initHandler();
		showLoading("加载中");
		hideNavBar();
		final String issueId = getIntent().getStringExtra("issueId");
		// The literal string "null" is treated the same as a missing or empty issueId.
		if (issueId != null && !"".equals(issueId) && !"null".equals(issueId)) {
			// The page load is posted 250 ms later, after the loading indicator has been shown and
			// the nav bar hidden.
			webHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					BiPerson person = HsitApp.getInstance().getSetting().readAccount();
					String url = person.getOrgUrl()
							+ "/mobile-test/pages-lrp/unTreatedWork.html?";
					url += "platform=android&personCode="
							+ person.getPersonCode() + "&sessionCode="
							+ person.getSessionCode() + "&orgCode="
							+ person.getOrgCode() + "&issueId=" + issueId;
					// The logged URL has its sessionCode value replaced with *** so the session
					// token is kept out of the log.
					Log.d("处理待办URL = ", url.replaceAll("sessionCode=[^&]*", "sessionCode=***"));
					webView.loadUrl(url);
				}
			}, 250);

		} else {
			webHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					BiPerson person = HsitApp.getInstance().getSetting().readAccount();
					String url = "";
					// Without a menu item the base URL stays "", and the result is just
					// "?platform=android&...".
					if (menuItem != null) {
						url = menuItem.getAppUrl();
					}
					String secondUrl = url.substring(url.lastIndexOf("/") + 1,
							url.length());
					if (secondUrl.indexOf("?") != -1) {
						url += "&platform=android&personCode="
								+ person.getPersonCode() + "&sessionCode="
								+ person.getSessionCode() + "&orgCode="
								+ person.getOrgCode();
					} else {
						url += "?platform=android&personCode="
								+ person.getPersonCode() + "&sessionCode="
								+ person.getSessionCode() + "&orgCode="
								+ person.getOrgCode();
					}
					Log.d("URL = ", url.replaceAll("sessionCode=[^&]*", "sessionCode=***"));
					webView.loadUrl(url);
				}
			}, 250);
		}

	}

	@Override
	public void finish() {
		if (webView != null) {
			// Loading is stopped before the activity finishes, so a page still in flight does not
			// keep running while the activity closes.
			webView.stopLoading();
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// The parent layout is emptied first so the WebView is detached from the view
			// hierarchy before destroy() is called on it.
			getParentLayout().removeAllViews();
			webView.removeAllViews();
			webView.destroy();
		}
		super.onDestroy();
	}

	private void initHandler() {
		// The handler adds nothing to default message handling. It is created in onCreate, so post
		// and postDelayed run their runnables on that thread after the current callback returns.
		webHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
	}

	private void initWebView() {
		btnBack = (ImageButton) findViewById(R.id.lrp_web_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.lrp_web_content);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// 设置WebView是否显示滚动条
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		// 支持JavaScript
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setInitialScale(39);
		// 扩展浏览器属性
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setUseWideViewPort(false);
		// 不使用缓存
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setNeedInitialFocus(false);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The native back button is visible only until the first page finishes loading.
				// After that, leaving depends on the system back key or a window.hsit.back
				// command.
				btnBack.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Any load error shows a dialog whose only button, "退出", finishes the activity.
				CTAlertDialog alert = new CTAlertDialog(
						LrpWebAct.this);
				alert.setTitle("系统提示");
				alert.setMessage("页面加载失败，请稍后再试！");
				alert.setBtnCancelEnable(false);
				alert.setBtnConfirmTitle("退出");
				alert.setCTAlertDialogInterface(new CTAlertDialogInterface() {

					@Override
					public boolean onBtnConfirmClicked() {
						finish();
						return true;
					}

					@Override
					public boolean onBtnCancelClicked() {
						return true;
					}
				});
				alert.show();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the last path segment is URL-decoded and inspected. If decoding throws,
				// describeUrl stays the full undecoded URL.
				String describeUrl = url;
				try {
					describeUrl = URLDecoder.decode(
							url.substring(url.lastIndexOf("/") + 1,
									url.length()), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				System.out.println(describeUrl);
				// Only commands that start with window.hsit. return true. Every other URL returns
				// false and loads normally in this WebView.
				boolean result = false;// true不加载URL，false加载URL
				// 以window.hsit.开头表示功能组件调用
				if (describeUrl.startsWith("window.hsit.")) {
					result = true;
					describeUrl = describeUrl
							.replaceFirst("window.hsit.", "");
					if (describeUrl.startsWith("back")) {
						onBackPressed();
					} else if (describeUrl.startsWith("loading")) {
						describeUrl = describeUrl.replaceFirst("loading", "");
						// For example "(show,'加载中')" becomes "show,加载中", so array[0] picks show or
						// hide and the optional second item is the message. Any state other than
						// "show" (case-insensitive) hides the indicator.
						String component = formatComponent(describeUrl);
						final String array[] = component.split(",");
						if (array.length > 0)
							webHandler.post(new Runnable() {
								@Override
								public void run() {
									String state = array[0];
									String message = "";
									if (array.length == 2) {
										message = array[1];
									}
									if (state.equalsIgnoreCase("show")) {
										showLoading(message);
									} else {
										hideLoading();
									}
								}
							});
					} else if (describeUrl.startsWith("alert")) {
						describeUrl = describeUrl.replaceFirst("alert", "");
						String component = formatComponent(describeUrl);
						// For example "('T','M','OK','done()')" formats to "T,M,OK,done()". Four
						// items give a dialog with one button whose click runs
						// "javascript:done()". Six items are title, message, cancel title, cancel
						// script, confirm title and confirm script. Any other count shows nothing.
						final String array[] = component.split(",");
						webHandler.post(new Runnable() {
							@Override
							public void run() {
								if (array.length == 4) {
									CTAlertDialog alert = new CTAlertDialog(
											LrpWebAct.this);
									alert.setTitle(array[0]);
									alert.setMessage(array[1]);
									alert.setBtnCancelEnable(false);
									alert.setBtnConfirmTitle(array[2]);
									alert.setCTAlertDialogInterface(new CTAlertDialogInterface() {

										@Override
										public boolean onBtnConfirmClicked() {
											webView.loadUrl("javascript:"
													+ array[3]);
											return true;
										}

										@Override
										public boolean onBtnCancelClicked() {
											return true;
										}
									});
									alert.show();
								} else if (array.length == 6) {
									CTAlertDialog alert = new CTAlertDialog(
											LrpWebAct.this);
									alert.setTitle(array[0]);
									alert.setMessage(array[1]);
									alert.setBtnCancelTitle(array[2]);
									alert.setBtnConfirmTitle(array[4]);
									alert.setCTAlertDialogInterface(new CTAlertDialogInterface() {

										@Override
										public boolean onBtnConfirmClicked() {
											webView.loadUrl("javascript:"
													+ array[5]);
											return true;
										}

										@Override
										public boolean onBtnCancelClicked() {
											webView.loadUrl("javascript:"
													+ array[3]);
											return true;
										}
									});
									alert.show();
								}
							}
						});
					} else if (describeUrl.startsWith("weekPicker")) {
						describeUrl = describeUrl
								.replaceFirst("weekPicker", "");
						String component = formatComponent(describeUrl);
						// Every W and w is removed, so a year-week written as yyyyWww becomes six
						// digits and presets the picker. Any other length leaves the dialog's
						// default week. The choice goes back through onSelectedWeek with the W
						// form.
						final String week = component.replaceAll("W", "")
								.replaceAll("w", "");
						webHandler.post(new Runnable() {
							@Override
							public void run() {
								final CTWeekPickerDialog dialog = new CTWeekPickerDialog(
										LrpWebAct.this);
								if (week.length() == 6) {
									dialog.setCurrentYearWeek(week);
								}
								dialog.setCTWeekPickerInterface(new CTWeekPickerInterface() {
									@Override
									public void onBtnConfirmClicked() {
										webView.loadUrl("javascript:onSelectedWeek('"
												+ dialog.getSelectedYearWeekWithW()
												+ "')");
									}

									@Override
									public void onBtnCancelClicked() {

									}
								});
								dialog.show();
							}
						});
					} else if (describeUrl.startsWith("datePicker")) {
						describeUrl = describeUrl.replaceFirst(
								"datePicker", "");
						String component = formatComponent(describeUrl);
						final String array[] = component.split(",");
						webHandler.post(new Runnable() {
							@Override
							public void run() {
								// The arguments must be exactly a date format followed by the
								// current date. Otherwise nothing is shown. The picked date is
								// passed to the page's onSelectedDate.
								if (array.length == 2) {
									final CTDatePickerDialog dialog = new CTDatePickerDialog(
											LrpWebAct.this);
									dialog.setDateFormat(array[0]);
									dialog.setCurrentDate(array[1]);
									dialog.setCTDatePickerInterface(new CTDatePickerInterface() {
										@Override
										public void onBtnConfirmClicked() {
											webView.loadUrl("javascript:onSelectedDate('"
													+ dialog.getSelectedDate()
													+ "')");
										}

										@Override
										public void onBtnCancelClicked() {

										}
									});
									dialog.show();
								}
							}
						});
					} else if (describeUrl.startsWith("toast")) {
						describeUrl = describeUrl.replaceFirst("toast", "");
						// The whole formatted argument becomes the toast text, so its spaces and
						// quotes are removed as well.
						final String message = formatComponent(describeUrl);
						webHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(LrpWebAct.this, message,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
				return result;
			}

		});
	}

	/**
	 * Strips one leading "(" and one trailing ")", then removes every space and every single and
	 * double quote. Arguments therefore cannot keep spaces or quotes: a callback "f('x')" arrives
	 * as "f(x)". A commas-only split still cannot carry commas inside a value.
	 */
	private String formatComponent(String component) {
		String string = component;
		string = string.trim();
		if (string.startsWith("(")) {
			string = string.substring(1);
		}
		if (string.endsWith(")")) {
			string = string.substring(0, string.length() - 1);
		}
		string = string.replaceAll(" ", "");
		string = string.replaceAll("'", "");
		string = string.replaceAll("\"", "");
		// A trailing comma gets a space after it because String.split drops trailing empty items.
		// "show," becomes "show, " and splits to ["show"," "], so the count stays 2.
		if (string.endsWith(",")) {
			string += " ";
		}
		return string;
	}

}
