package com.zalsabex.wanghuimeeting;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.SurfaceView;

import com.base.include.ScreenScale;
import com.base.msfoundation.MSProtoBuffer;
import com.base.msfoundation.WHVideoViewFunc;
import com.zalsabex.wanghuimeeting.bean.ChatMsgCallback;
import com.zalsabex.wanghuimeeting.bean.ListenRadioChange;
import com.zalsabex.wanghuimeeting.bean.ListenTelephoneCallVoiceIn;
import com.zalsabex.wanghuimeeting.bean.MenuActivityCallback;
import com.wh2007.bean.OnRotateChangeListener;
import com.wh2007.conferenceinterface.IConfClient;
import com.wh2007.conferenceinterface.IConfManagerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class MenuActivity extends BaseNotificationActivity
		implements IConfManagerListener,
		MenuActivityCallback,
		ListenRadioChange,
		ListenTelephoneCallVoiceIn,
		OnRotateChangeListener,
		ChatMsgCallback {
	private SurfaceView mCameraPreview = null; // 自己视频预览
	private int mCurrentMode = 1;
	private int mVideoSize = 2;
	private int mFps = 11;

	public static class BrowsVideInfo {
		public long id = 0;
		public byte index = 0;
		public SurfaceView browseView = null;
		public SurfaceView volumeView = null;
		public SurfaceView nameView = null;
		public String nickName;		
		/**
		 * New entries start out browsing, open and first.
		 */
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

		public void setBrowse(boolean browse) {
			isBrowse = browse;
		}
	}
	
	public interface BrowseInfoCallBack {
		//浏览视频
		void OnBrowseVideo(long id, byte index, int resultCode, BrowsVideInfo bvi);
		//申请浏览
		void OnAddBrowse(long id, byte index, int resultCode, BrowsVideInfo bvi);
		//取消浏览
		void OnCancelBrowse(long id, byte index, int resultCode);
	}


	//视频浏览管理类
	class VideoBrowse {
		private LinkedList<BrowsVideInfo> mArrBrowsVideoInfo = new LinkedList<BrowsVideInfo>();	//浏览视频容器
		private LinkedList<BrowsVideInfo> mArrBrowsShowInfo = new LinkedList<BrowsVideInfo>();	//显示视频容器
		private HashMap<Fragment, ArrayList<SurfaceView>> mMapFragmentToSurfaceView = new HashMap<Fragment, ArrayList<SurfaceView>>();	//SurfaceView容器(碎片-视频View)
		private ReentrantLock mLockeBrowse = new ReentrantLock();	//浏览视频锁
		private ReentrantLock mLockeShow = new ReentrantLock();	//显示视频锁
		private ReentrantLock mLockScreenShare = new ReentrantLock();	//屏幕共享锁
		private Fragment mCurFragmet = null;	//当前碎片
    	private LinkedList<Message> mListMsg = new LinkedList<Message>();	//驱动消息队列
    	private ReentrantLock mLockMsg = new ReentrantLock();	//驱动锁
    	private boolean mbOnWork = true; //驱动线程是否处于活动状态
    	private boolean mbScreenShare = false; //是否是屏幕共享模式
    	private long mScreenSharerID = 0; //屏幕共享者ID
    	private String mScreenSharerName = "";//屏幕共享者姓名

        public class IBrowseInfo {
            BrowseInfoCallBack callBack;
            long id;
            byte index;
        }

        class VideoFormat {
            /**
             * These defaults match the initial mVideoSize (2) and mFps (11) of the activity.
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

		//双击接口
		public void IDoubleClick(float x, float y)
		{
			try {
				//发送消息
				Message msgDoubleClick = new Message();
				msgDoubleClick.what = 122;
				// Float to int truncates toward zero: 12.9 becomes 12 and -0.5 becomes 0.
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
    			// State is cleared only when the stopping sharer is the current one; a stale stop
    			// for another id leaves it as is. Message 119 is still queued either way.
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
    		Bundle bdFriendName = new Bundle();
    		// The id goes in the Bundle because obj already carries the new name.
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
	
	        // Membership is checked under the lock, but the removal message is sent after
	        // unlocking.
	        try
	        {
	            //查找是否在浏览列表
	            bAllow = findBrowseInfo(id, index);
	
	            //不在浏览列表
	            if (!bAllow)
	            {
	                // The lock is released by the finally block before this value is returned.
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
	    	// Same code as IUpdateBrowseInfo; arg1 = 0 here selects removal, arg1 = 1 there
	    	// selects update.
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
	        
	        // The show-list check above and this capacity check take their locks one at a time,
	        // never both together. The add itself runs later from the queue, so the lists may
	        // change in between.
	        int iBrowseCount = 0;
        	
	      //锁住浏览列表容器
	        mLockeBrowse.lock();

			try
			{
				iBrowseCount = _getBrowseSize(); 
    			ArrayList<SurfaceView> arrView = mMapFragmentToSurfaceView.get(mCurFragmet);
				// Rejects when every view of the current fragment is already taken. For example,
				// with 4 views and 4 browse entries the result is -4526.
				if(iBrowseCount >= arrView.size())
				{
					iResultCode = -4526;
            		return iResultCode;
				}
				
				// A fragment with exactly one view is always refused. That single-view layout is
				// the one startScreenShare() and stopScreenShare() draw into.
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
    	    // 0 means the request was queued. The real outcome arrives through callBack.
    	    return 0;
    	}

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

			// Checks run in this order: no client (-5536), own id (-4519), no "vquery" right
			// (-4521), not in show list (-4518). IAddBrowse checks the right before the own id, so
			// a caller asking for its own video can get a different code there.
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
			// Same checks and codes as IBrowseVideo, but nothing is queued.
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
			mbOnWork = b;
		}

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

	    /**
	     * Every caller shown holds mLockeBrowse first, so the lock order is mLockeBrowse then
	     * mLockScreenShare. Keep that order to avoid deadlock with startScreenShare().
	     */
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
	        mLockeBrowse.lock();

	        try
	        {
		    	IConfClient iconfClient = mApp.getConfClient();
		    	if (iconfClient != null)
		    	{
		    		iconfClient.startCamera(MenuActivity.this, mCameraPreview, mVideoSize, mFps, bFront);
	    			// The preview update is queued while mLockeBrowse is still held.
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
        	// Only this exact userstate value is handled; any other value leaves both lists
        	// unchanged.
        	if(8388608 ==  userstate)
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
    	    				// value 0 closes the video and 1 opens it. Any other value leaves
    	    				// isOpen as it was.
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
    	    	
    	    	
    	    	// The show list is locked only after the browse lock is released, so the two locks
    	    	// are never held together here.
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
    		IConfClient iconfClient = mApp.getConfClient();
			if (iconfClient != null)
			{
		    	//锁住浏览列表
	    		mLockeBrowse.lock();
	    		
	    		try
	    		{
	    			// mLockeBrowse is held here and isScreenShare() takes mLockScreenShare. This
	    			// is the same order setScreenShare() is reached in.
	    			if (isScreenShare())
			    	{
			    		// Only a viewer who is not the sharer gets a share view. It is attached
			    		// only when the fragment has a single view and mCurrentMode is 3.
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
				    		
			    			// 152 is sent even when no view was attached above.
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

				                // The notice is drawn into the first single-view entry in mode 3
				                // only, and the loop stops there.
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
    		mLockeBrowse.lock();

	        try
	        {
	            for (BrowsVideInfo bvi : mArrBrowsVideoInfo)
	            {
	            	if(null == bvi)
	    				continue;
	            	if(bvi.id == id)
	            	{
	            		// Both lists are updated even when no conference client exists. Only the
	            		// client call below is skipped.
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
		        	
		        	// The own video and entries already marked not browsing are skipped. Clearing
		        	// isBrowse makes a repeated call skip entries it has already released.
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
    		mLockeShow.lock();
			
    		// The lock is already held here, so this early return must unlock it itself. The
    		// finally block below does not cover it.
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

					// Views are compared by reference, not by equals().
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
    		IConfClient iconfClient = mApp.getConfClient();
			if (iconfClient != null)
			{
				iconfClient.changeVideoFormat(vf.id, vf.index, vf.videoSize, vf.fps, vf.bfront);

				sendMessageUpdateSurfaceView(mCameraPreview, 0, 0);
			}
	    }
    	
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
						// Only the first entry matching both id and index is rendered and
						// reported.
						_renderVideo(client.getID(), bvi);
						
						if (null != callBack)
						{
							// The callback runs while mLockeBrowse is held, so it must not wait on
							// a thread that takes that lock.
							callBack.OnBrowseVideo(id, index, 0, bvi);
						}

						return;
					}
	        	}
				
				if (null != callBack)
				{
					// When no entry matches, the callback gets -5536 and a null info object.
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
    		byte[] szbuf = new byte[128];

        	//写到缓冲区当中
            MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
            // Layout: short 0, long id, int userstatus, int value. Only the first tell() bytes of
            // the 128-byte buffer are written, and that count goes in arg1.
            is.writeShort((short)0);
            is.writeLong(id);
            is.writeInt(userstatus);
            is.writeInt(value);
            
            Message msg = new Message();
            msg.what = 13;
            msg.obj = szbuf;
            msg.arg1 = is.tell();
            // This goes straight to mHandler, not through mListMsg.
            mHandler.sendMessage(msg);
	   }
    	
    	//发送消息
        private void sendMessage(Message msg)
        {
        	//加锁，发消息
        	mLockMsg.lock();
        	
        	try
        	{
        		// The same Message object must not be queued twice. Each I* method builds a new
        		// one for that reason.
        		mListMsg.add(msg);
        	}
        	finally
        	{
        		mLockMsg.unlock();
        	}
        }

	}
}
