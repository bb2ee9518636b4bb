/*
 * Callbacks a connection point raises toward its manager, each keyed by the point's handle. One
 * set covers connect, received-frame, send and error events for ordinary links, and a parallel set
 * covers the network speed-test links.
 */
package com.net.niointerface;

import java.net.InetSocketAddress;

/**
 * 连接点事件回调（NetNioPoint -> NetNioTcpMgr），含网络测速连接的事件
 */
public interface INetNioSink {
	public int OnConnect(int nErrcode, InetSocketAddress peerAddr, short handle);

	/** buf 为完整帧（含 4 字节帧头），pdulen 为帧长度字段 */
	public int OnRecv(int nErrcode, byte[] buf, int len, short handle, short cmd, int pdulen);

	public int OnSend(int nErrcode, short handle);

	public int OnError(int nErrcode, short handle);

	public int OnNettestConnect(short handle, InetSocketAddress peerAddr);

	public int OnNettestConnectfailed(int nErrcode, short handle);

	public int OnNettestSend(int nErrcode, short handle);

	public int OnNettestRecv(short handle, short cmd, byte[] pdu, int len);

	public int OnNettestError(int nErrcode, short handle);
}
