/*
 * Integer event IDs, mostly built as offsets from base constants so related events fall in numeric
 * ranges: 45000 to 45013, 45200 to 45310, 45500 to 45513, whiteboard 45601 to 45628, voting 45802
 * to 45808, 47001 to 47003, and fixed IDs from 65000 to 65535. Declaration order does not follow
 * value order, so a new ID must be checked against every existing value, not just its neighbours.
 */
package com.base.include;

public class WHMessageEvent {
	/**
	 * Fixed at 65000 rather than derived from a base, so it sits above every offset range.
	 */
	public static final  int msgevent_RelayProtocol=65000;	
	/**
	 * Lower bound of the general range; msgevent_Connect aliases it, so both equal 45000.
	 */
	public static final  int msgevent_Min=45000;
		public static final int msgevent_Connect=msgevent_Min;
		/**
		 * Offset 1 is unused; this group is 45000, then 45002 to 45013.
		 */
		public static final int msgevent_Authenticated=msgevent_Connect+2;
		public static final int msgevent_Disconnect=msgevent_Connect+3;
		public static final int msgevent_Timer=msgevent_Connect+4;
		public static final int msgevent_Udptest=msgevent_Connect+5;
		public static final int msgevent_Tcptest=msgevent_Connect+6;
		public static final int msgevent_ReconnectIfNeeded=msgevent_Connect+7;
		public static final int msgevent_SrvConnectState=msgevent_Connect+8;
		public static final int msgevent_SrvConnect=msgevent_Connect+9;
		public static final int msgevent_SrvDisconnect=msgevent_Connect+10;
		public static final int msgevent_NetSpeedResults=msgevent_Connect+11;
		public static final int msgevent_AuthenticatedOK=msgevent_Connect+12;
		public static final int msgevent_SrvTime=msgevent_Connect+13;
		
		/**
		 * This group starts at offset 200 (45200). Offsets 200 to 307 are each used once, 308 and
		 * 309 are unused, and 310 is msgevent_SysCmdInfo.
		 */
		public static final int msgevent_JoinConfroom=msgevent_Connect+200;
		public static final int msgevent_LeaveConfroom=msgevent_Connect+201;
		public static final int msgevent_AddAttender=msgevent_Connect+202;
		public static final int msgevent_Attenderlist=msgevent_Connect+203;
		public static final int msgevent_Queryvideo=msgevent_Connect+204;
		public static final int msgevent_UpdateAttender=msgevent_Connect+205;
		/**
		 * Release request and response take consecutive offsets 206 and 207.
		 */
		public static final int msgevent_ReleasevideoReq=msgevent_Connect+206;
		public static final int msgevent_ReleasevideoRsp=msgevent_Connect+207;
		public static final int msgevent_AddSession=msgevent_Connect+208;
		public static final int msgevent_RemoveSession=msgevent_Connect+209;
		public static final int msgevent_OnSend=msgevent_Connect+210;
		public static final int msgevent_SomebodyQueryvideo=msgevent_Connect+211;
		public static final int msgevent_RecvVideodata=msgevent_Connect+212;
		public static final int msgevent_RecvAudiodata=msgevent_Connect+213;
		public static final int msgevent_UploadVideodata=msgevent_Connect+214;
		public static final int msgevent_UploadAudiodata=msgevent_Connect+215;
		public static final int msgevent_GetSessiondata=msgevent_Connect+216;
		public static final int msgevent_TryMakeaspeaker=msgevent_Connect+217;
		public static final int msgevent_Cancelspeaker=msgevent_Connect+218;
		public static final int msgevent_AttenderlistClick=msgevent_Connect+219;
		/**
		 * Declared before offset 220 but valued 221; neighbours here are often listed out of
		 * numeric order, so read the offsets rather than the layout.
		 */
		public static final int msgevent_GetVideoResolution=msgevent_Connect+221;
		public static final int msgevent_RotateVideo=msgevent_Connect+220;
		
		/**
		 * Get and set pairs use even then odd offsets: 222 get and 223 set for vcap info, 224 get
		 * and 225 set for audio info.
		 */
		public static final int msgevent_SetVcapInfo=msgevent_Connect+223;
		public static final int msgevent_GetVcapInfo=msgevent_Connect+222;
		public static final int msgevent_SetAudioInfo=msgevent_Connect+225;
		public static final int msgevent_GetAudioInfo=msgevent_Connect+224;
		/**
		 * This request and response take 226 and 227; the second AV info pair sits at 262 and 263.
		 */
		public static final int msgevent_GetAVInfoallReq=msgevent_Connect+226;
		public static final int msgevent_GetAVInfoallRsp=msgevent_Connect+227;
		
		public static final int msgevent_UpdateIcoState=msgevent_Connect+228;
		public static final int msgevent_SendChatmsgInfo=msgevent_Connect+229;
		public static final int msgevent_Attendersetsel=msgevent_Connect+230;
		public static final int msgevent_OutputSysmsg=msgevent_Connect+231;
		public static final int msgevent_SysKeydown=msgevent_Connect+232;
		public static final int msgevent_Mousewheel=msgevent_Connect+233;
		public static final int msgevent_Mediaevent=msgevent_Connect+234;
		public static final int msgevent_TryPlaymediafile=msgevent_Connect+235;
		public static final int msgevent_StopPlaymediafile=msgevent_Connect+236;
		public static final int msgevent_SetMediastate=msgevent_Connect+237;
		public static final int msgevent_GetMediastate=msgevent_Connect+238;
		public static final int msgevent_SetMediavolume=msgevent_Connect+239;
		public static final int msgevent_TryMakeascrsharer=msgevent_Connect+240;
		public static final int msgevent_Cancelscrsharer=msgevent_Connect+241;
		public static final int msgevent_RecvScrsharedata=msgevent_Connect+242;
		public static final int msgevent_SetScrfilltype=msgevent_Connect+243;
		public static final int msgevent_Flux=msgevent_Connect+244;
		/**
		 * Offsets 245 to 249 are declared in reverse: msgevent_RecvScrctrldata is 45245 and
		 * msgevent_CancelRemotectrl 45249.
		 */
		public static final int msgevent_ApplyRemotectrl=msgevent_Connect+248;//applyexclusivecontrol;
		public static final int msgevent_CancelRemotectrl=msgevent_Connect+249;//cancelexclusivecontrol;
		public static final int msgevent_Keyboard=msgevent_Connect+247;//keyboard;
		public static final int msgevent_DataviewIsfocus=msgevent_Connect+246;
		public static final int msgevent_RecvScrctrldata=msgevent_Connect+245;
		/**
		 * Offsets 266 to 269 are declared as 268, 269, 266, 267.
		 */
		public static final int msgevent_Floatwin=msgevent_Connect+268;//floatwin
		public static final int msgevent_Embedwin=msgevent_Connect+269;//embedwin
		public static final int msgevent_DisplayFullscr=msgevent_Connect+266;//displayfullscreen
		public static final int msgevent_Exitfullscr=msgevent_Connect+267;//exitfullscreen
		
		public static final int msgevent_MainfrmNCActivate=msgevent_Connect+250;
		
		public static final int msgevent_PrepareExit=msgevent_Connect+251;
		public static final int msgevent_ScrctrlAction=msgevent_Connect+252;
		public static final int msgevent_StartProcess=msgevent_Connect+254;
		public static final int msgevent_ShowEchoCancelDlg=msgevent_Connect+255;
		/**
		 * Offsets 256 to 258 hold the AEC get request, get response and set, in that order.
		 */
		public static final int msgevent_GetAecReq=msgevent_Connect+256;
		public static final int msgevent_GetAecRsp=msgevent_Connect+257;
		public static final int msgevent_SetAec=msgevent_Connect+258;
		public static final int msgevent_GetAVInfoReq2=msgevent_Connect+262;
		public static final int msgevent_GetAVInfoRsp2=msgevent_Connect+263;
		public static final int msgevent_SetMicrophoneOnOff=msgevent_Connect+259;
		public static final int msgevent_SetVoiceOnOff=msgevent_Connect+260;
		public static final int msgevent_Mediaplayerinfo=msgevent_Connect+253;
		public static final int msgevent_UpdateUserstatus=msgevent_Connect+261;
		/**
		 * These four use fixed values 65531 to 65534, outside the offset scheme; 65533 belongs to
		 * msgevent_tips below.
		 */
		public static final int msgevent_InitializeIntf=65531;
		public static final int msgevent_SetAttendermenu=65532;
		public static final int msgevent_SetRoomintf=65534;
		public static final int msgevent_tips=65533;
		/**
		 * Offsets 265 and 264 follow the AV info pair at 262 and 263.
		 */
		public static final int msgevent_SetCapvolHwnd=msgevent_Connect+265;
		public static final int msgevent_SetSndcardId=msgevent_Connect+264;
		
		/**
		 * Offsets 296 to 301 are declared here in descending order; msgevent_SrvClusterInfo is the
		 * highest, 45301.
		 */
		public static final int msgevent_SrvClusterInfo=msgevent_Connect+301;
		public static final int msgevent_SrvPushCommand=msgevent_Connect+300;
		public static final int msgevent_SyncStatus=msgevent_Connect+297;
		public static final int msgevent_ConfctrlNotStarted=msgevent_Connect+296;
		
		public static final int msgevent_IsHoldVideo=msgevent_Connect+298;
		
		/**
		 * Data sync uses 276 and 277, next to the recording pair at 274 and 275 declared further
		 * down.
		 */
		public static final int msgevent_DataSync_Data=msgevent_Connect+277;
		public static final int msgevent_OperDataSync=msgevent_Connect+276;
		public static final int msgevent_CancelAllSpeakers=msgevent_Connect+299;//取消全体发言
					
		/**
		 * This block holds offsets 270 to 295 except 273, 276 to 278 and 286, which are declared
		 * elsewhere in the class.
		 */
		public static final int msgevent_FullscrVideo=msgevent_Connect+279;//全屏幕显示视频
		public static final int msgevent_GrantTemporaryAdmin=msgevent_Connect+280;//"设置、取消为临时管理员"
		public static final int msgevent_UpdateFriendName=msgevent_Connect+281;//修改好友名称
		public static final int msgevent_UpdateUseridentity=msgevent_Connect+282;//修改用户身份
		public static final int msgevent_ChangeAttendersCnt=msgevent_Connect+283;//增加、或减少参与者的数量
		public static final int msgevent_OpenMediafileState=msgevent_Connect+287;//打开文档的状态
		public static final int msgevent_Quit=msgevent_Connect+285;//退出
		public static final int msgevent_SelRoomId=msgevent_Connect+284;//选择房间ID登录
		public static final int msgevent_GobackLoginUI=msgevent_Connect+288;//返回登录界面
		public static final int msgevent_StartRecord=msgevent_Connect+274;//开始录制
		public static final int msgevent_StopRecord=msgevent_Connect+275;//停止录制
		public static final int msgevent_LocalshareScr=msgevent_Connect+293;//本地桌面共享
		public static final int msgevent_LocalshareWbd=msgevent_Connect+294;//本地白板共享
		public static final int msgevent_LocalshareMediafile=msgevent_Connect+295;//本地多媒体共享	
		public static final int msgevent_DeviceChange=msgevent_Connect+292;//设备改变
		public static final int msgevent_WaitingJoinRoom=msgevent_Connect+291;//等待加入房间
		public static final int msgevent_NotifyModFriendName=msgevent_Connect+289;//通知好友修改好友名称
		public static final int msgevent_NotifyModLoginPwd=msgevent_Connect+290;//通知好友修改登录密码	
		public static final int msgevent_VolumeChanged=msgevent_Connect+272;//音量改变
		public static final int msgevent_ReplyConnection=msgevent_Connect+271;//应答连接
		public static final int msgevent_ApplyConnection=msgevent_Connect+270;//申请连接
		/**
		 * Offsets 500 to 513 give 45500 to 45513, each used once, below the whiteboard base of
		 * 45600.
		 */
		public static final int msgevent_UpdateRoomAdmin=msgevent_Connect+504;//修改房间管理员信息	
		public static final int msgevent_UpdateRoomAttr=msgevent_Connect+502;//更新房间属性
		public static final int msgevent_DeleteRoom=msgevent_Connect+503;//删除房间
		public static final int msgevent_SrvTestspeed=msgevent_Connect+511;//服务器速度测试	
		public static final int msgevent_GetRoomAttr=msgevent_Connect+501;//获取房间属性
		public static final int msgevent_UserAccessRec=msgevent_Connect+500;//获取房间用户管理员信息
		public static final int msgevent_UserAccessRec1=msgevent_Connect+513;//获取好友列表用户信息
		public static final int msgevent_UserHasBeenForbidden=msgevent_Connect+508;//自己被禁止登录
		public static final int msgevent_UserHasBeenDeleted=msgevent_Connect+507;//自己已经被删除，重新登录	
		public static final int msgevent_UpdateUserInfo=msgevent_Connect+506;//更新好友列表用户信息	
		public static final int msgevent_GetRoomAttrSimpleList=msgevent_Connect+505;//获取房间用户信息列表
		public static final int msgevent_RequestAConnection=msgevent_Connect+509;//申请一个连接
		public static final int msgevent_ReleaseAConnection=msgevent_Connect+510;//释放一个连接
		public static final int msgevent_ModifyLoginPwd=msgevent_Connect+512;//修改登录密码	
			
		/**
		 * Offset 2000 plus 1 to 3 gives 47001 to 47003, above every group except the fixed IDs
		 * from 65000.
		 */
		public static final int msgevent_SessionStatus=msgevent_Connect+2000+1;
		public static final int msgevent_VolumeShow=msgevent_Connect+2000+2;//音量 显示
		public static final int msgevent_VolumeEnough=msgevent_Connect+2000+3;//音量 充足
		/**
		 * Based on msgevent_Min instead of msgevent_Connect, but the two are equal, so this is
		 * 45302 and msgevent_VLoopCommand is 45303.
		 */
		public static final int msgevent_SwitchSrv	=msgevent_Min+302;//集群切换服务器
		public static final int msgevent_VLoopCommand=msgevent_Min+303;//增加循环配置
	
		/**
		 * Offsets from msgevent_SwitchSrv give 45304, 45305 and 45306, continuing after
		 * msgevent_VLoopCommand.
		 */
		public static final int msgevent_SetSubtitles=msgevent_SwitchSrv+3;//字幕
   		public static final int msgevent_IsBindVideo=msgevent_SwitchSrv+2;
		public static final int msgevent_ReloadAudioInfo=msgevent_SwitchSrv+4; //警告音量
		
		/**
		 * 45307 follows those offsets; 45308 and 45309 are unused before msgevent_SysCmdInfo at
		 * 45310.
		 */
		public static final int msgevent_ShowSubtitlesDLG=msgevent_Connect+307;
		public static final int msgevent_SysCmdInfo=msgevent_Connect+310;
		
		/**
		 * Offsets 286 and 278 fill values skipped in the block above.
		 */
		public static final int msgevent_ApplyTemporaryAdmin=msgevent_Connect+286;//申请临时管理员
		public static final int msgevent_CancelWaiting=msgevent_Connect+278;//取消正在等待
		
		//白板
		public static final  int msgevent_WbdMin=45600;
		public static final int msgevent_ParseDoc=msgevent_WbdMin+1;
		public static final int msgevent_PraseDocCompleted=msgevent_WbdMin+2;
		public static final int msgevent_DelDoc=msgevent_WbdMin+3;
		public static final int msgevent_Docdata=msgevent_WbdMin+4;
		public static final int msgevent_CreateDoc=msgevent_WbdMin+5;
		public static final int msgevent_SetRenderWnd=msgevent_WbdMin+6;
		public static final int msgevent_SetCurselSession=msgevent_WbdMin+7;
		public static final int msgevent_CheckDocdata=msgevent_WbdMin+8;
		public static final int msgevent_CheckWbdItem=msgevent_WbdMin+10;
		/**
		 * Offsets 21 to 24, 45621 to 45624, hold this and the three remote variants ending in 2.
		 */
		public static final int msgevent_CreateDoc2=msgevent_WbdMin+21;//ipad创建DOC
		
		/**
		 * Offsets 9 to 20 are declared out of order; the local and remote add, modify, delete and
		 * fill pairs use 12 to 19.
		 */
		public static final int msgevent_DocProgress=msgevent_WbdMin+9;
		public static final int msgevent_WbdItemData=msgevent_WbdMin+11;
		public static final int msgevent_WbdLoaclAddItem=msgevent_WbdMin+12;
		public static final int msgevent_WbdRemoteAddItem=msgevent_WbdMin+13;
		public static final int msgevent_WbdRemoteAddItem2=msgevent_WbdMin+22;
		public static final int msgevent_WbdLocalDelItem=msgevent_WbdMin+16;
		public static final int msgevent_WbdRemoteDelItem=msgevent_WbdMin+17;
		public static final int msgevent_WbdRemoteDelItem2=msgevent_WbdMin+24;
		public static final int msgevent_WbdLocalModItem=msgevent_WbdMin+14;
		public static final int msgevent_WbdRemoteModItem=msgevent_WbdMin+15;
		public static final int msgevent_WbdRemoteModItem2=msgevent_WbdMin+23;
		public static final int msgevent_WbdLocalFillItem=msgevent_WbdMin+18;
		public static final int msgevent_WbdRemoteFillItem=msgevent_WbdMin+19;
		/**
		 * Extend-data events use 26 to 28, after msgevent_DelTempPDF at 25.
		 */
		public static final int msgevent_WbdLocalModExtendData=msgevent_WbdMin+26;
		public static final int msgevent_WbdRemoteModExtendData=msgevent_WbdMin+27;
		public static final int msgevent_WbdRemoteModExtendData2=msgevent_WbdMin+28;
		
		public static final int msgevent_DelTempPDF=msgevent_WbdMin+25;
		/**
		 * Derived from msgevent_Connect, so its value is 45273, below msgevent_WbdMin rather than
		 * within 45601 to 45628.
		 */
		public static final int msgevent_WbdSetBKColor=msgevent_Connect+273;
		public static final int msgevent_WbdDelItem=msgevent_WbdMin+20;
		
		/**
		 * Upper bound of the whiteboard range; msgevent_VoteMin takes the next value, 45801.
		 */
		public static final  int msgevent_WbdMax=45800;
		
		//同步语音投票		
		public static final  int msgevent_VoteMin=45801;
		public static final int msgevent_VoteNewTopic=msgevent_VoteMin+1;
		public static final int msgevent_VoteDelTopic=msgevent_VoteMin+2;
		public static final int msgevent_VoteModTopic=msgevent_VoteMin+3;
		public static final int msgevent_VoteFinalResult=msgevent_VoteMin+4;
		public static final int msgevent_VoteLiveResult=msgevent_VoteMin+5;
		public static final int msgevent_VoteStartVoting=msgevent_VoteMin+6;
		public static final int msgevent_VoteStopVoting=msgevent_VoteMin+7;
		public static final  int msgevent_VoteMax=45899;	
		
		/**
		 * This and msgevent_Reserved both equal 65535, so they cannot be told apart by value.
		 */
		public static final int msgevent_Max=65535;
		public static final int msgevent_Reserved=65535;	
}
