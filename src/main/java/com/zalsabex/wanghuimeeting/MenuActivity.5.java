package com.zalsabex.wanghuimeeting;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import com.base.include.WHVideoSize;
import com.base.include.protobuffer.CSysCmdInfo;
import com.base.msfoundation.DataTypeConvert;
import com.base.msfoundation.MSProtoBuffer;
import com.base.msfoundation.WHGlobalFunc;
import com.base.util.ResValueHelper;
import com.base.util.SPUtil;
import com.zalsabex.wanghuimeeting.application.DialogApplicationExit;
import com.zalsabex.wanghuimeeting.application.MeetingRoomApplication;
import com.zalsabex.wanghuimeeting.bean.ChatMsgCallback;
import com.zalsabex.wanghuimeeting.bean.ListenRadioChange;
import com.zalsabex.wanghuimeeting.bean.ListenTelephoneCallVoiceIn;
import com.zalsabex.wanghuimeeting.bean.MenuActivityCallback;
import com.zalsabex.wanghuimeeting.fragment.MeetingFragment;
import com.zalsabex.wanghuimeeting.utils.VoiceUtils;
import com.wh2007.bean.OnRotateChangeListener;
import com.wh2007.conferenceinterface.IConfClient;
import com.wh2007.conferenceinterface.IConfManagerListener;
import com.wh2007.whmeeting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Meeting screen that receives conference callbacks and relayed protocols. Each handler reads its
 * MSProtoBuffer fields in wire order, so reads cannot be reordered or dropped even when a value is
 * unused.
 */
public class MenuActivity extends BaseNotificationActivity implements IConfManagerListener, MenuActivityCallback,
        ListenRadioChange, ListenTelephoneCallVoiceIn, OnRotateChangeListener, ChatMsgCallback {
    private VideoBrowse mVideoBrowse = new VideoBrowse();
    private long mSelfId = 0;
    private MeetingFragment mFragment = null;
    private int mVideoSize = 2;
    private int mFps = 11;
    private boolean mbCameraFront = true;
    private AttendeeInfo mAttendeeInfo = new AttendeeInfo();

    private int OnSrvTimeHandler(int result, byte[] array, int size) {
        return 0;
    }

    // 服务器的系统级别通知（保留）
    private int OnSysCmdInfoHandler(int result, byte[] array, int size) {
        MSProtoBuffer os = new MSProtoBuffer(array, size, true);
        // Skips the leading result short before the CSysCmdInfo body.
        os.readShort();
        CSysCmdInfo sysCmdInfo = new CSysCmdInfo();
        os.readClass(sysCmdInfo);
        long lOpUserId = sysCmdInfo.GetOpUserId();
        long lDstUserId = sysCmdInfo.GetDstUserId();
        String strSyscmd = sysCmdInfo.GetCmdInfo();

        if (strSyscmd.indexOf("type=kick;") == 0) { // 踢出
            // 10 is the length of "type=kick;", so the text after the type prefix remains.
            String strInfo = strSyscmd.substring(10);
            strInfo.trim();

            if (strInfo.indexOf("expire=") == 0) {
                strInfo = strSyscmd.substring(27);
            }

            int nPos = strInfo.indexOf("info=");
            if (nPos >= 0) {
                // Adding 5 skips "info=", leaving only the text after it.
                strInfo = strInfo.substring(nPos + 5);
            }

            byte[] szbuf = new byte[2048];
            MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
            // Built in the layout OnRelayKickoutHandler reads: a long user ID followed by a
            // string.
            is.writeLong(WHGlobalFunc.setID(6000, 0));
            is.writeString(strInfo, false);
            OnRelayKickoutHandler((short) result, WHGlobalFunc.setID(
                    6000, 0), szbuf, is.tell());
        } else if (strSyscmd.indexOf("type=msg;") == 0) { // 消息
            // 9 is the length of "type=msg;".
            String strInfo = strSyscmd.substring(9);
            strInfo.trim();

            if (strInfo.indexOf("expire=") == 0) {
                strInfo = strSyscmd.substring(27);
            }

            int nPos = strInfo.indexOf("info=");
            if (nPos >= 0) {
                strInfo = strInfo.substring(nPos + 5);
            }

            if (!TextUtils.isEmpty(strInfo)) {
            }
        }
        return 0;
    }

    private int ShowEndTime() {
        return 0;
    }

    private void sendUpdateUserstatusMessage(byte[] buffer, int dwDataLen) {
        // Copied so the handler message owns its bytes after this method returns. Message 13
        // carries the length in arg1.
        byte[] szbuf = new byte[dwDataLen];
        System.arraycopy(buffer, 0, szbuf, 0, dwDataLen);
        Message msg = new Message();
        msg.what = 13;
        msg.obj = (Object) szbuf;
        msg.arg1 = dwDataLen;
        mHandler.sendMessage(msg);
    }

    private void closePickActivity(String message) {
        PickReceiverActivity activity = (PickReceiverActivity) mApp
                .getActivity(10);
        if (activity != null) {
            activity.closeActivity(message);
        }
    }

    private void closeChatActivity(String message) {
        ChatActivity activity = (ChatActivity) mApp
                .getActivity(9);
        if (activity != null) {
            activity.closeActivity(message);
        }
    }

    private void closeAttendeActivity(String message) {
        AttendeeActivity activity = (AttendeeActivity) mApp
                .getActivity(3);
        if (activity != null) {
            activity.closeActivity(message);
        }
    }

    private void closeMoreActivity(String message) {
        MoreActivity activity = (MoreActivity) mApp
                .getActivity(6);
        if (activity != null) {
            activity.closeActivity(message);
        }
    }

    private void closeSingleViewActivity(String message) {
        SingleViewActivity activity = (SingleViewActivity) mApp
                .getActivity(7);
        if (activity != null) {
            activity.closeActivity(message);
        }
    }

    private void closeSingleViewLoopActivity(String message) {
        SingleViewLoopActivity activity = (SingleViewLoopActivity) mApp
                .getActivity(8);
        if (activity != null) {
            activity.closeActivity(message);
        }
    }

    private void startActivity4Result(Intent intent, int requestCode) {
        // Views are hidden before another activity is launched for a result.
        mFragment.hideAllViews();
        startActivityForResult(intent, requestCode);
    }

    private void releaseAllVideo() {
        if (mVideoBrowse != null) {
            mVideoBrowse.IReleaseAllVideo();
        }
    }

    private void cancelAllVideos() {
        if (mVideoBrowse != null) {
            mVideoBrowse.ICancelAllVideo();
        }
    }

    private int OnTrymakeascrsharerHandler(int result, byte[] array, int size) {
        // 打开自己分享的屏幕
        MSProtoBuffer os = new MSProtoBuffer(array, size, true);
        short sResult = os.readShort();
        // On a nonzero result no share window is opened, and the result is returned to the caller.
        if (sResult == 0) {
            os.readLong();// opid
            long sid = os.readLong();
            String strNickName = os.readString(false);
            startScreenShare(sid, strNickName);// 打开屏幕分享窗口
        }
        return sResult;
    }

    // 取消屏幕分享
    private int OnCancelscrsharerHandler(int result, byte[] array, int size) {
        MSProtoBuffer os = new MSProtoBuffer(array, size, true);
        short sResult = os.readShort();
        if (sResult == 0) {
            os.readLong();// dwOptUserId
            long sCancelid = os.readLong();
            // The raw ID is passed through WHGlobalFunc.getID before closing, unlike the start
            // path, which uses the ID as read.
            long cancelid = WHGlobalFunc.getID(sCancelid);
            stopScreenShare(cancelid);// 关闭屏幕分享窗口
        }
        return sResult;
    }

    // 房间被销毁通知 -20033 作处理
    private int OnRoomHasBeenDeletedHandler(int result, byte[] array, int size) {
        MSProtoBuffer os = new MSProtoBuffer(array, size, true);
        short sResult = os.readShort();

        IConfClient iConfClient = mApp.getConfClient();
        if (null == iConfClient) {
            return -5536;
        }

        // Only result -5428 turns the room-deleted notice into a kickout. Other results are
        // ignored and 0 is returned.
        if (-5428 == sResult) {
            byte[] szbuf = new byte[64];
            MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
            is.writeLong(iConfClient.getID());
            // Our own ID is written so that OnRelayKickoutHandler sees the notice as ours, and
            // -20033 selects the room-deleted message.
            OnRelayKickoutHandler((short) -20033,
                    WHGlobalFunc.setID(6000, 0), szbuf, is.tell());
        }
        return 0;
    }

    // 更新房间信息中的管理员信息
    private int OnUpdateRoomAdminHandler(int result, byte[] array, int size) {
        MSProtoBuffer os = new MSProtoBuffer(array, size, true);

        int oper_type = os.readInt();
        long uid = os.readLong();

        if (mAttendeeInfo != null) {
            // Any oper_type other than 2 sets identity bit 2. Only 2 clears it.
            boolean bset = true;
            if (1 == oper_type) {
                bset = true;
            } else if (2 == oper_type) {
                bset = false;
            }
            mAttendeeInfo.setAttenderIdentitybit(uid, 2, bset);
        }
        return 0;
    }

    // 授予/取消与会者临时管理权限通知响应
    private int OnGrantTemporaryAdminHandler(int result, byte[] array, int size) {
        MSProtoBuffer os = new MSProtoBuffer(array, size, true);

        long dwOptUserId = os.readLong();
        long dwDstUserId = os.readLong();
        boolean bGrant = os.readBool();
        short sResult = os.readShort();

        // Identity bit 4 changes only when the grant succeeded.
        if ((mAttendeeInfo != null) && sResult == 0) {
            mAttendeeInfo.setAttenderIdentitybit(dwDstUserId, 4, bGrant);
        }

        IConfClient iConfClient = MeetingRoomApplication.getInstance()
                .getConfClient();
        // The toast appears only when users granted the right to themselves and that user is the
        // local one.
        if (dwOptUserId == dwDstUserId && dwDstUserId == iConfClient.getID()) {
            MoreActivity moreActivity = (MoreActivity) MeetingRoomApplication
                    .getInstance().getActivity(6);
            if (moreActivity != null) {
                moreActivity
                        .showToast(sResult == 0 ? ResValueHelper.getTryMakeTempAdminSuccessName()
                                : ResValueHelper.getTryMakeTempAdminFailedName());
            }
        }
        return 0;
    }

    // 更改与议着身份响应
    private int OnUpdateUseridentityHandler(int result, byte[] array, int size) {
        MSProtoBuffer os = new MSProtoBuffer(array, size, true);
        short sResult = os.readShort();
        os.readLong(); // dstUserID
        os.readInt(); // 身份标识
        os.readInt();

        if (sResult != 0) {
            return -5536;
        }
        return 0;
    }

    // 更新好友名称
    private int OnUpdateFriendNameHandler(int result, byte[] array, int size) {
        MSProtoBuffer os = new MSProtoBuffer(array, size, true);

        os.readShort(); // sResult
        long id = os.readLong(); // 用户ID
        String fname = os.readString(false); // 好友昵称

        if (mVideoBrowse != null) {
            mVideoBrowse.IUpdateFriendName(id, fname);
        }
        if (mAttendeeInfo != null) {
            mAttendeeInfo.changeFriendName(id, fname);
        }

        // A rename of the local user also goes to the handler as message 34 carrying the new name.
        if (id == mSelfId) {
            Message msg = new Message();
            msg.obj = fname;
            msg.what = 34;
            mHandler.sendMessage(msg);
        }
        return 0;
    }

    // 用户账号被禁用通知 -20028 作处理
    private int OnUserHasBeenForbiddenHandler(int result, byte[] array, int size) {
        MSProtoBuffer os = new MSProtoBuffer(array, size, true);
        os.readShort();
        long id = os.readLong();

        // The ID comes from the notice, so the kickout only takes effect if it names this user.
        byte[] szbuf = new byte[64];
        MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
        is.writeLong(id);
        OnRelayKickoutHandler((short) -20028,
                WHGlobalFunc.setID(6000, 0), szbuf, is.tell());
        return 0;
    }

    // 用户登录密码被修改通知 -20024 作处理
    private int OnModifyLoginPwdHandler(int result, byte[] array, int size) {
        MSProtoBuffer os = new MSProtoBuffer(array, size, true);
        os.readShort();
        long id = os.readLong();
        byte[] szbuf = new byte[64];
        MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
        is.writeLong(id);
        OnRelayKickoutHandler(
                (short) -20024,
                WHGlobalFunc.setID(6000, 0), szbuf, is.tell());
        return 0;
    }

    // 用户账号被删除通知 -20029 作处理
    private int OnUserHasBeenDeletedHandler(int result, byte[] array, int size) {
        MSProtoBuffer os = new MSProtoBuffer(array, size, true);
        os.readShort();
        long id = os.readLong();
        byte[] szbuf = new byte[64];
        MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
        is.writeLong(id);
        OnRelayKickoutHandler((short) -20029,
                WHGlobalFunc.setID(6000, 0), szbuf, is.tell());
        return 0;
    }

    // 更新房间属性，若不再允许查看视频则释放视频
    private int OnUpdateRoomAttrHandler(int result, byte[] array, int size) {
        // Video is released only when the local user has lost the "vquery" privilege. Other
        // attribute changes do nothing here.
        releaseVideoIfPrivsChanged();
        return 0;
    }

    private void releaseVideoIfPrivsChanged() {
        IConfClient iConfClient = mApp.getConfClient();
        if (null == iConfClient) {
            return;
        }

        // 检测属性 "vquery"（允许查看其他房间成员视频）
        boolean bVQueryPriv = iConfClient.allowUserOperPrivsEx(
                iConfClient.getID(),
                "vquery");
        if (!bVQueryPriv) {
            if (mVideoBrowse != null) {
                mVideoBrowse.IReleaseVideoIfPrivsChanged();
            }
        }
    }

    private int OnRelayProtocolHandler(short relayProtoid, long opid,
            byte[] buf, int len) {
        // Relay protocols with no case here are ignored. The result is always 0 whatever the
        // handler returns.
        switch (relayProtoid) {
        case -527: // 踢出
            OnRelayKickoutHandler(relayProtoid, opid, buf, len);
            break;
        case -507: // 结束会议
            OnRelayCloseConferenceHandler(relayProtoid, opid, buf, len);
            break;
        case -514: // 授权发言
            OnRelayGrantMakeASpeaker(relayProtoid, opid, buf, len);
            break;
        case -503: // 管理员用于设置与会者屏显状态
            OnRelayProtocolSetVideoInfo(relayProtoid, opid, buf, len);
            break;
        case -531: {// 获取远端设备信息
            OnRelayProtocolGetAVInfoReq(relayProtoid, opid, buf, len);
        }
            break;
        case -534: // 改变视频采集分辨率
        {
            OnRelayProtocolSetVcapInfo(relayProtoid, opid, buf, len);
        }
            break;
        case -532: // 设置远端 扬声器/麦克风 音量
        {
            OnRelayProtocolSetAudioInfo(relayProtoid, opid, buf, len);
        }
            break;
        case -528: // 聊天消息
        {
            OnRelayProtocolChatMsgInfo(relayProtoid, opid, buf, len);
        }
            break;
        default:
            break;

        }
        return 0;
    }

    private int OnRelayCloseConferenceHandler(short sRelayProtoid, long opid,
            byte[] buf, int len) {
        IConfClient iConfClient = mApp.getConfClient();
        if (null == iConfClient) {
            return -5536;
        }

        // The close request is rewritten as a kickout carrying our own ID, so the -507 branch
        // there picks the close-conference text.
        byte[] szbuf = new byte[64];
        MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
        is.writeLong(iConfClient.getID());
        OnRelayKickoutHandler(sRelayProtoid, opid, szbuf, is.tell());

        return 0;
    }

    /**
     * Shared exit path for kick, conference close and account or room notices. An empty or null
     * buffer returns -5536 without action.
     */
    private int OnRelayKickoutHandler(short sRelayProtoid, long opid,
            byte[] buf, int len) {
        if (len <= 0 || null == buf) {
            return -5536;
        }
        String kickoutreason = "";
        String loginmsg = "";

        MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
        long ID = os.readLong();
        IConfClient iConfClient = mApp.getConfClient();

        // Exit only when the first long in the buffer is our own ID. For another user, only
        // protocol 45310 can still end the session, and only when its text contains the given
        // marker.
        if (iConfClient != null && iConfClient.getID() == ID) {
            if (-527 == sRelayProtoid) // 被管理员踢出
            {
                loginmsg = ResValueHelper.getExpelledName();
            } else if (45508 == DataTypeConvert
                    .shortToInt(sRelayProtoid)) // 用户账号被禁用
            {
                loginmsg = getString(R.string.act_menu_account_disabled);
            } else if (-507 == sRelayProtoid) {
                loginmsg = ResValueHelper.getCloseConfName();
            } else if (45507 == DataTypeConvert
                    .shortToInt(sRelayProtoid)) // 用户账号被删除
            {
                loginmsg = getString(R.string.act_menu_account_deleted);
            } else if (45503 == DataTypeConvert
                    .shortToInt(sRelayProtoid)) // 房间被删除
            {
                loginmsg = ResValueHelper.getDeletedName();
            } else if (45512 == DataTypeConvert
                    .shortToInt(sRelayProtoid)) // 用户登录密码被修改
            {
                loginmsg = getString(R.string.act_menu_pwd_changed);
            } else if (45310 == DataTypeConvert
                    .shortToInt(sRelayProtoid)) // 异地登陆被踢
            {
                // For 45310 a reason string follows the user ID and is shown as is.
                loginmsg = os.readString(false);
            } else {
                loginmsg = String.format(getString(R.string.act_menu_unhandled_protocol)
                        + "(protoid=%d)",
                        DataTypeConvert.shortToInt(sRelayProtoid));
            }

            kickoutreason = new String(loginmsg);

            // Every kickout reason above leads to the same exit path, with delay 5.
            exitApplication(5, kickoutreason);
        } else if (iConfClient != null
                && 45310 == DataTypeConvert
                        .shortToInt(sRelayProtoid)) {

            loginmsg = os.readString(false);
            String retMsg = loginmsg;
            if (retMsg.contains("\u4f1a\u89c1\u7ed3\u675f")) {
                exitApplication(5, retMsg);
            }
        }

        return 0;
    }

    @Override
    public void exitApplication(int iDelay, String msg) {
        AttendeeActivity attendeeactivity = (AttendeeActivity) mApp.getActivity(3);
        ChatActivity chatactivity = (ChatActivity) mApp.getActivity(9);
        PickReceiverActivity pickreceiveractivity = (PickReceiverActivity) mApp.getActivity(10);
        SingleViewActivity singleviewactivity = (SingleViewActivity) mApp.getActivity(7);
        SingleViewLoopActivity singleviewloopactivity = (SingleViewLoopActivity) mApp.getActivity(8);
        MoreActivity moreAct = (MoreActivity) mApp.getActivity(6);

        // 交给最上层已打开的界面处理退出，都未打开时由本界面弹出退出对话框
        if (singleviewloopactivity != null) {
            singleviewloopactivity.exitApplication(iDelay, msg);
        } else if (singleviewactivity != null) {
            singleviewactivity.exitApplication(iDelay, msg);
        } else if (pickreceiveractivity != null) {
            pickreceiveractivity.exitApplication(iDelay, msg);
        } else if (chatactivity != null) {
            chatactivity.exitApplication(iDelay, msg);
        } else if (attendeeactivity != null) {
            attendeeactivity.exitApplication(iDelay, msg);
        } else if (moreAct != null) {
            moreAct.exitApplication(iDelay, msg);
        } else {
            Message message = new Message();
            message.arg1 = 5;
            // Message 137 lets the handler show the exit dialog for this screen.
            message.what = 137;
            message.obj = msg;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void showAppExitDialog(int iDelay, String msg) {
        // Only the first call creates and starts the dialog. Later calls are ignored while mDAExit
        // is set.
        if (null == mDAExit) {
            mDAExit = new DialogApplicationExit();
            mDAExit.applictionExit(iDelay, this, mApp, msg, mHandler);
            mDAExit.sendMessageExit(0L);
        }
    }

    public void applicationExit(long delayTime) {
        // Deregisters this screen and its intent before message 3 is sent after delayTime.
        mApp.removeActivity(3, this);
        if (null != mIntent) {
            mApp.removeIntent(3, mIntent);
        }
        setAppExitFlag(true);
        setActivityShowFlag(false);
        mHandler.sendEmptyMessageDelayed(3, delayTime);
    }

    // 管理员用于设置与会者屏显状态
    private int OnRelayProtocolSetVideoInfo(short relayProtoid, long opid,
            byte[] buf, int len) {
        if (len <= 0 || null == buf) {
            return -5536;
        }

        MSProtoBuffer os = new MSProtoBuffer(buf, len, true);

        long userid = os.readLong();
        // The int before the info type is read and discarded to keep the field order.
        os.readInt();
        int iInfoType = os.readInt();
        IConfClient iConfClient = mApp.getConfClient();
        // Only a request aimed at the local user changes video status and the status bit.
        if (iConfClient != null && userid == iConfClient.getID()) {
            iConfClient.setVideostatus((byte) -1, iInfoType);
            iConfClient.updateUserstatus(
                    8388608, iInfoType);
        }

        return 0;
    }

    private int OnRelayProtocolSetVcapInfo(short relayProtoid, long opid,
            byte[] buf, int len) {
        if (len <= 0 || null == buf) {
            return -5536;
        }

        MSProtoBuffer os = new MSProtoBuffer(buf, len, true);

        long userid = os.readLong(); // 用户ID
        // Skips one byte between the user ID and the width.
        os.readByte();
        int width = os.readInt(); // 宽
        int height = os.readInt(); // 高
        int iFrameRate = os.readInt(); // 帧率
        IConfClient iConfClient = mApp.getConfClient();
        // Applied only when the request names the local user. WHVideoSize maps the width and
        // height to a size index.
        if (iConfClient != null && userid == iConfClient.getID()) {
            setResolution(WHVideoSize.getVideoSize(width, height), iFrameRate);
        }

        return 0;
    }

    private int OnRelayProtocolGetAVInfoReq(short relayProtoid, long opid,
            byte[] buf, int len) {
        // The whole -530 reply (resolution list, device names and audio fields) must fit in these
        // 1024 bytes. It is sent only to the requester opid.
        byte[] buff = new byte[1024];
        MSProtoBuffer is = new MSProtoBuffer(buff, 1024, false);
        IConfClient iConfClient = mApp.getConfClient();
        is.writeLong(opid);// dstid 发起者ID
        // Field order here is the layout the requester parses: dstid, srcid, a placeholder byte,
        // then the resolution list.
        is.writeLong(iConfClient.getID());// srcid 应答者ID
        is.writeByte((byte) 0);// 占位
        List<WHVideoSize.VideoCaptureSize> resolutions = (List<WHVideoSize.VideoCaptureSize>) SPUtil.getObjectFromShare("resolutions");
        // The count must come before the packed entries so the receiver knows how many longs
        // follow.
        is.writeInt(resolutions.size());//设备支持的分辨率数量
        for (WHVideoSize.VideoCaptureSize cap : resolutions) {
            // Width goes in the high 32 bits and height in the low 32 bits, e.g. 1280x720 gives
            // 0x00000500_000002D0.
            long resolution = ((long) cap.width << 32) | cap.height;
            is.writeLong(resolution);
        }
        // 当前采集分辨率与帧率
        WHVideoSize.VideoCaptureSize videoCaptureSize = WHVideoSize
                .getVideoCaptureSize(mVideoSize);
        is.writeInt(videoCaptureSize.width);//宽
        is.writeInt(videoCaptureSize.height);//高
        is.writeInt(mFps);
        //视频采集设备
        String cameraName = "android_camera_front";
        // The reported camera follows mbCameraFront.
        if (!mbCameraFront) {
            cameraName = "android_camera_back";
        }
        is.writeString(cameraName, false);
        is.writeInt(0);
        is.writeInt(100);
        is.writeInt(100);
        is.writeInt(100);
        //音频采集设备
        is.writeString("android_mic", false);
        is.writeInt(1);
        //音量控制
        is.writeInt(VoiceUtils.getMaxVoice(this, VoiceUtils.getVoiceStreamType(this)));//最大音量值
        is.writeInt(0);
        is.writeInt(VoiceUtils.getCurrentVolume(this));//当前音量值
        //扬声器支持情况
        is.writeString("android_speaker", false);
        // Info type and value pairs for types 3 and 4, the same types OnRelayProtocolSetAudioInfo
        // accepts from a remote user.
        is.writeInt(3);
        is.writeInt(iConfClient.getAudioinfo(3));
        is.writeInt(4);
        is.writeInt(iConfClient.getAudioinfo(4));
        ArrayList<Long> lstDstUsers = new ArrayList<>();
        lstDstUsers.add(opid);
        iConfClient.relayProtocol((short) -530, buff, is.tell(),
                lstDstUsers, true);
        return 0;
    }

    private int OnRelayProtocolSetAudioInfo(short relayProtoid, long opid,
            byte[] buf, int len) {
        if (len <= 0 || null == buf) {
            return -5536;
        }

        MSProtoBuffer os = new MSProtoBuffer(buf, len, true);

        long userid = os.readLong();
        int iInfoType = os.readInt();
        int iInfo = os.readInt();
        IConfClient iConfClient = mApp.getConfClient();
        // Audio settings apply only to the local user. Types 3 and 4 also update user status flags
        // 128 and 256, and type 1 sets the local volume.
        if (iConfClient != null && userid == iConfClient.getID()) {
            iConfClient.setAudioinfo(iInfoType, iInfo);
            if (iInfoType == 3) {
                iConfClient.updateUserstatus(
                        128, iInfo);
            } else if (iInfoType == 4) {
                iConfClient
                        .updateUserstatus(
                                256,
                                iInfo);
            } else if (iInfoType == 1) {
                setVoice(iInfo);
            }
        }

        return 0;
    }

    private int OnRelayGrantMakeASpeaker(short relayProtoid, long opid,
            byte[] buf, int len) {
        IConfClient iConfClient = mApp.getConfClient();
        if (null != iConfClient) {
            // Asks to make opid a speaker on behalf of the local user. Without a conference client
            // this does nothing.
            iConfClient.tryMakeASpeaker(opid, mApp.getConfClient().getID());
        }
        return 0;
    }
}
