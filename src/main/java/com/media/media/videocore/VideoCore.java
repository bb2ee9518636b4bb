/*
 * Three paths meet here. Network data goes through OnRecvData to the session's H264Decoder, then
 * back through OnDecodeData into the matching VideoRender. Camera frames go through onPreviewFrame
 * and OnVideoCapture into mListCapture, where CaptureRunnable converts them, shows them locally
 * and may encode them through sendFrame to mSink. RenderRunnable keeps drawing every render.
 * initial must run first, and uninitial stops both threads by clearing mbOnWork. Separate locks
 * guard renders, decoders, camera, capture flags and encoder.
 */
package com.media.media.videocore;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.base.include.AVType;
import com.base.include.FrameAttribute;
import com.base.include.FrameData;
import com.base.include.WHUserStatus;
import com.base.include.WHVideoSize;
import com.base.msfoundation.WHGlobalFunc;
import com.base.util.SPUtil;
import com.media.mediainterface.IVideoCaptureSink;
import com.norvira.H264Decoder;
import com.norvira.H264Encoder;
import com.norvira.IDecodeDataSink;
import com.norvira.IVideoEcodeDataSink;
import com.norvira.ImageConvert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Video engine of a room. Renders and decoders are keyed by the video session id
 * setSessionID(id, 1, index). Camera frames are queued by OnVideoCapture; a capture thread turns
 * them upright into I420, feeds the local render and, while the own session is valid and the
 * network has asked for data (one frame per setOnSend(true)), encodes and hands them to the sink.
 * A render thread draws every render.
 */
public class VideoCore implements IDecodeDataSink, IVideoEcodeDataSink, Camera.PreviewCallback, SurfaceHolder.Callback {

	/**
	 * One queued camera frame: the NV21 bytes, the preview size and the angle to rotate by.
	 */
	static class CaptureData {
		byte[] nv21;
		int width;
		int height;
		int angle;
	}

	private IVideoCaptureSink mSink = null;
	/**
	 * Read by both worker threads without a lock; they notice false at the top of their next loop
	 * pass.
	 */
	private volatile boolean mbOnWork = false;

	private HashMap<Long, VideoRender> mMapRender = new HashMap<Long, VideoRender>();
	private ReentrantLock mLockRender = new ReentrantLock();
	private HashMap<Long, H264Decoder> mMapDecoder = new HashMap<Long, H264Decoder>();
	private ReentrantLock mLockDecoder = new ReentrantLock();

	//own video, learnt from addLocalVideo
	private long mOwnerID = 0;
	private byte mLocalIndex = 0;

	//camera
	private Camera mCamera = null;
	/**
	 * The activity and preview are kept so that changeVideoFormat can restart the camera and
	 * _stopCamera can detach the surface callback.
	 */
	private Activity mActivity = null;
	private SurfaceView mPreview = null;
	private int mCaptureWidth = 0;
	private int mCaptureHeight = 0;
	/**
	 * Clockwise degrees 0, 90, 180 or 270, derived in startCamera from the sensor orientation and
	 * the display rotation.
	 */
	private int mAngle = 0;
	private boolean mbFront = true;
	/**
	 * Throttles preview frames and also sets the encoder frame rate and bitrate; 0 turns the
	 * throttle off.
	 */
	private int mFps = 11;
	private long mLastCaptureTime = 0;
	private ReentrantLock mLockCamera = new ReentrantLock();

	//capture and send, guarded by mLockCapture
	private LinkedList<CaptureData> mListCapture = new LinkedList<CaptureData>();
	private ReentrantLock mLockCapture = new ReentrantLock();
	/**
	 * Only 1 lets OnVideoCapture queue frames.
	 */
	private int mVideoStatus = 1;
	private boolean mbCurCapture = true;
	/**
	 * Requests a key frame for the next sent frame and is cleared once that frame is taken.
	 */
	private boolean mbGenKeyFrame = true;
	private boolean mbSessionValid = false;
	/**
	 * Starts true so the first frame after the session becomes valid can go out without a prior
	 * setOnSend call.
	 */
	private boolean mbSend = true;
	private boolean mbTakePhoto = false;

	private H264Encoder mH264Encoder = null;
	private ReentrantLock mH264EncoderLock = new ReentrantLock();
	private ImageConvert mImageConvert = new ImageConvert();
	/**
	 * A short, so it wraps; it advances only for frames handed to the sink.
	 */
	private short mVideoIndex = 0;
	/**
	 * The time origin for timestamps. It is set once and never reset, so timestamps keep growing
	 * across camera restarts.
	 */
	private long mFirstCaptureTime = 0;

	/**
	 * mbOnWork is set before the threads start, because both loops exit at once while it is false.
	 */
	public int initial(IVideoCaptureSink sink) {
		mSink = sink;
		mbOnWork = true;
		new Thread(new CaptureRunnable()).start();
		new Thread(new RenderRunnable()).start();
		return 0;
	}

	/**
	 * The camera stops first so no new frames enter the queue. Then every render is released and
	 * every decoder closed under its lock, and the encoder is closed last.
	 */
	public void uninitial() {
		stopCamera();
		mbOnWork = false;
		mLockRender.lock();
		try {
			for (VideoRender render : mMapRender.values()) {
				render.release();
			}
			mMapRender.clear();
		} finally {
			mLockRender.unlock();
		}
		mLockDecoder.lock();
		try {
			for (H264Decoder decoder : mMapDecoder.values()) {
				decoder.setSink(null);
				decoder.H264Close();
			}
			mMapDecoder.clear();
		} finally {
			mLockDecoder.unlock();
		}
		removeH264Encoder();
		mSink = null;
	}

	/**
	 * The map key for one user's video index, built with session type 1. getRenders relies on
	 * WHGlobalFunc.getID recovering id from such a key.
	 */
	private static long key(long id, byte index) {
		return WHGlobalFunc.setSessionID(id, (byte) 1, index);
	}

	private VideoRender getRender(long sid) {
		mLockRender.lock();
		try {
			return mMapRender.get(sid);
		} finally {
			mLockRender.unlock();
		}
	}

	/**
	 * The renders of every video index of one user.
	 */
	private ArrayList<VideoRender> getRenders(long id) {
		ArrayList<VideoRender> renders = new ArrayList<VideoRender>();
		mLockRender.lock();
		try {
			// A linear scan, because the map is keyed by the full session id rather than the user
			// id.
			for (Map.Entry<Long, VideoRender> entry : mMapRender.entrySet()) {
				if (WHGlobalFunc.getID(entry.getKey()) == id) {
					renders.add(entry.getValue());
				}
			}
		} finally {
			mLockRender.unlock();
		}
		return renders;
	}

	private H264Decoder getDecoder(long sid) {
		mLockDecoder.lock();
		try {
			return mMapDecoder.get(sid);
		} finally {
			mLockDecoder.unlock();
		}
	}

	public void setAudioVolume(long sidRender, int iVolume) {
		VideoRender render = getRender(sidRender);
		if (render != null) {
			render.addVolume(iVolume);
		}
	}

	/**
	 * Returns -5479 and keeps the existing decoder if sid already has one. The new decoder is
	 * opened before it is put into the map under mLockDecoder, so OnRecvData never sees it half
	 * set up.
	 */
	public int addH264Decoder(long sid) {
		mLockDecoder.lock();
		try {
			if (mMapDecoder.containsKey(sid)) {
				return -5479;
			}
			H264Decoder decoder = new H264Decoder();
			decoder.setSink(this);
			decoder.H264Open();
			mMapDecoder.put(sid, decoder);
		} finally {
			mLockDecoder.unlock();
		}
		return 0;
	}

	/**
	 * The decoder leaves the map under the lock but is closed after the lock is released, so
	 * closing it does not block OnRecvData for other sessions. -5494 is returned here and
	 * elsewhere when no render or decoder exists.
	 */
	public int removeH264Decoder(long sid) {
		H264Decoder decoder;
		mLockDecoder.lock();
		try {
			decoder = mMapDecoder.remove(sid);
		} finally {
			mLockDecoder.unlock();
		}
		if (decoder == null) {
			return -5494;
		}
		decoder.setSink(null);
		decoder.H264Close();
		return 0;
	}

	/**
	 * Decoding runs on the caller's thread while holding mLockDecoder, so removeH264Decoder waits
	 * until a decode in progress finishes. Data for a sid without a decoder is dropped silently.
	 */
	public int OnRecvData(byte[] data, int len, int channel, long sid, FrameAttribute attr) {
		mLockDecoder.lock();
		try {
			H264Decoder decoder = mMapDecoder.get(sid);
			if (decoder != null) {
				decoder.OnRecvData(data, len, channel, sid, attr);
				decoder.H264Decode();
			}
		} finally {
			mLockDecoder.unlock();
		}
		return 0;
	}

	@Override
	public int OnDecodeData(int channel, long sessionid, FrameData fd) {
		VideoRender render = getRender(sessionid);
		if (render != null) {
			render.addFramedata(fd);
		}
		return 0;
	}

	/**
	 * The ImageView is attached to the decoder, not to the render.
	 */
	public int addRemoteVideoImageView(long id, byte index, ImageView iv) {
		H264Decoder decoder = getDecoder(key(id, index));
		if (decoder == null) {
			return -5494;
		}
		decoder.H264SetView(iv, null);
		return 0;
	}

	public int removeRemoteVideoImageView(long id, byte index, ImageView iv) {
		H264Decoder decoder = getDecoder(key(id, index));
		if (decoder == null) {
			return -5494;
		}
		decoder.H264SetView(null, null);
		return 0;
	}

	/**
	 * An existing render for the same id and index is reused, so a repeated add only rebinds views
	 * and status. Views are set after mLockRender is released.
	 */
	private int addVideo(boolean bLocal, boolean isAllow2Rotate, String nickName, long id, byte index, int status,
			Activity activity, SurfaceView videoView, SurfaceView volumeView, SurfaceView nameView) {
		VideoRender render;
		mLockRender.lock();
		try {
			render = mMapRender.get(key(id, index));
			if (render == null) {
				render = new VideoRender(bLocal, isAllow2Rotate);
				mMapRender.put(key(id, index), render);
			}
		} finally {
			mLockRender.unlock();
		}
		render.setView(nickName, activity, videoView, volumeView, nameView);
		render.setVideoStatus(status);
		return 0;
	}

	/**
	 * The render is released only after it has left the map, so later RenderRunnable snapshots no
	 * longer include it.
	 */
	private int removeVideo(long id, byte index) {
		VideoRender render;
		mLockRender.lock();
		try {
			render = mMapRender.remove(key(id, index));
		} finally {
			mLockRender.unlock();
		}
		if (render == null) {
			return -5494;
		}
		render.release();
		return 0;
	}

	/**
	 * Remembers the owner id and index. The capture thread and setVideostatus use them to find the
	 * local render, and sendFrame uses them to tag outgoing frames.
	 */
	public int addLocalVideo(String nickName, long ownerId, byte index, int status, Activity activity,
			SurfaceView videoView, SurfaceView volumeView, SurfaceView nameView) {
		mOwnerID = ownerId;
		mLocalIndex = index;
		return addVideo(true, false, nickName, ownerId, index, status, activity, videoView, volumeView, nameView);
	}

	/**
	 * Only ownerId and index matter here; the activity and views are not used.
	 */
	public int removeLocalVideo(long ownerId, byte index, Activity activity, SurfaceView videoView,
			SurfaceView volumeView, SurfaceView nameView) {
		return removeVideo(ownerId, index);
	}

	public int addRemoteVideo(String nickName, long id, byte index, int status, Activity activity,
			SurfaceView videoView, SurfaceView volumeView, SurfaceView nameView) {
		return addVideo(false, false, nickName, id, index, status, activity, videoView, volumeView, nameView);
	}

	public int addRemoteVideo(String nickName, long id, byte index, int status, Activity activity,
			SurfaceView videoView, SurfaceView volumeView, SurfaceView nameView, boolean isAllow2Rotate) {
		return addVideo(false, isAllow2Rotate, nickName, id, index, status, activity, videoView, volumeView, nameView);
	}

	public int removeRemoteVideo(long id, byte index, Activity activity, SurfaceView videoView,
			SurfaceView volumeView, SurfaceView nameView) {
		return removeVideo(id, index);
	}

	/**
	 * ownerId is not used here; the render is found by id and index.
	 */
	public int changeVideoSurfaceView(String nickName, long ownerId, long id, byte index, Activity activity,
			SurfaceView videoView, SurfaceView volumeView, SurfaceView nameView) {
		VideoRender render = getRender(key(id, index));
		if (render == null) {
			return -5494;
		}
		render.setView(nickName, activity, videoView, volumeView, nameView);
		return 0;
	}

	public int changeVideoFriendName(String nickName, long id, byte index) {
		VideoRender render = getRender(key(id, index));
		if (render == null) {
			return -5494;
		}
		render.setNickName(nickName);
		return 0;
	}

	public void setNickName(long id, String nickName) {
		for (VideoRender render : getRenders(id)) {
			render.setNickName(nickName);
		}
	}

	public void refreshView(long id) {
		for (VideoRender render : getRenders(id)) {
			render.refreshView();
		}
	}

	/**
	 * Only the video status bit 8388608 concerns the renders.
	 */
	public int updateUserstatus(long id, int ulUserstatus, int nValue) {
		// An exact comparison, so only a call for the video bit alone changes the renders; any
		// nonzero nValue becomes status 1.
		if (ulUserstatus == WHUserStatus.userstatus_Video) {
			for (VideoRender render : getRenders(id)) {
				render.setVideoStatus(nValue != 0 ? 1 : 0);
			}
		}
		return 0;
	}

	public int setVideoViewOnScreen(long id, byte index, boolean bOnScreen, boolean drawText) {
		VideoRender render = getRender(key(id, index));
		return render != null ? render.setVideoViewOnScreen(bOnScreen, drawText) : -5494;
	}

	public int setVideoViewBrowse(long id, byte index, boolean bBrowse, boolean drawText) {
		VideoRender render = getRender(key(id, index));
		return render != null ? render.setVideoViewBrowse(bBrowse, drawText) : -5494;
	}

	/**
	 * Own camera status: 1 open, 0 closed.
	 */
	public int getVideostatus(byte index) {
		// index is ignored, because there is a single local camera status.
		mLockCapture.lock();
		try {
			return mVideoStatus;
		} finally {
			mLockCapture.unlock();
		}
	}

	public int setVideostatus(byte index, int nStatus) {
		mLockCapture.lock();
		try {
			mVideoStatus = nStatus;
			// Reopening video requests a key frame, so the next sent frame can be decoded on its
			// own.
			if (nStatus == 1) {
				mbGenKeyFrame = true;
			}
		} finally {
			mLockCapture.unlock();
		}
		// The render lookup happens after mLockCapture is released, so the capture and render
		// locks are never held together here.
		VideoRender render = getRender(key(mOwnerID, mLocalIndex));
		if (render != null) {
			render.setVideoStatus(nStatus);
		}
		return 0;
	}

	/**
	 * When false, the capture thread closes the encoder on its next frame and sends nothing.
	 */
	public void setMbSessionValid(boolean bValid) {
		mLockCapture.lock();
		try {
			mbSessionValid = bValid;
		} finally {
			mLockCapture.unlock();
		}
	}

	/**
	 * The capture thread clears this after sending one frame, so the caller must set it again for
	 * each frame it wants.
	 */
	public void setOnSend(boolean bSend) {
		mLockCapture.lock();
		try {
			mbSend = bSend;
		} finally {
			mLockCapture.unlock();
		}
	}

	/**
	 * Only sets a flag. The camera keeps delivering frames, and OnVideoCapture drops them.
	 */
	public int pauseVcap(byte index) {
		mLockCapture.lock();
		try {
			mbCurCapture = false;
		} finally {
			mLockCapture.unlock();
		}
		return 0;
	}

	/**
	 * Resuming also requests a key frame, just as setVideostatus with 1 does.
	 */
	public int continueVcap(byte index) {
		mLockCapture.lock();
		try {
			mbCurCapture = true;
			mbGenKeyFrame = true;
		} finally {
			mLockCapture.unlock();
		}
		return 0;
	}

	/**
	 * Consumed by the capture thread with its next frame, which passes the upright I420 image to
	 * the sink's OnPhotoCapture.
	 */
	public void setMbTakePhoto(boolean bTakePhoto) {
		mLockCapture.lock();
		try {
			mbTakePhoto = bTakePhoto;
		} finally {
			mLockCapture.unlock();
		}
	}

	public boolean isTakePhoto() {
		mLockCapture.lock();
		try {
			return mbTakePhoto;
		} finally {
			mLockCapture.unlock();
		}
	}

	/**
	 * Opens the camera with the supported preview size nearest to videoSize and stores the
	 * selectable sizes under "resolutions" (smallest first) and the opened one under
	 * "resolution_first". Returns -4524 when no camera can be opened.
	 */
	@SuppressWarnings("deprecation")
	public int startCamera(Activity activity, SurfaceView preview, int videoSize, int fps, boolean bFront) {
		mLockCamera.lock();
		try {
			// Any open camera is released first, which also clears queued frames;
			// changeVideoFormat restarts the camera through this path.
			_stopCamera();
			// If the wanted facing is missing, the other one is tried.
			int id = bFront ? WHGlobalFunc.FindFrontCamera() : WHGlobalFunc.FindBackCamera();
			if (id < 0) {
				id = bFront ? WHGlobalFunc.FindBackCamera() : WHGlobalFunc.FindFrontCamera();
			}
			if (id < 0 || activity == null || preview == null) {
				return -4524;
			}
			mCamera = Camera.open(id);
			Camera.Parameters params = mCamera.getParameters();
			WHVideoSize.VideoCaptureSize want = WHVideoSize.getVideoCaptureSize(videoSize);
			ArrayList<WHVideoSize.VideoCaptureSize> resolutions = new ArrayList<WHVideoSize.VideoCaptureSize>();
			Camera.Size best = null;
			for (Camera.Size size : params.getSupportedPreviewSizes()) {
				// Only sizes that WHVideoSize knows are offered as choices, but best is picked
				// from all supported sizes.
				if (WHVideoSize.getVideoSize(size.width, size.height) != WHVideoSize.SIZE_NOTUSED) {
					WHVideoSize.VideoCaptureSize cap = new WHVideoSize.VideoCaptureSize();
					cap.width = size.width;
					cap.height = size.height;
					resolutions.add(cap);
				}
				// Nearest by pixel count, with the first size winning ties. Example: for 640x480
				// (307200), 352x288 (101376) differs by 205824 and 1280x720 (921600) by 614400, so
				// 352x288 wins.
				if (best == null || Math.abs(size.width * size.height - want.width * want.height)
						< Math.abs(best.width * best.height - want.width * want.height)) {
					best = size;
				}
			}
			Collections.sort(resolutions, new Comparator<WHVideoSize.VideoCaptureSize>() {
				@Override
				public int compare(WHVideoSize.VideoCaptureSize a, WHVideoSize.VideoCaptureSize b) {
					// Sorts ascending by area; preview areas are far below the int range, so the
					// subtraction cannot overflow.
					return a.width * a.height - b.width * b.height;
				}
			});
			params.setPreviewSize(best.width, best.height);
			params.setPreviewFormat(ImageFormat.NV21);
			mCamera.setParameters(params);

			// NV21ToI420Rotate turns the frames upright for the current screen rotation.
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(id, info);
			int rotation = WHGlobalFunc.getDisplayRotation(activity);
			mbFront = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
			// Example: a front sensor at 270 with rotation 90 gives (270 + 90) % 360 = 0. A back
			// sensor at 90 with rotation 90 gives (90 - 90 + 360) % 360 = 0.
			mAngle = mbFront ? (info.orientation + rotation) % 360 : (info.orientation - rotation + 360) % 360;
			mCaptureWidth = best.width;
			mCaptureHeight = best.height;
			mFps = fps;
			mActivity = activity;
			mPreview = preview;

			// The preview surface may only be created later; surfaceCreated attaches it then.
			SurfaceHolder holder = preview.getHolder();
			holder.addCallback(this);
			if (holder.getSurface() != null && holder.getSurface().isValid()) {
				mCamera.setPreviewDisplay(holder);
			}
			// From here on, preview frames arrive at onPreviewFrame.
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();

			WHVideoSize.VideoCaptureSize first = new WHVideoSize.VideoCaptureSize();
			first.width = best.width;
			first.height = best.height;
			SPUtil.saveObjectToShare("resolutions", resolutions);
			SPUtil.saveObjectToShare("resolution_first", first);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			_stopCamera();
			return -4524;
		} finally {
			mLockCamera.unlock();
		}
	}

	public int stopCamera() {
		mLockCamera.lock();
		try {
			_stopCamera();
		} finally {
			mLockCamera.unlock();
		}
		return 0;
	}

	private void _stopCamera() {
		// Removing the callback means later surface events for this preview no longer reach this
		// object.
		if (mPreview != null) {
			mPreview.getHolder().removeCallback(this);
		}
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		// Frames queued before the stop used the old size and angle, so they are discarded.
		mLockCapture.lock();
		try {
			mListCapture.clear();
		} finally {
			mLockCapture.unlock();
		}
	}

	/**
	 * Returns -4524 if no camera is open; otherwise restarts with the stored activity and preview.
	 * Holding mLockCamera while startCamera locks it again works because the lock is reentrant.
	 */
	public int changeVideoFormat(byte index, int videoSize, int fps, boolean bFront) {
		mLockCamera.lock();
		try {
			if (mCamera == null) {
				return -4524;
			}
			return startCamera(mActivity, mPreview, videoSize, fps, bFront);
		} finally {
			mLockCamera.unlock();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mLockCamera.lock();
		try {
			if (mCamera != null) {
				mCamera.setPreviewDisplay(holder);
				mCamera.startPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLockCamera.unlock();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Camera frames beyond the frame rate are dropped here.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Example: at mFps 11 the minimum gap is 1000 / 11 = 90 ms in integer math, so a 30 fps
		// camera passes about every third frame.
		long now = System.currentTimeMillis();
		if (mFps > 0 && now - mLastCaptureTime < 1000 / mFps) {
			return;
		}
		mLastCaptureTime = now;
		// The callback's array is queued by reference.
		OnVideoCapture(data, mCaptureWidth, mCaptureHeight, mAngle, mbFront);
	}

	/**
	 * Queues one NV21 frame while the camera is open and capture is not paused; the queue keeps the
	 * newest 3.
	 */
	@Override
	public void OnVideoCapture(byte[] data, int width, int height, int angel, boolean frontCamera) {
		mLockCapture.lock();
		try {
			// Frames are dropped while video is closed or capture is paused.
			if (mVideoStatus != 1 || !mbCurCapture) {
				return;
			}
			CaptureData cd = new CaptureData();
			cd.nv21 = data;
			cd.width = width;
			cd.height = height;
			cd.angle = angel;
			// Removes the oldest frames until two remain, so after the add at most three are
			// queued and a slow capture thread works on recent frames.
			while (mListCapture.size() > 2) {
				mListCapture.removeFirst();
			}
			mListCapture.add(cd);
		} finally {
			mLockCapture.unlock();
		}
	}

	/**
	 * Does nothing while an encoder exists; bitrate is in kbit/s.
	 */
	@Override
	public void createmH264Encoder(int width, int height, int bitrate) {
		mH264EncoderLock.lock();
		try {
			if (null == mH264Encoder) {
				mH264Encoder = new H264Encoder();
				mH264Encoder.X264Open(width, height, bitrate, 30, mFps);
			}
		} finally {
			mH264EncoderLock.unlock();
		}
	}

	@Override
	public void removeH264Encoder() {
		mH264EncoderLock.lock();
		try {
			if (null != mH264Encoder) {
				mH264Encoder.X264Close();
				mH264Encoder = null;
			}
		} finally {
			mH264EncoderLock.unlock();
		}
	}

	/**
	 * A new encoder is opened for a new size; its first frame is a key frame.
	 */
	private void sendFrame(byte[] yuv, int width, int height, boolean bKey, FrameAttribute attr) {
		byte[] encodedata = new byte[yuv.length + 64];
		int encodelen = 0;
		mH264EncoderLock.lock();
		try {
			if (mH264Encoder != null && (mH264Encoder.getX264EncodetWidth() != width
					|| mH264Encoder.getX264EncodeHeight() != height)) {
				// removeH264Encoder and createmH264Encoder lock mH264EncoderLock again, which
				// ReentrantLock allows while this method holds it.
				removeH264Encoder();
			}
			// about 0.1 bit per pixel
			createmH264Encoder(width, height, width * height * mFps / 10000);
			encodelen = mH264Encoder.X264Encode(yuv, encodedata, bKey ? 1 : 0);
		} finally {
			mH264EncoderLock.unlock();
		}
		// 高8位为关键帧标志，低24位为编码长度
		boolean keyframe = (0xFF000000 & encodelen) != 0;
		// Example: a return of 0x01000A00 means a key frame of 0x0A00 = 2560 bytes.
		encodelen &= 0x00FFFFFF;
		IVideoCaptureSink sink = mSink;
		if (encodelen > 0 && sink != null) {
			attr.keyframe = keyframe;
			// The index advances only when data goes to the sink, so an empty encode leaves no gap
			// in the numbering.
			attr.data_index = mVideoIndex++;
			attr.len = encodelen;
			sink.OnVideoCapture(encodedata, encodelen, attr, key(mOwnerID, mLocalIndex));
		}
	}

	/**
	 * Drains mListCapture. All flags are read and cleared in one lock section. The slow conversion
	 * and encoding then run without the capture lock, so OnVideoCapture is never blocked by them.
	 */
	class CaptureRunnable implements Runnable {
		@Override
		public void run() {
			while (mbOnWork) {
				try {
					CaptureData cd = null;
					boolean bValid = false;
					boolean bSend = false;
					boolean bKey = false;
					boolean bPhoto = false;
					mLockCapture.lock();
					try {
						// The photo request is consumed only together with a frame, so it waits
						// while the queue is empty.
						if (!mListCapture.isEmpty()) {
							cd = mListCapture.removeFirst();
							bValid = mbSessionValid;
							// One-shot gate: each setOnSend(true) lets one frame through.
							if (mbSessionValid && mbSend) {
								mbSend = false;
								bSend = true;
								bKey = mbGenKeyFrame;
								mbGenKeyFrame = false;
							}
							bPhoto = mbTakePhoto;
							mbTakePhoto = false;
						}
					} finally {
						mLockCapture.unlock();
					}
					if (cd == null) {
						// Polls every 10 ms while there is nothing to process.
						Thread.sleep(10);
						continue;
					}

					int width = cd.width;
					int height = cd.height;
					// At 90 or 270 degrees the output is portrait: a 640x480 frame at 90 becomes
					// 480x640.
					if (cd.angle % 180 != 0) {
						width = cd.height;
						height = cd.width;
					}
					// I420 takes 1.5 bytes per pixel, so 640x480 needs 460800 bytes whatever the
					// rotation.
					byte[] yuv = new byte[cd.width * cd.height * 3 / 2];
					mImageConvert.NV21ToI420Rotate(yuv, cd.nv21, cd.width, cd.height, cd.angle);

					long now = System.currentTimeMillis();
					if (mFirstCaptureTime == 0) {
						mFirstCaptureTime = now;
					}
					FrameAttribute attr = new FrameAttribute();
					attr.data_type = AVType.avdtVH264;
					attr.timestamp = (int) (now - mFirstCaptureTime);
					attr.width = (short) width;
					attr.height = (short) height;
					FrameData fd = new FrameData();
					fd.attr = attr;
					fd.data = yuv;
					fd.len = yuv.length;
					VideoRender render = getRender(key(mOwnerID, mLocalIndex));
					if (render != null) {
						render.addFramedata(fd);
					}

					IVideoCaptureSink sink = mSink;
					if (bPhoto && sink != null) {
						sink.OnPhotoCapture(yuv, width, height);
					}
					// Without a valid session the encoder is closed, so sending later starts with
					// a fresh encoder.
					if (!bValid) {
						removeH264Encoder();
					} else if (bSend) {
						sendFrame(yuv, width, height, bKey, attr);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Copies the render map under mLockRender and draws without holding the lock, so renders can
	 * be added or removed while drawing goes on.
	 */
	class RenderRunnable implements Runnable {
		int nCount = 1;

		@Override
		public void run() {
			ArrayList<VideoRender> renders = new ArrayList<VideoRender>();
			while (mbOnWork) {
				try {
					mLockRender.lock();
					try {
						renders.clear();
						renders.addAll(mMapRender.values());
					} finally {
						mLockRender.unlock();
					}
					boolean bDraw = false;
					for (VideoRender render : renders) {
						bDraw |= render.drawVideoOnYUV();
					}
					// When nothing was drawn it sleeps 6 ms. While frames keep coming it runs
					// without pause, and nCount makes every 11th busy pass sleep 3 ms.
					if (!bDraw) {
						nCount = 1;
						Thread.sleep(6);
					} else if (nCount++ > 10) {
						nCount = 1;
						Thread.sleep(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
