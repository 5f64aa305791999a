/*
 * Hosts a bottom tab bar in which each radio button switches one fragment inside a shared
 * container, with a NavFragment title bar on top. Subclasses supply the layout, the view ids, the
 * button ids, the fragment classes and the titles; the button ids, classes and titles are matched
 * by array index. onCreate builds the nav bar first, then creates every fragment hidden and keyed
 * by button id, then wires the RadioGroup. A check change hides the fragment for currentCheckedId,
 * shows the fragment for the new id, and then updates the title and the optional tab listener.
 */
package com.lansatro.base.act;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.lansatro.base.view.CTAlertDialog;
import com.lansatro.base.view.CTAlertDialog.CTAlertDialogInterface;
import com.lansatro.base.view.NavFragment;
import com.lansatro.tms.mobile.internal.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 具有底部TabButton组件的通用Activity基类<br/>
 * 
 */
@SuppressLint("UseSparseArrays")
public abstract class AbsMainActivity extends FragmentActivity {

	/**
	 * Callback that receives the RadioButton id of the tab just selected, after its title has been
	 * applied.
	 */
	public interface onTabChangedListener {
		public void onChanged(int checkedId);
	}

	/** 顶部标题栏组件 */
	private NavFragment navFragment;
	/** 各个RadioButton ID对应的Fragment */
	private final Map<Integer, Fragment> fragmentsMap = new HashMap<Integer, Fragment>();
	/** 各个RadioButton ID对应的Fragment标题 */
	private final Map<Integer, String> titlesMap = new HashMap<Integer, String>();
	/** 当前选中的Fragment ID */
	private int currentCheckedId;
	/** 尾部TabButton切换事件 */
	private onTabChangedListener tabListener;

	/** 获取内容视图ID */
	public abstract int getLayoutResourceId();

	/** 获取填入Fragment的容器ID */
	public abstract int getContainerId();

	/** 获取顶部标题栏ID */
	public abstract int getNavFragmentId();

	/** 获取尾部RadioGroup控件ID */
	public abstract int getRadioGroupId();

	/** 获取尾部RadioButton ID */
	public abstract int[] getRadioButtonIds();

	/** 获取填入RadioButton的Fragment列表 */
	public abstract Class<? extends Fragment>[] getFragments();

	/** 获取各个Fragment的标题值，若标题不同可以在各个Fragment对应的onResume方法中设置 */
	public abstract String[] getFragmentTitles();

	/**
	 * Order matters here: requestWindowFeature must come before setContentView, the nav bar must
	 * exist before changeTitle runs, and fragmentsMap must be filled before initTabGroup shows the
	 * initially checked tab.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with the shared Setting; onDestroy removes this same instance.
		HsitApp.getInstance().getSetting().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayoutResourceId());
		initNavFragment();
		initFragments();
		initTabGroup();
	}

	/** 不保存实例状态 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/** 初始化Fragment */
	private void initFragments() {
		// A single transaction adds every fragment and hides it, so none is visible until a tab is
		// checked.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < getRadioButtonIds().length; i++) {
			try {
				// Each class is created through its no-argument constructor; a failure is only
				// printed, and that button id then has no entry in fragmentsMap.
				Fragment frag = getFragments()[i].newInstance();
				fragmentsMap.put(getRadioButtonIds()[i], frag);
				transaction.add(getContainerId(), frag);
				transaction.hide(frag);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		transaction.commit();
		// Titles are mapped only when there is exactly one title per button; otherwise titlesMap
		// stays empty and every lookup returns null. For ids {A, B} and titles {"x", "y"}, A maps
		// to "x" and B maps to "y".
		if (getFragmentTitles() == null || getFragmentTitles().length != getRadioButtonIds().length) {
			return;
		}
		for (int i = 0; i < getRadioButtonIds().length; i++) {
			titlesMap.put(getRadioButtonIds()[i], getFragmentTitles()[i]);
		}
	}

	/** 初始化RadionGroup组件 */
	private void initTabGroup() {
		RadioGroup group = (RadioGroup) findViewById(getRadioGroupId());
		// Attaching a listener does not report a button that the layout already checked, so that
		// case is handled by hand below.
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, final int checkedId) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				// Holds the previous tab here; on the first switch with nothing checked at start
				// it is View.NO_ID, the lookup returns null, and nothing is hidden.
				Fragment curFrag = fragmentsMap.get(currentCheckedId);
				Fragment nextFrag = fragmentsMap.get(checkedId);
				// 初始未选中任何按钮时没有当前Fragment
				if (curFrag != null) {
					transaction.hide(curFrag);
				}
				transaction.show(nextFrag);
				transaction.commit();
				// Updated before changeTitle, which reads it both to pick the title and to notify
				// the listener.
				currentCheckedId = checkedId;
				changeTitle();
			}
		});

		// View.NO_ID means the layout checked no button, so every fragment stays hidden until the
		// user taps a tab.
		currentCheckedId = group.getCheckedRadioButtonId();
		if (currentCheckedId != View.NO_ID) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.show(fragmentsMap.get(currentCheckedId));
			transaction.commit();
			changeTitle();
		}
	}

	/**
	 * changeTitle already ran during onCreate for an initially checked tab, so a listener set
	 * afterwards only hears later switches.
	 */
	public void setOnTabChangedListener(onTabChangedListener listener) {
		this.tabListener = listener;
	}

	/** 获取顶部标题栏并初始化 */
	private void initNavFragment() {
		// The NavFragment must be in the layout under getNavFragmentId(), because
		// initLeftNavButton dereferences it without a null check.
		navFragment = (NavFragment) getSupportFragmentManager().findFragmentById(getNavFragmentId());
		initLeftNavButton(R.drawable.base_btn_back, new OnClickListener() {

			public void onClick(View v) {
				finish();
			}

		}, true);
	}

	/** 根据当前选中按钮，切换标题 */
	private void changeTitle() {
		if (navFragment != null) {
			navFragment.navTitle.setText(titlesMap.get(currentCheckedId));
		}
		if (this.tabListener != null) {
			tabListener.onChanged(currentCheckedId);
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
		// -1 keeps the image the layout gave the button. The listener is always replaced, and a
		// disabled button is set to GONE, so it takes no layout space.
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

	/**
	 * 设置顶部标题栏左侧是否显示返回按钮
	 */
	public void setLeftNavButtonEnable(boolean isEnable) {
		if (isEnable) {
			navFragment.leftNavBtn.setVisibility(View.VISIBLE);
		} else {
			navFragment.leftNavBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取当前选中按钮ID
	 */
	public int getCurrentCheckedId() {
		return currentCheckedId;
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation; on confirm it calls the shared Setting's exit instead of
		// finishing only this screen.
		CTAlertDialog dialog = new CTAlertDialog(AbsMainActivity.this);
		dialog.setTitle("系统提示");
		dialog.setMessage("确定退出系统？");
		dialog.setCTAlertDialogInterface(new CTAlertDialogInterface() {
			public boolean onBtnConfirmClicked() {
				// 退出系统
				HsitApp.getInstance().getSetting().exit();
				return true;
			}

			public boolean onBtnCancelClicked() {
				return true;
			}
		});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		HsitApp.getInstance().getSetting().removeActivity(this);
		super.onDestroy();
	}
}
