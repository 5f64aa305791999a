package com.lansatro.tms.mobile.msg.fragment;

import android.support.v4.app.Fragment;

/**
 * 抽象消息界面
 * 
 * @description tms专用
 */
public abstract class AbsMsgFragment extends Fragment {

	/**
	 * needLoad and firstStart together gate initData: a fetch runs only when needLoad is true or
	 * firstStart is exactly 1.
	 */
	private boolean needLoad = false;
    /**
     * Incremented on every onFragmentChanged call, so the firstStart==1 bypass applies only to the
     * first switch.
     */
    protected int firstStart=0;
	public boolean isNeedLoad() {
		return needLoad;
	}

	public void setNeedLoad(boolean needLoad) {
		this.needLoad = needLoad;
	}

	/**
	 * 界面切换时刷新调用
	 * 
	 * @param isIn
	 * @param focusCount
	 * @param businessCount
	 * @param warningCount
	 * @param alertCount
	 */
	public abstract void onFragmentChanged(boolean isIn, int focusCount,
			int businessCount, int warningCount, int alertCount);
}
