/*
 * Shows notices for the signed-in account in a pull-to-refresh list whose header holds two
 * expandable lists, with a footer button that opens the full notice list. A load runs a web
 * service call on a background thread, saves the parsed messages in the local database, and posts
 * a result code to a handler on the UI thread. The handler rebuilds the displayed list from the
 * database. On success it also marks the fetched messages read in a second background pass and
 * broadcasts a state change. Busy flags, the base class's need-load flag and firstStart decide
 * when a load may start.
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
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.base.act.HsitApp;
import com.lansatro.base.entity.BiPerson;
import com.lansatro.base.util.CommonUtils;
import com.lansatro.base.util.HsitException;
import com.lansatro.base.util.LogUtil;
import com.lansatro.base.util.MsgWsTool;
import com.lansatro.base.util.Utility;
import com.lansatro.base.widget.PullToRefreshListView;
import com.lansatro.tms.mobile.internal.R;
import com.lansatro.tms.mobile.msg.act.MsgLastNoticeDetailActicity;
import com.lansatro.tms.mobile.msg.act.MsgLastNoticeListActicity;
import com.lansatro.tms.mobile.msg.adapter.MsgFocusLastNoticeAdapter;
import com.lansatro.tms.mobile.msg.adapter.MsgFocusLastNoticeEXAdapter;
import com.lansatro.tms.mobile.msg.db.MsgDataBase;
import com.lansatro.tms.mobile.msg.entity.MsgMessage;

import java.util.ArrayList;
import java.util.List;

public class MsgFocusFragment extends AbsMsgFragment {
	/**
	 * Result codes posted to handler, positive for success and negative for failure, one pair for
	 * each background task: focus, notice load and read-status update.
	 */
	private static final int MSG_FOCUS_SUCCESS = 2;
	private static final int MSG_FOCUS_ERROR = -2;
	private static final int MSG_UPDATE_SUCCESS = 3;
	private static final int MSG_UPDATE_ERROR = -3;
	private static final int MSG_LAST_NOTICE_SUCCESS = 1;
	private static final int MSG_LAST_NOTICE_ERROR = -1;
	private Handler handler;
	/**
	 * Set before a notice load thread starts and cleared in its finally block, so a request made
	 * while one is running only shows a toast.
	 */
	private boolean isLoadingLastNotice;
	private boolean isLoadingFocus;
	private PullToRefreshListView mXListView;
	private ExpandableListView mLastNoticeListView;
	private ExpandableListView mFocusListView;
	private MsgFocusLastNoticeEXAdapter mLastNoticeAdapter;
	private MsgFocusLastNoticeEXAdapter mFocusAdapter;
	private View mLastNoticeContentView;
	private View mLastNoticeLoadMore;
	private View mFocusLoadMore;
	private LinearLayout mLastNoticeView;
	private TextView mLastNoticeTitle;
	/**
	 * Message type sent to the service, and also the key used to read stored notices back.
	 */
	private static final String MSG_TYPE_GONGGAO = "0";
	/**
	 * Backing list for the displayed notices. readFromDB replaces its contents, and both
	 * expandable adapters and the child click handler read from it.
	 */
	private final List<MsgMessage> mLastNoticeData = new ArrayList<MsgMessage>();
	private MsgDataBase db;
	private LinearLayout loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.msg_focus_main, container, false);
		mXListView = (PullToRefreshListView) view
				.findViewById(R.id.msg_focus_listView);
		View headView = View.inflate(getActivity(), R.layout.msg_focus, null);
		View moreView = View.inflate(getActivity(), R.layout.msg_focus_more,
				null);
		mLastNoticeView = (LinearLayout) headView
				.findViewById(R.id.msg_ll_last_notce_view);
		mLastNoticeListView = (ExpandableListView) headView
				.findViewById(R.id.msg_lv_last_notice);
		mFocusListView = (ExpandableListView) headView
				.findViewById(R.id.msg_lv_focus);
		mLastNoticeLoadMore = moreView
				.findViewById(R.id.msg_btn_notice_more);

		mLastNoticeContentView = headView.findViewById(R.id.msg_contentview);
		mLastNoticeTitle = (TextView) headView
				.findViewById(R.id.msg_last_notice_title);
		// 获取加载指示器并加载动画
		loading = (LinearLayout) view.findViewById(R.id.lrp_menu_loading);
		// The indicator gets a fresh animation here but stays hidden until a load makes it
		// visible. Each load repeats the clear-and-set so the animation restarts.
		loading.findViewById(R.id.loading_img).clearAnimation();
		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.anim_loading);
		loading.findViewById(R.id.loading_img).setAnimation(anim);
		loading.setVisibility(View.GONE);
		// headView becomes the header of the pull list and the notice list's footer carries the
		// load-more button, while the outer adapter starts with an empty list.
		mXListView.addHeaderView(headView);
		mLastNoticeListView.addFooterView(moreView);
		mXListView.setAdapter(new MsgFocusLastNoticeAdapter(getActivity(),
				new ArrayList<MsgMessage>()));
		// Order matters: getLastNoticeData uses mLastNoticeAdapter and its thread uses handler, so
		// both must exist before initData. setNeedLoad(true) lets the first load pass the guard.
		db = new MsgDataBase();
		initListView();
		setListener();
		initHandler();
		this.setNeedLoad(true);
		initData();
		return view;
	}

	private void initListView() {
		// Both adapters receive the same list and views, so a change to mLastNoticeData shows in
		// each after notifyDataSetChanged.
		mLastNoticeAdapter = new MsgFocusLastNoticeEXAdapter(getActivity(),
				mLastNoticeData, mLastNoticeView, mLastNoticeLoadMore);
		mFocusAdapter = new MsgFocusLastNoticeEXAdapter(getActivity(),
				mLastNoticeData, mLastNoticeView, mLastNoticeLoadMore);
		mLastNoticeListView.setAdapter(mLastNoticeAdapter);
		// Group 0 is expanded at start so the notices show without a tap.
		mLastNoticeListView.expandGroup(0);
		mFocusListView.setAdapter(mFocusAdapter);

	}

	private void setListener() {
		mXListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh(PullToRefreshListView lsView) {
						// A pull always forces a reload by setting the need-load flag first. The
						// pull spinner is stopped in the handler through onRefreshComplete.
						setNeedLoad(true);
						initData();
					}
				});
		mLastNoticeListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						Intent intent = new Intent(getActivity(),
								MsgLastNoticeDetailActicity.class);
						// childPosition indexes mLastNoticeData directly and groupPosition is
						// ignored; for example, the third row of the group opens
						// mLastNoticeData.get(2).
						intent.putExtra("message",
								mLastNoticeData
										.get(childPosition));
						intent.putExtra("titleName", "公告详情");
						startActivity(intent);
						return true;
					}

				});
		mFocusListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						CommonUtils.showToast("点击了" + childPosition);
						return true;
					}

				});
		mLastNoticeLoadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						MsgLastNoticeListActicity.class);
				startActivity(intent);
			}
		});
	}

	private void initData() {
		getLastNoticeData();
	}

	private void getFocusData() {
		// Same guard as the notice load. The flag is cleared in the thread's finally block, before
		// the result reaches the handler.
		if (isLoadingFocus) {
			CommonUtils.showToast("正在加载，请稍候...");
			return;
		}
		isLoadingFocus=true;
		// 获取加载指示器并加载动画
		 loading.findViewById(R.id.loading_img).clearAnimation();
		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.anim_loading);
		 loading.findViewById(R.id.loading_img).setAnimation(anim);
		 loading.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					// The task only waits three seconds and then reports success. An interruption
					// leads to MSG_FOCUS_ERROR with the processed exception as msg.obj.
					sleep(3000);
					msg.what = MSG_FOCUS_SUCCESS;
				} catch (Exception e) {
					msg.what = MSG_FOCUS_ERROR;
					msg.obj = HsitException.dealException(e);
				} finally {
					isLoadingFocus=false;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void getLastNoticeData() {

		// Proceeds only if the need-load flag is set or firstStart equals 1. Otherwise the call
		// returns silently, with no toast.
		if (!(this.isNeedLoad() || firstStart == 1)) {
			return;
		}

		if (isLoadingLastNotice) {
			CommonUtils.showToast("正在加载，请稍候...");
			return;
		}

		// The adapter is put into its loading state and redrawn before the thread starts. The
		// handler calls setLoading(false) on both success and error.
		mLastNoticeAdapter.setLoading(true);
		mLastNoticeAdapter.notifyDataSetChanged();
		isLoadingLastNotice=true;
		// 获取加载指示器并加载动画
		loading.findViewById(R.id.loading_img).clearAnimation();
		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.anim_loading);
		loading.findViewById(R.id.loading_img).setAnimation(anim);
		loading.setVisibility(View.VISIBLE);

		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					// Off the UI thread: reads the stored account, sends getMsgByType with these
					// eight parameters, turns each MESSAGE node into a MsgMessage, then saves the
					// batch before posting it as msg.obj.
					BiPerson person = HsitApp.getInstance().getSetting()
							.readAccount();
					List<String[]> params = new ArrayList<String[]>();
					params.add(new String[] { "personCode",
							person.getPersonCode() });
					params.add(new String[] { "personName",
							person.getPersonName() });
					params.add(new String[] { "readed", "0" });
					params.add(new String[] { "msgType", MSG_TYPE_GONGGAO });
					params.add(new String[] { "sysCode", "107" });
					params.add(new String[] { "beginTime", "" });
					params.add(new String[] { "endTime", "" });
					params.add(new String[] { "terminalFlag", "3" });
					String message = MsgWsTool.requestWs("getMsgByType", params);
					List<List<String[]>> valueList = Utility.parseXMLString(
							message, "MESSAGE");
					LogUtil.d("message节点的记录数", valueList.size() + "");
					List<MsgMessage> list = new ArrayList<MsgMessage>();
					for (int i = 0; i < valueList.size(); i++) {
						MsgMessage value = MsgMessage.getMessage(valueList
								.get(i));
						list.add(value);
					}
					// The database must be written before the handler runs, because the handler
					// rebuilds the display from the database rather than from msg.obj.
					insertToDB(list);
					msg.obj = list;
					msg.what = MSG_LAST_NOTICE_SUCCESS;
				} catch (Exception e) {
					msg.what = MSG_LAST_NOTICE_ERROR;
					msg.obj = HsitException.dealException(e);
				} finally {
					// Because the flag is cleared in finally, any failure, such as an account or
					// parse error, still releases the guard and still posts a message.
					isLoadingLastNotice=false;
					handler.sendMessage(msg);
				}

			}
		}.start();
	}

	private void initHandler() {
		// Created without a Looper argument, so it runs on the thread that called onCreateView.
		// Every case, update results included, first hides the indicator and ends the pull
		// refresh.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// 关闭加载指示器
				loading.setVisibility(View.GONE);
				loading.findViewById(R.id.loading_img).clearAnimation();
				mXListView.onRefreshComplete();
				switch (msg.what) {
				case MSG_LAST_NOTICE_SUCCESS:
					readFromDB(MSG_TYPE_GONGGAO);
					if (mLastNoticeData.isEmpty()) {
						mLastNoticeLoadMore.setVisibility(View.GONE);
					} else {
						mLastNoticeLoadMore.setVisibility(View.VISIBLE);
					}
					mLastNoticeAdapter.setLoading(false);
					// msg.obj holds only the freshly fetched batch. When it has entries, they are
					// passed on to be marked read on the server.
					List<MsgMessage> msgList = (List<MsgMessage>) msg.obj;
					if (msgList != null && !msgList.isEmpty()) {
						updateReadStatus(msgList);
					}
					Intent intent = new Intent("statechanged");
					// The need-load flag is cleared only while the fragment is attached, so a
					// result that arrives after detach leaves the next trigger free to reload.
					if (getActivity() != null) {
						getActivity().sendBroadcast(intent);
						setNeedLoad(false);
					}
					break;
				case MSG_LAST_NOTICE_ERROR:
					// On failure the stored notices are still shown, then the error text is
					// displayed while the fragment is attached.
					readFromDB(MSG_TYPE_GONGGAO);
					mLastNoticeAdapter.setLoading(false);
					if (getActivity() != null) {
						Toast.makeText(getActivity(), msg.obj.toString(),
								Toast.LENGTH_LONG).show();
					}
					// The load-more footer is hidden when no notice is stored, on error just as on
					// success.
					if (mLastNoticeData.isEmpty()) {
						mLastNoticeLoadMore.setVisibility(View.GONE);
					} else {
						mLastNoticeLoadMore.setVisibility(View.VISIBLE);
					}
					break;
				case MSG_FOCUS_SUCCESS:
					mFocusAdapter.notifyDataSetChanged();
					break;
				case MSG_FOCUS_ERROR:
					CommonUtils.showToast(msg.obj.toString(), Toast.LENGTH_LONG);
					break;
				// Update results need no UI change beyond the common steps at the top of
				// handleMessage.
				case MSG_UPDATE_SUCCESS:
					break;
				case MSG_UPDATE_ERROR:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Sends one updateReadStatus request with flag 1 for each message, reusing a single parameter
	 * list that is cleared each round. Any exception ends the loop, so the remaining messages get
	 * no request, and MSG_UPDATE_ERROR is posted with the processed exception.
	 */
	private void updateReadStatus(final List<MsgMessage> msgList) {
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				List<MsgMessage> list = new ArrayList<MsgMessage>();
				try {
					BiPerson person = HsitApp.getInstance().getSetting()
							.readAccount();
					List<String[]> params = new ArrayList<String[]>();
					for (MsgMessage msgMessage : msgList) {
						params.clear();
						params.add(new String[] { "personCode",
								person.getPersonCode() });
						params.add(new String[] { "msgId",
								msgMessage.getMsgId() });
						params.add(new String[] { "flag", "1" });
						String xml = MsgWsTool.requestWs("updateReadStatus",
								params);
						LogUtil.d("改变状态", xml);
						if (xml.equals("success")) {
							list.add(msgMessage);
						}

					}
					msg.what = MSG_UPDATE_SUCCESS;
				} catch (Exception e) {
					msg.what = MSG_UPDATE_ERROR;
					msg.obj = HsitException.dealException(e);
				} finally {
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void insertToDB(List<MsgMessage> data) {
		// Inserts the messages one at a time. An exception from db.insert propagates to the load
		// thread, which then reports MSG_LAST_NOTICE_ERROR.
		for (MsgMessage msg : data) {
			db.insert(msg);
		}
		LogUtil.d("保存到数据库", "成功");
	}

	private void readFromDB(String msgType) {
        // Only the notice type is handled. For it, the list is cleared and refilled, stays empty
        // if the database returns null, and the adapter is redrawn.
        if(msgType.equals(MSG_TYPE_GONGGAO)){
        	List<MsgMessage> dbList = db.getMsgList(msgType);
        	mLastNoticeData.clear();
        	if(dbList!=null)
        	mLastNoticeData.addAll(dbList);
        	mLastNoticeAdapter.notifyDataSetChanged();
        }
		LogUtil.d("从数据库读取", "成功");
	}

	@Override
	public void onFragmentChanged(boolean isIn, int focusCount,
			int businessCount, int warningCount, int alertCount) {
		// A positive focusCount while the fragment comes in forces a reload. firstStart grows on
		// every call, so the firstStart == 1 case in getLastNoticeData applies only on the call
		// that brings it to 1.
		if(focusCount>0&&isIn){
			this.setNeedLoad(true);
		}
		firstStart++;
		initData();
	}
}
