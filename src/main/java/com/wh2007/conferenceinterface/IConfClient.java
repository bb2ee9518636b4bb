package com.wh2007.conferenceinterface;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.base.include.protobuffer.Attender;
import com.base.include.protobuffer.RoomAttr;

import java.util.ArrayList;

/**
 * Client API covering connection, room membership, conference control and video views. joinRoom
 * and leaveConfroom document 0 as success and any other value as failure.
 */
public interface IConfClient {
	/**
	 * One entry of the server list passed to connect. Every field starts at 0 or an empty string.
	 */
	public static class ServerIPInfo {
		/** in id 服务器ID */
		public int id = 0;
		/** in ip IP */
		public String ip = "";
		/** in uport udp端口 */
		public int uport = 0;
		/** in tport tcp端口 */
		public int tport = 0;
	}
	
	// 公共接口
	/**
	 * @fn 
	 * @param ip web服务器IP
	 * @param port web服务器端口
	 * @param serverlist 服务器列表。
	 * @return
	 * @brief 连接服务器
	 */
	public int connect(
			/** in web服务器IP */
			String ip,
			/** in web服务器IP http 端口 */
			int port,
			/** in SUMMER服务器列表 */
			ArrayList<ServerIPInfo> serverlist);
	
	/**
	 * @fn 
	 * @param serverlist 服务器列表。
	 * @return
	 * @brief 连接服务器
	 */
	public int connect(
			/** in web服务器IP */
			String httpurl,
			/** in web服务器IP http 端口 */
			String webip,
			/** in http+wss 端口 */
			String https_wss_port,
			/** in web服务器IP tcp端口 */
			int tport,
			/** in 用户名 */
			String userName,
			/** in SUMMER服务器列表 */
			ArrayList<ServerIPInfo> serverlist);

	/**
	 * @fn
	 * @brief 断开服务器
	 */
	public void disconnect();
	
	/**
	 * @fn
	 * @param listener 监听器
	 * @return
	 * @brief 设置会控监听器。用于接收会控相关的消息，刷新视图。
	 */
	public int setConfManagerListenter(
			/** in 监听器 */
			IConfManagerListener listener);

	/**
	 * @fn
	 * @param listener 监听器
	 * @return
	 * @brief 移除会控监听器。
	 */
	public void removeConfManagerListenter(
			/** in 监听器 */
			IConfManagerListener listener);
	
	/**
	 * @fn
	 * @return 成功返回true ，否则返回false
	 * @brief  是否连接服务器。
	 */
	public boolean isConnect();
	
	/**
	 * @fn
	 * @return
	 * @brief  获取会议号。
	 */
	public int getRoomId();
	
	/**
	 * @fn
	 * @return
	 * @brief  房间属性
	 */
	public RoomAttr getRoomattr();
	
	/**
	 * @fn
	 * @return
	 * @brief  获取房间属性列表
	 */
	public int getRoomattrList();
	
	/**
	 * @fn
	 * @return
	 * @brief  获取用户加入的房号。
	 */
	public int getInviteCode();
	
	
	/**
	 * @fn boolean isJoinroom()
	 * @return
	 * @brief 是否加入会议
	 */
	public boolean isJoinroom();

	public int initial();

	/**
	 * @fn
	 * @param inviteCode 会议号
	 * @param pwd 入会码
	 * @return 成功返回0，否则返回非0。
	 * @brief 用户加入。
	 */
	public int joinRoom(
			/** in 会议号 */
			int inviteCode,
			/** in 入会码 */
			String pwd);

	/**
	 * This is the two-argument joinRoom with an added boolean flag.
	 */
	public int joinRoom(
			/** in 会议号 */
			int inviteCode,
			/** in 入会码 */
			String pwd,
			boolean flag);
	
	public int quit();

	/**
	 * @fn
	 * @return 成功返回0，否则返回非0。
	 * @brief 用户离开会议。
	 */
	public int leaveConfroom();

	public int uninitial();
	
	//--------- 会议控制 ---------------------
	
	public Attender getAttenderByid(
			/**{@inheritDoc} */
			long id);
	
	public long getID();
	public String getUserName();
	
	/**{@inheritDoc} */
	public int getAttenderList(
			/**{@inheritDoc} */
			ArrayList<Attender>listAttender);
	
	public int setVideostatus(
			/**{@inheritDoc} */
			byte mediatype,
			/**{@inheritDoc} */
			int status);
	
	public int getVideostatus(
			/**{@inheritDoc} */
			byte mediatype);
	
	public int getAudioinfo(
			/**{@inheritDoc} */
			int infotype);

	public int setAudioinfo(
			/**{@inheritDoc} */
			int infotype,
			/**{@inheritDoc} */
			int isticstatus);
	
	public int setTakePhotoStatus(
			/**{@inheritDoc} */
			byte mediatype,
			/**{@inheritDoc} */
			boolean istake);
	
	public boolean getTakePhotoStatus(
			/**{@inheritDoc} */
			byte mediatype);
	
	public int updateUserstatus(
			/**{@inheritDoc} */
			int value,
			/**{@inheritDoc} */
			int opertype);

	public int updateUserInfo(
			/**{@inheritDoc} */
			long changeID,
			/**{@inheritDoc} */
			String username,
			/**{@inheritDoc} */
			String sign,
			/**{@inheritDoc} */
			String position);
	
	/**
	 * @fn 取消申请发言
	 * @return
	 * @brief 取消申请发言
	 */
	public int cancelWaiting();
	
	/**
	 * @fn 同意申请
	 * @param usetid 申请发言用户id
	 * @para voicetime 同意发言时间
	 * @return
	 * @brief 同意申请
	 */
	public int tryMakeASpeaker(long usetid, long voicetime);
	
	/**
	 * @fn 根据权限控制用户只能在视频和音频之间选一个开启。
	 * @param userid 用户ID
	 * @param mediatype 媒体数据类型
	 * *@return 成功返回true，否则返回false
	 */
	boolean allowUserOperPrivsEx(long userid, String mediatype);

	/**
	 * @fn int applyTemporaryAdmin(String roomID)
	 * @param roomID 会议ID
	 * @return
	 * @brief 用户申请临时管理员。
	 */
	public int applyTemporaryAdmin(String roomID);
	//======== 会议控制 end ======================
	//--------- 视频部分 -------------
	
	/**
	 * @fn
	 * @param activity Activity的实例
	 * @param surfaceView 视频显示窗口
	 * @return
	 * @brief 命令流 获取远程视频
	 */
	public int addRemoteVideo(
			/**{@inheritDoc} */
			String playName,
			/**{@inheritDoc} */
			long userid,
			/**{@inheritDoc} */
			byte mediatype,
			/**{@inheritDoc} */
			Activity activity,
			/**{@inheritDoc} */
			SurfaceView surfaceView,
			/**{@inheritDoc} */
			SurfaceView surfaceView_bp,
			/**{@inheritDoc} */
			SurfaceView surfaceView_ss);
	
	/**
	 * This overload adds bonfocus after surfaceView_ss. It is otherwise the same as
	 * addRemoteVideo.
	 */
	public int addRemoteVideo(
			/**{@inheritDoc} */
			String playName,
			/**{@inheritDoc} */
			long userid,
			/**{@inheritDoc} */
			byte mediatype,
			/**{@inheritDoc} */
			Activity activity,
			/**{@inheritDoc} */
			SurfaceView surfaceView,
			/**{@inheritDoc} */
			SurfaceView surfaceView_bp,
			/**{@inheritDoc} */
			SurfaceView surfaceView_ss,
			boolean bonfocus);

	/**
	 * This takes the same userid, mediatype and ImageView as removeRemoteVideoImageView.
	 */
	public int addRemoteVideoImageView(
			/**{@inheritDoc} */
			long userid,
			/**{@inheritDoc} */
			byte mediatype,
			/**{@inheritDoc} */
			 ImageView imageView
			);
	
	/**
	 * @fn
	 * @param activity Activity的实例
	 * @param surfaceView 视频显示窗口
	 * @return
	 * @brief 命令流 获取远程本地视频 用于测试
	 */
	public int addLocalVideo(
			/**{@inheritDoc} */
			String CaptureName,
			/**{@inheritDoc} */
			byte mediatype,
			/**{@inheritDoc} */
			Activity activity,
			/**{@inheritDoc} */
			SurfaceView surfaceView,
			/**{@inheritDoc} */
			SurfaceView surfaceView2,
			/**{@inheritDoc} */
	SurfaceView surfaceView3);

	/**
	 * @fn
	 * @param activity Activity的实例
	 * @param parentview 父视图
	 * @return
	 * @brief 命令流 获取远程本地共享 用于测试
	 */
	public int addLocalScreenShare(
			/**{@inheritDoc} */
			long userid,
			/**{@inheritDoc} */
			Activity activity,
			/**{@inheritDoc} */
			View parentview,
			/**{@inheritDoc} */
			int width,
			/**{@inheritDoc} */
			int height
	);

	/**
	 * @fn
	 * @param activity Activity的实例
	 * @param parentview 父视图
	 * @return
	 * @brief 命令流 获取远程本地共享 用于测试 去除窗口
	 */
	public int removeLocalScreenShare(
			/**{@inheritDoc} */
			long userid,
			/**{@inheritDoc} */
			Activity activity,
			/**{@inheritDoc} */
			View parentview,
			/**{@inheritDoc} */
			int width,
			/**{@inheritDoc} */
			int height
	);


	/**
	 * @fn
	 * @param activity Activity的实例
	 * @param surfaceView 视频显示窗口
	 * @return
	 * @brief 命令流 获取远程本地视频 用于测试  去掉窗口
	 */
	public int removeLocalVideo(
			/**{@inheritDoc} */
			byte mediatype,
			/**{@inheritDoc} */
			Activity activity,
			/**{@inheritDoc} */
			SurfaceView surfaceView,
			/**{@inheritDoc} */
			SurfaceView surfaceView2,
			/**{@inheritDoc} */
			SurfaceView surfaceView_ss);
	
	/**
	 * @fn
	 * @param activity Activity的实例
	 * @param surfaceView 视频显示窗口
	 * @return
	 * @brief 命令流 获取远程本地视频 用于测试 去除窗口
	 */
	public int removeRemoteVideo(
			/**{@inheritDoc} */
			long userid,
			/**{@inheritDoc} */
			byte mediatype,
			/**{@inheritDoc} */
			Activity activity,
			/**{@inheritDoc} */
			SurfaceView surfaceView,
			/**{@inheritDoc} */
			SurfaceView surfaceView_bp,
			/**{@inheritDoc} */
			SurfaceView surfaceView_ss);

	public int removeRemoteVideoImageView(
			/**{@inheritDoc} */
			long userid,
			/**{@inheritDoc} */
			byte mediatype,
			/**{@inheritDoc} */
			 ImageView imageView
	);

	/**
	 * This takes the same userid and mediatype pair as releaseVideo and as the IConfRoom methods
	 * of the same names.
	 */
	public int queryVideo(
			/**{@inheritDoc} */
			long userid, 
			/**{@inheritDoc} */
			byte mediatype);
	
	public int releaseVideo(
			/**{@inheritDoc} */
			long userid, 
			/**{@inheritDoc} */
			byte mediatype);
	
	/**
	 * @fn
	 * @param isOpen 显示
	 * @return
	 * @brief  设置音量是否显示
	 */
	public int setVolumeShow(
			/**{@inheritDoc} */
			boolean isOpen);
	
	/**
	 * isLoval also appears in setVideoViewBrowse, and as isloval in changeVideoFormat.
	 */
	public int setVideoViewOnScreen(
			/**{@inheritDoc} */
			long userid, 
			/**{@inheritDoc} */
			byte mediatype, 
			/**{@inheritDoc} */
			boolean isOpen,
			boolean isLoval);
	//客户端自己修改surfaceview大小
	public int changeVideoFormat(
			/**{@inheritDoc} */
			long userid,
	/**{@inheritDoc} */
	byte mediatype,
	/**{@inheritDoc} */
			int wwidth,
			/**{@inheritDoc} */
	int hheight,
	/**{@inheritDoc} */
	boolean isloval
	);
	/**
	 * The parameters are those of addRemoteVideo without bonfocus.
	 */
	public int changeVideoSurfaceView(
			/**{@inheritDoc} */
			String playName,
			/**{@inheritDoc} */
			long userid,
			/**{@inheritDoc} */
			byte mediatype,
			/**{@inheritDoc} */
			Activity activity,
			/**{@inheritDoc} */
			SurfaceView surfaceView,
			/**{@inheritDoc} */
			SurfaceView surfaceView_bp,
			/**{@inheritDoc} */
					SurfaceView surfaceView_ss);
	public int changeVideoFriendName(
			/**{@inheritDoc} */
			String playName,
			/**{@inheritDoc} */
			long userid,
			/**{@inheritDoc} */
			byte mediatype);

	public int setVideoViewBrowse(
			/**{@inheritDoc} */
			long userid,
			/**{@inheritDoc} */
			byte mediatype,
			/**{@inheritDoc} */
			boolean isBackground,
			/**{@inheritDoc} */
			boolean isLoval);
	
	public int startCamera(
			/**{@inheritDoc} */
			Activity activity,
			/**{@inheritDoc} */
			SurfaceView surfaceView,
			/**{@inheritDoc} */
			int width,
			/**{@inheritDoc} */
			int height,
			/**{@inheritDoc} */
			boolean isFront);
	
	public int stopCamera();
	
	public int screenShareScale(
			/**{@inheritDoc} */
			float fxscale, 
			/**{@inheritDoc} */
			float fyscale, 
			/**{@inheritDoc} */
			float fscale, 
			/**{@inheritDoc} */
			float fformerx, 
			/**{@inheritDoc} */
			float fformery, 
			/**{@inheritDoc} */
			float factualx, 
			/**{@inheritDoc} */
			float factualy, 
			/**{@inheritDoc} */
			float factualscale);
	
	public int screenShareMove(
			/**{@inheritDoc} */
			float fposcaleX, 
			/**{@inheritDoc} */
			float fposcaleY, 
			/**{@inheritDoc} */
			float fwidth, 
			/**{@inheritDoc} */
			float fheight);
	
	public int setScreenShareView(
			/**{@inheritDoc} */
			long userid, 
			/**{@inheritDoc} */
			Activity activity,
			/**{@inheritDoc} */
			SurfaceView surfaceView,
			/**{@inheritDoc} */
			String screenShareNum);

	public int relayProtocol(
			/**{@inheritDoc} */
			short cmd, 
			/**{@inheritDoc} */
			byte[] btBuf,
			/**{@inheritDoc} */
			int buflen,
			/**{@inheritDoc} */
			ArrayList<Long> listUserid,
			/**{@inheritDoc} */
			boolean isfileconnect);

	public int setScreenShareViewOnScreen(
			/**{@inheritDoc} */
			boolean isShow);

	public void refreshView(
			/**{@inheritDoc} */
			long userid);

	public int doubleClick(
			/**{@inheritDoc} */
			int x,
			/**{@inheritDoc} */
			int y
			);

	//--------------会议控制--------------
	/**
	 * @fn int cancelSpeaker(long id)
	 * @param id 用户ID
	 * @brief 尝试取消用户发言。
	 */
	public int cancelSpeaker(long id);
	
	public int deleteRoom();

	/**
	 * @fn  int cancelScrsharer(long id)
	 * @param id 用户ID
	 * @brief 尝试取消用户共享。
	 */
	int cancelScrsharer(long id);

	/**
	 * @fn  int tryMakeAScrsharer(long id)
	 * @param id 用户ID
	 * @brief 尝试指定一个共享。
	 */
	public int tryMakeAScrsharer(long id);

	public short getAuthReqCmd();

	public int getSrvTime();

	/**
	 * These return the current user's privilege values. The codes are those listed in the trailing
	 * comments.
	 */
	public int getMediaPrivs();//最高发言数
	public int getTextPrivs();//公共区发言 权限 0禁用1公聊2指定
	public int getVideoPrivs();//本地视频
	public int getScrPrivs();//本地共享
	public int getRecPrivs();//是否能录制 0不能1能
	public int getWbdPrivs();//是否能编辑流程图 0无权限1能添加/删减/修改状态2只能修改状态
	public int getSyncPrivs();//是否表决同步 的授权功能

	public String getFriendname();

	public String getCaptureName();

	public String getPlayName();

	public String getUserpwd();

	public long getScreenShare();
}
