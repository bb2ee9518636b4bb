/*
 * Opens the app's main screens on a 360dp portrait device and checks two things. Each screen's
 * content must start below the status-bar tint. The meeting screen's top-bar controls must sit
 * left to right without overlapping or being cut off. The test logs in as alice with bob as a peer
 * and waits for the hall, then joins room 1001. It then checks the meeting screen and the chat and
 * more screens that the meeting screen opens.
 */
package com.zalsabex.wanghuimeeting;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.wh2007.whmeeting.R;
import com.zalsabex.wanghuimeeting.application.MeetingRoomApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** Title bars below the status-bar tint, and the meeting screen's top bar whole on a 360dp portrait screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TitleBarLayoutTest extends RoomTestBase {

	/** The screen's layout starts at or below the bottom of the plain tint views laid over the decor view. */
	private static void assertBelowTint(Activity a) {
		ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
		// Tint is the lowest bottom edge among decor children whose class is exactly View; layout
		// classes and subclasses are skipped. If no such child exists, tint stays 0 and the
		// assertion fails.
		int tint = 0;
		for (int i = 0; i < decor.getChildCount(); i++)
			if (decor.getChildAt(i).getClass() == View.class)
				tint = Math.max(tint, decor.getChildAt(i).getBottom());
		int[] at = new int[2];
		((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0).getLocationInWindow(at);
		// For example, a tint ending at 50 px passes a layout starting at 50 and fails one
		// starting at 0.
		assertTrue(a.getClass().getSimpleName() + " tint " + tint + ", layout at " + at[1], tint > 0 && at[1] >= tint);
	}

	@Test
	public void titleBarsShowWholeBelowTint() throws Exception {
		start();
		peer("bob", "bob123");
		// Waits for the hall activity that follows a successful login, with a limit of 10000.
		MainActivity hall = MeetingTestSupport.next(MeetingTestSupport.login("alice", "alice123"), MainActivity.class, 10000);
		assertBelowTint(hall);
		// Joins room 1001 through the application's conf client rather than the hall's UI, then
		// waits for the meeting screen.
		MeetingRoomApplication.getInstance().getConfClient().joinRoom(1001, "");
		MenuActivity menu = MeetingTestSupport.next(hall, MenuActivity.class, 10000);
		assertBelowTint(menu);
		// Holds the right edge of the previous control. The ids are listed in on-screen order, so
		// a control starting left of that edge means an overlap.
		int right = 0;
		for (int id : new int[] {R.id.btn_exit, R.id.tv_menutitle, R.id.ll_mode, R.id.cb_switchcarema, R.id.cb_voiceout}) {
			View v = menu.findViewById(id);
			int[] at = new int[2];
			v.getLocationInWindow(at);
			// Measuring with no limit gives the width the control asks for. A laid-out width at
			// least that large means it is not clipped.
			v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			// The title may be narrower than its text and only needs some width; every other
			// control must get its full wanted width.
			boolean whole = id == R.id.tv_menutitle ? v.getWidth() > 0 : v.getWidth() >= v.getMeasuredWidth();
			assertTrue(v.getResources().getResourceEntryName(id) + " at " + at[0] + " after " + right,
					at[0] >= right && whole);
			right = at[0] + v.getWidth();
		}
		// The last control must end inside the window, which is 720 px wide for 360dp at xhdpi.
		assertTrue(right <= menu.getWindow().getDecorView().getWidth());
		menu.findViewById(R.id.rl_chat).performClick();
		assertBelowTint(MeetingTestSupport.next(menu, ChatActivity.class, 5000));
		menu.findViewById(R.id.rl_more).performClick();
		assertBelowTint(MeetingTestSupport.next(menu, MoreActivity.class, 5000));
	}
}
