/*
 * Holds the identity every media session shares: owning room, member id, media type, index and a
 * combined session id built from them. It supplies empty lifecycle and data hooks that
 * AudioSession and VideoSession override. The detail-type byte is a bit set that only changes for
 * type 0 (audio) sessions.
 */
package com.media.media;

import com.base.msfoundation.WHGlobalFunc;
import com.wh2007.conferenceinterface.IConfRoom;

public class BaseSession {
	MediaManager mMediaMgr = null;
	IConfRoom mRoomIntf;
	long	mid;
	byte	mType;
	byte	mIndex;
	byte	mDetailtype;
	long	msidSessionid;
	String  mstrfile; 

	public BaseSession(IConfRoom lpConfRoom, long id, byte type, byte index, MediaManager lpMgr) {
		mRoomIntf = lpConfRoom;
		assert(mRoomIntf != null);
		mid = id;
		assert(0 != mid);
		mType = type;
		assert(mType >= 0 && mType <= 15);
		mIndex = index;
		assert(mIndex >= 0 && mIndex <= 15);
		mDetailtype = 0;
		// Derived once from id, type and index; AudioCore and the media manager key their channels
		// and decoders on this value.
		msidSessionid = WHGlobalFunc.setSessionID(id, type, index);
		mMediaMgr = lpMgr;
	}

	public void initial() {
	}

	public void uninitial() {
	}

	void releaseCore() {
	}
	public int getSessiondata(short connindex) {
		return 0;
	}
	public void setIdletime(boolean breset) {
	}

	public int OnRecvSessiondata(byte[] buf, int len) {
		return 0;
	}

	public void setDetailtypebit(byte index) {
		if (mType == 0) {
			// index picks one bit, e.g. index 2 ORs in 0b100; index 7 sets the sign bit, so the
			// byte turns negative.
			mDetailtype |= (1 << index);
		}
	}

	public void resetDetailtypebit(byte index) {
		if (mType == 0) {
			// Clears the same bit that setDetailtypebit sets, leaving the other bits as they are.
			mDetailtype &= ~(1 << index);
		}
	}

	public byte getDetailtype() {
		return mDetailtype;
	}

	public byte gettype() {
		return mType;
	}

	public long getid() {
		return mid;
	}

	public long getSessionid() {
		return msidSessionid;
	}
}
