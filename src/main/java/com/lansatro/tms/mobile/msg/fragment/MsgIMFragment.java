/*
 * Displays messages in a pull-to-refresh XListView through MsgWarnAdapter, with a loading
 * indicator driven by a worker thread and a UI-thread handler. onCreateView only inflates the
 * layout. initData starts a thread that waits three seconds and posts MSG_SUCCESS or MSG_ERROR.
 * The handler then clears the busy flag, hides the indicator, stops the refresh, and either
 * redraws the list or shows the error. onFragmentChanged does nothing here.
 */
package com.lansatro.tms.mobile.msg.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lansatro.base.util.CommonUtils;
import com.lansatro.base.util.HsitException;
import com.lansatro.base.widget.xlistview.XListView;
import com.lansatro.tms.mobile.internal.R;
import com.lansatro.tms.mobile.msg.adapter.MsgWarnAdapter;
import com.lansatro.tms.mobile.msg.entity.MsgMessage;

import java.util.List;

public class MsgIMFragment extends AbsMsgFragment {
	private static final int MSG_SUCCESS = 1;
	private static final int MSG_ERROR = -1;
	private Handler handler;
	private XListView mListView;
	private MsgWarnAdapter mAdapter;
	private List<MsgMessage> mLastNoticeData;
	/**
	 * Set in initData and cleared only in the handler, so the guard lasts until the result has
	 * been handled on the UI thread.
	 */
	private boolean isLoading;
	private LinearLayout loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.msg_content, container, false);
		return view;
	}

	private void initListView() {
		mListView.setPullRefreshEnable(true);
		// Pull-to-refresh is on and load-more is off, so refresh is the only gesture enabled and
		// onLoadMore stays empty.
		mListView.setPullLoadEnable(false);
		mListView.setTimeViewVisible(false);
		mAdapter = new MsgWarnAdapter(getActivity(), mLastNoticeData);
		mListView.setAdapter(mAdapter);
	}

	private void setListener() {
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				initData();

			}

			@Override
			public void onLoadMore() {

			}
		});

	}

	private void initData() {
		// A second refresh while a load is running only shows the toast.
		if (isLoading) {
			CommonUtils.showToast("正在加载，请稍候...");
			return;
		}
		isLoading=true;
		// 获取加载指示器并加载动画
		loading.findViewById(R.id.loading_img).clearAnimation();
		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.anim_loading);
		loading.findViewById(R.id.loading_img).setAnimation(anim);
		loading.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {

					// The worker just waits three seconds. An interruption posts MSG_ERROR with
					// the processed exception as msg.obj.
					sleep(3000);
					msg.what = MSG_SUCCESS;
				} catch (Exception e) {
					msg.what = MSG_ERROR;
					msg.obj = HsitException.dealException(e);
				} finally {
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				isLoading=false;
				// 关闭加载指示器
				loading.setVisibility(View.GONE);
				loading.findViewById(R.id.loading_img).clearAnimation();

				switch (msg.what) {
				case MSG_SUCCESS:
					// Both cases stop the refresh animation; only success redraws the list from
					// the adapter's data.
					mListView.stopRefresh();
					mAdapter.notifyDataSetChanged();
					break;
				case MSG_ERROR:
					mListView.stopRefresh();
					Toast.makeText(getActivity(), msg.obj.toString(),
							Toast.LENGTH_LONG).show();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void onFragmentChanged(boolean isIn,int focusCount, int businessCount, int warningCount,
			int alertCount) {
	}


}
