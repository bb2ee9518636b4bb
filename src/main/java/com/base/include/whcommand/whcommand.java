/*
 * Defines numeric command codes as short values, grouped into bands. Small test and login codes
 * sit at 0 to 8, and packet and Conncss codes run from 0x00fe to 0x010f. Module bands bounded by
 * Min/Max pairs cover AV (3000–3999), Wbd (4000–4999), Scrshare (5000–5999), Center (7000–7999)
 * and Vote (8000–8999). A conference-room band sits at 303–381 and CapScr codes at 6000–6001.
 * Requests and responses mostly take consecutive values, sometimes followed by a Msg code.
 */
package com.base.include.whcommand;

public class whcommand
{

	/**
	 * Test codes 0 and 1 share their lowest value with cmd_Min and lie below every other band.
	 */
	public static final short cmd_TestReq					= 0;
	public static final short cmd_TestRsp					= 1;
	public static final short cmd_GenOnsend					= 2;//网关使用的，0xffff表示按体验快速包传输，0xeeee表示重传优先
	public static final short cmd_InnerTestReq				= 5;//网关使用的透传接口测试，要透传到媒体连接
	public static final short cmd_InnerTestRsp				= 6;//网关使用的透传接口测试的应答

	/**
	 * Login codes 7 and 8 sit in the low band next to the test codes, apart from the Conncss Auth
	 * codes at 0x0106 onward.
	 */
	public static final short cmd_UAuthReq					= 7;//用户登录
	public static final short cmd_UAuthRsp					= 8;//用户登录的应答


	//Conncss协议分配段
	public static final short cmd_ConnectReq				= 0x0102;	//连接请求
	/**
	 * Each Conncss response is its request plus one, so ConnectRsp 0x0103 answers ConnectReq
	 * 0x0102. The band runs from 0x0102 to 0x010f (258 to 271).
	 */
	public static final short cmd_ConnectRsp				= 0x0103;	//连接响应
	public static final short cmd_KeepliveReq				= 0x0104;	//保持连接请求
	public static final short cmd_KeepliveRsp				= 0x0105;	//保持连接响应
	public static final short cmd_AuthReq					= 0x0106;	//认证请求
	public static final short cmd_AuthRsp					= 0x0107;	//认证响应
	public static final short cmd_TestProtocolReq			= 0x0108;	//仅测试用
	public static final short cmd_TestProtocolRsp			= 0x0109;	//仅测试用
	/**
	 * Auth versions 2 to 4 keep the same pairing and extend the band without reusing 0x0106 and
	 * 0x0107.
	 */
	public static final short cmd_AuthReq2					= 0x010a;	//认证请求v2
	public static final short cmd_AuthRsp2					= 0x010b;	//认证响应v2
	public static final short cmd_AuthReq3					= 0x010c;	//认证请求v3
	public static final short cmd_AuthRsp3					= 0x010d;	//认证响应v3
	public static final short cmd_AuthReq4					= 0x010e;	//认证请求v4
	public static final short cmd_AuthRsp4					= 0x010f;	//认证响应v4

	/**
	 * Packet codes 0x0100 and 0x0101 (256, 257) sit just below the Conncss band. cmd_Subdatapkg
	 * 0x00fe and cmd_Reserved 0xff (254, 255) sit just below those, and all four fit in a short.
	 */
	public static final short	cmd_Udppackage				= 0x0100;//<封装好的包>
	public static final short	cmd_Udppackageack			= 0x0101;
	public static final short	cmd_Subdatapkg				= 0x00fe;  //<同一个用户连续合并打包发的的包
	public static final short	cmd_Reserved				= 0xff;

	//=======================================================================================================
	//**************************************会控的相关命令************************************************
	public static final short cmd_Min						= 0;
	/**
	 * 20000 still fits a signed short (maximum 32767), and every code declared here lies between
	 * cmd_Min and cmd_Max.
	 */
	public static final short cmd_Max						= 20000;

	//AV相关的协议分配段
	public static final short cmd_AV_mdl_Min				= 3000;

	/**
	 * cmd_Audiodata shares the value 3000 with cmd_AV_mdl_Min, so the band's lower bound is itself
	 * a command code.
	 */
	public static final short cmd_Audiodata					= 3000;//会控中的音频数据，包括音频帧和音频合成帧
	public static final short cmd_Videodata					= 3001;
	public static final short cmd_GetVSessiondata			= 3002;//向服务器请求会话数据
	public static final short cmd_AsessionlistReq			= 3003;//向服务器请求会话列表
	public static final short cmd_AsessionlistRsp			= 3004;//向服务器请求会话列表
	public static final short cmd_WakeAudiosession			= 3005;//音频会话唤醒请求
	public static final short cmd_VSessionBrowsing			= 3006;//视频会话浏览请求


	/**
	 * The AV band uses only 3000 to 3006 of its range.
	 */
	public static final short cmd_AV_mdl_Max				= 3999;


	//Wbd相关的协议分配段
	public static final short cmd_Wbd_mdl_Min				= 4000;

	/**
	 * Wbd codes start at 4001, one above cmd_Wbd_mdl_Min. The document pairs that follow run 4002
	 * to 4007, with even requests and odd responses.
	 */
	public static final short cmd_Wbddata					= 4001;

	public static final short cmd_NewDocReq					= 4002;
	public static final short cmd_NewDocRsp					= 4003;
	public static final short cmd_DelDocReq					= 4004;
	public static final short cmd_DelDocRsp					= 4005;
	public static final short cmd_GetDocReq					= 4006;
	public static final short cmd_GetDocRsp					= 4007;

	public static final short cmd_Wbd_mdl_Max				= 4999;


	//Share 相关的协议分配段
	public static final short cmd_Scrshare_mdl_Min			= 5000;

	/**
	 * Scrshare codes start at the band minimum 5000, and request/response pairs take consecutive
	 * values, e.g. ApplyctrlReq 5005 and ApplyctrlRsp 5006.
	 */
	public static final short cmd_ScrsessionReq				= 5000;//获取共享列表请求
	public static final short cmd_ScrsessionRsp				= 5001;//获取共享列表应答
	public static final short cmd_ScrsessionData			= 5002;//共享数据推送
	public static final short cmd_GetScrsessionData			= 5003; //客户端向服务器获取共享数据，解决私聊数据分发
	public static final short cmd_ScrctrlData				= 5004;//远程控制 非控制命令


	public static final short cmd_ApplyctrlReq				= 5005;//申请控制某会话，如果成功，则后续有控制命令
	public static final short cmd_ApplyctrlRsp				= 5006;//应答申请控制请求
	public static final short cmd_CancelctrlReq				= 5007;//取消控制某会话，如果成功，则后续有控制命令
	public static final short cmd_CancelctrlRsp				= 5008;//应答取消控制请求

	public static final short cmd_ScrctrlActionReq			= 5009;//远程控制 与鼠标键盘的操作
	public static final short cmd_ScrctrlActionRsp			= 5010;//远程控制 与鼠标键盘的操作的应答

	public static final short cmd_Scrshare_mdl_Max			= 5999;


	//CapScr 相关的协议分配段
	public static final short cmd_RecvCapscrData			= 6001;
	public static final short cmd_SetCapscrParameter		= 6000; //设置截屏参数，质量，频率

	//Center服务相关的协议分配段
	public static final short cmd_Center_mdl_Min			= 7000;

	/**
	 * Center requests before 7011 are odd, with each response one above. After the one-way code
	 * 7011, requests become even, from 7012/7013 to 7034/7035, well below cmd_Center_mdl_Max.
	 */
	public static final short cmd_CenterUserAuthInfoReq		= 7001;//ADMIN向中央服务器获取用户认证信息
	public static final short cmd_CenterUserAuthInfoRsp		= 7002;//中央服务器返回用户认证信息
	public static final short cmd_CenterAuthAuthReq			= 7003;//分配唯一ID，加入集群
	public static final short cmd_CenterAuthAuthRsp			= 7004;//应答
	public static final short cmd_CenterGetRoomAttrListReq	= 7005;//中央服务器获取当前会议列表请求
	public static final short cmd_CenterGetRoomAttrListRsp	= 7006;//中央服务器获取当前会议列表应答
	public static final short cmd_CenterGetRoomInfoReq		= 7007;//中央服务器获取当前会议信息请求
	public static final short cmd_CenterGetRoomInfoRsp		= 7008;//中央服务器获取当前会议信息应答
	public static final short cmd_CenterUpdateRoomInfoReq	= 7009;//中央服务器更新会议信息请求，增加、修改
	public static final short cmd_CenterUpdateRoomInfoRsp	= 7010;//中央服务器更新会议信息应答，增加、修改
	public static final short cmd_CenterManagerRoomInfo		= 7011;//中央服务器管理会控全局信息，单向，增加、修改，删除
	public static final short cmd_CenterUpdateAdminInfoReq	= 7012;//更新系统管理员声明请求
	public static final short cmd_CenterUpdateAdminInfoRsp	= 7013;//更新系统管理员声明应答
	public static final short cmd_CenterUpdateSysadminReq	= 7014;//更新系统管理员声明请求
	public static final short cmd_CenterUpdateSysadminRsp	= 7015;//更新系统管理员声明应答
	public static final short cmd_CenterUpdateUserInfoReq	= 7016;//更新白名单用户列表请求
	public static final short cmd_CenterUpdateUserInfoRsp	= 7017;//更新白名单用户列表应答
	public static final short cmd_CenterGetClusterInfoReq	= 7018;//获取集群信息 - conflist定时更新，总是同步真实状态负载等信息
	public static final short cmd_CenterGetClusterInfoRsp	= 7019;//获取集群信息
	public static final short cmd_CenterUpdateDefAttendReq	= 7020;//更新默认参加人员信息<docid, uid>
	public static final short cmd_CenterUpdateDefAttendRsp	= 7021;//更新默认参加人员信息
	public static final short cmd_CenterUserEnterReq		= 7022;
	public static final short cmd_CenterUserEnterRsp		= 7023;
	public static final short cmd_CenterUserLeaveReq		= 7024;
	public static final short cmd_CenterUserLeaveRsp		= 7025;
	public static final short cmd_CenterUpdateBusiInfoReq	= 7026;//多业务标识上报
	public static final short cmd_CenterUpdateBusiInfoRsp	= 7027;//多业务标识上报
	public static final short cmd_CenterGetBusiInfoReq		= 7028;//多业务标识上报
	public static final short cmd_CenterGetBusiInfoRsp		= 7029;//多业务标识上报

	public static final short cmd_CenterSysCmdInfoReq		= 7030;//SysCmd
	public static final short cmd_CenterSysCmdInfoRsp 		= 7031;//SysCmd
	public static final short cmd_CenterGetUniqueidReq		= 7032; //获取全局唯一会议ID
	public static final short cmd_CenterGetUniqueidRsp		= 7033; //获取全局唯一会议ID
	public static final short cmd_CenterUpdateOnlineReq		= 7034; //sip/rtmp上下线信息
	public static final short cmd_CenterUpdateOnlineRsp		= 7035; //sip/rtmp上下线信息

	public static final short cmd_Center_mdl_Max			= 7999;


	//Vote相关的协议分配段
	public static final short cmd_Vote_mdl_Min				= 8000;

	/**
	 * Vote codes 8001 to 8006 pair an odd request with the next even response.
	 */
	public static final short cmd_NewVoteReq				= 8001;
	public static final short cmd_NewVoteRsp				= 8002;
	public static final short cmd_DelVoteReq				= 8003;
	public static final short cmd_DelVoteRsp				= 8004;
	public static final short cmd_GetVoteReq				= 8005;
	public static final short cmd_GetVoteRsp				= 8006;

	public static final short cmd_Vote_mdl_Max				= 8999;


	//其他相关的协议分配段
	public static final short	 cmd_JoinConfroomReq		= 303;//加入会议，第一个字节是连接服务器的类型，其余的是数据
	public static final short	 cmd_JoinConfroomRsp		= 304;

	public static final short	 cmd_JoinConfroomMsg		= 305;

	public static final short 	 cmd_LeaveConfroomReq		= 306;//离开会议，第一个字节是连接服务器的类型，其余的是数据
	public static final short 	 cmd_LeaveConfroomRsp		= 307;

	public static final short 	 cmd_LeaveConfroomMsg		= 308;

	public static final short 	 cmd_AddAttenderReq			= 309;
	public static final short 	 cmd_AddAttenderRsp			= 310;

	public static final short 	 cmd_AddAttenderMsg			= 311;

	public static final short	 cmd_AttenderlistReq 		= 312;
	public static final short	 cmd_AttenderlistRsp 		= 313;

	public static final short	 cmd_AttenderlistMsg		= 314;

	public static final short 	 cmd_ApplyAudioReq			= 315;
	public static final short 	 cmd_ApplyAudioRsp			= 316;

	public static final short	 cmd_ApplyAudioMsg			= 317;

	public static final short 	 cmd_CancelAudioReq			= 318;
	public static final short 	 cmd_CancelAudioRsp			= 319;

	public static final short 	 cmd_CancelAudioMsg			= 320;

	public static final short 	 cmd_QueryVideoReq			= 321;
	public static final short 	 cmd_QueryVideoRsp			= 322;

	public static final short 	 cmd_QueryVideoMsg			= 323;

	public static final short 	 cmd_ReleaseVideoReq		= 324;
	public static final short 	 cmd_ReleaseVideoRsp		= 325;

	public static final short 	 cmd_ReleaseVideoMsg		= 326;
	public static final short 	 cmd_RelayCommandReq		= 327;
	public static final short 	 cmd_RelayCommandRsp		= 328;

	public static final short 	 cmd_RelayCommandMsg		= 329;
	public static final short 	 cmd_KickoutSomebodyReq		= 330;
	public static final short 	 cmd_KickoutSomebodyRsp		= 331;

	public static final short 	 cmd_ApplyPlaymediaReq		= 332;
	public static final short 	 cmd_ApplyPlaymediaRsp		= 333;

	public static final short 	 cmd_StopPlaymediaReq		= 334;
	public static final short 	 cmd_StopPlaymediaRsp		= 335;

	public static final short 	 cmd_ApplyScrshareReq		= 336;
	public static final short 	 cmd_ApplyScrshareRsp		= 337;
	public static final short 	 cmd_ApplyScrshareMsg		= 338;

	public static final short 	 cmd_CancelScrshareReq		= 339;
	public static final short 	 cmd_CancelScrshareRsp		= 340;
	public static final short 	 cmd_CancelScrshareMsg		= 341;

	/**
	 * From 342 on, the groups are plain Req/Rsp pairs with even requests.
	 */
	public static final short 	 cmd_GeneralCmdReq			= 342;
	public static final short 	 cmd_GeneralCmdRsp			= 343;


	public static final short 	 cmd_UpdateUserstatusReq	= 344;
	public static final short 	 cmd_UpdateUserstatusRsp	= 345;

	public static final short 	 cmd_OperDataSyncReq		= 346;
	public static final short 	 cmd_OperDataSyncRsp		= 347;
	public static final short 	 cmd_DataSync_DataReq		= 348;
	public static final short 	 cmd_DataSync_DataRsp		= 349;

	public static final short 	 cmd_GetWaitingUserReq		= 350;
	public static final short 	 cmd_GetWaitingUserRsp		= 351;

	public static final short 	 cmd_CancelWaitingReq		= 352;
	public static final short 	 cmd_CancelWaitingRsp		= 353;

	public static final short 	 cmd_OperWaitingUserReq		= 354;
	public static final short 	 cmd_OperWaitingUserRsp		= 355;

	public static final short 	 cmd_GrantTempAdminReq		= 356;
	public static final short 	 cmd_GrantTempAdminRsp		= 357;

	public static final short 	 cmd_UpdateRoomAttrReq		= 358;
	public static final short 	 cmd_UpdateRoomAttrRsp		= 359;

	public static final short 	 cmd_UpdateRoomAdminReq		= 360;
	public static final short 	 cmd_UpdateRoomAdminRsp		= 361;

	public static final short 	 cmd_UpdateUserInfoReq		= 362;
	public static final short 	 cmd_UpdateUserInfoRsp		= 363;

	public static final short 	 cmd_GetRoomListReq			= 364;
	public static final short 	 cmd_GetRoomListRsp			= 365;

	public static final short 	 cmd_ApplyTempAdminReq		= 366;
	public static final short 	 cmd_ApplyTempAdminRsp		= 367;

	public static final short 	 cmd_UpdateUserInfoReq2		= 368;
	public static final short 	 cmd_UpdateUserInfoRsp2		= 369;

	/**
	 * cmd_SrvPushCommand 370 has no paired response, which shifts the next requests to odd values
	 * (371, 373) until 376 returns to even.
	 */
	public static final short 	 cmd_SrvPushCommand			= 370;

	public static final short 	 cmd_GetClusterInfoReq		= 371;
	public static final short 	 cmd_GetClusterInfoRsp		= 372;

	public static final short 	 cmd_DelRoomReq				= 373;
	public static final short 	 cmd_DelRoomRsp				= 374;
	/**
	 * A second response code placed directly after DelRoomRsp 374.
	 */
	public static final short 	 cmd_DelRoomRsp2			= 375;

	public static final short 	 cmd_SetSubtitlesReq		= 376;
	public static final short 	 cmd_SetSubtitlesRsp		= 377;

	public static final short 	 cmd_SysCmdInfoReq			= 378;
	public static final short 	 cmd_SycCmdInfoRsp			= 379;


	/**
	 * 380 and 381 are the highest codes in the conference-room band.
	 */
	public static final short 	 cmd_GetSrvTimeReq			= 380;
	public static final short 	 cmd_GetSrvTimeRsp			= 381;



}
