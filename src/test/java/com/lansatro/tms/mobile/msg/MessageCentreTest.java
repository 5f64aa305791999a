/*
 * Robolectric tests of the message centre: the main screen's message tab with its sub-tabs for
 * notices, to-dos, reminders and instant messages, plus the detail, notice list and search screens
 * it opens. Before each test the local server is started on MESSAGES, the main screen is opened
 * and the message tab is checked. The server returns only messages addressed to the asking person,
 * of the requested type and in the requested read state, and it keeps the read flags the app
 * sends, so a fetched message is not returned again once the app has marked it read. Messages the
 * app receives are also kept in MsgDataBase, which the search screen and several assertions read.
 */
package com.lansatro.tms.mobile.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lansatro.base.util.DateUtil;
import com.lansatro.base.view.CTDatePickerDialog;
import com.lansatro.tms.mobile.internal.R;
import com.lansatro.tms.mobile.internal.TestHelper;
import com.lansatro.tms.mobile.lrp.act.LrpMainAct;
import com.lansatro.tms.mobile.lrp.act.LrpWebAct;
import com.lansatro.tms.mobile.lrp.view.LrpMsgFragment;
import com.lansatro.tms.mobile.msg.act.MsgLastNoticeDetailActicity;
import com.lansatro.tms.mobile.msg.act.MsgLastNoticeListActicity;
import com.lansatro.tms.mobile.msg.act.MsgSearchActivity;
import com.lansatro.tms.mobile.msg.db.MsgDataBase;
import com.lansatro.tms.mobile.msg.entity.MsgMessage;
import com.lansatro.tms.mobile.msg.fragment.AbsMsgFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

	/**
	 * Six notices for P001 (ages 1 to 5 and 40 days), one notice for P002 that P001 never
	 * receives, two to-dos pointing at issues 1001 and 1002, and two reminders. age is in days
	 * before the server started and may be a fraction, so R1 was sent 12 hours before start. The
	 * issue elements answer the app's issue status queries.
	 */
	private static final String MESSAGES = notice("N1", 1) + notice("N2", 2) + notice("N3", 3) + notice("N4", 4)
			+ notice("N5", 5) + notice("N6", 40)
			+ "<message id='X1' to='P002' type='0' title='X1' content='c' sender='王五' senderDept='办公室' age='1'/>"
			+ "<message id='T1' to='P001' type='1' title='客户档案变更' content='客户甲的档案变更待您审核。' sender='王五'"
			+ " senderDept='办公室' age='2' urlPad='issue1001'/>"
			+ "<message id='T2' to='P001' type='1' title='订单退回' content='订单乙已处理。' sender='王五' senderDept='办公室'"
			+ " age='3' urlPad='issue1002'/>"
			+ "<message id='R1' to='P001' type='3' title='拜访提醒' content='明天拜访客户丙。' sender='系统' senderDept='信息中心' age='0.5'/>"
			+ "<message id='R2' to='P001' type='3' title='回款提醒' content='客户丁回款到期。' sender='系统' senderDept='信息中心' age='1.5'/>"
			+ "<issue id='1001' status='1'/><issue id='1002' status='6'/>";

	private StandInServer server;
	private LrpMainAct main;

	/**
	 * A type 0 message to P001 whose title and content are built from the id, sent age days before
	 * the server started.
	 */
	private static String notice(String id, int age) {
		return "<message id='" + id + "' to='P001' type='0' title='公告" + id + "' content='内容" + id + "' sender='王五'"
				+ " senderDept='办公室' age='" + age + "'/>";
	}

	@Before
	public void openMessageCentre() throws Exception {
		server = new StandInServer(TestHelper.data(MESSAGES));
		server.start();
		main = TestHelper.openMain();
		((RadioGroup) main.findViewById(R.id.lrp_main_tab_group)).check(R.id.lrp_main_tab_mes);
	}

	@After
	public void stopServer() throws Exception {
		TestHelper.settle();
		server.stop();
	}

	/** The view of a message centre sub-tab: 0 notices, 1 to-dos, 2 reminders, 3 instant messages. */
	private View tab(int index) {
		// The container's children follow sub-tab order; hidden sub-tabs stay attached with
		// visibility GONE.
		return ((ViewGroup) main.findViewById(R.id.lrp_msg_container)).getChildAt(index);
	}

	private void switchTo(int tabId) {
		((RadioGroup) main.findViewById(R.id.lrp_msg_tab_group)).check(tabId);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private ListView alertList() {
		// The reminder list lives on the third sub-tab.
		return (ListView) tab(2).findViewById(R.id.msg_lv_business);
	}

	private ExpandableListView lastNotices() {
		return (ExpandableListView) tab(0).findViewById(R.id.msg_lv_last_notice);
	}

	@Test
	public void switchShowsTheTabAndPassesUnreadCounts() throws Exception {
		switchTo(R.id.lrp_msg_tab_alert);
		TestHelper.waitFor(() -> tab(2).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, tab(0).getVisibility());
		// Once shown, the reminders tab lists both reminders and marks them read, which brings
		// their unread count to zero.
		TestHelper.waitFor(() -> alertList().getAdapter().getCount() == 3 && TestHelper.unread("3") == 0);

		// one unread reminder: leaving does not load it, coming back does
		TestHelper.markUnread("R1");
		switchTo(R.id.lrp_msg_tab_business);
		TestHelper.waitFor(() -> tab(1).getVisibility() == View.VISIBLE);
		// Settling before the check makes sure the count of 1 is not just a load that has not
		// finished yet.
		TestHelper.settle();
		assertEquals(1, TestHelper.unread("3"));
		switchTo(R.id.lrp_msg_tab_alert);
		TestHelper.waitFor(() -> TestHelper.unread("3") == 0);
	}

	@Test
	public void remindersLoadOnlyWhenFirstShown() throws Exception {
		TestHelper.settle();
		// Before the reminders tab is shown, both reminders are still unread and the adapter
		// already reports one row. Once shown it reports three, the reminders following that row
		// newest first, so R1 (half a day old) is at position 1.
		assertEquals(2, TestHelper.unread("3"));
		assertEquals(1, alertList().getAdapter().getCount());
		switchTo(R.id.lrp_msg_tab_alert);
		TestHelper.waitFor(() -> alertList().getAdapter().getCount() == 3);
		View row = alertList().getAdapter().getView(1, null, alertList());
		assertEquals("拜访提醒", text(row, R.id.msg_warn_title));
	}

	@Test
	public void noticesAreFetchedStoredShownAndMarkedRead() throws Exception {
		// The first group shows four notices while MsgDataBase holds five of the six sent, so the
		// list and the store are checked separately; N1, the newest, is the first child.
		TestHelper.waitFor(() -> lastNotices().getExpandableListAdapter().getChildrenCount(0) == 4 && TestHelper.unread("0") == 0);
		assertEquals("公告N1", ((MsgMessage) lastNotices().getExpandableListAdapter().getChild(0, 0)).getMsgTitle());
		assertEquals(5, new MsgDataBase().getMsgList("0").size());

		// pull to refresh asks again: a notice sent again is fetched and marked read
		TestHelper.markUnread("N2");
		// N2 is unread on the server again, and pulling the notice list starts a refresh that
		// fetches it and marks it read.
		ListView pull = (ListView) tab(0).findViewById(R.id.msg_focus_listView);
		TestHelper.pull(pull, 10);
		TestHelper.waitFor(() -> TestHelper.unread("0") == 0);

		// Position 0 is the group header, so position 1 is the first child, N1.
		lastNotices().performItemClick(null, 1, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(MsgLastNoticeDetailActicity.class.getName(), detail.getComponent().getClassName());
		// The detail screen is built from the started intent. Its footer is the send date, three
		// spaces, "来自:", then the department and the sender joined by '-'.
		View screen = Robolectric.buildActivity(MsgLastNoticeDetailActicity.class, detail).setup().get().getWindow().getDecorView();
		assertEquals("公告N1", text(screen, R.id.msg_notice_title));
		MsgMessage n1 = (MsgMessage) detail.getSerializableExtra("message");
		assertEquals(n1.getSendDate() + "   来自:办公室-王五", text(screen, R.id.msg_notice_end));
		assertEquals("内容N1", text(screen, R.id.msg_notice_content));

		// The more button opens the full notice list screen.
		tab(0).findViewById(R.id.msg_btn_notice_more).performClick();
		assertEquals(MsgLastNoticeListActicity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void todosListFoldOpenAndDropHandledIssues() throws Exception {
		// Both to-dos must be stored before the tab opens, so that the drop from two to one can be
		// seen.
		TestHelper.waitFor(() -> new MsgDataBase().getMsgList("1").size() == 2);
		switchTo(R.id.lrp_msg_tab_business);
		final ListView list = (ListView) tab(1).findViewById(R.id.msg_lv_business);
		// Opening the to-dos tab checks each issue's status with the server (1 for issue 1001, 6
		// for issue 1002), after which the store keeps only the to-do for issue 1001, the one row
		// 1 shows.
		TestHelper.waitFor(() -> list.getAdapter().getCount() == 2 && new MsgDataBase().getMsgList("1").size() == 1);
		View row = list.getAdapter().getView(1, null, list);
		// The row title is a fixed category label followed by the message title.
		assertEquals("【待办】-营销-事务-客户档案变更", text(row, R.id.msg_business_title));
		TextView content = (TextView) row.findViewById(R.id.msg_business_content);
		// Tapping the title toggles the content between unlimited lines (Integer.MAX_VALUE) and a
		// single line.
		row.findViewById(R.id.msg_business_title).performClick();
		assertEquals(Integer.MAX_VALUE, content.getMaxLines());
		row.findViewById(R.id.msg_business_title).performClick();
		assertEquals(1, content.getMaxLines());

		// The action button opens the web screen for the issue named in the message's urlPad,
		// passing its id as issueId.
		row.findViewById(R.id.msg_business_action).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(LrpWebAct.class.getName(), web.getComponent().getClassName());
		assertEquals("1001", web.getStringExtra("issueId"));
	}

	@Test
	public void searchFindsStoredMessagesByTypeKeywordAndDates() throws Exception {
		TestHelper.waitFor(() -> new MsgDataBase().getMsgList("1").size() == 2);
		main.findViewById(R.id.nav_right_btn1).performClick();
		// The search screen is built from the intent that the message tab's nav button started.
		MsgSearchActivity search = Robolectric.buildActivity(MsgSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final ExpandableListView results = (ExpandableListView) search.findViewById(R.id.msg_lv_search);
		((Spinner) search.findViewById(R.id.msg_search_type)).setSelection(0);
		((EditText) search.findViewById(R.id.msg_search_key)).setText("档案");
		// On the search screen nav_right_btn1 runs the search; with this keyword the one result is
		// T1.
		search.findViewById(R.id.nav_right_btn1).performClick();
		TestHelper.waitFor(() -> results.getExpandableListAdapter().getChildrenCount(0) == 1 && !search.isLoadingLayoutShowing());
		View header = results.getExpandableListAdapter().getGroupView(0, true, null, results);
		// The header of group 0 shows the result count.
		assertEquals("搜索结果[共1条]", ((TextView) header).getText().toString());
		results.performItemClick(null, 1, 0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals("客户档案变更", ((MsgMessage) detail.getSerializableExtra("message")).getMsgTitle());

		// dates come from the pickers: a start after the end is refused
		((EditText) search.findViewById(R.id.msg_search_key)).setText("");
		// Dates can be set only through the picker. With the keyword cleared and the range ending
		// today, both stored to-dos match.
		pickDate(search, R.id.msg_search_sDate, "2000-01-01");
		pickDate(search, R.id.msg_search_eDate, DateUtil.getCurDateStr().substring(0, 10));
		search.findViewById(R.id.nav_right_btn1).performClick();
		// the shown results change on the main thread only, not while the search runs
		TestHelper.awaitThreads();
		assertEquals(1, results.getExpandableListAdapter().getChildrenCount(0));
		TestHelper.waitFor(() -> results.getExpandableListAdapter().getChildrenCount(0) == 2 && !search.isLoadingLayoutShowing());
		// A start later than the end is refused with a toast before any search runs, so the
		// loading layout never shows.
		pickDate(search, R.id.msg_search_sDate, "2030-01-01");
		search.findViewById(R.id.nav_right_btn1).performClick();
		assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
		assertTrue(!search.isLoadingLayoutShowing());
	}

	private static void pickDate(MsgSearchActivity search, int field, String date) {
		// Clicking the field opens a CTDatePickerDialog; the date is set and confirmed on it, and
		// the field must then show that date.
		search.findViewById(field).performClick();
		CTDatePickerDialog picker = (CTDatePickerDialog) ShadowDialog.getLatestDialog();
		picker.setCurrentDate(date);
		picker.findViewById(R.id.single_wheel_btn_confirm).performClick();
		assertEquals(date, ((TextView) search.findViewById(field)).getText().toString());
	}

	/** A message centre sub-tab of a main screen: 0 notices, 1 to-dos, 2 reminders. */
	private static AbsMsgFragment subTab(LrpMainAct screen, int index) {
		// Returns the child fragment at the given index of the first LrpMsgFragment found, or null
		// if the screen has none; the index follows the order of the child fragment manager's
		// list.
		for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof LrpMsgFragment) {
				return (AbsMsgFragment) fragment.getChildFragmentManager().getFragments().get(index);
			}
		}
		return null;
	}

	@Test
	public void answersThatArriveAfterTheScreenClosesAreDropped() throws Exception {
		// A separate main screen is built so its lifecycle can be ended while requests are still
		// pending.
		ActivityController<LrpMainAct> screen = Robolectric.buildActivity(LrpMainAct.class).setup();
		TestHelper.settle();
		// to-dos and reminders load and succeed, notices load and fail, all answered after the screen has gone
		subTab(screen.get(), 1).onFragmentChanged(true, 0, 1, 0, 0);
		subTab(screen.get(), 2).onFragmentChanged(true, 0, 0, 0, 1);
		// Waiting for the threads before stopping the server lets the to-do and reminder requests
		// reach it, so only the notice request fails.
		TestHelper.awaitThreads();
		server.stop();
		subTab(screen.get(), 0).onFragmentChanged(true, 1, 0, 0, 0);
		screen.pause().stop().destroy();
		TestHelper.settle();
		// After the screen has been destroyed, both reminders for P001 are in MsgDataBase; the
		// test would also fail if the late answers threw.
		assertEquals(2, new MsgDataBase().getMsgList("3").size());
		// Restarted so @After has a running server to stop.
		server.start();
	}

	@Test
	public void instantMessagesTabShowsItsView() throws Exception {
		switchTo(R.id.lrp_msg_tab_im);
		TestHelper.waitFor(() -> tab(3).getVisibility() == View.VISIBLE);
		// isShown also requires every parent to be visible, so this checks that the list inside
		// the instant-message sub-tab is really on screen.
		assertTrue(tab(3).findViewById(R.id.msg_lv_business).isShown());
	}
}
