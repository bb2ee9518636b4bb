/*
 * Captures at most fifteen snapshots of a view on one background thread and writes them as raw
 * .yuv files from a second thread. The constructor starts both threads at once. The capture thread
 * pushes bitmaps through addFrame into mShots under mArgbLock, and the save thread pops each one,
 * converts it and writes it to its own file. The two threads share the isWorking flag: the capture
 * thread clears it when it finishes, and that also ends the save loop.
 */
package com.zalsabex.wanghuimeeting.test;

import android.graphics.Bitmap;
import android.view.View;

import com.base.include.WHProductInfo;
import com.base.msfoundation.WHGlobalFunc;
import com.base.msfoundation.WHLog;
import com.base.util.ScreenUtils;
import com.norvira.ImageConvert;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class ShotTest {

	
	/**
	 * Frames are added at the head, and remove() also takes the head, so the newest queued frame
	 * is saved first.
	 */
	private LinkedList<ShotTest.Shot> mShots = new LinkedList<ShotTest.Shot>();
	private ReentrantLock mArgbLock = new ReentrantLock();
	private View mView = null;
	private boolean isWorking = true;
	private ImageConvert mImageConvert = null;
	
	public ShotTest(View view) {
		mImageConvert = new ImageConvert();
		mView = view;
		
		Thread t = new Thread(mSave);
		t.start();
		
		t = new Thread(mShot);
		t.start();
		
	}
	
	public void addFrame(Bitmap frame) {
		ShotTest.Shot shot = new ShotTest.Shot();
		shot.bitmap = frame;
		// The lock guards the list against the save thread removing frames at the same time.
		mArgbLock.lock();
		try {
			mShots.addFirst(shot);
		} finally {
			mArgbLock.unlock();
		}
	}
	
	private Runnable mShot = new Runnable() {
		@Override
		public void run() {
			int i = 0;
			while (isWorking && i < 15) {
				try {
					Thread.sleep(100);
					
					if (mView != null) {
						Bitmap bitmap = ScreenUtils.snapShotWithStatusBar(mView);
						// A null snapshot is retried after a 50 ms pause. The continue skips ++i,
						// so failed snapshots do not count toward the 15 iterations.
						if (bitmap == null) {
							Thread.sleep(50);
							continue;
						}

						addFrame(bitmap);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				
				
				++i;
			}
			
			isWorking = false;
			
		}
	};
	
	private Runnable mSave = new Runnable() {
		@Override public void run() {
			int i = 0;
			while (isWorking ) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				Date date = new Date();
				// The timestamp has one-second resolution. The write counter i is appended so
				// files written in the same second get different names, e.g.
				// shot_test_<stamp>_3.yuv.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				String dateStr = sdf.format(date);
				String fileName2 = "shot_test_" + dateStr + "_" + i + ".yuv";
				File file = new File(WHGlobalFunc.getFilePath( WHProductInfo.getFileRootPath(0) + "/shots", fileName2));
				if (!file.getParentFile().exists()){//如果路径不存在
					file.getParentFile().mkdirs();//创建相关目录
				}
				
				Shot shot = null;
				mArgbLock.lock();
				try {
					// The lock is held only for the removal; conversion and writing happen outside
					// it, so addFrame is not blocked meanwhile.
					if (mShots != null && !mShots.isEmpty())
						shot = mShots.remove();
				}finally{
					mArgbLock.unlock();
				}
				
				if (shot != null) {
					Bitmap bitmap = shot.bitmap;
					
					ByteBuffer buf = ByteBuffer.allocate(bitmap.getByteCount());  
					bitmap.copyPixelsToBuffer(buf);
					byte[] argb = buf.array();
					// I420 holds a full-size Y plane plus quarter-size U and V planes. For 640x480
					// that is 307200 + 2*76800 = 460800 bytes, which width*height*3/2 gives.
					byte[] i420 = new byte[bitmap.getWidth() * bitmap.getHeight() * 3 / 2];
					mImageConvert.ARGBToI420(argb,  bitmap.getWidth(), bitmap.getHeight(),  i420);
					
					try {
						FileOutputStream fos = new FileOutputStream(file);
						try {
							fos.write(i420);
							fos.flush();
							fos.close();

							WHLog.e("ShotTest", String.valueOf(i));
							// i counts only successful writes, so it also numbers the file names.
							++i;
						} catch (IOException e) {
							WHLog.e("ShotTest", e.getMessage());
						}
					} catch (IOException e1) {
						WHLog.e("ShotTest", e1.getMessage());
					}finally{
						// The bitmap is recycled whether or not the write succeeds, and must not
						// be used after this.
						bitmap.recycle();
					}
				}
				
			}
			
		}
	};
	
	static class Shot {
		Bitmap bitmap = null;
	}
	
}
