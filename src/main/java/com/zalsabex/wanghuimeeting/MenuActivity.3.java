package com.zalsabex.wanghuimeeting;

import android.app.Activity;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.include.ScreenScale;
import com.base.include.WHUserOperPrivs;
import com.base.include.WHVideoSize;
import com.base.include.protobuffer.Attender;
import com.base.include.protobuffer.RoomAttr;
import com.base.util.NotificationUtil;
import com.base.util.SPUtil;
import com.zalsabex.wanghuimeeting.bean.ChatMsgCallback;
import com.zalsabex.wanghuimeeting.bean.ListenRadioChange;
import com.zalsabex.wanghuimeeting.bean.ListenTelephoneCallVoiceIn;
import com.zalsabex.wanghuimeeting.bean.MenuActivityCallback;
import com.zalsabex.wanghuimeeting.bean.MoreActivityCallback;
import com.zalsabex.wanghuimeeting.model.BrowseInfoModel;
import com.zalsabex.wanghuimeeting.model.ChatMsgModel;
import com.zalsabex.wanghuimeeting.utils.TweenAnimUtil;
import com.wh2007.bean.OnRotateChangeListener;
import com.wh2007.conferenceinterface.IConfClient;
import com.wh2007.conferenceinterface.IConfManagerListener;
import com.wh2007.whmeeting.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MenuActivity extends BaseNotificationActivity implements IConfManagerListener, MenuActivityCallback,
		ListenRadioChange,ListenTelephoneCallVoiceIn,OnRotateChangeListener,ChatMsgCallback{
	private RelativeLayout mRl_ScreenShare;
	private TextView mTv_TitleName = null;
	private TextView mTv_Count = null;
	private TextView mTv_MicApply = null;
	private ImageView mRb_ShangMai = null;
	private int mCurrentMode = 1;
	private float mTouchStartX0 = 0;
	private float mTouchStartY0 = 0;
	private float mTouchStartX1 = 0;
	private float mTouchStartY1 = 0;
	private long mDownTime = 0;
	private int mPointerCount = 0;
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
	private int mVideoSize = 2;
	private boolean mIs1080P = false;
	private int mFps = 11;
	private boolean mbCameraFront = true;
	private PressRunnable mPRunnable = null;
	// 消息列表 用于存储消息信息
	private LinkedList<ChatMsgModel> mChatMsgList = new LinkedList<ChatMsgModel>();

	/**
	 内部类 —— 视频浏览信息
	 视频浏览信息对象
	 */
	public static class BrowsVideInfo{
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
		 * A new entry starts out browsed, open and first-time.
		 */
		public boolean isBrowse = true;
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

	// 设置手势监听器
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any exception is printed and ignored, and the event is still passed to super.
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
					mPointerCount = 1;
					mDownTime = System.currentTimeMillis();
					createPressThread();
					break;
				//手指离开触摸屏
				case MotionEvent.ACTION_UP:
					if(mPointerCount == 1) {
						float touchEndX = event.getX();
						float touchEndY = event.getY();
						float xdiff = Math.abs(touchEndX - mTouchStartX0);
						float ydiff = Math.abs(touchEndY - mTouchStartY0);
						double distance = Math.pow((ydiff*ydiff + xdiff*xdiff), 0.5);
						// The finger counts as a click if it moved 10 px or less in total. For
						// example, moves of 6 and 8 px give a distance of exactly 10, which still
						// counts.
						if (distance <= 10) {
							mClickCount++;
							if(mPRunnable != null) {
								mPRunnable.setPressUpCount(mClickCount);
							}
						}
					}
					// All start points are reset to zero when the gesture ends. Zero is the "no
					// start point" value checked in ACTION_MOVE.
					mPointerCount = 0;
					mTouchStartX0 = 0;
					mTouchStartY0 = 0;
					mTouchStartX1 = 0;
					mTouchStartY1 = 0;
					break;
				//手指在触摸屏上移动
				case MotionEvent.ACTION_MOVE:
					if(mPointerCount == 1) {
						float xdiff = Math.abs(event.getX(0) - mTouchStartX0);
						float ydiff = Math.abs(event.getY(0) - mTouchStartY0);
						double distance = Math.pow((ydiff*ydiff + xdiff*xdiff), 0.5);
						// Moving more than 10 px from the down point cancels the pending press.
						if(distance > 10) {
							stopPressThread();
						}
					}
					// Pan and zoom are passed to the video browser only in mode 3. The long-press
					// cancel above applies in every mode.
					if (mCurrentMode == 3 && mVideoBrowse !=null) {
						// 单点触摸 判定为屏幕滑动
						if (pointerCount == 1) {
							// After the first finger lifts, its start point is zeroed, so the pan
							// continues from the point last saved for the finger that stayed down.
							if(mTouchStartX0 == 0 && mTouchStartY0 == 0) {
								mTouchStartX0 = mTouchStartX1;
								mTouchStartY0 = mTouchStartY1;
							}
							float xdiff = Math.abs(event.getX(0) - mTouchStartX0);
							float ydiff = Math.abs(event.getY(0) - mTouchStartY0);
							double distance = Math.pow((ydiff*ydiff + xdiff*xdiff), 0.5);
							if (Math.abs(distance) >= 18) {
								// 装填触摸点
								ScreenScale moveScale = new ScreenScale();
								moveScale.mStartx0 = mTouchStartX0;
								moveScale.mStarty0 = mTouchStartY0;
								moveScale.mEndx0 = event.getX(0);
								moveScale.mEndy0 = event.getY(0);
								moveScale.mbScale = false;
								mVideoBrowse.IScreenShareScale(moveScale);
								// The start point moves to the reported end after each pan, so
								// each call carries only the step since the last one. Smaller
								// moves add up until they pass 18 px.
								mTouchStartX0 = moveScale.mEndx0;
								mTouchStartY0 = moveScale.mEndy0;
							}
							// A single-finger move leaves the switch here, so the two-finger zoom
							// code never runs for it.
							break;
						}
						// 多点触摸 判定为屏幕放大缩小
						if (pointerCount == 2) {
							// Zoom compares the finger spread at the saved start points with the
							// spread now. For example, a spread of 100 px growing to 120 px is a
							// change of 20, which is at least 18, so a scale is sent.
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
								// Both start points move to the current positions, so the next
								// zoom step is measured from here and not from where the gesture
								// began.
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
					// The baseline is taken only when the second finger lands. A third finger does
					// not reset it, but it still cancels the long press.
					if(pointerCount == 2) {
						mTouchStartX0 = event.getX(0);
						mTouchStartY0 = event.getY(0);
						mTouchStartX1 = event.getX(1);
						mTouchStartY1 = event.getY(1);
					}
					// Any extra finger marks the gesture as multi-touch, so the final ACTION_UP is
					// not counted as a click.
					mPointerCount = 2;
					stopPressThread();
					break;
				case MotionEvent.ACTION_POINTER_UP:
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
		if(mChatMsgList == null){
			mChatMsgList = new LinkedList<ChatMsgModel>();
		}
		ChatActivity chatActivity = (ChatActivity) mApp.getActivity(9);
		// Every message is kept for history. The unread count only grows while the chat screen is
		// not open.
		mChatMsgList.addLast(msgModel);
		if(chatActivity != null){
			chatActivity.onHandleChatMessage(msgModel);
		}
		else{
			mCount++;
			if(mTv_Count != null){
				mTv_Count.setVisibility(View.VISIBLE);
				// The badge shows at most "99+", but mCount keeps counting past 99.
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
		// Handing out the history counts as reading it, so the badge is cleared.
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
		if(mVideoBrowse != null){
			mVideoBrowse.ISendChatMsg(chatMsgModel);
		}
	}

	@Override
	public void controlVideo() {
		if(mVideoBrowse != null){
			mVideoBrowse.IClickVideoButton();
		}
	}

	private void hideShareButton(){
		if(mRl_ScreenShare != null){
			mRl_ScreenShare.setVisibility(View.GONE);
			// The view is unregistered from the tween helper when hidden, so no animation is left
			// tied to it.
			TweenAnimUtil.getInstance().unRegisterView(mRl_ScreenShare);
		}
	}

	private void onFriendNameChange(String friendName){
		setTVTitle(friendName);
		Activity activity = mApp.getActivity(6);
		// The screen in slot 6 is updated only if it implements MoreActivityCallback.
		if(activity != null && activity instanceof MoreActivityCallback){
			((MoreActivityCallback) activity).updateFriendName(friendName);
		}
	}

	// 参会者加入或离开时发出通知
	private void onAttendersChange(long id, boolean isAdd){
		IConfClient icc = mApp.getConfClient();
		if(icc != null){
			ArrayList<Attender> attenders = new ArrayList<Attender>();
			// The attendee list is read after the change, so the notice uses the current roster.
			// Nothing happens without a client.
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
		mChatMsgList.add(chatMsgModel);
		ChatActivity chatActivity = (ChatActivity) mApp.getActivity(9);
		if(chatActivity != null){
			chatActivity.onHandleNotification(chatMsgModel);
		}
	}

	// 将参会者、房间属性及各项权限作为通知插入消息列表开头
	private void getAttenderAndPrivs(){
		LinkedList<ChatMsgModel> chatMsgModels = new LinkedList<ChatMsgModel>();
		ArrayList<Attender> attenders = new ArrayList<Attender>();
		IConfClient icc = mApp.getConfClient();
		if(icc != null){
			icc.getAttenderList(attenders);
			if(attenders != null && !attenders.isEmpty()){
				for(Attender attender : attenders){
					if(attender != null && attender.getId() != icc.getID()){
						ChatMsgModel model = new ChatMsgModel();
						model.buildMsg(0, attender.getFriendname());
						chatMsgModels.addLast(model);
					}
				}
			}
			int iRoomType = icc.getRoomattr().getRoomType();
			ChatMsgModel modelRoomType = new ChatMsgModel();
			modelRoomType.buildMsg(9, iRoomType == 1 ? "free" : "cen");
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
			// The snapshot goes in front of all existing messages, in this order: other attendees
			// (the own id is left out), room type, lock state, then privileges 2 to 8.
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
		// The CPU is relieved by dropping to the first stored resolution. This only happens if the
		// current size is above 2 and that resolution maps to 2 or less. In every other case the
		// code only warns.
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
						// The new format is applied and saved after two posts to the UI queue, not
						// during this call. It uses the field values as they stand when it runs.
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
			// The lock is held only while reading the count. The warning appears when more than 2
			// videos are being shown.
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
		IConfClient icc = mApp.getConfClient();
		// Without a conference client, a message is posted instead and the method returns false.
		if(icc == null){
			Message msg = mHandler.obtainMessage();
			msg.arg1 = 5;
			msg.what = 137;
			msg.obj = getString(com.R.string.act_menu_crash);
			mHandler.sendMessage(msg);
		}
		else{
			// The title always shows the client's own friend name.
			String userFriendName = mApp.getConfClient().getFriendname();
			// Names longer than 6 characters are cut to 6 and followed by "...", shown at 16 sp.
			// For example, an 8-character name shows its first 6 characters plus "...".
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
		// This only applies when bit 2 of userstate is set. A value of 1 means speaking and 0
		// means not speaking; any other value leaves the button unchanged.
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
		mRb_ShangMai.setBackgroundResource(R.drawable.waitingfordeal);
		setFlickerAnimation(mRb_ShangMai);
	}

	/**
	 * The shared alpha animation fades from 1 to 0 in 300 ms and then reverses without end, so one
	 * blink takes 600 ms.
	 */
	private void setFlickerAnimation(ImageView iv_chat_head){
		mRaiseHandAnimation.setDuration(300);
		mRaiseHandAnimation.setInterpolator(new LinearInterpolator());
		mRaiseHandAnimation.setRepeatCount(Animation.INFINITE);
		mRaiseHandAnimation.setRepeatMode(Animation.REVERSE);
		iv_chat_head.startAnimation(mRaiseHandAnimation);
	}

	@Override
	public int browseVideo(long id, int index, BrowseInfoCallBack callBack) {
		// -5536 is returned when there is no video browser.
		return mVideoBrowse != null ? mVideoBrowse.IBrowseVideo(id, (byte) index, callBack) : -5536;
	}

	@Override
	public int browseVideoCheck(long id, int index) {
		return mVideoBrowse != null ? mVideoBrowse.IBrowseVideoCheck(id, (byte) index) : -5536;
	}

	@Override
	public void browseVideoInSingleView(long id, byte index) {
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
		// The browse lock stays held while the list is read and the next activity is started.
		mVideoBrowse.mLockeBrowse.lock();
		try {
			if(mVideoBrowse != null){
				boolean hasVideo2Show = false;
				int i;
				for (i = 0; i < mVideoBrowse.mArrBrowsVideoInfo.size(); i++) {
					BrowsVideInfo browsVideInfo = (BrowsVideInfo) mVideoBrowse.mArrBrowsVideoInfo.get(i);
					if(browsVideInfo != null){
						int result = browseVideoCheck(browsVideInfo.id, browsVideInfo.index);
						// A check result of -4518 or 0 counts as a showable video. One is enough
						// to open the loop view.
						if(result == -4518 || result == 0){
							hasVideo2Show = true;
							break;
						}
					}
				}
				if(hasVideo2Show){
					mApp.getConfClient();
					List<BrowseInfoModel> browseInfoModels = new ArrayList<BrowseInfoModel>();
					// Once any video can be shown, every entry is passed on, not only the showable
					// ones.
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

	@Override
	public void OnCreateAttenderActivity(AttendeeActivity activity) {
		if(mAttendeeInfo != null && activity != null){
			mAttendeeInfo.initialActivity(activity);
		}
	}

}
