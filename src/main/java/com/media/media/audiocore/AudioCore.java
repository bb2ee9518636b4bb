/*
 * Owns one native AudioStream handle that plays remote channels and records the local microphone.
 * initial creates the handle and starts a capture thread. addNode and removeNode map channels to
 * session ids and make the owner's session the speaker, while OnRecvData writes remote audio into
 * registered channels. The capture loop polls volumes at most every 50 ms and, while speaking and
 * unmuted, passes each recorded block to the sink. uninitial stops the thread, destroys the handle
 * and clears the channel map. mLockerCapture guards speaker, mute and sink state, mLockerChannel
 * the channel map, and mLockerTime the loudness timers.
 */
package com.media.media.audiocore;

import com.base.msfoundation.WHGlobalFunc;
import com.media.mediainterface.IAudioCaptureSink;
import com.norvira.AudioStream;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class AudioCore {
	public static final int	 InvalidChannel		= -1;

	private AudioStream     mAudioStream = null;

	private Thread			mAudioCapture = null;
	private IAudioCaptureSink	mAudioCaptureSink = null;

	private int				mHandle = -1;
	private int				mChannelCount = 0;
    /**
     * Channel to session id; used from callers and the capture thread, hence mLockerChannel.
     */
    HashMap<Integer, Long>  mMapChannelToSession = new HashMap<Integer, Long>();
    /**
     * Last volume reported per channel, so the sink only hears changes.
     */
    HashMap<Integer, Integer>  mMapChannelToVolume = new HashMap<Integer, Integer>();
    /**
     * Per channel, the start of the current loud run in milliseconds, or 0 after a reset.
     */
    HashMap<Integer, Long>  mMapChannelToTime = new HashMap<Integer, Long>();
	/**
	 * Copy of the channel map taken under the lock, so volume polling can iterate without holding
	 * it.
	 */
	HashMap<Integer, Long> mMapTempChannelToSession = new HashMap<Integer, Long>();
	/**
	 * Session id of the owner's capturing channel, 0 when there is none.
	 */
	long					mOwnSessionID = 0;
	/**
	 * Loop condition of the capture thread; volatile so that the thread sees the write made in
	 * uninitial.
	 */
	volatile boolean		mbCapture;
	boolean					mbSpeaker;
	boolean					mbVolInIsMute;
	boolean					mbVolOutWaveIsMute;

	private ReentrantLock        mLockerCapture = new ReentrantLock();
	private ReentrantLock        mLockerChannel = new ReentrantLock();
	private ReentrantLock        mLockerTime = new ReentrantLock();
    private long mGetVolumeTime = 0;
	private long mEnoughVolumeTime = 0;

	public AudioCore() {
		mbCapture = true;
		mbSpeaker = false;
		mbVolInIsMute = false;
		mbVolOutWaveIsMute = false;
	}

	/**
	 * Returns 0 on success, and -5536 when the sink is null or Create gives -1. An exception is
	 * printed and the return value stays 0.
	 */
	public int initial(IAudioCaptureSink lp) {

		int ret = 0;

		mAudioCaptureSink = lp;
		if (mAudioCaptureSink == null) {
			ret = -5536;
		} else {
			// The do/while(false) lets each failure break out to the single return.
			do {
				try {
					if (mAudioStream == null) {
						mAudioStream = new AudioStream();
					}
                    
					if (mAudioStream == null) {
                        ret = -4524;
                        break;
					}

					mHandle = mAudioStream.Create(0);
					if (mHandle == -1) {
						ret = -5536;
						break;
					}

					// Set again here so that a later initial, after uninitial, runs the loop
					// again.
					mbCapture = true;
					mAudioCapture = new Thread(new AudioCapture());
					mAudioCapture.start();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} while (false);
		}
		return ret;
	}

	public void uninitial() {		
		mLockerCapture.lock();
		try {
			// Cleared under the capture lock, so the loop stops on its next check and sees no
			// sink.
			mbCapture = false;

			mAudioCaptureSink = null;
		} finally {
			mLockerCapture.unlock();
		}

		// Waits for the loop to end before the handle is destroyed. The thread check stops the
		// capture thread from joining itself.
		if (mAudioCapture != null && mAudioCapture != Thread.currentThread()) {
			try {
				mAudioCapture.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		if (mAudioStream != null) {
			if (mHandle != -1) {
				mAudioStream.Destroy(mHandle);
			}
			mAudioStream = null;
		}
		mHandle = -1;
		mLockerChannel.lock();
		try {
			mMapChannelToSession.clear();
		} finally {
			mLockerChannel.unlock();
		}
		mOwnSessionID = 0;
		mAudioCapture = null;
	}

	public int addNode(boolean bCapture, long sessionid) {
		// A session that already has a channel gets it back unchanged and the capture flag is not
		// applied again, so repeated calls create no second node.
		int channel = getChannelToSession(sessionid);
		if (channel == -1) {
			// The owner's session becomes the speaker, which allows sending in the capture loop.
			if (bCapture) {
				mLockerCapture.lock();
				try {
					mOwnSessionID = sessionid;
					mbSpeaker = true;
				} finally {
					mLockerCapture.unlock();
				}
			}

			if (mAudioStream != null && mHandle != -1) {
				channel = mAudioStream.AddNode(mHandle);
			}
			// Without a live handle the channel stays -1 and nothing is stored.
			if (channel != -1) {
				mLockerChannel.lock();
				try {
					mMapChannelToSession.put(channel, sessionid);
				} finally {
					mLockerChannel.unlock();
				}
			}
		}
		return channel;
	}

	/**
	 * Linear search by value; returns the first channel mapped to sessionid, or -1.
	 */
	private int getChannelToSession(long sessionid) {
		mLockerChannel.lock();
		try {
			Iterator<Map.Entry<Integer, Long>> itExist = mMapChannelToSession
					.entrySet().iterator();
			while (itExist.hasNext()) {
				Map.Entry<Integer, Long> entry = itExist.next();
				if (sessionid == entry.getValue()) {
					return entry.getKey();
				}
			}
			return -1;
		} finally {
			mLockerChannel.unlock();
		}
	}

	public void removeNode(int channel, boolean bCapture, long sessionid) {
		// Dropping the speaker first stops capture sending before the channel goes away.
		if (bCapture) {
			mLockerCapture.lock();
			try {
				mOwnSessionID = 0;
				mbSpeaker = false;
			} finally {
				mLockerCapture.unlock();
			}
		}

		if (mAudioStream != null && mHandle != -1) {
			mAudioStream.RemoveNode(mHandle, channel);
		}

		mLockerChannel.lock();
		try {
			mMapChannelToSession.remove(channel);
		} finally {
			mLockerChannel.unlock();
		}
	}

	public int OnRecvData(byte[] buf, int len, int channel, int index) {
		// Data is dropped while playback is muted, or when the channel is not registered, e.g.
		// after removeNode.
		if (!mbVolOutWaveIsMute && mAudioStream != null ) {
			boolean bfindChannel = false;
			mLockerChannel.lock();
			try {
				if (mMapChannelToSession.containsKey(channel))
					bfindChannel = true;
			} finally {
				mLockerChannel.unlock();
			}

			if (bfindChannel)
				mAudioStream.WriteData(mHandle, channel, buf, len);
		}
		return 0;
	}

	/**
	 * type 3 is the input mute and type 4 the playback mute. curvol 1 unmutes, 0 mutes, and other
	 * values leave the flag as it is.
	 */
	public int setAudioinfo(int type, int curvol) {
		if (3 == type) {
			mLockerCapture.lock();
			try {
				if (curvol == 1) {
					mbVolInIsMute = false;
				} else if (curvol == 0) {
					mbVolInIsMute = true;
				}
			} finally {
				mLockerCapture.unlock();
			}
		} else if (4 == type) {
			if (curvol == 1) {
				mbVolOutWaveIsMute = false;
			} else if (curvol == 0) {
				mbVolOutWaveIsMute = true;
			}
		}
		return 0;
	}

	/**
	 * 1 means unmuted and 0 muted; unknown types also give 0.
	 */
	public int getAudioinfo(int type) {
		if (3 == type) {
			mLockerCapture.lock();
			try {
				return mbVolInIsMute ? 0 : 1;
			} finally {
				mLockerCapture.unlock();
			}
		} else if (4 == type) {
			return mbVolOutWaveIsMute ? 0 : 1;
		}
		return 0;
	}

	/**
	 * Runs at most once per 50 ms. For each channel it reads a peak: the local capture level for
	 * the owner's session (0 while input is muted), otherwise that channel's playback peak. Only
	 * positive values that differ from the last report reach the sink. Returns true if any volume
	 * was reported.
	 */
	private boolean getAudioMax() {
        boolean bvolume = false;
        long ctime = System.currentTimeMillis();
        if( ctime - mGetVolumeTime >= 50 ){
            mGetVolumeTime = ctime;

			mLockerChannel.lock();
			try {
				mMapTempChannelToSession.clear();
				mMapTempChannelToSession.putAll(mMapChannelToSession);
			} finally {
				mLockerChannel.unlock();
			}

			Iterator<Map.Entry<Integer, Long>> it = mMapTempChannelToSession.entrySet().iterator();
			while (it.hasNext()) {

                Map.Entry<Integer, Long> entry = it.next();
                int iVolume = 0;
                if( mAudioStream!=null ) {
                    if (entry.getValue() == mOwnSessionID)
                        iVolume = mbVolInIsMute ? 0 : mAudioStream.GetLocalMax(mHandle);
                    else
                        iVolume = mAudioStream.GetMax(mHandle, entry.getKey());
                }

                if( iVolume>0 && (!mMapChannelToVolume.containsKey(entry.getKey()) || mMapChannelToVolume.get(entry.getKey()) != iVolume)) {
                    mMapChannelToVolume.put(entry.getKey(), iVolume);
                    if (mAudioCaptureSink != null) {
                    	// Reuses the member id with type 1 and index 0, the shape VideoSession ids
                    	// take.
                    	long sidRender = WHGlobalFunc.setSessionID(WHGlobalFunc.getID(entry.getValue()), (byte) 1, (byte) 0 );
						mAudioCaptureSink.OnAudioVolume(sidRender, iVolume);
						mLockerTime.lock();
						try {
							// Loud means above 200. After 5 s without loudness, OnAudioEnough
							// fires at once. Otherwise the first loud report starts a timer for
							// the channel, and a loud report 1 to 3 s later fires and clears all
							// timers. Example: fire at t=0, timer at t=0.5, fire at t=2.0 (1.5 s
							// elapsed).
							if(iVolume > 200) {
								if(System.currentTimeMillis()-mEnoughVolumeTime > 5000) {
									mMapChannelToTime.clear();
									mAudioCaptureSink.OnAudioEnough(sidRender);
									mEnoughVolumeTime = System.currentTimeMillis();
								}else {
									mEnoughVolumeTime = System.currentTimeMillis();
									Long lastTime = mMapChannelToTime.get(entry.getKey());
									if(lastTime==null || lastTime==0) {
										mMapChannelToTime.put(entry.getKey(), System.currentTimeMillis());
									}else {
										long currentTime = System.currentTimeMillis();
										if(currentTime-lastTime >= 1000) {
											if(currentTime-lastTime > 3000) {
												// A gap over 3 s resets this channel's timer without
												// firing.
												mMapChannelToTime.put(entry.getKey(), (long)0);
											}else {
												mMapChannelToTime.clear();
												mAudioCaptureSink.OnAudioEnough(sidRender);
											}
										}
									}
								}
							}else {
								// A quiet report resets this channel's timer.
								mMapChannelToTime.put(entry.getKey(), (long)0);
							}
						} finally {
							mLockerTime.unlock();
						}
                    }
                    bvolume = true;
                }
            }
        }
        return bvolume;
    }

	public String getCaptureName() {
		String name = "android_unknow_capture";
		if (mAudioStream != null && mHandle != -1) {
		}
		return name;
	}

	public String getPlayName() {
		String name = "android_unknow_play";
		if (mAudioStream != null && mHandle != -1) {
		}
		return name;
	}


	/**
	 * Counters live on the Runnable and are only touched by the capture thread.
	 */
	class AudioCapture implements Runnable {
		AudioFrameAttribute afAttr = new AudioFrameAttribute();
		short index = 0;
        long captureTime =0, lastCaptureTime=0;
		int timestamp = 0;
		int icount = 0;
        int iCountGetVolume= 0;

        @Override
		public void run() {

			// 1600 bytes is the largest block handled; longer reads are skipped below.
			byte[] buf = new byte[1600];

			while (mbCapture) {
				try {
                    int len = 0;
                    getAudioMax();
					if(mAudioStream != null) {
						len = mAudioStream.GetData(mHandle, buf);
					}
					if (len <= 0) {
						Thread.sleep(10);
						continue;
					}

					boolean bSend = false;
					mLockerCapture.lock();
					try {
						// Sending needs an owner node, unmuted input and a sink; blocks read while
						// any of these is missing are discarded.
						if (mbSpeaker && !mbVolInIsMute && mAudioCaptureSink != null) {
							bSend = true;
						}
					} finally {
						mLockerCapture.unlock();
					}

					if (!bSend) {
						Thread.sleep(10);
						continue;
					}

					if (len > 1600) {
						Thread.sleep(10);
						continue;
					}

					if (len > 0) {
						// Advances 50 per sent block, whatever the block length.
						timestamp += 50;
						afAttr.data_index = index;
						afAttr.data_type = (byte) 0xCB;
						afAttr.timestamp = timestamp;

						mAudioCaptureSink.OnAudioCapture(buf, len, afAttr, mOwnSessionID);

						// The post-increment compares the old value, so 30001 is the last index
						// sent before it wraps to 0.
						if(index++>30000) {
							index = 0;
						}
						Thread.sleep(10);
					}
				} catch (Exception e) {
					// Any exception, including an interrupted sleep, is printed and the loop goes
					// on while mbCapture holds.
					e.printStackTrace();
				}
			}
		}
	}
}
