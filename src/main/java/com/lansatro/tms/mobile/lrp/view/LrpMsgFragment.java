/*
 * A message centre with four child fragments shown one at a time in a container and switched by a
 * radio group. TAB_IDS and fragments are index-aligned, and current holds the visible index. On a
 * switch, a background thread fetches unread counts for message types 0 to 3 and posts them to a
 * main-thread Handler. The handler then tells the tab being left and the tab being entered through
 * onFragmentChanged.
 */
package com.lansatro.tms.mobile.lrp.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.lansatro.base.act.HsitApp;
import com.lansatro.base.entity.BiPerson;
import com.lansatro.base.util.HsitException;
import com.lansatro.base.util.MsgWsTool;
import com.lansatro.base.util.Utility;
import com.lansatro.tms.mobile.internal.R;
import com.lansatro.tms.mobile.msg.fragment.AbsMsgFragment;
import com.lansatro.tms.mobile.msg.fragment.MsgAlertFragment;
import com.lansatro.tms.mobile.msg.fragment.MsgBusinessFragment;
import com.lansatro.tms.mobile.msg.fragment.MsgFocusFragment;
import com.lansatro.tms.mobile.msg.fragment.MsgIMFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心界面：公告、待办、提醒、即时消息四个子页签
 */
@SuppressLint("HandlerLeak")
public class LrpMsgFragment extends Fragment {

	/** 子页签按钮ID */
	private static final int[] TAB_IDS = { R.id.lrp_msg_tab_focus, R.id.lrp_msg_tab_business,
			R.id.lrp_msg_tab_alert, R.id.lrp_msg_tab_im };
	/**
	 * Created once with the parent fragment; position i belongs to button TAB_IDS[i].
	 */
	private final AbsMsgFragment[] fragments = { new MsgFocusFragment(), new MsgBusinessFragment(),
			new MsgAlertFragment(), new MsgIMFragment() };
	/** 当前显示的子页签序号 */
	private int current = 0;
	/**
	 * Created in onCreateView on the main thread, so results from the count thread are delivered
	 * there.
	 */
	private Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lrp_msg, container, false);
		RadioGroup group = (RadioGroup) view.findViewById(R.id.lrp_msg_tab_group);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button back to its index; re-checking the visible tab does
				// nothing.
				for (int i = 0; i < TAB_IDS.length; i++) {
					if (TAB_IDS[i] == checkedId && i != current) {
						changeFragment(i);
					}
				}
			}
		});
		initHandler();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after onCreateView, when the container exists. All four children are added once,
		// and all but current are hidden, so switching only shows and hides them.
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			transaction.add(R.id.lrp_msg_container, fragments[i]);
			if (i != current) {
				transaction.hide(fragments[i]);
			}
		}
		transaction.commit();
	}

	/** 切换子页签，再获取未读消息数通知切出与切入的界面 */
	private void changeFragment(final int next) {
		// The old index is captured before current changes, so the handler can still tell the tab
		// being left.
		final int last = current;
		current = next;
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.hide(fragments[last]);
		transaction.show(fragments[next]);
		transaction.commit();
		new Thread() {
			@Override
			public void run() {
				// counts[t] holds the unread count for message type t. The four requests run one
				// after another on this thread.
				int[] counts = new int[4];
				for (int type = 0; type < counts.length; type++) {
					counts[type] = getUnreadCount(String.valueOf(type));
				}
				// arg1 carries the tab being left and arg2 the tab being entered.
				Message msg = handler.obtainMessage(0, last, next, counts);
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** 获取某类型未读消息数，请求失败时为0 */
	private int getUnreadCount(String msgType) {
		try {
			BiPerson person = HsitApp.getInstance().getSetting().readAccount();
			List<String[]> params = new ArrayList<String[]>();
			params.add(new String[] { "personCode", person.getPersonCode() });
			params.add(new String[] { "personName", person.getPersonName() });
			params.add(new String[] { "readed", "0" });
			params.add(new String[] { "msgType", msgType });
			params.add(new String[] { "sysCode", "107" });
			params.add(new String[] { "beginTime", "" });
			params.add(new String[] { "endTime", "" });
			params.add(new String[] { "terminalFlag", "3" });
			String xml = MsgWsTool.requestWs("getMsgByType", params);
			// The unread count is the number of MESSAGE nodes in the reply, e.g. three nodes give
			// 3.
			return Utility.parseXMLString(xml, "MESSAGE").size();
		} catch (Exception e) {
			HsitException.dealException(e);
			// A failed request counts as 0, so it looks the same as having no unread messages.
			return 0;
		}
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int[] counts = (int[]) msg.obj;
				// The old tab is told first with false, then the new tab with true, and both
				// receive the same four counts.
				fragments[msg.arg1].onFragmentChanged(false, counts[0], counts[1], counts[2], counts[3]);
				fragments[msg.arg2].onFragmentChanged(true, counts[0], counts[1], counts[2], counts[3]);
				super.handleMessage(msg);
			}
		};
	}
}
