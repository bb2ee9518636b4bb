/*
 * Tracks in static fields which output is connected (wired headset, Bluetooth or none) and
 * switches the AudioManager between speakerphone, the voice-call route and Bluetooth SCO.
 * setCurrentMode keeps per-device flags and falls back to the remaining device on disconnect;
 * openSpeaker, closeSpeaker and quit use the modes and save or restore volumes in the static
 * volume fields. Outside setCurrentMode, AudioManager calls are wrapped so exceptions are printed
 * and swallowed. Methods taking isToast either show a toast or return a numeric result code
 * instead.
 */
package com.zalsabex.wanghuimeeting.utils;

import android.content.Context;
import android.media.AudioManager;
import android.widget.Toast;

import com.R;
import com.base.util.ResValue;
import com.zalsabex.wanghuimeeting.broadcastreceive.BluetoothPlugReceive;

/**
 * <p>
 * 描述: 操作音量和扬声器
 * </p>
 */
public class VoiceUtils {
	/**
	 * Mode values used by setCurrentMode, quit and closeSpeaker; any other value falls to their
	 * default branches and changes nothing.
	 */
	public static final int MODE_NORMAL = 0;
	public static final int MODE_HEADSET = 1;
	public static final int MODE_BLUETOOTH = 2;

	public static int mCurrentMode = MODE_NORMAL;
	/**
	 * The two flags record each device apart from mCurrentMode, so disconnecting one can fall back
	 * to the other.
	 */
	private static boolean mBluetoothOn = false;
	private static boolean mHeadsetOn = false;
	/**
	 * Voice-call volume saved by openSpeaker; getCurrentVolume returns it when reading the stream
	 * fails.
	 */
	public static int mCurrVolume = 0;
	/**
	 * SCO volume saved by openSpeaker, or set to the stream maximum when quit or closeSpeaker gets
	 * 0 in Bluetooth mode.
	 */
	public static int mBluetoothVolume = 0;

	/**
	 * Static-only holder; the constructor throws even when reached by reflection.
	 */
	private VoiceUtils() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * <p>
	 * 描述: 获取当前的模式
	 * </p>
	 * 
	 * @return
	 */
	public static int getCurrentMode() {
		return mCurrentMode;
	}

	/**
	 * <p>
	 * 描述: 设置设备的模式
	 * </p>
	 * 
	 * @param mode
	 */
	public static void setCurrentMode(Context context, int mode, boolean isConnectiong) {
		// A connect makes the given mode current and sets its flag; MODE_NORMAL only changes
		// mCurrentMode.
		if (isConnectiong) {
			mCurrentMode = mode;
			if (mode == MODE_HEADSET) {
				mHeadsetOn = true;
			} else if (mode == MODE_BLUETOOTH) {
				mBluetoothOn = true;
			}
		} else {
			// context is used only on this branch.
			if (mode == MODE_HEADSET) {
				mHeadsetOn = false;
				AudioManager audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				// If SCO is no longer on, Bluetooth counts as gone too: its flag is cleared,
				// BluetoothPlugReceive's closed flag reset and SCO and A2DP routing turned off, so
				// the mode falls back to MODE_NORMAL.
				if (!audioManager.isBluetoothScoOn()) {
					mBluetoothOn = false;
					BluetoothPlugReceive.setIsAlreadyClosed(false);
					audioManager.stopBluetoothSco();
					audioManager.setBluetoothScoOn(false);
					audioManager.setBluetoothA2dpOn(false);
				}
				mCurrentMode = mBluetoothOn ? MODE_BLUETOOTH : MODE_NORMAL;
			} else if (mode == MODE_BLUETOOTH) {
				mBluetoothOn = false;
				// Example: with headset and Bluetooth both connected, a Bluetooth disconnect
				// leaves MODE_HEADSET.
				mCurrentMode = mHeadsetOn ? MODE_HEADSET : MODE_NORMAL;
			}
		}
	}

	public static int getCurrVolume() {
		return mCurrVolume;
	}

	public static void setCurrVolume(int mCurrVolume) {
		VoiceUtils.mCurrVolume = mCurrVolume;
	}

	public static int getBluetoothVolume() {
		return mBluetoothVolume;
	}

	public static void setBluetoothVolume(int mBluetoothVolume) {
		VoiceUtils.mBluetoothVolume = mBluetoothVolume;
	}

	public static boolean isBluetoothOn() {
		return mBluetoothOn;
	}

	public static boolean isHeadsetOn() {
		return mHeadsetOn;
	}

	/**
	 * <p>
	 * 描述: 获取系统语音的模式
	 * </p>
	 * 
	 * @return
	 */
	public static int getVoiceStreamType(Context ctx) {
		int type = AudioManager.STREAM_VOICE_CALL;
		try {
			AudioManager audioManager = (AudioManager) ctx
					.getSystemService(Context.AUDIO_SERVICE);
			// SCO stream only when the speakerphone is off and SCO is on; otherwise, and on any
			// exception, the voice-call stream.
			if (!audioManager.isSpeakerphoneOn()) {
				if (audioManager.isBluetoothScoOn()) {
					type = AudioManager.STREAM_BLUETOOTH_SCO;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return type;
	}

	/**
	 * <p>
	 * 描述: 打开扬声器
	 * </p>
	 * 
	 * @param ctx
	 */
	public static void openSpeaker(Context ctx) {
		openSpeaker(ctx, true);
	}

	/**
	 * <p>描述: 打开扬声器 </p>
	 * @return
	 */
	public static int openSpeaker(Context ctx, boolean isToast) {
		// 11 when isToast is false and routing completed; -1 after a toast or an exception.
		int result = -1;
		try {
			AudioManager audioManager = (AudioManager) ctx
					.getSystemService(Context.AUDIO_SERVICE);
			// The voice-call volume is saved while in MODE_IN_CALL, before switching to
			// MODE_IN_COMMUNICATION with the speakerphone on.
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			mCurrVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			// In Bluetooth mode an active SCO link is stopped first, and the SCO volume is read
			// after stopping it.
			if (mCurrentMode == MODE_BLUETOOTH) {
				if (audioManager.isBluetoothScoOn()) {
					audioManager.stopBluetoothSco();
					audioManager.setBluetoothScoOn(false);
					audioManager.setBluetoothA2dpOn(false);
					mBluetoothVolume = audioManager.getStreamVolume(AudioManager.STREAM_BLUETOOTH_SCO);
				}
			}
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			audioManager.setSpeakerphoneOn(true);
			if (isToast) {
				Toast.makeText(ctx, ResValue.getString(R.string.voiceutil_horn_release), Toast.LENGTH_SHORT).show();
			} else {
				result = 11;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * <p>
	 * 描述: 退出会议室的处理，主要是关扬声器
	 * </p>
	 * 
	 * @param ctx
	 * @param oldVoice
	 * @param mode
	 */
	public static void quit(Context ctx, int oldVoice, int mode) {
		try {
			AudioManager audioManager = (AudioManager) ctx
					.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null) {
				// Restores routing for the mode being returned to, with oldVoice as the saved
				// volume; only normal mode sets MODE_NORMAL, the others stay in
				// MODE_IN_COMMUNICATION.
				switch (mode) {
				case VoiceUtils.MODE_NORMAL:
					audioManager.setMode(AudioManager.MODE_NORMAL);
					// Only one route is torn down: SCO is stopped only when the speakerphone was
					// already off.
					if (audioManager.isSpeakerphoneOn()) {
						audioManager.setSpeakerphoneOn(false);
					} else if (audioManager.isBluetoothScoOn()) {
						audioManager.stopBluetoothSco();
						audioManager.setBluetoothScoOn(false);
						audioManager.setSpeakerphoneOn(false);
						audioManager.setBluetoothA2dpOn(false);
					}
					audioManager.adjustStreamVolume(
							AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_SAME,
							4);
					break;
				case VoiceUtils.MODE_HEADSET:
					audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
					if (audioManager.isSpeakerphoneOn()) {
						audioManager.setSpeakerphoneOn(false);
					} else if (audioManager.isBluetoothScoOn()) {
						audioManager.stopBluetoothSco();
						audioManager.setBluetoothScoOn(false);
						audioManager.setSpeakerphoneOn(false);
						audioManager.setBluetoothA2dpOn(false);
					}
					audioManager.setStreamVolume(
							AudioManager.STREAM_VOICE_CALL, oldVoice, 4);
					break;
				case VoiceUtils.MODE_BLUETOOTH:
					audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
					if (audioManager.isSpeakerphoneOn()) {
						audioManager.setSpeakerphoneOn(false);
					}
					if (!audioManager.isBluetoothScoOn()) {
						audioManager.setBluetoothA2dpOn(false);
						audioManager.startBluetoothSco();
						audioManager.setBluetoothScoOn(true);
					}
					// A saved volume of 0 becomes the SCO maximum and is stored in
					// mBluetoothVolume; if getMaxVoice fails it stays 0.
					if (oldVoice == 0) {
						oldVoice = VoiceUtils
								.getMaxVoice(ctx,
										AudioManager.STREAM_BLUETOOTH_SCO);
						mBluetoothVolume = oldVoice;
					}
					audioManager.setStreamVolume(
							AudioManager.STREAM_BLUETOOTH_SCO, oldVoice, 4);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * 描述: 关掉扬声器
	 * </p>
	 * 
	 * @param ctx
	 * @param volume
	 */
	public static void closeSpeaker(Context ctx, int volume) {
		try {
			AudioManager audioManager = (AudioManager) ctx
					.getSystemService(Context.AUDIO_SERVICE);
			// Does nothing unless the speakerphone is on, so the volume is restored only when
			// leaving speaker mode.
			if (audioManager != null && audioManager.isSpeakerphoneOn()) {
				audioManager.setSpeakerphoneOn(false);
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
						volume, 1);
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * <p>
	 * 描述: 关扬声器
	 * </p>
	 * @param ctx
	 * @param volume
	 * @param mode
	 */
	public static void closeSpeaker(Context ctx, int volume, int mode) {
		// Always shows a toast and discards the result code.
		closeSpeaker(ctx, volume, mode, true);
	}
	
	public static int closeSpeaker(Context ctx, int volume, int mode, boolean isToast) {
		// Codes when isToast is false: 10 normal, 9 headset, 8 Bluetooth; -1 after a toast, for an
		// unknown mode, a null AudioManager or an exception.
		int result = -1;
		try {
			AudioManager audioManager = (AudioManager) ctx
					.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null) {
				switch (mode) {
				// Normal and headset share routing and volume restore; only the message or code
				// differs.
				case MODE_NORMAL:
				case MODE_HEADSET:
					audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
					if (audioManager.isSpeakerphoneOn()) {
						audioManager.setSpeakerphoneOn(false);
					} else if (audioManager.isBluetoothScoOn()) {
						audioManager.stopBluetoothSco();
						audioManager.setBluetoothScoOn(false);
						audioManager.setSpeakerphoneOn(false);
						audioManager.setBluetoothA2dpOn(false);
					}
					audioManager.setStreamVolume(
							AudioManager.STREAM_VOICE_CALL, volume, 4);
					if (mode == MODE_HEADSET) {
						if (isToast) {
							Toast.makeText(ctx, ResValue.getString(R.string.voiceutil_the_headset_is_connected), Toast.LENGTH_SHORT).show();
						} else {
							result = 9;
						}
					} else if (mode == MODE_NORMAL) {
						if (isToast) {
							Toast.makeText(ctx, ResValue.getString(R.string.voiceutil_earphone_mode), Toast.LENGTH_SHORT).show();
						} else {
							result = 10;
						}
					}
					break;
				case MODE_BLUETOOTH:
					audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
					if (audioManager.isSpeakerphoneOn()) {
						audioManager.setSpeakerphoneOn(false);
					}
					if (!audioManager.isBluetoothScoOn()) {
						audioManager.setBluetoothA2dpOn(false);
						audioManager.startBluetoothSco();
						audioManager.setBluetoothScoOn(true);
					}
					// Same 0-volume rule as in quit.
					if (volume == 0) {
						volume = VoiceUtils.getMaxVoice(ctx, AudioManager.STREAM_BLUETOOTH_SCO);
						mBluetoothVolume = volume;
					}
					audioManager.setStreamVolume(
							AudioManager.STREAM_BLUETOOTH_SCO, volume, 4);
					if (isToast) {
						Toast.makeText(ctx, ResValue.getString(R.string.voiceutil_the_bluetooth_is_connected), Toast.LENGTH_SHORT).show();
					} else {
						result = 8;
					}
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * <p>
	 * 描述: 获取当前的音量
	 * </p>
	 * 
	 * @param ctx
	 * @return
	 */
	public static int getCurrentVolume(Context ctx) {
		int volume = -1;
		try {
			AudioManager audioManager = (AudioManager) ctx
					.getSystemService(Context.AUDIO_SERVICE);
			// Reads the SCO stream in Bluetooth mode, else the voice-call stream; any failure
			// returns mCurrVolume.
			if (mCurrentMode == MODE_BLUETOOTH) {
				volume = audioManager
					.getStreamVolume(AudioManager.STREAM_BLUETOOTH_SCO);
			} else {
				volume = audioManager
					.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			}
		} catch (Exception e) {
			e.printStackTrace();
			volume = mCurrVolume;
		}
		return volume;
	}

	/**
	 * <p>描述: 直接设置音量值</p>
	 * @return
	 */
	public static boolean setVoice(Context ctx, int voice) {
		try {
			AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null) {
				// Targets the stream getVoiceStreamType reports as routed; true means the call was
				// made without an exception.
				int type = getVoiceStreamType(ctx);
				audioManager.setStreamVolume(type, voice, AudioManager.FLAG_SHOW_UI);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 
	 * <p>描述: 获取最大音量</p>
	 * @param ctx
	 * @param type
	 * @return
	 */
	public static int getMaxVoice(Context ctx, int type) {
		try {
			AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null) {
				// 0 when AudioManager is null or the call throws; callers treat 0 as a usable
				// volume.
				return audioManager.getStreamMaxVolume(type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
