/*
 * Checks that room changes made on the server side, which are lock, video privileges, rename, room
 * type and admin grants, reach bob's running app. Each change appears in MenuActivity's notice
 * history, the AttendeeActivity list and title, and the MoreActivity function list. Every test
 * starts the server and app in setUp. It then opens carol as a peer in room 1001 and enters the
 * same room as bob, so the room holds two attendees. Each step calls a ConfServer method, then
 * polls the screens with waitUntil, because the change arrives asynchronously over the network.
 */
package com.zalsabex.wanghuimeeting;

import static com.zalsabex.wanghuimeeting.MeetingTestSupport.row;
import static com.zalsabex.wanghuimeeting.MeetingTestSupport.text;
import static com.zalsabex.wanghuimeeting.MeetingTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.base.msfoundation.MSProtoBuffer;
import com.base.util.ResValue;
import com.base.util.ResValueHelper;
import com.wh2007.whmeeting.R;
import com.zalsabex.wanghuimeeting.model.ChatMsgModel;
import com.zalsabex.wanghuimeeting.model.MoreItemModel;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What a PC admin changes in the room reaches bob's meeting screen, list and More. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomChangeJobsTest extends RoomTestBase {
	/**
	 * Added to the base class's peers list too, so tearDown closes it.
	 */
	private Peer peer;

	@Before
	public void setUp() throws Exception {
		// Starts the server and app before each test; the peer and room entry are left to each
		// test.
		start();
	}

	private static String lastNotice(MenuActivity menu) {
		// The newest entry of the meeting's history holds the latest system notice; fails with
		// NoSuchElementException while the history is empty.
		return menu.getHistoryMsgs().getLast().getMsgContent();
	}

	/** Waits until the row of id shows the identity icon and label. */
	private static void expectIdentity(ListView lv, long id, String icon, String label) {
		// The row may be missing or stale until the list redraws, so both the label and the icon
		// are polled together.
		waitUntil(id + " shown as " + icon, 10000, () -> {
			View r = row(lv, id);
			// The icon is compared by the resource entry name the portrait drawable was created
			// from. For example, "admin" matches a drawable built from a resource named admin.
			return r != null && label.equals(text(r, R.id.tv_attendeetype)) && icon.equals(r.getResources()
					.getResourceEntryName(shadowOf(((ImageView) r.findViewById(R.id.im_portrait)).getDrawable()).getCreatedFromResId()));
		});
	}

	/** Whether a row of the list shows value. */
	private static boolean shows(ListView lv, String value) {
		// Builds every adapter row fresh with getView, so rows that are not laid out are checked
		// too.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (value.equals(text(lv.getAdapter().getView(i, null, lv), R.id.tv_value)))
				return true;
		return false;
	}

	private static void clickItem(MoreActivity more, int itemId) {
		ListView lv = more.findViewById(R.id.lv_func);
		// Finds the item by its model id, not its position, because the list's order and length
		// can change with the room type.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (((MoreItemModel) lv.getAdapter().getItem(i)).getId() == itemId) {
				// Passes the position as the row id too; no row view is passed.
				lv.performItemClick(null, i, i);
				return;
			}
		fail("no item " + itemId);
	}

	@Test
	public void roomAttributeChangesReachVideoListMoreAndChat() throws Exception {
		// carol talks (a loud tone on her microphone), so bob's meeting screen shows her tile
		short[] pcm = new short[1600];
		// Even samples are +3000 and odd ones are -3000, a loud alternating tone.
		for (int i = 0; i < pcm.length; i++)
			pcm[i] = (short) (i % 2 == 0 ? 3000 : -3000);
		// Only carol's client is created while the microphone property is set; clearing it next
		// keeps bob's app from getting this input.
		audio(pcm, null);
		peer = peer("carol", "carol123");
		audio(null, null);
		// Carol's client asks to speak, so the server has her tile to show on bob's screen.
		peer.client.tryMakeASpeaker(3, 3);
		MenuActivity menu = enterRoom("bob", "bob123", 1001);
		// Returns once browseVideoCheck reports 0 for attendee 3, after which a request to watch
		// her video can be made.
		waitUntil("carol's tile", 30000, () -> menu.browseVideoCheck(3, 0) == 0);
		// asked as a fragment asks through MenuActivityCallback: nothing in the tree turns a tile tap into it yet
		menu.browseVideo(3, 0, null);
		// On the server, attendee 2 (bob) in room 1001 now watches attendee 3 (carol).
		waitUntil("bob watches carol", 10000, () -> server.watches(1001, 2, 3));

		// a change that leaves video rights keeps the video: bob's chat line, sent after the lock
		// notice, reaches carol only after any release
		server.lockRoom(1001, true);
		// The lock notice must land in bob's history before his chat line is sent, so the line
		// follows the lock.
		waitUntil("lock notice", 10000, () -> lastNotice(menu).equals(ResValueHelper.getRoomLockName()));
		ChatMsgModel line = new ChatMsgModel();
		line.setsText("locked now");
		menu.sendChatMsg(line);
		// The chat reaches carol as event 65000, picked by the short at offset 8. The watch is
		// still in place after it arrived, so the lock alone did not release video.
		peer.await(65000, b -> MSProtoBuffer.readShort(b, 8) == -528);
		assertTrue(server.watches(1001, 2, 3));
		// Changes room privileges, after which the server drops bob's watch of carol.
		server.setPrivileges(1001, 0, 3);
		waitUntil("video released", 10000, () -> !server.watches(1001, 2, 3));
		// Only the notice's prefix is checked; the text after it varies.
		waitUntil("video rights notice", 10000, () -> lastNotice(menu).startsWith(ResValue.getString(R.string.chat_msg_video_privs)));

		menu.findViewById(R.id.rl_attendee).performClick();
		AttendeeActivity att = next(menu, AttendeeActivity.class, 5000);
		// Starts with the room's shortened name; the count is two present out of sixteen.
		waitUntil("list title", 10000, () -> "Open r... (2/16)".equals(text(att.getWindow().getDecorView(), R.id.tv_chatmenu)));
		server.renameRoom(1001, "Review");
		// The rename updates the open list's title without reopening it.
		waitUntil("renamed title", 10000, () -> "Review(2/16)".equals(text(att.getWindow().getDecorView(), R.id.tv_chatmenu)));
		// Closed so the More screen opened next is the only child of the meeting screen.
		att.finish();

		menu.findViewById(R.id.rl_more).performClick();
		MoreActivity more = next(menu, MoreActivity.class, 5000);
		// Strings are read from the com.R resources, which hold the More screen's mode labels.
		String free = more.getString(com.R.string.act_more_meeting_talk_free);
		String managed = more.getString(com.R.string.act_more_meeting_cen_manager);
		ListView lv = more.findViewById(R.id.lv_func);
		waitUntil("free talk", 10000, () -> shows(lv, free));
		server.setRoomType(1001, 1);
		// The managed label must appear and the free label must be gone, so the list was rebuilt
		// and not just extended.
		waitUntil("managed", 10000, () -> shows(lv, managed) && !shows(lv, free));
		waitUntil("mode notice", 10000, () -> lastNotice(menu).equals(ResValueHelper.getChangMode2CenName()));
	}

	@Test
	public void adminChangesShowInListAndOnlyOwnRequestToastsInMore() {
		// Carol is attendee 3 and bob is attendee 2 in this test.
		peer = peer("carol", "carol123");
		MenuActivity menu = enterRoom("bob", "bob123", 1001);
		menu.findViewById(R.id.rl_attendee).performClick();
		AttendeeActivity att = next(menu, AttendeeActivity.class, 5000);
		ListView lv = att.findViewById(R.id.attendee_list);
		// Carol starts as an ordinary attendee.
		expectIdentity(lv, 3, "usercommon", ResValueHelper.getAttenderNormal());
		// A third argument of 1 makes carol an admin, and 2 takes it away again at the step below.
		server.setRoomAdmin(1001, 3, 1);
		expectIdentity(lv, 3, "admin", ResValueHelper.getAttenderAdmin());
		// Grants bob temporary admin rights; his own row then shows the temporary admin icon.
		server.grantTempAdmin(1001, 2, true);
		expectIdentity(lv, 2, "temporaryadmin", ResValueHelper.getAttenderTempAdmin());
		server.setRoomAdmin(1001, 3, 2);
		expectIdentity(lv, 3, "usercommon", ResValueHelper.getAttenderNormal());
		att.finish();

		menu.findViewById(R.id.rl_more).performClick();
		MoreActivity more = next(menu, MoreActivity.class, 5000);
		// an admin's grant or revoke is no answer to bob's own request: More shows no toast for it
		server.grantTempAdmin(1001, 2, false);
		waitUntil("revoked", 10000, () -> !menu.nativeIsAdmin());
		// Opens the password dialog for bob's own temporary admin request.
		clickItem(more, MoreActivity.TEMP_ADMIN);
		Dialog pwd = ShadowDialog.getLatestDialog();
		((EditText) pwd.findViewById(R.id.et_roompassword)).setText("wrong");
		pwd.findViewById(R.id.btn_roomdialogcommit).performClick();
		// The wrong password makes the server refuse, which More reports with the failure toast.
		waitUntil("failure toast", 10000, () -> ShadowToast.showedToast(ResValueHelper.getTryMakeTempAdminFailedName()));
		// showedToast looks at every toast shown in this test, so this also proves the earlier
		// grant and revoke toasted nothing.
		assertFalse(ShadowToast.showedToast(ResValueHelper.getTryMakeTempAdminSuccessName()));
	}
}
