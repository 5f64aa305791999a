/*
 * A fragment listing the application modules of one type. It fetches the module XML on a
 * background thread, parses each TaAppModule node and passes the list back through a main-thread
 * Handler. The handler fills the names shown in the list, and tapping a row opens LrpWebAct with
 * that module. Subclasses change only getAppType. mData and mNames run in parallel: index i in one
 * matches index i in the other.
 */
package com.lansatro.tms.mobile.lrp.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lansatro.base.util.HsitException;
import com.lansatro.base.util.Utility;
import com.lansatro.base.util.WebService;
import com.lansatro.tms.mobile.internal.R;
import com.lansatro.tms.mobile.lrp.act.LrpWebAct;
import com.lansatro.tms.mobile.lrp.entity.TaAppModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用模块列表界面，子类只需指定应用模块类型
 */
@SuppressLint("HandlerLeak")
public class LrpAppFragment extends Fragment {

	/**
	 * Message codes from the loader thread to the handler.
	 */
	private static final int MSG_SUCCESS = 1;// 获取模块成功
	private static final int MSG_ERROR = -1;// 获取模块失败
	private ListView mListView;// 模块列表
	private LinearLayout loading;// 加载控件
	/**
	 * Backing data for clicks, kept index-aligned with mNames.
	 */
	private final List<TaAppModule> mData = new ArrayList<TaAppModule>();
	/**
	 * Shown by mAdapter, which keeps a reference to this list, so it is changed in place and then
	 * notified.
	 */
	private final List<String> mNames = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private Handler handler;

	/** 应用模块类型：0应用 */
	protected String getAppType() {
		// Sent as the appType query value; subclasses return their own type code.
		return "0";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lrp_menu, container, false);
		loading = (LinearLayout) view.findViewById(R.id.lrp_menu_loading);
		mListView = (ListView) view.findViewById(R.id.lrp_menu_list);
		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, mNames);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), LrpWebAct.class);
				// With no header rows the click position equals the index into mData; the module
				// travels as a Serializable extra keyed by its class name.
				intent.putExtra(TaAppModule.class.getName(), mData.get(position));
				startActivity(intent);
			}
		});
		// The handler must exist before initData, because the loader thread posts to it.
		initHandler();
		initData();
		return view;
	}

	/** 获取应用模块 */
	private void initData() {
		// The spinner animation is attached and the overlay shown until the handler hides both.
		loading.findViewById(R.id.loading_img).setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_loading));
		loading.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				// Obtained up front, so the finally block can always send exactly one message,
				// either success or error.
				Message msg = handler.obtainMessage();
				try {
					String xml = Utility.getXMLString(WebService.getAppModules(getAppType()));
					List<List<String[]>> valueList = Utility.parseXMLString(xml, "TaAppModule");
					List<TaAppModule> list = new ArrayList<TaAppModule>();
					for (int i = 0; i < valueList.size(); i++) {
						list.add(TaAppModule.getTaAppModule(valueList.get(i)));
					}
					msg.obj = list;
					msg.what = MSG_SUCCESS;
				} catch (Exception e) {
					msg.what = MSG_ERROR;
					// The object returned by dealException is later shown with toString() in a
					// toast.
					msg.obj = HsitException.dealException(e);
				} finally {
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void initHandler() {
		// Handler() binds to the Looper of the thread creating it; onCreateView runs on the main
		// thread, so handleMessage can touch views.
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// The loading overlay is hidden on both success and failure.
				loading.setVisibility(View.GONE);
				loading.findViewById(R.id.loading_img).clearAnimation();
				switch (msg.what) {
				case MSG_SUCCESS:
					// Replaces rather than appends, so a repeated load does not duplicate rows.
					mData.clear();
					mData.addAll((List<TaAppModule>) msg.obj);
					mNames.clear();
					for (TaAppModule module : mData) {
						mNames.add(module.getAppName());
					}
					mAdapter.notifyDataSetChanged();
					break;
				case MSG_ERROR:
					// getActivity() is null once the fragment is detached, so the toast is skipped
					// then.
					if (getActivity() != null) {
						Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
}
