/*
 * Covers each way the app ends itself: the menu's leave, server or admin actions that open a
 * five-second exit countdown, the background timer, and the crash handler. setUp installs ExitTrap
 * so that System.exit records its status and throws instead of ending the run, and tearDown
 * restores the previous manager. forcedExit is the shared sequence for the server-driven cases.
 */
package com.zalsabex.wanghuimeeting;

import static com.zalsabex.wanghuimeeting.MeetingTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContextWrapper;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.base.msfoundation.MSProtoBuffer;
import com.base.util.ResValue;
import com.base.util.ResValueHelper;
import com.wh2007.whmeeting.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import confstub.ConfServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
// TimerApplicationExit then reads Robolectric's clock for its 30 minutes
@Config(instrumentedPackages = "com.zalsabex.wanghuimeeting.application.TimerApplicationExit")
public class ExitJobsTest {
	/** Refuses System.exit and keeps its status, so the app's code runs up to it without ending the run. */
	static final class ExitTrap extends SecurityManager {
		/**
		 * Volatile because exit is reached from app threads, such as the timer or a crashing
		 * thread, while the test thread polls.
		 */
		volatile Integer status;

		/**
		 * Both checkPermission overloads allow everything, so the trap affects only exit.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}

		@Override
		public void checkExit(int st) {
			// Stored before the throw, so tests can read it although exit never completes.
			status = st;
			throw new SecurityException("exit " + st);
		}
	}

	private final ExitTrap trap = new ExitTrap();
	private SecurityManager before;
	private ConfServer server;
	private Peer peer;
	/**
	 * Filled from whichever thread crashed while the test reads it, hence the copy-on-write list.
	 */
	private final List<Throwable> passedOn = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Installed before startApp, so exceptions the app's crash handling passes on end up in
		// passedOn.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
		before = System.getSecurityManager();
		System.setSecurityManager(trap);
		server = startServer();
		startApp(server.getPort());
	}

	@After
	public void tearDown() throws Exception {
		// the crash log would end the run for a network thread failing after the server stops
		Thread.setDefaultUncaughtExceptionHandler(null);
		if (peer != null)
			peer.close();
		server.stop();
		System.setSecurityManager(before);
	}

	private static void idleFor(long ms) {
		// Moves the main looper's clock forward and runs every task that falls due; the countdowns
		// tick on it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The countdown line DialogApplicationExit shows for reason with n seconds left. */
	private static String countdown(String reason, int n) {
		// For example, reason R with n 5 gives "R,5" followed by the app_exit_delay text.
		return String.format("%s,%d" + ResValue.getString(com.R.string.app_exit_delay), reason, n);
	}

	/** Waits for the exit countdown dialog opened by screen and checks its first line. */
	private static Dialog exitDialog(Activity screen, String reason) {
		// Only a showing dialog titled app_exit counts. It must belong to screen and must start at
		// 5 seconds.
		waitUntil("exit dialog", 40000, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && text(d, R.id.tv_edittitle).equals(ResValue.getString(com.R.string.app_exit));
		});
		Dialog d = ShadowDialog.getLatestDialog();
		assertSame(screen, ((ContextWrapper) d.getContext()).getBaseContext());
		assertEquals(countdown(reason, 5), text(d, R.id.tv_message));
		return d;
	}

	/** Enters room 1001 as bob, runs what the server or an admin does, expects the countdown with reason and the exit. */
	private void forcedExit(Runnable op, String reason) {
		MenuActivity menu = enterRoom("bob", "bob123", 1001);
		op.run();
		exitDialog(menu, reason);
		// 7 s covers the 5 s countdown plus the further pause before exit that the kick test
		// measures.
		idleFor(7000);
		assertEquals(Integer.valueOf(0), trap.status);
		assertTrue(menu.isFinishing());
	}

	/**
	 * Cancelling the logout dialog neither exits nor finishes the screen. The exit button opens a
	 * fresh dialog, and confirming it exits with 0 within 500 ms.
	 */
	@Test
	public void leaveAsksFirstThenLeavesRoomAndExits() {
		peer = peer(server.getPort(), "carol", "carol123", 1001);
		MenuActivity menu = enterRoom("bob", "bob123", 1001);
		menu.onBackPressed();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(menu.getString(com.R.string.act_menu_logout), text(ask, R.id.tv_edittitle));
		ask.findViewById(R.id.btn_roomdialogcancle).performClick();
		idleFor(2000);
		assertFalse(ask.isShowing());
		assertNull(trap.status);
		assertFalse(menu.isFinishing());
		menu.findViewById(R.id.btn_exit).performClick();
		Dialog ok = ShadowDialog.getLatestDialog();
		assertNotSame(ask, ok);
		ok.findViewById(R.id.btn_roomdialogcommit).performClick();
		idleFor(500);
		assertEquals(Integer.valueOf(0), trap.status);
		assertTrue(menu.isFinishing());
		// Carol is told with a 45201 event that starts with bob's id 2.
		peer.await(45201, d -> MSProtoBuffer.readLong(d, 0) == 2);
	}

	/**
	 * The countdown opens on the front screen, here MoreActivity, and ticks once per looper
	 * second. Exit comes only after 0 has been shown, and both screens finish.
	 */
	@Test
	public void kickedWhileInMoreCountsDownThereAndExits() {
		peer = peer(server.getPort(), "carol", "carol123", 1001);
		MenuActivity menu = enterRoom("bob", "bob123", 1001);
		menu.findViewById(R.id.rl_more).performClick();
		MoreActivity more = next(menu, MoreActivity.class, 10000);
		server.kick(1001, 2);
		String reason = ResValueHelper.getExpelledName();
		Dialog d = exitDialog(more, reason);
		idleFor(1000);
		assertEquals(countdown(reason, 4), text(d, R.id.tv_message));
		idleFor(4000);
		assertEquals(countdown(reason, 0), text(d, R.id.tv_message));
		assertNull(trap.status);
		idleFor(1500);
		assertFalse(d.isShowing());
		assertEquals(Integer.valueOf(0), trap.status);
		assertTrue(more.isFinishing() && menu.isFinishing());
		peer.await(45201, b -> MSProtoBuffer.readLong(b, 0) == 2);
	}

	/**
	 * Carol relays a -527 message naming herself (user 3) to users 2 and 3 before the meeting
	 * closes. The reason must be the close, not a kick, so bob ignores another user's kick.
	 */
	@Test
	public void meetingClosedAndNotByAKickOfSomeoneElse() {
		peer = peer(server.getPort(), "carol", "carol123", 1001);
		forcedExit(() -> {
			byte[] kick = new byte[8];
			MSProtoBuffer.writeLong(kick, 0, 3L);
			peer.client.relayProtocol((short) -527, kick, 8, new ArrayList<>(Arrays.asList(2L, 3L)), false);
			// Carol getting her own copy shows the relay went through before the close.
			peer.await(65000, b -> MSProtoBuffer.readShort(b, 8) == -527);
			server.closeMeeting(1001);
		}, ResValueHelper.getCloseConfName());
	}

	@Test
	public void roomDeleted() {
		forcedExit(() -> server.deleteRoom(1001), ResValueHelper.getDeletedName());
	}

	/**
	 * The countdown reason must equal the second command's info, so the first kick command does
	 * not start the exit.
	 */
	@Test
	public void systemKickCommandWithItsMarkerOnly() {
		String bye = "\u4f1a\u89c1\u7ed3\u675f";
		forcedExit(() -> {
			server.sysCmd(1001, 2, "type=kick;info=bye");
			server.sysCmd(1001, 2, "type=kick;info=" + bye);
		}, bye);
	}

	@Test
	public void accountDisabled() {
		forcedExit(() -> server.setAccountStatus("bob", 3), ResValue.getString(R.string.act_menu_account_disabled));
	}

	@Test
	public void accountDeleted() {
		forcedExit(() -> server.setAccountStatus("bob", 2), ResValue.getString(R.string.act_menu_account_deleted));
	}

	@Test
	public void passwordChanged() {
		forcedExit(() -> server.changePassword("bob", "bob456"), ResValue.getString(R.string.act_menu_pwd_changed));
	}

	@Test
	public void connectionLost() {
		forcedExit(() -> {
			try {
				// ConfServer.stop throws IOException, which a Runnable cannot, so it is wrapped.
				server.stop();
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}, ResValue.getString(com.R.string.act_menu_disconnected));
	}

	/**
	 * Stopping the menu arms exactly one new timer thread, and resuming ends it. Stopping again
	 * and passing 31 minutes of looper time leads to exit 0.
	 */
	@Test
	public void backgroundExitsAfterThirtyMinutesUnlessBroughtBack() {
		MenuActivity menu = enterRoom("bob", "bob123", 1001);
		Instrumentation ins = InstrumentationRegistry.getInstrumentation();
		// Taken before pausing, so the set difference leaves only the thread that the stop
		// started.
		Set<Thread> timers = timerThreads();
		ins.callActivityOnPause(menu);
		ins.callActivityOnStop(menu);
		Set<Thread> armed = timerThreads();
		armed.removeAll(timers);
		assertEquals(1, armed.size());
		ins.callActivityOnRestart(menu);
		ins.callActivityOnStart(menu);
		ins.callActivityOnResume(menu);
		waitUntil("exit timer cancelled", 10000, () -> !armed.iterator().next().isAlive());
		ins.callActivityOnPause(menu);
		ins.callActivityOnStop(menu);
		idleFor(31 * 60000);
		// the app checks once a minute on a java.util.Timer, which runs on the wall clock
		waitUntil("exit after 30 minutes", 90000, () -> trap.status != null);
		assertEquals(Integer.valueOf(0), trap.status);
		assertTrue(menu.isFinishing());
	}

	private static Set<Thread> timerThreads() {
		Set<Thread> s = new HashSet<>();
		// java.util.Timer names its threads "Timer-" followed by a number.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Timer-"))
				s.add(t);
		return s;
	}

	/**
	 * With storage unmounted, a crash is only passed on and nothing exits. Once storage is
	 * mounted, a crash writes exactly one file under wh2007/log/crash and exits with 0. The file
	 * is named crash plus date-time digits and holds only the second crash.
	 */
	@Test
	public void uncaughtExceptionGoesToCrashFileAndExits() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		crash("no storage");
		waitUntil("crash passed on", 10000, () -> passedOn.stream().anyMatch(e -> "no storage".equals(e.getMessage())));
		assertNull(trap.status);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		crash("crash probe");
		waitUntil("exit", 20000, () -> trap.status != null);
		assertEquals(Integer.valueOf(0), trap.status);
		assertTrue(login.isFinishing());
		File[] logs = new File(Environment.getExternalStorageDirectory(), "wh2007/log/crash").listFiles();
		assertEquals(1, logs.length);
		assertTrue(logs[0].getName().matches("crash\\d{4}_\\d\\d_\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.txt"));
		String log = new String(Files.readAllBytes(logs[0].toPath()));
		assertTrue(log, log.contains("java.lang.IllegalStateException: crash probe") && log.contains("versionCode="));
		assertFalse(log.contains("no storage"));
	}

	private static void crash(String what) throws InterruptedException {
		// The exception escapes run, so the default handler deals with it on this thread before
		// join returns.
		Thread t = new Thread(() -> {
			throw new IllegalStateException(what);
		});
		t.start();
		t.join();
	}
}
