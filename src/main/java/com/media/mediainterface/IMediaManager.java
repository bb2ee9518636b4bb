/*
 * Contract for the conference media layer. It is initialised with an IConfRoom and torn down with
 * uninitial. Callers add and remove H.264 decoders per session id. Local and remote video are
 * bound to up to three SurfaceViews, or to an ImageView, keyed by user id and a server byte.
 * Further calls pause and resume capture, drive the camera, and read or set audio options by
 * numeric code. Most calls return an int status rather than throwing.
 */
package com.media.mediainterface;

import android.app.Activity;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.wh2007.conferenceinterface.IConfRoom;

public interface IMediaManager {
    public int initial(IConfRoom conf);
    public void uninitial();

    /**
     * Decoders are keyed by the session id given here, and removeH264Decoder takes the same id.
     */
    public int addH264Decoder(long sessionid);
    public int removeH264Decoder(long sessionid);

    //nettype = FrameAttribute.kVideoSourceYuv
    public int addLocalVideo(String dispname, final byte nServer, final int nNetType,
                             Activity act, SurfaceView svLocal, SurfaceView svLocal1, SurfaceView svLocal2);
    //nettype = FrameAttribute.kVideoSourceYuv
    public int removeLocalVideo(final byte nServer, Activity act, SurfaceView svLocal, SurfaceView svLocal1,SurfaceView svLocal2);
    //nettype = FrameAttribute.kVideoSourceH264
    public int addRemoteVideo(String friend, final long nUserID, final byte nServer, final int nNetType,
                              Activity act, SurfaceView svLocal, SurfaceView svLocal1, SurfaceView svLocal2, boolean mirror);
    //nettype = FrameAttribute.kVideoSourceH264
    public int addRemoteVideo(String friend, final long nUserID, final byte nServer, final int nNetType,
                              Activity act, SurfaceView svLocal, SurfaceView svLocal1, SurfaceView svLocal2);
    //nettype = FrameAttribute.kVideoSourceH264
    public int addRemoteVideoImageView(long nUserID, final byte nServer, ImageView v);
    /**
     * Takes the same three SurfaceViews as the add calls, so a caller must keep the views it
     * passed when adding.
     */
    public int removeRemoteVideo(long nUserID, final byte nServer, Activity act, SurfaceView svLocal1, SurfaceView svLocal2, SurfaceView svLocal3);
    //nettype = FrameAttribute.kVideoSourceH264
    public int removeRemoteVideoImageView(long nUserID, final byte nServer, ImageView v);
    /**
     * Keyed only by the server byte, not by user id, so it applies to whatever video that server
     * slot holds.
     */
    public int changeVideoFormat(final byte nServer, int width, int height, boolean mirror);
    /**
     * Rebinds an existing video, identified by user id and server byte, to new views without
     * removing and re-adding it.
     */
    public int changeVideoSurfaceView(String friend, long nUserID, byte nServer, Activity activity, SurfaceView svLocal1, SurfaceView svLocal2, SurfaceView svLocal3);
    public int changeVideoFriendName(String friend, long nUserID, final byte nServer);
    public int setVideoViewOnScreen(long nUserID, final byte nServer, boolean bLocal, boolean bOnScreen);
    public int setVideoViewBrowse(long nUserID, final byte nServer, boolean bLocal, boolean bBrowse);
    public int pauseVcap(byte nServer);//0x01 OK 0 true return -1 false
    public int continueVcap(byte nServer);//0x02
    public int setVideostatus(final byte nServer,int status);
    public int getVideostatus(final byte nServer);//0x01 server 0x02 user 0x03 server && user
    public boolean getOnTakePhoto(final byte nServer);
    public int startCamera(Activity dlg, SurfaceView svPreView, int width, int height, boolean throughDecoder);
    public int stopCamera();
    public void refreshView(long nUserID);
    public String getCaptureName();
    public String getPlayName();
    public void setNickName(long nUserID , String nickName);
    public void setOnTakePhoto(boolean photo);
    public int setVolumeShow(boolean show);
    public int setOnSend(boolean send);
    /**
     * Gives the manager raw event data with an explicit length, so only the first datalen bytes of
     * data count.
     */
    public int OnNotification(final int event, byte[] data, final int datalen);
    public int getAudioinfo(final int option);//0x01 AEC_DELAY 0x02 VOLM_MIC
    public int setAudioinfo(final int option, int value);//0x01 AEC_DELAY 0x02 VOLM_MIC
    public int updateUserstatus(long userid, final int client_type, final int status);
}
