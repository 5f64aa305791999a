/*
 * Tests the list's pinned group header, its outside scroll listener, and switching whether group
 * rows can be clicked. Each test lays the list out in a 480x400 frame holding three groups of ten
 * rows, with the first two groups expanded. It then scrolls by flat position and draws the frame
 * before reading the header view that the list keeps beside itself in that frame.
 */
package com.lansatro.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpandViewListExTest {

	private ExpandViewListEx list;
	private FrameLayout frame;

	/** Three groups of ten rows, every row a 40px TextView. */
	private class Adapter extends BaseExpandableListAdapter {
		private View row(String text) {
			TextView view = new TextView(list.getContext());
			view.setText(text);
			// Every row is 40px high, so ten rows fill the 400px list.
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
			return view;
		}

		public int getGroupCount() {
			return 3;
		}

		public int getChildrenCount(int group) {
			return 10;
		}

		public Object getGroup(int group) {
			return "组" + group;
		}

		public Object getChild(int group, int child) {
			return "行" + group + "-" + child;
		}

		public long getGroupId(int group) {
			return group;
		}

		public long getChildId(int group, int child) {
			return child;
		}

		public boolean hasStableIds() {
			return false;
		}

		public View getGroupView(int group, boolean expanded, View convertView, ViewGroup parent) {
			return row("组" + group);
		}

		public View getChildView(int group, int child, boolean last, View convertView, ViewGroup parent) {
			return row("行" + group + "-" + child);
		}

		public boolean isChildSelectable(int group, int child) {
			return true;
		}
	}

	@Before
	public void showList() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		frame = new FrameLayout(activity);
		list = new ExpandViewListEx(activity);
		frame.addView(list);
		activity.setContentView(frame, new ViewGroup.LayoutParams(480, 400));
		list.setAdapter(new Adapter());
		// With groups 0 and 1 open, flat position 0 is group 0's row, 1 to 10 are its children, 11
		// is group 1's row, 12 to 21 are its children, and 22 is group 2's row.
		list.expandGroup(0);
		list.expandGroup(1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void scrollTo(int flatPosition) {
		list.setSelectionFromTop(flatPosition, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Drawing into an off-screen bitmap runs the draw pass before the header is read.
		frame.draw(new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void pinsTheHeaderOfTheGroupScrolledIntoAndItsTapCollapsesIt() {
		scrollTo(3);
		// The list is the frame's first child, so the pinned header is the second.
		View pinned = frame.getChildAt(1);
		assertEquals(View.VISIBLE, pinned.getVisibility());
		TextView header = (TextView) ((ViewGroup) pinned).getChildAt(0);
		// Position 3 is a child of group 0, so group 0's header is pinned.
		assertEquals("组0", header.getText().toString());

		scrollTo(14);
		// Position 14 is group 1's third child, so the header text changes to 组1.
		assertEquals("组1", header.getText().toString());

		// Tapping the header collapses only the group it shows and hides the header.
		header.performClick();
		assertFalse(list.isGroupExpanded(1));
		assertTrue(list.isGroupExpanded(0));
		assertEquals(View.GONE, pinned.getVisibility());
	}

	@Test
	public void outsideScrollListenerHearsScrollsOverCollapsedGroups() {
		final int[] scrolls = { 0 };
		list.setExScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int state) {
			}

			public void onScroll(AbsListView view, int first, int visible, int total) {
				scrolls[0]++;
			}
		});
		// Group 0 is collapsed first so that the scroll runs over a collapsed group.
		list.collapseGroup(0);
		scrollTo(0);
		assertTrue(scrolls[0] > 0);
	}

	@Test
	public void groupRowsCanBeMadeUnclickable() {
		final int[] childClicks = { 0 };
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
				childClicks[0]++;
				return true;
			}
		});
		list.setGroupClickable(false);
		// flat position 11 is group 1's row, 12 its first child
		assertFalse(list.performItemClick(null, 11, 1));
		assertTrue(list.isGroupExpanded(1));
		assertTrue(list.performItemClick(null, 12, 0));
		assertEquals(1, childClicks[0]);

		list.setGroupClickable(true);
		// Once clickable again, the same click collapses group 1.
		list.performItemClick(null, 11, 1);
		assertFalse(list.isGroupExpanded(1));
	}
}
