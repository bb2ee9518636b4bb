/*
 * Sets up shared utilities, logging and the crash log at start, then loads the server list from a
 * text file and from built-in defaults. It keeps registries of live activities and their intents,
 * keyed by the ActivityType constants. It owns one conference client, created lazily and released
 * on exit or terminate, and an update checker that is replaced on each start. Server entries are
 * identified by ip plus both ports, and at most one entry normally carries the selected flag.
 * saveSeverInfo writes the valid entries back to the file in the same colon-separated form that is
 * read at start, and exitApplication finishes the registered activities and ends the process.
 */
package com.zalsabex.wanghuimeeting.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.util.Patterns;

import com.base.include.WHProductInfo;
import com.base.msfoundation.WHGlobalFunc;
import com.base.msfoundation.WHLog;
import com.base.util.CusRotateDetector;
import com.base.util.ResValue;
import com.base.util.SPUtil;
import com.zalsabex.wanghuimeeting.MenuActivity;
import com.zalsabex.wanghuimeeting.update.WHAppUpdate;
import com.zalsabex.wanghuimeeting.utils.WHCrashLog;
import com.wh2007.conference.ConfClient;
import com.wh2007.conferenceinterface.IConfClient;
import com.wh2007.conferenceinterface.IConfManagerListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MeetingRoomApplication extends Application implements IConfManagerListener {
	/**
	 * Assigned in onCreate, so getInstance returns null until the framework has created the
	 * application.
	 */
	private static MeetingRoomApplication mApplication = null;
	/**
	 * These values are the keys used in both mMapActivity and mMapIntent.
	 */
	public static final int ActivityTypeUnknow = 0;
	public static final int ActivityTypeLogin = 1;
	public static final int ActivityTypeMenu = 2;
	public static final int ActivityTypeAttendee = 3;
	public static final int ActivityTypeMain = 4;
	public static final int ActivityTypeSelect = 5;
	public static final int ActivityTypeMore = 6;
	public static final int ActivityTypeSingle = 7;
	public static final int ActivityTypeLoop = 8;
	public static final int ActivityTypeChat = 9;
	public static final int ActivityTypePick = 10;
	public static final int ActivityTypeSwitch = 11;
	public static final int ActivityTypeGallery = 12;
	public static final int ActivityTypeSelImg= 13;
	private static boolean mCameraFront = false;
	/**
	 * 需要定义为volatile，配合双重检查保证多线程安全
	 */
	private volatile IConfClient mConfClient = null;
	
	/**
	 * Holds one intent per activity type; the first one registered stays until the same instance
	 * removes it.
	 */
	HashMap<Integer, Intent> mMapIntent = new HashMap<Integer, Intent>();
	HashMap<Integer, Activity> mMapActivity = new HashMap<Integer, Activity>();
	/**
	 * Order matters: initialSelected falls back to the last entry, and saveSeverInfo writes
	 * entries in list order.
	 */
	private ArrayList<ServerInfo> mArrServerInfo = new ArrayList<MeetingRoomApplication.ServerInfo>();
	private String mServerInfoPath = null; 
	// 0:check state 1:login state
	private int[] mLoginstate = new int[2];
	
	private WHAppUpdate mAppUpdate = null;
	
	public static MeetingRoomApplication getInstance() {
        return mApplication;
    }
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed before onCreate runs, so classes held in secondary dex files can load during
		// the rest of startup.
		MultiDex.install(this);
	}
	public void onCreate() {
		mApplication = this;
		//加载本地资源文件
		ResValue.init(this);
		//sp初始化
		SPUtil.init(this);
		//旋转角度检测器初始化
		CusRotateDetector.init(getApplicationContext(), 3);
		//日志初始化
		WHLog.startWHLog();
		WHCrashLog.getInstance().init(this);
		//加载ip配置文件
		mServerInfoPath = WHGlobalFunc.getFilePath(WHProductInfo.getFileRootPath(0), "ipsever.txt");
		loadSeverInfo();
		super.onCreate();
		// count tracks activities that have started and not yet stopped, so a change from 0 to 1
		// means the app has come to the foreground.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			
			@Override
			public void onActivityStopped(Activity activity) {
				count--;
				if(count == 0) {
				}
			}
			
			@Override
			public void onActivityStarted(Activity activity) {
				//APP恢复action  APP进入前台
				//只有第一个界面
				if(count == 0) {
					MenuActivity mMenuActivity = (MenuActivity)mMapActivity.get(MeetingRoomApplication.ActivityTypeMenu);
					if(mMenuActivity != null) {
						mMenuActivity.onApplicationResume();
					}
				}
				count++;
			}
			
			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
			
			@Override
			public void onActivityResumed(Activity activity) {
			}
			
			@Override
			public void onActivityPaused(Activity activity) {
			}
			
			@Override
			public void onActivityDestroyed(Activity activity) {
			}
			
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}
		});

	}
	
	/**
	 * Any running updater is stopped and dropped first, so each call starts a fresh WHAppUpdate
	 * with the new parameters; the second check therefore always passes.
	 */
	public void startUpdate(int itypeActivity, boolean manualUpdate) {
		if(mAppUpdate != null) {
			mAppUpdate.stop();
			mAppUpdate = null;
		}
		if(mAppUpdate == null) {
			mAppUpdate = new WHAppUpdate(this);
			mAppUpdate.initial(itypeActivity, manualUpdate);
			mAppUpdate.start();
		}
	}
	public void stopUpdate() {
		if(mAppUpdate != null) {
			mAppUpdate.stop();
			mAppUpdate = null;
		}
	}

	/**
	 * A duplicate type is ignored, so the earlier intent is kept.
	 */
	public void setIntent(int activityType, Intent it) {
		if(!mMapIntent.containsKey(activityType)) {
			mMapIntent.put(activityType, it);
		}
		
		String msg = String.format("setIntent mMapIntent count=%d,type=%d", mMapIntent.size(), activityType);
		WHLog.d("meetingApplication", msg);
	}
	public void removeIntent(int activityType, Intent intent) {	
		if(mMapIntent.containsKey(activityType)) {	
			// Compares references, so a caller holding an older intent cannot remove a newer one
			// that is registered under the same type.
			if(mMapIntent.get(activityType) == intent)
			mMapIntent.remove(activityType);
		}
		
		String msg = String.format("removeIntent mMapIntent count=%d,type=%d", mMapIntent.size(), activityType);
		WHLog.d("meetingApplication", msg);
	}
	
	public int getActivitySize() {
		return mMapActivity.size();
	}
	/**
	 * Returns null and logs the miss when nothing is registered for the type.
	 */
	public Intent getIntent(int activityType) {
		Intent intent = null;
		if(mMapIntent.containsKey(activityType)) {
			intent = (Intent) mMapIntent.get(activityType);
		} else {
			String msg = String.format("getIntent mMapIntent count=%d,type=%d", mMapIntent.size(), activityType);
			WHLog.d("meetingApplication", msg);
		}
		
		return intent;
	}

	public void saveLoginState(int checkstate, int loginstate) {
		// 0:check state 1:login state
		mLoginstate[0] = checkstate;
		mLoginstate[1] = loginstate;
	}
	/**
	 * Returns the stored array itself, so writes by the caller change the saved state.
	 */
	public int[] getLoginstate() {
		return mLoginstate;
	}
	
	public IConfClient getConfClient() {
		return mConfClient;
	}

	/**
	 * The second null check inside the lock keeps two threads from both creating a client.
	 */
	public void createConClient() {
		if (mConfClient == null) {
            synchronized(IConfClient.class) {
                if (mConfClient == null) {
                	mConfClient = new ConfClient();
					mConfClient.initial();
					mConfClient.setConfManagerListenter(this);
                }
            }
        }
	}
	public void destoryConfClient() {
		if(mConfClient != null) {
			mConfClient.uninitial();
			mConfClient = null;
		}
	}

	/**
	 * The first activity registered for a type wins, and later ones are not stored.
	 */
	public  void addActivity(int type,Activity activity) {
        if (mMapActivity != null && !mMapActivity.containsKey(type) )
        	mMapActivity.put(type, activity);
    }

	public  Activity getActivity(int type) {
		Activity activity = null;
		if (mMapActivity != null && mMapActivity.containsKey(type) )
			activity = mMapActivity.get(type);
		return activity;
	}
    //仅当集合中该类型对应的正是此Activity时才移除
	public  void removeActivity(int type,Activity activity) {
		if (mMapActivity != null && mMapActivity.containsKey(type) ) {
			if(mMapActivity.get(type) == activity)
				mMapActivity.remove(type);		
		}
	}

	public void exitApplication() {
		try {
			// Iterates over a copy, so a removeActivity call made while activities finish cannot
			// change the map that is being iterated.
			HashMap<Integer, Activity> mapActivity = new HashMap<Integer, Activity>();
			mapActivity.putAll(mMapActivity);
			Iterator<Map.Entry<Integer, Activity>> entryesIt = mapActivity.entrySet().iterator();     
			while(entryesIt.hasNext()) {
				Map.Entry<Integer, Activity> entry=(Map.Entry<Integer, Activity>)entryesIt.next();
				if(entry.getValue() != null)
					entry.getValue().finish();
			}	
		} catch (Exception e) {
            e.printStackTrace();
            WHLog.writeLog(2, 103, "meetingroomapplication", "mMapActivity Exception");
        }
		// Each shutdown step has its own try block, so a failure in one step does not skip the
		// steps after it.
		try {
	    	CusRotateDetector.getInstance().disable();
	    } catch (Exception e) {
            e.printStackTrace();
        }
		try {
			if(mConfClient != null) {
				mConfClient.quit();
				mConfClient.uninitial();
				mConfClient = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			WHLog.writeLog(2, 103, "meetingroomapplication", "mConfClient uninitial Exception");
        }
		
		try {
			Log.e("meetingroomapplication", "system exit");
			WHLog.writeLog(2, 103, "meetingroomapplication", "system exit");
			WHLog.stopWHLog();
		} catch (Exception e) {
            e.printStackTrace();
        }
		try {		
			WHCrashLog.getInstance().stopWHCrashLog();
		} catch (Exception e) {
			e.printStackTrace();
        }
	    System.exit(0);
	    android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Changes the id of the first entry matching ip and both ports; if nothing matches, the list
	 * is unchanged.
	 */
	public void modifyServerId(int serverid, String ip, int uPort, int tPort) {
		for(int i = 0; i < mArrServerInfo.size(); i++) {
			ServerInfo getInfo = mArrServerInfo.get(i);
			if(getInfo.ip.equals(ip) && getInfo.uport == uPort && getInfo.tport == tPort) {
				mArrServerInfo.get(i).id = serverid;
				break;
			}
		}
		
	}
	/**
	 * File entries are added before the defaults, so a default with the same ip and ports is
	 * skipped and the file's flags win.
	 */
	private void loadSeverInfo() {
		mArrServerInfo.clear();
		if(mServerInfoPath != null && !mServerInfoPath.isEmpty()) {
			InputStream instream = null;
			try
			{
				File file = new File(mServerInfoPath);
				if(file != null && file.exists()) {
					instream = new FileInputStream(file);  
					if (instream != null) {
						InputStreamReader inputReader = new InputStreamReader(  
								instream);  
						if(inputReader != null) {						
							BufferedReader buffereader = new BufferedReader(inputReader);
							if(buffereader != null) {
								String line = "";
								// 逐行读取，遇到空行即停止
								while ((line = buffereader.readLine()) != null) {
									if(line == null || line.isEmpty())
										break;
									addServerInfo(line);
								}
								buffereader.close();
							}			
							inputReader.close();
						}							
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally
			{
				if (instream != null) {
					try {
						instream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
		}
		
		// Defaults are separated by ';' and each uses the same five-field form as a file line.
		String strSrvIP = WHProductInfo.getSeverIP(0);
		if(strSrvIP != null && !strSrvIP.isEmpty()) {
			String[] defaultInfos = strSrvIP.split(";");
			for(int iDef=0; iDef<defaultInfos.length; iDef++) {
				if(defaultInfos[iDef] != null && !defaultInfos[iDef].isEmpty()) {
					addServerInfo(defaultInfos[iDef]);
				}
			}
		}

		initialSelected();		
	}
	
	/**
	 * Expects exactly five colon-separated fields: id, ip, uport, tport, selected. For example
	 * "3:example.com:8000:9000:1" gives id 3, ports 8000 and 9000, and marks the entry selected.
	 * Any other field count is ignored. A non-numeric field throws NumberFormatException; while
	 * the file is being read, this lands in loadSeverInfo's catch and ends reading of the
	 * remaining lines.
	 */
	private void addServerInfo(String strInfo) {
		String[] infos = strInfo.split(":");
		if(infos.length == 5) {
			int serverid = Integer.parseInt(infos[0]);
			String ip = infos[1];
			int uPort = Integer.parseInt(infos[2]);
			int tPort = Integer.parseInt(infos[3]);
			int isSelected = Integer.parseInt(infos[4]);
			
			// Entries read from the file or the defaults are marked valid, so saveSeverInfo writes
			// them; entries added through the public overload start invalid and unselected.
			addServerInfo(serverid, ip, uPort, tPort, isSelected == 1 ? true:false, true);
		}
	}
	public void addServerInfo(int serverid, String ip, int uPort, int tPort) {
		addServerInfo(serverid, ip, uPort, tPort, false, false);
	}
	private void addServerInfo(int serverid, String ip, int uPort, int tPort, boolean isSelected, boolean isvalid) {
		// Entries are dropped silently unless ip matches Patterns.WEB_URL and both ports are
		// within 1 to 65535.
		if(Patterns.WEB_URL.matcher(ip).matches() && uPort>0 && uPort<=65535 && tPort>0 && tPort<=65535) {
			ServerInfo srvInfo = new ServerInfo();
			srvInfo.id = serverid;
			srvInfo.ip = new String(ip);
			srvInfo.uport = uPort;
			srvInfo.tport = tPort;
			srvInfo.isSelected = isSelected;
			srvInfo.isValid = isvalid;
			
			boolean bExsit = false;
			for(int i = 0; i < mArrServerInfo.size(); i++) {
				ServerInfo getInfo = mArrServerInfo.get(i);
				if(getInfo.ip.equals(ip) && getInfo.uport == uPort && getInfo.tport == tPort) {
					bExsit = true;
					break;
				}
			}

			// A duplicate leaves the existing entry and its flags untouched. A new entry loses its
			// selected flag if some entry is already selected. For example, if file lines A and B
			// both end in 1, A stays selected and B is added unselected.
			if(!bExsit) {
				if(getSelectedSeverInfo() != null)
					srvInfo.isSelected = false;
				mArrServerInfo.add(srvInfo);
			}
		}
		
	}
	/**
	 * Updates every matching entry, though duplicates are never added.
	 */
	public void setServerInfoValid(String ip, int uPort, int tPort, boolean bvalid) {
		for(int i = 0; i < mArrServerInfo.size(); i++) {
			ServerInfo getInfo = mArrServerInfo.get(i);
			if(getInfo.ip.equals(ip) && getInfo.uport == uPort && getInfo.tport == tPort) {
				getInfo.isValid = bvalid;	
			}
		}
	}
	/**
	 * Rewrites the file from scratch: it deletes the old file, recreates the parent directory,
	 * then writes only the valid entries.
	 */
	public void saveSeverInfo() {
		if(mServerInfoPath != null && !mServerInfoPath.isEmpty()) {
			try {
				File file = new File(mServerInfoPath);
				if(file != null) {
					// If no valid entry is selected, entries flagged isLastSelected are written as
					// selected instead, so the file still names a choice.
					boolean bFindValidSelected = false;
					for(int i = 0; i < mArrServerInfo.size(); i++) {
						ServerInfo info = mArrServerInfo.get(i);
						if(info.isValid && info.isSelected) {
							bFindValidSelected = true;
							break;
						}
					}

					if(file.exists())
						file.delete();
					if(!file.exists()) {
						// The path is expected to contain '/'. Without one, substring throws and
						// the outer catch abandons the save.
						WHGlobalFunc.createPath(mServerInfoPath.substring(0, mServerInfoPath.lastIndexOf("/")));
						file.createNewFile();
					}

					FileOutputStream fOutputStream = null;          
					OutputStreamWriter outputStreamWriter = null;   
					BufferedWriter bfWriter = null;  
					try {
						fOutputStream = new FileOutputStream(file);
						outputStreamWriter = new OutputStreamWriter(fOutputStream);
						bfWriter = new BufferedWriter(outputStreamWriter);
						for(int i = 0; i < mArrServerInfo.size(); i++) {
							ServerInfo info = mArrServerInfo.get(i);
							String strinfo = null;
							if(info.isValid) {
								boolean bSelect = info.isSelected;
								if(!bFindValidSelected && info.isLastSelected)
									bSelect = info.isLastSelected;
								
								strinfo = info.id + ":" + info.ip + ":" + info.uport + ":" + info.tport + ":" + (bSelect ? 1 : 0);
								bfWriter.write(strinfo);
								bfWriter.write("\r\n");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							if (bfWriter != null)
								bfWriter.close();
							if (outputStreamWriter != null)
								outputStreamWriter.close();
							if (fOutputStream != null)
								fOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}        
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	/**
	 * Returns the first selected entry, or null when none is selected.
	 */
	public ServerInfo getSelectedSeverInfo() {
		for(int i = 0; i < mArrServerInfo.size(); i++) {
			ServerInfo info = (ServerInfo) mArrServerInfo.get(i);
			if(info.isSelected)
				return mArrServerInfo.get(i);
		}
		return null;
	}
	/**
	 * Returns the stored list itself, so changes made by the caller affect later lookups and
	 * saves.
	 */
	public ArrayList<ServerInfo> getSeverInfos() {
		return mArrServerInfo != null ? mArrServerInfo : null;
	}
	/**
	 * When nothing is selected, the last entry is chosen. For example, with an empty file and
	 * defaults "A;B", B becomes selected.
	 */
	private void initialSelected() {
		boolean bfind = false;
		for(int i = 0; i < mArrServerInfo.size(); i++) {
			ServerInfo getInfo = mArrServerInfo.get(i);
			if(getInfo.isSelected) {
				bfind = true;
				break;
			}
		}
		if(!bfind && mArrServerInfo.size() > 0) {
			mArrServerInfo.get(mArrServerInfo.size() - 1).isSelected = true;
		}
	}
	/**
	 * An unknown ip and port set changes nothing. Otherwise the current selection is copied into
	 * isLastSelected, and only the matching entry becomes selected.
	 */
	public void setSelectedServer(String ip, int uPort, int tPort) {
		boolean bfind = false;
		for(int i = 0; i < mArrServerInfo.size(); i++) {
			ServerInfo getInfo = mArrServerInfo.get(i);
			if(getInfo.ip.equals(ip) && getInfo.uport == uPort && getInfo.tport == tPort) {
				bfind = true;
				break;
			}
		}
		if(bfind) {
			for(int i = 0; i < mArrServerInfo.size(); i++) {
				ServerInfo getInfo = mArrServerInfo.get(i);
				if(getInfo.isSelected)
					mArrServerInfo.get(i).isLastSelected = true;
				else 
					mArrServerInfo.get(i).isLastSelected = false;			
				if(getInfo.ip.equals(ip) && getInfo.uport == uPort && getInfo.tport == tPort)
					mArrServerInfo.get(i).isSelected = true;
				else
					mArrServerInfo.get(i).isSelected = false;
			}
		}
		
	}
	/**
	 * Adds list state to the id, ip and port fields that the code reads from
	 * IConfClient.ServerIPInfo; only entries with isValid set are saved.
	 */
	public class ServerInfo extends IConfClient.ServerIPInfo 
	{
		public boolean isValid = false;
		public boolean isSelected = false;
		public boolean isLastSelected = false;

    }
	//想要记录app 完全退到后台，那就记录可见activity生命周期，
		
	private int count = 0;

	/**
	 * Android does not call onTerminate on real devices, so this save and release cannot be relied
	 * on there. The listener is removed before uninitial.
	 */
	@Override
	public void onTerminate() {
		saveSeverInfo();
		
		if (mConfClient != null) {
			mConfClient.removeConfManagerListenter(this);
			mConfClient.uninitial();
			mConfClient = null;
		}
		WHLog.stopWHLog();
		super.onTerminate();
	}

	/**
	 * Every conference event is ignored and answered with 0.
	 */
	@Override
	public int OnConfevent(int message, int len, byte[] buf) {
		return 0;
	}

}
