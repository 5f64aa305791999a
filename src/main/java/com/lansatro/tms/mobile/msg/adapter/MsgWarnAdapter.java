/*
 * Binds each MsgMessage to a row from msg_warn_listview showing title, content and send date,
 * reusing inflated rows through a HolderView in the row's tag. The content is one line unless the
 * message's toggle flag is set. Tapping the title flips both the display and the flag on the
 * message, so the expanded state follows the message when rows are recycled or rebound.
 */
package com.lansatro.tms.mobile.msg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lansatro.tms.mobile.internal.R;
import com.lansatro.tms.mobile.msg.entity.MsgMessage;

import java.util.List;

/** 
 * @ClassName: MsgWarnAdapter 
 * @Description: 预警适配器
 *  
 */
public class MsgWarnAdapter extends BaseAdapter {

	private final Context context;
	private final List<MsgMessage> list;

	public MsgWarnAdapter(Context context, List<MsgMessage> list) {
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
		// Position doubles as the id, so ids follow slots, not messages.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		// Inflation and lookups happen only for a fresh row; recycled rows bring their holder in
		// the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.msg_warn_listview,
					null);
			holder = new HolderView();
			holder.title = (TextView) convertView
					.findViewById(R.id.msg_warn_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.msg_warn_content);
			holder.end = (TextView) convertView.findViewById(R.id.msg_warn_end);
			holder.focus = (Button) convertView
					.findViewById(R.id.msg_warn_focus);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		// Final so the title listener can capture it; each bind attaches a new listener, so a
		// recycled row toggles the message it now shows.
		final MsgMessage msg = list.get(position);
		holder.title.setText(msg.getMsgTitle());
		holder.content.setText(msg.getMsgContent());
		// 按本条消息的展开状态显示内容
		holder.content.setSingleLine(!msg.isToggle());
		// The footer holds only the send date, with no sender text.
		holder.end.setText(msg.getSendDate());
		final HolderView view = holder;
		holder.title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click toggles single-line mode and stores it on the message.
				if (msg.isToggle() == false) {
					view.content.setSingleLine(false);
					msg.setToggle(true);
				} else {
					view.content.setSingleLine(true);
					msg.setToggle(false);
				}
			}
		});
		return convertView;
	}

	/**
	 * 强制刷新
	 */
	@Override
	public void notifyDataSetChanged() {
		// This only defers to the base class; calling it after changing the list redraws the rows,
		// which re-read each message's toggle flag.
		super.notifyDataSetChanged();
	}

	// 组件类
	class HolderView {
		TextView title;
		TextView content;
		TextView end;
		Button focus;
	}
}
