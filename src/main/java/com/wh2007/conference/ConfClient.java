package com.wh2007.conference;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.base.include.WHUserStatus;
import com.base.include.protobuffer.Attender;
import com.base.include.protobuffer.RoomAttr;
import com.base.include.protobuffer.UserInfo;
import com.base.msfoundation.DataTypeConvert;
import com.base.msfoundation.MSProtoBuffer;
import com.base.msfoundation.WHGlobalFunc;
import com.base.util.WHMd5;
import com.net.niointerface.INetNioPoint;
import com.net.niointerface.NetTestResult;
import com.wh2007.conferenceinterface.IBusieventSink;
import com.wh2007.conferenceinterface.IConfClient;
import com.wh2007.conferenceinterface.IConfManagerListener;
import com.wh2007.conferenceinterface.IConfRoom;
import com.wh2007.conferenceinterface.INetEventSink;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

public class ConfClient implements INetEventSink, IBusieventSink, IConfClient{

	private ClientNetMgr mCltNetMgr							= new ClientNetMgr();
	private ConfHall mConfHall								= new ConfHall();
	private LinkedList<IConfManagerListener> mListListener	= new LinkedList<IConfManagerListener>();
	private LinkedList<MessageEvent> mListMessageEvent		= new LinkedList<MessageEvent>();
	private ArrayList<ServerIPInfo> mServerIP				= new ArrayList<ServerIPInfo>();
	private String mNickName;
	private String mPassword;
	private String mConnIP;
	private int mTPort 										= 0;
	
	private String mUserName;
	private String mRoompwd;
	private int mRoomID 									= -1;
	private long mSrvID 									= 0; // ID of Server where attender is on.
	
	private int miCurTime = (int)System.currentTimeMillis();
	private Random mRandom = null;							// 本程序使用的随机数发生器
	private int miRandValue = 0;							// 32位随机数
	private long mlUnique = 0;								// 前32位用时间   后32位用随机数     用于和服务器端连接时确定唯一性。
	private int mcrDefcolor = 0;							// default color
	private boolean mbManualquit 							= false;
	private boolean mbJoinroom 								= false;
	private boolean mbWHTime 								= true;
	private boolean mbOnWork 								= true;
	private ReentrantLock mLockerMessageEvent				= new ReentrantLock();
	private ReentrantLock mLockerListener 					= new ReentrantLock();
	private Thread mTimerThread 							= null;
	private Thread mMessageEventThread 						= null;
	
	private int mVolType = -1;
	private int mVolValue = -1;
	
	private long mConnCheckTime 							= System.currentTimeMillis();
	private ReentrantLock mLockerConnect					= new ReentrantLock();
	private int miReconnectCount							= 0;
	private boolean mbConnect								= false;
	private ReentrantLock mLockerManualQuitFlag				= new ReentrantLock();
	private boolean mbScreenShare 							= false;
	// 对象创建时的时间，用于计算登录时间
	private long mLastJoinTime 								= System.currentTimeMillis();
	
	public ConfClient() {
		mRandom = new Random();	
		mRandom.setSeed(System.currentTimeMillis());
		miRandValue = (mRandom.nextInt(256) << 24) + (mRandom.nextInt(256) << 16) + (mRandom.nextInt(256) << 8) + mRandom.nextInt(256);
		mlUnique = (((long)miCurTime) << 32 ) | miRandValue;
	}
	
	protected void finalize() {
	}
	
	public int initial() {
		int nErr = 0;
		
		if (null!=mCltNetMgr) {
			mCltNetMgr.initial(this);
		}
		else {
			nErr = -5536;
			return nErr;
		}
		
		if (null!=mConfHall) {
			mConfHall.initialize(mSrvID, this, mCltNetMgr);
		}
		else {
			nErr = -5536;
			return nErr;
		}
		
		if (mMessageEventThread==null) {
			mMessageEventThread = new Thread(new MessageEventRunnable());
			mMessageEventThread.start();
		}

		if (mTimerThread==null) {
			mTimerThread = new Thread(new WHTimeRunnable());
			mTimerThread.start();
		}
		
		return nErr;
	}
	
	public int uninitial() {
		
		mbWHTime = false;
		mbOnWork = false;
		
		try {
			mTimerThread = null;
			mMessageEventThread = null;
			
			if (null!=mConfHall) {
				mConfHall.releaseMedia();
				mConfHall.setCltNetMgr(null);
			}
			if (mCltNetMgr!=null) {
				mCltNetMgr.uninitial();
				mCltNetMgr = null;
			}
			if (mConfHall!=null) {
				mConfHall.uninitialize();
				mConfHall = null;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	
	public boolean isJoinroom() {
		return mbJoinroom;
	}

	public boolean isConnect() {
		return mbConnect;
	}
	
	
	public int setConfManagerListenter(IConfManagerListener lp) {
		int nErr = -5536;
		
		mLockerListener.lock();
		try {
			if (mListListener.contains(lp)) {
				return 0;
			}
			
			if (mListListener.add(lp)) {
				nErr = 0;
			}
				
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			mLockerListener.unlock();
		}
		
		return nErr;
	}
	
	public void removeConfManagerListenter(IConfManagerListener lp) {
		
		mLockerListener.lock();
		try {
			if (mListListener.contains(lp)) {
				mListListener.remove(lp);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			mLockerListener.unlock();
		}
	}
	
	// ==================================================================
	// Data access.
	// ==================================================================
	public int getAttenderList(ArrayList<Attender> arrAttender) {
		try {
			int nErr = -5536;

			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					nErr = lpConfroom.getAttenderList(arrAttender);
				}
				catch (Throwable e) {
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
			
			return nErr;
	
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return -5536;
	}
	
	public Attender getAttenderByid(long id) {
		try {
			Attender lpAttender = null;
			
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					lpAttender = lpConfroom.getAttenderByID(id);
					return lpAttender;
				}
				finally {
					mConfHall.releaseConfRoom(mRoomID);
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public long getID() {
		return (null!=mCltNetMgr) ? mCltNetMgr.getUserid():0;
	}
	
	public String getUserName() {
		return (null!=mCltNetMgr) ? mCltNetMgr.getUserName():"";
	}
	
	@Override
	public String getUserpwd() {
		return (null!=mCltNetMgr) ? mCltNetMgr.getUserPwd():"";
	}

	public String getFriendname() {
		return (null!=mCltNetMgr) ? mCltNetMgr.getNickname():"";
	}
	
	public short getAuthReqCmd() {
		return (null!=mCltNetMgr) ? mCltNetMgr.getAuthReqCmd():(short)262;
	}
	
	public int getInviteCode() {
		return (null!=mCltNetMgr) ? mCltNetMgr.getInviteCode():0;
	}
	
	public int getRoomId() {
		return (null!=mCltNetMgr) ? mCltNetMgr.getRoomId():-1;
	}
	
	public int deleteRoom() {
		if (mConfHall != null) {
			mConfHall.deleteConfroom(mRoomID);
		}
		
		mRoomID = -1;
		// 删除房间时，将房间密码置为空。
		mRoompwd = "";
		return 0;
	}
	
	// ==================================================================
	// Handle operation.
	// ==================================================================
	public int connect(	String username, String password, String nickname, int roomid, 
						String roomPwd, ArrayList<ServerIPInfo> serverip) {
		int nErr = -5536;
		try {
			mServerIP.clear();
			mServerIP.addAll(serverip);
		
			if(mServerIP.size() == 0) 
				return -5510;
			
			mUserName = username;
			if (mUserName==null||mUserName.isEmpty()) {
				return -4534; 
			}

			mPassword = password;
			mNickName = nickname;
			
			WHMd5 md5 = new WHMd5();
			mRoompwd = md5.getMD5ofBytes(roomPwd.getBytes(), roomPwd.length());
			
			if (null == mCltNetMgr) {
				return nErr;
			}
			
			mCltNetMgr.setUserInfo(username, nickname, password);
			mRoomID = roomid;
			
			if (null == mConfHall) {
				return nErr;
			}
			
			if (-1 != mRoomID) {
				RoomAttr roomData = new RoomAttr();
				roomData.setRoomId(mRoomID);
				mConfHall.createConfroom(roomData);
			}
			
			
			mConnCheckTime = System.currentTimeMillis();
			setManualQuitFlag(false);
			setConnectFlag(true);
	
			startConnction(serverip.get(serverip.size() - 1).ip,
							serverip.get(serverip.size() - 1).tport, 
							(short)0);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	// 无密码用户登录
	public int connect(	String nickname, int roomInviteCode, ArrayList<ServerIPInfo> serverip) {
		try {
			mServerIP.clear();
			mServerIP.addAll(serverip);
		
			if(mServerIP.size() == 0) 
				return -5510;
			
			mUserName = nickname;
			mNickName = nickname;
			
			if (null == mCltNetMgr) {
				return -5536;
			}
			
			mCltNetMgr.setUserInfo(nickname, roomInviteCode);
			
			mConnCheckTime = System.currentTimeMillis();
			setManualQuitFlag(false);
			setConnectFlag(true);
	
			startConnction(serverip.get(serverip.size() - 1).ip,
							serverip.get(serverip.size() - 1).tport, 
							(short)0);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public void startConnction(String connectip, int tport, short index) {
		mConnIP = connectip;
		mTPort = tport;
		connect(mConnIP, mTPort, '\0', index);			
	}
	
	public void testConnection() {
		Log.d("confclient", "testConnection");
	}
	
	public void disconnect() {
		setManualQuitFlag(true);
		setConnectFlag(false);
		
		short handle = mCltNetMgr.getHandle('\0', (short)0);
		if (handle!=-1) {
			close('\0', (short)0);
		}
		
		handle = mCltNetMgr.getHandle('\u0001', (short)0);
		if (handle!=-1) {
			close('\u0001', (short)0);
		}
		
		for (short iv=0; iv<4; ++iv) {
			handle = mCltNetMgr.getHandle('\u0005', iv);
			if (handle!=-1) {
				close('\u0005', iv);
			}
		}
			
		
	}
	
	private int reconnect() {
		try {
			if (getManualQuitFlag()) {
				return 0;
			}

			if (null!=mCltNetMgr) {
				return mCltNetMgr.netTest(mServerIP,50, 3000);
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return -5536;
	}
	// 如果是主动断开， 为true。
	private boolean getManualQuitFlag() {
		mLockerManualQuitFlag.lock();
		try {
			return mbManualquit;
		}
		finally {
			mLockerManualQuitFlag.unlock();
		}
	}
	private void setManualQuitFlag(boolean b) {
		mLockerManualQuitFlag.lock();
		try {
			mbManualquit = b;
		}
		finally {
			mLockerManualQuitFlag.unlock();
		}
	}
	
	private void setConnectFlag(boolean b) {
		mLockerConnect.lock();
		try {
			mbConnect = b;
		}
		finally {
			mLockerConnect.unlock();
		}
	}
	
	private boolean getConnectFlag() {
		mLockerConnect.lock();
		try {
			return mbConnect;
		}
		finally {
			mLockerConnect.unlock();
		}
	}
		
	public int getRoomattrList() {

		if (null != mCltNetMgr) {
			short npHandle = mCltNetMgr.getHandle('\0', (short) 0);
			if (-1 != npHandle) {
				return getRoomList(npHandle);
			}
		}
		return -5536;
	}
	
	private int getRoomList(short handle) {
		int nErr = -5536;
		try {
			if (null==mCltNetMgr) {
				return nErr;
			}
			byte []szbuf = new byte[256];		
	    	MSProtoBuffer os = new MSProtoBuffer(szbuf, szbuf.length, false);
	    	os.writeLong(mCltNetMgr.getUserid());
			nErr = send(handle, (short)364, szbuf, os.tell(), true);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nErr;
	}
	
	public int cancelWaiting() {		
		
    	int nErr = -5536;
    	if (null==mCltNetMgr || 0==getID()) {
    		return nErr;
    	}
    	byte []szbuf = new byte[256];		
    	MSProtoBuffer os = new MSProtoBuffer(szbuf, szbuf.length, false);
    	os.writeInt(mRoomID);
    	os.writeLong(getID());
    	os.writeLong(mlUnique);
    	nErr = mCltNetMgr.send('\0', (short)0, (short)352, szbuf, os.tell(), true);
    	
    	return nErr;
	}
	/**
	 * 
	 * @param 房间id
	 * @param 房间密码（如果房间需要密码）
	 * @return 0/Errcode
	 */
	public int joinRoom(int roomid, String roompwd) {
		return joinRoom(roomid, roompwd, true);
	}
	
	/**
	 * 
	 * @param 房间id
	 * @param 房间密码（如果房间需要密码）
	 * @param needMd5 - 是否对房间密码做MD5
	 * @return 0/Errcode
	 */
	public int joinRoom(int roomid, String roompwd, boolean needMd5) {
		int nErr = 0;
		
		try {
			assert(-1 != roomid);
			assert(null != mConfHall);
			
			if (-1 != mRoomID && mRoomID != roomid) {
				mConfHall.deleteConfroom(mRoomID);
				mRoomID = -1;
			}
			
			mRoomID = roomid;
			
			if (needMd5) {
				WHMd5 md5 = new WHMd5();
				mRoompwd = md5.getMD5ofBytes(roompwd.getBytes(), roompwd.length());
			} else {
				mRoompwd = roompwd;
			}
			
			
			RoomAttr roomData = new RoomAttr();
			roomData.setRoomId(mRoomID);
			
			setConnectFlag(true);
			mConfHall.createConfroom(roomData);
			if (null!=mCltNetMgr) {
				short npHandle = mCltNetMgr.getHandle('\0', (short)0);
				if (-1!=npHandle) {
					INetNioPoint lp = mCltNetMgr.getNetNioPoint(npHandle);
					if (null!=lp) {
						try {
							nErr = joinConfroom(lp);
						}
						finally {
							mCltNetMgr.releaseNetNioPoint(npHandle);
						}
					}
					else {
						mCltNetMgr.releaseNetNioPoint(npHandle);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			nErr = -5536;
		}
		
		return nErr;
	}
	
	
	
	// 发送加入会议室请求
	private int joinConfroom(INetNioPoint lp) {
			
		int nErr = -5536;
		if (null==mCltNetMgr) {
			return nErr;
		}
		if (null==lp) {
			return nErr;
		}
		
		String sRoompwd = new String(mRoompwd);
		byte []szbuf = new byte[18*1024];		
    	MSProtoBuffer os = new MSProtoBuffer(szbuf, szbuf.length, false);
		
    	os.writeInt(mRoomID);
    	os.writeString(sRoompwd, false);

    	os.writeLong(mCltNetMgr.getUserid());
    	os.writeString(mCltNetMgr.getUserName(), false);
    	os.writeString(mCltNetMgr.getNickname(), false);	
		// 唯一标识
    	os.writeLong(mlUnique);
    	
    	if (lp.getConnType()=='\0') {
    		Attender attender = new Attender();	
    		
   		  	int valueIn = getAudioinfo(3);
   		  	if (valueIn > 0) {
   		  		attender.setStatusbit(WHUserStatus.userstatus_Microphone);
   		  	}
   		  	else {
   		  		attender.resetStatusbit(WHUserStatus.userstatus_Microphone);
   		  	}
   		  	
   		  	int valueOut = getAudioinfo(4);
   		  	if (valueOut > 0) {
   		  		attender.setStatusbit(WHUserStatus.userstatus_Voice);
   		  	}
   		  	else {
   		  		attender.resetStatusbit(WHUserStatus.userstatus_Voice);
   		  	}
   		  	int valueVideo = getVideostatus((byte)-1);
   		  	if (1 == valueVideo) {
   		  		attender.setStatusbit(WHUserStatus.userstatus_Video);
   		  	}
   		  	else {
   		  		attender.resetStatusbit(WHUserStatus.userstatus_Video);
   		  	}
    			 
    		attender.setVmask(0x00000001);
    		attender.setSrvip(WHGlobalFunc.ipStringToInt(lp.getPeerip()));
    		attender.setId(mCltNetMgr.getUserid());    		
    		// user name and nick name
    		attender.setUsername(mCltNetMgr.getUserName());
    		attender.setFriendname(mCltNetMgr.getNickname());
      
    		attender.setUniqueid(mlUnique);     
    		attender.setDefcolor(mcrDefcolor);
    		attender.setLogintime((int)(System.currentTimeMillis() - mLastJoinTime));
    		// 终端类型
    		attender.setDevid((byte)1);
    		
    		os.writeClass(attender);
    	}
    	else {
    		os.writeLong(mCltNetMgr.getUserid());
    	}

    	if (null!=mCltNetMgr) {
    		nErr = mCltNetMgr.send(lp.getHandle(), (short)303, szbuf, os.tell(),true);
    	}
    	
		return nErr;

	}
	
	public int send(short NP_Handle, short cmd, byte[] buf, int len, boolean bArrivedifudp){
		return (null!=mCltNetMgr) ? mCltNetMgr.send(NP_Handle, cmd, buf, len, bArrivedifudp):-5536;
	}

	@Override
	public int OnAuthenticated(INetNioPoint lp, int nErrcode) {
		// 此处是通信监测用的点，如果不等于0，那么网络有问题，需要重连
		int nerr = nErrcode;
		
		if (getManualQuitFlag()) {
			nerr = 0;
		}
		else if (!getConnectFlag()) {
			nerr = 0;
		}
		else {
			char conntype = lp.getConnType();
			short connindex = lp.getIndex();
			
			if (nErrcode!=DataTypeConvert.shortToInt((short)-4533) && 
				nErrcode!=DataTypeConvert.shortToInt((short)-4522)) {
				if (nErrcode != 0) {
					setConnectFlag(false);
					mbJoinroom = false;
					miReconnectCount = 0;
				}
				sendBusiEventAuthenticated(nErrcode, conntype, connindex); 
			}
			else {
				// 这两种错误码时，重试若干次后才通知UI
				if (mbJoinroom) {
					if (miReconnectCount++ > 7) {
						sendBusiEventAuthenticated(nErrcode, conntype, connindex);
						setConnectFlag(false);
						mbJoinroom = false;
						miReconnectCount = 0;
					}
				}
				else {
					if (miReconnectCount++ > 4) {
						sendBusiEventAuthenticated(nErrcode, conntype, connindex);
						setConnectFlag(false);
						mbJoinroom = false;
						miReconnectCount = 0;
					}
				}
			}			
			
			if (nErrcode != 0) {
				if (null==mCltNetMgr) {
					nerr = -5536;
				}
				else if (conntype=='\0') {
					mCltNetMgr.closeHandle('\u00ff', (short)0);
				}
				else {
					mCltNetMgr.closeHandle(conntype, connindex);
				}
			}
			else {
				if (-1 != mRoomID) {
					if (conntype == '\0') {
						if (mbJoinroom) {
							joinConfroom(lp);
						}
					}
					else {
						nerr = joinConfroom(lp);
					}
				}
			}
			
		}
		
		return nerr;
	}
	
	private int sendBusiEventAuthenticated(int nErrcode, char conntype, short connindex) {		
		
		byte[] szbuf = new byte[128];
		MSProtoBuffer os = new MSProtoBuffer(szbuf, szbuf.length, false);
    	os.writeInt(nErrcode);
    	os.writeShort((short)conntype);
    	os.writeShort(connindex);
    	
    	return sendBusiEvent(45002, os.tell(), szbuf);
	}
	
	
	@Override
	public int OnHandlepdu(short handle, short cmd, byte[] pdu, int len) {
		int nErr = 0;
		
		if (381==cmd) {
			nErr = OnSrvTimeHandler(handle, cmd, pdu, len);
		}
		else if (null!=mConfHall) {
			nErr = mConfHall.OnHandlepdu(handle, cmd, pdu, len);
		}
		
		return nErr;
	}

	@Override
	public int OnSend(short handle, char conntype, short connindex, boolean mbOnSend) {
		int nErr = 0;
		
		if (null!=mConfHall) {
			nErr = mConfHall.OnSend(handle, conntype, connindex, mbOnSend);
		}
		
		return nErr;
		
	}

	// 从底层断开后会调到这里
	@Override
	public int OnDisconnect(INetNioPoint lp) {
		int nErr = 0;
		
		if (null!=mConfHall) {
			nErr = mConfHall.OnDisconnect(lp);
		}
		
		char conntype = lp.getConnType();
		short connindex = lp.getIndex();
		
		if (conntype=='\0') {
			if (null!=mCltNetMgr) {
				mCltNetMgr.closeHandle('\u00ff', (short)255);
			}
		}
		else {
			if (null!=mCltNetMgr) {
				mCltNetMgr.closeHandle(conntype, connindex);
			}
		}
		
		// 如果不是自己主动请求的断开，则需要通知UI
		if (!getManualQuitFlag()) {
			sendBusiEventDisconnect(conntype, connindex);
		}
		
		return nErr;
	}
	
	private int sendBusiEventDisconnect(char conntype, short connindex) {
		byte[] szbuf = new byte[128];
		MSProtoBuffer os = new MSProtoBuffer(szbuf, szbuf.length, false);
    	os.writeShort((short)0);
    	os.writeShort((short)conntype);
    	os.writeShort(connindex);
    	
    	return sendBusiEvent(45003, os.tell(), szbuf);
	}

	@Override
	public int OnNetTestresults(ArrayList<NetTestResult> arrTestresult) {
		
		return 0;
	}

	@Override
	public int OnBusievent(int message, int len, byte[] buf) {
		int nErr = 0;
		switch(message) {
		// 以下消息不转发给UI层
		case 45207:
		case 45210:
		case 45212:
		case 45213:
		case 45242:
		case 45245:
		case 65535:
			break;
		default:
			nErr = sendBusiEvent(message, len, buf);
			break;
		}
		
		
		return nErr;
		
	}
	
	private int sendBusiEvent(int message, int len, byte[] buf) {
		int nErr = 0;
		
		try {
			MessageEvent me = new MessageEvent();
			me.imessage = message;
			me.len = len;
			me.buf = new byte[len];
			System.arraycopy(buf, 0, me.buf, 0, len);

			mLockerMessageEvent.lock();
			try {
				mListMessageEvent.add(me);
			}
			finally {
				mLockerMessageEvent.unlock();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return nErr;
	}
	// ==================================================================
	// Room attribute operation.
	// ==================================================================
	public int leaveConfroom() {
    	
		int nErr = -5536;
		try {
			if (null==mCltNetMgr) {
				return nErr;
			}

			if (0==mCltNetMgr.getUserid()) {
				return nErr;
			}

			for (char connType='\0'; connType<'\u0006'; connType++) {
				if (connType!='\0') {
						mCltNetMgr.closeHandle(connType, (short)255);
				}
			}
	    	
			byte []szbuf = new byte[64];		
	    	MSProtoBuffer os = new MSProtoBuffer(szbuf, szbuf.length, false);
	    	os.writeInt(mRoomID);
			os.writeLong(mCltNetMgr.getUserid());
			os.writeShort((short)-5478);
			
			if (null!=mCltNetMgr) {
				nErr = mCltNetMgr.send('\0', (short)0, (short)306, szbuf, os.tell(), true);
			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
    	
		return nErr;
	}

	public int quit() {
		try {
			setManualQuitFlag(true);
			if (mbJoinroom) {
			// 如果进入到房间了，关闭端口之前需要退出房间
				return leaveConfroom();
			}
		
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return -5498;
	}
	
	public int tryMakeAScrsharer(long id) {
		
		try {
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					lpConfroom.tryMakeAScrsharer(mCltNetMgr.getUserid(), id);
				}
				catch (Throwable e) {
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}
	
	public int cancelScrsharer(long id) {
		try {
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					lpConfroom.cancelScrsharer(mCltNetMgr.getUserid(), id);
				}
				catch (Throwable e) {
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}
	
	public int tryMakeASpeaker(long opid, long id) {
		try {
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					lpConfroom.tryMakeASpeaker(opid, id);
				}
				catch (Throwable e) {
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}
	
	public int cancelSpeaker(long id) {
		try {
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					lpConfroom.cancelSpeaker(mCltNetMgr.getUserid(), id);
				}
				catch (Throwable e) {
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}
	
	public int queryVideo(long id, byte ucIndex) {
		int nErr = -5494;
		try {
			if (0==getID()) {
				return -5498;
			}
			
			if (getID() == id ) { // 本地视频，不需要查询。
				return 0;
			}

			IConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					if (null!=mCltNetMgr) {
						short npHandle = mCltNetMgr.getHandle('\0', (short)0);
						if (-1!=npHandle) {
							nErr = lpConfroom.queryVideo(id, ucIndex);
						}
					}
				}
				catch (Throwable e) {				
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return  nErr;
	}
	
	public int releaseVideo(long id, byte index) {
		int nErr = -5494;
		
		try {
			if (0==getID()) {
				return -5498;
			}
			
			if (getID() == id ) { // 本地视频，不需要释放。
				return 0;
			}
			
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					if (null!=mCltNetMgr) {
						short npHandle = mCltNetMgr.getHandle('\0', (short)0);
						if (-1!=npHandle) {
							nErr = lpConfroom.releaseVideo(id, index);
						}
					}
				}
				catch (Throwable e) {
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}	
		catch (Exception e) {
			e.printStackTrace();
		}


		return  nErr;
	}
	
	public int getVideostatus(byte index) {
		int nStatus = -1;
		
		ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
		if (null!=lpConfroom) {
			try {
				nStatus = lpConfroom.getVideostatus(index);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			catch (Throwable e) {
				mConfHall.releaseConfRoom(mRoomID);
				throw e;
			}
		}
		mConfHall.releaseConfRoom(mRoomID);
		
		return nStatus;
	}
	
	public int setVideostatus(byte index, int nStatus) {
		int nErr = -5494;
		
		try {
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					nErr = lpConfroom.setVideostatus(index, nStatus);
				}
				catch (Throwable e) {
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nErr;
	}
	
	public String getCaptureName() {
		String name = "android_unknow_capture";
		try {
			if (mConfHall != null) {
				ConfRoom lpConfroom = mConfHall.getConfRoom(getRoomid());
				if (null!=lpConfroom) {
					try {
						name = lpConfroom.getCaptureName();
					}
					catch (Throwable e) {
						mConfHall.releaseConfRoom(getRoomid());
						throw e;
					}
				}
				mConfHall.releaseConfRoom(getRoomid());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return name;
	}
	
	public String getPlayName() {
		String name = "android_unknow_capture";
		try {
			if (mConfHall != null) {
				ConfRoom lpConfroom = mConfHall.getConfRoom(getRoomid());
				if (null!=lpConfroom) {
					try {
						name = lpConfroom.getPlayName();
					}
					catch (Throwable e) {
						mConfHall.releaseConfRoom(getRoomid());
						throw e;
					}
				}
				mConfHall.releaseConfRoom(getRoomid());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return name;
	}
	
	public int startCamera(Activity activity, SurfaceView preSurfaceView, int videoSize, int fps, boolean bfront) {
		int nErr = -5494;

		try {
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					nErr = lpConfroom.startCamera(activity, preSurfaceView, videoSize, fps, bfront);
				}
				catch (Throwable e) {
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nErr;
	}
	
	public int stopCamera() {
		//关闭摄像头
		int nErr = -5494;

		try {
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					nErr = lpConfroom.stopCamera();
				}
				catch (Throwable e) {
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nErr;
	}
	// ==================================================================
	// Media operation.
	// ==================================================================
	public RoomAttr getRoomattr() {

		try {
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					RoomAttr pRoomAttr = lpConfroom.getRoomAttr();
					return pRoomAttr;
				}
				finally {
					mConfHall.releaseConfRoom(mRoomID);
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}
	
	public int doubleClick(int x, int y) {
		int nErr = -5494;

		try {
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					nErr = lpConfroom.doubleClick(x, y);
				}
				catch (Throwable e) {
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return nErr;
	}
	
	public void refreshView(long id) {

		try {
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					lpConfroom.refreshView(id);
				}
				catch (Throwable e) {
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return ;
	}
	
	public int setVideoViewOnScreen(long id, byte index, boolean b, boolean drawText) {
		int nErr = -5494;

		try {
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					nErr = lpConfroom.setVideoViewOnScreen(id, index, b, drawText);
				}
				catch (Throwable e) {
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nErr;
	}
	
	public int setVideoViewBrowse(long id, byte index, boolean b, boolean drawText) {
		int nErr = -5494;

		try {
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					nErr = lpConfroom.setVideoViewBrowse(id, index, b, drawText);
				}
				catch (Throwable e) {
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nErr;
	}
	
	public int setScreenShareViewOnScreen(boolean b) {

		int nErr = -5494;

		try {
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					nErr = lpConfroom.setScreenShareViewOnScreen(b);
				}
				catch (Throwable e) {
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nErr;
	}
	
	public int screenShareScale(float startx0, float starty0, float endx0, float endy0, float startx1, float starty1, float endx1, float endy1) {

		int nErr = -5494;

		try {
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					nErr = lpConfroom.screenShareScale(startx0, starty0, endx0, endy0, startx1, starty1, endx1, endy1);
				}
				catch (Throwable e) {
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nErr;
	}
	
	public int screenShareMove(float startx, float starty, float endx, float endy) {

		int nErr = -5494;

		try {
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					nErr = lpConfroom.screenShareMove(startx, starty, endx, endy);
				}
				catch (Throwable e) {
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nErr;
	}
	
	public int changeVideoFormat(long id, byte index, int videoSize, int fps, boolean bfront){
		
		int nErr = -5494;

		try {
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					nErr = lpConfroom.changeVideoFormat(id, index, videoSize, fps, bfront);
				}
				catch (Throwable e) {
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nErr;
	}
	
	public int changeVideoSurfaceView(String nickName, long id, byte index, Activity activity, SurfaceView videoView, SurfaceView volumeView, SurfaceView nameView) {

		int nErr = -5494;

		try {
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					nErr = lpConfroom.changeVideoSurfaceView(nickName, id, index, activity, videoView, volumeView, nameView);
				}
				catch (Throwable e) {
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nErr;
	}
	
	public int changeVideoFriendName(String nickName, long id, byte index) {
		int nErr = -5494;

		try {
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					nErr = lpConfroom.changeVideoFriendName(nickName, id, index);
				}
				catch (Throwable e) {
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nErr;
	}
	
	public int addLocalVideo(String nickName, byte index, Activity activity, SurfaceView videoView, SurfaceView volumeView, SurfaceView nameView ) { 
		int nErr = -5494;

		try {
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					nErr = lpConfroom.addLocalVideo(nickName, index, activity, videoView, volumeView, nameView);
				}
				catch (Throwable e) {					
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nErr;
	}
	
	public int removeLocalVideo(byte index, Activity activity, SurfaceView videoView, SurfaceView volumeView, SurfaceView nameView) {
		int nErr = -5494;

		try {
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					nErr = lpConfroom.removeLocalVideo(index, activity, videoView, volumeView, nameView);
				}
				catch (Throwable e) {
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nErr;
	}
	
	public int addRemoteVideo(String nickName, long id, byte index, Activity activity, SurfaceView videoView, SurfaceView volumeView, SurfaceView nameView) {
		
		int nErr = -5494;

		try {
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					nErr = lpConfroom.addRemoteVideo(nickName, id, index, activity, videoView, volumeView, nameView);
				}
				catch (Throwable e) {
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nErr;
	}
	
	public int addRemoteVideo(String nickName, long id, byte index, Activity activity, SurfaceView videoView, SurfaceView volumeView, SurfaceView nameView, boolean isAllow2Rotate) {

		int nErr = -5494;

		try {
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					nErr = lpConfroom.addRemoteVideo(nickName, id, index, activity, videoView, volumeView, nameView, isAllow2Rotate);
				}
				catch (Throwable e) {
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nErr;
	}
	
	public int removeRemoteVideo(long id, byte index, Activity activity, SurfaceView videoView, SurfaceView volumeView, SurfaceView nameView) {

		int nErr = -5494;

		try {
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					nErr = lpConfroom.removeRemoteVideo(id, index, activity, videoView, volumeView, nameView);
				}
				catch (Throwable e) {
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nErr;
	}
	
	public int addRemoteVideoImageView(long id, byte index, ImageView view) {

		int nErr = -5494;

		try {
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					nErr = lpConfroom.addRemoteVideoImageView(id, index, view);
				}
				catch (Throwable e) {
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nErr;
	}
	
	public int removeRemoteVideoImageView(long id, byte index, ImageView view) {

		int nErr = -5494;

		try {
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					nErr = lpConfroom.removeRemoteVideoImageView(id, index, view);
				}
				catch (Throwable e) {
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nErr;
	}
	
	// 得到当前房间共享桌面ID  (无则返回0)
	public long getScreenShare() {

		try {
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					long sid = lpConfroom.getScreenShare();
					return sid;
				}
				finally {
					mConfHall.releaseConfRoom(mRoomID);
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}
	
	public int setScreenShareView(long id, Activity activity, SurfaceView screenShareView, String sharer) {

		int nErr = -5494;
		try {
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					nErr = lpConfroom.setScreenShareView(id, activity, screenShareView, sharer);
				}
				catch (Throwable e) {
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nErr;
	}


	
	public int removeLocalScreenShare(long id, Activity activity, View view, int fps, int mode) {
		
		int nErr = -5536;
		cancelScrsharer(id);
		try {
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					nErr = lpConfroom.removeLocalScreenShare(id, activity, view, fps, mode);
				}
				catch (Throwable e) {
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nErr;
	}

	
	public int addLocalScreenShare(long id, Activity activity, View view, int fps, int mode) {

		int nErr = -5536;

		try {
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					nErr = lpConfroom.addLocalScreenShare(id, activity, view, fps, mode);
				}
				catch (Throwable e) {
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nErr;
	}
	// ==================================================================
	// Server time operation.
	// ==================================================================
	public int getSrvTime() {
		int nErr = -5536;
		short handle = mCltNetMgr.getHandle('\0', (short)0);
		if (-1!=handle) {
			nErr = mCltNetMgr.send(handle, (short)380, null, 0, true);
		}
		
		return nErr;
	}
	
	// ==================================================================
	// Media configuration and control
	// ==================================================================
	public int setVolumeShow(boolean b) {
		int nErr = -5536;

		try {
			if (mConfHall != null) {
				ConfRoom lpConfroom = mConfHall.getConfRoom(getRoomid());
				if (null!=lpConfroom) {
					try {
						nErr = lpConfroom.setVolumeShow(b);
					}
					catch (Throwable e) {
						mConfHall.releaseConfRoom(getRoomid());
						throw e;
					}
				}
				mConfHall.releaseConfRoom(getRoomid());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nErr;
	}
	
	public int setAudioinfo(int type, int curvol) {
		int nErr = -5536;

		try {
			if (mConfHall != null) {
				ConfRoom lpConfroom = mConfHall.getConfRoom(getRoomid());
				if (null!=lpConfroom) {
					try {
						nErr = lpConfroom.setAudioinfo(type, curvol);
					}
					catch (Throwable e) {
						mConfHall.releaseConfRoom(getRoomid());
						throw e;
					}
				}
				mConfHall.releaseConfRoom(getRoomid());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nErr;
	}

	public int getAudioinfo(int type) {
		int nErr = -1;

		try {
			if (mConfHall != null) {
				ConfRoom lpConfroom = mConfHall.getConfRoom(getRoomid());
				if (null != lpConfroom) {
					try {
						nErr = lpConfroom.getAudioinfo(type);
					}
					catch (Throwable e) {
						mConfHall.releaseConfRoom(getRoomid());
						throw e;
					}
				}
				mConfHall.releaseConfRoom(getRoomid());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nErr;
	}
	
	// ==================================================================
	// User configuration.
	// ==================================================================
	public int updateUserInfo(long dstId, String pszUsername, String pszFriendname, String pszPasswd) {
		int nErr = -5536;

		if (TextUtils.isEmpty(pszFriendname) && TextUtils.isEmpty(pszPasswd)) {//昵称和密码都为空
			nErr =  -5484;
		}
		else {
			UserInfo userInfo = new UserInfo();
			if (!TextUtils.isEmpty(pszFriendname)) {
				userInfo.setUserFriendName(pszFriendname);
			}
			
			if (!TextUtils.isEmpty(pszPasswd)) {
				userInfo.setUserPwd(pszPasswd);
			}
			
			userInfo.setBusiId(WHGlobalFunc.getHighID(dstId));
			userInfo.setUserId(WHGlobalFunc.getLowID(dstId));
			userInfo.setUserName(pszUsername);

			try{
				if (mConfHall != null) {
					ConfRoom lpConfroom = mConfHall.getConfRoom(getRoomid());
					if (null!=lpConfroom) {
						try {
							nErr = lpConfroom.updateUserInfo(getID(), userInfo);
						}
						catch (Throwable e) {
							mConfHall.releaseConfRoom(getRoomid());
							throw e;
						}
					}
					mConfHall.releaseConfRoom(getRoomid());
				}	
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		return nErr;
	}
	
	public int updateUserstatus(int ulUserstatus, int nValue) {
		
		int nErr = -5536;
		
	
		try {
			byte []szbuf = new byte[256];		
	    	MSProtoBuffer os = new MSProtoBuffer(szbuf, szbuf.length, false);
	    	os.writeInt(ulUserstatus);
	    	os.writeInt(nValue);
	    	nErr = generalCmdproto((short)344, szbuf, os.tell(), true);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return nErr;
		
	}
	
	public int getVideoPrivs() {
		int iPrivs = -1;
		
		try {
			if (mConfHall != null) {
				ConfRoom lpConfroom = mConfHall.getConfRoom(getRoomid());
				if (null!=lpConfroom) {
					try {
						RoomAttr roomAttr = lpConfroom.getRoomAttr();
						iPrivs = roomAttr.getVideoPrivs();
					}
					catch (Throwable e) {
						mConfHall.releaseConfRoom(getRoomid());
						throw e;
					}
				}
				mConfHall.releaseConfRoom(getRoomid());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return iPrivs;
	}
	
	public int getTextPrivs() {
		int iPrivs = -1;
		
		try {
			if (mConfHall != null) {
				ConfRoom lpConfroom = mConfHall.getConfRoom(getRoomid());
				if (null!=lpConfroom) {
					try {
						RoomAttr roomAttr = lpConfroom.getRoomAttr();
						iPrivs = roomAttr.getTextPrivs();
					}
					catch (Throwable e) {
						mConfHall.releaseConfRoom(getRoomid());
						throw e;
					}
				}
				mConfHall.releaseConfRoom(getRoomid());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return iPrivs;
	}
	
	public int getRecPrivs() {
		int iPrivs = -1;
		
		try {
			if (mConfHall != null) {
				ConfRoom lpConfroom = mConfHall.getConfRoom(getRoomid());
				if (null!=lpConfroom) {
					try {
						RoomAttr roomAttr = lpConfroom.getRoomAttr();
						iPrivs = roomAttr.getRecPrivs();
					}
					catch (Throwable e) {
						mConfHall.releaseConfRoom(getRoomid());
						throw e;
					}
				}
				mConfHall.releaseConfRoom(getRoomid());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return iPrivs;
	}
	
	public int getWbdPrivs() {
		int iPrivs = -1;
		
		try {
			if (mConfHall != null) {
				ConfRoom lpConfroom = mConfHall.getConfRoom(getRoomid());
				if (null!=lpConfroom) {
					try {
						RoomAttr roomAttr = lpConfroom.getRoomAttr();
						iPrivs = roomAttr.getWbdPrivs();
					}
					catch (Throwable e) {
						mConfHall.releaseConfRoom(getRoomid());
						throw e;
					}
				}
				mConfHall.releaseConfRoom(getRoomid());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return iPrivs;
	}
	
	public int getScrPrivs() {
		int iPrivs = -1;
		
		try {
			if (mConfHall != null) {
				ConfRoom lpConfroom = mConfHall.getConfRoom(getRoomid());
				if (null!=lpConfroom) {
					try {
						RoomAttr roomAttr = lpConfroom.getRoomAttr();
						iPrivs = roomAttr.getScrPrivs();
					}
					catch (Throwable e) {
						mConfHall.releaseConfRoom(getRoomid());
						throw e;
					}
				}
				mConfHall.releaseConfRoom(getRoomid());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return iPrivs;
	}
	
	public int getMediaPrivs() {
		int iPrivs = -1;
		
		try {
			if (mConfHall != null) {
				ConfRoom lpConfroom = mConfHall.getConfRoom(getRoomid());
				if (null!=lpConfroom) {
					try {
						RoomAttr roomAttr = lpConfroom.getRoomAttr();
						iPrivs = roomAttr.getMediaPrivs();
					}
					catch (Throwable e) {
						mConfHall.releaseConfRoom(getRoomid());
						throw e;
					}
				}
				mConfHall.releaseConfRoom(getRoomid());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return iPrivs;
	}
	
	public int getSyncPrivs() {
		int iPrivs = -1;
		
		try {
			if (mConfHall != null) {
				ConfRoom lpConfroom = mConfHall.getConfRoom(getRoomid());
				if (null!=lpConfroom) {
					try {
						RoomAttr roomAttr = lpConfroom.getRoomAttr();
						iPrivs = roomAttr.getSyncPrivs();
					}
					catch (Throwable e) {
						mConfHall.releaseConfRoom(getRoomid());
						throw e;
					}
				}
				mConfHall.releaseConfRoom(getRoomid());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return iPrivs;
	}
	
	public boolean allowUserOperPrivsEx(long id, String sTypePrivs) {
		boolean bAllow = false;
		int iPrivs = -1;
		try {
			if (sTypePrivs.equalsIgnoreCase("vquery")) {
				iPrivs = getVideoPrivs();
			}
			else if (sTypePrivs.equalsIgnoreCase("chat")) {
				iPrivs = getTextPrivs();
			}
			else if (sTypePrivs.equalsIgnoreCase("record")) {
				iPrivs = getRecPrivs();
			}
			else if (sTypePrivs.equalsIgnoreCase("wbd")) {
				iPrivs = getWbdPrivs();
			}
			else if (sTypePrivs.equalsIgnoreCase("scr")) {
				iPrivs = getScrPrivs();
			}
			else if (sTypePrivs.equalsIgnoreCase("media")) {
				iPrivs = getMediaPrivs();
			}
			else if (sTypePrivs.equalsIgnoreCase("sync")) {
				iPrivs = getSyncPrivs();
			}
			  
			Attender attender = getAttenderByid(id);
			if (null == attender) 
				return bAllow;	
			
			boolean bAdmin = false;
			if (attender.getIdentitybit(2) 
				||	attender.getIdentitybit(4)) {
				bAdmin = true;
			}
		
			boolean bSpeaker = attender.getStatusbit(WHUserStatus.userstatus_Speaker);
			
			if (0 == iPrivs) { // admin only
				bAllow = bAdmin;
			}
			else if (2 == iPrivs) {  // admin or speaker
				bAllow = (bAdmin || bSpeaker);
			}
			else if (1 == iPrivs) { // only speaker
				bAllow = bSpeaker;
			}
			else if (3 == iPrivs) { // no limit
				bAllow = true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return bAllow;
	}
	
	private int generalCmdproto(short cmd, byte[] buf, int len, boolean bArrivedIfUdp) {
		int nErr = -5536;

		try {
			if (mConfHall != null) {
				ConfRoom lpConfroom = mConfHall.getConfRoom(getRoomid());
				if (null!=lpConfroom) {
					try {
						nErr = lpConfroom.generalCmdproto(cmd, buf, len, bArrivedIfUdp);
					}
					catch (Throwable e) {
						mConfHall.releaseConfRoom(getRoomid());
						throw e;
					}
				}
				mConfHall.releaseConfRoom(getRoomid());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nErr;
	}

	public int applyTemporaryAdmin(String pszPasswd) {
		int nErr = -5536;
		if (0!=mCltNetMgr.getUserid()) {
			WHMd5 md5 = new WHMd5();
			String strMD5Pwd = md5.getMD5ofBytes(pszPasswd.getBytes(), pszPasswd.length());
	    	
			byte []szbuf = new byte[128];		
	    	MSProtoBuffer os = new MSProtoBuffer(szbuf, szbuf.length, false);
	    	os.writeInt(mRoomID);
			os.writeLong(mCltNetMgr.getUserid());
			os.writeString(strMD5Pwd, false);
	    	
			nErr = mCltNetMgr.send('\0', (short)0, (short)366, szbuf, os.tell(), true);
		}
		
		return nErr;
		
	}
	
	public int setTakePhotoStatus(byte index, boolean nStatus) {
		int nErr = -5494;

		try {
			ConfRoom lpConfroom = mConfHall.getConfRoom(mRoomID);
			if (null!=lpConfroom) {
				try {
					nErr = lpConfroom.setOnTakePhoto(index, nStatus);
				}
				catch (Throwable e) {
					mConfHall.releaseConfRoom(mRoomID);
					throw e;
				}
			}
			mConfHall.releaseConfRoom(mRoomID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nErr;
	}
	
	public boolean getTakePhotoStatus(byte index) {
		boolean bstatus = false;

		try {
			if (mConfHall != null) {
				ConfRoom lpConfroom = mConfHall.getConfRoom(getRoomid());
				if (null!=lpConfroom) {
					try {
						bstatus = lpConfroom.getOnTakePhoto(index);
					}
					catch (Throwable e) {
						mConfHall.releaseConfRoom(getRoomid());
						throw e;
					}
				}
				mConfHall.releaseConfRoom(getRoomid());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return bstatus;
	}
	
	public int relayProtocol(short relayProtoId, byte[] buf, int len, ArrayList<Long> listID, boolean bArrivedIfUdp) {
		int nErr = -5536;

		try {
			if (mConfHall != null) {
				ConfRoom lpConfroom = mConfHall.getConfRoom(getRoomid());
				if (null!=lpConfroom) {
					try {
						nErr = lpConfroom.relayProtocol(relayProtoId, buf, len, listID, bArrivedIfUdp);
					}
					catch (Throwable e) {
						mConfHall.releaseConfRoom(getRoomid());
						throw e;
					}
				}
				mConfHall.releaseConfRoom(getRoomid());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nErr;
	}
	
	public int getRoomid() { return mRoomID; }
	
	private void connectionTimer(long milltime) {
		if (null == mCltNetMgr)
			return;
		
		// 断线重连
		if (!getManualQuitFlag() && getConnectFlag()) {
			short handle = mCltNetMgr.getHandle('\0', (short)0);
			if (handle == -1) {
				connect(mConnIP, mTPort, '\0', (short)0);
				String msg = String.format("conntype_Command - 1");
				Log.e("confclient", msg);
			}
			else if (!mCltNetMgr.isValidPoint(handle)) {
				mCltNetMgr.setInvalidNPHandle('\0', handle, 0);
				connect(mConnIP, mTPort, '\0', (short)0);
				String msg = String.format("conntype_Command - 2");
				Log.e("confclient", msg);
			}
			
			if (mbJoinroom && handle != -1) {
				handle = mCltNetMgr.getHandle('\u0001', (short)0);
				if (handle == -1) {
					connect(mConnIP, mTPort, '\u0001', (short)0);
				}
				else if (!mCltNetMgr.isValidPoint(handle)) {
					mCltNetMgr.setInvalidNPHandle('\u0001', handle, 0);
					connect(mConnIP, mTPort, '\u0001', (short)0);
				}
				
				for (short iv=0; iv<4;++iv) {
					handle = mCltNetMgr.getHandle('\u0005', iv);
					if (handle == -1) {
						connect(mConnIP, mTPort, '\u0005', iv);
					}
					else if (!mCltNetMgr.isValidPoint(handle)) {
						mCltNetMgr.setInvalidNPHandle('\u0005', handle, iv);
						connect(mConnIP, mTPort, '\u0005', iv);
					}
				}
				
				if (getScreenShareState()) {
					handle = mCltNetMgr.getHandle('\u0003', (short)0);
					if (handle == -1) {
						connect(mConnIP, mTPort, '\u0003', (short)0);
					}
					else if (!mCltNetMgr.isValidPoint(handle)) {
						mCltNetMgr.setInvalidNPHandle('\u0003', handle, 0);
						connect(mConnIP, mTPort, '\u0003', (short)0);
					}
				}
				else {
					handle = mCltNetMgr.getHandle('\u0003', (short)0);
					if (handle != -1) {
						close('\u0003', (short)0);
					}
				}
			}

		}
				
		if (!mbJoinroom) {
			short handle;
			handle = mCltNetMgr.getHandle('\u0001', (short)0);
			if (handle != -1) {
				close('\u0001', (short)0);
			}
			
			for (short iv=0; iv<4;++iv) {
				handle = mCltNetMgr.getHandle('\u0005', iv);
				if (handle != -1) {
					close('\u0005', iv);
				}
			}
			
			
			handle = mCltNetMgr.getHandle('\u0003', (short)0);
			if (handle != -1) {
				close('\u0003', (short)0);
			}
		}
	}
	
	private void close(char conntype, short index) {
		if (null!=mCltNetMgr) {
			mCltNetMgr.closeHandle(conntype, index);
		}
	}
	
	private int connect(String serverip, int tport, char conntype, short index) {
		
		int nErr = -5536;
		
		if (serverip==null||serverip.isEmpty()) {
			return nErr; 
		}
		
		if (getManualQuitFlag() || !getConnectFlag()) {
			return 0;
		}
		
		mLockerConnect.lock();
		try {
			if (null!=mCltNetMgr) {
				nErr = mCltNetMgr.connect(serverip, tport, conntype, index);
				sendBusiEventConnect(conntype, index);
			}
		}
		finally {
			mLockerConnect.unlock();
		}
		
		return nErr;
		
	}
	
	private int sendBusiEventConnect(char conntype, short index) {
		
		byte[] szbuf = new byte[128];
		MSProtoBuffer os = new MSProtoBuffer(szbuf, szbuf.length, false);
    	os.writeShort((short)conntype);
    	os.writeShort(index);
    	
    	return sendBusiEvent(45000, os.tell(), szbuf);
	}
	
	// ==================================================================
	// Busi event deal.
	// ==================================================================
	private int OnBusievent_SrvTime(int msgevent, byte[] lpbuf, int len) {
		return OnUICallBack(msgevent, len, lpbuf);
	}
	
	private int OnBusievent_SysCmdInfo(int msgevent, byte[] lpbuf, int len) {
		return OnUICallBack(msgevent, len, lpbuf);
	}
	
	private int OnBusievent_VolumeShow(int msgevent, byte[] lpbuf, int len) {
		int nErr = -5536;
		
		MSProtoBuffer os = new MSProtoBuffer(lpbuf, len, true);
		long sid = os.readLong();
		int ivolume = os.readInt();		
		long id = WHGlobalFunc.getID(sid);
		
		byte []szbuf = new byte[32];
		MSProtoBuffer isbuf = new MSProtoBuffer(szbuf, szbuf.length, false);
		isbuf.writeLong(id);
		isbuf.writeInt(ivolume);
		nErr = OnUICallBack(47002, isbuf.tell(), szbuf);
		
		return nErr;
	}
	
	private int OnBusievent_VolumeEnough(int msgevent, byte[] lpbuf, int len) {
		int nErr = -5536;
		
		MSProtoBuffer os = new MSProtoBuffer(lpbuf, len, true);
		long sid = os.readLong();	
		long id = WHGlobalFunc.getID(sid); 
		byte index = (byte)WHGlobalFunc.getSessionIndex(sid);
		
		byte []szbuf = new byte[32];
		MSProtoBuffer isbuf = new MSProtoBuffer(szbuf, szbuf.length, false);
		isbuf.writeLong(id);
		isbuf.writeByte(index);	

		nErr = OnUICallBack(47003, isbuf.tell(), szbuf);
		
		return nErr;
	}
	
	private int OnBusievent_WaitingUserlist(int msgevent, byte[] lpbuf, int len) {
		int nErr = -5536;

    	MSProtoBuffer os = new MSProtoBuffer(lpbuf, len, true);
    	
    	os.readInt();
    	os.readShort();
    	nErr = OnUICallBack(msgevent, 0, null);
    	
    	// 逐个通知正在等待的用户
    	while (os.getUnusedSize() > 0) {
    		long id = os.readLong();
    		String sFriendname = os.readString(false);
    		os.readLong();
    		byte []btBuf = new byte[1024*8];     		
    		MSProtoBuffer is = new MSProtoBuffer(btBuf, btBuf.length, false);
    		is.writeShort((short)-5472);
    		is.writeLong(id);
    		is.writeString(sFriendname, false);
    		nErr = OnUICallBack(45200, is.tell(), btBuf);
    	}
		
		return nErr;
	}
	
	private int OnBusievent_CancelWaiting(int msgevent, byte[] lpbuf, int len) {
		int nErr = 0;
		
		MSProtoBuffer os = new MSProtoBuffer(lpbuf, len, true);
		os.readShort();
		os.readInt();
		long id = os.readLong();
		os.readLong();
		
		if (getID() == id) {
			nErr = OnUICallBack(msgevent, len, lpbuf);
		}
		else {
			byte []btBuf = new byte[1024*8];     		
    		MSProtoBuffer is = new MSProtoBuffer(btBuf, btBuf.length, false);
    		is.writeShort((short)-5471);
    		is.writeLong(id);
    		is.writeString("unused", false);
    		OnUICallBack(45200, is.tell(), btBuf);
			
		}

		return nErr;
	}
	
	private void setScreenShareState(boolean b) {
		mbScreenShare = b;
	}

	private boolean getScreenShareState() { return mbScreenShare; }
	
	private int OnBusievent_Makeascrsharer(int msgevent, byte[] lpbuf, int len) {
		int nErr = 0;

		MSProtoBuffer os = new MSProtoBuffer(lpbuf, len, true);
		short usResult = os.readShort();
		long opid = os.readLong();
		long sidScrsharerid = os.readLong();
		long dstid = WHGlobalFunc.getID(sidScrsharerid);	
		
		setScreenShareState(true);
		connect(mConnIP, mTPort, '\u0003', (short)0);
		
		// 为了获取被选为共享人的用户名
		Attender attender = getAttenderByid(dstid);
		if (null != attender) {
			byte []szbuf = new byte[8192];
			MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);	
			is.writeShort(usResult);
			is.writeLong(opid);
			is.writeLong(dstid);
			is.writeString(attender.getFriendname(), false);
			nErr = OnUICallBack(msgevent, is.tell(), szbuf);
		}
		
		
		return nErr;
	}
	
	private int OnBusievent_Cancelscrsharer(int msgevent, byte[] lpbuf, int len) {
		int nErr = -5536;
	    
		setScreenShareState(false);
		close('\u0003', (short)0);
		
		nErr = OnUICallBack(msgevent, len, lpbuf);
		
		return nErr;
	}
	
	private int OnBusievent_DeleteRoom(int msgevent, byte[] lpbuf, int len) {
		int nErr = -5536;

		nErr = OnUICallBack(msgevent, len, lpbuf);
		
		return nErr;
	}
	
	private int OnBusievent_UpdateRoomAdmin(int msgevent, byte[] lpbuf, int len) {
		int nErr = -5536;

		nErr = OnUICallBack(msgevent, len, lpbuf);
		
		return nErr;
	}
	
	private int OnBusievent_ModifyLoginPwd(int msgevent, byte[] lpbuf, int len) {
		MSProtoBuffer os = new MSProtoBuffer(lpbuf, len, true);
		os.readShort();
		long id = os.readLong();
		
		return (getID() == id) ? OnUICallBack(msgevent, len, lpbuf) : 0;
	}
	
	private int OnBusievent_UserHasBeenForbidden(int msgevent, byte[] lpbuf, int len) {
		MSProtoBuffer os = new MSProtoBuffer(lpbuf, len, true);
		os.readShort();
		long id = os.readLong();
		
		return (getID() == id) ? OnUICallBack(msgevent, len, lpbuf) : 0;
	}
	
	private int OnBusievent_UpdateFriendName(int msgevent, byte[] lpbuf, int len) {
		MSProtoBuffer os = new MSProtoBuffer(lpbuf, len, true);
		os.readShort();
		long id = os.readLong();
		String friendName = os.readString(false);
		if (id == getID() && null!=mCltNetMgr) {
			mCltNetMgr.setNickName(friendName);
		}
		
		
		return OnUICallBack(msgevent, len, lpbuf);
	}
	
	private int OnBusievent_UpdateUseridentity(int msgevent, byte[] lpbuf, int len) {
		int nErr = -5536;

		nErr = OnUICallBack(msgevent, len, lpbuf);
		return nErr;
	}
	
	private int OnBusievent_UserHasBeenDeleted(int msgevent, byte[] lpbuf, int len) {
		MSProtoBuffer os = new MSProtoBuffer(lpbuf, len, true);
		os.readShort();
		long id = os.readLong();
		
		return (getID() == id) ? OnUICallBack(msgevent, len, lpbuf) : 0;
		
	}
	// 将消息分发给所有监听者，抛出空指针异常的监听者会被移除
	private int OnUICallBack(int message, int len, byte[] buf) {
		int nErr = 0;
		
		ArrayList<IConfManagerListener> listNull = new ArrayList<IConfManagerListener>();
		
		mLockerListener.lock();
		try {
			for (IConfManagerListener lp:mListListener) {
				try {
						lp.OnConfevent(message, len, buf);
				}
				catch (NullPointerException e) {
					e.printStackTrace();
					listNull.add(lp);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			for (IConfManagerListener lpNull:listNull) {
				mListListener.remove(lpNull);
			}
		}
		finally {
			mLockerListener.unlock();
		}
		
		return nErr;
	}
	
	private int OnBusievent_JoinConfroom(int msgevent, byte[] lpbuf, int len) {
		int nErr = -5536;

		MSProtoBuffer os = new MSProtoBuffer(lpbuf, len, true);
		os.readInt();
		short usResult = os.readShort();
		long id = os.readLong();
		String strFriendname = os.readString(false);
		
		Log.e("JoinConfroom", "id : " + id);
		
		byte[] szbuf = new byte[8192];
		MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
		is.writeShort(usResult);
		is.writeLong(id);
		is.writeString(strFriendname, false);
		nErr = OnUICallBack(msgevent, is.tell(), szbuf);
		return 0;
	}
	
	private int OnBusievent_GrantTemporaryAdmin(int msgevent, byte[] lpbuf, int len) {
		OnUICallBack(msgevent, len, lpbuf);

		return 0;
	}
	
	private int OnBusievent_UpdateRoomAttr(int msgevent, byte[] lpbuf, int len) {
		int nErr = -5536;

		nErr = OnUICallBack(msgevent, len, lpbuf);
		return nErr;
	}
	
	private int OnBusievent_GetRoomAttrSimpleList(int msgevent, byte[] lpbuf, int len) {
		int nErr = -5536;

		nErr = OnUICallBack(msgevent, len, lpbuf);
		return nErr;
	}
	
	private int OnBusievent_LeaveConfroom(int msgevent, byte[] lpbuf, int len) {
		int nErr = -5536;
		MSProtoBuffer os = new MSProtoBuffer(lpbuf, len, true);
		long id = os.readLong();
		os.readShort();
		
		if (id == getID()) {
			if (null!=mCltNetMgr) {
				mCltNetMgr.closeHandle('\u00ff', (short)255);
			}
			mbJoinroom = false;
		}
		
		

		nErr = OnUICallBack(msgevent, len, lpbuf);
		return nErr;
	}
	
	private int OnBusievent_UpdateAttender(int msgevent, byte[] lpbuf, int len) {
		int nErr = -5536;

		nErr = OnUICallBack(msgevent, len, lpbuf);

		return nErr;
	}
	
	private int OnBusievent_AddAttender(int msgevent, byte[] lpbuf, int len) {
		int nErr = -5536;

		MSProtoBuffer os = new MSProtoBuffer(lpbuf, len, true);
		Attender attender = new Attender();
		os.readClass(attender);
		
		if (attender.getId() == getID()) {
			mSrvID = attender.getSrvid();
			mbJoinroom = true;
			
			if (attender.getStatusbit(WHUserStatus.userstatus_Scrsharer)) {
				tryMakeAScrsharer(mCltNetMgr.getUserid());
			}
			else {
				cancelScrsharer(mCltNetMgr.getUserid());
			}
		
		}
		nErr = OnUICallBack(msgevent, len, lpbuf);

		return nErr;
	}
	
	private int OnBusievent_Makeaspeaker(int msgevent, byte[] lpbuf, int len) {
		int nErr = -5536;


		nErr = OnUICallBack(msgevent, len, lpbuf);
		return nErr;
	}
	
	private int OnBusievent_Cancelspeaker(int msgevent, byte[] lpbuf, int len) {
		int nErr = -5536;

		MSProtoBuffer os = new MSProtoBuffer(lpbuf, len, true);
		os.readShort();
		os.readLong();
		long sidCancelid = os.readLong();
		WHGlobalFunc.getID(sidCancelid);
		nErr = OnUICallBack(msgevent, len, lpbuf);
		return nErr;
	}
	
	private int OnBusievent_Queryvideo(int msgevent, byte[] lpbuf, int len) {
		int nErr = -5536;

		nErr = OnUICallBack(msgevent, len, lpbuf);

		return nErr;
	}
	
	private int OnBusievent_RelayProtocol(int msgevent, byte[] lpbuf, int len) {
		int nErr = -5536;

		nErr = OnUICallBack(msgevent, len, lpbuf);

		return nErr;
	}

	// 非主动断开情况下，才通知UI
	private int OnWMConnect(int msgevent, byte[] lpbuf, int len) {
		if (!getManualQuitFlag()) {
			OnUICallBack(msgevent, len, lpbuf);
		}
		return 0;
	}
	
	private int OnWMDisconnect(int msgevent, byte[] lpbuf, int len) {
		if (!getManualQuitFlag()) {
			OnUICallBack(msgevent, len, lpbuf);
		}
		return 0;
	}
	
	private int OnBusievent_Authenticated(int msgevent, byte[] lpbuf, int len) {
		OnUICallBack(msgevent, len, lpbuf);
		
		return 0;
	}
	
	private int OnBusievent_UpdateUserstatus(int msgevent, byte[] lpbuf, int len) {
		int nErr = -5536;

		nErr = OnUICallBack(msgevent, len, lpbuf);
		return nErr;
	}
	
	private int OnSrvTimeHandler(short handle, short cmd, byte[] lpbuf, int len) {
		// 将接收到的获取服务器时间的回复转成本地时间消息
		int nErr = OnBusievent(45013, len, lpbuf);
		return nErr;
	}
	
	static class MessageEvent {
		int imessage;
		byte []buf;
		int len;
	}
	
	// ==================================================================
	// Timer thread.
	// ==================================================================
	class WHTimeRunnable implements Runnable
	{			
		@Override
		public void run()
		{
			
			while (mbWHTime) {
				try {
					
					long curTime = System.currentTimeMillis();
		
					if (curTime - mConnCheckTime >= 2000) {
						mConnCheckTime = curTime;
						// 每2秒检查一次连接
						connectionTimer(curTime);
					}
					Thread.sleep(100);
		
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}	
	
	class MessageEventRunnable implements Runnable 
	{
		@Override
		public void run() {
			
			int ime = 65535;
			LinkedList<MessageEvent> listMessage = new LinkedList<MessageEvent>();
			while (mbOnWork) {
				
				try {
					mLockerMessageEvent.lock();
					try {
						listMessage.addAll(mListMessageEvent);
						mListMessageEvent.clear();
					}
					finally {
						mLockerMessageEvent.unlock();
					}
					
					if (listMessage.size()==0) {
						Thread.sleep(30);
						continue;
					}
					
					for (MessageEvent me = listMessage.poll(); me != null; me = listMessage.poll()) {
						ime = me.imessage;
						switch (me.imessage) {
						case 45000:
							OnWMConnect(me.imessage, me.buf, me.len);
							break;
						case 45002:
							OnBusievent_Authenticated(me.imessage, me.buf, me.len);
							break;
						case 45003: // 断开，反馈到此处
							OnWMDisconnect(me.imessage, me.buf, me.len);
							break;
						// 以下消息不需要处理
						case 45007:
						case 45011:
						case 45203:
						case 45235:
						case 45236:
						case 45244:
						case 45248:
						case 45249:
						case 45252:
						case 45253:
						case 45270:
						case 45276:
						case 45277:
						case 45300:
						case 45301:
						case 45305:
						case 45602:
						case 45603:
						case 45605:
						case 45609:
						case 45613:
						case 45615:
						case 45617:
						case 45627:
						case 45802:
							break;
						case 45013:
							OnBusievent_SrvTime(me.imessage, me.buf, me.len);
							break;
						case 45199:
							OnBusievent_WaitingUserlist(me.imessage, me.buf, me.len);
							break;
						case 45200:
							OnBusievent_JoinConfroom(me.imessage, me.buf, me.len);
							break;
						case 45201:
							OnBusievent_LeaveConfroom(me.imessage, me.buf, me.len);
							break;
						case 45202:
							OnBusievent_AddAttender(me.imessage, me.buf, me.len);
							break;
						case 45204:
							OnBusievent_Queryvideo(me.imessage, me.buf, me.len);
							break;
						case 45205:
							OnBusievent_UpdateAttender(me.imessage, me.buf, me.len);
							break;
						case 45217:
							OnBusievent_Makeaspeaker(me.imessage, me.buf, me.len);
							break;
						case 45218:
							OnBusievent_Cancelspeaker(me.imessage, me.buf, me.len);
							break;
						case 45240:
							OnBusievent_Makeascrsharer(me.imessage, me.buf, me.len);
							break;
						case 45241:
							OnBusievent_Cancelscrsharer(me.imessage, me.buf, me.len);
							break;
						case 45261:
							OnBusievent_UpdateUserstatus(me.imessage, me.buf, me.len);
							break;
						case 45278:
							OnBusievent_CancelWaiting(me.imessage, me.buf, me.len);
							break;
						case 45280:
							OnBusievent_GrantTemporaryAdmin(me.imessage, me.buf, me.len);
							break;
						case 45281:
							OnBusievent_UpdateFriendName(me.imessage, me.buf, me.len);
							break;
						case 45282:
							OnBusievent_UpdateUseridentity(me.imessage, me.buf, me.len);
							break;
						case 45310:
							OnBusievent_SysCmdInfo(me.imessage, me.buf, me.len);
							break;
						case 45502:
							OnBusievent_UpdateRoomAttr(me.imessage, me.buf, me.len);
							break;
						case 45503:
							OnBusievent_DeleteRoom(me.imessage, me.buf, me.len);
							break;
						case 45504:
							OnBusievent_UpdateRoomAdmin(me.imessage, me.buf, me.len);
							break;
						case 45505:
							OnBusievent_GetRoomAttrSimpleList(me.imessage, me.buf, me.len);
							break;
						case 45507:
							OnBusievent_UserHasBeenDeleted(me.imessage, me.buf, me.len);
							break;
						case 45508:
							OnBusievent_UserHasBeenForbidden(me.imessage, me.buf, me.len);
							break;
						case 45512:
							OnBusievent_ModifyLoginPwd(me.imessage, me.buf, me.len);
							break;
						// volume 
						case 47002:
							OnBusievent_VolumeShow(me.imessage, me.buf, me.len);
							break;
						case 47003:
							OnBusievent_VolumeEnough(me.imessage, me.buf, me.len);
							break;	
						case 65000:
							OnBusievent_RelayProtocol(me.imessage, me.buf, me.len);
							break;
							
						default:
							assert(false);
							break;
						}
					}
					
					listMessage.clear();
				}
				catch (Exception e) {
					e.printStackTrace();
					String msg = String.format("Exception message=%d", ime);
					Log.e("MessageEventThread", msg);
				}
			}
		}
	}

}
