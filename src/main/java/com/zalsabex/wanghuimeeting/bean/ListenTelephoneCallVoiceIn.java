/*
 * Lets a phone-call listener close voice and reopen it afterwards.
 */
package com.zalsabex.wanghuimeeting.bean;

public interface ListenTelephoneCallVoiceIn {
	public void AutomaticllyCloseVoice();
	
	public void AutomaticllyOpenVoice();
}
