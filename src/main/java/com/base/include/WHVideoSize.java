/*
 * Converts between size index constants and pixel dimensions for video capture. getVideoSize maps
 * an exact width and height pair to an index. The two getVideoCaptureSize methods map an index
 * back to a new VideoCaptureSize, and the two-argument one swaps width and height for any orient
 * other than 0. Unknown input gives SIZE_NOTUSED in one direction and 320 by 240 (or 240 by 320)
 * in the other.
 */
package com.base.include;

import java.io.Serializable;

public class WHVideoSize implements Serializable {

	public static final int SIZE_240P	= 0;
	public static final int SIZE_288P	= 1;
	public static final int SIZE_480P	= 2;
	public static final int SIZE_576P	= 3;
	public static final int SIZE_720P	= 4;
	public static final int SIZE_1080P	= 5;
	public static final int SIZE_NOTUSED = -1;



	/**
	 * Only the six exact landscape pairs match. A swapped pair such as 240 by 320, or any other
	 * size, yields SIZE_NOTUSED, so a portrait result from the orient method does not convert
	 * back.
	 */
	static public int getVideoSize(int width, int height) {
		return width == 320 && height == 240 ? SIZE_240P : width == 352 && height == 288 ? SIZE_288P : width == 640 && height == 480 ? SIZE_480P : width == 720 && height == 576 ? SIZE_576P : width == 1280 && height == 720 ? SIZE_720P : width == 1920 && height == 1080 ? SIZE_1080P : SIZE_NOTUSED;
	}

	/**
	 * Each call allocates a fresh object, so changing its fields affects no other call.
	 * SIZE_NOTUSED and any other unknown index fall to 320 by 240.
	 */
	static public VideoCaptureSize getVideoCaptureSize(int videoSize) {
		VideoCaptureSize outVideoCaptureSize = new VideoCaptureSize();

		switch(videoSize) {
			case SIZE_240P:
				outVideoCaptureSize.width	= 320;
				outVideoCaptureSize.height	= 240;
				break;
			case SIZE_288P:
				outVideoCaptureSize.width	= 352;
				outVideoCaptureSize.height	= 288;
				break;
			case SIZE_480P:
				outVideoCaptureSize.width	= 640;
				outVideoCaptureSize.height	= 480;
				break;
			case SIZE_576P:
				outVideoCaptureSize.width	= 720;
				outVideoCaptureSize.height	= 576;
				break;
			case SIZE_720P:
				outVideoCaptureSize.width	= 1280;
				outVideoCaptureSize.height	= 720;
				break;
			case SIZE_1080P:
				outVideoCaptureSize.width	= 1920;
				outVideoCaptureSize.height	= 1080;
				break;
			default:
				outVideoCaptureSize.width	= 320;
				outVideoCaptureSize.height	= 240;
				break;
		}
		return outVideoCaptureSize;
	}

	/**
	 * orient 0 gives the same sizes as the one-argument method. Any nonzero orient swaps them; for
	 * example 1 with SIZE_720P gives 720 wide by 1280 high.
	 */
	static public VideoCaptureSize getVideoCaptureSize(int videoSize, int orient) {
		VideoCaptureSize outVideoCaptureSize = new VideoCaptureSize();
		if(orient == 0) {
			switch(videoSize) {
				case SIZE_240P:
					outVideoCaptureSize.width	= 320;
					outVideoCaptureSize.height	= 240;
					break;
				case SIZE_288P:
					outVideoCaptureSize.width	= 352;
					outVideoCaptureSize.height	= 288;
					break;
				case SIZE_480P:
					outVideoCaptureSize.width	= 640;
					outVideoCaptureSize.height	= 480;
					break;
				case SIZE_576P:
					outVideoCaptureSize.width	= 720;
					outVideoCaptureSize.height	= 576;
					break;
				case SIZE_720P:
					outVideoCaptureSize.width	= 1280;
					outVideoCaptureSize.height	= 720;
					break;
				case SIZE_1080P:
					outVideoCaptureSize.width	= 1920;
					outVideoCaptureSize.height	= 1080;
					break;
				default:
					outVideoCaptureSize.width	= 320;
					outVideoCaptureSize.height	= 240;
					break;
			}
		}
		else {
			switch(videoSize) {
				case SIZE_240P:
					outVideoCaptureSize.width	= 240;
					outVideoCaptureSize.height	= 320;
					break;
				case SIZE_288P:
					outVideoCaptureSize.width	= 288;
					outVideoCaptureSize.height	= 352;
					break;
				case SIZE_480P:
					outVideoCaptureSize.width	= 480;
					outVideoCaptureSize.height	= 640;
					break;
				case SIZE_576P:
					outVideoCaptureSize.width	= 576;
					outVideoCaptureSize.height	= 720;
					break;
				case SIZE_720P:
					outVideoCaptureSize.width	= 720;
					outVideoCaptureSize.height	= 1280;
					break;
				case SIZE_1080P:
					outVideoCaptureSize.width	= 1080;
					outVideoCaptureSize.height	= 1920;
					break;
				default:
					outVideoCaptureSize.width	= 240;
					outVideoCaptureSize.height	= 320;
					break;
			}
		}
		return outVideoCaptureSize;
	}

	/**
	 * Holds a width and height and is Serializable like its outer class; both fields start at 0
	 * and are filled in by the methods above.
	 */
	static public class VideoCaptureSize implements Serializable {

		public int width	= 0;
		public int height	= 0;
		public VideoCaptureSize() {

		}
	}

}
