/*
 * Click callback that reports the clicked view together with its position.
 */
package com.zalsabex.wanghuimeeting.bean;

import android.view.View;

public interface OnCustomListener {
	public void onCustomerListener(View v, int position);
}
