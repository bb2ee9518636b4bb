/*
 * Adds registration with the NotificationUtil singleton to BaseActivity, so subclasses receive
 * INotificationListener callbacks for attendee joins and leaves, room setting and permission
 * changes, and camera errors. Registration happens after super.onCreate, so every BaseActivity
 * init hook has run before a callback can arrive. Unregistration happens before super.onDestroy.
 * Each callback here is an empty default, so subclasses override only the ones they need.
 */
package com.zalsabex.wanghuimeeting;

import android.os.Bundle;

import com.base.include.protobuffer.Attender;
import com.base.util.NotificationUtil;
import com.wh2007.bean.INotificationListener;

/**
 * Notification 基类
 *
 * <p>
 *     注册信息更改监听
 * </p>
 *
 *
 */
public abstract class BaseNotificationActivity extends BaseActivity implements INotificationListener {

    /**
     * Passes straight through to BaseActivity, so the screen-capture flag keeps its default of
     * true.
     */
    public BaseNotificationActivity(int tag, String name, int resID) {
        super(tag,name,resID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registering after super.onCreate means callbacks cannot reach a subclass before its
        // initView and initData have run.
        super.onCreate(savedInstanceState);
        // Register activity.
        NotificationUtil.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregister activity.
        NotificationUtil.getInstance().unregister(this);
        // Unregistering first stops callbacks before BaseActivity removes this activity and its
        // Intent from the application tables.
        super.onDestroy();
    }

    //================================与会人员===================================//

    @Override
    public void onJoinRoom(Attender attender) {

    }

    /**
     * Empty default; a subclass that keeps its own attendee list would override this together with
     * onJoinRoom.
     */
    @Override
    public void onLeaveRoom(Attender attender) {

    }

    //================================房间信息===================================//

    @Override
    public void onRoomNameChange(String sName) {

    }

    /**
     * The room-setting callbacks from here on pass the new value as an argument, and the defaults
     * ignore it.
     */
    @Override
    public void onRoomLockChange(int lock) {

    }

    @Override
    public void onRoomModeChange(int mode) {

    }

    @Override
    public void onRoomPwdChange() {

    }

    @Override
    public void onRoomAdminPwdChange() {

    }

    @Override
    public void onRoomBeginTimeChange(long beginTime) {

    }

    @Override
    public void onRoomEndTimeChange(long endTime) {

    }

    @Override
    public void onRoomAuthCodeChange(int authCode) {

    }

    /**
     * The permission-change callbacks pass the new setting as an int; none of them has any effect
     * unless a subclass overrides it.
     */
    @Override
    public void onVideoPerChange(int canVideo) {

    }

    @Override
    public void onChatPerChange(int canChat) {

    }

    @Override
    public void onBoardPerChange(int canBoard) {

    }

    @Override
    public void onSSharePerChange(int canSShare) {

    }

    @Override
    public void onMediaPerChange(int canMedia) {

    }

    @Override
    public void onSyncPerChange(int canSync) {

    }

    @Override
    public void onRecordPerChange(int canRecord) {

    }

    @Override
    public void onVideoQualityChange(int quality) {

    }

    /**
     * Both counts arrive together, so an override can update the limit and the current figure in
     * one step.
     */
    @Override
    public void onRoomMaxAttendersChange(int maxAttenders, int newCur) {

    }

    @Override
    public void onRoomMaxSpeakersChange(int maxSpeakers, int newCur) {

    }

    /***************************摄像头异常处理**************************************************************/
    @Override
    public void onCameraNoData(final long delay, final String sMsg) {



    }
}
