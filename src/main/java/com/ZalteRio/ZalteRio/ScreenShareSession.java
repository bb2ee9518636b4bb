/*
 * Holds the receive state of one screen share session and shares it in both directions.
 * getSessiondata sends a packet with the room id, session id, owner id, connection index and the
 * last keyframe and frame indexes. OnRecvSessiondata parses incoming frame packets and updates
 * those same two index fields. A frame reaches the manager's display only if it is a keyframe or
 * directly follows the last accepted index. Width and height come from keyframes and are reused
 * for the frames that follow.
 */
package com.ZalteRio.ZalteRio;

import com.base.msfoundation.MSProtoBuffer;
import com.wh2007.conferenceinterface.IConfRoom;

/**
 * Tracks frame ordering for one screen share session and the size from its last keyframe.
 */
public class ScreenShareSession extends BaseSession {
	/**
	 * Stays -1 in this class and is passed to the display with every frame.
	 */
	int mChannel=-1;
	short mLastkeyindex=0;
	short mLastindex=0;
	short mWidth=0;
	short mHeight=0;
	long mIdletime;
	int mOldSrvID;
	
	ScreenShareSession(IConfRoom confRooom, long id, byte type, byte index, ScreenShareManager manager) {
		super(confRooom, id, type, index,manager);
		// screen share sessions are of type 3
		assert(3==type);
		
		// -1 means no frame yet, so a first frame with index 0 passes even when it is not a
		// keyframe.
		mLastkeyindex=-1;
		mLastindex = -1;
		mWidth=0;
		mHeight=0;
		mIdletime=System.currentTimeMillis();
		mOldSrvID=0;
	}

	@Override
	public int getSessiondata(short connindex) {
		if(mRoomIntf!=null){
			// The 26 bytes written (4+8+8+2+2+2) fit in the 128-byte buffer.
			final byte[] sendBuf=new byte[128];
			final MSProtoBuffer writer=new MSProtoBuffer(sendBuf,sendBuf.length,false);
			
			writer.writeInt(mRoomIntf.getRoomID());
			writer.writeLong(getSessionid());
			writer.writeLong(mRoomIntf.getOwnerID());
			
			writer.writeShort(connindex);//connindex
			writer.writeShort(mLastkeyindex);
			writer.writeShort(mLastindex);
			
			
			// writer.tell() is the number of bytes written, so only that prefix of the buffer is
			// sent, not all 128 bytes.
			mRoomIntf.sendpdu('\0', (short)0, (short)5003, sendBuf, writer.tell(), true);
		}		
		return 0;
	}
	@Override
	public int OnRecvSessiondata(final byte[] buf,final int len){
		final MSProtoBuffer reader=new MSProtoBuffer(buf,len,true);
		
		// The leading int and long are read only to advance the reader; their values are not used.
		reader.readInt();
		reader.readLong();
		ScreenFrameAttribute attr = new ScreenFrameAttribute();
		attr.data_type = reader.readByte();
		attr.keyframe = reader.readBool();
		attr.data_index = reader.readShort();
		attr.timestamp = reader.readInt(); 
		// Only keyframes carry width and height. Other frames reuse the last keyframe's size,
		// which stays 0 until one arrives.
		if(attr.keyframe){
			attr.width = reader.readShort();
			attr.height = reader.readShort(); 
			mWidth = attr.width;
			mHeight =attr.height;
			mLastkeyindex = attr.data_index;
		}
		else{
			attr.width = mWidth;
			attr.height = mHeight;
		}
		// One byte between the frame header and the payload length is skipped.
		reader.readByte();
		final int curlen=reader.readInt();
		// Rejects a negative length, or one past the bytes left, before allocating.
		if(curlen < 0 || curlen > len - reader.tell()){
			return 0;
		}
		byte[] lpCurdata = new byte[curlen];
		if(curlen >0 ){
			reader.readBytes(lpCurdata, curlen);
		}
	
		// After a gap in indexes, frames are dropped until the next keyframe.
		if(attr.keyframe ||  (short)(mLastindex + 1)  == attr.data_index ){
			// nHeadlen is the reader's offset at this point; everything from there to len is
			// copied for the display.
			final int nHeadlen=reader.tell();				

			mLastindex = attr.data_index;
			ScreenShareDisplay mSSDisplay = mScreenShareManager.getScreenShareDisplay();
			if(mSSDisplay !=null ){
				int datalen = len-nHeadlen;
				byte[] data = new byte[datalen];
				System.arraycopy(buf, nHeadlen, data, 0, datalen);
				mSSDisplay.OnRecvData(data, datalen, mChannel, msidSessionid, attr);
			}
			
		}
		return 0;
	}
}
