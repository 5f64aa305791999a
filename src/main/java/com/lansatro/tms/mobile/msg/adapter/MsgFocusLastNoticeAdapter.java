/*
 * Binds each MsgMessage to a read-only row from msg_focus_listview showing title, content and a
 * footer of send date plus the sender's department, reusing inflated rows through a HolderView
 * kept in the row's tag.
 */
package com.lansatro.tms.mobile.msg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansatro.base.util.CommonUtils;
import com.lansatro.tms.mobile.internal.R;
import com.lansatro.tms.mobile.msg.entity.MsgMessage;

import java.util.List;

/** 
 * @ClassName: MsgFocusLastNoticeAdapter 
 * @Description: 最新信息-全部适配器
 *  
 */
public class MsgFocusLastNoticeAdapter extends BaseAdapter {

	private final Context context;
	private final List<MsgMessage> list;

	public MsgFocusLastNoticeAdapter(Context context, List<MsgMessage> list) {
		this.context = context;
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
		// Position doubles as the id, so ids follow list slots, not messages.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		// Inflation and view lookups happen only for a new row; recycled rows return their holder
		// from the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.msg_focus_listview,
					null);
			holder = new HolderView();
			holder.title = (TextView) convertView
					.findViewById(R.id.msg_tv_focus_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.msg_tv_focus_content);
			holder.end = (TextView) convertView
					.findViewById(R.id.msg_tv_focus_end);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		MsgMessage msg = list.get(position);
		holder.title.setText(msg.getMsgTitle());
		holder.content.setText(msg.getMsgContent());
		// Only the department goes into the footer, passed through CommonUtils.nullToSpace; the
		// sender's name is not shown in this adapter.
		holder.end.setText(msg.getSendDate() + "   来自:"
				+ CommonUtils.nullToSpace(msg.getSendDeptName()));
		return convertView;
	}

	// 界面组件
	class HolderView {
		TextView title;
		TextView content;
		TextView end;
	}
}
