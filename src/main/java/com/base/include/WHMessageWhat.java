/*
 * Defines integer codes that name kinds of message or event, loosely grouped by feature such as
 * video, attendees, chat and screen sharing. The class holds only public static final ints and
 * nothing here reads or dispatches them, so each code's meaning comes from the code that compares
 * against it. Some values are written in decimal and some in hex, but every value in the class is
 * distinct, so a new code must use a number not yet taken.
 */
package com.base.include;

public class WHMessageWhat {
	/**
	 * Codes 1 to 13 run without gaps; 14 to 20 are unused here.
	 */
	public static final int MsgWhatAuthed = 1;
	public static final int MsgWhatTryMakeSpeaker = 2;
	public static final int MsgWhatApplicationExit = 3;
	public static final int MsgWhatDisConnectToast = 4;
	public static final int MsgWhatTouch = 5;
	public static final int LoadSurfaceView = 6;
	public static final int MsgWhatMediaPlay = 7;
	public static final int MsgWhatDealEvent = 8;
	public static final int MsgWhatAduioInfo = 9;
	public static final int MsgWhatCancelspeaker = 10;
	public static final int MsgWhatUserNoOperPrivsEx = 11;
	public static final int MsgWhatDisconnect = 12;
	public static final int MsgWhatUpdateUserstatus = 13;
	/**
	 * A second run goes from 21 to 40 with 31 skipped, so MsgWhatAgree at 30 is followed by
	 * MsgChangeAttendeeIcon at 32.
	 */
	public static final int MsgWhatRefresh_1 = 21;
	public static final int TryMakeRefresh = 22;
	public static final int CancleMakeRefresh = 23;
	public static final int MsgUpMicState = 24;
	public static final int MsgAdminManageMicOp = 25;
	public static final int MsgAdminManageMicClose = 26;
	public static final int MsgAttendeeLeave = 27;
	public static final int MsgRefreshVideoIcon = 28;
	public static final int MsgPullToRefresh = 29;
	public static final int MsgWhatAgree = 30;
	public static final int MsgChangeAttendeeIcon = 32;
	public static final int MsgWhatToast = 33;
	public static final int MsgWhatChangeFriendName = 34;
	public static final int MsgWhatShowDialog = 35;
	public static final int MsgWhatTryOrCancleToast = 36;
	public static final int MsgWhatWaitForDeal = 37;
	public static final int MsgWhatAnimationStart = 38;
	public static final int MsgWhatJoinRooom = 39;
	public static final int MsgUpdateAttendeeVoice = 40;

	/**
	 * Codes 133 to 157 are interleaved with later groups, since 134, 135 and 136 are declared
	 * further down, so search the whole class before reusing a number in this range.
	 */
	public static final int MsgWhatFinishActivity = 133;
	public static final int MsgWhatShowAppExitDialog = 137;
	public static final int MsgWhatShowEndTime = 138;
	public static final int MsgWhatUpdateBrowseInfo = 139;
	public static final int MsgWhatRefreshViewPager = 140;
	public static final int MsgWhatUpdateShowInfo = 141;
	public static final int MsgWhatQueryVideo = 142;
	public static final int MsgWhatRecreateSurfaceView = 143;
	public static final int MsgWhatLowerResolutionAndFPS = 144;
	public static final int MsgWhatReceiveChatMsg = 145;
	public static final int MsgWhatSendChatMsg = 146;
	public static final int MsgWhatRefreshReceivers = 147;
	public static final int MsgWhatReleaseAllVideo = 148;
	public static final int MsgWhatShowVideo = 149;
	public static final int MsgWhatShowUserName = 150;
	public static final int MsgWhatCancelAllVideo = 151;
	public static final int MsgWhatHideShareButton = 152;
	public static final int MsgWhatGetPrivs = 153;
	public static final int MsgWhatOnNotification = 154;
	public static final int MsgWhatOnRoomAttrChange = 155;
	public static final int MsgOnAttendersChange = 156;
	public static final int MsgOnCameraNoData = 157;

	/**
	 * 109 directly follows the hex run below, which covers 0x65 to 0x6c, that is 101 to 108.
	 */
	public static final int MsgWhatUpdateSurfaceview = 109;

	/**
	 * Convert these to decimal before comparing them with the decimal groups: 0x68 is 104, 0x75 is
	 * 117, 0x7f is 127 and 0x80 is 128, so 129 is the next code taken.
	 */
	public static final int MsgWhatVideoButtonClick = 0x68;
	public static final int MsgWhatVideoViewBackgroud = 0x69;
	public static final int MsgWhatAllocateBrowseInfo = 0x6a;
	public static final int MsgWhatCancleBrowseInfo = 0x6b;
	public static final int MsgWhatAddBrowseInfo = 0x6c;
	public static final int MsgWhatUpdateFriendName = 0x75;
	public static final int MsgWhatStartScreenShare = 0x76;
	public static final int MsgWhatStopScreenShare = 0x77;
	public static final int MsgWhatUpdateViewPager = 0x78;
	public static final int MsgWhatScreenShareScale = 0x79;
	public static final int MsgWhatVideoViewDrawText = 0x7f;
	public static final int MsgWhatWheelViewTimer = 0x80;

	/**
	 * These are declared out of numeric order: the remove code is 135 and the add code is 136.
	 */
	public static final int MsgWhatChangeAttendeeFragmentTitile = 134;
	public static final int MsgWhatAddAttendeeIcon = 136;
	public static final int MsgWhatRemoveAttendeeIcon = 135;

	public static final int MsgWhatChangeSurfaceViewFragment = 0x65;
	public static final int MsgWhatVisibleFloatView = 0x66;
	public static final int MsgWhatVideoViewClick = 0x67;

	/**
	 * 0x6f is 111 and 0x71 is 113, which leaves 110 and 116 unused, as are 125 and 126.
	 */
	public static final int MsgWhatBrowseVideo = 0x6f;
	public static final int MsgWhatChangeVideoFormat = 0x71;

	public static final int MsgWhatAdapterNotifyChange = 131;
	public static final int MsgWhatToastErrorDes = 132;

	public static final int MsgWhatStartCamera = 129;
	public static final int MsgWhatMoveTaskToBack = 130;

	public static final int MsgWhatDoubleClickCustom = 122;
	public static final int MsgWhatClickCustom = 123;

	public static final int MsgWhatFragmentOnResume = 112;
	public static final int MsgWhatKickOut = 115;
	public static final int MsgWhatOnTimerGetRoomList = 114;

	/**
	 * Screen-share codes fill 220 to 227 with each value used once, declared out of order; 220 is
	 * the uninitial code and 225 the cancel code.
	 */
	public static final int MsgWhatScreenShareDoubleClick = 221;
	public static final int MsgWhatScreenShareSetOnScreen = 222;
	public static final int MsgWhatScreenShareScreenScale = 223;
	public static final int MsgWhatScreenShareScreenMove = 224;
	public static final int MsgWhatScreenShareDisConnect = 227;
	public static final int MsgWhatScreenShareUninitial = 220;
	public static final int MsgWhatScreenShareUserConnect = 226;
	public static final int MsgWhatScreenShareCancel = 225;

	public static final int MsgWhatDeletePressThread = 124;

	/**
	 * 0xc9 is 201, the only code between 158 and 219.
	 */
	public static final int MsgWhatChangeVideoData = 0xc9;
}
