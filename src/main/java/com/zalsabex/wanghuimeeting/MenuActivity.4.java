package com.zalsabex.wanghuimeeting;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.base.include.WHVideoSize;
import com.base.include.protobuffer.Attender;
import com.base.include.protobuffer.RoomAttr;
import com.base.msfoundation.DataTypeConvert;
import com.base.msfoundation.MSProtoBuffer;
import com.base.msfoundation.WHGlobalFunc;
import com.base.msfoundation.WHLog;
import com.base.util.CusRotateDetector;
import com.base.util.ResValueHelper;
import com.base.util.SPUtil;
import com.zalsabex.wanghuimeeting.bean.ChatMsgCallback;
import com.zalsabex.wanghuimeeting.bean.ListenRadioChange;
import com.zalsabex.wanghuimeeting.bean.ListenTelephoneCallVoiceIn;
import com.zalsabex.wanghuimeeting.bean.MenuActivityCallback;
import com.zalsabex.wanghuimeeting.bean.MoreActivityCallback;
import com.zalsabex.wanghuimeeting.broadcastreceive.BluetoothPlugReceive;
import com.zalsabex.wanghuimeeting.broadcastreceive.HeadsetPlugReceive;
import com.zalsabex.wanghuimeeting.broadcastreceive.ReadPhoneCallReceive;
import com.zalsabex.wanghuimeeting.include.AttendeeIcon;
import com.zalsabex.wanghuimeeting.utils.VoiceUtils;
import com.wh2007.bean.OnRotateChangeListener;
import com.wh2007.conferenceinterface.IConfClient;
import com.wh2007.conferenceinterface.IConfManagerListener;
import com.wh2007.whmeeting.R;

/**
 * Activity that receives conference events (OnConfevent), audio-route callbacks and rotation
 * changes. It drives mVideoBrowse and mAttendeeInfo, and hands UI work to mHandler by message
 * code.
 */
public class MenuActivity extends BaseNotificationActivity implements IConfManagerListener, MenuActivityCallback,
        ListenRadioChange, ListenTelephoneCallVoiceIn, OnRotateChangeListener, ChatMsgCallback {
    private ImageView mIv_Lock;
    private long mSelfId = 0;
    private TextView mTv_Count = null;
    private CheckBox mCb_Voice = null;
    private int mCurrentMode = 1;
    private int mLastMode = 1;
    private AttendeeInfo mAttendeeInfo = new AttendeeInfo();
    private VideoBrowse mVideoBrowse = new VideoBrowse();
    private int mVideoSize = 2;

    private boolean mIs1080P = false;
    private int mFps = 11;
    private boolean mbCameraFront = true;
    private HeadsetPlugReceive mHeadSetPlugReceiver = null;
    private ReadPhoneCallReceive mReadPhoneCallReceive = null;
    private BluetoothPlugReceive mBluetoothPlugReceive = null;
    private CusRotateDetector mDetector;
    private boolean mIsActivityResult = true;

    @Override
    public void onApplicationResume() {
        // Returning to the foreground with VoiceUtils mode 2 closes the speaker.
        if (VoiceUtils.getCurrentMode() == 2) {
            closeSpeaker();
        }
    }

    /**
     * Returns true only when no share is showing yet and the client reports a nonzero sharer id
     * that resolves to an attender.
     */
    public boolean getScreenShare() {
        boolean bRet = false;
        if (null != mVideoBrowse) {
            if (!mVideoBrowse.isScreenShare()) {
                IConfClient iconfClient = mApp.getConfClient();
                if (iconfClient != null) {
                    long cid = iconfClient.getScreenShare();
                    if (cid != 0) {
                        Attender att = iconfClient.getAttenderByid(cid);
                        if (null != att) {
                            startScreenShare(cid, att.getFriendname());
                            bRet = true;
                        }
                    }
                }
            }
        }
        return bRet;
    }

    /**
     * The BluetoothPlugReceive instance is kept in the field so it can be unregistered later.
     * Calling this again replaces the reference.
     */
    public void registerBluetoothPlugReceiver() {
        mBluetoothPlugReceive = new BluetoothPlugReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(mBluetoothPlugReceive, filter);
    }

    /**
     * Listens for phone state changes through a fresh receiver stored in mReadPhoneCallReceive.
     */
    public void registerReadPhoneCallReceiver() {
        mReadPhoneCallReceive = new ReadPhoneCallReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(mReadPhoneCallReceive, intentFilter);
    }

    /**
     * Listens for headset plug events through a fresh receiver stored in mHeadSetPlugReceiver.
     */
    public void registerHeadsetPlugReceiver() {
        mHeadSetPlugReceiver = new HeadsetPlugReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(mHeadSetPlugReceiver, intentFilter);
    }

    /**
     * 自动关闭声音
     */
    @Override
    public void AutomaticllyCloseVoice() {
        // Audio items 3 and 4 are paired with status 128 and 256, and all are turned off together.
        // The checkbox changes only when a client exists.
        IConfClient iconfClient = mApp.getConfClient();
        if (iconfClient != null) {
            iconfClient.setAudioinfo(3, 0);
            iconfClient.updateUserstatus(128, 0);
            iconfClient.setAudioinfo(4, 0);
            iconfClient.updateUserstatus(256, 0);
            mCb_Voice.setChecked(false);
        }
    }

    /**
     * 自动打开声音
     */
    @Override
    public void AutomaticllyOpenVoice() {
        IConfClient iconfClient = mApp.getConfClient();
        if (iconfClient != null) {
            // Mirror of AutomaticllyCloseVoice with every value set to 1.
            iconfClient.setAudioinfo(3, 1);
            iconfClient.updateUserstatus(128, 1);
            iconfClient.setAudioinfo(4, 1);
            iconfClient.updateUserstatus(256, 1);
            mCb_Voice.setChecked(true);
        }
    }

    @Override
    public void AutomaticSwitchVoice(boolean broadcastisopen, int mode) {
        // While the broadcast is open the checkbox is always unchecked. Otherwise it is checked
        // only when the resulting mode is 0.
        if (broadcastisopen) {
            VoiceUtils.setCurrentMode(this, mode, true);
            mCb_Voice.setChecked(false);
        } else {
            VoiceUtils.setCurrentMode(this, mode, false);
            if (VoiceUtils.getCurrentMode() == 0) {
                mCb_Voice.setChecked(true);
            } else {
                mCb_Voice.setChecked(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The lock icon is selected exactly when the detector forbids
                            // rotation.
                            if (!mDetector.isAllow2Rotate()) {
                                mIv_Lock.setSelected(true);
                            } else {
                                mIv_Lock.setSelected(false);
                            }
                        }
                    });
                }
            });
        } else if (requestCode == 2) {
            if (null != data) {
                mIsActivityResult = true;
                // Missing extras fall back to 640x480.
                int width = data.getIntExtra("width", 640);
                int height = data.getIntExtra("height", 480);
                int fps = data.getIntExtra("fps", -1);
                // 1080P is captured as 720P and remembered through mIs1080P
                if (width == 1920 && height == 1080) {
                    // With 1920x1080 the flag becomes true and the size code is computed from
                    // 1280x720. Every other size clears the flag.
                    mIs1080P = true;
                    width = 1280;
                    height = 720;
                } else {
                    mIs1080P = false;
                }

                // An fps of -1 means the extra was absent, so the previous mFps (initially 11) is
                // kept.
                if (fps != -1) {
                    mFps = fps;
                }

                mVideoSize = WHVideoSize.getVideoSize(width, height);
                if (mVideoBrowse != null) {
                    // The format change is queued on the decor view and then on mHandler, so it
                    // runs after this method has returned.
                    getWindow().getDecorView().post(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    IConfClient iconfClient = mApp.getConfClient();
                                    if (iconfClient != null) {
                                        mVideoBrowse.IChangeVideoFormat(iconfClient.getID(), (byte) 0,
                                                mVideoSize, mFps, mbCameraFront);
                                        // Preferences are saved only when a conference client
                                        // exists. Otherwise the new values live only in the
                                        // fields.
                                        SPUtil.saveInt("resolution", mVideoSize);
                                        SPUtil.saveboolean("is_1080p", mIs1080P);
                                        SPUtil.saveInt("fps", mFps);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        } else if (requestCode == 3) {
            // Returning from request 3 clears the single-view info.
            if (mVideoBrowse != null)
                mVideoBrowse.mSingleViewInfo = null;
        } else if (requestCode == 5) {
            if (mTv_Count != null) {
            }
        }
        // super runs after every request-code branch.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void startScreenShare(long idSharer, String sharerName) {
        if (null != mVideoBrowse) {
            if (!mVideoBrowse.isScreenShare()) {
                IConfClient icc = mApp.getConfClient();
                if (null != icc) {
                    mVideoBrowse.IStartScreenShare(idSharer, sharerName);
                    // A share by someone else closes the secondary activities and posts message
                    // 120 with mode 3. A local share only updates the browse view.
                    if (idSharer != icc.getID()) {
                        closeSingleViewActivity(getString(com.R.string.act_menu_start_screen_share));

                        closeSingleViewLoopActivity(getString(com.R.string.act_menu_start_screen_share));

                        closePickActivity(getString(com.R.string.act_menu_start_screen_share));
                        closeChatActivity(getString(com.R.string.act_menu_start_screen_share));
                        closeAttendeActivity(getString(com.R.string.act_menu_start_screen_share));
                        closeMoreActivity(getString(com.R.string.act_menu_start_screen_share));
                        Message msg = new Message();
                        msg.arg1 = 3;
                        msg.what = 120;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

    public void stopScreenShare(long idSharer) {
        IConfClient icc = mApp.getConfClient();
        if (icc == null)
            return;
        if (null != mVideoBrowse) {
            mVideoBrowse.IStopScreenShare(idSharer);
            // The previous mode is restored only when it differs from the current one and the
            // sharer is not the local client.
            if (mLastMode != mCurrentMode) {
                if (idSharer != icc.getID()) {
                    Message msg = new Message();
                    if (mLastMode == 3) {
                        // Mode 3 is never restored; it falls back to 1.
                        mLastMode = 1;
                    }
                    msg.arg1 = mLastMode;
                    msg.what = 120;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    public void showDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout textEntryView = (LinearLayout) inflater.inflate(R.layout.dialog_editpassword, null);
        final AlertDialog customDialog = new AlertDialog.Builder(this).create();
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setView(textEntryView);
        customDialog.show();
        Window window = customDialog.getWindow();
        WindowManager.LayoutParams lP = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        int width = getWindowDisplay().getWidth();
        int height = getWindowDisplay().getHeight();
        // The shorter side sets the width and the longer side sets the height, so the size does
        // not depend on orientation. For example, 1920x1080 and 1080x1920 both give 972x576.
        if (width > height) {
            lP.width = (int) (height * 0.9);
            lP.height = (int) (width * 0.3);
        } else {
            lP.width = (int) (width * 0.9);
            lP.height = (int) (height * 0.3);
        }
        window.setAttributes(lP);
        // The layout is set again on the window, and the views below are looked up from the
        // window.
        window.setContentView(R.layout.dialog_editpassword);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_edittitle);
        tv_title.setText(getString(com.R.string.act_menu_logout));
        LinearLayout ll_password = (LinearLayout) window.findViewById(R.id.ll_password);
        // The password row is hidden because this dialog only confirms logout.
        ll_password.setVisibility(View.GONE);
        TextView tv_message = (TextView) window.findViewById(R.id.tv_message);
        tv_message.setText(ResValueHelper.geLogoutName());
        Button btn_dialogcommit = (Button) window.findViewById(R.id.btn_roomdialogcommit);
        Button btn_dialogcancle = (Button) window.findViewById(R.id.btn_roomdialogcancle);
        btn_dialogcommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                customDialog.cancel();
                // The dialog is cancelled before applicationExit is called with 500L.
                applicationExit(500L);
            }
        });
        btn_dialogcancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                customDialog.cancel();
            }
        });
    }

    /**
     * Returns -5536 when there is no conference client. Otherwise it returns 0 for every message,
     * and unlisted codes are ignored.
     */
    @Override
    public int OnConfevent(int message, int len, byte[] buf) {
        IConfClient iconfClient = mApp.getConfClient();
        if (iconfClient == null)
            return -5536;
        switch (message) {
            case 45002: {
                // Reads must follow the wire order: int error code, short connection type, then
                // one short that is skipped.
                MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
                int nErrCode = os.readInt();
                short connType = os.readShort();
                os.readShort();
                // The activity exits only for connection type 0 with a nonzero error. Other types
                // and successes fall through.
                if (connType == 0) {
                    if (DataTypeConvert.shortToInt((short) 0) != nErrCode) { //链接错误

                        exitApplication(5, getString(com.R.string.act_menu_disconnected));
                    }
                }
            }
            break;

            case 45013:
                OnSrvTimeHandler(message, buf, len);
                break;

            case 45200: {
                MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
                // The result is skipped; only the local user's own record is re-applied.
                os.readShort(); //result
                long lid = os.readLong();
                if (lid == mApp.getConfClient().getID()) {
                    if (mVideoBrowse != null) {
                    }
                    if (mAttendeeInfo != null) {
                        AttendeeIcon atIcon = mAttendeeInfo.getAttendeeIcon(lid);
                        if (atIcon != null) {
                            // Icon 201 or 202 clears status 128 and any other icon sets it.
                            // Independently, 202 or 204 cancels the speaker and any other icon
                            // requests speaking.
                            if ((atIcon.iconAudio == 202)
                                    || (atIcon.iconAudio == 201)) {
                                iconfClient.updateUserstatus(128, 0); //改变用户属性
                            } else {
                                iconfClient.updateUserstatus(128, 1); //改变用户属性
                            }
                            if ((atIcon.iconAudio == 202)
                                    || (atIcon.iconAudio == 204)) {
                                iconfClient.cancelSpeaker(lid);
                            } else {
                                iconfClient.tryMakeASpeaker(lid, lid);
                            }

                            // Only the first video icon decides status 8388608, where 101 or 102
                            // clears it. With an empty list that status is left unchanged.
                            if (atIcon.arrIconVideo.size() > 0) {
                                short type = atIcon.arrIconVideo.get(0).shortValue();
                                if ((type == 101)
                                        || (type == 102)) {
                                    iconfClient.updateUserstatus(8388608, 0);
                                } else {
                                    iconfClient.updateUserstatus(8388608, 1);
                                }
                            }
                            mAttendeeInfo.initialize(); //更新
                        }
                    }
                }
            }
            break;

            case 45201: {
                MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
                // The user type is read and dropped so the reads stay aligned with the wire
                // layout.
                long id = os.readLong(); //userId
                os.readShort(); //usertype
                // For the local id, message 156 and the browse removal are skipped. The attendee
                // list and single-view activity are still told about every leaving id.
                if (id != mSelfId) {
                    Message msg = mHandler.obtainMessage();
                    msg.obj = id;
                    msg.arg1 = 0;
                    msg.what = 156;
                    mHandler.sendMessage(msg);
                    if (mVideoBrowse != null) {
                        mVideoBrowse.IRemoveBrowseInfo(id, (byte) 0);
                    }
                }
                if (mAttendeeInfo != null) {
                    mAttendeeInfo.userLeaveRoom(id);
                }
                SingleViewActivity singleViewActivity = (SingleViewActivity) mApp
                        .getActivity(7);
                if (singleViewActivity != null) {
                    singleViewActivity.userLeave(id);
                }
            }
            break;

            case 45202: {
                MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
                Attender lpattender = new Attender();
                os.readClass(lpattender);
                Message msg = mHandler.obtainMessage();
                msg.obj = lpattender.getId();
                // arg1 1 marks a join; the leave path sends the same what 156 with arg1 0.
                msg.arg1 = 1;
                msg.what = 156;
                mHandler.sendMessage(msg);
                if (mVideoBrowse != null) {
                    mVideoBrowse.IUpdateBrowseInfo(0, 0);
                }
                if (mAttendeeInfo != null) {
                    mAttendeeInfo.userAdd(lpattender);
                }
            }
            break;

            case 45203: {
                if (mVideoBrowse != null) {
                }
                if (mAttendeeInfo != null) {
                    mAttendeeInfo.initialize();
                }
            }
            break;

            case 45204: {
                // The fields are consumed and discarded.
                MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
                os.readLong();
                os.readShort();
            }
            break;

            case 45205: {
                MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
                Attender lpattender = new Attender();
                os.readClass(lpattender);
                if (mVideoBrowse != null) {
                }
                if (mAttendeeInfo != null) {
                    mAttendeeInfo.userAdd(lpattender);
                }
            }
            break;

            case 45207: {
                MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
                os.readLong();
                os.readLong();
            }
            break;

            case 45217: {
                MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
                short sResult = os.readShort();
                os.readLong();
                long sidSpeakerid = os.readLong(); //userid
                // The raw id is reduced with WHGlobalFunc.getID before any comparison. The raw
                // value is kept only to log its business and user parts.
                long idSpeaker = WHGlobalFunc.getID(sidSpeakerid);
                if (sResult == 0) {
                    WHLog.writeLog(4, 103,
                            "makespeakererror", "mAttendeeInfo.userMakeSpeaker");
                    if (mAttendeeInfo != null) {
                        mAttendeeInfo.userMakeSpeaker(idSpeaker);
                    }
                    WHLog.writeLog(4, 103,
                            "makespeakererror", "MsgWhatTryMakeSpeaker:id="
                                    + WHGlobalFunc.getBusiID(sidSpeakerid) + ":"
                                    + WHGlobalFunc.getUserID(sidSpeakerid));
                    // Message 2 is posted only when the new speaker is the local client.
                    if (idSpeaker == iconfClient.getID()) {
                        Message msg = new Message();
                        msg.what = 2;
                        mHandler.sendMessage(msg);
                    }
                } else if (-5473 == sResult) {
                    Attender attender = iconfClient.getAttenderByid(idSpeaker);
                    if (attender != null) {
                        // On result -5473 the wait state is recorded only when the attender exists
                        // and has status bit 4 set.
                        if (attender.getStatusbit(4)) {
                            if (mAttendeeInfo != null) {
                                mAttendeeInfo.updateUserWaitDealState(idSpeaker);
                            }
                            if (mSelfId == idSpeaker) {
                                Message msg = new Message();
                                // arg1 is an int, so the id is narrowed and only its low 32 bits
                                // reach the handler.
                                msg.arg1 = (int) idSpeaker;
                                msg.what = 37;
                                mHandler.sendMessage(msg);
                            }
                        }
                    }
                }

            }
            break;

            case 45218: {
                MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
                short sResult = os.readShort();
                os.readLong();
                long lcanceid = os.readLong();
                long idcancel = WHGlobalFunc.getID(lcanceid);
                // Only a successful cancel updates the list. Message 10 is posted only when the
                // local user was cancelled.
                if (sResult == 0) {
                    if (mAttendeeInfo != null) {
                        mAttendeeInfo.userCancleSpeaker(idcancel);
                    }
                    if (mSelfId == idcancel) {
                        Message msg = new Message();
                        msg.what = 10;
                        mHandler.sendMessage(msg);
                    }
                }
            }
            break;

            case 45240: {
                OnTrymakeascrsharerHandler(message, buf, len);
            }
            break;

            case 45241: {
                OnCancelscrsharerHandler(message, buf, len);
            }
            break;

            case 45261: {
                MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
                short result = os.readShort();
                long opid = os.readLong();
                // Wire order is result, opid, userstate, value. The two update calls below take
                // value before userstate, so keep that argument order when editing.
                int userstate = os.readInt();
                int value = os.readInt();
                if (result == 0) {
                    if (mVideoBrowse != null) {
                        mVideoBrowse.IUpdateUserState(opid, value, userstate);
                    }

                    if (mAttendeeInfo != null) {
                        mAttendeeInfo.updateUserState(opid, value, userstate);
                    }

                    if (iconfClient.getID() == opid) {
                        // Only the local user's own status changes are forwarded, along with the
                        // raw event buffer.
                        sendUpdateUserstatusMessage(buf, len);
                    }
                }
            }
            break;

            case 45503: {
                OnRoomHasBeenDeletedHandler(message, buf, len);
            }
            break;

            case 45310: {
                OnSysCmdInfoHandler(message, buf, len);
            }
            break;

            case 45280: {
                OnGrantTemporaryAdminHandler(message, buf, len);
            }
            break;

            case 45282: {
                OnUpdateUseridentityHandler(message, buf, len);
            }
            break;

            case 45281: {
                OnUpdateFriendNameHandler(message, buf, len);
            }
            break;

            case 45508: {
                OnUserHasBeenForbiddenHandler(message, buf, len);
            }
            break;

            case 45512: { //modify loginpwd
                OnModifyLoginPwdHandler(message, buf, len);
            }
            break;
            case 45507: {
                OnUserHasBeenDeletedHandler(message, buf, len);
            }
            break;
            case 45504: {
                OnUpdateRoomAdminHandler(message, buf, len);
            }
            break;
            case 45502: {
                OnUpdateRoomAttrHandler(message, buf, len);
                // A room attribute change refreshes the attendee title (activity 3) and meeting
                // mode (activity 6), then posts the new RoomAttr as message 155.
                AttendeeActivity activity = (AttendeeActivity) mApp
                        .getActivity(3);
                if (activity != null) {
                    activity.updateAttListTitle();
                }
                MoreActivityCallback callback = (MoreActivityCallback) mApp
                        .getActivity(6);
                if (callback != null) {
                    callback.updateMeetingMode();
                }
                IConfClient icc = mApp.getConfClient();
                if (null != icc) {
                    RoomAttr roomAttr = icc.getRoomattr();
                    Message msg = mHandler.obtainMessage();
                    msg.obj = roomAttr;
                    msg.what = 155;
                    mHandler.sendMessage(msg);
                }
            }
            break;

            case 47003: {
                MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
                long id = os.readLong();
                // The view index is a single byte.
                byte index = os.readByte();
                if (mVideoBrowse != null) {
                    mVideoBrowse.IUpdateShowInfo(id, index);
                }
            }
            break;
            case 47002: {
                MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
                long id = os.readLong();
                int ivolume = os.readInt();
                if (mAttendeeInfo != null) {
                    mAttendeeInfo.userTalking(id, ivolume);
                }
            }
            break;

            case 65000: { //0xFDE8:
                MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
                long opid = os.readLong();
                short relayProtoId = os.readShort();
                int idatalen = len - os.tell();
                // idatalen is what remains after opid (8 bytes) and relayProtoId (2 bytes). For
                // example, len 50 gives tell 10, so idatalen is 40 and rlbuf is 72 bytes. The
                // handler receives idatalen, not the array length, as the payload size.
                byte[] rlbuf = new byte[idatalen + 32];
                System.arraycopy(buf, os.tell(), rlbuf, 0, idatalen);
                OnRelayProtocolHandler(relayProtoId, opid, rlbuf, idatalen);
            }
            break;
        }
        return 0;
    }

}
