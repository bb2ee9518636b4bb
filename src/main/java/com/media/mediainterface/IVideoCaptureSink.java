/*
 * Callback receiving captured photos and encoded or raw video frames with their attributes.
 */
package com.media.mediainterface;

import com.base.include.FrameAttribute;

public interface IVideoCaptureSink {
    public int OnPhotoCapture(byte[] data,int width,int height);
    public int OnVideoCapture(byte[] data, int len, FrameAttribute vAttr, long time);
}
