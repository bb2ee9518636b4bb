/*
 * Robolectric tests that drive the meeting app's attendee list and More screen while extra peer
 * clients join the same test server. Each test enters a room with enter or enterRoom, acts through
 * views, dialogs or a peer's client, then waits with waitUntil, because updates reach the UI and
 * the peers on other threads. The helpers share one path: openAttendees and openMore click a menu
 * row and wait for the started activity, row and expectIcon poll list rows, moreRow, answerDialog
 * and pick drive the More list and its latest dialog, and relays counts what a peer received.
 * Settings the app keeps are checked through SPUtil.
 */
package com.zalsabex.wanghuimeeting;

import static com.zalsabex.wanghuimeeting.MeetingTestSupport.row;
import static com.zalsabex.wanghuimeeting.MeetingTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.base.include.WHProductInfo;
import com.base.include.WHVideoSize;
import com.base.msfoundation.MSProtoBuffer;
import com.base.util.ResValueHelper;
import com.base.util.SPUtil;
import com.wh2007.conferenceinterface.IConfClient;
import com.wh2007.whmeeting.R;
import com.zalsabex.wanghuimeeting.application.MeetingRoomApplication;
import com.zalsabex.wanghuimeeting.adapter.AttendeeListAdapter;
import com.zalsabex.wanghuimeeting.model.MoreItemModel;
import com.zalsabex.wanghuimeeting.widgets.placeview.lib.WheelView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;


/** Attendee list, own nickname, temporary admin and the More settings against a second client. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AttendeeMoreJobsTest extends RoomTestBase {

	/** The name of the drawable that image view viewId of row shows. */
	private static String res(View row, int viewId) {
		// Goes from the ImageView's drawable to the resource id its shadow records it was made
		// from, then to the entry name, so the tests compare drawable file names such as "admin".
		return row.getResources().getResourceEntryName(shadowOf(((ImageView) row.findViewById(viewId)).getDrawable()).getCreatedFromResId());
	}

	/**
	 * Waits up to 5000 ms for the AttendeeActivity the click starts.
	 */
	private static AttendeeActivity openAttendees(MenuActivity menu) {
		menu.findViewById(R.id.rl_attendee).performClick();
		return MeetingTestSupport.next(menu, AttendeeActivity.class, 5000);
	}

	/** Waits until the row of id shows drawable name in view viewId. */
	private static void expectIcon(ListView lv, long id, int viewId, String name) {
		// The row is looked up again on every poll, because list rows can be rebuilt between
		// polls, and null is checked first so res never reads a missing row.
		MeetingTestSupport.waitUntil(id + " shows " + name, 10000, () -> row(lv, id) != null && name.equals(res(row(lv, id), viewId)));
	}

	/**
	 * Alice uses the app and Bob is a peer; the test follows Bob's icons through status changes,
	 * then the search filter, then members joining and leaving.
	 */
	@Test
	public void attendeeListShowsAndFollowsMembers() throws Exception {
		// bob's microphone hears a tone whose peak swings between 3000 and 2500 every 200 ms (16 kHz)
		short[] pcm = new short[6400];
		// Each half is 3200 samples, and the sign flips on every sample, so the level differs
		// between the halves while the signal stays centred on zero.
		for (int i = 0; i < pcm.length; i++)
			pcm[i] = (short) ((i < 3200 ? 3000 : 2500) * (i % 2 == 0 ? 1 : -1));
		start();
		// The tone is the microphone input only while Bob's client is created, and it is cleared
		// before Alice enters.
		MeetingTestSupport.audio(pcm, null);
		MeetingTestSupport.Peer bob = peer("bob", "bob123");
		MeetingTestSupport.audio(null, null);
		MenuActivity menu = MeetingTestSupport.enterRoom("alice", "alice123", 1001);
		AttendeeActivity att = openAttendees(menu);
		ListView lv = att.findViewById(R.id.attendee_list);
		// Waits for exactly two rows, one of them Bob's (id 2), so the header and icon checks
		// below see both members.
		MeetingTestSupport.waitUntil("two rows", 10000, () -> lv.getChildCount() == 2 && row(lv, 2) != null);
		// The title is cut to "Open r..." and shows the member count, 2 here.
		assertEquals("Open r... (2/16)", text(att.getWindow().getDecorView(), R.id.tv_chatmenu));
		// The first child is Alice's own row, id 1, as the ViewHolder check on the next line
		// confirms.
		View me = lv.getChildAt(0), other = row(lv, 2);
		assertEquals(1, ((AttendeeListAdapter.ViewHolder) me.getTag()).id);
		assertEquals("Alice", text(me, R.id.tv_attendeename));
		assertEquals(ResValueHelper.getAttenderSystemAdmin(), text(me, R.id.tv_attendeetype));
		assertEquals("admin", res(me, R.id.im_portrait));
		assertEquals("ic_talk_disable", res(me, R.id.im_chat));
		assertEquals("status_video_open_browse", res(me, R.id.im_camera));
		assertEquals("Bob", text(other, R.id.tv_attendeename));
		assertEquals(ResValueHelper.getAttenderNormal(), text(other, R.id.tv_attendeetype));
		assertEquals("usercommon", res(other, R.id.im_portrait));
		assertEquals("ic_talk_enable", res(other, R.id.im_chat));
		assertEquals("status_mic_notmute_notspeak", res(other, R.id.im_voice));
		assertEquals("status_video_open_notbrowse", res(other, R.id.im_camera));

		// Bob clears status bit 128, the bit whose presence later means his microphone is on, so
		// his icon changes to muted.
		bob.client.updateUserstatus(128, 0);
		expectIcon(lv, 2, R.id.im_voice, "status_mic_mute_notspeak");
		// Clearing bit 8388608, the video bit, gives the forbidden camera icon.
		bob.client.updateUserstatus(8388608, 0);
		expectIcon(lv, 2, R.id.im_camera, "status_video_forbidden_notbrowse");
		// Once Bob is a speaker, his icon shows speaking while he stays muted.
		bob.client.tryMakeASpeaker(2, 2);
		expectIcon(lv, 2, R.id.im_voice, "status_mic_mute_speak");
		// With the microphone bit set again while Bob is a speaker, the icon changes to a volume
		// level.
		bob.client.updateUserstatus(128, 1);
		expectIcon(lv, 2, R.id.im_voice, "status_volume_3");

		((EditText) att.findViewById(R.id.et_searchpeople)).setText("ob");
		// "ob" matches Bob only, so the filtered list holds just his row; clearing the field
		// brings both rows back.
		MeetingTestSupport.waitUntil("search", 10000, () -> lv.getChildCount() == 1 && row(lv, 2) != null);
		((EditText) att.findViewById(R.id.et_searchpeople)).setText("");
		MeetingTestSupport.waitUntil("search cleared", 10000, () -> lv.getChildCount() == 2);

		peer("carol", "carol123");
		// carol's row comes through the fragment's update thread; without the list's thread, the
		// adapter keeps the count the list has (a layout throws if not)
		List<?> model = ReflectionHelpers.getField(att.getSupportFragmentManager().findFragmentByTag("attendeelist"), "mArrAttendeeIcon");
		// Polls every 10 ms until the fragment model holds three entries or 10 s pass; it does not
		// fail on timeout, because the waitUntil below does.
		for (long end = System.currentTimeMillis() + 10000; model.size() < 3 && System.currentTimeMillis() < end; )
			Thread.sleep(10);
		// Leaves the update thread time to change the adapter before its count is compared with
		// the list's.
		Thread.sleep(300);
		assertEquals(lv.getCount(), lv.getAdapter().getCount());
		MeetingTestSupport.waitUntil("carol joins", 10000, () -> row(lv, 3) != null && "Open r... (3/16)".equals(text(att.getWindow().getDecorView(), R.id.tv_chatmenu)));
		// Bob's client is closed here, so he is also taken out of peers; then his row must go and
		// the count must drop back to 2.
		bob.close();
		peers.remove(bob);
		MeetingTestSupport.waitUntil("bob leaves", 10000, () -> row(lv, 2) == null && "Open r... (2/16)".equals(text(att.getWindow().getDecorView(), R.id.tv_chatmenu)));
	}

	/** Android may create the attendee list again before any login has made a conference client. */
	@Test
	public void attendeeListIsCreatedBeforeAnyClient() throws Exception {
		// startApp(0) returns an application that holds no conference client; the activity is then
		// built directly, and its list must still be visible.
		assertNull(MeetingTestSupport.startApp(0).getConfClient());
		AttendeeActivity att = Robolectric.buildActivity(AttendeeActivity.class).create().start().get();
		assertEquals(View.VISIBLE, att.findViewById(R.id.attendee_list).getVisibility());
	}

	/** Relay messages of protoId that p got. */
	private static int relays(MeetingTestSupport.Peer p, int protoId) {
		// A peer's events are pairs of a message id and its bytes; only message 65000 counts, and
		// only when the short at byte offset 8 equals protoId.
		int n = 0;
		for (Object[] e : p.events)
			if ((int) e[0] == 65000 && MSProtoBuffer.readShort((byte[]) e[1], 8) == protoId)
				n++;
		return n;
	}

	@Test
	public void adminGrantsAndCancelsSpeech() throws Exception {
		// Alice uses the app and Bob is the first peer; room type 1 is the setting that later
		// shows the centrally managed mode name.
		MenuActivity menu = enter("alice", "alice123", "bob", "bob123");
		MeetingTestSupport.Peer bob = peers.get(0);
		server.setRoomType(1001, 1);
		ListView lv = openAttendees(menu).findViewById(R.id.attendee_list);
		bob.client.tryMakeASpeaker(2, 2);
		// In this mode Bob's request to speak shows as a raised hand in his row.
		expectIcon(lv, 2, R.id.im_voice, "attfragmentraisehand");
		row(lv, 2).findViewById(R.id.im_voice).performClick();
		// Clicking the raised hand makes the server relay -514 to Bob exactly once.
		MeetingTestSupport.waitUntil("grant reaches bob", 10000, () -> relays(bob, -514) == 1);
		// what the app does on relay -514: ask for the floor on behalf of the granting admin
		bob.client.tryMakeASpeaker(1, 2);
		expectIcon(lv, 2, R.id.im_voice, "status_mic_notmute_speak");
		// A second click on the speaking icon cancels the speech, and Bob's own client then shows
		// bit 2 cleared for himself.
		row(lv, 2).findViewById(R.id.im_voice).performClick();
		expectIcon(lv, 2, R.id.im_voice, "status_mic_notmute_notspeak");
		assertFalse(bob.client.getAttenderByid(2).getStatusbit(2));
	}

	@Test
	public void memberOpensVideoButMayNotGrant() throws Exception {
		// Bob uses the app and has no admin identity, so each action below on another member or on
		// himself is refused with a toast.
		MenuActivity menu = enter("bob", "bob123", "alice", "alice123");
		AttendeeActivity att = openAttendees(menu);
		ListView lv = att.findViewById(R.id.attendee_list);
		MeetingTestSupport.waitUntil("rows", 10000, () -> row(lv, 1) != null && row(lv, 2) != null);
		row(lv, 1).findViewById(R.id.im_voice).performClick();
		assertEquals(att.getString(com.R.string.frag_attendee_no_per), toast());
		// The refused click must not reach Alice as relay -514.
		assertEquals(0, relays(peers.get(0), -514));
		row(lv, 2).findViewById(R.id.im_chat).performClick();
		assertEquals(att.getString(com.R.string.frag_attendee_account_self_forbidden), toast());
		row(lv, 2).findViewById(R.id.im_camera).performClick();
		assertEquals(att.getString(com.R.string.frag_attendee_no_authority_on_yourself), toast());

		// Clicking Alice's camera is allowed and opens her video alone; the intent's map carries
		// her id 1 and name.
		row(lv, 1).findViewById(R.id.im_camera).performClick();
		Map<?, ?> data = (Map<?, ?>) MeetingTestSupport.next(menu, SingleViewActivity.class, 5000).getIntent().getSerializableExtra("data");
		assertEquals(1L, data.get("id"));
		assertEquals("Alice", data.get("name"));
	}

	private static MoreActivity openMore(MenuActivity menu) {
		menu.findViewById(R.id.rl_more).performClick();
		return MeetingTestSupport.next(menu, MoreActivity.class, 5000);
	}

	/** The More row whose key is key: clicks it when click, and returns its value. */
	private static String moreRow(MoreActivity more, String key, boolean click) {
		// Walks the adapter items rather than the visible rows, so a row is found even when it is
		// not laid out.
		ListView lv = more.findViewById(R.id.lv_func);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			MoreItemModel m = (MoreItemModel) lv.getAdapter().getItem(i);
			if (m.getKey().equals(key)) {
				if (click)
					lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				// The value is read before the click takes effect, so a clicking call returns the
				// old value; this is why the nickname test sees "Alice" first.
				return m.getValue();
			}
		}
		// A missing key fails the test instead of returning null.
		throw new AssertionError("no row " + key);
	}

	/** Types text into the open password/name dialog and commits it. */
	private static void answerDialog(String text) {
		// The password dialog and the name dialog both use these ids, so the newest dialog is
		// answered whichever one is open.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_roompassword)).setText(text);
		d.findViewById(R.id.btn_roomdialogcommit).performClick();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void nicknameReachesServerTitleTilesAndPeer() throws Exception {
		// Alice renames herself through More; the new name must reach the peer, the More row, the
		// client, the menu title, her attendee row and her own video tile.
		MenuActivity menu = enter("alice", "alice123", "bob", "bob123");
		MeetingTestSupport.Peer bob = peers.get(0);
		AttendeeActivity att = openAttendees(menu);
		ListView lv = att.findViewById(R.id.attendee_list);
		MeetingTestSupport.waitUntil("rows", 10000, () -> row(lv, 1) != null);
		MoreActivity more = openMore(menu);
		String edit = more.getString(com.R.string.act_more_edit_name);
		assertEquals("Alice", moreRow(more, edit, true));
		answerDialog("Alexandra");
		MeetingTestSupport.waitUntil("peer sees the name", 10000, () -> "Alexandra".equals(bob.client.getAttenderByid(1).getFriendname()));
		MeetingTestSupport.waitUntil("More row", 10000, () -> "Alexandra".equals(moreRow(more, edit, false)));
		assertEquals("Alexandra", MeetingRoomApplication.getInstance().getConfClient().getFriendname());
		// The title keeps the first six characters and adds "...", as in "Open r..." above.
		assertEquals("Alexan...", text(menu.getWindow().getDecorView(), R.id.tv_menutitle));
		MeetingTestSupport.waitUntil("attendee row", 10000, () -> "Alexandra".equals(text(row(lv, 1), R.id.tv_attendeename)));
		// Reads the own tile, id 1 with index 0, through reflection, since the browse info is
		// private.
		Object browse = ReflectionHelpers.getField(menu, "mVideoBrowse");
		MeetingTestSupport.waitUntil("own tile", 10000, () -> "Alexandra".equals(((MenuActivity.BrowsVideInfo) ReflectionHelpers.callInstanceMethod(browse, "getBrowseInfo",
				ClassParameter.from(long.class, 1L), ClassParameter.from(byte.class, (byte) 0))).nickName));
	}

	@Test
	public void temporaryAdminByRoomAdminPassword() throws Exception {
		// Bob, an ordinary member, asks for temporary admin; a wrong room admin password must
		// leave him without admin rights.
		MenuActivity menu = enter("bob", "bob123", "alice", "alice123");
		MeetingTestSupport.Peer alice = peers.get(0);
		MoreActivity more = openMore(menu);
		String row = ResValueHelper.getTryMakeTempAdminName();
		moreRow(more, row, true);
		answerDialog("wrong");
		MeetingTestSupport.waitUntil("failure toast", 10000, () -> ResValueHelper.getTryMakeTempAdminFailedName().equals(toast()));
		assertFalse(menu.nativeIsAdmin());
		moreRow(more, row, true);
		answerDialog("admin1001");
		MeetingTestSupport.waitUntil("success toast", 10000, () -> ResValueHelper.getTryMakeTempAdminSuccessName().equals(toast()));
		MeetingTestSupport.waitUntil("identity", 10000, menu::nativeIsAdmin);
		// Alice's client must see identity bit 4 set on Bob, id 2.
		MeetingTestSupport.waitUntil("peer sees the identity", 10000, () -> alice.client.getAttenderByid(2).getIdentitybit(4));
		moreRow(more, row, true);
		// Once Bob is admin, the same row only shows a toast and opens no dialog.
		assertEquals(ResValueHelper.getAlreadyAdminToast(), toast());
		more.finish();
		ListView lv = openAttendees(menu).findViewById(R.id.attendee_list);
		expectIcon(lv, 2, R.id.im_portrait, "temporaryadmin");
	}

	/** Turns the wheel of the open picker dialog to item and presses its OK button. */
	private static void pick(int item) {
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.wv_picker)).setCurrentItem(item);
		d.findViewById(R.id.btn_enter).performClick();
	}

	@Test
	public void moreSettingsComeBackAndAreKept() throws Exception {
		// Registers a front camera on the shadow, so that the code which opens the camera finds
		// one.
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, info);
		MenuActivity menu = enter("alice", "alice123", "bob", "bob123");
		IConfClient icc = MeetingRoomApplication.getInstance().getConfClient();
		server.setVideoQuality(1001, 320, 240);
		// The room attribute packs width into the upper 16 bits and height into the lower: 320 <<
		// 16 | 240 = 20971520 + 240 = 20971760.
		MeetingTestSupport.waitUntil("room cap", 10000, () -> icc.getRoomattr().getVideoQuality() == (320 << 16 | 240));
		MoreActivity more = openMore(menu);
		String res = more.getString(com.R.string.act_more_resolution), fps = more.getString(com.R.string.act_more_fps),
				delay = more.getString(com.R.string.act_more_auto_play_delay);
		assertEquals("320x240", moreRow(more, res, true));
		// Item 1 exceeds the 320x240 cap, so a toast is shown and the value stays unchanged.
		pick(1);
		assertEquals(more.getString(com.R.string.act_more_exceeds_the_maximum_limit), toast());
		assertEquals("320x240", moreRow(more, res, false));
		server.setVideoQuality(1001, 1920, 1080);
		MeetingTestSupport.waitUntil("room cap lifted", 10000, () -> icc.getRoomattr().getVideoQuality() == (1920 << 16 | 1080));
		moreRow(more, res, true);
		pick(1);
		// With the cap raised to 1920x1080, the same item is accepted and shows 640x480.
		assertEquals("640x480", moreRow(more, res, false));
		// the wheels end at 30 fps and at 10 s
		assertEquals("11", moreRow(more, fps, true));
		// Out-of-range wheel indexes, 99 here and -1 below, land on the ends named above.
		pick(99);
		assertEquals("30", moreRow(more, fps, false));
		assertEquals("15", moreRow(more, delay, true));
		pick(-1);
		assertEquals("10", moreRow(more, delay, false));
		// The loop delay is saved as soon as it is picked, while fps and resolution are saved only
		// after the menu receives the result below.
		assertEquals(10, SPUtil.getLong("loop_delay"));

		// This is the intent the menu used to open More for a result; it is replayed together with
		// More's result intent.
		Intent asked = shadowOf(menu).getNextStartedActivityForResult().intent;
		more.findViewById(R.id.btn_back).performClick();
		assertTrue(more.isFinishing());
		Intent back = shadowOf(more).getResultIntent();
		// Back finishes More with width 640 and fps 30 in its result.
		assertEquals(640, back.getIntExtra("width", 0));
		assertEquals(30, back.getIntExtra("fps", 0));
		shadowOf(menu).receiveResult(asked, Activity.RESULT_OK, back);
		MeetingTestSupport.waitUntil("kept", 10000, () -> SPUtil.getInt("fps") == 30
				&& SPUtil.getInt("resolution") == WHVideoSize.getVideoSize(640, 480));
		// the meeting screen reopens the camera in the chosen size
		MeetingTestSupport.waitUntil("camera at 640x480", 10000,
				() -> ((WHVideoSize.VideoCaptureSize) SPUtil.getObjectFromShare("resolution_first")).width == 640);
		// A reopened More gets the saved resolution in its intent and shows all three kept values.
		more = openMore(menu);
		assertEquals(WHVideoSize.getVideoSize(640, 480), more.getIntent().getIntExtra("resolution", 0));
		assertEquals("640x480", moreRow(more, res, false));
		assertEquals("30", moreRow(more, fps, false));
		assertEquals("10", moreRow(more, delay, false));
	}

	@Test
	public void moreTogglesModeAndAbout() throws Exception {
		// Alice toggles her own voice and video through More, and Bob's client must follow bits
		// 128 and 8388608 on attender 1.
		MenuActivity menu = enter("alice", "alice123", "bob", "bob123");
		MeetingTestSupport.Peer bob = peers.get(0);
		MoreActivity more = openMore(menu);
		String on = more.getString(com.R.string.act_more_common_on), off = more.getString(com.R.string.act_more_common_off);
		String voice = more.getString(com.R.string.act_more_voice), video = more.getString(com.R.string.act_more_video),
				mode = ResValueHelper.getMeetingModeName();
		assertEquals(on, moreRow(more, voice, true));
		MeetingTestSupport.waitUntil("mic off", 10000, () -> off.equals(moreRow(more, voice, false)) && !bob.client.getAttenderByid(1).getStatusbit(128));
		assertEquals(on, moreRow(more, video, true));
		MeetingTestSupport.waitUntil("video off", 10000, () -> off.equals(moreRow(more, video, false)) && !bob.client.getAttenderByid(1).getStatusbit(8388608));
		moreRow(more, voice, true);
		MeetingTestSupport.waitUntil("mic on", 10000, () -> on.equals(moreRow(more, voice, false)) && bob.client.getAttenderByid(1).getStatusbit(128));

		assertEquals(more.getString(com.R.string.act_more_meeting_talk_free), moreRow(more, mode, false));
		// Changing the room type on the server updates the mode row while the screen is open.
		server.setRoomType(1001, 1);
		MeetingTestSupport.waitUntil("mode", 10000, () -> more.getString(com.R.string.act_more_meeting_cen_manager).equals(moreRow(more, mode, false)));

		moreRow(more, more.getString(com.R.string.act_more_about_us), true);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		// The About dialog shows the application name that WHProductInfo gives for 0, and its
		// confirm button closes it.
		assertEquals(WHProductInfo.getAppName(0), text(about.getWindow().getDecorView(), R.id.tv_appname));
		about.findViewById(R.id.btn_dialogconfirm).performClick();
		assertFalse(about.isShowing());
	}
}
