/*
 * Periodically snapshots an Android View into a bitmap and converts it to I420 at a size rounded
 * up to multiples of 4. Each frame goes to an IVideoEcodeDataSink. initial starts the capture
 * thread; setView supplies the activity, view, mode and fps; uninitial ends the loop and drops the
 * sink and view. The loop sleeps 1000/fps ms before each shot and holds mViewLock for the whole
 * shot, so view changes and uninitial wait for a shot in progress.
 */
package com.ZalteRio.ZalteRio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.base.msfoundation.WHLog;
import com.base.util.BitmapUtil;
import com.base.util.ScreenUtils;
import com.norvira.IVideoEcodeDataSink;
import com.norvira.ImageConvert;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

public class ScreenShareStream {


	public static final int SHARE_MODE_SCREEN = 0;
	public static final int SHARE_MODE_PICTURE = 1;

	/**
	 * These select the snapshot call in the loop. VIEW_MODE_SCREEN_RECORDER has no case there, so
	 * with it no bitmap is made and each tick waits an extra 50 ms.
	 */
	public static final int VIEW_MODE_ACTIVITY_FULL  = 0;
	public static final int VIEW_MODE_ACTIVITY_WITHOUT_STATUS_BAR  = 1;
	public static final int VIEW_MODE_VIEW_NORMAL   = 2;
	public static final int VIEW_MODE_VIEW_SCROLL   = 3;
	public static final int VIEW_MODE_SCREEN_RECORDER   = 4;

	private ImageConvert   mImageConvert = null;

	private Activity        mActivity = null;
	private Thread          mShotThread = null;

	private boolean         mbOnWork  = true;
	private int        		mFps = 10;
	/**
	 * Sleep time between shots; setFps keeps it in step with mFps.
	 */
	private long           	mFpsDelay = 100;
	private View            mView = null;
	private int 			mShotMode = 0;


	private ReentrantLock mFpsLock = new ReentrantLock();
	private ReentrantLock mWorkLock = new ReentrantLock();
	private ReentrantLock mViewLock = new ReentrantLock();
	private IVideoEcodeDataSink mVEDSink = null;
	public  void setEcodeDataSink(IVideoEcodeDataSink vedSink){mVEDSink = vedSink;}

    public void initial() {
        mImageConvert = new ImageConvert();
        mShotThread = new Thread(mShotRunnable);
        mShotThread.start();

    }
    /**
     * The sink is cleared under the view lock, so a shot being delivered finishes first and no
     * later shot reaches the sink.
     */
    public void uninitial() {
        setMbOnWork(false);
		mViewLock.lock();
		try {
			mVEDSink = null;
			mView = null;
			mActivity = null;
		}finally {
			mViewLock.unlock();
		}
	}

	/**
	 * View fields and fps sit under separate locks, so the loop may briefly see the new view with
	 * the old rate.
	 */
	public void setView(Activity activity, View view, int fps,int mode){

		mViewLock.lock();
		try {
			mActivity = activity;
			mView = view;
			mShotMode = mode;
		}finally {
			mViewLock.unlock();
		}
		setFps(fps);
	}

	public int getFps(){
		mFpsLock.lock();
		try {
			return mFps;
		}finally {
			mFpsLock.unlock();
		}
	}
	public long getFpsDelay(){
		mFpsLock.lock();
		try {
			return mFpsDelay;
		}finally {
			mFpsLock.unlock();
		}
	}
	/**
	 * fps must be non-zero. The delay is 1000/fps ms, e.g. 15 gives 66.
	 */
	public void setFps(int fps){
		mFpsLock.lock();
		try {
			mFps = fps;
			mFpsDelay = 1000 / mFps;
		}finally {
			mFpsLock.unlock();
		}
	}

	public void setViewAndMode(View view, int mode){

		mViewLock.lock();
		try {
			mView = view;
			mShotMode = mode;
		}finally {
			mViewLock.unlock();
		}
	}
    public void setMbOnWork(boolean bOnWork) {
        mWorkLock.lock();
        try {
            mbOnWork = bOnWork;
        }finally {
            mWorkLock.unlock();
        }
    }
    public boolean isMbOnWork() {
        mWorkLock.lock();
        try {
            return mbOnWork;
        }finally {
            mWorkLock.unlock();
        }
    }
	private Runnable mShotRunnable = new Runnable() {
		@Override
		public void run() {
			while(isMbOnWork()){

				try {
					// The sleep comes first, so the first shot arrives one delay after start.
					Thread.sleep(getFpsDelay());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
                int fps = 0;
				mFpsLock.lock();
				try {
                    fps = mFps;
                }finally {
                    mFpsLock.unlock();
                }

				if (fps <= 0)
					continue;
				Bitmap bmRet = null;

				mViewLock.lock();
				try {
					if (null != mView) {

						// A view that is not laid out yet is skipped; continue still runs the
						// finally that releases mViewLock.
						if (mView.getWidth() == 0 || mView.getHeight() == 0) {

							continue;
						}
						BitmapUtil.CompResult res = new BitmapUtil.CompResult();
						// setResult scales the shot to the 4-aligned size the sink is told
						res.setWidth((mView.getWidth() + 3) / 4 * 4);
						res.setHeight((mView.getHeight() + 3) / 4 * 4);
						long currentime = System.currentTimeMillis();
						switch(mShotMode){
							case VIEW_MODE_ACTIVITY_FULL:   //整个的view
								bmRet = ScreenUtils.snapShotWithStatusBar(mView);
								break;
							case VIEW_MODE_ACTIVITY_WITHOUT_STATUS_BAR:
								bmRet = ScreenUtils.snapShotWithoutStatusBar(mView);
								break;
							case VIEW_MODE_VIEW_NORMAL:        //正常的view
								bmRet = ScreenUtils.snapShotViewToBitmap(mView);
								break;
							case VIEW_MODE_VIEW_SCROLL:        //滑动的view
								bmRet = ScreenUtils.snapShotScrollViewToBitmap(mView);
								break;
							default:break;
						}
						// A missing bitmap costs an extra 50 ms, with mViewLock still held.
						if(null == bmRet) {
							Thread.sleep(50);
							continue;
						}
						WHLog.e("SSStream","截图耗时： "+(System.currentTimeMillis() - currentime));
						res.setResult(bmRet);


						System.currentTimeMillis();
						bmRet = res.getResult();
						// YUV 宽高按4对齐
						int objwidth = (res.getWidth() + 3) / 4 * 4;
						int objheight = (res.getHeight() + 3) / 4 * 4;
						// The buffer is sized to the bitmap's byte count so copyPixelsToBuffer has
						// room for every pixel.
						int  len = bmRet.getByteCount();
						ByteBuffer byteBuffer = ByteBuffer.allocate(len);

						bmRet.copyPixelsToBuffer(byteBuffer);
						byte[] argbdata = byteBuffer.array();
						// An I420 frame is w*h*3/2 bytes, e.g. 1080x1920 gives 3110400.
						byte[] yuvdata = new byte[objwidth * objheight * 3 / 2];
						System.currentTimeMillis();
						// Converts at the result's size into a buffer sized from the aligned size,
						// which is the same here.
						mImageConvert.ARGBToI420(argbdata, res.getWidth(), res.getHeight(), yuvdata);

						if(null != mVEDSink) {
							mVEDSink.OnVideoCapture(yuvdata, objwidth * objheight * 3 / 2, objwidth, objheight, false);
						}
						// The sink receives only yuvdata, so the bitmap is recycled once the sink
						// returns.
						bmRet.recycle();

					}

				}catch (InterruptedException e) {
					e.printStackTrace();
				}catch (OutOfMemoryError e) {
					WHLog.e("SSStream: ","out of memory!");
				} finally {
					mViewLock.unlock();
				}
			}
		}
	};
}
