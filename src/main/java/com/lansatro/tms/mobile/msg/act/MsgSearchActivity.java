/*
 * Searches the locally stored messages. The user picks one of three fixed types in a spinner,
 * optional start and end dates through two date picker dialogs, and a keyword. The navigation
 * search button checks the dates and calls search, whose worker thread queries MsgDataBase. The
 * main-thread handler then replaces mList, which the expandable list adapter shows, and tapping a
 * child opens MsgLastNoticeDetailActicity with that message. selectedType, the two date text views
 * and mList carry state between the listeners, the thread and the handler.
 */
package com.lansatro.tms.mobile.msg.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lansatro.base.util.CommonUtils;
import com.lansatro.base.util.DateUtil;
import com.lansatro.base.util.HsitException;
import com.lansatro.base.view.CTDatePickerDialog;
import com.lansatro.tms.mobile.internal.R;
import com.lansatro.tms.mobile.msg.adapter.MsgSearchEXAdapter;
import com.lansatro.tms.mobile.msg.db.MsgDataBase;
import com.lansatro.tms.mobile.msg.entity.MsgMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MsgSearchActivity extends AbsMsgSubActivity {

    private Spinner mMsgType;
    private EditText mKeyWord;
    private LinearLayout mSearchView;
    private ExpandableListView mSearchExListView;
    private MsgSearchEXAdapter mAdapter;

    private TextView mSDate;
    private TextView mEDate;

    private CTDatePickerDialog sDatePicker;
    private CTDatePickerDialog eDatePicker;

    private MsgDataBase db;

    // now we only use three type
    private final List<MsgType> msgTypeList = new ArrayList<MsgType>();
    /**
     * Shared with MsgSearchEXAdapter; only the handler changes it, on the main thread.
     */
    private final List<MsgMessage> mList = new ArrayList<MsgMessage>();
    /**
     * Holds the code of the chosen spinner entry, which is passed to the query; it stays empty
     * until the spinner reports a selection.
     */
    private String selectedType = "";
    private Handler handler;
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_ERROR = -1;

    @Override
    public int getLayoutResourceId() {
        return R.layout.msg_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("消息搜索");

        mMsgType = (Spinner) findViewById(R.id.msg_search_type);
        mSearchView = (LinearLayout) findViewById(R.id.msg_ll_search_view);
        mSearchExListView = (ExpandableListView) findViewById(R.id.msg_lv_search);
        mKeyWord = (EditText) findViewById(R.id.msg_search_key);
        mSDate = (TextView) findViewById(R.id.msg_search_sDate);
        mEDate = (TextView) findViewById(R.id.msg_search_eDate);

        db = new MsgDataBase();

        // initData must run before setListener, which sets listeners on the date pickers that
        // initData creates; the handler is needed only once search runs after a click.
        initData();
        setListener();
        initHandler();
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                hideLoading();
                // 在主线程更新列表，出错时列表清空
                mList.clear();

                switch (msg.what) {
                case MSG_ERROR:
                    // mList was just cleared, so a failed search shows an empty list along with
                    // the toast.
                    mAdapter.notifyDataSetChanged();
                    CommonUtils.showToast(msg.obj.toString());
                    break;
                case MSG_SUCCESS:
                    @SuppressWarnings("unchecked")
                    List<MsgMessage> temp = (List<MsgMessage>) msg.obj;
                    // A null or empty result leaves mList empty.
                    if (temp != null && !temp.isEmpty()) {
                        mList.addAll(temp);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
                }
            }
        };
    }

    private void initData() {
        initMsgType();
        mMsgType.setAdapter(new MsgTypeAdapter(msgTypeList));
        mAdapter = new MsgSearchEXAdapter(this, mList, mSearchView);
        mSearchExListView.setAdapter(mAdapter);
        // Opens the first group so results show without a tap; child clicks below index mList by
        // childPosition.
        mSearchExListView.expandGroup(0);
        sDatePicker = new CTDatePickerDialog(this);
        // Both pickers start at the current date, while the text views keep their own text until a
        // date is confirmed.
        sDatePicker.setCurrentDate(DateUtil.getCurDateStr());
        eDatePicker = new CTDatePickerDialog(this);
        eDatePicker.setCurrentDate(DateUtil.getCurDateStr());
    }

    private void setListener() {
        // Uses the same first right nav button slot that AbsMsgSubActivity fills in onCreate, here
        // with this screen's search action.
        initRightNavButton1(R.drawable.base_nav_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sDate = mSDate.getText().toString();
                String eDate = mEDate.getText().toString();
                // The text "请选择" means no date was chosen, so it becomes an empty string and is
                // passed on empty.
                if ("请选择".equals(sDate)) {
                    sDate = "";
                }

                if ("请选择".equals(eDate)) {
                    eDate = "";
                }

                // Dates are compared only when both are set; Date.after is strict, so equal start
                // and end dates pass, while a start one day past the end stops with a toast.
                if (!sDate.equals("") && !eDate.equals("")) {
                    Date sd = DateUtil.str2Date(sDate, "yyyy-MM-dd");
                    Date ed = DateUtil.str2Date(eDate, "yyyy-MM-dd");
                    if (sd.after(ed)) {
                        CommonUtils.showToast("开始时间不能大于结束时间");
                        return;
                    }
                }

                search(selectedType, sDate, eDate, mKeyWord.getText()
                        .toString());

            }
        }, true);

        sDatePicker.setCTDatePickerInterface(new CTDatePickerDialog.CTDatePickerInterface() {

            @Override
            public void onBtnConfirmClicked() {
                // The confirmed date goes into the text view, where the search button reads it
                // back.
                mSDate.setText(sDatePicker.getSelectedDate());
            }

            @Override
            public void onBtnCancelClicked() {
            }
        });

        eDatePicker.setCTDatePickerInterface(new CTDatePickerDialog.CTDatePickerInterface() {

            @Override
            public void onBtnConfirmClicked() {
                mEDate.setText(eDatePicker.getSelectedDate());
            }

            @Override
            public void onBtnCancelClicked() {
            }
        });

        mSDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sDatePicker.show();
            }
        });

        mEDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                eDatePicker.show();
            }
        });

        mMsgType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // Position maps straight into msgTypeList, which initMsgType fills before the
                // adapter is made: position 1 gives code "2".
                selectedType = msgTypeList.get(position).code;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mSearchExListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {

                // childPosition is used directly as the index into mList; with an empty list
                // nothing opens, and returning true marks the click as handled either way.
                if (!mList.isEmpty()) {
                    Intent intent = new Intent(MsgSearchActivity.this,
                            MsgLastNoticeDetailActicity.class);
                    intent.putExtra("message", mList.get(childPosition));
                    intent.putExtra("titleName", "详情");
                    startActivity(intent);
                }

                return true;
            }
        });
    }

    private void search(final String msgType, final String startDate,
            final String endDate, final String keyword) {
        // The same busy check as in the notice list: while the loading layout shows, a new search
        // only gets a toast.
        if (isLoadingLayoutShowing()) {
            CommonUtils.showToast("正在加载，请稍候...");
        } else {
            showLoading("加载中");
            new Thread() {
                @Override
                public void run() {
                    // Obtained before the try so the finally block can always send it.
                    Message msg = handler.obtainMessage();
                    try {
                        // 查询结果交由handler在主线程放入mList
                        msg.obj = db.getMsgList(msgType,
                                startDate, endDate, keyword);
                        msg.what = MSG_SUCCESS;
                    } catch (Exception e) {
                        msg.what = MSG_ERROR;
                        // The handler shows this text in a toast.
                        msg.obj = HsitException.dealException(e);
                    } finally {
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        }

    }

    private void initMsgType() {
        // The list order sets the spinner order; codes "1" to "3" are sent as the type, so notices
        // of type "0" are not offered here.
        msgTypeList.add(new MsgType("1", "待办业务"));
        msgTypeList.add(new MsgType("2", "预警"));
        msgTypeList.add(new MsgType("3", "提醒"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Pairs the code passed to the query with the name shown in the spinner.
     */
    class MsgType {
        String code;
        String name;

        public MsgType(String code, String name) {
            this.code = code;
            this.name = name;
        }
    }

    class MsgTypeAdapter extends BaseAdapter {

        /**
         * The same list instance as msgTypeList, not a copy.
         */
        List<MsgType> list;

        public MsgTypeAdapter(List<MsgType> list) {
            super();
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just positions.
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                ViewGroup parent) {
            // Reuses convertView when one is given; the cast below needs the root of
            // msg_dropdown_item to be a TextView.
            if (convertView == null) {
                convertView = LayoutInflater.from(MsgSearchActivity.this)
                        .inflate(R.layout.msg_dropdown_item, parent, false);
            }

            TextView text = (TextView) convertView;
            // Only dropdown rows are centered and colored black; getView sets just the text, so
            // the closed spinner keeps the layout's own styling.
            text.setGravity(Gravity.CENTER);
            text.setTextColor(getResources().getColor(R.color.black));
            text.setText(list.get(position).name);
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            if (convertView == null) {
                view = LayoutInflater.from(MsgSearchActivity.this).inflate(
                        R.layout.msg_dropdown_item, parent, false);
            } else {
                view = convertView;
            }

            TextView text = (TextView) view;

            text.setText(list.get(position).name);
            return view;
        }

    }
}
