/*
 * Item source for a wheel picker: lookup by index, index of an item, and item count.
 */
package com.zalsabex.wanghuimeeting.widgets.placeview.adapter;

public interface WheelAdapter<T> {

    T getItem(int index);

    int indexOf(T t);

    int getItemsCount();
}
