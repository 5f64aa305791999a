/*
 * Binds each MsgMessage in the given list to a row inflated from msg_business_listview, caching
 * the row's child views in a HolderView stored as the row's tag so recycled rows skip the lookups.
 * A row shows a prefixed title, the content, and a footer of send date and sender; the content is
 * one line unless the message's toggle flag is set. Tapping the title flips that flag on the
 * message itself, and tapping the action button starts LrpWebAct with an id cut from the message's
 * pad URL.
 */
package com.lansatro.tms.mobile.msg.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lansatro.base.util.CommonUtils;
import com.lansatro.tms.mobile.internal.R;
import com.lansatro.tms.mobile.lrp.act.LrpWebAct;
import com.lansatro.tms.mobile.msg.db.MsgDataBase;
import com.lansatro.tms.mobile.msg.entity.MsgMessage;

import java.util.List;

/** 
 * @ClassName: MsgBusinessAdapter 
 * @Description: 业务消息适配器
 *  
 */
public class MsgBusinessAdapter extends BaseAdapter {

	private final Context context;
	private final List<MsgMessage> list;
	private MsgDataBase db;

	public MsgBusinessAdapter(Context context, List<MsgMessage> list) {
		this.context = context;
		this.list = list;
		db = new MsgDataBase();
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
		// The id is just the position, so it names a slot rather than a message and shifts when
		// the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		// Only a fresh row needs inflating and lookups; a recycled row already carries its holder
		// in the tag set just below.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.msg_business_listview, null);
			holder = new HolderView();
			holder.title = (TextView) convertView
					.findViewById(R.id.msg_business_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.msg_business_content);
			holder.end = (TextView) convertView
					.findViewById(R.id.msg_business_end);
			holder.action = (Button) convertView
					.findViewById(R.id.msg_business_action);
			holder.focus = (Button) convertView
					.findViewById(R.id.msg_business_focus);
			holder.contentView = convertView.findViewById(R.id.msg_contentview);

			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		// Declared final so the click listeners created below can capture it; every bind attaches
		// new listeners, so a recycled row always acts on the message it now shows.
		final MsgMessage msg = list.get(position);
		holder.title.setText("【待办】" + "-营销-事务-" + msg.getMsgTitle());
		holder.content.setText(msg.getMsgContent());
		// 按本条消息的展开状态显示内容
		holder.content.setSingleLine(!msg.isToggle());
		// 发送人部门-发送人
		StringBuffer from = new StringBuffer();
		// Builds "dept-person": dept "Sales" and person "Li" give "Sales-Li", a missing dept gives
		// "-Li", and when both are missing nothing follows "来自:".
		if (CommonUtils.isNotNull(msg.getSendDeptName())) {
			from.append(msg.getSendDeptName());
		}
		if (CommonUtils.isNotNull(msg.getSendPersonName())) {
			from.append("-" + msg.getSendPersonName());
		}
		holder.end.setText(msg.getSendDate() + "   来自:" + from.toString());
		// Final copy of the holder so the anonymous listener can reach this row's content view.
		final HolderView view = holder;
		holder.title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click toggles the content's single-line state and stores it on the message.
				if (msg.isToggle() == false) {
					view.content.setSingleLine(false);
					msg.setToggle(true);
				} else {
					view.content.setSingleLine(true);
					msg.setToggle(false);
				}
			}
		});
		holder.action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点后跳入的地址
				Intent intent = new Intent(context, LrpWebAct.class);
				// Drops the first five characters of the pad URL to form the issueId; a value
				// shorter than five characters throws StringIndexOutOfBoundsException, and a null
				// one throws NullPointerException.
				intent.putExtra("issueId", msg.getMsgUrlPad().substring(5));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	// 界面组件
	class HolderView {
		TextView title;
		TextView content;
		TextView end;
		Button action;
		Button focus;
		View contentView;
	}
}
