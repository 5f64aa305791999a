/*
 * Overrides the module type code that the inherited module list screen reports.
 */
package com.lansatro.tms.mobile.lrp.view;

/**
 * 全省模块列表界面
 */
public class LrpProvinceFragment extends LrpAppFragment {

	/** 应用模块类型：2全省 */
	@Override
	protected String getAppType() {
		return "2";
	}
}
