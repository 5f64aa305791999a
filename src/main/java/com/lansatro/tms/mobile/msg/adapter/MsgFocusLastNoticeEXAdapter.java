/*
 * Drives an expandable list with a single group: a title header whose right arrow icon reflects
 * the expanded state, and up to four message rows below it. While the list is empty, one
 * placeholder row reads a loading or no-notice text instead. Because the list sits in a scrolling
 * layout, the adapter itself sets the height of the given LinearLayout by measuring the header
 * and, when expanded, every child, plus a 48dp allowance while the load-more view is visible.
 * Expand, collapse and notifyDataSetChanged each redo this measurement, and isExpand remembers the
 * last state so a data refresh measures the same way.
 */
package com.lansatro.tms.mobile.msg.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansatro.base.util.CommonUtils;
import com.lansatro.tms.mobile.internal.R;
import com.lansatro.tms.mobile.msg.entity.MsgMessage;

import java.util.List;

/** 
 * @ClassName: MsgFocusLastNoticeEXAdapter 
 * @Description: 最新够信息-标题适配器
 *  
 */
public class MsgFocusLastNoticeEXAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private final List<MsgMessage> list;
	private final LinearLayout mLastNoticeView;
	private final View mLastNoticeLoadMore;
	/**
	 * Picks the placeholder text; it matters only while the list is empty.
	 */
	private boolean isLoading = false;
	/**
	 * Child view types; TYPE_EMPTY marks the single placeholder row shown for an empty list.
	 */
	private static final int TYPE_EMPTY = 0;
	private static final int TYPE_NORMAL = 1;
	/**
	 * The expanded state of this adapter's group.
	 */
	private boolean isExpand = false;

	public MsgFocusLastNoticeEXAdapter(Context context, List<MsgMessage> list,
			LinearLayout mLastNoticeView, View mLastNoticeLoadMore) {
		this.context = context;
		this.list = list;
		this.mLastNoticeView = mLastNoticeView;
		this.mLastNoticeLoadMore = mLastNoticeLoadMore;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Every child comes from the same list because there is only one group; on an empty list
		// this throws IndexOutOfBoundsException, since the placeholder has no backing message.
		return list.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// 当类型为空
		if (getChildType(groupPosition, childPosition) == TYPE_EMPTY) {
			// The placeholder is inflated anew each time, ignoring convertView, and its layout
			// root is cast directly to TextView.
			convertView = View.inflate(context, R.layout.msg_empty, null);
			if (isLoading()) {
				((TextView) convertView).setText("正在加载...");
			} else {
				((TextView) convertView).setText("暂无公告");
			}
		} else {
			HolderView holder;
			// With two declared child types, the list hands back only a convertView of the same
			// type, so a recycled normal row always carries a HolderView tag.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.msg_focus_listview, null);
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
			MsgMessage msg = list.get(childPosition);
			holder.title.setText(msg.getMsgTitle());
			holder.content.setText(msg.getMsgContent());
			holder.end.setText(msg.getSendDate() + "   来自:"
					+ CommonUtils.nullToSpace(msg.getSendPersonName()));
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// An empty list yields one placeholder row; otherwise the count is capped at four, so 10
		// messages show 4 and 3 show 3.
		if (list.isEmpty()) {
			return 1;
		} else if (list.size() > 4) {
			return 4;
		}
		return list.size();
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// The type depends only on emptiness, so it agrees with getChildrenCount: the lone child
		// of an empty list is the placeholder.
		return list.isEmpty() ? TYPE_EMPTY : TYPE_NORMAL;
	}

	@Override
	public int getChildTypeCount() {
		return 2;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A fresh header is inflated on every call, which also lets the height measurement build
		// one without a parent view.
		View view = View.inflate(context, R.layout.msg_focus_last_notice_title,
				null);
		Drawable drawable_left;
		Drawable drawable_right;
		TextView title = (TextView) view.findViewById(R.id.msg_last_notice_title);
		// Collapsed shows msg_up on the right and expanded shows msg_arrow, with the same left
		// icon in both; setBounds is required because setCompoundDrawables draws each drawable at
		// its own bounds.
		if (!isExpanded) {
			drawable_left = context.getResources().getDrawable(
					R.drawable.msg_title_icon);
			drawable_left.setBounds(0, 0, drawable_left.getMinimumWidth(),
					drawable_left.getMinimumHeight());
			drawable_right = context.getResources().getDrawable(
					R.drawable.msg_up);
			drawable_right.setBounds(0, 0, drawable_right.getMinimumWidth(),
					drawable_right.getMinimumHeight());
			title.setCompoundDrawables(drawable_left, null, drawable_right, null);
		} else {
			drawable_left = context.getResources().getDrawable(
					R.drawable.msg_title_icon);
			drawable_left.setBounds(0, 0, drawable_left.getMinimumWidth(),
					drawable_left.getMinimumHeight());
			drawable_right = context.getResources().getDrawable(
					R.drawable.msg_arrow);
			drawable_right.setBounds(0, 0, drawable_right.getMinimumWidth(),
					drawable_right.getMinimumHeight());
			title.setCompoundDrawables(drawable_left, null, drawable_right, null);
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
		// The height is applied with the new state passed in directly, so it does not depend on
		// isExpand being updated first.
		setListViewHeightBasedOnChildren(mLastNoticeView, true);
		isExpand = true;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
		setListViewHeightBasedOnChildren(mLastNoticeView, false);
		isExpand = false;
	}

	/**
	 * 数据改变重新计算listview高度
	 */
	@Override
	public void notifyDataSetChanged() {
		// Resizes the container from the current list before the base class notifies observers,
		// using the state recorded by the last expand or collapse.
		setListViewHeightBasedOnChildren(mLastNoticeView, isExpand);
		super.notifyDataSetChanged();
	}

	/**
	 * 设置expandablelistView的高度，适应scrollview
	 * 
	 * @param lv
	 */
	public void setListViewHeightBasedOnChildren(LinearLayout lv,
			boolean isExpand) {
		// measure(0, 0) passes UNSPECIFIED in both dimensions, so each row reports its natural
		// height. For example, an expanded 40px header with three 60px children totals 220px, plus
		// the dp48 size when load-more is visible; collapsed, the total is just 40px.
		int totalHeight = 0;
		for (int i = 0; i < getGroupCount(); i++) {
			View listItem = getGroupView(i, false, null, lv);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
			if (isExpand) {
				for (int j = 0; j < getChildrenCount(i); j++) {
					listItem = getChildView(i, j, false, null, lv);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
			}
		}
		if (mLastNoticeLoadMore.getVisibility() == View.VISIBLE) {
			totalHeight += context.getResources().getDimensionPixelSize(
					R.dimen.dp48);
		}
		// The cast holds only when lv sits in a LinearLayout parent; the computed total replaces
		// its height outright.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lv
				.getLayoutParams();
		params.height = totalHeight;
		lv.setLayoutParams(params);
	}

	/**
	 * 是否正在加载
	 * 
	 * @return
	 */
	public boolean isLoading() {
		return isLoading;
	}

	/**
	 * 设置加载状态
	 * 
	 * @param loading
	 */
	public void setLoading(boolean loading) {
		// This only stores the flag; the placeholder text changes on the next child rebuild, for
		// example after notifyDataSetChanged.
		isLoading = loading;
	}

	// 组件类
	class HolderView {
		TextView title;
		TextView content;
		TextView end;
	}
}
