/*
 * Robolectric tests of the main screen after login, each run against a local HTTP server built
 * from TestHelper.data plus any extra elements the test passes. They check which tabs show and
 * which one starts checked, the title and right-hand nav buttons of each tab, opening on the
 * message tab from a notifyMsg extra, the exit confirmation finishing the login screen as well,
 * and the update dialog driven by the server's version answer. Every test must call startServer
 * first, because the @After method stops whatever server the field holds.
 */
package com.lansatro.tms.mobile.lrp.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lansatro.base.act.LoginActivity;
import com.lansatro.tms.mobile.internal.R;
import com.lansatro.tms.mobile.internal.TestHelper;
import com.lansatro.tms.mobile.msg.act.MsgSearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LrpMainActTest {

	private StandInServer server;

	/**
	 * more holds extra data elements, such as one from version(), and is passed on to
	 * TestHelper.data.
	 */
	private void startServer(String more) throws Exception {
		server = new StandInServer(TestHelper.data(more));
		server.start();
	}

	@After
	public void stopServer() throws Exception {
		// settle runs while the server is still up, before it is stopped.
		TestHelper.settle();
		server.stop();
	}

	/**
	 * Builds the version element the server turns into its /version answer; the server uses only
	 * the first such element. code becomes versionCode and force becomes forceFlag, and the other
	 * attributes are fixed. The test with code 1 expects no dialog and the tests with code 2
	 * expect one.
	 */
	private static String version(String code, String force) {
		return "<version versionCode='" + code + "' moduleVersion='1.1' explain='修复问题#优化界面' file='tms-1.1.apk'"
				+ " updateDate='2026-12-01 09:00:00' forceFlag='" + force + "'/>";
	}

	/**
	 * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
	 */
	private static boolean shown(LrpMainAct main, int id) {
		return main.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String title(LrpMainAct main) {
		return ((TextView) main.findViewById(R.id.nav_title)).getText().toString();
	}

	@Test
	public void tabsFollowThePersonsTypesAndSearchShowsOnMessages() throws Exception {
		startServer("");
		LrpMainAct main = TestHelper.openMain();
		RadioGroup group = (RadioGroup) main.findViewById(R.id.lrp_main_tab_group);
		// For the person in the base data only the city, business and message tabs are expected;
		// the app and province tabs stay hidden.
		assertFalse(shown(main, R.id.lrp_main_tab_app));
		assertTrue(shown(main, R.id.lrp_main_tab_city));
		assertFalse(shown(main, R.id.lrp_main_tab_province));
		assertTrue(shown(main, R.id.lrp_main_tab_business));
		assertTrue(shown(main, R.id.lrp_main_tab_mes));
		// City starts checked, and the nav title follows whichever tab is checked.
		assertEquals(R.id.lrp_main_tab_city, group.getCheckedRadioButtonId());
		assertEquals("全市", title(main));
		// The first right-hand nav button shows only on the message tab, and clicking it there
		// opens the message search screen.
		assertFalse(shown(main, R.id.nav_right_btn1));

		group.check(R.id.lrp_main_tab_mes);
		assertEquals("消息中心", title(main));
		assertTrue(shown(main, R.id.nav_right_btn1));
		assertTrue(shown(main, R.id.nav_right_btn2));
		main.findViewById(R.id.nav_right_btn1).performClick();
		// getNextStartedActivity removes the intent it returns, so each check sees only the
		// activities started after the previous one.
		assertEquals(MsgSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		group.check(R.id.lrp_main_tab_business);
		assertEquals("事务", title(main));
		assertFalse(shown(main, R.id.nav_right_btn1));
	}

	@Test
	public void notifyMsgOpensMessageCentre() throws Exception {
		startServer("");
		// openMain runs first to set up the session, then a second main screen is built with
		// notifyMsg set; it must open on the message tab instead of city.
		TestHelper.openMain();
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("notifyMsg", true);
		LrpMainAct main = Robolectric.buildActivity(LrpMainAct.class, intent).setup().get();
		assertEquals(R.id.lrp_main_tab_mes, ((RadioGroup) main.findViewById(R.id.lrp_main_tab_group)).getCheckedRadioButtonId());
		assertEquals("消息中心", title(main));
	}

	@Test
	public void backConfirmEndsEveryScreen() throws Exception {
		startServer("");
		// The login screen is built here and handed to openMain so the test can check that
		// confirming the exit finishes it too.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		LrpMainAct main = TestHelper.openMain(login);
		main.onBackPressed();
		// Back only shows the confirm dialog; the screens end only when its confirm button is
		// pressed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定退出系统？", ((TextView) dialog.findViewById(R.id.alert_content)).getText().toString());
		dialog.findViewById(R.id.alert_btn_confirm).performClick();
		assertTrue(main.isFinishing());
		assertTrue(login.isFinishing());
	}

	@Test
	public void newerVersionOffersItsAddress() throws Exception {
		startServer(version("2", "0"));
		LrpMainAct main = TestHelper.openMain();
		// The dialog appears only after the version answer has arrived, so the test polls for it.
		TestHelper.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The content holds "v" plus moduleVersion, a blank line, then explain with each '#'
		// turned into a line break, so "1.1" with two items gives "v1.1", two newlines and the two
		// items on separate lines.
		assertTrue(((TextView) dialog.findViewById(R.id.alert_content)).getText().toString().contains("v1.1\n\n修复问题\n优化界面"));
		assertTrue(shown(dialog.findViewById(R.id.alert_btn_cancel)));
		dialog.findViewById(R.id.alert_btn_confirm).performClick();
		// Confirm sends an ACTION_VIEW intent for the versionAddr the server built from its own
		// address, "/download/" and the file attribute.
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:18088/download/tms-1.1.apk", view.getDataString());
	}

	private static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	@Test
	public void forcedVersionHasNoCancel() throws Exception {
		startServer(version("2", "1"));
		TestHelper.openMain();
		TestHelper.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// With forceFlag 1 the cancel button is hidden and only confirm remains.
		assertFalse(shown(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_cancel)));
	}

	@Test
	public void sameVersionShowsNothing() throws Exception {
		startServer(version("1", "0"));
		TestHelper.openMain();
		// With a versionCode equal to the installed one no dialog appears even after pending work
		// has run; settle is used in place of waitFor because there is nothing to wait for.
		TestHelper.settle();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
