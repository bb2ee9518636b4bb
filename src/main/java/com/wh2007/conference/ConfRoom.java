package com.wh2007.conference;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.ZalteRio.InterfaceZalteRio.IScreenShareManager;
import com.ZalteRio.ZalteRio.ScreenShareManager;
import com.base.include.FrameAttribute;
import com.base.include.WHUserStatus;
import com.base.include.protobuffer.Attender;
import com.base.include.protobuffer.CSysCmdInfo;
import com.base.include.protobuffer.RoomAttr;
import com.base.include.protobuffer.UserInfo;
import com.base.msfoundation.MSProtoBuffer;
import com.base.msfoundation.WHGlobalFunc;
import com.base.msfoundation.WHLog;
import com.media.media.MediaManager;
import com.media.mediainterface.IMediaManager;
import com.net.niointerface.INetNioPoint;
import com.photo.ITakePhoto;
import com.photo.WHTakePhoto;
import com.wh2007.conferenceinterface.IBusieventSink;
import com.wh2007.conferenceinterface.IConfRoom;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class ConfRoom implements IConfRoom {
	private RoomAttr mRoomAttr = new RoomAttr(); 
	private ClientNetMgr mCltNetMgr = null;
	private IBusieventSink mBusiEventSink = null;
	private IMediaManager mMediaMgr = new MediaManager();
	private IScreenShareManager mIScrShMgr = new ScreenShareManager();
	private ITakePhoto mITakePhoto = new WHTakePhoto();
	
	private long mOwnID = 0;
	private Map<Long,Attender> mMapAttender = new HashMap<Long, Attender>();

	public ConfRoom(RoomAttr roomAttr, ClientNetMgr cltNetMgr, IBusieventSink busiEventSink){
		this.mRoomAttr.merge(roomAttr);
		
		this.mCltNetMgr = cltNetMgr;
		assert(this.mCltNetMgr != null);
		
		this.mBusiEventSink = busiEventSink;
		assert(this.mBusiEventSink != null);
		
		if (mMediaMgr != null){
			mMediaMgr.initial(this);
		}
		if (mIScrShMgr != null){
			mIScrShMgr.initial(this);
		}
		if (mITakePhoto != null){
		}
	}
	@Override
	protected void finalize(){
		uninitial();
	}
	public void uninitial(){
		releaseMedia();
		releaseTakePhoto();

		if (mIScrShMgr != null){
			mIScrShMgr.uninitial();
			mIScrShMgr = null;			
		}
		
		mMapAttender.clear();
		mRoomAttr = null;
		mCltNetMgr = null;
		mBusiEventSink = null;
	}


	public void releaseMedia() {
		if (mMediaMgr != null){
			mMediaMgr.uninitial();
			mMediaMgr = null;
		}
	}
	public void releaseTakePhoto() {
		if (mITakePhoto != null) {
			mITakePhoto.unInitial();
			mITakePhoto = null;
		}
	}
	
	RoomAttr getRoomAttr(){
		return this.mRoomAttr;
	}
	@Override
	public void setCltNetMgr(ClientNetMgr lp){
		this.mCltNetMgr = lp;
	}
	@Override
	public int getRoomID(){
		return (this.mRoomAttr != null ? this.mRoomAttr.getRoomId() : -1);
	}
	@Override
	public long getOwnerID(){
		return this.mOwnID;
	}

	public int send(char conntype, short index, short cmd, byte[] pdu, int len, boolean bArrivedifudp){
		int iResult = -5536;
		if (this.mCltNetMgr != null){
			short nphandle = this.mCltNetMgr.getHandle(conntype, index);
			if (-1 != nphandle){
				iResult = mCltNetMgr.send(nphandle, cmd, pdu, len, bArrivedifudp);
			}
		}
		return iResult;
	}
	public int OnHandlepdu(short handle, short cmd, byte[] pdu, int len){
		long beginTime = System.currentTimeMillis();
		
		int iRoomID = MSProtoBuffer.readInt(pdu, 0);
		assert(iRoomID ==  this.getRoomID());

		int iResult;
		switch (cmd){
		case 310:
			iResult = OnAddAttenderRsp(handle, cmd, pdu, len);
			break;
		case 307:
			iResult = OnLeaveConfroomRsp(handle, cmd, pdu, len);
			break;
		case 313:
			iResult = OnAttenderlistRsp(handle, cmd, pdu, len);
			break;

		//申请发言
		case 316:
			iResult = OnApplyaudioRsp(handle, cmd, pdu, len);
			break;
		//取消发言
		case 319:
			iResult = OnCancelaudioRsp(handle, cmd, pdu, len);
			break;
		//查看视频
		case 322:
			iResult = OnQueryvideoRsp(handle, cmd, pdu, len);
			break;
		//停看视频
		case 325:
			iResult = OnReleasevideoRsp(handle, cmd, pdu, len);
			break;
		case 328:
			iResult = OnRelayCommandRsp(handle, cmd, pdu, len);
			break;
			
		//申请成为桌面共享
		case 337:
			iResult = OnApplyScrshareRsp(handle, cmd, pdu, len);
			break;
			//取消桌面共享
		case 340:
			iResult = OnCancelScrshareRsp(handle, cmd, pdu, len);
			break;
			
		case 343:
			iResult = OnGeneralCommandRsp(handle,cmd, pdu, len);
			break;

		case 361:
			iResult = OnUpdateRoomAdminRsp(handle,cmd, pdu, len);
			break;

		case 363:
			iResult = OnUpdateUserInfoRsp(handle, cmd, pdu, len);
			break;

		case 357:
			iResult = OnGrantTemporaryAdminRsp(handle, cmd, pdu, len);
			break;

		case 367:
			iResult = OnApplyTempAdminRsp(handle, cmd, pdu, len);
			break;
		
		//系统通知命令
		case 379:
			iResult = OnSysCmdInfoRsp(handle,cmd, pdu, len);
			WHLog.e("SysCmdInfo", "whcommand");
			break;

		case 375:
			iResult = OnDelRoomRsp2(handle, cmd, pdu, len);
			break;
			
		default:
			iResult = OnModulepdu(handle, cmd, pdu, len);
			break;
		}
		
		long interval = System.currentTimeMillis() - beginTime;
		
		return iResult;
	}

	private int OnCancelScrshareRsp(short handle, short cmd, byte[] pdu,
			int len) {

		MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
		int iRoomID = os.readInt();
		long opid = os.readLong();
		long sidScrsharerid = os.readLong();
		short usResult = os.readShort();

		this.OnCancelScrshareHandler(opid, sidScrsharerid, usResult);
		return 0;
	}
	private int OnCancelScrshareHandler(long id, long sidScrsharerid, short usResult){
		int iResult = -5536;

		Attender lpAttender = getAttender(WHGlobalFunc.getID(sidScrsharerid));
		if (lpAttender == null){
			iResult  = -5494;
			return iResult;
		}
		if (this.mIScrShMgr == null){
			iResult = -5480;
			return iResult;
		}
		
		if (0 == usResult){
			byte[] szbuf = new byte[64];
			MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);	
			is.writeLong(id);
			is.writeLong(sidScrsharerid);
			iResult = this.mIScrShMgr.OnNotification(45241, szbuf, is.tell());			
		}

		if (iResult == 0){
			lpAttender.resetStatusbit(WHUserStatus.userstatus_Scrsharer);
		}

		return iResult;
	}

	private int OnSysCmdInfoRsp(short handle, short cmd, byte[] pdu, int len) {
		WHLog.e("SysCmdInfo", "OnSysCmdInfoRsp1");
		MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
		int roomid = os.readInt();
		
		CSysCmdInfo syscmdInfo = new CSysCmdInfo();
		os.readClass(syscmdInfo);
		
		WHLog.e("SysCmdInfo", "OnSysCmdInfoRsp2");
		int iResult = 0;
		if (this.mBusiEventSink != null){
			byte[] szbuf = new byte[len];
			MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
			
			is.writeShort((short) 0);
			is.writeClass(syscmdInfo);
			this.mBusiEventSink.OnBusievent(45310, is.tell(), szbuf);
		}
		return iResult;
	}
	private int OnApplyScrshareRsp(short handle, short cmd, byte[] pdu, int len) {

		MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
		int iRoomID = os.readInt();
		long opid = os.readLong();
		long sidScrsharerid = os.readLong();
		short usResult = os.readShort();

		this.OnApplyScrshareHandler(opid, sidScrsharerid, usResult);
		
		return 0;
	}
	private int OnApplyScrshareHandler(long id, long sidScrsharerid, short usResult){
		int iResult = -5536;
		
		Attender lpAttender = getAttender(WHGlobalFunc.getID(sidScrsharerid));
		if (lpAttender == null){
			iResult = -5494;
			return iResult;		
		}
		
		if (this.mIScrShMgr == null){
			iResult = -5480;
			return iResult;
		}

		if (usResult == 0){
			byte[] szbuf = new byte[64];
			MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);		
			is.writeLong(id);
			is.writeLong(sidScrsharerid);
			iResult = this.mIScrShMgr.OnNotification(45240, szbuf, is.tell());
		}

		if (iResult == 0){
			lpAttender.setStatusbit(WHUserStatus.userstatus_Scrsharer);
		}
		
		return iResult;
	}

	private int OnDelRoomRsp2(short handle, short cmd, byte[] pdu, int len) {
		MSProtoBuffer os = new MSProtoBuffer(pdu,len,true);
		int iRoomID = os.readInt();
		short usResult = os.readShort();

		if (this.mBusiEventSink != null){
			byte[] szbuf = new byte[64];
			MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
			is.writeShort(usResult);
			this.mBusiEventSink.OnBusievent(45503, is.tell(), szbuf);
		}
		
		return 0;
	}

	private int OnUpdateRoomAdminRsp(short handle, short cmd, byte[] pdu, int len) {

		MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
		os.readInt();//roomid
		int oper_type = os.readInt();//操作类型1--转让2--撤销
		long dstid = os.readLong();//管理ID
		this.OnAdminChangeEvent(oper_type, dstid);
		
		return 0;
	}
	private int OnAdminChangeEvent(int oper_type, long dstid){
		int iResult = 0;
		Attender pAttender = this.getAttender(dstid);
		if (pAttender != null){
			if (1 == oper_type){
				pAttender.setIdentitybit((0x1<<1));
			} else if (2 == oper_type){
				pAttender.resetIdentitybit((0x1<<1));
			} else {
				iResult = -5484;
				return iResult;
			}
			if (mBusiEventSink != null){
				byte[] szbuf = new byte[128];
				MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
				is.writeInt(oper_type);
				is.writeLong(dstid);
				mBusiEventSink.OnBusievent(45504, is.tell(), szbuf);
			}
		}

		return iResult;
	}

	private int OnGrantTemporaryAdminRsp(short handle, short cmd, byte[] pdu,
			int len) {
		MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
		os.readInt();
		
		long opid = os.readLong();//授权者ID
		long dstid = os.readLong();//授权议ID
		short usResult = os.readShort();//授权结果0同意
		boolean bGrant = os.readBool();//授权（true）收回（false）权限
		OnGrantTemporaryAdminHandler(false, usResult, opid, dstid, bGrant);

		if (mBusiEventSink != null){
			byte[] szbuf = new byte[128];
			MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
			is.writeLong(opid);
			is.writeLong(dstid);
			is.writeBool(bGrant);
			is.writeShort(usResult);
			mBusiEventSink.OnBusievent(45280, is.tell(), szbuf);
		}
		
		return 0;
	}
	private int OnGrantTemporaryAdminHandler(boolean bReq, short usResult,
			long opid, long dstid, boolean bGrant) {
		int iResult = 0;

		Attender pOpidAttender = getAttender(opid);
		Attender pDstidAttender = getAttender(dstid);

		boolean bSet = false;
		if (!bReq && usResult == 0){
			bSet = true;
		}
		if (pDstidAttender != null && bSet){
			if(bGrant){
				pDstidAttender.setIdentitybit(0x1<<2);
			}else{
				pDstidAttender.resetIdentitybit(0x1<<2);
			}
		}
		return iResult;
	}

	private int OnApplyTempAdminRsp(short handle, short cmd, byte[] pdu,
			int len) {
		MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
		os.readInt();
		
		long id = os.readLong();
		short usResult = os.readShort();
		
		this.OnApplyTempAdminHandler(false, usResult, id, null);
		if (mBusiEventSink != null){
			byte[] szbuf = new byte[128];
			MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
			is.writeLong(id);
			is.writeLong(id);
			is.writeBool(true);
			is.writeShort(usResult);
			mBusiEventSink.OnBusievent(45280, is.tell(), szbuf);
		}
		
		return 0;
	}
	private int OnApplyTempAdminHandler(boolean bReq, short usResult, long id,String pszPwd) {
		int iResult = 0;
		
		Attender pAttender = getAttender(id);
		boolean bSet = false;
		if (!bReq && usResult == 0){
			bSet = true;
		}
		
		if (pAttender != null && bSet){
			pAttender.setIdentitybit(0x1<<2);
		}
		return iResult;
	}

	private int OnUpdateUserInfoRsp(short handle, short cmd, byte[] pdu, int len){
		MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
		os.readInt();
		
		UserInfo userInfo = new UserInfo();
		os.readClass(userInfo);
		
		this.OnUpdateUserInfoHandler(userInfo);
		
		long dstid = WHGlobalFunc.setID(userInfo.getBusiId(), userInfo.getUserId());
		if (mBusiEventSink != null){
			if(!userInfo.isnull(16L)){
				byte[] szbuf = new byte[128];
				MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);	
				is.writeShort((short) 0);
				is.writeLong(dstid);
				is.writeInt(1);
				is.writeInt((userInfo.getIsSysAdmin() > 0 ? 1 : 0));
				mBusiEventSink.OnBusievent(45282, is.tell(), szbuf);
			}

			if(!userInfo.isnull(8L)){
				byte[] szbuf = new byte[8192];
				MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
				String strNickName = "";
				if (null != userInfo.getUserFriendName() && !userInfo.getUserFriendName().isEmpty())
				{
					strNickName = userInfo.getUserFriendName();
				}
				else
				{
					strNickName = userInfo.getUserName();
				}
			
				is.writeShort((short) 0);
				is.writeLong(dstid);
				is.writeString(strNickName, false);
				mBusiEventSink.OnBusievent(45281, is.tell(), szbuf);

			}
			
			if(!userInfo.isnull(64L)){
				if(2 == userInfo.getUserStatus()){
					byte[] szbuf = new byte[128];
					MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);	
					is.writeShort((short) 0);
					is.writeLong(dstid);
					mBusiEventSink.OnBusievent(45507, is.tell(), szbuf);					
				}else if(3 == userInfo.getUserStatus()){
					byte[] szbuf = new byte[128];
					MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);	
					is.writeShort((short) 0);
					is.writeLong(dstid);
					mBusiEventSink.OnBusievent(45508, is.tell(), szbuf);
				}				
			}
			
            if(!userInfo.isnull(32L)){	
            	byte[] szbuf = new byte[128];
				MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);	
				is.writeShort((short) 0);
				is.writeLong(dstid);
				mBusiEventSink.OnBusievent(45512, is.tell(), szbuf);				
            }
		}
		return 0;
	}
	private int OnUpdateUserInfoHandler(UserInfo userInfo) {
		long id = WHGlobalFunc.setID(userInfo.getBusiId(), userInfo.getUserId());
		Attender pAttender = getAttender(id);		
		if (pAttender != null){
			if(!userInfo.isnull(8L)){
				pAttender.setFriendname(userInfo.getUserFriendName());
				if (mMediaMgr != null){
					String strNickName = "";
					if (null != userInfo.getUserFriendName() && !userInfo.getUserFriendName().isEmpty()){
						strNickName = userInfo.getUserFriendName();
					}else{
						strNickName = pAttender.getUsername();
					}					
					mMediaMgr.setNickName(id, strNickName);
				}
			}
			
			if(!userInfo.isnull(16L)){
				if (userInfo.getIsSysAdmin() > 0)
				{
		            pAttender.setIdentitybit(0x1<<0);
				}else{
		            pAttender.resetIdentitybit(0x1<<0);
				}				
			}
		}
		return 0;
	}
	//for general command begin;
	private int OnGeneralCommandRsp(short handle, short cmd, byte[] pdu, int len){
		if (len < 2)
		{
			return 0;
		}
		
		MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
		int iRoomID = os.readInt();
		
		short generalcmd = os.readShort();
		long opid = os.readLong();
		
		int lenbuf = os.readInt();
		int headlen = os.tell();
		int _len = len - os.tell();
		if (_len != lenbuf){
			return 0;
		}
		
		byte[] _pdu = null;
		
		if (_len > 0){
			_pdu = new byte[_len];
			System.arraycopy(pdu, headlen, _pdu, 0, _len);
		}

		INetNioPoint lp = null;
		if (this.mCltNetMgr != null){
			lp = this.mCltNetMgr.getNetNioPoint(handle);
		}
		if (lp != null){
			this.OnGeneralHandlepdu(lp,generalcmd, opid, _pdu, _len);
		}
		if (this.mCltNetMgr != null){
			this.mCltNetMgr.releaseNetNioPoint(handle);
		}

		return 0;
	}
	private int OnGeneralHandlepdu(INetNioPoint lp,short cmd, long opid, byte[] pdu, int len){
		int iResult = -5489;
		switch (cmd){
		case 345:
			iResult = OnUpdateUserstatusRsp(lp,cmd, opid, pdu, len);
			break;
		default:
			break;
		}
		return iResult;
	}

	private  int OnUpdateUserstatusRsp(INetNioPoint lp,short cmd, long opid,byte[] pdu, int len){
		MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
		
		int ulUserstatus = os.readInt();
		int nValue = os.readInt();
		int iResult = updateUserstatus(opid, ulUserstatus, nValue);
		if (iResult == 0){
			if (mMediaMgr != null){
				mMediaMgr.updateUserstatus(opid, ulUserstatus, nValue);
			}
			if (mBusiEventSink != null){
				byte[] szbuf = new byte[128];
				MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
				is.writeShort((short) 0);
				is.writeLong(opid);
				is.writeInt(ulUserstatus);
				is.writeInt(nValue);
				mBusiEventSink.OnBusievent(45261, is.tell(), szbuf);
			}
			iResult = 0;
		}

		return iResult;
	}

	private int updateUserstatus(long opid, int ulUserstatus, int nValue){
		int iResult = 0;
		Attender lpAttender = getAttender(opid);
		if (lpAttender != null){
			if (4194304 == ulUserstatus){
				lpAttender.setVmask(nValue);
			}
			else{
				if (nValue == 0){
					lpAttender.resetStatusbit(ulUserstatus);
				}else{
					lpAttender.setStatusbit(ulUserstatus);
				}			
			}
			
		}else{
			iResult = -5494;
		}
		return iResult;
	}

	//for relay begin
	private int OnRelayCommandRsp(short handle, short cmd, byte[] pdu, int len){
		MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
		int roomid = os.readInt();
		
		short relayProtoId = os.readShort();//协议id
		
		long opid = os.readLong();//发送者ID
		
		boolean isReliable = os.readBool();//是否可靠发送
		
		int count = os.readInt();//传送数目
		if (count < 0 || count > Math.max(len - os.tell(), 0) / 8){
			return 0;
		}
		ArrayList<Long> arrtoid = new ArrayList<Long>();
		for (int i = 0; i < count; i ++){
			Long p = os.readLong();
			arrtoid.add(p);
		}
		
		if (mBusiEventSink != null){
			byte[] szbuf = new byte[65531];
			MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
			is.writeLong(opid);
			is.writeShort(relayProtoId);
			int payloadLen = len - os.tell();
			if (payloadLen > szbuf.length - is.tell()){
				return 0;
			}
			if (payloadLen > 0){
				System.arraycopy(pdu, os.tell(), szbuf, is.tell(), payloadLen);
			}
			mBusiEventSink.OnBusievent(65000, payloadLen + is.tell(), szbuf);
		}
		
		return 0;
	}

	//for capture video
	private int OnReleasevideoRsp(short handle, short cmd, byte[] pdu, int len) {

		INetNioPoint lp = null;
		if (this.mCltNetMgr != null){
			lp = this.mCltNetMgr.getNetNioPoint(handle);
		}
		if (lp != null){
			MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
			int roomid = os.readInt();
			long opid = os.readLong();
			long sidReleaseid = os.readLong();
			
			long id = lp.getID();
			byte[] szbuf = new byte[128];
			MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
			is.writeLong(id);
			is.writeLong(sidReleaseid);
			if (this.mMediaMgr != null){
				this.mMediaMgr.OnNotification(45207, szbuf, is.tell());
			}
			if (mBusiEventSink != null){
				mBusiEventSink.OnBusievent(45207, is.tell(), szbuf);
			}
		}
		if (this.mCltNetMgr != null){
			this.mCltNetMgr.releaseNetNioPoint(handle);
		}
		
		return 0;
	}

	//for capture video
	private int OnQueryvideoRsp(short handle, short cmd, byte[] pdu, int len) {

		INetNioPoint lp = null;
		if (this.mCltNetMgr != null){
			lp = this.mCltNetMgr.getNetNioPoint(handle);
		}
		if (lp != null){
			MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
			int roomid = os.readInt();
			long opid = os.readLong();
			long sidQueryid = os.readLong();
			short usResult = os.readShort();//请求观看结果，0表示成功
			
			
			String msg = String.format("OnQueryvideoRsp ownid=%d:%d, sidqueryid=%d:%d", WHGlobalFunc.getHighID(mOwnID), WHGlobalFunc.getLowID(mOwnID),
					WHGlobalFunc.getBusiID(sidQueryid), WHGlobalFunc.getUserID(sidQueryid));
			Log.e("confroom", msg);
			if (this.mMediaMgr != null){
				if( (0 == usResult) || -5479 == usResult)
				{
					long id = lp.getID();
					byte[] szbuf = new byte[128];
					MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
					is.writeLong(id);
					is.writeLong(sidQueryid);
					this.mMediaMgr.OnNotification(45204, szbuf, is.tell());
				}
			}

			if (mBusiEventSink != null){
				int msgid = (lp.getID() == WHGlobalFunc.getID(sidQueryid)) 
						? 45211 
								: 45204;
				byte[] btBuf = new byte[128];
				MSProtoBuffer isbusi = new MSProtoBuffer(btBuf, btBuf.length, false);
				isbusi.writeLong(sidQueryid);
				isbusi.writeShort(usResult);
				mBusiEventSink.OnBusievent(msgid, isbusi.tell(), btBuf);			
			}
		}
		
		if (this.mCltNetMgr != null){
			this.mCltNetMgr.releaseNetNioPoint(handle);
		}
		
		return 0;
	}
	private int OnModulepdu(short handle, short cmd, byte[] pdu, int len){
		int iResult = -5489;
		if ((3000 <= cmd) 
				&& (cmd <= 3999)){
			if (this.mMediaMgr != null){
				iResult = this.mMediaMgr.OnNotification(cmd, pdu, len);
			}
		}
		else if ((5000 <= cmd) && (cmd <=  5999)){
			if (this.mIScrShMgr != null){
				this.mIScrShMgr.OnNotification(cmd, pdu, len);
			}
		}
		return iResult;
	}
	public int OnSend(short handle,char conntype,short connindex, boolean mbOnSend){
		if ('\u0005' == conntype && this.mMediaMgr != null){
			this.mMediaMgr.setOnSend(mbOnSend);
		}
		else if ('\u0003' == conntype && this.mIScrShMgr != null){
			this.mIScrShMgr.setOnSend(mbOnSend);
		}
		return 0;
	}
	public int setOnTakePhoto(byte index, boolean status) {
		if (this.mMediaMgr != null)
		{
			this.mMediaMgr.setOnTakePhoto(status);
		}		
		return 0;
	}
	public boolean getOnTakePhoto(byte index){
		if (this.mMediaMgr != null)
		{
			return this.mMediaMgr.getOnTakePhoto(index);
		}		
		return false;
	}
    public int OnDisconnect(long id,char conntype,short index,short nphandle){
		if (this.mMediaMgr != null || this.mIScrShMgr != null){
			byte[] btpdu = new byte[128];
			MSProtoBuffer ispdu = new MSProtoBuffer(btpdu, btpdu.length, false);
			ispdu.writeLong(id);
			ispdu.writeShort((short)(byte)conntype);
			ispdu.writeShort(index);
			ispdu.writeShort(nphandle);
			if (this.mMediaMgr != null){
				this.mMediaMgr.OnNotification(45003, btpdu, ispdu.tell());
			}
			if (this.mIScrShMgr != null){
				this.mIScrShMgr.OnNotification(45003, btpdu, ispdu.tell());
			}
		}    	
    	return 0;
    }
    
	public int OnUpdate(long opid ,RoomAttr roomattr){
		this.mRoomAttr.merge(roomattr);
		
		return 0;
	}
	
	public int OnJoinConfroomRsp(INetNioPoint lp,long id){
		if (lp.getConnType() == '\0'){
			this.mOwnID = id;
		}
		
		if (this.mMediaMgr != null || this.mIScrShMgr != null){
			short conntype = (short)lp.getConnType();
			short connindex = lp.getIndex();
			short nphandle = lp.getHandle();
	    	
	    	byte[] btpdu = new byte[128];
	    	MSProtoBuffer ispdu = new MSProtoBuffer(btpdu, btpdu.length, false);
	    	ispdu.writeLong(id);
	    	ispdu.writeShort(conntype);
	    	ispdu.writeShort(connindex);
	    	ispdu.writeShort(nphandle);
	    	if (this.mMediaMgr != null){
	    		this.mMediaMgr.OnNotification(45000, btpdu, ispdu.tell());
	    	}
	    	if (this.mIScrShMgr != null){
	    		this.mIScrShMgr.OnNotification(45000, btpdu, ispdu.tell());
	    	}
		}
		return 0;
	}
	
	private int OnAddAttenderRsp(short handle,short cmd,byte[] pdu, int len){
		MSProtoBuffer os = new MSProtoBuffer(pdu,len,true);
		int iRoomID = os.readInt();
		
		Attender attender = new Attender();
		os.readClass(attender);
		int iResult = OnAddAttenderHandler(attender, false);
		
		return iResult;		
	}
	private int OnAddAttenderHandler(Attender lpAttender, boolean bRequest){
		Attender pAttender = createAttender(lpAttender.getId(), lpAttender);

		if (this.mBusiEventSink != null){
			byte[] btBuf = new byte[1024 * 10];
			MSProtoBuffer is = new MSProtoBuffer(btBuf, btBuf.length, false);
			is.writeClass(lpAttender);
			this.mBusiEventSink.OnBusievent(45202, is.tell(), btBuf);
		}

		return 0;
	}
	
	private Attender createAttender(long id, Attender attender){
		assert (!(0 == id || id != attender.getId()));
		Attender lpAttender = null;
		if (this.mMapAttender.containsKey(id)){
			lpAttender = this.mMapAttender.get(id);
		}
		if (lpAttender == null){
			Attender lpAttender1 = new Attender(attender);
			assert(lpAttender1 != null);
			this.mMapAttender.put(id, lpAttender1);
		}else{
			this.mMapAttender.remove(id);
			this.mMapAttender.put(id, attender);
		}

		return this.mMapAttender.get(id);
	}
	
	@SuppressWarnings("unchecked")
	private int OnAttenderlistRsp(short handle, short cmd, byte[] pdu, int len) {
		MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
		int iRoomID = os.readInt();
		
		ArrayList<Attender> arrAttender = new ArrayList<Attender>();
		int iResult = 0;
		if (pdu != null && len > 4){
			int iUncompressLen = os.readInt();
			if (iUncompressLen > 0){
				Inflater decompresser = new Inflater();
				int i = os.tell();
				decompresser.setInput(pdu, os.tell(), len - os.tell());
				ByteArrayOutputStream bosUncompress = new ByteArrayOutputStream();
				byte[] btChunk = new byte[4096];
				int nlen = 0; 
				try {
					while (bosUncompress.size() < iUncompressLen && !decompresser.finished()){
						int n = decompresser.inflate(btChunk, 0, Math.min(btChunk.length, iUncompressLen - bosUncompress.size()));
						if (n == 0 && (decompresser.needsInput() || decompresser.needsDictionary())){
							break;
						}
						bosUncompress.write(btChunk, 0, n);
					}
					nlen = bosUncompress.size();
					decompresser.end();
				} catch (DataFormatException e) {
					e.printStackTrace();
				}
				byte[] btUncompress = bosUncompress.toByteArray();

				assert(nlen == iUncompressLen);
				if (nlen > 0){
					MSProtoBuffer osUncmp = new MSProtoBuffer(btUncompress, nlen, true);
					int icount = osUncmp.readLength();
					for(int k = 0; k < icount; k ++){
						Attender at = new Attender();
						osUncmp.readClass(at);
						arrAttender.add(at);
					}
					
					long roomid2 = osUncmp.readLong();
					String strname = osUncmp.readString(false);
				}
			}
		}

		ArrayList<Attender> arrDel = new ArrayList<Attender>();
		ArrayList<Attender> arrAdd = new ArrayList<Attender>();
		ArrayList<Attender> arrUpdate = new ArrayList<Attender>();
		
		Iterator iterDel = this.mMapAttender.entrySet().iterator();
		for ( ; iterDel.hasNext(); ){
			Map.Entry<Long, Attender> entry = (Map.Entry<Long, Attender>) iterDel.next();
			Attender adOld = entry.getValue();
			boolean bFind = false;
			for (int j = 0; j < arrAttender.size(); j ++){
				Attender attenderNew = (Attender) arrAttender.get(j);
				if (adOld.getId() == attenderNew.getId()){
					bFind = true;
					break;
				}
			}
			if (!bFind && adOld.getId() != this.getOwnerID()){
				arrDel.add(adOld);
			}
		}
		
		for (int k = 0; k < arrAttender.size(); k ++){
			Attender attenderNew = (Attender) arrAttender.get(k);
			boolean bFind = false;
			Iterator iterAdd = this.mMapAttender.entrySet().iterator();
			for ( ; iterAdd.hasNext(); ){
				Map.Entry<Long, Attender> entry = (Map.Entry<Long, Attender>) iterAdd.next();
				Attender adOld = entry.getValue();
				if (adOld.getId() == attenderNew.getId()){
					bFind = true;
					break;
				}				
			}
			if (!bFind){
				arrAdd.add(attenderNew);
			}else{
				arrUpdate.add(attenderNew);
			}
		}
		
		for (int idel = 0; idel < arrDel.size(); idel ++){
			Attender attenderDel = (Attender) arrDel.get(idel);
			
			byte[] szbufDel = new byte[64];
			MSProtoBuffer isDel = new MSProtoBuffer(szbufDel, szbufDel.length, false);
			isDel.writeInt(this.mRoomAttr.getRoomId());
			isDel.writeLong(attenderDel.getId());
			isDel.writeShort((short) -5498);
			this.OnLeaveConfroomHandler((short)-1, (char)0, (short)0, szbufDel, isDel.tell(), false);
		}
		
		for (int iadd = 0; iadd < arrAdd.size(); iadd ++){
			Attender attenderAdd = (Attender) arrAdd.get(iadd);
			this.OnAddAttenderHandler(attenderAdd, false);
		}
		
		for (int iupdate = 0; iupdate < arrUpdate.size(); iupdate ++){
			Attender attenderUpdate = (Attender) arrUpdate.get(iupdate);
			Attender adOld = getAttender(attenderUpdate.getId());
			assert(adOld != null);
			assert(adOld.getId() == attenderUpdate.getId());

			if (attenderUpdate.getId() != this.getOwnerID()){
				Attender oldattender = new Attender(adOld);
				this.mMapAttender.put(attenderUpdate.getId(), attenderUpdate);

				boolean bOldspeaker = oldattender.getStatusbit(WHUserStatus.userstatus_Speaker);
				boolean bNewspeaker = attenderUpdate.getStatusbit(WHUserStatus.userstatus_Speaker);
				if(bOldspeaker && !bNewspeaker){
					this.OnCancelaudioHandler(attenderUpdate.getId(), WHGlobalFunc.setSessionID(attenderUpdate.getId(), (byte) 0, (byte) 0), true, (short) 0);									
				}
				this.OnUpdateAttenderHandler(attenderUpdate);
			}
		}

		if (this.mBusiEventSink != null){
			byte[] btBuf = new byte[1024 * 8];
			MSProtoBuffer is = new MSProtoBuffer(btBuf, btBuf.length, false);
			is.writeShort((short) 0);
			this.mBusiEventSink.OnBusievent(45305, is.tell(), btBuf);
		}

		return iResult;
	}

	public int getAttenderByid(long id, Attender lpAttender){
		int iResult = -5536;
		Attender lpA = getAttender(id);
		if (lpA != null){
			if (lpAttender != null){
				lpAttender.merge(lpA);
			}
			iResult = 0;
		}else{
			iResult = -5494;
		}
		return iResult;
	}
	
	public int getAttenderList(ArrayList<Attender> arrAttender){
    	Iterator iter = this.mMapAttender.entrySet().iterator();
    	while (iter.hasNext()){
    		@SuppressWarnings("unchecked")
			Map.Entry<Long, Attender> entry = (Map.Entry<Long, Attender>) iter.next();
    		Attender ad = entry.getValue();
    		if (ad != null){
    			Attender newAttender = new Attender(ad);
    			arrAttender.add(newAttender);
    		}
    	}
	
		return 0;
	}

	private int OnUpdateAttenderHandler(Attender lpAttender) {
		if (this.mBusiEventSink != null){
			byte[] btBuf = new byte[1024 * 10];
			MSProtoBuffer is = new MSProtoBuffer(btBuf, btBuf.length, false);
			is.writeClass(lpAttender);
			this.mBusiEventSink.OnBusievent(45205, is.tell(), btBuf);
		}
		return 0;
	}
	private  int OnCancelaudioHandler(long id, long sidSpeakerid, boolean bRequest, short usResult){
		int iResult = 0;
		
		Attender lpAttender = getAttender(WHGlobalFunc.getID(sidSpeakerid));
		if (lpAttender == null){
			iResult = -5494;
		}else if(this.mMediaMgr == null){
			iResult = -5480;
		}else{
			if (0 == usResult){
				byte[] btBuf = new byte[64];
				MSProtoBuffer is = new MSProtoBuffer(btBuf, btBuf.length, false);
				is.writeLong(id);
				is.writeLong(sidSpeakerid);
				this.mMediaMgr.OnNotification(45218, btBuf, is.tell());
			}
			
			if (iResult  == 0){
    			lpAttender.resetStatusbit(WHUserStatus.userstatus_Waitforspeaker);
    			lpAttender.resetStatusbit(WHUserStatus.userstatus_Speaker);
			}
		}
		
		return iResult;
	}
	
	
	private int OnLeaveConfroomRsp(short handle, short cmd, byte[] pdu, int len){
		INetNioPoint lp = null;
		if (this.mCltNetMgr != null){
			lp = this.mCltNetMgr.getNetNioPoint(handle);
		}
		if (lp != null){
			int iResult = OnLeaveConfroomHandler(lp.getHandle(), lp.getConnType(), lp.getIndex(), pdu, len, false);
		}
		if (this.mCltNetMgr != null){
			this.mCltNetMgr.releaseNetNioPoint(handle);
		}
		return 0;
	}

	private int OnLeaveConfroomHandler(short npHandle, char conntype, short connindex, byte[] pdu,int len,boolean bRequest){
		MSProtoBuffer os = new MSProtoBuffer(pdu,len,true);
		int iRoomID = os.readInt();
		long id = os.readLong();
		short usResult = os.readShort();

		String msg = String.format("OnLeaveConfroomHandler %d:%d", WHGlobalFunc.getHighID(id), WHGlobalFunc.getLowID(id));
		Log.e("confroom", msg);
		
		
		if (this.mMediaMgr != null || this.mIScrShMgr != null){
	    	byte[] btpdu = new byte[128];
	    	MSProtoBuffer ispdu = new MSProtoBuffer(btpdu, btpdu.length, false);
	    	ispdu.writeLong(id);
	    	ispdu.writeShort((short)(byte)conntype);
	    	ispdu.writeShort(connindex);
	    	ispdu.writeShort(npHandle);
	    	if (this.mMediaMgr != null){
	    		this.mMediaMgr.OnNotification(45003, btpdu, ispdu.tell());
	    	}
	    	if (this.mIScrShMgr != null){
	    		this.mIScrShMgr.OnNotification(45003, btpdu, ispdu.tell());
	    	}
		}
		
		if (this.mBusiEventSink != null){
			byte[] btBuf = new byte[128];
			MSProtoBuffer is = new MSProtoBuffer(btBuf, btBuf.length, false);
			is.writeLong(id);
			is.writeShort(usResult);
			this.mBusiEventSink.OnBusievent(45201, is.tell(), btBuf);
			this.deleteAttender(id);
		}
		
		return 0;
	}
	private int deleteAttender(long id){
		int iResult = -5536;
		if (this.mMapAttender.containsKey(id)){
			this.mMapAttender.remove(id);
			iResult = 0;
		}else{
			iResult = -5494;
		}
		return iResult;
	}
	
	@Override
	public Attender getAttenderByID(long id){
		Attender lpA = getAttender(id);
		return (lpA != null ? new Attender(lpA) : null);
	}
	private Attender getAttender(long id){
		return (this.mMapAttender.containsKey(id) ? this.mMapAttender.get(id) : null);
	}
	
	public int tryMakeAScrsharer(long opid, long id){
		assert (this.mOwnID == id);

		long sidScrsharerid = WHGlobalFunc.setSessionID(id, (byte) 3, (byte) 0);
		byte[] szbuf = new byte[256];
		MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
		is.writeInt(this.getRoomID());
		is.writeLong(opid);
		is.writeLong(sidScrsharerid);

		return this.sendpdu('\0', (short)0, (short) 336, szbuf, is.tell(), true);		
	}
	
	public int cancelScrsharer(long opid, long id){
		assert (this.mOwnID == opid);

		long sidScrsharerid = WHGlobalFunc.setSessionID(id, (byte) 3, (byte) 0);
		byte[] szbuf = new byte[256];
		MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
		is.writeInt(this.getRoomID());
		is.writeLong(opid);
		is.writeLong(sidScrsharerid);

		return this.sendpdu('\0', (short)0, (short) 339, szbuf, is.tell(), true);	
	}
	@SuppressLint("Assert")
	public int tryMakeASpeaker(long opid, long id) {
		assert (mOwnID == id);

		long sidSpeakerid = WHGlobalFunc.setSessionID(id, (byte) 0, (byte) 0);
		byte[] szbuf = new byte[256];
		MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
		is.writeInt(this.getRoomID());
		is.writeLong(opid);
		is.writeLong(sidSpeakerid);

		return sendpdu('\0', (short) 0, (short) 315,szbuf, is.tell(), true);
	}

	public int cancelSpeaker(long opid, long id){
		assert(mOwnID == opid);

		long sidSpeakerid= WHGlobalFunc.setSessionID(id, (byte) 0, (byte) 0);
		byte[] szbuf = new byte[256];
		MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
		is.writeInt(this.mRoomAttr.getRoomId());
		is.writeLong(opid);
		is.writeLong(sidSpeakerid);
		
		return sendpdu('\0', (short)0, (short) 318,szbuf,is.tell(),true);
	}
	
	private int OnApplyaudioRsp(short handle, short cmd, byte[] pdu, int len) {
		MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
		int iRoomID = os.readInt();
		long opid = os.readLong();
		long sidSpeakerid = os.readLong();
		short usResult = os.readShort();//申请发言结果，0为同意
		
		this.OnApplyaudioHandler(opid, sidSpeakerid, false, usResult);
		
		if (this.mBusiEventSink != null){
			byte[] btBuf = new byte[128];
			MSProtoBuffer is = new MSProtoBuffer(btBuf, btBuf.length, false);
			is.writeShort(usResult);
			is.writeLong(opid);
			is.writeLong(sidSpeakerid);
			this.mBusiEventSink.OnBusievent(45217, is.tell(), btBuf);
		}
		
		return 0;
	}
	private int OnApplyaudioHandler(long opid, long sidSpeakerid, boolean bRequest, short usResult) {
		int iResult = 0;
		
		Attender pDstAttender = getAttender(WHGlobalFunc.getID(sidSpeakerid));
		if (pDstAttender == null){
			iResult = -5494;
		}else{
			if ((bRequest && iResult == 0) || (!bRequest && usResult == 0)){
				if (mMediaMgr == null){
					iResult = -5480;
					return iResult;
				}
			
				if (iResult == 0 && usResult == 0){
					byte[] btBuf = new byte[64];
					MSProtoBuffer is = new MSProtoBuffer(btBuf, btBuf.length, false);
					is.writeLong(opid);
					is.writeLong(sidSpeakerid);
					mMediaMgr.OnNotification(45217, btBuf, is.tell());
				}
			}
			
			if ((bRequest && iResult == 0) || (!bRequest && usResult == 0)){
    			pDstAttender.resetStatusbit(WHUserStatus.userstatus_Waitforspeaker);
    			pDstAttender.setStatusbit(WHUserStatus.userstatus_Speaker);
			}else{
				if (-5473 == iResult || -5473 == usResult){
	    			pDstAttender.setStatusbit(WHUserStatus.userstatus_Waitforspeaker);
	    			pDstAttender.resetStatusbit(WHUserStatus.userstatus_Speaker);
	    			iResult = -5473;
				}
			}
		}
		
		return iResult;
	}
	
	public int OnCancelaudioRsp(short handle, short cmd, byte[] pdu, int len) {
		MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
		int iRoomID = os.readInt();
		long opid = os.readLong();
		long sidSpeakerid = os.readLong();
		short usResult = os.readShort();
		
		this.OnCancelaudioHandler(opid, sidSpeakerid, true, usResult);

		if (this.mBusiEventSink != null){
			byte[] btBuf = new byte[128];
			MSProtoBuffer is = new MSProtoBuffer(btBuf, btBuf.length, false);
			is.writeShort(usResult);
			is.writeLong(opid);
			is.writeLong(sidSpeakerid);
			this.mBusiEventSink.OnBusievent(45218, is.tell(), btBuf);
		}
		return 0;
	}
	
	@Override
	public int queryVideo(long id, byte index) {
		long sidQueryid = WHGlobalFunc.setSessionID(id, (byte) 1, index);
		String msg = String.format("OnQueryvideoRsp ownid=%d:%d, sidqueryid=%d:%d", WHGlobalFunc.getHighID(mOwnID), WHGlobalFunc.getLowID(mOwnID),
				WHGlobalFunc.getBusiID(sidQueryid), WHGlobalFunc.getUserID(sidQueryid));
		Log.e("confroom", msg);
	
		if (mMediaMgr != null){
			if (this.getOwnerID() != id){
				mMediaMgr.addH264Decoder(sidQueryid);
			}
		}
		
		byte[] szbuf = new byte[256];
		MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
		is.writeInt(getRoomID());
		is.writeLong(getOwnerID());
		is.writeLong(sidQueryid);

		return sendpdu('\0', (short) 0, (short) 321, szbuf, is.tell(),true);
	}
	
	@Override
	public int releaseVideo(long id, byte index) {
		long sidReleaseid = WHGlobalFunc.setSessionID(id, (byte) 1, index);
		if (this.mMediaMgr != null){
			byte[] szbuf = new byte[64];
			MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
	    	is.writeLong(id);
	    	is.writeLong(sidReleaseid);
			this.mMediaMgr.OnNotification(45209, szbuf, is.tell());
			
			if (id != getOwnerID()){
				this.mMediaMgr.removeH264Decoder(sidReleaseid);
			}
		}

		byte[] szpdu = new byte[256];
		MSProtoBuffer ispdu = new MSProtoBuffer(szpdu, szpdu.length, false);
		ispdu.writeInt(getRoomID());
		ispdu.writeLong(getOwnerID());
		ispdu.writeLong(sidReleaseid);

    	return sendpdu('\0', (short) 0, (short) 324, szpdu, ispdu.tell(),true);
	}
	
	public int setAudioinfo(int type, int curvol){
		if (mMediaMgr != null){
			mMediaMgr.setAudioinfo(type, curvol);
		}
		
		return -5536;
	}
	
	public int setVolumeShow(boolean b){
		if (mMediaMgr != null){
			mMediaMgr.setVolumeShow(b);
		}
		
		return -5536;
	}
	
	public int getAudioinfo(int type){
		return (mMediaMgr != null ? mMediaMgr.getAudioinfo(type) : -1);
	}

	public int getVideostatus(byte index){
		return (mMediaMgr != null ? mMediaMgr.getVideostatus(index) : -1);
	}
	
	public String getCaptureName(){
		return (mMediaMgr != null ? mMediaMgr.getCaptureName() : "android_unknow_capture");
	}
	public String getPlayName(){
		return (mMediaMgr != null ? mMediaMgr.getPlayName() : "android_unknow_play");
	}
	
	public int setVideostatus(byte index, int nStatus) {
		return (mMediaMgr != null ? mMediaMgr.setVideostatus(index, nStatus) : -5536);
	}

	public int startCamera(Activity activity, SurfaceView preSurfaceView, int videoSize,
			int fps, boolean bfront) {
		return (mMediaMgr != null ? mMediaMgr.startCamera(activity, preSurfaceView, videoSize, fps, bfront) : -4524);
	}
	
	public int stopCamera() {
		return (mMediaMgr != null ? mMediaMgr.stopCamera() : -4524);
	}
	
	public int changeVideoFormat(long id, byte index, int videoSize, int fps,
			boolean bfront) {
		return ( this.getOwnerID() == id && mMediaMgr != null ? 
				mMediaMgr.changeVideoFormat(index, videoSize,fps,bfront) : -4524);
	}
	
	public int changeVideoFriendName(String nickName, long id, byte index) {
		return (mMediaMgr != null ? mMediaMgr.changeVideoFriendName(nickName, id, index) : -4524);
	}

	public int changeVideoSurfaceView(String nickName, long id, byte index, Activity activity,SurfaceView videoView, SurfaceView volumeView, SurfaceView nameView){
		return (mMediaMgr != null ? mMediaMgr.changeVideoSurfaceView(nickName, id, index, activity, videoView, volumeView, nameView) : -4524);
		
	}

	public int addLocalVideo(String nickName, byte index, Activity activity,SurfaceView videoView, SurfaceView volumeView, SurfaceView nameView) {
		if (mMediaMgr != null){
			Attender attd = getAttender(getOwnerID());
			int state = 1;
			if (attd != null)
			{
				state = (attd.getStatusbit(WHUserStatus.userstatus_Video) ? 0x1 : 0x0);
			}
			return mMediaMgr.addLocalVideo(nickName, index, state, activity, videoView, volumeView, nameView);
		}else{
			return -5536;
		}
	}

	public int removeLocalVideo(byte index, Activity activity, SurfaceView videoView, SurfaceView volumeView, SurfaceView nameView) {
		return (mMediaMgr != null ? mMediaMgr.removeLocalVideo(index, activity, videoView, volumeView, nameView) : -5536);
	}
	
	public int addRemoteVideo(String nickName, long id, byte index, Activity activity, SurfaceView videoView, SurfaceView volumeView, SurfaceView nameView) {
		if (mMediaMgr != null){
			Attender attd = getAttender(id);
			int state = (attd == null || attd.getStatusbit(WHUserStatus.userstatus_Video) ? 0x1 : 0x0);
			return mMediaMgr.addRemoteVideo(nickName, id, index, state, activity, videoView, volumeView, nameView);
		}else{
			return -5536;
		}
	}

	public int addRemoteVideo(String nickName, long id, byte index,
			Activity activity, SurfaceView videoView,
			SurfaceView volumeView, SurfaceView nameView, boolean isAllow2Rotate) {
		if (mMediaMgr != null){
			Attender attd = getAttender(id);
			int state = (attd == null || attd.getStatusbit(WHUserStatus.userstatus_Video) ? 0x1 : 0x0);
			return mMediaMgr.addRemoteVideo(nickName, id, index, state, activity, videoView, volumeView, nameView, isAllow2Rotate);
		}else{
			return -5536;
		}
	}

	public int removeRemoteVideo(long id, byte index, Activity activity,SurfaceView videoView, SurfaceView volumeView, SurfaceView nameView) {
		return (mMediaMgr != null ? mMediaMgr.removeRemoteVideo(id, index, activity, videoView, volumeView, nameView) : -5536);
	}
	public int addRemoteVideoImageView(long id, byte index, ImageView view) {
		return (mMediaMgr != null ? mMediaMgr.addRemoteVideoImageView(id, index, view) : -5536);
	}
	
	public int removeRemoteVideoImageView(long id, byte index, ImageView view){
		return (mMediaMgr != null ? mMediaMgr.removeRemoteVideoImageView(id, index, view) : -5536);
	}
	
	public int setVideoViewOnScreen(long id, byte index, boolean b, boolean drawText) {
		return (mMediaMgr != null ? mMediaMgr.setVideoViewOnScreen(id, index, b, drawText) : -5536);
	}

	public int setVideoViewBrowse(long id, byte index, boolean b, boolean drawText) {
		return (mMediaMgr != null ? mMediaMgr.setVideoViewBrowse(id, index, b, drawText) : -5536);
	}

	public int refreshView(long id){
		if (mMediaMgr != null){
			mMediaMgr.refreshView(id);
		}
		return 0;
	}

	public int doubleClick(int x, int y){
		return (mIScrShMgr != null ? mIScrShMgr.doubleClick(x, y) : -5536);
	}

	public int addLocalScreenShare(long id, Activity activity, View view, int fps, int mode){
		return (mIScrShMgr != null ? mIScrShMgr.addLocalScreenShare(id, activity, view, fps, mode) : -5536);
	}
	public int removeLocalScreenShare(long id, Activity activity, View view, int fps, int mode){
		return (mIScrShMgr != null ? mIScrShMgr.removeLocalScreenShare(id, activity, view, fps, mode) : -5536);
	}
	
	public int setScreenShareViewOnScreen(boolean b){
		return (mIScrShMgr != null ? mIScrShMgr.setScreenShareViewOnScreen(b) : -5536);
	}
	
	public int screenShareScale(float startx0, float starty0, float endx0, float endy0, float startx1, float starty1, float endx1,float endy1){
		return (mIScrShMgr != null ? mIScrShMgr.screenShareScale(startx0, starty0, endx0, endy0, startx1, starty1, endx1, endy1) : -5536);
	}
	
	public int screenShareMove(float startx, float starty, float endx, float endy){
		return (mIScrShMgr != null ? mIScrShMgr.screenShareMove(startx, starty, endx, endy) : -5536);
	}
    public int setScreenShareView(long id, Activity activity,SurfaceView screenShareView,String sharer){
		return (mIScrShMgr != null ? mIScrShMgr.setScreenShareView(id, activity, screenShareView,sharer) : -5536);		
    }
	
	public long getScreenShare(){
		return (mIScrShMgr != null ? mIScrShMgr.getScreenShare() : 0);
	}
    
	public int pauseVcap(byte index){
		return (mMediaMgr != null ? mMediaMgr.pauseVcap(index) : -5536);
	}

	public int continueVcap(byte index){
		return (mMediaMgr != null ? mMediaMgr.continueVcap(index) : -5536);
	}
	
	public int generalCmdproto(short cmd, byte[] buf, int len, boolean bArrivedIfUdp){
		int _len = (len + 20);
		byte[] pszbuf = new byte[_len];
		MSProtoBuffer is = new MSProtoBuffer(pszbuf, pszbuf.length, false);
		is.writeInt(getRoomID());
		is.writeShort(cmd);
		is.writeLong(getOwnerID());
		is.writeInt(len);
		is.writeBytes(buf, len);

    	return sendpdu('\0', (short) 0, (short) 342, pszbuf, is.tell(),bArrivedIfUdp);
	}

	public int updateUserInfo(long id, UserInfo userInfo) {
		byte[] szbuf = new byte[256];
		MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
		is.writeLong(id);
		is.writeClass(userInfo);
    	return sendpdu('\0', (short) 0, (short) 368, szbuf, is.tell(),true);
	}
	public int relayProtocol(short relayProtoId, byte[] buf, int len,
			ArrayList<Long> listID, boolean bArrivedIfUdp) {
		byte[] pszbuf = new byte[len + 64 + (listID != null ? listID.size() * 8 : 0)];
		MSProtoBuffer is = new MSProtoBuffer(pszbuf, pszbuf.length, false);
		is.writeInt(getRoomID());
		is.writeShort(relayProtoId);
		is.writeLong(this.getOwnerID());
		is.writeBool(bArrivedIfUdp);
		if (listID != null){
			is.writeInt(listID.size());
			for (int i = 0; i < listID.size(); i ++){
				is.writeLong(listID.get(i));
			}
		}else{
			is.writeInt(0);
		}
		if (len > 0){
			is.writeBytes(buf, len);
		}
    	return sendpdu('\0', (short) 0, (short) 327, pszbuf, is.tell(),bArrivedIfUdp);		
	}
			
	
	@Override
	public int sendpdu(char conntype, short index, short cmd, byte[] pdu, int len, boolean bArrivedifudp){
		return (this.mCltNetMgr != null ? this.mCltNetMgr.send(conntype, index, cmd, pdu, len, bArrivedifudp) : -5536);
	}
	//Callback pdu of recved;
	@Override
	public int OnCallback(int msgid, byte[] buf, int len){
		if (mBusiEventSink != null){
			mBusiEventSink.OnBusievent(msgid, len, buf);
		}
		return 0;
	}

	@Override
	public int sendVideoData(char conntype, short index, short cmd, byte[] pdu,
			int len, boolean bArrivedifudp, FrameAttribute attr) {
		return (this.mCltNetMgr != null ? this.mCltNetMgr.sendVideoData(conntype, index, cmd, pdu, len, bArrivedifudp, attr) : -5536);
	}

	@Override
	public int sendPhotoData(byte[] pdu,int width,int height) {
		if (this.mITakePhoto != null){
			mITakePhoto.dealPhotoData(pdu, width, height);
		}
		return -5536;
	}
}
