/*
 * Shows nine video tiles, each paired with its own volume surface, and hands both sets to the host
 * activity. onCreate takes the activity as a MenuActivityCallback, so it must run first.
 * onCreateView then inflates the layout and collects the nine video surfaces and nine volume
 * surfaces into two lists in screen order. It passes both lists to setFragmentSurfacview. The host
 * later hides or shows the whole view through onFragmentChanged, and onDestroy empties the lists.
 * A private helper can instead build the same 3x3 grid in code from MediaLayout cells with
 * one-pixel separators.
 */
package com.zalsabex.wanghuimeeting.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.zalsabex.wanghuimeeting.bean.MenuActivityCallback;
import com.zalsabex.wanghuimeeting.views.MediaLayout;
import com.wh2007.whmeeting.R;

import java.util.ArrayList;

public class SurfaceViewNineScreenFragment extends Fragment implements
		IFragmentOp {
	/**
	 * Set in onCreate by casting the host activity, so the cast throws ClassCastException if the
	 * activity does not implement MenuActivityCallback.
	 */
	private MenuActivityCallback mMenuActivityCallback = null;
	private View mView ;

	private SurfaceView msfv_one = null;
	private SurfaceView msfv_two = null;
	private SurfaceView msfv_three = null;
	private SurfaceView msfv_four = null;
	private SurfaceView msfv_five = null;
	private SurfaceView msfv_six = null;
	private SurfaceView msfv_seven = null;
	private SurfaceView msfv_eight = null;
	private SurfaceView msfv_nine = null;

	private SurfaceView msfv_ninescreen01wave = null;
	private SurfaceView msfv_ninescreen02wave = null;
	private SurfaceView msfv_ninescreen03wave = null;
	private SurfaceView msfv_ninescreen04wave = null;
	private SurfaceView msfv_ninescreen05wave = null;
	private SurfaceView msfv_ninescreen06wave = null;
	private SurfaceView msfv_ninescreen07wave = null;
	private SurfaceView msfv_ninescreen08wave = null;
	private SurfaceView msfv_ninescreen09wave = null;
	/**
	 * These exact list objects are the ones handed to setFragmentSurfacview, and index i in both
	 * lists refers to the same screen cell.
	 */
	ArrayList<SurfaceView> mListSurfaceView = new ArrayList<SurfaceView>();
	ArrayList<SurfaceView> mListVolumeView = new ArrayList<SurfaceView>();
	
	public static final String TAG = "nine_screen_fragment";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity is already attached when onCreate runs, so getActivity is available here.
		mMenuActivityCallback = (MenuActivityCallback) getActivity();
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so no container layout params are applied to the root. The
		// fragment manager attaches the returned view.
		mView =  inflater.inflate(R.layout.fragment_surfaceviewnineroad, null);
	
		msfv_one = (SurfaceView) mView.findViewById(R.id.sfv_ninescreenview01);
		msfv_two = (SurfaceView) mView.findViewById(R.id.sfv_ninescreenview02);
		msfv_three = (SurfaceView) mView
				.findViewById(R.id.sfv_ninescreenview03);
		msfv_four = (SurfaceView) mView.findViewById(R.id.sfv_ninescreenview04);
		msfv_five = (SurfaceView) mView.findViewById(R.id.sfv_ninescreenview05);
		msfv_six = (SurfaceView) mView.findViewById(R.id.sfv_ninescreenview06);
		msfv_seven = (SurfaceView) mView
				.findViewById(R.id.sfv_ninescreenview07);
		msfv_eight = (SurfaceView) mView
				.findViewById(R.id.sfv_ninescreenview08);
		msfv_nine = (SurfaceView) mView.findViewById(R.id.sfv_ninescreenview09);
	
		msfv_ninescreen01wave = (SurfaceView) mView.findViewById(R.id.sfv_ninescreen01wave);
		msfv_ninescreen02wave = (SurfaceView) mView.findViewById(R.id.sfv_ninescreen02wave);
		msfv_ninescreen03wave = (SurfaceView) mView.findViewById(R.id.sfv_ninescreen03wave);
		msfv_ninescreen04wave = (SurfaceView) mView.findViewById(R.id.sfv_ninescreen04wave);
		msfv_ninescreen05wave = (SurfaceView) mView.findViewById(R.id.sfv_ninescreen05wave);
		msfv_ninescreen06wave = (SurfaceView) mView.findViewById(R.id.sfv_ninescreen06wave);
		msfv_ninescreen07wave = (SurfaceView) mView.findViewById(R.id.sfv_ninescreen07wave);
		msfv_ninescreen08wave = (SurfaceView) mView.findViewById(R.id.sfv_ninescreen08wave);
		msfv_ninescreen09wave = (SurfaceView) mView.findViewById(R.id.sfv_ninescreen09wave);
	
		// The list order is the screen order, 01 to 09. mListVolumeView is built in the same
		// order, so the same index pairs a video surface with its volume surface. Both lists are
		// emptied first, so a fresh inflation replaces the surfaces of an earlier view.
		mListSurfaceView.clear();
		mListVolumeView.clear();
		// The contains checks only skip an entry if two lookups return the same object, including
		// null for a missing id. In that case every later surface shifts down one index, and the
		// pairing with mListVolumeView breaks.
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
		if (!mListSurfaceView.contains(msfv_five)) {
			mListSurfaceView.add(msfv_five);
		}
		if (!mListSurfaceView.contains(msfv_six)) {
			mListSurfaceView.add(msfv_six);
		}
		if (!mListSurfaceView.contains(msfv_seven)) {
			mListSurfaceView.add(msfv_seven);
		}
		if (!mListSurfaceView.contains(msfv_eight)) {
			mListSurfaceView.add(msfv_eight);
		}
		if (!mListSurfaceView.contains(msfv_nine)) {
			mListSurfaceView.add(msfv_nine);
		}

		if (!mListVolumeView.contains(msfv_ninescreen01wave)) {
			mListVolumeView.add(msfv_ninescreen01wave);
		}
		if (!mListVolumeView.contains(msfv_ninescreen02wave)) {
			mListVolumeView.add(msfv_ninescreen02wave);
		}
		if (!mListVolumeView.contains(msfv_ninescreen03wave)) {
			mListVolumeView.add(msfv_ninescreen03wave);
		}
		if (!mListVolumeView.contains(msfv_ninescreen04wave)) {
			mListVolumeView.add(msfv_ninescreen04wave);
		}
		if (!mListVolumeView.contains(msfv_ninescreen05wave)) {
			mListVolumeView.add(msfv_ninescreen05wave);
		}
		if (!mListVolumeView.contains(msfv_ninescreen06wave)) {
			mListVolumeView.add(msfv_ninescreen06wave);
		}
		if (!mListVolumeView.contains(msfv_ninescreen07wave)) {
			mListVolumeView.add(msfv_ninescreen07wave);
		}
		if (!mListVolumeView.contains(msfv_ninescreen08wave)) {
			mListVolumeView.add(msfv_ninescreen08wave);
		}
		if (!mListVolumeView.contains(msfv_ninescreen09wave)) {
			mListVolumeView.add(msfv_ninescreen09wave);
		}

		// The host receives nine video and nine volume surfaces, index-aligned; the fourth
		// argument is passed as null.
		mMenuActivityCallback.setFragmentSurfacview(this, mListSurfaceView, mListVolumeView, null);
		return mView;
	}
	
	/**
	 * Appends three rows to llContent. Each row holds three MediaLayout cells with separators
	 * between them, and a separator follows each row except the last. Trace: for i=0..2 a row is
	 * created at i=0, cells 0 and 1 get a separator after them, and at i=2 the row is added plus a
	 * row separator; at i=8 the last row is added without one.
	 */
	private void initSurfaceView(LinearLayout llContent){
		LinearLayout corll = null;
		for(int i = 0;i<9;i++){
			// A new row starts at cells 0, 3 and 6; height 0 with weight 1 makes the three rows
			// share the parent's space equally.
			if(i%3==0){
				corll = new LinearLayout(getActivity());
				corll.setLayoutParams(new LinearLayout.LayoutParams(
					    LayoutParams.MATCH_PARENT, 0, 1));
			} 
			
			MediaLayout mlLayout = new MediaLayout(getActivity());
			// Appends to the same lists onCreateView fills, audio before video, so each cell's two
			// surfaces end up at the same index.
			mListVolumeView.add(mlLayout.getAudioSurfaceView());
			mListSurfaceView.add(mlLayout.getVideoSurfaceView());
			// Width 0 with weight 1 splits a row's width equally among its three cells.
			mlLayout.setLayoutParams(new LinearLayout.LayoutParams(
				    0, LayoutParams.MATCH_PARENT, 1));
			corll.addView(mlLayout);
			// Cells at i%3 of 0 and 1 get a one-pixel-wide, full-height separator after them; the
			// third cell of a row does not.
			if(i%3!=2){
				View hDivider = new View(getActivity());
				hDivider.setLayoutParams(new LinearLayout.LayoutParams(1,LayoutParams.MATCH_PARENT));
				hDivider.setBackgroundColor(Color.parseColor("#37BBF8"));
				corll.addView(hDivider);
			}
			
			// The row is complete after cells 2, 5 and 8, so only then is it added to llContent.
			if((i+1)%3==0){
				if(corll!=null){
					llContent.addView(corll);
				}
				// i<8 puts a one-pixel-tall separator between rows but none after the last row.
				if(i<8){
					View vDivider = new View(getActivity());
					vDivider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,1));
					vDivider.setBackgroundColor(Color.parseColor("#37BBF8"));
					llContent.addView(vDivider);
				}
			}
		}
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
	public void onDestroy() {
		// Empties both lists when the fragment is destroyed, so the lists no longer refer to this
		// fragment's surfaces.
		mListSurfaceView.clear();
		mListVolumeView.clear();
		
		super.onDestroy();
	}
	
	/**
	 * Setting is_show_other to true uses GONE, which removes the view from layout rather than just
	 * hiding it. mView is assigned in onCreateView, so this must only be called after that.
	 */
	public void onFragmentChanged(boolean is_show_other) {
		if(is_show_other)
			mView.setVisibility(View.GONE);
		else
			mView.setVisibility(View.VISIBLE);
	}
	public String getFragmentTag(){
		return TAG;
	}

}
