/*
 * Checks that when the tab screen starts with no tab checked, checking the message tab makes it
 * current and shows its title. A test-only subclass of the tab screen supplies the layout, ids,
 * fragments and titles, and clears the check right after inflation. The test then checks a tab,
 * drains the main looper and reads the result.
 */
package com.lansatro.base.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lansatro.tms.mobile.internal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbsMainActivityTest {

	/** A tab screen whose layout opens with no tab checked. */
	public static class NothingChecked extends AbsMainActivity {
		public int getLayoutResourceId() {
			return R.layout.lrp_main;
		}

		public int getContainerId() {
			return R.id.lrp_main_container;
		}

		public int getNavFragmentId() {
			return R.id.lrp_main_nav;
		}

		public int getRadioGroupId() {
			return R.id.lrp_main_tab_group;
		}

		public int[] getRadioButtonIds() {
			return new int[] { R.id.lrp_main_tab_app, R.id.lrp_main_tab_mes };
		}

		@SuppressWarnings("unchecked")
		public Class<? extends Fragment>[] getFragments() {
			// Both tabs use plain Fragment classes, so only the tab ids and titles matter here.
			return new Class[] { Fragment.class, Fragment.class };
		}

		public String[] getFragmentTitles() {
			return new String[] { "应用", "消息中心" };
		}

		@Override
		public void setContentView(int layoutResID) {
			// The radio group exists only after inflation, so the check is cleared after the super
			// call.
			super.setContentView(layoutResID);
			((RadioGroup) findViewById(R.id.lrp_main_tab_group)).clearCheck();
		}
	}

	@Test
	public void firstTabTapWithNothingCheckedShowsThatTab() {
		NothingChecked screen = Robolectric.buildActivity(NothingChecked.class).setup().get();
		((RadioGroup) screen.findViewById(R.id.lrp_main_tab_group)).check(R.id.lrp_main_tab_mes);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.id.lrp_main_tab_mes, screen.getCurrentCheckedId());
		// The message tab is second in getRadioButtonIds, so the second title is expected.
		assertEquals("消息中心", ((TextView) screen.findViewById(R.id.nav_title)).getText().toString());
	}
}
