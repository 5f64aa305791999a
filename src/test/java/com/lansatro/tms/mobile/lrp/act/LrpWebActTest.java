/*
 * Robolectric tests of the web screen that shows module pages, with a local HTTP server and a
 * logged-in main screen set up before each test. They check the URL it loads for a module or an
 * issue, how its WebViewClient treats page links (plain links go to the WebView, window.hsit calls
 * are run by the app), and that a load error closes the screen after a dialog. Links are driven by
 * calling shouldOverrideUrlLoading directly, and any answer sent back to the page is read as the
 * last URL loaded into the WebView.
 */
package com.lansatro.tms.mobile.lrp.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lansatro.base.act.HsitApp;
import com.lansatro.base.entity.BiPerson;
import com.lansatro.tms.mobile.internal.R;
import com.lansatro.tms.mobile.internal.TestHelper;
import com.lansatro.tms.mobile.lrp.entity.TaAppModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LrpWebActTest {

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer(TestHelper.data(""));
		server.start();
		// openMain runs here so every test has a logged-in account, whose session code
		// loadsModulePage reads back.
		TestHelper.openMain();
	}

	@After
	public void stopServer() throws Exception {
		TestHelper.settle();
		server.stop();
	}

	private static LrpWebAct open(Intent intent) {
		// The 300 ms idle lets delayed work on the main looper run, so the first page load has
		// happened before loaded() is read.
		LrpWebAct web = Robolectric.buildActivity(LrpWebAct.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return web;
	}

	private static WebView webView(LrpWebAct web) {
		return (WebView) web.findViewById(R.id.lrp_web_content);
	}

	private static String loaded(LrpWebAct web) {
		// The shadow records the URL of the last loadUrl call, including the javascript: URLs the
		// app sends back to the page.
		return shadowOf(webView(web)).getLastLoadedUrl();
	}

	/** Follows a link of the page as the WebView hands it to the app. */
	private static boolean follow(LrpWebAct web, String link) {
		// The result is true when the app took the link itself and false when the WebView should
		// load it; idle then runs whatever the app posted, such as a dialog or a toast.
		WebViewClient client = shadowOf(webView(web)).getWebViewClient();
		boolean handled = client.shouldOverrideUrlLoading(webView(web), "http://127.0.0.1:18088/org/pages/" + link);
		shadowOf(Looper.getMainLooper()).idle();
		return handled;
	}

	/**
	 * Only name and URL are set, and the module goes in under its class name, the same extra the
	 * module list uses when it opens this screen.
	 */
	private static Intent moduleIntent(String name, String url) {
		TaAppModule module = new TaAppModule();
		module.setAppName(name);
		module.setAppUrl(url);
		return new Intent().putExtra(TaAppModule.class.getName(), module);
	}

	@Test
	public void loadsModulePageWithThePersonsParameters() throws Exception {
		// The server makes a fresh random session code at each logon, so the expected URL reads it
		// from the stored account instead of fixing it.
		BiPerson person = HsitApp.getInstance().getSetting().readAccount();
		String params = "platform=android&personCode=P001&sessionCode=" + person.getSessionCode() + "&orgCode=135001";

		// A module URL that already has a query gets the parameters after '&', one without gets
		// them after '?': approve.html?view=list becomes
		// approve.html?view=list&platform=android&personCode=P001&..., while city.html becomes
		// city.html?platform=android&....
		String url = loaded(open(moduleIntent("事务审批", "http://127.0.0.1:18088/org/pages/approve.html?view=list")));
		assertEquals("http://127.0.0.1:18088/org/pages/approve.html?view=list&" + params, url);
		assertEquals("http://127.0.0.1:18088/org/pages/city.html?" + params,
				loaded(open(moduleIntent("全市销量", "http://127.0.0.1:18088/org/pages/city.html"))));

		// With an issueId and no module, the to-do page under the org path is loaded with the same
		// parameters and issueId last.
		url = loaded(open(new Intent().putExtra("issueId", "1001")));
		assertEquals("http://127.0.0.1:18088/org/mobile-test/pages-lrp/unTreatedWork.html?" + params + "&issueId=1001", url);
	}

	@Test
	public void pageLinksAreHandledByTheApp() {
		LrpWebAct web = open(moduleIntent("事务审批", "http://127.0.0.1:18088/org/pages/approve.html"));
		// The app does not handle a plain link, so the WebView follows it itself.
		assertFalse(follow(web, "next.html"));

		// Arguments arrive percent-encoded inside the link, and the toast shows them decoded.
		assertTrue(follow(web, "window.hsit.toast('%E4%BF%9D%E5%AD%98%E6%88%90%E5%8A%9F')"));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		follow(web, "window.hsit.loading('hide')");
		assertFalse(web.isLoadingLayoutShowing());
		// show takes an optional second argument, the text shown under the loading indicator.
		follow(web, "window.hsit.loading('show','%E6%8F%90%E4%BA%A4%E4%B8%AD')");
		assertTrue(web.isLoadingLayoutShowing());
		assertEquals("提交中", ((TextView) web.findViewById(R.id.loading_txt)).getText().toString());

		// Confirming the picker calls the page's onSelectedDate with the chosen value; here the
		// preset date is confirmed unchanged.
		follow(web, "window.hsit.datePicker('yyyy-MM-dd','2024-03-15')");
		ShadowDialog.getLatestDialog().findViewById(R.id.single_wheel_btn_confirm).performClick();
		assertEquals("javascript:onSelectedDate('2024-03-15')", loaded(web));

		follow(web, "window.hsit.weekPicker('2024W03')");
		ShadowDialog.getLatestDialog().findViewById(R.id.single_wheel_btn_confirm).performClick();
		assertEquals("javascript:onSelectedWeek('2024W03')", loaded(web));

		// With one label and callback the cancel button is hidden and confirm runs the callback as
		// a javascript: URL; with two pairs, cancel runs the first callback and confirm runs the
		// second.
		follow(web, "window.hsit.alert('t','m','ok','done()')");
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, alert.findViewById(R.id.alert_btn_cancel).getVisibility());
		alert.findViewById(R.id.alert_btn_confirm).performClick();
		assertEquals("javascript:done()", loaded(web));

		follow(web, "window.hsit.alert('t','m','no','onNo()','yes','onYes()')");
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_cancel).performClick();
		assertEquals("javascript:onNo()", loaded(web));
		follow(web, "window.hsit.alert('t','m','no','onNo()','yes','onYes()')");
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_confirm).performClick();
		assertEquals("javascript:onYes()", loaded(web));

		follow(web, "window.hsit.back()");
		assertTrue(web.isFinishing());
	}

	@Test
	public void loadErrorDialogClosesTheScreen() {
		LrpWebAct web = open(moduleIntent("事务审批", "http://127.0.0.1:18088/org/pages/approve.html"));
		// -2 is WebViewClient.ERROR_HOST_LOOKUP; this error must bring up the failure dialog, and
		// its confirm button closes the screen.
		shadowOf(webView(web)).getWebViewClient().onReceivedError(webView(web), -2, "error", loaded(web));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("页面加载失败，请稍后再试！", ((TextView) dialog.findViewById(R.id.alert_content)).getText().toString());
		dialog.findViewById(R.id.alert_btn_confirm).performClick();
		assertTrue(web.isFinishing());
	}
}
