/*
 * Pauses meeting voice around phone calls through the hosting context, which must implement
 * ListenTelephoneCallVoiceIn. An outgoing call or a ringing state closes voice, and a return to
 * idle reopens it.
 */
package com.zalsabex.wanghuimeeting.broadcastreceive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.zalsabex.wanghuimeeting.bean.ListenTelephoneCallVoiceIn;

public class ReadPhoneCallReceive extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ListenTelephoneCallVoiceIn listenPhoneVoize = (ListenTelephoneCallVoiceIn) context;
		// 如果是拨打电话
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			listenPhoneVoize.AutomaticllyCloseVoice();
		}
		  if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
	        	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// Reads the current call state from the system instead of the intent extra.
				// OFFHOOK matches no case, so voice stays as the earlier broadcast left it.
				switch (tm.getCallState()) {
					case TelephonyManager.CALL_STATE_RINGING: 
						listenPhoneVoize.AutomaticllyCloseVoice();                        
						break;
					
 
					case TelephonyManager.CALL_STATE_IDLE: 
						listenPhoneVoize.AutomaticllyOpenVoice();  
						break;
				}
		  }
	}
}
