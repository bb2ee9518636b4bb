/*
 * Checks the meeting screen's audio jobs: hearing the other side, muting, loudspeaker and headset
 * routing, phone-call interruptions and the loudest-talker tile. It reuses MeetingMediaTest's
 * fixture by holding one instance and forwarding setUp and tearDown to it. From it come the stub
 * server, the application, the joined peers and the display directory. audio() is called before a
 * client exists to give it microphone samples and a speaker file there, and peak() reads back what
 * was played. System broadcasts are handed straight to the activity's receivers, not sent through
 * the system.
 */
package com.zalsabex.wanghuimeeting;

import static com.zalsabex.wanghuimeeting.MeetingMediaTest.*;
import static com.zalsabex.wanghuimeeting.MeetingTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.SurfaceView;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.wh2007.conferenceinterface.IConfClient;
import com.wh2007.whmeeting.R;
import com.zalsabex.wanghuimeeting.application.MeetingRoomApplication;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The meeting screen's audio jobs, on the fixture and helpers of MeetingMediaTest. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MeetingAudioTest {
	/**
	 * Used only for its fields and helpers (join, relay, peer, display); JUnit doesn't run its
	 * tests from here, so its setup and teardown are forwarded below.
	 */
	private final MeetingMediaTest m = new MeetingMediaTest();

	@Before
	public void setUp() throws Exception {
		m.setUp();
	}

	@After
	public void tearDown() throws Exception {
		m.tearDown();
	}

	/** The loudest sample in the last 200 ms (16 kHz, 16 bit) that the speaker file has played. */
	static int peak(File speaker) {
		try (RandomAccessFile f = new RandomAccessFile(speaker, "r")) {
			// 6400 bytes is 3200 16-bit samples, 200 ms at 16 kHz; '& ~1' rounds down to an even
			// count so no half sample is read. A shorter file is read whole.
			int n = (int) Math.min(f.length(), 6400) & ~1;
			byte[] b = new byte[n];
			f.seek(f.length() - n);
			f.readFully(b);
			int p = 0;
			for (int i = 0; i < n; i += 2)
				p = Math.max(p, Math.abs((short) (b[i] & 255 | b[i + 1] << 8)));
			return p;
		} catch (Exception e) {
			// A missing or unreadable file gives -1. No wait condition ever matches -1, so
			// waitUntil just polls again.
			return -1;
		}
	}

	@Test
	public void hearsOthersAndMutesOwnMicrophone() throws Exception {
		File bobHears = new File(m.display, "bob.pcm"), aliceHears = new File(m.display, "alice.pcm");
		// Bob's microphone tone of 6000 is set before he enters. Alice's 9000 is set by join,
		// along with the speaker file she plays into. Because tone() is a square wave whose every
		// sample has that magnitude, each side can expect the other's exact peak.
		audio(tone(6000), bobHears);
		MenuActivity menu = enterRoom("bob", "bob123", 1001);
		IConfClient app = MeetingRoomApplication.getInstance().getConfClient();
		long bobId = app.getID();
		long aliceId = m.join("alice", tone(9000), aliceHears).client.getID();
		// Alice makes herself a speaker through her own client, and Bob takes the floor with the
		// rl_shangmai button, so both send audio.
		m.peer.client.tryMakeASpeaker(aliceId, aliceId);
		menu.findViewById(R.id.rl_shangmai).performClick();
		waitUntil("each hears the other", 20000, () -> peak(bobHears) == 9000 && peak(aliceHears) == 6000);
		// More, voice row: Bob's microphone goes quiet at Alice's end
		more(menu, 4);
		// Muting is seen in three places: audio info 3 at 0 in Bob's client, silence at Alice's
		// end, and status bit 128 of Bob cleared in her client's attendee record.
		waitUntil("Bob muted", 10000, () -> app.getAudioinfo(3) == 0 && peak(aliceHears) == 0);
		assertFalse(m.peer.client.getAttenderByid(bobId).getStatusbit(128));
		// the admin opens it again (relay -532, type 3)
		m.relay(-532, bobId, w -> {
			w.writeLong(bobId);
			w.writeInt(3);
			w.writeInt(1);
		});
		// Bob's tone of 6000 returning at Alice's end and his status bit 128 set again show the
		// relay reopened the microphone.
		waitUntil("Bob heard again", 10000, () -> peak(aliceHears) == 6000);
		assertTrue(m.peer.client.getAttenderByid(bobId).getStatusbit(128));
	}

	/**
	 * Hands i to the receivers registered for it, with the registering activity as their context as
	 * on a device (Robolectric would pass its ContextImpl).
	 */
	static void broadcast(MenuActivity menu, Intent i) {
		// Fails at once if no receiver is registered for the action, rather than passing with
		// nothing done. Idling the main looper afterwards runs whatever the receivers posted.
		List<BroadcastReceiver> rs = shadowOf(menu.getApplication()).getReceiversForIntent(i);
		assertFalse(rs.isEmpty());
		for (BroadcastReceiver r : rs)
			r.onReceive(menu, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void speakerSwitchAndDeviceBroadcastsRouteTheSound() throws Exception {
		MenuActivity menu = enterRoom("bob", "bob123", 1001);
		IConfClient app = MeetingRoomApplication.getInstance().getConfClient();
		AudioManager am = (AudioManager) menu.getSystemService(Context.AUDIO_SERVICE);
		CheckBox out = menu.findViewById(R.id.cb_voiceout);
		// The loudspeaker starts off; clicking cb_voiceout turns it on and shows the horn-release
		// toast.
		assertFalse(am.isSpeakerphoneOn());
		out.performClick();
		assertTrue(am.isSpeakerphoneOn());
		assertEquals(menu.getString(com.R.string.voiceutil_horn_release), toast());
		// a headset plugged in takes the sound off the loudspeaker, pulled out gives it back
		broadcast(menu, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		// Plugging in (state 1) turns both the loudspeaker and the checkbox off, and unplugging
		// (state 0) turns both back on.
		assertFalse(am.isSpeakerphoneOn() || out.isChecked());
		assertEquals(menu.getString(com.R.string.headsetplugreceive_the_headset_is_connected), toast());
		broadcast(menu, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		assertTrue(am.isSpeakerphoneOn() && out.isChecked());
		// a Bluetooth headset connecting takes it over
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		broadcast(menu, new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_CONNECTED));
		assertTrue(am.isBluetoothScoOn() && !am.isSpeakerphoneOn());
		// a ringing phone closes microphone and sound, the end of the call opens them
		TelephonyManager tm = (TelephonyManager) menu.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		broadcast(menu, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		// The sum of audio info 3 and 4 is 0 while the phone rings and 2 once the call state is
		// idle again; that is how the test sees both closed and both reopened.
		assertEquals(0, app.getAudioinfo(3) + app.getAudioinfo(4));
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		broadcast(menu, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		assertEquals(2, app.getAudioinfo(3) + app.getAudioinfo(4));
	}

	static int image(ImageView v) {
		// The drawable resource id the image was created from, for comparison with R.drawable
		// values.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void loudestTalkerComesToTheFrontAndLightsHisRow() throws Exception {
		MenuActivity menu = enterRoom("bob", "bob123", 1001);
		IConfClient app = MeetingRoomApplication.getInstance().getConfClient();
		menu.findViewById(R.id.rl_attendee).performClick();
		AttendeeActivity list = next(menu, AttendeeActivity.class, 10000);
		// Carol's tone of 150 is quiet and Alice's 8000 loud; both become speakers so that their
		// levels are reported.
		long carolId = m.join("carol", tone(150)).client.getID();
		m.peer.client.tryMakeASpeaker(carolId, carolId);
		long aliceId = m.join("alice", tone(8000)).client.getID();
		m.peer.client.tryMakeASpeaker(aliceId, aliceId);
		// levels (47002) on the speakers' rows
		ImageView loud = icon(list, aliceId, R.id.im_voice, 203), quiet = icon(list, carolId, R.id.im_voice, 203);
		// The loud row must reach the top volume image while the quiet row keeps the plain
		// speaking-microphone image.
		waitUntil("levels shown", 10000, () -> image(loud) == R.drawable.status_volume_4
				&& image(quiet) == R.drawable.status_mic_notmute_speak);
		// the loud one (47003) gets the first tile, the quiet one none
		List<SurfaceView> tiles = get(menu, "mFragment.mListSurfaceView");
		// Alice's renderer must draw into tile 0, and Carol never gets a renderer at all.
		waitUntil("Alice in front", 20000, () -> render(app, aliceId) != null && !tiles.isEmpty()
				&& get(render(app, aliceId), "mVideoView") == tiles.get(0));
		assertNull(render(app, carolId));
	}
}
