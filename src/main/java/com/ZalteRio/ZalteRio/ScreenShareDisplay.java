/*
 * Receives encoded H.264 screen-share packets, feeds them to a decoder, and draws each decoded
 * frame onto a WHScreenShareView with its own zoom and pan state. OnRecvData restarts the decoder
 * when a keyframe's size changes. The decoder returns frames through OnDecodeData, and
 * drawYUVToView keeps the last frame so it can redraw it later. The gesture entry points
 * (doubleClick, screenShareScale, screenShareMove, onMove, onScale) only append ScreenScale
 * records to a locked queue; each draw removes one, updates the fit scale, relative zoom and
 * offsets, then draws. Three locks separate the decoder reference, the view and drawer state, and
 * the gesture queue. initial must run before data arrives, setView attaches a surface, and
 * uninitial tears everything down.
 */
package com.ZalteRio.ZalteRio;

import android.app.Activity;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.R;
import com.base.customview.WHScreenShareView;
import com.base.include.FrameData;
import com.base.include.ScreenScale;
import com.base.msfoundation.WHLog;
import com.base.msfoundation.WHVideoViewFunc;
import com.base.util.ResValue;
import com.norvira.H264Decoder;
import com.norvira.IDecodeDataSink;
import com.norvira.ImageConvert;
import com.norvira.MSDrawScale;

import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Decodes incoming H.264 data and draws the latest frame on a surface, with pinch, drag and
 * double-tap zoom. Gestures are queued by the caller and applied on the next draw.
 */
public class ScreenShareDisplay implements IDecodeDataSink, android.view.SurfaceHolder.Callback, WHScreenShareView.onCallBack{
		
	/**
	 * Guarded by mLockDecoder. It is replaced when a keyframe's size changes and set to null by
	 * uninitial.
	 */
	private H264Decoder mH264Decoder = null;	 
	private ReentrantLock mLockDecoder = new ReentrantLock();
	
	/**
	 * Size of the last keyframe seen by OnRecvData. Both stay 0 until the first keyframe, which
	 * only records its size.
	 */
	private short mWidth = 0;
	private short mHeight = 0;

	private ImageConvert mIMAGE_CONVERT = null;
	private byte []		m_pYV12_t = null;
	
	private WHScreenShareView mSurfaceView = null;
	private SurfaceHolder mSurfaceHolder = null;
	
	private ReentrantLock mLockSurfaceview = new ReentrantLock();	
	/**
	 * Set by _setView for a new surface and consumed by the next draw, which then rebuilds the
	 * layout and the drawer.
	 */
	private boolean mbChangeSurfacview = false;
	/**
	 * While false, draws stop before any layout or drawing and report true.
	 */
	private boolean mbViewOnScreen = false;
	
	/**
	 * Set when a surface is attached or the view goes on screen. The next draw shows the waiting
	 * text if no frame exists yet, otherwise it redraws the last frame, and then clears the flag.
	 */
	private boolean mbDrawText = false;
   
	/**
	 * Created lazily by the draw and closed whenever the surface changes or is destroyed. It is
	 * only touched while mLockSurfaceview is held.
	 */
	private MSDrawScale				mMSDrawScreen = null;	
	/**
	 * Sizes used for the last layout. Any difference on a later draw triggers a recreate and
	 * resets the zoom.
	 */
	private int						mLastViewWidth = 0;
	private int						mLastViewHeight = 0;		
	private int						mLastYUVWidth = 0;
	private int						mLastYUVHeight = 0;
	
	//基础缩放比例
	private float  					mfScaleBase = 1.0f;
	//基础缩放的左边
	private int 					miScaleBasedx = 0;
	private int    					miScaleBasedy = 0;
	//相对于基础缩放之后的缩放比例
	private float 					mfScale = 1.0f;
    //相对于基础位置的缩放的左边
	private int 					miScaledx = 0;
	/**
	 * Top-left corner of the drawn frame in view pixels. It becomes negative when zoomed content
	 * is wider or taller than the view.
	 */
	private int    					miScaledy = 0;

	public ScreenShareDisplay(){
		mIMAGE_CONVERT = new ImageConvert();
	}
	
	/**
	 * Must run before packets arrive, because OnRecvData drops data while no decoder exists. A
	 * second call keeps the existing decoder and always returns 0.
	 */
	public int initial(){
		
		createH264Decoder();
		
		return 0;
	}
	
	/**
	 * The decoder is released before the view is detached and the last frame is cleared.
	 */
	public void uninitial(){
		releaseH264Decoder();
		mLockSurfaceview.lock();
		try{
			_setView("", null, null);
			// With no last frame, the gesture entry points ignore input and draws return false
			// until a new frame is decoded.
			mLastFDData = null;
		}catch(Exception e){
			WHLog.writeLog(4, 104, "screensharedisplay", "release:" + e.getMessage());
		}finally{
			mLockSurfaceview.unlock();
		}
		
		clearScale();
	}
	
	/**
	 * The gesture is queued only once a frame has arrived and a view is set; these checks run
	 * without the surface lock.
	 */
	public int doubleClick(int x, int y){
		if(mLastFDData != null && (mSurfaceView != null)){
			ScreenScale sScale = new ScreenScale();
			sScale.mStartx0 = x;
			sScale.mStarty0 = y;
			sScale.mbDoubleClick = true;
			mLockScale.lock();
			try{
				mListScale.add(sScale);
			}finally{
				mLockScale.unlock();
			}
		}
		return 0;
	}
	
	/**
	 * Only sets flags; nothing is redrawn until the next drawYUVToView call.
	 */
	public int setScreenShareViewOnScreen(boolean onScreen){
		mLockSurfaceview.lock();
		try{
			mbViewOnScreen = onScreen;
			if(onScreen){
				// Going on screen forces the next draw to show the waiting text or redraw the last
				// frame.
				mbDrawText = true;
			}
		}finally{
			mLockSurfaceview.unlock();
		}
		return 0;
	}
	
	/**
	 * Point 0 and point 1 are the two fingers. Their start positions give the zoom centre, and the
	 * start and end distances give the factor once the draw applies the gesture.
	 */
	public int screenShareScale(float startx0, float starty0, float endx0, float endy0,
			 float startx1, float starty1, float endx1, float endy1){
		
		if(mLastFDData != null && (mSurfaceView != null)){
			ScreenScale sScale = new ScreenScale();
			sScale.mStartx0 = startx0;
			sScale.mStarty0 = starty0;
			sScale.mEndx0 = endx0;
			sScale.mEndy0 = endy0;
			sScale.mStartx1 = startx1;
			sScale.mStarty1 = starty1;
			sScale.mEndx1 = endx1;
			sScale.mEndy1 = endy1;
			sScale.mbScale = true;

			mLockScale.lock();
			try{
				mListScale.add(sScale);
			}finally{
				mLockScale.unlock();
			}
		}
		
		return 0;
	}
	
	/**
	 * Queues a one-finger drag. The draw uses only the start point, for the hit test, and the
	 * start-to-end displacement.
	 */
	public int screenShareMove(float startx, float starty, float endx, float endy){
		if(mLastFDData != null && (mSurfaceView != null)){
			ScreenScale sScale = new ScreenScale();
			sScale.mStartx0 = startx;
			sScale.mStarty0 = starty;
			sScale.mEndx0 = endx;
			sScale.mEndy0 = endy;
			sScale.mbScale = false;

			mLockScale.lock();
			try{
				mListScale.add(sScale);
			}finally{
				mLockScale.unlock();
			}
		}
		return 0;
	}
	
	/**
	 * A null activity or surface detaches the view, and passing the current surface again changes
	 * nothing. A new surface resets the drawer and gesture queue and forces a recreate and a text
	 * refresh on the next draw.
	 */
	private void _setView(String Sharer, Activity activity, SurfaceView sur) {

		if (sur == null || activity == null) {
			if (mSurfaceHolder != null){
				mSurfaceHolder.removeCallback(this);
			}
				
			mSurfaceHolder = null;
			mSurfaceView = null;

			_closeDrawScreen();
			
			clearScale();
			
		} else {
			if (mSurfaceView != sur) {
									
				if (mSurfaceHolder != null){
					mSurfaceHolder.removeCallback(this);
				}
								
				_closeDrawScreen();
				
				clearScale();
				
				// sur must be a WHScreenShareView, or this cast throws.
				mSurfaceView = (WHScreenShareView) sur;
				
				if(mSurfaceView != null){
					mSurfaceHolder = sur.getHolder();
					if (mSurfaceHolder != null)
						mSurfaceHolder.addCallback(this);
				}
					
				mbChangeSurfacview = true;
				mbDrawText = true;
				
			}
		}

	}
	
	/**
	 * Gesture queue filled by the entry points and drained one item per draw. It is cleared on a
	 * surface change, a layout change and uninitial.
	 */
	private LinkedList<ScreenScale>   mListScale = new LinkedList<ScreenScale>();
	private ReentrantLock mLockScale = new ReentrantLock();	
	
	private void clearScale(){
		mLockScale.lock();
		try{
			mListScale.clear();
		}finally{
			mLockScale.unlock();
		}
	}
	
	public void setView(String Sharer, Activity activity, SurfaceView sur){

		mLockSurfaceview.lock();
		try{
			_setView(Sharer, activity, sur);
		}finally{
			mLockSurfaceview.unlock();
		}
	}
	
	/**
	 * Does nothing if a decoder already exists. Otherwise it registers this object as the sink
	 * before opening the new decoder.
	 */
	private void createH264Decoder(){
		mLockDecoder.lock();
		try{								
			if(mH264Decoder == null){				
				mH264Decoder = new H264Decoder();
				mH264Decoder.setSink(this);
				mH264Decoder.H264Open();
			}
		}finally{
			mLockDecoder.unlock();
		}
	}
	
	private void releaseH264Decoder(){
		mLockDecoder.lock();
		try{			
			if(mH264Decoder != null){
				// The sink is detached before closing, so this object is no longer registered with
				// the old decoder.
				mH264Decoder.setSink(null);
				mH264Decoder.H264Close();
			}
			mH264Decoder = null;
		}finally{
			mLockDecoder.unlock();
		}
	}
	
	private H264Decoder getH264Decoder(){
		mLockDecoder.lock();
		try{						
			return mH264Decoder;
		}finally{
			mLockDecoder.unlock();
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		mLockSurfaceview.lock();
		try{
			if (mSurfaceView != null){
				mSurfaceView.setKeepScreenOn(true);
			}
		}finally{
			mLockSurfaceview.unlock();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// Drops the view and the drawer, so draws return false until setView attaches a surface.
		// Because mSurfaceView becomes null, passing the same surface to setView again is treated
		// as new.
		mLockSurfaceview.lock();
		try{
			if (mSurfaceView != null){
				mSurfaceView.setKeepScreenOn(false);
			}
					
			if (mSurfaceHolder != null){
				mSurfaceHolder.removeCallback(this);
			}
	
			mSurfaceView = null;
			mSurfaceHolder = null;
	
			_closeDrawScreen();
		}finally{
			mLockSurfaceview.unlock();
		}
	}
	
	private void _closeDrawScreen(){
		
		if(mMSDrawScreen != null){
			mMSDrawScreen.Close();
			mMSDrawScreen = null;
		}
	}

	@Override
	public int OnDecodeData(int channel, long sessionid, FrameData vfdDecode) {
		// The decoded frame is drawn on whichever thread calls this sink method, and the draw's
		// result is ignored.
		drawYUVToView(vfdDecode);

		return 0;
	}
	
	/**
	 * Redraws the last frame without new data, used when a gesture or text refresh is pending. It
	 * returns false when nothing was drawn, and true after a draw or while the view is off screen.
	 */
	public boolean drawYUVToView(){
		return drawYUVToView(null);
	}
	
	/**
	 * Returns the oldest queued gesture (FIFO), or null when the queue is empty.
	 */
	private ScreenScale getScale(){
		mLockScale.lock();
		try{
			if(mListScale.size() <= 0){
				return null;
			}
			return (ScreenScale)mListScale.removeFirst();
		}finally{
			mLockScale.unlock();
		}
	}

	/**
	 * Latest decoded frame, kept so gestures and text refreshes can redraw it. It is written under
	 * mLockSurfaceview, but the gesture entry points read it without that lock.
	 */
	private FrameData mLastFDData = null;
	int index = 0;
	private boolean drawYUVToView(FrameData fdDecode){

		try{
			
			boolean	bSampling = false;
			// Takes at most one gesture per draw; the rest wait for later calls.
			ScreenScale sScale = getScale();

			// The lock covers only the shared-state reads. The layout math runs unlocked, so the
			// view is checked again before drawing because surfaceDestroyed may null it in
			// between.
			mLockSurfaceview.lock();
			
			int viewWidth;
			int viewHeight;
			boolean bChangeView;
			int YUVWidth;
			int YUVHeight;
			try{
		
				// A newly decoded frame always draws. Without one, a redraw happens only for a
				// queued gesture or a pending text refresh with an earlier frame.
				if(fdDecode != null){
					mLastFDData = fdDecode;
					// Logs the frame size in whole kilobytes, because the division is on integers.
					WHLog.e("SSD", "接收到的数据大小: " + mLastFDData.data.length/1024 + "kb");
					bSampling = true;
				}
				
	            if(mSurfaceView == null)
	                return false;
	            
	            if (mbDrawText) {	           
	            	
	    			if(mLastFDData == null){
	    				
	    				WHVideoViewFunc.drawSurfaceviewText(
	                       		ResValue.getString(R.string.scrennsharedisplay_waitting_for_data), mSurfaceView);
	    				
	    			}else{
	    				bSampling = true;
	    			}
	                mbDrawText = false;
	            }
	            
				viewWidth = mSurfaceView.getWidth();
				viewHeight = mSurfaceView.getHeight();
				// Off screen this returns true without drawing, and the dequeued gesture is
				// discarded.
				if(!mbViewOnScreen){
					return true;
				}  
				
				if(mLastFDData == null)
					return false;
				
				if(fdDecode == null){
					if(sScale != null){
						bSampling = true;
					}
				}

				if(!bSampling){
					return false;
				}
				
				// The flag is read and cleared together under the lock, so one surface change
				// causes one recreate.
				bChangeView = mbChangeSurfacview;
				mbChangeSurfacview = false;
				
				YUVWidth = mLastFDData.attr.width;
				YUVHeight = mLastFDData.attr.height;
			}finally{
				mLockSurfaceview.unlock();
			}
				
			// Zero sizes stop here, before they can be used as divisors at the base-scale step.
			if(viewWidth == 0 || viewHeight == 0 || YUVWidth == 0 || YUVHeight == 0){
				return false;
			}

			boolean brecreate = false;
			// Any new surface, view size or frame size resets the zoom and reallocates the YV12
			// buffer (w*h*3/2 bytes). Queued gestures are dropped because their coordinates refer
			// to the old layout.
			if(bChangeView 
				|| mLastViewWidth != viewWidth || mLastViewHeight != viewHeight
				|| mLastYUVWidth != YUVWidth || mLastYUVHeight != YUVHeight){
				//创建新的绘制
				
				brecreate = true;
				
				mLastViewWidth = viewWidth;
				mLastViewHeight = viewHeight;
				mLastYUVWidth = YUVWidth;
				mLastYUVHeight = YUVHeight;
				
				//计算全屏的基础缩放比例
				int win_w = (((viewWidth+3)/4)*4);
				int win_h = (((viewHeight+3)/4)*4);
									
				// win_w and win_h are the view size rounded up to a multiple of 4 (1081 becomes
				// 1084). Taking the smaller ratio fits the whole frame, and the 1.0 cap keeps it
				// from growing past native size.
				float baseScalew = ((float)win_w)/YUVWidth;
				float baseScaleh = ((float)win_h)/YUVHeight;
				
				// For example, a 1080x1920 view with a 1280x720 frame gives ratios 0.84375 and
				// 2.67. The base is 0.84375, the target is 1080x607, and the offsets are dx 0, dy
				// 656.
				if(baseScalew >= baseScaleh){
					mfScaleBase = baseScaleh;
					if(mfScaleBase > 1.0f){
						mfScaleBase = 1.0f;
					}
					
					
					int target_w = Float.valueOf(YUVWidth * mfScaleBase).intValue();
					int target_h = Float.valueOf(YUVHeight * mfScaleBase).intValue();					
					
					// The offsets are computed from the rounded size. When the view size is not a
					// multiple of 4, the centring can differ by at most two pixels from centring
					// in the real view.
					miScaleBasedx = (win_w - target_w)/2;
					miScaleBasedy = (win_h - target_h)/2;
					
				}else{
					mfScaleBase = baseScalew;
					if(mfScaleBase > 1.0f){
						mfScaleBase = 1.0f;
					}
					
					int target_w = Float.valueOf(YUVWidth * mfScaleBase).intValue();
					int target_h = Float.valueOf(YUVHeight * mfScaleBase).intValue();					
					
					miScaleBasedx = (win_w - target_w)/2;
					miScaleBasedy = (win_h - target_h)/2;
				}
				
				// Resetting the relative zoom to 1 and the offsets to the base values shows the
				// whole frame centred after every layout change.
				mfScale = 1.0f;
				
				miScaledx = miScaleBasedx;
				miScaledy = miScaleBasedy;
				
				
				m_pYV12_t =new byte[YUVWidth * YUVHeight * 3/2];
				
				// Only gestures still in the queue are dropped here; the one already taken into
				// sScale is still applied below.
				clearScale();
			}
			//处理Scale
			if(sScale != null){
				
				// Size of the frame as currently drawn, before this gesture. It defines the
				// visible rectangle and the drag limits.
				int wDrawYUV = Float.valueOf(YUVWidth * mfScaleBase * mfScale).intValue();
				int hDrawYUV = Float.valueOf(YUVHeight * mfScaleBase * mfScale).intValue();

				// drawRect is the visible part of the frame, clipped to the view, and gestures
				// that start outside it are ignored. For example, offset -300 with width 2160 in a
				// 1080-wide view clips from -300..1860 to 0..1080.
				Rect drawRect = new Rect();
				drawRect.top = miScaledy;
				drawRect.bottom = miScaledy + hDrawYUV;
				drawRect.left = miScaledx;
				drawRect.right = miScaledx + wDrawYUV;
				if(drawRect.top < 0){
					drawRect.top = 0;
				}
				if(drawRect.bottom > viewHeight){
					drawRect.bottom = viewHeight;
				}
				if(drawRect.left < 0){
					drawRect.left = 0;
				}
				if(drawRect.right > viewWidth){
					drawRect.right = viewWidth;
				}
						
				if(sScale.mbScale){
					//缩放
					int iCenterStartX = 0;
					int iCenterStartY = 0;
					if(sScale.mbDoubleClick){
						// A double tap zooms around the tapped point. A pinch zooms around the
						// midpoint of the two start points, and its end points only affect the
						// factor.
						iCenterStartX = Float.valueOf(sScale.mStartx0).intValue();
						iCenterStartY = Float.valueOf(sScale.mStarty0).intValue();
					}else{
						iCenterStartX = Float.valueOf((sScale.mStartx0 + sScale.mStartx1)/2.0f).intValue();
						iCenterStartY = Float.valueOf((sScale.mStarty0 + sScale.mStarty1)/2.0f).intValue();
					}

					//要处理缩放的点在绘制区域内容
					if(drawRect.contains(iCenterStartX, iCenterStartY)){
						float fnewScale = 1.0f;
						if(sScale.mbDoubleClick){
							// Double tap toggles: at 1.0 it zooms by 1.8, otherwise the factor
							// 1/mfScale returns to 1.0.
							if(mfScale == 1.0f){
								fnewScale = 1.8f;
							}else{
								fnewScale = 1.0f/mfScale;
							}
							
						}else{
							// Finger distances are Euclidean. For example, fingers starting 100 px
							// apart and ending 200 px apart give a factor of 2.
							float xdiffStart = Math.abs(sScale.mStartx1 - sScale.mStartx0);
							float ydiffStart = Math.abs(sScale.mStarty1 - sScale.mStarty0);
							double distanceStart = Math.pow(xdiffStart*xdiffStart+ydiffStart*ydiffStart, 0.5);
							
							float xdiffEnd = Math.abs(sScale.mEndx1 - sScale.mEndx0);
							float ydiffEnd = Math.abs(sScale.mEndy1 - sScale.mEndy0);
							double distanceEnd = Math.pow(xdiffEnd*xdiffEnd+ydiffEnd*ydiffEnd, 0.5);
							
							// The pinch factor is the ratio of the final to the initial finger
							// distance.
							fnewScale = Double.valueOf(distanceEnd).floatValue() /Double.valueOf(distanceStart).floatValue();
						}
					
						// Total zoom (mfScale * mfScaleBase) is capped at 3.0, and mfScale never
						// drops below 1.0, so the frame never gets smaller than the fit-to-view
						// size.
						if(mfScale*mfScaleBase > 3.0f && fnewScale >= 1.0f){
							//放大
							//不处理
						}else if(mfScale <= 1.0f && fnewScale <= 1.0f){
							//缩小
							//不处理
						}else{
						
							// The previous zoom is kept so that the clamping branches can compute
							// the factor actually applied.
							float fScaleLast = mfScale;
							mfScale *= fnewScale;
							// fnewScale is reset to the factor actually applied after clamping, so
							// the anchor math below matches the stored scale. For example, mfScale
							// 2 with a pinch of 0.3 becomes mfScale 1 and fnewScale 0.5.
							if(mfScale < 1.0f){
								mfScale = 1.0f;
								fnewScale = 1.0f/fScaleLast;
							}else{
								if(mfScale * mfScaleBase > 3.0f){
									// With base 0.84375, mfScale is capped at about 3.556. If the
									// previous mfScale was 3, the applied factor becomes
									// 3/3/0.84375, about 1.185.
									mfScale = 3.0f / mfScaleBase;
									fnewScale = (3.0f / fScaleLast) / mfScaleBase;
								}
							}
							
							// Keeps the pinch centre fixed on screen: new offset = centre -
							// (centre - offset) * factor. For example, centre 500, offset 100 and
							// factor 2 give 500 - 800 = -300.
							int iScaledx = iCenterStartX - Float.valueOf((iCenterStartX - miScaledx) * fnewScale).intValue();
							int iScaledy = iCenterStartY - Float.valueOf((iCenterStartY - miScaledy) * fnewScale).intValue();
							// Drawn size after the new zoom, used below to decide between centring
							// and edge clamping on each axis.
							int hNewDrawYUV = Float.valueOf(YUVHeight * mfScaleBase * mfScale).intValue();
							int wNewDrawYUV = Float.valueOf(YUVWidth * mfScaleBase * mfScale).intValue();								

							// Content narrower than the view is centred. Wider content keeps its
							// offset within [view - content, 0], so no gap appears at either edge.
							if(wNewDrawYUV <= viewWidth){
								// Zooming back out until the content fits re-centres that axis and
								// discards the anchor offset.
								miScaledx = (viewWidth - wNewDrawYUV)/2;
							}else{
								miScaledx = iScaledx;
								if(miScaledx > 0){
									miScaledx = 0;
								}else if(miScaledx + wNewDrawYUV < viewWidth){
									miScaledx = viewWidth - wNewDrawYUV;
								}
							}
							if(hNewDrawYUV <= viewHeight){
								miScaledy = (viewHeight - hNewDrawYUV)/2;
							}else{
								miScaledy = iScaledy;
								if(miScaledy > 0){
									miScaledy = 0;
								}else if(miScaledy + hNewDrawYUV < viewHeight){
									miScaledy = viewHeight - hNewDrawYUV;
								}
							}
						}
					}
				}else{
					//拖动
					if(drawRect.contains(Float.valueOf(sScale.mStartx0).intValue(), 
							Float.valueOf(sScale.mStarty0).intValue())){
						// Drags move only along axes where the content is larger than the view,
						// and the offset stays within [-(content - view), 0].
						if(wDrawYUV > viewWidth){
							// Finger displacement is added to the offset one to one. For example,
							// content 2160 wide in a 1080 view at offset -300: a drag of +400
							// gives 100, clamped to 0, and a drag of -1000 gives -1300, clamped to
							// -1080.
							float fSrcMovex = sScale.mEndx0 - sScale.mStartx0;
							int iSrcdx = miScaledx + Float.valueOf(fSrcMovex).intValue();
							
							if(iSrcdx < -(wDrawYUV - viewWidth)){
								iSrcdx = -(wDrawYUV - viewWidth);
							}else if(iSrcdx > 0){
								iSrcdx = 0;
							}
							miScaledx = iSrcdx;
						}
						if(hDrawYUV > viewHeight){
							float fSrcMovey = sScale.mEndy0 - sScale.mStarty0;
							int iSrcdy = miScaledy + Float.valueOf(fSrcMovey).intValue();

							if(iSrcdy < -(hDrawYUV - viewHeight)){
								iSrcdy = -(hDrawYUV - viewHeight);
							}else if(iSrcdy > 0){
								iSrcdy = 0;
							}
							
							miScaledy = iSrcdy;
						}
					}
				}					
			}
			
			mLockSurfaceview.lock();
			try{
								
	            // surfaceDestroyed may have run while the layout was computed without the lock, so
	            // the view is checked again here.
	            if(mSurfaceView == null)
	                return false;
	            
				if(mMSDrawScreen == null){
					mMSDrawScreen = new MSDrawScale();
				}
	            
				if(mMSDrawScreen == null){
					return false;
				}	
				
				// On recreate the old drawer is closed and replaced; Open is then called on every
				// draw with the current sizes.
				if (brecreate){
					_closeDrawScreen();
					mMSDrawScreen = new MSDrawScale();
				}
				
				mMSDrawScreen.Open(mSurfaceView, YUVWidth, YUVHeight, viewWidth, viewHeight);
				// Passes the last decoded frame's bytes with the current offsets and the combined
				// scale; for example, base 0.84375 with a double-tap zoom of 1.8 gives about 1.52.
				mMSDrawScreen.Draw(mLastFDData.data, miScaledx, miScaledy, mfScale * mfScaleBase);
				return true;
			}finally{
				mLockSurfaceview.unlock();
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}

		return false;
	}

	public int OnRecvData(byte []buf, int len, int channel, long sessionid, ScreenFrameAttribute attr) {
		// Always returns 0, and exceptions from the decoder are printed and swallowed.
		try{			
			// The decoder restarts only when a keyframe's size differs from the previous
			// keyframe's. The first keyframe just records the size, and non-keyframes never
			// restart it.
			if(attr.keyframe){
				if(mWidth != 0 && mHeight != 0){
					if(mWidth != attr.width || mHeight != attr.height){
						releaseH264Decoder();
						createH264Decoder();
                    }
                }
				
                mWidth = attr.width;
                mHeight = attr.height;
			}
			
			// A null decoder, before initial or after uninitial, means the packet is dropped
			// without decoding.
			H264Decoder decoder = getH264Decoder();
			if(decoder != null){
                decoder.OnRecvData(buf, len, channel, sessionid, attr);
                decoder.H264Decode();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return 0;
	}

	@Override
	public boolean onMove(ScreenScale sc) {
		// The view's own callbacks queue the given ScreenScale object itself. They apply the same
		// frame-and-view check as the other entry points and always return true.
		if(mLastFDData != null && (mSurfaceView != null)){
			mLockScale.lock();
			try{
				mListScale.add(sc);
			}finally{
				mLockScale.unlock();
			}
		}
		
		return true;
	}

	@Override
	public boolean onScale(ScreenScale sc) {
		if(mLastFDData != null && (mSurfaceView != null)){
			mLockScale.lock();
			try{
				mListScale.add(sc);
			}finally{
				mLockScale.unlock();
			}
		}
		return true;
	}

	
}
