/*
 * Wraps a subclass's layout in a shared base layout that holds a top NavFragment and a
 * LoadingFragment. onCreate inflates getLayoutResourceId() into base_layout_container, sets up the
 * nav bar with only a back button, and hides the loading view. Subclasses then use the public
 * helpers to set the bar's title, buttons and icons and to show or hide the loading overlay. These
 * helpers rely on the fragments found in onCreate. Each instance registers with the shared Setting
 * on create and removes itself on destroy.
 */
package com.lansatro.base.act;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;

import com.lansatro.base.view.LoadingFragment;
import com.lansatro.base.view.NavFragment;
import com.lansatro.tms.mobile.internal.R;

/**
 * 具有顶部NavBar和底部LoadingFragment的通用Activity基类<br/>
 * 
 */
public abstract class AbsSubActivity extends FragmentActivity {

	/** 顶部标题栏组件 */
	private NavFragment navFragment;
	/** 底部加载等待LoadingFragment组件 */
	private LoadingFragment loadingFragment;
	/** 放置子类内容视图的容器 */
	private FrameLayout container;

	/** 获取内容视图ID */
	public abstract int getLayoutResourceId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HsitApp.getInstance().getSetting().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The base layout must provide base_layout_container, base_layout_nav and
		// base_layout_loading. The subclass view is inflated without a parent and then added to
		// the container.
		setContentView(R.layout.base_layout);
		container = (FrameLayout) findViewById(R.id.base_layout_container);
		container.addView(View.inflate(this, getLayoutResourceId(), null));
		initNavFragment();
		initLoadingFragment();
	}

	/** 不保存实例状态 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/** 获取底部LoadingFragment组件并进行初始化 */
	private void initLoadingFragment() {
		loadingFragment = (LoadingFragment) getSupportFragmentManager().findFragmentById(R.id.base_layout_loading);
		loadingFragment.hideLoading();
	}

	/** 获取顶部NavFragment组件并进行初始化 */
	private void initNavFragment() {
		navFragment = (NavFragment) getSupportFragmentManager().findFragmentById(R.id.base_layout_nav);
		// Starts with a back button that finishes this activity and with both right buttons hidden
		// and given no listener; subclasses turn them on by calling the init methods again.
		initLeftNavButton(R.drawable.base_btn_back, new OnClickListener() {

			public void onClick(View v) {
				finish();
			}

		}, true);
		initRightNavButton1(-1, null, false);
		initRightNavButton2(-1, null, false);
	}

	/** 隐藏NavBar */
	public void hideNavBar() {
		// Hides the whole nav fragment through a committed transaction; nothing in this class
		// shows it again.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.hide(navFragment);
		transaction.commit();
	}

	/** 设置顶部标题栏文本 */
	public void setTitle(String title) {
		if (navFragment != null) {
			navFragment.navTitle.setText(title);
		}
	}

	/**
	 * 初始化顶部标题栏左侧按钮
	 * 
	 * @param imgId
	 *            -1时使用原背景图
	 * @param listener
	 *            点击事件
	 * @param isEnable
	 *            是否显示按钮
	 */
	public void initLeftNavButton(int imgId, OnClickListener listener, boolean isEnable) {
		if (imgId != -1) {
			navFragment.leftNavBtn.setImageResource(imgId);
		}
		navFragment.leftNavBtn.setOnClickListener(listener);
		if (isEnable) {
			navFragment.leftNavBtn.setVisibility(View.VISIBLE);
		} else {
			navFragment.leftNavBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化顶部标题栏右侧按钮1
	 * 
	 * @param imgId
	 *            -1时使用原背景图
	 * @param listener
	 *            点击事件
	 * @param isEnable
	 *            是否显示按钮
	 */
	public void initRightNavButton1(int imgId, OnClickListener listener, boolean isEnable) {
		if (imgId != -1) {
			navFragment.rightNavBtn1.setImageResource(imgId);
		}
		navFragment.rightNavBtn1.setOnClickListener(listener);
		if (isEnable) {
			navFragment.rightNavBtn1.setVisibility(View.VISIBLE);
		} else {
			navFragment.rightNavBtn1.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化顶部标题栏右侧按钮2
	 * 
	 * @param imgId
	 *            -1时使用原背景图
	 * @param listener
	 *            点击事件
	 * @param isEnable
	 *            是否显示按钮
	 */
	public void initRightNavButton2(int imgId, OnClickListener listener, boolean isEnable) {
		if (imgId != -1) {
			navFragment.rightNavBtn2.setImageResource(imgId);
		}
		navFragment.rightNavBtn2.setOnClickListener(listener);
		if (isEnable) {
			navFragment.rightNavBtn2.setVisibility(View.VISIBLE);
		} else {
			navFragment.rightNavBtn2.setVisibility(View.GONE);
		}
	}

	/** 设置顶部标题栏按钮1是否显示 */
	public void setRightNavButton1Enable(boolean isEnable) {
		if (isEnable) {
			navFragment.rightNavBtn1.setVisibility(View.VISIBLE);
		} else {
			navFragment.rightNavBtn1.setVisibility(View.GONE);
		}
	}

	/** 设置顶部标题栏按钮2是否显示 */
	public void setRightNavButton2Enable(boolean isEnable) {
		if (isEnable) {
			navFragment.rightNavBtn2.setVisibility(View.VISIBLE);
		} else {
			navFragment.rightNavBtn2.setVisibility(View.GONE);
		}
	}

	/** 动态改变顶部标题栏按钮图标 */
	public void changeNavButtonIcon(int btnIndex, int resId) {
		// Index 0 targets the left button, index 1 targets rightNavBtn2 and index 2 targets
		// rightNavBtn1; any other index changes nothing.
		if (btnIndex == 0) {
			navFragment.leftNavBtn.setImageResource(resId);
		} else if (btnIndex == 1) {
			navFragment.rightNavBtn2.setImageResource(resId);
		} else if (btnIndex == 2) {
			navFragment.rightNavBtn1.setImageResource(resId);
		}
	}

	/** 显示等待加载 */
	public void showLoading(String msg) {
		// The text is set before showing, so the overlay appears with the new message.
		loadingFragment.setLoadingText(msg);
		loadingFragment.showLoading();
	}

	/** 隐藏等待加载 */
	public void hideLoading() {
		loadingFragment.hideLoading();
	}

	/** 等待加载框是否显示 */
	public boolean isLoadingLayoutShowing() {
		return loadingFragment.isShowing();
	}

	/** 获取所有控件的父容器 */
	public FrameLayout getParentLayout() {
		return container;
	}

	@Override
	protected void onDestroy() {
		// Balances the addActivity call made in onCreate.
		HsitApp.getInstance().getSetting().removeActivity(this);
		super.onDestroy();
	}
}
