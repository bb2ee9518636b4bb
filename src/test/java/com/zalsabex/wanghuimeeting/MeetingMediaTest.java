/*
 * Runs the meeting screen's video, layout, speech and device jobs against the stub server, with
 * extra clients (Peer) joining room 1001 beside the app's own client. Frames go in through the
 * shadow camera (shoot) and come out as PPM files the renderer writes under the ms2.display
 * directory; centre() reads a pixel and is() matches its colour, and seen() repeats both until a
 * colour gets through. get() follows private field paths from the client down to its video engine.
 * setUp and tearDown bracket every test, and MeetingAudioTest reuses them.
 */
package com.zalsabex.wanghuimeeting;

import static com.zalsabex.wanghuimeeting.MeetingTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.include.FrameAttribute;
import com.base.include.WHVideoSize;
import com.base.msfoundation.MSProtoBuffer;
import com.base.msfoundation.WHGlobalFunc;
import com.base.util.CusRotateDetector;
import com.base.util.ResValueHelper;
import com.base.util.SPUtil;
import com.wh2007.conferenceinterface.IConfClient;
import com.wh2007.whmeeting.R;
import com.zalsabex.wanghuimeeting.adapter.AttendeeListAdapter;
import com.zalsabex.wanghuimeeting.application.MeetingRoomApplication;
import com.zalsabex.wanghuimeeting.utils.TweenAnimUtil;
import com.zalsabex.wanghuimeeting.widgets.placeview.lib.WheelView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import confstub.ConfServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MeetingMediaTest {
	/**
	 * Stub server started in setUp and stopped in tearDown after every client has gone.
	 */
	ConfServer server;
	/** The last peer joined, and all of them. */
	Peer peer;
	/**
	 * Every peer joined in this test, closed in tearDown. The loop-view test picks from it by
	 * index, so it is kept in join order.
	 */
	final List<Peer> peers = new ArrayList<>();
	/**
	 * Temp directory that receives drawn frames and speaker PCM files; tearDown empties it and
	 * then removes it.
	 */
	File display;

	@Before
	public void setUp() throws Exception {
		display = Files.createTempDirectory("ms2display").toFile();
		// Set before the app starts, because centre() and MeetingAudioTest.peak() read what is
		// written under this path.
		System.setProperty("ms2.display", display.getPath());
		// Allows every permission but turns System.exit into a SecurityException, so a client that
		// tries to end the process fails the test instead of ending the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit refused");
			}
		});
		// singletons a meeting screen registers with and only its onDestroy would let go
		ReflectionHelpers.setStaticField(TweenAnimUtil.class, "mAnimUtil", null);
		// Both fields are cleared before startApp, so each test's meeting screen registers with
		// fresh instances.
		ReflectionHelpers.setStaticField(CusRotateDetector.class, "mInstance", null);
		// Order: server, then the application pointed at its port, then a front camera with id 0
		// so that every meeting screen can open one.
		server = startServer();
		startApp(server.getPort());
		camera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	/**
	 * Registers a camera id with its facing in ShadowCamera. Tests add id 1 facing back when they
	 * switch cameras.
	 */
	static void camera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	@After
	public void tearDown() throws Exception {
		// the app of this test must not act (or exit) in the next one: its screens close as on leaving
		Thread.setDefaultUncaughtExceptionHandler(null);
		MeetingRoomApplication app = MeetingRoomApplication.getInstance();
		Map<Integer, Activity> open = get(app, "mMapActivity");
		// A copy of the tracked activities is iterated, so the map may change during onDestroy
		// without breaking the loop. Each screen is destroyed and its window removed, as on
		// leaving.
		for (Activity a : new ArrayList<>(open.values())) {
			try {
				InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
				a.getWindowManager().removeViewImmediate(a.getWindow().getDecorView());
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		// The app's client is disconnected and uninitialised, then the peers are closed, then the
		// server is stopped; the security manager goes only after that.
		if (app.getConfClient() != null) {
			app.getConfClient().disconnect();
			app.getConfClient().uninitial();
		}
		for (Peer p : peers)
			p.close();
		server.stop();
		System.setSecurityManager(null);
		// The files go first because File.delete doesn't remove a directory that still has
		// entries.
		for (File f : display.listFiles())
			f.delete();
		display.delete();
	}

	/** Runs the main looper with its clock following the wall clock until cond holds. */
	static void waitClock(String what, long ms, BooleanSupplier cond) {
		// Each round advances the main looper's clock by 50 ms and sleeps 50 ms of wall time, so
		// delayed messages fire roughly in step with real threads. It fails once ms of wall time
		// have passed.
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Follows a chain of field names from o. */
	static <T> T get(Object o, String path) {
		// Each dotted segment is one field read, so "mLastFrameData.attr" reads mLastFrameData and
		// then its attr. A null partway makes the whole result null instead of an exception, which
		// lets callers poll before objects exist.
		for (String f : path.split("\\."))
			o = o == null ? null : ReflectionHelpers.getField(o, f);
		// The cast is unchecked, so a wrong expected type only fails where the caller uses the
		// value.
		@SuppressWarnings("unchecked")
		T t = (T) o;
		return t;
	}

	static Object core(IConfClient c) {
		// Walks from the client through hall, room and media manager to the video engine. These
		// names must match the client's private fields, or get() returns null or throws.
		return get(c, "mConfHall.mConfRoom.mMediaMgr.mVideoCore");
	}

	/** A one-colour (yuv) NV21 preview frame of the camera that c opened, handed to its preview callback; returns its size. */
	static int[] shoot(IConfClient c, int[] yuv) {
		Object core = core(c);
		// The engine must have opened its camera first, since its capture size fixes the frame
		// layout.
		waitUntil("camera", 10000, () -> get(core, "mCamera") != null);
		int w = get(core, "mCaptureWidth"), h = get(core, "mCaptureHeight");
		// NV21 layout: a full Y plane of w*h bytes, then interleaved V,U pairs for quarter-size
		// chroma, w*h/2 bytes. For 320x240 that is 76800 + 38400 = 115200 bytes. yuv is {Y, U, V},
		// so index 2 is written first in each pair.
		byte[] f = new byte[w * h * 3 / 2];
		Arrays.fill(f, 0, w * h, (byte) yuv[0]);
		for (int i = w * h; i < f.length; i += 2) {
			f[i] = (byte) yuv[2];
			f[i + 1] = (byte) yuv[1];
		}
		shadowOf((Camera) get(core, "mCamera")).invokePreviewCallback(f);
		// The size returned is the capture size at the time of this frame, which tests compare
		// with the viewer's last frame.
		return new int[] { w, h };
	}

	/** The renderer of user id's video in c's engine. */
	static Object render(IConfClient c, long id) {
		Map<Long, Object> m = get(core(c), "mMapRender");
		// Render keys are session ids built from the user id with bytes 1 and 0; the result is
		// null while that user has no renderer.
		return m.get(WHGlobalFunc.setSessionID(id, (byte) 1, (byte) 0));
	}

	/** The RGB pixel at the centre of what the renderer last drew (ms2.display), or null. */
	int[] centre(Object render) {
		Object draw = render == null ? null : get(render, "mMSDrawVideoView");
		// With no renderer or drawing, h stays 0. Any missing file or bad header then ends in the
		// catch, and the method returns null.
		int h = draw == null ? 0 : (int) get(draw, "m_handle");
		try {
			byte[] b = Files.readAllBytes(new File(display, "draw-" + h + ".ppm").toPath());
			// A binary PPM header "P6 w h max" is split from the first 20 bytes. The pixels are
			// the last w*h*3 bytes, so the offset skips the header whatever its length. The centre
			// is row hh/2, column w/2; for 320x240 that is (120*320+160)*3 = 115680 bytes into the
			// pixels.
			String[] head = new String(b, 0, 20).split("\\s+");
			int w = Integer.parseInt(head[1]), hh = Integer.parseInt(head[2]);
			int o = b.length - w * hh * 3 + (hh / 2 * w + w / 2) * 3;
			return new int[] { b[o] & 255, b[o + 1] & 255, b[o + 2] & 255 };
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Each array is a {Y, U, V} triple that shoot() writes; is() tells them apart by identity, not
	 * by value.
	 */
	static final int[] RED = { 81, 90, 240 }, GREEN = { 145, 54, 34 }, BLUE = { 41, 240, 110 };

	/** Whether the pixel shows the colour whose YUV is yuv (one of RED, GREEN, BLUE). */
	static boolean is(int[] p, int[] yuv) {
		// The comparison is by reference, so only these three arrays work and any other yuv is
		// treated as blue.
		int[] rgb = yuv == RED ? new int[] { 255, 0, 0 } : yuv == GREEN ? new int[] { 0, 255, 0 } : new int[] { 0, 0, 255 };
		// Each channel may differ by at most 60: (240, 30, 20) counts as red, (240, 70, 20)
		// doesn't. A null pixel never matches.
		for (int i = 0; p != null && i < 3; i++)
			if (Math.abs(p[i] - rgb[i]) > 60)
				return false;
		return p != null;
	}

	/** account (password account + "123") in room 1001 with his microphone reading pcm (silence if null) and his camera open. */
	Peer join(String account, short[] pcm) throws Exception {
		return join(account, pcm, null);
	}

	Peer join(String account, short[] pcm, File speaker) throws Exception {
		// Sets microphone samples and speaker file for the client created next, then resets them
		// to none so that later clients don't take them.
		audio(pcm, speaker);
		peer = peer(server.getPort(), account, account + "123", 1001);
		peers.add(peer);
		audio(null, null);
		// A bare activity hosts the peer's local video; startCamera must return 0 or the peer
		// sends no frames.
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		peer.client.addLocalVideo(account, (byte) 0, act, null, null, null);
		assertEquals(0, peer.client.startCamera(act, new SurfaceView(act), 2, 11, true));
		return peer;
	}

	/** The peer watches id's video in a 320x240 view of its own. */
	static void watch(Peer p, long id) {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		SurfaceView sv = new SurfaceView(act);
		// The view is never attached to a window, so it is laid out by hand at 320x240. It is then
		// registered, set to browse and on-screen, and the video is queried, in that order.
		sv.layout(0, 0, 320, 240);
		p.client.addRemoteVideo("", id, (byte) 0, act, sv, null, null);
		p.client.setVideoViewBrowse(id, (byte) 0, true, false);
		p.client.setVideoViewOnScreen(id, (byte) 0, true, false);
		p.client.queryVideo(id, (byte) 0);
	}

	/** Feeds frames of colour yuv to from's camera until to's renderer of from has drawn that colour. */
	int[] seen(IConfClient from, IConfClient to, int[] yuv) {
		int[] size = new int[2];
		// Every round feeds one more frame and then looks at the drawing. size keeps the capture
		// size of the last frame fed, which is what callers compare.
		waitUntil("frame drawn", 20000, () -> {
			System.arraycopy(shoot(from, yuv), 0, size, 0, 2);
			return is(centre(render(to, from.getID())), yuv);
		});
		return size;
	}

	/** A tone of the given peak, 50 ms long. */
	static short[] tone(int peak) {
		// 800 samples is 50 ms at 16 kHz: a square wave of period 20 samples (800 Hz), +peak for
		// 10 then -peak for 10, so every sample has magnitude peak.
		short[] s = new short[800];
		for (int i = 0; i < s.length; i++)
			s[i] = (short) (i % 20 < 10 ? peak : -peak);
		return s;
	}

	/** A press held on view v (its centre) for ms milliseconds. */
	static void press(Activity a, View v, long ms) throws InterruptedException {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		// Uses the view's centre in screen coordinates. The real sleep between down and up lets
		// time-based long-press handling see the hold, and the up event carries time t+ms.
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		Thread.sleep(ms);
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Bob speaking in the room until his voice has given him a tile on the meeting screen. */
	long talkingBob(IConfClient app) throws Exception {
		// Bob joins with an 8000 tone and makes himself a speaker; the wait returns once Alice's
		// client has a renderer with a view for him.
		long bobId = join("bob", tone(8000)).client.getID();
		peer.client.tryMakeASpeaker(bobId, bobId);
		waitUntil("Bob's tile", 20000, () -> render(app, bobId) != null && get(render(app, bobId), "mVideoView") != null);
		return bobId;
	}

	@Test
	public void othersVideoReachesTheirTileAndLeavesWithThem() throws Exception {
		MenuActivity menu = enterRoom("alice", "alice123", 1001);
		IConfClient app = MeetingRoomApplication.getInstance().getConfClient();
		// Bob's voice brings his tile to the front; a long press on it starts watching
		long bobId = talkingBob(app);
		// Holds Bob's tile for 800 ms. seen() then proves his frames arrive, and the renderer's
		// last frame must have Bob's capture size.
		press(menu, get(render(app, bobId), "mVideoView"), 800);
		int[] size = seen(peer.client, app, GREEN);
		FrameAttribute got = get(render(app, bobId), "mLastFrameData.attr");
		assertEquals(size[0], got.width);
		assertEquals(size[1], got.height);
		// When Bob leaves, his entry must disappear from the render map.
		peer.client.leaveConfroom();
		waitUntil("Bob's tile gone", 10000, () -> render(app, bobId) == null);
	}

	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Reads the text from the toast's own tv_toast view; gives null when no toast has been
		// shown.
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	/** Two laid-out tiles of the same size (to a pixel of rounding). */
	static boolean grid(List<SurfaceView> t) {
		// Two tiles with equal width and heights within one pixel: 540x405 and 540x404 pass, while
		// 540x405 and 540x300 don't.
		return t.size() == 2 && t.get(0).getWidth() > 0 && t.get(0).getWidth() == t.get(1).getWidth()
				&& Math.abs(t.get(0).getHeight() - t.get(1).getHeight()) <= 1;
	}

	@Test
	public void modeButtonSwitchesGridAndBigTile() throws Exception {
		MenuActivity menu = enterRoom("alice", "alice123", 1001);
		IConfClient app = MeetingRoomApplication.getInstance().getConfClient();
		talkingBob(app);
		List<SurfaceView> tiles = get(menu, "mFragment.mListSurfaceView");
		waitUntil("two equal tiles", 10000, () -> grid(tiles));
		menu.findViewById(R.id.ll_mode).performClick();
		// The big-tile layout needs tile 0's area to exceed four times tile 1's, for example
		// 1080x810 against 270x202.
		waitUntil("one big tile", 10000, () -> tiles.size() == 2 && tiles.get(1).getWidth() > 0
				&& tiles.get(0).getWidth() * tiles.get(0).getHeight() > 4 * tiles.get(1).getWidth() * tiles.get(1).getHeight());
		assertEquals(menu.getString(com.R.string.act_menu_mode_unfair), toast());
		menu.findViewById(R.id.ll_mode).performClick();
		waitUntil("grid again", 10000, () -> grid(tiles));
		assertEquals(menu.getString(com.R.string.act_menu_mode_fair), toast());
	}

	/** The peer relays a protocol message to user to, as the admin screens do. */
	void relay(int proto, long to, Consumer<MSProtoBuffer> body) {
		// The body is written into a 256-byte buffer, and w.tell() after writing is the number of
		// bytes sent, so a body must fit in 256 bytes. The target list holds only user to.
		byte[] b = new byte[256];
		MSProtoBuffer w = new MSProtoBuffer(b, b.length, false);
		body.accept(w);
		peer.client.relayProtocol((short) proto, b, w.tell(), new ArrayList<>(Arrays.asList(to)), true);
	}

	/** Opens More from the meeting screen and clicks the row at position. */
	static MoreActivity more(MenuActivity menu, int row) {
		// Row positions decide the job: tests use 1 resolution, 2 frame rate, 3 loop delay, 4
		// voice, 5 video. The item click passes a null view.
		menu.findViewById(R.id.rl_more).performClick();
		MoreActivity more = next(menu, MoreActivity.class, 10000);
		ListView lv = more.findViewById(R.id.lv_func);
		lv.performItemClick(null, row, lv.getAdapter().getItemId(row));
		return more;
	}

	@Test
	public void cameraSwitchAndOnOffFollowAtTheViewer() throws Exception {
		// A second camera, id 1 facing back, gives the switch somewhere to go.
		camera(1, Camera.CameraInfo.CAMERA_FACING_BACK);
		MenuActivity menu = enterRoom("bob", "bob123", 1001);
		IConfClient app = MeetingRoomApplication.getInstance().getConfClient();
		long bobId = app.getID();
		// Alice joins silently and watches Bob. Each seen() colour proves a new stage reached her:
		// red from the front camera, green from the back, blue after reopening.
		watch(join("alice", null), bobId);
		seen(app, peer.client, RED);
		menu.findViewById(R.id.cb_switchcarema).performClick();
		// Camera id 1 must be the one last opened, and the engine's mbFront flag must be false.
		waitUntil("back camera", 10000, () -> ShadowCamera.getLastOpenedCameraId() == 1 && !(boolean) get(core(app), "mbFront"));
		assertEquals(menu.getString(com.R.string.custom_toast_util_camera_back), toast());
		seen(app, peer.client, GREEN);
		// More, video row: the camera closes and the viewer's tile shows it closed
		more(menu, 5);
		// Closed must show both in Bob's engine and in Alice's renderer of him, each with
		// mVideoStatus 0.
		waitUntil("camera off", 10000, () -> (int) get(core(app), "mVideoStatus") == 0
				&& (int) get(render(peer.client, bobId), "mVideoStatus") == 0);
		// the admin opens it again (relay -503)
		relay(-503, bobId, w -> {
			// Body: Bob's id, then 0, then 1, written in that order.
			w.writeLong(bobId);
			w.writeInt(0);
			w.writeInt(1);
		});
		seen(app, peer.client, BLUE);
		assertEquals(1, (int) get(render(peer.client, bobId), "mVideoStatus"));
	}

	/** Picks the item at position in the picker dialog that a More row opened. */
	static void pick(int position) {
		// The latest dialog is the picker the last More row opened; the wheel is set and then
		// enter applies it.
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.wv_picker)).setCurrentItem(position);
		d.findViewById(R.id.btn_enter).performClick();
	}

	@Test
	public void resolutionAndFpsChangesReachTheViewer() throws Exception {
		MenuActivity menu = enterRoom("bob", "bob123", 1001);
		IConfClient app = MeetingRoomApplication.getInstance().getConfClient();
		long bobId = app.getID();
		watch(join("alice", null), bobId);
		// Before any change, the capture size is 320x240.
		assertArrayEquals(new int[] { 320, 240 }, seen(app, peer.client, RED));
		// More: 640x480 (the second of the camera's sizes) at 15 fps
		MoreActivity more = more(menu, 1);
		pick(1);
		ListView lv = more.findViewById(R.id.lv_func);
		// The row-2 click reuses the same More screen to open the frame-rate picker, and picker
		// position 14 is chosen.
		lv.performItemClick(null, 2, lv.getAdapter().getItemId(2));
		pick(14);
		more.findViewById(R.id.btn_back).performClick();
		// More's result is handed back to the meeting screen by hand, which then applies both
		// choices.
		shadowOf(menu).receiveResult(more.getIntent(), Activity.RESULT_OK, shadowOf(more).getResultIntent());
		waitUntil("15 fps", 10000, () -> (int) get(core(app), "mFps") == 15);
		assertArrayEquals(new int[] { 640, 480 }, seen(app, peer.client, GREEN));
		assertEquals(640, ((FrameAttribute) get(render(peer.client, bobId), "mLastFrameData.attr")).width);
		// the admin asks for 320x240 at 8 fps (relay -534); rates under 10 are raised to 10
		relay(-534, bobId, w -> {
			// Body: Bob's id, byte 0, width, height and frame rate, in that order.
			w.writeLong(bobId);
			w.writeByte((byte) 0);
			w.writeInt(320);
			w.writeInt(240);
			w.writeInt(8);
		});
		waitUntil("10 fps", 10000, () -> (int) get(core(app), "mFps") == 10);
		assertArrayEquals(new int[] { 320, 240 }, seen(app, peer.client, BLUE));
		assertEquals(240, ((FrameAttribute) get(render(peer.client, bobId), "mLastFrameData.attr")).height);
	}

	/** The icon (R.id.im_voice or im_camera) of user id's row in the attendee list, once it shows type. */
	static ImageView icon(Activity list, long id, int viewId, int type) {
		ImageView[] found = new ImageView[1];
		waitUntil("icon " + type, 10000, () -> {
			// Breadth-first walk over the whole view tree on every poll. Rows are recycled, so the
			// user and icon type come from the tag rather than the row position, and the last
			// match wins.
			List<View> all = new ArrayList<>();
			all.add(list.getWindow().getDecorView());
			for (int i = 0; i < all.size(); i++)
				if (all.get(i) instanceof ViewGroup)
					for (int k = 0; k < ((ViewGroup) all.get(i)).getChildCount(); k++)
						all.add(((ViewGroup) all.get(i)).getChildAt(k));
			for (View v : all)
				if (v.getId() == viewId && v.getTag() instanceof AttendeeListAdapter.ViewInfo
						&& ((AttendeeListAdapter.ViewInfo) v.getTag()).id == id
						&& ((AttendeeListAdapter.ViewInfo) v.getTag()).iconType == type)
					found[0] = (ImageView) v;
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void applyCancelAndGrantSpeech() throws Exception {
		// Room type 1 is set on the stub before entering, which makes Bob's request wait instead
		// of being granted.
		server.setRoomType(1001, 1);
		MenuActivity menu = enterRoom("bob", "bob123", 1001);
		IConfClient app = MeetingRoomApplication.getInstance().getConfClient();
		long bobId = app.getID();
		TextView state = menu.findViewById(R.id.tv_micapply);
		View button = menu.findViewById(R.id.rb_shangmai);
		String apply = menu.getString(com.R.string.act_menu_apply_for_a_speech);
		assertEquals(apply, state.getText().toString());
		// in a managed room the request waits (316 with -5473): the button blinks
		menu.findViewById(R.id.rl_shangmai).performClick();
		waitUntil("waiting", 10000, () -> app.getAttenderByid(bobId).getStatusbit(4)
				&& shadowOf(button.getBackground()).getCreatedFromResId() == R.drawable.waitingfordeal);
		// The blinking is the activity's own mRaiseHandAnimation, set on the button.
		assertSame(menu.mRaiseHandAnimation, button.getAnimation());
		// his own row in the attendee list (205, waiting) withdraws it (319)
		menu.findViewById(R.id.rl_attendee).performClick();
		AttendeeActivity list = next(menu, AttendeeActivity.class, 10000);
		// Bob's row shows type 205 while he waits. Clicking it must turn the row to 204 and clear
		// his status bit 4.
		icon(list, bobId, R.id.im_voice, 205).performClick();
		icon(list, bobId, R.id.im_voice, 204);
		assertFalse(app.getAttenderByid(bobId).getStatusbit(4));
		// the admin grants him the floor (relay -514)
		join("alice", null);
		relay(-514, bobId, w -> {
		});
		waitUntil("speaker", 10000, () -> app.getAttenderByid(bobId).getStatusbit(2)
				&& menu.getString(com.R.string.act_menu_cancel_speech).equals(state.getText().toString()));
		assertEquals(R.drawable.status_speaker, shadowOf(button.getBackground()).getCreatedFromResId());
		// the button gives it back
		menu.findViewById(R.id.rl_shangmai).performClick();
		waitUntil("not speaker", 10000, () -> !app.getAttenderByid(bobId).getStatusbit(2) && apply.equals(state.getText().toString()));
	}

	@Test
	public void singleViewShowsOneVideoAndClosesWhenHeLeaves() throws Exception {
		MenuActivity menu = enterRoom("bob", "bob123", 1001);
		IConfClient app = MeetingRoomApplication.getInstance().getConfClient();
		long aliceId = join("alice", null).client.getID();
		menu.findViewById(R.id.rl_attendee).performClick();
		// The controller is kept, not just the activity, so that covered() can act on it once the
		// single view opens.
		ActivityController<AttendeeActivity> list = started(menu, AttendeeActivity.class, 10000);
		// Clicking Alice's camera icon (type 104) opens the single view.
		icon(list.get(), aliceId, R.id.im_camera, 104).performClick();
		SingleViewActivity single = next(menu, SingleViewActivity.class, 10000);
		covered(list); // by the single view
		// The single view's surface must be the very view that Alice's renderer draws into.
		assertSame(get(single, "mSvMedia"), get(render(app, aliceId), "mVideoView"));
		seen(peer.client, app, GREEN);
		peer.client.leaveConfroom();
		waitUntil("single view closed", 10000, single::isFinishing);
		// When the watched user leaves, the single view closes with the already-logged-out toast
		// text.
		assertEquals(ResValueHelper.getAlreadyLogoutName(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loopViewTurnsAfterTheMoreDelayAndSkipsWhoLeaves() throws Exception {
		MenuActivity menu = enterRoom("bob", "bob123", 1001);
		IConfClient app = MeetingRoomApplication.getInstance().getConfClient();
		join("alice", null);
		join("carol", null);
		// Row 3 opens the loop-delay picker, where position 0 is 10 s.
		more(menu, 3);
		pick(0); // 10 s
		menu.findViewById(R.id.rl_attendee).performClick();
		ActivityController<AttendeeActivity> list = started(menu, AttendeeActivity.class, 10000);
		list.get().findViewById(R.id.tv_auto_play).performClick();
		SingleViewLoopActivity loop = next(menu, SingleViewLoopActivity.class, 10000);
		covered(list); // by the loop view
		// Either peer may be shown first, so first is whichever id the loop shows now and second
		// is the other one.
		Peer first = peers.get(0).client.getID() == (long) get(loop, "id") ? peers.get(0) : peers.get(1);
		Peer second = peers.get(1 - peers.indexOf(first));
		seen(first.client, app, GREEN);
		assertSame(get(loop, "mSvMedia"), get(render(app, first.client.getID()), "mVideoView"));
		// The looper clock is moved by hand: after 9 s the same user is still shown, and after 11
		// s in total the next one is, which puts the turn between 9 and 11 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(first.client.getID(), (long) get(loop, "id"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(second.client.getID(), (long) get(loop, "id"));
		seen(second.client, app, BLUE);
		// the label offers a pause while the loop runs: one tap pauses it, a second goes on
		TextView label = loop.findViewById(R.id.tv_enter);
		label.performClick();
		assertEquals(loop.getString(com.R.string.act_single_view_loop_continue), label.getText().toString());
		// While paused, a further 11 s pass with no turn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(second.client.getID(), (long) get(loop, "id"));
		label.performClick();
		// the one on screen leaves: the loop goes on to the other at once
		second.client.leaveConfroom();
		// The user on screen leaving makes the loop turn to the other at once, with no delay.
		waitUntil("back to the first", 10000, () -> first.client.getID() == (long) get(loop, "id"));
		// nobody else left to watch: the loop view stops
		first.client.leaveConfroom();
		waitUntil("loop view closed", 10000, loop::isFinishing);
		assertEquals(menu.getString(com.R.string.act_single_view_loop_stop), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rotationRebuildsTheTilesUnlessLocked() throws Exception {
		MenuActivity menu = enterRoom("alice", "alice123", 1001);
		IConfClient app = MeetingRoomApplication.getInstance().getConfClient();
		List<SurfaceView> tiles = get(menu, "mFragment.mListSurfaceView");
		// Tile 0 must show Alice's own camera first, so that a rebuilt tile can be told apart by
		// identity.
		waitUntil("own tile", 10000, () -> !tiles.isEmpty() && get(render(app, app.getID()), "mVideoView") == tiles.get(0));
		SurfaceView before = tiles.get(0);
		// the sensor only turns the screen while the app is in front
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = menu.getComponentName();
		shadowOf((ActivityManager) menu.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
		CusRotateDetector sensor = CusRotateDetector.getInstance();
		// A turn to 270 degrees makes the screen landscape and replaces the tile views, and the
		// own renderer moves to the new tile 0.
		sensor.onOrientationChanged(270);
		waitUntil("tiles rebuilt", 10000, () -> !tiles.isEmpty() && tiles.get(0) != before
				&& get(render(app, app.getID()), "mVideoView") == tiles.get(0));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, menu.getRequestedOrientation());
		assertTrue((boolean) get(menu, "mCurrentLand"));
		// locked, the next turn (after the detector's 2 s) leaves screen and tiles as they are
		ImageView lock = menu.findViewById(R.id.iv_lock);
		lock.performClick();
		assertTrue(lock.isSelected() && !sensor.isAllow2Rotate());
		SurfaceView landscape = tiles.get(0);
		// Waits 2100 ms of wall time, so the turn to 0 falls outside the 2 s and only the lock can
		// keep it from acting.
		Thread.sleep(2100);
		sensor.onOrientationChanged(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, menu.getRequestedOrientation());
		assertSame(landscape, tiles.get(0));
	}

	@Test
	public void cpuOverloadLowersTheCaptureSize() throws Exception {
		SPUtil.saveInt("resolution", WHVideoSize.SIZE_720P); // chosen earlier; the camera gives 640x480 at most
		MenuActivity menu = enterRoom("alice", "alice123", 1001);
		IConfClient app = MeetingRoomApplication.getInstance().getConfClient();
		// The first frame at 640 wide shows the capture has settled at the camera's largest size.
		waitUntil("640x480", 10000, () -> shoot(app, RED)[0] == 640);
		// keep every processor of the machine (as /proc/stat counts them) busy
		long cpus = Files.readAllLines(new File("/proc/stat").toPath()).stream().filter(l -> l.matches("cpu\\d+ .*")).count();
		AtomicBoolean busy = new AtomicBoolean(true);
		for (int i = 0; i < cpus; i++)
			new Thread(() -> {
				while (busy.get())
					Math.sqrt(Math.random());
			}).start();
		try {
			waitUntil("overload noticed", 60000, () -> menu.getString(com.R.string.act_menu_cpu_full).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// The spinners are stopped even when the 60 s wait fails, so they don't keep running
			// into later tests.
			busy.set(false);
		}
		// After overload the capture drops to 320x240 at 10 fps, and the 240P choice is saved in
		// place of 720P.
		waitUntil("320x240 at 10 fps", 10000, () -> shoot(app, RED)[0] == 320 && (int) get(core(app), "mFps") == 10);
		assertEquals(WHVideoSize.SIZE_240P, SPUtil.getInt("resolution"));
	}

	@Test
	public void answersTheAdminsDeviceQuery() throws Exception {
		camera(1, Camera.CameraInfo.CAMERA_FACING_BACK);
		MenuActivity menu = enterRoom("bob", "bob123", 1001);
		IConfClient app = MeetingRoomApplication.getInstance().getConfClient();
		long bobId = app.getID(), aliceId = join("alice", null).client.getID();
		shoot(app, RED);
		menu.findViewById(R.id.cb_switchcarema).performClick();
		waitUntil("back camera", 10000, () -> ShadowCamera.getLastOpenedCameraId() == 1);
		// The query is -531 with Bob's id. The answer is recognised by -530 in the short at byte 8
		// of a message the peer receives, waited for up to 65 s.
		relay(-531, bobId, w -> w.writeLong(bobId));
		byte[] d = peer.await(65000, b -> MSProtoBuffer.readShort(b, 8) == -530);
		MSProtoBuffer r = new MSProtoBuffer(d, d.length, true);
		// A long and a short are skipped, then come the sender (Bob) and receiver (Alice), then a
		// skipped byte and a count of 2 capture sizes.
		r.readLong();
		r.readShort();
		assertEquals(aliceId, r.readLong());
		assertEquals(bobId, r.readLong());
		r.readByte();
		assertEquals(2, r.readInt());
		// Each size is packed as width << 32 | height, so 320x240 is 1374389534960.
		assertEquals(320L << 32 | 240, r.readLong());
		assertEquals(640L << 32 | 480, r.readLong());
		// Current capture of 320x240 at 11, then the back camera's name.
		assertArrayEquals(new int[] { 320, 240, 11 }, new int[] { r.readInt(), r.readInt(), r.readInt() });
		assertEquals("android_camera_back", r.readString(false));
		r.readInt();
		r.readInt();
		r.readInt();
		r.readInt();
		// Microphone name, then the voice-call stream's maximum and current volume, each after a
		// skipped int.
		assertEquals("android_mic", r.readString(false));
		r.readInt();
		AudioManager am = (AudioManager) menu.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), r.readInt());
		r.readInt();
		assertEquals(am.getStreamVolume(AudioManager.STREAM_VOICE_CALL), r.readInt());
		assertEquals("android_speaker", r.readString(false));
		// Last come the speaker name and the values 3, 1, 4, 1.
		assertArrayEquals(new int[] { 3, 1, 4, 1 }, new int[] { r.readInt(), r.readInt(), r.readInt(), r.readInt() });
	}

	@Test
	public void enterShowsNickPreviewAndHidingToolbars() throws Exception {
		MenuActivity menu = enterRoom("alice", "alice123", 1001);
		// Taken right after entering, so the toolbar's hide delay can be checked against wall time
		// below.
		long entered = System.currentTimeMillis();
		IConfClient app = MeetingRoomApplication.getInstance().getConfClient();
		View bar = menu.findViewById(R.id.rg_menu);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("Alice", ((TextView) menu.findViewById(R.id.tv_menutitle)).getText().toString());
		List<SurfaceView> tiles = get(menu, "mFragment.mListSurfaceView");
		waitUntil("own camera in the first tile", 10000, () -> {
			shoot(app, RED);
			return !tiles.isEmpty() && get(render(app, app.getID()), "mVideoView") == tiles.get(0)
					&& is(centre(render(app, app.getID())), RED);
		});
		// waitClock lets the hide timer run on the looper clock; the toolbar must not hide sooner
		// than 4.5 s of wall time after entering.
		waitClock("toolbar hides", 15000, () -> bar.getVisibility() == View.GONE);
		assertTrue(System.currentTimeMillis() - entered >= 4500);
		// A 50 ms tap on the first tile brings the toolbar back.
		press(menu, tiles.get(0), 50);
		waitClock("toolbar back", 5000, () -> bar.getVisibility() == View.VISIBLE);
	}
}
