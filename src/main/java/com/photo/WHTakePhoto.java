/*
 * Saves camera frames as JPEG photos no more often than the configured delay. The method is
 * synchronized, so the time check and the update of mLastTime never interleave between concurrent
 * frames.
 */
package com.photo;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.base.include.WHProductInfo;
import com.base.msfoundation.WHGlobalFunc;
import com.base.msfoundation.WHLog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 每隔 WHProductInfo.getTakePhotoDelay 秒把一帧保存为 JPEG，
 * 路径为 <文件根目录>/photo/<前缀>yyyyMMddHHmmss.jpg
 */
public class WHTakePhoto implements ITakePhoto {
	/**
	 * Time of the last successful save in milliseconds; starting at 0 lets the first frame be
	 * saved.
	 */
	private long mLastTime = 0;

	@Override
	public synchronized void dealPhotoData(byte[] data, int width, int height) {
		long now = System.currentTimeMillis();
		// The delay is in seconds, hence the factor of 1000; for example, a delay of 5 rejects any
		// frame arriving within 5000 ms of the last save.
		if (now - mLastTime < WHProductInfo.getTakePhotoDelay(0) * 1000) {
			return;
		}
		String fileName = WHProductInfo.getTakePhotoPrefix(0)
				+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + ".jpg";
		String path = WHGlobalFunc.getFilePath(WHProductInfo.getFileRootPath(0) + "/photo", fileName);
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			new YuvImage(data, ImageFormat.NV21, width, height, null)
					.compressToJpeg(new Rect(0, 0, width, height), 90, fos);
			fos.close();
			// This is updated only after the write succeeds, so after a failed save the next frame
			// tries again at once.
			mLastTime = now;
		} catch (Exception e) {
			WHLog.e("WHTakePhoto", "save photo failed: " + e);
		}
	}

	@Override
	public void unInitial() {
		// 每帧独立写文件，不持有需要释放的资源
	}
}
