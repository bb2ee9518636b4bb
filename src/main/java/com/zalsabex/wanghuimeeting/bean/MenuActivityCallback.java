/*
 * Contract through which fragments and the attendee screen call back into the menu activity. They
 * report resume events and hand over their lists of surface views. They also ask it to browse or
 * control video for a user. browseVideo takes a MenuActivity.BrowseInfoCallBack and returns an
 * int, as does browseVideoCheck for a user id and effect.
 */
package com.zalsabex.wanghuimeeting.bean;

import android.support.v4.app.Fragment;
import android.view.SurfaceView;

import com.zalsabex.wanghuimeeting.AttendeeActivity;
import com.zalsabex.wanghuimeeting.MenuActivity;

import java.util.ArrayList;

public interface MenuActivityCallback {
	public void fragmentOnResume(Fragment fragment);

	public void setFragmentSurfacview(Fragment fragment,
			ArrayList<SurfaceView> allActivatedVideoViews,
			ArrayList<SurfaceView> onlyVideoViews,
			ArrayList<SurfaceView> mActivatedAttenders);

	public void browseVideoInSingleViewLoop();

	public void browseVideoInSingleView(long userId, byte isCollect);

	public int browseVideo(long userId, int effect,
			MenuActivity.BrowseInfoCallBack browseInfoCallBack);

	public void controlVideo();

	public int browseVideoCheck(long usrId, int effect);

	public void OnCreateAttenderActivity(AttendeeActivity mAttendeeActivity);

	public void onApplicationResume();
}
