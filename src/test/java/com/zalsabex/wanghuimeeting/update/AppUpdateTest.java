/*
 * Runs the app's update check from start to finish against a local web server. Each test writes
 * appinfo.txt and/or an apk under a temporary folder, serves it on port 80 and opens
 * LoginActivity. It then joins the app's update thread and drains the main looper. The tests then
 * inspect the dialog, the file at wh2007/update/whmeeting.apk in external storage, and the
 * activity started when install is pressed. The tests treat 15 as the running version: 16 must be
 * offered and 15 must not.
 */
package com.zalsabex.wanghuimeeting.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.wh2007.whmeeting.R;
import com.zalsabex.wanghuimeeting.LoginActivity;
import com.zalsabex.wanghuimeeting.utils.WHCrashLog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import updatestub.UpdateServer;

/** The update check that LoginActivity starts, against the stand-in web server on port 80. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppUpdateTest {
	/**
	 * These bytes are never parsed as an archive. They are only compared byte for byte, and
	 * install() supplies the package info for that path directly.
	 */
	private static final byte[] APK = "PK new build 16".getBytes();
	/**
	 * Root of the files the server serves; JUnit deletes it after each test.
	 */
	@Rule public TemporaryFolder web = new TemporaryFolder();
	private UpdateServer server;
	private Application app;
	private File apk;

	@Before
	public void setUp() throws Exception {
		// External storage is reported mounted, so the download directory under
		// getExternalStorageDirectory can be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a fresh app per test: its crash log singleton would start its one thread again
		ReflectionHelpers.setStaticField(WHCrashLog.class, "mInstance", null);
		app = RuntimeEnvironment.getApplication();
		// Grants every permission the manifest requests, so the app's permission checks pass.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		// The download target that the tests compare, check for existence or measure.
		apk = new File(Environment.getExternalStorageDirectory(), "wh2007/update/whmeeting.apk");
	}

	@After
	public void tearDown() {
		// Server stays null when a test serves nothing.
		if (server != null) server.stop();
	}

	/** Serves appinfo.txt for version and the apk (each left out if null; no server if both are), opens the login screen. */
	private Activity login(Integer version, byte[] body) throws Exception {
		// The version goes in the first split-version pair and the description in the second. For
		// example, 16 gives "<split version>16</split version><split version>Faster login</split
		// version>", and install() expects "Faster login" as the dialog message.
		if (version != null) put("update/wh2007/appinfo.txt",
				("<split version>" + version + "</split version><split version>Faster login</split version>").getBytes());
		if (body != null) put("download/wh2007/whmeeting.apk", body);
		// With both arguments null nothing listens on port 80, which is the case that
		// missingServerLeavesNoDialogNorFile covers.
		if (version != null || body != null) {
			server = new UpdateServer(80, web.getRoot());
			server.start();
		}
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Reads the private update thread through mAppUpdate and waits up to 10 s. This lets the
		// check and download finish before any assertion runs.
		Thread worker = ReflectionHelpers.getField(ReflectionHelpers.getField(app, "mAppUpdate"), "mUpdateThread");
		worker.join(10000);
		// Runs what the worker posted to the main thread, such as showing the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		return login;
	}

	private void put(String path, byte[] data) throws Exception {
		// Every served file lives under soft/android/ in the web root.
		File f = new File(web.getRoot(), "soft/android/" + path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
	}

	/** Describes the downloaded apk as the system would parse it, then presses "install" in the dialog. */
	private Intent install(Activity login, String archiveSig) throws Exception {
		// The latest dialog must be the update dialog, shown while the login activity is its base
		// context.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertSame(login, ((ContextWrapper) dialog.getContext()).getBaseContext());
		assertEquals(login.getString(R.string.whappupdate_install_new_version),
				((TextView) dialog.findViewById(R.id.tv_edittitle)).getText().toString());
		assertEquals("Faster login", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
		PackageManager pm = app.getPackageManager();
		// The installed package gets one signature and the archive at the apk's path gets
		// archiveSig. Only equal signatures are expected to lead to an install intent.
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature("0a0b")};
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] {new Signature(archiveSig)};
		shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
		// Threads that exist before the click. Every thread that appears afterwards is joined, so
		// background work started by the commit button finishes before the result is read.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		dialog.findViewById(R.id.btn_roomdialogcommit).performClick();
		for (Thread t : Thread.getAllStackTraces().keySet()) if (!before.contains(t)) t.join(10000);
		// Null when no activity was started.
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToInstaller() throws Exception {
		Activity login = login(16, APK);
		// The download finishes before the dialog appears, and the file must match the served
		// bytes exactly.
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
		Intent it = install(login, "0a0b");
		// The installer is reached through ACTION_VIEW on the file's URI with the package-archive
		// MIME type.
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals(Uri.fromFile(apk), it.getData());
		assertEquals("application/vnd.android.package-archive", it.getType());
	}

	@Test
	public void apkSignedByOthersIsNotInstalled() throws Exception {
		// "0c0d" differs from the installed "0a0b", so no activity may be started.
		assertNull(install(login(16, APK), "0c0d"));
	}

	@Test
	public void sameVersionDownloadsNothing() throws Exception {
		// Version 15 is not newer, so there is no dialog and the apk is never fetched.
		login(15, APK);
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(!apk.exists());
	}

	@Test
	public void missingApkLeavesNoDialogNorBytes() throws Exception {
		// The version is offered but the apk is not served. File.length gives 0 both for a missing
		// file and an empty one, so either passes.
		login(16, null);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(0, apk.length());
	}

	@Test
	public void missingServerLeavesNoDialogNorFile() throws Exception {
		// Nothing is served and no server runs.
		login(null, null);
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(!apk.exists());
	}
}
