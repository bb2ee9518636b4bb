/*
 * Runs the meeting screen: it takes conference events in OnConfevent, reads each payload from an
 * MSProtoBuffer, updates the attendee copy in AttendeeInfo and the video lists in VideoBrowse, and
 * hands view changes to mHandler as numbered messages. VideoBrowse does its own work on a
 * background thread that drains a locked message list every 25 ms, so its public I-methods only
 * queue work and return. Setup runs in order: readyForView fixes the orientation, initView binds
 * views and checks that a conference client exists, initData defers initDevices, which registers
 * the listener, loads saved video settings, creates the hidden camera window and starts
 * VideoBrowse, and the first onResume adds MeetingFragment, whose surfaces come back through
 * setFragmentSurfacview. Touches start a PressRunnable thread that turns taps into a click, a
 * double click or a long press. Exits go through exitApplication, which lets the topmost open
 * child screen show the exit, or shows the countdown dialog here.
 */
package com.zalsabex.wanghuimeeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.base.include.ScreenScale;
import com.base.include.WHProductInfo;
import com.base.include.WHUserOperPrivs;
import com.base.include.WHUserStatus;
import com.base.include.WHVideoSize;
import com.base.include.protobuffer.Attender;
import com.base.include.protobuffer.CSysCmdInfo;
import com.base.include.protobuffer.RoomAttr;
import com.base.include.wherror;
import com.base.msfoundation.DataTypeConvert;
import com.base.msfoundation.MSProtoBuffer;
import com.base.msfoundation.WHGlobalFunc;
import com.base.msfoundation.WHLog;
import com.base.msfoundation.WHVideoViewFunc;
import com.base.util.BitmapUtil;
import com.base.util.CPUMonitor4All;
import com.base.util.CusRotateDetector;
import com.base.util.NotificationUtil;
import com.base.util.ResValueHelper;
import com.base.util.SPUtil;
import com.zalsabex.wanghuimeeting.application.DialogApplicationExit;
import com.zalsabex.wanghuimeeting.application.MeetingRoomApplication;
import com.zalsabex.wanghuimeeting.bean.ChatMsgCallback;
import com.zalsabex.wanghuimeeting.bean.ListenRadioChange;
import com.zalsabex.wanghuimeeting.bean.ListenTelephoneCallVoiceIn;
import com.zalsabex.wanghuimeeting.bean.MenuActivityCallback;
import com.zalsabex.wanghuimeeting.bean.MoreActivityCallback;
import com.zalsabex.wanghuimeeting.broadcastreceive.BluetoothPlugReceive;
import com.zalsabex.wanghuimeeting.broadcastreceive.HeadsetPlugReceive;
import com.zalsabex.wanghuimeeting.broadcastreceive.ReadPhoneCallReceive;
import com.zalsabex.wanghuimeeting.fragment.MeetingFragment;
import com.zalsabex.wanghuimeeting.include.AttendeeIcon;
import com.zalsabex.wanghuimeeting.model.BrowseInfoModel;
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 主界面 视频播放 开关摄像头 开关扬声器 锁定横屏
 *
 * Activity that receives conference events (OnConfevent), audio-route callbacks and rotation
 * changes. It drives mVideoBrowse and mAttendeeInfo, and hands UI work to mHandler by message
 * code.
 *
 * Meeting screen that receives conference callbacks and relayed protocols. Each handler reads its
 * MSProtoBuffer fields in wire order, so reads cannot be reordered or dropped even when a value is
 * unused.
 */
public class MenuActivity extends BaseNotificationActivity implements
		IConfManagerListener,MenuActivityCallback,ListenRadioChange,ListenTelephoneCallVoiceIn,OnRotateChangeListener,ChatMsgCallback{

	/**
	 * Milliseconds the registered tool bars stay up before TweenAnimUtil hides the group; onPause
	 * swaps in Long.MAX_VALUE so nothing hides while paused, and onResume puts this value back.
	 */
	private static final long GROUP_DELAY = 5000;
	/**
	 * Tag of the tool bar group in TweenAnimUtil. The listeners and initDevices write the same
	 * text literally, so renaming it here alone would leave them on a different group.
	 */
	private static final String GROUP_NAME = "menu_activity_tools";
	/**
	 * Values of arg1 for handler message 109, which sendMessageUpdateSurfaceView sends; the
	 * handler case below says what each one does.
	 */
	public static final int UpdateSurfaceViewGone = 1;
	public static final int UpdateSurfaceViewGoneVisible = 0;
	public static final int UpdateSurfaceViewInvisible = 3;
	public static final int UpdateSurfaceViewVisible = 2;

	/**
	 * Own conference id, copied from IConfClient.getID() in initDevices; it stays 0 until then, so
	 * comparisons made earlier only match an id of 0.
	 */
	private long mSelfId = 0;
	// 摄像头图像采集窗口
	private SurfaceView mCameraPreview = null;
	/**
	 * Parking view: changeSurfaceView first moves every shown stream here, so a view can be handed
	 * to another stream without two streams drawing into it at once.
	 */
	private SurfaceView mInvisibleView = null;  //不显示的SurfaceView
	/**
	 * Layout inflated in initPreviewWindow and added to the window manager as a 1x1 overlay;
	 * mCameraPreview is found inside it and passed to startCamera.
	 */
	private ViewGroup mPrviewGroup = null;
	private PopupWindow mPopup = null;
	/**
	 * Set in initDevices before initPreviewWindow adds the overlay, which needs it.
	 */
	private WindowManager mWinManger = null;
	private WindowManager.LayoutParams mWMParams = null;
	private RelativeLayout mRl_MenuTitle = null;
	private RelativeLayout mRl_ExitProgress = null;
	private LinearLayout mMenuGroup = null;
	private LinearLayout mRl_Mic = null;
	private LinearLayout mRl_Camera = null;
	private RelativeLayout mRl_Chat = null;
	private LinearLayout mRl_ShangMai = null;
	private LinearLayout mRl_Attendee = null;
	private LinearLayout mRl_More = null;
	private TextView mTv_TitleName = null;
	private TextView mTv_Count = null;
	private TextView mTv_MicApply = null;
	private TextView mTv_MicState = null;
	private TextView mTv_VideoState = null;
	private TextView mTv_Chat = null;
	private ImageView mRb_Mic = null;
	private ImageView mRb_ShangMai = null;
	private ImageView mRb_Video = null;
	private ImageView mRb_Chat = null;
	private Button  mBtn_Exit = null;
	private CheckBox mCb_Voice = null;
	private CheckBox mCb_SwitchCarema = null;
	private MeetingFragment mFragment = null;
	/**
	 * Layout mode passed to MeetingFragment.updateViews: 1 and 2 are the layouts the mode button
	 * cycles through, 3 is screen share; getResIdByMode turns it into the button icon.
	 */
	private int mCurrentMode = 1;
	/**
	 * Mode before the last change made by handler message 120; stopScreenShare returns to it,
	 * mapping 3 to 1 so leaving a share never lands in share mode again.
	 */
	private int mLastMode = 1;
	/**
	 * Number of tiles the fragment lays out. The mode button caps it at 6 in mode 1 and 5 in mode
	 * 2; _updateBrowseInfo lowers it when a shown stream leaves and _setShowInfoToFront raises it
	 * up to the mode's limit.
	 */
	private int mCurrentShowCount = 1;
	/**
	 * Size of the show list after its last change; the mode button uses it as the upper bound for
	 * mCurrentShowCount.
	 */
	private int mCurrentAllCount = 1;
	/**
	 * True until the first onResume adds the fragment; later resumes only relayout it.
	 */
	private boolean mIsFirstTime = true;
	/**
	 * Start points in pixels of pointer 0 (X0, Y0) and pointer 1 (X1, Y1). They are the baseline
	 * for tap distance, panning and pinching, and 0,0 marks a pointer that has been lifted.
	 */
	private float mTouchStartX0 = 0;
	private float mTouchStartY0 = 0;
	private float mTouchStartX1 = 0;
	private float mTouchStartY1 = 0;
	/**
	 * Time in ms of the last ACTION_DOWN, handed to PressRunnable to measure a long press.
	 */
	private long mDownTime = 0;
	/**
	 * 1 after a single finger goes down, 2 once a second one does, 0 after ACTION_UP; a tap is
	 * only counted while it is still 1.
	 */
	private int mPointerCount = 0;
	/**
	 * Taps counted since the current PressRunnable started; stopPressThread resets it to 0 so the
	 * next press starts from zero.
	 */
	private int mClickCount = 0;
	/**
	 * 未读信息显示相关 
	 * 当前未读信息条数
	 */
	private int mCount = 0;
	// 参会者管理模块
	private AttendeeInfo mAttendeeInfo = new AttendeeInfo();
	// 视频浏览模块
	private VideoBrowse mVideoBrowse = new VideoBrowse();
	// 切换按钮闪烁动画
	public Animation mRaiseHandAnimation = new AlphaAnimation(1.0f, 0.0f);
	private ImageView mIv_Mode;
	private ImageView mIv_Lock;
	private LinearLayout mLl_Mode;
	private RelativeLayout mRl_Lock;
	private Toast mToast;
	private RelativeLayout mRl_ScreenShare;
	private HeadsetPlugReceive mHeadSetPlugReceiver = null;
	private ReadPhoneCallReceive mReadPhoneCallReceive = null;
	private BluetoothPlugReceive mBluetoothPlugReceive = null;
	/**
	 * Guards mPRunnable and mPressThread, which onTouchEvent creates on the UI thread and handler
	 * message 124 clears.
	 */
	private ReentrantLock mLockPress = new ReentrantLock();
	private PressRunnable mPRunnable = null;
	private Thread mPressThread = null;
	private boolean mbGetSrvTime = false;
	private long mlSrvTime = 0;
	/**
	 * Default orientation from WHProductInfo: 0 portrait, 1 landscape, anything else reverse
	 * landscape; initDevices maps the same values to detector angles 0, 270 and 90.
	 */
	private int mPortraitMode = 0;
	/**
	 * Rotation detector singleton, bound in initDevices and unbound in onDestroy; it reports
	 * through OnRotateChange.
	 */
	private CusRotateDetector mDetector;
	/**
	 * Whether the screen is currently landscape; passed to every MeetingFragment.updateViews call.
	 */
	private boolean mCurrentLand = false;
	/**
	 * Product switch for rotation. When false the lock button is hidden and never registered with
	 * the tool group, and the detector is locked to the default angle.
	 */
	private boolean mAllow2Rotate = true;
	/**
	 * Cleared in onStop and set when MoreActivity returns data; onPermissionGet only reapplies the
	 * video format while it is false, i.e. after a stop with no result since.
	 */
	private boolean mIsActivityResult = true;
	/**
	 * Result of setTVTitle in initView: false when there is no conference client. Then onResume
	 * and initData skip their setup and setTVTitle has already queued the exit dialog.
	 */
	private boolean mbNotCrash = true;
	// 消息列表 用于存储消息信息
	private LinkedList<ChatMsgModel> mChatMsgList = new LinkedList<ChatMsgModel>();

	/**
	 * True when the local user holds identity bit 1, 2 or 4 in AttendeeInfo's copy, so it follows
	 * the last attendee update seen there.
	 */
	public boolean nativeIsAdmin(){
		return mAttendeeInfo.attendeeIsAdmin(mSelfId);
	}

	/**
	 * Created with the looper of the thread that constructs the activity, which Android does on
	 * the main thread, so every case below may touch views. The whole switch is wrapped so one
	 * failing message is logged and later messages still run.
	 */
	private ExeHandler mHandler = new ExeHandler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					// Sent by OnRelayProtocolChatMsgInfo with a parsed incoming chat line.
					case 145:
						ChatMsgModel msgModel = (ChatMsgModel) msg.obj;
						handleChatMessage(msgModel);
						break;
					// Sent when the share button is pressed and by VideoBrowse after it attaches
					// or detaches a screen share.
					case 152:
						hideShareButton();
						break;
					// Sent by OnUpdateFriendNameHandler when the renamed user is the local one.
					case 34:
						String friendlyName = (String) msg.obj;
						onFriendNameChange(friendlyName);
						break;
					// obj is the boxed attendee id, arg1 is 1 for a join (event 45202) and 0 for a
					// leave (event 45201).
					case 156:
						long id = (long) msg.obj;
						int isAdd = msg.arg1;
						onAttendersChange(id,isAdd == 1?true:false);
						break;
					// Sent after event 45502 with the room attributes fetched from the client.
					case 155:
						RoomAttr roomAttr = (RoomAttr) msg.obj;
						onRoomAttrChange(roomAttr);
						break;
					// Sent once from initDevices to put the attendee and permission summary into
					// the chat list.
					case 153:
						getAttenderAndPrivs();
						break;
					// Notification lines from the IConfManagerListener callbacks and from system
					// messages in OnSysCmdInfoHandler.
					case 154:
						ChatMsgModel chatMsgModel = (ChatMsgModel) msg.obj;
						showNotificationInChatList(chatMsgModel);
						break;
					case 109: {
						SurfaceView view = (SurfaceView) msg.obj;
						// Setting GONE and then VISIBLE in one pass makes the SurfaceView drop and
						// rebuild its surface; ChangeVideoFormat asks for this (arg1 0) after the
						// capture format changes, startCamera asks only to show the preview (arg1
						// 2).
						if (msg.arg1 == UpdateSurfaceViewGoneVisible) {
							view.setVisibility(View.GONE);
							view.setVisibility(View.VISIBLE);
						} else if (msg.arg1 == UpdateSurfaceViewGone) {
							view.setVisibility(View.GONE);
						} else if (msg.arg1 == UpdateSurfaceViewVisible) {
							view.setVisibility(View.VISIBLE);
						} else if (msg.arg1 == UpdateSurfaceViewInvisible)
							view.setVisibility(View.INVISIBLE);
						break;
					}
					// Sent by the VideoBrowse worker when its CPU sample is above 0.9.
					case 144:
						cpuFullLoad();
						break;
					// Sent when the local speaker request is pending (result -5473 of event
					// 45217); shows the waiting icon and starts it blinking.
					case 37:
						setAudioDealWait();
						break;
					// Sent at the end of changeSurfaceView so the fragment root takes focus back
					// after views were swapped.
					case 150:
						if (mFragment != null) {
							mFragment.requestFocusForRoot();
						}
						break;
					case 138:
						ShowEndTime();
						break;
					// Relayout request from _updateBrowseInfo and _setShowInfoToFront after
					// mCurrentShowCount changed. The decor view post waits until the window's view
					// tree can run it, and the inner mHandler.post puts it behind messages already
					// waiting here.
					case 140:
						getWindow().getDecorView().post(new Runnable() {
							@Override
							public void run() {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										mFragment.updateViews(mCurrentLand,mCurrentMode,mCurrentShowCount);
									}
								});
							}
						});
						break;
					// arg1 is the new mode: 3 from startScreenShare, the restored mode from
					// stopScreenShare. mLastMode is saved first so a later stopScreenShare can
					// return to it.
					case 120:
						final int mode = msg.arg1;
						getWindow().getDecorView().post(new Runnable() {
							@Override
							public void run() {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										mLastMode = mCurrentMode;
										mCurrentMode = mode;
										mIv_Mode.setImageBitmap(BitmapUtil.readBitmap(
												MenuActivity.this, getResIdByMode(mCurrentMode)));
										mFragment.updateViews(mCurrentLand,mCurrentMode,mCurrentShowCount);
										toastByMode(mIv_Mode,mCurrentMode,0);
									}
								});
							}
						});
						break;
					// Shows the exit countdown; arg1 is the delay handed to DialogApplicationExit
					// and obj the text.
					case 137:
						String str = (String) msg.obj;
						showAppExitDialog(msg.arg1, str);
						break;
					// Exit countdown. While mDAExit exists each run shows its text and asks it to
					// count again in 1000 ms; once its timer reaches -1 the dialog is closed,
					// mDAExit cleared and applicationExit queues this code again after 500 ms, and
					// that run, finding mDAExit null, calls mApp.exitApplication().
					case 3:
						if (mDAExit != null) {
							mDAExit.showTextView();
							mDAExit.sendMessageExit(1000L);
							if (mDAExit.getTimerExit() <= -1) {
								mDAExit.dimiss();
								mDAExit = null;
								applicationExit(500);
							}
						} else {
							mApp.exitApplication();
						}
						break;
					// Toast text, for example from renderVideo when watching is not allowed.
					case 33:
						String msgToast = (String) msg.obj;
						toastText(msgToast);
						break;
					case 36:
						printErroInfo(msg.arg1);
						break;
					// Sent when the local user's speaker state was cancelled (event 45218). The
					// blink is stopped before setSpeakerInfo so the icon set there is not left
					// flashing.
					case 10:
						if (!mRaiseHandAnimation.hasEnded()) {
							mRaiseHandAnimation.cancel();
							mRaiseHandAnimation.reset();
						}
						setSpeakerInfo(2, 0);
						break;
					// Sent when the local user became speaker (event 45217 with result 0); same
					// blink reset, then the speaker icon.
					case 2:
						if (!mRaiseHandAnimation.hasEnded()) {
							mRaiseHandAnimation.cancel();
							mRaiseHandAnimation.reset();
						}
						setSpeakerInfo(2, 1);
						break;
					case 13:
						// The buffer is laid out as event 45261 is: a short result, the user id,
						// the state and the value. The result is read and dropped because both
						// senders only pass successful updates.
						MSProtoBuffer os = new MSProtoBuffer((byte[]) msg.obj, msg.arg1, true);
						os.readShort();
						long opid = os.readLong();
						int userstate = os.readInt();
						int value = os.readInt();

						// Only the local user's own state changes the speaker button and the state
						// shown in an open MoreActivity; -1 tells it no video index applies.
						if (opid == mSelfId) {
							setSpeakerInfo(userstate, value);
							MoreActivity moreActivity = (MoreActivity) mApp
									.getActivity(6);
							if (moreActivity != null) {
								moreActivity.updateVoiceAndVideoState(userstate, value,(byte)-1);
							}
						} 
						break;
					// Single click from PressRunnable, moved here because it toggles views.
					case 123:
						clickCustom();
						break;
					// End of a press, sent by PressRunnable when it finished on its own.
					case 124:
						stopPressThread();
						break;
					// Camera has no data; obj is the reason text from onCameraNoData.
					case 157:
						CustomToastUtils.toastByMode(null, -1, -1, MenuActivity.this, (String) msg.obj).show();
						break;
					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				WHLog.writeLog(4, 104, "menuact_surface_error",
						"handler:" + e.getMessage());
			}
		}
	};

	/**
	 * Capture settings, loaded from SPUtil in initDevices and saved again whenever they change.
	 * mVideoSize is a WHVideoSize size code; mIs1080P marks 1920x1080 chosen by the user, which is
	 * captured at the 1280x720 code.
	 */
	private boolean mIs1080P = false;
	private int mFps = 11;
	private boolean mbCameraFront = true;
	private int mVideoSize = 2;

	public MenuActivity() {
		super(2, "MenuActivity",
				R.layout.activity_menu);
	}

	/**
	 * Clears the fragment's views and releases remote streams at once, then rebuilds later: the
	 * nested posts wait until the window and mHandler have finished pending work before the new
	 * orientation is laid out.
	 */
	@Override
	public void OnRotateChange(boolean isLand, int angle) {
		if (null != mFragment) {
			mFragment.clearViews();
		}
		releaseAllVideo();
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mCurrentLand = isLand;
						mVideoBrowse.mbFirstDrawBack = true;
						mIv_Mode.setImageBitmap(BitmapUtil.readBitmap(
								MenuActivity.this,
								getResIdByMode(mCurrentMode)));
						mFragment.updateViews(mCurrentLand, mCurrentMode,
								mCurrentShowCount);
					}
				});
			}
		});
	}


	/**
	 * Finishes the activities the application holds under keys 1 and 4, held here as
	 * mLoginActivity and mMainActivity, so they are gone once the meeting screen starts.
	 */
	@Override
	protected void onStart() {

		super.onStart();

		Activity mLoginActivity = mApp.getActivity(1);
		Activity mMainActivity = mApp.getActivity(4);

		if (mLoginActivity != null)
			mLoginActivity.finish();
		if (mMainActivity != null)
			mMainActivity.finish();
		mVideoBrowse.mbFirstDrawBack = true;
	}

	/**
	 * An endless delay stops the tool bars from hiding while the screen is paused.
	 */
	@Override
	protected void onPause() {
		TweenAnimUtil.getInstance().setViewGroupHideDelay(GROUP_NAME, Long.MAX_VALUE);
		super.onPause();
	}

	/**
	 * Releasing here frees remote streams while hidden; changeSurfaceView adds them again when the
	 * fragment registers its views.
	 */
	@Override
	protected void onStop() {
		mIsActivityResult = false;
		releaseAllVideo();
		super.onStop();
	}

	/**
	 * Teardown in order: stop the VideoBrowse worker loop, hide the preview, clear the fragment,
	 * close the speaker, unregister receivers and listener, unbind the detector and drop tool
	 * views. It sits in one try because unregisterReceiver throws for a receiver that was never
	 * registered, as when initDevices was skipped, and super.onDestroy must still run.
	 */
	@Override
	protected void onDestroy() {
		try {
			if(mVideoBrowse != null ){
				mVideoBrowse.setOnWork(false);
				mCameraPreview.setVisibility(View.GONE);
				mFragment.clearViews();
			}

			closeSpeaker();
			unregisterReceiver(mHeadSetPlugReceiver);
			unregisterReceiver(mReadPhoneCallReceive);
			unregisterReceiver(mBluetoothPlugReceive);
			IConfClient confClient = mApp.getConfClient();
			if (confClient != null)
				confClient.removeConfManagerListenter(this);
			mDetector.unbind(this,this);
			mDetector = null;
			TweenAnimUtil.getInstance().unRegisterView(mRl_MenuTitle);
			TweenAnimUtil.getInstance().unRegisterView(mMenuGroup);
			if(mAllow2Rotate){
				TweenAnimUtil.getInstance().unRegisterView(mRl_Lock);
			}
			WHLog.writeLog(2, 103, "menuactivity", "onDestroy");
		}catch (Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onPermissionGet(List<String> permissions) {
		super.onPermissionGet(permissions);
		// Only after an onStop with no activity result since, and only once the preview exists;
		// the current format is sent again so capture restarts with the saved size, frame rate and
		// camera.
		if (mCameraPreview != null && !mIsActivityResult) {
			if (mVideoBrowse == null) {
				return;
			}

			getWindow().getDecorView().post(new Runnable() {
				@Override
				public void run() {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							IConfClient confClient
									= mApp.getConfClient();
							if (confClient != null)
								mVideoBrowse.IChangeVideoFormat(
										confClient.getID(),(byte)0,
										mVideoSize, mFps,
										mbCameraFront);
						}
					});
				}
			});
		}
	}

	@Override
	protected void onResume() {
		// Skipped entirely when no conference client was found in initView.
		if (mbNotCrash) {
			getWindow().getDecorView().post(new Runnable() {
				@Override
				public void run() {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The first pass adds the fragment and queues a browse list rebuild;
							// later passes only relayout. Either way a screen share already
							// running is picked up and the menu takes focus.
							if (!mIsFirstTime) {
								mFragment.updateViews(mCurrentLand,mCurrentMode,mCurrentShowCount);
							}
							if (mIsFirstTime) {
								initViewPager();
								if (mVideoBrowse != null) {
									mVideoBrowse.IUpdateBrowseInfo(0, 0);

								}
								mIsFirstTime = false;
							}
							getScreenShare();
							mMenuGroup.requestFocus();
							mMenuGroup.requestFocusFromTouch();
						}
					});
				}
			});

			TweenAnimUtil.getInstance().setViewGroupHideDelay(GROUP_NAME, GROUP_DELAY);
		}
		super.onResume();
	}

	@Override
	public void readyForView() {
		// Runs before initView, so mAllow2Rotate is known when initView decides whether to hide
		// the lock button.
		super.readyForView();

		mPortraitMode = WHProductInfo.getDefaultOri(0, WHProductInfo.getProductVersion(0));
		mAllow2Rotate = WHProductInfo.getRotateSwitch(0);

		// Hands the current display size to the video view helper.
		WHVideoViewFunc.initial(null, null, getWindowDisplay().getWidth(), getWindowDisplay().getHeight());

		// Example: a product default of 1 requests landscape and sets mCurrentLand true; 2 or any
		// other value requests reverse landscape, also landscape.
		if (mPortraitMode == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mCurrentLand = false;
		} else if (mPortraitMode == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mCurrentLand = true;
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			mCurrentLand = true;
		}
	}

	@Override
	protected void initView() {
		mRl_ExitProgress = (RelativeLayout) this.findViewById(R.id.rl_exitprogress);
		mInvisibleView = (SurfaceView) findViewById(R.id.sfv_preview);
		mRl_MenuTitle = (RelativeLayout) findViewById(R.id.rl_menu_title);
		mCb_SwitchCarema = (CheckBox) findViewById(R.id.cb_switchcarema);
		mCb_Voice = (CheckBox) findViewById(R.id.cb_voiceout);
		mTv_TitleName = (TextView) findViewById(R.id.tv_menutitle);
		mBtn_Exit = (Button) findViewById(R.id.btn_exit);
		mIv_Lock = (ImageView) findViewById(R.id.iv_lock);
		mRl_Lock = (RelativeLayout) findViewById(R.id.rl_lock);
		mIv_Mode = (ImageView) findViewById(R.id.iv_mode);
		mLl_Mode = (LinearLayout) findViewById(R.id.ll_mode);
		mRl_ScreenShare = (RelativeLayout) findViewById(R.id.rl_share);

		final TextView tv_attenders = (TextView) findViewById(R.id.tv_attender);
		switch (0) {
		case 3003:
			tv_attenders.setText(getString(com.R.string.xml_act_menu_members_xietongjiaoyu));
			break;
		default:
			break;
		}
		// Rotation not allowed: the lock button is hidden and initDevices never registers it with
		// the tool group.
		if (!mAllow2Rotate) {
			mRl_Lock.setVisibility(View.GONE);
		}
		// The checked state is the front camera. The same size and frame rate are sent with the
		// new camera choice; CustomToastUtils is given mode 4 for front and 5 for back.
		mCb_SwitchCarema.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				TweenAnimUtil.getInstance().resetViewGroupShowTime("menu_activity_tools");
				mbCameraFront = isChecked;
				if (null != mVideoBrowse) {
					IConfClient iconfClient = mApp.getConfClient();
					if (iconfClient != null) {
						mVideoBrowse.IChangeVideoFormat(iconfClient.getID(), (byte) 0, mVideoSize,
								mFps, mbCameraFront);
					}
				}
				toastByMode(mCb_SwitchCarema, mbCameraFront ? 4 : 5, 0);
			}
		});
		// A selected lock icon means rotation is locked; clicking it unlocks and clicking an
		// unselected one locks, then the selection flips to match.
		mIv_Lock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.isSelected()) {
					mDetector.setAllow2Rotate(true);
				} else {
					mDetector.setAllow2Rotate(false);
				}
				v.setSelected(v.isSelected() ? false : true);
				TweenAnimUtil.getInstance().resetViewGroupShowTime("menu_activity_tools");
			}
		});
		// Forces share mode 3 and relayouts; message 152 then hides this button because the share
		// is already on screen.
		mRl_ScreenShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCurrentMode = 3;
				mIv_Mode.setImageBitmap(BitmapUtil.readBitmap(MenuActivity.this, getResIdByMode(mCurrentMode)));
				mFragment.updateViews(mCurrentLand, mCurrentMode, mCurrentShowCount);
				mHandler.sendEmptyMessage(152);
				toastByMode(mIv_Mode, mCurrentMode, 0);
			}
		});
		// Cycles the layout mode after pending work, since the fragment rebuild must run on
		// mHandler.
		mLl_Mode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TweenAnimUtil.getInstance().resetViewGroupShowTime("menu_activity_tools");
				getWindow().getDecorView().post(new Runnable() {

					@Override
					public void run() {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// 在显示模式间循环切换
								if (mCurrentMode == 2 || mCurrentMode == 3) {
									mCurrentMode = 1;
								} else {
									mCurrentMode += 1;
								}
								if (mCurrentMode == 1) {
									// Example with 8 shown streams: mode 1 shows 6 and mode 2
									// shows 5; with 3 streams both show 3.
									mCurrentShowCount = mCurrentAllCount <= 6 ? mCurrentAllCount : 6;
								} else if (mCurrentMode == 2) {
									mCurrentShowCount = mCurrentAllCount > 5 ? 5 : mCurrentAllCount;
								}
								mIv_Mode.setImageBitmap(BitmapUtil.readBitmap(MenuActivity.this, getResIdByMode(mCurrentMode)));
								mFragment.updateViews(mCurrentLand, mCurrentMode, mCurrentShowCount);
								// While a share is active the share button shows and joins the
								// tool group in slot 2, so the user can switch back to the share.
								if (mVideoBrowse != null && mVideoBrowse.isScreenShare()) {
									mRl_ScreenShare.setVisibility(View.VISIBLE);
									TweenAnimUtil.getInstance().registerView(mRl_ScreenShare,
											2, "menu_activity_tools");
								} else {
									TweenAnimUtil.getInstance().unRegisterView(mRl_ScreenShare);
								}
								toastByMode(mIv_Mode, mCurrentMode, 0);
							}
						});
					}
				});
			}
		});
		// No conference client: the base class flag is cleared so its permission check is skipped,
		// and the exit dialog has already been queued by setTVTitle.
		mbNotCrash = setTVTitle("");
		if (!mbNotCrash) {
			mbNeedCheckPer = false;
		}
		mBtn_Exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TweenAnimUtil.getInstance().resetViewGroupShowTime("menu_activity_tools");
				showDialog();
			}
		});
		mMenuGroup = (LinearLayout) findViewById(R.id.rg_menu);
		mTv_Count = (TextView) findViewById(R.id.tv_count);

		mRl_Chat = (RelativeLayout) findViewById(R.id.rl_chat);
		mRb_Chat = (ImageView) findViewById(R.id.rb_chat);
		mTv_Chat = (TextView) findViewById(R.id.tv_chat);
		// The chat icon stays disabled; clicks are taken by the surrounding layout instead.
		mRb_Chat.setEnabled(false);
		mRl_Chat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TweenAnimUtil.getInstance().resetViewGroupShowTime("menu_activity_tools");
				// startActivity4Result hides the fragment's views before the chat screen opens;
				// request code 5 comes back in onActivityResult.
				Intent intent = obtainIntent(9, ChatActivity.class);
				startActivity4Result(intent, 5);
			}
		});

		mRl_ShangMai = (LinearLayout) findViewById(R.id.rl_shangmai);
		mRb_ShangMai = (ImageView) findViewById(R.id.rb_shangmai);
		mTv_MicApply = (TextView) findViewById(R.id.tv_micapply);
		mRl_Attendee = (LinearLayout) findViewById(R.id.rl_attendee);
		mRl_More = (LinearLayout) findViewById(R.id.rl_more);

	}

	@Override
	protected void initData() {
		// initDevices runs after the decor view's pending work and then through mHandler, and not
		// at all when initView found no conference client.
		getWindow().getDecorView().post(new Runnable() {

			@Override
			public void run() {
				if (mbNotCrash) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							initDevices();
						}
					});
				}
			}
		});
	}

	private void initDevices() {
		// The detector is bound with the rotation switch, told the starting angle, locked to it
		// when rotation is off, and enabled.
		if (mDetector == null) {
			mDetector = CusRotateDetector.getInstance();
		}
		if (mDetector != null) {
			int rotate;
			// Angle for the default orientation: 0 for portrait, 270 for landscape, 90 for reverse
			// landscape.
			if (mPortraitMode == 0)
				rotate = 0;
			else if (mPortraitMode == 1)
				rotate = 270;
			else
				rotate = 90;

			mDetector.bind(MenuActivity.this, MenuActivity.this, mAllow2Rotate);
			mDetector.setCurrentOrientation(rotate);
			if (!mAllow2Rotate) {
				mDetector.setLockRotate(rotate);
			}
			mDetector.enable();
		}

		// A selected lock icon means rotation is not allowed, matching the click handler in
		// initView.
		if (mDetector != null) {
			if (mDetector.isAllow2Rotate()) {
				mIv_Lock.setSelected(false);
			} else {
				mIv_Lock.setSelected(true);
			}
		}

		// Taken from the application context, so the preview overlay is not tied to this
		// activity's window.
		mWinManger = (WindowManager) mApp.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

		IConfClient iconfClient = mApp.getConfClient();
		if (iconfClient != null) {
			// From here on conference events arrive in OnConfevent; onDestroy removes the listener
			// again.
			iconfClient.setConfManagerListenter(this);
			final RoomAttr roomattr = iconfClient.getRoomattr();
			// NotificationUtil receives the room attributes and attendee list current at start;
			// later joins, leaves and room changes are passed to it.
			NotificationUtil.getInstance().newRoomAttr(roomattr);
			ArrayList<Attender> attenders = new ArrayList<Attender>();
			iconfClient.getAttenderList((ArrayList<Attender>) attenders);
			NotificationUtil.getInstance().newAttenders(attenders);

			mSelfId = iconfClient.getID();
			// SPUtil returns -1 for a key never saved; 11 is then used, the same default as the
			// field.
			mFps = SPUtil.getInt("fps");
			// 如果配置文件中未缓存视频帧率值,则给它初始化一个值
			if (mFps == -1) {
				mFps = 11;
			}
			// A saved size of -1 is kept as it is; any other saved size is checked against the
			// limit the room sets.
			mIs1080P = SPUtil.getBoolean("is_1080p");
			mVideoSize = SPUtil.getInt("resolution");

			if (mVideoSize == -1) {
				mVideoSize = -1;
			} else {
				// 会议限定的分辨率: 高16位为宽, 低16位为高
				int videoWandH = roomattr.getVideoQuality();
				int videoWQ = videoWandH >> 16;
				// Shifting left then right by 16 keeps the low 16 bits as a signed value, so
				// heights below 32768 come back unchanged.
				int videoHQ = (videoWandH << 16) >> 16;
				WHVideoSize.VideoCaptureSize videoSize = WHVideoSize.getVideoCaptureSize(mVideoSize);
				// 选用的视频分辨率比会议设定的分辨率值高,则默认值还原,否则不变
				if (videoSize.width > videoWQ || videoSize.height > videoHQ) {
					mVideoSize = -1;
					mIs1080P = false;
					SPUtil.saveInt("resolution", mVideoSize);
					SPUtil.saveboolean("is_1080p", mIs1080P);
				}
			}

			// Must come before VideoBrowse.initial, because initial queues startCamera, which
			// draws into mCameraPreview created here.
			initPreviewWindow();
			if (mVideoBrowse != null) {
				mVideoBrowse.initial();
			}
			if (null != mAttendeeInfo) {
				mAttendeeInfo.initialize();
			}

			mHandler.sendEmptyMessage(153);

			// 注册耳机插拔广播监听
			registerHeadsetPlugReceiver();
			// 注册电话状态广播监听
			registerReadPhoneCallReceiver();
			// 注册蓝牙的广播监听
			registerBluetoothPlugReceiver();

			// Initial audio route: with the checkbox on, an enabled Bluetooth adapter switches to
			// mode 2 through AutomaticSwitchVoice, otherwise the speaker opens; with it off the
			// speaker closes.
			if (mCb_Voice.isChecked()) {
				BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
				if (ba != null && ba.isEnabled()) {
					AutomaticSwitchVoice(true, 2);
				} else {
					openSpeaker();
				}
			} else {
				closeSpeaker();
			}
			// Registered only after the initial route is set, so the setChecked calls above do not
			// run this listener or show its toast.
			mCb_Voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
					TweenAnimUtil.getInstance().resetViewGroupShowTime("menu_activity_tools");
					if (isChecked) {
						// Both branches toast the mode VoiceUtils reports back. Closing passes the
						// Bluetooth volume when the current mode is 2 and the normal volume
						// otherwise.
						int mode = VoiceUtils.openSpeaker(MenuActivity.this, false);
						toastByMode(mCb_Voice, mode, 0);
					} else {
						int mode = VoiceUtils.closeSpeaker(MenuActivity.this,
								VoiceUtils.getCurrentMode() == 2 ? VoiceUtils.getBluetoothVolume()
										: VoiceUtils.getCurrVolume(),
								VoiceUtils.getCurrentMode(), false);
						toastByMode(mCb_Voice, mode, 0);
					}
				}

			});
			// Starts the speaker button in its not-speaker look: bit 2 set, value 0.
			setSpeakerInfo(2, 0);

			mRl_ShangMai.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					TweenAnimUtil.getInstance().resetViewGroupShowTime("menu_activity_tools");
					IConfClient iconfClient = mApp.getConfClient();
					if (iconfClient != null) {
						String msg = null;
						// Already speaker or waiting for the floor: the request is withdrawn;
						// otherwise the local user asks to become speaker for himself.
						if (mApp.getConfClient().getAttenderByid(mSelfId).getStatusbit(WHUserStatus.userstatus_Speaker)
								|| mApp.getConfClient().getAttenderByid(mSelfId)
										.getStatusbit(WHUserStatus.userstatus_Waitforspeaker)) {
							iconfClient.cancelSpeaker(mSelfId);
							msg = "mRl_ShangMai cancelSpeaker;";
						} else {
							iconfClient.tryMakeASpeaker(mSelfId, mSelfId);
							msg = "mRl_ShangMai tryMakeASpeaker;";
						}
						WHLog.writeLog(4, 103, "toolerro", msg);
					}
				}
			});

			mRl_Attendee.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					TweenAnimUtil.getInstance().resetViewGroupShowTime("menu_activity_tools");
					Intent intent = obtainIntent(3, AttendeeActivity.class);
					startActivity4Result(intent, 1);
				}
			});

			mRl_More.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					TweenAnimUtil.getInstance().resetViewGroupShowTime("menu_activity_tools");
					// 1080P is reported to MoreActivity as size code 5 because mVideoSize holds
					// the 720P code used for capture; the choice comes back as request 2 in
					// onActivityResult.
					Intent intent = obtainIntent(6, MoreActivity.class);
					if (mIs1080P) {
						intent.putExtra("resolution", 5);
						intent.putExtra("fps", mFps);
					} else {
						intent.putExtra("resolution", mVideoSize);
						intent.putExtra("fps", mFps);
					}

					startActivity4Result(intent, 2);
				}
			});

			// Title bar, menu bar and, when rotation is allowed, the lock button join one group
			// that shows and hides together; the numbers are each view's slot in TweenAnimUtil.
			TweenAnimUtil.getInstance().init();
			TweenAnimUtil.getInstance().registerView(mRl_MenuTitle, 0,
					"menu_activity_tools");
			TweenAnimUtil.getInstance().registerView(mMenuGroup, 3,
					"menu_activity_tools");
			if (mAllow2Rotate) {
				TweenAnimUtil.getInstance().registerView(mRl_Lock, 1,
						"menu_activity_tools");
			}
			TweenAnimUtil.getInstance().setViewGroupHideDelay("menu_activity_tools", 5000L);
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not leave directly; it opens the same logout dialog as the exit button.
		showDialog();
	}

	// 设置手势监听器
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Taps feed PressRunnable, which decides between click, double click and long press.
		// Dragging and pinching are sent to VideoBrowse only in share mode 3. super.onTouchEvent
		// is always returned, so the event is never consumed here.
		try {
			// 得到多手指个数
			int pointerCount = event.getPointerCount();
			// 根据不同手指个数做相应起始点数据装填
			switch (event.getActionMasked()) {
				//手指按下触摸屏
				case MotionEvent.ACTION_DOWN:
					// 单手移动数据获得
					mTouchStartX0 = event.getX();
					mTouchStartY0 = event.getY();
					// createPressThread does nothing while a PressRunnable is already running, so
					// a second tap's ACTION_DOWN keeps the first press's time and point.
					mPointerCount = 1;
					mDownTime = System.currentTimeMillis();
					createPressThread();
					break;
				//手指离开触摸屏
				case MotionEvent.ACTION_UP:
					// A lift within 10 px of the down point counts as a tap. Example: down at
					// (100, 100), up at (106, 108) is exactly 10 px away and counts; up at (107,
					// 108) is about 10.6 px and does not.
					if(mPointerCount == 1) {
						float touchEndX = event.getX();
						float touchEndY = event.getY();
						float xdiff = Math.abs(touchEndX - mTouchStartX0);
						float ydiff = Math.abs(touchEndY - mTouchStartY0);
						double distance = Math.pow((ydiff*ydiff + xdiff*xdiff), 0.5);
						if (distance <= 10) {
							mClickCount++;
							if(mPRunnable != null) {
								mPRunnable.setPressUpCount(mClickCount);
							}
						}
					}
					// Resets every start point so the next move starts from fresh coordinates.
					mPointerCount = 0;
					mTouchStartX0 = 0;
					mTouchStartY0 = 0;
					mTouchStartX1 = 0;
					mTouchStartY1 = 0;
					break;
				//手指在触摸屏上移动
				case MotionEvent.ACTION_MOVE:
					// A finger moving more than 10 px from its down point is a drag, so the
					// pending click or long press is dropped.
					if(mPointerCount == 1) {
						float xdiff = Math.abs(event.getX(0) - mTouchStartX0);
						float ydiff = Math.abs(event.getY(0) - mTouchStartY0);
						double distance = Math.pow((ydiff*ydiff + xdiff*xdiff), 0.5);
						if(distance > 10) {
							stopPressThread();
						}
					}
					if (mCurrentMode == 3 && mVideoBrowse !=null) {
						// 单点触摸 判定为屏幕滑动
						if (pointerCount == 1) {
							// If pointer 0 was lifted in a two-finger gesture its start is 0,0, so
							// pointer 1's start, the finger still down, becomes the baseline.
							if(mTouchStartX0 == 0 && mTouchStartY0 == 0) {
								mTouchStartX0 = mTouchStartX1;
								mTouchStartY0 = mTouchStartY1;
							}
							float xdiff = Math.abs(event.getX(0) - mTouchStartX0);
							float ydiff = Math.abs(event.getY(0) - mTouchStartY0);
							double distance = Math.pow((ydiff*ydiff + xdiff*xdiff), 0.5);
							// Moves of 18 px or more are sent as a pan. Example: start (200, 300),
							// now (212, 314) is about 18.4 px and is sent, and the start moves to
							// (212, 314) so the next message carries only the new movement.
							if (Math.abs(distance) >= 18) {
								// 装填触摸点
								ScreenScale moveScale = new ScreenScale();
								moveScale.mStartx0 = mTouchStartX0;
								moveScale.mStarty0 = mTouchStartY0;
								moveScale.mEndx0 = event.getX(0);
								moveScale.mEndy0 = event.getY(0);
								moveScale.mbScale = false;
								mVideoBrowse.IScreenShareScale(moveScale);
								mTouchStartX0 = moveScale.mEndx0;
								mTouchStartY0 = moveScale.mEndy0;
							}
							break;
						}
						// 多点触摸 判定为屏幕放大缩小
						if (pointerCount == 2) {
							// A pinch is sent when the gap between the fingers changes by 18 px or
							// more. Example: fingers 100 px apart that end 130 px apart send a
							// zoom, and both start points move to the new positions.
							float xdiffStart = Math.abs(mTouchStartX1 - mTouchStartX0);
							float ydiffStart = Math.abs(mTouchStartY1 - mTouchStartY0);
							// 初始两点距离
							double distanceStart = Math.pow((ydiffStart * ydiffStart + xdiffStart * xdiffStart), 0.5);
							float xdiffEnd = Math.abs(event.getX(1) - event.getX(0));
							float ydiffEnd = Math.abs(event.getY(1) - event.getY(0));
							// 结束两点距离
							double distanceEnd = Math.pow((ydiffEnd * ydiffEnd + xdiffEnd * xdiffEnd), 0.5);
							// 触摸点距离发生变化
							if (Math.abs(distanceEnd - distanceStart) >= 18) {
								// 装填触摸点
								ScreenScale scaleScale = new ScreenScale();
								scaleScale.mStartx0 = mTouchStartX0;
								scaleScale.mStarty0 = mTouchStartY0;
								scaleScale.mStartx1 = mTouchStartX1;
								scaleScale.mStarty1 = mTouchStartY1;
								scaleScale.mEndx0 = event.getX(0);
								scaleScale.mEndy0 = event.getY(0);
								scaleScale.mEndx1 = event.getX(1);
								scaleScale.mEndy1 = event.getY(1);
								scaleScale.mbScale = true;
								mVideoBrowse.IScreenShareScale(scaleScale);
								mTouchStartX0 = scaleScale.mEndx0;
								mTouchStartY0 = scaleScale.mEndy0;
								mTouchStartX1 = scaleScale.mEndx1;
								mTouchStartY1 = scaleScale.mEndy1;
							}
						}
					}
					break;
				//有非主要的手指按下
				case MotionEvent.ACTION_POINTER_DOWN:
					// A second finger records both start points for the pinch and cancels the
					// press, so two fingers never click.
					if(pointerCount == 2) {
						mTouchStartX0 = event.getX(0);
						mTouchStartY0 = event.getY(0);
						mTouchStartX1 = event.getX(1);
						mTouchStartY1 = event.getY(1);
					}
					mPointerCount = 2;
					stopPressThread();
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// Only the lifted finger's start is cleared, marking it 0,0; the single-finger
					// pan above then falls back to the other finger's start.
					if(pointerCount == 2) {
						int iIndex = event.getActionIndex();
						if(iIndex == 0) {
							mTouchStartX0 = 0;
							mTouchStartY0 = 0;
						}else if(iIndex == 1) {
							mTouchStartX1 = 0;
							mTouchStartY1 = 0;
						}
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onTouchEvent(event);
	}

	// 处理聊天消息 聊天界面未打开时累计未读条数
	private void handleChatMessage(ChatMsgModel msgModel){
		// Each chat line is kept in mChatMsgList. An open ChatActivity shows it at once; otherwise
		// the unread badge counts it.
		if(mChatMsgList == null){
			mChatMsgList = new LinkedList<ChatMsgModel>();
		}
		ChatActivity chatActivity = (ChatActivity) mApp.getActivity(9);
		mChatMsgList.addLast(msgModel);
		if(chatActivity != null){
			chatActivity.onHandleChatMessage(msgModel);
		}
		else{
			mCount++;
			if(mTv_Count != null){
				mTv_Count.setVisibility(View.VISIBLE);
				// The badge caps its text: 100 unread show as "99+", 42 show as "42".
				if(mCount > 99){
					mTv_Count.setText("99+");
				}
				else{
					mTv_Count.setText(String.valueOf(mCount));
				}
			}
		}
	}

	@Override
	public LinkedList<ChatMsgModel> getHistoryMsgs() {
		// Opening the history counts as reading it: the counter and badge are cleared before the
		// list is returned.
		mCount = 0;
		mTv_Count.setText("");
		mTv_Count.setVisibility(View.GONE);
		if(mChatMsgList == null){
			mChatMsgList = new LinkedList<ChatMsgModel>();
		}
		return mChatMsgList;
	}

	@Override
	public void sendChatMsg(ChatMsgModel chatMsgModel) {
		// Sending goes through the VideoBrowse worker (message 146), which builds the relay packet
		// in OnRelayProtocolSendChatMsg with the default font.
		if(mVideoBrowse != null){
			mVideoBrowse.ISendChatMsg(chatMsgModel);
		}
	}

	@Override
	public void controlVideo() {
		// Queued as worker message 104, which switches the local user's own video on or off.
		if(mVideoBrowse != null){
			mVideoBrowse.IClickVideoButton();
		}
	}

	private void hideShareButton(){
		// Hides the share button and takes it out of the tool group so the group's show and hide
		// leave it alone.
		if(mRl_ScreenShare != null){
			mRl_ScreenShare.setVisibility(View.GONE);
			TweenAnimUtil.getInstance().unRegisterView(mRl_ScreenShare);
		}
	}

	private void onFriendNameChange(String friendName){
		// The title takes the new name, shortened as in setTVTitle, and an open MoreActivity is
		// told too.
		setTVTitle(friendName);
		Activity activity = mApp.getActivity(6);
		if(activity != null && activity instanceof MoreActivityCallback){
			((MoreActivityCallback) activity).updateFriendName(friendName);
		}
	}

	// 参会者加入或离开时发出通知
	private void onAttendersChange(long id, boolean isAdd){
		// The attendee list is fetched again so NotificationUtil sees the room as it is after the
		// change.
		IConfClient icc = mApp.getConfClient();
		if(icc != null){
			ArrayList<Attender> attenders = new ArrayList<Attender>();
			icc.getAttenderList(attenders);
			if(isAdd){
				NotificationUtil.getInstance().onJoinRoom(attenders, id);
			}
			else{
				NotificationUtil.getInstance().onLeaveRoom(attenders, id);
			}
		}
	}

	private void onRoomAttrChange(RoomAttr roomAttr){
		NotificationUtil.getInstance().onRoomAttrChange(roomAttr);
	}

	private void showNotificationInChatList(ChatMsgModel chatMsgModel){
		// Notifications are stored even with the chat screen closed, but unlike chat lines they do
		// not raise the unread badge.
		mChatMsgList.add(chatMsgModel);
		ChatActivity chatActivity = (ChatActivity) mApp.getActivity(9);
		if(chatActivity != null){
			chatActivity.onHandleNotification(chatMsgModel);
		}
	}

	// 将参会者、房间属性及各项权限作为通知插入消息列表开头
	private void getAttenderAndPrivs(){
		// Builds a summary: one join line for each other attendee, then room type, lock state and
		// the seven permission lines, each tagged with the same buildMsg codes the listener
		// callbacks use.
		LinkedList<ChatMsgModel> chatMsgModels = new LinkedList<ChatMsgModel>();
		ArrayList<Attender> attenders = new ArrayList<Attender>();
		IConfClient icc = mApp.getConfClient();
		if(icc != null){
			icc.getAttenderList(attenders);
			if(attenders != null && !attenders.isEmpty()){
				for(Attender attender : attenders){
					// The local user is left out of the join lines.
					if(attender != null && attender.getId() != icc.getID()){
						ChatMsgModel model = new ChatMsgModel();
						model.buildMsg(0, attender.getFriendname());
						chatMsgModels.addLast(model);
					}
				}
			}
			int iRoomType = icc.getRoomattr().getRoomType();
			ChatMsgModel modelRoomType = new ChatMsgModel();
			modelRoomType.buildMsg(9, iRoomType == 1 ? "cen" : "free");
			chatMsgModels.addLast(modelRoomType);
			int iRoomLock = icc.getRoomattr().getRoomIslocked();
			ChatMsgModel modelRoomLock = new ChatMsgModel();
			modelRoomLock.buildMsg(10, iRoomLock == 1 ? "lock" : "locked");
			chatMsgModels.addLast(modelRoomLock);
			ChatMsgModel modelVideo = new ChatMsgModel();
			modelVideo.buildMsg(2, WHUserOperPrivs.getPrivsName(icc.getVideoPrivs()));
			chatMsgModels.addLast(modelVideo);
			ChatMsgModel modelChat = new ChatMsgModel();
			modelChat.buildMsg(3, WHUserOperPrivs.getPrivsName(icc.getTextPrivs()));
			chatMsgModels.addLast(modelChat);
			ChatMsgModel modelRecord = new ChatMsgModel();
			modelRecord.buildMsg(4, WHUserOperPrivs.getPrivsName(icc.getRecPrivs()));
			chatMsgModels.addLast(modelRecord);
			ChatMsgModel modelBoard = new ChatMsgModel();
			modelBoard.buildMsg(5, WHUserOperPrivs.getPrivsName(icc.getWbdPrivs()));
			chatMsgModels.addLast(modelBoard);
			ChatMsgModel modelShare = new ChatMsgModel();
			modelShare.buildMsg(6, WHUserOperPrivs.getPrivsName(icc.getScrPrivs()));
			chatMsgModels.addLast(modelShare);
			ChatMsgModel modelMedia = new ChatMsgModel();
			modelMedia.buildMsg(7, WHUserOperPrivs.getPrivsName(icc.getMediaPrivs()));
			chatMsgModels.addLast(modelMedia);
			ChatMsgModel modelSync = new ChatMsgModel();
			modelSync.buildMsg(8, WHUserOperPrivs.getPrivsName(icc.getSyncPrivs()));
			chatMsgModels.addLast(modelSync);
			// The summary goes in front of anything already received, so it reads first in the
			// chat history.
			mChatMsgList.addAll(0, chatMsgModels);
			ChatActivity chatActivity = (ChatActivity) mApp.getActivity(9);
			if(chatActivity != null){
				chatActivity.onHandleNotification(null);
			}
		}
	}

	// CPU满负荷时尝试降低本地视频分辨率，无法降低时提示
	private void cpuFullLoad(){
		boolean needCloseOthers = false;
		// Sizes above code 2 are first lowered to the first entry of the saved "resolutions" list.
		// If that entry maps to code 2 or below, capture switches to it at 10 fps with 1080P
		// cleared, and the change is applied and saved after pending work. If there is no such
		// entry, or it maps above 2, the user is warned instead when more than 2 streams are
		// shown.
		if(mVideoSize > 2){
			List<WHVideoSize.VideoCaptureSize> resolutions = (List<WHVideoSize.VideoCaptureSize>) SPUtil.getObjectFromShare("resolutions");
			if(resolutions != null && resolutions.size() > 0){
				WHVideoSize.VideoCaptureSize captureSize = resolutions.get(0);
				mVideoSize = WHVideoSize.getVideoSize(captureSize.width, captureSize.height);
				if(mVideoSize <= 2){
					mFps = 10;
					mIs1080P = false;
					Toast.makeText(this, getString(com.R.string.act_menu_cpu_full), Toast.LENGTH_SHORT).show();
					if(mVideoBrowse != null){
						getWindow().getDecorView().post(new Runnable() {
							@Override
							public void run() {
								MenuActivity.this.mHandler.post(new Runnable() {
									@Override
									public void run() {
										IConfClient iconfClient = MenuActivity.this.mApp.getConfClient();
										if(iconfClient != null){
											MenuActivity.this.mVideoBrowse.IChangeVideoFormat(iconfClient.getID(),
													(byte) 0, MenuActivity.this.mVideoSize, MenuActivity.this.mFps,
													MenuActivity.this.mbCameraFront);
											SPUtil.saveInt("resolution", MenuActivity.this.mVideoSize);
											SPUtil.saveboolean("is_1080p", MenuActivity.this.mIs1080P);
											SPUtil.saveInt("fps", MenuActivity.this.mFps);
										}
									}
								});
							}
						});
					}
				}
				else{
					needCloseOthers = true;
				}
			}
			else{
				needCloseOthers = true;
			}
		}
		else{
			needCloseOthers = true;
		}
		if(needCloseOthers){
			// The show list belongs to the VideoBrowse worker, so its size is read under
			// mLockeShow.
			mVideoBrowse.mLockeShow.lock();
			int size;
			try {
				size = mVideoBrowse.mArrBrowsShowInfo.size();
			} finally {
				mVideoBrowse.mLockeShow.unlock();
			}
			if(size > 2){
				Toast.makeText(this, getString(com.R.string.act_menu_cpu_full2), Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 设置标题昵称 超过6个字符时截断
	private boolean setTVTitle(String strText){
		boolean z = false;
		// Returns false when there is no conference client, after queuing message 137 with a delay
		// of 5 and the crash text; initView uses that result as mbNotCrash.
		IConfClient icc = mApp.getConfClient();
		if(icc == null){
			Message msg = mHandler.obtainMessage();
			msg.arg1 = 5;
			msg.what = 137;
			msg.obj = getString(com.R.string.act_menu_crash);
			mHandler.sendMessage(msg);
		}
		else{
			String userFriendName = mApp.getConfClient().getFriendname();
			// Names longer than 6 characters are cut and marked, with the text set to 16 sp (unit
			// 2 of setTextSize). Example: "Meeting1" becomes "Meetin...".
			if(userFriendName != null && userFriendName.length() > 6){
				String splitFriendName = userFriendName.substring(0, 6);
				mTv_TitleName.setTextSize(2, 16.0f);
				mTv_TitleName.setText(splitFriendName + "...");
			}
			else{
				mTv_TitleName.setText(userFriendName);
			}
			z = true;
		}
		return z;
	}

	private void setVideoInfo(byte index, int value, int userstate){
	}

	private void setSpeakerInfo(int userstate, int value){
		// Only states with bit 2 set change the button: value 1 shows the speaker icon with the
		// cancel text, value 0 the not-speaker icon with the apply text, other values leave it as
		// it is.
		if((userstate & 2) > 0){
			if(value == 1){
				mRb_ShangMai.setBackgroundResource(R.drawable.status_speaker);
				mTv_MicApply.setText(getString(com.R.string.act_menu_cancel_speech));
			}
			else if(value == 0){
				mRb_ShangMai.setBackgroundResource(R.drawable.status_notspeaker);
				mTv_MicApply.setText(getString(com.R.string.act_menu_apply_for_a_speech));
			}
		}
	}

	private void setAudioDealWait(){
		// The waiting icon blinks until handler message 2 or 10 cancels the animation.
		mRb_ShangMai.setBackgroundResource(R.drawable.waitingfordeal);
		setFlickerAnimation(mRb_ShangMai);
	}

	private void setFlickerAnimation(ImageView iv_chat_head){
		// Alpha from 1 to 0 over 300 ms, played back and forth with no end; the shared animation
		// object is reused by each call.
		mRaiseHandAnimation.setDuration(300);
		mRaiseHandAnimation.setInterpolator(new LinearInterpolator());
		mRaiseHandAnimation.setRepeatCount(Animation.INFINITE);
		mRaiseHandAnimation.setRepeatMode(Animation.REVERSE);
		iv_chat_head.startAnimation(mRaiseHandAnimation);
	}

	@Override
	public int browseVideo(long id, int index, BrowseInfoCallBack callBack) {
		// Returns -5536 without a VideoBrowse, otherwise IBrowseVideo's code: -5536 no client,
		// -4519 own video, -4521 no "vquery" permission, -4518 not in the show list, 0 queued.
		return mVideoBrowse != null ? mVideoBrowse.IBrowseVideo(id, (byte) index, callBack) : -5536;
	}

	@Override
	public int browseVideoCheck(long id, int index) {
		// Same checks as browseVideo without queuing anything.
		return mVideoBrowse != null ? mVideoBrowse.IBrowseVideoCheck(id, (byte) index) : -5536;
	}

	@Override
	public void browseVideoInSingleView(long id, byte index) {
		// Holds mLockeBrowse while the entry is read and stored as mSingleViewInfo; request 3
		// clears it in onActivityResult, and _setShowInfoToFront ignores that entry meanwhile.
		mVideoBrowse.mLockeBrowse.lock();
		try {
			if(mVideoBrowse != null){
				BrowsVideInfo browseInfo = mVideoBrowse.getBrowseInfo(id, index);
				mVideoBrowse.mSingleViewInfo = browseInfo;
				Map map = new HashMap();
				map.put("id", browseInfo.id);
				map.put("index", browseInfo.index);
				map.put("name", browseInfo.nickName);
				startActivityForResult(7, SingleViewActivity.class, map, 3);
			}
		} finally {
			mVideoBrowse.mLockeBrowse.unlock();
		}
	}

	// 有可显示视频时进入轮播界面，否则提示
	@Override
	public void browseVideoInSingleViewLoop() {
		// Opens the loop view only if some stream passes IBrowseVideoCheck with 0 or -4518, so
		// every browse entry not owned by the user counts once the user has the "vquery"
		// permission. The list sent to SingleViewLoopActivity has every browse entry with id,
		// index and name.
		mVideoBrowse.mLockeBrowse.lock();
		try {
			if(mVideoBrowse != null){
				boolean hasVideo2Show = false;
				int i;
				for (i = 0; i < mVideoBrowse.mArrBrowsVideoInfo.size(); i++) {
					BrowsVideInfo browsVideInfo = (BrowsVideInfo) mVideoBrowse.mArrBrowsVideoInfo.get(i);
					if(browsVideInfo != null){
						int result = browseVideoCheck(browsVideInfo.id, browsVideInfo.index);
						if(result == -4518 || result == 0){
							hasVideo2Show = true;
							break;
						}
					}
				}
				if(hasVideo2Show){
					mApp.getConfClient();
					List<BrowseInfoModel> browseInfoModels = new ArrayList<BrowseInfoModel>();
					for (i = 0; i < mVideoBrowse.mArrBrowsVideoInfo.size(); i++) {
						BrowsVideInfo browsVideInfo = (BrowsVideInfo) mVideoBrowse.mArrBrowsVideoInfo.get(i);
						BrowseInfoModel infoModel = new BrowseInfoModel();
						infoModel.id = browsVideInfo.id;
						infoModel.index = browsVideInfo.index;
						infoModel.nickName = browsVideInfo.nickName;
						browseInfoModels.add(infoModel);
					}
					Map map = new HashMap();
					map.put("attendee_list", browseInfoModels);
					startActivityForResult(8, SingleViewLoopActivity.class, map, 4);
					return;
				}
				Toast.makeText(getApplicationContext(), getString(com.R.string.act_menu_no_per_or_no_video), Toast.LENGTH_SHORT).show();
				return;
			}
		} finally {
			mVideoBrowse.mLockeBrowse.unlock();
		}
	}

	/**
	 * Lets AttendeeInfo send icon changes to this list from now on, starting with a full list.
	 */
	@Override
	public void OnCreateAttenderActivity(AttendeeActivity activity) {
		if(mAttendeeInfo != null && activity != null){
			mAttendeeInfo.initialActivity(activity);
		}
	}

    @Override
    public void onApplicationResume() {
        // When VoiceUtils reports mode 2 on resume, the speaker is closed again.
        if (VoiceUtils.getCurrentMode() == 2) {
            closeSpeaker();
        }
    }

    public boolean getScreenShare() {
        // Starts showing a share the client already reports (non-zero sharer id) that VideoBrowse
        // has not picked up yet; false when nothing new was started.
        boolean bRet = false;
        if (null != mVideoBrowse) {
            if (!mVideoBrowse.isScreenShare()) {
                IConfClient iconfClient = mApp.getConfClient();
                if (iconfClient != null) {
                    long cid = iconfClient.getScreenShare();
                    if (cid != 0) {
                        Attender att = iconfClient.getAttenderByid(cid);
                        if (null != att) {
                            startScreenShare(cid, att.getFriendname());
                            bRet = true;
                        }
                    }
                }
            }
        }
        return bRet;
    }

    public void registerBluetoothPlugReceiver() {
        // Each of these receivers is paired with an unregisterReceiver in onDestroy.
        mBluetoothPlugReceive = new BluetoothPlugReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(mBluetoothPlugReceive, filter);
    }

    public void registerReadPhoneCallReceiver() {
        mReadPhoneCallReceive = new ReadPhoneCallReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(mReadPhoneCallReceive, intentFilter);
    }

    public void registerHeadsetPlugReceiver() {
        mHeadSetPlugReceiver = new HeadsetPlugReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(mHeadSetPlugReceiver, intentFilter);
    }

    /**
     * 自动关闭声音
     */
    @Override
    public void AutomaticllyCloseVoice() {
        // Info types 3 and 4 go with the microphone and voice status bits, as in
        // OnRelayProtocolSetAudioInfo. Without a conference client nothing changes, not even the
        // checkbox.
        IConfClient iconfClient = mApp.getConfClient();
        if (iconfClient != null) {
            iconfClient.setAudioinfo(3, 0);
            iconfClient.updateUserstatus(WHUserStatus.userstatus_Microphone, 0);
            iconfClient.setAudioinfo(4, 0);
            iconfClient.updateUserstatus(WHUserStatus.userstatus_Voice, 0);
            mCb_Voice.setChecked(false);
        }
    }

    /**
     * 自动打开声音
     */
    @Override
    public void AutomaticllyOpenVoice() {
        // Same pairs as AutomaticllyCloseVoice with value 1, and the speaker checkbox is set.
        IConfClient iconfClient = mApp.getConfClient();
        if (iconfClient != null) {
            iconfClient.setAudioinfo(3, 1);
            iconfClient.updateUserstatus(WHUserStatus.userstatus_Microphone, 1);
            iconfClient.setAudioinfo(4, 1);
            iconfClient.updateUserstatus(WHUserStatus.userstatus_Voice, 1);
            mCb_Voice.setChecked(true);
        }
    }

    @Override
    public void AutomaticSwitchVoice(boolean broadcastisopen, int mode) {
        // A receiver reporting the device connected sets the route and unticks the speaker box;
        // otherwise the box is ticked only when VoiceUtils ends in mode 0.
        if (broadcastisopen) {
            VoiceUtils.setCurrentMode(this, mode, true);
            mCb_Voice.setChecked(false);
        } else {
            VoiceUtils.setCurrentMode(this, mode, false);
            if (VoiceUtils.getCurrentMode() == 0) {
                mCb_Voice.setChecked(true);
            } else {
                mCb_Voice.setChecked(false);
            }
        }
    }

    /**
     * Request codes: 1 attendee list, 2 MoreActivity settings, 3 single view, 5 chat.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The attendee screen may have changed rotation locking, so the lock
                            // icon is read back from the detector.
                            if (!mDetector.isAllow2Rotate()) {
                                mIv_Lock.setSelected(true);
                            } else {
                                mIv_Lock.setSelected(false);
                            }
                        }
                    });
                }
            });
        } else if (requestCode == 2) {
            if (null != data) {
                mIsActivityResult = true;
                // Missing extras fall back to 640x480, and a missing fps (-1) keeps the current
                // rate.
                int width = data.getIntExtra("width", 640);
                int height = data.getIntExtra("height", 480);
                int fps = data.getIntExtra("fps", -1);
                // 1080P is captured as 720P and remembered through mIs1080P
                if (width == 1920 && height == 1080) {
                    mIs1080P = true;
                    width = 1280;
                    height = 720;
                } else {
                    mIs1080P = false;
                }

                if (fps != -1) {
                    mFps = fps;
                }

                // The new size code is applied and saved after pending work, when the conference
                // client is still there.
                mVideoSize = WHVideoSize.getVideoSize(width, height);
                if (mVideoBrowse != null) {
                    getWindow().getDecorView().post(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    IConfClient iconfClient = mApp.getConfClient();
                                    if (iconfClient != null) {
                                        mVideoBrowse.IChangeVideoFormat(iconfClient.getID(), (byte) 0,
                                                mVideoSize, mFps, mbCameraFront);
                                        SPUtil.saveInt("resolution", mVideoSize);
                                        SPUtil.saveboolean("is_1080p", mIs1080P);
                                        SPUtil.saveInt("fps", mFps);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        } else if (requestCode == 3) {
            // The single view is closed, so _setShowInfoToFront may move that stream again.
            if (mVideoBrowse != null)
                mVideoBrowse.mSingleViewInfo = null;
        } else if (requestCode == 5) {
            if (mTv_Count != null) {
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void startScreenShare(long idSharer, String sharerName) {
        // Does nothing when a share is already showing. For another user's share every child
        // screen is closed with the same message and mode 3 is set through handler message 120;
        // for the local user's own share the mode stays.
        if (null != mVideoBrowse) {
            if (!mVideoBrowse.isScreenShare()) {
                IConfClient icc = mApp.getConfClient();
                if (null != icc) {
                    mVideoBrowse.IStartScreenShare(idSharer, sharerName);
                    if (idSharer != icc.getID()) {
                        closeSingleViewActivity(getString(com.R.string.act_menu_start_screen_share));

                        closeSingleViewLoopActivity(getString(com.R.string.act_menu_start_screen_share));

                        closePickActivity(getString(com.R.string.act_menu_start_screen_share));
                        closeChatActivity(getString(com.R.string.act_menu_start_screen_share));
                        closeAttendeActivity(getString(com.R.string.act_menu_start_screen_share));
                        closeMoreActivity(getString(com.R.string.act_menu_start_screen_share));
                        Message msg = new Message();
                        msg.arg1 = 3;
                        msg.what = 120;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

    public void stopScreenShare(long idSharer) {
        // Returns to the mode before the share only when the mode changed and the sharer was
        // someone else; a last mode of 3 becomes 1.
        IConfClient icc = mApp.getConfClient();
        if (icc == null)
            return;
        if (null != mVideoBrowse) {
            mVideoBrowse.IStopScreenShare(idSharer);
            if (mLastMode != mCurrentMode) {
                if (idSharer != icc.getID()) {
                    Message msg = new Message();
                    if (mLastMode == 3) {
                        mLastMode = 1;
                    }
                    msg.arg1 = mLastMode;
                    msg.what = 120;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    public void showDialog() {
        // Reuses the password dialog layout with the password row hidden, as a plain confirm
        // dialog that a touch outside cannot close.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout textEntryView = (LinearLayout) inflater.inflate(R.layout.dialog_editpassword, null);
        final AlertDialog customDialog = new AlertDialog.Builder(this).create();
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setView(textEntryView);
        customDialog.show();
        Window window = customDialog.getWindow();
        WindowManager.LayoutParams lP = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        int width = getWindowDisplay().getWidth();
        int height = getWindowDisplay().getHeight();
        // Sizes follow the shorter side. Example: a 1920x1080 landscape display gives a dialog 972
        // px wide (0.9 x 1080) and 576 px high (0.3 x 1920).
        if (width > height) {
            lP.width = (int) (height * 0.9);
            lP.height = (int) (width * 0.3);
        } else {
            lP.width = (int) (width * 0.9);
            lP.height = (int) (height * 0.3);
        }
        window.setAttributes(lP);
        window.setContentView(R.layout.dialog_editpassword);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_edittitle);
        tv_title.setText(getString(com.R.string.act_menu_logout));
        LinearLayout ll_password = (LinearLayout) window.findViewById(R.id.ll_password);
        ll_password.setVisibility(View.GONE);
        TextView tv_message = (TextView) window.findViewById(R.id.tv_message);
        tv_message.setText(ResValueHelper.geLogoutName());
        Button btn_dialogcommit = (Button) window.findViewById(R.id.btn_roomdialogcommit);
        Button btn_dialogcancle = (Button) window.findViewById(R.id.btn_roomdialogcancle);
        btn_dialogcommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                customDialog.cancel();
                // Confirming starts the normal exit after 500 ms through applicationExit.
                applicationExit(500L);
            }
        });
        btn_dialogcancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                customDialog.cancel();
            }
        });
    }

    /**
     * Every case returns 0; only a missing conference client gives -5536. Each case reads its
     * fields in wire order, so a skipped field still needs its read.
     */
    @Override
    public int OnConfevent(int message, int len, byte[] buf) {
        IConfClient iconfClient = mApp.getConfClient();
        if (iconfClient == null)
            return -5536;
        switch (message) {
            case 45002: {
                // Error code, connection type and a short that is skipped. Type 0 with a non-zero
                // error shows the disconnect text and exits.
                MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
                int nErrCode = os.readInt();
                short connType = os.readShort();
                os.readShort();
                if (connType == 0) {
                    if (DataTypeConvert.shortToInt((short) 0) != nErrCode) { //链接错误

                        exitApplication(5, getString(com.R.string.act_menu_disconnected));
                    }
                }
            }
            break;

            case 45013:
                OnSrvTimeHandler(message, buf, len);
                break;

            case 45200: {
                // For the local user, his own status is set again from his icon: audio 201 or 202
                // turns the microphone off, 202 or 204 cancels the speaker role and other audio
                // codes ask for it, and a first video icon of 101 or 102 turns video off. Example:
                // icon 203 with video 103 keeps the microphone, asks to be speaker and turns video
                // on.
                MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
                os.readShort(); //result
                long lid = os.readLong();
                if (lid == mApp.getConfClient().getID()) {
                    if (mVideoBrowse != null) {
                    }
                    if (mAttendeeInfo != null) {
                        AttendeeIcon atIcon = mAttendeeInfo.getAttendeeIcon(lid);
                        if (atIcon != null) {
                            if ((atIcon.iconAudio == 202)
                                    || (atIcon.iconAudio == 201)) {
                                iconfClient.updateUserstatus(WHUserStatus.userstatus_Microphone, 0); //改变用户属性
                            } else {
                                iconfClient.updateUserstatus(WHUserStatus.userstatus_Microphone, 1); //改变用户属性
                            }
                            if ((atIcon.iconAudio == 202)
                                    || (atIcon.iconAudio == 204)) {
                                iconfClient.cancelSpeaker(lid);
                            } else {
                                iconfClient.tryMakeASpeaker(lid, lid);
                            }

                            if (atIcon.arrIconVideo.size() > 0) {
                                short type = atIcon.arrIconVideo.get(0).shortValue();
                                if ((type == 101)
                                        || (type == 102)) {
                                    iconfClient.updateUserstatus(WHUserStatus.userstatus_Video, 0);
                                } else {
                                    iconfClient.updateUserstatus(WHUserStatus.userstatus_Video, 1);
                                }
                            }
                            mAttendeeInfo.initialize(); //更新
                        }
                    }
                }
            }
            break;

            case 45201: {
                // A leaving user: other users get a leave notice and their browse entry removed;
                // AttendeeInfo and an open SingleViewActivity are told in every case.
                MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
                long id = os.readLong(); //userId
                os.readShort(); //usertype
                if (id != mSelfId) {
                    Message msg = mHandler.obtainMessage();
                    msg.obj = id;
                    msg.arg1 = 0;
                    msg.what = 156;
                    mHandler.sendMessage(msg);
                    if (mVideoBrowse != null) {
                        mVideoBrowse.IRemoveBrowseInfo(id, (byte) 0);
                    }
                }
                if (mAttendeeInfo != null) {
                    mAttendeeInfo.userLeaveRoom(id);
                }
                SingleViewActivity singleViewActivity = (SingleViewActivity) mApp
                        .getActivity(7);
                if (singleViewActivity != null) {
                    singleViewActivity.userLeave(id);
                }
            }
            break;

            case 45202: {
                // The new attendee is read as a whole Attender; the browse list is rebuilt so he
                // gets an entry, and AttendeeInfo stores his icon.
                MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
                Attender lpattender = new Attender();
                os.readClass(lpattender);
                Message msg = mHandler.obtainMessage();
                msg.obj = lpattender.getId();
                msg.arg1 = 1;
                msg.what = 156;
                mHandler.sendMessage(msg);
                if (mVideoBrowse != null) {
                    mVideoBrowse.IUpdateBrowseInfo(0, 0);
                }
                if (mAttendeeInfo != null) {
                    mAttendeeInfo.userAdd(lpattender);
                }
            }
            break;

            case 45203: {
                // Reloads the full attendee copy from the client.
                if (mVideoBrowse != null) {
                }
                if (mAttendeeInfo != null) {
                    mAttendeeInfo.initialize();
                }
            }
            break;

            case 45204: {
                // Fields are read only to go through the payload; no state changes.
                MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
                os.readLong();
                os.readShort();
            }
            break;

            case 45205: {
                // An updated attendee replaces his stored copy in AttendeeInfo.
                MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
                Attender lpattender = new Attender();
                os.readClass(lpattender);
                if (mVideoBrowse != null) {
                }
                if (mAttendeeInfo != null) {
                    mAttendeeInfo.userAdd(lpattender);
                }
            }
            break;

            case 45207: {
                MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
                os.readLong();
                os.readLong();
            }
            break;

            case 45217: {
                // Result, a skipped id, then the speaker's full id, which WHGlobalFunc.getID
                // reduces to the id used everywhere else. Result 0 makes him speaker; -5473 marks
                // him waiting if his status says so.
                MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
                short sResult = os.readShort();
                os.readLong();
                long sidSpeakerid = os.readLong(); //userid
                long idSpeaker = WHGlobalFunc.getID(sidSpeakerid);
                if (sResult == 0) {
                    WHLog.writeLog(4, 103,
                            "makespeakererror", "mAttendeeInfo.userMakeSpeaker");
                    if (mAttendeeInfo != null) {
                        mAttendeeInfo.userMakeSpeaker(idSpeaker);
                    }
                    WHLog.writeLog(4, 103,
                            "makespeakererror", "MsgWhatTryMakeSpeaker:id="
                                    + WHGlobalFunc.getBusiID(sidSpeakerid) + ":"
                                    + WHGlobalFunc.getUserID(sidSpeakerid));
                    // Only the local user's own change moves the speaker button (handler message
                    // 2).
                    if (idSpeaker == iconfClient.getID()) {
                        Message msg = new Message();
                        msg.what = 2;
                        mHandler.sendMessage(msg);
                    }
                } else if (-5473 == sResult) {
                    Attender attender = iconfClient.getAttenderByid(idSpeaker);
                    if (attender != null) {
                        if (attender.getStatusbit(WHUserStatus.userstatus_Waitforspeaker)) {
                            if (mAttendeeInfo != null) {
                                mAttendeeInfo.updateUserWaitDealState(idSpeaker);
                            }
                            if (mSelfId == idSpeaker) {
                                Message msg = new Message();
                                // Message 37 does not read arg1; it only switches the button to
                                // waiting.
                                msg.arg1 = (int) idSpeaker;
                                msg.what = 37;
                                mHandler.sendMessage(msg);
                            }
                        }
                    }
                }

            }
            break;

            case 45218: {
                // Same layout as 45217; a successful cancel clears the speaker state, and for the
                // local user handler message 10 resets the button.
                MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
                short sResult = os.readShort();
                os.readLong();
                long lcanceid = os.readLong();
                long idcancel = WHGlobalFunc.getID(lcanceid);
                if (sResult == 0) {
                    if (mAttendeeInfo != null) {
                        mAttendeeInfo.userCancleSpeaker(idcancel);
                    }
                    if (mSelfId == idcancel) {
                        Message msg = new Message();
                        msg.what = 10;
                        mHandler.sendMessage(msg);
                    }
                }
            }
            break;

            case 45240: {
                OnTrymakeascrsharerHandler(message, buf, len);
            }
            break;

            case 45241: {
                OnCancelscrsharerHandler(message, buf, len);
            }
            break;

            case 45261: {
                // A successful state change goes to both VideoBrowse and AttendeeInfo; the local
                // user's own change is also copied to mHandler as message 13 for the speaker
                // button and MoreActivity.
                MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
                short result = os.readShort();
                long opid = os.readLong();
                int userstate = os.readInt();
                int value = os.readInt();
                if (result == 0) {
                    if (mVideoBrowse != null) {
                        mVideoBrowse.IUpdateUserState(opid, value, userstate);
                    }

                    if (mAttendeeInfo != null) {
                        mAttendeeInfo.updateUserState(opid, value, userstate);
                    }

                    if (iconfClient.getID() == opid) {
                        sendUpdateUserstatusMessage(buf, len);
                    }
                }
            }
            break;

            case 45503: {
                OnRoomHasBeenDeletedHandler(message, buf, len);
            }
            break;

            case 45310: {
                OnSysCmdInfoHandler(message, buf, len);
            }
            break;

            case 45280: {
                OnGrantTemporaryAdminHandler(message, buf, len);
            }
            break;

            case 45282: {
                OnUpdateUseridentityHandler(message, buf, len);
            }
            break;

            case 45281: {
                OnUpdateFriendNameHandler(message, buf, len);
            }
            break;

            case 45508: {
                OnUserHasBeenForbiddenHandler(message, buf, len);
            }
            break;

            case 45512: { //modify loginpwd
                OnModifyLoginPwdHandler(message, buf, len);
            }
            break;
            case 45507: {
                OnUserHasBeenDeletedHandler(message, buf, len);
            }
            break;
            case 45504: {
                OnUpdateRoomAdminHandler(message, buf, len);
            }
            break;
            case 45502: {
                // After the room attributes change, the attendee list title, MoreActivity's
                // meeting mode and the room notices are refreshed.
                OnUpdateRoomAttrHandler(message, buf, len);
                AttendeeActivity activity = (AttendeeActivity) mApp
                        .getActivity(3);
                if (activity != null) {
                    activity.updateAttListTitle();
                }
                MoreActivityCallback callback = (MoreActivityCallback) mApp
                        .getActivity(6);
                if (callback != null) {
                    callback.updateMeetingMode();
                }
                IConfClient icc = mApp.getConfClient();
                if (null != icc) {
                    RoomAttr roomAttr = icc.getRoomattr();
                    Message msg = mHandler.obtainMessage();
                    msg.obj = roomAttr;
                    msg.what = 155;
                    mHandler.sendMessage(msg);
                }
            }
            break;

            case 47003: {
                // A stream id and index; the worker then moves that user to the front of the shown
                // tiles.
                MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
                long id = os.readLong();
                byte index = os.readByte();
                if (mVideoBrowse != null) {
                    mVideoBrowse.IUpdateShowInfo(id, index);
                }
            }
            break;
            case 47002: {
                // Talk volume for one attendee, shown in the attendee list.
                MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
                long id = os.readLong();
                int ivolume = os.readInt();
                if (mAttendeeInfo != null) {
                    mAttendeeInfo.userTalking(id, ivolume);
                }
            }
            break;

            case 65000: { //0xFDE8:
                // Relayed packet: sender id and relay protocol id, then the body. Only the body is
                // copied into a new buffer, sized with 32 spare bytes, and the body length is what
                // OnRelayProtocolHandler gets.
                MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
                long opid = os.readLong();
                short relayProtoId = os.readShort();
                int idatalen = len - os.tell();
                byte[] rlbuf = new byte[idatalen + 32];
                System.arraycopy(buf, os.tell(), rlbuf, 0, idatalen);
                OnRelayProtocolHandler(relayProtoId, opid, rlbuf, idatalen);
            }
            break;
        }
        return 0;
    }

    private int OnSrvTimeHandler(int result, byte[] array, int size) {
        return 0;
    }

    // 服务器的系统级别通知（保留）
    private int OnSysCmdInfoHandler(int result, byte[] array, int size) {
        // Reads a result short and a CSysCmdInfo. Commands starting with "type=kick;" become a
        // kick-out; those starting with "type=msg;" become a chat notice; anything else is
        // ignored.
        MSProtoBuffer os = new MSProtoBuffer(array, size, true);
        os.readShort();
        CSysCmdInfo sysCmdInfo = new CSysCmdInfo();
        os.readClass(sysCmdInfo);
        long lOpUserId = sysCmdInfo.GetOpUserId();
        long lDstUserId = sysCmdInfo.GetDstUserId();
        String strSyscmd = sysCmdInfo.GetCmdInfo();

        // The text after "type=kick;" (10 characters) is used; a field "info=" narrows it to what
        // follows those 5 characters.
        if (strSyscmd.indexOf("type=kick;") == 0) { // 踢出
            String strInfo = strSyscmd.substring(10);
            strInfo.trim();

            if (strInfo.indexOf("expire=") == 0) {
                strInfo = strSyscmd.substring(27);
            }

            int nPos = strInfo.indexOf("info=");
            if (nPos >= 0) {
                strInfo = strInfo.substring(nPos + 5);
            }

            // Builds a kick-out body: the id setID(6000, 0) and the text. The event code 45310 is
            // passed as the short protocol id, which wraps to -20226; OnRelayKickoutHandler turns
            // it back with shortToInt to find the 45310 branch.
            byte[] szbuf = new byte[2048];
            MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
            is.writeLong(WHGlobalFunc.setID(6000, 0));
            is.writeString(strInfo, false);
            OnRelayKickoutHandler((short) result, WHGlobalFunc.setID(
                    6000, 0), szbuf, is.tell());
        } else if (strSyscmd.indexOf("type=msg;") == 0) { // 消息
            String strInfo = strSyscmd.substring(9);
            strInfo.trim();

            if (strInfo.indexOf("expire=") == 0) {
                strInfo = strSyscmd.substring(27);
            }

            int nPos = strInfo.indexOf("info=");
            if (nPos >= 0) {
                strInfo = strInfo.substring(nPos + 5);
            }

            // An empty message text is dropped; otherwise it reaches the chat list as a MSG_CUSTOM
            // line through handler message 154.
            if (!TextUtils.isEmpty(strInfo)) {
                ChatMsgModel msg = new ChatMsgModel();
                msg.buildMsg(ChatMsgModel.MSG_CUSTOM, strInfo);
                Message message = mHandler.obtainMessage();
                message.what = 154;
                message.obj = msg;
                mHandler.sendMessage(message);
            }
        }
        return 0;
    }

    private int ShowEndTime() {
        return 0;
    }

    private void sendUpdateUserstatusMessage(byte[] buffer, int dwDataLen) {
        // Copies the bytes so the handler, which reads them later, works on a buffer this message
        // owns.
        byte[] szbuf = new byte[dwDataLen];
        System.arraycopy(buffer, 0, szbuf, 0, dwDataLen);
        Message msg = new Message();
        msg.what = 13;
        msg.obj = (Object) szbuf;
        msg.arg1 = dwDataLen;
        mHandler.sendMessage(msg);
    }

    private void closePickActivity(String message) {
        // Each close helper finds its screen by key (10 pick, 9 chat, 3 attendee, 6 more, 7 single
        // view, 8 loop) and closes it with the message only when it is open.
        PickReceiverActivity activity = (PickReceiverActivity) mApp
                .getActivity(10);
        if (activity != null) {
            activity.closeActivity(message);
        }
    }

    private void closeChatActivity(String message) {
        ChatActivity activity = (ChatActivity) mApp
                .getActivity(9);
        if (activity != null) {
            activity.closeActivity(message);
        }
    }

    private void closeAttendeActivity(String message) {
        AttendeeActivity activity = (AttendeeActivity) mApp
                .getActivity(3);
        if (activity != null) {
            activity.closeActivity(message);
        }
    }

    private void closeMoreActivity(String message) {
        MoreActivity activity = (MoreActivity) mApp
                .getActivity(6);
        if (activity != null) {
            activity.closeActivity(message);
        }
    }

    private void closeSingleViewActivity(String message) {
        SingleViewActivity activity = (SingleViewActivity) mApp
                .getActivity(7);
        if (activity != null) {
            activity.closeActivity(message);
        }
    }

    private void closeSingleViewLoopActivity(String message) {
        SingleViewLoopActivity activity = (SingleViewLoopActivity) mApp
                .getActivity(8);
        if (activity != null) {
            activity.closeActivity(message);
        }
    }

    private void startActivity4Result(Intent intent, int requestCode) {
        // Tiles are hidden before another screen opens over this one.
        mFragment.hideAllViews();
        startActivityForResult(intent, requestCode);
    }

    private void releaseAllVideo() {
        // Queues worker message 148, which drops every remote stream's views; nothing happens
        // without a VideoBrowse.
        if (mVideoBrowse != null) {
            mVideoBrowse.IReleaseAllVideo();
        }
    }

    private void cancelAllVideos() {
        // Queues worker message 151, which takes shown streams off screen without releasing them.
        if (mVideoBrowse != null) {
            mVideoBrowse.ICancelAllVideo();
        }
    }

    private int OnTrymakeascrsharerHandler(int result, byte[] array, int size) {
        // 打开自己分享的屏幕
        MSProtoBuffer os = new MSProtoBuffer(array, size, true);
        short sResult = os.readShort();
        if (sResult == 0) {
            os.readLong();// opid
            long sid = os.readLong();
            String strNickName = os.readString(false);
            startScreenShare(sid, strNickName);// 打开屏幕分享窗口
        }
        return sResult;
    }

    // 取消屏幕分享
    private int OnCancelscrsharerHandler(int result, byte[] array, int size) {
        // Same layout as the start event; the sharer's full id is reduced with WHGlobalFunc.getID
        // before stopScreenShare compares it.
        MSProtoBuffer os = new MSProtoBuffer(array, size, true);
        short sResult = os.readShort();
        if (sResult == 0) {
            os.readLong();// dwOptUserId
            long sCancelid = os.readLong();
            long cancelid = WHGlobalFunc.getID(sCancelid);
            stopScreenShare(cancelid);// 关闭屏幕分享窗口
        }
        return sResult;
    }

    // 房间被销毁通知 -20033 作处理
    private int OnRoomHasBeenDeletedHandler(int result, byte[] array, int size) {
        MSProtoBuffer os = new MSProtoBuffer(array, size, true);
        // Only result -5428 ends the session: a body with the local id makes OnRelayKickoutHandler
        // match the local user, and -20033 read as unsigned is 45503, the room-deleted branch
        // there.
        short sResult = os.readShort();

        IConfClient iConfClient = mApp.getConfClient();
        if (null == iConfClient) {
            return -5536;
        }

        if (-5428 == sResult) {
            byte[] szbuf = new byte[64];
            MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
            is.writeLong(iConfClient.getID());
            OnRelayKickoutHandler((short) -20033,
                    WHGlobalFunc.setID(6000, 0), szbuf, is.tell());
        }
        return 0;
    }

    // 更新房间信息中的管理员信息
    private int OnUpdateRoomAdminHandler(int result, byte[] array, int size) {
        MSProtoBuffer os = new MSProtoBuffer(array, size, true);

        // Operation 1 sets identity bit 2 and 2 clears it; any other value sets it, because bset
        // starts true.
        int oper_type = os.readInt();
        long uid = os.readLong();

        if (mAttendeeInfo != null) {
            boolean bset = true;
            if (1 == oper_type) {
                bset = true;
            } else if (2 == oper_type) {
                bset = false;
            }
            mAttendeeInfo.setAttenderIdentitybit(uid, 2, bset);
        }
        return 0;
    }

    // 授予/取消与会者临时管理权限通知响应
    private int OnGrantTemporaryAdminHandler(int result, byte[] array, int size) {
        MSProtoBuffer os = new MSProtoBuffer(array, size, true);

        // Operator, target, grant flag and result. Identity bit 4 follows the flag only on
        // success; a user granting himself also gets a success or failure toast in MoreActivity.
        long dwOptUserId = os.readLong();
        long dwDstUserId = os.readLong();
        boolean bGrant = os.readBool();
        short sResult = os.readShort();

        if ((mAttendeeInfo != null) && sResult == 0) {
            mAttendeeInfo.setAttenderIdentitybit(dwDstUserId, 4, bGrant);
        }

        IConfClient iConfClient = MeetingRoomApplication.getInstance()
                .getConfClient();
        if (dwOptUserId == dwDstUserId && dwDstUserId == iConfClient.getID()) {
            MoreActivity moreActivity = (MoreActivity) MeetingRoomApplication
                    .getInstance().getActivity(6);
            if (moreActivity != null) {
                moreActivity
                        .showToast(sResult == 0 ? ResValueHelper.getTryMakeTempAdminSuccessName()
                                : ResValueHelper.getTryMakeTempAdminFailedName());
            }
        }
        return 0;
    }

    // 更改与议着身份响应
    private int OnUpdateUseridentityHandler(int result, byte[] array, int size) {
        MSProtoBuffer os = new MSProtoBuffer(array, size, true);
        // Reads the whole payload but changes nothing; only the result decides between 0 and
        // -5536.
        short sResult = os.readShort();
        os.readLong(); // dstUserID
        os.readInt(); // 身份标识
        os.readInt();

        if (sResult != 0) {
            return -5536;
        }
        return 0;
    }

    // 更新好友名称
    private int OnUpdateFriendNameHandler(int result, byte[] array, int size) {
        MSProtoBuffer os = new MSProtoBuffer(array, size, true);

        os.readShort(); // sResult
        long id = os.readLong(); // 用户ID
        String fname = os.readString(false); // 好友昵称

        if (mVideoBrowse != null) {
            mVideoBrowse.IUpdateFriendName(id, fname);
        }
        if (mAttendeeInfo != null) {
            mAttendeeInfo.changeFriendName(id, fname);
        }

        if (id == mSelfId) {
            Message msg = new Message();
            msg.obj = fname;
            msg.what = 34;
            mHandler.sendMessage(msg);
        }
        return 0;
    }

    // 用户账号被禁用通知 -20028 作处理
    private int OnUserHasBeenForbiddenHandler(int result, byte[] array, int size) {
        MSProtoBuffer os = new MSProtoBuffer(array, size, true);
        // Kick-out with -20028, which read as unsigned is 45508, the account-disabled branch of
        // OnRelayKickoutHandler; the body carries the affected id so only that user leaves.
        os.readShort();
        long id = os.readLong();

        byte[] szbuf = new byte[64];
        MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
        is.writeLong(id);
        OnRelayKickoutHandler((short) -20028,
                WHGlobalFunc.setID(6000, 0), szbuf, is.tell());
        return 0;
    }

    // 用户登录密码被修改通知 -20024 作处理
    private int OnModifyLoginPwdHandler(int result, byte[] array, int size) {
        MSProtoBuffer os = new MSProtoBuffer(array, size, true);
        // Same pattern with -20024, unsigned 45512, the password-changed branch.
        os.readShort();
        long id = os.readLong();
        byte[] szbuf = new byte[64];
        MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
        is.writeLong(id);
        OnRelayKickoutHandler(
                (short) -20024,
                WHGlobalFunc.setID(6000, 0), szbuf, is.tell());
        return 0;
    }

    // 用户账号被删除通知 -20029 作处理
    private int OnUserHasBeenDeletedHandler(int result, byte[] array, int size) {
        MSProtoBuffer os = new MSProtoBuffer(array, size, true);
        // Same pattern with -20029, unsigned 45507, the account-deleted branch.
        os.readShort();
        long id = os.readLong();
        byte[] szbuf = new byte[64];
        MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
        is.writeLong(id);
        OnRelayKickoutHandler((short) -20029,
                WHGlobalFunc.setID(6000, 0), szbuf, is.tell());
        return 0;
    }

    // 更新房间属性，若不再允许查看视频则释放视频
    private int OnUpdateRoomAttrHandler(int result, byte[] array, int size) {
        // The payload is not read; the room attributes are checked through the client instead.
        releaseVideoIfPrivsChanged();
        return 0;
    }

    private void releaseVideoIfPrivsChanged() {
        // Remote streams are released only when the local user has lost the "vquery" permission;
        // gaining it changes nothing here.
        IConfClient iConfClient = mApp.getConfClient();
        if (null == iConfClient) {
            return;
        }

        // 检测属性 "vquery"（允许查看其他房间成员视频）
        boolean bVQueryPriv = iConfClient.allowUserOperPrivsEx(
                iConfClient.getID(),
                "vquery");
        if (!bVQueryPriv) {
            if (mVideoBrowse != null) {
                mVideoBrowse.IReleaseVideoIfPrivsChanged();
            }
        }
    }

    private int OnRelayProtocolHandler(short relayProtoid, long opid,
            byte[] buf, int len) {
        // Relay ids handled here; any other id is ignored and 0 is returned in every case.
        switch (relayProtoid) {
        case -527: // 踢出
            OnRelayKickoutHandler(relayProtoid, opid, buf, len);
            break;
        case -507: // 结束会议
            OnRelayCloseConferenceHandler(relayProtoid, opid, buf, len);
            break;
        case -514: // 授权发言
            OnRelayGrantMakeASpeaker(relayProtoid, opid, buf, len);
            break;
        case -503: // 管理员用于设置与会者屏显状态
            OnRelayProtocolSetVideoInfo(relayProtoid, opid, buf, len);
            break;
        case -531: {// 获取远端设备信息
            OnRelayProtocolGetAVInfoReq(relayProtoid, opid, buf, len);
        }
            break;
        case -534: // 改变视频采集分辨率
        {
            OnRelayProtocolSetVcapInfo(relayProtoid, opid, buf, len);
        }
            break;
        case -532: // 设置远端 扬声器/麦克风 音量
        {
            OnRelayProtocolSetAudioInfo(relayProtoid, opid, buf, len);
        }
            break;
        case -528: // 聊天消息
        {
            OnRelayProtocolChatMsgInfo(relayProtoid, opid, buf, len);
        }
            break;
        default:
            break;

        }
        return 0;
    }

    private int OnRelayCloseConferenceHandler(short sRelayProtoid, long opid,
            byte[] buf, int len) {
        // Ends the conference by kicking out the local user: the body holds his own id so the
        // kick-out handler matches him, and -507 picks the close-conference text.
        IConfClient iConfClient = mApp.getConfClient();
        if (null == iConfClient) {
            return -5536;
        }

        byte[] szbuf = new byte[64];
        MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
        is.writeLong(iConfClient.getID());
        OnRelayKickoutHandler(sRelayProtoid, opid, szbuf, is.tell());

        return 0;
    }

    private int OnRelayKickoutHandler(short sRelayProtoid, long opid,
            byte[] buf, int len) {
        // The first field of the body is the user the kick-out is for. For the local user the
        // protocol id picks the text and the app exits after showing it; for anyone else only a
        // 45310 message whose text contains a fixed phrase ends the meeting.
        if (len <= 0 || null == buf) {
            return -5536;
        }
        String kickoutreason = "";
        String loginmsg = "";

        MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
        long ID = os.readLong();
        IConfClient iConfClient = mApp.getConfClient();

        if (iConfClient != null && iConfClient.getID() == ID) {
            if (-527 == sRelayProtoid) // 被管理员踢出
            {
                loginmsg = ResValueHelper.getExpelledName();
            } else if (45508 == DataTypeConvert
                    .shortToInt(sRelayProtoid)) // 用户账号被禁用
            {
                loginmsg = getString(R.string.act_menu_account_disabled);
            } else if (-507 == sRelayProtoid) {
                loginmsg = ResValueHelper.getCloseConfName();
            } else if (45507 == DataTypeConvert
                    .shortToInt(sRelayProtoid)) // 用户账号被删除
            {
                loginmsg = getString(R.string.act_menu_account_deleted);
            } else if (45503 == DataTypeConvert
                    .shortToInt(sRelayProtoid)) // 房间被删除
            {
                loginmsg = ResValueHelper.getDeletedName();
            } else if (45512 == DataTypeConvert
                    .shortToInt(sRelayProtoid)) // 用户登录密码被修改
            {
                loginmsg = getString(R.string.act_menu_pwd_changed);
            } else if (45310 == DataTypeConvert
                    .shortToInt(sRelayProtoid)) // 异地登陆被踢
            {
                // Only this branch reads the text that follows the id in the body.
                loginmsg = os.readString(false);
            } else {
                // An unknown protocol id still exits, with its number in the text. Example: id
                // -20226 shows "(protoid=45310)" if it ever reached here.
                loginmsg = String.format(getString(R.string.act_menu_unhandled_protocol)
                        + "(protoid=%d)",
                        DataTypeConvert.shortToInt(sRelayProtoid));
            }

            kickoutreason = new String(loginmsg);

            exitApplication(5, kickoutreason);
        } else if (iConfClient != null
                && 45310 == DataTypeConvert
                        .shortToInt(sRelayProtoid)) {

            loginmsg = os.readString(false);
            String retMsg = loginmsg;
            if (retMsg.contains("\u4f1a\u89c1\u7ed3\u675f")) {
                exitApplication(5, retMsg);
            }
        }

        return 0;
    }

    @Override
    public void exitApplication(int iDelay, String msg) {
        AttendeeActivity attendeeactivity = (AttendeeActivity) mApp.getActivity(3);
        ChatActivity chatactivity = (ChatActivity) mApp.getActivity(9);
        PickReceiverActivity pickreceiveractivity = (PickReceiverActivity) mApp.getActivity(10);
        SingleViewActivity singleviewactivity = (SingleViewActivity) mApp.getActivity(7);
        SingleViewLoopActivity singleviewloopactivity = (SingleViewLoopActivity) mApp.getActivity(8);
        MoreActivity moreAct = (MoreActivity) mApp.getActivity(6);

        // 交给最上层已打开的界面处理退出，都未打开时由本界面弹出退出对话框
        if (singleviewloopactivity != null) {
            singleviewloopactivity.exitApplication(iDelay, msg);
        } else if (singleviewactivity != null) {
            singleviewactivity.exitApplication(iDelay, msg);
        } else if (pickreceiveractivity != null) {
            pickreceiveractivity.exitApplication(iDelay, msg);
        } else if (chatactivity != null) {
            chatactivity.exitApplication(iDelay, msg);
        } else if (attendeeactivity != null) {
            attendeeactivity.exitApplication(iDelay, msg);
        } else if (moreAct != null) {
            moreAct.exitApplication(iDelay, msg);
        } else {
            Message message = new Message();
            message.arg1 = 5;
            message.what = 137;
            message.obj = msg;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void showAppExitDialog(int iDelay, String msg) {
        // The dialog is made only once; later calls while it exists are ignored, so the first
        // reason shown wins.
        if (null == mDAExit) {
            mDAExit = new DialogApplicationExit();
            mDAExit.applictionExit(iDelay, this, mApp, msg, mHandler);
            mDAExit.sendMessageExit(0L);
        }
    }

    public void applicationExit(long delayTime) {
        // Unregisters from the application, marks the app as exiting and hidden, and queues
        // handler message 3 after the delay to finish the exit.
        mApp.removeActivity(3, this);
        if (null != mIntent) {
            mApp.removeIntent(3, mIntent);
        }
        setAppExitFlag(true);
        setActivityShowFlag(false);
        mHandler.sendEmptyMessageDelayed(3, delayTime);
    }

    // 管理员用于设置与会者屏显状态
    private int OnRelayProtocolSetVideoInfo(short relayProtoid, long opid,
            byte[] buf, int len) {
        // Body: target id, a skipped int, then the video state. Only a request for the local user
        // sets his video, and the same value goes into his status bit.
        if (len <= 0 || null == buf) {
            return -5536;
        }

        MSProtoBuffer os = new MSProtoBuffer(buf, len, true);

        long userid = os.readLong();
        os.readInt();
        int iInfoType = os.readInt();
        IConfClient iConfClient = mApp.getConfClient();
        if (iConfClient != null && userid == iConfClient.getID()) {
            iConfClient.setVideostatus((byte) -1, iInfoType);
            iConfClient.updateUserstatus(
                    WHUserStatus.userstatus_Video, iInfoType);
        }

        return 0;
    }

    private int OnRelayProtocolSetVcapInfo(short relayProtoid, long opid,
            byte[] buf, int len) {
        // Body: target id, a skipped byte, width, height and frame rate; a request for the local
        // user is turned into a size code and applied through setResolution, which raises rates
        // below 10 to 10.
        if (len <= 0 || null == buf) {
            return -5536;
        }

        MSProtoBuffer os = new MSProtoBuffer(buf, len, true);

        long userid = os.readLong(); // 用户ID
        os.readByte();
        int width = os.readInt(); // 宽
        int height = os.readInt(); // 高
        int iFrameRate = os.readInt(); // 帧率
        IConfClient iConfClient = mApp.getConfClient();
        if (iConfClient != null && userid == iConfClient.getID()) {
            setResolution(WHVideoSize.getVideoSize(width, height), iFrameRate);
        }

        return 0;
    }

    private int OnRelayProtocolGetAVInfoReq(short relayProtoid, long opid,
            byte[] buf, int len) {
        // Answers a device query with relay -530 sent only to the asker: both ids, the supported
        // sizes, the current size and rate, camera name with fixed values, microphone, volume
        // range and the speaker and microphone states.
        byte[] buff = new byte[1024];
        MSProtoBuffer is = new MSProtoBuffer(buff, 1024, false);
        IConfClient iConfClient = mApp.getConfClient();
        is.writeLong(opid);// dstid 发起者ID
        is.writeLong(iConfClient.getID());// srcid 应答者ID
        is.writeByte((byte) 0);// 占位
        List<WHVideoSize.VideoCaptureSize> resolutions = (List<WHVideoSize.VideoCaptureSize>) SPUtil.getObjectFromShare("resolutions");
        is.writeInt(resolutions.size());//设备支持的分辨率数量
        for (WHVideoSize.VideoCaptureSize cap : resolutions) {
            // Each supported size is packed with the width in the high 32 bits. Example: 1280x720
            // is written as 0x00000500000002D0.
            long resolution = ((long) cap.width << 32) | cap.height;
            is.writeLong(resolution);
        }
        // 当前采集分辨率与帧率
        WHVideoSize.VideoCaptureSize videoCaptureSize = WHVideoSize
                .getVideoCaptureSize(mVideoSize);
        is.writeInt(videoCaptureSize.width);//宽
        is.writeInt(videoCaptureSize.height);//高
        is.writeInt(mFps);
        //视频采集设备
        String cameraName = "android_camera_front";
        if (!mbCameraFront) {
            cameraName = "android_camera_back";
        }
        is.writeString(cameraName, false);
        is.writeInt(0);
        is.writeInt(100);
        is.writeInt(100);
        is.writeInt(100);
        //音频采集设备
        is.writeString("android_mic", false);
        is.writeInt(1);
        //音量控制
        is.writeInt(VoiceUtils.getMaxVoice(this, VoiceUtils.getVoiceStreamType(this)));//最大音量值
        is.writeInt(0);
        is.writeInt(VoiceUtils.getCurrentVolume(this));//当前音量值
        //扬声器支持情况
        is.writeString("android_speaker", false);
        is.writeInt(3);
        is.writeInt(iConfClient.getAudioinfo(3));
        is.writeInt(4);
        is.writeInt(iConfClient.getAudioinfo(4));
        ArrayList<Long> lstDstUsers = new ArrayList<>();
        lstDstUsers.add(opid);
        iConfClient.relayProtocol((short) -530, buff, is.tell(),
                lstDstUsers, true);
        return 0;
    }

    private int OnRelayProtocolSetAudioInfo(short relayProtoid, long opid,
            byte[] buf, int len) {
        if (len <= 0 || null == buf) {
            return -5536;
        }

        MSProtoBuffer os = new MSProtoBuffer(buf, len, true);

        long userid = os.readLong();
        int iInfoType = os.readInt();
        int iInfo = os.readInt();
        IConfClient iConfClient = mApp.getConfClient();
        if (iConfClient != null && userid == iConfClient.getID()) {
            iConfClient.setAudioinfo(iInfoType, iInfo);
            if (iInfoType == 3) {
                iConfClient.updateUserstatus(
                        WHUserStatus.userstatus_Microphone, iInfo);
            } else if (iInfoType == 4) {
                iConfClient
                        .updateUserstatus(
                                WHUserStatus.userstatus_Voice,
                                iInfo);
            } else if (iInfoType == 1) {
                setVoice(iInfo);
            }
        }

        return 0;
    }

    private int OnRelayGrantMakeASpeaker(short relayProtoid, long opid,
            byte[] buf, int len) {
        IConfClient iConfClient = mApp.getConfClient();
        if (null != iConfClient) {
            iConfClient.tryMakeASpeaker(opid, mApp.getConfClient().getID());
        }
        return 0;
    }

	private int OnRelayProtocolChatMsgInfo(short relayProtoid, long opid,
			byte[] buf, int len) {
		// Body: target id, private flag, font name and size, bold, italic, underline, colour and
		// text, read in that order. A missing client after parsing returns -5536 with nothing
		// queued.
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

			// The sender shows as the "me" text when it is the local user; an unknown target shows
			// as the "all" text and the local user as the "me" text.
			String opName = (null == op) ? "" : op.getFriendname();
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
		// With isFontCustom false every field falls back to the defaults: the named font, size 12,
		// no styles and colour 0.
		long dstid = chatMsgModel.getDstID();
		boolean bPrivate = chatMsgModel.isbPrivate();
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
		// Shortcut for plain text with the default font.
		return OnRelayProtocolSendChatMsg(id, bPrivate, "微软雅黑", 12, false,
				false, false, 0, sText, receivers);
	}

	private int OnRelayProtocolSendChatMsg(long id, boolean bPrivate,
			String sFontName, int lFontSize, boolean bBold, boolean bItalic,
			boolean bUnderline, int clrFontColor, String sText,
			ArrayList receivers) {
		// Buffer size estimate: font bytes plus 32, text bytes, 8 per receiver, plus 64. Example:
		// a 12-byte font name, 30-byte text and 2 receivers give 12 + 32 + 30 + 16 + 64 = 154
		// bytes.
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
		// Receivers are sent only for private messages; a public one passes null.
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

	public void closeSpeaker() {
		// Mode 2 uses the Bluetooth volume and other modes the normal volume when the speaker is
		// closed.
		int nMode = VoiceUtils.getCurrentMode();
		int nVolume = nMode == 2 ? VoiceUtils
				.getBluetoothVolume() : VoiceUtils.getCurrVolume();
		VoiceUtils.closeSpeaker(this, nVolume, nMode);
	}

	public void setVoice(int volume) {
		VoiceUtils.setVoice(this, volume);
	}

	public void setResolution(final int videoSize, final int fps) {
		// Applied after pending work and only with a conference client. Frame rates below 10
		// become 10 both in the request and in the saved value, 1080P is derived from the size
		// code, and all three settings are saved. Example: size code for 1920x1080 with fps 8
		// saves mIs1080P true and fps 10.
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
		// Turns a wherror code into its text and toasts it.
		String info = wherror.getErroDes(nErrorCode);
		toastText(info);
	}

	private Display getWindowDisplay() {
		return getWindowManager().getDefaultDisplay();
	}

	private void initPreviewWindow() {
		// Creates a 1x1 transparent overlay at the bottom left that takes no touch or focus, so
		// the camera has a surface to draw into without being seen.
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
		// Example: on a 1080-px-high display the overlay sits at y = 1079.
		mWMParams.y = HEIGHT - mWMParams.height;

		mPrviewGroup = (ViewGroup) View.inflate(
				mApp.getApplicationContext(), R.layout.camera_preview, null);
		mCameraPreview = (SurfaceView) mPrviewGroup
				.findViewById(R.id.sfv_preview);

		// The preview stays hidden until startCamera asks handler message 109 to show it.
		mWinManger.addView(mPrviewGroup, mWMParams);

		mCameraPreview.setVisibility(View.GONE);
	}

	private void initViewPager() {
		// Reuses a fragment already registered under the tag, and always starts in mode 1 with the
		// current orientation and show count as arguments.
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

	private void removeFragment() {
		// Takes mFragment off the screen in its own transaction.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.remove(mFragment);
		fragmentTransaction.commit();
	}

	private void onClickCustom() {
		// Called from the press thread; the click is moved to the UI thread as message 123.
		if (mHandler != null)
			mHandler.sendEmptyMessage(123);
	}

	private void clickCustom() {
		// Toggles the tool group only once all three views exist.
		if (null == mRl_MenuTitle || null == mMenuGroup || null == mRl_Lock)
			return;
		TweenAnimUtil.getInstance().showOrHideViewGroup("menu_activity_tools");
	}

	private void doubleClickCustom(float x, float y) {
		// Runs on the press thread; VideoBrowse only queues the double click, and only in share
		// mode.
		if (this.mCurrentMode == 3 && mVideoBrowse != null) {
			mVideoBrowse.IDoubleClick(x, y);
		}
	}

	private void onDeletePressThread() {
		// Called from the press thread when it finished by itself; message 124 clears it on the UI
		// thread.
		if (mHandler != null)
			mHandler.sendEmptyMessage(124);
	}

	private void createPressThread() {
		// Starts one press thread with the current down time and point; while one exists further
		// downs keep it.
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

	private void stopPressThread() {
		// Asks the thread to stop and forgets it; the thread exits within one 10 ms poll and then
		// skips onDeletePressThread.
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
		// The fragment's surfaces are registered with VideoBrowse after pending work, and setting
		// the current fragment then lays out streams on them.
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
		// Queues message 112 for the fragment.
		if (mVideoBrowse != null) {
			mVideoBrowse.IFragmentOnResume(frag);
		}
	}

	public int getResIdByMode(int mode) {
		// Button icon for a mode; any mode other than 2 and 3 gets the list icon.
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
		// While the screen is hidden only speaker toasts, shown without an anchor view, and mode 3
		// toasts get through. A new toast always cancels the previous one.
		if (!getActivityShowFlag()) { // 后台时只显示语音和模式3的toast
			if (mCb_Voice == target) {
				target = null;
			} else if (mode != 3) {
				return;
			}
		}

		if (mToast != null) {
			mToast.cancel();
		}
		mToast = CustomToastUtils.toastByMode(target, mode, direct, this);

		if (mToast != null) {
			mToast.show();
		}
	}

	/**
	 内部类 —— 视频浏览信息
	 视频浏览信息对象
	 * One video stream, identified by attendee id and stream index. Its three views are set
	 * together and cleared together.
	 */
	public static class BrowsVideInfo {
		/**
		 * 功能描述：用户id
		 */
		public long id;
		/**
		 功能描述：视频索引
		 */
		public byte index;
		/**
		 功能描述：昵称
		 */
		public String nickName;
		/**
		 功能描述：视频图像窗口
		 */
		public SurfaceView browseView = null;
		/**
		 功能描述：音量窗口
		 */
		public SurfaceView volumeView = null;
		/**
		 功能描述：昵称窗口
		 */
		public SurfaceView nameView = null;
		/**
		 * True while this client asks the server for the stream; new remote entries start false,
		 * the local one true.
		 */
		public boolean isBrowse = true;
		/**
		 * Whether the sender's video is on; _renderVideo does not toggle browsing of a closed
		 * stream.
		 */
		public boolean isOpen = true;
		/**
		 功能描述：是第一次打开
		 */
		public boolean isFirst = true;

		/**
		 * 功能描述：得到uid
		 */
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

	// 视频浏览接口
	public interface BrowseInfoCallBack {
		/**
		 * @Description: 视频出来的回调
		 * @param id 用户id
		 * @param index 视频id
		 * @param userstate 用户视频状态
		 * @param browsVideInfo 视频信息
		 */
		void OnBrowseVideo(long id, byte index, int userstate,BrowsVideInfo browsVideInfo);

		/**
		 * @param id 用户id
		 * @param index 视频id
		 * @param userstate 用户视频状态
		 * @param browsVideInfo 视频信息
		 */
		void OnAddBrowse(long id, byte index, int userstate,BrowsVideInfo browsVideInfo);

		/**
		 * @param id 用户id
		 * @param index 视频id
		 * @param userstate 用户视频状态
		 */
		void OnCancelBrowse(long id, byte index, int userstate);

	}

	public interface VolumeInfoCallBack {
		void OnBrowseSpeak(long id, byte index);
	}

	/**
	 * Keeps a copy of every attendee, changed by the conference events that OnConfevent passes on,
	 * and the AttendeeIcon codes (AttenderIconType) the attendee list shows for each. Each change
	 * goes to the AttendeeActivity given to initialActivity while that one is still open.
	 * Identity: 1, 2 or 3 for identity bit 1, 2 or 4, else 4. Audio: with status 2 (speaker) 201
	 * if muted or 203, with status 4 (waiting for the floor) 205, else 202 if muted or 204; muted
	 * means status 128 (microphone) is off. Video: one icon per stream of the vmask, 103/104 with
	 * status 8388608 set, else 101/102; 101/103 while browsed here (own video from the start,
	 * others as browseVideo reports).
	 */
	class AttendeeInfo {
		/**
		 * Insertion-ordered copy of the attendees by id; makeIcons walks it in this order.
		 */
		private LinkedHashMap<Long, Attender> mMapAttender = new LinkedHashMap<Long, Attender>();
		/**
		 * Last icon built for each attendee; makeIcon reads the old one to keep each stream's
		 * browse state.
		 */
		private HashMap<Long, AttendeeIcon> mMapIcon = new HashMap<Long, AttendeeIcon>();
		/**
		 * Screen given to initialActivity; getAttendeeActivity only returns it while the
		 * application still holds it under key 3.
		 */
		private AttendeeActivity mAttendeeActivity = null;

		public synchronized boolean attendeeIsAdmin(long id) {
			Attender att = mMapAttender.get(id);
			// system admin, admin or temporary admin
			return att != null && att.getIdentitybit(1 | 2 | 4);
		}

		/**
		 * Replaces the whole copy from the client and sends a full icon list to an open attendee
		 * screen; icons of users who left stay in mMapIcon until userLeaveRoom.
		 */
		public synchronized void initialize() {
			IConfClient iconfClient = mApp.getConfClient();
			if (iconfClient == null)
				return;
			ArrayList<Attender> attenders = new ArrayList<Attender>();
			iconfClient.getAttenderList(attenders);
			mMapAttender.clear();
			for (Attender att : attenders) {
				mMapAttender.put(att.getId(), att);
			}
			ArrayList<AttendeeIcon> arrIcon = makeIcons();
			AttendeeActivity activity = getAttendeeActivity();
			if (activity != null)
				activity.updateAttendeeIcon(arrIcon);
		}

		/**
		 * Registers the screen and gives it every icon at once.
		 */
		public synchronized void initialActivity(AttendeeActivity activity) {
			mAttendeeActivity = activity;
			activity.updateAttendeeIcon(makeIcons());
		}

		public synchronized AttendeeIcon getAttendeeIcon(long id) {
			// Returns a copy, so callers such as OnConfevent can read it without holding this
			// object's lock.
			AttendeeIcon icon = mMapIcon.get(id);
			return icon != null ? new AttendeeIcon(icon) : null;
		}

		public synchronized void userLeaveRoom(long id) {
			// Removes both the attendee and his icon, then the row.
			mMapAttender.remove(id);
			mMapIcon.remove(id);
			AttendeeActivity activity = getAttendeeActivity();
			if (activity != null)
				activity.removeAttendeeIcon(id);
		}

		public synchronized void userAdd(Attender attender) {
			// Also used for updates: a known id replaces the stored attendee and the row is sent
			// again.
			mMapAttender.put(attender.getId(), attender);
			AttendeeIcon icon = makeIcon(attender);
			AttendeeActivity activity = getAttendeeActivity();
			if (activity != null)
				activity.addAttendeeIcon(icon);
		}

		/**
		 * These three set or clear the speaker and waiting bits through setSpeakerState with 2, 4
		 * or 0.
		 */
		public void userMakeSpeaker(long id) {
			setSpeakerState(id, 2);
		}

		public void updateUserWaitDealState(long id) {
			setSpeakerState(id, 4);
		}

		public void userCancleSpeaker(long id) {
			setSpeakerState(id, 0);
		}

		/**
		 * Status 2 (speaker) and 4 (waiting for the floor) exclude each other; 0 clears both.
		 */
		private synchronized void setSpeakerState(long id, int status) {
			Attender att = mMapAttender.get(id);
			if (att == null)
				return;
			// Clearing both bits before setting one keeps them exclusive: status 0 leaves both
			// clear.
			att.resetStatusbit(WHUserStatus.userstatus_Speaker | WHUserStatus.userstatus_Waitforspeaker);
			att.setStatusbit(status);
			refresh(att);
		}

		/**
		 * Applied as the room applies it: 4194304 carries the new vmask, any other state is a
		 * status bit that value 0 clears.
		 */
		public synchronized void updateUserState(long id, int value, int userstate) {
			Attender att = mMapAttender.get(id);
			if (att == null)
				return;
			if (userstate == 4194304) {
				att.setVmask(value);
			} else if (value == 0) {
				att.resetStatusbit(userstate);
			} else {
				att.setStatusbit(userstate);
			}
			refresh(att);
		}

		/**
		 * Bit 2 is changed by room admin updates and bit 4 by temporary admin grants.
		 */
		public synchronized void setAttenderIdentitybit(long uid, int bit, boolean set) {
			Attender att = mMapAttender.get(uid);
			if (att == null)
				return;
			if (set) {
				att.setIdentitybit(bit);
			} else {
				att.resetIdentitybit(bit);
			}
			refresh(att);
		}

		public synchronized void changeFriendName(long id, String friendName) {
			// Only the stored name and icon change; the list gets the name itself rather than an
			// icon refresh.
			Attender att = mMapAttender.get(id);
			if (att == null)
				return;
			att.setFriendname(friendName);
			makeIcon(att);
			AttendeeActivity activity = getAttendeeActivity();
			if (activity != null)
				activity.changeFriendName(id, friendName);
		}

		public synchronized void userTalking(long id, int volume) {
			// Passes the volume only when the user has an icon and the list is open.
			AttendeeIcon icon = mMapIcon.get(id);
			AttendeeActivity activity = getAttendeeActivity();
			if (icon != null && activity != null)
				activity.updateUserVoiceState(id, volume, icon);
		}

		/**
		 * The stream keeps its open state and takes its browse state from bvi.
		 */
		public synchronized void browseVideo(BrowsVideInfo bvi) {
			AttendeeIcon icon = mMapIcon.get(bvi.id);
			if (icon == null || bvi.index >= icon.arrIconVideo.size())
				return;
			short type = videoIcon(icon.arrIconVideo.get(bvi.index) >= 103, bvi.isBrowse);
			icon.arrIconVideo.set(bvi.index, type);
			AttendeeActivity activity = getAttendeeActivity();
			if (activity != null)
				activity.changeIcon(bvi.id, bvi.index, type);
		}

		/**
		 * Builds copies of every icon with the local user at index 0. Example: map order A, self,
		 * B gives [self, A, B], because A goes in at 0, self is inserted at 0, and B is appended.
		 */
		private ArrayList<AttendeeIcon> makeIcons() {
			ArrayList<AttendeeIcon> arrIcon = new ArrayList<AttendeeIcon>();
			for (Attender att : mMapAttender.values()) {
				// the local user first, as the list's adapter adds him
				arrIcon.add(att.getId() == mSelfId ? 0 : arrIcon.size(), new AttendeeIcon(makeIcon(att)));
			}
			return arrIcon;
		}

		/**
		 * Builds and stores the icon of att. Each stream keeps the browse state of the icon it
		 * replaces.
		 */
		private AttendeeIcon makeIcon(Attender att) {
			// Example: a speaker with the microphone off gets audio 201; a user waiting for the
			// floor gets 205 whatever the microphone says.
			AttendeeIcon old = mMapIcon.get(att.getId());
			AttendeeIcon icon = new AttendeeIcon();
			icon.id = att.getId();
			icon.friendName = att.getFriendname();
			icon.iconIdentity = (short) (att.getIdentitybit(1) ? 1 : att.getIdentitybit(2) ? 2
					: att.getIdentitybit(4) ? 3 : 4);
			boolean bMute = !att.getStatusbit(WHUserStatus.userstatus_Microphone);
			icon.iconAudio = (short) (att.getStatusbit(WHUserStatus.userstatus_Speaker) ? (bMute ? 201 : 203)
					: att.getStatusbit(WHUserStatus.userstatus_Waitforspeaker) ? 205 : (bMute ? 202 : 204));
			for (int i = 0; i < WHGlobalFunc.getVideoNum(att.getVmask()); i++) {
				short type = old != null && i < old.arrIconVideo.size() ? old.arrIconVideo.get(i) : (short) 0;
				// A stream with no earlier icon is browsed only if it is the local user's;
				// otherwise 101 and 103 mean browsed.
				boolean bBrowse = type == 0 ? icon.id == mSelfId : (type == 101 || type == 103);
				icon.arrIconVideo.add(videoIcon(att.getStatusbit(WHUserStatus.userstatus_Video), bBrowse));
			}
			mMapIcon.put(icon.id, icon);
			return icon;
		}

		/**
		 * Example: open and browsed gives 103, open and not browsed 104, closed and browsed 101,
		 * closed and not browsed 102.
		 */
		private short videoIcon(boolean bOpen, boolean bBrowse) {
			return (short) (bOpen ? (bBrowse ? 103 : 104) : (bBrowse ? 101 : 102));
		}

		/**
		 * A new identity (shown twice in the row) or stream count replaces the row; a new audio or
		 * video state changes that one icon.
		 */
		private void refresh(Attender att) {
			// The old icon is read before makeIcon replaces it, so the comparison sees the state
			// before the change.
			AttendeeIcon old = mMapIcon.get(att.getId());
			AttendeeIcon icon = makeIcon(att);
			AttendeeActivity activity = getAttendeeActivity();
			if (activity == null)
				return;
			if (old == null || old.iconIdentity != icon.iconIdentity
					|| old.arrIconVideo.size() != icon.arrIconVideo.size()) {
				activity.addAttendeeIcon(icon);
				return;
			}
			if (old.iconAudio != icon.iconAudio)
				activity.changeIcon(icon.id, 0, icon.iconAudio);
			for (int i = 0; i < icon.arrIconVideo.size(); i++) {
				if (!icon.arrIconVideo.get(i).equals(old.arrIconVideo.get(i)))
					activity.changeIcon(icon.id, i, icon.arrIconVideo.get(i));
			}
		}

		/**
		 * Only the list still registered under tag 3 is told; a closed one is left alone.
		 */
		private AttendeeActivity getAttendeeActivity() {
			return mApp.getActivity(3) == mAttendeeActivity ? mAttendeeActivity : null;
		}
	}

	/**
	 * Started by createPressThread on the first ACTION_DOWN with its time and point; onTouchEvent
	 * reports the taps (ACTION_UP) counted since then through setPressUpCount. A second tap is a
	 * double click at that point, a lone tap becomes a click once no second tap can follow, and a
	 * press held past the long-press timeout clicks the tile under it (IClickBrowse). The thread
	 * then asks for its own removal (onDeletePressThread); stopPress ends it with none of these.
	 */
	class PressRunnable implements Runnable {
		/**
		 * Down time and point taken from onTouchEvent when the thread starts.
		 */
		private long mPressDownTime;
		private float mPressX;
		private float mPressY;
		/**
		 * Both are volatile because the UI thread writes them while this thread polls them.
		 */
		private volatile int mPressUpCount = 0;
		private volatile boolean mbStop = false;

		PressRunnable(long downTime, float x, float y) {
			mPressDownTime = downTime;
			mPressX = x;
			mPressY = y;
		}

		public void setPressUpCount(int count) {
			mPressUpCount = count;
		}

		public void stopPress() {
			mbStop = true;
		}

		@Override
		public void run() {
			// Time the first tap ended, seen by this thread; 0 until then.
			long upTime = 0;
			try {
				while (!mbStop) {
					long curTime = System.currentTimeMillis();
					// Two taps counted before anything else fired is a double click at the first
					// down point.
					if (mPressUpCount >= 2) {
						doubleClickCustom(mPressX, mPressY);
						break;
					} else if (mPressUpCount == 1) {
						// The first poll that sees one tap records its time. If that tap ended
						// later than the long-press timeout after the down, it counts as a long
						// press instead of a click.
						if (upTime == 0) {
							upTime = curTime;
							if (upTime - mPressDownTime > ViewConfiguration.getLongPressTimeout()) {
								// a long press on a tile starts or stops watching it
								mVideoBrowse.IClickBrowse(mPressX, mPressY);
								break;
							}
						} else if (curTime - upTime > ViewConfiguration.getDoubleTapTimeout()
								+ ViewConfiguration.getTapTimeout()) {
							// the second tap must end within the double-tap timeout plus a tap
							onClickCustom();
							break;
						}
					}
					// Polls every 10 ms until a decision, a stop request, or an interrupt.
					Thread.sleep(10);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// A stopped thread leaves clean-up to stopPressThread; one that decided by itself asks
			// the UI thread to clear it.
			if (!mbStop) {
				onDeletePressThread();
			}
		}
	}

	//视频浏览管理类
	/**
	 * 多人观察
	 * Tracks the users being shown and maps each fragment to its video, volume and name surfaces.
	 * Its work goes through a message list guarded by mLockMsg.
	 * Holds the browse list, the show list and the views registered per fragment. When both locks
	 * are needed, mLockeBrowse is always taken before mLockeShow, as in setCurFragment and
	 * updateBrowseInfo. Reversing that order elsewhere could deadlock.
	 */
	class VideoBrowse {
		/**
		 * Browse list: the shown streams first, then one index-0 entry per other attendee not
		 * already there; _updateBrowseInfo rebuilds it from scratch.
		 */
		private LinkedList<BrowsVideInfo> mArrBrowsVideoInfo = new LinkedList<BrowsVideInfo>();	//浏览视频容器
		/**
		 * Show list in tile order; index i goes to the fragment's i-th view in changeSurfaceView.
		 */
		private LinkedList<BrowsVideInfo> mArrBrowsShowInfo = new LinkedList<BrowsVideInfo>();	//显示视频容器
		/**
		 * Entry open in SingleViewActivity; _setShowInfoToFront leaves it where it is.
		 */
		private BrowsVideInfo mSingleViewInfo = null;
		/**
		 * Views each fragment registered through addFragementAndSurfaceView, one list per kind,
		 * with equal indexes for the same tile.
		 */
		private HashMap<Fragment,ArrayList<SurfaceView>>  mMapFragmentToSurfaceView = new HashMap<Fragment,ArrayList<SurfaceView>>();   //Fragment到视频Surfaceview列表map
		private HashMap<Fragment,ArrayList<SurfaceView>>  mMapFragmentToVolumeView = new HashMap<Fragment,ArrayList<SurfaceView>>();      //Fragment到音量view列表map
		private HashMap<Fragment,ArrayList<SurfaceView>>  mMapFragmentToNameView = new HashMap<Fragment,ArrayList<SurfaceView>>();       //Fragment到显示名字view列表map

		/**
		 * mLockeBrowse guards the browse list, fragment maps and share details; mLockeShow guards
		 * the show list; mLockScreenShare guards only mbScreenShare.
		 */
		private ReentrantLock mLockeBrowse = new ReentrantLock();
		private ReentrantLock mLockeShow = new ReentrantLock();
		private ReentrantLock mLockScreenShare = new ReentrantLock();	//屏幕共享锁

		/**
		 * Fragment whose views streams are laid out on; setCurFragment keeps the one before in
		 * mLastFragmet.
		 */
		private Fragment mCurFragmet = null;
		private Fragment								mLastFragmet = null;  //前一个Fragment	

		/**
		 * The worker; initial starts it, and setOnWork(false) ends its loop.
		 */
		private Thread mVideoBrowseRunnable = new Thread(
				new VideoBrowseRunnable());

    	/**
    	 * Work queued by sendMessage; the worker takes everything under mLockMsg and handles it
    	 * outside the lock.
    	 */
    	private LinkedList<Message> mListMsg = new LinkedList<Message>();	//驱动消息队列
		private ReentrantLock mLockMsg = new ReentrantLock();
    	private boolean mbOnWork = true; //驱动线程是否处于活动状态
    	private boolean mbScreenShare = false; //是否是屏幕共享模式
    	private long mScreenSharerID = 0; //屏幕共享者ID
    	private String mScreenSharerName = "";//屏幕共享者姓名

		boolean mbFirstDrawBack = true;

		long mlCheckSrvTime = 0;

		/**
		 * Time of the last move to the front; later moves within 5000 ms are ignored.
		 */
		private long mSetShowInfoTime = 0;

		/**
		 * CPU sampler created in initial; the worker checks it each loop.
		 */
		private CPUMonitor4All mCpuMonitor4All = null;

        /**
         * Request handed to the worker: stream id, index and the callback that gets the result.
         */
        public class IBrowseInfo {
            long id;
            byte index;
            BrowseInfoCallBack callBack;
        }

        class VideoFormat {
            /**
             * Defaults match the activity's starting settings: size code 2, 11 fps, front camera.
             */
            VideoFormat() {
                id = 0;
                index = 0;
                videoSize = 2;
                fps = 11;
                bfront = true;
            }

            long id;
            byte index;
            int videoSize;
            int fps;
            boolean bfront;
        }

		VideoBrowse() {
			// The lists start empty; initial adds the local user's entry.
			mArrBrowsVideoInfo.clear();
			mMapFragmentToSurfaceView.clear();
			mMapFragmentToVolumeView.clear();
			mArrBrowsShowInfo.clear();
		}

		/**
		 * Must run once: it puts the local user's stream at index 0 of both lists, registers it
		 * with the client without views, queues the camera start (message 129) and starts the
		 * worker thread, which cannot be started twice.
		 */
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

				// Video status 1 means the local camera is on; any other value starts the entry
				// closed.
				int istatus = iconfClient.getVideostatus((byte) -1);
				ownBVI.isOpen = istatus == 1 ? true : false;

				ownBVI.isBrowse = true;
				ownBVI.browseView = null;
				ownBVI.volumeView = null;
				ownBVI.nameView = null;

				mArrBrowsVideoInfo.add(0, ownBVI);
				mArrBrowsShowInfo.add(0, ownBVI);

				iconfClient.addLocalVideo(ownBVI.nickName, ownBVI.index,
						MenuActivity.this, ownBVI.browseView, ownBVI.volumeView,
						ownBVI.nameView);
				iconfClient.setVideoViewBrowse(ownBVI.id, ownBVI.index,
						ownBVI.isBrowse, true);
			}

			Message msg = new Message();
			msg.what = 129;
			sendMessage(msg);

			mCpuMonitor4All = new CPUMonitor4All(-1);
			mVideoBrowseRunnable.start();

		}

		/**
		 * Each I-method below only queues a worker message and returns; the worker does the work
		 * later in queue order.
		 */
		public void ISendChatMsg(ChatMsgModel chatMsgModel) {
			Message msg = new Message();
			msg.what = 146;
			msg.obj = chatMsgModel;
			sendMessage(msg);
		}

		/**
		 * Worker message 13, unlike handler message 13, only updates the isOpen flag of matching
		 * entries.
		 */
		public void IUpdateUserState(long id, int value, int userstate) {
			Message msg = new Message();
			msg.what = 13;
			msg.obj = id;
			msg.arg1 = value;
			msg.arg2 = userstate;
			sendMessage(msg);
		}

		//双击接口
		public void IDoubleClick(float x, float y)
		{
			try {
				//发送消息
				Message msgDoubleClick = new Message();
				msgDoubleClick.what = 122;
				// Coordinates are truncated to whole pixels. Example: (123.7, 45.2) becomes (123,
				// 45).
				msgDoubleClick.arg1 = Float.valueOf(x).intValue();
				msgDoubleClick.arg2 = Float.valueOf(y).intValue();

				sendMessage(msgDoubleClick);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void IScreenShareScale(ScreenScale sScale) {
			try
	    	{
	    		Message msgScreenShareScale = new Message();
				msgScreenShareScale.what = 121;
				msgScreenShareScale.obj = sScale;

				sendMessage(msgScreenShareScale);
	    	}
	    	catch (Exception e)
	    	{
	    		e.printStackTrace();
	    	}
		}
		
		//开始屏幕共享
    	public void IStartScreenShare(long idSharer, String sharerName)
    	{
	    	//锁住浏览列表,保证开始屏幕共享是原子的
    		mLockeBrowse.lock();
    		
    		// Sharer id and name are set under mLockeBrowse so startScreenShare, which reads them
    		// under the same lock, never sees one without the other.
    		try
    		{
    			setScreenShare(true);
    			mScreenSharerID = idSharer;
	    		mScreenSharerName = sharerName;
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}
    		finally
    		{
    			//解锁
    			mLockeBrowse.unlock();
    		}
    		
    		//通知开始屏幕共享
	    	Message msg = new Message();
	    	msg.what = 118;
	    	//发送消息
	        sendMessage(msg);
    	}

		//停止屏幕共享
    	public void IStopScreenShare(long idSharer)
    	{
    		mLockeBrowse.lock();
    		
    		try
    		{
    			// A stop from anyone but the current sharer leaves the share running; the stop
    			// message is queued either way.
    			if (idSharer == mScreenSharerID)
    	    	{
    	    		setScreenShare(false);
    	    		mScreenSharerID = 0;
    	    		mScreenSharerName = "";
    	    	}
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}
    		finally
    		{
    			//解锁
    			mLockeBrowse.unlock();
    		}
    		
    		//通知停止屏幕共享
	    	Message msg = new Message();
	    	msg.what = 119;
	    	msg.obj = idSharer;
	    	//发送消息
	        sendMessage(msg);
    	}

		//更新用户名称
    	public void IUpdateFriendName(long id, String friendName)
    	{
    		// The id rides in the Bundle and the name in obj, as the worker's case 117 reads them.
    		Bundle bdFriendName = new Bundle();
    		bdFriendName.putLong("id", id);

    		Message msgUpdate = new Message();
    		msgUpdate.what = 117;
    		msgUpdate.setData(bdFriendName);
    		msgUpdate.obj = friendName;

    		//发送消息
            sendMessage(msgUpdate);
    	}
    	
	    /***
		 * 改变用户的视频格式
		 */
			
    	public void IChangeVideoFormat(long id, byte index, int videoSize, int fps, boolean bfront)
    	{
    		// Applied by the worker through changeVideoFormat, after which the preview is rebuilt.
    		VideoFormat vf = new VideoFormat();
    		vf.id = id;
    		vf.index = index;
    		vf.videoSize = videoSize;
    		vf.fps = fps;
    		vf.bfront = bfront;

	    	Message msg = new Message();
	    	msg.what = 113;
	    	msg.obj = vf;
	    	//发送消息
	        sendMessage(msg);
    	}

	    public void IReleaseVideoIfPrivsChanged()
    	{
	    	Message msg = new Message();
	    	msg.what = 116;
	    	//发送消息
	        sendMessage(msg);
    	}

	    //为用户分配浏览视频
	    public void IAllocateUserBrowse()
    	{
	    	Message msg = new Message();
	    	msg.what = 106;
	    	//发送消息
	        sendMessage(msg);
    	}
	    
		//更新浏览视频
		public void IUpdateBrowseInfo(long id, int  index)
		{
			// Message 139 with arg1 1 rebuilds the browse list without removing anything;
			// IRemoveBrowseInfo sends it with arg1 0.
			Message msg = new Message();
			msg.what = 139;
			msg.obj = id;
			msg.arg1 = 1;
			msg.arg2 = index;
			//发送消息
			sendMessage(msg);
		}
		
		//更新显示视频
		public void IUpdateShowInfo(long id, int  index)
		{
			Message msg = new Message();
			msg.what = 141;
			msg.obj = id;
			msg.arg1 = index;
			//发送消息
			sendMessage(msg);
		}

		//设置当前碎片状态
		public void ISetCurFragment(Fragment frag)
		{
			// The worker switches to this fragment and lays out streams on its views.
			Message msg = new Message();
			msg.what = 101;
			msg.obj = frag;
			//发送消息
			sendMessage(msg);
		}

		//使所有的浏览视频失效
		public void ICancelAllVideo()
		{
			Message msg = new Message();
			msg.what = 151;
			
			//发送消息
			sendMessage(msg);
		}
		
		//释放所有的浏览显示视频
		public void IReleaseAllVideo()
		{
			Message msg = new Message();
			msg.what = 148;
			
			//发送消息
			sendMessage(msg);
		}
		
		//删除浏览视频
		public int IRemoveBrowseInfo(long id, byte index)
	    {
			// Returns -5536 without a client, -4519 for the local user's own video, -5494 when the
			// stream is not in the browse list, and 0 once the removal is queued.
			int iResultCode = 0;
			IConfClient iconfClient = mApp.getConfClient();
			if (iconfClient == null)
			{
				iResultCode = -5536;
        		return iResultCode;
			}
			
			//不能删除自己的视频
			boolean bAllow = false;
			if(id == iconfClient.getID())
			{
				iResultCode = -4519;
				return iResultCode;
			}
					
	        //锁住浏览列表容器
	        mLockeBrowse.lock();
	
	        try
	        {
	            //查找是否在浏览列表
	            bAllow = findBrowseInfo(id, index);
	
	            //不在浏览列表
	            if (!bAllow)
	            {
	                iResultCode = -5494;
	                return iResultCode;
	            }
	        }
	        finally
	        {
	            //解锁
	            mLockeBrowse.unlock();
	        }
	        
	    	//删除浏览视频
	    	Message msgCancel = new Message();
	    	msgCancel.what = 139;
	    	msgCancel.obj = id;
	    	msgCancel.arg1 = 0;
	    	msgCancel.arg2 = index;

			//发送消息
	        sendMessage(msgCancel);
	        
	        return iResultCode;
	    }

	    //申请浏览视频,结果通过回调返回
	    public int IAddBrowse(long id, byte index, BrowseInfoCallBack callBack)
    	{
			// Returns -5536 without a client, -4521 without "vquery", -4519 for own video, -4520
			// if already shown, -4526 when the browse list has as many entries as the current
			// fragment has views, or when it has a single view; 0 once queued. Example: 4 browse
			// entries and 6 views pass.
			int iResultCode = 0;
			IConfClient iconfClient = mApp.getConfClient();
			if (iconfClient == null)
	        {
	            iResultCode = -5536;
	            return iResultCode;
	        }
			//查看是否允许申请
			boolean bAllow = iconfClient.allowUserOperPrivsEx(iconfClient.getID(), "vquery");
			if (!bAllow)
			{
				iResultCode = -4521;
        		return iResultCode;
			}
			
			//不能申请自己的视频
			if(id == iconfClient.getID())
			{
				iResultCode = -4519;
        		return iResultCode;
			}
	        
	        //锁住显示列表容器
	        mLockeShow.lock();

			try
			{
				//判断是否在显示列表中
				bAllow = findShowInfo(id, index);

				//找到不允许申请
				if (bAllow)
				{
	                iResultCode = -4520;
	                return iResultCode;
				}
			}
			finally
			{
	            //释放显示列表容器
	            mLockeShow.unlock();
	        }
	        
	        int iBrowseCount = 0;
        	
	      //锁住浏览列表容器
	        mLockeBrowse.lock();

			try
			{
				iBrowseCount = _getBrowseSize(); 
    			ArrayList<SurfaceView> arrView = mMapFragmentToSurfaceView.get(mCurFragmet);
				if(iBrowseCount >= arrView.size())
				{
					iResultCode = -4526;
            		return iResultCode;
				}
				
				if (arrView.size() == 1)
    			{
    				iResultCode = -4526;
            		return iResultCode;
    			}
			}
			finally
			{
	            //释放浏览列表容器
	            mLockeBrowse.unlock();
	        }	    	
	    	
	    	Message msgAdd = new Message();
	    	msgAdd.what = 108;
	    	IBrowseInfo bwInfo = new IBrowseInfo();
	    	bwInfo.id = id;
	    	bwInfo.index = index;
	    	bwInfo.callBack = callBack;
	    	msgAdd.obj = bwInfo;

			//发送消息
	        sendMessage(msgAdd);
    	    return 0;
    	}

    	/**
    	 * Long-press position, queued as message 103 for clickBrowse.
    	 */
    	public void IClickBrowse(float x ,float y)
    	{
    		Message msgClick = new Message();
    		msgClick.what = 103;
    		msgClick.arg1 = Float.valueOf(x).intValue();
    		msgClick.arg2 = Float.valueOf(y).intValue();
    		sendMessage(msgClick);
    	}

    	public void IClickVideoButton()
    	{
	    	Message msg = new Message();
	        msg.what = 104;
			sendMessage(msg);
    	}

    	//浏览视频
    	public int IBrowseVideo(long id, byte index, BrowseInfoCallBack callBack)
    	{
    		// Checks as in IBrowseVideoCheck, then queues the browse toggle (message 111).
    		int iResultCode = 0;
			IConfClient iconfClient = mApp.getConfClient();
			if (iconfClient == null)
	        {
	            iResultCode = -5536;
	            return iResultCode;
	        }
			//不能浏览自己的视频
			if (iconfClient.getID() == id)
	        {
	            iResultCode = -4519;
	            return iResultCode;
	        }

			boolean bAllow = iconfClient.allowUserOperPrivsEx(iconfClient.getID(), "vquery");
			//查看视频浏览权限
			if(!bAllow)
			{
				iResultCode = -4521;
	            return iResultCode;
			}

			mLockeShow.lock();
			boolean bfind = false;
			try
			{
				bfind = findShowInfo(id, index);
				//如果视频不在显示列表中
				if(!bfind)
	        	{
	        		iResultCode = -4518;
	        		return iResultCode;
	        	}
			}
			finally
			{
				mLockeShow.unlock();
			}
        	
        	Message msg = new Message();

        	msg.what = 111;

        	IBrowseInfo bwInfo = new IBrowseInfo();
	    	bwInfo.id = id;
	    	bwInfo.index = index;
	    	bwInfo.callBack = callBack;
	    	msg.obj = bwInfo;
        	
	        //发送消息
	        sendMessage(msg);

        	return 0;
    	}

    	public void IFragmentOnResume(Fragment frag)
    	{
    		Message msg = new Message();
			msg.what = 112;
			msg.obj = frag;
			//发送消息
			sendMessage(msg);
    	}

    	//判断当前视频是否可以浏览(是否在显示列表中)
    	public int IBrowseVideoCheck(long id, byte index)
    	{
			// Result codes: -5536 no client, -4519 own video, -4521 no "vquery", -4518 not in the
			// show list, 0 shown.
			int iResultCode = 0;
			IConfClient iconfClient = mApp.getConfClient();
			if (iconfClient == null)
	        {
	            iResultCode = -5536;
	            return iResultCode;
	        }
			//判断是否是自己的视频
			if (iconfClient.getID() == id)
	        {
	            iResultCode = -4519;
	            return iResultCode;
	        }
			//判断权限
			boolean bAllow = iconfClient.allowUserOperPrivsEx(iconfClient.getID(), "vquery");
			//查看视频浏览权限
			if(!bAllow)
			{
				iResultCode = -4521;
	            return iResultCode;
			}

			mLockeShow.lock();
			boolean bfind = false;
			try
	    	{
				bfind = findShowInfo(id, index);
				//如果当前视频不在显示列表中
				if(!bfind)
	    		{
	    			iResultCode = -4518;
	            	return iResultCode;
	    		}
	    	}
	    	finally
			{
	    		mLockeShow.unlock();
	    	}

    		return 0;
        }
    	
		//更新线程是否处于活动状态
		public void setOnWork(boolean b) {
			// The worker finishes the pass it is in and then leaves its loop.
			mbOnWork = b;
		}

		/**
		 * Reads the flag under mLockeBrowse; isScreenShare reads it under mLockScreenShare.
		 */
		public boolean IIsScreenShare() {
    		mLockeBrowse.lock();

    		try
    		{
    			return mbScreenShare;
    		}
    		finally
    		{
    			mLockeBrowse.unlock();
    		}
    	}

        public boolean isScreenShare() {
            mLockScreenShare.lock();

            try {
                return mbScreenShare;
            } finally {
                mLockScreenShare.unlock();
            }
        }

	    private void setScreenShare(boolean b) {
            mLockScreenShare.lock();

            try {
                mbScreenShare = b;
            } finally {
                mLockScreenShare.unlock();
            }
        }

		//开启摄像头
		private void startCamera(boolean bFront) {
	        // Starts capture with the current size, frame rate and camera into the hidden preview,
	        // then asks the UI thread to show that preview.
	        mLockeBrowse.lock();

	        try
	        {
		    	IConfClient iconfClient = mApp.getConfClient();
		    	if (iconfClient != null)
		    	{
		    		iconfClient.startCamera(MenuActivity.this, mCameraPreview, mVideoSize, mFps, bFront);
	    			sendMessageUpdateSurfaceView(mCameraPreview, 2, 0);
		    	}
	        }
	        finally
	        {
	            //解锁
	        	mLockeBrowse.unlock();
	        }
	    }


    	public void updateUserStatus(long id, int value, int userstate)
        {
        	// Only the video state is handled; value 0 closes and 1 opens every entry of that user
        	// in both lists, other values change nothing.
        	if(WHUserStatus.userstatus_Video ==  userstate)
        	{
    	    	mLockeBrowse.lock();
    	    	try
    	    	{
    	    		for (BrowsVideInfo bvi : mArrBrowsVideoInfo)
    	    		{
    	    			if(null == bvi)
    	    				continue;
    	    			if(bvi.id == id)
    	    			{
    	    				if(value == 0)
    	    				{
    	    					bvi.isOpen = false;
    	    				}
    	    				else if(value == 1)
    	    				{
    	    					bvi.isOpen = true;
    	    				}
    	    			}
    	    		}
    	    	}
    	    	finally
    	    	{
    	            //解锁
    	            mLockeBrowse.unlock();
    	        }
    	    	
    	    	
    	    	mLockeShow.lock();
    	    	try
    	    	{
    	    		for (BrowsVideInfo bvi : mArrBrowsShowInfo)
    	    		{
    	    			if(null == bvi)
    	    				continue;
    	    			if(bvi.id == id)
    	    			{
    	    				if(value == 0)
    	    				{
    	    					bvi.isOpen = false;
    	    				}
    	    				else if(value == 1)
    	    				{
    	    					bvi.isOpen = true;
    	    				}
    	    			}
    	    		}
    	    	}
    	    	finally
    	    	{
    	            //解锁
    	            mLockeShow.unlock();
    	        }
        	}
        }

    	//双击处理
    	public void doubleClick(int x, int y)
    	{
    		// The client handles the double click at those screen coordinates.
    		IConfClient iCClient = mApp.getConfClient();

			if (iCClient != null)
			{
				iCClient.doubleClick(x, y);
			}
    	}
    	
		//屏幕共享缩放
		public void screenShareScale(ScreenScale sScale)
	    {
    		IConfClient iCClient = mApp.getConfClient();

			if (iCClient != null)
			{
				// Two-finger gestures go to screenShareScale with both start and end points;
				// one-finger ones go to screenShareMove with the first pair.
				if (sScale.mbScale)
				{
					iCClient.screenShareScale(sScale.mStartx0, sScale.mStarty0, sScale.mEndx0, sScale.mEndy0, sScale.mStartx1, sScale.mStarty1, sScale.mEndx1, sScale.mEndy1);
				}
				else
				{
					iCClient.screenShareMove(sScale.mStartx0, sScale.mStarty0, sScale.mEndx0, sScale.mEndy0);
				}
			}
	    }
    	
    	//开始屏幕共享
    	private void startScreenShare()
	    {
    		// A share from another user is drawn into the current fragment's only view when in
    		// mode 3; the UI then hides the share button.
    		IConfClient iconfClient = mApp.getConfClient();
			if (iconfClient != null)
			{
		    	//锁住浏览列表
	    		mLockeBrowse.lock();
	    		
	    		try
	    		{
	    			if (isScreenShare())
			    	{
			    		if (mCurFragmet != null && mScreenSharerID != iconfClient.getID())
				    	{
				    		if (mMapFragmentToSurfaceView.containsKey(mCurFragmet))
				    		{
				    			ArrayList<SurfaceView> arrView = mMapFragmentToSurfaceView.get(mCurFragmet);

				    			if (arrView.size() == 1  && mCurrentMode == 3)
				    			{
				    				iconfClient.setScreenShareView(mScreenSharerID, MenuActivity.this, arrView.get(0), mScreenSharerName);
				    				iconfClient.setScreenShareViewOnScreen(true);
				    			}
				    		}
				    		
			    			mHandler.sendEmptyMessage(152);
				    	}
			    	}
	    		}
	    		finally
	    		{
	    			mLockeBrowse.unlock();
	    		}
			}
	    }
    	
    	//停止共享屏幕
    	private void stopScreenShare(long idSharer)
	    {
    		// After another user's share ends, the first single-view fragment in mode 3 shows the
    		// no-share text, and the share button is hidden.
    		IConfClient confClient = mApp.getConfClient();
    		if(confClient != null)
    		{
    			//锁住浏览列表
        		mLockeBrowse.lock();

	    		try
	    		{
		    		if (!isScreenShare())
			    	{
			    		if (mMapFragmentToSurfaceView.size() > 0 && idSharer != confClient.getID())
				    	{
				            Iterator<Map.Entry<Fragment, ArrayList<SurfaceView>>> iterSFS = mMapFragmentToSurfaceView.entrySet().iterator();

				            while (iterSFS.hasNext())
				            {
				            	Map.Entry<Fragment, ArrayList<SurfaceView>> entry = iterSFS.next();

				                if (entry.getValue() != null  && mCurrentMode == 3 && entry.getValue().size() == 1)
				                {
				                    //画文字
				                    WHVideoViewFunc.drawSurfaceviewText(getString(com.R.string.act_menu_no_screen_share), entry.getValue().get(0));
				                    break;
				                }
				            }
				            
				            mHandler.sendEmptyMessage(152);
				    	}
			    	}
	    		}
	    		finally
	    		{
	    			mLockeBrowse.unlock();
	    		}
    		}
	    }
    	
    
    	/**
		 * 更新用户属性和状态信息
		 */
        
		//更新用户昵称
    	private void updateNickName(long id, String newNickName)
	    {
    		// The name changes in both lists under their own locks, taken one after the other; the
    		// video label is then renamed for stream index 0.
    		mLockeBrowse.lock();

	        try
	        {
	            for (BrowsVideInfo bvi : mArrBrowsVideoInfo)
	            {
	            	if(null == bvi)
	    				continue;
	            	if(bvi.id == id)
	            	{
	            		bvi.nickName = new String(newNickName);            		
	            	}    		
	            }
	        }
	        finally
	        {
	            mLockeBrowse.unlock();
	        }
	        
	        mLockeShow.lock();
	        
	        try
	        {
	        	 for (BrowsVideInfo bvi : mArrBrowsShowInfo)
		            {
		            	if(null == bvi)
		    				continue;
		            	if(bvi.id == id)
		            	{
		            		bvi.nickName = new String(newNickName);            		
		            	}
		    				
		            }
	        }finally
	        {
	            mLockeShow.unlock();
	        }
	   
	    	//更新昵称
	    	IConfClient icc = mApp.getConfClient();
	    	if (null == icc)
	    		return;
	    	icc.changeVideoFriendName(newNickName, id, (byte)0);
	    }
    	
    	/***
		 * 当用户视频权限发生变化
		 */
    	private void releaseVideoPrivsChanged()
	    {
    		// Stops receiving every browsed remote stream in the show list and marks it not
    		// browsed; the local stream is left alone.
    		IConfClient iconfClient = mApp.getConfClient();
    		if (iconfClient == null) return;
    		
    		mLockeShow.lock();
    		try
    		{
	    		long ownID = iconfClient.getID();
	    		
	    		for (BrowsVideInfo bvi : mArrBrowsShowInfo)
		        {
		        	if(null == bvi)
		        		continue;
		        	
		        	if(bvi.id != ownID && bvi.isBrowse == true)
		        	{
	        			iconfClient.releaseVideo(bvi.id, bvi.index);
	        						
	        		    iconfClient.setVideoViewBrowse(bvi.id,bvi.index, false, true);
	        		    
	        		    bvi.isBrowse = false;
		        	}
		        }
    		}finally
    		{
	            mLockeShow.unlock();
	        }
	    }
    	
    	private void fragmentOnResume(Fragment frag) {
		}

    	
    	private boolean isViewBrowse(SurfaceView view)
		{
    		// Returns whether a shown stream draws into the view; null gives false.
    		mLockeShow.lock();
			
    		if (view == null)
    		{
    			mLockeShow.unlock();
    			return false;
    		}

			try
			{
				//遍历显示队列
				for (BrowsVideInfo bvi : mArrBrowsShowInfo)
				{
					if (null == bvi)
					{
						continue;
					}

					if (bvi.browseView == view)
					{
						return true;
					}
				}
			}
			finally
			{
				//解锁
				this.mLockeShow.unlock();
			}
			
			return false;
		}
    	
    	private void ChangeVideoFormat(VideoFormat vf)
	    {
    		// After the format change the preview gets handler message 109 with arg1 0, which
    		// rebuilds its surface.
    		IConfClient iconfClient = mApp.getConfClient();
			if (iconfClient != null)
			{
				iconfClient.changeVideoFormat(vf.id, vf.index, vf.videoSize, vf.fps, vf.bfront);

				sendMessageUpdateSurfaceView(mCameraPreview, 0, 0);
			}
	    }
    	
    	/**
    	 * Toggles watching of the first browse entry matching id and index and reports 0 through
    	 * the callback; no match reports -5536 with no entry.
    	 */
    	public void browseVideo(final long id, final byte index, BrowseInfoCallBack callBack)
		{
	    	//锁住列表
	        mLockeBrowse.lock();

			try
			{
				for (BrowsVideInfo bvi : mArrBrowsVideoInfo)
	        	{
	        		if (null == bvi)
	    			{
	    				continue;
	    			}
		        		
		        	if (id == bvi.id&& index == bvi.index)
					{
						IConfClient client = mApp.getConfClient();
						_renderVideo(client.getID(), bvi);
						
						if (null != callBack)
						{
							callBack.OnBrowseVideo(id, index, 0, bvi);
						}

						return;
					}
	        	}
				
				if (null != callBack)
				{
					callBack.OnBrowseVideo(id, index, -5536, null);
				}
			}
			catch (Exception e)
			{
				//异常情况
				e.printStackTrace();
			}
			finally
			{
				//解锁
				mLockeBrowse.unlock();
			}
		}
    	
    	//发送用户状态
    	private void sendUpdateUserstatus(long id, int userstatus, int value)
	    {
    		// Writes the same layout as event 45261, with result 0, so handler message 13 parses
    		// it the same way.
    		byte[] szbuf = new byte[128];

        	//写到缓冲区当中
            MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
            is.writeShort((short)0);
            is.writeLong(id);
            is.writeInt(userstatus);
            is.writeInt(value);
            
            Message msg = new Message();
            msg.what = 13;
            msg.obj = szbuf;
            msg.arg1 = is.tell();
            mHandler.sendMessage(msg);
	   }
    	
    	//发送消息
        private void sendMessage(Message msg)
        {
        	//加锁，发消息
        	mLockMsg.lock();
        	
        	// Only appends under mLockMsg; the worker takes the whole list on its next pass, at
        	// most about 25 ms later.
        	try
        	{
        		mListMsg.add(msg);
        	}
        	finally
        	{
        		mLockMsg.unlock();
        	}
        }

		public int addFragementAndSurfaceView(Fragment frag,ArrayList<SurfaceView> arrSurfaceview,ArrayList<SurfaceView> arrVolumeView , ArrayList<SurfaceView> arrNameView )
		{
			// A null fragment or an empty view list is refused with -5536. A fragment registered
			// again replaces its earlier lists.
			if(frag == null || arrSurfaceview.size() == 0)
			{
				return -5536;
			}
			mLockeBrowse.lock();
			try
			{
				mMapFragmentToSurfaceView.put(frag, arrSurfaceview);
				mMapFragmentToVolumeView.put(frag, arrVolumeView);
				mMapFragmentToNameView.put(frag, arrNameView);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				mLockeBrowse.unlock();
			}	
			return 0;
		}
		
		public int getFragmentSize()
		{
			// Number of fragments that registered views.
			mLockeBrowse.lock();
			int size = 0;
			try {
				size = mMapFragmentToSurfaceView.size();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally
			{
				mLockeBrowse.unlock();
			}
			return size;
		}
		
		private void  setCurFragment(Fragment frag)
		{
			// A null fragment is ignored. A new fragment becomes current, keeping the old one in
			// mLastFragmet, and streams are laid out on its views again even when it was already
			// current.
			mLockeBrowse.lock();
			if(frag == null)
			{
				mLockeBrowse.unlock();
				return;
			}
			
			try {
				if(mCurFragmet == null )   //旧Fragment 为空表示是第一次创建
				{
					mCurFragmet = frag;
				}
				else if(mCurFragmet != frag)   //旧Fragment不相等表示换一个新的Fragment
				{
					mLastFragmet = mCurFragmet;   //备份旧Fragment
					mCurFragmet = frag; 
				}
			
				_allocateUserBrowse();
							
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally
			{
				mLockeBrowse.unlock();
			}
		}
		
		private void allocateUserBrowse()
		{
			// Lays out streams again on the current fragment; does nothing before a fragment is
			// set.
			mLockeBrowse.lock();
			try {
				if(mCurFragmet == null)   //还没有当前Fragment
				{
					return ;
				}
				_allocateUserBrowse();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally
			{
				mLockeBrowse.unlock();
			}
		}
		
		private void _allocateUserBrowse() throws Exception
		{
			// Nothing happens until the current fragment has registered its views and a client
			// exists.
			if(mMapFragmentToSurfaceView.containsKey(mCurFragmet))  //当前Fragment已登记view
			{
				ArrayList<SurfaceView>  arrView = mMapFragmentToSurfaceView.get(mCurFragmet);   
				
				//当前Fragment的音量view
				ArrayList<SurfaceView>  arrVolumeView = mMapFragmentToVolumeView.get(mCurFragmet);   
				
				//当前Fragment的名字view
				ArrayList<SurfaceView>  arrNameView = mMapFragmentToNameView.get(mCurFragmet);   
				
				if(arrView == null)
				{
					return;
				}	
				
				IConfClient conf = mApp.getConfClient();	
				if(conf == null)
				{
					return;
				}
				long ownID = 	conf.getID();
				changeSurfaceView(ownID,arrView,arrVolumeView,arrNameView);
			}
		}
		
		/**
		 * Overwrites the browse list slot by slot from the given list, leaving null in slots past
		 * its end, so the browse list keeps its length.
		 */
		private void sortBrowseInfo(ArrayList<BrowsVideInfo> arrBVInfo)    //排序浏览信息
		{

			for(int i = 0 ;i <  mArrBrowsVideoInfo.size(); i ++ )
			{
				BrowsVideInfo  bvi = null;
				if(i < arrBVInfo.size())
				{
					bvi = arrBVInfo.get(i);
				}
				if(bvi != null)
				{
					mArrBrowsVideoInfo.set(i, bvi);    //i都是从低向高
				}
				else
				{
					mArrBrowsVideoInfo.set(i, null);  //清空
				}
			}
		}
		
		/**
		 * Called with mLockeBrowse held. It attaches or detaches the share view, then under
		 * mLockeShow parks every shown stream, gives stream i the fragment's view i, removes
		 * streams that got no view, removes any stream whose view ended up doubled, and refreshes
		 * the rest.
		 */
		private void changeSurfaceView(long ownID,ArrayList<SurfaceView> arrView,ArrayList<SurfaceView> arrVolumeView , ArrayList<SurfaceView> arrNameView)
		{

			IConfClient conf = mApp.getConfClient();
			if(conf != null)
			{		
				// With a share, the share is drawn only in mode 3 on a single-view fragment;
				// otherwise it is taken off screen.
				if(isScreenShare())   //有屏幕共享
				{
					if(mCurrentMode == 3 && arrView.size() == 1)
					{
						conf.setScreenShareView(mScreenSharerID, MenuActivity.this,arrView.get(0),mScreenSharerName);
						
						//刷新View 
						conf.setScreenShareViewOnScreen(true);
					}
					else
					{
						conf.setScreenShareViewOnScreen(false);
					}
					

				}
				else     //不是屏幕共享，画 text
				{
					if(mCurrentMode == 3 && arrView.size() == 1)
					{
						WHVideoViewFunc.drawSurfaceviewText(getString(com.R.string.act_menu_no_share_data), arrView.get(0));
					}
				}
				mLockeShow.lock();
				try
				{	
					//先把所有已显示的视频切换到不显示的view上
					for(int i = 0; i < mArrBrowsShowInfo.size();  i++)
					{
						BrowsVideInfo bvi  =  mArrBrowsShowInfo.get(i);
						
						if(bvi  == null || bvi.browseView == null)  //如果浏览位置为空
						{
							continue;
						}
						// All three views of a stream move to the parking view. After this pass a
						// non-null browseView means the client already knows the stream, and null
						// means it was never added.
						bvi.browseView = mInvisibleView;
						bvi.volumeView = mInvisibleView;
						bvi.nameView = mInvisibleView;
						conf.changeVideoSurfaceView(bvi.nickName,bvi.id,bvi.index, MenuActivity.this, bvi.browseView,bvi.volumeView,bvi.nameView);
					}
					
					//change surfaceview view
					long lastID = 0;
					for(int i = 0; i < mArrBrowsShowInfo.size();  i++)
					{
						BrowsVideInfo bvi  =  mArrBrowsShowInfo.get(i);
						if(bvi != null)
						{
							if(bvi.id == lastID )  //如果id相等跳过
							{
								lastID = bvi.id;
								continue;
							}

							lastID = bvi.id;
							
							if(bvi  == null )  //如果浏览信息为空
							{
								continue;
							}
							
							// Outside share mode, stream i takes view i while there are views for
							// it; in mode 3, or past the last view, the stream is removed instead.
							if(i < arrView.size() && mCurrentMode != 3 )  //改变视频
							{
								SurfaceView  newView = arrView.get(i); //获取新的视频surfaceview                                    
								SurfaceView  newVolumeView  = arrVolumeView.get(i);     //获取音量View
								SurfaceView  newNamelView  = arrNameView.get(i);       //获取显示名字view
								// A stream already known to the client is moved to the new views;
								// a new one is added, local or remote, and a browsed remote one is
								// asked for again.
								if(bvi.browseView != null)       //已有view，切换到新view
 								{
									conf.changeVideoSurfaceView(bvi.nickName,bvi.id,bvi.index, MenuActivity.this, newView,newVolumeView,newNamelView);
									String str = String.format("changeSurfaceView changeVideoSurfaceView id=%d:%d, browseindex=%d, newView=%d", 
									    			WHGlobalFunc.getHighID(bvi.id),WHGlobalFunc.getLowID(bvi.id),i,arrView.get(i) != null ? 1:0);
									WHLog.writeLog(2,103,"menuactivity_error", str);
								}
								else
								{
									if(bvi.id == ownID)   //新增本地视频
									{
										conf.addLocalVideo(bvi.nickName, (byte)bvi.index, MenuActivity.this, newView,newVolumeView,newNamelView);
										conf.setVideoViewBrowse(bvi.id, bvi.index, bvi.isBrowse,false);
									}
									else   //新增远程视频
									{
										conf.addRemoteVideo(bvi.nickName, bvi.id, bvi.index, MenuActivity.this, newView,newVolumeView,newNamelView);
										conf.setVideoViewBrowse(bvi.id, bvi.index, bvi.isBrowse,false);
										if(bvi.isBrowse)
										{
											conf.queryVideo(bvi.id, bvi.index);
										}
									}
									
									String str = String.format("changeSurfaceView addVideo_1 id=%d:%d, browseindex=%d, newView=%d", 
											WHGlobalFunc.getHighID(bvi.id),WHGlobalFunc.getLowID(bvi.id),i,arrView.get(i) != null ? 1:0);
									WHLog.writeLog(2,103,"menuactivity_error", str);
								}
								// Parked streams always differ from the new view here, so each
								// moved stream is told to draw on screen.
								if(bvi.browseView != newView  ) //view改变时刷新显示
 								{
 									conf.setVideoViewOnScreen(bvi.id, bvi.index, true,false);
 								}
								bvi.browseView = newView;
								bvi.volumeView = newVolumeView;
								bvi.nameView = newNamelView;
							}
							else  //清除视频
							{
	                            // Remote streams are released before their views are removed; the
	                            // local one is only removed. Either way the entry loses its views
	                            // until the next layout.
	                            if(bvi.browseView != null)   //删除已显示的视频
	                            {
	                                if( bvi.id == ownID)
	                                {
	                                    conf.removeLocalVideo((byte)0, MenuActivity.this,bvi.browseView,bvi.volumeView,bvi.nameView);
	                                }
	                                else   //首先删除浏览
	                                {
	                                    conf.releaseVideo(bvi.id, bvi.index);			                                   
	                                    conf.removeRemoteVideo(bvi.id, bvi.index, MenuActivity.this,bvi.browseView,bvi.volumeView,bvi.nameView);
	                                }
	                                bvi.browseView = null;
	                                bvi.volumeView = null;
	                                bvi.nameView = null;
	                            }
	                         
							}
							

						}
					}
					
					//判断是否有重复的view
					ArrayList<SurfaceView> nameViews = new ArrayList<SurfaceView>(); 
					// A view that appears for two entries is taken from the later one, so each
					// view shows one stream.
					ArrayList<SurfaceView> videoViews = new ArrayList<SurfaceView>();
					ArrayList<SurfaceView> volumeViews = new ArrayList<SurfaceView>();
					for(int i = 0; i < mArrBrowsShowInfo.size();  i++)
					{
						boolean isWrong = false;

						BrowsVideInfo bvi  =  mArrBrowsShowInfo.get(i);
						if(bvi != null)
						{						
							if(bvi.browseView != null)
							{
								if(videoViews.contains(bvi.browseView))
								{
									isWrong = true;
								}
								else
								{
									videoViews.add(bvi.browseView);
								}	
							}
							
			                if(bvi.volumeView != null)
							{
								if(volumeViews.contains(bvi.volumeView))
								{
									isWrong =true;
								}
								else
								{
									volumeViews.add(bvi.volumeView);
								}		
							}
			                
                            if(bvi.nameView != null)
                            {
                                if(nameViews.contains(bvi.nameView))
                                {
                                    isWrong =true;
                                }
                                else
                                {
                                    nameViews.add(bvi.nameView);
                                }       
                            }
           
			                if(isWrong)
							{
								if(  bvi.id == ownID)
								{
									conf.removeLocalVideo((byte)0, MenuActivity.this,bvi.browseView,bvi.volumeView,bvi.nameView);
								}
								else
								{
                                    conf.releaseVideo(bvi.id, bvi.index);                                      
									conf.removeRemoteVideo(bvi.id, bvi.index, MenuActivity.this,bvi.browseView,bvi.volumeView,bvi.nameView);
								}
								String str = String.format("changeSurfaceView removeRemoteVideo_1 id=%d:%d, browseindex=%d, newView=%d cause of repid view", 
										WHGlobalFunc.getHighID(bvi.id),WHGlobalFunc.getLowID(bvi.id),i,bvi.browseView != null ? 1:0);
								WHLog.writeLog(2,103,"menuactivity_error", str);
								bvi.browseView = null;
								bvi.volumeView = null;
								bvi.nameView = null;
							}
											
						}
					}
					nameViews.clear();
					videoViews.clear();
					volumeViews.clear();
					
					// Every stream still holding a view is refreshed once the layout is done.
					for(int i = 0; i < mArrBrowsShowInfo.size();  i++)
					{
						BrowsVideInfo bvi  =  mArrBrowsShowInfo.get(i);
							
						if(bvi == null  )  //如果浏览信息为空
						{
							continue;
						}
						
						if( bvi.browseView != null  )
						{	
							conf.refreshView(bvi.id);
						}
					}
				
				} finally {
					mLockeShow.unlock();
				}

				// Returns focus to the fragment root on the UI thread.
				mHandler.sendEmptyMessage(150);
			}
		}
		
		public void sendMessageUpdateSurfaceView(SurfaceView view ,int arg1, long delay)    //发送刷新view的消息
		{
			if(view  != null)
			{
				Message  msgUpdateView = new Message();
				msgUpdateView.what = 109;
				msgUpdateView.obj = view;
				msgUpdateView.arg1 = arg1;
				
				mHandler.sendMessageDelayed(msgUpdateView,delay);
			}
		}
		
		/**
		 * Returns the same view when the list holds it, else null.
		 */
		private SurfaceView getView(ArrayList<SurfaceView> arrView,SurfaceView view)
		{
			for(int i = 0; i < arrView.size(); i++)
			{
				if(arrView.get(i) == view)
				{
					return  arrView.get(i);
				}
			}
			
			return null;
		}
		
		/**
		 * Whether id is among the ids given.
		 */
		private boolean isAllocateid(ArrayList<Long> arrAlocateid,long id)
		{
			for(Long idAllocate : arrAlocateid)
			{
				if(id == idAllocate)
				{
					return true;
				}
			}
			return false;
		}
		
		/*
		 * 更新浏览信息
		 * isAdd : 是否是添加
		 * id：    更新的id
		 * index:  更新的index
		 */
        private void updateBrowseInfo(boolean isAdd ,long id ,int index)
        {

            // The rebuild runs under mLockeBrowse and takes mLockeShow inside it.
            mLockeBrowse.lock();
            try
            {       
                _updateBrowseInfo(isAdd,id,index);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                mLockeBrowse.unlock();
            }   

        }
		
		/**
		 * Rebuilds the browse list: for a removal, every shown stream of that user is dropped
		 * first and the tile count adjusted; then the show list is copied in and every other
		 * attendee without an entry gets a new, unbrowsed index-0 entry. An open loop view
		 * receives the new list.
		 */
		private void _updateBrowseInfo(boolean isAdd ,long id ,int index)
		{
			ArrayList<Attender> arrAttendee = new ArrayList<Attender>();
			IConfClient conf = mApp.getConfClient();
						
			if(conf != null)
			{
				long ownID = conf.getID();
				conf.getAttenderList(arrAttendee);
			
				boolean isRefresh = false;   //是否刷新
				BrowsVideInfo browseInfo = null;
				if(!isAdd)
				{
					browseInfo = getBrowseInfo(id,(byte)index);
				}
				
				// Cleared before the show list is copied back, so the rebuilt list starts with the
				// shown streams in tile order.
				mArrBrowsVideoInfo.clear();   //重新创建

				mLockeShow.lock();
				try
				{			
					if(!isAdd)   //如果不是添加，就是删除
					{
						// isInShowInfo matches by user id only, so all of that user's shown
						// streams are removed one by one until none is left.
						int pos = isInShowInfo(browseInfo);   //是否在显示列表中
						if(pos > -1)  //如果存在所有删除
						{
							if(browseInfo.id != mSelfId)
							{
								conf.releaseVideo(browseInfo.id, browseInfo.index);			                               
	                            conf.removeRemoteVideo(browseInfo.id, browseInfo.index, MenuActivity.this,browseInfo.browseView,browseInfo.volumeView,browseInfo.nameView);
	                        }
						    
							do 
							{
								mArrBrowsShowInfo.remove(pos);
								pos = isInShowInfo(browseInfo);
							} while (pos > -1);
							
							// After the loop pos is -1, so this branch runs for every removal that
							// found the entry. Example: 4 shown and 4 tiles, one removed: 3 is
							// below 4, the tile count drops to 3 and the fragment is relaid out
							// (message 140) unless in mode 3.
							mCurrentAllCount = mArrBrowsShowInfo.size();   //更新总浏览个数
							
							//如果位置小于浏览个数
							if(pos < mCurrentShowCount)
							{
								//在所有个数大于改变呈现个数
								if(mCurrentAllCount >= mCurrentShowCount)
								{
									// With enough streams left for every tile, only the layout is
									// redone by setting the same fragment again.
									if(mCurrentMode != 3)
									{
										Message msg = new Message();                                        
					                    msg.what = 101;
					                    msg.obj = mCurFragmet;                                                          
					                    sendMessage(msg);				
									}
								}
								else             //如果浏览总个数 小浏览显示个数，改变呈现个数
								{
									mCurrentShowCount --;        //减少一个呈现
									if(mCurrentMode != 3)
									{
										isRefresh = true;
									}
									
								}
							}
						}
					}
					
					mArrBrowsVideoInfo.addAll(mArrBrowsShowInfo);  //添加显示的到浏览里面
					
					for(Attender att : arrAttendee)   //遍历所有与会人员
					{						
						if(att != null && att.getId() != ownID )   //先把本地排除
						{
							// An attendee with an index-0 entry from the show list keeps it; the
							// others get a fresh entry.
							if(findBrowseInfo(att.getId(), (byte)0))   //浏览中寻找，
							{
								continue;
							}
								
							if(att != null)   //确认找不到重新创建
							{
								BrowsVideInfo  newBvi = new BrowsVideInfo();  //重新创建
								newBvi.id = att.getId();
								newBvi.nickName = new String(att.getFriendname());  //拷贝昵称
								newBvi.index = 0;
								newBvi.isBrowse = false;      //默认设置为不浏览
								newBvi.isOpen = att.getStatusbit(WHUserStatus.userstatus_Video);
								mArrBrowsVideoInfo.add(newBvi);      		//全部重新添加
							}

						}
					}

				}
				finally
				{
					mLockeShow.unlock();
				}
		
				if(!isAdd && isRefresh )   //如果是删除
				{
					mHandler.sendEmptyMessage(140);
				}

				//notificate browse change
				SingleViewLoopActivity activity = (SingleViewLoopActivity)mApp.getActivity(8);
				if(activity != null)
				{
					List<BrowseInfoModel> pLst = new ArrayList<BrowseInfoModel>();
					for (int i = 0; i< mVideoBrowse.mArrBrowsVideoInfo.size(); i++)
					{
						BrowsVideInfo bvi = mVideoBrowse.mArrBrowsVideoInfo.get(i);
						BrowseInfoModel bim = new BrowseInfoModel();
						bim.id = bvi.id;
						bim.index = bvi.index;
						bim.nickName = bvi.nickName;
						pLst.add(bim);
					}
					activity.onBrowsChange(pLst);
				}
				
			}

			
		}
			
		/*
		 * 寻找浏览信息
		 * id  寻找的id
		 * index 寻找的index值
		 * 
		 */
		private boolean findBrowseInfo(long id,byte index)
		{
			// Index -1 matches any stream of the user. Callers hold mLockeBrowse.
			for(BrowsVideInfo bvi : mArrBrowsVideoInfo )
			{
				if(bvi == null)
				{
					continue;
				}
				
				if(bvi.id == id && (index == -1 || bvi.index == index ))
				{
					return  true;
				}	
			}
			
			return false;
		}
		
		/**
		 * No locking here; callers such as browseVideoInSingleView and _setShowInfoToFront hold
		 * mLockeBrowse.
		 */
		public BrowsVideInfo getBrowseInfo(long id,byte index)
		{
			return  _getBrowseInfo(id,index);
		}
		
		/*
		 * 寻找浏览信息,没有找到返回null
		 * 
		 */
		private BrowsVideInfo  _getBrowseInfo(long id,byte index)
		{
			for(BrowsVideInfo bvi : mArrBrowsVideoInfo )
			{		
				if(bvi != null && bvi.id == id && bvi.index == index )
				{
					return  bvi;
				}
			}
			
			return null;
		}
		
		/*
		 * 寻找显示信息
		 * id  寻找的id
		 * index 寻找的index值
		 * 
		 */
		private boolean findShowInfo(long id,byte index)
		{
			// Index -1 matches any stream of the user. Callers hold mLockeShow.
			for(BrowsVideInfo bvi : mArrBrowsShowInfo )
			{
				if(bvi == null)
				{
					continue;
				}
				
				if(bvi.id == id && (index == -1 || bvi.index == index ))
				{
					return  true;
				}	
			}
			
			return false;
		}
		
		/*
		 * 寻找显示信息,没有找到返回null
		 * 
		 */
		public BrowsVideInfo getShowInfo(long id,byte index)
		{
			return _getShowInfo(id,index);
		}
		
		/*
		 * 寻找显示信息,没有找到返回null
		 * 
		 */
		private BrowsVideInfo _getShowInfo(long id,byte index)
		{
			for(BrowsVideInfo bvi : mArrBrowsShowInfo )
			{
				if(bvi != null && bvi.id == id && bvi.index == index )
				{
					return  bvi;
				}
			}
			
			return null;
		}
	

		/*
		 * 删除显示信息
		 * position 删除位置
		 * 
		 */
		public BrowsVideInfo removeShowInfo(int position)
		{
			// Exceptions, such as a position out of range, are printed and give null.
			BrowsVideInfo bvi = null;
			try
			{
				bvi = _removeShowInfo(position);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return bvi;
		}
		
		private BrowsVideInfo _removeShowInfo(int position)
		{
			// Removes under mLockeShow, which the calling thread may already hold because the lock
			// is reentrant.
			mLockeShow.lock();
			BrowsVideInfo bvi = null;
			try
			{
				bvi = mArrBrowsShowInfo.remove(position);
			}
			finally
			{
				mLockeShow.unlock();
			}	
			return bvi;
		}
		
        /*
         * 设置在显示列表前面 
         * id  置为前的id
         */
		private void setShowInfoToFront(long id,int index)
		{
			// The move runs under mLockeShow; errors are printed and the lists stay as they were
			// at that point.
			mLockeShow.lock();
			try
			{
				_setShowInfoToFront(id,index);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				mLockeShow.unlock();
			}	
		}

        /**
         * 把操作的元素放到集合前列
         *
         * @param id    上台人员id
         * @param index 视频类型
         */
        private void _setShowInfoToFront(long id, int index) {
            // Moves a talking user's stream to the first tile. Nothing happens when he is unknown,
            // open in single view, the screen is hidden, the last move was under 5000 ms ago, or
            // he is already first. The local user is then kept at index 4, or last when fewer than
            // 5 entries remain.
            mLockeBrowse.lock();
            byte bindex = (byte) index;
            BrowsVideInfo Info, selfInfo;
            try {
                Info = getBrowseInfo(id, bindex);
                selfInfo = getBrowseInfo(mSelfId, (byte) 0);
            } finally {
                mLockeBrowse.unlock();
            }

            if (Info == null) {
                return;
            }
            if (mSingleViewInfo != null) {


                if (mSingleViewInfo == Info) {
                    return;
                }
            }
            if (!getActivityShowFlag()) {
                return;
            }
            long curTime = System.currentTimeMillis();
            if ((curTime - mSetShowInfoTime) < 5000) {
                return;
            }
            mSetShowInfoTime = curTime;

            boolean bMerge = false;

            int index_s = isInShowInfo(Info);
            if (index_s == 0) {
                return;   //这种情况已经在第一个
            }

            int curMode = mCurrentMode;
            // Most tiles per mode: 6 in modes 1 and 3, 5 in mode 2.
            int MaxCardNum = 0;
            if (curMode == 1 || curMode == 3) {
                MaxCardNum = 6;
            } else if (curMode == 2) {
                MaxCardNum = 5;
            }

            // All of his shown streams are removed and kk counts them; the last one removed is put
            // in front.
            if (index_s != -1) {
                int kk = 0;
                BrowsVideInfo dInfo;
                while (true) {
                    dInfo = removeShowInfo(index_s);
                    index_s = isInShowInfo(Info);
                    ++kk;
                    if (index_s == -1) {
                        break;
                    }
                }
                // Example: list [self, A, B, C, D, E] with E talking gives [E, self, A, B, C, D];
                // self at 1 is not past 4, so it stays. If self had been at 6 it would move to 4.
                if (kk == 1) {
                    mArrBrowsShowInfo.addFirst(dInfo);

                    index_s = isInShowInfo(selfInfo);
                    if (index_s == -1) {
                        if (mArrBrowsShowInfo.size() >= 5) {
                            mArrBrowsShowInfo.add(4, selfInfo);
                        } else {
                            mArrBrowsShowInfo.addLast(selfInfo);
                        }
                    } else {
                        if (index_s > 4) {
                            selfInfo = removeShowInfo(index_s);
                            mArrBrowsShowInfo.add(4, selfInfo);
                        }
                    }
                    if (curMode != 3 && kk == 1) {
                        Message msg = new Message();
                        msg.what = 101;
                        msg.obj = mCurFragmet;
                        sendMessage(msg);
                    }
                } else {
                    mArrBrowsShowInfo.addFirst(dInfo);
                    bMerge = true;
                }
            } else {
                // A user not yet shown is put first, and the tile count grows when below the
                // mode's maximum.
                mArrBrowsShowInfo.addFirst(Info);
                bMerge = true;
            }

            if (bMerge) {
                index_s = isInShowInfo(selfInfo);
                if (index_s == -1) {
                    if (mArrBrowsShowInfo.size() >= 5) {
                        mArrBrowsShowInfo.add(4, selfInfo);
                    } else {
                        mArrBrowsShowInfo.addLast(selfInfo);
                    }
                } else {
                    if (index_s > 4) {
                        selfInfo = removeShowInfo(index_s);
                        mArrBrowsShowInfo.add(4, selfInfo);
                    }
                }


                mCurrentAllCount = mArrBrowsShowInfo.size();

                // Example in mode 2 with 4 tiles: 5 - 4 = 1 so a fifth tile is added and message
                // 140 relayouts; at 5 tiles only the streams move (message 101).
                int ww = MaxCardNum - mCurrentShowCount;
                if (ww > 0) {
                    ++mCurrentShowCount;
                    if (curMode != 3) {
                        mHandler.sendEmptyMessage(140);
                    }
                } else {
                    if (curMode != 3) {
                        Message msg = new Message();
                        msg.what = 101;
                        msg.obj = mCurFragmet;
                        sendMessage(msg);
                    }
                }
            }
        }


        /**
         * Any exception, such as a null entry in the list, gives -1 as if not found.
         */
        private int isInShowInfo(BrowsVideInfo browsVideInfo) {
            try {
                return _isInShowInfo(browsVideInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }

        /**
         * 查找
         *
         * @param browsVideInfo
         * @return 有 返回位置 没有 -1
         */
        private int _isInShowInfo(BrowsVideInfo browsVideInfo) {
            // Matches the first entry with the same user id, whatever its stream index.
            int index = -1;
            for (int i = 0; i < mArrBrowsShowInfo.size(); i++) {
                if (browsVideInfo.id == mArrBrowsShowInfo.get(i).id) {
                    index = i;
                    break;
                }
            }
            return index;
        }

        private void releaseAllVideo() {
            IConfClient icc = mApp.getConfClient();
            if (icc == null) {
                return;
            }
            // Every remote stream that has views is released and its views dropped, so the next
            // layout adds it again; the local stream keeps its views.
            mLockeShow.lock();
            try {
                LinkedList<BrowsVideInfo> arrBVInfo = mArrBrowsShowInfo;
                for (int i = 0; i < arrBVInfo.size(); ++i) {
                    BrowsVideInfo bvi = arrBVInfo.get(i);
                    if (bvi.browseView != null && bvi.id != icc.getID()) {
                        icc.releaseVideo(bvi.id, bvi.index);
                        icc.removeRemoteVideo(bvi.id, bvi.index, MenuActivity.this, bvi.browseView, bvi.volumeView, bvi.nameView);
                        bvi.browseView = null;
                        bvi.volumeView = null;
                        bvi.nameView = null;
                    }
                }
            } finally {
                mLockeShow.unlock();
            }
        }

        private void cancelAllVideo() {
            // Streams with views are taken off screen but keep their views and stay browsed.
            IConfClient icc = mApp.getConfClient();
            if (icc == null) {
                return;
            }
            mLockeShow.lock();
            try {

                LinkedList<BrowsVideInfo> arrBVInfo = mArrBrowsShowInfo;
                for (BrowsVideInfo bvi : arrBVInfo) {
                    if (bvi.browseView != null) {
                        icc.setVideoViewOnScreen(bvi.id, bvi.index, false, true);
                    }
                }
            } finally {
                mLockeShow.unlock();
            }
        }


        /**
         * 关闭打开本地视频
         */
        private void clickVideoButton() {
            // The local video switch runs under mLockeBrowse and then mLockeShow.
            mLockeBrowse.lock();
            try {
                _clickVideoButton();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mLockeBrowse.unlock();
            }
        }

        private void _clickVideoButton() {
            IConfClient iconfClient = mApp.getConfClient();
            if (iconfClient == null) {
                return;
            }
            // Only the local index-0 entry counts; when it is not shown nothing changes. Its
            // isOpen decides the direction, and both the video status and the status bit are
            // updated.
            long ownId = iconfClient.getID();
            mLockeShow.lock();
            try {
                if (!findShowInfo(ownId, (byte) 0)) // 如果没有找到就返回
                {
                    return;
                }

                BrowsVideInfo bvi = getShowInfo(ownId, (byte) 0);
                if (bvi == null || bvi.id != ownId) {
                    return;
                }

                // 8388608: 用户视频开启状态位
                if (bvi.isOpen) {
                    iconfClient.setVideostatus((byte) -1, 0);
                    iconfClient.updateUserstatus(WHUserStatus.userstatus_Video, 0);
                    bvi.isOpen = false;
                } else {
                    iconfClient.setVideostatus((byte) -1, 1);
                    iconfClient.updateUserstatus(WHUserStatus.userstatus_Video, 1);
                    bvi.isOpen = true;
                }
            } finally {
                mLockeShow.unlock();
            }

        }


        //点击切换观察视频
        private void clickBrowse(int x, int y) {
            // With two views, a touch inside the second picks it and any other touch the first;
            // with more, the first view containing the touch; with one, nothing.
            mLockeBrowse.lock();
            try {
                ArrayList<SurfaceView> arrView = mMapFragmentToSurfaceView.get(mCurFragmet);
                if (arrView.size() == 2) {
                    if (touchIsInView(arrView.get(1), x, y)) {
                        renderVideo(arrView.get(1));
                    } else {
                        renderVideo(arrView.get(0));
                    }
                } else if (arrView.size() > 2) {
                    for (SurfaceView sv : arrView) {
                        if (touchIsInView(sv, x, y)) {
                            renderVideo(sv);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mLockeBrowse.unlock();
            }
        }

        /**
         * 点击切换视频
         *
         * @param view
         */
        private boolean renderVideo(SurfaceView view) {
            // Finds the browse entry drawing into the view. Own video or missing "vquery" only
            // toasts; otherwise browsing is toggled. Returns false when no entry uses the view.
            if (view == null) {
                return false;
            }
            IConfClient iconfClient = mApp.getConfClient();
            if (iconfClient == null) {
                return false;
            }
            long ownID = iconfClient.getID();
            for (BrowsVideInfo bvi : mArrBrowsVideoInfo) {
                if (bvi == null) {
                    continue;
                }
                if (bvi.browseView == view) {
                    String msg = null;
                    if (ownID == bvi.id) {
                        msg = String.format(getString(com.R.string.act_menu_no_per_to_edit_yourself));
                    }

                    boolean bAllow = iconfClient.allowUserOperPrivsEx(ownID, "vquery");
                    if (!bAllow) {
                        msg = String.format(getString(com.R.string.act_menu_no_per_to_watch));
                    }

                    if (msg != null) {
                        sendMessageToast(msg);
                        return true;
                    }

                    _renderVideo(ownID, bvi);
                    return true;
                }
            }

            return false;
        }

        private void sendMessageToast(String msg) {
            Message newMsg = new Message();
            newMsg.obj = msg;
            newMsg.what = 33;
            mHandler.sendMessage(newMsg);
        }

        private void _renderVideo(long ownID, BrowsVideInfo bvi) {
            // Only an open stream of another user is toggled: a browsed one is released and marked
            // off screen, an unbrowsed one is marked on and queried. AttendeeInfo is told in every
            // case, so the list icon follows.
            IConfClient iconfClient = mApp.getConfClient();
            if (iconfClient == null) {
                return;
            }
            if (bvi.id != ownID && bvi.isOpen) {
                if (bvi.isBrowse) {
                    iconfClient.releaseVideo(bvi.id, bvi.index);
                    iconfClient.setVideoViewBrowse(bvi.id, bvi.index, false, true);
                    bvi.isBrowse = false;
                } else {
                    iconfClient.setVideoViewBrowse(bvi.id, bvi.index, true, true);
                    iconfClient.queryVideo(bvi.id, bvi.index);
                    bvi.isBrowse = true;
                }
            }
            if (mAttendeeInfo != null) {
                mAttendeeInfo.browseVideo(bvi);
            }
        }

        private boolean touchIsInView(SurfaceView view, int x, int y) {
            if (view == null) {
                return false;
            }
            // Screen rectangle of the view. Example: a 300x200 view at screen position (100, 200)
            // covers x 100 to 400 and y 200 to 400.
            Rect viewRect = new Rect();
            view.getDrawingRect(viewRect);
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            viewRect.left = location[0];
            viewRect.top = location[1];
            viewRect.right = viewRect.right + location[0];
            viewRect.bottom = viewRect.bottom + location[1];
            return viewRect.contains(x, y);
        }


        private int addBrowse(long id, byte index, BrowseInfoCallBack callBack) {
            // Adds nothing; reports the matching browse entry through the callback with 0, or
            // -5536 and null when there is none. A null callback returns at once.
            mLockeBrowse.lock();
            try {
                if (callBack == null) {
                    return 0;
                }
                BrowsVideInfo nBVI;
                nBVI = _getBrowseInfo(id, index);
                callBack.OnAddBrowse(id, index, nBVI != null ? 0 : -5536, nBVI);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mLockeBrowse.unlock();
            }
            return 0;
        }


        /**
         * Counts non-null browse entries under mLockeBrowse; an exception gives 0.
         */
        public int getBrowseSize() {
            mLockeBrowse.lock();
            try {
                return _getBrowseSize();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mLockeBrowse.unlock();
            }
            return 0;
        }

        private int _getBrowseSize() {
            int iCount = 0;
            for (BrowsVideInfo bvi : mArrBrowsVideoInfo) {
                if (bvi == null) {
                    continue;
                }
                iCount++;
            }
            return iCount;
        }

        /**
         * Counts non-null show entries under mLockeShow.
         */
        private int _getBrowseShowSize() {
            int iCount = 0;
            mLockeShow.lock();
            try {
                for (BrowsVideInfo bvi : mArrBrowsShowInfo) {
                    if (bvi == null) {
                        continue;
                    }
                    iCount++;
                }
            } finally {
                mLockeShow.unlock();
            }
            return iCount;
        }



        /**
         * Returns a new list of the non-null browse entries; the entries themselves are the live
         * objects.
         */
        public ArrayList<BrowsVideInfo> getBrowsVideInfo() {
            mLockeBrowse.lock();
            try {
                return _getBrowsVideInfo();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mLockeBrowse.unlock();
            }
            return null;
        }

        // 返回所有非空的视频信息
        private ArrayList<BrowsVideInfo> _getBrowsVideInfo() {
            ArrayList<BrowsVideInfo> arrBVInfo = new ArrayList<>();
            for (BrowsVideInfo bvi : mArrBrowsVideoInfo) {
                if (bvi == null) {
                    continue;
                }
                arrBVInfo.add(bvi);
            }
            return arrBVInfo;
        }

        /**
         * Non-null browse entries that currently hold a view.
         */
        private ArrayList<BrowsVideInfo> _getIsBrowsVideInfo() {
            ArrayList<BrowsVideInfo> arrBVInfo = new ArrayList<>();
            for (BrowsVideInfo bvi : mArrBrowsVideoInfo) {
                if (bvi == null) {
                    continue;
                }
                if (bvi.browseView != null) {
                    arrBVInfo.add(bvi);
                }
            }
            return arrBVInfo;
        }

        class VideoBrowseRunnable implements Runnable {

            @Override
            public void run() {
                // Reused for each pass so the handling happens outside mLockMsg.
                LinkedList<Message> listMsg = new LinkedList<Message>();
                while (mbOnWork) {
                    try {
                        long curTime = System.currentTimeMillis();
                        int isize = 0;
                        // The whole queue is moved at once, so new messages can be queued while
                        // this pass runs.
                        mLockMsg.lock();
                        try {
                            isize = mListMsg.size();
                            if (isize > 0) {
                                listMsg.addAll(mListMsg);   // 消息队列存储完 立即做清理操作
                                mListMsg.clear();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            mLockMsg.unlock();
                        }

                        // When the sampler is due and use is above 0.9, a CPU message is added to
                        // this pass and passed on to the UI as message 144.
                        if (mCpuMonitor4All.isTimeToPick(curTime)) { // CPU使用率校验
                            float percent = mCpuMonitor4All.pickOne();
                            if (mCpuMonitor4All.is2High2Run(percent, 0.9f)) {
                                Message message = new Message();
                                message.what = 144;
                                listMsg.add(message);
                                ++isize;
                            }
                        }

                        // With nothing to do the thread sleeps 25 ms before looking again.
                        if (isize <= 0) {
                            Thread.sleep(25L);   // 没有消息时等待
                            continue;
                        }

                        Iterator iter = listMsg.iterator();
                        while (iter.hasNext()) {
                            Message msg = (Message) iter.next();
                            switch (msg.what) {
                                case 13: {
                                    updateUserStatus((long) msg.obj, msg.arg1, msg.arg2);
                                    break;
                                }
                                case 101: {
                                    setCurFragment((Fragment) msg.obj);
                                    break;
                                }
                                case 103: {
                                    // 点击双击事件
                                    int x = msg.arg1;
                                    int y = msg.arg2;
                                    clickBrowse(x, y);
                                    break;
                                }
                                case 104: {
                                    clickVideoButton();
                                    break;
                                }
                                case 106: {
                                    allocateUserBrowse();
                                    break;
                                }
                                case 108: {
                                    IBrowseInfo bwInfo = (IBrowseInfo) msg.obj;
                                    if (null == bwInfo) {
                                        break;
                                    }
                                    addBrowse(bwInfo.id, bwInfo.index, bwInfo.callBack);
                                    break;
                                }
                                case 111: {
                                    IBrowseInfo bwInfo = (IBrowseInfo) msg.obj;
                                    browseVideo(bwInfo.id, bwInfo.index, bwInfo.callBack);
                                    break;
                                }
                                case 112: {
                                    fragmentOnResume((Fragment) msg.obj);
                                    break;
                                }
                                case 113: {
                                    ChangeVideoFormat((VideoFormat) msg.obj);
                                    break;
                                }
                                case 116: {
                                    releaseVideoPrivsChanged();
                                    break;
                                }
                                case 117: {
                                    Bundle bdFriendName = msg.getData();
                                    long id = bdFriendName.getLong("id");
                                    String sFriendName = (String) msg.obj;
                                    updateNickName(id, sFriendName);
                                    break;
                                }
                                case 118: {
                                    startScreenShare();
                                    break;
                                }
                                case 119: {
                                    long idSharer = (long) msg.obj;
                                    stopScreenShare(idSharer);
                                    break;
                                }
                                case 121: {
                                    ScreenScale sScale = (ScreenScale) msg.obj;
                                    screenShareScale(sScale);
                                    break;
                                }
                                case 122: {
                                    doubleClick(msg.arg1, msg.arg2);
                                    break;
                                }
                                case 129: {
                                    startCamera(true);
                                    break;
                                }
                                case 139: {
                                    updateBrowseInfo((msg.arg1 == 1), (long) msg.obj, msg.arg2);
                                    break;
                                }
                                case 141: {
                                    long id = (long) msg.obj;
                                    int index = msg.arg1;
                                    setShowInfoToFront(id, index);
                                    break;
                                }
                                case 144: {
                                    mHandler.sendEmptyMessage(144);
                                    break;
                                }
                                case 146: {
                                    ChatMsgModel chatMsgModel = (ChatMsgModel) msg.obj;
                                    OnRelayProtocolSendChatMsg(chatMsgModel, false, chatMsgModel.getReceivers());
                                    break;
                                }
                                case 148: {
                                    releaseAllVideo();
                                    break;
                                }
                                case 151: {
                                    cancelAllVideo();
                                    break;
                                }
                                default:
                                    break;
                            }
                        }

                        // The pass is cleared only after a full run; a failure in the middle
                        // leaves the remaining messages to be handled again on the next pass.
                        listMsg.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                        WHLog.writeLog(4, 103, "menuactivity_error", "videobrows exception");
                    }
                }
            }

        }
	}
}
