/*
 * Shows the unread messages of type "1" in a pull-to-refresh list and drops messages whose issue
 * status is "3" or "6". The fetch path matches the alert list: a worker thread calls the web
 * service and saves each message to the database, then posts to the main-thread Handler. That
 * Handler reloads from the database, reports the messages as read and broadcasts "statechanged".
 * Separately, checkIssueState runs on resume and on every fragment change; it queries the issue
 * status of each listed message on a worker thread and posts the urlPad values whose status is "3"
 * or "6". The Handler then removes those messages from both the list and the database.
 */
package com.lansatro.tms.mobile.msg.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lansatro.base.act.HsitApp;
import com.lansatro.base.entity.BiPerson;
import com.lansatro.base.util.CommonUtils;
import com.lansatro.base.util.HsitException;
import com.lansatro.base.util.LogUtil;
import com.lansatro.base.util.MsgWsTool;
import com.lansatro.base.util.Utility;
import com.lansatro.base.util.WebService;
import com.lansatro.base.widget.xlistview.XListView;
import com.lansatro.tms.mobile.internal.R;
import com.lansatro.tms.mobile.msg.adapter.MsgBusinessAdapter;
import com.lansatro.tms.mobile.msg.db.MsgDataBase;
import com.lansatro.tms.mobile.msg.entity.MsgMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务消息列表界面
 * 
 * @description tms专用
 */
public class MsgBusinessFragment extends AbsMsgFragment {

	private XListView mListView;// 消息列表
	private MsgBusinessAdapter mAdapter;
	private final List<MsgMessage> mData = new ArrayList<MsgMessage>();
	private Handler handler;// 用于线程延迟和线程间通信
	private boolean isLoading;//是否正在加载，防止同时多次加载
	private static final int MSG_SUCCESS = 1;// 获取目前最新消息成功
	private static final int MSG_ERROR = -1;// 获取目前最新消息失败，从数据库读取原数据
	private static final int MSG_UPDATE_SUCCESS = 2;// 更新消息状态成功
	/**
	 * Posted by checkIssueState; msg.obj holds the urlPad strings of messages whose status was "3"
	 * or "6".
	 */
	private static final int MSG_CHECK_ISSUE_ID = 3;// 发套状态改变，表格消失
	private static final int MSG_UPDATE_ERROR = -2;// 更新消息状态失败，但使用已获取的消息
	private LinearLayout loading;//加载控件
	private MsgDataBase db;//消息数据库
	private static final String MSG_TYPE = "1";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.msg_content, container, false);
		mListView = (XListView) view.findViewById(R.id.msg_lv_business);
		loading = (LinearLayout) view.findViewById(R.id.lrp_menu_loading);
		loading.findViewById(R.id.loading_img).clearAnimation();
		Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_loading);
		loading.findViewById(R.id.loading_img).setAnimation(operatingAnim);
		loading.setVisibility(View.GONE);
		db=new MsgDataBase();
		// Unlike the alert list, needLoad is set before initData, so the first fetch starts as
		// soon as the view is created.
		setNeedLoad(true);
		initListView();
		setListener();
		// The Handler must exist before initData and before onResume calls checkIssueState,
		// because both worker threads post to it.
		initHandler();
		initData();
		return view;
	}

	/**
	 * 初始化消息列表
	 */
	private void initListView() {
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);// 不加载更多
		mListView.setTimeViewVisible(false);
		mAdapter = new MsgBusinessAdapter(getActivity(), mData);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 设置下拉刷新监听，加载更多监听
	 */
	private void setListener() {
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			public void onRefresh() {
				// 刷新时，调用initData()重新请求获取最新数据
				// 重新请求成功后才stopRefresh()
				setNeedLoad(true);				
				initData();
			}

			public void onLoadMore() {
			}

		});
	}

	/**
	 * 获取消息数据
	 */
	private void initData() {
		// needLoad was just set in onCreateView, so the first call passes; later calls pass only
		// if needLoad was set again or firstStart equals 1.
		if (!isNeedLoad()&&firstStart!=1) {
			return;
		}
		// Only one fetch runs at a time; handleMessage clears this flag when the MSG_SUCCESS or
		// MSG_ERROR result arrives.
		if(isLoading){
			CommonUtils.showToast("正在加载，请稍候...");
			return;
		}
		isLoading=true;
		loading.findViewById(R.id.loading_img).clearAnimation();
		Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_loading);
		loading.findViewById(R.id.loading_img).setAnimation(operatingAnim);
		loading.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				// The Message is obtained before the try block, so the finally block posts exactly
				// one result, success or error.
				Message msg = handler.obtainMessage();
				try {
					// 获得当前账号信息
					BiPerson person = HsitApp.getInstance().getSetting()
							.readAccount();
					List<String[]> list = new ArrayList<String[]>();
					list.add(new String[] { "personCode", person.getPersonCode() });
					list.add(new String[] { "personName", person.getPersonName() });
					list.add(new String[] { "readed", "0" });
					list.add(new String[] { "msgType", MSG_TYPE });
					list.add(new String[] { "sysCode", "107" });
					list.add(new String[] { "beginTime","" });
					list.add(new String[] { "endTime","" });
					list.add(new String[] { "terminalFlag", "3" });
					String xmlStr = MsgWsTool.requestWs("getMsgByType",
							list);
					List<List<String[]>> messagesList = Utility.parseXMLString(
							xmlStr, "MESSAGE");
					LogUtil.d("message节点的记录数", messagesList.size() + "");
					// 保存消息
					List<MsgMessage> saveList = new ArrayList<MsgMessage>();
					for (int i = 0; i < messagesList.size(); i++) {
						MsgMessage message = MsgMessage
								.getMessage(messagesList.get(i));
						saveList.add(message);
					}
					// Rows are stored on the worker thread before posting, so readFromDB on the
					// main thread sees them.
					insertToDB(saveList);//保存到数据库
					msg.obj = saveList;
					msg.what = MSG_SUCCESS;
				} catch (Exception e) {
					msg.what = MSG_ERROR;
					msg.obj = HsitException.dealException(e);// 展示出错信息
				} finally {
					handler.sendMessage(msg);
				}
			}

		}.start();
	}

	/** 标记请求的数据已读 */
	private void updateReadStatus(final List<MsgMessage> messages) {
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				List<MsgMessage> successList = new ArrayList<MsgMessage>();
				try {
					// 获得当前账号信息
					BiPerson person = HsitApp.getInstance().getSetting()
							.readAccount();
					List<String[]> list = new ArrayList<String[]>();
					// Sends one request per message and clears the reused parameter list first; an
					// exception on any message ends the loop and posts MSG_UPDATE_ERROR.
					for (MsgMessage mes : messages) {
						list.clear();
						list.add(new String[] { "personCode",
								person.getPersonCode() });
						list.add(new String[] { "msgId", mes.getMsgId() });
						list.add(new String[] { "flag", "1" });
						String xml = MsgWsTool.requestWs(
								"updateReadStatus", list);
						LogUtil.d("改变状态", xml);
						if (xml.equals("success")) {
							successList.add(mes);
						}
					}

					msg.what = MSG_UPDATE_SUCCESS;
				} catch (Exception e) {
					msg.what = MSG_UPDATE_ERROR;
					msg.obj = HsitException.dealException(e);// 展示出错信息
				} finally {
					handler.sendMessage(msg);
				}
			}

		}.start();
	}
	/** 保存到数据库 */
	private void insertToDB(List<MsgMessage> messages) {
		for (MsgMessage m : messages) {
			db.insert(m);
		}
		LogUtil.d("保存到数据库", "成功");
	}
	/** 从数据库读取列表 */
	private void readFromDB() {
		List<MsgMessage> messages=db.getMsgList(MSG_TYPE);
		mData.clear();
		// A null result from the database leaves the list empty.
		if(messages!=null){
			mData.addAll(messages);
		}
		mAdapter.notifyDataSetChanged();
		LogUtil.d("从数据库读取", "成功");
	}
	/**
	 * 用于主线程间通信
	 */
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// 只有获取消息的结果结束加载，标记已读等其他结果不影响加载状态
				if (msg.what == MSG_SUCCESS || msg.what == MSG_ERROR) {
					isLoading = false;
					loading.setVisibility(View.GONE);
					loading.findViewById(R.id.loading_img).clearAnimation();
				}
				switch (msg.what) {
				case MSG_SUCCESS:// 成功刷新列表，并发送状态改变广播
					mListView.stopRefresh();
					readFromDB();// 重新获取数据
					@SuppressWarnings("unchecked")
					List<MsgMessage> messages = (List<MsgMessage>) msg.obj;
					// An empty fetch skips starting the read-status worker.
					if (messages != null && !messages.isEmpty()) {
						updateReadStatus(messages);
					}
					Intent intent = new Intent("statechanged");
					if (getActivity() != null) {
						getActivity().sendBroadcast(intent);
					}
					// Clearing the flag means later onFragmentChanged calls without new business
					// messages do not fetch again.
					setNeedLoad(false);
					break;
				case MSG_UPDATE_SUCCESS:// 成功标记为已读
					break;
				case MSG_UPDATE_ERROR:// 标记已读失败，展示提示消息
					if (getActivity() != null) {
						Toast.makeText(getActivity(), msg.obj.toString(),
								Toast.LENGTH_LONG).show();
					}
					break;
				case MSG_CHECK_ISSUE_ID:
					@SuppressWarnings("unchecked")
					List<String> processedList=(List<String>) msg.obj;
					// For each finished urlPad, the scan runs from the end, so it finds the last
					// matching message in mData and deletes it from the database by msgId and from
					// the list. The break limits each check to one removed message per urlPad.
					for(String s:processedList){
						for(int i=mData.size()-1;i>=0;i--){
							if(mData.get(i).getMsgUrlPad().equals(s)){
								db.deleteBusiness(mData.get(i).getMsgId());
								mData.remove(i);
								break;
							}
						}
					}					
					// The adapter is notified once, after all removals.
					mAdapter.notifyDataSetChanged();
					break;
				case MSG_ERROR:
					mListView.stopRefresh();
					// The stored rows are shown instead, and needLoad is left as it was so the
					// next onFragmentChanged can try again.
					readFromDB();// 重新获取数据
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void onFragmentChanged(boolean isIn, int focusCount,
			int businessCount, int warningCount, int alertCount) {
		// Unlike the alert list, every call also rechecks issue states, whether or not a fetch
		// starts.
		if (businessCount > 0 && isIn) {
			setNeedLoad(true);
		}
		firstStart++;
		initData();
		checkIssueState();
	}

	@Override
	public void onResume() {
		// This runs before super.onResume; onCreateView has already built the list and the Handler
		// by this point in the lifecycle.
		checkIssueState();
		super.onResume();
	}
	/**检查发套状态*/
	private void checkIssueState() {
		// 在主线程取得列表副本，避免后台遍历时列表被刷新
		final List<MsgMessage> messages = new ArrayList<MsgMessage>(mData);
		// The worker iterates the copy taken above; with an empty mData it still posts
		// MSG_CHECK_ISSUE_ID with an empty list, which only redraws the list.
		new Thread() {
			public void run() {
				LogUtil.d("检查状态", "开始");
				Message msg = handler.obtainMessage();
				List<String> processedList=new ArrayList<String>();//已处理完成的消息urlPad
				try {					
					String statusUrl = null;
					// 截取urlPad，判断发套是否已完成
					for (MsgMessage m : messages) {
						// The first five characters of urlPad are dropped to form the value passed
						// to getIssueStatus; a urlPad shorter than five characters throws, which
						// ends the loop.
						statusUrl = WebService.getIssueStatus(m.getMsgUrlPad().substring(5));
						String status = Utility
								.getXMLString(statusUrl);
						// Only statuses "3" and "6" count as finished; any other value, including
						// null, keeps the message.
						if ("3".equals(status) || "6".equals(status)) {
							processedList.add(m.getMsgUrlPad());							
						}
					}

				} catch (Exception e) {
					// An exception stops checking the remaining messages, but the finally block
					// still posts the urlPad values collected so far.
					e.printStackTrace();
				}finally{
					msg.what=MSG_CHECK_ISSUE_ID;
					msg.obj=processedList;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
}
