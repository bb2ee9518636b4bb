/*
 * Owns the client's single conference room and routes server protocol data either to that room or
 * to the business event sink. Network callbacks arrive through OnHandlepdu, OnSend and
 * OnDisconnect. A few commands are decoded here and re-encoded as sink events, and every other
 * command goes to the room named by the first int of its PDU. The room reference is shared across
 * threads and guarded by mLockerRoom. getConfRoom leaves that lock held, so each call must be
 * paired with releaseConfRoom for the same roomID, and initialize supplies the net manager and
 * sink that createConfroom hands to each new room.
 */
package com.wh2007.conference;

import android.util.Log;

import com.base.include.protobuffer.RoomAttr;
import com.base.msfoundation.MSProtoBuffer;
import com.net.niointerface.INetNioPoint;
import com.wh2007.conferenceinterface.IBusieventSink;

import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class ConfHall {
	private ClientNetMgr mCltNetMgr = null;
	private IBusieventSink mBusiEventSink = null;

	/**
	 * The one room currently held; null until createConfroom runs, and again after uninitialize or
	 * deleteConfroom.
	 */
	private ConfRoom mConfRoom = null;

	/**
	 * Guards mConfRoom; because it is reentrant, a thread already holding it through getConfRoom
	 * can look the room up again without deadlocking.
	 */
	private ReentrantLock mLockerRoom = new ReentrantLock();

	/**
	 * Stores the collaborators only; lSrvid is not kept and the result is always 0.
	 */
	public int initialize(long lSrvid, IBusieventSink busieventsink, ClientNetMgr cltNetMgr) {
		mCltNetMgr = cltNetMgr;
		assert mCltNetMgr != null;
		mBusiEventSink = busieventsink;
		assert mBusiEventSink != null;
		return 0;
	}

	public int uninitialize() {
		mLockerRoom.lock();
		try {
			// Uninitialising under the lock makes this wait for any thread still holding the room
			// from getConfRoom.
			if (mConfRoom != null) {
				mConfRoom.uninitial();
				mConfRoom = null;
			}
		} finally {
			mLockerRoom.unlock();
		}
		// Cleared after the room is gone; from then on, handlers that check for null skip sink
		// events, and joins return -5536.
		mCltNetMgr = null;
		mBusiEventSink = null;
		return 0;
	}

	public void releaseMedia() {
		mLockerRoom.lock();
		try {
			if (mConfRoom != null) {
				mConfRoom.releaseMedia();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLockerRoom.unlock();
		}
	}

	public void setCltNetMgr(ClientNetMgr cltNetMgr) {
		mLockerRoom.lock();
		try {
			// The room gets the new manager first, so the room and the hall switch together while
			// the lock is held.
			if (mConfRoom != null) {
				mConfRoom.setCltNetMgr(cltNetMgr);
			}
			mCltNetMgr = cltNetMgr;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLockerRoom.unlock();
		}
	}

	/**
	 * 取得会议室并保持加锁，调用者须以 releaseConfRoom 释放。
	 */
	public ConfRoom getConfRoom(int roomID)	{
		ConfRoom room = null;
		// A roomID of -1 takes no lock and yields null; releaseConfRoom skips the unlock for the
		// same value, which keeps the pair balanced.
		if (-1 != roomID) {
			mLockerRoom.lock();
			try {
				if(mConfRoom == null) {
					String msg = String.format("ConfRoom getConfRoom mConfRoom == null");
					Log.e("confhall", msg);
				}
				if (mConfRoom != null && mConfRoom.getRoomID() == roomID) {
				}
				// Whatever room is held is returned, and the lock stays held even when that result
				// is null.
				room = mConfRoom;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return room;
	}

	public void releaseConfRoom(int roomID) {
		if (-1 != roomID) {
			try {
				assert mConfRoom != null && mConfRoom.getRoomID() == roomID;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Unlocking in finally drops the lock taken by getConfRoom even if the check
				// throws; calling this without a matching getConfRoom on the same thread makes
				// unlock throw.
				mLockerRoom.unlock();
			}
		}
	}

	public void deleteConfroom(int roomID) {
		try {
			mLockerRoom.lock();
			try {
				// Drops the reference without calling uninitial, whatever roomID is passed.
				mConfRoom = null;
			} finally {
				mLockerRoom.unlock();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public ConfRoom createConfroom(RoomAttr roomattr) {
		// This local shadows the field, so the field is reached through this.
		ConfRoom mConfRoom = null;
		try {
			mLockerRoom.lock();
			try {
				// Example: while holding room 100 and asked for 200, room 100 is uninitialised and
				// a new room 200 is built; asked for 100 again, the existing room is returned
				// unchanged.
				if(this.mConfRoom != null && this.mConfRoom.getRoomID() != roomattr.getRoomId()) {
					this.mConfRoom.uninitial();
					this.mConfRoom = null;
				}
				if(this.mConfRoom == null)
					this.mConfRoom = new ConfRoom(roomattr, mCltNetMgr, mBusiEventSink);
				mConfRoom = this.mConfRoom;
			} finally {
				mLockerRoom.unlock();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception thrown while replacing or building the room yields null.
			mConfRoom = null;
		}
		return mConfRoom;
	}
	
	public int OnConnect(INetNioPoint netPoint) {
		return 0;
	}

	/**
	 * @fn int OnHandlepdu(short handle, short cmd, byte[] pdu, int len)
	 * @param handle INetNioPoint句柄
	 * @param cmd 协议命令字
	 * @param pdu 协议数据体，包含协议头。
	 * @param len 协议长度
	 * @return 成功返回0 ，否则返回错误码
	 * @brief 网络协议处理。
	 */
	public int OnHandlepdu(short handle, short cmd, byte[] pdu, int len) {
		long time = System.currentTimeMillis();
		// 未处理的协议
		int ret = -5489;
		switch (cmd) {
		case 304:
			//分机入会会议控制返回
			ret = OnJoinConfroomRsp(handle, pdu, len);
			break;
		case 351: {
			//分机队列控制通知 返回
			ret = OnGetWaitingUserRsp(handle, pdu, len);
			break;
		}
		case 353: {
			//分机队列取消申请控制通知 返回
			ret = OnCancelWaitingRsp(handle, pdu, len);
			break;
		}
		case 359: {
			//分机会议议程更新控制通知 返回
			ret = OnUpdateRoomAttrRsp(handle, pdu, len);
			break;
		}
		case 365: {
			//获取会议房间属性列表 返回
			ret = OnGetRoomListRsp(handle, pdu, len);
			break;
		}
		default: {
			//会议控制
			int roomid = MSProtoBuffer.readInt(pdu, 0);
			ConfRoom lproom = getConfRoom(roomid);
			try {
				if (lproom != null) {
					try {
						ret = lproom.OnHandlepdu(handle, cmd, pdu, len);
					} catch (Exception e) {
						e.printStackTrace();
						// A throwing room handler is mapped to -4516 rather than propagating to
						// the network layer.
						ret = -4516;
						String strEcp = String
								.format("OnHandlepdu Exception cmd=%d,len=%d, OnHandlepdu exception.\r\n",
										cmd, len);
						Log.d("ConfHall", strEcp);
					}
				}
			} finally {
				// Releasing in finally drops the lock from getConfRoom on every path; for roomid
				// -1 neither call touches the lock.
				releaseConfRoom(roomid);
			}
			break;
		}
		}
		long useTime = System.currentTimeMillis() - time;
		return ret;
	}

	/**
	 * @fn int OnGetWaitingUserRsp(short handle, byte[] pdu, int len)
	 * @param handle
	 *            INetNioPoint句柄
	 * @param pdu
	 *            协议数据体，包含协议头。
	 * @param len
	 *            协议长度
	 * @return 成功返回0 ，否则返回错误码
	 * @brief 等待队列协议处理。
	 */
	private int OnGetWaitingUserRsp(short handle, byte[] pdu, int len) {
		// The raw PDU, header included, is forwarded unchanged as event 45199.
		if (mBusiEventSink != null) {
			mBusiEventSink.OnBusievent(
					45199,
					len, pdu);
		}
		return 0;
	}
	
	/**
	 * @fn int OnCancelWaitingRsp(short handle,byte[] pdu, int len)
	 * @param handle INetNioPoint句柄
	 * @param pdu 协议数据体，包含协议头。
	 * @param len 协议长度
	 * @return 成功返回0 ，否则返回错误码
	 * @brief 取消申请发言协议处理。
	 */
	// 取消申请同意
	private int OnCancelWaitingRsp(short handle,byte[] pdu, int len) {
		MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
		int roomid = os.readInt();
		long id = os.readLong();
		long ullUniqueid = os.readLong();
		if (mBusiEventSink != null) {
			byte[] btBuf = new byte[256];
			// The data is re-encoded as a leading zero short, the room id and both longs; the
			// length passed on is the number of bytes written, not the 256-byte buffer size.
			MSProtoBuffer is = new MSProtoBuffer(btBuf, btBuf.length, false);
			is.writeShort((short) 0);
			is.writeInt(roomid);
			is.writeLong(id);
			is.writeLong(ullUniqueid);
			mBusiEventSink.OnBusievent(45278,
					is.tell(), btBuf);
		}
		return 0;
	}
	
	/**
	 * @fn int OnUpdateRoomAttrRsp(short handle, byte[] pdu, int len)
	 * @param handle INetNioPoint句柄
	 * @param pdu 协议数据体，包含协议头。
	 * @param len 协议长度
	 * @return 成功返回0 ，否则返回错误码
	 * @brief 更新会议属性协议处理。
	 */
	// 分机议程通知
	int OnUpdateRoomAttrRsp(short handle, byte[] pdu, int len) {
		OnUpdateRoomAttrHandler(pdu, len);
		return 0;
	}
	
	int OnUpdateRoomAttrHandler(byte[] pdu, int len) {
		MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
		int roomid = os.readInt();
		int exec_type = os.readInt();
		long opid = os.readLong();
		RoomAttr roomAttr = new RoomAttr();
		os.readClass(roomAttr);

		// Only exec_type 3 changes the held room, but the sink is notified for every type.
		if (3 == exec_type){
			UpdateConfroom(opid, roomAttr);
		}

		if (mBusiEventSink != null) {
			byte[] btbuf = new byte[10240];
			MSProtoBuffer is = new MSProtoBuffer(btbuf, btbuf.length, false);
			is.writeShort((short) 0);
			is.writeInt(roomid);
			is.writeLong(opid);
			is.writeClass(roomAttr);
			mBusiEventSink.OnBusievent(
					45502,
					is.tell(), btbuf);
		}

		return 0;
	}
	
	int UpdateConfroom(long opid, RoomAttr roomattr) {
		// The room is looked up by the id inside roomattr, not the id at the head of the PDU;
		// -5494 is returned when the lookup gives null or the update throws.
		int roomid = roomattr.getRoomId();
		int ret = -5494;
		try {
			ConfRoom lproom = getConfRoom(roomid);
			try {
				if (lproom != null) {
					ret = lproom.OnUpdate(opid,roomattr);
				}
			} finally {
				releaseConfRoom(roomid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * @fn
	 * @param handle INetNioPoint句柄
	 * @param conntype 连接类型
	 * @param connindex  连接下标
	 * @param mbOnSend 网络是否允许发送
	 * @return 
	 * @brief 发送允许被调用。
	 */
	public int OnSend(short handle, char conntype,
			short connindex, boolean mbOnSend) {
		// Forwards the send permission to the held room, if any, and always returns 0.
		if(mConfRoom != null) {
			mConfRoom.OnSend(handle, conntype, connindex,
					mbOnSend);
		}
		return 0;
	}
	
	public int OnDisconnect(INetNioPoint netPoint) {
		// Gives -5494 when no room is held; otherwise it gives the room's own result for the
		// point's id, connection type, index and handle.
		int ret = -5494;
		mLockerRoom.lock();
		try {
			if (mConfRoom != null) {
				ret = mConfRoom.OnDisconnect(netPoint.getID(),
						netPoint.getConnType(), netPoint.getIndex(),
						netPoint.getHandle());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLockerRoom.unlock();
		}
		return ret;
	}
	
	/**
	 * @fn
	 * @param handle INetNioPoint句柄
	 * @param pdu 协议数据体，包含协议头。
	 * @param len 协议长度
	 * @return 成功返回0 ，否则返回错误码
	 * @brief 得到所有会议室属性（含会议室成员）协议处理。
	 */
	private int OnGetRoomListRsp(short handle, byte[] pdu, int len) {
		MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
		short sResult = os.readShort();
		// The int that follows the result is skipped before the room list begins.
		os.readInt();

		LinkedList<RoomAttr> listRoomattr = new LinkedList<RoomAttr>();
		// Reads RoomAttr records until the buffer is used up; an empty list still sends the
		// result, with a count of 0.
		while (os.getUnusedSize() > 0) {
			RoomAttr roomAttr = new RoomAttr();
			os.readClass(roomAttr);
			listRoomattr.add(roomAttr);
		}

		if (mBusiEventSink != null) {
			byte[] btBuf = new byte[655310];
			MSProtoBuffer os2 = new MSProtoBuffer(btBuf, btBuf.length, false);
			os2.writeShort(sResult);
			os2.writeLength(listRoomattr.size());
			for(RoomAttr ra : listRoomattr) {
				os2.writeClass(ra);
			}
			mBusiEventSink.OnBusievent(
					45505,
					os2.tell(), btBuf);
		}
		return 0;
	}
	
	/**
	 * @fn
	 * @param handle INetNioPoint句柄
	 * @param pdu 协议数据体，包含协议头。
	 * @param len 协议长度
	 * @return 成功返回0 ，否则返回错误码
	 * @brief 用户申请加入会议室协议处理。
	 */
	private int OnJoinConfroomRsp(short handle, byte[] pdu, int len) {
		int ret;
		if (mCltNetMgr == null) {
			// Without a net manager no point can be looked up, so -5536 is returned and no event
			// is sent.
			ret = -5536;
		} else {
			MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
			int roomid = os.readInt();
			short sResult = os.readShort();
			long id = os.readLong();
			String strNickName = os.readString(false);
			
			RoomAttr roomAttr = new RoomAttr();

			INetNioPoint netPoint = mCltNetMgr
					.getNetNioPoint(handle);
			// 命令流连接
			boolean bCommandconntype = netPoint.getConnType() == '\0';

			// A non-zero server result is passed back as it is, and the room is not touched.
			ret = sResult;
			if (sResult == 0) {
				if (bCommandconntype) {
					os.readClass(roomAttr);
					netPoint.setID(id);
				}

				assert (mCltNetMgr.getUserid() == id);

				// From here on, -5494 stands unless the room handles the join; an exception inside
				// the room leaves it in place.
				ret = -5494;

				ConfRoom lproom = getConfRoom(roomid);
				try {
					if (lproom != null) {
						try {
							if (bCommandconntype) {
								// The room receives the new attributes before the join result, so
								// it handles the join against the latest state.
								lproom.OnUpdate(0,roomAttr);
							}
							ret = lproom.OnJoinConfroomRsp(netPoint, id);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} finally {
					releaseConfRoom(roomid);
				}
				// Returns the point obtained from getNetNioPoint above.
				mCltNetMgr.releaseNetNioPoint(handle);
			}
			if (bCommandconntype && mBusiEventSink != null) {
				byte[] btBuf = new byte[8 * 1024];
				MSProtoBuffer os2 = new MSProtoBuffer(btBuf, btBuf.length, false);
				os2.writeInt(roomid);
				// The event carries the final ret narrowed to a short, so a join the room accepts
				// reports the room's result and a missing room reports -5494.
				os2.writeShort((short)ret);
				os2.writeLong(id);
				os2.writeString(strNickName, false);

				mBusiEventSink.OnBusievent(
						45200, os2.tell(),
						btBuf);
			}
		}
		return ret;
	}
}
