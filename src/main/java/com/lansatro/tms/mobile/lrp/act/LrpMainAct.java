/*
 * Builds the main tabbed screen from five parallel tab definitions: radio-button ids, fragment
 * classes and titles. On creation it refills the shared app-type list from the cached
 * comma-separated "type" setting. It then uses that list to hide the tabs the user has no menu
 * permission for and to choose which tab starts checked. The two right-hand nav buttons (search
 * and help) are created off and are switched on by the tab listener only while the message tab is
 * selected.
 */
package com.lansatro.tms.mobile.lrp.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;

import com.lansatro.base.act.AbsMainActivity;
import com.lansatro.base.act.HsitApp;
import com.lansatro.base.util.DateUtil;
import com.lansatro.base.util.LogUtil;
import com.lansatro.base.util.MsgWsTool;
import com.lansatro.base.util.VersionUpdateUtil;
import com.lansatro.tms.mobile.internal.R;
import com.lansatro.tms.mobile.lrp.view.LrpAppFragment;
import com.lansatro.tms.mobile.lrp.view.LrpBusinessFragment;
import com.lansatro.tms.mobile.lrp.view.LrpCityFragment;
import com.lansatro.tms.mobile.lrp.view.LrpMsgFragment;
import com.lansatro.tms.mobile.lrp.view.LrpProvinceFragment;
import com.lansatro.tms.mobile.msg.act.MsgSearchActivity;

import java.util.ArrayList;
import java.util.List;

// 警务管理总界面Activity
public class LrpMainAct extends AbsMainActivity {
	static int index = 1;

	@Override
	public int getLayoutResourceId() {
		return R.layout.lrp_main;
	}

	@Override
	public int getRadioGroupId() {
		return R.id.lrp_main_tab_group;
	}

	@Override
	public int[] getRadioButtonIds() {
		// The five ids here, the five fragment classes in getFragments and the five titles in
		// getFragmentTitles are listed in the same order (app, city, province, business,
		// messages), so keep the positions aligned when a tab is added or moved.
		return new int[] { R.id.lrp_main_tab_app, R.id.lrp_main_tab_city,
				R.id.lrp_main_tab_province, R.id.lrp_main_tab_business,
				R.id.lrp_main_tab_mes };
	}

	@Override
	public int getNavFragmentId() {
		return R.id.lrp_main_nav;
	}

	@Override
	public int getContainerId() {
		return R.id.lrp_main_container;
	}

	@Override
	public Class<? extends Fragment>[] getFragments() {
		return new Class[] { LrpAppFragment.class, LrpCityFragment.class,
				LrpProvinceFragment.class, LrpBusinessFragment.class,
				LrpMsgFragment.class };
	}

	@Override
	public String[] getFragmentTitles() {
		return new String[] { "应用", "全市", "全省", "事务", "消息中心" };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cached value is split on commas, e.g. "0,3" gives ["0","3"]; the list from
		// getAppTypeList is cleared and refilled in place, and the visibility checks below read it
		// back through the same getter.
		String[] type = HsitApp.getInstance().getSetting().getCache("type")
				.split(",");
		List<String> list = HsitApp.getInstance().getSetting().getAppTypeList();
		list.clear();
		for (int i = 0; i < type.length; i++) {
			list.add(type[i]);
		}
		// Both buttons are created with a false flag; TabChangedListener turns them on only while
		// the message tab is checked.
		initRightNavButton1(R.drawable.base_nav_search,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 跳转到通知搜索界面
						Intent intent = new Intent(LrpMainAct.this,
								MsgSearchActivity.class);
						startActivity(intent);
					}

				}, false);

		initRightNavButton2(R.drawable.base_nav_help,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// TODO 消息中心的帮助按钮事件
					}
				}, false);
		// 页签切换监听事件
		setOnTabChangedListener(new TabChangedListener());

		// 版本更新
		new VersionUpdateUtil(this).checkNewVersion();

		// 根据用户菜单权限控制事务、全省、全市和应用4个菜单显示或隐藏
		List<String> tabTypes = HsitApp.getInstance().getSetting()
				.getAppTypeList();
		// The checks run from business down to app and each permitted tab overwrites checkId, so
		// the leftmost visible tab wins: with types "1,3", business is set first and then replaced
		// by city. If no type matches, checkId stays 0 and no tab is checked here.
		int checkId = 0;
		if (!tabTypes.contains("3")) {
			findViewById(R.id.lrp_main_tab_business).setVisibility(View.GONE);
		} else {
			checkId = R.id.lrp_main_tab_business;
		}
		if (!tabTypes.contains("2")) {
			findViewById(R.id.lrp_main_tab_province).setVisibility(View.GONE);
		} else {
			checkId = R.id.lrp_main_tab_province;
		}
		if (!tabTypes.contains("1")) {
			findViewById(R.id.lrp_main_tab_city).setVisibility(View.GONE);
		} else {
			checkId = R.id.lrp_main_tab_city;
		}
		if (!tabTypes.contains("0")) {
			findViewById(R.id.lrp_main_tab_app).setVisibility(View.GONE);
		} else {
			checkId = R.id.lrp_main_tab_app;
		}
		if (checkId != 0) {
			RadioGroup group = (RadioGroup) findViewById(getRadioGroupId());
			group.check(checkId);
		}
		Intent intent=getIntent();
		// A true "notifyMsg" extra overrides the permission-based choice and opens the message
		// tab, because this check runs after it.
		boolean notifyMsg=intent.getBooleanExtra("notifyMsg",false);
		if(notifyMsg){
			RadioGroup group = (RadioGroup) findViewById(getRadioGroupId());
			group.check(R.id.lrp_main_tab_mes);
		}
	}

	// 不保存页面状态
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	// 页签切换监听事件
	class TabChangedListener implements onTabChangedListener {
		@Override
		public void onChanged(int currentCheckedId) {
			// The search and help buttons are enabled on the message tab and disabled on every
			// other tab.
			if (currentCheckedId == R.id.lrp_main_tab_mes) {
				setRightNavButton1Enable(true);
				setRightNavButton2Enable(true);
			} else {
				setRightNavButton1Enable(false);
				setRightNavButton2Enable(false);
			}
		}
	}


	/**
	 * 发送消息
	 * 
	 * @param msgType
	 */

	private void sendMsg(final String msgType, final int index) {
		// The web-service call runs on a new background thread. Any exception is printed and
		// dropped, so the caller gets no result or error.
		new Thread() {
			@Override
			public void run() {
				try {
					// The XML is built by string concatenation, so msgType goes in unescaped. The
					// title joins msgType and index directly: msgType "A" with index 2 gives
					// "你有一项待办A2".
					String xmlString = "<MESEntity>" + "<MSG_ID></MSG_ID>"
							+ "<BUS_ID>CSAP100001</BUS_ID>" + "<MSG_TYPE>"
							+ msgType + "</MSG_TYPE>"
							+ "<HANDLE_TYPE>1</HANDLE_TYPE>"
							+ "<SEND_TYPE>1</SEND_TYPE>"
							+ "<LEVEL_TYPE>0</LEVEL_TYPE>"
							+ "<OBJ_TYPE>0</OBJ_TYPE>"
							+ "<PORT_TYPE>HTTP</PORT_TYPE>"
							+ "<REC_TER>0</REC_TER>"
							+ "<ORG_CODE>13500200</ORG_CODE>"
							+ "<SYS_CODE>107</SYS_CODE>"
							+ "<MODEL_CODE>16</MODEL_CODE>"
							+ "<PROCESS_ID>100001</PROCESS_ID>"
							+ "<SEND_PERSON>1000</SEND_PERSON>"
							+ "<SEND_DEPT>135001000300</SEND_DEPT>"
							+ "<SEND_DUTY>GWDMA</SEND_DUTY>" + "<SEND_DATE>"
							+ DateUtil.getCurDateStr() + "</SEND_DATE>"
							+ "<LAST_DATE>2014-07-18 15:11:24</LAST_DATE>"
							+ "<MSG_TITLE>你有一项待办" + msgType + index + "</MSG_TITLE>"
							+ "<MSG_CONTENT>截止3月7号，您的账户余额只剩1.3元</MSG_CONTENT>"
							+ "<MSG_URL>/csap/jsp/archives/archivesManagement1.jsp</MSG_URL>"
							+ "<MSG_URL_PHONE>PHONE_resouce1</MSG_URL_PHONE>"
							+ "<MSG_URL_PAD>PAD_resouce1</MSG_URL_PAD>"
							+ "<MES_REC_LIST>" + "<MES_REC>"
							+ "<REC_PERSON>12000058</REC_PERSON>"
							+ "<REC_DEPT>135002000017</REC_DEPT>"
							+ "<REC_DUTY>GWDMZ</REC_DUTY>" + "</MES_REC>"
							+ "</MES_REC_LIST>" + "</MESEntity>";

					List<String[]> params = new ArrayList<String[]>();
					params.add(new String[] { "xmlString", xmlString });

					// The XML travels as a single "xmlString" name/value pair, and the service
					// reply is only logged.
					String xml = MsgWsTool.requestWs("sendMsgToMQByXml", params);

					LogUtil.d("发送消息", xml);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
