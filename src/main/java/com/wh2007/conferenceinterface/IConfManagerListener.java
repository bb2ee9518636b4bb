package com.wh2007.conferenceinterface;

/**
 * Receives conference events. datalen gives the number of valid bytes in data.
 */
public interface IConfManagerListener {
	/**
	 * @fn
	 * @param data  数据
	 * @return
	 * @brief 回调事件
	 */
	public int OnConfevent(
			/** in 事件id */
			int eventid,
			/** in 数据长度 */
			int datalen,
			/** in 数据  */
			byte[] data);
}
