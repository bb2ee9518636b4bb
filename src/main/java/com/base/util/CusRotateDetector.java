/*
 * Snaps orientation sensor readings to one of four angles, accepts at most one change per two
 * seconds, and fans each accepted angle out along two paths: plain listeners added with
 * addRotateChangeListener, and activities bound with bind, whose requested screen orientation is
 * set and whose paired listeners are told. One shared instance is created by init and read by
 * getInstance. Each of the three lists has its own ReentrantLock, while bind and the angle fields
 * use none. disable stops sensing, drops all lists and clears the shared instance, so init must
 * run again before further use.
 */
package com.base.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.wh2007.bean.OnRotateChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class CusRotateDetector extends OrientationEventListener { 

	private Context mContext = null;
	/**
	 * Angle last applied to bound activities; setActivityOrientation acts only when a new angle
	 * differs from it.
	 */
	private int mLastOrientation = 0;
	private int mLastRotate = 0;//当前竖屏还是横屏
	/**
	 * Time of the last accepted dispatch; resetting it to 0 lets the next dispatch through at
	 * once.
	 */
	private long mLastUpdateTime = 0 ;
	private boolean mAllow2Rotate = true;//是否允许旋转
	/**
	 * Angle captured when rotation is disallowed and 0 when allowed; only read back through
	 * getLockRotate.
	 */
	private int mLockRotate = 0;
	
	private List<OnRotateChangeListener> mListeners = null;//界面监听（不包括Activity）
	private ReentrantLock mListenersLock = null;
	private ReentrantLock mActivitiesLock = null;
	private ReentrantLock mActListenersLock = null;
	private static volatile CusRotateDetector mInstance = null;
	
	public CusRotateDetector(Context context, int rate) 
	{
		super(context, rate);
		mListeners = new ArrayList<OnRotateChangeListener>();
		mActivities = new ArrayList<Activity>();
		mActivityRotateChangeListeners = new ArrayList<OnRotateChangeListener>();
		mListenersLock = new ReentrantLock();
		mActivitiesLock = new ReentrantLock();
		mActListenersLock = new ReentrantLock();
		mContext = context;
	}
	
	public static CusRotateDetector getInstance()
	{
		return mInstance == null ? null : mInstance;
	}
	
	/**
	 * Double-checked creation on the volatile field; once an instance exists, the context and rate
	 * of later calls are ignored.
	 */
	public static void init(Context context, int rate)
	{
		if(mInstance == null)
		{
			synchronized(CusRotateDetector.class)
			{
				if(mInstance == null)
					mInstance = new CusRotateDetector(context, rate);
			}
		}
	}
	
	/**
	 * 绑定Activity
	 */
	private List<Activity> mActivities = null;
	private List<OnRotateChangeListener> mActivityRotateChangeListeners = null;
	/**
	 * Appends to the two parallel lists without locking or duplicate checks, and also sets the
	 * shared rotation flag that governs every bound activity.
	 */
	public void bind(Activity activity, OnRotateChangeListener listener, boolean isAllow2Rotate)
	{
		mAllow2Rotate = isAllow2Rotate;
		mActivities.add(activity);
		mActivityRotateChangeListeners.add(listener);
	}
	
	/**
	 * 绑定Activity
	 */
	public void bind(Activity activity, OnRotateChangeListener listener)
	{
		mActivities.add(activity);
		mActivityRotateChangeListeners.add(listener);
	}
	
	/**
	 * 是否是Activity
	 * @param listener
	 * @return
	 */
	private boolean isActivity(OnRotateChangeListener listener)
	{
		mActivitiesLock.lock();
		try
		{
			for(Activity activity : mActivities)
			{
				// Matches only bound activities that themselves implement the listener interface,
				// so an already bound activity is kept out of the plain list.
				OnRotateChangeListener act = (activity != null && activity instanceof OnRotateChangeListener) ? 
						(OnRotateChangeListener)activity : null;
				if(act != null && act.equals(listener))
					return true;
			}
			return false;
		}
		finally
		{
			mActivitiesLock.unlock();
		}
	}
	/**
	 * 增加监听器（Activity 除外）
	 */
	public void addRotateChangeListener(OnRotateChangeListener listener)
	{
		// Duplicates are ignored; a new listener is called at once with the last accepted angle,
		// where the first argument is true for 0 and 180.
		if(isActivity(listener))
			return;
		try
		{
			mListenersLock.lock();
			if(mListeners.contains(listener))
				return;
			mListeners.add(listener);
			//最后一次的方位状态
			listener.OnRotateChange(mLastRotate%180 == 0, mLastRotate);
		}
		finally
		{
			mListenersLock.unlock();
		}
	}
	
	/**
	 * 删除监听器
	 */
	public void removeRotateChangeListener(OnRotateChangeListener listener)
	{
		try
		{
			mListenersLock.lock();
			if(mListeners != null && !mListeners.isEmpty())
				mListeners.remove(listener);
		}
		finally
		{
			mListenersLock.unlock();
		}
	}
	
	/**
	 * 通知通过CusRotateDetector添加的监听器
	 * @param isLand
	 */
	private void callRotateChange(boolean isLand, int degree)
	{
		try
		{
			mListenersLock.lock();
			if(mListeners == null)
				return;
			for(OnRotateChangeListener rotate : mListeners)
			{
				if(rotate != null && !(rotate instanceof Activity))
					rotate.OnRotateChange(isLand, degree);
			}
		}
		finally
		{
			mListenersLock.unlock();
		}
	}
	
	/**
	 * 是否支持横屏
	 * @return
	 */
	public boolean isAllow2Rotate()
	{
		return this.mAllow2Rotate;
	}
	/**
	 * 设置是否支持横屏
	 */
	public void setAllow2Rotate(boolean isAllow2Rotate)
	{
		// Clearing the throttle time lets the dispatch below pass; when disallowing, the current
		// angle is captured and the last angle re-sent to plain listeners, while the activity step
		// is skipped because the flag is already false.
		mAllow2Rotate = isAllow2Rotate;
		mLastUpdateTime = 0 ;
		if(isAllow2Rotate)
			mLockRotate = 0;
		else
		{
			mLockRotate = mLastOrientation;
			dispatch(mLastRotate);
		}
	}
	
	/**
	 * Sets both stored angles without notifying anyone, so later sensor angles are compared with
	 * this one.
	 */
	public void setCurrentOrientation(int degree)
	{
		mLastRotate = degree;
		mLastOrientation = degree;
	}
	
	/**
	 * return degree
	 */
	public int getLockRotate() {
		return mLockRotate;
	}
	/**
	 * set degree
	 * @param lockRotate
	 */
	public void setLockRotate(int lockRotate) {
		mLockRotate = lockRotate;
	}
	
	@Override
	public void onOrientationChanged(int orientation) 
	{
		/**
		 * 归为 0 / 90 / 180 / 270 度，其他角度忽略
		 */
		int orien = -1;
		// Each axis keeps a band of under 10 degrees either side, bounds exclusive: 355 gives 0,
		// 85 gives 90, 265 gives 270, while 45 or ORIENTATION_UNKNOWN return without dispatching.
		if(orientation != OrientationEventListener.ORIENTATION_UNKNOWN)
		{
			orien = 0;
			if(orientation > 350 || orientation < 10)//底部
			    {orien = 0;}
			else if(orientation > 80 && orientation < 100)//right
			    {orien = 90;}
			else if(orientation > 170 && orientation < 190)//zhengzhuang
			    {orien = 180;} 
			else if(orientation > 260 && orientation < 280)//left
                {orien = 270;}
			else
				return;
		}
		else 
			return;
		
		dispatch(orien);
	}
	
	/**
	 * 旋转分析处理.
	 * @param rotate
	 */
	private void dispatch(int rotate)
	{
		// 防止竖屏横屏来回切换
		if ((System.currentTimeMillis() - mLastUpdateTime) >= 2000) 
		{
			mLastUpdateTime = System.currentTimeMillis();
			
			mLastRotate = rotate;
			
			//通知普通的监听器
			callRotateChange(rotate%180 == 0, rotate);

			//通知Activity监听器
			setActivityOrientation(rotate);
		}
		
	}
	
	/**
	 * 设置Activity旋转
	 * @param rotate
	 */
	private void setActivityOrientation(int rotate)
	{
		boolean noActivities;
		mActivitiesLock.lock();
		try
		{
			noActivities = mActivities == null;
		}
		finally
		{
			mActivitiesLock.unlock();
		}
		if(noActivities)
			return;
		// Activities are rotated only when rotation is allowed, the angle is new and this app's
		// package owns the top task.
		if(mAllow2Rotate 
				&& rotate != mLastOrientation
				&& isApplicationBroughtToBackground(mContext))
		{
			try
			{
				mActivitiesLock.lock();
				// Both 0 and 180 request portrait, 90 reverse landscape and 270 landscape; the
				// stored angle still tells 180 apart from 0.
				if(rotate == 0)
				{
					mLastOrientation = 0;
					for(Activity activity : mActivities)
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				else if(rotate == 90)
				{
					mLastOrientation = 90; 
					for(Activity activity : mActivities)
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
				else if(rotate == 180)
				{
					mLastOrientation = 180;
					for(Activity activity : mActivities)
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				else if (rotate == 270) 
				{
					mLastOrientation = 270; 						
					for(Activity activity : mActivities)
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
			finally
			{
				mActivitiesLock.unlock();
			}
			
			/** 通知Activity的监听器 **/
			try
			{
				mActListenersLock.lock();
				if(mActivityRotateChangeListeners != null)
				{
					for(OnRotateChangeListener listeners : mActivityRotateChangeListeners)
					{
						// The first argument here is true for 90 and 270, the opposite sense of
						// the plain-listener call.
						listeners.OnRotateChange(mLastOrientation%180 != 0, rotate);
					}
				}
			}
			finally
			{
				mActListenersLock.unlock();
			}
		}
	}
	
	/**
	 * 与bind方法对应
	 * @param activity
	 */
	public void unbind(Activity activity, OnRotateChangeListener listener)
	{
		// Activity and listener are removed independently by equality, so the caller must pass the
		// same pair given to bind.
		try
		{
			mActivitiesLock.lock();
			if(mActivities != null)
				mActivities.remove(activity);
		}
		finally
		{
			mActivitiesLock.unlock();
		}
		try
		{
			mActListenersLock.lock();
			if(mActivityRotateChangeListeners != null)
				mActivityRotateChangeListeners.remove(listener);
		}
		finally
		{
			mActListenersLock.unlock();
		}
	}
	
	@Override
	public void disable() 
	{
		// Afterwards bind and addRotateChangeListener would meet null lists, and getInstance
		// returns null until init creates a new instance.
		super.disable();
		try
		{
			mActivitiesLock.lock();
			if(mActivities != null)
			{
				mActivities.clear();
				mActivities = null;
			}
		}
		finally
		{
			mActivitiesLock.unlock();
		}
		try
		{
			mActListenersLock.lock();
			if(mActivityRotateChangeListeners != null)
			{
				mActivityRotateChangeListeners.clear();
				mActivityRotateChangeListeners = null;
			}
		}
		finally
		{
			mActListenersLock.unlock();
		}
		try
		{
			mListenersLock.lock();
			if(mListeners != null)
			{
				mListeners.clear();
				mListeners = null;
			}
		}
		finally
		{
			mListenersLock.unlock();
		}
		mInstance = null;
	}
	
	/**
     * 是否处在前台
     *
     * @param context context
     * @return boolean 处在前台true
     */
    public boolean isApplicationBroughtToBackground(final Context context) 
    {
        // Returns true when the top entry from getRunningTasks(1) belongs to this app's package,
        // meaning the app is in the foreground.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) 
        {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (topActivity.getPackageName().equals(context.getPackageName())) 
            {
                return true;
            }
        }
        return false;
    }
}
