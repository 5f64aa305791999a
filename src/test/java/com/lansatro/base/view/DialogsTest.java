package com.lansatro.base.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.lansatro.base.util.Constants;
import com.lansatro.tms.mobile.internal.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class DialogsTest {

	private Activity activity;

	@Before
	public void openActivity() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The height the alert gives its scrolling text after layout. */
	private int scrollHeight(int lines) {
		StringBuilder message = new StringBuilder("1");
		for (int i = 2; i <= lines; i++) {
			message.append('\n').append(i);
		}
		CTAlertDialog dialog = new CTAlertDialog(activity);
		dialog.setMessage(message.toString());
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog.findViewById(R.id.alert_scroll).getLayoutParams().height;
	}

	@Test
	public void alertCapsOnlyTextTallerThan250dp() {
		// density 2: eight lines (about 150dp) stay as they are, forty are capped at 250dp = 500px
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, scrollHeight(8));
		assertEquals(500, scrollHeight(40));
	}

	@Test
	public void orgPickerCancelKeepsTheConfirmedOrg() {
		Button target = new Button(activity);
		OrgPickerDialog picker = new OrgPickerDialog(activity, target);
		WheelView4Xfz wheel = (WheelView4Xfz) picker.findViewById(R.id.single_wheel);
		picker.show();
		picker.findViewById(R.id.single_wheel_btn_confirm).performClick();
		picker.show();
		wheel.setCurrentItem(1);
		picker.findViewById(R.id.single_wheel_btn_cancel).performClick();
		assertEquals(Constants.ORG_NAME_FZ, target.getText().toString());
		assertEquals(Constants.CONTAINS_ORG_FZ, picker.getSelectedOrgCode());
	}
}
