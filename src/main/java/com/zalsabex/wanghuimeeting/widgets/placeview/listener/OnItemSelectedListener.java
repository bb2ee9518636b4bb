/*
 * Callback that receives the index of the selected item.
 */
package com.zalsabex.wanghuimeeting.widgets.placeview.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
