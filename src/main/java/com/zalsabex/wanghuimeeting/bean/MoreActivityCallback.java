/*
 * Lets another screen push a changed friend name, voice and video permission values, or a meeting
 * mode update.
 */
package com.zalsabex.wanghuimeeting.bean;

public interface MoreActivityCallback {
	public void updateFriendName(String userName);

	public void updateVoiceAndVideoState(int allowedUp, int allowedOperate,
			byte isCollect);
	
	public void updateMeetingMode();
}
