/*
 * Callback for YUV data in YV12 or NV21 layout, tagged with a type.
 */
package com.norvira;

public interface IMediaSink {
	public void OnDataYV12(byte[] data,int type);
	public void OnDataNV21(byte[] data,int type);
}
