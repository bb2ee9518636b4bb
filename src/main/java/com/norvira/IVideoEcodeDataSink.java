/*
 * Sink for captured camera frames with orientation, plus encoder create and remove calls.
 */
package com.norvira;

public interface IVideoEcodeDataSink {
    void OnVideoCapture(byte[] data,int width,int height,int angel,boolean frontCamera);//frontCamera true front false back

    void createmH264Encoder(int width,int height,int bitrate);
    void removeH264Encoder();
}
