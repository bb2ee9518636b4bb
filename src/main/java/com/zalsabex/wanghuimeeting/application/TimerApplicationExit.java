/*
 * Watches for inactivity and ends the app. runExitTimer records the current time and, on its first
 * call, starts a timer that checks once a minute. When more than 1,800,000 ms (30 minutes) have
 * passed since the last runExitTimer call, the timer calls exitApplication. cancleExitTimer stops
 * the checks.
 */
package com.zalsabex.wanghuimeeting.application;

import com.base.msfoundation.WHLog;

import java.util.Timer;
import java.util.TimerTask;

public class TimerApplicationExit {
	private Timer mTimerExit = null;
	private long mTimeExit = System.currentTimeMillis();
	private MeetingRoomApplication mApp = null;

	public TimerApplicationExit() {

	}

	public void runExitTimer(MeetingRoomApplication app, String activity) {
		mTimeExit = System.currentTimeMillis();
		mApp = app;
		String msg = String.format("runExitTimer mApp=%d, activity=%s", 
				mApp == null ? 0 : 1, activity);
		WHLog.writeLog(2, 103, "TimerApplicationExit", msg);
		// Later calls only reset the start time and app reference. For example, calls at minute 0
		// and minute 20 lead to exit at the first check after minute 50.
		if(mTimerExit == null) {
			mTimerExit = new Timer();
			WHLog.writeLog(2, 103, "TimerApplicationExit", "new Timer()");
			mTimerExit.schedule(new TimerTask() {
	            @Override
	            public void run() {
	            	// 超过30分钟则退出应用
	            	if(System.currentTimeMillis() - mTimeExit > 1800000L) {
	            		WHLog.writeLog(2, 103, "TimerApplicationExit", "mApp.exitApplication_1");
	            		try {
							mApp.exitApplication();
						} catch (Exception e) {
							e.printStackTrace();
						}
	            	}
	            }
	        }, 0, 1000 * 60 * 1);
		}
		
	}
	/**
	 * After cancelling, the next runExitTimer call creates a new timer.
	 */
	public void cancleExitTimer() {
		WHLog.writeLog(2, 103, "TimerApplicationExit", "cancleExitTimer");
		if(mTimerExit != null) {
        	mTimerExit.cancel();
        	mTimerExit = null;
        }
	}
}
