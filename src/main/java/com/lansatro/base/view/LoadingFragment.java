/*
 * Shows a loading indicator: onCreateView inflates the layout and caches the image and text views,
 * showLoading attaches the rotation animation and makes the root visible, and hideLoading clears
 * it and hides the root. showLoading, isShowing and setLoadingText dereference the view and cached
 * fields directly, so they need onCreateView to have run first; hideLoading checks for null and
 * works before that.
 */
package com.lansatro.base.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatro.tms.mobile.internal.R;

public class LoadingFragment extends Fragment {
	private ImageView img;
	private TextView txt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.base_loading, container, false);
		img = (ImageView) view.findViewById(R.id.loading_img);
		txt = (TextView) view.findViewById(R.id.loading_txt);
		return view;
	}

	public void showLoading() {
		// Skips the work when already visible, so repeated calls do not restart the animation.
		if (!isShowing()) {
			// Drops any leftover animation before a fresh one is attached.
			img.clearAnimation();
			Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_loading);
			img.setAnimation(anim);
			getView().setVisibility(View.VISIBLE);
		}
	}

	public void hideLoading() {
		if (null != img) {
			img.clearAnimation();
		}
		if (null != getView()) {
			getView().setVisibility(View.GONE);
		}
	}

	public boolean isShowing() {
		return getView().getVisibility() == View.VISIBLE;
	}

	public void setLoadingText(String txt) {
		// A null or empty string hides the label instead of showing a blank line.
		if (null == txt || 0 == txt.length()) {
			this.txt.setVisibility(View.GONE);
		} else {
			this.txt.setText(txt);
			this.txt.setVisibility(View.VISIBLE);
		}
	}
}
