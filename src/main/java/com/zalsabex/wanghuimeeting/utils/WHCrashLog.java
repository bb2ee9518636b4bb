/*
 * Catches uncaught exceptions across the app, queues them, and has a background thread write each
 * one with device details to a timestamped text file before ending the process. init must run
 * first: it saves the previous default handler, installs this one, resolves the log folder and
 * starts the worker. uncaughtException records the crashing thread in mCatches and appends the
 * throwable to mThrowables. The worker drains that queue, rebuilds mInfos, writes the file, then
 * routes the throwable through mHandler to the saved default handler. Each shared collection has
 * its own lock.
 */
package com.zalsabex.wanghuimeeting.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.base.include.WHProductInfo;
import com.base.msfoundation.WHGlobalFunc;
import com.base.msfoundation.WHLog;
import com.zalsabex.wanghuimeeting.application.MeetingRoomApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Crash 日志收集类
 */
public class WHCrashLog implements Thread.UncaughtExceptionHandler{
    public static final String TAG = "WHCrashLog";

    /**
     * Declared volatile so the double-checked locking in getInstance lets other threads see a
     * fully built instance.
     */
    private volatile static WHCrashLog mInstance = null;
    private MeetingRoomApplication context ;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    /**
     * An empty string means no usable folder yet; writeCrashInfoToFile retries iniPath in that
     * case.
     */
    private static String mLocalFileUrl=""; /**< 本地存放日志的文件夹 */
    /**
     * FIFO queue guarded by mLockThrowable: handleException appends, and the worker removes from
     * the front.
     */
    private LinkedList<Throwable> mThrowables = new LinkedList<Throwable>();
    /** 用来存储设备信息 */
    private Map<String, String> mInfos = new HashMap<String, String>();
    /**
     * Maps each reported throwable to the thread that threw it, so the worker can tell when
     * mHandler's own thread crashed and the default handler receives the original thread; guarded
     * by mLockCatches.
     */
    private Map<Throwable, Thread> mCatches = new HashMap<Throwable, Thread>();
    /** 用于格式化崩溃时间 */
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * One lock per shared collection: mLockInfos for mInfos, mLockThrowable for mThrowables,
     * mLockCatches for mCatches.
     */
    private ReentrantLock mLockInfos = new ReentrantLock();
    private ReentrantLock mLockThrowable = new ReentrantLock();
    private ReentrantLock mLockCatches = new ReentrantLock();

    /** 此异常处理类的线程对象 */
    private Thread mThread = null;

    /** 是否多线程需要结束 */
    private boolean mNeedFinish = false;

    private WHCrashLog (){
    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from creating two instances.
     */
    public static WHCrashLog getInstance() {
        if (mInstance == null) {
            synchronized (WHCrashLog.class) {
                if (mInstance == null) {
                    mInstance = new WHCrashLog();
                }
            }
        }
        return mInstance;
    }

    /**
     * 初始化
     */
    public void init(MeetingRoomApplication ctx) {
        // The previous default handler must be read before this one is installed, or it would be
        // lost and crashes could not be passed on to it.
        context = ctx;

        // 获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);

        // 初始化日志文件路径
        iniPath();

        // 启动监控线程
        startThread();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Recorded before queuing so the mapping exists by the time the worker looks it up.
        mLockCatches.lock();
        try {
            mCatches.put(ex, thread);
        } finally {
            mLockCatches.unlock();
        }

        // Returns at once; the crashing thread does not wait for the file to be written.
        handleException(ex);
    }

    /**
     * 将异常加入待处理队列, 由监控线程写入日志.
     *
     * @param ex
     * @return ex 为 null 时返回 true, 否则返回 false.
     */
    private boolean handleException(Throwable ex) {
        // A null throwable queues nothing and is reported as true.
        if (ex == null) {
            return true;
        }

        mLockThrowable.lock();

        try {
            mThrowables.add(ex);
        } finally {
            mLockThrowable.unlock();
        }

        return false;
    }

    /**
     * 初始化日志文件路径
     */
    private void iniPath() {
        // Example: if getSDPath returns "/sdcard", a slash is added and the folder becomes
        // "/sdcard/" + getFileRootPath(0) + "/log/crash/". When the SD path is null or creating
        // the folder fails, mLocalFileUrl keeps its previous value.
        String strRootUrl = WHGlobalFunc.getSDPath();

        if (strRootUrl != null) {
            if (strRootUrl.charAt(strRootUrl.length() - 1) != '/') {
                strRootUrl += "/";
            }

            // 拼根路径，格式如 "/sdcard/<root>/log/crash/"
            strRootUrl = strRootUrl + WHProductInfo.getFileRootPath(0) + "/log/crash/";

            if (false == WHGlobalFunc.isPathExists(strRootUrl)) {
                if (WHGlobalFunc.createPath(strRootUrl)) {
                    mLocalFileUrl = strRootUrl;
                }
            } else {
                mLocalFileUrl = strRootUrl;
            }
        }
    }

    /**
     * 开始监控线程
     */
    private void startThread() {
        if (null == mThread) {
            // The worker exits only once stopWHCrashLog has set the flag and the queue is empty,
            // so crashes queued before a stop request are still written.
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            Throwable th = null;

                            mLockThrowable.lock();

                            try {
                                if (mNeedFinish && mThrowables.size() == 0)
                                    break;

                                if (mThrowables.size() > 0)
                                    th = mThrowables.removeFirst();
                            } finally {
                                mLockThrowable.unlock();
                            }

                            // When nothing is queued, it polls again after 30 ms instead of
                            // blocking, and the lock is released before sleeping.
                            if (null == th) {
                                Thread.sleep(30l);
                                continue;
                            }

                            // 收集设备参数信息
                            collectDeviceInfo(context);
                            // 保存日志文件
                            writeCrashInfoToFile(th);

                            Message message = mHandler.obtainMessage();
                            message.obj = th;
                            boolean looperThreadCrashed;
                            mLockCatches.lock();
                            try {
                                // mHandler belongs to the looper of the thread that built this
                                // instance. If that thread is the one that crashed, its queue
                                // cannot run a posted message, so the message is handled directly
                                // on this worker.
                                looperThreadCrashed = mCatches.get(th) == mHandler.getLooper().getThread();
                            } finally {
                                mLockCatches.unlock();
                            }
                            if (looperThreadCrashed) {
                                mHandler.handleMessage(message);
                            } else {
                                mHandler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            // A failure while handling one throwable is printed, and the loop
                            // continues with the next.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        mThread.start();
        mNeedFinish = false;
    }

    /**
     * Only sets the flag; the worker stops after it drains the queue.
     */
    public void stopWHCrashLog() {
        mNeedFinish = true;
    }

    /**
     * 收集设备参数信息
     *
     * @param ctx
     */
    public void collectDeviceInfo(Context ctx) {
        // Rebuilds mInfos on each crash: the map is cleared and refilled with version name,
        // version code and crash time, then every declared field of Build is added by reflection.
        // If the package lookup fails, nothing is cleared, so entries from an earlier crash
        // remain.
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String strVerName = pi.versionName == null ? "null" : pi.versionName;
                String strVerCode = "" + pi.versionCode;

                mLockInfos.lock();

                try {
                    if (null == mInfos) {
                        mInfos = new HashMap<String, String>();
                    }

                    if (!mInfos.isEmpty()) {
                        mInfos.clear();
                    }

                    mInfos.put("versionName", strVerName);
                    mInfos.put("versionCode", strVerCode);
                    mInfos.put("crashTime", formatter.format(new Date()));
                } finally {
                    mLockInfos.unlock();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "an error occured when collect package info", e);
        }

        Field[] fields = Build.class.getDeclaredFields();
        mLockInfos.lock();
        try {
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    // field.get(null) reads static fields; a non-static field or a null value
                    // throws here, and that field is logged and skipped without stopping the loop.
                    mInfos.put(field.getName(), field.get(null).toString());
                    Log.d(TAG, field.getName() + " : " + field.get(null));
                } catch (Exception e) {
                    Log.e(TAG, "an error occured when collect crash info", e);
                }
            }
        } finally {
            mLockInfos.unlock();
        }
    }

    /**
     * 保存错误信息到文件中
     *
     * @param ex
     */
    private void writeCrashInfoToFile(Throwable ex) {
        // The file holds one key=value line per mInfos entry, followed by the stack trace of ex
        // and then of each cause in turn.
        StringBuffer sb = new StringBuffer();

        mLockInfos.lock();
        try {
            for (Map.Entry<String, String> entry : mInfos.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                sb.append(key + "=" + value + "\n");
            }
        } finally {
            mLockInfos.unlock();
        }

        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);

        // Nothing is written when external storage is not mounted. If the folder is still unset
        // after retrying iniPath, the file name has no parent, and writeLog returns without
        // writing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (null == mLocalFileUrl || mLocalFileUrl.isEmpty()) {
                iniPath();
            }

            writeLog(sb.toString(), mLocalFileUrl);
        }
    }

    /**
     * Returns the file name, null after an I/O error, or an empty string when the folder cannot be
     * made; only that last case returns without ending the process.
     */
    private String writeLog(String content, String path) {
        // The name is path + "crash" + the time as yyyy_MM_dd_HH-mm-ss + ".txt". A second crash in
        // the same second makes createNewFile return false, so nothing is written for it.
        String timestamp = "crash"+(new SimpleDateFormat("yyyy_MM_dd_HH-mm-ss").format(new Date()));
        String filename = path + timestamp + ".txt";
        File file = new File(filename);

        if (file.getParentFile() == null || !file.getParentFile().exists()) {
            if (file.getParentFile() == null || !file.getParentFile().mkdirs()) {
                WHLog.e(getClass().getName(), "make dirs failed!");
                return "";
            }
        }

        FileWriter fw = null;
        BufferedWriter bw = null;

        try {
            if (file.createNewFile()) {
                fw = new FileWriter(file, true);
                bw = new BufferedWriter(fw);
                bw.write(content);
                bw.newLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
            filename = null;
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }

                if (fw != null) {
                    fw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Reached whether or not the write succeeded: the application is told to exit and
                // the process is killed.
                context.exitApplication();

                // 退出程序
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }

        return filename;
    }

    /**
     * Created without a looper argument, so it is bound to the looper of the thread that built the
     * singleton. It removes the throwable's thread from mCatches and passes both to the previous
     * default handler; when none was saved, the entry stays in the map.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Throwable th = (Throwable) msg.obj;

            if (null != mDefaultHandler) {
                mLockCatches.lock();

                try {
                    mDefaultHandler.uncaughtException(mCatches.remove(th), th);
                } finally {
                    mLockCatches.unlock();
                }
            }
        }
    };
}
