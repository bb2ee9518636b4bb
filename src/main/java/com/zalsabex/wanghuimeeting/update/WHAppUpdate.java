/*
 * Checks a list of servers for a newer build of the app, downloads the apk to local storage and
 * prompts the user to install it. start() runs a worker thread that calls initialPath, getAppInfo,
 * checkUpdate and downloadApkFile in that order. The worker posts message codes to mHandler, which
 * builds the dialogs on the thread that created this object. The worker and the dialogs share
 * mNewVersion, mUpdateDes and the progress views, and the stop flag is read and written under
 * mlockThreadFlag. initial() must be called before start(), because it picks the activity that
 * hosts the dialogs and turns manual mode on or off.
 */
package com.zalsabex.wanghuimeeting.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.R;
import com.base.include.WHProductInfo;
import com.base.msfoundation.WHGlobalFunc;
import com.base.util.ResValue;
import com.zalsabex.wanghuimeeting.application.MeetingRoomApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WHAppUpdate {

	/**
	 * Message codes for mHandler. The worker thread posts them, and handleMessage acts on them on
	 * the Looper thread of whichever thread constructed this object.
	 */
	private static final int Show_Progress_Remind_Dialog = 1;//显示进度条对话框
	private static final int Show_Install_Remind_Dialog = 2;//显示安装对话框
	private static final int Show_Download_Progress = 3;//显示下载进度
	private static final int Show_Download_Failed = 4;//显示下载失败
	
	private static final String Update_Info_File = "appinfo.txt";	//更新说明文件
	/**
	 * The info file holds two marked blocks: the first contains the integer version code and the
	 * second contains the update description.
	 */
	private static final String SplitStartSub = "<split version>";	//分离子起始串
	private static final String SplitEndSub = "</split version>";	//分离子终止串
	/**
	 * Each server root gets this suffix, then the product sub-path and the apk name appended to
	 * form a download URL.
	 */
	private static final String Download_Sub_Path = "soft/android/download/";//下载子路径
	private static final String Update_Sub__Path = "soft/android/update/";	//更新升级信息相对路径

	private MeetingRoomApplication mApp = null;
	/**
	 * While this is non-null, start() returns at once. The worker never clears it when it
	 * finishes, so a second check needs stop() to be called first.
	 */
	private Thread mUpdateThread = null;		//版本更新线程
	private int mActivityType = 0;//父界面对应值
	/**
	 * When false, the progress dialog, progress updates and result messages are not posted. The
	 * install prompt is still shown.
	 */
	private boolean mManualUpdate = false;	//是否为手动检查更新
	/**
	 * Read only between chunks inside downloadFileOnHttp. When it is true, the transfer ends with
	 * -4514.
	 */
	private boolean mbThreadStop = false;	//是否退出线程
	private ReentrantLock mlockThreadFlag = new ReentrantLock();//线程锁
	
	/**
	 * Stays -1 until getAppInfo parses a version. It is also written into the local info file so
	 * that an apk on disk can be matched to its version.
	 */
	private int mNewVersion = -1;	//apk新版本号
	private String mUpdateDes = "";	//更新说明
	
	private ProgressBar mProgressBar = null;//进度条
	private AlertDialog mProgressDialog	= null;//进度条对话框
	private TextView mTV_Progress = null;//显示当前下载进度
	
	/**
	 * initialPath appends one entry per valid server root to both lists, in the same order. The
	 * entries are tried in that order.
	 */
	private ArrayList<String>mArrayUpdateAppInfoPath = new ArrayList<String>();//获取软件版本信息路径列表
	private ArrayList<String> mArrayDownloadAppPath = new ArrayList<String>();	//获取软件下载路径列表
	private String mLocalApkPath = "";	//本地版本路径
	private String mLocalApkInfoPath = "";	//本地apk版本信息路径
	private String mLocalAppInfoTempPath="";//本地临时存放版本信息文件路径
	
	public WHAppUpdate(MeetingRoomApplication app)
	{
		mApp = app;
	}
	
	/**
	 * itypeActivity is the key passed to mApp.getActivity whenever a dialog or the installer needs
	 * an Activity.
	 */
	public void initial(int itypeActivity,boolean manualUpdate)
	{
		mActivityType = itypeActivity;
		mManualUpdate = manualUpdate;
	}
	
	/**
	 * ReentrantLock allows start() to call this while it already holds the same lock.
	 */
	private void setThreadStopFlag(boolean stop)
	{
		mlockThreadFlag.lock();
		try {
			mbThreadStop = stop;
		} finally {
			mlockThreadFlag.unlock();
		}
	}
	
	private boolean getThreadStopFlag()
	{
		boolean stop = false;
		mlockThreadFlag.lock();
		try {
			stop = mbThreadStop;
		} finally {
			mlockThreadFlag.unlock();
		}
		return stop;
	}
	
	/**
	 * Drops the thread reference without joining or interrupting it. The worker notices the flag
	 * only at its next chunk read.
	 */
	public void stop()
	{
		mlockThreadFlag.lock();
		try {
			mbThreadStop = true;
			if(mUpdateThread!=null)
			{
				mUpdateThread = null;
			}
		} finally {
			mlockThreadFlag.unlock();
		}
	}
	
	public void start()
	{
		try {
		mlockThreadFlag.lock();
		try {
			if(mUpdateThread!=null)
			{
				return;
			}
			// Clears any earlier stop request so that the new run's downloads are not cut off at
			// the first chunk.
			setThreadStopFlag(false);
			mUpdateThread = new Thread(new Runnable(){

				@Override
				public void run() {
					try {
						initialPath();//获取数据路径
						boolean bGetUpInfo = getAppInfo();
						if(bGetUpInfo){
							if(checkUpdate(mNewVersion))//检查是否需要升级
							{
								// The install prompt is posted even in automatic mode. A failed
								// apk download posts no message.
								if(downloadApkFile())
								{
									mHandler.sendEmptyMessage(Show_Install_Remind_Dialog);
								}
							}else{ //显示已经是最新版本
								showUpdateMessage(ResValue.getString(R.string.whappupdate_already_head_version));
							}
						}else{//显示下载失败
							showUpdateMessage(ResValue.getString(R.string.whappupdate_download_failed));
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			mUpdateThread.start();
		} finally {
			mlockThreadFlag.unlock();
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Splits the product's root path list on ';'. Blank entries and entries that fail
	 * Patterns.WEB_URL are skipped.
	 */
	private void initialPath()
	{
		String sProductUrl = WHProductInfo.getDownloadUpdateRootPath(0);
		if(sProductUrl!=null && !sProductUrl.isEmpty())
		{
			String[] getUrls = sProductUrl.split(";");
			for(int iGet=0; iGet<getUrls.length; ++iGet)
			{
				String curUrl = getUrls[iGet].trim();
				if(curUrl!=null && !curUrl.isEmpty())
				{
					if(!Patterns.WEB_URL.matcher(curUrl).matches())
					{
						continue;
					}
					String newUrl = String.format("%s", curUrl);//检查url路径后是否存在斜杠'/'
					if(!curUrl.contains("http://") && !curUrl.contains("https://"))//是否包含协议标志
					{
						newUrl ="http://"+newUrl;
					}
					// The trailing slash ensures the sub-path is joined to the root rather than
					// fused onto it, giving root + "/" + Download_Sub_Path + sub path + "/" + apk
					// name.
					if(newUrl.charAt(newUrl.length()-1)!='/')
					{
						newUrl+="/";
					}
					mArrayDownloadAppPath.add(
							String.format("%s%s%s/%s",
									newUrl,Download_Sub_Path,
									WHProductInfo.getDownloadUpdateSubPath(0),WHProductInfo.getApkName(0)));
					
					mArrayUpdateAppInfoPath.add(
							String.format("%s%s%s/%s",
									newUrl,Update_Sub__Path,
									WHProductInfo.getDownloadUpdateSubPath(0),Update_Info_File));
				}
				
			}
		}
		// The apk and its version tag file live under the product root's "update" folder. The
		// fetched info file goes in "update/temp".
		mLocalApkPath = WHGlobalFunc.getFilePath(WHProductInfo.getFileRootPath(0)+"/update",WHProductInfo.getApkName(0));
		mLocalApkInfoPath = WHGlobalFunc.getFilePath(WHProductInfo.getFileRootPath(0)+"/update","apkinfo.txt");
		mLocalAppInfoTempPath = WHGlobalFunc.getFilePath(WHProductInfo.getFileRootPath(0)+"/update/temp","appinfo.txt");
	}
	
	/**
	 * 获取升级更新信息
	 * @return 
	 * 	true:获取成功
	 *	false:获取失败
	 * */
	private boolean getAppInfo()
	{
		boolean bGet=false;
		try {
			// The temp file is recreated empty on each call so that content from a previous check
			// is not parsed again.
			File fileAppInfoTemp = new File(mLocalAppInfoTempPath);
			if(fileAppInfoTemp.exists())
			{
				fileAppInfoTemp.delete();
			}
			WHGlobalFunc.createPath(mLocalAppInfoTempPath.substring(0, mLocalAppInfoTempPath.lastIndexOf('/'))); 
			fileAppInfoTemp.createNewFile();
			
			for(int i=0; i<mArrayUpdateAppInfoPath.size(); ++i)
			{
				String strUrl = mArrayUpdateAppInfoPath.get(i);
				// No version tag file, offset 0, end -1 (no range check), no progress, whole file.
				int ret = downloadFileOnHttp(strUrl, fileAppInfoTemp, null, 0, -1,false,true);
				if(ret == 0)//下载成功
				{
					// Builds the text by converting each 1024-byte buffer to a String.
					byte[]bufTmp = new byte[1024];
					String strInfo = "";
					FileInputStream fInStreamTmp = new FileInputStream(fileAppInfoTemp);
					while(fInStreamTmp.read(bufTmp)>0)
					{				
						strInfo+= new String(bufTmp);
					}
					if(strInfo==null)
					{
						return false;
					}
					if(strInfo.isEmpty())
					{
						return false;
					}
					// Example: "<split version>12</split version><split version>Fixes</split
					// version>". The start marker is 15 chars long, so the version is the
					// substring from 15 to 17, "12". The description search begins at 17+16=33,
					// where the second block starts, and yields "Fixes".
					if(strInfo.contains(SplitStartSub)
							&& strInfo.contains(SplitEndSub))//获取apk的版本信息
					{
						int startindexVersion = strInfo.indexOf(SplitStartSub);
						int endindexVersion = strInfo.indexOf(SplitEndSub, startindexVersion+SplitStartSub.length());
						if(startindexVersion>=0 && endindexVersion>startindexVersion)
						{
							// A non-numeric version throws NumberFormatException. The outer catch
							// then returns false without trying the remaining servers.
							mNewVersion = Integer.valueOf(strInfo.substring(startindexVersion+SplitStartSub.length(), endindexVersion));
						}
						
						int startindexDes = strInfo.indexOf(SplitStartSub, endindexVersion+SplitEndSub.length());
						int endindexDes = strInfo.indexOf(SplitEndSub, startindexDes);
						if(startindexDes>0 && endindexDes>startindexDes)
						{
							mUpdateDes = strInfo.substring(startindexDes+SplitStartSub.length(), endindexDes);
						}
					}else{
						// A file that lacks either marker is treated as a bad response, and the
						// next server is tried.
						continue;
					}
					if(mNewVersion!=-1)
					{
						bGet = true;
					}
					// The first file with markers ends the search. If no version was parsed from
					// it, the method returns false.
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bGet;
	}
	/**
	 * 获取文件输入流通过httpURLConnection
	 * @param url:url路径
	 * @param fileSave:要存储的文件
	 * @param startOffset:开始偏移量
	 * @param endOffset:结束偏移量
	 * @param showProgress 是否显示进度条
	 * @param downAll 是否为整体，不是则为分步下载
	 * @return
	 * 0:成功
	 * -5536:非法文件
	 * -5510:非法偏移
	 * -4514:退出标志 
	 * -4515:404错误，未找到
	 * */

	private int downloadFileOnHttp(String url,File fileSave,File fileApkInfo,long startOffset,long endOffset,boolean showProgress,boolean downAll)
	{
		int iRet = 0;
		Log.e("url", url);

		RandomAccessFile raFileSave = null;
		boolean hRandomSave =false;
		InputStream inStream = null;
		boolean hInputStream =false;
		HttpURLConnection urlConnection = null;
		boolean hUrlConn = false;
		
		// The range is checked only when both offsets are given. endOffset plays no other part,
		// because the read loop runs until the stream ends.
		if(startOffset != -1 && endOffset != -1 && endOffset < startOffset){
			iRet = -5510;
		}else{
			try {
				urlConnection = getUrlConnection(url);//连接网络
				if(urlConnection == null){
					iRet = -5536;
				}else{
					hUrlConn = true;
					urlConnection.setRequestMethod("GET");
					int code = urlConnection.getResponseCode();//获取http请求状态码
					// Only 404 is singled out, so the caller can try another server. For other
					// error statuses, getInputStream throws, which gives -5536.
					if(404 == code)//服务器找不到网页
					{
						iRet = -4515;
					}else{
						inStream = urlConnection.getInputStream();//获得输入流
						hInputStream = inStream != null;
						// No Range header is sent, so the server returns the whole file. Skipping
						// startOffset bytes drops the part already on disk, and seek(startOffset)
						// below writes the rest right after it.
						inStream.skip(startOffset);
						if(inStream == null){
							iRet = -5536;
						}else{
							raFileSave = new RandomAccessFile(fileSave,"rw");//所要存储文件的访问形式
							if(raFileSave == null){
								iRet = -5536;
							}else{
								hRandomSave = true;
								raFileSave.seek(startOffset);//类似文件指针开始
								
								long offset = startOffset;//偏移量=开始偏移量
								byte[] buf = new byte[1024];
								int readCount=0;//读取次数
								while(true)
								{
									int len = inStream.read(buf,0,1024);
									if(len <=0){
										//成功
										iRet = 0;
										break;
									}else{
										if(getThreadStopFlag()){
											iRet = -4514;
											break;
										}else{
											raFileSave.write(buf, 0, len);
											// Tagging happens on the first written chunk so that a
											// partial apk on disk is marked with mNewVersion,
											// which getLocalApkLength later compares.
											if(readCount==0 && fileApkInfo!=null)//第一次写入数据时记录版本信息
											{
												//写入版本信息
												FileOutputStream foApkInfo = new FileOutputStream(fileApkInfo);
												if(foApkInfo!=null)
												{
													String strTmp = String.format("%d", mNewVersion);
													foApkInfo.write(strTmp.getBytes());
													foApkInfo.close();
												}
											}
											readCount++;
											
											if(showProgress){//显示进度
												// offset starts at startOffset, so progress counts
												// total file bytes and matches the progress bar
												// maximum, which is the full length.
												offset+=len;
												showProgressMessage((int)offset);
											}
										}
									}
								}
							}
						}
					}
					
				}
			} catch (Exception e) {
				// Timeouts, I/O errors and HTTP error streams all map to -5536.
				iRet = -5536;
				e.printStackTrace();
			}finally
			{
				try {
					// The h-flags record which resources were actually opened, so only those are
					// closed, in the reverse order of opening.
					if(hRandomSave){
						raFileSave.close();
						raFileSave = null;
						hRandomSave = false;
					}
					if(hInputStream){
						inStream.close();
						inStream = null;
						hInputStream = false;
					}
					if(hUrlConn){
						urlConnection.disconnect();
						urlConnection = null;
						hUrlConn = false;
					}
				} 
				catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return iRet;
	}
	
	/**
	 * Returns null for a null or malformed url, or for one with no path part, such as a bare host.
	 * Connect and read each time out after 2 seconds.
	 */
	private HttpURLConnection getUrlConnection(String url)
	{
		HttpURLConnection urlConnection = null;
		try {
			if(url == null){
			}else{
				URL urlConn = new URL(url);
				String strFile = urlConn.getFile();
				if(strFile==null || strFile.isEmpty()){
				}else{
					urlConnection = (HttpURLConnection)urlConn.openConnection();
					urlConnection.setConnectTimeout(2000);
					urlConnection.setReadTimeout(2000);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			urlConnection = null;
		}
		return urlConnection;
	}

	@SuppressWarnings("unused")
	private int getUrlFileLength(String url)
	{
		int iLen = -1;
		try {
			HttpURLConnection urlConnection = getUrlConnection(url);
			if(urlConnection != null)
			{
				// Asking for identity encoding makes the reported length the uncompressed byte
				// count. The length is -1 when the server does not send one.
				urlConnection.setRequestProperty("Accept-Encoding","identity");
				iLen = urlConnection.getContentLength();
				urlConnection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			iLen = -1;
		}
		return iLen;
	}
	
	private boolean downloadApkFile()
	{
		boolean bRet = false;
		boolean bProgressShown = false;//是否已发送进度条对话框消息
		try {
			File fileLocalApkInfo = new File(mLocalApkInfoPath);
			if(fileLocalApkInfo == null)
				return bRet;
			File fileLocalApk = new File(mLocalApkPath);
			if(fileLocalApk  == null)
				return bRet;
			
			// The result is positive only when the tag file's version equals mNewVersion and the
			// apk exists. It is 0 for an empty apk and -1 otherwise.
			long curLen = getLocalApkLength();//获取本地最新下载成功文件长度
			// An untagged, mismatched or empty apk is discarded together with its tag, so the
			// download starts from a clean state.
			if(curLen == 0 || curLen == -1)//新的或者新的版本字节长度-1，不可用
			{
				if(fileLocalApkInfo.exists())
				{
					fileLocalApkInfo.delete();
				}
				if(fileLocalApk.exists())
				{
					fileLocalApk.delete();
				}
			}
			if(!fileLocalApkInfo.exists())
			{
				WHGlobalFunc.createPath(mLocalApkInfoPath.substring(0, mLocalApkInfoPath.lastIndexOf('/')));
				fileLocalApkInfo.createNewFile();
			}
			if(!fileLocalApk.exists())
			{
				WHGlobalFunc.createPath(mLocalApkPath.substring(0, mLocalApkPath.lastIndexOf('/')));
				fileLocalApk.createNewFile();
			}
			for(int i=0; i< mArrayDownloadAppPath.size(); ++i)
			{
				String strDlPath = mArrayDownloadAppPath.get(i);
				long newApkLen = getNewApkLength(strDlPath);//获取获取最新的文件长度
				// When the local file already has the server's length for this version, the
				// download is treated as complete and nothing is fetched.
				if(curLen > 0 && curLen == newApkLen)
				{
					return true;
				}
				// -1 means an error, a non-200 status or an unknown length, and the next server is
				// tried.
				if(-1 != newApkLen)//字节存在
				{
					if(0 == newApkLen)//字节非法,下载失败
					{
						return bRet;
					}
					// The apk file always exists here, so it is emptied, and fileLocalApk.length()
					// below passes offset 0.
					if(fileLocalApk.exists())
					{
						fileLocalApk.delete();
						fileLocalApk.createNewFile();
					}
					// bProgressShown ensures the progress dialog is requested at most once, even
					// if several servers are tried.
					if(mManualUpdate && !bProgressShown)//手动检查更新时显示进度条对话框
					{
						bProgressShown = true;
						Message msgDialog = new Message();
						msgDialog.what = Show_Progress_Remind_Dialog;
						msgDialog.arg1 = (int)newApkLen;
						mHandler.sendMessage(msgDialog);
					}
					int errcode = downloadFileOnHttp(strDlPath, fileLocalApk,fileLocalApkInfo, fileLocalApk.length(), newApkLen,true,false);
					// A 404 moves on to the next server. Success or any other error ends the loop.
					if(errcode != -4515){//服务器未找到请求的资源404
						if(0 == errcode){//下载成功
							bRet = true;
						}
						break;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
		return bRet;
	}
	private long getLocalApkLength()
	{
		long apkLen = -1;
		try {
			File fileApkInfo = new File(mLocalApkInfoPath);
			if(fileApkInfo.exists())
			{
				//获取版本信息
				FileInputStream fis = new FileInputStream(fileApkInfo);
				// available() is used as the size of the whole small tag file, which holds only
				// the version digits.
				byte[] tempBytes = new byte[fis.available()];
				fis.read(tempBytes);
				String apkVersion = new String(tempBytes);
				apkVersion = apkVersion.trim();
				if(apkVersion!=null && !apkVersion.isEmpty())
				{
					if(Integer.valueOf(apkVersion) == mNewVersion)
					{
						File apkFile = new File(mLocalApkPath);
						if(apkFile.exists())
						{
							apkLen = apkFile.length();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			apkLen=-1;
		}
		return apkLen;
	}
	/**
	 * Sends a full GET and reads only the Content-Length of a 200 response. A negative value from
	 * getContentLength means the length is unknown.
	 */
	private long getNewApkLength(String url)
	{
		long newApkLen = -1;//最新版本大小
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet hGet = new HttpGet(url);
			HttpResponse hResponse = httpClient.execute(hGet);
			int code = hResponse.getStatusLine().getStatusCode();//get http请求状态码
			if(200 == code){//正常网络访问状态值
				HttpEntity hEntity = (HttpEntity)hResponse.getEntity();
				newApkLen = hEntity.getContentLength();
			}
		} catch (Exception e) {
			e.printStackTrace();
			newApkLen=-1;
		}
		return newApkLen;
	}
	
	/**
	 * 显示下载进度条对话框
	 * @param maxProgress
	 * */
	private void showProgressDialog(int maxProgress)
	{
		Activity mainActivity = mApp.getActivity(mActivityType);
		if(mainActivity==null)
		{
			return;
		}
		LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout)  inflater.inflate(com.wh2007.whmeeting.R.layout.dialog_updateprogress, null);
		mProgressDialog = new AlertDialog.Builder(mainActivity).create();
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setView(layout);
		mProgressDialog.show();
		
		Window dialogWindow = mProgressDialog.getWindow();
		WindowManager.LayoutParams lP = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		
		WindowManager m = mainActivity.getWindowManager();
		Display d = m.getDefaultDisplay();
		lP.width = (int) (d.getWidth() * 0.90);
		lP.height = (int) (d.getHeight() * 0.30);
		dialogWindow.setAttributes(lP);
		// setContentView after show() replaces the window content, so the views are looked up
		// through dialogWindow.
		dialogWindow.setContentView(com.wh2007.whmeeting.R.layout.dialog_updateprogress);
		
		TextView tv_download = (TextView)dialogWindow.findViewById(com.wh2007.whmeeting.R.id.tv_progresstitle);
		tv_download.setText(ResValue.getString(R.string.whappupdate_current_download_progress));
		
		mTV_Progress = (TextView)dialogWindow.findViewById(com.wh2007.whmeeting.R.id.tv_progress);
		
		mProgressBar = (ProgressBar)dialogWindow.findViewById(com.wh2007.whmeeting.R.id.pb_download);
		// A non-positive maximum leaves the ProgressBar's default maximum of 100.
		if(maxProgress>0)
		{
			mProgressBar.setMax(maxProgress);
		}
	}
	
	/**
	 * Launches the package installer from a file Uri, but only when isSignedAsInstalledApp accepts
	 * the file.
	 */
	private void installApp(){//安装程序
		File file = new File(mLocalApkPath);  
		if(file.exists() && isSignedAsInstalledApp(file)){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			mApp.getActivity(mActivityType).startActivity(intent);
		}
	}
	
	/**
	 * Accepts the archive only if it has the running app's package name and a non-empty signature
	 * array equal, element by element and in order, to the installed one. Any lookup failure gives
	 * false.
	 */
	private boolean isSignedAsInstalledApp(File apkFile)
	{
		try {
			PackageManager pm = mApp.getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installedInfo = pm.getPackageInfo(mApp.getPackageName(), PackageManager.GET_SIGNATURES);
			if(archiveInfo == null || installedInfo == null
					|| !mApp.getPackageName().equals(archiveInfo.packageName)
					|| archiveInfo.signatures == null || archiveInfo.signatures.length == 0)
			{
				return false;
			}
			return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 显示更新安装对话框
	 * */
	private void installRemindDialog(){
		Activity mainForm = mApp.getActivity(mActivityType);
		if(mainForm!=null)
		{
			LayoutInflater inflater = (LayoutInflater) mainForm.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout)  inflater.inflate(com.wh2007.whmeeting.R.layout.dialog_editpassword, null);
			final AlertDialog customDialog = new AlertDialog.Builder(mainForm).create();
			customDialog.setCanceledOnTouchOutside(false);
			customDialog.setView(layout);
			customDialog.show();
			
			Window dialogWindow = customDialog.getWindow();
			WindowManager.LayoutParams lP = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			
			WindowManager m = (WindowManager) mApp.getApplicationContext().getSystemService(Context.WINDOW_SERVICE); 
			Display d = m.getDefaultDisplay();
			lP.width = (int) (d.getWidth() * 0.9); 
			lP.height = (int) (d.getHeight() * 0.3);
			dialogWindow.setAttributes(lP);
			dialogWindow.setContentView(com.wh2007.whmeeting.R.layout.dialog_editpassword);
			
			TextView tv_title = (TextView)dialogWindow.findViewById(com.wh2007.whmeeting.R.id.tv_edittitle);
			tv_title.setText(ResValue.getString(R.string.whappupdate_install_new_version));
			
			LinearLayout ll_password = (LinearLayout)dialogWindow.findViewById(com.wh2007.whmeeting.R.id.ll_password);//整个密码编辑框
			ll_password.setVisibility(View.GONE);
			
			TextView tv_message = (TextView)dialogWindow.findViewById(com.wh2007.whmeeting.R.id.tv_message);
			tv_message.setText(mUpdateDes);
			
			Button btn_dialogcommit = (Button)dialogWindow.findViewById(com.wh2007.whmeeting.R.id.btn_roomdialogcommit);//确定按钮
			btn_dialogcommit.setText(ResValue.getString(R.string.whappupdate_install));
			Button btn_dialogcancle = (Button)dialogWindow.findViewById(com.wh2007.whmeeting.R.id.btn_roomdialogcancle);//取消按钮
			
			btn_dialogcommit.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// installApp runs on a new thread, and the dialog is dismissed right away
					// without waiting for it.
					new Thread(
					new Runnable(){

						@Override
						public void run() {
							try{
								installApp();
							}catch (Exception e) {
								e.printStackTrace();
							}
						}	
					}).start();
					customDialog.dismiss();
				}	
			});
			btn_dialogcancle.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						customDialog.dismiss();
				}	
			});
		}
	}
	
	/**
	 * 更新提醒对话框
	 * */
	private void updateRemindDialog(String text)
	{
		Activity mainForm = mApp.getActivity(mActivityType);
		if(mainForm!=null)
		{
			LayoutInflater inflater = (LayoutInflater) mainForm.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout)  inflater.inflate(com.wh2007.whmeeting.R.layout.dialog_editpassword, null);
			final AlertDialog customDialog = new AlertDialog.Builder(mainForm).create();
			customDialog.setCanceledOnTouchOutside(false);
			customDialog.setView(layout);
			customDialog.show();
			
			Window dialogWindow = customDialog.getWindow();
			WindowManager.LayoutParams lP = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			
			WindowManager m = (WindowManager) mApp.getApplicationContext().getSystemService(Context.WINDOW_SERVICE); 
			Display d = m.getDefaultDisplay();
			lP.width = (int) (d.getWidth() * 0.9); 
			lP.height = (int) (d.getHeight() * 0.3);
			dialogWindow.setAttributes(lP);
			dialogWindow.setContentView(com.wh2007.whmeeting.R.layout.dialog_editpassword);
			
			TextView tv_title = (TextView)dialogWindow.findViewById(com.wh2007.whmeeting.R.id.tv_edittitle);
			tv_title.setText(ResValue.getString(R.string.whappupdate_update));
			
			LinearLayout ll_password = (LinearLayout)dialogWindow.findViewById(com.wh2007.whmeeting.R.id.ll_password);//整个密码编辑框
			ll_password.setVisibility(View.GONE);
			
			TextView tv_message = (TextView)dialogWindow.findViewById(com.wh2007.whmeeting.R.id.tv_message);
			tv_message.setText(text);
			
			Button btn_dialogcommit = (Button)dialogWindow.findViewById(com.wh2007.whmeeting.R.id.btn_roomdialogcommit);//确定按钮
			btn_dialogcommit.setText(ResValue.getString(R.string.whappupdate_enter));
			
			btn_dialogcommit.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					customDialog.dismiss();
				}	
			});
		}
	}

	private void showProgressMessage(int progress)//发送显示下载进度消息
	{
		if(mManualUpdate)//手动点击检查更新
		{
			Message msg = new Message();
			msg.arg1 = progress;
			msg.what = Show_Download_Progress;
			mHandler.sendMessage(msg);
		}
	}
	private void showUpdateMessage(String text)//显示更新结果消息
	{
		if(mManualUpdate)
		{
			Message msg = new Message();
			// Any result text, including "already latest", goes through Show_Download_Failed, so
			// it closes the progress dialog and opens updateRemindDialog.
			msg.what = Show_Download_Failed;
			msg.obj = text;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 检测是否需要更新
	 * @param newVersion 新版本
	 * @return
	 * 		allow: true
	 * 		already newest: false
	 * */
	private boolean checkUpdate(int newVersion){
		boolean bCheckUpdate = false;
		int iUseVersion = getUsedVersion();
		if(iUseVersion<newVersion && -1!=newVersion)//软件版本小于新版本,并且软件版本信息存在
		{
			bCheckUpdate = true;
		}
		return bCheckUpdate;
	}
	
	/**
	 * 获取当前软件的版本号
	 * */
	private int getUsedVersion()
	{
		int versionCode = -1;
		try {
			PackageManager packmanmager = mApp.getPackageManager();
			PackageInfo packageInfo = packmanmager.getPackageInfo(mApp.getPackageName(),0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionCode = -1;
		}
		return versionCode;
	}
	
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs WHAppUpdate.
	 * Because dialogs are built here, that thread must be the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				switch(msg.what)
				{
				case Show_Progress_Remind_Dialog:
					{
						showProgressDialog(msg.arg1);
						break;
					}
				case Show_Install_Remind_Dialog:
					{
						// Closes the progress dialog before the install prompt opens.
						if(mProgressDialog!=null)
						{
							mProgressDialog.cancel();
						}
						installRemindDialog();
						break;
					}
				case Show_Download_Progress:
					if(msg!=null)
					{
						if(mProgressBar!=null)
						{
							mProgressBar.setProgress(msg.arg1);
						}
						if(mTV_Progress!=null)
						{
							// arg1 is the byte count divided by 1024 and rounded to two decimals.
							// For example, arg1 1536 gives 1.5 and shows "1.5M".
							mTV_Progress.setText(ResValue.getString(R.string.whappupdate_current_progress) // 当前下载进度
									+ (double)Math.round(((float)(msg.arg1)/1024)*100)/100+"M"); // 单位M
						}
					}
					break;
				case Show_Download_Failed:
					if(mProgressDialog!=null)
					{
						mProgressDialog.cancel();
					}
					updateRemindDialog((String)(msg.obj));
					break;
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};
}
