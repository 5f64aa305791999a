/*
 * Builds each custom dialog on a plain activity and drives it as a user would. The tests cover the
 * alert's scroll cap and buttons, the date picker's clamping and restore-on-cancel, the week
 * picker's week counts, and the org picker both by touch drag and by code. The wheels are read
 * back both through the pickers' getters and through the target button text that the pickers write
 * on confirm.
 */
package com.lansatro.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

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
		// Lines are numbered 1 to lines and joined by newlines, so the count of text lines is
		// exact.
		StringBuilder message = new StringBuilder("1");
		for (int i = 2; i <= lines; i++) {
			message.append('\n').append(i);
		}
		CTAlertDialog dialog = new CTAlertDialog(activity);
		dialog.setMessage(message.toString());
		dialog.show();
		// Draining the main looper lets the alert size its scroll area after layout.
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
	public void alertShowsItsTextsAndClosesAsItsCallbackSays() {
		CTAlertDialog dialog = new CTAlertDialog(activity);
		dialog.setTitle("系统提示");
		dialog.setMessage("内容");
		dialog.setBtnConfirmTitle("退出");
		// Disabling cancel hides its button entirely, which the GONE check below relies on.
		dialog.setBtnCancelEnable(false);
		final boolean[] answer = { false };
		dialog.setCTAlertDialogInterface(new CTAlertDialog.CTAlertDialogInterface() {
			public boolean onBtnCancelClicked() {
				return true;
			}

			public boolean onBtnConfirmClicked() {
				return answer[0];
			}
		});
		dialog.show();
		assertEquals("系统提示", text(dialog, R.id.alert_title));
		assertEquals("内容", text(dialog, R.id.alert_content));
		assertEquals("退出", text(dialog, R.id.alert_btn_confirm));
		assertEquals(View.GONE, dialog.findViewById(R.id.alert_btn_cancel).getVisibility());
		// The callback answers false, so the confirm tap leaves the dialog open.
		dialog.findViewById(R.id.alert_btn_confirm).performClick();
		assertTrue(dialog.isShowing());
		answer[0] = true;
		dialog.findViewById(R.id.alert_btn_confirm).performClick();
		assertFalse(dialog.isShowing());

		CTAlertDialog plain = new CTAlertDialog(activity);
		// An alert with no callback closes on cancel.
		plain.show();
		plain.findViewById(R.id.alert_btn_cancel).performClick();
		assertFalse(plain.isShowing());
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void datePickerClampsRebuildsDaysRestoresOnCancelAndConfirms() {
		Button target = new Button(activity);
		final CTDatePickerDialog picker = new CTDatePickerDialog(activity, target, "yyyy-MM");
		// A format without dd hides the day wheel; switching to yyyy-MM-dd shows it again.
		assertEquals(View.GONE, picker.findViewById(R.id.triple_wheel_3).getVisibility());
		picker.setDateFormat("yyyy-MM-dd");
		assertEquals(View.VISIBLE, picker.findViewById(R.id.triple_wheel_3).getVisibility());

		picker.setCurrentDate(1800, 1, 1);
		// The year 1800 is below the picker's range, so the date becomes 1901-01-01 and is written
		// to the target at once.
		assertEquals("1901-01-01", target.getText().toString());
		picker.setCurrentDate("2024-01-31");
		assertEquals("2024-01-31", target.getText().toString());
		WheelView4Xfz month = (WheelView4Xfz) picker.findViewById(R.id.triple_wheel_2);
		// Month item 1 is February, so the 31st is pulled back to 29, the last day of February in
		// leap year 2024.
		month.setCurrentItem(1);
		assertEquals("2024-02-29", picker.getSelectedDate());

		picker.show();
		month.setCurrentItem(5);
		picker.findViewById(R.id.single_wheel_btn_cancel).performClick();
		// Cancel restores the date held when show was called, so the June pick is dropped.
		assertEquals("2024-02-29", picker.getSelectedDate());

		picker.show();
		// Item 3 is April, which keeps day 29.
		month.setCurrentItem(3);
		final String[] atCallback = new String[2];
		picker.setCTDatePickerInterface(new CTDatePickerDialog.CTDatePickerInterface() {
			public void onBtnCancelClicked() {
			}

			public void onBtnConfirmClicked() {
				atCallback[0] = picker.getSelectedDate();
				atCallback[1] = target.getText().toString();
			}
		});
		picker.findViewById(R.id.single_wheel_btn_confirm).performClick();
		assertEquals("2024-04-29", atCallback[0]);
		// The callback sees the new selection but the target's old text, so the target is written
		// after the callback runs.
		assertEquals("2024-01-31", atCallback[1]);
		assertEquals("2024-04-29", target.getText().toString());
		assertFalse(picker.isShowing());

		// only the year turns: 2016-02-29 to 2017 pulls the day back to the 28th
		picker.setCurrentDate("2016-02-29");
		WheelView4Xfz year = (WheelView4Xfz) picker.findViewById(R.id.triple_wheel_1);
		// Stepping the year item down by one moves 2016 to 2017, so the year wheel runs newest
		// first.
		year.setCurrentItem(year.getCurrentItem() - 1);
		picker.findViewById(R.id.single_wheel_btn_confirm).performClick();
		assertEquals("2017-02-28", target.getText().toString());
	}

	@Test
	public void weekPickerSelectsYearWeekAndShowsMondayToSunday() {
		Button target = new Button(activity);
		CTWeekPickerDialog picker = new CTWeekPickerDialog(activity, target);
		// Week 03 of 2024 runs from Monday 15 to Sunday 21 January.
		picker.setCurrentYearWeek("202403");
		assertEquals("202403", picker.getSelectedYearWeek());
		assertEquals("2024W03", picker.getSelectedYearWeekWithW());
		assertEquals("01月15日 - 01月21日", text(picker, R.id.double_wheel_remind));
		// 2023 has 53 weeks and 2026 52, so 2026's last week ends within the year
		picker.setCurrentYearWeek("202353");
		assertEquals("202353", picker.getSelectedYearWeek());
		picker.setCurrentYearWeek("202653");
		// An over-range week is clamped to the year's last week, not rolled into the next year.
		assertEquals("202652", picker.getSelectedYearWeek());
		assertEquals("12月21日 - 12月27日", text(picker, R.id.double_wheel_remind));
		picker.setCurrentYearWeek("202403");
		picker.show();
		picker.findViewById(R.id.single_wheel_btn_confirm).performClick();
		// Confirm writes the year-week with the 周 suffix to the target.
		assertEquals("202403周", target.getText().toString());
	}

	@Test
	public void orgPickerConfirmsThePickedOrgAndMatchesLongerCodes() {
		Button target = new Button(activity);
		OrgPickerDialog picker = new OrgPickerDialog(activity, target);
		// Nothing is selected before the first confirm.
		assertNull(picker.getSelectedOrgCode());
		picker.show();
		shadowOf(Looper.getMainLooper()).idle();
		// drag the wheel up by one item to pick the second org
		View wheel = picker.findViewById(R.id.single_wheel);
		long t = SystemClock.uptimeMillis();
		// A 70px upward drag from y=200 to y=130 turns the wheel to the second org.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 130, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 130, 0));
		picker.findViewById(R.id.single_wheel_btn_confirm).performClick();
		assertEquals(Constants.ORG_NAME_XM, target.getText().toString());
		// Confirm writes the org's name to the target and keeps its code.
		assertEquals(Constants.CONTAINS_ORG_XM, picker.getSelectedOrgCode());

		// An eight-digit code selects the FZ org, and the target and getter then show that org's
		// name and code.
		picker.setSelectedOrgCode("13500100");
		assertEquals(Constants.ORG_NAME_FZ, target.getText().toString());
		assertEquals(Constants.CONTAINS_ORG_FZ, picker.getSelectedOrgCode());
	}

	@Test
	public void orgPickerCancelKeepsTheConfirmedOrg() {
		Button target = new Button(activity);
		OrgPickerDialog picker = new OrgPickerDialog(activity, target);
		WheelView4Xfz wheel = (WheelView4Xfz) picker.findViewById(R.id.single_wheel);
		picker.show();
		// Confirming without turning the wheel selects the first org, FZ.
		picker.findViewById(R.id.single_wheel_btn_confirm).performClick();
		picker.show();
		wheel.setCurrentItem(1);
		// Cancel discards the wheel move, so the confirmed FZ org stays on the target and in the
		// getter.
		picker.findViewById(R.id.single_wheel_btn_cancel).performClick();
		assertEquals(Constants.ORG_NAME_FZ, target.getText().toString());
		assertEquals(Constants.CONTAINS_ORG_FZ, picker.getSelectedOrgCode());
	}
}
