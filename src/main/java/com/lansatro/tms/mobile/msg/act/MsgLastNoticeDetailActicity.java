/*
 * Shows one message passed in by Intent: onCreate reads the serialized MsgMessage under "message"
 * and the screen title under "titleName", finds three text views, then initData fills them with
 * the title, the send line and the body; the notice list and the search screen both start it this
 * way.
 */
package com.lansatro.tms.mobile.msg.act;

import android.os.Bundle;
import android.widget.TextView;

import com.lansatro.base.util.CommonUtils;
import com.lansatro.tms.mobile.internal.R;
import com.lansatro.tms.mobile.msg.entity.MsgMessage;

/**
 * 描    述：最新公告详情
 * <p>
 */
public class MsgLastNoticeDetailActicity extends AbsMsgSubActivity {

    private MsgMessage mData;
    private String mTitleName;
    private TextView mEnd;
    private TextView mContent;
    private TextView mTitle;

    @Override
    public int getLayoutResourceId() {
        return R.layout.msg_last_notice_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callers must supply this extra; initData reads it without a null check.
        mData = (MsgMessage) getIntent().getSerializableExtra("message");
        mTitleName = getIntent().getStringExtra("titleName");

        setTitle(mTitleName);

        mTitle = (TextView) findViewById(R.id.msg_notice_title);
        mEnd = (TextView) findViewById(R.id.msg_notice_end);
        mContent = (TextView) findViewById(R.id.msg_notice_content);

        initData();
    }

    private void initData() {
        mTitle.setText(mData.getMsgTitle());
        // The sender joins department and person with a dash: department A and person B give
        // "A-B", person only gives "-B", and neither gives an empty sender.
        StringBuffer from = new StringBuffer();

        if (CommonUtils.isNotNull(mData.getSendDeptName())) {
            from.append(mData.getSendDeptName());
        }

        if (CommonUtils.isNotNull(mData.getSendPersonName())) {
            from.append("-" + mData.getSendPersonName());
        }

        mEnd.setText(mData.getSendDate() + "   来自:" + from);
        mContent.setText(mData.getMsgContent());
    }
}
