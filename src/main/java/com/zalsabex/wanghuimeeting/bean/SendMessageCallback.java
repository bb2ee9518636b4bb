/*
 * Host contract used by the chat input panel. The host sends text, stores and returns the chosen
 * receivers and takes the private flag. It can also receive the attendee list or scroll the chat
 * to the bottom.
 */
package com.zalsabex.wanghuimeeting.bean;

import com.base.include.protobuffer.Attender;
import com.zalsabex.wanghuimeeting.model.ReceiverModel;

import java.util.ArrayList;

public interface SendMessageCallback {
	public void sendChatMsg(String content);

	public void setReceivers(ArrayList<ReceiverModel> receivers);

	public ArrayList<ReceiverModel> getReceivers();

	public void setPrivate(boolean isPrivate);

	public void getAttenders(ArrayList<Attender> mAttenders);

	public void move2Bottom();
}
