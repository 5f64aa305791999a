package com.lansatro.base.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lansatro.base.entity.BiPerson;
import com.lansatro.tms.mobile.internal.R;
import com.lansatro.tms.mobile.internal.StartApp;
import com.lansatro.tms.mobile.internal.TestHelper;
import com.lansatro.tms.mobile.lrp.act.LrpMainAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer(TestHelper.data(""));
		server.start();
	}

	@After
	public void stopServer() throws Exception {
		// Background login threads are allowed to finish before the server stops, so none of them
		// answers into the next test.
		TestHelper.settle();
		server.stop();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean checked(Activity activity, int id) {
		return ((CheckBox) activity.findViewById(id)).isChecked();
	}

	@Test
	public void launcherIsLoginScreenWithItsViews() throws Exception {
		Activity activity = StartApp.launch();
		assertTrue(activity instanceof LoginActivity);
		// The version label shows the installed version name.
		assertEquals("v1.0", text(activity, R.id.base_login_txt_ver));
		for (int id : new int[] { R.id.base_login_edit_username, R.id.base_login_edit_password,
				R.id.base_login_remember, R.id.base_login_autoLogin, R.id.base_login_btn_login }) {
			assertTrue(activity.findViewById(id).isShown());
		}
	}

	@Test
	public void rightLoginStoresAccountAndOpensMain() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((CheckBox) activity.findViewById(R.id.base_login_remember)).setChecked(true);
		// Remember was checked above, so the mobile and password are stored with the account
		// below.
		Intent next = TestHelper.login(activity, "13800000001", "123456");
		assertEquals(LrpMainAct.class.getName(), next.getComponent().getClassName());
		BiPerson person = HsitApp.getInstance().getSetting().readAccount();
		assertEquals("P001", person.getPersonCode());
		assertEquals("13800000001", person.getMobile());
		assertEquals("123456", person.getPassword());
		assertEquals("http://127.0.0.1:18088/org", person.getOrgUrl());
		assertEquals("1,3,", HsitApp.getInstance().getSetting().getCache("type"));
		// Auto login was left unchecked, so its cache value is the empty string, not false.
		assertEquals("", HsitApp.getInstance().getSetting().getCache("autoLogin"));

		// the next start fills the remembered account
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800000001", text(again, R.id.base_login_edit_username));
		assertEquals("123456", text(again, R.id.base_login_edit_password));
		assertTrue(checked(again, R.id.base_login_remember));
		assertFalse(checked(again, R.id.base_login_autoLogin));
	}

	@Test
	public void loginWithoutRememberKeepsNoMobileOrPassword() throws Exception {
		TestHelper.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000001", "123456");
		BiPerson person = HsitApp.getInstance().getSetting().readAccount();
		assertEquals("P001", person.getPersonCode());
		// Without remember, the person code is still saved, but the mobile and password become
		// empty strings.
		assertEquals("", person.getMobile());
		assertEquals("", person.getPassword());
	}

	@Test
	public void autoLoginOpensMainAtNextStart() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((CheckBox) activity.findViewById(R.id.base_login_autoLogin)).setChecked(true);
		// Checking auto login also checks remember, with no other step.
		assertTrue(checked(activity, R.id.base_login_remember));
		TestHelper.login(activity, "13800000001", "123456");
		assertEquals("true", HsitApp.getInstance().getSetting().getCache("autoLogin"));

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(checked(again, R.id.base_login_autoLogin));
		// With auto login cached as true, building the screen starts the main activity at once.
		assertEquals(LrpMainAct.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedLoginsToastTheirReason() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// login answers null when the button is enabled again and no activity has started, which
		// is what happens for each failure here.
		assertNull(TestHelper.login(activity, "13800000001", ""));
		assertEquals("帐号和密码不能为空", ShadowToast.getTextOfLatestToast());
		// An unknown mobile and a wrong password for a known mobile give different messages.
		assertNull(TestHelper.login(activity, "13900000000", "123456"));
		assertEquals("账号或密码有误", ShadowToast.getTextOfLatestToast());
		assertNull(TestHelper.login(activity, "13800000001", "wrong"));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
	}
}
