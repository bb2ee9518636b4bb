/*
 * Supplies the shared setup and polling steps for the Robolectric job tests: it starts the
 * ConfServer on a free local port, writes the app's ipsever.txt so the app connects to it, and
 * opens extra ConfClient peers in the same room. startServer must run before startApp, because
 * startApp needs the server's port, and startApp must run before any activity is built. After
 * that, login and enterRoom drive the real screens. waitUntil is the one polling loop. It drains
 * the main looper so that callbacks posted by the network threads reach the UI, and it backs
 * started, Peer.await and every wait in the tests.
 */
package com.zalsabex.wanghuimeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.base.msfoundation.MSProtoBuffer;
import com.wh2007.conference.ConfClient;
import com.wh2007.conferenceinterface.IConfClient;
import com.wh2007.conferenceinterface.IConfManagerListener;
import com.wh2007.whmeeting.R;
import com.zalsabex.wanghuimeeting.adapter.AttendeeListAdapter;
import com.zalsabex.wanghuimeeting.application.MeetingRoomApplication;
import com.zalsabex.wanghuimeeting.utils.WHCrashLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import confstub.ConfServer;

/**
 * Shared steps of the job tests: the stand-in conference server on a free local port, the app's own
 * server setting (ipsever.txt) pointing at it, and a second client (the project's ConfClient) in the
 * same room. Test classes using it carry @LazyApplication(LazyLoad.ON), so the setting is written
 * before MeetingRoomApplication.onCreate reads it.
 */
public final class MeetingTestSupport {
	/**
	 * Path is relative to the test's working directory; the ConfServer reads its rooms and
	 * accounts from this file.
	 */
	public static final String DATA = "stubs/server/confserver.txt";

	private MeetingTestSupport() {
	}

	/** Starts the stand-in server on a free port with the shipped data file. */
	public static ConfServer startServer() throws Exception {
		// Port 0 lets the server bind any free port, so the real port must be read back through
		// getPort after start.
		ConfServer server = new ConfServer(0, new File(DATA));
		server.start();
		return server;
	}

	/** Mounts the storage, selects the local server in ipsever.txt, creates the app and grants its permissions. */
	public static MeetingRoomApplication startApp(int port) throws Exception {
		// Shadowed storage is not mounted by default; the setting below is written under the
		// external storage directory and needs it mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Robolectric makes a new Application per test in one JVM; the crash log singleton would restart its thread
		ReflectionHelpers.setStaticField(WHCrashLog.class, "mInstance", null);
		// A port of 0 or less skips the setting file, for tests that never connect to a server.
		if (port > 0) {
			File setting = new File(Environment.getExternalStorageDirectory(), "wh2007/ipsever.txt");
			setting.getParentFile().mkdirs();
			// Overwrites any earlier setting. The line names the loopback address and repeats the
			// server port in two fields.
			Files.write(setting.toPath(), ("1:127.0.0.1:" + port + ":" + port + ":1\n").getBytes());
		}
		// The application is created here, not earlier, because the test classes load it lazily;
		// this makes the setting file above visible to MeetingRoomApplication.onCreate.
		MeetingRoomApplication app = (MeetingRoomApplication) RuntimeEnvironment.getApplication();
		// Grants every permission the manifest requests, so screens that check permissions at
		// runtime go on without prompting.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		return app;
	}

	/** Runs the main looper until cond holds, failing after ms. */
	public static void waitUntil(String what, long ms, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			// Runs each pass of the main looper before checking, so handlers posted from other
			// threads have run when cond is tested.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			// The deadline is checked only after cond, so a condition that turns true on the last
			// pass still passes.
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				// Gives the network threads time between passes instead of spinning.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the next activity that from started, and creates, starts and resumes it. */
	public static <T extends Activity> T next(Activity from, Class<T> cls, long ms) {
		return started(from, cls, ms).get();
	}

	/** As next, but hands back the controller, to take the activity on through its life. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> started(Activity from, Class<T> cls, long ms) {
		// A one-slot array carries the matched intent out of the lambda, which can capture only
		// effectively final locals.
		final Intent[] it = new Intent[1];
		waitUntil(cls.getSimpleName() + " to start", ms, () -> {
			Intent i;
			// Drains the activity's queue of started intents. Intents for other classes are
			// consumed and dropped, so a later call cannot see them again.
			while ((i = shadowOf(from).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
					it[0] = i;
					return true;
				}
			}
			return false;
		});
		// setup takes the new activity through create, start, post-create and resume, and makes it
		// visible.
		return Robolectric.buildActivity(cls, it[0]).setup();
	}

	/** Pauses and stops an activity that another now covers; as on a device, its window lays out no more. */
	public static void covered(ActivityController<?> c) {
		c.pause().stop();
		// Marks the window stopped so the window manager no longer lays it out, as a device does
		// for a covered activity.
		WindowManagerGlobal.getInstance().setStoppedState(c.get().getActivityToken(), true);
	}

	/** Opens the login screen, types the account and password and presses Login. */
	public static LoginActivity login(String account, String password) {
		// Builds the login screen fresh each call; it does not wait for the login to finish, so
		// callers wait for MainActivity themselves.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_account)).setText(account);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/** Logs in through the screens, enters the room from the hall and returns the meeting screen. */
	public static MenuActivity enterRoom(String account, String password, int roomId) {
		// The hall is the activity that login starts once the server accepts the account; ten
		// seconds bounds the round trip.
		MainActivity hall = next(login(account, password), MainActivity.class, 10000);
		IConfClient icc = MeetingRoomApplication.getInstance().getConfClient();
		// Joins through the app's client directly instead of a tap in the hall UI. The hall then
		// starts MenuActivity, which the next call waits for.
		icc.joinRoom(roomId, "");
		return next(hall, MenuActivity.class, 10000);
	}

	/** The text of TextView id inside v. */
	public static String text(View v, int id) {
		// Throws ClassCastException if id is not a TextView, and NullPointerException if v holds
		// no view with that id.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The laid-out attendee list row of attendee id, or null. */
	public static View row(ListView lv, long id) {
		// Only the children now laid out are searched, so an attendee scrolled out of view gives
		// null. Rows are matched by the id in their ViewHolder tag.
		for (int i = 0; i < lv.getChildCount(); i++) {
			Object h = lv.getChildAt(i).getTag();
			if (h instanceof AttendeeListAdapter.ViewHolder && ((AttendeeListAdapter.ViewHolder) h).id == id)
				return lv.getChildAt(i);
		}
		return null;
	}

	/** Points the microphone (a looping raw PCM file) and the speaker file of the next audio engine made; null clears either. */
	public static void audio(short[] mic, File speaker) throws Exception {
		// Both properties are cleared first, so a null argument leaves that device unset instead
		// of keeping the previous file.
		System.clearProperty("ms2.mic");
		System.clearProperty("ms2.speaker");
		if (mic != null) {
			File f = File.createTempFile("mic", ".raw");
			f.deleteOnExit();
			// Two bytes for each 16-bit sample, little-endian; for example, 1600 samples make a
			// file of 3200 bytes.
			ByteBuffer b = ByteBuffer.allocate(mic.length * 2).order(ByteOrder.LITTLE_ENDIAN);
			b.asShortBuffer().put(mic);
			Files.write(f.toPath(), b.array());
			System.setProperty("ms2.mic", f.getPath());
		}
		if (speaker != null)
			System.setProperty("ms2.speaker", speaker.getPath());
	}

	/** A second meeting client: the project's own ConfClient, logged in and in roomId when roomId > 0. */
	public static Peer peer(int port, String account, String password, int roomId) {
		// The Peer is its own listener, so every event the client reports ends up in p.events.
		Peer p = new Peer();
		p.client = new ConfClient();
		p.client.initial();
		p.client.setConfManagerListenter(p);
		// Only one server entry, the loopback address with the server's port in tport.
		ArrayList<IConfClient.ServerIPInfo> servers = new ArrayList<>();
		IConfClient.ServerIPInfo si = new IConfClient.ServerIPInfo();
		si.ip = "127.0.0.1";
		si.tport = port;
		servers.add(si);
		p.client.connect(account, password, "", -1, "", servers);
		// Waits for the first event 45002 and requires that its leading int be 0; a failed login
		// stops the test here.
		assertEquals(0, MSProtoBuffer.readInt(p.await(45002, d -> true), 0));
		// A roomId of 0 or less leaves the peer logged in but outside any room.
		if (roomId > 0) {
			p.client.joinRoom(roomId, "");
			// The join reply is event 45200, and its leading short must be 0.
			assertEquals(0, MSProtoBuffer.readShort(p.await(45200, d -> true), 0));
		}
		return p;
	}

	/** Records the conference events a Peer receives. */
	public static final class Peer implements IConfManagerListener {
		/**
		 * Set by peer(); close dereferences it, so a Peer made any other way must set it first.
		 */
		public ConfClient client;
		/**
		 * A copy-on-write list lets await iterate it while events are still being added. Events
		 * are never removed, so later awaits also see old ones.
		 */
		public final List<Object[]> events = new CopyOnWriteArrayList<>();

		@Override
		public int OnConfevent(int id, int len, byte[] data) {
			// Keeps an Object pair {Integer id, bytes}. Only the first len bytes are kept, and
			// null data is stored as an empty array.
			events.add(new Object[] { id, data == null ? new byte[0] : Arrays.copyOf(data, len) });
			return 0;
		}

		/** The first event id whose data matches, waiting up to 10 s (the main looper runs meanwhile). */
		public byte[] await(int id, Predicate<byte[]> match) {
			// One-slot holder, so the lambda can hand the matching data back.
			byte[][] found = new byte[1][];
			waitUntil("event " + id, 10000, () -> {
				// Scans from the oldest event, so an event already received, even before this
				// call, is returned first. For example, a second await(45200, d -> true) returns
				// the same reply again.
				for (Object[] e : events)
					if ((int) e[0] == id && match.test((byte[]) e[1])) {
						found[0] = (byte[]) e[1];
						return true;
					}
				return false;
			});
			// Not reached when nothing matched, because waitUntil has already failed; kept as a
			// plain guard.
			assertNotNull(found[0]);
			return found[0];
		}

		/**
		 * Idempotence is not shown; RoomTestBase calls it once for each peer in tearDown.
		 */
		public void close() {
			// the closing network threads may still report to the app's crash handler, which would end the JVM
			Thread.setDefaultUncaughtExceptionHandler(null);
			// Disconnects before uninitial, the reverse of the initial-then-connect order in
			// peer().
			client.disconnect();
			client.uninitial();
		}
	}
}
