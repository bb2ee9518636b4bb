/*
 * Callback through which chat screens send one message and read the stored message history.
 */
package com.zalsabex.wanghuimeeting.bean;

import com.zalsabex.wanghuimeeting.model.ChatMsgModel;

import java.util.LinkedList;

public interface ChatMsgCallback {

	public void sendChatMsg(ChatMsgModel msgModel);

	public LinkedList<ChatMsgModel> getHistoryMsgs();
}
