/*
 * Receives requests to switch voice on or off automatically, tagged with an int source type.
 */
package com.zalsabex.wanghuimeeting.bean;

public interface ListenRadioChange {
	public void AutomaticSwitchVoice(boolean isOpen, int WhoType);
}
