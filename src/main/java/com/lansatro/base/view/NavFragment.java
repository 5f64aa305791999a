/*
 * Inflates a navigation bar layout and exposes its left button, two right buttons and title as
 * public fields. The host sets icons, listeners and text through these fields, which are only set
 * once onCreateView has run.
 */
package com.lansatro.base.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lansatro.tms.mobile.internal.R;

public class NavFragment extends Fragment {
	public ImageButton leftNavBtn;
	public ImageButton rightNavBtn1, rightNavBtn2;
	public TextView navTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.base_nav, container, false);
		leftNavBtn = (ImageButton) view.findViewById(R.id.nav_left_btn);
		rightNavBtn1 = (ImageButton) view.findViewById(R.id.nav_right_btn1);
		rightNavBtn2 = (ImageButton) view.findViewById(R.id.nav_right_btn2);
		// The second right button starts hidden, so a host that wants it must make it visible
		// itself.
		rightNavBtn2.setVisibility(View.GONE);
		navTitle = (TextView) view.findViewById(R.id.nav_title);
		return view;
	}
}
