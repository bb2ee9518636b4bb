package com.ZalteRio.ZalteRio;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.ZalteRio.InterfaceZalteRio.IScreenShareCaptureSink;
import com.ZalteRio.InterfaceZalteRio.IScreenShareManager;
import com.base.include.FrameAttribute;
import com.base.include.ScreenScale;
import com.base.msfoundation.MSProtoBuffer;
import com.base.msfoundation.WHGlobalFunc;
import com.base.msfoundation.WHLog;
import com.wh2007.conferenceinterface.IConfRoom;

import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>
 * Title: 屏幕共享管理类
 * </p>
 */
public class ScreenShareManager implements IScreenShareManager, IScreenShareCaptureSink {
	// 处理线程中执行的消息类型
	private static final int MSG_UNINITIAL = 220;
	private static final int MSG_DOUBLECLICK = 221;
	private static final int MSG_SETSCREENSHAREVIEWONSCREEN = 222;
	private static final int MSG_SCREENSHARESCALE = 223;
	private static final int MSG_SCREENSHAREMOVE = 224;
	private static final int MSG_CANCELSCRSHARER = 225;
	private static final int MSG_USERCONNECT = 226;
	private static final int MSG_USERDISCONNECT = 227;

	// 线程是否工作
	private volatile boolean mbThreadWork = false;
	// 处理屏幕共享线程
	private volatile Thread mProcessScreenSharePdu = null;
	// 显示的数据包锁
	private ReentrantLock mLockerFramePdu = new ReentrantLock();
	// 显示的数据包
	private LinkedList<FramePdu> mListFramepdu = new LinkedList<FramePdu>();
	// 消息队列
	private LinkedList<Message> mListMessage = new LinkedList<Message>();

	// 房间接口类
	private IConfRoom mIConfRoom = null;
	// 会话类
	private ScreenShareSession mScrShareSession = null; // 共享者的会话类
	// 屏幕显示类
	private ScreenShareDisplay mscreenShareDisplay = null;
	// 消息锁
	private ReentrantLock mMessageLock = new ReentrantLock();

	// Core
	private ScreenShareCore mSSCore = null;

	/**
	 * 显示的数据包
	 */
	static class FramePdu {
		int roomid;
		int len = 0;
		byte[] pdu = null;
	}

	public int initial(IConfRoom iConfRoom) {
		mIConfRoom = iConfRoom;
		mSSCore = new ScreenShareCore();

		return 0;
	}

	public void uninitial() {
		Message msg = new Message();
		msg.what = MSG_UNINITIAL;
		sendMessage(msg);
	}

	public void _uninitial() {
		mbThreadWork = false;
		mIConfRoom = null;
		mProcessScreenSharePdu = null;

		if (mSSCore != null) {
			mSSCore.uninitial();
		}
		mSSCore = null;
	}

	/**
	 * 获取屏幕共享者的ID
	 * 
	 * @return 共享者ID, 没有共享时为0
	 */
	public long getScreenShare() {
		mMessageLock.lock();
		try {
			if (mIConfRoom == null || mScrShareSession == null) {
				return 0;
			}
			return mScrShareSession.getID();
		} finally {
			mMessageLock.unlock();
		}
	}

	public ScreenShareDisplay getScreenShareDisplay() {
		mMessageLock.lock();
		try {
			return mscreenShareDisplay;
		} finally {
			mMessageLock.unlock();
		}
	}

	/**
	 * 设置共享画面的显示SurfaceView
	 * 
	 */
	public int setScreenShareView(long id, Activity owner,
			SurfaceView surfaceView, String yuvName) {
		if (mscreenShareDisplay != null) {
			mscreenShareDisplay.setView(yuvName, owner, surfaceView);
		} else {
			return -5536;
		}
		return 0;
	}

	/**
	 * 双击屏幕
	 * 
	 */
	public int doubleClick(int xPos, int yPos) {
		if (mscreenShareDisplay != null) {
			Message msg = new Message();
			msg.arg1 = xPos;
			msg.arg2 = yPos;
			msg.what = MSG_DOUBLECLICK;
			sendMessage(msg);
		} else {
			return -5536;
		}
		return 0;
	}

	public void _doubleClick(int xPos, int yPos) {
		if (mscreenShareDisplay != null) {
			mscreenShareDisplay.doubleClick(xPos, yPos);
		}
	}

	/**
	 * 设置屏幕尺寸的大小
	 * 
	 */
	public int setScreenShareViewOnScreen(boolean bSreen) {
		if (mscreenShareDisplay != null) {
			Message msg = new Message();
			msg.obj = bSreen;
			msg.what = MSG_SETSCREENSHAREVIEWONSCREEN;
			sendMessage(msg);
		} else {
			return -5536;
		}
		return 0;
	}

	public int _setScreenShareViewOnScreen(boolean bScreen) {
		if (mscreenShareDisplay != null) {
			return mscreenShareDisplay.setScreenShareViewOnScreen(bScreen);
		} else {
			return -5536;
		}
	}

	public int screenShareScale(float startx0, float starty0, float endx0,
			float endy0, float startx1, float starty1, float endx1, float endy1) {
		if (mscreenShareDisplay != null) {
			ScreenScale scrScale = new ScreenScale();
			scrScale.mStartx0 = startx0;
			scrScale.mStartx1 = startx1;
			scrScale.mStarty0 = starty0;
			scrScale.mStarty1 = starty1;
			scrScale.mEndx0 = endx0;
			scrScale.mEndx1 = endx1;
			scrScale.mEndy0 = endy0;
			scrScale.mEndy1 = endy1;

			Message msg = new Message();
			msg.obj = scrScale;
			msg.what = MSG_SCREENSHARESCALE;
			sendMessage(msg);

		} else {
			return -5536;
		}
		return 0;
	}

	public void _screenShareScale(float startx0, float starty0, float endx0,
			float endy0, float startx1, float starty1, float endx1, float endy1) {
		if (mscreenShareDisplay != null) {
			mscreenShareDisplay.screenShareScale(startx0, starty0, endx0,
					endy0, startx1, starty1, endx1, endy1);
		}

	}

	/**
	 * 屏幕移动
	 * 
	 */
	public int screenShareMove(float fstartx, float fstarty, float fendx,
			float fendy) {
		if (mscreenShareDisplay != null) {
			ScreenScale scrScale = new ScreenScale();
			scrScale.mbScale = false;
			scrScale.mStartx0 = fstartx;
			scrScale.mStarty0 = fstarty;
			scrScale.mEndx0 = fendx;
			scrScale.mEndy0 = fendy;

			Message msg = new Message();
			msg.obj = scrScale;
			msg.what = MSG_SCREENSHAREMOVE;
			sendMessage(msg);
		} else {
			return -5536;
		}

		return 0;
	}

	public void _screenShareMove(float fstartx, float fstarty, float fendx,
			float fendy) {
		if (mscreenShareDisplay != null) {
			mscreenShareDisplay.screenShareMove(fstartx, fstarty, fendx, fendy);
		}
	}

	public int OnNotification(int msg_id, byte[] pdu, int len) {
		int retCode = 0;
		switch (msg_id) {
		case 5001: {
			// 查询共享会话ID的应答
			MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
			os.readInt();
			long sidSessionid = os.readLong();
			// 先取消再请求
			if (null != mScrShareSession
					&& mScrShareSession.getSessionid() != sidSessionid) {
				OnCancelscrsharer(mScrShareSession.getID(),
						mScrShareSession.getSessionid());
			}
			// 申请共享
			if ((null == mScrShareSession || mScrShareSession.getSessionid() != sidSessionid)
					&& 0 != sidSessionid) {
				OnTryMakeascrsharer(0, sidSessionid);
			}
		}
			break;
		case 5002: {
			// 共享数据
			retCode = OnScreenShareDataHandler(pdu, len);
		}
			break;
		case 45000:
		case 45003: {
			// 用户连接 / 断开
			MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
			long id = os.readLong();
			short conntype = os.readShort();
			short connindex = os.readShort();
			short nphandle = os.readShort();
			if(45000==msg_id){
				retCode = OnUserconnect(id, conntype, connindex, nphandle);
			}else if(45003==msg_id){
				retCode = OnUserdisconnect(id, conntype, connindex, nphandle);
			}
		}
			break;
		case 45240:
		case 45241: {
			// 设置 / 取消共享者
			MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
			long id = os.readLong();
			long sidScrsharerid = os.readLong();
			if(45240==msg_id){
				retCode = OnTryMakeascrsharer(id,sidScrsharerid);
			}
			else if(45241==msg_id){
				retCode = OnCancelscrsharer(id,sidScrsharerid);
			}
		}
			break;
		default:
			WHLog.e("OnNotification", "无效回调_" + msg_id);
			break;
		}

		return retCode;
	}

	/**
	 * 用户连接
	 */
	private int OnUserconnect(long id, short conntype, short connindex,
			short nphandle) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putLong("id", id);
		bundle.putShort("conntype", conntype);
		bundle.putShort("connindex", connindex);
		bundle.putShort("nphandle", nphandle);
		msg.setData(bundle);
		msg.what = MSG_USERCONNECT;
		sendMessage(msg);

		return 0;
	}

	private void _OnUserconnect(long id, short conntype, short connindex, short nphandle) {
		if (conntype == 0 || 3 == conntype) {
			String format = ".ScrshareBusi, OnUserconnect: id=%d-%d, conntype=%d, index=%d, nphandle=%d\r\n";
			String txt = String.format(format, WHGlobalFunc.getHighID(id), WHGlobalFunc.getLowID(id), conntype, connindex, nphandle);
			Log.d("screensharemanager", txt);
		}
		
		if (3 == conntype && mScrShareSession != null && id != mScrShareSession.getID()) {
			mScrShareSession.getSessiondata((short) 0);
		}
	}

	/**
	 * 用户断开连接
	 */
	private int OnUserdisconnect(long id, short conntype, short connindex, short nphandle) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putLong("id", id);
		bundle.putShort("conntype", conntype);
		bundle.putShort("connindex", connindex);
		bundle.putShort("nphandle", nphandle);
		msg.setData(bundle);
		msg.what = MSG_USERDISCONNECT;
		sendMessage(msg);
		return 0;
	}

	private void _OnUserdisconnect(long id, short conntype, short connindex, short nphandle)
	{
		if (conntype != 0)
			return;

		boolean bMaster = false;
		if(mIConfRoom != null && mIConfRoom.getOwnerID() == id) {
			bMaster = true;
		}

		if ((mScrShareSession != null)) {
			long sidSessionid = mScrShareSession.getSessionid();
			if (!bMaster && WHGlobalFunc.getID(sidSessionid) != id) {
				return ;
			}

			OnCancelscrsharer(id, sidSessionid);
		}

		if (mScrShareSession == null) {
			clearFramePdu();
		}
	}

	/**
	 * 清空存放共享数据的链表
	 */
	private void clearFramePdu() {
		mLockerFramePdu.lock();
		try {
			mListFramepdu.clear();
		} finally {
			mLockerFramePdu.unlock();
		}
	}

	/**
	 * 取消屏幕共享者
	 */
	private int OnCancelscrsharer(long id, long sidScrsharerid) {
		Message msg = new Message();
		msg.what = MSG_CANCELSCRSHARER;
		Bundle bundle = new Bundle();
		bundle.putLong("id", id);
		bundle.putLong("sidScrsharerid", sidScrsharerid);
		msg.setData(bundle);
		sendMessage(msg);
		return 0;
	}
	
	private void _OnCancelscrsharer(long id, long sidScrsharerid)
	{
		if(id == mIConfRoom.getOwnerID() && mSSCore != null) {
			mSSCore.uninitial();
		}
		//删除共享者会话
		OnRemovesessionIfUnusing(id,sidScrsharerid);
		
		if (null != mIConfRoom) {
			// 回调通知
			byte[] szbuf = new byte[256];
			MSProtoBuffer isbuf = new MSProtoBuffer(szbuf, szbuf.length, false);
			isbuf.writeShort((short) 0);
			isbuf.writeLong(mIConfRoom.getOwnerID());
			isbuf.writeLong(sidScrsharerid);
			mIConfRoom.OnCallback(45241, szbuf, isbuf.tell());
		}
	}

	/**
	 * 若会话不在使用,就删除会话
	 */
	private int OnRemovesessionIfUnusing(long id, long sidRemoveid) {
		assert (WHGlobalFunc.getSessionType(sidRemoveid) == 3);
		long sidDeleteid = WHGlobalFunc.setSessionID(
				WHGlobalFunc.getID(sidRemoveid),
				(byte) 3, (byte) 0);
		if (null == mScrShareSession
				|| mScrShareSession.getSessionid() != sidRemoveid) {
			return -5494;
		}
		return OnRemovesession(id, sidDeleteid);
	}

	/**
	 * 删除共享者会话
	 */
	private int OnRemovesession(long id, long sidRemoveid) {
		int retCode = 0;

		if (null == mScrShareSession
				|| mScrShareSession.getSessionid() != sidRemoveid) {
			return -5494;
		}

		mbThreadWork = false;
		if (mProcessScreenSharePdu != null) {
			mProcessScreenSharePdu = null;
		}

		mScrShareSession = null;

		if (mscreenShareDisplay != null) {
			mscreenShareDisplay.uninitial();
			mscreenShareDisplay = null;
		}

		clearFramePdu();

		mMessageLock.lock();
		try {
			mListMessage.clear();
		} finally {
			mMessageLock.unlock();
		}

		return retCode;
	}

	private int OnTryMakeascrsharer(long id, long sidScrsharerid) {
		LinkedList<Message> listCancel = new LinkedList<Message>();
		mMessageLock.lock();
		try {
			for (Message msg : mListMessage) {
				if (msg.what == MSG_CANCELSCRSHARER) {
					listCancel.add(msg);
				}
			}
			mListMessage.clear();
		} finally {
			mMessageLock.unlock();
		}
		// 先执行已排队的取消共享者
		for (Message msg : listCancel) {
			Bundle bundle = msg.getData();
			_OnCancelscrsharer(bundle.getLong("id"), bundle.getLong("sidScrsharerid"));
		}

		int retCode = OnCreateScrshareSession(id, sidScrsharerid);
		if (0 == retCode && null != mIConfRoom) {
			long ownID = mIConfRoom.getOwnerID();
			// 自己是共享者时启动本地采集
			if(WHGlobalFunc.getID(sidScrsharerid) == ownID 
					&& WHGlobalFunc.getSessionType(sidScrsharerid) == 3)
			{
				mSSCore.initial(this);
				mSSCore.setMbSessionValid(true);
			}

			// 回调通知
			byte[] szbuf = new byte[256];
			MSProtoBuffer isbuf = new MSProtoBuffer(szbuf, szbuf.length, false);
			isbuf.writeShort((short) 0);
			isbuf.writeLong(mIConfRoom.getOwnerID());
			isbuf.writeLong(sidScrsharerid);
			mIConfRoom.OnCallback(45240, szbuf, isbuf.tell());
		}

		return retCode;
	}

	/**
	 * 创建共享者会话
	 */
	private int OnCreateScrshareSession(long id, long sidScrsharesessionid) {
		int retCode = 0;

		if (null != mScrShareSession
				&& mScrShareSession.getSessionid() != sidScrsharesessionid) {
			return -5486;
		}

		if (null == mScrShareSession) {

			mScrShareSession = new ScreenShareSession(mIConfRoom,
					WHGlobalFunc.getID(sidScrsharesessionid),
					WHGlobalFunc.getSessionType(sidScrsharesessionid),
					(byte) 0, this);

		}

		assert (mScrShareSession != null);
		if (mIConfRoom.getOwnerID() != mScrShareSession.getID()) {
			// 订阅共享者的数据
			mScrShareSession.getSessiondata((short) 0);

			if (mscreenShareDisplay == null) {
				mscreenShareDisplay = new ScreenShareDisplay();
				mscreenShareDisplay.initial();
			}
		}

		// 创建处理屏幕共享数据线程
		mbThreadWork = true;
		if (mProcessScreenSharePdu == null) {
			mProcessScreenSharePdu = new Thread(new TTProcessScreenSharePdu());
			mProcessScreenSharePdu.start();
		}

		return retCode;
	}

	private void sendMessage(Message msg) {
		mMessageLock.lock();
		try {
			mListMessage.add(msg);
		} finally {
			mMessageLock.unlock();
		}
	}

	/**
	 * 处理屏幕共享数据与消息的线程
	 */
	class TTProcessScreenSharePdu implements Runnable {
		int nCount = 1;

		public void run() {
			LinkedList<Message> listMsg = new LinkedList<Message>();
			while (mbThreadWork && mProcessScreenSharePdu == Thread.currentThread()) {
				try {
					mMessageLock.lock();
					try {
						if (mListMessage.size() > 0) {
							listMsg.addAll(mListMessage);
							mListMessage.clear();
						}
					} finally {
						mMessageLock.unlock();
					}

					boolean bDraw = false;
					FramePdu lppdu = null;

					mLockerFramePdu.lock();
					try {
						if (mListFramepdu.size() > 0) {
							lppdu = mListFramepdu.removeFirst();
							WHLog.e("ScreenShareManager", "mListFramepdu size = " + mListFramepdu.size());
						}
					} finally {
						mLockerFramePdu.unlock();
					}

					if (lppdu != null) {
						OnHandlerScreenShareData(lppdu.pdu, lppdu.len);
						lppdu.pdu = null;
						lppdu.len = 0;
						lppdu = null;
						bDraw = true;
					} else {
						if (mscreenShareDisplay != null) {
							bDraw = mscreenShareDisplay.drawYUVToView();
						}
					}

					if (!bDraw) {
						Thread.sleep(6);
						nCount = 1;
					} else {
						if (nCount++ > 10 ) {
							nCount = 1;
							Thread.sleep(3);
						}
					}
					for(Message msg : listMsg)
					{
						switch (msg.what) {
							case MSG_UNINITIAL : {
								_uninitial();
							}break;
							case MSG_DOUBLECLICK : {
								int pos0 = msg.arg1;
								int pos1 = msg.arg2;
								_doubleClick(pos0, pos1);
							}break;
							case MSG_SETSCREENSHAREVIEWONSCREEN : {
								boolean bScreen = (Boolean)msg.obj;
								_setScreenShareViewOnScreen(bScreen);
							}break;
							case MSG_SCREENSHARESCALE : {
								ScreenScale scrScale = (ScreenScale)msg.obj;
								_screenShareScale(scrScale.mStartx0, scrScale.mStarty0, scrScale.mEndx0, scrScale.mEndy0,
										scrScale.mStartx1, scrScale.mStarty1, scrScale.mEndx1, scrScale.mEndy1);
							}break;
							case MSG_SCREENSHAREMOVE : {
								ScreenScale scrSacle = (ScreenScale)msg.obj;;
								_screenShareMove(scrSacle.mStartx0, scrSacle.mStarty0, scrSacle.mEndx0, scrSacle.mEndy0);
							}break;
							case MSG_CANCELSCRSHARER : {
								Bundle bundle = msg.getData();
								long id = bundle.getLong("id");
								long sidScrsharerid = bundle.getLong("sidScrsharerid");
								_OnCancelscrsharer(id,sidScrsharerid);
							}break;
							case MSG_USERCONNECT : {
								Bundle bundle = msg.getData();
								long id = bundle.getLong("id");
								short conntype = bundle.getShort("conntype");
								short connindex = bundle.getShort("connindex");
								short nphandle = bundle.getShort("nphandle");
								_OnUserconnect(id,conntype,connindex, nphandle);
							}break;
							case MSG_USERDISCONNECT : {
								Bundle bundle = msg.getData();
								long id = bundle.getLong("id");
								short conntype = bundle.getShort("conntype");
								short connindex = bundle.getShort("connindex");
								short nphandle = bundle.getShort("nphandle");
								_OnUserdisconnect(id,conntype,connindex, nphandle);
							}break;
						}
					}
					listMsg.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public int OnScreenShareDataHandler(byte[] pdu, int len) {
		long nStart = System.currentTimeMillis();
		// 缓存收到的共享数据, 由处理线程解析
		FramePdu lpPdu = new FramePdu();
		if (lpPdu != null) {
			lpPdu.len = len;
			lpPdu.pdu = pdu;
			mLockerFramePdu.lock();
			try {
				mListFramepdu.add(lpPdu);
			} finally {
				mLockerFramePdu.unlock();
			}
			long nEnd = System.currentTimeMillis();
			long diff = nEnd - nStart;
		}
		return 0;
	}

	private int OnHandlerScreenShareData(byte[] pdu, int len) {
		MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
		os.readInt();
		long sidSessionid = os.readLong();
		
		int retCode = 0;
		if (mScrShareSession != null && mScrShareSession.getSessionid() == sidSessionid) {
			retCode = mScrShareSession.OnRecvSessiondata(pdu, len);
		} else {
			String strErr = String.format(
					"error data, id=%d-%d type=%s index=%d", WHGlobalFunc
							.getBusiID(sidSessionid), WHGlobalFunc
							.getUserID(sidSessionid),
					(WHGlobalFunc.getSessionType(sidSessionid) == 3) ? "SCR"
							: "Error", WHGlobalFunc
							.getSessionIndex(sidSessionid));
			WHLog.writeLog(2, 103,
					"err_scrdata", strErr);
		}
		return retCode;
	}

	private int mCount = 0;
	@Override
	public int addLocalScreenShare(long id, Activity activity, View view, int fps, int mode) 
	{
		int iRet = -5536;
		if(id == mIConfRoom.getOwnerID() && mSSCore != null) {
			mSSCore.startLocalScreenShare(activity, view, fps, mode);
			iRet = 0;
		}
		
		return iRet;
	}

	@Override
	public int removeLocalScreenShare(long id, Activity activity, View view, int fps, int mode) 
	{
		int iRet = -5536;
		if(id == mIConfRoom.getOwnerID() && mSSCore != null) {
			mSSCore.stopLocalScreenShare();
			iRet = 0;
		}
		
		return iRet;
	}
	
	public int setOnSend(boolean bOnSend)
	{
		if(mSSCore != null)
			mSSCore.setOnSend(bOnSend);
		
		return 0;
	}

	@Override
	public int OnScrshareEncdata(byte[] lpEncdata, byte ucCursorType, 	byte[] lpCurdata, int cursize, FrameAttribute fattr) 
	{
		assert(mIConfRoom != null);
		
		int _len = fattr.len + cursize + 100;
		byte[] buf = new byte[_len];
		MSProtoBuffer is = new MSProtoBuffer(buf, _len, false);
		
		long sidScrsharerid = WHGlobalFunc.setSessionID(mIConfRoom.getOwnerID(), (byte) 3, (byte) 0);
		is.writeInt(mIConfRoom.getRoomID());
		is.writeLong(sidScrsharerid);

		is.writeByte(fattr.data_type);
		is.writeBool(fattr.keyframe);
		is.writeShort(fattr.data_index);
		is.writeInt(fattr.timestamp);

		// 关键帧附带宽高
		if (fattr.keyframe)
		{
			is.writeShort(fattr.width);
			is.writeShort(fattr.height);
		}
		is.writeByte(ucCursorType);
		is.writeInt(cursize);
		if (cursize > 0)
		{
			is.writeBytes(lpCurdata, cursize);
		}
		is.writeBytes(lpEncdata, fattr.len);
		
		WHLog.e("SSStream", "发送次数： " + ++mCount);
		
		mIConfRoom.sendpdu('\u0003', (short) 0, (short) 5002, buf, is.tell(), false);

		return 0;
	}
}
