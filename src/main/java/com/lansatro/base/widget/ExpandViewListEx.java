/*
 * ExpandableListView that pins the header of the expanded group at the top while its children
 * scroll. onScroll lazily builds a FrameLayout header inside the parent from the adapter's group
 * view plus an expanded-state icon, and hides it when the first row is not inside an expanded
 * group. dispatchDraw refreshes the header text on every draw and slides it up as the next group
 * row reaches it. Clicking the header collapses that group. The list registers itself as its own
 * scroll listener, so outside listeners go through setExScrollListener and are forwarded every
 * callback.
 */
package com.lansatro.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

// 实现展开固定组的特性
// sticky effect for list view
public class ExpandViewListEx extends ExpandableListView implements AbsListView.OnScrollListener,
		View.OnClickListener {

	/**
	 * Outer listener that receives every scroll callback after this class handles it.
	 */
	AbsListView.OnScrollListener mOnScrollListener;
	/**
	 * stickyHeader is added to parent and is rebuilt when the parent changes.
	 */
	FrameLayout stickyHeader, parent;
	/**
	 * Copy of the group indicator fixed in its expanded state, shown inside the header.
	 */
	Drawable expandedIndicator;
	/**
	 * Header's group view, reused as the convertView in dispatchDraw so that only its text
	 * changes.
	 */
	View groupView;
	/**
	 * Group of the first visible row; it stays -1 until onScroll sees an expanded group.
	 */
	int groupPosition = -1;
	int childPosition;
	boolean groupClickable = true;

	public ExpandViewListEx(Context context) {
		super(context);
		init();
	}

	public ExpandViewListEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setExScrollListener(AbsListView.OnScrollListener l) {
		mOnScrollListener = l;
	}

	private void init() {
		setOnScrollListener(this);
		// Reads the private indicator field of the runtime class's direct superclass. Any
		// exception is ignored, which leaves the default indicator bounds and expandedIndicator
		// unset.
		Class<?> superClass = this.getClass().getSuperclass();
		try {
			Field f = superClass.getDeclaredField("mGroupIndicator");
			if (!f.isAccessible())
				f.setAccessible(true);
			Drawable mGroupIndicator = (Drawable) (f.get(this));
			// Routing the indicator through setGroupIndicator also builds expandedIndicator, which
			// the next line needs.
			setGroupIndicator(mGroupIndicator);
			int indicatorWidth = expandedIndicator.getMinimumWidth();
			setIndicatorBounds(0, indicatorWidth);
		} catch (Exception e) {
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int pos = getFirstVisiblePosition();
		ExpandableListAdapter adapter = this.getExpandableListAdapter();
		View groupRow;
		// Checks the row after the first visible one, since that row decides whether the header is
		// about to be pushed out.
		int childOrGroup = getPackedPositionType(getExpandableListPosition(pos + 1)); // 获取每项属于组还是孩子
		int gpos = getPackedPositionGroup(getExpandableListPosition(pos + 1)); // 获取组的位置
		if (gpos != -1) {
			boolean isGroup = (childOrGroup == PACKED_POSITION_TYPE_GROUP);
			if (stickyHeader != null) {
				if (isGroup) {
					// A group header in the second slot means the header shows the previous group.
					// The first group has none, so nothing is drawn.
					if (gpos - 1 < 0)
						return;
					if (isGroupExpanded(gpos - 1)) {
						// The adapter may return a different view than groupView, so its text is
						// copied across. Both are treated as TextViews.
						groupRow = adapter.getGroupView(gpos - 1, true, groupView, null);
						((TextView) groupView).setText(((TextView) groupRow).getText());
					} else {
						return;
					}
					stickyHeader.setVisibility(View.VISIBLE);
					// Child 0 is the first visible row, and its bottom edge is measured against
					// the header height.
					View v = this.getChildAt(0);
					int secBottom = v.getBottom();
					int height = groupView.getHeight();
					// The pinned header slides up by the overlap. For example, height 60 and
					// first-row bottom 20 give a scroll of 40; with no overlap it rests at 0.
					if (secBottom <= height) {
						int chazhi = height - secBottom;
						stickyHeader.scrollTo(0, chazhi); // 滚动超过一个 group时移除每个item
						Log.i("test", "scroll:" + chazhi);
					} else {
						stickyHeader.scrollTo(0, 0);
					}
				} else {
					// When the next row is a child, the header shows that child's own group and
					// sits unshifted.
					groupRow = adapter.getGroupView(gpos, true, groupView, null);
					stickyHeader.setVisibility(View.VISIBLE);
					((TextView) groupView).setText(((TextView) groupRow).getText());
					stickyHeader.scrollTo(0, 0);
					Log.i("test", ((TextView) groupRow).getText() + ","
							+ stickyHeader.getVisibility());
				}
			}
			this.requestLayout();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		ViewParent viewParent = getParent();
		if (viewParent != null) {
			// A new parent drops the old header so that it is rebuilt there. The cast requires the
			// parent to be a FrameLayout.
			if (parent != viewParent) {
				parent = (FrameLayout) viewParent;
				stickyHeader = null;
			}
			long packedPos = getExpandableListPosition(firstVisibleItem);
			int gpos = getPackedPositionGroup(packedPos);
			// No item, or a collapsed group, hides the header and only forwards the callback.
			if (getPackedPositionType(packedPos) == PACKED_POSITION_TYPE_NULL
					|| isGroupExpanded(gpos) == false) {
				if (stickyHeader != null) {
					stickyHeader.setVisibility(View.GONE);
					Log.i("test", "b is gone");
				}
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
							totalItemCount);
				}
				return;
			}
			groupPosition = gpos;

			if (stickyHeader == null) {
				ExpandableListAdapter adapter = getExpandableListAdapter();
				// A null convertView makes the adapter create a separate view, which becomes the
				// header's own.
				View v = adapter.getGroupView(groupPosition, true, null, null);
				groupView = v;
				int headerHeight = 0;
				if (v.getLayoutParams() == null) {
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					v.setLayoutParams(params);
				}
				// With WRAP_CONTENT the height is -2, so the header frame also wraps its content.
				headerHeight += v.getLayoutParams().height;
				stickyHeader = new FrameLayout(this.getContext());

				ViewGroup.LayoutParams labelparams = new ViewGroup.LayoutParams(
						LayoutParams.MATCH_PARENT, headerHeight);
				stickyHeader.setLayoutParams(labelparams);
				v.setClickable(true);
				// Clicks on the pinned header go to onClick, which collapses the group.
				v.setOnClickListener(this);
				stickyHeader.addView(groupView);
				ImageView child = new ImageView(getContext());
				FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
				);
				// With only vertical gravity the icon sits at the frame's left edge, centered top
				// to bottom.
				iconParams.gravity = Gravity.CENTER_VERTICAL;
				child.setImageDrawable(expandedIndicator);
				child.setLayoutParams(iconParams);
				stickyHeader.addView(child);
				stickyHeader.setVisibility(View.VISIBLE);
				parent.addView(stickyHeader);
			}
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		Log.i("test", "setadpater");
	}

	@Override
	public void setGroupIndicator(Drawable groupIndicator) {
		super.setGroupIndicator(groupIndicator);
		// A new drawable from the constant state lets the copy change state without altering the
		// list's own indicator.
		expandedIndicator = groupIndicator.getConstantState().newDrawable();
		int[] expandedState = { android.R.attr.state_expanded };
		expandedIndicator.setState(expandedState);
		// getCurrent picks the drawable for the expanded state, for example the matching item of a
		// state list.
		expandedIndicator = expandedIndicator.getCurrent();
	}

	@Override
	public void onClick(View v) {
		int groupCount = this.getExpandableListAdapter().getGroupCount();
		// Ignores a groupPosition that is past the adapter's group count.
		if (groupCount == -1 || groupCount <= groupPosition)
			return;
		collapseGroup(groupPosition);
		// Collapsing and then selecting brings that group's row to the top, so the pinned copy is
		// hidden.
		setSelectedGroup(groupPosition);
		stickyHeader.setVisibility(View.GONE);
	}

	/*
	 * 设置是否可以点击
	 */
	@Override
	public boolean performItemClick(View view, int position, long id) {
		boolean isGroup = false;
		// Group rows are refused when groupClickable is false, with false meaning the click is not
		// handled. Child rows always pass through.
		int childOrGroup = getPackedPositionType(getExpandableListPosition(position));
		if (childOrGroup == PACKED_POSITION_TYPE_GROUP) {
			isGroup = true;
		}
		if (groupClickable || !isGroup)
			return super.performItemClick(view, position, id);
		else
			return false;
	}

	public void setGroupClickable(boolean clickable) {
		groupClickable = clickable;
	}
}
