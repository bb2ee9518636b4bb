/*
 * Drives the chat screen of an entered room while stub peers talk to it over the relay. Peers send
 * chat through say, which builds the relayed payload by hand, and heard parses back what they
 * received, so each test checks both the app's list and what went over the wire. The asserted ids
 * show alice as user 1, bob as 2 and carol as 3.
 */
package com.zalsabex.wanghuimeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.include.protobuffer.Attender;
import com.base.msfoundation.MSProtoBuffer;
import com.base.util.ResValueHelper;
import com.wh2007.whmeeting.R;
import com.zalsabex.wanghuimeeting.model.ChatMsgModel;
import com.zalsabex.wanghuimeeting.model.ReceiverModel;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;


/** Chat, emoji panel, receiver picker and system notices against a second client. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatJobsTest extends RoomTestBase {
	/**
	 * The emoji panel inserts this tag for grid position 1; the message keeps it as text, so
	 * assertions compare the raw tag.
	 */
	private static final String SMILE = "[$/emo:^001*]";

	/**
	 * Taps the chat tile on the meeting menu and waits up to 5 s for the ChatActivity it starts.
	 */
	private static ChatActivity openChat(MenuActivity menu) {
		menu.findViewById(R.id.rl_chat).performClick();
		return MeetingTestSupport.next(menu, ChatActivity.class, 5000);
	}

	/** The peer says text to everyone in the layout OnRelayProtocolChatMsgInfo reads (relay -528). */
	private static void say(MeetingTestSupport.Peer p, String text) {
		// The fields go in the order heard skips them after the sender id and the -528 short:
		// destination 0, a private flag, font name and size, three flags, an int, then the text.
		// w.tell() relays only the bytes written, and the fixed fields plus the text have to fit
		// in 256 bytes.
		byte[] b = new byte[256];
		MSProtoBuffer w = new MSProtoBuffer(b, b.length, false);
		w.writeLong(0);
		w.writeBool(false);
		w.writeString("font", false);
		w.writeInt(12);
		w.writeBool(false);
		w.writeBool(false);
		w.writeBool(false);
		w.writeInt(0);
		w.writeString(text, false);
		p.client.relayProtocol((short) -528, b, w.tell(), null, false);
	}

	/** Chat messages (relay -528) the peer got from user id from: {sender, dst, private, text}. */
	private static ArrayList<Object[]> heard(MeetingTestSupport.Peer p, long from) {
		// Keeps only events tagged 65000 whose payload has -528 as the short at byte 8, then skips
		// font, size, flags and int to reach the text. For example, after alice sends to all,
		// heard(bob, 1) holds one entry {1, 0, false, text}.
		ArrayList<Object[]> out = new ArrayList<>();
		for (Object[] e : p.events) {
			byte[] d = (byte[]) e[1];
			if ((int) e[0] != 65000 || MSProtoBuffer.readShort(d, 8) != -528)
				continue;
			MSProtoBuffer r = new MSProtoBuffer(d, d.length, true);
			long op = r.readLong();
			if (op != from)
				continue;
			r.readShort();
			long dst = r.readLong();
			boolean priv = r.readBool();
			r.readString(false);
			r.readInt();
			r.readBool();
			r.readBool();
			r.readBool();
			r.readInt();
			out.add(new Object[] { op, dst, priv, r.readString(false) });
		}
		return out;
	}

	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_content)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	/**
	 * The list must not be empty here, or the index would be -1.
	 */
	private static ChatMsgModel last(ListView lv) {
		return (ChatMsgModel) lv.getAdapter().getItem(lv.getAdapter().getCount() - 1);
	}

	/** Row view of the newest message as the list binds it. */
	private static View lastRow(ListView lv) {
		// A null convertView makes the adapter inflate and bind a fresh row, so the result does
		// not depend on which rows the ListView has laid out.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	/**
	 * A message that arrives while chat is closed raises the badge to 1, and opening chat hides
	 * it. Bob's message is shown as a left bubble whose tag is drawn as one ImageSpan, and alice's
	 * reply reaches bob as public, destination 0.
	 */
	@Test
	public void historyBadgeReceiveAndSendToAll() throws Exception {
		MenuActivity menu = enter("alice", "alice123", "bob", "bob123");
		MeetingTestSupport.Peer bob = peers.get(0);
		say(bob, "hello " + SMILE);
		TextView badge = menu.findViewById(R.id.tv_count);
		MeetingTestSupport.waitUntil("unread badge", 10000, () -> "1".equals(badge.getText().toString()));
		assertEquals(View.VISIBLE, badge.getVisibility());

		ChatActivity chat = openChat(menu);
		assertEquals(View.GONE, badge.getVisibility());
		ListView lv = chat.findViewById(R.id.lv_content);
		ChatMsgModel first = (ChatMsgModel) lv.getAdapter().getItem(0);
		assertTrue(first.isMessage());
		// The first row is a system notice naming Bob.
		assertTrue(first.getMsgContent(), first.getMsgContent().contains("Bob"));
		ChatMsgModel got = last(lv);
		assertFalse(got.isMessage() || got.isOwn());
		assertTrue(got.getTitle(), got.getTitle().contains("Bob"));
		TextView left = lastRow(lv).findViewById(R.id.tv_content_left);
		assertEquals("hello " + SMILE, left.getText().toString());
		// The tag stays in the text, and one image span covers it.
		assertEquals(1, ((Spanned) left.getText()).getSpans(0, left.length(), ImageSpan.class).length);

		send(chat, "hi all " + SMILE);
		// The wait on the size comes first, so get(0) below never runs while the relay is still in
		// flight.
		MeetingTestSupport.waitUntil("bob hears alice", 10000, () -> heard(bob, 1).size() == 1);
		assertEquals(Arrays.asList(1L, 0L, false, "hi all " + SMILE), Arrays.asList(heard(bob, 1).get(0)));
		assertTrue(last(lv).isOwn());
		assertEquals("", ((EditText) chat.findViewById(R.id.et_content)).getText().toString());

		// while the chat is open the message lands in its list, not in the badge
		say(bob, "again");
		MeetingTestSupport.waitUntil("second message", 10000, () -> "again".equals(last(lv).getsText()));
		assertEquals(View.GONE, badge.getVisibility());
	}

	/**
	 * Tapping emoji inserts their tags at the cursor, each with its own span. The grid's last cell
	 * removes the whole last tag rather than one character.
	 */
	@Test
	public void emojiPanelInsertsImageAndDeletesWholeTag() throws Exception {
		ChatActivity chat = openChat(enter("alice", "alice123", "bob", "bob123"));
		View panel = chat.findViewById(R.id.ll_emotion_layout);
		chat.findViewById(R.id.iv_show_emoji).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		GridView grid = (GridView) ((ViewGroup) chat.findViewById(R.id.fl_emotion_content)).getChildAt(0);
		EditText et = chat.findViewById(R.id.et_content);
		et.setText("a");
		et.setSelection(1);
		grid.performItemClick(null, 1, 1);
		grid.performItemClick(null, 2, 2);
		assertEquals("a" + SMILE + "[$/emo:^002*]", et.getText().toString());
		assertEquals(2, et.getText().getSpans(0, et.length(), ImageSpan.class).length);
		assertTrue(chat.findViewById(R.id.btn_send).isEnabled());
		// "[$/emo:^002*]" is removed as a unit.
		grid.performItemClick(null, grid.getCount() - 1, 0);
		assertEquals("a" + SMILE, et.getText().toString());
		chat.findViewById(R.id.iv_show_emoji).performClick();
		assertEquals(View.GONE, panel.getVisibility());
	}

	/**
	 * The picker's search narrows the list to Carol, and choosing her makes her the receiver. Bob
	 * still gets the relayed message, with destination 3 and not private.
	 */
	@Test
	public void pickReceiverBySearchThenSend() throws Exception {
		ChatActivity chat = openChat(enter("alice", "alice123", "bob", "bob123"));
		MeetingTestSupport.Peer bob = peers.get(0), carol = peer("carol", "carol123");
		chat.findViewById(R.id.rl_receiver).performClick();
		PickReceiverActivity pick = MeetingTestSupport.next(chat, PickReceiverActivity.class, 5000);
		// Kept so that the picker's result can be fed back for this request, because Robolectric
		// does not deliver results by itself.
		Intent asked = shadowOf(chat).getNextStartedActivityForResult().intent;
		ListView lv = pick.findViewById(R.id.lv_receivers);
		ArrayList<String> names = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			names.add(((Attender) lv.getAdapter().getItem(i)).getFriendname());
		// The everyone entry from a fresh ReceiverModel comes first and alice is not listed.
		assertEquals(Arrays.asList(new ReceiverModel().getName(), "Bob", "Carol"), names);
		((EditText) pick.findViewById(R.id.et_search)).setText("aro");
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		assertTrue(pick.isFinishing());
		// Hands the picker's result intent to ChatActivity as the answer to the captured request.
		shadowOf(chat).receiveResult(asked, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		assertEquals("Carol", ((TextView) chat.findViewById(R.id.tv_show_receivers)).getText().toString());

		send(chat, "to carol");
		MeetingTestSupport.waitUntil("both hear it", 10000, () -> heard(bob, 1).size() == 1 && heard(carol, 1).size() == 1);
		assertEquals(Arrays.asList(1L, 3L, false, "to carol"), Arrays.asList(heard(bob, 1).get(0)));
		assertTrue(last((ListView) chat.findViewById(R.id.lv_content)).getTitle().contains("Carol"));
	}

	/**
	 * Long-pressing bob's bubble makes him the receiver. With the private toggle on, "secret" goes
	 * to bob alone; with it off again, "open" also reaches carol.
	 */
	@Test
	public void longPressAnswersSenderPrivately() throws Exception {
		ChatActivity chat = openChat(enter("alice", "alice123", "bob", "bob123"));
		MeetingTestSupport.Peer bob = peers.get(0), carol = peer("carol", "carol123");
		ListView lv = chat.findViewById(R.id.lv_content);
		// carol's join notice first, so it can't land after bob's message
		expectLine(lv, chat.getString(com.R.string.chat_msg_welcome) + " Carol " + ResValueHelper.getEnterRoomName());
		say(bob, "ask me");
		MeetingTestSupport.waitUntil("bob's message", 10000, () -> "ask me".equals(last(lv).getsText()));
		// Captured now, because after send the newest row is alice's own.
		View row = lastRow(lv);
		send(chat, "mine");
		// an own message is no one to answer
		assertFalse(lastRow(lv).findViewById(R.id.tv_content_right).performLongClick());
		assertTrue(row.findViewById(R.id.tv_content_left).performLongClick());
		assertEquals("Bob", ((TextView) chat.findViewById(R.id.tv_show_receivers)).getText().toString());
		chat.findViewById(R.id.ll_private).performClick();
		send(chat, "secret");
		chat.findViewById(R.id.ll_private).performClick();
		send(chat, "open");
		MeetingTestSupport.waitUntil("carol hears the public ones", 10000, () -> heard(carol, 1).size() == 2);
		// Index 1 because carol first heard "mine"; "open" names bob as its destination but is
		// public.
		assertEquals(Arrays.asList(1L, 2L, false, "open"), Arrays.asList(heard(carol, 1).get(1)));
		MeetingTestSupport.waitUntil("bob hears all", 10000, () -> heard(bob, 1).size() == 3);
		// Bob hears mine, secret, open in that order, and only secret carries the private flag.
		assertEquals(Arrays.asList(1L, 2L, true, "secret"), Arrays.asList(heard(bob, 1).get(1)));
	}

	/**
	 * Bob (user 2) is local here. With the last privilege argument at 0, a notice row is added and
	 * the next send is refused by a toast without adding a row; at 3, a second notice is added and
	 * "now" gets through.
	 */
	@Test
	public void memberWithoutChatRightIsRefused() throws Exception {
		MenuActivity menu = enter("bob", "bob123", "alice", "alice123");
		ChatActivity chat = openChat(menu);
		ListView lv = chat.findViewById(R.id.lv_content);
		int before = lv.getAdapter().getCount();
		server.setPrivileges(1001, 3, 0);
		MeetingTestSupport.waitUntil("chat privilege notice", 10000, () -> lv.getAdapter().getCount() > before);
		send(chat, "may I?");
		assertEquals(chat.getString(com.R.string.act_chat_no_right_to_send_text), ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, lv.getAdapter().getCount());
		server.setPrivileges(1001, 3, 3);
		MeetingTestSupport.waitUntil("chat allowed again", 10000, () -> lv.getAdapter().getCount() == before + 2);
		send(chat, "now");
		// Exactly one message from user 2 proves "may I?" was never relayed.
		MeetingTestSupport.waitUntil("alice hears only the allowed one", 10000, () -> heard(peers.get(0), 2).size() == 1);
		assertEquals("now", heard(peers.get(0), 2).get(0)[3]);
	}

	/**
	 * The list opens with notices for free-talk, unlocked and unlimited chat. Each later server
	 * change then appends one line, checked in turn as the newest row.
	 */
	@Test
	public void systemNoticesFollowRoomChanges() throws Exception {
		ChatActivity chat = openChat(enter("alice", "alice123", "bob", "bob123"));
		ListView lv = chat.findViewById(R.id.lv_content);
		ArrayList<String> lines = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			lines.add(((ChatMsgModel) lv.getAdapter().getItem(i)).getMsgContent());
		// room 1001 is an unlocked free-talk room where anyone may chat
		assertTrue(lines.toString(), lines.contains(ResValueHelper.getChangMode2FreeName()));
		assertTrue(lines.toString(), lines.contains(ResValueHelper.getRoomUnlockName()));
		String chatPrivs = chat.getString(com.R.string.chat_msg_chat_privs) + ": ";
		assertTrue(lines.toString(), lines.contains(chatPrivs + chat.getString(com.R.string.privs_level_no_limited)));

		MeetingTestSupport.Peer carol = peer("carol", "carol123");
		expectLine(lv, chat.getString(com.R.string.chat_msg_welcome) + " Carol " + ResValueHelper.getEnterRoomName());
		carol.close();
		peers.remove(carol);
		expectLine(lv, "Carol " + ResValueHelper.getLeaveRoomName());
		server.setPrivileges(1001, 3, 1);
		expectLine(lv, chatPrivs + chat.getString(com.R.string.privs_level_speaker));
		server.setRoomType(1001, 1);
		expectLine(lv, ResValueHelper.getChangMode2CenName());
		server.lockRoom(1001, true);
		expectLine(lv, ResValueHelper.getRoomLockName());
		server.sysCmd(1001, 0, "type=msg;info=Break in five minutes");
		expectLine(lv, "Break in five minutes");
	}

	/**
	 * Only the newest row is compared, for up to 10 s, so lines must be expected in the order they
	 * arrive.
	 */
	private static void expectLine(ListView lv, String text) {
		MeetingTestSupport.waitUntil(text, 10000, () -> text.equals(last(lv).getMsgContent()));
	}
}
