/*
 * Runs the in-meeting settings screen, a list of rows for temporary admin, capture resolution,
 * frame rate, auto-play delay, microphone, video, meeting mode, image sharing, nickname and an
 * about box. initData reads the launch extras and shared preferences and builds three choice
 * lists, each with its current value flagged as selected. It then calls initItems, which builds
 * the rows and routes each row click to a dialog or a conference-client call. The picker dialogs
 * change the choice lists, the row text and mResultIntent. initResult fills in any resolution or
 * fps extra still missing and sets the result on leaving, and the MoreActivityCallback methods
 * refresh rows from outside.
 */
package com.zalsabex.wanghuimeeting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.include.WHProductInfo;
import com.base.include.WHUserStatus;
import com.base.include.WHVideoSize;
import com.base.include.protobuffer.RoomAttr;
import com.base.msfoundation.WHImageFunc;
import com.base.util.ResValueHelper;
import com.base.util.SPUtil;
import com.zalsabex.wanghuimeeting.adapter.MoreListAdapter;
import com.zalsabex.wanghuimeeting.application.MeetingRoomApplication;
import com.zalsabex.wanghuimeeting.bean.MenuActivityCallback;
import com.zalsabex.wanghuimeeting.bean.MoreActivityCallback;
import com.zalsabex.wanghuimeeting.model.AutoDelayModel;
import com.zalsabex.wanghuimeeting.model.FpsModel;
import com.zalsabex.wanghuimeeting.model.MoreItemModel;
import com.zalsabex.wanghuimeeting.model.VideoResolutionModel;
import com.zalsabex.wanghuimeeting.widgets.placeview.adapter.ArrayWheelAdapter;
import com.zalsabex.wanghuimeeting.widgets.placeview.lib.WheelView;
import com.wh2007.conferenceinterface.IConfClient;
import com.wh2007.whmeeting.R;

import java.util.ArrayList;
import java.util.List;

public class MoreActivity  extends BaseActivity implements View.OnClickListener, MoreActivityCallback{
	
	/**
	 * Row ids, matched by initItems' click handler and setItemValueById; they are not list
	 * positions, since rows are added in a different order (ABOUT is last).
	 */
	public static final int TEMP_ADMIN = 0;
	public static final int FPS = 2;
	public static final int RESOLUTION = 1;
	public static final int AUTO_DELAY = 4;
	public static final int VOICE = 5;
	public static final int VIDEO = 6;
	public static final int MEETING_MODE = 7;
	public static final int SHARE_IMAGE = 8;
	public static final int EDIT_NAME = 9;
	public static final int ABOUT = 3;

	/**
	 * Overwritten in initData by the "resolution" extra, which is -1 when absent; it is passed to
	 * WHVideoSize.getVideoCaptureSize to find the size to preselect.
	 */
	public int mVideoSize = 2;
	/**
	 * Stay -1 unless a stored resolution matches, in which case the resolution row reads "-1x-1".
	 */
	public int mWidth = -1;
	public int mHeight = -1;
	/**
	 * Overwritten from the "fps" extra, so it becomes -1 when the extra is absent and then no fps
	 * row is selected.
	 */
	public int mFps = 15;
	public long mAutoDelay = 15;
	
	/**
	 * Each picker dialog is built once on first use and then only shown or hidden, so its wheel
	 * position is set only at creation.
	 */
	private Dialog mResolutionDialog;
	private  Dialog mFpsDialog;
	private Dialog mConcernDialog;
	private Dialog mDelayDialog;
	private ArrayList<VideoResolutionModel> mResolutions;
	private ArrayList<FpsModel> mFpsList;
	private ArrayList<AutoDelayModel> mAutoDelayList;
	private MoreListAdapter mAdapter;
	private List<MoreItemModel> mItems;
	
	/**
	 * Gathers the width, height and fps picked in the dialogs; initResult completes it and passes
	 * it to setResult.
	 */
	private Intent mResultIntent;
	
	private Button mBtn_back;
	private TextView mTv_enter;
	private ListView mLv_func;

	private MenuActivityCallback mMenuActivityCallback;
		
	public MoreActivity() {
		super(6, "MoreActivity", R.layout.activity_more);
	}
	
	@Override
	protected void initView() {
		// initItems attaches the adapter to mLv_func, so this lookup must happen before initData
		// runs.
		mBtn_back = (Button) findViewById(R.id.btn_back);
		mTv_enter = (TextView) findViewById(R.id.tv_enter);
		mLv_func = (ListView)findViewById(R.id.lv_func);
		mRl_ShareOrBack =(RelativeLayout)findViewById(R.id.rl_shareorback);
		mTv_ShareOrBack = (TextView)findViewById(R.id.tv_shareorback);
		mBtn_back.setOnClickListener(this);
	}
	
	@Override
	protected void initData() {
		// Kept for the video toggle; videoControl skips the call when it is null.
		mMenuActivityCallback = (MenuActivityCallback) mApp.getActivity(2);
		mResultIntent = new Intent();
		mVideoSize = getIntent().getIntExtra("resolution", -1);
		mFps = getIntent().getIntExtra("fps", -1);
		// A stored 0 is taken as "never saved" and is replaced by 15 and written back, so a delay
		// of 0 cannot be kept.
		mAutoDelay = SPUtil.getLong("loop_delay");
		if(mAutoDelay==0) {
			mAutoDelay=15;
			SPUtil.saveLong("loop_delay", mAutoDelay);
		}
		
		mResolutions = new ArrayList<VideoResolutionModel>();
		
		// The stored list gives the wheel entries in order; when it is absent, mResolutions stays
		// empty and no row is selected.
		@SuppressWarnings("unchecked")
		List<WHVideoSize.VideoCaptureSize> resolutions= (List<WHVideoSize.VideoCaptureSize>) SPUtil.getObjectFromShare("resolutions");
		WHVideoSize.VideoCaptureSize videoCaptureSizeFirst = (WHVideoSize.VideoCaptureSize) SPUtil.getObjectFromShare("resolution_first");
		WHVideoSize.VideoCaptureSize videoCaptureSize;
		videoCaptureSize = WHVideoSize.getVideoCaptureSize(mVideoSize);
		
		if (resolutions!=null) {
			for (WHVideoSize.VideoCaptureSize videoCaptureSizetem : resolutions) {
				// A stored "resolution_first" takes priority over the size derived from mVideoSize
				// for every comparison. For example, with a stored 1280x720 and a list of
				// [640x480, 1280x720], only the second entry is selected and mWidth/mHeight become
				// 1280/720.
				if(videoCaptureSizeFirst!=null) {
					videoCaptureSize=videoCaptureSizeFirst;
				}
				// Matching is by width and height only, so duplicate sizes in the list would all
				// be flagged; getResSelectPosition then returns the first one.
				if (videoCaptureSize.width == videoCaptureSizetem.width&& videoCaptureSize.height == videoCaptureSizetem.height) {
					mResolutions.add(new VideoResolutionModel(
							videoCaptureSizetem, true));
					mWidth = videoCaptureSizetem.width;
					mHeight = videoCaptureSizetem.height;
				}else {
				
					mResolutions.add(new VideoResolutionModel(
						videoCaptureSizetem, false));
				}
			}
		}
	
		mFpsList = new ArrayList<FpsModel>();
		// Thirty entries, fps 1 to 30, so an fps value v sits at index v-1; a value outside that
		// range leaves none selected.
		for (int i = 1; i < 31; i++) {
			if(mFps==i) {
			   mFpsList.add(new FpsModel(i, true));
			}else {
				mFpsList.add(new FpsModel(i, false));
			}
		}
		
		mAutoDelayList = new ArrayList<AutoDelayModel>();
		// Fifty-one entries, 10 to 60 seconds, so a delay d sits at index d-10. A stored delay
		// outside that range leaves none selected and getDelaySelectPosition returns -1.
		for (int i = 10; i < 61; i++) {
			if(mAutoDelay==i) {
				mAutoDelayList.add(new AutoDelayModel(i, true));
			}else {
				mAutoDelayList.add(new AutoDelayModel(i, false));
			}
		}
		
		initItems();
	}
	
	private void initItems() {
		// Without a conference client, the voice and video rows show off and the meeting mode
		// shows free talk.
		IConfClient icc = mApp.getConfClient();
		int iVoiceValue = 0;
		int iVideoValue = 0;
		int iRoomType = 0;
		if (icc != null) {
			// Audio info slot 3 is the same slot voiceControl toggles, with 0 read as off and any
			// other value as on.
			iVoiceValue = icc.getAudioinfo(3);
			iVideoValue = icc.getVideostatus((byte) -1);
			iRoomType = icc.getRoomattr().getRoomType();
		}
		mItems = new ArrayList<MoreItemModel>();
		
		mItems.add(new MoreItemModel(TEMP_ADMIN, R.drawable.ic_tem_admin,
				ResValueHelper.getTryMakeTempAdminName(),"", R.drawable.turnright,false));
		
		mItems.add(new MoreItemModel(RESOLUTION, R.drawable.ic_resolution,
				getString(com.R.string.act_more_resolution),mWidth+"x"+mHeight,
				R.drawable.turnright,false));
		mItems.add(new MoreItemModel(FPS, R.drawable.ic_fps,
				getString(com.R.string.act_more_fps),String.valueOf(mFps),
				R.drawable.turnright,false));
		mItems.add(new MoreItemModel(AUTO_DELAY, R.drawable.ic_loop,
				getString(com.R.string.act_more_auto_play_delay),String.valueOf(mAutoDelay),
				R.drawable.turnright,false));
		mItems.add(new MoreItemModel(VOICE, R.drawable.ic_voice,
				getString(com.R.string.act_more_voice), iVoiceValue == 0 ? getString(com.R.string.act_more_common_off):
					getString(com.R.string.act_more_common_on),
				R.color.more_high_light, R.drawable.turnright,false));
		mItems.add(new MoreItemModel(VIDEO, R.drawable.ic_video,
				getString(com.R.string.act_more_video),  iVideoValue == 0 ? getString(com.R.string.act_more_common_off):getString(com.R.string.act_more_common_on),
				R.color.more_high_light, R.drawable.turnright,false));
		mItems.add(new MoreItemModel(MEETING_MODE, R.drawable.ic_meeting_mode,
				ResValueHelper.getMeetingModeName(), iRoomType == 0 ? getString(com.R.string.act_more_meeting_talk_free) : getString(com.R.string.act_more_meeting_cen_manager), 0, true));
		mItems.add(new MoreItemModel(SHARE_IMAGE, R.drawable.ic_sharescreen,
				getString(com.R.string.act_menu_screen_share), "", R.drawable.turnright, false));
		
		// Names longer than 10 characters are cut to 10 and given "..." (a 12-character name keeps
		// its first 10). updateFriendName later sets the name untruncated.
		String nickname = icc != null ? icc.getFriendname() : "";
				
		if (!TextUtils.isEmpty(nickname)) {
			if (nickname.length() > 10) {
				nickname = nickname.substring(0, 10) + "...";
			}
		}
		mItems.add(new MoreItemModel(EDIT_NAME, R.drawable.ic_edit_name,
				getString(com.R.string.act_more_edit_name), nickname, R.drawable.turnright, false));
		
		mItems.add(new MoreItemModel(ABOUT, R.drawable.ic_about_us,
				getString(com.R.string.act_more_about_us),"", R.drawable.turnright,false));

		mAdapter = new MoreListAdapter(MoreActivity.this, mItems);
		mLv_func.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		
		mLv_func.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is looked up by the adapter's item id, not by position, and the action
				// is then chosen by the row's constant id.
				MoreItemModel moreItemModel = mItems.get((int)id);
				switch (moreItemModel.getId()) {
					case RESOLUTION:
						showResolutionDialog();
						break;
					case FPS:
						showFpsDialog();
						break;
					case AUTO_DELAY:
						showDelayDialog();
						break;
					case TEMP_ADMIN:
						MenuActivity menuActivity =(MenuActivity)MeetingRoomApplication.getInstance().getActivity(2);
						// A missing menu activity is treated the same as already being admin, so
						// the password dialog opens only when the menu activity exists and reports
						// not admin.
						if (menuActivity == null || menuActivity.nativeIsAdmin() == true){
							showToast(ResValueHelper.getAlreadyAdminToast());
						}else {
							showPwdDialog();
						}
						break;
					case VOICE:
						voiceControl();
						break;
					case VIDEO:
						videoControl();
						break;
					case ABOUT:
						showConcerningDialog();
						break;
					case SHARE_IMAGE:
						startActivity(13, SelectImageActivity.class);
						break;
					case EDIT_NAME:
						showFriendNameDialog();
						break;
					default:
						break;
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// initResult runs before finish so that the caller receives the completed result
			// intent.
			case R.id.btn_back:
				initResult();
				finish();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// setResult has to happen before super.onBackPressed finishes the activity, or the result
		// would not reach the caller.
		initResult();
		super.onBackPressed();
	}
	
	/**
	 * Fills only the extras the dialogs have not set yet, using -1 as "unset". An extra whose
	 * list has no selected row is left unset.
	 */
	public void initResult() {
		// getIntExtra's -1 default marks an extra as unset. Example: the fps dialog was never
		// confirmed and mFps is 15, so index 14 is selected and "fps"=15 is added; if nothing is
		// selected, the extra stays absent.
		if (mResultIntent.getIntExtra("width", -1) == -1 && getResSelectPosition() != -1) {
			VideoResolutionModel resolutionModel = mResolutions
					.get(getResSelectPosition());
			mResultIntent.putExtra("width", resolutionModel.getWidth());
			mResultIntent.putExtra("height", resolutionModel.getHeight());
		}
		if (mResultIntent.getIntExtra("fps", -1) == -1 && getFpsSelectPosition() != -1) {
			mResultIntent.putExtra("fps",
					mFpsList.get(getFpsSelectPosition()).getFps());
		}
		setResult(RESULT_OK, mResultIntent);
	}
	/**
	 * Changes the text of every row with this id but does not notify the adapter; the list redraws
	 * only on the next notifyDataSetChanged.
	 */
	public void setItemValueById(int id, String value) {
		for (int i = 0; i < mItems.size(); i++) {
			if (id == mItems.get(i).getId()) {
				mItems.get(i).setValue(value);
			}
		}
	}
	/**
	 * Linear scans that return the first selected index or -1; the dialogs keep at most one
	 * selected entry per list.
	 */
	public int getResSelectPosition(){
		for (int i = 0; i < mResolutions.size(); i++) {
			if(mResolutions.get(i).isSelect()){
				return i;
			}
		}
		return -1;
	}
	public int getFpsSelectPosition(){
		for (int i = 0; i < mFpsList.size(); i++) {
			if(mFpsList.get(i).isSelect()){
				return i;
			}
		}
		return -1;
	}
	public int getDelaySelectPosition(){
		for (int i = 0; i < mAutoDelayList.size(); i++) {
			if(mAutoDelayList.get(i).isSelect()){
				return i;
			}
		}
		return -1;
	}

	private void voiceControl() {
		IConfClient iconfClient = mApp.getConfClient();
		if (iconfClient != null) {
			int dwValue;
			// Flips slot 3 between 0 and 1, then reports the new value as the microphone user
			// status so others see the change.
			if (iconfClient.getAudioinfo(3) == 0) {
				iconfClient.setAudioinfo(3, 1);
				dwValue = 1;
			} else {
				iconfClient.setAudioinfo(3, 0);
				dwValue = 0;
			}
			
			if (dwValue != -1) {
				iconfClient.updateUserstatus(WHUserStatus.userstatus_Microphone, dwValue);
			}
		}
	}
	
	private void videoControl() {
		// Video switching is handed to the menu activity; the row text changes only when
		// updateVoiceAndVideoState is later called.
		if (mMenuActivityCallback != null) {
			mMenuActivityCallback.controlVideo();
		}
	}
	@Override
	public void updateVoiceAndVideoState(int userstate, int value, byte index) {
		// Calls that arrive before initItems has built the rows and adapter are ignored.
		if(mItems!=null && !mItems.isEmpty() && mAdapter != null) {
			//VOICE
			if (((128 & userstate) > 0)) {
				for (int i = 0; i < mItems.size(); i++) {
					if (mItems.get(i).getId() == VOICE) {
						if (value == 0) {
							 mItems.get(i).setValue(getString(com.R.string.act_more_common_off));
							 
						} else if (value == 1) {
							 mItems.get(i).setValue(getString(com.R.string.act_more_common_on));
						}
					}
				}
				
			} 
			//VIDEO
			else if((WHUserStatus.userstatus_Video & userstate) > 0) {
				for (int i = 0; i < mItems.size(); i++) {
					if (mItems.get(i).getId() == VIDEO) {
						if (value == 0) {
							mItems.get(i).setValue(getString(com.R.string.act_more_common_off));
						} else if (value == 1) {
							mItems.get(i).setValue(getString(com.R.string.act_more_common_on));
						}
					}
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void updateMeetingMode() {
		// Posted to the UI thread because it changes the adapter data. A room type of 0 shows free
		// talk, 1 shows central management, and any other type keeps the old text.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IConfClient icc = mApp.getConfClient();
				int iRoomType = icc.getRoomattr().getRoomType();
				for (int i = 0; i < mItems.size(); i++) {
					if (mItems.get(i).getId() == MEETING_MODE) {
						if (iRoomType == 0) {
							mItems.get(i).setValue(getString(com.R.string.act_more_meeting_talk_free));
							
						} else if (iRoomType == 1) {
							mItems.get(i).setValue(getString(com.R.string.act_more_meeting_cen_manager));
						}
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void updateFriendName(String friendName) {
		// Sets the full name without the 10-character cut that initItems applies.
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).getId() == EDIT_NAME) {
				mItems.get(i).setValue(friendName);
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	public void showPwdDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_editpassword, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog is shown before its window is resized and filled, and window.setContentView
		// then replaces the builder's view, so every lookup below goes through the window.
		final AlertDialog customDialog = builder.create();
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.setView(layout);
		customDialog.show();
		Window window = customDialog.getWindow();
		WindowManager.LayoutParams lP = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		// Sized against the display: on a 1080x1920 screen, 0.9 and 0.3 give a 972x576 dialog.
		lP.width = (int) (d.getWidth() * 0.9);
		lP.height = (int) (d.getHeight() * 0.3);
		window.setAttributes(lP);
		window.setContentView(R.layout.dialog_editpassword);
		final EditText et_roompassword = (EditText) customDialog.findViewById(R.id.et_roompassword);
		TextView tv_name = (TextView) window.findViewById(R.id.tv_title);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_edittitle);
		tv_name.setText(ResValueHelper.getTryMakeTempAdminName());
		tv_title.setText(getString(com.R.string.frag_room_list_pwd_box));
		TextView tv_message = (TextView) window.findViewById(R.id.tv_message);
		tv_message.setVisibility(View.GONE);
		Button btn_dialogcommit = (Button) window.findViewById(R.id.btn_roomdialogcommit);
		Button btn_dialogcancle = (Button) window.findViewById(R.id.btn_roomdialogcancle);
		btn_dialogcommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is sent as typed, empty included; this method shows no outcome of the
				// request.
				String pwd = et_roompassword.getText().toString();
				customDialog.dismiss();
				IConfClient iConfClient = MeetingRoomApplication.getInstance().getConfClient();
				if (null != iConfClient)
				{
					iConfClient.applyTemporaryAdmin(pwd);
				}
			}
		});
		btn_dialogcancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.cancel();
			}
		});
	}
	
	public void showResolutionDialog() {
		if(mResolutionDialog == null){
			mResolutionDialog = new Dialog(MoreActivity.this,R.style.popupDialog);
			LayoutInflater inflater = LayoutInflater.from(MoreActivity.this);
			LinearLayout ll_picker =  (LinearLayout) inflater.inflate(
					R.layout.dialog_picker, null);
			Window dialogwindow = mResolutionDialog.getWindow();
			dialogwindow.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = dialogwindow.getAttributes();
			lp.y = -20;
			dialogwindow.setWindowAnimations(R.style.dialogstyle);
			// The picker layout is inflated fresh for each of the three pickers, and each dialog
			// keeps its own wheel and buttons.
			final WheelView wv_picker = (WheelView) ll_picker .findViewById(R.id.wv_picker);
			Button btn_enter = (Button) ll_picker.findViewById(R.id.btn_enter);
			Button btn_cancel = (Button) ll_picker .findViewById(R.id.btn_cancel);
			btn_enter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The wheel index maps directly into mResolutions because the wheel adapter
					// wraps that same list.
					int width = mResolutions.get(wv_picker.getCurrentItem()).getWidth();
					int height = mResolutions.get(
							wv_picker.getCurrentItem()).getHeight();
					
					IConfClient iConfClient = MeetingRoomApplication.getInstance().getConfClient();
					if (iConfClient != null) {
						RoomAttr roomattr = iConfClient.getRoomattr();
						int videoQuality = roomattr.getVideoQuality();
						// The room's video quality packs the width limit in the upper 16 bits and
						// the height limit in the lower 16; shifting left then right by 16 keeps
						// the low half. Example: (1280<<16)|720 gives 1280 and 720, so picking
						// 1920x1080 shows the toast and returns with the dialog still open.
						int limitWidth = videoQuality>>16;
						int limitHeight = videoQuality<<16;
						limitHeight = limitHeight>>16;
						if(width > limitWidth || height > limitHeight) {
							showToast(getString(com.R.string.act_more_exceeds_the_maximum_limit));
							return;
						}
					}
					
					// Confirming the entry that is already selected changes nothing and only
					// closes the dialog. Without a conference client, the limit check above is
					// skipped.
					if (!mResolutions
							.get(wv_picker.getCurrentItem()).isSelect()) {
						for (int i = 0; i < mResolutions.size(); i++) {
							mResolutions.get(i).setSelect(false);
						}
						mResolutions.get(wv_picker.getCurrentItem())
								.setSelect(true);
						
						mAdapter.notifyDataSetChanged();
						mWidth = width;
						mHeight = height;
						// Written here so that initResult's -1 check sees the choice and does not
						// overwrite it.
						mResultIntent.putExtra("width", mWidth);
						mResultIntent.putExtra("height", mHeight);
						setItemValueById(RESOLUTION, mWidth+"x"+mHeight);
					}
					if (mResolutionDialog != null
							&& mResolutionDialog.isShowing()) {
						mResolutionDialog.dismiss();
					}
				}
			});

			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mResolutionDialog != null
							&& mResolutionDialog.isShowing()) {
						mResolutionDialog.dismiss();
					}
				}
			});
			// The wheel is given the current selection only here at creation; reopening the dialog
			// keeps whatever position it was left at.
			wv_picker.setAdapter(new ArrayWheelAdapter<VideoResolutionModel>(mResolutions));
			wv_picker.setCyclic(false);
			wv_picker.setHide(false);
			wv_picker.setCurrentItem(getResSelectPosition());
			Log.e("MoreActivity", getResSelectPosition() + "");
			dialogwindow.setAttributes(lp);
			mResolutionDialog.setCanceledOnTouchOutside(false);
			mResolutionDialog.setContentView(ll_picker);
			mResolutionDialog.show();
			
		}else {
			if(mResolutionDialog.isShowing()){
				mResolutionDialog.dismiss();
			}else {
				mResolutionDialog.show();
			}
		}
	}
	
	public void showFpsDialog() {
		if(mFpsDialog == null){
			mFpsDialog = new Dialog(MoreActivity.this,R.style.popupDialog);
			LayoutInflater inflater = LayoutInflater.from(MoreActivity.this);
			LinearLayout ll_picker =  (LinearLayout) inflater.inflate(
					R.layout.dialog_picker, null);
			Window dialogwindow = mFpsDialog.getWindow();
			dialogwindow.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = dialogwindow.getAttributes();
			lp.y = -20;
			dialogwindow.setWindowAnimations(R.style.dialogstyle);
			final WheelView wv_picker = (WheelView) ll_picker .findViewById(R.id.wv_picker);
			Button btn_enter = (Button) ll_picker.findViewById(R.id.btn_enter);
			btn_enter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same single-selection update as the resolution picker, with no room limit
					// check, ending in the "fps" extra and the row text.
					if (!mFpsList
							.get(wv_picker.getCurrentItem()).isSelect()) {
						for (int i = 0; i < mFpsList.size(); i++) {
							mFpsList.get(i).setSelect(false);
						}
						mFpsList.get(wv_picker.getCurrentItem())
								.setSelect(true);
						
						mAdapter.notifyDataSetChanged();
						mFps = mFpsList.get(wv_picker.getCurrentItem()).getFps();
						mResultIntent.putExtra("fps", mFps);
						setItemValueById(FPS, String.valueOf(mFps));
					}
					if (mFpsDialog != null
							&& mFpsDialog.isShowing()) {
						mFpsDialog.dismiss();
					}
				}
			});

			Button btn_cancel = (Button) ll_picker .findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mFpsDialog != null
							&& mFpsDialog.isShowing()) {
						mFpsDialog.dismiss();
					}
				}
			});
			wv_picker.setAdapter(new ArrayWheelAdapter<FpsModel>(mFpsList));
			wv_picker.setCyclic(false);
			wv_picker.setHide(false);
			wv_picker.setCurrentItem(getFpsSelectPosition());
			Log.e("MoreActivity", getFpsSelectPosition() + "");
			dialogwindow.setAttributes(lp);
			mFpsDialog.setCanceledOnTouchOutside(false);
			mFpsDialog.setContentView(ll_picker);
			mFpsDialog.show();
			
		}else {
			if(mFpsDialog.isShowing()){
				mFpsDialog.dismiss();
			}else {
				mFpsDialog.show();
			}
		}
	}
	public void showDelayDialog() {
		if(mDelayDialog == null){
			mDelayDialog = new Dialog(MoreActivity.this,R.style.popupDialog);
			LayoutInflater inflater = LayoutInflater.from(MoreActivity.this);
			LinearLayout ll_picker =  (LinearLayout) inflater.inflate(
					R.layout.dialog_picker, null);
			Window dialogwindow = mDelayDialog.getWindow();
			dialogwindow.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = dialogwindow.getAttributes();
			lp.y = -20;
			dialogwindow.setWindowAnimations(R.style.dialogstyle);
			final WheelView wv_picker = (WheelView) ll_picker .findViewById(R.id.wv_picker);
			Button btn_enter = (Button) ll_picker.findViewById(R.id.btn_enter);
			btn_enter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike the other pickers, the delay is saved to shared preferences at once
					// under "loop_delay" instead of being added to the result intent.
					if (!mAutoDelayList.get(wv_picker.getCurrentItem()).isSelect()) {
						for (int i = 0; i < mAutoDelayList.size(); i++) {
							mAutoDelayList.get(i).setSelect(false);
						}
						mAutoDelayList.get(wv_picker.getCurrentItem()).setSelect(true);
						mAdapter.notifyDataSetChanged();
						mAutoDelay = mAutoDelayList.get(wv_picker.getCurrentItem()).getDelay();
						SPUtil.saveLong("loop_delay", mAutoDelay);
						setItemValueById(AUTO_DELAY, String.valueOf(mAutoDelay));
					}

					if (mDelayDialog != null&& mDelayDialog.isShowing()) {
						mDelayDialog.dismiss();
					}
				}
			});

			Button btn_cancel = (Button) ll_picker .findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mDelayDialog != null
							&& mDelayDialog.isShowing()) {
						mDelayDialog.dismiss();
					}
				}
			});
			wv_picker.setAdapter(new ArrayWheelAdapter<AutoDelayModel>(mAutoDelayList));
			wv_picker.setCyclic(false);
			wv_picker.setHide(false);
			wv_picker.setCurrentItem(getDelaySelectPosition());
			Log.e("MoreActivity", getDelaySelectPosition() + "");
			dialogwindow.setAttributes(lp);
			mDelayDialog.setCanceledOnTouchOutside(false);
			mDelayDialog.setContentView(ll_picker);
			mDelayDialog.show();
			
		}else {
			if(mDelayDialog.isShowing()){
				mDelayDialog.dismiss();
			}else {
				mDelayDialog.show();
			}
		}
	}
	
	public void showConcerningDialog(){
		if(mConcernDialog == null){
			mConcernDialog = new Dialog(MoreActivity.this,R.style.popupDialog);
			LayoutInflater inflater = LayoutInflater.from(MoreActivity.this);
			LinearLayout ll_concrening =  (LinearLayout) inflater.inflate(
					R.layout.dialog_concerndialog, null);
			Window dialogwindow = mConcernDialog.getWindow();
			dialogwindow.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = dialogwindow.getAttributes();
			// Gravity is bottom with a small negative y offset; lp is applied only later through
			// setAttributes.
			lp.y = -20;
			dialogwindow.setWindowAnimations(R.style.dialogstyle);
			TextView tv_appname = (TextView)ll_concrening.findViewById(R.id.tv_appname);
			TextView tv_description = (TextView)ll_concrening.findViewById(R.id.tv_description);
			ImageView img_logo = (ImageView)ll_concrening.findViewById(R.id.product_logo);
				
			Bitmap bitmapLogo;
			switch (0) {
			case 1:
				bitmapLogo=BitmapFactory.decodeResource(getResources(), R.drawable.uplogo_yun);
				break;
			case 3001:
				bitmapLogo=BitmapFactory.decodeResource(getResources(), R.drawable.uplogo_quanyunkeji);
				break;
			case 3002:
				bitmapLogo=BitmapFactory.decodeResource(getResources(), R.drawable.uplogo_xunweihuijian);
				break;
			case 3003:
				bitmapLogo=BitmapFactory.decodeResource(getResources(), R.drawable.uplogo_xietongjiaoyu);
				break;
			default:
				bitmapLogo=BitmapFactory.decodeResource(getResources(), R.drawable.uplogo);
				break;
			}
			
			// The chosen logo is scaled to 76x76 before display.
			img_logo.setImageBitmap(WHImageFunc.getScaleBitmap(bitmapLogo, 76, 76));
				
			final String strWebsit=WHProductInfo.getWebsite(0);
			Button btn_official = (Button)ll_concrening.findViewById(R.id.btn_officialaccess);
			// With no website, the button is made INVISIBLE, so it keeps its space but cannot be
			// tapped; the click handler reads the website again when tapped.
			if(strWebsit!=null&&!strWebsit.isEmpty())
			{
				btn_official.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Uri uri=Uri.parse(WHProductInfo.getWebsite(0));
						Intent intent=new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);					
					}
				});
			}
			else
			{
				btn_official.setVisibility(View.INVISIBLE);
			}
			// The version, app name and description are all set inside this try, so a
			// NameNotFoundException also leaves the name and description at their layout defaults.
			try {
				final PackageManager packmanmager = getPackageManager();
				PackageInfo packageInfo = packmanmager.getPackageInfo(getPackageName(), 0);
				TextView tv_version = (TextView)ll_concrening.findViewById(R.id.tv_version);
				if (packageInfo != null) {
					if(packageInfo.versionName != null && packageInfo.versionName.length() > 0){
						tv_version.setText(packageInfo.versionName);
					}
				}
				String strAppName=WHProductInfo.getAppName(0);
				if(strAppName!=null&&!strAppName.isEmpty())
				{
					tv_appname.setText(strAppName);
				}
					
				String strDes=WHProductInfo.getDescription(0);
				if(strDes!=null&&strDes.length()>0)
				{
					tv_description.setText(strDes);
				}	
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			Button btn_dialogconfirm = (Button)ll_concrening.findViewById(R.id.btn_dialogconfirm);
			btn_dialogconfirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mConcernDialog != null && mConcernDialog.isShowing()){
						mConcernDialog.dismiss();
					}
				}
			});
			
			dialogwindow.setAttributes(lp);
			mConcernDialog.setCanceledOnTouchOutside(false);
			mConcernDialog.setContentView(ll_concrening);
			mConcernDialog.show();

		}else {
			if(mConcernDialog.isShowing()){
				mConcernDialog.dismiss();
			}else {
				mConcernDialog.show();
			}
		}
	}
	
	public void showFriendNameDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Reuses the password-dialog layout with new titles and the same 90% by 30% sizing; the
		// layout is built again on each call.
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.dialog_editpassword, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(MoreActivity.this);
		final AlertDialog customDialog = builder.create();
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.setView(layout);
		customDialog.show();
		Window window = customDialog.getWindow();
		WindowManager.LayoutParams lP = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		lP.width = (int) (d.getWidth() * 0.9);
		lP.height = (int)(d.getHeight() * 0.3);
		window.setAttributes(lP);
		window.setContentView(R.layout.dialog_editpassword);
		final EditText et_roompassword = (EditText) customDialog.findViewById(R.id.et_roompassword);
		// Sets the field to plain text input so the typed nickname is readable.
		et_roompassword.setInputType(InputType.TYPE_CLASS_TEXT);
		TextView tv_name = (TextView) window.findViewById(R.id.tv_title);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_edittitle);
		TextView tv_hint = (TextView) window.findViewById(R.id.tv_hint);
		tv_hint.setText(getString(com.R.string.act_more_nick_name) + "\uff1a");
		tv_name.setText(getString(com.R.string.act_more_edit_name));
		tv_title.setText(getString(com.R.string.act_more_nick_name));
		TextView tv_message = (TextView) window.findViewById(R.id.tv_message);
		tv_message.setVisibility(View.GONE);

		Button btn_dialogcommit = (Button) window.findViewById(R.id.btn_roomdialogcommit);
		Button btn_dialogcancle = (Button) window.findViewById(R.id.btn_roomdialogcancle);
		
		btn_dialogcommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String friendname = et_roompassword.getText().toString();
				customDialog.dismiss();
				IConfClient iConfClient = MeetingRoomApplication.getInstance().getConfClient();
				// Sends the current id and user name with the new friendly name. The row text is
				// not changed here; updateFriendName changes it.
				if (iConfClient == null) return;
				iConfClient.updateUserInfo(iConfClient.getID(),
						iConfClient.getUserName(),
						friendname,
						null);
			}
		});

		btn_dialogcancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.cancel();
			}
		});
	}
	
}
