/*
 * Turns headset plug broadcasts into a call on the host's voice-switch hook, passing whether a
 * headset is now plugged in together with the headset mode.
 */
package com.zalsabex.wanghuimeeting.broadcastreceive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalsabex.wanghuimeeting.bean.ListenRadioChange;
import com.zalsabex.wanghuimeeting.utils.VoiceUtils;

/**
 * The context this receiver is registered with must implement ListenRadioChange. Extra "state" is
 * 1 when a headset is plugged in and 0 when it is pulled out.
 */
public class HeadsetPlugReceive extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with any other action, or without the state extra, are ignored rather than
		// read as an unplug.
		if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) && intent.hasExtra("state")) {
			ListenRadioChange listenPhoneVoize = (ListenRadioChange) context;
			listenPhoneVoize.AutomaticSwitchVoice(intent.getIntExtra("state", 0) == 1, VoiceUtils.MODE_HEADSET);
		}
	}
}
