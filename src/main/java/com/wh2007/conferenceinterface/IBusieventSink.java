package com.wh2007.conferenceinterface;

/**
 * Receives business events from ConfHall. Only the first len bytes of btBuf are meaningful.
 */
public interface IBusieventSink {

	public int OnBusievent(
		/** in 事件ID */
		int eventid,
		/** in 附加数据长度 */
		int len,
		/** in 附加数据 */
		byte[]btBuf);
}
