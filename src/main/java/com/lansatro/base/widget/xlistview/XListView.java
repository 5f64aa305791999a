/*
 * A ListView with a pull-down header as its first row. Touch moves at the top of the list grow or
 * shrink the header's height through setHeaderHeight. Releasing past mHeaderContentHeight starts a
 * refresh, holds the header open and calls onRefresh until stopRefresh collapses it. An optional
 * clickable footer calls onLoadMore until stopLoadMore. mPullRefreshing and mPullLoading block
 * repeated callbacks while a refresh or load is running.
 */
package com.lansatro.base.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lansatro.tms.mobile.internal.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新列表：第一行为下拉头，拉过其高度后松开即刷新；可选显示点击加载更多的尾部
 */
public class XListView extends ListView {

	/** 刷新与加载更多监听 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/** 拖动距离与下拉头高度之比 */
	private static final float OFFSET_RATIO = 1.8f;

	private IXListViewListener mListener;
	private final LinearLayout mHeaderView, mHeaderContainer;
	private final TextView mHeaderHint, mHeaderTime;
	/**
	 * Refresh threshold and the height held while refreshing: 60dp converted to pixels.
	 */
	private final int mHeaderContentHeight;
	private final TextView mFooterView;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * -1 means there is no previous touch point.
	 */
	private float mLastY = -1;
	/** 本次手势已被下拉接管 */
	private boolean mPullTookGesture = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderContentHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		// 下拉头：提示文字与最后刷新时间，初始高度为0
		mHeaderView = new LinearLayout(context);
		mHeaderContainer = new LinearLayout(context);
		mHeaderContainer.setOrientation(LinearLayout.VERTICAL);
		mHeaderContainer.setGravity(Gravity.CENTER);
		// The container starts at height 0 so the header is invisible; getHeaderHeight reads this
		// layout height rather than the measured one.
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		mHeaderHint.setTextColor(getResources().getColor(R.color.black));
		mHeaderContainer.addView(mHeaderHint);
		mHeaderTime = new TextView(context);
		mHeaderTime.setText("最后更新：" + now());
		mHeaderTime.setTextColor(getResources().getColor(R.color.gray));
		mHeaderContainer.addView(mHeaderTime);
		// Added as a non-selectable header, so position 0 is this header and
		// getFirstVisiblePosition() == 0 means the list is at its top.
		addHeaderView(mHeaderView, null, false);
		// 加载更多尾部，setPullLoadEnable(true)时显示
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setMinHeight(getResources().getDimensionPixelSize(R.dimen.dp48));
		mFooterView.setTextColor(getResources().getColor(R.color.black));
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	private static String now() {
		return new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date());
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		// Repeating the current state returns early, so the footer is never added twice or removed
		// when absent.
		if (enable == mEnablePullLoad) {
			return;
		}
		mEnablePullLoad = enable;
		if (enable) {
			mPullLoading = false;
			mFooterView.setText("查看更多");
			addFooterView(mFooterView);
		} else {
			removeFooterView(mFooterView);
		}
	}

	/** 设置是否显示最后刷新时间 */
	public void setTimeViewVisible(boolean visible) {
		mHeaderTime.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** 刷新结束，收起下拉头 */
	public void stopRefresh() {
		// No-op unless a refresh is running; clearing the flag first lets setHeaderHeight reset
		// the hint text.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderTime.setText("最后更新：" + now());
			setHeaderHeight(0);
		}
	}

	/** 加载更多结束 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setText("查看更多");
		}
	}

	private void startLoadMore() {
		// Clicks while a load is running are ignored, so onLoadMore fires once per load.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// Negative heights are clamped to 0, e.g. an upward drag past the top.
		params.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(params);
		if (!mPullRefreshing) {
			// While refreshing the hint keeps its refreshing text; otherwise it switches once the
			// height passes the threshold.
			mHeaderHint.setText(params.height > mHeaderContentHeight ? "松开刷新数据" : "下拉刷新");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With pull refresh off, touches go straight to ListView.
		if (!mEnablePullRefresh) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullTookGesture = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A move that arrives with no recorded point starts from its own position, giving a
			// first delta of 0.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// 位于列表顶部且下拉（或下拉头已露出）时改变下拉头高度
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RATIO));
				// Keeps the list scrolled to the header while it grows.
				setSelection(0);
				if (!mPullTookGesture) {
					// 下拉接管手势时取消列表的按下状态，松开时不再当作点击
					mPullTookGesture = true;
					// Sent once per gesture, so ListView drops its pressed item and the release
					// does not count as an item click.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				// Consumes the move without passing it on, so the list contents do not scroll
				// while the header is being pulled.
				return true;
			}
			break;
		// Any other action, such as UP or CANCEL, ends tracking.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
				// Example with a 60dp threshold: releasing at 70dp starts a refresh and the header
				// settles at 60dp; releasing at 40dp collapses it to 0.
				if (!mPullRefreshing && getHeaderHeight() > mHeaderContentHeight) {
					mPullRefreshing = true;
					mHeaderHint.setText("正在刷新...");
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				setHeaderHeight(mPullRefreshing ? mHeaderContentHeight : 0);
			}
			break;
		}
		// Release and ordinary moves still reach ListView, so normal scrolling and clicks keep
		// working.
		return super.onTouchEvent(ev);
	}
}
