/*
 * Follows one member's video stream. Each incoming frame header is parsed, and the session
 * remembers the picture size, the last keyframe index and the last forwarded index. A frame
 * reaches VideoCore only if it is a keyframe or directly follows the last forwarded index.
 * getSessiondata reports both indices to the room in a 3002 PDU. A keyframe with a new size makes
 * MediaManager recreate the session's H264 decoder.
 */
package com.media.media;

import com.base.include.FrameAttribute;
import com.base.msfoundation.DataTypeConvert;
import com.base.msfoundation.MSProtoBuffer;
import com.media.media.videocore.VideoCore;
import com.wh2007.conferenceinterface.IConfRoom;

public class VideoSession extends BaseSession {
	/**
	 * Zero while marked idle, otherwise the millisecond time of the last non-idle mark.
	 */
	long	mIdletime;
	int		mLastkeyindex;
	/**
	 * Starts at -1, so before any keyframe only a frame with index 0 passes the sequence test,
	 * since (-1 + 1) & 0xFFFF is 0.
	 */
	int		mLastindex;
	short	mWidth;
	short	mHeight;
	int		mChannel;

	public VideoSession(IConfRoom lpConfRoom, long id, byte type, byte index, MediaManager lpMgr) {
		super(lpConfRoom, id, type, index, lpMgr);
		mIdletime = System.currentTimeMillis();
		mLastkeyindex = -1;
		mLastindex = -1;
		mWidth = 0;
		mHeight = 0;
		mChannel = -1;

		assert(1 == type);
	}

	public void initial() {
	}

	public void releaseCore() {
	}

	public void uninitial() {
	}

	public void setIdletime(boolean bidle) {
		mIdletime = bidle ? 0 : System.currentTimeMillis();
	}

	public int getSessiondata(short connindex) {
		byte[] szbuf = new byte[128];
		MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);

		is.writeInt(mRoomIntf.getRoomID());
		is.writeLong(msidSessionid);
		is.writeLong( mRoomIntf.getOwnerID());
		is.writeShort(connindex);
		// Indices are cut to 16 bits; the initial -1 goes out as 0xFFFF.
		is.writeShort((short)mLastkeyindex);
		is.writeShort((short)mLastindex);

		mRoomIntf.sendpdu('\0', (short)0, (short)3002, szbuf, is.tell(), true);
		return 0;
	}

	public int OnRecvSessiondata(byte[] buf, int len) {
		MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
		os.readInt();
		

		os.readLong();
		
		FrameAttribute attr = new FrameAttribute();
		long position = os.tell();
		attr.data_type = os.readByte();
		attr.keyframe = (os.readBool());
		attr.data_index = (os.readShort());
		attr.timestamp = os.readInt();

		int iDataIndex = DataTypeConvert.shortToInt(attr.data_index); 

		if (attr.keyframe) {
			attr.width = os.readShort();
			attr.height = os.readShort();
			// A size change is only noticed once a keyframe has set a non-zero size.
			if (mWidth != 0 && mHeight != 0 && (mWidth != attr.width
					|| mHeight != attr.height)) {
				mMediaMgr.removeH264Decoder(msidSessionid);
				mMediaMgr.addH264Decoder(msidSessionid);
			}
			mWidth = attr.width;
			mHeight = attr.height;

			mLastkeyindex = iDataIndex;
		} else {
			// Non-key frames carry no size and take the one from the last keyframe.
			attr.width = mWidth;
			attr.height = mHeight;
		}

		// The index wraps at 16 bits: after 65535 the next accepted index is 0. After a gap or
		// reordering, frames are dropped until the next keyframe.
		if (attr.keyframe || (((mLastindex + 1) & 0xFFFF)==iDataIndex)) {
			int nHeadlen = os.tell();
			if (len > buf.length || nHeadlen > len) {
				return 0;
			}
			// Advanced before the VideoCore check, so the sequence moves on even with no core
			// present.
			mLastindex = iDataIndex;
			VideoCore videocore = mMediaMgr.getVideoCore();
			if( videocore!=null ){
			    int videodatalen = (int) (len - nHeadlen);
                byte[] videodata = new byte[videodatalen];
                System.arraycopy(buf, nHeadlen, videodata, 0, videodatalen);

                videocore.OnRecvData(videodata, videodatalen, mChannel, msidSessionid, attr);
            }
		}
		return 0;
	}
}
