/*
 * Lists application modules of type "1" by overriding getAppType; everything else is inherited
 * from LrpAppFragment.
 */
package com.lansatro.tms.mobile.lrp.view;

/**
 * 全市模块列表界面
 */
public class LrpCityFragment extends LrpAppFragment {

	/** 应用模块类型：1全市 */
	@Override
	protected String getAppType() {
		return "1";
	}
}
