/*
 * Contract for turning camera preview frames into saved photos and for releasing resources
 * afterwards.
 */
package com.photo;

/**
 * 拍照：把摄像头采集的一帧保存为照片
 */
public interface ITakePhoto {
	/** data 为 NV21 格式的 width*height 图像 */
	public void dealPhotoData(byte[] data, int width, int height);

	public void unInitial();
}
