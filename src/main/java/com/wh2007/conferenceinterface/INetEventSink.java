package com.wh2007.conferenceinterface;

import com.net.niointerface.INetNioPoint;
import com.net.niointerface.NetTestResult;

import java.util.ArrayList;

/**
 * Network callbacks. Per the notes, INetNioPoint arguments must be released after use. The handle
 * parameters identify an INetNioPoint, and ConfHall's OnHandlepdu and OnSend share these
 * signatures.
 */
public interface INetEventSink {
	/**
	 * @fn OnDisconnect(INetNioPoint netpoint)
	 * @param netpoint 网络对象指针，使用完成后，需要释放
	 * @return 成功返回0，否则返回错误码。
	 * @brief 通知网络断开
	 */
	public int OnDisconnect(
			/**网络抽象操作点，支持扩展TCP协议，UDP协议，P2P协议。
			 * 
			 */
			INetNioPoint netpoint);
	
	/**
	 * @fn OnNetTestresults(ArrayList<NetTestResult> results)
	 * @param results 网络测速结果列表
	 * @return 成功返回0，否则返回错误码。
	 * @brief 通知网络测速结果
	 */
	public int OnNetTestresults(
			/**网络测速结果列表。
			 * 
			 */
			ArrayList<NetTestResult> results);
	
	/**
	 * @fn  int OnAuthenticated(INetNioPoint point, int err) 
	 * @param point 网络对象指针，使用完成后，需要释放
	 * @param err 错误码
	 * @return 成功返回0，否则返回错误码。
	 * @brief 通知认证结果。
	 */
	public int OnAuthenticated(
			/** in point INetNioPoint 实例*/
			INetNioPoint point,
			/** in err 错误码*/
			int err);
	
	/**
	 * @fn OnHandlepdu(short handle, short cmd, byte[]pdu, int pdusize)
	 * @param handle 网络句柄
	 * @param cmd 协议命令字
	 * @param pdu 协议数据体，包含协议头。
	 * @param pdusize 协议长度
	 * @return 成功返回0 ，否则返回错误码
	 * @brief 控制相关协议通知。
	 */
	public int OnHandlepdu(
			/** INetNioPoint 网络抽象操作句柄 */
			short handle,
			/** 协议命令码 */
			short cmd,
			/** pdu 数据 */
			byte[] pdu,
			/**pdu 数据长度 */
			int pdusize) ;
	
	/**
	 * @fn 
	 * @param handle 网络句柄
	 * @return
	 * @brief 允许发送
	 */
	public int OnSend(
			/**网络句柄 */
			short handle,
			/** conntype 网络连接类型 */
			char conntype,
			/** connindex 下标*/
			short connindex,
			/** mbOnsend */
			boolean mbOnsend);
	
}
