/*
 * Callback for captured audio: raw PCM-style byte buffers with their attributes and timestamp, an
 * end-of-capture signal, and a locally pushed volume reading.
 */
package com.media.mediainterface;

import com.media.media.audiocore.AudioFrameAttribute;

public interface IAudioCaptureSink {
    public int OnAudioCapture(byte[] data, int len, AudioFrameAttribute attibute, long timestamp);
    public int OnAudioEnough(long timestamp);
    //////////////////////////////////////////////////////////////////////////
    //私有接口
    //////////////////////////////////////////////////////////////////////////
    public int OnAudioVolume(long timestamp,int vol);//直接本地推送标准音量值
}
