package com.lansatro.base.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.lansatro.tms.mobile.internal.R;
import com.lansatro.tms.mobile.internal.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void launcherIsLoginScreenWithItsViews() throws Exception {
		Activity activity = StartApp.launch();
		assertTrue(activity instanceof LoginActivity);
		assertEquals("v1.0", ((TextView) activity.findViewById(R.id.base_login_txt_ver)).getText().toString());
		for (int id : new int[] { R.id.base_login_edit_username, R.id.base_login_edit_password,
				R.id.base_login_remember, R.id.base_login_autoLogin, R.id.base_login_btn_login }) {
			assertTrue(activity.findViewById(id).isShown());
		}
	}
}
