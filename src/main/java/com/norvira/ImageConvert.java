/*
 * Native image helpers loaded from ms2. They clip YV12, convert between I420 or YV12 and ARGB,
 * rotate I420 or NV21 into I420 by a degree value, and compute clip width and height from
 * destination and source sizes. The void methods write into destination arrays the caller must
 * allocate.
 */
package com.norvira;

public class ImageConvert {

	public native void YV12Clip(byte[] dst_yv12, int src_width, int src_height, byte[] src_yv12, 
			                    int dst_width, int dst_height);
	public native void I420ToARGB(byte[] yuv, byte[] dst_argb, int width, int height);
	public native void YV12ToARGB(byte[] yuv, byte[] dst_argb, int width, int height);
	public native void ARGBToI420(byte[] argb, int width, int height, byte[] dst_i420);
	public native void I420Rotate(byte[] dst_i420, byte[] src_i420, int width,int height,int degree);
	public native void NV21ToI420Rotate(byte[] dst_i420, byte[] src_nv21, int width,int height,int degree);
	public native int GetClipWidth(int dst_w, int dst_h, int src_w, int src_h);
	public native int GetClipHeight(int dst_w, int dst_h, int src_w, int src_h);
	
	static 
	{
		System.loadLibrary("ms2");
	}

}
