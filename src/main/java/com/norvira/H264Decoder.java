/*
 * Decodes queued H.264 frames into planar YUV buffers of width*height*3/2 bytes using a native
 * decoder from ms2. OnRecvData is the producer: it appends frames and empties the queue on a key
 * frame. H264Decode is the consumer: it takes the oldest frame, decodes it under the decoder lock
 * and passes the result to the registered sink. H264Open must run first, because every call
 * returns 0 or does nothing while the handle is 0. H264Close releases the handle.
 */
package com.norvira;

import android.view.SurfaceView;
import android.widget.ImageView;

import com.base.include.FrameAttribute;
import com.base.include.FrameData;

import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class H264Decoder {
    //c语言句柄
    int m_handle = 0;
    int m_iWidth = 0;       //原始图像宽度
    int m_iHeight= 0;       //原始图像高度

    byte[] m_bufYUV = null; //YUV buffer
    byte[] m_bufRGBA = null;//RGBA buffer
    ImageConvert m_convert = null;

    private int mSurfaceViewWidth = 0;
    private int mSurfaceViewHeight = 0;
    /**
     * Written under mLockerDecoder but read without a lock in H264Decode after the decode step.
     */
    IDecodeDataSink mDecodeDataSink = null;
    /**
     * mLockerFrameData guards mListData, mLockerDecoder guards m_handle and the native decoder
     * calls, and the two are never held together.
     */
    private ReentrantLock mLockerFrameData = new ReentrantLock();
    private ReentrantLock mLockSurfaceview = new ReentrantLock();
    private ReentrantLock mLockerDecoder = new ReentrantLock();
    LinkedList<FrameData> mListData  = new LinkedList<FrameData>();
    /**
     * mSessionID and mChannel are overwritten by every OnRecvData, so H264Decode reports the most
     * recently received values.
     */
    long mSessionID = 0;
    int  mChannel   = -1;


    public native int Open();
    public native int Close(int iHandle);
    public native int Decode(int iHandle, byte[] pData, int iDataLen);
    public native int GetWidth(int iHandle);
    public native int GetHeight(int iHandle);
    public native int GetYUVData(int iHandle, byte[] data);
    public native int GetYUVData2(int iHandle, byte[] data, int dstwidth, int dstheight);

    public void setSink(IDecodeDataSink sink){
        mLockerDecoder.lock();
        try{
            mDecodeDataSink = sink;
        }finally{
            mLockerDecoder.unlock();
        }
    }

    /**
     * Takes mLockerDecoder itself, and because ReentrantLock allows re-entry, H264Decode can call
     * it while already holding that lock.
     */
    private int H264GetWidth() {
        mLockerDecoder.lock();
        try{
            if (m_handle == 0)
                return 0;
            return GetWidth(m_handle);
        }finally{
            mLockerDecoder.unlock();
        }
    }

    private int H264GetHeight() {
        mLockerDecoder.lock();
        try{
            if (m_handle == 0)
                return 0;
            return GetHeight(m_handle);
        }finally{
            mLockerDecoder.unlock();
        }
    }

    /**
     * Takes no lock, so the caller must hold mLockerDecoder, as H264Decode does around its call.
     */
    private int H264GetData(byte[] buf) {
        if (m_handle == 0)
            return 0;
        return GetYUVData(m_handle, buf);
    }

    private int H264GetData2(byte[] buf,int dst_w ,int dst_h) {
        if (m_handle == 0)
            return 0;
        return GetYUVData2(m_handle, buf,dst_w,dst_h);
    }

    static {
        System.loadLibrary("ms2");
    }

    /**
     * A handle of 0 from Open leaves every decode path returning 0.
     */
    public void H264Open() {
        mLockerDecoder.lock();
        try{
            m_handle = Open();
            m_convert = new ImageConvert();
        }finally{
            mLockerDecoder.unlock();
        }
    }

    public void H264SetView(ImageView iv, SurfaceView sv) {
        mLockSurfaceview.lock();
        mLockSurfaceview.unlock();
    }

    /**
     * Resetting the handle to 0 makes a second close skip the native Close.
     */
    public void H264Close() {
        mLockerDecoder.lock();
        try{
            if (m_handle == 0)
                return;
            Close(m_handle);
            m_handle = 0;
        }finally{
            mLockerDecoder.unlock();
        }
    }

    /**
     * Returns 0 when the queue is empty, there is no handle or native Decode yields no picture,
     * and otherwise the positive Decode result.
     */
    public int H264Decode() {
        int ret = 0;
        FrameData vfd = null;
        mLockerFrameData.lock();
        try{
            if(mListData.size() > 0)
            vfd = mListData.removeFirst();
        }finally{
            mLockerFrameData.unlock();
        }
        if (vfd == null)
            return 0;

        byte[] buf = null;
        mLockerDecoder.lock();
        try{
            if (m_handle == 0)
                return 0;
            System.currentTimeMillis();
            ret = Decode(m_handle, vfd.data, vfd.len);

            if (ret <= 0)
                return 0;

            // Dimensions are asked of the decoder only while still 0, then kept for every later
            // frame.
            if(m_iWidth == 0 )
                m_iWidth = H264GetWidth();

            if(m_iHeight == 0)
                m_iHeight = H264GetHeight();

            if(m_iWidth * m_iHeight != 0) {
                // For 640x480 this is 307200*3/2 = 460800 bytes, one luma plane plus two
                // quarter-size chroma planes.
                buf = new byte[m_iWidth * m_iHeight * 3 / 2];
                H264GetData(buf);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            mLockerDecoder.unlock();
        }
        // The sink is called after the decoder lock is released, so a slow sink does not block
        // OnRecvData or H264Close.
        if(mDecodeDataSink != null && buf != null && m_iWidth != 0 && m_iHeight != 0){
            FrameData vfdDecode = new FrameData();
            // The decoded frame shares the queued frame's attribute object, so width and height
            // are written into that same object.
            vfdDecode.attr = vfd.attr;
            vfdDecode.attr.width = (short)m_iWidth;
            vfdDecode.attr.height = (short)m_iHeight;
            vfdDecode.data = buf;
            vfdDecode.len  = m_iWidth * m_iHeight * 3 / 2;
            mDecodeDataSink.OnDecodeData(mChannel,mSessionID,vfdDecode);
        }
        return ret;
    }

    /**
     * Returns 0 on success or -5536 if building or queuing the frame throws, for example a null
     * vAttr.
     */
    public int OnRecvData(byte[] buf, int len,int channel,long sessionid,FrameAttribute vAttr)
    {
        int ret = 0;

        try{
            mChannel = channel;
            mSessionID = sessionid;
            FrameData vfd = new FrameData();
            vfd.attr = vAttr;
            vfd.data = buf;
            vfd.len  = len;

            mLockerFrameData.lock();
            try{
                // a key frame makes all queued frames obsolete
                if(vAttr.keyframe)
                {
                    while(mListData.size() > 0){
                        mListData.removeFirst();
                    }
                }
                mListData.add(vfd);
            }finally{
                mLockerFrameData.unlock();
            }
        }catch(Exception e){
            e.printStackTrace();
            ret = -5536;
        }
        return ret;
    }
}
