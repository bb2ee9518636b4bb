/*
 * Contract for one TCP connection point: the caller opens it toward ip:port with a type and index,
 * queues framed packets through send, and stops it. Handles and the key come from the handshake,
 * and a reference count sets how long the point lives.
 */
package com.net.niointerface;

/**
 * 网络连接点：一条 TCP 连接，按 (connType, index) 区分用途，引用计数管理生命周期
 */
public interface INetNioPoint {
	/** 连接 ip:port，连接后发送握手 258；成功返回 0 */
	public int open(String ip, int port, char connType, short connIndex);

	/** 把已组好帧头的数据放入发送队列 */
	public int send(short cmd, byte[] data, int len, boolean arrivedIfUdp);

	public void stopPoint();

	public short getHandle();

	/** 服务器在 259 中分配的对端句柄 */
	public short getPeerHandle();

	public char getConnType();

	public short getIndex();

	/** 服务器在 259 中下发的随机密钥 */
	public long getRandkey();

	public long getID();

	public void setID(long id);

	public String getPeerip();

	public int addRef();

	public int releaseRef();

	public int getRef();
}
