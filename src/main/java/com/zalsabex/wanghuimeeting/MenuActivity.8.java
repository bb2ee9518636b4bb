package com.zalsabex.wanghuimeeting;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.SurfaceView;
import com.base.include.protobuffer.Attender;
import com.base.msfoundation.WHGlobalFunc;
import com.base.msfoundation.WHLog;
import com.base.msfoundation.WHVideoViewFunc;
import com.zalsabex.wanghuimeeting.bean.ChatMsgCallback;
import com.zalsabex.wanghuimeeting.bean.ListenRadioChange;
import com.zalsabex.wanghuimeeting.bean.ListenTelephoneCallVoiceIn;
import com.zalsabex.wanghuimeeting.bean.MenuActivityCallback;
import com.zalsabex.wanghuimeeting.model.BrowseInfoModel;
import com.wh2007.bean.OnRotateChangeListener;
import com.wh2007.conferenceinterface.IConfClient;
import com.wh2007.conferenceinterface.IConfManagerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class MenuActivity extends BaseNotificationActivity implements IConfManagerListener, MenuActivityCallback, ListenRadioChange, ListenTelephoneCallVoiceIn, OnRotateChangeListener, ChatMsgCallback
{

	private long mSelfId = 0L;  //自己的id
	/**
	 * Shown videos are parked on this view while they are rebound to a fragment's views.
	 */
	private SurfaceView mInvisibleView = null;  //不显示的SurfaceView

	/**
	 * Mode 3 is the layout where a single view shows the screen share and no participant video is
	 * bound.
	 */
	private int mCurrentMode = 1;  //当前显示模式
	private int mCurrentShowCount = 1;  	 //当前显示个数
	private int mCurrentAllCount = 1;  	 //当前总共个数
		
	private VideoBrowse mVideoBrowse = new VideoBrowse();
	
	/*
	 * 浏览的视频信息
	 */
	public static class  BrowsVideInfo
	{
		public long 			id; //id
		public byte			index; //索引
		public String			nickName; //用户名
		public SurfaceView  	browseView = null; //浏览的SurfaceView
		public SurfaceView      volumeView = null; //音量显示控件
		public SurfaceView      nameView = null; //名字显示控件
		public boolean			isBrowse = true;   //是否浏览
		public boolean			isOpen = true;   //是否开启视频
		public boolean			isFirst = true;   //是否是第一次显示
		
		public long getId() {
			return id;
		}
		public void setId(long id) {
			this.id = id;
		}

		public byte getIndex()
		{
			return this.index;
		}
		
		public void setIndex(byte index)
		{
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
	 * Holds the browse list, the show list and the views registered per fragment. When both locks
	 * are needed, mLockeBrowse is always taken before mLockeShow, as in setCurFragment and
	 * updateBrowseInfo. Reversing that order elsewhere could deadlock.
	 */
	class  VideoBrowse
	{
		//浏览信息列表
		private LinkedList<BrowsVideInfo>		mArrBrowsVideoInfo = new LinkedList<BrowsVideInfo>();
		
		//显示信息列表
		private LinkedList<BrowsVideInfo>		mArrBrowsShowInfo = new LinkedList<BrowsVideInfo>();   //显示浏览信息列表

		private HashMap<Fragment,ArrayList<SurfaceView>>  mMapFragmentToSurfaceView = new HashMap<Fragment,ArrayList<SurfaceView>>();   //Fragment到视频Surfaceview列表map
		private HashMap<Fragment,ArrayList<SurfaceView>>  mMapFragmentToVolumeView = new HashMap<Fragment,ArrayList<SurfaceView>>();      //Fragment到音量view列表map
		private HashMap<Fragment,ArrayList<SurfaceView>>  mMapFragmentToNameView = new HashMap<Fragment,ArrayList<SurfaceView>>();       //Fragment到显示名字view列表map

		//浏览锁
		private ReentrantLock							 mLockeBrowse = new ReentrantLock();

		//显示锁
		private ReentrantLock							 mLockeShow = new ReentrantLock();

		private Fragment								mCurFragmet = null;   //当前的Fragment
		private Fragment								mLastFragmet = null;  //前一个Fragment	
		private long									mScreenSharerID = 0;	//当前的屏幕共享ID
		private String 								   mScreenSharerName = "";  //当前的屏幕共享名字
		
		/**
		 * Returns -5536 without touching the maps when frag is null or has no video views.
		 * Registering the same fragment again replaces its three view lists.
		 */
		public int addFragementAndSurfaceView(Fragment frag,ArrayList<SurfaceView> arrSurfaceview,ArrayList<SurfaceView> arrVolumeView , ArrayList<SurfaceView> arrNameView )
		{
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
			mLockeBrowse.lock();
			// A null fragment leaves the current and previous fragments unchanged and binds
			// nothing. The lock is taken first, so it is released here by hand.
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
			
				// This also runs when the same fragment is set again, which rebinds all shown
				// videos to its views.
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
			// A fragment with no registered views is ignored, so nothing is bound until
			// addFragementAndSurfaceView is called for it.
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
		 * Overwrites the browse list in place and keeps its size. For example, with 4 entries and
		 * 2 sorted items, positions 0 and 1 take the items, and positions 2 and 3 become null.
		 * Extra items beyond the list size are dropped.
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
		 * Rebinds every shown entry to the current fragment's views. Entry i of the show list gets
		 * view i of arrView. arrVolumeView and arrNameView must be at least as long as arrView. In
		 * mode 3, or past the last view, the video is removed instead.
		 */
		private void changeSurfaceView(long ownID,ArrayList<SurfaceView> arrView,ArrayList<SurfaceView> arrVolumeView , ArrayList<SurfaceView> arrNameView)
		{

			IConfClient conf = mApp.getConfClient();
			if(conf != null)
			{		
				if(isScreenShare())   //有屏幕共享
				{
					// The screen share is put on screen only in mode 3 with exactly one view;
					// otherwise it is taken off screen.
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
							// Only an entry whose id equals the one just before it is skipped, so
							// it keeps the invisible view. Duplicates that are not adjacent are
							// handled by the duplicate check below. Because lastID starts at 0, a
							// leading entry with id 0 is also skipped.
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
							
							if(i < arrView.size() && mCurrentMode != 3 )  //改变视频
							{
								SurfaceView  newView = arrView.get(i); //获取新的视频surfaceview                                    
								SurfaceView  newVolumeView  = arrVolumeView.get(i);     //获取音量View
								SurfaceView  newNamelView  = arrNameView.get(i);       //获取显示名字view
								if(bvi.browseView != null)       //已有view，切换到新view
 								{
									conf.changeVideoSurfaceView(bvi.nickName,bvi.id,bvi.index, MenuActivity.this, newView,newVolumeView,newNamelView);
									String str = String.format("changeSurfaceView changeVideoSurfaceView id=%d:%d, browseindex=%d, newView=%d", 
									    			WHGlobalFunc.getHighID(bvi.id),WHGlobalFunc.getLowID(bvi.id),i,arrView.get(i) != null ? 1:0);
									WHLog.writeLog(2,103,"menuactivity_error", str);
								}
								else
								{
									// Only a remote video that is browsed is queried. A local
									// video is added but never queried.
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
								// After the parking pass, browseView is mInvisibleView or null, so
								// this fires for nearly every rebound entry.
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
	                            if(bvi.browseView != null)   //删除已显示的视频
	                            {
	                                if( bvi.id == ownID)
	                                {
	                                    // The local video is always removed with index 0, whatever
	                                    // bvi.index holds.
	                                    conf.removeLocalVideo((byte)0, MenuActivity.this,bvi.browseView,bvi.volumeView,bvi.nameView);
	                                }
	                                else   //首先删除浏览
	                                {
	                                    // For a remote video the stream is released before its
	                                    // views are removed.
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
					ArrayList<SurfaceView> videoViews = new ArrayList<SurfaceView>();
					ArrayList<SurfaceView> volumeViews = new ArrayList<SurfaceView>();
					// If two entries claim the same video, volume or name view, the earlier entry
					// keeps it. The later one is removed from the client and unbound.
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
					
					// Only entries left with a view are refreshed.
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

				// This is sent only after the show lock is released and only when a conf client
				// exists.
				mHandler.sendEmptyMessage(150);
			}
		}
		
		/**
		 * A null view sends nothing. delay is in milliseconds, as for Handler.sendMessageDelayed.
		 */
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
		 * Matches by reference, not equals, and returns null when the view is not in the list.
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
		 * Rebuilds mArrBrowsVideoInfo. The shown entries come first, in show order. Then one new
		 * entry (index 0, not browsed) is added for each attendee other than self that is not
		 * already present. On removal it also drops the entry from the show list and adjusts the
		 * show count. The caller must hold mLockeBrowse.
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
					// This must run before the clear below, because getBrowseInfo searches
					// mArrBrowsVideoInfo.
					browseInfo = getBrowseInfo(id,(byte)index);
				}
				
				mArrBrowsVideoInfo.clear();   //重新创建

				mLockeShow.lock();
				try
				{			
					if(!isAdd)   //如果不是添加，就是删除
					{
						int pos = isInShowInfo(browseInfo);   //是否在显示列表中
						if(pos > -1)  //如果存在所有删除
						{
							// Only a remote video is released here; the own video keeps its
							// binding.
							if(browseInfo.id != mSelfId)
							{
								conf.releaseVideo(browseInfo.id, browseInfo.index);			                               
	                            conf.removeRemoteVideo(browseInfo.id, browseInfo.index, MenuActivity.this,browseInfo.browseView,browseInfo.volumeView,browseInfo.nameView);
	                        }
						    
							// Removes every occurrence of the entry, not just the first.
							do 
							{
								mArrBrowsShowInfo.remove(pos);
								pos = isInShowInfo(browseInfo);
							} while (pos > -1);
							
							mCurrentAllCount = mArrBrowsShowInfo.size();   //更新总浏览个数
							
							//如果位置小于浏览个数
							if(pos < mCurrentShowCount)
							{
								//在所有个数大于改变呈现个数
								if(mCurrentAllCount >= mCurrentShowCount)
								{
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
									// With fewer entries than slots, one slot is given up. The
									// refresh message 140 goes out after the show lock is
									// released.
									mCurrentShowCount --;        //减少一个呈现
									if(mCurrentMode != 3)
									{
										isRefresh = true;
									}
									
								}
							}
						}
					}
					
					// Because shown entries are added first, position i here matches position i in
					// the show list.
					mArrBrowsVideoInfo.addAll(mArrBrowsShowInfo);  //添加显示的到浏览里面
					
					for(Attender att : arrAttendee)   //遍历所有与会人员
					{						
						if(att != null && att.getId() != ownID )   //先把本地排除
						{
							// Only index 0 is checked, so an attendee already present with another
							// index still gets an index-0 entry.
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
								newBvi.isOpen = att.getStatusbit(8388608);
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
			for(BrowsVideInfo bvi : mArrBrowsVideoInfo )
			{
				if(bvi == null)
				{
					continue;
				}
				
				// An index of -1 matches any index for the id.
				if(bvi.id == id && (index == -1 || bvi.index == index ))
				{
					return  true;
				}	
			}
			
			return false;
		}
		
		/**
		 * Takes no lock. The caller must hold mLockeBrowse if the list can change concurrently.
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


	}

}
