/*
 * Shows one full-screen video surface and also places a small floating video window over other
 * windows through the WindowManager. onCreateView inflates the fragment layout and a separate
 * float layout. Video and volume surfaces go into two lists: the full-screen pair at index 0 and
 * the floating pair at index 1. The floating surfaces start hidden, and initFloatWindow sizes and
 * adds the float window. The float view lives outside the fragment's hierarchy, so onCreateView
 * removes any earlier one and onDestroy removes the current one.
 */
package com.zalsabex.wanghuimeeting.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.zalsabex.wanghuimeeting.application.MeetingRoomApplication;
import com.zalsabex.wanghuimeeting.bean.MenuActivityCallback;
import com.wh2007.whmeeting.R;

import java.util.ArrayList;

public class SurfaceviewFullScreenFragment extends Fragment implements IFragmentOp {
	public static final String TAG = "full_screen_fragment"; 
	
	private View mView ;
	private MeetingRoomApplication mApp = null;

	private MenuActivityCallback mMenuActivityCallback = null;
	private WindowManager mWinManger = null;
	private LayoutParams mWMParams = null;
	/**
	 * Holds the float window's root view. It is added to mWinManger by initFloatWindow and must be
	 * removed from it explicitly.
	 */
	private ViewGroup mFloatView = null;
	
	private SurfaceView msfv_fullscreen = null;
	private SurfaceView mSurfaceviewSuspend = null;
	private SurfaceView mSurfaceviewSuspendwave = null;
	private SurfaceView msfv_fullwave = null;
	ArrayList<SurfaceView> mListSurfaceView = new ArrayList<SurfaceView>();
	ArrayList<SurfaceView> mListVolumeView = new ArrayList<SurfaceView>();
	private boolean mFloatViewState = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mMenuActivityCallback = (MenuActivityCallback) getActivity();
		mApp = (MeetingRoomApplication) getActivity().getApplication();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_surfaceview_fullscreen, null);
		// Removes the float window left by an earlier view creation so it is not left on screen
		// when a new one is inflated.
		if (mWinManger != null && mFloatView != null) {
			mWinManger.removeView(mFloatView);
		}
		mListSurfaceView.clear();
		mListVolumeView.clear();
		// The float view is inflated with the application context because it is attached to the
		// WindowManager rather than to the activity's views.
		mFloatView = (ViewGroup) View.inflate(mApp.getApplicationContext(),
				R.layout.video_float_window, null);	

		msfv_fullscreen = (SurfaceView) mView.findViewById(R.id.sfv_full);
		mSurfaceviewSuspend = (SurfaceView) mFloatView
				.findViewById(R.id.sfv_suspend);
		mListSurfaceView.add(msfv_fullscreen);
		mListSurfaceView.add(mSurfaceviewSuspend);

		msfv_fullwave = (SurfaceView) mView.findViewById(R.id.sfv_fullwave);
		mSurfaceviewSuspendwave = (SurfaceView) mFloatView
				.findViewById(R.id.sfv_suspendwave);
		mListVolumeView.add(msfv_fullwave);
		mListVolumeView.add(mSurfaceviewSuspendwave);
		
		// The floating surfaces start GONE, so the overlay shows nothing until other code makes
		// them visible.
		mSurfaceviewSuspend.setVisibility(View.GONE);
		mSurfaceviewSuspendwave.setVisibility(View.GONE);
		
		initFloatWindow();
		mMenuActivityCallback.setFragmentSurfacview(this, mListSurfaceView, mListVolumeView, null);
		return mView;
	}

	@Override
	public void onDestroy() {
		// Relies on onCreateView and initFloatWindow having run, since they set mWinManger,
		// mFloatView and both suspend surfaces.
		mSurfaceviewSuspendwave.setVisibility(View.GONE);
		mSurfaceviewSuspend.setVisibility(View.GONE);
		mWinManger.removeView(mFloatView);
		mListSurfaceView.clear();
		mListVolumeView.clear();
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Builds overlay params and adds mFloatView to the window manager. With gravity TOP|LEFT, x
	 * and y are offsets from the top-left corner. On a 1080x1920 display: height 1920/5=384, width
	 * 384*3/4=288, x=1080*9/10-288=684, y=1920*5/6-384=1216. So the window's bottom-right corner
	 * sits at 90% of the width and 5/6 of the height.
	 */
	public void initFloatWindow() {
		mWinManger = (WindowManager) mApp.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		mWMParams = new LayoutParams();
		mWMParams.type = LayoutParams.TYPE_SYSTEM_OVERLAY;
		mWMParams.format = PixelFormat.TRANSPARENT;
		// FLAG_NOT_TOUCH_MODAL passes touches outside the window to windows behind it.
		// FLAG_NOT_FOCUSABLE keeps key focus away from it, and FLAG_LAYOUT_NO_LIMITS allows it to
		// extend past the screen edges.
		mWMParams.flags = LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| LayoutParams.FLAG_NOT_TOUCH_MODAL
				| LayoutParams.FLAG_NOT_FOCUSABLE;
		mWMParams.gravity = Gravity.TOP | Gravity.LEFT;

		Display currentDisplay = mWinManger.getDefaultDisplay();

		int WIDTH = currentDisplay.getWidth();
		int HEIGHT = currentDisplay.getHeight();

		mWMParams.height = HEIGHT / 5;
		mWMParams.width = mWMParams.height * 3 / 4;

		mWMParams.x = WIDTH * 9 / 10 - mWMParams.width;
		mWMParams.y = HEIGHT * 5 / 6 - mWMParams.height;
		mWinManger.addView(mFloatView, mWMParams);
	}
	
	/**
	 * Only the fragment's own view is hidden; the float window in mWinManger is not affected.
	 */
	public void onFragmentChanged(boolean is_show_other){
		if(is_show_other)
			mView.setVisibility(View.GONE);
		else
			mView.setVisibility(View.VISIBLE);
	}
	
	public String getFragmentTag(){
		return TAG;
	}
	
}
