/*
 * Shows four video tiles, each paired with a volume surface, and hands both sets to the host
 * activity. onCreate casts the activity to MenuActivityCallback and keeps the application object.
 * onCreateView inflates the layout, fills the two lists in order one to four, and passes them to
 * setFragmentSurfacview. onFragmentChanged hides or shows the root view, and onDestroy empties the
 * lists.
 */
package com.zalsabex.wanghuimeeting.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.zalsabex.wanghuimeeting.application.MeetingRoomApplication;
import com.zalsabex.wanghuimeeting.bean.MenuActivityCallback;
import com.wh2007.whmeeting.R;

import java.util.ArrayList;

public class SurfaceviewFourRoadFragment extends Fragment implements
		IFragmentOp {
	public static final String TAG = "four_road_fragment";
	
	private MenuActivityCallback mMenuActivityCallback = null;
	private MeetingRoomApplication mApp = null;
	private View mView ;

	private SurfaceView msfv_one = null;
	private SurfaceView msfv_two = null;
	private SurfaceView msfv_three = null;
	private SurfaceView msfv_four = null;
	/**
	 * Index i in mListSurfaceView and mListVolumeView refers to the same tile; these list objects
	 * are the ones passed to the callback.
	 */
	ArrayList<SurfaceView> mListSurfaceView = new ArrayList<SurfaceView>();
	ArrayList<SurfaceView> mListVolumeView = new ArrayList<SurfaceView>();

	private SurfaceView msfv_onewave = null;
	private SurfaceView msfv_twowave = null;
	private SurfaceView msfv_threewave = null;
	private SurfaceView msfv_fourwave = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The cast throws ClassCastException if the host activity does not implement
		// MenuActivityCallback.
		mMenuActivityCallback = (MenuActivityCallback) getActivity();
		mApp = (MeetingRoomApplication) getActivity().getApplication();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Logs a wall-clock timestamp each time the view is created, which is useful for timing
		// view creation.
		Log.e("surfacenie", "onCreateView time="+System.currentTimeMillis());
		mView = inflater.inflate(R.layout.fragment_surfaceviewfour, null);
		msfv_one = (SurfaceView) mView.findViewById(R.id.sfv_one);
		msfv_two = (SurfaceView) mView.findViewById(R.id.sfv_two);
		msfv_three = (SurfaceView) mView.findViewById(R.id.sfv_three);
		msfv_four = (SurfaceView) mView.findViewById(R.id.sfv_four);			
		

		msfv_onewave = (SurfaceView) mView.findViewById(R.id.sfv_onewave);
		msfv_twowave = (SurfaceView) mView.findViewById(R.id.sfv_twowave);
		msfv_threewave = (SurfaceView) mView
				.findViewById(R.id.sfv_threewave);
		msfv_fourwave = (SurfaceView) mView.findViewById(R.id.sfv_fourwave);
		// Both lists are cleared before filling, so a recreated view replaces the earlier surfaces
		// instead of appending after them.
		mListSurfaceView.clear();
		mListVolumeView.clear();

		// The contains checks skip a surface only when the same object, including null for a
		// missing id, was already added; the later entries then shift down and lose their pairing.
		if (!mListSurfaceView.contains(msfv_one)) {
			mListSurfaceView.add(msfv_one);
		}
		if (!mListSurfaceView.contains(msfv_two)) {
			mListSurfaceView.add(msfv_two);
		}
		if (!mListSurfaceView.contains(msfv_three)) {
			mListSurfaceView.add(msfv_three);
		}
		if (!mListSurfaceView.contains(msfv_four)) {
			mListSurfaceView.add(msfv_four);
		}

		if (!mListVolumeView.contains(msfv_onewave)) {
			mListVolumeView.add(msfv_onewave);
		}
		if (!mListVolumeView.contains(msfv_twowave)) {
			mListVolumeView.add(msfv_twowave);
		}
		if (!mListVolumeView.contains(msfv_threewave)) {
			mListVolumeView.add(msfv_threewave);
		}
		if (!mListVolumeView.contains(msfv_fourwave)) {
			mListVolumeView.add(msfv_fourwave);
		}

		// Delivers four index-aligned video and volume surfaces; the fourth argument is null.
		mMenuActivityCallback.setFragmentSurfacview(this, mListSurfaceView, mListVolumeView, null);
		return mView;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		mListSurfaceView.clear();
		mListVolumeView.clear();
		super.onDestroy();
	}

	
	/**
	 * GONE removes the view from layout; mView exists only after onCreateView, so callers must
	 * wait for it.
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
