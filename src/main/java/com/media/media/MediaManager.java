package com.media.media;

import android.app.Activity;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.base.include.FrameAttribute;
import com.base.msfoundation.MSProtoBuffer;
import com.base.msfoundation.WHGlobalFunc;
import com.media.media.audiocore.AudioCore;
import com.media.media.audiocore.AudioFrameAttribute;
import com.media.media.videocore.VideoCore;
import com.media.mediainterface.IAudioCaptureSink;
import com.media.mediainterface.IMediaManager;
import com.media.mediainterface.IVideoCaptureSink;
import com.wh2007.conferenceinterface.IConfRoom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class MediaManager implements IMediaManager, IAudioCaptureSink, IVideoCaptureSink {

	public static final int nAudiodatalen = 3200;
	
	//flag data event to active model
	private boolean mbVolumeToAttendeAct = false;
	
	public MediaManager() {
	}

	@Override
	public int initial(IConfRoom iConfRoom) {
		mIConfRoom = iConfRoom;
		assert(mIConfRoom != null);
		
		for(short i = 0; i < 4; i++) {
			mArrVNetIndex.add(new LinkedList<Long>());
		}
		
		mAudioCore = new AudioCore();
		assert(mAudioCore != null);
		if (mAudioCore != null) {
			mAudioCore.initial(this);
		}
		
		mVideoCore = new VideoCore();
		if (mVideoCore != null) {
			mVideoCore.initial(this);
		}

		if(null != mProcessAudioPdu) {
			mProcessAudioPdu.start();
		}
		
		if(null != mProcessVideoPdu) {
			mProcessVideoPdu.start();
		}
		
		return 0;
	}

	@Override
	protected void finalize(){
		uninitial();
	}
	
	public AudioCore getAudioCore() {
		return mAudioCore;
	}
	
	public VideoCore getVideoCore() {
		return mVideoCore;
	}
	
	@Override
	public void uninitial() {
		mbVideoThread = false;
		mbAudioThread = false;
		
		if(null != mProcessAudioPdu) {
			try {
				 mProcessAudioPdu = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (null != mProcessVideoPdu) {
			 mProcessVideoPdu = null;
		}
		
		mLockerIdleAudioPdu.lock();
		try {
			mListIdleAudiopdu.clear();
		} finally {
			mLockerIdleAudioPdu.unlock();
		}
		
		mLockerAudioPdu.lock();
		try {
			mListAudiopdu.clear();
		} finally {
			mLockerAudioPdu.unlock();
		}
		
		mLockerIdleVideoPdu.lock();
		try {
			mListIdleVideopdu.clear();
		} finally {
			mLockerIdleVideoPdu.unlock();
		}
		
		mLockerVideoPdu.lock();
		try {
			mListVideopdu.clear();
		} finally {
			mLockerVideoPdu.unlock();
		}
		
		releaseSessionAVCore();
		
		if (null != mAudioCore) {
			mAudioCore.uninitial();
			mAudioCore = null;
		}
		
		if (null != mVideoCore) {
			mVideoCore.uninitial();
			mVideoCore = null;
		}
		
		removeAllSession();
	}
	
	private void releaseSessionAVCore() {
		Iterator<Entry<Long, BaseSession>> iterDel = mMapSession.entrySet().iterator();
		while(iterDel.hasNext()) {
			Entry entry = iterDel.next();

			BaseSession lpSession = (BaseSession) entry.getValue();
			lpSession.releaseCore();
		}
	}
	
	private void removeAllSession() {
		ArrayList<Long> listSession = new ArrayList<Long>();
		Iterator<Entry<Long, BaseSession>> iterDel = mMapSession.entrySet().iterator();
		while(iterDel.hasNext()) {
			Entry entry = iterDel.next();

			Long tmpSid = (Long) entry.getKey();
			listSession.add(tmpSid);
		}
		
		for (long sessionid : listSession) {
			OnRemovesession(mIConfRoom.getOwnerID(), sessionid);
		}
	}
	
	//attendee callback
	@Override
	public int OnAudioVolume(long sid, int iVolume) {
		if (mbVolumeToAttendeAct) {
			if(mIConfRoom != null) {
				byte[] szbuf = new byte[32];
				MSProtoBuffer isbuf = new MSProtoBuffer(szbuf, szbuf.length, false);
				isbuf.writeLong(sid);
				isbuf.writeInt(iVolume);
				mIConfRoom.OnCallback(47002, szbuf, isbuf.tell());
			}
		} else {	
			if(mIConfRoom != null) {
				byte[] szbuf = new byte[32];
				MSProtoBuffer isbuf = new MSProtoBuffer(szbuf, szbuf.length, false);
				isbuf.writeLong(sid);
				isbuf.writeInt(iVolume);
				mIConfRoom.OnCallback(47002, szbuf, isbuf.tell());
			}
			
			//to video
			if (mVideoCore != null) {
				mVideoCore.setAudioVolume(sid, iVolume);
			}
		}
		return 0;
	}

	@Override
	public int OnAudioEnough(long sid) {
		if(mIConfRoom != null) {
			byte[] szbuf = new byte[32];
			MSProtoBuffer isbuf = new MSProtoBuffer(szbuf, szbuf.length, false);
			isbuf.writeLong(sid);
			mIConfRoom.OnCallback(47003, szbuf, isbuf.tell());
		}
		
		return 0;
	}
		
	@Override
	public int OnAudioCapture(byte[] buf, int len, AudioFrameAttribute afAttr, long sidSessionid) {
		if (mMapSession.containsKey(sidSessionid)) {
			byte[] szbuf = new byte[len + 64];
			MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
			is.writeInt(mIConfRoom.getRoomID());
			is.writeLong(sidSessionid);
			is.writeByte(afAttr.data_type);
			is.writeShort(afAttr.data_index);
			is.writeInt(afAttr.timestamp);
			is.writeBytes(buf, len);
			mIConfRoom.sendpdu('\u0001', (short) 0, (short) 3000, szbuf, is.tell(), false);
		}
		return 0;
	}


	@Override
	public int OnNotification(int notifyid, byte[] pdu, int len) {
		int ret = 0;
		switch(notifyid) {
		//notification
		case 45000: {
			MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
			long id = os.readLong();
			short conntype = os.readShort();
			short connindex = os.readShort();	
			short nphandle = os.readShort();	
			ret = OnUserconnect(id, conntype, connindex, nphandle);
			break;
		}
		case 45003: {
			MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
			long id = os.readLong();
			short conntype = os.readShort();	
			short connindex = os.readShort();	
			short nphandle = os.readShort();	
			ret = OnUserdisconnect(id, conntype, connindex, nphandle);
			break;
		}
			
		case 45204: {
			MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
			long id = os.readLong();
			long sidQueryid = os.readLong();
			
			ret = OnQueryvideo(id, sidQueryid);
			break;
		}
			
		case 45207: {
			MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
			long id = os.readLong();
			long sidReleaseid = os.readLong();
			
			ret = OnReleasevideoRsp(id, sidReleaseid);
			break;
		}
			
		case 3000:
			//data
			ret = OnAudiodataHandler(pdu, len);
			break;
			
		case 3001:
			//data
			ret = OnVideoDataHandler(pdu, len);
			break;

		case 45209: {
			MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
			long id = os.readLong();
			long sidRemoveid = os.readLong();
			
			ret = OnRemovesession(id, sidRemoveid);
			break;
		}
		
		case 45217:
		case 45218: {
			MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
			long id = os.readLong();
			long sidSpeaker = os.readLong();
			
			if (45217 == notifyid) {
				ret = OnTryMakeaspeaker(id, sidSpeaker);
			} else {
				ret = OnCancelspeaker(id, sidSpeaker);
			}
			
			break;
		}
		
		case 3004: {
			ret = OnSessionListRsp(pdu, len);
			break;
		}
		}
		return ret;
	}
	
	private int OnHandlerMediaData(byte[] pdu, int len) {
		int ret = 0;
		MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
		os.readInt();
		long sidSessionid = os.readLong();
		if(mMapSession.containsKey(sidSessionid)) {
			BaseSession lpSession = mMapSession.get(sidSessionid);
			if(lpSession != null) {
				ret = lpSession.OnRecvSessiondata(pdu, len);
			}
		} else {
			ret = 0;
			//error
			String msg = String.format("error data, id=%d-%d type=%s index=%d\r\n", 
					WHGlobalFunc.getBusiID(sidSessionid),
					WHGlobalFunc.getID(sidSessionid),
					WHGlobalFunc.getSessionType(sidSessionid) == 0 ? "A" : "V",
					WHGlobalFunc.getSessionIndex(sidSessionid) );
			Log.d("err_avdata", msg);
		}
		return ret;
	}

	private int OnUserconnect(long id, short conntype, short connindex, short nphandle) {
		if(5 == conntype) {
			Iterator<Entry<Long, BaseSession>> iter = mMapSession.entrySet().iterator();
			while(iter.hasNext()) {
				Entry entry = iter.next();
				
				BaseSession lpSession = (BaseSession) entry.getValue();
				if(1 == lpSession.gettype() && id != lpSession.getid()) {
					short _connindex = getIdleStoCIndex(lpSession.getSessionid());
					if(_connindex == connindex) {
						lpSession.getSessiondata(connindex);
					}
				}
			}
		}
		return 0;
	}
	
	private int OnUserdisconnect(long id, short conntype, short connindex, short nphandle) {
		if(conntype == 0) {
			int i = mIConfRoom != null && mIConfRoom.getOwnerID() == id ? 1 : 0;
			HashMap<Long, BaseSession> mapSession = new HashMap<Long, BaseSession>();
			mapSession.putAll(mMapSession);
			Iterator<Entry<Long, BaseSession>> iter = mapSession.entrySet().iterator();
			while(iter.hasNext()) {
				Entry entry = iter.next();
				long sidSessionid = (Long) entry.getKey();
				BaseSession value = (BaseSession) entry.getValue();
				if(i == 0 && WHGlobalFunc.getID(sidSessionid) != id) {
					continue;
				}
				
				OnRemovesession(id, sidSessionid);
			}
		}
		
		return 0;
	}

	@Override
	public int addH264Decoder(long sid) {
		if (mVideoCore != null) {
			return mVideoCore.addH264Decoder(sid);
		}
		return -5499;
	}
	
	@Override
	public int removeH264Decoder(long sid) {
		if (mVideoCore != null) {
			return mVideoCore.removeH264Decoder(sid);
		}
		return -5499;
	}
	
	private int OnQueryvideo(long id, long sidQueryid) {
		int ret = 0;
		BaseSession lpSession = null;
		if(!mMapSession.containsKey(sidQueryid)) {
			lpSession = new VideoSession(mIConfRoom, WHGlobalFunc.getID(sidQueryid), (byte)WHGlobalFunc.getSessionType(sidQueryid), (byte)WHGlobalFunc.getSessionIndex(sidQueryid), this);
			assert(lpSession != null);
			lpSession.initial();
			
			mMapSession.put(sidQueryid, lpSession);
		} else {
			lpSession = mMapSession.get(sidQueryid);
			if(lpSession != null) {
				ret = -5479;
			}
		}
		if(lpSession == null) {
			ret = -5536;
		} else {
			lpSession.setIdletime(false);
			if(id != WHGlobalFunc.getID(sidQueryid)) {
				short connindex = getIdleStoCIndex(sidQueryid);
				lpSession.getSessiondata(connindex);
			}	
			
			long ownID = mIConfRoom.getOwnerID();
			if (WHGlobalFunc.getID(sidQueryid) == ownID &&
					WHGlobalFunc.getSessionType(sidQueryid) == 1 &&
					mVideoCore != null) {
				mVideoCore.setMbSessionValid(true);
			}
		}
		
		return ret;
	}
	
	// returns the connection index holding the session, assigning the least loaded one if none does
	private short getIdleStoCIndex(long sidvinfo) {
		int _count = 255;
		short _index = 0;
		mLockerNetIndex.lock();
		try {
			for(short i = 0; i < 4; i++) {
				LinkedList<Long> listStoC = mArrVNetIndex.get(i);
				for (Long _sidvinfo : listStoC) {
					if(_sidvinfo == sidvinfo) {
						return i;
					}
				}
				
				if(_count > listStoC.size()) {
					_count =  listStoC.size();
					_index = i;
				}
			}
			
			assert(_index >= 0 && _index < 4);
			mArrVNetIndex.get(_index).add(sidvinfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLockerNetIndex.unlock();
		}
		
		return _index;
	}
	
	private void releaseStoCIndex(long sidvinfo) {
		boolean bfind = false;
		mLockerNetIndex.lock();
		try {
			for(short i = 0; i < 4; i++) {
				try {
					LinkedList<Long> listStoC = mArrVNetIndex.get(i);
					for (Long _sidvinfo : listStoC) {
						if(_sidvinfo == sidvinfo) {
							listStoC.remove(sidvinfo);
							bfind = true;
							break;
						}
					}
					
					if(bfind) {
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
		} finally {
			mLockerNetIndex.unlock();
		}
	}
	
	private int OnReleasevideoRsp(long id, long sidReleaseid) {
		OnRemovesession(id, sidReleaseid);
		return 0;
	}
	
	private int OnSessionListRsp(byte[] pdu, int len) {
		MSProtoBuffer os = new MSProtoBuffer(pdu, len, true);
		os.readInt();
		
		//parse Audiolist
		ArrayList<Long> arrAsessionid = new ArrayList<Long>();
		int icountid = os.readLength();
		for(int i = 0; i < icountid && os.getUnusedSize() > 0; i++) {
			arrAsessionid.add(os.readLong());
		}
		
		//parse session types
		ArrayList<Byte> arrSessiontype = new ArrayList<Byte>();
		int icounttype = os.readLength();
		for(int k = 0; k < icounttype && os.getUnusedSize() > 0; k++) {
			arrSessiontype.add(os.readByte());
		}
		
		//parse Audiofile
		ArrayList<String> arrSessionfile= new ArrayList<String>();
		int icountfile = os.readLength();
		for(int m = 0; m < icountfile && os.getUnusedSize() > 0; m++) {
			String file = os.readString(false);
			arrSessionfile.add(file);
		}
		
		//Video list
		ArrayList<Long> arrVsessionid = new ArrayList<Long>();
		if(os.getUnusedSize() > 0) {
			int icountV = os.readLength();
			for(int n = 0; n < icountV && os.getUnusedSize() > 0; n++) {
				arrVsessionid.add(os.readLong());
			}
		}
		
		//first delete old session
		HashMap<Long, BaseSession> mapSession = new HashMap<Long, BaseSession>();
		mapSession.putAll(mMapSession);
		Iterator<Entry<Long, BaseSession>> iterDel = mapSession.entrySet().iterator();
		while(iterDel.hasNext()) {
			Entry entry = iterDel.next();

			Long tmpSid = (Long) entry.getKey();
			if(WHGlobalFunc.getID(tmpSid) == mIConfRoom.getOwnerID() && 1 == WHGlobalFunc.getSessionType(tmpSid)) {
				boolean bFindVSid = false;
				for (int iV = 0; iV < arrVsessionid.size(); iV++) {
					if (tmpSid.longValue() == arrVsessionid.get(iV).longValue()) {
						bFindVSid = true;
						break;
					}
				}
				
				if (!bFindVSid) {
					OnRemovesession(mIConfRoom.getOwnerID(), tmpSid);
				}
			}
		}
		
		//add session
		for(int iA = 0; iA < arrAsessionid.size() && iA < arrSessiontype.size(); iA++) {
			if((arrSessiontype.get(iA) & 0x01) != 0) {
				OnTryMakeaspeaker(0, arrAsessionid.get(iA));
				
				if(mIConfRoom != null) {
					byte[] szbuf = new byte[128];
					MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
					is.writeInt(45217);
					is.writeShort((short)0);
					is.writeLong(mIConfRoom.getOwnerID());
					is.writeLong(arrAsessionid.get(iA));
					mIConfRoom.OnCallback(45217, szbuf, is.tell());
				}
			}
		}
		
		for(int iV = 0; iV < arrVsessionid.size(); iV++) {
			long vSessionid = arrVsessionid.get(iV);
			if (mMapSession.containsKey(vSessionid)) {
				continue;
			}
	    	VideoSession lpVSession = new VideoSession(mIConfRoom, WHGlobalFunc.getID(vSessionid), WHGlobalFunc.getSessionType(vSessionid), (byte)WHGlobalFunc.getSessionIndex(vSessionid), this);
			assert(lpVSession != null);
			
			mMapSession.put(vSessionid, lpVSession);
		}
		
		return 0;
	}
	
	private int OnCancelspeaker(long id, long sidSpeaker) {
		OnRemovesessionIfUnusing(id, sidSpeaker);
		return 0;
	}
	
	private int OnRemovesessionIfUnusing(long id, long sidRemoveid) {
		assert(WHGlobalFunc.getSessionType(sidRemoveid) == 0);
		long ulDeleteid = WHGlobalFunc.setSessionID(WHGlobalFunc.getID(sidRemoveid), (byte)0, (byte)0);
		if (mMapSession.containsKey(ulDeleteid)) {
			BaseSession lpSession = mMapSession.get(ulDeleteid);
			assert(lpSession != null);
			
			lpSession.resetDetailtypebit((byte)WHGlobalFunc.getSessionIndex(sidRemoveid));
			if (lpSession.getDetailtype() == 0) {
				OnRemovesession(id, ulDeleteid);
			}
		}
		
		return 0;
	}
	
	private int OnRemovesession(long id, long sidRemoveid) {
		String msg = String.format(
				"OnRemovesession: id=%d-%d removeid=%d-%d type=%d(%s-%d)  ulRemoveid=%d\r\n", WHGlobalFunc.getHighID(id),
				WHGlobalFunc.getLowID(id), WHGlobalFunc.getBusiID(sidRemoveid), WHGlobalFunc.getID(sidRemoveid),
				WHGlobalFunc.getSessionType(sidRemoveid), 
				WHGlobalFunc.getSessionType(sidRemoveid) == 0 ? "Audio" : "Video",
				WHGlobalFunc.getSessionIndex(sidRemoveid), sidRemoveid);
		Log.d("mediamanager", msg);
		
		BaseSession lpSession = mMapSession.remove(sidRemoveid);
		if(lpSession != null) {
			switch(lpSession.gettype()) {
			case 0:
				lpSession.uninitial();
				break;
				
			case 1:
				releaseStoCIndex(sidRemoveid);
				lpSession.uninitial();
				
				long ownID = mIConfRoom.getOwnerID();
				if (WHGlobalFunc.getID(sidRemoveid) == ownID && mVideoCore != null) {
					mVideoCore.setMbSessionValid(false);
				}
				break;
			
			default:
				assert(false);
				break;
			}
		}
		
		return 0;
	}
	
	private int OnTryMakeaspeaker(long id, long sidSpeakerid) {
		return OnCreateAudioSession(id, sidSpeakerid, "");
	}
	
	private int OnCreateAudioSession(long id, long sidAudiosessionid, String strfile) {
		BaseSession lpSession = null;
		long sidQuerysessionid = WHGlobalFunc.setSessionID(WHGlobalFunc.getID(sidAudiosessionid), WHGlobalFunc.getSessionType(sidAudiosessionid), (byte)0);
		if(1 != WHGlobalFunc.getSessionIndex(sidAudiosessionid)) {
			//is not find, so create
			if(mMapSession.containsKey(sidQuerysessionid)) {
				lpSession =	mMapSession.get(sidQuerysessionid);
			}
			if(lpSession == null) {
				if (WHGlobalFunc.getID(sidQuerysessionid) != mIConfRoom.getOwnerID() && mSessionid == 0) {
					mSessionid = sidQuerysessionid;
				}
				
				lpSession = new AudioSession(mIConfRoom, WHGlobalFunc.getID(sidQuerysessionid), WHGlobalFunc.getSessionType(sidQuerysessionid), (byte)0, this);
				assert(lpSession != null);
				lpSession.initial();
				
				mMapSession.put(sidQuerysessionid, lpSession);
			}
			
			assert(lpSession != null);
			lpSession.setDetailtypebit((byte)WHGlobalFunc.getSessionIndex(sidAudiosessionid));
		}
		
		return 0;
	}
	
	@Override
	public int setVolumeShow(boolean b) {
		mbVolumeToAttendeAct = b;
		return -5536;
	}

	@Override
	public int setOnSend(boolean b) {
		if (mVideoCore != null) {
			mVideoCore.setOnSend(b);
		}
		return -5536;
	}
	
	@Override
	public int setAudioinfo(int type, int curvol) {
		if (mAudioCore != null) {
			mAudioCore.setAudioinfo(type, curvol);
		}
		return -5536;
	}
	
	@Override
	public int getAudioinfo(int type) {
		if (mAudioCore != null) {
			return mAudioCore.getAudioinfo(type);
		}
		return -1;
	}
	
	@Override
	public int getVideostatus(byte index) {
		if (mVideoCore != null) {
			return mVideoCore.getVideostatus(index);
		}
		return -1;
	}

	@Override
	public String getCaptureName() {
		if (mAudioCore != null) {
			return mAudioCore.getCaptureName();
		}
		return "android_unknow_capture";
	}
	
	@Override
	public String getPlayName() {
		if (mAudioCore != null) {
			return mAudioCore.getPlayName();
		}
		return "android_unknow_play";
	}
	
	@Override
	public int setVideostatus(byte index, int nStatus) {
		if (mVideoCore != null) {
			long sidQueryid = WHGlobalFunc.setSessionID(mIConfRoom.getOwnerID(), 
					(byte)0, (byte)1);
			if (mMapSession.containsKey(sidQueryid)) {
				if (mVideoCore != null) {
					mVideoCore.setMbSessionValid(nStatus == 1);
				}
			}

			return mVideoCore.setVideostatus(index, nStatus);
		}
		return -5536;
	}
	
	@Override
	public int setVideoViewOnScreen(long nid, byte index, boolean bAdd, boolean bLocal) {
		if (mVideoCore != null) {
			return mVideoCore.setVideoViewOnScreen(nid, index, bAdd, bLocal);
		}
		return -5536;
	}
	
	@Override
	public int setVideoViewBrowse(long nid, byte index, boolean bAdd, boolean isShowSurfaceVidew) {
		if (mVideoCore != null) {
			return mVideoCore.setVideoViewBrowse(nid, index, bAdd, isShowSurfaceVidew);
		}
		return -5536;
	}
	
	@Override
	public int updateUserstatus(long opid, int ulUserstatus, int nValue) {
		if (mVideoCore != null) {
			return mVideoCore.updateUserstatus(opid, ulUserstatus, nValue);
		}
		return -5536;
	}
	
	@Override
	public void setNickName(long id, String nickName) {
		if (mVideoCore != null) {
			mVideoCore.setNickName(id, nickName);
		}
	}
	
	@Override
	public void refreshView(long id) {
		if (mVideoCore != null) {
			mVideoCore.refreshView(id);
		}
	}
	
	@Override
	public void setOnTakePhoto(boolean takePhoto) {
		if (mVideoCore != null) {
			mVideoCore.setMbTakePhoto(takePhoto);
		}
	}
	
	@Override
	public boolean getOnTakePhoto(byte index) {
		if (mVideoCore != null) {
			return mVideoCore.isTakePhoto();
		}
		return false;
	}
	
	@Override
	public int startCamera(Activity activity, SurfaceView preSurfaceView, int infoSize, int infoRate, boolean needChangeSize) {
		if (mVideoCore != null) {
			return mVideoCore.startCamera(activity, preSurfaceView, infoSize, infoRate, needChangeSize);
		}
		return -4524;
	}
	
	@Override
	public int stopCamera() {
		if (mVideoCore != null) {
			return mVideoCore.stopCamera();
		}
		return -4524;
	}
	
	@Override
	public int changeVideoFormat(byte index, int infoSize, int infoRate, boolean needChangeSize) {
		if (mVideoCore != null) {
			return mVideoCore.changeVideoFormat(index, infoSize, infoRate, needChangeSize);
		}
		return -4524;
	}
	
	@Override
	public int changeVideoFriendName(String nickName, long nphandle, byte index) {
		if (mVideoCore != null) {
			return mVideoCore.changeVideoFriendName(nickName, nphandle, index);
		}
		return -4524;
	}
	
	@Override
	public int changeVideoSurfaceView(String nickName, long id, byte index, Activity activity, SurfaceView videoView, SurfaceView volumeView, SurfaceView nameView) {
		if (mVideoCore != null) {
			return mVideoCore.changeVideoSurfaceView(nickName, mIConfRoom.getOwnerID(), id, index, activity, videoView, volumeView, nameView);
		}
		return -4524;
	}
	
	@Override
	public int addLocalVideo(String nickName, byte index, int iVideoStatus, Activity activity, SurfaceView videoView, SurfaceView volumeView, SurfaceView nameView) {
		if (mVideoCore != null) {
			return mVideoCore.addLocalVideo(nickName, mIConfRoom.getOwnerID(), index, iVideoStatus, activity, videoView, volumeView, nameView);
		}
		return -5536;
	}
	
	@Override
	public int removeLocalVideo(byte index, Activity activity, SurfaceView videoView, SurfaceView volumeView, SurfaceView nameView) {
		if (mVideoCore != null) {
			return mVideoCore.removeLocalVideo(mIConfRoom.getOwnerID(), index,
					activity, videoView, volumeView, nameView);
		}
		return -5536;
	}
	
	@Override
	public int addRemoteVideo(String nickName, long nphandle, byte index, int iVideoStatus, Activity activity, SurfaceView videoView, SurfaceView volumeView, SurfaceView nameView) {
		if (mVideoCore != null) {
			return mVideoCore.addRemoteVideo(nickName, nphandle, index, iVideoStatus, activity, videoView, volumeView, nameView);
		}
		return -5536;
	}
	
	@Override
	public int addRemoteVideo(String nickName, long nphandle, byte index, int iVideoStatus, Activity activity, SurfaceView videoView, SurfaceView volumeView, SurfaceView nameView, boolean isAllow2Rotate) {
		if (mVideoCore != null) {
			return mVideoCore.addRemoteVideo(nickName, nphandle, index, iVideoStatus, activity, videoView, volumeView, nameView, isAllow2Rotate);
		}
		return -5536;
	}
	
	@Override
	public int removeRemoteVideo(long nid, byte index, Activity activity, SurfaceView videoView, SurfaceView volumeView, SurfaceView nameView) {
		if (mVideoCore != null) {
			return mVideoCore.removeRemoteVideo(nid, index, activity, videoView, volumeView, nameView);
		}
		return -5536;
	}
	
	@Override
	public int addRemoteVideoImageView(long nid, byte index, ImageView iv) {
		if (mVideoCore != null) {
			return mVideoCore.addRemoteVideoImageView(nid, index, iv);
		}
		return -5536;
	}
	
	@Override
	public int removeRemoteVideoImageView(long nid, byte index, ImageView iv) {
		if (mVideoCore != null) {
			return mVideoCore.removeRemoteVideoImageView(nid, index, iv);
		}
		return -5536;
	}
	
	@Override
	public int continueVcap(byte index) {
		if (mVideoCore != null) {
			return mVideoCore.continueVcap(index);
		}
		return -5536;
	}
	
	@Override
	public int pauseVcap(byte index) {
		if (mVideoCore != null) {
			return mVideoCore.pauseVcap(index);
		}
		return -5536;
	}
	
	@Override
	public int OnVideoCapture(byte[] buf, int len, FrameAttribute attr, long sidSessionid) {
		byte[] szbuf = new byte[len + 64];
		MSProtoBuffer is = new MSProtoBuffer(szbuf, szbuf.length, false);
		is.writeInt(mIConfRoom.getRoomID());
		is.writeLong(sidSessionid);
		is.writeByte(attr.data_type);
		is.writeBool(attr.keyframe);
		is.writeShort(attr.data_index);
		is.writeInt(attr.timestamp);
		if (attr.keyframe) {
			is.writeShort(attr.width);
			is.writeShort(attr.height);
		}
		is.writeBytes(buf, len);
		if (mIConfRoom != null) {
			mIConfRoom.sendVideoData('\u0005', (short) 0, (short) 3001, szbuf, is.tell(), false, attr);
		}
		return 0;
	}
	
	@Override
	public int OnPhotoCapture(byte[] buf, int width, int height) {
		mIConfRoom.sendPhotoData(buf, width, height);
		return 0;
	}

	public int OnVideoDataHandler(byte[] pdu, int len) {
		long time = System.currentTimeMillis();
		
		VideoPdu lpPdu = null;
		
		if(lpPdu == null) {
			lpPdu = new VideoPdu();
		}
		if(lpPdu == null) {
			return 0;
		}
		
		lpPdu.len = len;
		lpPdu.pdu = pdu;
		mLockerVideoPdu.lock();
		try {
			mListVideopdu.add(lpPdu);
		} finally {
			mLockerVideoPdu.unlock();
		}
		
		long elapsed = System.currentTimeMillis() - time;
		return 0;
	}
	
	public int OnAudiodataHandler(byte[] pdu, int len) {
		long time = System.currentTimeMillis();
		if(len > nAudiodatalen) {
			return 0;
		}
		
		AudioPdu lpPdu = null;
		mLockerIdleAudioPdu.lock();
		try {
			if(mListIdleAudiopdu.size() > 0) {
				lpPdu = mListIdleAudiopdu.removeFirst();
			}
		} finally {
			mLockerIdleAudioPdu.unlock();
		}
		
		if(lpPdu == null) {
			lpPdu = new AudioPdu();
		}
		if(lpPdu == null) {
			return 0;
		}
		
		lpPdu.len = len;
		lpPdu.pdu = pdu;
		mLockerAudioPdu.lock();
		try {
			mListAudiopdu.add(lpPdu);
		} finally {
			mLockerAudioPdu.unlock();
		}
		
		long elapsed = System.currentTimeMillis() - time;
		return 0;
	}

	// audio processing thread which didn't discard data, high quality, and time delay
	class TTProcessAudioPdu implements Runnable {
		int nCount = 1;
		boolean bSleep = true;
		
		@Override
		public void run() {
			while(mbAudioThread) {
				try {
					bSleep = true;
					AudioPdu lppdu = null;
					
					mLockerAudioPdu.lock();
					try {
						if(mListAudiopdu.size() > 0) {
							bSleep = false;
							lppdu = mListAudiopdu.removeFirst();
						}
					} finally {
						mLockerAudioPdu.unlock();
					}
					
					if(lppdu == null) {
						Thread.sleep(5);
						continue;
					}
					
					OnHandlerMediaData(lppdu.pdu, lppdu.len);
					lppdu.len = 0;
					lppdu.pdu = null;
					
					mLockerIdleAudioPdu.lock();
					try {
						mListIdleAudiopdu.add(lppdu);
					} finally {
						mLockerIdleAudioPdu.unlock();
					}
					
					if(nCount++ > 30) {
						nCount = 1;
						Thread.sleep(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	
	// video processing thread not discard data and delay time
	class TTProcessVideoPdu implements Runnable {
		int nCount = 1;	
		boolean bSleep = true;
		
		@Override
		public void run() {
			while(mbVideoThread) {
				try {
					bSleep = true;
					VideoPdu lppdu = null;
					
					mLockerVideoPdu.lock();
					try {
						if(mListVideopdu.size() > 0) {
							bSleep = false;
							lppdu = mListVideopdu.removeFirst();
						}
					} finally {
						mLockerVideoPdu.unlock();
					}
					
					if(lppdu == null) {
						Thread.sleep(5);
						continue;
					}
					
					OnHandlerMediaData(lppdu.pdu, lppdu.len);
					lppdu.pdu = null;
					lppdu.len = 0;
					
					if(bSleep) {
						nCount = 1;
						Thread.sleep(6);
					} else {
						if(nCount++ > 20) {
							nCount = 1;
							Thread.sleep(3);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	
	static class VideoPdu {
		int roomid = 0;
		int len = 0;
		byte pdu[] = null;
	}
	
	static class AudioPdu {
		int roomid = 0;
		int len = 0;
		byte pdu[] = null;
	}
	
	//audio
	AudioCore mAudioCore = null;
	
	//video
	VideoCore mVideoCore = null;
	
	//data event to active model
	IConfRoom mIConfRoom = null;
	
	//session manage
	Map<Long, BaseSession> mMapSession = new ConcurrentHashMap<Long, BaseSession>();
	ArrayList<LinkedList<Long>> mArrVNetIndex = new ArrayList<LinkedList<Long>>();
	private ReentrantLock mLockerNetIndex = new ReentrantLock();
	
	//first remote audio session created
	long mSessionid = 0;
	
	//video data thread
	private boolean mbVideoThread = true;
	private Thread mProcessVideoPdu = new Thread(new TTProcessVideoPdu());
	
	//audio data thread
	private boolean mbAudioThread = true;
	private Thread mProcessAudioPdu = new Thread(new TTProcessAudioPdu());
	
	private LinkedList<AudioPdu> mListIdleAudiopdu = new LinkedList<AudioPdu>();
	private LinkedList<AudioPdu> mListAudiopdu = new LinkedList<AudioPdu>();
	private ReentrantLock mLockerIdleAudioPdu = new ReentrantLock();
	private ReentrantLock mLockerAudioPdu = new ReentrantLock();
	
	private LinkedList<VideoPdu> mListIdleVideopdu = new LinkedList<VideoPdu>();
	private LinkedList<VideoPdu> mListVideopdu = new LinkedList<VideoPdu>();
	private ReentrantLock mLockerIdleVideoPdu = new ReentrantLock();
	private ReentrantLock mLockerVideoPdu = new ReentrantLock();
}
