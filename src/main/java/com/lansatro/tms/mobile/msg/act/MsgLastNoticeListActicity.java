/*
 * Shows the latest notices and keeps a local copy of them. On create and on each pull-to-refresh,
 * initData starts a worker thread that asks the web service getMsgByType for the account's unread
 * type "0" messages, turns each MESSAGE node into a MsgMessage and inserts it into MsgDataBase.
 * The main-thread handler then refills the list from the database, on failure as well, so the
 * screen shows stored notices. On success it starts a second thread that marks each fetched
 * message as read on the server. These steps share the handler, the database and mLastNoticeData,
 * which backs the adapter.
 */
package com.lansatro.tms.mobile.msg.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.lansatro.base.act.HsitApp;
import com.lansatro.base.entity.BiPerson;
import com.lansatro.base.util.CommonUtils;
import com.lansatro.base.util.HsitException;
import com.lansatro.base.util.LogUtil;
import com.lansatro.base.util.MsgWsTool;
import com.lansatro.base.util.Utility;
import com.lansatro.base.widget.xlistview.XListView;
import com.lansatro.tms.mobile.internal.R;
import com.lansatro.tms.mobile.msg.adapter.MsgFocusLastNoticeAdapter;
import com.lansatro.tms.mobile.msg.db.MsgDataBase;
import com.lansatro.tms.mobile.msg.entity.MsgMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 描    述：最新公告列表
 * <p>
 */
public class MsgLastNoticeListActicity extends AbsMsgSubActivity {

    /**
     * Type code "0" is used both in the web service request and in the local database query, so
     * both sides must agree.
     */
    private static final String MSG_TYPE = "0";

    private XListView mLastNoticeListView;
    /**
     * Backs the adapter; only readFromDB changes it, on the main thread, followed by
     * notifyDataSetChanged.
     */
    private final List<MsgMessage> mLastNoticeData = new ArrayList<MsgMessage>();
    private MsgFocusLastNoticeAdapter mLastNoticeAdapter;

    private final static int MSG_SUCCESS = 1;
    private final static int MSG_ERROR = -1;
    private final static int MSG_UPDATE_SUCCESS = 2;
    private final static int MSG_UPDATE_ERROR = -2;

    /**
     * Made on the main thread in initHandler; both worker threads post their results to it.
     */
    private Handler handler;

    private MsgDataBase db;

    @Override
    public int getLayoutResourceId() {
        return R.layout.msg_last_notice_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("最新公告");

        mLastNoticeListView = (XListView) findViewById(R.id.msg_lv_last_notice);

        db = new MsgDataBase();

        setListView();
        // initHandler must come before initData, because the thread that initData starts calls
        // handler.obtainMessage at once; setListView must come before both, since readFromDB uses
        // the adapter.
        initHandler();
        initData();
    }

    private void setListView() {
        mLastNoticeAdapter = new MsgFocusLastNoticeAdapter(this,
                mLastNoticeData);
        mLastNoticeListView.setAdapter(mLastNoticeAdapter);

        mLastNoticeListView.setPullRefreshEnable(true);
        // Only pull-to-refresh is enabled, and onRefresh reloads through initData.
        mLastNoticeListView.setPullLoadEnable(false);
        mLastNoticeListView.setTimeViewVisible(false);
        mLastNoticeListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {
            }
        });

        mLastNoticeListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        Intent intent = new Intent(
                                MsgLastNoticeListActicity.this,
                                MsgLastNoticeDetailActicity.class);
                        // Position is shifted down by one to index mLastNoticeData, so tapping
                        // position 1 opens element 0.
                        intent.putExtra("message",
                                mLastNoticeData.get(position - 1));
                        intent.putExtra("titleName", "公告详情");
                        startActivity(intent);
                    }
                });
    }

    private void initData() {
        // The loading layout doubles as a busy flag: while it shows, a second request is refused
        // with a toast and no other thread is started.
        if (isLoadingLayoutShowing()) {
            CommonUtils.showToast("正在加载，请稍候...");
        } else {
            showLoading("加载中");
            new Thread() {
                @Override
                public void run() {
                    // Obtained before the try so that the finally block always has a message to
                    // send, on success or failure.
                    Message msg = handler.obtainMessage();
                    try {
                        BiPerson person = HsitApp.getInstance().getSetting()
                                .readAccount();
                        List<String[]> params = new ArrayList<String[]>();
                        params.add(new String[] { "personCode",
                                person.getPersonCode() });
                        params.add(new String[] { "personName",
                                person.getPersonName() });
                        // Only unread messages are requested; beginTime and endTime are sent
                        // empty.
                        params.add(new String[] { "readed", "0" }); // 未读类型
                        params.add(new String[] { "msgType", MSG_TYPE });
                        params.add(new String[] { "sysCode", "107" });
                        params.add(new String[] { "beginTime", "" });
                        params.add(new String[] { "endTime", "" });
                        params.add(new String[] { "terminalFlag", "3" });
                        String msgStr = MsgWsTool.requestWs("getMsgByType",
                                params);
                        // One List<String[]> comes back per MESSAGE record, and
                        // MsgMessage.getMessage turns each into an entity.
                        List<List<String[]>> valueList = Utility.parseXMLString(
                                msgStr, "MESSAGE");
                        LogUtil.d("message节点的记录数",
                                valueList.size() + "");

                        List<MsgMessage> list = new ArrayList<MsgMessage>();
                        for (int i = 0; i < valueList.size(); i++) {
                            MsgMessage vo = MsgMessage.getMessage(valueList
                                    .get(i));
                            list.add(vo);
                        }

                        // Stored on the worker thread before the message is sent, so readFromDB in
                        // the handler already sees the new rows.
                        insertToDB(list);

                        msg.obj = list;
                        msg.what = MSG_SUCCESS;
                    } catch (Exception e) {
                        msg.what = MSG_ERROR;
                        // dealException turns the exception into the text that the handler shows
                        // in a toast.
                        msg.obj = HsitException.dealException(e);
                    } finally {
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        }

    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // hideLoading runs for every message, including the MSG_UPDATE_* ones, which reach
                // only the default branch.
                super.handleMessage(msg);
                hideLoading();

                switch (msg.what) {
                case MSG_ERROR:
                    mLastNoticeListView.stopRefresh();
                    mLastNoticeListView.stopLoadMore();

                    // A failed request still reloads from the database, so notices stored earlier
                    // stay visible.
                    readFromDB();

                    CommonUtils.showToast(msg.obj.toString());
                    break;
                case MSG_SUCCESS:
                    mLastNoticeListView.stopRefresh();
                    mLastNoticeListView.stopLoadMore();

                    // The list is filled from the database, not from msg.obj; the fetched list is
                    // used only to mark those messages as read.
                    readFromDB();
                    List<MsgMessage> msgList = (List<MsgMessage>) msg.obj;
                    if (msgList != null && !msgList.isEmpty()) {
                        // 改变状态
                        updateReadStatus(msgList);
                    }
                    break;
                default:
                    break;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /*
     * 将已读取的设置为已读状态
     * 
     * @param msgList
     */
    private void updateReadStatus(final List<MsgMessage> msgList) {
        // Sends one updateReadStatus request per message, clearing and reusing params each time; a
        // reply of exactly "success" adds the message to list.
        new Thread() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                List<MsgMessage> list = new ArrayList<MsgMessage>();
                try {
                    BiPerson person = HsitApp.getInstance().getSetting()
                            .readAccount();
                    List<String[]> params = new ArrayList<String[]>();
                    String retStr = "";

                    for (MsgMessage msgMessage : msgList) {
                        params.clear();
                        params.add(new String[] { "personCode",
                                person.getPersonCode() });
                        params.add(new String[] { "msgId",
                                msgMessage.getMsgId() });
                        params.add(new String[] { "flag", "1" }); // 1为已读
                        retStr = MsgWsTool.requestWs("updateReadStatus", params);
                        LogUtil.d("改变状态", retStr);
                        if (retStr.equals("success")) {
                            list.add(msgMessage);
                        }
                    }

                    // MSG_UPDATE_SUCCESS is set once the loop ends, whatever the replies were;
                    // only an exception gives MSG_UPDATE_ERROR, and it also stops the remaining
                    // requests.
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

    /*
     * 将读取到的设置保存到数据库
     * 
     * @param msgList
     */
    private void insertToDB(List<MsgMessage> msgList) {
        // Runs on the initData worker thread, with one insert per fetched message in the order
        // received.
        for (MsgMessage msgMessage : msgList) {
            db.insert(msgMessage);
        }
        LogUtil.d("保存到数据库", "成功");
    }

    /*
     * 从数据库中读取相应的记录,并显示到ListView中
     */
    private void readFromDB() {
        // clear runs first, so a null result from the database leaves the list empty instead of
        // keeping the old rows.
        List<MsgMessage> dbList = db.getMsgList(MSG_TYPE); // 0为公告
        mLastNoticeData.clear();
        if (dbList != null) {
            mLastNoticeData.addAll(dbList);
        }
        mLastNoticeAdapter.notifyDataSetChanged();
        LogUtil.d("NoticeList从数据库读取", "成功");
    }
}
