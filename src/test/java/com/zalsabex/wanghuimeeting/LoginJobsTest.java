/*
 * Drives LoginActivity under Robolectric against a ConfServer stub started fresh for each test.
 * setUp starts the server, and start() boots the application pointed at it and builds the login
 * screen. The helpers type into its fields, press Login and collect the resulting toast. Each test
 * then follows the screen into its next activity through MeetingTestSupport.next, checking server
 * choice, account and invite-code login, the remembered-login file and clipboard invitations.
 * tearDown disconnects any conference client before it stops the server.
 */
package com.zalsabex.wanghuimeeting;

import static com.zalsabex.wanghuimeeting.MeetingTestSupport.next;
import static com.zalsabex.wanghuimeeting.MeetingTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.base.include.wherror;
import com.base.util.WHMd5;
import com.base.util.WHRijndael;
import com.wh2007.whmeeting.R;
import com.zalsabex.wanghuimeeting.application.MeetingRoomApplication;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import confstub.ConfServer;

/** Choosing a server, the two ways to log in, remembered login and copied invitations, from LoginActivity. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginJobsTest {
	/**
	 * Fixed leading text of an invitation as it is copied to the clipboard, trailing space
	 * included; each test appends a bracketed code after it, such as [T1C123456789K].
	 */
	static final String CLIP = "\u957f\u6309\u590d\u5236\u672c\u6bb5\u6587\u5b57,\u6253\u5f00\u7f51\u7edc\u89c6\u9891\u4f1a\u8bae\u5ba2\u6237\u7aef ";
	/**
	 * A new stub for every test, started in setUp and stopped in tearDown.
	 */
	private ConfServer server;
	/**
	 * Set by start(), or directly by the clipboard tests that start the application before any
	 * login screen exists; tearDown checks it for null because a test may fail before either
	 * happens.
	 */
	private MeetingRoomApplication app;
	/**
	 * The login screen under test; the remembered-login test replaces it with a second instance to
	 * act as a fresh launch.
	 */
	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		server = MeetingTestSupport.startServer();
	}

	@After
	public void tearDown() throws Exception {
		// getConfClient() stays null when Login was refused before any server contact
		// (loginFormErrors asserts this), so disconnect is called only when a client exists.
		if (app != null && app.getConfClient() != null)
			app.getConfClient().disconnect();
		server.stop();
	}

	/**
	 * With local true the application is pointed at the stub's port. With false it gets 0, so the
	 * test must choose the server itself through the switch-server screen before logging in.
	 * setup() takes the activity through create, start and resume.
	 */
	private ActivityController<LoginActivity> start(boolean local) throws Exception {
		app = MeetingTestSupport.startApp(local ? server.getPort() : 0);
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		login = c.get();
		return c;
	}

	/**
	 * Sets the field text directly, without key events.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Fills the two fields of the login form and presses Login. */
	private void submit(String account, String password) {
		// Both fields are always overwritten, so an empty string clears whatever an earlier press
		// left there.
		type(login, R.id.et_account, account);
		type(login, R.id.et_password, password);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** Presses Login and returns the toast it leads to (waiting for one when the server answers). */
	private String press(String account, String password) {
		// The toast record is reset first so that the wait below only accepts a toast caused by
		// this press; loginFormErrors presses three times in a row and relies on that.
		ShadowToast.reset();
		submit(account, password);
		waitUntil("a toast", 10000, () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The clip has a null label; only its plain text matters to the screens that read it.
	 */
	private void clip(String text) {
		((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, text));
	}

	@Test
	public void chosenServerIsUsedAndSavedAfterLogin() throws Exception {
		start(false);
		// The change-server button opens SwitchLoginServer, which the helper waits for as the next
		// started activity.
		login.findViewById(R.id.btn_changeserverip).performClick();
		SwitchLoginServer sw = next(login, SwitchLoginServer.class, 5000);
		String port = String.valueOf(server.getPort());
		// Empty address: only the input-ip toast may appear. The format-error toast is checked
		// absent here so that its later appearance can only come from the bad host.
		type(sw, R.id.et_changeip, "");
		sw.findViewById(R.id.btn_ipcommit).performClick();
		assertTrue(ShadowToast.showedToast(sw.getString(com.R.string.switchloginserver_input_ip)));
		String formatError = sw.getString(com.R.string.switchloginserver_ip_format_error);
		assertFalse(ShadowToast.showedToast(formatError));
		// A host with a space and '!' characters fails the format check even though both ports are
		// valid, and the screen must stay open.
		type(sw, R.id.et_changeip, "bad host!!");
		type(sw, R.id.et_changeudpport, port);
		type(sw, R.id.et_changetcpport, port);
		sw.findViewById(R.id.btn_ipcommit).performClick();
		assertTrue(ShadowToast.showedToast(formatError));
		assertFalse(sw.isFinishing());
		type(sw, R.id.et_changeip, "127.0.0.1");
		// 70000 is above 65535, the largest TCP port, so the commit is refused with the tcp-port
		// toast and the screen still stays open.
		type(sw, R.id.et_changetcpport, "70000");
		sw.findViewById(R.id.btn_ipcommit).performClick();
		assertTrue(ShadowToast.showedToast(sw.getString(com.R.string.switchloginserver_tcp_port_invalid)));
		assertFalse(sw.isFinishing());
		type(sw, R.id.et_changetcpport, port);
		// With a valid address and ports the screen finishes and the application's selected server
		// becomes 127.0.0.1.
		sw.findViewById(R.id.btn_ipcommit).performClick();
		assertTrue(sw.isFinishing());
		assertEquals("127.0.0.1", app.getSelectedSeverInfo().ip);
		File saved = new File(Environment.getExternalStorageDirectory(), "wh2007/ipsever.txt");
		// Choosing a server writes nothing yet; the file is only expected after a successful
		// login.
		assertFalse(saved.exists());
		submit("alice", "alice123");
		next(login, MainActivity.class, 10000);
		// The saved line joins its fields with ':' — a leading 0, the address, the UDP and TCP
		// ports (both the stub's port here) and a trailing 1.
		assertTrue(Files.readAllLines(saved.toPath()).contains("0:127.0.0.1:" + port + ":" + port + ":1"));
		// Calling the private loadSeverInfo re-reads the file, proving that the saved line reads
		// back to the same address and TCP port.
		ReflectionHelpers.callInstanceMethod(app, "loadSeverInfo");
		assertEquals("127.0.0.1", app.getSelectedSeverInfo().ip);
		assertEquals(server.getPort(), app.getSelectedSeverInfo().tport);
	}

	@Test
	public void accountLoginOpensHallWithWelcomeName() throws Exception {
		start(true);
		submit("alice", "alice123");
		MainActivity hall = next(login, MainActivity.class, 10000);
		// The welcome text and the display name are joined by a comma with no space; the stub
		// answers alice's login with the name Alice.
		assertEquals(hall.getString(com.R.string.act_main_welcome) + ",Alice",
				((TextView) hall.findViewById(R.id.tv_friendlyname)).getText().toString());
	}

	@Test
	public void loginFormErrors() throws Exception {
		start(true);
		// Empty account, then empty password, each gives its own message, and no conference client
		// is created by either press.
		assertEquals(login.getString(com.R.string.act_login_username_is_null), press("", "alice123"));
		assertEquals(login.getString(com.R.string.act_login_pwd_is_null), press("alice", ""));
		assertNull(app.getConfClient());
		// A wrong password does reach the server and comes back as the errFailed description.
		// Afterwards the Login button is visible again and the progress view gone, so the user can
		// retry.
		assertEquals(wherror.getErroDes(wherror.errFailed), press("alice", "nope"));
		assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.loginProgress).getVisibility());
	}

	@Test
	public void inviteCodeJoinsItsRoom() throws Exception {
		start(true);
		// Switches the form to invite-code mode: the account field takes the code and the password
		// field the name. The keep-password box becomes INVISIBLE, so it still holds its place in
		// the layout.
		login.findViewById(R.id.tv_change_login_type).performClick();
		assertEquals(View.INVISIBLE, login.findViewById(R.id.keep_password).getVisibility());
		submit("123456789", "Dave");
		next(login, MenuActivity.class, 10000);
		// The stub resolves code 123456789 to room 1004, and the typed name becomes the client's
		// friendly name.
		assertEquals(1004, app.getConfClient().getRoomId());
		assertEquals("Dave", app.getConfClient().getFriendname());
	}

	@Test
	public void badInviteCodesAreRefused() throws Exception {
		start(true);
		login.findViewById(R.id.tv_change_login_type).performClick();
		// Refused in order: a 5-digit code as invalid, and a code containing a letter as illegal,
		// both with the activity's own strings. A well-formed 9-digit code the stub doesn't know
		// returns the errRoomNotFound description.
		assertEquals(login.getString(com.R.string.act_login_invite_code_is_invalid), press("12345", "Dave"));
		assertEquals(login.getString(com.R.string.act_login_invite_code_is_illegal), press("12345678a", "Dave"));
		assertEquals(wherror.getErroDes(wherror.errRoomNotFound), press("987654321", "Dave"));
		// After each refusal the Login button is shown again, so the next press is possible.
		assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
	}

	@Test
	public void rememberedAccountLogsInByItselfNextTime() throws Exception {
		ActivityController<LoginActivity> first = start(true);
		type(login, R.id.et_account, "alice");
		type(login, R.id.et_password, "alice123");
		((CheckBox) login.findViewById(R.id.keep_password)).setChecked(true);
		// Both boxes are checked before Login. This is what makes the next launch fill in the form
		// and log in without any press.
		login.findViewById(R.id.antulogin).performClick();
		login.findViewById(R.id.btn_login).performClick();
		MainActivity hall = next(login, MainActivity.class, 10000);
		byte[] saved = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "wh2007/userinfo.txt").toPath());
		// The file never holds the account as plain ISO-8859-1 bytes, so it is checked by
		// decrypting with padDecrypt and the key built below.
		assertFalse(new String(saved, "ISO-8859-1").contains("alice"));
		// Key bytes are the text of WHMd5.getMD5ofBytes over the fixed string, with its length 14
		// passed explicitly. The plaintext is four fields joined by User_Info_Split: 1, 1, account
		// and password.
		byte[] key = new WHMd5().getMD5ofBytes("wanghuimeeting".getBytes(), 14).getBytes();
		assertEquals("1" + LoginActivity.User_Info_Split + "1" + LoginActivity.User_Info_Split + "alice"
				+ LoginActivity.User_Info_Split + "alice123", new String(WHRijndael.padDecrypt(key, saved, 16)));
		// Leaving the hall and destroying the first controller before building a new LoginActivity
		// stands in for a restart. The new screen must show the account, have the box ticked and
		// reach MainActivity with no click.
		hall.onBackPressed();
		first.pause().stop().destroy();
		ActivityController<LoginActivity> again = Robolectric.buildActivity(LoginActivity.class).setup();
		login = again.get();
		assertEquals("alice", ((EditText) login.findViewById(R.id.et_account)).getText().toString());
		assertTrue(((CheckBox) login.findViewById(R.id.antulogin)).isChecked());
		next(login, MainActivity.class, 10000);
	}

	@Test
	public void invitationTextOnStartJoinsItsRoom() throws Exception {
		app = MeetingTestSupport.startApp(server.getPort());
		// The clip is set before the login screen is built, so it is found while the screen
		// starts. Code 123456789 in the brackets leads to room 1004, as in inviteCodeJoinsItsRoom.
		clip(CLIP + "[T1C123456789K]");
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		next(login, MenuActivity.class, 10000);
		assertEquals(1004, app.getConfClient().getRoomId());
		// After the invitation is used, the clipboard's first item has empty text.
		assertFalse(((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().length() > 0);
	}

	@Test
	public void garbledInvitationTextIsIgnoredByLoginAndHall() throws Exception {
		app = MeetingTestSupport.startApp(server.getPort());
		// Reversed brackets plus a trailing space make text that doesn't parse as an invitation.
		// The ordinary login must go ahead, and the hall it opens must not be closed by the same
		// clip.
		clip(CLIP + "]T1C1001K[ ");
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submit("alice", "alice123");
		assertFalse(next(login, MainActivity.class, 10000).isFinishing());
	}

	@Test
	public void invitationTextOnResumeJoinsWithTypedAccount() throws Exception {
		ActivityController<LoginActivity> c = start(true);
		type(login, R.id.et_account, "bob");
		type(login, R.id.et_password, "bob123");
		// The clip changes between pause and resume, so it is found on resume. The join then uses
		// the account and password already typed.
		c.pause();
		// A T0 code for room 1002, followed by the MD5 text of "board" with its length 5 passed
		// explicitly.
		clip(CLIP + "[T0C1002K" + new WHMd5().getMD5ofBytes("board".getBytes(), 5) + "]");
		c.resume();
		next(login, MenuActivity.class, 10000);
		// Room 1002 is read from the room attributes here rather than from getRoomId as in the
		// other tests.
		assertEquals(1002, app.getConfClient().getRoomattr().getRoomId());
	}
}
