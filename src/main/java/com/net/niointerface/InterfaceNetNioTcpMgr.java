/*
 * Manager that owns the pool of connection points. start configures it with port, count, buffer
 * sizes and the sink that receives events. After that, points are created, looked up and released
 * by handle, and data is sent by handle.
 */
package com.net.niointerface;

import com.wh2007.conferenceinterface.IConfClient;

import java.util.ArrayList;

/**
 * TCP 连接点管理器：创建/查找/释放连接点，收发协议包，网络测速
 */
public interface InterfaceNetNioTcpMgr {
	public void start(short tport, int tcount, int sendBufLen, int recvBufLen, INetNioTcpSink sink);

	public void stop();

	public INetNioPoint createPoint();

	/** 取得连接点并增加引用，用完须 releasePoint */
	public INetNioPoint getPoint(short handle);

	public void releasePoint(short handle);

	public boolean isValidPoint(short handle);

	public void closePoint(short handle);

	public int send(short npHandle, short cmd, byte[] buf, int len, boolean arrivedIfUdp);

	public int netTest(ArrayList<IConfClient.ServerIPInfo> servers, int sendMinLen, long duration);
}
