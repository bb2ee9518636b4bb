/*
 * Robolectric test that the app's launcher entry opens the login screen with its account, password
 * and login controls visible.
 */
package com.zalsabex.wanghuimeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.wh2007.whmeeting.R;
import com.zalsabex.wanghuimeeting.application.MeetingRoomApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherShowsLoginForm() throws Exception {
		// Confirms the test runs under the app's own Application class.
		assertTrue(RuntimeEnvironment.getApplication() instanceof MeetingRoomApplication);
		// Uses the manifest's launch intent rather than naming the activity, so it checks what the
		// launcher would really open.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull(launch);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so its views are inflated
		// before the checks.
		Activity login = Robolectric.buildActivity(cls, launch).setup().get();
		assertEquals(LoginActivity.class, login.getClass());
		assertEquals(View.VISIBLE, login.findViewById(R.id.et_account).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.et_password).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
	}
}
