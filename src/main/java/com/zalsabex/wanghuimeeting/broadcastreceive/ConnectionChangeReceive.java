/*
 * On each connectivity broadcast, reads the active network and stores on the login screen whether
 * it is connected. When it is not connected, a short toast is shown.
 */
package com.zalsabex.wanghuimeeting.broadcastreceive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.zalsabex.wanghuimeeting.LoginActivity;

/**
 * The context this receiver is registered with must be the LoginActivity, whose connection flag
 * it keeps up to date.
 */
public class ConnectionChangeReceive extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		LoginActivity loginActivity = (LoginActivity) context;
		// A missing active network counts as disconnected, the same as a network that is present
		// but not connected.
		loginActivity.mIsConnection = info != null && info.isConnected();
		if (!loginActivity.mIsConnection) {
			Toast.makeText(context, context.getString(com.R.string.coonectionchangereceive_current_network_is_unavailable),
					Toast.LENGTH_SHORT).show();
		}
	}
}
