/*
 * Non-cancelable dialog with one wheel that lists two organization names. orgCodes and orgNames
 * are parallel arrays sharing an index. Confirm stores the wheel's index and writes the chosen
 * name onto the target button. getSelectedOrgCode maps that index back to a code, and
 * setSelectedOrgCode preselects an entry from a code.
 */
package com.lansatro.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.lansatro.base.util.Constants;
import com.lansatro.tms.mobile.internal.R;

public class OrgPickerDialog extends Dialog {
	/**
	 * -1 means nothing has been confirmed or preselected yet, and getSelectedOrgCode returns null
	 * in that state.
	 */
	private int selectedIndex = -1;
	private WheelView4Xfz orgWheel;
	private Button btnTarget, btnCancel, btnConfirm;
	private String[] orgCodes, orgNames;

	public OrgPickerDialog(Context context, Button btnTarget) {
		super(context, R.style.DialogStyle);
		setCancelable(false);
		setContentView(R.layout.base_wheel_single);
		this.btnTarget = btnTarget;
		orgWheel = (WheelView4Xfz) findViewById(R.id.single_wheel);
		orgCodes = new String[] { Constants.CONTAINS_ORG_FZ, Constants.CONTAINS_ORG_XM };
		orgNames = new String[] { Constants.ORG_NAME_FZ, Constants.ORG_NAME_XM };
		orgWheel.setAdapter(new ArrayWheelAdapter4Xfz<String>(orgNames));
		initBtns();
	}

	private void initBtns() {
		btnCancel = (Button) findViewById(R.id.single_wheel_btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrgPickerDialog.this.dismiss();
			}
		});
		btnConfirm = (Button) findViewById(R.id.single_wheel_btn_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrgPickerDialog.this.dismiss();
				// The wheel keeps its current item after dismiss, so reading it here still gives
				// the chosen entry.
				selectedIndex = orgWheel.getCurrentItem();
				if (null != btnTarget) {
					btnTarget.setText(orgNames[orgWheel.getCurrentItem()]);
				}
			}
		});
	}

	public String getSelectedOrgCode() {
		// For example, index 1 yields the second code.
		return -1 == selectedIndex ? null : orgCodes[selectedIndex];
	}

	public void setSelectedOrgCode(String orgCode) {
		for (int i = 0; i < orgCodes.length; i++) {
			// This is a substring match, so any orgCode that contains a known code picks the first
			// such entry. orgCode must not be null. When nothing matches, the current selection is
			// left as it was.
			if (orgCode.contains(orgCodes[i])) {
				selectedIndex = i;
				orgWheel.setCurrentItem(i);
				if (null != btnTarget) {
					btnTarget.setText(orgNames[orgWheel.getCurrentItem()]);
				}
				break;
			}
		}
	}
}
