/*
 * Turns raw screen captures into H.264 frames and hands them to an IScreenShareCaptureSink.
 * initial starts a worker thread and its queue, and startLocalScreenShare creates a
 * ScreenShareStream that calls OnVideoCapture with I420 frames. A frame is queued only when the
 * session is valid, setOnSend has opened the one-shot gate and the share is not paused. The worker
 * pulls frames oldest first and stamps them with elapsed milliseconds. It forces a key frame after
 * a resume, after a size change and every 12 seconds, encodes under the encoder lock and passes
 * the result to the sink. uninitial stops the stream, then the worker, then drops the queue.
 */
package com.ZalteRio.ZalteRio;

import android.app.Activity;
import android.view.View;

import com.ZalteRio.InterfaceZalteRio.IScreenShareCaptureSink;
import com.base.include.FrameAttribute;
import com.base.msfoundation.WHLog;
import com.norvira.H264Encoder;
import com.norvira.IVideoEcodeDataSink;

import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class ScreenShareCore implements IVideoEcodeDataSink {



    /**
     * One captured I420 frame with its byte length and pixel size.
     */
    static class ScreenShotData{
        byte[] yuvdata;
        int    len;
        int    shotWidth;
        int    shotHeight;
    }
    /**
     * Runs until mbOnWork turns false, polling the queue every 20 ms while it is empty.
     */
    class ShotDataRunnable implements Runnable {//屏幕数据处理线程
        @Override
        public void run() {
            while(isMbOnWork()) {

                try {
                    ScreenShotData shotData = null;
                    mShotDataLock.lock();
                    try {
                        // The queue is null before initial and after clearShotData; the worker
                        // then just idles.
                        if(null != mListShotData && !mListShotData.isEmpty()) {
                            shotData = mListShotData.removeFirst();
                        }
                    }finally {
                        mShotDataLock.unlock();
                    }

                    if(null == shotData) {
                        Thread.sleep(20);
                        continue;
                    }
                    long currenttime = System.currentTimeMillis();
                    // On the first frame the baselines are set to now, so its timestamp delta is
                    // 0. The flag stays set until a frame actually reaches the sink.
                    if (mbFirstRmt) {
                        //首帧直接发送
                        mlastCaptureTimeRmt = currenttime;
                        mlastKeyTimeRmt = currenttime;
                    }

                    // The timestamp is elapsed wall-clock time since the first frame; frames at
                    // 1000, 1100 and 1250 ms get 0, 100 and 250.
                    mTimestampRmt += (currenttime - mlastCaptureTimeRmt);
                    mlastCaptureTimeRmt = currenttime;

                    // Reading and clearing the resume request together under the lock makes one
                    // resume yield one key-frame request.
                    mCurCaptureLock.lock();
                    try {
                        mbGenkey = mbGenKeyFrame;
                        mbGenKeyFrame = false;
                    }finally {
                        mCurCaptureLock.unlock();
                    }


                    // The 12-second clock restarts only when the encoder reports a key frame, so
                    // requests repeat until one is produced.
                    if (currenttime - mlastKeyTimeRmt >= (12 * 1000)) {
                        //每隔12秒强制生产关键帧
                        mbGenkey = true;
                    }
                    int encodelen = 0;
                    // The output buffer holds the frame plus 64 bytes, e.g. 1280x720 gives 1382464.
                    byte[] encodedata = new byte[shotData.len + 64];
                    short encodew = 0;
                    short encodeh = 0;

                    // The first frame sees a size of 0, so it creates the encoder. Any later size
                    // change recreates it with the current mFps and forces a key frame, since
                    // createmH264Encoder does nothing while an encoder exists.
                    if(mLastEncodeWidth != shotData.shotWidth
                            || mLastEncodeHeight != shotData.shotHeight) {
                        removeH264Encoder();
                        createmH264Encoder(shotData.shotWidth, shotData.shotHeight, mFps);
                        mbGenkey = true;
                        mLastEncodeWidth = shotData.shotWidth;
                        mLastEncodeHeight = shotData.shotHeight;
                    }
                    mH264EncoderLock.lock();
                    try {
                        // The encoder can be removed from the capture thread meanwhile; encodelen
                        // then stays 0 and the frame is dropped.
                        if (null != mH264Encoder) {
                            encodelen = mH264Encoder.X264Encode(shotData.yuvdata, encodedata, mbGenkey ? 1 : 0);
                            encodew = (short)mH264Encoder.getX264EncodetWidth();
                            encodeh = (short)mH264Encoder.getX264EncodeHeight();
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }finally {
                        mH264EncoderLock.unlock();
                    }
                    // 高8位为关键帧标志，低24位为编码长度
                    boolean keyframe = (0xFF000000 & encodelen) > 0 ? true:false;
                    // For example, 0x01000400 yields a key frame of 1024 bytes.
                    encodelen &= 0x00FFFFFF;

                    // A zero length means the encoder produced nothing, so no index or timing
                    // state moves.
                    if(encodelen > 0) {
                        FrameAttribute vfAttr = new FrameAttribute();
                        vfAttr.data_type = (byte) 3;
                        vfAttr.data_index = mVideoIndexRmt;
                        vfAttr.timestamp = (int) mTimestampRmt;
                        vfAttr.keyframe = keyframe;
                        vfAttr.width = encodew;
                        vfAttr.height = encodeh;
                        vfAttr.len = encodelen;
                        if (null != mSSCSink) {
                            WHLog.e("SSStream", "编码耗时： " + (System.currentTimeMillis() - currenttime));
                            mSSCSink.OnScrshareEncdata(encodedata, (byte) 0x01, null, 0, vfAttr);
                            mbFirstRmt = false;
                        }
                        // The increment happens after the test, so indices run 0..30001. Index
                        // 30000 becomes 30001, and the frame sent as 30001 resets the counter to
                        // 0.
                        if (mVideoIndexRmt++ > 30000) {
                            mVideoIndexRmt = 0;
                        }
                        if (keyframe) {
                            mlastKeyTimeRmt = currenttime;
                            mbGenkey = false;
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Receives the encoded frames; it is null before initial and after uninitial.
     */
    private IScreenShareCaptureSink mSSCSink = null;
    private ScreenShareStream mSSStream = null;

    /**
     * Used only when an encoder is created; startLocalScreenShare overwrites it.
     */
    private int mFps = 10;

    /**
     * Shared by the capture callback and the worker under mShotDataLock; it holds at most 3
     * frames.
     */
    private LinkedList<ScreenShotData> mListShotData = null;
    private Thread  mShotDataThread      = null;

    private boolean mbOnWork             = true;
    private boolean mbFirstRmt           = true; //是否首帧
    private boolean mbSend               = true; //是否能发送

    /**
     * Starts false, so no frame is queued until setMbSessionValid(true) is called.
     */
    private boolean mbSessionValid       = false;

    private boolean mbCurCapture         = false; //当前是否在采集
    private boolean mbGenKeyFrame        = true; //恢复采集后 生成一个关键帧

    /**
     * Only the worker thread reads or writes this; it is the key-frame request for the current
     * encode.
     */
    private boolean  mbGenkey            = false;
    /**
     * A width of 0 makes the next frame recreate the encoder.
     */
    private int      mLastEncodeWidth    = 0;
    private int      mLastEncodeHeight   = 0;

    private int       mTimestampRmt      = 0;
    private long      mlastCaptureTimeRmt = 0; //上次采集的时间戳
    private long      mlastKeyTimeRmt     = 0;

    private short       mVideoIndexRmt    = 0;


    //264编码器
    private H264Encoder mH264Encoder = null;

    /**
     * Each lock guards its own flag or object. OnVideoCapture takes mCurCaptureLock while holding
     * mSendLocker, so that pair is always taken in that order.
     */
    private ReentrantLock mWorkLock = new ReentrantLock();
    private ReentrantLock mShotDataLock = new ReentrantLock();
    private ReentrantLock mCurCaptureLock = new ReentrantLock();
    private ReentrantLock mH264EncoderLock = new ReentrantLock();
    private ReentrantLock mSessionValidLocker = new ReentrantLock();
    private ReentrantLock mSendLocker = new ReentrantLock();

    /**
     * Returns -4524 and starts no thread when the sink is null. Otherwise it marks capture as
     * running, creates the queue and starts the worker.
     */
    public int initial(IScreenShareCaptureSink sscscald)
    {
        int iRet = 0;
        setMbOnWork(true);
        mSSCSink = sscscald;
        if(null == mSSCSink){
            iRet = -4524;
        }else{
            mbCurCapture     = true;
            mListShotData = new LinkedList<>();
            mShotDataThread = new Thread(new ShotDataRunnable());
            mShotDataThread.start();
        }
        return iRet;
    }
    /**
     * The stream stops first so no new frames arrive, then the worker loop ends on its next check,
     * and the queue is dropped.
     */
    public void uninitial()
    {
        stopLocalScreenShare();
        setMbOnWork(false);
        clearShotData();
        mSSCSink = null;
        mShotDataThread = null;
        setMbSessionValid(false);
    }

    /**
     * A stream is created only when none exists and the activity, view and fps are usable, yet
     * mFps is updated in every case. The result is always 0.
     */
    public int startLocalScreenShare(Activity activity, View yuvView, int fps, int mode){//启动屏幕共享
        int iRet = 0;
        if(null == mSSStream && null != activity && null != yuvView && fps > 0) {
            mSSStream = new ScreenShareStream();
            mSSStream.setEcodeDataSink(this);
            mSSStream.initial();
            mSSStream.setView(activity, yuvView,fps,mode);
        }
        mFps = fps;
        return iRet;
    }
    public int stopLocalScreenShare(){//停止屏幕共享
        int iRet = 0;
        if(null != mSSStream) {
            mSSStream.uninitial();
            mSSStream = null;
        }
        return iRet;
    }

    /*share status,  0手动暂停，1手动运行*/
    public int setShareStatus(int nStatus) {

        // 0 pauses and 1 resumes; other values change nothing. Every call returns -4525.
        if (nStatus == 0) {
            setCaptureFlag(false);
        } else if (nStatus == 1) {
            setCaptureFlag(true);
        }

        return -4525;
    }

    /**
     * Resuming also sets mbGenKeyFrame, which the worker turns into one key-frame request.
     */
    private void setCaptureFlag(boolean flag) {
        mCurCaptureLock.lock();
        try {
            mbCurCapture = flag;
            if(mbCurCapture) {
                mbGenKeyFrame = true;

            }

        }finally {
            mCurCaptureLock.unlock();
        }
    }

    /*0手动暂停，1手动运行*/
    public int getShareStatus(byte type) {

        // The type argument is not read.
        int nStatus = 0;
        mCurCaptureLock.lock();
        try {
            nStatus = mbCurCapture? 1:0;
        }finally {
            mCurCaptureLock.unlock();
        }
        return nStatus;
    }



    /**
     * After this the queue is null, so OnVideoCapture drops frames and the worker idles until
     * initial creates a new queue.
     */
    public void clearShotData() {
        mShotDataLock.lock();
        try {

            if (null != mListShotData) {
                mListShotData.clear();
            }
            mListShotData = null;
        }finally {
            mShotDataLock.unlock();
        }
    }

    /**
     * Does nothing if an encoder already exists, so a size change needs removeH264Encoder first.
     */
    @Override
    public void createmH264Encoder(int width, int height, int fps) {
        mH264EncoderLock.lock();
        try {
            if (null == mH264Encoder) {
                mH264Encoder = new H264Encoder();
                mH264Encoder.X264Open(width, height, 150, 30, fps);
            }
        } finally {
           mH264EncoderLock.unlock();
        }
    }

    /**
     * Safe to call repeatedly; the second call finds no encoder.
     */
    @Override
    public void removeH264Encoder() {
        mH264EncoderLock.lock();
        try {
            if (null != mH264Encoder) {
                mH264Encoder.X264Close();
                mH264Encoder = null;
            }
        }finally {
            mH264EncoderLock.unlock();
        }
    }

    public void setMbOnWork(boolean bOnWork) {
        mWorkLock.lock();
        try {
            mbOnWork = bOnWork;
        }finally {
            mWorkLock.unlock();
        }
    }
    public boolean isMbOnWork() {
        mWorkLock.lock();
        try {
            return mbOnWork;
        }finally {
            mWorkLock.unlock();
        }
    }

    /**
     * Each true lets exactly one captured frame into the queue.
     */
    public void setOnSend(boolean bSend) {
        mSendLocker.lock();
        try {
            mbSend = bSend;
        }finally {
            mSendLocker.unlock();
        }
    }
    public void setMbSessionValid(boolean mbSessionValid) {
        mSessionValidLocker.lock();
        try {
            this.mbSessionValid = mbSessionValid;
        }finally {
            mSessionValidLocker.unlock();
        }
    }

    /**
     * Called on the stream's capture thread. When the session is invalid, the encoder is closed
     * and the width reset, so the next valid frame rebuilds it and forces a key frame.
     */
    @Override
    public void OnVideoCapture(byte[] data, int len, int captureWidth, int captureHeight, boolean redcaptureflag) {//回调返回原始数据
        try {
            boolean session = true;
            mSessionValidLocker.lock();
            try {
                session = mbSessionValid;
            }finally {
                mSessionValidLocker.unlock();
            }
            if(session) {
                boolean bProc = false;
                mSendLocker.lock();
                try {
                    // One-shot gate: each setOnSend(true) lets exactly one frame through while the
                    // share is not paused, and then the gate closes again.
                    if(mbSend && getShareStatus((byte) 0) == 1) {
                        mbSend = false;
                        bProc = true;
                    }
                }finally {
                    mSendLocker.unlock();
                }
                if(bProc) {
                    ScreenShotData sdata = new ScreenShotData();
                    sdata.yuvdata = data;
                    sdata.len = len;
                    sdata.shotWidth = captureWidth;
                    sdata.shotHeight = captureHeight;

                    mShotDataLock.lock();
                    try {
                        if (null != mListShotData) {
                            // Drops the oldest frames until 2 remain, then adds the new one; with
                            // 3 queued, one is dropped and the count returns to 3.
                            while (mListShotData.size() > 2) {
                                mListShotData.removeFirst();
                            }
                            mListShotData.add(sdata);
                        }
                    }finally {
                        mShotDataLock.unlock();
                    }
                }
            }else{
                removeH264Encoder();
                mLastEncodeWidth = 0;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }





}
