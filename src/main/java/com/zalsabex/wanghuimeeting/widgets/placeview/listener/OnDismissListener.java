/*
 * Callback run on dismissal; it receives an untyped object.
 */
package com.zalsabex.wanghuimeeting.widgets.placeview.listener;

public interface OnDismissListener {
    void onDismiss(Object object);
}
