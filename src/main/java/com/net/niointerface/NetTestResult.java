/*
 * Plain per-server record of one network speed test, filled in field by field, with no behaviour
 * of its own.
 */
package com.net.niointerface;

/**
 * 网络测速结果
 */
public class NetTestResult {
	/** 服务器ID */
	public int id;
	public String dstip;
	public short tport;
	/** 发送包数 */
	public int sent;
	/** 丢包数 */
	public int lost;
	public long minimum;
	public long maximum;
	/** 平均速率（字节/秒） */
	public long average;
	/** 测速进行中暂存连接点句柄 */
	public long alltime;
}
