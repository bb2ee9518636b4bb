/*
 * Turns Bluetooth connection changes into voice switch requests on the hosting context, which must
 * implement ListenRadioChange. A connect asks to open voice and clears a static closed flag.
 * Disconnecting, disconnected or turning-off asks to close voice only once until the next connect,
 * because the flag stays set. Other classes can read or reset that flag through the static
 * accessors.
 */
package com.zalsabex.wanghuimeeting.broadcastreceive;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalsabex.wanghuimeeting.bean.ListenRadioChange;

public class BluetoothPlugReceive extends BroadcastReceiver {
	/**
	 * Static, so it is shared by every receiver instance and survives between broadcasts.
	 */
	private static boolean isAlreadyClosed = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		// A receiver registered on a context that does not implement ListenRadioChange throws
		// ClassCastException here.
		ListenRadioChange listenPhoneVoize = (ListenRadioChange) context;
		Log.e("BluetoothPlugReceive", "onReceive");
		switch (intent.getAction()) {
		case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
			Log.e("BluetoothPlugReceive", "ACTION_STATE_CHANGED");
			// A missing extra defaults to 0, which equals STATE_DISCONNECTED, so it takes the
			// close path.
			int blueState = intent.getIntExtra(
					BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
			final BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
			Log.e("BluetoothPlugReceive", "ACTION_STATE_CHANGED" + blueState);
			switch (blueState) {
			case BluetoothAdapter.STATE_CONNECTED:
				if (ba != null) {
					if (ba.isEnabled()) {
						listenPhoneVoize.AutomaticSwitchVoice(true,2);
					}
					isAlreadyClosed = false;
				}
				break;
			case BluetoothAdapter.STATE_DISCONNECTING:
			case BluetoothAdapter.STATE_DISCONNECTED:
			case BluetoothAdapter.STATE_TURNING_OFF:
				// Repeated disconnect-type broadcasts, such as DISCONNECTING followed by
				// DISCONNECTED, cause only one close. The flag is set even when the adapter is
				// disabled and no switch request is made.
				if (!isAlreadyClosed && null != ba) {
					if (ba.isEnabled()) {
						listenPhoneVoize.AutomaticSwitchVoice(false,2);
					}
					isAlreadyClosed = true;
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	public static boolean isAlreadyClosed() {
		return isAlreadyClosed;
	}

	public static void setIsAlreadyClosed(boolean isAlreadyClosed) {
		BluetoothPlugReceive.isAlreadyClosed = isAlreadyClosed;
	}
}
