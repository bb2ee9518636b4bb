/*
 * Android Handler that runs its messages on the Looper passed in; the constructor is
 * package-private, so only code in this package can create one.
 */
package com.zalsabex.wanghuimeeting.include;

import android.os.Handler;
import android.os.Looper;

public class WHHandler extends Handler {

	WHHandler( Looper lper ) {
		super(lper);
	}
}
