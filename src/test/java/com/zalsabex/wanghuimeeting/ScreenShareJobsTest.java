/*
 * Tests picture sharing and screen-share display between the app's client (alice) and a ConfClient
 * peer (bob) in room 1001. Bob's side shares either a picture picked through SelectImageActivity
 * and GalleryActivity or a view drawn by Picture. The results are checked by decoding received
 * I420 frames with rgb and by reading the PPM files that the display's native drawer writes into
 * dir when the ms2.display property is set. Internal state, such as the display, its last frame,
 * its zoom fields and the meeting mode, is read through ReflectionHelpers. The Media provider
 * stands in for the device's media store, and tearDown removes the peer, the server and the draw
 * directory.
 */
package com.zalsabex.wanghuimeeting;

import static com.zalsabex.wanghuimeeting.MeetingTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteRio.ZalteRio.ScreenShareDisplay;
import com.ZalteRio.ZalteRio.ScreenShareManager;
import com.base.include.FrameData;
import com.base.msfoundation.MSProtoBuffer;
import com.base.msfoundation.WHGlobalFunc;
import com.wh2007.conferenceinterface.IConfClient;
import com.wh2007.whmeeting.R;
import com.zalsabex.wanghuimeeting.application.MeetingRoomApplication;
import com.zalsabex.wanghuimeeting.model.MediaFolderModel;
import com.zalsabex.wanghuimeeting.model.MoreItemModel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import confstub.ConfServer;

/** Screen share between the app (Alice) and a second client (Bob) on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ScreenShareJobsTest {
	/**
	 * Both colours are opaque only after picture() adds the 0xFF alpha.
	 */
	static final int TOP = 0x3366CC, BOTTOM = 0xCC9933;
	private ConfServer server;
	private Peer peer;
	private File dir;

	/** The device's media store: rows inserted through the content resolver, returned to its queries. */
	public static class Media extends ContentProvider {
		/**
		 * Rows keep insertion order, which is also the order that query returns them.
		 */
		private final List<ContentValues> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// Row ids start at 1 and equal the row count after the insert, so the third insert
			// returns .../3.
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (ContentValues r : rows) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < row.length; i++)
					row[i] = r.get(projection[i]);
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) { return null; }

		@Override
		public int delete(Uri uri, String s, String[] a) { return 0; }

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@After
	public void tearDown() throws Exception {
		// closing races the client's network threads (NPE in ClientNetMgr.OnClose); the app's crash log would end the JVM
		Thread.setDefaultUncaughtExceptionHandler(null);
		// The peer is closed before the server stops, so its disconnect still reaches the server.
		if (peer != null) peer.close();
		if (server != null) server.stop();
		// Set only by meeting(); its files are deleted first because File.delete does not remove a
		// directory that still has files.
		if (dir != null) {
			for (File f : dir.listFiles())
				f.delete();
			dir.delete();
		}
	}

	/** Paints its picture with Canvas.drawBitmap(bitmap, x, y), which the host's canvas keeps in the pixels. */
	static class Picture extends View {
		final Bitmap bitmap;

		Picture(Activity a, Bitmap b) {
			super(a);
			bitmap = b;
		}

		@Override
		protected void onDraw(Canvas c) {
			c.drawBitmap(bitmap, 0, 0, null);
		}
	}

	/** The pixels of a w x h picture, top half {@link #TOP}, bottom half {@link #BOTTOM}. */
	static int[] picture(int w, int h) {
		// Row-major, so the first half of the indices is the top half of the rows. For a 320 x 470
		// picture that is 75200 pixels, or 235 rows of TOP.
		int[] p = new int[w * h];
		for (int i = 0; i < p.length; i++)
			p[i] = 0xFF000000 | (i < p.length / 2 ? TOP : BOTTOM);
		return p;
	}

	/** The RGB of pixel (x, y) of an I420 frame w wide and h high (BT.601). */
	static int rgb(byte[] i420, int w, int h, int x, int y) {
		// Index into the quarter-size chroma planes. For w=320, x=300 and y=440, c = 220*160 + 150
		// = 35350.
		int c = (y / 2) * (w / 2) + x / 2;
		// Y fills the first w*h bytes, U the next w*h/4 bytes, then V; luma is scaled from the 16
		// to 235 range.
		double yy = 1.164 * ((i420[y * w + x] & 0xFF) - 16), u = (i420[w * h + c] & 0xFF) - 128,
				v = (i420[w * h + w * h / 4 + c] & 0xFF) - 128;
		// Each channel is clamped to 0 to 255 before it is packed into 0xRRGGBB.
		return clamp(yy + 1.596 * v) << 16 | clamp(yy - 0.813 * v - 0.391 * u) << 8 | clamp(yy + 2.018 * u);
	}

	private static int clamp(double d) {
		// Rounds to the nearest whole value first, so 255.4 gives 255 and -3 gives 0.
		return (int) Math.max(0, Math.min(255, Math.round(d)));
	}

	static boolean near(int a, int b) {
		// Compares blue, green and red (shifts 0, 8 and 16) one at a time; any channel more than 6
		// apart fails. Alpha is ignored.
		for (int s = 0; s <= 16; s += 8)
			if (Math.abs((a >> s & 0xFF) - (b >> s & 0xFF)) > 6)
				return false;
		return true;
	}

	/** The screen-share display of a client (null while no one else shares). */
	static ScreenShareDisplay display(IConfClient c) {
		// Follows mConfHall, then mConfRoom, then mIScrShMgr inside the client to reach its
		// screen-share manager.
		return ((ScreenShareManager) ReflectionHelpers.getField(ReflectionHelpers.getField(
				ReflectionHelpers.getField(c, "mConfHall"), "mConfRoom"), "mIScrShMgr")).getScreenShareDisplay();
	}

	/** The last frame the display decoded, or null. */
	static FrameData frame(IConfClient c) {
		ScreenShareDisplay d = display(c);
		// Null both when no one shares and when nothing has been decoded yet.
		return d == null ? null : ReflectionHelpers.getField(d, "mLastFDData");
	}

	/** More, share, pick the picture: the gallery shows it and Bob receives it until Back. */
	@Test
	public void sharePicture() throws Exception {
		server = startServer();
		MeetingRoomApplication app = startApp(server.getPort());
		peer = peer(server.getPort(), "bob", "bob123", 1001);
		// The picture is written under DCIM on the shadowed external storage, where the picker
		// expects photos.
		File pic = new File(Environment.getExternalStorageDirectory(), "DCIM/p.png");
		pic.getParentFile().mkdirs();
		BufferedImage bi = new BufferedImage(320, 470, BufferedImage.TYPE_INT_RGB);
		// Fills all 320 x 470 pixels from picture(), with its TOP and BOTTOM halves.
		bi.setRGB(0, 0, 320, 470, picture(320, 470), 0, 320);
		ImageIO.write(bi, "png", pic);
		// Registers Media under the media store authority, so the app's image queries read the row
		// inserted next.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, pic.getPath());
		app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		MenuActivity menu = enterRoom("alice", "alice123", 1001);
		menu.findViewById(R.id.rl_more).performClick();
		MoreActivity more = next(menu, MoreActivity.class, 10000);
		ListView lv = (ListView) more.findViewById(R.id.lv_func);
		int row = 0;
		// Assumes the More list has a SHARE_IMAGE item; without one this loop would run past the
		// list's end.
		while (((MoreItemModel) lv.getAdapter().getItem(row)).getId() != MoreActivity.SHARE_IMAGE)
			row++;
		lv.performItemClick(null, row, lv.getAdapter().getItemId(row));
		SelectImageActivity select = next(more, SelectImageActivity.class, 10000);
		GridView grid = (GridView) select.findViewById(R.id.gv_photo);
		waitUntil("the photo grid", 10000, () -> grid.getAdapter() != null);
		// The media store holds exactly one image, so the grid shows one cell.
		assertEquals(1, grid.getAdapter().getCount());
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_album_img).performClick();
		GalleryActivity gallery = next(select, GalleryActivity.class, 10000);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.gvp_pager);
		// The page is ready once its one child shows a decoded bitmap.
		waitUntil("the picture", 10000, () -> pager.getChildCount() == 1
				&& ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
		assertEquals(View.GONE, gallery.mProgressBar.getVisibility());
		// what the page shows on a device; the host's canvas keeps no pixels of a fitted ImageView
		((ViewGroup) gallery.findViewById(R.id.rl_title)).addView(new Picture(gallery, BitmapFactory.decodeFile(pic.getPath())));
		// Alice's id, checked against the sharer id that bob's event 45240 carries as a long at
		// offset 10.
		long alice = app.getConfClient().getID();
		assertEquals(alice, MSProtoBuffer.readLong(peer.await(45240, d -> true), 10));
		waitUntil("the picture at bob", 15000, () -> {
			FrameData f = frame(peer.client);
			// Samples a point in each half: (20, 20) must be near TOP and (300, 440) near BOTTOM,
			// in the 320 x 448 frame bob decoded.
			return f != null && near(TOP, rgb(f.data, 320, 448, 20, 20)) && near(BOTTOM, rgb(f.data, 320, 448, 300, 440));
		});
		assertEquals(320, frame(peer.client).attr.width);
		assertEquals(448, frame(peer.client).attr.height);
		// at the gallery's default of 5 frames a second
		List<Integer> times = new ArrayList<>();
		long end = System.currentTimeMillis() + 2000;
		// Records each new frame timestamp seen over about two seconds; repeats of the last one
		// are skipped.
		waitUntil("two seconds of frames", 5000, () -> {
			int t = frame(peer.client).attr.timestamp;
			if (times.isEmpty() || times.get(times.size() - 1) != t)
				times.add(t);
			return System.currentTimeMillis() > end;
		});
		// Needs more than three frames, with an average gap of at least 150 between the first and
		// last. At 5 frames a second the gap is near 200, so 150 leaves slack.
		assertTrue(times.toString(), times.size() > 3 && times.get(times.size() - 1) - times.get(0) >= 150 * (times.size() - 1));
		// Leaving the gallery must end the share; bob gets event 45241 with the session id built
		// from alice's id.
		gallery.onBackPressed();
		assertTrue(gallery.isFinishing());
		peer.await(45241, d -> MSProtoBuffer.readLong(d, 10) == WHGlobalFunc.setSessionID(alice, (byte) 3, (byte) 0));
		waitUntil("the share to end at bob", 10000, () -> display(peer.client) == null);
	}

	/** The picture the display's native drawer last put on screen (ms2.display), or null. */
	private File drawn(ScreenShareDisplay d) {
		Object draw = d == null ? null : ReflectionHelpers.getField(d, "mMSDrawScreen");
		// The drawer writes one file for each handle into dir, named draw-<m_handle>.ppm.
		File f = draw == null ? null : new File(dir, "draw-" + ReflectionHelpers.getField(draw, "m_handle") + ".ppm");
		// Null when there is no display or drawer, or the drawer has not written the file yet.
		return f != null && f.exists() ? f : null;
	}

	/** The 0xRRGGBB of pixel (x, y) of a drawn picture (P6, 3 bytes a pixel after the header). */
	private static int pixel(File ppm, int x, int y) throws IOException {
		byte[] b = Files.readAllBytes(ppm.toPath());
		// Splits the start of the header on whitespace into P6, width, height and 255; 20 bytes
		// are enough for these sizes.
		String[] head = new String(b, 0, 20, StandardCharsets.US_ASCII).split("\\s+"); // P6 w h 255
		// Pixel data fills the last h*w*3 bytes, so the index is counted back from the end without
		// measuring the header. For w=320, h=446, x=160 and y=154, i = length - 292*960 + 480.
		int w = Integer.parseInt(head[1]), i = b.length - (Integer.parseInt(head[2]) - y) * w * 3 + x * 3;
		return (b[i] & 0xFF) << 16 | (b[i + 1] & 0xFF) << 8 | b[i + 2] & 0xFF;
	}

	/** Alice in the meeting screen of room 1001, Bob in the room as the peer; draws go to {@link #dir}. */
	private MenuActivity meeting() throws Exception {
		dir = Files.createTempDirectory("draw").toFile();
		// Must be set before the clients start drawing, so the draw files land in dir and tearDown
		// removes them.
		System.setProperty("ms2.display", dir.getPath());
		server = startServer();
		startApp(server.getPort());
		peer = peer(server.getPort(), "bob", "bob123", 1001);
		return enterRoom("alice", "alice123", 1001);
	}

	/** Bob shares a 640 x 480 picture of his screen; returns it once Alice's screen has drawn it. */
	private Picture bobShares() {
		// An empty activity hosts bob's shared view, so it has a window to be captured from.
		Activity bobScreen = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout content = new FrameLayout(bobScreen);
		Picture shared = new Picture(bobScreen, Bitmap.createBitmap(picture(640, 480), 640, 480, Bitmap.Config.ARGB_8888));
		content.addView(shared, new FrameLayout.LayoutParams(640, 480));
		bobScreen.setContentView(content);
		long bob = peer.client.getID();
		// Bob first asks to become the sharer, then starts sharing the view.
		peer.client.tryMakeAScrsharer(bob);
		peer.client.addLocalScreenShare(bob, bobScreen, shared, 5, 2);
		// Waits on alice's drawer writing its file, which happens only after the frames arrive and
		// are decoded.
		waitUntil("the shared picture drawn", 15000, () -> drawn(display(MeetingRoomApplication.getInstance().getConfClient())) != null);
		return shared;
	}

	/** Bob shares: Alice's meeting screen closes its child screens, shows the picture fitted, then returns to its mode. */
	@Test
	public void watchShare() throws Exception {
		MenuActivity menu = meeting();
		// More is opened first, to check that a share arriving later closes it.
		menu.findViewById(R.id.rl_more).performClick();
		MoreActivity more = next(menu, MoreActivity.class, 10000);
		Picture shared = bobShares();
		// The wait holds until More is finishing and the meeting's mCurrentMode is 3.
		waitUntil("share mode", 10000, () -> more.isFinishing() && (int) ReflectionHelpers.getField(menu, "mCurrentMode") == 3);
		IConfClient alice = MeetingRoomApplication.getInstance().getConfClient();
		// Alice receives the full 640 x 480 frame; the fit is applied only when drawing.
		assertEquals(640, frame(alice).attr.width);
		assertEquals(480, frame(alice).attr.height);
		// fitted into the 320 x 446 view: 320 x 240 from (0, 104), black around it
		File shown = drawn(display(alice));
		assertTrue(near(TOP, pixel(shown, 160, 104 + 50)));
		assertTrue(near(BOTTOM, pixel(shown, 2, 104 + 190)));
		// A point just above the fitted picture is pure black.
		assertEquals(0, pixel(shown, 160, 98));

		// Once bob stops sharing, the meeting screen returns to mode 1 and the display is gone.
		peer.client.removeLocalScreenShare(peer.client.getID(), null, shared, 5, 2);
		waitUntil("the previous mode", 10000, () -> (int) ReflectionHelpers.getField(menu, "mCurrentMode") == 1);
		assertNull(display(alice));
	}

	/** Sends the meeting screen a touch with pointers at (x0, y0), (x1, y1) ... */
	private static void touch(Activity a, int action, float... xy) {
		// Pointers get ids 0 to n-1 in argument order; a trailing odd coordinate is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		// Down and event time are the same instant. The pointer data is followed by meta state,
		// buttons, x and y precision of 1, device, edge flags, source and flags.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** The display's zoom on top of its fit and the top-left corner of the drawn picture: {scale, dx, dy}. */
	private static float[] zoom(ScreenShareDisplay d) {
		// The offsets are ints, stored in the float array, so Arrays.equals compares all three
		// exactly.
		return new float[] { ReflectionHelpers.getField(d, "mfScale"), (int) ReflectionHelpers.getField(d, "miScaledx"),
				(int) ReflectionHelpers.getField(d, "miScaledy") };
	}

	private static void assertZoom(ScreenShareDisplay d, float scale, int dx, int dy) {
		// Polls until the display's fields match exactly; the touches may be handled later.
		waitUntil("zoom " + scale + " at " + dx + "," + dy, 5000, () -> Arrays.equals(new float[] { scale, dx, dy }, zoom(d)));
	}

	/** Double tap, drag and pinch on Alice's meeting screen move and zoom Bob's shared picture. */
	@Test
	public void panAndZoomShare() throws Exception {
		MenuActivity menu = meeting();
		bobShares();
		ScreenShareDisplay d = display(MeetingRoomApplication.getInstance().getConfClient());
		// 640 x 480 fitted into the 320 x 446 view at half size: 320 x 240 from (0, 104)
		assertEquals(0.5f, (float) ReflectionHelpers.getField(d, "mfScaleBase"), 0);
		assertZoom(d, 1, 0, 104);
		// Two taps in a row at the same point make a double tap.
		for (int k = 0; k < 2; k++) {
			touch(menu, MotionEvent.ACTION_DOWN, 160, 236);
			touch(menu, MotionEvent.ACTION_UP, 160, 236);
		}
		// 1.8 times about the tapped point: 576 x 432, wider than the view, centred in height
		assertZoom(d, 1.8f, -128, 7);
		touch(menu, MotionEvent.ACTION_DOWN, 200, 200);
		touch(menu, MotionEvent.ACTION_MOVE, 140, 200);
		touch(menu, MotionEvent.ACTION_UP, 140, 200);
		// dragged 60 to the left; no vertical move while the picture fits in height
		assertZoom(d, 1.8f, -188, 7);
		touch(menu, MotionEvent.ACTION_DOWN, 100, 236);
		// Adds a second pointer at index 1, putting the fingers 120 apart.
		touch(menu, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 236, 220, 236);
		touch(menu, MotionEvent.ACTION_MOVE, 60, 236, 260, 236);
		touch(menu, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 236, 260, 236);
		touch(menu, MotionEvent.ACTION_UP, 60, 236);
		// fingers 120 apart spread to 200: 200/120 more about their midpoint (160, 236)
		assertZoom(d, 1.8f * (200f / 120f), -420, -145);
	}

	/** The albums come from the media store, grouped by folder; no storage shows its message. */
	@Test
	public void albumsFromTheMediaStore() throws Exception {
		// Port 0 writes no server setting; this test never connects.
		MeetingRoomApplication app = startApp(0);
		// Set after startApp, because startApp mounts the storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		SelectImageActivity select = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(com.R.string.act_select_image_no_sd), ShadowToast.getTextOfLatestToast());
		// Without storage the picker shows the no-SD toast and never sets a grid adapter.
		assertNull(((GridView) select.findViewById(R.id.gv_photo)).getAdapter());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// Three images in two folders: two under DCIM and one under Pictures. The files themselves
		// are never created.
		for (String p : new String[] { "DCIM/a.png", "Pictures/b.png", "DCIM/c.png" }) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, new File(Environment.getExternalStorageDirectory(), p).getPath());
			app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		}
		// A new activity is built so the picker queries the now mounted store.
		select = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
		GridView grid = (GridView) select.findViewById(R.id.gv_photo);
		waitUntil("the photo grid", 10000, () -> grid.getAdapter() != null);
		assertEquals(3, grid.getAdapter().getCount());
		select.findViewById(R.id.tv_other_album).performClick();
		ListView albums = (ListView) shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_other_album);
		assertEquals(3, albums.getAdapter().getCount());
		// The first album is the one holding all photos; DCIM and Pictures follow in either order.
		assertEquals(app.getString(com.R.string.act_select_image_all_photo), ((MediaFolderModel) albums.getAdapter().getItem(0)).getName());
		// Picks whichever of positions 1 and 2 is DCIM.
		int dcim = ((MediaFolderModel) albums.getAdapter().getItem(1)).getName().equals("DCIM") ? 1 : 2;
		albums.performItemClick(null, dcim, albums.getAdapter().getItemId(dcim));
		// Choosing DCIM narrows the grid to its two images and shows the folder name as the album
		// title.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("DCIM", ((TextView) select.findViewById(R.id.tv_album)).getText().toString());
	}
}
