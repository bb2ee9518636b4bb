/*
 * Declares the contract for a screen-share manager bound to a conference room. It covers setup and
 * teardown, and adding or removing a local share taken from an Activity's View at a given frame
 * rate and capture mode. It also covers attaching a SurfaceView for decoded remote frames, a send
 * switch, notification input and touch gestures on the shared view. Callers start with initial and
 * end with uninitial.
 */
package com.ZalteRio.InterfaceZalteRio;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.View;

import com.wh2007.conferenceinterface.IConfRoom;

public interface IScreenShareManager {

    int initial(IConfRoom roomobj);

    void uninitial();

    //1\设置屏幕共享view上图片，创建视频帧流
    /*
    **
    @activity
    @fps 发送帧率
    @mode 获取截屏方式
     */
    int addLocalScreenShare(long channelid, Activity activity, View view, int fps, int mode);

    //2\删除本地屏幕共享
    int removeLocalScreenShare(long channelid, Activity activity, View view, int fps, int mode);

    //3\设置屏幕共享view上图片，用于显示解码后的视频数据
    int setScreenShareView(long channelid, Activity viewparent, SurfaceView surface, String channelcode);

    int setScreenShareViewOnScreen(boolean onscreen);

    int OnNotification(int notiftype, byte[] data, int len);

    long getScreenShare();

    //设置是否可以发送流
    int setOnSend(boolean bSend);

    int doubleClick(int width, int height);

    int screenShareMove(float startX1, float startY1, float startX2, float startY2);

    int screenShareScale(float startX1, float startY1, float startX2, float startY2, float endX1, float endY1, float endX2, float endY2);
}
