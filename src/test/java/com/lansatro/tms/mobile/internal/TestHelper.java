package com.lansatro.tms.mobile.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.lansatro.base.act.LoginActivity;
import com.lansatro.base.util.MsgWsTool;
import com.lansatro.base.util.Utility;
import com.lansatro.tms.mobile.lrp.act.LrpMainAct;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Waits for the app's background work, logs in through LoginActivity, and reads or sets messages of the stand-in. */
public final class TestHelper {

	/** A person and modules for the stand-in; tests add what else they need. */
	public static String data(String more) {
		return "<data><person mobile='13800000001' userName='zhangsan' password='123456' personCode='P001' personName='张三'"
				+ " deptCode='D01' deptName='营销部' orgCode='135001' orgName='甲地示例单位' sex='男' appTypes='1,3'/>"
				+ "<module type='1' name='全市销量' page='pages/city.html'/>"
				+ "<module type='3' name='事务审批' page='pages/approve.html?view=list'/>"
				+ "<module type='3' name='事务查询' page='pages/query.html'/>" + more + "</data>";
	}

	/** Runs what background threads post to the main looper until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten seconds in all. The main looper is drained before each check so posted results are
		// seen.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			// A short sleep lets background threads move on between drains.
			Thread.sleep(10);
		}
	}

	/** Lets the app's background threads end and their answers run, so that none reaches the next test. */
	public static void settle() throws Exception {
		waitFor(() -> {
			// Threads are still running, so check again later.
			if (appThreadsRun()) {
				return false;
			}
			// The last thread may have posted work as it ended, so drain once more and then
			// require that no new thread started.
			shadowOf(Looper.getMainLooper()).idle();
			return !appThreadsRun();
		});
	}

	/** Waits for the app's background threads to end without running what they posted to the main looper. */
	public static void awaitThreads() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// The main looper is not drained, so the posted answers stay queued for the test to run.
		while (appThreadsRun()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	private static boolean appThreadsRun() {
		// Unnamed Java threads are called Thread-N, so every such thread counts here, not only the
		// app's.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("Thread-"));
	}

	/** Unread messages of a type that the stand-in holds for P001. */
	public static int unread(String type) throws Exception {
		List<String[]> params = new ArrayList<String[]>();
		params.add(new String[] { "personCode", "P001" });
		// readed 0 asks for unread messages only.
		params.add(new String[] { "readed", "0" });
		params.add(new String[] { "msgType", type });
		// Counts the MESSAGE elements in the reply.
		return Utility.parseXMLString(MsgWsTool.requestWs("getMsgByType", params), "MESSAGE").size();
	}

	/** Makes the stand-in hold a message as unread again, as a newly sent one would be. */
	public static void markUnread(String msgId) throws Exception {
		List<String[]> params = new ArrayList<String[]>();
		params.add(new String[] { "personCode", "P001" });
		params.add(new String[] { "msgId", msgId });
		params.add(new String[] { "flag", "0" });
		assertEquals("success", MsgWsTool.requestWs("updateReadStatus", params));
	}

	/** Pulls a list down 240px from y with real touch events, far enough to refresh, and lets go. */
	public static void pull(ListView list, int y) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Eight moves of 30px add up to the 240px of the final position.
		for (int i = 1; i <= 8; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y + i * 30, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y + 240, 0));
	}

	/** Types mobile and password into LoginActivity and taps 登录; answers the intent it starts next. */
	public static Intent login(LoginActivity activity, String mobile, String password) throws Exception {
		((EditText) activity.findViewById(R.id.base_login_edit_username)).setText(mobile);
		((EditText) activity.findViewById(R.id.base_login_edit_password)).setText(password);
		activity.findViewById(R.id.base_login_btn_login).performClick();
		final Intent[] next = new Intent[1];
		// Stops when the next activity starts or when the login button is enabled again after a
		// failed login.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
				|| activity.findViewById(R.id.base_login_btn_login).isEnabled());
		// Null when the login failed.
		return next[0];
	}

	/** Logs zhangsan in and opens the main screen that the login starts. */
	public static LrpMainAct openMain() throws Exception {
		return openMain(Robolectric.buildActivity(LoginActivity.class).setup().get());
	}

	public static LrpMainAct openMain(LoginActivity login) throws Exception {
		Intent intent = login(login, "13800000001", "123456");
		assertEquals(LrpMainAct.class.getName(), intent.getComponent().getClassName());
		// The login's intent is passed on, so the main screen gets what it carries.
		return Robolectric.buildActivity(LrpMainAct.class, intent).setup().get();
	}
}
