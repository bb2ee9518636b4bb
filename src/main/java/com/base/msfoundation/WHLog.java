/*
 * Writes error-level log lines to text files under external storage through one background thread.
 * writeLog queues only LogLevelError entries, and only after startWHLog has created the writer;
 * earlier calls and other levels are dropped, and the v, d, i, w and e methods do nothing. The
 * writer thread takes entries from a lock-guarded queue and appends each to a file named from the
 * entry's name and a timestamp. It keeps those streams open in a map until the queue runs empty,
 * then closes them all. stopWHLog lets the thread finish the queue and then exit.
 */
package com.base.msfoundation;

import com.base.include.WHProductInfo;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public final class WHLog 
{
	public static final int LogLevelInfo=1;
	public static final int LogLevelDebug=2;
	public static final int LogLevelWarn=3;
	public static final int LogLevelError=4;
	
	/**
	 * The log type sets how finely the file-name timestamp is cut, and so how often a new file
	 * starts.
	 */
	public static final int LogTypeNone=100;
	public static final int LogTypeMonth=102;
	public static final int LogTypeYear=101;
	public static final int LogTypeDay=103;
	public static final int LogTypeHour=104;
	
	public static void v(String tag,String...params)
	{
	}
	
	public static void d(String tag,String...params)
	{
	}
	
	
	public static void i(String tag,String...params)
	{
	}
	
	public static void w(String tag,String...params)
	{
	}
	
	public static void e(String tag,String...params)
	{
	}
	
	public static String getFormatTime(int logType)
	{
		 SimpleDateFormat sDateFormat;
	     switch(logType)
	     {
	     	case LogTypeYear:
	     		sDateFormat = new SimpleDateFormat("yyyy");
	     		break;
	     	case LogTypeMonth:
	     		sDateFormat = new SimpleDateFormat("yyyy_MM");
	     		break;
	     	case LogTypeHour:
	     		sDateFormat = new SimpleDateFormat("yyyy_MMdd_HH");
	     		break;
	     	// LogTypeDay, LogTypeNone and unknown types all fall through to one file per day.
	     	default:
				sDateFormat = new SimpleDateFormat("yyyy_MM_dd");
				break;
	     }
		String date = sDateFormat.format(new Date());
		return date;
	}

	static class WHWriteLog
	{
		/**
		 * mLockLog guards the queue, and mLockLogFile guards the stream map shared by writeLog and
		 * closeFile.
		 */
		private ReentrantLock mLockLog = new ReentrantLock();
		private ReentrantLock mLockLogFile = new ReentrantLock();
		private LinkedList<LogInfo> mListLogInfo = new LinkedList<LogInfo>();
		private HashMap<String,FileOutputStream> mMapLogFile = new HashMap<String, FileOutputStream>();
		private Thread mThread = null;
		/**
		 * Cleared by stopWHLog; the thread exits only once this is false and the queue is empty.
		 */
		private boolean mbOnWork = true;
		private String mLogPath = null;
		 
		public void startWHLog(String logPath)
		{
			if(logPath == null)
				return;
			mLogPath = logPath;
			// Only the first call starts a thread; later calls just replace the log path.
			if(mThread == null)
			{
			  mThread = new Thread(new Runnable() 
			  {
				int iCount = 0;
			  //写
			public void run()
			{
				while(true)
				{
					try
					{
						LogInfo logInfo=null;
						mLockLog.lock();
						try
						{
							// The check runs under the lock, so entries already queued are still
							// written after a stop request.
							if(!mbOnWork&&mListLogInfo.size() == 0)
								break;
							if(mListLogInfo.size()>0)
							   logInfo= mListLogInfo.removeFirst();
						}
						finally
						{
							mLockLog.unlock();
						}
						
						// An empty queue closes every open file and waits 30 ms before polling
						// again, so files are not held open while idle.
						if(logInfo == null)
						{
							iCount = 0;
							closeFile();
							Thread.sleep(30);
							continue;
						}
						writeLog(logInfo);
						// Because of the post-increment, the sleep follows the twelfth write in a
						// row, which briefly pauses the thread during bursts.
						if(iCount++>10)
						{
							iCount = 0;
							Thread.sleep(5);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				closeFile();
			}
		});
			  mThread.start();
			  mbOnWork = true;
			}
		}
		
		private void closeFile()
		{
			mLockLogFile.lock();
			try
			{
				Iterator<Map.Entry<String, FileOutputStream>> iterator = mMapLogFile.entrySet().iterator();
				while(iterator.hasNext()) 
				{
					Map.Entry<String,FileOutputStream> entry = iterator.next();
					if(entry.getValue() != null)
						entry.getValue().close();
				}
				mMapLogFile.clear();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				mLockLogFile.unlock();
			}
		}
		
		public void stopWHLog()
		{
			mbOnWork = false;
		}
		
		public void addLog(int logLevel,int logType,String file,String msg)
		{
			LogInfo loginfo = new LogInfo();
			loginfo.logLevel = logLevel;
			loginfo.logType = logType;
			// file and msg must be non-null, or the String copy throws; the static writeLog
			// catches that exception.
			loginfo.file = new String(file);
			loginfo.msg = new String(msg);
			mLockLog.lock();
			try
			{
			  mListLogInfo.add(loginfo);
			}
			finally
			{
				mLockLog.unlock();
			}
		}
		
		private void writeLog(LogInfo li)
		{
			try
			{
				String logFile = getLogFile(li.file,li.logType);
				if(logFile == null)
					return;
				
				FileOutputStream fout = null;
				mLockLogFile.lock();
				try
				{
					// Streams are cached by file name, so entries for the same file reuse one
					// append stream until closeFile runs.
					if(mMapLogFile.containsKey(logFile))
						fout = mMapLogFile.get(logFile);   //得到文件输出流 
					if(fout == null)
					{
						String path = getPath();	//得到文件所在路径
						if(!WHGlobalFunc.createPath(path))
							return;
						// The full path is the log root plus a monthly folder "yyyy_MM/" plus the
						// file name.
						String filePath =  path+logFile;
						if(!WHGlobalFunc.createFile(filePath))
							return;
						fout = new FileOutputStream(filePath,true);
						if(fout != null)
							mMapLogFile.put(logFile, fout);   //保存文件输出流
					}
				}
				finally
				{
				   mLockLogFile.unlock();
				}
				
			    if(fout != null)
			    {
			    	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String date = sDateFormat.format(new Date());
					// Each line gets a timestamp to the second and ends with CRLF; getBytes uses
					// the platform default charset.
					String msg = date + " - " + li.msg + "\r\n";
					byte[] bytes = msg.getBytes(); 
					fout.write(bytes);  
			    }
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		private String getPath()
		{
			String strPathTime = getFormatTime(LogTypeMonth);
			return mLogPath + strPathTime + '/';
		}
		
		private String getLogFile(String file,int logType)
		{
			String s = null;
			if(file == null)
			    s = null;
			else
			{
				String strFormatTime = getFormatTime(logType);
				// The name is lowercased, so "Net" with LogTypeHour becomes "net_yyyy_MMdd_HH.txt"
				// with the current hour filled in.
				s = file.toLowerCase() + '_'+ strFormatTime + ".txt";
			}
			return s;
		}
	}
	
	private static WHWriteLog mWHWriteLog = null;
	
	public static void startWHLog()
	{
		String strSDPath = WHGlobalFunc.getSDPath();
		if(strSDPath == null)
			return;
		
		// Adds a missing trailing slash before appending the product root folder and "/log/".
		if(strSDPath.charAt(strSDPath.length()-1) != '/')
			strSDPath+='/';
		String strLogPath = strSDPath + WHProductInfo.getFileRootPath(0) + "/log/";
		if(!WHGlobalFunc.isPathExists(strLogPath))
		{
			if(!WHGlobalFunc.createPath(strLogPath))
				return;
		}
		
		if(mWHWriteLog == null)
		{
			mWHWriteLog = new WHWriteLog();
			mWHWriteLog.startWHLog(strLogPath);
		}
	}
	
	public static void stopWHLog()
	{
		if(mWHWriteLog != null)
			mWHWriteLog.stopWHLog();
	}
	
	public static void writeLog(int logLevel,int logType,String file,String msg)
	{
		try
		{
			// Only errors reach the queue, and nothing is queued before startWHLog has run.
			if(logLevel == LogLevelError && mWHWriteLog != null)
			   mWHWriteLog.addLog(logLevel, logType, file, msg);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	static class LogInfo
	{
		public int logLevel;
		public int logType;
		public String file;
		public String msg;
	}  
}
