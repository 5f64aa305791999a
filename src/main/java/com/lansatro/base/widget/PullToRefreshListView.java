/*
 * Adapts XListView's two-method callback to a single OnRefreshListener that receives this list, so
 * callers only handle pull-to-refresh. onRefreshComplete ends the refresh through stopRefresh,
 * which collapses the header.
 */
package com.lansatro.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.lansatro.base.widget.xlistview.XListView;

/**
 * 下拉刷新列表，以OnRefreshListener回调刷新
 */
public class PullToRefreshListView extends XListView {

	/** 刷新监听 */
	public interface OnRefreshListener {
		public void onRefresh(PullToRefreshListView lsView);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(final OnRefreshListener listener) {
		// Replaces any listener set earlier, since XListView holds only one.
		setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh(PullToRefreshListView.this);
			}

			// Load-more requests are not forwarded, so a footer enabled with setPullLoadEnable
			// would stay in its loading text.
			@Override
			public void onLoadMore() {
			}
		});
	}

	/** 刷新完成 */
	public void onRefreshComplete() {
		stopRefresh();
	}
}
