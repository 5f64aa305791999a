/*
 * Robolectric tests of the full notice list screen, against a local server holding two notices and
 * one to-do for the logged-in person. One test taps a row with real touch events and checks that
 * the tapped notice opens with its detail title. The other pulls to refresh, starting on a row,
 * and checks that the pull refreshes without opening that row.
 */
package com.lansatro.tms.mobile.msg.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lansatro.base.act.LoginActivity;
import com.lansatro.tms.mobile.internal.R;
import com.lansatro.tms.mobile.internal.TestHelper;
import com.lansatro.tms.mobile.msg.entity.MsgMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MsgLastNoticeListActicityTest {

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer(TestHelper.data(
				"<message id='N1' to='P001' type='0' title='年终工作安排' content='提交年度总结' sender='王五' senderDept='办公室' age='1'/>"
				+ "<message id='N2' to='P001' type='0' title='系统升级通知' content='周六升级' sender='赵六' senderDept='信息中心' age='2'/>"
				+ "<message id='T1' to='P001' type='1' title='客户档案变更' content='待审核' sender='王五' senderDept='办公室'"
				+ " age='1' urlPad='issue1001'/>"));
		server.start();
		// Only the login runs here; each test builds the list screen itself.
		TestHelper.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000001", "123456");
	}

	@After
	public void stopServer() throws Exception {
		TestHelper.settle();
		server.stop();
	}

	@Test
	public void listsTheNoticesMarksThemReadAndOpensTheTappedOne() throws Exception {
		MsgLastNoticeListActicity list = Robolectric.buildActivity(MsgLastNoticeListActicity.class).setup().get();
		final ListView view = (ListView) list.findViewById(R.id.msg_lv_last_notice);
		// Three rows: the adapter has one row ahead of the notices, then N1 and N2, newest first
		// (1 and 2 days old). The to-do is of another type and is not listed.
		TestHelper.waitFor(() -> view.getAdapter().getCount() == 3 && TestHelper.unread("0") == 0);
		assertEquals("年终工作安排", ((MsgMessage) view.getItemAtPosition(1)).getMsgTitle());
		assertEquals("系统升级通知", ((MsgMessage) view.getItemAtPosition(2)).getMsgTitle());

		// a tap of real touch events, with no pull, opens its row
		int y = view.getChildAt(2).getTop() + 5;
		long t = SystemClock.uptimeMillis();
		// The touch lands a few pixels below the top of child 2, the N2 row; a down and an up at
		// the same time and place make a tap rather than a move.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
		// A second of main looper time lets the list's delayed click handling run before the
		// started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(MsgLastNoticeDetailActicity.class.getName(), detail.getComponent().getClassName());
		assertEquals("系统升级通知", ((MsgMessage) detail.getSerializableExtra("message")).getMsgTitle());
		// Detail screens receive their title through the titleName extra.
		assertEquals("公告详情", detail.getStringExtra("titleName"));
	}

	@Test
	public void pullRefreshesWithoutOpeningTheRowUnderTheFinger() throws Exception {
		MsgLastNoticeListActicity list = Robolectric.buildActivity(MsgLastNoticeListActicity.class).setup().get();
		final ListView view = (ListView) list.findViewById(R.id.msg_lv_last_notice);
		TestHelper.waitFor(() -> view.getAdapter().getCount() == 3 && TestHelper.unread("0") == 0);
		// Settling after the wait ensures loading and marking read are finished before the pull
		// begins.
		TestHelper.settle();

		TestHelper.markUnread("N2");
		View row = view.getChildAt(1);
		// The pull starts halfway down row 1, over N1; the refresh fetches N2 again and marks it
		// read.
		TestHelper.pull(view, row.getTop() + row.getHeight() / 2);
		TestHelper.waitFor(() -> TestHelper.unread("0") == 0);
		TestHelper.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The finger that pulled must not open a screen, even after a second of idle time.
		assertNull(shadowOf(list).getNextStartedActivity());
	}
}
