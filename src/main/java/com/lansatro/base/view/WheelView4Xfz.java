/*
 * A vertical wheel picker view: the current adapter item is drawn bold in a highlighted centre
 * band with an optional label suffix, and neighbouring items are drawn in gray above and below.
 * Vertical drags accumulate into scrollingOffset, and each half item of travel steps currentItem
 * by one through setCurrentItem. That call notifies the change listeners with the old and new
 * index. Releasing the finger snaps the offset back to zero, with no fling.
 */
package com.lansatro.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.lansatro.tms.mobile.internal.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：当前项居中显示并带标签，上下显示相邻项，上下拖动逐项切换
 */
public class WheelView4Xfz extends View {

	/** 可见项数 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter4Xfz adapter;
	private int currentItem = 0;
	private String label;
	private final List<OnWheelChangedListener4Xfz> changingListeners = new LinkedList<OnWheelChangedListener4Xfz>();

	private Paint itemPaint, valuePaint, bandPaint;
	/**
	 * Row height in pixels, set once in init to twice the text size.
	 */
	private int itemHeight;
	/** 拖动中未满一项的偏移 */
	private float scrollingOffset;
	private float lastY;

	public WheelView4Xfz(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
		// Example: 16sp at density 2 is 32px text, so each row is 64px high.
		itemHeight = (int) (textSize * 2);
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(getResources().getColor(R.color.gray));
		valuePaint = new Paint(itemPaint);
		valuePaint.setColor(getResources().getColor(R.color.black));
		valuePaint.setFakeBoldText(true);
		bandPaint = new Paint();
		bandPaint.setColor(getResources().getColor(R.color.tab_bg));
	}

	public void setAdapter(WheelAdapter4Xfz adapter) {
		this.adapter = adapter;
		invalidate();
	}

	/** 设置当前项，超出范围时忽略 */
	public void setCurrentItem(int index) {
		// Out-of-range indexes and re-selecting the current item return silently, so listeners
		// fire only for a real change.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener4Xfz listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addChangingListener(OnWheelChangedListener4Xfz listener) {
		changingListeners.add(listener);
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Wants three rows wide and five rows tall plus padding; resolveSize lets the parent's
		// measure spec cap or fix these.
		int width = resolveSize(itemHeight * 3, widthMeasureSpec);
		int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		// The band is drawn even without an adapter, marking the selection row.
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, bandPaint);
		if (adapter == null) {
			return;
		}
		// ascent is negative and descent positive, so their mean is the offset from the baseline
		// to the glyphs' vertical centre; subtracting it centres the text on y.
		float baseline = (itemPaint.descent() + itemPaint.ascent()) / 2;
		// VISIBLE_ITEMS/2 is 2, so i runs from -3 to 3, one extra row each side to fill the gap
		// while dragging.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			// Indexes outside the list are passed to the adapter as they are; a null result draws
			// nothing for that row.
			String item = adapter.getItem(currentItem + i);
			if (item == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset - baseline;
			if (i == 0) {
				canvas.drawText(label == null ? item : item + label, centerX, y, valuePaint);
			} else {
				canvas.drawText(item, centerX, y, itemPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over this vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrollingOffset += event.getY() - lastY;
			lastY = event.getY();
			// 向下拖动显示前一项，向上拖动显示后一项
			while (scrollingOffset > itemHeight / 2f && currentItem > 0) {
				scrollingOffset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (scrollingOffset < -itemHeight / 2f && currentItem < adapter.getItemsCount() - 1) {
				scrollingOffset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			// At the first or last item the while loops cannot step further, so this clamp stops
			// the drag from pulling rows past half a row.
			scrollingOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, scrollingOffset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release snaps back to the selected row with no animation.
			scrollingOffset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
