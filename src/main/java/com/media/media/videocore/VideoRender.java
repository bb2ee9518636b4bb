/*
 * Receives decoded video frames and volume samples for one stream and paints them onto
 * SurfaceViews supplied by the caller. addFramedata queues frames and records timestamp gaps,
 * renderdata paces them out, and drawVideoOnYUV runs once per render pass: it advances the volume
 * bar, dequeues a frame, draws the nick name and any status text, rotates the frame and hands it
 * to MSDraw. setView and release attach and detach the video, volume and name surfaces and the
 * rotate listener under mLockVideoView, while the frame queue and its timing fields share
 * mLockerVideoData.
 */
package com.media.media.videocore;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.R;
import com.base.include.FrameData;
import com.base.msfoundation.DataTypeConvert;
import com.base.msfoundation.WHLog;
import com.base.msfoundation.WHVideoViewFunc;
import com.base.util.CusRotateDetector;
import com.base.util.ResValue;
import com.norvira.ImageConvert;
import com.norvira.MSDraw;
import com.wh2007.bean.OnRotateChangeListener;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class VideoRender implements SurfaceHolder.Callback, OnRotateChangeListener {

	/**
	 * True when the constructor was told rotation is not allowed; it then skips all rotation logic
	 * and drops queued frames whenever the video view is replaced.
	 */
	private  boolean mIsSingleView = false;
	/**
	 * Queues volume samples and paints the latest one as a dashed gradient bar on its own surface.
	 * mLockVolumeData guards the queue and mLockVolumeView guards the surface fields; drawVolume
	 * releases the first lock before taking the second.
	 */
	class DrawVolume implements SurfaceHolder.Callback
	{
		private ReentrantLock mLockVolumeData = new ReentrantLock();
		private ReentrantLock mLockVolumeView = new ReentrantLock();
		private SurfaceView 	mVolumeSufaceView = null;
		private SurfaceHolder 	mVolumeSurfaceHolder = null;
		private LinkedList<Integer>  mListVolume = new LinkedList<Integer>();
		private long mLastDrawVolumeTime = System.currentTimeMillis();
		private long mLastGetVolumeTime = System.currentTimeMillis();
		/**
		 * Starts at -1 so the first idle (zero) repaint is not suppressed by the repeat check in
		 * drawVolume.
		 */
		private int mLastDrawVolume = -1;
		
		public void setSurfaceView(SurfaceView view)
		{			
			mLockVolumeView.lock();
			try{
				// The empty path paints nothing, so this only fills the current surface with black
				// before it is detached or swapped.
				drawVolumeOnCanvas(1, new Path(), new Paint());

				if (view == null)
				{
					if (mVolumeSurfaceHolder != null)
					{
						mVolumeSurfaceHolder.removeCallback(this);						
					}
					mVolumeSufaceView = null;
					mVolumeSurfaceHolder = null;
					return;
				}

				// Rebinding only for a different view keeps the same holder from getting this
				// callback registered twice.
				if (mVolumeSufaceView != view)
				{
					if (mVolumeSurfaceHolder != null)
					{
						mVolumeSurfaceHolder.removeCallback(this);						
					}

					mVolumeSufaceView = view;
					if (mVolumeSufaceView!=null)
					{							
						mVolumeSurfaceHolder = mVolumeSufaceView.getHolder();
						if (mVolumeSurfaceHolder != null)
						{
							mVolumeSurfaceHolder.addCallback(this);							
						}								
					}
				}
			}
			finally {
				mLockVolumeView.unlock();
			}
		}
		
		/**
		 * Writes fields of the enclosing renderer, so it takes the outer mLockVideoView; unlike
		 * the outer two-argument version it only raises mbDrawText and never clears it.
		 */
		public int setVideoViewOnScreen(boolean b)
		{
			mLockVideoView.lock();
			try {
				mbVideoViewOnScreen = b;
				if (b)
				{
					mbDrawText = true;					
				}				
			} finally {
				mLockVideoView.unlock();
			}			
			return 0;
		}

		
		@Override
		public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder arg0) {
			mLockVolumeView.lock();			
			try{
				if (mVolumeSufaceView != null)
				{
					mVolumeSufaceView.setKeepScreenOn(true);
				}
			}
			finally
			{
				mLockVolumeView.unlock();
			}
		}

		/**
		 * Dropping the references makes drawVolume return false until setSurfaceView supplies a
		 * view again.
		 */
		@Override
		public void surfaceDestroyed(SurfaceHolder arg0) {

			mLockVolumeView.lock();
			try {
				if (mVolumeSufaceView != null) {
					mVolumeSufaceView.setKeepScreenOn(false);
				}
				
				if (mVolumeSurfaceHolder != null) {
					mVolumeSurfaceHolder.removeCallback(this);
				}
				
				mVolumeSufaceView = null;
				mVolumeSurfaceHolder = null;				
			} finally {
				mLockVolumeView.unlock();
			}			
		}
		
		public void clear()
		{
			mLockVolumeData.lock();
			try{
				mListVolume.clear();
			}
			finally {
				mLockVolumeData.unlock();				
			}
		}
		
		public void addVolumeData(int iVolume)
		{
			mLockVolumeData.lock();
			try{
				mListVolume.add(iVolume);
			}
			finally {
				mLockVolumeData.unlock();				
			}			
		}
		
		/**
		 * Takes at most one sample per call, throttles repaints and reports whether the surface
		 * was repainted. Samples skipped by the throttle are still removed from the queue, so only
		 * the sample present at a repaint moment is shown.
		 */
		public boolean drawVolume()
		{			
			int iVolume = 0;
			mLockVolumeData.lock();
			try {
				if (mListVolume.size() > 0)
				{
					iVolume = mListVolume.removeFirst();
				}
			} finally {
				mLockVolumeData.unlock();
			}			
			
			long curTime = System.currentTimeMillis();
			// Only a positive sample counts as activity; zero and negative samples let the
			// one-second idle timer run on.
			if (iVolume > 0)
			{
				mLastGetVolumeTime = curTime;
			}
			
			// Example: a sample of 5000 arriving 150 ms after the last repaint is dropped, one
			// arriving after 200 ms is drawn; after 1000 ms without a positive sample a zero is
			// drawn, clearing the bar.
			if (curTime-mLastGetVolumeTime >= 1000 || ((iVolume != 0) && (curTime-mLastDrawVolumeTime >= 200)))
			{
				// Once an idle black frame has been drawn, further zero samples cause no repaint
				// until a nonzero sample is drawn.
				if (mLastDrawVolume == 0 && iVolume == 0)
				{
					return false;
				}

				mLastDrawVolume = iVolume;
				mLastDrawVolumeTime = curTime;
			}
			else {
				return false;
			}
			
			float iDrawScale= 0.00001f;			
			if (iVolume > 0)
			{
				// Scales the sample to a fraction of the surface width, e.g. 16384 gives about
				// 0.5, so a 400 px wide surface gets a bar about 200 px long.
				iDrawScale= (float)iVolume/32767.0f;
			}			
			mLockVolumeView.lock();
			try {
				if (mVolumeSufaceView == null)
				{
					return false; 
				}

				Path path = null; 
				Paint pathPaint = null;

				if (iVolume > 0)
				{
					float fDrawWidth = mVolumeSufaceView.getWidth()*iDrawScale;
					// The local matrix rotates the gradient by 270 degrees, so the colours change
					// along the bar.
					LinearGradient volumeLinearGradient = new LinearGradient(
							0f, 0f, 5f, mVolumeSufaceView.getWidth(),
							new int[] { Color.GREEN, Color.YELLOW, Color.RED },
							null, Shader.TileMode.CLAMP);
					Matrix gradientMatrix = new Matrix();
					gradientMatrix.setRotate(270);
					volumeLinearGradient.setLocalMatrix(gradientMatrix);
					
					path = new Path();
					// A horizontal line at y = 1 stroked 5 px wide with 10 px dashes and 3 px
					// gaps.
					path.moveTo(0, 1);
					path.lineTo(Math.round(fDrawWidth), 1);

					PathEffect effects = new DashPathEffect(new float[]{10,3},0);
					
					pathPaint = new Paint();
					pathPaint.setStyle(Paint.Style.STROKE);
					pathPaint.setStrokeWidth(5.0f);
					pathPaint.setPathEffect(effects);
					pathPaint.setAntiAlias(true);
					pathPaint.setShader(volumeLinearGradient);
				}
				drawVolumeOnCanvas(iVolume, path, pathPaint);
				
			} finally {
				mLockVolumeView.unlock();
			}
			
			return true;
		}
		
		/**
		 * Callers hold mLockVolumeView. lockCanvas can return null while the surface is not ready,
		 * so the canvas is posted only when it was locked.
		 */
		private void drawVolumeOnCanvas(int iVolume,Path path,Paint pathPaint)
		{
			if (mVolumeSurfaceHolder != null)
			{				
				Canvas cv = mVolumeSurfaceHolder.lockCanvas();	
				try{
					if (cv != null)
					{						
						cv.drawColor(Color.BLACK);
						if (iVolume>0 && path!=null && pathPaint!=null)
						{
							cv.drawPath(path, pathPaint);
						}
					}
				}
				finally {
					if (cv != null)
					{
						mVolumeSurfaceHolder.unlockCanvasAndPost(cv);
					}					
				}				
			}
		}

	}
		
	/**
	 * Set to null by release; addVolume, clear and drawVideoOnYUV check it first.
	 */
	private DrawVolume mDrawVolume = null;
	
	private ReentrantLock 			mLockerVideoData = new ReentrantLock();	
	/**
	 * Pending decoded frames in arrival order, guarded by mLockerVideoData together with the
	 * timing fields below.
	 */
	private LinkedList<FrameData> 	mListVideoData = new LinkedList<FrameData>();	
	private SurfaceView mVideoView = null;
	private SurfaceHolder mVideoViewHolder = null;
	private SurfaceHolder mNameViewHolder = null;
	/**
	 * Separate callback for the name overlay surface; on destroy it drops the name view so later
	 * passes stop drawing the nick name.
	 */
	private android.view.SurfaceHolder.Callback mNameViewCallback = new SurfaceHolder.Callback() {
		
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			mLockNameView.lock();
			try {
				if (mNameView != null)
				{
					mNameView.setKeepScreenOn(true);					
				}
			} finally {
				mLockNameView.unlock();	
			}					
			
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			
		}
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			mLockNameView.lock();
			try {
				if (mNameView != null) {
					mNameView.setKeepScreenOn(false);
				}

				if (mNameViewHolder != null) {
					mNameViewHolder.removeCallback(this);
				}

				mNameView = null;
				mNameViewHolder = null;
			} finally {
				mLockNameView.unlock();	
			}								
		}
		
	};
	/**
	 * Redrawn onto mNameView on every drawVideoOnYUV pass while the video view is attached and the
	 * name is non-empty.
	 */
	private String mNickName = "";
	private String mLastNickName = "";
	private SurfaceView mNameView = null;

	private CusRotateDetector mDetector;
	
	private long mPrintRotationTime = System.currentTimeMillis();
	
	private ByteBuffer mBitmapBuffer = null;
	private ReentrantLock mLockVideoView = new ReentrantLock();//释放与增加sufaceview时同步
	private ReentrantLock mLockNameView = new ReentrantLock();//释放与增加sufaceview时同步
	private ReentrantLock mLockIsChange = new ReentrantLock();
	
	private long 		m_dwRecvtimer;//上次接收数据的时间
	private long 		m_dwGentimer;//上次数据的生成时间	
	/**
	 * Receive gap minus timestamp gap of the two latest frames; positive when a frame arrived
	 * later than its timestamp spacing.
	 */
	private int 		m_nMaxjitter;
	/**
	 * Timestamp gap between the two most recently received frames; renderdata waits at least this
	 * long (shortened when the queue is long) between released frames.
	 */
	private long 		m_dwGenStamptimeInterval;
	private boolean 	m_bPlaying;
	/**
	 * Wall-clock time and timestamp of the last released frame; both zero means no frame has been
	 * released since clear.
	 */
	private long 		m_dwLastPlaytimer;
	private long 		m_dwLastPlayGentimer;

	//是否本地视频
	private boolean mbLocal = false;

	private boolean mbVideoViewChange = false;//标记本地保存的view是不是被替换
	private boolean mbNameViewChange = false;//标记本地保存的view是不是被替换
	
	/**
	 * 1 means viewing is allowed; any other value makes drawVideoOnYUV show the forbidden message.
	 */
	private int mVideoStatus = 0;//是否允许观看	
	private boolean mbVideoViewOnScreen = false;//是否在当前屏幕显示 
	private boolean mbVideoViewBrowse = false;// 此房间中的客户是否正在浏览
	
	/**
	 * One-shot request to redraw the status text, consumed and cleared by drawVideoOnYUV.
	 */
	private boolean mbDrawText = false;//是否需要画文字
	private boolean mbIsVideoAdd = false;//该videoview刚增加
	
	private boolean mbIsVideoChange = false;//该videoview刚addVideoView
	
	/**
	 * Reused when a redraw is requested while browsing but no new frame is due, so the last
	 * picture is painted again instead of a waiting message.
	 */
	private FrameData mLastFrameData = null;//最后一帧数据

	private ImageConvert mIMAGE_CONVERT = null;

	/**
	 * isAllow2Rotate false gives single-view mode, where frames are never rotated.
	 */
	VideoRender(boolean bLocal, boolean isAllow2Rotate)
	{
		mbLocal = bLocal;
		mIsSingleView =  isAllow2Rotate?false:true;
		mIMAGE_CONVERT = new ImageConvert();
		
		mDrawVolume = new DrawVolume();
	}
	
	@Override
	public void OnRotateChange(boolean isLand, int angle) { 
		mCurrentRotate = angle;
	}
	
	/**
	 * Detaches the volume surface first, then the video and name surfaces and rotate listener via
	 * _setView with a null activity, then empties both queues and resets the pacing state.
	 */
	public void release()
	{	
		if (mDrawVolume != null)
		{
			mDrawVolume.setSurfaceView(null);
			mDrawVolume.clear();
			mDrawVolume = null;
		}
		
		mLockVideoView.lock();	
		try {

			_setView("", null, null, null, null);
			clear();			
		} catch (Exception e) {
			WHLog.writeLog(4, 104, "videorender_error", "release:"+e.getMessage());
		} finally {
			mLockVideoView.unlock();	
		}		
	}
	
	public int setVideoViewOnScreen(boolean b, boolean str)
	{
		mLockVideoView.lock();
		try {
			mbVideoViewOnScreen = b;
			// The second argument directly sets the text-redraw request, so passing false can
			// cancel a pending redraw.
			mbDrawText = str;		 
		} finally {
			mLockVideoView.unlock();	
		}		
		return 0;
	}

	public int setVideoViewBrowse(boolean b, boolean str)
	{
		mLockVideoView.lock();
		try {
			mbVideoViewBrowse = b;
			mbDrawText = str;		 
		} finally {
			mLockVideoView.unlock();	
		}		
		return 0;
	}

	//改变该房间的videoview相关属性
	public void setVideoStatus(int status)
	{		
		mLockVideoView.lock();		
		try{
			mVideoStatus = status;
			// Forces the status text to be redrawn so the message for the new status appears on
			// the next pass.
			mbDrawText = true;
		}
		finally {
			mLockVideoView.unlock();
		}

	}

	public boolean isMbIsVideoAdd() {		
		return mbIsVideoAdd;
	}
	
	public void setMbIsVideoAdd(boolean isVideoAdd) {		
		
		mLockIsChange.lock();
		try {
			mbIsVideoAdd = isVideoAdd;
			
		} finally {
			mLockIsChange.unlock();	
		}
	}
	
	public boolean isMbIsVideoChange() {
		return mbIsVideoChange;
	}

	public void setMbIsVideoChange(boolean mbIsVideoChange) {
		
		mLockIsChange.lock();	
		try {
			this.mbIsVideoChange = mbIsVideoChange;
		} finally {
			mLockIsChange.unlock();	
		}
	}

	public SurfaceView getSurfaceView()
	{
		mLockVideoView.lock();
		try{
			return mVideoView;
		}
		finally {
			mLockVideoView.unlock();
		}
	}

	private void drawNickText(String str, String str2, SurfaceView view) {
		mLockVideoView.lock();
		try {
			_drawNickText(str,str2,view);
		} finally {
			mLockVideoView.unlock();
		}		
	}

	private void _drawNickText(String str, String str2, SurfaceView view) {
		// Nothing is drawn when both strings are null or empty, or when there is no view.
		if ((str == null || str.isEmpty()) && (str2 == null || str2.isEmpty())) {
			return;
		}

		if (view == null){
			return;
		}	
		WHVideoViewFunc.drawSurfaceviewNickText(str,str2,view);
	}
	private byte[] m_pRGBA = null;
	private byte[] m_pYV12_t = null;
	private int mLastClipHeight = 0;
	private int mLastClipWidth = 0;
	/**
	 * Sizes from the last drawn frame; a change in any of them, or a new video view, forces the
	 * MSDraw instance to be recreated.
	 */
	private int mLastVideoViewWidth = 0;
	private int mLastVideoViewHeight = 0;
	private int mLastYUVWidth = 0;
	private int mLastYUVHeight = 0;
	private int mLastRotate = 0;
	private int mCurrentRotate = 0;
	/**
	 * Called once per render pass. Always advances the volume bar and dequeues at most one frame,
	 * even when the picture itself is not painted, so pacing continues while hidden. Returns true
	 * in most paths when a frame was dequeued; when none was, it returns the volume result or
	 * false.
	 */
	public boolean drawVideoOnYUV()
	{
		boolean bret = false;
		try {
			if (mDrawVolume != null) {
				bret = mDrawVolume.drawVolume();
			}

			FrameData lpfd = this.renderdata();
			if (lpfd!=null) {
				mLastFrameData = lpfd;
			}
			
			boolean bChangeVideoView;
			int viewWidth;
			int viewHeight;
			mLockVideoView.lock();
			try {
				if (mVideoView == null){
					if (lpfd == null) {
						return false;
					} else {
						return true;
					}
				}

				// The nick name is repainted on each pass, independently of mbDrawText.
				if (mNameView!=null && !TextUtils.isEmpty(mNickName) ) {
					WHVideoViewFunc.drawSurfaceviewNickText2(mNickName,mNameView);
				}
				
				String strToDraw = "";
				boolean browDrawText = false;
				if (mbDrawText) {
					
					// Status 1 and browsing: show the last frame, or the waiting text before any
					// frame. Status 1 without browsing: a local stream behaves the same, a remote
					// one shows the long-click prompt. Any other status shows the forbidden text.
					if (mVideoStatus == 1) {
						if (mbVideoViewBrowse) 
						{						
							if (lpfd == null) {
								if (mLastFrameData == null) {
									strToDraw = ResValue.getString(R.string.videorender_waitting);
									browDrawText = true;
								} else {
									lpfd = mLastFrameData;
									browDrawText = false;
								}						
							}
						}else {
							if (mbLocal) {
								if (mLastFrameData == null) {
									strToDraw = ResValue.getString(R.string.videorender_waitting);
									browDrawText = true;													
								} else {
									lpfd = mLastFrameData;
									browDrawText = false;
								}
							} else {
								strToDraw = ResValue.getString(R.string.videorender_long_click_to_watch);
								browDrawText = true;	
							}							
						}																			
					}else {
						strToDraw = ResValue.getString(R.string.videorender_forbiden);
						browDrawText = true;
					}

					// Cleared before drawing so the text is painted once per request; refreshView,
					// surfaceCreated and the status setters raise it again.
					mbDrawText = false;

					if (browDrawText)
					{
						if (!TextUtils.isEmpty(strToDraw)) {
							WHVideoViewFunc.drawSurfaceviewText(strToDraw,mVideoView);
						}
						return false;
					} 
				}

				// Pixels are drawn only when viewing is allowed, the stream is browsed and the
				// view is on screen; otherwise the dequeued frame is discarded.
				if (mVideoStatus != 1 || !mbVideoViewBrowse) {
					if (lpfd == null) {
						return false;
					} else {
						return true;
					}			
				}

				if (!mbVideoViewOnScreen) {
					if (lpfd == null) {
						return false;
					} else {
						return true;
					}				
				}

				// Read and reset under the lock so a view swap made by setView is seen exactly
				// once.
				bChangeVideoView = mbVideoViewChange;
				mbVideoViewChange = false;

				viewWidth = mVideoView.getWidth();
				viewHeight = mVideoView.getHeight();
			} finally {			
				mLockVideoView.unlock();
			}
						
			if (lpfd == null) {
				// Logs when more than 5 s have passed since the last frame; mIsFirstTime
				// suppresses this before the first frame, and because the timer is only reset by a
				// frame the log repeats on each pass until one arrives.
				if (System.currentTimeMillis() - mCheckTimerFrame > 5000 && !mIsFirstTime) {
					String isLocal = "";
					if (mbLocal) {
						isLocal = " may be local !!!";
					}
					WHLog.e("drawVideoOnYUV", "frame list may be null !!!"+isLocal);
					WHLog.writeLog(3, 104, "videorender_error", "one of frame list may be null !!!"+isLocal);
				}
				return bret;
			}
			
			mIsFirstTime = false;
			mCheckTimerFrame = System.currentTimeMillis();
			//屏幕为零无法计算
			if (viewWidth == 0 || viewHeight == 0) {
				return bret;
			}

			boolean brecreate = false;
			// Recreation is needed when the view was replaced or the view or frame size changed;
			// the cached sizes are updated here for the next comparison.
			if (bChangeVideoView 
					|| mLastVideoViewWidth != viewWidth
					|| mLastVideoViewHeight != viewHeight  
					|| mLastYUVWidth != lpfd.attr.width 
					|| mLastYUVHeight != lpfd.attr.height) 
			{
				brecreate = true;
				mLastVideoViewWidth = viewWidth;
				mLastVideoViewHeight = viewHeight;
				mLastYUVWidth = lpfd.attr.width;
				mLastYUVHeight = lpfd.attr.height;		
			}			

			mLockVideoView.lock();
			try {
				// The lock was released in between, so the view may have been destroyed or
				// detached meanwhile.
				if (mVideoView == null){
					return false;
				}					
				
				int width = lpfd.attr.width;
				int height = lpfd.attr.height;
				int rotate = 0;

				byte[] m_pYV12 = null;
				// I420 size is a full luma plane plus two quarter-size chroma planes, e.g. 640x480
				// gives 460800 bytes; a new buffer is allocated for every frame.
				m_pYV12 = new byte[lpfd.attr.width * lpfd.attr.height * 3 / 2];
				
				//判断画面是否需要旋转以及销毁重新创建

				if (!mIsSingleView)
				{
					boolean allow2Rotate = mDetector.isAllow2Rotate();								
					int phoneRotate = mCurrentRotate;
					
					// With rotation allowed only an upside-down phone (180) flips the picture.
					// Otherwise the angle relative to the lock angle, where 180 counts as 0, is
					// mapped: 90 gives 270 and 270 gives 90. Example: phone 0, lock 90 gives -90,
					// wrapped to 270, so rotate is 90.
					if(allow2Rotate){
						if (phoneRotate == 180) {
							rotate = 180;
						} else {
							rotate = 0;
						}
					}else {
						int lockRotate = mDetector.getLockRotate();
						if (lockRotate == 180) {
							lockRotate = 0;
						}
						
						int temp = phoneRotate-lockRotate;
						if (temp < 0) {
							temp += 360;
						}
						
						if (0 == temp) {
							rotate = 0;
						} else if (90 == temp) {
							rotate = 270;
						} else if (180 == temp) {
							rotate = 180;
						} else if (270 == temp){										
							rotate = 90;
						} 
					}
					
					// A quarter turn swaps the frame's width and height for the output size passed
					// to Open.
					if (rotate % 180 != 0) {
						width = lpfd.attr.height;
						height = lpfd.attr.width;									
					} 

				}

				if (mMSDrawVideoView == null) {
					mMSDrawVideoView = new MSDraw();
				}

				if (mMSDrawVideoView != null) {
					
				    // Fills m_pYV12 from the frame data with the chosen rotation, before any
				    // recreation so the buffer is ready for Draw.
				    mIMAGE_CONVERT.I420Rotate(m_pYV12, lpfd.data, lpfd.attr.width, lpfd.attr.height, rotate);

					// The drawer is rebuilt only when the angle or sizes changed; Open is still
					// called on every frame with the current sizes.
					if (rotate!=mLastRotate ||  brecreate ) 
					{
						_closeDrawVideo();
						mMSDrawVideoView = new MSDraw();
						mLastRotate = rotate;
					}
													
					mMSDrawVideoView.Open(mVideoView, width, height, viewWidth, viewHeight);								
					mMSDrawVideoView.Draw(m_pYV12);
				}
				return true;
			} finally {
				mLockVideoView.unlock();
			}								
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bret;
	}
	
	public void setNickName(String nickName) {
		mLockVideoView.lock();
		try {
			mNickName = nickName;		
		}
		finally {
			mLockVideoView.unlock();
		}
	}

	public void refreshView()
	{
		mLockVideoView.lock();
		try {
			mbDrawText = true;
		}
		finally {
			mLockVideoView.unlock();
		}
	}

	/**
	 * Callers hold mLockVideoView. A null activity or video view detaches everything and closes
	 * the drawer; otherwise the name and video surfaces are rebound only when they differ from the
	 * current ones. The activity is only checked for null.
	 */
	private void _setView(String str, Activity mActivity,SurfaceView vv, SurfaceView vs, SurfaceView av){

		if (mDrawVolume != null)
		{
			if (mActivity == null)
			{
				mDrawVolume.setSurfaceView(null);							
			}else {
				mDrawVolume.setSurfaceView(vs);					
			}
		}

		if (mActivity == null || vv == null ) {						
			
			if (mVideoViewHolder != null) {
				mVideoViewHolder.removeCallback(this);
			}					
			if (mNameViewHolder != null) {
				mNameViewHolder.removeCallback(mNameViewCallback);
			}

			mNameView = null;
			mVideoView = null;					
			mVideoViewHolder = null;
			mNameViewHolder = null;					
			if (mDetector != null) {
				mDetector.removeRotateChangeListener(this);
				mDetector = null;					
			}
			
			_closeDrawVideo();					
				
		}else {


			mNickName = str;

			if (mNameView != av) {
				if (mNameViewHolder != null) {
					mNameViewHolder.removeCallback(mNameViewCallback);
				}

				mNameView = av;					
				if (mNameView != null) {
					mNameViewHolder = mNameView.getHolder();
					// 更新holder
					if (mNameViewHolder != null) {
						// Transparent format lets the name overlay show the video beneath it.
						mNameViewHolder.setFormat( PixelFormat.TRANSPARENT );
						mNameViewHolder.addCallback(mNameViewCallback);
					}
				}
				mbNameViewChange = true;
			}


			
			if (mVideoView != vv) {
				// 获取旧holder，如果存在，去掉监听
				if (mVideoViewHolder != null) {
					mVideoViewHolder.removeCallback(this);
				}

				
				// Closing here and setting mbVideoViewChange below both make the next frame
				// recreate the drawer for the new surface.
				_closeDrawVideo();
				
				mVideoView = vv;					
				if (mVideoView != null) {						
					mVideoViewHolder = mVideoView.getHolder();
					
					// 更新holder
					if (mVideoViewHolder != null) {
						mVideoViewHolder.addCallback(this);					
					}
				}
				
				if (mIsSingleView) {
					// In single-view mode frames queued for the previous view are dropped.
					mLockerVideoData.lock();
					try {
						if (mListVideoData != null) {
							mListVideoData.clear();
						}
					} finally {
						mLockerVideoData.unlock();
					}
				}
				
				mbVideoViewChange = true;
			}
			
			if (mDetector == null) {
				// The detector is a shared instance; this renderer registers itself as a rotate
				// listener on it.
				mDetector = CusRotateDetector.getInstance();
			}
			
			if (mDetector != null) {
				mDetector.addRotateChangeListener(this);					
			}
		}
	}
	
	private MSDraw mMSDrawVideoView = null;
	/**
	 * Callers hold mLockVideoView; nulling the field makes drawVideoOnYUV create a fresh MSDraw on
	 * its next frame.
	 */
	private void _closeDrawVideo()
	{
		if (mMSDrawVideoView != null) {
			mMSDrawVideoView.Close();
			mMSDrawVideoView = null;
		}
	}
	
	public void setView(String str, Activity mActivity,SurfaceView vv, SurfaceView vs, SurfaceView av){
		mLockVideoView.lock();		
		try {
			_setView(str,mActivity,vv,vs,av);			
		} catch (Exception e) {
			// Errors are logged rather than rethrown, so a failed call can leave the views partly
			// rebound.
			WHLog.writeLog(4, 104, "videorender_error", "setView:"+e.getMessage());
		} finally {
			mLockVideoView.unlock();					
		}					
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
		
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder arg0) {

		
		mLockVideoView.lock();
		try {
			if (mVideoView != null) {
				mVideoView.setKeepScreenOn(true);
				
				// A newly created surface is blank, so the status text is requested again.
				mbDrawText = true;
			}
		} finally {
			mLockVideoView.unlock();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {

		mLockVideoView.lock();
		try {
			if (mVideoView != null) {
				mVideoView.setKeepScreenOn(false);
			}

			if (mVideoViewHolder != null) {
				mVideoViewHolder.removeCallback(this);
			}

			// With the view gone, drawVideoOnYUV returns early until setView attaches a view
			// again.
			mVideoView = null;					
			mVideoViewHolder = null;			
		} finally {
			mLockVideoView.unlock();
		}
		
	}
	
	/**
	 * Returns the next frame to show, or null when playback has not started, the queue is empty or
	 * the next remote frame is not yet due.
	 */
	private FrameData renderdata()
	{
		//视频数据处理
		FrameData lpfd = null;
		mLockerVideoData.lock();		
		try
		{
			if (!m_bPlaying){
				return null;
			}

			int isize = mListVideoData.size();

			if (isize <= 0){
				return null;
			}

			lpfd = mListVideoData.getFirst();
			if (null == lpfd) {
				WHLog.e("renderdata", "the data maybe error");
				mListVideoData.removeFirst();
				return null;
			}
			
			//对于本地视频数据直接显示之，不做其它操作
			if (mbLocal)
			{
				// Local frames bypass pacing and are shown as soon as they are queued.
				mListVideoData.removeFirst();
				return lpfd;
			} 

			// The first frame after clear is released at once and sets the pacing baseline.
			if (0 == m_dwLastPlayGentimer && 0 == m_dwLastPlaytimer) {
				m_dwLastPlayGentimer = lpfd.attr.timestamp;
				m_dwLastPlaytimer = System.currentTimeMillis();
				mListVideoData.removeFirst();
				return lpfd;
			}			

			// A longer queue stretches elapsed time so frames are released sooner. Example: 10
			// queued gives 1.5; after 40 ms the stretched time is 60, so a 66 ms gap still waits,
			// while after 45 ms it is 67 and the frame is released.
			float fQuickplay = 1.0f;
			if (isize >= 15) {
				fQuickplay = 2.0f;//100%
			}else if (isize >= 12) {
				fQuickplay = 1.75f;//75%
			}else if (isize >= 10)
			{
				fQuickplay = 1.5f;//50%
			} else if (isize >= 8)
			{
				fQuickplay = 1.35f;//35%
			} else if (isize >= 5)
			{
				fQuickplay = 1.2f;//20%
			} else if (isize >= 3)
			{
				fQuickplay = 1.15f;//15%
			}

			long dwPlaytimer = System.currentTimeMillis() - m_dwLastPlaytimer;					
			int dwQuickPlayTimer = (int)(dwPlaytimer * fQuickplay);
			boolean bAlwayplay = false;
			if (m_dwGenStamptimeInterval > dwQuickPlayTimer 
					&& !bAlwayplay) {							
				return null;
			}		
			
			mListVideoData.removeFirst();
			m_dwLastPlayGentimer = DataTypeConvert.intToLong(lpfd.attr.timestamp);
			m_dwLastPlaytimer = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLockerVideoData.unlock();
		}

		return lpfd;
	}
	
	/**
	 * Caps the queue at 15 frames, or 3 for local video, by dropping the oldest before appending,
	 * so at most one frame above the cap is queued. Example: 17 queued with cap 15 drops 2, then
	 * the append makes 16.
	 */
	public void addFramedata(FrameData vfdDecode)
	{
		mLockerVideoData.lock();		
		try{					

			int iDataSizeLmt = 15;
			if (mbLocal)
			{
				iDataSizeLmt = 3;
			}			
			
			//丢弃最早的帧
			if (mListVideoData.size() > iDataSizeLmt)
			{
				int nFramecount = mListVideoData.size() - iDataSizeLmt;

				while (nFramecount > 0) {
					nFramecount--;

					FrameData data = mListVideoData.removeFirst();
				}
			}

			mListVideoData.add(vfdDecode);

			//统计信息
			if (0 == m_dwRecvtimer && 0 == m_dwGentimer) {
				// The first frame after clear only sets the baselines and starts playback, which
				// lets renderdata begin releasing frames.
				m_dwRecvtimer = System.currentTimeMillis();
				m_dwGentimer = DataTypeConvert.intToLong(vfdDecode.attr.timestamp);
				m_nMaxjitter = 0;
				m_bPlaying = true;
			}
			else
			{
				// Example: frames received 50 ms apart with timestamps 40 apart give an interval
				// of 40 and a jitter of 10.
				long dwRecvtimer = System.currentTimeMillis()-m_dwRecvtimer;
				long dwGentimer = DataTypeConvert.intToLong(vfdDecode.attr.timestamp)-m_dwGentimer;
				m_dwGenStamptimeInterval = dwGentimer;//视频两帧的时差
				m_dwRecvtimer = System.currentTimeMillis();
				m_dwGentimer = DataTypeConvert.intToLong(vfdDecode.attr.timestamp);
				if (dwRecvtimer >= dwGentimer){
					m_nMaxjitter = (int)(dwRecvtimer - dwGentimer);
				}
				else{
					m_nMaxjitter = -(int)(dwGentimer - dwRecvtimer);
				}							
			}
		}finally {
			mLockerVideoData.unlock();
		}
	}	

	public void addVolume(int iVolume)
	{
		if (mDrawVolume != null)
		{
			mDrawVolume.addVolumeData(iVolume);
		}
	}

	public void drawBackgroud() {
		mLockVideoView.lock();
		try {
			_drawBackgroud();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLockVideoView.unlock();
		}
	}
	
	private void _drawBackgroud() {
		if (mVideoView == null) {
			return;
		}		
		WHVideoViewFunc.drawSurfaceviewBackgroud(mVideoView);
	}
	
	/**
	 * Resetting both timers to zero makes the next addFramedata and renderdata treat their frames
	 * as the first ones.
	 */
	public void clear()
	{		
		mLockerVideoData.lock();
		try{
			m_dwRecvtimer = 0;
			m_dwGentimer = 0;
			m_nMaxjitter = 0;
			m_bPlaying = false;
			m_dwLastPlaytimer = 0;
			m_dwLastPlayGentimer = 0;
			mListVideoData.clear();
		}
		finally {
			mLockerVideoData.unlock();					
		}
		
		if (mDrawVolume != null)
		{
			mDrawVolume.clear();
		}
	}

	/**
	 * Watchdog state for drawVideoOnYUV; clear does not reset it.
	 */
	private long mCheckTimerFrame = 0;
	private boolean mIsFirstTime = true;
}
