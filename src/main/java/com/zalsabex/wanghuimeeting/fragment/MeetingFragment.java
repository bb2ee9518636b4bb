/*
 * Builds the video-tile layout of a meeting screen inside a fragment and hands the resulting
 * SurfaceViews to the hosting activity. The arguments bundle supplies orientation, layout mode and
 * stream count; onActivityCreated passes them to updateViews, which rebuilds everything from
 * scratch on each call. The recreate helpers nest LinearLayouts and MediaLayout tiles under the
 * root RelativeLayout and append each tile's audio, video and name surfaces to three parallel
 * lists, so one index refers to the same tile in all three. In two-stream unfair mode the second
 * tile is shown in a system overlay window, which clearViews removes again.
 */
package com.zalsabex.wanghuimeeting.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.base.customview.WHScreenShareView;
import com.zalsabex.wanghuimeeting.application.MeetingRoomApplication;
import com.zalsabex.wanghuimeeting.bean.MenuActivityCallback;
import com.zalsabex.wanghuimeeting.views.MediaLayout;
import com.wh2007.whmeeting.R;

import java.util.ArrayList;

/**
 * The hosting activity must implement MenuActivityCallback, and the fragment must be given an
 * arguments bundle before its view is created.
 */
public class MeetingFragment extends Fragment {
	public static final String TAG = "meeting_fragment";
	private Context mContext = null;
	
	/**
	 * Receives the three surface lists after every rebuild; set in onAttach.
	 */
	private MenuActivityCallback mMenuActivityCallback = null;
	//会议视频显示SurfaceView
	private ArrayList<SurfaceView> mListSurfaceView = new ArrayList<SurfaceView>();
	//音量surfaceview
	private ArrayList<SurfaceView> mListVolumeView = new ArrayList<SurfaceView>();
	//名称surfaceview
	private ArrayList<SurfaceView> mListNameView = new ArrayList<SurfaceView>();
	/**
	 * Root view inflated from fragment_meeting; mRlRoot is the container every rebuild empties and
	 * refills.
	 */
	private View mView = null;
	/**
	 * Per-rebuild container holding all tiles; null until the first updateViews, which is why
	 * hideAllViews checks it.
	 */
	private LinearLayout mLlContent = null;
	/**
	 * Root of the floating overlay window; non-null only while that window is added, so
	 * clearFloatWindow can tell whether there is anything to remove.
	 */
	private LinearLayout mLlFloat = null;
	
	/**
	 * Kept so clearFloatWindow can remove the overlay from the same WindowManager that added it.
	 */
	private WindowManager mWinManger;  
	//声明一个WindowManager.LayoutParams 对象以便使用  
	private LayoutParams mWMParams;  
	
	private RelativeLayout mRlRoot = null;
	private boolean mIsLand = false;		//视频是否横着显示
	private int mCurrentMode = 1;			//当前视频显示模式1-公平,2-非公平,3-共享
	/**
	 * Requested stream count; updateViews caps it per mode before building tiles.
	 */
	private int mViewCount = 1;
	public static final int MODE_FAIR = 1;
	public static final int MODE_UNFAIR = 2;
	public static final int MODE_SHARE = 3;
	public static final int MODE_DEFAULT = MODE_FAIR;
	
	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException if the activity does not implement MenuActivityCallback.
		mMenuActivityCallback = (MenuActivityCallback) activity;
		mContext = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only reads arguments and inflates here; tiles are built later in onActivityCreated, once
		// getActivity() is available for creating child views.
		mView = initView(inflater);
		return mView;
	}
	
	public View initView(LayoutInflater inflater)
	{
		mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_meeting, null);
		mRlRoot = (RelativeLayout) mView.findViewById(R.id.rl_root);
		
		// getArguments() must not be null, otherwise the next line throws; missing keys fall back
		// to portrait, MODE_FAIR and a single stream.
		Bundle bundle = getArguments();
		mIsLand = bundle.getBoolean("isLand", false);
		mCurrentMode = bundle.getInt("mode", MODE_DEFAULT);
		mViewCount = bundle.getInt("count", 1);
		
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Builds the initial layout from the values read in initView.
		updateViews(mIsLand, mCurrentMode, mViewCount);
	}

	@Override
	public void onStop() {
		// Stopping tears down all tiles and the overlay window, so a later restart needs another
		// updateViews call to rebuild them.
		clearViews();
		super.onStop();
	}
	
	public void clearViews()
	{
		// Hides the old content before the root's children are removed.
		hideAllViews();
		
		// The lists are emptied before any rebuild so new tiles start again at index 0 and stay
		// aligned across the three lists.
		mListSurfaceView.clear();
		mListVolumeView.clear();
		mListNameView.clear();
		mRlRoot.removeAllViews();
		clearFloatWindow();
	}

	public void hideAllViews()
	{
		if(mLlContent != null)
		{
			mLlContent.setVisibility(View.INVISIBLE);
		}
	}
	
	public void requestFocusForRoot()
	{
		// requestFocusFromTouch also takes focus while the device is in touch mode, where
		// requestFocus alone may not succeed.
		mRlRoot.requestFocus();
		mRlRoot.requestFocusFromTouch();
	}
	
	/**
	 * 
	 * @param isLand 视频是否横着显示
	 * @param viewMode 布局模式
	 * @param viewCount 视频总数
	 */
	public void updateViews(boolean isLand, int viewMode, int viewCount)
	{
		// Stores the new settings so later code sees the layout that is actually shown.
		mIsLand = isLand;
		mCurrentMode = viewMode;
		mViewCount = viewCount;
		// Removes every previous tile and the overlay before building new ones.
		clearViews();
		mLlContent = new LinearLayout(getActivity());
		mLlContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)); 
		mRlRoot.addView(mLlContent);
		
		switch(viewMode)
		{
			case MODE_FAIR:
			{
				int max_mode = 6;			//公平模式最多支持6个
				// Fair mode shows at most 6 tiles: a count of 9 becomes 6, and extra streams get
				// no surface.
				int modeCount = (viewCount > max_mode) ? max_mode : viewCount;
				recreateSurfaceViewsFair(mLlContent, isLand, modeCount);
				break;
			}
			
			case MODE_UNFAIR:
			{
				int max_mode = 5;			//非公平模式最多支持5个
				int modeCount = (viewCount > max_mode) ? max_mode : viewCount;
				recreateSurfaceViewsUnfair(mRlRoot, mLlContent, isLand, modeCount);
				break;
			}
			
			case MODE_SHARE:
				recreateSurfaceViewShare(mLlContent);
				break;
				
			// Unknown modes fall back to the fair layout without capping the count.
			default:
				recreateSurfaceViewsFair(mLlContent, isLand, viewCount);
				break;
		}
		
		// Runs after all tiles are built so the callback gets complete lists; in share mode only
		// the video list has an entry, and the volume and name lists stay empty.
		mMenuActivityCallback.setFragmentSurfacview(this, mListSurfaceView, mListVolumeView, mListNameView);
	}
	
	private void recreateSurfaceViewShare(LinearLayout llContent)
	{
		WHScreenShareView selfContent = new WHScreenShareView(getActivity());
		// The share view is the only surface in share mode, so it is index 0 in the video list.
		mListSurfaceView.add(selfContent);
		selfContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		llContent.addView(selfContent);
	}
	
	/**
	 * Chooses a grid by count: 0–2 as one strip, 3–4 as a two-by-two grid, 6 as two rows, and 5
	 * (the else branch) as a fuller row over a shorter one.
	 */
	private void recreateSurfaceViewsFair(LinearLayout llContent, boolean isLand, int viewCount)
	{		
		if(viewCount < 3)
		{
			// In portrait the one or two tiles are stacked vertically, because recreateSurfaceMax3
			// treats a true flag as vertical stacking; in landscape they sit side by side.
			recreateSurfaceMax3(isLand ? false : true, llContent, viewCount);
		}
		else if(viewCount < 5)
		{
			recreateSurfaceMax4(llContent, viewCount);
		}
		else if(viewCount > 5)
		{
			// Six tiles: landscape uses two equal rows of three, while portrait uses a two-by-two
			// grid with weight 2 over a row of two with weight 1, giving 4 + 2 = 6.
			if(isLand)
			{
				llContent.setOrientation(LinearLayout.VERTICAL);
				LinearLayout upContent = new LinearLayout(getActivity());
				LinearLayout downContent = new LinearLayout(getActivity());
				upContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
				downContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
				
				recreateSurfaceMax3(false, upContent, 3);
				recreateSurfaceMax3(false, downContent, 3);			
				
				View divider = new View(getActivity());  
				divider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));  
		        divider.setBackgroundColor(Color.parseColor("#37BBF8"));
				
				llContent.addView(upContent);
				llContent.addView(divider);
				llContent.addView(downContent);
			}
			else
			{
				llContent.setOrientation(LinearLayout.VERTICAL);
				LinearLayout upContent = new LinearLayout(getActivity());
				LinearLayout downContent = new LinearLayout(getActivity());
				upContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 2));
				downContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
				downContent.setGravity(Gravity.CENTER_HORIZONTAL);
				
				recreateSurfaceMax4(upContent, 4);
				recreateSurfaceMax3(false, downContent, 2);
				
				View divider = new View(getActivity());  
				divider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));  
		        divider.setBackgroundColor(Color.parseColor("#37BBF8"));  
				
				llContent.addView(upContent);
				llContent.addView(divider);
				llContent.addView(downContent);
			}
		}
		else
		{
			if(isLand)
			{
				llContent.setOrientation(LinearLayout.VERTICAL);
				LinearLayout upContent = new LinearLayout(getActivity());
				LinearLayout downContent = new LinearLayout(getActivity());
				upContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
				downContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
				
				DisplayMetrics dm = getResources().getDisplayMetrics();  
		        int devWidth = dm.widthPixels;
		        
				recreateSurfaceMax3(false, upContent, 3);
				// Lower tiles get a fixed width of a third of the screen so they line up with the
				// three upper tiles; on a 1920-pixel-wide screen each lower tile is 640 pixels
				// wide and the row is centered by recreateSurfaceMax3.
				recreateSurfaceMax3(false, downContent, 2, devWidth/3);			
				
				View divider = new View(getActivity());  
				divider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));  
		        divider.setBackgroundColor(Color.parseColor("#37BBF8"));
				
				llContent.addView(upContent);
				llContent.addView(divider);
				llContent.addView(downContent);
			}
			else
			{
				llContent.setOrientation(LinearLayout.VERTICAL);
				LinearLayout upContent = new LinearLayout(getActivity());
				LinearLayout downContent = new LinearLayout(getActivity());
				upContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 2));
				downContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
				downContent.setGravity(Gravity.CENTER_HORIZONTAL);
				
				recreateSurfaceMax4(upContent, 4);
				
				DisplayMetrics dm = getResources().getDisplayMetrics();  
		        int devWidth = dm.widthPixels;
				
				// Fifth portrait tile: half the screen width, centered below the two-by-two grid.
				MediaLayout downLayout = new MediaLayout(getActivity());
				mListVolumeView.add(downLayout.getAudioSurfaceView());
				mListSurfaceView.add(downLayout.getVideoSurfaceView());
				mListNameView.add(downLayout.getNameSurfaceView());
				downLayout.setLayoutParams(new LinearLayout.LayoutParams(devWidth/2, LayoutParams.MATCH_PARENT));
				downContent.addView(downLayout);
				
				View divider = new View(getActivity());  
				divider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));  
		        divider.setBackgroundColor(Color.parseColor("#37BBF8"));  
				
				llContent.addView(upContent);
				llContent.addView(divider);
				llContent.addView(downContent);
			}
		}
	}
	
	/**
	 * Unfair mode gives the first stream a large main area; for more than two streams the rest go
	 * into a strip along the short side, and for two streams the second goes into a floating
	 * window.
	 */
	private void recreateSurfaceViewsUnfair(RelativeLayout rlContent, LinearLayout llContent, boolean isLand, int viewCount)
	{		
		LinearLayout otherContent = null;	//其它视频区域
		MediaLayout floatView = null;
		
		DisplayMetrics dm = getResources().getDisplayMetrics();  
	    int devWidth = dm.widthPixels;
	    int devHeight = dm.heightPixels;
	    
		if(viewCount > 2)
		{
			LinearLayout mainContent = new LinearLayout(getActivity());
			otherContent = new LinearLayout(getActivity());	//其它视频区域
			
			// Landscape places the main area left of a strip on the right, while portrait places
			// it above a strip at the bottom; the main area's weight of 1 takes whatever space the
			// strip leaves.
			llContent.setOrientation(isLand ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
			mainContent.setLayoutParams(new LinearLayout.LayoutParams(isLand ? 0 : LayoutParams.MATCH_PARENT, isLand ? LayoutParams.MATCH_PARENT : 0, 1));
			// The strip thickness is derived from the side across which its tiles are laid out:
			// for 4 streams on a portrait screen 1080 pixels wide it is 1080/3 = 360, so three
			// roughly 360-pixel square tiles fit; for 3 streams it is half the side.
			int sideLength = isLand ? devHeight: devWidth;
			int sideShort = 0;
			if(viewCount == 5)
			{
				// Five streams put a two-by-two grid in the strip, sized at 9/16 of the side: 1080
				// * 0.5625 = 607.5, truncated to 607.
				sideShort = (int) (sideLength * 0.5625);
			}
			else
			{
				sideShort = sideLength / (viewCount - 1);
			}
			otherContent.setLayoutParams(new LinearLayout.LayoutParams(isLand ? sideShort : LayoutParams.MATCH_PARENT, isLand ? LayoutParams.MATCH_PARENT: sideShort));
			
			View vDivider = new View(getActivity());  
			vDivider.setLayoutParams(new LinearLayout.LayoutParams(isLand ? 1 : LayoutParams.MATCH_PARENT, isLand ? LayoutParams.MATCH_PARENT : 1));  
			vDivider.setBackgroundColor(Color.parseColor("#37BBF8"));  
			
			// The big tile is added first, so the main stream is index 0 in all three lists.
			MediaLayout bigContent = new MediaLayout(getActivity());
			mListVolumeView.add(bigContent.getAudioSurfaceView());
			mListSurfaceView.add(bigContent.getVideoSurfaceView());
			mListNameView.add(bigContent.getNameSurfaceView());
			bigContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mainContent.addView(bigContent);
			
			llContent.addView(mainContent);
			llContent.addView(vDivider);
			llContent.addView(otherContent);
		}

		switch(viewCount)
		{
			case 2:
			{
				// Without a break this falls into case 1, so two streams build the full-screen
				// tile plus a floating tile.
				floatView = new MediaLayout(getActivity());
				floatView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
			case 1:
			{				
				// The local stream's tile fills the content area and is index 0; in two-stream
				// mode the floating tile follows at index 1.
				MediaLayout selfContent = new MediaLayout(getActivity());
				mListVolumeView.add(selfContent.getAudioSurfaceView());
				mListSurfaceView.add(selfContent.getVideoSurfaceView());
				mListNameView.add(selfContent.getNameSurfaceView());
				selfContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				llContent.addView(selfContent);
				
				//两路视频时，另一路显示在悬浮窗中
				if (floatView != null)
				{
					mListVolumeView.add(floatView.getAudioSurfaceView());
					mListSurfaceView.add(floatView.getVideoSurfaceView());
					mListNameView.add(floatView.getNameSurfaceView());
					
					mLlFloat = new LinearLayout(getActivity());
					mLlFloat.setLayoutParams(new RelativeLayout.LayoutParams(isLand ? devHeight/2 : devWidth/3, isLand ? devHeight/2 : devWidth / 3));
					mLlFloat.setPadding(1, 1, 1, 1);	//为了显示边框
					mLlFloat.setBackgroundColor(Color.parseColor("#37BBF8"));
					mLlFloat.addView(floatView);
					// The window size comes from these arguments, because the
					// WindowManager.LayoutParams given to addView are what the window manager
					// applies to the overlay.
					recreateFloatWindow(isLand ? devHeight/3 : devWidth/3, isLand ? devHeight/3 : devWidth / 3);
				}
				break;
			}
			case 3:
			case 4:
			{
				// otherContent is non-null here because counts of 3 or more went through the block
				// above; the other streams are laid along the strip, vertically in landscape.
				recreateSurfaceMax3(isLand, otherContent, (viewCount - 1));
				break;
			}
			case 5:
			{
				recreateSurfaceMax4(otherContent, (viewCount - 1));
				break;
			}
		}
	}
	
	private void recreateSurfaceMax3(boolean isLand, LinearLayout llContent, int viewCount)
	{
		recreateSurfaceMax3(isLand, llContent, viewCount, 0);
	}
	
	/**
	 * Lays out up to three tiles in a row, or in a column when isLand is true, with a 1-pixel
	 * divider between neighbours; counts above 3 add nothing at all.
	 */
	private void recreateSurfaceMax3(boolean isLand, LinearLayout llContent, int viewCount, int width)
	{
		if(viewCount > 3)
		{
			return;
		}
		llContent.setOrientation(isLand ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		llContent.setGravity(Gravity.CENTER);
		
		for(int i = 0; i < viewCount; i++)
		{
			MediaLayout mediaLayout = new MediaLayout(getActivity());
			mListVolumeView.add(mediaLayout.getAudioSurfaceView());
			mListSurfaceView.add(mediaLayout.getVideoSurfaceView());
			mListNameView.add(mediaLayout.getNameSurfaceView());
			// A fixed width is used only for one or two tiles with a positive width; otherwise
			// each tile gets weight 1, so three tiles split the space into equal thirds.
			if(viewCount < 3 && width > 0)
			{
				mediaLayout.setLayoutParams(new LinearLayout.LayoutParams(isLand ? LayoutParams.MATCH_PARENT : width, isLand ? width : LayoutParams.MATCH_PARENT));
				llContent.addView(mediaLayout);
			}
			else
			{
				mediaLayout.setLayoutParams(new LinearLayout.LayoutParams(isLand ? LayoutParams.MATCH_PARENT : 0, isLand ? 0 : LayoutParams.MATCH_PARENT, 1));
				llContent.addView(mediaLayout);
			}
			
			// Dividers go only between tiles, so three tiles get two dividers.
			if(i < (viewCount - 1))
			{			
				View vDivider = new View(getActivity());  
				vDivider.setLayoutParams(new LinearLayout.LayoutParams(isLand ? LayoutParams.MATCH_PARENT: 1, isLand ? 1 : LayoutParams.MATCH_PARENT));  
				vDivider.setBackgroundColor(Color.parseColor("#37BBF8"));     
				llContent.addView(vDivider);
			}
		}
	}
	
	/**
	 * Lays out up to four tiles in rows of two, with a horizontal divider between rows; counts
	 * above 4 add nothing at all.
	 */
	private void recreateSurfaceMax4(LinearLayout llContent, int viewCount)
	{
		if(viewCount > 4)
		{
			return;
		}
		View ll_divider = null;
		LinearLayout ll_content = null;
		MediaLayout mediaLayout = null;
		llContent.setOrientation(LinearLayout.VERTICAL);
		for(int i = 0; i < viewCount; i++)
		{
			// Even indices start a new row, so tiles 0 and 1 share the first row and tiles 2 and 3
			// the second.
			if(i % 2 == 0)
			{
				ll_content = new LinearLayout(getActivity());
				ll_content.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
				ll_content.setOrientation(LinearLayout.HORIZONTAL);
				ll_content.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			
			mediaLayout = new MediaLayout(getActivity());
			mListVolumeView.add(mediaLayout.getAudioSurfaceView());
			mListSurfaceView.add(mediaLayout.getVideoSurfaceView());
			mListNameView.add(mediaLayout.getNameSurfaceView());
			//特殊情况处理
			if(viewCount == 3 && i == 2)
			{
				DisplayMetrics dm = getResources().getDisplayMetrics();  
		        int devWidth = dm.widthPixels;
				mediaLayout.setLayoutParams(new LinearLayout.LayoutParams((devWidth/2), LayoutParams.MATCH_PARENT));
			}
			else
			{
				mediaLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			}
			
			ll_content.addView(mediaLayout);
			
			// A vertical divider follows the first tile of each row, except the lone third tile,
			// which has no neighbour.
			if((i % 2 != 1) && !((viewCount == 3 && i == 2)))
			{
				ll_divider = new View(getActivity());
				ll_divider.setLayoutParams(new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT));
	            ll_divider.setBackgroundColor(Color.parseColor("#37BBF8"));  
	            ll_content.addView(ll_divider);
			}
			
			// A row is attached once it holds two tiles, or after the lone third tile.
			if(((i+1) % 2 == 0) || ((viewCount == 3) && (i == 2)))
			{
				if(ll_content != null)
				{
					llContent.addView(ll_content);		
				}
				
				// A horizontal divider separates the rows but never follows the last one; with two
				// tiles there is a single row and no divider.
				if(i < (viewCount - 1))
				{
					View divider = new View(getActivity());  
					divider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));  
					divider.setBackgroundColor(Color.parseColor("#37BBF8"));    
					llContent.addView(divider);
				}
			}
		}
	}
	
	
	/********************** 添加悬浮框的几个函数 ************************************/
	
	//添加LinearLayout
	public void recreateFloatWindow(int width, int height) {
		// mLlFloat must already hold the floating tile before this is called, since it is the view
		// added to the window.
		mWinManger = (WindowManager)MeetingRoomApplication.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		//设置LayoutParams(全局变量）相关参数
        mWMParams = new LayoutParams();
        
        // A system overlay type keeps the tile above other windows, independent of this fragment's
        // own view hierarchy.
        mWMParams.type = LayoutParams.TYPE_SYSTEM_OVERLAY;   //系统提示类型,重要  
        mWMParams.format = PixelFormat.TRANSLUCENT;   //背景透明  
        // The window takes no focus, and touches outside it are not held by it, so the meeting
        // screen underneath still receives input.
        mWMParams.flags = LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;    
        //悬浮窗位于屏幕右下角
        mWMParams.gravity = Gravity.RIGHT|Gravity.BOTTOM;    
        mWMParams.height = height;
        mWMParams.width = width;
        // With right and bottom gravity, x and y are offsets from the right and bottom edges: for
        // a 360-pixel window the tile sits 15 pixels from the right edge and 360 * 3 / 5 = 216
        // pixels above the bottom.
        mWMParams.x = 15;
        mWMParams.y = height * 3/5;
		  
	    //显示自定义悬浮窗口    
        mWinManger.addView(mLlFloat, mWMParams);
	}
	
	public void clearFloatWindow()
	{
		if(mLlFloat != null)
		{
			mLlFloat.setVisibility(View.GONE);
			if(mWinManger != null)
			{
				// The overlay is removed from the WindowManager stored when it was added.
				mWinManger.removeView(mLlFloat);
			}
			// Clearing the reference makes repeated calls do nothing, since clearViews runs on
			// every rebuild and in onStop.
			mLlFloat = null;
		}
	}
}
