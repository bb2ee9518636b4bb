/*
 * Shows one remote participant's video full-screen, taking id, index and name from the "data"
 * intent map. readyForView pins the orientation if rotation is locked, fetches the conference
 * client and reads the extras that initView and initData then use. initData binds the rotation
 * detector, adds MediaLayout surfaces and registers them with the client. A rotation change posts
 * a message whose handler builds fresh surfaces and passes them to changeVideoSurfaceView. finish
 * releases and removes the video only if it was added, and always unbinds the detector.
 */
package com.zalsabex.wanghuimeeting;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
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
import com.base.util.ResValueHelper;
import com.zalsabex.wanghuimeeting.views.MediaLayout;
import com.wh2007.bean.OnRotateChangeListener;
import com.wh2007.conferenceinterface.IConfClient;

import java.util.Map;

public class SingleViewActivity extends BaseActivity implements OnRotateChangeListener {
    private Button            mBtnBack;
    private TextView          mTvName;
    private IConfClient       mConfClient;
    /**
     * Together with index, identifies the remote stream in every IConfClient call.
     */
    private long              id;
    private byte              index;
    private SurfaceView       mSvWave;
    private SurfaceView       mSvMedia;
    private SurfaceView       mSvName;
    private String            name;
    /**
     * Set only after the video is registered, so finish skips the release when the activity closes
     * before initData.
     */
    private boolean           mIsAdd          = false;
    // 控制横竖屏
    private CusRotateDetector mDetector;
    private ImageView         mIv_Lock;
    /**
     * Read from WHProductInfo.getRotateSwitch(0); when false the lock control is hidden.
     */
    private boolean           mAllow2Rotate   = true;
    private RelativeLayout    mRl_Lock;
    private LinearLayout      mLl_Content;

    public SingleViewActivity() {
        super(7, "SingleViewActivity", com.wh2007.whmeeting.R.layout.activity_single_view);
    }

    @Override
    public void OnRotateChange(boolean bLand, int angle) {
        // The landscape flag and angle are ignored; any change just triggers a surface rebuild.
        recreateSurfaceViews();
    }

    @Override
    public void readyForView() {
        super.readyForView();
        mAllow2Rotate = WHProductInfo.getRotateSwitch(0);
        mDetector = CusRotateDetector.getInstance();
        // When the detector is locked, the orientation is pinned from the lock angle: 90 gives
        // reverse landscape, 270 gives landscape, and 0, 180 or any other value gives portrait.
        if (!mDetector.isAllow2Rotate()) {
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
        if (mConfClient == null) {
            // finish only schedules closing; this method keeps running through the extras below.
            finish();
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> param = (Map<String, Object>) getIntent().getSerializableExtra("data");
        if (param == null) {
            finish();
        } else {
            // The map values must be a Long, a Byte and a String, because these casts unbox them
            // directly.
            id = (Long) param.get("id");
            index = (Byte) param.get("index");
            name = (String) param.get("name");
        }

    }

    @Override
    protected void initView() {
        mBtnBack = (Button) findViewById(com.wh2007.whmeeting.R.id.btn_back);
        mTvName = (TextView) findViewById(com.wh2007.whmeeting.R.id.tv_name);
        // This overlay is shown with the "exiting" text once the exit countdown in the handler
        // ends.
        mRl_ShareOrBack = (RelativeLayout) findViewById(com.wh2007.whmeeting.R.id.rl_shareorback);
        mTv_ShareOrBack = (TextView) findViewById(com.wh2007.whmeeting.R.id.tv_shareorback);
        mIv_Lock = (ImageView) findViewById(com.wh2007.whmeeting.R.id.iv_lock);
        mRl_Lock = (RelativeLayout) findViewById(com.wh2007.whmeeting.R.id.rl_lock);
        mLl_Content = (LinearLayout) findViewById(com.wh2007.whmeeting.R.id.ll_content);

        if (!mAllow2Rotate) {
            mRl_Lock.setVisibility(View.GONE);
        }
        mIv_Lock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A selected icon means the orientation is locked, so a tap unlocks or locks the
                // detector and then flips the icon state.
                if (v.isSelected()) {
                    // 自动横竖屏
                    mDetector.setAllow2Rotate(true);
                } else {
                    // 锁定方向
                    mDetector.setAllow2Rotate(false);
                }
                v.setSelected(v.isSelected() ? false : true);
            }
        });
        if (!TextUtils.isEmpty(name)) {
            mTvName.setText(name);
        }
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        /*注册方向传感器*/
        mDetector.bind(this, this);
        // The detector starts from the stored lock angle, so a locked screen stays at that angle.
        mDetector.setCurrentOrientation(mDetector.getLockRotate());
        if (!mDetector.isAllow2Rotate()) {
            mIv_Lock.setSelected(true);//锁定方向
        } else {
            mIv_Lock.setSelected(false);//横竖屏自动切换
        }
        // MediaLayout provides three surfaces, one each for the audio wave, the video and the
        // name.
        MediaLayout view = new MediaLayout(this);
        mLl_Content.addView(view);
        mSvWave = view.getAudioSurfaceView();
        mSvMedia = view.getVideoSurfaceView();
        mSvName = view.getNameSurfaceView();
        // The surfaces are registered first, then browsing, the query and on-screen display are
        // enabled for the same id and index, and only then is mIsAdd set.
        mConfClient.addRemoteVideo(name, id, index, this, mSvMedia, mSvWave, mSvName, true);
        mConfClient.setVideoViewBrowse(id, index, true, false);
        mConfClient.queryVideo(id, index);
        mConfClient.setVideoViewOnScreen(id, index, true, true);
        mIsAdd = true;
    }

    /**
     * The toast and finish are posted to the UI thread, so this can be called from any thread; it
     * ignores other users' ids.
     */
    public void userLeave(long localId) {
        if (localId == id) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SingleViewActivity.this.mApp.getApplicationContext(),
                            ResValueHelper.getAlreadyLogoutName(), Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    }

    public void recreateSurfaceViews() {
        // 重新创建视频画面
        mHandler.sendEmptyMessage(EVT_MSG_CHANGED);
    }

    @Override
    public void finish() {
        if (mIsAdd) {
            // Because of this, removeRemoteVideo receives null for the media and wave surfaces and
            // the current name surface.
            mSvMedia = null;//这里帮助释放对附近类的引用
            mSvWave = null;
            mConfClient.releaseVideo(id, index);
            mConfClient.removeRemoteVideo(id, index, this, mSvMedia, mSvWave, mSvName);
        }
        // Done for every finish, including early ones, because mDetector is assigned before any
        // finish call.
        mDetector.unbind(this, this);
        super.finish();
    }

    /**
     * Message code for a surface rebuild; it must differ from the other codes handled below (3,
     * 133 and 137).
     */
    private final static int EVT_MSG_CHANGED = 143;

    /**
     * Bound to the looper of the thread that constructs the activity.
     */
    private ExeHandler       mHandler        = new ExeHandler(Looper.myLooper()) {
                                                 @Override
                                                 public void handleMessage(Message msg) {
                                                     try {
                                                         switch (msg.what) {
                                                             case EVT_MSG_CHANGED: {
                                                                 MediaLayout view = new MediaLayout(SingleViewActivity.this);
                                                                 mSvWave = view.getAudioSurfaceView();
                                                                 mSvMedia = view.getVideoSurfaceView();
                                                                 mSvName = view.getNameSurfaceView();
                                                                 // The old layout is removed before the new one is
                                                                 // added, so only one set of surfaces exists, and the
                                                                 // client is then switched to it.
                                                                 mLl_Content.removeAllViews();
                                                                 mLl_Content.addView(view);
                                                                 mConfClient.changeVideoSurfaceView(name, id, index,
                                                                         SingleViewActivity.this, mSvMedia, mSvWave, mSvName);
                                                                 break;
                                                             }
                                                             // Exit countdown: each pass updates the dialog text
                                                             // and schedules the next one-second tick. Once the
                                                             // timer reaches -1, the dialog is closed, the
                                                             // "exiting" overlay is shown and message 3 is posted
                                                             // again after 500 ms. That later pass finds mDAExit
                                                             // null and exits the application.
                                                             case 3:
                                                                 if (mDAExit != null) {
                                                                     mDAExit.showTextView();
                                                                     mDAExit.sendMessageExit(1 * 1000L);
                                                                     if (mDAExit.getTimerExit() <= -1) {
                                                                         mDAExit.dimiss();
                                                                         mDAExit = null;
                                                                         mTv_ShareOrBack.setText(getString(R.string.act_attendee_exitting));
                                                                         mRl_ShareOrBack.setVisibility(View.VISIBLE);
                                                                         mHandler.sendEmptyMessageDelayed(3, 500L);
                                                                     }
                                                                 } else {
                                                                     mApp.exitApplication();
                                                                 }
                                                                 break;
                                                             case 133:
                                                                 SingleViewActivity.this.finish();
                                                                 break;
                                                             case 137:
                                                                 // Shows the exit dialog using arg1 and the message
                                                                 // text carried in obj.
                                                                 showAppExitDialog(msg.arg1, (String) msg.obj);
                                                                 break;
                                                         }
                                                     } catch (Exception e) {
                                                         // Any exception is printed and dropped, so one
                                                         // failing message does not crash the handler.
                                                         e.printStackTrace();
                                                     }
                                                 }
                                             };

}
