package com.wh2007.conferenceinterface;

import com.base.include.FrameAttribute;
import com.base.include.protobuffer.Attender;
import com.wh2007.conference.ClientNetMgr;

/**
 * Room-level API for protocol callbacks, sending on a given connection by type, handle and index,
 * and per-user video requests.
 */
public interface IConfRoom {
	
	/**
	 * @fn
	 * @param callevent
	 * @param pdu
	 * @param len
	 * @return
	 * @brief 回调返回控制
	 */
	public int OnCallback(
			/** in callbackevent 事件ID */
			int callevent, 
			/** in pdu 数据体 */
			byte[]pdu, 
			/** in len 长度 */
			int len) ;
	
	/**
	 * @fn 
	 * @return
	 * @brief  获取房间号
	 */
	public int getRoomID();
	
	/**
	 * @fn 
	 * @return
	 * @brief  获取创建者的id
	 */
	public long getOwnerID();
	
	/**
	 * @fn 
	 * @param conntype  在线连接类型
	 * @param handle 网络句柄
	 * @param connindex 连接index
	 * @param pdu  网络数据
	 * @param pdusize  数据长度
	 * @return
	 * @brief  发送数据
	 */
	public int sendpdu(
			/** in conntype 网络类型 */
			char conntype, 
			/** in handle 网络句柄 */
			short handle, 
			/** in connindex 连接index */
			short connindex, 
			/** in pdu 网络数据 */
			byte[] pdu, 
			/** in pdusize 数据长度 */
			int pdusize,
			boolean urgent);
	
	/**
	 * @fn 控制命令流索取用户共享、视频屏幕 
	 * @return
	 * @brief 控制命令流 索取用户的共享、视频屏幕 
	 */
	public int queryVideo(
			/**{@inheritDoc} */
			long lUserid, 
			/**{@inheritDoc} */
			byte mediatype);
	
	/**
	 * This takes the same lUserid and mediatype pair as queryVideo.
	 */
	public int releaseVideo(
			/**{@inheritDoc} */
			long lUserid, 
			/**{@inheritDoc} */
			byte mediatype);
	
	/**
	 * @fn 
	 * @param  id 用户ID
	 * @return
	 * @brief  通过id获取用户对象
	 */
	public Attender getAttenderByID(
			/**{@inheritDoc} */
			long id);
	
	/**
	 * @fn 
	 * @param buf  视频数据
	 * @param buflen 数据长度
	 * @param conntype  在线连接类型
	 * @return
	 * @brief  发送视频数据
	 */
	public int sendVideoData(
			/**{@inheritDoc} */
			char conntype,
			/**{@inheritDoc} */
			short handle,
			/**{@inheritDoc} */
			short connindex,
			/**{@inheritDoc} */
			byte[] buf,
			/**{@inheritDoc} */
			int buflen,
			/**{@inheritDoc} */
			boolean confroom_track_undefine,
			/**{@inheritDoc} */
			FrameAttribute frame);
	
	public int sendPhotoData(
			/**{@inheritDoc} */
			byte[] photoBuf, 
			/**{@inheritDoc} */
			int photoBufSize,
			/**{@inheritDoc} */
			int type);
	
	/**
	 * This has the same signature as the setter ConfHall calls on its current room when the
	 * manager changes.
	 */
	public void setCltNetMgr(ClientNetMgr cltNetMgr);
	
}
