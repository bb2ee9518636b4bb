/*
 * Gives the app's screens a shared lifecycle. Each subclass passes a tag, a name and a layout, and
 * onCreate registers the activity and its cached Intent with MeetingRoomApplication under that
 * tag, then runs the init hooks in a fixed order around super.onCreate. Two lock-guarded flags,
 * one for app exit and one for being shown, decide in onStop whether to start a
 * TimerApplicationExit, and onStart cancels that timer. Exit and close requests are posted as
 * messages to ExeHandler on the creating thread, which also drives the exit dialog countdown.
 * onStart requests runtime permissions through AndPermission, and the results come back in
 * onSucceed and onFailed.
 */
package com.zalsabex.wanghuimeeting;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.msfoundation.WHLog;
import com.zalsabex.wanghuimeeting.application.DialogApplicationExit;
import com.zalsabex.wanghuimeeting.application.MeetingRoomApplication;
import com.zalsabex.wanghuimeeting.application.TimerApplicationExit;
import com.zalsabex.wanghuimeeting.include.Constant;
import com.zalsabex.wanghuimeeting.include.LocaleSet;
import com.zalsabex.wanghuimeeting.utils.LanguageUtil;
import com.zalsabex.wanghuimeeting.utils.TranslucentStatus;
import com.wh2007.whmeeting.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BaseActivity extends FragmentActivity implements Constant, RationaleListener, PermissionListener {

    /**
     * Key into the application's activity and Intent tables; onCreate registers under it and
     * onDestroy removes both entries.
     */
    protected int mTag = 0;                                                             // TAG
    protected String mActName = getClass().getName();                                   // activity name
    protected int mResID = 0;                                                           // screen resource id
    protected MeetingRoomApplication mApp = MeetingRoomApplication.getInstance();        // Application instance
    protected Intent mIntent;                                                           // Intent cache
    /**
     * Bound to the looper of the thread that constructs the activity, so messages posted by
     * exitApplication and closeActivity from other threads are handled on that thread.
     */
    protected ExeHandler mHandler = new ExeHandler(Looper.myLooper());                  // Message handle
    /**
     * Non-null only while the exit countdown dialog is up; showAppExitDialog uses it to avoid
     * opening a second dialog.
     */
    protected DialogApplicationExit mDAExit = null;                                     // exit dialog
    protected ReentrantLock mLockAppExitFlag = new ReentrantLock();
    /**
     * Set by finish so that the following onStop skips the exit timer; cleared again in onStart.
     */
    protected boolean mbAppExitFlag = false;
    /**
     * True while this screen is meant to be in front. finish and the startActivity helpers clear
     * it and onStart sets it; toastText drops toasts while it is false, and onStop starts the exit
     * timer only while it is true.
     */
    protected boolean mbActivityShowFlag = true;
    protected ReentrantLock mLockActivityShowFlag = new ReentrantLock();
    /**
     * Created in onStop and cancelled and nulled in onStart; null means no exit timer is running.
     */
    protected TimerApplicationExit mTimerApplicationExit = null;
    /**
     * When false, readyForView adds FLAG_SECURE, which blocks screenshots of this window.
     */
    protected boolean mbAllowShot=true;
    /**
     * When true, every onStart, not just the first, repeats the permission request.
     */
    protected boolean mbNeedCheckPer=true;
    /**
     * 当前语言
     */
    protected Locale mLocale;

    protected RelativeLayout mRl_ShareOrBack;                                           // Back button
    protected TextView mTv_ShareOrBack;                                                 // title text

    public BaseActivity(int tag, String name, int resID) {
        this.mTag = tag;
        this.mActName = name;
        this.mResID = resID;
    }
    /**
     * mbAllowShot must be set here because onCreate reads it in readyForView before the layout is
     * set.
     */
    public BaseActivity(int tag, String name, int resID,boolean allowshot) {
        this.mTag = tag;
        this.mActName = name;
        this.mResID = resID;
        this.mbAllowShot=allowshot;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration and the Intent lookup come first, so the hooks below can already reach this
        // activity and its Intent through mApp by tag.
        mApp.addActivity(mTag, this);
        mIntent = mApp.getIntent(mTag);
        TranslucentStatus.setTranslucentStatus(this, R.color.switchiptitle);
        // Order: status-bar color, window flags, layout, then the BeforeOnCreate hooks, all before
        // super.onCreate, so those hooks can already find views; initView, initListener, initData
        // and the AfterOnCreate hooks follow in that order.
        readyForView();
        setContentView(mResID);
        initViewBeforeOnCreate();
        initDataBeforeOnCreate();
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        initData();
        initViewAfterOnCreate();
        initDataAfterOnCreate();
    }

    /**
     * 初始化监听器（非系统的监听器）
     */
    protected void initListener() {  }

    /**
     * 请在此方法中进行 View初始化操作
     * <p>
     * initViewBeforeOnCreate=>onCreate=>
     * </p>
     *
     * @see #onCreate(Bundle)
     */
    protected void initViewBeforeOnCreate() {
    }

    /**
     * 请在此方法中进行数据初始化操作
     * <p>
     * initDataBeforeOnCreate=>onCreate=>
     * </p>
     *
     * @see #onCreate(Bundle)
     */
    protected void initDataBeforeOnCreate() {
    }

    /**
     * 请在此方法中进行数据初始化操作
     * <p>
     * initView=>initData=>initViewAfterOnCreate
     * </p>
     *
     * @see #initView()
     * @see #initData()
     */
    protected abstract void initData();

    /**
     * 请在此方法中进行 View初始化操作
     * <p>
     * initView=>initData=>initViewAfterOnCreate
     * </p>
     *
     * @see #initView()
     * @see #initData()
     */
    protected abstract void initView();

    /**
     * 请在此方法中进行 View初始化操作
     * <p>
     * initView=>initData=>initViewAfterOnCreate
     * </p>
     *
     * @see #initView()
     * @see #initData()
     */
    protected void initViewAfterOnCreate() {
    }

    /**
     * 请在此方法中进行数据初始化操作
     * <p>
     * initView=>initData=>initViewAfterOnCreate
     * </p>
     *
     * @see #initView()
     * @see #initData()
     */
    protected void initDataAfterOnCreate() {
    }

    /**
     * Can be called from any thread: it posts code 137 with the delay in arg1 and the title in
     * obj, and the handler then opens the exit dialog on its own thread.
     */
    public void exitApplication(int iDelay, String sTitle) {
        Message msg = new Message();
        msg.arg1 = iDelay;
        msg.what = 137;
        msg.obj = sTitle;
        mHandler.sendMessage(msg);
    }

    /**
     * Posts code 133 so that finish runs on the handler's thread; exitMessage goes into obj, but
     * the handler never reads it.
     */
    public void closeActivity(String exitMessage) {
        Message msgPrint = new Message();
        msgPrint.what = 133;
        msgPrint.obj = exitMessage;
        mHandler.sendMessage(msgPrint);
    }

    /**
     * Only the first call opens a dialog; later calls are ignored until the countdown ends and
     * handler case 3 sets mDAExit back to null. The dialog receives mHandler, whose case 3
     * advances the countdown.
     */
    public void showAppExitDialog(int iDelay, String sTitle) {
        if (mDAExit == null) {
            mDAExit = new DialogApplicationExit();
            mDAExit.applictionExit(iDelay, this, mApp, sTitle, mHandler);
            mDAExit.sendMessageExit(0);
        }
    }

    /**
     * Posts to the UI thread, so it can be called from any thread; it uses the application context
     * and ignores the shown flag, unlike toastText.
     */
    public void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mApp, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Finish activity
     * <pre>
     * Step1. Set the app exit flag
     * Step2. Activity is not show
     * </pre>
     */
    @Override
    public void finish() {
        // Setting the exit flag before super.finish means the onStop that follows does not start
        // the background exit timer.
        setAppExitFlag(true);
        setActivityShowFlag(false);
        super.finish();
    }

    /**
     * 修改 Activity 是否可见的标志。(是否在前台显示)
     *
     * @param b 是否可见
     */
    public void setActivityShowFlag(boolean b) {
        // Each flag has its own lock; code that reads or writes a flag directly must hold the same
        // lock, as toastText does.
        mLockActivityShowFlag.lock();
        try {
            mbActivityShowFlag = b;
        } finally {
            mLockActivityShowFlag.unlock();
        }
    }

    /**
     * 获取 Activity 是否可见的标志
     *
     * @return return true if activity is shown.
     */
    public boolean getActivityShowFlag() {
        mLockActivityShowFlag.lock();
        try {
            return mbActivityShowFlag;
        } finally {
            mLockActivityShowFlag.unlock();
        }
    }

    /**
     * Modify application exit flag
     *
     * @param b true - when app is exit
     */
    public void setAppExitFlag(boolean b) {
        mLockAppExitFlag.lock();
        try {
            mbAppExitFlag = b;
        } finally {
            mLockAppExitFlag.unlock();
        }
    }

    /**
     * Obtain the application exit flag
     *
     * @return return true if app is exit
     */
    public boolean getAppExitFlag() {
        mLockAppExitFlag.lock();
        try {
            return mbAppExitFlag;
        } finally {
            mLockAppExitFlag.unlock();
        }
    }

    /**
     * show Toast text.
     *
     * @param text text of toast.
     */
    public void toastText(String text) {
        // Holding the show-flag lock across the check and the show keeps the flag from changing in
        // between; toasts asked for while the screen is hidden are dropped.
        mLockActivityShowFlag.lock();
        try {
            if (mbActivityShowFlag) {
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
            }
        } finally {
            mLockActivityShowFlag.unlock();
        }

    }

    @Override
    protected void onStart() {
        // Coming back to the front clears the exit and hidden state and cancels any exit timer
        // started by an earlier onStop.
        setAppExitFlag(false);
        setActivityShowFlag(true);
        if (mTimerApplicationExit != null) {
            mTimerApplicationExit.cancleExitTimer();
            mTimerApplicationExit = null;
        }
        super.onStart();
        // Runs after super.onStart; the result comes back through onSucceed, onFailed or
        // showRequestPermissionRationale.
        if (mbNeedCheckPer){
            checkPermissions();
        }

    }

    @Override
    protected void onStop() {
        // The timer starts only if the screen stops while it is neither finishing nor launching a
        // screen through the helpers here. Example: finish sets the exit flag, so no timer starts;
        // startActivity clears the shown flag, so no timer starts; leaving by any other route
        // keeps both flags unchanged, so the timer starts with mActName.
        if (!getAppExitFlag()) {
            if (getActivityShowFlag()) {
                if (mTimerApplicationExit == null) {
                    mTimerApplicationExit = new TimerApplicationExit();
                    mTimerApplicationExit.runExitTimer(mApp, mActName);
                    WHLog.writeLog(2, 103, mActName,
                            "mTimerApplicationExit.runExitTimer");
                }
            }
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Errors while unregistering are printed and swallowed so that super.onDestroy still runs.
        try {
            mApp.removeActivity(mTag, this);
            if (mIntent != null) {
                mApp.removeIntent(mTag, mIntent);
            }
            WHLog.writeLog(2, 103, mActName, "onDestroy");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public void readyForView() {
        // Called from onCreate before setContentView.
        if (!mbAllowShot){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

    }

    /**
     * 切换语言
     *
     * @param language 语言标识
     */
    protected void switchLanguage(String language) {
        // 获得res资源对象
        Resources resources = getResources();
        // 获得屏幕参数：主要是分辨率，像素等。
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Maps zh_CN to LocaleSet.SIMPLE, zh_HK and zh_TW to TRADITION, en to ENGLISH, and
        // anything else to DEFAULT. The code string passed in, not the mapped locale, is saved as
        // current_language. A null language throws NullPointerException at this switch.
        switch (language) {
            case "zh_CN":
                config.locale = LocaleSet.SIMPLE;
                break;
            case "zh_HK":
            case "zh_TW":
                config.locale = LocaleSet.TRADITION;
                break;
            case "en":
                config.locale = LocaleSet.ENGLISH;
                break;
            default:
                config.locale = LocaleSet.DEFAULT;
                break;
        }
        // Only resources looked up afterwards use the new locale; views already inflated keep
        // their text.
        resources.updateConfiguration(config, dm);
        LanguageUtil.commitString("current_language", language);
    }

    /***
     * 启动Activity
     *
     * @param tag   对应TAG
     * @param clz   对应Activity
     */
    protected void startActivity(int tag, Class clz) {
        startActivity(tag, clz, null);
    }

    /***
     * 启动Activity
     *
     * @param tag   对应TAG
     * @param clz   对应Activity
     */
    protected void startActivity(int tag, Class clz, Object data) {
        // Reuses the Intent cached under tag, so extras from earlier launches remain unless
        // replaced; data must implement Serializable or the cast throws ClassCastException.
        Intent intent = obtainIntent(tag, clz);
        if (data != null) {
            intent.putExtra("data", (Serializable) data);
        }
        // Clearing the shown flag marks this launch as expected, so the onStop that follows does
        // not start the exit timer.
        setActivityShowFlag(false);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        startActivity(intent);
    }

    /***
     * 启动Activity
     *
     * @param tag         对应TAG
     * @param clz         对应Activity
     * @param requestCode 请求Code
     */
    protected void startActivityForResult(int tag, Class clz, int requestCode) {
        startActivityForResult(tag, clz, null, requestCode);
    }

    /***
     * 启动Activity
     *
     * @param tag         对应TAG
     * @param clz         对应Activity
     * @param data        附带数据
     * @param requestCode 请求Code
     */
    protected void startActivityForResult(int tag, Class clz, Object data, int requestCode) {
        // Same steps as startActivity, except the launch reports back to onActivityResult with
        // requestCode.
        Intent intent = obtainIntent(tag, clz);
        if (data != null) {
            intent.putExtra("data", (Serializable) data);
        }
        setActivityShowFlag(false);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        startActivityForResult(intent, requestCode);
    }

    /*
     * 获取Activity的Intent，如果没有则生成
     */
    protected Intent obtainIntent(int tag, Class clz) {
        // A cached Intent is reused for the tag until the onDestroy of the activity with that tag
        // removes it; clz is used only when nothing is cached yet.
        Intent intent = mApp.getIntent(tag);
        if (intent == null) {
            intent = new Intent(this, clz);
            mApp.setIntent(tag, intent);
        }
        return intent;
    }

    /**
     * get needed permissions.
     */
    private void checkPermissions() {
        // 程序的常规权限直接使用默认的，自定义的权限需要写出来。
        String[] PHONE = new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.CALL_PHONE};
        // Request permission.
        AndPermission.with(this)
                .requestCode(2007)
                .permission(Permission.STORAGE,Permission.CAMERA, Permission.LOCATION,Permission.MICROPHONE, PHONE)
                .callback(this)
                .rationale(this)
                .start();
    }

    @Override
    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
        switch (requestCode) {
            // 2007 is the request code set in checkPermissions; results for any other code are
            // ignored.
            case 2007: {
                // Successfully.
                if (AndPermission.hasPermission(this, grantedPermissions)) {
                    // Subclasses act on granted permissions by overriding onPermissionGet.
                    onPermissionGet(grantedPermissions);
                } else {
                    // Failure.
                    AndPermission.defaultSettingDialog(this, 27)
                            .setTitle(getString(com.R.string.act_base_request_pers_fialed))
                            .setMessage(getString(com.R.string.act_base_request_pers_fialed_desc_sys))
                            .setPositiveButton(getString(com.R.string.act_base_request_pers_fialed_setting))
                            .setNegativeButton(getString(com.R.string.act_base_request_pers_fialed_exit), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The negative button exits the whole application rather than
                                    // just this screen.
                                    mApp.exitApplication();
                                }
                            })
                            .show();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
        switch (requestCode) {
            // Handled the same way as onSucceed, except the failure dialog uses the non-system
            // description string.
            case 2007: {
                // Successfully.
                if (AndPermission.hasPermission(this, deniedPermissions)) {
                    onPermissionGet(deniedPermissions);
                } else {
                    // Failure.
                    AndPermission.defaultSettingDialog(this, 27)
                            .setTitle(getString(com.R.string.act_base_request_pers_fialed))
                            .setMessage(getString(com.R.string.act_base_request_pers_fialed_desc))
                            .setPositiveButton(getString(com.R.string.act_base_request_pers_fialed_setting))
                            .setNegativeButton(getString(com.R.string.act_base_request_pers_fialed_exit), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mApp.exitApplication();
                                }
                            })
                            .show();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
        // AndPermission calls this when a rationale should be shown; the dialog built from
        // rationale continues or cancels the pending request.
        AndPermission.rationaleDialog(this, rationale).show();
    }


    /**
     * Empty hook, called from onSucceed and onFailed for request 2007 when the listed permissions
     * are held.
     */
    protected void onPermissionGet(List<String> granted) {
    }

    /**
     * Runs every message on the looper captured at construction; exceptions in any case are
     * printed and swallowed, so a failing message does not stop later ones.
     */
    protected class ExeHandler extends Handler {

        ExeHandler(Looper lper) {
            super(lper);
        }

        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 133:
                        finish();
                        break;

                    case 137:
                        showAppExitDialog(msg.arg1, (String) msg.obj);
                        break;

                    // Code 3 is the countdown tick: each tick refreshes the dialog text and
                    // schedules the next tick in 1000 ms. Once getTimerExit reaches -1 or below,
                    // the dialog is dismissed and nulled, the exiting text is shown, and a tick
                    // 500 ms later finds mDAExit null and calls mApp.exitApplication.
                    case 3:
                        if (mDAExit != null) {
                            mDAExit.showTextView();
                            mDAExit.sendMessageExit(1000);

                            if (mDAExit.getTimerExit() <= -1) {
                                mDAExit.dimiss();
                                mDAExit = null;
                                // Only screens whose initView assigned both views show the exiting
                                // text; other screens skip it and still exit.
                                if (null != mRl_ShareOrBack && mTv_ShareOrBack != null) {
                                    mTv_ShareOrBack.setText(getString(com.R.string.act_attendee_exitting));
                                    mRl_ShareOrBack.setVisibility(View.VISIBLE);
                                }
                                mHandler.sendEmptyMessageDelayed(3, 500);
                            }
                        } else {
                            mApp.exitApplication();
                        }
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
