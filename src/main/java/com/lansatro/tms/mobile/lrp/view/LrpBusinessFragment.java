/*
 * Lists application modules of type "3" by overriding getAppType; loading and display come from
 * LrpAppFragment.
 */
package com.lansatro.tms.mobile.lrp.view;

/**
 * 事务模块列表界面
 */
public class LrpBusinessFragment extends LrpAppFragment {

	/** 应用模块类型：3事务 */
	@Override
	protected String getAppType() {
		return "3";
	}
}
