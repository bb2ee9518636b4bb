/*
 * Holds one meeting attendee's id, name and icon codes for identity, audio and chat, plus a list
 * of video icon codes, with -1 meaning no icon is set. The copy constructor gives an instance
 * whose video list can change without touching the source's list.
 */
package com.zalsabex.wanghuimeeting.include;

import java.util.ArrayList;

public class AttendeeIcon {

	/**
	 * 参会者ID
	 */
	public long id = 0;

	/**
	 * 参会者身份图标，如：host_logo、asst_logo、pres_logo、anon_logo
	 */
	public short iconIdentity = -1;

	/**
	 * 参会者音频图标，如：audiomuted_logo、message_mute_logo
	 */
	public short iconAudio = -1;

	/**
	 * 参会者聊天图标，如：chatdisable_logo
	 */
	public short iconChat = -1;

	/**
	 * 参会者名称
	 */
	public String friendName = "";

	/**
	 * 参会者视频图标
	 */
	public ArrayList<Short> arrIconVideo;

	public AttendeeIcon() {

		this.arrIconVideo = new ArrayList<Short>();

		this.id = 0;
		this.iconIdentity = -1;
		this.iconAudio = -1;
		this.iconChat = -1;
		this.friendName = "";
	}

	/**
	 * Throws NullPointerException if attIcon, its friendName or its video list is null.
	 */
	public AttendeeIcon( AttendeeIcon attIcon ) {

		this.arrIconVideo = new ArrayList<Short>();

		this.id = attIcon.id;
		this.iconIdentity = attIcon.iconIdentity;
		this.iconAudio = attIcon.iconAudio;
		this.iconChat = attIcon.iconChat;
		this.friendName = new String(attIcon.friendName);

		this.arrIconVideo.addAll(attIcon.arrIconVideo);
	}
}
