/*
 * Callbacks a conference room raises toward the UI: attendees joining or leaving, a camera sending
 * no data, per-feature permission changes, and changes to room settings such as passwords, lock,
 * start and end time, mode, name, speaker and attender limits, and video quality. Permission,
 * lock, mode and quality values arrive as raw ints whose meaning is set by the caller.
 */
package com.wh2007.bean;

import com.base.include.protobuffer.Attender;

public abstract interface INotificationListener {
    public abstract void onCameraNoData(long peerid, String peerName);

    public abstract void onJoinRoom(Attender attender);

    public abstract void onLeaveRoom(Attender attender);

    public abstract void onBoardPerChange(int permission);

    public abstract void onChatPerChange(int permission);

    public abstract void onRecordPerChange(int permission);

    public abstract void onSSharePerChange(int permission);

    public abstract void onMediaPerChange(int permission);

    public abstract void onVideoPerChange(int permission);

    public abstract void onSyncPerChange(int permission);

    public abstract void onRoomAuthCodeChange(int authCode);

    public abstract void onRoomAdminPwdChange();

    public abstract void onRoomPwdChange();

    public abstract void onRoomLockChange(int lock);

    public abstract void onRoomBeginTimeChange(long beginTime);

    public abstract void onRoomEndTimeChange(long endTime);

    public abstract void onRoomModeChange(int mode);

    public abstract void onRoomNameChange(String roomName);

    /**
     * Passes both the previous and the new limit, so a listener can compare them without keeping
     * its own copy.
     */
    public abstract void onRoomMaxSpeakersChange(int oldValue, int newValue);

    public abstract void onRoomMaxAttendersChange(int oldValue, int newValue);

    public abstract void onVideoQualityChange(int quality);
}
