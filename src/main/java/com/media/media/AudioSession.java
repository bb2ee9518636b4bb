/*
 * Connects one conference member's audio to the shared AudioCore. initial registers a playback
 * channel for the member and marks it as capturing when the member is the room owner. Each
 * incoming packet loses its header and the rest goes to that channel. uninitial releases the
 * channel again. initial must run first, so that mChannel holds a real channel rather than -1.
 */
package com.media.media;

import com.base.msfoundation.DataTypeConvert;
import com.base.msfoundation.MSProtoBuffer;
import com.media.media.audiocore.AudioCore;
import com.wh2007.conferenceinterface.IConfRoom;

public class AudioSession extends BaseSession {
	/**
	 * Channel returned by AudioCore.addNode; it stays -1 until initial runs with an AudioCore
	 * present.
	 */
	int		mChannel;

	public AudioSession(IConfRoom lpConfRoom, long id, byte type, byte index, MediaManager lpMgr) {
		super(lpConfRoom, id, type, index, lpMgr);
		mChannel = -1;

		assert(type == 0);
	}

	public void initial() {
		boolean bCapture = mid==mRoomIntf.getOwnerID();
		AudioCore audiocore = mMediaMgr.getAudioCore();
		if(audiocore!=null) {
			mChannel = audiocore.addNode(bCapture, this.msidSessionid);
		}
	}

	public void releaseCore() {
		boolean bCapture = (mid == mRoomIntf.getOwnerID());
		AudioCore audiocore = mMediaMgr.getAudioCore();
		if(audiocore!=null) {
			audiocore.removeNode(mChannel, bCapture, this.msidSessionid);
		}
	}

	public void uninitial() {
		releaseCore();
	}

	public int OnRecvSessiondata(byte[] buf, int len) {
		AudioCore audiocore = mMediaMgr.getAudioCore();
		if(audiocore!=null) 
		{
			MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
			os.readInt();
			
			
			os.readLong();
			
			os.readByte();
			short data_index = os.readShort();
			os.readInt();

			// The read position after the header fields is the header length; everything beyond it
			// is audio payload.
			int nHeadlen = os.tell();

			// A declared length past the buffer end or shorter than the header would make
			// arraycopy throw or the payload length negative, so such packets are ignored.
			if (len > buf.length || nHeadlen > len) {
				return 0;
			}

			int audiodatalen = len-nHeadlen;
			byte[] audiodata = new byte[audiodatalen];
			System.arraycopy(buf, nHeadlen, audiodata, 0, audiodatalen);
			// The 16-bit packet index is widened before it reaches the core.
			audiocore.OnRecvData(audiodata, audiodatalen, mChannel, DataTypeConvert.shortToInt(data_index));
		}
		return 0;
	}
}
