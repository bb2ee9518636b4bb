/*
 * Holds the identity of one session in a conference room: an id, a type and an index, each of the
 * last two within 0..15. It also keeps a combined session id that WHGlobalFunc.setSessionID builds
 * from all three. The data methods are empty defaults that return 0.
 */
package com.ZalteRio.ZalteRio;

import com.base.msfoundation.WHGlobalFunc;
import com.wh2007.conferenceinterface.IConfRoom;

public class BaseSession {
    long mid;
    long msidSessionid;
    byte  mType;
    byte mIndex;
    byte mDetailtype;
    IConfRoom mRoomIntf;
    ScreenShareManager  mScreenShareManager=null;
    BaseSession(IConfRoom roomobj, long id, byte type, byte index, ScreenShareManager screenShareManager){
        assert null != roomobj;
        assert 0 != id;
        // The asserts run only when assertions are enabled; otherwise out-of-range values are
        // stored as given.
        assert type >= 0 && type <= 0X0F;
        assert index >= 0 && index <= 0X0F;

        mRoomIntf   = roomobj;
        mid         = id;
        mType       = type;
        mIndex      = index;
        // The detail type starts at 0, and nothing in this class changes it.
        mDetailtype = 0;
        msidSessionid = WHGlobalFunc.setSessionID(id,type,index);
        mScreenShareManager = screenShareManager;
    }
    public long getSessionid() {
        return msidSessionid;
    }

    public long getID() {
        return mid;
    }

    public byte getType() {
        return mType;
    }

    public byte getIndex() {
        return mIndex;
    }

    public byte getDetailType(){return mDetailtype;};

    public void releaseData(){};
    public int getSessiondata(short unResvid){return 0;};
    public int  OnRecvSessiondata(byte[] data,int len){return 0;};
}
