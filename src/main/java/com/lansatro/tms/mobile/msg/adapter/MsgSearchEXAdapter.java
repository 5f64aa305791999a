/*
 * Shows search results in an expandable list with one group: a header reading the result count,
 * with an arrow icon reflecting the expanded state, and one row per message. While the list is
 * empty, a single placeholder row reads a searching text during loading and stays blank otherwise.
 * Expand, collapse and notifyDataSetChanged each resize the given LinearLayout to the measured
 * header plus, when expanded, every child. That height is capped at the screen height minus the
 * msg_search_top dimension, and isExpand records the last state for refresh measurements.
 */
package com.lansatro.tms.mobile.msg.adapter;

import android.app.Activity;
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

public class MsgSearchEXAdapter extends BaseExpandableListAdapter {

	private final Activity context;
	private final List<MsgMessage> list;
	private final LinearLayout mSearchView;
	/**
	 * Read only while the list is empty, to choose between the searching text and a blank
	 * placeholder.
	 */
	private boolean isLoading = false;
	private static final int TYPE_EMPTY = 0;
	private static final int TYPE_NORMAL = 1;
	/**
	 * The expanded state of this adapter's group.
	 */
	private boolean isExpand = false;

	public MsgSearchEXAdapter(Activity context, List<MsgMessage> list,
			LinearLayout mSearchView) {
		this.context = context;
		this.list = list;
		this.mSearchView = mSearchView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The placeholder ignores convertView and is inflated fresh; its root is cast straight to
		// TextView.
		if (getChildType(groupPosition, childPosition) == TYPE_EMPTY) {
			convertView = View.inflate(context, R.layout.msg_empty, null);
			if (isLoading) {
				((TextView) convertView).setText("正在搜索...");
			} else {
				((TextView) convertView).setText("");
			}
		}

		// This is a separate check instead of an else; for an empty list the type stays
		// TYPE_EMPTY, so this branch is skipped and the placeholder is returned.
		if (getChildType(groupPosition, childPosition) == TYPE_NORMAL) {
			HolderView holder;
			// Two declared child types keep placeholder views out of this branch, so a non-null
			// convertView here was built by this branch.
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
				// The holder is stored under a keyed tag whose key must be a resource id; the
				// layout id serves as one, and the read below must use the same key.
				convertView.setTag(R.layout.msg_focus_listview, holder);
			} else {
				holder = (HolderView) convertView
						.getTag(R.layout.msg_focus_listview);
			}
			MsgMessage msg = list.get(childPosition);
			// 标题
			holder.title.setText(msg.getMsgTitle() + "");
			// 内容
			holder.content.setText(msg.getMsgContent() + "");
			// 发送人部门-发送人
			StringBuffer from = new StringBuffer();
			// Builds the same footer as the business adapter: dept "Sales" and person "Li" give
			// "Sales-Li", and a missing dept gives "-Li".
			if (CommonUtils.isNotNull(msg.getSendDeptName())) {
				from.append(msg.getSendDeptName());
			}
			if (CommonUtils.isNotNull(msg.getSendPersonName())) {
				from.append("-" + msg.getSendPersonName());
			}
			holder.end.setText(msg.getSendDate() + "   来自:" + from.toString());
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Unlike the notice adapter, all results are shown: 0 results give 1 placeholder row, and
		// 25 give 25.
		return list.isEmpty() ? 1 : list.size();
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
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
		View view = View.inflate(context, R.layout.msg_focus_last_notice_title,
				null);
		Drawable drawable_left;
		Drawable drawable_right;
		final TextView title = (TextView) view
				.findViewById(R.id.msg_last_notice_title);
		// The count comes straight from the list size, so 7 results read "搜索结果[共7条]" and an empty
		// list reads a count of 0.
		title.setText("搜索结果[共" + list.size() + "条]");
		if (!isExpanded) {
			drawable_left = context.getResources().getDrawable(
					R.drawable.msg_title_icon);
			drawable_left.setBounds(0, 0, drawable_left.getMinimumWidth(),
					drawable_left.getMinimumHeight());
			drawable_right = context.getResources().getDrawable(
					R.drawable.msg_up);
			drawable_right.setBounds(0, 0, drawable_right.getMinimumWidth(),
					drawable_right.getMinimumHeight());
			title.setCompoundDrawables(drawable_left, null, drawable_right,
					null);
		} else {
			drawable_left = context.getResources().getDrawable(
					R.drawable.msg_title_icon);
			drawable_left.setBounds(0, 0, drawable_left.getMinimumWidth(),
					drawable_left.getMinimumHeight());
			drawable_right = context.getResources().getDrawable(
					R.drawable.msg_arrow);
			drawable_right.setBounds(0, 0, drawable_right.getMinimumWidth(),
					drawable_right.getMinimumHeight());
			title.setCompoundDrawables(drawable_left, null, drawable_right,
					null);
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
		setListViewHeightBasedOnChildren(mSearchView, true);
		isExpand = true;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
		setListViewHeightBasedOnChildren(mSearchView, false);
		isExpand = false;
	}

	/**
	 * 数据改变重新计算listview高度
	 */
	@Override
	public void notifyDataSetChanged() {
		setListViewHeightBasedOnChildren(mSearchView, isExpand);
		super.notifyDataSetChanged();
	}

	/**
	 * 设置expandablelistView的高度，适应scrollview
	 * 
	 * @param lv
	 */
	public void setListViewHeightBasedOnChildren(LinearLayout lv,
			boolean isExpand) {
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
		// For example, if CommonUtils.getHeight gives 1920 and msg_search_top is 300px, the cap is
		// 1620, so a measured total of 2000 is set to 1620 while 900 stays 900.
		int maxHeight = CommonUtils.getHeight(context)
				- context.getResources().getDimensionPixelSize(
						R.dimen.msg_search_top);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lv
				.getLayoutParams();
		params.height = totalHeight > maxHeight ? maxHeight : totalHeight;
		lv.setLayoutParams(params);
	}

	public boolean isLoading() {
		return isLoading;
	}

	/**
	 * This only stores the flag; call notifyDataSetChanged afterwards so the placeholder is
	 * rebuilt with the new text.
	 */
	public void setLoading(boolean loading) {
		isLoading = loading;
	}

	// 组件类
	class HolderView {
		TextView title;
		TextView content;
		TextView end;
	}
}
