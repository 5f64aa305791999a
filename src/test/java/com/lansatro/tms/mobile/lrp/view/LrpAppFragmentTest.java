/*
 * Robolectric tests of the module lists on the main screen's tabs, filled from the local server's
 * module types and modules for the logged-in person. One test checks each tab's list and that
 * tapping a module opens the web screen with that module. The other stops the server before the
 * main screen loads and expects a network error toast.
 */
package com.lansatro.tms.mobile.lrp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lansatro.base.act.LoginActivity;
import com.lansatro.tms.mobile.internal.R;
import com.lansatro.tms.mobile.internal.TestHelper;
import com.lansatro.tms.mobile.lrp.act.LrpMainAct;
import com.lansatro.tms.mobile.lrp.act.LrpWebAct;
import com.lansatro.tms.mobile.lrp.entity.TaAppModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LrpAppFragmentTest {

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer(TestHelper.data(""));
		server.start();
	}

	@After
	public void stopServer() throws Exception {
		TestHelper.settle();
		server.stop();
	}

	/** The module list of a tab; the main container holds the tabs' views in tab order. */
	private static ListView list(LrpMainAct main, int tab) {
		ViewGroup container = (ViewGroup) main.findViewById(R.id.lrp_main_container);
		return (ListView) container.getChildAt(tab).findViewById(R.id.lrp_menu_list);
	}

	@Test
	public void eachTabListsItsModulesAndOpensOne() throws Exception {
		final LrpMainAct main = TestHelper.openMain();
		// Waits for both lists, because each type's modules come back asynchronously; tabs whose
		// type the person lacks stay empty.
		TestHelper.waitFor(() -> list(main, 3).getCount() == 2 && list(main, 1).getCount() == 1);
		assertEquals("全市销量", list(main, 1).getItemAtPosition(0));
		assertEquals("事务审批", list(main, 3).getItemAtPosition(0));
		assertEquals("事务查询", list(main, 3).getItemAtPosition(1));
		assertEquals(0, list(main, 0).getCount());
		assertEquals(0, list(main, 2).getCount());

		list(main, 3).performItemClick(null, 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(LrpWebAct.class.getName(), intent.getComponent().getClassName());
		// The module travels as a Serializable extra; its appUrl is the org address plus the
		// module's page, with the query kept.
		TaAppModule module = (TaAppModule) intent.getSerializableExtra(TaAppModule.class.getName());
		assertEquals("事务审批", module.getAppName());
		assertEquals("http://127.0.0.1:18088/org/pages/approve.html?view=list", module.getAppUrl());
	}

	@Test
	public void failureToastsItsReason() throws Exception {
		Intent intent = TestHelper.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000001", "123456");
		// Logging in first gives the intent for the main screen, and stopping the server
		// afterwards makes every request of that screen fail.
		server.stop();
		Robolectric.buildActivity(LrpMainAct.class, intent).setup();
		// Waits for at least four toasts from the failed requests, then checks that the latest one
		// reports the network error.
		TestHelper.waitFor(() -> ShadowToast.shownToastCount() >= 4);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("网络连接发生异常"));
		// Restarted so the @After step has a running server to stop.
		server.start();
	}
}
