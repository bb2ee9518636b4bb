package com.zalsabex.wanghuimeeting;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.base.include.WHProductInfo;
import com.base.include.WHVideoSize;
import com.base.include.protobuffer.Attender;
import com.base.include.protobuffer.RoomAttr;
import com.base.msfoundation.WHLog;
import com.base.msfoundation.WHVideoViewFunc;
import com.base.util.BitmapUtil;
import com.base.util.CusRotateDetector;
import com.base.util.NotificationUtil;
import com.base.util.SPUtil;
import com.zalsabex.wanghuimeeting.bean.ChatMsgCallback;
import com.zalsabex.wanghuimeeting.bean.ListenRadioChange;
import com.zalsabex.wanghuimeeting.bean.ListenTelephoneCallVoiceIn;
import com.zalsabex.wanghuimeeting.bean.MenuActivityCallback;
import com.zalsabex.wanghuimeeting.fragment.MeetingFragment;
import com.zalsabex.wanghuimeeting.utils.TweenAnimUtil;
import com.zalsabex.wanghuimeeting.utils.VoiceUtils;
import com.wh2007.bean.OnRotateChangeListener;
import com.wh2007.conferenceinterface.IConfClient;
import com.wh2007.conferenceinterface.IConfManagerListener;
import com.wh2007.whmeeting.R;

import java.util.ArrayList;

/**
 * 主界面 视频播放 开关摄像头 开关扬声器 锁定横屏
 *
 */
public class MenuActivity extends BaseNotificationActivity implements IConfManagerListener, MenuActivityCallback,
		ListenRadioChange, ListenTelephoneCallVoiceIn, OnRotateChangeListener, ChatMsgCallback {
	private long mSelfId = 0;// 自己的id
	private SurfaceView mInvisibleView = null;// 隐藏的视频预览
	private WindowManager mWinManger = null;// 窗口管理器
	private RelativeLayout mRl_MenuTitle = null;
	private RelativeLayout mRl_ExitProgress = null;
	private LinearLayout mMenuGroup = null;// 菜单布局
	private RelativeLayout mRl_Chat = null;
	private LinearLayout mRl_ShangMai = null;
	private LinearLayout mRl_Attendee = null;
	private LinearLayout mRl_More = null;
	private TextView mTv_TitleName = null;
	private TextView mTv_Count = null;
	private TextView mTv_MicApply = null;
	private TextView mTv_Chat = null;
	private ImageView mRb_ShangMai = null;
	private ImageView mRb_Chat = null;
	private Button mBtn_Exit = null;
	private CheckBox mCb_Voice = null;
	private CheckBox mCb_SwitchCarema = null;
	
	private MeetingFragment mFragment = null;
	private int mCurrentMode = 1;
	private int mCurrentShowCount = 1;
	private int mCurrentAllCount = 1;
	private AttendeeInfo mAttendeeInfo = new AttendeeInfo();
	private VideoBrowse mVideoBrowse = new VideoBrowse();
	private int mVideoSize = 2;
	private boolean mIs1080P = false;
	private int mFps = 11;
	private boolean mbCameraFront = true;
	private int mPortraitMode = 0;
	private boolean mCurrentLand = false;
	private boolean mAllow2Rotate = true;
	private boolean mbNotCrash = true;

	private CusRotateDetector mDetector;
	private RelativeLayout mRl_Lock;
	private ImageView mIv_Mode;
	private LinearLayout mLl_Mode;
	private ImageView mIv_Lock;
	private RelativeLayout mRl_ScreenShare;

	@Override
	public void readyForView() {
		super.readyForView();

		mPortraitMode = WHProductInfo.getDefaultOri(0, WHProductInfo.getProductVersion(0));
		mAllow2Rotate = WHProductInfo.getRotateSwitch(0);

		WHVideoViewFunc.initial(null, null, getWindowDisplay().getWidth(), getWindowDisplay().getHeight());

		// Any mode other than 0 or 1 falls through to reverse landscape. Both landscape modes mark
		// the screen as landscape for layout updates.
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
		if (!mAllow2Rotate) {
			mRl_Lock.setVisibility(View.GONE);
		}
		mCb_SwitchCarema.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				TweenAnimUtil.getInstance().resetViewGroupShowTime("menu_activity_tools");
				// Checked means front camera. The capture format is re-sent with the current size
				// and fps so the switch applies immediately.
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
		mIv_Lock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selected means locked. Clicking a locked icon allows rotation again, and the
				// selection is then flipped to match.
				if (v.isSelected()) {
					mDetector.setAllow2Rotate(true);
				} else {
					mDetector.setAllow2Rotate(false);
				}
				v.setSelected(v.isSelected() ? false : true);
				TweenAnimUtil.getInstance().resetViewGroupShowTime("menu_activity_tools");
			}
		});
		mRl_ScreenShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forces screen-share layout directly, bypassing the mode cycle. The toast uses
				// the mode number as its message key.
				mCurrentMode = 3;
				mIv_Mode.setImageBitmap(BitmapUtil.readBitmap(MenuActivity.this, getResIdByMode(mCurrentMode)));
				mFragment.updateViews(mCurrentLand, mCurrentMode, mCurrentShowCount);
				mHandler.sendEmptyMessage(152);
				toastByMode(mIv_Mode, mCurrentMode, 0);
			}
		});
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
								// Mode 1 shows at most 6 videos and mode 2 at most 5, e.g. 8
								// attendees show 6 or 5. Mode 3 keeps the previous count.
								if (mCurrentMode == 1) {
									mCurrentShowCount = mCurrentAllCount <= 6 ? mCurrentAllCount : 6;
								} else if (mCurrentMode == 2) {
									mCurrentShowCount = mCurrentAllCount > 5 ? 5 : mCurrentAllCount;
								}
								mIv_Mode.setImageBitmap(BitmapUtil.readBitmap(MenuActivity.this, getResIdByMode(mCurrentMode)));
								mFragment.updateViews(mCurrentLand, mCurrentMode, mCurrentShowCount);
								// The screen-share button joins the auto-hide group only while a
								// share is active. Otherwise it is removed so the group timer no
								// longer shows it.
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
		mRb_Chat.setEnabled(false);
		mRl_Chat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TweenAnimUtil.getInstance().resetViewGroupShowTime("menu_activity_tools");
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
		// The decor view post waits until the window's views are attached. The handler post then
		// queues setup behind messages already pending.
		getWindow().getDecorView().post(new Runnable() {

			@Override
			public void run() {
				// Device setup is skipped entirely when setTVTitle failed in initView. That
				// failure also turns off the permission check.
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
		if (mDetector == null) {
			mDetector = CusRotateDetector.getInstance();
		}
		if (mDetector != null) {
			int rotate;
			// Keeps the detector in step with the orientation requested in readyForView: 0 is
			// portrait (0 degrees), 1 is landscape (270), anything else is reverse landscape (90).
			if (mPortraitMode == 0)
				rotate = 0;
			else if (mPortraitMode == 1)
				rotate = 270;
			else
				rotate = 90;

			mDetector.bind(MenuActivity.this, MenuActivity.this, mAllow2Rotate);
			mDetector.setCurrentOrientation(rotate);
			// With rotation disabled, the detector is pinned to the starting orientation. The lock
			// button was already hidden in initView.
			if (!mAllow2Rotate) {
				mDetector.setLockRotate(rotate);
			}
			mDetector.enable();
		}

		if (mDetector != null) {
			// A selected lock icon means rotation is locked, so the icon starts out matching the
			// detector.
			if (mDetector.isAllow2Rotate()) {
				mIv_Lock.setSelected(false);
			} else {
				mIv_Lock.setSelected(true);
			}
		}

		mWinManger = (WindowManager) mApp.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

		// All conference-dependent setup runs only when a client exists. With none, the listeners,
		// audio routing and auto-hide registration are never set up.
		IConfClient iconfClient = mApp.getConfClient();
		if (iconfClient != null) {
			// The listener is registered before the room and attender snapshot is read, so changes
			// after the snapshot are still delivered.
			iconfClient.setConfManagerListenter(this);
			final RoomAttr roomattr = iconfClient.getRoomattr();
			NotificationUtil.getInstance().newRoomAttr(roomattr);
			ArrayList<Attender> attenders = new ArrayList<Attender>();
			iconfClient.getAttenderList((ArrayList<Attender>) attenders);
			NotificationUtil.getInstance().newAttenders(attenders);

			mSelfId = iconfClient.getID();
			mFps = SPUtil.getInt("fps");
			// 如果配置文件中未缓存视频帧率值,则给它初始化一个值
			if (mFps == -1) {
				mFps = 11;
			}
			mIs1080P = SPUtil.getBoolean("is_1080p");
			mVideoSize = SPUtil.getInt("resolution");

			if (mVideoSize == -1) {
				mVideoSize = -1;
			} else {
				// 会议限定的分辨率: 高16位为宽, 低16位为高
				int videoWandH = roomattr.getVideoQuality();
				int videoWQ = videoWandH >> 16;
				// Quality packs width in the high 16 bits and height in the low 16 bits, e.g.
				// 0x050002D0 gives 1280 x 720. Shifting left then arithmetically right by 16 keeps
				// only the low half, sign-extended, so a half at or above 0x8000 comes out
				// negative.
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

			// Routing for the checkbox's current state is applied here directly. The listener set
			// below only reacts to later changes.
			if (mCb_Voice.isChecked()) {
				BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
				// With Bluetooth on, audio is switched to Bluetooth (mode 2) rather than the
				// loudspeaker.
				if (ba != null && ba.isEnabled()) {
					AutomaticSwitchVoice(true, 2);
				} else {
					openSpeaker();
				}
			} else {
				closeSpeaker();
			}
			mCb_Voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
					TweenAnimUtil.getInstance().resetViewGroupShowTime("menu_activity_tools");
					if (isChecked) {
						int mode = VoiceUtils.openSpeaker(MenuActivity.this, false);
						toastByMode(mCb_Voice, mode, 0);
					} else {
						// When the current mode is 2, the Bluetooth volume is passed in place of
						// the ordinary volume.
						int mode = VoiceUtils.closeSpeaker(MenuActivity.this,
								VoiceUtils.getCurrentMode() == 2 ? VoiceUtils.getBluetoothVolume()
										: VoiceUtils.getCurrVolume(),
								VoiceUtils.getCurrentMode(), false);
						toastByMode(mCb_Voice, mode, 0);
					}
				}

			});
			setSpeakerInfo(2, 0);

			mRl_ShangMai.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					TweenAnimUtil.getInstance().resetViewGroupShowTime("menu_activity_tools");
					IConfClient iconfClient = mApp.getConfClient();
					if (iconfClient != null) {
						String msg = null;
						// Status bit 2 or 4 on our own attender means we already hold or are
						// queued for the mic, so the click withdraws. Otherwise it requests the
						// mic for ourselves.
						if (mApp.getConfClient().getAttenderByid(mSelfId).getStatusbit(2)
								|| mApp.getConfClient().getAttenderByid(mSelfId)
										.getStatusbit(4)) {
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
					Intent intent = obtainIntent(6, MoreActivity.class);
					// 1080p is passed as resolution 5 instead of the saved size. Fps is sent
					// either way.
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

			// Every control in "menu_activity_tools" hides 5000 ms after the last interaction.
			// Each click handler calls resetViewGroupShowTime to restart that timer.
			TweenAnimUtil.getInstance().init();
			TweenAnimUtil.getInstance().registerView(mRl_MenuTitle, 0,
					"menu_activity_tools");
			TweenAnimUtil.getInstance().registerView(mMenuGroup, 3,
					"menu_activity_tools");
			// The lock only joins the group when rotation is allowed, because it stays hidden
			// otherwise.
			if (mAllow2Rotate) {
				TweenAnimUtil.getInstance().registerView(mRl_Lock, 1,
						"menu_activity_tools");
			}
			TweenAnimUtil.getInstance().setViewGroupHideDelay("menu_activity_tools", 5000L);
		}
	}

	@Override
	public void onBackPressed() {
		// Back shows the same exit dialog as the exit button instead of finishing directly.
		showDialog();
	}
}
