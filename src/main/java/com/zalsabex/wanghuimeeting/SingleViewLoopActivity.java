/*
 * Shows one attendee's remote video at a time and cycles through a list of attendee video entries
 * on a timer. The list comes in through the intent in readyForView, is guarded by mLockBrows, and
 * can be swapped later through onBrowsChange. Handler message 201 runs loop2Next, which releases
 * the video on screen and adds the next viewable entry to the conference client. It then schedules
 * message 201 again, and pausing cancels it. Message 143 rebuilds the surfaces after a rotation,
 * and finish releases the shown video and unbinds the rotate detector.
 */
package com.zalsabex.wanghuimeeting;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.R;
import com.base.include.WHProductInfo;
import com.base.util.CusRotateDetector;
import com.base.util.SPUtil;
import com.zalsabex.wanghuimeeting.application.MeetingRoomApplication;
import com.zalsabex.wanghuimeeting.bean.MenuActivityCallback;
import com.zalsabex.wanghuimeeting.model.BrowseInfoModel;
import com.zalsabex.wanghuimeeting.views.MediaLayout;
import com.wh2007.bean.OnRotateChangeListener;
import com.wh2007.conferenceinterface.IConfClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class SingleViewLoopActivity extends BaseActivity implements OnRotateChangeListener{
	private TextView mTvName, mTvLoop;
	private ImageView mIv_Lock;
	private LinearLayout mLl_Content;
	private RelativeLayout mRl_Lock;
	private Button mBtnBack;
	
	private String name;
	private long id;
	private byte index;
	/**
	 * True while the id/index video is added to the conference client, so it gets released before
	 * a switch and in finish.
	 */
	private boolean mIsAdd = false;
	private SurfaceView mSvWave, mSvMedia, mSvName;
	private List <BrowseInfoModel> mArrBrowsVideoInfo = new ArrayList<BrowseInfoModel>();
	private ReentrantLock mLockBrows = new ReentrantLock();
	/**
	 * mLoopDelay is the full interval in milliseconds; mTempDelay is the time left carried over by
	 * onBrowsChange, where 0 means none is pending.
	 */
	private long mLoopDelay = 0, mTempDelay = 0;
	/**
	 * Starts at -1 so the first loop2Next increment lands on entry 0.
	 */
	private int mPosition = -1;
	private boolean mIsLooping = true;
	/**
	 * Time when message 201 was last scheduled; onBrowsChange subtracts it from the current time
	 * to find the time already used.
	 */
	private long mLastSendTime = 0;
	private IConfClient mConfClient;
	private boolean mAllow2Rotate = true;
	private CusRotateDetector mDetector;
	private MenuActivityCallback mMenuActivityCallback = null;
	private BaseActivity.ExeHandler mHandler = new BaseActivity.ExeHandler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			final SingleViewLoopActivity activity = SingleViewLoopActivity.this;
			
			try{
				switch(msg.what){
				//切换到下一个视频
				case 201:{
					activity.loop2Next();
					break;
				}
				//重新创建surface
				case 143:{
					// Builds a new MediaLayout and hands its three surfaces to the client, so the
					// current id/index is drawn into the new views.
					MediaLayout cl = new MediaLayout(activity);
					activity.mSvWave = cl.getAudioSurfaceView();
					activity.mSvMedia = cl.getVideoSurfaceView();
					activity.mSvName = cl.getNameSurfaceView();
					
					
					activity.mLl_Content.removeAllViews();
					activity.mLl_Content.addView(cl);
					activity.mConfClient.changeVideoSurfaceView(activity.name, activity.id, activity.index, activity, activity.mSvMedia, activity.mSvWave, activity.mSvName);
					break;
				}
				//关闭界面
				case 133:{
					activity.finish();
					
					break;
				}
				//显示退出对话框
				case 137:{
					activity.showAppExitDialog(msg.arg1, (String) msg.obj);
					break;
				}
				//退出倒计时
				case 3:
				{
					// Exit countdown: each run updates the dialog. Once its timer reaches -1 or
					// less, the dialog is dismissed and nulled, the exit banner is shown, and
					// message 3 is posted again 500 ms later, where the null dialog leads to
					// exitApplication.
					if(activity.mDAExit != null) {
						activity.mDAExit.showTextView();
						activity.mDAExit.sendMessageExit(1000);
						if(activity.mDAExit.getTimerExit() <= -1) {
							activity.mDAExit.dimiss();
							activity.mDAExit = null;
							activity.mTv_ShareOrBack.setText(activity.getString(R.string.act_attendee_exitting));
							activity.mRl_ShareOrBack.setVisibility(View.VISIBLE);
							activity.mHandler.sendEmptyMessageDelayed(3, 500);
						}
					}else {
						activity.mApp.exitApplication();
					}
					break;
				}
				default:
					break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	public SingleViewLoopActivity () {
		super(8, "SingleViewLoopActivity", com.wh2007.whmeeting.R.layout.activity_single_view);
	}

	@Override
	public void OnRotateChange(boolean isLand, int angle) {
		recreateSurfaceViews();
	}
	
	@Override
	public void readyForView() {
		super.readyForView();
		mAllow2Rotate = WHProductInfo.getRotateSwitch(0);
		mDetector = CusRotateDetector.getInstance();
		// A locked rotation maps to a fixed orientation: 90 becomes reverse landscape, 270 becomes
		// landscape, and 0, 180 or any other value becomes portrait.
		if(!mDetector.isAllow2Rotate()) {
			switch (mDetector.getLockRotate()) {
			case 0:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case 90:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				break;
			case 180:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case 270:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			default:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			}
		}
		mConfClient = mApp.getConfClient();
		if(mConfClient == null){
			finish();
		}
		
		@SuppressWarnings("unchecked")
		Map <String, Object> data = (Map <String, Object>)getIntent().getSerializableExtra("data");
		if(data == null){
			finish();
		}else{
			@SuppressWarnings("unchecked")
			List <BrowseInfoModel> browsVideInfos = (List <BrowseInfoModel>)data.get("attendee_list");
			if(browsVideInfos != null && !browsVideInfos.isEmpty()){
				mLockBrows.lock();
				try{
					mArrBrowsVideoInfo.addAll(browsVideInfos);
				}finally{
					mLockBrows.unlock();
				}
				
				// The stored delay is in seconds, and 0 falls back to 15 s; for example, 10 gives
				// mLoopDelay = 10000 ms.
				long delay = SPUtil.getLong("loop_delay");
				if(delay == 0){
					mLoopDelay = 15000;
				}else{
					mLoopDelay = delay * 1000;
				}
			}else{
				finish();
			}
		}
	}
	
	@Override
	protected void initView() {
		mBtnBack = (Button)findViewById(com.wh2007.whmeeting.R.id.btn_back);
		mTvName = (TextView)findViewById(com.wh2007.whmeeting.R.id.tv_name);
		mTvLoop = (TextView)findViewById(com.wh2007.whmeeting.R.id.tv_enter);
		mRl_ShareOrBack = (RelativeLayout)findViewById(com.wh2007.whmeeting.R.id.rl_shareorback);
		mTv_ShareOrBack = (TextView)findViewById(com.wh2007.whmeeting.R.id.tv_shareorback);
		mIv_Lock = (ImageView) findViewById(com.wh2007.whmeeting.R.id.iv_lock);
		mRl_Lock  = (RelativeLayout) findViewById(com.wh2007.whmeeting.R.id.rl_lock);
		mLl_Content = (LinearLayout)findViewById(com.wh2007.whmeeting.R.id.ll_content);
		if (!mAllow2Rotate) {
			mRl_Lock.setVisibility(View.GONE);
		}
		mIv_Lock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A selected icon means rotation is locked, so clicking it unlocks rotation and
				// deselects it, and clicking an unselected icon locks it.
				if(v.isSelected()) {
					mDetector.setAllow2Rotate(true);
				}else {
					mDetector.setAllow2Rotate(false);
				}
				v.setSelected(v.isSelected() ? false : true);
			}
		});
		mTvLoop.setVisibility(View.VISIBLE);
		mTvLoop.setText(getString(R.string.act_single_view_loop_pause));
		mBtnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
		
		mTvLoop.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Pausing drops the pending switch. Resuming waits a full mLoopDelay, not the time
				// that was left.
				if(mIsLooping){
					mIsLooping = false;
					mHandler.removeMessages(201);
					mTvLoop.setText(getString(R.string.act_single_view_loop_continue));
				}else{
					mIsLooping = true;
					mHandler.sendEmptyMessageDelayed(201, mLoopDelay);
					mTvLoop.setText(getString(R.string.act_single_view_loop_pause));
				}
			}
			
		});
	}

	@Override
	protected void initData(){
		mMenuActivityCallback = (MenuActivityCallback)MeetingRoomApplication.getInstance().getActivity(2);
		// mDetector is set only in readyForView, so this relies on readyForView having run first.
		mDetector.bind(this, this);
		mDetector.setCurrentOrientation(mDetector.getLockRotate());
		if(!mDetector.isAllow2Rotate()) {
			mIv_Lock.setSelected(true);
		}else {
			mIv_Lock.setSelected(false);
		}
		MediaLayout cl = new MediaLayout(this);
		mSvWave = cl.getAudioSurfaceView();
		mSvMedia = cl.getVideoSurfaceView();
		mSvName = cl.getNameSurfaceView();
		mLl_Content.addView(cl);
		// Starts the cycle at once; with mPosition at -1, the first entry is tried first.
		mHandler.sendEmptyMessage(201);
	}
	
	
	/**
	 * Advances mPosition circularly and scans until an entry either is the video already shown,
	 * which only re-arms the timer, or passes browseVideoCheck with 0 or -4518, which switches to
	 * it. Code -4521 ends the activity, and any other code skips the entry. The list must be
	 * non-empty here. Example with 3 entries and mPosition 0: the start is entry 1, which is
	 * rejected, then entries 2 and 0 are rejected. Entry 1 comes up again with count 1, so the
	 * toast is shown and the activity finishes.
	 */
	private void loop2Next(){
		mLockBrows.lock();
		try{
			mPosition++;
			if(mPosition >= mArrBrowsVideoInfo.size()){
				mPosition = 0;
			}
			
			boolean bloop = true;
			BrowseInfoModel firstInfo = mArrBrowsVideoInfo.get(mPosition);
			long firstID = firstInfo.id;
			byte firstIndex = firstInfo.index;
			int count = 0;
			while(bloop){
				BrowseInfoModel browsVideInfo = mArrBrowsVideoInfo.get(mPosition);
				if(firstID == browsVideInfo.id && firstIndex == browsVideInfo.index){
					if(count > 0){
						Toast.makeText(getApplicationContext(), getString(R.string.act_single_view_loop_stop), Toast.LENGTH_SHORT).show();
						finish();
						return;
					}
					count++;
				}
				
				// The entry is the one on screen, so nothing is re-added and only the timer
				// restarts.
				if(id == browsVideInfo.id && index == browsVideInfo.index){
					mLastSendTime = System.currentTimeMillis();
					mTempDelay = 0;
					mHandler.sendEmptyMessageDelayed(201, mLoopDelay);
					bloop = false;
				}else{
					switch(mMenuActivityCallback.browseVideoCheck(browsVideInfo.id, browsVideInfo.index)){
					//没有观看权限
					case -4521:
						Toast.makeText(this, getString(R.string.frag_attendee_no_per_to_watch), Toast.LENGTH_SHORT).show();
						finish();
						return;
					case -4518:
					case 0:
						// The previous video is released and removed before the new id/index
						// overwrite the fields that identify it.
						if(mIsAdd){
							mConfClient.releaseVideo(id, index);
							mConfClient.removeRemoteVideo(id, index, this, mSvMedia, mSvWave, mSvName);
							mIsAdd = false;
						}
						
						name = browsVideInfo.nickName;
						id = browsVideInfo.id;
						index = browsVideInfo.index;
						
						mTvName.setText(name);
						// Add, mark as browsed, query, then put on screen; all four calls use the
						// id/index just assigned.
						mConfClient.addRemoteVideo(name, id, index, this, mSvMedia, mSvWave, mSvName, true);
						mConfClient.setVideoViewBrowse(id, index, true, false);
						mConfClient.queryVideo(id, index);
						mConfClient.setVideoViewOnScreen(id, index, true, true);
						
						mIsAdd = true;
						mLastSendTime = System.currentTimeMillis();
						mTempDelay = 0;
						mHandler.sendEmptyMessageDelayed(201, mLoopDelay);
						bloop = false;
						break;
					default:
						// Skips an entry the check rejects and wraps to 0 at the end of the list.
						mPosition++;
						if(mPosition >= mArrBrowsVideoInfo.size()){
							mPosition = 0;
						}
						break;
					}
				}
			}
			
		}finally{
			mLockBrows.unlock();
		}
	}

	/**
	 * Replaces the list. If the shown id is still present, mPosition points at it and the timer
	 * keeps only its remaining time. Example: delay 15000 with 6000 ms gone gives a timer of 9000
	 * ms, and mLastSendTime resets, so a later change subtracts from 9000. If no time remains, the
	 * pending message is left alone.
	 */
	public void onBrowsChange(List <BrowseInfoModel> browsVideInfos){
		mLockBrows.lock();
		try{
			mArrBrowsVideoInfo.clear();
			mArrBrowsVideoInfo.addAll(browsVideInfos);
			int currentPos = getCurrentPos(id);
			if(currentPos != -1){
				mPosition = currentPos;
				long delay = mTempDelay == 0 ? mLoopDelay : mTempDelay;
				mTempDelay = delay - (System.currentTimeMillis() - mLastSendTime);
				if(mTempDelay > 0){
					mHandler.removeMessages(201);
					mHandler.sendEmptyMessageDelayed(201, mTempDelay);
					mLastSendTime = System.currentTimeMillis();
				}
			}else{
				// The shown id is gone, so stepping back one makes loop2Next's increment land on
				// the same index, which now holds the following entry, and the switch runs
				// immediately.
				mPosition--;
				mHandler.removeMessages(201);
				mHandler.sendEmptyMessage(201);
			}
		}finally{
			mLockBrows.unlock();
		}
	}
	
	/**
	 * 重新创建surface（横竖屏切换时需要重新创建）
	 */
	public void recreateSurfaceViews(){
		mHandler.sendEmptyMessage(143);
	}
	
	/**
	 * Returns the first index whose id matches, ignoring index, or -1. The lock is reentrant, so
	 * onBrowsChange can call this while it already holds mLockBrows.
	 */
	public int getCurrentPos(long id){
		mLockBrows.lock();
		try{
			for(int i=0; i< mArrBrowsVideoInfo.size(); i++){
				if(id == mArrBrowsVideoInfo.get(i).id) return i;
			}
			return -1;
		}finally{
			mLockBrows.unlock();
		}
	}
	
	@Override
	public void finish() {
		// The loop is cancelled first so no pending 201 runs loop2Next after the video has been
		// released.
		mHandler.removeMessages(201);
		if(mIsAdd){
			mConfClient.releaseVideo(id, index);
			mConfClient.removeRemoteVideo(id, index, this, mSvMedia, mSvWave, mSvName);
			mSvMedia = null;
			mSvWave = null;
		}
		mDetector.unbind(this, this);
		super.finish();
	}
}
