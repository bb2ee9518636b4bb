package com.zalsabex.wanghuimeeting;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.base.include.protobuffer.RoomAttr;
import com.base.msfoundation.MSProtoBuffer;
import com.base.msfoundation.WHLog;
import com.base.util.BitmapUtil;
import com.base.util.CusRotateDetector;
import com.zalsabex.wanghuimeeting.bean.ChatMsgCallback;
import com.zalsabex.wanghuimeeting.bean.ListenRadioChange;
import com.zalsabex.wanghuimeeting.bean.ListenTelephoneCallVoiceIn;
import com.zalsabex.wanghuimeeting.bean.MenuActivityCallback;
import com.zalsabex.wanghuimeeting.broadcastreceive.BluetoothPlugReceive;
import com.zalsabex.wanghuimeeting.broadcastreceive.HeadsetPlugReceive;
import com.zalsabex.wanghuimeeting.broadcastreceive.ReadPhoneCallReceive;
import com.zalsabex.wanghuimeeting.fragment.MeetingFragment;
import com.zalsabex.wanghuimeeting.model.ChatMsgModel;
import com.zalsabex.wanghuimeeting.utils.CustomToastUtils;
import com.zalsabex.wanghuimeeting.utils.TweenAnimUtil;
import com.wh2007.bean.OnRotateChangeListener;
import com.wh2007.conferenceinterface.IConfClient;
import com.wh2007.conferenceinterface.IConfManagerListener;
import com.wh2007.whmeeting.R;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class MenuActivity extends BaseNotificationActivity implements
		IConfManagerListener,MenuActivityCallback,ListenRadioChange,ListenTelephoneCallVoiceIn,OnRotateChangeListener,ChatMsgCallback{

	/**
	 * The toolbar group hides after 5000 ms.
	 */
	private static final long GROUP_DELAY = 5000;
	private static final String GROUP_NAME = "menu_activity_tools";
	/**
	 * Values for arg1 of message 109 that select how the SurfaceView's visibility is set.
	 */
	public static final int UpdateSurfaceViewGone = 1;
	public static final int UpdateSurfaceViewGoneVisible = 0;
	public static final int UpdateSurfaceViewInvisible = 3;
	public static final int UpdateSurfaceViewVisible = 2;

	private long mSelfId = 0;
	private SurfaceView mCameraPreview = null;
	private SurfaceView mInvisibleView = null;
	private ViewGroup mPrviewGroup = null;
	private PopupWindow mPopup = null;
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
	private int mCurrentMode = 1;
	private int mLastMode = 1;
	private int mCurrentShowCount = 1;
	private int mCurrentAllCount = 1;
	private boolean mIsFirstTime = true;
	private float mTouchStartX0 = 0f;
	private float mTouchStartY0 = 0f;
	private float mTouchStartX1 = 0f;
	private float mTouchStartY1 = 0f;
	private long mDownTime = 0;
	private int mPointerCount = 0;
	private int mClickCount = 0;
	private int mCount = 0;
	private AttendeeInfo mAttendeeInfo = new AttendeeInfo();
	private VideoBrowse mVideoBrowse = new VideoBrowse();
	public Animation mRaiseHandAnimation = new AlphaAnimation(1f, 0f);
	private ImageView mIv_Mode;
	private ImageView mIv_Lock;
	private LinearLayout mLl_Mode;
	private RelativeLayout mRl_Lock;
	private Toast mToast;
	private RelativeLayout mRl_ScreenShare;
	private HeadsetPlugReceive mHeadSetPlugReceiver = null;
	private ReadPhoneCallReceive mReadPhoneCallReceive = null;
	private BluetoothPlugReceive mBluetoothPlugReceive = null;
	private ReentrantLock mLockPress = new ReentrantLock();
	private PressRunnable mPRunnable = null;
	private Thread mPressThread = null;
	private boolean mbGetSrvTime = false;
	private long mlSrvTime = 0;
	private int mPortraitMode = 0;
	private CusRotateDetector mDetector;
	private boolean mCurrentLand = false;
	private boolean mAllow2Rotate = true;
	private boolean mIsActivityResult = true;
	private boolean mbNotCrash = true;
	private LinkedList<ChatMsgModel> mChatMsgList = new LinkedList<>();

	public boolean nativeIsAdmin(){
		return mAttendeeInfo.attendeeIsAdmin(mSelfId);
	}

	/**
	 * The handler is bound to the looper of the thread that constructs the activity. Every case
	 * touches views, so this must be the UI thread.
	 */
	private ExeHandler mHandler = new ExeHandler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case 145:
						ChatMsgModel msgModel = (ChatMsgModel) msg.obj;
						handleChatMessage(msgModel);
						break;
					case 152:
						hideShareButton();
						break;
					case 34:
						String friendlyName = (String) msg.obj;
						onFriendNameChange(friendlyName);
						break;
					case 156:
						// Unboxing needs msg.obj to be a Long, or the cast throws.
						long id = (long) msg.obj;
						int isAdd = msg.arg1;
						// Only an arg1 of 1 counts as an addition; any other value is a removal.
						onAttendersChange(id,isAdd == 1?true:false);
						break;
					case 155:
						RoomAttr roomAttr = (RoomAttr) msg.obj;
						onRoomAttrChange(roomAttr);
						break;
					case 153:
						getAttenderAndPrivs();
						break;
					case 154:
						ChatMsgModel chatMsgModel = (ChatMsgModel) msg.obj;
						showNotificationInChatList(chatMsgModel);
						break;
					case 109: {
						SurfaceView view = (SurfaceView) msg.obj;
						// Runs GONE before VISIBLE so the surface passes through a hidden state
						// before it is shown again. An arg1 outside 0 to 3 leaves the view as it
						// is.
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
					case 144:
						cpuFullLoad();
						break;
					case 37:
						setAudioDealWait();
						break;
					case 150:
						if (mFragment != null) {
							mFragment.requestFocusForRoot();
						}
						break;
					case 138:
						ShowEndTime();
						break;
					case 140:
						// Waits until the decor view runs its queue, then queues again on
						// mHandler, so the update runs after any messages already waiting there.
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
					case 120:
						final int mode = msg.arg1;
						getWindow().getDecorView().post(new Runnable() {
							@Override
							public void run() {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										// The previous mode is kept before it is replaced.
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
					case 137:
						String str = (String) msg.obj;
						showAppExitDialog(msg.arg1, str);
						break;
					case 3:
						if (mDAExit != null) {
							mDAExit.showTextView();
							mDAExit.sendMessageExit(1000L);
							// Once the countdown reaches -1 or less, the dialog is closed and
							// cleared. After that, a further message of this kind calls
							// exitApplication directly.
							if (mDAExit.getTimerExit() <= -1) {
								mDAExit.dimiss();
								mDAExit = null;
								applicationExit(500);
							}
						} else {
							mApp.exitApplication();
						}
						break;
					case 33:
						String msgToast = (String) msg.obj;
						toastText(msgToast);
						break;
					case 36:
						printErroInfo(msg.arg1);
						break;
					case 10:
						// A raise-hand animation that is still running is stopped and rewound
						// before the speaker state changes.
						if (!mRaiseHandAnimation.hasEnded()) {
							mRaiseHandAnimation.cancel();
							mRaiseHandAnimation.reset();
						}
						setSpeakerInfo(2, 0);
						break;
					case 2:
						if (!mRaiseHandAnimation.hasEnded()) {
							mRaiseHandAnimation.cancel();
							mRaiseHandAnimation.reset();
						}
						setSpeakerInfo(2, 1);
						break;
					case 13:
						// The payload is read in this order: a short that is skipped, then the
						// operator id, the user state and the value. Only a payload whose operator
						// id is this client changes the local state.
						MSProtoBuffer os = new MSProtoBuffer((byte[]) msg.obj, msg.arg1, true);
						os.readShort();
						long opid = os.readLong();
						int userstate = os.readInt();
						int value = os.readInt();

						if (opid == mSelfId) {
							setSpeakerInfo(userstate, value);
							// getActivity returns null when that screen is not open, so the update
							// is skipped.
							MoreActivity moreActivity = (MoreActivity) mApp
									.getActivity(6);
							if (moreActivity != null) {
								moreActivity.updateVoiceAndVideoState(userstate, value,(byte)-1);
							}
						} 
						break;
					case 123:
						clickCustom();
						break;
					case 124:
						stopPressThread();
						break;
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

	private boolean mIs1080P = false;
	private int mFps = 11;
	private boolean mbCameraFront = true;
	private int mVideoSize = 2;

	public MenuActivity() {
		super(2, "MenuActivity",
				R.layout.activity_menu);
	}

	@Override
	public void OnRotateChange(boolean isLand, int angle) {
		// Views and video are released at once, before the deferred rebuild uses the new
		// orientation.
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


	@Override
	protected void onStart() {

		super.onStart();

		Activity mLoginActivity = mApp.getActivity(1);
		Activity mMainActivity = mApp.getActivity(4);

		// The login and main screens are finished if they are still open, so they do not remain
		// behind this one.
		if (mLoginActivity != null)
			mLoginActivity.finish();
		if (mMainActivity != null)
			mMainActivity.finish();
		mVideoBrowse.mbFirstDrawBack = true;
	}

	@Override
	protected void onPause() {
		// While paused, the toolbar group never hides on its own. onResume sets the 5000 ms delay
		// again.
		TweenAnimUtil.getInstance().setViewGroupHideDelay(GROUP_NAME, Long.MAX_VALUE);
		super.onPause();
	}

	@Override
	protected void onStop() {
		// onPermissionGet reapplies the video format only while this is false, which is after the
		// activity has been stopped.
		mIsActivityResult = false;
		releaseAllVideo();
		super.onStop();
	}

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
			// mRl_Lock is unregistered only when rotation is allowed. This condition has to stay
			// in step with the one used when it was registered.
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
		if (mbNotCrash) {
			getWindow().getDecorView().post(new Runnable() {
				@Override
				public void run() {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// On the first resume the view pager is built and the browse info is
							// reset. Later resumes only refresh the existing views.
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

}
