/*
 * Manages the client's TCP connections to the conference server and logs each one in as soon as it
 * connects. Callers set credentials with a setUserInfo overload, call initial to start the network
 * manager with this object as its sink, then call connect per connection type and index pair; the
 * command connection, type 0 index 0, must exist before any other. The manager then calls back
 * OnConnect, which sends the encrypted login, and OnHandlepdu, which decodes the server's reply
 * and reports it through OnAuthenticated. A lock-guarded list maps each type/index pair to its
 * handle, and OnClose and closeHandle remove entries from it.
 */
package com.wh2007.conference;

import android.util.Log;

import com.base.include.FrameAttribute;
import com.base.msfoundation.DataTypeConvert;
import com.base.msfoundation.MSProtoBuffer;
import com.base.util.WHMd5;
import com.base.util.WHRijndael;
import com.net.nio.NetNioTcpMgr;
import com.net.niointerface.INetNioPoint;
import com.net.niointerface.INetNioTcpSink;
import com.net.niointerface.InterfaceNetNioTcpMgr;
import com.net.niointerface.NetTestResult;
import com.wh2007.conferenceinterface.IConfClient;
import com.wh2007.conferenceinterface.INetEventSink;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class ClientNetMgr implements INetNioTcpSink {


    /**
     * Credentials for the 0x0106 login; in invite mode mUserName is overwritten with the nickname.
     */
    private String mUserName;
    private String mPassword;
    private String mNickName;
    /**
     * Invite code and room id only matter in 0x010E mode, and -1 means the server has sent no room
     * id.
     */
    private int mInviteCode = 0;
    private int mRoomId = -1;


    /**
     * Selects which login OnConnect builds for the command connection: 0x0106 sends user name and
     * password hash, 0x010E sends invite code, id and nickname.
     */
    private short mAuthReqCmd = 0x0106;
    /**
     * Id taken from the command connection's login reply; secondary connections send it and their
     * reply must echo it.
     */
    private long mID = 0;
    private byte mRandKey[];
    /**
     * Receives authentication results, disconnects, inbound packets and net test results; initial
     * asserts it is not null.
     */
    private INetEventSink mNetEventSink;


    /**
     * Guards mArrHandleInfo, which connect, closeHandle and the callbacks below all read or
     * change.
     */
    private ReentrantLock mLockerHandle = new ReentrantLock();

    //tcp
    private InterfaceNetNioTcpMgr mNetNioTcpMgr = null;
    /**
     * One entry per open connection: connect adds entries, setInvalidNPHandle and closeHandle
     * remove them, and lookups return the first match.
     */
    private ArrayList<NPHandleInfo> mArrHandleInfo = new ArrayList<NPHandleInfo>();


    /**
     * Must run before connect, which uses mNetNioTcpMgr without a null check.
     */
    public int initial(INetEventSink eventsink) {
        mNetEventSink = eventsink;
        assert (mNetEventSink != null);

        mNetNioTcpMgr = new NetNioTcpMgr();
        // Passes this object as the sink, so the manager delivers OnConnect, OnHandlepdu, OnClose
        // and the other callbacks here.
        mNetNioTcpMgr.start((short) 6501, 1, 4 * 1024, 4 * 1024, this);
        return 0;
    }

    /**
     * Closes every connection before stopping the manager, because closeHandle needs the manager
     * to close points.
     */
    public int uninitial() {
        closeHandle((char) 0xFF, (short) 0);

        if (mNetNioTcpMgr != null) {
            mNetNioTcpMgr.stop();
            mNetNioTcpMgr = null;
        }


        return 0;
    }

    /**
     * Switches to user name and password login and clears any invite code.
     */
    public void setUserInfo(String username, String nickname, String password) {
        mUserName = username;
        mPassword = password;
        mNickName = nickname;

        mAuthReqCmd = 0x0106;
        mInviteCode = 0;
    }

    /**
     * Switches to invite login; the nickname doubles as user name, and the password is left as it
     * was.
     */
    public void setUserInfo(String nickName, int inviteCode) {
        mNickName = nickName;
        mUserName = nickName;
        mInviteCode = inviteCode;

        mAuthReqCmd = 0x010E;
    }

    /**
     * Returns the existing handle when the pair is already registered, so a second call opens no
     * second socket; returns -1 on an empty ip, a missing command connection or a failed open.
     */
    public short connect(String ip, int port, char connType, short connIndex) {
        short handle = -1;

        if (ip.isEmpty()) return handle;

        mLockerHandle.lock();
        try {
            // Lookup and insert run under one lock, so two callers cannot register the same pair
            // twice.
            handle = _getHandle(connType, connIndex);

            if (-1 != handle)
                return handle;

            // secondary connections require the command connection to exist
            if (connType != 0) {
                if (_getHandle((char) 0, (short) 0) == -1)
                    return -1;
            }

            INetNioPoint nnPoint = mNetNioTcpMgr.createPoint();

            if (nnPoint == null) return -1;

            // A non-zero open result is reported to the sink as an authentication failure, and no
            // entry is added.
            int ret = nnPoint.open(ip, port, connType, connIndex);
            if (0 != ret)
                mNetEventSink.OnAuthenticated(nnPoint, DataTypeConvert.shortToInt((short) ret));

            if (0 != ret)
                return -1;


            // Records which type/index pair this handle serves, so later lookups and removals can
            // find it.
            NPHandleInfo npHandleInfo = new NPHandleInfo();
            npHandleInfo.handle = nnPoint.getHandle();
            npHandleInfo.conntype = connType;
            npHandleInfo.connindex = connIndex;
            handle = npHandleInfo.handle;
            mArrHandleInfo.add(npHandleInfo);

            String str = String.format("connect handle=%d, size =%d", handle, mArrHandleInfo.size());
            Log.d("clientnetmgr", str);
        } finally {
            mLockerHandle.unlock();
        }

        return handle;
    }

    public InterfaceNetNioTcpMgr getNetNioTcpMgr() {
        return mNetNioTcpMgr;
    }


    public INetNioPoint getNetNioPoint(short handle) {
        return (mNetNioTcpMgr != null) ? mNetNioTcpMgr.getPoint(handle) : null;
    }

    public void releaseNetNioPoint(short handle) {
        if (null != mNetNioTcpMgr)
            mNetNioTcpMgr.releasePoint(handle);
    }


    public void setNickName(String nickname) {
        mNickName = nickname;
    }


    public long getUserid() {
        return mID;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getNickname() {
        return mNickName;
    }

    public String getUserPwd() {
        return mPassword;
    }

    /**
     * Invite code and room id are reported only in 0x010E mode; otherwise these return 0 and -1.
     */
    public int getInviteCode() {
        return (mAuthReqCmd == 0x010E) ? mInviteCode : 0;
    }

    public void setInviteCode(int InviteCode) {
        mInviteCode = InviteCode;
    }

    public int getRoomId() {
        return (mAuthReqCmd == 0x010E) ? mRoomId : -1;
    }

    public void setRoomId(int nRoomId) {
        mRoomId = nRoomId;
    }

    public short getAuthReqCmd() {
        return mAuthReqCmd;
    }

    public void setAuthReqCmd(short cmd) {
        mAuthReqCmd = cmd;
    }


    /**
     * Type 0xFF means every connection: all points are closed and the list is emptied in one
     * locked step. Any other type closes that one handle and drops its entry.
     */
    public void closeHandle(char connType, short connIndex) {
        if (connType == (char) 0xFF) {
            mLockerHandle.lock();
            try {
                int iSize = mArrHandleInfo.size();
                for (int i = 0; i < iSize; i++) {
                    NPHandleInfo npHandle = mArrHandleInfo.get(i);
                    mNetNioTcpMgr.closePoint(npHandle.handle);
                }


                mArrHandleInfo.clear();
            } finally {
                mLockerHandle.unlock();
            }

        } else {
            short handle = getHandle(connType, connIndex);
            mNetNioTcpMgr.closePoint(handle);

            setInvalidNPHandle(connType, handle, connIndex);
        }
    }


    public short getHandle(char connType, short connIndex) {
        mLockerHandle.lock();
        try {
            return _getHandle(connType, connIndex);
        } finally {
            mLockerHandle.unlock();
        }
    }


    /**
     * Linear search; callers must hold mLockerHandle. Returns -1 when no entry matches.
     */
    private short _getHandle(char connType, short connIndex) {
        int iSize = mArrHandleInfo.size();
        for (int i = 0; i < iSize; i++) {
            NPHandleInfo npHandle = mArrHandleInfo.get(i);
            if (npHandle.conntype == connType && npHandle.connindex == connIndex)
                return npHandle.handle;
        }

        return -1;
    }


    /**
     * Removes only an entry matching handle, type and index together, so a pair now bound to a
     * different handle stays registered.
     */
    public void setInvalidNPHandle(char connType, short handle, int connIndex) {
        mLockerHandle.lock();
        try {
            for (int i = mArrHandleInfo.size() - 1; i >= 0; i--) {
                NPHandleInfo npHandle = mArrHandleInfo.get(i);
                if (npHandle.handle == handle && npHandle.conntype == connType && npHandle.connindex == connIndex) {
                    mArrHandleInfo.remove(i);
                    break;
                }
            }
        } finally {
            mLockerHandle.unlock();
        }
    }


    public boolean isValidPoint(short handle) {
        return (mNetNioTcpMgr != null) ? mNetNioTcpMgr.isValidPoint(handle) : false;
    }


    /**
     * Returns -5536 without sending when the manager is gone or the handle is -1; otherwise
     * returns the manager's result.
     */
    public int send(short NP_Handle, short cmd, byte[] pdu, int len, boolean bArrivedifudp) {
        return (mNetNioTcpMgr != null && (-1 != NP_Handle)) ?
                (mNetNioTcpMgr.send(NP_Handle, cmd, pdu, len, bArrivedifudp)) :
                -5536;
    }

    /**
     * Same as above, but resolves the handle from the type/index pair first.
     */
    public int send(char connType, short connIndex, short cmd, byte[] pdu, int len, boolean bArrivedifudp) {
        short handle = getHandle(connType, connIndex);

        return (-1 != handle && mNetNioTcpMgr != null) ?
                mNetNioTcpMgr.send(handle, cmd, pdu, len, bArrivedifudp) :
                -5536;
    }


    public int sendVideoData(char connType, short connIndex, short cmd, byte[] pdu, int len, boolean bArrivedifudp, FrameAttribute attr) {
        return (mNetNioTcpMgr != null) ? (send(connType, connIndex, cmd, pdu, len, bArrivedifudp)) : -5536;
    }

    public int netTest(ArrayList<IConfClient.ServerIPInfo> ServerIP, int nSendminlen, long lDuration) {
        return (mNetNioTcpMgr != null) ? mNetNioTcpMgr.netTest(ServerIP, nSendminlen, lDuration) : -5536;
    }

    /**
     * Runs when a connection comes up and sends its login, encrypted with a key derived from the
     * point's random key.
     */
    @Override
    public int OnConnect(short npHandle, InetSocketAddress channelAddress) {

        if (mNetNioTcpMgr == null)
            return -5536;

        INetNioPoint lp = mNetNioTcpMgr.getPoint(npHandle);

        if (lp == null)
            return -5536;

        try {

            // The same buffer first holds the plain payload and is then overwritten with the
            // length-prefixed ciphertext.
            byte[] szbuf = new byte[8192];
            MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);

            long ikey = lp.getRandkey();
            String strRand = new String();

            if (ikey >= 0)
                strRand = Long.toString(lp.getRandkey(), 10);


            // render the key as an unsigned 64-bit decimal
            if (ikey < 0) {
                // Example: a key of -1 keeps low bits 9223372036854775807, then adding
                // Long.MAX_VALUE and 1 gives 18446744073709551615.
                long lowValue = ikey & 0x7FFFFFFFFFFFFFFFL;

                strRand = BigDecimal.valueOf(lowValue)
                        .add(BigDecimal.valueOf(Long.MAX_VALUE))
                        .add(BigDecimal.valueOf(1)).toString();
            }

            // The MD5 of the decimal key text becomes the encryption key, used as the bytes of its
            // string form.
            WHMd5 md5 = new WHMd5();
            String strRandKey = md5.getMD5ofBytes(strRand.getBytes(), strRand.length());
            byte mRandKey[] = strRandKey.getBytes(); // per connection: handshakes of several connections may overlap
            short cmd = 0x4E20;

            // The command connection sends the login chosen by mAuthReqCmd; if it holds neither
            // value, cmd stays 0x4E20 with an empty payload.
            if (lp.getConnType() == 0) {
                if (mAuthReqCmd == 0x0106) {
                    cmd = 0x0106;
                    String strMD5Pwd = md5.getMD5ofBytes(mPassword.getBytes(), mPassword.length());
                    is.writeString(mUserName, false);
                    is.writeString(strMD5Pwd, false);
                } else if (mAuthReqCmd == 0x010E) {
                    cmd = 0x010E;
                    is.writeInt(mInviteCode);
                    is.writeLong(mID);
                    is.writeString(mNickName, false);
                }

            } else {

                // Secondary connections send the command connection's peer handle and mID, so they
                // rely on the command connection being up and already logged in.
                cmd = 0x010A;
                short cmdHandle = this.getHandle((char) 0, (short) 0);
                short peerHandle = -1;

                INetNioPoint nnp = mNetNioTcpMgr.getPoint(cmdHandle);
                if (nnp != null) {
                    try {
                        peerHandle = nnp.getPeerHandle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Each getPoint in these callbacks is paired with a releasePoint.
                    mNetNioTcpMgr.releasePoint(cmdHandle);
                }

                is.writeShort(peerHandle);
                is.writeLong(mID);
            }


            try {
                // Copies out only the written bytes, up to tell(), before encrypting, because the
                // buffer is reused below.
                byte[] szTemp = new byte[is.tell()];
                System.arraycopy(szbuf, 0, szTemp, 0, is.tell());

                byte[] szEncrypt = WHRijndael.padEncrypt(mRandKey, szTemp, 16);

                // Rewinds to write the ciphertext length and then the ciphertext over the
                // plaintext; tell() afterwards is the frame size sent.
                is.seek(0);
                is.writeInt(szEncrypt.length);
                is.writeBytes(szEncrypt, szEncrypt.length);
                mNetNioTcpMgr.send(lp.getHandle(), cmd, szbuf, is.tell(), true);
            } catch (InvalidKeyException e) {

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        mNetNioTcpMgr.releasePoint(npHandle);


        return 0;
    }

    /**
     * Reports the failure code to the sink as an authentication result and drops the entry;
     * returns the sink's value, or -4516 if that throws.
     */
    @Override
    public int OnConnectfailed(short npHandle, int nErrCode) {

        if (mNetNioTcpMgr == null)
            return -5536;

        INetNioPoint lp = mNetNioTcpMgr.getPoint(npHandle);

        if (lp == null)
            return 0;

        int ret = 0;
        try {
            ret = mNetEventSink.OnAuthenticated(lp, nErrCode);
            setInvalidNPHandle(lp.getConnType(), npHandle, lp.getIndex());
        } catch (Exception e) {
            e.printStackTrace();
            ret = -4516;
        }
        mNetNioTcpMgr.releasePoint(npHandle);

        return ret;
    }

    /**
     * Command 263 with at least a 2-byte result is decoded here as the login reply; every other
     * packet goes to the sink unchanged.
     */
    @Override
    public int OnHandlepdu(short npHandle, short cmd, byte[] pdu, int len) {
        if ((int) -1 == npHandle)
            return -5536;

        int ret = 0;
        try {
            if (263 == cmd && len >= 2)
            {
                MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
                short usResult = os.readShort();

                INetNioPoint lp = mNetNioTcpMgr.getPoint(npHandle);
                if (lp == null)
                    return -5536;

                String str = String.format("OnHandlepdu type=%d,index=%d,result=%d", (int) lp.getConnType(), lp.getIndex(), DataTypeConvert.shortToInt(usResult));
                Log.e("clientnetmgr", str);

                if (0 == usResult) {
                    // A success needs at least 8 more bytes for the id; fewer turns it into -5513.
                    if (os.getUnusedSize() >= 8) {
                        // On the command connection the reply sets mID and mNickName and, if bytes
                        // remain, mRoomId; a secondary connection must get back the same id, else
                        // -5484.
                        if (lp.getConnType() == 0) {
                            mID = os.readLong();
                            mNickName = os.readString(false);
                            if (os.getUnusedSize() > 0)
                                mRoomId = os.readInt();
                        } else {
                            long id = os.readLong();
                            if (mID != id)
                                usResult = (short) (-5484);
                        }


                        // Only a verified success tags the point with the id.
                        if (usResult == 0)
                            lp.setID(mID);
                    } else
                        usResult = (short) (-5513);
                }


                if (mNetEventSink != null)
                    ret = mNetEventSink.OnAuthenticated(lp, DataTypeConvert.shortToInt(usResult));


                mNetNioTcpMgr.releasePoint(npHandle);

            } else {
                if (mNetEventSink != null)
                    ret = mNetEventSink.OnHandlepdu(npHandle, cmd, pdu, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = -4516;
        }

        // Non-zero results are logged, except for cmd -5489.
        if (ret != 0 && cmd != -5489) {
            String str = String.format("OnHandlepdu error cmd=%d,ret=%d", cmd, DataTypeConvert.shortToInt((short) ret));
            Log.e("ClientNetMgr", str);
        }

        return ret;
    }

    @Override
    public int OnSend(short handle, char connType, short connIndex, boolean mbOnSend) {
        if (mNetEventSink != null)
            mNetEventSink.OnSend(handle, connType, connIndex, mbOnSend);

        return 0;
    }

    /**
     * Reads type and index from the point before releasing it, then removes the matching entry; if
     * reading throws, they stay 0xFF and 0.
     */
    @Override
    public int OnClose(short handle, int reason) {
        int ret = 0;
        char connType = (char) 0xFF;
        short connIndex = 0;

        // Reads the field once into a local; the existing comment gives the reason.
        InterfaceNetNioTcpMgr netNioTcpMgr = mNetNioTcpMgr; // uninitial may clear it while a point's thread closes
        if (netNioTcpMgr == null)
            return -5536;

        INetNioPoint lp = netNioTcpMgr.getPoint(handle);
        if (lp == null)
            return -5536;

        try {
            connType = lp.getConnType();
            connIndex = lp.getIndex();

            String str = String.format("OnDisconnect type=%d,index=%d,errcode=%d", (int) connType, connIndex, reason);
            Log.e("clientnetmfr", str);

            if (mNetEventSink != null)
                ret = mNetEventSink.OnDisconnect(lp);

        } catch (Exception e) {
            e.printStackTrace();
            ret = -4516;
        }
        netNioTcpMgr.releasePoint(handle);

        setInvalidNPHandle(connType, handle, connIndex);

        return ret;
    }


    @Override
    public int OnNetTestresults(ArrayList<NetTestResult> arrTestresult) {
        int ret = 0;

        if (mNetEventSink != null)
            ret = mNetEventSink.OnNetTestresults(arrTestresult);


        return ret;
    }

    /**
     * Maps one type/index pair to the manager's handle; -1 and 0xFF are the unset defaults.
     */
    static class NPHandleInfo {
        short handle = -1;
        byte proto = 0;
        char conntype = (char) 0xFF;
        short connindex = 0;
    }


}
