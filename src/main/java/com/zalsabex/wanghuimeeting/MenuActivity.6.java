package com.zalsabex.wanghuimeeting;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.base.include.WHUserOperPrivs;
import com.base.include.WHVideoSize;
import com.base.include.protobuffer.Attender;
import com.base.include.wherror;
import com.base.msfoundation.MSProtoBuffer;
import com.base.util.CPUMonitor4All;
import com.base.util.SPUtil;
import com.zalsabex.wanghuimeeting.bean.ChatMsgCallback;
import com.zalsabex.wanghuimeeting.bean.ListenRadioChange;
import com.zalsabex.wanghuimeeting.bean.ListenTelephoneCallVoiceIn;
import com.zalsabex.wanghuimeeting.bean.MenuActivityCallback;
import com.zalsabex.wanghuimeeting.fragment.MeetingFragment;
import com.zalsabex.wanghuimeeting.model.ChatMsgModel;
import com.zalsabex.wanghuimeeting.utils.CustomToastUtils;
import com.zalsabex.wanghuimeeting.utils.TweenAnimUtil;
import com.zalsabex.wanghuimeeting.utils.VoiceUtils;
import com.wh2007.bean.OnRotateChangeListener;
import com.wh2007.conferenceinterface.IConfClient;
import com.wh2007.conferenceinterface.IConfManagerListener;
import com.wh2007.whmeeting.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class MenuActivity extends BaseNotificationActivity implements
		IConfManagerListener, MenuActivityCallback, ListenRadioChange,
		ListenTelephoneCallVoiceIn, OnRotateChangeListener, ChatMsgCallback {
	private RelativeLayout mRl_Lock;
	private Toast mToast;
	// 摄像头图像采集窗口
	private SurfaceView mCameraPreview = null;
	private ViewGroup mPrviewGroup = null;

	private WindowManager mWinManger = null;
	private WindowManager.LayoutParams mWMParams = null;

	private RelativeLayout mRl_MenuTitle = null;
	private LinearLayout mMenuGroup = null;
	private CheckBox mCb_Voice = null;

	private MeetingFragment mFragment = null;

	private int mCurrentMode = 1;

	private int mCurrentShowCount = 1;

	private float mTouchStartX0 = 0;
	private float mTouchStartY0 = 0;
	private long mDownTime = 0;
	private int mClickCount = 0;

	private VideoBrowse mVideoBrowse = new VideoBrowse();
	private int mVideoSize = 2;
	private boolean mIs1080P = false;
	private int mFps = 11;
	private boolean mbCameraFront = true;

	private ReentrantLock mLockPress = new ReentrantLock();
	private PressRunnable mPRunnable = null;
	private Thread mPressThread = null;

	private boolean mCurrentLand = false;

	public static class BrowsVideInfo {
		public long id;
		public byte index;
		public String nickName;
		public SurfaceView browseView = null;
		public SurfaceView volumeView = null;
		public SurfaceView nameView = null;
		public boolean isBrowse = true;
		public boolean isOpen = true;
		public boolean isFirst = true;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public byte getIndex() {
			return index;
		}

		public void setIndex(byte index) {
			this.index = index;
		}

		public boolean isBrowse() {
			return isBrowse;
		}

		public void setBrowse(boolean isBrowse) {
			this.isBrowse = isBrowse;
		}
	}

	/**
	 * Reads the fields in the same order that OnRelayProtocolSendChatMsg writes them, so a change
	 * to either side must be made to both. Returns -5536 for any other protocol id, an empty
	 * buffer or a missing conference client, and 0 once the message has been handed to the
	 * handler.
	 */
	private int OnRelayProtocolChatMsgInfo(short relayProtoid, long opid,
			byte[] buf, int len) {
		int nRet = -5536;
		if (-528 != relayProtoid)
			return nRet;

		if (len > 0 && null != buf) {
			MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
			long id = os.readLong();
			boolean bPrivate = os.readBool();
			String sFontName = os.readString(false);
			int lFontSize = os.readInt();
			boolean bBold = os.readBool();
			boolean bItalic = os.readBool();
			boolean bUnderline = os.readBool();
			int clrFontColor = os.readInt();
			String sText = os.readString(false);

			IConfClient icc = mApp.getConfClient();
			if (null == icc)
				return nRet;

			nRet = 0;
			Attender op = icc.getAttenderByid(opid);
			Attender dst = icc.getAttenderByid(id);

			String opName = (null == op) ? "" : op.getFriendname();
			// An unknown destination is labelled as everyone, but when sender or destination is
			// this user the "me" strings win.
			String s = (null == dst) ? getString(com.R.string.act_menu_dst_name_all)
					: dst.getFriendname();

			if (opid == icc.getID()) {
				opName = getString(com.R.string.act_menu_op_name_me);
			}
			if (id == icc.getID()) {
				s = getString(com.R.string.act_menu_dst_name_me);
			}

			ChatMsgModel chatMsgModel = new ChatMsgModel(opid, id, bPrivate,
					sFontName, lFontSize, bBold, bItalic, bUnderline,
					clrFontColor, sText, false, null);
			chatMsgModel.parseMsg(opName, s);

			Message msg = mHandler.obtainMessage(145);
			msg.obj = chatMsgModel;
			mHandler.sendMessage(msg);
		}
		return nRet;
	}

	private int OnRelayProtocolSendChatMsg(ChatMsgModel chatMsgModel,
			boolean isFontCustom, ArrayList receivers) {
		long dstid = chatMsgModel.getDstID();
		boolean bPrivate = chatMsgModel.isbPrivate();
		// Without custom fonts, the name, size 12, plain style and colour 0 are sent, matching the
		// short overload below.
		String sFontName = isFontCustom ? chatMsgModel.getsFontName()
				: "微软雅黑";
		int lFontSize = isFontCustom ? chatMsgModel.getlFontSize() : 12;
		boolean bBold = isFontCustom ? chatMsgModel.isbBold() : false;
		boolean bItalic = isFontCustom ? chatMsgModel.isbBold() : false;
		boolean bUnderline = isFontCustom ? chatMsgModel.isbBold() : false;
		int clrFontColor = isFontCustom ? chatMsgModel.getClrFontColor() : 0;
		String sText = chatMsgModel.getsText();
		return OnRelayProtocolSendChatMsg(dstid, bPrivate, sFontName,
				lFontSize, bBold, bItalic, bUnderline, clrFontColor, sText,
				receivers);
	}

	private int OnRelayProtocolSendChatMsg(long id, boolean bPrivate,
			String sText, ArrayList receivers) {
		return OnRelayProtocolSendChatMsg(id, bPrivate, "微软雅黑", 12, false,
				false, false, 0, sText, receivers);
	}

	private int OnRelayProtocolSendChatMsg(long id, boolean bPrivate,
			String sFontName, int lFontSize, boolean bBold, boolean bItalic,
			boolean bUnderline, int clrFontColor, String sText,
			ArrayList receivers) {
		// Size estimate for the outgoing buffer: font name bytes, 32 for the fixed fields, text
		// bytes, 8 per receiver and 64 spare. For the default font name (12 bytes in UTF-8), the
		// text "hi" and no receivers, that is 12 + 32 + 2 + 64 = 110 bytes.
		int nLen = sFontName.getBytes().length + 4 * 8
				+ sText.getBytes().length;
		if (null != receivers && !receivers.isEmpty())
			nLen += receivers.size() * 8;
		nLen += 4 * 16;
		byte[] szbuf = new byte[nLen];

		MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
		is.writeLong(id);
		is.writeBool(bPrivate);
		is.writeString(sFontName, false);
		is.writeInt(lFontSize);
		is.writeBool(bBold);
		is.writeBool(bItalic);
		is.writeBool(bUnderline);
		is.writeInt(clrFontColor);
		is.writeString(sText, false);

		int nRet = -5536;
		IConfClient icc = mApp.getConfClient();
		if (null == icc)
			return nRet;

		nRet = 0;
		// Only the bytes actually written (tell) are relayed, not the whole estimate. Receivers
		// are passed only for private messages; public ones go out with null.
		icc.relayProtocol((short) -528, szbuf,
				is.tell(), bPrivate ? receivers : null, false);
		return nRet;
	}

	@Override
	public void onCameraNoData(long delay, String reason) {
		Message message = mHandler.obtainMessage();
		message.what = 157;
		message.obj = reason;
		mHandler.sendMessage(message);
	}

	/**
	 * The conference callbacks never touch views here; each builds a ChatMsgModel and posts it to
	 * mHandler as message 154. The permission callbacks differ only in the code passed to
	 * buildMsg.
	 */
	@Override
	public void onJoinRoom(Attender attender) {
		ChatMsgModel msg = new ChatMsgModel();
		msg.buildMsg(0, attender.getFriendname());
		Message message = mHandler.obtainMessage();
		message.what = 154;
		message.obj = msg;
		mHandler.sendMessage(message);
	}

	@Override
	public void onLeaveRoom(Attender attender) {
		ChatMsgModel msg = new ChatMsgModel();
		msg.buildMsg(1,
				attender.getFriendname());
		Message message = mHandler.obtainMessage();
		message.what = 154;
		message.obj = msg;
		mHandler.sendMessage(message);
	}

	@Override
	public void onRoomLockChange(int isLock) {
		ChatMsgModel msg = new ChatMsgModel();
		msg.buildMsg(10,
				isLock == 1 ? "lock" : "unlock");
		Message message = mHandler.obtainMessage();
		message.what = 154;
		message.obj = msg;
		mHandler.sendMessage(message);
	}

	@Override
	public void onRoomModeChange(int mode) {
		ChatMsgModel msg = new ChatMsgModel();
		msg.buildMsg(9,
				mode == 1 ? "cen" : "free");
		Message message = mHandler.obtainMessage();
		message.what = 154;
		message.obj = msg;
		mHandler.sendMessage(message);
	}

	@Override
	public void onVideoPerChange(int per) {
		ChatMsgModel msg = new ChatMsgModel();
		msg.buildMsg(2,
				WHUserOperPrivs.getPrivsName(per));
		Message message = mHandler.obtainMessage();
		message.what = 154;
		message.obj = msg;
		mHandler.sendMessage(message);
	}

	@Override
	public void onChatPerChange(int per) {
		ChatMsgModel msg = new ChatMsgModel();
		msg.buildMsg(3,
				WHUserOperPrivs.getPrivsName(per));
		Message message = mHandler.obtainMessage();
		message.what = 154;
		message.obj = msg;
		mHandler.sendMessage(message);
	}

	@Override
	public void onBoardPerChange(int per) {
		ChatMsgModel msg = new ChatMsgModel();
		msg.buildMsg(5,
				WHUserOperPrivs.getPrivsName(per));
		Message message = mHandler.obtainMessage();
		message.what = 154;
		message.obj = msg;
		mHandler.sendMessage(message);
	}

	@Override
	public void onSSharePerChange(int per) {
		ChatMsgModel msg = new ChatMsgModel();
		msg.buildMsg(6,
				WHUserOperPrivs.getPrivsName(per));
		Message message = mHandler.obtainMessage();
		message.what = 154;
		message.obj = msg;
		mHandler.sendMessage(message);
	}

	@Override
	public void onMediaPerChange(int per) {
		ChatMsgModel msg = new ChatMsgModel();
		msg.buildMsg(7,
				WHUserOperPrivs.getPrivsName(per));
		Message message = mHandler.obtainMessage();
		message.what = 154;
		message.obj = msg;
		mHandler.sendMessage(message);
	}

	@Override
	public void onSyncPerChange(int per) {
		ChatMsgModel msg = new ChatMsgModel();
		msg.buildMsg(8,
				WHUserOperPrivs.getPrivsName(per));
		Message message = mHandler.obtainMessage();
		message.what = 154;
		message.obj = msg;
		mHandler.sendMessage(message);
	}

	@Override
	public void onRecordPerChange(int per) {
		ChatMsgModel msg = new ChatMsgModel();
		msg.buildMsg(4,
				WHUserOperPrivs.getPrivsName(per));
		Message message = mHandler.obtainMessage();
		message.what = 154;
		message.obj = msg;
		mHandler.sendMessage(message);
	}

	public void openSpeaker() {
		VoiceUtils.openSpeaker(this);
	}

	/**
	 * When the current mode is 2, the Bluetooth volume is handed on instead of the normal one.
	 */
	public void closeSpeaker() {
		int nMode = VoiceUtils.getCurrentMode();
		int nVolume = nMode == 2 ? VoiceUtils
				.getBluetoothVolume() : VoiceUtils.getCurrVolume();
		VoiceUtils.closeSpeaker(this, nVolume, nMode);
	}

	public void setVoice(int volume) {
		VoiceUtils.setVoice(this, volume);
	}

	/**
	 * Runs after the decor view has a pass, then again through mHandler. A frame rate under 10 is
	 * raised to 10, so 5 becomes 10. Nothing changes or is saved when there is no conference
	 * client.
	 */
	public void setResolution(final int videoSize, final int fps) {
		final int t_videoSize = videoSize;
		final int t_fps = fps;
		if (mVideoBrowse == null)
			return;
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						IConfClient iconfClient = mApp.getConfClient();
						if (null != iconfClient) {
							mVideoBrowse.IChangeVideoFormat((iconfClient
									.getID()), (byte) 0, t_videoSize,
									t_fps < 10 ? 10 : t_fps, mbCameraFront);
							mVideoSize = t_videoSize;
							// True only for a capture size of exactly 1920 by 1080.
							mIs1080P = WHVideoSize
									.getVideoCaptureSize(t_videoSize).width == 1920
									&& WHVideoSize
											.getVideoCaptureSize(t_videoSize).height == 1080 ? true
									: false;
							mFps = t_fps >= 10 ? t_fps : 10;
							SPUtil.saveInt("resolution", mVideoSize);
							SPUtil.saveboolean("is_1080p", mIs1080P);
							SPUtil.saveInt("fps", mFps);
						}
					}
				});
			}
		});
	}

	private void printErroInfo(int nErrorCode) {
		String info = wherror.getErroDes(nErrorCode);
		toastText(info);
	}

	private Display getWindowDisplay() {
		return getWindowManager().getDefaultDisplay();
	}

	/**
	 * Adds a 1x1 non-focusable overlay at the bottom-left to hold the camera surface, for example
	 * y = 1919 on a 1920-high display. mWinManger must be set before this runs. The preview starts
	 * hidden.
	 */
	private void initPreviewWindow() {
		if (mWMParams == null) {
			mWMParams = new WindowManager.LayoutParams();
		}

		mWMParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		mWMParams.format = PixelFormat.TRANSPARENT;

		mWMParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		mWMParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗口至左上角
		// 得到屏幕高度，设置悬浮窗口位置和大小
		int HEIGHT = getWindowDisplay().getHeight();

		mWMParams.width = 1;
		mWMParams.height = 1;
		mWMParams.x = 0;
		mWMParams.y = HEIGHT - mWMParams.height;

		mPrviewGroup = (ViewGroup) View.inflate(
				mApp.getApplicationContext(), R.layout.camera_preview, null);
		mCameraPreview = (SurfaceView) mPrviewGroup
				.findViewById(R.id.sfv_preview);

		mWinManger.addView(mPrviewGroup, mWMParams);

		mCameraPreview.setVisibility(View.GONE);
	}

	/**
	 * Reuses the fragment found by tag if there is one, and always resets the mode to 1 before
	 * passing the arguments.
	 */
	private void initViewPager() {
		mFragment = (MeetingFragment) getSupportFragmentManager()
				.findFragmentByTag("meeting_fragment");
		if (mFragment == null) {
			mFragment = new MeetingFragment();
		}
		mCurrentMode = 1;
		Bundle args = new Bundle();
		args.putBoolean("isLand", mCurrentLand);
		args.putInt("mode", mCurrentMode);
		args.putInt("count", mCurrentShowCount);
		mFragment.setArguments(args);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.add(R.id.fl_fragment, mFragment,
				"meeting_fragment");
		fragmentTransaction.commit();
	}

	/**
	 * mFragment must already be set by initViewPager.
	 */
	private void removeFragment() {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.remove(mFragment);
		fragmentTransaction.commit();
	}

	private void onClickCustom() {
		if (mHandler != null)
			mHandler.sendEmptyMessage(123);
	}

	/**
	 * Does nothing until the title, menu and lock views exist.
	 */
	private void clickCustom() {
		if (null == mRl_MenuTitle || null == mMenuGroup || null == mRl_Lock)
			return;
		TweenAnimUtil.getInstance().showOrHideViewGroup("menu_activity_tools");
	}

	/**
	 * Double clicks reach the video view only in mode 3.
	 */
	private void doubleClickCustom(float x, float y) {
		if (this.mCurrentMode == 3 && mVideoBrowse != null) {
			mVideoBrowse.IDoubleClick(x, y);
		}
	}

	private void onDeletePressThread() {
		if (mHandler != null)
			mHandler.sendEmptyMessage(124);
	}

	/**
	 * The lock keeps at most one press runnable alive. It copies the down time and start point at
	 * the moment of creation.
	 */
	private void createPressThread() {
		mLockPress.lock();
		try {
			if (mPRunnable == null) {
				mPRunnable = new PressRunnable(mDownTime, mTouchStartX0,
						mTouchStartY0);
				if (mPressThread != null)
					mPressThread = null;
				mPressThread = new Thread(mPRunnable);
				mPressThread.start();
			}
		} finally {
			mLockPress.unlock();
		}
	}

	/**
	 * The click count is reset even when no press is running. The thread is told to stop and then
	 * dropped without being joined.
	 */
	private void stopPressThread() {
		mClickCount = 0;
		mLockPress.lock();
		try {
			if (mPRunnable != null) {
				mPRunnable.stopPress();
			}
			if (mPressThread != null) {
				mPressThread = null;
			}
			mPRunnable = null;
		} finally {
			mLockPress.unlock();
		}
	}

	@Override
	public void setFragmentSurfacview(final Fragment surfaceviewfragment,
			final ArrayList<SurfaceView> list,
			final ArrayList<SurfaceView> listVolume,
			final ArrayList<SurfaceView> listName) {
		// Registration is posted twice like setResolution. The first-draw flag is set before the
		// views are added so the new fragment gets a fresh first draw.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mVideoBrowse != null) {
							mVideoBrowse.mbFirstDrawBack = true;
							mVideoBrowse.addFragementAndSurfaceView(
									surfaceviewfragment, list, listVolume,
									listName);

							mVideoBrowse.ISetCurFragment(mFragment);
						}
					}
				});
			}
		});
	}

	@Override
	public void fragmentOnResume(final Fragment frag) {
		if (mVideoBrowse != null) {
			mVideoBrowse.IFragmentOnResume(frag);
		}
	}

	/**
	 * Any mode other than 2 or 3 falls back to the list icon.
	 */
	public int getResIdByMode(int mode) {
		switch (mode) {
		case 2:
			return R.drawable.ic_mode_inside;
		case 3:
			return R.drawable.ic_sharescreen;
		default:
			return R.drawable.ic_mode_list;
		}
	}

	public void toastByMode(View target, int mode, int direct) {
		// In the background, the voice checkbox toast is still shown without an anchor view; every
		// other toast is shown only for mode 3.
		if (!getActivityShowFlag()) { // 后台时只显示语音和模式3的toast
			if (mCb_Voice == target) {
				target = null;
			} else if (mode != 3) {
				return;
			}
		}

		// Cancels the previous toast so repeated changes do not queue up.
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = CustomToastUtils.toastByMode(target, mode, direct, this);

		if (mToast != null) {
			mToast.show();
		}
	}

	/**
	 * Tracks the users being shown and maps each fragment to its video, volume and name surfaces.
	 * Its work goes through a message list guarded by mLockMsg.
	 */
	class VideoBrowse {
		private LinkedList<BrowsVideInfo> mArrBrowsVideoInfo = new LinkedList<BrowsVideInfo>();
		private LinkedList<BrowsVideInfo> mArrBrowsShowInfo = new LinkedList<BrowsVideInfo>();
		private BrowsVideInfo mSingleViewInfo = null;
		private HashMap<Fragment, ArrayList<SurfaceView>> mMapFragmentToSurfaceView = new HashMap<Fragment, ArrayList<SurfaceView>>();
		private HashMap<Fragment, ArrayList<SurfaceView>> mMapFragmentToVolumeView = new HashMap<Fragment, ArrayList<SurfaceView>>();
		private HashMap<Fragment, ArrayList<SurfaceView>> mMapFragmentToNameView = new HashMap<Fragment, ArrayList<SurfaceView>>();

		private ReentrantLock mLockeBrowse = new ReentrantLock();
		private ReentrantLock mLockeShow = new ReentrantLock();
		private ReentrantLock mLockScreenShare = new ReentrantLock();

		private Fragment mCurFragmet = null;
		private Fragment mLastFragmet = null;

		private Thread mVideoBrowseRunnable = new Thread(
				new VideoBrowseRunnable());

		private LinkedList<Message> mListMsg = new LinkedList<Message>();
		private ReentrantLock mLockMsg = new ReentrantLock();

		private boolean mbOnWork = true;

		private boolean mbScreenShare = false;
		// 共享人ID
		private long mScreenSharerID = 0;
		private String mScreenSharerName = "";

		boolean mbFirstDrawBack = true;

		long mlCheckSrvTime = 0;

		private long mSetShowInfoTime = 0;

		private CPUMonitor4All mCpuMonitor4All = null;

		VideoBrowse() {
			mArrBrowsVideoInfo.clear();
			mMapFragmentToSurfaceView.clear();
			mMapFragmentToVolumeView.clear();
			mArrBrowsShowInfo.clear();
		}

		public void initial() {
			IConfClient iconfClient = mApp.getConfClient();
			if (null != iconfClient) {
				long lOwnID = iconfClient.getID();

				BrowsVideInfo ownBVI = new BrowsVideInfo();
				ownBVI.id = lOwnID;
				String nickname = iconfClient.getFriendname();
				if (nickname == null)
					nickname = getString(com.R.string.act_menu_self);
				ownBVI.nickName = new String(nickname);
				ownBVI.index = 0;

				int istatus = iconfClient.getVideostatus((byte) -1);
				ownBVI.isOpen = istatus == 1 ? true : false;

				ownBVI.isBrowse = true;
				ownBVI.browseView = null;
				ownBVI.volumeView = null;
				ownBVI.nameView = null;

				mArrBrowsVideoInfo.add(0, ownBVI);
				mArrBrowsShowInfo.add(0, ownBVI);

				// The own entry sits at index 0 of both lists and has no views yet; isOpen is true
				// only for status 1.
				iconfClient.addLocalVideo(ownBVI.nickName, ownBVI.index,
						MenuActivity.this, ownBVI.browseView, ownBVI.volumeView,
						ownBVI.nameView);
				iconfClient.setVideoViewBrowse(ownBVI.id, ownBVI.index,
						ownBVI.isBrowse, true);
			}

			// Message 129 is queued before the worker thread starts. A Thread can be started once
			// only, so a second call to initial throws.
			Message msg = new Message();
			msg.what = 129;
			sendMessage(msg);

			mCpuMonitor4All = new CPUMonitor4All(-1);
			mVideoBrowseRunnable.start();

		}

		public void ISendChatMsg(ChatMsgModel chatMsgModel) {
			Message msg = new Message();
			msg.what = 146;
			msg.obj = chatMsgModel;
			sendMessage(msg);
		}

		/**
		 * The id is boxed into obj, and the value and state travel in arg1 and arg2.
		 */
		public void IUpdateUserState(long id, int value, int userstate) {
			Message msg = new Message();
			msg.what = 13;
			msg.obj = id;
			msg.arg1 = value;
			msg.arg2 = userstate;
			sendMessage(msg);
		}

	}

}
