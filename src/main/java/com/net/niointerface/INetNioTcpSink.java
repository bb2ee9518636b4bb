/*
 * Callbacks from the TCP manager to the upper layer, keyed by point handle. They report a connect
 * or a failed connect after the handshake, each reassembled protocol body, send readiness, a close
 * with its reason, and the batch of speed-test results.
 */
package com.net.niointerface;

import java.net.InetSocketAddress;
import java.util.ArrayList;

/**
 * TCP 管理器向上层（ClientNetMgr）的回调
 */
public interface INetNioTcpSink {
	/** 握手 259 完成 */
	public int OnConnect(short npHandle, InetSocketAddress peerAddr);

	public int OnConnectfailed(short npHandle, int nErrCode);

	/** pdu 为去掉帧头并已合并分包的协议体 */
	public int OnHandlepdu(short npHandle, short cmd, byte[] pdu, int len);

	public int OnSend(short handle, char connType, short connIndex, boolean mbOnSend);

	public int OnClose(short handle, int reason);

	public int OnNetTestresults(ArrayList<NetTestResult> results);
}
