/*
 * Acts as the shared hub that turns room updates into per-field callbacks for registered
 * INotificationListener objects. It keeps a baseline copy of the room attributes and the last full
 * attender list: newRoomAttr and newAttenders replace them silently, while onRoomAttrChange
 * compares each present field with the baseline, notifies only on a difference and then stores the
 * new value. The join and leave methods notify first and then replace the attender list. Listeners
 * are called in registration order on the caller's thread, and neither the list nor the stored
 * state is locked.
 */
package com.base.util;

import com.base.include.protobuffer.Attender;
import com.base.include.protobuffer.RoomAttr;
import com.base.msfoundation.WHLog;
import com.wh2007.bean.INotificationListener;

import java.util.ArrayList;
import java.util.LinkedList;

public class NotificationUtil {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile NotificationUtil mInstance = null;

    /**
     * Registering or unregistering from inside a callback changes the list while it is being
     * iterated, which the LinkedList iterator rejects with ConcurrentModificationException.
     */
    private LinkedList<INotificationListener> mListeners = new LinkedList<INotificationListener>();//界面监听（包括Activity）

    /**
     * Baseline for onRoomAttrChange; stays a default RoomAttr until newRoomAttr or a change fills
     * it.
     */
    private RoomAttr mRoomAttrCopy = new RoomAttr();
    /**
     * Previous full roster; onLeaveRoom searches it because the leaver is no longer in the new
     * list.
     */
    private ArrayList<Attender> mAttenders = new ArrayList<Attender>();

    private NotificationUtil() {
    }

    /**
     * Lazily creates the single instance; the constructor is private, so this is the only way to
     * obtain one.
     */
    public static NotificationUtil getInstance() {
        if (mInstance == null) {
            synchronized (NotificationUtil.class) {
                if (mInstance == null)
                    mInstance = new NotificationUtil();
            }
        }
        return mInstance;
    }

    /**
     * A null or already registered listener, compared by equals, is only logged; nothing is
     * thrown.
     */
    public void register(INotificationListener listener) {
        if (null == listener) {
            WHLog.e("NotificationUtil", "The listener can not be null!");
        } else if (mListeners.contains(listener)) {
            WHLog.e("NotificationUtil", "The listener has already registered!");
        } else {
            mListeners.addLast(listener);
        }
    }

    /**
     * A null or unknown listener only produces a log line, so unregistering twice does nothing
     * more.
     */
    public void unregister(INotificationListener listener) {
        if (null == listener) {
            WHLog.e("NotificationUtil", "The listener can not be null!");
        } else if (!mListeners.contains(listener)) {
            WHLog.e("NotificationUtil", "The listener has not been registered!");
        } else {
            mListeners.remove(listener);
        }
    }


    /**
     * Replaces the baseline by resetting the copy and merging in the given object, with no
     * callbacks, so listeners hear nothing about differences from the old baseline.
     */
    public void newRoomAttr(RoomAttr newRoomAttr) {
        mRoomAttrCopy._Resetall();
        mRoomAttrCopy.merge(newRoomAttr);
    }

    /**
     * Copies the elements into the held list instead of keeping the caller's list; a null argument
     * makes addAll throw NullPointerException.
     */
    public void newAttenders(ArrayList<Attender> newAttenders) {
        if (null != mAttenders)
            mAttenders.clear();
        else {
            mAttenders = new ArrayList<Attender>();
        }
        mAttenders.addAll(newAttenders);
    }


    /**
     * Each block tests one single-bit presence mask with isnull, so absent fields keep their
     * baseline value; the first three update silently, the rest fire their callback before
     * storing, and unchanged values fire nothing, e.g. a message with only mask 16 set and the
     * same lock value produces no callback.
     */
    public void onRoomAttrChange(RoomAttr newRoomAttr) {
        if (!newRoomAttr.isnull(1L)) {
            mRoomAttrCopy.setRoomId(newRoomAttr.getRoomId());
        }
        if (!newRoomAttr.isnull(2L)) {
            mRoomAttrCopy.setBusiId(newRoomAttr.getBusiId());
        }
        if (!newRoomAttr.isnull(1048576L)) {
            mRoomAttrCopy.setAllowedDefaultAttender
                    (newRoomAttr.getAllowedDefaultAttender());
        }
        if (!newRoomAttr.isnull(4L)) {
            // Names and passwords are compared with equals, so resending the same text fires
            // nothing.
            if (!mRoomAttrCopy.getURoomName().equals(newRoomAttr.getURoomName()))
                onRoomNameChange(newRoomAttr.getURoomName());
            mRoomAttrCopy.setURoomName(newRoomAttr.getURoomName());
        }
        if (!newRoomAttr.isnull(8L)) {
            if (mRoomAttrCopy.getRoomType() != newRoomAttr.getRoomType())
                onRoomTypeChange(newRoomAttr.getRoomType());
            mRoomAttrCopy.setRoomType(newRoomAttr.getRoomType());
        }
        if (!newRoomAttr.isnull(16L)) {
            if (mRoomAttrCopy.getRoomIslocked() != newRoomAttr.getRoomIslocked())
                onRoomLockChange(newRoomAttr.getRoomIslocked());
            mRoomAttrCopy.setRoomIslocked(newRoomAttr.getRoomIslocked());
        }
        if (!newRoomAttr.isnull(32L)) {
            // Password callbacks carry no value, only the fact of a change.
            if (!mRoomAttrCopy.getRoomPwd().equals(newRoomAttr.getRoomPwd()))
                onRoomPwdChange();
            mRoomAttrCopy.setRoomPwd(newRoomAttr.getRoomPwd());
        }
        if (!newRoomAttr.isnull(64L)) {
            if (!mRoomAttrCopy.getRoomAdminPwd().equals(newRoomAttr.getRoomAdminPwd()))
                onRoomAdminPwdChange();
            mRoomAttrCopy.setRoomAdminPwd(newRoomAttr.getRoomAdminPwd());
        }
        if (!newRoomAttr.isnull(128L)) {
            // The second argument is new minus old, computed before the setter below: 50 to 80
            // gives (80, 30), and 80 to 50 gives (50, -30).
            if (mRoomAttrCopy.getRoomMaxAttenders() != newRoomAttr.getRoomMaxAttenders())
                onRoomMaxAttendersChange(newRoomAttr.getRoomMaxAttenders(), newRoomAttr.getRoomMaxAttenders()
                        - mRoomAttrCopy.getRoomMaxAttenders());
            mRoomAttrCopy.setRoomMaxAttenders(newRoomAttr.getRoomMaxAttenders());
        }
        if (!newRoomAttr.isnull(256L)) {
            // Same new-minus-old delta for the speaker limit, e.g. 4 to 6 gives (6, 2).
            if (mRoomAttrCopy.getRoomMaxSpeakers() != newRoomAttr.getRoomMaxSpeakers())
                onRoomMaxSpeakersChange(newRoomAttr.getRoomMaxSpeakers(), newRoomAttr.getRoomMaxSpeakers()
                        - mRoomAttrCopy.getRoomMaxSpeakers());
            mRoomAttrCopy.setRoomMaxSpeakers(newRoomAttr.getRoomMaxSpeakers());
        }
        if (!newRoomAttr.isnull(512L)) {
            // Begin and end times compare as raw numbers, so any difference at all fires.
            if (mRoomAttrCopy.getRoomBeginTime() != newRoomAttr.getRoomBeginTime())
                onRoomBeginTimeChange(newRoomAttr.getRoomBeginTime());
            mRoomAttrCopy.setRoomBeginTime(newRoomAttr.getRoomBeginTime());
        }
        if (!newRoomAttr.isnull(1024L)) {
            if (mRoomAttrCopy.getRoomEndTime() != newRoomAttr.getRoomEndTime())
                onRoomEndTimeChange(newRoomAttr.getRoomEndTime());
            mRoomAttrCopy.setRoomEndTime(newRoomAttr.getRoomEndTime());
        }
        if (!newRoomAttr.isnull(2048L)) {
            if (mRoomAttrCopy.getLoginAuthCode() != newRoomAttr.getLoginAuthCode())
                onRoomAuthCodeChange(newRoomAttr.getLoginAuthCode());
            mRoomAttrCopy.setLoginAuthCode(newRoomAttr.getLoginAuthCode());
        }
        if (!newRoomAttr.isnull(4096L)) {
            if (mRoomAttrCopy.getVideoPrivs() != newRoomAttr.getVideoPrivs())
                onVideoPerChange(newRoomAttr.getVideoPrivs());
            mRoomAttrCopy.setVideoPrivs(newRoomAttr.getVideoPrivs());
        }
        if (!newRoomAttr.isnull(8192L)) {
            if (mRoomAttrCopy.getTextPrivs() != newRoomAttr.getTextPrivs())
                onChatPerChange(newRoomAttr.getTextPrivs());
            mRoomAttrCopy.setTextPrivs(newRoomAttr.getTextPrivs());
        }
        if (!newRoomAttr.isnull(16384L)) {
            if (mRoomAttrCopy.getRecPrivs() != newRoomAttr.getRecPrivs())
                onRecordPerChange(newRoomAttr.getRecPrivs());
            mRoomAttrCopy.setRecPrivs(newRoomAttr.getRecPrivs());
        }
        if (!newRoomAttr.isnull(32768L)) {
            if (mRoomAttrCopy.getWbdPrivs() != newRoomAttr.getWbdPrivs())
                onBoardPerChange(newRoomAttr.getWbdPrivs());
            mRoomAttrCopy.setWbdPrivs(newRoomAttr.getWbdPrivs());
        }
        if (!newRoomAttr.isnull(65536L)) {
            if (mRoomAttrCopy.getScrPrivs() != newRoomAttr.getScrPrivs())
                onSSharePerChange(newRoomAttr.getScrPrivs());
            mRoomAttrCopy.setScrPrivs(newRoomAttr.getScrPrivs());
        }
        if (!newRoomAttr.isnull(131072L)) {
            if (mRoomAttrCopy.getMediaPrivs() != newRoomAttr.getMediaPrivs())
                onMediaPerChange(newRoomAttr.getMediaPrivs());
            mRoomAttrCopy.setMediaPrivs(newRoomAttr.getMediaPrivs());
        }
        if (!newRoomAttr.isnull(262144L)) {
            if (mRoomAttrCopy.getSyncPrivs() != newRoomAttr.getSyncPrivs())
                onSyncPerChange(newRoomAttr.getSyncPrivs());
            mRoomAttrCopy.setSyncPrivs(newRoomAttr.getSyncPrivs());
        }
        if (!newRoomAttr.isnull(524288L)) {
            if (mRoomAttrCopy.getVideoQuality() != newRoomAttr.getVideoQuality())
                onVideoQualityChange(newRoomAttr.getVideoQuality());
            mRoomAttrCopy.setVideoQuality(newRoomAttr.getVideoQuality());
        }
    }


    /**
     * Room type is forwarded to onRoomModeChange; like the other private helpers this loops in
     * registration order, and an exception from one listener stops delivery to the rest and leaves
     * that field and later fields of the current change unstored.
     */
    private void onRoomTypeChange(int nMode) {
        for (INotificationListener listener : mListeners) {
            listener.onRoomModeChange(nMode);
        }
    }

    private void onRoomNameChange(String newName) {
        for (INotificationListener listener : mListeners) {
            listener.onRoomNameChange(newName);
        }
    }

    private void onRoomLockChange(int lock) {
        for (INotificationListener listener : mListeners) {
            listener.onRoomLockChange(lock);
        }
    }

    private void onRoomPwdChange() {
        for (INotificationListener listener : mListeners) {
            listener.onRoomPwdChange();
        }
    }

    private void onRoomAdminPwdChange() {
        for (INotificationListener listener : mListeners) {
            listener.onRoomAdminPwdChange();
        }
    }

    /**
     * deletCount is the signed difference computed by the caller and may be negative.
     */
    private void onRoomMaxAttendersChange(int newCount, int deletCount) {
        for (INotificationListener listener : mListeners) {
            listener.onRoomMaxAttendersChange(newCount, deletCount);
        }
    }

    private void onRoomMaxSpeakersChange(int newCount, int deletCount) {
        for (INotificationListener listener : mListeners) {
            listener.onRoomMaxSpeakersChange(newCount, deletCount);
        }
    }

    private void onRoomBeginTimeChange(long newBeginTime) {
        for (INotificationListener listener : mListeners) {
            listener.onRoomBeginTimeChange(newBeginTime);
        }
    }

    private void onRoomEndTimeChange(long newEndTime) {
        for (INotificationListener listener : mListeners) {
            listener.onRoomEndTimeChange(newEndTime);
        }
    }

    private void onRoomAuthCodeChange(int code) {
        for (INotificationListener listener : mListeners) {
            listener.onRoomAuthCodeChange(code);
        }
    }

    private void onVideoPerChange(int newPrivs) {
        for (INotificationListener listener : mListeners) {
            listener.onVideoPerChange(newPrivs);
        }
    }

    private void onBoardPerChange(int newPrivs) {
        for (INotificationListener listener : mListeners) {
            listener.onBoardPerChange(newPrivs);
        }
    }

    private void onSSharePerChange(int newPrivs) {
        for (INotificationListener listener : mListeners) {
            listener.onSSharePerChange(newPrivs);
        }
    }

    private void onMediaPerChange(int newPrivs) {
        for (INotificationListener listener : mListeners) {
            listener.onMediaPerChange(newPrivs);
        }
    }

    private void onSyncPerChange(int newPrivs) {
        for (INotificationListener listener : mListeners) {
            listener.onSyncPerChange(newPrivs);
        }
    }

    private void onChatPerChange(int newPrivs) {
        for (INotificationListener listener : mListeners) {
            listener.onChatPerChange(newPrivs);
        }
    }

    private void onRecordPerChange(int newPrivs) {
        for (INotificationListener listener : mListeners) {
            listener.onRecordPerChange(newPrivs);
        }
    }

    private void onVideoQualityChange(int videoQuality) {
        for (INotificationListener listener : mListeners) {
            listener.onVideoQualityChange(videoQuality);
        }
    }

    /**
     * The joined attender is passed as given, without checking it is in the new list; the roster
     * is replaced after notification.
     */
    public void onJoinRoom(ArrayList<Attender> newAttenders,
                           Attender joinAttender) {
        for (INotificationListener listener : mListeners) {
            listener.onJoinRoom(joinAttender);
        }
        newAttenders(newAttenders);
    }

    /**
     * Finds the joiner by id in the new list; if none matches, listeners receive null.
     */
    public void onJoinRoom(ArrayList<Attender> newAttenders,
                           long joinAttenderId) {
        Attender joinAttender = null;
        for (Attender attender : newAttenders) {
            if (attender.getId() == joinAttenderId) {
                joinAttender = attender;
                break;
            }
        }
        for (INotificationListener listener : mListeners) {
            listener.onJoinRoom(joinAttender);
        }
        newAttenders(newAttenders);
    }

    /**
     * The lookup must run before newAttenders, which clears mAttenders; an id not present there
     * gives listeners null.
     */
    public void onLeaveRoom(ArrayList<Attender> newAttenders,
                            long leaveAttenderId) {
        Attender leaveAttender = null;
        for (Attender attender : mAttenders) {
            if (attender.getId() == leaveAttenderId) {
                leaveAttender = attender;
                break;
            }
        }
        for (INotificationListener listener : mListeners) {
            listener.onLeaveRoom(leaveAttender);
        }
        newAttenders(newAttenders);
    }

    /**
     * Forwarded straight to listeners; no stored state is read or changed.
     */
    public void onCameraNoData(long destNodeId, String notice) {
        for (INotificationListener listener : mListeners) {
            listener.onCameraNoData(destNodeId, notice);
        }
    }
}
