/*
 * Logs in as bob through the login form, then checks the hall: how the stub's five rooms are
 * drawn, the timed refresh and search, entering open, password, locked and expired rooms, and
 * logging out. The login controller is paused and stopped rather than destroyed, so
 * backLogsOutToLoginForm can restart it. tearDown disconnects the client only if logout has not
 * already dropped it.
 */
package com.zalsabex.wanghuimeeting;

import static com.zalsabex.wanghuimeeting.MeetingTestSupport.text;
import static com.zalsabex.wanghuimeeting.MeetingTestSupport.next;
import static com.zalsabex.wanghuimeeting.MeetingTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.base.include.wherror;
import com.base.util.ResValueHelper;
import com.wh2007.conferenceinterface.IConfClient;
import com.wh2007.whmeeting.R;
import com.zalsabex.wanghuimeeting.application.MeetingRoomApplication;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import confstub.ConfServer;

/** The hall after an account login: the room list, entering a room from it, and logging out. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1200dp")
public class HallJobsTest {
	private ConfServer server;
	private MeetingRoomApplication app;
	private ActivityController<LoginActivity> login;
	private MainActivity hall;
	private ListView list;
	private MeetingTestSupport.Peer peer;

	@Before
	public void setUp() throws Exception {
		server = MeetingTestSupport.startServer();
		app = MeetingTestSupport.startApp(server.getPort());
		login = Robolectric.buildActivity(LoginActivity.class).setup();
		((EditText) login.get().findViewById(R.id.et_account)).setText("bob");
		((EditText) login.get().findViewById(R.id.et_password)).setText("bob123");
		login.get().findViewById(R.id.btn_login).performClick();
		hall = next(login.get(), MainActivity.class, 10000);
		login.pause().stop();
		list = hall.findViewById(R.id.assembledroom_item);
		// All five rows must be laid out as children, which the tall h1200dp screen allows.
		waitUntil("the room list", 10000, () -> list.getChildCount() == 5);
	}

	@After
	public void tearDown() throws Exception {
		if (peer != null)
			peer.close();
		if (app.getConfClient() != null)
			app.getConfClient().disconnect();
		server.stop();
	}

	/** The shown row of the room with this name, or null. */
	private View row(String name) {
		// Only laid-out children are searched, so a room hidden by the filter gives null.
		for (int i = 0; i < list.getChildCount(); i++)
			if (text(list.getChildAt(i), R.id.tv_roomnumber).equals(name))
				return list.getChildAt(i);
		return null;
	}

	private void click(String name) {
		View r = row(name);
		// The child index equals the adapter position because every row is laid out from the top.
		// Idling the looper runs what the click posts.
		list.performItemClick(r, list.indexOfChild(r), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Rows show people over capacity, mode, lock text and icon, and end time; an expired room is
	 * struck through with a red end time. After a refresh carol's entry shows as 1/16 in red, and
	 * search text narrows the rows.
	 */
	@Test
	public void roomListShowsRoomsRefreshesAndFilters() {
		View open = row("Open room"), board = row("Board room"), old = row("Expired room");
		String due = hall.getString(com.R.string.meetingroomadapter_due_time) + " ："
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(4102444800000L));
		assertEquals("0/16", text(open, R.id.tv_peoplenumber));
		assertEquals(hall.getString(com.R.string.meetingroomadapter_talk_free), text(open, R.id.tv_meetingmode));
		assertEquals(hall.getString(com.R.string.meetingroomadapter_unlocked), text(open, R.id.lockstate));
		assertEquals(View.INVISIBLE, open.findViewById(R.id.im_roomlock).getVisibility());
		assertEquals(due, text(open, R.id.tv_meetingendtime));
		assertEquals(hall.getString(com.R.string.meetingroomadapter_cen_manager), text(board, R.id.tv_meetingmode));
		assertEquals(View.VISIBLE, board.findViewById(R.id.im_roomlock).getVisibility());
		assertEquals(hall.getString(com.R.string.meetingroomadapter_locked), text(row("Locked room"), R.id.lockstate));
		assertEquals(0, ((TextView) open.findViewById(R.id.tv_roomnumber)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
		assertTrue((((TextView) old.findViewById(R.id.tv_roomnumber)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(Color.RED, ((TextView) old.findViewById(R.id.tv_meetingendtime)).getCurrentTextColor());

		peer = MeetingTestSupport.peer(server.getPort(), "carol", "carol123", 1001);
		// the hall asks again every 5 s of the main looper's clock
		waitUntil("the list to show carol in the open room", 15000, () -> {
			// Each poll moves the looper 1 s, so the 5 s refresh comes due within a few polls.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return "1/16".equals(text(row("Open room"), R.id.tv_peoplenumber));
		});
		assertEquals(Color.RED, ((TextView) row("Open room").findViewById(R.id.tv_peoplenumber)).getCurrentTextColor());

		((EditText) hall.findViewById(R.id.et_searchroom)).setText("Board");
		waitUntil("the filtered list", 5000, () -> list.getChildCount() == 1);
		assertEquals("Board room", text(list.getChildAt(0), R.id.tv_roomnumber));
	}

	@Test
	public void openRoomOpensMeetingScreen() {
		click("Open room");
		next(hall, MenuActivity.class, 10000);
		assertEquals(1001, app.getConfClient().getRoomattr().getRoomId());
	}

	/**
	 * An empty password gets a local toast and the dialog stays open. A wrong one closes the
	 * dialog, shows the server's room-password error and hides the progress; the right one enters.
	 */
	@Test
	public void passwordRoomAsksForItsPassword() {
		click("Board room");
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btn_roomdialogcommit).performClick();
		assertEquals(ResValueHelper.getWrongRoomPwdName(), ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		// Cleared so that the wait below sees only the toast with the server's answer.
		ShadowToast.reset();
		((EditText) d.findViewById(R.id.et_roompassword)).setText("bored");
		d.findViewById(R.id.btn_roomdialogcommit).performClick();
		assertFalse(d.isShowing());
		waitUntil("the wrong password toast", 10000, () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(wherror.getErroDes(wherror.errRoompwderror), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, hall.findViewById(R.id.rl_inroomprogress).getVisibility());
		click("Board room");
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_roompassword)).setText("board");
		d.findViewById(R.id.btn_roomdialogcommit).performClick();
		next(hall, MenuActivity.class, 10000);
	}

	@Test
	public void lockedRoomWaitsUntilCancelled() {
		// A Peer acts as the client's listener so that the 45278 event after the cancel can be
		// awaited.
		MeetingTestSupport.Peer events = new MeetingTestSupport.Peer();
		app.getConfClient().setConfManagerListenter(events);
		click("Locked room");
		waitUntil("the waiting dialog", 10000, () -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(ResValueHelper.getWait4AthName(), text(d.getWindow().getDecorView(), R.id.tv_edittitle));
		assertEquals(ResValueHelper.getRoomLockedName(), text(d.getWindow().getDecorView(), R.id.tv_message));
		d.findViewById(R.id.btn_roomdialogcancle).performClick();
		assertFalse(d.isShowing());
		events.await(45278, b -> true);
		assertEquals(View.INVISIBLE, hall.findViewById(R.id.rl_inroomprogress).getVisibility());
	}

	/**
	 * The room-not-exist toast appears, no progress is shown and no activity starts.
	 */
	@Test
	public void expiredRoomIsNotEntered() {
		click("Expired room");
		assertEquals(ResValueHelper.geRoomNotExistName(), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, hall.findViewById(R.id.rl_inroomprogress).getVisibility());
		assertNull(shadowOf(hall).getNextStartedActivity());
	}

	/**
	 * Logging out finishes the hall and makes the app drop and disconnect its client. The login
	 * form comes back with the account still filled in.
	 */
	@Test
	public void backLogsOutToLoginForm() {
		// Kept because getConfClient returns null after logout.
		IConfClient client = app.getConfClient();
		hall.findViewById(R.id.btn_back).performClick();
		assertTrue(hall.isFinishing());
		assertNull(app.getConfClient());
		assertFalse(client.isConnect());
		login.restart().resume();
		assertEquals("bob", text(login.get().getWindow().getDecorView(), R.id.et_account));
		assertEquals(View.VISIBLE, login.get().findViewById(R.id.btn_login).getVisibility());
	}
}
