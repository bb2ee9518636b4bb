/*
 * Short icon-state codes for attendees, grouped by hundreds: identity 1 to 4, video 101 to 104,
 * audio 201 to 208, chat 301 and 302, friend name 401, with -1 outside every group.
 */
package com.base.include;

public class AttenderIconType {
	public static final short Icon_Unkown=-1;
	//IconIdentity
	public static final short IconIdentity_SystemAdmin=1;
	public static final short IconIdentity_Admin=2;
	public static final short IconIdentity_TemporaryAdmin=3;
	public static final short IconIdentity_NormalUser=4;
	//IconVideo
	public static final short IconVideo_ForbidAndBrowse=101; 
	public static final short IconVideo_ForbidAndNotBrowse=102;
	public static final short IconVideo_OpenAndBrowse=103;
	public static final short IconVideo_OpenAndNotBrowse=104;		
	//IconAutio
	public static final short IconAduio_MuteAndSpeaker=201;
	public static final short IconAduio_MuteAndNotSpeaker=202;
	public static final short IconAduio_NotMuteAndSpeaker=203;
	public static final short IconAduio_NotMuteAndNotSpeaker=204;
	public static final short IconAduio_WaitForDeal=205;
	public static final short IconAduio_Speaking=206;
	public static final short IconAduio_Chat=207;//私聊
	public static final short IconAduio_Chat_Forbiden=208;//取消私聊
	
	public static final short IconChat_Forbid=301;//取消公聊
	public static final short IconChat_NotForbid=302;//允许公聊
	
	//好友昵称
	public static final short IconFriendName = 401;
	
	
}
